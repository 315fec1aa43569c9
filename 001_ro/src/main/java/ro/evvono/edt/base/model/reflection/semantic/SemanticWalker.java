package ro.evvono.edt.base.model.reflection.semantic;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfArgLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.etools.eparser.EAST;

/**
 * Semantic checks over an e syntax tree. Holds the marker that the checks resolve an expression
 * to when its scope is in error, so that no further error is reported for it.
 * <p>
 * expr checks an expression whose names went through type resolution: a name left unresolved is
 * reported as a semantic error at its line of the module, and the access through it is marked with
 * ERROR_SCOPE so that the names after it are not reported again. With checkAll, the members reached
 * through an access are checked as well as the names standing alone. Once setMaxModuleIndex was
 * called, a member declared in a module loaded after the module of the walk counts as unresolved.
 * <p>
 * module walks the tree of a module once its model is built and reports what the declarations of
 * the model leave to the bodies: a name that a method, an on block or a constraint uses and that
 * is no local variable, argument, member of the struct (its like parents and when subtypes), global
 * member, enum value, type or define; a call of a method of the struct with an argument count that
 * none of its declarations takes; a select constraint that is not soft; a bind argument that names
 * no field; an extend or when qualifier that names no value of a field (or a field that is no enum
 * nor bool); an instance of a struct; an on block, wait, sync, emit or expect of an event the struct does not declare; a cover
 * item named twice, a cross of an item not in its cover group; an interface method that an
 * implementing struct lacks; a name after '.' that is no member of the user struct or unit of the
 * field before it; and the types named where a type is declared, extended, inherited, passed,
 * returned, carried by a simple or buffer port, used as a sequence item, given to a var or to new. The names,
 * qualifiers, on events and interface methods of a struct are checked unless it is a predefined
 * struct other than the base ones (any_struct, any_unit, sys), whose members are not all in the model,
 * or it is like a sequence's struct or driver; a user struct like a predefined one is checked.
 */
public class SemanticWalker implements RfWalkerTokenTypes
{
	/** The scope of an expression whose resolution failed. */
	public static final RfNamedElement ERROR_SCOPE = new RfDummyElement(null, "<error scope>");

	/** Names a body may use without declaring them (implicit variables, the predefined global structs). */
	private static final Set<String> IMPLICIT_NAMES = Set.of("me", "it", "index", "prev", "result", "sys", "global", "comp", "files", "session",
			"simulator", "packing", "covers");

	/** The events of every struct (any_struct's), which the model does not hold. */
	private static final Set<String> BASE_EVENTS = Set.of("quit");

	/** The methods every struct has that the model does not hold (pseudo-methods and predefined methods left out). */
	private static final Set<String> PSEUDO_METHODS = Set.of("copy", "to_string", "get_enclosing_unit", "try_enclosing_unit", "get_unit", "set_unit",
			"get_parent_unit", "do_pack", "do_unpack", "visualize", "unsafe", "short_name_path", "short_name_style", "get_ports",
			"get_ports_recursively", "in_sequence", "in_unit");

	/** The predefined structs whose members the model holds in full, and sys, whose members are the user's extends. */
	private static final Set<String> BASE_STRUCTS = Set.of("base_struct", "any_struct", "any_unit", "sys");

	private final RfProject project;
	private final EModuleInfo moduleInfo;
	private final boolean checkAll;
	private int maxModuleIndex = Integer.MAX_VALUE;
	private String packageName;
	private Set<String> enumNames;
	private Set<String> sequenceStructs;
	/** The argument lists of calls of the struct's own methods: their names are values. */
	private final Set<AST> valueLists = new HashSet<>();

	public SemanticWalker(RfProject project, EModuleInfo moduleInfo, RfModule module, boolean checkAll)
	{
		this.project = project;
		this.moduleInfo = moduleInfo;
		this.checkAll = checkAll;
	}

	/**
	 * Checks against the modules loaded up to the module of the walk.
	 */
	public void setMaxModuleIndex()
	{
		maxModuleIndex = moduleInfo == null ? Integer.MAX_VALUE : moduleInfo.getMaxModuleIndex();
	}

	/**
	 * Walks the tree of a module whose model is built and reports what the class comment lists.
	 */
	public void module(AST root)
	{
		walk(root == null ? null : root.getFirstChild(), null);
	}

