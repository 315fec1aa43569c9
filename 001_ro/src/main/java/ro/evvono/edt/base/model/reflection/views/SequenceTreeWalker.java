package ro.evvono.edt.base.model.reflection.views;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.etools.eparser.Comment;
import ro.evvono.etools.eparser.EAST;

/**
 * Walks the body of one method layer (a sequence body) and collects what the sequence tree shows
 * of it: the sequences it runs (do actions and start_sequence() calls, on the field or variable
 * holding the sequence), the methods it calls (they may run sequences in turn), and the all of /
 * first of blocks with the branches below them.
 */
public class SequenceTreeWalker implements RfWalkerTokenTypes
{
	private final ParserPath parserPath;

	private final EModuleInfo moduleInfo;

	private DVTCodeCommentsPreferences commentsPreferences = new DVTCodeCommentsPreferences();

	/**
	 * Body-level nodes accumulate over every method_struct_member call on this walker.
	 */
	private final List<SequenceTreeWalkerNode> sequenceBodyElements = new ArrayList<SequenceTreeWalkerNode>();

	/** For each fork block its branches, for each branch its nodes and nested forks. */
	private final Map<RfActionBlockLayer, List<Object>> elementsByActionBlock = new LinkedHashMap<RfActionBlockLayer, List<Object>>();

	/** Determinant of the method layer walked, given to the calls it makes. */
	private Determinant callDeterminant;

	/**
	 * The project is the one the module info belongs to; the walk reads the resolved elements on
	 * the nodes.
	 */
	public SequenceTreeWalker(RfProject project, ParserPath parserPath, EModuleInfo moduleInfo)
	{
		this.parserPath = parserPath;
		this.moduleInfo = moduleInfo;
	}

	public void setCommentsPreferences(DVTCodeCommentsPreferences commentsPreferences)
	{
		this.commentsPreferences = commentsPreferences == null ? new DVTCodeCommentsPreferences() : commentsPreferences;
	}

