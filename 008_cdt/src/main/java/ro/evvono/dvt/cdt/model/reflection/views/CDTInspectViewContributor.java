/*
 * Supplies Inspect view content for C/C++ projects. getInput checks that the project is
 * accessible, has the required nature and has the feature enabled; it then turns a selected
 * wrapper holding a CDTFileInstance into file information from DVTInspectViewUtils. getCompileInfo
 * finds every place a file occurs in the project's compile tree by comparing filesystem paths, and
 * reports those indices with C syntax. The remaining hooks return null or do nothing.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.cdt.model.reflection.CDTFileInstance;
import ro.evvono.dvt.cdt.model.reflection.RfManager;
import ro.evvono.dvt.cdt.model.reflection.RfProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.BaseInspectViewContributor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.FileCompileInfo;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;

public class CDTInspectViewContributor extends BaseInspectViewContributor {

	@Override
	public InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent event) {
		// nothing useful
		return null;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		// Stays null when a guard fails or an exception is logged, so callers receive null in
		// every failure case.
		InspectViewInput result = null;

		IProject iProject = event.getProject();
		try {
			if (iProject == null || !iProject.isAccessible() || !iProject.hasNature("ro.evvono.dvt.cdt.cppnature"))
				return null;
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(iProject, "F6370705F657874"))
				return null;
			// get actual content
			result = getInspectContent(event);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	private InspectViewInput getInspectContent(InspectViewUpdateEvent event) {

		IProject project = event.getProject();
		Object selectedElement = event.getPayload();
		// Only wrapper-type events that carry a file instance produce content; any other selection
		// yields null.
		if (event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER && selectedElement instanceof IDVTElementWrapper) {
			Object element = ((IDVTElementWrapper) selectedElement).getRfElement();
			if (element instanceof CDTFileInstance) {
				return DVTInspectViewUtils.getInstance().fileInfoInput(((CDTFileInstance) element).getFile(project));
			}
		}
		return null;
	}

	@Override
	public FileCompileInfo getCompileInfo(IFile iFile) {
		if (iFile == null)
			return null;
		IProject project = iFile.getProject();
		if (project == null)
			return null;
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null)
			return null;
		// get file location
		IPath fileLocation = iFile.getLocation();
		if (fileLocation == null)
			return null;

		List<Integer> compileIndices = new ArrayList<>();
		// FIXME test if another sequential search should be made
		computeIndicesForFile(rfProject.getCompileRoot(), fileLocation.toOSString(), compileIndices);

		return new FileCompileInfo(compileIndices, Collections.singletonList(IBuildConfigParserConstants.LanguageSyntax.C));
	}

	/**
	 * Works in pre-order over the descendants of root, but root itself is not compared. A match
	 * requires exact string equality between a node's full path and the given path.
	 */
	public void computeIndicesForFile(CDTFileInstance root, String fullPath, List<Integer> compileIndices) {
		if (root == null || root.getChildren() == null)
			return;
		for (CDTFileInstance child : root.getChildren()) {
			if (child.getFullPath().equals(fullPath)) {
				compileIndices.add(child.getIndex());
			}

			// Recursively compute the children
			computeIndicesForFile(child, fullPath, compileIndices);
		}
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}

	@Override
	public void updatePreviewer(DVTPreviewSourceViewer viewer, IHyperlinkDetector hyperlinkDetector, boolean disableHighlight) {
	}
}
