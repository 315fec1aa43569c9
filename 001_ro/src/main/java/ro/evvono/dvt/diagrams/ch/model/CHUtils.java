package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.NecessaryComponents;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHActionFlags;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.ch.utils.CHPermanentFilter;
import ro.evvono.dvt.diagrams.ch.utils.ICHFilter;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * CHUVMComponent model specific utility methods.
 */
public class CHUtils {
	public static final int DEFAULT_DEPTH = 2;
	public static final boolean ENABLED = true;

	/**
	 * Create a new {@link CHRoot sub-root} from the given seed and subordinate components required by the {@link ICHDiagram requesting diagram}.
	 * 
	 * @param seed
	 *            from which to create the sub-root
	 * @return sub-root possibly containing only a subtree found below seed
	 * @throws DCanceledException
	 */
	public static CHRoot createSubRoot(ICHDiagram seed, DProgressMonitor monitor) throws DCanceledException {
		// The monitor is handed to the mixed-language manager, so cancellation of the sub-root
		// build surfaces as DCanceledException from here.
		return RfMixedLangManager.getInstance().makeSubRoot(seed, monitor);
	}

	/**
	 * Recursively and deeply copies the {@code original} component tree. For each {@link CHPort}, including
	 * the ones from the {@code original} component, creates a new mapping in the {@code portMap}.
	 *
	 * @param original
	 *            components to copy
	 * @param parent
	 *            newly created container for the copy
	 * @param portMap
	 *            original to copy port map
	 * @param maxDepth
	 *            depth from the copy root beyond which copies are hidden
	 *
	 * @return deep copy of {@code original}
	 * @throws DCanceledException
	 */
	public static CHUVMComponent copyComponentTree(CHUVMComponent original, CHUVMComponent parent, Map<CHPort, CHPort> portMap, int maxDepth,
			int[] actualDepth, DProgressMonitor monitor) throws DCanceledException {
		// Checked once per component, so a cancel request stops the copy between components rather
		// than mid-component.
		monitor.checkCanceled();
		// copy the component withou any relation, except the parent one, if available
		CHUVMComponent copy = original.copyWithParent(parent);
		// Focus and filter flags from the original must not leak into the copy; the copy's
		// visibility is decided afresh below.
		resetFlags(copy);
		// request a notify without preceding call to outline to ensure the filtered connections can access a
		// runtime copy
		copy.requestNotify();

		// Depth is counted from the copy root: root 0, its children 1, grandchildren 2. With
		// maxDepth 2 (DEFAULT_DEPTH), depth 3 and deeper are hidden and disabled.
		if (parent != null) {
			parent.addChild(copy);
			// add to the copy depth
			copy.setLevel(parent.getDepth() + 1);
			// update the actual depth of the copied tree
			actualDepth[0] = Math.max(copy.getDepth(), actualDepth[0]);
		} else {
			// only for copy root
			copy.setLevel(0);
			// The copy root itself is never enabled, whatever maxDepth is.
			copy.setEnabled(false);
		}

		if (copy.getDepth() > maxDepth) {
			// toggle visibility
			copy.setVisibleIf(false, true);
			copy.setEnabled(false);
		}

		// maintain a mapping between the original ports and the copies
		for (CHPort oldPort : original.getPorts()) {
			// Ports are copied before children so that every port of the subtree, including the
			// root's own, is in portMap before connections are rebuilt.
			CHPort newPort = oldPort.copyInto(copy);
			// request notify for new port
			newPort.requestNotify();
			copy.addPort(newPort);
			// Later lookups in connectComponentPorts rely on this map; a port missing here makes
			// its connections be skipped.
			portMap.put(oldPort, newPort);
		}

		// recursive copy of children
		for (CHContainer oldChild : original.getChildren()) {
			// Children that are not CHUVMComponent are dropped from the copy, which
			// connectComponentPorts relies on when it casts every child.
			if (!(oldChild instanceof CHUVMComponent)) {
				// copies only subordinate components
				continue;
			}
			CHUVMComponent oldUvm = (CHUVMComponent) oldChild;
			copyComponentTree(oldUvm, copy, portMap, maxDepth, actualDepth, monitor);
			// mapping children to children is performed when recurring
		}

		return copy;
	}

