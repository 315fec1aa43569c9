/*
 * Completion proposal for a reflection element whose apply step adjusts the inherited replacement
 * data just before insertion. The constructor links the proposal to an editor when the viewer's
 * document is an LSDocument. apply keeps the replaced range inside the partition, refreshes data
 * from the superclass and takes over a selection that covers the replacement offset. It then
 * either builds a TemplateProposal for placeholder text or adjusts spacing and subtype prefixes;
 * its only direct document edit is that prefix deletion.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.r2lparser.R2LDummyElement;
import ro.evvono.edt.base.r2lparser.R2LSubtypeElement;

/**
 * lazy solution for completion proposal, used in editor
 *
 */
public class RfLazyCompletionProposal extends RfLazyCompletionProposalCommon {

    /**
     * @param viewer
     * @param scope
     * @param element
     * @param prefix
     * @param offset
     * @param terminated
     * @param contextInformation
     * @param kind
     * @param insertOptionalArguments
     * @param config
     */
    public RfLazyCompletionProposal(ITextViewer viewer, IRfScope scope, Object element, String prefix, int offset, boolean terminated, IContextInformation contextInformation,
            int kind, boolean insertOptionalArguments, IEPluginConfig config) {
        super(viewer, scope, element, prefix, offset, terminated, contextInformation, kind, insertOptionalArguments, config);

        // try to get editor
        IDocument doc = viewer.getDocument();
        // For any other document type, editor keeps whatever value the superclass constructor gave
        // it.
        if (doc instanceof LSDocument == false)
            return;

        String uri = ((LSDocument)doc).getFilePath();
        editor = LSEditorsManager.INSTANCE.getEditor(uri);
    }



    @Override
    public void apply(IDocument document) {

        try {

            // keep the replacement inside the partition
            if (!prefix.isEmpty()) {

                Object[] rangeInfo = DVTDocumentUtils.getPartitionInfo(document, offset, false, "__e_partitioning");

                if (rangeInfo != null) {

                    int i = (Integer)rangeInfo[1];

                    // The second entry of the partition info is read as an offset, and if the
                    // prefix would run past it the replacement start moves back: with that offset
                    // at 20, prefix "ab" and replacementOffset 19, 19 + 2 = 21 exceeds 20, so
                    // replacementOffset becomes 18.
                    if (i < replacementOffset + prefix.length()) {

                        replacementOffset = i - prefix.length();
                    }

                }

            }

            // / insert name only or full method?
            templateProposal = null;

            // / replacement data needs to be refreshed because replacementLength might differ otherwise
            refreshProposalData();

            // / dummy element - do nothing
            if (element instanceof R2LDummyElement) {
                // This return comes after refreshProposalData, so a dummy element still gets
                // current data but no further changes.
                return;
            }

            Point sel = viewer.getSelectedRange();
            // A selection covering the replacement offset is replaced whole: with a selection
            // start of 30 and a length of 5, an offset of 32 sets replacementLength to 5.
            if (replacementOffset >= sel.x && replacementOffset <= sel.x + sel.y) {
                // / applying auto-complete AFTER entering replacement - replaces sel
                replacementLength = sel.y;
            }

            // in case of SNIPPET_Needed, add template and return
            if (hasPlaceholders) {

                Region rosrl = new Region(replacementOffset, replacementLength);

                TemplateContext tc = createTemplateContext(document, rosrl);
                // The pattern swaps "${." for ".${" before evaluation, and the evaluated text
                // becomes the new replacementString; returning afterwards skips the spacing and
                // subtype steps below.
                Template ntp = new Template("", displayString, "ro.evvono.edt.templates.contextType.statement", replacementString.replace("${.", ".${"), true);
                replacementString = tc.evaluate(ntp).getString();
                templateProposal = new TemplateProposal(ntp, tc, rosrl, image, 1);
                return;
            }

            // requires whitespace between preceding char and proposal
            if (element instanceof RfNamedElement && prefix.isEmpty() && Character.isJavaIdentifierPart(document.getChar(offset - 1))) {

                // cursorPosition grows by one so it still points past the same text after the
                // added space. At offset 0, getChar(-1) throws and the Throwable is swallowed,
                // leaving the refreshed data as it is.
                replacementString = new StringBuilder(" ").append(replacementString).toString();
                cursorPosition++;
            }

            if (prefix.length() > 0 && element instanceof R2LSubtypeElement) {

                R2LSubtypeElement subtypeElement = (R2LSubtypeElement) element;
                String elementText = subtypeElement.getText();

                if (!elementText.equals(prefix)) {

                    // When the subtype text differs from the prefix, the prefix is deleted and
                    // cursorPosition becomes negative, for example -3 for a three-character
                    // prefix.
                    document.replace(offset - prefix.length(), prefix.length(), "");
                    cursorPosition = -prefix.length();
                }
            }

        } catch (Throwable e) {
        }
    }


    @Override
    public Point getSelection(IDocument doc) {
        return null;
    }


    @Override
    public String getReplacementString() {
        return replacementString;
    }


    @Override
    public boolean isTemplate() {
        return hasPlaceholders;
    }


    /**
     * @return the scope of the proposal
     */
    public IRfScope buildTooltip() {

        return scope;
    }

    @Override
    public int getReplacementLength() {
        return replacementLength;
    }


    @Override
    public Object getElement() {
        return element;
    }


    @Override
    public IRfScopeElement getScopeElement() {
        return buildTooltip();
    }
}