	private void walk(AST node, RfStruct struct)
	{
		for (; node != null; node = node.getNextSibling())
		{
			RfStruct inner = structOf(node, struct);
			switch (node.getType())
			{
				case PACKAGE_STATEMENT:
					packageName = node.getFirstChild() == null ? null : node.getFirstChild().getText();
					break;
				case STRUCT_TEMPLATE_STATEMENT:
				case UNIT_TEMPLATE_STATEMENT:
				case INTERFACE_TEMPLATE_STATEMENT:
				case EXTEND_TEMPLATE_STATEMENT:
				case SEQUENCE_TEMPLATE_STATEMENT:
				case DEFINE_AS_STATEMENT:
				case DEFINE_AS_COMPUTED_STATEMENT:
				case USER_DEFINED_STATEMENT:
				case AS_COMPUTED_USER_DEFINED_STATEMENT:
				case USER_DEFINED_STRUCT_MEMBER:
				case AS_COMPUTED_USER_DEFINED_STRUCT_MEMBER:
					// a template's parameters and a macro's names stand for no declaration of the model
					continue;
				case TYPE_STATEMENT:
					type(node.getFirstChild() == null ? null : node.getFirstChild().getNextSibling());
					break;
				case EXTEND_TYPE_STATEMENT:
				case LIKE:
				case RESULT_TYPE:
					type(node.getFirstChild());
					break;
				case OPTION_TYPE:
					if (node.getFirstChild() != null && "item".equals(node.getFirstChild().getText()))
					{
						type(node.getFirstChild().getNextSibling());
					}
					break;
				case PARAMETER:
					parameterType(node);
					break;
				case SIMPLE_PORT:
				case BUFFER_PORT:
					type(last(node.getFirstChild()));
					break;
				case VAR_ACTION:
					if (node.getFirstChild() != null && node.getFirstChild().getType() == TYPE_SPECIFIED)
					{
						type(node.getFirstChild().getFirstChild().getNextSibling());
					}
					break;
				case NEW_TYPE:
					type(node.getFirstChild());
					break;
				case STRUCT_STATEMENT:
				case UNIT_STATEMENT:
					implemented(node, inner);
					break;
				case EXTEND_STRUCT_TYPE:
				case WHEN_TYPE:
					qualifiers(node, inner);
					break;
				case FIELD_STRUCT_MEMBER:
					instance(node);
					break;
				case ON_EVENT_STRUCT_MEMBER:
					event(node.getFirstChild(), inner);
					body(node, inner, false);
					break;
				case NAMED_EXPECT_STRUCT_MEMBER:
				case ANONYMOUS_EXPECT_STRUCT_MEMBER:
					events(node.getFirstChild(), inner);
					break;
				case METHOD_STRUCT_MEMBER:
					body(node, inner, false);
					break;
				case CONSTRAINT_STRUCT_MEMBER:
					body(node, inner, true);
					break;
				case COVERAGE_STRUCT_MEMBER:
					cover(node);
					break;
				default:
					break;
			}
			walk(node.getFirstChild(), inner);
		}
	}

	/** The struct a struct, extend or when statement opens (its own layer or its first child's), else the given one. */
	private static RfStruct structOf(AST node, RfStruct struct)
	{
		for (AST n : new AST[] { node, node.getFirstChild() })
		{
			Object scope = n == null ? null : ((EAST) n).transientScope;
			if (scope instanceof RfStructLayer && ((RfStructLayer) scope).getNamedElement() instanceof RfStruct)
			{
				return (RfStruct) ((RfStructLayer) scope).getNamedElement();
			}
		}
		return struct;
	}

	private static AST last(AST node)
	{
		while (node != null && node.getNextSibling() != null)
		{
			node = node.getNextSibling();
		}
		return node;
	}

	// ---- types

	/** A type named where one is expected: UNDEFINED_TYPE when the project has none of the name. */
	private void type(AST node)
	{
		if (node != null && node.getType() == LIST_TYPE)
		{
			node = last(node.getFirstChild());
		}
		if (node == null || node.getType() != ID)
		{
			return;
		}
		LineInfo line = new LineInfo(((EAST) node).getLine(), ((EAST) node).getOffset(), -1);
		project.getType(packageName, null, -1, node.getText(), Integer.MAX_VALUE, moduleInfo.getParserPath(), line, line);
	}

	/** [*]name type [= default]: the type. */
	private void parameterType(AST parameter)
	{
		AST name = parameter.getFirstChild();
		if (name != null && name.getType() == BY_REF)
		{
			name = name.getNextSibling();
		}
		type(name == null ? null : name.getNextSibling());
	}

	// ---- struct statements and members

	/** The methods of the interfaces a struct implements that neither it nor a struct it is like has. */
	private void implemented(AST statement, RfStruct struct)
	{
		if (struct == null || struct.isInterface() || !checked(struct))
		{
			return;
		}
		for (AST part = statement.getFirstChild(); part != null; part = part.getNextSibling())
		{
			if (part.getType() != IMPLEMENTING)
			{
				continue;
			}
			for (AST name = part.getFirstChild(); name != null; name = name.getNextSibling())
			{
				RfType type = name.getType() == ID ? project.getType(packageName, false, -1, name.getText(), Integer.MAX_VALUE) : null;
				if (!(type instanceof RfStruct) || !((RfStruct) type).isInterface() || type.isPredefined()
						|| ((RfStruct) type).getRawMethods() == null)
				{
					continue;
				}
				for (String method : ((RfStruct) type).getRawMethods().keySet())
				{
					if (members(struct, method, false) == null)
					{
						report(statement.getFirstChild(), RfSemanticError.NOT_IMPLEMENTED_METHOD, struct.getName(), method, type.getName());
					}
				}
			}
		}
	}

