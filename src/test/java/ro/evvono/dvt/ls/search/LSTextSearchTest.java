package ro.evvono.dvt.ls.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchInput;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchLimit;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The language server's text search (dvt/test/bulkSearch) for a word in the project's SystemVerilog
 * files, after the build the full build runs once its licence check has passed; the search runs
 * through the SystemVerilog text search engine and its file visitor.
 */
class LSTextSearchTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void buildAndOpen() throws Exception {
		Path counter = Files.writeString(dir.resolve("counter.sv"), "// count up\nmodule counter(input clk, output reg [3:0] count);\n"
				+ "  always @(posedge clk) count <= count + 1;\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), counter + "\n");
		// The project's natures and the compiler's languages are both VLOG only; the search later
		// names "vlog".
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		// File mappings are taken from the invocations that the batch compile left on
		// BATCH_PROJECT.
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		// The document is opened with the same text as on disk, so the open buffer and the built
		// file agree.
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(counter.toUri().toString(), "systemverilog", 1, Files.readString(counter))));
	}

	/** Line number of each match, as the client receives the entries. */
	private static List<Integer> search(SearchLimit limit) {
		// The JSON uses unquoted names and single quotes, which Gson's lenient reading accepts.
		SearchInput input = new Gson().fromJson("{searchText:'count',caseSensitive:true,regex:false,wholeWord:true}", SearchInput.class);
		// The cancel check always answers false, so the search runs to the end. Each entry is
		// turned into JSON to read the "line" the client sees, then sorted, because match order is
		// not asserted.
		return LSSearchManager.INSTANCE.bulkSearch(() -> false, new SearchParams(limit, input, "vlog", "word", false, false))
				.stream().map(e -> ((JsonObject) new Gson().toJsonTree(e)).get("line").getAsInt()).sorted().toList();
	}

	@Test
	void wordSearchAnswersEachOccurrenceWithItsLine() {
		assertEquals(List.of(1, 2, 3, 3), search(SearchLimit.ALL_OCCURRENCES));
	}

	@Test
	void searchOutsideCommentsSkipsTheCommentLine() {
		// Removing the comment line drops only the first match, the 1.
		assertEquals(List.of(2, 3, 3), search(SearchLimit.NOT_IN_COMMENT));
	}
}
