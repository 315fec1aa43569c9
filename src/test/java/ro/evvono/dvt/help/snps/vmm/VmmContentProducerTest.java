/*
 * Checks that VmmContentProducer.processHTML turns each WWHClickedPopup link with 'Methodology' as
 * its first argument into a plain href, keeping the anchored link and the plain link after it.
 */
package ro.evvono.dvt.help.snps.vmm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VmmContentProducerTest {

	@Test
	void anAnchoredPopupLinkBeforeAPlainOneKeepsBothLinks() {
		String page = "<a href=\"javascript:WWHClickedPopup('Methodology', 'a.html#s1', '');\">A</a> and "
				+ "<a href=\"javascript:WWHClickedPopup('Methodology', 'b.html', '');\">B</a>";
		assertEquals("<a href=\"a.html#s1\">A</a> and <a href=\"b.html\">B</a>",
				new VmmContentProducer().processHTML(page));
	}
}
