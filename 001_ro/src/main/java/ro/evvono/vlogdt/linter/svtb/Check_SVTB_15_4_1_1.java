/*
 * Checks that randomize calls have their outcome tested. All call analysis comes from
 * AbstractCheckCallsInIfAndAssert: runCheck only supplies "randomize" as the call name to look
 * for. The two report overrides turn findings into hits. One reports by operator occurrence and
 * the other by line number plus ReparseInfo. Both carry the VerissimoAutofixAdditionalInfo, and
 * the class is bound to Autofix_SVTB_15_4_1_1 through @CheckAutofix. The parameter-override block
 * gives only names and rule-specific descriptions; it sets no values.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_15_4_1_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.15.4.1.1")
@CheckName(value = "SVTB.15.4.1.1")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.VERIFICATION})
@CheckTitle("Check randomize calls")
@CheckDescription(value = "The LRM does not specify a simulator runtime error in the event of failed randomization.\n"
		+ "You must check randomization failures using if or assert.\n"
		+ "\n"
		+ "Examples:\n"
		+ " if(!myclass.randomize())\n"
		+ "    `xvm_fatal( get_type_name(), \"myclass randomize failed!\" )\n"
		+ "\n"
		+ " assert(myclass.randomize()) else\n"
		+ "    `xvm_fatal( get_type_name(), \"myclass randomize failed!\" )\n"
		+ "\n"
		+ " int tmp;\n"
		+ " tmp = myclass.randomize();\n"
		+ " assert(tmp) else\n"
		+ "    `xvm_fatal( get_type_name(), \"myclass randomize failed!\" )\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "When using a local variable for checking the randomization status, it is recommended to perform the check immediately after the randomize call.\n"
		+ "This recommendation is not enforced by the rule.\n"
		+ "When allowTempVariableChecking is set, the rule will pass for the following example:\n"
		+ "\n"
		+ " int tmp;\n"
		+ " tmp = myclass.randomize();\n"
		+ " tmp = 1;\n"
		+ " assert(tmp) else\n"
		+ "    `xvm_fatal( get_type_name(), \"myclass randomize failed!\")\n"
		+ "\n"
		+ "Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_15_4_1_1.class)
@CheckParametersOverrides({
		// Each entry re-describes a parameter by name for this rule, for example
		// skipCallsCastedToVoid in terms of randomize calls. None of them supplies a default or a
		// type.
		@CheckParameterOverride(name = "skipCallsCastedToVoid", description = "When true, randomize calls casted to void are not checked."),
		@CheckParameterOverride(name = "allowOnlyIfChecking", description = "When true, randomization failures must be checked using only if."),
		@CheckParameterOverride(name = "allowTempVariableChecking", description = "When true, a local variable may be used to hold the randomization status and subsequently checked."),
		@CheckParameterOverride(name = "checkCondition", description = "When true, if/assert conditions containing randomize are also checked(for if: !randomize, for assert:(!)randomize)."), 
		@CheckParameterOverride(name = "checkFailureMacros", description = "Checked calls in if/assert conditions must also report potential failures using macros from this list."),
		@CheckParameterOverride(name = "analyzeTypeParameterAccess", description = "When true, functions with type param accesses are also analyzed.")
})
public class Check_SVTB_15_4_1_1 extends AbstractCheckCallsInIfAndAssert
{
	public Check_SVTB_15_4_1_1(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}
	
	@Override
	public void runCheck()
	{
		// The string is the only rule-specific input to the inherited analysis. Changing it would
		// make the whole check target a different call.
		runCheck("randomize");
	}

	// The operator occurrence is upcast to HidOccurrence to choose the addHit overload that takes
	// an occurrence. The additional info is passed through with the hit.
	@Override
	protected void reportOperator(ParserPath path, HidOperatorOccurrence operatorOccurrence, String message, VerissimoAutofixAdditionalInfo additionalInfo)
	{
		addHit(path, (HidOccurrence)operatorOccurrence, message, additionalInfo);
	}
	
	// Failure-macro findings have no occurrence to attach to, so they are reported by path and
	// line, with the ReparseInfo and additional info forwarded unchanged.
	@Override
	protected void reportFailureMacro(ParserPath path, int line, String message, ReparseInfo reparseInfo, VerissimoAutofixAdditionalInfo additionalInfo)
	{
		addHit(path, line, message, reparseInfo, additionalInfo);
	}
}
