/*
 * Reports assignments whose right side holds at least one constant integer whose width differs
 * from the width of the assigned element. The visitor collects width data for the left side first
 * and then for each non-constant right operand, keeping parallel lists. If the widths depend on
 * parameters from one shared elaboration scope, widths are checked once per specialization and the
 * hit lists hierarchy paths. Otherwise every operand is evaluated with empty parameter values.
 * checkWidths compares each operand's range with the left side's range and reports at the first
 * difference.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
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
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * R.1385 - Assigning an integer to elements of different widths.
 * 
 */
@CheckVersion("25.1.7")
@CheckParameterOverride(
		name="ignoreIntTypeVariables",
		defaultValue="false",
		isVisible=false)
@CheckID("R.1385")
@CheckName("R.1385")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.WIDTH_MISMATCH, RuleLabel.ASSIGNMENT})
@CheckTitle("Do not assign an integer to an element of different width")
@CheckDescription(
		"This rule flags constant integer assignments to signals when the width of the signal is different than the width of the constant integer.\n"
		+ "If the signal is wider than the constant integer, the extra bits are padded with zeros; and if it is narrower, the excess bits are discarded.\n"
		+ "This rule checks assignemnts where the right-hand side expression contains at least one constant value.\n\n"
		+ "Examples:\n\n" + "bit [4:0] a, c;\n" + "bit [1:0] b;\n" + "int d;\n\n"
		+ "a = 10;         // not allowed\n" + "d = 10;         // allowed iff skipTypes contains int type\n"
		+ "a = 16 + b;     // not allowed\n" + "a = 5'b1 + c;   // allowed because the implicit value is 5-bit wide\n\n" + "Check supports pre-waiving.")
public class Check_R_1385 extends AbstractMultipleOperandsWidthMissmatchCheck {
	
	// Matched against the left-hand operand's type name, and the default is int. So with the
	// defaults, int d; d = 10 is not reported.
	@CheckParameter(name = "skipTypes", description = "Skip assignments where the left-hand side operand is one of this types. Possible values: shortint, int, longint, byte, bit, logic, reg, integer, time.", //$NON-NLS-1$ //$NON-NLS-2$
			defaultValue = "int", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING) //$NON-NLS-1$ //$NON-NLS-2$
	private Set<String> skipTypes;
	
	// The visitor keeps the parser path and enclosing scope set before each visit, because
	// checkOperator needs both for waivers, operand collection and evaluation.
	class AssignmentImplicitVisitor implements IHidVisitor {
		
		private ParserPath parserPath;
		private IRfNamedElement enclosingScope;
		
		@Override
		public void setScope(IRfNamedElement scope) {
			this.enclosingScope = scope;
		}
		
