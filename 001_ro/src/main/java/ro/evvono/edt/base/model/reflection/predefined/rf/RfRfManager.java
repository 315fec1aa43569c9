/*
 * Models the global rf_manager singleton as a predefined struct of the given project, and exposes
 * its project through the IRfManager interface.
 */
package ro.evvono.edt.base.model.reflection.predefined.rf;

import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.etools.eparser.ascomputed.IRfManager;

/**
 * Global predefined object representing the rf_manager object
 */
public class RfRfManager extends RfPredefinedStruct implements IRfManager {

	/**
	 * ctor
	 * @param rfProject
	 */
	public RfRfManager(RfProject rfProject) {
		super(rfProject,
				"rf_manager",
				"main",
				false,
				"The starting point in every query into the type information is a set of services that are not related to any specific kind of meta-objects. They are scoped together as methods of a singleton class named rf_manager, the instance of which is under global.",
				null);
	}

	@Override
	public String javaName() {
		// The Java-side name reported is the project type, not rf_manager itself.
		return "RfProject";
	}

	@Override
	public RfProject getRfProject() {
		// Satisfies IRfManager by delegating to the inherited project accessor.
		return this.getRfProject_2();
	}

}
