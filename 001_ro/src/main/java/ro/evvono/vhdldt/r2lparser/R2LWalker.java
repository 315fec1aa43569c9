package ro.evvono.vhdldt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;

import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfPackage;

/**
 * Walks the AST of an {@link R2LParser}: resolves the access path name by name through
 * {@link R2LManager#resolveScope} (the first name of a use clause through
 * {@link R2LManager#resolveLibrary}) and asks the manager for the elements that fit the context of
 * the root.
 */
public class R2LWalker implements R2LWalkerTokenTypes {

	private final R2LManager manager;

	public R2LWalker(R2LManager manager) {
		this.manager = manager;
	}

	/**
	 * @param tree the AST of {@link R2LParser#getAST()}
	 * @param start the scope the cursor is in
	 * @return the elements found; parts holds the names resolved before the text typed
	 */
	public R2LResultContainer walk(AST tree, R2LScopeContainer start) throws RecognitionException {
		R2LResultContainer result = new R2LResultContainer();
		// A null tree is text the parser could not read. It gives an empty result, not an error.
		if (tree == null) {
			return result;
		}
		List<AST> path = new ArrayList<AST>();
		AST callee = null;
		AST source = null;
		for (AST child = tree.getFirstChild(); child != null; child = child.getNextSibling()) {
			int type = child.getType();
			if (type == IDENTIFIER || type == DOT) {
				path.add(child);
			} else if (type == ARGUMENT_DEFINITION) {
				callee = child;
			} else if (type == TYPE_SOURCE) {
				source = child;
			}
		}
		// Path.addTo always ends with an IDENTIFIER, even for empty typed text, so any other shape
		// is rejected.
		if (path.isEmpty() || path.get(path.size() - 1).getType() != IDENTIFIER) {
			throw new NoViableAltException(tree);
		}
		String typed = path.get(path.size() - 1).getText();
		result.prefix = typed;
		int rootType = tree.getType();
		boolean useClause = rootType == USE_CLAUSE;

		// the qualifiers are resolved, the text typed is what is looked up
		List<String> names = new ArrayList<String>();
		// size - 1 leaves out the typed text, and resolvePath skips the DOT before it. For a.b.x
		// it resolves a, then b.
		R2LScopeContainer[] scopes = resolvePath(start, path, path.size() - 1, useClause, names);
		result.parts = names;
		R2LScopeContainer scope = scopes[0];
		R2LScopeContainer previous = scopes[1];
		if (scope == null) {
			// a qualifier could not be resolved: the walk stopped part way
			result.partial = true;
			return result;
		}
		// Only for unqualified text. The whole callee path is resolved, and it replaces previous
		// only when it resolves.
		if ((rootType == ARGUMENT_VALUE || rootType == COMPONENT_ASSIGNMENT) && callee != null && path.size() == 1) {
			// inside a list, an unqualified name is looked up where the callee is
			List<AST> calleePath = children(callee);
			if (!calleePath.isEmpty()) {
				R2LScopeContainer[] calleeScopes = resolvePath(start, calleePath, calleePath.size(), false,
						new ArrayList<String>());
				if (calleeScopes[0] != null && calleeScopes[0].scope != null) {
					previous = calleeScopes[0];
				}
			}
		}
		boolean expectedType = false;
		if ((rootType == SIGNAL_ASSIGNMENT || rootType == VARIABLE_ASSIGNMENT || rootType == WHEN) && source != null
				&& path.size() == 1) {
			// the target's type is the expected type: its enumeration literals come with the names of the scope
			List<AST> targetPath = children(source);
			R2LScopeContainer[] targetScopes = resolvePath(start, targetPath, targetPath.size(), false,
					new ArrayList<String>());
			if (targetScopes[0] != null && targetScopes[0].scope != null) {
				previous = targetScopes[0];
				expectedType = true;
				// a case choice: the literals come as choices
				scope.flag = rootType == WHEN;
			}
		}
		// KIND_FIRST only when the typed text is qualified.
		int kind = path.size() > 1 ? R2LManager.KIND_FIRST : R2LManager.KIND_NONE;
		switch (rootType) {
		case TICK:
			if (source != null) {
				List<AST> sourcePath = children(source);
				// names is the list already in result.parts, so the prefix's names become the
				// parts. A TICK path is a single name, so the list is still empty here.
				R2LScopeContainer[] sourceScopes = resolvePath(start, sourcePath, sourcePath.size(), false, names);
				// The prefix's scope replaces scope, so result.scope is unset when the prefix does
				// not resolve.
				scope = sourceScopes[0];
			}
			result.elements = manager.findAttributeByPrefix(typed);
			break;
		case FINISH:
		case USE_CLAUSE:
		case DECLARATION_TYPE:
		case ARGUMENT_VALUE:
		case WHEN:
		case SIGNAL_ASSIGNMENT:
		case VARIABLE_ASSIGNMENT:
		case PROCEDURAL_PRIMARY:
			if (path.size() > 1 && (scope.scope instanceof RfLibrary || scope.scope instanceof RfPackage)) {
				// after a dot the primary units of a library, the declarations of a package
				result.elements = manager.findLibraryMember(scope, typed, false, false);
				break;
			}
			// after a dot the members of the scope reached are looked up, as for the whole path
			result.elements = manager.findElementInScope(scope, previous, kind, typed,
					rootType == FINISH || expectedType || path.size() > 1);
			break;
		case ENTITY_UNIT:
			result.elements = manager.findEntityOrLibrary(scope, typed);
			break;
		case COMPONENT_ASSIGNMENT:
			// a formal of the unit instantiated, without those already associated (formal => actual);
			// with none, the names of the scope come as elsewhere
			if (previous != null && path.size() == 1) {
				List<String> formals = new ArrayList<String>();
				for (AST arg = callee.getNextSibling(); arg != null; arg = arg.getNextSibling()) {
					if (arg.getText().contains("=>")) {
						// The text before "=>" is trimmed and lowercased, as VHDL names ignore
						// case: "Clk => c" gives clk.
						formals.add(arg.getText().substring(0, arg.getText().indexOf("=>")).trim().toLowerCase());
					}
				}
				result.elements = manager.findSignalOrVariable(previous, typed, null, formals, false);
			}
			break;
		default:
			throw new NoViableAltException(tree);
		}
		if (scope != null && scope.scope instanceof IRfScope) {
			result.scope = (IRfScope) scope.scope;
		}
		result.complete = result.hasResults();
		return result;
	}