		/**
		 * Returns true on every path, whether the operator is skipped, passes or is reported.
		 */
		public boolean checkOperator(RfHidOperator op) {
			if (!isAllowedOperator(op)) {
				return true;
			}
			
			if (isExcludedPath(parserPath)) {
				return true;
			}
			
			checkTimeout();
			
			if (matchesTypeName(op.getLHValue(), skipTypes)) {
				return true;
			}
			
			IHidObject rhValue = op.getFirstRHValue();
			
			if (rhValue == null) {
				return true;
			}
			
			Collection<IHidObject> rightOperands;
			
			// A compound right side is broken into its operands; when collectOperands gives null,
			// the assignment is skipped. A single value becomes a one-element list.
			if (rhValue instanceof RfHidOperator) {
				RfHidOperator rhsOp = (RfHidOperator) rhValue;
				rightOperands = collectOperands(rhsOp, enclosingScope);
				if (rightOperands == null) {
					return true;
				}
			}
			else {
				rightOperands = Arrays.asList(rhValue);
			}
			
			// At least one of the operands should be constant
			if (!containsImplicit(rightOperands)) {
				return true;
			}
			
			// Constants are set apart because they are evaluated without element or scope data.
			// Only the non-constant operands join the left side in the width lists.
			Collection<RfHidImplicit> implicitOperands = rightOperands.stream().filter(RfHidImplicit.class::isInstance).map(RfHidImplicit.class::cast).collect(Collectors.toList());
			Collection<IHidObject> nonImplicitOperands = rightOperands.stream().filter(op1 -> !(op1 instanceof RfHidImplicit)).collect(Collectors.toList());
			
			// collectWidthOperands appends to all these lists together. Later code reads them by
			// the same index i, for example widthHids.get(i) with widthOperands.get(i), so they
			// must stay aligned.
			List<IHidObject> widthOperands = new ArrayList<>();
			List<RfHid> expectedValues = new ArrayList<>();
			List<IRfNamedElement> widthElements = new ArrayList<>();
			List<RfNamedElement> widthScopeElements = new ArrayList<>();
			List<Hid> widthHids = new ArrayList<>();
			List widthDetails = new ArrayList<>();
			List<IRfNamedElement> widthHidScopes = new ArrayList<>();
			List paramScopeKeys = new ArrayList<>();
			List elabSpecKeys = new ArrayList<>();
			List internalInstances = new ArrayList<>();
			boolean valid;
			
			IHidObject leftOperand = op.getLHValue();
			// The left side is collected first, which puts it at index 0, the reference range
			// checkWidths compares against.
			valid = collectWidthOperands(leftOperand, widthOperands, expectedValues, widthElements, widthScopeElements, widthHids, widthDetails, widthHidScopes, paramScopeKeys, elabSpecKeys, internalInstances);
			if (!valid) {
				return true;
			}
			
			for (IHidObject operand : nonImplicitOperands) {
				valid = collectWidthOperands(operand, widthOperands, expectedValues, widthElements, widthScopeElements, widthHids, widthDetails, widthHidScopes, paramScopeKeys, elabSpecKeys, internalInstances);
				if (!valid) {
					return true;
				}
			}
			
			List<ELParamValuesHidEvaluator> evaluators = new ArrayList<>();
			Map<IHidObject, String> objectPaths = new HashMap<>();
			
			// The per-specialization path needs five things. No null parameter-scope or
			// elaboration keys. A spec map for every parameter-scope key. Exactly one distinct
			// parameter-scope key, which also means the list is not empty. At least one width
			// element whose range depends on parameters.
			if (!paramScopeKeys.contains(null) && !elabSpecKeys.contains(null) && !paramScopeKeys.stream().anyMatch((key) -> linterElabSpecs.get(key) == null)
					&& paramScopeKeys.stream().distinct().count() == 1 && !IntStream.range(0, widthElements.size()).allMatch((i) -> !isParamWidthRange(widthElements.get(i), widthScopeElements.get(i), true))) {
				var specsMap = linterElabSpecs.get(paramScopeKeys.get(0));
				
				// Each specialization starts with fresh evaluators and paths, so a hit lists only
				// the paths from the specialization that produced it.
				specs:
				for (ELSpecializationWrapper instanceWrapper : specsMap.values()) {
					evaluators.clear();
					objectPaths.clear();
					
					IHidEvaluator hidEvaluator = instanceWrapper.getHidEvaluator(elaborationManager);
					
					if (!(hidEvaluator instanceof ELParamValuesHidEvaluator) || (instanceWrapper.specialization == null)) {
						continue;
					}
					
					// Any operand whose evaluator is not an ELParamValuesHidEvaluator skips the
					// whole specialization, because checkWidths needs one evaluator for each width
					// operand.
					for (int i = 0; i < elabSpecKeys.size(); i++) {
						var map = linterElabSpecs.get(elabSpecKeys.get(i));
						AbstractWidthMissmatchCheck.SpecInfo info = collectSpecInfo(widthHids.get(i), widthHidScopes.get(i), map, hidEvaluator, instanceWrapper.hierarchyPaths);
						IHidEvaluator evaluator = info.getEvaluator();
						if (evaluator instanceof ELParamValuesHidEvaluator) {
							evaluators.add((ELParamValuesHidEvaluator) evaluator);
							
							// If no path is given - use instance's
							String instancePath = info.getPath();
							if (instancePath == null) {
								instancePath = instanceWrapper.pathsToString();
							}
							
							// Paths are keyed by operand, so reportMismatch can list each operand
							// with the instance path it was evaluated in.
							objectPaths.put(widthOperands.get(i), instancePath);
						}
						else {
							continue specs;
						}
					}
					
					checkWidths(implicitOperands, widthOperands, widthElements, widthScopeElements, evaluators, parserPath, op, objectPaths, true, instanceWrapper, enclosingScope);
					
					if (IntStream.range(0, widthElements.size()).allMatch((i) -> !isParamWidthRange(widthElements.get(i), widthScopeElements.get(i), true))) {
						return true;
					}
				}
			}
			else {
				// Fallback: each width element gets an evaluator built from its own enclosing
				// scope with empty parameter values. showPaths is false, so the message has no
				// hierarchy paths.
				widthElements.forEach(el -> evaluators.add(ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator((IRfNamedElement) el.getEnclosingScope(), null, elaborationManager)));
				checkWidths(implicitOperands, widthOperands, widthElements, widthScopeElements, evaluators, parserPath, op, objectPaths, false, null, enclosingScope);
			}
			
			return true;
		}
		
		private boolean containsImplicit(Collection<IHidObject> rightOperands) {
			for (IHidObject operand : rightOperands) {
				if (operand instanceof RfHidImplicit) {
					return true;
				}
			}
			
			return false;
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
			// The cast relies on this visitor being given only objects of the type getType
			// returns.
			return checkOperator((RfHidOperator) object);
		}
	}
	
