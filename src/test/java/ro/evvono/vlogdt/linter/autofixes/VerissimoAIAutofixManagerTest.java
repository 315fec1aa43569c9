package ro.evvono.vlogdt.linter.autofixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IMarkerResolution;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ui.LintingProblemsManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * The AI proposals of a linter failure's marker in the problems view, as the AI autofix manager makes
 * them once the problems view found the assistant's models: explaining the failure and fixing it
 * send it to the assistant's core (the stand-in AIManager starts), whose answer the chat page shows:
 * with no licence, why it can't answer.
 */
class VerissimoAIAutofixManagerTest {

	/**
	 * This is the answer the assistant gives while no licence is set; both tests expect it as the
	 * second chat message.
	 */
	private static final String NO_LICENCE = "The AI Assistant is not available: the core licence state is LICENSE_NOT_SET.";

	@TempDir
	static Path dir;

	private static String userDir;

	private static Path sv;

	private static IMarker marker;

	private static AIManager aiManager;

	@BeforeAll
	static void lintFailureMarker() throws Exception {
		userDir = System.getProperty("user.dir");
		// user.dir is JVM-wide; @AfterAll puts it back.
		System.setProperty("user.dir", dir.toString()); // the batch project lives in the working folder
		sv = Files.writeString(dir.resolve("top.sv"), "module top;\n  logic a, b;\n  assign a = b;\n  assign c = a;\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), sv + "\n");
		Path ruleset = Files.writeString(dir.resolve("ruleset.xml"),
				"<ruleset version=\"2\">\n  <category name=\"RTL\">\n    <rule id=\"R.1104\"/>\n  </category>\n</ruleset>\n");
		// the project compiled and its checks set up, as VerissimoMain does before the lint run
		IProject project = RfMixedLangManager.BATCH_PROJECT;
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.createDefaultBuildConfig(project, build.toString(), EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.parseBuildConfigNoForce(project, true);
		OVMProject ovmProject = new OVMProject(new LintConfigurationContainer("", project, RulesetKind.getRtlRulesetFor(),
				ruleset.toFile(), null, null, null, 2, null, null), true);
		RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		rfProject.setOvmProject(ovmProject);
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		rfProject.initLintExprFactory();
		ovmProject.initialize(rfProject, true, true);
		// the lint run itself asks for the lint licence: the failure it would report is made here
		OVMComplianceCheck check = ovmProject.getChecks().get(0);
		OVMComplianceCheckHit hit = new OVMComplianceCheckHit(new ParserPath(sv.toString()), "c is not declared", "", null, 4, check, null);
		// Proposals are built from the marker alone, so the hit travels as its attribute.
		marker = project.getFile("top.sv").createMarker(LintingProblemsManager.ERROR_MARKER_ID);
		marker.setAttribute(LintingProblemsManager.HIT_ATTRIBUTE, hit);
		// This waits at most 60 s for the assistant to start; if it does not, get throws and the
		// setup fails.
		aiManager = AIManager.getInstance().get(60, TimeUnit.SECONDS);
	}

	@AfterAll
	static void restoreUserDir() {
		System.setProperty("user.dir", userDir);
	}

	@Test
	void explainingTheFailureSendsItToTheCoreWhoseAnswerTheChatShows() throws Exception {
		// Running the first proposal is what sends the request; the chat page is read afterwards.
		List<ICompletionProposal> proposals = VerissimoAIAutofixManager.getInstance4().getAIExplainProposalFromMarker(marker);
		((IMarkerResolution) proposals.get(0)).run(marker);

		JsonObject session = lastChatSession();
		assertEquals("explain-verissimo-failure", session.get("type").getAsString());
		JsonArray messages = session.getAsJsonArray("messages");
		String request = messages.get(0).getAsJsonObject().get("content").getAsString();
		assertTrue(request.startsWith("Explain the failure "), request);
		// The file path is written relative to the working folder, which was set to dir.
		assertTrue(request.contains("{\"message\":\"c is not declared\",\"filePath\":\"top.sv\",\"startLine\":4")
				&& request.contains("\"title\":\"Implicit declaration\"") && request.contains("assign c = a;"), request);
		assertEquals(NO_LICENCE, messages.get(1).getAsJsonObject().get("content").getAsString());
	}

	@Test
	void fixingTheFailureAsksTheCoreWithTheDefaultBlueprintAndChangesNothingWithoutEdits() throws Exception {
		List<ICompletionProposal> proposals = VerissimoAIAutofixManager.getInstance4().getAIAutofixProposalFromMarker(marker, true);
		assertEquals("Fix R.1104 failure using AI Assistant", proposals.get(0).getDisplayString());
		((IMarkerResolution) proposals.get(0)).run(marker);

		JsonObject session = lastChatSession();
		assertEquals("autocorrect-verissimo-failure", session.get("type").getAsString());
		assertEquals("Verissimo Auto-correct", session.get("blueprintName").getAsString());
		JsonArray messages = session.getAsJsonArray("messages");
		assertTrue(messages.get(0).getAsJsonObject().get("content").getAsString().startsWith("Correct the failures {\"failuresInfo\":[{\"message\":\"c is not declared\""));
		assertEquals(NO_LICENCE, messages.get(1).getAsJsonObject().get("content").getAsString());
		// The answer held no edits, only the licence message, so the source must be unchanged.
		assertTrue(Files.readString(sv).contains("  assign c = a;\n"));
	}

	private static JsonObject lastChatSession() throws Exception {
		// the core takes the socket's messages in order: once this request is answered, so are the ones before
		aiManager.getHost().getCore().getAvailableLanguageModels().get(10, TimeUnit.SECONDS);
		// The server URL answers with the chat page as JSON, listing every session so far.
		String chatPage = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
				.send(HttpRequest.newBuilder(URI.create(aiManager.getServerUrl())).build(), HttpResponse.BodyHandlers.ofString())
				.body();
		JsonArray sessions = JsonParser.parseString(chatPage).getAsJsonObject().getAsJsonArray("sessions");
		// Both tests share one assistant, so sessions accumulate; the newest one, last in the
		// list, is the request just made.
		return sessions.get(sessions.size() - 1).getAsJsonObject();
	}
}
