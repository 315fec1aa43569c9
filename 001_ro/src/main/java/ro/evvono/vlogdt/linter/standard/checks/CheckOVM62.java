/*
 * Configures the inherited test check for the error limit: either of two quit-count setters counts
 * as the required call, and the directive read is +UVM_MAX_QUIT_COUNT. The other overrides build
 * the messages for a missing call or a value not greater than 0.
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
@CheckID("XVM62")
@CheckName("XVM62")
@CheckLabel(labels = 
{ 
	RuleLabel.BUILD_PHASE, 
	RuleLabel.UVM_DIRECTIVE,
	RuleLabel.VERIFICATION
})
@CheckTitle("Error limit must be set before run phase")
@CheckDescription("Error limit must be set either by using +UVM_MAX_QUIT_COUNT directive in the simulation arguments or by using uvm_report_server.set_max_quit_count() or\n"
+ "uvm_report_object.set_report_max_quit_count() in every test before run phase (in constructor or during build, connect, end_of_elaboration or start_of_simulation phases).\n\n"
+ "Check supports pre-waiving.")
public class CheckOVM62 extends AbstractTestDirectiveOrFunctionCall 
{

	public CheckOVM62(OVMProject ovmProject, OVMComplianceCategory category) 
	{
		super(ovmProject, category);
	}

	@Override
	protected boolean isTargetFunction(RfFunction rf) {
		// Two setters are accepted, each only within its own class hierarchy: set_max_quit_count
		// on uvm_report_server or a subclass, and set_report_max_quit_count on uvm_report_object
		// or a subclass.
		if (rf.getName().equals("set_max_quit_count")) {
			RfClass holdingClass = rf.getEnclosingScope(RfClass.class);
			if (holdingClass != null && holdingClass.isSubClass("uvm_report_server", true)) {
				return true;
			}
		}

		// A name match alone is not enough; for example, a set_report_max_quit_count declared in a
		// class outside the uvm_report_object hierarchy does not count, nor does one with no
		// enclosing class.
		if (rf.getName().equals("set_report_max_quit_count")) {
			RfClass holdingClass = rf.getEnclosingScope(RfClass.class);
			if (holdingClass != null && holdingClass.isSubClass("uvm_report_object", true)) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	protected String reportTimeouts() {
		return "Error limit set using +UVM_MAX_QUIT_COUNT must be greater than 0, otherwise the error limit is disabled!";
	}
	
	@Override
	protected String getTimeoutSetting() {
		// Reads the +UVM_MAX_QUIT_COUNT build directive of the Eclipse project and casts the value
		// to String.
		return (String) BuildConfigManager.getDirectiveValue(getEclipseProject(), IBuildConfigParserConstants.Directive.uvmMaxQuitCount);
	}
	
	@Override
	protected String describeMissingCall(RfClass fc) {
		// The test is named by its short name through the RfNamedElement cast, e.g. "in test
		// 'my_test'!".
		return new StringBuilder("Error limit must be set using +UVM_MAX_QUIT_COUNT or using 'uvm_report_server.set_max_quit_count()' before start_of_simulation phase in test '").append(((RfNamedElement) fc).getName()).append("'!").toString();
	}

	@Override
	protected String formatCallName(String functionParameter) {
		// For set_report_max_quit_count the message reads "Error limit set using
		// 'set_report_max_quit_count()' must be greater than 0, otherwise the error limit is
		// disabled!".
		return new StringBuilder("Error limit set using '").append(functionParameter).append("()' must be greater than 0, otherwise the error limit is disabled!").toString();
	}
}
