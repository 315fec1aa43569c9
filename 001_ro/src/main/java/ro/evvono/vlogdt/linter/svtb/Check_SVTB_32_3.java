/*
 * Reports for, while and do-while loops that have no visible way to end. runCheck fills the
 * methodology-prefixed fatal macro names, then sends each non-waived loop block to checkForLoop or
 * checkWhileLoop, which find the loop condition among the block's hid objects, keyed by the
 * block's parser path. Those methods run visitors over the block: ActionBlockVisitor looks for a
 * break or return, or for an assignment to the condition variable. MethodCallVisitor looks for
 * fatal macros, $fatal/$finish, or a call passing the condition variable to a non-input argument.
 * A loop where these searches find nothing is reported, either directly or, when
 * allowLoopsInForkJoin is set, only if reportForkJoinLoop finds no later disable fork or
 * std::process.kill reaching the enclosing fork.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * -------------------------------------------------------------------------------------------------
 * Do not use infinite loops
 * -------------------------------------------------------------------------------------------------
 * 
 * Rule description
 * ------------------------
 * Loops must always have a way to end.
 * 
 * Examples:
 * 
 * for (int i = 0;; i++) begin // not allowed
 * ...
 * end
 * 
 * while (a) begin // not allowed
 * ...
 * end
 * 
 * while (a) begin // allowed
 * ...
 * a--;
 * end
 * 
 * while(1) begin  // allowed
 * ...
 * break;
 * end
 */
@CheckVersion("21.1.3")
@CheckID("SVTB.32.3")
@CheckName("SVTB.32.3")
@CheckLabel(labels = {RuleLabel.PERFORMANCE, RuleLabel.LOOP})
@CheckTitle("Do not use infinite loops")
@CheckDescription("Loops must always have a way to end.\n\nExamples:\n\nfor (int i = 0;; i++) begin // not allowed\n\nend\n\nwhile (a) begin // not allowed\n...\nend\n\nwhile (a) begin // allowed\n...\na--;\nend\n\nwhile(1) begin  // allowed\n...\nbreak;\nend\n\nCheck supports pre-waiving.")
public class Check_SVTB_32_3 extends OVMComplianceCheck {

	// When false, every loop found without an exit is reported at once. When true, the report goes
	// through reportForkJoinLoop, which drops it for a loop inside a join_any or join_none fork
	// that is later disabled or killed.
	@CheckParameter(name = "allowLoopsInForkJoin", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, 
		description = "When true, allow infinite loops in fork join_any/none blocks if followed by disable fork or process kill.", defaultValue = "false")
	private boolean allowLoopsInForkJoin;
	
	/**
	 * Methodology-prefixed name of the _fatal macro
	 */
	private String fatalMacro;
	/**
	 * Methodology-prefixed name of the _fatal_context macro
	 */
	private String fatalContextMacro;
	/**
	 * Methodology-prefixed name of the _fatal_begin macro
	 */
	private String fatalBeginMacro;
	/**
	 * Methodology-prefixed name of the _fatal_context_begin macro
	 */
	private String fatalContextBeginMacro;	
	/**
	 * Methodology-prefixed name of the _fatal_end macro
	 */
	private String fatalEndMacro;
	/**
	 * Methodology-prefixed name of the _fatal_context_end macro
	 */
	private String fatalContextEndMacro;
	
	/**
	 * All the fatal macro names above represented as a set
	 */
	private Set<String> fatalMacros;
	
	public Check_SVTB_32_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Climbs from elem through enclosing scopes only while they are action blocks, so the walk
	// stops at the first scope of another kind. If elem is not an action block, the result is
	// false. For example, a begin block inside an if block inside the checked loop reaches the
	// loop after two steps and gives true, and elem equal to block gives true at once.
	public boolean isNestedInBlock(RfNamedElement elem, RfActionBlock block) {
		if (elem instanceof RfActionBlock) {			
			do {
				if (elem.equals(block))
					return true;

				elem = elem.getEnclosingScope();
			} while (elem instanceof RfActionBlock);
		}
		return false;
	}
	
