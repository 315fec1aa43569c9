/*
 * A block of kind SCENARIO_INVOCATION that records the name of the scenario it invokes as well as
 * its own name.
 */
package ro.evvono.msdldt.model.reflection;

/**
 * RfScenarioInvocation class
 */

public class RfScenarioInvocation extends RfBlock {

	public RfScenarioInvocation(String name, String scenarioName) {
		super(name);
		this.scenarioName = scenarioName;
		setKind(BlockKind.SCENARIO_INVOCATION);
	}

	//Fields
	
	private String scenarioName;
}
