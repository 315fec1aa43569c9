/*
 * Writes a small VCD whose scope top holds a (with x nested inside it), b and c. It opens the file
 * through WaveViewerManager and builds the left signals panel model over that editor. It then asks
 * for top's children from index 2 and expects only c. The editor is closed in a finally block, so
 * the manager's shared state is cleaned up even when an assertion fails.
 */
package ro.evvono.dvt.diagrams.wave;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerParams;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;

/**
 * A page of a scope's children that starts past its first child skips only direct children, not
 * the scopes nested in them.
 */
class WaveViewerLeftSignalsPanelModelTest {

	/**
	 * A fresh folder for each test, since the field is not static.
	 */
	@TempDir
	Path dir;

	@Test
	void pageFromSecondChildSkipsOnlyDirectChildren() throws Exception {
		Path vcd = dir.resolve("s.vcd");
		// The hierarchy is top → a → x(clk), top → b(d), top → c(e), with value changes at times 0
		// and 10.
		Files.writeString(vcd, "$timescale 1ns $end\n$scope module top $end\n"
				+ "$scope module a $end\n$scope module x $end\n$var wire 1 ! clk $end\n$upscope $end\n$upscope $end\n"
				+ "$scope module b $end\n$var wire 1 \" d $end\n$upscope $end\n"
				+ "$scope module c $end\n$var wire 1 # e $end\n$upscope $end\n"
				+ "$upscope $end\n$enddefinitions $end\n#0\n0!\n0\"\n0#\n#10\n1!\n");
		WaveViewerManager manager = WaveViewerManager.getInstance();
		manager.openEditor(() -> false, new OpenWaveViewerEditorParams(vcd.toString()));
		try {
			WaveViewerLeftSignalsPanelModel model = new WaveViewerLeftSignalsPanelModel(manager.getEditor(vcd.toString()));
			// The only child of the root is the top scope.
			TreePath top = model.getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor()).get(0);
			// Counting direct children gives a=0, b=1, c=2, so the page is [c]. If the nested x
			// were counted, the order a, x, b, c would put b at index 2 and the page would be [b,
			// c].
			List<String> page = model.getChildren(top, 2, Integer.MAX_VALUE, new NullProgressMonitor()).stream()
					.map(p -> ((DVTVCDHierarchicalScope) p.getElement()).getName()).collect(Collectors.toList());

			assertEquals(List.of("c"), page);
		} finally {
			// The editor id is passed as JSON, so backslashes in the path are doubled to survive
			// JSON escaping.
			manager.closeEditor(() -> false, new Gson().fromJson("{\"editorId\":\"" + vcd.toString().replace("\\", "\\\\") + "\"}",
					WaveViewerParams.class));
		}
	}
}
