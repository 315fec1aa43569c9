package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.jface.fieldassist.IContentProposal;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Utility methods for generating the uvm_re dialog additional arguments content proposals
 *
 */
public class DVTUVMReAdditionalArgsUtils {

    /**
     * Computes the start of the replacement for the {@link IContentProposal} according to the last token in the text. This
     * is usually one of the following
     * <ul>
     * <li>if the {@link IContentProposal} starts with <code>+</code> then the replacement starts at the last
     * <code>+</code> character before the cursor position
     * <li>otherwise (an uvm verbosity value) the replacement starts after the last <code>=</code> character before the
     * cursor position
     * </ul>
     * If the character before the cursor is a whitespace, the replacement starts at the cursor position.
     *
     * @param proposal
     *            the {@link IContentProposal} for which the replacement position is computed
     * @param contents
     *            the text box content
     * @param position
     *            the cursor position in the text box
     * @return the index where the {@link IContentProposal} will be inserted
     */
    public static int computeReplacementStart(IContentProposal proposal, String contents, int position) {
        // The result is -1 when no '+' precedes the cursor. It is replaced by the end of the text
        // at the bottom of the method.
        int start = contents.lastIndexOf('+', position - 1);

        // Verbosity values replace only the text after the last '='. lastIndexOf returns -1 when
        // there is no '=', and -1 + 1 gives 0, so the replacement then starts at the beginning of
        // the text.
        if (!proposal.getContent().startsWith("+")) { //$NON-NLS-1$
            /*
             * when the proposal doesn't start with '+' it means that it is an uvm verbosity level (e.g. uvm_full, uvm_debug, etc) and
             * we'll cut from the cursor until the last '='
             */
            start = contents.lastIndexOf('=', position - 1) + 1;
        }

        // Whitespace before the cursor wins over both rules above, so the proposal is inserted at
        // the cursor and nothing is replaced.
        if (position > 0 && Character.isWhitespace(contents.charAt(position - 1))) {
            /*
             * if the last char before the cursor is whitespace then a new plusarg will start
             */
            start = position;
        }

        // invalid start => append at the end of the contents
        int length = contents.length();
        // Only a '+' search that found nothing can still be negative here. For example, "abc" with
        // a '+' proposal yields 3, meaning the proposal is appended.
        start = start < 0 ? length : start;

        return start;
    }

    /**
     * Determines where the token starting from start position ends. A token is either of:
     * <ul>
     * <li>the chars up to the next <code>+</code> or whitespace
     * <li>the remaining chars, if the end found is before limit
     * </ul>
     *
     * @param text
     *            the text box content
     * @param start
     *            the cursor position in the text box
     * @param limit
     *            the minimum index for the end of the token
     * @return the index where the token ends
     */
    public static int findTokenEnd(String text, int start, int limit) {
        // search for end of token starting from index 'start'
        int next = text.indexOf('+', start);
        int nextWhitespace = DVTStringUtil.indexOfWhitespace(text, start);
        // The nearer of the next '+' and the next whitespace ends the token. When only one of them
        // exists, that one is used.
        if (next == -1 || (nextWhitespace != -1 && nextWhitespace < next)) {
            // token must be terminated by a whitespace if any or limit
            next = nextWhitespace;
        }

        int length = text.length();
        // An end before limit, including -1 when neither is found, is stretched to the end of the
        // text. For example, text "+a b" from 0 with limit 1: the next whitespace is at 2, so 2 is
        // returned.
        next = next < limit ? length : next;

        return next;
    }

}
