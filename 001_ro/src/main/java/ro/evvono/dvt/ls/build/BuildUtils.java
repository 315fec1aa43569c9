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

	/**
	 * States reported to the client; each change is stored and then sent through setBuildState.
	 */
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
    
    private final AtomicReference<BuildState> buildState = new AtomicReference<>(BuildState.NONE);
    
    /**
     * The state is stored before reporting, so checkBuildState already sees it while the client is
     * notified.
     */
    public void setBuildState(BuildState newState, MessageParams msg) {
    	buildState.set(newState);
    	LClient.INSTANCE.run(s -> s.reportBuildStatus(new BuildStatusParams(newState, msg)));
    }
    
    /**
     * Compares with the latest stored state only; another thread may change it right after.
     */
    public boolean checkBuildState(BuildState state) {
    	return state.equals(buildState.get());
    }

    /**
     * Asks the user whether to cancel the running action; on "Yes" it cancels and schedules a new
     * full build. Nothing is shown if either argument is null.
     */
    public void showWarningForActionAlreadyInProgress(String msg, Runnable cancelAction) {
        if (msg != null && cancelAction != null) {
            LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, msg, "Yes", "No")
		.thenAcceptAsync(o -> {
			if ("Yes".equals(o)) {
			    // cancel action
			    cancelAction.run();
			    
			    LSExecutor.INSTANCE.scheduleCritical(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
			}
		});
        }
    }
    
    /**
     * An unreadable build file reports ERROR_AUTOCONFIG to the client and returns false.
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
     * Resolves <root>/.dvt/<active config>.build; the file may not exist.
     */
    public File getActiveBuildConfigFile() {
		String buildConfigFileName = LSStateManager.INSTANCE.getActiveBuildConfig();
		File rootFile = new File(LSManager.INSTANCE.getRootPath());
		
		File rootDvtFile = new File(rootFile, ".dvt");
		
		File activeBuildConfig = new File(rootDvtFile, buildConfigFileName + ".build");
		return activeBuildConfig;
	}
    
    /**
     * Adds nodes to the list depth first, parent before children, skipping nodes with null or
     * empty names; the cancel check runs before every node so a cancel leaves a partial list.
     */
    public void serializeCompileWaiversTree(BooleanSupplier cancelMonitor, CompileWaiversTreeNode node, List<CompileWaiversData> nodesToSend, String activeFile) {
        if (cancelMonitor.getAsBoolean()) {
            return;
        }
        if (node.getName() != null && !"".equals(node.getName())) {
        	// The readonly flag is taken from the " [readonly]" suffix in the node name.
        	boolean readOnly = node.getName().contains(" [readonly]");
        	nodesToSend.add(new CompileWaiversData(node.getName(), node.getPath(), readOnly, node.getPath().equals(activeFile)));
        }
        for (CompileWaiversTreeNode child : node.getChildren()) {
            if (cancelMonitor.getAsBoolean()) {
                return;
            }
            serializeCompileWaiversTree(cancelMonitor, child, nodesToSend, activeFile);
        }
    }
    
    /**
     * Explains to the user why the database location could not be locked: read-only location,
     * owner named in the .lock file, or an unknown failure.
     */
    public void handleDBLocationLockError(IProject iProject) {
	    String dbLocation = BuildConfigManager.getDBLocation(iProject);
	    if (dbLocation == null) {
	    	return;
	    }
	    
		File dbLocationFile = new File(dbLocation);
		if (!dbLocationFile.canWrite()) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning, "Database location is read-only!");
			return;
		}
			
		File lockFile = new File(dbLocationFile, ".lock");
		String lockOwner = DVTFileUtils.getInstance().readFile(lockFile).trim();
		// A non-empty .lock file is taken as held by another Language Server, and its content is
		// shown as the owner.
		if (lockOwner != null && !lockOwner.isEmpty()) {
			LClient.INSTANCE.showPopupWithActionsAsync(
					MessageType.Warning, 
					"Database location is locked by another Language Server (" + lockOwner + ")!", "Manage",
					"Dismiss").thenAcceptAsync(o -> {
						if ("Manage".equals(o)) {
							LClient.INSTANCE.run(s -> s.executeCommand(LSConstants.DVTCommands.SHOW_LANGUAGE_SERVERS.getId()));
						}
					});
		} else {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning,
					"A problem occured when trying to lock " + lockFile.getAbsolutePath() + "!");
		}
    }
     
    /**
     * Sends the build log location, or null when the console has no log file or the file does not
     * exist.
     */
    public void sendBuildLogFileLocation() {
		DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(LSManager.INSTANCE.getIProject());
		if (!buildConsole.hasLogFile()) {
			LClient.INSTANCE.run(s -> s.buildLogFileLocation(null));
			return;
		}
		File buildLogFile = buildConsole.getLogFile();
		if (buildLogFile != null && buildLogFile.exists()) {
			TextDocumentIdentifier uri = new TextDocumentIdentifier(
					LSUtils.INSTANCE.convertFilePathToFileURI(buildLogFile.getAbsolutePath()));
			LClient.INSTANCE.run(s -> s.buildLogFileLocation(uri));
		} else {
			LClient.INSTANCE.run(s -> s.buildLogFileLocation(null));
		}
	}

	/**
	 * Each language check reads a project nature; a CoreException counts as the nature being
	 * absent.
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
				// Generation from here is always treated as auto-config.
				return true;
			}
		};
	}
}
