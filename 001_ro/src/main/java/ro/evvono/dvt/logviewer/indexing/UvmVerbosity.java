/*
 * Lists UVM verbosity levels; ordinals run from UVM_LOW to UVM_DEBUG.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum UvmVerbosity {
	UVM_LOW, UVM_MEDIUM, UVM_HIGH, UVM_DEBUG;
}
