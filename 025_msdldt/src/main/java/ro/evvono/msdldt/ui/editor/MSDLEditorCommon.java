/*
 * Base editor for MSDL files on top of DVTEditor. It supplies the editor ID, the MSDL partitioning
 * name, the word finder, the source viewer configuration and the language kind. scheduleReparse
 * goes through the MSDL model: it fetches or creates the file's module, then queues a reparse only
 * if the line-count check passes. The delay comes from the autobuild preference.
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
	public static final String ID = "ro.evvono.msdldt.ui.editor.MSDLEditor";

	public MSDLEditorCommon() {
		super();
	}

	@Override
	public void scheduleReparse(IDocument document, IFile file) {
		// Returns without reparsing when there is no model or the file has no module.
		final IMSDLModel MSDLModel  = MSDLModelManager.getInstance().getMSDLModel();
		if (MSDLModel == null)
			return;
		
		IMSDLModule module       = MSDLModel.getOrCreateMSDLFile(file);
		if (module == null)
			 return;

		// The check uses the editor's own document and project rather than the document argument;
		// when it returns false no reparse is queued.
		boolean result = DVTFileUtils.getInstance().checkLineCount(getDocument(), null, getProject());
		if (result) {
			// Read as whole seconds, so a preference of 2 becomes a 2000 ms delay below.
			final int buildAutoTime = DVTPlugin.getInstance().getPreferenceStore().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE");

			// the preference value is in seconds
			module.scheduleReparse(false, false, buildAutoTime * 1000L, document, false);
		}
	}

	@Override
	public DVTWordFinder getWordFinder() {
		return MSDLWordFinder.getDefault();
	}

	@Override
	protected boolean c() {
		// Result is the plugin's feature check for this editor's project.
		return DVTPlugin.getInstance().collect().isFeatureEnabled(getProject(), "F73646C");
	}

	public IRfNamedElementAndScope getCursorElement() {
		return getCursorElementNonUi(getCursor());
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public DVTSourceViewerConfiguration makeSourceViewerConfiguration() {
		return new MSDLSourceViewerConfiguration(null);
	}

	@Override
	public String getEditorID() {
		return ID;
	}


	@Override
	public String getCodePartition() {
		// Must equal the partitioning name used by the document setup participant, document
		// provider and pair matcher accessor.
		return "__msdl_partitioning";
	}	

}
