package ro.evvono.dvt.launch;

/**
 * Base of the launch configuration constants of the languages: each language interface adds its
 * configuration types and attribute keys under its own id.
 */
public interface IDVTLaunchConfigurationConstants {
}
