/*
 * Checks the run-phase method of each monitor and driver class whose declaration is not waived.
 * runCheck finds that method and passes it to checkRunPhase. checkRunPhase can first reject any
 * statement outside the allowed kinds. It then gathers fork/join and fork/join_none blocks, at any
 * depth, into the shared forkJoinBlocks set, and checkTaskCalls searches those blocks for task
 * calls. The set must be empty when each checkRunPhase starts: it is cleared after checkTaskCalls
 * and in unregisterCache, and the return for a method with no blocks leaves it empty anyway.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check OVM55
 * Mandatory fork join in run phase for drivers and monitors.
 * The overridden run phase, declared in a monitor or a driver class, must
 * contain task calls between fork and join/join_none.
 *
 * Check supports pre-waiving.
 *
 */
@CheckVersion("3.1")
@CheckID("XVM55")
@CheckName("XVM55")
@CheckLabel(labels = { RuleLabel.RUN_PHASE, RuleLabel.FORK, RuleLabel.DRIVER,
		RuleLabel.MONITOR, RuleLabel.VERIFICATION })
@CheckTitle("Mandatory fork join in run phase for drivers and monitors")
@CheckDescription("The overridden run phase, declared in a monitor or a driver class, "
		+ "must contain task calls between fork and join/join_none."
		+ "\n\nCheck supports pre-waiving.")
public class CheckOVM55 extends OVMComplianceCheck {

