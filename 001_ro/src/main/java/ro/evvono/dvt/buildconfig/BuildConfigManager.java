package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ls.LSLogUtil;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataUtils;
import ro.evvono.dvt.ls.extendedDataTypes.CmdFileCallsResult;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Resolves where model databases are persisted for a project and guards each per-project directory
 * with a lock file naming the owning language server.
 */
public class BuildConfigManager extends BuildConfigManagerCommon {
	
	public static final String LOCK_FILE_NAME = ".lock";

	/**
	 * Creates the .lock file inside the given PCID directory and writes the LS id
	 * that acquires it into it. If the lock file already exists, it is returned
	 * as it is.
	 * 
	 * @return the lock file, or <code>null</code> if it could not be acquired
	 */
	private static File acquireLockFile(File dbPrecompiledDir, String lsId) {
		File lockFile = new File(dbPrecompiledDir, LOCK_FILE_NAME);
		try {
			// createNewFile is atomic, so only one process can create the lock; if it already
			// exists nothing is written and the existing file is returned for the caller to
			// inspect.
			if (lockFile.createNewFile()) {
				if (DVTFileUtils.getInstance().writeFile(lockFile, lsId, false)) {
					DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Acquired " + lockFile.getAbsolutePath() + ".");
					// The lock is removed when this process exits, so a clean shutdown frees the
					// directory for the next server.
					DVTDeleteOnExit.INSTANCE.registerFile(lockFile);
				} else {
					DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Failed to acquire " + lockFile.getAbsolutePath() + ".");
					lockFile = null;
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			lockFile = null;
		}

		return lockFile;
	}

    /**
     * Returns the persistence path for the given mode, or null when no path can be used: no
     * project, no configuration root, no writable directory, or the directory locked by another
     * live server.
     */
    public static String resolvePersistencePath(IProject iProject, String path, boolean addPCIDToPath,
            PersistenceModeWrapper persistenceModeWrapper) {
        // short-circuit if called with a null project
        if (iProject == null)
            return null;

        // consider library prefix
        if (persistenceModeWrapper != null && persistenceModeWrapper.libraryName != null) {
            // With a library name "lib" and path "a.db" the result is "lib/a.db"; an empty path
            // becomes just "lib".
            if (path.isEmpty()) {
                path = persistenceModeWrapper.libraryName;
            } else {
                path = persistenceModeWrapper.libraryName + File.separator + path;
            }
        }

        if (persistenceModeWrapper != null
                && persistenceModeWrapper.mode == PersistenceMode.PRECOMPILED_DB_LOAD) {
            // load precompiled models db
            return resolvePrecompiledPath(iProject, persistenceModeWrapper.invocation, path);
        } else if (persistenceModeWrapper != null
                && persistenceModeWrapper.mode == PersistenceMode.PRECOMPILED_DB_SAVE) {
            // save precompiled models db
            return resolveProjectPrecompiledPath(iProject, path);
        } else {
            // return configuration root path concatenated with the pcid directory for this
            // project
            String configRoot = getDirectiveStringL(iProject);
            if (configRoot == null || configRoot.isEmpty()) {
                return null;
            }

            String pcid = getConfigDictPrefix(iProject);
            // Layout is <configRoot>/dvt_db/<project folder name>/<pcid>/, so each project and
            // configuration prefix gets its own directory and lock.
            File pcidDirectory = new Path(configRoot).append("dvt_db")
                    .append(iProject.getLocation().lastSegment()).append(pcid).toFile();

            String lsId = LSStateManager.INSTANCE.getLSId();
            // Without a server id no lock can be taken; the directory is used unlocked only when
            // auto configuration is off.
            if (lsId == null || lsId.isEmpty()) {
                if (!DVTStartupConstants.autoConfigEnabled.get()) {
                    return joinAndCreateParent(path, pcidDirectory);
                } else {
                    return null;
                }
            }

            // try to create .lock file, or open existing one
            String lockOwner = null;
            // The directory must exist before the lock file can be created inside it.
            pcidDirectory.mkdirs();
            if (!pcidDirectory.canWrite()) {
                DVTLogger.INSTANCE.logDebug(
                        "[PERSISTENCE] " + pcidDirectory.getAbsolutePath() + " is read-only.");
                return null;
            }
            File lockFile = acquireLockFile(pcidDirectory, lsId);
            if (lockFile == null) {
                return null;
            }

            // The file is read back even right after creating it, because an existing lock written
            // by another server is returned unchanged.
            lockOwner = DVTFileUtils.getInstance().readFile(lockFile);
            if (lsId.equals(lockOwner)) {
                // already locked by this LS
                return joinAndCreateParent(path, pcidDirectory);
            } else {
                // is the lock set by *another* valid LS instance?
                File registryFile = LSLogUtil.INSTANCE.getRegistryFile(lockOwner);
                // A lock is held as long as its owner still has a registry file; otherwise the
                // owner is taken to be gone and the lock stale.
                if (registryFile.exists()) {
                    DVTLogger.INSTANCE
                            .logDebug("[PERSISTENCE] " + lsId + " server can't acquire "
                                    + pcidDirectory.getAbsolutePath()
                                    + ", because it is already locked by " + lockOwner);
                    return null;
                } else {
                    // the existing lock file is obsolete
                    DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Deleting "
                            + lockFile.getAbsolutePath() + " for " + lockOwner
                            + " server, because it is obsolete (does not have an associated registry file).");
                    // Delete .lock file
                    if (!DVTFileUtils.getInstance().deleteFile(lockFile)) {
                        DVTLogger.INSTANCE.logDebug(
                                "[PERSISTENCE] Failed to delete " + lockFile.getAbsolutePath() + "!");
                        return null;
                    } else {
                        // Create new lock file
                        acquireLockFile(pcidDirectory, lsId);
                        // continue with current pcidDirectory
                        return joinAndCreateParent(path, pcidDirectory);
                    }
                }
            }
        }
    }
	
	/**
	 * Builds the file extension to syntax mapping from all invocations and pushes it to the batch
	 * project configuration and workspace metadata. Later invocations overwrite earlier entries
	 * for the same extension.
	 */
	public static void buildElaborationSkipModuleFilter(List<Invocation> invocations) {
		if(invocations == null||  invocations.isEmpty())
			return;
		
		Map<String, String> compressedAssociations = new HashMap<>();
		for(Invocation invoc : invocations) {
			String unmappedSystemId = invoc.getState().fSyntaxForUnmapped.id;
			IBuildConfigParserConstants.ToolCompat compat = invoc.getToolCompat();
			if(compat == null)
				continue;
			
			Map<String, String> extensionSyntaxCopy = new HashMap<>();
			compat.getExtensionSyntaxCopy()
				.forEach((key, value) -> {
					extensionSyntaxCopy.put(key, value.id);
				});
			
			Map<String, Set<String>> extensionKeywordSetCopy = getExtensionKeywordSetMap(invoc);
			// Invocations without a compat or keyword set map add nothing to the mapping.
			if(extensionKeywordSetCopy == null)
				continue;
			// a helper intermediary map to make the transition from system ids to teak keywordset ids
			Map<String, String> extensionSystemId = WorkspaceMetadataUtils.INSTANCE.crossReferenceMappings(extensionSyntaxCopy, extensionKeywordSetCopy, unmappedSystemId);
			extensionSystemId.forEach((key, value) -> {
				compressedAssociations.put(key, value);
			});
		}
		
		Set<String> allBuildConfigFiles = new HashSet<>();
		IProject iproject = LSManager.INSTANCE.getIProject(); 
		List<BuildConfigProperty> buildProperties = getSearchPathProperties(iproject);
		if(!buildProperties.isEmpty()) {
			for(BuildConfigProperty property: buildProperties) {
				String configFile = property.getValue();
				// Takes the text after the last dot; a name without a dot yields the whole name as
				// extension, e.g. "files" maps ".files".
				String extension = configFile.substring(configFile.lastIndexOf('.') + 1);
				String teakExtension = '.' + extension;
				// putIfAbsent keeps any syntax already mapped by an invocation; only unmapped
				// build config extensions become "buildconfig".
				compressedAssociations.putIfAbsent(teakExtension, "buildconfig");
				allBuildConfigFiles.add(configFile);
			}
			// mark all build config files as discovered
			WorkspaceMetadataManager.INSTANCE.updateBuildConfigFiles(allBuildConfigFiles);
		}
		
		ToolConfiguration currentConfig = getCurrentBuildConfig(RfMixedLangManager.BATCH_PROJECT);
		currentConfig.setFileMappings(compressedAssociations);
		WorkspaceMetadataManager.INSTANCE.updateFileExtensionsMapping(compressedAssociations);
	}

	public static void onProjectChanged(IProject iProject) {
	}

	/*
	 * This method returns the command file calls from a converted BC.
	 */
	public static CmdFileCallsResult getCmdFileCallsResult(BooleanSupplier in_ctx) {
		// Only available in test mode; elsewhere always null.
		if (!TestHelper.isTestMode()) return null;
		
		// A null supplier, or one returning true, yields no result.
		if(in_ctx == null || in_ctx.getAsBoolean()) {
			return null;
		}
		
		List<BuildConfigProperty> cmdFileCallProps = getKind12PropertiesAll(RfMixedLangManager.BATCH_PROJECT);
		return new CmdFileCallsResult(cmdFileCallProps.stream()
				.map(BuildConfigProperty::getValue)
				.collect(Collectors.toList()));		
	}
	
	
}
