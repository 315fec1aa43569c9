/*
 * Builds the tree shown in a types view for one project. getInput checks the project, then hands
 * the reflection model's packages to collectElements. collectElements wraps each element, drops
 * GUI-filtered ones, counts types and recurses into package types, agent scenarios and component
 * types. The wrappers are then counted against the tree filter, sorted recursively, and returned
 * either as a flat list or nested under one labelled project node. The TypesViewInput passed down
 * the recursion is shared state: it collects the type count and the filter flags that getInput
 * reads afterwards. The remaining overrides resolve navigation, comments, selectability, kinds and
 * query matching for the wrappers built here.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.ui.guifilters.DVTEPackageGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.ComplexFilter;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInput;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfAnnotationType;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * This class has the purpose to collect the TypesViewContributorCommon functionalities required for the TypesView content.
 * <p>
 * All operations required to interact with TypesView are defined here.
 *
 */
public abstract class AbstractETypesViewContributorCommon extends BaseTypesViewContributor {

    /**
     * Returns the plugin configuration.
     */
    public abstract IEPluginConfig getPluginConfig();

    /**
     * Initializes viewer's label provider and members label provider.
     */
    protected AbstractETypesViewContributorCommon(IEPluginConfig pluginConfig) {
        // The config is passed in as an argument because instance methods such as getPluginConfig
        // cannot be called in the arguments of a super constructor call.
        super(new TypesViewLabelProvider(pluginConfig), new TypesViewMembersLabelProvider());
    }

    /**
     * Returns the empty input when the config is null, the project is missing or inaccessible,
     * lacks the plugin's nature, has the feature disabled, or has no RfProject. Any exception is
     * logged and also yields the empty input.
     */
    @Override
    public TypesViewInput getInput(TypesViewInputConfigurator inputConfig) {
        try {
            TypesViewInput result = TypesViewInput.emptyInput();
            if (inputConfig == null) {
                return result;
            }

            IProject project = inputConfig.getProject();
            if (project == null || !project.isAccessible()) {
                return result;
            }

            // Both checks must pass. A project with the nature but with this config's feature
            // switched off shows nothing.
            if ((project.hasNature(getPluginConfig().getNatureId()) == false) ||
                // skip projects for which the config is disabled
                !DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, getPluginConfig().getConfigName())){
                return result;
            }

            RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);
            if (rfProject == null) {
                return result;
            }

            // Besides the wrappers, this call fills result with side effects: the type count and
            // the GUI-filter and searched-element flags.
            List<IDVTElementWrapper> inputChildren = collectElements(rfProject.getAllPackages(), inputConfig, result);

            // The plugin's tree wrapper serves as a root above the collected wrappers. It must
            // receive them before countFilteredElements, which walks from that root.
            AbstractRfTreeElementWrapper elementWrapper = getPluginConfig().getRfTreeElementWrapper();
            elementWrapper.addChildren(inputChildren);

            // A count of -1 means the tree filter does not apply, and result keeps whatever count
            // it already had.
            int totalNr = countFilteredElements(elementWrapper, inputConfig);
            if (totalNr >= 0)// -1 means this filter is not used
                result.setNrNotFilteredTypes(totalNr);

            // A stop request arriving during collection or counting discards everything gathered
            // so far, rather than showing a partial tree.
            if (inputConfig.shouldStop()) {
                return TypesViewInput.emptyInput();
            }

            // Sorting runs before the emptiness check; sortRecursively itself returns early on
            // null or empty lists.
            sortRecursively(inputChildren, inputConfig.isExactMatch()) ;

            if (inputChildren == null || inputChildren.isEmpty()) {
                return result;
            }

            // In restricted mode, all wrappers are nested under a single ELanguageElement node
            // whose label carries the counts. For example, with totalNr 3 and total 10 the bracket
            // starts "[3/10", followed by the count suffix from formatCountLabel. With no filter
            // (totalNr -1) it starts "[10".
            if (inputConfig.isRestricted()) {// showProjectAsRootItem
                int total = result.getNrTypes();// maintain total and filtered numbers to append to project name
                String projectName = getLanguageKind().VIEW_NAME + " [" +
                        (totalNr != -1 ? (totalNr + "/" + total) : total) +
                        ViewsUtils.formatCountLabel("type", total, " ", "") + "]";
                ELanguageElement a_project = new ELanguageElement(projectName);
                IDVTElementWrapper projectWrapper = getPluginConfig().createRfTreeElementWrapper(a_project);
                projectWrapper.addChildren(elementWrapper.getChildren());
                // Arrays.asList gives a fixed-size list holding only the project node.
                List<IDVTElementWrapper> newInput = Arrays.asList(new IDVTElementWrapper[]{projectWrapper});
                result.setElements(newInput);
                return result;
            }