	/**
	 * Checks whether the nearest loop enclosing the given scope is
	 * the action block that is currently checked in the rule
	 * @param elem - the scope of the r. element where the visitor is
	 * @param block - the action block that is checked in the rule
	 * @return true if the innermost enclosing loop is the checked block
	 */
	public boolean isLoopOf(RfNamedElement elem, RfActionBlock block) {
		// Unlike isNestedInBlock, the first loop block met on the way up decides the answer. A
		// break inside an inner for nested in the checked while finds the inner for first and
		// yields false, so only a break that leaves the checked loop itself counts.
		if (elem instanceof RfActionBlock) {			
			do {
				if (((RfActionBlock) elem).isLoop()) 
					return (elem.equals(block));

				elem = elem.getEnclosingScope();
			} while (elem instanceof RfActionBlock);
		}
		return false;
	}
	
	// Walks the hids of a loop body for anything that ends the loop or may change its condition
	// variable, and the caller reads endsLoop afterwards. It reads the outer check's fatal macro
	// fields, so it is only valid after runCheck has filled them.
	private class MethodCallVisitor implements IHidVisitor {

		Boolean endsLoop;
		private RfActionBlock loopBlock;
		
		/**
		 * The element which was used in the check of the loop
		 */
		private RfNamedElement conditionElement;
		
		/**
		 * The scope of r. element that is visited at this point
		 */
		RfNamedElement holderScope;
		
		/**
		 * Counts fatal begin macros not yet closed by an end macro. It lives across all hids of
		 * one walk, so a begin on one hid and its end on a later hid still pair up.
		 */
		private int forkDepth;

		public MethodCallVisitor(RfNamedElement condition, RfActionBlock block) {
			this.conditionElement = condition;
			this.endsLoop = false;
			this.loopBlock = block;
			this.forkDepth = 0;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkHid((RfHid) hid);
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// Records the scope of each holder before its hids are visited; checkHid tests this
			// scope against the loop block.
			holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		public boolean checkHid(RfHid call) {
			// Gates the macro test and the $fatal/$finish test, while the output-argument test
			// below applies wherever the call sits.
			boolean nestedInBlock = isNestedInBlock(holderScope, loopBlock);
			if (call.getReparseInfo() != null && nestedInBlock) {
				// The reparse stack lists the macros this hid was expanded from, and any of the
				// six fatal names counts.
				for (ReparseInfo.ReparseElement elem : ((ReparseInfo) call.getReparseInfo()).getReparseStack()) {
					String mname = elem.getReparseMacroName();
					if (fatalMacros.contains(mname))  {
						// A begin macro alone does not end the loop; it raises forkDepth and the
						// scan moves on, so the loop counts as ended only when a matching end
						// macro appears.
						if (mname.equals(fatalBeginMacro) || mname.equals(fatalContextBeginMacro)) {
							forkDepth++;
							continue;
						} else if (mname.equals(fatalEndMacro) || mname.equals(fatalContextEndMacro)) {
							// an end macro without a matching begin is ignored
							if (forkDepth == 0) {
								continue;
							}
							forkDepth--;
						}
						// Reached for the plain fatal and fatal_context macros, and for an end
						// macro that closes an open begin. For example, a begin then an end takes
						// forkDepth from 1 to 0 and sets endsLoop here.
						endsLoop = true;
						return false;
					}
				}
			}
			// A hid that is not a method call cannot end the loop here; returning true keeps the
			// walk going.
			if (!call.isMethodCall(false)) {
				return true;
			}
			List<MethodCall> calls = MethodCallUtils.getMethodCalls(call);
			if (calls == null || calls.isEmpty()) {
				return true;
			}
			for (MethodCall methodCall : calls) {
				// $fatal and $finish stop simulation, so either one inside the loop's action
				// blocks counts as an exit.
				if (methodCall.method instanceof RfPredefinedFunction
						&& (methodCall.method.getName().equals("$fatal") || methodCall.method.getName().equals("$finish"))
						&& nestedInBlock) {
					endsLoop = true;
					return false;
				}
				if (conditionElement != null) {
					Map<?, ?> methodCallParams = methodCall.argumentValuesMapRaw;
					if (methodCallParams != null && !methodCallParams.isEmpty()) {

						for (Map.Entry<?, ?> entry : methodCallParams.entrySet()) {
							// Only used for a while condition variable. A call that binds the
							// variable to a formal argument field that is not an input may change
							// it, so the loop is taken as able to end, as with while (busy)
							// containing poll(busy) where poll's argument is not an input.
							if (entry.getKey() instanceof RfField && !((RfField) entry.getKey()).isInput()) {
								if (entry.getValue() instanceof Hid) {
									if (conditionElement.equals(((Hid) entry.getValue()).getElement())) {
										endsLoop = true;
										return false;
									}
								}
							}
						}
					}
				}
			}
			return true;
		}

	}
	
