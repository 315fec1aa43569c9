package ro.evvono.edt.base.r2lparser;

import java.util.ArrayList;
import java.util.List;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.collections.AST;

/**
 * Walks the AST of an {@link R2LParser}: resolves the access path name by name through
 * {@link R2LManager#resolveScope} and asks the manager for the elements (or files) that fit the
 * rule of the root.
 */
public class R2LWalker implements R2LWalkerTokenTypes {

	private final R2LManager manager;

	/**
	 * The tokens the parser read, the one before the cursor first (set by the caller from
	 * {@link R2LTokenizer#tokens}); the offset of the last one, where the expression starts, is the
	 * position the names are resolved at.
	 */
	public List<Token> tokens;

	public R2LWalker(R2LManager manager) {
		this.manager = manager;
	}

	public R2LResultContainer walk(AST tree, R2LScopeContainer start) throws RecognitionException {
		R2LResultContainer result = new R2LResultContainer();
		// A failed parse yields an empty result.
		if (tree == null) {
			return result;
		}
		List<AST> path = new ArrayList<AST>();
		AST name = null;
		AST argName = null;
		AST args = null;
		for (AST child = tree.getFirstChild(); child != null; child = child.getNextSibling()) {
			int type = child.getType();
			// NAME, SDL_ARG_NAME and ARGS only occur under a scenario invocation root.
			if (type == ID || type == DOT || type == COLON) {
				path.add(child);
			} else if (type == NAME) {
				name = child;
			} else if (type == SDL_ARG_NAME) {
				argName = child;
			} else if (type == ARGS) {
				args = child;
			}
		}
		// The path must end with the ID being typed; the parser always builds it so.
		if (path.isEmpty() || path.get(path.size() - 1).getType() != ID) {
			throw new NoViableAltException(tree);
		}
		String typed = path.get(path.size() - 1).getText();
		int rule = tree.getType();
		result.prefix = typed;
		result.rule = rule;
		result.initialScope = start == null ? null : start.scope;

		// "pkg::" before the text typed names the package of a type
		String packageName = null;
		// The parser always puts an ID before a COLON node, so size - 3 is the package name. A
		// package-qualified name skips resolution and uses a copy of start.
		if (path.size() > 1 && path.get(path.size() - 2).getType() == COLON) {
			packageName = path.get(path.size() - 3).getText();
		}
		List<String> names = new ArrayList<String>();
		R2LScopeContainer scope = packageName != null ? new R2LScopeContainer(start)
				: resolvePath(start, path, path.size() - 1, names);
		result.path = names;
		// An unresolvable qualifier still reports prefix, rule and the names resolved so far, but
		// no candidates.
		if (scope == null) {
			return result;
		}
		switch (rule) {
		case IMPORT_RULE:
			result.fileCandidates = manager.getFileProposals(typed);
			break;
		case STRUCT_LIKE_RULE:
		case EXTEND_TYPE_RULE:
		case IS_SUBTYPE_RULE:
		case AS_A_INSIDE_RULE:
		case FIELD_DECL_RULE:
		case VAR_NEW_RULE:
			// the types (package, member, ancestor, prefix, keyword)
			result.candidates = manager.getStructProposals(packageName, null, null, typed, null);
			break;
		case SDL_SCENARIO_INVOCATION_RULE:
			R2LScopeContainer scenario = null;
			if (name != null) {
				List<AST> scenarioPath = new ArrayList<AST>();
				for (AST c = name.getFirstChild(); c != null; c = c.getNextSibling()) {
					scenarioPath.add(c);
				}
				// The scenario path is resolved in full, its last name included.
				scenario = resolvePath(start, scenarioPath, scenarioPath.size(), new ArrayList<String>());
			}
			if (scenario == null || scenario.scope == null) {
				return result;
			}
			scope = scenario;
			// the parameters of the scenario not given yet, or the values of the one named
			List<String> given = new ArrayList<String>();
			if (args != null) {
				for (AST a = args.getFirstChild(); a != null; a = a.getNextSibling()) {
					given.add(a.getText());
				}
			}
			// name is not null here: scenario is null without it.
			result.candidates = manager.getSdlParamProposals(start, false, name.getText(), scenario, false, typed,
					argName == null ? null : argName.getText(), given.isEmpty(), given);
			break;
		case SIMPLE_EXP_RULE:
		case EQUALS_EXP_RULE:
		case SLN_TOKEN_RULE:
			// the members of the scope (scope, package, type, prefix, last token): variables,
			// arguments, fields, methods; unqualified names are members of the enclosing struct
			// ("me") as well
			result.candidates = manager.getTypeMemberProposals(scope, packageName, null, typed, true);
			break;
		default:
			throw new NoViableAltException(tree);
		}
		result.scope = scope.scope;
		result.scopeDeterminant = scope.scopeDeterminant;
		return result;
	}

	/**
	 * Resolves the first count nodes of the path (names and operators) from start; the names
	 * walked go to names. Null when a name could not be resolved.
	 */
	private R2LScopeContainer resolvePath(R2LScopeContainer start, List<AST> path, int count, List<String> names) {
		R2LScopeContainer scope = new R2LScopeContainer(start);
		// Every name of the path is resolved at the same offset, the start of the expression.
		int position = position();
		for (int i = 0; i < count; i++) {
			AST id = path.get(i);
			if (id.getType() != ID) {
				continue;
			}
			String[] genericTypes = null;
			boolean call = false;
			int resolveMode = 0;
			for (AST g = id.getFirstChild(); g != null; g = g.getNextSibling()) {
				String text = g.getText();
				if (g.getType() == PAREN_GROUP) {
					call = true;
					// "(T)": the one argument, a type for as_a() and get_enclosing_unit()
					if (text.length() >= 2 && text.indexOf(',') < 0) {
						genericTypes = new String[] { text.substring(1, text.length() - 1).trim() };
					}
				} else if (g.getType() == BRACKET_GROUP) {
					// an index selects an item of a list
					resolveMode = 1;
				}
			}
			R2LScopeContainer next = manager.resolveScope(scope, id.getText(), genericTypes, call, resolveMode,
					"as_a".equals(id.getText()), false, position);
			if (next == null) {
				return null;
			}
			names.add(id.getText());
			// Each scope gets its own copy of the names up to it.
			next.path = new ArrayList<String>(names);
			scope = next;
		}
		return scope;
	}

	/**
	 * The offset where the expression starts: that of the last token read (EOF aside), or -1 without one.
	 */
	private int position() {
		if (tokens != null) {
			// The last token in the list is the leftmost one read, where the expression starts.
			for (int i = tokens.size() - 1; i >= 0; i--) {
				Token t = tokens.get(i);
				if (t instanceof R2LToken && t.getType() != Token.EOF_TYPE) {
					return ((R2LToken) t).getOffset();
				}
			}
		}
		return -1;
	}
}
