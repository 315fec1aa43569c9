/*
 * Reports methods that override a virtual method without repeating the virtual keyword themselves.
 * Every class's local methods are examined, and for each one LintUtils.getNearestVirtual finds the
 * virtual method it overrides. A hit is added when that method is a different function and this
 * one has no explicit virtual qualifier. Optionally, methods whose declaration comes from a
 * reparse stack are skipped.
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * If a function is declared 'virtual' in a base class then it shall be declared 'virtual' in any child class.
 * This rule flags the non-virtual overridden method
 *
 */
@CheckVersion("3.5.29")
@CheckID("SVTB.7.13.1")
@CheckName("SVTB.7.13.1")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Repeat the 'virtual' keyword when overriding a virtual method")
@CheckDescription("A virtual method must be explicitly declared 'virtual' in all child classes that override it.\n" + 
		"By looking at the signature of a function, it should be easy to see if it is virtual, without drilling down to find out if someone in a base class wrote ''virtual''.\n" + 
		"\n" + 
		"Examples:\n" + 
		"\n" + 
		"class c1;\n" + 
		"	virtual function int foo(); endfunction\n" + 
		"endclass\n" + 
		"class c2 extends c1;\n" + 
		"	virtual function int foo(); endfunction // allowed\n" + 
		"endclass\n" + 
		"\n" + 
		"class c3;\n" + 
		"	virtual function int bar(); endfunction\n" + 
		"endclass\n" + 
		"class c4 extends c3;\n" + 
		"	function int bar(); endfunction // not allowed\n" + 
		"endclass")
@CheckReapplyDisable
public class Check_SVTB_7_13_1 extends OVMComplianceCheck {
	
	// When true, a declaration whose reparse stack is non-empty is treated as lying inside a macro
	// and is not reported.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, description = "When true, ignore methods overridden inside macros.", defaultValue = "false", name = "hideHitsInsideMacros", type = CheckParameterType.BOOLEAN)
	private boolean hideHitsInsideMacros; 

	public Check_SVTB_7_13_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Unlike SVTB.7.13, this check covers all classes, not only non-XVM ones.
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
				// get the virtual function that is overridden by the function
				RfFunction overridenFunction = LintUtils.getNearestVirtual(rfFunction);
				// A null result means the method overrides no virtual method. Getting the method
				// itself back means it is its own nearest virtual, for example a virtual base
				// declaration, so there is nothing to repeat.
				if (overridenFunction == null || rfFunction == overridenFunction) {
					continue;
				}

				// test if function is declared virtual
				if (rfFunction.hasVirtualQualifier()) {
					continue;
				}
				
				if (hideHitsInsideMacros) {
					RfDefElement declaration = rfFunction.getDeclaration();
					if (declaration != null) {
						ReparseInfo reparseInfo = declaration.getReparseInfo();
						if (reparseInfo != null && reparseInfo.getReparseStackSize() != 0) {
							continue;
						}
					}
				}

				// The hit is placed on the overriding method, which is the one missing the
				// keyword.
				addHit(rfFunction, "Missing 'virtual' keyword for '" + rfFunction.getFullName() + "()'!");
			}
		}

	}

}
