package ro.evvono.dvt.webview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.junit.jupiter.api.Test;

class WebServerTest {

	public interface Page {
		@JsonNotification
		void pushed(String text);
	}

	public interface Service {
		@JsonRequest
		CompletableFuture<String> echo(String text);
	}

	public static class Plugin implements Service, IRemoteProxySetter<Page> {
		volatile Page page;

		@Override
		public CompletableFuture<String> echo(String text) {
			return CompletableFuture.completedFuture("echo " + text);
		}

		@Override
		public void setRemoteProxy(Page remoteProxy) {
			page = remoteProxy;
		}
	}

	@Test
	void servesThePageAndAnswersItsRequestsOverTheWebsocket() throws Exception {
		Plugin plugin = new Plugin();
		// The page resource is this server's own class file, so the test needs no extra resource.
		WebServer<Page> server = new WebServer<>(plugin, Page.class, "/ro/evvono/dvt/webview/WebServer.class", gson -> {});
		try {
			URI page = URI.create(server.getStaticServingURL());
			// The served URL points at the loopback address.
			assertEquals("127.0.0.1", page.getHost());
			HttpClient client = HttpClient.newHttpClient();
			HttpResponse<byte[]> response = client.send(HttpRequest.newBuilder(page).build(), HttpResponse.BodyHandlers.ofByteArray());
			assertEquals(200, response.statusCode());
			assertTrue(response.body().length > 0);

			// This assumes the query is exactly wsPort=<port>, with no other parameter.
			String wsPort = page.getQuery().substring("wsPort=".length());
			CompletableFuture<String> answer = new CompletableFuture<>();
			// The default onOpen requests one message and onText asks for no more, so only the
			// first frame arrives.
			WebSocket socket = client.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + wsPort), new WebSocket.Listener() {
				@Override
				public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
					answer.complete(data.toString());
					return null;
				}
			}).get(10, TimeUnit.SECONDS);
			// A JSON-RPC request with id "1" that calls echo with the string "hi" as its params.
			socket.sendText("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"echo\",\"params\":\"hi\"}", true);
			String reply = answer.get(10, TimeUnit.SECONDS);
			assertTrue(reply.contains("\"echo hi\""), reply);
			// The remote proxy is set by the time the websocket request has been answered.
			assertTrue(plugin.page != null);
			// abort drops the connection without a close handshake; the server itself stops in the
			// finally block.
			socket.abort();
		} finally {
			server.close();
		}
	}
}