	/**
	 * Walks the method layer whose METHOD_STRUCT_MEMBER node is given.
	 */
	public void method_struct_member(AST methodAST)
	{
		RfMethodLayer layer = SemanticUtils.getTransientScope(RfMethodLayer.class, methodAST);
		// Null when the layer has no model; the method call nodes then carry a null determinant.
		callDeterminant = layer == null ? null : layer.getDeterminant();
		for (AST child = methodAST.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getType() == ACTION_BLOCK)
			{
				// A null branch makes the top-level nodes of the body go to sequenceBodyElements.
				walkChildren(child, null, false);
			}
		}
	}

	/**
	 * The nodes of the body outside the fork blocks, in order.
	 */
	public List<SequenceTreeWalkerNode> getSequenceBodyElements()
	{
		return sequenceBodyElements;
	}

	public Map<RfActionBlockLayer, List<Object>> getElementsByActionBlock()
	{
		return elementsByActionBlock;
	}

	/**
	 * @param branch the contents of the fork branch being walked, null in the body
	 * @param inStart inside a start action
	 */
	private void walk(AST node, List<Object> branch, boolean inStart)
	{
		switch (node.getType())
		{
		case DO_SEQ_ACTION:
		{
			// Only a do whose item names a field or variable becomes a node. The do's children are
			// not walked, so calls inside it are not listed.
			RfNamedElement done = holderOf(node.getFirstChild());
			if (done != null)
			{
				add(newNode(done, node, SequenceTreeWalkerNodeType.SEQUENCE), branch);
			}
			break;
		}
		case START_ACTION:
			// Everything below a start action is marked as in a start block, forks included.
			walkChildren(node, branch, true);
			break;
		case METHOD_ACCESS_EXPR:
		{
			AST target = node.getFirstChild();
			AST call = target == null ? null : target.getNextSibling();
			RfNamedElement started = holderOf(target);
			// A start_sequence call on a resolvable holder becomes a sequence node and its
			// children are not walked. Any other access is walked so that the calls inside it are
			// found.
			if (call != null && call.getFirstChild() != null && "start_sequence".equals(call.getFirstChild().getText()) && started != null)
			{
				SequenceTreeWalkerNode sequence = newNode(started, node, SequenceTreeWalkerNodeType.SEQUENCE);
				sequence.setIsStartSequenceCall(true);
				add(sequence, branch);
			}
			else
			{
				walkChildren(node, branch, inStart);
			}
			break;
		}
		case METHOD_INVOCATION_EXPR:
		{
			RfMethod method = SemanticUtils.getTransientResult(RfMethod.class, node.getFirstChild());
			// Predefined methods get no node. Children are walked in both cases, so calls in the
			// arguments follow the call itself.
			if (method != null && !(method instanceof RfPredefinedMethod))
			{
				SequenceTreeWalkerNode call = newNode(method, node, SequenceTreeWalkerNodeType.METHOD_CALL);
				call.setMethodDeterminant(callDeterminant);
				call.setIsInStartBlock(inStart);
				add(call, branch);
			}
			walkChildren(node, branch, inStart);
			break;
		}
		case ALL_OF_ACTION:
		case FIRST_OF_ACTION:
			walkFork(node, branch, inStart);
			break;
		default:
			walkChildren(node, branch, inStart);
		}
	}

	private void walkChildren(AST node, List<Object> branch, boolean inStart)
	{
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			walk(child, branch, inStart);
		}
	}

	/**
	 * A fork is a node in the body, or its block in the branch holding it; each of its action
	 * blocks is a branch.
	 */
	private void walkFork(AST node, List<Object> branch, boolean inStart)
	{
		RfActionBlockLayer fork = SemanticUtils.getTransientScope(RfActionBlockLayer.class, node);
		// A fork without a block layer adds no fork node; its contents land in the current branch
		// or body.
		if (fork == null)
		{
			walkChildren(node, branch, inStart);
			return;
		}
		// A top-level fork becomes a node carrying its layer. A nested fork adds only its layer to
		// the enclosing branch, which is why branch lists hold both nodes and layers.
		if (branch == null)
		{
			SequenceTreeWalkerNode forkNode = newNode(null, node,
					node.getType() == ALL_OF_ACTION ? SequenceTreeWalkerNodeType.ALL_OF : SequenceTreeWalkerNodeType.FIRST_OF);
			forkNode.setActionBlockLayer(fork);
			sequenceBodyElements.add(forkNode);
		}
		else
		{
			branch.add(fork);
		}
		// The fork's list holds its branch layers. computeIfAbsent makes a fork layer met twice
		// append to the same list.
		List<Object> branches = elementsByActionBlock.computeIfAbsent(fork, k -> new ArrayList<Object>());
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			RfActionBlockLayer block = child.getType() == ACTION_BLOCK ? SemanticUtils.getTransientScope(RfActionBlockLayer.class, child) : null;
			if (block == null)
			{
				// Children that are not branch blocks are walked into the fork's own list, next to
				// the branch layers.
				walk(child, branches, inStart);
				continue;
			}
			branches.add(block);
			// Each branch gets its own list keyed by its block layer, so nested forks and nodes
			// attach to their branch.
			walkChildren(child, elementsByActionBlock.computeIfAbsent(block, k -> new ArrayList<Object>()), inStart);
		}
	}

	private void add(SequenceTreeWalkerNode node, List<Object> branch)
	{
		if (branch == null)
		{
			sequenceBodyElements.add(node);
		}
		else
		{
			branch.add(node);
		}
	}

	/**
	 * The field or variable named last in the expression (seq, me.seq, driver.seq[0] ...), or
	 * null.
	 */
	private static RfNamedElement holderOf(AST node)
	{
		if (node == null)
		{
			return null;
		}
		RfNamedElement holder = null;
		if (node.getType() == ID)
		{
			RfNamedElement element = SemanticUtils.getTransientResult(RfNamedElement.class, node);
			if (element instanceof RfField || element instanceof RfVar)
			{
				holder = element;
			}
		}
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			RfNamedElement found = holderOf(child);
			if (found != null)
			{
				holder = found;
			}
		}
		return holder;
	}

	private SequenceTreeWalkerNode newNode(RfNamedElement element, AST node, SequenceTreeWalkerNodeType type)
	{
		EAST east = (EAST) node;
		int line = east.getLine();
		SequenceTreeWalkerNode result = new SequenceTreeWalkerNode(element, parserPath, line, endLine(east, line), east.getOffset(), type);
		result.setComment(commentOf(moduleInfo, commentsPreferences, line));
		return result;
	}

	/**
	 * The line of the "endLineInfo" (line:offset) of the node, or its start line.
	 */
	private static int endLine(EAST node, int startLine)
	{
		String endInfo = node.getMeta("endLineInfo");
		int colon = endInfo == null ? -1 : endInfo.indexOf(':');
		if (colon > 0)
		{
			try
			{
				return Integer.parseInt(endInfo.substring(0, colon));
			}
			catch (NumberFormatException e)
			{
				// not a line number: the start line stands
			}
		}
		return startLine;
	}

	/**
	 * The comment on the line (inline) and the run of single line comments right above it, as the
	 * preferences allow; null when there is none. The call hierarchy walker reads them too.
	 */
	static String commentOf(EModuleInfo moduleInfo, DVTCodeCommentsPreferences commentsPreferences, int line)
	{
		Map<Integer, Comment> comments = moduleInfo == null ? null : moduleInfo.getComments();
		// A module without a comment map, or a negative line, yields no comment.
		if (comments == null || line < 0)
		{
			return null;
		}
		StringBuilder text = new StringBuilder();
		if (commentsPreferences.isCheckAbove())
		{
			int first = line - 1;
			while (comments.get(first) != null && comments.get(first).singlePerLine)
			{
				first--;
			}
			for (int i = first + 1; i < line; i++)
			{
				// Every line between first and line was checked above to hold a comment.
				text.append(comments.get(i).comment).append('\n');
			}
		}
		if (commentsPreferences.isCheckInline() && comments.get(line) != null)
		{
			text.append(comments.get(line).comment);
		}
		// The trim drops the newline after the last comment above; an empty result means no
		// comment and gives null.
		return text.length() == 0 ? null : text.toString().trim();
	}
}
