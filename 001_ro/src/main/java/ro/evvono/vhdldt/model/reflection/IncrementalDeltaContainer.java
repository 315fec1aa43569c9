/*
 * Tracks how one or more files' named elements change across an incremental reparse and turns that
 * change into a delta of elements that reference what changed. Before reparsing,
 * collectElementsInFileBeforeIncremental records each file's old defs and their non-anonymous
 * named elements. After reparsing, collectDelta removes dirty elements from the old elements'
 * enclosing scopes and walks the new def tree through collectDefs, which fills the after set, the
 * first-level elements and other declaring files. It then calls collectDependencyList, which diffs
 * the before and after sets by object identity, cancels pairs that share a scoped name, and asks
 * each library for referrers. Query methods read the stored data to report designs, instances,
 * blocks, packages, structural changes and files. restoreDefElementsOnCancelIncremental rebuilds a
 * file's def tree from the saved defs.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.DeltaFileKind;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.IIncrementalDeltaContainer;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;

public class IncrementalDeltaContainer implements IIncrementalDeltaContainer {

    /**
     * Scope classes used as stopping points. buildScopedName stops at the first enclosing scope
     * whose exact class is listed here, because HashSet.contains on getClass() does not match
     * subclasses. collectReferences passes the set to getEnclosingScope to find the container that
     * supplies the library and the reference key.
     */
    public static final Set<Class<? extends IRfScopeElement>> CLOSEST_TYPE_CONTAINER = 
        new HashSet<Class<? extends IRfScopeElement>>();
    
    static {
        CLOSEST_TYPE_CONTAINER.add(RfPackageBody.class);
        CLOSEST_TYPE_CONTAINER.add(RfTypeBody.class);
        CLOSEST_TYPE_CONTAINER.add(RfEntity.class);
        CLOSEST_TYPE_CONTAINER.add(RfVUnit.class);
        CLOSEST_TYPE_CONTAINER.add(RfArchitecture.class);
        CLOSEST_TYPE_CONTAINER.add(RfConfiguration.class);
        CLOSEST_TYPE_CONTAINER.add(RfPackage.class);
        CLOSEST_TYPE_CONTAINER.add(RfLibrary.class);
    }

    /**
     * Named elements of the file before the incremental build.
     */
    private Set<RfNamedElement> elementsBeforeIncremental = Collections
            .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());

    /**
     * Filled by collectDefs with the non-anonymous named elements of the reparsed file. It is
     * compared by identity with the before set, so an element that survives reparsing as the same
     * object counts as neither added nor removed.
     */
    private Set<RfNamedElement> elementsAfterIncremental;

    /**
     * Used as extra seeds for reference collection in collectDependencyList. Any RfInstance in it
     * makes hasStructuralDesignChanges return true.
     */
    protected Set<RfNamedElement> instances;
    /**
     * A non-empty set alone makes hasStructuralDesignChanges true. Its block members are reported
     * by collectDeltaBlocks, and its elements drive updateLazyViews, but they add nothing to the
     * delta set.
     */
    protected Set<RfNamedElement> blockElements;
    /**
     * This container only logs, copies and clears these names;
     * restoreDefElementsOnCancelIncremental clears them first.
     */
    protected HashSet<String> changedTypeNames = new HashSet<String>();
    /**
     * Keyed by package name. Every value set is merged into the added elements in
     * collectDependencyList, so its referrers join the delta, and package elements in it are
     * reported by collectChangedPackages.
     */
    protected HashMap<String, Set<RfNamedElement>> changedImportPackages;
    /**
     * Other files that also declare an element of a reparsed file, gathered by collectDefs, plus
     * paths given to addChangedParserPath. It keeps insertion order and drops duplicates, and each
     * path becomes a CHANGED entry in getDeltaFilesParserPath.
     */
    protected Set<ParserPath> changedParserPaths;
    
    /**
     * One entry per reparsed file holding its referrer set. collectDelta writes it with put, so
     * collecting the same path again replaces the earlier set.
     */
    protected Map<ParserPath, Set<IRfNamedElement>> deltaElements;
    /**
     * Named elements of each reparsed file's top-level defs, in visit order. hasConfigChanges,
     * collectDeltaDesigns and collectChangedPackages read it.
     */
    protected Map<ParserPath, Collection<RfNamedElement>> firstLevelElements;

    /**
     * Created lazily by collectDelta, so it stays null until a file with top-level named elements
     * is collected; every reader checks for null.
     */
    protected Collection<RfNamedElement> currentFileScopes;
    
    /** Def elements contained in a file before an incremental build is performed. */
    private List<RfDefElement> defElements = new ArrayList<RfDefElement>();

    /**
     * Names of views to refresh. updateLazyViews adds the lazy design hierarchy view here when a
     * structural element changed.
     */
    protected Set<String> viewClassNames;

    /**
     * Default container for the delta.
     */
    protected IncrementalDeltaContainer() {
        // Creates every collection except the before set, which its field initializer creates, and
        // currentFileScopes, which stays null. The linked kinds keep insertion order for logs and
        // iteration.
        changedImportPackages = new HashMap<String, Set<RfNamedElement>>();
        changedParserPaths = new LinkedHashSet<ParserPath>();
        firstLevelElements = new LinkedHashMap<ParserPath, Collection<RfNamedElement>>();
        deltaElements = new LinkedHashMap<ParserPath, Set<IRfNamedElement>>();
        instances = new LinkedHashSet<RfNamedElement>();
        blockElements = new LinkedHashSet<RfNamedElement>();

        elementsAfterIncremental = Collections
                .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());

        viewClassNames = new HashSet<String>();
        // With the plugin path set the list starts with every known view; clear repeats this step
        // so a cleared container starts like a new one.
        if (TestHelper.isPluginPathSet()) {
            viewClassNames.addAll(ViewsUtils.allViewClassNames);
        }
    }

    /**
     * Initialize container from an already existing container.
     * @param from
     *            container to use.
     */
    public IncrementalDeltaContainer(IncrementalDeltaContainer from) {
        // this() first builds empty collections, so the copy only adds into them. The copy is
        // shallow: map values and the elements themselves are shared with the source, and
        // currentFileScopes is left null.
        this();

        if (from.elementsBeforeIncremental != null) {
            elementsBeforeIncremental.addAll(from.elementsBeforeIncremental);
        }
        if (from.changedTypeNames != null) {
            changedTypeNames.addAll(from.changedTypeNames);
        }
        if (from.changedImportPackages != null) {
            changedImportPackages.putAll(from.changedImportPackages);
        }
        if (from.changedParserPaths != null) {
            changedParserPaths.addAll(from.changedParserPaths);
        }
        if (from.firstLevelElements != null) {
            firstLevelElements.putAll(from.firstLevelElements);
        }

        if (from.deltaElements != null) {
            deltaElements.putAll(from.deltaElements);
        }
        if (from.elementsAfterIncremental != null) {
            elementsAfterIncremental.addAll(from.elementsAfterIncremental);
        }

        if (from.viewClassNames != null) {
            viewClassNames.addAll(from.viewClassNames);
        }
        if (from.instances != null) {
            instances.addAll(from.instances);
        }
        if (from.blockElements != null) {
            blockElements.addAll(from.blockElements);
        }
        if (from.defElements != null) {
            defElements.addAll(from.defElements);
        }
    }

    /**
     * Removes by identity from the before set only, so the element is no longer reported as
     * removed or subtracted from the added elements.
     */
    public void removeElement(final RfNamedElement elementToRemove) {
        elementsBeforeIncremental.remove(elementToRemove);
    }

    /**
     * Empties every collection and reseeds the view list as the constructor does;
     * currentFileScopes is not touched here.
     */
    public void clear() {
        elementsBeforeIncremental.clear();
        changedTypeNames.clear();
        changedImportPackages.clear();
        defElements.clear();

        changedParserPaths.clear();
        firstLevelElements.clear();
        deltaElements.clear();
        elementsAfterIncremental.clear();
        instances.clear();
        blockElements.clear();

        viewClassNames.clear();
        if (TestHelper.isPluginPathSet()) {
            viewClassNames.addAll(ViewsUtils.allViewClassNames);
        }
    }

    /**
     * Returns the live map, so a caller's changes alter this container's delta.
     */
    public Map<ParserPath, Set<IRfNamedElement>> getDelta() {
        return deltaElements;
    }

    /**
     * Counts files in the delta, not elements: two parser paths with five referrers each give 2.
     */
    public int getDeltaSize() {
        return deltaElements == null ? 0 : deltaElements.keySet().size();
    }

    @Override
    public String logDelta(final LogOption printOptions) {
        // Each flag present in printOptions appends one titled section. Sections always appear in
        // the fixed order below, whatever order the flags are given in.
        StringBuilder sb = new StringBuilder();

        if (printOptions.hasOption(LogOption.BEFORE_INCREMENTAL_NAMED_ELEMENTS)) {
            sb.append("elementsBeforeIncremental:\n");

            if (elementsBeforeIncremental != null) {
                for (final RfNamedElement e : elementsBeforeIncremental) {
                    // Only this section prints the name together with its enclosing scope; the
                    // other element sections print the bare name.
                    sb.append("    element before incremental name: "
                              + e.getNameAndEnclosing() + " kind: "
                              + e.getClass().toString() + "\n");
                }
            }
        }

        if (printOptions.hasOption(LogOption.AFTER_INCREMENTAL_NAMED_ELEMENTS)) {
            sb.append("elementsAfterIncremental:\n");

            if (elementsAfterIncremental != null) {
                for (final RfNamedElement e : elementsAfterIncremental) {
                    sb.append("    element after incremental name: "
                              + e.getName() + " kind: "
                              + e.getClass().toString() + "\n");
                }
            }
        }
        
        // Computed fresh as an identity difference, before minus after. Unlike
        // collectDependencyList, no name-matched pairs are dropped. Example: before {a, b} and
        // after {b, c} print only a.
        if (printOptions.hasOption(LogOption.REMOVED_NAMED_ELEMENTS)) {
            // elements that were in elementsBeforeIncremental
            // but are not in elementsAfterIncremental
            Set<RfNamedElement> elementsDiffIncremental = Collections
                    .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                            OptimizedUtils.initialCapacity(elementsBeforeIncremental
                                    .size())));

            elementsDiffIncremental.addAll(elementsBeforeIncremental);

            elementsDiffIncremental.removeAll(elementsAfterIncremental);

            sb.append("elementsDiffIncremental (before - after):\n");

            if (elementsDiffIncremental != null) {
                for (final RfNamedElement e : elementsDiffIncremental) {
                    sb.append("    element diff incremental name: "
                              + e.getName() + " kind: "
                              + e.getClass().toString() + "\n");
                }
            }
        }

        // After minus before. Here a configuration present in both sets is subtracted, while
        // collectDependencyList keeps such a configuration among the added elements.
        if (printOptions.hasOption(LogOption.ADDED_NAME_ELEMENTS)) {
            // elements that are in elementsAfterIncremental but aren't in
            // elementsBeforeIncremental
            Set<RfNamedElement> elementsDiffIncremental = Collections
                    .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                            OptimizedUtils.initialCapacity(elementsBeforeIncremental
                                    .size())));

            elementsDiffIncremental.addAll(elementsAfterIncremental);

            elementsDiffIncremental.removeAll(elementsBeforeIncremental);

            sb.append("elementsDiffIncremental (after - before):\n");

            if (elementsDiffIncremental != null) {
                for (final RfNamedElement e : elementsDiffIncremental) {
                    sb.append("    element diff incremental name: "
                              + e.getName() + " kind: "
                              + e.getClass().toString() + "\n");
                }
            }
        }

        if (printOptions.hasOption(LogOption.CHANGED_TYPE_NAMES)) {
            sb.append("changedTypeNames:\n");

            if (changedTypeNames != null) {
                for (final String name : changedTypeNames) {
                    sb.append("    changed type name " + name + "\n");
                }
            }
        }

        if (printOptions.hasOption(LogOption.CHANGED_IMPORT_PACKAGE_NAMES)) {
            sb.append("changedImportPackageNames:\n");

            if (changedImportPackages != null) {
                // Each package name is followed by its own element lines, indented one level
                // deeper.
                for (final Map.Entry<String, Set<RfNamedElement>> importPkg : changedImportPackages
                        .entrySet()) {
                    final String importPackageName = importPkg.getKey();
                    sb.append("    package name " + importPackageName + "\n");

                    final Collection<RfNamedElement> importedElements = importPkg
                            .getValue();
                    if (importedElements != null) {
                        for (final IRfNamedElement e : importedElements) {
                            sb.append("        changed import element: "
                                      + e.getNameAndEnclosing() + " kind: "
                                      + e.getClass().toString() + "\n");
                        }
                    }
                }
            }
        }

        if (printOptions.hasOption(LogOption.PARSER_PATHS)) {
            sb.append("parserPaths:\n");

            if (changedParserPaths != null) {
                for (final ParserPath parserPath : changedParserPaths) {
                    sb.append("    parser path: " + parserPath.path + "\n");
                }
            }
        }

        // Printed per parser path, in the order collectDefs visited the top-level defs.
        if (printOptions.hasOption(LogOption.FIRST_LEVEL_ELEMENTS)) {
            sb.append("firstLevelElements:\n");

            if (firstLevelElements != null) {
                for (final Map.Entry<ParserPath, Collection<RfNamedElement>> item : firstLevelElements
                        .entrySet()) {
                    final ParserPath parserPath = item.getKey();
                    sb.append("    parser path " + parserPath.path + "\n");

                    final Collection<RfNamedElement> elements = item.getValue();

                    if (elements != null) {
                        for (final IRfNamedElement e : elements) {
                            sb.append("        first level element: "
                                      + e.getNameAndEnclosing() + " kind: "
                                      + e.getClass().toString() + "\n");
                        }
                    }
                }
            }
        }

        // Printed per reparsed file, followed by the referrers stored for it.
        if (printOptions.hasOption(LogOption.DELTA)) {
            sb.append("delta:\n");

            if (deltaElements != null) {
                for (final Map.Entry<ParserPath, Set<IRfNamedElement>> item : deltaElements
                        .entrySet()) {
                    final ParserPath parserPath = item.getKey();
                    sb.append("    parser path: " + parserPath.path + "\n");

                    final Set<IRfNamedElement> elements = item.getValue();

                    if (elements != null) {
                        for (final IRfNamedElement e : elements) {
                            sb.append("        delta element: "
                                      + e.getNameAndEnclosing() + " kind: "
                                      + e.getClass().toString() + "\n");
                        }
                    }
                }
            }
        }

        if (printOptions.hasOption(LogOption.CURRENT_FILES_SCOPE)) {
            sb.append("currentFileScopes:\n");

            if (currentFileScopes != null) {
                for (final RfNamedElement e : currentFileScopes) {
                    sb.append("    currentFileScope: " + e.getName() + " kind: "
                              + e.getClass().toString() + "\n");
                }
            }
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints every section, so the result can be large for big files.
        return logDelta(LogOption.ALL);
    }

    /**
     * The order of steps matters. Dirty elements are cleared from the old scopes first, then
     * collectDefs fills the after set, and only then does collectDependencyList diff the two sets.
     * An exception is logged, and if it occurs before put no delta is stored for this path.
     */
    protected void collectDelta(final ParserPath parserPath, final RfProject project) {
        try {
            /** starting scopes of all changes */
            if (elementsBeforeIncremental != null
                    && !elementsBeforeIncremental.isEmpty()) {
                // The identity set ensures removeDirtyElements runs once per distinct scope: ten
                // old elements in one architecture give one call. Elements with no enclosing scope
                // are skipped.
                Set<RfNamedElement> startScopes = Collections
                        .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());

                for (RfNamedElement e1 : elementsBeforeIncremental) {
                    RfNamedElement scope = e1.getEnclosingScope();

                    if (scope == null || startScopes.contains(scope)) {
                        continue;
                    }

                    startScopes.add(scope);

                    /** scanning for dirty elements */
                    scope.removeDirtyElements(parserPath, project);
                }
            }

            // Collect the def elements of the changed file and its first level elements
            final RfFileDef fileDef = project
                    .getFileDefUsingParserPath(parserPath);
            // Without a file def nothing is added to the after set, so before-elements not already
            // there are treated as removed.
            if (fileDef != null) {
                
                RfNamedElement[] fileScopes = fileDef.getNamedElements();
                // The file's top-level named elements are gathered into currentFileScopes across
                // calls; the linked set drops repeats when the same file is collected twice.
                if (fileScopes != null && fileScopes.length > 0) {
                    // store the file scopes
                    if (currentFileScopes == null) {
                        currentFileScopes = new LinkedHashSet<RfNamedElement>();
                    }
                    
                    for (RfNamedElement scope : fileScopes) {
                        currentFileScopes.add(scope);
                    }
                }

                // Only the file's direct child defs count as first level; collectDefs passes false
                // when it recurses.
                collectDefs(parserPath, fileDef.fChildrenDefs, true);
            }

            // The set is stored even when empty, so the path still appears in the delta and in
            // getDeltaSize.
            Set<IRfNamedElement> deltaSet = collectDependencyList(
                    parserPath, project);
            deltaElements.put(parserPath, deltaSet);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Returns an identity set of referrers built from the current before and after sets. If an
     * exception occurs, it is logged and whatever was gathered so far is returned.
     */
    public Set<IRfNamedElement> collectDependencyList(
            final ParserPath parserPath, final RfProject project) {
        Set<IRfNamedElement> deltaSet = Collections
                .newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());

        try {
            /**
             * Collecting added and removed elements
             */
            Set<RfNamedElement> addedElements = Collections
                    .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                            elementsAfterIncremental.size()));
            // Added means after minus before, but configurations in the before set are not
            // subtracted. Example: before {cfg, sig} and after {cfg, sig, port} give added {cfg,
            // port}, so a kept configuration still has its references revisited.
            addedElements.addAll(elementsAfterIncremental);
            for (RfNamedElement e1 : elementsBeforeIncremental) {
                if (e1 instanceof RfConfiguration) {
                    continue;
                }
                addedElements.remove(e1);
            }

            Set<RfNamedElement> removedElements = Collections
                    .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                            elementsBeforeIncremental.size()));
            // Removed is a plain identity difference, before minus after.
            removedElements.addAll(elementsBeforeIncremental);
            removedElements.removeAll(elementsAfterIncremental);
            
            // An element reparsed into a new object shows up once in each set. Example: signal s
            // in architecture rtl yields old s#rtl in removed and new s#rtl in added, and both are
            // dropped so they pull in no referrers.
            removeMatchingElements(addedElements, removedElements);

            DVTLogger.INSTANCE.logInfo("DEBUG VHDL: Incremental added elements: "
                      + addedElements);
            DVTLogger.INSTANCE.logInfo("DEBUG VHDL: Incremental removed elements: "
                      + removedElements);
            
            // Import elements are merged after matching, so a removed element with the same scoped
            // name never cancels them.
            if (changedImportPackages != null
                    && !changedImportPackages.isEmpty()) {
                for (final Set<RfNamedElement> changedImportValue : changedImportPackages
                        .values()) {
                    if (changedImportValue != null) {
                        addedElements.addAll(changedImportValue); // added import
                                                                  // elements
                    }
                }
            }

            // Instances, removed and added elements are processed in this order. Each call keeps
            // its own processed set but shares deltaSet, so referrers found earlier are skipped
            // later.
            collectReferences(instances, deltaSet, true);
            updateLazyViews(instances);
            collectReferences(removedElements, deltaSet, true);
            updateLazyViews(removedElements);
            collectReferences(addedElements, deltaSet, true);
            updateLazyViews(addedElements);

            updateLazyViews(blockElements);

        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return deltaSet;
    }
    
    /**
     * Pairs are cancelled greedily. Each added element cancels at most one removed element, the
     * first one found with equal name and equal scoped name, and both are removed through their
     * iterators. Identity sets have no defined iteration order, so when several removed elements
     * match, which one is paired is unspecified.
     */
    private void removeMatchingElements(Set<RfNamedElement> addedElements, Set<RfNamedElement> removedElements) {
        Iterator<RfNamedElement> addedElementsIterator = addedElements.iterator();
        
        while (addedElementsIterator.hasNext()) {
            RfNamedElement addedElement = addedElementsIterator.next();
            String addedElementScopeName = buildScopedName(addedElement);
            
            Iterator<RfNamedElement> removedElementsIterator = removedElements.iterator();
            while (removedElementsIterator.hasNext()) {
                RfNamedElement removedElement = removedElementsIterator.next();
                
                if (addedElement.getName().equals(removedElement.getName()) 
                        && addedElementScopeName.equals(buildScopedName(removedElement))) {
                    
                    addedElementsIterator.remove();
                    removedElementsIterator.remove();
                    break;
                }
            }
            
        }
    }
    
    /**
     * Builds the element name followed by '#' and each named enclosing scope, innermost first,
     * skipping anonymous scopes. It stops after the first scope whose class is in
     * CLOSEST_TYPE_CONTAINER. Example: variable v in an anonymous process of architecture rtl
     * gives v#rtl, and constant c in package p gives c#p.
     */
    private final String buildScopedName(final RfNamedElement element) {
        final StringBuilder sb = new StringBuilder(element.getName());

        RfNamedElement closestScope = element;

        while ((closestScope = closestScope.getEnclosingScope()) != null) {
            if (closestScope.isAnonymous()) {
                continue;
            }

            sb.append('#').append(closestScope.getName());
            
            if (CLOSEST_TYPE_CONTAINER.contains(closestScope.getClass())) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Despite the parameter name, this is also called with removed, instance and block sets. Known
     * view names are added first: all views with the plugin path set, tree views otherwise.
     */
    private void updateLazyViews(final Set<RfNamedElement> addedElements) {
        if (TestHelper.isPluginPathSet()) {
            this.viewClassNames.addAll(ViewsUtils.allViewClassNames);
        } else {
            this.viewClassNames.addAll(ViewsUtils.treeViewClassNames);
        }

        // Once the lazy hierarchy view is listed, no scan is needed; one qualifying element adds
        // it and ends the loop.
        if (viewClassNames
                .contains("ro.evvono.dvt.ui.views.LazyDesignHierarchyView")) {
            return;
        }

        for (RfNamedElement e : addedElements) {
            if (e instanceof IRfDesignElement || e instanceof RfInstance
                    || e instanceof RfConfiguration
                    || (e instanceof RfBlock && ((RfBlock) e).isGenerate() && ((RfBlock) e).hasInstances())) {
                this.viewClassNames
                        .add("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
                break;
            }
        }
    }

    /**
     * For each element, this finds the nearest container, that container's library, and the
     * library's referrers keyed by the container name, then adds qualifying referrers to deltaSet.
     * Every call in this class passes isFirstLevel as true. Exceptions are logged, and the
     * referrers already added are kept.
     */
    private void collectReferences(final Collection<? extends RfNamedElement> elements,
            final Set<IRfNamedElement> deltaSet, final boolean isFirstLevel) {
        try {
            if (elements.isEmpty()) {
                return;
            }

            Set<RfNamedElement> processedElements = Collections
                    .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());

            for (RfNamedElement e : elements) {
                if (e == null) {
                    continue;
                }

                RfNamedElement closestScope = (RfNamedElement) e
                        .getEnclosingScope(CLOSEST_TYPE_CONTAINER);

                // Elements whose nearest container is an architecture are skipped unless they are
                // architectures themselves, so changes local to an architecture body pull in no
                // referrers.
                if (closestScope == null || 
                        (closestScope instanceof RfArchitecture && !(e instanceof RfArchitecture))) {
                    continue;
                }

                // The processed set lives for this call only; a recursive call for package members
                // starts its own.
                if (processedElements.contains(e)) {
                    continue;
                }

                processedElements.add(e);

                final RfLibrary library = closestScope.getEnclosingLibrary();
                // The key is the container's name, not the element's: constant c in package p
                // looks up getReferences("p"), as do all other members of p.
                final String key = closestScope.getName();

                if (library == null) {
                    continue;
                }

                // A package first recurses into its members with the same deltaSet, so their
                // referrers are gathered before the package's own.
                if (e instanceof RfPackage) {
                    final Collection subTypesPkg = ((RfPackage) e)
                            .getMembers(true, false);
                    if (subTypesPkg != null && !subTypesPkg.isEmpty()) {
                        collectReferences(subTypesPkg, deltaSet, isFirstLevel);
                    }
                }

                final Set<IRfNamedElement> references = library.getReferences(key);
                if (references != null) {
                    // add the architectures of the referenced entities
                    for (IRfNamedElement ref : new ArrayList<IRfNamedElement>(references)) {
                        if (ref == null || deltaSet.contains(ref)) {
                            continue;
                        }

                        if (ref instanceof RfEntity) {
                            List<? extends IRfDesignElement> subTypes = ((RfEntity) ref)
                                    .getArchitectures();
                            if (subTypes != null) {
                                references.addAll(subTypes);
                            }
                        }
                    }

                    for (IRfNamedElement ref : references) {
                        if (ref == null || deltaSet.contains(ref)) {
                            continue;
                        }

                        // For first-level calls, a referrer is added when e is a port or parameter
                        // or when the referrer mentions e's name. Otherwise it is added only if it
                        // is an architecture, an instance or a configuration. Example: for clk in
                        // package p, a package that never mentions clk is left out, while an
                        // architecture is added regardless.
                        final String referenceName = e.getName();
                        final boolean isPortParamElem = RfSearchUtils.isPortOrParameterElement(e);
                        boolean isInstOrArch = ref instanceof RfArchitecture
                                || ref instanceof IRfInstanceElement;

                        /** associated paramElement or portName */
                        if (!isFirstLevel || isPortParamElem
                                || ref.hasReferenceToIdentifierName(referenceName)) {
                            deltaSet.add(ref);
                            continue;
                        }

                        boolean isConfig = ref instanceof RfConfiguration;
                        if (isInstOrArch || isConfig) {
                            deltaSet.add(ref);
                            continue;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Walks the def tree depth first. For each non-null named element, it adds non-anonymous ones
     * to the after set, records declaring files other than parserPath, and, at the top level,
     * files the element under parserPath. Anonymous elements still have their declarations scanned
     * and still count as first level.
     */
    private void collectDefs(final ParserPath parserPath,
            final DVTLinkedHashMap<RfDefElement, RfDefElement> defElements,
            final boolean isFirstLevel) {
        try {
            if (defElements == null || defElements.isEmpty()) {
                return;
            }

            for (RfDefElement def : defElements.values()) {
                RfNamedElement[] elements = def.getNamedElements();
                if (elements == null || elements.length == 0) {
                    // A def with no named elements is skipped, and its later sibling defs are
                    // still visited.
                    continue;
                }

                for (RfNamedElement e : elements) {
                    if (e == null) {
                        continue;
                    }

                    if (!e.isAnonymous()) {
                        elementsAfterIncremental.add(e);
                    }

                    for (IRfDefElement ref : e.getDeclarations()) {
                        if (ref == null) {
                            continue;
                        }

                        ParserPath elementParser = ref.getParserPath();

                        // Declarations without a path or in this same file are ignored, so only
                        // other files reach changedParserPaths.
                        if (elementParser == null || elementParser.equals(parserPath)) {
                            continue;
                        }

                        changedParserPaths.add(elementParser);
                    }

                    if (isFirstLevel) {
                        // The constructor already creates this map; a replacement made here would
                        // be a HashMap without insertion order.
                        if (firstLevelElements == null) {
                            firstLevelElements = new HashMap<ParserPath, Collection<RfNamedElement>>();
                        }

                        Collection<RfNamedElement> firstLevelElementsCollection = firstLevelElements
                                .get(parserPath);
                        if (firstLevelElementsCollection == null) {
                            firstLevelElementsCollection = new ArrayList<RfNamedElement>();
                            firstLevelElements.put(parserPath,
                                    firstLevelElementsCollection);
                        }
                        // The list allows duplicates, so collecting the same path again appends
                        // the same elements again.
                        firstLevelElementsCollection.add(e);
                    }
                }

                // The identity check stops a def whose child map is the map being walked from
                // recursing into it again; nested levels are flagged as not first level.
                if (def.fChildrenDefs != null && !def.fChildrenDefs.isEmpty()
                        && def.fChildrenDefs != defElements) {
                    collectDefs(parserPath, def.fChildrenDefs, false);
                }
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Stores the given <code>RfDefElement</code> and its non-anonymous named elements
     * before an incremental build.
     * @param def
     *            the def element to store.
     * @param bodyOrSymbols
     *            if set, nothing is collected.
     * @return <code>true</code> only if <code>bodyOrSymbols</code> is set.
     */
    public boolean collectElementsInFileBeforeIncremental(
            final RfDefElement def, final boolean bodyOrSymbols) {
        try {
			if (bodyOrSymbols) {
				return true;
			}

			if (def == null) {
				return false;
			}

			// The def is saved even when it has no named elements;
			// restoreDefElementsOnCancelIncremental later skips only defs whose getNamedElement is
			// null.
			defElements.add(def);
			

			final RfNamedElement[] elems = def.getNamedElements();
			if (elems == null || elems.length == 0) {
				return false;
			}
			for (final RfNamedElement e : elems) {
				if (e == null || e.isAnonymous()) {
					continue;
				}

				// The identity set stores an element once even if several defs return it.
				elementsBeforeIncremental.add(e);
			}
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        // Also reached after a logged exception, so false does not mean every element was stored.
        return false;
    }

    /**
     * A null path is ignored, and a repeated path keeps its first position.
     */
    public void addChangedParserPath(final ParserPath parserPath) {
        if (parserPath == null) {
            return;
        }

        changedParserPaths.add(parserPath);
    }

    /**
     * True as soon as any top-level element of any reparsed file is an RfConfiguration; nested
     * configurations are not considered.
     */
    public boolean hasConfigChanges() {
        if (firstLevelElements == null || firstLevelElements.isEmpty()) {
            return false;
        }

        for (Collection<RfNamedElement> firstLevels : firstLevelElements.values()) {
            if (firstLevels == null || firstLevels.isEmpty()) {
                continue;
            }
            for (RfNamedElement e : firstLevels) {
                if (e instanceof RfConfiguration) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Appends each instance element found in any delta set once, by identity. The caller's list is
     * not cleared, and entries already in it are not checked against the new ones.
     */
    public void collectDeltaInstances(final List<IRfInstanceElement> instances) {
        if (instances == null) {
            return;
        }

        final Set<IRfInstanceElement> iSet = Collections
                .newSetFromMap(new IdentityHashMap<IRfInstanceElement, Boolean>());

        if (deltaElements != null) {
            for (final Set<IRfNamedElement> deltaSet : deltaElements.values()) {
                if (deltaSet == null || deltaSet.isEmpty()) {
                    continue;
                }

                for (IRfNamedElement e1 : deltaSet) {
                    if (e1 instanceof IRfInstanceElement) {
                        iSet.add((IRfInstanceElement) e1);
                    }
                }
            }
        }

        if (!iSet.isEmpty()) {
            instances.addAll(iSet);
        }
    }

    /**
     * Collecting design elements from the first level elements and the delta elements
     * @param designs
     *            list that receives the design elements.
     */
    public void collectDeltaDesigns(final List<IRfDesignElement> designs) {
        if (designs == null) {
            return;
        }

        // An identity set, so an architecture reached both through its entity and directly is
        // added once; the appended order is unspecified.
        final Set<IRfDesignElement> dSet = Collections
                .newSetFromMap(new IdentityHashMap<IRfDesignElement, Boolean>());

        /**
         *  first level elements of the changed files
         */
        if (firstLevelElements != null) {
            for (final Map.Entry<ParserPath, Collection<RfNamedElement>> firstLevelEntry : firstLevelElements
                    .entrySet()) {
                final Collection<RfNamedElement> elements = firstLevelEntry.getValue();
                if (elements == null) {
                    continue;
                }

                for (final RfNamedElement e : elements) {
                    // An entity is replaced by its architectures and is not added itself; an
                    // implicit entity contributes nothing.
                    if (e instanceof RfEntity) {
                        if (e.isImplicit()) {
                            continue;
                        }

                        final List<? extends IRfDesignElement> architectures = ((RfEntity) e)
                                .getArchitectures();
                        if (architectures != null && !architectures.isEmpty()) {
                            dSet.addAll(architectures);
                        }
                        continue;
                    }

                    else if (e instanceof IRfEntityComplement) {
                        RfEntity entity = (RfEntity) ((IRfEntityComplement) e).getEntity();
                        /**
                         * skip designs whose entity is missing or implicit
                         */
                        if (entity == null) {
                            continue;
                        }
                        if (entity.isImplicit()) {
                            continue;
                        }
                    }

                    // Reached by entity complements with an explicit entity and by every other
                    // element except entities; only design elements are kept.
                    if (e instanceof IRfDesignElement) {
                        dSet.add((IRfDesignElement) e);
                    }
                }
            }
        }

        // Delta elements follow the same entity and complement rules as the first-level elements
        // above.
        if (deltaElements != null) {
            for (final Set<IRfNamedElement> deltaSet : deltaElements.values()) {
                if (deltaSet == null || deltaSet.isEmpty()) {
                    continue;
                }

                for (IRfNamedElement e1 : deltaSet) {
                    if (e1 instanceof RfEntity) {
                        if (((RfEntity) e1).isImplicit()) {
                            continue;
                        }

                        List<? extends IRfDesignElement> designSet = ((RfEntity) e1).getArchitectures();
                        if (designSet != null && !designSet.isEmpty()) {
                            dSet.addAll(designSet);
                        }
                        continue;
                    }

                    else if (e1 instanceof IRfEntityComplement) {
                        RfEntity entity = (RfEntity) ((IRfEntityComplement) e1).getEntity();
                        /**
                         * skip designs whose entity is missing or implicit
                         */
                        if (entity == null) {
                            continue;
                        }
                        if (entity.isImplicit()) {
                            continue;
                        }
                    }

                    if (e1 instanceof IRfDesignElement) {
                        dSet.add((IRfDesignElement) e1);
                    }
                }
            }
        }

        if (!dSet.isEmpty()) {
            designs.addAll(dSet);
        }
    }
    
    
    /**
     * Recomputes added and removed elements as collectDependencyList does, but without name
     * matching, so a block reparsed into a new object contributes both its old and its new object.
     * The linked set keeps added blocks first, then removed blocks, then blockElements. The result
     * is appended to the caller's list.
     */
    public void collectDeltaBlocks(final List<IRfDesignElement> blocks) {
    	final Set<IRfDesignElement> blocksSet = new LinkedHashSet<IRfDesignElement>();

        /**
         * Collecting added and removed elements
         */
        Set<RfNamedElement> addedElements = Collections
                .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                        OptimizedUtils.initialCapacity(elementsAfterIncremental.size())));
        addedElements.addAll(elementsAfterIncremental);
        for (RfNamedElement e1 : elementsBeforeIncremental) {
            if (e1 instanceof RfConfiguration) {
                continue;
            }
            addedElements.remove(e1);
        }

        Set<RfNamedElement> removedElements = Collections
                .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                        OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
        removedElements.addAll(elementsBeforeIncremental);
        removedElements.removeAll(elementsAfterIncremental);
    
        for (final RfNamedElement e : addedElements) {
            final boolean isBlock = DesignUtils.isBlock(e);
            if (isBlock) {
            	blocksSet.add((IRfDesignElement) e);
            }
        }
        
        for (final RfNamedElement e : removedElements) {
            final boolean isBlock = DesignUtils.isBlock(e);
            if (isBlock) {
            	blocksSet.add((IRfDesignElement) e);
            }
        }
        
        if (this.blockElements != null) {
            for (RfNamedElement e : blockElements) {
                final boolean isBlock = DesignUtils.isBlock(e);
                if (isBlock) {
                	blocksSet.add((IRfDesignElement) e);
                }
            }
        }
        
        if (!blocksSet.isEmpty()) {
    		blocks.addAll(blocksSet);
    	}
    }
    
    /**
     * True if any element that was present before and is missing by identity afterwards is an
     * instance element. With no name matching, an instance reparsed into a new object counts as
     * removed.
     */
    public boolean hasRemovedDescriptions() {
        /**
         * Collecting removed elements
         */
        Set<RfNamedElement> removedElements = Collections
                .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                        OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
        removedElements.addAll(elementsBeforeIncremental);
        removedElements.removeAll(elementsAfterIncremental);
    
        for (final RfNamedElement e : removedElements) {
        	final boolean isInstance = e instanceof IRfInstanceElement;
            if (isInstance) {
            	return true;
            }
        }
        
        return false;
    }
    
    /**
     * Checks the cheapest signals first: top-level configurations, any block elements, and any
     * RfInstance among instances. Only then does it diff before and after for instance, design or
     * configuration elements. With no name matching, any such element rebuilt as a new object
     * makes the result true.
     */
    public boolean hasStructuralDesignChanges() {
    	if (hasConfigChanges()) {
    		return true;
    	}
    	
    	if (!this.blockElements.isEmpty()) {
    		return true;
    	}
    	
    	for (final RfNamedElement e : this.instances) {
            if (e instanceof RfInstance) {
            	return true;
            }
        }
    	
    	final Set<RfNamedElement> addedElements = Collections
                .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                        OptimizedUtils.initialCapacity(elementsAfterIncremental.size())));
        addedElements.addAll(elementsAfterIncremental);
        for (RfNamedElement e1 : elementsBeforeIncremental) {
            if (e1 instanceof RfConfiguration) {
                continue;
            }
            addedElements.remove(e1);
        }

        final Set<RfNamedElement> removedElements = Collections
                .newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>(
                        OptimizedUtils.initialCapacity(elementsBeforeIncremental.size())));
        removedElements.addAll(elementsBeforeIncremental);
        removedElements.removeAll(elementsAfterIncremental);
        
        for (final RfNamedElement e : addedElements) {
            if (e instanceof IRfInstanceElement || e instanceof IRfDesignElement ||
                    e instanceof IRfConfiguration) {
            	return true;
            }
        }
    	
    	for (final RfNamedElement e : removedElements) {
            if (e instanceof IRfInstanceElement || e instanceof IRfDesignElement ||
                    e instanceof IRfConfiguration) {
            	return true;
            }
        }
    	
    	return false;
    }
    
    
    /**
     * Gathers package elements from changed imports, file scopes, first-level elements and delta
     * sets into one identity set, then appends them to the caller's list.
     */
    public void collectChangedPackages(final List<IRfPackageElement> packages) {
        if (packages == null) {
            return;
        }

        final Set<IRfPackageElement> pkgSet = Collections
                .newSetFromMap(new IdentityHashMap<IRfPackageElement, Boolean>());

        if (changedImportPackages != null && !changedImportPackages.isEmpty()) {
        	for (final Set<RfNamedElement> rfElements : changedImportPackages.values()) {
        		if (rfElements != null) {
	        		for (final RfNamedElement rfElement : rfElements) {
	        			if (rfElement instanceof IRfPackageElement) {
	        				pkgSet.add((IRfPackageElement) rfElement);
	        			}
	        		}
        		}
        	}
        }
        
        if (currentFileScopes != null && !currentFileScopes.isEmpty()) {
        	for (final RfNamedElement rfElement : currentFileScopes) {
	        	if (rfElement instanceof IRfPackageElement) {
	        		pkgSet.add((IRfPackageElement) rfElement);
	        	}
        	}
        }
        
        if (firstLevelElements != null && !firstLevelElements.isEmpty()) {
        	for (final Collection<RfNamedElement> rfElements : firstLevelElements.values()) {
        		if (rfElements != null && !rfElements.isEmpty()) {
	        		for (final RfNamedElement rfElement : rfElements) {
	        			if (rfElement instanceof IRfPackageElement) {
	        				pkgSet.add((IRfPackageElement) rfElement);
	        			}
	        		}
        		}
        	}
        }
        
        if (deltaElements != null) {
            for (final Set<IRfNamedElement> deltaSet : deltaElements.values()) {
                if (deltaSet == null || deltaSet.isEmpty()) {
                    continue;
                }

                for (IRfNamedElement e1 : deltaSet) {
                    if (e1 instanceof IRfPackageElement) {
                        pkgSet.add((IRfPackageElement) e1);
                    }
                }
            }
        }

        
        if (!pkgSet.isEmpty()) {
            packages.addAll(pkgSet);
        }
    }
    
    @Override
    public Set<DeltaFileWrapper> getDeltaFilesParserPath(final boolean includeCurrentFileScopes) {
    	// Each changed path becomes a CHANGED entry before the DELTA entries are added.
    	final Set<DeltaFileWrapper> files = 
        		changedParserPaths.stream()
        			.map(path -> new DeltaFileWrapper(path, DeltaFileKind.CHANGED))
        			.collect(Collectors.toSet());
        
        // Unlike the other sets here, this one compares elements by equality, not identity.
        final Set<IRfNamedElement> elsSet = new HashSet<>();            
        if (deltaElements != null && !deltaElements.isEmpty()) {
        	for (final Set<IRfNamedElement> deltaList : deltaElements.values()) {
        		if (deltaList == null || deltaList.isEmpty()) {
        			continue;
        		}
        		
        		elsSet.addAll(deltaList);
        	}
        }
        
        // When asked, the reparsed files' own scopes are treated like delta elements, so their
        // declaring files are listed as well.
        if (includeCurrentFileScopes && currentFileScopes != null) {
        	elsSet.addAll(currentFileScopes);
        }
        
        for (final IRfNamedElement el : elsSet) {
        	if (el != null && !el.hasNoDefs(false)) {
        		// Only the primary declaration's file is used, so an element declared in several
        		// files yields one DELTA entry. Elements with no defs, no declaration or no path
        		// are skipped.
        		final IRfDefElement defElement = el.getDeclaration();
        		if (defElement == null) {
        			continue;
        		}

        		final ParserPath parserPath = defElement.getParserPath();
        		if (parserPath == null) {
        			continue;
        		}

        		files.add(new DeltaFileWrapper(parserPath, DeltaFileKind.DELTA));
        	}
        }
        
        return files;
    }
    
    /**
     * If the project has no file def for the path, only the type names are cleared. Otherwise the
     * file def's children are cleaned, and each saved def with a named element is added back as a
     * child and as a declaration of that element. The separate try blocks let re-adding run even
     * if cleaning fails.
     */
    public void restoreDefElementsOnCancelIncremental(final RfProject project, final ParserPath parserPath) {
    	changedTypeNames.clear();
    	
    	final RfFileDef fileDef = project.getFileDefUsingParserPath(parserPath);
    	if (fileDef == null) {
    		return;
    	}
    	
    	try {
    		fileDef.cleanChildren(null, false);
    	} catch (final Exception ex) {
    	  DVTLogger.INSTANCE.logError(ex);
    	}
    	
    	try {
    		for (final RfDefElement element : defElements) {
    			final RfNamedElement scope = element.getNamedElement();
    			if (scope == null) {
    				continue;
    			}
    			
    			fileDef.addChild(element);
    			scope.addDeclaration(element);
    		}
    	} catch (final Exception ex) {
    		DVTLogger.INSTANCE.logError(ex);
    	}
    	
    	DVTLogger.INSTANCE.logDebug("DEBUG VHDL: Restored defs on incremental canceled/interrupted build!");
    }
    
    /**
     * Drops only the saved defs; a later cancel then has nothing to restore, while the before
     * elements stay recorded.
     */
    public void clearDefElementsBeforeIncremental() {
    	defElements.clear();
    }
}