	// Scans a loop body's operators in one of two modes. With searchExit, it looks for a break of
	// this loop or a return anywhere inside it; without it, it looks for an operator whose
	// left-hand value is the condition variable. The result is read from found after the walk.
	private class ActionBlockVisitor implements IHidVisitor {

		private boolean searchExit;
		private RfNamedElement variable;
		Boolean found;
		private RfActionBlock loopBlock;
		/**
		 * The scope of r. element that is visited at this point
		 */
		RfNamedElement holderScope;

		public ActionBlockVisitor(boolean searchExit, RfNamedElement variable, Boolean found, RfActionBlock block) {
			this.searchExit = searchExit;
			this.variable = variable;
			this.found = found;
			this.loopBlock = block;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkOperator((RfHidOperator) object);
		}

		@Override
		public void setHolder(IHidHolder holder) {
			holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		public boolean checkOperator(RfHidOperator operator) {
			if (searchExit) {
				// The grouping is (break and the innermost loop is this block) or (return and
				// nested in this block), so a return inside an inner loop counts while a break
				// there does not.
				if ((operator.getOperatorText().equals("break") && isLoopOf(holderScope, loopBlock))
						|| (operator.getOperatorText().equals("return")) && isNestedInBlock(holderScope, loopBlock)) {
					found = true;
					return false;
				}
			} else {
				IHidObject leftHandValue = operator.getLHValue();
				// The loop's own while operator has the condition variable as its left-hand value,
				// so it is skipped to avoid matching the condition itself.
				if (operator.getOperatorText().equals("while"))
					return true;
				// Any other operator whose left-hand hid resolves to the variable counts as a
				// change, such as an assignment to a inside while (a).
				if (leftHandValue instanceof RfHid && variable.equals(((RfHid) leftHandValue).getElement())) {
					found = true;
					return false;
				}
			}

			return true;
		}

	}
	
	@Override
	public void runCheck() {
		// The six names depend on the project's library kind and are rebuilt on each run. They
		// must be set before any MethodCallVisitor runs, since checkHid reads them.
		this.fatalMacro = OVMUtils.withPrefix(project.getLibraryKind(), "_fatal");
		this.fatalContextMacro  = OVMUtils.withPrefix(project.getLibraryKind(), "_fatal_context");
		this.fatalBeginMacro = OVMUtils.withPrefix(project.getLibraryKind(), "_fatal_begin");
		this.fatalContextBeginMacro = OVMUtils.withPrefix(project.getLibraryKind(), "_fatal_context_begin");
		this.fatalEndMacro = OVMUtils.withPrefix(project.getLibraryKind(), "_fatal_end");
		this.fatalContextEndMacro = OVMUtils.withPrefix(project.getLibraryKind(), "_fatal_context_end");
		this.fatalMacros = new HashSet<>(Arrays.asList(this.fatalMacro, this.fatalContextMacro, this.fatalBeginMacro, 
				this.fatalContextBeginMacro, this.fatalEndMacro, this.fatalContextEndMacro));
		
		// Blocks without a declaration are skipped, because both the waiver test and the hid
		// lookup need its parser path.
		for (RfActionBlock actionBlock : project.getRfProject().getAllActionBlocks()) {
			RfDefElement declaration = actionBlock.getDeclaration();
			if (declaration == null) {
				continue;
			}
			if (project.getProjectWaivers().isPathWaived(declaration.getParserPath(), this)) {
				continue;
			}
			checkTimeout();
			if (actionBlock.isFor()) {
				checkForLoop(actionBlock);
			} else if (actionBlock.isWhile()) {
				checkWhileLoop(actionBlock, true);
			} else if (actionBlock.isDoWhile()) {
				checkWhileLoop(actionBlock, false);
			}
		}
	}