	public Check_R_1385(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		// The inherited run happens first; the project-wide assignment walk follows.
		super.runCheck();
		
		IHidVisitor visitor = new AssignmentImplicitVisitor();
		project.getRfProject().visitHidObject(null, visitor);
	}
	
	@Override
	public boolean isAllowedOperator(RfHidOperator operator) {
		// Only assignment operators reach the rest of checkOperator; every other operator is
		// returned from straight away.
		return operator.isAssignment();
	}
	
	@Override
	public String onElement() {
		return null;
	}
	
	/**
	 * Checks if the widths of all RfHidImplicit and widthOperands match. It creates hits if the width does not match.<br>
	 * The left operand (first value in widthOperands List) is always the reference width.<br>
	 * If showPaths is true, the hierarchy paths are displayed as well.
	 */
	public void checkWidths(Collection<RfHidImplicit> implicitOperands, List<IHidObject> widthOperands, List<IRfNamedElement> widthElements, List<RfNamedElement> widthScopeElements,
			List<ELParamValuesHidEvaluator> evaluators,
			ParserPath parserPath, RfHidOperator parentOperator, Map<IHidObject, String> objectPaths, boolean showPaths, ELSpecializationWrapper elabSpec, IRfNamedElement enlosingInstanceScope) {
		
		// Ranges are stored as arrays and compared with Arrays.equals, so [4:0] and [3:0] differ,
		// and so do [4:0] and [0:4].
		List<int[]> allWidthOperandRanges = new ArrayList<>(); // collect widthOperand widths
		
		for (int i = 0; i < widthOperands.size(); i++) {
			int[] ranges = evaluateBounds(widthOperands.get(i), widthElements.get(i), widthScopeElements.get(i), evaluators.get(i), elabSpec, enlosingInstanceScope);
			
			if (ranges == null) {
				// A null range means a width could not be evaluated, and the whole comparison
				// stops without a hit.
				return;
			}
			else if (ranges.length == 1) {
				// A one-element result holding value v is treated as the packed range
				// [bitWidth(v)-1:0] before it is compared.
				allWidthOperandRanges.add(new int[] { bitWidth(ranges[0]) - 1, 0 });
			}
			else {
				allWidthOperandRanges.add(ranges);
			}
			
			// Each new entry is compared only with entry 0, the left side. The first difference
			// reports and returns, so each call makes at most one hit.
			if (!Arrays.equals(allWidthOperandRanges.get(0), allWidthOperandRanges.get(allWidthOperandRanges.size() - 1))) { // Width missmatch found
				reportMismatch(parserPath, parentOperator, objectPaths, showPaths);
				return;
			}
		}
		
		for (RfHidImplicit implicitOperand : implicitOperands) {
			// Constants are evaluated with empty parameter values in the enclosing instance scope.
			// They are compared after all width operands have matched the left side.
			int[] implicitRanges = evaluateBounds(implicitOperand, null, null, ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(enlosingInstanceScope, null, elaborationManager), null, enlosingInstanceScope);
			
			if (implicitRanges == null) {
				return;
			}
			else if (implicitRanges.length == 1) {
				allWidthOperandRanges.add(new int[] { bitWidth(implicitRanges[0]) - 1, 0 });
			}
			else {
				allWidthOperandRanges.add(implicitRanges);
			}
			
			if (!Arrays.equals(allWidthOperandRanges.get(0), allWidthOperandRanges.get(allWidthOperandRanges.size() - 1))) { // Width missmatch found
				reportMismatch(parserPath, parentOperator, objectPaths, showPaths);
				return;
			}
		}
	}
	
	// Paths come from a HashMap, so the order of the path lines in the message is not fixed.
	private void reportMismatch(ParserPath parserPath, RfHidOperator parentOperator, Map<IHidObject, String> objectPaths, boolean showPaths) {
		StringBuilder sb = new StringBuilder(""); //$NON-NLS-1$
		
		String message = "Width missmatch on constant integer assignment  " + HidUtils.toNiceString(parentOperator) + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		
		sb.append(message);
		
		if (showPaths) {
			sb.append("\n\nHierarchy Paths for:"); //$NON-NLS-1$
			Set<Map.Entry<IHidObject, String>> entries = objectPaths.entrySet();
			
			for (Map.Entry<IHidObject, String> entry : entries) {
				sb.append("\n  '").append(HidUtils.toNiceString(entry.getKey())).append("': ").append(entry.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		addHit(parserPath, parentOperator.getOccurrence(), sb.toString());
	}
	
	@Override
	protected boolean isSupportedOperator(RfHidOperator operator) {
		// Only binary operators are supported; every other operator kind returns false.
		if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
			return true;
		}
		return false;
	}
}
