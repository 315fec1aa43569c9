package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.editor.DVTConnectPositionToDocumentProvider;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.ui.persistenttask.TaskInfoWrapper;
import ro.evvono.vlogdt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Represents a design project.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
    private static final String NON_TOP_FILES = "non-top-files";

    /**
     * Holds the libraries and the file definitions of this project.
     */
    private RfProjectContent fRfProjectContent = new RfProjectContent();

    /**
     * The "superglobal" scope that holds the predefined classes, functions and tasks
     */
    public static transient RfVerilog PREDEFINED_GLOBAL;

    /**
     * The IProject this reflection model belongs to.
     */
    private transient IProject project;

    private transient VlogMacroZone macroZone;

    /**
     * The multi-lang project this project belongs to (provided it does)
     */
    private transient RfMixedLangProject mixedLangProject;

    /**
     * Keeps a map of editors opened for files that have an entry in parser path map.
     */
    private transient Map<ParserPath, DVTEditor> editorsByPath;

    private transient boolean dirty;

    private transient int checkCounter;

    /**
     * Contains the file listeners for this project. They are notified for each file after parsing
     * is complete.
     */
    private transient Map<ParserPath, List<IRfFileListener>> fileListeners;

    /**
     * Sort comparator for RfNamedElement objects
     */
    private class RfNamedElementComparator implements Comparator {
        /**
         * Compares two <i>RfNamedElement</i> objects by name.
         *
         * @param elem1
         * @param elem2 The objects to compare
         * @return negative if first element precedes second one, positive if it follows it and zero
         *         if they match.
         */
        public int compareByName(RfNamedElement elem1, RfNamedElement elem2) {
            // A null name on either side counts as equal, so no NullPointerException is thrown.
            // This does not give a consistent total order.
            int compareResult = 0;
            if ((elem1.getName() != null) && (elem2.getName() != null)) {
                compareResult = elem1.getName().compareTo(elem2.getName());
            }
            return compareResult;
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((RfNamedElement) o1, (RfNamedElement) o2);
        }
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement originatingRegion, Set<IRfNamedElement> inspectedRegions, List<String> filenames, boolean searchPackagesImports, boolean searchWildcardPackagesImports, boolean searchAncestors, boolean caseSensitive) {
        // first look in the search scope
        IRfNamedElement namedElement = super.getVisibleMemberInScope(name, types, originatingRegion,
            inspectedRegions, filenames, searchPackagesImports, searchWildcardPackagesImports, searchAncestors,
            caseSensitive);

        // if there was a hit in search scope and the scope was non-global exit
        if (namedElement != null && namedElement != originatingRegion) {
            return namedElement;
        }

        boolean onlyNonAnonymousTypes = containsOnlyNamedElementTypes(types);
        // if only named element types are searched for, do not look any further
        if (types != null && onlyNonAnonymousTypes) {
            return namedElement;
        }

        // call the mixed-language project for any additional searches
        namedElement = mixedLangProject.getVisibleMemberInScope(this, inspectedRegions, types, name,
            searchPackagesImports, searchWildcardPackagesImports, searchAncestors,
            originatingRegion);
        if (namedElement != null && namedElement != originatingRegion) {
            return namedElement;
        } else {
            return null;
        }
    }

    private boolean containsOnlyNamedElementTypes(Set<Class<? extends IRfNamedElement>> types) {
        // A null type set means any type, and it is reported as "only named types".
        if (types == null) {
            return true;
        }

        for (Iterator<Class<? extends IRfNamedElement>> iterator = types.iterator(); iterator
            .hasNext();) {
            Class<? extends IRfNamedElement> typeClass = iterator.next();
            if (RfNamedElement.class.isAssignableFrom(typeClass)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected IRfNamedElement getDesignElement(String name) {
        return super.semanticGetLocalMember(name, null, null, null,
            Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), null, false,
            false, false);
    }

    @Override
    public <T extends IRfNamedElement> void getMembers(Collection<T> result, Class<T> genericType,
            String pattern, List<String> filenames, int flags, int round,
            boolean searchAncestorsImports, IRfNamedElement.AccessModifier acMod, IRfElementFilter elementFltr)
                throws MaxSizeReachedException {
        DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
        if (workingLibraries != null) {
            for (Iterator<RfLibrary> it = workingLibraries.iterator(); it.hasNext();) {
                RfLibrary lib = it.next();
                if (elementFltr.validElement(lib) && ((pattern == null)
                        || DVTStringUtil.matchesWithFlags(lib.getName(), pattern, flags))) {
                    result.add((T) lib);

                    // The check uses ==, so it only triggers when the size reaches resultMaxSize
                    // exactly. The exception unwinds the whole search, and the caller keeps the
                    // partial result.
                    if (elementFltr.resultMaxSize() == result.size()) {
                        throw new MaxSizeReachedException();
                    }
                }
            }
        }

        // if there still more room left
        PREDEFINED_GLOBAL.getLocalMembers(result, genericType, pattern, flags, round, acMod,
            elementFltr);

        // call the mixed-language project for any additional searches
        if (mixedLangProject != null) {
            mixedLangProject.getMembers(this, result, genericType, pattern, filenames, flags, round,
                searchAncestorsImports, acMod, elementFltr);
        }
    }

    @Override
    protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(
            Set<IRfNamedElement> checked, Map<String, Z> list, Class<T> type, int typeIndex,
            IElementValidator filter, boolean returnIfSomething, int flags, String prefix,
            int perms, int round, IRfNamedElement.AccessModifier mod, boolean lookInIncludes) {
        // Check exact match
        boolean exact = ((flags & 0x00000001) != 0);

        // Check is only returning a useful prefix
        boolean noShortHint = ((flags & 0x00000020) != 0);
        int sizeOfResult = list.size();

        // If we look for an exact match or for any match and we already have some then stop here.
        // Otherwise (looking for all matching) let it search.
        if (((exact || returnIfSomething) && sizeOfResult > 0)
                || (noShortHint && !(sizeOfResult < 100))) {
            return;
        }
        // Special case when we want to find the classes which match a prefix or an exact name
        if (flags == 1) {
            // special case for classes
            if (type == RfClass.class) {
                RfClass member = PREDEFINED_GLOBAL.getClassWithPrefix(prefix, flags, round);
                if (member != null) {
                    if (filter != null && !filter.checkPermissions(member, perms)) {
                        return;
                    }
                    if (filter != null && !filter.checkAccess(member, mod)) {
                        return;
                    }

                    list.put(member.getName(), (Z) member);
                    return;
                }
            }
            // special case for functions
            if (type == RfFunction.class && typeIndex == 3) {
                RfFunction member = PREDEFINED_GLOBAL.getFunctionWithPrefix(prefix, flags, round, mod);
                if (member != null) {
                    if (filter != null && !filter.checkPermissions(member, perms)) {
                        return;
                    }
                    if (filter != null && !filter.checkAccess(member, mod)) {
                        return;
                    }
                    list.put(member.getName(), (Z) member);
                    return;
                }
            }
            // special case for tasks
            if (type == RfFunction.class && typeIndex == 4) {
                RfFunction member = PREDEFINED_GLOBAL.getTaskWithPrefix(prefix, flags, round, mod);
                if (member != null) {
                    if (filter != null && !filter.checkPermissions(member, perms)) {
                        return;
                    }
                    if (filter != null && !filter.checkAccess(member, mod)) {
                        return;
                    }
                    list.put(member.getName(), (Z) member);
                    return;
                }
                // A task search ends here even when nothing was found. Class and function searches
                // that find nothing fall through instead.
                return;
            }
        }

        // Special case when we want to find all the classes after a pattern string
        if (flags != 1) {
            // special case for classes
            if (type == RfClass.class) {
                List<RfClass> members = PREDEFINED_GLOBAL.getClassesWithPrefix(prefix, flags, round);
                if (members != null) {
                    for (Iterator<RfClass> it = members.iterator(); it.hasNext();) {
                        RfClass cls = it.next();
                        if (filter != null && !filter.checkPermissions(cls, perms)) {
                            continue;
                        }
                        if (filter != null && !filter.checkAccess(cls, mod)) {
                            continue;
                        }

                        // The duplicate check uses getKey() while the put uses getName(), so it
                        // only skips an entry when those two values match.
                        if (list.containsKey(cls.getKey())) {
                            continue;
                        }

                        list.put(cls.getName(), (Z) cls);
                    }
                }
            }
            // special case for functions
            if (type == RfFunction.class && typeIndex == 3) {
                List<RfFunction> members = PREDEFINED_GLOBAL.getFunctionsWithPrefix(prefix, flags,
                    round, mod);
                if (members != null) {
                    for (Iterator<RfFunction> it = members.iterator(); it.hasNext();) {
                        RfFunction fun = it.next();
                        if (filter != null && !filter.checkPermissions(fun, perms)) {
                            continue;
                        }
                        if (filter != null && !filter.checkAccess(fun, mod)) {
                            continue;
                        }
                        if (list.containsKey(fun.getKey())) {
                            continue;
                        }
                        list.put(fun.getName(), (Z) fun);
                    }
                }
            }
            if (type == RfFunction.class && typeIndex == 4) {
                List<RfFunction> members = PREDEFINED_GLOBAL.getTasksWithPrefix(prefix, flags,
                    round, mod);
                if (members != null) {
                    for (Iterator<RfFunction> it = members.iterator(); it.hasNext();) {
                        RfFunction fun = it.next();
                        if (filter != null && !filter.checkPermissions(fun, perms)) {
                            continue;
                        }
                        if (filter != null && !filter.checkAccess(fun, mod)) {
                            continue;
                        }
                        if (list.containsKey(fun.getKey())) {
                            continue;
                        }
                        list.put(fun.getName(), (Z) fun);
                    }
                    // Task results return here, and every other non-exact search returns just
                    // after. Predefined members are therefore the only contribution to the list at
                    // the project level.
                    return;
                }
            }
            return;
        }
    }

    @Override
    protected IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types,
            IRfNamedElement region, Set<IRfNamedElement> inspectedRegions,
            IRfNamedElement packageScope, List<String> filenames, boolean searchPackagesImports,
            boolean searchWildcardPackagesImports, boolean searchAncestors, boolean caseSensitive,
            IndexInfo lastIndexInfo) {
        DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
        if (workingLibraries != null) {
            RfNamedElement namedElement = null;
            // Library names are looked up in canonical form, so the requested name must go through
            // toCanonicalLibraryName first.
            if (types == null || types.contains(RfLibrary.class)) {
                namedElement = (RfNamedElement) workingLibraries.get(toCanonicalLibraryName(name));
            }

            if (namedElement != null) {
                return namedElement;
            }

            // on a first round search for the package in the library package search list if the
            // scope is a library and we are looking for a package
            Collection<RfLibrary> defaultPkgSearchLibraries = (packageScope instanceof RfLibrary
                    && types != null && types.contains(RfPackage.class))
                            ? ((RfLibrary) packageScope).getPkgSearchLibraries()
                            : Collections.emptySet();
            for (RfLibrary library : defaultPkgSearchLibraries) {
                if (inspectedRegions.contains(library)) {
                    continue;
                }

                RfNamedElement pkg = library.getLocalMember(RfPackage.class, name, false, false);
                if (pkg != null) {
                    return pkg;
                }
            }

            // When the search list was tried, a non-predefined package found in the second round
            // is skipped. Those packages were already searched in the first round.
            boolean inpectedPkgLibs = !defaultPkgSearchLibraries.isEmpty();

            // on a second round search anything in all the libraries if not found before
            for (RfLibrary library : getLibraries()) {
                if (inspectedRegions.contains(library)) {
                    continue;
                }

                // Each library is marked as inspected before it is searched, so that recursive
                // lookups do not visit it again.
                inspectedRegions.add(library);

                RfNamedElement member = library.getLocalMember(types, name, region);
                // non-predefined packages were already searched in the package search libraries
                if ((member instanceof RfPackage) && !(member instanceof RfPredefinedPackage)
                        && inpectedPkgLibs) {
                    continue;
                }
                if (member != null) {
                    return member;
                }
            }
        }

        // by default search into predefined global
        RfNamedElement globalMember = PREDEFINED_GLOBAL.getLocalMember(name, types, true, true);
        if (globalMember != null) {
            // check if the found global member is not ignored when doing the search
            if (types == null || types.contains(globalMember.getClass())) {
                return globalMember;
            }
        }

        // The fallback goes through the scope search with searchAncestors set to false.
        return getVisibleMemberInScope(name, types, region, inspectedRegions,
            filenames, searchPackagesImports, searchWildcardPackagesImports, false, caseSensitive);
    }

    @Override
    public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name,
            IRfNamedElement region) {
        DVTLinkedHashMap workingLibraries = null;

        RfNamedElement namedElement = null;
        // search the libraries
        if ((types == null || types.contains(RfLibrary.class))
                && (workingLibraries = fRfProjectContent.fLibraries) != null) {
            namedElement = (RfNamedElement) workingLibraries.get(toCanonicalLibraryName(name));
        }

        if (namedElement != null) {
            return namedElement;
        }

        // look into predefined global
        RfNamedElement globalMember = PREDEFINED_GLOBAL.getLocalMember(name, null, true, true);
        if (globalMember != null) {
            // check if the found global member is not ignored when doing the search
            if (types == null || types.contains(globalMember.getClass())) {
                return globalMember;
            }
        }
        return null;
    }

    @Override
    public <T extends IRfNamedElement> T getFirstLocalMember(Class<T> type, String name) {
        DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
        if (workingLibraries == null) {
            return null;
        }

        T member = (T) workingLibraries.get(toCanonicalLibraryName(name));
        // A name that resolves to several elements is kept as an RfDuplicate. The duplicate itself
        // is returned only when RfDuplicate is requested; otherwise its first member of the
        // requested type is returned.
        if (member instanceof RfDuplicate) {
            return (type == RfDuplicate.class) ? (T) member
                    : ((RfDuplicate) member).getFirstMember(type);
        } else if ((type == RfField.class) && (member instanceof RfCoverpoint)) {
            // a coverpoint is not returned when a field is requested
            return null;
        } else if ((member != null) && type.isInstance(member)) {
            return member;
        } else {
            return null;
        }
    }

    @Override
    protected RfNamedElement[] internalGetLocalMembersKind(Set<IRfNamedElement> inspectedRegions,
            Class<? extends IRfNamedElement> kindClass, int flags, String name, int options) {
        // An options value of 1 asks for just the first match by canonical name. Any other value
        // returns every library.
        boolean first = (options == 1);
        if (kindClass == RfLibrary.class) {
            DVTLinkedHashMap workingLibraries = fRfProjectContent.fLibraries;
            if (workingLibraries == null) {
                return null;
            }

            if (first) {
                RfLibrary lib = (RfLibrary) workingLibraries.get(toCanonicalLibraryName(name));
                return (lib == null) ? null : new RfNamedElement[] {lib};
            } else {
                Collection<RfLibrary> values = workingLibraries.values();
                return values.toArray(new RfNamedElement[values.size()]);
            }
        } else {
            return super.internalGetLocalMembersKind(inspectedRegions, kindClass, flags, name,
                options);
        }
    }

    public List<RfNamedElement> getLocalTypes(RfNamedElement region, boolean inspectPredefined,
            boolean sort, boolean skipScopeResolution) {
        // Whatever case we have, the intermediary results are uniquely identified in the NElt array
        // via limit pointers. Initially all of them point to the beginning of the [] array
        NullProtectedList<RfNamedElement> result = new NullProtectedList<RfNamedElement>();
        // Each ptN marks where one kind of candidate type begins in the result, so sorting by name
        // can stay inside a kind. Kinds that are never filled leave equal bounds, which give empty
        // ranges.
        int pt0 = 0;
        int pt1 = 0;
        int pt2 = 0;
        int pt3 = 0;
        int pt4 = 0;
        int pt5 = 0;
        int pt6 = 0;
        int pt7 = 0;
        int pt8 = 0;
        int pt9 = 0;
        int pt10 = 0;
        int pt11 = 0;
        int pt12 = 0;

        // Populate the elements in the order of their applicability as candidate types in the
        // region being decoded
        if (region instanceof RfCovergroup) {
            return result;
        }

        if (region instanceof RfProject) {
            if (!inspectPredefined) {
                Collection<RfLibrary> noPredefLibs = fRfProjectContent.fLibraries.values();
                // Reserves one slot less than the library count, since predefined libraries are
                // skipped in this branch. An empty library map gives -1, which ensureCapacity
                // ignores.
                result.ensureCapacity(noPredefLibs.size() - 1);
                for (RfLibrary lib : noPredefLibs) {
                    if (!lib.isPredefined()) {
                        result.add(lib);
                    }
                }
            } else {
                result.addAll(fRfProjectContent.fLibraries.values());
            }
        } else if (region instanceof RfLibrary) {
            // Search for packages in an RfLibrary
            result.addAll(((RfLibrary) region).getLocalMembers(skipScopeResolution, RfPackage.class));
            // Packages fill [pt0, pt1) and primitives fill [pt1, pt2). For a project region pt1
            // stays 0, so libraries and primitives share the first range.
            pt1 = result.size();
            result.addAll(
                ((RfLibrary) region).getLocalMembers(skipScopeResolution, RfPrimitive.class));
        }
        pt2 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfTypeAlias.class));
        pt3 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfClass.class));
        pt4 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfModule.class));
        pt5 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfProgram.class));
        pt6 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfInterface.class));
        pt7 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfChecker.class));
        pt8 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfCovergroup.class));
        pt9 = result.size();
        result.addAll(region.getLocalMembers(skipScopeResolution, RfGenerateBlock.class));
        pt10 = result.size();

        if (region instanceof RfProject && inspectPredefined) {
            // Scalar types
            result.addAll(RfProject.PREDEFINED_GLOBAL.getAllScalars());
            // pt10 is moved past the scalars so that scalars share the generate-block range [pt9,
            // pt10). The predefined classes then fill [pt10, pt11).
            pt10 = result.size();
            // Classes are also resolved in the predefined global
            result.addAll(RfProject.PREDEFINED_GLOBAL.getAllClasses());
        }

        pt11 = result.size();

        if (region instanceof RfLibrary) {
            result.addAll(((RfLibrary) region).getLocalMembers(skipScopeResolution, RfConfiguration.class));
        }

        pt12 = result.size();

        RfNamedElement[] toSort = new RfNamedElement[result.size()];
        toSort = result.toArray(toSort);

        RfNamedElementComparator cmparator = new RfProject.RfNamedElementComparator();
        // With sort set, every kind stays in its block in population order and is sorted by name
        // only within that block. Otherwise the whole array is sorted by name and the kind
        // grouping is lost.
        if (sort) {
            Arrays.sort(toSort, pt0, pt1, cmparator);
            Arrays.sort(toSort, pt1, pt2, cmparator);
            Arrays.sort(toSort, pt2, pt3, cmparator);
            Arrays.sort(toSort, pt3, pt4, cmparator);
            Arrays.sort(toSort, pt4, pt5, cmparator);
            Arrays.sort(toSort, pt5, pt6, cmparator);
            Arrays.sort(toSort, pt6, pt7, cmparator);
            Arrays.sort(toSort, pt7, pt8, cmparator);
            Arrays.sort(toSort, pt8, pt9, cmparator);
            Arrays.sort(toSort, pt9, pt10, cmparator);
            Arrays.sort(toSort, pt10, pt11, cmparator);
            Arrays.sort(toSort, pt11, pt12, cmparator);
        } else {
            // Names are compared only when both are non-null. An element with a null name compares
            // equal to everything, so its final position depends on the sort.
            Arrays.sort(toSort, cmparator);
        }

        return Arrays.asList(toSort);
    }

    @Override
    public RfFileDef getFile(IResource resource) {
        if (fRfProjectContent.fParserPath2FileDefMap == null)
            return null;
        // A resource that maps to no parser path yields null rather than an exception.
        ParserPath parserPath = resource2parser(resource);

        if (parserPath == null) {
            return null;
        }

        return getFile(parserPath);
    }

    @Override
    public RfFileDef getFile(ParserPath parserPath) {
        if (fRfProjectContent.fParserPath2FileDefMap == null)
            return null;

        if (parserPath == null)
            return null;

        return getFileDefUsingParserPath(parserPath);
    }

    /**
     * Add a new IRfFileListener for this file path. It will be notified on the event that the file
     * has been processed by parser.
     *
     * @param resource
     * @param listener
     */
    public void addListenerUsingResourcePath(IResource resource, IRfFileListener listener) {
        try {
            // Listener storage is created lazily on the first registration. The same listener can
            // be added twice and will then be notified twice.
            if (fileListeners == null) {
                fileListeners = new HashMap<ParserPath, List<IRfFileListener>>();
            }

            ParserPath parserPath = resource2parser(resource);

            if (parserPath == null) {
                return;
            }
            List<IRfFileListener> fileListener = fileListeners.get(parserPath);
            if (fileListener == null) {
                fileListener = new ArrayList<IRfFileListener>();
                fileListeners.put(parserPath, fileListener);
            }
            fileListener.add(listener);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Remove an IRfFileListener for this file path.
     *
     * @param file
     * @param listener
     */
    public void removeListenerUsingResourcePath(IFile file, IRfFileListener listener) {
        try {
            if (fileListeners == null) {
                return;
            }

            ParserPath parserPath = resource2parser(file);

            if (parserPath == null) {
                return;
            }

            List<IRfFileListener> fileListener = fileListeners.get(parserPath);
            if (fileListener == null) {
                return;
            }
            // The per-path list is kept even when it becomes empty.
            fileListener.remove(listener);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Notifies the listeners that the files have finished being parsed.
     *
     * @param parserPathList The list of files that were processed
     */
    public void notifyParsingEndUsingParserPath(Set<ParserPath> parserPathList) {
        try {
            if (fileListeners == null) {
                return;
            }
            for (ParserPath parserPath : parserPathList) {
                List<IRfFileListener> fileListener = fileListeners.get(parserPath);

                if (fileListener == null) {
                    continue;
                }

                for (IRfFileListener listener : fileListener) {
                    // Each listener is given the current file definition, which can be null. Any
                    // exception thrown by a listener is logged and stops the notification of the
                    // remaining paths.
                    listener.onParsingEnd(getFileDefUsingParserPath(parserPath));
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void connectFileToDocument(ParserPath parserPath, DVTEditor editor,
            boolean onlyWithProjectRelations, Map<Position, Position> modifiedPositionsMap) {
        try {
            long start = java.lang.System.currentTimeMillis();

            if ((parserPath == null) || (editor == null)) {
                return;
            }

            boolean isActive = editor.isActive();
            if (!isActive) {
                // an inactive editor is skipped when only positions with relations are connected
                if (onlyWithProjectRelations) {
                    return;
                }
            }

            if (editorsByPath == null) {
                editorsByPath = new HashMap<ParserPath, DVTEditor>();
            }
            // The editor is recorded before the file definition check, so files without a
            // definition are still tracked.
            editorsByPath.put(parserPath, editor);

            RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
            if (fileDef == null) {
                // A file with no definition is treated as preprocessed output: only its parser
                // path is updated, and only for the active editor.
                if (isActive) {
                    updatePreprocFileDocument(parserPath, editor);
                }
                return;
            }

            IDocument doc = editor.getDocument();

            boolean treeHints = false;
            // Documents with fewer lines than the configured limit count as small. Only small
            // files get tree hints and analyzer annotations.
            if ((doc != null) && (doc.getNumberOfLines() < Utils.getInstance().getMaxLinesForSmallFile())) { // small
                                                                                                           // file
                treeHints = true;
            }

            DVTConnectPositionToDocumentProvider connectPositionToDocumentProvider = new DVTConnectPositionToDocumentProvider(
                modifiedPositionsMap, onlyWithProjectRelations, treeHints, editor);
            fileDef.connectPositionToDocument(connectPositionToDocumentProvider, isActive);

            // When syntax errors are not updated, an override-indication objection is raised
            // instead.
            if (isActive && DVTFileUtils.getInstance().shouldUpdateSyntaxErrors(doc, null, getProject())) {
                // update Syntax Errors
                DVTEditor.sendAnnotations(connectPositionToDocumentProvider.getSyntaxErrorsHolder().getErrors(), editor);
            } else {
                ObjectionManager.getInstance().addObjection(Objection.OVERRIDE_INDICATION);
            }

            if (!onlyWithProjectRelations) {
                connectMacrosForFilenameToDocument(parserPath, doc, modifiedPositionsMap,
                    connectPositionToDocumentProvider.getPositions());
            }

            // Update Analyzer for small files
            if (isActive && doc != null && treeHints) {
                DVTEditor.sendAnnotations(connectPositionToDocumentProvider.getAnalyzerErrorsHolder().getErrors(), editor);
            }

            // Positions are only replaced when the connect was full, because a relations-only
            // connect does not collect every position.
            if (!onlyWithProjectRelations && doc != null) {
                DVTDocumentUtils.updatePositions(doc, "REFLECTION",
                    connectPositionToDocumentProvider.getPositions());
            }

            CustomPragmaUtils.refreshCustomPragmas(project);

            DVTLogger.INSTANCE.logDebug("DEBUG VLOG: Connect File to Document ["
                    + (System.currentTimeMillis() - start) + " ms] - " + parserPath.path);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Updates the document of a pre-processed file that has no file definition.
     *
     * @param parserPath
     * @param editor
     */
    private void updatePreprocFileDocument(ParserPath parserPath, DVTEditor editor) {
        PreprocConstCommon.PreprocFileType pft = PreprocUtils.getInstance().getFileType(getProject(),
            parserPath);
        if (pft == PreprocConstCommon.PreprocFileType.G_FILE) {
            Utils.getInstance().updateParserPathForProject(editor.getDocument(), parserPath, getProject());
        }
        if (pft == PreprocConstCommon.PreprocFileType.P_FILE) {
            Utils.getInstance().updateParserPath(editor.getDocument(), parserPath);
        }
    }

    @Override
    public void disconnectFileFromDocument(ParserPath parserPath) {
        try {
            RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
            if (fileDef == null) {
                if (editorsByPath != null) {
                    editorsByPath.remove(parserPath);
                }
                return;
            }

            // disconnect also the macros from this used in other files to this document
            disconectMacrosForFilenameToDocument(parserPath);
            fileDef.disconnectPositionFromDocument();
            if (editorsByPath != null) {
                editorsByPath.remove(parserPath);
            }
            // The editor mapping is removed before the non-top-file handling, so that handling
            // sees the file as closed.
            handleNonTopFile(parserPath, fileDef.getFileAdapter(), true);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }




}
