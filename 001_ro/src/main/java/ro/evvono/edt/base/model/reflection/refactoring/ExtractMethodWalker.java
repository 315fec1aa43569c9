/*
 * Records, in one pass over a method's syntax tree, which variables are read and written inside
 * the half-open offset range [startOffset, endOffset) and which are read after it, then sorts them
 * into the parameters an extracted method would need. Call method_struct_member first, then
 * computeInputsAndOutputs, then the getters. The walk sets are never cleared, so a second walk
 * adds to the first. A variable is the RfVar the semantic layer attached to an ID node; IDs
 * without one are ignored.
 */
package ro.evvono.edt.base.model.reflection.refactoring;

import antlr.collections.AST;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;

/**
 * Finds how a selection of a method body (an offset range) uses the variables of the method, to
 * extract the selection into a method of its own:
 * <ul>
 * <li>inputs: variables the selection reads but does not both write and leave to the code after it;</li>
 * <li>outputs: variables the selection writes without reading them, that the code after it reads;</li>
 * <li>references: variables the selection reads and writes, that the code after it reads.</li>
 * </ul>
 * A variable declared (with or without a value) or assigned with = is written; any other use of
 * it, a compound assignment (+= ...) included, is a read.
 */
public class ExtractMethodWalker implements RfWalkerTokenTypes
{
	/** Parent node types whose first identifier child declares a variable. */
	private static final int[] DECLARATIONS = { TYPE_FROM_NAME, TYPE_SPECIFIED, TYPE_FROM_EXPR, PARAMETER, ITEM_NAME,
			INDEX_NAME, PREV_NAME };

	/**
	 * Half-open selection: a node at startOffset is inside, and a node at endOffset is after it.
	 */
	private final int startOffset;
	private final int endOffset;

	/**
	 * Variables with at least one read inside the selection.
	 */
	private final Set<RfNamedElement> readInside = new LinkedHashSet<RfNamedElement>();
	/**
	 * Variables declared, or assigned with =, inside the selection.
	 */
	private final Set<RfNamedElement> writtenInside = new LinkedHashSet<RfNamedElement>();
	/**
	 * Variables read at or after endOffset; reads before the selection are not recorded, because
	 * they do not decide what the selection must hand back.
	 */
	private final Set<RfNamedElement> readAfter = new LinkedHashSet<RfNamedElement>();
	/**
	 * Variables whose declaration lies inside the selection; reading them never makes them inputs.
	 */
	private final Set<RfNamedElement> declaredInside = new LinkedHashSet<RfNamedElement>();

	/**
	 * Results of computeInputsAndOutputs, rebuilt from the sets above on each call.
	 */
	private final Set<RfNamedElement> inputCandidates = new LinkedHashSet<RfNamedElement>();
	private final Set<RfNamedElement> outputCandidates = new LinkedHashSet<RfNamedElement>();
	private final Set<RfNamedElement> refCandidates = new LinkedHashSet<RfNamedElement>();

	/**
	 * Set when a plain assignment to an ID named result starts inside the selection.
	 */
	private boolean resultAssign;

	private String resultType;

