package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

public interface IRfClockingBlockElement extends IELDesign, IRfDesignElement {

	/**
	 * Returns if this clocking block element is the default block for the lexical scope in which it is declared
	 * - not the scope where it may be used
	 */
	public boolean isDefault();

	/**
	 * Unlike isDefault(), this may reflect a default set after the declaration; only the
	 * implementations decide.
	 */
	public boolean isSetAsDefault();

	public boolean isGlobal();

	/**
	 * The event control operator this block samples on.
	 */
	public HidOperator xGetEventControlEq();
}
