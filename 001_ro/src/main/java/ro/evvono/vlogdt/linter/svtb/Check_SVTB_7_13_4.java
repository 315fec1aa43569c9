/*
 * Reports a method when the nearest ancestor that declares a method of the same name and kind
 * declares it non-virtual. runCheck passes every non-XVM class to checkClass. checkClass drops
 * classes with no parent, no file or a waived path, and hands the remaining locally declared
 * methods to checkFunctions. checkFunctions skips predefined methods, methods with a macro name
 * and, when allowed, static methods. checkFunctionOverride then climbs the parent chain
 * recursively until some ancestor declares that name or the chain ends.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion(value = "20.1.3")
@CheckID(value = "SVTB.7.13.4")
@CheckName(value = "SVTB.7.13.4")

@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.OVERRIDE, RuleLabel.SHADOWING, RuleLabel.VERIFICATION })
@CheckTitle(value = "Do not override non-virtual methods")
@CheckDescription(value = //
		"An overridden method must be declared virtual in the base class.\n" + //
		"An overridden non-virtual method will likely result in unexpected behaviour since a non-virtual method is not polymorphic.\n" + //
		"This rule flags the overriding method declared in the extending class.\n" + //
		"It can be used to flag methods that override non-virtual methods from the XVM library.\n\n" + //
		"Examples:\n\n" + //
		"class c1;\n" + //
		"	function void foo(); endfunction\n" + //
		"	virtual function void bar(); endfunction\n" + //
		"endclass\n\n" + //
		"class c2 extends c1;\n" + //
		"	function void foo(); endfunction // not allowed\n" + //
		"	function void bar(); endfunction // allowed\n" + //
		"endclass\n\n" + //
		"Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_SVTB_7_13_4 extends OVMComplianceCheck {

	
	// When false, which is the default, a static method that shadows a non-virtual parent method
	// is flagged like any other method.
	@CheckParameter(name = "allowStaticShadowing", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, static functions can be overridden. A static function cannot be declared virtual!")
	private boolean allowStaticShadowing;
	
	public Check_SVTB_7_13_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The cast expects only classes in this collection; a null entry reaches checkClass, which
		// returns at once.
		for (RfNamedElement e : project.getAllNonXVMClasses())
			checkClass((RfClass) e);
	}

	private void checkClass(RfClass rf_class) {
		if (rf_class == null) {
			return;
		}
		RfClass parent = rf_class.getParent();
		if (parent == null) {
			return;
		}

		checkTimeout();
		RfFileDef fd = rf_class.getFile();
		if (fd == null) {
			return;
		}
		// Pre-waiving: if the class's file is waived, none of its methods is checked, so the class
		// gets no hits.
		if (project.getProjectWaivers().isPathWaived(fd.getParserPath(), this)) {
			return;
		}

		Collection<RfFunction> ms = rf_class.getLocalMembers(RfFunction.class);
		checkFunctions(ms, parent);
	}

	private void checkFunctions(Collection<RfFunction> ms, RfClass parent) {
		if (ms == null || ms.isEmpty() || parent == null) {
			return;
		}

		for (RfFunction m : ms) {
			if (m == null) {
				continue;
			}
			if (m.isPredefined()) {
				continue;
			}
			if (allowStaticShadowing && m.isObjectStatic()) {
				continue;
			}
			// Methods for which LintUtils reports a macro name are left out of the check.
			if(LintUtils.getMacroName(m)!=null) {
				continue;
			}
			checkFunctionOverride(parent, m);
		} // functions for cycle

	}

	private void checkFunctionOverride(RfClass rf_class, RfFunction m) {
		if (rf_class == null) {
			return;
		}

		RfFunction parent_m = null;
		// Functions are looked up only among functions and tasks only among tasks, so a task named
		// like a parent function is never a hit.
		if (m.isFunction()) {
			parent_m = rf_class.getFunctionWithPrefix(m.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		} else {
			parent_m = rf_class.getTaskWithPrefix(m.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
		// The first ancestor that declares the name decides, and the search stops there. For
		// example, if A.foo is non-virtual, B extends A with a virtual foo, and C extends B with
		// foo, then C.foo matches B.foo and gets no hit.
		if (parent_m != null) {
			if (!parent_m.isVirtual())
				addHit(m, (m.isFunction() ? "Function" : "Task") + " '" + m.getFullName() + "()' overriddes "
						+ "non-virtual method declared in parent class '" + rf_class.getFullName() + "'");
			return;
		}

		// The recursion ends when getParent returns null, which the guard at the top of this
		// method catches.
		checkFunctionOverride(rf_class.getParent(), m);
	}

}
