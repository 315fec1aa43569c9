package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Class which wraps the stored {@link IHidObject} implementation with the
 * {@link ParserPath} retrieved for the given HID.
 * 
 * @param <K>
 *            Hid object class
 *
 */
public class HidObjectWrapper<K extends IHidObject> {

	/**
	 * The stored hid object
	 */
	public final K hidObject;

	/**
	 * Parser path associated with this hid
	 */
	public final ParserPath path;

	/**
	 * Constructor
	 * 
	 * @param obj
	 * @param path
	 */
	protected HidObjectWrapper(K obj, ParserPath path) {
		hidObject = obj;
		this.path = path;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		return hidObject + "@" + path;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((hidObject == null) ? 0 : hidObject.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Class equality, not instanceof, means a subclass wrapper never equals a base wrapper
		// holding the same object and path.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HidObjectWrapper<?> other = (HidObjectWrapper<?>) obj;
		if (hidObject == null) {
			if (other.hidObject != null)
				return false;
		} else if (!hidObject.equals(other.hidObject))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
}
