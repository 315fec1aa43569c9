package ro.evvono.vlogdt.model.reflection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceUtils;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.precompiled.PrecompiledDbStats;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	
	private static final String NON_TOP_FILES = "non-top-files";
	
	private RfProjectContent fRfProjectContent = new RfProjectContent();
	
	/**
	 * Shared holder of the predefined language elements.
	 */
	public transient static RfVerilog PREDEFINED_GLOBAL;
	
	private static transient AtomicInteger instanceCounter = new AtomicInteger(0);
	private static transient AtomicInteger debugCounter = new AtomicInteger(0);
	
	private transient IProject project;
	private transient boolean building;
	private transient RfFileDef currentFileDef;
	private transient VlogMacroZone macroZone;
	private transient String buildConfigPath;
	private transient RfMixedLangProject mixedLangProject;
	private transient BuildScope buildScope;
	private transient boolean checksEnabled;
	
	/** The last incremental delta container */
	private transient IncrementalDeltaContainer deltaContainer;
	
	private transient Map<ParserPath, DVTEditor> editorsByPath;
	private transient Map<ParserPath, Set<VlogProblem>> syntacticErrorsByPath;
	private transient Map<ParserPath, Set<VlogProblem>> syntacticWarningsByPath;
	
	private transient Set<RfNamedElement> pendingElements;
	private transient long buildStartTime;
	private transient boolean buildRunning;
	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();
	private transient Deque<IHidHolder> hidHolderStack = new ArrayDeque<IHidHolder>();
	private transient List<RfPort> pendingPorts = new ArrayList<RfPort>();

	private transient List<RfImplicitSignalRequest> implicitSignalRequests = new ArrayList<>();
	private transient RfGUIUtils guiUtils;
	private transient IProgressMonitor progressMonitor;
	private transient RfXvmFactory xvmFactory;
	private transient RfProjectState projectState = RfProjectState.NEW;
	private transient SemanticErrorsCategory semanticErrorsCategory;
	private transient SemanticErrorsTable semanticErrorsTable;

	private transient EncryptedCodeAutoFilter encryptedCodeFilter;
	
	private transient ChangedFilesManager changedFilesManager;

	private transient DVTPFModel formatModel;
	
	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;

	@Override
	public void restoreMixedLangProjectPostElab(IProgressMonitor monitor) {
		try {
			checkBuildCanceled(true);
			FullChecksAndLibs flagFullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = flagFullChecksAndLibs.getFullChecksKind(checksEnabled);
			Map<String, List<String>> tableLibPack = flagFullChecksAndLibs.getLibraryAndPackageNames(checksEnabled);
			boolean activateUnusedSignalsCheck = BuildConfigManager.isUnusedSignalsCheckEnabled(project);
			
			resetPendingState();

			// Imports and class parents were resolved before elaboration; their problems are
			// published first, without waiting for the full checks.
			updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.RESOLVE_IMPORTS, SemanticErrorsCategory.CLASS_PARENTS}, false, false);

			if(fullChecksKind != FullChecksKind.OFF) {
				Collection<RfLibrary> libraries = getLibraries();
				
				// semanticErrorsCategory is set before each check so the problems it reports are
				// filed under that category; updateProblems below publishes all four together.
				semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
				visitLibraries(libraries, fullChecksKind, tableLibPack);
				
				semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				checkUnusedSignals(libraries, fullChecksKind, tableLibPack, true, activateUnusedSignalsCheck);
			}
			
			semanticErrorsCategory = SemanticErrorsCategory.ENCRYPT_PRAGMAS;
			checkEncryptedPragmas();
			
			
			semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
			checkCustomPragmas(compiledFiles.fCompiledFiles);

			Utils.onProjectChanged(this);
			
			updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS, SemanticErrorsCategory.ENCRYPT_PRAGMAS, SemanticErrorsCategory.CUSTOM_PRAGMAS}, 
					false, false);
			
			// The xvm factory is only needed until elaboration ends, so it is released here and
			// set to null so it is not cleaned twice.
			if (xvmFactory != null) {
				xvmFactory.deepClean();
				xvmFactory = null;
			}
		
			
			accept(e -> {
				// Predefined elements are skipped along with their whole subtree; every other
				// element, including duplicates, is descended into.
				if(e.isPredefined()) {
					return false;
				} else {
					if(e instanceof RfDuplicate) {
						return true;
					}
					
					if(e instanceof RfClass) {
						((RfClass) e).getDefaultSpecialization(null);
					}
					
					return true;
				}
			});
			
			// re-attach the open editors to their file definitions
			if(editorsByPath != null &&  !editorsByPath.isEmpty()) {
				for(Map.Entry<ParserPath, DVTEditor> entry : editorsByPath.entrySet()) {
					Utils.getInstance().onFileOpened(getFileDefUsingParserPath(entry.getKey()), entry.getValue());
				}
			}

			refreshOpenEditors();
			
		} catch (BuildCancelException e) {
			return;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} 
	}
	
	@Override
	public void removeMixedLangProject() {
		IProject mixedProject = this.project;
		// Listeners get the removing notification before clean() wipes the state, and the removed
		// notification only after the project is back in NEW state.
		VlogModelManager.getInstance().onProjectRemoving(mixedProject);
		
		clean();
		projectState = RfProjectState.NEW;
		
		VlogModelManager.getInstance().onProjectRemoved(mixedProject);
	}

	public void setSyntacticErrorsMap(Map<ParserPath, Set<VlogProblem>> map) {
		syntacticErrorsByPath = map;
	}

	public Map<ParserPath, Set<VlogProblem>> getSyntacticErrorsMap() {
		return syntacticErrorsByPath;
	}

	public void setSyntacticWarningsMap(Map<ParserPath, Set<VlogProblem>> map) {
		syntacticWarningsByPath = map;
	}

	public Map<ParserPath, Set<VlogProblem>> getSyntacticWarningsMap() {
		return syntacticWarningsByPath;
	}
	
	/**
	 * @return a list containing all non-standard syntactic errors and warnings
	 */
	public List<VlogProblem> getNonStandardSyntacticIssues() {
		List<VlogProblem> nonStandardProblems = new ArrayList<>();
		
		List<VlogProblem> nsErrors = collectNonStandardProblems(syntacticErrorsByPath);
		if(nsErrors != null) {
			nonStandardProblems.addAll(nsErrors);
		}

		List<VlogProblem> nsWarnings = collectNonStandardProblems(syntacticWarningsByPath);
		if(nsWarnings != null) {
			nonStandardProblems.addAll(nsWarnings);
		}
		return nonStandardProblems;
	}
	
	public Collection<RfSemanticError> getNonStandardSemanticIssues() {
		List<RfSemanticError> nonStandard = new ArrayList<>();

		for (SemanticErrorsCategory category : IRfSingleLangProject.SemanticErrorsCategory.values()) {
			// All categories are scanned, so semanticErrorsTable must already be set, as it is
			// once clean() has run.
			Map<String, SemanticErrorsTable.ErrorsAndWarnings> errorsMap = semanticErrorsTable.getErrorsByFile(category);
			Collection<RfSemanticError> collectNonStandardErrors = collectNonStandardErrors(errorsMap);
			if (collectNonStandardErrors != null) {
				nonStandard.addAll(collectNonStandardErrors);
			}
		}
		
		return nonStandard;
	}

	private Collection<RfSemanticError> collectNonStandardErrors(Map<String, SemanticErrorsTable.ErrorsAndWarnings> errorsMap) {
		// Null is returned, not an empty list, when there is nothing to scan; callers test for
		// null before adding.
		if (errorsMap == null || errorsMap.isEmpty()) {
			return null;
		}
		
		List<RfSemanticError> nonStandard = new ArrayList<>();
		
		for (SemanticErrorsTable.ErrorsAndWarnings errWarn : errorsMap.values()) {
			if (errWarn == null || errWarn.isEmpty()) {
				continue;
			}
			
			for (Set<RfSemanticError> errorsForFile : errWarn.errorsByPath.values()) {
				if (errorsForFile == null || errorsForFile.isEmpty()) {
					continue; 
				}
				
				for (RfSemanticError error : errorsForFile) {
					// A problem counts as non-standard only when its raw message, from
					// getMessage(false), begins with the NON_STANDARD_ prefix.
					if (error.getMessage(false).startsWith("NON_STANDARD_")) {
						nonStandard.add(error);
					}
				}
			}
			
			for (Set<RfSemanticError> warningsForFile : errWarn.warningsByPath.values()) {
				if (warningsForFile == null || warningsForFile.isEmpty()) {
					continue;
				}
				
				for (RfSemanticError warning : warningsForFile) {
					if (warning.getMessage(false).startsWith("NON_STANDARD_")) {
						nonStandard.add(warning);
					}
				}
			}
		}
		
		return nonStandard;
	}

	/**
	 * @param map a map that associates a parser path with a set of problems
	 * 
	 * @return a list containing all non-standard problems that were read from the given map
	 */
	private List<VlogProblem> collectNonStandardProblems(Map<ParserPath, Set<VlogProblem>> map) {
		// A map that was never set, or was reset to null by resetState, gives null rather than an
		// empty list.
		if(map == null) {
			return null;
		}
		
		List<VlogProblem> nonStandard = new ArrayList<>();
		
		for (Set<VlogProblem> errors : map.values()) {
			// Each set in the map must be non-null; unlike collectNonStandardErrors, there is no
			// null or empty check here.
			for (VlogProblem problem : errors) {
				if(problem.getMessage(false).startsWith("NON_STANDARD_")) {
					nonStandard.add(problem);
				}
			}
		}
		
		return nonStandard;
	}
	
	private void resetState() {
		if (DVTLogger.INSTANCE.isDebugMode()) {
			debugCounter.set(0);
		}
		usageBeforeDeclarationScope = null;
		
		// buildRunning is set to true even though the rest of this method tears state down; it is
		// never cleared in this file.
		buildRunning = true;
		// reset trackers
		hidHolderStack = new ArrayDeque<IHidHolder>();
		pendingPorts = new ArrayList<RfPort>();
		implicitSignalRequests = new ArrayList<>();
		building = false;
		deltaContainer = null;
		// clean the encrypted code filter
		encryptedCodeFilter = null;
		if(changedFilesManager != null) {
			changedFilesManager.clearFiles();
		}
		changedFilesManager = null;
		
		if(pendingElements != null) {
			pendingElements.clear();
		}
		pendingElements = null;
		// clear the switch library listener
		setSwitchLibraryListener(null);
		
		// reset the default library declaration to "work"
		cfgDefaultLibraryDecl("work");
		currentFileDef = null;		
		
		// The element tree is cleaned before the xvm factory so that the factory's content is
		// released after the elements that point into it.
		deepClean();
		// destroy content stored in XvmFactory
		if (xvmFactory != null) {
			xvmFactory.deepClean();
			xvmFactory = null;
		}
		// reset the scope stack
		buildScope.clear();
		syntacticErrorsByPath = null;
		syntacticWarningsByPath = null;

		// Build config parameters are applied only after the scope stack and syntactic maps are
		// cleared, so the new settings start from an empty state.
		configureFromBuildConfig(checksEnabled);// Set build config params
		
		semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
		resetDefaultScope();
		
		if(formatModel != null) {
			formatModel.dispose();
			formatModel = null;
		}
		
		fRfProjectContent.fInvocationIndicesByPath = new HashMap<>();
		if(fRfProjectContent.fModulesNamesByLibrary != null) {
			// Each inner per-library map is emptied before the outer map, so any holder still
			// referencing an inner map also sees it empty.
			for(Map.Entry<?, ?> entry : fRfProjectContent.fModulesNamesByLibrary.entrySet()) {
				Map<?, ?> value = (Map<?, ?>) entry.getValue();
				value.values().clear();
				value.clear();
			}
			fRfProjectContent.fModulesNamesByLibrary.clear();
		}
		fRfProjectContent.fModulesNamesByLibrary = null;
		
		mixedLangProject.cleanElaborationManagers();
	}

	@Override
	public void clean() {
		resetState();
		// clean() also drops semantic problems and the precompiled caches; initForParallelParse
		// resets only the build state and keeps them.
		resetSemanticErrorsTable();
		
		PREDEFINED_GLOBAL.cleanUserDefinedSystemMethods();
		ReparseInfo.ReparseElement.clearCache();
		PrecompiledDBUtils.clearProjectCache(getProject());
		PrecompiledDBUtils.clearProjectState(getProject());
	}
	
	public void initForParallelParse() {
		resetState();
	}
	
	public void resetSemanticScopeStack() {
		while(!buildScope.isEmpty()) {
			buildScope.pop();
		}
	}
	
	/**
	 * Pushes a new scope
	 * @param defFile the definition this scope corresponds to
	 * @param element the scope 
	 */
	public void pushScope(RfDefElement defFile, RfNamedElement element) {
		pushScope(defFile, element, false);
	}
	
	/**
	 * Pushes a new scope
	 * @param defFile the definition this scope corresponds to
	 * @param element the scope
	 * @param indicesStackFlag whether to push a new index to indices stack
	 */
	public void pushScope(RfDefElement defFile, RfNamedElement element, boolean indicesStackFlag) {
		buildScope.push(element);
		if (indicesStackFlag) {
			// The index push is optional; a caller that passes true must later leave through
			// enterFileScopeOptional with removeIndex true, or the indices stack stays unbalanced.
			buildScope.pushIndex();
		}
		RfDefElement defElement = defFile;
		// A definition already on the file's stack is reused as is; otherwise it is first added as
		// a child def and the returned element becomes the physical scope.
		if(!currentFileDef.stackContains(defFile)) {
			defElement = currentFileDef.addChildDef(defFile);
		}
		currentFileDef.pushPhysicalScope(defElement);
	}	
	
	/**
	 * Leaves the given scope, making the def file of the given definition the current one
	 * @param defFile the definition whose def file becomes current
	 * @param element the scope that we leave from
	 */
	private void enterDefScope(RfDefElement defFile, RfNamedElement element) {
		// Pending duplicate scopes for this element are closed before the regular scope stack is
		// unwound.
		if(getCountDuplicateScopes() > 0) {
			popDuplicateScope(element);
		}
		// The def file becomes current before popping, so the physical scopes are popped from that
		// file's stack, not the previous one.
		currentFileDef = defFile.getDefFile();
		popScopeUntil(currentFileDef, buildScope, element);
	}
	
	/**
	 * Called when leaving a file scope
	 * @param instanceFile the file instance that we leave from
	 * @param element the file scope
	 */
	private void enterFileScope(IDVTFileInstance instanceFile, RfNamedElement element) {
		enterFileScopeOptional(instanceFile, element, false);
	}
	
	/**
	 * Called when leaving a file scope
	 * @param instanceFile the file instance that we leave from
	 * @param element the file scope
	 * @param removeIndex		Remove the index from indices stack
	 */
	private void enterFileScopeOptional(IDVTFileInstance instanceFile, RfNamedElement element, boolean removeIndex) {
		if(getCountDuplicateScopes() > 0) {
			popDuplicateScope(element);
		}
		// Same ordering as in enterDefScope: the file def is switched first so popScopeUntil works
		// on the stack of the file being left.
		currentFileDef = getFileDefForInstance(instanceFile);
		if (removeIndex) {
			buildScope.popIndex();
		}
		popScopeUntil(currentFileDef, buildScope, element);
	}
	
	/*
	 * Pops scopes (and the matching physical scopes) until the given element is removed
	 */
	private static void popScopeUntil(RfFileDef fileDef, BuildScope importManager, RfNamedElement element) {
		// Fast path: the element is on top, so exactly one logical scope and one physical scope
		// are removed.
		if (importManager.peek() == element) {
			importManager.pop();
			fileDef.popPhysicalScope();
		} else if(importManager.elementStack.contains(element)) {
			while (true) {
				RfNamedElement popped = importManager.pop();
				fileDef.popPhysicalScope();
				// The loop also stops when either stack runs out, so an element missing from the
				// physical scopes cannot drain past the bottom.
				if (popped == element || fileDef.physicalScopeIsEmpty() || importManager.isEmpty()) {
					break;
				}
			}
		}
	}
	
	
	public void remove(IVlogModule module) {
		removeFile(module.getFile());
	}
	
	private void resetSemanticErrorsTable() {
		semanticErrorsTable = new SemanticErrorsTable();
		Utils.getInstance().clearProblems(project);
	}

	public RfProjectContent precompiledDbLoad(Invocation invocation, PrecompiledDbStats stats, String libName) throws PersistenceBase.PrecompiledDbLoadFailException  {
		
		checkBuildCanceled(true);
		
		BuildConfigManagerCommon.PrecompileGlobalMode precompileGlobalMode = BuildConfigManager.getPrecompileGlobalMode(project);
		BuildConfigManagerCommon.PersistenceModeWrapper mode = null;

		// In auto or vendor load mode, the library name recorded on the invocation is used unless
		// the precompiled DB init flag is set; in every other case the libName argument is used.
		if(  precompileGlobalMode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD, 
																BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD)  &&
			 !BuildConfigManager.isPrecompiledDbInit(invocation) ) {
			mode = BuildConfigManagerCommon.PersistenceModeWrapper.createDbLoadForLibrary(invocation, invocation.getPrecompiledLibName());
		} else {
			mode = BuildConfigManagerCommon.PersistenceModeWrapper.createDbLoadForLibrary(invocation, libName );
		}
		
		
		String projectName = BuildConfigManager.resolvePersistencePath(project, "", false, mode);
		stats.projectName						= projectName;
		
		logToBuildConsole(DVTStringUtil.concat(new Object[]{"Loading precompiled database ",projectName," ..."}), false);
		
		long t = System.currentTimeMillis();
		
		Persistence persistence					= RfManager.getInstance().getPersistence(project);
		// Compiled files are restored before the project, so the project restore can refer to
		// them.
		persistence.restoreCompiledFiles(this, mode);
		persistence.restoreProject		(this, progressMonitor, null, mode);		
		
		PropertiesManager.setProperty(BuildConfigManager.getActiveBuildConfigFile(project), PropertyTypes.DEFAULT_EDITOR, "ro.evvono.dvt.ui.editor.BuildConfigEditor");

		stats.compileTime						= System.currentTimeMillis() - t;
		

		// Returns this project's own content, now filled by the restore, not a separate copy.
		return (RfProjectContent) getRfProjectContent();
	}

	public void precompiledDbSave(boolean report) {

		ActiveBuildConfig acb  		= BuildConfigManager.getCurrentBuildConfig(project);
		Persistence persistence		= RfManager.getInstance().getPersistence(project);
		BuildConfigManagerCommon.PrecompileGlobalMode mode 	= BuildConfigManager.getPrecompileGlobalMode(project);
		long precompiledDBSaveStart 	= System.currentTimeMillis();
		
		// Holds the save-in-progress flag; the per-library loop checks it and throws
		// BuildCancelException once it is false, and finally clears it.
		AtomicBoolean shouldSave = new AtomicBoolean(true);
		try {
			// Precompile the complete project
			if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE) {	
				
				String pathName = BuildConfigManager.getPrecompiledSaveRoot(project);
				
				if(report)
					logToBuildConsole("Precompiled database save in "+pathName, false);
				
				PrecompiledDbStats stats = new PrecompiledDbStats(pathName);
				VlogPrecompiledDBUtils.precompileAllLibraries(this, persistence, acb, stats);
				

				if(report)
					logToBuildConsole("Precompiled database save after ["+(System.currentTimeMillis()-precompiledDBSaveStart)+" ms]", false);
				
			} else if(mode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE, BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE)) { 
				
				PersistenceUtils.reportSaveInProgress(project, shouldSave);
								
				String saveLibPath				= BuildConfigManager.resolvePersistencePath(project, "", false, BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary());
				
				PrecompiledAutoDebugUtils.INSTANCE.configureVerbosity(BuildConfigManager.getPrecompiledDbVerbosity(project));
				PrecompiledAutoDebugUtils.INSTANCE.initDebugging(saveLibPath);
				
				Set<String> preload = VlogPrecompiledDBUtils.getPrecompiledLibraryNames(this);
				for(RfLibrary lib : getLibraries()) {
					String libName		= lib.getName();
					long libPrecompStart 	= System.currentTimeMillis();
				
					//No need to save stdlibs.
					if(libName.equals("<std>"))
						continue;
					
					if(!shouldSave.get())
						throw new BuildCancelException();
					
					
					java.nio.file.Path libPath 	= Paths.get(saveLibPath,libName); 
					Files.createDirectories(libPath);
					PrecompiledDbStats stats = new PrecompiledDbStats();
					stats.projectName			= libPath.toString();
					
					if(report) {
							
						if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE)
							logToBuildConsole("Auto precompiled database save in "+libPath.toString(), false);
						else if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE)
							logToBuildConsole("Precompiled database save for "+libName, false);
					}
					
					// Libraries that were preloaded from a precompiled database only have their
					// compiled file list written and are not precompiled again.
					if(preload.contains(libName)) {
						VlogPrecompiledDBUtils.writeCompiledFiles(libName, this);
					} else {

						// Precompile library libName
						if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE) {
							VlogPrecompiledDBUtils.precompileLibraryWithFilter(libName, this, persistence, acb, stats);
						} else if( mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE) {
							VlogPrecompiledDBUtils.precompileLibrary(libName, this, persistence, acb, VlogPrecompiledDBUtils.CopyType.FILTER, 1, true, true, stats);
						}
					}
					persistence.markDirty();
					// stats.size is set to the elapsed milliseconds for this library; the report
					// line below prints it as the save time.
					stats.size = System.currentTimeMillis() - libPrecompStart;
					if(report)
						logToBuildConsole("Precompiled database save after ["+stats.size+" ms]. CopyReflection time was [" +stats.loadTime+ " ms]", false);
				}

				if(!BuildConfigManagerCommon.saveBuildConfig(BuildConfigManagerCommon.getActiveBuildConfig(project), 
						(Path) Path.fromPortableString(saveLibPath))) {
					DVTLogger.INSTANCE.logError("Error: Failed to serialize Build Config for precompile auto.");
				}
				
				if(report)
					logToBuildConsole("Total precompiled database save time ["+(System.currentTimeMillis()-precompiledDBSaveStart)+" ms]", false);
			}

			if (report) {
				PersistenceUtils.reportSaveFinished();
			}
		} catch (BuildCancelException cancel) {
			throw cancel;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Cleared in every case so that a loop still checking this flag stops after the save
			// has ended.
			shouldSave.set(false);
			PrecompiledAutoDebugUtils.INSTANCE.configureVerbosity(IBuildConfigParserConstants.PrecompiledDbDebugVerbosity.DISABLED);
			DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.PRECOMPILED_DB_ERRORS.getId()).refresh(project);
			DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.PRECOMPILED_DB_WARNINGS.getId()).refresh(project);
			
			DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.PRECOMPILED_DB_ERRORS.getId()).refresh(project);
			DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.PRECOMPILED_DB_WARNINGS.getId()).refresh(project);
		} 
	}
	
	/**
	 * Called after the build in all files is complete. Resolves the imports, the pending ports and
	 * implicit signals, and the class parents.
	 * 
	 * @param showDebugInformation whether to log the duration of each step
	 */
	public void postFullBuild(boolean showDebugInformation) {
		try {
			if(showDebugInformation) {
				logToBuildConsole("Performing post full build actions ...", false);
			}
			currentFileDef = null;	
			guiUtils.resetTimer();
			int step = 1;
			final String logMessageHeader = "Performing post full build step ";
			
			checkBuildCanceled();
			
			configureParserPaths();
	
			EncryptedCodeAutoFilter f = getEncryptedCodeAutoFilter();
			if (f != null) {
				f.clear();
			}
			// clear() runs on every build, but encrypted elements are collected only when
			// auto-filtering is enabled.
			if (f != null && f.hasEnabledEncryptedCodeAuto()) {
				collectEncryptedCodeElements();
			}
						
			buildStartTime = System.currentTimeMillis();
			cleanPreprocessingComments();

			registerFileDefinitions();
			
			if(showDebugInformation) {
				// step is incremented after it is used, so the messages are numbered 1 (SRI), 2
				// (RI) and 3 (RCP), and each reports the time since buildStartTime was last reset.
				logToBuildConsole(logMessageHeader + step++ + " (SRI) [" + (System.currentTimeMillis() - buildStartTime) + " ms] ...", true);
			}
			
			// Resolve imports
			buildStartTime = System.currentTimeMillis();
			
			semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
			// Old import problems for all files (null file filter) are cleared before the imports
			// are resolved again, so each build reports fresh results.
			semanticErrorsTable.clearForFiles(semanticErrorsCategory, this, null);

			resolveImports(false, true, false);
			
			// Pending ports depend on resolved imports, so they are processed only after
			// resolveImports.
			try { // Process the pending ports, if any
				for (RfPort port : pendingPorts) {
					internalAdjustInterfaceStructPort(port);
				}
			} finally {
				// Clean pending ports, to start with a clean state
				pendingPorts = new ArrayList<RfPort>();
			}
			
			// process pending implicit signal requests if any
			try {
				for (RfImplicitSignalRequest implicitRequest : implicitSignalRequests) {
					RfInstanceHolder.internalAddImplicitSignal(implicitRequest, this);
				}
			} finally {
				// Replaced even when a request fails, like the pending ports above.
				implicitSignalRequests = new ArrayList<>();
			}

			if(showDebugInformation) {
				logToBuildConsole(logMessageHeader + step++ + " (RI) [" + (System.currentTimeMillis() - buildStartTime) + " ms] ...", true);
			}
			// Resolve the class parents
			buildStartTime = System.currentTimeMillis();
			semanticErrorsCategory = SemanticErrorsCategory.CLASS_PARENTS;
			semanticErrorsTable.clearForFiles(semanticErrorsCategory, this, null);
			
			// Class parents are resolved last, after imports and implicit signals are in place.
			resolveClassParents(this);
			
			if(showDebugInformation) {
				logToBuildConsole(logMessageHeader + step++ + " (RCP) [" + (System.currentTimeMillis() - buildStartTime) + " ms] ...", true);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
}
