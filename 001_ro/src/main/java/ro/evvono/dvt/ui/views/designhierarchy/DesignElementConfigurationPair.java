package ro.evvono.dvt.ui.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

/**
 * A design element that can be the top of the design hierarchy, with the configuration it is
 * elaborated with (null for none).
 */
public class DesignElementConfigurationPair {

	private final IRfDesignElement designElement;

	private final String configuration;

	public DesignElementConfigurationPair(IRfDesignElement designElement, String configuration) {
		this.designElement = designElement;
		this.configuration = configuration;
	}

	public IRfDesignElement getDesignElement() {
		return designElement;
	}

	public String getConfiguration() {
		return configuration;
	}

	/**
	 * The name of the design element.
	 */
	public String getName() {
		// Null when there is no design element; toString then gives "null" or "null (cfg)".
		return designElement == null ? null : designElement.getName();
	}

	/**
	 * The label the top is listed with: the name of the design element.
	 */
	public String getLabel() {
		return getName();
	}

	@Override
	public String toString() {
		// Example: element top with configuration cfg1 gives "top (cfg1)"; with a null
		// configuration just "top".
		return configuration == null ? getName() : getName() + " (" + configuration + ")";
	}
}
