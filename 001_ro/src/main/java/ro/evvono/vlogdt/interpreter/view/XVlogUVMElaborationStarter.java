/*
 * Starts UVM elaboration for Verilog projects by building an XUVMElaborationSetup from the
 * last-used runtime settings. createSetupFromSettings records the project, which reportError later
 * needs to reach a build console. startLaunch does nothing here.
 */
package ro.evvono.vlogdt.interpreter.view;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;

import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;

public class XVlogUVMElaborationStarter extends
		XVlogUVMElaborationStarterCommon {

	/**
	 * Remains null until createSetupFromSettings runs, so errors reported earlier are dropped.
	 */
	private IProject project;
	
	public XVlogUVMElaborationStarter(){
		this(false);
	}

	public XVlogUVMElaborationStarter(boolean headless) {
		super(headless);
	}

	@Override
	protected void startLaunch(XUVMElaborationSetup uvmElab, ILaunch launch) {
	}

	@Override
	protected XUVMElaborationSetup createSetupFromSettings(IProject project,
			UVMRuntimeSettings lastUsed, List<String> auxLibs) {
		this.project = project;
		// The history item is null when no test class is registered under the test name; the setup
		// still gets the test name, seed and verbosity.
		return new XUVMElaborationSetup()
				.addFirstView().addFourthView()
				.setTestName(lastUsed.getName()).setProject(project)
				.addPlusArgs(auxLibs)
				.addThirdView()
				.setHistory(XVlogContributorUtils.findTestClassHistoryItem(project, lastUsed.getName()))
				.setVerbosity(lastUsed.getVerbosity())
				.setSeed(lastUsed.getSeed());
	}

	@Override
	public void reportError(String string) {
		// Errors are printed to the project's build console only in headless mode; otherwise they
		// are ignored here.
		if (isHeadless() && project != null) {
			DVTBuildConsoleRegistry.getConsole(project).print(string,
					DVTBuildConsoleCommon.MessageSink.CONSOLE);
		}
	}
}
