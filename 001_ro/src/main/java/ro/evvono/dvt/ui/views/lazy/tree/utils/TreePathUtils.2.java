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
 * The utility class for operations which are related with path operations.
 */
public class TreePathUtils {

	/**
	 * Segments may carry a suffix that starts with "@("; path conversions cut each non-last
	 * segment at this marker.
	 */
	public static final String SEGMENT_START_MARKER = "@(";
	public static final String SEGMENT_END_MARKER = ")@";

	
	
	/**
	 * The selected element decides everything: if it is not a VH breadcrumb, the result is empty
	 * even when its ancestors are breadcrumbs. Ancestors that are not breadcrumbs are skipped
	 * instead of stopping the walk.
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

		// Ancestors come nearest first, so after the reverse the root comes first and the
		// selection comes last.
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
	 * Same walk as collectVHBreadcrumbs, but it filters on IRfNamedElement.
	 */
	public static List<IRfNamedElement> collectNamedElements(TreePath selection, boolean collectSelectedElement) {
		List<IRfNamedElement> selectedElements = new ArrayList<IRfNamedElement>();
		Object selectedElement = selection.getElement();
		if (!(selectedElement instanceof IRfNamedElement)) {
			return Collections.emptyList();
		}

		if (collectSelectedElement) {
			selectedElements.add((IRfNamedElement) selectedElement);
		}

		List<TreePath> ancestors = TreePath.getAncestors(selection, false);
		if (ancestors == null || ancestors.isEmpty()) {
			return selectedElements;
		}

		for (TreePath ancestor : ancestors) {
			Object element = ancestor.getElement();
			if (element instanceof IRfNamedElement) {
				selectedElements.add((IRfNamedElement) element);
			}
		}

		// reverse list to build breadcrumb list from root
		Collections.reverse(selectedElements);
		return selectedElements;
	}

	/**
	 * 
	 * @param selection
	 * @param addSelectionToPath
	 * @return a list with all ancestor paths, starting with the root path; the
	 *         selected one is included only if {@code addSelectionToPath} is set
	 */
	public static List<ElementPath> buildAncestorPaths(TreePath selection, boolean addSelectionToPath) {
		LinkedList<ElementPath> oldPathPaths = new LinkedList<ElementPath>();

		// The segments are joined with "." and split again, so any segment that itself contains a
		// dot turns into several path segments.
		ElementPath parentPath = ElementPath.from(selection.joinSegments("."), ".");
		if (!addSelectionToPath) {
			parentPath = parentPath.removeLastSegment();
		}

		// Example: for a.b.c with the selection kept, this yields ROOT, ROOT.a, ROOT.a.b,
		// ROOT.a.b.c.
		while (!parentPath.isEmpty()) {
			oldPathPaths.addFirst(ElementPath.join(ElementPath.$ROOT_NAME_PATH, parentPath));
			parentPath = parentPath.removeLastSegment();
		}
		oldPathPaths.addFirst(ElementPath.$ROOT_NAME_PATH);
		return oldPathPaths;
	}

	/**
	 * Converts the segments of the given path to an {@link ElementPath}, stripping
	 * the marker suffix from every segment except the last one.
	 * 
	 * @param selection
	 * @return the element path, or {@code null} for a {@code null} selection
	 */
	public static ElementPath toElementPath(TreePath selection) {
	
		if (selection == null) {
			return null;
		}
		// The segments are copied first so that stripping the markers never changes the TreePath's
		// own array.
		String[] segments = Arrays.copyOf(selection.getSegments(), selection.getSegments().length);
		// the last segment is left unchanged
		for (int i = 0; i < segments.length - 1; i++) {

			String segment = segments[i];
			int sepIndex = segment.indexOf(SEGMENT_START_MARKER);

			if (sepIndex >= 0) {
				segments[i] = segment.substring(0, sepIndex);
			}
		}
		return ElementPath.create(segments);
		
	}

