/*
 * Keeps a sliding window of tree paths for a lazily loaded tree view, filled only with nodes that
 * match a text filter or lie above a match. Subclasses supply how to step forward and backward
 * through the tree. The code here asks them for the next or previous node, tests it with
 * matchesFilter, and caches the first match found from each start node in a MatchCache. Growing,
 * shrinking and scrolling edit the shared window deque and report each change as a
 * TreeIteratorEvent to the registered listeners. A path whose last segment is "..." marks an edge
 * that is still being filled and normally sits at the head or tail of the window. The root anchor,
 * focus path and collapsed paths are state that reset, setFilter and the expand methods change
 * before they ask for a rebuild.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import com.google.re2j.Pattern;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderModel;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class AbstractTreeIterator {
	/**
	 * Number of filter tests between progress updates: every 10000th visit renames the monitor
	 * task, and when no node count is known it also reports one unit of work.
	 */
	private static final int PROGRESS_INTERVAL = 10000;

	private IDVTLazyView lazyView;

	/**
	 * When null, matchesFilter accepts every path without counting visits.
	 */
	private TextFilterObject filter;
	/**
	 * Default expand state for all nodes; setNodeExpandState compares a requested state against it
	 * to decide whether the path belongs in collapsedPaths.
	 */
	private ExpandCollapseState expandState = ExpandCollapseState.EXPANDED;

	private MatchCache matchCache;

	/**
	 * Paths whose expand state was set one by one; setCollapsedPaths replaces this set by
	 * reference.
	 */
	private Set<TreePath> collapsedPaths = new HashSet<TreePath>();
	/**
	 * Static, so every iterator instance records into and clears the same set; it stays null until
	 * the first match is recorded.
	 */
	private static Set<TreePath> matchedPaths;

	/**
	 * Nodes shown by the view, in tree order; an entry whose last segment is "..." is an edge
	 * marker, not a real node.
	 */
	private Deque<TreePath> window 		= new ArrayDeque<TreePath>();
	/**
	 * Target entry count; changing it takes effect only on the next rebuild, and reset sets it to
	 * 1.
	 */
	private int windowSize				= 20;

	/**
	 * Anchor that rebuilding starts from; null or TreePath.ROOT makes rebuildWindow ask
	 * findAnchorNode for one.
	 */
	private TreePath rootPath;
	private TreePath focusPath;

	/**
	 * Filter tests since the last rebuild or scroll, used only for progress reporting.
	 */
	private int visitCount;

	/**
	 * Set by the constructor's listener on a SEARCH_CHANGED event; while true, an empty result
	 * shows an ellipsis placeholder instead of the empty message.
	 */
	private boolean searchChanged;

	private CustomExpandStateInfo expandInfo;

	/**
	 * Notified in order by fireEvent; the constructor registers one listener first, and
	 * clearStateListeners removes that one too.
	 */
	private List<ITreeIteratorStateListener> stateListeners = new ArrayList<ITreeIteratorStateListener>();

	/**
	 * findAnchorNode picks a start path when no root is set; nextNode and previousNode step
	 * through the tree, with andHasChildren true when choosing window entries and false when
	 * scanning for a filter match.
	 */
	protected abstract TreePath findAnchorNode(TreePath focusPath, IProgressMonitor progressMonitor);
	protected abstract TreePath nextNode(TreePath node, boolean andHasChildren, IProgressMonitor progressMonitor);
	protected abstract TreePath previousNode(TreePath focusPath, IProgressMonitor progressMonitor, boolean andHasChildren);

	/**
	 * Called by reset when a root is given and resetRoot is set, after the window is emptied and
	 * the new root stored.
	 */
	protected abstract void reloadContent(IProgressMonitor progressMonitor);

	/**
	 * onWindowReset runs as the last step of reset; onFilterChanged runs after setFilter stores
	 * the new filter.
	 */
	protected abstract void onWindowReset();
	protected abstract void onFilterChanged();

	public abstract boolean isVisibleAt(TreePath node, IProgressMonitor progressMonitor);
	/**
	 * matchesFilter calls shouldExpand to decide whether a matching block node is accepted.
	 */
	public abstract boolean shouldExpand(TreePath currentNode, IProgressMonitor progressMonitor);
	public abstract TreePath findChildNode(TreePath currentNode, IProgressMonitor progressMonitor);
	public abstract boolean hasChildren(TreePath node);

	/**
	 * Creates the match cache with its default order and registers the listener that turns
	 * SEARCH_CHANGED events into the searchChanged flag.
	 */
	public AbstractTreeIterator(IDVTLazyView lazyView) {
		matchCache = new MatchCache();
		this.lazyView = lazyView;
		stateListeners.add(new ITreeIteratorStateListener() {
			@Override
			public void stateChanged(TreeIteratorEvent e) {
				if (e.getType() != TreeIteratorEventType.SEARCH_CHANGED)
					return;

				searchChanged = true;
			}
		});
	}

	/**
	 * Same as the other constructor, except the match cache orders paths with the given
	 * comparator.
	 */
	public AbstractTreeIterator(IDVTLazyView lazyView, Comparator<TreePath> comparator) {
		matchCache = new MatchCache(comparator);
		this.lazyView = lazyView;
		stateListeners.add(new ITreeIteratorStateListener() {
			@Override
			public void stateChanged(TreeIteratorEvent e) {
				if (e.getType() != TreeIteratorEventType.SEARCH_CHANGED)
					return;

				searchChanged = true;
			}
		});
	}

	public void addStateListener(ITreeIteratorStateListener listener) {
		stateListeners.add(listener);
	}

	public void clearStateListeners() {
		stateListeners.clear();
	}

	/**
	 * Only stores the size; the monitor is unused, and the window is resized by the next refresh.
	 */
	public void setWindowSize(int windowSize, IProgressMonitor progressMonitor) {
		this.windowSize = windowSize;
	}

	public int getWindowSize() {
		return windowSize;
	}

	/**
	 * Returns the live deque, so a caller's changes affect the window directly.
	 */
	public Deque<TreePath> getWindow() {
		return window;
	}

	/**
	 * refreshRoot makes the root be tested against the filter again; reload together with it jumps
	 * the view to the first matching element instead of filling the window.
	 */
	public void refreshWindow(boolean refreshRoot, boolean reload, IProgressMonitor progressMonitor) {
		rebuildWindow(refreshRoot, reload, null, null, progressMonitor);
	}

	/**
	 * Does not retest the root against the filter; it only grows or shrinks the window.
	 */
	public void refreshWindowDefault(IProgressMonitor progressMonitor) {
		rebuildWindow(false, false, null, null, progressMonitor);
	}

	/**
	 * Brings the window to windowSize entries. An empty window is first seeded from rootPath, or
	 * from an anchor found from ROOT. Nodes are then appended after the last real node and, if the
	 * tree ends first, prepended before the first one. When expandStateInfo and a COLLAPSED state
	 * are given, each newly placed node lying exactly the recorded depth below the changed path is
	 * added to collapsedPaths.
	 */
	private void rebuildWindow(boolean refreshRoot, boolean reload,
			CustomExpandStateInfo expandStateInfo,
			ExpandCollapseState expandState,
			IProgressMonitor progressMonitor) {
		// Visit counting restarts, so progress reflects only this rebuild.
		visitCount = 0;

		fireEvent(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));

		// An empty window has no entry to grow from, so a start node must be found first.
		if (window.size() == 0) {
			if ((rootPath == null) || (rootPath == TreePath.ROOT)) {
				lazyView.clearMessage();
				// An ellipsis entry stands in the window while the anchor search runs.
				addLastNode(withEllipsis(TreePath.ROOT));
				fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));

				TreePath interestAnchor = findAnchorNode(TreePath.ROOT, progressMonitor);

				// An anchor equal to the ROOT ellipsis ends the rebuild with only that ellipsis;
				// the second addLastNode changes nothing, because an ellipsis after an ellipsis is
				// ignored.
				if (interestAnchor != null && interestAnchor.equals(withEllipsis(TreePath.ROOT))) {
					addLastNode(withEllipsis(TreePath.ROOT));
					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
					return;

				} else if (interestAnchor == null || interestAnchor.getElement() == null) {
					// No anchor: the window is emptied and both tree ends are signaled, then the
					// view shows the busy message, the empty message or, after a search change, a
					// lone ellipsis.
					window.clear();

					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));

					if (lazyView.isBusy()) {
						lazyView.showBusyMessage();

					} else if (!searchChanged) {
						lazyView.showEmptyMessage();

					} else {
						lazyView.clearMessage();

						addLastNode(withEllipsis(TreePath.ROOT));
						fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
						searchChanged = false;
					}

					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
					return;

				} else {
					// The anchor becomes the root that the rest of this method fills from.
					rootPath = interestAnchor;

					/* Child node at collapsed depth should remain collapsed. */
					if (expandStateInfo != null) {
						// Marks the anchor collapsed when it lies exactly the recorded depth below
						// the changed path and the new state is COLLAPSED.
						TreePath childNode = expandStateInfo.getPath();
						int relativeDepth = expandStateInfo.getLevel();
						if (expandState == ExpandCollapseState.COLLAPSED && isParentPath(childNode, rootPath, relativeDepth)) {
							collapsedPaths.add(rootPath);
						}
					}

					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));
				}
			}

			// With a root set, the window is seeded with a ROOT ellipsis, and the root replaces it
			// only when addNode ends up true.
			lazyView.clearMessage();
			if (rootPath != null) {
				addLastNode(withEllipsis(TreePath.ROOT));
				fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));

				boolean addNode = false;

				/* Child node at collapsed depth should remain collapsed. */
				if (expandStateInfo != null) {
					TreePath childNode = expandStateInfo.getPath();
					int relativeDepth = expandStateInfo.getLevel();
					if (expandState == ExpandCollapseState.COLLAPSED && isParentPath(childNode, rootPath, relativeDepth)) {
						collapsedPaths.add(rootPath);
					}
				}

				// refreshRoot tests the root itself; a root that fails is still kept if the next
				// match has it as a prefix or the previous match is a prefix of it.
				if (refreshRoot) {
					if (matchesFilter(rootPath, progressMonitor)) {
						addNode = true;

						// reload skips filling: the window is emptied and the view is sent to the
						// root instead.
						if (reload) {
							window.clear();
							lazyView.clearMessage();
							fireEvent(new TreeIteratorGoToElementEvent(TreeIteratorEventType.WINDOW_GO_TO_FIRST_ELEMENT, rootPath));
							fireEvent(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
							searchChanged = false;
							return;
						}
					} else {
						// The nearest match at or after the root, taken from the cache when known.
						TreePath nextMatch = findMatchCached(rootPath, progressMonitor);
						if (nextMatch == null) {
							// With nothing ahead, an earlier match is looked for; if there is
							// none, the filter matches nothing and the case is handled as for a
							// missing anchor.
							TreePath previousMatch = findPreviousMatch(rootPath, progressMonitor);
							if (previousMatch == null) {
								window.clear();

								fireEvent(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
								fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));

								if (lazyView.isBusy()) {
									lazyView.showBusyMessage();

								} else if (!searchChanged) {
									lazyView.showEmptyMessage();

								} else {
									addLastNode(withEllipsis(TreePath.ROOT));
									fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
									searchChanged = false;
								}

								fireEvent(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
								return;

							} else {
								if (TreePath.isPrefixOf(previousMatch, rootPath)) {
									addNode = true;
								}
							}

						} else {
							// reload with a forward match sends the view to that match rather than
							// to the root.
							if (reload) {
								window.clear();

								lazyView.clearMessage();
								fireEvent(new TreeIteratorGoToElementEvent(TreeIteratorEventType.WINDOW_GO_TO_FIRST_ELEMENT, nextMatch));
								fireEvent(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
								searchChanged = false;
								return;
							}
						}

						if (nextMatch != null) {
							if (TreePath.isPrefixOf(rootPath, nextMatch)) {
								addNode = true;
							}
						}
					}
				} else {
					addNode = true;
				}

				if (addNode == true) {
					// Clearing drops the seeding ellipsis, so the root becomes the only entry.
					window.clear();

					addFirstNode(rootPath);
					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
				}
			}
		}

		lazyView.clearMessage();

		// A trailing ellipsis is removed before sizes are compared, so it is not counted as a
		// node.
		removeEllipsisEdge(true);

		int currentWindowSize = window.size();

		if (windowSize == currentWindowSize) {
			searchChanged = false;
			return;
		}

		// Too many entries: drop from the end; with windowSize 5 and 8 entries, three
		// removeLastNode calls run.
		if (windowSize < currentWindowSize) {
			for (int i = windowSize; i < currentWindowSize; i++) {
				if (progressMonitor.isCanceled()) {
					searchChanged = false;
					return;
				}

				removeLastNode();
				fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_REMOVE_LAST));
			}

		} else {
			/* Add nodes at end of window. */
			for (int i = currentWindowSize; i < windowSize; i++) {
				// Each step continues after the last real node, falling back to the root, or to
				// ROOT, when the window holds none.
				TreePath lastNode = getLastVisibleNode();

				if (lastNode == null) {
					lastNode = (rootPath != null) ? rootPath : TreePath.ROOT;
				}

				// Cancelling keeps the nodes found so far and removes only the trailing ellipsis.
				if (progressMonitor.isCanceled()) {
					removeEllipsisEdge(true);

					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));
					searchChanged = false;
					return;
				}

				// The first step puts an ellipsis after the last node, and addLastNode keeps it at
				// the tail as nodes are added.
				if (i == currentWindowSize) {
					addLastNode(withEllipsis(lastNode));
					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));
				}

				// findStartNode gives the next node that has a filter match at or under it, or
				// null at the end of the tree.
				TreePath node = findStartNode(lastNode, progressMonitor);
				if (node == null) {
					removeEllipsisEdge(true);

					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
					break;
				}

				/* Child node at collapsed depth should remain collapsed. */
				if (expandStateInfo != null) {
					TreePath childNode = expandStateInfo.getPath();
					int relativeDepth = expandStateInfo.getLevel();
					if (expandState == ExpandCollapseState.COLLAPSED && isParentPath(childNode, node, relativeDepth)) {
						collapsedPaths.add(node);
					}
				}

				addLastNode(node);
				fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));

				// The ellipsis is dropped once the final step has placed its node.
				if (i == windowSize - 1) {
					removeEllipsisEdge(true);
				}
			}

			// If the tree ended early, this is below windowSize and the rest is filled before the
			// first node.
			currentWindowSize = window.size();

			removeEllipsisEdge(true);
			removeEllipsisEdge(false);

			/* Add nodes at beginning of window. */
			if (windowSize > currentWindowSize) {
				for (int i = currentWindowSize; i < windowSize; i++) {
					// Each step goes back from the first real node, falling back to the root or to
					// ROOT.
					TreePath firstNode = getFirstVisibleNode();

					if (firstNode == null) {
						firstNode = (rootPath != null) ? rootPath : TreePath.ROOT;
					}

					if (progressMonitor.isCanceled()) {
						fireEvent(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));

						removeEllipsisEdge(false);
						searchChanged = false;
						return;
					}

					// The first step puts an ellipsis for the first node's parent ahead of it, and
					// addFirstNode keeps an ellipsis at the head.
					if (i == currentWindowSize) {
						addFirstNode(withEllipsis(firstNode.getParent()));
						fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
					}

					// findPreviousMatch gives the nearest earlier node with a match at or under
					// it, or null at ROOT or the start of the tree.
					TreePath node = findPreviousMatch(firstNode, progressMonitor);

					/* Child node at collapsed depth should remain collapsed. */
					if (expandStateInfo != null) {
						// isParentPath returns false for a null node, so this check has no effect
						// when the null test below ends the loop.
						TreePath childNode = expandStateInfo.getPath();
						int relativeDepth = expandStateInfo.getLevel();
						if (expandState == ExpandCollapseState.COLLAPSED && isParentPath(childNode, node, relativeDepth)) {
							collapsedPaths.add(node);
						}
					}

					if (node == null) {
						fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));

						removeEllipsisEdge(false);
						break;
					}

					addFirstNode(node);
					fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));

					if (i == windowSize - 1) {
						removeEllipsisEdge(false);
					}
				}
			}
		}

		// If every placement failed, the window is handled like an empty search result.
		if (window.size() == 0) {
			fireEvent(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
			fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));

			if (lazyView.isBusy()) {
				lazyView.showBusyMessage();

			} else if (!searchChanged) {
				lazyView.showEmptyMessage();

			} else {
				addLastNode(withEllipsis(TreePath.ROOT));
				fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
				searchChanged = false;
			}
		}

		// The flag is consumed by this rebuild, so a later empty result shows the empty message
		// again.
		searchChanged = false;
		fireEvent(new TreeIteratorEvent(TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION));
	}

	/**
	 * When the window ends with an ellipsis, this returns the entry just before the first ellipsis
	 * met from the front, so [A, B, B/...] gives B.
	 */
	private TreePath getLastVisibleNode() {
		TreePath lastNode = (window.size() == 0) ? null : window.getLast();

		if (lastNode != null && "...".equals(lastNode.getLastSegment())) {
			TreePath previous = window.getFirst();

			Iterator<TreePath> it = window.iterator();
			while (it.hasNext()) {
				TreePath node = it.next();
				if ("...".equals(node.getLastSegment())) {
					return previous;
				}
				previous = node;
			}

			return lastNode;
		}

		return lastNode;
	}

	/**
	 * Skips a leading ellipsis but keeps a leading ROOT, since topEdge is false.
	 */
	private TreePath getFirstVisibleNode() {
		return getWindowEdgeNode(false);
	}

	/**
	 * Returns the first node in the current window, without removing it from the window.
	 * @return the first node in window or null if window is empty
	 */
	public TreePath getFirstWindowPath() {
		if (window == null)
			return null;
		// Unlike getFirstVisibleNode, this returns a leading ellipsis entry as it is.
		return window.size() == 0 ? null : window.getFirst();
	}

	/* Treat edge state node as invisible node. */
	private TreePath getWindowEdgeNode(boolean topEdge) {
		// For [..., A, B] the result is A; with topEdge, a ROOT in that place is skipped, so [...,
		// ROOT, A] gives A.
		TreePath firstNode = (window.size() == 0) ? null : window.getFirst();

		if (firstNode != null && "...".equals(firstNode.getLastSegment())) {
			Iterator<TreePath> it = window.iterator();
			while (it.hasNext() && !"...".equals(it.next().getLastSegment()));

			// The loop above stopped right after the first ellipsis, so the next entry is the
			// first real node, or null if nothing follows.
			TreePath result = (it.hasNext()) ? it.next() : null;

			if (topEdge && result != null && result == TreePath.ROOT) {
				result = (it.hasNext()) ? it.next() : null;
			}

			return result;

		} else if (topEdge && firstNode != null && firstNode == TreePath.ROOT) {
			Iterator<TreePath> it = window.iterator();
			it.next();
			return (it.hasNext()) ? it.next() : null;
		}

		return firstNode;
	}

	/**
	 * On a trailing ellipsis, the window is replaced by a copy without its last element, which
	 * removes that ellipsis.
	 */
	private void removeLastNode() {
		if (window.size() == 0) {
			return;
		}

		TreePath lastNode = window.getLast();

		if (lastNode != null && "...".equals(lastNode.getLastSegment())) {
			List<TreePath> windowCopy = new ArrayList<TreePath>(window);
			List<TreePath> modifiedWindowCopy = windowCopy.subList(0, windowCopy.size() - 1);

			window.clear();
			window.addAll(modifiedWindowCopy);

		} else {
			window.removeLast();
		}
	}

	/**
	 * Appends while keeping an ellipsis at the tail: [A, A/...] plus B gives [A, B, B/...], and a
	 * second ellipsis is ignored.
	 */
	public void addLastNode(TreePath node) {
		TreePath lastNode = (window.size() == 0) ? null : window.getLast();

		if (lastNode != null && "...".equals(lastNode.getLastSegment())) {
			if ("...".equals(node.getLastSegment())) {
				return;
			}

			List<TreePath> windowCopy = new ArrayList<TreePath>(window);
			List<TreePath> modifiedWindowCopy = windowCopy.subList(0, windowCopy.size() - 1);

			modifiedWindowCopy.add(node);
			modifiedWindowCopy.add(withEllipsis(node));

			window.clear();
			window.addAll(modifiedWindowCopy);

		} else {
			window.addLast(node);
		}
	}

	/**
	 * Drops the head entry; when the head is an ellipsis, that ellipsis is moved to the tail
	 * instead, so [..., A, B] becomes [A, B, ...].
	 */
	private void removeFirstNode() {
		if (window.size() == 0) {
			return;
		}

		TreePath firstNode = window.getFirst();

		if (firstNode != null && "...".equals(firstNode.getLastSegment())) {
			List<TreePath> windowCopy = new ArrayList<TreePath>(window);
			List<TreePath> modifiedWindowCopy = windowCopy.subList(1, windowCopy.size());

			modifiedWindowCopy.add(firstNode);

			window.clear();
			window.addAll(modifiedWindowCopy);

		} else {
			window.removeFirst();
		}
	}

	/**
	 * Prepends while keeping an ellipsis at the head: [X/..., A] plus B gives [P/..., B, A], where
	 * P is B's parent; a second ellipsis is ignored.
	 */
	private void addFirstNode(TreePath node) {
		TreePath firstNode = (window.size() == 0) ? null : window.getFirst();

		if (firstNode != null && "...".equals(firstNode.getLastSegment())) {
			if ("...".equals(node.getLastSegment())) {
				return;
			}

			TreePath withEllipsisNode = withEllipsis(node.getParent());

			List<TreePath> windowCopy = new ArrayList<TreePath>(window);
			List<TreePath> modifiedWindowCopy = windowCopy.subList(1, windowCopy.size());

			modifiedWindowCopy.add(0, node);
			modifiedWindowCopy.add(0, withEllipsisNode);

			window.clear();
			window.addAll(modifiedWindowCopy);

		} else {
			window.addFirst(node);
		}
	}

	private boolean isEllipsisPath(TreePath treePath) {
		if (treePath == null) {
			return false;
		}

		String label = treePath.getLastSegment();

		if (label != null && label.equals("...")) {
			return true;
		}

		return false;
	}

	/**
	 * Delivers the event synchronously to every listener in registration order, so listener work
	 * finishes before this returns.
	 */
	public void fireEvent(TreeIteratorEvent event) {
		for (ITreeIteratorStateListener stateListener : stateListeners) {
			stateListener.stateChanged(event);
		}
	}

	/**
	 * Checks whether the label of a <code>TreePath</code> match the current text filter.
	 * @param path used to be checked
	 * @param progressMonitor to indicate current progress
	 * @return true of <code>TreePath</code> match the filter, false otherwise
	 */
	protected boolean matchesFilter(TreePath path, IProgressMonitor progressMonitor) {
		// A null filter accepts every path and leaves visitCount unchanged.
		if (filter == null)
			return true;

		// Counted before the filter is applied, so every tested path advances progress.
		visitCount++;

		if (visitCount > 0 && lazyView.hasNodeCount()) {
			long leafCount = lazyView.getNodeCount();

			// One unit of work is reported each time the whole percentage rises: for 200 nodes,
			// visit 2 gives 1% against 0% and reports, while visit 3 gives 1% again and does not.
			if (leafCount > 0) {
				long percent = (visitCount * 100) / leafCount;
				long priorPercent = (visitCount < 1) ? 0 : ((visitCount - 1) * 100) / leafCount;

				if (visitCount % PROGRESS_INTERVAL == 0) {
					progressMonitor.setTaskName(
							MessageFormat.format("{0} nodes visited", visitCount));
				}

				if (percent > 0 && percent > priorPercent) {
					progressMonitor.worked(1);
				}
			}

		} else if (visitCount > 0 && visitCount % PROGRESS_INTERVAL == 0) {
			// Without a node count, progress is reported once every PROGRESS_INTERVAL visits.
			progressMonitor.setTaskName(
					MessageFormat.format("{0} nodes visited", visitCount));
			progressMonitor.worked(1);
		}

		boolean match = false, isBlock = false;
		ILabelProvider labelProvider = lazyView.getLabelProvider();

		// Nodes of kind VLOG_GENERATE or VHDL_BLOCK count as blocks only when the
		// DVTDHLabelProvider shows source info.
		boolean autoExpandBlocks = false;
		if (labelProvider instanceof DVTDHLabelProvider) {
			autoExpandBlocks = (((DVTDHLabelProvider)labelProvider).getShowSourceInfo());
		}

		if (autoExpandBlocks && (
				DesignUtils.getDesignKind(path.getElement()) == IRfNamedElement.ElementKind.VLOG_GENERATE ||
				DesignUtils.getDesignKind(path.getElement()) == IRfNamedElement.ElementKind.VHDL_BLOCK)) {

			isBlock = true;
		}

		// A filter without a matcher accepts everything except such blocks.
		if (!filter.hasMatcher()) {

			/* Stop search when found VHDL blocks and automatically expand is enabled. */
			if (isBlock) {
				return false;
			}

			return true;
		}

		/* Compile message nodes are not accepted. */
		if (path.getElement() instanceof IDVTElementWrapper) {
			// A wrapper carrying IS_MESSAGE info is rejected whatever its label.
			Object msgImage = ((IDVTElementWrapper)path.getElement()).getAdditionalInfo(IDVTElementWrapper.Attribute.IS_MESSAGE);
			if (msgImage != null) {
				return false;
			}
		}

		StringMatcher[] stringMatchers = filter.getSegmentMatchers();

		// In the config DB view, a single segment whose inner text lists set/get items joined by "
		// | " is split into one matcher per item, and the path is accepted if any item matches a
		// label; inner text "set [3] | get [4]" gives the items "set [3]" and "get [4]".
		if (lazyView instanceof ConfigDBView && stringMatchers.length == 1 && isArrowPattern(stringMatchers[0])) {
			String PARAM_SEPARATOR = "| ";

			String literalPattern = stringMatchers[0].getPattern().substring(1,
					stringMatchers[0].getPattern().length() - 1);
			String[] arrowParams = DVTStringUtil.splitLiteral(PARAM_SEPARATOR, literalPattern);

			StringMatcher tempMatchers[] = new StringMatcher[arrowParams.length];
			for (int paramIndex = 0; paramIndex < arrowParams.length; paramIndex++) {
				// An empty item becomes the wildcard "*"; others are trimmed of the space left
				// before each separator.
				String arrowParam = arrowParams[paramIndex].isEmpty() ? "*" : arrowParams[paramIndex].trim();

				tempMatchers[paramIndex] = ViewsUtils.createMatcher(arrowParam, true, false);
			}

			boolean[] matcherFlags = new boolean[] { true };
			for (int matchIndex = 0; matchIndex < tempMatchers.length; matchIndex++) {
				match |= ViewsUtils.matchesLabels(path,
						lazyView.getLabelProvider(), new StringMatcher[] { tempMatchers[matchIndex] }, 
						matcherFlags, null, lazyView.getColumnCount());

				if (match)
					break;
			}
		} else {

			// Otherwise every segment matcher, with its flags, is checked against the labels
			// across all columns.
			match = ViewsUtils.matchesLabels(path, lazyView.getLabelProvider(), 
					stringMatchers, filter.getSegmentFlags(), 
					null,
					lazyView.getColumnCount());
		}

		/* Filter also based on model (HDL level). */
		boolean hdlMatch = true;

		// When the filter has a pattern and the view is an IRfFilterableTreeAccessor, the path
		// must also pass the model-level check.
		if (filter.getPattern() != null && lazyView instanceof IRfFilterableTreeAccessor) {
			hdlMatch = ViewsUtils.matchesAccessor(path, (IRfFilterableTreeAccessor)lazyView);
		}

		boolean matches = match && hdlMatch;

		if (matches) {
			if (isBlock) {
				String pattern = filter.getMatcher().getPattern();
				if (pattern.endsWith("/*")) {
					return false;

				} else {
					if (!shouldExpand(path, progressMonitor)) {
						return false;
					}
				}
			}
			recordMatch(path);
		}

		return matches;
	}

	/**
	 * Moves the window by the given number of elements. Nodes are added to the end of the window
	 * for a positive value and to the beginning for a negative one.
	 * @param delta - number of nodes to add to / remove from the window
	 * @param progressMonitor - object to be signaled if a job is canceled
	 */
	public void scrollWindow(int delta, IProgressMonitor progressMonitor) {
		// The window keeps its size: each step adds one node at the scrolled edge and drops one at
		// the other, so delta 3 on [A, B, C, D, E] gives [D, E, F, G, H] when three more nodes
		// follow.
		visitCount = 0;

		fireEvent(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));

		if (delta == 0 || window.size() == 0) {
			return;

		} else {
			for (int i = 0; i < Math.abs(delta); i++) {
				/* Check if the backing thread has been canceled. */
				if (progressMonitor.isCanceled()) {
					// Cancelling keeps the moves made so far and removes only the ellipsis at the
					// scrolled edge.
					removeEllipsisEdge(delta > 0);
					return;
				}

				/* On the first iteration add the state node at the scrolled edge of the window;
				 * return if there is no visible node at that edge. */
				if (i == 0) {
					TreePath node = null;

					if (delta > 0) {
						node = getLastVisibleNode();

						if (node == null) {
							fireEvent(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));
							removeEllipsisEdge(true);
							return;
						}

						addLastNode(withEllipsis(node));
						fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));

					} else {
						node = getFirstVisibleNode();

						if (node == null) {
							fireEvent(new TreeIteratorEvent(TreeIteratorEventType.ENABLE_SLIDER_ARROWS));
							removeEllipsisEdge(false);
							return;
						}

						addFirstNode(withEllipsis(node.getParent()));
						fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
					}
				}

				// Forward, this is the next node after the last real node with a match at or under
				// it; backward, the nearest such node before the first real node.
				TreePath node = (delta > 0) ?
						findStartNode(getLastVisibleNode(), progressMonitor) :
							findPreviousMatch(getFirstVisibleNode(), progressMonitor);

						// Running out of nodes ends the scroll after fewer than delta steps and
						// sends the matching tree-end event.
						if (node == null || node == TreePath.ROOT) {
							removeEllipsisEdge(delta > 0);

							if (delta > 0) {
								fireEvent(new TreeIteratorEvent(TreeIteratorEventType.END_OF_TREE));
							} else {
								fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_OF_TREE));
							}
							return;
						}

						if (delta > 0) {
							// Removing before adding keeps the entry count unchanged.
							removeFirstNode();
							addLastNode(node);
							fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_LAST));
						} else {
							removeLastNode();
							addFirstNode(node);
							fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_ADD_FIRST));
						}

						if (i == Math.abs(delta) - 1) {
							removeEllipsisEdge(delta > 0);
						}
			}
		}
	}

	/**
	 * If the chosen edge holds a real node, nothing changes and no event is sent.
	 */
	private void removeEllipsisEdge(boolean fromEnd) {
		if (window.size() == 0) {
			return;
		}

		TreePath existingEdge = fromEnd ? window.getLast() : window.getFirst();

		if (!isEllipsisPath(existingEdge)) {
			return;
		}

		if (fromEnd) {
			window.removeLast();
		} else {
			window.removeFirst();
		}
		fireEvent(new TreeIteratorEvent(TreeIteratorEventType.WINDOW_REMOVE_STATE_NODE));
	}

	public void reset(IDVTLazyView lazyView, ExpandCollapseState expandState, TreePath root, TextFilterObject filter,
	    boolean resetFilter, boolean resetExpandState, boolean resetFocus, boolean resetRoot, boolean resetCache, IProgressMonitor progressMonitor) {

		this.lazyView = lazyView;

		if (expandState != null) {
			this.expandState = expandState;
		}
		this.filter		 = filter;

		// A reset window targets one entry until setWindowSize is called.
		windowSize = 1;

		// collapsedPaths is kept unless resetFilter is set; resetExpandState returns to all
		// expanded and drops expandInfo.
		if (resetFilter) {
			collapsedPaths.clear();
		}

		if (resetExpandState) {
			this.expandState = ExpandCollapseState.EXPANDED;
			this.expandInfo = null;
		}

		// Matches are cleared before reloadContent and again after it, so the reload leaves none
		// recorded.
		clearMatches();
		window.clear();

		this.rootPath	 = root;

		if (rootPath != null && resetRoot) {
			reloadContent(progressMonitor);			
		}

		// The focus path is cleared when resetFocus is false and kept when it is true.
		if (!resetFocus) {
			setFocusPath(null);
		}

		if (resetCache) {
			getMatchCache().clear();
		}
		
		clearMatches();

		// The view is reset just before onWindowReset, the last step.
		if (lazyView != null) {
			lazyView.resetView();
		}

		onWindowReset();
	}

	/**
	 * Sets the filter and resets collapsed paths if told so.
	 * @param filter - filter to be set
	 * @param resetCollapseState - true to reset list of collapsed paths
	 */
	public void setFilter(TextFilterObject filter, boolean resetCollapseState) {
		// Does not rebuild the window itself; onFilterChanged is the subclass hook for that.
		this.filter = filter;
		if (resetCollapseState) {
			collapsedPaths.clear();
		}

		onFilterChanged();
	}

	/**
	 * Collapse or expand a specified node using the window (used when a single node should be
	 * collapsed or expanded).
	 * @param expandStateInfo - node to be expanded or collapsed and its relative depth
	 * @param expandState - new expansion state
	 */
	public void applyExpandState(CustomExpandStateInfo expandStateInfo, ExpandCollapseState expandState) {
		TreePath changedNode = expandStateInfo.getPath();
		// A level of 0 or less never adds the path to collapsedPaths here.
		if (expandStateInfo.getLevel() > 0 && expandState == ExpandCollapseState.COLLAPSED) {
			collapsedPaths.add(changedNode);
		}

		// Everything after the changed node is removed so the rebuild refills below it; nodes are
		// compared by reference, and if the node is not in the window nothing is removed.
		Iterator<TreePath> it = window.iterator();
		while (it.hasNext()) {
			TreePath nextParent = it.next();

			/* If first parent child is found one should start removing from that node. */
			if (nextParent == changedNode) {
				break;
			}
		}

		while (it.hasNext()) {
			it.next();
			it.remove();
		}

		// A new NullProgressMonitor is not canceled, so this rebuild is not cut short by
		// cancellation.
		rebuildWindow(true, false, expandStateInfo, expandState, new NullProgressMonitor());
	}

	/**
	 * Collapse or expand a specified node using the window (used when a single node should be
	 * collapsed or expanded).
	 * @param path current element
	 * @param newState new state for element
	 */
	public void setNodeExpandState(TreePath path, ExpandCollapseState newState, IProgressMonitor progressMonitor) {
		// Setting a node to the default state removes it from collapsedPaths; any other state adds
		// it.
		if (newState == expandState) {
			collapsedPaths.remove(path);
		} else {
			collapsedPaths.add(path);
		}

		// The window is cut after path, matched by reference, and then refilled with refreshRoot
		// set.
		Iterator<TreePath> it = window.iterator();
		while (it.hasNext() && it.next() != path);

		while (it.hasNext()) {
			it.next();
			it.remove();
		}

		rebuildWindow(true, false, null, null, progressMonitor);
	}

	@Override
	public String toString() {
		// Entries are numbered from 0 and shown as their segments joined by "/", with no separator
		// between entries.
		StringBuilder sb = new StringBuilder();

		sb.append("-------------------------------");

		int i = 0;
		for (TreePath path : window) {
			sb.append(i+". " + Arrays.asList(path.getSegments()).stream().collect(Collectors.joining("/")));
			i++;
		}

		sb.append("-------------------------------");

		return sb.toString();
	}

	/**
	 * Creates an empty path to be used to inform the user of no matches were found.
	 *           
	 * @return empty tree path
	 */
	private final static TreePath createNoMatchesPath() {
		// Builds a one-segment path with an empty label whose element is the "No matches found."
		// text.
		TreePath dummyParent = TreePath.createPath(null, new String[] {""}, new int[1]);
		dummyParent.setElement((Object) "No matches found.");
		return dummyParent;
	}

	/**
	 * Builds the marker for a node from its segments plus a last "..." segment, so a/b gives
	 * a/b/...; null stands for ROOT, and a node with no segments gives just "...".
	 */
	public final static TreePath withEllipsis(TreePath node) {
		if (node == null) {
			node = TreePath.ROOT;
		}

		String[] segments = null;

		if (node.getSegments() != null) {
			segments = new String[node.segments.length + 1];

			System.arraycopy(node.segments, 0, segments, 0, node.segments.length);
		}

		if (segments == null) {
			segments = new String[1];
		}

		segments[segments.length - 1] = "...";

		return TreePath.createPath(node, segments, new int[1]);
	}

	public TreePath getFocusPath() {
		return focusPath;
	}

	/**
	 * Sets the currently selected path.
	 * @param currentFocusPath
	 */
	public void setFocusPath(TreePath currentFocusPath) {
		// An ellipsis marker cannot be focused, so it clears the focus.
		if (currentFocusPath != null && currentFocusPath.getLastSegment().equals("...")) {
			currentFocusPath = null;
		}

		IDVTModel model = getModel(IModel.class);

		/* Translate focus when showing stripped content in compile order view. */
		if (currentFocusPath != null && model instanceof CompileOrderModel
				&& !ViewsUtils.isFullScope(getProject())) {

			CompileOrderModel compileOrderModel = (CompileOrderModel)model;
			currentFocusPath = compileOrderModel.resolveTreePath(currentFocusPath);
		}

		this.focusPath = currentFocusPath;
	}

	public TreePath peekWindowEdge(boolean topEdge) {
		return getWindowEdgeNode(topEdge);
	}

	public TreePath peekFirstVisibleNode() {
		return getFirstVisibleNode();
	}

	public TreePath peekLastVisibleNode() {
		return getLastVisibleNode();
	}

	/**
	 * Creates the shared set lazily; matchesFilter calls this for each accepted path.
	 */
	public void recordMatch(TreePath path) {
		if (matchedPaths == null) {
			matchedPaths = new HashSet<TreePath>();
		}

		matchedPaths.add(path);
	}
	/**
	 * Drops the set entirely, so isMatched returns false for every path until the next match is
	 * recorded.
	 */
	public void clearMatches() {
		if (matchedPaths == null) {
			return;
		}

		matchedPaths.clear();
		matchedPaths = null;
	}

	public boolean isMatched(TreePath path) {
		return (matchedPaths == null || !matchedPaths.contains(path)) ? false : true;
	}

	protected IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		return lazyView.getModel(modelClass);
	}

	public CustomExpandStateInfo getExpandInfo() {
		return expandInfo;
	}

	/**
	 * Returns the live set, so changes by a caller affect the expand state directly.
	 */
	public Set<TreePath> getCollapsedPaths() {
		return collapsedPaths;
	}

	public TreePath getRootPath() {
		return rootPath;
	}

	/**
	 * A null root makes the next rebuild of an empty window search for an anchor again.
	 */
	protected void resetRootPath() {
		this.rootPath = null;
	}
	
	protected void clearCollapsedPaths() {
		this.collapsedPaths.clear();
	}

	protected void resetFocusPath() {
		this.focusPath = null;
	}

	public void setRootPath(TreePath rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Stores the given set itself, so later changes made here appear in the caller's set.
	 */
	public void setCollapsedPaths(Set<TreePath> collapsedElements) {
		this.collapsedPaths = collapsedElements;
	}

	/**
	 * A filter counts only if it has segment matchers, whereas matchesFilter tests only for a null
	 * filter.
	 */
	protected boolean hasFilter() {
		if (filter == null || filter.getSegmentMatchers() == null) {
			return false;
		}

		return true;
	}

	protected ExpandCollapseState getExpandState() {
		return expandState;
	}

	/**
	 * Steps forward from currentNode and returns the first node whose nearest forward match has it
	 * as a prefix. Nodes whose match lies elsewhere are skipped. It returns null at the end of the
	 * tree, on cancel, or when no match remains ahead.
	 */
	protected TreePath findStartNode(TreePath currentNode, IProgressMonitor progressMonitor) {
		TreePath node = currentNode;
		do {
			node = nextNode(node, true, progressMonitor);
			if (node == null) {
				return null;
			}

			/* Check if the backing thread has been canceled. */
			if (progressMonitor.isCanceled()) {
				return null;
			}

			// START_SEARCH and DONE_SEARCH bracket the scan, so listeners see when a search is
			// running.
			fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_SEARCH));
			TreePath nearestMatch = findMatchCached(node, progressMonitor);
			fireEvent(new TreeIteratorEvent(TreeIteratorEventType.DONE_SEARCH));

			if (nearestMatch == null) {
				return null;
			}

			if (TreePath.isPrefixOf(node, nearestMatch)) {
				return node;
			}

		} while (true);
	}

	/**
	 * Returns the first <code>TreePath</code> matching the current filter starting at current node
	 * and following the filter.<br>
	 * The match is stored in the match cache, so when calling the method again
	 * with a cached result, no search will take place.
	 * @param currentNode to start search
	 * @param progressMonitor used to identify if thread was cancelled
	 * @return first match if one found, null otherwise
	 */
	protected TreePath findMatchCached(TreePath currentNode, IProgressMonitor progressMonitor) {
		// A match cached for this exact node is returned without testing any path.
		MatchCache.MatchCacheResult cacheResult = matchCache.lookup(currentNode);
		if (cacheResult.match != null) {
			return cacheResult.match;
		}

		TreePath path = currentNode;

		do {
			if (progressMonitor.isCanceled()) {
				return null;
			}

			// Reaching the path the cache already knows ends the scan with that path's match, and
			// currentNode is recorded along with it.
			if (path.equals(cacheResult.knownPath)) {
				/* Reuse the match already known for this node. */
				cacheResult.addPath(currentNode);
				return cacheResult.knownMatch;
			}

			// The first path that passes is cached under the start node, so the next lookup from
			// there returns at once.
			if (matchesFilter(path, progressMonitor)) {
				matchCache.put(currentNode, path);
				return path;
			}

			// The scan steps with andHasChildren false until the tree ends.
			path = nextNode(path, false, progressMonitor);
			if (path == null) {
				return null;
			}

		} while (true);
	}

	/**
	 * Backward and uncached: tests currentNode itself first, then each previous node, and returns
	 * null on cancel or at the start of the tree.
	 */
	protected TreePath findFirstMatch(TreePath currentNode, IProgressMonitor progressMonitor) {
		TreePath node = currentNode;

		do {
			if (progressMonitor.isCanceled()) {
				return null;
			}

			if (matchesFilter(node, progressMonitor)) {
				return node;
			}

			node = previousNode(node, progressMonitor, false);
			if (node == null) {
				return null;
			}

		} while (true);
	}

	/**
	 * Steps backward from the node before currentNode and returns the first node whose forward
	 * match has it as a prefix, stopping with null at ROOT or at the start of the tree.
	 */
	protected TreePath findPreviousMatch(TreePath currentNode, IProgressMonitor progressMonitor) {
		TreePath node = currentNode;

		do {
			node = previousNode(node, progressMonitor, true);
			if (node == null) {
				return null;
			}

			if (TreePath.ROOT == node) {
				return null;
			}

			fireEvent(new TreeIteratorEvent(TreeIteratorEventType.START_SEARCH));
			TreePath nearestMatch = findMatchCached(node, progressMonitor);
			fireEvent(new TreeIteratorEvent(TreeIteratorEventType.DONE_SEARCH));

			if (nearestMatch != null) {
				if (TreePath.isPrefixOf(node, nearestMatch)) {
					return node;
				}
			}
		} while (true);
	}

	protected IProject getProject() {
		if (lazyView == null) {
			return null;
		}
		return lazyView.getProject();
	}

	public boolean usesTrimModel() {
		return lazyView.getModel(IELModel.class) instanceof LazyELTrimModel;
	}

	public MatchCache getMatchCache() {
		return matchCache;
	}

	public boolean hasCachedMatch(TreePath path) {
		return matchCache.contains(path);
	}

	public IDVTLazyView getLazyView() {
		return lazyView;
	}

	/**
	 * True when currentNode lies exactly relativeDepth levels below oldCollapsedNode: a/b with
	 * depth 2 accepts a/b/c/d but rejects a/b/c and a/x/c/d; null paths or empty segment lists
	 * give false.
	 */
	protected boolean isParentPath(TreePath oldCollapsedNode, TreePath currentNode, int relativeDepth) {
		if (oldCollapsedNode == null || currentNode == null) {
			return false;
		}

		String[] oldParts = TreePathUtils.collectPathSegments(oldCollapsedNode, true);
		String[] newParts = TreePathUtils.collectPathSegments(currentNode, true);

		if (oldParts == null || oldParts.length == 0 || newParts == null || newParts.length == 0) {
			return false;
		}

		if (oldParts.length != newParts.length - relativeDepth) {
			return false;
		}

		for (int i = 0; i < oldParts.length; i++) {
			if (!oldParts[i].equals(newParts[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The same test as isParentPath with depth 1, on ready-made segment arrays: [a, b] against [a,
	 * b, c] gives true.
	 */
	protected boolean isStringPathPrefix(String[] oldParts, String[] newParts) {
		if (oldParts == null || oldParts.length == 0 || newParts == null || newParts.length == 0) {
			return false;
		}
		
		if (oldParts.length != newParts.length - 1) {
			return false;
		}

		for (int i = 0; i < oldParts.length; i++) {
			if (!oldParts[i].equals(newParts[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Matches one or more items "set [n]" or "get [n]" joined by " | ", such as "get [2] | set
	 * [10]"; matches() requires the whole string to fit.
	 */
	public static final Pattern ARROW_PATTERN =
			Pattern.compile(
					"((set|get) \\[[0-9]+\\])( \\| ((set|get) \\[[0-9]+\\]))*"
					);

	/**
	 * Tests the pattern without its first and last characters, so a pattern shorter than two
	 * characters is never an arrow pattern.
	 */
	private static boolean isArrowPattern(StringMatcher matcher) {
		int partStart = 1;
		int partEnd = matcher.getPattern().length() - 1;

		if (partEnd - partStart < 0)
			return false;

		return ARROW_PATTERN.matches(
				matcher.getPattern().substring(partStart, partEnd)
				);

	}
}
