/*
 * Checks that XCoverageUtils.iterateRange lists exactly one value when both bounds are equal. The
 * five-second preemptive timeout makes the test fail, rather than hang the run, if the call never
 * returns.
 */
package ro.evvono.dvt.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

class XCoverageUtilsTest {

	@Test
	void rangeWithEqualBoundsGivesTheSingleValue() {
		// bins b = {[3:3]}
		List<DVTNumber> values = assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> XCoverageUtils.INSTANCE.iterateRange(VlogBitVector.ofInt(3), VlogBitVector.ofInt(3)));
		assertEquals(1, values.size());
		assertEquals(3, values.get(0).intValue2());
	}
}
