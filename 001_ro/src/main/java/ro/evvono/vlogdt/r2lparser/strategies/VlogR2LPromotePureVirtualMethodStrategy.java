/*
 * Scores +5 only for override-function candidates whose underlying function is pure.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.r2lparser.R2LOverrideFunction;

public class VlogR2LPromotePureVirtualMethodStrategy extends DVTR2LBaseStrategy {

	@Override
	public int score(IRfNamedElement element) {
		// Each other candidate, including a non-pure override, scores 0.
		if (!(element instanceof R2LOverrideFunction)) {
			return 0;
		}

		R2LOverrideFunction overridenFunction = (R2LOverrideFunction) element;
		if (!overridenFunction.getFunction().isPure()) {
			return 0;
		}

		return 5;
	}

}
