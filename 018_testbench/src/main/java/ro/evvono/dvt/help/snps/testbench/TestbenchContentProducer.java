/*
 * Cleans Testbench HTML help pages for local display: it strips the XHTML doctype and script
 * blocks, turns popup javascript links into page targets, and makes ../Testbench/ hrefs local.
 */
package ro.evvono.dvt.help.snps.testbench;

import ro.evvono.dvt.help.ContentProducer;

public class TestbenchContentProducer extends ContentProducer {

	public TestbenchContentProducer() {
		super("ro.evvono.dvt.help.snps.testbench", "SNPS Testbench");
	}

	public String processHTML(String fileContent) {
		fileContent = fileContent
				.replaceAll(
						"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">",
						"");
		fileContent = fileContent.replaceAll("<script(.*[\n|\n\r])*?.*</script>", "");

		// Replace the popup links with their target pages
		fileContent = fileContent.replaceAll("javascript:WWHClickedPopup\\('Testbench', '([^']+?\\.html)', ''\\);", "$1");
		// Handles anchored targets, e.g. 'a.html#sec_1' becomes a.html#sec_1; the earlier pattern
		// skips these because it needs .html right before the closing quote.
		fileContent = fileContent.replaceAll(
				"javascript:WWHClickedPopup\\('Testbench', '(.+?\\.html#[a-zA-Z0-9_-]+)', ''\\);", "$1");

		// Make relative links to Testbench pages local
		fileContent = fileContent.replaceAll("href=\"../Testbench/", "href=\"");

		return fileContent;
	}
}
