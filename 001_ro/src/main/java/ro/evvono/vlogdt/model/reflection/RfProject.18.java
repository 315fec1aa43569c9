package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.custompragma.TranslatePragma;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.vlogdt.parser.EncryptedPragmaInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.test.TestHelper;

// This file is one part of the RfProject class. It holds the checks for encrypted and custom
// pragmas and for unused signals, along with the executor helpers those checks use.
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private final static String NON_TOP_FILES = "non-top-files";

	private transient IProject project;
	private transient VlogMacroZone macroZone;

	private transient String currentLibraryName;

	private transient IncrementalDeltaContainer deltaContainer;

	private transient SemanticErrorsTable semanticErrorsTable;

	/**
	 * Each library becomes one task on the given executor. execute() only queues the task and
	 * returns at once, so callers must shut the executor down and wait before relying on the
	 * results.
	 */
	abstract static class LibraryWorker {
		abstract void processLibrary(ExecutorService executorService, RfLibrary library, Set<String> includedPackages);

		public void execute(ExecutorService executorService, RfLibrary library, Set<String> includedPackages) {
			executorService.execute(() -> {
				processLibrary(executorService, library, includedPackages);
			});
		}
	}

	/**
	 * A file counts as large when it has more than 10 module, primitive, interface or program
	 * definitions; such files are remembered in the given set.
	 */
	private boolean isLargeDesignFile(RfFileDef fileDef, Set<ParserPath> largeDesignFiles) {
		// Returns true once a file has more than 10 module, primitive, interface or program
		// definitions, which means at least 11. A file with fewer than 10 children of any kind is
		// never counted. A file whose children are null is treated as large.
		if (fileDef == null)
			return false;
		ParserPath fileParserPath = fileDef.getParserPath();
		if (fileParserPath == null)
			return false;
		// Files already found to be large are cached in the set, so later calls skip the count.
		if (largeDesignFiles != null)
			if (largeDesignFiles.contains(fileParserPath))
				return true;
		Collection<RfDefElement> children = fileDef.getChildren();
		if (children == null)
			return true;
		if (children.size() < 10)
			return false;
		int nof = 0;
		for (RfDefElement re : children) {
			if (re instanceof RfModuleDef || re instanceof RfPrimitiveDef || re instanceof RfInterfaceDef
					|| re instanceof RfProgramDef) {
				nof++;
			}
			// Counting stops at the 11th definition, and the file is then added to the cache.
			if (nof > 10) {
				if (largeDesignFiles != null)
					largeDesignFiles.add(fileParserPath);
				return true;
			}
		}
		return false;
	}

	protected void resolveOperatorsIncremental(ConfigInfo ci, boolean isIncremental, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, Set<IRfNamedElement> processedNamedElements) {
		try {
			// Three groups from the delta are resolved in turn: first-level elements, elements
			// changed by path, and the current file scopes. markVisited makes an element shared by
			// more than one group resolve only once.
			if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> namedElements : deltaContainer.firstLevelElements.values()) {
					if (namedElements == null || namedElements.isEmpty())
						continue;
					for (RfNamedElement firstLevelElement : namedElements) {
						/* instances are not processed here */
						if (firstLevelElement instanceof RfInstance)
							continue;
						// Library filter. LIBS keeps only libraries listed in the map, NOT_LIBS
						// keeps only libraries that are not listed, and PKGS also needs a
						// non-empty package set for the library. Elements without a library are
						// skipped whenever a filter map is given.
						if (fullCheckIncludedPackages != null) {
							RfLibrary library = firstLevelElement.getEnclosingLibrary();
							if (library == null)
								continue;
							String lname = library.getName();
							if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
								continue;
							else if (fullCheckKind == FullChecksKind.NOT_LIBS
									&& fullCheckIncludedPackages.containsKey(lname))
								continue;
							Set<String> pkgs = fullCheckIncludedPackages.get(lname);
							if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
								continue;
						}
						if (markVisited(processedNamedElements, firstLevelElement))
							continue;
						// ci.library is set for each element before resolving, because resolution
						// reads it from the shared ConfigInfo.
						ci.library = firstLevelElement.getEnclosingLibrary();
						firstLevelElement.resolveHidOperators(ci, isIncremental, (byte) 3, null);
					} /* for namedElements */
				} /* for deltaContainer.firstLevelElements */
			}
			if (deltaContainer.deltaByPath != null && !deltaContainer.deltaByPath.isEmpty()) {
				for (Set<IRfNamedElement> namedElements : deltaContainer.deltaByPath.values()) {
					if (namedElements == null || namedElements.isEmpty())
						continue;
					for (IRfNamedElement ne : namedElements) {
						if (!(ne instanceof RfNamedElement))
							continue;
						/* instances are not processed here */
						if (ne instanceof RfInstance)
							continue;
						if (fullCheckIncludedPackages != null) {
							RfLibrary library = ((RfNamedElement) ne).getEnclosingLibrary();
							if (library == null)
								continue;
							String lname = library.getName();
							if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
								continue;
							else if (fullCheckKind == FullChecksKind.NOT_LIBS
									&& fullCheckIncludedPackages.containsKey(lname))
								continue;
							Set<String> pkgs = fullCheckIncludedPackages.get(lname);
							if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
								continue;
						}
						if (markVisited(processedNamedElements, ne))
							continue;
						ci.library = ((RfNamedElement) ne).getEnclosingLibrary();
						((RfNamedElement) ne).resolveHidOperators(ci, isIncremental, (byte) 3,
								IncrementalDeltaContainer.scopeElementClasses);
					}
				}
			}
			if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {
				for (RfNamedElement scope : deltaContainer.currentFileScopes) {
					if (scope == null)
						continue;
					/* instances are not processed here */
					if (scope instanceof RfInstance)
						continue;
					if (fullCheckIncludedPackages != null) {
						RfLibrary library = scope.getEnclosingLibrary();
						if (library == null)
							continue;
						String lname = library.getName();
						if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
							continue;
						else if (fullCheckKind == FullChecksKind.NOT_LIBS
								&& fullCheckIncludedPackages.containsKey(lname))
							continue;
						Set<String> pkgs = fullCheckIncludedPackages.get(lname);
						if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
							continue;
					}
					if (markVisited(processedNamedElements, scope)) {
						continue;
					}
					ci.library = scope.getEnclosingLibrary();
					scope.resolveLocalHidOperators(ci, isIncremental);
				}
			}
		} catch (BuildCancelException e) {
			/* ignore */
		}
	}

	@Override
	protected void checkAssociatedTypeMember(ConfigInfo ci, boolean resolveTypes, boolean checkTranslatedObjects,
			RfNamedElement associatedTypeMember) throws BuildCancelException {
		super.checkAssociatedTypeMember(ci, resolveTypes, checkTranslatedObjects, associatedTypeMember);
		if (associatedTypeMember instanceof RfAssociatedType) {
			IRfNamedElement associatedType = ((RfAssociatedType) associatedTypeMember)
					.internalGetTransientAssociatedType();
			// For a list type, the parameter values are checked against its base type.
			if (associatedType instanceof RfListType)
				associatedType = ((RfListType) associatedType).getAssociatedBaseType();
			// Unresolved types are skipped, because there is nothing to check parameters against.
			if (associatedType instanceof RfNamedElement
					&& !(associatedType instanceof RfAssociatedType.RfUnresolvedTypeInfo)) {
				((RfAssociatedType) associatedTypeMember).checkParamValues(associatedType, ci);
			}
		}
	}

	private static class CheckCustomPragmasHelper {
		private VlogFileInstance fileInstance;
		private List<CustomPragmaUsage> usages;

		public CheckCustomPragmasHelper() {
			usages = new ArrayList<CustomPragmaUsage>();
		}
	}

	private boolean checkEncryptedPragmas() {
		long start = System.currentTimeMillis();
		Map<ParserPath, Set<EncryptedPragmaInfo>> encrypedPragmaFileInfos = getPreprocessingTable()
				.getEncrypedPragmaFileInfos();
		if (encrypedPragmaFileInfos == null || encrypedPragmaFileInfos.isEmpty())
			return false;
		IRfScopeElement parentScope = null;
		LibraryPackageScope specialScope = new LibraryPackageScope("[dummy]", null, //$NON-NLS-1$
				RfElementPath.UNKNOWN_ELEMENT_PATH);
		for (Map.Entry<ParserPath, Set<EncryptedPragmaInfo>> entry : encrypedPragmaFileInfos.entrySet()) {
			try {
				ParserPath parserPath = entry.getKey();
				Set<EncryptedPragmaInfo> encrPragmas = entry.getValue();
				if (encrPragmas == null || encrPragmas.isEmpty())
					continue;
				RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
				if (fileDef == null)
					continue;
				boolean insideEncryptedSection = false;
				ParserPath startingParserPath = null;
				EncryptedPragmaInfo startingPragma = null;
				for (EncryptedPragmaInfo pragmaInfo : encrPragmas) {
					if (pragmaInfo.getKind() == EncryptedPragmaInfo.EncryptedPragmaKind.START_PROTECT) {
						// The scope at each `protect is remembered, so the next `endprotect can be
						// checked against it.
						parentScope = fileDef.getScope(pragmaInfo.getOffset());
						// A second `protect before an `endprotect is reported as nesting. The new
						// start then replaces the old one as the open section.
						if (insideEncryptedSection) {
							if (startingPragma != null && startingParserPath != null) {
								addSemanticError(1,
										"Unexpected `protect directive encountered\n    (already in protected area started at line {1} in {0})",
										specialScope, pragmaInfo.getOffset(),
										pragmaInfo.getOffset() + pragmaInfo.getLength(), null, pragmaInfo.getLine(),
										parserPath, startingParserPath, startingPragma.getLine());
							}
						}
						insideEncryptedSection = true;
						startingParserPath = parserPath;
						startingPragma = pragmaInfo;
					} else if (pragmaInfo.getKind() == EncryptedPragmaInfo.EncryptedPragmaKind.END_PROTECT) {
						IRfScopeElement scope = fileDef.getScope(pragmaInfo.getOffset());
						// Scope checks run only when the `endprotect falls inside a definition
						// element. The open section is closed whatever that scope is.
						if (scope instanceof RfDefElement) {
							if (!insideEncryptedSection) {
								addSemanticError(1,
										"Unexpected `endprotect (no starting `protect found)", specialScope,
										pragmaInfo.getOffset(), pragmaInfo.getOffset() + pragmaInfo.getLength(), null,
										pragmaInfo.getLine(), parserPath);
							}
							if (parentScope instanceof RfDefElement) {
								if (scope != parentScope) {
									addSemanticError(1,
											"`endprotect is not in the same semantic scope as `protect\n    (should be placed before line {1} in {0})",
											specialScope, pragmaInfo.getOffset(),
											pragmaInfo.getOffset() + pragmaInfo.getLength(), null, pragmaInfo.getLine(),
											parserPath, ((RfDefElement) parentScope).getParserPath(),
											((RfDefElement) parentScope).getEndLine());
								}
							}
						}
						insideEncryptedSection = false;
					}
				}
				// A section left open at end of file is reported at its starting `protect.
				if (insideEncryptedSection && startingPragma != null && startingParserPath != null) {
					parentScope = fileDef.getScope(startingPragma.getOffset());
					addSemanticError(1,
							"No corresponding `endprotect directive found by the end-of-file", specialScope,
							startingPragma.getOffset(), startingPragma.getOffset() + startingPragma.getLength(), null,
							startingPragma.getLine(), startingParserPath);

				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		DVTLogger.INSTANCE.logInfo("VLOGDT Encrypted (`protect/`endprotect) pragma checks time = "
				+ (System.currentTimeMillis() - start) + " ms");
		return true;
	}

	private boolean checkCustomPragmas(Set<ParserPath> customPragmaFileSet) {
		if (customPragmaFileSet == null)
			return false;
		List<String> customPragmas = BuildConfigManager.getCustomPragmas(getProject());
		Set<String> preprocessPragmas = BuildConfigManager.getPreprocessTranslatePragmas(getProject());
		if ((customPragmas == null || customPragmas.isEmpty())
				&& (preprocessPragmas == null || preprocessPragmas.isEmpty()))
			return false;
		boolean isCustomPragmaUsed = false;
		long start = System.currentTimeMillis();
		LibraryPackageScope specialScope = new LibraryPackageScope("[dummy]", null, //$NON-NLS-1$
				RfElementPath.UNKNOWN_ELEMENT_PATH);
		VlogPreprocessingInfo preprocessingInfo = getPreprocessingTable();
		VlogFileInstance topFileInstance = preprocessingInfo.getTopFileInstance();
		// A LinkedHashMap keeps files in the order the instance tree is visited, so errors are
		// reported in that order.
		final Map<ParserPath, CheckCustomPragmasHelper> project2InstancesMap = new LinkedHashMap<ParserPath, CheckCustomPragmasHelper>();
		try {
			topFileInstance.visitInstances(fileInstance -> {
				ParserPath parserPath = fileInstance.getParserPath();
				if (!customPragmaFileSet.contains(parserPath))
					return true;
				CheckCustomPragmasHelper helper = project2InstancesMap.get(parserPath);
				if (helper == null)
					helper = new CheckCustomPragmasHelper();
				List<CustomPragmaUsage> usages = fileInstance.getCustomPragmas();
				// A file included several times is visited once per instance. The usages of all
				// its instances are merged under one parser path, and each instance is cleared so
				// they are not counted twice.
				helper.usages.addAll(usages);
				if (helper.fileInstance == null)
					helper.fileInstance = fileInstance;
				fileInstance.cleanCustomPragmas();
				project2InstancesMap.put(parserPath, helper);
				return true;
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		// Now each file has its list of custom pragmas
		for (Map.Entry<ParserPath, CheckCustomPragmasHelper> entry : project2InstancesMap.entrySet()) {
			CheckCustomPragmasHelper helper = entry.getValue();
			ParserPath projectParserPath = entry.getKey();
			List<CustomPragmaUsage> pragmas = helper.usages;
			// now we check pragmas of same type if start/end match
			if (pragmas == null || pragmas.isEmpty())
				continue;
			isCustomPragmaUsed = true;
			Deque<CustomPragmaUsage> unmatchedPragmas = new ArrayDeque<CustomPragmaUsage>();
			List<CustomPragmaUsage> sortedPragmaList = new ArrayList<CustomPragmaUsage>();
			for (CustomPragmaUsage pragmaUsage : pragmas) {
				int errnum = (pragmaUsage.getPragma() instanceof TranslatePragma) ? 1 : 2;
				if (pragmaUsage.getKind() == CustomPragmaUsage.Kind.START) {
					if (unmatchedPragmas.size() >= 3) {
						addSemanticError(errnum, "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found", specialScope, -1, -1, null, pragmaUsage.getLine(), projectParserPath);
					} else {
						unmatchedPragmas.push(pragmaUsage);
					}
				} else {
					if (unmatchedPragmas.isEmpty()) {
						// Problems inside encrypted regions are not reported, but the usage is
						// still kept in the sorted list.
						if (!pragmaUsage.isInsideEncrypted()) {
							addSemanticError(errnum, "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found",
									specialScope, -1, -1, null, pragmaUsage.getLine(), projectParserPath,
									pragmaUsage.getPragma().getStartPragma());
						}
						sortedPragmaList.add(pragmaUsage);
						continue;
					}
					// Ends are matched against the innermost open start, last in first out. For
					// example, START a, START b, END b, END a gives two valid pairs, b and then a.
					CustomPragmaUsage lastUnmatchedPragma = unmatchedPragmas.pop();
					if (!lastUnmatchedPragma.getPragmaName().equals(pragmaUsage.getPragmaName())) {
						if (!pragmaUsage.isInsideEncrypted()) {
							addSemanticError(errnum, "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''",
									specialScope, -1, -1, null, pragmaUsage.getLine(), projectParserPath,
									lastUnmatchedPragma.getPragma().getEndPragma(),
									pragmaUsage.getPragma().getEndPragma());
						}
						sortedPragmaList.add(pragmaUsage);
						// On a name mismatch the open start is pushed back, so a later end with
						// the right name can still close it.
						unmatchedPragmas.push(lastUnmatchedPragma);
						continue;
					}

					lastUnmatchedPragma.setValid();
					pragmaUsage.setValid();
					sortedPragmaList.add(lastUnmatchedPragma);
					sortedPragmaList.add(pragmaUsage);
				}
			}
			while (!unmatchedPragmas.isEmpty()) {
				CustomPragmaUsage pragmas2Complain = unmatchedPragmas.pop();
				sortedPragmaList.add(pragmas2Complain);
				int errnum = (pragmas2Complain.getPragma() instanceof TranslatePragma) ? 1 : 2;
				if (!pragmas2Complain.isInsideEncrypted()) {
					addSemanticError(errnum, "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found", specialScope,
							-1, -1, null, pragmas2Complain.getLine(), projectParserPath,
							pragmas2Complain.getPragma().getEndPragma());
				}
			}
			// This replaces the usages of only the first instance seen for the file, with matched
			// starts and ends placed next to each other and unmatched ones left in. The usages of
			// every other instance of the file were already cleared while they were collected.
			helper.fileInstance.setCustomPragmas(sortedPragmaList);
		}

		DVTLogger.INSTANCE.logInfo("VLOGDT Custom pragma checks time = " + (System.currentTimeMillis() - start) + " ms");
		return isCustomPragmaUsed;
	}

	private void checkUnusedSignals(Collection<RfLibrary> libraries, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, boolean isIncremental, boolean isBuildCanceled)
			throws BuildCancelException {
		long start = System.currentTimeMillis();
		// This check runs only in incremental builds that were not cancelled. The start time is
		// taken before this early return.
		if (!isIncremental || isBuildCanceled) {
			return;
		}
		try {
			// Unused signals themselves are checked only in these precompile modes. Other unused
			// checks still run for every holder.
			boolean checkUnusedSignals = BuildConfigManager.getPrecompileGlobalMode(getProject())
					.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE,
							BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
							BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD);
			LibraryWorker unusedWorker = new LibraryWorker() {
				@Override
				void processLibrary(ExecutorService executorService, RfLibrary library, Set<String> includedPackages) {
					try {
						List<RfInstanceHolder> holders = RfProject.this.getAllInstanceHolders(
								Collections.singletonList(library), null, true, false, true);
						if (holders.isEmpty())
							return;
						for (RfInstanceHolder holder : holders) {
							holder.checkUnused(RfProject.this, checkUnusedSignals);
						}
					} catch (BuildCancelException e) {
						/* ignore */
					}
				}
			};
			runLibraryWorkers(libraries, fullCheckKind, fullCheckIncludedPackages, unusedWorker);
		} catch (BuildCancelException e) {
			/* ignore */
		}
		DVTLogger.INSTANCE.logInfo(
				"VLOGDT Unused signal checks time = " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$
	}

	private final ExecutorService createExecutor() {
		Integer nofChecksThreads = BuildConfigManager.getNofChecksThreads(project);
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.stdOut.println("Max nof threads = " + nofChecksThreads); //$NON-NLS-1$
		}
		// A missing, zero or negative thread count falls back to one worker thread.
		if (nofChecksThreads == null || nofChecksThreads < 1) {
			nofChecksThreads = 1;
		}
		ExecutorService executor = Executors.newFixedThreadPool(nofChecksThreads);
		return executor;
	}

	private final void shutdownExecutor(ExecutorService executor) {
		if (executor == null)
			return;
		// Queued tasks are not dropped. The caller is blocked, polling every 50 ms, until all of
		// them finish.
		executor.shutdown();
		while (!executor.isTerminated()) {
			DVTJobsUtils.sleep(50L);
		}
	}

	private final void runLibraryWorkers(Collection<RfLibrary> libraries, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, LibraryWorker worker) throws BuildCancelException {
		checkBuildCanceled();
		if (libraries == null || libraries.isEmpty())
			return;
		ExecutorService executor = createExecutor();
		// The libraries are copied into an array first, so the loop does not depend on the
		// collection changing during the build.
		RfLibrary[] librariesAsArray = libraries.toArray(new RfLibrary[libraries.size()]);
		for (RfLibrary library : librariesAsArray) {
			// Cancellation is checked before each library is queued. Tasks that are already queued
			// keep running.
			checkBuildCanceled();
			Set<String> includedPackages = null;
			if (fullCheckIncludedPackages != null) {
				if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(library.getName()))
					continue;
				else if (fullCheckKind == FullChecksKind.NOT_LIBS
						&& fullCheckIncludedPackages.containsKey(library.getName()))
					continue;
				// The same LIBS, NOT_LIBS and PKGS filter is applied here. The library's package
				// set, which may be null, is passed to the worker.
				includedPackages = fullCheckIncludedPackages.get(library.getName());
				if (fullCheckKind == FullChecksKind.PKGS && (includedPackages == null || includedPackages.isEmpty()))
					continue;
			}
			worker.execute(executor, library, includedPackages);
		}
		shutdownExecutor(executor);
	}

	private void checkUnusedIncremental(IncrementalDeltaContainer deltaContainer, FullChecksKind fullCheckKind,
			Map<String, Set<String>> fullCheckIncludedPackages, boolean shouldCheckUnusedSignals,
			boolean isBuildCanceled) {
		if (!shouldCheckUnusedSignals || isBuildCanceled)
			return;
		// An identity set is used, so distinct holders that compare as equal are still each
		// checked once.
		Set<Object> processedElements = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		boolean checkUnusedSignals = BuildConfigManager.getPrecompileGlobalMode(getProject())
				.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE,
						BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
						BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD);
		if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> namedElements : deltaContainer.firstLevelElements.values()) {
				if (namedElements == null || namedElements.isEmpty())
					continue;
				List<RfInstanceHolder> holders = getAllInstanceHolders(namedElements, deltaContainer.getParserPaths(),
						true, false, true);
				if (holders.isEmpty())
					continue;
				for (RfInstanceHolder holder : holders) {
					Set<String> pkgs = null;
					if (fullCheckIncludedPackages != null) {
						RfLibrary library = holder.getEnclosingLibrary();
						if (library == null)
							continue;
						String lname = library.getName();
						if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
							continue;
						else if (fullCheckKind == FullChecksKind.NOT_LIBS
								&& fullCheckIncludedPackages.containsKey(lname))
							continue;
						pkgs = fullCheckIncludedPackages.get(lname);
						if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
							continue;
					}
					// A holder reached from more than one first-level element is checked only
					// once.
					if (processedElements.contains(holder))
						continue;
					processedElements.add(holder);
					holder.checkUnused(this, checkUnusedSignals);
				}
			}
		}
		if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {
			for (RfNamedElement scope : deltaContainer.currentFileScopes) {
				Set<String> pkgs = null;
				if (fullCheckIncludedPackages != null) {
					RfLibrary library = scope.getEnclosingLibrary();
					if (library == null)
						continue;
					String lname = library.getName();
					if (fullCheckKind == FullChecksKind.LIBS && !fullCheckIncludedPackages.containsKey(lname))
						continue;
					else if (fullCheckKind == FullChecksKind.NOT_LIBS
							&& fullCheckIncludedPackages.containsKey(lname))
						continue;
					pkgs = fullCheckIncludedPackages.get(lname);
					if (fullCheckKind == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty()))
						continue;
				}
				// Only modules and programs are checked here. The cast below relies on both of
				// them being instance holders.
				if (!(scope instanceof RfModule || scope instanceof RfProgram))
					continue;
				if (processedElements.contains(scope))
					continue;
				processedElements.add(scope);
				/*
				 * The unused-signal errors of the declaring file are cleared before the check
				 * runs again.
				 */
				RfDefElement def = scope.getDeclaration();
				if (def == null)
					continue;
				ParserPath parserPath = def.getParserPath();
				if (parserPath == null)
					continue;
				// The unused-signal errors of the declaring file are cleared before the check runs
				// again, so stale errors do not remain alongside new ones.
				semanticErrorsTable.clearForFiles(SemanticErrorsCategory.UNUSED_SIGNALS, this,
						Collections.singleton(parserPath));
				((RfInstanceHolder) scope).checkUnused(this, checkUnusedSignals);
			}
		}
	}

}
