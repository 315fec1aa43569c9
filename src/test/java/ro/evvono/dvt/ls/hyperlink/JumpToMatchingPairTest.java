/*
 * Compiles a one-file VHDL project, starts the language server with the build flagged as running,
 * opens the file and connects a proxy client that records revealRange notifications. Each jump
 * asks HyperlinkManager for the matching bracket, flushes the messages LClient held back, and
 * reads the position the client is told to reveal. Both directions of one bracket pair are
 * checked.
 */
package ro.evvono.dvt.ls.hyperlink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * The language server's jump to the matching bracket (dvt/hyperlinks/jumpToMatchingPair) on an open
 * VHDL file, after the full build: the client is asked to put the caret at the other bracket.
 */
class JumpToMatchingPairTest {

	@Test
	void theCaretGoesToTheOtherBracket(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("top.vhd"), "entity top is\n  port (a, b : in bit; q : out bit);\n"
				+ "end entity top;\n\narchitecture rtl of top is\nbegin\n  q <= (a and b);\nend architecture rtl;\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VHDL)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VHDL));
		DVTStartupConstants.buildRunning.set(true);
		BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));
		String uri = file.toUri().toString();
		LSDocumentManager.INSTANCE.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "vhdl", 1, Files.readString(file))));
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, new ChangeActiveEditorParams(file.toString()));

		// Collects the reveal requests the proxy client receives; the capacity of 10 leaves room
		// for the two jumps.
		BlockingQueue<ShowDocumentParams> revealed = new ArrayBlockingQueue<>(10);
		// The proxy stands in for every client method. revealRange parameters go into the queue,
		// and methods returning a CompletableFuture get a completed one: an empty list for
		// configuration, null otherwise. All other methods return null.
		LClient.INSTANCE.connect((LanguageClientExtension) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LanguageClientExtension.class }, (proxy, method, args) -> {
					if (method.getName().equals("revealRange")) {
						revealed.add((ShowDocumentParams) args[0]);
					}
					// the client answers requests queued before (its settings: none)
					return method.getReturnType() == CompletableFuture.class
							? CompletableFuture.completedFuture(method.getName().equals("configuration") ? List.of() : null)
							: null;
				}));
		// disconnect sits in finally so that the proxy does not stay attached to the LClient
		// singleton when an assertion fails.
		try {
			// line 6 is "  q <= (a and b);": the caret before '(' goes after ')', the caret after ')' before '('
			assertEquals(new Position(6, 16), jump(uri, new Position(6, 7), revealed));
			assertEquals(new Position(6, 7), jump(uri, new Position(6, 16), revealed));
		} finally {
			LClient.INSTANCE.disconnect();
		}
	}

	/**
	 * Asks for the matching pair at from, flushes LClient's delayed messages, and waits up to ten
	 * seconds for a reveal. If none arrives, poll returns null and the call fails when it reads
	 * the selection.
	 */
	static Position jump(String uri, Position from, BlockingQueue<ShowDocumentParams> revealed) throws Exception {
		HyperlinkManager.INSTANCE.jumpToMatchingPair(() -> false, new TextDocumentPositionParams(new TextDocumentIdentifier(uri), from));
		LClient.INSTANCE.sendDelayedMessages(); // as when the client connects
		ShowDocumentParams params = revealed.poll(10, TimeUnit.SECONDS);
		// The start of the revealed selection is where the caret goes.
		return params.getSelection().getStart();
	}
}
