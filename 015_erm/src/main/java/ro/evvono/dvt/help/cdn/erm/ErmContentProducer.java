package ro.evvono.dvt.help.cdn.erm;

import java.io.FileInputStream;
import java.io.IOException;

import ro.evvono.dvt.help.ContentProducer;

// extend the default content provider
public class ErmContentProducer extends ContentProducer {
	/**
	 * Same plugin ID and "CDN eRM" label as ErmTocProvider.
	 */
	public ErmContentProducer() {
		super(Activator.PLUGIN_ID, "CDN eRM");
	}	
	
	// override this method to make custom changes in the content of the html documents
	public String processHTML(String fileContent) {
		// remove the DOCTYPE from the head
		fileContent = fileContent.replaceAll("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
				"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">", "");
		
		// remove the javascript
		fileContent = fileContent.replaceAll("javascript:WWHClickedPopup\\('erm', '([a-zA-Z0-9_-]+\\.html)'\\);", "$1");
		
		// remove the javascript from the link with jump
		fileContent = fileContent.replaceAll("javascript:WWHClickedPopup\\('erm', '([a-zA-Z0-9_-]+\\.html#[a-zA-Z0-9_-]+)'\\);", "$1");
		
		// remove the href (make the hyperlinks point in the right direction)
		fileContent = fileContent.replaceAll("href=\"../erm/", "href=\"");
		
		// remove the scripts from the html files
		fileContent = fileContent.replaceAll("<script(.*[\n|\n\r])*?.*</script>", "");
		
		// The popup calls are unwrapped to plain file names before the script blocks are removed.
		// Links with and without a "#" anchor each get their own replacement.
		return fileContent;
	}

	// read the file, writing non-ASCII bytes as numeric character entities
	protected String getFileContent(String fullPath) throws IOException {
		FileInputStream fis;
		fis = new FileInputStream(fullPath);
		
		StringBuffer fileContent = new StringBuffer();
		
		try {
			// Reads one byte at a time, so each byte of a multi-byte sequence becomes its own
			// entity: byte 233 is written as "&#233;", while byte 65 stays "A".
			int c = 0;
			while ((c = fis.read()) != -1)
				if (c < 128)
					fileContent.append((new Character((char)c)));
				else
					fileContent.append("&#" + c + ";");
		} finally {
			// Closed even if a read throws.
			fis.close();
		}
		
		return fileContent.toString();
	}
}
