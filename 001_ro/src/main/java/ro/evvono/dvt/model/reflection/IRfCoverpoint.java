package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfCoverpoint extends IRfNamedElement{

	/**
	 * Returns null for non-existing or wildcard 'auto_bin_max' expression value
	 */
	public IHidObject getMaxAutoBinsOptionExpression();

	/**
	 * Cross coverpoints have no single expression, so getExpression() may return null.
	 */
	public default boolean isCross() {
		return false;
	}

	public default IHidObject getExpression() {
		return null;
	}
}
