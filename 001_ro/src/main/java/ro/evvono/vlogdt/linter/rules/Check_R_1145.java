/*
 * Reports if blocks inside always, always_comb, always_ff and always_latch blocks that have no
 * matching else. runCheck picks those blocks from files whose path is not waived.
 * checkIfElseBlocks pairs ifs with elses among each block's direct children, then recurses into
 * every child, so each nesting level is paired only against its own siblings.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayDeque;
import java.util.Deque;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

@CheckVersion("22.1.19")
@CheckID("R.1145")
@CheckName("R.1145")
@CheckLabel(
    labels = {
        RuleLabel.PROCEDURAL_STATEMENT,
        RuleLabel.CONDITIONAL,
        RuleLabel.IF,
        RuleLabel.ALWAYS,
        RuleLabel.DESIGN
    }
)
@CheckTitle("If blocks must have else in always")
@CheckDescription("""
All if blocks declared inside an always block must have an else block in order to clarify the design intent.

Check supports pre-waiving.""")

public class Check_R_1145 extends OVMComplianceCheck{

	public Check_R_1145(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {
		for(RfActionBlock actionBlock : this.project.getRfProject().getAllActionBlocks()) {
			// The four qualifier values are OR'd into one mask; blocks that don't carry them are
			// skipped.
			if(	actionBlock == null ||
				!actionBlock.hasBlockQualifier(
					IRfActionBlockElement.BlockQualifier.ALWAYS.value() |
					IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value() |
					IRfActionBlockElement.BlockQualifier.ALWAYS_FF.value() |
					IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value()
				)) {
				continue;
			}
			RfFileDef vlogDef = actionBlock.getFile();
			// Waiving is decided by the block's file path; a block with no file is skipped, not
			// checked.
			if(vlogDef == null || this.project.getProjectWaivers().isPathWaived(vlogDef.getParserPath(), this)) {
				continue;
			}
			// The timeout is checked once per top-level always block; the recursion below does not
			// check it.
			this.checkTimeout();
			this.checkIfElseBlocks(actionBlock);
		}

	}

	/**
	 * Checks if some if blocks don't have else
	 * @param parent The parent RfActionBlock to check.
	 */
	private void checkIfElseBlocks(RfActionBlock parent) {
		// Only direct children are read here; deeper levels are reached by the recursive call at
		// the end.
		List<RfActionBlock> parentLocalMembers = parent.getLocalMembers(RfActionBlock.class);
		
		if(parentLocalMembers == null || parentLocalMembers.isEmpty()) {
			return;
		}
		// Collect ifs that have no matching else:
		Deque<RfActionBlock> ifsWithoutElse = new ArrayDeque<RfActionBlock>();
		
		// Each if goes on the tail of the deque and each else removes the newest unmatched if. For
		// example, the members [if A, if B, else] leave A unmatched, so A is reported. An else
		// with no open if is ignored. A block for which both isIf and isElse are true is added and
		// then removed at once.
		for(RfActionBlock block : parentLocalMembers) {
			if(block.isIf()) {
				ifsWithoutElse.add(block);
			}
			if(block.isElse() && !ifsWithoutElse.isEmpty()) {
				ifsWithoutElse.pollLast();
			}
		}
		
		if(!ifsWithoutElse.isEmpty()) {
			// The deque is walked head to tail, so hits come out in source order.
			for(RfActionBlock block : ifsWithoutElse) {
				this.addHit(block, "If block doesn't have an else!");
			}
		}
		// Recursion goes into every child, ifs and elses included, so ifs nested in their bodies
		// are checked too.
		for(RfActionBlock block : parentLocalMembers) {
			this.checkIfElseBlocks(block);
		}
	}

}
