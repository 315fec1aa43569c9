package ro.evvono.pssdt.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;

public class PSSDocumentSetupParticipant extends PSSDocumentSetupParticipantCommon {

	public void addPositionCategories(IDocument document) {
		// The superclass runs first; it installs the partitioner and the semantic highlight,
		// reflection and macro categories.
		super.addPositionCategories(document);

		DefaultPositionUpdater positionUpdaterFolding = new DefaultPositionUpdater("__dvt_folding_position");
		DefaultPositionUpdater positionUpdaterMacroInactiveCode = new DefaultPositionUpdater("__dvt_inactive_code_position");
		DefaultPositionUpdater positionUpdaterMacroProtectedCode = new DefaultPositionUpdater("__dvt_protected_code_position");

		DVTPositionUpdater positionUpdaterCustomPragma = new DVTPositionUpdater("CUSTOM_PRAGMA");

		document.addPositionCategory("__dvt_folding_position");
		document.addPositionUpdater(positionUpdaterFolding);
		// The macro category gets no updater in this method.
		document.addPositionCategory("__dvt_macro_position");
		document.addPositionCategory("__dvt_inactive_code_position");
		document.addPositionUpdater(positionUpdaterMacroInactiveCode);
		document.addPositionCategory("__dvt_protected_code_position");
		document.addPositionUpdater(positionUpdaterMacroProtectedCode);
		document.addPositionCategory("CUSTOM_PRAGMA");
		document.addPositionUpdater(positionUpdaterCustomPragma);
	}

}
