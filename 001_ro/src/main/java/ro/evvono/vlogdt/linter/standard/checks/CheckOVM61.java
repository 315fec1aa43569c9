/*
 * Configures the inherited test check for timeouts: the required call is set_timeout on uvm_root
 * or a subclass, and the directive read is +UVM_TIMEOUT. The remaining overrides build the
 * messages reported when the call is missing or when a value is not greater than 0.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("17.1.4")
@CheckID("XVM61")
@CheckName("XVM61")
@CheckLabel(labels = 
{ 
	RuleLabel.BUILD_PHASE, 
	RuleLabel.UVM_DIRECTIVE,
	RuleLabel.VERIFICATION 
})
@CheckTitle("Timeout must be set before run phase")
@CheckDescription("Timeout must be set either by using +UVM_TIMEOUT directive in the simulation arguments or by using uvm_top.set_timeout()\n"
		+ "in every test before run phase (in constructor or during build, connect, end_of_elaboration or start_of_simulation phases).\n\n"
		+ "Check supports pre-waiving.")
public class CheckOVM61 extends AbstractTestDirectiveOrFunctionCall {

	public CheckOVM61(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}	

	@Override
	protected boolean isTargetFunction(RfFunction rf) 
	{
		// A function matches only when its name is set_timeout and its enclosing class derives
		// from uvm_root; a set_timeout in any other class is ignored, as is one with no enclosing
		// class.
		if (rf.getName().equals("set_timeout")) {
			RfClass holdingClass = rf.getEnclosingScope(RfClass.class);
			if (holdingClass != null && holdingClass.isSubClass("uvm_root", true)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected String describeMissingCall(RfClass fc) {
		// The test class is cast to RfNamedElement to read its short name, so a test my_test ends
		// the message with "in test 'my_test'!".
		return new StringBuilder("Timeout must be set using +UVM_TIMEOUT or using 'uvm_top.set_timeout()' before start_of_simulation phase in test '").append(((RfNamedElement) fc).getName()).append("'!").toString();
	}

	@Override
	protected String reportTimeouts() {
		return "Timeout set using +UVM_TIMEOUT must be greater than 0, otherwise the timeout is disabled!";
	}

	@Override
	protected String formatCallName(String functionParameter) {
		// functionParameter is placed before '()', so set_timeout gives "Timeout set using
		// 'set_timeout()' must be greater than 0, otherwise the timeout is disabled!".
		return new StringBuilder("Timeout set using '").append(functionParameter).append("()' must be greater than 0, otherwise the timeout is disabled!").toString();
	}

	@Override
	protected String getTimeoutSetting() {
		// Reads the +UVM_TIMEOUT build directive of the Eclipse project and casts the value to
		// String.
		return (String) BuildConfigManager.getDirectiveValue(getEclipseProject(), IBuildConfigParserConstants.Directive.uvmTimeout);
	}

}
