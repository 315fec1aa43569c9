/*
 * Adds 2 to a candidate that the shared cache already holds for the given parser path, and
 * otherwise scores 0.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;

public class VlogR2LLRUStrategy extends DVTR2LBaseStrategy {

	private ParserPath path;

	public VlogR2LLRUStrategy(ParserPath path) {
		this.path = path;
	}

	@Override
	public int score(IRfNamedElement element) {
		// A null path gives no cache key, so the cache is skipped and every candidate scores 0.
		if (path == null)
			return 0;

		if (VlogR2LCache.ensureCache().containsElement(path, element))
			return 2;
		else
			return 0;
	}

}
