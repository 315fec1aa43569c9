/*
 * Converts lazy-tree TreePath objects into element paths, string segments and breadcrumb lists,
 * and builds TreePaths back from breadcrumbs or from instances stored in a project's elaboration
 * memory. Conversions to ElementPath or string arrays cut each segment except the last at the
 * first OPEN_MARKER. Instance-based builders look up each path prefix in ELManager.getMemory() and
 * append one child per instance through createInstancePath, so a prefix with no usable instance
 * makes the result null. The two expansion entry points walk a view's IModel level by level, and
 * at each level they move children from one caller-supplied set into another. The class keeps no
 * state of its own; the callers own and mutate the sets and lists they pass in.
 */
package ro.evvono.dvt.ui.views.lazy.tree.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DHTrimmedTreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;

/**
 * All members are static; the only fields are string constants.
 */
public class TreePathUtils {

	/** Markers enclosing a suffix of {@link TreePath} segments; the suffix is stripped when building element paths. */
	public static final String OPEN_MARKER = "@(";
	public static final String CLOSE_MARKER = ")@";

	/**
	 * <p>
	 * Collects a list of {@link IRfVHBreadcrumbElement} elements associated with the tree path specified by the first
	 * argument.
	 * </p>
	 * <p>
	 * The last list element corresponds to tree path object, while the first one corresponds to the object of the tree
	 * path's ancestor's placed closest to the root.
	 * </p>
	 * 
	 * @param treePath Tree path used to collect its associated elements, including ancestors.
	 * @param includeSelf Whether to include the {@link IRfBreadcrumbElement} that is associated with the tree path.
	 * @return A non-{@code null} (empty) list, containing the ancestor objects and, possibly, the object associated
	 * with the input tree path.
	 */
	public static List<IRfVHBreadcrumbElement> collectVHBreadcrumbElements(TreePath treePath, boolean includeSelf) {
		// The list is built with the selected element first and its ancestors after it, then
		// reversed once at the end. For a selected C with ancestors returned as B then A, the list
		// [C, B, A] becomes [A, B, C].
		List<IRfVHBreadcrumbElement> breadcrumbElements = new ArrayList<>();

		Object segmentElement = treePath.getElement();
		// A selection of any other type gives an immutable empty list, even when its ancestors
		// would qualify, so callers must not add to the result.
		if (!(segmentElement instanceof IRfVHBreadcrumbElement)) {
			return Collections.emptyList();
		}

		if (includeSelf) {
			breadcrumbElements.add((IRfVHBreadcrumbElement) segmentElement);
		}

		List<TreePath> parents = TreePath.getAncestors(treePath, false);
		if (parents == null || parents.isEmpty()) {
			// The list holds the selected element at most, so it needs no reversal.
			return breadcrumbElements;
		}

		for (TreePath parent : parents) {
			segmentElement = parent.getElement();
			// A non-matching ancestor is skipped rather than ending the walk, so gaps in the chain
			// are silently closed up.
			if (!(segmentElement instanceof IRfVHBreadcrumbElement)) {
				continue;
			}

			breadcrumbElements.add((IRfVHBreadcrumbElement) segmentElement);
		}

		Collections.reverse(breadcrumbElements);

		return breadcrumbElements;
	}

	/**
	 * Same algorithm as collectVHBreadcrumbElements, filtered on IRfNamedElement. The empty result
	 * for a non-matching selection is immutable, and the result runs root-first.
	 */
	public static List<IRfNamedElement> collectNamedElements(TreePath treePath, boolean includeSelf) {
		List<IRfNamedElement> namedElements = new ArrayList<>();

		Object segmentElement = treePath.getElement();
		if (!(segmentElement instanceof IRfNamedElement)) {
			return Collections.emptyList();
		}

		if (includeSelf) {
			namedElements.add((IRfNamedElement) segmentElement);
		}

		List<TreePath> parents = TreePath.getAncestors(treePath, false);
		if (parents == null || parents.isEmpty()) {
			return namedElements;
		}

		for (TreePath parent : parents) {
			segmentElement = parent.getElement();
			if (!(segmentElement instanceof IRfNamedElement)) {
				continue;
			}

			namedElements.add((IRfNamedElement) segmentElement);
		}

		Collections.reverse(namedElements);

		return namedElements;
	}

	public static List<ElementPath> toAncestorElementPaths(TreePath treePath, boolean includeSelf) {
		LinkedList<ElementPath> ancestors = new LinkedList<>();

		// Segments are joined with "." and split again on ".", so a segment that itself contains a
		// dot yields several ElementPath segments. Marker suffixes are not stripped here.
		ElementPath path = ElementPath.from(treePath.joinSegments("."), ".");

		if (!includeSelf) {
			path = path.removeLastSegment();
		}

		// Worked example: segments a, b, c with includeSelf false give a.b. The loop prepends
		// ROOT+a.b and then ROOT+a, and the final line prepends ROOT alone, giving [ROOT, ROOT.a,
		// ROOT.a.b].
		while (!path.isEmpty()) {
			ancestors.addFirst(ElementPath.join(ElementPath.$ROOT_NAME_PATH, path));
			path = path.removeLastSegment();
		}

		ancestors.addFirst(ElementPath.$ROOT_NAME_PATH);

		return ancestors;
	}