	// The annotation defaults this to false, which makes checkRunPhase run the strict operator
	// walk before anything else; when true, that walk is skipped and only the fork/join and
	// task-call rules apply.
	@CheckParameter(name = "allowAdditionalStatements", description = "When true, additional statements are allowed in the run phase and between fork and join/join_none.", defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
	protected boolean allowAdditionalStatements;

	/**
	 * Visitor for HidOperator objects (sequential statements like if, for,
	 * repeat, while, case etc).
	 *
	 *
	 */
	private class RfHidOperatorVisitor implements IHidVisitor {
		/**
		 * Once set, this stays true for the life of the visitor, so a single disallowed operator
		 * anywhere in the method is enough; checkRunPhase makes a new visitor for each run phase.
		 */
		private boolean violationFound = false;

		public RfHidOperatorVisitor() {
			super();
		}

		/**
		 * Accepts the listed kinds: loop, if and case conditions, for steps, disable, wait,
		 * return, break, continue, operators marked as allowed statements, and operators used as
		 * argument values. Any other operator marks a violation and returns false.
		 */
		public boolean checkOperator(RfHidOperator operator) {
			if (operator.isWhileCondition() || operator.isIfCondition()
					|| operator.isRepeatCondition()
					|| operator.isCaseCondition()
					|| operator.isCaseItemCondition()
					|| operator.isForCondition() || operator.isForStep()
					|| operator.isDisableStatement()
					|| operator.isWaitStatement()
					|| operator.isReturnStatement()
					|| operator.isBreakStatement()
					|| operator.isContinueStatement() ||
					operator.isAllowedStatement() || operator.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE)) {
				return true;
			}
			violationFound = true;
			return false;
		}

		public boolean hasViolation() {
			return violationFound;
		}

		/**
		 * Declares RfHidOperator as the visited type, and visit casts each object to that type.
		 */
		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject op) {
			return checkOperator((RfHidOperator) op);
		}

	}

	/**
	 * HidVisitor that records whether task calls are made and reports method
	 * calls that are not task calls.
	 *
	 *
	 */
	private class MethodCallsVisitor extends RfHidVisitor {
		/**
		 * Used only to name the class in hit messages.
		 */
		RfClass rfClass;
		/**
		 * Starts false for each block's visitor and becomes true at the first task call; it is
		 * never reset to false.
		 */
		boolean hasTaskCall;

		public MethodCallsVisitor(RfClass rfClass) {
			super();
			this.rfClass = rfClass;
			hasTaskCall = false;
		}

		/**
		 * Only statement-level calls that resolve to an RfFunction count; any other HID is passed
		 * over with true. For example, a block holding get_item(); log_it(); where get_item is a
		 * task and log_it a function sets hasTaskCall and adds one hit for log_it. It always
		 * returns true.
		 */
		public boolean checkHid(RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}
			if (!hid.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER)) {
				return true;
			}

			IRfNamedElement element = hid.getElement();
			if (!(element instanceof RfFunction)) {
				return true;
			}

			RfFunction elem = (RfFunction) element;
			String msg = "";
			if (elem.isTask()) {
				hasTaskCall = true;
			} else {
				msg = "Not all method calls are tasks in the "
						+ project.getRunPhaseMethodName() + "() method of '"
						+ rfClass.getName() + "'";
				addHits(parserPath, hid, msg);
			}
			return true;
		}

		public boolean hasTaskCall() {
			return hasTaskCall;
		}

		@Override
		public boolean visit(IHidObject op) {
			return checkHid((RfHid) op);
		}

	}

	// Shared by checkRunPhase, collectForkJoinBlocks and checkTaskCalls; a HashSet, so a block
	// reached twice is kept once.
	HashSet<RfActionBlock> forkJoinBlocks = new HashSet<RfActionBlock>();

	public CheckOVM55(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// check that there are monitor or driver classes in the project
		if (project.monitorClasses.isEmpty()
				&& project.driverClasses.isEmpty()) {
			return;
		}

		for (RfClass rc : project.monitorClasses.values()) {
			// Classes with no declaration are skipped, since the waiver test needs the
			// declaration's parser path.
			RfDefElement defElem = rc.getDeclaration();
			if ((defElem != null)
					&& (!project.getProjectWaivers().isPathWaived(
							defElem.getParserPath(), this))) {
				List<RfFunction> runPhase = rc.getFunctionsWithPrefix(project
						.getRunPhaseMethodName(), 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);

				// The run phase may be declared as a function or a task: functions with the name
				// are looked up first, then tasks. Only the first match is checked.
				if (runPhase == null || runPhase.isEmpty()) {
					runPhase = rc.getTasksWithPrefix(project.getRunPhaseMethodName(),
							1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				}
				if (runPhase != null && !runPhase.isEmpty()) {
					checkRunPhase(runPhase.get(0), rc);
				}
			}
		}

		// Same steps as the monitor loop, applied to driver classes.
		for (RfClass rc : project.driverClasses.values()) {
			RfDefElement defElem = rc.getDeclaration();
			if ((defElem != null)
					&& (!project.getProjectWaivers().isPathWaived(
							defElem.getParserPath(), this))) {
				List<RfFunction> runPhase = rc.getFunctionsWithPrefix(project
						.getRunPhaseMethodName(), 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);

				if (runPhase == null || runPhase.isEmpty()) {
					runPhase = rc.getTasksWithPrefix(project.getRunPhaseMethodName(),
							1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				}
				if (runPhase != null && !runPhase.isEmpty()) {
					checkRunPhase(runPhase.get(0), rc);
				}
			}
		}
	}

	private void checkRunPhase(RfFunction runPhase, RfClass rc) {
		// Checked once for each run phase, so a long project can stop between classes.
		checkTimeout();
		if (!allowAdditionalStatements) {
			RfHidOperatorVisitor v = new RfHidOperatorVisitor();
			runPhase.visitHidObject(project.getRfProject(), v);

			if (v.hasViolation()) {
				String message = "The "
						+ project.getRunPhaseMethodName()
						+ "() method should contain only fork-join blocks with task calls inside. This "
						+ project.getRunPhaseMethodName() + " method contains more statemens.";
				// One hit for the whole method, and the return skips the fork/join and task-call
				// rules for it.
				addHit(runPhase, message);
				return;
			}
		}
		// do this in order to retrieve the children of fork-join block's
		// children
		collectForkJoinBlocks(runPhase
				.getLocalMembers(RfActionBlock.class));
		// A method with no fork block of either kind is reported once, and checkTaskCalls is not
		// reached.
		if (forkJoinBlocks.isEmpty()) {
			addHit(runPhase, "No fork - join blocks in the "
					+ project.getRunPhaseMethodName() + "() method of '"
					+ rc.getName() + "'");
			return;
		}
		checkTaskCalls(runPhase, rc);
		forkJoinBlocks.clear();
	}

	/**
	 * Collects fork join and fork join none blocks, including the ones
	 * nested inside other action blocks.
	 */
	private void collectForkJoinBlocks(Collection<RfActionBlock> actionBlocks) {
		// Null or empty member lists end the recursion.
		if (actionBlocks == null || actionBlocks.isEmpty())
			return;

		for (RfActionBlock block : actionBlocks) {
			// The two qualifier values are combined into one mask, so a block qualified as either
			// kind is collected.
			if (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE.value() |
										IRfActionBlockElement.BlockQualifier.FORK_JOIN.value())) {
				forkJoinBlocks.add(block);
			}
			// Recursion goes into every block, fork blocks included, so fork blocks nested in
			// other blocks or in other forks are also collected.
			Collection<RfActionBlock> internalBlocks = block
					.getLocalMembers(RfActionBlock.class);
			if (internalBlocks != null && !internalBlocks.isEmpty()) {
				collectForkJoinBlocks(internalBlocks);
			}
		}
	}

	/**
	 * checks that there is at least one task call between the fork/join
	 * keywords.
	 *
	 */
	public void checkTaskCalls(RfFunction runPhase, RfClass rc) {
		// Becomes true once any block has a task call. Visiting still goes on for every block, so
		// non-task calls in every block are reported. For example, with block A holding only
		// function calls and block B holding a task call, A's calls get hits and no "No task
		// calls" hit is added.
		boolean hasTaskCallInNonEmptyForkJoinBlock = false;

		MethodCallsVisitor methodCalls;
		for (RfActionBlock runPhaseForkJoinBlock : forkJoinBlocks) {
			methodCalls = new MethodCallsVisitor(rc);
			runPhaseForkJoinBlock.visitHidObject(project.getRfProject(),
					methodCalls);
			if (!hasTaskCallInNonEmptyForkJoinBlock) {
				hasTaskCallInNonEmptyForkJoinBlock = methodCalls.hasTaskCall();
			}
		}
		if (!hasTaskCallInNonEmptyForkJoinBlock) {
			String message = "No task calls in the " + project.getRunPhaseMethodName() + "() method of '"
					+ rc.getName() + "'";
			addHit(runPhase, message);
		}
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clears the shared set along with the base cache, so no blocks carry over into a later
		// run.
		forkJoinBlocks.clear();
	}

}
