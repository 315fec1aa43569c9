/*
 * Holds localized titles for diagram menu actions. The static block fills each public static
 * String field, by name, from a message bundle named after this class's fully qualified name.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

public class DMenuActionMessages extends NLS {

  /**
   * With the class's own name as the base name, the bundle's properties file sits beside this
   * class in the same package.
   */
  private static final String bundleName = DMenuActionMessages.class.getName();

  public static String goToInstanceTitle;

  public static String goToCreateCallTitle;

  public static String goToTypeTitle;

  public static String stepIntoTitle;

  public static String stepOutTitle;

  public static String showDestinations;

  public static String showSources;

  public static String showConnections;

  public static String showDesignDiagramTitle;

  public static String expandTitle;

  public static String collapseTitle;

  static {
    NLS.initializeMessages(bundleName, DMenuActionMessages.class);
  }

  /**
   * The private constructor stops instantiation; the titles are read only through the static
   * fields.
   */
  private DMenuActionMessages() {
  }

}
