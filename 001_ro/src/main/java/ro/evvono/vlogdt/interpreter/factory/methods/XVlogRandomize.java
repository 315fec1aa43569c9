/*
 * Evaluates a randomize method call by building a constraint model, solving it and writing the
 * solved values back. invokeOn records the call's line and path, then registers each argument as a
 * random field. For calls not made through the predefined std package, it also collects class and
 * super-class constraints and calls pre_randomize. It adds any inline with-clause constraints,
 * seeds the solver and runs it. On success it writes the values back, reports ignored soft
 * constraints and calls post_randomize; on failure it reports the contradiction. The line and path
 * fields are set by invokeOn and read by both reporting methods, so those must run after it.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.Equals;
import ro.evvono.dvt.csp.constraints.LessEquals;
import ro.evvono.dvt.csp.constraints.LessThan;
import ro.evvono.dvt.csp.constraints.NotEquals;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorScopeWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Value holder for a randomize method; its result is a one-bit number, 1 when the solver found a
 * solution and 0 otherwise.
 */
public class XVlogRandomize extends XVlogMethodValueHolder {

	private static final boolean debug = false;

	/**
	 * Prefix put before every text and location line of the warning messages built below.
	 */
	public static final String INDENT = "    ";
	/**
	 * A figure space (U+2007) plus three spaces, appended as the closing line of each warning.
	 */
	public static final String FIGURE_INDENT = "\u2007   ";

	/**
	 * Source line of the randomize call being evaluated; the reports append it as a location
	 * unless the last reported constraint sits on this same line and path.
	 */
	private int line;

	/**
	 * Parser path of the caller for the current call, compared together with line when reports
	 * decide whether to add the call site.
	 */
	private ParserPath path;

	public XVlogRandomize(XVlogValueHolderFactory factory, XNamedElement owner, IELParamValue parentValue, XInstValueHolder caller, boolean recursive) {
		super(factory, owner, parentValue, caller, recursive);
	}

	@Override
	public void updateValue(String memberName, IRfNamedElement methodArgDecl, IELParamValue value, boolean global) {
		putValueDirectly(memberName, value);
	}

	/**
	 * Walks outward through outer values while they are class instances. It returns the outermost
	 * holder whose declaration can be cast to the inner one, or holder itself otherwise. A
	 * non-class declaration yields thisObj. The seen set stops the walk on cycles.
	 */
	private XValueHolder findCastableAncestor(XValueHolder holder, XValueHolder thisObj, Set<XValueHolder> seen) {
		IRfNamedElement holderDecl = holder.getNamedElement();
		if (!holderDecl.xIsClass(false)) {
			return thisObj;
		}

		XValueHolder ah = (XValueHolder) holder.getOuterValue();
		// Null outer value or one already visited ends the walk at the current holder.
		if ((ah == null) || seen.contains(ah)) {
			return holder;
		}
		seen.add(ah);
		IRfNamedElement ahd = findCastableAncestor(ah, thisObj, seen).getNamedElement();
		if (ahd == holderDecl) {
			return holder;
		}
		// Example: holder declared B whose outer holder resolves to a declaration that can cast to
		// B returns that outer holder instead.
		if (ahd.xCanCastTo(holderDecl)) {
			return ah;
		}
		return holder;
	}