	/**
	 * Recursively goes through all of the port children of {@code from} and re-creates missing connections above;
	 * Connections that are already mapped are ignored.
	 * <p>
	 * Ensures that a port linked in a copy underlying component is linked (at least) in the where the copying was
	 * initiated.
	 * 
	 * @param copy
	 *            from which to add connections from {@code copy} to {@code target}
	 * @param root
	 *            {@link CHDesign} to add the new connections to
	 * @param portMap
	 *            to be used in locating matching remote source or target
	 * @param monitor
	 * @throws DCanceledException
	 *             because of execution cancellation
	 */
	public static void connectComponentPorts(CHUVMComponent copy, CHDesign root, Map<CHPort, CHPort> portMap,
			List<CHConnection> outConnections, Map<CHConnection, CHConnection> connectionMap, DProgressMonitor monitor)
			throws DCanceledException {
		// Must run after copyComponentTree has filled portMap; connections are resolved only
		// through that map.
		monitor.checkCanceled();
		for (CHPort port : copy.getPorts()) {
			for (CHConnection connection : port.getConnections()) {
				CHPort newSource = portMap.get(connection.getSource());
				CHPort newTarget = portMap.get(connection.getTarget());

				// Only connections whose source lies inside the copied tree are recreated;
				// connections entering from outside are picked up from the other side or not at
				// all.
				if (newSource == null) {
					// this port was not copied
					continue;
				}

				if (newTarget == null) {
					// A target outside the copy is copied onto the design root and remembered, so
					// later connections to the same port reuse this copy instead of making
					// another.
					newTarget = connection.getTarget().copyInto(root);
					// copyInto can return null, for example a CHVif refuses any context that is
					// not a CHUVMComponent.
					if (newTarget == null) {
						// this port is not yet in the model
						continue;
					}
					newTarget.requestNotify();
					// copied connection references an existing port, outside the copy; replace it by reference
					portMap.put(connection.getTarget(), newTarget);
					// add this port to the design
					root.addPort(newTarget);
				}

				// Checked after the target is mapped so a connection seen from both endpoints is
				// still created only once.
				CHConnection mappedConnection = connectionMap.get(connection);
				if (mappedConnection != null) {
					// this connection was already set-up
					continue;
				}

				// copy the connection between the mapped ports
				CHConnection newConnection = connection.copyWith(newSource, newTarget);

				newConnection.setVisible(true);
				connectionMap.put(connection, newConnection);

				// update the references on added ports
				newTarget.addConnection(newConnection);
				newSource.addConnection(newConnection);
				outConnections.add(newConnection);

				// Parents are refreshed so the figures pick up the new connection.
				newSource.getParent().refresh();
				newTarget.getParent().refresh();
			}
		}
		for (CHContainer child : copy.getChildren()) {
			// Cast without a check: copyComponentTree only ever adds CHUVMComponent children, so
			// any other child here throws ClassCastException.
			CHUVMComponent uvmChild = (CHUVMComponent) child;
			connectComponentPorts(uvmChild, root, portMap, outConnections, connectionMap, monitor);
		}
	} // connectComponentPorts()

