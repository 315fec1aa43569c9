package ro.evvono.dvt.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.documentSymbols.DocumentSymbolManager;
import ro.evvono.dvt.ls.editorDecorations.FoldingManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The language server's requests on an opened SystemVerilog file, called as LServer calls them
 * behind its licence condition, after what the full build runs once its licence check has passed
 * (the batch compile of the build file, the publication of its file extension mapping).
 */
class LSRequestsTest {

	@TempDir
	static Path dir;

	static String uri;

	@BeforeAll
	static void buildAndOpen() throws Exception {
		Path counter = Files.writeString(dir.resolve("counter.sv"), "module counter(input clk, output reg [3:0] count);\n"
				+ "  always @(posedge clk) begin\n    count <= count + 1;\n  end\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), counter + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));

		uri = counter.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(uri, "systemverilog", 1, Files.readString(counter))));
	}

	@Test
	void documentSymbolsAnswerTheModuleAndItsPorts() {
		List<DocumentSymbol> symbols = DocumentSymbolManager.INSTANCE
				.documentSymbol(() -> false, new DocumentSymbolParams(new TextDocumentIdentifier(uri))).stream()
				.map(e -> e.getRight()).toList();

		assertEquals(1, symbols.size(), symbols::toString);
		assertEquals("counter", symbols.get(0).getName());
		assertEquals(SymbolKind.Module, symbols.get(0).getKind());
		assertEquals(List.of("clk", "count"), symbols.get(0).getChildren().stream().map(DocumentSymbol::getName).toList());
	}

	@Test
	void foldingRangesAnswerTheModuleAndTheBeginEndBlock() {
		List<FoldingRange> ranges = FoldingManager.INSTANCE.foldingRange(() -> false,
				new FoldingRangeRequestParams(new TextDocumentIdentifier(uri)));

		assertEquals(List.of("0-4", "1-3"),
				ranges.stream().map(r -> r.getStartLine() + "-" + r.getEndLine()).sorted().toList());
	}
}
