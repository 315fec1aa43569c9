/*
 * Finds where a VHDL element is referenced in a project and checks whether a new name clashes with
 * existing elements before a rename. computeMatchesForElement is the main entry: it builds four
 * reference visitors once, picks a strategy by element kind (predefined, type or other), and the
 * helpers below run those shared visitors over chosen scopes. All the strategies report into the
 * same hit listener. For port, parameter and design elements it then searches elaborated instances
 * through the project's ELManager. computeMatchesForSemanticSearch first resolves a qualified name
 * pattern into concrete elements, then hands each one to RfSearchUtils.computeReferences.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.ImportInfo;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.SearchDependencyContainer;
import ro.evvono.vhdldt.ui.search.RfSearchQueryElement;
import ro.evvono.vhdldt.ui.search.new_engine.ForceHidOperatorVisitor;
import ro.evvono.vhdldt.ui.search.new_engine.ReferenceHidOperatorVisitor;
import ro.evvono.vhdldt.ui.search.new_engine.ReferenceHidSearchVisitor;
import ro.evvono.vhdldt.ui.search.new_engine.ReferenceImportExportHidOperatorVisitor;
import ro.evvono.vhdldt.ui.search.new_engine.ReferenceNamedElementVisitor;
import ro.evvono.vhdldt.ui.search.new_engine.ReportHidOperatorVisitor;

/**
 * Aids the computation of matches for finding references to a VHDL element and the name conflict checks
 * done before renaming a VHDL element.
 */
public class VHDLRfReferencesUtils extends RfReferencesUtils
{
    /**
     * Kind filter for getLocalMember in isChildOfScope, holding only RfPort, so that lookup only
     * finds ports.
     */
    public static final Set<Class<? extends IRfNamedElement>> portClassSet;
    /**
     * Message text for a rename refused because the scope of the selection could not be found;
     * IS_PREDEFINED_ELEMENT_RENAME_MESSAGE below is the text for a predefined selection.
     */
    public static final String NOT_SUPPORTED_RENAME_MESSAGE = "The operation is unavailable on the current selection (the scope could not be determined). Please select another VHDL Language element name or the same element from another location.";
    public static final String IS_PREDEFINED_ELEMENT_RENAME_MESSAGE = "The operation is not allowed on the current selection (the selected element is predefined). Please select another VHDL Language element.";

    static {
        // Capacity 1 because the set holds exactly one class.
        portClassSet = new HashSet<Class<? extends IRfNamedElement>>(1);
        portClassSet.add(RfPort.class);
    }

    /**
     * Resolves the first type name of rfDataType to a declared element. When typeOfNamedElement is
     * 0, the name is looked up semantically from the enclosing scope of rfNamedElement. Any other
     * value looks it up as a member of the given library, filtered by DVTRfUtils.MEMBERS_OTHERS.
     * The result is null when the type name is null, when the scope or library to search in is
     * null, or when the lookup finds nothing.
     */
    public static IRfNamedElement getNamedElementOfDataType(RfNamedElement rfNamedElement,
            DataType rfDataType, int typeOfNamedElement, IRfNamedElement enclosingLibraryOfSearchedElement) {
        // Mode 0 checks the type name inside the same condition as the scope, so a null name falls
        // through to the final return null.
        if (typeOfNamedElement == 0) {
            RfNamedElement _enclosingScope = rfNamedElement.getEnclosingScope();
            if (_enclosingScope != null && rfDataType.getFirstTypeName() != null) {
                return _enclosingScope.semanticGetMember(rfDataType.getFirstTypeName(), null, null, _enclosingScope,
                        null, true, true, false);
            }
        } else {
            // Any nonzero mode needs a type name before anything else; with no library passed it
            // also ends at the final null.
            if (rfDataType.getFirstTypeName() == null) {
                return null;
            }
            if (enclosingLibraryOfSearchedElement != null) {
                return enclosingLibraryOfSearchedElement.getMember(rfDataType.getFirstTypeName(),
                        DVTRfUtils.MEMBERS_OTHERS, null, true, true, false, true, false);
            }
        }
        return null;
    }

    /**
     * Returns the set of scopes that do not overlap.
     *
     * @param parents a set of scopes that might overlap.
     * @return the set without overlaping.
     */
    public static Set<IRfNamedElement> getNonOverlappingScopes(Set<IRfNamedElement> parents) {
        Set<IRfNamedElement> toRet = new HashSet<IRfNamedElement>();
        for (IRfNamedElement parent : parents) {
            IRfScopeElement scope = parent.getEnclosingScope();
            boolean child = false;
            while (scope != null) {
                // Libraries and entities are excluded here, so elements directly inside them are
                // still visited on their own.
                if (parents.contains(scope) && !(scope instanceof RfLibrary) && !(scope instanceof RfEntity)) {
                    child = true;
                    break;
                }
                scope = scope.getEnclosingScope();
            }
            if (!child) {
                toRet.add(parent);
            }
        }
        return toRet;
    }

    /**
     * True when the searched element is the element itself, its enclosing scope or its enclosing
     * library. This covers a use clause naming the element, its package or its library.
     * findUseOffset uses it to decide whether a use-clause chunk refers to the searched element.
     */
    public static boolean isEqualsInUseClause(IRfNamedElement lookedForElement, IRfNamedElement element) {
        // the looked for element is equal with the element
        if (lookedForElement.checkEquals(element)) {
            return true;
        }
        // the looked for element is the scope of element
        if (lookedForElement.checkEquals(element.getEnclosingScope())) {
            return true;
        }
        // the looked for element is the library of element
        if (lookedForElement.checkEquals(element.getEnclosingLibrary())) {
            return true;
        }
        return false;
    }

