package ro.evvono.dvt.ls.codeActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.edt.ls.codeActions.EQuickAssistManager;
import ro.evvono.vhdldt.ls.codeActions.VhdlQuickAssistManager;
import ro.evvono.vlogdt.ls.codeActions.VlogQuickAssistManager;

/**
 * 
 * Manager for retrieving the quickassist proposals
 * 
 */
public enum QuickAssistActionsManager {
	INSTANCE;

	/**
	 * 
	 * Used to compute all the quick assist proposals at a specific position in the
	 * editor
	 * 
	 * @param timeout
	 *            - used to stop the computation of the proposals
	 * @param editor
	 *            - the editor to compute the proposals for
	 * @param range
	 *            - the range in the file used to compute the proposals
	 * @return - the result map that contains the proposals for each existing quick
	 *         assist class requested in the command or null for each quick assist
	 *         class for which there is no proposal
	 */
	public Map<Class<?>, List<ICompletionProposal>> getQuickAssistActionsProposal(BooleanSupplier timeout, DVTEditor editor,
			Range range) {
		// The empty map is immutable and is returned unchanged on early exit, so callers must not
		// write into the result when the timeout has already fired or the language has no manager.
		Map<Class<?>, List<ICompletionProposal>> result = Collections.emptyMap();
		if (timeout.getAsBoolean()) {
			return result;
		}

		// Unsupported languages get an empty map, not null.
		ILSQuickAssistManager quickAssistManager = getQuickAssistManager(editor.getLanguageKind());
		if (quickAssistManager == null) {
			return result;
		}

		// Adapter giving language managers the document, requested range and file path without
		// depending on the editor itself.
		ITextViewer textViewer = new ITextViewer() {
			@Override
			public IDocument getDocument() {
				return editor.getDocument();
			}

			@Override
			public Range getRange() {
				return range;
			}

			@Override
			public String getPath() {
				return editor.getFilePath();
			}
		};

		// LinkedHashMap keeps proposal classes in the order the manager adds them, so the returned
		// order follows computation order.
		result = new LinkedHashMap<>();
		quickAssistManager.computeQuickAssistProposals(timeout, result, textViewer, editor.getDocument());
		return result;
	}

	/**
	 * @param lang
	 *            - the {@link LanguageKind} of the file
	 * @return the {@link ILSQuickAssistManager} for the given language, null for
	 *         any other language
	 */
	private ILSQuickAssistManager getQuickAssistManager(LanguageKind lang) {
		// Only VLOG, VHDL and E have managers. A null lang falls through to null safely because
		// equals is called on the constant.
		if (LanguageKind.VLOG.equals(lang)) {
			return VlogQuickAssistManager.INSTANCE;
		} else if (LanguageKind.VHDL.equals(lang)) {
			return VhdlQuickAssistManager.INSTANCE;
		} else if (LanguageKind.E.equals(lang)) {
			return EQuickAssistManager.INSTANCE;
		}
		return null;
	}

	/**
	 * Helper method for adding the proposals to the result
	 * 
	 * @param result
	 *            - the result map to add the proposals to
	 * @param remainingClasses
	 *            - the list of remaining classes for which we need to compute the
	 *            proposals
	 * @param category
	 *            - the category of the proposals
	 * @param proposals
	 *            - the proposals to add
	 */
	public void addProposalsToResult(Map<Class<?>, List<ICompletionProposal>> result, Set<Class<?>> remainingClasses, String category,
			ICompletionProposal... proposals) {
		// If there are no proposals, that is if the proposals parameter is null or
		// holds a single null element
		if (proposals == null || (proposals.length == 1 && proposals[0] == null)) {
			// We add null as the result
			remainingClasses.stream().forEach(classKey -> result.put(classKey, null));
			// Every remaining class is recorded with null, so the caller can tell "computed, no
			// proposal" apart from "not computed", which has no key at all.
			return;
		}
		for (int i = 0; i < proposals.length; i++) {
			// Every proposal must be a DVTAbstractQuickAssistProposal, or this cast throws
			// ClassCastException. A null element among several proposals throws
			// NullPointerException at setCategory.
			DVTAbstractQuickAssistProposal proposal = (DVTAbstractQuickAssistProposal) proposals[i];
			proposal.setCategory(category);
			// Several proposals of one class go into the same list, and the list is created only
			// for the first of them.
			result.putIfAbsent(proposal.getClass(), new ArrayList<>());
			result.get(proposal.getClass()).add(proposal);
			// A class already removed is ignored. Whatever is still left after the loop gets a
			// null entry.
			remainingClasses.remove(proposal.getClass());
		}
		// We add null as the result for all the remaining classes to compute
		// the proposals for since they weren't taken into consideration in the above
		// for loop
		remainingClasses.stream().forEach(classKey -> result.put(classKey, null));
	}
}
