package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfScopeDefElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker that resolves the references of a parsed file and reports semantic errors.
 * It descends through the declarations into the scope layers the RfWalker linked to their nodes
 * and resolves the names the expressions of constraints, field values and activity traversals
 * use, and the component paths of binds; a name that resolves to nothing is reported by the
 * resolution and marked unresolved. Binds, calls, covergroup instances, assignments and do
 * statements get the checks SemanticUtils holds for them; the fields a struct literal names are
 * members of the struct type it is the value of. The
 * names of options, bins, ports of a port map, symbols and join labels,
 * type paths, target code, foreign declarations and the branch of a compile if the RfWalker did
 * not build are not looked up.
 */
public class SemanticWalker extends TreeParser implements SemanticWalkerTokenTypes {

	/**
	 * Marks a reference that was looked up and not found, so it is not looked up again; the other
	 * walkers share it and compare by identity.
	 */
	public static final RfNamedElement UNRESOLVED_ELEMENT = new RfDummyElement("<unresolved>");

	RfProject rfp;
	IDVTFileInstance fileInstance;
	ParserPath parserPath;
	int fileIndex;
	RfFileDef fileDef;
	RfDefElement currentScopeLayer;
	Determinant determinant;
	RfTemplateInstance templateInstance; // for template re-parse

	/** The type whose enum items a name may be: the other side of a comparison, the target of an
	 * assignment, a field value, a dist or a match, the parameter of a call argument, the return
	 * type of a function for its return values */
	private RfNamedElement assignmentScope;
	/** The traversed type whose members the names of inline constraints are */
	private RfNamedElement inlineScope;

	/**
	 * The walk starts with the file definition as its scope layer and with the main determinant.
	 */
	public SemanticWalker(RfProject rfp, IDVTFileInstance fileInstance, RfFileDef fileDef) {
		this.rfp = rfp;
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		parserPath = fileDef.getParserPath();
		fileIndex = fileInstance.getIndex();
		tokenNames = TypesWalker._tokenNames;
		determinant = RfPackage.MAIN_DETERMINANT;
		currentScopeLayer = fileDef;
	}

	public void setTemplateReparse(RfTemplateInstance templateInstance, RfDefElement layer) {
		this.templateInstance = templateInstance;
		this.currentScopeLayer = layer;
	}
	/**
	 * Resolves the references of a file: the MODEL root's items.
	 */
	public void model(AST root) throws RecognitionException {
		if (root == null) {
			return;
		}
		if (root.getType() != MODEL) {
			throw new RecognitionException("MODEL expected", parserPath.toString(), root.getLine());
		}
		walk(root.getFirstChild(), false);
	}

	/**
	 * Resolves again, for one instance of a template type, the references of the template's
	 * declaration (a copy of its tree whose root is linked to the instance layer, which
	 * setTemplateReparse made the current layer).
	 */
	public void reparse_template_instance(AST root, RfTemplateInstance templateInstance) throws RecognitionException {
		if (root == null) {
			return;
		}
		this.templateInstance = templateInstance;
		setCurrentDeterminant();
		walk(root.getFirstChild(), false);
	}

	/**
	 * Resolves the names of one expression (the tree parseExpression gives) in the current layer.
	 */
	public void expression(AST root) throws RecognitionException {
		if (root == null) {
			return;
		}
		setCurrentDeterminant();
		node(root, false);
	}

	/** Walks the siblings from the first one; constraint tells whether they stand in a constraint */
	private void walk(AST first, boolean constraint) {
		for (AST n = first; n != null; n = n.getNextSibling()) {
			node(n, constraint);
			n = staticPathEnd(n);
		}
	}

	/**
	 * The last node of a static path a::b . c, whose . and c follow the STATIC_REF_PATH node as its
	 * siblings; the node itself for any other node
	 */
	private static AST staticPathEnd(AST n) {
		AST dot = n.getNextSibling();
		if (n.getType() == STATIC_REF_PATH && dot != null && dot.getType() == DOT && dot.getFirstChild() == null
				&& dot.getNextSibling() != null) {
			return dot.getNextSibling();
		}
		return n;
	}

