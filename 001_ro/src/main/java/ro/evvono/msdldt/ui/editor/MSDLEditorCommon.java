/*
 * Shared MSDL editor behaviour on top of DVTEditor. Connecting a file fetches or creates its
 * module in the MSDL model and asks it to reparse. The other overrides fix the language kind, the
 * partitioning name, the word finder and the feature flag that enables the editor.
 */
package ro.evvono.msdldt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.msdldt.model.IMSDLModel;
import ro.evvono.msdldt.model.IMSDLModule;
import ro.evvono.msdldt.model.MSDLModelManager;

public abstract class MSDLEditorCommon extends DVTEditor {

	public static final String editorId = "ro.evvono.msdldt.ui.editor.MSDLEditor";

	@Override
	public void connectFile(IDocument document, IFile file) {

		IMSDLModel msdlModel = MSDLModelManager.getInstance().getModel();
		// A missing model, or a null module for the file, ends the connection without any parse.
		if (msdlModel == null)
			return;

		IMSDLModule module = msdlModel.getOrCreateMSDLFile(file);
		if (module == null)
			return;
		// The line-count check runs on the editor's own document, while the reparse works on the
		// passed document; the preference value is multiplied by 1000, so a stored 3 becomes
		// 3000L.
		if(DVTFileUtils.getInstance().checkLineCount(getDocument(), null, getProject()))
		module.reparseDocument(false, false, DVTPlugin.getInstance().getLsPreferenceStore().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE") * 1000L, document,
				false);

	}

	@Override
	public DVTWordFinder getWordFinder() {
		return MSDLWordFinder.getInstance();
	}

	@Override
	protected boolean isEnabled() {
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(getProject(), "F73646C");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public IRfNamedElementAndScope getCurrentElement() {
		return getElementAndScopeAt(getCursor());
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration2() {
		return new MSDLSourceViewerConfiguration(null);
	}

	@Override
	public String getModuleName() {
		return editorId;
	}

	@Override
	public String getEditorKind() {
		// Must match the partitioning name that MSDLDocumentSetupParticipantCommon registers its
		// partitioner under.
		return "__msdl_partitioning";
	}

}
