package ro.evvono.vlogdt.ls.codeActions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.codeActions.CodeActionsManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The language server's textDocument/codeAction on a SystemVerilog file, called as LServer calls
 * CodeActionsManager behind its licence condition, with the diagnostics the server published: the
 * signal never used gets its quick fix and the statement selected in a function its extract assists.
 */
class VlogCodeActionTest {

	/**
	 * The directory is shared by the class. It holds the source and build file for the compile and
	 * the server.
	 */
	@TempDir
	static Path dir;

	@Test
	void codeActionAnswersQuickFixesAndAssists() throws Exception {
		// missing_t is an unknown type and bad is never read, which gives the two diagnostics
		// waited for below. top instantiates calc.
		Path file = Files.writeString(dir.resolve("calc.sv"), "module calc;\n  missing_t bad;\n  function int f(int a);\n"
				+ "    int b;\n    b = a + 1;\n    return b;\n  endfunction\nendmodule\nmodule top;\n  calc u_calc();\nendmodule\n");
		// The build file lists the one source file.
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		// The batch compile builds the project model before the language server is set up on the
		// same directory.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = file.toUri().toString();
		// The client's open document carries the same text as the file on disk, at version 1.
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(uri, "systemverilog", 1, Files.readString(file))));

		// the diagnostics the server publishes, as the client sends them back with the request
		DiagnosticsManager.INSTANCE.start();
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
		Set<Diagnostic> diagnostics = Set.of();
		// Diagnostics arrive asynchronously. This polls every 100 ms, up to 100 times (10 s in
		// all), until at least two are present.
		for (int i = 0; i < 100 && diagnostics.size() < 2; i++) {
			Thread.sleep(100);
			diagnostics = DiagnosticsManager.INSTANCE.getDVTDiagnosticsForFile(file.toString(), false);
		}
		List<String> fixes = new ArrayList<>();
		for (Diagnostic d : diagnostics) {
			// Each diagnostic is sent back with its own range and only the quickfix kind, as a
			// client would send it.
			CodeActionsManager.INSTANCE.codeAction(() -> false, new CodeActionParams(new TextDocumentIdentifier(uri),
					d.getRange(), new CodeActionContext(List.of(d), List.of("quickfix"))))
					.forEach(a -> fixes.add(a.getRight().getTitle()));
		}
		assertTrue(fixes.contains("Remove signal 'bad' (never used)"), fixes::toString);

		// the statement selected in the function gets its extract assists, enabled
		List<CodeAction> assists = CodeActionsManager.INSTANCE.codeAction(() -> false, new CodeActionParams(
				new TextDocumentIdentifier(uri), new Range(new Position(4, 4), new Position(4, 14)),
				new CodeActionContext(List.of(), List.of("refactor")))).stream().map(a -> a.getRight()).toList();
		assertTrue(assists.stream().anyMatch(a -> a.getTitle().equals("Extract to function") && a.getDisabled() == null),
				assists::toString);
	}
}
