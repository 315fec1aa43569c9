/*
 * Reports base-class methods that a subclass overrides even though they are not declared virtual.
 * runCheck visits every non-XVM class that has children. For each local method that is the first
 * definition, is not virtual, is not predefined, and is not static when static shadowing is
 * allowed, the descendants are searched depth first for a method of the same kind with the same
 * name. The first match found adds one hit on the base method, and that hit carries autofix data
 * naming the method. getFixFailureDetail later reads this data back to describe the method.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_13;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * An overridden method must be declared virtual in the base class
 * 
 * Allowed:
 * 
 * class parent;
 *   virtual function int f1();
 *   endfunction
 * endclass
 * 
 * class child extends parent;
 *   function int f1();
 *   endfunction
 * endclass
 * 
 * Not allowed:
 * 
 * class parent;
 *   function int f1(); // not virtual
 *   endfunction
 * endclass
 * 
 * class child extends parent;
 *   function int f1();
 *   endfunction
 * endclass
 *
 */
@CheckVersion("3.1")
@CheckID("SVTB.7.13")
@CheckName("SVTB.7.13")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Overridden method must be virtual")
@CheckDescription("An overridden method must be declared virtual in the base class.\n" + 
			"An overridden non-virtual method will likely result in unexpected behaviour since a non-virtual method is not polymorphic.\n" + 
			"This rule flags the non-virtual overridden method declared in the base class.\n" + 
			"\n" + 
			"Examples:\n" + 
			"class parent;\n" + 
			"  function int f1(); endfunction // not allowed\n" + 
			"  virtual function int f2(); endfunction // allowed\n" + 
			"endclass\n" + 
			"\n" + 
			"class child extends parent;\n" + 
			"  function int f1(); endfunction\n" + 
			"  function int f2(); endfunction\n" + 
			"endclass\n" + 
			"\n" + 
			"Check supports auto-correcting.")
@CheckReapplyDisable
@CheckAutofix(Autofix_SVTB_7_13.class)
public class Check_SVTB_7_13 extends OVMComplianceCheck {

	// Static methods cannot be declared virtual. When this is true, static methods are exempt from
	// the rule, so a subclass may redeclare them without a report.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, 
			description = "When true, static functions can be overridden. A static function cannot be declared virtual!", 
			defaultValue = "false", 
			name = "allowStaticShadowing", 
			type = CheckParameterType.BOOLEAN)
	private boolean allowStaticShadowing;

	public Check_SVTB_7_13(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The cast assumes that every element returned for non-XVM classes is an RfClass.
		for (RfNamedElement elem : project.getAllNonXVMClasses()) {
			RfClass rfClass = (RfClass)elem;
			checkClassHierarchy(rfClass);
		}
	}

	private void checkClassHierarchy(RfClass rfClass) {
		Collection<RfClass> children = rfClass.getChildren();
		// A class without children cannot have its methods overridden. It returns here before the
		// timeout check is made.
		if (children == null || children.isEmpty()) {
			return;
		}
		checkTimeout();

		// Only members declared in this class are taken. Inherited methods are handled when their
		// own declaring class is visited.
		List<RfFunction> functions = rfClass.getLocalMembers(RfFunction.class);
		checkFunctionOverrides(functions, rfClass, children);
	}

	private void checkFunctionOverrides(Collection<RfFunction> functions, RfClass parentClass, Collection<RfClass> children) {
		if (parentClass == null || functions == null || functions.isEmpty()) {
			return;
		}

		for (RfFunction function : functions) {
			// Because && binds tighter than ||, the static test applies only while
			// allowStaticShadowing is true. A virtual method already satisfies the rule. When
			// getParentOverride returns a different function, the method overrides an ancestor's
			// declaration, and only that topmost declaration is examined.
			if (function == null || 
				function.isPredefined() ||
				function.isVirtual() ||
				allowStaticShadowing && function.isObjectStatic() ||
				LintUtils.getParentOverride(function) != function) {
				// The function is predefined, or it is static and the 
				// rule allows shadowing static functions
				continue;
			}

			boolean overridden = false;
			for (RfClass child : children) {
				// The search stops after the first child subtree that yields a hit, so each base
				// method gets at most one hit.
				overridden |= isOverriddenInSubclass(new HashSet<>(), child, function);
				if (overridden) {
					break;
				}
			}
		}
	}

	// Checks this class before its children, and a class already in the visited set returns false,
	// which prevents repeated or cyclic visits. Example: parent declares f1 and child lacks f1,
	// but grandchild declares f1. The hit then names grandchild. If child did declare f1, the
	// search would stop at child and never reach grandchild.
	private boolean isOverriddenInSubclass(Set<RfClass> overridingClasses, RfClass rfClass, RfFunction function) {
		if (overridingClasses.contains(rfClass)) {
			return false;
		}
		overridingClasses.add(rfClass);

		RfFunction match;
		// Functions are looked up among functions and tasks among tasks, so a task with the same
		// name as a function is not a match. SHOW_PRIVATE lets private members of the subclass
		// match as well.
		if (function.isFunction()) {
			match = rfClass.getFunctionWithPrefix(function.getName(), 1, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		} else {
			match = rfClass.getTaskWithPrefix(function.getName(), 1, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}

		if (match != null) {
			// The hit is placed on the base method, not the overriding one, and the message names
			// the subclass where the override was found.
			addHit(function, (function.isFunction() ? "Function" : "Task") + 
					" '" + function.getFullName() + 
					"()' is overridden in sub-class '" + rfClass.getFullName() + "', but is not declared virtual",
					new VerissimoAutofixAdditionalInfo(function)
			);
			return true;
		}

		Collection<RfClass> children = rfClass.getChildren();
		if (children != null && !children.isEmpty()) {
			for (RfClass child : children) {
				if (isOverriddenInSubclass(overridingClasses, child, function)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getFixFailureDetail(OVMComplianceCheckHit hit) {
		VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
		if (additionalInfo == null) {
			return null;
		}
		
		Object failedTarget = (additionalInfo).getElement();
		if (failedTarget instanceof RfFunction) {
			return LintUtils.describeElementKind((RfNamedElement)(RfFunction) failedTarget) + " '" + ((RfFunction) failedTarget).getName() + "'";
		}
		return null;
	}
}
