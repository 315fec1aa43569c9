/*
 * Reports each non-XVM class whose direct base class lies inside the versioned XVM package and is
 * neither named in allowedClassNames nor fully matched by any pattern in allowedClassPatterns. The
 * allow-list tests run before the package lookup, so allowed base classes never trigger the scope
 * walk. Base classes outside that package are never reported.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * The following classes are the only XVM classes allowed to be extended. All
 * other XVM classes from xvm_pkg are not allowed to be used as a base class.
 * 
 */
@CheckVersion("3.1")
@CheckID("XVM.7.1")
@CheckName("XVM.7.1")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.CLASS, RuleLabel.VERIFICATION, RuleLabel.EXTEND })
@CheckTitle("Only the following XVM classes can be extended")
@CheckDescription("The following classes are the only XVM classes allowed to be extended.\n"
		+ "All other XVM classes from xvm_pkg are not allowed to be used as a base class.\n"
		+ "\nImplementation Notes:\n"
		+ "This rule verifies only the direct extension, not any parent up the inheritance hierarchy.")
public class Check_7_1 extends OVMComplianceCheck {
	public Check_7_1(OVMProject linter, OVMComplianceCategory category) {
		super(linter, category);
	}

	// The set is compared against the base class's simple name with exact string equality.
	@CheckParameter(name = "allowedClassNames", description = "Comma separated list of class names, " +
				"for example xvm_object, xvm_table_printer.", defaultValue = "xvm_object, xvm_component, xvm_env, xvm_agent, xvm_monitor, xvm_driver, xvm_sequencer, xvm_sequence, xvm_sequence_item, xvm_scoreboard, xvm_test", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
	protected HashSet<String> allowedClassNames;
	// Patterns must match the whole name (matches), so a pattern such as xvm_seq alone would not
	// accept xvm_sequence. The default is empty.
	@CheckParameter(name = "allowedClassPatterns", description = "Comma separated list of class name patterns, " +
				"for example \"xvm_seq.*\".", defaultValue = "", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL)
	protected HashSet<Pattern> allowedClassPatterns;

	@Override
	public void runCheck() {
		// The versioned package name is computed once per run and reused for every class.
		final String xvmPackage = OVMUtils.versionedName(project.getLibraryKind(), "_pkg");

		for (RfNamedElement namedElement : project.getAllNonXVMClasses()) {
			checkTimeout();
			// The cast assumes that getAllNonXVMClasses yields only RfClass instances.
			RfClass rfClass = (RfClass) namedElement;
			checkBaseClass(rfClass, xvmPackage);
		}
	}

	private void checkBaseClass(RfClass rfClass, String xvmPackage) {
		RfClass baseClass = rfClass.getParent();

		// ignore classes without base class
		if (baseClass == null)
			return;

		String className = baseClass.getName();
		if (allowedClassNames.contains(className))
			return;

		// Null entries in the pattern set are skipped.
		for (Pattern pattern : allowedClassPatterns) {
			if (pattern != null) {
				if (pattern.matcher(className).matches())
					return;
			}
		}

		// A base class that is not inside the XVM package is accepted, for example a user class
		// extending another user class.
		if (!isInXvmPackage(baseClass, xvmPackage))
			return;

		addHit(rfClass, "'" + rfClass.getName() + "' extends '" + className + "' that is not allowed as a base class");
	}

	// Walks outward through enclosing scopes, so a class nested more deeply inside the package is
	// still found. Packages are compared by simple name.
	private boolean isInXvmPackage(RfClass rfClass, String xvmPackage) {
		RfNamedElement el = rfClass.getEnclosingScope();
		while (el != null) {
			if (el instanceof RfPackage && xvmPackage.equals(el.getName()))
				return true;
			el = el.getEnclosingScope();
		}
		return false;
	}
}
