/*
 * Supplies a lazily loaded tree of compile-order elements gathered from every registered
 * compile-order contributor. Either refresh or the first loadChildren call on an empty list runs
 * collectElements. That method asks each contributor for its input through one configurator,
 * merges the elements, sums the counts and sorts the result with ELEMENT_ORDER. loadChildren then
 * hands out a window of TreePath children per request: top-level nodes come straight from the
 * shared element list, and deeper ones come from the parent wrapper's children. Placeholder
 * parents are matched back to real elements by resolveTreePath, and the counts, summary and filter
 * flags read by the views are rewritten on each collection.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public abstract class CompileOrderModelCommon implements IModel {

	public static final String DEFAULT_FILTER = "default-filter";

	/**
	 * Merged, sorted elements of all contributors, which also form the top level of the tree.
	 * Filled by refresh or lazily by loadChildren and emptied by dispose, after which the next
	 * child request collects again.
	 */
	private List<IDVTElementWrapper> elements;

	/**
	 * Contributor list fetched once when the model is built; collectElements walks it in order,
	 * and that order decides whose summary is kept.
	 */
	List<ICompileOrderViewContributor> contributors;

	/**
	 * Handed to every configurator this model creates.
	 */
	public IRfFilterableTreeAccessor accessor;

	private DVTBaseLabelProvider labelProvider;

	/**
	 * Library flag used by the lazy collection in loadChildren; refresh overwrites it.
	 */
	private boolean includeLibraries;

	/**
	 * Set when any contributor reports its input as filtered or restricted, even one that
	 * contributed no elements.
	 */
	private boolean filtered;
	private boolean restricted;
	private IProject project;
	/**
	 * Summed from contributors that returned elements; count is zeroed by refresh, total by
	 * collectElements.
	 */
	private int count;
	private int total;
	/**
	 * Summary of the first contributor whose summary was non-empty when reached; empty until then.
	 */
	private String summary;

	/**
	 * Base constructor
	 */
	protected CompileOrderModelCommon(DVTBaseLabelProvider labelProvider, IProject project,
			IRfFilterableTreeAccessor accessor, boolean includeLibraries) {
		this.contributors = DVTViewContributors.getInstance()
				.listContributors(ICompileOrderViewContributor.class);
		this.elements = new ArrayList<>();
		this.labelProvider = labelProvider;
		this.project = project;
		this.includeLibraries = includeLibraries;
		this.summary = "";
		this.accessor = accessor;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return total;
	}

	public String getSummary() {
		return summary;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public boolean isRestricted() {
		return restricted;
	}

	/**
	 * @param project
	 * @param includeLibraries
	 * @param filters
	 * @param matchesAnywhere
	 */
	public void refresh(IProject project, boolean includeLibraries, StringMatcher[] filters,
			boolean[] matchesAnywhere) {
		// count must be zeroed here because collectElements only adds to it; total and the other
		// figures are reset inside collectElements.
		this.count = 0;
		this.elements.clear();
		this.includeLibraries = includeLibraries;
		// The filters and their match-anywhere flags go into the configurator together with the
		// project's full-scope setting, so each contributor receives them.
		this.elements.addAll(collectElements(new CompileOrderViewInputConfigurator(project, filters,
				matchesAnywhere, ViewsUtils.isFullScope(project), includeLibraries, accessor)));
	}

	/**
	 * @param configurator
	 * @return the sorted elements of all contributors
	 */
	private List<IDVTElementWrapper> collectElements(CompileOrderViewInputConfigurator configurator) {
		List<IDVTElementWrapper> tempElements = new ArrayList<>();
		total = 0;
		summary = "";
		filtered = false;
		restricted = false;
		summary = "";
		for (ICompileOrderViewContributor contributor : contributors) {
			CompileOrderViewInput input = contributor.getInput(configurator);
			// Flags are OR-ed before the null check, so a contributor with no elements can still
			// mark the model filtered or restricted.
			this.filtered = this.filtered || input.isFiltered();
			this.restricted = this.restricted || input.isRestricted();
			List<IDVTElementWrapper> packages = input.getElements();
			// A null element list skips that contributor's count, total and summary.
			if (packages == null) {
				continue;
			}
			count += input.getCount();
			total += input.getTotal();
			String contributedInput = input.getSummary();
			// Only the first non-empty summary is kept: with summaries "", "a", "b" in that order
			// the result is "a".
			if (summary.isEmpty()) {
				summary = contributedInput;
			}

			tempElements.addAll(packages);
		}
		// Sorting the merged list lets files from different contributors interleave by compile
		// index.
		Collections.sort(tempElements, ELEMENT_ORDER);
		return tempElements;
	}

	// Files with a compile index come first, in index order; among the others
	// library files lead, the rest are sorted by path.
	private final static Comparator<IDVTElementWrapper> ELEMENT_ORDER = (w1, w2) -> {
		// Null elements compare as smaller than non-null ones; two nulls compare as equal.
		if (w1 == null || w2 == null) {
			return w1 == w2 ? 0 : (w1 == null ? -1 : 1);
		}
		Object wrappedElement1 = w1.getRfElement();
		Object wrappedElement2 = w2.getRfElement();
		// Two language elements always compare equal, so the stable sort keeps them in contributed
		// order.
		if (wrappedElement1 instanceof DVTLanguageElement
				&& wrappedElement2 instanceof DVTLanguageElement) {
			return 0;
		}
		// Elements of different runtime classes are ordered by class name, so mixed kinds get
		// a consistent order.
		if (!wrappedElement1
				.getClass().equals(wrappedElement2
						.getClass())) {
			return wrappedElement1.getClass().getName().compareTo(wrappedElement2.getClass().getName());
		}
		if (wrappedElement1 instanceof IDVTFileInstance
				&& wrappedElement2 instanceof IDVTFileInstance) {
			IDVTFileInstance l1 = (IDVTFileInstance) wrappedElement1;
			IDVTFileInstance l2 = (IDVTFileInstance) wrappedElement2;
			// Worked case: indices 0 and 5 return 1, placing the unindexed file after; indices 3
			// and 7 return -4, keeping index order.
			if (l1.getIndex() > 0 || l2.getIndex() > 0) {
				if (l1.getIndex() <= 0) {
					return 1;
				}
				if (l2.getIndex() <= 0) {
					return -1;
				}
				return l1.getIndex() - l2.getIndex();
			} else {
				// With neither file indexed, a path ending in .libfile sorts first; otherwise the
				// parser paths decide.
				if (l1.getParserPath().path.endsWith(".libfile")) {
					return -1;
				}
				if (l2.getParserPath().path.endsWith(".libfile")) {
					return 1;
				}
				return l1.getParserPath().compareTo(l2.getParserPath());
			}
		}
		// Same runtime class but not file instances: treated as equal.
		return 0;
	};

	/**
	 * Orders sibling TreePaths: two paths wrapping file instances are compared by ELEMENT_ORDER, a
	 * null on either side gives 0, and any other pair gives -1.
	 */
	public static final Comparator<TreePath> PATH_ORDER = (p, p1) -> {
		if (p == null || p1 == null) {
			return 0;
		}
		Object o1 = p.getElement();
		Object o2 = p1.getElement();
		if (o1 instanceof IDVTElementWrapper && o2 instanceof IDVTElementWrapper) {
			Object wo1 = ((IDVTElementWrapper) o1).getRfElement();
			Object wo2 = ((IDVTElementWrapper) o2).getRfElement();
			if (wo1 instanceof IDVTFileInstance && wo2 instanceof IDVTFileInstance) {
				return ELEMENT_ORDER.compare(((IDVTElementWrapper) o1), ((IDVTElementWrapper) o2));
			}
		}
		return -1;
	};

	@Override
	public List<TreePath> getChildren(TreePath parentPath, int offset, int length, IProgressMonitor monitor) {
		return loadChildren(parentPath, offset, length, monitor);
	}

	/**
	 * Any exception inside is logged and turned into an empty list, so callers get no children
	 * instead of an exception.
	 */
	private List<TreePath> loadChildren(TreePath parentPath, int offset, int length, IProgressMonitor monitor) {
		try {
			if (parentPath == null) {
				return Collections.emptyList();
			}
			// Lazy first collection: the empty check and fill run under the model's lock, so two
			// requests that both find the list empty do not both fill it. No filters are passed,
			// so this load is unfiltered.
			synchronized (this) {
				if (this.elements.isEmpty()) {
					CompileOrderViewInputConfigurator configurator = new CompileOrderViewInputConfigurator(
							project, null, null, ViewsUtils.isFullScope(project), includeLibraries, accessor);
					this.elements.addAll(collectElements(configurator));
				}
			}
			// Still empty after collecting means no contributor supplied anything.
			if (this.elements.isEmpty()) {
				return Collections.emptyList();
			}
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}
			List<IDVTElementWrapper> currentElements = new ArrayList<>();
			List<TreePath> children = new ArrayList<>();
			// Root children are read from the shared list itself; other parents get a fresh copy
			// that is sorted here.
			if (parentPath == TreePath.ROOT) {
				currentElements = this.elements;
			} else {
				if (parentPath.getElement() instanceof IDVTElementWrapper) {
					if (monitor.isCanceled()) {
						return Collections.emptyList();
					}
					IDVTElementWrapper parent = (IDVTElementWrapper) parentPath.getElement();
					TreePath resolvedParentPath = null;
					// Parents marked IS_DUMMY are replaced by the matching model element found
					// through resolveTreePath; if none is found the marked wrapper is kept.
					if (parent.getAdditionalInfo(IDVTElementWrapper.Attribute.IS_DUMMY) != null) {
						resolvedParentPath = resolveTreePath(parentPath);
						if (resolvedParentPath != null) {
							parent = (IDVTElementWrapper) resolvedParentPath.getElement();
						}
					}
					if (parent == null) {
						return Collections.emptyList();
					}
					List<IDVTElementWrapper> inspectedModuleChildren = parent.getChildren();
					if (inspectedModuleChildren == null || inspectedModuleChildren.isEmpty()) {
						return Collections.emptyList();
					}
					currentElements.addAll(inspectedModuleChildren);
					Collections.sort(currentElements, ELEMENT_ORDER);
				}
			}

			// A parent that is not a wrapper leaves currentElements empty and ends here.
			if (currentElements == null || currentElements.isEmpty()) {
				return Collections.emptyList();
			}

			if (offset >= currentElements.size()) {
				return Collections.emptyList();
			}
			// The loop runs from offset up to min(length, size), exclusive; hasChildren asks for
			// offset 0 and length 1, so at most one path is built.
			for (int currentIndex = offset; currentIndex < Math.min(length,
					currentElements.size()); currentIndex++) {
				if (monitor.isCanceled()) {
					return Collections.emptyList();
				}
				IDVTElementWrapper element = currentElements.get(currentIndex);
				String label = labelProvider.getText(element);
				// Language elements show the info text before its first "[" instead of the
				// provider's label.
				if (element != null && element.getRfElement() instanceof DVTLanguageElement) {
					label = resolveLabel(element, label);
				}
				// Each child records its list index and uses PATH_ORDER as its comparator.
				TreePath temp = TreePath.appendSegment(parentPath, label, currentIndex, PATH_ORDER);
				temp.setElement(element);
				children.add(temp);
			}

			return children;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}

	/**
	 * Matches the segments of the given path against the model elements and
	 * rebuilds the path from the matching elements.
	 */
	public TreePath resolveTreePath(TreePath path) {
		// Ancestors are collected from leaf to top without ROOT, then reversed, and the path
		// itself is appended, giving top-down order.
		List<TreePath> ancestors = new ArrayList<>();
		TreePath current = path;
		while ((current = current.getParentPath()) != null) {
			if (current == TreePath.ROOT) {
				continue;
			}
			ancestors.add(current);
		}
		TreePath root = null;
		Collections.reverse(ancestors);
		ancestors.add(path);
		// Matching starts at the model's top-level elements and descends one level per matched
		// segment.
		List<IDVTElementWrapper> children = elements;
		for (TreePath segment : ancestors) {
			if (!(segment.getElement() instanceof IDVTElementWrapper)) {
				continue;
			}
			// Stops once a matched element has no children left to search.
			if (children == null || children.isEmpty()) {
				break;
			}
			IDVTElementWrapper parent = (IDVTElementWrapper) segment.getElement();
			for (int i = 0; i < children.size(); i++) {
				boolean isChild = false;
				IDVTElementWrapper candidate = children.get(i);
				// Language elements match by kind; file instances and file definitions match by
				// parser path. The first matching candidate wins.
				if (candidate.getRfElement() instanceof DVTLanguageElement
						&& parent.getRfElement() instanceof DVTLanguageElement) {
					isChild = ((DVTLanguageElement) candidate.getRfElement()).getKind()
							.equals(((DVTLanguageElement) parent.getRfElement()).getKind());
				}
				if (candidate.getRfElement() instanceof IDVTFileInstance
						&& parent.getRfElement() instanceof IDVTFileInstance) {
					isChild = ((IDVTFileInstance) candidate.getRfElement()).getParserPath()
							.equals(((IDVTFileInstance) parent.getRfElement()).getParserPath());
				} else if (candidate.getRfElement() instanceof IRfFileDef
						&& parent.getRfElement() instanceof IRfFileDef) {
					isChild = ((IRfFileDef) candidate.getRfElement()).getParserPath()
							.equals(((IRfFileDef) parent.getRfElement()).getParserPath());
				}
				// On a match the given segment is updated in place with the real element, its
				// index and PATH_ORDER, and a new segment is appended to the rebuilt chain.
				if (isChild) {
					segment.setElement(candidate);
					segment.setIndexes(new int[] { i });
					segment.comparator = PATH_ORDER;
					children = candidate.getAllChildren();
					String label = labelProvider.getText(candidate);
					if (candidate != null && candidate.getRfElement() instanceof DVTLanguageElement) {
						label = resolveLabel(candidate, label);
					}
					root = TreePath.appendSegment(root, label, i, PATH_ORDER);
					root.setElement(candidate);
					break;
				}
			}

		}
		// Null when no segment matched anything.
		return root;
	}

	@Override
	public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {
		// Building a single child is enough to answer whether any exist.
		List<TreePath> list = loadChildren(parent, 0, 1, monitor);
		if (list != null && !list.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public TreePath getFirstChild(TreePath parent, IProgressMonitor monitor) {
		// This returns the first child in the list.
		List<TreePath> list = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public TreePath getNextSibling(TreePath element, IProgressMonitor monitor) {
		// Follows the last child down, level by level, until it reaches a node with no children,
		// and returns that node; a node without children is returned unchanged.
		TreePath current = element;
		List<TreePath> list = getChildren(current, 0, Integer.MAX_VALUE, monitor);
		if (list == null || list.isEmpty()) {
			return current;
		}
		while (list != null && !list.isEmpty()) {
			current = list.get(list.size() - 1);
			list = getChildren(current, 0, Integer.MAX_VALUE, monitor);
		}
		return current;
	}

	/**
	 * @param moduleWrp
	 * @param value
	 * @return the element info up to its first "[", or the given value
	 */
	private String resolveLabel(IDVTElementWrapper moduleWrp, String value) {
		// Info "alu [lib]" yields "alu"; info that is not a String, or that has no "[", leaves the
		// label as passed.
		String result = value;
		if (moduleWrp != null && moduleWrp.getRfElement() instanceof DVTLanguageElement) {
			DVTLanguageElement genericData = (DVTLanguageElement) moduleWrp.getRfElement();
			String el = genericData.getInfo() instanceof String ? (String) genericData.getInfo()
					: "";
			int index = el.indexOf("[");
			if (index >= 0) {
				result = el.substring(0, index).trim();
			}

		}
		return result;
	}

	public List<IDVTElementWrapper> getElements() {
		return elements;
	}

	@Override
	public void dispose() {
		// Clearing the list makes the next child request collect the elements again.
		this.elements.clear();
	}

	protected abstract boolean[] getTreeSearchStrictness();

	protected abstract StringMatcher[] getTreeSearchSegments();

	public boolean isIncludeLibraries() {
		return includeLibraries;
	}
}
