/*
 * Decides whether a macro can be expanded at the caret and offers one expand-macro proposal.
 * checkPreconditions resolves the element at the offset into macroElement, checkContext inspects
 * the selection a subclass supplies through getSelection, and createProposals builds the proposal
 * from the file, editor, document and offset. An empty selection is accepted when a batch is found
 * near the caret, and a non-empty one when a macro of that name is defined before its line.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public abstract class VlogQuickAssistExpandMacroProcessorCommon extends VlogAbstractQuickAssistProcessor {
    /**
     * Passed as the line limit to RfBatchUtils.findBatch when the selection is empty.
     */
    protected static final int maxSearchLines = 1000;

    /**
     * Set by checkPreconditions to the element the resolver returns at the offset.
     */
    protected RfNamedElement macroElement;

    protected VlogQuickAssistExpandMacroProcessorCommon(ITextViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean checkPreconditions() {
        try {
            if (!super.checkPreconditions()) {
                return false;
            }

            RfWNamedElementAndScope nes = RfUtils.getNamedElementAndScope(rfProject, editor, document,
                    offset);
            // A null result fails the precondition, so no proposal is offered.
            if (nes == null) {
                return false;
            }
            RfNamedElement element = nes.getRfNamedElement();
            macroElement = element;
            return true;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    @Override
    public boolean checkContext() {
        return isMacroAtSelection();
    }

    @Override
    public DVTFileUtils getFileUtils() {
        return VlogFileUtils.getInstance();
    }

    private boolean isMacroAtSelection() {
        try {
            ITextSelection sel = getSelection();
            if (sel == null) {
                return false;
            }

            String text = sel.getText();
            // This local shadows the field: the selection's offset drives the line lookup below,
            // while the batch search uses this.offset.
            int offset = sel.getOffset();
            if (offset < 0) {
                return false;
            }

            ParserPath pp = editor.getParserPath();
            if (pp == null) {
                return false;
            }

            // Empty or whitespace-only text means no macro name was selected, so acceptance
            // depends only on finding a batch from the field offset within the line limit.
            if (text == null || text.trim().isEmpty()) {
                if (RfBatchUtils.findBatch(rfProject, pp, document,
                        this.offset, maxSearchLines) == null) {
                    return false;
                }
                return true;
            }

            // For example, a selected "`my_macro(a, b)" becomes "my_macro"; text without a leading
            // back-quote is used unchanged.
            if (text.startsWith("`")) {
                // query for macro instance is without back-quote
                text = text.substring(1);
                if (text.contains("(") && text.endsWith(")")) {
                    // this handles selection of a macro instance
                    // we take just the macro part of the text
                    text = text.substring(0, text.indexOf("("));
                }
            }

            // The macro must be defined before this line in the current parser path.
            int line = document.getLineOfOffset(offset);

            if (rfProject.getMacroBeforeLineInFile(text, pp, line) == null) {
                return false;
            }

            return true;
        } catch (BadLocationException e) {
            // A bad offset is logged and the method returns false.
            DVTLogger.INSTANCE.logError(e);
        }
        return false;
    }

    @Override
    public List<DVTAbstractQuickAssistProposal> createProposals() {
        // Always returns a one-element list.
        List<DVTAbstractQuickAssistProposal> ret = new ArrayList();
        QuickAssistExpandMacroProposal o = new QuickAssistExpandMacroProposal(file, editor, document, offset);
        ret.add(o);

        return ret;

    }

    protected abstract ITextSelection getSelection();
}
