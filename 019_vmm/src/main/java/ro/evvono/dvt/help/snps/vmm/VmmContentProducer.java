/*
 * Cleans each VMM HTML page by removing the doctype and scripts and unwrapping popup links.
 */
package ro.evvono.dvt.help.snps.vmm;

import ro.evvono.dvt.help.ContentProducer;

public class VmmContentProducer extends ContentProducer {
	public VmmContentProducer() {
		super(Activator.PLUGIN_ID, "SNPS VMM");
	}

	public String processHTML(String document) {
		document = document.replaceAll("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">", "");
		document = document.replaceAll("<script(.*[\n|\n\r])*?.*</script>", "");
		// Replaces a popup script call with its bare target page, e.g. WWHClickedPopup('x',
		// 'intro.html', ''); becomes intro.html.
		document = document.replaceAll("javascript:WWHClickedPopup\\('[^']*', '([a-zA-Z0-9_.-]+\\.html)', ''\\);", "$1");
		document = document.replaceAll("javascript:WWHClickedPopup\\('.*?', '([a-zA-Z0-9_.-]+\\.html#[a-zA-Z0-9_-]+)', ''\\);", "$1");
		// Drops the ../Methodology/ prefix so such links resolve beside the current page.
		document = document.replaceAll("href=\"../Methodology/", "href=\"");
		return document;
	}
}
