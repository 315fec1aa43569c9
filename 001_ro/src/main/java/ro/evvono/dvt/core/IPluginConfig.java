/*
 * Adds a configuration name to the shared language plugin settings.
 */
package ro.evvono.dvt.core;

public interface IPluginConfig extends IPluginConfigCommon {

  public String getConfigName();
  
}
