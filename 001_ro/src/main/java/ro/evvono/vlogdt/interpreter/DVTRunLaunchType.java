package ro.evvono.vlogdt.interpreter;

/**
 * The launch type.
 */
public enum DVTRunLaunchType {
	/**
	 * The launch configuration is started in UVM Runtime Elaboration mode 
	 */
	UVM_RUNTIME_ELABORATION,
	
	/**
	 * The launch configuration is started in simulation mode
	 */
	SIMULATION
}