	/** 
	 * @param actionBlock the loop to check
	 * @param checkFirst true for while loops; for do while the condition is checked at the end
	 */
	
	private void checkWhileLoop(RfActionBlock actionBlock, boolean checkFirst) {
		// A missing holder, map or hid list leaves the loop unreported.
		RfHidHolder hidHolder = actionBlock.getHidHolder();
		if (hidHolder == null) {
			return;
		}
		if (hidHolder.getHidObjectsMap() == null) {
			return;
		}
		ParserPath blockPath = actionBlock.getDeclaration().getParserPath();
		ListContainer<IHidObject> list = hidHolder.getHidObjectsMap().get(blockPath);
		if (list == null || list.isEmpty()) {
			return;
		}

		// A while loop's condition operator is the first object in the list and a do-while's is
		// the last, since do-while tests after the body. Either way, it must be a 'while' operator
		// or the loop is skipped.
		IHidObject blockCondition = checkFirst ? list.get(0) : list.get(list.size() - 1);
		if (!(blockCondition instanceof RfHidOperator)) {
			return;
		}
		if (!((RfHidOperator) blockCondition).getOperatorText().equals("while")) {
			return;
		}
		IHidObject leftHandValue = ((RfHidOperator) blockCondition).getLHValue();
		Boolean found = false;
		String message = "";
		// An implicit left-hand value is a constant condition, and any text other than "0", such
		// as while (1), needs a break, return or fatal exit. while (0) leaves message empty and is
		// not reported.
		if (leftHandValue instanceof RfHidImplicit && !((RfHidImplicit) leftHandValue).getName().equals("0")) {
			ActionBlockVisitor abVisitor = new ActionBlockVisitor(true, null, found, actionBlock);
			actionBlock.visitHidObject(project.getRfProject(), abVisitor);
			if (abVisitor.found)
				return;
			MethodCallVisitor mcVisitor = new MethodCallVisitor(null, actionBlock);
			actionBlock.visitHidObject(project.getRfProject(), mcVisitor);
			if (mcVisitor.endsLoop) {
				return;
			}
			message = "Loop needs a way to end!";
		} else
			if (leftHandValue instanceof RfHid) {
			RfNamedElement elem = ((RfNamedElement)((RfHid) leftHandValue).getElement());
			// A condition that does not resolve to an element, or one with a list type, is not
			// checked.
			if (elem == null || isListTyped(elem))
				return;
			// Looks for a change to the condition variable, not for break or return; the method
			// call walk then also accepts a fatal exit or the variable passed to a non-input
			// argument.
			ActionBlockVisitor abVisitor = new ActionBlockVisitor(false,elem, found, actionBlock);
			actionBlock.visitHidObject(project.getRfProject(), abVisitor);
			if (abVisitor.found)
				return;
			MethodCallVisitor mcVisitor = new MethodCallVisitor(elem, actionBlock);
			actionBlock.visitHidObject(project.getRfProject(), mcVisitor);
			if (mcVisitor.endsLoop) {
				return;
			}
			message = "Condition variable '" + LintUtils.describeElement(elem)+ "' is never changed inside the loop!";
		}
		
		// Left empty for while (0) and for any left-hand value that is neither implicit nor a hid,
		// so those loops pass.
		if (message.isEmpty())
			return;
		if (!allowLoopsInForkJoin) {
			addHit(actionBlock, message);
			return;
		}
		
		reportForkJoinLoop(actionBlock, message);
	}

	
	/**
	 * Follow the type alias chain of the element's associated type and
	 * return true if it ends in a RfListType.
	 */
	private boolean isListTyped(RfNamedElement elem) {
		if (!(elem instanceof RfAssociatedType)) {
			return false;
		}
		// Keys on name plus unpacked dimension so a cycle in the alias chain ends the walk. For
		// example, alias T of T breaks on the second visit and returns false, since T is an alias
		// and not a list type.
		java.util.Set<String> visited = new HashSet<>();
		IRfNamedElement current = ((RfAssociatedType) elem).getAssociatedType();
		while (current instanceof RfTypeAlias) {
			String key = current.getName() + ((RfAssociatedType) current).getUnpackedDimension();
			if (visited.contains(key)) {
				break;
			}
			visited.add(key);
			current = ((RfTypeAlias) current).getAssociatedType();
		}
		return current instanceof RfListType;
	}

