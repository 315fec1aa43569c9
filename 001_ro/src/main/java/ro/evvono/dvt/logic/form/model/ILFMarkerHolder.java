package ro.evvono.dvt.logic.form.model;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * A logic-form part that knows the source location it came from.
 */
public interface ILFMarkerHolder
{
	/**
	 * May be null; LFProgram returns null unless a subclass overrides it.
	 */
	public GoToInfo getGoToInfo();
}
