package ro.evvono.dvt.help.cdn.ovmguide;

import ro.evvono.dvt.help.ContentProducer;

/**
 * Serves the guide pages under this plug-in's ID, rewriting each page's HTML before display.
 */
public class OvmGuideContentProducer extends ContentProducer {

	public OvmGuideContentProducer() {
		super(Activator.PLUGIN_ID, "CDN OVM/UVM User Guide");
	}
	
	/*
	 * Strips the DOCTYPE declaration and 
	 * replaces the links to other pages.
	 * 
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.help.ContentProducer#processHTML(java.lang.String)
	 */
	public String processHTML(String fileContent) {
		// remove DOCTYPE declaration
		fileContent = fileContent.replaceAll("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">","");
	    
		// transform links
		fileContent = fileContent.replaceAll("javascript:WWHClickedPopup\\('erm', '([a-zA-Z0-9_-]+\\.html)'\\);", "$1");
		// Handles links with an anchor; the first pattern only matches plain page names, e.g.
		// 'a.html', not 'a.html#b'.
		fileContent = fileContent.replaceAll("javascript:WWHClickedPopup\\('erm', '([a-zA-Z0-9_-]+\\.html#[a-zA-Z0-9_-]+)'\\);", "$1");
		
		// transform links
		fileContent = fileContent.replaceAll("href=\"../ovm_guide/", "href=\"");
		
		// Input without these patterns comes back unchanged.
		return fileContent;
	}

	
}
