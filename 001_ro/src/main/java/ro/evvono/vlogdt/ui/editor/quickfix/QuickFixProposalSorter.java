/*
 * Supplies the ordering for quick-fix proposals; compare returns 0 for every pair, whatever their
 * types, so a stable sort keeps proposals in the order they were collected.
 */
package ro.evvono.vlogdt.ui.editor.quickfix;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalSorter;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;

public class QuickFixProposalSorter implements ICompletionProposalSorter, Comparator<ICompletionProposal> {

    @Override
    public int compare(ICompletionProposal p1, ICompletionProposal p2) {
        if (p1 instanceof AbstractQuickFix) {
            if (p2 instanceof AbstractQuickFix) {
            }
        }
        return 0;
    }

}
