package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Message holder for the FSM diagram menu actions; NLS fills each public static String field whose
 * name matches a key in the bundle named after this class.
 * <p>
 * Provides translations for strings used in FSM diagram actions and preferences.
 */
@SuppressWarnings("javadoc")
public class DFSMActionMessages extends NLS {

  private static final String className = DFSMActionMessages.class.getName();
  public static String goToSourceTitle;
  
  static public String preferencesDirectionText;
  static public String preferencesNodeSpacingText;
  static public String preferencesObjectLayerSpacingText;
  static public String preferencesEdgeNodeSpacingText;
  static public String preferencesEdgeSpacingText;
  static public String preferencesPlacementStrategyText;
  
  static public String preferencesFilterNamesText;

  static public String preferencesMergeEdgesText;
  static public String preferencesShowLoopBackEdgesText;
  static public String preferencesEnforceEdgePortSideText;
  static public String preferencesInitialStateNodeLayerText;
  static public String preferencesShowEdgeLabelsText;
  static public String preferencesShowDefaultStateTextVlog;
  static public String preferencesShowDefaultStateTextVHDL;
  static public String explicitLoopbackNotShow; 
  static public String copyTableToClipboard;
  static public String exportTableFormat;
  static public String preferencesHideCommonExpressionInConditionText;
  
  static {
    // Runs once when the class loads; a field with no matching key is left with a placeholder text
    // rather than null.
    NLS.initializeMessages(className, DFSMActionMessages.class);
  }

  private DFSMActionMessages() {}
}
