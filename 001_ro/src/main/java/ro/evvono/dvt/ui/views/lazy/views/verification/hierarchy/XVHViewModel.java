/*
 * Tree model for the verification hierarchy that gets its nodes from the contributor supplied by
 * XViewsUtils, and resets that contributor's view when the model is created. getChildren builds
 * the tree one level at a time. The root gets a single start path built from the history item, a
 * recursive path gets one recurrence marker, and any other element has its children fetched from
 * the contributor and wrapped as tree paths within the requested index range. getRootWrappers
 * first takes the contributor of the owning VerificationHierarchyView and then wraps the root's
 * children.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class XVHViewModel extends LazyVHModel {

	/**
	 * Whether the XVM (the interpreted UVM model) is active for this tree; an empty tree then
	 * means the interpretation failed.
	 */
	private boolean xvmActive;

	public XVHViewModel(IProject project, HistoryItem historyItem,
			IRfFilterableTreeAccessor absoluteScrollableTreeAccessor,
			boolean isVlogProject, boolean mergeTuplePortAssignments) {
		super(project, historyItem, absoluteScrollableTreeAccessor,
				isVlogProject, mergeTuplePortAssignments, false);
		this.contributor = XViewsUtils.getVhContributor();
		if (contributor != null) {
			contributor.resetView();
		}
	}

	@Override
	public List<TreePath> getChildren(TreePath path, int startInd, int endInd,
			IProgressMonitor monitor) {
		// A cancelled monitor, or a missing project, path or contributor, returns an empty list
		// rather than null.
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		if (project == null || path == null) {
			return Collections.emptyList();
		}
		if (contributor == null) {
			return Collections.emptyList();
		}
		List<TreePath> result = new ArrayList<>();
		// The root is matched by identity, so only the TreePath.ROOT instance takes this branch.
		if (path == TreePath.ROOT) {

			String displayText = null;
			if (treeAccessor instanceof VerificationHierarchyView) {
				displayText = ((VerificationHierarchyView) treeAccessor)
						.getHistoryDisplayText();
			}
			TreePath startPath = contributor.createPathForItem(historyItem,
					path, partialFlattening, displayText, monitor);
			// When the contributor builds no start path, the root still gets one child: an
			// ellipsis placeholder.
			if (startPath == null) {
				startPath = AbstractTreeIterator.withEllipsis(null);
			}

			result.add(startPath);
			return result;
		}
		if (isRecursive(path)) {
			TreePath logicalChild = TreePath.appendSegment(path,
					DummyElement.RECURRENCE_NODE.getName(), 0);
			logicalChild.setElement(DummyElement.RECURRENCE_NODE);
			return Collections.singletonList(logicalChild);
		}
		Object lastPathObject = path.getLastSegment();
		// Dummy elements, including the recurrence marker added above, are treated as leaves.
		if (lastPathObject instanceof DummyElement) {
			return result;
		}
		List<Object> childrenForElement = contributor.getChildrenForElement(
				lastPathObject, treeAccessor, partialFlattening,
				caseInsensitive, caseInsensitive, project, monitor);
		if (childrenForElement == null) {
			return result;
		}
		// Indices run from startInd up to, but not including, the smaller of endInd and the child
		// count. For example, startInd 0 and endInd 50 with 3 children gives indices 0 to 2.
		// Cancellation mid-loop discards the partial result.
		for (int i = startInd; i < Math.min(endInd, childrenForElement.size()); i++) {
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}
			Object object = childrenForElement.get(i);
			TreePath logicalChild = TreePath
					.appendSegment(path, contributor.getText(object, path), i,
							PATH_COMPARATOR);
			logicalChild.setElement(object);
			TreePath lastElement = result.isEmpty() ? null : result
					.get(result.size() - 1);
			// tell apart a child that repeats the previous sibling
			if (logicalChild.matchesPath(lastElement, true)) {
				// Appends the index, e.g. "@(2)@" for i = 2, so the segment text differs from the
				// previous sibling's.
				logicalChild.appendToLast("@(" + i + ")@");
			}

			result.add(logicalChild);
		}
		return result;
	}

	public void setXVMActive(boolean xvmActive) {
		this.xvmActive = xvmActive;
	}

	/**
	 * Returns the flag set through setXVMActive; this model records no error of its own.
	 */
	@Override
	public boolean hasInterpreterError() {
		return xvmActive;
	}

	@Override
	public List<Object> getRootWrappers(Object parentElement) {
		List<Object> result = new ArrayList<>();
		if (!(treeAccessor instanceof VerificationHierarchyView)) {
			return result;
		}
		this.contributor = ((VerificationHierarchyView) treeAccessor)
				.getContributor();
		// Requests every root child with a monitor that never cancels, then addChildren fills each
		// wrapper before it is returned.
		List<TreePath> children = getChildren(TreePath.ROOT, 0,
				Integer.MAX_VALUE, new NullProgressMonitor());
		for (TreePath path : children) {
			DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(path);
			addChildren(wrapper);
			result.add(wrapper);
		}
		return result;
	}

}
