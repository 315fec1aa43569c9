/*
 * Compiles one file through the batch compiler, starts the language server on the same folder,
 * opens the file and then asks the quick-assist manager for proposals on a selection. The change
 * of the extract-variable proposal is applied to a fresh copy of the source, and the resulting
 * text is matched against the expected statements.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.codeActions.QuickAssistActionsManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * The language server's "Extract to local variable" assist on an expression in a constructor, in the
 * statement written right after the super call on the same line: the assignment of the new variable
 * goes just after the super call's semicolon and leaves the following statement whole.
 */
class ExtractVariableInConstructorQuickAssistTest {

	@Test
	void assignmentGoesRightAfterTheSuperCall(@TempDir Path dir) throws Exception {
		String src = "class base;\n  function new();\n  endfunction\nendclass\nclass child extends base;\n  int x;\n"
				+ "  function new();\n    super.new();x = 3 + 4;\n  endfunction\nendclass\n";
		Path file = Files.writeString(dir.resolve("child.sv"), src);
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// The steps run in this order: the project is compiled, the language server is initialised
		// on the folder, the file mappings are refreshed from the batch project's invocations, and
		// only then is the document opened.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(file.toUri().toString(), "systemverilog", 1, src)));

		// "3 + 4" selected
		Map<Class<?>, List<ICompletionProposal>> proposals = QuickAssistActionsManager.INSTANCE.getQuickAssistActionsProposal(
				() -> false, LSEditorsManager.INSTANCE.getEditor(file.toString()), new Range(new Position(7, 20), new Position(7, 25)));
		// Proposals are grouped by class, and the first extract-variable proposal is taken.
		QuickAssistExtractVariableProposal extract = (QuickAssistExtractVariableProposal) proposals
				.get(QuickAssistExtractVariableProposal.class).get(0);
		// The proposal is given the editor's document as its trigger document before getChange is
		// called.
		extract.setTriggerDocument(LSEditorsManager.INSTANCE.getEditor(file.toString()).getDocument());
		// The edit is applied to a separate Document that holds the original text, so the editor's
		// document is left unchanged.
		IDocument result = new Document(src);
		((DVTTextFileChange) extract.getChange()).getEdit().apply(result);

		String text = result.get();
		// The pattern requires var_name = 3 + 4; right after the super call's semicolon, and x =
		// var_name; as the next statement.
		assertTrue(text.matches("(?s).*super\\.new\\(\\);\\s*var_name = 3 \\+ 4;\\s*x = var_name;.*"), text);
	}
}
