/*
 * Reports `xvm report macro calls whose literal ID string does not fully match any configured
 * regular expression. The base class supplies each reported ID through checkReportId. That method
 * unquotes string-literal IDs, tests them against the patterns and records a hit at the macro
 * occurrence when none of them matches.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("19.1.15")
@CheckID("XVM.5.1.2.3")
@CheckName("XVM.5.1.2.3")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION})
@CheckTitle("Legal message IDs")
@CheckDescription(
        "XVM report macros must use only IDs matched by the specified patterns.\n" + 
		"\n" + 
		"Implementation Notes: Only direct macro calls are checked, calling `xvm_info, `xvm_warning, `xvm_error and `xvm_fatal macros with wrong IDs from another macro will not be reported.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_5_1_2_3 extends AbstractReportMacroIDCheck {
	
	// Filled from the mandatory comma-separated regex parameter. When the set is empty no ID can
	// match, so every literal ID is reported.
	@CheckParameter(name = "idPatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.MANDATORY, description = "Comma separated list of patterns to match the report macros IDs.", defaultValue = "")
	private HashSet<Pattern> patterns;

	public Check_5_1_2_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected void checkReportId(IHidObject hid, HidOccurrence occurrence, String macroName, RfNamedElement ownerOfPassedId) {
		// Without a source file there is no parser path to attach a hit to, so the ID is skipped.
		if (ownerOfPassedId.getFile() == null)
			return;
		// Only literal IDs are checked; IDs passed as variables or expressions are never reported.
		if (hid instanceof RfHidImplicit && ((RfHidImplicit) hid).isStringLiteral()) {
			String idValue = unquote(((RfHidImplicit) hid).getName());
			if (idValue == null)
				return;

			Iterator<Pattern> iterator = patterns.iterator();
			while (iterator.hasNext()) {
				Pattern pattern = iterator.next();
				// matches() must cover the whole ID, so pattern MY_.* accepts MY_ID but not
				// XMY_ID. The first matching pattern ends the check without a hit.
				if (pattern.matcher(idValue).matches()) {
					return;
				}
			}
			addHit(ownerOfPassedId.getFile().getParserPath(), occurrence.getLine(), "Illegal ID \"" + idValue + "\" specified for `" + macroName + "!", null);
		}
	}
	
}
