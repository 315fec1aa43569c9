package ro.evvono.dvt.ls.ai.extendedDataTypes;

/**
 * Enum representing types of exploratory regions
 */
public enum AIExploratoryRegionType {
  /**
   * Function definitions
   */
  FUNCTION_DEFINITION,
  /**
   * Action blocks
   */
  ACTION_BLOCK,
  /**
   * Module instances
   */
  MODULE_INSTANCE,
  /**
   * Covergroup definitions
   */
  COVERGROUP_DEFINITION
}
