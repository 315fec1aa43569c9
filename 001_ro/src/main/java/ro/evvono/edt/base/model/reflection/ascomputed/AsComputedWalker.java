package ro.evvono.edt.base.model.reflection.ascomputed;

import antlr.TreeParser;
import antlr.collections.AST;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.etools.eparser.EAST;

/**
 * Translates e method layers and expressions into the Java that the as_computed classes are
 * compiled from (runtime in ascomputed.base: _Int, __etools_string, EList, AsComputedBase).
 * Names follow the model: fields, variables and arguments use their javaName(), methods their e
 * name (to_string is toEString), the method result is __etools_result. The tree must have been
 * through the semantic walk, whose resolved elements sit on the nodes.
 * <p>
 * Translated: action blocks, var, assignments (=, +=, -=), if/else, while, return, compute and
 * method call actions; literals, names (an as computed macro's placeholders too), field and method access (not the implicit it of .x),
 * arithmetic, bitwise, comparison, logical and conditional operators. An action holding any other
 * construct becomes a call of error() naming it, so running the code reports it instead of
 * computing a wrong value; expr() gives null for such an expression.
 */
public class AsComputedWalker extends TreeParser implements RfWalkerTokenTypes {

	private final RfProject project;
	private final RfModule module;

	/** Log the constructs that could not be translated. */
	private final boolean logErrors;

	/**
	 * The tree is a bare expression evaluated in a wrapper of the global context: struct members
	 * named without a target are not prefixed with this.
	 */
	private final boolean expressionOnly;

	private final Set<RfType> referredTypes = new HashSet<RfType>();

	/** The struct members asked for translation by this walk that were not asked before. */
	private boolean newElementsToTranslate;

	/** Java return type of the method being translated, "void" for none. */
	private String returnType = "void";

	/** Constructs that could not be translated, and the message of the last one. */
	private int untranslatedCount;
	private String problem;

	/**
	 * The module info and e project are those the tree was built in; the translation reads only
	 * the elements resolved on the nodes.
	 */
	public AsComputedWalker(RfProject project, EModuleInfo moduleInfo, RfModule module, IEProject eProject,
			boolean logErrors, boolean expressionOnly) {
		this.project = project;
		this.module = module;
		this.logErrors = logErrors;
		this.expressionOnly = expressionOnly;
	}

	/**
	 * Starts a new translation: forgets the referred types and the new elements of earlier ones.
	 */
	public void start() {
		referredTypes.clear();
		newElementsToTranslate = false;
		untranslatedCount = 0;
		problem = null;
		returnType = "void";
	}

	public Set<RfType> getReferredTypes() {
		return referredTypes;
	}

	public boolean hasNewElementsToTranslate() {
		return newElementsToTranslate;
	}

