/*
 * Reports coverpoint bins whose constant values or ranges need more bits than the covered field
 * provides. runCheck takes each non-waived covergroup and resolves every local coverpoint's
 * expression to a field. It evaluates that field's dimension bounds into pairs in an int array and
 * hands them to a BinsDeclarationVisitor, which walks the coverpoint's range lists. Bounds come
 * from the evaluated size of the expression or, when that size is empty, from the field's packed
 * dimensions; any bound that cannot be evaluated makes the coverpoint be skipped.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.18")
@CheckID("R.1333")
@CheckName("R.1333")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.COVERPOINT })
@CheckTitle("Do not define bins outside of the possible range of the covered variable")
@CheckDescription("This check flags bins defined with values not within the possible range of the covered variable.\n"
		+ "Bins with values outside of the possible range of the covered variable will be modified according "
		+ "to that range.\n\nExamples:\n\nreg [2:0] v;\ncovergroup cg;\n    cp : coverpoint v {\n"
		+ "        bins b1 = {[0 : 15]}; // not allowed\n        bins b2 = {[0 : 4]};  // allowed\n    }\nendgroup\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1333 extends OVMComplianceCheck {
	public Check_R_1333(OVMProject parent, OVMComplianceCategory category) {
		super(parent, category);
	}

	@Override
	public void runCheck() {
		var m_el = project.getRfProject().getELManager();
		for (RfCovergroup rcg : project.getRfProject().getAllCovergroups()) {
			checkTimeout();

			// Covergroups with no declaration, or with a waived declaration path, are skipped.
			var df = rcg.getDeclaration();
			if (df == null || isExcludedPath(df.getParserPath())) {
				continue;
			}
			List<RfCoverpoint> m_rcp = rcg.getLocalMembers(RfCoverpoint.class);
			if (m_rcp == null || m_rcp.isEmpty()) {
				continue;
			}
			for (RfCoverpoint cp : m_rcp) {
				IHidObject obj = cp.getExpression();
				IHidObject origObj = obj;
				// For an access expression the parent hid is used, and its element must be a field
				// to supply the width.
				if (obj instanceof RfHidAccess) {
					obj = ((RfHidAccess) obj).getParentHid();
				}
				if (!(obj instanceof RfHid) || !(((RfHid) obj).getElement() instanceof RfField)) {
					continue;
				}
				final RfField field = (RfField) ((RfHid) obj).getElement();
				// Types are resolved from the covergroup's path. The two RANGE-zone guardians
				// differ only in the boolean passed to createHidEvaluationGuardian: the true one
				// serves the size evaluation and the false one the bound evaluation.
				var types = RfTypesResolver.forPath(rcg, null, m_el, 0);

				var parGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, false,
						m_el);
				var sizeGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, true,
						m_el);

				int[] ranges = evaluateFieldRanges(origObj, field, sizeGuardian, parGuardian, types);
				// Ranges are read as bound pairs, so a null result or an odd length gives no
				// usable width and the coverpoint is skipped.
				if (ranges == null || ranges.length % 2 != 0) {
					continue;
				}

				cp.visitHidObject(null, new BinsDeclarationVisitor(((RfNamedElement) field).getFullName(), ranges));
			}
		}
	}

	// Holds one coverpoint's field bounds and total bit count and reports range-list entries that
	// exceed it; hits go to the parser path last passed to setParserPath.
	public class BinsDeclarationVisitor implements IHidVisitor {
		/**
		 * Product of the dimension widths, that is, the number of bits the field holds; every
		 * value test compares the bits it needs with this count.
		 */
		private int possibleBitCount;
		private int[] ranges;
		private String fieldName;
		private ParserPath parserPath;

		public BinsDeclarationVisitor(String fieldName, int[] ranges) {
			this.fieldName = fieldName;
			this.ranges = ranges;
			this.possibleBitCount = 0;

			// Counts positions per dimension regardless of bound order and multiplies them; for reg
			// [2:0] the count is 3, and [7:0][3:0] gives 8 * 4 = 32.
			for (int i = 0; i < ranges.length; i += 2) {
				int max = ranges[i];
				int min = ranges[i+1];

				if (ranges[i] < ranges[i+1]) {
					max = ranges[i+1];
					min = ranges[i];
				}

				int width = Math.abs(max - min) + 1;
				possibleBitCount = (i == 0) ? width : possibleBitCount * width;
			}
		}

		/**
		 * Only covergroup range lists such as {[0 : 15]} are inspected. Single constants go to
		 * checkOutOfRangeValue and range operators to checkRangeAssignment; other entries are
		 * ignored. Always returns true so the visit continues.
		 */
		public boolean checkRangeList(RfHidOperator hid) {
			if (!hid.isCovergroupRangeList()) {
				return true;
			}
			ListContainer<IHidObject> rangesList = hid.getRHValues();
			if ((rangesList == null) || (rangesList.isEmpty())) {
				return true;
			}
			for (IHidObject rangeExpr : rangesList) {
				if (rangeExpr instanceof RfHidImplicit) {
					checkOutOfRangeValue((RfHidImplicit) rangeExpr, hid);
				}
				if ((rangeExpr instanceof RfHidOperator) &&
					((RfHidOperator) rangeExpr).isRangeOrPartSelect()) {
					checkRangeAssignment((RfHidOperator) rangeExpr, hid);
				}
			}
			return true;
		}

		public void checkOutOfRangeValue(RfHidImplicit value, RfHidOperator hidOp) {
			// A value that does not evaluate to a constant bit vector is skipped.
			Integer intValue = evaluateConstant(value);
			if (intValue == null) {
				return;
			}

			// Bits the value needs. With 3 bits available, 7 needs 3 and passes, while 15 has 28
			// leading zeros, needs 4 and is reported. A negative value has no leading zeros, so it
			// needs 32 bits.
			int neededBitSize = 32 - Integer.numberOfLeadingZeros(intValue);

			if (neededBitSize > possibleBitCount) {
				addHit(parserPath, hidOp.getOccurrence(),
						"Field '" + fieldName + "' has range " + describeRanges() + ", so value " + intValue
								+ " is not within the possible values!");
			}
		}

		/**
		 * Prints the bounds pair by pair as stored, for example [2:0] or [7:0][3:0].
		 */
		private String describeRanges() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ranges.length; i = i+2 ) {
				sb.append("[" + ranges[i] + ":" + ranges[i+1] + "]");
			}
			return sb.toString();
		}

		public void checkRangeAssignment(RfHidOperator range, RfHidOperator parent) {
			// The local names run opposite to their use: after the swap below, max holds the
			// smaller bound and min the larger one, and only the larger bound decides whether a
			// hit is raised.
			IHidObject rhsVal = range.getLHValue();
			IHidObject lhsVal = range.getFirstRHValue();
			Integer max, min = null;

			if (!(rhsVal instanceof RfHidImplicit) || !(lhsVal instanceof RfHidImplicit)) {
				return;
			}
			max = evaluateConstant((RfHidImplicit) rhsVal);
			min = evaluateConstant((RfHidImplicit) lhsVal);

			if (max == null || min == null) {
				return;
			}

			// Swaps by addition and subtraction, which still gives the exact swap if the sum wraps
			// around in int arithmetic.
			if (max > min) {
				max = max + min;
				min = max - min;
				max = max - min;
			}

			int neededMaxSize = 32 - Integer.numberOfLeadingZeros(min);

			if (neededMaxSize > possibleBitCount) {
				// limit is the first value the field cannot hold, raised to the smaller bound when
				// that bound is higher. With 3 bits, [0 : 15] reports values [8 : 15], [10 : 15]
				// reports [10 : 15], and [8 : 8] uses the single-value wording because limit
				// equals the larger bound.
				int limit = (int) Math.pow(2, possibleBitCount);

				if (limit < max) {
					limit = max;
				}

				addHit(parserPath, parent.getOccurrence(),
						"Field '" + fieldName + "' has range " + describeRanges() 
						+ ", so value" + (limit == min ? " " + limit + " is" : "s [" + limit + " : " + min + "] are") 
						+ " not within the possible values!");
			}

			return;
		}

		/**
		 * visit casts without checking, so it relies on receiving only objects of the type
		 * returned here.
		 */
		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkRangeList((RfHidOperator) hid);
		}
	}

	// An empty evaluated size is taken to mean a single signal, whose bounds come from its packed
	// dimensions; otherwise the size value carries the array bounds.
	private int[] evaluateFieldRanges(IHidObject hidObject, RfField field,
			IHidEvaluationGuardian evalGuardSize, IHidEvaluationGuardian evalGuardPar,
			final RfTypesResolver types) {
		IELParamValue size = XUtils.getScopeValue(
				ELUtils.evaluateHidObjectForSize(hidObject, types, field, evalGuardSize));

		if (ELUtils.isEmptyParamValue(size)) {
			// assume single signal
			return getPackedRanges(field, types, evalGuardPar);
		} else {
			// arrays
			return toBitVectorRanges(size, types, evalGuardPar);
		}
	}

	// Yields one pair per packed dimension, in declaration order. Returns null if the type is
	// missing or has no packed dimensions, or if any dimension is not a range operator whose two
	// values evaluate to numbers in the field's enclosing scope.
	private int[] getPackedRanges(RfField field, final RfTypesResolver types,
			IHidEvaluationGuardian evalGuardPar) {

		DataType dt = LintUtils.fullTypeData((RfAssociatedType) field).getType();
		if (dt == null) {
			return null;
		}

		List<IndexType> packedDims = dt.getPackedDimension();
		if (packedDims == null || packedDims.isEmpty())
		{
			return null;
		}

		int[] ranges = new int[packedDims.size() * 2];

		for (int i = 0; i < packedDims.size(); i++) {
			IndexType dim = packedDims.get(i);
			if (!(dim.getRangeObject() instanceof RfHidOperator)) {
				return null;
			}
			RfHidOperator hid = (RfHidOperator) dim.getRangeObject();
			if (!hid.isRangeOrPartSelect()) {
				return null;
			}

			ListContainer<IHidObject> rhsExprs = hid.getRHValues();
			// A range with other than exactly one right-hand value is not used as a bound pair,
			// and the whole evaluation gives up.
			if (rhsExprs == null || rhsExprs.size() != 1) {
				return null;
			}
			var scope = BitVectorContext.forElement(field.getEnclosingScope(), false);
			IELParamValue min = XUtils.getScopeValue(
					ELUtils.evaluateHidObject(hid.getLHValue(), types, scope, evalGuardPar));
			if (ELUtils.isEmptyParamValue(min) || !(min instanceof ELParamValues.ParamValueNumber)) {
				return null;
			}
			IHidObject expr = rhsExprs.get(0);
			IELParamValue max = XUtils.getScopeValue(
					ELUtils.evaluateHidObject(expr, types, scope, evalGuardPar));
			if (ELUtils.isEmptyParamValue(max) || !(max instanceof ELParamValues.ParamValueNumber)) {
				return null;
			}

			// Stored as left-hand value, then right-hand value, in whatever order they come; the
			// visitor sorts each pair when it computes the widths.
			ranges[i*2 + 0] = min.getIntValue();
			ranges[i*2 + 1] = max.getIntValue();
		}

		return ranges;
	}

	// Unpacked array layers are peeled through their element types until a bit vector is found.
	// Its bounds are cloned, so the visitor never shares the vector's own array; any other number
	// kind yields null.
	private int[] toBitVectorRanges(IELParamValue size, IHidEvaluator types, IHidEvaluationGuardian parGuardian) {
		DVTNumber number = size.getNumber();
		while (!(number instanceof VlogBitVector)) {
			if (!(number instanceof DVTUnpackedArray)) {
				return null;
			}
			number = ((DVTUnpackedArray) number).getElementType(types, parGuardian);
		}
		return ((VlogBitVector) number).getBounds().clone();
	}

	// Evaluates with a null evaluator, no bit-vector context and the dummy guardian, so only
	// values needing none of these resolve. Returns null unless the result is a non-empty bit
	// vector.
	public Integer evaluateConstant(RfHidImplicit expr) {
		ELParamValueScope value;

		value =ELUtils.evaluateHidObject(expr, new IHidEvaluator.NullHidEvaluator(), (BitVectorContext) null,
				IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);

		if (ELUtils.isEmptyScope(value)) {
			return null;
		}

		DVTNumber value0 = value.getNumber();

		if (!(value0 instanceof VlogBitVector)) {
			return null;
		}

		return (value0).intValue2();
	}

	public boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
