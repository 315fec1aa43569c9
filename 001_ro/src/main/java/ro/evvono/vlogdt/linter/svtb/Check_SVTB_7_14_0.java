/*
 * Checks that each class below a configured base class that implements a configured method calls
 * super.<methodName>(...) inside it. runCheck resolves baseClass, then visitClasses walks the
 * inheritance tree depth first with one visited set shared by the whole walk. For each class that
 * is not skipped, checkSuperCall looks the method up as a constructor, then a function, then a
 * task. It runs a MethodSuperVisitor over the method's hierarchical identifiers, and the visitor
 * records a match in a BooleanWrapper and stops at the first super call it finds. Each hit carries
 * the method so the autofix can act on it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_14_0;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.7.14.0")
@CheckName(value = "SVTB.7.14.0")

@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.SUPER, RuleLabel.VERIFICATION })
@CheckTitle(value = "Overriding method must call super")
@CheckDescription(value = //

		"All classes that inherit from <baseClass> and implement <methodName>() must call super.<methodName>().\n" + //
		"Optionally, all classes that inherit from <skipBaseClasses> are skipped.\n\n" + //

		"Examples:\n" + //
		"class parent;\n" + //
		"  function int f1(); endfunction\n" + //
		"  function int f2(); endfunction\n" + //
		"endclass\n\n" + //

		"class child extends parent;\n" + //
		"  function int f1();\n" + //
		"    super.f1(); // allowed\n" + //
		"  endfunction\n" + //
		"  function int f2(); endfunction // not allowed\n" + //
		"endclass\n\n" + //

		"Check supports auto-correcting.\n" + //
		"Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_7_14_0.class)
public class Check_SVTB_7_14_0 extends OVMComplianceCheck {

	@CheckParameter(name = "baseClass", type = CheckParameterType.STRING, required = CheckParameterRequired.MANDATORY, defaultValue = "", description = "For all classes that inherit from <baseClass>.")
	protected String baseClass;

	@CheckParameter(name = "methodName", type = CheckParameterType.STRING, required = CheckParameterRequired.MANDATORY, defaultValue = "", description = "If <methodName>() overrides parent implementation, check that it calls super.<methodName>().")
	protected String methodName;

	// Holds full class names; a listed class is neither checked nor descended into, so its whole
	// subtree is left out.
	@CheckParameter(name = "skipBaseClasses", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list to filter inheritance subtrees out of the <baseClass> inheritance tree.")
	private HashSet<String> skipBaseClasses;

	// Compared with the name of the package around a class's direct parent; only that class is
	// skipped, not its descendants.
	@CheckParameter(name = "skipChildrenOfClassesDefinedInPackages", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of package names. Skip classes that inherit directly from classes declared in <skipChildrenOfClassesDefinedInPackages> packages.")
	private HashSet<String> skipChildrenOfClassesDefinedInPackages;

	// When false and baseClass cannot be resolved, one hit with no source element is reported; in
	// both cases nothing else is checked.
	@CheckParameter(name = "ignoreMissingBaseClass", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "If true, the rule will not fail if the <baseClass> doesn't exist.")
	private boolean ignoreMissingBaseClass;

	// Recognises super.<methodName>(...) by walking up an identifier chain. The access with
	// arguments must belong to an identifier named methodName, and that identifier's parent access
	// must belong to an identifier bound to the implicit super variable.
	private class MethodSuperVisitor implements IHidVisitor {
		BooleanWrapper wrapper;
		String methodName;

		public MethodSuperVisitor(BooleanWrapper _wrapper, String _name) {
			wrapper = _wrapper;
			methodName = _name;
		}

		@Override
		public boolean visit(IHidObject object) {
			// The cast relies on getType returning HidAccess, so only access objects arrive here.
			return visitAccess((HidAccess) object);
		}

		public boolean visitAccess(HidAccess acc) {
			// Returning true means keep visiting; only an access that carries an argument list can
			// be the call itself.
			if (!(acc instanceof RfHidAccessArgs)) {
				return true;
			}
			Hid hid = acc.getParentHid();
			if (hid == null) {
				return true;
			}
			// The name test is an exact string comparison, so a call through super to some other
			// method does not count.
			if (!hid.getName().equals(methodName)) {
				return true;
			}
			HidAccess parentAccess = hid.getParentAccess();
			if (!(parentAccess instanceof RfHidAccess)) {
				return true;
			}

			hid = parentAccess.getParentHid();
			if (!(hid instanceof RfHid)) {
				return true;
			}
			// Example: in super.f1(), the argument access belongs to f1, f1's parent access
			// belongs to super, and super's element is an RfSuperImplicitVariable, so the match
			// succeeds; this.f1() fails at this step.
			if (!(((RfHid) hid).getElement() instanceof RfSuperImplicitVariable)) {
				return true;
			}
			// Returning false after recording the match ends the visit; one super call anywhere in
			// the body is enough.
			wrapper.setValue(true);
			return false;
		}

		@Override
		public Class<HidAccess> getType() {
			return HidAccess.class;
		}
	}

	public Check_SVTB_7_14_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass baseRfClass = project.getRfProject().getClass(baseClass, true);

		if (baseRfClass == null) {
			if (!ignoreMissingBaseClass)
				addMacroHit((VlogMacroInfo) null, "Class '" + baseClass + "' not found!");
			return;
		}

		// The base class itself is never checked; the walk starts from its direct children.
		visitClasses(new HashSet<RfClass>(), baseRfClass.getChildren());
	}

	private void visitClasses(Set<RfClass> visited, Collection<RfClass> classes) {
		if (classes == null)
			return;

		// Called once for each list of children, not once for each class.
		checkTimeout();

		for (RfClass rf_class : classes) {
			// A class reached a second time is ignored, so it is never reported twice and the
			// recursion cannot cycle through it.
			if (visited.contains(rf_class)) {
				continue;
			}
			// The class is marked visited before the skip test, so a skipped subtree stays skipped
			// even if it is reached again.
			visited.add(rf_class);
			if (skipBaseClasses != null && skipBaseClasses.contains(rf_class.getFullName())) {
				continue;
			}

			// skip waived files and classes whose direct parent is declared in one of the listed packages;
			// their children are still visited
			if (!isSkippedFile(rf_class.getFile()) && !(skipChildrenOfClassesDefinedInPackages != null && rf_class.getParent() != null && rf_class.getParent().getEnclosingPackage() != null
					&& skipChildrenOfClassesDefinedInPackages.contains(rf_class.getParent().getEnclosingPackage().getName()))) {
				checkSuperCall(rf_class);
			}
			visitClasses(visited, rf_class.getChildren());
		}
	}

	private void checkSuperCall(RfClass rf_class) {
		// search for the method implemented in this child class
		RfFunction myMethod = rf_class.getConstructorWithPrefix(methodName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		if (myMethod == null) {
			myMethod = rf_class.getFunctionWithPrefix(methodName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
		if (myMethod == null) {
			myMethod = rf_class.getTaskWithPrefix(methodName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
		if (myMethod == null) {
			// this child does not implement the method
			return;
		}

		// search for super.<myMethod> call inside the method body
		BooleanWrapper foundSuper = new BooleanWrapper(false);
		// Because visit can only return a keep-going flag, the visitor reports its result through
		// foundSuper.
		myMethod.visitHidObject(null, new MethodSuperVisitor(foundSuper, methodName));

		if (!foundSuper.getValue()) {
			// The hit is attached to the method, and VerissimoAutofixAdditionalInfo passes the
			// same method on to the registered autofix.
			addHit((RfNamedElement) myMethod, "'" + ((RfNamedElement) myMethod).getName() + "()' does not call 'super." + methodName + "()'!", new VerissimoAutofixAdditionalInfo(myMethod));
		}
	}

	// Mutable holder that lets the inner visitor pass its result back to checkSuperCall.
	private static class BooleanWrapper {
		private boolean value;

		public BooleanWrapper(boolean value) {
			this.value = value;
		}

		public void setValue(boolean value) {
			this.value = value;
		}

		public boolean getValue() {
			return value;
		}

	}

	private boolean isSkippedFile(RfFileDef fd) {
		// A class with no file is never treated as waived, so it is still checked.
		if (fd == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(fd.getParserPath(), this);
	}

}