	/**
	 * Walks one node; gives the element a name or a path resolved to, else null.
	 */
	private RfNamedElement node(AST n, boolean constraint) {
		switch (n.getType()) {
		case LITERAL_package:
		case LITERAL_action:
		case LITERAL_component:
		case STRUCT_DECLARATION:
		case EXTEND_ACTION:
		case EXTEND_COMPONENT:
		case EXTEND_STRUCT:
		case EXTEND_ENUM:
		case FUNCTION_DECLARATION:
		case EXEC_BLOCK:
		case LITERAL_activity:
		case LITERAL_foreach:
		case LITERAL_forall:
		case ACTIVITY_REPEAT:
		case ACTIVITY_REPLICATE:
		case LITERAL_covergroup:
		case INLINE_COVERGROUP: {
			RfDefElement prevLayer = currentScopeLayer;
			Determinant prevDeterminant = determinant;
			RfDefElement layer = SemanticUtils.getTransientScope(RfDefElement.class, n);
			if (layer != null) {
				currentScopeLayer = layer;
				setCurrentDeterminant();
			}
			walk(n.getFirstChild(), n.getType() == LITERAL_foreach || n.getType() == LITERAL_forall);
			currentScopeLayer = prevLayer;
			determinant = prevDeterminant;
			return null;
		}
		case LITERAL_option:
		case LITERAL_type_option:
		case LITERAL_bins:
		case LITERAL_ignore_bins:
		case LITERAL_illegal_bins:
		case DOT:
		case SYMBOL_CALL:
			// the first child names an option, a bin, a port or a struct field (resolved by its
			// STRUCT_INIT), or the symbol called
			if (n.getFirstChild() != null) {
				walk(n.getFirstChild().getNextSibling(), constraint);
			}
			return null;
		case STRUCT_INIT:
			// { .a = value, ... } given to a struct: each .a is a member of that struct type
			for (AST c = n.getFirstChild(); c != null && assignmentScope instanceof RfStruct; c = c.getNextSibling()) {
				path(c.getFirstChild(), null, assignmentScope, false, constraint);
			}
			walk(n.getFirstChild(), constraint);
			return null;
		case COMPILE_IF_PACKAGE:
		case COMPILE_IF_COMPONENT:
		case COMPILE_IF_ACTION:
		case COMPILE_IF_STRUCT:
		case COMPILE_IF_PROCEDURAL:
		case COMPILE_IF_CONSTRAINT:
		case COMPILE_IF_COVERGROUP:
		case COMPILE_IF_OVERRIDE: {
			// only the branch the RfWalker registered (the if branch when it chose none)
			boolean elseActive = SemanticUtils.getTransientResult(RfNamedElement.class, n) == SemanticUtils.ELSE_BRANCH_ACTIVE;
			boolean inElse = false;
			for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				inElse |= c.getType() == LITERAL_else;
				if (inElse == elseActive || c == n.getFirstChild()) {
					node(c, constraint);
				}
			}
			return null;
		}
		case STATIC_REF_PATH: {
			// its types are resolved by the types walker, a member after them here among the members
			// of the one before; its call arguments are expressions of the current scope; the
			// names after a . that follows it are members of its type
			RfNamedElement result = null;
			for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getType() == FUNCTION_PARAMETER_LIST) {
					walk(c.getFirstChild(), constraint);
				} else if (c.getType() == ID || c.getType() == ESCAPED_ID) {
					RfNamedElement resolved = SemanticUtils.getTransientResult(RfNamedElement.class, c);
					result = resolved != null || result == null ? resolved : path(c, null, result, true, constraint);
				}
			}
			AST end = staticPathEnd(n);
			if (end != n) {
				result = SemanticUtils.valid(result) ? path(end, null, result, false, constraint) : null;
			}
			return result;
		}
		case COMPILE_HAS_EXPR:
		case LITERAL___DVT__STATIC__CONST__OVERRIDE__:
		case LITERAL_join_branch:
		case IMPORT_FUNCTION:
		case IMPORT_CLASS_DECLARATION:
		case TARGET_TEMPLATE_FUNCTION:
			// type names, the build's static const overrides, activity labels and foreign
			// declarations
			return null;
		case EXEC_BLOCK_TARGET_CODE:
			// exec kind language = string: the {{ }} expressions of the string name the members of
			// the current scope
			walk(n.getFirstChild().getNextSibling().getNextSibling(), false);
			return null;
		case CONSTRAINT_EXPRESSION: {
			// a constraint that is a name is a bool or names a constraint block
			RfNamedElement result = node(n.getFirstChild(), true);
			if (!(result instanceof RfMethod)) {
				SemanticUtils.checkIllegalConstraintExpr(rfp, n.getFirstChild(), result, parserPath);
			}
			walk(staticPathEnd(n.getFirstChild()).getNextSibling(), true);
			return null;
		}
		case LITERAL_constraint:
		case CONSTRAINT_IMPLY:
			walk(n.getFirstChild(), true);
			return null;
		case LITERAL_do: {
			// do type [with constraints]: the constraints name the members of the traversed type,
			// else those of the enclosing scopes (the block the RfWalker linked looks in both)
			AST type = n.getFirstChild();
			SemanticUtils.checkTraversalType(rfp, type, null, SemanticUtils.getTransientResult(RfNamedElement.class, type),
					fileIndex, parserPath, fileDef);
			RfDefElement prevLayer = currentScopeLayer;
			RfDefElement layer = SemanticUtils.getTransientScope(RfDefElement.class, n);
			currentScopeLayer = layer != null ? layer : prevLayer;
			inline(type.getNextSibling(), layer != null ? null : SemanticUtils.getTransientResult(RfNamedElement.class, type));
			currentScopeLayer = prevLayer;
			return null;
		}
		case ACTIVITY_ACTION_TRAVERSAL: {
			// handle [[ index ]] [with constraints]: the index is an expression of the current scope;
			// the constraints name the members of the handle's type, else those of the enclosing
			// scopes (the block the RfWalker linked looks in both)
			AST handle = n.getFirstChild();
			RfNamedElement type = typeOf(path(handle, null, false));
			AST c = handle.getNextSibling();
			if (c != null && c.getType() == LBRACK) {
				walk(c.getFirstChild(), constraint);
				c = c.getNextSibling();
				// an item of an array of handles is of the array's action type
				type = type instanceof RfCollectionType
						? SemanticUtils.unwrap(((RfCollectionType) type).getAssociatedType(), true, true) : type;
			}
			RfDefElement prevLayer = currentScopeLayer;
			RfDefElement layer = SemanticUtils.getTransientScope(RfDefElement.class, n);
			if (layer != null && layer.getNamedElement_2() instanceof RfBlock) {
				((RfBlock) layer.getNamedElement_2()).setConstraintScope(null, type);
			}
			currentScopeLayer = layer != null ? layer : prevLayer;
			inline(c, layer != null ? null : type);
			currentScopeLayer = prevLayer;
			return null;
		}
		case EQUAL_EQUAL:
		case NOT_EQUAL:
		case LITERAL_in:
		case EQUAL: {
			// the right side of a comparison may name the items of the left side's enum
			AST left = n.getFirstChild();
			if (left == null) {
				return null;
			}
			AST right = staticPathEnd(left).getNextSibling();
			if (n.getType() != EQUAL && n.getType() != LITERAL_in && right != null && isUndeclared(left)) {
				// a name on the left that is no member may be an item of the right side's enum
				node(left, typeOf(node(right, constraint)), constraint);
				return null;
			}
			RfNamedElement leftResult = node(left, constraint);
			RfNamedElement leftType = typeOf(leftResult);
			if ((n.getType() == EQUAL_EQUAL || n.getType() == NOT_EQUAL) && right != null) {
				// the two sides of a comparison are of compatible types
				RfNamedElement rightResult = node(right, leftType, constraint);
				SemanticUtils.checkIllegalAssignment(rfp, n, left, operand(left, leftResult), right,
						operand(right, rightResult), parserPath);
				right = staticPathEnd(right).getNextSibling();
			}
			walk(right, leftType, constraint);
			return null;
		}
		case LITERAL_bind: {
			// bind first others: each other port or resource is checked against the first one
			AST first = n.getFirstChild();
			RfNamedElement firstResult = node(first, constraint);
			if (first.getNextSibling() != null && first.getNextSibling().getType() == COMPONENT_PATH) {
				// bind pool component_paths: the first one is a pool
				SemanticUtils.checkIsPoolInstance(rfp, currentScopeLayer, first, firstResult, parserPath);
			}
			for (AST c = first.getNextSibling(); c != null; c = c.getNextSibling()) {
				SemanticUtils.checkBindAssignment(rfp, currentScopeLayer, first, firstResult, c, node(c, constraint),
						parserPath);
			}
			return null;
		}
		case COMPONENT_PATH: {
			// a bind's component path: instances from the current scope on, the last but one id
			// (the last one before a .*) may name an action type
			List<SemanticUtils.Identifier> qid = new ArrayList<>();
			AST last = null;
			for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				last = c;
				if (c.getType() == STAR || c.getType() == SELECT_LIST_ITEM) {
					continue;
				}
				int nofSelects = 0;
				for (AST select = c.getNextSibling(); select != null && select.getType() == SELECT_LIST_ITEM;
						select = select.getNextSibling()) {
					walk(select.getFirstChild(), constraint);
					nofSelects++;
				}
				qid.add(new SemanticUtils.Identifier(c, nofSelects));
			}
			SemanticUtils.resolveComponentPath(rfp, determinant, currentScopeLayer, qid,
					last != null && last.getType() == STAR, fileIndex, parserPath, fileDef);
			return null;
		}
		case PROCEDURAL_ASSIGN: {
			// out of a component's init exec blocks, the fields of a component are immutable
			AST left = n.getFirstChild();
			RfNamedElement leftResult = node(left, constraint);
			RfNamedElement scope = SemanticUtils.getNamedElement(rfp, currentScopeLayer);
			RfExecBlock exec = scope == null ? null : scope.getEnclosingScope(RfExecBlock.class);
			if (exec == null || exec.getExecBlockKind().isImmutable()) {
				SemanticUtils.checkImmutableFieldAccess(rfp, left, leftResult, parserPath);
			}
			// the value may name the items of the target's enum
			AST op = staticPathEnd(left).getNextSibling();
			aggregate(op != null && op.getType() == EQUAL ? op.getFirstChild() : null, leftResult);
			walk(op, typeOf(leftResult), constraint);
			return null;
		}
		case LITERAL_return: {
			// the value may name the items of the function's return type's enum
			RfNamedElement scope = SemanticUtils.getNamedElement(rfp, currentScopeLayer);
			RfMethod method = scope == null ? null : scope.getEnclosingScope(RfMethod.class);
			if (method != null) {
				RfField result = new RfField(method.getName(), method.getDataType());
				result.setAssociatedType(method.getAssociatedType());
				aggregate(n.getFirstChild(), result);
			}
			walk(n.getFirstChild(), method == null ? assignmentScope
					: SemanticUtils.unwrap(method.getAssociatedType(), true, true), constraint);
			return null;
		}
		case COVERGROUP_TYPE_INSTANTIATION: {
			// type name (ports): as many ports as the covergroup type declares
			AST type = n.getFirstChild();
			RfNamedElement covergroup = typeOf(SemanticUtils.getTransientResult(RfNamedElement.class, type));
			for (AST c = type.getNextSibling(); c != null; c = c.getNextSibling()) {
				if (c.getType() == COVERGROUP_PORTMAP_LIST_2 && covergroup instanceof RfCovergroup) {
					int nofPorts = ((RfCovergroup) covergroup).getPorts().size();
					SemanticUtils.checkNofArgsMismatch(rfp, covergroup, type, false, nofPorts, nofPorts,
							c.getNumberOfChildren(), parserPath);
				}
				node(c, constraint);
			}
			return null;
		}
		case DATA_INSTANTIATION: {
			// the initial value of a field may name the items of the field's enum
			RfNamedElement fieldType = assignmentScope;
			for (AST c = n.getFirstChild(); c != null; c = staticPathEnd(c).getNextSibling()) {
				if (c.getType() == ID || c.getType() == ESCAPED_ID) {
					fieldType = typeOf(SemanticUtils.getTransientResult(RfNamedElement.class, c));
				}
				node(c, fieldType, constraint);
			}
			return null;
		}
		case LITERAL_match: {
			// the ranges of the branches of a match may name the items of the matched enum
			AST subject = n.getFirstChild();
			RfNamedElement type = typeOf(node(subject, constraint));
			for (AST c = staticPathEnd(subject).getNextSibling(); c != null; c = staticPathEnd(c).getNextSibling()) {
				node(c, c.getType() == RANGE_EXPR ? type : assignmentScope, constraint);
			}
			return null;
		}
		case CONSTRAINT_DIST:
		case LITERAL_coverpoint: {
			// the bins of a coverpoint and the ranges of a dist may name the items of its target's enum
			RfNamedElement prevAssignment = assignmentScope;
			for (AST c = n.getFirstChild(); c != null; c = staticPathEnd(c).getNextSibling()) {
				RfNamedElement target = node(c, constraint);
				assignmentScope = target != null && assignmentScope == prevAssignment ? typeOf(target) : assignmentScope;
			}
			assignmentScope = prevAssignment;
			return null;
		}
		case HIERARCHICAL_ID:
		case ID:
		case ESCAPED_ID:
			if (isExpressionOperand(n)) {
				return path(n, inlineScope, constraint);
			}
			return null;
		case ACTIVITY_STMT_LABEL:
			// a label names its statement
			return null;
		case DATA_TYPE:
		case TYPE_IDENTIFIER:
		case ENUM_ITEM:
			// types are resolved by the types walker
			return null;
		default:
			walk(n.getFirstChild(), constraint);
			return null;
		}
	}

	/**
	 * An aggregate value {...} (a field's initializer, or assigned or returned in procedural code) is
	 * built by the model walker for the field its node results in
	 */
	static void aggregate(AST value, RfNamedElement target) {
		if (value != null && value.getType() >= EMPTY_INIT && value.getType() <= STRUCT_INIT && target instanceof RfField) {
			SemanticUtils.setTransientResult(value, target);
		}
	}

	/** The members of the given scope, when known, are what the constraints from first on name */
	private void inline(AST first, RfNamedElement scope) {
		RfNamedElement prevInline = inlineScope;
		inlineScope = scope;
		walk(first, true);
		inlineScope = prevInline;
	}

	/** Walks one node whose names may be the items of the given type's enum (the assignment scope) */
	private RfNamedElement node(AST n, RfNamedElement assigned, boolean constraint) {
		RfNamedElement prevAssignment = assignmentScope;
		assignmentScope = assigned;
		RfNamedElement result = node(n, constraint);
		assignmentScope = prevAssignment;
		return result;
	}

	/** Walks the siblings from the first one as node(n, assigned, constraint) does */
	private void walk(AST first, RfNamedElement assigned, boolean constraint) {
		for (AST n = first; n != null; n = staticPathEnd(n).getNextSibling()) {
			node(n, assigned, constraint);
		}
	}

	/**
	 * A name stands as an operand when it is no declared name: declared names carry the layer the
	 * RfWalker registered for them.
	 */
	private static boolean isExpressionOperand(AST id) {
		return ((EAST) id).transientScope == null;
	}

	/**
	 * The element an operand stands for: a field of int for a number, of string for a string; none
	 * for an item of an array (its path gives the array)
	 */
	private RfNamedElement operand(AST ast, RfNamedElement result) {
		switch (ast.getType()) {
		case HIERARCHICAL_ID: {
			AST last = ast.getFirstChild();
			while (last.getNextSibling() != null) {
				last = last.getNextSibling();
			}
			return last.getType() == SELECT_LIST_ITEM ? null : result;
		}
		case SELECT_LIST_ITEM:
			return null;
		case NUMBER_1:
		case NUMBER_2:
		case NUMBER_3:
			return new RfDummyField(rfp, null, rfp.getPredefinedType("int"), ast.getText(), null);
		case DOUBLE_QUOTED_STRING:
			return new RfDummyField(rfp, null, rfp.getPredefinedType("string"), ast.getText(), null);
		default:
			return result;
		}
	}

	/** Whether a name (no path) is declared in none of the scopes it is looked up in */
	private boolean isUndeclared(AST id) {
		RfNamedElement scope = inlineScope != null ? inlineScope : SemanticUtils.getNamedElement(rfp, currentScopeLayer);
		return (id.getType() == ID || id.getType() == ESCAPED_ID) && isExpressionOperand(id) && scope != null
				&& scope.getMember(currentScopeLayer, determinant, id.getText(), false, true, SemanticUtils.MEMBER_VARIABLES,
						null) == null;
	}

	/** The type whose members the names after an element are looked up in */
	private static RfNamedElement typeOf(RfNamedElement element) {
		if (element instanceof RfAssociatedType) {
			return SemanticUtils.unwrap(((RfAssociatedType) element).getAssociatedType(), true, true);
		}
		return element;
	}

	/**
	 * Resolves a name or a path a.b.c: the head in the given scope (the current layer when null),
	 * each next name among the members of the type of the one before.
	 */
	private RfNamedElement path(AST ref, RfNamedElement scopeElement, boolean isConstraintUsed) {
		return path(ref, scopeElement, null, false, isConstraintUsed);
	}

	/**
	 * Resolves a name or a path a.b.c as path does, the head among the members of prev when given
	 * (reached through prev:: when isStaticAccess)
	 */
	private RfNamedElement path(AST ref, RfNamedElement scopeElement, RfNamedElement prev, boolean isStaticAccess,
			boolean isConstraintUsed) {
		if (ref == null || currentScopeLayer == null) {
			return null;
		}
		ElementScope scope = new ElementScope(
				scopeElement != null ? scopeElement : SemanticUtils.getNamedElement(rfp, currentScopeLayer),
				currentScopeLayer, determinant);
		scope.setAssignmentScope(assignmentScope);
		AST first = ref.getType() == HIERARCHICAL_ID ? ref.getFirstChild() : ref;
		RfNamedElement result = prev;
		boolean isSelected = false;
		try {
			for (AST id = first; id != null; id = ref.getType() == HIERARCHICAL_ID ? id.getNextSibling() : null) {
				if (id.getType() == FUNCTION_PARAMETER_LIST || id.getType() == SELECT_LIST_ITEM) {
					// the arguments of a call and the indexes of a select are expressions of the current scope;
					// an argument may name the items of its parameter's enum
					isSelected = id.getType() == SELECT_LIST_ITEM;
					RfNamedElement prevInline = inlineScope;
					List<RfField> parameters = id.getType() == FUNCTION_PARAMETER_LIST && result instanceof RfMethod
							? ((RfMethod) result).getArguments() : List.of();
					inlineScope = null;
					int i = 0;
					for (AST arg = id.getFirstChild(); arg != null; arg = staticPathEnd(arg).getNextSibling()) {
						node(arg, i < parameters.size() ? typeOf(parameters.get(i++)) : assignmentScope, isConstraintUsed);
					}
					inlineScope = prevInline;
					continue;
				}
				boolean isFirst = id == first && prev == null;
				AST next = id.getNextSibling();
				boolean isMethod = ref.getType() == HIERARCHICAL_ID && next != null
						&& next.getType() == FUNCTION_PARAMETER_LIST;
				if (isMethod) {
					next = next.getNextSibling();
				}
				while (next != null && next.getType() == SELECT_LIST_ITEM) {
					next = next.getNextSibling();
				}
				if (!isFirst) {
					if (!SemanticUtils.valid(result)) {
						SemanticUtils.setTransientResult(id, UNRESOLVED_ELEMENT);
						continue;
					}
					scope.prevElement = result;
					scope.isStaticAccess = isStaticAccess && id == first;
					RfNamedElement type = typeOf(result);
					// the names after an index of an array are the members of its element type
					scope.setEnclosingScope(isSelected && type instanceof RfCollectionType
							? SemanticUtils.unwrap(((RfCollectionType) type).getAssociatedType(), true, true) : type);
					scope.setAssignmentScope(null);
					scope.lexicalScope = null;
				}
				isSelected = false;
				result = SemanticUtils.resolveHierarchicalId(rfp, scope, id, isFirst, next == null
						|| ref.getType() != HIERARCHICAL_ID, isMethod, isConstraintUsed, isRuntime(),
						/* isLocalVarUsageBefore */ false, fileIndex, parserPath, fileDef);
				if (isMethod && result instanceof RfMethod) {
					int nofArgs = 0;
					for (AST arg = id.getNextSibling().getFirstChild(); arg != null; arg = staticPathEnd(arg).getNextSibling()) {
						nofArgs++;
					}
					List<RfField> arguments = ((RfMethod) result).getArguments();
					SemanticUtils.checkNofArgsMismatch(rfp, result, id, ((RfMethod) result).isVariadic(),
							SemanticUtils.getNofArgumentsNoDefault(arguments), arguments.size(), nofArgs, parserPath);
				}
			}
		} catch (Exception e) {
			ro.evvono.dvt.startup.core.DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * True in the code that runs on the target: a run-time exec block (run_start, run_end, body) or
	 * a function body that is no solve function; activities, constraints and the other exec blocks
	 * run when solving
	 */
	private boolean isRuntime() {
		RfNamedElement scope = SemanticUtils.getNamedElement(rfp, currentScopeLayer);
		RfExecBlock exec = scope == null ? null : scope.getEnclosingScope(RfExecBlock.class);
		RfMethod method = scope == null ? null : scope.getEnclosingScope(RfMethod.class);
		return exec != null ? exec.getExecBlockKind().isRuntime()
				: method != null && !method.hasQualifier(RfMethod.SOLVE);
	}

	/**
	 * The determinant of the current layer: packages and components give their own, other types
	 * extend the current one with their package name.
	 */
	private void setCurrentDeterminant() {
		if (currentScopeLayer == null) {
			return;
		}
		RfNamedElement namedElement = currentScopeLayer.getNamedElement_2();
		if (namedElement instanceof RfPackage) {
			determinant = ((RfPackage) namedElement)
					.getDeterminant(currentScopeLayer.getLexicalScope(RfScopeDefElement.class));
		} else if (namedElement instanceof RfStruct
				&& ((RfStruct) namedElement).getStructKind() == StructKind.COMPONENT) {
			determinant = ((RfStruct) namedElement)
					.getDeterminant(currentScopeLayer.getLexicalScope(RfScopeDefElement.class));
		} else if (namedElement instanceof RfStruct) {
			determinant = Determinant.extend(determinant, namedElement.getPackageName());
		}
	}
}