    /**
     * Finds elements with names that match the given regex (the whole name must match the regex).
     *
     * @param elements         the list of named elements to search within
     * @param m                the matcher the whole name must match to be considered a viable element
     * @param libRegEx         name pattern of the scope enclosing the outermost matched parent
     * @param parentPatternArr array of pattern of parent element (parsed from the regex)
     * @return the list of named elements with names that match the regex
     */
    private static List<IRfNamedElement> findMatchingElements(List<RfNamedElement> elements,
            Matcher m, String libRegEx, String[] parentPatternArr) {
        // Every element in the result passed the name match and every parent and library pattern
        // supplied; null entries are skipped.
        List<IRfNamedElement> toRet = new ArrayList<IRfNamedElement>();
        nextElement:
        for (int i = 0; i < elements.size(); i++) {
            RfNamedElement current = elements.get(i);
            if (current != null) {
                // One matcher is reused for all elements by resetting it on each name instead of
                // creating a new one.
                m.reset(current.getName());
                if (m.matches()) {
                    // With no qualifiers the name match alone is enough.
                    if (libRegEx == null && parentPatternArr == null) {
                        toRet.add(current);
                        continue nextElement;
                    }
                    RfNamedElement parent = current;
                    // parentPatternArr is ordered innermost first, as findElementsByPattern builds
                    // it, so each pattern is checked one scope level higher than the previous one.
                    // Running out of scopes rejects the element.
                    if (parentPatternArr != null) {
                        for (String parentRegex : parentPatternArr) {
                            parent = parent.getEnclosingScope();
                            if (parent == null) {
                                continue nextElement;
                            }
                            // An architecture is compared by its entity name, so a qualifier
                            // naming the entity also matches elements declared in its
                            // architectures. These parent and library checks use Pattern.matches,
                            // without the case-insensitive flag that findElementsByPattern sets on
                            // the element-name matcher.
                            if (!Pattern.matches(
                                    parentRegex,
                                    parent instanceof RfArchitecture ? ((RfArchitecture) parent).getEntityName()
                                            : parent.getName())) {
                                continue nextElement;
                            }
                        }
                    }
                    // The library pattern is checked against the scope just above the outermost
                    // matched parent. With no parent patterns, parent is still the element itself,
                    // so the check applies to the element's own enclosing scope.
                    if (libRegEx != null) {
                        RfNamedElement enclosingScope = parent.getEnclosingScope();
                        if (enclosingScope == null) {
                            continue nextElement;
                        }
                        if (!Pattern.matches(
                                libRegEx,
                                enclosingScope instanceof RfArchitecture ? ((RfArchitecture) enclosingScope)
                                        .getEntityName() : enclosingScope.getName())) {
                            continue nextElement;
                        }
                    }

                    toRet.add(current);
                }
            }
        }
        return toRet;
    }

    /**
     * Returns true if 'child' is 'parent' itself or one of the scopes enclosing 'parent'. The walk up
     * stops at the first scope that declares a port named 'word'.
     *
     * @param child  the child element
     * @param parent the parent element.
     * @param word   the searched word.
     * @return true if "child" is "parent" or one of its enclosing scopes.
     */
    public static boolean isChildOfScope(IRfNamedElement child, IRfNamedElement parent, String word) {
        // Elements are compared by identity here, not through checkEquals.
        if (child == null || parent == null) {
            return false;
        }
        if (child == parent) {
            return true;
        }
        // A port named word declared directly in parent shadows anything further out, so the
        // upward walk stops with false at that scope.
        if (parent.getLocalMember(portClassSet, word, null) != null) {
            return false;
        }
        // Recursion climbs one enclosing scope per call and ends at the first scope that is not an
        // IRfNamedElement.
        if (parent.getEnclosingScope() instanceof IRfNamedElement) {
            return VHDLRfReferencesUtils.isChildOfScope(child, (IRfNamedElement) parent.getEnclosingScope(), word);
        }
        return false;
    }

    /**
     * Whole-project search used for predefined elements, which can be used anywhere. The three hid
     * visitors walk the project first, then the named-element visitor. Use-clause hits are added
     * last from every type element in the project.
     */
    private static void visitHidObjectsAndSearch(IReportHitsListener<SearchHit> matches,
            DocumentManager docManager, FileSynchedAndAvailableManager fileFilter,
            IRfNamedElement refElement, ReferenceHidSearchVisitor referenceHidSearchVisitor,
            ReferenceHidOperatorVisitor referenceHidOperatorVisitor,
            ReferenceImportExportHidOperatorVisitor referenceImportExportHidOperatorVisitor,
            ReferenceNamedElementVisitor referenceNamedElementVisitor, RfProject project, IProgressMonitor pm)
            throws Exception {
        project.visitHidObject(null, referenceHidSearchVisitor);
        project.visitHidObject(null, referenceHidOperatorVisitor);
        project.visitHidObject(null, referenceImportExportHidOperatorVisitor);
        project.accept(referenceNamedElementVisitor);
        addTypeUsageHits(matches, docManager, fileFilter, refElement, project, pm);
    }

