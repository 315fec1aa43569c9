/*
 * Ties the Verilog nature id to a simulation entry point: startXSim wraps the project's Verilog
 * project in an XSimDebugAction with a NullProgressMonitor and hands it the caller's arguments and
 * run mode.
 */
package ro.evvono.vlogdt.interpreter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.interpreter.IXSimContributor;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;

/**
 * Interpreter contributor that provides an entry point that triggers
 * simulations.
 */
public class XSimVlogContributor implements IXSimContributor {

	@Override
	public String getNature() {
		return "ro.evvono.vlogdt.VlogNature";
	}

	@Override
	public void startXSim(IProject project, String[] args, boolean isRunMode) {
    	XSimDebugAction debugAction = new XSimDebugAction(null, null, XVlogContributorUtils.getVlogProject(project), 
    			null, new NullProgressMonitor(), false, false);
		debugAction.runWithArguments(args, isRunMode, project);
	}

}
