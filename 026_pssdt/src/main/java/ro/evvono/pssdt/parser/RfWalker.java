package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.BlockInfo;
import ro.evvono.pssdt.model.reflection.BlockKind;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.DataType.CollectionKind;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.MethodKind;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfScopeDefElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.RfProject.ElementContainer;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

/**
 * Tree walker that builds the reflection elements of a parsed file and evaluates constant
 * expressions. The declarations of the tree (packages, components, actions, structs, enums, type
 * aliases, fields, const fields, functions with their parameters and variables, imported
 * functions and classes, target templates, template parameters, covergroups with their ports,
 * coverpoints and crosses, overrides, exec blocks, constraints and activities with the blocks of
 * their loops and do statements and their action handles, the items of the compile-if branch the
 * constant condition chooses, and the extensions of types) are registered through the start and
 * end calls of the project; each declaration node and its identifier get the definition layer as
 * their transient scope, and the identifier the declared element as its transient result (the
 * index of a repeat or replicate is its node's too), which the types, semantic and model walkers
 * read afterwards.
 */
public class RfWalker extends TreeParser implements PSSWalkerTokenTypes {

	/**
	 * Shares the sentinel with SemanticWalker, so a lookup that failed there compares equal by
	 * identity here as well.
	 */
	public static final RfNamedElement UNRESOLVED_ELEMENT = SemanticWalker.UNRESOLVED_ELEMENT;

	RfProject rfp;
	IDVTFileInstance fileInstance;
	ParserPath parserPath;
	int fileIndex;
	RfFileDef fileDef;
	RfDefElement currentScopeLayer;
	Determinant determinant;
	boolean isCompile;
	boolean isCompileForceTrue;
	RfTemplateInstance templateInstance; // for template re-parse

	/**
	 * The walk starts with the file definition as its scope layer and with the main determinant.
	 */
	public RfWalker(RfProject rfp, IDVTFileInstance fileInstance, boolean isCompileForceTrue, RfFileDef fileDef) {
		this.rfp = rfp;
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		parserPath = fileDef.getParserPath();
		fileIndex = fileInstance.getIndex();
		tokenNames = TypesWalker._tokenNames;
		isCompile = true;
		this.isCompileForceTrue = isCompileForceTrue;
		determinant = RfPackage.MAIN_DETERMINANT;
		currentScopeLayer = fileDef;
	}

	public void setTemplateReparse(RfTemplateInstance templateInstance, RfDefElement layer) {
		this.templateInstance = templateInstance;
		this.currentScopeLayer = layer;
	}
	// ------------------------------------------------------------------------------------------
	// model
	// ------------------------------------------------------------------------------------------

	/**
	 * Registers the declarations of a file: the MODEL root's items.
	 */
	public void model(AST root) throws RecognitionException {
		if (root == null) {
			return;
		}
		if (root.getType() != MODEL) {
			throw new RecognitionException("MODEL expected", parserPath.toString(), root.getLine());
		}
		items(root.getFirstChild());
	}

	private void items(AST first) {
		for (AST n = first; n != null; n = n.getNextSibling()) {
			item(n);
		}
	}

