package ro.evvono.edt.base.ui.editor.actions;

import antlr.collections.AST;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Walks the syntax tree of one e module and collects the places that emit one event: the event
 * identifier of each emit action whose resolved element is the event (or the macro invocation
 * holding the emit).
 */
public class ShowEmitersWalker extends ElementUsesWalker
{
	/**
	 * A set in insertion order: several emits in one macro invocation give one entry.
	 */
	private final Set<AST> emitters = new LinkedHashSet<AST>();

	public ShowEmitersWalker(RfNamedElement event)
	{
		super(event);
	}

	/**
	 * Walks the module tree given and its siblings.
	 */
	public void group(AST moduleAST)
	{
		walkTree(moduleAST);
	}

	/**
	 * The emitter nodes found, in tree order.
	 */
	public Collection<AST> getEmitters()
	{
		return emitters;
	}

	@Override
	protected void visit(AST node, AST parent)
	{
		if (node.getType() == EMIT_ACTION && node.getFirstChild() != null)
		{
			// Only the emitted expression is searched, depth first; the first matching identifier
			// wins.
			AST emitted = findEventId(node.getFirstChild());
			if (emitted != null)
			{
				emitters.add(located(emitted));
			}
		}
	}

	/**
	 * The identifier in the emitted event expression (a name, a field or port access, a macro)
	 * that resolves to the searched event, or null.
	 */
	private AST findEventId(AST node)
	{
		if (refersToElement(node))
		{
			return node;
		}
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			AST found = findEventId(child);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
