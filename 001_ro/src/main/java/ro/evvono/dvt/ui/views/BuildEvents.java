package ro.evvono.dvt.ui.views;

/**
 * 
 * This class was created for a definition of build events
 */
public enum BuildEvents {
  /**
   * Order matters to any code that relies on ordinal values.
   */
  FULL_BUILD, INCREMENTAL_BUILD, CLEAN_BUILD, GUI_FILTERS_PROJECT, GUI_FILTERS_WORKSPACE, INTERPRETER_FAILED, INTERPRETER_MODE, PRE_INTERPRETER_MODE,INTERPRETER_ACTION_VIEW

}
