/*
 * Reports every identifier in the project that resolves to the function whose full name is
 * uvm_pkg::uvm_agent.get_is_active. runCheck hands a LocalHidVisitor to the
 * hierarchical-identifier walk over the whole project. For each visited identifier, the visitor
 * keeps only those that resolve to functions, skips waived parser paths, and compares the
 * function's full name with getIsActiveFullName. The waiver is tested for each visited identifier,
 * not for each class.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.24")
@CheckID("R.1259")
@CheckName("R.1259")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.AGENT, RuleLabel.METHOD, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION})
@CheckTitle("Do not use the method get_is_active to determine if the agent is active or passive")
@CheckDescription("Do not use the method get_is_active to determine if the agent is used as active or passive component. Instead, "
			+ "get the is_active value from the configuration object.\n\n"
			+ "Examples:\n\n" + 
			 "class my_agent extends uvm_agent\n" +
			 "\tfunction void build_phase(uvm_phase phase);\n" + 
			 "\t\tsuper.build_phase(phase);\n\n" +
			 "\t\tif (get_is_active() == UVM_ACTIVE) begin // not allowed\n" +
			 "\t\tend\n" +
			 "\t\tif (!uvm_config_db #(my_config)::get(this, \"\";, \"my_config\", m_config))\n" +
			 "\t\t\t`uvm_error(get_type_name(), \"Config object missing\")\n" +
			 "\t\tif (m_config.is_active() == UVM_ACTIVE) begin // allowed\n" +
			 "\t\tend\n" + 
			 "\tendfunction\n" + 
			 "endclass\n\n" +
			 "Check supports pre-waiving.")
public class Check_R_1259 extends OVMComplianceCheck {
	
	// The parserPath read below is not declared here and comes from RfHidVisitor.
	private final class LocalHidVisitor extends RfHidVisitor {
		
		/**
		 * It always returns true, so the walk continues whether or not a hit was reported.
		 */
		public boolean checkGetIsActiveCall(RfHid hidObject) {
			if (hidObject == null)
				return true;
			if (!(hidObject.getElement() instanceof RfFunction))
				return true;
			// The waiver lookup runs only after the function filter, so identifiers that do not
			// resolve to functions skip it.
			if (isIgnoredPath(parserPath))
				return true;
			checkTimeout();
			RfFunction rc = (RfFunction) hidObject.getElement();
			// The match is an exact string comparison, so only references that resolve to the
			// declaration in uvm_agent itself are flagged.
			if (rc.getFullName().equals(getIsActiveFullName)) {
				addHits(parserPath, hidObject,
						"Do not use the 'get_is_active' method, get instead the 'is_active' value from the configuration object!");
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return checkGetIsActiveCall((RfHid)hidObject);
		}

	}
	
	public Check_R_1259(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// A fixed name with the uvm prefix; unlike the other checks, it does not depend on the
	// project's library kind.
	String getIsActiveFullName = "uvm_pkg::uvm_agent.get_is_active";

	@Override
	public void runCheck() {

		RfProject rfProject = project.getRfProject();
		if (rfProject == null)
			return;

		// The project is both the object walked and the context passed to the walk, so every file
		// in it is visited.
		rfProject.visitHidObject(rfProject, new LocalHidVisitor());

	}

	// Asks the project waivers whether this check is waived for the given parser path.
	public boolean isIgnoredPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
