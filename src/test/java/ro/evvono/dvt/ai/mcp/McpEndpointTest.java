package ro.evvono.dvt.ai.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;

/**
 * A tool call as the connector forwards it to an endpoint: with no licence source the endpoint
 * answers with its licence refusal before any tool runs.
 */
class McpEndpointTest {

	/**
	 * Each test class changes the JVM-wide user.home, so the original value is kept here and put
	 * back after all tests.
	 */
	@TempDir
	static Path home;

	private static String userHome;

	@BeforeAll
	static void setUpEndpointLogger() {
		// the endpoint's logs default to <user.home>/.dvt/mcp; the endpoint manager sets them up
		// at start, before any call
		userHome = System.getProperty("user.home");
		// This is set before setup runs, so the endpoint's log folder resolves under the temporary
		// home and not the real one.
		System.setProperty("user.home", home.toString());
		McpEndpointLogger.INSTANCE.setup("2025-01-02-03-04-05-123456789.mcp.cli");
	}

	@AfterAll
	static void restoreHome() {
		// This restores the home for later test classes in the same JVM. The temporary folder is
		// removed after this class.
		System.setProperty("user.home", userHome);
	}

	@Test
	void toolCallWithoutLicenceSourceIsRefused() {
		// The test is skipped rather than failed when any of the three licence variables is set,
		// since the refusal under test then need not come.
		assumeTrue(System.getenv("DVT_LICENSE_FILE") == null && System.getenv("DVTLMD_LICENSE_FILE") == null
				&& System.getenv("LM_LICENSE_FILE") == null, "a licence source is set");

		MCPInvokeToolParams call = new MCPInvokeToolParams("dvt_get_problems", new JsonObject(), null, 0);
		// The refusal arrives as the future's failure, wrapped in ExecutionException. The
		// 60-second bound keeps a hang from stalling the run.
		ExecutionException failure = assertThrows(ExecutionException.class,
				() -> McpEndpoint.INSTANCE.invokeTool(call).get(60, TimeUnit.SECONDS));

		// Any other kind of failure makes this cast throw ClassCastException instead of failing an
		// assertion.
		ResponseErrorException refusal = (ResponseErrorException) failure.getCause();
		assertEquals(ResponseErrorCode.RequestFailed.getValue(), refusal.getResponseError().getCode());
		assertTrue(refusal.getMessage().contains("license environment variables are not set"), refusal.getMessage());
	}
}
