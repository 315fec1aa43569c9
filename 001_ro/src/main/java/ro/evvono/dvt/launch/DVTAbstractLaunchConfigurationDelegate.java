package ro.evvono.dvt.launch;

/**
 * Launch delegate that supplies the error reporting hook used during variable substitution.
 */
public abstract class DVTAbstractLaunchConfigurationDelegate extends DVTAbstractLaunchConfigurationDelegateCommon {

	// hook for reporting substitution errors; does nothing here
	protected static void reportError(final Exception e) {
	}
	
}
