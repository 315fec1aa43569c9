package ro.evvono.vlogdt.ui.refactor.addport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.ls.codeActions.AddPortProposal;
import ro.evvono.vlogdt.ui.editor.actions.VlogRefactorAddPortAction;

/**
 * The language server's "Add port" refactor code action on a module header (the action its quick
 * assist manager builds for the editor's viewer), as its quick-pick resolution runs it (the client's answer accepted, then the change built): the port is declared
 * in the module and connected, unfinished, on its instance in the other file.
 */
class VlogAddPortCodeActionTest {

	/**
	 * Static, so the directory is made once for the class.
	 */
	@TempDir
	static Path dir;

	@Test
	void addPortDeclaresThePortAndConnectsItOnTheInstance() throws Exception {
		Path counter = Files.writeString(dir.resolve("counter.sv"),
				"module counter(input clk, output reg [3:0] count);\nendmodule\n");
		Path top = Files.writeString(dir.resolve("top.sv"),
				"module top;\n  reg clk;\n  wire [3:0] cnt;\n  counter u_counter(.clk(clk), .count(cnt));\nendmodule\n");
		// There is no -top line; the build only lists both files.
		Path build = Files.writeString(dir.resolve("default.build"), counter + "\n" + top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// Done after the batch compile, so the language server and the file mappings see the
		// compiled BATCH_PROJECT and its invocations.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		for (Path p : List.of(counter, top)) {
			// Both files are opened, because the change edits top.sv as well as counter.sv.
			LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(
					new TextDocumentItem(p.toUri().toString(), "systemverilog", 1, Files.readString(p))));
		}

		// the text viewer the quick assist manager hands to its add-port action
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(counter.toString());
		Position onName = new Position(0, 9);
		ITextViewer viewer = new ITextViewer() {
			@Override
			public IDocument getDocument() {
				return editor.getDocument();
			}

			@Override
			public Range getRange() {
				// An empty range at onName, as a caret on the name.
				return new Range(onName, onName);
			}

			@Override
			public String getPath() {
				return editor.getFilePath();
			}
		};
		AddPortProposal proposal = (AddPortProposal) new VlogRefactorAddPortAction(viewer, null, viewer.getPath(), editor)
				.computeProposal();
		// The client's answer: a logic output [7:0] named data. The first assertion expects
		// exactly "output logic [7:0] data".
		proposal.accept(new AddCodeActionAdditionalDataParams("Add port", "logic", "output", "[7:0]", "SV", null, "data"));
		// The change is read only after this wait.
		proposal.waitUntilReady();

		StringBuilder edits = new StringBuilder();
		for (Either<TextDocumentEdit, ResourceOperation> e : LSUtils.INSTANCE.convertChangeToEdits(proposal.getChange())) {
			// Each edit is written as "uri: new text" on its own line; the assertions below rely
			// on that format.
			e.getLeft().getEdits().forEach(t -> edits.append(e.getLeft().getTextDocument().getUri()).append(": ")
					.append(t.getNewText()).append('\n'));
		}
		System.out.println(edits);

		// (?s) lets .* cross the newlines between edits.
		assertTrue(edits.toString().matches("(?s).*counter\\.sv: .*output logic \\[7:0\\] data.*"), edits::toString);
		assertTrue(edits.toString().matches("(?s).*top\\.sv: .*\\.data\\(/\\*FIXME: not connected\\*/\\).*"), edits::toString);
	}
}
