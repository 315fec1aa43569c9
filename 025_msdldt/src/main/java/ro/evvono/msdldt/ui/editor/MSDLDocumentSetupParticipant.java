package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;

public class MSDLDocumentSetupParticipant extends MSDLDocumentSetupParticipantCommon {


	public MSDLDocumentSetupParticipant() {
	}

	@Override
	public void addPositionCategories(IDocument document) {
		// Runs first so the partitioner and the semantic-highlight and reflection categories exist
		// before these are added.
		super.addPositionCategories(document);

		DefaultPositionUpdater foldingUpdater = new DefaultPositionUpdater(
				"__dvt_folding_position");
		DefaultPositionUpdater inactiveCodeUpdater = new DefaultPositionUpdater(
				"__dvt_inactive_code_position");
		DefaultPositionUpdater protectedCodeUpdater = new DefaultPositionUpdater(
				"__dvt_protected_code_position");
		DVTPositionUpdater updater = new DVTPositionUpdater("CUSTOM_PRAGMA");

		// The folding category is read by MSDLDoubleClickStrategy under this same name, so
		// renaming it here breaks block selection.
		document.addPositionCategory("__dvt_folding_position");
		document.addPositionUpdater(foldingUpdater);
		document.addPositionCategory("__dvt_macro_position");
		document.addPositionCategory("__dvt_inactive_code_position");
		document.addPositionUpdater(inactiveCodeUpdater);
		document.addPositionCategory("__dvt_protected_code_position");
		document.addPositionUpdater(protectedCodeUpdater);
		document.addPositionCategory("CUSTOM_PRAGMA");
		document.addPositionUpdater(updater);
	}

}
