package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AdditionalDataParams;

/**
 *
 * Marks a quick fix proposal that inserts a snippet
 *
 */
public interface ISnippetQuickProposal {

	/**
	 * @return Additional data to be supplied as input in code actions
	 */
	public default AdditionalDataParams getAdditionalData() {
		// Default additional data built with the flag set to true; override to send other data.
		return new AdditionalDataParams(true);
	}
}
