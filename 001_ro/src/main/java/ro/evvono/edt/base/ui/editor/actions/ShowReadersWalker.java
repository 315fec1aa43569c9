package ro.evvono.edt.base.ui.editor.actions;

import antlr.collections.AST;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Walks the syntax tree of one e module and collects the places that read one element: its uses
 * that are neither its declaration nor the target of a plain assignment (a compound assignment
 * such as +=, or an assignment to a list item or bit, reads its target too).
 */
public class ShowReadersWalker extends ElementUsesWalker
{
	/** Parent node types whose first identifier child declares a name. */
	private static final int[] DECLARATIONS = { FIELD_STRUCT_MEMBER, EVENT_STRUCT_MEMBER, METHOD_STRUCT_MEMBER,
			C_METHOD_STRUCT_MEMBER, CVL_METHOD_STRUCT_MEMBER, TYPE_FROM_NAME, TYPE_SPECIFIED, TYPE_FROM_EXPR, PARAMETER,
			ITEM_NAME, INDEX_NAME, PREV_NAME, NEW_NAME };

	/** Uses found by the walk, with their located node. */
	private final Set<AST[]> uses = new LinkedHashSet<AST[]>();

	/** Identifiers written by plain assignments. */
	private final Set<AST> written = new LinkedHashSet<AST>();

	private final Set<AST> readers = new LinkedHashSet<AST>();

	public ShowReadersWalker(RfNamedElement element)
	{
		super(element);
	}

	/**
	 * Walks the module tree given and its siblings, collecting the uses of the element.
	 */
	public void walkClauses(AST moduleAST)
	{
		walkTree(moduleAST);
	}

	/**
	 * Keeps, of the uses collected, those that read the element.
	 */
	public void resolveReaders()
	{
		// Cleared so a second call recomputes. It must run after walkClauses, since written is
		// only complete once the whole tree has been walked.
		readers.clear();
		for (AST[] use : uses)
		{
			if (!written.contains(use[0]))
			{
				// The located node is kept, so uses inside one macro invocation give one reader.
				readers.add(use[1]);
			}
		}
	}

	/**
	 * The reader nodes found by resolveReaders, in tree order.
	 */
	public Set<AST> getReaders()
	{
		return readers;
	}

	@Override
	protected void visit(AST node, AST parent)
	{
		if (node.getType() == ASSIGN_ACTION || node.getType() == DELAYED_ASSIGN_ACTION)
		{
			AST target = node.getFirstChild();
			// Compound assignments are not matched here either, so their target stays a read.
			if (target != null && target.getType() != LIST_INDEX_EXPR && target.getType() != BIT_SLICE_EXPR)
			{
				// an assignment to one item or bit of a list reads the list too
				AST id = writtenId(target);
				if (id != null)
				{
					written.add(id);
				}
			}
		}
		if (refersToElement(node) && !isDeclaredName(node, parent))
		{
			// A new array each time: arrays compare by identity, so every use is kept.
			uses.add(new AST[] { node, located(node) });
		}
	}

	private static boolean isDeclaredName(AST node, AST parent)
	{
		// Only the first child of a declaring node is the declared name; other identifiers under
		// it are uses.
		if (parent == null || parent.getFirstChild() != node)
		{
			return false;
		}
		for (int type : DECLARATIONS)
		{
			if (parent.getType() == type)
			{
				return true;
			}
		}
		return false;
	}
}
