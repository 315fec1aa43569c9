package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A top of the design hierarchy and the configuration it is elaborated with (null for the
 * default one).
 */
public class NamedElementAndConfigInfo {

	private final IRfNamedElement namedElement;

	private final String configName;

	public NamedElementAndConfigInfo(IRfNamedElement namedElement, String configName) {
		this.namedElement = namedElement;
		// Both fields are final, so an instance never changes after construction.
		this.configName = configName;
	}

	public IRfNamedElement getNamedElement() {
		return namedElement;
	}

	/**
	 * Same value as getNamedElement(); both accessors return the one field.
	 */
	public IRfNamedElement getElement() {
		return namedElement;
	}

	public String getConfigName() {
		return configName;
	}
}
