package ro.evvono.dvt.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.ui.utils.NetcatClient;

/**
 * The CLI server on a local port, driven by the netcat client as a user's script does.
 */
class DVTCommandLineInterfaceTest {

	@TempDir
	static Path home;

	private static String userHome;
	/**
	 * Stays 0 until the server reports its bound port.
	 */
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		// the server writes the last workspace path under <user.home>/.dvt
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		new DVTCommandLineInterface().earlyStartup();
		// Polls every 20 ms for up to 10 seconds; the assignment inside the condition keeps the
		// last value read, so the assertion below sees it.
		long end = System.currentTimeMillis() + 10_000;
		while ((port = DVTCommandLineInterface.getPort()) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertNotEquals(0, port);
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/** Sends one command line through NetcatClient and returns what the server answered. */
	private static String send(String... commandLine) throws Exception {
		// The child process runs on the same Java installation as the test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// the netcat client needs nothing but its own classes
		String classes = Path.of(NetcatClient.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// The child is given only NetcatClient's own code location as its class path, with host
		// and port as arguments.
		Process netcat = new ProcessBuilder(java, "-cp", classes,
				NetcatClient.class.getName(), "127.0.0.1", String.valueOf(port)).redirectErrorStream(true).start();
		// Closing the stream after the single line tells the client that its input has ended.
		try (OutputStream in = netcat.getOutputStream()) {
			in.write((String.join("\t", commandLine) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// Reads until the child closes its output, before waiting for it to exit, so a full pipe
		// cannot block the child.
		String answer = new String(netcat.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(netcat.waitFor(60, TimeUnit.SECONDS));
		// The answer is the failure message, so a non-zero exit shows what the client printed.
		assertEquals(0, netcat.exitValue(), answer);
		return answer;
	}

	@Test
	void listsItsCommands() throws Exception {
		// The arguments are the protocol version, the workspace path and the command; the
		// workspace path is expected to be written to .dvt/last_workspace_path under the
		// redirected home.
		String answer = send("v1", home.toString(), "commands");
		assertTrue(answer.startsWith("[INFO] DVT CLI v1 commands:"), answer);
		assertTrue(Files.readString(home.resolve(".dvt/last_workspace_path")).length() > 0);
	}

	@Test
	void acceptsConnectionsOnlyOnTheLoopbackAddress() throws Exception {
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				// Every address that is neither loopback nor link-local must refuse the
				// connection; with only loopback addresses, the loop checks nothing.
				if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
					assertThrows(ConnectException.class, () -> new Socket(address, port).close(), address.toString());
				}
			}
		}
	}

	@Test
	void refusesAnUnknownCommand() throws Exception {
		String answer = send("v1", home.toString(), "noSuchCommand", "-x");
		// The error line ends with the platform line separator, so the whole answer is compared
		// exactly.
		assertEquals("[ERROR] Unknown command: noSuchCommand -x" + System.lineSeparator(), answer);
	}

	@Test
	void openCustomDialogStopsAtItsLicenceCheck() throws Exception {
		String answer = send("v1", home.toString(), "openCustomDialog", "-file", "run.swtxml");
		assertTrue(answer.startsWith("[ERROR] License not available for this command."), answer);
	}
}
