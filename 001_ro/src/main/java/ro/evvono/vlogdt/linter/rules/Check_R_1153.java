/*
 * Reports enums whose zero-valued element has a name that does not fully match the configured
 * zeroValuePattern. runCheck walks every struct, union and enum of the project and keeps only
 * declared, unwaived enums. For each element whose initial value parses as the integer 0, it tests
 * the element's name, and each failing name yields a hit on the enum.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfStruct;

/**
 * Rule R.1153
 */
@CheckVersion("22.1.22")
@CheckID("R.1153")
@CheckName("R.1153")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ENUM})
@CheckTitle("The zero value enum should match a specified pattern")
@CheckDescription("When declaring a field of enum type without a value, it will be assigned with 0 by default. This may lead to unexpected issues if the zero value enum is an actual enum value.\n"
        + "It is recommended that all enums should have a dedicated zero value.\n\n" + "Example if <zeroValuePattern> is \"X_UNDEFINED\"\n"
        + "typedef enum {X_UNDEFINED, RED, GREEN, BLUE} my_enum1; // allowed\n" + "typedef enum {RED, GREEN, BLUE} my_enum2; // not allowed\n\n"
        + "Check supports pre-waiving.")
public class Check_R_1153 extends OVMComplianceCheck {

	// Compiled from the mandatory zeroValuePattern parameter; runCheck uses matches(), so the
	// whole element name must fit, not just part of it.
	@CheckParameter(name = "zeroValuePattern", type = CheckParameterType.REGEX, defaultValue = "", description = "The zero value enum name pattern.", required = CheckParameterRequired.MANDATORY)
	private Pattern zeroValuePattern;

	/**
	 * Constructor
	 */
	public Check_R_1153(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * execute the rule check
	 */
	@Override
	public void runCheck() {

		Collection<RfStruct> structs = project.getRfProject().getAllStructsUnionsEnums();
		for (RfStruct rfStruct : structs) {

			if (!rfStruct.isEnum())
				continue;

			// Without a declaration there is no parser path for the waiver test, so such enums are
			// skipped rather than reported.
			if (rfStruct.getDeclaration() == null)
				continue;

			/* Check if waived */
			if (project.getProjectWaivers().isPathWaived(rfStruct.getDeclaration().getParserPath(), this))
				continue;

			checkTimeout();

			/* Check children of the current enum */
			Collection<RfField> enumElements = rfStruct.getEnumElementsWithPrefix("", 2, 1);
			for (RfField elem : enumElements) {
				// Elements that report no initial value, or a value that is not numeric text, take
				// no part in the check.
				String initialValue = elem.getInitialValue(true);
				if (initialValue == null)
					continue;

				if (!DVTStringUtil.isNumeric(initialValue))
					continue;

				int intValue;

				// parseInt also rejects numeric text outside int range, such as 3000000000; the
				// catch then skips that element instead of aborting the whole check.
				try {
					intValue = Integer.parseInt(initialValue);
				} catch (NumberFormatException nfe) {
					continue;
				}

				if (intValue != 0)
					continue;

				String enumValueName = elem.getName();
				// With pattern .*_NONE, an element RED = 0 fails and the enum is reported, while
				// COLOR_NONE = 0 passes; each failing zero-valued element adds its own hit.
				if (!zeroValuePattern.matcher(enumValueName).matches()) {
					addHit(rfStruct, "The default zero value of '" + rfStruct.getAliasName() + "' enum does not match the specified pattern!");
				}
			}
		}
	}

}
