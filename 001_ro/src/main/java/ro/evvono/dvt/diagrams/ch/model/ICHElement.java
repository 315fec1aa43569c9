package ro.evvono.dvt.diagrams.ch.model;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * An element of a component hierarchy diagram model that leads to a source location.
 */
public interface ICHElement {

	/**
	 * The source location this element leads to.
	 */
	public GoToInfo getGoTo();
}
