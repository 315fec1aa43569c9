package ro.evvono.vlogdt.interpreter.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.utils.DVTNumber;

/**
 * $sscanf reads its text as the format says: numbers in the format's radix, words, and literal
 * characters that must match.
 */
class XVlogScanTest {

	@Test
	void readsNumbersAndWordsAsTheFormatSays() {
		List<Object> values = new ArrayList<>();
		// Each conversion has one entry in the list. "1f" read with %h gives 31, and "12" read
		// with %d gives 12.
		int count = new XVlogValueHolderFactory().scan(-1, "addr=1f len 12 tag_x", "addr=%h len %d %s",
				List.of(32, 32, 0), "top", values);

		assertEquals(3, count);
		assertEquals(31, ((DVTNumber) values.get(0)).intValue2());
		assertEquals(12, ((DVTNumber) values.get(1)).intValue2());
		assertEquals("tag_x", values.get(2));
	}

	@Test
	void stopsAtAMismatchAndAnswersEofForEmptyText() {
		List<Object> values = new ArrayList<>();
		XVlogValueHolderFactory factory = new XVlogValueHolderFactory();

		// 7 is read, then ',' fails to match the literal ';', so scanning stops with one value.
		assertEquals(1, factory.scan(-1, "7,x", "%d;%d", List.of(32, 32), "top", values));
		// Empty text answers -1 rather than 0.
		assertEquals(-1, factory.scan(-1, "", "%d", List.of(32), "top", new ArrayList<>()));
	}
}
