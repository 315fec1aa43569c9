/*
 * Handler that configures the simulation for a named build phase.
 */
package ro.evvono.dvt.interpreter;

public interface IXRunBuildPhaseHandler {
	
	public void configureSim(IXSim sim);
	
	public String getPhaseName();
	
	public XUVMElaborationSetup getElaborationSetup();
	
	public boolean isEnabled();
	
	public boolean isCustomDialog();
	
}