	/**
	 * The qualifiers of an extend or when subtype: VALUE'field names a value of the field's enum (or
	 * TRUE/FALSE of a bool field), VALUE alone a value of some enum or bool field of the struct.
	 */
	private void qualifiers(AST subtype, RfStruct struct)
	{
		if (!checked(struct))
		{
			return;
		}
		for (AST qualifier = subtype.getFirstChild(); qualifier != null; qualifier = qualifier.getNextSibling())
		{
			AST value = qualifier.getFirstChild();
			if (qualifier.getType() != STRUCT_QUALIFIER || value == null)
			{
				continue;
			}
			AST fieldName = value.getNextSibling();
			if (fieldName == null)
			{
				if (value.getType() == ID && !subtypeValue(struct, value.getText()))
				{
					report(value, RfSemanticError.NOT_A_SUBTYPE, value.getText(), struct.getName());
				}
				continue;
			}
			List<RfStructMember> fields = members(struct, fieldName.getText(), true);
			RfType type = fields == null || !(fields.get(0) instanceof RfField) ? null : ((RfField) fields.get(0)).getAssociatedBaseType();
			if (type == null)
			{
				continue;
			}
			if (!enumType(type))
			{
				report(fieldName, RfSemanticError.WRONG_FIELD_TYPE, fieldName.getText());
			}
			else if (!enumValue((RfScalarType) type, value.getText()))
			{
				report(value, RfSemanticError.MISSING_ENUM_NAME, value.getText(), type.getName());
			}
		}
	}

	/** An enum (bool among them), not a numeric scalar the model also marks as one. */
	private static boolean enumType(RfType type)
	{
		return type instanceof RfScalarType && ("bool".equals(type.getName()) || ((RfScalarType) type).isEnumType() && !((RfScalarType) type).isJavaNotEnum());
	}

	private boolean enumValue(RfScalarType type, String value)
	{
		if ("bool".equals(type.getName()))
		{
			return "TRUE".equals(value) || "FALSE".equals(value);
		}
		return type.getEnum(project, value, 0, moduleInfo.getParserPath()) != null;
	}

