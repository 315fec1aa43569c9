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

/**
 * MSDL Editor.
 * 
 *
 */
public abstract class MSDLEditorCommon extends DVTEditor {

	public static final String EDITOR_ID = "ro.evvono.msdldt.ui.editor.MSDLEditor";

    @Override
	public void bindDocument(IDocument document, IFile file) {
		IMSDLModel model = MSDLModelManager.getInstance().getModel();

		if (model != null) {
			IMSDLModule unit = model.getModule(file);

			if (unit != null) {
				// Only project sources are reparsed when bound; other files are opened without a
				// reparse.
				if (DVTFileUtils.getInstance().isProjectSource(getDocument(), null, getProject())) {

					// The preference is read in seconds and converted to milliseconds, so 2 gives
					// a 2000 ms delay.
					int delay = DVTPlugin.getDefault().getPreferences().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE");
					unit.reparseDocument(false, false, delay * 1000l, document, false );
				}
			}
		}

	}

	@Override
	public DVTWordFinder getWordFinder() {
		return MSDLWordFinder.getInstance();
	}

	@Override
	protected boolean isLicensed() {
		// Editing features depend on the license check for this project.
		return DVTPlugin.getDefault().getLicenseManager().hasLicense(getProject(), "F73646C");
	}

	@Override
	public IRfNamedElementAndScope getSelectedElement() {
		// Resolves whatever is at the offset returned by getRevision.
		return resolveElement(getRevision());
	}


	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public DVTSourceViewerConfiguration createSourceViewerConfiguration() {
		return new MSDLSourceViewerConfiguration(null);
	}

	@Override
	public String getModuleName() {
		return EDITOR_ID;
	}
	
	@Override
	public String getEditorId() {
		// Returns the partitioning name under which the setup participant installs the
		// partitioner.
		return "__msdl_partitioning";
	}

}
