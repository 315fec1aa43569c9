/*
 * Compiles one module through the batch compiler, starts the language server on the folder, opens
 * the file and asks for quick-assist proposals on the always statement. The move-to-new-file
 * proposal is prepared, given the client's file data through accept, and its composite change is
 * searched for the ReplaceEdit on the source. The replaced range must be exactly the selected
 * statement, and the new text only an include of moved.sv.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.codeActions.QuickAssistActionsManager;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ExtractToFileAdditionalDataParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * The language server's "Move selection to new file" assist on a statement selected in a module, with
 * the new file's name given as the client sends it: the selection in the source file is replaced by
 * the include directive of the new file, and by nothing else.
 */
class MoveSelectionToNewFileQuickAssistTest {

	@Test
	void selectionIsReplacedByTheIncludeDirectiveOnly(@TempDir Path dir) throws Exception {
		String src = "module top(input clk, input a, output reg y);\n  always @(posedge clk) y <= a;\nendmodule\n";
		Path file = Files.writeString(dir.resolve("top.sv"), src);
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// The language server is initialised and the file mappings are refreshed only after the
		// compile, and the document is opened before any proposals are requested.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(file.toUri().toString(), "systemverilog", 1, src)));

		Map<Class<?>, List<ICompletionProposal>> proposals = QuickAssistActionsManager.INSTANCE.getQuickAssistActionsProposal(
				() -> false, LSEditorsManager.INSTANCE.getEditor(file.toString()), new Range(new Position(1, 2), new Position(1, 31)));
		QuickAssistMoveSelectionToNewFileProposal move = (QuickAssistMoveSelectionToNewFileProposal) proposals
				.get(QuickAssistMoveSelectionToNewFileProposal.class).get(0);
		// as the code action request prepares a wizard assist, then resolves it with the client's data
		IDocument doc = LSEditorsManager.INSTANCE.getEditor(file.toString()).getDocument();
		// initDocument and setTriggerDocument both receive the editor's document before accept is
		// called.
		move.initDocument(doc);
		move.setTriggerDocument(doc);
		// The folder and the name moved with extension .sv are what the include directive must end
		// up naming.
		move.accept(new ExtractToFileAdditionalDataParams("kind", dir.toString(), "moved", ".sv"));

		// The change's children are scanned for text file changes that have an edit, and the last
		// ReplaceEdit among their child edits is the one kept.
		TextEdit replace = null;
		for (Change child : ((CompositeChange) move.getChange()).getChildren()) {
			if (child instanceof DVTTextFileChange && ((DVTTextFileChange) child).getEdit() != null) {
				for (TextEdit edit : ((DVTTextFileChange) child).getEdit().getChildren()) {
					if (edit instanceof ReplaceEdit) {
						replace = edit;
					}
				}
			}
		}
		// The replaced range is read from the original text, so the offset and length must cover
		// exactly the selected statement.
		assertEquals("always @(posedge clk) y <= a;", src.substring(replace.getOffset(), replace.getOffset() + replace.getLength()));
		String text = ((ReplaceEdit) replace).getText();
		// The text must be only `include followed by a quoted path ending in moved.sv, with
		// nothing before or after it.
		assertTrue(text.matches("`include \"[^\"\n]*moved\\.sv\""), text);
	}
}
