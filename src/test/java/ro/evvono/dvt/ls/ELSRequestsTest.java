package ro.evvono.dvt.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.documentSymbols.DocumentSymbolManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.rename.RenameManager;
import ro.evvono.dvt.ls.tooltip.HoverManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.main.EBatchCompiler;

/**
 * The language server's requests on an e file, as LServer calls them behind its licence condition,
 * after the e build that runs once the licence check has passed (build running, as
 * LSConnectionManager sets it): the right-to-left resolution of a member through a field, and the
 * text search of rename; on a second file the items of lists and, last, an edit saved (the
 * incremental build).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ELSRequestsTest {

	/**
	 * Static so that the files written and built once in buildAndOpen stay in place for every
	 * test.
	 */
	@TempDir
	static Path dir;

	static String uri;

	static Path items;

	static String itemsUri;

	/**
	 * Both files are opened as version 1; editAndSave bumps this before each change so every edit
	 * is newer than the last.
	 */
	static int version = 1;

	@BeforeAll
	static void buildAndOpen() throws Exception {
		// Zero-based lines, as LSP positions count them: 2 declares len, 3 get_size, 4 returns
		// len, 11 calls p.get_size(), 12 reads p.len.
		Path file = Files.writeString(dir.resolve("packet.e"), "<'\nstruct packet {\n    len : uint;\n"
				+ "    get_size() : uint is {\n        return len;\n    };\n};\nunit my_unit {\n    p : packet;\n"
				+ "    total : uint;\n    run_it() is {\n        total = p.get_size();\n        total = p.len;\n    };\n};\n'>\n");
		// Zero-based lines: 2 declares kind, 9 is fr.kind, 10 to 12 use the list item as x or it,
		// 13 is n = n + 2, 14 and 15 declare a twice, 16 uses it inside max and fr.count.
		items = Files.writeString(dir.resolve("items.e"), "<'\nstruct frame {\n    kind : uint;\n};\nunit user {\n    n : uint;\n"
				+ "    frames : list of frame;\n    m() is {\n        var fr : frame = new;\n        fr.kind = 1;\n"
				+ "        for each (x) in frames { x.kind = 3; };\n        for each in frames { it.kind = 2; };\n"
				+ "        n = frames.all(it.kind > 1).size();\n        n = n + 2;\n        var a : uint;\n        var a : uint;\n"
				+ "        for each in frames { n = max(n, it.kind) + fr.count(it.kind); };\n"
				+ "    };\n};\nextend frame {\n    count(k : uint) : uint is { return k; };\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n" + items + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.E));
		// Marks the build as running, as the connection manager does once the licence check has
		// passed; the requests below are answered in that state.
		DVTStartupConstants.buildRunning.set(true);
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		uri = file.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "e", 1, Files.readString(file))));
		itemsUri = items.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(itemsUri, "e", 1, Files.readString(items))));
		// Makes packet.e the active editor, as the client's changeActiveEditor notification does.
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(file.toString()));
	}

	@Test
	void definitionOfAMethodThroughAFieldAnswersItsDeclaration() {
		List<? extends Location> locations = HyperlinkManager.INSTANCE
				.definition(() -> false, new DefinitionParams(new TextDocumentIdentifier(uri), new Position(11, 20))).getLeft();

		assertEquals(3, locations.get(0).getRange().getStart().getLine());
	}

	@Test
	void completionAfterAFieldOffersTheMembersOfItsStruct() {
		// Column 18 is just after "p.", so the members offered are those of the field's struct,
		// packet.
		List<String> labels = ContentAssistManager.INSTANCE.completion(() -> false, new CompletionParams(
				new TextDocumentIdentifier(uri), new Position(11, 18), new CompletionContext(CompletionTriggerKind.Invoked)))
				.getRight().getItems().stream().map(CompletionItem::getLabel).toList();

		assertTrue(labels.contains("len: uint") && labels.contains("get_size() : uint"), labels::toString);
	}

	@Test
	void documentSymbolsAnswerTheStructsAndTheirMembers() {
		List<DocumentSymbol> symbols = DocumentSymbolManager.INSTANCE
				.documentSymbol(() -> false, new DocumentSymbolParams(new TextDocumentIdentifier(uri))).stream()
				.map(e -> e.getRight()).toList();

		assertEquals(List.of("packet", "my_unit"), symbols.stream().map(DocumentSymbol::getName).toList());
		assertEquals(List.of("p", "total", "run_it()"),
				symbols.get(1).getChildren().stream().map(DocumentSymbol::getName).toList());
	}

	@Test
	void renamingAFieldEditsItsDeclarationAndUses() {
		WorkspaceEdit edit = RenameManager.INSTANCE.rename(() -> false,
				new RenameParams(new TextDocumentIdentifier(uri), new Position(2, 5), "length"));

		List<Integer> lines = new ArrayList<>();
		edit.getDocumentChanges().forEach(c -> c.getLeft().getEdits().forEach(e -> lines.add(e.getRange().getStart().getLine())));
		assertEquals(List.of(2, 4, 12), lines.stream().sorted().toList());
	}

	@Test
	void theItemOfAListHasTheTypeOfTheListsItems() {
		assertTrue(hover(10, 18).contains("variable x : frame"));
		assertTrue(complete(itemsUri, 11, 32).contains("kind: uint"));
		assertTrue(hover(12, 24).contains("variable it : frame"));
	}

	@Test
	void theItemOfAForEachIsFoundInACallOnNoList() {
		assertTrue(hover(16, 44).contains("field frame.kind"));
		assertTrue(hover(16, 64).contains("field frame.kind"));
		assertEquals(2, HyperlinkManager.INSTANCE.definition(() -> false,
				new DefinitionParams(new TextDocumentIdentifier(itemsUri), new Position(16, 64))).getLeft().get(0).getRange().getStart().getLine());
	}

	@Test
	void theBreadcrumbAfterABuildHasTheSerializerOfItsLanguage() {
		// The editor is looked up by the file path of packet.e, which buildAndOpen opened.
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(dir.resolve("packet.e").toString());
		BreadcrumbManager.INSTANCE.updateBreadcrumbAfterBuildEvents(editor);

		assertNotNull(BreadcrumbManager.INSTANCE.getCachedBreadcrumb(editor).getSerializer());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void anIncrementalBuildReportsTheSemanticProblemsOfTheFileAndKeepsTheTypesOfItsLocals() throws Exception {
		// The diagnostics manager is started here only; no other test reads published problems.
		DiagnosticsManager.INSTANCE.start();
		List<String> afterUse = editAndSave(new Range(new Position(13, 12), new Position(13, 13)), "nn",
				problems -> problems.stream().anyMatch(p -> p.contains("'nn'")));
		List<String> afterRemove = editAndSave(new Range(new Position(15, 0), new Position(16, 0)), "",
				problems -> problems.stream().noneMatch(p -> p.contains("DUPLICATE_NAME")));

		assertEquals(List.of("13:UNDEFINED_VARIABLE: No field or local variable called 'nn'",
				"15:DUPLICATE_NAME: Name 'a' already used in the current scope"), afterUse);
		assertEquals(List.of("13:UNDEFINED_VARIABLE: No field or local variable called 'nn'"), afterRemove);
		assertTrue(complete(itemsUri, 9, 11).contains("kind: uint"));
		assertTrue(hover(9, 12).contains("field frame.kind"));
	}

	static List<String> complete(String file, int line, int character) {
		return ContentAssistManager.INSTANCE.completion(() -> false, new CompletionParams(new TextDocumentIdentifier(file),
				new Position(line, character), new CompletionContext(CompletionTriggerKind.Invoked))).getRight().getItems().stream()
				.map(CompletionItem::getLabel).toList();
	}

	static String hover(int line, int character) {
		return HoverManager.INSTANCE.hover(() -> false, new HoverParams(new TextDocumentIdentifier(itemsUri), new Position(line, character)))
				.getContents().getRight().getValue();
	}

	/**
	 * Replaces the range of items.e with text, saves, and answers the problems published for it
	 * (line:message, sorted) once done holds (or after 10 s).
	 */
	static List<String> editAndSave(Range range, String text, Predicate<List<String>> done) throws Exception {
		LSDocumentManager.INSTANCE.didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(itemsUri, ++version),
				List.of(new TextDocumentContentChangeEvent(range, text))));
		LSDocumentManager.INSTANCE.didSave(new DidSaveTextDocumentParams(new TextDocumentIdentifier(itemsUri)));
		List<String> problems = List.of();
		// At least one pass always runs, so a list published before this edit is never taken as
		// the answer; at most 100 passes of 100 ms, about 10 s, after which the last list is
		// returned as it stands.
		for (int i = 0; i < 100 && (i == 0 || !done.test(problems)); i++) {
			DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
			Thread.sleep(100);
			problems = DiagnosticsManager.INSTANCE.getDVTDiagnosticsForFile(items.toString(), false).stream()
					.map(d -> d.getRange().getStart().getLine() + ":" + d.getMessage().split("\n")[0]).sorted().toList();
		}
		return problems;
	}
}
