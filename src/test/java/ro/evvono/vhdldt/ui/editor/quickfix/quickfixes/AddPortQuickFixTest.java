package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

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
 * The language server's textDocument/codeAction on an instance of a VHDL entity that connects a
 * port the entity lacks (the mixed build's NON_EXISTING_PORT problem), called as LServer calls
 * CodeActionsManager behind its licence condition with the diagnostic the server published: the
 * VHDL add-port quick fix is offered and resolves into the port's declaration in the entity.
 */
class AddPortQuickFixTest {

	@TempDir
	static Path dir;

	@Test
	void missingPortOfAnInstanceGetsTheAddPortQuickFix() throws Exception {
		Path leaf = Files.writeString(dir.resolve("leaf.vhd"), "entity leaf is\n  port (a : in integer);\nend entity;\n"
				+ "architecture rtl of leaf is\nbegin\nend architecture;\n");
		// The SystemVerilog instance connects a, which leaf declares, and c, which it lacks; only
		// c should raise NON_EXISTING_PORT.
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\n  int s, t;\n  leaf u0(.a(s), .c(t));\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), leaf + "\n" + top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		for (Path p : List.of(leaf, top)) {
			LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
					new TextDocumentItem(p.toUri().toString(), p.toString().endsWith(".sv") ? "systemverilog" : "vhdl", 1, Files.readString(p))));
		}

		// the diagnostics the server publishes, as the client sends them back with the request
		DiagnosticsManager.INSTANCE.start();
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
		Set<Diagnostic> diagnostics = Set.of();
		// Diagnostics are computed in the background after the update, so this polls every 100 ms,
		// at most 100 times (about 10 s), until top.sv has three or more. If they never arrive,
		// orElseThrow below fails the test.
		for (int i = 0; i < 100 && diagnostics.size() < 3; i++) {
			Thread.sleep(100);
			diagnostics = DiagnosticsManager.INSTANCE.getDVTDiagnosticsForFile(top.toString(), false);
		}

		Diagnostic missingPort = diagnostics.stream().filter(d -> d.getMessage().startsWith("NON_EXISTING_PORT")).findFirst()
				.orElseThrow();
		// Each entry is an lsp4j Either of Command or CodeAction; the right side holds the
		// CodeAction.
		List<CodeAction> fixes = CodeActionsManager.INSTANCE.codeAction(() -> false, new CodeActionParams(
				new TextDocumentIdentifier(top.toUri().toString()), missingPort.getRange(),
				new CodeActionContext(List.of(missingPort), List.of("quickfix")))).stream().map(a -> a.getRight()).toList();
		// The title names both the missing port and the entity, so it is matched exactly.
		CodeAction addPort = fixes.stream().filter(a -> a.getTitle().equals("Add port 'c' to 'leaf'")).findFirst()
				.orElseThrow();

		// resolved as the client resolves the chosen fix: with one instance, its edit at once
		String edit = CodeActionsManager.INSTANCE.resolveCodeAction(() -> false, addPort).getEdit().getDocumentChanges()
				.toString();
		// The document changes are checked in their string form. The edit must target leaf.vhd,
		// and its text must start with "; ", so c is appended after the existing port a.
		assertTrue(edit.contains("leaf.vhd") && edit.contains("newText = \"; c : in "), edit);
	}
}
