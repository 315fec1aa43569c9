/*
 * Renders hover text as syntax-coloured VHDL. A throwaway SourceViewer is set up with the shared
 * hover configuration, the text is partitioned into VHDL content types, and the viewer's
 * presentation reconciler colours it. The resulting style ranges are copied into the caller's
 * presentation, and the viewer is then torn down.
 */
package ro.evvono.vhdldt.ui.editor.hover;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import ro.evvono.vhdldt.ui.editor.VhdlPartitionScanner;
import ro.evvono.vhdldt.ui.editor.VhdlStyle;

public class VhdlHoverSourceInformationPresenter implements DefaultInformationControl.IInformationPresenter {
	/**
	 * A single static configuration serves every presenter, so its lazily built scanners are
	 * reused across hovers.
	 */
	public final static VhdlHoverSourceViewerConfiguration fConfiguration = new VhdlHoverSourceViewerConfiguration(new VhdlStyle());

	@Override
	public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight) {
		SourceViewer viewer = new SourceViewer(display.getActiveShell(), null, SWT.NONE);
		viewer.configure(fConfiguration);

		IDocument document = new Document(hoverInfo);

		// These content types must match the configuration's list; any partition type without a
		// registered damager and repairer would be left unstyled.
		IDocumentPartitioner partitioner = new FastPartitioner(new VhdlPartitionScanner(), new String[] { IDocument.DEFAULT_CONTENT_TYPE,
				"__vhdl_psl_code", "__vhdl_literal", "__vhdl_sl_comment",
				"__vhdl_ml_comment", });

		// The partitioner is connected and attached before the viewer gets the document, so
		// partitions already exist when the viewer applies its styling.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		viewer.setDocument(document);

		// The styles the viewer computed are read back from its widget and replace whatever ranges
		// the presentation held.
		presentation.replaceStyleRanges(viewer.getTextWidget().getStyleRanges());

		partitioner.disconnect();
		viewer.unconfigure();
		viewer.getControl().dispose();

		// The text is returned unchanged; only the presentation's styles differ.
		return hoverInfo;
	}
}
