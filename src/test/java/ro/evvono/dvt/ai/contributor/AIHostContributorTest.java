package ro.evvono.dvt.ai.contributor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Explaining a problem: the problem's file is opened through AIUtils and the language server's
 * editors, and the problem with its surrounding code goes to the assistant's core (the stand-in
 * AIManager starts), whose answer the chat page shows: with no licence, why it can't answer.
 */
class AIHostContributorTest {

	@Test
	void theProblemAndItsCodeGoToTheCoreWhoseAnswerTheChatShows(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		// user.dir is JVM-wide, so it is restored in the finally block whatever happens.
		System.setProperty("user.dir", dir.toString()); // the batch project lives in the working folder
		try {
			Path file = Files.writeString(dir.resolve("top.sv"), "module top;\n  reg clk;\n  assign clk = 1'b1\nendmodule\n");
			// The build file lists the source file by its full path.
			Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
			IProject project = RfMixedLangManager.BATCH_PROJECT;
			// Marked initialized before the default build config is created and parsed.
			BuildConfigManager.markInitialized();
			RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
			BuildConfigManager.createDefaultBuildConfig(project, build.toString(), EnumSet.of(LanguageKind.VLOG));
			BuildConfigManager.parseBuildConfigNoForce(project, true);
			// the file extensions of the build, as the language server publishes them after its build
			BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(project));
			IMarker marker = project.getFile("top.sv").createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.MESSAGE, "missing ;");
			marker.setAttribute(IMarker.LINE_NUMBER, 3);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);

			AIManager aiManager = AIManager.getInstance().get(60, TimeUnit.SECONDS);
			// The file is passed by its full path on disk.
			new AIHostContributor().explainProblem(marker, file.toString());
			// the core takes the socket's messages in order: once this request is answered, so is the problem
			aiManager.getHost().getCore().getAvailableLanguageModels().get(10, TimeUnit.SECONDS);

			String chatPage = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
					.send(HttpRequest.newBuilder(URI.create(aiManager.getServerUrl())).build(), HttpResponse.BodyHandlers.ofString())
					.body();
			JsonObject session = JsonParser.parseString(chatPage).getAsJsonObject().getAsJsonArray("sessions").get(0).getAsJsonObject();
			assertEquals("explain-problem", session.get("type").getAsString());
			JsonArray messages = session.getAsJsonArray("messages");
			// The first message names the error, the file and the line, followed by the whole
			// file's text.
			assertEquals("Explain the error \"missing ;\" in top.sv:3\n" + Files.readString(file),
					messages.get(0).getAsJsonObject().get("content").getAsString());
			// The second message is the core's answer: with no licence set it states the licence
			// state.
			assertEquals("The AI Assistant is not available: the core licence state is LICENSE_NOT_SET.",
					messages.get(1).getAsJsonObject().get("content").getAsString());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
