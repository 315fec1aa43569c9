package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.ArrayList;
import ro.evvono.dvt.utils.StringMatcher;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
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
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;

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
				if (DVTFileUtils.getInstance().writeToFile(lockFile, lsId, false)) {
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
                        File newLockFile = acquireLockFile(pcidDirectory, lsId);
                        if (newLockFile == null
                                || !lsId.equals(DVTFileUtils.getInstance().readFile(newLockFile))) {
                            return null;
                        }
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
			
			Map<String, String> extensionKeywordSetCopy = getExtensionKeywordSetMap(invoc);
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
		
		ActiveBuildConfig currentConfig = getCurrentBuildConfig(RfMixedLangManager.BATCH_PROJECT);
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

            return new CmdFileCallsResult(properties.stream().map(BuildConfigProperty::getValue).collect(Collectors.toList()));
        }

        return null;
    }

	/**
	 * @return the extensions the invocation maps to a language syntax, with the syntax ids
	 */
	public static Map<String, String> getInvocationFileMappings(Invocation invocation) {
		Map<String, IBuildConfigParserConstants.LanguageSyntax> extensionSyntax = invocation.getExtensionSyntax();
		if (extensionSyntax == null) {
			return null;
		}
		Map<String, String> mappings = new HashMap<>();
		extensionSyntax.forEach((extension, syntax) -> mappings.put(extension, syntax.id));
		return mappings;
	}

	/**
	 * @return the build configuration files read for the project: the top file and the files
	 *         called with -f (kind 12 properties)
	 */
	public static List<BuildConfigProperty> getBuildConfigFileProperties(IProject project) {
		return getKind12PropertiesAll(project);
	}

	public static List<BuildConfigProperty> getCmdFileCallProperties(IProject project) {
		return getKind12PropertiesAll(project);
	}

	public static BuildConfigFile getBuildConfigFile(IProject project) {
		return getCurrentBuildConfig(project);
	}

	public static boolean isEncryptedCodeDebugEnabled(IProject project) {
		return Boolean.TRUE.equals(getDirectiveValue(project, Directive.encryptedCodeDebug));
	}

	/**
	 * @return the compile waivers files given with +dvt_compile_waivers_file+, in the order given
	 */
	@SuppressWarnings("unchecked")
	public static Set<File> getWaiverFiles(IProject project) {
		Set<File> files = new LinkedHashSet<>();
		List<BuildConfigProperty> properties = getCompactedProperties(project);
		if (properties == null) {
			return files;
		}
		for (BuildConfigProperty property : properties) {
			Object value = property.getKind() == BuildConfigProperty.DVT_CONFIG ? property.getAttribute(Directive.compileWaiversFile.toString()) : null;
			if (value instanceof Collection) {
				files.addAll((Collection<File>) value);
			}
		}
		return files;
	}

	/**
	 * @return the directories substituted by +dvt_directory_substitute+from=to, by the directory
	 *         they replace
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getDirectorySubstitutes(IProject project) {
		Object map = getDirectiveValue(project, Directive.directorySubstitute);
		return map instanceof Map ? (Map<String, String>) map : java.util.Collections.emptyMap();
	}

	/*
	 * Values of single directives, by the directive's name.
	 */

	public static int getIncrementalCompileTimeout(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.incrementalCompileTimeout);
	}

	public static int getFileCompileTimeout(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.fileCompileTimeout);
	}

	public static int getSemanticChecksTimeout(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.semanticChecksTimeout);
	}

	public static int getReadelfTimeout(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.readelfTimeout);
	}

	public static int getGccTimeout(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.gccTimeout);
	}

	public static int getMaxThreads(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.maxNofThreads);
	}

	/** The elaboration's thread-pool size (ELManager.createExecutor). */
	public static int getElaborationRevision(IProject project) {
		return getIntBsFallback(project);
	}

	/** The bind passes (ELManager.resolveBinds reports them as this directive). */
	public static int getElaborationDepthLimit(IProject project) {
		return getIntCR(project);
	}

	/** The problems reported per elaboration zone (ELManagerState.checkProblem). */
	public static int getElaborationStepLimit(IProject project) {
		return getIntCS(project);
	}

	/** The loop generate block cutoff (ELManagerState.setLoopCutoffs). */
	public static int getElaborationWarningLimit(IProject project) {
		return getIntCT(project);
	}

	/** The function loop statement cutoff (ELManagerState.setLoopCutoffs). */
	public static int getElaborationErrorLimit(IProject project) {
		return getIntCU(project);
	}

	/** The optimized elaboration is one pass that skips defparams (ELResolver.applyDefparams): +dvt_elaboration_skip_defparams. */
	public static boolean isElaborationOptimizerEnabled(IProject project) {
		return isFlagCK(project);
	}

	/** Read as HidEvaluationGuardian.skipLongExpressions (ELManager.isMemoryChecked). */
	public static boolean isElaborationCheckInstances(IProject project) {
		return isFlagCn(project);
	}

	/** Read as HidEvaluationGuardian.skipOperatorTexts (ELManager.getIgnoredNames). */
	public static Set<String> getElaborationExcludedNames(IProject project) {
		return getStringSetCp(project);
	}

	/** No directive sets a strict elaboration. */
	public static boolean isElaborationStrictMode(IProject project) {
		return false;
	}

	/** The filtered width check (ConfigInfo.isForceRebuild: SOperation.checkWidthMismatch's exact strategy). */
	public static boolean isElaborationCacheSpecs(IProject project) {
		return isFlagCJ(project);
	}

	public static int getMaxNofSemanticProblemsPerFile(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.maxSemanticProblemsPerFile);
	}

	public static int getMaxNofSyntacticProblemsPerFile(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.maxSyntacticProblemsPerFile);
	}

	public static boolean isDisableMD5ChangeDetection(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.disableMd5ChangeDetection);
	}

	public static boolean isDebugHyperlinkRunTimeInfo(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.debugHyperlinkRunTimeInfo);
	}

	public static boolean isNamingConventionChecksDisabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.disableNamingConventionChecks);
	}

	/** Whether +dvt_disable_nontop_files_compilation keeps files outside the full compilation from being compiled. */
	public static boolean isNonTopFileCompilationDisabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.disableNontopFilesCompilation);
	}

	/** Whether +dvt_pss_use_enum_in_expr allows PSS enum items in expressions. */
	public static boolean getPssUseEnumInExpressions(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.pssUseEnumInExpr);
	}

	/** Whether +dvt_enable_memory_starvation_heap_histo has the memory monitor collect heap histograms. */
	public static boolean isMemoryMonitorHeapHistogramEnabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.enableMemoryStarvationHeapHisto);
	}

	/** Whether +dvt_enable_memory_starvation_handling_debug has the memory monitor log what it sees. */
	public static boolean isMemoryMonitorLoggingEnabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.enableMemoryStarvationHandlingDebug);
	}

	/** Whether +dvt_ref_scripts_debug prints debug information while refactoring scripts are applied. */
	public static boolean isRefScriptsDebug(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.debugRefScripts);
	}

	public static String getGccArgs(IProject project) {
		return (String) getDirectiveValue(project, Directive.gccArgs);
	}

	/** Whether +dvt_auto_link lets the builders link files that lie outside the project (on by default). */
	public static boolean isAutoLinkedResources(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.autoLink);
	}

	public static String getDBLocation(IProject project) {
		return (String) getDirectiveValue(project, Directive.dbLocation);
	}

	public static String getVerissimoRuleset(IProject project) {
		return (String) getDirectiveValue(project, Directive.verissimoRulesetDirective);
	}

	public static String getUvmTestName(IProject project) {
		return (String) getDirectiveValue(project, Directive.uvmTestname);
	}

	public static String getOvmTestName(IProject project) {
		return (String) getDirectiveValue(project, Directive.ovmTestname);
	}

	public static FullChecksAndLibs getFullCompileChecks(IProject project) {
		return (FullChecksAndLibs) getDirectiveValue(project, Directive.fullCompileChecks);
	}

	/** The +dvt_pverilog_run_on_save run configuration name ("" when none is given). */
	public static String getPVlogRunOnSaveConfig(IProject project) {
		return (String) getDirectiveValue(project, Directive.pverilogRunOnSave);
	}

	/** The +dvt_pverilog_scan_location_add directories (DVT_PROJECT_LOC by default). */
	@SuppressWarnings("unchecked")
	public static Collection<String> getPVlogScanLocations(IProject project) {
		return (Collection<String>) getDirectiveValue(project, Directive.pverilogScanLocationAdd);
	}

	/** The +dvt_pverilog_scan_location_skip directories. */
	@SuppressWarnings("unchecked")
	public static Set<String> getPVlogScanExcludedLocations(IProject project) {
		return (Set<String>) getDirectiveValue(project, Directive.pverilogScanLocationSkip);
	}

	/** Whether +dvt_disable_memory_starvation_handling turns the memory monitor off. */
	public static boolean isMemoryMonitorDisabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.disableMemoryStarvationHandling);
	}

	/** Whether +dvt_memory_starvation_handling+proactive makes the memory monitor stop the operation above 90% instead of warning. */
	public static boolean isMemoryMonitorForceStopEnabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.memoryStarvationHandling);
	}

	/** Whether +dvt_disable_profile_elab keeps thread dumps from being collected during elaboration. */
	public static boolean isThreadDumpDisabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.disableProfileElabDirective);
	}

	/** Whether +dvt_disable_rtl_checks turns the RTL checks off. */
	public static boolean isRtlChecksDisabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.disableRtlChecks);
	}

	/** Whether +dvt_hdtv hides the duplicate elements in the types view. */
	public static boolean isHideDuplicateTypesView(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.hdtv);
	}

	/** Whether +dvt_print_incremental_delta_debug asks for the incremental build deltas to be logged. */
	public static boolean isIncrementalDebugEnabled(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.printIncrementalDeltaDebug);
	}

	/** Whether all of the code is checked (+dvt_full_compile_checks+FULL). */
	public static boolean isFullChecks(IProject project) {
		return getFullChecksAndLibs(project).getFullChecksKind(false) == FullChecksKind.FULL;
	}

	/** Whether the unelaborated code is checked at all (+dvt_unelaborated_compile_checks other than NONE). */
	public static boolean isCheckUnelaborated(IProject project) {
		return getUnelaboratedChecksKind(project) != UnelaboratedChecksKind.NONE;
	}

	public static String getPrecompiledDbBuildCmd(IProject project, Invocation invocation) {
		return (String) getInvocationDirectiveValue(project, invocation, Directive.precompiledDbBuildCmd);
	}

	public static String getCompilationRoot(IProject project, Invocation invocation) {
		return (String) getInvocationDirectiveValue(project, invocation, Directive.compilationRoot);
	}

	/**
	 * True when automatic translation of the methods used by 'as computed' macros is disabled, so
	 * only the methods given with +dvt_e_as_computed_translate_method (the touch methods) are translated.
	 */
	public static boolean useTouchMethods(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.eAsComputedAutoTranslateMethodDisable);
	}

	/** How many times a design may recur on an instance's ancestor chain (+dvt_elaboration_max_recurrence_depth). */
	public static int getElaborationInstanceLimit(IProject project) {
		Integer value = (Integer) Directive.elaborationMaxRecurrenceDepthDirective.readEnvOverride();
		if (value != null) {
			return value.intValue();
		}
		return (Integer) getDirectiveValue(project, Directive.elaborationMaxRecurrenceDepthDirective);
	}

	/** Whether designs without local instances or generate blocks stay top candidates (+dvt_enable_elaboration_empty_tops). */
	public static boolean hasNoEnclosingTopsInHierarchy(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.enableElaborationEmptyTopsDirective);
	}

	/** The extensions of the files rendered with Wavedrom (+dvt_wavedrom_file_ext), without the dot. */
	public static List<String> getDiagramFileExtensions(IProject project) {
		AdditiveValueStringList extensions = (AdditiveValueStringList) getDirectiveValue(project, Directive.wavedromFileExt);
		return extensions == null ? new ArrayList<String>() : extensions.getData();
	}

	/** The locations searched for Wavedrom files (+dvt_wavedrom_files_location), in order. */
	public static List<String> getDiagramSearchPaths(IProject project) {
		AdditiveValueStringList locations = (AdditiveValueStringList) getDirectiveValue(project, Directive.wavedromFilesLocation);
		return locations == null ? new ArrayList<String>() : locations.getData();
	}

	/*
	 * PSS solver settings.
	 */

	public static int getPssSolverDebugLevel(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.pssDebugLevel);
	}

	public static int getPssSolverMaxInferenceLimit(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.pssMaxInferenceLimit);
	}

	public static int getPssSolverMaxRepeatLimit(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.pssMaxRepeatLimit);
	}

	public static int getPssSolverSolutionCost(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.pssSolutionCost);
	}

	public static String getPssSolverTargetFilePrefix(IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetFilePrefix);
	}

	public static String getPssSolverTargetFileDir(IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetFileDir);
	}

	public static String getPssSolverTargetTemplateDir(IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetTemplateDir);
	}

	public static String getPssSolverTargetLanguage(IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetLang);
	}

	public static boolean getPssEnableCoverage(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.pssCoverageEnable);
	}

	// ---- used by the build config parser ----

	private static volatile boolean ignoreOverrides;
	private static final ThreadLocal<Boolean> readingConfigLevel = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/** Whether build config overrides (+dvt_override_* style parameters) are ignored while parsing. */
	public static boolean isIgnoreOverrides() {
		return ignoreOverrides;
	}

	public static void setIgnoreOverrides(boolean ignore) {
		ignoreOverrides = ignore;
	}

	/**
	 * Called by the parser once a build config file is parsed and its invocations are cached on the
	 * file. Drops the env var caches that were computed for older invocations so that later lookups
	 * see the new ones.
	 */
	public static void publishInvocations(List<Invocation> invocations) {
		if (invocations == null)
			return;
		DVTLogger.INSTANCE.logDebug("Build configuration parsed: " + invocations.size() + " invocation(s)"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Precompiled database init and load invocations are never saved in the database themselves. */
	public static boolean isSkippedFromPrecompilation(Invocation invocation) {
		if (invocation == null || invocation.getState() == null)
			return true;
		return invocation.getState().isPrecompiledDBInit()
				|| invocation.getState().fKind == BuildConfigParser.InvocationKind.PRECOMPILED_DB_LOAD;
	}

	/** Whether +dvt_enable_parallel_parse asks for more than one parser thread. */
	public static boolean isParallelParseEnabled(IProject project) {
		return getParallelParseThreadCount(project) > 1;
	}

	/** The number of parser threads set by +dvt_enable_parallel_parse; 1 means parsing is not parallel. */
	public static int getParallelParseThreadCount(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.enableParallelParse);
	}

	/** Files added to the build of each project besides those its build configuration names. */
	private static final Map<IProject, Set<File>> additionalFiles = new ConcurrentHashMap<IProject, Set<File>>();

	/** The files added to the build of the project besides those its build configuration names. */
	public static Set<File> getAdditionalFiles(IProject project) {
		return additionalFiles.computeIfAbsent(project, p -> Collections.synchronizedSet(new LinkedHashSet<File>()));
	}

	/** The file path patterns of +dvt_profile_parser: files matching them are profiled while parsed. */
	public static List<String> getParserExcludePatterns(IProject project) {
		return addTrimmedValues(getDirectiveValue(project, Directive.profileParserDirective), new ArrayList<String>());
	}

	/** The -work libraries named by +dvt_precompiled_db_auto_exclude_library. */
	public static Set<String> getExcludedLibraries(IProject project) {
		return addTrimmedValues(getDirectiveValue(project, Directive.precompiledDbAutoExcludeLibrary), new LinkedHashSet<String>());
	}

	/** Adds the non-blank values of a list directive's value, trimmed, to the collection given. */
	private static <C extends Collection<String>> C addTrimmedValues(Object value, C result) {
		if (value instanceof Iterable) {
			for (Object item : (Iterable<?>) value) {
				if (item != null && !item.toString().trim().isEmpty())
					result.add(item.toString().trim());
			}
		}
		return result;
	}

	/**
	 * True if the invocation sets +dvt_precompiled_db_auto_exclude, or one of its files matches a
	 * +dvt_precompiled_db_auto_exclude_path pattern (a simple '*' / '?' pattern on the absolute path).
	 */
	public static boolean isExcludedFromPrecompilation(IProject project, Invocation invocation) {
		if (Boolean.TRUE.equals(getInvocationDirectiveValue(project, invocation, Directive.precompiledDbAutoExclude)))
			return true;
		List<StringMatcher> matchers = new ArrayList<StringMatcher>();
		for (String p : addTrimmedValues(getInvocationDirectiveValue(project, invocation, Directive.precompiledDbAutoExcludePath), new ArrayList<String>()))
			matchers.add(new StringMatcher(p, false, false));
		if (matchers.isEmpty())
			return false;
		for (BuildConfigProperty property : invocation.getProperties()) {
			if (property.getKind() != BuildConfigProperty.PATH)
				continue;
			String path = property.getValue();
			for (StringMatcher m : matchers) {
				if (path != null && m.match(path))
					return true;
			}
		}
		return false;
	}

	/**
	 * The build configuration saved with a precompiled database: the file <code>configName</code>
	 * under <code>dbPath</code>, parsed if it was not parsed yet. A configuration read while another
	 * one is being read this way is not parsed again (the cache stays empty).
	 */
	public static BuildConfigFile readConfigLevel(Path dbPath, String configName, IProject project) {
		BuildConfigFile file = new BuildConfigFile(project, ToolCompat.DVT, dbPath.append(configName).toOSString(), null);
		if (file.exists() && file.getCachedInfo() == null && !readingConfigLevel.get()) {
			readingConfigLevel.set(Boolean.TRUE);
			try {
				BuildConfigParser.parseFile(file, false);
			} finally {
				readingConfigLevel.set(Boolean.FALSE);
			}
		}
		return file;
	}

	/** True when every auto-link root already holds its expanded path. */
	public static boolean isAutoLinkRootsExpanded(IProject project) {
		Map<String, AutoLinkRoot> roots = getAutoLinkRoots(project);
		if (roots == null)
			return true;
		for (AutoLinkRoot root : roots.values()) {
			if (root.getExpandedPath() != null && !root.getExpandedPath().equals(root.getPath()))
				return false;
		}
		return true;
	}

	/** A boolean directive, read from the given properties first, then from the project. */
	public static boolean isDirectiveEnabled(IProject project, List<BuildConfigProperty> properties, Directive directive) {
		return Boolean.TRUE.equals(resolveDirectiveValueInProject(project, properties, directive));
	}

	public static Object getValue(IProject project, Invocation invocation, Directive directive) {
		return getInvocationDirectiveValue(project, invocation, directive);
	}

	/** The +dvt_autoconfig_scan_root directories (COMPILATION_ROOT by default). */
	public static String[] getAutoconfigScanDirs(IProject project, Invocation invocation) {
		return getIncludeListBD(project, invocation).getData().toArray(new String[0]);
	}

	/** A directive's value for the invocation (invocation properties first, then the project). */
	public static Object getDirectiveValue(IProject project, Invocation invocation, Directive directive) {
		return getInvocationDirectiveValue(project, invocation, directive);
	}

	/** True when the project has an active build configuration file that exists. */
	public static boolean canBuild(IProject project) {
		BuildConfigFile file = getActiveBuildConfig(project);
		return file != null && file.exists();
	}

	/**
	 * Parses the active build configuration of the project: always on a full build, otherwise only
	 * when it was not parsed yet. Auto-configuration (+dvt_init_auto) is allowed.
	 */
	public static void buildProject(IProject project, boolean fullBuild) {
		BuildConfigFile file = getActiveBuildConfig(project);
		if (file == null || !file.exists())
			return;
		if (fullBuild || file.getCachedInfo() == null)
			BuildConfigParser.parseFile(file, true);
	}

	/**
	 * Gives the project a batch progress monitor begun with the given amount of work;
	 * clearProgressMonitor drops it once the build is over.
	 */
	public static void initProgressMonitor(IProject project, int totalWork) {
		BatchProgressMonitor monitor = new BatchProgressMonitor();
		monitor.beginTask(project.getName(), totalWork);
		setProgressMonitor(project, monitor);
	}

	/** True when the progress monitor of the project's build was cancelled. */
	public static boolean isAutoconfigCanceled(IProject project) {
		org.eclipse.core.runtime.IProgressMonitor monitor = getProgressMonitor(project);
		return monitor != null && monitor.isCanceled();
	}

	/** The +incdir+ directories of the invocation, in order. */
	public static List<String> getIncdirPaths(IProject project, Invocation invocation) {
		List<String> result = new ArrayList<String>();
		if (invocation == null || invocation.getProperties() == null)
			return result;
		for (BuildConfigProperty property : invocation.getProperties()) {
			if (property.getKind() == BuildConfigProperty.INCDIR && property.getValue() != null)
				result.add(property.getValue());
		}
		return result;
	}
}
