/*
 * Holds two sort kinds as plain constants carrying no fields or behaviour.
 */
package ro.evvono.dvt.ui.views.config.db;

public enum ConfigDBSortKind {
	EXEC_SORT, GROUP_SG
}
