package ro.evvono.vlogdt.model.reflection;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.semantic.dpic.DPICChecks;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private static final String NON_TOP_FILES = "non-top-files";

	private static final Map<String, DataType> dataTypeCache = new HashMap<>(); 

	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;
	private static transient AtomicInteger sequenceCounter = new AtomicInteger(0);
	private transient ChangedFilesManager changedFilesManager;
	
	private RfProjectContent fRfProjectContent = new RfProjectContent();

	private transient IProject project;
	private transient String pendingKey;
	private transient RfFileDef currentFileDef;
	private transient VlogMacroZone macroZone;

	private transient String currentLibraryName;
	private transient RfMixedLangProject mixedLangProject;

	private transient BuildScope buildScope;

	private transient IncrementalDeltaContainer deltaContainer;

	private transient IProgressMonitor progressMonitor;
	private transient IRfSingleLangProject.SemanticErrorsCategory semanticErrorsCategory;
	private transient boolean checksEnabled2;

	/**
	 * Runs processLibrary for one library as a task on the given executor.
	 */
	abstract static class LibraryWorker {
		abstract void processLibrary(ExecutorService service, RfLibrary lib,
				Set<String> pkgFilter);

		public void execute(ExecutorService service, RfLibrary lib, Set<String> pkgFilter) {
			service.execute(() -> processLibrary(service, lib, pkgFilter));
		}
	}

	@Override
	public void checkUnelaborated(boolean checksEnabled,
			boolean elaborateFullHierarchy) {
		semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.UNELABORATED_ELEMENTS;

		long startTime = System.currentTimeMillis();

		try {
			// Shared configuration for all library workers; precompile-save mode elaborates each
			// generate block once and lifts one limit to Integer.MAX_VALUE.
			final boolean checkUser = BuildConfigManager.isCheckUserEnabled(getProject());

			final boolean elaborationRequired = BuildConfigManager.isVlogPrecompileSave(project);
			final boolean elaborateCombinedAliases = DVTPlugin.getInstance()
					.getLsPreferenceStore().getBoolean(
							"semantic.show.alias.name");

			EnumSet<ElaborationControl> list = null;
			if (elaborationRequired) {
				list = EnumSet.of(ElaborationControl.EACH_GENERATE_BLOCK_ONCE);
			} else {
				list = ElaborationControl.UNELABORATED_CONTROL_SET;
			}
			final ELManagerConfiguration configuration = ELManagerConfiguration
					.forProjectWithOverrides(
							getProject(),
							1, 
							(byte) 1,
							elaborateCombinedAliases, 
							1,
							elaborationRequired ? Integer.MAX_VALUE : 1,
							elaborationRequired, 
							list);

			FullChecksAndLibs fullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(getProject());
			final Map<String, Set<String>> libPkgsMap = fullChecksAndLibs.getLibraryAndPackageNames(false);
			final FullChecksKind fullChecksOption = fullChecksAndLibs.getFullChecksKind(false);
			
			final EnumSet<ElaborationDebugZone> evalDebugZone = 
					BuildConfigManager.getDebugZones(project).contains(ElaborationDebugZone.EVAL)
					? EnumSet.of(ElaborationDebugZone.EVAL)
					: EnumSet.noneOf(ElaborationDebugZone.class);
			
			final ELManager elManager = new ELManager(
					mixedLangProject, 
					IELMemory.ELMemoryType.STANDARD, 
					ELBuildPhase.ELABORATION_MAIN,
					configuration, 
					mixedLangProject.getNonElabConstantsManager(),
					evalDebugZone);

			LibraryWorker libWorker = new LibraryWorker() {

				void checkInstanceHolders(RfLibrary lib) {
					List<RfInstanceHolder> instanceHolders =
							getAllInstanceHolders(Collections.singletonList(lib),
									null, true, true, true);
					if (instanceHolders.isEmpty()) {
						return;
					}
					for (RfInstanceHolder ih : instanceHolders) {
						elaborateInstanceHolder(ih, configuration,
								checksEnabled && !elaborationRequired && !ih.isInsideEncrypted(), 
								evalDebugZone, 
								null,
								new HashSet<RfInstanceHolder>());
					}
				}

				void checkLibraryConfig(RfLibrary lib) {
					if (lib == null) {
						return;
					}
					
					Set<String> pkgFilter = null;
					if (libPkgsMap != null) { 
						String libName = lib.getName();
						//apply 'fullchecks' project option
						if (fullChecksOption == FullChecksKind.LIBS && !libPkgsMap.containsKey(libName)) {
							return;
						}
						if (fullChecksOption == FullChecksKind.NOT_LIBS && libPkgsMap.containsKey(libName)) {
							return;
						}
						pkgFilter = libPkgsMap.get(libName);
						if (fullChecksOption == FullChecksKind.PKGS
								&& (pkgFilter == null || pkgFilter.isEmpty())) {
							return;
						}
					}

					// Each library gets its own ConfigInfo, so library workers running in parallel
					// do not share mutable config state.
					ConfigInfo cfgInfo = new ConfigInfo(
							elaborateFullHierarchy, RfProject.this, lib, checkUser, getToolCompat());
					cfgInfo.setWidthCheckContext(ELWidthCheckContext.ofCommon(
							ELParamValues.EMPTY_CASE_SENSITIVE,
							Collections.emptyList(), elManager));
					cfgInfo.setUnusedTracking(true);
					cfgInfo.setForceRebuild(true);

					elaborateLibrary(lib, cfgInfo, checksEnabled && !elaborationRequired, null);
					@SuppressWarnings("unchecked")
					List<RfPackage> pkgList = (List<RfPackage>) lib.getLocalMembers(RfPackage.class);
					if (pkgList == null || pkgList.isEmpty()) {
						return;
					}
					for (RfPackage pkg : pkgList) {
						elaboratePackage(pkg, cfgInfo, checksEnabled && !elaborationRequired && !pkg.isInsideEncrypted(),
								fullChecksOption, pkgFilter, null);
					}
				}

				@Override
				void processLibrary(ExecutorService service, RfLibrary lib, Set<String> filter) {
					try {
						// checks for the library's instance holders
						checkInstanceHolders(lib);
						// checks for the library and its packages
						checkLibraryConfig(lib);

					} catch (BuildCancelException ex) {
						// stop the build ignore it
					}
				}
			};

			// Runs one worker per project library with no package filter.
			runLibraryWorkers(getLibraries(), null, null, libWorker);
		} catch(BuildCancelException e) {
			// user stopped the build so ignore it.
		}
		long endTime = System.currentTimeMillis();

		DVTLogger.INSTANCE.logInfo("VLOGDT Check unelaborated time = " + (endTime-startTime) + " ms");
	}

	@Override
	public void checkUnelaboratedIncremental(boolean checksEnabled,
			Set<IRfNamedElement> onlyNamedElements,
			Set<IRfPackageElement> changedPackages,
			Set<IRfNamedElement> changedNamedElements) {
		semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.UNELABORATED_ELEMENTS;

		long startTime = System.currentTimeMillis();

		try {
			// Incremental checks run only when incremental elaboration is on and a delta from the
			// last build exists.
			if (fRfProjectContent.fIncrementalElaborationKind == null
					|| fRfProjectContent.fIncrementalElaborationKind ==	IncrementalElaborationKind.NONE) {
				return;
			}

			if (deltaContainer == null) {
				return;
			}

			final boolean checkUser = BuildConfigManager.isCheckUserEnabled(project);
			// Identity-based sets, so elements that compare equal but are different objects are
			// each explored.
			final Set<IRfNamedElement> definitionExplored = Collections.newSetFromMap(
					new IdentityHashMap<>());
			final Set<RfInstanceHolder> dirtyFiles = new HashSet<>();

			final ELManagerConfiguration configuration = ELManagerConfiguration
					.forProjectWithOverrides(
							getProject(),
							1, 
							(byte) 1,
							false,
							1,
							1,
							false,
							ElaborationControl.UNELABORATED_CONTROL_SET);

			final EnumSet<ElaborationDebugZone> evalDebugZone = 
					BuildConfigManager.getDebugZones(project).contains(ElaborationDebugZone.EVAL)
					? EnumSet.of(ElaborationDebugZone.EVAL)
					: EnumSet.noneOf(ElaborationDebugZone.class);
			
			final ELManager elManager = new ELManager(
					mixedLangProject, 
					IELMemory.ELMemoryType.STANDARD, 
					ELBuildPhase.ELABORATION_MAIN,
					configuration, 
					mixedLangProject.getNonElabConstantsManager(),
					evalDebugZone);

			ConfigInfo cfgInfo = new ConfigInfo(true, RfProject.this, null, checkUser, getToolCompat());
			cfgInfo.setWidthCheckContext(ELWidthCheckContext.ofCommon(
					ELParamValues.EMPTY_CASE_SENSITIVE,
					Collections.emptyList(), elManager));
			cfgInfo.setUnusedTracking(true);
			cfgInfo.setForceRebuild(true);

			// unelaborated
			if (deltaContainer.firstLevelElements != null
					&& !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<IRfNamedElement> firstLvlElements :
					deltaContainer.firstLevelElements.values()) {
					if (firstLvlElements == null || firstLvlElements.isEmpty()) {
						continue;
					}
					List<RfInstanceHolder> instanceHolders =
							getAllInstanceHolders(firstLvlElements, null, true, true, true);
					if (instanceHolders.isEmpty()) {
						continue;
					}
					for (RfInstanceHolder ih : instanceHolders) {
						elaborateInstanceHolder(ih, configuration, checksEnabled,
								evalDebugZone,
								definitionExplored, dirtyFiles);
					}
				}
			}

			List<RfInstanceHolder> instanceHolders =
					getAllInstanceHolders(onlyNamedElements, null, true, true, true);
			for (RfInstanceHolder ih : instanceHolders) {
				elaborateInstanceHolder(ih, configuration, checksEnabled, 
						evalDebugZone,
						definitionExplored, dirtyFiles);
			}

			// elaborated
			FullChecksAndLibs fullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(getProject());

			FullChecksKind fullChecksOption = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
			final Map<String, Set<String>> libPkgsMap = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
			Iterator<IRfPackageElement> instanceHolderIt = changedPackages.iterator();
			while (instanceHolderIt.hasNext()) {
				IRfPackageElement instanceHolder = instanceHolderIt.next();

				final IRfLibraryElement instanceHolderLib = instanceHolder.getEnclosingLibrary();
				if (!(instanceHolderLib instanceof RfLibrary)) {
					continue;
				}

				Set<String> pkgFilter = null;
				if (libPkgsMap != null) { 
					String libName = instanceHolderLib.getName();
					//apply 'fullchecks' project option
					if (fullChecksOption == FullChecksKind.LIBS && !libPkgsMap.containsKey(libName)) {
						// A library excluded by the fullchecks option ends the whole incremental
						// pass, and the later packages and hid/operator resolution are skipped
						// too.
						return;
					}
					if (fullChecksOption == FullChecksKind.NOT_LIBS && libPkgsMap.containsKey(libName)) {
						return;
					}
					pkgFilter = libPkgsMap.get(libName);
					if (fullChecksOption == FullChecksKind.PKGS
							&& (pkgFilter == null || pkgFilter.isEmpty())) {
						return;
					}
				}

				// cfgInfo is shared across packages, so its library is switched to each package's
				// library before elaborating.
				cfgInfo.library = instanceHolderLib;
				elaborateLibrary((RfLibrary) instanceHolderLib, cfgInfo, checksEnabled,
						definitionExplored);
				elaboratePackage(instanceHolder, cfgInfo, checksEnabled && !instanceHolder.isInsideEncrypted(),
						fullChecksOption, pkgFilter, definitionExplored);
			}

			final Set<IRfNamedElement> explored = Collections.newSetFromMap(
					new IdentityHashMap<>());

			// Changed elements are added to the explored set so hid and operator resolution also
			// cover them.
			if (changedNamedElements != null && !changedNamedElements.isEmpty()) {
				definitionExplored.addAll(changedNamedElements);
			}
			
			if (!definitionExplored.isEmpty()) {
				explored.addAll(definitionExplored);
			}
			
			resolveHidsIncremental(cfgInfo, true, fullChecksOption, libPkgsMap, explored);

			resolveOperatorsIncremental(cfgInfo, true, fullChecksOption, libPkgsMap, definitionExplored);

		} catch(BuildCancelException e) {
			// user stopped the build so ignore it.
		}

		long endTime = System.currentTimeMillis();

		DVTLogger.INSTANCE.logInfo("VLOGDT Incremental check unelaborated time = " + (endTime-startTime) + " ms");
	}

	@Override
	public void postElaborationChecks(boolean checksEnabled) {
		DPICChecks.runChecks(getRfProject(), checksEnabled, progressMonitor);
	}

	public static void debugDelay() { }


	public DefNamedElementPair startConfig(
			String localName, 
			LineInfo start,
			VlogFileInstance fileProcessor,
			VlogMacroZone macroZone,
			boolean isProtected) {

		this.currentFileDef = getFileDefForInstance(fileProcessor);
		this.macroZone = macroZone;
		String groupName = DVTStringUtil.stripMarker(localName, true);
		// A name is complex when stripping markers changed its length, i.e. the written name
		// carried a marker.
		boolean isCmplxCfgName = groupName != null && localName.length() != groupName.length();

		RfConfiguration implicitCfg = null;
		RfNamedElement currentScope = buildScope.getCurrent();
		if (currentScope instanceof RfLibrary) {
			implicitCfg = ((RfLibrary) currentScope).getLocalConfiguration(groupName);
		}

		RfDefElement cfgModel = new RfConfigurationDef(currentFileDef, groupName, start, isProtected);
		RfDefElement alreadyExistingCfgModel = currentFileDef.findDefElement(cfgModel);

		// Reusing an existing def in the same file means a config seen again in that file is
		// pushed as a duplicate scope instead of adding a second declaration.
		if (alreadyExistingCfgModel != null) {
			cfgModel = alreadyExistingCfgModel;
			if (isNamedElementInDef(implicitCfg, alreadyExistingCfgModel)) {
				// scope duplicate cfg def
				pushDuplicateScope(implicitCfg);
				pushScope(cfgModel, implicitCfg);
				return new DefNamedElementPair(cfgModel, implicitCfg);//jump on scope duplicate
			}
		}

		// An implicit configuration with no definitions is cleaned and reused; otherwise a new one
		// is created in the current library or in the library resolved for the file.
		RfConfiguration cfg = (implicitCfg != null && implicitCfg.hasNoDefs(true))
				? implicitCfg : null;
				if (cfg != null) {
					cfg.clean();
				} else {
					// implicit root library
					RfLibrary rootlib = null;
					if (currentScope instanceof RfLibrary) {
						rootlib = (RfLibrary) currentScope;
					} else {
						String rootlibName = resolveLibraryName(fileProcessor);
						rootlib = getOrCreateLibrary(rootlibName);
					}
					if (rootlib == null) {
						// Returns null when no library can be found or created; endConfig and the
						// addConfig methods do nothing on a null config.
						return null;
					}
					cfg = new RfConfiguration(groupName, isCmplxCfgName,
							fileProcessor.getParserPath(), rootlib);
					rootlib.addConfiguration(cfg);
				}

				RfDefElement newCfg = cfg.addDeclaration(cfgModel);
				pushScope(newCfg, cfg);
				return new DefNamedElementPair(newCfg, cfg);
	}

	public void addConfigDefaultLiblist(
			RfConfiguration cfg, 
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			boolean isProtected) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addDefaultLiblist(libNames,
				currentFileDef, start, isProtected);
	}

	public void addConfigInstanceLiblist(
			RfConfiguration cfg, 
			List<Identifier> instancePath,
			List<Identifier> libNames, 
			VlogFileInstance fileProcessor,
			LineInfo start,
			boolean isProtected
			) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addInstanceLiblist(instancePath, libNames, currentFileDef, start, isProtected);
	}

	public void addConfigInstanceUse(
			RfConfiguration cfg, 
			List<Identifier> instancePath,
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			DataType type,
			boolean isProtected) {
		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addInstanceUse(instancePath, libNames, currentFileDef, start, type, isProtected);
	}

	public void addConfigCellLiblist(
			RfConfiguration cfg, 
			List<Identifier> cellNames,
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			boolean isProtected
			) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addCellLiblist(cellNames, libNames, currentFileDef, start, isProtected);
	}

	public void addConfigCellUse(
			RfConfiguration cfg, 
			List<Identifier> cellNames,
			List<Identifier> libNames,
			VlogFileInstance fileProcessor,
			LineInfo start,
			DataType type,
			boolean isProtected
			) {

		if(cfg == null) return;
		currentFileDef = getFileDefForInstance(fileProcessor);
		cfg.addCellUse(cellNames, libNames, currentFileDef, start, type, isProtected);
	}

	public void endConfig(
			IDVTFileInstance fileProcessor,
			DefNamedElementPair cfgPair,
			LineInfo end,
			CommentBlock defComment,
			int lastLine) {
		if(cfgPair == null) return;
		RfNamedElement cfg = cfgPair.getNamedElement();
		// While inside a duplicate scope, the existing def's end offset, comment and label are
		// left as they are; only the file scope is restored.
		if(getCountDuplicateScopes() > 0) {
			enterFileScope(fileProcessor, cfg);
			return;
		}

		RfDefElement configDef = cfgPair.getDefElement();
		if(configDef == null) return;
		configDef.setEndOffset(end);
		configDef.setDefComment(defComment);
		configDef.setEndLabel(lastLine);
		enterFileScope(fileProcessor, cfg);
		if(fileProcessor != null) fileProcessor.endDefElement(configDef);
	}


	/**
	 * A default library declaration clears all file-to-library mappings gathered so far, so
	 * mappings given before it are dropped.
	 */
	public void cfgDefaultLibraryDecl(String libName) {
		pendingKey = libName;
		fRfProjectContent.fFileToLibraryWildcardMapping.clear();
		fRfProjectContent.fFileToLibraryExplicitMapping.clear();
	}
	

	
	/**
	 * Resolution order is explicit file mapping, then the including file's library, then
	 * wildcards, then parent folders, then the pending default. Every result is cached in the
	 * explicit map so later lookups for the same path return at once.
	 */
	private String resolveLibraryName(VlogFileInstance fileProcessor) {
		ParserPath pp = fileProcessor.getParserPath();

		String libName = fRfProjectContent.fFileToLibraryExplicitMapping.get(pp.path);
		if (libName != null) {
			return libName;
		}
		
		//returns lib name from the include parent
		VlogFileInstance parentProcessor = fileProcessor.getIncludingFileInfo();
		// Included files take the library of the file that includes them, unless the includer's
		// path contains "__vlog__"; in that case lookup falls through to the path-based rules.
		if (parentProcessor != null && parentProcessor.getParserPath().path.indexOf("__vlog__") == -1) {
			String includerLib = resolveLibraryName(parentProcessor);
			fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, includerLib);
			return includerLib;
		}
		
		
		//matches wildcards segment by segment after the common prefix; '...' matches any number of segments
		IPath filePathUpward = Path.fromOSString(pp.path);
		Set<String> wildcards = fRfProjectContent.fFileToLibraryWildcardMapping.keySet();
		if (wildcards != null && !wildcards.isEmpty()) {
			for (String wc : wildcards) {
				IPath wcPath = Path.fromOSString(wc);
	
				boolean match = true;
				int wcSegmentCount = wcPath.segmentCount();
				int fileSegmentCount = filePathUpward.segmentCount();
				// Matching starts after the common leading segments, so only the differing tail of
				// the path goes through the regex comparison.
				int firstMatchingSegments = wcPath.matchingFirstSegments(filePathUpward);
				boolean dotdotdot = false;
				int currentSegment = firstMatchingSegments;
				int wcCurrentSegment = firstMatchingSegments;
	
				while (currentSegment < fileSegmentCount && wcCurrentSegment < wcSegmentCount) {
					String wcCurrentSegmentString = wcPath.segment(wcCurrentSegment);
					if("...".equals(wcCurrentSegmentString)) {
						dotdotdot = true;
						wcCurrentSegment++;
						continue;
					}
					// Turns a wildcard segment into a regex: literal dots are escaped first so "*"
					// can become ".*" and "?" a single-character match, e.g. "*.sv" becomes
					// ".*\.sv".
					String regexp = wcCurrentSegmentString.replace(".", "\\.").replace("*", ".*").replace("?", ".");
					String segment = filePathUpward.segment(currentSegment);
					try {
						// After a "..." segment, non-matching file segments are skipped one by one
						// until the next wildcard segment matches, which also ends the "..." run.
						if(! segment.matches(regexp)) {
							if(!dotdotdot) {
								match = false;
								break;
							}
							currentSegment++;
							continue;
						}
						if(dotdotdot) dotdotdot = false;
					} catch(Exception ex) { /* do nothing */ }
	
					currentSegment++;
					wcCurrentSegment++;
				}
	
				if (match && currentSegment > fileSegmentCount - 1 && wcCurrentSegment > wcSegmentCount - 1) {
					libName = fRfProjectContent.fFileToLibraryWildcardMapping.get(wc);
					fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, libName);
					return libName;
				}
			}
		}
		
		// pop lower segments
		do {
			if (filePathUpward.segmentCount() <= 0) {
				break;
			}
			filePathUpward = filePathUpward.removeLastSegments(1);
			libName = fRfProjectContent.fFileToLibraryExplicitMapping.get(filePathUpward.toOSString());
		} while (libName == null);
		
		// With no explicit, include-parent, wildcard or folder match, the last default library
		// name from cfgDefaultLibraryDecl is used, which may be null if none was declared.
		if (libName == null) {
			libName = pendingKey;
			fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, libName);
			return libName;
		}
		fRfProjectContent.fFileToLibraryExplicitMapping.put(pp.path, libName);
		return libName;
	}

	@Override
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> requiredFiles) {
		VlogFileInstance vlogFileInstance = getPreprocessingTable().getTopFileInstance();
		if(vlogFileInstance.getParserPath() == null) {
			return;
		}
		collectMatchingFiles(vlogFileInstance, requiredFiles, new HashSet<>());
	}

	private void collectMatchingFiles(VlogFileInstance fileInstance, Map<StringMatcher, Set<String>> requiredFiles, Set<StringMatcher> encountered) {
		if(fileInstance == null) return;
		String name = fileInstance.getShortFileName();
		// Files whose short name starts with "__vlog__" are not collected, but the files they
		// include are still visited.
		if(name == null || name.startsWith("__vlog__")) {
			// ignore
		} else {
			for(Map.Entry<StringMatcher, Set<String>> entry : requiredFiles.entrySet()) {
				StringMatcher matcher = entry.getKey();
				Set<String> value = entry.getValue();
				// Once a matcher has matched an ancestor file, every file included below it is
				// collected for that matcher without testing the path again.
				if(encountered.contains(matcher)) {
					value.add(fileInstance.getParserPath().path);
				} else if(matcher.match(fileInstance.getParserPath().path)) {
					value.add(fileInstance.getParserPath().path);
					encountered.add(matcher);
				}
			}
		}

		List<VlogFileInstance> includedFiles = fileInstance.getIncludedInstances();
		if(includedFiles == null) {
			return;
		}

		for(VlogFileInstance inst : includedFiles) {
			// Each include branch gets its own copy of the matched set, so a matcher hit in one
			// subtree pulls in every file below that hit but not its siblings.
			collectMatchingFiles(inst, requiredFiles, new HashSet<>(encountered));
		}
	}

	@Override
	public Set<String> computeFilesInMacroReparseStack(IRfDefElement rfDefElement) {
		if(!(rfDefElement instanceof RfDefElement)) {
			return null;
		}
		RfDefElement def = (RfDefElement) rfDefElement;
		ReparseInfo reparseInfo = def.getReparseInfo();
		if(reparseInfo == null) {
			return null;
		}
		if(reparseInfo.getReparseStackSize() == 0) {
			return null;
		}
		Set<String> files = new HashSet<>();
		for(ReparseInfo.ReparseElement e : reparseInfo.getReparseStack()) {
			if(e.getReparseMacroFile() == null) {
				continue;
			}
			ParserPath fileReparse = e.getReparseMacroFile();
			if(fileReparse.path == null) {
				continue;
			}
			files.add(fileReparse.path);
		}
		return files;
	}

	public void setToolCompat(IBuildConfigParserConstants.ToolCompat fToolCompat) {
		this.fRfProjectContent.fToolCompat = fToolCompat;
	}
	@Override
	public IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return fRfProjectContent.fToolCompat;
	}


	public void setElaborationEnabled(IncrementalElaborationKind fIncrementalElaborationMode) {
		this.fRfProjectContent.fIncrementalElaborationKind = fIncrementalElaborationMode;
	}
}
