package ro.evvono.vlogdt.linter.rules;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.interpreter.XVlog;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfOuterConstantsHolder;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.1.13")
@CheckID("R.1224")
@CheckName("R.1224")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.CONDITIONAL })
@CheckTitle("Do not use conditions that always evaluate to a 'true' or 'false' value")
@CheckDescription("Conditions that are always true or false cause unreachable code or infinite loops.\n" +
		"Such conditions can also cause confusion regarding how the execution unfolds which can lead to unexpected behavior when editing such code.\n" +
		"\n" +
		"Example:\n" +
		"\n" +
		"function flip_bits(bit[(WIDTH-1):0] vec);\n" +
		"  bit skip = 0;\n" +
		"  for (int i = 0; i < WIDTH; ++i) begin\n" +
		"    if (skip) // 'skip' is always false\n" +
		"      skip = !skip;\n" +
		"    vec[i] = ~vec[i];\n" +
		"  end\n" +
		"endfunction\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_R_1224 extends OVMComplianceCheck {
	@CheckParameter(
		name = "skipBlocksWithMacroArgsInConditions",
		type = CheckParameterType.BOOLEAN,
		description = "Skip checking blocks inside macros that use macro arguments in their condition.",
		required = CheckParameterRequired.OPTIONAL,
		defaultValue = "false"
	)
	private boolean skipBlocksWithMacroArgsInConditions;

	// KIND_NONE and KIND_ONCE share values with other constants but are not read in this class.
	private static final int KIND_NONE = 0;
	private static final int KIND_ONCE = 1;

	private static final int KIND_SINGLE = 1;
	private static final int KIND_REPEATED = 2;
	private static final int KIND_FIXED = 3;

	// MIN_REPEAT_STEP is the lowest step count treated as a repeat; MAX_ITERATIONS caps how many
	// times a loop is re-evaluated before it is frozen as KIND_FIXED.
	private static final int MIN_REPEAT_STEP = 1;
	private static final int MAX_ITERATIONS = 3;

	// loop statement types
	private static final Set<Class<? extends HidOperator>> LOOP_STATEMENTS = new ImmutableSet.Builder<Class<? extends HidOperator>>()
		.add(HidEvalCenter.WhileLoopStatement.class)
		.add(HidEvalCenter.DoWhileLoopStatement.class)
		.add(HidEvalCenter.ForLoopStatement.class)
		.add(HidEvalCenter.ForeachLoopStatement.class)
		.add(HidEvalCenter.ForeverLoopStatement.class)
		.add(HidEvalCenter.RepeatLoopStatement.class)
		.build();

	private static final Set<Class<? extends HidOperator>> BRANCH_STATEMENTS = new ImmutableSet.Builder<Class<? extends HidOperator>>()
		.add(HidEvalCenter.IfElseStatement.class)
		.add(HidEvalCenter.CaseStatement.class)
		.add(HidEvalCenter.CaseItemStatement.class)
		.addAll(LOOP_STATEMENTS)
		.build();

	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

	private final class XLinterHidEvaluationGuardian extends HidEvaluationGuardianCacheImpl {

		// the interpreter that uses this guardian
		private XVlogLinter linter;

		// counts for each depth level
		private FlagsAndCounters counters;
		private final class FlagsAndCounters {
			// number of enclosing if/case statements whose condition is not constant
			public int conditionalDepth;

			// number of enclosing loops whose condition is not constant
			public int loopDepth;

			// number of enclosing loops whose iterations were capped
			public int branchDepth;

			// set when the evaluation of the current element is aborted
			public boolean discardFlag;

			// skip flag
			// set after a SkippedHidObjectEvaluationException;
			// the next unknown evaluation report is then ignored
			public boolean skipFlag;
		}

		// amount added to the conditional depth by each open if/case statement; popped when it ends
		private Deque<Integer> savedStepCounts;

		private Deque<LoopInfo> loopStack;

		private Map<IRfNamedElement, PotentialHitInfo> hitsByElement;

		// the static values that are invalidated when the pending values are released
		private Set<IELParamValue> pendingValues;

		// the scope of each assignment operator
		private Map<IHidOperator, IRfNamedElement> operatorScopes;

		public XLinterHidEvaluationGuardian(XVlogLinter linter) {
			this.linter = linter;

			counters = new FlagsAndCounters();
			savedStepCounts = new ArrayDeque<>(4);

			loopStack = new ArrayDeque<>(4);
			hitsByElement = new HashMap<>();

			pendingValues = new IdentityHSet<>(16);
			operatorScopes = new IdentityHashMap<>();
		}

		@Override
		public void incrementStepCount(int amount) {

		}

		@Override
		public void checkEvaluationStepLimit(IHidObject hidObject) {

		}

		@Override
		public void resetStepCount() {

		}

		@Override
		public void report(IllegalRangeException e) {

		}

		// when unknown values appear, set the skip flag so we start ignoring evaluation
		@Override
		public void report(UnknownEvaluationException e) {
			// if the skip flag is already on, we can just turn it off and move on,
			// since this catch was meant for skip signals
			if (counters.skipFlag) {
				counters.skipFlag = false;
				return;
			}

			// set the skip flag for skipped hids
			if (e instanceof SkippedHidObjectEvaluationException) {
				counters.skipFlag = true;
				return;
			}

			// otherwise we set the discard flag, since it has to be
			// some other evaluation issue
			counters.discardFlag = true;
			// Sets discardFlag first so callbackEndStatement ignores the unwinding statements;
			// runCheck catches the exception and resets state.
			throw new XLinterEvaluationException();
		}

		@Override
		public void checkBuildCanceled() {
			// isReady reports pending scheduler threads; when any are pending the build is treated
			// as canceled.
			if (linter.isReady()) {
				throw new BuildCancelException();
			}
		}

		// skips event controls, event triggers and forces,
		// and some operator types while inside conditionals or loops
		@Override
		public boolean shouldSkip(IHidObject object) {
			if (!(object instanceof HidOperator)) {
				return false;
			}

			// never evaluate these types of operators
			if (((HidOperator) object).isVlogEventControl()
					|| ((HidOperator) object).isVlogEventTrigger()
					|| ((HidOperator) object).isForce()) {
				return true;
			}

			int operatorType = ((RfHidOperator) object).getOperatorType();

			// skipped inside any non-constant conditional or loop
			if (operatorType == 194) {
				if (counters.conditionalDepth + counters.loopDepth != 0) {
					return true;
				}
				return false;
			}

			// skipped inside any non-constant conditional branch
			if (operatorType == 42 || operatorType == 59) {
				if (counters.conditionalDepth != 0) {
					return true;
				}
				return false;
			}

			return false;
		}

		@Override
		public XValueHolderFactory getFactory() {
			return linter.getValueHolderFactory();
		}

		@Override
		public ELManager getManager() {
			return linter.getValueHolderFactory().getElManager();
		}


		@Override
		public XThread getActiveThread() {
			return null;
		}

		@Override
		public boolean isInterpreter() {
			return true;
		}

		@Override
		public IXSim.XSimMode simulatorMode() {
			return IXSim.XSimMode.LINTER;
		}

		@Override
		public boolean isLinterStaticAnalysisMode() {
			return true;
		}

		@Override
		public boolean isVlogSystemCallExecuted(String systemTaskName) {
			return true;
		}

		private void recordHit(IRfNamedElement element, IHidObject hid, boolean value, boolean settled) {
			if (element == null) {
				return;
			}

			// condition has macro arguments in it; we're unable to know how it is bound to the usage case
			if (skipBlocksWithMacroArgsInConditions && hid != null && element instanceof RfActionBlock) {
				RfActionBlock actionBlock = (RfActionBlock) element;
				ReparseInfo reparse = actionBlock.getDeclaration().getReparseInfo();
				if (reparse != null) {
					ReparseInfo.ReparseElement reparseElement = reparse.getLastReparseElement();
					if (reparseElement != null) {
						// extract the name of the parameter
						List<String> paramNames = new ArrayList<>();
						if (reparseElement.getReparseMacroParams() != null) {
							for (String p : reparseElement.getReparseMacroParams()) {
								paramNames.add(WHITESPACE_PATTERN.matcher(p).replaceAll(""));
							}
						}

						// use the default values for the empty parameters
						VlogMacroInfo macroInfo = reparseElement.getTransientReparseMacroInfo();
						if (macroInfo != null && macroInfo.getMacroText() != null) {
							String[] params = macroInfo.getMacroText().getParameters();
							if (params != null) {
								for (int i = 0; i < params.length; ++i) {
									// Assumes paramNames has at least params.length entries; an
									// empty actual argument is replaced by the text after '=' in
									// the declared parameter, or the whole declaration when no '='
									// is present.
									if (paramNames.get(i).isEmpty()) {
										paramNames.set(i, params[i].substring(params[i].indexOf('=') + 1));
									}
								}
							}
						}

						// browse the expression to see if it contains the argument
						if (!paramNames.isEmpty()) {
							for (IHid exprHid : HidUtils.flattenToHids(hid, HidFlatteningOption.NONE_EXCLUDED)) {
								if (paramNames.contains(exprHid.getName()) ||
									(exprHid instanceof RfHidImplicit
									&& ((RfHidImplicit) exprHid).isStringLiteral()
									&& paramNames.contains(exprHid.getName().subSequence(1, exprHid.getName().length() - 1)))) {

									// don't create any hits for this element
									return;
								}
							}
						}
					}
				}
			}

			// don't delay if we're not in a loop
			if (loopStack.isEmpty()) {
				PotentialHitInfo hitInfo = new PotentialHitInfo(element, value, settled);
				String message = hitInfo.buildMessage();
				if (message == null) {
					return;
				}

				Check_R_1224.this.addHit((RfNamedElement) element, message);
				return;
			}

			// hit exists already
			PotentialHitInfo hitInfo = hitsByElement.get(element);
			if (hitInfo == null) {
				hitInfo = new PotentialHitInfo(element, value, settled);
				hitsByElement.put(element, hitInfo);
				return;
			}

			// merge the hit in the existing info; if they diverge, there is no hit
			hitInfo.merge(value, settled);
		}

		@Override
		public void callbackStartStatement(XThread activeThread, IHidObject element) {
			if (element == null) {
				return;
			}

			if (LOOP_STATEMENTS.contains(element.getClass())) {
				loopStack.push(LoopInfo.SENTINEL);
			}
		}

		@Override
		public void callbackEndStatement(XThread activeThread, IHidObject element) {
			if (counters.discardFlag) {
				return;
			}

			// early potential exit because of missing info
			if (element == null) {
				return;
			}

			// ignore any other elements
			if (!BRANCH_STATEMENTS.contains(element.getClass())) {
				return;
			}

			// pop the step counts
			if (element instanceof HidEvalCenter.IfElseStatement
					|| element instanceof HidEvalCenter.CaseStatement
					|| element instanceof HidEvalCenter.CaseItemStatement) {
				Integer popped = savedStepCounts.poll();
				counters.conditionalDepth -= (popped != null ? popped.intValue() : 0);
				return;
			}

			// pop the loop information
			LoopInfo loopInfo = loopStack.poll();

			// the loop condition was never tested, so
			// we don't know the correct state of the counters;
			// abort the evaluation of this element
			if (loopInfo == LoopInfo.SENTINEL) {
				counters.discardFlag = true;
				throw new XLinterEvaluationException();
			}

			// invalidate the values tracked during the loop now that we are exiting it
			if (loopInfo.tracksValues && !loopInfo.trackedValues.isEmpty()) {
				for (IELParamValue value : loopInfo.trackedValues) {
					ELUtils.normalizeValueBits(value);
				}
			}

			// decrement the counts
			counters.loopDepth -= (loopInfo.kind > KIND_SINGLE ? 1 : 0);
			counters.branchDepth -= (loopInfo.kind == KIND_FIXED ? 1 : 0);

			// this basically means that we're exiting the outermost loop,
			// so we can report the hits now
			if (loopStack.isEmpty()) {
				for (PotentialHitInfo hitInfo : hitsByElement.values()) {
					String message = hitInfo.buildMessage();
					if (message == null) {
						continue;
					}

					Check_R_1224.this.addHit((RfNamedElement) hitInfo.element, message);
				}

				hitsByElement.clear();
				return;
			}

			// propagate changes to the enclosing loop
			loopStack.peek().changed |= loopInfo.changed;
			loopStack.peek().valueSources.putAll(loopInfo.valueSources);
		}

		@Override
		public IELParamValue executeMethodCall(IHidObject ownerHid, IRfMethodElement method, IHidEvaluator caller, IHidEvaluator target, IHidEvaluator parentEvaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
			// is this "new" called on an array?
			if ("new".equals(method.getName()) && target instanceof XValueHolder) {
				IELParamValue targetValue = ((XValueHolder) target).getOuterValue();
				if (targetValue instanceof XArrayValueHolder) {
					return ((XArrayValueHolder)targetValue).evaluateMethod(null, target, parentEvaluator, args);
				}
			}

			// are we calling a system task method?
			boolean isSystemTaskCall = XUtils.isSystemTaskMethod((IRfScopeElement) method);

			// set any references or system task args to unknown
			for (HidEvalCenter.MethodCallStatement.ArgumentInfo arg : args.values()) {
				IELParamValue argValue = XUtils.getScopeValue(arg.argValueScope);
				if (argValue == null) {
					continue;
				}

				// Passing a value to a system task or as a ref/output argument makes it unknown,
				// because the callee is not evaluated here; the enclosing array value is
				// invalidated when there is one.
				if (isSystemTaskCall || arg.isRefOrOutput) {
					// enum elements, const values and parameters
					// passed to system tasks are not invalidated
					if (isSystemTaskCall && (argValue.getElement() instanceof RfField)) {
						RfField fld = (RfField) argValue.getElement();
						if (fld.isEnumElement() || fld.isConst() || fld.isAnyParameter()) {
							continue;
						}
					}

					IELParamValue arrAccessParent = argValue.getWrapped();
					ELUtils.normalizeValueBits(arrAccessParent != null ? arrAccessParent : argValue);
				}
			}

			XValueHolder executionHolder = null;

			// mark the holder the method is called on and its container
			if (target instanceof XValueHolder) {
				executionHolder = (XValueHolder) target;
				IELParamValue parent = executionHolder.getOuterValue();
				if (parent instanceof XValueHolder) {
					XValueHolder containerHolder = ((XValueHolder) parent);
					if (containerHolder.getOwner() != null) {
						containerHolder = containerHolder.getOwner();
					}

					// A method called on a member of a static holder releases all pending static
					// values, since the call may change any of them.
					if (containerHolder.hasNoClassHolder()) {
						releasePendingValues();
					}
					else if (containerHolder instanceof XArrayValueHolder) {
						((XArrayValueHolder)containerHolder).setUnknownSize(true);
					}
					else {
						containerHolder.setUnknown(true);
					}
				}

				executionHolder.setUnknown(true);
			} else if (parentEvaluator instanceof XValueHolder) {
				executionHolder = (XValueHolder) parentEvaluator;
			} else {
				return IELParamValue.UNDEFINED;
			}

			if (method.isVoid()) {
				return IELParamValue.VOID;
			}

			// get the return value and invalidate it
			IELParamValue retValue = executionHolder.computeValue(method);
			ELUtils.normalizeValueBits(retValue);
			return retValue;
		}

		@Override
		public void guardValueAccess(IRfNamedElement element, IHidObject hidObject, IELParamValue value) {
			if (element instanceof RfField && (hidObject instanceof IHid)) {
				LoopInfo loopInfo = loopStack.peek();
				// Only repeating loops record which hid read a root value, for the left-hand-side
				// check in guardValueUpdate.
				if (loopInfo != null && loopInfo.kind > KIND_SINGLE) {
					loopInfo.valueSources.put(Check_R_1224.findRootValue(value), hidObject);
				}
			}
		}

		@Override
		public void guardValueUpdate(IRfNamedElement element, IHidOperator op, IELParamValue oldValue, IELParamValue newValue) {
			// extract the root data container
			IELParamValue rootValue = Check_R_1224.findRootValue(oldValue);
			if (!(element instanceof RfField)) {
				if (rootValue == null) {
					return;
				}

				element = rootValue.getElement();
				if (!(element instanceof RfField)) {
					return;
				}
			}
			// no new value: the old one becomes unknown
			if (newValue == null) {
				if (oldValue != null) {
					oldValue.applyValue(IELParamValue.UNDEFINED, this);
				}
				return;
			}

			RfField fld = (RfField) element;

			// declaration assignments are handled below
			if (oldValue != null && !Check_R_1224.isDeclarationAssignment(op)) {
				// inside a loop whose iterations were capped, the new value is invalidated
				if (counters.branchDepth > 0) {
					ELUtils.normalizeValueBits(newValue);
					oldValue.applyValue(newValue, this);
					return;
				}

				LoopInfo loopInfo = loopStack.peek();

				// A for-loop variable updated without an operator is the loop's own step; in
				// repeating loops its value becomes unknown and a real change marks the loop as
				// changed.
				if (fld.isForLoopParameter() && (op == null)) {
					// the implicit operator means that we're
					// changing the loop variables
					if (loopInfo.kind > KIND_SINGLE) {
						ELUtils.normalizeValueBits(newValue);
						loopInfo.changed |= !oldValue.equals(newValue);
					}
					oldValue.applyValue(newValue, this);
					return;
				}

				// static values are invalidated when the pending values are released
				boolean staticContext = false;
				if (op != null) {
					staticContext = Check_R_1224.isStaticContext(op);
				}

				staticContext = staticContext || fld.isStorageStatic();

				// the field is not declared in the scope of the operator
				boolean scopeViolation = fld.getEnclosingScope() != operatorScopes.get(op);

				// outer field assigned inside a conditional: invalidate the new value
				if (scopeViolation && (counters.conditionalDepth > 0)) {
					if (loopInfo != null) {
						loopInfo.changed |= loopInfo.kind > KIND_SINGLE;
					}
					ELUtils.normalizeValueBits(newValue);
					oldValue.applyValue(newValue, this);
					return;
				}

				// remember outer values so they are invalidated when the loop ends
				if (scopeViolation && loopInfo != null && loopInfo.tracksValues) {
					loopInfo.trackedValues.add(rootValue);
				}

				if (counters.loopDepth > 0 && loopInfo != null && loopInfo != LoopInfo.SENTINEL) {
					loopInfo.changed |= loopInfo.kind > KIND_SINGLE;

					if (op instanceof RfHidOperator) {
						// increments and decrements are always change
						// so are any blocking and non-blocking assignments
						RfHidOperator rfOp = (RfHidOperator) op;
						// The non-short-circuit | evaluates both sides; the result is the same as
						// ||.
						if (rfOp.isIncrementOrDecrement() |
							(rfOp.isBlockingAssignment() || rfOp.isNBAssignment())) {
							ELUtils.normalizeValueBits(newValue);
							oldValue.applyValue(newValue, this);
							return;
						}

						// the value was accessed earlier in the loop
						Object parentValue = loopInfo.valueSources.get(rootValue);
						if (parentValue != null) {
							// if the accessing hid is part of the assigned left-hand value,
							// invalidate the new value
							Set<? extends IHidObject> flattened = HidUtils.flattenToUniqueHids(rfOp.getLHValue(), HidFlatteningOption.IMPLICITS_SELECTS_AND_ARGS_EXCLUDED);
							if (flattened != null && flattened.contains(parentValue)) {
								ELUtils.normalizeValueBits(newValue);
								oldValue.applyValue(newValue, this);
								return;
							}
						}

					}
				}

				// Static values keep their new value for now and are invalidated when pending
				// values are released, at a static method call or at resetState.
				if (staticContext) {
					pendingValues.add(rootValue);
				}

				oldValue.applyValue(newValue, this);
				return;
			}

			// do not invalidate enum elements, local parameters,
			// loop parameters or non-static variables
			if (!fld.isEnumElement() && (!fld.isAnyParameter() || !fld.isEffectiveLocalParameter()) && !fld.isForLoopParameter()
					&& (!fld.isVariable() || fld.isStorageStatic())) {
				ELUtils.normalizeValueBits(newValue);
			}

			if (oldValue != null) {
				oldValue.applyValue(newValue, this);
			}
		}

		@Override
		public boolean guardControlFlowConditionTested
			(IRfNamedElement scopeElement,
			IHidObject testedHid,
			IHidEvaluator evaluator,
			DVTNumber testValue,
			int stepCount) {

			boolean satisfiable = (testValue == VlogBitVector.ONE_BIT);
			// Inside a capped loop every condition is treated as branching, so no known value
			// there yields a hit or a settled false.
			boolean branch = (testValue == VlogBitVector.UNKNOWN_BIT) || (counters.branchDepth > 0);
			// True only when the condition is definitely not true and not treated as branching,
			// i.e. a known false (or other non-true known value) outside capped loops; callers
			// return its negation to keep looping.
			boolean branchOrLoop = !satisfiable & !branch;

			// track branching deps
			if (stepCount < 0) {
				counters.conditionalDepth += (branch ? 1 : 0);
				savedStepCounts.push(branch ? 1 : 0);

				recordHit(scopeElement, testedHid, satisfiable, branch);
				return branch;
			}

			// first test of a loop condition
			if (stepCount == 0) {
				counters.loopDepth += (branch ? 1 : 0);

				// replace the sentinel pushed at the start of the loop
				loopStack.poll();
				// Kind follows the first test: known value gives SINGLE (no value tracking),
				// unknown gives REPEATED, and unknown inside a capped loop gives FIXED.
				loopStack.push(new LoopInfo(branch ? (counters.branchDepth > 0 ? KIND_FIXED : KIND_REPEATED) : KIND_SINGLE));

				recordHit(scopeElement, testedHid, satisfiable, branch);
				return !branchOrLoop;
			}

			// all other iterations
			LoopInfo loopInfo = loopStack.peek();

			// capped loops stop here
			if (loopInfo.kind == KIND_FIXED) {
				return false;
			}

			// stepCount arrives as the iteration index; it is decremented before the comparisons,
			// so the cap check fires when the incoming count is MAX_ITERATIONS + 1.
			if (stepCount >= MIN_REPEAT_STEP && !branchOrLoop) {
				stepCount--;

				// iterate again while tracked values keep changing, up to a cap
				if ((stepCount == 0 && !loopInfo.tracksValues) || loopInfo.changed) {
					loopInfo.changed = false;

					// Past the cap the loop becomes KIND_FIXED and branchDepth rises, so every
					// later assignment in it is invalidated and every later condition reads as
					// branching until the loop ends.
					if (stepCount == MAX_ITERATIONS) {
						counters.branchDepth++;
						loopInfo.kind = KIND_FIXED;
						return true;
					}

					// A loop first judged single-run that comes back for another iteration is
					// promoted to repeated, which raises loopDepth so that callbackEndStatement's
					// decrement stays balanced.
					if (loopInfo.kind == KIND_SINGLE) {
						counters.loopDepth++;
						loopInfo.kind = KIND_REPEATED;

						// For a foreach block the promotion counts as settled, since reaching
						// another iteration shows the array is not always empty.
						recordHit(scopeElement, testedHid, satisfiable, branch ||
							(scopeElement instanceof RfActionBlock) && ((RfActionBlock)scopeElement).isForEach());

						return true;
					}

					recordHit(scopeElement, testedHid, satisfiable, branch);
					return true;
				}

				return false;
			}

			// keep iterating
			counters.loopDepth += branch ? 1 : 0;
			loopInfo.kind = branch ? KIND_REPEATED : loopInfo.kind;

			recordHit(scopeElement, testedHid, satisfiable, branch);
			return !branchOrLoop;
		}

		// remember this operator's invoking scope
		protected void rememberOperatorScope(IHidOperator op, IRfNamedElement scope) {
			operatorScopes.put(op, scope);
		}

		protected void resetState() {
			// release the pending static values
			releasePendingValues();

			// reset the flags
			counters = new FlagsAndCounters();
			savedStepCounts.clear();

			loopStack.clear();

			hitsByElement.clear();

			operatorScopes.clear();
		}

		private void releasePendingValues() {
			for (IELParamValue delayedValue : pendingValues) {
				ELUtils.normalizeValueBits(delayedValue);
			}
			pendingValues.clear();
		}

	}

	private static final class XLinterEvaluationException extends XStopThreadException {
		private static final long serialVersionUID = 1L;
	}

	private static final class LoopInfo {
		/**
		 * Placeholder pushed at loop start and replaced at the first condition test; its maps are
		 * null, so it must never be used for tracking.
		 */
		public static final LoopInfo SENTINEL = new LoopInfo();

		// the loop kind
		public int kind;

		// does this loop track changes etc.?
		// one-off conditionals don't
		public boolean tracksValues;

		// is a field changed inside this loop?
		public boolean changed;

		// maps root values to the hids through which they were accessed inside the loop
		public Map<IELParamValue, IHidObject> valueSources;

		// the tracked values, but only those that come from an outer scope
		public Set<IELParamValue> trackedValues;

		private LoopInfo() {}

		public LoopInfo(int kind) {
			this.kind = kind;

			// Single-run loops neither track values nor allocate trackedValues, which stays null
			// for them.
			this.tracksValues = (kind == KIND_SINGLE ? false : true);

			valueSources = new IdentityHashMap<>();
			trackedValues = (tracksValues ? new IdentityHSet<>(4) : null);
		}
	}

	private static final class PotentialHitInfo {

		/**
		 * the value the condition always yields
		 */
		private boolean value;

		/**
		 * whether the condition was seen with differing or unknown values, i.e. there is no hit
		 */
		private boolean settled;

		public final IRfNamedElement element;

		public PotentialHitInfo(IRfNamedElement element, boolean value, boolean settled) {
			this.element = element;
			this.value = value;
			this.settled = settled;
		}

		private void merge(boolean value, boolean settled) {
			// settled if either side is settled or the values differ
			this.settled = (this.settled | settled | (this.value ^ value));

			// based off the settled flag and the values,
			// update the value variable
			this.value = !this.settled & (this.value | value);
		}

		public String buildMessage() {
			// Only settled-free action blocks produce a message; any other element never yields a
			// hit.
			if (settled || !(element instanceof RfActionBlock)) {
				return null;
			}

			RfActionBlock actionBlock = (RfActionBlock) element;

			List<IHidObject> hids = actionBlock.computeConditionOperator(null, null, false);
			if (hids == null) {
				return null;
			}

			// use the second hid when there are several, otherwise the first
			IHidObject curHid = hids.size() > 1 ? hids.get(1) : hids.get(0);

			String condition = "'" + HidUtils.toNiceString(curHid) + "' always yields '" + this.value + "'!";

			if (actionBlock.isCaseItem()) {
				return "Case alternative '" + HidUtils.toNiceString(curHid) + "' is always selected!";
			}

			if (actionBlock.isCase()) {
				return "No case alternative is ever selected!";
			}

			if (actionBlock.isForEach()) {
				// for an access, report the accessed array
				IHidObject foreachTestedHid = curHid;
				if (HidUtils.isHidAccess(foreachTestedHid)) {
					foreachTestedHid = ((HidAccess) foreachTestedHid).getParentHid();
				}
				return "Foreach array '" + HidUtils.toNiceString(foreachTestedHid) + "' is always empty!";
			}

			if (actionBlock.isIf() || actionBlock.isElsIf()) {
				return "If condition " + condition;
			}

			if (actionBlock.isWhile() || actionBlock.isDoWhile()) {
				return "While condition " + condition;
			}

			if (actionBlock.isFor()) {
				return "For condition " + condition;
			}

			return null;

		}

	}

	private final class AssignmentOperatorsVisitor implements IHidVisitor {
		IRfNamedElement scope;
		XLinterHidEvaluationGuardian guardian;

		public AssignmentOperatorsVisitor(XLinterHidEvaluationGuardian guardian) {
			this.guardian = guardian;
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		public boolean visitOperator(RfHidOperator operator) {
			if (operator.isAssignment() || operator.isBlockingAssignment() || operator.isNBAssignment()) {
				guardian.rememberOperatorScope(operator, this.scope);
			}
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return visitOperator((RfHidOperator) object);
		}

	}

	// a very limited xvlog interpreter
	private final class XVlogLinter extends XVlog {

		// constructor
		public XVlogLinter(RfMixedLangProject project, ELManager elManager) {
			super(project, elManager, IXSim.XSimMode.LINTER, false, new NullProgressMonitor());
		}

		@Override
		protected XValueHolderFactory createValueHolderFactory(RfMixedLangProject project, ELManager elManager) {
			return new XValueHolderFactory(elManager, this, true);
		}

		@Override
		protected IHidEvaluationGuardian createEvaluationGuardian() {
			return new XLinterHidEvaluationGuardian(this);
		}

		@Override
		public IXSim.XSimMode getSimMode() {
			return IXSim.XSimMode.LINTER;
		}

		@Override
		protected boolean isReady() {
			return this.scheduler.hasPendingThreads();
		}

		@Override
		public IProject getProject() {
			return this.project.getProject();
		}

		public XLinterHidEvaluationGuardian createLinterGuardian(boolean isFactoryValid) {
			// With a valid factory the caller gets a copy, so it does not share counters and
			// stacks with the guardian used by runCheck.
			return (XLinterHidEvaluationGuardian) (isFactoryValid ? this.evaluationGuardian.copy() : this.evaluationGuardian);
		}

		@Override
		protected IXThreadScheduler createScheduler(IProgressMonitor mon) {
			return new XSimEventScheduler(this, mon);
		}
		// no threads
		@Override
		protected IXThreadImpl createThreadImpl(boolean bool1) {
			return null;
		}

		// do not register threads
		@Override
		protected void registerThread(XThreadDefinition thread) {

		}

		@Override
		public void finish() {
			this.scheduler.runScheduler(false, false);
			this.valueHolderFactory.dispose();
			XGlobalCache.INSTANCE.clearCache();
		}

		// unused stubs
		@Override
		public ParserPath getCurrentPath() {
			return null;
		}

		@Override
		public void setCurrentPath(ParserPath path) {

		}

		@Override
		public int getCurrentLine() {
			return -1;
		}

		@Override
		public void setCurrentLine(int currentLine) {

		}

		@Override
		public void pushScope(IRfNamedElement scope) {

		}

		@Override
		public void pushInstance(XInstValueHolder instance) {

		}

		@Override
		public void setTracing(boolean tracing) {

		}

		@Override
		public void start() {

		}

		@Override
		public void stop() {

		}

		@Override
		public void finishRun() {

		}

		@Override
		public void setWorkingDir(String workingDir) {

		}

		@Override
		public String getWorkingDir() {
			return "UVM_MEDIUM";
		}

		@Override
		public int getExitCode() {
			return Integer.MAX_VALUE;
		}

		// always hand out the linter guardian, copied if requested
		@Override
		public IHidEvaluationGuardian createGuardian(boolean isFactoryValid) {
			return this.createLinterGuardian(isFactoryValid);
		}


	}

	// True for an XInitialDeclarationOperator, or for an RfHidOperator carrying either declaration
	// qualifier; such assignments take the final branch of guardValueUpdate, not the loop and
	// conditional handling.
	private static boolean isDeclarationAssignment(IHidObject hidObj) {
		// not a declaration assignment
		if (!((hidObj instanceof RfHidOperator.XInitialDeclarationOperator))
			&& (!(hidObj instanceof RfHidOperator) || !((RfHidOperator)hidObj).hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER | HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER))) {
			return false;
		}
		return true;
	}

	private static boolean isStaticContext(@NotNull IHidObject invokingHid) {
		// walk up the access chain starting from the first operand

		Hid accessParent = null;
		// Operand 0 is taken as the assigned target; its access chain is walked towards the root.
		IHidObject bottomObject = invokingHid.get(0);
		if (bottomObject instanceof HidAccess) {
		  accessParent = ((HidAccess) bottomObject).getParentHid();
		} else if (bottomObject instanceof Hid) {
		  accessParent = (Hid) bottomObject;
		} else {
		  return false; // undecidable
		}

		while (accessParent != null) {
		  // check for the parent being a static
		  HidAccess parentAccess = accessParent.getParentAccess();
		  if (parentAccess != null) {
			// global access kind
			if (parentAccess.getAccessKind() == 2) {
			  return true;
			}
		  }

		  // check for the ID being a static
		  IRfNamedElement curRef = accessParent.getElement();
		  if ((curRef instanceof RfField) && (curRef.isStorageStatic())) {
			return true;
		  }

		  // check any parent
		  if (parentAccess != null) {
			accessParent = parentAccess.getParentHid();
		  } else {
			return false;
		  }
		}

		return false;
	}

	private static IELParamValue findRootValue(IELParamValue containerHolder) {
		if (containerHolder == null) {
			return null;
		}
		else {
			IELParamValue current = containerHolder;
			while (true) {
				// Climbs through base and enclosing values until a value with no enclosing value
				// is found; getBaseValue is assumed never to return null.
				IELParamValue parentParam = current.getBaseValue();
				if (parentParam.getWrapped() == null) {
					return parentParam;
				}
				current = parentParam.getWrapped();
			}
		}
	}

	/**
	 * Instantiates the check.
	 *
	 * @param ruleProject     the rule project
	 * @param currentCategory the current category
	 */
	public Check_R_1224(OVMProject ruleProject, OVMComplianceCategory currentCategory) {
		super(ruleProject, currentCategory);
	}

	/* (non-Javadoc)
	 * This method starts the check
	 * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#runCheck()
	 */
	@Override
	public void runCheck() {
		// get the whole project as the root
		RfProject project = this.project.getRfProject();
		XVlogLinter interp = new XVlogLinter(project.getMixedLangProjectParent(), project.getELManager());

		XValueHolderFactory factory = interp.getValueHolderFactory();
		XLinterHidEvaluationGuardian guardian = interp.createLinterGuardian(false);
		AssignmentOperatorsVisitor opScopeVisitor = new AssignmentOperatorsVisitor(guardian);
		// Each scope is evaluated on its own; the guardian is shared and reset after each one, so
		// no state carries over between scopes.
		Consumer<RfNamedElement> lintTodoAction = (scope) -> {

			// skip elements from files excluded for this check
			if (this.project.getProjectWaivers().isPathWaived(scope.getDeclaration().getParserPath(), this)) {
				return;
			}

			// to make sure we haven't timed out
			checkTimeout();

			// Operator scopes must be recorded before evaluation, since guardValueUpdate looks
			// them up to detect writes to outer fields.
			scope.visitHidObject(project, opScopeVisitor);

			// create the value holder of the scope; give up on this element if it fails
			IELParamValue blockCtx = null;
			try {
				blockCtx = factory.createValue(scope, null, null);
			} catch (XLinterEvaluationException e) {
				return;
			}
			// mark the holder chain up to the first static holder
			IELParamValue walked = blockCtx;
			// The holders from the scope up to the first static one are marked dirty, so each
			// evaluation starts from unknown instance state rather than values left by an earlier
			// scope.
			while (walked instanceof XValueHolder && !((XValueHolder)walked).hasNoClassHolder()) {
				((XValueHolder)walked).setUnknown(true);
				walked = ((XValueHolder)walked).getOuterValue();
			}

			// convert and evaluate the element body,
			// ignoring jumps and aborted evaluations
			IHidOperator bodyOperator = HidEvalConverter.INSTANCE.convertElement(scope, guardian, blockCtx, null);
			try {
				ELUtils.evaluateHidObject((IHidObject) bodyOperator, (IHidEvaluator) blockCtx, (BitVectorContext) null, guardian);
			} catch (HidEvalJumpStatementException ex) {
				// do nothing
			} catch (XLinterEvaluationException ex) {
				// do nothing
			}
			// reset the guardian for the next pass
			guardian.resetState();

		};

		project.accept((elem) -> {
			if (elem instanceof RfOuterConstantsHolder && !elem.isPredefined()) {
				List<RfFunction> lintTodoListFunctions = elem.getLocalMembers(RfFunction.class);
				if (lintTodoListFunctions != null && !lintTodoListFunctions.isEmpty()) {
					for (RfFunction func : elem.getLocalMembers(RfFunction.class)) {
						if (!func.isPredefined()) {
							lintTodoAction.accept(func);
						}
					}
				}
				// for module definitions, also consider the process blocks
				if (elem instanceof RfInstanceHolder) {
					List<RfActionBlock> processBlocks = elem.getLocalMembers(RfActionBlock.class);
					if (processBlocks != null && !processBlocks.isEmpty()) {
						for (RfActionBlock block : processBlocks) {
							lintTodoAction.accept(block);
						}
						// Returning true here and below keeps the project traversal going into
						// nested elements.
						return true;
					}
				}
			}

			return true;
		});

		// Runs the scheduler, then clears the factory and the global cache that were filled during
		// evaluation.
		interp.finish();
	}
}
