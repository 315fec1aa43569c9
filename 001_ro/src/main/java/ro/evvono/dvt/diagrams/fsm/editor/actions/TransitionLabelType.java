/*
 * Enumerates three kinds of transition label: none, an index, or a condition.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions;

public enum TransitionLabelType {
  NONE,
  INDEX,
  CONDITION
}
