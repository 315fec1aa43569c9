package ro.evvono.dvt.startup.core;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/** Utils for Eclipse specific stuff. */
public class EclipseUtils {
  /** Version of the Eclipse. */
  private static final Version VERSION =
      Platform.getBundle("org.eclipse.platform").getVersion();
  /**
   * This is read once when the class loads. The browser counts as disabled only if the SWT
   * DefaultType property equals "disabled", ignoring case. When the property is unset, the default
   * "" keeps the browser enabled.
   */
  private static final boolean BROWSER_DISABLED =
      System.getProperty("org.eclipse.swt.browser.DefaultType", "")
          .equalsIgnoreCase("disabled");

  /**
   * @return the {@link Version} of the Eclipse.
   */
  public static Version getVersion() {
    return VERSION;
  }

  /**
   * @return true if the current Eclipse version is 4.x.x.
   */
  public static boolean isEclipse4x() {
    // Each version check below tests major == 4 only. A platform with major version 5 or higher
    // would make every "at least" check return false.
    if (VERSION.getMajor() == 4) {
      return true;
    }
    return false;
  }

  /**
   * @return true if the current Eclipse version is 4.6.x.
   */
  public static boolean isEclipse46() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() == 6) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.6 or above.
   *
   * @return true if the version is at least 4.6
   */
  public static boolean isAtLeastEclipse46() {
    // For example, 4.6 through 4.37 all return true. The same version with any other major number
    // returns false.
    if (VERSION.getMajor() == 4 && VERSION.getMinor() >= 6) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.7 or above.
   *
   * @return true if the version is at least 4.7
   */
  public static boolean isAtLeastEclipse47() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() >= 7) {
      return true;
    }
    return false;
  }
  
  /**
   * @return true if the current Eclipse version is 4.11.x.
   */
  public static boolean isEclipse411() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() == 11) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.11 or above.
   *
   * @return true if the version is at least 4.11
   */
  public static boolean isAtLeastEclipse411() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() >= 11) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.7 or lower.
   *
   * @return true if the version is at most 4.7
   */
  public static boolean isAtMostEclipse47() {
    // The "at most" checks also require major == 4, so they are false for any other major version.
    if (VERSION.getMajor() == 4 && VERSION.getMinor() <= 7) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.24 or lower.
   *
   * @return true if the version is at most 4.24
   */
  public static boolean isAtMostEclipse424() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() <= 24) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.19 or above.
   *
   * @return true if the version is at least 4.19
   */
  public static boolean isAtLeastEclipse419() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() >= 19) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.22 or above.
   *
   * @return true if the version is at least 4.22
   */
  public static boolean isAtLeastEclipse422() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() >= 22) {
      return true;
    }
    return false;
  }


  /**
   * @return true if the current Eclipse version is 4.33.x.
   */
  public static boolean isEclipse433() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() == 33) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the current version is 4.37 or above.
   *
   * @return true if the version is at least 4.37
   */
  public static boolean isAtLeastEclipse437() {
    if (VERSION.getMajor() == 4 && VERSION.getMinor() >= 37) {
      return true;
    }
    return false;
  }

  public static boolean hasWorkingBrowser() {
    return !BROWSER_DISABLED;
  }

  /**
   * @return true if the platform's editor registry keeps the editors of the operating system in
   *         their own map (mapIDtoOSEditors) instead of the single mapIDtoEditor of older versions.
   */
  public static boolean usesOSEditorsMap() {
    try {
      Class.forName("org.eclipse.ui.internal.registry.EditorRegistry").getDeclaredField("mapIDtoOSEditors");
      return true;
    } catch (ReflectiveOperationException e) {
      return false;
    }
  }
}
