package ro.evvono.dvt.memorymonitor;

/**
 * Operations the memory monitor can watch.
 */
public enum MemoryMonitoringType {
	BUILD,
	LINT,
	/**
	 * Documentation generation from the GUI and in batch are watched as separate types.
	 */
	GEN_DOC_GUI,
	GEN_DOC_BATCH,
	RUNTIME_ELAB,
	XSIM
}
