package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Set;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * This check fires when test classes do not share a common base test class.
 * 
 */
@CheckVersion("3.1")
@CheckID("XVM.2.8.3")
@CheckName("XVM.2.8.3")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.TEST, RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION })
@CheckTitle("Common testcase base class constructs the environment")
@CheckDescription("A single base test class shall be declared that constructs the environment. "
		+ "This reduces the lines of code required for individual test cases. "
		+ "All other test classes must extend the base test class.\n"
		+ "By default the rule defines a base test class as a "
		+ "class that directly inherits from xvm_test.\n"
		+ "You can have multiple base test classes if you define a value "
		+ "for the baseTestNamePattern parameter.\n"
		+ "\nCheck supports pre-waiving.")
public class Check_2_8_3 extends OVMComplianceCheck {
	// Empty by default, so on its own it matches only an empty class name; test classes are then
	// found by inheritance alone.
	@CheckParameter(name = "namePattern", description = "All classes matching this pattern are considered test classes.", type = CheckParameterType.REGEX, defaultValue = "", required = CheckParameterRequired.OPTIONAL)
	private Pattern classPattern;
	// The exact text ".*" is a sentinel selecting the direct-child rule below; any other pattern,
	// even one equivalent to it, switches to name matching.
	@CheckParameter(name = "baseTestNamePattern", description = "All base test classes should match this pattern.", type = CheckParameterType.REGEX, defaultValue = ".*", required = CheckParameterRequired.OPTIONAL)
	private Pattern baseTestPattern;
	
	public Check_2_8_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		// 1. get base test class
		String testClassName = OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_test");
		// Qualified as package::class, e.g. prefix "xvm" gives "xvm_pkg::xvm_test"; testClassName
		// itself stays unqualified for the parent-name comparison later.
		String baseClassName = OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg::" + testClassName);
		RfClass rfTestClass = project.getRfProject().getClass(baseClassName, true);

		// 2. get all classes that inherit from the base test class and all
		// classes whose name matches the name pattern
		Set<RfClass> testClasses = new HashSet<RfClass>();
		for (RfClass c : project.getAllClasses()) {
			checkTimeout();
			// The methodology base class itself is never a test; others qualify by inheriting from
			// it or by matching namePattern.
			if (c.equals(rfTestClass) || (!LintUtils.hasAncestor(c, rfTestClass) && !classPattern.matcher(c.getName()).matches())) {
				continue;
			}
			testClasses.add(c);
		}
		
		// Nothing to report when no test classes are found.
		if (testClasses.isEmpty()) {
			return;
		}
		
		// 3. get all base test classes - by default the ones that directly
		// inherit the user uvm test class
		Set<RfClass> baseTestClasses = new HashSet<RfClass>();
		for (final RfClass testClass : testClasses) {
			RfClass directBaseClass = testClass.getParent();
			// With the default pattern a base test is a class whose direct parent has the
			// unqualified methodology test name.
			if (baseTestPattern.pattern().equals(".*")) {
				if (directBaseClass != null && directBaseClass.getName().equals(testClassName)) {
					baseTestClasses.add(testClass);
				}
			} else {
				if (baseTestPattern.matcher(testClass.getName()).matches()) {
					baseTestClasses.add(testClass);
				}
			}
		}
		
		// Only in default mode is more than one base an error; every base gets a hit and the
		// per-test pass is skipped entirely.
		if (baseTestPattern.pattern().equals(".*") && baseTestClasses.size() > 1) {
			// create hits on the base test classes
			for (final RfClass baseTestClass : baseTestClasses) {
				addHit(baseTestClass, "Test class '" + baseTestClass.getName() + "' is not the only base class!");
			}
			return;
		}
		
		// 4. report the test cases that are neither base test cases nor
		// extend one of them
		for (final RfClass testCase : testClasses) {
			checkTimeout();
			
			// Tests in waived files are skipped here, but bases are still taken from them, so
			// their subclasses still pass.
			if (isIgnoredFile(testCase.getFile())) {
				continue;
			}
			
			// if the test case is also a base test case, skip it!
			if (baseTestClasses.contains(testCase)) {
				continue;
			}
			
			// if the test case has a parent with a base test case, skip it!
			if (LintUtils.hasAncestorIn(testCase, baseTestClasses)) {
				continue;
			}
			
			addHit(testCase, "Test class '" + testCase.getName() + "' does not extend a base class!");
		}
	}
	
	// A class with no file is never treated as waived.
	private boolean isIgnoredFile(final RfFileDef file) {
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