	public static ElementPath toElementPath(TreePath treePath) {
		if (treePath == null) {
			return null;
		}

		// The copy keeps the substring edits below from changing the array that the TreePath
		// returned.
		String[] segments = Arrays.copyOf(treePath.getSegments(), treePath.getSegments().length);
		// The last segment is excluded, so only ancestor segments lose their suffix. For [top@(s),
		// u1@(t)] the result is [top, u1@(t)].
		for (int i = 0; i < (segments.length - 1); i++) {
			String segment = segments[i];
			int index = segment.indexOf(OPEN_MARKER);
			if (index >= 0) {
				segments[i] = segment.substring(0, index);
			}
		}

		return ElementPath.create(segments);
	}

	public static ElementPath toTrimmedElementPath(TreePath treePath, boolean pathTrimming) {
		if (treePath == null) {
			return null;
		}

		// The trim path must be non-null for trimming to apply. Otherwise, or when trimming is
		// off, the full element path is returned.
		if (pathTrimming && treePath instanceof DHTrimmedTreePath && ((DHTrimmedTreePath) treePath).getTrimPath() != null) {
			TreePath diff = ((DHTrimmedTreePath) treePath).getTrimPath();
			if (diff == null)
				return null;

			ElementPath diffPath = toElementPath(diff);
			ElementPath treeElementPath = toElementPath(treePath);

			// The result keeps the last segment of the trim path and everything after it. For a
			// path a.b.c.d with trim path a.b.c, start is 2 and the result is c.d. The tree path
			// must be at least as long as the trim path.
			int start = diffPath.length() - 1;

			return ElementPath.create(Arrays.copyOfRange(treeElementPath.getSegments(), start, treeElementPath.length()));
		}

		return toElementPath(treePath);
	}

	public static String[] getPathSegments(TreePath treePath) {
		// Same as collectPathSegments without the root prefix.
		return collectPathSegments(treePath, false);
	}

	public static String[] collectPathSegments(TreePath treePath, boolean includeLib) {
		if (treePath == null) {
			return null;
		}

		int segmentCount = treePath.getSegments().length;
		// ROOT is compared by identity, so ROOT itself is never prefixed with its own segments.
		if (includeLib && treePath != TreePath.ROOT) {
			segmentCount += TreePath.ROOT.getSegments().length;
		}

		// With k segments in ROOT and n in the path, the array has k+n slots when the prefix is
		// used and n otherwise. The root segments fill slots 0..k-1 and the path fills the rest.
		String[] segments = new String[segmentCount];

		if (includeLib && treePath != TreePath.ROOT) {
			System.arraycopy(TreePath.ROOT.getSegments(), 0, segments, 0, TreePath.ROOT.getSegments().length);
		}

		int offset = 0;
		if (includeLib && treePath != TreePath.ROOT) {
			offset = TreePath.ROOT.getSegments().length;
		}
		System.arraycopy(treePath.getSegments(), 0, segments, offset, treePath.getSegments().length);

		// Stripping runs over the combined array and skips only its final slot, so root segments
		// are cut at the marker too.
		for (int i = 0; i < segments.length - 1; i++) {
			String segment = segments[i];
			int openIndex = segment.indexOf(OPEN_MARKER);
			if (openIndex >= 0) {
				segments[i] = segment.substring(0, openIndex);
			}
		}

		return segments;
	}

	/**
	 * labelProvider must be non-null whenever the list is non-empty, because every segment's text
	 * comes from it.
	 */
	public static TreePath createPathFromBreadcrumbs(List<BreadcrumbSegment> selectedSegments, IVHLabelProvider labelProvider) {
		if (selectedSegments == null || selectedSegments.isEmpty()) {
			return null;
		}

		String[] pathSegments = selectedSegments.stream().map(s -> labelProvider.getText(s.getElement()))
		        .toArray(String[]::new);
		// The first level is a one-segment path with no parent and position 0.
		TreePath currentPath = TreePath.createPath(null, new String[] { pathSegments[0] },
		        new int[] { 0 });
		currentPath.setElement(selectedSegments.get(0).getElement());

		if (selectedSegments.size() <= 1) {
			return currentPath;
		}

		TreePath parentPath = currentPath;
		// Level i gets the first i+1 labels, its parent is the path built before it, and its index
		// array holds i. Labels [A, B, C] give the chained paths [A], [A, B] and [A, B, C], and
		// the deepest one is returned.
		for (int i = 1; i < selectedSegments.size(); i++) {
			String[] localPathSegments = Arrays.copyOfRange(pathSegments, 0, i + 1);
			currentPath = TreePath.createPath(parentPath, localPathSegments, new int[] { i });
			currentPath.setElement(selectedSegments.get(i).getElement());
			parentPath = currentPath;
		}

		return currentPath;
	}

