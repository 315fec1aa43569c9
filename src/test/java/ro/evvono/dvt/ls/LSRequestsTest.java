/*
 * Writes counter.sv and top.sv, where top instantiates counter, and sets the client preferences.
 * It then compiles both files with the batch compiler, initialises the language server manager on
 * the temporary folder and opens both files. Finally it makes top.sv the active editor. Each test
 * sends one request straight to a manager singleton, with a cancel check that always answers
 * false, and checks the zero-based lines and columns in the answer. All state is static and built
 * once, so the tests read the same compiled model. The rename and editor-options tests only
 * compute an edit or change one editor's line delimiter.
 */
package ro.evvono.dvt.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.WorkspaceSymbol;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.documentSymbols.DocumentSymbolManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.editorDecorations.FoldingManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateEditorOptionsParams;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.references.ReferencesManager;
import ro.evvono.dvt.ls.rename.RenameManager;
import ro.evvono.dvt.ls.tooltip.HoverManager;
import ro.evvono.dvt.ls.workspaceSymbols.WorkspaceSymbolsManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * The language server's requests on an opened SystemVerilog file, called as LServer calls them
 * behind its licence condition, after what the full build runs once its licence check has passed
 * (the batch compile of the build file, the publication of its file extension mapping). The second
 * file is made the active editor, as the client's changeActiveEditor notification does.
 */
class LSRequestsTest {

	@TempDir
	static Path dir;

	/**
	 * URI of counter.sv, the file holding the declaration the requests ask about.
	 */
	static String uri;

	/**
	 * URI of top.sv, the file that instantiates counter.
	 */
	static String topUri;

	@BeforeAll
	static void buildAndOpen() throws Exception {
		Path counter = Files.writeString(dir.resolve("counter.sv"), "module counter(input clk, output reg [3:0] count);\n"
				+ "  always @(posedge clk) begin\n    count <= count + 1;\n  end\nendmodule\n");
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\n  reg clk;\n  wire [3:0] cnt;\n"
				+ "  counter u_counter(.clk(clk), .count(cnt));\nendmodule\n");
		// The build file lists the two source paths, one per line, with no -top option.
		Path build = Files.writeString(dir.resolve("default.build"), counter + "\n" + top + "\n");

