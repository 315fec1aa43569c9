/*
 * Holds one shared simulator reference for tests. closeSimulator finishes it and clears the
 * reference only when the plugin path is set and the simulator is running.
 */
package ro.evvono.dvt.test;

import ro.evvono.vlogdt.interpreter.XSimVlog;

@ForTestingOrDebuggingOnly
public class BuilderMainTestUtils {

	@ProductSafe
	private static final BuilderMainTestUtils instance = new BuilderMainTestUtils();
	@ProductSafe
	private XSimVlog simulator;
	
	private BuilderMainTestUtils() {
		
	}
	
	@ProductSafe
	public static BuilderMainTestUtils getInstance() {
		return instance;
	}
	
	
	public XSimVlog getSimulator() {
		return simulator;
	}

	@ProductSafe
	public void setSimulator(XSimVlog simulator) {
		this.simulator = simulator;
	}
	
	public boolean isSimulatorRunning() {
		// A simulator that reports ready counts as not running.
		if (simulator == null || simulator.isReady()) {
			return false;
		}
		return true;
	}
	
	public void closeSimulator() {
		if (!TestHelper.isPluginPathSet() || !isSimulatorRunning()) {
			return;
		}
		simulator.finish();
		simulator = null;
	}
	
}