	/**
	 * monitor must be non-null. Cancellation is checked only on entry.
	 */
	public static TreePath resolveInstancePath(TreePath parentPath, ELInstance topInstance, ELManager elManager, boolean isSourceTree,
	        IProgressMonitor monitor) {
		if (topInstance == null || monitor.isCanceled()) {
			return null;
		}

		TreePathAndDiffSegments split = splitAtCommonPrefix(parentPath, topInstance.getPath());
		TreePath sharedPath = split.getTreePath();
		String[] additionalSegments = split.getDiffSegments();

		// A null or empty remainder means the instance lies on the shared path or above it, so the
		// shared path is returned unchanged.
		if (additionalSegments == null || additionalSegments.length == 0) {
			return sharedPath;
		}

		// Build the remaining segments one instance at a time below the shared path
		TreePath currentTreePath = sharedPath;
		TreePath treePath = null;
		for (String entry : additionalSegments) {
			// createInstancePath returns null for a missing or encrypted instance. The next pass
			// then returns that null, so any unresolved segment makes the whole result null.
			if (currentTreePath == null) {
				return treePath;
			}

			// When the current path is ROOT, ROOT's own segments are left out, so memory lookups
			// use paths without the root prefix.
			ElementPath entryPath = ElementPath
			        .create(appendSegment(currentTreePath == TreePath.ROOT ? null : currentTreePath.getSegments(), entry));
			ELInstance instance = elManager.getMemory().getInstance(entryPath);

			// isSourceTree is passed as the pathTrimming flag, so a source tree gets
			// DHTrimmedTreePath children.
			treePath = createInstancePath(currentTreePath, instance, isSourceTree);
			currentTreePath = treePath;
		}

		return treePath;
	}

	private static String[] appendSegment(String[] baseSegments, String newSegment) {
		String[] result = null;

		// A null or empty base yields a one-element array. Otherwise a new array one slot longer
		// is returned, and the input is left untouched.
		if (baseSegments == null || baseSegments.length == 0) {
			result = new String[] { newSegment };
		} else {
			result = new String[baseSegments.length + 1];
			System.arraycopy(baseSegments, 0, result, 0, baseSegments.length);
			result[baseSegments.length] = newSegment;
		}

		return result;
	}

	/**
	 * Finds the deepest path of {@code basePath} whose segments match the start of {@code instancePath} and returns
	 * it together with the segments of {@code instancePath} that follow.
	 */
	private static TreePathAndDiffSegments splitAtCommonPrefix(TreePath basePath, ElementPath instancePath) {
		if (basePath == null) {
			// With no base path, the whole instance path is the remainder below ROOT.
			return new TreePathAndDiffSegments(TreePath.ROOT, instancePath.getSegments());
		}

		TreePath commonParent = null;
		String[] diffSegments = null;

		String[] baseSegments = basePath.getSegments();
		String[] targetSegments = instancePath.getSegments();

		// resultIndex ends as the number of matched leading segments minus one, so -1 means
		// nothing matched.
		int resultIndex = -1;
		for (int i = 0; i < baseSegments.length && i < targetSegments.length; i++) {
			// At the first mismatch the remainder is the target from that position on. For base
			// [a, b, c] and target [a, b, x, y], the mismatch is at i=2, the remainder is [x, y]
			// and resultIndex is 1.
			if (!baseSegments[i].equals(targetSegments[i])) {
				diffSegments = new String[targetSegments.length - i];
				System.arraycopy(targetSegments, i, diffSegments, 0, targetSegments.length - i);
				break;
			}

			// When every base segment has matched and the target goes on, the remainder is what
			// follows. Base [a, b] and target [a, b, c] give [c]. An equal-length full match gives
			// an empty array. A shorter target leaves it null.
			if (i == baseSegments.length - 1 && i < targetSegments.length) {
				diffSegments = new String[targetSegments.length - i - 1];
				System.arraycopy(targetSegments, i + 1, diffSegments, 0, targetSegments.length - i - 1);
			}

			resultIndex++;
		}

		if (resultIndex >= 0) {
			List<TreePath> parents = TreePath.getAncestors(basePath, false);
			if (resultIndex < parents.size()) {
				// The match count is read from the end of the ancestor list. resultIndex 1 selects
				// parents.get(size-2). An index past the list means the base path itself is the
				// common parent.
				commonParent = parents.get(parents.size() - 1 - resultIndex);
			} else {
				commonParent = basePath;
			}
		}

		if (commonParent == null) {
			commonParent = TreePath.ROOT;
		}

		return new TreePathAndDiffSegments(commonParent, diffSegments);
	}

	public static TreePath createInstancePath(TreePath parentPath, ELInstance elInstance, boolean pathTrimming) {
		// Encrypted instances get no tree node. parentPath must be non-null, which makes the
		// chained builders stop at the first failure.
		if (elInstance == null || parentPath == null || elInstance.isEncrypted()) {
			return null;
		}

		IRfNamedElement namedElement = elInstance.getNamedElement(false);
		String displayName = elInstance.getPath().lastSegment();

		// The shared recurrence element gets a plain child that carries a dummy marker element
		// instead of a model element.
		if (namedElement == ELConstants.recurrenceTypeElement) {
			TreePath instPath = TreePath.appendSegment(parentPath, displayName, 0);
			instPath.setElement(DummyElement.RECURRENCE_NODE);
			return instPath;
		}

		// For a dummy instance the instance's named element is stored on the node instead of the
		// dummy.
		IRfNamedElement element = (elInstance.getElement() instanceof DummyInstance) ? namedElement : elInstance.getElement();

		// A trimmed child takes over the parent's trim path only if the parent is itself a
		// DHTrimmedTreePath. Otherwise it gets null.
		TreePath diff = ((parentPath instanceof DHTrimmedTreePath) ? ((DHTrimmedTreePath) parentPath).getTrimPath() : null);
		TreePath instPath = pathTrimming ? DHTrimmedTreePath.createTrimmedChild(parentPath, displayName, 0, diff) : TreePath.appendSegment(parentPath,
		        displayName, 0);

		instPath.setElement(element);

		return instPath;
	}