		// the client's settings, as its didChangeConfiguration sends them
		LSPreferencesManager.INSTANCE.updatePreferences(
				JsonParser.parseString("{\"DVT\":{\"workspaceSymbols\":{\"maximumNumberOfSymbols\":100},"
						+ "\"textEditor\":{\"systemVerilog\":{\"folding\":{\"maximumNumberOfLinesInFile\":10000}}}}}").getAsJsonObject());
		// The build configuration is marked ready and the project gets the VLOG nature before the
		// compile, in the same order as the full build.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// Workspace root is the temporary folder and the build name "default" matches
		// default.build.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		// The file extension mapping is published from the invocations the compile just produced,
		// so it must come after compile.
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));

		uri = counter.toUri().toString();
		// Opened with version 1 and the file's own text, so the opened document matches what was
		// compiled.
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(uri, "systemverilog", 1, Files.readString(counter))));
		topUri = top.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(topUri, "systemverilog", 1, Files.readString(top))));
		// The active editor is named by file system path, not by URI.
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(top.toString()));
	}

	@Test
	void definitionOfAnInstantiatedModuleAnswersItsFileAndLine() {
		List<? extends Location> locations = HyperlinkManager.INSTANCE
				.definition(() -> false, new DefinitionParams(new TextDocumentIdentifier(topUri), new Position(3, 4)))
				.getLeft();
		System.out.println("definition: " + locations);

		assertEquals(uri, locations.get(0).getUri());
		assertEquals(0, locations.get(0).getRange().getStart().getLine());
	}

	@Test
	void completionOfAPrefixOffersTheMatchingDeclaration() {
		// Column 5 is just before the "n" of "counter", so the prefix typed so far is "cou".
		CompletionParams params = new CompletionParams(new TextDocumentIdentifier(topUri), new Position(3, 5),
				new CompletionContext(CompletionTriggerKind.Invoked));
		List<String> labels = ContentAssistManager.INSTANCE.completion(() -> false, params).getRight().getItems()
				.stream().map(CompletionItem::getLabel).toList();
		System.out.println("completion: " + labels);

		assertTrue(labels.contains("counter"), labels::toString);
	}

	@Test
	void hoverOnADeclaredNameAnswersItsDeclaration() {
		Hover hover = HoverManager.INSTANCE.hover(() -> false,
				new HoverParams(new TextDocumentIdentifier(topUri), new Position(3, 40)));
		System.out.println("hover: " + (hover == null ? null : hover.getContents().getRight().getValue()));

		assertTrue(hover.getContents().getRight().getValue().contains("wire logic[3:0] top.cnt"), hover::toString);
	}

	@Test
	void documentSymbolsAnswerTheModuleAndItsPorts() {
		// Each answer is an Either; getRight takes the hierarchical DocumentSymbol form.
		List<DocumentSymbol> symbols = DocumentSymbolManager.INSTANCE
				.documentSymbol(() -> false, new DocumentSymbolParams(new TextDocumentIdentifier(uri))).stream()
				.map(e -> e.getRight()).toList();

		// The ports are expected as children of the single module symbol, in declaration order.
		assertEquals(1, symbols.size(), symbols::toString);
		assertEquals("counter", symbols.get(0).getName());
		assertEquals(SymbolKind.Module, symbols.get(0).getKind());
		assertEquals(List.of("clk", "count"), symbols.get(0).getChildren().stream().map(DocumentSymbol::getName).toList());
	}

	@Test
	void foldingRangesAnswerTheModuleAndTheBeginEndBlock() {
		List<FoldingRange> ranges = FoldingManager.INSTANCE.foldingRange(() -> false,
				new FoldingRangeRequestParams(new TextDocumentIdentifier(uri)));

		// Compared as sorted "start-end" strings, so the check does not depend on the order of the
		// ranges; "0-4" sorts before "1-3".
		assertEquals(List.of("0-4", "1-3"),
				ranges.stream().map(r -> r.getStartLine() + "-" + r.getEndLine()).sorted().toList());
	}

	@Test
	void referencesOfAModuleAnswerItsInstantiationInTheOtherFile() {
		List<? extends Location> locations = ReferencesManager.INSTANCE.references(() -> false,
				new ReferenceParams(new TextDocumentIdentifier(uri), new Position(0, 9), new ReferenceContext(false)));
		System.out.println("references: " + locations);

		assertEquals(List.of(topUri + ":3"), locations.stream().map(l -> l.getUri() + ":" + l.getRange().getStart().getLine()).toList());
	}

	@Test
	void workspaceSymbolsAnswerTheModuleNamedByTheQuery() {
		List<? extends WorkspaceSymbol> symbols = WorkspaceSymbolsManager.INSTANCE
				.symbol(() -> false, new WorkspaceSymbolParams("count")).getRight();
		System.out.println("workspace symbols: " + symbols);

		// The query "count" is expected to match exactly one workspace symbol, the module, and no
		// other name.
		assertEquals(List.of("counter"), symbols.stream().map(WorkspaceSymbol::getName).toList());
		assertEquals(uri, symbols.get(0).getLocation().getLeft().getUri());
	}

	@Test
	void renamingAModuleAnswersEditsInBothFiles() {
		WorkspaceEdit edit = RenameManager.INSTANCE.rename(() -> false,
				new RenameParams(new TextDocumentIdentifier(uri), new Position(0, 9), "cnt_mod"));
		System.out.println("rename: " + edit);

		List<String> lines = new ArrayList<>();
		// Each document change is read as a TextDocumentEdit, and each edit is flattened to
		// "uri:line:newText". The list is sorted so the check does not depend on the order of the
		// files.
		edit.getDocumentChanges().forEach(c -> c.getLeft().getEdits().forEach(e -> lines.add(
				c.getLeft().getTextDocument().getUri() + ":" + e.getRange().getStart().getLine() + ":" + e.getNewText())));
		assertEquals(List.of(uri + ":0:cnt_mod", topUri + ":3:cnt_mod"), lines.stream().sorted().toList());
	}

	@Test
	void editorOptionsWithAnEndOfLineCodeSetTheEditorsLineDelimiter() {
		// The editor is looked up by its file system path.
		String path = dir.resolve("counter.sv").toString();
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(path);
		// The current tab size and preferences are passed back unchanged, so only the line ending
		// differs.
		LSEditorsManager.INSTANCE.updateEditorOptions(new UpdateEditorOptionsParams(path, editor.getTabSize(),
				editor.applyPreferences(null), UpdateEditorOptionsParams.EndOfLine.LF.getCode()));

		assertEquals("\n", editor.getLineDelimiter());
	}
}
