/*
 * Kinds of console message; DVTTclUtils filters and formats output by them.
 */
package ro.evvono.dvt.tcl.model;

public enum DVTDebugKind
{
  TCL_DEBUG_INFO,
  TCL_ERROR,
  PF_DEBUG_INFO,
  QUARTUS_DEBUG_INFO
}
