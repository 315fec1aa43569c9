/*
 * Records the build file location reported through gotoBuildFile so that getIncludingFile and
 * getIncludingLine can return it. It also builds the project node as three message rows under the
 * main scope.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.vhdldt.model.reflection.RfDummyElement;

public class VhdlCompileOrderViewContributor extends VhdlCompileOrderViewContributorCommon {
	
	// additional info from build file
	private String includingFile;
	/**
	 * includingFile stays null and includingLine zero until gotoBuildFile is first called; each
	 * call overwrites both.
	 */
	private int includingLine;
	
	/**
	 * Stores the build file path and line that include the current element
	 * @param buildFilePathLine - the build file location
	 */
	@Override
	protected void gotoBuildFile(BuildFilePathLine buildFilePathLine){
		includingFile = buildFilePathLine.getPath();
		includingLine = buildFilePathLine.getBuildFileLine();
	}
	
	@Override
	public String getIncludingFile() {
		return includingFile;
	}
	
	@Override
	public int getIncludingLine() {
		return includingLine;
	}
	
	
	@Override
	protected void addProjectNode(IProject project,
			RfTreeElementWrapper mainScope) {
		String rootDir = LSManager.INSTANCE.getRootPath();
		// Without a language server root path, nothing is added to the main scope.
		if(rootDir == null) {
			return;
		}
		// The three rows are dummy elements flagged IS_MESSAGE and added in this order, so
		// together they read as one sentence: the project name, then "does not contain", then "any
		// VHDL files with errors!".
		RfTreeElementWrapper projectElem = new RfTreeElementWrapper(new RfDummyElement(LSUtils.INSTANCE.getProjectName(rootDir)));
		projectElem.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE, true);
		mainScope.addChild(projectElem);
		
		RfTreeElementWrapper notFound = new RfTreeElementWrapper(new RfDummyElement("does not contain"));
		notFound.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE, true);
		mainScope.addChild(notFound);
		
		RfTreeElementWrapper files = new RfTreeElementWrapper(new RfDummyElement("any VHDL files with errors!"));
		files.setAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE, true);
		mainScope.addChild(files);
	}
	
}
