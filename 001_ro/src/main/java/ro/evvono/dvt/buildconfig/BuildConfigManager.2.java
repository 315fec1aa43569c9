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

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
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
 * Manages reading and caching of DVT BuildConfig information.
 */
public class BuildConfigManager extends BuildConfigManagerCommon {

    public static final String LOCK_FILE_NAME = ".lock";

    /**
     * Tries to acquire the lock file matching the internal LS ID in the {@link #LOCK_FILE_NAME} file
     * in the given <code>dbDir</code> directory.
     *
     * @param dbDir
     *     The DB directory where it will try to acquire/check the lock file.
     * @param internalLSId
     *     The internal ID of the LS that acquires the lock file.
     *
     * @return The lock file.
     * <ul>
     *     <li>{@code null} if an IO error occurred or the newly created lock file could not be written.</li>
     *     <li>The existing file, if it was already present.</li>
     *     <li>The newly created file, if the given ID was written to it.</li>
     * </ul>
     */
    private static File acquireLockFile(File dbDir, String internalLSId) {
        // createNewFile is atomic, so only one creator writes its ID; a file that already exists
        // is returned as is and its owner is checked by the caller.
        File lockFile = new File(dbDir, LOCK_FILE_NAME);
        try {
            boolean createdNewFile = lockFile.createNewFile();
            if (createdNewFile) {
                boolean acquired = DVTFileUtils.getInstance().writeString(lockFile, internalLSId, false);
                if (acquired) {
                    DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Acquired " + lockFile.getAbsolutePath() + ".");
                    // The lock is removed at exit only when this process created it.
                    DVTDeleteOnExit.INSTANCE.registerFile(lockFile);
                } else {
                    DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Failed to acquire " + lockFile.getAbsolutePath() + ".");
                    // The file that was created is left in place; the caller then sees its content
                    // as an unknown owner.
                    return null;
                }
            }
            return lockFile;
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Returns path for persistence file. Uses path in the following priority
     * <ol>
     *     <li>If <code>mode</code> is a precompiled database mode, the path is resolved by that mode.</li>
     *     <li>Otherwise the path is resolved inside the project's persistence directory, after acquiring its lock file when a language
     *     server is running.</li>
     * </ol>
     * @return Null if there is a problem with writing persistence, otherwise it returns the corresponding path for persistence directory,
     * possibly the one of the <code>mode</code> parameter.
     */
    public static String resolvePersistencePath(IProject project, String file, boolean autoCreatePath, PersistenceModeWrapper mode) {
        if (project == null) {
            return null;
        }
        if (mode != null && mode.subDirectory != null) {
            // An empty file name resolves to the mode's sub-directory itself; otherwise, for
            // example, sub "x" and file "a" give "x/a".
            if (file.isEmpty()) {
                file = mode.subDirectory;
            } else {
                file = mode.subDirectory + File.separator + file;
            }
        }

        // when loading a precompiled database
        if (mode != null && mode.mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_LOAD) {
            return getPrecompiledLoadPath(project, mode.dbLocation, file);
        }

        // when saving a precompiled database
        if (mode != null && mode.mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
            String path = getPrecompiledSavePath(project, file);
            return path;
        }

        String location = getPersistenceLocation(project);
        if (location != null && !location.isEmpty()) {
            String buildType = getBuildType(project);

            // The layout is <location>/dvt_db/<project folder name>/<build type>.
            File dbDir = new Path(location).append("dvt_db").append(project.getLocation().lastSegment()).append(buildType).toFile();
            String internalLSId = LSStateManager.INSTANCE.getLSId();
            if (internalLSId == null || internalLSId.isEmpty()) {
                // case auto-build disabled and no LS
                if (!DVTStartupConstants.autoBuildEnabled.get()) {
                    String path = resolveInDbDir(file, dbDir);
                    return path;

                }
                // case auto-build enabled and no LS
                return null;
            }
            dbDir.mkdirs();
            if (!dbDir.canWrite()) {
                DVTLogger.INSTANCE.logDebug("[PERSISTENCE] " + dbDir.getAbsolutePath() + " is read-only.");
                return null;
            }
            File lockFile = acquireLockFile(dbDir, internalLSId);
            if (lockFile == null) {
                return null;
            }
            // The file may hold another server's ID if it already existed.
            String deletedByInternalLSId = DVTFileUtils.getInstance().readString(lockFile);
            if (!internalLSId.equals(deletedByInternalLSId)) {
                // Another owner keeps the lock only while its registry file exists; otherwise its
                // lock is treated as obsolete.
                if (LSLogUtil.INSTANCE.getRegistryFile(deletedByInternalLSId).exists()) {
                    DVTLogger.INSTANCE.logDebug(
                            "[PERSISTENCE] " + internalLSId + " server can't acquire " + dbDir.getAbsolutePath()
                                    + ", because it is already locked by " + deletedByInternalLSId);
                    return null;
                }
                DVTLogger.INSTANCE.logDebug(
                        "[PERSISTENCE] Deleting " + lockFile.getAbsolutePath() + " for " + deletedByInternalLSId
                                + " server, because it is obsolete (does not have an associated registry file).");
                boolean deleted = DVTFileUtils.getInstance().deleteFile(lockFile);
                if (!deleted) {
                    DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Failed to delete " + lockFile.getAbsolutePath() + "!");
                    return null;
                }
                // The result is not checked: if another server takes the lock between delete and
                // re-create, this call still returns a path.
                acquireLockFile(dbDir, internalLSId);
            }

            String path = resolveInDbDir(file, dbDir);
            return path;
        }
        return null;
    }

    /**
     * Collects the file extension mappings of the given {@link Invocation}s and of the build config files and publishes them
     * to the workspace metadata.
     *
     * @param batchInvocations
     *     The list of {@link Invocation}s whose file mappings are collected.
     */
    public static void updateFileMappings(List<Invocation> batchInvocations) {
        if (batchInvocations == null || batchInvocations.isEmpty()) {
            return;
        }

        Map<String, String> fileMappings = new HashMap<>();
        for (Invocation invocation : batchInvocations) {
            // The unmapped-language syntax is read before the null check on toolCompat, so
            // invocation state must be set.
            String unmappedLang = invocation.getState().fSyntaxForUnmapped.id;
            ToolCompat toolCompat = invocation.getToolCompat();
            if (toolCompat == null) {
                continue;
            }
            Map<String, String> toolCompatFileMappings = new HashMap<>();
            toolCompat.getExtensionSyntaxCopy().forEach((k, v) -> toolCompatFileMappings.put(k, v.id));
            Map<String, String> invocationFileMappings = getInvocationFileMappings(invocation);
            if (invocationFileMappings == null) {
                continue;
            }

            // Later invocations override earlier ones for the same extension.
            WorkspaceMetadataUtils.INSTANCE.crossReferenceMappings(toolCompatFileMappings, invocationFileMappings, unmappedLang).forEach((k, v) -> fileMappings.put(k, v));
        }

        Set<String> buildConfigFiles = new HashSet<>();
        final IProject lsProject = LSManager.INSTANCE.getIProject();
        final List<BuildConfigProperty> bcProperties = getBuildConfigFileProperties(lsProject);
        if (!bcProperties.isEmpty()) {
            for (BuildConfigProperty p : bcProperties) {
                final String value = p.getValue();
                // A value without '.' gives the whole value as the extension. For example,
                // "cfg/x.build" gives ".build".
                final String extension = value.substring(value.lastIndexOf('.') + 1);
                // putIfAbsent keeps any mapping an invocation already gave the extension.
                fileMappings.putIfAbsent("." + extension, "buildconfig");
                buildConfigFiles.add(value);
            }
            WorkspaceMetadataManager.INSTANCE.updateBuildConfigFiles(buildConfigFiles);
        }
        // Mappings are stored on the batch file as well as published to the workspace metadata.
        BuildConfigFile batchFile = getBuildConfigFile(RfMixedLangManager.BATCH_PROJECT);
        batchFile.setFileMappings(fileMappings);
        WorkspaceMetadataManager.INSTANCE.updateFileExtensionsMapping(fileMappings);
    }

    /**
     * Intentionally does nothing.
     */
    public static void resetPersistence(IProject project) {

    }

    public static CmdFileCallsResult collectCmdFileCalls(BooleanSupplier switchToPersistent) {

        // Outside test mode this always returns null.
        if (!TestHelper.isTestMode()) {
            return null;
        }

        // A null supplier gives null, and so does a supplier that returns true.
        if (switchToPersistent != null && !switchToPersistent.getAsBoolean()) {
            List<BuildConfigProperty> properties = getCmdFileCallProperties(RfMixedLangManager.BATCH_PROJECT);

            CmdFileCallsResult result = new CmdFileCallsResult(properties.stream().map(BuildConfigProperty::getValue).collect(Collectors.toList()));
            return result;
        }

        return null;
    }
}
