package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Named element representing a system verilog wait statement, wait_order or wait_fork statement
 * <p>
 *
 */
public interface IRfWaitElement extends IRfNamedElement {
	/**
	 * The values returned by getKind.
	 */
	int WAIT = 0;
	int WAIT_FORK = 1;
	int WAIT_ORDER = 2;

	/**
	 * Gets a flag indicating if the wait is a wait fork statement
	 */
	boolean isWaitFork();

	/**
	 * Gets a flag indicating if the wait is a wait_order statement
	 */
	boolean isWaitOrder();

	int getKind();

	IHidObject getExpression();
}
