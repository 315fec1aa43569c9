/*
 * Scores +3 when the candidate is either an override function or an extern function, and 0
 * otherwise, so both kinds of implementation proposal rank equally.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.r2lparser.R2LExternFunction;
import ro.evvono.vlogdt.r2lparser.R2LOverrideFunction;

public class VlogR2LPromoteFunctionImplementationStrategy extends DVTR2LBaseStrategy {

	@Override
	public int score(IRfNamedElement element) {
		if ((element instanceof R2LOverrideFunction) || (element instanceof R2LExternFunction)) {
			return 3;
		}
		return 0;
	}

}
