/*
 * Compiles a one-file e project in batch mode, starts the language server over the same build and
 * opens the file. It then asks CallHierarchyViewsManager for the hierarchy at method a and expands
 * the outgoing calls twice. Each expansion first sends the item through a Gson round trip, so the
 * second level works from a copy rebuilt from JSON, like the one a client returns, and not from
 * the object the server created. In the struct, a calls b and b calls c, so each level must name
 * exactly one callee.
 */
package ro.evvono.dvt.ls.hierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.callHierarchy.CallHierarchyViewsManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.main.EBatchCompiler;

/**
 * The language server's call hierarchy of an e method, expanded level by level as a client does.
 */
class ECallHierarchyDeeperCallsTest {

	@Test
	void eachLevelOfTheCallHierarchyAnswersItsCalls(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("chain.e"), "<'\nstruct chain {\n    c() : uint is {\n        return 1;\n    };\n"
				+ "    b() : uint is {\n        return c();\n    };\n    a() : uint is {\n        return b();\n    };\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		// The setup runs in a fixed order: the build config is marked initialised, the batch
		// project gets the E nature, a default build config is created from the build file and
		// parsed, and its invocations then feed the compiler.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		// The compile starts from an OK status with a count of 0, and reset is called on the
		// compiler before the server is initialised.
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		// The server is initialised on the temporary folder and the file mappings are refreshed
		// from the same invocations. The file is then opened and made the active editor before any
		// hierarchy request.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.E));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = file.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "e", 1, Files.readString(file))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(file.toString()));

		List<CallHierarchyItem> items = CallHierarchyViewsManager.INSTANCE.prepareCallHierarchy(() -> false,
				new CallHierarchyPrepareParams(new TextDocumentIdentifier(uri), new Position(8, 5)));
		// items.get(0) is the root a(). Its first outgoing call leads to b(), whose item is
		// expanded in turn to reach c().
		List<CallHierarchyOutgoingCall> fromA = outgoing(items.get(0));
		List<CallHierarchyOutgoingCall> fromB = outgoing(fromA.get(0).getTo());

		// Names take the form struct.method():return type, as the server reports them.
		assertEquals("chain.a():uint", items.get(0).getName());
		assertEquals(List.of("chain.b():uint"), fromA.stream().map(call -> call.getTo().getName()).toList());
		assertEquals(List.of("chain.c():uint"), fromB.stream().map(call -> call.getTo().getName()).toList());
	}

	/** The calls of an item, sent back as the client sends it, in JSON. */
	private static List<CallHierarchyOutgoingCall> outgoing(CallHierarchyItem item) {
		// Serialising and reading back yields a new item whose data, an Object field, is rebuilt
		// by Gson from JSON rather than kept as the server's original object.
		CallHierarchyItem sent = new Gson().fromJson(new Gson().toJson(item), CallHierarchyItem.class);
		return CallHierarchyViewsManager.INSTANCE.callHierarchyOutgoingCalls(() -> false, new CallHierarchyOutgoingCallsParams(sent));
	}
}
