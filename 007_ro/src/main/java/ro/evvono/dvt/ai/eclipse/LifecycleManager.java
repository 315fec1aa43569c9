/*
 * Starts and stops the AI support inside the workspace. start launches the helper process and
 * registers one listener for both post-change workspace events and text file buffer events. It
 * then obtains the AIManager only when AI looks configured, and last starts the endpoint held by
 * McpEndpointStore. stop undoes only the two listener registrations.
 */
package ro.evvono.dvt.ai.eclipse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIResourceChangeListener;
import ro.evvono.dvt.ai.mcp.McpEndpointStore;
import ro.evvono.dvt.ai.mcp.ProcessHelperManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;

public enum LifecycleManager {

	INSTANCE;

	/**
	 * Any one of these variables being set to a non-empty value is enough for AI to count as
	 * configured.
	 */
	private static final List<String> AIA_SPECIFIC_ENVARS = Collections
			.unmodifiableList(Arrays.asList("OPENAI_API_KEY", //$NON-NLS-1$
					"AZURE_OPENAI_API_KEY", //$NON-NLS-1$
					"ANTHROPIC_API_KEY", //$NON-NLS-1$
					"GOOGLE_AI_API_KEY", //$NON-NLS-1$
					"OLLAMA_HOST")); //$NON-NLS-1$

	public void start() {
		ProcessHelperManager.INSTANCE.startHelperProcess();

		ResourcesPlugin.getWorkspace().addResourceChangeListener(AIResourceChangeListener.INSTANCE,
				IResourceChangeEvent.POST_CHANGE);
		FileBuffers.getTextFileBufferManager().addFileBufferListener(AIResourceChangeListener.INSTANCE);

		if (isAIAConfigured()) {
			// The result is discarded, so the call is made only so that the manager is obtained at
			// startup.
			AIManager.getInstance();
		}

		McpEndpointStore.INSTANCE.get().start();
	}

	/**
	 * Checks the variables in list order and returns true at the first one that is set and
	 * non-empty; an empty value counts as unset. With none set, it falls back to looking for
	 * files.
	 */
	private boolean isAIAConfigured() {
		for (String envar : AIA_SPECIFIC_ENVARS) {
			String envarValue = System.getenv(envar);
			if (envarValue != null && !envarValue.isEmpty()) {
				return true;
			}
		}

		return aiDirContainsFiles();
	}

	/**
	 * True only when <root>/.dvt/ai is a directory holding at least one regular file at any depth.
	 * A null root, a missing directory or an I/O error while walking all give false, and the error
	 * is logged.
	 */
	private boolean aiDirContainsFiles() {
		Path projectDir = Utils.getRootDirectory();
		if (projectDir == null) {
			return false;
		}
		Path aiDir = projectDir.resolve(".dvt").resolve("ai"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!Files.isDirectory(aiDir)) {
			return false;
		}

		// The try-with-resources closes the walk stream, which keeps directory handles open;
		// anyMatch stops at the first regular file found.
		try (Stream<Path> projectFiles = Files.walk(aiDir)) {
			return projectFiles.anyMatch(path -> Files.isRegularFile(path));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

	/**
	 * Errors are logged so shutdown goes on, but if the first removal throws, the second one is
	 * skipped.
	 */
	public void stop() {
		try {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(AIResourceChangeListener.INSTANCE);
			FileBuffers.getTextFileBufferManager().removeFileBufferListener(AIResourceChangeListener.INSTANCE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
