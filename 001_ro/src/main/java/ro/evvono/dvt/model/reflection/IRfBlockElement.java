/*
 * Models a generate block of the design hierarchy, giving its expression, whether it is a loop,
 * else or case-others branch, and its index among generate constructs. The port and parameter
 * lookups inherited from the design element are overridden to return null, so callers must handle
 * null, not an empty list.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.model.IELDesign;

/**
 * HDL generate constructs.
 * <p/>
 * Warn: an if statement can contain a generated block construct !
 *
 */
public interface IRfBlockElement extends IELDesign, IRfDesignElement {
	public static final String GENERATE_BLOCK_UNIQUE_TAG = "@g:";

	String getExpression();

	boolean hasInstances();

	public boolean isLoopGenerate();

	public default boolean isElseGenerate() {
		return false;
	}

	public default boolean isCaseOthersGenerate() {
		return false;
	}

	/**
	 * -1 stands for an unknown index when not overridden.
	 */
	public default int getGenerateConstructIndex() {
		return -1;
	}

	public default IRfDesignElement getEntity() {
		return null;
	}

	@Override
	public default IRfPortElement getPortWithPrefix(String portName, int index) {
		return null;
	}

	@Override
	public default IRfNamedElement getParameterWithPrefix(String parameterName, int index) {
		return null;
	}

	@Override
	public default List<? extends IRfPortElement> getLocalPorts() {
		return null;
	}

	@Override
	public default List<? extends IRfPortElement> getPortsWithPrefix(String prefixElement, int index) {
		return null;
	}
}
