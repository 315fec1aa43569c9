package ro.evvono.dvt.debug.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.JavascriptDiagramTrigger;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * A contributor to the text hover of an editor: each participant adds what it knows about the
 * hovered region to the tooltip content.
 */
public abstract class ITextHoverParticipant {

	/** The editor of the hover this participant contributes to; set by the hover before use. */
	protected ITextEditor editor;

	public void setEditor(ITextEditor editor) {
		this.editor = editor;
	}

	/**
	 * @return the file the hovered editor shows, or null when there is no editor or no file
	 */
	protected IFile getFile() {
		// Null also when the editor has no backing file.
		return editor == null ? null : DVTFileUtils.getInstance().getEditorFile(editor);
	}

	/**
	 * Where a diagram description in a comment is looked for: the tooltip to fill, the document, the
	 * hovered offset, the document partitioning and the type of the hovered partition.
	 */
	public static class JavaScriptDiagramTooltipParams {
		public final DVTTooltipContent tooltip;
		public final IDocument document;
		public final int offset;
		public final String partitioning;
		public final String partitionType;

		public JavaScriptDiagramTooltipParams(DVTTooltipContent tooltip, IDocument document, int offset,
				String partitioning, String partitionType) {
			this.tooltip = tooltip;
			this.document = document;
			this.offset = offset;
			this.partitioning = partitioning;
			this.partitionType = partitionType;
		}
	}

	/**
	 * Adds this participant's information about the hovered region to the tooltip content.
	 */
	public abstract void contributeHover(ITextViewer viewer, IRegion region, DVTTooltipContent content);

	/**
	 * Adds the rendered WaveDrom diagram described in the hovered comment, or the reason it cannot
	 * be shown, to the tooltip.
	 *
	 * @return true when the comment holds a diagram description and the tooltip got its content
	 */
	protected boolean addJavaScriptDiagramTooltip(JavaScriptDiagramTooltipParams params) {
		// The returned result reports either an error, a payload or neither.
		JavascriptDiagramCommentParser.ParserResult<JavascriptDiagramPayload> result = JavascriptDiagramCommentParser
				.findWaveDromComment(params.document, null, params.offset, params.partitioning, params.partitionType,
						JavascriptDiagramTrigger.TOOLTIP);
		// A malformed diagram description still fills the tooltip with the error message and
		// returns true, so the user sees why no diagram appears.
		if (result.getError() != null) {
			params.tooltip.setContent(TooltipContent.WAVEDROM_DIAGRAM, result.getError().getMessage());
			return true;
		}
		// Only WaveDrom payloads are rendered here; other diagram kinds leave the tooltip to other
		// contributors.
		if (!result.isSuccess() || !(result.getPayload() instanceof WavedromPayload)) {
			return false;
		}
		String tooltip = WaveDromManager.getInstance().getTooltipForSource(result.getPayload().getContent(), null,
				JavascriptDiagramTrigger.TOOLTIP);
		// An empty rendering counts as no content, so the tooltip is not claimed.
		if (tooltip == null || tooltip.isEmpty()) {
			return false;
		}
		params.tooltip.setContent(TooltipContent.WAVEDROM_DIAGRAM, tooltip);
		return true;
	}
}
