package ro.evvono.pssdt.ui.editor.hover;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Contributes PSS element information to the editor hover: the signature and comment of the
 * elements at the hovered offset in code, the diagram described in a hovered comment.
 */
public class PSSTextHoverParticipant extends ITextHoverParticipant
{
	/**
	 * Every early return leaves the content untouched; this participant only ever adds to it.
	 */
	@Override
	public void contributeHover(ITextViewer textViewer, IRegion hoverRegion, DVTTooltipContent content)
	{
		try
		{
			if (hoverRegion == null || editor == null || textViewer == null) {
				return;
			}
			IDocument document = textViewer.getDocument();
			IFile file = getFile();
			if (document == null || file == null || file.getProject() == null) {
				return;
			}
			// Gives no tooltip when the project fails this check.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(file.getProject(), "F707373")) {
				return;
			}

			int offset = hoverRegion.getOffset();
			String partitionType = ((IDocumentExtension3) document).getContentType("__pss_partitioning", offset, false);
			// Inside comments only the diagram tooltip is offered, never element signatures.
			if ("__pss_sl_comment".equals(partitionType) || "__pss_ml_comment".equals(partitionType)) {
				addJavaScriptDiagramTooltip(new JavaScriptDiagramTooltipParams(content, document, offset,
						"__pss_partitioning", partitionType));
				return;
			}
			// String and other partitions get nothing; only default code and expansion partitions
			// are resolved to elements.
			if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partitionType) && !"__pss_expansion".equals(partitionType)) {
				return;
			}

			List<RfWNamedElementAndScope> elements = RfUtils.getRfElements(file, document, offset);
			if (elements == null) {
				return;
			}
			// Each element appends its own formatted text to the same content, so several elements
			// at one offset give several sections.
			for (RfWNamedElementAndScope element : elements) {
				RfUtils.getTooltipFormattedText(element.getIRfNamedElement(), editor, content);
			}
		}
		catch (Exception e)
		{
			// A failure is only logged; whatever was already added to the content stays.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