    /**
     * Search for type elements. Library direct members are always visited first. Then the elements
     * returned by getAllDependencies are searched, and use-clause hits are added either per
     * dependency or, for library elements, across the whole project. An empty or null dependency
     * set returns early. That early return also skips the library-wide type-usage pass and the
     * declaration visit.
     */
    private static void searchDependencyHits(IReportHitsListener<SearchHit> matches,
            DocumentManager docManager, FileSynchedAndAvailableManager fileFilter,
            IRfNamedElement refElement, ReferenceImportExportHidOperatorVisitor referenceImportExportHidOperatorVisitor,
            ReferenceNamedElementVisitor referenceNamedElementVisitor, ReferenceHidSearchVisitor referenceHidSearchVisitor,
            RfProject project, boolean forRefactoring, IProgressMonitor pm)
            throws Exception {
        project.visitDirectMembersOfLibraries(referenceNamedElementVisitor);
        Set<IRfNamedElement> dependencies = null;
        // A package also gets its package body added to the dependencies, so references inside the
        // body are searched even when the body is not otherwise listed. Packages pass false as the
        // last getAllDependencies argument and every other type passes true.
        if (refElement instanceof RfPackage) {
            dependencies = getAllDependencies(refElement, project, false);
            RfPackageBody pkgBody = ((RfPackage) refElement).getPackageBody();
            if (dependencies != null && pkgBody != null) {
                dependencies.add(pkgBody);
            }
        } else {
            dependencies = getAllDependencies(refElement, project, true);
        }
        if (dependencies == null || dependencies.isEmpty()) {
            return;
        }
        logDebug("[SEARCH ENGINE: VHDLDT] Dependencies for type " + refElement.getKindName()
                + " '" + refElement.getName() + "' are: " + dependencies);

        // Dependencies come in file-path order from getAllDependencies, so hits are reported
        // grouped by file.
        for (IRfNamedElement dependency : dependencies) {
            searchPredefinedElement(dependency, referenceImportExportHidOperatorVisitor, referenceNamedElementVisitor,
                    referenceHidSearchVisitor);
            // Library elements skip the per-dependency use-clause pass; the project-wide
            // addTypeUsageHits below covers them once instead.
            if (dependency instanceof RfNamedElement && !(refElement instanceof IRfLibraryElement)) {
                addReferenceHits(matches, docManager, fileFilter, (RfNamedElement) dependency, refElement, project);
            }
        }

        if (refElement instanceof IRfLibraryElement) {
            addTypeUsageHits(matches, docManager, fileFilter, refElement, project, pm);
        }

        // Only a rename also needs the declaration itself as a match, so that it is renamed along
        // with the references.
        if (forRefactoring) {
            logDebug("[SEARCH ENGINE: VHDLDT] Searching for declarations of "
                    + refElement.getKindName() + " '" + refElement.getName() + "'");
            visitNamedElement(refElement, referenceNamedElementVisitor);
        }
    }

    /**
     * Visits every named element in the project. For each one that RfSearchUtils treats as a type
     * element, it turns that element's use-clause references to refElement into hits. A null
     * project adds nothing.
     */
    private static void addTypeUsageHits(final IReportHitsListener<SearchHit> matches,
            final DocumentManager docManager, final FileSynchedAndAvailableManager fileFilter,
            final IRfNamedElement refElement, final RfProject project, final IProgressMonitor pm) {
        if (project == null) {
            return;
        }
        project.visitNamedElements(null, new IRfNamedElementVisitor() {

            // Visitor-local counter that limits how often the progress monitor is polled.
            int count = 0;

            @Override
            public boolean visit(RfNamedElement namedEl) {
                if (!RfSearchUtils.isTypeElement(namedEl, project.getProject())) {
                    return true;
                }
                // The monitor is polled once every 21 type elements. The check fires when count is
                // 20 before the increment, and count then restarts at 0. A cancel is raised as
                // OperationCanceledException, which leaves the visit.
                if (count++ == 20) {
                    if (pm.isCanceled()) {
                        throw new OperationCanceledException("Operation Canceled");
                    }
                    count = 0;
                }
                List<ImportInfo> uses = namedEl.getReferencesUses(refElement);
                if (uses == null || uses.isEmpty()) {
                    return true;
                }
                for (ImportInfo use : uses) {
                    SearchHit hit = null;
                    try {
                        hit = createSearchHit(docManager, fileFilter, use, refElement, project.getProject());
                    } catch (Exception e) {
                        // A failure building a hit is logged and false is returned to the visitor,
                        // instead of the exception propagating out of the visit.
                        DVTLogger.INSTANCE.logError(e);
                        return false;
                    }
                    if (hit == null) {
                        continue;
                    }
                    matches.addMatch(hit);
                }
                return true;
            }
        });
    }

    /**
     * Only RfNamedElement can be passed to the visitor; other element types are ignored, so no
     * declaration hit is produced for them.
     */
    private static void visitNamedElement(IRfNamedElement refElement,
            ReferenceNamedElementVisitor referenceNamedElementVisitor) {
        if (!(refElement instanceof RfNamedElement)) {
            return;
        }
        referenceNamedElementVisitor.visit((RfNamedElement) refElement);
    }

    /**
     * Use-clause hits from a single dependency. Unlike addTypeUsageHits, exceptions from
     * createSearchHit propagate to the caller here. A project with no backing IProject adds
     * nothing because documents cannot be resolved without it.
     */
    private static void addReferenceHits(IReportHitsListener<SearchHit> matches, DocumentManager docManager,
            FileSynchedAndAvailableManager fileFilter, RfNamedElement dependency, IRfNamedElement refElement,
            RfProject project) throws Exception {
        IProject project2 = project.getProject();
        if (project2 == null) {
            return;
        }
        List<ImportInfo> imports = dependency.getReferencesUses(refElement);
        if (imports.isEmpty()) {
            return;
        }
        for (ImportInfo use : imports) {
            SearchHit hit =
                    createSearchHit(docManager, fileFilter, use, refElement, project2);
            if (hit == null) {
                continue;
            }
            matches.addMatch(hit);
        }
    }

