/*
 * Scores function candidates against a stored function: constructors get 5 or 0 depending on a
 * constructor flag, other functions get 2, and non-functions get 0.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.RfFunction;

public class VlogR2LSuperAccessStrategy extends DVTR2LBaseStrategy {

	private RfFunction function;

	private boolean includeConstructors = false;

	public VlogR2LSuperAccessStrategy(RfFunction f, boolean includeConstructors) {
		function = f;
		this.includeConstructors = includeConstructors;
	}

	@Override
	public int score(IRfNamedElement element) {
		if (element instanceof RfFunction) {
			// The constructor case returns early, so constructors never receive the virtual-match
			// bonus.
			if (((RfFunction) element).isConstructor()) {
				if (includeConstructors) {
					return 5;
				} else {
					return 0;
				}
			}

			int baseScore = 2;
			// For example, a virtual candidate equal to the stored function scores 2 + 3 = 5,
			// while a non-virtual or different function stays at 2.
			if ((((RfFunction) element).isVirtual()) && element.equals(function)) {
				baseScore += 3;
			}

			return baseScore;
		}
		return 0;
	}

}
