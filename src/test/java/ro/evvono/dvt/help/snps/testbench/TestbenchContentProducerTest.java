/*
 * Checks that TestbenchContentProducer.processHTML turns each javascript WWHClickedPopup link into
 * a plain href to its page, keeping the '#' anchor of the first link and leaving the link after it
 * whole.
 */
package ro.evvono.dvt.help.snps.testbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TestbenchContentProducerTest {

	@Test
	void anAnchoredPopupLinkBeforeAPlainOneKeepsBothLinks() {
		String page = "<a href=\"javascript:WWHClickedPopup('Testbench', 'a.html#s1', '');\">A</a> and "
				+ "<a href=\"javascript:WWHClickedPopup('Testbench', 'b.html', '');\">B</a>";
		assertEquals("<a href=\"a.html#s1\">A</a> and <a href=\"b.html\">B</a>",
				new TestbenchContentProducer().processHTML(page));
	}
}
