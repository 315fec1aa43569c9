package ro.evvono.edt.base.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.IEModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public abstract class AbstractEEditorCommon extends DVTEditor {

	protected AbstractEEditorCommon() {
	}

	protected AbstractEEditorCommon(IDocument document) {
		super(document);
	}

	/**
	 * Return the config of this plugin.
	 * 
	 * @return
	 */
	public abstract IEPluginConfig getEPluginConfig();


	/** Return the current RfProject of this file or null if not available. */
	public RfProject getRfProject3() {
		IProject project = getProject();
		if (project == null) {
			return null;
		}
		// May still return null when the manager has no RfProject for this project.
		return getEPluginConfig().getRfManager()
				.getRfProject(project);
	}

	/**
	 * Sets the character pair matcher for this source viewer configuration.
	 * 
	 */
	public void configureSourceViewer(){
		DVTSourceViewerConfiguration vc = createSourceViewerConfiguration();
		vc.setCharacterPairMatcher(DVTPairMatcher.forLanguage(getEPluginConfig().getLanguageKind(), BRACKETS, new EPairMatcherAccessor()));
		setSourceViewerConfiguration(vc);
	}
	
	/**
	 * Creates the corresponding SourceViewerConfiguration depending on the scenario
	 * (TemplateBased editor or "normal" editor)
	 * @return
	 */
	protected abstract DVTSourceViewerConfiguration createSourceViewerConfiguration();
	
	/**
	 * Triggers a build of the module of the given file, when allowed.
	 * 
	 * @param document
	 * @param file
	 */
	@Override
	protected void connectFile(IDocument document, IFile file) {
		IEModule currentModule = getEPluginConfig().getEModelManager().getModel().getModule(file);
		if( currentModule == null ) {
			return;
		}
		
		// The build delay comes from the preference value in seconds, converted to milliseconds.
		if (DVTFileUtils.getInstance().checkLineCount(getDocument(), null,  getProject())) {
			currentModule.scheduleBuildWithDocument(false,
					false,
					DVTPlugin.getInstance().getLsPreferenceStore().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE") * 1000L,
					document, false);
		}
	}

	/**
	 * Return a {@link DVTWordFinder} to find the word under the cursor.
	 * 
	 * @return {@link DVTWordFinder} instance.
	 */
	@Override
	public DVTWordFinder getWordFinder() {
		return EWordFinder.getInstance();
	}

	@Override
	protected boolean isEnabled() {
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(getProject(), getEPluginConfig().getConfigName());
	}

	/**
	 * Return the current element {@link IRfNamedElement} and the current
	 * {@link IRfNamedElementScope}.
	 * 
	 * @return the {@link IRfNamedElement} and the {@link IRfNamedElementScope}.
	 */
	@Override
	public IRfNamedElementAndScope getCurrentElement() {

		// The cursor offset is used for the element lookup.
		int offset = getCursor();

		return getElementAndScopeAt(offset);
	}

	
	/**
	 * Return the element {@link IRfNamedElement} and the current
	 * {@link IRfNamedElementScope} from a specific offset.
	 * 
	 * @return the {@link IRfNamedElement} and the {@link IRfNamedElementScope}.
	 */
	@Override
	public IRfNamedElementAndScope getElementAndScopeAt(int offset) {

		IProject project = getProject();
		if (project == null) {
			return null;
		}

		RfProject rfProject = getEPluginConfig()
				.getRfManager().getRfProject(project);
		if (rfProject == null){
			return null;
		}

		Object data = registerWithDesignPaths();
		// Returns null whenever registerWithDesignPaths does not yield an IFile.
		if (!(data instanceof IFile)) {
			return null;
		}
		IFile file = (IFile) data;

		return RfUtils.getRfElement(
				rfProject,
				file,
				getDocument(), offset, false);
	}
	
	@Override	
	public DVTSourceViewerConfiguration getSourceViewerConfiguration2(){
		// Unlike createSourceViewerConfiguration, this configuration is built without an editor
		// reference.
		return new ESourceViewerConfiguration(getEPluginConfig(),null);
	}

	/**
	 * Returns the file edited in this editor.
	 */
	protected abstract Object registerWithDesignPaths();
}
