/*
 * Static helpers for refactorings that connect or change module ports. They map model elements and
 * node paths to the design elements behind them, collect and wrap instances, and validate a
 * requested change. isPortConnected derives a per-port boolean from an instance's connection list,
 * matching by name on unordered instances and by port position otherwise, and falls back to a
 * caller-given default. checkPortDirectionWidth and the two self-reference checks return null when
 * the change is allowed, or else a message saying why not. The self-reference checks walk both
 * nodes up to their common ancestor and fail when two nodes on that route resolve to the same
 * design element.
 */
package ro.evvono.vlogdt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class VlogRefactorDesignElementUtils extends DVTRefactorDesignElementUtils{

	/**
	 * Searches the ports, parameters, instances and fields of a module by prefix.
	 */
	public static IRfNamedElement findElementByPrefix(String prefix, IRfDesignElement module) {

		// The lookup order is ports, parameters, instances, then fields of an RfModule, and the
		// first hit wins.
		IRfPortElement port = module.getPortWithPrefix(prefix, 1);
		if (port != null)
			return port;
		IRfNamedElement param = module.getParameterWithPrefix(prefix, 1);
		if (param != null)
			return param;
		IRfNamedElement instance = module.getInstanceWithPrefix(prefix, 1);
		if (instance != null)
			return instance;
		if (module instanceof RfModule) {
			IRfNamedElement fc = ((RfModule) module).getFieldWithPrefix(prefix, 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			if (fc != null)
				return fc;
		}

		// At this point instance is null, so the result is null when nothing matches.
		return instance;
	}

	public static List<IRfDesignElement> getNodeDesignElements(DVTNode nodeIn, DVTNode additionalNodeIn) {
		List<IRfDesignElement> designElements = new ArrayList<IRfDesignElement>();

		// Each node adds at most one entry, node first and then the additional node; null nodes
		// and nodes with no design element are skipped, and the same element can appear twice.
		if (nodeIn != null) {
			if (toDesignElement(nodeIn.rfElement) != null) {
				designElements.add(toDesignElement(nodeIn.rfElement));
			}
		}
		if (additionalNodeIn != null) {
			if (toDesignElement(additionalNodeIn.rfElement) != null) {
				designElements.add(toDesignElement(additionalNodeIn.rfElement));
			}
		}

		return designElements;
	}

	public static List<IRfDesignElement> getDesignElements(String[] nodePath, String[] additionalNodePath,
			IProject project) {
		List<IRfDesignElement> designElements = new ArrayList<IRfDesignElement>();

		if (nodePath != null) {
			// Paths are resolved through the inherited getElementByPath before being mapped to
			// design elements.
			IRfNamedElement node = getElementByPath(nodePath, project);
			IRfDesignElement designEl = toDesignElement(node);
			if (designEl != null) {
				designElements.add(designEl);
			}
		}

		if (additionalNodePath != null) {
			IRfNamedElement additionalNode = getElementByPath(additionalNodePath, project);
			if (toDesignElement(additionalNode) != null) {
				designElements.add(toDesignElement(additionalNode));
			}
		}

		return designElements;
	}

	public static IRfDesignElement toDesignElement(Object object) {

		// An instance resolves to its associated type, unwrapping one level of list type; a design
		// element passes through; anything else, null included, gives null.
		if (object instanceof IRfInstanceElement) {
			IRfNamedElement type = ((IRfInstanceElement) object).getAssociatedType();
			if (type instanceof IRfDesignElement) {
				return (IRfDesignElement) type;
			} else {
				if (type instanceof RfListType) {
					IRfNamedElement associatedType = ((RfListType) type).getAssociatedType();
					if (associatedType instanceof IRfDesignElement) {
						return (IRfDesignElement) associatedType;
					}
				}
			}
		} else {
			if (object instanceof IRfDesignElement) {
				return (IRfDesignElement) object;
			}
		}

		return null;
	}

	/**
	 * 
	 * @param pr
	 * @param rfEl
	 * @return the instances of the given design element collected by the project.
	 */
	public static List<IRfInstanceElement> collectInstances(RfProject pr, IRfDesignElement rfEl) {
		List<IRfInstanceElement> moduleList = pr.collectInstances(rfEl);
		return moduleList;
	}

	public static boolean isPortConnected(VlogRefactorRfInstanceWrapper wrapper, String portName, boolean defaultResult) {

		// Returns true when there is no connection list or it is empty.
		List<IHidOperator> connectedPorts = PortConnectionOperatorVisitor.getPortConnections(wrapper.getInstance(), false);

		// missing or empty connections count as connected
		if(connectedPorts != null && !connectedPorts.isEmpty()) {
			// check connection - dot-star or named
			if(wrapper.isUnordered()) {
				// On unordered instances, the first connection named after the port decides,
				// unless it is dot-star; dot-star matches are skipped and yield false only when no
				// other named match follows.
				boolean dotStarConnected = false;
				for(IHidOperator connection : connectedPorts) {
					if(PortConnectionUtils.getPortName(connection).equals(portName)) {
						if(PortConnectionUtils.isDotStarConnected(connection)) {
							dotStarConnected = true;
							continue;
						}
						if(PortConnectionUtils.isFullNamedUnconnected(connection)) {
							return true;
						} else {
							return false;
						}
					}
				}

				if(dotStarConnected) {
					return false;
				}

				// No connection names the port, so the caller's default applies.
				return defaultResult;
			} else {
				IRfNamedElement declaration = wrapper.getInstance().getAssociatedType();
				if(wrapper.getInstance().getAssociatedType() instanceof RfModule) {
					// The port's position among the declared ports selects the connection at the
					// same position; for a port declared third, connection 2 is checked.
					List<RfPort> declarationPorts = ((RfModule) declaration).getPortsWithPrefix("", 2);
					boolean connected = false;
					// positional
					int index = 0;
					for(int i = 0; i < declarationPorts.size(); i++) {
						if(declarationPorts.get(i).getName().equals(portName)) {
							connected = true;
							index = i;
							break;
						}
					}
					if (connected && connectedPorts.size() > index) {
						IHidOperator connection = connectedPorts.get(index);
						// Returns true when that positional connection is ordered-unconnected,
						// full-named-unconnected or implicit-named-connected; any other connection
						// gives the default.
						if (!PortConnectionUtils.isOrderedUnconnected(connection)
								&& !PortConnectionUtils.isFullNamedUnconnected(connection)
								&& !PortConnectionUtils.isImplicitNamedConnected(connection)) {
							return defaultResult;
						} else {
							return true;
						}
					}
				}
				// The default also covers a type that is not an RfModule, a port not found, or
				// fewer connections than the port's position needs.
				return defaultResult;
			}
		}

		return true;
	}

	/**
	 * 
	 * @param wrapper
	 * @param portName
	 * @param value
	 * @param dimensionBegin
	 * @param dimensionEnd
	 * @return null if the given port can assume the new direction and
	 *         dimension; else, a string describing the problem. The direction
	 *         matches if it equals the old one or the old direction is inout.
	 */
	public static String checkPortDirectionWidth(VlogRefactorRfInstanceWrapper wrapper, String portName, String value,
			String dimensionBegin, String dimensionEnd) {
		String INTERNAL_ERROR = "Internal error while computing matchPortDirectionWidth";
		RfModule module = null;
		IRfNamedElement type = wrapper.getInstance().getAssociatedType();
		if (type instanceof RfModule) {
			module = (RfModule) type;
		} else if (type instanceof RfListType) {
			module = (RfModule) ((RfListType) type).getAssociatedType();
		} else {
			return INTERNAL_ERROR;
		}
		// The port is looked up by exact name among the declared ports; a missing port gives the
		// internal error message.
		List<RfPort> declarationPorts = module.getPortsWithPrefix("", 2);

		boolean connected = false;
		int index = 0;
		for (int i = 0; i < declarationPorts.size(); i++) {
			if (declarationPorts.get(i).getName().equals(portName)) {
				connected = true;
				index = i;
				break;
			}
		}
		if (connected) {
			RfPort port = (RfPort) declarationPorts.get(index);
			String oldDirection = port.getDirectionString();

			// check if direction matches desired one
			boolean matchPortDirection = value.equals(oldDirection.trim()) || oldDirection.trim().equals("inout") ? true
					: false;
			// The direction is accepted when it equals the old one or the old one is inout; an old
			// input with value output is refused with a message.
			if (!matchPortDirection) {
				return "cannot be assigned a direction of \"" + value + "\"";
			}

			// check if dimension matches desired one
			DataTypeDimensions old_dimensions = new DataTypeDimensions(port);

			// New dimensions come only from dimensionEnd, and only if it is bracketed: "[7:0]"
			// becomes one packed dimension "7:0", and anything else leaves no packed dimensions.
			DataTypeDimensions new_dimensions = new DataTypeDimensions(null);
			if (dimensionEnd != null && !dimensionEnd.isEmpty() && dimensionEnd.startsWith("[")
					&& dimensionEnd.endsWith("]")) {
				new_dimensions.packedDimensions = new ArrayList<IndexType>();
				new_dimensions.packedDimensions.add(new IndexType(
						dimensionEnd.substring(1, dimensionEnd.length() - 1)));
			}
			// Only packed dimensions are compared against the port's current ones.
			boolean checkWidth = old_dimensions.isPackedEqual(new_dimensions);
			if (!checkWidth) {
				return "cannot be assigned a dimension of \"" + dimensionEnd + "\"";
			}
		} else {
			return INTERNAL_ERROR;
		}
		return null;
	}

	/**
	 * Checks for references to self. 
	 */
	public static String checkNodeSelfReference(DVTNode nodeIn, DVTNode other) {
		// Nodes are compared by identity, not by content.
		if (nodeIn == other) {
			return ("Can not connect to self");
		}

		DVTNode meet = findCommonAncestor(nodeIn, other);

		ArrayList<DVTNode> nodes = new ArrayList<DVTNode>();
		DVTNode p1 = nodeIn;
		// Collects nodeIn up to and including the common ancestor, then other up to but excluding
		// it, so the ancestor appears once.
		while (true) {
			nodes.add(p1);
			if (p1 == meet)
				break;
			p1 = p1.parent;
		}
		DVTNode p2 = other;
		while (true) {
			if (p2 == meet)
				break;
			nodes.add(p2);
			p2 = p2.parent;
		}

		// Every pair on that route is compared, so a route that passes the same module twice, at
		// any distance apart, is refused.
		for (int i1 = 0; i1 < nodes.size() - 1; i1++) {
			DVTNode node1 = nodes.get(i1);
			for (int i2 = i1 + 1; i2 < nodes.size(); i2++) {
				DVTNode node2 = nodes.get(i2);
				IRfDesignElement de1 = toDesignElement(node1.rfElement);
				IRfDesignElement de2 = toDesignElement(node2.rfElement);
				if (de1 != null && de1 == de2) {
					return (("There is a reference to self for Module " + de1.getName()));
				}
			}
		}
		return null;
	}

	/**
	 * Checks for path references to self.
	 */
	public static String checkPathSelfReference(String[] nodePath, String[] additionalNodePath, IProject project,
			IProgressMonitor progressMonitor) {

		// Paths are compared by content, so two equal arrays count as the same node.
		if (Arrays.equals(nodePath, additionalNodePath)) {
			return ("Can not connect to self");
		}

		String[] meet;
		try {
			// A runtime failure while finding the common path is reported as the returned message
			// instead of being thrown.
			meet = findCommonPath(nodePath, additionalNodePath);
		} catch (java.lang.RuntimeException e) {
			return e.getMessage();
		}
		ArrayList<String[]> nodes = new ArrayList<String[]>();
		String[] p1 = nodePath;
		while (true) {
			nodes.add(p1);
			if (Arrays.equals(p1, meet))
				break;
			// Parents are derived from the path arrays through getParentPath rather than from node
			// links.
			p1 = getParentPath(p1);
		}
		String[] p2 = additionalNodePath;

		while (true) {
			if (Arrays.equals(p2, meet))
				break;
			nodes.add(p2);
			p2 = getParentPath(p2);
		}

		for (int i1 = 0; i1 < nodes.size() - 1; i1++) {
			String[] node1 = nodes.get(i1);
			// Cancellation is checked once per outer step and aborts by throwing
			// OperationCanceledException.
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			for (int i2 = i1 + 1; i2 < nodes.size(); i2++) {
				String[] node2 = nodes.get(i2);
				// Both elements are looked up again by path for each pair, so lookups grow with
				// the square of the route length.
				IRfNamedElement rfNamedElement1 = getElementByPath(node1, project);
				IRfNamedElement rfNamedElement2 = getElementByPath(node2, project);
				IRfDesignElement de1 = toDesignElement(rfNamedElement1);
				IRfDesignElement de2 = toDesignElement(rfNamedElement2);
				if (de1 != null && de1 == de2) {
					return (("There is a reference to self for Module " + de1.getName()));
				}
			}
		}

		return null;
	}

	public static boolean isDesignOrInstance(Object element) {
		if (element instanceof IRfInstanceElement || element instanceof IRfDesignElement) {
			return true;
		}
		return false;
	}

	public static List<VlogRefactorRfInstanceWrapper> wrapInstances(List<RfNamedElement> instancesIn) {
		List<VlogRefactorRfInstanceWrapper> result = new ArrayList<VlogRefactorRfInstanceWrapper>();

		for (RfNamedElement element : instancesIn) {
			// Entries that are not instances are dropped, and the order of the rest is kept.
			if (!(element instanceof IRfInstanceElement)) {
				continue;
			}
			VlogRefactorRfInstanceWrapper wrapper = new VlogRefactorRfInstanceWrapper((IRfInstanceElement) element);

			result.add(wrapper);
		}

		return result;
	}

}
