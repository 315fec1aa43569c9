package ro.evvono.edt.base.ui.editor.actions;

import antlr.collections.AST;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Walks the syntax tree of one e module and collects the places that write one field or
 * variable: the targets of assignments (plain and compound, to the element itself, one of its
 * list items or bits) and the items of gen actions.
 */
public class ShowWritersWalker extends ElementUsesWalker
{
	private final Set<AST> writers = new LinkedHashSet<AST>();

	public ShowWritersWalker(RfNamedElement element)
	{
		super(element);
	}

	/**
	 * Walks the module tree given and its siblings.
	 */
	public void walkPartList(AST moduleAST)
	{
		walkTree(moduleAST);
	}

	/**
	 * The writer nodes found, in tree order.
	 */
	public Set<AST> getWriters()
	{
		return writers;
	}

	@Override
	protected void visit(AST node, AST parent)
	{
		// The first child is the target or the generated item; writtenId also reaches through
		// index, bit slice and field access.
		if (isAssignment(node.getType()) || node.getType() == GEN_ACTION)
		{
			AST written = writtenId(node.getFirstChild());
			// written may be null when the target is not an identifier form.
			if (refersToElement(written))
			{
				writers.add(located(written));
			}
		}
	}
}