	@Override
	public IELParamValue invokeOn(IHidOperator methodCallOperator, IHidEvaluator caller, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argInfos) {
		line = methodCallOperator.getLine();
		path = ((XValueHolder) caller).getParserPath2();

		boolean isStdRandomizeCall = false;
		// Throws BuildCancelException before any model is built if the build was already canceled.
		getFactory().getGuardian(false).checkBuildCanceled();

		IRfNamedElement threadDecl = _owner.getNamedElement();
		// An owner that is the predefined package named std marks a std randomize call. Such a
		// call sets no this flag and calls no pre/post methods. It collects no class constraints,
		// and its arguments are evaluated against thisObj.
		if (threadDecl.isPredefined() && threadDecl instanceof RfPackage && "std".equals(threadDecl.getName())) {
			isStdRandomizeCall = true;
		}

		// The solver stops when the build is canceled
		XCModel xcModel = new XCModel((new NullProgressMonitor() {
			// Turns a thrown BuildCancelException into true, so the solver polls cancellation
			// without catching the exception itself.
			@Override
			public boolean isCanceled() {
				try {
					getFactory().getGuardian(false).checkBuildCanceled();
				} catch (BuildCancelException e) {
					return true;
				}
				return false;
			}
		})::isCanceled, null);

		XValueHolder thisObj = findCastableAncestor((XValueHolder) _owner, (XValueHolder) caller,
				Collections.newSetFromMap(new IdentityHashMap<XValueHolder, Boolean>()));
		// Snapshot of variable values; the outer finally restores it on every exit, including
		// exceptions and cancellation.
		Map nestedVvc = factory2.getHolderFactory().saveVariableValues();
		try {
			List<IHidObject> argHidObjects = new ArrayList<>();
			if (argInfos != null && !argInfos.isEmpty()) {
				if (!isStdRandomizeCall) {
					xcModel.addNullField();
					thisObj.putValue("this", ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT));
				}

				for (HidEvalCenter.MethodCallStatement.ArgumentInfo argInfo : argInfos.values()) {
					ELParamValueScope argValueScope = argInfo.argValueScope;

					// initialize arg value for rand mode
					IELParamValue argValue = XUtils.getScopeValue(argValueScope);
					// A null argument is registered as NULL but gets no random field and no
					// constraint collection.
					if (argValue instanceof IELParamValue.NullXValue) {
						xcModel.registerValue(IELParamValue.NULL);
						continue;
					}

					IRfNamedElement methodArgDecl = argValueScope.getElement();
					if (methodArgDecl == null)
						continue;

					// Each named argument gets a one-bit 1 under its name on thisObj, is
					// registered as a random field and keeps its hid object for the constraint
					// pass below.
					thisObj.putValue(methodArgDecl.getName(), ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT));
					xcModel.registerValue(argValue);
					xcModel.addRandomField(methodArgDecl.getName(), (XValueHolder) argValueScope.value);
					argHidObjects.add(argInfo.argHidObject);

				}
			}

			// Insertion order is kept, so contradiction and soft-constraint reports list texts in
			// the order constraints were added.
			Map<AbstractConstraint, XCModel.Text> constraintTexts = xcModel.setConstraintTexts(new LinkedHashMap<>());
			Solver solver = xcModel.getSolver();

