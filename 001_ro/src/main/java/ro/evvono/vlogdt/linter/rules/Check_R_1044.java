/*
 * Bans calls to uvm_pkg::uvm_reg.get_local_map, whose behaviour deviates from the UVM IEEE
 * 1800.2-2020 text, by configuring the inherited AbstractUVMIEEEDeviationCheck. The constructor
 * sets the banned full name, and isExcluded lets waived files be skipped.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("21.1.33")
@CheckID("R.1044")
@CheckName("R.1044")
@CheckLabel(labels = { RuleLabel.UVM_IEEE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Do not use UVM IEEE 1800.2-2020 uvm_reg.get_local_map deviation")
@CheckDescription(
			"Section 18.4.3.6 of the UVM IEEE 1800.2-2020 standard says"
			+ " that if the map argument passed to get_local_map() is null, then the default map of the parent block is returned."
			+ "\nThe actual behaviour is to return the result of the get_default_map() call."
			+ "\n"
			+ "\nCheck supports pre-waiving."
)
public class Check_R_1044 extends AbstractUVMIEEEDeviationCheck {
	
	public Check_R_1044(OVMProject i_project, OVMComplianceCategory i_category) {
		super(i_project, i_category);

		// Assigned after the base constructor returns, so that constructor cannot see this value;
		// the name is qualified with both package and class.
		bannedFullName = "uvm_pkg::uvm_reg.get_local_map";
	}

	@Override
	protected boolean isExcluded(ParserPath i_path) {
		return project.getProjectWaivers().isPathWaived(i_path, this);
	}

}
