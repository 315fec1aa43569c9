package ro.evvono.msdldt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import antlr.collections.AST;

/**
 * Walks the AST of an {@link R2LParser}: resolves the access path name by name through
 * {@link R2LManager#getScope} ("." as DOT_ACCESS, "::" as COLON_ACCESS) and asks the manager for the
 * elements that fit the context of the root: types after type keywords, enum items in a range or
 * after a comparison, members and expressions otherwise.
 */
public class R2LWalker implements R2LWalkerTokenTypes {

	private final R2LManager manager;

	public R2LWalker(R2LManager manager) {
		this.manager = manager;
	}

	/**
	 * @param tree the AST of {@link R2LParser#getAST()}
	 * @param start the scope the cursor is in
	 * @return the candidates, with the text typed as prefix and the names before it as path; null
	 *         when the tree holds no path
	 */
	public R2LResultContainer rules(AST tree, R2LScopeContainer start) {
		AST exp = child(tree, EXP);
		// A tree without a path gives no result at all, not an empty one.
		if (exp == null || exp.getFirstChild() == null) {
			return null;
		}
		List<AST> elements = new ArrayList<AST>();
		List<Integer> access = new ArrayList<Integer>();
		// IDs and separators alternate, so access[i] is the separator after elements[i].
		for (AST node = exp.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getType() == ID) {
				elements.add(node);
			} else {
				access.add(node.getType() == COLON_COLON ? R2LManager.COLON_ACCESS : R2LManager.DOT_ACCESS);
			}
		}
		R2LResultContainer result = new R2LResultContainer();
		// The last name is the text typed, and the names before it form the path: for "a.b.c" the
		// prefix is "c" and the path is [a, b].
		String prefix = elements.get(elements.size() - 1).getText();
		result.prefix = prefix;
		result.path = new ArrayList<String>();
		for (int i = 0; i < elements.size() - 1; i++) {
			result.path.add(elements.get(i).getText());
		}
		// A lone number being typed gets no candidates, only the isNumber flag.
		if (elements.size() == 1 && manager.isNumber(prefix)) {
			result.isNumber = true;
			return result;
		}

		// the qualifiers are resolved, the text typed is what is looked up
		R2LScopeContainer scope = resolve(start, elements, access, elements.size() - 1);
		// An unresolved qualifier leaves the result without candidates. isNumber is carried over
		// from the scope when there is one.
		if (scope == null || scope.scope == null) {
			result.isNumber = scope != null && scope.isNumber;
			return result;
		}

		int rule = tree.getType();
		String kind = tree.getText() == null || tree.getText().isEmpty() ? null : tree.getText();
		switch (rule) {
		case TYPE_EXTEND_RULE:
		case STRUCT_PARENT_RULE:
		case DO_TYPE_RULE:
		case FIELD_TYPE_RULE:
		case IO_LOCK_SHARE_RULE:
		case TYPE_DECLARATION_RULE:
			// Only the "component" kind sets the third argument. The kind text is passed as well,
			// and it is null for rules built without one.
			result.candidates = manager.getTypeCandidates(scope, prefix, "component".equals(kind), kind);
			break;
		case IMPORT_EXP_RULE:
			result.candidates = manager.getTypeCandidates(scope, prefix, true, null);
			break;
		case EQUALS_EXP_RULE:
			result.candidates = manager.getExprCandidates(scope, resolveLeft(tree, start), prefix);
			break;
		case ENUM_IN_RANGE_RULE: {
			List<String> listed = new ArrayList<String>();
			AST enums = child(tree, ENUMS);
			// A missing ENUMS child counts as nothing listed.
			for (AST node = enums == null ? null : enums.getFirstChild(); node != null; node = node.getNextSibling()) {
				listed.add(node.getText());
			}
			result.candidates = manager.getEnumCandidates(resolveLeft(tree, start), listed, prefix);
			break;
		}
		default:
			result.candidates = manager.getExprCandidates(scope, null, prefix);
			break;
		}
		return result;
	}

	/**
	 * The scope of the type of the LEFT path (the element compared with), or null.
	 */
	private R2LScopeContainer resolveLeft(AST tree, R2LScopeContainer start) {
		AST left = child(tree, LEFT);
		if (left == null) {
			return null;
		}
		List<AST> elements = new ArrayList<AST>();
		List<Integer> access = new ArrayList<Integer>();
		for (AST node = left.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getType() == ID) {
				elements.add(node);
			} else {
				access.add(node.getType() == COLON_COLON ? R2LManager.COLON_ACCESS : R2LManager.DOT_ACCESS);
			}
		}
		// The whole left path is resolved, since none of it is being typed.
		return resolve(start, elements, access, elements.size());
	}

	/**
	 * Resolves the first count names of elements from start; null when a name is not found.
	 */
	private R2LScopeContainer resolve(R2LScopeContainer start, List<AST> elements, List<Integer> access, int count) {
		R2LScopeContainer scope = start;
		for (int i = 0; i < count; i++) {
			AST element = elements.get(i);
			boolean isMethod = false;
			List<String> selects = new ArrayList<String>();
			for (AST select = element.getFirstChild(); select != null; select = select.getNextSibling()) {
				if (select.getType() == PAREN_GROUP) {
					isMethod = true;
				} else {
					// the brackets are dropped: "[2]" selects "2", "[1:3]" a slice
					String text = select.getText();
					selects.add(text.length() >= 2 ? text.substring(1, text.length() - 1) : text);
				}
			}
			// the separator after a name tells how it is reached: "pkg::" names a scope, "a." a field
			// whose type is the scope
			int accessKind = i < access.size() ? access.get(i) : R2LManager.DOT_ACCESS;
			// The last name has no separator after it and is reached as DOT_ACCESS.
			scope = manager.getScope(scope, accessKind, element.getText(), isMethod, selects);
			// Resolution stops at the first name not found. The returned container may still carry
			// isNumber.
			if (scope == null || scope.scope == null) {
				return scope;
			}
			if (scope.path == null) {
				scope.path = new ArrayList<String>();
			}
			// Each resolved name is appended to the path of the scope returned for it.
			scope.path.add(element.getText());
		}
		return scope;
	}

	private static AST child(AST tree, int type) {
		// Returns the first child of that type. A null tree has none.
		for (AST node = tree == null ? null : tree.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getType() == type) {
				return node;
			}
		}
		return null;
	}
}
