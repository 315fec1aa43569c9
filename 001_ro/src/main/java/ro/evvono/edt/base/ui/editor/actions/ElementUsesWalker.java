package ro.evvono.edt.base.ui.editor.actions;

import antlr.collections.AST;

import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;

/**
 * Walks the syntax tree of one e module looking for the uses of one element (the identifiers the
 * semantic walk resolved to it). A use inside a macro invocation is reported as the outermost
 * invocation, whose position is the one in the file.
 */
abstract class ElementUsesWalker implements RfWalkerTokenTypes
{
	/**
	 * Node types of macro invocations; uses inside them are reported at the invocation.
	 */
	private static final int[] MACRO_TYPES = { USER_DEFINED_STATEMENT, USER_DEFINED_STRUCT_MEMBER, USER_DEFINED_ACTION,
			USER_DEFINED_EXPRESSION, USER_DEFINED_TYPE, USER_DEFINED_CONSTRAINT, USER_DEFINED_SLN_SCD,
			USER_DEFINED_COVER_ITEM, USER_DEFINED_TABLE };

	protected final RfNamedElement element;

	/** Outermost macro invocation being walked, null outside macros. */
	private AST macroNode;

	protected ElementUsesWalker(RfNamedElement element)
	{
		this.element = element;
	}

	/**
	 * Walks the given node, its siblings and everything below them.
	 */
	protected void walkTree(AST first)
	{
		for (AST node = first; node != null; node = node.getNextSibling())
		{
			walk(node, null);
		}
	}

	/**
	 * Called for every node, parents before children.
	 */
	protected abstract void visit(AST node, AST parent);

	/**
	 * Whether the node is an identifier resolved to the element.
	 */
	protected boolean refersToElement(AST node)
	{
		// False for null, so callers can pass writtenId results straight in.
		return node != null && node.getType() == ID
				&& element.checkEquals(SemanticUtils.getTransientResult(RfNamedElement.class, node));
	}

	/**
	 * The node to report for a use: the node itself, or the macro invocation holding it.
	 */
	protected AST located(AST node)
	{
		return macroNode != null ? macroNode : node;
	}

	private void walk(AST node, AST parent)
	{
		// Nested invocations do not replace the outer one, whose position is the one in the file.
		boolean outermostMacro = macroNode == null && isMacro(node.getType());
		if (outermostMacro)
		{
			macroNode = node;
		}
		try
		{
			visit(node, parent);
			for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
			{
				walk(child, node);
			}
		}
		finally
		{
			// In finally so that an exception from visit does not leave macroNode set for a later
			// walk.
			if (outermostMacro)
			{
				macroNode = null;
			}
		}
	}

	private static boolean isMacro(int type)
	{
		for (int macroType : MACRO_TYPES)
		{
			if (macroType == type)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The identifier written by an assignment target or a gen item: the name, the member of a field
	 * access, the item of a subtype expression (gen RED packet), the list of an index or the value
	 * of a bit slice. Null for any other target.
	 */
	protected static AST writtenId(AST target)
	{
		while (target != null)
		{
			switch (target.getType())
			{
			case ID:
				return target;
			case FIELD_ACCESS_EXPR:
			case SUBTYPE_EXPR:
				AST member = target.getFirstChild();
				// The member is the last child, e.g. c in "a.b.c", or the item of a subtype
				// expression.
				while (member != null && member.getNextSibling() != null)
				{
					member = member.getNextSibling();
				}
				target = member;
				break;
			case LIST_INDEX_EXPR:
			case BIT_SLICE_EXPR:
			case PAREN_EXPR:
				// The first child is the list, the sliced value or the expression in parentheses.
				target = target.getFirstChild();
				break;
			default:
				return null;
			}
		}
		return null;
	}

	/**
	 * Assignment actions, plain and compound.
	 */
	protected static boolean isAssignment(int type)
	{
		// Relies on all assignment action types being numbered contiguously from ASSIGN_ACTION to
		// LOR_ASSIGN_ACTION.
		return type >= ASSIGN_ACTION && type <= LOR_ASSIGN_ACTION;
	}
}
