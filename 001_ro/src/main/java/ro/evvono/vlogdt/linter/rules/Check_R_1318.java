/*
 * Flags comparisons and case item conditions whose two sides evaluate to different bit widths.
 * runCheck walks every RfHidOperator of the project with the inner visitor. checkComparison
 * filters the operator and splits each side into non-implicit operands and non-string implicits,
 * with a comma case item split into several right-hand groups. It records each operand's
 * declaration data in shared parallel lists, where rhBounds holds the start index of each
 * right-hand group. It then calls checkOperandPairs either once with empty parameter values or
 * once per elaboration specialization, and checkOperandPairs computes the widths of each side and
 * reports through reportMismatch.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/** This check verifies that comparisons do not use elements of different widths.<br>
 * <br>
 * Int parameters are not flagged if the width of the field it is compared against can represent its actual value. 
 * <br>
<pre>
Examples:

int my_var1, my_var2;
bit [2:0] array;
bit [5:0] my_array;

if (array < my_array) 			// not allowed
if (array < 2'b10) 			// allowed iff skipComparisonsWithImplicits is true
if (array < my_var1 + 1) 		// allowed iff ignoreIntTypeVariables is true
if (my_array ** my_array < my_var1 + 1)	// allowed because right-hand side contains only implicits and int types, and fits within the left-hand side size
if (my_var1 + 1 < my_var2 + 2)		// allowed because comparison contains only implicits and int types
</pre>
 * <br>
 * Check supports pre-waiving.
 */
