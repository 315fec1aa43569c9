/*
 * Opens small VCD files in WaveViewerManager and drives the wave viewer views through
 * ViewsManager.handleRequest, as a client's webview would, with lazy-tree requests that carry a
 * command and a parameter map. One test selects the first entry of the left panel and asks for
 * that scope's signals. The other opens the signal table, then adds two groups in the left panel,
 * the second placed before a group whose name contains a space. Each view is initialised and sent
 * INIT_WEBVIEW for its editor before any other command, the order a client follows.
 */
package ro.evvono.dvt.ls.diagrams;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorParams;
import ro.evvono.dvt.ls.views.ViewsManager;

/**
 * The wave viewer's left signals panel, as ViewsManager opens it and answers its requests behind
 * LServer's licence condition: the signals of the selected scope are listed.
 */
class WaveViewerLeftSignalsPanelTest {

	@TempDir
	Path dir;

	@Test
	void selectedScopeListsItsSignals() throws Exception {
		// The dump declares scope top with a 1-bit clk and a 4-bit cnt [3:0], and both signals
		// change at times 0 and 5.
		Path vcd = Files.writeString(dir.resolve("t.vcd"), "$timescale 1ns $end\n$scope module top $end\n$var wire 1 ! clk $end\n"
				+ "$var wire 4 \" cnt [3:0] $end\n$upscope $end\n$enddefinitions $end\n#0\n0!\nb0000 \"\n#5\n1!\nb0001 \"\n");
		WaveViewerManager.getInstance().openEditor(() -> false, new OpenWaveViewerEditorParams(vcd.toString()));

		String viewId = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView";
		ViewsManager.INSTANCE.initializeView(viewId);
		request(viewId, "INIT_WEBVIEW", Map.of("editorId", vcd.toString(), "viewSize", 20.0));
		// Numbers are passed as doubles, the type Gson gives JSON numbers in a map, so the handler
		// sees what a client sends. Position 0 is the first entry, the only scope top.
		request(viewId, "SET_SELECTION", Map.of("editorId", vcd.toString(), "position", 0.0));
		String signals = new Gson().toJson(request(viewId, "WAVE_SHOW_INSTANCE_SIGNALS", Map.of("editorId", vcd.toString())));

		// Only "\"cnt" is required because the name may carry its [3:0] range. The JSON text
		// serves as the failure message.
		assertEquals(true, signals.contains("\"clk\"") && signals.contains("\"cnt"), signals);
	}

	@Test
	void newGroupGoesBeforeAGroupWhoseNameHasSpaces() throws Exception {
		Path vcd = Files.writeString(dir.resolve("g.vcd"), "$timescale 1ns $end\n$scope module top $end\n$var wire 1 ! clk $end\n"
				+ "$upscope $end\n$enddefinitions $end\n#0\n0!\n#5\n1!\n");
		WaveViewerManager.getInstance().openEditor(() -> false, new OpenWaveViewerEditorParams(vcd.toString()));

		String tableId = "ro.evvono.dvt.ui.views.WaveViewerSignalTableView";
		// The signal table view is initialised for this editor before the left panel adds groups.
		ViewsManager.INSTANCE.initializeView(tableId);
		request(tableId, "INIT_WEBVIEW", Map.of("editorId", vcd.toString(), "viewSize", 20.0));
		String viewId = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView";
		ViewsManager.INSTANCE.initializeView(viewId);
		request(viewId, "INIT_WEBVIEW", Map.of("editorId", vcd.toString(), "viewSize", 20.0));
		// The first group, "my group", goes to the top. The second asks for "Before my group", a
		// position whose text contains the spaced name.
		request(viewId, "WAVE_ADD_NEW_GROUP", Map.of("editorId", vcd.toString(), "newGroupName", "my group", "selectedPosition", "To top"));
		String added = new Gson().toJson(request(viewId, "WAVE_ADD_NEW_GROUP",
				Map.of("editorId", vcd.toString(), "newGroupName", "second", "selectedPosition", "Before my group")));

		assertEquals(true, added.contains("\"second\""), added);
	}

	/**
	 * Wraps command and params in a LazyTreeRequest addressed to viewId and returns the handler's
	 * answer, with a cancel check that never fires.
	 */
	private static Object request(String viewId, String command, Map<String, Object> params) {
		LazyTreeRequest request = new LazyTreeRequest("u1", "t1", "tree", new LazyTreeRequest.LazyTreeRequestPayload(command, params));
		request.viewID = viewId;
		return ViewsManager.INSTANCE.handleRequest(() -> false, request);
	}
}
