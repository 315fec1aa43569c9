/*
 * Flags classes derived from the driver, monitor, subscriber and scoreboard base classes that
 * override the run-time phase methods named in the hidden methodName default. The user-facing
 * uvmComponents parameter chooses which of the four families are scanned. validateParameters
 * rejects names outside supportedComponents. runCheck then passes the direct children of each
 * selected base class to the inherited checkSubclasses search. Returning false from
 * checkMissingMethods points that inherited logic at reporting overrides.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractOverrideMethodFromParentClassCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**

<p>
Do not override the following phases of the uvm_component: reset_phase, configure_phase, main_phase, shutdown_phase in drivers, monitors, subscribers or scoreboards


Examples

<CODE>

  class my_driver extends uvm_driver;
  
    virtual task reset_phase(uvm_phase phase); // not allowed
    
    endtask
    
    virtual task run_phase(uvm_phase phase); // allowed
    
    endtask
    
  endclass
  
  class my_subscriber extends uvm_subscriber;
  
    virtual task reset_phase(uvm_phase phase); // not allowed
    
    endtask
    
    virtual task run_phase(uvm_phase phase); // allowed
    
    endtask
    
  endclass

</CODE>
</p>


*/

@CheckVersion("23.1.1")
@CheckID(value="R.1192")
@CheckName(value="R.1192")
@CheckLabel(labels={RuleLabel.RUN_PHASE, RuleLabel.OVERRIDE, RuleLabel.DRIVER, RuleLabel.MONITOR, RuleLabel.SUBSCRIBER, RuleLabel.SCOREBOARD, RuleLabel.VERIFICATION})
@CheckTitle(value="Do not override reset_phase, configure_phase, main_phase, shutdown_phase in drivers, monitors, subscribers, or scoreboards")
@CheckDescription(value="The run-time phase methods reset_phase, configure_phase, main_phase, shutdown_phase can be overridden to generate stimulus, typically by starting sequences.\nHowever this shouldn't be done in a driver, monitor, subscriber, or scoreboard component because these should be able to run regardless of the run-time phase.\nMaking any component explicitly phase-aware will in general restrict the possibilities for reuse.\n\nExamples\n\nclass my_driver extends uvm_driver;\n\tvirtual task reset_phase(uvm_phase phase); // not allowed\n  endtask\n\tvirtual task run_phase(uvm_phase phase); // allowed\n  endtask\nendclass\n\nCheck supports pre-waiving.")
@CheckParametersOverrides(value={@CheckParameterOverride(name="methodName", defaultValue="reset_phase,configure_phase,main_phase,shutdown_phase", isVisible=false), @CheckParameterOverride(name="baseClass", isVisible=false), @CheckParameterOverride(name="skipBaseClasses", isVisible=false)})
public class Check_R_1192 extends AbstractOverrideMethodFromParentClassCheck {

	@CheckParameter(name="uvmComponents", type=CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, defaultValue="driver,monitor,subscriber,scoreboard", description="Comma separated list of UVM components. Classes extending the base classes associated with these components will be checked. The available components are: driver, monitor, subscriber, scoreboard")
	private Set<String> uvmComponents;
	// Fixed list that validateParameters compares against. It holds the same four names that
	// runCheck tests for.
	Set<String> supportedComponents=new HashSet<>(Arrays.asList("driver", "monitor", "subscriber", "scoreboard"));

	public Check_R_1192(OVMProject project, OVMComplianceCategory category){
		super(project, category);
	}

	@Override
	public void validateParameters(){
		// Runs the parent's parameter validation first, then checks each configured name. Each
		// unknown name gets its own config error, so "driver,agent" yields one error, for "agent".
		super.validateParameters();
		for (String component : uvmComponents) {
			if (!supportedComponents.contains(component)) {
				addConfigError("Invalid value '" + component + "' for uvmComponents parameter!", true);
			}
		}
	}

	@Override
	public void runCheck(){

		// A family is scanned only when it is selected and its base class has been resolved. A
		// null base class skips that family without any message. Each call gets a fresh empty set,
		// so nothing collected in it carries over from one family to the next.
		if (uvmComponents.contains("driver") && project.driverClass != null) {
			checkSubclasses(new HashSet(), project.driverClass.getChildren(), null);
		}
		if (uvmComponents.contains("monitor") && project.monitorClass != null) {
			checkSubclasses(new HashSet(), project.monitorClass.getChildren(), null);
		}
		if (uvmComponents.contains("subscriber")) {
			// Unlike the other three, the subscriber base has no project field. It is looked up by
			// its qualified name and skipped if the lookup returns null.
			RfClass subscriberClass = project.getRfProject().getClass("uvm_pkg::uvm_subscriber", true);
			if (subscriberClass != null) {
				checkSubclasses(new HashSet(), subscriberClass.getChildren(), null);
			}
		}
		if (uvmComponents.contains("scoreboard") && project.scoreboardClass != null) {
			checkSubclasses(new HashSet(), project.scoreboardClass.getChildren(), null);
		}
	}

	@Override
	public boolean checkMissingMethods(){
		// Returning false reports the overridden methods instead of the missing ones.
		return false;
	}
}