	/**
	 * Returns the element path for the given treePath, trimmed to its original path
	 * for {@link DHTrimmedTreePath}.
	 * 
	 * e.g.: given the instance path <b>top.subi1.subi2.tref1.tref2</b> where
	 * <b>tref1/tref2</b> is a trimmed {@link TreePath} with original
	 * {@link TreePath} <b>top/subi1/subi2/tref2</b>, the path
	 * <b>top.subi1.subi2.tref1.tref2.tin3</b> will return <b>tref2.tin3</b>
	 *
	 * 
	 * @param path - a {@link TreePath} element
	 * @param trimmed - true if the {@link TreePath} should return a trimmed path
	 * @return - the ElementPath trimmed to the original path.
	 */
	public static ElementPath toTrimmedElementPath(TreePath path, boolean trimmed) {
		if (path == null) {
			return null;
		}
		// The inner null check below can never fire, because this condition already requires a
		// non-null original path.
		if (trimmed && path instanceof DHTrimmedTreePath && ((DHTrimmedTreePath) path).getOriginalPath() != null) {
			TreePath commonAncestor = ((DHTrimmedTreePath) path).getOriginalPath();
			if (commonAncestor == null) {
				return null;
			}
			ElementPath commonPath = TreePathUtils.toElementPath(commonAncestor);
			ElementPath elementPath = toElementPath(path);
			// Keeps the segments from the original path's last segment onward, e.g. original
			// top.subi1.subi2.tref2 has length 4, so copying starts at index 3.
			return ElementPath.create(Arrays.copyOfRange(elementPath.getSegments(), commonPath.length() - 1, elementPath.length()));
		}
		return toElementPath(path);
	}
	
	public static String[] toSegments(TreePath selection) {
		return toSegmentsWithPrefix(selection, false);
	}
	
