package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Provides translations for strings used in FSM diagram actions and preferences.
 *
 */
@SuppressWarnings("javadoc")
public class DFSMActionMessages extends NLS {

  /** Name of the bundle file. */
  private static final String className = DFSMActionMessages.class.getName();
  /** Menu item. */
  public static String goToSourceTitle;
  /**
   * Each public static field is filled by NLS from the properties bundle entry with the same key,
   * so a field name must match its key exactly.
   */
  public static String preferencesDirectionText;
  public static String preferencesNodeSpacingText;
  public static String preferencesObjectLayerSpacingText;
  public static String preferencesEdgeNodeSpacingText;
  public static String preferencesEdgeSpacingText;
  public static String preferencesPlacementStrategyText;
  public static String preferencesFilterNamesText;
  public static String preferencesMergeEdgesText;
  public static String preferencesShowLoopBackEdgesText;
  public static String preferencesEnforceEdgePortSideText;
  public static String preferencesInitialStateNodeLayerText;
  public static String preferencesShowEdgeLabelsText;
  public static String preferencesShowDefaultStateTextVlog;
  public static String preferencesShowDefaultStateTextVHDL;
  public static String explicitLoopbackNotShow;
  public static String copyTableToClipboard;
  public static String exportTableFormat;
  public static String preferencesHideCommonExpressionInConditionText;

  static {
    // initialize the resource bundle
    NLS.initializeMessages(className, DFSMActionMessages.class);
  }

  /**
   * Only the static fields are used, so no instance is ever created.
   */
  private DFSMActionMessages() {
  }
}
