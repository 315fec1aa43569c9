/*
 * Scores a candidate -1 when it is a package and 0 otherwise, so packages rank slightly lower.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.RfPackage;

public class VlogR2LDemotePackageStrategy extends DVTR2LBaseStrategy {

	@Override
	public int score(IRfNamedElement element) {
		if (element instanceof RfPackage) {
			return -1;
		}
		return 0;
	}

}
