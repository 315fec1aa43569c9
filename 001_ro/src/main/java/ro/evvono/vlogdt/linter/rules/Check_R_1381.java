/*
 * Flags assignments, return statements and declaration assignments whose right side is an
 * addition, a subtraction, or a ternary with one in a branch, when the result needs more bits than
 * the target holds. The overrides plug into the parent class, which picks operators through
 * isAllowedOperator and checkRhSideHid and passes the gathered operands to checkSizes. checkSizes
 * collects literal widths, may skip all-skipType operands, and evaluates every operand to a bit
 * range. It then pads the ranges to one length and derives result widths with the recursive
 * computeWidths, adding one bit when any operand is signed. validateParameters must fill
 * skipBitSizes before any checkSizes call.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("25.1.7")
@CheckID("R.1381")
@CheckName("R.1381")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.ASSIGNMENT, RuleLabel.WIDTH_MISMATCH })
@CheckTitle("Do not assign to a variable of a smaller width as the result of an addition or subtraction")
@CheckDescription(
		"This rule reports assignments where an addition or subtraction operation is being assigned to a variable of smaller width than the expected width of the given operation.\n" + 
		"Such patterns can lead to a possible loss of carry or borrow.\n" + 
		"For addition operations where all operands are unsigned, the minimum width size of the result is the maximum width of the operands plus 1.\n" + 
		"For addition operations where at least one operand is signed, the minimum width size of the result is the maximum width of the operands plus 1, plus an additional bit to represent the sign.\n" + 
		"For subtraction operations where all operands are unsigned, the minimum width size of the result is the maximum width of the operands.\n" + 
		"For subtraction operations where at least one operand is signed, the minimum width size of the result is the maximum width of the operands plus an additional bit to represent the sign.\n" + 
		"In the case of implicit values, according to the LRM, chapter 5.7.1, unsized literals are considered as 32-bit signed integers, while sized literals get their dimension from the specified size and their signing according to the 's' or 'S' option.\n" + 
		"Return statements and method arguments are also checked.\n\n" + 
		"Examples:\n\n" + 
		"reg [3:0] e, f;\n" + 
		"reg [2:0] g;\n" +  
		"assign g = e + f;     // NOT ALLOWED\n\n" + 
		"function bit[3:0] my_function(int a, int b);\n" + 
		"  return a + b;       // NOT ALLOWED\n" + 
		"endfunction\n\n" + 
		"int a, b;\n" + 
		"a = b + 32'sb0;\t\t// ALLOWED, int types are skipped by default\n\n" +		
		"\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "ignoreIntTypeVariables", defaultValue = "false", isVisible = false)
public class Check_R_1381 extends AbstractMultipleOperandsAllAssignmentsWidthMissmatchCheck {
	// Parsed from a comma-separated string; the default skips operands that are all of type int.
	@CheckParameter(name = "skipTypes", type = CheckParameterType.CSL_STRING, 
			defaultValue = "int", required = CheckParameterRequired.OPTIONAL, 
			description	= "Skip assignments where all the operands from both sides are of this type. " + 
			"Implicit values are ignored if their size is the same as that of the type. Possible values: "
			+ "shortint, int, longint, byte, bit, logic, reg, integer, time")
	private Set<String> skipTypes;

	// Holds the bit size of each skipType name; isSkippedOperands uses it so that a literal whose
	// width equals a skipped type's size does not stop the skip.
	private final Set<Integer> skipBitSizes = new HashSet<>();

	@Override
	public void validateParameters() {
		super.validateParameters();

		for (String typeName : skipTypes) {
			int bitSize = RfBitVectorScalarType.getBitSize(typeName);
			// -2 marks a name that is not a scalar type
			if (bitSize == -2) {
				addConfigError("Invalid scalar type '" + typeName + "' for parameter skipTypes!", true);
			}
			skipBitSizes.add(bitSize);
		}
	}

	public Check_R_1381(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public boolean isAllowedOperator(RfHidOperator hidOperator) {
		return hidOperator.isAssignment() || hidOperator.isReturnStatement() || hidOperator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER);
	}

	@Override
	public void checkSizes(List<RfHidImplicit> implicitOperands, IHidObject lhsObject, List<IHidObject> lhsOperands,
			IHidObject rhsObject, List<IHidObject> rhsOperands, List<IRfNamedElement> rightOperandScopes,
			List<RfNamedElement> rightOperandEnclosingElements, List<ELParamValuesHidEvaluator> rightOperandEvaluators, ParserPath path,
			RfHidOperator hidOperator, Map<IHidObject, String> lhInstanceHierarchyPaths, boolean instanceHierarchyAvaiable,
			ELSpecializationWrapper specializedSimulation, String helper, IRfNamedElement enclosingElement) {
		// Each operand maps to its bit range; implicit literals are entered first, and evaluated
		// operands are added further down.
		Map<IHidObject, int[]> rhsWidths = new HashMap<>();
		for (RfHidImplicit hid : implicitOperands) {
			applyImplicitWidth(hid, rhsWidths, enclosingElement);
		}
		
		// Skipping needs the target object and every entry of lhsOperands to match a skip type
		// name, and every literal width to equal one of skipBitSizes.
		if (isSkippedOperands(rhsWidths.values(), lhsObject, lhsOperands)) {
			return;
		}

		// The lists are indexed together, so the scope, enclosing-element and evaluator lists must
		// be at least as long as rhsOperands; index 0 becomes the target width at lhsWidths, and
		// indexes from 1 are the right-side operands.
		List<int[]> leftOperandWidths = IntStream.range(0, rhsOperands.size()).mapToObj(i -> {
			return evaluateBounds(rhsOperands.get(i), rightOperandScopes.get(i),
					rightOperandEnclosingElements.get(i), rightOperandEvaluators.get(i),
					specializedSimulation, enclosingElement);
		}).collect(Collectors.toList());
		// If any operand cannot be evaluated, nothing is reported for this assignment.
		if (leftOperandWidths.contains(null)) {
			return;
		}
		// A single value is turned into a [msb, 0] range
		leftOperandWidths = leftOperandWidths.stream().map(width -> {
			if (width.length != 1) {
				return width;
			}
			return new int[] { bitWidth(width[0]) - 1, 0 };
		}).collect(Collectors.toList());
		// Every array is padded to the longest length so they compare pair by pair; Arrays.copyOf
		// fills with zeros, so {7,0} with size 4 becomes {7,0,0,0}, and an empty list gives size
		// 0.
		int size = leftOperandWidths.stream().mapToInt(array -> array.length).max().orElse(0);
		leftOperandWidths = leftOperandWidths.stream().map(width -> {
			if (width.length == size) {
				return width;
			} else {
				return Arrays.copyOf(width, size);
			}
		}).collect(Collectors.toList());
		int[] lhsWidths = leftOperandWidths.get(0);
		for(int i=1;i<rhsOperands.size();i++){
			rhsWidths.put(rhsOperands.get(i), leftOperandWidths.get(i));
		}
		// Yields one candidate width per possible result, with several for a ternary, or null when
		// an unsupported operator is reached.
		int[][] resultWidths = computeWidths(rhsObject, rhsWidths);
		// The sign bit is added once at the top, however many operands are signed.
		if (isSignedOperand(rhsObject)) {
			resultWidths = incrementWidths(resultWidths);
		}
		if (resultWidths == null) {
			return;
		}

		// Report only when some result width exceeds the assigned width
		boolean okWidth = false;
		// The flag actually means an overflow was found: only candidates as long as the target are
		// compared, on even indexes (the msb of each pair). For reg [3:0] e, f and reg [2:0] g, e
		// + f gives msb 3 + 1 = 4, which exceeds g's msb of 2, so g = e + f is reported.
		for (int j = 0; j < resultWidths.length; ++j) {
			if (lhsWidths.length == resultWidths[j].length) {
				for (int k = 0; k < lhsWidths.length; k+=2) {
					if (resultWidths[j][k] > lhsWidths[k]) {
						okWidth = true;
						break;
					}
				}
			}
			if (okWidth) {
				break;
			}
		}
		if (!okWidth) {
			return;
		}
		StringBuilder message = new StringBuilder("");
		message.append("Possible overflow on " + helper + ": " + HidUtils.toNiceString(hidOperator) + "!");

		// When instance hierarchy data exists, each left-side object's hierarchy path is listed
		// under the message.
		if (instanceHierarchyAvaiable) {
			message.append("\n\n").append("Hierarchy Paths for:");
			for (var entry : lhInstanceHierarchyPaths.entrySet()) {
				message.append("\n  '").append(HidUtils.toNiceString(entry.getKey())).append("': ")
					.append(entry.getValue());
			}
		}

		addHit(path, hidOperator.getOccurrence(), message.toString());
	}

	// Returns true only when every type test passes. A literal width of length 0 is ignored, and
	// any width that is not one [msb, lsb] pair blocks the skip. A pair such as [31:0] gives size
	// 31 - 0 + 1 = 32, which must be in skipBitSizes.
	private boolean isSkippedOperands(Collection<int[]> operandsWidths, IHidObject leftOperand, Collection<IHidObject> rightOperands) {
		if (!matchesTypeName(leftOperand, skipTypes)) {
			return false;
		}

		for (var operand : rightOperands) {
			if (!matchesTypeName(operand, skipTypes)) {
				return false;
			}
		}

		for (var operandWidth : operandsWidths) {
			if (operandWidth.length == 0) {
				continue;
			}
			if (operandWidth.length != 2) {
				return false;
			}
			if (!skipBitSizes.contains(operandWidth[0] - operandWidth[1] + 1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected int[][] computeWidths(IHidObject hidObject, Map<IHidObject, int[]> rhsWidths) {
		if (!(hidObject instanceof RfHidOperator)) {
			return new int[][] { rhsWidths.getOrDefault(hidObject, null) };
		}
		RfHidOperator hidOperator = (RfHidOperator) hidObject;
		if (hidOperator.isInside() || hidOperator.isInsideSet()) {
			return new int[][] { new int[2] };
		}
		if (!isSupportedOperator(hidOperator)) {
			return null;
		}
		if (hidOperator.isConditionalTernary()) {
			return collectOperandWidths(hidOperator, rhsWidths);
		}
		int[][] mergeWidths = maxWidths(computeWidths(hidOperator.getLHValue(), rhsWidths),
				computeWidths(hidOperator.getFirstRHValue(), rhsWidths));
		if (hidOperator.isPlus()) {
			mergeWidths = incrementWidths(mergeWidths);
		}
		return mergeWidths;
	}

	// Signedness is found recursively: a ternary is signed if its first right value or any later
	// right value is signed, and a binary operator if either side is. A numeric literal counts as
	// signed, and a named element is judged by its data type.
	private boolean isSignedOperand(IHidObject hidObject) {
		if (hidObject instanceof RfHidOperator) {
			if (((RfHidOperator) hidObject).isConditionalTernary()) {
				if (isSignedOperand(((RfHidOperator) hidObject).getFirstRHValue())) {
					return true;
				}
				for(int i=1;i<((RfHidOperator) hidObject).getRHValues().size();i++ ) {
					if (isSignedOperand(((RfHidOperator) hidObject).getRHValues().get(i))) {
						return true;
					}
				}
				return false;
			}
			if (isSignedOperand(((RfHidOperator) hidObject).getLHValue()) || 
				isSignedOperand(((RfHidOperator) hidObject).getFirstRHValue())) {
				return true;
			} else {
				return false;
			}
		}
		// Argument access is unwrapped before plain access, so a call with arguments on a member
		// can climb two levels to reach the named hid.
		if (hidObject instanceof RfHidAccessArgs) {
			hidObject = ((RfHidAccessArgs) hidObject).getParentHid();
		}
		if (hidObject instanceof RfHidAccess) {
			hidObject = ((RfHidAccess) hidObject).getParentHid();
		}

		if (hidObject instanceof RfHidImplicit) {
			return LintUtils.isNumericLiteral((RfHidImplicit) hidObject);
		}

		// Objects that are not RfHid, or whose element has no associated type, are treated as
		// unsigned.
		if (!(hidObject instanceof RfHid)) {
			return false;
		}
		if (!(((RfHid) hidObject).getElement() instanceof RfAssociatedType)) {
			return false;
		}
		return LintUtils.isSignedType(((RfAssociatedType) ((RfHid) hidObject).getElement()).getDataType());
	}

	// Only assignments whose right side is an addition or subtraction (or a ternary holding one)
	// are checked.
	@Override
	protected boolean checkRhSideHid(IHidObject rhHidObject) {
		return rhHidObject instanceof RfHidOperator && isSupportedOperator((RfHidOperator) rhHidObject);
	}

	@Override
	protected boolean isSupportedOperator(RfHidOperator hidOperator) {
		// A ternary qualifies only if one of its branches is itself a supported operator, so
		// nested ternaries are accepted recursively, while a ternary of plain variables is not.
		if (hidOperator.isPlus() || hidOperator.isMinus()) {
			return true;
		}
		if (hidOperator.isConditionalTernary()) {
			IHidObject firstOperand = hidOperator.getFirstRHValue();
			if (firstOperand instanceof RfHidOperator) {
				if (isSupportedOperator((RfHidOperator) firstOperand)) {
					return true;
				}
			}
			for (int i = 1; i < hidOperator.getRHValues().size(); ++i) {
				IHidObject secondOperand = hidOperator.getRHValues().get(i);
				if (secondOperand instanceof RfHidOperator) {
					if (isSupportedOperator((RfHidOperator) secondOperand)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected boolean dependsOnParam(IHidObject hidObject) {
		// Any operator node is reported as depending on parameters; leaves are not.
		return (hidObject instanceof RfHidOperator);
	}
}
