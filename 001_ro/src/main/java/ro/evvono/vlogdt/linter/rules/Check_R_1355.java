/*
 * Reports covergroup bins whose listed values and ranges all fall outside what the coverpoint's
 * variable can hold. runCheck walks every covergroup and coverpoint and computes the coverpoint's
 * range with getValueRange, which relies on getBitWidth, getPackedWidth and getRangeForWidth. It
 * then hands that range to a BinsDeclarationVisitor, which evaluates each bin value through the
 * same getValueRange and tests it for overlap. When the enclosing module has elaboration
 * specializations, the test repeats once per specialization, using that specialization's parameter
 * values and adding its hierarchy path to the message. Values travel as long arrays: one element
 * is a constant, two are a low/high pair, and {0, -1} marks a number with x/z bits.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * This rule checks that there are no cover bins that are completely outside of the range of the coverpoint.
 */
@CheckVersion("24.2.25")
@CheckID("R.1355")
@CheckName("R.1355")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERPOINT })
@CheckTitle("Unreachable cover bins")
@CheckDescription("This rule checks that there are no cover bins that are completely outside of the range of the coverpoint.\n" +
		"\n" +
		"Examples:\n" +
		"\n" +
		"bit [2:0] v;\n" +
		"covergroup cg;\n" +
		"    cp : coverpoint v {\n" +
		"        bins b1 = { [0 : 5] };  \t\t\t\t \t// allowed\n" +
		"        bins b2 = { 3'b010, 4'b1111, [5 : 10] };  // allowed\n" +
		"        bins b3 = { 4'b1100, 10, [15 : 20] };  \t// not allowed\n" +
		"    }\n" +
		"endgroup\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_R_1355 extends OVMComplianceCheck {

	public Check_R_1355(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Each coverpoint gets its own [low, high] bounds before its bins are visited, so a bin is
	// judged only against the coverpoint that owns it.
	@Override public void runCheck() {
		RfProject rProj = project.getRfProject();
		ELManager elManager = rProj.getELManager();
		// Specializations are keyed by module, so a covergroup only finds them through its
		// enclosing module further down.
		Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> allSpecs = rProj.getMixedLangProjectParent().getLinterElabSpecs();

		for (RfCovergroup rCov : project.getRfProject().getAllCovergroups()) {
			checkTimeout();
			// Waivers apply to the whole covergroup, which skips all of its coverpoints at once.
			if (project.getProjectWaivers().isPathWaived(rCov.getDeclaration().getParserPath(), this))
				continue;
			List<RfCoverpoint> listOfCPs = rCov.getLocalMembers(RfCoverpoint.class);
			if (listOfCPs == null || listOfCPs.isEmpty())
				continue;
			IRfScopeElement rModule = rCov.getEnclosingScope(RfModule.class);
			// A covergroup outside any module, or a module with no entry, gets a null map and
			// takes the single unspecialized path below.
			Map<ELSpecializationWrapper, ELSpecializationWrapper> spec = rModule != null ? allSpecs.get(rModule) : null;

			for (RfCoverpoint rCP : listOfCPs) {
				IHidObject expr = rCP.getExpression();
				IHidObject cpObj = expr;
				// For an expression such as v[3:0], the parent v is used only to check that it is
				// a field and to read its type, while the untouched expr still goes to
				// getValueRange, so the width comes from the selected bits.
				if (cpObj instanceof RfHidAccess)
					cpObj = ((RfHidAccess) cpObj).getParentHid();
				if (!(cpObj instanceof RfHid))
					continue;
				RfHid cpHid = (RfHid) cpObj;
				if (!(cpHid.getElement() instanceof RfField))
					continue;
				// The 4-state flag is later passed to the visitor, where it lets reversed bin
				// ranges count as reachable.
				boolean coverpointIs4State = DataType.is4State(LintUtils.fullTypeData((RfField) cpHid.getElement()).getType().getRawType());

				String hierarchyPath = null;
				// With no specializations, one evaluation on the coverpoint's own path is enough,
				// and no hierarchy path is reported.
				if (spec == null || spec.isEmpty()) {
					IHidEvaluator evaluator = RfTypesResolver.forPath(rCP, null, elManager, 0);
					long[] lowerLimitAndHigherLimit = getValueRange(elManager, evaluator, expr, rCP);
					// If the coverpoint's range cannot be worked out, its bins are not checked at
					// all rather than risking false hits.
					if (lowerLimitAndHigherLimit == null)
						continue;
					long lowerLimit = lowerLimitAndHigherLimit[0];
					long higherLimit = lowerLimitAndHigherLimit[1];
					rCP.visitHidObject(null, new BinsDeclarationVisitor(lowerLimit, higherLimit, rCP.getName(), rCov.getName(), hierarchyPath, elManager, evaluator, coverpointIs4State));
				} else {
					for (ELSpecializationWrapper specialization : spec.values()) {
						// Only parameter-value evaluators carry the value container and hierarchy
						// path needed to build the resolver below, so other specializations are
						// skipped.
						if (!(specialization.getHidEvaluator(elManager) instanceof ELParamValuesHidEvaluator))
							continue;
						ELParamValuesHidEvaluator eval = (ELParamValuesHidEvaluator) specialization.getHidEvaluator(elManager);
						RfTypesResolver context = RfTypesResolver.forValues(rCov, eval.getFirstValueContainer(), eval.getHierarchyPath(), elManager, 0);
						// The path string goes into any message raised for this specialization, so
						// hits from different elaborations can be told apart.
						hierarchyPath = specialization.pathsToString();

						long[] lowerLimitAndHigherLimit = getValueRange(elManager, context, expr, rCP);
						if (lowerLimitAndHigherLimit == null)
							continue;
						long lowerLimit = lowerLimitAndHigherLimit[0];
						long higherLimit = lowerLimitAndHigherLimit[1];
						rCP.visitHidObject(null, new BinsDeclarationVisitor(lowerLimit, higherLimit, rCP.getName(), rCov.getName(), hierarchyPath, elManager, context, coverpointIs4State));
					}
				}
			}
		}
	}

	// Visits bin value lists and holds the coverpoint bounds, names and evaluator given by
	// runCheck, plus the parser path and scope supplied through setParserPath and setScope.
	public class BinsDeclarationVisitor implements IHidVisitor {
		private long lowBound;
		private long highBound;
		private String coverpointName;
		private String covergroupName;
		private ParserPath parserPath;
		private String hierarchyPath;
		private ELManager elManager;
		private IHidEvaluator evaluator;
		private boolean is4State;
		private IRfNamedElement scope;

		public BinsDeclarationVisitor(long lowBound, long highBound, String coverpointName, String covergroupName, String hierarchyPath, ELManager elManager, IHidEvaluator evaluator, boolean is4State) {
			this.lowBound = lowBound;
			this.highBound = highBound;
			this.coverpointName = coverpointName;
			this.covergroupName = covergroupName;
			this.hierarchyPath = hierarchyPath;
			this.elManager = elManager;
			this.evaluator = evaluator;
			this.is4State = is4State;
		}

		/**
		 * Names the node type this visitor is meant for; visit casts to this same type.
		 */
		@Override public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		@Override public boolean visit(IHidObject object) {
			return checkBinsValues((RfHidOperator) object);
		}

		/**
		 * A bin is flagged only when every value in its list is provably outside [lowBound,
		 * highBound]; a single value that is reachable or cannot be evaluated keeps the bin quiet.
		 */
		public boolean checkBinsValues(RfHidOperator operator) {
			if (!operator.isCovergroupRangeList())
				return true;

			ListContainer<IHidObject> values = operator.getRHValues();
			if (values == null || values.isEmpty())
				return true;

			// The flag starts true and is cleared by the first value that is reachable or unknown,
			// so an unevaluable value never produces a hit.
			boolean unreachableValues = true;
			for (IHidObject obj : values) {
				long[] range = getValueRange(elManager, evaluator, obj, scope);
				if (range == null) {
					unreachableValues = false;
					break;
				}

				//if we have an xz number
				long[] xzValues = {0, -1L};
				// The marker {0, -1} comes from getValueRange for numbers with x/z bits, and for
				// ranges that have such a number at either end.
				if (Arrays.equals(xzValues, range)) {
					if (obj instanceof RfHidImplicit) {
						// Each x, z or ? bit is replaced with 0 to get the smallest value and with
						// 1 to get the largest; for example 4'b1x0z gives 4'b1000 = 8 and 4'b1101
						// = 13, so the bin counts as the range {8, 13}.
						String maxValueString = unknownBitPattern.matcher(((RfHidImplicit) obj).getName()).replaceAll("0");
						String minValueString = unknownBitPattern.matcher(((RfHidImplicit) obj).getName()).replaceAll("1");

						RfHidImplicit maxImplicit = RfHidImplicit.makeImplicit(maxValueString, ((RfHidImplicit) obj).getType());
						RfHidImplicit minImplicit = RfHidImplicit.makeImplicit(minValueString, ((RfHidImplicit) obj).getType());

						long[] maxValueRange = getValueRange(elManager, evaluator, maxImplicit, scope);
						long[] minValueRange = getValueRange(elManager, evaluator, minImplicit, scope);

						// Each substituted form must evaluate to a single constant; anything else
						// is treated as unknown and keeps the bin from being reported.
						if (maxValueRange == null || maxValueRange.length != 1 || minValueRange == null || minValueRange.length != 1) {
							unreachableValues = false;
							break;
						}

						range = new long[2];
						range[0] = maxValueRange[0];
						range[1] = minValueRange[0];
					} else if (obj instanceof RfHidOperator) {
						//range[0] --> lowest value; range[1] --> highest value
						operator = (RfHidOperator) obj;
						// For an x/z range the left end is stored in max and the right end in min;
						// both must be literal numbers for bit substitution to work.
						IHidObject max = operator.getLHValue();
						IHidObject min = operator.getFirstRHValue();

						if (!(max instanceof RfHidImplicit) || (!(min instanceof RfHidImplicit))) {
							unreachableValues = false;
							break;
						}

						String maxValueString = unknownBitPattern.matcher(((RfHidImplicit) max).getName()).replaceAll("0");
						String minValueString = unknownBitPattern.matcher(((RfHidImplicit) max).getName()).replaceAll("1");
						RfHidImplicit maxImplicit = RfHidImplicit.makeImplicit(maxValueString, ((RfHidImplicit) max).getType());
						RfHidImplicit maxImplicit2 = RfHidImplicit.makeImplicit(minValueString, ((RfHidImplicit) max).getType());

						maxValueString = unknownBitPattern.matcher(((RfHidImplicit) min).getName()).replaceAll("0");
						minValueString = unknownBitPattern.matcher(((RfHidImplicit) min).getName()).replaceAll("1");
						RfHidImplicit minImplicit = RfHidImplicit.makeImplicit(maxValueString, ((RfHidImplicit) min).getType());
						RfHidImplicit minImplicit2 = RfHidImplicit.makeImplicit(minValueString, ((RfHidImplicit) min).getType());

						long[] maxValueRange = getValueRange(elManager, evaluator, maxImplicit, scope);
						long[] maxValueRange2 = getValueRange(elManager, evaluator, maxImplicit2, scope);
						long[] minValueRange = getValueRange(elManager, evaluator, minImplicit, scope);
						long[] minValueRange2 = getValueRange(elManager, evaluator, minImplicit2, scope);

						if (maxValueRange == null || maxValueRange.length != 1 || minValueRange == null || minValueRange.length != 1 || maxValueRange2 == null || maxValueRange2.length != 1
								|| minValueRange2 == null || minValueRange2.length != 1) {
							unreachableValues = false;
							break;
						}

						range = new long[2];
						// The low end is the smaller of the two all-zero forms and the high end
						// the larger of the two all-one forms, so the pair covers every value
						// either end could take.
						range[0] = maxValueRange[0] < minValueRange[0] ? maxValueRange[0] : minValueRange[0];
						range[1] = maxValueRange2[0] > minValueRange2[0] ? maxValueRange2[0] : minValueRange2[0];
					}
				}

				// A constant counts when it lies inside the bounds; for bit [2:0] v the bounds are
				// {0, 7}, so 10 fails. A pair counts when it overlaps the bounds: [15:20] fails
				// because neither 15 nor 20 is at most 7, while [5:10] passes. A {0, -1} marker
				// that is neither a number nor an operator stays a reversed pair, which can pass
				// only on a 4-state coverpoint.
				if (range.length == 1) {
					if (range[0] >= lowBound && range[0] <= highBound)
						unreachableValues = false;
				} else if (range.length == 2) {
					//reversed ranges are only accepted for 4-state coverpoints
					if ((range[0] <= range[1] || is4State) && (range[0] >= lowBound || range[1] >= lowBound) && (range[0] <= highBound || range[1] <= highBound))
						unreachableValues = false;
				}
			}

			// The hit is tied to the operator's occurrence; without one there is no location to
			// report, so nothing is added.
			if (unreachableValues) {
				HidOperatorOccurrence hidOccurrence = operator.getOccurrence();
				if (hidOccurrence == null)
					return true;

				addHit(parserPath,
						hidOccurrence,
						"Coverpoint '" + coverpointName + "' from covergroup '" + covergroupName + "' takes values between " + lowBound + " and " + highBound +
								"! After removing all invalid values, the values list associated with this bin is an empty list! " +
								(hierarchyPath != null ? "\nHierarchy Paths: " + hierarchyPath : ""));
			}
			// The method returns true whether or not a hit was added.
			return true;
		}

	}

	// Evaluates a literal with no parameter context and returns it as an Integer, or null when it
	// does not evaluate to a bit vector.
	public Integer evaluateImplicit(RfHidImplicit implicit) {
		ELParamValueScope scope = ELUtils.evaluateHidObject(implicit, new IHidEvaluator.NullHidEvaluator(), null, IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
		if (ELUtils.isEmptyScope(scope))
			return null;

		DVTNumber result = scope.getNumber();
		if (!(result instanceof VlogBitVector))
			return null;

		return result.intValue2();
	}

	/*
	 * Returns the lower and the higher limit of the values accepted by the hid element of the cover point. This method takes hid operator part selection into account.
	 */
	protected long[] getValueRange(ELManager elManager, IHidEvaluator evaluator, IHidObject hidObj, IRfNamedElement scopeElem) {
		// A field reference yields the parameter's value for a parameter, and otherwise the full
		// range its bit width and sign allow. A number yields itself or the x/z marker, a range
		// yields its ordered ends, and any other operator yields its constant value. A member or
		// select access yields the range of its own width, and null means the value cannot be
		// found.
		if (hidObj instanceof RfHid) {
			RfHid cpHid = (RfHid) hidObj;
			IRfNamedElement elem = cpHid.getElement();
			if (!(elem instanceof RfField))
				return null;

			//a parameter is evaluated directly to its value
			if (ELUtils.hasParameterFieldKind(elem)) {
				// A parameter is evaluated to its value; if that gives no number, the code falls
				// through and treats it as an ordinary field sized by its width.
				IHidEvaluationGuardian paramTraceGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, elem, null, false, elManager);
				ELParamValueScope scope = ELUtils.evaluateHidObject(cpHid, evaluator, BitVectorContext.forElement(scopeElem, true), paramTraceGuardian);
				IELParamValue result = XUtils.getScopeValue(scope);
				if (!ELUtils.isEmptyParamValue(result) && result instanceof ELParamValues.ParamValueNumber) {
					return new long[] { result.getLongValue() };
				}
			}

			// A failed width of -1 reaches getRangeForWidth, which returns null for it.
			int bitWidthOfCPHid = getBitWidth(cpHid, elem, elManager, evaluator, scopeElem);
			return getRangeForWidth((RfField) elem, bitWidthOfCPHid);
		} else if ((hidObj instanceof RfHidImplicit) && (((RfHidImplicit) hidObj).isNumber())) {
			// Literals are evaluated without any context because a number needs no parameter
			// lookups.
			ELParamValueScope scope = ELUtils.evaluateHidObject((RfHidImplicit) hidObj, new IHidEvaluator.NullHidEvaluator(), null, IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
			if (ELUtils.isEmptyScope(scope))
				return null;

			DVTNumber result = scope.getNumber();
			if (!(result instanceof VlogBitVector))
				return null;

			// {0, -1} marks a number containing x/z bits
			if (result.getMaskMap() != null)
				return new long[] { 0, -1L };

			// intValue2 gives an int, which is widened into the long array.
			int value = result.intValue2();

			long[] returnArray = { value };
			return returnArray;

		} else if (hidObj instanceof RfHidOperator) {
			RfHidOperator hidOperator = (RfHidOperator) hidObj;

			// The two ends are evaluated on their own, so a range can mix literals, parameters and
			// other expressions.
			if (hidOperator.isRangeOrPartSelect()) {
				long[] lh = getValueRange(elManager, evaluator, hidOperator.getLHValue(), scopeElem);
				long[] rh = getValueRange(elManager, evaluator, hidOperator.getFirstRHValue(), scopeElem);

				if (lh == null || rh == null)
					return null;

				// An end that is itself a reversed pair, which includes the {0, -1} marker, turns
				// the whole range into the marker, so the visitor redoes both ends by bit
				// substitution.
				if ((lh.length == 2 && lh[0] > lh[1]) || (rh.length == 2 && rh[0] > rh[1])) {
					long[] returnArray = { 0, -1L };
					return returnArray;
				}

				// range as in lh and rh or rh and lh
				if (lh[0] > rh[0]) {
					// The ends are ordered so the pair is always {low, high}; for example [10:5]
					// gives lh {10} and rh {5}, which are swapped to {5, 10}.
					long temp = lh[0];
					lh[0] = rh[0];
					rh[0] = temp;
				}
				// Only the first element of each end is used, so an end that is a non-reversed
				// pair adds only its low value.
				long[] returnArray = { lh[0], rh[0] };
				return returnArray;
			} else {
				// Any other operator, such as arithmetic on parameters, must fold to a single
				// number, or null is returned.
				ELParamValueScope scope = ELUtils.evaluateHidObject(hidOperator, evaluator, null, IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
				IELParamValue result = XUtils.getScopeValue(scope);

				if (ELUtils.isEmptyParamValue(result) || !(result instanceof ELParamValues.ParamValueNumber))
					return null;
				long[] returnArray = { result.getLongValue() };
				return returnArray;
			}

		} else if (hidObj instanceof RfHidAccess) {
			// The width is taken from the whole access, such as a part select, while the parent
			// field supplies the sign rules in getRangeForWidth.
			RfHidAccess hidAccess = (RfHidAccess) hidObj;
			Hid parentHid = hidAccess.getParentHid();
			if (parentHid == null)
				return null;
			if (!(parentHid.getElement() instanceof RfField))
				return null;
			IRfNamedElement field = parentHid.getElement();
			int fieldWidth = getBitWidth(hidObj, field, elManager, evaluator, scopeElem);
			return getRangeForWidth((RfField) field, fieldWidth);
		}

		return null;
	}

	/*
	 * Returns the bit width of the HidObject.
	 */
	protected int getBitWidth(IHidObject hidObj, IRfNamedElement field, ELManager elManager, IHidEvaluator evaluator, IRfNamedElement context) {
		// With no evaluator, an empty parameter set is used, so the size is worked out from
		// declarations alone.
		if (evaluator == null)
			evaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(context, null, elManager);

		// Two guardians are built for the same field and zone, differing only in their boolean
		// flag: the first is for the size query and the second for the packed-dimension fallback.
		IHidEvaluationGuardian traceGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, true, elManager);
		IHidEvaluationGuardian paramTraceGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, false, elManager);

		ELParamValueScope scope = ELUtils.evaluateHidObjectForSize(hidObj, evaluator, field, traceGuardian);
		if (ELUtils.isEmptyScope(scope))
			return getPackedWidth((RfField) field, evaluator, paramTraceGuardian);
		DVTNumber result = scope.getNumber();
		if (!(result instanceof VlogBitVector))
			return -1;
		// When the size number reports itself as normalized, one is subtracted from its width to
		// get the field's width.
		int fieldWidth = result.isNormalized() ? result.width() - 1 : result.width();
		return fieldWidth;
	}

	// Matches the unknown-bit characters x, z and ?, in either case, that may appear in Verilog
	// literals.
	private final static Pattern unknownBitPattern = Pattern.compile("[?xXzZ]");

	// Every packed dimension must be a single [lh:rh] range whose ends evaluate to numbers, or -1
	// is returned. Only the first dimension sets the width, so [7:0] gives |7 - 0| + 1 = 8.
	private int getPackedWidth(RfField field, IHidEvaluator evaluator, IHidEvaluationGuardian paramTraceGuardian) {
		DataType dType = LintUtils.fullTypeData(field).getType();
		if (dType == null)
			return -1;
		List<IndexType> packedDimension = dType.getPackedDimension();
		if (packedDimension == null || packedDimension.isEmpty())
			return -1;

		int[] vector = new int[packedDimension.size() * 2];
		for (int i = 0; i < packedDimension.size(); i++) {
			IndexType idx = packedDimension.get(i);
			if (!(idx.getRangeObject() instanceof RfHidOperator))
				return -1;
			RfHidOperator op = (RfHidOperator) idx.getRangeObject();
			if (!op.isRangeOrPartSelect())
				return -1;
			ListContainer<IHidObject> rh = op.getRHValues();
			if (rh == null || rh.size() != 1)
				return -1;
			// Dimension bounds are evaluated in the scope that encloses the field, where any
			// parameters they use are declared.
			BitVectorContext bitContext = BitVectorContext.forElement(field.getEnclosingScope(), false);

			ELParamValueScope scopeLH = ELUtils.evaluateHidObject(op.getLHValue(), evaluator, bitContext, paramTraceGuardian);
			IELParamValue paramLH = XUtils.getScopeValue(scopeLH);
			if (ELUtils.isEmptyParamValue(paramLH) || !(paramLH instanceof ELParamValues.ParamValueNumber))
				return -1;

			ELParamValueScope scopeRH = ELUtils.evaluateHidObject(rh.get(0), evaluator, bitContext, paramTraceGuardian);
			IELParamValue paramRH = XUtils.getScopeValue(scopeRH);
			if (ELUtils.isEmptyParamValue(paramRH) || !(paramRH instanceof ELParamValues.ParamValueNumber))
				return -1;
			// The ends are cast to int, and each dimension fills two slots, so dimension i holds
			// its left end at 2i and its right end at 2i + 1.
			vector[i * 2] = (int) paramLH.getLongValue();
			vector[i * 2 + 1] = (int) paramRH.getLongValue();
		}
		return Math.abs(vector[0] - vector[1]) + 1;
	}

	// sign values: 0 = not specified, 1 = signed, 2 = unsigned
	protected long[] getRangeForWidth(RfField rField, int width) {
		// Returns {min, max} for the given width, or null when the field's type is not a scalar
		// bit-vector type, when no sign can be found, or when the width is -1.
		IRfNamedElement assocType = LintUtils.resolveAssociatedElement(rField);
		if (!(assocType instanceof RfBitVectorScalarType))
			return null;
		// The field's own sign comes first; the type's sign is used only when the field leaves its
		// sign unspecified.
		byte assocTypeSign = ((RfBitVectorScalarType) assocType).getSign();
		DataType dt = rField.getDataType();
		byte rFieldSign = dt.getSign();
		if (rFieldSign == 1 || (rFieldSign == 0 && assocTypeSign == 1)) {
			// A signed width w gives [-2^(w-1), 2^(w-1) - 1]; for w = 3 this is {-4, 3}.
			long max = (long) Math.pow(2, width - 1) - 1;
			// A width of -1 makes 2^(w-1) equal 0.25, which truncates to 0, so max is -1; this
			// check turns a failed width into null.
			if (max == -1)
				return null;
			long min = -1 * (long) Math.pow(2, width - 1);
			return new long[] { min, max };
		} else if (dt.getSign() == 2 || (rFieldSign == 0 && assocTypeSign == 2)) {
			// An unsigned width w gives [0, 2^w - 1]; for w = 3 this is {0, 7}, and a width of -1
			// makes max -1 and returns null.
			long max = (long) Math.pow(2, width) - 1;
			if (max == -1)
				return null;
			long min = 0;
			return new long[] { min, max };
		}
		return null;
	}

}
