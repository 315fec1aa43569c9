/*
 * Two history item kinds: design hierarchy elaboration and showing instances in it.
 */
package ro.evvono.dvt.ui.views;

public enum HistoryItemType {

  DESIGN_HIERARCHY_ELABORATION, SHOW_INSTANCES_IN_DESIGN_HIERARCHY
}
