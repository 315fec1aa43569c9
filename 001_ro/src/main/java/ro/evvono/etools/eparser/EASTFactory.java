package ro.evvono.etools.eparser;

import antlr.ASTFactory;

/**
 * AST factory that builds EAST nodes. The base reparse stack, when set, is the stack given to the nodes
 * built from then on (text parsed from an inline statement reports the statement's place).
 */
public class EASTFactory extends ASTFactory
{
	private static ReparseElement[] baseReparseStack;

	public EASTFactory()
	{
		// Makes the inherited factory create EAST nodes.
		setASTNodeClass(EAST.class);
	}

	public static void setBaseReparseStack(ReparseElement[] stack)
	{
		// Static, so one stack is shared by every factory and thread. Nodes created after this
		// call take the new stack, and nodes created before it keep theirs.
		baseReparseStack = stack;
	}

	public static ReparseElement[] getBaseReparseStack()
	{
		return baseReparseStack;
	}
}
