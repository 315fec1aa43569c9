package ro.evvono.dvt.exploratory;

import antlr.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Waives the tokens that stand directly in a chain of scopes. The scope list, as read from the
 * custom waivers file, runs from the outermost scope to the innermost one, each entry giving the
 * scope's type and a name pattern, e.g. [{type: package, name: my_pkg}, {type: class, name: *_test}].
 * A token matches when its innermost enclosing scopes are, from the outside in, the scopes of the
 * list.
 */
public abstract class ScopeCustomWaiversExploratoryStrategy extends CustomWaiversExploratoryStrategy {

	/** Key of a scope entry holding the scope's type. */
	public static final String TYPE_KEY = "type";

	/** Key of a scope entry holding the scope's name pattern. */
	public static final String NAME_KEY = "name";

	/**
	 * Never null, and ordered like the waivers file: outermost scope first.
	 */
	private final List<LinkedHashMap<String, Object>> scopeList;

	protected ScopeCustomWaiversExploratoryStrategy(List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile) {
		// A missing scope list becomes an empty one, so matches() returns false instead of
		// failing.
		scopeList = scopeListFromCustomWaiversFile != null ? scopeListFromCustomWaiversFile
				: new ArrayList<LinkedHashMap<String, Object>>();
	}

	public List<LinkedHashMap<String, Object>> getScopeList() {
		return scopeList;
	}

	/**
	 * @return the named scopes enclosing the scope, innermost first
	 */
	protected abstract List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scopeBreadcrumb);

	/**
	 * @return the innermost scope of the token, or null
	 */
	protected abstract IRfBreadcrumbElement computeScopeForBreadcrumb(DVTEditor dvtEditor, Token token);

	/**
	 * Tests one scope of the chain against one list entry's type and name pattern.
	 */
	protected abstract boolean testScopeWaiverMatch(String waiverType, String waiverTypeName, IRfNamedElement elementToMatch);

	@Override
	public boolean matches(DVTEditor dvtEditor, Token token) {
		// A waiver with no scopes never waives anything.
		if (scopeList.isEmpty() || dvtEditor == null || token == null) {
			return false;
		}
		IRfBreadcrumbElement scope = computeScopeForBreadcrumb(dvtEditor, token);
		if (scope == null) {
			return false;
		}
		// The ancestors are copied before being reversed, so the list returned by
		// computeScopeAncestors is left unchanged.
		List<IRfNamedElement> ancestors = new ArrayList<>(computeScopeAncestors(scope));
		// outermost first, like the scope list
		Collections.reverse(ancestors);
		return matchesAncestors(ancestors);
	}

	/**
	 * The list must match the innermost scopes of the chain.
	 */
	protected boolean matchesAncestors(List<IRfNamedElement> ancestorsOutermostFirst) {
		// Aligns the list with the innermost scopes. For example, with 4 ancestors and 2 entries,
		// matching starts at index 2. With fewer ancestors than entries the index is negative and
		// nothing matches.
		return matchesAt(ancestorsOutermostFirst, ancestorsOutermostFirst.size() - scopeList.size());
	}

	/**
	 * @return true when the scopes of the chain from the index on are those of the list
	 */
	protected boolean matchesAt(List<IRfNamedElement> ancestorsOutermostFirst, int firstIndex) {
		if (firstIndex < 0 || firstIndex + scopeList.size() > ancestorsOutermostFirst.size()) {
			return false;
		}
		for (int i = 0; i < scopeList.size(); i++) {
			LinkedHashMap<String, Object> entry = scopeList.get(i);
			Object type = entry.get(TYPE_KEY);
			Object name = entry.get(NAME_KEY);
			// An entry lacking a type or a name makes the whole chain fail.
			if (type == null || name == null
					|| !testScopeWaiverMatch(type.toString(), name.toString(), ancestorsOutermostFirst.get(firstIndex + i))) {
				return false;
			}
		}
		return true;
	}
}