    /**
     * Finds the elements from the given project that match the pattern.
     *
     * @param p            the RfProject.
     * @param pattern      the search pattern.
     * @param queryElement the query element giving the kind of searched elements.
     * @return the elements that match the pattern.
     */
    private static List<IRfNamedElement> findElementsByPattern(RfProject p, Pattern pattern,
            RfSearchQueryElement queryElement) {
        // The matcher starts from the caller's pattern and is replaced only when the pattern text
        // carries library or parent qualifiers.
        java.util.regex.Matcher m = pattern.matcher("");
        String libRegEx = null;
        String[] parentPatternArr = null;
        // The pattern source is split on the escaped-dot separator into qualifier segments, with
        // the last segment naming the element.
        String tableRegex[] = DVTStringUtil.split2(DVTStringUtil.escapedDotPattern, m.pattern().pattern());
        // A single segment may still carry a library prefix: for the segments L and N around the
        // double-colon separator, L becomes the library pattern and N the case-insensitive element
        // pattern.
        if (tableRegex.length == 1) {
            String libArr[] = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, tableRegex[0]);
            if (libArr.length == 2) {
                libRegEx = libArr[0];
                m = Pattern.compile(libArr[1], Pattern.CASE_INSENSITIVE).matcher("");
            }
        } else if (tableRegex.length > 1) {
            // For several segments, only the first one may carry a library prefix. indexOf("::")
            // must be above 0, so a leading "::" is not taken as an empty library pattern.
            int delimIdx = tableRegex[0].indexOf("::");
            if (tableRegex.length > 0 && delimIdx > 0) {
                libRegEx = tableRegex[0].substring(0, delimIdx);
                tableRegex[0] = tableRegex[0].substring(delimIdx + 2);
            }

            // Parent patterns are stored in reverse, innermost first. Example: segments [L::A, B,
            // C] give libRegEx L, parentPatternArr [B, A] and element pattern C. So C's scope must
            // match B, B's scope must match A, and A's scope must match L.
            parentPatternArr = new String[tableRegex.length - 1];
            for (int i = 0; i < tableRegex.length - 1; i++) {
                parentPatternArr[i] = tableRegex[tableRegex.length - 2 - i];
            }
            m = Pattern.compile(tableRegex[tableRegex.length - 1], Pattern.CASE_INSENSITIVE).matcher("");
        }
        // The query type picks which project-wide collection is filtered. A type with no case here
        // returns null, which computeMatchesForSemanticSearch treats as no matches.
        switch (queryElement.getType()) {
        case 0:
            List<RfNamedElement> allTypes = p.getAllTypes(false, false);
            return VHDLRfReferencesUtils.findMatchingElements(allTypes, m, libRegEx, parentPatternArr);
        case 1:
            List<RfNamedElement> allFunctions = p.getAllFunctions(false);
            return VHDLRfReferencesUtils.findMatchingElements(allFunctions, m, libRegEx, parentPatternArr);

        case 2:
            // Variable-like elements are chosen by the flag value passed to getAllVariables; case
            // 7 uses a different value for its own set.
            List<RfNamedElement> allVar = p.getAllVariables(32768);
            return VHDLRfReferencesUtils.findMatchingElements(allVar, m, libRegEx, parentPatternArr);

        case 3:
            List<RfNamedElement> allComponents = p.getAllComponents();
            return VHDLRfReferencesUtils.findMatchingElements(allComponents, m, libRegEx, parentPatternArr);

        case 4:
            List<RfNamedElement> allPorts = p.getAllPorts();
            return VHDLRfReferencesUtils.findMatchingElements(allPorts, m, libRegEx, parentPatternArr);

        case 5:
            // Same collection as case 1 but with getAllFunctions(true) instead of false.
            List<RfNamedElement> allProc = p.getAllFunctions(true);
            return VHDLRfReferencesUtils.findMatchingElements(allProc, m, libRegEx, parentPatternArr);

        case 6:
            List<RfNamedElement> allEntities = p.getAllEntities();
            return VHDLRfReferencesUtils.findMatchingElements(allEntities, m, libRegEx, parentPatternArr);

        case 7:
            List<RfNamedElement> allConst = p
                    .getAllVariables(16384);
            return VHDLRfReferencesUtils.findMatchingElements(allConst, m, libRegEx, parentPatternArr);

        case 9:
            // Same collection as case 0 but with the first getAllTypes argument set to true.
            List<RfNamedElement> allSubtypes = p.getAllTypes(true, false);
            return VHDLRfReferencesUtils.findMatchingElements(allSubtypes, m, libRegEx, parentPatternArr);
        }
        return null;
    }

    /**
     * Pattern-based search. The query element only says which kind of element to look for; the
     * actual targets are the project elements whose qualified names match the pattern. Every
     * matching element is searched as if selected directly, with isRefactoring passed for both
     * refactoring flags. Any exception, including an OperationCanceledException, is caught at the
     * end and logged, so this method returns normally.
     */
    public static void computeMatchesForSemanticSearch(IReportHitsListener<SearchHit> matches, Pattern pattern,
            IProject project, IRfNamedElement refElement, IProgressMonitor pm,
            Map<IProject, Set<ParserPath>> projectFiles, FileSynchedAndAvailableManager fileFilter,
            boolean isRefactoring) throws Exception {
        try {
            // The VHDL model is looked up by the VHDL nature id; a project without an RfProject
            // model, or a non-query refElement, produces no matches.
            IRfSingleLangProject rfSingleLangProject = RfMixedLangManager.getInstance().getRfSingleLangProject(
                    project, "ro.evvono.vhdldt.VhdlNature", true);
            if (!(rfSingleLangProject instanceof RfProject) || !(refElement instanceof RfSearchQueryElement)) {
                return;
            }
            List<IRfNamedElement> elementList = VHDLRfReferencesUtils.findElementsByPattern(
                    (RfProject) rfSingleLangProject, pattern, (RfSearchQueryElement) refElement);
            if (elementList == null || elementList.isEmpty()) {
                return;
            }
            logDebug("[SEARCH ENGINE: VHDLDT] Semantic search: "
                    + "Elements that match the search pattern '" + pattern + "' and the selected search type '"
                    + ((RfSearchQueryElement) refElement).getStringType() + "' are: " + elementList);
            for (IRfNamedElement namedEl : elementList) {
                RfSearchUtils.computeReferences(matches, project, namedEl, null, namedEl.getName(), pm, projectFiles,
                        fileFilter, isRefactoring, isRefactoring, false, false, false);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Adds matches for the given element in the given project.
     *
     * @param forRefactoring true only if the current action is rename
     */
    public static void computeMatchesForElement(IReportHitsListener<SearchHit> matches, DocumentManager docManager,
            RfProject project, IProject projectResource, IProgressMonitor pm,
            FileSynchedAndAvailableManager fileFilter, boolean forRefactoring,
            IRfNamedElement refElement, Map<Integer, List<SearchedElementWrapper>> occurrencesInProject,
            RenameAcrossHierarchyInfo renameInfo, SearchedElementWrapper searchedElement, boolean onlyInFileFilter)
            throws Exception {

        // Dummy elements are selected only by name. A dummy with any other name returns without
        // adding hits.
        if (refElement instanceof DummyElement) {
            if ("report_clauses".equals(refElement.getName())) {
                addReportClauseHits(matches, pm, docManager, fileFilter, project, projectResource);
            } else if ("force_assignments".equals(refElement.getName())) {
                addForceAssignmentHits(matches, pm, docManager, fileFilter, project);
            }
            return;
        }

        // The four visitors are created once and shared by every strategy and by the instance pass
        // below. They all report into the same listener with the same document manager and file
        // filter.
        ReferenceHidSearchVisitor referenceHidSearchVisitor = new ReferenceHidSearchVisitor(matches, refElement,
                projectResource, docManager, fileFilter, pm, searchedElement, onlyInFileFilter);
        ReferenceHidOperatorVisitor referenceHidOperatorVisitor = new ReferenceHidOperatorVisitor(matches, pm,
                fileFilter, refElement, projectResource, forRefactoring, docManager, occurrencesInProject,
                renameInfo, searchedElement, onlyInFileFilter);
        ReferenceImportExportHidOperatorVisitor referenceImportExportHidOperatorVisitor = new ReferenceImportExportHidOperatorVisitor(
                matches, pm, fileFilter, refElement, projectResource, docManager);
        ReferenceNamedElementVisitor referenceNamedElementVisitor = new ReferenceNamedElementVisitor(matches, pm,
                fileFilter, refElement, forRefactoring, projectResource, docManager, searchedElement,
                onlyInFileFilter);
        String prefix = forRefactoring ? "Refactoring" : "Searching";

        // Predefined is tested first, so a predefined type takes the project-wide path rather than
        // the dependency path.
        if (refElement.isPredefined()) {
            logDebug("[SEARCH ENGINE: VHDLDT] " + prefix + " for predefined " +
                    refElement.getKindName() + " '" + refElement.getName() + "'");
            visitHidObjectsAndSearch(matches, docManager, fileFilter, refElement, referenceHidSearchVisitor,
                    referenceHidOperatorVisitor, referenceImportExportHidOperatorVisitor,
                    referenceNamedElementVisitor, project, pm);
        } else if (RfSearchUtils.isTypeElement(refElement, projectResource)) {
            logDebug("[SEARCH ENGINE: VHDLDT] " + prefix + " for type " +
                    refElement.getKindName() + " '" + refElement.getName() + "'");
            searchDependencyHits(matches, docManager, fileFilter, refElement, referenceImportExportHidOperatorVisitor,
                    referenceNamedElementVisitor, referenceHidSearchVisitor, project, forRefactoring, pm);
        } else {
            logDebug("[SEARCH ENGINE: VHDLDT] " + prefix + " for non-type " +
                    refElement.getKindName() + " '" + refElement.getName() + "'");
            searchNonTypeElement(refElement, referenceHidSearchVisitor, referenceHidOperatorVisitor, referenceNamedElementVisitor,
                    project, forRefactoring);
        }
        // The elaboration pass runs only when the project has an ELManager, and only for ports,
        // parameters and design elements.
        ELManager mgr = project.getELManager();
        if (mgr == null) {
            return;
        }
        if (!RfSearchUtils.isPortOrParameterElement(refElement) && !(refElement instanceof IRfDesignElement)) {
            return;
        }
        // The design element whose instances are searched is the element itself, or the enclosing
        // scope of a port or parameter. Anything else returns here.
        if (!(((refElement instanceof IRfDesignElement) ? refElement : refElement.getEnclosingScope())
                instanceof IRfDesignElement interestingElement)) {
            return;
        }
        // The second argument is true only for entities, and Integer.MAX_VALUE is passed as the
        // last argument.
        List<ELInstance> items = mgr.getMemory().findInstancesOf(interestingElement,
                interestingElement.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY, Integer.MAX_VALUE);

        if (items != null && !items.isEmpty()) {
            // These modes are switched on only when instances were found, and they stay on for the
            // remaining visits made by these visitors.
            referenceHidOperatorVisitor.enableExtendedMode();
            referenceNamedElementVisitor.enableCaseInsensitiveMatch();
            for (ELInstance inst : items) {
                if (inst == null) {
                    continue;
                }
                IRfInstanceElement instance = inst.getElement();

                // Only real RfInstance objects are visited; DummyInstance entries are skipped.
                if (!(instance instanceof RfInstance)) {
                    continue;
                }
                if (instance instanceof DummyInstance) {
                    continue;
                }

                IRfConfiguration configuration = inst.getConfiguration();
                IRfConfigurationRule entityRule = inst.getRule();
                // An instance with neither a real configuration nor a rule is skipped.
                if ((configuration == null || configuration.isDummyConfig())
                        && entityRule == null) {
                    continue;
                }
                // When the rule has explicit port connections (for a port) or parameter overrides
                // (for a parameter), the instance is skipped and not visited for that element.
                if (entityRule != null) {
                    if (refElement instanceof IRfPortElement) {
                        List<?> connections = entityRule.getPortConnections(false, false, false);
                        if (connections != null && !connections.isEmpty()) {
                            continue;
                        }
                    } else if (RfSearchUtils.isParameterElement(refElement)) {
                        Map<?, ?> parameterOverrides = entityRule
                                .getParameterOverrides(false, false);
                        if (parameterOverrides != null && !parameterOverrides.isEmpty()) {
                            continue;
                        }
                    }
                }

                // The instance's hid objects are visited before the instance itself is passed to
                // the named-element visitor.
                instance.visitHidObject(null, referenceHidOperatorVisitor);
                referenceNamedElementVisitor.visit((RfInstance) instance);

            }
        }
    }

    /**
     * Project-wide scan for force assignments; the IProject comes from the RfProject, while
     * addReportClauseHits takes it as a separate argument.
     */
    private static void addForceAssignmentHits(IReportHitsListener<SearchHit> matches, IProgressMonitor pm,
                                               DocumentManager docManager, FileSynchedAndAvailableManager fileFilter, RfProject project) {
        ForceHidOperatorVisitor visitor = new ForceHidOperatorVisitor(pm, docManager, fileFilter, matches,
                                                                      project.getProject());
        project.visitHidObject(null, visitor);
    }

    private static void addReportClauseHits(IReportHitsListener<SearchHit> matches, IProgressMonitor pm,
            DocumentManager docManager, FileSynchedAndAvailableManager fileFilter,
            RfProject project, IProject prj) {
        // The visitor reports report-clause hits straight into matches while it walks the whole
        // project.
        ReportHidOperatorVisitor visitor = new ReportHidOperatorVisitor(pm, docManager, fileFilter, matches, prj);
        project.visitHidObject(null, visitor);
    }

    /**
     * Create a search hit object for a given element.
     *
     * @param use     the source import info
     * @param element the searched element
     */
    private static SearchHit createSearchHit(DocumentManager docManager,
            FileSynchedAndAvailableManager fileFilter, ImportInfo use, IRfNamedElement element,
            IProject prj) throws Exception {
        // Each null return below means no hit. Callers skip nulls, so an unavailable file or an
        // unresolved offset silently drops that use.
        if (use == null || prj == null || element == null) {
            return null;
        }
        ParserPath path = use.getParserPath();
        if (path == null) {
            return null;
        }
        if (!fileFilter.isAvailable(path, prj)) {
            return null;
        }
        IDocument doc = docManager.getDocument(path, prj);
        if (doc == null) {
            return null;
        }

        // The offset comes from the explicit name or the use-clause chunk that names the element;
        // -1 means neither matched.
        int offset = findUseOffset(use, element);
        if (offset == -1) {
            return null;
        }
        IRegion lineInfo2 = doc.getLineInformationOfOffset(offset);
        String lineContents2 = doc.get(lineInfo2.getOffset(), lineInfo2.getLength());
        // doc.getLineOfOffset is 0-based, so the hit line is 1-based, and lineOffset2 converts it
        // back to the line's start offset.
        int lineNum2 = doc.getLineOfOffset(offset) + 1;
        int lineOffset2 = doc.getLineOffset(lineNum2 - 1);

        String name = element.getName();
        // The hit spans the length of the element's name starting at the use offset.
        SearchHit hit =
                new SearchHit(path, lineNum2, offset, lineContents2, name.length(), prj);
        // Calculate the scope info
        hit.setDescription(RfSearchUtils.getScopeInfo(prj, path, lineNum2, offset, false));

        // ws stays -1 when countStartWS throws, which leaves the hit without context info.
        int ws = -1;
        try {
            ws = countStartWS(lineContents2);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        if (ws >= 0) {
            // The context column is measured from the first non-whitespace character. Example: a
            // line starting at offset 100 that reads "   use work.pkg.all;", with countStartWS
            // giving 3 and the name at offset 112, gives 112 - 100 - 3 = 9.
            hit.setContextInfo(name, offset - lineOffset2 - ws, false);
        }
        return hit;
    }

    /**
     * Finds the document offset in a use clause where refElement is named, or -1. An explicit name
     * wins if it equals the element name ignoring case and refers to the same element. Otherwise
     * it takes the first use-clause chunk whose name matches and whose element is refElement or
     * has refElement as its scope or library.
     */
    private static int findUseOffset(ImportInfo use, IRfNamedElement refElement) {
        if (refElement == null) {
            return -1;
        }
        String refName = refElement.getName();
        if (refName == null) {
            return -1;
        }
        IRfNamedElement dependency = use.getElement();
        if (dependency == null) {
            return -1;
        }

        String dependencyName = use.getExplicitName();
        // if it was used explicitly (in contrast to implict usage of all elements in some library)
        if (dependencyName != null && refName.equalsIgnoreCase(dependencyName)) {
            if (refElement.checkEquals(dependency)) {
                return use.getOffset();
            }
        }
        List<DataTypeChunk> useClauseList = use.getUseClauseList();
        if (useClauseList == null || useClauseList.isEmpty()) {
            return -1;
        }
        // The isEqualsInUseClause test does not depend on the chunk, so the first chunk with a
        // matching name decides. Example: searching a library named work, with a use element
        // inside work, returns the offset of the chunk named work.
        for (DataTypeChunk useClause : useClauseList) {
            if (useClause != null && useClause.name != null
                    && refName.equalsIgnoreCase(useClause.name)) {
                if (isEqualsInUseClause(refElement, dependency)) {
                    return useClause.offset;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the dependencies of refElement in a fresh LinkedHashSet ordered by file path. The
     * callers can add to it, and they iterate it in that order.
     */
    public static Set<IRfNamedElement> getAllDependencies(IRfNamedElement refElement, RfProject project,
            boolean isProcedureSet) {
        Set<IRfNamedElement> dependencies = SearchDependencyContainer.getAllDependencies(refElement, project,
                isProcedureSet);
        List<IRfNamedElement> _elements = new ArrayList<IRfNamedElement>(dependencies);

        // sort the dependencies by their location on the disk
        Collections.sort(_elements, new Comparator() {
            public int compareByLocation(IRfNamedElement d1, IRfNamedElement d2) {
                if (d1 == null) {
                    return -1;
                }
                if (d2 == null) {
                    return 1;
                }
                IResource r1 = d1.getFileAdapter();
                IResource r2 = d2.getFileAdapter();
                if (r1 == null) {
                    return 1;
                }
                if (r2 == null) {
                    return -1;
                }
                return r1.getLocation().toOSString().compareTo(r2.getLocation().toOSString());
            }

            public int compare(Object o1, Object o2) {
                return compareByLocation((IRfNamedElement) o1, (IRfNamedElement) o2);
            }

        });
        // LinkedHashSet keeps the sorted order while removing duplicates.
        Set<IRfNamedElement> elements = new LinkedHashSet<IRfNamedElement>();
        elements.addAll(_elements);
        return elements;
    }

    /**
     * Search for non-type elements. It collects the scopes where the element can be referenced,
     * drops scopes already covered by an outer one, and runs the operator, search and
     * named-element visitors over each remaining scope.
     */
    private static void searchNonTypeElement(IRfNamedElement refElement,
            ReferenceHidSearchVisitor referenceHidSearchVisitor,
            ReferenceHidOperatorVisitor referenceHidOperatorVisitor,
            ReferenceNamedElementVisitor referenceNamedElementVisitor,
            RfProject project, boolean forRefactoring) {
        Set<IRfNamedElement> dependencies;
        dependencies = getAllDependencies(refElement, project, false);

        IRfScopeElement enclosingScope = refElement.getEnclosingScope();
        // Elements declared in an entity can be used in its architectures, so those are added,
        // together with the scope that encloses the entity.
        if (enclosingScope instanceof RfEntity) {
            List<RfArchitecture> architectures = ((RfEntity) enclosingScope).getArchitectures();
            if (architectures != null) {
                dependencies.addAll(architectures);
            }
            dependencies.add((IRfNamedElement) ((RfEntity) enclosingScope).getEnclosingScope());
        } else if (enclosingScope instanceof RfPackageBody) {
            dependencies.add(((RfPackageBody) enclosingScope).getPackage());
        } else if (enclosingScope instanceof RfPackage && ((RfPackage) enclosingScope).getPackageBody() != null) {
            // a subprogram declared in a package is also found at its body in the package body
            dependencies.add(((RfPackage) enclosingScope).getPackageBody());
        }

        // The reduction runs before the element's own scope is added, so that scope is always
        // visited even if an ancestor is also in the set.
        Set<IRfNamedElement> elements = getNonOverlappingScopes(dependencies);
        if (refElement instanceof RfNamedElement) {
            elements.add(((RfNamedElement) refElement).getEnclosingScope());
        }
        logDebug("[SEARCH ENGINE: VHDLDT] " + "Dependencies for non-type " +
                refElement.getKindName() + " '" + refElement.getName() + "' are: " + elements);

        for (IRfNamedElement namedElement : elements) {
            if (!(namedElement instanceof RfNamedElement)) {
                continue;
            }
            // The operator visitor runs before the search visitor. The search visitor's pending
            // matches are flushed for each scope before its named elements are visited.
            namedElement.visitHidObject(null, referenceHidOperatorVisitor);
            namedElement.visitHidObject(null, referenceHidSearchVisitor);
            try {
                referenceHidSearchVisitor.flushMatches();
            } catch (OperationCanceledException e1) {
                throw e1;
            } catch (Exception e1) {
                DVTLogger.INSTANCE.logError(e1);
            }
            if (!(namedElement instanceof RfNamedElement)) {
                continue;
            }
            ((RfNamedElement) namedElement).visitNamedElements(null, referenceNamedElementVisitor);
        }
        if (forRefactoring) {
            logDebug("[SEARCH ENGINE: VHDLDT] " + "Searching for declarations of "
                    + refElement.getKindName() + " '" + refElement.getName() + "'");
            visitNamedElement(refElement, referenceNamedElementVisitor);
        }
    }

    /**
     * Searches inside one element. It is used for predefined elements and for each dependency of a
     * type. The search visitor is flushed before the import-export visitor and the named-element
     * visitor run over the element's members.
     */
    private static void searchPredefinedElement(IRfNamedElement refElement,
            ReferenceImportExportHidOperatorVisitor referenceImportExportHidOperatorVisitor,
            ReferenceNamedElementVisitor referenceNamedElementVisitor,
            ReferenceHidSearchVisitor referenceHidSearchVisitor) {
        if (!(refElement instanceof RfNamedElement)) {
            return;
        }
        refElement.visitHidObject(null, referenceHidSearchVisitor);
        try {
            referenceHidSearchVisitor.flushMatches();
        } catch (OperationCanceledException e1) {
            // As elsewhere, cancellation propagates while other flush failures are logged.
            throw e1;
        } catch (Exception e1) {
            DVTLogger.INSTANCE.logError(e1);
        }
        refElement.visitHidObject(null, referenceImportExportHidOperatorVisitor);
        ((RfNamedElement) refElement).visitNamedElements(null, referenceNamedElementVisitor);
    }

    /**
     * Performs different checks on the new name to vefiry whether it matches the given named element
     * or not. This checks may triger BLOCKING conditions to the rename operation.
     *
     * @param newName the new name of the element.
     * @param element the named element that will be renamed.
     * @param parent  the enclosing parent.
     * @return the status of the renaming operation for the new name.
     */
    public static IStatus checkOtherElements(String newName, IRfNamedElement element, IRfNamedElement parent) {
        if (!(parent instanceof IRfScope)) {
            return Status.OK_STATUS;
        }
        IRfScope scope = (IRfScope) parent;
        // Every lookup here passes 1 as the second argument and takes any non-empty result as a
        // clash.
        if (element instanceof RfPort) {
            List<RfPort> ports = scope.getPortsWithPrefix(newName, 1, true);
            if (ports != null && !ports.isEmpty()) {
                NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a port"));
                status.setConflicts(ports);
                return status;
            }
        }
        if (element instanceof RfVariable) {
            // Signals are checked first with their own message and conflict list; variables that
            // are not signals fall through to the general variable check further down.
            if (((RfVariable) element).isSignal()) {
                List<RfVariable> variables = scope.getVariablesWithPrefix(newName, 1, true);
                if (variables != null && !variables.isEmpty()) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR,
                            "ro.evvono.vhdldt", MessageFormat.format(
                            "There is already {0} with this name.", "a signal"));
                    status.setConflicts(variables);
                    return status;
                }
            }
        }
        if (element instanceof RfEntity) {
            List<RfEntity> entities = scope.getEntitiesWithPrefix(newName, 1);
            if (entities != null && !entities.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "an entity"));
            }
        }
        if (element instanceof RfComponent) {
            List<RfComponent> components = scope.getComponentsWithPrefix(newName, 1, true);
            if (components != null && !components.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a component"));
            }
        }
        if (element instanceof RfArchitecture) {
            List<RfArchitecture> architectures = scope.getArchitecturesWithPrefix(newName, 1);
            if (architectures != null && !architectures.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "an architecture"));
            }
        }
        if (element instanceof RfInstance) {
            List<RfInstance> instances = scope.getInstancesWithPrefix(newName, 1, true);
            if (instances != null && !instances.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "an instance"));
            }
        }
        if (element instanceof RfFunction) {
            List<RfFunction> functions = scope.getFunctionsWithPrefix(newName, 1, true);
            if (functions != null && !functions.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a function"));
            }
        }
        if (element instanceof RfPackage) {
            List<RfPackage> packages = scope.getPackagesWithPrefix(newName, 1);
            if (packages != null && !packages.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a package"));
            }
        }
        if (element instanceof RfPackageBody) {
            List<RfPackageBody> packageBodyList = scope.getPackageBodiesWithPrefix(newName, 1);
            if (packageBodyList != null && !packageBodyList.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a package body"));
            }
        }
        // This check also covers signals that found no clash above; it runs the same lookup again.
        if (element instanceof RfVariable) {
            List<RfVariable> variables = scope.getVariablesWithPrefix(newName, 1, true);
            if (variables != null && !variables.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a variable"));
            }
        }
        if (element instanceof RfType) {
            List<RfType> types = scope.getTypesWithPrefix(newName, 1, true);
            if (types != null && !types.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a type"));
            }
        }
        if (element instanceof RfBlock) {
            List<RfBlock> blockList = scope.getBlocksWithPrefix(newName, 1, true);
            if (blockList != null && !blockList.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a block"));
            }
        }
        if (element instanceof RfProcess) {
            List<RfProcess> processList = scope.getProcessesWithPrefix(newName, 1);
            if (processList != null && !processList.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vhdldt",
                        MessageFormat.format("There is already {0} with this name.", "a process"));
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Semantic searches are marked by the selected element being a query element, which
     * computeMatchesForSemanticSearch requires.
     */
    public static boolean isSemanticSearch(IRfNamedElement refElement) {
        return refElement instanceof RfSearchQueryElement;
    }
}
