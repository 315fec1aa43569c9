/*
 * Scores a candidate -3 when it is a function and 0 otherwise, a larger demotion than the class
 * and package strategies apply.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.RfFunction;

public class VlogR2LDemoteFunctionStrategy extends DVTR2LBaseStrategy {

	@Override
	public int score(IRfNamedElement element) {
		if (element instanceof RfFunction) {
			return -3;
		}
		return 0;
	}

}
