package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * The tops of the design hierarchy, where they come from and, when restored from the build
 * configuration, the configuration they were saved with.
 */
public class GetTopsResult {

	private final GetTopsResultType type;

	private final List<IRfNamedElement> elements;

	/**
	 * Not final and not set by the constructor: null until setConfigName() is called.
	 */
	private String configName;

	public GetTopsResult(GetTopsResultType type, List<IRfNamedElement> elements) {
		this.type = type;
		// The list is kept as given, not copied.
		this.elements = elements;
	}

	public GetTopsResultType getType() {
		return type;
	}

	public List<IRfNamedElement> getElements() {
		return elements;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}
}
