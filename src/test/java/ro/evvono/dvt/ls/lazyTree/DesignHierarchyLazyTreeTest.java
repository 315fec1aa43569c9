package ro.evvono.dvt.ls.lazyTree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;

/**
 * The language server's lazy-tree request for the design hierarchy view, as ViewsManager handles it
 * behind LServer's licence condition: the window of the elaborated hierarchy holds the top and its
 * instance.
 */
class DesignHierarchyLazyTreeTest {

	@TempDir
	Path dir;

	@Test
	void initialRequestOpensTheElaboratedHierarchy() throws Exception {
		Path counter = Files.writeString(dir.resolve("counter.sv"), "module counter(input clk);\nendmodule\n");
		// top instantiates counter, so counter must show up under top rather than as a second
		// root.
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\n  reg clk;\n  counter u_counter(.clk(clk));\nendmodule\n");
		// The build file lists counter before top, one absolute path per line.
		Path build = Files.writeString(dir.resolve("default.build"), counter + "\n" + top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		// The compile runs before init, so the view finds an elaborated hierarchy.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));

		String viewId = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView";
		LazyDesignHierarchyView view = (LazyDesignHierarchyView) ViewsManager.INSTANCE.initializeView(viewId);
		LazyTreeRequest request = new LazyTreeRequest("u1", "t1", "tree",
				new LazyTreeRequest.LazyTreeRequestPayload("INIT_WEBVIEW", Map.of("viewSize", 20.0)));
		request.viewID = viewId;
		ViewsManager.INSTANCE.handleRequest(() -> false, request);

		// Each row is its path segments joined by dots.
		List<String> rows = view.getLazyTree().getAllPaths().stream().map(p -> String.join(".", p.getSegments())).toList();
		System.out.println("design hierarchy: " + rows);
		// Exactly two rows: the top and its single instance.
		assertEquals(List.of("top", "top.u_counter"), rows);
	}
}