	private void item(AST n) {
		switch (n.getType()) {
		case LITERAL_package:
			packageDeclaration(n);
			break;
		case LITERAL_action:
			structDeclaration(n, n.getFirstChild().getType() == LITERAL_abstract ? StructKind.ACTION_ABSTRACT
					: StructKind.ACTION);
			break;
		case LITERAL_component:
			structDeclaration(n, StructKind.COMPONENT);
			break;
		case STRUCT_DECLARATION:
			structDeclaration(n, structKind(n.getFirstChild()));
			break;
		case LITERAL_enum:
			enumDeclaration(n);
			break;
		case LITERAL_typedef:
			typedefDeclaration(n);
			break;
		case ATTR_FIELD:
			attrField(n);
			break;
		case COMPONENT_DATA_DECLARATION:
			// #(COMPONENT_DATA_DECLARATION [static const] DATA_DECLARATION)
			for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getType() == DATA_DECLARATION) {
					dataDeclaration(c, n.getFirstChild().getType() == LITERAL_static ? FieldModifier.STATIC_CONST
							: FieldModifier.NONE, false);
				}
			}
			break;
		case FLOW_REF_FIELD:
		case RESOURCE_REF_FIELD:
			refField(n);
			break;
		case LITERAL_pool:
			poolField(n);
			break;
		case LITERAL_constraint:
			constraintDeclaration(n);
			break;
		case LITERAL_activity:
			activityDeclaration(n);
			break;
		case FUNCTION_DECLARATION:
		case FUNCTION_DECLARATION_PROTOTYPE:
		case IMPORT_FUNCTION:
		case TARGET_TEMPLATE_FUNCTION:
		case FUNCTION_SIGNATURE:
			functionDeclaration(n);
			break;
		case IMPORT_CLASS_DECLARATION:
			structDeclaration(n, StructKind.IMPORT_CLASS);
			break;
		case EXEC_BLOCK:
			execBlock(n);
			break;
		case PROCEDURAL_BLOCK:
			items(n.getFirstChild());
			break;
		case PROCEDURAL_DATA_DECLARATION:
			dataDeclaration(n.getFirstChild(), FieldModifier.NONE, true);
			break;
		case LITERAL_foreach:
		case PROCEDURAL_REPEAT:
			// a procedural loop: its iterator #(: id) and index #([ id) are variables of the enclosing scope
			for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				AST var = c.getFirstChild();
				if ((c.getType() == COLON || c.getType() == LBRACK) && var != null && isIdentifier(var)) {
					boolean iterator = c.getType() == COLON && n.getType() == LITERAL_foreach;
					link(var, var, rfp.startField(var, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
							iterator ? FieldModifier.ITERATOR : FieldModifier.INDEX,
							iterator ? null : new DataType("int").set(31, 0, true), lineInfo(var), null));
				} else {
					item(c);
				}
			}
			break;
		case PROCEDURAL_WHILE_REPEAT:
		case PROCEDURAL_REPEAT_WHILE:
		case LITERAL_match:
			items(n.getFirstChild());
			break;
		case LITERAL_if:
			// a procedural if: its statements may declare variables
			items(n.getFirstChild());
			break;
		case EXTEND_ACTION:
			extendStmt(n, StructKind.ACTION);
			break;
		case EXTEND_COMPONENT:
			extendStmt(n, StructKind.COMPONENT);
			break;
		case EXTEND_STRUCT:
			extendStmt(n, structKind(n.getFirstChild()));
			break;
		case EXTEND_ENUM:
			extendStmt(n, StructKind.ENUM_TYPE);
			break;
		case CONST_FIELD_DECLARATION:
		case STATIC_CONST_FIELD_DECLARATION:
			constField(n);
			break;
		case ACTIVITY_DATA_FIELD:
			dataDeclaration(n.getFirstChild(), FieldModifier.ACTION, false);
			break;
		case LITERAL_covergroup:
		case INLINE_COVERGROUP:
			covergroup(n);
			break;
		case COVERGROUP_TYPE_INSTANTIATION: {
			AST type = n.getFirstChild();
			AST id = type.getNextSibling();
			link(id, id, rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC, FieldModifier.NONE,
					new DataType(((EAST) type).getMeta("text")), lineInfo(id), null));
			break;
		}
		case LITERAL_override:
			for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				item(c);
			}
			break;
		case LITERAL_type:
		case LITERAL_instance: {
			// an override of a type or of an instance: its element is the transient result of its node
			ElementContainer container = rfp.startOverride(n.getFirstChild(), n.getType() == LITERAL_instance,
					lineInfo(n), lineInfo(n));
			if (container != null) {
				SemanticUtils.setTransientResult(n, container.element);
			}
			break;
		}
		case COMPILE_IF_PACKAGE:
		case COMPILE_IF_COMPONENT:
		case COMPILE_IF_ACTION:
		case COMPILE_IF_STRUCT:
		case COMPILE_IF_PROCEDURAL:
		case COMPILE_IF_OVERRIDE:
			compileIf(n, this::item);
			break;
		default:
			// imports, binds and the other items declare no element of their own
			break;
		}
	}

	private static StructKind structKind(AST kind) {
		switch (kind.getType()) {
		case LITERAL_buffer:
			return StructKind.BUFFER;
		case LITERAL_stream:
			return StructKind.STREAM;
		case LITERAL_state:
			return StructKind.STATE;
		case LITERAL_resource:
			return StructKind.RESOURCE;
		default:
			return StructKind.STRUCT;
		}
	}

	private static boolean isIdentifier(AST n) {
		return PSSParser.isIdentifier(n.getType());
	}

	/** The first identifier child of a declaration */
	private static AST firstIdentifier(AST n) {
		for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (isIdentifier(c)) {
				return c;
			}
		}
		return null;
	}

	private static LineInfo lineInfo(AST n) {
		return new LineInfo(n.getLine(), n.getOffset(), -1);
	}

	/** The last position in the subtree, as the end of the declaration */
	private static LineInfo endLineInfo(AST n) {
		AST last = n;
		for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			last = c;
		}
		return last == n ? lineInfo(n) : endLineInfo(last);
	}

	/** Links the declaration node and its identifier to the layer, and the identifier to the element */
	private void link(AST node, AST id, ElementContainer container) {
		if (container == null) {
			return;
		}
		SemanticUtils.setTransientScope(node, container.def);
		if (id != null) {
			SemanticUtils.setTransientScope(id, container.def);
			SemanticUtils.setTransientResult(id, container.element);
		}
	}

	private void packageDeclaration(AST n) {
		AST id = firstIdentifier(n);
		AST name = id;
		AST body = id.getNextSibling();
		// a package name of several parts (a::b) is one name
		while (body != null && isIdentifier(body)) {
			if (name == id) {
				name = new EAST((EAST) id);
			}
			name.setText(name.getText() + "::" + body.getText());
			body = body.getNextSibling();
		}
		ElementContainer container = rfp.startPackage(name, lineInfo(n), endLineInfo(n), null);
		link(n, id, container);
		RfDefElement prevLayer = currentScopeLayer;
		Determinant prevDeterminant = determinant;
		if (container != null) {
			currentScopeLayer = container.def;
			setCurrentDeterminant();
		}
		items(body);
		currentScopeLayer = prevLayer;
		determinant = prevDeterminant;
		rfp.endPackage(container);
	}

	private void structDeclaration(AST n, StructKind kind) {
		AST id = firstIdentifier(n);
		int qualifiers = 0;
		if (n.getFirstChild().getType() == LITERAL_pure) {
			qualifiers |= RfStruct.PURE;
		}
		AST params = id.getNextSibling();
		boolean template = params != null && params.getType() == PARAMETER_LIST;
		ElementContainer container = rfp.startStruct(id, n, kind, template, qualifiers, lineInfo(n), endLineInfo(n),
				null);
		link(n, id, container);
		RfDefElement prevLayer = currentScopeLayer;
		Determinant prevDeterminant = determinant;
		if (container != null) {
			currentScopeLayer = container.def;
			setCurrentDeterminant();
		}
		if (template && container != null) {
			templateParameters(params);
		}
		items(id.getNextSibling());
		currentScopeLayer = prevLayer;
		determinant = prevDeterminant;
		rfp.endStruct(container);
	}

	/**
	 * #(PARAMETER_LIST params): #(type [category] identifier ...) a type parameter, data_type
	 * identifier [#(= expr)] a value parameter of the template type
	 */
	private void templateParameters(AST params) {
		int index = 0;
		for (AST p = params.getFirstChild(); p != null; p = p.getNextSibling()) {
			if (p.getType() == LITERAL_type) {
				AST category = p.getFirstChild();
				AST id = isIdentifier(category) ? category : category.getNextSibling();
				StructKind kind = id == category ? StructKind.GENERIC
						: category.getType() == LITERAL_action ? StructKind.ACTION
								: category.getType() == LITERAL_component ? StructKind.COMPONENT : structKind(category);
				link(p, id, rfp.startParameter(id, kind, null, index++, true, lineInfo(id), null));
			} else if (p.getType() == DATA_TYPE) {
				AST id = p.getNextSibling();
				DataType dataType = dataType(p);
				if (id.getNextSibling() != null && id.getNextSibling().getType() == EQUAL) {
					// the default value
					initialValue(dataType, id.getNextSibling().getFirstChild());
				}
				link(id, id, rfp.startParameter(id, null, dataType, index++, false, lineInfo(id), null));
			}
		}
	}

	/**
	 * #(EXTEND_x [struct_kind] type_identifier items): the items are added to the extended type,
	 * looked up from the current scope (a type not found yet gets an empty one of the kind).
	 */
	private void extendStmt(AST n, StructKind kind) {
		AST tid = n.getFirstChild();
		while (tid != null && tid.getType() != TYPE_IDENTIFIER) {
			tid = tid.getNextSibling();
		}
		if (tid == null) {
			return;
		}
		AST last = null;
		RfNamedElement extended = null;
		ElementScope scope = new ElementScope(SemanticUtils.getNamedElement(rfp, currentScopeLayer), currentScopeLayer,
				determinant);
		for (AST id = tid.getFirstChild(); id != null; id = id.getNextSibling()) {
			if (!isIdentifier(id)) {
				continue;
			}
			extended = SemanticUtils.resolveType(rfp, scope, null, id, kind, last == null, SemanticUtils.isLast(id),
					SemanticUtils.StaticRefElementKind.TYPE, false, fileIndex, parserPath, fileDef);
			scope.setEnclosingScope(extended);
			last = id;
		}
		if (!SemanticUtils.valid(extended)) {
			extended = null;
		}
		ElementContainer container = rfp.startExtend(last, n, extended, kind, lineInfo(n), endLineInfo(n), null);
		link(n, null, container);
		RfDefElement prevLayer = currentScopeLayer;
		if (container != null) {
			currentScopeLayer = container.def;
		}
		for (AST c = tid.getNextSibling(); c != null; c = c.getNextSibling()) {
			if (c.getType() == ENUM_ITEM) {
				AST itemId = c.getFirstChild();
				link(c, itemId, rfp.startEnumItem(itemId, new DataType(last.getText()), lineInfo(itemId), null));
			} else {
				item(c);
			}
		}
		currentScopeLayer = prevLayer;
		rfp.endExtend(container);
	}

	/**
	 * #(FUNCTION_DECLARATION[_PROTOTYPE] [platform] [pure] #(FUNCTION_SIGNATURE id type #(params))
	 * [body]), likewise the imported functions and target templates with their signature, and a
	 * signature alone (a method of an imported class): a method with its parameters, and the
	 * variables its body declares.
	 */
	private void functionDeclaration(AST n) {
		AST signature = n.getType() == FUNCTION_SIGNATURE ? n : n.getFirstChild();
		int qualifiers = 0;
		while (signature != null && signature.getType() != FUNCTION_SIGNATURE) {
			if (signature.getType() == LITERAL_pure) {
				qualifiers |= RfStruct.PURE;
			} else if (signature.getType() == LITERAL_target) {
				qualifiers |= ro.evvono.pssdt.model.reflection.RfMethod.TARGET;
			} else if (signature.getType() == LITERAL_solve) {
				qualifiers |= ro.evvono.pssdt.model.reflection.RfMethod.SOLVE;
			}
			signature = signature.getNextSibling();
		}
		if (signature == null) {
			// an import of a function declared elsewhere
			return;
		}
		AST id = signature.getFirstChild();
		AST type = id.getNextSibling();
		AST params = type.getNextSibling();
		java.util.List<ArgInfo> argInfos = new java.util.ArrayList<>();
		for (AST param = params.getFirstChild(); param != null; param = param.getNextSibling()) {
			AST paramId = param.getFirstChild();
			boolean hasDefault = false;
			for (AST c = paramId.getNextSibling(); c != null; c = c.getNextSibling()) {
				hasDefault |= c.getType() == EQUAL;
			}
			argInfos.add(new ArgInfo(paramId.getText(), lineInfo(paramId), dataType(paramId.getNextSibling()),
					hasDefault));
		}
		DataType returnType = type.getType() == LITERAL_void ? new DataType("void") : dataType(type);
		ElementContainer container = rfp.startMethod(id, n, MethodKind.METHOD, true, returnType, argInfos, qualifiers,
				lineInfo(n), endLineInfo(n), null);
		link(n, id, container);
		for (AST param = params.getFirstChild(); param != null; param = param.getNextSibling()) {
			AST paramId = param.getFirstChild();
			DataType paramType = dataType(paramId.getNextSibling());
			for (AST c = paramId.getNextSibling(); c != null; c = c.getNextSibling()) {
				if (c.getType() == EQUAL) {
					// the default value
					initialValue(paramType, c.getFirstChild());
				}
			}
			link(param, paramId, rfp.startField(paramId, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
					FieldModifier.METHOD_PARAM, paramType, lineInfo(paramId), null));
		}
		if (signature != n) {
			items(signature.getNextSibling());
		}
		rfp.endMethod(container);
	}

	/** #(EXEC_BLOCK kind #(PROCEDURAL_BLOCK stmts)) */
	private void execBlock(AST n) {
		AST kindId = n.getFirstChild();
		// exec init is exec init_up
		ExecBlockKind kind = "init".equals(kindId.getText()) ? ExecBlockKind.INIT_UP : ExecBlockKind.NONE;
		for (ExecBlockKind k : ExecBlockKind.values()) {
			if (k.name().equalsIgnoreCase(kindId.getText())) {
				kind = k;
			}
		}
		ElementContainer container = rfp.startExecBlock(n, kind, lineInfo(n), endLineInfo(n), null);
		link(n, null, container);
		items(kindId.getNextSibling());
		rfp.endExecBlock(container);
	}

	private void enumDeclaration(AST n) {
		AST id = firstIdentifier(n);
		// enum items are 32-bit signed values
		ElementContainer container = rfp.startEnumType(id, new DataType(id.getText()).set(31, 0, true), lineInfo(n),
				endLineInfo(n), null);
		link(n, id, container);
		for (AST c = id.getNextSibling(); c != null; c = c.getNextSibling()) {
			if (c.getType() == ENUM_ITEM) {
				AST itemId = c.getFirstChild();
				DataType itemType = new DataType(id.getText());
				if (itemId.getNextSibling() != null && itemId.getNextSibling().getType() == EQUAL) {
					// #(ENUM_ITEM identifier #(= expr)): the item's own value, which no item before has
					AST value = itemId.getNextSibling().getFirstChild();
					initialValue(itemType, value);
					// reported by the pass whose problems the build keeps (a full build cleans the first one's)
					if (!isCompileForceTrue && !BitVectorInt.isUndefined(itemType.getInitialValue())) {
						SemanticUtils.checkEnumValue(rfp, itemId, value, container, itemType.getInitialValue(), fileIndex,
								parserPath, fileDef);
					}
				}
				link(c, itemId, rfp.startEnumItem(itemId, itemType, lineInfo(itemId), null));
			}
		}
		rfp.endEnumType(container);
	}

	private void typedefDeclaration(AST n) {
		AST type = n.getFirstChild();
		AST id = type.getNextSibling();
		link(n, id, rfp.startTypeAlias(id, dataType(type), lineInfo(id), null));
	}

	/**
	 * The type's data type; int and bit take their width: 32 bits signed and 1 bit unsigned, or
	 * the constant [width] or [msb:lsb] written after them; bool is 1 bit unsigned.
	 */
	private DataType dataType(AST typeNode) {
		String name = typeNode == null ? null : ((EAST) typeNode).getMeta("data_type");
		DataType dataType = new DataType(name);
		AST t = typeNode == null ? null : typeNode.getFirstChild();
		if (t != null && (t.getType() == LITERAL_int || t.getType() == LITERAL_bit)) {
			boolean sign = t.getType() == LITERAL_int;
			dataType.set(sign ? 31 : 0, 0, sign);
			AST lbrack = t.getFirstChild();
			if (lbrack != null && lbrack.getType() == LBRACK) try {
				BitVectorInt left = c2_expression(lbrack.getNextSibling(), false, null, false);
				AST colon = lbrack.getNextSibling().getNextSibling();
				BitVectorInt right = colon == null || colon.getType() != COLON ? null : c2_expression(colon.getNextSibling(), false, null, false);
				if (!BitVectorInt.isUndefined(left) && (right == null || !BitVectorInt.isUndefined(right))) {
					dataType.set(right == null ? left.intValue() - 1 : left.intValue(), right == null ? 0 : right.intValue(), sign);
				}
			} catch (RecognitionException e) {
				// a width that is no constant leaves the default one
			}
			inRanges(dataType, t.getFirstChild());
		} else if (t != null && t.getType() == LITERAL_bool) {
			dataType.set(0, 0, false);
		} else if (t != null && (t.getType() == LITERAL_list || t.getType() == LITERAL_array)) {
			// a collection's type is made here, the types walker fills in its element types
			boolean list = t.getType() == LITERAL_list;
			dataType.setItemDataType(null, dataType(t.getFirstChild()), list ? CollectionKind.LIST : CollectionKind.ARRAY);
			if (!list) try {
				// #(array data_type size): the size of the array
				AST size = t.getFirstChild().getNextSibling();
				String text = ((EAST) size).getMeta("text");
				dataType.setArrayDim(text != null ? text : size.getText(), size, c2_expression(size, false, null, false), false);
			} catch (RecognitionException e) {
				// a size that is no constant leaves the array without one
			}
			SemanticUtils.setTransientResult(t, list ? RfCollectionType.createList(rfp, null, dataType)
					: RfCollectionType.createArray(rfp, null, dataType));
		} else if (t != null && t.getType() == LITERAL_set) {
			dataType.setItemDataType(dataType(t.getFirstChild()), null, CollectionKind.SET);
			SemanticUtils.setTransientResult(t, RfCollectionType.createSet(rfp, null, dataType));
		} else if (t != null && t.getType() == LITERAL_map) {
			dataType.setItemDataType(dataType(t.getFirstChild()), dataType(t.getFirstChild().getNextSibling()),
					CollectionKind.MAP);
			SemanticUtils.setTransientResult(t, RfCollectionType.createMap(rfp, null, null, dataType));
		}
		return dataType;
	}

	/**
	 * The domain written after int or bit, #(in #(RANGE_EXPR [expr] [#(RANGE_LEXPR expr)]
	 * [#(RANGE_REXPR expr)])...): each constant range goes into the data type.
	 */
	private void inRanges(DataType dataType, AST c) {
		while (c != null && c.getType() != LITERAL_in) {
			c = c.getNextSibling();
		}
		for (AST range = c == null ? null : c.getNextSibling(); range != null && range.getType() == RANGE_EXPR;
				range = range.getNextSibling()) try {
			BitVectorInt left = null;
			BitVectorInt right = null;
			for (AST b = range.getFirstChild(); b != null; b = b.getNextSibling()) {
				if (b.getType() == RANGE_LEXPR) {
					left = c2_expression(b.getFirstChild(), false, null, false);
				} else if (b.getType() == RANGE_REXPR) {
					right = c2_expression(b.getFirstChild(), false, null, false);
				} else {
					left = right = c2_expression(b, false, null, false);
				}
			}
			if (!BitVectorInt.isUndefined(left) && !BitVectorInt.isUndefined(right)) {
				dataType.addInRange(left, right);
			}
		} catch (RecognitionException e) {
			// a range that is no constant is left out of the domain
		}
	}

	private void attrField(AST n) {
		FieldModifier modifier = FieldModifier.NONE;
		for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getType() == LITERAL_rand) {
				modifier = FieldModifier.RAND;
			} else if (c.getType() == DATA_DECLARATION) {
				dataDeclaration(c, modifier, false);
			}
		}
	}

	/**
	 * #(DATA_DECLARATION #(DATA_INSTANTIATION data_type identifier ...)+); a procedural variable's
	 * value is the assignment its block makes when it runs, not an initial value
	 */
	private void dataDeclaration(AST n, FieldModifier modifier, boolean procedural) {
		for (AST inst = n.getFirstChild(); inst != null; inst = inst.getNextSibling()) {
			AST type = inst.getFirstChild();
			AST id = type.getNextSibling();
			DataType dataType = dataType(type);
			if (id.getNextSibling() != null && id.getNextSibling().getType() == LBRACK) try {
				// identifier #([ size): a fixed-size array of items of the declared type
				AST size = id.getNextSibling().getFirstChild();
				String text = ((EAST) size).getMeta("text");
				dataType.setItemDataType(null, dataType(type), DataType.CollectionKind.ARRAY);
				dataType.setArrayDim(text != null ? text : size.getText(), size, c2_expression(size, false, null, false), false);
			} catch (RecognitionException e) {
				// a size that is no constant leaves the array without one
			}
			AST last = id;
			while (last.getNextSibling() != null) {
				last = last.getNextSibling();
			}
			if (!procedural && last.getType() == EQUAL) {
				// a field's data type holds its value (the solver's initial value), as a const field's does
				initialValue(dataType, last.getFirstChild());
			}
			ElementContainer field = rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC, modifier,
					dataType, lineInfo(id), null);
			link(inst, id, field);
			if (field != null && last.getType() == EQUAL) {
				SemanticWalker.aggregate(last.getFirstChild(), field.element);
			}
		}
	}

	/** #(FLOW_REF_FIELD (input|output) type_identifier identifier+), likewise lock/share */
	private void refField(AST n) {
		AST dir = n.getFirstChild();
		FieldModifier modifier;
		switch (dir.getType()) {
		case LITERAL_input:
			modifier = FieldModifier.INPUT;
			break;
		case LITERAL_output:
			modifier = FieldModifier.OUTPUT;
			break;
		case LITERAL_lock:
			modifier = FieldModifier.LOCK;
			break;
		default:
			modifier = FieldModifier.SHARE;
			break;
		}
		AST type = dir.getNextSibling();
		DataType dataType = new DataType(((EAST) type).getMeta("text"));
		for (AST id = type.getNextSibling(); id != null; id = id.getNextSibling()) {
			if (isIdentifier(id)) {
				link(id, id, rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC, modifier,
						dataType, lineInfo(id), null));
			}
		}
	}

	/**
	 * #(CONST_FIELD_DECLARATION data_type #(DATA_INSTANTIATION identifier #(= expr))+), likewise
	 * STATIC_CONST_FIELD_DECLARATION: fields whose data type holds the value
	 */
	private void constField(AST n) {
		AST type = n.getFirstChild();
		FieldModifier modifier = n.getType() == CONST_FIELD_DECLARATION ? FieldModifier.CONST
				: FieldModifier.STATIC_CONST;
		for (AST inst = type.getNextSibling(); inst != null; inst = inst.getNextSibling()) {
			AST id = inst.getFirstChild();
			AST value = id.getNextSibling().getFirstChild();
			DataType dataType = dataType(type);
			initialValue(dataType, value);
			link(inst, id, rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC, modifier,
					dataType, lineInfo(id), null));
		}
	}

	/** Gives the data type the value of a constant field */
	private void initialValue(DataType dataType, AST value) {
		try {
			String text = ((EAST) value).getMeta("text");
			dataType.setInitialValue(text != null ? text : value.getText(), value,
					c2_expression(value, false, null, false));
		} catch (RecognitionException e) {
			// a value that is no constant is left to the solver
		}
	}

	/**
	 * #(covergroup identifier {data_type identifier} #(COVERGROUP_BODY_ITEMS items)) or
	 * #(INLINE_COVERGROUP #(COVERGROUP_BODY_ITEMS items) identifier): a covergroup type whose ports,
	 * named coverpoints and crosses are its fields; an inline one is anonymous, the type of the
	 * field it names.
	 */
	private void covergroup(AST n) {
		boolean inline = n.getType() == INLINE_COVERGROUP;
		AST id = firstIdentifier(n);
		ElementContainer container = rfp.startCovergroup(inline ? null : id, inline, lineInfo(n), endLineInfo(n),
				null);
		link(n, inline ? null : id, container);
		RfDefElement prevLayer = currentScopeLayer;
		if (container != null) {
			currentScopeLayer = container.def;
		}
		for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getType() == DATA_TYPE) {
				AST port = c.getNextSibling();
				link(port, port, rfp.startField(port, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
						FieldModifier.COVERGROUP_PORT, dataType(c), lineInfo(port), null));
			} else if (c.getType() == COVERGROUP_BODY_ITEMS) {
				for (AST item = c.getFirstChild(); item != null; item = item.getNextSibling()) {
					coverItem(item);
				}
			}
		}
		currentScopeLayer = prevLayer;
		rfp.endCovergroup(container);
		if (inline && container != null) {
			ElementContainer field = rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
					FieldModifier.COVERGROUP_INLINE, null, lineInfo(id), null);
			link(id, id, field);
			if (field != null) {
				((ro.evvono.pssdt.model.reflection.RfField) field.element).setAssociatedType(container.element);
			}
		}
	}

	/**
	 * A named coverpoint #(coverpoint #(: [data_type] identifier) ...) or cross #(cross identifier
	 * ...), or a compile if of them
	 */
	private void coverItem(AST c) {
		AST label = c.getFirstChild();
		if (c.getType() == LITERAL_coverpoint && label != null && label.getType() == COLON) {
			AST type = label.getFirstChild().getType() == DATA_TYPE ? label.getFirstChild() : null;
			AST id = type == null ? label.getFirstChild() : type.getNextSibling();
			link(id, id, rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
					FieldModifier.COVERPOINT, type == null ? null : dataType(type), lineInfo(id), null));
		} else if (c.getType() == LITERAL_cross) {
			link(label, label, rfp.startField(label, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
					FieldModifier.COVERCROSS, null, lineInfo(label), null));
		} else if (c.getType() == COMPILE_IF_COVERGROUP) {
			compileIf(c, this::coverItem);
		}
	}

	/**
	 * #(COMPILE_IF_x expr items [else items]): the items of the branch the constant condition
	 * chooses (the if branch for a condition that is no constant); the choice is the node's
	 * transient result, IF_BRANCH_ACTIVE or ELSE_BRANCH_ACTIVE. Each item is given to the given
	 * registration.
	 */
	private void compileIf(AST n, java.util.function.Consumer<AST> item) {
		AST condition = n.getFirstChild();
		boolean active = true;
		try {
			BitVectorInt value = c2_expression(condition, false, null, false);
			active = BitVectorInt.isUndefined(value) || isTrue(value);
		} catch (RecognitionException e) {
			// a condition that is no constant keeps the if branch
		}
		SemanticUtils.setTransientResult(n, active ? SemanticUtils.IF_BRANCH_ACTIVE : SemanticUtils.ELSE_BRANCH_ACTIVE);
		boolean inBranch = active;
		for (AST c = condition.getNextSibling(); c != null; c = c.getNextSibling()) {
			if (c.getType() == LITERAL_else) {
				inBranch = !active;
			} else if (inBranch) {
				item.accept(c);
			}
		}
	}

	/** #(pool type_identifier [size] identifier) */
	private void poolField(AST n) {
		AST type = n.getFirstChild();
		AST id = null;
		for (AST c = type.getNextSibling(); c != null; c = c.getNextSibling()) {
			if (isIdentifier(c)) {
				id = c;
			}
		}
		if (id != null) {
			DataType dataType = new DataType(((EAST) type).getMeta("text"));
			if (type.getNextSibling().getType() == LBRACK) try {
				// #([ size): the number of objects of the pool
				AST size = type.getNextSibling().getFirstChild();
				String text = ((EAST) size).getMeta("text");
				dataType.setArrayDim(text != null ? text : size.getText(), size, c2_expression(size, false, null, false), false);
			} catch (RecognitionException e) {
				// a size that is no constant leaves the pool with one object
			}
			link(n, id, rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC, FieldModifier.POOL,
					dataType, lineInfo(id), null));
		}
	}

	/** #(constraint [dynamic] [identifier] items): a block of the enclosing type */
	private void constraintDeclaration(AST n) {
		AST first = n.getFirstChild();
		boolean dynamic = first != null && first.getType() == LITERAL_dynamic;
		AST id = dynamic ? first.getNextSibling() : first;
		if (id != null && !isIdentifier(id)) {
			id = null;
		}
		BlockKind kind = dynamic ? BlockKind.DYNAMIC_CONSTRAINT : BlockKind.CONSTRAINT;
		ElementContainer container = rfp.startBlock(kind, null, id, false, lineInfo(n), endLineInfo(n), null);
		link(n, id, container);
		loopBlocks(n.getFirstChild(), kind);
		rfp.endBlock(container);
	}

	/** #(activity stmts): the activity block of an action */
	private void activityDeclaration(AST n) {
		ElementContainer container = rfp.startExecBlock(n, ExecBlockKind.NONE, lineInfo(n), endLineInfo(n), null);
		link(n, null, container);
		loopBlocks(n.getFirstChild(), BlockKind.ACTIVITY);
		rfp.endExecBlock(container);
	}

	/**
	 * The loops of constraints (foreach) and activities (repeat) are blocks of their own that hold
	 * the loop's iterator #(: id) and index #([ id) variables; a do is a block of its own too,
	 * whose inline constraints the types walker scopes to the traversed type, and so is a handle's
	 * traversal with inline constraints, which the semantic walker scopes to the handle's type.
	 */
	private void loopBlocks(AST first, BlockKind kind) {
		for (AST n = first; n != null; n = n.getNextSibling()) {
			if (n.getType() == ACTION_HANDLE_DECLARATION) {
				// #(ACTION_HANDLE_DECLARATION type_identifier {identifier [#([ size)]})
				AST type = n.getFirstChild();
				for (AST id = type.getNextSibling(); id != null; id = id.getNextSibling()) {
					if (isIdentifier(id)) {
						link(id, id, rfp.startField(id, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
								FieldModifier.ACTION_HANDLE, new DataType(((EAST) type).getMeta("text")), lineInfo(id),
								null));
					}
				}
				continue;
			}
			AST inline = n.getType() == ACTIVITY_ACTION_TRAVERSAL ? n.getFirstChild().getNextSibling() : null;
			inline = inline != null && inline.getType() == LBRACK ? inline.getNextSibling() : inline;
			if (n.getType() != LITERAL_foreach && n.getType() != LITERAL_forall && n.getType() != ACTIVITY_REPEAT
					&& n.getType() != ACTIVITY_REPLICATE && n.getType() != LITERAL_do && inline == null) {
				loopBlocks(n.getFirstChild(), kind);
				continue;
			}
			ElementContainer container = rfp.startBlock(kind, BlockInfo.valueOf(n), null, false, lineInfo(n),
					endLineInfo(n), null);
			link(n, null, container);
			for (AST c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				AST var = c.getFirstChild();
				if (var == null || !isIdentifier(var)) {
					continue;
				}
				if (c.getType() == COLON) {
					// the iterator of a foreach or forall, the index of a repeat or replicate (also the
					// result of the repeat or replicate node, where the model walker reads it)
					boolean iterator = n.getType() == LITERAL_foreach || n.getType() == LITERAL_forall;
					ElementContainer field = rfp.startField(var, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
							iterator ? FieldModifier.ITERATOR : FieldModifier.INDEX,
							iterator ? null : new DataType("int").set(31, 0, true), lineInfo(var), null);
					link(var, var, field);
					if (field != null && !iterator) {
						SemanticUtils.setTransientResult(n, field.element);
					}
				} else if (c.getType() == LBRACK && n.getType() == LITERAL_foreach) {
					link(var, var, rfp.startField(var, ro.evvono.pssdt.model.reflection.AccessKind.PUBLIC,
							FieldModifier.INDEX, new DataType("int").set(31, 0, true), lineInfo(var), null));
				}
			}
			loopBlocks(n.getFirstChild(), kind);
			rfp.endBlock(container);
		}
	}

	/**
	 * Registers again, for one instance of a template type, the body items of the template's
	 * declaration (a copy of its tree whose root is linked to the instance layer).
	 */
	public void reparse_template_instance(AST root, RfTemplateInstance templateInstance) throws RecognitionException {
		if (root == null) {
			return;
		}
		this.templateInstance = templateInstance;
		AST id = firstIdentifier(root);
		if (id == null) {
			// the extensions name their type with a type identifier
			for (AST c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getType() == TYPE_IDENTIFIER) {
					id = c;
				}
			}
		}
		if (id == null) {
			throw new RecognitionException("declaration expected", parserPath.toString(), root.getLine());
		}
		items(id.getNextSibling());
	}

	/**
	 * The determinant of the current layer, for the lookups of extended types: packages and
	 * components give their own, other types extend the current one with their package name.
	 */
	private void setCurrentDeterminant() {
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

	// ------------------------------------------------------------------------------------------
	// constant expressions
	// ------------------------------------------------------------------------------------------

	/**
	 * Evaluates a constant expression: numbers, booleans and the unary, binary and conditional
	 * operators over them. A name gives the value of a template instance's value parameter or of a
	 * constant declared before it, else UNDEFINED.
	 *
	 * @param isSigned whether a number without sign mark counts as signed
	 * @param enumTypeScope the enum whose items the expression may name
	 * @param reportErrors whether a failed evaluation is reported
	 */
	public BitVectorInt c2_expression(AST e, boolean isSigned, RfNamedElement enumTypeScope, boolean reportErrors)
			throws RecognitionException {
		if (e == null) {
			return BitVectorInt.ZERO;
		}
		AST a = e.getFirstChild();
		AST b = a == null ? null : a.getNextSibling();
		switch (e.getType()) {
		case NUMBER_2:
		case NUMBER_3: {
			String text = ((EAST) e).getMeta("text");
			return SemanticUtils.asBitVector(rfp, e, text != null ? text : a.getText(), parserPath);
		}
		case NUMBER_1:
			return SemanticUtils.asBitVector(rfp, e, a.getText() + b.getText(), parserPath);
		case ID:
		case ESCAPED_ID:
			// in a template instance, a value parameter is the instance's value
			for (RfTemplateParam param : templateInstance == null ? List.<RfTemplateParam> of() : templateInstance.getParameters()) {
				List<RfNamedElement> values = templateInstance.getInstanceParameters();
				if (param.getName().equals(e.getText()) && param.getIndex() < values.size()
						&& values.get(param.getIndex()) instanceof RfTemplateParam.RfInstanceValueParam) {
					return ((RfTemplateParam.RfInstanceValueParam) values.get(param.getIndex())).getValue();
				}
			}
			// a constant declared before, looked up from the current scope, is its value
			RfNamedElement scope = SemanticUtils.getNamedElement(rfp, currentScopeLayer);
			RfNamedElement constant = scope == null ? null
					: scope.getMember(currentScopeLayer, determinant, e.getText(), false, true, SemanticUtils.MEMBER_VARIABLES, null);
			DataType constantType = constant instanceof RfField && ((RfField) constant).isConstant()
					? ((RfField) constant).getDataType() : null;
			if (constantType != null && constantType.getInitialValue() != null) {
				return constantType.getInitialValue();
			}
			return BitVectorInt.UNDEFINED;
		case LITERAL_true:
			return BitVectorInt.TRUE;
		case LITERAL_false:
			return BitVectorInt.FALSE;
		case UNARY_PLUS:
			return c2_expression(a, isSigned, enumTypeScope, reportErrors);
		case UNARY_MINUS: {
			BitVectorInt v = c2_expression(a, isSigned, enumTypeScope, reportErrors);
			return BitVectorInt.isUndefined(v) ? BitVectorInt.UNDEFINED : BitVectorInt.ZERO.minus(v);
		}
		case UNARY_BNOT: {
			BitVectorInt v = c2_expression(a, isSigned, enumTypeScope, reportErrors);
			return BitVectorInt.isUndefined(v) ? BitVectorInt.UNDEFINED : v.not();
		}
		case UNARY_LNOT: {
			BitVectorInt v = c2_expression(a, isSigned, enumTypeScope, reportErrors);
			return BitVectorInt.isUndefined(v) ? BitVectorInt.UNDEFINED : bool(!isTrue(v));
		}
		case QUESTION: {
			AST c = b.getNextSibling();
			return isTrue(c2_expression(a, isSigned, enumTypeScope, reportErrors))
					? c2_expression(b, isSigned, enumTypeScope, reportErrors)
					: c2_expression(c, isSigned, enumTypeScope, reportErrors);
		}
		default:
			break;
		}
		if (a == null || b == null) {
			return BitVectorInt.UNDEFINED;
		}
		BitVectorInt l = c2_expression(a, isSigned, enumTypeScope, reportErrors);
		BitVectorInt r = c2_expression(b, isSigned, enumTypeScope, reportErrors);
		if (BitVectorInt.isUndefined(l) || BitVectorInt.isUndefined(r)) {
			return BitVectorInt.UNDEFINED;
		}
		switch (e.getType()) {
		case PLUS:
			return l.plus(r);
		case MINUS:
			return l.minus(r);
		case STAR:
			return l.multiply(r);
		case DIV:
			return l.divide(r);
		case MOD:
			return l.mod(r);
		case STAR_STAR:
			return l.pow(r.intValue());
		case BAND:
			return l.and(r);
		case BOR:
			return l.or(r);
		case BXOR:
			return l.xor(r);
		case SL:
			return l.shiftLeft(r.intValue());
		case SR:
			return l.shiftRight(r.intValue(), l.hasSign());
		case LAND:
			return bool(isTrue(l) && isTrue(r));
		case LOR:
			return bool(isTrue(l) || isTrue(r));
		case EQUAL_EQUAL:
			return bool(l.eq(r));
		case NOT_EQUAL:
			return bool(!l.eq(r));
		case LT:
			return bool(l.lt(r));
		case LE:
			return bool(l.lte(r));
		case GT:
			return bool(l.gt(r));
		case GE:
			return bool(l.gte(r));
		default:
			return BitVectorInt.UNDEFINED;
		}
	}

	private static boolean isTrue(BitVectorInt v) {
		return v.bigIntegerValue().signum() != 0;
	}

	private static BitVectorInt bool(boolean b) {
		return b ? BitVectorInt.TRUE : BitVectorInt.FALSE;
	}

	/**
	 * Evaluates the values of the static const overrides the project holds (the children of its
	 * override node, pairs of a STATIC_REF_PATH name and its value, the entries of another form
	 * STATIC_CONST_OVERRIDE_ERROR nodes, which are skipped); a value that is no constant (a
	 * string is one) is reported when asked.
	 */
	public void staticConstOverrideEval(boolean reportError) {
		EAST overrides = rfp.getStaticConstOverrideAST();
		if (overrides == null) {
			return;
		}
		for (AST o = overrides.getFirstChild(); o != null; o = o.getNextSibling()) {
			AST value = o.getNextSibling();
			if (o.getType() != STATIC_REF_PATH || value == null) {
				continue;
			}
			AST name = o;
			o = value;
			if (value.getType() == DOUBLE_QUOTED_STRING || value.getType() == TRIPLE_DOUBLE_QUOTED_STRING_END) {
				continue;
			}
			try {
				BitVectorInt v = c2_expression(value, false, null, reportError);
				if (reportError && BitVectorInt.isUndefined(v)) {
					StringBuilder text = new StringBuilder();
					for (AST c = name.getFirstChild(); c != null; c = c.getNextSibling()) {
						text.append(c.getText());
					}
					ro.evvono.dvt.startup.core.DVTLogger.INSTANCE.logError("Static const override of " + text
							+ " is not a constant");
				}
			} catch (Exception e) {
				ro.evvono.dvt.startup.core.DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
