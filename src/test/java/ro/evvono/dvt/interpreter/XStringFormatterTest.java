/*
 * Checks that XStringFormatter formats a real argument under %-f, a left-align flag with no width,
 * as its plain value "1.5" with no padding around it.
 */
package ro.evvono.dvt.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.utils.VlogRealNumber;

class XStringFormatterTest {

	@Test
	void leftAlignedRealWithoutWidthPrintsTheValue() {
		// $display("v=%-f", 1.5)
		String text = new XStringFormatter(null, false)
				.format("v=%-f", new Object[] { ELParamValues.ParamValueNumber.ofNumber(VlogRealNumber.of(1.5)) }).toString();
		assertEquals("v=1.5", text);
	}
}
