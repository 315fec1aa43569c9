/*
 * Builds two one-bit elements with their own changes, adds them to a net array at indexes 0 and 1,
 * and reads the array timeline once. It then adds a change at time 10 to element 1 and reads the
 * timeline again, expecting every change time exactly once.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * An array signal's timeline is rebuilt once an element gains a change, as the parser builds it.
 */
class NetArrayModificationsTest {

	/**
	 * The varargs hold time and value pairs, and the id is also the path segment. An odd count
	 * throws on the missing value, since index i + 1 is read unchecked.
	 */
	private static DVTVCDSignalWrapper element(String id, String... timesAndValues) {
		DVTVCDSignalWrapper e = new DVTVCDSignalWrapper(id, 1, "wire", "1", new WSignalElementPath("m", "[" + id + "]", ElementPath.EMPTY_PATH));
		for (int i = 0; i < timesAndValues.length; i += 2) {
			e.addModificationAt(new TimeChangeWrapper(Long.parseLong(timesAndValues[i]), 0), timesAndValues[i + 1], false);
		}
		return e;
	}

	@Test
	void newChangeRebuildsTimelineWithoutDuplicates() {
		DVTVCDSignalWrapper e0 = element("0", "0", "0", "5", "1");
		DVTVCDSignalWrapper e1 = element("1", "0", "1");
		DVTVCDNetArrayWrapper array = new DVTVCDNetArrayWrapper("m", 1, "0", new WSignalElementPath("m", "", ElementPath.EMPTY_PATH));
		array.addElement(e0, 0);
		array.addElement(e1, 1);
		// The first read comes before the new change, so the second read must include a change
		// made after the timeline was first built.
		array.getModifications();

		e1.addModificationAt(new TimeChangeWrapper(10, 0), "0", false);
		List<String> timeline = array.getModifications().stream().map(m -> m.getTime() + ":" + m.getValue())
				.collect(Collectors.toList());

		// Each value lists element 0 and then element 1. At 0 they are 0 and 1, at 5 element 0
		// turns to 1, and at 10 element 1 turns to 0.
		assertEquals(List.of("0:01", "5:11", "10:10"), timeline);
	}
}
