/*
 * Gives +5 to candidates declared directly in the scope passed at construction, but only when that
 * scope is a struct.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.RfStruct;

public class VlogR2LEnumConstStrategy extends DVTR2LBaseStrategy {

	private IRfScopeElement scope;

	public VlogR2LEnumConstStrategy(IRfScopeElement parent) {
		scope = parent;
	}

	@Override
	public int score(IRfNamedElement element) {
		// The struct check runs first, so for any other scope the candidate's enclosing scope is
		// never compared and the score is 0.
		if (scope instanceof RfStruct
				&& element.getEnclosingScope().equals(scope)) {
			return 5;
		} else
			return 0;
	}

}
