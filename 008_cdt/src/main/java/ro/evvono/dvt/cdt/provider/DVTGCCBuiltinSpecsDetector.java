package ro.evvono.dvt.cdt.provider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.language.settings.providers.GCCBuiltinSpecsDetector;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Overrides the built-in symbols detector to get the compiler paths from the DVT project build info
 */
@SuppressWarnings("restriction")
public class DVTGCCBuiltinSpecsDetector
    extends GCCBuiltinSpecsDetector {

  public static final String ID = "ro.evvono.dvt.cdt.provider.DVTGCCBuiltinSpecsDetector"; //$NON-NLS-1$

  /**
   * Default command, using gcc
   */
  public static final String DEFAULT_COMMAND = "gcc ${FLAGS} -E -P -v -dD \"${INPUTS}\""; //$NON-NLS-1$

  @Override
  protected void execute() {
    // The environment map is rebuilt before validation so the check sees the current variable
    // values.
    environmentMap = createEnvironmentMap(currentCfgDescription);

    // The detector runs again when the environment check fails or it has not run yet; otherwise
    // earlier results stand.
    if (!validateEnvironment() || !isExecuted) {
      isExecuted = false;

      // Cleanup previous entries
      if (!isEmpty()) {
        // Old entries are cleared and saved before a rerun, so stale built-ins never linger next
        // to new ones.
        clear();
        serializeLanguageSettings(currentCfgDescription);
      }

      // Use baseline implementation
      try {
        startup(currentCfgDescription, null);
        runForEachLanguage(new NullProgressMonitor());
      } catch (CoreException e) {
        ManagedBuilderCorePlugin.log(e);
        return;
      } finally {
        // Set in finally, so a failed run still counts as executed and the next call only reruns
        // if the environment check fails.
        isExecuted = true;
        shutdown();
      }
    }
  }

  /**
   * Map of string key-value pairs of all environment variables to run.
   * 
   * @param cfgDescription
   *          - configuration description object for the current configuration.
   */
  private Map<String, String> createEnvironmentMap(ICConfigurationDescription cfgDescription) {
    Map<String, String> envMap = new HashMap<String, String>();
    // When two variables share a name, the later one wins.
    IEnvironmentVariable[] envVars = getEnvironmentVariables();
    for (IEnvironmentVariable envVar : envVars) {
      String name = envVar.getName();
      envMap.put(name, envVar.getValue());
    }
    return envMap;
  }

  /**
   * Serializes the settings in the background and reports success right away
   */
  @Override
  public IStatus serializeLanguageSettings(ICConfigurationDescription cfgDescription) {
    // Saving runs in the background, so the OK status does not mean the settings are on disk yet.
    super.serializeLanguageSettingsInBackground(cfgDescription);
    return Status.OK_STATUS;
  }
}
