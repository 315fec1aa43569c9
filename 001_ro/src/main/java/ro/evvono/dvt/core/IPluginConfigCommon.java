/*
 * Describes everything a caller needs about one language plugin, from its ids and names to its
 * formatter and preference settings; each getter is annotated NotNull, so implementations must
 * always return a value.
 */
package ro.evvono.dvt.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;

public interface IPluginConfigCommon {
  
  @NotNull
  public String getBundleId();
  
  @NotNull
  public LanguageKind getLanguageKind();
  
  @NotNull
  public String getDisplayName();

  @NotNull
  public AbstractUIPlugin getPlugin();
  
  @NotNull
  public String getNatureId();
  
  @NotNull
  public CFPreferences getFormatterPreferences();
  
  @NotNull
  public IPreferenceStore getPreferenceStore();
  
}
