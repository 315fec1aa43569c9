/*
 * Narrows the new() random-stability rule to action blocks under an if whose condition calls
 * uvm_report_enabled. getCheckedBlocks walks the hid objects of every non-XVM class with an
 * anonymous visitor. setHolder records the action block that owns the current holder. visit adds
 * that block to a shared set when it meets an if-condition operator whose left value is an
 * argument access under a hid named uvm_report_enabled. isCheckedElement then admits action blocks
 * only when the block set it receives is non-empty. The inherited computeReason and describeCall
 * still decide which new() calls are flagged and how they are reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("16.1.29")
@CheckID("SVTB.15.7.1.1")
@CheckName("SVTB.15.7.1.1")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.CLASS_INSTANTIATION, RuleLabel.RANDOM_STABILITY })
@CheckTitle("Do not use new() without get_randstate() inside an if uvm_report_enabled() block")
@CheckDescription("All functions that allocate new() objects should not break random stability as it may lead to unexpected behavior or inconsistencies.\n"
		+ "\n"
		+ "To preserve random stability use 'randstate' guards if under an if uvm_report_enabled() block:\n"
		+ "   if (uvm_report_enabled(UVM_HIGH, UVM_INFO, \"id\")) begin\n"
		+ "      process p = process::self();\n"
		+ "      string p_rand;\n"
		+ "      if (p!=null) p_rand = p.get_randstate();\n"
		+ "      // new here ...\n"
		+ "      if (p!=null) p.set_randstate(p_rand);\n"
		+ "   end\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "This rule flags all if uvm_report_enabled blocks that call new(), but don't call get_randstate(). It doesn't fully check the above guard.\n"
		+ "It goes recursively, foo() calling moo() that calls new() without randstate() is also flagged.\n"
		+ "base.boo() calling virtual derived.foo() overridden with new() call does not flag the derived.boo() -> derived.foo() stack:\n"
		+ " class base;\n"
		+ "    function void boo();\n"
		+ "    endfunction\n"
		+ "\n"
		+ "    virtual function void foo();\n"
		+ "    endfunction\n"
		+ " endclass\n"
		+ "\n"
		+ " class derived;\n"
		+ "    virtual function void foo(); // this is flagged if random unstable, but the derived.boo() side effect is not signaled\n"
		+ "    // new here...\n"
		+ "    endfunction\n"
		+ " endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_SVTB_15_7_1_1 extends Check_SVTB_15_7_1 {

	public Check_SVTB_15_7_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Delegates entirely to the inherited run.
		super.runCheck();
	}
	
	@Override
	protected Set<RfActionBlock> getCheckedBlocks() {
		
		// Final so that the anonymous visitor can add to it; a block reached through several
		// matching conditions is stored once, since a HashSet ignores duplicates.
		final Set<RfActionBlock> blocks = new HashSet<>();
		// Built with IS_CONDITIONAL_EXPRESSION as its only qualifier; visit still re-tests that
		// qualifier on each operator itself.
		HidOperatorVisitor visitor = new HidOperatorVisitor(new HidOperatorQualifier[] { HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION }, false) {
			
			// Holds the action block set by the latest setHolder call, or null when that holder is
			// not an RfHidHolder scoped to an action block. visit uses whatever value is here.
			private RfActionBlock block;
		
			@Override
			public boolean visit(HidOperator hidOperator) {
				// Every exit returns true, whether or not the operator matches. Outside an action
				// block there is nothing to record.
				if (block==null) return true;
				if (!hidOperator.hasOccurrence(HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION)) return true;
				if (!(hidOperator instanceof RfHidOperator)) return true;
				RfHidOperator operator = (RfHidOperator) hidOperator;
				// Only if-condition operators are considered; other conditional operators are
				// skipped.
				if (operator.getOperatorType() != IHidOperatorConstants.OperatorType.IF_CONDITION.id) return true;
				IHidObject condition = operator.getLHValue();
				if (condition == null) return true;
				// The condition must be an argument access, such as uvm_report_enabled(UVM_HIGH,
				// UVM_INFO, "id"), whose parent hid carries the called name. Any other kind of
				// condition is not matched.
				if (condition instanceof RfHidAccessArgs) {
					RfHidAccessArgs args = (RfHidAccessArgs) condition;
					if (args.getParentHid() != null) {
						// The name comparison is exact and case-sensitive.
						if ("uvm_report_enabled".equals(args.getParentHid().getName())) {
							blocks.add(block);
						}
					}
				}
		        return true;
		    }
			
			@Override
			public void setHolder(IHidHolder rfHolder) {
				// Any other holder resets block to null, so operators from a later holder are
				// never credited to an earlier block.
				block = (rfHolder instanceof RfHidHolder) && (((HidHolder) rfHolder).getScope() instanceof RfActionBlock)
						? (RfActionBlock) ((HidHolder) rfHolder).getScope() : null;
			}
			
		};
		
		// analyze each included class in our hid visitor
		for (RfNamedElement node : project.getAllNonXVMClasses()) {
			// Only non-XVM classes are walked, so uvm_report_enabled blocks inside classes the
			// project counts as XVM are never collected.
			node.visitHidObject(project.getRfProject(), visitor);
		}
		
		return blocks;
	
	}		
	
	@Override
	protected boolean isCheckedElement(RfNamedElement node, Set<RfActionBlock> blocks) {
		// Any action block passes once the received set is non-empty; every other node, and every
		// node when the set is null or empty, is skipped.
		if (node instanceof RfActionBlock && blocks!=null && !blocks.isEmpty()) return true;
		return false;
	}
	
}
