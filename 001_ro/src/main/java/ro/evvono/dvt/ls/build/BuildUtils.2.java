package ro.evvono.dvt.ls.build;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.BuildStatusParams;
import ro.evvono.dvt.ls.extendedDataTypes.CompileWaiversData;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversTreeNode;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.buildconfig.DefaultBuildConfigGenerator;

/**
 * Singleton holding the language server's current build state and the helpers that report build,
 * restore and auto-config outcomes to the client.
 */
public enum BuildUtils {
	INSTANCE;

	public static final String BUILD_CANCELLED = "Build cancelled.";
	public static final String BUILD_DONE_SUCCESSFULLY = "Build done.";
	public static final String NO_SOURCE_FILES_COMPILED = "No source files were compiled! Please review the build configuration file ";
	public static final String RESTORE_CANCELLED = "Restore cancelled.";
	public static final String RESTORE_FAILED = "Restore failed, starting full build...";
	public static final String RESTORE_DONE = "Restore done.";
	public static final String CANCEL_BUILD_FAILED = "No build is in progress!";
	public static final String CANCEL_RESTORED_FAILED = "No restore is in progress!";
	public static final String AUTO_CONFIG_FAIL = "Auto-config failed because default.build could not be generated!";
	public static final String LINT_AFTER_BUILD_CANCELLED = "Linting after build cancelled.";

	public enum BuildState {
		NONE, ERROR_AUTOCONFIG, ERROR_MEMORY_MONITOR, RESTORE_IN_PROGRESS, RESTORE_CANCELLED, RESTORE_FAILED, RESTORE_FINISHED, FULL_BUILD_IN_PROGRESS, FULL_BUILD_CANCELLED, FULL_BUILD_FINISHED, LINT_AFTER_BUILD_IN_PROGRESS, LINT_AFTER_BUILD_CANCELLED, LINT_AFTER_FULL_BUILD_FINISHED, LINT_AFTER_INCREMENTAL_BUILD_FINISHED, SAVE_DICTIONARY_IN_PROGRESS, SAVE_DICTIONARY_FINISHED
	}

	/**
	 * Atomic so that build, restore and lint tasks on different threads read and replace the state
	 * without extra locking.
	 */
	private final AtomicReference<BuildState> buildState = new AtomicReference<BuildState>(BuildState.NONE);

	/**
	 * Stores the new state before notifying the client, so a checkBuildState call made after the
	 * client sees the status already observes it.
	 */
	public void setBuildState(BuildState buildState, MessageParams messageParams) {
		this.buildState.set(buildState);
		LClient.INSTANCE.run(r -> r.reportBuildStatus(new BuildStatusParams(buildState, messageParams)));
	}

	public boolean checkBuildState(BuildState state) {
		return state.equals(buildState.get());
	}

	/**
	 * Does nothing when either argument is null. On "Yes", onYes runs first and only then is a
	 * full build scheduled, so onYes can stop or reset the running action before the new build
	 * starts.
	 */
	public void showWarningForActionAlreadyInProgress(String toastMessage, Runnable onYes) {
		if (toastMessage == null || onYes == null) {
			return;
		}
		String YES_BUTTON = "Yes";
		String NO_BUTTON = "No";
		LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, toastMessage, YES_BUTTON, NO_BUTTON)
				.thenAcceptAsync(title -> {
					if (YES_BUTTON.equals(title)) {
						onYes.run();
						LSExecutor.INSTANCE.scheduleCritical(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
					}
				});

	}

	/**
	 * Checks that the build file can be read; otherwise reports an auto-config
	 * error.
	 */
	public boolean checkValidBuildFile(File buildFile) {
		if (!buildFile.canRead()) {
			// An unreadable build file is reported as an auto-config failure, not as a missing
			// file.
			BuildUtils.INSTANCE.setBuildState(BuildState.ERROR_AUTOCONFIG,
					new MessageParams(MessageType.Error, AUTO_CONFIG_FAIL));
			return false;
		}
		return true;
	}

	/**
	 * Resolves to <root>/.dvt/<active config>.build; e.g. config "default" gives
	 * .dvt/default.build. Whether the file exists is not checked.
	 */
	public File getActiveBuildConfigFile() {
		String activeBuildConfig = LSStateManager.INSTANCE.getActiveBuildConfig();
		File projectRoot = new File(LSManager.INSTANCE.getRootPath());
		File dvtFolder = new File(projectRoot, ".dvt");
		File compileConfigFile = new File(dvtFolder, activeBuildConfig + ".build");
		return compileConfigFile;
	}