			IHidEvaluationGuardian eg = getFactory().getGuardian(true);
			// LHS mode stays off while constraints are collected; the prior mode is restored in
			// the finally below.
			boolean oldLHS = eg.setLHS(false);
			try {
				XCModel.VariableName vn = new XCModel.VariableName();
				// Initialize fields constraints
				for (IHidObject field : argHidObjects) {
					// Each field is evaluated with its own guardian copy, so one field's
					// evaluation does not change the shared guardian.
					ELParamValueScope result = ELUtils.evaluateHidObject(field, isStdRandomizeCall ? thisObj : caller, (BitVectorContext) null, eg.copy());
					String name = XUtils.getHidName((IHid) field);
					if (ELUtils.isUndefined(result)) {
						eg.logError("Fail to evaluate field '" + name + "'");
					}

					IRfNamedElement element = ((IHid) field).getElement();
					// Without a bound element, the field is looked up by name among the RfField
					// members of the evaluated value's declaration.
					if (element == null) {
						element = result.value.getNamedElement().getLocalMember(Collections.singleton(RfField.class), name, null);
					}

					if (element == null) {
						eg.logError("Fail to evaluate field '" + name + "'");
						continue;
					}

					// Variable names for the field's values are rooted under the argument name via
					// vn.child(name).
					xcModel.collectFieldValues(vn.child(name), result.value, null, true, constraintTexts, (RfField) element, new ArrayList<>(), eg);
				}

				// Filled once by collectRandomHolders and reused after solving, so the same
				// holders get both pre_randomize and post_randomize.
				List<XValueHolder> supers = new ArrayList<>();
				if (!isStdRandomizeCall) {
					// pre_randomize runs before any class constraints are collected, so values it
					// sets are seen by the constraint pass.
					callPrePostRandomize(xcModel, thisObj, caller, true, methodCallOperator.getOccurrence());

					// Initialize super classes
					xcModel.collectRandomHolders(thisObj, supers, eg);

					for (XValueHolder sup : supers) {
						callPrePostRandomize(xcModel, sup, caller, true, methodCallOperator.getOccurrence());
					}

					// Initialize user-defined constraints
					xcModel.collectConstraints(vn, thisObj, constraintTexts, new ArrayList<>(), eg);
				}

				// Initialize with constraint instruction, if any
				HidOperatorWrapper woWrapper = methodCallOperator.xGetWithClause();
				if (woWrapper != null && woWrapper.hidObject != null) {
					// A scope wrapper passes its scope to the conversion; other wrappers convert
					// with a null scope. The resulting constraints are evaluated against caller.
					HidOperator woScoped = (HidOperator) HidEvalConverter.INSTANCE
							.convertConstraintWithClause(woWrapper.hidObject,
									woWrapper instanceof HidOperatorScopeWrapper ? ((HidOperatorScopeWrapper) woWrapper).scope : null);
					if (woScoped != null) {
						HidOperatorWrapper wWrapper = HidOperatorWrapper.of(woScoped, woWrapper.path);
						XCValue xcValue = wWrapper.hidObject.collectConstraints(xcModel, vn, caller, null, eg.copy());
						if (xcValue != null) {
							xcModel.addConstraint(constraintTexts, wWrapper, xcValue);
						}
					}
				}

				/* Set the solver seed */
				long seed = factory2.getHolderFactory().getRandom().nextLong();
				solver.getOptions().setSeed(seed);

				if (factory2.getHolderFactory().isExtraOptionEnabled()) {
					factory2.getHolderFactory().printMessage("Randomize call");
				}

				// Randomize
				if (solver.findFirst()) {
					try {
						// LHS mode is on while solved values are written back, and is switched off
						// again even if evaluation throws.
						eg.setLHS(true);

						xcModel.evaluateValues(eg.copy());
						reportIgnoredSoftConstraints(solver, constraintTexts);
					} finally {
						eg.setLHS(false);
					}

					// post_randomize runs in the same order as pre_randomize: thisObj first, then
					// each super holder.
					if (!isStdRandomizeCall) {
						callPrePostRandomize(xcModel, thisObj, caller, false, methodCallOperator.getOccurrence());
						for (XValueHolder sup : supers) {
							callPrePostRandomize(xcModel, sup, caller, false, methodCallOperator.getOccurrence());
						}
					}

					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
				} else if (!solver.isInterrupted()) {
					reportContradiction(solver, constraintTexts);
				}
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
			} finally {
				eg.setLHS(oldLHS);
			}
		} finally {
			factory2.getHolderFactory().restoreVariableValues(nestedVvc);
		}
	}

	/**
	 * Calls the class method with this name on paramValue through a synthetic method-call
	 * operator. A missing method or a null paramValue does nothing. paramValue must also implement
	 * IHidEvaluator.
	 */
	public static void callClassMethod(String name, HidOccurrence occurrence, IHidEvaluator caller, IELParamValue paramValue, IHidEvaluationGuardian eg,
			IRfNamedElement classDecl) {
		IRfMethodElement method = classDecl.xGetClassMethod(name);
		if (method == null)
			return;

		RfHid callee = RfHid.create(name, null, occurrence, null);
		callee.setElement(method);

		MethodCall callPart = new MethodCall(callee, method, null, null, callee.getOccurrence());
		HidOperator operator = HidEvalCenter.INSTANCE.createMethodCall(callPart, callee, caller, false);

		if (!paramValue.isNull()) {
			ELUtils.evaluateHidObject(operator, (IHidEvaluator) paramValue, (BitVectorContext) null, eg);
		}
	}

	private void reportContradiction(Solver solver, Map<AbstractConstraint, XCModel.Text> constraintsTexts) {
		// Asks the solver for a conflicting subset among the constraints that have texts; null
		// means there is nothing to report.
		List<AbstractConstraint> contradictions = solver.getContradiction(constraintsTexts.keySet());
		if (contradictions == null) {
			return;
		}

		Set<String> seenStrings = new HashSet<>();
		List<String> warningSrcIndex = new ArrayList<>();
		List<String> warningElements = new ArrayList<>();

		Variable flavor = null;
		int oldLine = -1;
		ParserPath oldPath = null;

		for (AbstractConstraint ac : contradictions) {
			XCModel.Text cText = constraintsTexts.get(ac);
			if ((flavor == null) && ((Object) ac instanceof Equals || (Object) ac instanceof NotEquals
					|| (Object) ac instanceof LessThan || (Object) ac instanceof LessEquals)) {
				flavor = ac.getVariables()[0].isAnonymous() ? ac.getVariables()[1] : ac.getVariables()[0];
			}

			if (cText == null) {
				continue;
			}

			String warningString = cText.string.toString();
			// Identical constraint texts are reported once. A location line is added only when the
			// text has a path, and that location becomes the last one reported.
			if (!seenStrings.contains(warningString)) {
				seenStrings.add(warningString);
				warningSrcIndex.add(DVTStringUtil.concat(INDENT, warningString));

				if (cText.path == null) {
					continue;
				}

				oldLine = cText.line;
				oldPath = cText.path;
				warningElements.add(DVTStringUtil.concat(INDENT, "at line ", Integer.valueOf(cText.line), " in ", cText.path));
			}

		}

		if ((oldLine != line) || (oldPath == null) || !oldPath.equals(path)) {
			warningElements.add(DVTStringUtil.concat(INDENT, "at line ", Integer.valueOf(line), " in ", path));
		}

		final StringBuilder warning = new StringBuilder();
		final IHidEvaluationGuardian eg = getFactory().getGuardian(false);
		warning.append("*** Warning: Constraints contradiction ...");
		for (String ui : warningSrcIndex)
			warning.append("\n").append(ui);
		for (String ui : warningElements)
			warning.append("\n").append(ui);
		warning.append("\n").append(FIGURE_INDENT).append("\n");

		eg.logMessage(warning.toString());
		// The solver is reset after the report.
		solver.reset();
	}

	protected final void reportIgnoredSoftConstraints(Solver solver, Map<AbstractConstraint, XCModel.Text> constraintsTexts) {
		// Unlike contradictions, locations here go into an ordered set, so repeated locations
		// collapse, and a text with no path is still listed.
		Collection<AbstractConstraint> ignored = solver.getIgnoredSoftConstraints(constraintsTexts.keySet());
		if (ignored.isEmpty()) {
			return;
		}

		Set<String> seenStrings = new HashSet<>();
		List<String> warningSrcIndex = new ArrayList<>();
		Set<String> warningElements = new LinkedHashSet<>();

		int oldLine = -1;
		ParserPath oldPath = null;

		for (AbstractConstraint ac : ignored) {
			XCModel.Text cText = constraintsTexts.get(ac);
			if (cText == null) {
				continue;
			}
			String warningString = cText.string.toString();
			if (!seenStrings.contains(warningString)) {
				seenStrings.add(warningString);
				warningSrcIndex.add(DVTStringUtil.concat(INDENT, warningString));

				oldLine = cText.line;
				oldPath = cText.path;
				warningElements.add(DVTStringUtil.concat(INDENT, "at line ", Integer.valueOf(cText.line), " in ", cText.path));
			}
		}

		if ((oldLine != line) || (oldPath == null) || !oldPath.equals(path)) {
			warningElements.add(DVTStringUtil.concat(INDENT, "at line ", Integer.valueOf(line), " in ", path));
		}

		final StringBuilder warning = new StringBuilder();
		final IHidEvaluationGuardian eg = getFactory().getGuardian(false);

		warning.append("*** Warning: Ignored soft constraints ...");
		for (String ui : warningSrcIndex)
			warning.append("\n").append(ui);
		for (String ui : warningElements)
			warning.append("\n").append(ui);
		warning.append("\n").append(FIGURE_INDENT).append("\n");

		eg.logMessage(warning.toString());

		solver.reset();
	}

	/**
	 * upReverse true calls pre_randomize, false calls post_randomize; holders whose declaration is
	 * not an RfClass are skipped.
	 */
	private void callPrePostRandomize(XCModel xcModel, XValueHolder thisObj, IHidEvaluator caller, boolean upReverse, HidOccurrence occurrence) {

		IRfNamedElement classDecl = thisObj.getNamedElement();
		if (!(classDecl instanceof RfClass))
			return;

		String name = upReverse ? "pre_randomize" : "post_randomize";
		callClassMethod(name, occurrence, caller, thisObj, getFactory().getGuardian(true), classDecl);
	}
}