	public static String[] toSegmentsWithPrefix(TreePath selection, boolean addRoot) {
		
		if (selection == null) {
			return null;
		}
		int length = selection.getSegments().length;
		// TreePath.ROOT is compared by identity; ROOT itself is never prefixed with its own
		// segments.
		if (addRoot && selection != TreePath.ROOT) {
			length += TreePath.ROOT.getSegments().length;
		}
		String[] segments = new String[length];
		if (addRoot && selection != TreePath.ROOT) {
			System.arraycopy(TreePath.ROOT.getSegments(), 0, segments, 0, TreePath.ROOT.getSegments().length);
		}
		// The ROOT segments sit first and the selection's segments are placed after them.
		// Stripping then covers the ROOT segments too, but never the final segment.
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

	/**
	 * Builds a chain of {@link TreePath}s from the given breadcrumb segments,
	 * using the label provider to compute the segment names.
	 * 
	 * @param segments - the breadcrumb segments, starting from the root
	 * @param labelProvider - provides the text of each segment
	 * @return the last {@link TreePath} of the chain, or {@code null} if there are
	 *         no segments
	 */

	public static TreePath fromBreadcrumbSegments(List<BreadcrumbSegment> segments, IVHLabelProvider labelProvider) {
		if (segments == null || segments.isEmpty()) {
			return null;
		}

		// Every label is computed up front; the labelProvider must not be null here.
		String[] stringSegments = segments.stream().map(v -> labelProvider.getText(v.getElement())).toArray(String[]::new);

		// The first path has a null parent and a single segment.
		TreePath segmentPath = TreePath.createPath(null, new String[] {stringSegments[0]}, new int[1]);

		IRfBreadcrumbElement element = segments.get(0).getElement();
		segmentPath.setElement(element);

		if (segments.size() <= 1) {
			return segmentPath;
		}

		TreePath segment = segmentPath;
		// Each new path gets as parent the previous one and the full prefix up to index i, e.g.
		// i=2 gives segments [s0, s1, s2] with index array {2}.
		for (int i = 1; i < segments.size(); i++) {

			segment = TreePath.createPath(segmentPath, Arrays.copyOfRange(stringSegments, 0, i + 1), new int[] {
					i });
			segment.setElement(segments.get(i).getElement());
			segmentPath = segment;
		}
		return segment;
	}

	/**
	 * Resolves an {@link ELInstance} to a {@link TreePath} chain under the provided
	 * root, extending it level by level.
	 *
	 * Only the segments that differ between the {@code root}'s full name path and
	 * the {@link ELInstance}'s full name path are used to extend the tree (the
	 * diff-segments). For each of these, a new {@link TreePath} is created
	 * sequentially, chained via parent pointers.
	 *
	 * @param treePathRoot             the root of the tree path to start from; may
	 *                                 be {@code null}
	 * @param instance                 the elaborated tree instance to resolve
	 * @param elManager                the elaboration manager used to look up the
	 *                                 instances of the diff-segments
	 * @param useTrimmed               if {@code true},
	 *                                 {@link DHTrimmedTreePath}s are produced so
	 *                                 that the exposed label is only the last
	 *                                 segment while the source data points to the
	 *                                 full path
	 * @param compositeUVMProgMonitor1 progress monitor used to honour cancellation
	 * @return the leaf-most {@link TreePath} resolved from {@code instance} rooted
	 *         at {@code root}, or {@code null} if the instance is {@code null} or
	 *         the user cancelled
	 */
	public static TreePath resolveInstancePath(TreePath treePathRoot, ELInstance instance, ELManager elManager,
			boolean useTrimmed, IProgressMonitor compositeUVMProgMonitor1) {
		// The monitor is dereferenced before anything else, so it must not be null even when the
		// instance is null.
		if (instance == null || compositeUVMProgMonitor1.isCanceled()) {
			return null;
		}

		ElementPath instancePath = instance.getPath();
		TreePathAndDiffSegments breaking = splitAtCommonPrefix(treePathRoot, instancePath );
		
		treePathRoot = breaking.getTreePath();
		String[] diffSegments = breaking.getDiffSegments();
		
		// no more instances below
		if (diffSegments == null || diffSegments.length == 0) {
			return treePathRoot;
		}

		TreePath currentPath = treePathRoot;
		TreePath result = null;
		// Each diff segment is appended to the current path's segments to look up the next
		// instance. If an instance cannot be turned into a path, createInstancePath returns null
		// and the loop ends, so the result is null.
		for (String diffSegment : diffSegments) {
			if (currentPath == null){
				break;
			}
			// ROOT contributes no segments, so the lookup path starts directly with the first diff
			// segment.
			String[] appendedSegments = appendSegment( currentPath == TreePath.ROOT ? null: currentPath.getSegments(), diffSegment);
			ElementPath newPath = ElementPath.create(appendedSegments);
			ELInstance newInstance = elManager.getMemory().getInstance(newPath);
			
			currentPath = createInstancePath(currentPath, newInstance, useTrimmed);
			result = currentPath;
		}
		return result;
	}

	/**
	 * Appends the provided {@code segment} to the {@code currentSegmentPath}
	 * 
	 * @param currentSegmentPath - a path <code>String[]</code> (see {@link TreePath} segment paths)
	 * @param segment - the segment to append
	 * @return the resulted segment path
	 */
	private static String[] appendSegment(String[] currentSegmentPath, String segment) {
		// A null or empty prefix produces a one-element array.
		String[] appendedSegments  = null;
		if (currentSegmentPath == null || currentSegmentPath.length == 0) {
			appendedSegments = new String[] {segment};
		} else {
			appendedSegments = new String[currentSegmentPath.length + 1];
			System.arraycopy(currentSegmentPath, 0,  appendedSegments, 0, currentSegmentPath.length);
			appendedSegments[currentSegmentPath.length] = segment;
		}
		return appendedSegments;
	}

	/**
	 * Splits the given {@code instancePath} at the deepest {@link TreePath}
	 * ancestor of {@code breadcrumbTreePath} whose segment sequence is a prefix of
	 * {@code instancePath}'s segments.
	 * 
	 * <p>
	 * The traversal walks from the root side of the segment array and compares
	 * each segment with the corresponding instance path segment.
	 * </p>
	 * 
	 * @param breadcrumbTreePath path from which the prefix segments are taken; may
	 *                           be {@code null}, which means no common prefix
	 * @param instancePath       {@link ElementPath}, must not be {@code null}
	 * @return the {@link TreePath} at the longest common prefix position together
	 *         with the remaining instance segments (the path falls back to
	 *         {@link TreePath#ROOT} when there is no common prefix)
	 */
	private static TreePathAndDiffSegments splitAtCommonPrefix( TreePath breadcrumbTreePath, ElementPath instancePath) {

		// With no breadcrumb path, the whole instance path counts as diff segments below ROOT.
		if (breadcrumbTreePath == null){
			return new TreePathAndDiffSegments(TreePath.ROOT, instancePath.getSegments());
		}
		TreePath lastSegmentOfTheLastCommonAncestor = null;
		String[] diffSegments = null;
		String[] prefixSegments = breadcrumbTreePath.getSegments();
		String[] instanceSegments = instancePath.getSegments();
		int pointer = -1;

		// Example: prefix [a,b,x] and instance [a,b,c,d] give pointer 1 and diffs [c,d]. Prefix
		// [a,b] and instance [a,b,c] give pointer 1 and diffs [c]. If the instance is no longer
		// than a matching prefix, diffSegments stays null.
		for (int i = 0; i < prefixSegments.length && i < instanceSegments.length; i++) {
			String prefixSegment = prefixSegments[i];
			String instanceSegment = instanceSegments[i];
			if (!prefixSegment.equals(instanceSegment)) {
				diffSegments = new String[instanceSegments.length - i];
				System.arraycopy(instanceSegments, i, diffSegments, 0, instanceSegments.length - i);
				break;
			}
			// When the whole prefix matches, the rest of the instance after it becomes the diffs.
			// The i < length test is always true inside the loop.
			if (i == prefixSegments.length - 1 && i < instanceSegments.length ) {
				diffSegments = new String[instanceSegments.length - i -1];
				System.arraycopy(instanceSegments, i+1, diffSegments, 0, instanceSegments.length - i -1);				
			}
			pointer = i;
		}

		// This assumes the ancestors list holds one path per leading segment, ordered with the
		// parent first, so that a segment index can be mapped to an ancestor.
		if (pointer >= 0) {
			List<TreePath> ancestors = TreePath.getAncestors(breadcrumbTreePath, false);
			if (pointer < ancestors.size()) {
				// it is reversed (ancestors index 0 is the direct parent)
				int backForward = ancestors.size() - 1 - pointer;
				lastSegmentOfTheLastCommonAncestor = ancestors.get(backForward);
			} else {
				// this means that the breadcrumbTreePath is a prefix of instancePath
				lastSegmentOfTheLastCommonAncestor = breadcrumbTreePath;
			}
		}

		if (lastSegmentOfTheLastCommonAncestor == null){
			lastSegmentOfTheLastCommonAncestor = TreePath.ROOT;
		}

		
		return new TreePathAndDiffSegments(lastSegmentOfTheLastCommonAncestor, diffSegments);
	}

	
	/**
	 * @param selectedTreePath
	 * @param tracedInstance
	 * @param useTrimmed
	 * @return a {@link TreePath} created from the given instance under the selected path.
	 */
	public static TreePath createInstancePath(TreePath selectedTreePath, ELInstance tracedInstance, boolean useTrimmed) {
		// Invalid or missing instances produce null, and callers treat null as the end of the
		// chain.
		if (tracedInstance == null  || selectedTreePath == null || tracedInstance.isInvalid()) {
			return null;
		}

		IRfNamedElement realElement = tracedInstance.getRealElement(false);
		String instanceSegment = tracedInstance.getPath().lastSegment();

		// creating instances treePaths on instance recurrence 
		if (realElement == ELConstants.RECURRENCE_ELEMENT) {
			TreePath segment = TreePath.appendSegment(selectedTreePath, instanceSegment, 0);
			segment.setElement(DummyElement.RECURRENCE_NODE);
			return segment;
		} 
		
		// A DummyInstance is replaced by the real element so that the node points at real data.
		IRfNamedElement element = tracedInstance.getInstanceElement() instanceof DummyInstance ? realElement : tracedInstance.getInstanceElement();
		 // treePath trimmed to its commonPath
		TreePath commonPath = selectedTreePath instanceof DHTrimmedTreePath ? ((DHTrimmedTreePath) selectedTreePath).getOriginalPath() : null;
		
		// Trimmed paths carry along the original path of a trimmed parent; a parent that is not
		// trimmed passes null.
		TreePath segment = useTrimmed ? DHTrimmedTreePath.createTrimmedPath(selectedTreePath, instanceSegment, 0, commonPath) 
				: TreePath.appendSegment(selectedTreePath, instanceSegment, 0);
		segment.setElement(element);

		return segment;
	}

	public static TreePath findTreePathForElement(IProject project, IRfNamedElement element) {
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfProject == null) {
			return null;
		}

		ELManager elManager = rfProject.getELManager();
		if (elManager == null) {
			return null;
		}

		IRfDesignElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(element));
		 
