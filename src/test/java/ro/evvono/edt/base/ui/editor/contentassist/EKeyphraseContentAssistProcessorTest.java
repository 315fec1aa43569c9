/*
 * Runs e keyphrase completion the way the language server does. It writes an e file ending in the
 * partial words "table co", batch-compiles it, starts the language server, opens the document and
 * makes it the active editor, in that order. From the editor's viewer configuration it gets the
 * assistant for the caret offset. It runs only the EKeyphraseContentAssistProcessor instances
 * among the manager's processors and collects the display strings of their proposals.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTContentAssistProcessorManager;

/**
 * Keyphrase completion in an opened e file, as the language server runs the processors of the e
 * viewer configuration's assistant at the cursor: a keyphrase the typed words start is offered.
 */
class EKeyphraseContentAssistProcessorTest {

	@Test
	void keyphrasesAreOfferedAtTheEndOfTheDocument(@TempDir Path dir) throws Exception {
		// The text opens an e block with <' and never closes it, and ends inside a method body in
		// the middle of a keyphrase.
		String text = "<'\nstruct s {\n  f() is {\n    table co";
		Path top = Files.writeString(dir.resolve("top.e"), text);
		// The build file lists only the path of the e file.
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.E)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// The language server is set up on the temporary directory with the default build config
		// and the e language.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.E));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = top.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "e", 1, text)));
		// The editor is looked up below only after this call has made the file active.
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(top.toString()));

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(top.toString());
		IDocument doc = editor.getDocument();
		int offset = doc.getLength(); // the caret after "table co", at the end of the file
		IContentAssistant assistant = ((DVTSourceViewerConfiguration) editor.getViewerConfiguration())
				.getAssistantForDocument(offset, doc);
		IDVTContentAssistProcessorManager manager = (IDVTContentAssistProcessorManager) assistant
				.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
		List<String> labels = new ArrayList<>();
		for (IContentAssistProcessor processor : manager.getProcessors()) {
			if (processor instanceof EKeyphraseContentAssistProcessor) {
				// The first argument only supplies the document; the offset is the end of the
				// text.
				ICompletionProposal[] proposals = processor.computeCompletionProposals(() -> doc, offset);
				// A null array means no proposals and is skipped.
				for (int i = 0; proposals != null && i < proposals.length; i++) {
					labels.add(proposals[i].getDisplayString());
				}
			}
		}

		// The completed keyphrase label ends with a space; the collected labels are printed if the
		// check fails.
		assertTrue(labels.contains("table count "), labels.toString());
	}
}
