package ro.evvono.edt.base.ui.namechecker;

import antlr.TreeParser;
import antlr.collections.AST;

import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.etools.eparser.EAST;

/**
 * Walks the syntax tree of an e module (as the module parser builds it, node types of RfWalkerTokenTypes)
 * and collects the declared names by the naming convention kind they are checked as (the e kinds of
 * PrefConst: PACKAGE, PREPROC_DEFINE, MACRO_PATTERN, TYPE, ENUM_ITEM, STRUCT, UNIT, FIELD, LIST_FIELD,
 * METHOD, TCM, EVENT, VARIABLE). Each name is stored with the dot-separated names of the structs around it.
 */
public class NameCheckerWalker extends TreeParser implements RfWalkerTokenTypes {

	/** True while a walk is running. */
	public boolean checking;

	private final ASTIdentifierMap identifierMap = new ASTIdentifierMap();

	public void walkRoot(AST root) {
		// true only while walkRoot runs.
		checking = true;
		// A null root walks nothing.
		for (AST child = root == null ? null : root.getFirstChild(); child != null; child = child.getNextSibling())
			walk(child, "");
		checking = false;
	}

	public ASTIdentifierMap getIdentifierMap() {
		return identifierMap;
	}

	private void walk(AST node, String scope) {
		AST first = node.getFirstChild();
		switch (node.getType()) {
		// Cases that return do not walk their children. TYPE_STATEMENT breaks so that its enum
		// items are collected.
		case PACKAGE_STATEMENT:
			add(first, "PACKAGE", scope);
			return;
		case PREPROC_DEF_STATEMENT:
			add(first, "PREPROC_DEFINE", scope);
			return;
		case DEFINE_AS_STATEMENT:
			// <name'kind>: the name part of the macro
			add(first == null ? null : first.getFirstChild(), "MACRO_PATTERN", scope);
			return;
		case TYPE_STATEMENT:
			add(first, "TYPE", scope);
			break;
		case ENUM_ITEM:
			add(first, "ENUM_ITEM", scope);
			return;
		case STRUCT_STATEMENT:
		case UNIT_STATEMENT:
			add(first, node.getType() == UNIT_STATEMENT ? "UNIT" : "STRUCT", scope);
			// Members are stored under the struct name, e.g. scope "a" and struct b give "a.b".
			scope = join(scope, first);
			break;
		case EXTEND_STRUCT_STATEMENT:
			// The extended struct's name is the last child of the first child. An extension
			// declares no new name, it only sets the scope.
			scope = join(scope, lastChild(first));
			break;
		case FIELD_STRUCT_MEMBER: {
			AST type = first == null ? null : first.getNextSibling();
			// A field is a list field when its type node's first child is LIST_TYPE.
			boolean list = type != null && type.getFirstChild() != null && type.getFirstChild().getType() == LIST_TYPE;
			add(first, list ? "LIST_FIELD" : "FIELD", scope);
			break;
		}
		case METHOD_STRUCT_MEMBER:
			// A method with "event" meta is checked as a TCM.
			add(first, node instanceof EAST && ((EAST) node).getMeta("event") != null
					? "TCM" : "METHOD", scope);
			break;
		case EVENT_STRUCT_MEMBER:
			add(first, "EVENT", scope);
			return;
		case TYPE_FROM_EXPR:
		case TYPE_SPECIFIED:
			add(first, "VARIABLE", scope);
			break;
		default:
			break;
		}
		for (AST child = first; child != null; child = child.getNextSibling())
			walk(child, scope);
	}

	private void add(AST name, String category, String scope) {
		// Only plain identifiers are recorded; other name forms are skipped.
		if (name == null || name.getType() != ID)
			return;
		identifierMap.addIdentifier(name, category, scope, name.getLine());
	}

	private static AST lastChild(AST node) {
		AST last = node == null ? null : node.getFirstChild();
		while (last != null && last.getNextSibling() != null)
			last = last.getNextSibling();
		return last;
	}

	private static String join(String scope, AST name) {
		if (name == null)
			return scope;
		// Top-level names have an empty scope, so no leading dot.
		return scope.isEmpty() ? name.getText() : scope + "." + name.getText();
	}
}
