/*
 * Lists the two element kinds an override quick pick can target. Gson writes each constant by its
 * name.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public enum OverrideElementKind {
  FUNCTION,
  CONSTRAINT
}
