/*
 * Finds references of design elements for GUI searches, either for one known element or for every
 * element whose name matches a search pattern. collectReferences gathers hits for a single element
 * into a set. Its listener drops repeated and type-incompatible hits and leaves the filtering
 * decisions to an optional VlogUsagesFilteringWrapper. searchByPattern turns the pattern and the
 * query's search type into a list of candidate elements and splits predefined functions and fields
 * from the rest. The predefined ones are searched in one hid-visitor pass over the project; the
 * others are searched one by one through RfSearchUtils.computeReferences. The DocumentManager
 * activated for the pattern search is deactivated in a finally block, so this also happens after
 * an error.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.ui.search.RfSearchQueryElement;
import ro.evvono.vlogdt.ui.search.new_engine.MultiReferenceHidSearchVisitor;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

public abstract class VlogRfGUIReferencesUtilsCommon extends RfGUIReferencesUtils {

    /**
     * A null element or project gives null, not an empty set, so callers must check before
     * iterating.
     */
    public static Set<SearchHit> collectReferences(final IRfNamedElement elem, IRfScopeElement elementScope,
                                                   IProject iProject, VlogUsagesFilteringWrapper usagesFilter) {
        if (elem == null || iProject == null) {
            return null;
        }
        final Set<SearchHit> hits = new HashSet<>();
        IReportHitsListener<SearchHit> listener = new IReportHitsListener<SearchHit>() {
            @Override
            public void addMatch(SearchHit match) {

                if (hits.contains(match)) {
                    return; // duplicate!
                }

                // A VlogSearchHit is dropped when VlogRfReferencesUtils judges its match kinds not
                // type-compatible; any other kind of SearchHit is kept.
                if (match instanceof VlogSearchHit
                        && VlogRfReferencesUtils.isNonTypeCompatibleMatch(((VlogSearchHit) match).getMatchKinds())) {
                    return;
                }

                hits.add(match);
            }

            @Override
            public Set<SearchHit> getMatches() {
                // The hits are read from the local set that collectReferences returns, not through
                // this method.
                return null;
            }

            @Override
            public boolean shouldFilterIHidObject(IHidObject iObj, IRfClassElement iRfClass) {
                // Without a wrapper or a predicate, no hid object is filtered out.
                if (usagesFilter == null || usagesFilter.getFilterPredicate() == null) {
                    return false;
                }

                return usagesFilter.getFilterPredicate().test(iObj, iRfClass);
            }

            @Override
            public boolean shouldSkipAssociationCheck() {
                // Without a wrapper, the association check is not skipped.
                if (usagesFilter == null) {
                    return false;
                }
                return usagesFilter.getShouldSkipAssociationCheck();
            }
        };
        // The map starts empty and is handed both to the file manager and to the reference
        // computation.
        Map<IProject, Set<ParserPath>> instancesToSearchIn = new HashMap<>();
        // A NullProgressMonitor shows no progress, and the search cannot be cancelled through it.
        IProgressMonitor monitor = new NullProgressMonitor();
        FileSynchedAndAvailableManager psa =
                new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(instancesToSearchIn), monitor);

        // The resolver is built from the element's own scope and project. The five trailing false
        // values sit where searchByPattern passes its synchedFirst, loadedFirst,
        // instancesRepresentation and methodsMustHaveHids flags.
        RfSearchUtils.computeReferences(listener, iProject, elem,
                RfTypesResolver.forProject(elementScope, elem.getRfProject(), 8),
                elem.getName(), monitor, instancesToSearchIn, psa, false, false, false, false, false);
        return hits;
    }

    public static void searchByPattern(final IReportHitsListener<SearchHit> matchesHolder, Pattern compiledSearchPattern, IProject iProject,
                                       IRfNamedElement query, IProgressMonitor progressMonitor, Map<IProject, Set<ParserPath>> instancesToSearchIn,
                                       FileSynchedAndAvailableManager psa, boolean synchedFirst, boolean loadedFirst, boolean instancesRepresentation,
                                       boolean methodsMustHaveHids) {
        DocumentManager dm = new DocumentManager();
        try {
            dm.activate();
            IRfSingleLangProject tmpRfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(iProject,
                    "ro.evvono.vlogdt.VlogNature", true);
            // If the project is not a VLOG RfProject or the query is not an RfSearchQueryElement,
            // nothing is reported, and the finally block still deactivates the document manager.
            if (!(tmpRfProject instanceof RfProject) || !(query instanceof RfSearchQueryElement)) {
                return;
            }
            RfProject rfProject = (RfProject) tmpRfProject;
            List<IRfNamedElement> elems = findMatchingElements(rfProject, compiledSearchPattern, (RfSearchQueryElement) query);
            if (elems == null || elems.isEmpty()) {
                return;
            }
            logDebug("[SEARCH ENGINE: VHDLDT] Semantic search: "
                    + "Elements that match the search pattern '" + compiledSearchPattern + "' "
                    + "and the selected search type '" + ((RfSearchQueryElement) query).getStringType() + "' are: "
                    + elems);
            ElementsWrapper wrapper = splitPredefined(elems);
            List<IRfNamedElement> predefElems = wrapper.getPredefinedElements();
            if (predefElems != null && !predefElems.isEmpty()) {
                // All predefined elements are handled together in one visitor pass instead of one
                // search each.
                reportElementReferences(matchesHolder, iProject, progressMonitor, instancesToSearchIn, synchedFirst, loadedFirst,
                        instancesRepresentation, dm, rfProject, predefElems, methodsMustHaveHids);
            }
            elems = wrapper.getOtherElements();
            if (elems != null && !elems.isEmpty()) {
                Iterator<IRfNamedElement> iter = elems.iterator();
                while (iter.hasNext()) {
                    IRfNamedElement element = iter.next();
                    // Each other element is searched separately with a null resolver, and all of
                    // them report into the caller's matchesHolder.
                    RfSearchUtils.computeReferences(matchesHolder, iProject, element, null, element.getName(),
                            progressMonitor, instancesToSearchIn, psa, synchedFirst, loadedFirst, instancesRepresentation, false, methodsMustHaveHids);
                }
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown; hits reported before the failure stay in
            // matchesHolder.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            dm.deactivate();
        }
    }

    private static List<IRfNamedElement> findMatchingElements(RfProject rfProject, Pattern compiledSearchPattern,
                                RfSearchQueryElement query) {
        // The matcher starts on an empty input and is reset to each name in filterElements.
        Matcher matcher = compiledSearchPattern.matcher("");
        String classOrPackagePattern = null;
        String[] extraParentPatterns = null;
        // With a leading backquote, the rest of the text becomes the whole name pattern and no
        // scope patterns are set.
        if (matcher.pattern().pattern().startsWith("`")) {
            String searchedPatterun = matcher.pattern().pattern().substring(1);
            matcher = Pattern.compile(searchedPatterun).matcher("");
        } else {
            // split into dot separated scope patterns, with an optional "::" class or package prefix
            String[] tokens = DVTStringUtil.split2(DVTStringUtil.escapedDotPattern, matcher.pattern().pattern());
            // A single token is split again at "::". Only an exact two-part result such as c and f
            // sets a class-or-package pattern c with name pattern f; any other result keeps the
            // original pattern.
            if (tokens.length == 1) {
                tokens = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, tokens[0]);
                if (tokens.length == 2) {
                    classOrPackagePattern = tokens[0];
                    matcher = Pattern.compile(tokens[1]).matcher("");
                }
            } else if (tokens.length > 1) {
                // With tokens pkg::a, b and f, the "::" index is 3, so the class-or-package
                // pattern becomes pkg and the first token becomes a. An index of 0, that is a
                // leading "::", is not split.
                int idx = tokens[0].indexOf("::");
                if (tokens.length > 0 && idx > 0) {
                    classOrPackagePattern = tokens[0].substring(0, idx);
                    tokens[0] = tokens[0].substring(idx + 2);
                }
                extraParentPatterns = new String[tokens.length - 1];
                for (int i = 0; i < tokens.length - 1; i++) {
                    // The parent patterns are stored innermost first: tokens a, b and f give
                    // extraParentPatterns b, a, and the last token f becomes the name pattern.
                    extraParentPatterns[i] = tokens[tokens.length - 2 - i];
                }
                matcher = Pattern.compile(tokens[tokens.length - 1]).matcher("");
            }
            
        }
        // Type 0 searches types, 1 and 5 functions and tasks (narrowed in filterElements), 2
        // fields, 3 events, 4 covergroups and 7 macros. Any other value gives null.
        switch (query.getType()) {
        case 0:
            RfNamedElement[] elems = rfProject.getAllTypes(false, false);
            return filterElements(elems, matcher, query, classOrPackagePattern, extraParentPatterns);
        case 1:
        case 5:
            return filterElements(rfProject.getAllFunctionsAndTasks(true), matcher, query, classOrPackagePattern, extraParentPatterns);
        case 2:
            return filterElements(rfProject.getAllFields(), matcher, query, classOrPackagePattern, extraParentPatterns);
        case 3:
            return filterElements(rfProject.getAllEvents(), matcher, query, classOrPackagePattern, extraParentPatterns);
        case 4:
            return filterElements(rfProject.getAllCovergroups(), matcher, query, classOrPackagePattern, extraParentPatterns);
        case 7:
            List<?> macros = rfProject.getAllMacros();
            if (macros == null) {
                return null;
            }
            // toArray with an RfNamedElement array requires every macro to be an RfNamedElement,
            // or an ArrayStoreException is thrown.
            return filterElements(macros.toArray(new RfNamedElement[macros.size()]), matcher, query, classOrPackagePattern, extraParentPatterns);
        }
        return null;
    }

    private static List<IRfNamedElement> filterElements(RfNamedElement[] elems, Matcher matcher, RfSearchQueryElement query,
                String classOrPackagePattern, String[] extraParentPatterns) {
        List<IRfNamedElement> elements = new ArrayList<IRfNamedElement>();
        // A null or empty input gives an empty list, not null.
        if (elems == null || elems.length == 0) {
            return elements;
        }
        
        int type = query.getType();
        String[] tokens;
        int tokensLength ;
        for (RfNamedElement elem : elems) {
            // Type 5 keeps only tasks and type 1 drops them; elements that are not RfFunction pass
            // both checks.
            if (type == 5 && elem instanceof RfFunction && !((RfFunction) elem).isTask()) {
                continue;
            }
            if (type == 1 && elem instanceof RfFunction && ((RfFunction) elem).isTask()) {
                continue;
            }
            matcher.reset(elem.getName());
            // matches() requires the whole name to match the pattern, not just part of it.
            if (matcher.matches()) {
                if (classOrPackagePattern == null && extraParentPatterns == null) {
                    elements.add(elem);
                    continue;
                }
                
                RfNamedElement scope = elem;
                if(extraParentPatterns != null) {
                    tokens = extraParentPatterns;
                    tokensLength = extraParentPatterns.length;
                    // Walks outward one enclosing scope per pattern, each tested with a
                    // full-string match. With patterns b, a, the element's parent must match b and
                    // the grandparent must match a; a missing scope or a mismatch rejects the
                    // element.
                    for(int i=0; i< tokensLength;i++) {
                        scope = scope.getEnclosingScope();
                        if (scope == null
                                || !Pattern.matches(tokens[i], scope.getName())) {
                            scope = null;
                            break;
                        }
                    }
                    if (scope == null) {
                        continue;
                    }
                }
                
                if (classOrPackagePattern != null) {
                    // The class-or-package pattern is tested against the scope that encloses the
                    // last scope reached by the walk, or the element's own enclosing scope when
                    // there were no parent patterns.
                    RfNamedElement enclosingScope = scope.getEnclosingScope();
                    if (enclosingScope == null || !Pattern.matches(classOrPackagePattern, enclosingScope.getName())) {
                        continue;
                    }
                }
                
                elements.add(elem);
            }
        }
        return elements;
    }

    /**
     * Both lists are created empty and are never null; splitPredefined fills them.
     */
    static class ElementsWrapper {

        private List<IRfNamedElement> predefinedElements = new ArrayList<>();
        private List<IRfNamedElement> otherElements = new ArrayList<>();

        public ElementsWrapper() {
        }

        public List<IRfNamedElement> getPredefinedElements() {
            return predefinedElements;
        }

        public List<IRfNamedElement> getOtherElements() {
            return otherElements;
        }

        public void addPredefinedElement(IRfNamedElement element) {
            predefinedElements.add(element);
        }

        public void addOtherElement(IRfNamedElement element) {
            otherElements.add(element);
        }
    }

    private static ElementsWrapper splitPredefined(List<IRfNamedElement> elems) {
        ElementsWrapper wrapper = new ElementsWrapper();
        if (elems == null || elems.isEmpty()) {
            return wrapper;
        }
        Iterator<IRfNamedElement> iter = elems.iterator();
        while (iter.hasNext()) {
            IRfNamedElement element = iter.next();
            // Only RfPredefinedFunction and RfPredefinedField go to the predefined list; every
            // other element goes to the other list, and the input order is kept in both.
            if (element instanceof RfPredefinedFunction || element instanceof RfPredefinedField) {
                wrapper.addPredefinedElement(element);
            } else {
                wrapper.addOtherElement(element);
            }
        }
        return wrapper;
    }

    private static void reportElementReferences(final IReportHitsListener<SearchHit> matchesHolder, IProject iProject,
                                                IProgressMonitor progressMonitor, Map<IProject, Set<ParserPath>> instancesToSearchIn, boolean synchedFirst,
                                                boolean loadedFirst, boolean instancesRepresentation, DocumentManager dm, RfProject rfProject,
                                                List<IRfNamedElement> predefElems, boolean methodsMustHaveHids) {
        Map resolverPerProject = new HashMap<>();
        // Uses its own file manager, built with a third false argument, rather than the psa that
        // searchByPattern received.
        FileSynchedAndAvailableManager psa =
                new FileSynchedAndAvailableManager(VlogRfReferencesUtils.getSearchedFiles(instancesToSearchIn), progressMonitor, false);
        Map map = new HashMap<>();
        // One visitor carries every predefined element, along with two fresh empty maps, the
        // caller's document manager and a resolver that uses rfProject as both scope and project.
        MultiReferenceHidSearchVisitor predefElementsVisitor = new MultiReferenceHidSearchVisitor(
                progressMonitor, psa, predefElems, "", true, instancesRepresentation, iProject, loadedFirst, resolverPerProject,
                dm, synchedFirst, matchesHolder, map,
                RfTypesResolver.forProject(rfProject, rfProject, 8), methodsMustHaveHids);
        // Visiting with a null first argument lets the single visitor walk the project's hid
        // objects for all predefined elements in one pass.
        rfProject.visitHidObject(null, predefElementsVisitor);
        try {
            // Runs after the whole visit; a failure here is logged and not passed on to the
            // caller.
            predefElementsVisitor.flushPendingMatches();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public static boolean isSearchQuery(IRfNamedElement elem) {
        if (elem instanceof RfSearchQueryElement) {
            return true;
        }
        return false;
    }

    public static void logBenchmark(IRfNamedElement elem, long beginTime) {
        // beginTime must be a System.currentTimeMillis value, because the elapsed time is the
        // difference of the two in milliseconds.
        long endTime = System.currentTimeMillis();
        DVTLogger.INSTANCE.logInfo(
                "[REFERENCES ENGINE BENCHMARK] VLOGDT - NEW SEARCH ENGINE - time for references of " + RfKind.of(elem).getName() + " " + elem.getName()
                        + " = " + StopWatch.formatDuration(endTime - beginTime));
    }

}
