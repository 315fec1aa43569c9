/*
 * Resolves a hierarchy path from a console hyperlink to a design element and opens it, using
 * either the hierarchy view contributor or the elaboration memory. openPathWithView first asks the
 * contributor for a default instance marker. Failing that, it looks the path up in the project's
 * elaboration memory and goes to the element's declaration. When both fail, it reports through the
 * subclass's showNotFound. The contributor is the extended one when it reports itself enabled,
 * otherwise the Verilog one; subclasses decide how files open, how errors are shown and where
 * runSync runs editor tasks.
 */
package ro.evvono.dvt.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

/**
 * Utilities used for selecting elements inside DVT editors and views from
 * console hyperlinks.
 */
public abstract class DVTConsoleHyperlinkUtilsCommon {
	protected static final String hierarchyNotFoundFormat = "Could not find any component with the '%s' hierarchy path inside the current project!";

	public abstract void openFileAt(IProject project, String filePath, int lineNo);

	public abstract void showNotFound(String hierarchy);

	public abstract void runSync(Runnable task);

	/**
	 * Opens the element specified by the hierarchy path in the editor.
	 */
	public void openPath(IProject project, String hierarchy) {
		openPathWithView(project, hierarchy, "");
	}
	
	
	/**
	 * Opens the element specified by the hierarchy path, looking it up in the
	 * views with the given view path first.
	 */
	public void openPathWithView(IProject project, String hierarchy, String viewPath) {
		// Without a project, nothing can be looked up, so the path is reported as not found at
		// once.
		if (project == null) {
			showNotFound(hierarchy);
			return;
		}

		// A marker from the views takes precedence; when one is found, the elaboration lookup is
		// not tried.
		final GoToInfo info = findGoToInfo(project, hierarchy, viewPath);
		if (info != null) {
			runSync(() -> {
				info.open(project, true);
			});
			return;
		}

		ElementPath path = toElementPath(hierarchy);
		if (path == null) {
			showNotFound(hierarchy);
			return;
		}

		IRfNamedElement foundElement = findElement(project, path);
		if (foundElement != null) {
			runSync(() -> {
				DVTRfUtils.goToDeclaration(foundElement, true);
			});

			// After jumping to the declaration, the active editor's design path is updated with
			// the path that removeLastSegment returns.
			selectInEditor(path.removeLastSegment());
			return;
		}

		showNotFound(hierarchy);
	}

	

	protected ElementPath toElementPath(String hierarchy) {
		// Any slash makes "/" the separator for the whole string; otherwise "." is used.
		if(hierarchy.contains("/")) {
			return ElementPath.from(hierarchy, "/");
		} else {
			return ElementPath.from(hierarchy, ".");
		}
	}

	protected void selectInEditor(ElementPath path) {
		// The result is already typed as DVTEditor, so the instanceof test only turns away a null
		// editor.
		DVTEditor all = DVTFileUtils.getInstance().getActiveEditor2();
		if (!(all instanceof DVTEditor)) {
			return;
		}

		DesignPathManager.getInstance().updatePath(all, path);
	}

	protected IRfNamedElement findElement(IProject project, ElementPath path) {
		// Each lookup step returns null when the manager, its memory or the instance is missing.
		ELManager elaborationManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elaborationManager == null) {
			return null;
		}

		IELMemory memory = elaborationManager.getMemory();
		if (memory == null) {
			return null;
		}

		ELInstance instance = memory.getInstance(path);
		if (instance == null) {
			return null;
		}

		return instance.getElement();
	}

	protected void showInViews(String viewKind, String viewPath, String filePath, IProject project) {
		if (viewKind == null || viewKind.isEmpty()) {
			return;
		}

		List<String> views = splitHierarchy(viewKind);

		// The view path is wrapped as a one-element list, the form the contributor's marker
		// methods take.
		List<String> viewPaths = Collections.singletonList(viewPath);

		IVHViewContributor managedView = XViewsUtils.getVhContributor().isXVHEnabled() ? XViewsUtils.getVhContributor() : VHViewUtils.contributorFor(LanguageKind.VLOG);
		// A port marker known to the views takes precedence; only without one is the view kind
		// resolved as an element path and selected in the editor.
		if (managedView.hasPortMarker(views, viewPaths, project)) {
			managedView.setPortMarkerDefault(views, viewPaths, filePath, project);
			return;
		}

		ElementPath path = toElementPath(viewKind);
		if (path == null) {
			return;
		}

		IRfNamedElement foundElement = findElement(project, path);
		if (foundElement == null) {
			return;
		}

		selectInEditor(path);
	}

	/**
	 * @return true if the path can be navigated to in the Views or the Editor in the
	 *         context of the given project
	 */
	public boolean canOpenPath(String viewPath, String hierarchy, IProject project) {
		// True when either check passes; the views check runs first, so the elaboration lookup is
		// skipped when the views already know the path.
		if (viewsContain(viewPath, hierarchy, project) || pathResolves(viewPath, project)) {
			return true;
		}

		return false;
	}

	private boolean pathResolves(String hierarchy, IProject project) {
		ElementPath path = toElementPath(hierarchy);
		if (path == null) {
			return false;
		}

		IRfNamedElement foundElement = findElement(project, path);
		if (foundElement == null) {
			return false;
		}

		return true;
	}

	private boolean viewsContain(String viewPath, String hierarchy, IProject project) {
		List<String> views = splitHierarchy(viewPath);
		List<String> hierarchies = Collections.singletonList(hierarchy);

		IVHViewContributor managedView = XViewsUtils.getVhContributor().isXVHEnabled() ? XViewsUtils.getVhContributor() : VHViewUtils.contributorFor(LanguageKind.VLOG);
		if (managedView.hasPortMarker(views, hierarchies, project)) {
			return true;
		} else {
			return false;
		}
	}

	private GoToInfo findGoToInfo(IProject project, String viewPath, String hierarchy) {
		List<String> views = splitHierarchy(viewPath);

		IVHViewContributor managedView = XViewsUtils.getVhContributor().isXVHEnabled() ? XViewsUtils.getVhContributor() : VHViewUtils.contributorFor(LanguageKind.VLOG);
		return managedView.getDefaultInstanceMarker(views, Collections.singletonList(hierarchy), project);
	}

	protected List<String> splitHierarchy(String hierarchy) {
		// Slashes are turned into dots before splitting, so both separators split the same way.
		return Arrays.asList(DVTStringUtil.splitLiteral(".", hierarchy.replace("/", ".")));
	}

	/**
	 * The hierarchy is inserted into the shared not-found sentence for subclasses to show.
	 */
	protected String notFoundMessage(String hierarchy) {
		return String.format(hierarchyNotFoundFormat, hierarchy);
	}
}