	/**
	 * Translates the method layer whose METHOD_STRUCT_MEMBER node is given and stores the code in
	 * the layer.
	 */
	public void method_struct_member_translate(AST methodAST) {
		RfMethodLayer layer = SemanticUtils.getTransientScope(RfMethodLayer.class, methodAST);
		if (layer == null) {
			return;
		}
		RfMethod method = layer.getMethod();
		// A method without a result, or whose type has no Java name, gets "void", so every return
		// in it becomes a bare return.
		returnType = method == null || method.javaTypeName() == null ? "void" : method.javaTypeName();
		if (method != null && method.getParentStruct() != null) {
			referredTypes.add(method.getParentStruct());
		}
		StringBuilder code = new StringBuilder();
		for (AST child = methodAST.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getType() == ACTION_BLOCK) {
				actionBlock(child, code, "        ");
			}
		}
		// The referred types are copied, so a later start() clearing the set leaves the layer's
		// set unchanged.
		layer.setJavaCode(code.toString(), "", new HashSet<RfType>(referredTypes));
	}

	/**
	 * The Java expression for the e expression, or null when a part of it cannot be translated.
	 */
	public String expr(AST node) {
		int before = untranslatedCount;
		String result = expression(node);
		// Counting from the value before this call keeps failures noted by earlier calls from
		// rejecting this expression.
		return untranslatedCount == before ? result : null;
	}

	// ---------------------------------------------------------------- actions

	void actionBlock(AST block, StringBuilder out, String indent) {
		for (AST action = block.getFirstChild(); action != null; action = action.getNextSibling()) {
			action(action, out, indent);
		}
	}

	/**
	 * Appends the Java of the action; an action with a part that cannot be translated becomes a
	 * call of error() naming that part.
	 */
	private void action(AST node, StringBuilder out, String indent) {
		int before = untranslatedCount;
		// The action is built apart so that, when any part of it fails, none of its partial text
		// reaches out.
		StringBuilder statement = new StringBuilder();
		translateAction(node, statement, indent);
		if (untranslatedCount == before) {
			out.append(statement);
		} else {
			// problem holds the message of the last failure noted, so an action with several
			// failures names only the last one.
			out.append(indent).append("error(new __etools_string(").append(stringLiteral(problem)).append("));\n");
			// reported here, not again by the enclosing actions
			untranslatedCount = before;
		}
	}

	private void translateAction(AST node, StringBuilder out, String indent) {
		switch (node.getType()) {
		case ACTION_BLOCK:
			out.append(indent).append("{\n");
			actionBlock(node, out, indent + "    ");
			out.append(indent).append("}\n");
			break;
		case VAR_ACTION:
			varAction(node, out, indent);
			break;
		case ASSIGN_ACTION:
			out.append(indent).append(assignTarget(node.getFirstChild())).append(" = ")
					.append(expression(node.getFirstChild().getNextSibling())).append(";\n");
			break;
		case PLUS_ASSIGN_ACTION:
		case MINUS_ASSIGN_ACTION: {
			AST lhs = node.getFirstChild();
			String target = assignTarget(lhs);
			String op = node.getType() == PLUS_ASSIGN_ACTION ? "add" : "subtract";
			// x += y becomes x = x.add(y), with the target translated twice. For a field this
			// gives this.x = this.x.add(...).
			out.append(indent).append(target).append(" = ").append(expression(lhs)).append('.').append(op).append('(')
					.append(expression(lhs.getNextSibling())).append(");\n");
			break;
		}
		case IF_ACTION:
			ifAction(node, out, indent);
			break;
		case WHILE_ACTION: {
			AST cond = node.getFirstChild();
			out.append(indent).append("while (").append(expression(cond)).append(") {\n");
			actionBlock(cond.getNextSibling(), out, indent + "    ");
			out.append(indent).append("}\n");
			break;
		}
		case RETURN_ACTION:
			returnAction(node, out, indent);
			break;
		case COMPUTE_ACTION:
			// The value is assigned because not every translated expression is a valid Java
			// statement, a conditional for one.
			out.append(indent).append("__etools_compute_dummy = ").append(expression(node.getFirstChild())).append(";\n");
			break;
		case METHOD_CALL_ACTION:
			out.append(indent).append(expression(node.getFirstChild())).append(";\n");
			break;
		default:
			untranslated(node);
		}
	}

	/**
	 * var name [: type] [= value]; the Java type is that of the declared variable.
	 */
	private void varAction(AST node, StringBuilder out, String indent) {
		AST decl = node.getFirstChild();
		AST name = decl == null ? null : decl.getFirstChild();
		RfVar var = name == null ? null : SemanticUtils.getTransientResult(RfVar.class, name);
		// Without a resolved variable that has a Java type, the whole var action becomes an
		// error() call.
		if (var == null || var.javaTypeName() == null) {
			untranslated(node);
			return;
		}
		if (var.getAssociatedBaseType() != null) {
			referredTypes.add(var.getAssociatedBaseType());
		}
		String type = var.javaTypeName();
		// name [value], or name type [value]
		AST value = name.getNextSibling();
		// With TYPE_SPECIFIED the sibling after the name is the type, so the value is one sibling
		// further.
		if (value != null && decl.getType() == TYPE_SPECIFIED) {
			value = value.getNextSibling();
		}
		// Without a value the local gets the default of its Java type, such as _Int.ZERO, so it is
		// always initialized in Java.
		out.append(indent).append(type).append(' ').append(var.javaName()).append(" = ")
				.append(value != null ? expression(value) : defaultValue(type)).append(";\n");
	}

	private void ifAction(AST node, StringBuilder out, String indent) {
		AST cond = node.getFirstChild();
		AST then = cond.getNextSibling();
		out.append(indent).append("if (").append(expression(cond)).append(") {\n");
		actionBlock(then, out, indent + "    ");
		out.append(indent).append("}\n");
		AST otherwise = then.getNextSibling();
		if (otherwise != null) {
			out.append(indent).append("else {\n");
			// The else part is either a block or a single action, such as a nested if; both are
			// wrapped in braces here.
			if (otherwise.getType() == ACTION_BLOCK) {
				actionBlock(otherwise, out, indent + "    ");
			} else {
				action(otherwise, out, indent + "    ");
			}
			out.append(indent).append("}\n");
		}
	}

	private void returnAction(AST node, StringBuilder out, String indent) {
		AST value = node.getFirstChild();
		// A bare expression has no method to return from, so a return ends it by throwing, and its
		// value is not translated.
		if (expressionOnly) {
			out.append(indent).append("throw new AsComputedReturnException();\n");
		} else if ("void".equals(returnType)) {
			out.append(indent).append("return;\n");
		} else if (value == null) {
			// A return without a value gives back the result as assigned so far.
			out.append(indent).append("return __etools_result;\n");
		} else {
			out.append(indent).append("return ").append(expression(value)).append(";\n");
		}
	}

	private String assignTarget(AST lhs) {
		// Only a name or a field access can be a Java assignment target. Anything else makes the
		// action an error() call.
		if (lhs.getType() == ID || lhs.getType() == FIELD_ACCESS_EXPR) {
			return expression(lhs);
		}
		return untranslated(lhs);
	}

	// ---------------------------------------------------------------- expressions

	private String expression(AST node) {
		// A missing operand becomes "null" without being counted as untranslated.
		if (node == null) {
			return "null";
		}
		AST first = node.getFirstChild();
		switch (node.getType()) {
		case NUMERIC_LITERAL: {
			_Int number = ExprEvalWalker.parseNumber(node.getText());
			// The parsed value, with its prefix and K/M multiplier already applied, is emitted
			// with radix 10, so its text must be decimal.
			return number != null ? "new _Int(\"" + number + "\", 10)" : untranslated(node);
		}
		case STRING_LITERAL:
			return "new __etools_string(" + stringLiteral(node.getText()) + ")";
		case TRUE:
			return "Boolean.TRUE";
		case FALSE:
			return "Boolean.FALSE";
		case NULL:
			return "null";
		case UNDEF:
		case MAX_INT:
		case MIN_INT:
		case MAX_UINT:
		case MAX_LONGINT:
		case MIN_LONGINT:
		case MAX_LONGUINT:
			// the constants of AsComputedBase
			return node.getText().toUpperCase();
		case ID:
		case AS_COMPUTED_REPLACEMENT_TERM:
			return name(node, true);
		case PAREN_EXPR:
			return "(" + expression(first) + ")";
		case FIELD_ACCESS_EXPR:
			return expression(first) + "." + name(first.getNextSibling(), false);
		case METHOD_INVOCATION_EXPR:
			return methodCall(node, true);
		case METHOD_ACCESS_EXPR:
			return expression(first) + "." + methodCall(first.getNextSibling(), false);
		case PLUS:
			return binary(node, "add");
		case MINUS:
			return binary(node, "subtract");
		case MUL:
			return binary(node, "multiply");
		case DIV:
			return binary(node, "divide");
		case MOD:
			return binary(node, "mod");
		case AND:
			return binary(node, "and");
		case OR:
			return binary(node, "or");
		case XOR:
			return binary(node, "xor");
		case SHL:
			// The shift count is passed as a Java int through intValue().
			return expression(first) + ".shiftLeft(" + expression(first.getNextSibling()) + ".intValue())";
		case SHR:
			return expression(first) + ".shiftRight(" + expression(first.getNextSibling()) + ".intValue())";
		case UNARY_MINUS:
			return expression(first) + ".negate()";
		case UNARY_PLUS:
			return expression(first);
		case NOT:
			return expression(first) + ".not()";
		case EQUAL:
			// Objects.equals lets a null operand, from NULL or from an untranslated part, be
			// compared without a NullPointerException.
			return "java.util.Objects.equals(" + expression(first) + ", " + expression(first.getNextSibling()) + ")";
		case NOT_EQUAL:
			return "!java.util.Objects.equals(" + expression(first) + ", " + expression(first.getNextSibling()) + ")";
		case LT:
			return compare(node, "<");
		case LTE:
			return compare(node, "<=");
		case GT:
			return compare(node, ">");
		case GTE:
			return compare(node, ">=");
		case LAND:
			return "(" + expression(first) + " && " + expression(first.getNextSibling()) + ")";
		case LOR:
			return "(" + expression(first) + " || " + expression(first.getNextSibling()) + ")";
		case LNOT:
			return "!(" + expression(first) + ")";
		case CONDITIONAL_OP: {
			AST then = first.getNextSibling();
			return "(" + expression(first) + " ? " + expression(then) + " : " + expression(then.getNextSibling()) + ")";
		}
		default:
			return untranslated(node);
		}
	}

	private String binary(AST node, String method) {
		AST left = node.getFirstChild();
		return expression(left) + "." + method + "(" + expression(left.getNextSibling()) + ")";
	}

	private String compare(AST node, String operator) {
		AST left = node.getFirstChild();
		// For example, a < b gives (a.compareTo(b) < 0).
		return "(" + expression(left) + ".compareTo(" + expression(left.getNextSibling()) + ") " + operator + " 0)";
	}

	/**
	 * A name: me, a variable or argument, or a struct member (asked for translation). Members
	 * named without a target belong to this, except in a bare expression.
	 */
	private String name(AST node, boolean withoutTarget) {
		if (node == null) {
			return untranslated(null);
		}
		// me is matched by its text before any resolved element is looked at.
		if ("me".equals(node.getText())) {
			return "this";
		}
		RfNamedElement element = SemanticUtils.getTransientResult(RfNamedElement.class, node);
		// Variables, arguments and dummy fields are locals of the Java code. They take no "this."
		// and need no translation.
		if (element instanceof RfVar || element instanceof RfDummyField) {
			return element.javaName();
		}
		if (element instanceof RfField) {
			RfField field = (RfField) element;
			// Only a field first asked for by this walk sets newElementsToTranslate, so the flag
			// tells whether this walk added work.
			if (!field.isAsComputedTranslate()) {
				field.asComputedTranslate();
				newElementsToTranslate = true;
			}
			if (field.getParentStruct() != null) {
				referredTypes.add(field.getParentStruct());
			}
			return (withoutTarget && !expressionOnly ? "this." : "") + field.javaName();
		}
		return untranslated(node);
	}

	/**
	 * name(args): predefined methods are those of the runtime, the others are asked for
	 * translation.
	 */
	private String methodCall(AST node, boolean withoutTarget) {
		if (node == null || node.getType() != METHOD_INVOCATION_EXPR || node.getFirstChild() == null) {
			return untranslated(node);
		}
		AST nameNode = node.getFirstChild();
		RfMethod method = SemanticUtils.getTransientResult(RfMethod.class, nameNode);
		if (method == null) {
			return untranslated(node);
		}
		if (!(method instanceof RfPredefinedMethod)) {
			if (!method.isAsComputedTranslate()) {
				method.asComputedTranslate(project);
				// The flag is set only when asComputedTranslate actually marked the method, since
				// the call may leave it unmarked.
				newElementsToTranslate |= method.isAsComputedTranslate();
			}
			RfStruct owner = method.getParentStruct();
			if (owner != null) {
				referredTypes.add(owner);
			}
		}
		StringBuilder call = new StringBuilder();
		// Predefined methods belong to the runtime and are called without "this.". Other methods
		// get it, except in a bare expression.
		if (withoutTarget && !expressionOnly && !(method instanceof RfPredefinedMethod)) {
			call.append("this.");
		}
		call.append("to_string".equals(method.getName()) ? "toEString" : method.getName()).append('(');
		AST args = nameNode.getNextSibling();
		if (args != null) {
			boolean firstArg = true;
			for (AST arg = args.getFirstChild(); arg != null; arg = arg.getNextSibling()) {
				if (!firstArg) {
					call.append(", ");
				}
				call.append(expression(arg));
				firstArg = false;
			}
		}
		return call.append(')').toString();
	}

	/**
	 * Notes a construct that cannot be translated, naming it and where it is; the action holding it
	 * becomes a call of error() with this message. Returns a placeholder for the expression.
	 */
	private String untranslated(AST node) {
		untranslatedCount++;
		String what = node == null ? "missing node" : (node.getText() + " (" + node.getType() + ")");
		// Only EAST nodes carry a line.
		String where = node instanceof EAST ? " at line " + ((EAST) node).getLine() : "";
		String file = module != null ? " in " + module.getName() : "";
		String message = "as_computed: cannot translate " + what + where + file;
		if (logErrors) {
			DVTLogger.INSTANCE.logError(message);
		}
		problem = message;
		// The "null" placeholder keeps the Java text well formed; the action or expr() discards it
		// anyway.
		return "null";
	}

	// ---------------------------------------------------------------- literals

	/**
	 * A Java string literal for the text; an e string literal keeps its quotes and escapes.
	 */
	static String stringLiteral(String text) {
		// Text already in quotes is taken as an e literal and used as it is. Other text has \, "
		// and newlines escaped, so a"b gives "a\"b".
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text;
		}
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static String defaultValue(String javaType) {
		// A list type gets an empty list and any other object type null. Only these four types get
		// a non-null default.
		if (javaType.startsWith("EList<") || javaType.startsWith("EKeyedList<")) {
			return "new " + javaType + "()";
		}
		if ("_Int".equals(javaType)) {
			return "_Int.ZERO";
		}
		if ("Boolean".equals(javaType)) {
			return "Boolean.FALSE";
		}
		if ("Double".equals(javaType)) {
			return "0D";
		}
		return "null";
	}
}
