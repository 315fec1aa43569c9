/*
 * Reads a source file from a fixed path under the user's home directory and runs the editor
 * configuration's content formatter over the whole document. It then prints the formatted text to
 * standard output.
 */
package ro.evvono.dvt.main;

import java.io.File;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.formatter.IContentFormatter;

import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class FormatterMain {
	
	public static void main(String[] args) {
		File f = new File(new File(System.getProperty("user.home")), "/git/dvt.main/ro.evvono.vlogdt/src/ro/evvono/vlogdt/ui/preferences/FormattingPreviewCode.v");
		String content = DVTFileUtils.getInstance().readFile(f);
		IDocument document = new Document(content);
		// The region starts at offset 0 and spans the document's full length.
		IRegion region = new Region(0, document.getLength());
		VlogSourceViewerConfiguration viewerConfig = new VlogSourceViewerConfiguration();
		// The formatter is requested with a null source viewer.
		IContentFormatter formatter = viewerConfig.getContentFormatter(null);
		formatter.format(document, region);
		
		System.out.println(document.get());
	}
	
}
