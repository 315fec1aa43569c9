/*
 * Supplies the PSS side of a verification hierarchy view. It finds the top components in a
 * project's main package and turns a saved history item back into a root tree path. It expands
 * tree nodes into their field members and lists the action types shown beside a selected
 * component. Top lists, tree children and root lookup all depend on hasChildrenFor, a per-project
 * feature check, so with the feature off the view gets empty tops and null children. Before
 * navigation, path copying or menu building, a selection is unwrapped from an IDVTElementWrapper
 * or a TreePath to its model element.
 */
package ro.evvono.pssdt.model.reflection.views;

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
import ro.evvono.pssdt.model.reflection.RfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class PSSVHViewContributor implements IVHViewContributor {

	/**
	 * Puts fields before any other object and orders fields among themselves by name. Two
	 * non-fields compare equal, so a stable sort keeps their original order; for example,
	 * [non-field x, field b, field a] sorts to [a, b, x].
	 */
	private static final Comparator<Object> lexicalSorter = (w1, w2) -> {
		boolean firstIsField = w1 instanceof RfField;
		boolean secondIsField = w2 instanceof RfField;

		if (firstIsField && secondIsField) {
			return (((RfField) w1).getName()).compareTo(((RfField) w2).getName());
		}
		if (firstIsField) {
			return -1;
		}
		if (secondIsField) {
			return 1;
		}
		return 0;
	};

	/**
	 * Shared tree label provider, used for tree text, root path segments and selection matching.
	 */
	private final VHLabelProvider treeLabelProvider = new VHLabelProvider();

	/**
	 * Members table provider; getMembersViewLabelProvider clears its bold matcher each time it
	 * hands it out.
	 */
	private final VHPortsLabelProvider tableLabelProvier = new VHPortsLabelProvider();

	private final VHTopDialogLabelProvider topDialogLabelProvider = new VHTopDialogLabelProvider();

	/**
	 * View state written by the host through the setter and returned as stored; this class never
	 * changes it.
	 */
	private boolean hasGUIFilteredTree;

	/**
	 * Written and read only through its setter and getter; nothing in this class acts on it.
	 */
	private boolean searchedElementFiltered;

	/**
	 * Picks a provider from the reference data in a LabelProviderInput. Non-string data or
	 * "default-tree" gives the tree provider, and "default-top-dialog" gives the top-dialog
	 * provider. Any other string, or any input that is not a LabelProviderInput, gives null.
	 */
	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		if (!(wrapper instanceof LabelProviderInput)) {
			return null;
		}
		Object referenceData = ((LabelProviderInput) wrapper).getReferenceData();
		if (!(referenceData instanceof String)) {
			return treeLabelProvider;
		}
		String treeID = (String) referenceData;

		if (treeID.equals("default-tree")) {
			return treeLabelProvider;
		}
		if (treeID.equals("default-top-dialog")) {
			return topDialogLabelProvider;
		}

		return null;
	}

	/**
	 * Builds one history item per top component by parsing the component name with the project
	 * name, and drops names that parse to null. The list keeps the name order from
	 * getTopComponents, and it is empty when the feature is off.
	 */
	@Override
	public List<HistoryItem> getTops(IProject project) {

		if (!hasChildrenFor(project)) {
			return Collections.emptyList();
		}

		if (project == null) {
			return Collections.emptyList();
		}

		List<HistoryItem> results = new ArrayList<>();

		Collection<RfNamedElement> components = getTopComponents(project);

		for (RfNamedElement component : components) {

			HistoryItem item = VHHistoryItem.parseHistoryItem(project.getName(), component.getName(),
				getLanguageKind());

			if (item != null) {
				results.add(item);
			}

		}

		return results;

	}

	/**
	 * Collects the component structs of the main package and removes every component that some
	 * component instantiates as a field, leaving the tops sorted by name. Any missing project,
	 * model, package or member list gives an empty collection.
	 */
	private Collection<RfNamedElement> getTopComponents(IProject project) {

		// Keyed by name so that instantiated type names can be removed by lookup; if two structs
		// share a name, the last one seen stays.
		Map<String, RfNamedElement> result = new HashMap<>();

		if (project == null) {
			return result.values();
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return result.values();
		}

		RfPackage mainPackage = rfProject.getMainPackage();
		if (mainPackage == null) {
			return result.values();
		}

		Collection<RfNamedElement> allTypesAndComponents = mainPackage.getLocalMembers();

		if (allTypesAndComponents == null) {
			return result.values();
		}

		Set<String> nonTopComponentNames = new HashSet<>();

		for (RfNamedElement candidate : allTypesAndComponents) {
			if (!(candidate instanceof RfStruct)) {
				continue;
			}

			if (((RfStruct) candidate).getStructKind() != StructKind.COMPONENT) {
				continue;
			}

			String name = candidate.getName();

			// A component named pss_top wins outright: everything collected so far is discarded
			// and it alone is returned, even before later candidates are scanned.
			if (name.equals("pss_top")) {
				result.clear();
				result.put(name, candidate);
				return result.values();
			}

			// component types instantiated as fields of another component are not tops
			Collection<RfNamedElement> fields = ((RfStruct) candidate).getLocalMembers(RfPackage.ANY_DETERMINANT,
				Collections.singleton(RfField.class));

			// Only instance fields count as instantiations, and a field whose type name cannot be
			// resolved is ignored.
			for (RfNamedElement field : fields) {
				if (((RfField) field).isInstance()) {

					String associatedTypeName = ((RfField) field).getAssociatedTypeName();
					if (associatedTypeName == null) {
						continue;
					}

					nonTopComponentNames.add(associatedTypeName);

				}
			}

			result.put(name, candidate);

		}

		// Removal runs after the whole scan, so a component is dropped whether its instantiating
		// component came before or after it. For example, if A holds an instance field of type B
		// and C stands alone, then {A, B, C} minus {B} leaves tops A and C.
		for (String nonTopUnitName : nonTopComponentNames) {
			result.remove(nonTopUnitName);
		}

		List<RfNamedElement> topComponents = new ArrayList<>(result.values());
		Collections.sort(topComponents, (o1, o2) -> o1.getName().compareTo(o2.getName()));

		return topComponents;

	}

	/**
	 * Rebuilds a root node from a VHHistoryItem by finding its component struct again. The struct
	 * is then attached under the parent with its tree label as the segment. It returns null for
	 * other item types, or when the struct cannot be found or the feature is off.
	 */
	@Override
	public TreePath createRootTreePath(HistoryItem top, TreePath parent, boolean isPrependPackage,
		IProgressMonitor monitor) {
		if (!(top instanceof VHHistoryItem)) {
			return null;
		}
		VHHistoryItem treeHistoryItem = (VHHistoryItem) top;

		String componentName = treeHistoryItem.getComponentName();

		RfStruct elementStruct = computeStructElementFromHistoryItem(treeHistoryItem, componentName);
		if (elementStruct == null) {
			return null;
		}
		String text = treeLabelProvider.getText(elementStruct);
		// The label text becomes the path segment, so two roots with the same label compare by
		// PATH_ORDER.
		TreePath child = TreePath.appendSegment(parent, text, 0, PATH_ORDER);
		child.setElement(elementStruct);
		return child;
	}

	/**
	 * Returns only the field members of the element, or null when hasChildrenFor(project) is false or the
	 * monitor is cancelled. Callers must treat null differently from an empty list.
	 */
	@Override
	public List<Object> getChildrenForElement(Object candidate, IRfFilterableTreeAccessor view,
		boolean prependPackage, boolean isAlphabeticalSort, boolean showComponentsOnly, IProject project,
		IProgressMonitor monitor) {

		if (!hasChildrenFor(project)) {
			return null;
		}

		ArrayList<Object> result = new ArrayList<>();

		// A collection node expands to the members of its element type.
		if (candidate instanceof RfCollectionType) {
			candidate = ((RfCollectionType) candidate).getAssociatedType();

		}

		if (!(candidate instanceof RfNamedElement)) {
			return result;
		}

		Collection<RfNamedElement> members = ((RfNamedElement) candidate).getLocalMembers();

		// An instance field shows the members of its declared type rather than its own members.
		if (candidate instanceof RfField && ((RfField) candidate).isInstance()) {

			RfNamedElement associatedType = ((RfField) candidate).getAssociatedBaseType();

			// resolve type aliases down to the underlying type
			while (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getAssociatedBaseType();
			}

			// an unresolved type leaves no members, so the check below returns no children
			members = associatedType != null ? associatedType.getLocalMembers() : null;
		}

		if (members == null) {
			return result;
		}

		for (RfNamedElement member : members) {

			if (!(member instanceof RfField)) {
				continue;
			}

			// Cancellation is checked once per field and yields null, so the caller can tell an
			// aborted walk from an empty result.
			if (monitor.isCanceled()) {
				return null;
			}

			result.add(member);

		}
		// Only fields reach this point, so the sort orders them by name.
		if (isAlphabeticalSort && !result.isEmpty()) {
			Collections.sort(result, lexicalSorter);
		}

		return result;

	}

	/**
	 * Looks up the struct by name in the main package of the project recorded in the history item.
	 * It returns null when the project, its model or the main package is missing, or when
	 * hasChildrenFor(project) is false.
	 */
	private RfStruct computeStructElementFromHistoryItem(VHHistoryItem treeHistoryItem, String componentName) {
		RfStruct elementStruct = null;

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(treeHistoryItem.getProjectName());

		if (project == null) {
			return null;
		}

		if (!hasChildrenFor(project)) {
			return null;
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		RfPackage mainPackage = rfProject.getMainPackage();
		if (mainPackage == null) {
			return null;
		}

		// Asks only for RfStruct members with the given name, so the cast holds whenever the
		// result is not null.
		elementStruct = (RfStruct) mainPackage.getLocalMember(RfPackage.ANY_DETERMINANT,
			Collections.singleton(RfStruct.class),
			componentName,
			false, null);
		return elementStruct;
	}

	/**
	 * Formats an item as "[project] component " with a trailing space; for example, project demo
	 * with component top_c gives "[demo] top_c ". Null input, other item types and a missing
	 * component name give an empty string.
	 */
	@Override
	public String getTreeLabelText(HistoryItem top) {

		if ((top != null) && (top instanceof VHHistoryItem)) {
			VHHistoryItem treeHistoryItem = (VHHistoryItem) top;
			String componentName = treeHistoryItem.getComponentName();
			if (componentName == null) {
				return "";
			}

			StringBuilder builder = new StringBuilder();

			builder.append("["); //$NON-NLS-1$
			builder.append(treeHistoryItem.getProjectName());
			builder.append("] "); //$NON-NLS-1$
			builder.append(componentName);
			builder.append(" ");//$NON-NLS-1$
			return builder.toString();
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Clears any bold matcher left from an earlier use before the shared table provider is
	 * returned.
	 */
	@Override
	public IMembersLabelProvider getMembersViewLabelProvider() {
		tableLabelProvier.setBoldMatcher(null);
		return tableLabelProvier;
	}

	/**
	 * Lists the actions declared inside the selected component, or inside the struct an instance
	 * field resolves to after aliases. Only actions whose table label matches stringMatcher are
	 * kept. Anything that does not resolve to a struct with members yields an empty, non-truncated
	 * input.
	 */
	@Override
	public MembersViewInput getMembersInput(Object element, StringMatcher stringMatcher) {

		MembersViewInput emptyResult = new MembersViewInput(Collections.emptyList(), false);

		if (element instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) element).getRfElement();
		}

		if (!(element instanceof RfField) && !(element instanceof RfStruct)) {
			return emptyResult;
		}

		RfNamedElement associatedType = null;

		if (element instanceof RfStruct) {
			associatedType = (RfNamedElement) element;
		} else if (element instanceof RfField) {
			associatedType = ((RfField) element).getAssociatedBaseType();

			while (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getAssociatedBaseType();
			}
		}

		if ((associatedType == null) || !(associatedType instanceof RfStruct)) {
			return emptyResult;
		}

		Collection<RfNamedElement> members = ((RfStruct) associatedType).getLocalMembers();
		if ((members == null) || members.isEmpty()) {
			return emptyResult;
		}

		List<IDVTElementWrapper> results = new ArrayList<>(4);

		for (RfNamedElement member : members) {

			// Only non-template action structs are listed; fields and other members are skipped.
			boolean isAction = (member instanceof RfStruct)
				&& (((RfStruct) member).getStructKind() == StructKind.ACTION)
				&& !((RfStruct) member).isTemplateStuct();

			if (isAction) {
				RfTreeElementWrapper bw = new RfTreeElementWrapper(member);
				if (ViewsUtilsCommon.matches(stringMatcher, tableLabelProvier.getText(bw))) {
					results.add(bw);
				}

			}

		}

		return new MembersViewInput(results, false);
	}

	/**
	 * Returns the model element inside a wrapper when it is a named element, and null otherwise.
	 */
	@Override
	public IRfNamedElement getMemberNamedElement(Object element) {
		if (!(element instanceof IDVTElementWrapper)) {
			return null;
		}

		Object rfElement = ((IDVTElementWrapper) element).getRfElement();
		if (!(rfElement instanceof IRfNamedElement)) {
			return null;
		}

		return (IRfNamedElement) rfElement;
	}

	/**
	 * Opens the source of the selected element, after unwrapping it from a wrapper or a TreePath.
	 * A def element that names a struct uses the def-element overload of createOpenAction, and any
	 * other named element uses the named-element overload. Dummy elements, unknown types, a null
	 * project and a null hyperlink do nothing.
	 */
	@Override
	public void gotoElement(IProject project, Object wrapper) {
		if (project == null) {
			return;
		}
		Object element;
		if (wrapper instanceof IDVTElementWrapper) {
			element = ((IDVTElementWrapper) wrapper).getRfElement();

		} else if (wrapper instanceof TreePath) {
			element = ((TreePath) wrapper).getElement();

		} else {
			element = wrapper;
		}

		if (element == null) {
			return;
		}

		RfNamedElementActionHyperlink actionHyperlink = null;
		if (element instanceof RfDummyElement) {
			return;
		} else if ((element instanceof RfDefElement) && (((RfDefElement) element).getNamedElement_2() instanceof RfStruct)) {
			actionHyperlink = RfUtils.createOpenAction((RfDefElement) element, project, null);
		} else if (element instanceof RfNamedElement) {
			actionHyperlink = RfUtils.createOpenAction((RfNamedElement) element, project, null, null);
		} else {
			return;
		}
		if (actionHyperlink == null) {
			return;
		}

		actionHyperlink.open();
	}

	/**
	 * Null selections are ignored; everything else goes through gotoElement.
	 */
	@Override
	public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
		if (element == null) {
			return;
		}

		gotoElement(project, element);
	}

	@Override
	public boolean acceptsHistoryItem(HistoryItem item) {
		return item instanceof VHHistoryItem;
	}

	/**
	 * Parses with this contributor's language kind, so the item is tagged as PSS.
	 */
	@Override
	public HistoryItem parseHistoryItem(String projectName, String historyItemText) {
		return VHHistoryItem.parseHistoryItem(projectName, historyItemText, getLanguageKind());
	}

	@Override
	public String getComment(Object wrapper) {
		return null;
	}

	/**
	 * Returns false for anything other than an RfTreeElementWrapper that holds a model element,
	 * and false when the wrapper's tree label matches the matcher; otherwise it returns true.
	 */
	@Override
	public boolean isSelectable(Object wrapper, Object referenceData, StringMatcher matcher) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return false;
		}

		Object rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
		if (rfElement == null) {
			return false;
		}

		if (ViewsUtilsCommon.matches(matcher, treeLabelProvider.getText(wrapper))) {
			return false;
		}

		return true;
	}

	/**
	 * Resolves an instance field's type through any chain of aliases and returns it when it is a
	 * struct. A non-field, a non-instance field or a non-struct type gives null.
	 */
	private RfStruct getStructFromSelectedWrappedInstance(Object selectedWrapper) {
		Object elem;
		if (selectedWrapper instanceof IDVTElementWrapper) {
			elem = ((IDVTElementWrapper) selectedWrapper).getRfElement();
		} else {
			elem = selectedWrapper;
		}

		if (!(elem instanceof RfField)) {
			return null;
		}

		RfField field = (RfField) elem;
		RfNamedElement type = field.getAssociatedBaseType();

		while (type instanceof RfTypeAlias) {
			type = ((RfTypeAlias) type).getAssociatedBaseType();
		}

		if (field.isInstance() && (type instanceof RfStruct)) {
			return (RfStruct) type;
		}
		return null;

	}

	/**
	 * Opens the declaration of the struct behind a selected instance field; any other selection
	 * does nothing.
	 */
	@Override
	public void openTypeDeclarationAction(Object selectedWrapper, IProject project) {

		RfStruct struct = getStructFromSelectedWrappedInstance(selectedWrapper);

		if (struct == null) {
			return;
		}

		RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction(struct, project, null, null);
		if (actionHyperlink == null) {
			return;
		}

		actionHyperlink.open();

	}

	@Override
	public void openCreateCallAction(Object selectedWrapper, IProject project) {

	}

	/**
	 * Always offers the copy-hierarchy-path action. An instance field also gets
	 * open-type-declaration unless its type resolves to a predefined struct; a field whose type
	 * does not resolve to a struct still gets it.
	 */
	@Override
	public List<String> getAdditionalContextMenuActionIds(Object selectedWrapper) {
		Object elem;
		if (selectedWrapper instanceof IDVTElementWrapper) {
			elem = ((IDVTElementWrapper) selectedWrapper).getRfElement();
		} else {
			elem = selectedWrapper;
		}

		List<String> results = new ArrayList<>(2);

		results.add("ro.evvono.dvt.ui.views.verification.hierarchy.copyHierarchyPath");

		if ((elem instanceof RfField) && ((RfField) elem).isInstance()) {
			RfStruct struct = getStructFromSelectedWrappedInstance(selectedWrapper);
			if ((struct != null) && (struct.isPredefined())) {
				return results;
			}

			results.add("ro.evvono.dvt.ui.views.verification.hierarchy.OpenTypeDeclaration");

			return results;
		}

		return results;
	}

	@Override
	public void openViewForElementAtCursor() {
		PSSQuickViewersUtil.getInstance().openVerificationHierarchyForElementAtCursor();

	}

	@Override
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
		return null;
	}

	/**
	 * Finds the field named names[0] inside the struct named types[0] in the main package and
	 * returns its source location. Only the first entries are used, yet at least two types are
	 * required. Null is returned when anything along the way is missing or there is no field with
	 * that name.
	 */
	@Override
	public GoToInfo getInstanceMarker(List<String> names, List<String> types, IProject project) {
		if ((names == null) || (types == null) || names.isEmpty() || (types.size() < 2)) {
			return null;
		}

		String name = names.get(0);
		String type = types.get(0);

		// Keeps the bare type name: "comp_c (x)" becomes "comp_c", and "a comp_c" keeps the text
		// after the last space, "comp_c".
		if (type.contains("(")) { //$NON-NLS-1$
			type = type.substring(0, type.indexOf('('));
			type = type.trim();
		}
		if (type.contains(" ")) { //$NON-NLS-1$
			type = type.substring(type.lastIndexOf(" ") + 1); //$NON-NLS-1$
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		RfPackage mainPackage = rfProject.getMainPackage();
		if (mainPackage == null) {
			return null;
		}

		RfNamedElement struct = mainPackage.getLocalMember(RfPackage.ANY_DETERMINANT,
			Collections.singleton(RfStruct.class),
			type,
			false, null);

		// A struct with no declaration has no source to point at, so the lookup ends here.
		if ((struct == null) || (struct.getDeclaration() == null)) {
			return null;
		}

		Collection<RfNamedElement> members = struct.getLocalMembers();

		if ((members == null) || members.isEmpty()) {
			return null;
		}

		RfField field = null;

		for (RfNamedElement member : members) {
			if (!(member instanceof RfField)) {
				continue;
			}

			if (member.getName().equals(name)) {
				field = (RfField) member;
				break;
			}
		}

		if (field == null) {
			return null;
		}

		return GoToInfo.sourceOf(field);
	}

	/**
	 * Returns null when the project has no PSS model; otherwise it builds the location from the
	 * type name with a null def element.
	 */
	@Override
	public GoToInfo getTypeMarker(String type, IProject project) {
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}

		IRfDefElement defElement = null;

		return GoToInfo.sourceOf(defElement, type);
	}

	/**
	 * Def elements go to the generic declaration view with "//" as an argument, and named elements
	 * go to PSSInspectViewContributor. A missing project or element, or any other element type,
	 * gives null.
	 */
	public InspectViewInput getInspectContent(IDVTElementWrapper wrapper) {

		IProject project = wrapper.getProject();
		if (project == null) {
			return null;
		}

		Object element = wrapper.getRfElement();
		if (element == null) {
			return null;
		}

		if (element instanceof RfDefElement) {
			IRfDefElement structLayer = (IRfDefElement) element;
			return DVTInspectViewUtils.getInstance().declarationInput(project,
				structLayer,
				"//",
				null, 0, null);
		}

		if (element instanceof RfNamedElement) {
			IRfNamedElement namedElement = (IRfNamedElement) element;
			return PSSInspectViewContributor.processNamedElement(project, namedElement);
		}
		return null;
	}

	@Override
	public void setHasGUIFilteredTree(boolean hasGUIFilteredTree) {
		this.hasGUIFilteredTree = hasGUIFilteredTree;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	/**
	 * Unwraps a tree wrapper first and then a TreePath, so a wrapper around a path reaches the
	 * element itself. The recurrence marker node, PSS named elements, RfTreeElementWrapper and
	 * VHHistoryItem are accepted; named elements of another language are rejected.
	 */
	@Override
	public boolean adaptsTo(Object adapted) {

		if (adapted instanceof DVTTreeElementWrapper) {
			adapted = ((DVTTreeElementWrapper) adapted).getRfElement();
		}

		if (adapted instanceof TreePath) {
			adapted = ((TreePath) adapted).getElement();
		}

		if (((Object) DummyElement.RECURRENCE_NODE).equals(adapted)) {
			return true;
		}

		if (adapted instanceof RfNamedElement) {
			if (((RfNamedElement) adapted).getLanguageKind() == getLanguageKind()) {
				return true;
			} else {
				return false;
			}
		} else if (adapted instanceof RfTreeElementWrapper) {
			return true;
		} else if (adapted instanceof VHHistoryItem) {
			return true;
		}
		return false;
	}

	/**
	 * Read from the plugin preference store on every call, so a change to the separator applies to
	 * the next copy.
	 */
	public static String getCopyHierarchyPathSegmentSeparator() {
		return DVTPlugin.getInstance().getPreferenceStore().getString("copyHierarchyPathSegmentSeparator");
	}

	/**
	 * Copies the element's hierarchy path to the clipboard, joined with the configured separator.
	 * When a port is given, its path follows after one more separator; for example, element path
	 * a.b and port p give "a.b.p" with a dot separator.
	 */
	@Override
	public void copyHierarchyPathAction(Object element, Object port) {
		// Gives one path segment per node: the scope element's name, followed by "[0]" for each
		// collection level in a field's type chain. For example, a field regs whose type is a
		// collection gives "regs[0]", and a null node gives an empty segment.
		ViewsUtils.ITreePathAccessor<Object> treePathAnccessor = wrapper -> {
			if (wrapper == null) {
				return ""; //$NON-NLS-1$
			}

			StringBuilder result = new StringBuilder();

			Object obj;

			if (wrapper instanceof IDVTElementWrapper) {
				obj = ((IDVTElementWrapper) wrapper).getRfElement();
			} else if (wrapper instanceof TreePath) {
				obj = ((TreePath) wrapper).getElement();
			} else {
				obj = wrapper;
			}

			if (obj instanceof IRfScopeElement) {
				result.append(((IRfScopeElement) obj).getName());
			}

			if (obj instanceof RfField) {
				RfNamedElement assocType = (RfNamedElement) obj;
				// The chain is followed until a type is not an associated type or resolves to
				// null.
				while (assocType instanceof RfAssociatedType) {
					assocType = ((RfAssociatedType) assocType).getAssociatedType();
					if (assocType == null) {
						break;
					}
					if (assocType instanceof RfCollectionType) {
						result.append("[0]"); //$NON-NLS-1$
					}
				}
			}

			return result.toString();
		};
		String copyHierarchyPathSegmentSeparator = getCopyHierarchyPathSegmentSeparator();

		String elementPath = ViewsUtils.joinPathNames(element, copyHierarchyPathSegmentSeparator, treePathAnccessor);
		if (port != null) {

			String portPath = ViewsUtils.joinPathNames(port, copyHierarchyPathSegmentSeparator, treePathAnccessor);

			Utils.copyToClipboard(
				new StringBuilder(String.valueOf(elementPath)).append(copyHierarchyPathSegmentSeparator).append(portPath).toString(),
				3);

		} else {
			Utils.copyToClipboard(elementPath, 3);
		}
	}

	/**
	 * Ignores the parent path and labels the node with the tree provider alone.
	 */
	@Override
	public String getText(Object dvtElementWrapper, TreePath... parent) { // NOSONAR
		return treeLabelProvider.getText(dvtElementWrapper);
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
	public void setVHBreadcrumbData(Object selectedWrapper, IProject project) {

	}

	/**
	 * Checks a per-project feature flag through the plugin. This one check gates the top list,
	 * tree children and root lookup.
	 */
	public boolean hasChildrenFor(IProject project) {
		return DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373");
	}

}
