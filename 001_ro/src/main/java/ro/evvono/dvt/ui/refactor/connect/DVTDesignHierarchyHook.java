/*
 * Builds a tree of DVTNode objects from a wrapper hierarchy, then removes VHDL block and Verilog
 * generate nodes by moving their children up to the block's parent. While filling, each instance
 * element is recorded in the shared static associations map with its connect component and
 * instance type. buildHierarchy replaces rootWrapper and clears associations before each build,
 * and reset clears both. Every step checks the job for cancellation, and buildHierarchy returns
 * null if the job was cancelled.
 */
package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class DVTDesignHierarchyHook {
	private static long selectedId;

	public static final HashMap<IRfInstanceElement, AssociatedElements> associations = new HashMap<>();

	public static boolean hookActive = false;

	public static IDVTElementWrapper rootWrapper;

	private final static int CHILD_CAPACITY = 4;

	/**
	 * Depth-first, pre-order search that returns the first node whose id matches, or null if no
	 * node in the subtree matches.
	 */
	public static DVTNode findNode(DVTNode node, long idToIdentify) {

		if (node == null) {
			return null;
		}

		if (node.uniqueId == idToIdentify) {
			return node;
		}

		if (node.children != null) {

			for (DVTNode child : node.children) {
				DVTNode childSearchResult = findNode(child, idToIdentify);

				if (childSearchResult != null) {
					return childSearchResult;
				}
			}

		}

		return null;
	}

	/**
	 * A cancelled job can leave the map and rootWrapper partly filled even though null is
	 * returned.
	 */
	public static DVTNode buildHierarchy(IDVTElementWrapper buildFromUnitWrapper, IDVTJob job) {

		if (ViewsUtils.isCanceled(job)) {
			return null;
		}
		
		rootWrapper = buildFromUnitWrapper;
		
		DVTNode root = new DVTNode();
		
		root.uniqueId = buildFromUnitWrapper.getUniqueID();
		root.children = new ArrayList<>(CHILD_CAPACITY);
		associations.clear();

		fillNode(root, buildFromUnitWrapper, job);

		// Flattening runs only after the whole tree is filled, because isBlockNode needs each
		// node's rfElement.
		flattenNode(root, job);

		if (ViewsUtils.isCanceled(job)) {
			return null;
		}

		return root;
	}

	/**
	 * Recursively fills the node from the unit wrapper.
	 */
	private static void fillNode(DVTNode node, IDVTElementWrapper wrapper, IDVTJob job) {

		if (ViewsUtils.isCanceled(job)) {
			return;
		}

		if (wrapper == null) {
			return;
		}

		Object wrappedObject = wrapper.getRfElement();

		// The node keeps its default fields, but a child node is still added to its parent by the
		// caller's loop.
		if (!(wrappedObject instanceof IRfNamedElement)) {
			return;
		}

		node.rfElement = (IRfNamedElement) wrappedObject;
		node.uniqueId = wrapper.getUniqueID();
		node.instanceType = wrapper.getInstanceType();

		AssociatedElements assocElements = new AssociatedElements();
		assocElements.connectComponent = wrapper.getConnectComponent();
		assocElements.elementType = node.instanceType;

		if (node.rfElement instanceof IRfInstanceElement) {
			associations.put((IRfInstanceElement) node.rfElement, assocElements);
		}

		List<IDVTElementWrapper> childrenWrapper = wrapper.getChildren();

		if (childrenWrapper == null) {
			return;
		}

		try {

			for (final IDVTElementWrapper child : childrenWrapper) {

				if (ViewsUtils.isCanceled(job)) {
					return;
				}

				DVTNode childNode = new DVTNode();

				fillNode(childNode, child, job);

				if (node.children == null) {
					node.children = new ArrayList<>(CHILD_CAPACITY);
				}

				node.children.add(childNode);
				childNode.parent = node;

				// The flag marks a direct child of a block before flattening, and stays set after
				// that child is moved up to the block's parent.
				if (isBlockNode(node)) {
					childNode.fromBlock = true;
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private static boolean isBlockNode(DVTNode node) {

		if (node.rfElement instanceof IRfBlockElement) {
			IRfBlockElement blockElement = (IRfBlockElement) node.rfElement;

			if (blockElement.getKind() == IRfNamedElement.ElementKind.VHDL_BLOCK
					|| blockElement.getKind() == IRfNamedElement.ElementKind.VLOG_GENERATE) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Removes the VHDL Block / Verilog generate node and copies its children to the parent.
	 */
	private static void flattenNode(DVTNode node, IDVTJob job) {

		if (ViewsUtils.isCanceled(job)) {
			return;
		}

		boolean isBlockNode = isBlockNode(node);

		if (isBlockNode) {
			// The removed node keeps its own children list, but those children are re-parented
			// below.
			node.parent.children.remove(node);
		}

		ArrayList<DVTNode> initCollection;

		if (node.children != null) {
			// The loop iterates over a copy because a child that is itself a block removes itself
			// from this list during its own flattening.
			initCollection = new ArrayList<DVTNode>(node.children);
		} else {
			initCollection = new ArrayList<DVTNode>(CHILD_CAPACITY);
		}

		for (DVTNode child : initCollection) {

			if (ViewsUtils.isCanceled(job)) {
				return;
			}

			if (isBlockNode) {
				// Moved children go to the end of the parent's list. Nested blocks are handled
				// when the recursive call below flattens each moved child in turn.
				node.parent.children.add(child);
				child.parent = node.parent;
			}

			flattenNode(child, job);
		}
	}

	public static long getSelectedId() {
		return selectedId;
	}

	/**
	 * Returns the value it was given.
	 */
	public static long setSelectedId(long selectedId) {
		DVTDesignHierarchyHook.selectedId = selectedId;
		return selectedId;
	}

	public static void reset() {

		if (associations != null) {
			associations.clear();
		}

		rootWrapper = null;

	}

}
