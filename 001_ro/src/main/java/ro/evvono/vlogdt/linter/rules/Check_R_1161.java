/*
 * Reports every action block in the project that carries the plain always qualifier, with one
 * fixed-message hit per block. Blocks whose file is unknown, or whose file path is waived for this
 * rule, are dropped before the qualifier test, so pre-waiving works per file.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

@CheckVersion("22.1.24")
@CheckID("R.1161")
@CheckName("R.1161")
@CheckLabel(labels = {RuleLabel.PROCESS, RuleLabel.ALWAYS, RuleLabel.DESIGN})
@CheckTitle("Do not use always blocks")
@CheckDescription("This rule flags the usage of always blocks. It is recommended to use instead the always_ff or always_comb blocks, so the purpose of the block is clearer.\n\nCheck supports pre-waiving.")
public class Check_R_1161 extends OVMComplianceCheck {

	public Check_R_1161(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void runCheck() {
		for (RfActionBlock block : project.getRfProject().getAllActionBlocks()) {
			RfFileDef file = block.getFile();
			// A block without a file has no path to test against the waivers, so it is skipped
			// rather than reported.
			if (file == null || project.getProjectWaivers().isPathWaived(file.getParserPath(), this))
				continue;
			// The timeout check is polled once per block that passed the waiver test, before the
			// qualifier test.
			checkTimeout();
			// Only the ALWAYS qualifier is tested, so blocks with any other qualifier produce no
			// hit.
			if (!block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS))
				continue;
			addHit(block, "Always block used!");
		}
	}

}
