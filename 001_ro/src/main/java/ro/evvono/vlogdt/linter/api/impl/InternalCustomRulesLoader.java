package ro.evvono.vlogdt.linter.api.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleID;
import ro.evvono.vlogdt.linter.api.example.predefined.ExportDesignHierarchyRule;

/**
 * Custom Rules Loader for rules integrated into the framework.
 */
public class InternalCustomRulesLoader {
	/**
	 * Holds each rule's class, mapped by the rule ids.
	 */
	private final Map<String, Class<?>> ruleClasses = new HashMap<>();

	/**
	 * Constructor. Manually adds the custom rule classes provided by the framework.
	 */
	public InternalCustomRulesLoader() {
		// The map key is the rule's CustomRuleID annotation value, so the id passed to createCheck
		// must match that annotation exactly. A class without the annotation would fail here with
		// a NullPointerException when the loader is built.
		ruleClasses.put(ExportDesignHierarchyRule.class.getAnnotation(CustomRuleID.class).value(),
				ExportDesignHierarchyRule.class);
	}

	/**
	 * Creates the internal rule by invoking its loader and initializing it.
	 * 
	 * @param id         the rule id
	 * @param ovmProj    the OVMProject
	 * @param ovmRuleset the rule category
	 * @return the created rule
	 */
	public OVMComplianceCheck createCheck(String id, OVMProject ovmProj, OVMComplianceCategory ovmRuleset) {
		// An unknown id yields a null class, which is passed on unchanged to CustomRulesLoader.
		return CustomRulesLoader.buildCheck(ruleClasses.get(id), id, ovmProj, ovmRuleset);
	}
	/**
	 * Returns the ids of the custom rules contained by this class.
	 * 
	 * @return the custom rule ids
	 */
	public Collection<? extends String> getRuleIds() {
		// The view tracks later changes to the map, and callers cannot add or remove ids through
		// it.
		return Collections.unmodifiableCollection(ruleClasses.keySet());
	}
}
