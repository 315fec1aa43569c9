/*
 * Singleton that forwards every IStateProvider query to a provider set at runtime. Until
 * setStateProvider is called with a non-null value, the boolean queries return false and the
 * string queries return null, so callers must handle those defaults.
 */
package ro.evvono.dvt.ls;

public enum LSStateManager implements IStateProvider {

    INSTANCE;

    IStateProvider stateProvider;

    public void setStateProvider(IStateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    @Override
    public boolean isRemoteSSH() {
        if (stateProvider == null) {
            return false;
        }
        return stateProvider.isRemoteSSH();
    }

    @Override
    public String getActiveBuildConfig() {
        if (stateProvider == null) {
            return null;
        }
        return stateProvider.getActiveBuildConfig();
    }

    @Override
    public String getLSId() {
        if (stateProvider == null) {
            return null;
        }
        return stateProvider.getLSId();
    }

    @Override
    public boolean isMCPCLIEndpoint() {
        if (stateProvider == null) {
            return false;
        }
        return stateProvider.isMCPCLIEndpoint();
    }

}
