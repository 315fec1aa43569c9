/*
 * Renders hover text as syntax-colored source. updatePresentation builds a throwaway SourceViewer
 * configured with EHoverSourceViewerConfiguration and loads the hover string into a partitioned
 * document, so the viewer's presentation reconciler colors it. It then copies the resulting style
 * ranges into the caller's TextPresentation and tears the viewer down. The configuration is
 * created once per presenter and reused for every hover.
 */
package ro.evvono.edt.base.ui.editor.hover;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.EFastPartitionScanner;

public class EHoverSourceInformationPresenter implements DefaultInformationControl.IInformationPresenter {
	public EHoverSourceViewerConfiguration fConfiguration;
	private IEPluginConfig fPluginConfig;

	public EHoverSourceInformationPresenter(IEPluginConfig pluginConfig) {
		fPluginConfig = pluginConfig;
		fConfiguration = new EHoverSourceViewerConfiguration(pluginConfig, pluginConfig.getStyle());
	}

	public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth,
			int maxHeight) {
		SourceViewer viewer = new SourceViewer(display.getActiveShell(), null, SWT.NONE);

		viewer.configure(fConfiguration);
		IDocument document = new Document(hoverInfo);
		IDocumentPartitioner partitioner = new FastPartitioner(
				new EFastPartitionScanner(fPluginConfig, 3),
				new String[] { IDocument.DEFAULT_CONTENT_TYPE, "__e_expansion",
						"__e_sv_ml_comment", "__e_ml_comment", "__e_sl_comment",
						"__e_string", "__e_sl_comment_in_expansion",
						"__e_string_in_code_replacement_in_expansion",
						"__e_string_in_code_section_in_expansion" });

		// Connect and attach the partitioner before viewer.setDocument. Setting the document is
		// what makes the reconciler color each partition, and without a partitioner every region
		// would fall to the default content type.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		viewer.setDocument(document);
		// Style ranges must be read before the control is disposed below.
		presentation.replaceStyleRanges(viewer.getTextWidget().getStyleRanges());
		partitioner.disconnect();
		viewer.unconfigure();
		viewer.getControl().dispose();
		// The text comes back unchanged, so only the coloring differs; maxWidth and maxHeight are
		// not used.
		return hoverInfo;
	}
}
