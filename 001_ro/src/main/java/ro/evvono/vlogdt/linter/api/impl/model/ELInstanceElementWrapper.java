package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Wraps an elaborated instance together with a base path.
 */
public class ELInstanceElementWrapper {

	/** The instance. */
	private ELInstance instance;

	/** The base path. */
	private ElementPath path;

	/** The top. */
	private boolean top;

	/**
	 * Instantiates a new EL instance wrapper.
	 *
	 * @param roInstance
	 *            the instance
	 * @param path
	 *            the path
	 * @param top
	 *            the top
	 */
	public ELInstanceElementWrapper(final ELInstance roInstance, final ElementPath path, final boolean top) {
		this.instance = roInstance;
		this.path = path;
		this.top = top;
	}

	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public ELInstance getInstance() {
		return this.instance;
	}

	/**
	 * Gets the hierarchy path relative to the base path.
	 *
	 * @return the relative hierarchy path
	 */
	public String getRelativePath() {
		String result = null;
		// Stays null when there is no base path, or when a non-top wrapper has no instance or an
		// empty instance path.
		if (this.path != null) {
			if (this.isTop()) {
				// A top instance is reported as the base path itself, with a leading newline.
				result = "\nTop: " + this.path;
			} else if (this.instance != null) {
				// In this case will be relative hierarchy path
				ElementPath newPath = this.instance.getPath();
				if (newPath != null && !newPath.isEmpty()) {
					if (this.path.getSegments().length > 1) {
						// Removes the base path and the separator after it. For example, base
						// "a.b" and path "a.b.c.d" give "c.d".
						result = newPath.toString().substring(this.path.toString().length() + 1);
					} else { // the base path has a single segment
						// With a single-segment base, the dot is removed only if present, so base
						// "top" and path "top.u1" give "u1".
						result = newPath.toString().substring(this.path.toString().length());
						if (result.startsWith(".")) {
							result = result.substring(1);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Checks if is top.
	 *
	 * @return true, if is top
	 */
	public boolean isTop() {
		return this.top;
	}
}