	public static TreePath findTreePathForElement(IProject targetProject, IRfNamedElement namedElement) {
		RfMixedLangProject mlProject = RfMixedLangManager.getInstance().getRfMixedLangProject(targetProject, false);
		if (mlProject == null) {
			return null;
		}

		TreePath result = null;

		ELManager elManager = mlProject.getELManager();
		if (elManager == null) {
			return null;
		}

		IRfDesignElement designElement = DesignUtils.getDesign(DesignUtils.DesignRequest.of(namedElement));
		IRfNamedElement.ElementKind kind = DesignUtils.getDesignKind(designElement);

		// Architectures and configurations are replaced by their entity, so the lookup below
		// searches for the entity.
		if (kind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE || kind == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
			designElement = ((IRfEntityComplement) designElement).getEntity();
		}

		if (designElement == null) {
			return null;
		}

		IELMemory elMemory = elManager.getMemory();
		// First the design is looked up under its own element path name. If that succeeds, the
		// tree path is resolved from the root with trimming.
		ELInstance designInstance = elMemory.getInstance(ElementPath.from(designElement.elementPathName(), "."));

		if (designInstance != null) {
			result = resolveInstancePath(null, designInstance, elManager, true, new NullProgressMonitor());
		} else {
			// Otherwise the first path from findPathsOf is used. When nothing is found, result
			// stays null.
			List<ElementPath> paths = elMemory.findPathsOf(designElement, 1);

			if (paths != null && !paths.isEmpty()) {
				ELInstance designLibInstance = elMemory.getInstance(paths.get(0));
				// This fallback is a single trimmed node under ROOT, named after the element and
				// trimmed relative to itself. It is returned when the instance at the found path
				// is missing or cannot be resolved.
				TreePath instancePath = DHTrimmedTreePath.createTrimmedPath(TreePath.ROOT, new String[] { namedElement.getName() },
				        new int[] { 0 }, null, null);
				instancePath.setElement(namedElement);
				((DHTrimmedTreePath) instancePath).setTrimPath(instancePath);

				if (designLibInstance == null) {
					return instancePath;
				}

				TreePath designInstPath = resolveInstancePath(null, designLibInstance, elManager, true, new NullProgressMonitor());
				if (designInstPath != null) {
					((DHTrimmedTreePath) designInstPath).setTrimPath(designInstPath);

					// All trimmed ancestors are trimmed relative to the instance path
					TreePath parent = designInstPath;
					// The parent is reassigned in the loop condition, so continue still moves
					// upward. ROOT's trim path is never touched.
					while ((parent = parent.getParent()) != null) {
						if (parent == TreePath.ROOT) {
							continue;
						}
						if (parent instanceof DHTrimmedTreePath) {
							((DHTrimmedTreePath) parent).setTrimPath(designInstPath);
						}
					}

					result = designInstPath;
				} else {
					return instancePath;
				}
			}
		}

		return result;
	}

	/**
	 * An empty path returns ROOT. Each prefix a, a.b, a.b.c is looked up in turn, and once one is
	 * missing every later step gets a null parent, so the result is null.
	 */
	public static TreePath buildTreePath(ElementPath path, IProject project) {
		RfMixedLangProject lmProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (lmProject == null) {
			return null;
		}

		ELManager elManager = lmProject.getELManager();
		if (elManager == null) {
			return null;
		}

		String[] segments = path.getSegments();

		TreePath current = null;
		current = TreePath.ROOT;
		for (int i = 0, l = segments.length; i < l; i++) {
			String[] localSegments = new String[i + 1];
			System.arraycopy(segments, 0, localSegments, 0, i + 1);
			// The builder passes false for trimming, so it creates plain child paths, unlike
			// findTreePathForElement.
			current = createInstancePath(current, elManager.getMemory().getInstance(ElementPath.create(localSegments)), false);
		}
		return current;
	}

	public static ElementPath toLastElementPath(TreePath treePath, boolean includeTab) {
		if (treePath == null) {
			return null;
		}

		// The last entry of the ancestor list is used. With no ancestors, the path itself is
		// converted.
		List<TreePath> parents = TreePath.getAncestors(treePath, includeTab);
		if (parents == null || parents.isEmpty()) {
			return toElementPath(treePath);
		}

		TreePath lastPath = parents.get(parents.size() - 1);

		if (lastPath == null) {
			return null;
		}

		return toElementPath(lastPath);
	}

