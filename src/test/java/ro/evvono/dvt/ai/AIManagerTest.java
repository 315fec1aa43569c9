package ro.evvono.dvt.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;

/**
 * The assistant's core is the stand-in that AIManager starts under Node.js; its chat page answers
 * the way the chat view's browser asks it. No licence is set here, so the core's answer says so.
 */
class AIManagerTest {

	private static final String NO_LICENCE = "The AI Assistant is not available: the core licence state is LICENSE_NOT_SET.";

	/**
	 * The chat page is queried over HTTP/1.1.
	 */
	private final HttpClient chatPage = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	private JsonObject chat(AIManager aiManager, String prompt) throws Exception {
		// Without a prompt the request is a GET, which returns the sessions; with one it is a POST
		// carrying the prompt.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(aiManager.getServerUrl()));
		if (prompt != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(prompt));
		}
		return JsonParser.parseString(chatPage.send(request.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
	}

	@Test
	void chatPromptIsSentToTheCoreAndAnswered() throws Exception {
		// The future completes once the core under Node.js is up, which can take a while.
		AIManager aiManager = AIManager.getInstance().get(60, TimeUnit.SECONDS);
		ICore core = aiManager.getHost().getCore();
		core.insertTextInPrompt(new InsertTextInPromptParams("@rtl/top.sv "));
		// the core takes the socket's messages in order: once this request is answered, the text is in the prompt
		core.getAvailableLanguageModels().get(10, TimeUnit.SECONDS);

		JsonObject reply = chat(aiManager, "what does this module do?");

		assertEquals(NO_LICENCE, reply.get("reply").getAsString());
		JsonObject session = chat(aiManager, null).getAsJsonArray("sessions").get(0).getAsJsonObject();
		// The text inserted earlier prefixes the prompt, so the session's first message holds
		// both.
		assertEquals("@rtl/top.sv what does this module do?",
				session.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString());
	}
}