	private void checkForLoop(RfActionBlock actionBlock) {
		RfHidHolder hidHolder = actionBlock.getHidHolder();
		// A literal for (;;) skips straight to the exit search. Any other text, including for (int
		// i = 0;; i++), counts as having a condition only if one of its hid objects is a
		// for-condition operator, and any missing holder, map, declaration or list leaves it
		// unreported.
		if(actionBlock.getExpression() == null || !actionBlock.getExpression().trim().contains("(;;)")){
			if (hidHolder == null) {
				return;
			}
			if (hidHolder.getHidObjectsMap() == null) {
				return;
			}
			if (actionBlock.getDeclaration() == null) {
				return;
			}
			ParserPath blockPath = actionBlock.getDeclaration().getParserPath();
			ListContainer<IHidObject> list = hidHolder.getHidObjectsMap().get(blockPath);
			if (list == null || list.isEmpty()) {
				return;
			}
			for (IHidObject hd : list) {
				if (hd instanceof RfHidOperator && ((RfHidOperator) hd).isForCondition()) {
					return;// loop has a condition
				}
			}
		}
		
		// A loop with no condition is accepted if a break of this loop, a return inside it, or a
		// fatal exit is found. No condition variable is tracked here.
		ActionBlockVisitor abVisitor = new ActionBlockVisitor(true, null, false, actionBlock);
		actionBlock.visitHidObject(project.getRfProject(), abVisitor);
		if (abVisitor.found)
			return;
		
		MethodCallVisitor mcVisitor = new MethodCallVisitor(null, actionBlock);
			actionBlock.visitHidObject(project.getRfProject(), mcVisitor);
		if (mcVisitor.endsLoop) {
			return;
		}

		if (!allowLoopsInForkJoin) {
			addHit(actionBlock, "Loop needs a way to end!");
			return;
		}

		reportForkJoinLoop(actionBlock, "Loop needs a way to end!");
	}

	/**
	 * Walk up the enclosing-scope chain and return the nearest enclosing
	 * RfActionBlock that is a fork-join_any or fork-join_none.
	 */
	private RfNamedElement findForkJoinAncestor(RfActionBlock actionBlock) {
		// Starts above the loop itself and returns null when no join_any or join_none fork
		// encloses it.
		RfNamedElement scope = actionBlock.getEnclosingScope();
		while (scope != null) {
			if (scope instanceof RfActionBlock
					&& (((RfActionBlock) scope).isForkJoinAny()
							|| ((RfActionBlock) scope).isForkJoinNone())) {
				return scope;
			}
			scope = scope.getEnclosingScope();
		}
		return null;
	}

	/**
	 * Collect the scopes enclosing the fork block, up to the enclosing design
	 * unit and skipping simple fork-join blocks, as a Pair:
	 *   Pair.first  = Set of the collected RfNamedElement scopes
	 *   Pair.second = the outermost collected scope, visited for disable fork / process kill
	 */
	private DVTPair<Set<RfNamedElement>, RfNamedElement> collectForkScopes(RfActionBlock forkJoinBlock) {
		Set<RfNamedElement> scopes = new HashSet<>();
		RfNamedElement topMostFork = null;
		RfNamedElement scope = forkJoinBlock.getEnclosingScope();
		while (!(scope instanceof RfLibrary || scope instanceof RfClass
					|| scope instanceof RfModule || scope instanceof RfInterface
					|| scope instanceof RfProgram || scope instanceof RfPackage)) {
			// Starts above the fork itself and stops at the first library, class, module,
			// interface, program or package, which is never collected. Simple fork-join blocks are
			// passed over.
			if (!(scope instanceof RfActionBlock && ((RfActionBlock) scope).isSimpleForkJoin())) {
				scopes.add(scope);
				// Overwritten at each collected scope, so it ends as the outermost collected scope
				// just below the design unit.
				topMostFork = scope;
			}
			scope = scope.getEnclosingScope();
		}
		return new DVTPair<>(scopes, topMostFork);
	}

