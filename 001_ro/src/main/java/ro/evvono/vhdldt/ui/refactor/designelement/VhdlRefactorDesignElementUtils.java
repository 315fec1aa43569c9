package ro.evvono.vhdldt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.refactor.connect.AssociatedElements;
import ro.evvono.dvt.ui.refactor.connect.DVTDesignHierarchyHook;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;

/**
 * Vhdl-specific methods for the Refactor utilities
 */
public class VhdlRefactorDesignElementUtils extends DVTRefactorDesignElementUtils {

	/**
	 * Finds all the component instances in a project
	 */
	public static List<RfInstance> getAllInstances(RfProject project) {
		List<RfNamedElement> arch = project.getAllArchitectures();
		List<RfInstance> allInstances = new ArrayList<>();

		for (RfNamedElement elem : arch) {
			List<RfInstance> allElemInstances = elem.getLocalMembers(RfInstance.class);
			// getLocalMembers may return null for an architecture with no instances.
			if (allElemInstances != null) {
				allInstances.addAll(allElemInstances);
			}
		}

		return allInstances;
	}

	/**
	 * Returns true if the object is an instance, an architecture or an entity.
	 */
	public static boolean isInstanceOrDesignUnit(Object element) {
		return element instanceof RfInstance || element instanceof RfArchitecture || element instanceof RfEntity;
	}

	/**
	 * Returns the entity of the architecture in case of an architecture argument, or
	 * the entity of the component or design element for the instance if the argument is an instance.
	 * 
	 * @param element
	 *            can be one of RfEntity, RfArchitecture or RfInstance
	 * @param associatedType
	 *            - an existing association; when null, the entity is resolved from the design of the instance
	 */
	public static RfEntity resolveEntity(RfNamedElement element, IRfNamedElement associatedType) {
		// For an architecture the association argument is not used.
		if (element instanceof RfArchitecture) {
			return ((RfArchitecture) element).getEntity();
		}

		if (element instanceof RfInstance) {
			if (associatedType != null) {
				if (associatedType instanceof RfArchitecture) {
					return ((RfArchitecture) associatedType).getEntity();
				} else if (associatedType instanceof RfEntity) {
					return (RfEntity) associatedType;
				}

				// associated type is neither an architecture nor an entity
				return null;

			}

			// no association: resolve from the design of the instance
			IRfNamedElement instDesign = ((RfInstance) element).getGenericDesign(null);
			// getGenericDesign(null) may find no design; the entity is then unresolvable.
			if (instDesign == null) {
				return null;
			}

			if (instDesign instanceof RfEntity) {
				return (RfEntity) instDesign;
			} else if (instDesign instanceof RfComponent) {
				// A component only yields an entity when it resolves to one; other resolutions
				// return null.
				IRfDesignElement resolved = ((RfComponent) instDesign).getResolvedElement();
				if (resolved instanceof RfEntity) {
					return (RfEntity) resolved;
				}
			}
		}

		return null;
	}

	/**
	 * Finds all the component instances in a list that use the provided design element
	 */
	public static List<RfInstance> filterInstancesByDesign(List<RfInstance> allInstances, IRfNamedElement designElement) {
		List<RfInstance> instancesList = new ArrayList<>();

		for (RfInstance inst : allInstances) {
			IRfDesignElement instDesign = DesignUtils
					.getDesign(DesignUtils.DesignRequest.of(inst, true));

			if (instDesign == null) {
				continue;
			}

			// Instances bound to an architecture are compared by that architecture's entity, so
			// entity and architecture usages both match.
			if (DesignUtils.getDesignKind(instDesign) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				instDesign = ((RfArchitecture) instDesign).getEntity();
			}

			if (instDesign.equals(designElement)) {
				instancesList.add(inst);
			}
		}

		return instancesList;
	}

