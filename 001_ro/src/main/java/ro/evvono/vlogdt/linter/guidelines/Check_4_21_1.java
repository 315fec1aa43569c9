/*
 * Reports `uvm_config_db(T)::get` calls whose failure is not handled through an `if` or `assert`
 * condition. The search, the optional temporary-variable and condition handling, and the
 * failure-macro checks all come from `AbstractCheckCallsInIfAndAssert`. `runCheck` only supplies
 * the full method name. The two reporting hooks turn the base class's findings into hits, and
 * neither forwards the autofix information it receives.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractCheckCallsInIfAndAssert;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("20.1.4")
@CheckID("XVM.4.21.1")
@CheckName("XVM.4.21.1")
@CheckLabel(labels = {
	RuleLabel.CONFIG_DB, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Check uvm_config_db(T)::get calls")
@CheckDescription("You must check uvm_config_db(T)::get failures using if or assert.\n\n"
	+ "Examples:\n"
	+ " if(!uvm_config_db #(uvm_object)::get(this, \"*\", "
	+ "\"object_field_name\", 0))\n"
	+ "    `xvm_fatal( get_type_name(), \"uvm_config_db(T)::get "
	+ "failed!\" )\n\n"
	+ " assert(uvm_config_db #(uvm_object)::get(this, \"*\", "
	+ "\"object_field_name\", 0)) else\n"
	+ "    `xvm_fatal( get_type_name(), \"uvm_config_db(T)::get "
	+ "failed!\" )\n\n"
	+ " logic tmp;\n"
	+ " tmp = uvm_config_db #(uvm_object)::get(this, \"*\", "
	+ "\"object_field_name\", 0);\n"
	+ " assert(tmp) else\n"
	+ "    `xvm_fatal( get_type_name(), \"uvm_config_db(T)::get "
	+ "failed!\" )\n\n"
	+ "Implementation Notes:\n"
	+ "When using a local variable for checking the randomization status, "
	+ "it is recommended to perform the check immediately after "
	+ "the randomize call.\n"
	+ "This recommendation is not enforced by the rule.\n"
	+ "When allowTempVariableChecking is set, the rule will pass for the "
	+ "following example:\n\n"
	+ " int tmp;\n"
	+ " tmp = uvm_config_db #(uvm_object)::get(this, \"*\", "
	+ "\"object_field_name\", 0);\n"
	+ " tmp = 1;\n"
	+ " assert(tmp) else\n"
	+ "    `xvm_fatal( get_type_name(), \"uvm_config_db(T)::get failed!\")\n\n"
	+ "Check supports pre-waiving.")
@CheckParametersOverrides({
	// These entries replace the descriptions of parameters declared by the base check so that they
	// mention `uvm_config_db(T)::get`. The last entry hides `analyzeTypeParameterAccess` from
	// users.
	@CheckParameterOverride(name = "skipCallsCastedToVoid",
		description = "When true, uvm_config_db(T)::get calls casted to void are not checked."),
	@CheckParameterOverride(name = "allowOnlyIfChecking",
		description = "When true, uvm_config_db(T)::get failures must be checked using only if."),
	@CheckParameterOverride(name = "allowTempVariableChecking",
		description = "When true, a local variable may be used to hold the "
			+ "uvm_config_db(T)::get status and subsequently checked."),
	@CheckParameterOverride(name = "checkCondition",
		description = "When true, if/assert conditions containing uvm_config_db(T)::get are also checked(for if: !uvm_config_db(T)::get, for assert:(!)uvm_config_db(T)::get)."),
	@CheckParameterOverride(name = "checkFailureMacros",
		description = "Checked calls in if/assert conditions must also report "
			+ "potential failures using macros from this list."),
	@CheckParameterOverride(name = "analyzeTypeParameterAccess", isVisible = false)
})
public class Check_4_21_1 extends AbstractCheckCallsInIfAndAssert {

	public Check_4_21_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Main method of the check.
	 */
	@Override
	public void runCheck() {
		// Delegates to the base check, targeting only `get` on `uvm_pkg::uvm_config_db` by its
		// full name.
		runCheck("uvm_pkg::uvm_config_db.get");
	}

	@Override
	protected void reportOperator(ParserPath parserPath,
		HidOperatorOccurrence hidOperator, String message,
		VerissimoAutofixAdditionalInfo additionalInfo) {
		// The occurrence is reported at the given path and the `additionalInfo` argument is
		// dropped, so no autofix data is attached to these hits.
		addHit(parserPath, (HidOccurrence) hidOperator, message, (VerissimoAutofixAdditionalInfo) null);
	}

	@Override
	protected void reportFailureMacro(ParserPath parserPath, int tokenLine,
		String message, ReparseInfo replacingFailureMacroInfo,
		VerissimoAutofixAdditionalInfo additionalInfo) {
		// The replacement macro info from the base check is kept for the hit, while the
		// `additionalInfo` argument is again replaced with null.
		addHit(parserPath, tokenLine, message,
			replacingFailureMacroInfo, null);
	}
}
