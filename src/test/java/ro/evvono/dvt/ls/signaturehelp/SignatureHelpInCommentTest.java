/*
 * Checks SystemVerilog signature help when the cursor sits in a block comment between a call's
 * arguments. The test first builds a one-module project in batch mode, then starts the
 * language-server managers on the same folder, maps the build's files, opens the document and
 * makes it the active editor. Only after all of that does it ask SignatureHelpManager at two
 * columns of the call line. The steps run in this order because each later one uses the project or
 * document set up by the earlier ones.
 */
package ro.evvono.dvt.ls.signaturehelp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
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
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * Signature help with the cursor inside a comment among a call's arguments, called as LServer calls
 * SignatureHelpManager after the full build: the help is the call's, as right after the comment.
 */
class SignatureHelpInCommentTest {

	/**
	 * Static, so the single test and its setup share one folder that also serves as the language
	 * server's root.
	 */
	@TempDir
	static Path dir;

	@Test
	void helpInACommentBetweenArgumentsIsTheCallsSignature() throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\n  function automatic int add(int x, int y);\n"
				+ "    return x + y;\n  endfunction\n  int a;\n  initial begin\n    a = add(1, /* second */ 2);\n  end\nendmodule\n");
		// The build file lists the source path and then names top as the top module.
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n-top top\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// The build-running flag is set before defaultInit, matching the after-full-build state
		// the class comment describes.
		DVTStartupConstants.buildRunning.set(true);
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = top.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "systemverilog", 1, Files.readString(top))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(top.toString()));

		// inside the comment, and right before it (where the comment's partition starts)
		for (int column : new int[] { 19, 15 }) {
			SignatureHelp help = SignatureHelpManager.INSTANCE.signatureHelp(() -> false,
					new SignatureHelpParams(new TextDocumentIdentifier(uri), new Position(6, column)));
			// The null check short-circuits before get(0), and the message carries the column so a
			// failure shows which of the two positions broke.
			assertTrue(help != null && help.getSignatures().get(0).getLabel().contains("int y"), column + ": " + help);
		}
	}
}