	/**
	 * Finds all component instances in a specific project that use the provided design element
	 */
	public static List<RfInstance> findInstancesOf(RfProject project, IRfNamedElement elem) {
		List<RfInstance> matches = new ArrayList<RfInstance>();

		List<RfNamedElement> archs = project.getAllArchitectures();
		for (RfNamedElement arch : archs) {
			List<RfInstance> localInstances = arch.getLocalMembers(RfInstance.class);
			// Architectures without instances are skipped before any design lookup.
			if (localInstances == null || localInstances.isEmpty()) {
				continue;
			}

			for (RfInstance inst : localInstances) {
				IRfDesignElement instDesign = DesignUtils
						.getDesign(DesignUtils.DesignRequest.of(inst, true));

				if (instDesign == null) {
					continue;
				}

				if (DesignUtils.getDesignKind(instDesign) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
					instDesign = ((RfArchitecture) instDesign).getEntity();
				}

				if (instDesign.equals(elem)) {
					matches.add(inst);
				}
			}
		}
		return matches;
	}

	/**
	 * Returns an error when the two nodes are the same node or when any two design units on the
	 * tree path between them resolve to entities with the same name; null when neither holds.
	 */
	public static String findSelfReferenceError(DVTNode node0, DVTNode node1) {
		if (node0 == node1) {
			return "Can not connect to self";
		}
		// The parent walks below assume commonNode is an ancestor of both nodes, or one of them;
		// otherwise the walk reaches a null parent and fails.
		DVTNode commonNode = findCommonNode(node0, node1);

		// now that we have the common node, get the chain
		ArrayList<DVTNode> chain = new ArrayList<>();
		DVTNode node = node0;
		while (true) {
			chain.add(node);
			if (node == commonNode) {
				break;
			}

			node = node.parent;
		}

		// The common node is already in the chain from node0, so it is checked before adding to
		// keep it out of the chain a second time.
		node = node1;
		while (true) {
			if (node == commonNode) {
				break;
			}
			chain.add(node);

			node = node.parent;
		}

		// Every pair in the chain is compared once, so the cost grows with the square of the path
		// length.
		for (int i = 0; i < chain.size() - 1; i++) {
			node = chain.get(i);
			Object nodeElem = node.rfElement;
			if (isInstanceOrDesignUnit(nodeElem)) {
				RfEntity entity0 = resolveEntity((RfNamedElement) nodeElem, node.instanceType);
				for (int j = i + 1; j < chain.size(); j++) {
					DVTNode node2 = chain.get(j);
					Object node2Elem = node2.rfElement;
					if (isInstanceOrDesignUnit(node2Elem)) {
						RfEntity entity1 = resolveEntity((RfNamedElement) node2Elem, node2.instanceType);
						if (entity0 != null && entity1 != null) {
							// Entities are compared by name, not identity, so two entities with
							// the same name count as a self-reference.
							if (entity0.getName().equals(entity1.getName())) {
								return String.format("There is a reference to self for Entity %s", entity0.getName());
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Same check as findSelfReferenceError, but on name paths; each chain entry is resolved to an
	 * element in the project.
	 */
	public static String findSelfReferenceErrorByPath(String path0[], String path1[], IProject project) {
		if (Arrays.equals(path0, path1)) {
			return "Can not connect to self";
		}

		String commonNode[];

		try {
			// A RuntimeException from the path search becomes the returned error message rather
			// than propagating.
			commonNode = findCommonPath(path0, path1);
		} catch (RuntimeException e) {
			return e.getMessage();
		}

		// now that we have the common node, get the chain
		ArrayList<String[]> chain = new ArrayList<>();
		String[] node = path0;
		while (true) {
			chain.add(node);
			// Arrays.equals compares path contents, so a parent path equal to the common path ends
			// the walk even when it is a different array.
			if (Arrays.equals(node, commonNode)) {
				break;
			}

			node = parentPath(node);
		}

		node = path1;
		while (true) {
			if (Arrays.equals(node, commonNode)) {
				break;
			}
			chain.add(node);
			node = parentPath(node);
		}

		for (int i = 0; i < chain.size() - 1; i++) {
			node = chain.get(i);
			IRfNamedElement nodeElem = findNamedElement(node, project);
			if (isInstanceOrDesignUnit(nodeElem)) {
				// For an instance, its own associated type drives the resolution; other elements
				// pass themselves, which resolveEntity ignores unless the element is an instance.
				RfEntity entity0 = resolveEntity((RfNamedElement) nodeElem, nodeElem instanceof IRfInstanceElement
						? ((IRfInstanceElement) nodeElem).getAssociatedType() : nodeElem);
				for (int j = i + 1; j < chain.size(); j++) {
					String[] node2 = chain.get(j);
					IRfNamedElement node2Elem = findNamedElement(node2, project);
					if (isInstanceOrDesignUnit(node2Elem)) {
						RfEntity entity1 = resolveEntity((RfNamedElement) node2Elem,
								node2Elem instanceof IRfInstanceElement
										? ((IRfInstanceElement) node2Elem).getAssociatedType() : node2Elem);
						if (entity0 != null && entity1 != null) {
							if (entity0.getName().equals(entity1.getName())) {
								return String.format("There is a reference to self for Entity %s", entity0.getName());
							}
						}
					}
				}

			}
		}

		return null;
	}

	/**
	 * Find conflicts on components
	 * 
	 * @return a {@link String} object with the conflict message or {@code null} if no conflict was found.
	 */
	public static String findComponentConflicts(Set<RefactorInputWrapper> inputs) {
		// Always empty, so a conflict message consists only of the component text.
		String report = "";
		
		// Groups all current hierarchy associations by component so each input component can look
		// up its connections.
		HashMap<RfComponent, ArrayList<AssociatedElements>> map = new HashMap<>();
		for (AssociatedElements association : DVTDesignHierarchyHook.associations.values()) {
			ArrayList<AssociatedElements> list = map.get(association.connectComponent);
			
			if (list == null) {
				list = new ArrayList<>();
				// Every association's component is assumed to be an RfComponent; anything else
				// throws ClassCastException.
				map.put((RfComponent) association.connectComponent, list);
			}
			list.add(association);
		}
		
		ArrayList<RefactorInputWrapper> componentInputs = new ArrayList<>();
		
		// Get the inputs that are components
		for (RefactorInputWrapper input : inputs) {
			if (input.getElement() instanceof RfComponent) {
				componentInputs.add(input);
			}
		}
		
		// Check whether the associations of each component point to different design elements
		for (RefactorInputWrapper input : componentInputs) {
			RfComponent comp = (RfComponent) input.getElement();
			
			ArrayList<AssociatedElements> assocArr = map.get(comp);
			// Components with no association are skipped; only the first component with a conflict
			// is reported.
			if (assocArr != null) { // if it is found in the map, then it is in a connection
				String conflicts = findEntityNameConflicts(assocArr);
				if(conflicts != null){
					return report + "Component " + comp.getName() + " in " + comp.getEnclosingScope() + " is used in both " + conflicts + " design elements";
				}
			}
		}
		
		return null;
	}

	/**
	 * Searches for associations of the same component that point to different design elements
	 * 
	 * @return a {@link String} object with the conflict message or {@code null} if no conflict was found.
	 */
	public static String findEntityNameConflicts(ArrayList<AssociatedElements> arr) {
		String conflicts = "";
		// Fewer than two associations gives no pairs and therefore null.
		for (int i = 0; i < arr.size() - 1; i++) {
			AssociatedElements assocI = arr.get(i);
			for (int j = i + 1; j < arr.size(); j++) {
				AssociatedElements assocJ = arr.get(j);

				// Designs are compared by identity, so two distinct objects for the same design
				// count as a conflict.
				if (assocI.elementType == assocJ.elementType) {
					continue;
				} else {
					// Names only the first pair of differing designs, as in "A and B".
					conflicts += assocI.elementType.getName() + " and " + assocJ.elementType.getName();
					// Unnecessary to continue looking for more conflicts
					return conflicts;
				}
			}
		}

		return null; // No conflicts found
	}
}
