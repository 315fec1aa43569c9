/*
 * Supplies the verification-hierarchy view with MSDL data. It finds the top structs of a project's
 * main package and turns them into history items and root tree paths. It expands tree nodes into
 * their in-actor fields, and it feeds the members table, the inspect view, navigation and
 * context-menu actions. Root lookup, tree expansion and getTops share one feature check, which
 * hasChildrenFor wraps. A field node is resolved to its struct by following associated base types
 * through any chain of type aliases, a step repeated in several methods. The three label providers
 * and the two filter flags are per-instance state reused across calls.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.LabelProviderInput;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfAssociatedType;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Each instance owns its label providers and filter flags, so two contributors never share
 * highlighting or filter state.
 */
public class MSDLVHViewContributor implements IVHViewContributor {

    private final VHLabelProvider treeLabelProvider = new VHLabelProvider();
    /**
     * Serves the members table: getMembersViewLabelProvider hands it out, and getMembersInput uses
     * its text to match members against the search pattern.
     */
    private final VHPortsLabelProvider tableLabelProvier = new VHPortsLabelProvider();
    private final VHTopDialogLabelProvider topDialogLabelProvider = new VHTopDialogLabelProvider();

    /**
     * Only stored and returned here; the view writes it through the setter.
     */
    private boolean hasGUIFilteredTree;

    private boolean searchedElementFiltered;

    /**
     * Returns null for input that is not a LabelProviderInput. Non-String reference data falls
     * back to the tree provider, "default-tree" also maps to it, and "default-top-dialog" maps to
     * the dialog provider. Any other id yields null, so the table provider is reached only through
     * getMembersViewLabelProvider.
     */
    @Override
    public DVTBaseLabelProvider getLabelProvider(Object arg) {
        if (!(arg instanceof LabelProviderInput))
            return null;

        Object referenceData = ((LabelProviderInput) arg).getReferenceData();
        if (!(referenceData instanceof String))
            return treeLabelProvider;

        String treeID = (String) referenceData;

        if (treeID.equals("default-tree"))
            return treeLabelProvider;

        if (treeID.equals("default-top-dialog"))
            return topDialogLabelProvider;

        return null;
    }

    /**
     * The feature check runs before the null-project check. Each top component becomes a history
     * item parsed from the project name and the component name, and components whose item fails to
     * parse (null) are dropped; order follows getTopComponents.
     */
    @Override
    public List<HistoryItem> getTops(IProject project) {
        if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C"))
            return Collections.emptyList();

        if (project == null)
            return Collections.emptyList();
        List<HistoryItem> results = new ArrayList<HistoryItem>();
        Collection<RfNamedElement> components = getTopComponents(project);
        for (RfNamedElement component : components) {
            HistoryItem item = VHHistoryItem.parseHistoryItem(project.getName(), component.getName(),
                    getLanguageKind());
            if (item != null)
                results.add(item);
        }
        return results;
    }

