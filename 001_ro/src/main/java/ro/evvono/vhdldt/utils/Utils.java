/*
 * Supplies the program-specific parts of the VHDL utilities on top of UtilsCommon. These are a
 * temporary directory that is created once, one VhdlAMS object shared by every project, and
 * helpers that touch the problem manager, the quick viewers, preferences and editor breadcrumbs.
 * Several hooks here have empty bodies, so callers can invoke them unconditionally.
 */
package ro.evvono.vhdldt.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.views.VhdlQuickViewersUtil;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

public class Utils extends UtilsCommon {

	private static Utils instance;

	/**
	 * Synchronized, so concurrent first calls still end up sharing one instance.
	 */
	public static synchronized Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	private IPath tempPath = null;

	/**
	 * Creates the directory on the first call only and caches it. If creation fails with an
	 * IOException, the fixed path in the catch block is used instead, and that directory is not
	 * created or registered for deletion here.
	 */
	@Override
	public IPath getTempDirectory() {
		if (tempPath == null) {
			String path = null;
			try {
				Path newTempDir = Files.createTempDirectory("__vhdl__");
				// Registers the new directory with DVTDeleteOnExit.
				DVTDeleteOnExit.INSTANCE.registerPath(newTempDir);
				path = newTempDir.toFile().getAbsolutePath();
			} catch (IOException e) {
				path = "/tmp/__vhdl__";
			}
			tempPath = org.eclipse.core.runtime.Path.fromOSString(path);
		}
		return tempPath;
	}

	private VhdlAMS vhdlAms;

	public void setVhdlAms(VhdlAMS vhdlAms) {
		this.vhdlAms = vhdlAms;
	}

	// the same instance is shared by all projects
	public VhdlAMS findVhdlAms(IProject project) {
		return vhdlAms;
	}
	
	

	@Override
	protected void addSemanticFoldingPositions(IDocument doc, RfFileDef def,
			Set<DVTSemanticFoldingPosition> foldingPositions) {

	}
	
	public static void resetState() {
	}
	
	/**
	 * Per-project editor settings are kept by the editors of the plug-in; the headless program has
	 * none to set up.
	 */
	public static void initProjectSettings(IProject project) {
	}

	/** Drops the problems of the project's previous builds. */
	public static void clearBuildErrors(RfProject rfProject) {
		// Removes only the BUILD_CONFIG category of the project's problems; other categories stay.
		DVTProblemManager.getInstance().removeProblems(rfProject.getProject(), DVTProblemCategories.BUILD_CONFIG);
	}

	public static void refreshFileEditor(RfFileDef rfFileDef, DVTEditor editor) {
	}

	public static void refreshProject(RfProject rfProject) {

	}

	public static void scheduleReparse(RfProject rfProject) {
		// Ignores rfProject and acts on the language-server active editor instead.
		VhdlQuickViewersUtil.getInstance().scheduleReparseIfNonTop(LSEditorsManager.INSTANCE.getActiveEditor());
	}

	public static void refreshEditor(DVTEditor editor) {
	}
	
	public static boolean isEnabledInPreferences() {
		// Reads the insert-named-arguments preference from the language-server preference store.
		return PrefConst.isInsertNamedArguments(VhdlPlugin.getInstance().getLsPreferenceStore());
	}

	/**
	 * Makes the breadcrumbs of the open editors read-only until the model is ready again.
	 */
	public static void setReadOnlyBreadcrumbs() {
		for (IEditorPart part : ro.evvono.dvt.ui.Utils.getEditorParts()) {
			// Parts that are not DVT editors have no breadcrumb viewers to update.
			if (!(part instanceof DVTEditor)) {
				continue;
			}
			for (AbstractBreadcrumbViewer breadcrumb : ((DVTEditor) part).getBreadcrumbViewers()) {
				// Only the thick viewer kind is updated. The model is marked not ready before the
				// read-only state is switched, so the switch happens with the model already
				// flagged as not ready.
				if (breadcrumb instanceof ThickBreadcrumbViewer) {
					((ThickBreadcrumbViewer) breadcrumb).setModelReady(false);
					((ThickBreadcrumbViewer) breadcrumb).changeReadOnlyState();
				}
			}
		}
	}
}
