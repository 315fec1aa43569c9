/*
 * Two sort keys, name and address, with no added state or behaviour.
 */
package ro.evvono.dvt.ui.views.registers;

public enum RegistersSortKind {
   NAME,
   ADDRESS;
}
