package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;

/**
 * Type resolution over an e syntax tree. Holds the markers that resolution leaves in the model
 * in place of a type.
 * <p>
 * expr resolves the names of an expression tree to the model: a name alone to a field or method of
 * the global struct, the name after a dot (field or method access) to a member of the struct the
 * left side's type is. The element found is set as the node's transient result; a name left
 * unresolved keeps none. Members of modules loaded after the given module are not seen once
 * setMaxModuleIndex was called.
 */
public class TypesWalker implements RfWalkerTokenTypes
{
	/** Stands for a type reference that could not be resolved. */
	public static final RfNamedElement UNRESOLVED_TYPE = new RfDummyElement(null, "<unresolved type>");

	/** Given as a struct's parent to clear its supertype. */
	public static final RfNamedElement DVT_NULL_PARENT = new RfDummyElement(null, "<no parent>");

	private final RfProject project;
	private final EModuleInfo moduleInfo;
	private int maxModuleIndex = Integer.MAX_VALUE;

	public TypesWalker(RfProject project, EModuleInfo moduleInfo, RfModule module)
	{
		this.project = project;
		this.moduleInfo = moduleInfo;
	}

	/**
	 * Limits the members seen to those of modules loaded up to the module of the walk.
	 */
	public void setMaxModuleIndex()
	{
		maxModuleIndex = moduleInfo == null ? Integer.MAX_VALUE : moduleInfo.getMaxModuleIndex();
	}

	/**
	 * Resolves the names of the expression; answers the element the whole expression stands for, or null.
	 */
	public RfNamedElement expr(AST node)
	{
		if (node == null)
		{
			return null;
		}
		AST first = node.getFirstChild();
		RfNamedElement result = null;
		switch (node.getType())
		{
			case ID:
				result = member(globalStruct(), node.getText(), false);
				break;
			case METHOD_INVOCATION_EXPR:
				result = call(globalStruct(), node);
				break;
			case FIELD_ACCESS_EXPR:
				result = member(structOf(expr(first)), first.getNextSibling().getText(), false);
				SemanticUtils.setTransientResult(first.getNextSibling(), result);
				break;
			case METHOD_ACCESS_EXPR:
				result = call(structOf(expr(first)), first.getNextSibling());
				break;
			case PAREN_EXPR:
				result = expr(first);
				break;
			default:
				for (AST child = first; child != null; child = child.getNextSibling())
				{
					expr(child);
				}
				return null;
		}
		SemanticUtils.setTransientResult(node, result);
		return result;
	}

	/** name(args): the method of the struct, and the names of the arguments. */
	private RfNamedElement call(RfStruct struct, AST invocation)
	{
		AST name = invocation == null ? null : invocation.getFirstChild();
		if (name == null)
		{
			return null;
		}
		RfNamedElement method = member(struct, name.getText(), true);
		SemanticUtils.setTransientResult(name, method);
		SemanticUtils.setTransientResult(invocation, method);
		AST args = name.getNextSibling();
		for (AST arg = args == null ? null : args.getFirstChild(); arg != null; arg = arg.getNextSibling())
		{
			expr(arg);
		}
		return method;
	}

	private RfNamedElement member(RfStruct struct, String name, boolean method)
	{
		if (struct == null || name == null)
		{
			return null;
		}
		if (method)
		{
			RfMethod found = struct.getMethod(name);
			return found != null && found.getModuleIndex() <= maxModuleIndex ? found : null;
		}
		RfField found = struct.getField(name);
		return found != null && found.getModuleIndex() <= maxModuleIndex ? found : null;
	}

	/** The struct a field's or method's type is, else null. */
	private static RfStruct structOf(RfNamedElement element)
	{
		RfType type = element instanceof RfStructMember ? ((RfStructMember) element).getAssociatedBaseType() : null;
		return type instanceof RfStruct ? (RfStruct) type : null;
	}

	private RfStruct globalStruct()
	{
		return project == null || project.getSpecman() == null ? null : project.getSpecman().getGlobalStruct();
	}
}
