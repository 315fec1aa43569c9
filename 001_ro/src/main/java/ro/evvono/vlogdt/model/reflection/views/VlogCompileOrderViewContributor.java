/*
 * Supplies the compile-order view with this project's behavior: build files become workspace file
 * handles, and each open hook only records a path and line. getIncludingFile and getIncludingLine
 * then return the values from the latest open call, or null and 0 before any. gotoElement does
 * nothing, and the tree gets a three-line message.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * A provider for reflection {@link CompileOrderView}
 *
 */
public class VlogCompileOrderViewContributor extends VlogCompileOrderViewContributorCommon {

	/**
	 * Overwritten by whichever of openInclude or openBuildFile ran last.
	 */
	private String includingFile;
	private int includingLine;

	@Override
	protected IFile findBuildFile(IProject project, BuildFilePathLine fileInfo) {
		// Builds the handle straight from the recorded path and the project.
		return new File(fileInfo.getPath(), project);
	}

	@Override
	protected void openInclude(IProject project, int elementLine, VlogFileInstance instance) {
		// Uses the canonical path of the file that holds the include.
		includingFile = instance.getParserPath().getCanonicalPath();
		includingLine = elementLine;
	}

	@Override
	protected void openBuildFile(BuildFilePathLine aLine, IFile file) {
		includingFile = aLine.getPath();
		includingLine = aLine.getBuildFileLine();
	}

	@Override
	public void gotoElement(IProject activeProject, Object selectedObject) {
	}

	@Override
	public String getIncludingFile() {
		return includingFile;
	}

	@Override
	public int getIncludingLine() {
		return includingLine;
	}

	/**
	 * Adds three message lines to the tree, stating that the project has no SystemVerilog files with errors
	 */
	@Override
	protected void populateChildren(IProject project, RfTreeElementWrapper wrapper) {
		String buildPath = LSManager.INSTANCE.getRootPath();
		// Without a root path the wrapper is left with no children.
		if (buildPath == null) {
			return;
		}
		// Each line is a dummy element flagged IS_MESSAGE, added in order with the project name
		// first.
		RfTreeElementWrapper line1 = new RfTreeElementWrapper(new RfDummyElement(LSUtils.INSTANCE.getProjectName(buildPath)));
		line1.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE, true);
		wrapper.addChild(line1);
		RfTreeElementWrapper line2 = new RfTreeElementWrapper(new RfDummyElement("does not contain"));
		line2.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE, true);
		wrapper.addChild(line2);
		RfTreeElementWrapper line3 = new RfTreeElementWrapper(new RfDummyElement("any SystemVerilog files with errors!") );
		line3.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE, true);
		wrapper.addChild(line3);

	}

}
