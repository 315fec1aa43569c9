package ro.evvono.dvt.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.LSMain;

/**
 * LSMain started as a user starts it; an LSP client speaks to the port its registry entry names.
 */
class LSMainTest {

	@TempDir
	Path dir;

	@Test
	void answersInitializeAndShutdownThenExits() throws Exception {
		// Names the registry entry the server writes, and must come back as that entry's id
		// property.
		String id = "2026-12-13-09-10-00-000000001";
		Files.createDirectories(dir.resolve("proj"));
		// The server runs in a child JVM with the test's own java and class path.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), LSMain.class.getName(),
				"-id", id, "-lang", "vlog", "-local", "-embedded", "-project_path", dir.resolve("proj").toString());
		// Both directories sit under the temp directory, and the registry entry is read back from
		// there below.
		pb.environment().put("DVT_USER_DIR", dir.resolve("user").toString());
		pb.environment().put("DVT_LS_REGISTRY_DIR", dir.resolve("registry").toString());
		// Stderr is discarded so that an unread pipe can never fill and block the child.
		Process ls = pb.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(ls.getInputStream()));
			// The server prints "ready" first; the registry entry is read only after that line has
			// arrived.
			assertEquals("ready", out.readLine());

			Properties registry = new Properties();
			try (Reader r = Files.newBufferedReader(dir.resolve("registry").resolve(id))) {
				registry.load(r);
			}
			assertEquals(id, registry.getProperty("id"));
			// The sport property holds the port the server listens on at the loopback address.
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(registry.getProperty("sport")))) {
				// Every request from the server to the client is answered with a completed null
				// future and every notification is ignored, so the server never waits on the
				// client.
				LanguageClient client = (LanguageClient) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { LanguageClient.class },
						(proxy, method, args) -> method.getReturnType() == CompletableFuture.class
								? CompletableFuture.completedFuture(null) : null);
				var launcher = LSPLauncher.createClientLauncher(client, socket.getInputStream(), socket.getOutputStream());
				launcher.startListening();
				LanguageServer server = launcher.getRemoteProxy();

				InitializeParams init = new InitializeParams();
				init.setWorkspaceFolders(List.of());
				assertNotNull(server.initialize(init).get(30, TimeUnit.SECONDS).getCapabilities().getCompletionProvider());
				server.initialized(new InitializedParams());

				// behind the licence condition: the refusing licence check answers
				ExecutionException refused = assertThrows(ExecutionException.class, () -> server.getTextDocumentService()
						.hover(new HoverParams(new TextDocumentIdentifier("file:///a.sv"), new Position(0, 0)))
						.get(30, TimeUnit.SECONDS));
				// Requests behind the licence condition fail with the refusing licence check's
				// message, while initialize and shutdown are still answered.
				assertTrue(refused.getCause().getMessage().contains("Error while checking-out the license!"),
						refused.getCause().getMessage());

				assertEquals(null, server.shutdown().get(30, TimeUnit.SECONDS));
				server.exit();
				// exit must make the process end by itself within 30 s, with exit value 0.
				assertTrue(ls.waitFor(30, TimeUnit.SECONDS));
			}
			assertEquals(0, ls.exitValue());
		} finally {
			// Also runs when an assertion fails, so the child is never left running.
			ls.destroyForcibly();
		}
	}
}