    /**
     * Collects every struct of the main package keyed by name. While doing so it records the
     * associated type names of in-actor fields, removes those names, and sorts the rest by name.
     * Example: struct A has an in-actor field of type B and B is also a struct; the map holds {A,
     * B}, B is removed, and [A] is returned. The early exits return the empty map's values.
     */
    private Collection<RfNamedElement> getTopComponents(IProject project) {
        Map<String, RfNamedElement> result = new HashMap<String, RfNamedElement>();
        if (project == null)
            return result.values();
        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null)
            return result.values();
        RfPackage mainPackage = rfProject.getMainPackage();
        if (mainPackage == null)
            return result.values();
        Collection<RfNamedElement> allTypesAndComponents = mainPackage.getChildMembers();
        if (allTypesAndComponents == null)
            return result.values();
        Set<String> nonTopComponentNames = new HashSet<String>();
        for (RfNamedElement candidate : allTypesAndComponents) {
            String name = candidate.getName();
            // This test precedes the struct test, so a member with this name is returned alone
            // whatever its kind, and any candidates gathered so far are discarded.
            if (name.equals("pss_top")) {
                result.clear();
                result.put(name, candidate);
                return result.values();
            }
            if (!(candidate instanceof RfStruct))
                continue;
            Collection<RfNamedElement> fields = ((RfStruct) candidate)
                    .getChildMembers(RfPackage.TOP_DETERMINANT, Collections.singleton(RfField.class));
            for (RfNamedElement field : fields) {
                if (((RfField) field).isInActor()) {
                    String associatedTypeName = ((RfField) field).getAssociatedTypeName();
                    // A field without an associated type name cannot mark anything as non-top, so
                    // it is skipped.
                    if (associatedTypeName == null)
                        continue;
                    nonTopComponentNames.add(associatedTypeName);
                }
            }
            // Keyed by name, so a later member with a duplicate name replaces an earlier one.
            result.put(name, candidate);
        }
        // Removal waits until the whole scan ends because a referenced struct may be reached
        // before or after the struct that references it.
        for (String nonTopUnitName : nonTopComponentNames)
            result.remove(nonTopUnitName);
        List<RfNamedElement> topComponents = new ArrayList<RfNamedElement>(result.values());
        // HashMap iteration order is unspecified, so sorting by name gives callers a stable order.
        Collections.sort(topComponents, (o1, o2) -> o1.getName().compareTo(o2.getName()));
        return topComponents;
    }

    /**
     * Only VHHistoryItem tops are handled. The resolved struct's tree label becomes a segment
     * appended under parent, and the struct is attached to that segment so later expansion through
     * getChildrenForElement starts from an RfStruct.
     */
    @Override
    public TreePath createRootTreePath(HistoryItem top, TreePath parent, boolean isPrependPackage,
            IProgressMonitor monitor) {
        if (!(top instanceof VHHistoryItem))
            return null;
        VHHistoryItem treeHistoryItem = (VHHistoryItem) top;
        String componentName = treeHistoryItem.getComponentName();
        RfStruct elementStruct = computeStructElementFromHistoryItem(treeHistoryItem, componentName);
        if (elementStruct == null)
            return null;
        String text = treeLabelProvider.getText(elementStruct);
        TreePath child = TreePath.appendSegment(parent, text, 0, PATH_ORDER);
        child.setElement(elementStruct);
        return child;
    }

    /**
     * Two fields compare by name, and a field sorts before a non-field. Two non-fields compare
     * equal, so the stable Collections.sort keeps their original order.
     */
    private final static Comparator<Object> lexicalSorter = (w1, w2) -> {
        boolean firstIsField = w1 instanceof RfField;
        boolean secondIsField = w2 instanceof RfField;
        if (firstIsField && secondIsField)
            return ((RfField) w1).getName().compareTo(((RfField) w2).getName());
        if (firstIsField)
            return -1; // fields before non-fields
        if (secondIsField)
            return 1;
        return 0;
    };

    /**
     * Returns null when the feature is off or the monitor is cancelled. It returns an empty list
     * for elements that are not named elements or have no usable members, so callers can tell an
     * aborted expansion from a leaf.
     */
    @Override
    public List<Object> getChildrenForElement(Object candidate, IRfFilterableTreeAccessor view, boolean prependPackage,
            boolean isAlphabeticalSort, boolean showComponentsOnly, IProject project, IProgressMonitor monitor) {
        if (!hasChildrenFor(project))
            return null;
        ArrayList<Object> result = new ArrayList<>();
        // An array node expands as its element type, so the array itself never contributes
        // members.
        if (candidate instanceof RfArrayType)
            candidate = ((RfArrayType) candidate).getAssociatedType();
        if (!(candidate instanceof RfNamedElement))
            return result;
        Collection<RfNamedElement> members = ((RfNamedElement) candidate).getChildMembers();
        // An in-actor field expands into the members of its type rather than its own child
        // members. Aliases are followed until a non-alias is reached, and a null type leaves
        // members null and yields an empty list.
        if (candidate instanceof RfField && ((RfField) candidate).isInActor()) {
            RfNamedElement associatedType = ((RfField) candidate).getAssociatedBaseType();
            while (associatedType instanceof RfTypeAlias)
                associatedType = ((RfTypeAlias) associatedType).getAssociatedBaseType();
            members = associatedType != null ? associatedType.getChildMembers() : null;
        }
        if (members != null) {
            for (RfNamedElement member : members) {
                if (!(member instanceof RfField))
                    continue;
                // Cancellation is polled once per field member, after the type filter, so
                // non-field members never trigger an early null.
                if (monitor.isCanceled())
                    return null;
                if (!((RfField) member).isInActor())
                    continue;
                result.add(member);
            }
        }
        // Without alphabetical sorting, children keep the order returned by getChildMembers. The
        // result holds only fields, so only the name comparison of lexicalSorter applies.
        if (isAlphabeticalSort && !result.isEmpty())
            Collections.sort(result, lexicalSorter);
        return result;
    }

    /**
     * The project is looked up by name from the workspace root and then goes through the same
     * feature gate as tree expansion. The struct is searched by component name in the main
     * package; the cast relies on the RfStruct class filter passed to getLocalMember.
     */
    private RfStruct computeStructElementFromHistoryItem(VHHistoryItem treeHistoryItem, String componentName) {
        RfStruct elementStruct = null;
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(treeHistoryItem.getProjectName());
        if (project == null)
            return null;
        if (!hasChildrenFor(project))
            return null;
        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null)
            return null;
        RfPackage mainPackage = rfProject.getMainPackage();
        if (mainPackage == null)
            return null;
        elementStruct = (RfStruct) mainPackage.getLocalMember(RfPackage.TOP_DETERMINANT,
                Collections.singleton(RfStruct.class), componentName, null);
        return elementStruct;
    }

    /**
     * Builds "[project] component " with a trailing space. For example, project p1 and component
     * top give "[p1] top ". A null component name or any other kind of item gives "".
     */
    @Override
    public String getTreeLabelText(HistoryItem top) {
        if ((top != null) && (top instanceof VHHistoryItem)) {
            VHHistoryItem treeHistoryItem = (VHHistoryItem) top;
            String componentName = treeHistoryItem.getComponentName();
            if (componentName == null)
                return "";
            return new StringBuilder("[").append(treeHistoryItem.getProjectName()).append("] ").append(componentName)
                    .append(" ").toString();
        }
        return "";
    }

    /**
     * Clears any bold matcher left on the shared provider before handing it out, so each caller
     * starts without bold highlighting.
     */
    @Override
    public IMembersLabelProvider getMembersViewLabelProvider() {
        tableLabelProvier.setBoldMatcher(null);
        return tableLabelProvier;
    }

    /**
     * Unlike tree expansion, this lists every child member of the resolved struct, not only
     * in-actor fields. A field is first resolved through aliases, and anything that does not end
     * at an RfStruct gives the shared empty result.
     */
    @Override
    public MembersViewInput getMembersInput(Object o, StringMatcher stringMatcher) {
        MembersViewInput emptyResult = new MembersViewInput(Collections.<IDVTElementWrapper> emptyList(), false);
        Object obj;
        if (o instanceof RfTreeElementWrapper)
            obj = ((RfTreeElementWrapper) o).getRfElement();
        else
            obj = o;
        if (!(obj instanceof RfField) && !(obj instanceof RfStruct))
            return emptyResult;
        RfNamedElement associatedType = null;
        if (obj instanceof RfStruct)
            associatedType = (RfStruct) obj;
        else if (obj instanceof RfField) {
            associatedType = ((RfField) obj).getAssociatedBaseType();
            while (associatedType instanceof RfTypeAlias)
                associatedType = ((RfTypeAlias) associatedType).getAssociatedBaseType();
        }
        if ((associatedType == null) || !(associatedType instanceof RfStruct))
            return emptyResult;
        Collection<RfNamedElement> members = ((RfStruct) associatedType).getChildMembers();
        if ((members == null) || members.isEmpty())
            return emptyResult;
        List<IDVTElementWrapper> results = new ArrayList<IDVTElementWrapper>(4);
        for (RfNamedElement member : members) {
            RfTreeElementWrapper bw = new RfTreeElementWrapper(member);
            // Each member is wrapped before matching so the text compared is the same label the
            // table shows.
            if (ViewsUtilsCommon.matches(stringMatcher, tableLabelProvier.getText(bw)))
                results.add(bw);
        }
        return new MembersViewInput(results, false);
    }

    @Override
    public IRfNamedElement getMemberNamedElement(Object element) {
        if (!(element instanceof IDVTElementWrapper))
            return null;
        Object rfElement = ((IDVTElementWrapper) element).getRfElement();
        if (!(rfElement instanceof IRfNamedElement))
            return null;
        return (IRfNamedElement) rfElement;
    }

    /**
     * Accepts a wrapper, a tree path or a raw element and opens its declaration. Dummy elements
     * and non-named elements are ignored, as is a null hyperlink from RfUtils.
     */
    @Override
    public void gotoElement(IProject project, Object wrapper) {
        if (project == null)
            return;
        Object element = null;
        if (wrapper instanceof IDVTElementWrapper)
            element = ((IDVTElementWrapper) wrapper).getRfElement();
        else if (wrapper instanceof TreePath)
            element = ((TreePath) wrapper).getElement();
        else
            element = wrapper;
        if (element == null)
            return;
        RfNamedElementActionHyperlink actionHyperlink = null;
        if (element instanceof RfDummyElement)
            return;
        // A definition element owned by a struct uses the def-element overload of
        // createOpenAction; other named elements use the generic one.
        if (element instanceof RfDefElement && ((RfDefElement) element).getScopeOwner() instanceof RfStruct) {
            actionHyperlink = RfUtils.createOpenAction((RfDefElement) element, project, null);
        } else if (element instanceof RfNamedElement) {
            actionHyperlink = RfUtils.createOpenAction((RfNamedElement) element, project, null);
        } else {
            return;
        }
        if (actionHyperlink == null)
            return;
        actionHyperlink.open();
    }

    /**
     * Null guard only; the project check and unwrapping happen in gotoElement.
     */
    @Override
    public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
        if (element == null)
            return;
        gotoElement(project, element);
    }

    @Override
    public boolean acceptsHistoryItem(HistoryItem item) {
        return (item instanceof VHHistoryItem);
    }

    /**
     * Passes this contributor's language kind so parsed items match the ones produced by getTops.
     */
    @Override
    public HistoryItem parseHistoryItem(String projectName, String historyItemText) {
        return VHHistoryItem.parseHistoryItem(projectName, historyItemText, getLanguageKind());
    }

    @Override
    public String getComment(Object o) {
        return null;
    }

    /**
     * Only RfTreeElementWrapper instances with a non-null element can qualify. Such an element
     * returns false when its tree label matches the matcher and true otherwise.
     */
    @Override
    public boolean isSelectable(Object element, Object referenceData, StringMatcher stringMatcher) {
        if (!(element instanceof RfTreeElementWrapper))
            return false;
        Object rfElement = ((IDVTElementWrapper) element).getRfElement();
        if (rfElement == null)
            return false;
        if (ViewsUtilsCommon.matches(stringMatcher, treeLabelProvider.getText(element)))
            return false;
        return true;
    }

    /**
     * Returns a struct only for an in-actor field whose base type, after following aliases, is an
     * RfStruct; every other input gives null.
     */
    private RfStruct getStructFromSelectedWrappedInstance(Object selectedWrapper) {
        Object elem;
        if (selectedWrapper instanceof IDVTElementWrapper)
            elem = ((IDVTElementWrapper) selectedWrapper).getRfElement();
        else
            elem = selectedWrapper;

        if (!(elem instanceof RfField))
            return null;
        RfField field = (RfField) elem;
        RfNamedElement type = field.getAssociatedBaseType();
        while (type instanceof RfTypeAlias)
            type = ((RfTypeAlias) type).getAssociatedBaseType();
        if (!(field.isInActor()) || !(type instanceof RfStruct))
            return null;
        return (RfStruct) type;
    }

    /**
     * Opens the declaration of the struct behind an in-actor field; any selection that does not
     * resolve to one does nothing.
     */
    @Override
    public void openTypeDeclarationAction(Object selectedWrapper, IProject project) {
        RfStruct struct = getStructFromSelectedWrappedInstance(selectedWrapper);
        if (struct == null)
            return;
        RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction(struct, project, null);
        if (actionHyperlink == null)
            return;
        actionHyperlink.open();
    }

    @Override
    public void openCreateCallAction(Object selectedWrapper, IProject project) {
        // no impl for MSDL
    }

    /**
     * The copy-path action is always offered. The open-type-declaration action is added only for
     * an in-actor field whose type resolves to a struct that is not predefined.
     */
    @Override
    public List<String> getAdditionalContextMenuActionIds(Object selectedWrapper) {
        Object elem;
        if (selectedWrapper instanceof IDVTElementWrapper)
            elem = ((IDVTElementWrapper) selectedWrapper).getRfElement();
        else
            elem = selectedWrapper;
        List<String> results = new ArrayList<String>(2);
        results.add("ro.evvono.dvt.ui.views.verification.hierarchy.copyHierarchyPath");
        if (!(elem instanceof RfField) || !((RfField) elem).isInActor())
            return results;
        RfStruct struct = getStructFromSelectedWrappedInstance(selectedWrapper);
        if (struct == null)
            return results;
        if (struct.isPredefined())
            return results;
        results.add("ro.evvono.dvt.ui.views.verification.hierarchy.OpenTypeDeclaration");
        return results;
    }

    @Override
    public void openViewForElementAtCursor() {
        MSDLQuickViewersUtil.getInstance2().openVerificationHierarchyForElementAtCursor();
    }

    @Override
    public Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
        return null; // no categories
    }

    /**
     * Needs at least one name and two type entries, but only the first of each is read. The type
     * text is cut before any '(' and then to its last space-separated word. For example,
     * "component foo (bar)" becomes "component foo" and then "foo". The result is the source of
     * the first RfField with that name in the struct.
     */
    @Override
    public GoToInfo getInstanceMarker(List<String> name, List<String> type, IProject project) {
        if (name == null || type == null || name.isEmpty() || type.size() < 2)
            return null;
        String elementName = name.get(0);
        String typeName = type.get(0);
        if (typeName.contains("(")) {
            typeName = typeName.substring(0, typeName.indexOf('(')).trim();
        }
        if (typeName.contains(" ")) {
            typeName = typeName.substring(typeName.lastIndexOf(" ") + 1);
        }
        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null)
            return null;
        RfPackage mainPackage = rfProject.getMainPackage();
        if (mainPackage == null)
            return null;
        RfNamedElement struct = mainPackage.getLocalMember(RfPackage.TOP_DETERMINANT,
                Collections.singleton(RfStruct.class), typeName, null);
        // A struct without a declaration gives null before its members are searched.
        if (struct == null || struct.getDeclaration() == null)
            return null;
        Collection<RfNamedElement> members = struct.getChildMembers();
        if (members == null || members.isEmpty())
            return null;
        RfField field = null;
        for (RfNamedElement member : members) {
            if (member instanceof RfField && member.getName().equals(elementName)) {
                field = (RfField) member;
                break;
            }
        }
        if (field == null)
            return null;
        return GoToInfo.sourceOf(field);
    }

    /**
     * Returns null when the project has no reflection project; otherwise delegates to
     * GoToInfo.sourceOf with no definition element and the raw type text.
     */
    @Override
    public GoToInfo getTypeMarker(String elementType, IProject project) {
        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null)
            return null;

        IRfDefElement defElement = null;
        return GoToInfo.sourceOf(defElement, elementType);
    }

    /**
     * Definition elements are tested first, so one that is also a named element takes the
     * declaration-input path rather than MSDLInspectViewContributor.
     */
    public InspectViewInput getInspectContent(IDVTElementWrapper wrapper) {
        IProject project = wrapper.getProject();
        if (project == null)
            return null;

        Object element = wrapper.getRfElement();
        if (element == null)
            return null;
        if (element instanceof RfDefElement) {
            IRfDefElement structLayer = (IRfDefElement) element;
            return DVTInspectViewUtils.getInstance().declarationInput(project, structLayer, "//", null, 0, null);
        }
        if (element instanceof RfNamedElement) {
            IRfNamedElement namedElement = (IRfNamedElement) element;
            return MSDLInspectViewContributor.processNamedElement(project, namedElement);
        }
        return null;
    }

    @Override
    public void setHasGUIFilteredTree(boolean hasGUIFilteredTree) {
        this.hasGUIFilteredTree = hasGUIFilteredTree;
    }

    @Override
    public boolean hasGUIFilteredTree() {
        return hasGUIFilteredTree;
    }

    @Override
    public void setSearchedElementFiltered(boolean searchedElementFiltered) {
        this.searchedElementFiltered = searchedElementFiltered;
    }

    @Override
    public boolean isSearchedElementFiltered() {
        return searchedElementFiltered;
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.MSDL;
    }

    /**
     * A tree-element wrapper is unwrapped before the TreePath test, so a wrapper holding a path is
     * unwrapped twice. Named elements are accepted only when their language is MSDL, while
     * recurrence nodes, RfTreeElementWrapper and VHHistoryItem are accepted unconditionally.
     */
    @Override
    public boolean adaptsTo(Object adapted) {
        if (adapted instanceof DVTTreeElementWrapper)
            adapted = ((DVTTreeElementWrapper) adapted).getRfElement();
        if (adapted instanceof TreePath)
            adapted = ((TreePath) adapted).getElement();
        if (DummyElement.RECURRENCE_NODE.equals(adapted))
            return true;
        if (adapted instanceof RfNamedElement)
            return ((RfNamedElement) adapted).getLanguageKind() == getLanguageKind();
        if ((adapted instanceof RfTreeElementWrapper) || (adapted instanceof VHHistoryItem))
            return true;
        return false;
    }

    /**
     * Read from the preference store on every call, so a changed separator takes effect on the
     * next copy.
     */
    public static String getCopyHierarchyPathSegmentSeparator() {
        return DVTPlugin.getInstance().getPreferenceStore().getString("copyHierarchyPathSegmentSeparator");
    }

    /**
     * Copies the path from the given element to the top element to the clipboard.
     *
     * @param selectedWrapper
     *            - current element
     * @param port
     *            - Selected port from member view that is also copied.
     */
    @Override
    public void copyHierarchyPathAction(Object selectedWrapper, Object port) {
        // Turns one path segment into text: the scope element's name, followed for a field by
        // "[0]" for each array type met while walking the associated-type chain. For example, a
        // field regs whose type is an array gives "regs[0]". Elements that are not scope elements
        // give "".
        ViewsUtils.ITreePathAccessor<Object> treePathAnccessor = (wrapper) -> {
            if (wrapper == null)
                return "";
            StringBuilder result = new StringBuilder();
            Object obj;
            if (wrapper instanceof IDVTElementWrapper)
                obj = ((IDVTElementWrapper) wrapper).getRfElement();
            else if (wrapper instanceof TreePath)
                obj = ((TreePath) wrapper).getElement();
            else
                obj = wrapper;
            if (obj instanceof IRfScopeElement)
                result.append(((IRfScopeElement) obj).getName());
            if (result.length() != 0 && obj instanceof RfField) {
                RfNamedElement assocType = (RfNamedElement) obj;
                while (true) {
                    if (assocType instanceof RfAssociatedType) {
                        assocType = ((RfAssociatedType) assocType).getAssociatedType();
                        if (assocType == null)
                            break;
                        if (assocType instanceof RfArrayType)
                            result.append("[0]");
                    } else
                        break;
                }
            }
            return result.length() != 0 ? result.toString() : "";
        };
        String copyHierarchyPathSegmentSeparator = getCopyHierarchyPathSegmentSeparator();
        String elementPath = ViewsUtils.joinPathNames(selectedWrapper, copyHierarchyPathSegmentSeparator,
                treePathAnccessor);
        // The selected port's own path is joined after the element path with the same separator,
        // forming one string for the clipboard.
        if (port != null) {
            String portPath = ViewsUtils.joinPathNames(port, copyHierarchyPathSegmentSeparator, treePathAnccessor);
            Utils.copyToClipboard(elementPath + copyHierarchyPathSegmentSeparator + portPath, 3);
        } else
            Utils.copyToClipboard(elementPath, 3);
    }

    /**
     * The parent path is ignored; the text depends only on the element.
     */
    @Override
    public String getText(Object dvtElementWrapper, TreePath... parent) {
        return treeLabelProvider.getText(dvtElementWrapper);
    }

    @Override
    public void setVHBreadcrumbData(Object selectedWrapper, IProject project) {
        // no work to do so far for MSDL
    }

    /**
     * The same feature check used by getTops; it gates root lookup and child expansion.
     */
    public boolean hasChildrenFor(IProject project) {
        return DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C");
    }

}
