package ro.evvono.dvt.ui.views;

/**
 * What a view contributor gets when asked for a label provider: the element to label and the
 * context of the view asking (for instance "default-tree"), by which the contributor picks the
 * provider.
 */
public class LabelProviderInput {

	private final Object wrapper;

	private final Object context;

	public LabelProviderInput(Object wrapper, Object context) {
		this.wrapper = wrapper;
		this.context = context;
	}

	/**
	 * The element to label.
	 */
	public Object getWrapper() {
		return wrapper;
	}

	/**
	 * The context of the view asking for the label provider.
	 */
	public Object getProviderType() {
		return context;
	}

	/**
	 * getProviderType, getIdentifier and getReferenceData all return the same context object given
	 * to the constructor.
	 */
	public Object getIdentifier() {
		return context;
	}

	public Object getReferenceData() {
		return context;
	}
}
