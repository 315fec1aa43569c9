package ro.evvono.dvt.model.reflection.util;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Contains a collection of static methods used to extract information from a {@link IHidOperator} objects, that represents a port connection
 * 
 */
public final class PortConnectionUtils extends AssociationUtils {

	/**
	 * Returns the {@link IHid} representing the port specified as hint for the actual argument
	 *
	 * @param portConnectionNode the node that represents the port connection
	 */
	public static final IHid getPortHid(
			final IHidOperator portConnectionNode) {

		// Each wrapper passes the port-connection qualifier, so the shared association helpers
		// read the operator as a port connection rather than a method argument.
		return getFormalHid(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Returns the name of the port specified as hint for the actual argument of the port connection
	 * 
	 * @param portConnectionNode the node that represents the port connection, not <code>null</code>
	 */
	@NotNull
	public static final String getPortName(
			final IHidOperator portConnectionNode) {

		return getFormalName(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Returns the node/hid from design that is connected to the port
	 *
	 * @param portConnectionNode the node that represents the port connection, not <code>null</code>
	 */
	public static final IHidObject getSignal(
			final IHidOperator portConnectionNode) {

		return getNiceActualPart(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Offers the {@link IHidOperator}'s actual part hierarchical ids constructed as specified by provided <code>flatteningOptions</code>.
	 * 
	 * @param portConnectionNode the node that represents the port connection, not <code>null</code>
	 * @param flatteningOptions used to flatten the actual(s)
	 */
	@NotNull
	public static final Set<IHid> getSignalHids(
			final IHidOperator portConnectionNode, final Set<HidFlatteningOption> flatteningOptions) {

		return getActualPartHids(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER, flatteningOptions);
	}

	public static final int getOffset(
			final IHidOperator portConnectionNode) {

		return getOperatorOffset(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}
	
	/**
	 * Returns the virtual offset of the port connection.
	 */
	public static final int getVirtualOffset(final IHidOperator operator) {
		return getOperatorVirtualOffset(operator, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	public static final int getLine(
			final IHidOperator portConnectionNode) {

		return getOperatorLine(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	public static final String toStringBuilder(
			final HidOperator portConnectionStub, final boolean addChildrenPrefix,
			final boolean addTypePrefix, final boolean addNamePrefix,
			final boolean useShortName, final boolean usePortName,
			final boolean addTemporaryPrefix, final LanguageKind language) {

		return toStringBuilder(portConnectionStub, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER, addChildrenPrefix, addTypePrefix, addNamePrefix, useShortName, usePortName, addTemporaryPrefix, language);
	}

	/**
	 * Returns the opening boundary of the port connection
	 *
	 * @param portConnectionNode the node that represents the port connection, not <code>null</code>
	 */
	public static final int getOpenBoundary(
			final IHidOperator portConnectionNode) {

		return getOperatorOpenBoundary(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Returns the closing boundary of the port connection
	 *
	 * @param portConnectionNode the node that represents the port connection, not <code>null</code>
	 */
	public static final int getClosedBoundary(
			final IHidOperator portConnectionNode) {

		return getOperatorCloseBoundary(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Tells is the queried port connection is an ordered unconnected argument
	 *
	 * @param portConnectionNode whose condition is of interest
	 */
	public static final boolean isOrderedUnconnected (
			final IHidOperator portConnectionNode) {

		return isOrderedUnconnected(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Tells is the queried port connection is an argument connected based on the order
	 *
	 * @param portConnectionNode whose condition is of interest
	 */
	public static final boolean isOrderedConnected (
			final IHidOperator portConnectionNode) {

		return isOrderedConnected(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	public static final boolean isDotStarConnected (
			final IHidOperator portConnectionNode) {

		// Delegates to the "ordered" form of the dot-star check, unlike the implicit-named query
		// below, which uses the "connected" form.
		return isDotStarOrdered (portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Tells if this port connection is left open.
	 * 
	 * @param portConnectionNode	whose state to be inspected
	 */
	public static final boolean isOpenUnconnected(
			final IHidOperator portConnectionNode) {

		// Open actuals are tested by a separate helper from unconnected actuals, so an open port
		// and a named-unconnected port are reported by different queries.
		return hasOpenActual(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Tells if this port connection connects the port implicitly by name
	 * 
	 * @param portConnectionNode	whose state to be inspected
	 */
	public static final boolean isImplicitNamedConnected(
			final IHidOperator portConnectionNode) {

		return isDotStarToConnected(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Tells if this port connection names the port and leaves it unconnected
	 * 
	 * @param portConnectionNode	whose state to be inspected
	 */
	public static final boolean isFullNamedUnconnected(
			final IHidOperator portConnectionNode) {

		// Uses the same helper as MethodCallUtils.isNamedUnconnected, only with the
		// port-connection qualifier.
		return isDotStarToUnconnected(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * Tells if this port connection names the port and connects it to an actual
	 * @param portConnectionNode	whose state to be inspected
	 */
	public static final boolean isFullNamedConnected(
			final IHidOperator portConnectionNode) {

		return isDotStarWithActual(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}

	/**
	 * 
	 * @return if this port connection expresses an <em>unconnected</em> connection
	 */
	public static final boolean isUnconnected(
			final IHidOperator portConnectionNode) {

		return hasUnconnectedActual(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}
	
	/**
	 * @return if this port connection expresses <em>ordered</em> connection
	 */
	public static final boolean isOrdered(
			final IHidOperator portConnectionNode) {

		return isOrdered(portConnectionNode, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
	}
}
