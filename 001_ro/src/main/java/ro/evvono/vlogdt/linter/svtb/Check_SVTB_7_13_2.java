/*
 * Reports methods declared virtual whose first definition higher in the inheritance tree is not
 * virtual. Every class's local methods that carry an explicit virtual qualifier are examined. The
 * first definition is found with LintUtils.getParentOverride, or with getMatchingParentFunction
 * when strictFirstDefinition is on. A hit is added on the virtual method when that definition has
 * no virtual qualifier.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * If a function is declared 'virtual' then the first definition of that function in the inheritance tree
   must be declared 'virtual'
 *
 */
@CheckVersion("3.5.29")
@CheckID("SVTB.7.13.2")
@CheckName("SVTB.7.13.2")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("If a function is declared 'virtual' then the first definition in the inheritance tree should be 'virtual'")
@CheckDescription("The semantic of a non-virtual to virtual switch is confusing.\n" + 
		"\n" + 
		"Examples:\n" + 
		"\n" + 
		"class c1;\n" + 
		"	function void foo(); endfunction\n" + 
		"	virtual function void bar(); endfunction\n" + 
		"endclass\n" + 
		"\n" + 
		"class c2 extends c1;\n" + 
		"	virtual function void foo(); endfunction // not allowed\n" + 
		"	function void bar(); endfunction // allowed\n" + 
		"endclass")
@CheckReapplyDisable
public class Check_SVTB_7_13_2 extends OVMComplianceCheck {
	
	// When true, the first definition is looked up with getMatchingParentFunction, which by this
	// option's description requires matching signatures. When false, getParentOverride is used.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, description = "When true, the virtual function and the first definition must have matching signatures.", defaultValue = "false", name = "strictFirstDefinition", type = CheckParameterType.BOOLEAN)
	private boolean strictFirstDefinition;

	public Check_SVTB_7_13_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfClass rfClass : project.getAllClasses()) {
			List<RfFunction> collection = rfClass.getLocalMembers(RfFunction.class);
			if (collection == null) {
				continue;
			}
			for (RfFunction rfFunction : collection) {
				checkTimeout();
				if (rfFunction == null) {
					continue;
				}
				// test if function is declared virtual
				if (!rfFunction.hasVirtualQualifier()) {
					// Methods without the keyword are never reported by this check. A non-virtual
					// override of a virtual method is reported by SVTB.7.13.1 instead.
					continue;
				}
				// get the first definition of the function in the inheritance tree
				RfFunction firstDefinition = null;
				if (!strictFirstDefinition) {
					firstDefinition = LintUtils.getParentOverride(rfFunction);
				} else {
					firstDefinition = LintUtils.getMatchingParentFunction(rfFunction); 
				}
				
				// Null means no earlier definition was found. For a virtual method that is itself
				// the first definition, the result is that method, which is virtual, so it passes.
				// Example: c2's virtual foo over c1's non-virtual foo is reported.
				if (firstDefinition == null || firstDefinition.hasVirtualQualifier()) {
					continue;
				}
				
				// The hit is placed on the derived virtual method, not on the non-virtual first
				// definition.
				addHit(rfFunction, "First definition is not 'virtual' for '" + rfFunction.getFullName() + "()'!");
			}
		}

	}

}