	public static TreePath resolvePathInView(TreePath pathToExpand, List<TreePath> viewElements, Set<TreePath> pending,
	        Set<TreePath> toBeExpanded, IDVTLazyView view, IProgressMonitor monitor) {
		// monitor must be non-null. viewElements are the top-level paths the walk may start from.
		if (pathToExpand == null || viewElements == null || monitor.isCanceled()) {
			return null;
		}

		List<TreePath> pathElements = TreePath.getAncestors(pathToExpand, true);
		if (pathElements == null) {
			return null;
		}

		// Reversed and then extended with the target, the list runs from the top ancestor down to
		// the target. That top ancestor must appear in viewElements, or null is returned.
		Collections.reverse(pathElements);

		pathElements.add(pathToExpand);

		int parentIndex = viewElements.indexOf(pathElements.get(0));
		if (parentIndex < 0) {
			return null;
		}

		// A mutable copy is passed because the recursion removes the head element at each level.
		return expandPathInView(viewElements.get(parentIndex),
		        pathElements.size() == 1 ? Collections.emptyList() : new ArrayList<>(pathElements.subList(1, pathElements.size())),
		        toBeExpanded, pending, view, monitor);
	}

	/**
	 * Recursion depth equals the number of levels left. pathToExpand is consumed from the front,
	 * and the final path is returned when the list is empty.
	 */
	private static TreePath expandPathInView(TreePath current, List<TreePath> pathToExpand, Set<TreePath> toBeExpanded,
	        Set<TreePath> pending, IDVTLazyView view, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return null;
		}

		if (pathToExpand == null || pathToExpand.isEmpty()) {
			return current;
		}

		IModel model = (IModel) view.getModel(IModel.class);
		// The instanceof test also rejects a null model.
		if (!(model instanceof IModel)) {
			return null;
		}

		// Every child is fetched at each level. Children found in pending move to toBeExpanded, so
		// every level walked, not only the target, updates both sets.
		List<TreePath> currentElements = model.getChildren(current, 0, Integer.MAX_VALUE, monitor);
		if (currentElements == null || currentElements.isEmpty()) {
			return null;
		}

		List<TreePath> pendingElements = new ArrayList<>(currentElements);
		pendingElements.retainAll(pending);
		toBeExpanded.addAll(pendingElements);
		pending.removeAll(pendingElements);

		// Equality against the fetched children selects the next level. A missing step returns
		// null, after the sets of earlier levels have already been updated.
		int currentIndex = currentElements.indexOf(pathToExpand.get(0));
		if (currentIndex < 0) {
			return null;
		}

