package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.interpreter.XSimVlogCHS;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.uvm.XVlogUVMValueHolderFactory;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.r2lparser.R2LFilters;
import ro.evvono.vlogdt.test.TestHelper;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private static final String NON_TOP_FILES = "non-top-files";

	private transient RfMixedLangProject mixedLangProject;

	private transient RfFileDef currentFileDef;

	private transient Deque<RfNamedElement> duplicateScopes;

	private transient VlogMacroZone macroZone;

	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();

	private transient Map<ParserPath, DVTEditor> editorsByPath;

	private transient ChangedFilesManager changedFilesManager;

	@Override
	public IXValueHolderFactoryContributor getFactoryContributor(FactoryContributorKind kind, IXSim simulationInterface) {

		// Kinds other than UVM and CHS get no factory contributor, and null is returned.
		switch (kind) {
		case UVM:
			return new XVlogUVMValueHolderFactory();
		case CHS:
			// The CHS factory needs the project location as an OS path and expects the simulation
			// interface to be an XSimVlogCHS, otherwise the cast fails.
			return new XVlogCHSValueHolderFactory(getProject().getLocation().toOSString(),
					(XSimVlogCHS) simulationInterface);
		default:
			return null;
		}
	}

	/**
	 * Created lazily on first request.
	 */
	public ChangedFilesManager getChangedFilesManager() {

		if (changedFilesManager == null) {
			changedFilesManager = new ChangedFilesManager();
		}
		return changedFilesManager;
	}

	/**
	 * Ignores editors whose file or input does not resolve to a local path; otherwise the document
	 * for that path is disconnected.
	 */
	public void editorInputChanged(IFile file, IEditorInput input, VlogEditor editor) {

		// Skip new/unassociated empty editors
		if (file == null) {
			return;
		}
		IPath filePath = file.getLocation();
		if (filePath == null) {
			return;
		}

		// Skip if the input isn't backed by an IFile with a location
		IFile ifile = (IFile) input.getAdapter(IFile.class);
		if (ifile == null) {
			return;
		}

		IPath path = ifile.getLocation();
		if (path == null) {
			return;
		}

		ParserPath parserPath = new ParserPath(filePath.toOSString());

		// For debugging purposes only
		DVTEditor prevEditor = editorsByPath.get(parserPath);
		if (prevEditor != editor) {
			DVTLogger.INSTANCE.logInfo("Inconsistent parser path to editor map, expected: " + editor + " but was: " + prevEditor);
		}

		disconnectFileFromDocument(parserPath);
	}

	/**
	 * Searches every library for a public package with this name, logging per-library failures and
	 * carrying on; when several match, which one is returned depends on HashSet iteration order.
	 */
	@Override
	public IRfNamedElement getPackage(String packageName) {

		Collection<RfLibrary> libraries = getLibraries();

		if ((libraries == null) || libraries.isEmpty()) {
			return null;
		}

		Set<IRfNamedElement> foundElements = new HashSet<>();

		for (RfLibrary library : libraries) {
			try {
				library.getLocalMembers(foundElements, RfPackage.class, packageName, Arrays.asList(packageName), 1, true,
						IRfNamedElement.AccessModifier.SHOW_PUBLIC,
						R2LFilters.anyOfFilters(new IRfElementFilter[] { R2LFilters.packageElementFilter(true) }));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		if (foundElements.isEmpty()) {
			return null;
		}

		Iterator<IRfNamedElement> it = foundElements.iterator();

		return it.next();
	}

	@Override
	public void xCollectVirtualInterfaces(Set<IRfNamedElement> ifaces) {

		// The visitor result decides whether to descend: duplicates and class containers are
		// entered, while other elements are not walked into.
		this.accept(element -> {

			if (element instanceof RfInterface) {

				if (((RfInterface) element).hasVirtualInterfaceRef()) {
					ifaces.add(element);
				}
			}
			if (element instanceof RfDuplicate) {
				return true;
			}

			if (CLASS_CONTAINERS.contains(element.getClass())) {
				return true;
			}

			return false;
		});
	}

	@Override
	public Set<String> getIncludingFilesForFilePath(String resourcePath) {

		// Returns null rather than an empty set when there is no top file instance or when the
		// file was never instantiated.
		VlogFileInstance topInst = this.getPreprocessingTable().getTopFileInstance();

		if (topInst == null) {
			return null;
		}

		ParserPath fileParserPath = new ParserPath(resourcePath);

		List<VlogFileInstance> instances = topInst.getFileInstances(fileParserPath);

		if (instances == null || instances.isEmpty()) {
			return null;
		}

		Set<String> includingFiles = new HashSet<>();

		for (VlogFileInstance fileInst : instances) {

			VlogIncludingScope includingScope = fileInst.getIncludingScope();

			if (includingScope == null) {
				continue;
			}
			VlogFileInstance includingFileInst = includingScope.getIncludingInstance();

			if (includingFileInst == null) {
				continue;
			}

			// files under the temporary directory are not reported
			ParserPath includingFilePath = includingFileInst.getParserPath();
			final String includingFile = includingFilePath == null || includingFilePath.path == null ? null: includingFilePath.path;
			if (includingFile==null || includingFile.startsWith(System.getProperty("java.io.tmpdir"))) {
				continue;
			}

			includingFiles.add(includingFilePath.path);
		}
		return includingFiles;
	}


	/**
	 * A null element is never pushed, so the stack holds only real scopes; it is created on the
	 * first push.
	 */
	private void pushDuplicateScope(RfNamedElement duplicate) {

		if (duplicate == null) {
			return;
		}
		if (duplicateScopes == null) {
			duplicateScopes = new ArrayDeque<>();
		}
		duplicateScopes.addFirst(duplicate);
	}

	private void popDuplicateScope(RfNamedElement duplicate) {

		if (duplicateScopes == null) {
			return;
		}
		// Only the most recently pushed scope can be popped; a mismatched or null element leaves
		// the stack unchanged, so push and pop calls must nest in matching pairs.
		if ((duplicate == null) || !duplicateScopes.peekFirst().equals(duplicate)) {
			return;
		}
		duplicateScopes.removeFirst();
	}

	/**
	 * Zero until the first scope has been pushed.
	 */
	public int getCountDuplicateScopes() {

		return duplicateScopes == null ? 0 : duplicateScopes.size();
	}

	public void setfCurrentMacroZone(VlogMacroZone fCurrentMacroZone) {

		this.macroZone = fCurrentMacroZone;
	}

	public static class RfProjectContent implements Serializable, IRfProjectContent {

		/**
		 * Changing this value makes previously serialized content unreadable.
		 */
		private static final long serialVersionUID = 23000L;

		protected IBuildConfigParserConstants.ToolCompat fToolCompat;

		protected IncrementalElaborationKind fIncrementalElaborationKind;

		// the main map
		protected Map<ParserPath, RfFileDef> fParserPath2FileDefMap;

		protected DVTLinkedHashMap<String, RfLibrary> fLibraries;

		protected VlogPreprocessingInfo fPreprocessingTable;

		protected Map<String, String> fFileToLibraryWildcardMapping;

		protected Map<String, String> fFileToLibraryExplicitMapping;

		protected SourceFileToBuildFileMapping fSourceFileToBuildFileMapping;

		// files explicitly configured by autoConfigure project option

		public Set<ParserPath> fAutoConfiguredParserPaths;

		// files configured by wildcard

		public Set<ParserPath> fWildcardConfiguredParserPaths;

		// first indices in each ParserPath for all invocations by the ParserPath

		public Map<ParserPath, Set<Integer>> fInvocationIndicesByPath;

		// module names by library and file

		private TreeMap<String, TreeMap<String, TreeSet<String>>> fModulesNamesByLibrary;

		// import and export DPI methods

		protected Map<String, Set<RfFunction>> fImportDPICMethodsMap;

		protected Map<String, Set<RfFunction>> fExportDPICMethodsMap;

		@Override
		public void setEnclosingScope(IRfSingleLangProject project) throws Exception {

			// Rebinding libraries, macros and file instances to the project happens only when
			// there is at least one library; without a preprocessing table or top instance only
			// the libraries are rebound.
			if ((fLibraries != null) && !fLibraries.isEmpty()) {

				for (RfLibrary library : fLibraries.values()) {
					library.setEnclosingScope((RfProject) project);
				}

				// skip this project if there's no preprocessing table
				if (fPreprocessingTable == null) {
					return;
				}

				VlogFileInstance topInstanceFile = fPreprocessingTable.getTopFileInstance();

				// skip this project if there has no VlogFileInstance created
				if (topInstanceFile == null) {
					return;
				}

				// Every macro is visited because the visitor always asks to continue.
				topInstanceFile.visitMacros(new IRfMacroVisitor() {

					@Override
					public boolean visitMacro(VlogMacroInfo minfo) {

						minfo.setEnclosingScope((RfProject) project);

						return true;
					}

					@Override
					public boolean continueVisiting() {

						return true;
					}
				});

				topInstanceFile.visitInstances(finstance -> {
					finstance.setRfProject((RfProject) project);
					return true;
				});
			}
		}
	}

	public static final Set<Class<? extends IRfNamedElement>> CLASS_CONTAINERS;

	static class SemanticErrorsTable {

		static class LastProblemEntry {

			private RfElementPath path;

			private RfSemanticError error;

			public LastProblemEntry(RfElementPath path, RfSemanticError error) {

				this.path = path;
				this.error = error;
			}
		}

		public class ErrorsAndWarnings {

			public Map<RfElementPath, TreeSet<RfSemanticError>> errorsByPath = new LinkedHashMap<>();

			public Map<RfElementPath, TreeSet<RfSemanticError>> warningsByPath = new LinkedHashMap<>();

			public int errorCount;

			public int warningCount;

			public boolean isEmpty() {

				if (errorsByPath.isEmpty() && warningsByPath.isEmpty()) {
					return true;
				}
				return false;
			}

			public void clearPath(SemanticErrorsCategory cat, RfElementPath path) {

				// Severity 1 clears errors and severity 2 clears warnings, so both sets for the
				// path go away.
				removePathEntries(cat, path, 1);
				removePathEntries(cat, path, 2);
			}

			/**
			 * Removing a whole path also drops its problems from the category index and lowers the
			 * matching counter by the number removed.
			 */
			private void removePathEntries(SemanticErrorsCategory cat, RfElementPath path, int severity) {

				Map<RfElementPath, TreeSet<RfSemanticError>> container = severity == 1 ? errorsByPath : warningsByPath;
				TreeSet<RfSemanticError> pathProblems = container.remove(path);
				if (pathProblems != null && !pathProblems.isEmpty()) {
					Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);
					if (index != null) {
						index.keySet().removeAll(pathProblems);
					}
					if (severity == 1) {
						this.errorCount -= pathProblems.size();
					} else {
						this.warningCount -= pathProblems.size();
					}
				}
			}

			/**
			 * Adds a problem unless an equal one is already indexed for the category; in that case
			 * only its element path attribute is merged into the entry already registered.
			 */
			public void addError(SemanticErrorsCategory cat, RfElementPath path, RfSemanticError error, RfProject fromProject) {

				// skip the error if already exists in index
				Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);
				if (index != null && index.containsKey(error)) {
					// merge the element path attribute into the already registered entry
					Map<String, Object> pathAttrs = error.getAttributes();
					if (pathAttrs == null) {
						return;
					}
					String exstngProblemPart = (String) pathAttrs.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
					if (exstngProblemPart == null || exstngProblemPart.isEmpty()) {
						return;
					}

					// The registered entry, not the incoming one, receives the merged path,
					// because the index maps each problem to the first instance that was added.
					RfSemanticError exstingProblemEntry = index.get(error);
					Map<String, Object> exstngProblemAttributes = exstingProblemEntry.getAttributes();
					// A fresh map created here is not attached to the registered entry, so the
					// merged path is written only when that entry already has attributes.
					if (exstngProblemAttributes == null) {
						exstngProblemAttributes = new HashMap<>();
					}
					String exstngProblemPath = (String) exstngProblemAttributes.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
					if (exstngProblemPath == null) {
						exstngProblemPath = "";
					}
					// Paths are joined with commas, e.g. "a" followed by "b" gives "a,b"; the
					// first path is stored without a leading comma.
					if (exstngProblemPath.isEmpty()) {
						exstngProblemPath = exstngProblemPath + exstngProblemPart;
					} else {
						exstngProblemPath = exstngProblemPath + "," + exstngProblemPart;
					}
					exstngProblemAttributes.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", exstngProblemPath);

					// test mode only
					if (TestHelper.isTestMode() && TestHelper.isDebugMode()) {
						TestHelper.addContextToProblem(fromProject.getELManager(), exstngProblemAttributes);
					}
					return;
				}

				// test mode only
				if (TestHelper.isTestMode() && TestHelper.isDebugMode() && error.getAttributes() != null) {
					TestHelper.addContextToProblem(fromProject.getELManager(), error.getAttributes());
				}

				int severity = error.getSeverity();

				// Severity 1 goes to errors; every other severity is counted as a warning.
				Map<RfElementPath, TreeSet<RfSemanticError>> container = severity == 1 ? errorsByPath : warningsByPath;

				TreeSet<RfSemanticError> pathEntries = container.get(path);
				if (pathEntries == null) {
					pathEntries = new TreeSet<>();

					container.put(path, pathEntries);
				}
				int prevSize = pathEntries.size();
				pathEntries.add(error);

				// The index and counters change only when the TreeSet really grew, so an error
				// that compares equal to one already in the set is not counted twice.
				if (prevSize < pathEntries.size()) {

					SemanticErrorsTable.this.semanticErrorsIndex //
							.computeIfAbsent(cat, x -> new HashMap<>()) // ensures a Map is created
							.put(error, error);

					if (severity == 1) {
						this.errorCount++;
					} else {
						this.warningCount++;
					}
				}
			}

			/**
			 * Removes and returns the problem with the highest line above maxLine, taking the last
			 * entry of each path set; ties on the same line go to the greater problem by its
			 * ordering. Returns null when nothing lies above maxLine.
			 */
			public LastProblemEntry pollNextProblem(SemanticErrorsCategory cat, int severity, int maxLine) {

				RfSemanticError problem = null;

				TreeSet<RfSemanticError> problems = null;

				RfElementPath path = null;

				Map<RfElementPath, TreeSet<RfSemanticError>> container = severity == 1 ? errorsByPath : warningsByPath;

				for (Map.Entry<RfElementPath, TreeSet<RfSemanticError>> entry : container.entrySet()) {

					if (entry == null || entry.getValue().isEmpty()) {
						continue;
					}

					// Each path set is a TreeSet, so last() is that path's greatest problem and
					// the only candidate considered from it.
					RfSemanticError lastProblem = entry.getValue().last();

					// Problems at or below maxLine are skipped, so repeated calls with a
					// decreasing maxLine walk the problems from the bottom of the file upward.
					if (lastProblem.getLine() <= maxLine) {
						continue;
					}

					if (problem == null || lastProblem.getLine() > problem.getLine()) {

						problem = lastProblem;

						problems = entry.getValue();
						path = entry.getKey();
					} else if (lastProblem.getLine() == problem.getLine()) {
						// on the same line keep the greater problem

						if (problem.compareTo(lastProblem) < 0) {

							problem = lastProblem;

							problems = entry.getValue();
							path = entry.getKey();
						}
					}
				}

				if (problems == null || problem == null) {
					return null;
				}

				// The polled problem is dropped from its path set, from the category index and
				// from the counters together, keeping all three consistent.
				problems.remove(problem);

				Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);
				if (index != null) {
					index.remove(problem);
				}

				if (severity == 1) {
					this.errorCount--;
				} else {
					this.warningCount--;
				}

				return new LastProblemEntry(path, problem);
			}

		}

		private Map<SemanticErrorsCategory, Map<String, ErrorsAndWarnings>> errorsByCategory = new EnumMap<>(SemanticErrorsCategory.class);

		private Map<SemanticErrorsCategory, Map<RfSemanticError, RfSemanticError>> semanticErrorsIndex = new EnumMap<>(SemanticErrorsCategory.class);

		/**
		 * Starts with empty category and index maps.
		 */
		public SemanticErrorsTable() {

			this.clear();
		}

		/**
		 * With a null library map every problem of the category is removed from the index and from
		 * all files; otherwise only problems in the given libraries or packages are removed, and
		 * the per-file entries remain.
		 */
		public void removeMatchingErrors(SemanticErrorsCategory cat, FullChecksKind appliedFCK, Map<String, Set<String>> elementsByLibraries) {

			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);
			Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);

			if (elementsByLibraries == null) {
				for (ErrorsAndWarnings errorsByFile : errors.values()) {
					// remove from index
					if (errorsByFile != null) {
						if (errorsByFile.errorsByPath != null) {
							for (Set<RfSemanticError> pathErrors : errorsByFile.errorsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(pathErrors);
								}
							}
						}
						if (errorsByFile.warningsByPath != null) {
							for (Set<RfSemanticError> pathWarnings : errorsByFile.warningsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(pathWarnings);
								}
							}
						}
					}
				}
				// clear all
				errors.clear();
			} else {
				for (ErrorsAndWarnings errorsByFile : errors.values()) {
					removeMatchingFrom(cat, appliedFCK, elementsByLibraries, errorsByFile, errorsByFile.errorsByPath);
					removeMatchingFrom(cat, appliedFCK, elementsByLibraries, errorsByFile, errorsByFile.warningsByPath);
				}
			}
		}

		private void removeMatchingFrom(SemanticErrorsCategory cat, FullChecksKind appliedFCK, Map<String, Set<String>> elementsByLibraries, ErrorsAndWarnings errorsByFile, Map<RfElementPath, TreeSet<RfSemanticError>> pathMap) {

			if (pathMap == null || pathMap.isEmpty()) {
				return;
			}

			Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);

			for (Set<RfSemanticError> pathErrors : pathMap.values()) {

				if (pathErrors == null || pathErrors.isEmpty()) {
					continue;
				}

				// Removal goes through the iterator so the path set can shrink while it is being
				// walked.
				for (Iterator<RfSemanticError> iterator = pathErrors.iterator(); iterator.hasNext();) {

					RfSemanticError error = iterator.next();

					if (error.inLibraryOrPackage(appliedFCK, elementsByLibraries)) {

						iterator.remove();

						// remove from index
						if (index != null) {
							index.remove(error);
						}

						if (error.getSeverity() == 1) {
							errorsByFile.errorCount--;
						} else {
							errorsByFile.warningCount--;
						}
					}
				}
			}
		}

		/**
		 * The index and the per-category maps are cleared together so that no index entry survives
		 * without its problem.
		 */
		public void clear() {

			this.semanticErrorsIndex.clear();
			this.errorsByCategory.clear();
		}

		public Map<String, ErrorsAndWarnings> getErrorsByFile(SemanticErrorsCategory cat) {

			Map<String, ErrorsAndWarnings> result = errorsByCategory.get(cat);
			if (result == null) {
				// Test mode uses a sorted map so file order is stable across runs; otherwise files
				// keep their insertion order.
				result = TestHelper.isTestMode() ? new TreeMap<>() : new LinkedHashMap<>();
				errorsByCategory.put(cat, result);
			}
			return result;
		}

		public void clearForElements(SemanticErrorsCategory cat, Map<ParserPath, Set<IRfNamedElement>> elements) {

			if (elements == null || elements.isEmpty()) {
				return;
			}
			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);

			for (Set<IRfNamedElement> elementsSet : elements.values()) {
				if (elementsSet == null || elementsSet.isEmpty()) {
					continue;
				}

				for (IRfNamedElement element : elementsSet) {

					// if library was modified
					// the whole library must be cleared
					if (element instanceof RfLibrary) {

						Map<String, Set<String>> elementByLibraries = new HashMap<>();
						elementByLibraries.put(element.getName(), null);

						this.removeMatchingErrors(cat, FullChecksKind.LIBS, elementByLibraries);
					}

					if (element == null || element.hasNoDefs(false)) {
						continue;
					}

					// Problems are recorded per enclosing single or delta container, so that
					// container's path is what is cleared.
					IRfNamedElement singleOrDeltaContainer = (IRfNamedElement) element.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

					if (singleOrDeltaContainer == null || singleOrDeltaContainer.hasNoDefs(false)) {
						continue;
					}
					// Configurations keep their problems under the enclosing library path.
					if (singleOrDeltaContainer instanceof RfConfiguration) {

						// configurations are handled through their enclosing library
						singleOrDeltaContainer = singleOrDeltaContainer.getEnclosingLibrary();
					}

					RfElementPath path = RfElementPath.path(singleOrDeltaContainer);

					if (path == null) {
						continue;
					}

					for (Map.Entry<String, ErrorsAndWarnings> filePathByErrors : errors.entrySet()) {
						ErrorsAndWarnings pathErrors = filePathByErrors.getValue();
						if (pathErrors == null || pathErrors.isEmpty()) {
							continue;
						}

						pathErrors.clearPath(cat, path);
					}
				}
			}
		}

		/**
		 * A null path list clears every file of the category; otherwise each parser path is turned
		 * into its resource path, which is the key of the per-file map, and paths that do not
		 * resolve are skipped.
		 */
		public void clearForFiles(SemanticErrorsCategory cat, RfProject project, Collection<ParserPath> filePaths) {

			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);
			Map<RfSemanticError, RfSemanticError> index = semanticErrorsIndex.get(cat);

			if (filePaths == null) {
				for (ErrorsAndWarnings pathErrors : errors.values()) {
					if (pathErrors != null) {
						if (pathErrors.errorsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.errorsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
						if (pathErrors.warningsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.warningsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
					}
				}
				errors.clear();
			} else {

				for (ParserPath filePath : filePaths) {
					if (filePath == null) {
						continue;
					}

					String resourcePath = project.parser2resource(filePath);
					if (resourcePath == null) {
						continue;
					}

					ErrorsAndWarnings pathErrors = errors.remove(resourcePath);
					if (pathErrors != null) {
						if (pathErrors.errorsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.errorsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
						if (pathErrors.warningsByPath != null) {
							for (Set<RfSemanticError> problems : pathErrors.warningsByPath.values()) {
								if (index != null) {
									index.keySet().removeAll(problems);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Marks all problems of the category obsolete without removing them or changing any
		 * counter.
		 */
		public void setAllObsolete(SemanticErrorsCategory cat) {

			Map<String, ErrorsAndWarnings> errors = getErrorsByFile(cat);

			for (ErrorsAndWarnings pathErrors : errors.values()) {
				if (pathErrors == null || pathErrors.isEmpty()) {
					continue;
				}

				setObsoleteIn(pathErrors.errorsByPath);
				setObsoleteIn(pathErrors.warningsByPath);
			}
		}

		private void setObsoleteIn(Map<RfElementPath, TreeSet<RfSemanticError>> pathMap) {

			if (pathMap == null || pathMap.isEmpty()) {
				return;
			}

			for (Set<RfSemanticError> pathProblems : pathMap.values()) {
				if (pathProblems == null || pathProblems.isEmpty()) {
					continue;
				}

				for (RfSemanticError problem : pathProblems) {

					problem.setObsolete(true);
				}
			}
		}

		/**
		 * Creates the category map and the per-file entry on first use, so the result is never
		 * null.
		 */
		public ErrorsAndWarnings getOrCreateErrors(SemanticErrorsCategory cat, String filePath) {

			Map<String, ErrorsAndWarnings> byFile = errorsByCategory.get(cat);
			if (byFile == null) {

				byFile = TestHelper.isTestMode() ? new TreeMap<>() : new LinkedHashMap<>();

				errorsByCategory.put(cat, byFile);
			}

			ErrorsAndWarnings result = byFile.get(filePath);
			if (result == null) {
				result = new ErrorsAndWarnings();
				byFile.put(filePath, result);
			}
			return result;
		}
	}
}
