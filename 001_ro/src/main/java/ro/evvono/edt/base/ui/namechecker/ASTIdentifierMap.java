package ro.evvono.edt.base.ui.namechecker;

import antlr.collections.AST;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.ui.namechecker.Identifier;

/**
 * Data structure containing the collected identifiers organized by their type and
 * text. First key in the map is the identifier type, second is the identifier text,
 * this returns a list of all the identifiers having the same type and the same text.
 *
 */
public class ASTIdentifierMap {
	/**
	 * Outer key is the category and inner key is the identifier text. The innermost HashSet keeps
	 * Identifier values that compare equal only once, so adding the same node twice may store a
	 * single entry.
	 */
	private Map<String, Map<String, Collection<Identifier>>> identifiers = new HashMap<String, Map<String, Collection<Identifier>>>();

	public ASTIdentifierMap() {
	}

	/**
	 * Store one identifier in the map
	 * @param ast identifier node
	 * @param category type of the identifier
	 * @param scopeFullName full dot-separated scope name
	 * @param offset
	 */
	public void addIdentifier(AST ast, String category, String scopeFullName, int offset) {
		// A null node is silently ignored and nothing is stored, not even an empty category.
		if (ast == null) {
			return;
		}

		Map<String, Collection<Identifier>> categoryMap = identifiers.get(category);
		if (categoryMap == null) {
			categoryMap = new HashMap<String, Collection<Identifier>>();
			identifiers.put(category, categoryMap);
		}

		Collection<Identifier> idsToCheck = categoryMap.get(ast.getText());
		if (idsToCheck == null) {
			idsToCheck = new HashSet<Identifier>();
			categoryMap.put(ast.getText(), idsToCheck);
		}

		// Two offsets are kept: the caller's offset argument and the node's own offset.
		idsToCheck.add(new Identifier(ast.getText(), category, scopeFullName, offset, ast.getOffset()));
	}

	/**
	 * Return a set with the entries of this map
	 * @return
	 */
	public Set<Map.Entry<String, Map<String, Collection<Identifier>>>> getEntries() {
		// This is the live entry set, so changes made through it change this map.
		return identifiers.entrySet();
	}
}
