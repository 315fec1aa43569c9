package ro.evvono.edt.base.ui.editor.quickassist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.text.edits.InsertEdit;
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
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * The language server's quick assists on a selection inside an e method, as its code action request
 * asks QuickAssistActionsManager once the full build has run: extract to method replaces the
 * selection with a call and inserts the new method above the enclosing one.
 */
class EExtractMethodQuickAssistTest {

	@Test
	void extractToMethodReplacesTheSelectionWithACallAndDeclaresTheMethod(@TempDir Path dir) throws Exception {
		Path packet = Files.writeString(dir.resolve("packet.e"), "<'\nstruct packet {\n    len : uint;\n"
				+ "    size() : uint is {\n        len = len + 1;\n        result = len;\n    };\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), packet + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		// The model is built with the e nature only, before the language server starts.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.E)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.E));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(packet.toUri().toString(), "e", 1, Files.readString(packet))));

		Map<Class<?>, List<ICompletionProposal>> proposals = QuickAssistActionsManager.INSTANCE.getQuickAssistActionsProposal(
				() -> false, LSEditorsManager.INSTANCE.getEditor(packet.toString()), new Range(new Position(4, 8), new Position(4, 22)));
		QuickAssistExtractMethodProposal toMethod = (QuickAssistExtractMethodProposal) proposals
				.get(QuickAssistExtractMethodProposal.class).get(0);
		// The file change is the composite's first child; its edits are the insert and then the
		// replace.
		TextEdit[] edits = ((DVTTextFileChange) ((CompositeChange) toMethod.getChange()).getChildren()[0]).getEdit().getChildren();

		assertEquals("Extract to method", toMethod.getDisplayString());
		// The new method is indented with tabs, and its name is a ${1:extracted} snippet
		// placeholder.
		assertEquals("\n\t${1:extracted}() is {\n\t\tlen = len + 1;\n\t};\n\n", ((InsertEdit) edits[0]).getText());
		// 35 = 3 + 16 + 16, the lengths of the first three lines, so the method is inserted at the
		// start of the size() line.
		assertEquals(35, edits[0].getOffset());
		assertEquals("${1:extracted}();\n", ((ReplaceEdit) edits[1]).getText());
		assertEquals("len = len + 1;", Files.readString(packet).substring(edits[1].getOffset(), edits[1].getOffset() + edits[1].getLength()));
	}
}
