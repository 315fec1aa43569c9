package ro.evvono.vlogdt.interpreter.view;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;

import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;

public class XVlogUVMElaborationStarter extends XVlogUVMElaborationStarterCommon {
	
	private IProject project;

	public XVlogUVMElaborationStarter() {
		this(false);
	}
	
	public XVlogUVMElaborationStarter(boolean forceElaboration) {
		super(forceElaboration);
	}

	@Override
    protected XUVMElaborationSetup createSetup(IProject selectedProject, UVMRuntimeSettings set,
                                     List<String> additionalRuntimeOptions) {
		// The project is remembered so printMessage can reach its build console; it is null until
		// a setup has been created.
		this.project = selectedProject;
		
		return new XUVMElaborationSetup()
		                    .setQuiet(true)
		                    .setStrict(true)
		                    .setTopModule(set.getTestRegisterId())
		                    .setProject(selectedProject)
		                    .addPlusArgs(additionalRuntimeOptions)
		                    .setOutputDir(selectedProject.getName())
		                    .setVerbose(true)
		                    .setHistory(XVlogContributorUtils.findTestHistoryItem(
		                                    selectedProject, set.getTestRegisterId()))
		                    .addFirstView().addSecondView().addThirdView()
		                    .addFourthView()
		                    .setTestName(set.getTestName())
		                    .setReportDir(set.getReportDir())
		                    .setCoverage(set.getCoverage())
		                    .setDumpFile(set.getDumpFile());
    }

	@Override
    protected void onLaunch(XUVMElaborationSetup elabSetup, ILaunch launch) {

    }

	@Override
    public void printMessage(String message) {
	    // Messages are dropped silently when console output is disabled or no setup has run yet.
	    if(isConsoleOutputEnabled() && project != null) {
	    	DVTBuildConsoleRegistry.getConsole(project).logMessage(message, DVTBuildConsoleCommon.MessageSink.CONSOLE);
	    }
    }
}
