package ro.evvono.vhdldt.model.reflection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vhdldt.test.TestHelper;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	private static final String nonTopFiles = "non-top-files";

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	private transient long changeStamp;

	private transient IncrementalDeltaContainer deltaContainer;

	private transient IProject project;

	private transient Deque<RfNamedElement> scopeStack;

	private transient RfMixedLangProject mixedLangProject;

	private transient ExecutorService executorService;

	private transient SemanticErrorsCategory semanticErrorsCategory;

	private transient SemanticErrorsTable semanticErrorsTable;

	/**
	 * Runs the unused-signal checks over every architecture of every entity in the given
	 * libraries. Libraries are skipped according to the full-checks kind and the lib/package
	 * selection map. A null or empty library collection only logs the elapsed time.
	 */
	protected void checkUnused(Collection<RfLibrary> libsForFullChecks, Enum<FullChecksKind> kind,
			Map<String, Set<String>> specificLibOrPkg, boolean checkUnusedLibrariesAndPackages,
			boolean checkUnusedSignals, boolean checkUnusedPortsAndGenerics, Set<ParserPath> changedParserPaths)
			throws BuildCancelException {
		final long timeBefore = System.currentTimeMillis();
		// Returns early unless unused signals are requested and unused ports/generics are not.
		// When ports/generics are requested, this method does no work at all.
		if (!checkUnusedSignals || checkUnusedPortsAndGenerics) {
			// nothing to check
			return;
		}
		if ((libsForFullChecks != null && !libsForFullChecks.isEmpty())) {
			// Iterates over an array snapshot rather than the collection itself, so the collection
			// may change during the loop without breaking the iteration.
			final RfLibrary[] libs = libsForFullChecks.toArray(new RfLibrary[libsForFullChecks.size()]);
			for (RfLibrary library : libs) {
				checkBuildCanceled();

				// A null selection map means every library is checked. LIBS keeps only the listed
				// libraries, and NOT_LIBS drops them. PKGS drops a library whose package set is
				// missing or empty.
				if (specificLibOrPkg != null) {
					if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(library.getName()))
							|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(library.getName()))) {
						continue;
					}
					// ignore library if it doesn't contain any packages
					final Set<String> packageNames = specificLibOrPkg.get(library.getName());
					if (kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty())) {
						continue;
					}
				}

				List<RfEntity> entities = library.getLocalMembers(RfEntity.class);
				if (entities != null && !entities.isEmpty()) {
					for (RfEntity entity : entities) {
						List<RfArchitecture> architectures = entity.getLocalMembers(RfArchitecture.class);
						if (architectures != null && !architectures.isEmpty()) {
							for (RfArchitecture architecture : architectures) {
								architecture.checkUnused(this, checkUnusedLibrariesAndPackages, checkUnusedSignals,
										changedParserPaths);
							}
						}

					}
				}
			}

			// The architecture checks may have used the pool created by initExecutorService. It is
			// shut down here and waited on, so every check has finished before the time is logged.
			shutdownExecutorService();

		}

		DVTLogger.INSTANCE.logInfo("VHDLDT Unused signal checks time = " + (System.currentTimeMillis() - timeBefore) + " ms");
	}

	/**
	 * Incremental variant. It checks only the architectures reachable from the changed first-level
	 * elements and the changed file scopes. Each architecture is checked at most once per call. A
	 * BuildCancelException ends the pass silently.
	 */
	protected void checkUnused(IncrementalDeltaContainer incrementalDeltaContainer,
			Enum<FullChecksKind> kind, Map<String, Set<String>> specificLibOrPkg,
			boolean checkUnusedLibrariesAndPackages, boolean checkUnusedSignals, boolean checkUnusedPortsAndGenerics)
			throws BuildCancelException {
		try {
			if (!checkUnusedSignals || checkUnusedPortsAndGenerics) {
				// nothing to check
				return;
			}

			// Identity-based sets compare objects by reference, so two distinct model objects that
			// are equals() still count as separate elements.
			Set<RfEntity> checkedEntities = Collections.newSetFromMap(new IdentityHashMap<>());

			Set<RfArchitecture> processedArchitectures = Collections.newSetFromMap(new IdentityHashMap<>());

			if ((incrementalDeltaContainer.firstLevelElements != null)
					&& !incrementalDeltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> firstLevelElements : incrementalDeltaContainer.firstLevelElements
						.values()) {
					if ((firstLevelElements != null) && !firstLevelElements.isEmpty()) {
						// Only architectures whose defining file is among the changed parser paths
						// are returned. When the changed-path set is null or empty, every
						// architecture is returned.
						List<RfArchitecture> archs = collectArchitectures(firstLevelElements,
								incrementalDeltaContainer.changedParserPaths);
						if (archs.isEmpty()) {
							continue;
						}
						for (RfArchitecture architecture : archs) {
							if (specificLibOrPkg != null) {
								RfLibrary library = architecture.getEnclosingLibrary();
								if (library == null) {
									continue;
								}
								String libName = library.getName();
								if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(libName))
										|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(libName))) {
									continue;
								}
								// ignore library if it doesn't contain any packages
								Set<String> packageNames = specificLibOrPkg.get(libName);
								if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
									continue;
								}
							}

							if (processedArchitectures.contains(architecture)) {
								continue;
							}
							processedArchitectures.add(architecture);
							RfEntity entity = architecture.getEntity();
							// The UNUSED_SIGNALS errors already recorded for an entity are cleared
							// once, before its first architecture is rechecked. Without this,
							// stale errors from the previous build would remain alongside the new
							// ones.
							if (!checkedEntities.contains(entity)) {
								checkedEntities.add(entity);
								semanticErrorsTable.removeForElement(SemanticErrorsCategory.UNUSED_SIGNALS, entity,
										this);
							}
							// The path filter was already applied by collectArchitectures, so null
							// is passed here.
							architecture.checkUnused(this, checkUnusedLibrariesAndPackages, checkUnusedSignals,
									null);
						}
					}
				}

			}
			if ((incrementalDeltaContainer.currentFileScopes != null)
					&& !incrementalDeltaContainer.currentFileScopes.isEmpty()) {
				Set<ParserPath> changedParserPathArchitecture = incrementalDeltaContainer.changedParserPaths;

				for (RfNamedElement currentFileScope : incrementalDeltaContainer.currentFileScopes) {
					if (specificLibOrPkg != null) {
						RfLibrary library = currentFileScope.getEnclosingLibrary();
						if (library == null) {
							continue;
						}
						String libName = library.getName();
						if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(libName))
								|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(libName))) {
							continue;
						}
						// ignore library if it doesn't contain any packages
						Set<String> packageNames = specificLibOrPkg.get(libName);
						if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
							continue;
						}
					}
					// Architectures already checked through the first-level elements above are not
					// checked again. Other kinds of file scope are ignored.
					if (currentFileScope instanceof RfArchitecture
							&& !processedArchitectures.contains(currentFileScope)) {
						processedArchitectures.add((RfArchitecture) currentFileScope);
						currentFileScope.checkUnused(this, checkUnusedLibrariesAndPackages, checkUnusedSignals,
								changedParserPathArchitecture);
					}
				}
			}
		} catch (BuildCancelException bce) {
			// build cancelled
		}
	}

	/**
	 * Full pass that resolves packages, orphan package bodies, entities and vunits of every
	 * non-predefined library. Unelaborated elements are reported under the UNELABORATED_ELEMENTS
	 * category.
	 */
	@Override
	public void checkUnelaborated(boolean checkUnelaboratedLibrariesAndPackages,
			boolean checkUnelaboratedPortsAndGenerics) {
		semanticErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
		final long timeBefore = System.currentTimeMillis();
		try {
			boolean checkUnelaborated = BuildConfigManager.isCheckUnelaborated(getProject());
			final boolean fullChecks = BuildConfigManager.isFullChecks(getProject());
			boolean keepSignalLiteralOrigin = DVTPlugin.getInstance().getPreferenceStore()
					.getBoolean("semantic.show.alias.name");
			final EnumSet<ElaborationControl> elabControls;
			// Without full checks, elaboration uses the unelaborated control set. With full
			// checks, each generate block is elaborated once and the limit passed below becomes
			// Integer.MAX_VALUE instead of 1.
			if (!fullChecks) {
				elabControls = ElaborationControl.UNELABORATED_CONTROL_SET;
			} else {
				elabControls = EnumSet.of(ElaborationControl.EACH_GENERATE_BLOCK_ONCE);
			}
			ELManagerConfiguration elabConfig = ELManagerConfiguration.forProjectWithOverrides(getProject(), 1,
					(byte) 1, keepSignalLiteralOrigin, 1, fullChecks ? Integer.MAX_VALUE : 1, fullChecks,
					elabControls);

			FullChecksAndLibs libsForId = BuildConfigManager.getFullChecksAndLibs(getProject());
			Map<String, Set<String>> specificLibOrPkg = libsForId.getLibraryAndPackageNames(false);
			FullChecksKind kind = libsForId.getFullChecksKind(false);

			// Of the configured debug zones, only EVAL is passed on to the elaboration manager.
			EnumSet<ElaborationDebugZone> elabDebugZones = (BuildConfigManager.getElaborationDebugZones(project)
					.contains(ElaborationDebugZone.EVAL)) ? EnumSet.of(ElaborationDebugZone.EVAL)
							: EnumSet.noneOf(ElaborationDebugZone.class);
			final ELManager elManager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD,
					ELBuildPhase.ELABORATION_MAIN, elabConfig, mixedLangProject.getNonElabConstantsManager(),
					elabDebugZones);

			Set<RfEntity> checkedEntities = new HashSet<RfEntity>();
			Collection<RfLibrary> libs = getLibraries();
			if ((libs != null) && !libs.isEmpty()) {
				// Iterates over an array snapshot of the library collection rather than the live
				// collection.
				for (RfLibrary library : libs.toArray(new RfLibrary[libs.size()])) {
					if (library.isPredefined()) {
						continue;
					}

					ConfigInfo context = new ConfigInfo(false, this, library,
							checkUnelaborated, getToolCompat());
					context.setElabContext(
							ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Collections.emptyList(), elManager));

					// This runs before the packages, entities and vunits of the library are
					// visited.
					library.resolveHidsSuper(context, checkUnelaboratedLibrariesAndPackages, false,
							RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

					List<RfPackage> packages = library.getLocalMembers(RfPackage.class);
					if ((packages != null) && !packages.isEmpty()) {
						Set<String> packageNames;
						if (specificLibOrPkg == null || library.isPredefined()) {
							packageNames = null;
						} else {
							if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(library.getName()))
									|| (kind == FullChecksKind.NOT_LIBS
											&& specificLibOrPkg.containsKey(library.getName()))) {
								// This return leaves the whole method, not just the current
								// library. Libraries later in the list are then not visited. The
								// finally block still shuts down the executor, but the elapsed
								// time is still logged.
								return;
							}
							// stop if the library doesn't contain any packages
							packageNames = specificLibOrPkg.get(library.getName());
							if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
								return;
							}
						}
						for (RfPackage packagee : packages) {
							resolvePackage(packagee, context,
									checkUnelaboratedLibrariesAndPackages && !fullChecks, kind, packageNames, null);
						}

					}
					List<RfPackageBody> packagesBodies = library.getLocalMembers(RfPackageBody.class);
					if (packagesBodies != null) {
						Set<String> packageBodyNames;
						if (specificLibOrPkg == null || library.isPredefined()) {
							packageBodyNames = null;
						} else {
							if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(library.getName()))
									|| (kind == FullChecksKind.NOT_LIBS
											&& specificLibOrPkg.containsKey(library.getName()))) {
								return;
							}
							// stop if the library doesn't contain any packages
							packageBodyNames = specificLibOrPkg.get(library.getName());
							if ((kind == FullChecksKind.PKGS
									&& (packageBodyNames == null || packageBodyNames.isEmpty()))) {
								return;
							}
						}
						// A body whose package declaration exists is skipped here. That
						// declaration is assumed to be handled through the package loop above.
						for (RfPackageBody packagee : packagesBodies) {
							if (packagee.getPackage() != null) {
								// skip package bodies for which package definition exists
								continue;
							}
							resolvePackage(packagee, context,
									checkUnelaboratedLibrariesAndPackages && !fullChecks, kind, packageBodyNames,
									null);
						}

					}

					List<RfEntity> entities = library.getLocalMembers(RfEntity.class);
					if (entities != null && !entities.isEmpty()) {
						for (RfEntity entity : entities) {

							// Implicit entities only have their hierarchical ids resolved. Every
							// other entity is elaborated, and checkedEntities is shared across all
							// libraries.
							if (entity.isImplicit()) {
								entity.resolveHids(context, checkUnelaboratedLibrariesAndPackages && !fullChecks,
										false, null);
							} else {
								elaborateEntity(context, entity, elabConfig, checkUnelaboratedLibrariesAndPackages && !fullChecks,
										elabDebugZones, null, checkedEntities);
							}
						}
					}

					List<RfVUnit> vunits = library.getLocalMembers(RfVUnit.class);
					if (vunits != null && !vunits.isEmpty()) {
						for (RfVUnit vunit : vunits) {
							vunit.resolveHids(context, checkUnelaboratedLibrariesAndPackages && !fullChecks, false,
									null);
						}
					}
				}
				// Also invoked from the finally block. A second call does nothing, because the
				// field has already been set to null.
				shutdownExecutorService();
			}
		} catch (BuildCancelException bce) {
			// build cancelled
		} finally {
			shutdownExecutorService();
		}
		DVTLogger.INSTANCE.logInfo("VHDLDT Check unelaborated time = "
		+  (System.currentTimeMillis() - timeBefore) + " ms");
	}

	/**
	 * Incremental pass. It returns at once when incremental elaboration is off or no delta has
	 * been recorded. The packages, first-level entities and changed architectures share one
	 * elaboratedElements set, so repeated work is avoided.
	 */
	@Override
	public void checkUnelaboratedIncremental(boolean _checkUnelaboratedLibrariesAndPackages,
			Set<IRfNamedElement> changedArchitectures, Set<IRfPackageElement> changedPackages, Set<IRfNamedElement> changedPackageBodies) {
		semanticErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
		final long timeBefore = System.currentTimeMillis();
		try {
			if (fRfProjectContent.fIncrementalElaborationKind == null
					|| fRfProjectContent.fIncrementalElaborationKind == IncrementalElaborationKind.NONE) {
				return;
			}
			if (deltaContainer == null) {
				return;
			}
			
			boolean checkUnelaborated = BuildConfigManager.isCheckUnelaborated(project);

			boolean keepSignalLiteralOrigin = false;
			Set<IRfNamedElement> elaboratedElements = Collections.newSetFromMap(new IdentityHashMap<>());
			Set<RfEntity> checkedEntities = new HashSet<RfEntity>();

			ELManagerConfiguration elabConfig = ELManagerConfiguration.forProjectWithOverrides(getProject(), 1,
					(byte) 1, keepSignalLiteralOrigin, 1, 1, false, ElaborationControl.UNELABORATED_CONTROL_SET);
			EnumSet<ElaborationDebugZone> elabDebugZones = (BuildConfigManager.getElaborationDebugZones(project)
					.contains(ElaborationDebugZone.EVAL)) ? EnumSet.of(ElaborationDebugZone.EVAL)
							: EnumSet.noneOf(ElaborationDebugZone.class);
			final ELManager elManager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD,
					ELBuildPhase.ELABORATION_MAIN, elabConfig, mixedLangProject.getNonElabConstantsManager(),
					elabDebugZones);
			// The context starts without an enclosing library. That library is set for each
			// package in the loop below.
			ConfigInfo context = new ConfigInfo(true, this,
					null, checkUnelaborated,
					getToolCompat());
			context.setElabContext(
					ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Collections.emptyList(), elManager));

			FullChecksAndLibs libsForId = BuildConfigManager.getFullChecksAndLibs(getProject());
			Map<String, Set<String>> specificLibOrPkg = libsForId.getLibraryAndPackageNames(false);
			FullChecksKind kind = libsForId.getFullChecksKind(false);

			for (IRfPackageElement packagee : changedPackages) {
				Set<String> packageNames = null;
				IRfLibraryElement enclosingLibrary = packagee.getEnclosingLibrary();
				if (!(enclosingLibrary instanceof RfLibrary)) {
					continue;
				}
				if (specificLibOrPkg != null) {
					String libraryName = enclosingLibrary.getName();
					if ((kind == FullChecksKind.LIBS && !specificLibOrPkg.containsKey(libraryName))
							|| (kind == FullChecksKind.NOT_LIBS && specificLibOrPkg.containsKey(libraryName))) {
						// As in the full pass, a library excluded by the selection ends the whole
						// incremental pass, not just the current package.
						return;
					}
					// stop if the library doesn't contain any packages
					packageNames = specificLibOrPkg.get(libraryName);
					if ((kind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty()))) {
						return;
					}
				}

				context.enclosingLibrary = enclosingLibrary;

				resolvePackage(packagee, context, _checkUnelaboratedLibrariesAndPackages, kind, packageNames,
						elaboratedElements);

			}

			if ((deltaContainer.firstLevelElements != null) && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> firstLevelElementCollection : deltaContainer.firstLevelElements
						.values()) {
					if ((firstLevelElementCollection != null) && !firstLevelElementCollection.isEmpty()) {
						for (RfNamedElement element : firstLevelElementCollection) {
							if (element instanceof RfEntity) {

								elaborateEntity(context, (RfEntity) element, elabConfig,
										_checkUnelaboratedLibrariesAndPackages, elabDebugZones, elaboratedElements, checkedEntities);
							}

						}
					}
				}
			}
			for (IRfNamedElement changedArchitecture: changedArchitectures) {
				if (!(changedArchitecture instanceof RfArchitecture)) {
					continue;
				}
				RfArchitecture architecture = (RfArchitecture) changedArchitecture;
				// The entity of each changed architecture is elaborated, rather than the
				// architecture alone.
				RfEntity entity = architecture.getEntity();

				elaborateEntity(context, entity, elabConfig, _checkUnelaboratedLibrariesAndPackages,
						elabDebugZones, elaboratedElements, checkedEntities);
			}

			resolveHidsIncremental(context, kind, specificLibOrPkg, true, false,
					elaboratedElements);

		} catch (BuildCancelException bce) {
			// build cancelled
		}
		DVTLogger.INSTANCE.logInfo("VHDLDT Incremental check unelaborated time = " + (System.currentTimeMillis() - timeBefore) + " ms");
	}

	/**
	 * Collects architectures found by visiting the given elements. Returning true from the visitor
	 * makes it descend into children. A missing declaration or definition file also returns true,
	 * so the visit continues into that element's children, but the architecture itself is not
	 * collected when a path filter is set.
	 */
	private List<RfArchitecture> collectArchitectures(Collection<? extends RfNamedElement> elementCollection, Set<ParserPath> changedPaths) {
		final List<RfArchitecture> result = new ArrayList<RfArchitecture>();
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {

			@Override
			public boolean visit(RfNamedElement namedElement) {
				if (namedElement instanceof RfArchitecture) {
					if (changedPaths != null && !changedPaths.isEmpty()) {
						RfDefElement declaration = namedElement.getDeclaration();
						if (declaration == null) {
							return true;
						}
						RfFileDef defFile = declaration.getDefFile();
						if (defFile == null) {
							return true;
						}
						if (!changedPaths.contains(defFile.getParserPath())) {
							return true;
						}
					}
					result.add((RfArchitecture) namedElement);
				}
				// Descends into RfDuplicate containers so that the architectures inside them are
				// also found. Other elements are not descended into.
				if (namedElement instanceof RfDuplicate) {
					return true;
				}
				
				return false;
			}
		};
		if ((elementCollection != null) && !elementCollection.isEmpty()) {
			for (RfNamedElement element : elementCollection) {
				element.accept(this, visitor );

			}
			
		}
		return result;
	}
	
	/**
	 * A missing or non-positive thread count falls back to 1. For example, a setting of 0 gives a
	 * pool of one thread. When elaborateEntitiesInOneThread is set, the pool always has one
	 * thread.
	 */
	public void initExecutorService(boolean elaborateEntitiesInOneThread) {
		Integer threadNumbers = BuildConfigManager.getMaxThreads(project);
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.out.println("Max nof threads = " + threadNumbers);
		}
		if (threadNumbers == null || threadNumbers.intValue() < 1) {
			threadNumbers = Integer.valueOf(1);
		}
		executorService = Executors.newFixedThreadPool(elaborateEntitiesInOneThread? 1: threadNumbers.intValue());
	}
	
	public ExecutorService getExecutorService() {
		return executorService;
	}
	
	/**
	 * Blocks, polling every 50 ms, until all submitted tasks have finished. The field is then
	 * cleared, so a later call returns immediately.
	 */
	public void shutdownExecutorService() {
		if (executorService == null) {
			return;
		}
		executorService.shutdown();
		while (!executorService.isTerminated()) {
			DVTJobsUtils.sleep(50L);
		}
		executorService = null;
	}

	/**
	 * Stops and returns false as soon as any library's visit returns false. Cancellation is
	 * rethrown to the caller. Any other exception is logged, and the method then returns true.
	 */
	@Override
	public boolean visitHidObject(IRfSingleLangProject filter, IHidVisitor<?> visitor) {
		try {
			Collection<RfLibrary> libs = getLibraries();
			if (libs != null) {
				for (RfLibrary library : libs) {
					if (!library.visitHidObject(filter, visitor)) {
						return false;
					}
				}
			}
		} catch (OperationCanceledException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	/**
	 * Intentionally does nothing.
	 */
	public static void debugDelay() {
		
	}

	/**
	 * Adds each compiled file path to the set of every matcher that matches it. A path can
	 * therefore land in several sets. The sets in the map are modified in place.
	 */
	@Override
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> matcherMap) {
		Set<ParserPath> compiledFiles = getCompiledFilesSet();
		for (ParserPath compiledFile : compiledFiles) {
			for (Map.Entry<StringMatcher, Set<String>> entry: matcherMap.entrySet()) {
				if (entry.getKey().match(compiledFile.path)) {
					Set<String> filesForKey = entry.getValue();
					filesForKey.add(compiledFile.path);
				}
			}
		}
	}
	
	@Override
	public Set<String> computeFilesInMacroReparseStack(IRfDefElement macroElement) {
		return null;
	}
}