		IRfNamedElement.ElementKind elementKind = DesignUtils.getDesignKind(design);
		// The entity is used for VHDL architectures and configurations. The cast runs before the
		// null check below, so a null design of these kinds never reaches it.
		if ( elementKind== IRfNamedElement.ElementKind.VHDL_ARCHITECTURE || elementKind == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
			design = ((IRfEntityComplement) design).getEntity();
		}
		if (design == null) {
			return null;
		}

		IELMemory memory = elManager.getMemory();
		List<ElementPath> elementInstances;
		// It first tries an instance whose path equals the design's own path name, meaning a
		// top-level design.
		ELInstance instance = memory.getInstance(ElementPath.from(design.elementPathName(), "."));
		TreePath segment = null;
		if (instance != null) {
			segment = resolveInstancePath(null, instance, elManager, true, new NullProgressMonitor());
		} else if ((elementInstances = memory.getInstancePaths(design, 1)) != null && !elementInstances.isEmpty()) {
			instance = memory.getInstance(elementInstances.get(0));

			TreePath firstGen = DHTrimmedTreePath.createTrimmedPath(TreePath.ROOT, new String[] {element.getName()}, new int[1], null, null);
			firstGen.setElement(element);
			((DHTrimmedTreePath) firstGen).setOriginalPath(firstGen);
			if (instance == null){
				segment = firstGen;
			} else {
				segment = resolveInstancePath(null, instance, elManager, true, new NullProgressMonitor());
				if (segment ==null){
					segment = firstGen;
				} else {
					((DHTrimmedTreePath) segment).setOriginalPath(segment);
					// set all parents' original path to the resolved one
					TreePath parent = segment;
					while ( (parent = parent.getParentPath()) != null) {
						if (parent != TreePath.ROOT && parent instanceof DHTrimmedTreePath) {
							((DHTrimmedTreePath) parent).setOriginalPath(segment);
						}
					}
				}
			}
		}
		return segment;
	}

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
		
		// Each prefix of the path is resolved in turn. If any level fails, createInstancePath
		// returns null, and from then on every later step also returns null, so the final result
		// is null. An empty path returns ROOT.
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
		// The last entry of the ancestors list is taken; when ancestors come nearest first, that
		// is the entry farthest from the selection.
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
		
		List<TreePath> ancestors = TreePath.getAncestors(selectedTreePath, true);
		if (ancestors == null) {
			return null;
		}
		
		// reverse ancestors so the list is in the order:
		// root, ..., grandParent, parent, selection
		Collections.reverse(ancestors);
		ancestors.add(selectedTreePath);

		// Only the outermost ancestor has to be one of the given roots; otherwise nothing is
		// expanded.
		int index = roots.indexOf(ancestors.get(0));

		// HINT: the selection is not in the visible roots
		if (index < 0) {
			return null;
		}

		TreePath rootTreePath = roots.get(index);

		// The sublist is copied because expandAlongPath removes its head as it recurses.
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
		// Views without an IModel service cannot be expanded, and null is returned.
		if (currentCompositeView.getService(IModel.class) instanceof IModel model) {
			List<TreePath> children = model.getChildren(root, 0, Integer.MAX_VALUE, runtimePopUpProgMonitor1);
			if (children == null || children.isEmpty()) {
				return null;
			}
			
			List<TreePath> branch = new ArrayList<TreePath>(children);
			// Children already tracked in the set are moved out of it into the other set. The
			// argument order swaps the sets compared with the parameter names, so the caller's
			// allTreePaths receives the children and visibleRoots loses them.
			branch.retainAll(allTreePaths);
			
			pathsToAdd.addAll(branch);
			allTreePaths.removeAll(branch);
			
			// The next ancestor is found by equals among the children, and the child instance is
			// used from here on instead of the ancestor object.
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
		
		// For component trees the walk stops at the first ancestor that is not a component. If
		// that ancestor is a non-null element that is not a dummy, the result is null, unless the
		// selected component is an ErrorDesignElement.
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
				// This cast assumes every ancestor element is a breadcrumb element; any other type
				// throws ClassCastException.
				sVElement = (IRfBreadcrumbElement) push.getElement();
				// The walk stops at a null or dummy ancestor, or at once when the selected element
				// is an ErrorDesignElement. If nothing has been collected yet, that stopping
				// element is added, which may be null.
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
			// When the walk added nothing, the last element visited, possibly null, becomes the
			// only segment.
			if (breadcrumbSegments.isEmpty()) {
				addBreadcrumbSegment(sVElement, breadcrumbSegments, useDeclaration);

			}
			return breadcrumbSegments;
		}
		return null;
	}

	private static void addBreadcrumbSegment(IRfBreadcrumbElement sVElement,
			List<BreadcrumbSegment> breadcrumbSegments, boolean useDeclaration) {
		if (!useDeclaration) {
			breadcrumbSegments.add(new BreadcrumbSegment(sVElement));
			return;
		}
		// With useDeclaration set, named elements are replaced by their declaration; this assumes
		// the declaration is also a breadcrumb element.
		if (sVElement instanceof IRfNamedElement) {
			sVElement = (IRfBreadcrumbElement) ((IRfNamedElement) sVElement).getDeclaration();
		}
		breadcrumbSegments.add(new BreadcrumbSegment(sVElement));
	}
	
}
