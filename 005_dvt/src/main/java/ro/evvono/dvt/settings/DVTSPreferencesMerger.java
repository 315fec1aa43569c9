/*
 * Decides, for each flattened preference key, how two values compare, how a common and a user
 * value combine, and what remains after the common value is removed. A few structured keys (three
 * template keys, favorite searches and key bindings) are handled by registered IPreferencesMerger
 * objects; every other key uses plain string rules.
 */
package ro.evvono.dvt.settings;

import java.util.HashMap;

import ro.evvono.dvt.settings.mergers.FavoriteSearchesMerger;
import ro.evvono.dvt.settings.mergers.IPreferencesMerger;
import ro.evvono.dvt.settings.mergers.KeyBindingsMerger;
import ro.evvono.dvt.settings.mergers.TemplatesMerger;

public enum DVTSPreferencesMerger {

  INSTANCE;

  private final HashMap<String, IPreferencesMerger> fMergers;

  private DVTSPreferencesMerger() {
    fMergers = new HashMap<String, IPreferencesMerger>();
    fMergers.put("ro.evvono.edt/ro.evvono.edt.templates", new TemplatesMerger());
    fMergers.put("ro.evvono.vhdldt/ro.evvono.vhdldt.templates", new TemplatesMerger());
    fMergers.put("ro.evvono.vlogdt/ro.evvono.vlogdt.templates", new TemplatesMerger());
    fMergers.put("ro.evvono.dvt/favorite.searches", new FavoriteSearchesMerger());
    fMergers.put("org.eclipse.ui.workbench/org.eclipse.ui.commands", new KeyBindingsMerger());
  }

  private IPreferencesMerger getMerger(String key) {
    if (key == null) {
      return null;
    }
    return fMergers.get(key);
  }

  /**
   * Identical references, including both null, are equal; exactly one null is never equal.
   */
  public static boolean equals(String key, String a, String b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    IPreferencesMerger merger = INSTANCE.getMerger(key);
    if (merger == null) {
      return a.equals(b);
    }
    return merger.equals(a, b);
  }

  /**
   * Without a merger the user value wins when present: merge(k, "1", "2") gives "2", and merge(k,
   * "1", null) gives "1".
   */
  public static String merge(String key, String common, String user) {
    IPreferencesMerger merger = INSTANCE.getMerger(key);
    if (merger == null) {
      return (user != null ? user : common);
    }
    return merger.merge(common, user);
  }

  /**
   * Allow only one level of user
   *
   * @param preference
   *          the preference in the instance
   * @param common
   *          the common value
   * @param user
   *          the user value
   * @return the value remaining after removing the common value, or null if nothing remains
   */
  public static String unmerge(String key, String preference, String defaultValue, String common, String user) {
    if (common == null) {
      return preference;
    }
    if (common.equals(preference) && user == null) {
      return null;
    }
    // A missing instance value falls back to the default: preference null, default "d", common "c"
    // gives "d" for a plain key.
    if (preference == null) {
      preference = defaultValue;
    }
    IPreferencesMerger merger = INSTANCE.getMerger(key);
    if (merger == null) {
      return preference;
    }
    return merger.unmerge(preference, common, user);
  }
}
