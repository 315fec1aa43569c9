/*
 * Flags functions that contain a fork-join action block, for the random-stability rule on fork.
 * computeReason looks only at RfFunction nodes. It searches their local action blocks depth-first
 * and returns the first fork-join block found as the reason. describeCall formats the reason
 * stored for an element in unstableReasons. A hid reason becomes a location naming the called
 * method, and a block reason becomes a location reading "uses unguarded fork".
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.5.36")
@CheckID("SVTB.15.7.2")
@CheckName("SVTB.15.7.2")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.FORK, RuleLabel.RANDOM_STABILITY })
@CheckTitle("Do not use fork without get_randstate()")
@CheckDescription("All functions that fork should not break random stability as it may lead to unexpected behavior or inconsistencies.\n"
		+ "\n"
		+ "To preserve random stability use 'randstate' guards:\n"
		+ "   process p = process::self();\n"
		+ "   string p_rand;\n"
		+ "   if(p!=null) p_rand = p.get_randstate();\n"
		+ "   // fork join here ...\n"
		+ "   if(p!=null) p.set_randstate(p_rand);\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "This rule flags all functions that fork, but don't call get_randstate(). It doesn't fully check the above guard.\n"
		+ "It goes recursively, foo() calling moo() that forks without randstate() is also flagged.\n"
		+ "base.boo() calling virtual derived.foo() overridden with fork does not flag the derived.boo() -> derived.foo() stack:\n"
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
		+ "    // fork here...\n"
		+ "    endfunction\n"
		+ " endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_SVTB_15_7_2 extends AbstractRandomStabilityCheck {

	public Check_SVTB_15_7_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Delegates entirely to the inherited run.
		super.runCheck();
	}

	@Override
	protected Object computeReason(RfNamedElement node, Collection<LintUtils.HidVisitorContext> hids, RfNamedElement nroot) {
		
		if (node instanceof RfFunction) {
			return findFunctionForkBlock((RfFunction)node);
		}
		
		return null;
	}
	
	private RfActionBlock findFunctionForkBlock(RfFunction func) {
		// The search starts from the action blocks declared as local members of the function;
		// nested blocks are reached by the recursion below.
		return findForkJoinBlock(func.getLocalMembers(RfActionBlock.class));
	}

	// depth-first search for the first fork-join block among the given blocks and their nested blocks
	private RfActionBlock findForkJoinBlock(List<RfActionBlock> blocks) {

		// A null list gives null, the same result as an empty one.
		if (blocks==null) return null;
		
		for (RfActionBlock block : blocks) {
			// Each block is tested before its children. For example, take blocks A then B, where a
			// child of A and B itself are fork-join: A's child is returned, and B is never
			// reached.
			if (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN)) {
				return block;
			}
			
			RfActionBlock b = findForkJoinBlock(block.getLocalMembers(RfActionBlock.class));
			if (b != null) {
				return b;
			}
		}

		return null;
	}
	
	@Override
	protected String describeCall(RfNamedElement method, boolean shortPath) {
		if (method==null) return "";

		// This uses the same full-name lookup as the new() check, but here two kinds of reason are
		// handled.
		Object reason = unstableReasons.get(method.getFullName());
		if (reason instanceof RfHid) {		
			RfHid hid = (RfHid)reason;
			// A hid reason is described only when it resolves to a named element, which
			// getElementLink turns into a link; otherwise the method returns the empty string.
			if (hid.getElement() instanceof RfNamedElement) {
				RfNamedElement calleeMethod = (RfNamedElement) hid.getElement();
				int line = hid.getLine();
				return appendLocation(line, method.getFile().getParserPath().path, (shortPath?"calls "+getElementLink(calleeMethod)+"() ":""));
			}
		} 
		else if (reason instanceof RfActionBlock) {
			RfActionBlock block = (RfActionBlock) reason;
			// The block's file and parser path must both exist before the block is passed to
			// appendLocation; otherwise no location is produced.
			if (block.getFile()!=null && block.getFile().getParserPath()!=null) {
				return appendLocation(block, "uses unguarded fork ");
			}
		}
		return "";
	}

	
	// Checks every element only when no block set was produced by getCheckedBlocks.
	@Override
	protected boolean isCheckedElement(RfNamedElement node, Set<RfActionBlock> blocks) {
		// A non-empty set makes this check skip every element.
		if (blocks==null || blocks.isEmpty()) return true;
		return false;
	}
	
}