	/**
	 * Resolves the first count nodes of the path (identifiers and dots) from start; the names
	 * walked go to names.
	 * 
	 * @return the scope reached (null when a name could not be resolved) and the one before it
	 */
	private R2LScopeContainer[] resolvePath(R2LScopeContainer start, List<AST> path, int count, boolean library,
			List<String> names) {
		R2LScopeContainer scope = new R2LScopeContainer(start);
		R2LScopeContainer previous = null;
		for (int i = 0; i < count; i++) {
			AST id = path.get(i);
			if (id.getType() != IDENTIFIER) {
				continue;
			}
			List<String> selects = new ArrayList<String>();
			for (AST s = id.getFirstChild(); s != null; s = s.getNextSibling()) {
				selects.add(s.getText());
			}
			R2LScopeContainer next;
			// Only the first name of a use clause is a library. After it, the first name resolves
			// with SCOPE_ONLY and later ones with EXACT_MATCH.
			if (library && names.isEmpty()) {
				next = manager.resolveLibrary(scope, id.getText(), selects.toArray(new String[selects.size()]));
			} else {
				next = manager.resolveScope(scope, names.isEmpty() ? R2LManager.SCOPE_ONLY : R2LManager.EXACT_MATCH,
						id.getText(), selects.isEmpty() ? null : selects);
			}
			if (next == null || next.scope == null) {
				// On failure the scope reached so far comes as the second entry.
				return new R2LScopeContainer[] { null, scope };
			}
			names.add(id.getText());
			// A copy, because names keeps growing as the walk goes on.
			next.names = new ArrayList<String>(names);
			previous = scope;
			scope = next;
		}
		return new R2LScopeContainer[] { scope, previous };
	}

	private static List<AST> children(AST node) {
		List<AST> list = new ArrayList<AST>();
		for (AST c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			list.add(c);
		}
		return list;
	}
}
