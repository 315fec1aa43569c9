package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Localized titles for the design diagram menu actions; each public static field is filled from the
 * message bundle with the same base name as this class.
 */
public class DMenuActionMessages extends NLS {
  /**
   * The bundle base name is the fully qualified class name, so the properties file sits beside
   * this class in the same package.
   */
  private static final String bundleName = DMenuActionMessages.class.getName();

  /**
   * Each field name is a bundle key, so renaming a field breaks the match with its key.
   */
  public static String collapseTitle;
  public static String deleteTitle;
  public static String expandTitle;
  public static String goToDeclarationTitle;
  public static String goToSourceTitle;
  public static String showConnectionsBetweenFlowToSchematicTitle;
  public static String showConnectionsBetweenTitle;
  public static String showPortDestinationTitle;
  public static String showPortSourceTitle;
  public static String stepIntoTitle;
  public static String stepOutTitle;

  static {
    // This runs once when the class loads, so the fields are filled before any title is read.
    NLS.initializeMessages(bundleName, DMenuActionMessages.class);
  }

  private DMenuActionMessages() {
  }
}
