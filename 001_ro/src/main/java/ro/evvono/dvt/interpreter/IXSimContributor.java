package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

/**
 * A language's entry point for starting a simulation in the interpreter.
 */
public interface IXSimContributor {

	/**
	 * @return the id of the project nature whose projects this contributor simulates
	 */
	public String getNature();

	/**
	 * Starts a simulation of the project with the given command line arguments, in run mode or in
	 * debug mode.
	 */
	public void startXSim(IProject project, String[] args, boolean isRunMode);
}
