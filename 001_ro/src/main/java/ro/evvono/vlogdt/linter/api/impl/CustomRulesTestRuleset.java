package ro.evvono.vlogdt.linter.api.impl;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleID;

/**
 * Utility class for declaring and getting &quot;test rules&quot; for &quot;testing&quot; purposes.
 */
public class CustomRulesTestRuleset {
	/**
	 * Stores the <code>Test Rule</code> classes that will be added in a <code>Test Ruleset</code>.
	 */
	private static Class<?>[] testRules = null;

	/**
	 * Associates the given rule classes to the <code>testRules</code>.<br>
	 * This will be created a test ruleset using the given classes.
	 * 
	 * @param rules
	 *            array of <code>Test Rules</code> classes
	 */
	public static void setTestRules(Class<?>[] rules) {
		testRules = rules;
	}

	/**
	 * Checks if the we have <code>Test Rule</code> classes to create a <code>Test Ruleset</code>.
	 * 
	 * @return <code>true</code> if we have rules, <code>false</code> otherwise
	 */
	public static boolean hasTestRules() {
		return testRules != null && testRules.length > 0;
	}

	/**
	 * Creates a <code>Test Ruleset</code>.
	 * @param project  a {@link OVMProject} instance
	 * @return a <code>Test Ruleset</code>
	 */
	public static List<OVMComplianceCategory> createTestCategories( OVMProject project ) {
		// Returns null, not an empty list, when no test rules are set; callers should use
		// hasTestRules first.
		if(testRules == null || testRules.length < 1) {
			return null;}
		ArrayList<OVMComplianceCategory> categories = new ArrayList<OVMComplianceCategory>();

		final OVMComplianceCategory category = new OVMComplianceCategory("TEST", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		categories.add(category);
		for ( final Class<?> ruleClass : testRules ) {
			final CustomRuleID id = ruleClass.getAnnotation(CustomRuleID.class);
			if ( id == null ) {
				// Unlike the production loader, a test rule without an ID throws instead of being
				// logged and skipped.
				throw new IllegalArgumentException("Missing ID Annotation for: " + ruleClass.getCanonicalName()); //$NON-NLS-1$
			}
			// As with production rules, the category keeps the check through the reference passed
			// in; the return value is ignored.
			CustomRulesLoader.buildCheck(ruleClass, id.value(), project, category);
		}
		return categories;
	}
}
