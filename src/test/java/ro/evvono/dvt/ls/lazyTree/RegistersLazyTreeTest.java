package ro.evvono.dvt.ls.lazyTree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The language server's table-header request for the registers view, as ViewsManager handles it
 * behind LServer's licence condition: with no elaborated verification top the header is the
 * bracketed project name and the register count.
 */
class RegistersLazyTreeTest {

	@TempDir
	Path dir;

	@Test
	void tableHeaderNamesTheProjectAndCount() throws Exception {
		// A plain module with no register model, so the header counts none.
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));

		String viewId = "ro.evvono.dvt.ui.views.RegistersView";
		ViewsManager.INSTANCE.initializeView(viewId);
		LazyTreeRequest request = new LazyTreeRequest("u1", "t1", "tree",
				new LazyTreeRequest.LazyTreeRequestPayload("TABLE_HEADER", Map.of()));
		request.viewID = viewId;
		// The answer is compared in the JSON form the client gets.
		String answer = new Gson().toJson(ViewsManager.INSTANCE.handleRequest(() -> false, request));
		System.out.println("registers header: " + answer);
		String project = LSManager.INSTANCE.getIProject().getName();
		// The uuid is echoed from the request, then the bracketed project name and the bracketed
		// register count.
		assertEquals("{\"uuid\":\"u1\",\"data\":[{\"command\":\"TABLE_HEADER\",\"data\":\"[" + project + "] [0 registers]\"}]}", answer);
	}
}