	private void reportForkJoinLoop(RfActionBlock actionBlock, String message) {
		RfNamedElement ancestor = findForkJoinAncestor(actionBlock);
		// Without an enclosing join_any/join_none fork, the loop is reported as if the parameter
		// were off.
		if (ancestor == null) {
			addHit(actionBlock, message);
			return;
		}

		DVTPair<Set<RfNamedElement>, RfNamedElement> pair = collectForkScopes((RfActionBlock) ancestor);
		Set<RfNamedElement> forkScopes = pair.getKey();
		// Empty when every scope between the fork and the design unit is a simple fork-join, which
		// leaves nothing to search.
		if (forkScopes.isEmpty()) {
			addHit(actionBlock, message);
			return;
		}

		// Only disable fork or process kill statements after the fork's end offset count, searched
		// among the hids of the outermost collected scope.
		ForkJoinScopesVisitor visitor = new ForkJoinScopesVisitor(forkScopes, ancestor.getEndOffset());
		if (pair.getValue() != null) {
			pair.getValue().visitHidObject(project.getRfProject(), visitor);
		}

		if (visitor.found) {
			return;
		}

		addHit(actionBlock, message);
	}

	/**
	 * Visitor that looks, after the end offset of the fork block, for a
	 * 'disable fork' statement or a std::process.kill call made from one
	 * of the given scopes.
	 */
	private class ForkJoinScopesVisitor implements IHidVisitor<IHidObject> {

		private Set<RfNamedElement> forkScopes;
		private int endOffset;
		private boolean found;
		/**
		 * The scope of the hid holder that is visited at this point
		 */
		private RfNamedElement forkJoinScope;

		public ForkJoinScopesVisitor(Set<RfNamedElement> forkScopes, int endOffset) {
			this.forkScopes = forkScopes;
			this.endOffset = endOffset;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			forkJoinScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		/**
		 * Walks up from the holder scope. Reaching a collected scope sets found and returns false;
		 * meeting a simple fork-join first returns true, so this statement is ignored and the walk
		 * goes on.
		 */
		private boolean reachesForkScope(RfNamedElement scope) {
			while (scope != null) {
				if (forkScopes.contains(scope)) {
					found = true;
					return false;
				}
				if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isSimpleForkJoin()) {
					return true; // blocked by another fork boundary
				}
				scope = scope.getEnclosingScope();
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject hidObj) {
			switch (hidObj.getHidKind()) {
				case HID:
					Hid hid = (Hid) hidObj;
					// With the fork ending at offset 500, a kill at 480 inside it is ignored and
					// one at 620 is checked.
					if (hid.getOffset() <= endOffset) return true;
					if (!hid.isMethodCall(false)) return true;
					// Only a method call whose hid path is exactly std::process.kill qualifies.
					if (!LintUtils.getHidPath(hid).equals("std::process.kill")) return true;
					return reachesForkScope(forkJoinScope);

				case OPERATOR:
					HidOperator op = (HidOperator) hidObj;
					if (op.getOffset() <= endOffset) return true;
					// Requires a disable statement whose target is the implicit fork value;
					// disabling a named block does not qualify.
					if (!op.isDisableStatement()) return true;
					if (!(op.getLHValue() instanceof RfHidImplicit)) return true;
					if (!((RfHidImplicit) op.getLHValue()).isDisableFork()) return true;
					return reachesForkScope(forkJoinScope);

				default:
			}
			return true;
		}
	}

}
