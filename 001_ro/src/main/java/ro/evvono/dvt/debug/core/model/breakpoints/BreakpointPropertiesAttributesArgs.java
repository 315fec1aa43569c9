/*
 * Option keys, in long and shorthand form, that the breakpoint applyAttributes methods look up in
 * an attribute map to set hit count, trigger point, value change, access and modification.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

public enum BreakpointPropertiesAttributesArgs {
	HITCOUNT("--hit-count"),
	HITCOUNT_SHORTHAND("-hc"),
	TRIGGERPOINT("--trigger-point"),
	TRIGGERPOINT_SHORTHAND("-tp"),
	CONDITION_VALUE_CHANGE("--condition-value-change"),
	CONDITION_VALUE_CHANGE_SHORTHAND("-cvc"),
	ACCESS("--access"),
	ACCESS_SHORTHAND("-a"),
	MODIFICATION("--modification"),
	MODIFICATION_SHORTHAND("-m"),
	;
	
	private final String name;
	
	BreakpointPropertiesAttributesArgs(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
}
