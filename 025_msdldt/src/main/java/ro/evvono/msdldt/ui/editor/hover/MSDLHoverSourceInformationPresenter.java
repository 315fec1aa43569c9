/*
 * Produces syntax coloring for hover text. It loads the text into a temporary source viewer
 * configured for MSDL, lets that viewer's presentation reconciler style it, and copies the
 * resulting style ranges into the hover's presentation. The viewer is built and disposed on every
 * call. The configuration, and so its lazily created scanners, is shared across calls.
 */
package ro.evvono.msdldt.ui.editor.hover;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;

import ro.evvono.msdldt.ui.editor.MSDLPartitionScanner;
import ro.evvono.msdldt.ui.editor.MSDLStyle;

/**
 * Represents the hover information presented for sources (@see documention for
 * org.eclipse.jface.text.DefaultInformationControl.IInformationPresenter class.)
 *
 */
public class MSDLHoverSourceInformationPresenter implements DefaultInformationControl.IInformationPresenter {

	/**
	 * Static and shared, so every presenter instance reuses one color manager and one set of
	 * scanners.
	 */
	public static final MSDLHoverSourceViewerConfiguration fConfiguration = new MSDLHoverSourceViewerConfiguration(new MSDLStyle());

	
	public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight) {
		SourceViewer viewer = new SourceViewer(display.getActiveShell(), null, 0);        
        viewer.configure(fConfiguration);
        IDocument document = new Document(hoverInfo);
        // Partitioner  
        IDocumentPartitioner partitioner =
            new FastPartitioner(
            		new MSDLPartitionScanner(),
                    new String[] {
                		"__dftl_partition_content_type",
                		"__msdl_literal",
                		"__msdl_literal_interpol",
                        "__msdl_sl_comment",
                        "__msdl_ml_comment"
                    });                       
        // The partitioner is connected and attached before setDocument, so the reconciler sees the
        // partitions when it styles the new document; it uses the same content types the
        // configuration declares.
        partitioner.connect(document);
        document.setDocumentPartitioner(partitioner);        
        viewer.setDocument(document);
        // Reuse the style ranges computed by the configured viewer
        presentation.replaceStyleRanges(viewer.getTextWidget().getStyleRanges());
        // Teardown releases the partitioner, the reconciler and the widget. The hover text is
        // returned unchanged, because only the style ranges carry the coloring.
        partitioner.disconnect();
        viewer.unconfigure();
        viewer.getControl().dispose();
		return hoverInfo;
	}

}
