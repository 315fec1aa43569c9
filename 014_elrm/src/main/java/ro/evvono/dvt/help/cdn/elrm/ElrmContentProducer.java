package ro.evvono.dvt.help.cdn.elrm;

import java.io.FileInputStream;
import java.io.IOException;

import ro.evvono.dvt.help.ContentProducer;

/**
 * Content producer for CDN's eLRM help
 * 
 */
public class ElrmContentProducer extends ContentProducer
{

    /**
     * Creates Elrm content for help contents
     */
    public ElrmContentProducer()
    {
	super(Activator.PLUGIN_ID, "CDN eLRM");
    }

    /**
     * Process HTML file from eLRM to fit workbench scheme
     * 
     * @param fileContent
     *            source code of the file
     * 
     * @return processed code of the file
     */
    @Override
    public String processHTML(String fileContent)
    {

	// remove doc type
	fileContent = fileContent.replaceAll("<!DOCTYPE html PUBLIC \"-//W3C//"
		+ "DTD XHTML 1.0 Transitional//EN\" \"http://www.w3."
		+ "org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">", "");

	// remove references to the help system
	fileContent = fileContent
		.replaceAll(
			"javascript:WWHClickedPopup\\('specman_manuals', '([a-zA-Z0-9_-]+\\.html)'\\);",
			"$1");
	// The anchored form needs its own pattern because the first pattern only matches a bare file
	// name ending in .html.
	fileContent = fileContent
		.replaceAll(
			"javascript:WWHClickedPopup\\('specman_manuals', '([a-zA-Z0-9_-]+\\.html#[a-zA-Z0-9_-]+)'\\);",
			"$1");

	// remove special CDN stuff to make the file appear like coming from "root"
	fileContent = fileContent.replaceAll("href=\"../sn_eref/", "href=\"");

	// removing all java script content
	fileContent = fileContent.replaceAll("<script(.*[\n|\n\r])*?.*</script>",
		"");

	return fileContent;
    }

    /**
     * Reads all content of the file
     * 
     * @param fullPath
     *            fully qualified path to file
     * 
     * @return content of the specified file
     * @throws IOException
     */
    @Override
    protected String getFileContent(String fullPath) throws IOException
    {
	// Bytes are read one at a time without buffering or a charset, so each byte becomes one
	// character.
	FileInputStream fis = new FileInputStream(fullPath);

	/* encode to unicode to avoid special characters */
	StringBuffer fileContent = new StringBuffer();
	try {
	    int c = 0;
	    while ((c = fis.read()) != -1) {
		// Bytes 0 to 127 are kept as they are; any byte of 128 or more becomes a numeric entity,
		// so byte 233 is written as "&#233;". A multi-byte character therefore turns into one
		// entity per byte.
		if (c < 128) {
		    fileContent.append(new Character((char) c));
		} else {
		    fileContent.append("&#" + c + ";");
		}
	    }
	} finally {
	    fis.close();
	}
	return fileContent.toString();
    }
}
