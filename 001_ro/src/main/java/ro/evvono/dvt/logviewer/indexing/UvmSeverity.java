/*
 * Lists UVM report severities; ordinals follow declaration order, UVM_INFO lowest.
 */
package ro.evvono.dvt.logviewer.indexing;

/**
 * UVM severities
 */
public enum UvmSeverity {
	UVM_INFO, UVM_WARNING, UVM_ERROR, UVM_FATAL
}
