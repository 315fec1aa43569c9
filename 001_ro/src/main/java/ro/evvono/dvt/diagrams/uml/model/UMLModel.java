/*
 * Builds a UML graph for a project: the selected elements, keyed by unique key, grow into nodes
 * and edges through lookups that each subclass supplies for its language. collectRelatedElements
 * walks association members breadth-first, while expandOutgoing and expandIncoming recurse through
 * parents and children. Each step adds an edge through addEdge before it adds the node through
 * addNode, and configuration options (NONE, SELECTED, ALL, CUSTOM_DEPTH) bound every walk.
 * Counters of new edges and nodes build up until the take methods read and clear them.
 * filterElements computes a selection from pattern lists, and pruneNodes, refreshNodes and
 * copyNodesFrom reuse nodes when the diagram is rebuilt.
 */
package ro.evvono.dvt.diagrams.uml.model;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.MembersOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.RelationOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public abstract class UMLModel {
	public enum DiagramKind {
		NA,
		INHERITANCE,
		COLLABORATION,
		DIRECT,
		ARCHITECTURE,
		SEQUENCE
	}

	/**
	 * Each node maps to itself, so an equal but freshly built node can be swapped for the stored
	 * instance (see createNode); insertion order is kept.
	 */
	public Map<UMLNode, UMLNode> nodes = new LinkedHashMap<>();
	/**
	 * Same self-mapping as nodes, used by the find-or-create edge helpers to reuse a stored edge.
	 */
	public Map<UMLAbstractEdge, UMLAbstractEdge> edges = new LinkedHashMap<>();
	protected IProject project;
	private DiagramKind kind = DiagramKind.NA;
	/**
	 * When true, collectRelatedElements skips members whose visible flag is false.
	 */
	public boolean membersOnly;
	protected Predicate<Object> filter;
	protected UMLDiagramConfiguration configuration;
	private String title;
	private String subtitle;

	/**
	 * These three counters are raised only by addEdge and addNode for new entries and cleared by
	 * the matching take method.
	 */
	private int associationCount;
	private int inheritanceCount;
	private int addedNodeCount;
	/**
	 * Keyed by package name; a later node whose package has the same name replaces the stored
	 * package object.
	 */
	private Map<String, UMLPackage> packages = new LinkedHashMap<>();
	protected boolean showSignatures;

	/**
	 * The configuration is stored as given; most expansion methods call getOption on it, so it
	 * must be set before any of them run.
	 */
	public UMLModel(UMLDiagramConfiguration localConfiguration) {
		this.configuration = localConfiguration;
	}

	public abstract List<Object> loadElements(IProject project, IProgressMonitor progressMonitor);

	protected abstract LanguageKind getLanguage();

	protected abstract List<UMLNode> findConnectedNodes(UMLNode node);

	protected abstract List<UMLNode> findChildNodes(Object element);

	protected abstract List<UMLNodeMember> listMembers(Object owner, boolean include);

	protected abstract List<UMLNodeMember> listOwnMembers(Object object, boolean showMethods);

	protected abstract List<UMLNodeMember> listNestedMembers(Object object, boolean showMethods);

	protected abstract String getLabel(Object element);

	protected abstract String getDescription(Object element);

	protected abstract String getLocation(Object element);

	protected abstract String getOwnerName(Object element);

	protected abstract Object getMemberElement(UMLNodeMember member);

	protected abstract String getTypeSuffix(Object element);

	protected abstract GoToInfo getNavigationInfo(Object element);

	public abstract UMLNode findNode(Object element);

	public abstract String getUniqueKey(Object element);

	public abstract String getSimpleName(Object element);

	public abstract String getQualifiedName(Object element);

	public abstract Image getIcon(Object element);

	public abstract String getKindName(Object element);

	public abstract UMLModel copyWithConfiguration(UMLDiagramConfiguration localConfiguration);

	public abstract boolean isExcluded(Object element);

	public abstract boolean isIncludedElement(Object element);

	public abstract boolean isPreserved(Object element);

	/**
	 * Identity-based, so two equal but distinct element objects are tracked separately.
	 */
	protected Set<Object> hiddenElements = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	/**
	 * The selection, keyed by getUniqueKey; a second element with the same key replaces the first
	 * but keeps its original position.
	 */
	protected Map<String, Object> elementsByName = new LinkedHashMap<>();

	/**
	 * At most two names are shown: selection A, B, C gives "UML of A, B...", A and B give "UML of
	 * A, B", and A alone gives "UML of A"; with no project the architecture title ends after "of
	 * ".
	 */
	public String buildTitle() {
		if (kind == DiagramKind.ARCHITECTURE) {
			return "Architecture of " + (project != null ? project.getName() : "");
		} else if (kind == DiagramKind.SEQUENCE) {
			return "Sequences of " + (project != null ? project.getName() : "");
		} else if (elementsByName.isEmpty()) {
			return "UML";
		} else {
			String title = "UML of ";
			int count = 0;
			for (Object el : elementsByName.values()) {
				count++;
				if (count == 3) {
					title += "...";
					break;
				}
				if (count == 2) {
					title += ", ";
				}
				title += getSimpleName(el);
			}
			return title;
		}
	}

	/**
	 * Unlike buildTitle, this lists every selected name; for the other cases it falls back to
	 * buildTitle.
	 */
	public String buildLongTitle() {
		if (kind == DiagramKind.ARCHITECTURE || kind == DiagramKind.SEQUENCE || elementsByName.isEmpty()) {
			return buildTitle();
		} else {
			Iterator<Object> itElements = elementsByName.values().iterator();
			StringBuilder sb = new StringBuilder();
			sb.append("UML of ");
			if (itElements.hasNext()) {
				sb.append(getSimpleName(itElements.next()));
			}
			while (itElements.hasNext()) {
				sb.append(", ").append(getSimpleName(itElements.next()));
			}
			return sb.toString();
		}
	}

	/**
	 * Read-and-reset, so each caller sees only the edges added since the previous take.
	 */
	public int takeAssociationCount() {
		int count = associationCount;
		associationCount = 0;
		return count;
	}

	public int takeInheritanceCount() {
		int count = inheritanceCount;
		inheritanceCount = 0;
		return count;
	}

	public int takeAddedNodeCount() {
		int count = addedNodeCount;
		addedNodeCount = 0;
		return count;
	}

	public DiagramKind getKind() {
		return kind;
	}

	public void setKind(DiagramKind kind) {
		this.kind = kind;
	}

	/**
	 * A null or empty collection leaves the selection unchanged.
	 */
	public void addSelection(Collection<Object> elements) {
		if (elements == null || elements.isEmpty()) {
			return;
		}
		for (Object o : elements) {
			elementsByName.put(getUniqueKey(o), o);
		}
	}

	/**
	 * Removal is by unique key, while hiding is by identity of the given objects.
	 */
	public void removeSelection(Collection<Object> selection) {
		for (Object el : selection) {
			elementsByName.remove(getUniqueKey(el));
		}
		hiddenElements.addAll(selection);
	}

	/**
	 * The hidden set is always replaced, so an empty argument clears it; selected elements are
	 * then removed from it by identity.
	 */
	public void replaceHiddenElements(Collection<Object> oldHidden) {
		hiddenElements = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		if (oldHidden.isEmpty()) {
			return;
		}
		hiddenElements.addAll(oldHidden);
		for (Object el : elementsByName.values()) {
			hiddenElements.remove(el);
		}
	}

	/**
	 * The given set is kept as is, and removeSelection later adds to it.
	 */
	public void setHiddenElements(Set<Object> hiddenElements) {
		this.hiddenElements = hiddenElements;
	}

	public Map<String, Object> getElementsByName() {
		return elementsByName;
	}

	public Set<Object> getHiddenElements() {
		return hiddenElements;
	}

	public Map<String, UMLPackage> getPackages() {
		return packages;
	}

	/**
	 * A node already present is only un-staled and its package re-registered: it is not refreshed,
	 * renamed or counted again.
	 */
	public void addNode(UMLNode node) {
		if (nodes.containsKey(node)) {
			node.setStale(false);
			packages.put(node.getPackage().getName(), node.getPackage());
			return;
		}
		// Only selected nodes take their show flags from the configuration when members are
		// enabled; showNested is read from the showEvents key.
		if (node.isSelected() && configuration.getOption(UMLConfigKey.members) != MembersOption.NONE) {
			node.showMethods = configuration.getOption(UMLConfigKey.showMethods);
			node.showFields = configuration.getOption(UMLConfigKey.showFields);
			node.showNested = configuration.getOption(UMLConfigKey.showEvents);
		}
		node.refresh(this, node.showMethods, node.showNested, node.showFields);
		// Names are computed only when no simple name exists yet; the length check skips the bare
		// space left by an empty type suffix.
		if (node.getSimpleName() == null || node.getSimpleName().length() == 0) {
			node.setFullName(getQualifiedName(node.getElement()));
			node.setSimpleName(getSimpleName(node.getElement()));
			String suffix = " " + getTypeSuffix(node.getElement());
			if (suffix.length() > 1) {
				node.setFullName(node.getFullName() + suffix);
				node.setSimpleName(node.getSimpleName() + suffix);
			}
		}
		addedNodeCount++;
		nodes.put(node, node);
		packages.put(node.getPackage().getName(), node.getPackage());
	}

	/**
	 * Runs only for LanguageKind.E. For each auxiliary node it links to parents that are in the
	 * model, not nested, and marked childrenExpanded by collectIncoming or expandIncoming;
	 * cancelling leaves the edges added so far.
	 */
	public void createInheritanceEdges(IProgressMonitor monitor) {
		if (getLanguage() != LanguageKind.E) {
			return;
		}
		for (UMLNode node : nodes.keySet()) {
			if (monitor.isCanceled()) {
				return;
			}
			if (!node.auxiliary) {
				continue;
			}
			List<UMLNode> inheritanceNodes = findConnectedNodes(node);
			if (inheritanceNodes != null && !inheritanceNodes.isEmpty()) {
				for (UMLNode parent : inheritanceNodes) {
					if (parent.isNested() || !nodes.containsKey(parent)) {
						continue;
					}
					if (parent.childrenExpanded) {
						UMLAbstractEdge edge = findOrCreateInheritanceEdge(node, parent);
						addEdge(edge);
					}
				}
			}
		}
	}

	/**
	 * Null gives null. The element is resolved before its key is made, and the nested flag is
	 * reset even on a reused stored node; with the default getOwner it is always false.
	 */
	protected UMLNode createNode(Object element, boolean showFields) {
		if (element == null) {
			return null;
		}
		element = resolveElement(element);
		UMLNode node = new UMLNode(getUniqueKey(element), element, showFields, getNavigationInfo(element));
		UMLNode n = nodes.get(node);
		if (n != null) {
			node = n;
		}
		node.setNested(getOwner(element) != null);
		return node;
	}

	/**
	 * The label is recomputed on every call, also for an edge already stored.
	 */
	private UMLInheritanceEdge findOrCreateInheritanceEdge(UMLNode from, UMLNode to) {
		if (from == null || to == null) {
			return null;
		}
		UMLInheritanceEdge edge = new UMLInheritanceEdge(from, to);
		UMLAbstractEdge e = edges.get(edge);
		if (e != null) {
			edge = (UMLInheritanceEdge) e;
		}
		edge.setLabel(getInheritanceLabel(edge));
		return edge;
	}

	/**
	 * A null field name gives null; the field name becomes the label only when
	 * showAssociationLabels is on.
	 */
	private UMLAbstractEdge findOrCreateAssociationEdge(UMLNode from, UMLNode to, String fieldName, GoToInfo navigationInfo) {
		if (from == null || to == null || fieldName == null) {
			return null;
		}
		String label = "";

		if (configuration.getOption(UMLConfigKey.showAssociationLabels)) {
			label = fieldName;
		}
		UMLAssociationEdge edge = new UMLAssociationEdge(from, to, label, navigationInfo);
		UMLAbstractEdge e = edges.get(edge);
		if (e != null) {
			edge = (UMLAssociationEdge) e;
		}
		return edge;
	}

	/**
	 * Returns true for an edge already present without counting it, so callers still add and
	 * follow its node; with the default adjustEdge a null edge gives false.
	 */
	public boolean addEdge(UMLAbstractEdge edge) {
		edge = adjustEdge(edge, kind);
		if (edge == null) {
			return false;
		}
		if (edges.containsKey(edge)) {
			return true;
		}
		if (edge.isInheritance()) {
			inheritanceCount++;
		} else {
			associationCount++;
		}
		edges.put(edge, edge);
		return true;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Breadth-first walk over association members. depth -1 means unlimited; with CUSTOM_DEPTH and
	 * a limit of 2, the start node (depth 0) expands to depth 1, and nodes reaching depth 2 are
	 * queued but skipped when polled. With SELECTED, only selected related nodes are followed.
	 */
	public void collectRelatedElements(UMLNode node, Set<Object> visited) {
		if (configuration.getOption(UMLConfigKey.associations) == RelationOption.NONE) {
			return;
		}
		int depth = -1;
		if (configuration.getOption(UMLConfigKey.associations) == RelationOption.CUSTOM_DEPTH) {
			depth = configuration.getOption(UMLConfigKey.associationsDepth);
		}
		Queue<UMLNode> queue = new ArrayDeque<>();
		queue.offer(node);

		do {
			node = queue.poll();
			// The depth check comes before the visited check, so a node skipped for depth is not
			// marked visited.
			if (depth != -1 && node.getDepth() >= depth) {
				continue;
			}
			Object el = node.getElement();
			if (visited.contains(el)) {
				continue;
			}
			visited.add(el);
			UMLNode thisNode = node;
			// A collapsible node is replaced by its first connected node, joined by an inheritance
			// edge, and that node's members are listed instead at the same depth; with no
			// connected nodes it is dropped.
			if (isCollapsible(node)) {
				List<UMLNode> parentNodes = findConnectedNodes(node);
				if (parentNodes == null || parentNodes.isEmpty()) {
					continue;
				}
				node = parentNodes.get(0);
				if (!addEdge(findOrCreateInheritanceEdge(thisNode, node))) {
					continue;
				}
				addNode(node);
				node.setDepth(thisNode.getDepth());
				visited.add(node.getElement());
			}
			// added is set once per polled node; when the queue is empty the inner check does not
			// run and the previous value stands, but the visited check at poll time still stops a
			// second expansion.
			boolean added = true;
			for (UMLNodeMember member : listMembers(node.getElement(), false)) {
				if (isHiddenMember(member)) {
					continue;
				}
				Object memberElement = getMemberElement(member);
				// Members with no element, inside encrypted content, or excluded produce no edge.
				if (memberElement == null || memberElement instanceof IRfNamedElement && ((IRfNamedElement) memberElement).isInsideEncrypted() || isExcluded(memberElement)) {
					continue;
				}
				UMLNode relatedNode = findNode(memberElement);
				if (relatedNode == null) {
					continue;
				}
				if (configuration.getOption(UMLConfigKey.associations) == RelationOption.SELECTED && !relatedNode.isSelected()) {
					continue;
				}

				if (membersOnly && !member.visible) {
					continue;
				}
				UMLAbstractEdge edge = findOrCreateAssociationEdge(node, relatedNode, member.getName(), member.getGoToInfo());
				if (!addEdge(edge)) {
					continue;
				}
				addNode(relatedNode);
				for (UMLNode queuedNode : queue) {
					if (visited.contains(relatedNode.getElement()) || queuedNode.getFullName().equals(relatedNode.getFullName())) {
						added = false;
						break;
					}
					added = true;
				}
				if (added) {
					relatedNode.setDepth(node.getDepth() + 1);
					queue.offer(relatedNode);
				}
				// A collapsible node reached exactly at the depth limit will not be expanded, so
				// its first parent is added here to keep it from appearing without one.
				if (relatedNode.getDepth() == depth) {
					if (isCollapsible(relatedNode)) {
						List<UMLNode> parentNodes = findConnectedNodes(relatedNode);
						if (parentNodes == null || parentNodes.isEmpty()) {
							continue;
						}
						UMLNode parentNode = parentNodes.get(0);
						if (parentNode != null) {
							if (addEdge(findOrCreateInheritanceEdge(relatedNode, parentNode))) {
								addNode(parentNode);
								parentNode.setDepth(relatedNode.getDepth());
							}
						}
					}
				}
			}
		} while (!queue.isEmpty());

		// Depths are cleared afterwards so the next walk starts from zero.
		for (UMLNode n : nodes.keySet()) {
			n.setDepth(0);
		}
	}

	/**
	 * depth 0 stops, and -1 (ALL or SELECTED) never reaches 0. With CUSTOM_DEPTH 2 the parents are
	 * added, then grandparents at 1, then recursion stops at 0. Under SELECTED there is no
	 * recursion, so only selected direct parents are added.
	 */
	private void collectOutgoing(UMLNode node, int depth) {
		if (depth == 0) {
			return;
		}
		List<UMLNode> classes = findConnectedNodes(node);
		if (classes == null || classes.isEmpty()) {
			return;
		}
		for (UMLNode child : classes) {
			if (child == null) {
				continue;
			}
			Object childElement = child.getElement();
			if (isExcluded(childElement)) {
				continue;
			}
			if (childElement instanceof IRfNamedElement && ((IRfNamedElement) childElement).isInsideEncrypted()) {
				continue;
			}
			if (configuration.getOption(UMLConfigKey.parents) == RelationOption.SELECTED && !child.isSelected()) {
				continue;
			}
			UMLAbstractEdge edge = findOrCreateInheritanceEdge(node, child);
			if (!addEdge(edge)) {
				continue;
			}
			addNode(child);
			if (configuration.getOption(UMLConfigKey.parents) == RelationOption.ALL) {
				collectOutgoing(child, -1);
			}
			// custom depth
			if (configuration.getOption(UMLConfigKey.parents) == RelationOption.CUSTOM_DEPTH && depth > 0) {
				// When the node being expanded is collapsible, the level is not counted.
				if (!isCollapsible(node)) {
					collectOutgoing(child, depth - 1);
				} else {
					collectOutgoing(child, depth);
				}
			}
		}
	}

	/**
	 * With CUSTOM_DEPTH the parentsDepth value is used; otherwise -1.
	 */
	public void expandOutgoing(UMLNode node) {
		if (configuration.getOption(UMLConfigKey.parents) == RelationOption.NONE) {
			return;
		}
		int parentsDepth = -1;
		if (configuration.getOption(UMLConfigKey.parents) == RelationOption.CUSTOM_DEPTH) {
			parentsDepth = configuration.getOption(UMLConfigKey.parentsDepth);
		}
		collectOutgoing(node, parentsDepth);
	}

	/**
	 * The node passed as child is the one whose children are gathered; it is marked
	 * childrenExpanded for createInheritanceEdges. Only ALL and CUSTOM_DEPTH recurse, so SELECTED
	 * adds selected direct children only.
	 */
	private void collectIncoming(UMLNode child, int depth) {
		if (depth == 0) {
			return;
		}
		child.childrenExpanded = true;
		List<UMLNode> classes = findChildNodes(child.getElement());
		if (classes == null) {
			return;
		}
		for (UMLNode childNode : classes) {
			Object childElement = childNode.getElement();
			if (isExcluded(childElement)) {
				continue;
			}
			if (childElement instanceof IRfNamedElement && ((IRfNamedElement) childElement).isInsideEncrypted()) {
				continue;
			}
			if (configuration.getOption(UMLConfigKey.children) == RelationOption.SELECTED && !childNode.isSelected()) {
				continue;
			}
			List<UMLNode> parentNodes = findConnectedNodes(childNode);
			if (parentNodes == null || parentNodes.isEmpty()) {
				continue;
			}
			// A candidate counts only if its own connected nodes contain this node, compared with
			// equals.
			if (parentNodes.contains(child)) { // matches specified parent
				childNode.childrenExpanded = true;
				// At the last level an unselected child's children will not be gathered, so it is
				// not marked expanded.
				if (depth == 1 && !childNode.isSelected()) {
					childNode.childrenExpanded = false;
				}
				UMLAbstractEdge edge = findOrCreateInheritanceEdge(childNode, child);
				if (!addEdge(edge)) {
					continue;
				}
				addNode(childNode);
				if (configuration.getOption(UMLConfigKey.children) == RelationOption.ALL) {
					collectIncoming(childNode, -1);
				}
				// custom depth
				if (configuration.getOption(UMLConfigKey.children) == RelationOption.CUSTOM_DEPTH && depth > 0) {
					collectIncoming(childNode, depth - 1);
				}
			}
		}
	}

	/**
	 * NONE clears childrenExpanded on every node, so createInheritanceEdges then adds nothing;
	 * SELECTED falls into the else branch with unlimited depth.
	 */
	public void expandIncoming(UMLNode node) {
		if (configuration.getOption(UMLConfigKey.children) == RelationOption.NONE) {
			for (UMLNode n : nodes.keySet()) {
				n.childrenExpanded = false;
			}
			return;
		}
		if (configuration.getOption(UMLConfigKey.children) == RelationOption.CUSTOM_DEPTH) {
			collectIncoming(node, configuration.getOption(UMLConfigKey.childrenDepth));
		} else { // all
			collectIncoming(node, -1);
		}
	}

	public void refreshNodes(IProgressMonitor monitor) {
		for (Iterator<UMLNode> iterator = nodes.keySet().iterator(); iterator.hasNext();) {
			if (monitor.isCanceled()) {
				return;
			}
			UMLNode node = iterator.next();
			// Nested unselected nodes and auxiliary nodes are removed through the iterator;
			// cancelling leaves the remaining nodes unrefreshed.
			if (node.isNested() && !node.isSelected() || node.auxiliary) {
				iterator.remove();
				continue;
			}
			node.refresh(this, node.showMethods, node.showNested, node.showFields);
		}
	}

	public UMLDiagramConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(UMLDiagramConfiguration newConfiguration) {
		this.configuration = newConfiguration;
	}

	// keeps the nodes whose element is still preserved or included, resets them and drops all edges
	public void pruneNodes() {
		for (Iterator<UMLNode> iterator = nodes.keySet().iterator(); iterator.hasNext();) {
			UMLNode node = iterator.next();
			if (node.getElement() != null && (isPreserved(node.getElement()) || isIncludedElement(node.getElement()))) {
				// addNode clears the stale mark when the node is added again, so the nodes still
				// stale are those not reached in the new pass.
				node.setStale(true);
				node.setSelected(false);
				node.childrenExpanded = false;
			} else {
				iterator.remove();
			}
		}
		edges.clear();
	}

	public void setFilter(Predicate<Object> filter) {
		this.filter = filter;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Bypasses addNode, so the counters and packages stay unchanged.
	 */
	public void copyNodesFrom(UMLModel oldModel) {
		for (UMLNode node : oldModel.nodes.keySet()) {
			UMLNode newNode = node.copy();
			newNode.refresh(this, newNode.showMethods, newNode.showNested, newNode.showFields);
			nodes.put(newNode, newNode);
		}
	}

	/**
	 * Called for every inheritance edge lookup; the default gives an empty label.
	 */
	protected String getInheritanceLabel(UMLInheritanceEdge edge) {
		return "";
	}

	/**
	 * Returns null on cancel. Select patterns add matching elements, and with include also their
	 * transitive children, unless already filtered out. Hide patterns then remove the element and
	 * its subtree and record it in filterOut, so later selects cannot add it back. All sets
	 * compare by identity.
	 */
	public Set<Object> filterElements(Collection<UMLFilterClass> selectEntries, Collection<UMLFilterClass> hideEntries, IProgressMonitor monitor) {
		Set<Object> filterOut = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		Set<Object> fullSelection = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		Set<Object> processedSelect = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		Set<Object> processedHide = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

		List<Object> packageClasses = loadElements(project, monitor);
		Map<Object, Set<Object>> hierarchy = groupByOwner(packageClasses);

		shortLoop: for (Object el : packageClasses) {
			String fullElementName = getQualifiedName(el);
			// processedSelect holds only recursively expanded elements; an element already
			// expanded earlier skips every select entry.
			if (!processedSelect.contains(el)) {
				for (UMLFilterClass e : selectEntries) { // loop for custom filter list
					if (monitor.isCanceled()) {
						return null;
					}
					Pattern pattern = e.getPattern();
					if (!pattern.matcher(fullElementName).matches()) {
						continue;
					}
					// element is part of filtered selection
					boolean isRecursive = e.include;
					Queue<Object> expandedElements = new ArrayDeque<>();
					expandedElements.add(el);

					while (!expandedElements.isEmpty()) {
						if (monitor.isCanceled()) {
							return null;
						}
						Object testedElement = expandedElements.remove();
						// add nested types as well
						if (hierarchy.containsKey(testedElement)) {
							// hierarchy is non-empty only for LanguageKind.VLOG, adding the
							// elements owned by the tested element.
							expandedElements.addAll(hierarchy.get(testedElement));
						}

						// add to children to expanded list, in order to be processed
						if (isRecursive && !processedSelect.contains(testedElement)) {
							List<UMLNode> childNodes = findChildNodes(testedElement);
							for (UMLNode childNode : childNodes) {
								expandedElements.add(childNode.getElement());
							}
							processedSelect.add(testedElement);
						}
						if (!filterOut.contains(testedElement)) {
							fullSelection.add(testedElement);
						}
					}
					// A recursive match ends the select entries for this element; a non-recursive
					// one keeps scanning, so a later recursive entry can still expand it.
					if (isRecursive) {
						break;
					}
				}
			}
			if (!processedHide.contains(el)) {
				for (UMLFilterClass e : hideEntries) {
					if (monitor.isCanceled()) {
						return null;
					}
					Pattern pattern = e.getPattern();
					if (!pattern.matcher(fullElementName).matches()) {
						continue;
					}
					boolean isRecursive = e.include;
					Queue<Object> expandedElements = new ArrayDeque<>();
					expandedElements.add(el);

					while (!expandedElements.isEmpty()) {
						if (monitor.isCanceled()) {
							return null;
						}
						Object testedElement = expandedElements.remove();
						// excluded elements are preemptive instead of previous selection
						fullSelection.remove(testedElement);
						filterOut.add(testedElement);

						// add to children to expanded list, in order to be processed
						if (isRecursive && !processedHide.contains(testedElement)) {
							List<UMLNode> childNodes = findChildNodes(testedElement);
							for (UMLNode childNode : childNodes) {
								expandedElements.add(childNode.getElement());
							}
							processedHide.add(testedElement);
						}
					}
					if (isRecursive) {
						// A recursive hide match skips the remaining hide entries and moves to the
						// next element.
						continue shortLoop;
					}
				}
			}
		}
		// Hook for subclasses to adjust the final selection; the default does nothing.
		postProcessSelection(fullSelection);
		return fullSelection;
	}

	public void postProcessSelection(Collection<Object> fullSelection) {
	}

	/**
	 * Only for LanguageKind.VLOG: maps each owner to an identity set of the elements it owns;
	 * other languages get an empty, immutable map.
	 */
	private Map<Object, Set<Object>> groupByOwner(List<Object> packageClasses) {
		if (getLanguage() != LanguageKind.VLOG) {
			return Collections.emptyMap();
		}
		Map<Object, Set<Object>> hierarchy = new IdentityHashMap<>();
		for (Object element : packageClasses) {
			Object owner = getOwner(element);
			if (owner == null) {
				continue;
			}
			if (!hierarchy.containsKey(owner)) {
				hierarchy.put(owner, Collections.newSetFromMap(new IdentityHashMap<>()));
			}
			hierarchy.get(owner).add(element);
		}
		return hierarchy;
	}

	/**
	 * Default hooks: no owner, nothing collapsible, no hidden members, and edges and elements
	 * passed through unchanged.
	 */
	protected Object getOwner(Object element) {
		return null;
	}

	protected boolean isCollapsible(UMLNode node) {
		return false;
	}

	protected boolean isHiddenMember(UMLNodeMember member) {
		return false;
	}

	/**
	 * Subclasses may return a different edge, or null to make addEdge drop it.
	 */
	protected UMLAbstractEdge adjustEdge(UMLAbstractEdge edge, DiagramKind diagramKind) {
		return edge;
	}

	protected Object resolveElement(Object element) {
		return element;
	}

	public boolean isShowSignatures() {
		return showSignatures;
	}

	public void setShowSignatures(boolean showSignatures) {
		this.showSignatures = showSignatures;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Hashes only the configuration, which equals always requires to match, so equal models hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((configuration == null) ? 0 : configuration.hashCode());
		return result;
	}

	/**
	 * Models are equal when they have the same class, equal configurations and the same set of
	 * selection keys, each mapped to a non-null value in the other model; element values, nodes,
	 * edges and hidden elements are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UMLModel other = (UMLModel) obj;
		if (this.configuration == null) {
			if (other.configuration != null)
				return false;
		} else if (!this.configuration.equals(other.configuration))
			return false;
		if (this.elementsByName.size() != other.elementsByName.size())
			return false;

		for (String key : this.elementsByName.keySet()) {
			if (other.elementsByName.get(key) == null) {
				return false;
			}
		}
		return true;
	}
}
