/*
 * Colours hover text as PSS source. The text is loaded into a temporary SourceViewer that uses the
 * shared hover configuration and the PSS partition scanner. The style ranges the viewer produces
 * are copied into the tooltip presentation, and the text is returned unchanged.
 */
package ro.evvono.pssdt.ui.editor.hover;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import ro.evvono.pssdt.ui.editor.PSSPartitionScanner;
import ro.evvono.pssdt.ui.editor.PSSStyle;

public class PSSHoverSourceInformationPresenter implements DefaultInformationControl.IInformationPresenter {
	/**
	 * This is static, so every presenter shares one configuration, and the scanners it creates
	 * lazily are built once and reused.
	 */
	public static final PSSHoverSourceViewerConfiguration fConfiguration = new PSSHoverSourceViewerConfiguration(
			new PSSStyle());

	@Override
	public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth,
			int maxHeight) {
		SourceViewer viewer = new SourceViewer(display.getActiveShell(), null, SWT.NONE);
		viewer.configure(fConfiguration);

		IDocument document = new Document(hoverInfo);

		// The partition type names must match those the configuration registers reconcilers for,
		// or those partitions are left uncoloured.
		IDocumentPartitioner partitioner = new FastPartitioner(new PSSPartitionScanner(),
				new String[] { IDocument.DEFAULT_CONTENT_TYPE, //
						"__pss_literal", //
						"__pss_expansion", //
						"__pss_escaped_id", //
						"__pss_sl_comment", //
						"__pss_ml_comment" //
				});
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);

		// Setting the document makes the configured reconciler colour the text, which fills the
		// style ranges read on the next line.
		viewer.setDocument(document);

		presentation.replaceStyleRanges(viewer.getTextWidget().getStyleRanges());

		// Each call creates its own viewer, so it is torn down only after the ranges have been
		// copied.
		partitioner.disconnect();
		viewer.unconfigure();
		viewer.getControl().dispose();
		return hoverInfo;
	}
}
