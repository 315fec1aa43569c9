package ro.evvono.edt.base.model.reflection.views;

import antlr.collections.AST;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.etools.eparser.EAST;

/**
 * Walks the syntax tree of one e module and tells a listener about every identifier found inside
 * a constraint: keep struct members (plain and type constraints), the item and keeping block of gen
 * and do actions, the type and with block of new expressions, and the SLN constraints.
 * Identifiers that only name something (a named constraint, a gen item name, a new name) are not
 * reported. Constraints nested in other constraints report with their own kind.
 */
public class ConstraintsWalker implements RfWalkerTokenTypes
{
	/**
	 * Node types of macro invocations: the nodes below them hold offsets relative to the macro
	 * text, so a position inside is reported at the outermost invocation.
	 */
	private static final int[] MACRO_TYPES = { USER_DEFINED_STATEMENT, USER_DEFINED_STRUCT_MEMBER, USER_DEFINED_ACTION,
			USER_DEFINED_EXPRESSION, USER_DEFINED_TYPE, USER_DEFINED_CONSTRAINT, USER_DEFINED_SLN_SCD,
			USER_DEFINED_COVER_ITEM, USER_DEFINED_TABLE };

	private final ParserPath parserPath;

	/**
	 * Set by each walkFile. With a null listener the tree is walked without any reports.
	 */
	private IConstraintsWalkerListener listener;

	/** Outermost macro invocation being walked, null outside macros. */
	private EAST macroNode;

	/** Sum of the offsets of the macro invocations being walked. */
	private int macroOffset;

	/**
	 * The project and module info are those the path was built in; the walk reads only the tree
	 * handed to walkFile.
	 */
	public ConstraintsWalker(RfProject project, ParserPath path, EModuleInfo info)
	{
		// A given path wins; otherwise the path comes from the module info, and it stays null when
		// both are null.
		this.parserPath = (path != null || info == null) ? path : info.getParserPath();
	}

	public ParserPath getParserPath()
	{
		return parserPath;
	}

	/**
	 * Walks the module tree and its siblings, reporting to the listener.
	 */
	public void walkFile(AST moduleAST, IConstraintsWalkerListener listener)
	{
		this.listener = listener;
		// Each walk starts outside any macro, with nothing carried over from an earlier walk.
		macroNode = null;
		macroOffset = 0;
		// The module tree may be a chain of siblings. Each one is walked with no constraint kind,
		// so nothing is reported until a constraint is entered.
		for (AST node = moduleAST; node != null; node = node.getNextSibling())
		{
			walk(node, null);
		}
	}

	/**
	 * Line and offset of the node in the file. Inside a macro invocation the line and offset are
	 * those of the invocation, and the virtual offset is the node's offset in the expansion.
	 */
	public LineInfo getMacroSafeLine(EAST node)
	{
		if (macroNode == null)
		{
			// A virtual offset of -1 means the node is not inside a macro invocation.
			return new LineInfo(node.getLine(), node.getOffset(), -1);
		}
		// For example, an outer invocation at offset 100, a nested one at 20 and the node at 5
		// give a virtual offset of 125.
		return new LineInfo(macroNode.getLine(), macroNode.getOffset(), macroOffset + node.getOffset());
	}

