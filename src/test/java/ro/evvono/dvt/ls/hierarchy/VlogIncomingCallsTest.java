/*
 * Builds three SystemVerilog files in batch mode: a base class with f, and two subclasses that
 * each call f from g at the same place in their files. It starts the language server, opens the
 * base file and prepares the call hierarchy on f. It then asks for incoming calls and checks that
 * both callers are found, one per file.
 */
package ro.evvono.dvt.ls.hierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonPrimitive;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.callHierarchy.CallHierarchyViewsManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The language server's incoming calls of a method called from two files, at the same offset in
 * each, as LServer schedules them behind its licence condition after the full build.
 */
class VlogIncomingCallsTest {

	@TempDir
	Path dir;

	@Test
	void callsAtTheSameOffsetOfTwoFilesAreBothCallers() throws Exception {
		Path base = Files.writeString(dir.resolve("base.sv"), "class base;\n  function void f();\n  endfunction\nendclass\n");
		// a.sv and b.sv differ only in the class names ca and cb, which have the same length, so
		// the two calls to f sit at the same offset in their files.
		Path a = Files.writeString(dir.resolve("a.sv"), "class ca extends base;\n  function void g();\n    f();\n"
				+ "  endfunction\nendclass\n");
		Path b = Files.writeString(dir.resolve("b.sv"), "class cb extends base;\n  function void g();\n    f();\n"
				+ "  endfunction\nendclass\n");
		Path build = Files.writeString(dir.resolve("default.build"), base + "\n" + a + "\n" + b + "\n");
		// The setup runs in this order: the build config is marked initialised, the batch project
		// gets the VLOG nature, the build is compiled, the server is initialised, and the file
		// mappings are refreshed from the build's invocations.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = base.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(uri, "systemverilog", 1, Files.readString(base))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(base.toString()));

		List<CallHierarchyItem> items = CallHierarchyViewsManager.INSTANCE.prepareCallHierarchy(() -> false,
				new CallHierarchyPrepareParams(new TextDocumentIdentifier(uri), new Position(1, 17)));
		// the client sends the item's data back as JSON
		items.get(0).setData(new JsonPrimitive((Number) items.get(0).getData()));
		List<CallHierarchyIncomingCall> calls = CallHierarchyViewsManager.INSTANCE.callHierarchyIncomingCalls(() -> false,
				new CallHierarchyIncomingCallsParams(items.get(0)));

		List<String> callers = new ArrayList<>();
		// Each caller is reduced to its file name, the text after the last '/' of its URI. Sorting
		// makes the check independent of the order in which calls come back, while a duplicate or
		// a missing file still fails it.
		calls.forEach(c -> callers.add(c.getFrom().getUri().substring(c.getFrom().getUri().lastIndexOf('/') + 1)));
		assertEquals(List.of("a.sv", "b.sv"), callers.stream().sorted().toList(), calls::toString);
	}
}
