package ro.evvono.edt.base.model.reflection.views;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.TypesWalker;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.etools.eparser.EAST;

/**
 * Walks the body of one method layer and collects the methods it calls, in order, one node a call:
 * the callees of the call hierarchy. Calls of predefined methods are kept as such.
 */
public class ECallHierarchyWalker implements RfWalkerTokenTypes
{
	private final ParserPath parserPath;

	private final EModuleInfo moduleInfo;

	/**
	 * Default preferences apply until they are set; setting null restores the defaults.
	 */
	private DVTCodeCommentsPreferences commentsPreferences = new DVTCodeCommentsPreferences();

	/**
	 * Calls accumulate over every method_struct_member call on this walker.
	 */
	private final List<ECallHierarchyWalkerNode> callHierarchyElements = new ArrayList<ECallHierarchyWalkerNode>();

	/** Resolves the calls the model left unresolved on the tree (methods of global, a target's type). */
	private final TypesWalker typesWalker;

	/** The struct of the method walked: the struct of the calls on me. */
	private RfStruct enclosingStruct;

	/**
	 * The project is the one the module info belongs to; the walk reads the resolved elements on
	 * the nodes.
	 */
	public ECallHierarchyWalker(RfProject project, ParserPath parserPath, EModuleInfo moduleInfo)
	{
		this.parserPath = parserPath;
		this.moduleInfo = moduleInfo;
		this.typesWalker = new TypesWalker(project, moduleInfo, null);
	}

	public void setCommentsPreferences(DVTCodeCommentsPreferences commentsPreferences)
	{
		this.commentsPreferences = commentsPreferences == null ? new DVTCodeCommentsPreferences() : commentsPreferences;
	}

	/**
	 * Walks the method layer whose METHOD_STRUCT_MEMBER node is given.
	 */
	public void method_struct_member(AST methodAST) throws RecognitionException
	{
		// Any other node is rejected rather than walked, so the result never mixes in foreign
		// trees.
		if (methodAST == null || methodAST.getType() != METHOD_STRUCT_MEMBER)
		{
			throw new RecognitionException("not a method: " + (methodAST == null ? null : methodAST.getText()));
		}
		RfMethodLayer layer = SemanticUtils.getTransientScope(RfMethodLayer.class, methodAST);
		RfNamedElement method = layer == null ? null : layer.getNamedElement();
		// Stays null when the layer has no model or the method is not a struct member; unqualified
		// calls then rely on the tree and the types walker.
		enclosingStruct = method instanceof RfStructMember ? ((RfStructMember) method).getParentStruct() : null;
		// Only the body's action blocks are walked; other children of the method, such as its
		// parameters, add no calls.
		for (AST child = methodAST.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getType() == ACTION_BLOCK)
			{
				walk(child);
			}
		}
	}

	public List<ECallHierarchyWalkerNode> getCallHierarchyElements()
	{
		return callHierarchyElements;
	}

	private void walk(AST node)
	{
		switch (node.getType())
		{
		case METHOD_ACCESS_EXPR:
		{
			// target.name(args): the method is a member of the target's type
			AST target = node.getFirstChild();
			AST invocation = target == null ? null : target.getNextSibling();
			// The element resolved on the invocation node is preferred; the types walker resolves
			// the whole access expression only as a fallback.
			RfNamedElement called = SemanticUtils.getTransientResult(RfNamedElement.class, invocation);
			// The call is added before its target and arguments are walked, so x.f(y.g()) lists f
			// before g.
			addCall(called == null ? typesWalker.expr(node) : called, node);
			if (target != null)
			{
				walk(target);
			}
			// The invocation's first child is the method name. Only the node right after it is
			// walked, as the arguments.
			AST args = invocation == null || invocation.getFirstChild() == null ? null : invocation.getFirstChild().getNextSibling();
			if (args != null)
			{
				walk(args);
			}
			// Return here so that the generic child loop does not walk the target and the name a
			// second time.
			return;
		}
		case METHOD_INVOCATION_EXPR:
		{
			// name(args): a method of the struct the body belongs to (me), else of global
			RfNamedElement called = SemanticUtils.getTransientResult(RfNamedElement.class, node);
			if (called == null && enclosingStruct != null && node.getFirstChild() != null)
			{
				// The first child's text is the called name, looked up among the methods of the
				// enclosing struct.
				called = enclosingStruct.getMethod(node.getFirstChild().getText());
			}
			addCall(called == null ? typesWalker.expr(node) : called, node);
			// Break rather than return: the arguments may hold further calls.
			break;
		}
		default:
			break;
		}
		for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			walk(child);
		}
	}

	private void addCall(RfNamedElement called, AST node)
	{
		// Elements that are not methods, null included, add no node.
		if (called instanceof RfMethod)
		{
			callHierarchyElements.add(newNode((RfMethod) called, node));
		}
	}

	private ECallHierarchyWalkerNode newNode(RfMethod method, AST node)
	{
		EAST east = (EAST) node;
		int line = east.getLine();
		boolean predefined = method instanceof RfPredefinedMethod;
		RfStruct struct = method.getParentStruct();
		// Predefined methods show as name(); others get the computed label, with an empty struct
		// name when they have no parent struct.
		String label = predefined ? method.getName() + "()"
				: AbstractECallHierarchyViewContributor.computeNodeLabel(null, struct == null ? "" : struct.getName(),
						method.getName(), method.getAssociatedFullTypeName());
		// A call spans one line, so its start and end line are the same.
		ECallHierarchyWalkerNode result = new ECallHierarchyWalkerNode(method, label, parserPath, line, line, east.getOffset(),
				predefined ? ECallHierarchyWalkerNodeType.PREDEFINED_METHOD_CALL : ECallHierarchyWalkerNodeType.METHOD_CALL);
		result.setComment(SequenceTreeWalker.commentOf(moduleInfo, commentsPreferences, line));
		return result;
	}
}
