/*
 * Adds format-specifier completion inside typed strings. Proposals are offered only when the
 * character just before the caret is '%', and the superclass's createProposals builds them.
 * createDisplayValues supplies the specifier letters, each paired with a description.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.DVTStringContentAssistProcessor;

/**
 * e-specific content assist for typed strings
 *
 */
public class EStringContentAssistProcessor extends DVTStringContentAssistProcessor {

    /**
     * @param pManager the content assist processor manager
     */
    public EStringContentAssistProcessor(EContentAssistProcessorManager pManager) {
        super(pManager);
    }


    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offs) {

        try {

            if (viewer == null || viewer.getDocument() == null)
                return null;

            IDocument document = viewer.getDocument();
            if (document == null)
                return null;

            // At offset 0 getChar(-1) throws; the exception is logged below and null is returned,
            // so no proposals appear.
            if (document.getChar(offs - 1) != '%')
                return null;

            return createProposals(viewer, offs);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    @Override
    protected Map<String, String> createDisplayValues() {

        // ImmutableMap keeps insertion order, so the letters come out in the order written here;
        // build rejects duplicate keys, so each letter can appear only once.
        Map<String, String> res = new ImmutableMap.Builder<String, String>()
                .put("b", "in binary format")
                .put("d", "in decimal format")
                .put("e",
                        "a numeric value in the style '[-]d.ddde?dd' with one digit before "
                                + "the decimal-point character")
                .put("f", "a numeric value in the style '[-]d.ddde?dd'")
                .put("g", "a numeric value in the style '[-]d.ddde?dd'")
                .put("o", "in octal format")
                .put("s", "as a string")
                .put("u", "integer (int or uint) in uint format")
                .put("x", "in hexadecimal format")
                .build();

        return res;
    }
}
