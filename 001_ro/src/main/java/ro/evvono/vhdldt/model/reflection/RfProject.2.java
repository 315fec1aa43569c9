package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.QFileCompileInfo;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.views.VhdlQuickViewersUtil;
import ro.evvono.vhdldt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.vhdldt.utils.Utils;

/**
 * VHDL project model: holds the libraries, the compiled files and the build state.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	/**
	 * Library name that holds files opened outside the configured build; only files of this
	 * library are dropped when their editor is disconnected.
	 */
	private static final String nonTopFiles = "non-top-files";

	/**
	 * BEGIN - data fields to be serialized on disk
	 */
	private RfProjectContent fRfProjectContent = new RfProjectContent();

	/**
	 * END - data fields to be serialized on disk
	 * 
	 * All the fields below are 'transient'.
	 */

	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();
	private transient RfFileDef currentFileDef;

	private transient long changeStamp;

	private transient long checkStamp;

	private transient long changeStamp2;

	private transient long lastBuildTimestamp;

	private transient IncrementalDeltaContainer deltaContainer;

	private transient boolean initialized;

	private transient boolean elaborationRunning;
	
	private transient IProject project;
	private transient boolean analysed;

	private transient Map<ParserPath, DVTEditor> openEditors;

	private transient Deque<RfNamedElement> scopeStack;

	/**
	 * The active build configuration, stored at the end of a build.
	 */
	private transient String buildConfig;
	private transient boolean buildInProgress;

	private transient RfGUIUtils fGUIUtils;

	private transient IProgressMonitor buildProgressMonitor;

	private transient SemanticErrorsCategory semanticErrorsCategory;

	/**
	 * Semantic errors per category; created by resetSemanticErrors.
	 */
	private transient SemanticErrorsTable semanticErrorsTable;

	private transient FileReferenceGraph fileReferenceGraph;

	
	@Override
	public void disconnectFileFromDocument(ParserPath path) {
		try {
			RfFileDef rfFileDef = getFileDefUsingParserPath(path);

			// A path with no file def still has its editor entry removed, so the open editors map
			// never keeps an entry for a file the model does not know.
			if (rfFileDef == null) {
				if (openEditors != null) {
					openEditors.remove(path);
				}
				return;
			}

			// The file def is detached from the document before any removal, so later edits no
			// longer move its positions.
			rfFileDef.disconnectPositionFromDocument();

			if (openEditors != null) {
				openEditors.remove(path);
			}

			// Only non-top files are really removed; files of other libraries stay in the model
			// after their editor closes.
			removeNonTopFileDef(path, rfFileDef);
		} catch (Exception e) {
			// Any failure is logged and swallowed so closing an editor never throws.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Remove file def from non-top-files library
	 * 
	 * @param path
	 * @param rfFileDef
	 */
	private void removeNonTopFileDef(ParserPath path, RfFileDef rfFileDef) {
		try {
			// Only files of the 'non-top-files' library are removed
			if (!nonTopFiles.equals(rfFileDef.getLibraryName())) {
				return;
			}

			RfLibrary lib = getLocalLibrary(nonTopFiles);
			if (lib == null) {
				return;
			}

			// cancel the editor wait job
			VhdlQuickViewersUtil.getInstance().removeWaitEditorJob((IFile) rfFileDef.getFileAdapter());

			// clean the file
			cleanFile(path, null);

			// remove the file's dirty elements
			lib.removeDirtyElements(path, this);
			
			// Remove all the semantic errors
			for (SemanticErrorsCategory category : SemanticErrorsCategory.values()) {
				// Errors are removed for every category, not just the current one, because the
				// file no longer belongs to the project model.
				semanticErrorsTable.removeForPaths(category, this, Collections.singletonList(path));
			}
			// Remove any build errors
			Utils.clearBuildErrors(this);
			// All project markers are dropped and then rebuilt from the semantic errors table, so
			// markers of the removed file do not survive.
			Utils.removeProblemMarkers(project);
			
			updateProblemMarkers(SemanticErrorsCategory.values(), false, false);

			// clear the file's syntax errors
			List segments = Collections.emptyList();
			// Passing the same empty list for all three segment kinds clears every syntax error
			// shown for the file.
			SyntaxErrorsManager.getInstance().reportSyntaxErrors(0, 2, rfFileDef.getFileAdapter(), segments, segments,
					segments);

			// 1. Remove file from map: RfProjectContent==>fParserPath2FileDefMap
			if (fRfProjectContent.fParserPath2FileDefMap != null) {
				fRfProjectContent.fParserPath2FileDefMap.remove(path);
			}

			// 2. Remove file from map: RfCompiledFiles==>fCompiledFiles
			if (compiledFiles.fCompiledFiles != null) {
				compiledFiles.fCompiledFiles.remove(path);
			}

			// The library is taken off the scope stack before the emptiness check, so an emptied
			// library is not left reachable as a scope.
			scopeStack.remove(lib);

			Collection<?> members = lib.getMembers();
			// Case: 'non-top-files' is now empty
			if (members == null || members.isEmpty()) {
				// 3. Remove 'non-top-files' library from map:
				// RfProjectContent==>fLibraries
				fRfProjectContent.fLibraries.remove(nonTopFiles);
			}
			
			DVTViewManager.getCommonInstance().notifyBuildEvent(BuildEvents.INCREMENTAL_BUILD, project,
					ViewsUtils.AFFECTED_VIEWS);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public RfFileDef getFile(IResource resource) {
		ParserPath fParserPath = DVTFileUtils.getInstance().toParserPath(resource);
		if (fParserPath == null) {
			return null;
		}

		return getFile(fParserPath);
	}

	@Override
	public RfFileDef getFile(ParserPath parserPath) {
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}

		if (parserPath == null) {
			return null;
		}

		return fRfProjectContent.fParserPath2FileDefMap.get(parserPath);
	}

	private void resetSemanticErrors() {
		// A new table drops the errors of all categories, and the project markers are removed so
		// they match the empty table.
		semanticErrorsTable = new SemanticErrorsTable();
		Utils.removeProblemMarkers(project);
	}

	public void setElaborationEnabled(IncrementalElaborationKind fIncrementalElaborationKind) {
		fRfProjectContent.fIncrementalElaborationKind = fIncrementalElaborationKind;
	}

	/**
	 * Returns the initialized flag; the method name describes the caller's use, not the field.
	 */
	public boolean disableMissingOthersChoice() {
		return initialized;
	}

	public boolean disableRedundantOthersChoice() {
		return elaborationRunning;
	}

	/**
	 * Resolves the uses after a full build.
	 * 
	 * @param logMessages
	 */
	public void postFullBuild(boolean logMessages) {
		try {
			// The current file is cleared so the resolve step does not attribute errors to the
			// last parsed file.
			currentFileDef = null;
			fGUIUtils.resetTimer();
			int buildStep = 1;
			long buildTimeInMillis = 0;
			long time = System.currentTimeMillis();

			this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;

			// Reset the errors of this category for all files
			semanticErrorsTable.removeForPaths(semanticErrorsCategory, this, null);

			// Configured parser paths must be loaded before resolving uses, which reads them.
			loadConfiguredParserPaths();

			// Resolve uses
			resolveUses(this, false, false, false);

			buildTimeInMillis = System.currentTimeMillis() - time;

			if (logMessages) {
				// buildStep starts at 1 and is only incremented here, so this message always
				// reports step 1.
				reportToBuildConsole("Performing post full build step " + (buildStep++) + " (VHDL - RU) ["
						+ buildTimeInMillis + " ms] ...", true);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolves the uses and then the types of the libraries (mixed language
	 * build, before elaboration).
	 * 
	 * @param fullChecksAndLibs
	 * @param logMessages
	 */
	public void postMixedLangFullBuildPreElab(FullChecksAndLibs fullChecksAndLibs, boolean logMessages) {
		try {
			long buildTimeInMillis = 0;
			// Throws BuildCancelException when the build was canceled; it is caught below and
			// nothing is logged.
			checkBuildCanceled(true);

			DVTThreadDumpCollectorAttributes threadDumpAttributes = BuildConfigManager
					.getThreadDumpAttributes(getProject());
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RU)) {
				DVTThreadDumpCollector.resume(
						threadDumpAttributes.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RU),
						"Start (VHDL - RU) build stage...");
			}

			long time = System.currentTimeMillis();

			// The category is set before each stage so errors reported during that stage are filed
			// under it.
			this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;

			resolveUses(this, true, true, true);

			buildTimeInMillis = System.currentTimeMillis() - time;

			if (logMessages) {
				reportToBuildConsole("Performing mixed post full build step (VHDL - RU) [" + buildTimeInMillis
						+ " ms] ...", true);
			}
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RU)) {
				DVTThreadDumpCollector.pause("Finish (VHDL - RU) build stage...");
			}

			// RESOLVE_USES markers are published right after that stage, before type resolution
			// starts.
			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_USES }, true,
					logMessages);

			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
			Map<String, Set<String>> fillChecksLibs = fullChecksAndLibs.getLibraryAndPackageNames(false);
			Collection<RfLibrary> libraries = getLibraries();
			boolean enableBJandBE = BuildConfigManager.isFlagBJ(project);

			// With full checks on, all libraries are resolved with the configured filter; with
			// checks off, only the predefined library work of the second helper runs. Predefined
			// libraries are resolved last in both branches.
			if (fullChecksKind != FullChecksKind.OFF) {
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT),
							"Start (VHDL - RT) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;

				resolveLibraries(libraries, true, true, true, fullChecksKind, fillChecksLibs, enableBJandBE);

				// resolve predefined libraries
				resolvePredefinedLibraries(libraries);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - RT) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - RT) build stage...");
				}
			} else {
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT),
							"Start (VHDL - RT) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;

				resolvePredefinedLibraries2(libraries);

				resolvePredefinedLibraries(libraries);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - RT) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RT)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - RT) build stage...");
				}
			}
		} catch (BuildCancelException e) {
			// build was cancelled by user
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void resolvePredefinedLibraries(Collection<RfLibrary> libraries) {
		if (libraries == null) {
			return;
		}

		boolean enableBJandBE = BuildConfigManager.isFlagBJ(project);

		for (RfLibrary library : libraries) {
			if (library.isPredefined()) {
				// Each predefined library gets its own executor, and the finally block shuts it
				// down even if resolution throws.
				initExecutorService(true);
				try {
					ConfigInfo configInfo = new ConfigInfo(analysed, this, library, enableBJandBE, getToolCompat());
					configInfo.setElabContext(
							ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, null, getELManager()));
					// Predefined libraries are always resolved with FULL checks and no library
					// filter, whatever the project setting.
					library.resolveHids(configInfo, true, true, false, FullChecksKind.FULL, null);
				} finally {
					shutdownExecutorService();
				}
			}
		}
	}

	public void postMixedLangFullBuildPostElab(FullChecksAndLibs fullChecksAndLibs, boolean logMessages) {
		try {
			long buildTimeInMillis = 0;
			checkBuildCanceled(true);

			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
			Map<String, Set<String>> fillChecksLibs = fullChecksAndLibs.getLibraryAndPackageNames(false);
			DVTThreadDumpCollectorAttributes threadDumpAttributes = BuildConfigManager
					.getThreadDumpAttributes(getProject());

			if (fullChecksKind != FullChecksKind.OFF) {
				Collection<RfLibrary> libraries = getLibraries();
				boolean enableBJandBE = BuildConfigManager.isFlagBJ(project);

				// ------------------------------------------------------------------------------------

				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RD)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RD),
							"Start (VHDL - RD) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;

				processLibraries(libraries, fullChecksKind, fillChecksLibs);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - RD) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_RD)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - RD) build stage...");
				}

				//
				// ................................ USAGE of
				// SIGNALS...
				//
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_US)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_US),
							"Start (VHDL - US) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				this.semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;

				checkUnused(libraries, fullChecksKind, fillChecksLibs, false, true, enableBJandBE, null);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - US) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_US)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - US) build stage...");
				}
				//
				// ................................ USAGE BEFORE
				// DECLARATION of
				// SIGNALS...
				//
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_USBD)) {
					DVTThreadDumpCollector.resume(
							threadDumpAttributes
									.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_USBD),
							"Start (VHDL - USBD) build stage...");
				}

				buildTimeInMillis = System.currentTimeMillis();

				// USBD reuses the UNUSED_SIGNALS category, so its errors are published together
				// with the unused-signal errors.
				this.semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;

				visitLibraries(getLibraries(), fullChecksKind, fillChecksLibs);

				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				if (logMessages) {
					reportToBuildConsole("Performing mixed post full build step (VHDL - USBD) [" + buildTimeInMillis
							+ " ms] ...", true);
				}
				if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_USBD)) {
					DVTThreadDumpCollector.pause("Finish (VHDL - USBD) build stage...");
				}
			}

			//
			// ------------------------------------------- CUSTOM
			//
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_CP)) {
				DVTThreadDumpCollector.resume(
						threadDumpAttributes.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_CP),
						"Start (VHDL - CP) build stage...");
			}
			buildTimeInMillis = System.currentTimeMillis();

			this.semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;

			if (processCustomPragmas(getRfCompiledFiles().fCompiledFiles) && logMessages) {
				buildTimeInMillis = System.currentTimeMillis() - buildTimeInMillis;

				reportToBuildConsole("Performing mixed post full build step (VHDL - CP) [" + buildTimeInMillis
						+ " ms] ...", true);
			}
			if (threadDumpAttributes.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VHDL_CP)) {
				DVTThreadDumpCollector.pause("Finish (VHDL - CP) build stage...");
			}

			// Markers for all post-elaboration categories are published in one call once every
			// stage has run.
			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_TYPES,
					SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS,
					SemanticErrorsCategory.CUSTOM_PRAGMAS }, true, logMessages);

			// Skipped when the build was canceled
			if (buildProgressMonitor == null || !buildProgressMonitor.isCanceled()) {
				Utils.generateAutoConfig(this, false, DVTStartupConstants.autoConfigEnabled.get(), false);
			}

			// Name checker warnings are always reported, even after a canceled build.
			reportNameCheckerWarnings(compiledFiles.fCompiledFiles, 1);

			// synchronize the open editors
			if (openEditors != null && !openEditors.isEmpty()) {
				// Editors are synchronized before refreshOpenEditors so the refresh works on the
				// rebuilt file defs.
				for (java.util.Map.Entry<ParserPath, DVTEditor> entry : openEditors.entrySet()) {
					Utils.synchronizeEditor(getFileDefUsingParserPath(entry.getKey()), entry.getValue());
				}
			}

			refreshOpenEditors();

			DVTProblemsUiUpdater problemsUpdater = DVTProblemsUiUpdaterRegistry
					.getUpdater(VhdlProblemCategories.BUILD.getId());

			problemsUpdater.updateProject(this.project);
			// The problems view is updated first and then reset, in this order.
			problemsUpdater.resetProject(this.project);
		} catch (BuildCancelException e) {
			// build was cancelled by user
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// This cleanup runs on success, cancel and error, so the build is always marked
			// finished and the monitor released.
			buildInProgress = false;
			Utils.endBuild(this);
			DVTMixedLangModelManager.getInstance().fireBuildStatus(isBuildCanceled());
			this.setBuildProgressMonitor(null);
			// The active configuration is stored only after the build ends, so it names the
			// configuration that was last built.
			this.buildConfig = BuildConfigManager.getActiveBuildConfigName(project);
		}
	}

	public List<QFileCompileInfo> getQFileCompileInfos(ParserPath path, boolean direction, boolean recurse) {
		// Returns null, not an empty list, while no reference graph exists.
		return (fileReferenceGraph==null) ? null : fileReferenceGraph.getQFileCompileInfos(path, direction, recurse);
	}

	private void checkUsageBeforeDeclaration(IncrementalDeltaContainer deltaContainer, FullChecksKind intersectionData,
			Map<String, Set<String>> intersectionLibraries) {
		try {
			Map<Class<?>, Collection<RfNamedElement>> elements = deltaContainer.firstLevelElements;
			// Identity set: elements are deduplicated by reference, not by equals, so two distinct
			// elements that compare equal are both visited.
			Set<Object> visitedHids = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

			if (elements != null && !elements.isEmpty()) {
				for (Collection<RfNamedElement> values : elements.values()) {
					if (values != null && !values.isEmpty()) {
						for (RfNamedElement hid : values) {
							Set<String> fillLibraries = null;

							if (intersectionLibraries != null) {
								RfLibrary library = hid.getEnclosingLibrary();
								if (library == null) {
									continue;
								}
								String libraryName = library.getName();
								// LIBS keeps only listed libraries and NOT_LIBS skips listed ones;
								// for example with libraries {work} and LIBS, an element of lib2
								// is skipped, while with NOT_LIBS an element of work is skipped.
								if ((intersectionData == FullChecksKind.LIBS
										&& !intersectionLibraries.containsKey(libraryName))
										|| (intersectionData == FullChecksKind.NOT_LIBS
												&& intersectionLibraries.containsKey(libraryName))) {
									continue;
								}
								fillLibraries = intersectionLibraries.get(libraryName);

								// With PKGS a library must have at least one package name listed,
								// otherwise its elements are skipped.
								if (intersectionData == FullChecksKind.PKGS
										&& (fillLibraries == null || fillLibraries.isEmpty())) {
									continue;
								}
							}

							// An element reached from more than one delta collection is visited
							// only once.
							if (markVisited(visitedHids, hid)) {
								continue;
							}

							hid.visitHidObject(this, new UsageBeforeDeclarationVisitor());
						}
					}
				}
			}

			// Delta elements may be of types other than RfNamedElement; those are skipped since
			// the visitor needs RfNamedElement.
			Map<Object, Set<IRfNamedElement>> deltaElements = deltaContainer.deltaElements;

			if (deltaElements != null && !deltaElements.isEmpty()) {
				for (Set<IRfNamedElement> values : deltaElements.values()) {
					if (values != null && !values.isEmpty()) {
						for (IRfNamedElement hid : values) {
							if (!(hid instanceof RfNamedElement)) {
								continue;
							}
							Set<String> fillLibraries = null;

							if (intersectionLibraries != null) {
								RfLibrary library = (RfLibrary) hid.getEnclosingLibrary();
								if (library == null) {
									continue;
								}
								String libraryName = library.getName();
								if ((intersectionData == FullChecksKind.LIBS
										&& !intersectionLibraries.containsKey(libraryName))
										|| (intersectionData == FullChecksKind.NOT_LIBS
												&& intersectionLibraries.containsKey(libraryName))) {
									continue;
								}
								fillLibraries = intersectionLibraries.get(libraryName);

								if (intersectionData == FullChecksKind.PKGS
										&& (fillLibraries == null || fillLibraries.isEmpty())) {
									continue;
								}
							}

							if (markVisited(visitedHids, hid)) {
								continue;
							}

							((RfNamedElement) hid).visitHidObject(this, new UsageBeforeDeclarationVisitor());
						}
					}
				}
			}

			Collection<RfNamedElement> currentFileScopes = deltaContainer.currentFileScopes;

			if (currentFileScopes != null && !currentFileScopes.isEmpty()) {
				for (RfNamedElement hid : currentFileScopes) {
					// Null scopes are skipped before the library lookup.
					if (hid == null) {
						continue;
					}
					Set<String> fillLibraries = null;

					if (intersectionLibraries != null) {
						RfLibrary library = hid.getEnclosingLibrary();
						if (library == null) {
							continue;
						}
						String libraryName = library.getName();
						if ((intersectionData == FullChecksKind.LIBS
								&& !intersectionLibraries.containsKey(libraryName))
								|| (intersectionData == FullChecksKind.NOT_LIBS
										&& intersectionLibraries.containsKey(libraryName))) {
							continue;
						}
						fillLibraries = intersectionLibraries.get(libraryName);

						if (intersectionData == FullChecksKind.PKGS
								&& (fillLibraries == null || fillLibraries.isEmpty())) {
							continue;
						}
					}

					if (markVisited(visitedHids, hid)) {
						continue;
					}

					hid.visitHidObject(this, new UsageBeforeDeclarationVisitor());
				}
			}
		} catch (BuildCancelException e) {
			// build was canceled by user
		}
	}
}
