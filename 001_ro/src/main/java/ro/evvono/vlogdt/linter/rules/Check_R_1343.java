/*
 * Reports each case equality or inequality operator whose left operand or first right operand is
 * real-valued. runCheck walks the project's operators with a HidOperatorVisitor and drops waived
 * paths and every other operator kind. It then drops operators whose flattened hids come from a
 * macro listed in skipMacroNames. isRealValued classifies an operand by its kind: a real literal,
 * an access whose associated type name is in LintUtils.REAL_TYPES, a reference to a field of such
 * a type, or a nested operator whose resolved type is real. Each match becomes one hit, with its
 * message built from caseMessageFormat.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.20")
@CheckID("R.1343")
@CheckName("R.1343")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.CONDITIONAL, RuleLabel.COMPARISON })
@CheckTitle("Do not use case equality with real operands")
@CheckDescription("Case equality (===) and inequality (!==) operators are not allowed for real expressions.\n" +
"Some simulators flag such usage of these operators as non-standard.\n\n" +
"Examples:\n" +
"module test;\n" +
"  real a, b;\n" +
"  initial begin\n" +
"    if (a === b)  // not allowed\n" +
"    	$display(\"list_of_arguments\")\n" +
"  end\n" +
"endmodule\n\n" +
"Check supports pre-waiving.")
public class Check_R_1343 extends OVMComplianceCheck {

	// Filled from the skipMacroNames parameter. When it is empty, runCheck skips the macro lookup
	// entirely.
	@CheckParameter(description = "Comma separated list of macro names which can be used in case equality and inequality.", 
			name = "skipMacroNames", type = CheckParameterType.CSL_STRING, defaultValue = "", 
			required = CheckParameterRequired.OPTIONAL)
	private HashSet<String> skipMacros;
	
	// Argument 0 is "equality" or "inequality" and argument 1 is the operator text. In
	// MessageFormat the doubled apostrophes print as single quotes around the operator text.
	private static final String caseMessageFormat = "Case {0} operator ''{1}'' uses real valued operands!";

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator operator) {
				// A null path counts as waived, so operators without a path are never reported.
				if (isPathWaived(parserPath)) {
					// Every branch of visit returns true, so no single operator stops the walk.
					return true;
				}
				int operatorType = operator.getOperatorType();
				// 484: case equality (===), 485: case inequality (!==)
				if (operatorType != 484 && operatorType != 485){
					return true;
				}
				// Reached only for the two case operators, so the timeout is polled once per
				// candidate rather than once per visited operator.
				checkTimeout();
				IHidObject lhValue = operator.getLHValue();
				IHidObject firstRHValue = operator.getFirstRHValue();
				// The macro test runs before the type test. An operator with a skipped macro in
				// any of its hids is dropped even when its operands are real.
				if (!skipMacros.isEmpty() && usesSkippedMacro(operator)) {
					return true;
				}
				// Only these two operands are checked; any further right values are not looked at.
				if (isRealValued(lhValue) || isRealValued(firstRHValue)) {
					// 484 maps to "equality", and any other value that gets this far, which can
					// only be 485, maps to "inequality".
					String message = (operatorType == 484)?"equality":"inequality";
					addHit(parserPath, operator.getOccurrence(),
							MessageFormat.format(caseMessageFormat, message, HidUtils.toNiceString(operator)));
				}
				return true;
			}
		});
	}
	
	// Flattens with flatteningOptions, so hids inside selects and method call arguments are left
	// out, and returns true at the first hid that comes from a skipped macro. A null or empty set
	// yields false.
	private boolean usesSkippedMacro(HidOperator operator) {
		Set<IHid> hidList = HidUtils.flattenToHids(operator, flatteningOptions);
		if (hidList == null || hidList.isEmpty()) {
			return false;
		} 
		for (IHid h : hidList) {
			if (isSkippedMacro(h)) { return true; }
		}
		return false;
	}
	
	// Only the last macro recorded in the hid's reparse info is compared. A hid with no reparse
	// info never matches.
	private boolean isSkippedMacro(IHid hid) {
		IReparseInfo reparseInfo = hid.getReparseInfo();
		if (reparseInfo == null) {
			return false;
		}
		if (skipMacros.contains(reparseInfo.getLastReparseMacroName())) {
			return true;
		} 
		return false;
	}

	/********************************************************************************
	 * AUXILIARY METHODS.
	 * 
	 ********************************************************************************/
	
	public boolean isRealValued(IHidObject object) {
		// Each operand kind has its own branch. Anything else, including null, fails every
		// instanceof test and is reported as not real.
		if (object instanceof RfHidImplicit) {
			RfHidImplicit implicit = (RfHidImplicit)object;
			// 282: real literal
			if (implicit.getType() == 282) {
				return true;
			} 
			else 
				return false;
		} else if (object instanceof RfHidAccess) {
			RfHidAccess access = (RfHidAccess)object;
			// A missing associated type counts as not real rather than throwing.
			if(access.getAssociatedType()==null)
				return false;
			String name = access.getAssociatedType().getName();
			if(LintUtils.REAL_TYPES.contains(name))
			{
				return true;
			} else {
				return false;
			}
		} else if (object instanceof RfHid) {
			RfHid hid = (RfHid)object;
			if(hid.getElement()==null) {
				return false;
			}
			IRfNamedElement element = hid.getElement();
			// Only fields are classified; a reference to any other named element is not real.
			if(element instanceof RfField) {
				RfField field = (RfField) element;
				return isRealField(field);
			} else {
				return false;
			}
		} else if (object instanceof RfHidOperator) {
			// check the resolved type of the operator result
			RfHidOperator operator = (RfHidOperator)object;
			// A nested operator, for example a + b inside (a + b) === c, is real when its resolved
			// result type is real. Each null along this lookup chain yields false.
			ISDataAbstract dataAbstract = operator.getOperatorResolvedType();
			if(dataAbstract == null) return false;
			ISDataType dataType = SDataUtils.getDataType(dataAbstract);
			if(dataType == null) return false;
			// When the data type has an undefined part, the type is taken as null, so the operand
			// is treated as not real.
			IRfNamedElement type = SDataUtils.getUndefinedDataType(dataType)==null?dataType.getType():null;
			if(type==null) return false;
			if(LintUtils.REAL_TYPES.contains(type.getName())) {
				return true;
			} else {
				return false;
			}
		} else
			return false;
	}
	
	/********************************************************************************
	 * INTERNAL METHODS.
	 * 
	 ********************************************************************************/
	private boolean isRealField(RfField field) {
		// Each missing link (field, data type or type name) yields false. Here the type is a plain
		// string name checked against REAL_TYPES.
		if(field == null)
		{
			return false;
		}
		if(field.getDataType() == null){
			return false;
		} 
		if(field.getDataType().getType() == null) {
			return false;
		} 
		String name = field.getDataType().getType();
		if(LintUtils.REAL_TYPES.contains(name)) {
			return true;
		} else {
			return false;
		}
	}

	public Check_R_1343(OVMProject project,OVMComplianceCategory category) {
		super(project,category);
	}
	
	// A null path counts as waived; otherwise the project waivers decide for this check and path.
	private boolean isPathWaived(ParserPath parserPath) {
		if(parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
	
	// Shared by usesSkippedMacro. The unmodifiable wrapper stops callers from changing this static
	// set.
	public static final Set<HidFlatteningOption> flatteningOptions =
			Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
					HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS));
}
