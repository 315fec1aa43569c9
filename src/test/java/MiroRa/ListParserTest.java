package MiroRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListParserTest {

	@Test
	void mainPrintsThePairsOfEachRevision() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		// Autoflush sends every line straight to the buffer; the finally block restores System.out
		// even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			ListParser.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		// lines() splits on any line terminator, so the checks hold for both "\n" and "\r\n"
		// output.
		List<String> lines = out.toString().lines().toList();
		// the version of each of the four revisions opens its pairs; the leading count is left out
		assertEquals(List.of("(NAME,VAL):2", "(NAME,VAL):1", "(NAME,VAL):der_1/2", "(NAME,VAL):der_1/1"),
				lines.stream().filter(l -> !l.startsWith("(NAME,VAL): ")).toList());
		assertEquals("(NAME,VAL): {Log main", lines.get(1));
		assertTrue(lines.contains("(NAME,VAL): {change_summary {Initial revision."));
		assertTrue(lines.contains("(NAME,VAL): {CurrentVer der_1/1"));
	}
}
