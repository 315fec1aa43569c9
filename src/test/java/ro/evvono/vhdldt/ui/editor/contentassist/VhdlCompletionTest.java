package ro.evvono.vhdldt.ui.editor.contentassist;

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
 * Completion in an opened VHDL file as the language server's ContentAssistManager runs it behind its
 * licence condition after the full build: the assistant of the VHDL viewer configuration, then each
 * processor of its manager at the cursor (ContentAssistManager's own loop also names the
 * SystemVerilog processor, still out of the build). The model processor stays behind its feature
 * check; the keyword processor offers the keyword the prefix starts.
 */
class VhdlCompletionTest {

	@Test
	void completionOfAPrefixOffersTheKeyword(@TempDir Path dir) throws Exception {
		// The fifth line, "  sig", sits in the architecture's declarative part, where "signal" is
		// a keyword that can start there.
		Path top = Files.writeString(dir.resolve("top.vhd"), "entity top is\nend entity;\n"
				+ "architecture rtl of top is\n  signal count_val : integer;\n  sig\nbegin\nend architecture;\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VHDL)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VHDL));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = top.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(uri, "vhdl", 1, Files.readString(top))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(top.toString()));

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(top.toString());
		IDocument doc = editor.getDocument();
		int offset = doc.getLineOffset(4) + 5;
		// The assistant depends on where the cursor is, so it is asked for at this offset of this
		// document.
		IContentAssistant assistant = ((DVTSourceViewerConfiguration) editor.getViewerConfiguration())
				.getAssistantForDocument(offset, doc);
		IDVTContentAssistProcessorManager manager = (IDVTContentAssistProcessorManager) assistant
				.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
		List<String> labels = new ArrayList<>();
		for (IContentAssistProcessor processor : manager.getProcessors()) {
			// The viewer argument is a lambda that only supplies the document.
			ICompletionProposal[] proposals = processor.computeCompletionProposals(() -> doc, offset);
			// A processor may answer null instead of an empty array, for instance the model
			// processor that its feature check holds back.
			for (int i = 0; proposals != null && i < proposals.length; i++) {
				labels.add(proposals[i].getDisplayString());
			}
		}
		System.out.println("completion: " + labels);

		// The label is lowercased before the check, so the test does not depend on the case in
		// which the keyword is offered; any processor may supply it.
		assertTrue(labels.stream().anyMatch(l -> l.toLowerCase().startsWith("signal")), labels.toString());
	}
}
