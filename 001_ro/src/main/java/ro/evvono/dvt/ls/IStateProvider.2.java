package ro.evvono.dvt.ls;

/**
 * Exposes the language server state that other components query.
 */
public interface IStateProvider {

	public boolean isRemoteSSH();
	public String getActiveBuildConfig();
	public String getLSId();
	public boolean isMCPCLIEndpoint();
}
