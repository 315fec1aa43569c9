/*
 * Answers language-server hover requests. It finds the open editor for the request's file and asks
 * that editor's default text hover about a one-character region at the cursor. If the default
 * hover gives nothing, each hover participant adds to one shared tooltip content object, and the
 * signature, bit-field diagram, trim notice and tooltip text taken from it are joined. The cancel
 * check is polled before work starts, after the hover call and before each participant. A cancel,
 * or a missing editor, document, position or viewer configuration, results in a null hover.
 */
package ro.evvono.dvt.ls.tooltip;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WithProgressManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipInformationUtils;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;
import ro.evvono.dvt.utils.CommentUtils;

/**
 * The hover manager class 
 *
 */

public enum HoverManager {
    INSTANCE;
    
    /**
     * The same constant is passed to both the start and the stop of the progress notification
     * around the hover computation.
     */
    private static final String progressMessage = "Computing tooltip...";
    
    /**
     * The new line character on the Markdown format
     */
    public static final String MARKDOWN_NEWLINE = "  \n"; //NOSONAR

    /**
     * Compute the hover at a specific position
     *
     * @param checkCanceled checkCanceled
     * @param params        hover params
     * @return hover contents
     */

    public Hover hover(BooleanSupplier checkCanceled, HoverParams params) {
        // A request already cancelled returns before any progress notification is started.
        if (checkCanceled.getAsBoolean()) {
            return null;
        }

        WithProgressManager.INSTANCE.startProgressNotification(progressMessage, false, () -> { }, 1);
        String hoverText = computeHoverText(checkCanceled, params);
        WithProgressManager.INSTANCE.stopProgressNotification(progressMessage);

        // Null means the request was cancelled or no hover information exists, so no Hover object
        // is built.
        if (hoverText == null) {
            return null;
        }
        Hover hover = new Hover(new MarkupContent("markdown", hoverText));
        return hover;
    }

    private String computeHoverText(BooleanSupplier checkCanceled, HoverParams params) {
        String uri = params.getTextDocument().getUri();
        String fileName = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(fileName);
        if (editor == null) {
            // could not find the current editor, abandon
            return null;
        }

        IDocument document = editor.getDocument();

        if (document == null) {
            // could not find the current document, abandon
            return null;
        }

        Position start = params.getPosition();
        if (start == null) {
            return null;
        }
        // The region covers only the single character at the offset converted from the LSP line
        // and character position.
        Region r = new Region(LSUtils.INSTANCE.convertPositionToOffset(document, start), 1);

        SourceViewerConfiguration cfg = editor.getSourceViewerConfiguration();
        if (cfg == null) {
            // could not find source viewer configuration, abandon
            return null;
        }

        // Only an IDVTHover is accepted, because its participant list is needed below when the
        // plain hover text is null.
        ITextHover hoverObj = cfg.getTextHover(null, ""); // get the default hover

        if (!(hoverObj instanceof IDVTHover)) {
            // cannot obtain hover information at this time. Abandon
            return null;
        }

        String retContent = hoverObj.getHoverInfo(() -> document, r);

        // Checked after the hover call so that a cancel during it yields no content.
        if (checkCanceled.getAsBoolean()) {
            return null;
        }

        if (retContent == null) {
            // if the string is null try to get the hover info from the participants
            List<ITextHoverParticipant> participants = ((IDVTHover) hoverObj).getParticipants();

            if (participants == null || participants.isEmpty()) {
                return null;
            }

            DVTTooltipContent tooltipContent = new DVTTooltipContent();
            // Every non-null participant writes into the same tooltipContent; a cancel partway
            // through discards everything collected so far.
            for (ITextHoverParticipant participant : participants) {

                if (checkCanceled.getAsBoolean()) {
                    return null;
                }

                if (participant == null) { // cannot get the hover information from this contributor. Skip.
                    continue;
                }
                participant.contributeHover(() -> document, r, tooltipContent);
            }
            // A zero-length range at the cursor, used as the reference location for the bit-field
            // tooltip.
            Location refWord = new Location(uri, new Range(start, start));
            String signature = DVTTooltipInformationUtils.getInstance().getSignature(tooltipContent);
            String tooltipText = DVTTooltipInformationUtils.getInstance().getTooltipText(tooltipContent);
            String bitfieldTooltipText = WaveDromManager.getInstance().getBitFieldTooltip(
                    DVTTooltipInformationUtils.getInstance().getBitfieldRegister(tooltipContent), refWord);
            String trimNotice = "";
            // The trim notice is added only when both the tooltip text and the signature hold
            // non-whitespace content and neither is exactly MARKDOWN_NEWLINE.
            if (!tooltipText.trim().isEmpty() && !signature.trim().isEmpty()
                    && !(MARKDOWN_NEWLINE.equals(tooltipText) || MARKDOWN_NEWLINE.equals(signature))) {
                trimNotice = CommentUtils.trimmedNotice2(CommentUtils.shouldTrimComments());
            }
            // Tooltip text equal to MARKDOWN_NEWLINE gives an empty string, not null, so an empty
            // hover is still returned. Otherwise the order is escaped signature, bit-field
            // diagram, notice, tooltip text, and only the signature is HTML-escaped.
            retContent = MARKDOWN_NEWLINE.equals(tooltipText) ? ""
                    : new StringBuilder().append(LSUtils.INSTANCE.partiallyEscapeHTML(signature))
                            .append(bitfieldTooltipText).append(trimNotice).append(tooltipText).toString();
        }

        if (retContent == null) {
            return null;
        }

        // One leading non-breaking-space entity is removed, so "&nbsp;int x" becomes "int x".
        if (retContent.startsWith("&nbsp;")) {
            retContent = retContent.substring("&nbsp;".length());
        }

        return retContent;
    }

}
