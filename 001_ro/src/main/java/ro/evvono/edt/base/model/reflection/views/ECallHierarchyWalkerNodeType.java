package ro.evvono.edt.base.model.reflection.views;

/**
 * Kinds of nodes in the call hierarchy tree; the label provider picks icons from
 * PREDEFINED_METHOD_CALL and RECCURENCE and reads files through the enclosing layer for
 * METHOD_CALL.
 */
public enum ECallHierarchyWalkerNodeType {
  /** Normal method*/
  METHOD,
  
  /** Method call */
  METHOD_CALL,
  
  /** Predefined method call */
  PREDEFINED_METHOD_CALL,
  
  /** Macro  */
  MACRO,
  
  /** Recurrence  */
  RECCURENCE;
}
