/*
 * Orders quick-fix proposals so that six specific fix types sink to the end of the list in a fixed
 * rank. PSSEditorQuickFixProcessor hands it out as its proposal sorter.
 */
package ro.evvono.pssdt.ui.editor.quickfix;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalSorter;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.DeclareArgumentQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.DeclareSignalQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.DeclareVariableQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.DeprecatedPkgRemoveQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.DeprecatedPkgReplaceQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.LibraryClauseRemoveQuickFix;

public class QuickFixProposalSorter implements ICompletionProposalSorter, Comparator<ICompletionProposal> {

	@Override
	public int compare(ICompletionProposal prop1, ICompletionProposal prop2) {
		// Types are tested in rank order, and the first type held by exactly one of the two
		// decides, with the holder sorting after the other. The resulting order is other fixes,
		// DeclareVariable, DeclareArgument, DeclareSignal, LibraryClauseRemove,
		// DeprecatedPkgReplace, then DeprecatedPkgRemove. Example: DeclareVariableQuickFix against
		// LibraryClauseRemoveQuickFix reaches the LibraryClauseRemove pair first and returns -1,
		// so the declare fix goes first.
		if (prop1 instanceof AbstractQuickFix && prop2 instanceof AbstractQuickFix) {
			if (prop1 instanceof DeprecatedPkgRemoveQuickFix && !(prop2 instanceof DeprecatedPkgRemoveQuickFix)) {
				return 1;
			}
			if (!(prop1 instanceof DeprecatedPkgRemoveQuickFix) && prop2 instanceof DeprecatedPkgRemoveQuickFix) {
				return -1;
			}
			if (prop1 instanceof DeprecatedPkgReplaceQuickFix && !(prop2 instanceof DeprecatedPkgReplaceQuickFix)) {
				return 1;
			}
			if (!(prop1 instanceof DeprecatedPkgReplaceQuickFix) && prop2 instanceof DeprecatedPkgReplaceQuickFix) {
				return -1;
			}
			if (prop1 instanceof LibraryClauseRemoveQuickFix && !(prop2 instanceof LibraryClauseRemoveQuickFix)) {
				return 1;
			}
			if (!(prop1 instanceof LibraryClauseRemoveQuickFix) && prop2 instanceof LibraryClauseRemoveQuickFix) {
				return -1;
			}
			if (prop1 instanceof DeclareSignalQuickFix && !(prop2 instanceof DeclareSignalQuickFix)) {
				return 1;
			}
			if (!(prop1 instanceof DeclareSignalQuickFix) && prop2 instanceof DeclareSignalQuickFix) {
				return -1;
			}
			if (prop1 instanceof DeclareArgumentQuickFix && !(prop2 instanceof DeclareArgumentQuickFix)) {
				return 1;
			}
			if (!(prop1 instanceof DeclareArgumentQuickFix) && prop2 instanceof DeclareArgumentQuickFix) {
				return -1;
			}

			if (prop1 instanceof DeclareVariableQuickFix && !(prop2 instanceof DeclareVariableQuickFix)) {
				return 1;
			}
			if (!(prop1 instanceof DeclareVariableQuickFix) && prop2 instanceof DeclareVariableQuickFix) {
				return -1;
			}
		}
		// Equal rank, or either proposal not being an AbstractQuickFix, gives 0 and leaves their
		// relative order to the sorting caller.
		return 0;
	}

}
