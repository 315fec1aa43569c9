package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Checks that CompileOrderModelCommon returns a node's children in one fixed order, whatever order
 * they were added in. The model is an anonymous subclass that returns null from both tree-search
 * hooks and gets one element added before use. Each helper call builds a fresh model and parent,
 * asks for all children and maps them back to their rf elements for comparison.
 */
class CompileOrderModelOrderTest {

	/**
	 * A new model is built for every call, so the two orderings in the test share no state.
	 */
	private static CompileOrderModelCommon model() {
		CompileOrderModelCommon model = new CompileOrderModelCommon(new DVTBaseLabelProvider(), null, null, false) {
			@Override
			protected boolean[] getTreeSearchStrictness() {
				return null;
			}

			@Override
			protected StringMatcher[] getTreeSearchSegments() {
				return null;
			}
		};
		model.getElements().add(new DVTTreeElementWrapper("loaded"));
		return model;
	}

	/**
	 * Builds a "file" wrapper with one child per argument, in argument order. It ties that wrapper
	 * to a root-level path at index 0 and asks for children over the full index range.
	 */
	private static List<Object> childrenOf(Object... kinds) {
		DVTTreeElementWrapper parent = new DVTTreeElementWrapper("file");
		for (Object kind : kinds) {
			parent.addChild(new DVTTreeElementWrapper(kind));
		}
		// The element is set on the path, and the model's getChildren takes it from there.
		TreePath parentPath = TreePath.appendSegment(TreePath.ROOT, "file", 0);
		parentPath.setElement(parent);
		return model().getChildren(parentPath, 0, Integer.MAX_VALUE, new NullProgressMonitor()).stream()
				.map(p -> ((IDVTElementWrapper) p.getElement()).getRfElement()).toList();
	}

	/** Children of two kinds come out in one order, whatever order the node lists them in. */
	@Test
	void mixedKindsGetOneOrder() {
		// A String child and an Integer child give two children of different kinds.
		List<Object> listed = childrenOf("unit", 7);
		assertEquals(2, listed.size());
		// Reversing the order in which the children are added must not change the order they come
		// back in.
		assertEquals(listed, childrenOf(7, "unit"));
	}
}
