package ro.evvono.dvt.ls;


/**
 * Lets code query connection and build state without depending on the concrete state manager.
 * <p>
 * Exposes the language server state that other components query.
 */
public interface IStateProvider {


	public boolean isRemoteSSH();
	public String getActiveBuildConfig();
	public String getLSId();
	public boolean isMCPCLIEndpoint();
}
