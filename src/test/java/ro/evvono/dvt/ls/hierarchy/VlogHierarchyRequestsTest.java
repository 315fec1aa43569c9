package ro.evvono.dvt.ls.hierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.lsp4j.TypeHierarchySupertypesParams;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.callHierarchy.CallHierarchyViewsManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.tooltip.HoverManager;
import ro.evvono.dvt.ls.typeHierarchy.TypeHierarchyManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The language server's type and call hierarchy requests (and a hover) on an opened SystemVerilog file, as LServer
 * schedules them behind its licence condition, after what the full build runs once its licence check has
 * passed (the batch compile of the build file, the publication of its file extension mapping).
 */
class VlogHierarchyRequestsTest {

	/**
	 * The directory is static because the file is built and opened once for both tests.
	 */
	@TempDir
	static Path dir;

	static String uri;

	@BeforeAll
	static void buildAndOpen() throws Exception {
		Path file = Files.writeString(dir.resolve("classes.sv"), "class base;\n  function int g();\n    return 1;\n"
				+ "  endfunction\nendclass\nclass child extends base;\n  function int f();\n    return g();\n"
				+ "  endfunction\nendclass\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		// The compile runs before the language server init, and the natures supplier limits it to
		// Verilog.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		// The file mappings are published after init, from the invocations the compile left.
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		uri = file.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(uri, "systemverilog", 1, Files.readString(file))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(file.toString()));
	}

	@Test
	void typeHierarchyOfAClassAnswersItsSuperclass() {
		List<TypeHierarchyItem> items = TypeHierarchyManager.INSTANCE.typeHierarchyPrepare(() -> false,
				new TextDocumentPositionParams(new TextDocumentIdentifier(uri), new Position(5, 7)));
		System.out.println("type hierarchy: " + items);
		List<TypeHierarchyItem> supertypes = TypeHierarchyManager.INSTANCE.typeHierarchyShowSupertypes(() -> false,
				new TypeHierarchySupertypesParams(items.get(0)));
		System.out.println("supertypes: " + supertypes);

		assertEquals("child", items.get(0).getName());
		assertEquals("base", supertypes.get(0).getName());
	}

	@Test
	void callHierarchyOfAMethodAnswersItsLabel() {
		List<CallHierarchyItem> items = CallHierarchyViewsManager.INSTANCE.prepareCallHierarchy(() -> false,
				new CallHierarchyPrepareParams(new TextDocumentIdentifier(uri), new Position(6, 15)));
		System.out.println("call hierarchy: " + items);

		// Verilog labels put spaces around the colon, unlike the e labels.
		assertEquals("child.f() : int", items.get(0).getName());
		// The item's range starts on the function header line.
		assertEquals(6, items.get(0).getRange().getStart().getLine());
		// the typed function's name in its header is the function (hover), not its result variable
		assertTrue(HoverManager.INSTANCE.hover(() -> false, new HoverParams(new TextDocumentIdentifier(uri), new Position(6, 15)))
				.getContents().getRight().getValue().contains("function int child.f"));
	}
}
