package ro.evvono.dvt.ls;

/**
 * Lets code query connection and build state without depending on the concrete state manager.
 */
public interface IStateProvider {

  boolean isRemoteSSH();

  String getActiveBuildConfig();

  String getLSId();

  boolean isMCPCLIEndpoint();
}
