/*
 * Orders quick-fix proposals so that a fixed set of fix kinds sinks toward the end of the list in
 * a set rank. compare checks the kinds in priority order, and the first kind that exactly one of
 * the two proposals belongs to decides the result. In ascending order, unlisted fixes come first,
 * then declare-variable, declare-argument, declare-signal, add-port, library-clause-remove,
 * deprecated-package-replace and finally deprecated-package-remove.
 */
package ro.evvono.vhdldt.ui.editor.quickfix;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalSorter;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddPortQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeclareArgumentQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeclareSignalQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeclareVariableQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgRemoveQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgReplaceQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.LibraryClauseRemoveQuickFix;

/**
 * One compare method serves both the JFace sorter interface and Comparator, so the same instance
 * can be handed to either kind of caller.
 */
public class QuickFixProposalSorter implements ICompletionProposalSorter, Comparator<ICompletionProposal> {

	@Override
	public int compare(ICompletionProposal p1, ICompletionProposal p2) {
		// If either side is not an AbstractQuickFix, every check is skipped and the pair compares
		// as equal.
		if (p1 instanceof AbstractQuickFix && p2 instanceof AbstractQuickFix) {
			// Returning 1 places p1 after p2, and this check runs first, so a package-remove fix
			// trails every other kind.
			if (p1 instanceof DeprecatedPkgRemoveQuickFix && !(p2 instanceof DeprecatedPkgRemoveQuickFix)) {
				return 1;
			}
			if (!(p1 instanceof DeprecatedPkgRemoveQuickFix) && p2 instanceof DeprecatedPkgRemoveQuickFix) {
				return -1;
			}

			if (p1 instanceof DeprecatedPkgReplaceQuickFix && !(p2 instanceof DeprecatedPkgReplaceQuickFix)) {
				return 1;
			}
			if (!(p1 instanceof DeprecatedPkgReplaceQuickFix) && p2 instanceof DeprecatedPkgReplaceQuickFix) {
				return -1;
			}

			if (p1 instanceof LibraryClauseRemoveQuickFix && !(p2 instanceof LibraryClauseRemoveQuickFix)) {
				return 1;
			}
			if (!(p1 instanceof LibraryClauseRemoveQuickFix) && p2 instanceof LibraryClauseRemoveQuickFix) {
				return -1;
			}

			if (p1 instanceof AddPortQuickFix && !(p2 instanceof AddPortQuickFix)) {
				return 1;
			}
			if (!(p1 instanceof AddPortQuickFix) && p2 instanceof AddPortQuickFix) {
				return -1;
			}

			if (p1 instanceof DeclareSignalQuickFix && !(p2 instanceof DeclareSignalQuickFix)) {
				return 1;
			}
			// Example: with p1 a DeclareVariableQuickFix and p2 a DeclareSignalQuickFix, every
			// earlier check fails and this one returns -1, so the variable fix is listed first.
			if (!(p1 instanceof DeclareSignalQuickFix) && p2 instanceof DeclareSignalQuickFix) {
				return -1;
			}

			if (p1 instanceof DeclareArgumentQuickFix && !(p2 instanceof DeclareArgumentQuickFix)) {
				return 1;
			}
			if (!(p1 instanceof DeclareArgumentQuickFix) && p2 instanceof DeclareArgumentQuickFix) {
				return -1;
			}

			if (p1 instanceof DeclareVariableQuickFix && !(p2 instanceof DeclareVariableQuickFix)) {
				return 1;
			}
			if (!(p1 instanceof DeclareVariableQuickFix) && p2 instanceof DeclareVariableQuickFix) {
				return -1;
			}
		}
		// Also reached when both proposals share a listed kind or neither belongs to one.
		return 0;
	}

}
