/*
 * The shared base for VHDL editors ties the editor to the VHDL reflection model. It looks up the
 * reflection project for the edited file's project. It disconnects the file from that project and
 * schedules a reparse of the file's VHDL module when a file is connected. It also supplies the
 * VHDL word finder, path provider, viewer configuration, language kind and partitioning name. Each
 * lookup returns null or stops early when the project, file or reflection project is missing.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.pathmanager.VhdlDesignPathProvider;

/**
 * Common code for the VHDL editor classes.
 */
public abstract class VhdlEditorCommon extends DVTEditor {

	/**
	 * Name of the editor class.
	 */
	public static final String EDITOR_CLASS_NAME = "ro.evvono.vhdldt.ui.editor.VhdlEditor";

	/**
	 * Default constructor.
	 */
	protected VhdlEditorCommon() {
	}

	/**
	 * Constructs a VHDL editor based on the provided document.
	 * 
	 * @param document
	 *            A document reference.
	 */
	protected VhdlEditorCommon(IDocument document) {
		super(document);
	}

	/**
	 * The configuration is bound to the given editor and gets a VHDL bracket pair matcher built
	 * from the inherited BRACKETS.
	 */
	protected void configureSourceViewer(VhdlEditor associatedEditor) {
		// create the viewer using the specific class
		DVTSourceViewerConfiguration result = new VhdlSourceViewerConfiguration(associatedEditor);
		result.setCharacterPairMatcher(
				DVTPairMatcher.forLanguage(LanguageKind.VHDL, BRACKETS, new VhdlPairMatcherAccessor()));

		setSourceViewerConfiguration(result);
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		try {
			// A failed save is logged and not rethrown, so callers see no exception.
			super.doSave(progressMonitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the reflection project of the edited file's project.
	 */
	public RfProject getRfProject() {
		IProject project = getProject();
		if (project == null) {
			return null;
		}

		return RfManager.getInstance().getRfProject(project);
	}

	/**
	 * Disconnects the edited file from its document in the reflection project.
	 */
	protected void disconnectFile() {
		// Each lookup stops quietly on null. The try covers the whole body, so any exception,
		// including a failed IFile cast, is only logged.
		try {

			IProject project = getProject();
			if (project == null) {
				return;
			}

			IFile file = (IFile) getAdapter(IResource.class);
			if (file == null) {
				return;
			}

			ParserPath location = DVTFileUtils.getInstance().toParserPath(file);
			if (location == null) {
				return;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return;
			}

			rfProject.disconnectFileFromDocument(location);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void connectFile(IDocument document, IFile file) {

		// Files the VHDL model manager has no module for are not reparsed.
		IVhdlModule vlm = VhdlModelManager.getInstance().getModel().getVhdlModule(file);
		if (vlm == null) {
			return;
		}

		// The line-count check runs on the editor's own document with a null second argument,
		// while the reparse below uses the document passed in.
		if (DVTFileUtils.getInstance().checkLineCount(getDocument(), null, getProject())) {
			// autobuild the model for the current file
			long delay = DVTPlugin.getInstance().getLsPreferenceStore()
					.getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE") * 1000L;
			vlm.reparseDocument(false, false, delay, document, false);
		}

	}

	@Override
	public DVTWordFinder getWordFinder() {
		return VhdlWordFinder.getInstance();
	}

	@Override
	protected boolean isEnabled() {
		// Whether the editor is enabled depends on a per-project feature check with a fixed
		// feature id.
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(getProject(),
				"F7668646C");
	}

	@Override
	public IRfNamedElementAndScope getCurrentElement() {
		// The cursor value is passed as the position argument of getElementAndScopeAt.
		return getElementAndScopeAt(getCursor());
	}

	@Override
	public IRfNamedElementAndScope getElementAndScopeAt(int depth) {

		IProject project = getProject();
		if (project == null) {
			return null;
		}

		// The reflection project is only tested for presence here. Element resolution itself goes
		// through RfUtils with this editor and its document.
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}

		return RfUtils.getRfElement(this, getDocument(), depth);
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration2() {
		// Each call returns a fresh configuration with no associated editor.
		return new VhdlSourceViewerConfiguration(null);
	}

	@Override
	public IDesignPathProvider getPathProvider() {
		return VhdlDesignPathProvider.getInstance();
	}

	@Override
	public String getModuleName() {
		return EDITOR_CLASS_NAME;
	}

	@Override
	public String getEditorKind() {
		// This matches the partitioning name that the document setup participant registers its
		// partitioner under.
		return "__vhdl_partitioning";
	}

}
