package ro.evvono.edt.base.model.reflection.semantic;

import antlr.collections.AST;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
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
 */
public class SemanticWalker implements RfWalkerTokenTypes
{
	/** The scope of an expression whose resolution failed. */
	public static final RfNamedElement ERROR_SCOPE = new RfDummyElement(null, "<error scope>");

	private final RfProject project;
	private final EModuleInfo moduleInfo;
	private final boolean checkAll;
	private int maxModuleIndex = Integer.MAX_VALUE;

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