	/**
	 * Checks if there is a connection connected to given port and they are visible (they both have visible owners and
	 * theese are visible up to the design).
	 *
	 * @param port
	 *            given port
	 * @return <code>true</code> if there is a connection connected to given port. Otherwise <code>false</code>.
	 */
	public static boolean isPortLinked(CHPort port) {
		// Null ports and ports without connections count as unlinked.
		if (port == null) {
			return false;
		}
		if (port.getConnections().isEmpty()) {
			return false;
		}

		for (CHConnection connection : port.getConnections()) {
			CHPort src = connection.getSource();
			CHPort dst = connection.getTarget();
			// A connection counts only when shown and both endpoints and all their ancestors are
			// visible; one hidden container anywhere above hides it.
			if (connection.isVisible() && src.isVisible() && dst.isVisible() && isVisibleUpTree(src) && isVisibleUpTree(dst)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if object have at least one visible port.
	 *
	 * @param container
	 *            container to be checked
	 * @return <code>true</code> if there container have at least one visible port. Otherwise <code>false</code>.
	 */
	public static boolean hasVisiblePort(CHContainer container) {
		if (container == null) {
			return false;
		}
		if (container.getPorts().isEmpty()) {
			return false;
		}
		for (CHPort port : container.getPorts()) {
			if (port.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if a component has visible children.
	 *
	 * @param container
	 *            given component
	 * @return <code>true</code> if there is a visible child. Otherwise <code>false</code>.
	 */
	public static boolean hasVisibleChild(CHContainer container) {
		if (container == null) {
			return false;
		}
		if (container.getChildren().isEmpty()) {
			return false;
		}
		for (CHContainer child : container.getChildren()) {
			if (child.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if given {@link CHObject CHObject} and all its parents are visible.
	 * 
	 * @param object
	 *            to be checked
	 */
	public static boolean isVisibleUpTree(CHObject object) {
		// Reaching the top without a hidden ancestor means visible; the object's own visibility is
		// not checked here.
		if (object.getParent() == null) {
			// no parent, always visible
			return true;
		}
		if (!object.getParent().isVisible()) {
			return false;
		}
		return isVisibleUpTree(object.getParent());
	}

	/**
	 * Checks if a container is an ancestor of a child
	 * 
	 * @param parent
	 *            to check
	 * @param child
	 *            to check
	 * @return {@code true} if {@code parent} container is the parent or grandparent of {@code child}
	 */
	public static boolean isAncestor(CHContainer parent, CHContainer child) {
		// The child itself is not an ancestor; only strict parents up to the top are compared, by
		// identity.
		CHContainer current = child.getParent();
		if (current == null) {
			return false;
		}
		do {
			if (current == parent) {
				return true;
			}
			current = current.getParent();
		} while (current != null);
		return false;

	}

	/**
	 * Apply filters on a given uvm component.
	 *
	 * @param root
	 *            input component for diagram
	 * 
	 * @param config
	 *            diagram configuration
	 * 
	 * @throws DCanceledException
	 * 
	 */
	public static void applyFilters(CHRoot root, CHConfig config, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		// safety net for use of this utility method without care
		if (root == null || root == CHRoot.EMPTY) {
			return;
		}
		// Stored exclude filters are migrated before any filter is read.
		PrefConst.migrateDiagramExcludeFilters();

		// apply permanent filter
		CHPermanentFilter.INSTANCE.filter(root, monitor);

		// gets the tree's node
		CHUVMComponent root2 = root.getComponent();
		// Filters run in configuration order, and a later filter's include can re-show what an
		// earlier one hid.
		if (config.isFilterEnabled()) {
			for (ICHFilter filter : config.getFilters().getFilters()) {
				// subordinate children always follow their parents
				applyFilterRecursive(root2, filter, config, root.getLanguage(), monitor);
				// connections of the design are filtered against the same filter
				for (CHConnection connection : root.getConnections()) {
					applyConnectionFilter(connection, filter);
				}
			}
		}

		// The design level is always pruned; the component tree only when the configuration asks
		// for it.
		hideUnconnectedPorts(root.getDesign());
		hideEmptyContainers(root.getDesign());

		// Ports are hidden before containers are pruned so containers left with no visible ports
		// disappear as well.
		if (config.isHideUnconnectedPorts()) {
			hideUnconnectedPorts(root2);
		}
		if (config.isHideEmptyContainers()) {
			hideEmptyContainers(root2);
		}

	} // applyFilters()

	/**
	 * Recursively iterates all children of an uvm component and applies given filter.
	 *
	 * @param component
	 *            the given uvm component
	 * @param filter
	 *            filter to apply
	 * @param config
	 *            diagram configuration
	 * @param languageKind
	 *            {@link LanguageKind Language kind}, required by some filter types
	 */
	private static void applyFilterRecursive(CHUVMComponent component, ICHFilter filter, CHConfig config,
			LanguageKind languageKind, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		// deepest hierarchy is tested first
		for (CHContainer container : component.getChildren()) {
			if (container instanceof CHUVMComponent) {
				applyFilterRecursive((CHUVMComponent) container, filter, config, languageKind, monitor);
			}
		}
		applyPortFilter(component, languageKind, filter);
		applyComponentFilter(component, languageKind, filter);
	}

	/**
	 * Apply filter to the given connection.
	 *
	 * @param connection
	 * @param filter
	 */
	private static void applyConnectionFilter(CHConnection connection, ICHFilter filter) {
		if (!filter.getKinds().contains(ICHFilter.CHFilterKind.TRANSACTION_TYPE)) {
			return;
		}
		// For a non-UVM source the type stays null and the matched string ends in "null".
		String connectionType = null;
		if (connection.getSource() instanceof CHUVMPort) {
			final CHUVMPort uvmPort = (CHUVMPort) connection.getSource();
			connectionType = uvmPort.getPortType();
		}
		String common = getCommonPath(connection);
		// Exclude is tested before include, so a connection matching both stays shown.
		if (filter.matchesPath(common + connectionType, false)) {
			connection.setVisible(false);
		}
		if (filter.matchesPath(common + connectionType, true)) {
			connection.setVisible(true);
		}
	}

	/**
	 * Hides all {@link CHPort ports} below the given {@link CHUVMComponent}, applying a
	 * {@link ICHFilter.CHFilterKind#PORT port path filter} or a {@link ICHFilter.CHFilterKind#PORT_TYPE port type filter}.
	 *
	 * @param component
	 *            to check
	 * @param languageKind
	 *            kind of the filter
	 * @param filter
	 *            to apply
	 */
	private static void applyPortFilter(CHUVMComponent component, LanguageKind languageKind, ICHFilter filter) {
		if (!filter.getKinds().contains(ICHFilter.CHFilterKind.PORT) && !filter.getKinds().contains(ICHFilter.CHFilterKind.PORT_TYPE)) {
			return;
		}
		for (CHPort port : component.getPorts()) {
			// Patterns match a slash path plus name, e.g. id "top.env.port" gives "top/env/" and
			// then the port name.
			String packageName = getPackagePath(port);
			if ((filter.getKinds().contains(ICHFilter.CHFilterKind.PORT) && filter.matchesPath(packageName + port.getName(), false))
					|| (filter.getKinds().contains(ICHFilter.CHFilterKind.PORT_TYPE) && 
							filter.matchesPath(packageName + port.getLabel(languageKind, false), false))) {
				// Exclude then include, as for connections: an include match overrides an exclude
				// match.
				port.setVisibleIf(false, port.isEnabled());
			}
			if ((filter.getKinds().contains(ICHFilter.CHFilterKind.PORT) && filter.matchesPath(packageName + port.getName(), true))
					|| (filter.getKinds().contains(ICHFilter.CHFilterKind.PORT_TYPE) && 
							filter.matchesPath(packageName + port.getLabel(languageKind, false), true))) {
				port.setVisibleIf(true, port.isEnabled());
			}
		}
	}

	/**
	 * Hides the given {@link CHUVMComponent}, applying a {@link ICHFilter.CHFilterKind#INSTANCE instance path filter}
	 * or a {@link ICHFilter.CHFilterKind#TYPE type filter}.
	 * 
	 * @param component
	 *            to check
	 * @param languageKind
	 *            kind of the filter
	 * @param filter
	 *            to apply
	 */
	private static void applyComponentFilter(CHUVMComponent component, LanguageKind languageKind, ICHFilter filter) {
		if (!filter.getKinds().contains(ICHFilter.CHFilterKind.INSTANCE) && !filter.getKinds().contains(ICHFilter.CHFilterKind.TYPE)) {
			return;
		}
		String typeName = component.getLabel(languageKind, false);
		String packageName = getPackagePath(component);
		if ((filter.getKinds().contains(ICHFilter.CHFilterKind.INSTANCE) && filter.matchesPath(packageName + component.getName(), false))
				|| (filter.getKinds().contains(ICHFilter.CHFilterKind.TYPE) && filter.matchesPath(packageName + typeName, false))) {
			component.setVisibleIf(false, component.isEnabled());
		}
		// except when the UVMComponent's subordinate children are specifically accepted
		if ((filter.getKinds().contains(ICHFilter.CHFilterKind.INSTANCE) && filter.matchesPath(packageName + component.getName(), true))
				|| (filter.getKinds().contains(ICHFilter.CHFilterKind.TYPE) && filter.matchesPath(packageName + typeName, true))) {
			component.setVisibleIf(true, component.isEnabled());
			CHContainer parent = component.getParent();
			// The loop stops below the topmost container, so the top of the tree is never changed
			// here.
			while (parent != null && parent.getParent() != null) {
				// all parents of the accepted one become valid
				parent.setVisibleIf(true, component.isEnabled());
				parent = parent.getParent();
			}
		}
	}

	/**
	 * Reports the package path of the given object
	 */
	public static String getPackagePath(CHObject component) {
		String packageName = component.getId();
		if (packageName == null || packageName.isEmpty()) {
			return "";
		}
		// Keeps everything up to the last dot and turns dots into slashes: "a.b.c" becomes "a/b/",
		// an id with no dot becomes "".
		return packageName.substring(0, packageName.lastIndexOf('.') + 1).replaceAll("\\.", "/");
	}

	/**
	 * Reports the path of the closest common ancestor of source and target, as a slash separated list of components.
	 */
	public static String getCommonPath(CHConnection conn) {
		CHPort src = conn.getSource();
		CHPort tgt = conn.getTarget();
		// Any connection touching a design-level port is matched under "DESIGN/" regardless of the
		// other end.
		if (src.getParent() instanceof CHDesign || tgt.getParent() instanceof CHDesign) {
			return "DESIGN/";
		}

		List<CHContainer> ancestor = new ArrayList<CHContainer>();

		CHContainer parent = src.getParent();
		while (parent != null) {
			ancestor.add(parent);
			parent = parent.getParent();
		}

		parent = tgt.getParent();
		// The first ancestor of the target also found on the source's chain is the closest common
		// ancestor; with none the path is "".
		while (parent != null && !ancestor.contains(parent)) {
			parent = parent.getParent();
		}
		return parent != null ? parent.getId().replaceAll("\\.", "/") + "/" : "";
	}

	/**
	 * Hides ports that do not have at least one visible connection.
	 *
	 * @param container
	 *            to be checked
	 */
	public static void hideUnconnectedPorts(final CHContainer container) {
		if (container == null) {
			return;
		}

		// Only CHUVMComponent children are visited, and children before the container's own ports.
		for (CHContainer child : container.getChildren()) {
			if (child instanceof CHUVMComponent) {
				hideUnconnectedPorts(child);
			}
		}

		for (CHPort port : container.getPorts()) {
			if (!isPortLinked(port)) {
				port.setVisibleIf(false, port.isEnabled());
				// toggleFlag flips the flag, so a port hidden twice ends with FILTERED cleared;
				// resetFlags on copy avoids starting in the wrong state.
				port.toggleFlag(CHParameters.CHParametersFlag.FILTERED);
			}
		}
	}

	/**
	 * Hides branches of tree which contain none visible port.
	 *
	 * @param container
	 *            given root container
	 */
	private static void hideEmptyContainers(final CHContainer container) {
		// Already hidden branches are left alone, including their flags.
		if (container == null || !container.isVisible()) {
			return;
		}

		// Children first, so a container whose children were all just hidden is itself hidden.
		for (CHContainer child : container.getChildren()) {
			hideEmptyContainers(child);
		}

		if (hasVisiblePort(container) || hasVisibleChild(container)) {
			return;
		}

		container.setVisibleIf(false, container.isEnabled());
		container.toggleFlag(CHParameters.CHParametersFlag.FILTERED);
	}

	/**
	 * Handles a CHActionDiagram. Calls the method which fill collections with connections, interface connections, ports
	 * to be displayed.
	 * 
	 * @param action
	 *            diagram
	 * @param root
	 *            which contains the parents and the children of the diagram
	 */
	public static void handleAction(CHActionDiagram action, final CHRoot root) {
		ArrayList<CHConnection> connections = new ArrayList<>();
		ArrayList<CHConnection> interfaceConnections = new ArrayList<>();
		ArrayList<CHPort> componentsWithConnection = new ArrayList<>();
		CHConfig config = action.getConfig();
		if (config == null || config.getActionFlag() == null) {
			return;
		}

		DCHActionFlags flag = config.getActionFlag();
		switch (flag) {
			case SHOW_CONNECTIONS:
				NecessaryComponents pair = new NecessaryComponents();
				// The NecessaryComponents built on the previous line is replaced at once; only the
				// returned one is used.
				pair = collectConnectionComponents(action, root);
				connections.addAll(pair.connections);
				interfaceConnections.addAll(pair.interfaceConnections);
				componentsWithConnection.addAll(pair.ports);
				break;
			case SHOW_SOURCES:
			case SHOW_DESTINATIONS:
				// A null result means there were no connections or no source and destination
				// ports, and nothing is collected.
				pair = collectNecessaryComponents(action, root);
				if (pair != null) {
					connections.addAll(pair.connections);
					interfaceConnections.addAll(pair.interfaceConnections);
					componentsWithConnection.addAll(pair.ports);
				}
				break;
			case EXPAND:
				focusContainers(action.getContainers(), root);
				break;
			case COLLAPSE:
				unfocusContainers(action.getContainers());
				break;
			default:
				break;
		}

		// the visibility of elements in diagram is affected only for this subset of diagram actions
		if (flag == DCHActionFlags.SHOW_CONNECTIONS || flag == DCHActionFlags.SHOW_DESTINATIONS
				|| flag == DCHActionFlags.SHOW_SOURCES) {
			// With no matching connection, only the path to the selected port is kept visible.
			if (connections.isEmpty()) {
				updateContainerVisibilityForPort(root.getComponent(), action.getPort());
			}
			if (!connections.isEmpty()) {
				// Interface connections are shown only together with at least one matching regular
				// connection.
				connections.addAll(interfaceConnections);
				root.setConnections(connections);
			}
			if (!componentsWithConnection.isEmpty()) {
				updateContainerVisibility(root.getComponent(), componentsWithConnection, action.getPort());
			}
		}
	}

	/**
	 * Collect from the left tree only the components connected
	 * 
	 * @param actionDiagram
	 * @param root
	 * @return a pair which stores the collected connections and components
	 */
	private static NecessaryComponents collectConnectionComponents(CHActionDiagram actionDiagram, final CHRoot root) {
		NecessaryComponents pair = new NecessaryComponents();
		// collecting from the left tree of the diagram
		for (CHConnection connection : root.getConnections()) {
			// Ports are matched by equal name and an id containing the selected port's id, not by
			// identity.
			if (connection.getTarget().getName().equals(actionDiagram.getPort().getName())
					&& connection.getTarget().getId().contains(actionDiagram.getPort().getId())) {
				pair.connections.add(connection);
				// A source may be added more than once; only the selected end is deduplicated.
				pair.ports.add(connection.getSource());
				if (pair.ports.indexOf(connection.getTarget()) == -1) {
					pair.ports.add(connection.getTarget());
				}
			} else if (connection.getSource().getName().equals(actionDiagram.getPort().getName())
					&& connection.getSource().getId().contains((actionDiagram.getPort().getId()))) {
				pair.connections.add(connection);
				pair.ports.add(connection.getTarget());
				if (pair.ports.indexOf(connection.getSource()) == -1) {
					pair.ports.add(connection.getSource());
				}
			} else if (connection.getSource().getKind().equals(CHPort.Kind.INTERFACE)) {
				pair.interfaceConnections.add(connection);
			} else {
				// Unrelated non-interface connections are hidden in the root's own list.
				connection.setVisible(false);
			}
		}
		return pair;
	}

	/**
	 * Collect all the source and destination agents of the diagram
	 * 
	 * @param actionDiagram
	 * @param root
	 * @return a pair which stores all the source and destination agents of the diagram and their connections with other
	 *         components
	 */
	private static NecessaryComponents collectNecessaryComponents(CHActionDiagram actionDiagram, final CHRoot root) {
		NecessaryComponents pair = new NecessaryComponents();
		List<CHConnection> connections = root.getConnections();
		if (connections == null) {
			return null;
		}
		List<CHPort> sourcePorts = actionDiagram.getSourcePorts();
		List<CHPort> destinationPorts = actionDiagram.getDestinationPorts();
		// At least one of the two lists must be present; either alone is enough.
		if (destinationPorts == null && sourcePorts == null) {
			return null;
		}
		for (CHConnection connection : connections) {
			CHPort sourcePort;
			CHPort targetPort;
			boolean inConnection = false;

			// Direction is normalized so sourcePort is always the sending end, whichever way the
			// connection was stored.
			sourcePort = !connection.isFixed() ? connection.getSource() : connection.getTarget();
			targetPort = !connection.isFixed() ? connection.getTarget() : connection.getSource();
			if (connection.getSource().getKind().equals(CHPort.Kind.INTERFACE)) {
				// Interface connections are collected unconditionally and never hidden here.
				pair.interfaceConnections.add(connection);
			} else if (!isConnectionCollected(pair, connection)) {
				// searching for connections which have destination or source components as source or destination
				// components
				if (destinationPorts != null) {
					for (CHPort port : destinationPorts) {
						// Bidirectional ports match at either end of the connection; other
						// destination ports only at the receiving end.
						if (port.getDirection() == CHPort.DirectionKind.BIDIRECTIONAL) {
							boolean found = collectMatchingConnection(pair, connection, port);
							if (!inConnection) {
								inConnection = found;
							}
						} else if (targetPort.getName().equals(port.getName())
								&& targetPort.getId().contains(port.getId())) {
							if (pair.connections.indexOf(connection) == -1) {
								for (CHConnection portConnection : targetPort.getConnections()) {
									if (portConnection.isSameConnection(connection)) {
										portConnection.setVisible(true);
									}
								}
								pair.connections.add(connection);
								pair.ports.add(sourcePort);
								if (pair.ports.indexOf(targetPort) == -1) {
									pair.ports.add(targetPort);
								}
								if (!inConnection) {
									inConnection = true;
								}
							}
						}
					}
				}
				if (sourcePorts != null) {
					// searching for connections which have destination or source components as source or destination
					// components
					for (CHPort port : sourcePorts) {
						if (port.getDirection() == CHPort.DirectionKind.BIDIRECTIONAL) {
							boolean found = collectMatchingConnection(pair, connection, port);
							if (!inConnection) {
								inConnection = found;
							}
						} else if (sourcePort.getName().equals(port.getName())
								&& sourcePort.getId().contains(port.getId())) {
							if (pair.connections.indexOf(connection) == -1) {
								for (CHConnection portConnection : port.getConnections()) {
									if (portConnection.isSameConnection(connection)) {
										portConnection.setVisible(true);
									}
								}
								pair.connections.add(connection);
								pair.ports.add(targetPort);
								if (pair.ports.indexOf(sourcePort) == -1) {
									pair.ports.add(sourcePort);
								}
								if (!inConnection) {
									inConnection = true;
								}
							}
						}
					}
				}
				// Connections matching neither list are hidden, matched ones shown.
				if (!inConnection) {
					connection.setVisible(false);
				} else {
					connection.setVisible(true);
				}
			}
		}
		return pair;
	}

	/**
	 * Checks if a connection is collected in the pair
	 * 
	 * @param pair
	 * @param connection
	 * @return <code>true</code> if the connection is already in the pair
	 *         <code>false</code>, otherwise
	 */
	private static boolean isConnectionCollected(NecessaryComponents pair, CHConnection connection) {
		for (CHConnection con : pair.connections) {
			if (connection.isSameConnection(con)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Search for connection which has the search port as a source or destination
	 * 
	 * @param pair
	 * @param con
	 *            final connection
	 * @param portSearch
	 *            search port
	 * @return <code>true</code> if connection has portSearch as source or destination and is added to the pair
	 *         <code>false</code>, otherwise
	 */
	private static boolean collectMatchingConnection(NecessaryComponents pair, CHConnection con, CHPort portSearch) {
		// Already collected by identity; isConnectionCollected uses matches() instead.
		if (pair.connections.indexOf(con) != -1) {
			return false;
		}
		CHPort source = con.getSource();
		CHPort target = con.getTarget();
		if ((source.getName().equals(portSearch.getName()) && source.getId().contains(portSearch.getId()))
				|| (target.getName().equals(portSearch.getName()) && target.getId().contains(portSearch.getId()))) {
			pair.connections.add(con);
			if (pair.ports.indexOf(target) == -1) {
				pair.ports.add(target);
			}
			if (pair.ports.indexOf(source) == -1) {
				pair.ports.add(source);
			}
			return true;
		}
		return false;
	}

	/**
	 * Recursively check and update the components visibility in tree based on collected components from the left tree
	 * 
	 * @param container
	 * @param componentsWithConnection
	 *            those collected from the left tree
	 * @param leftTreeConnection
	 *            port of the action diagram
	 */
	private static void updateContainerVisibility(CHContainer container, ArrayList<CHPort> componentsWithConnection,
			CHPort leftTreeConnection) {
		if (container == null || leftTreeConnection == null) {
			return;
		}
		// A container stays visible if any child stays visible or one of its ports was collected.
		if (container.getChildren() != null && !container.getChildren().isEmpty()) {
			int childrenCount = container.getChildren().size();
			for (CHContainer child : container.getChildren()) {
				updateContainerVisibility(child, componentsWithConnection, leftTreeConnection);
				if (!child.isVisible()) {
					childrenCount--;
				}
			}
			// The selected port is marked focused wherever an equally named port with a containing
			// id appears.
			Boolean hasAConnection = false;
			for (CHPort port : container.getPorts()) {
				if (componentsWithConnection.indexOf(port) != -1) {
					hasAConnection = true;
				}
				if (leftTreeConnection != null && !port.isValid()
						&& port.getName().equals(leftTreeConnection.getName())
						&& port.getId().contains(leftTreeConnection.getId())) {
					port.setValid(true);
				}
			}
			if (childrenCount == 0 && !hasAConnection) {
				container.setVisible(false);
			}
		}
		// Leaves are hidden unless one of their ports was collected.
		if (container.getChildren() == null || container.getChildren().isEmpty()) {
			Boolean hasAConnection = false;
			for (CHPort port : container.getPorts()) {
				if (componentsWithConnection.indexOf(port) != -1) {
					hasAConnection = true;
				}
				if (leftTreeConnection != null && !port.isValid()
						&& port.getName().equals(leftTreeConnection.getName())
						&& port.getId().contains((leftTreeConnection.getId()))) {
					port.setValid(true);
				}
			}
			if (!hasAConnection) {
				container.setVisible(false);
			}
		}
	}

	/**
	 * Makes visible left tree parents of action diagram
	 * 
	 * @param container
	 * @param leftTreeConnection
	 *            port of the action diagram
	 */
	private static void updateContainerVisibilityForPort(CHContainer container, CHPort leftTreeConnection) {
		if (container == null || leftTreeConnection == null) {
			return;
		}
		if (container.getChildren() != null && !container.getChildren().isEmpty()) {
			int childrenCount = container.getChildren().size();
			for (CHContainer child : container.getChildren()) {
				updateContainerVisibilityForPort(child, leftTreeConnection);
				if (!child.isVisible()) {
					childrenCount--;
				}
			}
			for (CHPort port : container.getPorts()) {
				if (leftTreeConnection != null && !port.isValid()
						&& port.getName().equals(leftTreeConnection.getName())
						&& port.getId().contains(leftTreeConnection.getId())) {
					port.setValid(true);
				}
			}
			// A container with no visible children is hidden unless it matches the selected port's
			// parent by name and id.
			if (childrenCount == 0 && leftTreeConnection != null
					&& (!container.getName().equals(leftTreeConnection.getParent().getName())
					|| !container.getId().contains(leftTreeConnection.getParent().getId()))) {
				container.setVisible(false);
			}
		}
		if (container.getChildren() == null || container.getChildren().isEmpty()) {
			if (leftTreeConnection != null
					&& (!container.getName().equals(leftTreeConnection.getParent().getName())
					|| !container.getId().contains(leftTreeConnection.getParent().getId()))) {
				container.setVisible(false);
			}
			for (CHPort port : container.getPorts()) {
				if (leftTreeConnection != null && !port.isValid()
						&& port.getName().equals(leftTreeConnection.getName())
						&& port.getId().contains(leftTreeConnection.getId())) {
					port.setValid(true);
				}
			}
		}
	}

	/**
	 * Resets the flags on the given container
	 */
	static void resetFlags(CHContainer copy) {
		if (copy == null) {
			return;
		}

		CHParameters params = copy.getParameters();
		// Only focus and filter flags are cleared; other parameter flags are kept.
		params.clear(CHParameters.CHParametersFlag.IS_FOCUSED);
		params.clear(CHParameters.CHParametersFlag.FILTERED);
	}

	/**
	 * Shows all the children of containers, their ports and connections of those ports
	 * 
	 * @param containers
	 *            set of focused containers
	 * @param root
	 *            {@link CHRoot} in which the containers belong
	 */
	public static void focusContainers(Set<CHContainer> containers, final CHRoot root) {
		if (containers == null || containers.isEmpty()) {
			return;
		}
		for (CHContainer container : containers) {
			for (CHContainer child : container.getChildren()) {
				child.setVisible(true);
				child.setEnabled(true);
				for (CHPort port : child.getPorts()) {
					port.setVisible(true);
					port.setEnabled(true);
					for (CHConnection conn : port.getConnections()) {
						conn.setVisible(true);
						// Only connection targets are revealed, together with all their ancestors.
						showPortPath(root, conn.getTarget());
					}
				}
			}
			container.setSelected(true);
			// toggleFlag flips IS_FOCUSED, so focusing an already focused container clears the
			// flag.
			container.toggleFlag(CHParameters.CHParametersFlag.IS_FOCUSED);
		}
	}


	/**
	 * Makes the port and, when applicable, its parents visible.
	 *
	 * @param root
	 *            on which to alter visibility
	 * @param portPath
	 *            port to show
	 */
	private static void showPortPath(final CHRoot root, CHPort portPath) {
		if (root == null || portPath == null) {
			return;
		}

		portPath.setVisible(true);
		// Detached ports are shown but their parents are left unchanged.
		if (!portPath.isAttached()) {
			return;
		}
		CHContainer parent = portPath.getParent();
		while (parent != null) {
			parent.setVisible(true);
			parent = parent.getParent();
		}
	}

	/**
	 * Unfocuses all the children of focused containers and unlink the connections of those ports
	 * 
	 * @param containers
	 *            set of focused containers that need to be unfocused
	 */
	public static void unfocusContainers(Set<CHContainer> containers) {
		if (containers == null || containers.isEmpty()) {
			return;
		}
		for (CHContainer container : containers) {
			// An explicit stack walks the whole subtree, hiding and disabling every descendant,
			// its ports and their connections.
			Deque<CHContainer> stack = new ArrayDeque<>();
			stack.push(container);
			while (!stack.isEmpty()) {
				CHContainer tmp = stack.pop();
				// Iterate through all the children and unfocuse them and their ports
				for (CHContainer child : tmp.getChildren()) {
					child.setVisible(false);
					child.setEnabled(false);
					stack.push(child);
					for (CHPort port : child.getPorts()) {
						port.setVisible(false);
						port.setEnabled(false);
						for (CHConnection conn : port.getConnections()) {
							conn.setVisible(false);
						}
					}
				}
				// Each visited container is unfocused, but the flag is toggled only on the top
				// container.
				tmp.setSelected(false);
			}
			container.toggleFlag(CHParameters.CHParametersFlag.IS_FOCUSED);
		}
	}

}
