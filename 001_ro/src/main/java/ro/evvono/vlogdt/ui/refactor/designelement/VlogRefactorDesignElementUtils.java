/*
 * Static helpers for design-element refactoring. They resolve nodes, instances or name paths to
 * the design element behind them, inspect how one port of an instance is connected, and check
 * whether a proposed direction and packed dimension fit an existing port. They also detect self
 * references along the chain between two points of the hierarchy. toDesignElement is the shared
 * step: an instance maps to its associated type, or to the element type when that type is a list
 * type, and a design element passes through unchanged. Both self-reference checks build a chain
 * from each endpoint up to a common ancestor, then compare every pair of elements on it.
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

/**
 * Utility class that has common static methods.
 * 
 */
public class VlogRefactorDesignElementUtils extends DVTRefactorDesignElementUtils {

	/**
	 * Tries ports, then parameters, then instances, and for modules only, fields, returning the
	 * first non-null hit. The search order decides which element wins when a port and a parameter
	 * share a name. Returns null when no category yields a match.
	 */
	public static IRfNamedElement findNamedElementWithPrefix(String name,
			IRfDesignElement parentElement) {

		// search in ports
		IRfNamedElement namedElement = parentElement.getPortWithPrefix(name,
				1);
		if (namedElement != null)
			return namedElement;

		// else search in parameters
		namedElement = parentElement.getParameterWithPrefix(name,
				1);
		if (namedElement != null)
			return namedElement;

		// else search in instances
		namedElement = parentElement.getInstanceWithPrefix(name,
				1);
		if (namedElement != null) {
			return namedElement;
		}

		if (parentElement instanceof RfModule) {
			// search in fields
			RfModule module = (RfModule) parentElement;
			namedElement = (IRfNamedElement) module.getFieldWithPrefix(name,
					1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (namedElement != null) {
				return namedElement;
			}
		}
		return namedElement;
	}

	/**
	 * Collect IRfDesignElement objects starting from source and target node.
	 */
	public static List<IRfDesignElement> collectNodeDesignElements(
			DVTNode sourceNode, DVTNode targetNode) {
		List<IRfDesignElement> result = new ArrayList<IRfDesignElement>();

		// A node whose element is neither a design element nor an instance of one is left out. The
		// result therefore holds zero, one or two entries, in source-then-target order.
		if (sourceNode != null && toDesignElement(sourceNode.rfElement) != null) {
			result.add(toDesignElement(sourceNode.rfElement));
		}
		if (targetNode != null && toDesignElement(targetNode.rfElement) != null) {
			result.add(toDesignElement(targetNode.rfElement));
		}
		return result;
	}

	public static List<IRfDesignElement> collectPathDesignElements(
			String[] sourcePath, String[] targetPath, IProject scope) {
		List<IRfDesignElement> result = new ArrayList<IRfDesignElement>();

		// A null path is skipped instead of resolved, so the result can hold zero, one or two
		// elements.
		if (sourcePath != null) {
			IRfDesignElement sourceElement = toDesignElement(findNamedElement(sourcePath, scope));
			if (sourceElement != null) {
				result.add(sourceElement);
			}
		}
		if (targetPath != null) {
			IRfNamedElement targetElement = findNamedElement(targetPath, scope);
			if (toDesignElement(targetElement) != null) {
				result.add(toDesignElement(targetElement));
			}
		}
		return result;
	}

	/**
	 * @param object
	 * 
	 * @return the IRfDesignElement associated to object or
	 *         null if there is no such object.
	 */
	public static IRfDesignElement toDesignElement(Object object) {
		// For an instance, its associated type decides. A list type is unwrapped exactly one level
		// to its own associated type. Any other type, including null, yields null, as does any
		// object that is neither an instance nor a design element.
		if (object instanceof IRfInstanceElement) {
			IRfNamedElement namedElem = ((IRfInstanceElement) object)
					.getAssociatedType();
			if (namedElem instanceof IRfDesignElement)
				return (IRfDesignElement) namedElem;
			else if (namedElem instanceof RfListType) {
				Object elemType = ((RfListType) namedElem).getAssociatedType();
				if (elemType instanceof IRfDesignElement)
					return (IRfDesignElement) elemType;
				else
					return null;
			}
			return null;
		} else if (object instanceof IRfDesignElement) {
			return (IRfDesignElement) object;
		}
		return null;
	}

	public static List<IRfInstanceElement> collectInstances(RfProject project,
			IRfDesignElement definition) {
		return project.collectInstances(definition);
	}

	/**
	 * Reports whether portName is left unconnected on the wrapped instance. def is the answer
	 * whenever the connection list cannot settle the question. An instance with no connection
	 * list, or an empty one, always counts as unconnected.
	 */
	public static boolean isPortUnconnected(
			VlogRefactorRfInstanceWrapper wrapper, String portName, boolean def) {

		// Get port connections
		List<IHidOperator> extraPortMapping = PortConnectionOperatorVisitor
				.getPortConnections(wrapper.getInstance(), false);
		if (extraPortMapping == null || extraPortMapping.isEmpty())
			return true;

		// Named style: the first explicit entry for the port decides, true if it is written
		// unconnected and false otherwise. A .* entry only sets a flag, so a later explicit entry
		// for the same name still decides. If only the flag was set, the port counts as connected.
		if (wrapper.lacksOrderedConnections()) {

			// named connection
			boolean hasDotStar = false;
			for (IHidOperator operator : extraPortMapping) {
				if (PortConnectionUtils.getPortName(operator).equals(portName)) {
					if (PortConnectionUtils.isDotStarConnected(operator)) {
						hasDotStar = true;
					} else if (PortConnectionUtils.isFullNamedUnconnected(operator)) {
						return true;
					} else {
						return false;
					}
				}
			}
			if (hasDotStar)
				return false;
			return def;
		} else {
			// port ordered connection
			IRfNamedElement namedElem = wrapper.getInstance()
					.getAssociatedType();
			// Ordered style: the port's index in the module's port list selects the connection at
			// the same index. For example, the third declared port is matched with the third
			// positional connection. A non-module type or an unknown port name returns def.
			RfModule associatedModule;
			if (wrapper.getInstance().getAssociatedType() instanceof RfModule) {
				associatedModule = (RfModule) namedElem;
			} else {
				return def;
			}

			List<RfPort> portsList = associatedModule.getPortsWithPrefix("",
					2);

			int positionPort = 0;
			boolean foundPosition = false;
			for (int i = 0; i < portsList.size(); i++) {
				if (portsList.get(i).getName().equals(portName)) {
					positionPort = i;
					foundPosition = true;
					break;
				}
			}

			if (foundPosition) {
				// With fewer connections than the port index requires, control falls through to
				// the final return of def. The three recognized forms report unconnected, and
				// every other form also yields def rather than false.
				if (extraPortMapping.size() > positionPort) {
					IHidOperator operator = extraPortMapping
							.get(positionPort);

					if (PortConnectionUtils.isOrderedUnconnected(operator))
						return true;
					else if (PortConnectionUtils.isFullNamedUnconnected(operator))
						return true;
					else if (PortConnectionUtils
							.isImplicitNamedConnected(operator))
						return true;
					else
						return def;
				}
			} else {
				return def;
			}

		}
		return def;
	}

	/**
	 * Returns null when the port accepts both the new direction and the new packed dimension.
	 * Otherwise it returns a message fragment starting with "cannot be assigned". The generic
	 * internal-error text is returned when the instance type is not a module or list type, or when
	 * no port has this name.
	 */
	public static String validatePortAssignment(
			VlogRefactorRfInstanceWrapper wrapper, String portName,
			String newPortDirection, String newTypeName, String newTypeDimension) {

		String errorMessage = "Internal error while computing matchPortDirectionWidth";

		IRfNamedElement namedElem = wrapper.getInstance().getAssociatedType();

		RfModule associatedModule=null;
		if (namedElem instanceof RfModule) {
			associatedModule = (RfModule) namedElem;
		} else if (namedElem instanceof RfListType) {
			associatedModule = (RfModule) ((RfListType) namedElem)
					.getAssociatedType();
		} else {
			return errorMessage;
		}

		List<RfPort> portsList = associatedModule.getPortsWithPrefix("",
				2);

		int positionPort = 0;
		boolean foundPosition = false;
		for (int i = 0; i < portsList.size(); i++) {
			if (portsList.get(i).getName().equals(portName)) {
				positionPort = i;
				foundPosition = true;
				break;
			}
		}
		if (foundPosition) {
			RfPort currentPort = portsList.get(positionPort);

			// Check the new port direction
			boolean canPutPortOnDirection = false;
			String currentDirection = currentPort.getDirectionString();
			// Accepted when the requested direction equals the current one after trimming, or when
			// the current direction is inout. For example, input to output is rejected, but inout
			// to output is accepted.
			if (newPortDirection.equals(currentDirection.trim())) {
				canPutPortOnDirection = true;
			} else if (currentDirection.trim().equals("inout")) {
				canPutPortOnDirection = true;
			}
			if (!canPutPortOnDirection) {
				return "cannot be assigned a direction of \""
						+ newPortDirection + "\""; //$NON-NLS-1$ //$NON-NLS-2$
			}

			DataTypeDimensions currentPortWidth = new DataTypeDimensions(
					currentPort);
			DataTypeDimensions newDimensions = new DataTypeDimensions(null);

			// Only one bracketed range is parsed: "[7:0]" becomes a single packed IndexType built
			// from "7:0". A null, empty or unbracketed value leaves no packed dimensions, and
			// isPackedEqual then compares the port against that empty set.
			if (newTypeDimension != null && !newTypeDimension.isEmpty()
					&& newTypeDimension.startsWith("[") //$NON-NLS-1$
					&& newTypeDimension.endsWith("]")) { //$NON-NLS-1$
				// take only that there is a simple dimension
				newDimensions.packedDimensions = new ArrayList<IndexType>();
				newDimensions.packedDimensions.add(new IndexType(newTypeDimension.substring(1,
						newTypeDimension.length() - 1)));
			}

			boolean isCompatible = currentPortWidth.isPackedEqual(newDimensions);
			if (!isCompatible) {
				return "cannot be assigned a dimension of \"" //$NON-NLS-1$
						+ newTypeDimension + "\""; //$NON-NLS-1$
			}
			return null;
		} else {
			return errorMessage;
		}
	}

	/**
	 * Returns an error text when both arguments are the same node, or when two nodes on the chain
	 * between them resolve to the same design element. Returns null otherwise.
	 */
	public static String checkNodeSelfReference(DVTNode sourceNode,
			DVTNode targetNode) {

		if (sourceNode == targetNode) {
			return "Can not connect to self"; //$NON-NLS-1$
		}

		DVTNode commonNode = findCommonNode(sourceNode, targetNode);

		// source chain includes the common node, target chain does not
		List<DVTNode> nodes = new ArrayList<DVTNode>();
		// Example: with source S and target T both under common node P, the chain is S, P, T. P
		// appears once because the target walk stops before adding it.
		DVTNode node = sourceNode;
		nodes.add(node);
		while (node != commonNode) {
			node = node.parent;
			nodes.add(node);
		}
		node = targetNode;
		while (node != commonNode) {
			nodes.add(node);
			node = node.parent;
		}

		// Every pair of chain entries is compared by identity. A module that appears twice
		// anywhere on the chain, such as one that instantiates itself further down, is reported.
		for (int i = 0; i < nodes.size() - 1; i++) {
			DVTNode sourcePoint = nodes.get(i);
			for (int j = i + 1; j < nodes.size(); j++) {
				DVTNode targetPoint = nodes.get(j);
				IRfDesignElement sourceElement = toDesignElement(sourcePoint.rfElement);
				IRfDesignElement targetElement = toDesignElement(targetPoint.rfElement);
				if (sourceElement != null && sourceElement == targetElement) {
					return "There is a reference to self for Module "
							+ sourceElement.getName();
				}
			}
		}

		return null;
	}

	/*
	 * Sets error message if cannot establish connection between the two
	 * parameters.
	 */
	public static String checkPathSelfReference(String[] pathA, String[] pathB,
			IProject scope, IProgressMonitor monitor) {

		// Arrays.equals compares the arrays element by element, and it also treats two null arrays
		// as equal.
		if (Arrays.equals(pathA, pathB)) { // if elements on path match
			return "Can not connect to self"; //$NON-NLS-1$
		}

		String[] commonPath;
		try {// if error occurred stop and return error on find common path
			// Any RuntimeException from findCommonPath ends the check, and its message becomes the
			// returned error text.
			commonPath = findCommonPath(pathA, pathB);
		} catch (RuntimeException e) {
			return e.getMessage();
		}

		// Concatenate to connection path elements from both start and end
		// point of path
		List<String[]> chain = new ArrayList<String[]>();
		String[] s = pathA;
		chain.add(s);
		// Builds the same chain shape as the node variant, but it walks up with parentPath and
		// compares paths by content instead of by identity.
		while (!Arrays.equals(s, commonPath)) {
			s = parentPath(s);
			chain.add(s);
		}
		s = pathB;
		while (!Arrays.equals(s, commonPath)) {
			chain.add(s);
			s = parentPath(s);
		}

		// check if there are self loops
		for (int i = 0; i < chain.size() - 1; i++) {
			String[] pathPoint1 = chain.get(i);
			// Cancellation is polled once per outer iteration. The resulting
			// OperationCanceledException propagates to the caller instead of being turned into a
			// message.
			if (monitor.isCanceled()) {
				// cancel button was pressed, stop progress
				throw new OperationCanceledException();
			}

			for (int j = i + 1; j < chain.size(); j++) {

				String[] pathPoint2 = chain.get(j);

				// get the designElement for the two path points
				IRfNamedElement namedElement1 = findNamedElement(pathPoint1,
						scope);
				IRfNamedElement namedElement2 = findNamedElement(pathPoint2,
						scope);
				IRfDesignElement sourceElement = toDesignElement(namedElement1);
				IRfDesignElement targetElement = toDesignElement(namedElement2);

				// if there is a self reference between design elements
				if (sourceElement != null && sourceElement == targetElement) {
					return "There is a reference to self for Module "
							+ sourceElement.getName();
				}

			}
		}

		return null;
	}

	public static boolean isDesignOrInstanceElement(Object subject) {
		return subject instanceof IRfInstanceElement
				|| subject instanceof IRfDesignElement;

	}

	/**
	 * Construct a list of wrappers from a list of IRfNamedElements. Skip
	 * elements that are not IRfInstanceElements.
	 */
	public static List<VlogRefactorRfInstanceWrapper> wrapInstances(
			List<RfNamedElement> instanceList) {
		List<VlogRefactorRfInstanceWrapper> rfInstances = new ArrayList<VlogRefactorRfInstanceWrapper>();
		// Order of the input list is kept, and entries that are not instances are dropped without
		// notice.
		for (RfNamedElement namedElem : instanceList) {
			if (!(namedElem instanceof IRfInstanceElement))
				continue;
			rfInstances.add(new VlogRefactorRfInstanceWrapper(
					(IRfInstanceElement) namedElem));
		}
		return rfInstances;
	}

}