@CheckVersion("24.1.11")
@CheckID("R.1318")
@CheckName("R.1318")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.WIDTH_MISMATCH, RuleLabel.COMPARISON})
@CheckTitle("Do not compare different width elements")
@CheckDescription("This check verifies that comparisons do not use elements of different widths.\n"
		+ "Int parameters are not flagged if the width of the field it is compared against can represent its actual value.\n\n"
		+ "Examples:\n\n"
		+ "int my_var1, my_var2;\n"
		+ "bit [2:0] array;\n"
		+ "bit [5:0] my_array;\n\n"
		+ "if (array < my_array)                   // not allowed\n"
		+ "if (array < 2\'b10)                      // allowed iff skipComparisonsWithImplicits is true\n"
		+ "if (array < my_var1 + 1)                // allowed iff ignoreIntTypeVariables is true\n"
		+ "if (my_array ** my_array < my_var1 + 1) // allowed because right-hand side contains only implicits and int types, and fits within the left-hand side size\n"
		+ "if (my_var1 + 1 < my_var2 + 2)          // allowed because comparison contains only implicits and int types\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1318 extends AbstractMultipleOperandsWidthMissmatchCheck {

	// When true, a side with no non-implicit operands and at least one implicit makes
	// checkIntOperands return null, which skips the whole comparison for the left side or only
	// that group for a right-hand group.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, description = "If true, the check skips comparisons with implicits.", defaultValue = "false", name = "skipComparisonsWithImplicits")
	private boolean skipComparisonsWithImplicits;

	// Raw operator type codes that isAllowedOperator accepts as comparisons, matched against
	// getOperatorType().
	private static final Set<Integer> comparisonOperatorTypes = new HashSet<Integer>(
			Arrays.asList(
					482,
					483,
					484,
					485,
					502,
					504,
					486,
					487,
					488,
					489));

	public Check_R_1318(OVMProject ovmProject, OVMComplianceCategory ruleCategory) {
		super(ovmProject, ruleCategory);
	}

	/**
	 * Main method for launching the rule: visits the hid operators of the project.
	 */
	@Override
	public void runCheck() {
		// The base class runs first; the visitor is started only when a project is present.
		super.runCheck();
		if (project == null) {
			return;
		}

		// The visitor's getType limits the walk to RfHidOperator objects, and each one is filtered
		// again in checkComparison.
		project.getRfProject().visitHidObject(null, new ArithmeticComparisonVisitor());
	}

	// Accepts every operator; the filtering for this rule happens in isAllowedOperator.
	@Override
	protected boolean isSupportedOperator(RfHidOperator operator) {
		return true;
	}

	// lhBounds is the rhBounds list built by the visitor: the left side occupies shared indices
	// [0, lhBounds.get(0)) and right-hand group k starts at lhBounds.get(k). For each group a pass
	// is found if either side is all int, otherwise the first pair of unequal ranges is reported.
	public void checkOperandPairs(
			List<List<IHidObject>> rhOperands,
			List<IHidObject> lhOperands,
			List<List<RfHidImplicit>> rhImplicits,
			List<RfHidImplicit> lhImplicits,
			IHidObject firstRH,
			IHidObject topLH,
			List<Integer> lhBounds,
			RfHidOperator comparison,
			Map<IHidObject, String> hierarchyPaths,
			ParserPath parserPath,
			boolean isElaborated,
			List<IHidObject> leftAndRightHandSideOperands,
			List<IRfNamedElement> leftAndRightHandSideOperandsDecl,
			List<RfNamedElement> leftAndRightHandSideOperandsDeclPath,
			List<ELParamValuesHidEvaluator> elabEvaluators,
			ELSpecializationWrapper wrapper,
			IRfNamedElement scope) {

		int off = 0;
		// Looks at the left-hand slice only, so the int test covers shared indices 0 up to the
		// first right-hand start.
		Boolean allBoundsAreInt = checkIntOperands(0, lhBounds.get(0),
				lhOperands,
				lhImplicits,
				leftAndRightHandSideOperands,
				leftAndRightHandSideOperandsDeclPath);
		// A null result means the left side is implicit-only and skipComparisonsWithImplicits is
		// set; an all-int left side is ignored only when ignoreIntTypeVariables is on.
		if (allBoundsAreInt == null || ignoreIntTypeVariables && allBoundsAreInt) {
			return;
		}
		// off is still 0 here, so this is the same upper bound used for the int test above.
		int[][] lhWidths = computeOperandWidths(
				0,
				lhBounds.get(off),
				lhOperands,
				lhImplicits,
				topLH,
				leftAndRightHandSideOperands,
				leftAndRightHandSideOperandsDecl,
				leftAndRightHandSideOperandsDeclPath,
				elabEvaluators,
				wrapper,
				scope);

		if (lhWidths == null || lhWidths.length == 0) {
			return;
		}

		Iterable<IHidObject> checkGroupsOn;
		RfHidOperator rh;
		// The assignment inside the condition only binds rh; the equality is always true once
		// instanceof holds. Each comma value is then one group, in the same order as the groups
		// the visitor built.
		if (comparison.isCaseItemCondition() && firstRH instanceof RfHidOperator && (rh = (RfHidOperator) firstRH) == (RfHidOperator) firstRH && rh.isComma()) {
			if (rh.getRHValues() == null) {
				return;
			}
			checkGroupsOn = rh.getRHValues();
		} else {
			checkGroupsOn = Arrays.asList(firstRH);
		}

		off = 0;
		for (IHidObject value : checkGroupsOn) {
			// Each group ends where the next one starts, and the last one ends at the total
			// operand count. With two left operands and right groups of one and three, bounds are
			// [2, 3], so group 0 spans [2, 3) and group 1 spans [3, 6).
			int right = off + 1 < lhBounds.size() ? lhBounds.get(off + 1) : leftAndRightHandSideOperands.size();
			Boolean groupAllBoundsAreInt = checkIntOperands(
					lhBounds.get(off),
					right,
					rhOperands.get(off),
					rhImplicits.get(off),
					leftAndRightHandSideOperands,
					leftAndRightHandSideOperandsDeclPath);
			// A right-hand group that is skipped or all int is passed over, and the groups after
			// it are still checked.
			if (groupAllBoundsAreInt == null || ignoreIntTypeVariables && groupAllBoundsAreInt) {
				off++;
				continue;
			}
			// value is the group's own expression, which computeWidths combines from the
			// per-operand widths.
			int[][] rhWidths = computeOperandWidths(
					lhBounds.get(off),
					right,
					rhOperands.get(off),
					rhImplicits.get(off),
					value,
					leftAndRightHandSideOperands,
					leftAndRightHandSideOperandsDecl,
					leftAndRightHandSideOperandsDeclPath,
					elabEvaluators,
					wrapper,
					scope);

			if (rhWidths == null || rhWidths.length == 0) {
				off++;
				continue;
			}
			// check pairwise: if any comparison passes, don't flag.
			boolean found = false;
			// checkWidthPair returns true as soon as one side of the pair is all int, after doing
			// its own reporting, so for such a group only the first non-empty pair is examined.
			for (int[] rh2W : rhWidths) {
				if (rh2W == null || rh2W.length == 0) {
					continue;
				}
				for (int i=0; i<lhWidths.length; i++) {
					if (lhWidths[i] == null || lhWidths[i].length == 0) {
						continue;
					}
					if (checkWidthPair(groupAllBoundsAreInt, allBoundsAreInt, rh2W, lhWidths[i], comparison, hierarchyPaths, parserPath, isElaborated)) {
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
			// With neither side all int, nothing passed above, and widths are compared exactly:
			// for bit [2:0] against bit [5:0], ranges [2,0] and [5,0] differ and one hit is made.
			if (!found) {
				// report the first pair of different widths
				for (int[] rh2W : rhWidths) {
					if (rh2W == null || rh2W.length == 0) {
						continue;
					}
					for (int i=0; i<lhWidths.length; i++) {
						if (lhWidths[i] == null || lhWidths[i].length == 0) {
							continue;
						}

						// The comparison is element by element on the range arrays, so [3,1] and
						// [2,0] count as different even though both are three bits wide.
						if (!Arrays.equals(rh2W, lhWidths[i])) {
							reportMismatch(parserPath, comparison, hierarchyPaths, isElaborated, lhWidths[i], rh2W);
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
			}
			off++;
		}
	}

	// Returns null to skip, true when every non-implicit operand of the side is an RfHid declared
	// as "int", and false otherwise. For the left side my_var1 + 1, the one non-implicit operand
	// is int, so the count 1 equals the operand count 1 and the result is true.
	private Boolean checkIntOperands(Integer from, Integer to, List<IHidObject> topPassOperands, List<RfHidImplicit> topImplicits, List<IHidObject> leftAndRightHandSideOperands, List<RfNamedElement> leftAndRightHandSideOperandsDeclPath) {
		int intTyoe = 0;
		boolean allBoundsAreInt = false;

		// Only an implicit-only side is skipped; a side with no operands and no implicits still
		// goes through the count.
		if (skipComparisonsWithImplicits && topPassOperands.isEmpty() && !topImplicits.isEmpty())
			return null;

		for (int i=from; i<to; i++) {
			if (leftAndRightHandSideOperands.get(i) instanceof RfHid) {
				if ("int".equals(leftAndRightHandSideOperandsDeclPath.get(i).getName())) {
					intTyoe++;
				}
			}
		}

		// Requiring a count above zero keeps an empty side from counting as all int.
		if (intTyoe > 0 && intTyoe == topPassOperands.size()) {
			allBoundsAreInt = true;
		}

		return allBoundsAreInt;
	}

	// Widths are keyed per operand in a LinkedHashMap: implicits are added first, then the
	// evaluated bounds of the slice's operands. The map is then reduced by computeWidths over
	// ownerGroup into one or more range arrays.
	private int[][] computeOperandWidths(Integer from, Integer to, List<IHidObject> topPassOperands,
			List<RfHidImplicit> topImplicits, IHidObject ownerGroup, List<IHidObject> leftAndRightHandSideOperands,
			List<IRfNamedElement> leftAndRightHandSideOperandsDecl,
			List<RfNamedElement> leftAndRightHandSideOperandsDeclPath, List<ELParamValuesHidEvaluator> elabEvaluators,
			ELSpecializationWrapper wrapper, IRfNamedElement scope) {
		Map<IHidObject, int[]> operandWidths = new LinkedHashMap<>();

		for (RfHidImplicit implicit : topImplicits) {
			applyImplicitWidth(implicit, operandWidths, scope);
		}

		List<int[]> operandBitWidths = new ArrayList<>();
		for (int i = from; i < to; i++) {
			operandBitWidths.add(evaluateBounds(
					leftAndRightHandSideOperands.get(i),
					leftAndRightHandSideOperandsDecl.get(i),
					leftAndRightHandSideOperandsDeclPath.get(i),
					elabEvaluators.get(i),
					wrapper,
					scope));
		}
		// An operand whose bounds cannot be evaluated makes the whole side unusable, and the
		// caller treats a null result as skip.
		if (operandBitWidths.contains(null)) {
			return null;
		}

		// a single value is turned into a [width-1:0] range
		List<int[]> operandBitWidthsWarpped = operandBitWidths.stream().map((w) -> w.length == 1 ? new int[] {
                bitWidth(w[0]) - 1, 0} : w).collect(Collectors.toList());
		// maxWidth is the longest array length, not a bit width, and it is 0 when the slice is
		// empty.
		int maxWidth = operandBitWidthsWarpped.stream().mapToInt(w -> w.length).max().orElse(0);
		// Shorter arrays are padded with zeros to that length, so [3,0] beside [7,0,1,0] becomes
		// [3,0,0,0].
		List<int[]> operandBitWidthsNormalized = operandBitWidthsWarpped.stream().map(w -> w.length == maxWidth ? w : Arrays.copyOf(w, maxWidth)).collect(Collectors.toList());

		// Pairs each non-implicit operand with the evaluated entry at the same position, relying
		// on the slice order matching topPassOperands.
		for (int i = 0; i < topPassOperands.size(); i++) {
			operandWidths.put(topPassOperands.get(i), operandBitWidthsNormalized.get(i));
		}
		return computeWidths(ownerGroup, operandWidths);
	}

	// Both sides all int is accepted outright. When only one side is all int, the total widths are
	// compared and a hit is reported when that int side is wider. An empty opposite side is
	// accepted. In both one-side cases true is returned so the caller stops searching, and false
	// means the caller must fall back to the exact comparison.
	private boolean checkWidthPair(boolean groupAllBoundsAreInt, boolean allBoundsAreInt, int[] rh, int[] lh, RfHidOperator comparison, Map<IHidObject, String> hierarchyPaths, ParserPath parserPath, boolean isElaborated) {
		if (allBoundsAreInt && groupAllBoundsAreInt)
			return true; // allowed
		if (allBoundsAreInt) {
			int tLh = totalBitWidth(lh);
			int tRh = totalBitWidth(rh);
			if (tRh == 0) {
				return true;
			}
			// Example: an int left total of 8 bits against a right total of 6 reports; 6 against 8
			// is accepted silently.
			if (tLh > tRh) {
				reportMismatch(parserPath, comparison, hierarchyPaths, isElaborated, lh, rh);
			}
			return true;
		}
		if (groupAllBoundsAreInt) {
			int tRh = totalBitWidth(rh);
			int tLh = totalBitWidth(lh);
			if (tLh == 0) {
				return true;
			}
			if (tRh > tLh) {
				reportMismatch(parserPath, comparison, hierarchyPaths, isElaborated, lh, rh);
			}
			return true;
		}
		return false;
	}

	// Reads the array as consecutive [msb, lsb] pairs, each adding |msb - lsb| + 1, so [5,0,2,0]
	// gives 6 + 3 = 9.
	private int totalBitWidth(int[] ranges) {
		int total = 0;
		for (int i=0; i<ranges.length; i+=2) {
			total += Math.abs(ranges[i] - ranges[i+1]) + 1;
		}
		return total;
	}

	@Override
	public boolean isAllowedOperator(RfHidOperator operator) {
		int t = operator.getOperatorType();
		// Case item conditions pass even when their type code is not in the set, and anything that
		// is an assignment is rejected.
		if (!(comparisonOperatorTypes.contains(t) || operator.isCaseItemCondition()) || operator.isAssignment()) {
			return false;
		}
		return true;
	}

	@Override
	public String onElement() {
		return "Width mismatch on comparison";
	}

	// Builds one hit at the comparison's occurrence, listing both sides' ranges through
	// formatRanges. Only elaborated runs append the hierarchy path recorded for each operand.
	private void reportMismatch(ParserPath parserPath, RfHidOperator comparison, Map<IHidObject, String> hierarchyPaths, boolean isElaborated, int[] lh, int[] rh) {
		StringBuilder details = new StringBuilder("");

		StringBuilder message = new StringBuilder();
		message
		.append("Width missmatch in comparison ")
		.append(HidUtils.toNiceString(comparison))
		.append("!\n")
		.append("Left hand operand has width ")
		.append(formatRanges(lh))
		.append(", while right hand operand has width ")
		.append(formatRanges(rh));
		details.append(message.toString());

		if (isElaborated) {
			details.append("\n\nHierarchy Paths for:");
			for (Map.Entry<IHidObject, String> entry : hierarchyPaths.entrySet()) {
				details.append("\n  '")
				.append(HidUtils.toNiceString(entry.getKey()))
				.append("': ")
				.append(entry.getValue());
			}
		}

		String provideMessage = details.toString();
		addHit(parserPath, comparison.getOccurrence(), provideMessage);
	}

	// parserPath and scope are set through the setters and read by checkComparison and
	// collectRhValueGroups for the operator being visited.
	private class ArithmeticComparisonVisitor implements IHidVisitor {

		private ParserPath parserPath;
		private IRfNamedElement scope;

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		/**
		 * Every path returns true, whether the operator is skipped, fails part way or is fully
		 * checked.
		 */
		public boolean checkComparison(RfHidOperator operator) {
			if (!isAllowedOperator(operator) || isExcludedPath(parserPath))
				return true;

			// Called before any operand collection, so long traversals can be stopped between
			// comparisons.
			checkTimeout();

			IHidObject rhValue, lhValue = operator.getLHValue();

			// rhValue is only fetched once the left side is known to be present.
			if (lhValue == null || ((rhValue = operator.getFirstRHValue()) == null))
				return true;

			// skip if RHS is default
			if (rhValue instanceof RfHidImplicit && "default".equals(((RfHidImplicit)rhValue).getName()))
				return true;

			// Skip if any side contains selects
			if (lhValue instanceof RfHidAccessArgs && (((RfHidAccessArgs)lhValue).getSelects() != null))
				return true;
			if (rhValue instanceof RfHidAccessArgs && (((RfHidAccessArgs)rhValue).getSelects() != null))
				return true;

			// Normalize RH: comma-separated case item values are split into groups,
			// other operators are flattened into a single group
			List<Collection<IHidObject>> rhValues;

			RfHidOperator op;
			// The assignment only binds op; once instanceof holds it is always equal.
			if (rhValue instanceof RfHidOperator && (op = (RfHidOperator) rhValue) == (RfHidOperator) rhValue) {
				if (op.isComma() && operator.isCaseItemCondition()) {
					rhValues = collectRhValueGroups(op);
					if (rhValues == null) {
						return true;
					}
				} else {
					// Any other right-hand operator, or a comma outside a case item, is flattened
					// into a single group.
					Collection<IHidObject> flat = collectOperands(op, scope);
					if (flat == null) {
						return true;
					}
					rhValues = Arrays.asList(flat);
				}
			} else {
				rhValues = Arrays.asList(Arrays.asList(rhValue));
			}

			List<List<RfHidImplicit>> rhPass2SuccesOperands = new ArrayList<>();
			List<List<IHidObject>> rhPass3SuccesOperands = new ArrayList<>();

			for (Collection<IHidObject> rhList : rhValues) {
				// Each group is split into non-string implicits and non-implicit operands;
				// string-literal implicits land in neither list.
				rhPass2SuccesOperands.add(rhList.stream().filter(v -> v instanceof RfHidImplicit && !((RfHidImplicit) v).isStringLiteral()).map(RfHidImplicit.class::cast).collect(Collectors.toList()));
				rhPass3SuccesOperands.add(rhList.stream().filter(v -> !(v instanceof RfHidImplicit)).collect(Collectors.toList()));
			}

			Collection<IHidObject> lhList;

			if (lhValue instanceof RfHidOperator && (op = (RfHidOperator) lhValue) == (RfHidOperator) lhValue) {
				lhList = collectOperands(op, scope);
				if (lhList == null) {
					return true;
				}
			} else {
				lhList = Arrays.asList(lhValue);
			}

			List<RfHidImplicit> lhPass2SuccesOperands = lhList.stream()
					.filter(v -> v instanceof RfHidImplicit && !((RfHidImplicit) v).isStringLiteral())
					.map(RfHidImplicit.class::cast)
					.collect(Collectors.toList());
			List<IHidObject> lhPass3SuccesOperands = lhList.stream()
					.filter(v -> !(v instanceof RfHidImplicit))
					.collect(Collectors.toList());
			// These lists are parallel: index i in the operand, declaration and declaration-path
			// lists describes the same collected operand, and the param lists are filled alongside
			// by collectWidthOperands.
			List<IHidObject> leftAndRightHandSideOperands = new ArrayList<>();
			List operandTypes = new ArrayList<>();
			List<IRfNamedElement> leftAndRightHandSideOperandsDecl = new ArrayList<>();
			List<RfNamedElement> leftAndRightHandSideOperandsDeclPath = new ArrayList<>();
			List paramOperands = new ArrayList<>();
			List paramHids = new ArrayList<>();
			List paramDecls = new ArrayList<>();
			List paramScopes = new ArrayList<>();
			List allParams = new ArrayList<>();
			List lhOpsIdxToParamsIdx = new ArrayList<>();

			// Left operands are collected first so that they take shared indices from 0, and any
			// operand that cannot be collected drops the whole comparison.
			for (IHidObject leftHandSideOperand : lhPass3SuccesOperands) {
				if (!collectWidthOperands(leftHandSideOperand, leftAndRightHandSideOperands, operandTypes, leftAndRightHandSideOperandsDecl, leftAndRightHandSideOperandsDeclPath, paramHids, paramOperands, paramDecls, paramScopes, allParams, lhOpsIdxToParamsIdx)) {
					return true;
				}
			}
			// Right-hand indices start after the left operands and advance by one slot per
			// operand, and each group's start is stored before its operands are added.
			int rhIndex = lhPass3SuccesOperands.size();
			List<Integer> rhBounds = new ArrayList<>();
			for (List<IHidObject> rhSet : rhPass3SuccesOperands) {
				rhBounds.add(rhIndex);
				for (IHidObject rhOperand : rhSet) {
					if (!collectWidthOperands(rhOperand, leftAndRightHandSideOperands, operandTypes, leftAndRightHandSideOperandsDecl, leftAndRightHandSideOperandsDeclPath, paramHids, paramOperands, paramDecls, paramScopes, allParams, lhOpsIdxToParamsIdx)) {
						return true;
					}
				}
				rhIndex += rhSet.size();
			}

			Map<IHidObject, String> hierarchyPaths = new HashMap<IHidObject, String>();
			List<ELParamValuesHidEvaluator> elabEvaluators = new ArrayList<>();

			// Without a single specialized scope for the params, the operands are checked unelaborated
			if (paramScopes.contains(null) || allParams.contains(null)
					|| paramScopes.stream().anyMatch(element -> linterElabSpecs.get(element) == null)
					|| paramScopes.stream().distinct().count() != 1L
					|| IntStream.range(0, leftAndRightHandSideOperandsDecl.size())
							.allMatch(i -> !isParamWidthRange(leftAndRightHandSideOperandsDecl.get(i), leftAndRightHandSideOperandsDeclPath.get(i), true))) {
				// Each declaration gets an evaluator with empty parameter values over its
				// enclosing scope, and the run is marked as not elaborated with no wrapper.
				leftAndRightHandSideOperandsDecl.forEach((p) -> elabEvaluators.add(ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator((IRfNamedElement) p.getEnclosingScope(), null, elaborationManager)));

				checkOperandPairs(
						rhPass3SuccesOperands,
						lhPass3SuccesOperands,
						rhPass2SuccesOperands,
						lhPass2SuccesOperands,
						rhValue,
						lhValue,
						rhBounds,
						operator,
						hierarchyPaths,
						parserPath,
						false,
						leftAndRightHandSideOperands,
						leftAndRightHandSideOperandsDecl,
						leftAndRightHandSideOperandsDeclPath,
						elabEvaluators,
						null,
						scope);

			} else {
				// Runs the whole check once per specialization of the single param scope, clearing
				// the evaluators and paths from the previous one.
				for (ELSpecializationWrapper wrapper : linterElabSpecs.get(paramScopes.get(0)).values()) {
					elabEvaluators.clear();
					hierarchyPaths.clear();
					IHidEvaluator spEvaluator = wrapper.getHidEvaluator(elaborationManager);
					// Only specializations whose evaluator is a parameter-values evaluator and
					// that carry hierarchy paths are checked.
					if (spEvaluator instanceof ELParamValuesHidEvaluator && wrapper.hierarchyPaths != null) {
						// 1) Resolve the evaluator of each param within this specialization.
						boolean allResolved = true;
						for (int i = 0; i < allParams.size(); i++) {

							Map specMap = linterElabSpecs.get(allParams.get(i));
							// Resolves this param's evaluator and hierarchy path inside the
							// current specialization from the param's own specialization map.
							SpecInfo info = collectSpecInfo(
									(Hid) paramHids.get(i),
									(IRfNamedElement) paramDecls.get(i),
									specMap,
									spEvaluator,
									wrapper.hierarchyPaths);

							IHidEvaluator paramEvaluator = info.getEvaluator();
							if (paramEvaluator instanceof ELParamValuesHidEvaluator) {
								elabEvaluators.add((ELParamValuesHidEvaluator) paramEvaluator);
								// Falls back to the specialization's own path string when no
								// param-specific path is found.
								String path = info.getPath() == null ? wrapper.pathsToString() : info.getPath();
								hierarchyPaths.put(leftAndRightHandSideOperands.get(i), path);
							} else {
								// One unresolved param skips this specialization entirely rather
								// than checking it with partial evaluators.
								allResolved = false;
								break;
							}
						}

						// 2) Check the operands with the resolved evaluators.
						if (allResolved) {
							checkOperandPairs(
									rhPass3SuccesOperands,
									lhPass3SuccesOperands,
									rhPass2SuccesOperands,
									lhPass2SuccesOperands,
									rhValue,
									lhValue,
									rhBounds,
									operator,
									hierarchyPaths,
									parserPath,
									true,
									leftAndRightHandSideOperands,
									leftAndRightHandSideOperandsDecl,
									leftAndRightHandSideOperandsDeclPath,
									elabEvaluators,
									wrapper,
									scope);

							// Stops after this resolved specialization when no operand declaration
							// has a param width range according to isParamWidthRange.
							if (IntStream.range(0, leftAndRightHandSideOperandsDecl.size())
									.allMatch(i -> !isParamWidthRange(leftAndRightHandSideOperandsDecl.get(i), leftAndRightHandSideOperandsDeclPath.get(i), true))) {
								return true;
							}
						}
					}
				}
			}
			return true;
		}

		/**
		 * Collects comma-separated value groups from a comparison's RHS.
		 * Each RHS value is expanded into its operands; singular values are wrapped in a single-element list.
		 *
		 * @param comparison The comparison operator with a comma-separated RHS value expression.
		 * @return A list of operand groups, or {@code null} if collection fails.
		 */
		public List<Collection<IHidObject>> collectRhValueGroups(RfHidOperator comparison) {
			// Returns null when there is no value list or no group is produced, and the caller
			// then skips the comparison.
			if (comparison.getRHValues() == null) {
				return null;
			}
			List<Collection<IHidObject>> rhValueGroups = new ArrayList<>();
			for (IHidObject valueOp : comparison.getRHValues()) {
				// An operator value other than the comparison itself is flattened into its
				// operands; anything else becomes a one-element group.
				if (valueOp instanceof RfHidOperator && !valueOp.equals(comparison)) {
					Collection<IHidObject> flat = collectOperands((RfHidOperator) valueOp, scope);
					if (flat == null) {
						return null;
					}
					rhValueGroups.add(flat);
				} else {
					rhValueGroups.add(Arrays.asList(valueOp));
				}
			}
			if (rhValueGroups.isEmpty()) {
				return null;
			} else {
				return rhValueGroups;
			}
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkComparison((RfHidOperator) object);
		}

	}
}