            // copy the children into a new list
            result.setElements(new ArrayList<IDVTElementWrapper>(elementWrapper.getChildren()));
            return result;
        } catch (Exception e1) {
            // Errors are logged rather than rethrown, so the view falls back to an empty tree.
            DVTLogger.INSTANCE.logError(e1);
            return TypesViewInput.emptyInput();
        }
    }

    /**
     * Recursively computes the number of elements to be shown in the view, using the given filter.
     * See {@link ComplexFilter}.
     *
     * @return number of elements to be shown in the view, or -1 if no filter.
     */
    private int countFilteredElements(AbstractRfTreeElementWrapper elementWrapper, TypesViewInputConfigurator inputConfig) {
        // Returning -1 tells getInput to leave the filtered count unset.
        if (elementWrapper == null || inputConfig == null) {
            return -1;
        }

        if (inputConfig.getTreeAccessor().isFiltered() == false) {
            return -1;
        }

        // When a configurator is present the hierarchy is flattened, and no filtered count is
        // produced.
        if (inputConfig.hasConfigurator()) {// flatten hierarchy
            return -1;
        }

        // Only wrappers whose reflection element is an RfNamedElement add to matchCount. Label
        // wrappers with no element and other element kinds are walked but not counted.
        ComplexFilter filter = new ComplexFilter(inputConfig.getTreeAccessor(), true) {
            @Override
            public boolean shouldSkipCount(IDVTElementWrapper element) {
                if (element.getRfElement() == null) {// a label element
                    return true;
                }
                if ((element.getRfElement() instanceof RfNamedElement) == false) {
                    return true;
                }
                return false;
            }
        };
        // The boolean result is not used; the walk is run only for the matchCount it leaves in the
        // filter.
        ViewsUtils.matchesFilter(elementWrapper, filter, inputConfig.getProgressMonitor());
        return filter.matchCount;
    }

    /**
     * Only wrappers holding an RfNamedElement are opened. Other selections, a null action and
     * exceptions end the call without opening anything, and exceptions are logged.
     */
    @Override
    public void gotoElement(IProject project, Object selected) {
        try {
            if ((selected instanceof AbstractRfTreeElementWrapper) == false) {
                return;
            }

            selected = ((AbstractRfTreeElementWrapper) selected).getRfElement();
            if (selected == null || (selected instanceof RfNamedElement) == false) {
                return;
            }

            RfNamedElementActionHyperlink action = RfUtils.createOpenAction(getPluginConfig(), (RfNamedElement) selected, project,
                    null);
            if (action == null) {
                return;
            }

            action.open();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public String getComment(Object treeElement) {
        // Elements that do not resolve to a named element get an empty comment instead of null.
        IRfNamedElement named = getNamedElement(treeElement);
        if (named == null) {
            return "";
        }
        return named.getComment();
    }


    /**
     * Sorts list and all descendant elements.
     */
    private void sortRecursively(List<IDVTElementWrapper> toSort, boolean sortByTypeWanted) {
        // The label provider comes from the list being sorted, and the comparator is chosen once
        // per call by the flag. getInput passes the exact-match flag as that choice. The recursion
        // then sorts each child list the same way, to the full depth of the tree.
        if (toSort == null || toSort.isEmpty()) {
            return;
        }
        DVTBaseLabelProvider labelProvider = getLabelProvider(toSort);

        if (sortByTypeWanted) {
            Collections.sort(toSort, EQuickViewersUtil.getInstance().getSortByTypeComparator(labelProvider));

        } else {// sort by name
            Collections.sort(toSort, EQuickViewersUtil.getInstance().getSortByNameComparator(labelProvider));
        }

        for (IDVTElementWrapper rfTreeElement : toSort) {
            sortRecursively(rfTreeElement.getChildren(), sortByTypeWanted);
        }
    }

    /**
     * Collects the elements to add as children/members (a wrapper list) for the given elements (packages or types).
     * Computes {@link TypesViewInput#hasFilteredMatches()}
     * <p>
     * This method is also responsible for stopping the collection if a stop condition occurred.
     * <p>
     * this method acts as a recursive method.
     *
     * @param elements
     *                : elements for which we search children or members
     *                e.g. all types + packages for a designUnit
     * @param inputConfig
     *                : how we build the content
     * @param result
     *                : object that holds result. Global object, used as a return variable.
     * @return the list of a designUnit's or designElement's (type) children/members or
     * an empty list if no elements found.
     */
    private List<IDVTElementWrapper> collectElements(Collection<? extends Object> elements, TypesViewInputConfigurator inputConfig,
            TypesViewInput result) {
        // Runs once per tree level. getInput calls it with all packages, and it calls itself with
        // a package's types, an agent's scenarios or a component's types, all sharing the same
        // result object.
        try {
            List<IDVTElementWrapper> childrenWrappers = new ArrayList<IDVTElementWrapper>();// built dynamically
            // A null element collection or config gives an empty list, not an error.
            if (elements == null || inputConfig == null) {
                return childrenWrappers;
            }
            // When hidden elements are included, both GUI-filter branches below are bypassed and
            // every element goes on to counting and acceptance.
            boolean showHierarchy = inputConfig.isIncludeHidden();

            for (Object element : elements) {
                // Stop and cancel are checked per element, so an interrupted walk returns the
                // wrappers gathered up to that point.
                if (inputConfig.shouldStop() || inputConfig.isCancelled()) {
                    return childrenWrappers;
                }

                // Annotation types are never wrapped, counted or shown.
                if (element instanceof RfAnnotationType) {
                    continue;
                }

                // An SLN component or SDL agent is dropped only if it has no layers and none of
                // its types has layers either.
                if (element instanceof RfStruct &&
                        (((RfStruct) element).isSLNComponent() || ((RfStruct) element).isSDLAgent()) &&
                        ((RfStruct) element).hasNoLayers() && !hasTypesWithLayers(((RfStruct) element).getTypes())) {

                    continue;
                }

                // The wrapper is created before filtering because the GUI filter reads its label
                // text lazily through the supplier.
                AbstractRfTreeElementWrapper wrapper = getPluginConfig().createRfTreeElementWrapper(element);

                // First check to see if the struct member match the HierarchyView filter.
                if (!showHierarchy && element instanceof IRfNamedElement
                        && DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, (RfNamedElement) element,
                                () -> getLabelProvider(wrapper).getText(wrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    // A named element hidden by the GUI filter is never shown, counted or recursed
                    // into. It only sets the flag that filtered elements exist and, until one is
                    // found, checks whether the searched element is among the hidden ones.
                    result.setHasGUIFilteredElements(true);//contains filtered elements
                    if (result.isSearchedElementFiltered()) {// only one is enough to know that it happens
                        continue;
                    }
                    IRfFilterableTreeAccessor accessor = inputConfig.getTreeAccessor();
                    // Without a search port, the wrapper is tested against the accessor directly;
                    // with one, matchesFilter builds a fresh wrapper for the test.
                    if (accessor.getTreeSearchPort() == null || accessor.getTreeSearchPort().isEmpty()) {
                        if (ViewsUtilsCommon.matchesAccessor(wrapper, accessor)) {
                            result.setSearchedElementFiltered(true);
                        }
                    } else {
                        result.setSearchedElementFiltered(matchesFilter((IRfNamedElement) element, accessor));
                    }
                    continue;
                }
                // Check if the package satisfy the HierarchyView filter.
                else if (!showHierarchy && element instanceof RfStruct && !RfStruct.isPackageElement(element, false)
                        && DVTEPackageGUIFilterMatcher.match(ViewSet.ViewName.TYPES, inputConfig.getProject(),
                                ((RfStruct) element).getPackageName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    // This branch is for non-package structs whose package name is hidden by the
                    // package GUI filter. The same search check follows, plus a deeper look into
                    // local members when the struct itself does not match.
                    result.setHasGUIFilteredElements(true);// contains filtered elements
                    if (result.isSearchedElementFiltered()) {// only one is enough to know that it happens
                        continue;
                    }
                    IRfFilterableTreeAccessor accessor = inputConfig.getTreeAccessor();
                    if (accessor.getTreeSearchPort() != null && !accessor.getTreeSearchPort().isEmpty()) {
                        result.setSearchedElementFiltered(matchesFilter((IRfNamedElement) element, accessor));
                    } else if (ViewsUtilsCommon.matchesAccessor(wrapper, accessor)) {
                        result.setSearchedElementFiltered(true);
                    } else {
                        // look into design unit types
                        if (((RfStruct) element).hasLocalMembers()) {
                            // hasMatchingMember searches the members recursively, so a match
                            // nested at any depth marks the searched element as filtered.
                            result.setSearchedElementFiltered(hasMatchingMember((IRfNamedElement) element, accessor));
                        }
                    }
                    continue;

                } else if ((element instanceof RfType && !RfStruct.isPackageElement(element, false)) ||
                        element instanceof RfStruct && (((RfStruct) element).isSLNComponent() || ((RfStruct) element).isSDLAgent())) {

                    // count the type
                    result.incrementNrTypes();
                }

                // The type count above is taken before acceptance, so types the accessor rejects
                // are still counted; packages are never counted.
                if (acceptsWrapper(wrapper, inputConfig)) {
                    childrenWrappers.add(wrapper);
                }

                // Types without layers are skipped. A package left with no such types is removed
                // from the list and not recursed into; remove is a no-op when the wrapper was not
                // accepted.
                if (RfStruct.isPackageElement(element, false)) {
                    RfStruct a_package = (RfStruct) element;
                    List<RfType> a_types = new ArrayList<RfType>();
                    for (RfType a_type : a_package.getTypes()) {
                        if (inputConfig.shouldStop()) {
                            return childrenWrappers;
                        }
                        if (a_type.hasNoLayers()) {
                            continue;
                        }
                        a_types.add(a_type);
                    }
                    if (a_types.isEmpty()) {
                        childrenWrappers.remove(wrapper);
                        continue;
                    }
                    List<IDVTElementWrapper> children = collectElements(a_types, inputConfig, result);
                    // In the hierarchical tree, a package whose types all got filtered out is
                    // removed. When flattened it stays, since its types would not sit under it
                    // anyway.
                    if (children == null || children.isEmpty()) {
                        if (inputConfig.hasConfigurator() == false) {// not flattened
                            childrenWrappers.remove(wrapper);
                            continue;
                        }
                    }
                    attachChildren(childrenWrappers, wrapper, children, inputConfig);

                } else if (element instanceof RfStruct && ((RfStruct) element).isSDLAgent()) {
                    // Scenarios without layers are skipped. Unlike packages, an agent stays even
                    // when no scenario wrapper comes back.
                    RfStruct agent = (RfStruct) element;
                    List<RfStruct> scenarios = new ArrayList<>();
                    for (RfStruct scenario : agent.getLocalSDLScenarios()) {
                        if (inputConfig.shouldStop()) {
                            return childrenWrappers;
                        }

                        if (scenario.hasNoLayers()) {
                            continue;
                        }

                        scenarios.add(scenario);
                    }

                    List<IDVTElementWrapper> children = collectElements(scenarios, inputConfig, result);
                    attachChildren(childrenWrappers, wrapper, children, inputConfig);
                } else if (element instanceof RfStruct && ((RfStruct) element).isSLNComponent()) {
                    // Components follow the agent pattern, recursing into their local SLN types
                    // that have layers and keeping the component even if none remain.
                    RfStruct a_package = (RfStruct) element;
                    List<RfType> a_types = new ArrayList<RfType>();
                    for (RfType a_type : a_package.getLocalSLNTypes()) {
                        if (inputConfig.shouldStop()) {
                            return childrenWrappers;
                        }
                        if (a_type.hasNoLayers()) {
                            continue;
                        }
                        a_types.add(a_type);
                    }
                    List<IDVTElementWrapper> children = collectElements(a_types, inputConfig, result);
                    attachChildren(childrenWrappers, wrapper, children, inputConfig);
                }
            }
            return childrenWrappers;
        } catch (Exception e1) {
            // Any failure at this level yields an immutable empty list. The caller then treats the
            // level as having no children.
            DVTLogger.INSTANCE.logError(e1);
            return Collections.emptyList();
        }
    }

    /**
     * A depth-first search over local members that creates a temporary wrapper for each member and
     * stops at the first member matching the accessor.
     */
    private boolean hasMatchingMember(IRfNamedElement rfTree_element, IRfFilterableTreeAccessor accessor) {
        if (!rfTree_element.hasLocalMembers()) {
            return false;
        }

        Collection<? extends IRfNamedElement> xGetLocalMembers = rfTree_element.xGetLocalMembers();
        for (IRfNamedElement member : xGetLocalMembers) {
            IDVTElementWrapper wrapper = getPluginConfig().createRfTreeElementWrapper(member);
            if (ViewsUtilsCommon.matchesAccessor(wrapper, accessor)) {
                return true;
            }
            if (hasMatchingMember(member, accessor)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends the given children to the given parent wrappers means they are added as children or members depending on
     * the type of parent wrapper. This method is called by
     * {@link #collectElements(Collection, TypesViewInputConfigurator, TypesViewInput)}
     *
     * @param childrenAndMembers    :            a_parent's children list or members list
     * @param parentWrapper :
     *                          the parent to which are added children or members
     * @param toAdd         :
     *                          the wrapper list for children or members computed for the parent
     */
    private void attachChildren(List<IDVTElementWrapper> childrenAndMembers, AbstractRfTreeElementWrapper parentWrapper,
            List<IDVTElementWrapper> toAdd, TypesViewInputConfigurator inputConfig) {
        // A null child list adds nothing, whereas an empty list is a harmless addAll.
        if (toAdd == null) {
            return;
        }
        // When flattened, the children join the same list as their parent, so they appear as its
        // siblings; otherwise they hang under the parent wrapper.
        if (inputConfig.hasConfigurator()) {// flatten hierarchy
            childrenAndMembers.addAll(toAdd);
        } else {// hierarchical
            parentWrapper.addChildren(toAdd);
        }
    }

    /**
     * UVM-specific query keys are matched by struct name along the parent chain; every other key
     * uses the inherited matching.
     */
    @Override
    public boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite elementWrapper, SymbolCollectorConfigurator configurator) {
        if (configurator == null) {
            return false;
        }
        String queryKey = configurator.getQuery();
        if (SymbolQueryKey.isUvmSpecific(queryKey)) {
            return matchesQueryKeyInParents(elementWrapper, queryKey);
        }
        return super.symbolMatchesQueryKey(elementWrapper, configurator);
    }

    private boolean matchesQueryKeyInParents(ISymbolCollectorPrerequisite elementWrapper, String queryKey) {
        if ((elementWrapper instanceof IDVTElementWrapper) == false) {
            return false;
        }

        Object element = ((IDVTElementWrapper) elementWrapper).getRfElement();
        if ((element instanceof RfStruct) == false) {
            return false;
        }
        RfStruct a_struct = (RfStruct) element;
        // Walks from the element's struct up through getParentStruct until null, so a match on any
        // enclosing struct counts as a match.
        while (a_struct != null) {
            if (SymbolQueryKey.symbolMatchesQueryKey(a_struct.getName(), queryKey)) {
                return true;
            }
            a_struct = a_struct.getParentStruct();
        }
        return false;
    }

    private boolean matchesFilter(IRfNamedElement elementToMatch, IRfFilterableTreeAccessor accessor) {
        // A fresh wrapper is built just for the accessor test and is not added to any tree.
        IDVTElementWrapper wrapper = getPluginConfig().createRfTreeElementWrapper(elementToMatch);
        if (ViewsUtilsCommon.matchesAccessor(wrapper, accessor)) {
            return true;
        }
        return false;
    }

    /**
     * Null entries are ignored and the loop stops at the first type that has layers; an empty
     * collection gives false.
     */
    private boolean hasTypesWithLayers(Collection<RfType> getTypes) {
        boolean hasContent = false;
        for (RfType type : getTypes) {
            if (type != null && !type.hasNoLayers()) {
                hasContent  = true;
                break;
            }
        }

        return hasContent;
    }

    /**
     * The element argument is overwritten by the wrapper's own reflection element, so the value
     * the caller passes is never read.
     */
    @Override
    public boolean isSelectable(Object wrapper, Object element, StringMatcher filter) {
        if ((wrapper instanceof AbstractRfTreeElementWrapper) == false) {
            return false;
        }

        element = ((IDVTElementWrapper) wrapper).getRfElement();
        if (element == null) {
            return false;
        }

        // The project label node and packages cannot be selected; any other element must have its
        // label text match the filter when a filter is given.
        if (element instanceof ELanguageElement) {// ELanguageElement is not selectable
            return false;
        }

        if (RfStruct.isPackageElement(element, false)) {// packages are not selectable
            return false;
        }

        if (filter != null && (ViewsUtils.matches(filter, getLabelProvider(wrapper).getText(wrapper)) == false)) {
            return false;
        }

        return true;
    }

    @Override
    protected IRfKind getNamedKind(IRfNamedElement namedElement) {
        return RfKind.of(namedElement);
    }

    /**
     * Any exception from RfKind.valueOf, such as for a name it does not know, is swallowed and
     * null is returned.
     */
    @Override
    public IRfKind getKind(String kind) {
        try {
            return RfKind.valueOf(kind);
        } catch (Exception e) {
        }
        return null;
    }
}
