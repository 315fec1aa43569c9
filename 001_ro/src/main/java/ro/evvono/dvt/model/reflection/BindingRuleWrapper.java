/*
 * Pairs a design element with the configuration rule it came from: fromRule resolves the rule's
 * design mapping for a path, and fromDesign leaves the rule null.
 */
package ro.evvono.dvt.model.reflection;

public class BindingRuleWrapper {
	
	public final IRfNamedElement design;
	public final IRfConfigurationRule rule;

	private BindingRuleWrapper(IRfNamedElement design, IRfConfigurationRule rule) {
		this.design = design;
		this.rule = rule;
	}
	
	// for cfg rules
	public static BindingRuleWrapper fromRule(IRfConfigurationRule rule, ElementPath path) {
		// A null rule gives a null wrapper, not one holding two nulls.
		if(rule == null) return null;
		return new BindingRuleWrapper(rule.getResolvedDesignMapping(path), rule);
	}

	public static BindingRuleWrapper fromDesign(IRfNamedElement design) {
		return new BindingRuleWrapper(design, null);
	}

}
