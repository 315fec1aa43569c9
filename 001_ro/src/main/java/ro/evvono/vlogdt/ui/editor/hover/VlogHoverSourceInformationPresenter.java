/*
 * Turns plain hover text into syntax-colored text by passing it through a throwaway source viewer.
 * The viewer is configured with the shared hover configuration, the text goes into a document
 * partitioned by the Verilog partition scanner, and the style ranges the viewer's widget ends up
 * with are copied into the given presentation. The partitioner, the viewer configuration and the
 * widget are then released, and the text is returned unchanged.
 */
package ro.evvono.vlogdt.ui.editor.hover;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;

import ro.evvono.vlogdt.ui.editor.VlogPartitionScanner;
import ro.evvono.vlogdt.ui.editor.VlogStyle;

public class VlogHoverSourceInformationPresenter implements DefaultInformationControl.IInformationPresenter {

  /**
   * Because this is static, every hover shares one configuration and so the same lazily built
   * scanners.
   */
  public static final VlogHoverSourceViewerConfiguration fConfiguration =
      new VlogHoverSourceViewerConfiguration(VlogStyle.getInstance());

  public String updatePresentation(Display p_display, String p_hoverInfo, TextPresentation p_presentation,
      int p_maxWidth, int p_maxHeight) {
    SourceViewer viewer =
        new SourceViewer(p_display.getActiveShell(), null, 0);

    viewer.configure(fConfiguration);
    IDocument document = new Document(p_hoverInfo);

    // These partition names must match the content types the configuration registers repairers
    // for, or that text stays unstyled.
    IDocumentPartitioner partitioner =
        new FastPartitioner(new VlogPartitionScanner(), new String[] {
            IDocument.DEFAULT_CONTENT_TYPE,
            "__vlog_literal",
            "__vlog_escaped_id",
            "__vlog_ml_comment",
            "__vlog_sl_comment"});
    partitioner.connect(document);
    document.setDocumentPartitioner(partitioner);

    viewer.setDocument(document);

    // The ranges are read before the control is disposed, because a disposed widget can no longer
    // be queried.
    p_presentation.replaceStyleRanges(viewer.getTextWidget().getStyleRanges());
    partitioner.disconnect();
    viewer.unconfigure();
    viewer.getControl().dispose();

    // The maximum width and height are not used, so the displayed text stays exactly as given.
    return p_hoverInfo;
  }

}