	/** Some field of the struct (or a struct it is like) is of an enum with the value, or is a bool field of the name. */
	private boolean subtypeValue(RfStruct struct, String value)
	{
		Set<RfStruct> seen = new HashSet<>();
		for (RfStruct s = struct; s != null && seen.add(s); s = s.getParentStruct())
		{
			Map<String, ListContainer<RfStructMember>> fields = s.getRawFields();
			for (ListContainer<RfStructMember> named : fields == null ? List.<ListContainer<RfStructMember>>of() : fields.values())
			{
				for (RfStructMember field : named)
				{
					RfType type = field.getAssociatedTypeList() == 0 ? field.getAssociatedBaseType() : null;
					if (enumType(type) && ("bool".equals(type.getName()) ? value.equals(field.getName()) : enumValue((RfScalarType) type, value)))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/** name : type is instance: the type must be a unit (a port or predefined type is left to their checks). */
	private void instance(AST member)
	{
		AST name = member.getFirstChild();
		Object field = name == null ? null : ((EAST) name).transientResult;
		if (!(field instanceof RfField) || !((RfField) field).isInstance())
		{
			return;
		}
		RfType type = ((RfField) field).getAssociatedBaseType();
		if (type instanceof RfStruct && !(type instanceof RfTemplateStructInstance) && !type.isPredefined() && !((RfStruct) type).isUnit()
				&& !((RfStruct) type).isInterface() && !SemanticUtils.isPortAssocType(type))
		{
			report(name, RfSemanticError.IS_INSTANCE, type.getName());
		}
	}

	/** The events a temporal expression waits for (@name): each as in event. */
	private void events(AST node, RfStruct struct)
	{
		for (; node != null; node = node.getNextSibling())
		{
			if (node.getType() == EVENT_TEXPR)
			{
				event(node.getFirstChild(), struct);
			}
			else
			{
				events(node.getFirstChild(), struct);
			}
		}
	}

	/** An event named alone (on, wait, emit, expect): the struct (or a struct it is like) declares it. */
	private void event(AST name, RfStruct struct)
	{
		if (name == null || name.getType() != ID || BASE_EVENTS.contains(name.getText()) || !checked(struct))
		{
			return;
		}
		Set<RfStruct> seen = new HashSet<>();
		for (RfStruct s = struct; s != null && seen.add(s); s = s.getParentStruct())
		{
			ListContainer<RfStructMember> events = s.getRawEvents() == null ? null : s.getRawEvents().get(name.getText());
			for (RfStructMember event : events == null ? List.<RfStructMember>of() : events)
			{
				if (event.isPredefined())
				{
					return;
				}
				for (RfDefElement layer : event.getLayers())
				{
					if (layer.getClass() == RfEventLayer.class)
					{
						return;
					}
				}
			}
		}
		report(name, "UNDEFINED_EVENT: Event ''{0}.{1}'' was not defined previously", struct.getName(), name.getText());
	}

	/** cover E is {...}: an item named twice; with is (not is also), a cross of an item the group does not have. */
	private void cover(AST member)
	{
		AST is = member.getFirstChild() == null ? null : member.getFirstChild().getNextSibling();
		AST list = is == null ? null : is.getFirstChild();
		if (list == null || list.getType() != COVER_ITEM_LIST)
		{
			return;
		}
		Map<String, Integer> items = new HashMap<>();
		boolean plain = is.getType() == IS;
		for (AST item = list.getFirstChild(); item != null; item = item.getNextSibling())
		{
			AST name = item.getFirstChild() == null ? null : item.getFirstChild().getFirstChild();
			if (item.getType() == COVER_ITEM && name != null && name.getType() == ID)
			{
				Integer line = items.putIfAbsent(name.getText(), ((EAST) name).getLine());
				if (line != null)
				{
					report(name, RfSemanticError.DUPLICATE_COVER_ITEM, name.getText(), line, moduleInfo.getParserPath());
				}
			}
			else if (item.getType() != COVER_CROSS && item.getType() != COVER_TRANSITION)
			{
				plain = false; // an item of a macro or #ifdef
			}
		}
		for (AST item = plain ? list.getFirstChild() : null; item != null; item = item.getNextSibling())
		{
			AST names = item.getFirstChild();
			for (AST name = item.getType() == COVER_CROSS && names != null ? names.getFirstChild() : null; name != null; name = name.getNextSibling())
			{
				if (name.getType() == ID && !items.containsKey(name.getText()))
				{
					report(name, RfSemanticError.UNDEFINED_COVER_ITEM, name.getText());
				}
			}
		}
	}

	// ---- bodies

	/** The names, calls, selects and binds of a method, on block or constraint. */
	private void body(AST member, RfStruct struct, boolean constraint)
	{
		Object layer = ((EAST) member).transientScope;
		for (AST child = member.getFirstChild(); !(layer instanceof RfDefElement) && child != null; child = child.getNextSibling())
		{
			layer = child.getType() == ACTION_BLOCK ? ((EAST) child).transientScope : null;
		}
		if (!(layer instanceof RfDefElement))
		{
			return;
		}
		names(member.getFirstChild(), member, struct, checked(struct), locals((RfDefElement) layer, Map.of()), constraint, false);
	}

	/**
	 * The outer locals with the variables and arguments the layer declares, and those of the blocks around it first (the block
	 * of an is a (name) holds its then block), so that an inner one hides an outer one; by name (null for a name one layer
	 * declares more than once). Its inner blocks declare theirs.
	 */
	private static Map<String, RfNamedElement> locals(RfDefElement layer, Map<String, RfNamedElement> outer)
	{
		Map<String, RfNamedElement> locals = layer.getEnclosingScope() instanceof RfActionBlockLayer
				? locals((RfDefElement) layer.getEnclosingScope(), outer) : new HashMap<>(outer);
		Set<String> own = new HashSet<>();
		for (RfDefElement child : layer.getChildren())
		{
			if ((child instanceof RfVarLayer || child instanceof RfArgLayer) && child.getNamedElement() != null)
			{
				String name = child.getNamedElement().getName();
				locals.put(name, own.add(name) ? child.getNamedElement() : null);
			}
		}
		return locals;
	}

	private void names(AST node, AST parent, RfStruct struct, boolean check, Map<String, RfNamedElement> locals, boolean constraint, boolean soft)
	{
		for (int index = 0; node != null; node = node.getNextSibling(), index++)
		{
			switch (node.getType())
			{
				case ID:
					if (check && value(parent, index) && !known(node.getText(), struct, locals))
					{
						report(node, RfSemanticError.UNDEFINED_FIELD, node.getText());
					}
					continue;
				case METHOD_INVOCATION_EXPR:
					if (check && parent.getType() != METHOD_ACCESS_EXPR)
					{
						call(node, struct);
					}
					break;
				case SOFT_EXPR:
					soft = true;
					break;
				case SELECT_EXPR:
					if (constraint && !soft)
					{
						report(node, RfSemanticError.INVALID_SELECT_CONSTRAINT);
					}
					break;
				case BIND_EXPR:
					if (check)
					{
						bind(node, struct, locals);
					}
					continue;
				case ASSIGN_ACTION:
					if (check)
					{
						assign(node, struct, locals);
					}
					break;
				case TYPE_SPECIFIED:
					if (check && parent.getType() == VAR_ACTION)
					{
						assign(node, struct, locals);
					}
					break;
				case METHOD_ACCESS_EXPR:
					if (check)
					{
						listAdd(node, struct, locals);
						member(node, struct, locals);
					}
					break;
				case FIELD_ACCESS_EXPR:
					if (check)
					{
						member(node, struct, locals);
					}
					break;
				case USER_DEFINED_ACTION:
				case AS_COMPUTED_USER_DEFINED_ACTION:
				case USER_DEFINED_EXPRESSION:
				case AS_COMPUTED_USER_DEFINED_EXPRESSION:
				case USER_DEFINED_CONSTRAINT:
				case AS_COMPUTED_USER_DEFINED_CONSTRAINT:
				case PREPROC_IFDEF_ACTION:
				case PREPROC_IFNDEF_ACTION:
				case WAIT_ACTION:
				case SYNC_ACTION:
					// a macro's text, inactive code and temporal expressions: not walked for names, only for the events named (@name)
					if (check)
					{
						events(node.getFirstChild(), struct);
					}
					continue;
				case EMIT_ACTION:
					if (check)
					{
						event(node.getFirstChild(), struct);
					}
					continue;
				case PREPROC_IFDEF_EXPRESSION:
				case PREPROC_IFNDEF_EXPRESSION:
				case IS_A_EXPR:
				case IS_NOT_A_EXPR:
					// inactive code and subtype names
					continue;
				default:
					if (node.getType() >= CYCLE_TEXPR && node.getType() <= CONSUME_TEXPR)
					{
						continue;
					}
					break;
			}
			Object block = ((EAST) node).transientScope;
			names(node.getFirstChild(), node, struct, check, block instanceof RfActionBlockLayer ? locals((RfDefElement) block, locals) : locals,
					constraint, soft);
		}
	}

	/** The child at the index of such a parent is a value (a name there is a variable, field, enum value or define). */
	private boolean value(AST parent, int index)
	{
		int type = parent.getType();
		if (type >= IMPLY && type <= IS_EMPTY_EXPR || type >= ASSIGN_ACTION && type <= LOR_ASSIGN_ACTION && type != DELAYED_ASSIGN_ACTION)
		{
			return true;
		}
		switch (type)
		{
			case PAREN_EXPR:
			case CONDITIONAL_OP:
			case RETURN_ACTION:
			case LIST_CONCAT_EXPR:
			case RANGE_LEFT_BOUND:
			case RANGE_RIGHT_BOUND:
				return true;
			case IF_ACTION:
			case WHILE_ACTION:
			case CASE_ACTION:
			case FIELD_ACCESS_EXPR:
			case METHOD_ACCESS_EXPR:
			case LIST_INDEX_EXPR:
			case PORT_ACCESS_EXPR:
				return index == 0;
			case TYPE_SPECIFIED:
				return index == 2;
			case TYPE_FROM_EXPR:
				return index == 1;
			case EXPR_LIST:
				return valueLists.contains(parent);
			default:
				return false;
		}
	}

	private boolean known(String name, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		if (name.indexOf(':') >= 0 || locals.containsKey(name) || IMPLICIT_NAMES.contains(name) || members(struct, name, false) != null)
		{
			return true;
		}
		RfStruct global = project.getSpecman() == null ? null : project.getSpecman().getGlobalStruct();
		if (members(global, name, false) != null || project.getMacro(name) != null || project.getPreproc(name) != null
				|| project.getType(packageName, false, -1, name, Integer.MAX_VALUE) != null)
		{
			return true;
		}
		if (enumNames == null)
		{
			enumNames = new HashSet<>();
			for (RfType type : project.getAllTypes(true, false))
			{
				List<RfEnum> enums = type instanceof RfScalarType && ((RfScalarType) type).isEnumType() ? ((RfScalarType) type).getEnumsWithPrefix(0, "") : null;
				for (RfEnum item : enums == null ? List.<RfEnum>of() : enums)
				{
					enumNames.add(item.getName());
				}
			}
		}
		return enumNames.contains(name);
	}

	/**
	 * name(args) of a method of the struct (or a struct it is like): METHOD_CALL_ARGUMENTS when no
	 * declaration of the name takes as many arguments; the arguments of such a call are values.
	 */
	private void call(AST call, RfStruct struct)
	{
		AST name = call.getFirstChild();
		AST args = name == null ? null : name.getNextSibling();
		List<RfStructMember> methods = name == null ? null : members(struct, name.getText(), false);
		if (args == null || args.getType() != EXPR_LIST || methods == null)
		{
			return;
		}
		int found = args.getNumberOfChildren();
		int min = 0;
		int max = 0;
		for (RfStructMember method : methods)
		{
			RfDefElement declaration = method instanceof RfMethod && !method.isPredefined() ? method.getDeclaration() : null;
			if (!(declaration instanceof RfMethodLayer))
			{
				return; // a predefined method: its arguments are not in the model
			}
			min = 0;
			max = 0;
			for (RfArgLayer arg : ((RfMethodLayer) declaration).getArgs())
			{
				max++;
				min += arg.hasDefault() ? 0 : 1;
			}
			if (found >= min && found <= max)
			{
				valueLists.add(args);
				return;
			}
		}
		valueLists.add(args);
		report(name, min == max ? RfSemanticError.METHOD_CALL_ARGUMENTS : found < min ? RfSemanticError.METHOD_CALL_ARGUMENTS_1
				: RfSemanticError.METHOD_CALL_ARGUMENTS_2, name.getText(), found < min ? min : max, found);
	}

	/**
	 * bind(a, b): an argument named alone must be a field of the struct (or external, empty, undefined, it or a loop variable); the field is its result.
	 * Two ports of one kind whose element types (the field's WrapperType.elemTypeName) are different types give BIND_ARGS_PORT_OF
	 * (a user scalar subtype such as type word : uint(bits: 16) is not compared: the model keeps no size of the other side).
	 */
	private void bind(AST bind, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		AST args = bind.getFirstChild();
		int index = 0;
		List<RfType> elements = new ArrayList<>();
		String kind = null;
		for (AST arg = args == null ? null : args.getFirstChild(); arg != null; arg = arg.getNextSibling())
		{
			index++;
			if (arg.getType() != ID || Set.of("external", "empty", "undefined", "it").contains(arg.getText()) || locals.containsKey(arg.getText()))
			{
				continue;
			}
			List<RfStructMember> fields = members(struct, arg.getText(), true);
			if (fields == null)
			{
				report(arg, RfSemanticError.UNRESOLVED_BIND_ARG, index, bind.getText());
			}
			else
			{
				SemanticUtils.setTransientResult(arg, fields.get(0));
				RfField port = fields.get(0) instanceof RfField && ((RfField) fields.get(0)).isPort() ? (RfField) fields.get(0) : null;
				String element = port == null || port.getTypeInfo() == null ? null : port.getTypeInfo().elemTypeName;
				RfType type = element == null || port.getDeclaration() == null ? null
						: project.getType(port.getDeclaration().getPackageName(), false, -1,
								port.getTypeInfo().packageName == null ? element : port.getTypeInfo().packageName + "::" + element, maxModuleIndex);
				if (type != null && (!(type instanceof RfScalarType) || type.isPredefined() || ((RfScalarType) type).isEnumType())
						&& (kind == null || kind.equals(port.getAssociatedTypeName())))
				{
					kind = port.getAssociatedTypeName();
					elements.add(type);
				}
			}
		}
		if (elements.size() == 2 && elements.get(0) != elements.get(1))
		{
			report(bind, RfSemanticError.BIND_ARGS_PORT_OF);
		}
	}

	/**
	 * target = value and var target : type = value, the target a field, local variable or argument (or a field of such a user struct's
	 * element, as in member), the value a numeric, string or bool literal or a field: the type mismatch
	 * SemanticUtils.incompatibleAssign reports (other values and local variables as values are not typed here).
	 * list = {a; b}: each element so typed must be an item or a list of the list (IN_LIST); one of the list's
	 * own element type at another list depth is SemanticUtils.incompatibleListElement.
	 */
	private void assign(AST assign, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		AST target = assign.getFirstChild();
		AST source = target == null ? null : target.getNextSibling();
		if (assign.getType() == TYPE_SPECIFIED && source != null)
		{
			source = source.getNextSibling(); // after the type
		}
		RfNamedElement destination = target == null ? null : element(target, struct, locals);
		IRfAssociatedType list = (IRfAssociatedType) destination;
		if (source != null && source.getType() == LIST_CONCAT_EXPR && list != null && list.getAssociatedTypeList() > 0)
		{
			int depth = list.getAssociatedTypeList();
			for (AST element = source.getFirstChild(); element != null; element = element.getNextSibling())
			{
				RfNamedElement value = value(element, struct, locals);
				if (value == null || !typed(destination) || !typed(value) || SemanticUtils.compatibleAssign(project, value, destination, SemanticUtils.AssignKind.IN_LIST))
				{
					continue;
				}
				IRfAssociatedType item = (IRfAssociatedType) value;
				if (item.getAssociatedBaseType() == list.getAssociatedBaseType())
				{
					boolean listOf = item.getAssociatedTypeList() > depth;
					SemanticUtils.incompatibleListElement(project, listOf, moduleInfo.getParserPath(), -1, null, element, value, listOf ? depth - 1 : depth);
				}
				else
				{
					SemanticUtils.incompatibleAssign(project, moduleInfo.getParserPath(), -1, null, element, target, value, destination,
							SemanticUtils.AssignKind.IN_LIST);
				}
			}
			return;
		}
		RfNamedElement value = source == null ? null : value(source, struct, locals);
		if (destination != null && value != null && typed(destination) && typed(value))
		{
			SemanticUtils.incompatibleAssign(project, moduleInfo.getParserPath(), -1, null, target, source, destination, value,
					SemanticUtils.AssignKind.ASSIGN);
		}
	}

	/** list.add(value) (add0, push, push0) of a list field, the value as in assign: the element must fit the list (IN_LIST). */
	private void listAdd(AST access, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		AST target = access.getFirstChild();
		AST call = target == null ? null : target.getNextSibling();
		AST name = call == null || call.getType() != METHOD_INVOCATION_EXPR ? null : call.getFirstChild();
		AST args = name == null || !Set.of("add", "add0", "push", "push0").contains(name.getText()) ? null : name.getNextSibling();
		AST source = args == null || args.getFirstChild() == null || args.getFirstChild().getNextSibling() != null ? null : args.getFirstChild();
		RfField list = source == null ? null : field(target, struct, locals);
		RfNamedElement value = list == null || list.getAssociatedTypeList() == 0 ? null : value(source, struct, locals);
		if (value != null && typed(list) && typed(value))
		{
			SemanticUtils.incompatibleAssign(project, moduleInfo.getParserPath(), -1, null, source, target, value, list,
					SemanticUtils.AssignKind.IN_LIST);
		}
	}

	/**
	 * left.name and left.name(...) where left is a field, local variable or argument (or a field of such a field) of a user struct
	 * or unit: the name is a member of that struct (or a struct it is like), or a method every struct has (UNDEFINED_IDENTIFIER_2,
	 * UNDEFINED_METHOD_2); a local counts in its own block, and one declared more than once in a block is not checked.
	 */
	private void member(AST access, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		AST left = access.getFirstChild();
		AST right = left == null ? null : left.getNextSibling();
		AST name = right == null ? null : right.getType() == ID ? right : right.getType() == METHOD_INVOCATION_EXPR ? right.getFirstChild() : null;
		RfStruct type = name == null ? null : structType(left, struct, locals);
		if (type != null && members(type, name.getText(), false) == null && (name == right || !PSEUDO_METHODS.contains(name.getText())))
		{
			report(name, name == right ? RfSemanticError.UNDEFINED_IDENTIFIER_2 : RfSemanticError.UNDEFINED_METHOD_2, name.getText(), type.getName());
		}
	}

	/** The user struct or unit (not a list) of a field or local named alone or reached through such fields; else null. */
	private RfStruct structType(AST value, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		IRfAssociatedType field = (IRfAssociatedType) element(value, struct, locals);
		Object type = field == null || field.getAssociatedTypeList() > 0 ? null : field.getAssociatedBaseType();
		return type instanceof RfStruct && !((RfStruct) type).isPredefined() && checked((RfStruct) type) ? (RfStruct) type : null;
	}

	/** The local or field named alone, or the field named after '.' of such a user struct's element (as in structType); else null. */
	private RfNamedElement element(AST value, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		RfNamedElement local = value.getType() == ID ? locals.get(value.getText()) : null;
		RfNamedElement field = local instanceof IRfAssociatedType ? local : field(value, struct, locals);
		if (value.getType() == FIELD_ACCESS_EXPR && value.getFirstChild() != null && value.getFirstChild().getNextSibling() != null)
		{
			RfStruct left = structType(value.getFirstChild(), struct, locals);
			List<RfStructMember> fields = left == null ? null : members(left, value.getFirstChild().getNextSibling().getText(), true);
			field = fields == null || !(fields.get(0) instanceof RfField) ? null : (RfField) fields.get(0);
		}
		return field;
	}

	/** The typed element of a value: a numeric, string or bool literal, or a field; else null. */
	private RfNamedElement value(AST source, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		return source.getType() == NUMERIC_LITERAL ? new RfDummyField(project, project.getTypesUtil().UINT_TYPE(), source.getText())
				: source.getType() == STRING_LITERAL ? new RfDummyField(project, project.getTypesUtil().STRING_TYPE(), source.getText())
						: source.getType() == TRUE || source.getType() == FALSE
								? new RfDummyField(project, project.getTypesUtil().BOOL_TYPE(), source.getText())
								: field(source, struct, locals);
	}

	/**
	 * Whether the model knows what the element's type holds: not a user scalar type aliasing another alias (its base is not resolved),
	 * nor an interface (the model keeps no struct's implementing list: RfStruct.setParentInterfacesFrom has no caller).
	 */
	private static boolean typed(RfNamedElement element)
	{
		Object type = ((IRfAssociatedType) element).getAssociatedBaseType();
		return type instanceof RfStruct ? !((RfStruct) type).isInterface()
				: !(type instanceof RfScalarType) || ((RfScalarType) type).isPredefined() || ((RfScalarType) type).isEnumType()
						|| ((RfScalarType) type).isIntegerAssignmentCompatible();
	}

	/** The field a name standing alone (no local variable) is, or null. */
	private RfField field(AST name, RfStruct struct, Map<String, RfNamedElement> locals)
	{
		List<RfStructMember> members = name == null || name.getType() != ID || locals.containsKey(name.getText()) ? null
				: members(struct, name.getText(), true);
		return members == null || !(members.get(0) instanceof RfField) ? null : (RfField) members.get(0);
	}

	// ---- lookups

	/**
	 * The struct is checked for names: it is a user struct or a base struct, and it is like no
	 * sequence's struct or driver (these stand for predefined ones) nor a template instance.
	 */
	private boolean checked(RfStruct struct)
	{
		Set<RfStruct> seen = new HashSet<>();
		for (RfStruct s = struct; s != null && seen.add(s); s = s.getParentStruct())
		{
			if (s instanceof RfTemplateStructInstance || s == struct && s.isPredefined() && !BASE_STRUCTS.contains(s.getName())
					|| sequenceStructs().contains(s.getName()))
			{
				return false;
			}
		}
		return struct != null;
	}

	/** The structs and drivers that the sequence statements of the project declare. */
	private Set<String> sequenceStructs()
	{
		if (sequenceStructs == null)
		{
			sequenceStructs = new HashSet<>();
			RfModule[] modules = project.getImportedModules();
			for (RfModule module : modules == null ? new RfModule[0] : modules)
			{
				EModuleInfo info = project.getModuleInfo(module.getModuleReference());
				for (AST statement = info == null || info.getModuleAST() == null ? null : info.getModuleAST().getFirstChild(); statement != null; statement = statement.getNextSibling())
				{
					AST name = statement.getFirstChild();
					if (statement.getType() != SEQUENCE_STATEMENT || name == null)
					{
						continue;
					}
					sequenceStructs.add(name.getText());
					sequenceStructs.add(name.getText() + "_driver");
					for (AST option = name.getNextSibling() == null ? null : name.getNextSibling().getFirstChild(); option != null; option = option.getNextSibling())
					{
						AST key = option.getFirstChild();
						if (key != null && key.getNextSibling() != null && "created_driver".equals(key.getText()))
						{
							sequenceStructs.add(key.getNextSibling().getText());
						}
					}
				}
			}
		}
		return sequenceStructs;
	}

	/** The fields only, or the fields, methods, events and expects of the name in the struct or a struct it is like; null when none. */
	private static List<RfStructMember> members(RfStruct struct, String name, boolean fieldsOnly)
	{
		Set<RfStruct> seen = new HashSet<>();
		for (RfStruct s = struct; s != null && seen.add(s); s = s.getParentStruct())
		{
			for (Map<String, ListContainer<RfStructMember>> members : fieldsOnly ? Arrays.asList(s.getRawFields())
					: Arrays.asList(s.getRawFields(), s.getRawMethods(), s.getRawEvents(), s.getRawExpects()))
			{
				ListContainer<RfStructMember> named = members == null ? null : members.get(name);
				if (named != null && !named.isEmpty())
				{
					List<RfStructMember> result = new ArrayList<>();
					named.forEach(result::add);
					return result;
				}
			}
		}
		return null;
	}

	private void report(AST node, String message, Object... args)
	{
		int offset = ((EAST) node).getOffset();
		// formatted here: a message without arguments is stored as it is, its '' not undoubled
		project.addSemanticError1(RfProject.SEVERITY_ERROR, MessageFormat.format(message, args), offset, offset + node.getText().length(), null,
				((EAST) node).getLine(), moduleInfo.getParserPath());
	}

	/**
	 * Checks the expression; answers false when a name of it is unresolved.
	 */
	public boolean expr(AST node)
	{
		if (node == null)
		{
			return true;
		}
		AST first = node.getFirstChild();
		switch (node.getType())
		{
			case ID:
				return resolved(node, node);
			case METHOD_INVOCATION_EXPR:
				return resolved(node, first) & children(first == null ? null : first.getNextSibling());
			case FIELD_ACCESS_EXPR:
			case METHOD_ACCESS_EXPR:
				if (!expr(first))
				{
					SemanticUtils.setTransientResult(node, ERROR_SCOPE);
					return false;
				}
				return !checkAll || resolved(node, first.getNextSibling());
			default:
				return children(node);
		}
	}

	private boolean children(AST parent)
	{
		boolean ok = true;
		for (AST child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			ok &= expr(child);
		}
		return ok;
	}

	private boolean resolved(AST node, AST name)
	{
		if (node == null || name == null || "me".equals(name.getText()) || visible(((EAST) node).transientResult))
		{
			return true;
		}
		int line = name instanceof EAST ? ((EAST) name).getLine() : 0;
		if (moduleInfo != null)
		{
			project.addSemanticError1(RfProject.SEVERITY_ERROR, "Unknown name ''{0}''", 0, 0, null, line, moduleInfo.getParserPath(),
					name.getText());
		}
		return false;
	}

	private boolean visible(Object element)
	{
		if (element instanceof RfField)
		{
			return ((RfField) element).getModuleIndex() <= maxModuleIndex;
		}
		if (element instanceof RfMethod)
		{
			return ((RfMethod) element).getModuleIndex() <= maxModuleIndex;
		}
		return element != null;
	}
}
