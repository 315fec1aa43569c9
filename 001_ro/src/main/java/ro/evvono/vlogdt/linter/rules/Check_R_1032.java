/*
 * Configures the inherited UVM IEEE deviation check with a single banned method full name and lets
 * the project's waivers exclude parser paths from it.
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

@CheckVersion("21.1.27")
@CheckID("R.1032")
@CheckName("R.1032")
@CheckLabel(labels = { RuleLabel.UVM_IEEE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Do not use UVM IEEE 1800.2-2020 uvm_reg_map.add_mem deviation")
@CheckDescription("Section 18.2.3.4 of the UVM IEEE 1800.2-2020 standard says that an address map may be "
		+ "added to multiple address maps if it is accessible from multiple pysical interfaces.\n"
		+ "This map structure was not supported in UVM1.2 and an attempt to add to multiple address maps would result in an error.\n"
		+ "The UVM IEEE 1800.2-2020 implementation will still produce an error if an address map is added to multiple address maps.\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1032 extends AbstractUVMIEEEDeviationCheck
{	
	public Check_R_1032(OVMProject project, OVMComplianceCategory defaultRuleCategory)
	{
		super(project, defaultRuleCategory);
		
		// The banned name is given in package::class.method form, and it is assigned only after
		// the superclass constructor has run.
		bannedFullName = "uvm_pkg::uvm_reg_map.add_mem";
	}
	
	@Override
	protected boolean isExcluded(ParserPath parserPath)
	{
		// A path is excluded only when the project waivers report it as waived for this check
		// instance, which is how the pre-waiving in the description takes effect.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
