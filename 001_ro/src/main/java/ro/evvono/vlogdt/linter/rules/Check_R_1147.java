/*
 * Reports every begin/end block found under always_comb, always_ff and always_latch blocks in
 * files whose path is not waived. runCheck gives each direct child action block of such a block to
 * accept with a fresh visitor. The visitor reports each RfActionBlock it reaches that carries the
 * BEGIN_END qualifier. The always block itself is never passed to accept here.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("22.1.19")
@CheckID("R.1147")
@CheckName("R.1147")
@CheckLabel(
    labels = {
        RuleLabel.PROCESS,
        RuleLabel.ALWAYS,
        RuleLabel.DESIGN
    }
)
@CheckTitle("Do not use sequential blocks in always_comb, always_latch, always_ff")

@CheckDescription("""
This check verifies there are no begin end blocks in always_comb, \
always_latch, always_ff blocks in order to prevent introducing sequential dependencies.

Check supports pre-waiving.""")

public class Check_R_1147 extends OVMComplianceCheck{

	public Check_R_1147(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {
		for(RfActionBlock actionBlock : this.project.getRfProject().getAllActionBlocks()) {
			// Plain always is left out of this mask, so begin/end blocks inside it are not
			// reported.
			if(	actionBlock == null ||
				!actionBlock.hasBlockQualifier(
					IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value() |
					IRfActionBlockElement.BlockQualifier.ALWAYS_FF.value() |
					IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value()
				)) {
				continue;
			}
			RfFileDef vlogDef = actionBlock.getFile();
			// A block with no file is skipped, as is any block whose file path is waived.
			if(vlogDef == null || this.project.getProjectWaivers().isPathWaived(vlogDef.getParserPath(), this)) {
				continue;
			}
			// Checked once per always block, before its children are visited.
			this.checkTimeout();
			List<RfActionBlock> actionBlockBlocks = actionBlock.getLocalMembers(RfActionBlock.class);
			// An always block with no child action blocks has nothing to report.
			if(actionBlockBlocks == null || actionBlockBlocks.isEmpty()) {
				continue;
			}
			for(RfActionBlock block : actionBlockBlocks) {
				// The visitor holds no state, so making a new one for each child changes no
				// result.
				block.accept(null, new LocalNamedElementVisitor());
			}
		}

	}

	/** Visitor that reports all begin-end blocks */
	class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement elem) {
			if(!(elem instanceof RfActionBlock)) {
				return true;
			}
			RfActionBlock rfAB = (RfActionBlock) elem;

			// This call passes the enum constant, not an OR'd int mask. Blocks without BEGIN_END,
			// such as plain if or else blocks, pass with no hit.
			if(!rfAB.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.BEGIN_END)) {
				return true;
			}
			Check_R_1147.this.addHit(
				rfAB,
				"Forbidden sequential block!"
			);
			

			// Returns true after a hit, the same as for elements that are not reported.
			return true;
		}

	}

}
