package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfCovergroup extends IRfNamedElement {

	/**
	 * Returns null for non-existing or wildcard 'auto_bin_max' expression value
	 */
	public IHidObject getMaxAutoBinsOptionExpression();

	/**
	 * Lets a copy return the covergroup it came from.
	 */
	public IRfCovergroup getOriginal();
}
