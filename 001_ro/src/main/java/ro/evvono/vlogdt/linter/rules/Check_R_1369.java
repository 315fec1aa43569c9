/*
 * Flags equality and inequality comparisons in which one operand resolves to a field of real
 * scalar type. reportLiteralComparison receives each comparison operator with its two operands and
 * then applies three filters in order: the operator kind, the exemptions from
 * getConcatenationValues, and then the real-operand test on the left and then the right side.
 * Exemptions come from the skipVariables and allowedMacroNames sets, applied to every HID that
 * flattenToHids yields with the shared flattenOptions. Each comparison yields at most one hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.linter.svtb.AbstractLiteralComparison;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Both list parameters default to empty, so by default no comparison is exempted and
 * getConcatenationValues returns at once.
 */
@CheckVersion("25.1.4")
@CheckID("R.1369")
@CheckName("R.1369")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.COMPARISON })
@CheckTitle("Do not use comparison operators with real operands")
@CheckDescription("This check flags real operands used in equality comparisons.\n"
		+ "When comparing real values rounding should be considered because it is uncommon that real variables will have the same value.\n\n"
		+ "Example:\n\nreal a, b;\n\n" + "if (a === 1)    // not allowed\n" + "if (a == 1)     // not allowed\n"
		+ "if (a != b)     // not allowed\n" + "if (a > 0.98)   // allowed\n\nCheck supports pre-waiving.")
public class Check_R_1369 extends AbstractLiteralComparison {

	/**
	 * Comma separated list of variables that will be skipped.
	 */
	@CheckParameter(name = "skipVariables", required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING, description = "Comma separated list of variables that will be skipped.")
	private Set<String> skipVariables;

	/**
	 * Comma separated list of macro names that may be compared with real operands
	 */
	@CheckParameter(name = "allowedMacroNames", required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING, description = "Comma separated list of macro names that can be used as comparison values for real operands.")
	private Set<String> allowedMacroNames;

	public Check_R_1369(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// The operator-kind filter applies only when the operator is an RfHidOperator; any other
	// HidOperator goes straight on to the exemption and real-operand tests.
	@Override
	protected void reportLiteralComparison(ParserPath parserPath, HidOperator cmpOp, IHid lhs,
			DVTPair<Type, Object> lhsValue, IHid rhs, DVTPair<Type, Object> rhsValue) {

		// ignore gt, ge, lt, le operators
		if (cmpOp instanceof RfHidOperator && !(((RfHidOperator)cmpOp).isEquality() || ((RfHidOperator)cmpOp).isInequality())) {
			return;
		}

		// Exemptions are tested before operand types, so one skipped variable or allowed macro
		// anywhere in the comparison suppresses the hit even if the other side is real.
		if (getConcatenationValues(cmpOp)) {
			return;
		}

		// The left side wins: for real a and b, "a != b" yields a single hit naming 'a'.
		if (isRealOperand(lhs)) {
			String message = "Comparison of real value '" + lhs.getName() + "' in " + HidUtils.toNiceString(cmpOp) + "!";
			addHit(parserPath, cmpOp.getOccurrence(), message);

		} else if (isRealOperand(rhs)) {
			String message = "Comparison of real value '" + rhs.getName() + "' in " + HidUtils.toNiceString(cmpOp) + "!";
			addHit(parserPath, cmpOp.getOccurrence(), message);

		}
	}

	// True only for an RfHid bound to an RfField whose associated type resolves to
	// RfRealScalarType; a missing element, a non-field element or an unresolved type gives false.
	private boolean isRealOperand(IHid lhs) {
		
		if (!(lhs instanceof RfHid)) {
			return false;
		}
		
		IRfNamedElement element = lhs.getElement();
		if (element != null && element instanceof RfField) {
			IRfAssociatedTypeElement type = (RfField)element;
			RfNamedElement dataTypeDef = LintUtils.resolveAssociatedElement(type);
			if (dataTypeDef != null && dataTypeDef instanceof RfRealScalarType) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	// Tests only the last macro through which the HID was reparsed; a HID with no reparse info is
	// never allowed.
	private boolean isAllowedMacroValue(IHid hid) {
		IReparseInfo reparseInfo = hid.getReparseInfo();
		if (reparseInfo != null && allowedMacroNames.contains(reparseInfo.getLastReparseMacroName())) {
			return true;
		}
		return false;
	}

	/**
	 * Flatten all HIDs that are result of the (expanded) operator and check if any of them is a variable or macro that must be skipped.
	 *
	 * @param cmpOp
	 *            comparison operator
	 * @return true if any flattened HID is a skipped variable or comes from an allowed macro
	 */
	private boolean getConcatenationValues(HidOperator cmpOp) {

		if (skipVariables.isEmpty() && allowedMacroNames.isEmpty()) {
			return false;
		}

		Set<IHid> hids = HidUtils.flattenToHids(cmpOp, flattenOptions);
		if (hids == null) {
			return false;
		}

		for (IHid id : hids) {
			if (isAllowedMacroValue(id)) {
				return true;
			}
			IRfNamedElement element = id.getElement();
			boolean validName = element instanceof RfField && skipVariables.contains(element.getName());
			if (validName) {
				return true;
			}
		}

		return false;
	}

	// Built once in the static block and wrapped unmodifiable, so every flattenToHids call here
	// uses these two options and callers cannot change the public set.
	final public static Set<HidFlatteningOption> flattenOptions;
	static {
		Set<HidFlatteningOption> set = EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
				HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS);
		flattenOptions = Collections.unmodifiableSet(set);
	}
}