	private void walk(AST node, RfConstraintKind kind)
	{
		// The macro is entered before its children are walked, so that every node below it reports
		// the invocation's line.
		boolean macro = isMacro(node.getType());
		if (macro)
		{
			enterMacro((EAST) node);
		}
		// The finally block restores the macro state even when the listener throws.
		try
		{
			switch (node.getType())
			{
			case CONSTRAINT_STRUCT_MEMBER:
				walkKeep(node);
				break;
			case GEN_ACTION:
				walkGenOrDo(node, RfConstraintKind.GEN, RfConstraintKind.GEN_KEEPING);
				break;
			case DO_SEQ_ACTION:
				walkGenOrDo(node, RfConstraintKind.DO, RfConstraintKind.DO_KEEPING);
				break;
			case NEW_EXPR:
				walkNew(node);
				break;
			case SLN_CONSTRAINT:
			case SLN_CONSTRAINT_NAMED:
			case SLN_SCD_CONSTRAINT:
				walkChildren(node, RfConstraintKind.SLN_CNSTR);
				break;
			case SLN_CONSTRAINT_DEFAULT:
				walkChildren(node, RfConstraintKind.SLN_CNSTR_DEFAULT);
				break;
			case SLN_CONSTRAINT_DEFAULT_DISABLE:
				walkChildren(node, RfConstraintKind.SLN_CNSTR_DISABLE);
				break;
			case SLN_FIELD_KEEPING_CONSTRAINTS:
				walkChildren(node, RfConstraintKind.SLN_CNSTR_FIELD_KEEP);
				break;
			case SLN_FIELD_INITIAL_CONSTRAINTS:
				walkChildren(node, RfConstraintKind.SLN_CNSTR_FIELD_INIT);
				break;
			case ID:
				// Only identifiers reached inside a constraint carry a kind. The identifier's
				// children keep the same kind.
				if (kind != null && listener != null)
				{
					listener.idInConstraint(this, node, kind);
				}
				walkChildren(node, kind);
				break;
			default:
				walkChildren(node, kind);
			}
		}
		finally
		{
			if (macro)
			{
				exitMacro((EAST) node);
			}
		}
	}

	private void walkChildren(AST node, RfConstraintKind kind)
	{
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			walk(child, kind);
		}
	}

	/**
	 * keep [is only|is] [name] body: the name is skipped, the body is a type constraint when it is
	 * a field type or property type constraint expression.
	 */
	private void walkKeep(AST node)
	{
		AST child = node.getFirstChild();
		// A name is expected only after is or is only. It is walked with no kind so that it is not
		// reported, although constraints nested in it still are.
		if (child != null && (child.getType() == IS_ONLY || child.getType() == IS))
		{
			child = child.getNextSibling();
			if (child != null)
			{
				walk(child, null);
				child = child.getNextSibling();
			}
		}
		for (; child != null; child = child.getNextSibling())
		{
			int type = child.getType();
			boolean typeConstraint = type == TYPE_FIELD_CONSTRAINT_EXPR || type == TYPE_PROPERTY_CONSTRAINT_EXPR;
			walk(child, typeConstraint ? RfConstraintKind.KEEP_TYPE : RfConstraintKind.KEEP);
		}
	}

	/**
	 * gen/do: the generated item (first child) and the keeping block (expression lists) are
	 * constraints; an item name or a driver expression is not.
	 */
	private void walkGenOrDo(AST node, RfConstraintKind itemKind, RfConstraintKind keepingKind)
	{
		AST child = node.getFirstChild();
		if (child == null)
		{
			return;
		}
		walk(child, itemKind);
		for (child = child.getNextSibling(); child != null; child = child.getNextSibling())
		{
			// Children after the item that are not expression lists, such as a name or a driver,
			// get no kind.
			walk(child, isExpressionList(child.getType()) ? keepingKind : null);
		}
	}

	/**
	 * new [type] [name] [with block]: the type and the with block are constraints.
	 */
	private void walkNew(AST node)
	{
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			switch (child.getType())
			{
			case NEW_TYPE:
				walk(child, RfConstraintKind.NEW);
				break;
			case ACTION_BLOCK:
				walk(child, RfConstraintKind.NEW_WITH);
				break;
			default:
				walk(child, null);
			}
		}
	}

	private static boolean isExpressionList(int type)
	{
		return type == EXPR_LIST || type == PREPROC_IFDEF_EXPRESSION || type == PREPROC_IFNDEF_EXPRESSION;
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

	private void enterMacro(EAST node)
	{
		// Only the outermost invocation is remembered; nested ones only add their offset.
		if (macroNode == null)
		{
			macroNode = node;
			macroOffset = node.getOffset();
		}
		else
		{
			macroOffset += node.getOffset();
		}
	}

	private void exitMacro(EAST node)
	{
		// Identity, not type, marks the outermost invocation. A nested exit subtracts its offset
		// back to the enclosing sum.
		if (macroNode == node)
		{
			macroNode = null;
			macroOffset = 0;
		}
		else
		{
			macroOffset -= node.getOffset();
		}
	}
}