	/**
	 * Serialize the content of the Compile Waivers tree to a list that can be
	 * sent to the client.
	 *
	 * @param isCancelled
	 *            will be used to enable this function to stop execution from
	 *            any thread
	 */
	public void serializeCompileWaiversTree(BooleanSupplier isCancelled, CompileWaiversTreeNode tree,
			List<CompileWaiversData> updatedList, String activeNodePath) {
		// Checked before each node and before each child so cancellation stops the walk promptly,
		// leaving updatedList with the nodes visited so far.
		if (isCancelled.getAsBoolean()) {
			return;
		}
		// Nodes with a null or empty label add no entry, but their children are still visited. The
		// list is in pre-order, parents before children.
		if (tree.getLabel() != null && !tree.getLabel().equals("")) {
			// Read-only is inferred purely from the " [readonly]" suffix in the label.
			boolean isReadOnly = tree.getLabel().contains(" [readonly]");
			updatedList.add(new CompileWaiversData(tree.getLabel(), tree.getPath(), isReadOnly,
					tree.getPath().equals(activeNodePath)));
		}
		for (CompileWaiversTreeNode child : tree.getChildren()) {
			if (isCancelled.getAsBoolean()) {
				return;
			}
			serializeCompileWaiversTree(isCancelled, child, updatedList, activeNodePath);
		}
	}

	/**
	 * Does nothing when the project has no database location.
	 */
	public void handleDBLocationLockError(IProject project) {
		String dbLocation = BuildConfigManager.getDBLocation(project);
		if (dbLocation == null) {
			return;
		}
		File dbLocationFile = new File(dbLocation);
		// A non-writable location is reported as read-only and the lock file is not inspected.
		if (!dbLocationFile.canWrite()) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning, "Database location is read-only!");
			return;
		}

		// check who holds the lock for the db location
		File lockFile = new File(dbLocationFile, ".lock");
		// The lock file's content identifies the language server holding the lock and is shown to
		// the user.
		String lockValue = DVTFileUtils.getInstance().readFile(lockFile).trim();
		// An empty lock file means the owner cannot be identified, so only a generic lock problem
		// is reported.
		if (lockValue == null || lockValue.isEmpty()) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning,
					"A problem occured when trying to lock " + lockFile.getAbsolutePath() + "!");
			return;
		} else {
			final String SETTINGS_BUTTON = "Manage";
			final String OK_BUTTON = "Dismiss";
			LClient.INSTANCE
					.showPopupWithActionsAsync(MessageType.Warning,
							"Database location is locked by another Language Server (" + lockValue + ")!",
							SETTINGS_BUTTON, OK_BUTTON)
					.thenAcceptAsync(title -> {
						if (SETTINGS_BUTTON.equals(title)) {
							LClient.INSTANCE.run(
									r -> r.executeCommand(LSConstants.DVTCommands.SHOW_LANGUAGE_SERVERS.getId()));
						}
					});
		}
	}
	
	public void sendBuildLogFileLocation() {
		IProject project = LSManager.INSTANCE.getIProject();
		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);

		// Null tells the client there is no log file, both when logging is disabled and when the
		// file is missing.
		if (!console.isLogFileEnabled()) {
			LClient.INSTANCE.run(r -> r.buildLogFileLocation(null));
			return;
		}

		File buildLogFile = console.getLogFile();
		if (buildLogFile != null && buildLogFile.exists()) {
			TextDocumentIdentifier logFileUri = new TextDocumentIdentifier(
					LSUtils.INSTANCE.convertFilePathToFileURI(buildLogFile.getAbsolutePath()));
			LClient.INSTANCE.run(r -> r.buildLogFileLocation(logFileUri));
		} else {
			LClient.INSTANCE.run(r -> r.buildLogFileLocation(null));
		}
	}
	
	public DefaultBuildConfigGenerator getDefaultBuildConfigGenerator(IProject project) {
		// Auto-config generator whose language flags come from the project's natures; a nature
		// lookup that throws CoreException counts as absent.
		return new DefaultBuildConfigGenerator() {
			@Override
			public boolean isE() {
				try {
					return project.hasNature("ro.evvono.edt.enature");
				} catch (CoreException e) {
				}
				return false;
			}
			@Override
			public boolean isSLN() {
				try {
					return project.hasNature("ro.evvono.slndt.slnnature");
				} catch (CoreException e) {
				}
				return false;
			}
			@Override
			public boolean isPSS() {
				try {
					return project.hasNature("ro.evvono.pssdt.pssnature");
				} catch (CoreException e) {
				}
				return false;
			}
			@Override
			public boolean isMSDL() {
				try {
					return project.hasNature("ro.evvono.msdldt.msdlnature");
				} catch (CoreException e) {
				}
				return false;
			}
			@Override
			public boolean isVlog() {
				try {
					return project.hasNature("ro.evvono.vlogdt.VlogNature");
				} catch (CoreException e) {
				}
				return false;
			}
			@Override
			public boolean isVhdl() {
				try {
					return project.hasNature("ro.evvono.vhdldt.VhdlNature");
				} catch (CoreException e) {
				}
				return false;
			}
			@Override
			public boolean isAutoconfig() {
				return true;
			}
		};
	}

}
