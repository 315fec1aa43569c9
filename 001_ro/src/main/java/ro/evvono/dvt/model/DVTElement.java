package ro.evvono.dvt.model;

/**
 * Base of the model elements; an element adapts to nothing beyond itself.
 */
public abstract class DVTElement implements IDVTElement {

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Returns null, not an exception, when this element is not of the requested type.
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