	/**
	 * @param startOffset first offset of the selection
	 * @param endOffset offset just after the selection
	 */
	public ExtractMethodWalker(int startOffset, int endOffset)
	{
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	/**
	 * Walks the method whose METHOD_STRUCT_MEMBER node is given.
	 */
	public void method_struct_member(AST methodAST)
	{
		RfMethodLayer layer = SemanticUtils.getTransientScope(RfMethodLayer.class, methodAST);
		RfMethod method = layer == null ? null : layer.getMethod();
		String type = method == null ? null : method.getAssociatedTypeName();
		// void, an empty name and an unresolved method all count as having no result.
		resultType = type == null || type.isEmpty() || "void".equals(type) ? null : type;
		// Each child is walked with the method node as its parent, so a parameter's name is judged
		// by isDeclaredName against its own declaration node.
		for (AST child = methodAST.getFirstChild(); child != null; child = child.getNextSibling())
		{
			walk(child, methodAST);
		}
	}

	/**
	 * Sorts the variables seen by the walk into inputs, outputs and references.
	 */
	public void computeInputsAndOutputs()
	{
		inputCandidates.clear();
		outputCandidates.clear();
		refCandidates.clear();
		for (RfNamedElement var : readInside)
		{
			// Worked example: in "x = x + 1;" with x used later, x is read and written inside and
			// read after, so it is a reference; in "y = 5;" with y used later, y is an output; in
			// "print z;" with z declared before the selection, z is an input.
			if (writtenInside.contains(var) && readAfter.contains(var))
			{
				refCandidates.add(var);
			}
			else if (!declaredInside.contains(var))
			{
				// A variable that is read and written inside but not read after also lands here,
				// unless it is declared inside.
				inputCandidates.add(var);
			}
		}
		for (RfNamedElement var : writtenInside)
		{
			// A write inside with no later read is dropped; a written variable that is also read
			// inside was already handled above as a reference or an input.
			if (!readInside.contains(var) && readAfter.contains(var))
			{
				outputCandidates.add(var);
			}
		}
	}

	public Set<RfNamedElement> getInputCandidates()
	{
		return inputCandidates;
	}

	public Set<RfNamedElement> getOutputCandidates()
	{
		return outputCandidates;
	}

	public Set<RfNamedElement> getRefCandidates()
	{
		return refCandidates;
	}

	/**
	 * Whether the selection assigns the method result.
	 */
	public boolean selectionContainsResultAssign()
	{
		return resultAssign;
	}

	/**
	 * The result type name of the method walked, null for a method without result.
	 */
	public String getResultType()
	{
		return resultType;
	}

	private void walk(AST node, AST parent)
	{
		// Plain assignment: the target is recorded as a write only and only the value after it is
		// walked, so "x = x + 1" gives x one write and one read. A compound assignment has another
		// node type and takes the general path, where its target ID counts as a read.
		if (node.getType() == ASSIGN_ACTION && node.getFirstChild() != null)
		{
			AST target = node.getFirstChild();
			if (target.getType() == ID)
			{
				// result is recognised by its text, and only as a bare ID target.
				if (inside(target) && "result".equals(target.getText()))
				{
					resultAssign = true;
				}
				write(target);
				// the value only
				for (AST child = target.getNextSibling(); child != null; child = child.getNextSibling())
				{
					walk(child, node);
				}
				// Returning here keeps the target from also being walked as a read below.
				return;
			}
		}
		if (node.getType() == ID)
		{
			// Only the first child of a declaration node is a declared name; an initial value
			// after it is walked as reads.
			if (isDeclaredName(node, parent))
			{
				write(node);
				RfVar declared = SemanticUtils.getTransientResult(RfVar.class, node);
				// A declaration before the selection enters neither declaredInside nor, through
				// write, writtenInside.
				if (declared != null && inside(node))
				{
					declaredInside.add(declared);
				}
			}
			else
			{
				read(node);
			}
		}
		// Children are walked after the node itself, so the children of an ID are walked too.
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			walk(child, node);
		}
	}

	private void write(AST id)
	{
		RfVar var = SemanticUtils.getTransientResult(RfVar.class, id);
		if (var != null && inside(id))
		{
			writtenInside.add(var);
		}
	}

	private void read(AST id)
	{
		// IDs that resolve to no RfVar are not variables for this analysis and are skipped.
		RfVar var = SemanticUtils.getTransientResult(RfVar.class, id);
		if (var == null)
		{
			return;
		}
		if (inside(id))
		{
			readInside.add(var);
		}
		else if (id.getOffset() >= endOffset)
		{
			// Only reads at or after endOffset count as later uses.
			readAfter.add(var);
		}
	}

	private boolean inside(AST node)
	{
		return node.getOffset() >= startOffset && node.getOffset() < endOffset;
	}

	private static boolean isDeclaredName(AST node, AST parent)
	{
		// Example: in "var t : int = x", t is the first child of TYPE_SPECIFIED and is declared,
		// while x is a later child and is read.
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
