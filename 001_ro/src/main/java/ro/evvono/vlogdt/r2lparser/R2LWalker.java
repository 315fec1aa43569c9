package ro.evvono.vlogdt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Walks the AST of an {@link R2LParser}: resolves the access path name by name
 * through {@link R2LManager#resolveName} and asks the manager for the elements
 * that fit the context of the root.
 */
public class R2LWalker implements R2LWalkerTokenTypes {

	private static final int T_DOT = R2LTokenizerTokenTypes.DOT;
	private static final int T_ID = R2LTokenizerTokenTypes.ID;
	private static final int T_COLON_COLON = R2LTokenizerTokenTypes.COLON_COLON;
	private static final int T_BRACKET_GROUP = R2LTokenizerTokenTypes.BRACKET_GROUP;

	/** Access kinds: none, ".", "::". */
	private static final int NO_ACCESS = -1;
	private static final int DOT_ACCESS = 0;
	private static final int SCOPE_ACCESS = 2;

	private final R2LManager manager;

	// results of the last walk of an argument list
	private List<String> pathParts;
	private String lastName;
	private R2LScopeContainer container;

	public R2LWalker(R2LManager manager) {
		this.manager = manager;
	}

	/**
	 * The arguments already written in the list holding the cursor (".name(...)"
	 * for named ones), after a walk of a call context.
	 */
	public List<String> getPathParts() {
		return pathParts;
	}

	/**
	 * The name of the callee of the list holding the cursor, after a walk of a
	 * call context.
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * The scope reached by the last walk; in a call context its type is the
	 * callee.
	 */
	public R2LScopeContainer getContainer() {
		return container;
	}

	public R2LResultContainer walk(AST tree, R2LScopeContainer start) throws RecognitionException {
		// Reset on each walk so the getters never show a previous walk's results.
		pathParts = new ArrayList<String>();
		lastName = null;
		container = null;
		R2LResultContainer result = new R2LResultContainer();
		// A failed parse gives an empty, incomplete result.
		if (tree == null) {
			return result;
		}

		// the access path: identifiers and operators up to the first other child
		List<AST> path = new ArrayList<AST>();
		AST extra = null;
		AST declared = null;
		// ALIAS and ARGS_LIST nodes hold their paths as children, so only the root's own path
		// shows up here; extra keeps the last other child.
		for (AST child = tree.getFirstChild(); child != null; child = child.getNextSibling()) {
			int type = child.getType();
			if (type == T_ID || type == T_DOT || type == T_COLON_COLON) {
				path.add(child);
			} else if (type == R2LParserTokenTypes.TYPE_DECLARATION) {
				declared = child;
			} else {
				extra = child;
			}
		}
		// The last identifier may have empty text, when nothing is typed yet, but it must be
		// there.
		if (path.isEmpty() || path.get(path.size() - 1).getType() != T_ID) {
			throw new NoViableAltException(tree);
		}
		String typed = path.get(path.size() - 1).getText();
		// From the operator before the typed name: "pkg::fo" gives SCOPE_ACCESS, "a.fo"
		// DOT_ACCESS, a lone "fo" NO_ACCESS.
		int accessKind = path.size() > 1 ? accessKindOf(path.get(path.size() - 2)) : NO_ACCESS;
		result.lastToken = typed;
		result.name = typed;

		int rootType = tree.getType();
		boolean tooltip = rootType == R2LParserTokenTypes.THPROPERTY;
		// the qualifiers are resolved; a tooltip resolves the last name too
		R2LScopeContainer scope = resolvePath(start, path, tooltip ? path.size() : path.size() - 1, result);
		container = scope;
		if (scope == null || scope.scopeElement == null) {
			if (tooltip && scope != null && scope.type != null) {
				// found, but of a type without members (an int field, for example)
				result.elements = new IRfNamedElement[] { scope.type };
				result.resolved = true;
				result.complete = true;
				return result;
			}
			// stopped means some leading names resolved before the walk failed.
			result.stopped = result.nameList != null && !result.nameList.isEmpty();
			return result;
		}
		result.scopeElement = scope.scopeElement;
		result.enclosingScope = scope.scopeElement;
		if (tooltip) {
			result.elements = scope.type != null ? new IRfNamedElement[] { scope.type } : null;
			result.resolved = result.elements != null;
			result.complete = true;
			return result;
		}

		switch (rootType) {
		case R2LParserTokenTypes.R2LID:
			result.elements = manager.findElementsAtLevel(scope, accessKind, typed, false);
			break;
		case R2LParserTokenTypes.THNOW:
			// Unqualified: no scope is passed, only the enclosing element's name.
			result.elements = manager.findScopedElements(enclosingName(start), accessKind == NO_ACCESS ? null : scope, typed);
			break;
		case R2LParserTokenTypes.THPRINT:
			// For "a.b.fo" the qualifier is "b".
			result.elements = manager.findFieldElements(start, null, accessKind == NO_ACCESS ? null : lastQualifier(path), typed, false, false);
			break;
		case R2LParserTokenTypes.THRUN:
			result.elements = walkArguments(start, scope, extra, accessKind, typed);
			break;
		case R2LParserTokenTypes.EVENTMODULE:
			R2LScopeContainer target = extra == null ? null : resolveTarget(start, extra);
			// Only when the left side did not resolve; the TYPE_DECLARATION's ID child is then
			// resolved as a one-name path.
			if (target == null && declared != null) {
				// a name being declared: its type
				target = resolveTarget(start, declared);
			}
			result.elements = manager.resolveElements(scope, target, accessKind, typed, false, false, false, false, false, false);
			break;
		case R2LParserTokenTypes.COMMENT:
		case R2LParserTokenTypes.EVENTMODULES:
			result.elements = manager.resolveElements(scope, null, accessKind, typed, false, false, false, false, false, false);
			break;
		default:
			// THPROPERTY has returned above, and R2LParser builds no other root type.
			throw new NoViableAltException(tree);
		}
		result.complete = true;
		return result;
	}

	/**
	 * Resolves the first count identifiers of the path from start; the names
	 * walked go to result.nameList.
	 */
	private R2LScopeContainer resolvePath(R2LScopeContainer start, List<AST> path, int count, R2LResultContainer result) {
		R2LScopeContainer scope = new R2LScopeContainer(start);
		List<String> names = new ArrayList<String>();
		int level = R2LManager.ROOT_LEVEL;
		// The step of 2 skips the operators; the first name uses ROOT_LEVEL, names after a
		// qualifier SELF_LEVEL.
		for (int i = 0; i < count; i += 2) {
			AST id = path.get(i);
			List<String> selects = new ArrayList<String>();
			for (AST s = id.getFirstChild(); s != null; s = s.getNextSibling()) {
				if (s.getType() == T_BRACKET_GROUP) {
					selects.add(s.getText());
				}
			}
			// the types of the names' declarations are resolved in the scope reached so far
			IRfScopeElement at = scope.scopeElement instanceof RfDefElement ? ((RfDefElement) scope.scopeElement).getNamedElement()
					: scope.scopeElement;
			R2LScopeContainer next = manager.resolveName(scope, level, id.getText(), null, false, selects, false,
					at == null ? null : RfTypesResolver.forProject(at, manager.getProject(), 0));
			// On failure the names resolved so far are kept in result.nameList.
			if (next == null) {
				result.nameList = names;
				return null;
			}
			names.add(id.getText());
			// A copy, so names added later do not change this container's list.
			next.names = new ArrayList<String>(names);
			scope = next;
			// A name without a scope element ends the walk early; the names after it are not
			// resolved, and the container returned stands for it.
			if (scope.scopeElement == null) {
				break;
			}
			level = R2LManager.SELF_LEVEL;
		}
		result.nameList = names;
		return scope;
	}

	/**
	 * The argument list context: the callee is resolved from the current scope;
	 * the written arguments become the path parts.
	 */
	private IRfNamedElement[] walkArguments(R2LScopeContainer start, R2LScopeContainer scope, AST args, int accessKind, String typed) {
		AST calleeNode = null;
		String instanceType = null;
		if (args != null) {
			for (AST a = args.getFirstChild(); a != null; a = a.getNextSibling()) {
				if (a.getType() == R2LParserTokenTypes.VERILOG_ARG) {
					pathParts.add(a.getText());
				} else if (a.getType() == R2LParserTokenTypes.ALIAS) {
					calleeNode = a;
				} else if (a.getType() == R2LParserTokenTypes.TYPE_DECLARATION) {
					instanceType = a.getText();
				}
			}
		}
		// Only the parser's named-connection context adds a TYPE_DECLARATION to the list.
		if (instanceType != null && calleeNode != null) {
			// a named connection of an instance: the ports of its type not connected yet
			List<String> connected = new ArrayList<String>();
			for (String part : pathParts) {
				if (part.startsWith(".")) {
					// ".a(x)" gives "a" and ".b" gives "b"; positional arguments are not counted.
					connected.add(part.substring(1, part.indexOf('(') > 0 ? part.indexOf('(') : part.length()));
				}
			}
			return manager.findInstanceElements(instanceType, calleeNode.getText(), connected, typed);
		}
		R2LScopeContainer callee = start;
		if (calleeNode != null) {
			List<AST> calleePath = new ArrayList<AST>();
			for (AST c = calleeNode.getFirstChild(); c != null; c = c.getNextSibling()) {
				calleePath.add(c);
			}
			// The callee's last name, for example "run" for "obj.run(".
			lastName = calleePath.isEmpty() ? null : calleePath.get(calleePath.size() - 1).getText();
			R2LScopeContainer resolved = resolvePath(start, calleePath, calleePath.size(), new R2LResultContainer());
			// An unresolved callee, or one without a type, falls back to start.
			if (resolved != null && resolved.type != null) {
				callee = resolved;
			}
		}
		container = callee;
		// A callee without a scope element takes the one of start, on a new container.
		if (callee.scopeElement == null) {
			callee = new R2LScopeContainer(callee);
			callee.scopeElement = start.scopeElement;
			container = callee;
		}
		// Only a qualified typed name passes the scope of its qualifiers.
		R2LScopeContainer typeContainer = accessKind == NO_ACCESS ? null : scope;
		return manager.resolveHierarchicalElements(callee, typeContainer, null, accessKind, pathParts, lastName, typed, false);
	}

	/**
	 * The left side of an assignment, resolved to find the type the right side
	 * should have.
	 */
	private R2LScopeContainer resolveTarget(R2LScopeContainer start, AST target) {
		List<AST> path = new ArrayList<AST>();
		for (AST c = target.getFirstChild(); c != null; c = c.getNextSibling()) {
			path.add(c);
		}
		if (path.isEmpty()) {
			return null;
		}
		R2LScopeContainer resolved = resolvePath(start, path, path.size(), new R2LResultContainer());
		// A target that reaches no scope element counts as unresolved.
		return resolved != null && resolved.scopeElement != null ? resolved : null;
	}

	private static int accessKindOf(AST operator) {
		return operator.getType() == T_COLON_COLON ? SCOPE_ACCESS : DOT_ACCESS;
	}

	private static String lastQualifier(List<AST> path) {
		return path.size() > 2 ? path.get(path.size() - 3).getText() : null;
	}

	private static String enclosingName(R2LScopeContainer start) {
		// null when start is not an IRfScope or has no named element.
		IRfScopeElement e = start.scopeElement;
		if (e instanceof IRfScope && ((IRfScope) e).getNamedElement() != null) {
			return ((IRfScope) e).getNamedElement().getName();
		}
		return null;
	}
}
