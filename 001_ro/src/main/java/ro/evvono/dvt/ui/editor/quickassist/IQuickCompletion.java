package ro.evvono.dvt.ui.editor.quickassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Range;
import org.eclipse.ltk.core.refactoring.Change;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Interface that gathers common routines for the dvt autocompletion proposals 
 * and quick assist proposals.
 */
public interface IQuickCompletion {
	
	/**
	 * DVT Files utilities instance.
	 * 
	 * @return a {@link DVTFileUtils} instance.
	 */
	default DVTFileUtils getFileUtils() {
		// Shared by proposals and processors, so both use the same DVTFileUtils instance.
		return DVTFileUtils.getInstance();
	}

	/**
	 * The change this proposal makes, or null when it makes none; processors make none.
	 */
	default Change getChange() {
		return null;
	}

	/**
	 * The document the proposal was triggered in; processors keep none.
	 */
	default IDocument getTriggerDocument() {
		return null;
	}

	default void setTriggerDocument(IDocument triggerDocument) {
	}

	/**
	 * The text the proposal puts in, or null when it is made by its change.
	 */
	default String getReplacementString() {
		return null;
	}

	/**
	 * The command the client runs with the proposal, or null when the change alone applies it.
	 */
	default Command getCommand() {
		return null;
	}

	/**
	 * The file the client opens once the proposal is applied, or null to keep the current one.
	 */
	default String getFilePathToBeFocusedAfterApply() {
		return null;
	}

	/**
	 * The range the client selects once the proposal is applied, or null for none.
	 */
	default Range getFocusedRangeAfterApply() {
		return null;
	}

}
