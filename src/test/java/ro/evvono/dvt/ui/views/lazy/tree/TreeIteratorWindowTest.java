package ro.evvono.dvt.ui.views.lazy.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * Checks the window events a TreeIterator sends when the window is opened at the last row of a
 * flat model and filled backwards. The view is a dynamic proxy that returns the model and neutral
 * defaults. A state listener compares the window before and after each event, and records every
 * WINDOW_ADD_FIRST or WINDOW_ADD_LAST event whose edge did not change. LazyTreeCache is cleared
 * before and after so that cached rows neither feed into nor leak from the test.
 */
class TreeIteratorWindowTest {

	/** Flat model: the root has the leaves a, b and c. */
	private static final class FlatModel implements IModel {
		/**
		 * Root children in order a, b, c, created once so later calls return the same TreePath
		 * objects.
		 */
		final List<TreePath> leaves = new ArrayList<>();

		FlatModel() {
			for (String name : new String[] { "a", "b", "c" }) {
				// leaves.size() before each add gives a, b and c the indexes 0, 1 and 2.
				leaves.add(TreePath.appendSegment(TreePath.ROOT, name, leaves.size()));
			}
		}

		@Override
		public List<TreePath> getChildren(TreePath path, int from, int to, IProgressMonitor monitor) {
			// Compared by identity, so only the shared ROOT constant has children and every leaf
			// has none.
			if (path != TreePath.ROOT) {
				return Collections.emptyList();
			}
			// Both bounds are clamped to the list size. For example, 0..1 gives [a], 2..10 gives
			// [c] and 5..10 gives an empty list, so a wide request never throws.
			return leaves.subList(Math.min(from, leaves.size()), Math.min(to, leaves.size()));
		}

		@Override
		public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {
			// Asks for the first child only and reports whether one came back.
			return !getChildren(parent, 0, 1, monitor).isEmpty();
		}

		@Override
		public TreePath getFirstChild(TreePath parent, IProgressMonitor monitor) {
			return null;
		}

		@Override
		public TreePath getNextSibling(TreePath current, IProgressMonitor monitor) {
			return null;
		}

		@Override
		public void dispose() {
		}
	}

	/**
	 * Opening the window at the last row fills it backwards; the head state node put before the
	 * rows is announced as added at the start, as the rows after it are.
	 */
	@Test
	void headStateNodeIsAnnouncedAtTheStart() {
		LazyTreeCache.getInstance().clear();
		FlatModel model = new FlatModel();
		// Every call other than getModel gets a neutral answer: false for boolean, 0 for int, 0L
		// for long and null otherwise, including void methods.
		IDVTLazyView view = (IDVTLazyView) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDVTLazyView.class }, (proxy, method, args) -> {
					if (method.getName().equals("getModel")) {
						return model;
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					}
					// Without the Object casts, the ternaries would promote the results to long
					// and unbox the null, so an int-returning method would get a Long or throw a
					// NullPointerException.
					return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
				});
		TreeIterator iterator = new TreeIterator(view);
		// The starting path is leaves.get(2), which is "c", the last row.
		iterator.reset(view, ExpandCollapseState.EXPANDED, model.leaves.get(2), null, true, true, true, false, true,
				new NullProgressMonitor());
		// A window of 3 fits all three rows, so it must be filled backwards from "c".
		iterator.setWindowSize(3, new NullProgressMonitor());

		// Each add event names the edge of the window that changed since the previous event.
		List<String> wrongEdges = new ArrayList<>();
		// Snapshot of the window before any event; the listener updates it after each event.
		List<TreePath> before = new ArrayList<>(iterator.getWindow());
		iterator.addStateListener(e -> {
			List<TreePath> now = new ArrayList<>(iterator.getWindow());
			// Rows are compared by identity. An empty window on either side counts as a changed
			// edge.
			boolean headChanged = before.isEmpty() || now.isEmpty() || before.get(0) != now.get(0);
			boolean tailChanged = before.isEmpty() || now.isEmpty() || before.get(before.size() - 1) != now.get(now.size() - 1);
			if ((e.getType() == TreeIteratorEventType.WINDOW_ADD_FIRST && !headChanged)
					|| (e.getType() == TreeIteratorEventType.WINDOW_ADD_LAST && !tailChanged)) {
				// The record holds the event type and the current first row, which names the
				// failing case in the assertion message.
				wrongEdges.add(e.getType() + " at " + now.get(0).getLastSegment());
			}
			before.clear();
			before.addAll(now);
		});
		// The events of interest fire during this refresh.
		iterator.refreshWindow(true, false, new NullProgressMonitor());
		LazyTreeCache.getInstance().clear();

		assertEquals(List.of("a", "b", "c"), iterator.getWindow().stream().map(TreePath::getLastSegment).toList());
		// An empty list means every add event named an edge that really changed.
		assertEquals(List.of(), wrongEdges);
	}
}
