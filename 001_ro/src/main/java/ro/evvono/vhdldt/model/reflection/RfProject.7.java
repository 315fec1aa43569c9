package ro.evvono.vhdldt.model.reflection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import ro.evvono.vhdldt.utils.Utils;

/**
 * Project-level reflection element whose only direct members are libraries; member lookups return
 * nothing for any other requested class.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
    
    /**
     * Holds the libraries of this project.
     */
    private RfProjectContent fRfProjectContent = new RfProjectContent();
    /**
     * The name used for grouping all non top files.
     */
    private static final String nonTopFiles = "non-top-files"; //$NON-NLS-1$
    private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();

    private transient long changeStamp;
    
    private transient long checkStamp;
    
    private transient boolean boolSetting;
    
    private transient boolean analysed;

    private transient long changeStamp2;
    
    /** Track opened editors for all of the files */
    private transient Map<ParserPath, DVTEditor> openEditors;
    private transient Object lock = new Object();
    private transient SemanticErrorsCategory semanticErrorsCategory;
    private transient SemanticErrorsTable semanticErrorsTable;
    
    
    private static transient AtomicInteger associatedTypesCount = new AtomicInteger(0);
    
    /**
     * 
     * Return the list of all types defined in current project.
     * 
     * @param subtypes
     *        If true only subtypes are returned, otherwise only types that are not subtypes.
     * 
     * @return
     *        The list of all types declared in this project
     */
    public List<RfNamedElement> getAllTypes(boolean subtypes, boolean includePredefined) {
        NullProtectedList outTypes = new NullProtectedList();
        for (RfNamedElement scope : getAllDeclarationScopes(true)) {
            if (!includePredefined && scope.isPredefined())
                continue;
            
            Collection typesList = scope.getLocalMembers(RfType.class);
            if (typesList == null || typesList.isEmpty())
                continue;
            for (Iterator i = typesList.iterator(); i.hasNext(); ) {
                RfType rfType = (RfType) i.next();
                if (!includePredefined && rfType.isPredefined())
                    continue;
                
                if (rfType.isSubtype() != subtypes)
                    continue;
                outTypes.add(rfType);
            }
        }
        
        return outTypes;
    }
    
    /**
     * 
     * Return the list of all declaration scopes defined in current project.
     * It collects all packages, entities, architectures, processes, blocks, functions.
     * 
     * @return
     *        The list of all declarations scopes
     */
    public List<RfNamedElement> getAllDeclarationScopes(boolean inclFunctions) {
        NullProtectedList outDeclScopes = new NullProtectedList();
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return outDeclScopes;
        for (Iterator li = libs.iterator(); li.hasNext(); ) {
            RfLibrary lib = (RfLibrary) li.next();
            outDeclScopes.addAll(lib.getLocalMembers(RfPackage.class));
            outDeclScopes.addAll(lib.getLocalMembers(RfPackageBody.class));
            List<RfEntity> entities = lib.getLocalMembers(RfEntity.class);
            if (entities == null || entities.isEmpty())
                continue;
            outDeclScopes.addAll(entities);
            for (Iterator ei = entities.iterator(); ei.hasNext(); ) {
                RfEntity entity = (RfEntity) ei.next();
                Collection archs = entity.getLocalMembers(RfArchitecture.class);
                if (archs == null || archs.isEmpty())
                    continue;
                outDeclScopes.addAll(archs);
                for (Iterator ai = archs.iterator(); ai.hasNext(); ) {
                    RfArchitecture arch = (RfArchitecture) ai.next();
                    outDeclScopes.addAll(arch.getAllLocalBlocks());
                    outDeclScopes.addAll(arch.getAllLocalProcesses());
                }
                outDeclScopes.addAll(entity.getLocalMembers(RfConfiguration.class));
            }
        }
        if (!inclFunctions)
            return outDeclScopes;
        
        NullProtectedList functions = new NullProtectedList<RfNamedElement>();
        for (Iterator oi = outDeclScopes.iterator(); oi.hasNext(); ) {
            functions.addAll(((RfNamedElement) oi.next()).getLocalMembers(RfFunction.class));
        }
        
        outDeclScopes.addAll(functions);
        return outDeclScopes;
    }
    
    /**
     * 
     * Return the list of all declared functions
     * 
     * @return
     *        The list of all declared functions
     */
    public List<RfNamedElement> getAllFunctions(boolean tasks) {
        NullProtectedList outList = new NullProtectedList();
        List<RfNamedElement> declScopes = getAllDeclarationScopes(false);
        if (declScopes == null || declScopes.isEmpty())
            return outList;
        for (Iterator i = declScopes.iterator(); i.hasNext(); ) {
            Collection functionHolders = ((RfNamedElement) i.next()).getLocalMembers(RfFunctionsHolder.class);
            if (functionHolders == null)
                continue;
            for (Iterator fhi = functionHolders.iterator(); fhi.hasNext(); ) {
                RfFunctionsHolder fh = (RfFunctionsHolder) fhi.next();
                if (fh == null)
                    continue;
                Collection functions = fh.getLocalMembers(RfFunction.class);
                if (functions == null || functions.isEmpty())
                    continue;
                for (Iterator fi = functions.iterator(); fi.hasNext(); ) {
                    RfFunction rfFunction = (RfFunction) fi.next();
                    if (rfFunction.isTask() != tasks)
                        continue;
                    outList.add(rfFunction);
                }
            }
        }
        return outList;
    }
    
    /**
     * 
     * Return the list of all declared variables of a given kind in current project
     * 
     * @param fieldKind
     *        The kind of variables to be gathered
     * 
     * @return
     *        The list of all declared variables of given kind in current project.
     */
    public List<RfNamedElement> getAllVariables(int fieldKind) {
        NullProtectedList outList = new NullProtectedList();
        for (Iterator valScopes = getAllDeclarationScopes(true).iterator(); valScopes.hasNext(); ) {
            Collection variablesList = ((RfNamedElement) valScopes.next()).getLocalMembers(RfVariable.class);
            if (variablesList == null || variablesList.isEmpty())
                continue;
            for (Iterator vi = variablesList.iterator(); vi.hasNext(); ) {
                RfVariable rfVar = (RfVariable) vi.next();
                if (rfVar.getFieldKind() != fieldKind)
                    continue;
                outList.add(rfVar);
            }
        }
        return outList;
    }

    /**
     * 
     * Return the list of all components defined in current project
     * 
     * @return
     *        The list of all components defined in current project
     */
    public List<RfNamedElement> getAllComponents() {
        NullProtectedList outComponents = new NullProtectedList();
        
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return outComponents;
        for (Iterator li = libs.iterator(); li.hasNext(); ) {
            RfLibrary lib = (RfLibrary) li.next();
            outComponents.addAll(lib.getLocalMembers(RfComponent.class));
            Collection packages = lib.getLocalMembers(RfPackage.class);
            if (packages != null && !packages.isEmpty()) {
                for (Iterator pi = packages.iterator(); pi.hasNext(); ) {
                    RfPackage pkg = (RfPackage) pi.next();
                    outComponents.addAll(pkg.getLocalMembers(RfComponent.class));
                }
            }
            Collection archs = getAllArchitectures();
            if (archs == null || archs.isEmpty())
                continue;
            for (Iterator ai = archs.iterator(); ai.hasNext(); ) {
                RfNamedElement arch = (RfNamedElement) ai.next();
                outComponents.addAll(arch.getLocalMembers(RfComponent.class));
                Collection blocks = ((RfArchitecture) arch).getAllLocalBlocks();
                if (blocks == null || blocks.isEmpty())
                    continue;
                for (Iterator bi = blocks.iterator(); bi.hasNext(); ) {
                    RfBlock rfBlk = (RfBlock) bi.next();
                    outComponents.addAll(rfBlk.getLocalMembers(RfComponent.class));
                }
            }
        }
        return outComponents;
    }

    /**
     * 
     * Return the list of all ports defined in current project
     * 
     * @return
     *        The list of all ports defined in current project
     */
    public List<RfNamedElement> getAllPorts() {
        NullProtectedList outPorts = new NullProtectedList();
        List entities = getAllEntities();
        if (entities == null || entities.isEmpty())
            return outPorts;
        for (Iterator ei = entities.iterator(); ei.hasNext(); ) {
            RfNamedElement entity = (RfNamedElement) ei.next();
            outPorts.addAll(entity.getLocalMembers(RfPort.class));
        }
        return outPorts;
    }
    
    /**
     * 
     * Return the list of all entities defined in current project
     * 
     * @return 
     *        The list of all entities defined in current project
     */
    public List<RfNamedElement> getAllEntities() {
        NullProtectedList projectEntities = new NullProtectedList();
        
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return projectEntities;
        for (Iterator libIt = libs.iterator(); libIt.hasNext(); ) {
            RfLibrary lib = (RfLibrary) libIt.next();
            projectEntities.addAll(lib.getLocalMembers(RfEntity.class));
        }
        return projectEntities;
    }

    /**
     * 
     * Return the list of all packages defined in current project
     * 
     * @return
     *        The list of all packages defined in current project
     */
    public List<RfNamedElement> getAllPackages() {
        NullProtectedList projectPackages = new NullProtectedList();
        
        Collection libs = getLibraries();
        if (libs == null || libs.isEmpty())
            return projectPackages;
        for (Iterator libIt = libs.iterator(); libIt.hasNext(); ) {
            RfLibrary lib = (RfLibrary) libIt.next();
            projectPackages.addAll(lib.getLocalMembers(RfPackage.class));
        }
        return projectPackages;        
    }

    /**
     * 
     * Return the list of all architectures defined in current project 
     * 
     * @return
     *        The list of all architectures defined in current project
     */
    public List<RfNamedElement> getAllArchitectures() {
        NullProtectedList projectArchitectures = new NullProtectedList();
        
        Collection entities = getAllEntities();
        if (entities == null || entities.isEmpty())
            return projectArchitectures;
        for (Iterator ei = entities.iterator(); ei.hasNext(); ) {
            RfNamedElement rfEntity = (RfNamedElement) ei.next();
            projectArchitectures.addAll(rfEntity.getLocalMembers(RfArchitecture.class));
        }
        return projectArchitectures;
    }
    
    private class RfNamedElementComparator implements Comparator {
        /**
         * Orders purely by name via String.compareTo, so the ordering is case-sensitive and a null
         * name throws.
         */
        public int compareByName(RfNamedElement a, RfNamedElement b) {
            return a.getName().compareTo(b.getName());
        }
        public boolean equals(Object o) { return super.equals(o); }
        public int hashCode() { return super.hashCode(); }
        public int compare(Object arg0, Object arg1) {
            return compareByName((RfNamedElement)arg0, (RfNamedElement)arg1);
        }
    }
    
    /**
     * 
     * Return the elements declared locally in the given element: configurations
     * (for libraries), packages, package bodies, types, type bodies and entities
     * (or their architectures), each group optionally sorted by name.
     * 
     * @param scope the element that holds the types
     * 
     * @return The list of all related types for a given element
     */
    public List<RfNamedElement> getLocalTypes(RfNamedElement scope, boolean includeLibs, boolean sort, boolean includeSelf) {
        return getLocalTypes(scope, includeLibs, sort, includeSelf, new RfNamedElementComparator());
    }
    
    /**
     * 
     * Return the elements declared locally in the given element: configurations
     * (for libraries), packages, package bodies, types, type bodies and entities
     * (or their architectures), each group optionally sorted with the given comparator.
     * 
     * @param scope The element that holds the types
     * @return The list of all related types for a given element
     */
    @SuppressWarnings("unchecked")
    public List<RfNamedElement> getLocalTypes(RfNamedElement scope, boolean includeLibs, boolean sort, boolean includeSelf, Comparator<? super RfNamedElement> comparator) {
        NullProtectedList outTypes = new NullProtectedList();
        // Group boundaries within one result list: configurations start at aStart, packages at
        // bStart, package bodies at cStart, types at dStart, type bodies at eStart, entities or
        // architectures at fStart, and gStart is the end. For example, 2 configurations and 3
        // packages give bStart=2 and cStart=5.
        int aStart = 0;
        
        if (scope instanceof RfLibrary) {
            List configurations = ((RfLibrary) scope).getAllConfigurations();
            if (configurations != null && !configurations.isEmpty()) {
                outTypes.addAll(configurations);
            }
        }        
        
        // Each boundary must be captured before its group is appended, so the sorts below touch
        // only that group's slice.
        int bStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfPackage.class));
        // For an architecture, members of its entity are appended to the same group, so they are
        // sorted together with the architecture's own.
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfPackage.class));
        }
        
        int cStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfPackageBody.class));
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfPackageBody.class));
        }

        int dStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfType.class));
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfType.class));
        }
        
        int eStart = outTypes.size();
        outTypes.addAll(scope.getLocalMembers(includeSelf, RfTypeBody.class));
        if (scope instanceof RfArchitecture && ((RfArchitecture) scope).getEntity() != null) {
            outTypes.addAll(((RfArchitecture) scope).getEntity().getLocalMembers(includeSelf, RfTypeBody.class));
        }
        
        int fStart = outTypes.size();
        List entityList = scope.getLocalMembers(includeSelf, RfEntity.class); 
        if (entityList != null) {
            for (Iterator ei = entityList.iterator(); ei.hasNext(); ) {
                RfEntity entity = (RfEntity) ei.next();
                Collection archs = entity.getArchitectures();
                // An entity with architectures is replaced by them; only an entity without any
                // architecture appears itself.
                if (archs == null || archs.isEmpty())
                    outTypes.add(entity);
                else
                    outTypes.addAll(archs);
            }
        }
        int gStart = outTypes.size();
        
        // Only the ranges between boundaries are sorted, so group order stays fixed even when sort
        // is true.
        RfNamedElement[] oo = (RfNamedElement[]) outTypes.toArray(new RfNamedElement[outTypes.size()]);
        if (sort) {
        	Arrays.sort(oo, aStart, bStart, comparator);
	        Arrays.sort(oo, bStart, cStart, comparator);
	        Arrays.sort(oo, cStart, dStart, comparator);
	        Arrays.sort(oo, dStart, eStart, comparator);
	        Arrays.sort(oo, eStart, fStart, comparator);
	        Arrays.sort(oo, fStart, gStart, comparator);
        }
        
        // The result is a fixed-size view over the array; adding or removing elements throws
        // UnsupportedOperationException.
        return Arrays.asList((RfNamedElement[]) oo);
    }
    
	@Override
	public Collection<RfLibrary> getLibraries() {
		// Returns null, not an empty collection, when no library map exists; callers here check
		// for both.
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		return fRfProjectContent.fLibraries.values();
	}
	
	public Collection<RfLibrary> getLibrariesByNames(Set<String> names) {
		if (names == null) {
			// A null name set means all libraries, returned as the live map view rather than a
			// copy.
			return fRfProjectContent.fLibraries.values();
		} 
		Collection<RfLibrary> finalLibraries = new ArrayList<RfLibrary>();
		for(String name : names) {
			RfLibrary library = getLocalLibrary(name);
			if (library != null) {
				finalLibraries.add(library);
			}
		}
		return finalLibraries;
	}
	
	public RfLibrary getLocalLibrary(String name) {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		// Names go through mapLibraryName before lookup, so callers pass the name as written.
		return (RfLibrary) fRfProjectContent.fLibraries.get(mapLibraryName(name));
	}
	
	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int resultCount) {
		Map<String, RfLibrary> resultMap = new LinkedHashMap<String, RfLibrary>();
		internalGetLocalMembersWithPrefix(resultMap, RfLibrary.class, prefix, null, false, resultCount);
		List<RfLibrary> result = new NullProtectedList(resultMap.values());
		return result;
	}

	@Override
	public RfLibrary getLibraryWithPrefix(String typePrefix, int maxCount) {
		Map<String, RfLibrary> map = new LinkedHashMap<String, RfLibrary>();
		internalGetLocalMembersWithPrefix(map, RfLibrary.class, typePrefix, null, true, maxCount);
		return map.isEmpty() ? null : map.values().iterator().next();
	}

	@Override
	public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String name) {
		if (fRfProjectContent.fLibraries == null || fRfProjectContent.fLibraries.isEmpty()) {
			return null;
		}
		if (type != RfLibrary.class) {
			return null;
		}
		
		// The first library is used only to reach translateLibraryName; the preceding empty check
		// guarantees it exists.
		RfLibrary firstLibrary = (RfLibrary) fRfProjectContent.fLibraries.iterator().next();
		final RfNamedElement vhdlLibrary = fRfProjectContent.fLibraries.get(firstLibrary.translateLibraryName(mapLibraryName(name)));
		// A name held by several libraries is stored as an RfDuplicate; the last member matching
		// the type is returned.
		if (vhdlLibrary instanceof RfDuplicate) {
			return ((RfDuplicate) vhdlLibrary).getLastMember(type);
		}
		if (vhdlLibrary != null && type.isInstance(vhdlLibrary)) {
			return (T) vhdlLibrary;
		}
		return null;
	}

	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classSet, String name,
			IRfNamedElement originContext) {
		if (fRfProjectContent.fLibraries == null || fRfProjectContent.fLibraries.isEmpty()) {
			return null;
		}
		// A null class set accepts any class; a non-null set without RfLibrary can never match
		// here.
		if (classSet != null && !classSet.contains(RfLibrary.class)) {
			return null;
		}
		
		RfLibrary firstLibrary = (RfLibrary) fRfProjectContent.fLibraries.iterator().next();
		final RfNamedElement vhdlLibrary = fRfProjectContent.fLibraries.get(firstLibrary.translateLibraryName(mapLibraryName(name)));
		if (vhdlLibrary instanceof RfDuplicate) {
			return ((RfDuplicate) vhdlLibrary).getLastMember(classSet);
		}
		// Matches on the exact runtime class, not on subclassing as the single-type overload does
		// with isInstance.
		if (vhdlLibrary != null && (classSet == null || classSet.contains(vhdlLibrary.getClass()))) {
			return vhdlLibrary;
		}
		return null;
	}
	
	@Override
	public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> type) {
		// Returns null rather than an empty list both when there are no libraries and for any type
		// other than RfLibrary.
		if (fRfProjectContent.fLibraries == null || type != RfLibrary.class) {
			return null;
		}
		
		List<T> resultList = new ArrayList<T>(fRfProjectContent.fLibraries.size());
		for(RfLibrary vhdlLibrary : fRfProjectContent.fLibraries.values()) {
			@SuppressWarnings("unchecked")
			T t = (T) vhdlLibrary; 
			resultList.add(t);
		}
		return resultList;
	}
	
	@Override
	public IRfNamedElement getVisibleMemberInScope(String head,
			Set<Class<? extends IRfNamedElement>> appliedFilters,
			IRfNamedElement originContext, Set<IRfNamedElement> ignoredInstantiations,
			List<String> extensionSearchNames, boolean renamingAllowed,
			boolean onlyLocalMember, boolean onlyVisibleDeclScopes,
			boolean includePredefined) {
		if (fRfProjectContent.fLibraries == null || fRfProjectContent.fLibraries.isEmpty()) {
			return null;
		}
		if (appliedFilters != null && !appliedFilters.contains(RfLibrary.class)) {
			return null;
		}
		
		RfLibrary firstLibrary = (RfLibrary) fRfProjectContent.fLibraries.iterator().next();
		final RfNamedElement vhdlLibrary = fRfProjectContent.fLibraries.get(firstLibrary.translateLibraryName(mapLibraryName(head)));

		
		if (vhdlLibrary instanceof RfDuplicate) {
			// The single extension name, when exactly one is given, picks among duplicate
			// libraries; otherwise an empty string is passed.
			String anActualLibraryName = extensionSearchNames != null && extensionSearchNames.size() == 1 ? extensionSearchNames.get(0) : "";
			return ((RfDuplicate) vhdlLibrary).getLastMember(appliedFilters, anActualLibraryName);
		}
		
		// The remaining filters and flags are not consulted; any non-duplicate library found by
		// name is returned.
		return vhdlLibrary;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unit";
	}
	
	public Map<ParserPath, DVTEditor> getFileEditors() {
		return openEditors;
	}
	
	public static IPath getExtensionsPath(IProject project, String dbFileSuffix) {
		IPath extensionsPath = Utils.getInstance().getStateLocation();
		// The file name is the project name, then "__extensions__", then the suffix, for example
		// "p__extensions__.db" for project "p" and suffix ".db", placed under the plugin state
		// location.
		return extensionsPath.addTrailingSeparator().append(project.getName() + "__extensions__" + dbFileSuffix);
	}
	
	/**
	 * Always returns true, including when the problem is dropped because checks are off, the path
	 * is null or the per-file limit is reached.
	 */
	@Override
	public boolean addSemanticError(int severity, String problemString, LibraryPackageScope packageScope,
			int offsetStart, int offsetEnd, Map<String, Object> attributes, int line, ParserPath path,
			Object... objects) {
		// severity 1 denotes an error, 2 a warning
		if (severity == 1 && !isSemanticErrorCheck()) {
			return true;
		}
		if (severity == 2 && !isSemanticWarningCheck()) {
			return true;
		}
		
		if (path == null) {
			return true;
		}
		
		// The resource name is computed outside the lock; the counters and tables below are only
		// touched while holding it.
		String fileName = parser2resource(path);

		synchronized (lock) {
			// populateCachedLists returns the per-file limit that applies separately to errors and
			// to warnings.
			int allowedErrors = populateCachedLists();
			SemanticErrorsTable.ErrorsAndWarnings errorsAndWarnings = semanticErrorsTable.getOrCreateErrors(semanticErrorsCategory, fileName);
			SemanticErrorsTable.LastProblemEntry removeProblem = null;
			int nofErrors = severity == 1 ? errorsAndWarnings.nofErrors : errorsAndWarnings.nofWarnings;
			// At the limit, the last recorded problem of this severity after the given line is
			// removed to make room, so problems nearer the top of the file are kept.
			if (nofErrors >= allowedErrors) {
				removeProblem = errorsAndWarnings.removeLastErrorOrWarningAfterLine(semanticErrorsCategory , severity, line);
			}
			nofErrors = severity == 1 ? errorsAndWarnings.nofErrors : errorsAndWarnings.nofWarnings;
			// Still at the limit when nothing later could be removed, so the new problem is
			// dropped.
			if (nofErrors >= allowedErrors) {
				return true;
			}
			
			String libraryName = packageScope.getLibraryName();
			String packageName = packageScope.getPackageName();
			// problemString is a MessageFormat pattern; quotes and braces in it are interpreted,
			// not copied literally.
			String complexProblemString = MessageFormat.format(problemString, objects);
			int fileIndex = getFileIndex(path);
			RfSemanticError error = new RfSemanticError(severity, complexProblemString, fileIndex, libraryName, packageName, line, fileName);
			// -1 for either offset means no range, and the error keeps its defaults.
			if (offsetStart != -1 && offsetEnd != -1) {
                error.setOffsetStart(offsetStart);
                error.setOffsetEnd(offsetEnd);
            }
			error.setAttributes(attributes);
			errorsAndWarnings.addErrorOrWarning(semanticErrorsCategory, packageScope.getElementPath(), error);
			nofErrors = severity == 1 ? errorsAndWarnings.nofErrors : errorsAndWarnings.nofWarnings;
			// The removed problem is put back if room remains after the add, so a slot freed but
			// not needed is not lost.
			if (removeProblem != null && nofErrors < allowedErrors) {
				errorsAndWarnings.addErrorOrWarning(semanticErrorsCategory, removeProblem.elementPath, removeProblem.error);
			}
			return true;
		}
	}

	@Override
	public final int getFileIndex(ParserPath path) {
		RfFileDef fileDefUsingParserPath = getFileDefUsingParserPath(path);
		if (fileDefUsingParserPath == null) {
			// -1 signals a path with no known file definition.
			return -1;
		}
		return fileDefUsingParserPath.getIndex();
	}
	
	@Override
	protected void resolveUses(final RfProject radiantProject, final boolean noDuplicateChecks, final boolean performSemanticChecks, final boolean migrationAllowed) {
		// Any exception while resolving is logged and swallowed, so resolution of the rest of the
		// workspace continues.
		try {
			super.resolveUses(radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
			if (fRfProjectContent.fLibraries != null) {
				// Libraries are resolved after the project's own uses.
				resolveUses(getLibraries().iterator(), radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	protected void resolveUses(IncrementalDeltaContainer delta, final RfProject radiantProject, final boolean noDuplicateChecks, final boolean performSemanticChecks, final boolean migrationAllowed) {
		try {
			final IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {

				@Override
				public boolean visit(final RfNamedElement element) {
					// Returning false stops the visit below predefined elements, so their children
					// are skipped too.
					if (element.isPredefined()) {
						return false;
					}
					// A duplicate holder is not resolved itself, but returning true still visits
					// its members.
					if (element instanceof RfDuplicate) {
						return true;
					}
					element.resolveUses(radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
					return true;
				}
			};
			
			Map deltaActions = delta.firstLevelElements;
			RfNamedElement scope = null;
			// Identity-based set, so distinct elements that compare equal are each resolved while
			// the same instance is resolved once.
			Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
			if (deltaActions != null && !deltaActions.isEmpty()) {
				for (final Iterator di = deltaActions.values().iterator(); di.hasNext();) {
					final Collection topLevelElements = (Collection) di.next();
					if (topLevelElements == null || topLevelElements.isEmpty()) {
						continue;
					}
					for (final Iterator ti = topLevelElements.iterator(); ti.hasNext();) {
						final RfNamedElement topLevelElement = (RfNamedElement) ti.next();
						// The enclosing scope of the first top-level element is kept and resolved
						// once after all first-level elements are visited.
						if (scope == null) {
							scope = topLevelElement.getEnclosingScope();
						}
						// markVisited returning true means the element was seen already and is
						// skipped.
						if (markVisited(visited, topLevelElement)) {
							continue;
						}
						topLevelElement.accept(radiantProject, visitor);
					}
				}
			}
			if (scope != null) {
				scope.resolveUses(radiantProject, noDuplicateChecks, performSemanticChecks, migrationAllowed);
			}
			
			// Changed elements are visited after first-level ones and share the visited set, so an
			// element in both is resolved only once.
			deltaActions = delta.deltaElements;
			if (deltaActions != null && !deltaActions.isEmpty()) {
                for (final Iterator di = deltaActions.values().iterator(); di.hasNext();) {
                    final Set topLevelElements = (Set) di.next();
                    if (topLevelElements == null || topLevelElements.isEmpty()) {
                        continue;
                    }
                    for (final Iterator ti = topLevelElements.iterator(); ti.hasNext();) {
                        final IRfNamedElement topLevelElement = (IRfNamedElement) ti.next();
                        // Only RfNamedElement instances can accept the visitor; other
                        // IRfNamedElement implementations are ignored.
                        if (!(topLevelElement instanceof RfNamedElement)) {
                            continue;
                        }
                        if (markVisited(visited, topLevelElement)) {
                            continue;
                        }
                        ((RfNamedElement) topLevelElement).accept(radiantProject, visitor);
                    }
                }
            }
			
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
}