		pathToExpand.remove(0);
		return expandPathInView(currentElements.get(currentIndex), pathToExpand, toBeExpanded, pending, view, monitor);
	}

	public static List<BreadcrumbSegment> createBreadcrumbSegments(TreePath treePath, boolean includeSelf, boolean ensureDeclaration) {
		if (treePath == null) {
			return null;
		}

		Object segmentElement = treePath.getElement();
		// Component selections are handled by a walk that gives up on mixed chains.
		if (segmentElement instanceof IXXVMComponent) {
			return collectBreakcrumbSegments(treePath, (IXXVMComponent) segmentElement, includeSelf, ensureDeclaration);
		}
		if (!(segmentElement instanceof IRfBreadcrumbElement)) {
			return null;
		}

		List<BreadcrumbSegment> list = new ArrayList<>();
		if (includeSelf) {
			addBreadcrumbSegment((IRfBreadcrumbElement) segmentElement, list, ensureDeclaration);
		}

		TreePath parent = treePath.getParent();
		while (parent != null) {
			// The cast assumes every ancestor element is a breadcrumb element.
			IRfBreadcrumbElement parentElement = (IRfBreadcrumbElement) parent.getElement();
			// The walk stops at a null or dummy ancestor. For an error selection it stops at its
			// first parent. If nothing has been collected yet, that stopping element, which may be
			// null, becomes the only segment.
			if (parentElement == null || parentElement instanceof DummyDesignElement
			        || segmentElement instanceof ErrorDesignElement) {
				if (list.isEmpty()) {
					addBreadcrumbSegment(parentElement, list, ensureDeclaration);
				}
				Collections.reverse(list);
				return list;
			}

			addBreadcrumbSegment(parentElement, list, ensureDeclaration);

			parent = parent.getParent();
		}

		Collections.reverse(list);
		// The walk reached the top without adding anything, so the selected element is used even
		// when includeSelf is false.
		if (list.isEmpty()) {
			addBreadcrumbSegment((IRfBreadcrumbElement) segmentElement, list, ensureDeclaration);
		}

		return list;
	}

	private static void addBreadcrumbSegment(IRfBreadcrumbElement element, List<BreadcrumbSegment> breadcrumbSegments, boolean ensureDeclaration) {
		// Without ensureDeclaration the element is wrapped as is, including null.
		if (!ensureDeclaration) {
			breadcrumbSegments.add(new BreadcrumbSegment(element));
			return;
		}

		// Named elements are replaced by their declaration. Other breadcrumb elements are kept.
		if (element instanceof IRfNamedElement) {
			element = (IRfBreadcrumbElement) ((IRfNamedElement) element).getDeclaration();
		}

		breadcrumbSegments.add(new BreadcrumbSegment(element));
	}

	private static List<BreadcrumbSegment> collectBreakcrumbSegments(TreePath treePath, IXXVMComponent component, boolean includeSelf,
	        boolean ensureDeclaration) {
		List<BreadcrumbSegment> result = new ArrayList<>();

		if (includeSelf) {
			addBreadcrumbSegment(component, result, ensureDeclaration);
		}

		IXXVMComponent currentComponent = component;

		TreePath parent = treePath.getParent();
		while (parent != null) {
			Object parentElement = parent.getElement();
			// A chain that leaves components ends quietly at a null or dummy ancestor, or anywhere
			// when the selection is an error design element. Any other non-component ancestor
			// makes the whole result null.
			if (!(parentElement instanceof IXXVMComponent)) {
				if (parentElement == null || parentElement instanceof DummyDesignElement
				        || component instanceof ErrorDesignElement) {
					break;
				}

				return null;
			}

			addBreadcrumbSegment((IRfBreadcrumbElement) parentElement, result, ensureDeclaration);
			currentComponent = (IXXVMComponent) parentElement;

			parent = parent.getParent();
		}

		// Segments were gathered leaf-first, so reversing puts the root-most component first.
		Collections.reverse(result);

		return result;
	}

	/**
	 * Has the same text as OPEN_MARKER, so toSegmentsWithPrefix strips the same suffixes that
	 * collectPathSegments strips.
	 */
	public static final String SEGMENT_START_MARKER = "@(";

	/**
	 * Same logic as collectVHBreadcrumbElements, returning an immutable empty list for a
	 * non-matching selection and a root-first list otherwise.
	 */
	public static List<IRfVHBreadcrumbElement> collectVHBreadcrumbs(TreePath selection, boolean collectSelectedElement) {
		List<IRfVHBreadcrumbElement> vhBreadcrumbs = new ArrayList<IRfVHBreadcrumbElement>();
		Object selectedElement = selection.getElement();
		if (!(selectedElement instanceof IRfVHBreadcrumbElement)) {
			return Collections.emptyList();
		}

		if (collectSelectedElement) {
			vhBreadcrumbs.add((IRfVHBreadcrumbElement) selectedElement);
		}

		List<TreePath> ancestors = TreePath.getAncestors(selection, false);
		if (ancestors == null || ancestors.isEmpty()) {
			return vhBreadcrumbs;
		}

		for (TreePath ancestor : ancestors) {
			Object element = ancestor.getElement();
			if (element instanceof IRfVHBreadcrumbElement) {
				vhBreadcrumbs.add((IRfVHBreadcrumbElement) element);
			}
		}

		// reverse list to build breadcrumb list from root
		Collections.reverse(vhBreadcrumbs);
		return vhBreadcrumbs;
	}

	/**
	 * 
	 * @param selection
	 * @param addSelectionToPath
	 * @return a list with all ancestor paths, starting with the root path; the
	 *         selected one is included only if {@code addSelectionToPath} is set
	 */
	public static List<ElementPath> buildAncestorPaths(TreePath selection, boolean addSelectionToPath) {
		// Same algorithm as toAncestorElementPaths: ROOT first, then each deeper prefix joined
		// under ROOT.
		LinkedList<ElementPath> oldPathPaths = new LinkedList<ElementPath>();

		ElementPath parentPath = ElementPath.from(selection.joinSegments("."), ".");
		if (!addSelectionToPath) {
			parentPath = parentPath.removeLastSegment();
		}

		while (!parentPath.isEmpty()) {
			oldPathPaths.addFirst(ElementPath.join(ElementPath.$ROOT_NAME_PATH, parentPath));
			parentPath = parentPath.removeLastSegment();
		}
		oldPathPaths.addFirst(ElementPath.$ROOT_NAME_PATH);
		return oldPathPaths;
	}

	public static String[] toSegments(TreePath selection) {
		// Without the root prefix, this gives the same segments as getPathSegments.
		return toSegmentsWithPrefix(selection, false);
	}

	public static String[] toSegmentsWithPrefix(TreePath selection, boolean addRoot) {
		
		if (selection == null) {
			return null;
		}
		int length = selection.getSegments().length;
		// ROOT is compared by identity, as in collectPathSegments, so its segments are never
		// doubled.
		if (addRoot && selection != TreePath.ROOT) {
			length += TreePath.ROOT.getSegments().length;
		}
		String[] segments = new String[length];
		if (addRoot && selection != TreePath.ROOT) {
			System.arraycopy(TreePath.ROOT.getSegments(), 0, segments, 0, TreePath.ROOT.getSegments().length);
		}
		int offset = (addRoot && selection != TreePath.ROOT) ? TreePath.ROOT.getSegments().length : 0;
		System.arraycopy(selection.getSegments(), 0, segments, offset, selection.getSegments().length);
		// the last segment is left unchanged
		for (int i = 0; i < segments.length - 1; i++) {

			String segment = segments[i];
			int sepIndex = segment.indexOf(SEGMENT_START_MARKER);

			if (sepIndex >= 0) {
				segments[i] = segment.substring(0, sepIndex);
			}
		}
		return segments;
	}

	public static TreePath fromBreadcrumbSegments(List<BreadcrumbSegment> segments, IVHLabelProvider labelProvider) {
		if (segments == null || segments.isEmpty()) {
			return null;
		}

		String[] stringSegments = segments.stream().map(v -> labelProvider.getText(v.getElement())).toArray(String[]::new);

		// new int[1] holds 0, matching the index used by createPathFromBreadcrumbs. The path built
		// is the same as that method's.
		TreePath segmentPath = TreePath.createPath(null, new String[] {stringSegments[0]}, new int[1]);

		IRfBreadcrumbElement element = segments.get(0).getElement();
		segmentPath.setElement(element);

		if (segments.size() <= 1) {
			return segmentPath;
		}

		TreePath segment = segmentPath;
		for (int i = 1; i < segments.size(); i++) {

			// Each level's parent is the path built on the previous pass, and its index is i.
			segment = TreePath.createPath(segmentPath, Arrays.copyOfRange(stringSegments, 0, i + 1), new int[] {
					i });
			segment.setElement(segments.get(i).getElement());
			segmentPath = segment;
		}
		return segment;
	}

	/**
	 * Equivalent to buildTreePath: it returns ROOT for an empty path, null if any prefix has no
	 * instance, and untrimmed child paths otherwise.
	 */
	public static TreePath findTreePathForPath(ElementPath path, IProject project) {
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfProject == null) {
			return null;
		}

		ELManager elManager = rfProject.getELManager();
		if (elManager == null) {
			return null;
		}
		String[] arr = path.getSegments();
		TreePath segment = TreePath.ROOT;
		
		for (int i = 0; i < arr.length; i++){
			String[]  segments = new String[  i+1];
			System.arraycopy(arr, 0, segments, 0, i+1);
			ELInstance instance =  elManager.getMemory().getInstance(ElementPath.create(segments));
			segment = createInstancePath(segment, instance, false);
		}
		
		return segment;
	}

	/**
	 * This method is used to determine the last {@link ElementPath} from a
	 * {@link TreePath} trimmed to the last generation definition.
	 * 
	 * @param selectedPath          a {@link TreePath}
	 * @param includeSelectedSegmen flag used to specify if the last segment should
	 *                              be included or not.
	 * @return the last {@link ElementPath} from the trimmed {@link TreePath}
	 *         segments.
	 */
	public static ElementPath getLastElementPath(TreePath selectedPath, boolean includeSelectedSegmen) {
		if (selectedPath == null) {
			return null;
		}
		// Same logic as toLastElementPath: the last entry of the ancestor list, or the path itself
		// when there are none.
		List<TreePath> segments = TreePath.getAncestors(selectedPath, includeSelectedSegmen);
		if (segments == null || segments.isEmpty()) {
			return TreePathUtils.toElementPath(selectedPath);

		}
		TreePath lastSegment = segments.get(segments.size() - 1);
		if (lastSegment == null) {
			return null;
		}
		return TreePathUtils.toElementPath(lastSegment);
	}

	/**
	 * Expands the given roots along the ancestors of the selected path.
	 * 
	 * @param selectedTreePath        the selected path
	 * @param roots                   roots
	 * @param visibleRoots            paths that are still to be added
	 * @param allTreePaths            paths added while expanding
	 * @param currentCompositeView    the view in which the path is expanded
	 * @param compositeUVMProgMonitor progress monitor used to honour cancellation
	 * @return the expanded {@link TreePath}, or {@code null} if it could not be
	 *         reached
	 */
	public static TreePath expandToTreePath(TreePath selectedTreePath, List<TreePath> roots, Set<TreePath> visibleRoots, Set<TreePath> allTreePaths, IDVTLazyView currentCompositeView, IProgressMonitor compositeUVMProgMonitor) {

		if (selectedTreePath == null) {
			return null;
		}

		if (roots == null) {
			return null;
		}

		if (compositeUVMProgMonitor.isCanceled()) {
			return null;
		}
		
		// compositeUVMProgMonitor must be non-null. Cancellation is checked here and again at each
		// level.
		List<TreePath> ancestors = TreePath.getAncestors(selectedTreePath, true);
		if (ancestors == null) {
			return null;
		}
		
		// reverse ancestors so the list is in the order:
		// root, ..., grandParent, parent, selection
		Collections.reverse(ancestors);
		ancestors.add(selectedTreePath);

		// The top ancestor must be one of the roots, found by equality. Otherwise nothing is
		// expanded.
		int index = roots.indexOf(ancestors.get(0));

		// HINT: the selection is not in the visible roots
		if (index < 0) {
			return null;
		}

		TreePath rootTreePath = roots.get(index);

		// The sets go to expandAlongPath in a different order: the caller's visibleRoots becomes
		// its allTreePaths and the caller's allTreePaths becomes its pathsToAdd, so found children
		// move from visibleRoots into allTreePaths.
		return expandAlongPath(rootTreePath, ancestors.size() == 1 ? Collections.emptyList() : new ArrayList<TreePath>(ancestors.subList(1, ancestors.size())), allTreePaths, visibleRoots, currentCompositeView, compositeUVMProgMonitor);
	}

	/**
	 * Expands the given root for the given list of ancestors, traversing each of
	 * them and 'expanding' the trees.
	 * 
	 * @param root - a {@link TreePath}
	 * @param ancestors - a {@link List} of {@link TreePath}s 
	 * @param pathsToAdd - a {@link Set} that receives the children found in
	 *                     {@code allTreePaths}
	 * @param allTreePaths - a {@link Set} from which the found children are removed
	 * @param currentCompositeView - the view on which the treePath will be expanded
	 * @param runtimePopUpProgMonitor1 - a {@link IProgressMonitor} used to honour
	 *                                 cancellation
	 * @return the last {@link TreePath}
	 */
	private static TreePath expandAlongPath(TreePath root, List<TreePath> ancestors, Set<TreePath> pathsToAdd, Set<TreePath> allTreePaths, IDVTLazyView currentCompositeView, IProgressMonitor runtimePopUpProgMonitor1) {
		if (runtimePopUpProgMonitor1.isCanceled()) {
			return null;
		} 
		// if there are no more paths to go through, return the current root.
		if (ancestors == null || ancestors.isEmpty()) {
			return root;
		}
		// Views without an IModel cannot be expanded, and null is returned.
		if (currentCompositeView.getModel(IModel.class) instanceof IModel model) {
			// All children of the current level are fetched, and those still in allTreePaths are
			// moved to pathsToAdd before the next step is checked. A failed step therefore leaves
			// the moves already made.
			List<TreePath> children = model.getChildren(root, 0, Integer.MAX_VALUE, runtimePopUpProgMonitor1);
			if (children == null || children.isEmpty()) {
				return null;
			}
			
			List<TreePath> branch = new ArrayList<TreePath>(children);
			branch.retainAll(allTreePaths);
			
			pathsToAdd.addAll(branch);
			allTreePaths.removeAll(branch);
			
			int rootIndex = children.indexOf(ancestors.get(0));

			// HINT: the next ancestor is not among the children
			if (rootIndex < 0) {
				return null;
			} else {			
				// remove called element to continue traversing the list
				ancestors.remove(0);
				return expandAlongPath(children.get(rootIndex), ancestors, pathsToAdd, allTreePaths, currentCompositeView, runtimePopUpProgMonitor1);
			}
		}
		return null;
	}

	/**
	 * 
	 * @param selectedTreePath -
	 *            the selected treePath
	 * @param includeSelectedSegment -
	 *            flag used to specify if the last segment should be included or
	 *            not.
	 * @param useDeclaration -
	 *            if true, the declarations of named elements are used
	 * 
	 * @return a {@link List} of {@link BreadcrumbSegment}s created based on the
	 *         treePath given.
	 */
	public static List<BreadcrumbSegment> toBreadcrumbSegments(TreePath selectedTreePath, boolean includeSelectedSegment, boolean useDeclaration) {
		if (selectedTreePath == null) {
			return null;
		}
		Object element = selectedTreePath.getElement();
		
		// Component selections follow the same rules as collectBreakcrumbSegments, but walk with
		// getParentPath.
		if (element instanceof IXXVMComponent) {
			IXXVMComponent iXVMcomponent = (IXXVMComponent) element;
			List<BreadcrumbSegment> breadcrumbSegments = new ArrayList<BreadcrumbSegment>();
			
			if (includeSelectedSegment) {
				addBreadcrumbSegment(iXVMcomponent, breadcrumbSegments, useDeclaration);
			}
			
			TreePath push = selectedTreePath.getParentPath();
			
			while (push != null) {
				 element = push.getElement();
				
				if (!(element instanceof IXXVMComponent)) {
					// Any ancestor that is non-null, not a component and not dummy makes the
					// result null, unless the selection is an error design element.
					if (element != null && !(element instanceof DummyDesignElement) && !(iXVMcomponent instanceof ErrorDesignElement)) {
						return null;
					}
					// reverse the list
					Collections.reverse(breadcrumbSegments);
					return breadcrumbSegments;
				} 
				addBreadcrumbSegment((IRfBreadcrumbElement) element, breadcrumbSegments, useDeclaration);
				
				push = push.getParentPath();

			}
			// reverse the list
			Collections.reverse(breadcrumbSegments);
			return breadcrumbSegments;
		} else if (element instanceof IRfBreadcrumbElement) {
			IRfBreadcrumbElement sVElement = (IRfBreadcrumbElement) element;
			
			List<BreadcrumbSegment> breadcrumbSegments = new ArrayList<BreadcrumbSegment>();
			
			if (includeSelectedSegment) {
				addBreadcrumbSegment(sVElement, breadcrumbSegments, useDeclaration);
			}
			
			TreePath push = selectedTreePath.getParentPath();
			
			while (push != null) {
				// The cast assumes every ancestor element is a breadcrumb element. The variable is
				// reused, so after the loop it holds the last element read.
				sVElement = (IRfBreadcrumbElement) push.getElement();
				// The stop rules match createBreadcrumbSegments. For an error selection the walk
				// stops at the first parent, and an empty list takes the stopping element.
				if (sVElement == null || sVElement instanceof DummyDesignElement || element instanceof ErrorDesignElement) {
					if (breadcrumbSegments.isEmpty()) {
						addBreadcrumbSegment(sVElement, breadcrumbSegments, useDeclaration);
					}
					break;
				}
				addBreadcrumbSegment(sVElement, breadcrumbSegments, useDeclaration);
				
				push = push.getParentPath();
				

			}
			// reverse the list
			Collections.reverse(breadcrumbSegments);
			// The list can be empty here only if there was no parent, and then sVElement still
			// holds the selected element. That element is added even when includeSelectedSegment
			// is false.
			if (breadcrumbSegments.isEmpty()) {
				addBreadcrumbSegment(sVElement, breadcrumbSegments, useDeclaration);

			}
			return breadcrumbSegments;
		}
		// Elements of any other type, including null, produce no breadcrumb list.
		return null;
	}
}
