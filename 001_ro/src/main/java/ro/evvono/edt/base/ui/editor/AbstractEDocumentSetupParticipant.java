package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.edt.base.core.IEPluginConfig;

public abstract class AbstractEDocumentSetupParticipant extends AbstractEDocumentSetupParticipantCommon {

	@Override
	public abstract IEPluginConfig getPluginConfig();
	
	/**
	 * Adds to the document any position category needed. This method is to be
	 * overridden by each specific language if needed and should be called also
	 * from within the override method
	 * 
	 * @param document
	 */
	@Override
	public void configureDocument(IDocument document) {
		// Keeps the partitioner and common categories; an override that drops this call leaves the
		// document without them.
		super.configureDocument(document);
		
	      // dvt custom pragmas and inactive code
	      DefaultPositionUpdater foldingUpdater = new DefaultPositionUpdater("__dvt_inactive_code_position");
	      // The category must be added before its updater so the updater has positions to adjust;
	      // both categories are registered after the common ones from the superclass.
	      DVTPositionUpdater customPragmaUpdater = new DVTPositionUpdater("CUSTOM_PRAGMA");
	      document.addPositionCategory("CUSTOM_PRAGMA");
	      document.addPositionUpdater(customPragmaUpdater);
	      document.addPositionCategory("__dvt_inactive_code_position");
	      document.addPositionUpdater(foldingUpdater);
	}
	
}
