package ro.evvono.dvt.exploratory;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Waives the tokens that stand anywhere inside a chain of scopes: the scopes of the list must
 * follow each other, from the outside in, somewhere in the chain of scopes enclosing the token,
 * with any scopes inside the last one.
 */
public abstract class ScopeRecursiveCustomWaiversExploratoryStrategy extends ScopeCustomWaiversExploratoryStrategy {

	protected ScopeRecursiveCustomWaiversExploratoryStrategy(
			List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile) {
		super(scopeListFromCustomWaiversFile);
	}

	@Override
	protected boolean matchesAncestors(List<IRfNamedElement> ancestorsOutermostFirst) {
		// Tries every start index from the outermost scope and stops at the first match. For
		// example, 4 ancestors and 2 entries try indexes 0, 1 and 2.
		for (int i = 0; i + getScopeList().size() <= ancestorsOutermostFirst.size(); i++) {
			if (matchesAt(ancestorsOutermostFirst, i)) {
				return true;
			}
		}
		return false;
	}
}
