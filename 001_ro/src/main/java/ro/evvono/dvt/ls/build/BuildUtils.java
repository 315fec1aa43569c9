/*
 * Holds the shared build state and the helpers that BuildManager and other server code use around
 * builds. The state lives in an atomic reference: setBuildState stores it and pushes it, with an
 * optional message, to the client, while checkBuildState only compares. Other helpers locate the
 * active build config under <root>/.dvt, flatten the compile waivers tree for the client and
 * explain a locked database location. They also send the build log location and make a default
 * build config generator whose language answers come from project natures.
 */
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
		// Restore build states
		NONE,
		ERROR_AUTOCONFIG,
		ERROR_MEMORY_MONITOR,	
		RESTORE_IN_PROGRESS,
		RESTORE_CANCELLED, 
		RESTORE_FAILED, 
		RESTORE_FINISHED, 

		// Build states
		FULL_BUILD_IN_PROGRESS,
		FULL_BUILD_CANCELLED, 
		FULL_BUILD_FINISHED,

		// Lint after build states
		LINT_AFTER_BUILD_IN_PROGRESS,
		LINT_AFTER_BUILD_CANCELLED,
		LINT_AFTER_FULL_BUILD_FINISHED,
		LINT_AFTER_INCREMENTAL_BUILD_FINISHED,

		// Save dictionaries states
		SAVE_DICTIONARY_IN_PROGRESS,
		SAVE_DICTIONARY_FINISHED,
    }

	/**
	 * Starts at NONE; every change goes through setBuildState, so the client is told of each
	 * transition.
	 */
	private final AtomicReference<BuildState> buildState = new AtomicReference<BuildState>(BuildState.NONE);

	/**
	 * The state is stored before the report is sent, so checkBuildState already returns the new
	 * value while the client is being notified; messageParams may be null.
	 */
	public void setBuildState(BuildState buildState, MessageParams messageParams) {
		this.buildState.set(buildState);
		LClient.INSTANCE.run(r -> r.reportBuildStatus(new BuildStatusParams(buildState, messageParams)));
	}
    
    public boolean checkBuildState(BuildState state) {
    	return state.equals(buildState.get());
    }

	/**
	 * A null message or action does nothing. Choosing Yes runs the action and then schedules a
	 * full build as a critical task; any other answer does nothing.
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
     * Reports the same ERROR_AUTOCONFIG failure that runBuild uses when the file cannot be read.
     */
    public boolean checkValidBuildFile(File buildFile) {
		if (!buildFile.canRead()) {
			BuildUtils.INSTANCE.setBuildState(BuildState.ERROR_AUTOCONFIG,
					new MessageParams(MessageType.Error, BuildUtils.AUTO_CONFIG_FAIL));
			return false;
		}
		return true;
	}

    /**
     * Example: active config "default" with root /w gives /w/.dvt/default.build; the file may not
     * exist.
     */
    public File getActiveBuildConfigFile() {
		String buildConfigFileName = LSStateManager.INSTANCE.getActiveBuildConfig();
		File rootFile = new File(LSManager.INSTANCE.getRootPath());
		
		File rootDvtFile = new File(rootFile, ".dvt");
		
		return new File(rootDvtFile, buildConfigFileName + ".build");
	}
    
    /**
     * Depth-first walk that adds each parent before its children. Nodes with a null or empty label
     * are not added, but their children are still visited. The cancel supplier is checked before
     * each node and each child, so a cancel leaves a partial list. A node is read-only when its
     * label contains " [readonly]" and active when its path equals activeFile.
     */
    public void serializeCompileWaiversTree(BooleanSupplier cancelMonitor, CompileWaiversTreeNode node, List<CompileWaiversData> nodesToSend, String activeFile) {
        if (cancelMonitor.getAsBoolean()) {
            return;
        }
        if (node.getLabel() != null && !"".equals(node.getLabel())) {
        	boolean readOnly = node.getLabel().contains(" [readonly]");
        	nodesToSend.add(new CompileWaiversData(node.getLabel(), node.getPath(), readOnly, node.getPath().equals(activeFile)));
        }
        for (CompileWaiversTreeNode child : node.getChildren()) {
            if (cancelMonitor.getAsBoolean()) {
                return;
            }
            serializeCompileWaiversTree(cancelMonitor, child, nodesToSend, activeFile);
        }
    }

	/**
	 * Does nothing without a database location and warns when the location is not writable.
	 * Otherwise it reads the .lock file there and names its holder, or reports a generic problem
	 * if the file is empty.
	 */
	public void handleDBLocationLockError(IProject project) {
		String dbLocation = BuildConfigManager.getDBLocation(project);
		if (dbLocation == null) {
			return;
		}
		File dbLocationFile = new File(dbLocation);
		if (!dbLocationFile.canWrite()) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning, "Database location is read-only!");
			return;
		}

		// check who holds the lock for the db location
		File lockFile = new File(dbLocationFile, ".lock");
		String lockValue = DVTFileUtils.getInstance().readFile(lockFile).trim();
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
						// Manage opens the client's language servers command; Dismiss and any
						// other answer do nothing.
						if (SETTINGS_BUTTON.equals(title)) {
							LClient.INSTANCE.run(
									r -> r.executeCommand(LSConstants.DVTCommands.SHOW_LANGUAGE_SERVERS.getId()));
						}
					});
		}
	}
	
	/**
	 * Sends null when the log file is disabled or missing, otherwise the log file's URI.
	 */
	public void sendBuildLogFileLocation() {
		IProject project = LSManager.INSTANCE.getIProject();
		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);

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

	/**
	 * Each language question is answered by checking one nature id on the project, and a
	 * CoreException counts as false; isAutoconfig always returns true.
	 */
	public DefaultBuildConfigGenerator getDefaultBuildConfigGenerator(IProject iProject) {
		return new DefaultBuildConfigGenerator() {	
			
			@Override
			public boolean isE() {
				try {
					return iProject.hasNature("ro.evvono.edt.enature");
				} catch (CoreException e) {
					return false;
				}
			}
			
			@Override
			public boolean isSLN() {
				try {
					return iProject.hasNature("ro.evvono.slndt.slnnature");
				} catch (CoreException e) {
					return false;
				}
			}
			
			@Override
			public boolean isPSS() {
				try {
					return iProject.hasNature("ro.evvono.pssdt.pssnature");
				} catch (CoreException e) {
					return false;
				}
			}
			
			@Override
			public boolean isMSDL() {
				try {
					return iProject.hasNature("ro.evvono.msdldt.msdlnature");
				} catch (CoreException e) {
					return false;
				}
			}
			
			@Override
			public boolean isVlog() {
				try {
					return iProject.hasNature("ro.evvono.vlogdt.VlogNature");
				} catch (CoreException e) {
					return false;
				}
			}
			
			@Override
			public boolean isVhdl() {
				try {
					return iProject.hasNature("ro.evvono.vhdldt.VhdlNature");
				} catch (CoreException e) {
					return false;
				}
			}
			
			@Override
			public boolean isAutoconfig() {
				return true;
			}
		};
	}

}
