/*
 * Writes a VHDL design where a process assigns and reads v without declaring it, batch-compiles
 * it, starts the language server, opens the file and makes it active, then asks for all
 * diagnostics to be updated. Diagnostics may come later, so the test polls. For each diagnostic of
 * the file it asks the code-action manager for quick fixes until "Declare variable 'v'" appears,
 * then resolves that action and records each of its text edits. The one expected edit inserts a
 * snippet whose ${n:...} tab stops hold the type and the initial value.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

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
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.codeActions.CodeActionsManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * The language server's "Declare variable" quick fix on a variable that a process assigns and reads
 * but does not declare: the declaration is inserted before the process's 'begin', in the same file.
 */
class DeclareVariableQuickFixTest {

	@TempDir
	static Path dir;

	@Test
	void anUndeclaredVariableOfAProcessIsDeclaredBeforeItsBegin() throws Exception {
		Path design = Files.writeString(dir.resolve("design.vhd"), "entity top is\n  port (a : in integer; y : out integer);\n"
				+ "end entity top;\narchitecture rtl of top is\nbegin\n  process (a)\n  begin\n    v := a;\n    y <= v;\n"
				+ "  end process;\nend architecture rtl;\n");
		Path build = Files.writeString(dir.resolve("default.build"), design + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VHDL)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VHDL));
		// The shared buildRunning flag is set before diagnostics are updated, and this test does
		// not reset it.
		DVTStartupConstants.buildRunning.set(true);
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = design.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "vhdl", 1, Files.readString(design))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(design.toString()));
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);

		List<String> edits = new ArrayList<>();
		// At most 100 rounds of 100 ms each; the loop stops as soon as an edit has been recorded.
		for (int i = 0; i < 100 && edits.isEmpty(); i++) {
			Thread.sleep(100);
			for (Diagnostic d : DiagnosticsManager.INSTANCE.getDVTDiagnosticsForFile(design.toString(), false)) {
				// Code actions are asked for one diagnostic at a time, with its own range, and
				// only of the quickfix kind.
				for (var action : CodeActionsManager.INSTANCE.codeAction(() -> false, new CodeActionParams(new TextDocumentIdentifier(uri),
						d.getRange(), new CodeActionContext(List.of(d), List.of("quickfix"))))) {
					// getRight holds the CodeAction, and its title must match exactly. The isEmpty
					// check keeps only the first match if several diagnostics offer this fix.
					if (action.getRight().getTitle().equals("Declare variable 'v'") && edits.isEmpty()) {
						// Resolving the action fills in its workspace edit, which is read next.
						CodeAction resolved = CodeActionsManager.INSTANCE.resolveCodeAction(() -> false, action.getRight());
						// Only the first document change is read. Each edit is recorded as
						// startLine:startChar-endLine:endChar=text, so an insertion has equal
						// start and end.
						resolved.getEdit().getDocumentChanges().get(0).getLeft().getEdits().forEach(e -> edits.add(
								e.getRange().getStart().getLine() + ":" + e.getRange().getStart().getCharacter() + "-"
										+ e.getRange().getEnd().getLine() + ":" + e.getRange().getEnd().getCharacter() + "=" + e.getNewText()));
					}
				}
			}
		}
		// the process's 'begin' is on line 6
		assertEquals(List.of("6:2-6:2=  VARIABLE v : ${1:integer} := ${2:INITIAL_VALUE};\n"), edits);
	}
}
