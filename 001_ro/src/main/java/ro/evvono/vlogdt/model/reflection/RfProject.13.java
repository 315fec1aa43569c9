package ro.evvono.vlogdt.model.reflection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;
import ro.evvono.vlogdt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private static final String NON_TOP_FILES = "non-top-files";
	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;
	private static transient AtomicInteger instanceCounter = new AtomicInteger(0);
	private static transient AtomicInteger associatedTypesTimeMs = new AtomicInteger(0);
	private static transient AtomicInteger debugCounter = new AtomicInteger(0);

	private transient EncryptedCodeAutoFilter encryptedCodeFilter;

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	private transient IProject project;
	private transient String currentLibraryName;
	private transient RfMixedLangProject mixedLangProject;
	
	private transient Object errorsLock = new Object();
	private transient IRfSingleLangProject.SemanticErrorsCategory semanticErrorsCategory;
	private transient SemanticErrorsTable semanticErrorsTable;

	protected transient OVMProject ovmProject;

	/**
	 * Builds one array of every element that can hold function calls: functions and tasks, types,
	 * sequences and properties in types and packages, assert/expect, covergroups, and class
	 * constraints. Function calls that have a with clause are added last because they can contain
	 * calls of their own. Elements found in more than one source are not deduplicated.
	 */
	public RfNamedElement[] getAllFunctionCallContainers() {
		RfNamedElement[] functionCallContainers = new RfNamedElement[0];

		functionCallContainers = concatElements(functionCallContainers, this.getAllFunctionsAndTasks());
		RfNamedElement[] allTypes = this.getAllTypes(false, false);
		functionCallContainers = concatElements(functionCallContainers, allTypes);
		if (allTypes != null) {
			for (RfNamedElement rfNamedElement : allTypes) {
				Collection localMembers = rfNamedElement.getLocalMembers(RfPropertySequence.class);
				if (localMembers != null && !localMembers.isEmpty()) {
					functionCallContainers = concatElements(functionCallContainers,
							(RfNamedElement[]) localMembers
									.toArray(new RfNamedElement[localMembers.size()]));
				}
			}
		}

		functionCallContainers = concatElements(functionCallContainers, this.getAllAssertExpects());
		functionCallContainers = concatElements(functionCallContainers, this.getAllCovergroups());

		RfClass[] allClasses = this.getAllClasses();
		if (allClasses != null) {
			for (RfClass rfNamedElement : allClasses) {
				Collection localMembers = rfNamedElement.getLocalMembers(RfConstraint.class);


				if (localMembers != null && !localMembers.isEmpty()) {
					functionCallContainers =
							concatElements(functionCallContainers, (RfNamedElement[])
									localMembers.toArray(new RfNamedElement[localMembers.size()]));
				}
			}
		}

		List allPackages = getAllPackages(true);
		if (allPackages != null) {
			for (Object allPackage : allPackages) {
				RfNamedElement rfPackage = (RfNamedElement) allPackage;

				Collection localMembers = rfPackage.getLocalMembers(RfPropertySequence.class);
				if (localMembers != null && !localMembers.isEmpty()) {
					functionCallContainers =
							concatElements(functionCallContainers, (RfNamedElement[])
									localMembers.toArray(new RfNamedElement[localMembers.size()]));
				}
			}
		}

		// The calls are only searched inside the containers gathered above. Calls found here are
		// not searched again for nested with clauses.
		List<RfNamedElement> rfFunctionCallHasWith = new ArrayList<RfNamedElement>();
		for (RfNamedElement rfNamedElement : functionCallContainers) {
			List localMembers = rfNamedElement.getLocalMembers(RfFunctionCall.class);
			if (localMembers != null) {
				for (Object rfFunctionCall : localMembers) {
					RfFunctionCall functionCall = (RfFunctionCall) rfFunctionCall;
					if (functionCall.hasWith()) {
						rfFunctionCallHasWith.add(functionCall);
					}
				}
			}
		}

		if (!rfFunctionCallHasWith.isEmpty()) {
			functionCallContainers = concatElements(functionCallContainers,
					rfFunctionCallHasWith.toArray(new RfNamedElement[rfFunctionCallHasWith.size()]));
		}

		return functionCallContainers;
	}

	private RfNamedElement[] concatElements(RfNamedElement[] elem1, RfNamedElement[] elem2) {
		// Either input may come back unchanged rather than copied, so callers must not assume the
		// result is a new array.
		if (elem2 == null || elem2.length == 0) return elem1;
		if (elem1 == null || elem1.length == 0) return elem2;

		RfNamedElement[] result = new RfNamedElement[elem1.length + elem2.length];
		System.arraycopy(elem1, 0, result, 0, elem1.length);
		System.arraycopy(elem2, 0, result, elem1.length, elem2.length);
		return result;
	}

	public RfInterface[] getAllInterfaces() {
		final List list = new ArrayList();

		accept(element -> {
			if (element instanceof RfInterface) {
				list.add((RfInterface) element);
			}
			return true;
		});

		return (RfInterface[]) list.toArray(new RfInterface[list.size()]);
	}

	public RfPrimitive[] getAllPrimitives() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfPrimitive) {
				list.add((RfPrimitive) element);
			}
			return true;
		});

		return (RfPrimitive[]) list.toArray(new RfPrimitive[list.size()]);
	}

	public RfProgram[] getAllPrograms() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfProgram) {
				list.add((RfProgram) element);
			}
			return true;
		});

		return (RfProgram[]) list.toArray(new RfProgram[list.size()]);
	}

	public RfPropertySequence[] getAllProperties() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfPropertySequence
					&& ((RfPropertySequence) element).isProperty()) {
				list.add((RfPropertySequence) element);
			}
			return true;
		});

		return (RfPropertySequence[]) list.toArray(new RfPropertySequence[list.size()]);
	}

	public RfPropertySequence[] getAllSequences() {
		final List list = new ArrayList();
		accept(element -> {
			if (element instanceof RfPropertySequence
					&& ((RfPropertySequence) element).isSequence()) {
				list.add((RfPropertySequence) element);
			}
			return true;
		});

		return (RfPropertySequence[]) list.toArray(new RfPropertySequence[list.size()]);
	}



	private RfClass findClassByName(String className) {
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			if (clazz.getName().equals(className)) return (RfClass) clazz;
		}
		return null;
	}

	/**
	 * Get class by name from all Classes.
	 *
	 * @param fullName :
	 *            true to use the full name, false to use the name only
	 */
	public RfClass getClass(String className, boolean fullName) {
		// With fullName false, the first class whose short name matches wins. Classes sharing a
		// short name in different scopes cannot be told apart this way.
		if (!fullName) return findClassByName(className);
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			if (clazz.getFullName().equals(className)) return (RfClass) clazz;
		}
		return null;
	}

	/**
	 *
	 * Get class by full name from the classes of the given library.
	 *
	 * @return RfClass: return null if no class have found
	 */
	public RfClass getClassFromLibrary(String fullName, RfLibrary library) {
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			// Matching on the full name alone could return a class of the same name from another
			// library, so the enclosing library must match as well.
			if (clazz.getFullName().equals(fullName) && clazz.getEnclosingLibrary().equals(library)) return (RfClass) clazz;
		}
		return null;
	}

	/**
	 * Get all classes definitions
	 *
	 * @return RfDefElement[] an array containing all classes definitions, empty if none found
	 */
	public RfDefElement[] getAllClassDefs(String className) {
		int defCount = 0;
		RfClass[] allClasses = getAllClasses();
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			// The first pass sizes the array exactly. The second pass must match the same classes;
			// it uses getName().equals(className) while this pass uses
			// className.equals(getName()), which differ only when a name is null.
			if (className.equals(clazz.getName())) defCount += clazz.getDeclarations().size();
		}
		RfDefElement[] defs = new RfDefElement[defCount];
		int i = 0;
		for (RfClass rfClass : allClasses) {
			RfNamedElement clazz = rfClass;
			if (clazz.getName().equals(className)) {
				Collection classDeclarations = clazz.getDeclarations();
				int j = 0;
				// j counts the declarations of the current class and i is the offset of that
				// class's first declaration in defs.
				for (Iterator it = classDeclarations.iterator(); it.hasNext(); j++) {
					defs[j + i] = (RfDefElement) it.next();
				}
				i += classDeclarations.size();
			}
		}
		return defs;
	}

    /**
     * @return The current project's preprocessing information
     */
    public @NotNull VlogPreprocessingInfo getPreprocessingTable() {
		// The table is created lazily on first access, so this never returns null.
		if (this.fRfProjectContent.fPreprocessingTable == null) {
			this.fRfProjectContent.fPreprocessingTable = new VlogPreprocessingInfo(this);
		}
		return this.fRfProjectContent.fPreprocessingTable;
	}

    /**
     * Adds a top file mapping from source file to build file
     *
     * @param sourceFileIndex
     * @param buildFileMapping - A map holding the build file paths and
     *                         the lines in those paths.
     */
    public void addSourceFileToBuildFileMappingTopFiles(Integer sourceFileIndex, Map<Integer, BuildFilePathLine> buildFileMapping) {
    	// The mapping exists only after getSourceFileToBuildFileMapping has created it. Until
    	// then, entries are dropped silently rather than forcing the mapping into existence.
    	if (this.fRfProjectContent.fSourceFileToBuildFileMapping == null) {
    		return;
    	}

        this.fRfProjectContent.fSourceFileToBuildFileMapping.addIncludedTopFiles(sourceFileIndex, buildFileMapping);
    }

    /**
     * Adds a library file entry from source file to build file
     *
     * @param sourceFileIndex - The source file index
     * @param libraryName     - The name of the library from where the file
     *                        was included
     * @param buildFileInfo   - A BuildFilePathLine object holding the info
     *                        about the build file path and line
     */
    public void addSourceFileToBuildFileMappingLibrary(Integer sourceFileIndex, String libraryName, BuildFilePathLine buildFileInfo){
    	if (this.fRfProjectContent.fSourceFileToBuildFileMapping == null) {
    		return;
    	}

        this.fRfProjectContent.fSourceFileToBuildFileMapping.addIncludedLibrary(sourceFileIndex, libraryName, buildFileInfo);
    }

    public SourceFileToBuildFileMapping getSourceFileToBuildFileMapping() {
    	if (this.fRfProjectContent.fSourceFileToBuildFileMapping == null) {
    		this.fRfProjectContent.fSourceFileToBuildFileMapping = new SourceFileToBuildFileMapping();
    	}
        return this.fRfProjectContent.fSourceFileToBuildFileMapping;
    }

	// severity 1 is an error, 2 is a warning
	@Override
	public boolean addSemanticError(int severityLevel, String errMsg, LibraryPackageScope errValue, int startOffset,
			int endOffset, Map<String, Object> buildFileInfo, int line, ParserPath path, Object... errParams) {
		// Precompiled projects keep no problem table. Only error locations are registered,
		// warnings are ignored, and the call still reports success.
		if (BuildConfigManager.isPrecompiledProject(project)) {
			// precompiled code only records where errors occur
			if (severityLevel == 1) {
				
				PrecompiledDBManager.getInstance().registerErrorLocation(errValue.getLocation());
			}
			return true;
		}
		// Severity 1 is an error and 2 is a warning. Either is dropped quietly when its check is
		// turned off, and other levels fall through.
		if (severityLevel == 1 && !isSemanticErrorCheck()) return true;
		if (severityLevel == 2 && !isSemanticWarningCheck()) return true;

		// Without a parser path the problem cannot be tied to a file, so it is not recorded.
		if (path == null) return true;

		// Paths reach the problem table in resource form, so errors raised through different
		// parser paths for the same file share one entry.
		String extractedPath = parser2resource(path);
		
		// Counting, polling and adding must happen as one step per file. Without the lock, two
		// callers could both pass the limit check and exceed it.
		synchronized (errorsLock) {
			int maxNumOfProblems = getErrorLimit();
			notifyOvmProject(severityLevel, errMsg, line, path, errParams);
			SemanticErrorsTable.ErrorsAndWarnings errorsAndWarningsAll = semanticErrorsTable.getOrCreateErrors(semanticErrorsCategory,
					extractedPath);
			// Errors and warnings are limited separately, so only the counter for this severity is
			// compared against the limit.
			int tmpSize = severityLevel == 1 ? errorsAndWarningsAll.errorCount : errorsAndWarningsAll.warningCount;

			SemanticErrorsTable.LastProblemEntry lastFiltered = null;
			// When the per-file limit is already reached, one recorded problem is polled out,
			// chosen by category, severity and line. If the count then drops below the limit, the
			// new problem can take a slot; otherwise it is dropped below.
			if (tmpSize >= maxNumOfProblems) {
				lastFiltered = errorsAndWarningsAll.pollNextProblem(semanticErrorsCategory, severityLevel,
						line);

				tmpSize = severityLevel == 1 ? errorsAndWarningsAll.errorCount : errorsAndWarningsAll.warningCount;

			}

			// Still at or over the limit after polling, so the new problem is discarded and the
			// polled one is not put back.
			if (tmpSize >= maxNumOfProblems) {				
				return true;
			}

			if (DVTLogger.INSTANCE.isDebugMode()) {
				debugCounter.incrementAndGet();
			}
			
			
			String errLocation = errValue.getLocation();
			String errCodeType = errValue.getCodeType();
			
			String expandedErrMsg = MessageFormat.format(errMsg, errParams);
			
			
			// When macros were expanded in this path, the length of the error range is
			// recalculated before the end offset is stored. For example, start 100 and end 120
			// pass a length of 20, and the new end is 100 plus the recalculated length.
			if (PreprocDiffManager.INSTANCE.hasPreprocMacros(path)) {
				endOffset = startOffset
						+ PreprocDiffManager.INSTANCE.computePreprocErrorLength(path, startOffset, endOffset - startOffset);
			}

			RfSemanticError err = new RfSemanticError(severityLevel, expandedErrMsg, getFileIndex(path), errLocation,
					errCodeType, line, extractedPath);
			// An offset of -1 on either side means no range is known, so the error keeps its
			// default offsets and is located by line only.
			if (startOffset != -1 && endOffset != -1) {
				err.setOffsetStart(startOffset);
				err.setOffsetEnd(endOffset);
			}
			err.setAttributes(buildFileInfo);
			errorsAndWarningsAll.addError(semanticErrorsCategory, errValue.getPath(), err, this);

			tmpSize = severityLevel == 1 ? errorsAndWarningsAll.errorCount : errorsAndWarningsAll.warningCount;

			// The polled problem goes back only if adding the new one left the count under the
			// limit. With a limit of 50 and a count of 50, polling brings it to 49 and the new
			// error brings it back to 50, so the polled problem stays out.
			if (lastFiltered != null && tmpSize < maxNumOfProblems) {
				// put back the polled problem while still below the limit
				errorsAndWarningsAll.addError(semanticErrorsCategory, lastFiltered.path, lastFiltered.error, this);					
			}
			return true;
		}
	}

	private void notifyOvmProject(int severityLevel, String errMsg,
			int line, ParserPath path, Object[] errParams) {
		if (this.ovmProject == null) {
			return;
		}
		
		this.ovmProject.recordSemanticHit(severityLevel, errMsg, line, path, errParams);
	}

	@Override
	public final int getFileIndex(ParserPath path) {
		RfFileDef fileDef = getFileDefUsingParserPath(path);

		if (fileDef == null) {
			return -1;
		}

		return fileDef.getIndex();
	}

	private void clearDirtyImports(RfProject rfProject) {
		ELManager elManager = new ELManager(rfProject.getMixedLangProjectParent(),
											IELMemory.ELMemoryType.STANDARD, 
											ELBuildPhase.NONE,
											ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class),
													Collections.emptySet(), false),
											mixedLangProject.getNonElabConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));
		// Classes whose parent is resolved are gathered by identity so that circular inheritance
		// is checked once per class after the whole walk is finished.
		@SuppressWarnings( "unchecked" )
		IdentityHSet<RfClass> classes = new IdentityHSet<>(16);
		accept(element -> {
			if (element.isPredefined())
				return false;

			if (element instanceof RfDuplicate) {
				return true;
			}

			if (element instanceof RfClass) {
				RfClass rfClass = (RfClass) element;

				rfClass.resolveClassParent(rfProject, null, null, classes, RfTypesResolver.createWithManager(element, null, elManager, 22),
										   true);
			}
			// The walk goes into children only for element types listed in CLASS_CONTAINERS.
			// Predefined elements are never entered, and duplicates are always entered.
			return CLASS_CONTAINERS.contains(element.getClass());
		});

		for (RfClass rfClass : classes) {
			rfClass.checkCircularInheritence(this);
		}

	}
	
	public static final Set<Class<? extends IRfNamedElement>> CLASS_CONTAINERS;

	private void resolveClassParentsIncremental(IncrementalDeltaContainer container, 
			RfProject extendedProject) {
		@SuppressWarnings("unchecked")
		IdentityHSet<RfClass> classes = new IdentityHSet<RfClass>(16);
		IRfNamedElementVisitor v = (IRfNamedElementVisitor) element -> {
			if (element.isPredefined())
				return false;

			if (element instanceof RfDuplicate) {
				return true;
			}
			
			if (element instanceof RfClass) {
				RfClass rfClass = (RfClass) element;
				
				rfClass.resolveClassParent(extendedProject, null,
										   container.changedScopes, classes,
										   RfTypesResolver.create(element, extendedProject, 22),
										   container.forceResolve);
			}
			
			return CLASS_CONTAINERS.contains(element.getClass());
		};
		
		// Changed elements are walked before removal locations, and both share the handled set.
		Map changeSet = container.changedElements;
		// Identity sets are used so that an element listed both as changed and as a removal
		// location is visited only once, even when equals is overridden.
		Set<IRfNamedElement> handled = Collections.newSetFromMap(new IdentityHashMap<>());
		
		if (changeSet != null && !changeSet.isEmpty()) {
			for (Collection<RfNamedElement> col : (Collection<Collection<RfNamedElement>>) changeSet.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (RfNamedElement elem : col) {
					if (markHandled(handled, elem)) {
						continue;
					}
					elem.accept(extendedProject, v);
				}
			}
		}
		
		Map removeElements = container.removedElements;
		if (removeElements != null && !removeElements.isEmpty()) {
			for (Collection<IRfNamedElement> col : (Collection<Set<IRfNamedElement>>) removeElements.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (IRfNamedElement where : col) {
					if (!(where instanceof RfNamedElement)){
						continue;
					}
					if (markHandled(handled, where)) {
						continue;
					}
					((RfNamedElement)where).accept(extendedProject, v);
				}
			}
		}
		
		for (RfClass rfClass : classes) {
			rfClass.checkCircularInheritence(this);
		}
	}

	// returns true if the element was already handled, otherwise records it
	private final boolean markHandled(Set<IRfNamedElement> handled, IRfNamedElement element) {
		// A null set turns deduplication off, so every element is treated as not handled.
		if (handled == null){
			return false;
		}
		
		if (handled.contains(element)) {
			return true;
		} else {
			handled.add(element);
		}
		return false;
	}
	
	private void resolveImports2(boolean resolveExtended, boolean clearDirty, boolean keepParsers) {
		accept(element -> {
			if(element.isPredefined())
				return false;
			if (element instanceof RfDuplicate) {
				return true;
			}

			if((element instanceof RfMembersHolder) || 
					(element instanceof RfFunction)) {
				element.resolveImports(RfProject.this, resolveExtended, clearDirty, keepParsers, null, null);
				return true;
			}
			
			return false;
		});
	}

	/**
	 * Incremental handling of resolveImports
	 */
	private void resolveImportsIncremental(final IncrementalDeltaContainer container, final RfProject project, boolean resolveExtended, boolean clearDirty, boolean keepParsers) {
		IRfNamedElementVisitor visitor = (IRfNamedElementVisitor) element -> {
			if(element.isPredefined())
				return false;
			if (element instanceof RfDuplicate) {
				return true;
			}
			if (!(element instanceof RfMembersHolder) && 
					!(element instanceof RfFunction)) {
				return false;
			}
			element.resolveImports(project, resolveExtended, clearDirty, keepParsers, 
								   container.changedScopes, container.changedImports);
			return true;
		};
		
		Map changeSet = container.changedElements;
		// Only the enclosing scope of the first changed element, in map iteration order, is
		// resolved again. It is taken before the handled check, so an element already handled can
		// still supply it.
		RfNamedElement elemEnclScope = null;
		Set<IRfNamedElement> handled = Collections.newSetFromMap(new IdentityHashMap<>());
		if (changeSet != null && !changeSet.isEmpty()) {
			for (Collection<RfNamedElement> col : (Collection<Collection<RfNamedElement>>) changeSet.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (RfNamedElement elem : col) {
					if (elemEnclScope == null) {
						elemEnclScope = elem.getEnclosingScope();
					}
					if (markHandled(handled, elem)) {
						continue;
					}
					
					elem.accept(project, visitor);
				}
			}
		}

		// Runs after the changed elements have their own imports resolved, so the scope sees their
		// updated state.
		if (elemEnclScope != null) {
			
			// re-run import resolution on the enclosing scope of the first changed element
			elemEnclScope.resolveImports(project, resolveExtended, clearDirty, keepParsers, 
										 container.changedScopes, container.changedImports);
		}
		
		Map removeElements = container.removedElements;
		if (removeElements != null && !removeElements.isEmpty()) {
			for (Collection<IRfNamedElement> col : (Collection<Set<IRfNamedElement>>) removeElements.values()) {
				if (col == null || col.isEmpty()) {
					continue;
				}
				for (IRfNamedElement where : col) {
					if (!(where instanceof RfNamedElement)){
						continue;
					}
					if (markHandled(handled, where)) {
						continue;
					}
					((RfNamedElement)where).accept(project, visitor);
				}
			}
		}

	}

	
	
	
	@Override
	public final String getDefaultNetType(IRfNamedElement elem) {
		if (!(elem instanceof RfNamedElement)) {
			return null;
		}
		
		RfDefElement defElement = ((RfNamedElement)elem).getDeclaration();
		
		if ((defElement != null) && (defElement.getDefFile() != null)) {
			return getDefaultNetTypeForPath(defElement.getParserPath(), defElement.getStartLine());
		}
		
		// With no declaration or no file to look up, the net type falls back to wire, the same
		// default used when preprocessing records none.
		return "wire";
	}
	
	private final String getDefaultNetTypeForPath(ParserPath parserPath, int startLine) {
		String result = getPreprocessingTable().getTopFileInstance().getDefaultNetType(parserPath, startLine);
		if (result == null) {
			result = "wire";
		}
		return result;
	}

	@Override
	public HidImplicit[] getTimescale(IRfNamedElement elem) {
		if (!(elem instanceof RfNamedElement)) {
			return null;
		}
		RfDefElement defElement = ((RfNamedElement)elem).getDeclaration();
		
		if ((defElement != null) && (defElement.getDefFile() != null)) {
			return getTimescaleForPath(defElement.getParserPath(), defElement.getStartLine());
		}
		
		return RfInstanceHolder.DEFAULT_TIMESCALE;
	}
	
	/**
	 * The order of precedence matters. The kind 25 build setting overrides any directive in the
	 * source, then the timescale found by preprocessing for the file and line is used, then the
	 * kind 24 build setting, and finally the default.
	 */
	private final HidImplicit[] getTimescaleForPath(ParserPath parserPath, int startLine) {
		HidImplicit[] result = null;
		
		BuildConfigProperty prop = BuildConfigManager.getKind25Property(project);
		result = Utils.getInstance().parseImplicits(prop);
		if (result != null) {
			return result;
		}
		
		result = getPreprocessingTable().getTopFileInstance().getTimescale(parserPath, startLine);
		if (result != null) {
			return result;
		}
		
		prop = BuildConfigManager.getKind24Property(project);
		result = Utils.getInstance().parseImplicits(prop);
		if (result != null) {
			return result;
		}
		
		return RfInstanceHolder.DEFAULT_TIMESCALE;
	}

    public final void cleanResolvedConfigurations(){
        if(this.fRfProjectContent.fLibraries!=null && !this.fRfProjectContent.fLibraries.isEmpty()){
            for (RfLibrary lib : this.fRfProjectContent.fLibraries.values()) {
                Collection configs = lib.getLocalMembers(RfConfiguration.class);
                 if(configs!=null) {
                    for (RfConfiguration rfConfiguration : (Collection<RfConfiguration>) configs) {
                        rfConfiguration.cleanResolved();
                    }
                 }
            }
        }
    }

    /**
     * Returns null for a null or empty name list or on any exception, which is logged. Otherwise
     * it returns a list that may be empty.
     */
    private static List<IRfLibraryElement> getLibrariesForIdentifiers(RfProject project, List<Identifier> libraryName){
        try{
            if(libraryName!=null && !libraryName.isEmpty()){
                List<IRfLibraryElement> result = new ArrayList<IRfLibraryElement>();
                for (Identifier part : libraryName) {
                     List<IRfLibraryElement> tmpLib = getLibrariesWithPrefix2(project, part.getName());
                     if(tmpLib!=null && !tmpLib.isEmpty()){
                         result.addAll(tmpLib);
                     }
                }

                return result;
            }
        }catch(Exception e){
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    private static List<IRfLibraryElement> getLibrariesWithPrefix2(RfProject project, String prefix) {
        List<IRfLibraryElement> elements = new ArrayList<IRfLibraryElement>();
        // The library is searched both in this project and in the mixed-language parent, so the
        // same name can produce two entries.
        IRfLibraryElement lib = project.getLibraryWithPrefix(prefix, 1);
        if (lib != null) elements.add(lib);

        lib = project.getMixedLangProjectParent().getLibraryWithPrefix(project, prefix, 1);
        if (lib != null) elements.add(lib);

        return elements;
    }

	@Override
	public void resolveConfigurations() {
        Collection libs = this.getLibraries();
        if(libs!=null && !libs.isEmpty()){
            for (RfLibrary lib : (Collection<RfLibrary>) libs) {
                // An empty prefix with mode 2 is passed so that every configuration in the library
                // is collected.
                List configs = lib.getConfigurationsWithPrefix("", 2);
                if(configs!=null && !configs.isEmpty()){
                    for (RfConfiguration rfConfiguration : (List<RfConfiguration>) configs) {
                        rfConfiguration.resolveConfiguration(this);
                    }
                }
            }
        }
    }
	
}
