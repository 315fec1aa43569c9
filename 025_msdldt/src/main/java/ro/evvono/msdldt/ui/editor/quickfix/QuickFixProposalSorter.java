/*
 * Orders quick fix proposals by kind, pushing the package and declaration fixes toward the end of
 * the list. A single compare method serves both the Comparator and the proposal sorter interface.
 */
package ro.evvono.msdldt.ui.editor.quickfix;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalSorter;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeclareArgumentQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeclareSignalQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeclareVariableQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgRemoveQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgReplaceQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.LibraryClauseRemoveQuickFix;

public class QuickFixProposalSorter implements ICompletionProposalSorter, Comparator<ICompletionProposal>
{
	@Override
	public int compare (ICompletionProposal p1, ICompletionProposal p2) {
		// Pairs where either proposal is not an AbstractQuickFix compare as equal.
		if (p1 instanceof AbstractQuickFix && p2 instanceof AbstractQuickFix) {
			// Removal of the deprecated package references
			if (p1 instanceof DeprecatedPkgRemoveQuickFix && !(p2 instanceof DeprecatedPkgRemoveQuickFix)) {
				// A positive result sorts p1 after p2. Because the checks run in this order, an
				// ascending sort gives other fixes first, then DeclareVariableQuickFix,
				// DeclareArgumentQuickFix, DeclareSignalQuickFix, LibraryClauseRemoveQuickFix,
				// DeprecatedPkgReplaceQuickFix, and DeprecatedPkgRemoveQuickFix last.
				return 1;
			} else if (!(p1 instanceof DeprecatedPkgRemoveQuickFix) && p2 instanceof DeprecatedPkgRemoveQuickFix) {
				return -1;
			}
			// Replacement of the deprecated packages
			else if (p1 instanceof DeprecatedPkgReplaceQuickFix && !(p2 instanceof DeprecatedPkgReplaceQuickFix)) {
				return 1;
			} else if (!(p1 instanceof DeprecatedPkgReplaceQuickFix) && p2 instanceof DeprecatedPkgReplaceQuickFix) {
				return -1;
			}
			// Removal of the library clauses
			else if (p1 instanceof LibraryClauseRemoveQuickFix && !(p2 instanceof LibraryClauseRemoveQuickFix)) {
				return 1;
			} else if (!(p1 instanceof LibraryClauseRemoveQuickFix) && p2 instanceof LibraryClauseRemoveQuickFix) {
				return -1;
			}
			// Declaration of the element as signal
			else if (p1 instanceof DeclareSignalQuickFix && !(p2 instanceof DeclareSignalQuickFix)) {
				// For example, a DeclareSignalQuickFix compared with a DeclareVariableQuickFix
				// passes the three earlier pairs of checks and returns 1 here, placing the signal
				// fix after the variable fix.
				return 1;
			} else if (!(p1 instanceof DeclareSignalQuickFix) && p2 instanceof DeclareSignalQuickFix) {
				return -1;
			}
			// Declaration of the element as argument
			else if (p1 instanceof DeclareArgumentQuickFix && !(p2 instanceof DeclareArgumentQuickFix)) {
				return 1;
			} else if (!(p1 instanceof DeclareArgumentQuickFix) && p2 instanceof DeclareArgumentQuickFix) {
				return -1;
			}
			// Declaration of the element as variable
			else if (p1 instanceof DeclareVariableQuickFix && !(p2 instanceof DeclareVariableQuickFix)) {
				return 1;
			} else if (!(p1 instanceof DeclareVariableQuickFix) && p2 instanceof DeclareVariableQuickFix) {
				return -1;
			}
		}

		// Two proposals of the same listed kind, or two unlisted kinds, fall through to 0.
		return 0;
	}
}
