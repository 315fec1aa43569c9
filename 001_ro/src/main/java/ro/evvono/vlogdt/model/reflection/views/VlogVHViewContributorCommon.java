/*
 * Supplies the Verilog side of a verification hierarchy view. It lists a project's XVM test
 * objects as history-item tops, resolves a history item back to its object, and expands each
 * object into its child instances after applying GUI filters, encryption and the tree filter. A
 * tree selection is unwrapped to a component or object, and its child components and ports fill
 * the members view. The marker methods resolve lists of instance names and class names to an
 * instance and return source locations for its create calls, declaration, ports or class
 * definitions. The tops and the tree expansion share one feature check, and
 * searchedElementFiltered carries state across getChildrenForElement calls until it is reset
 * through setSearchedElementFiltered.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.editor.VHDiagramBreadcrumbUtils;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.LabelProviderInput;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.DummyTopSelectionHistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmPort;

/**
 * Verification Hierarchy view contributor for XVM (UVM/OVM) objects. The tops
 * of the tree are the test objects of the project.<br>
 * 
 * The children tree elements are the child instances of an XVM object.
 */
public abstract class VlogVHViewContributorCommon implements IVHViewContributor {

	/**
	 * Tree label provider, returned for the "default-tree" provider type and used by getText.
	 */
	protected final VHLabelProvider labelProvider = new VHLabelProvider();

	/**
	 * Returned by getLabelProvider only for the "default-top-dialog" provider type.
	 */
	protected final VHTopDialogLabelProvider topDialogLabelProvider = new VHTopDialogLabelProvider();

	/**
	 * Labels the members view; its text for a port wrapper is also what the string matcher is
	 * tested against when building member inputs.
	 */
	protected final VHPortsLabelProvider portsLabelProvider = new VHPortsLabelProvider();

	protected boolean guiFilterFlag;

	/**
	 * Becomes true in getChildrenForElement when a GUI-filtered child, or one of its descendants,
	 * matches the filterable accessor. While it is true, later filtered children are not searched
	 * again; only setSearchedElementFiltered clears it.
	 */
	protected boolean searchedElementFiltered;

	@Override
	public IMembersLabelProvider getMembersViewLabelProvider() {
		return portsLabelProvider;
	}

	@Override
	public MembersViewInput getMembersInput(final Object treeSelection,
			final StringMatcher stringMatcher) {
		// Empty, non-flagged input returned when the selection cannot be resolved or is neither a
		// component nor an object.
		final MembersViewInput input = new MembersViewInput(
				Collections.emptyList(), false);
		final Object unwrapped = unwrapElement(treeSelection);
		if (unwrapped == null) {
			return input;
		}
		{
			// The assignment inside the condition only binds the cast, so this branch runs exactly
			// when the instanceof holds. Components are tested before objects, so an element that
			// is both takes the component path.
			final IXXVMComponent component;
			if (unwrapped instanceof IXXVMComponent
					&& (component = (IXXVMComponent) unwrapped) == unwrapped) {
				return componentMembersInput(component, stringMatcher);
			}
		}
		{
			final RfXvmObject object;
			if (unwrapped instanceof RfXvmObject
					&& (object = (RfXvmObject) unwrapped) == unwrapped) {
				return objectMembersInput(object, stringMatcher);
			}
		}
		return input;
	}

	/**
	 * Strips a wrapper or tree path, then replaces an instance with its object, so selecting an
	 * instance shows the members of its object. Unlike resolveRfElement, instances do not survive
	 * this step.
	 */
	private Object unwrapElement(final Object treeSelection) {
		Object unwrapped = treeSelection;
		if (unwrapped instanceof IDVTElementWrapper) {
			unwrapped = ((IDVTElementWrapper) unwrapped).getRfElement();
		} else if (unwrapped instanceof TreePath) {
			unwrapped = ((TreePath) unwrapped).getElement();
		}
		if (unwrapped instanceof RfXvmObjectInstance) {
			unwrapped = ((RfXvmObjectInstance) unwrapped).getObject();
		}
		return unwrapped;
	}

	private MembersViewInput componentMembersInput(
			final IXXVMComponent component, final StringMatcher stringMatcher) {

		// Raw list because it holds element wrappers together with whatever addComponentPorts
		// appends.
		final List list = new ArrayList<Object>(4);

		final List<? extends IXXVMComponent> children = component.getChildren();
		if (children != null) {
			for (final IXXVMComponent subComponent : children) {
				// Every child component is added and tagged with the parent's project. The string
				// matcher is not applied to children, only handed on for the ports.
				final RfTreeElementWrapper w = new RfTreeElementWrapper(
						subComponent);
				w.setProject(component.getProject());
				list.add(w);
			}
		}

		// Ports are appended after the child components, so children always come first in the
		// members view.
		VHViewVirtualInterfaceProcessor.addComponentPorts(component, portsLabelProvider,
				stringMatcher, list, component.getProject());

		return new MembersViewInput(list, false);
	}

	private MembersViewInput objectMembersInput(final RfXvmObject object,
			final StringMatcher stringMatcher) {

		final List list = new ArrayList<Object>(4);

		// Each port is kept only if the ports label text for its wrapper passes the matcher.
		for (final RfXvmPort port : RfXvmFactory.getAllPorts(object)) {
			final RfTreeElementWrapper w = new RfTreeElementWrapper(port);
			if (ViewsUtilsCommon.matches(stringMatcher, portsLabelProvider.getText(w))) {
				list.add(w);
			}
		}

		// Ports derived from the object's class are appended after the matched object ports, with
		// no project passed.
		VHViewVirtualInterfaceProcessor.addClassPorts(object.getRfClass(),
				portsLabelProvider, stringMatcher, list, null);

		return new MembersViewInput(list, false);
	}

	@Override
	public void gotoSelectedMember(IProject project, IDVTElementWrapper w) {

	}

	@Override
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
		return null;
	}

	/**
	 * Returns {@link LanguageKind#VLOG}
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	/**
	 * Checks run from cheapest to most specific: the recurrence sentinel and dummy top item first,
	 * then the subclass override, then XVM elements by language, generic wrappers by language, and
	 * finally this contributor's own wrappers and history items.
	 */
	@Override
	public boolean adaptsTo(final Object treeElement) {
		/*
		 * First adaptsTo check to avoid (the many) instanceof checks.
		 */
		if (DummyElement.RECURRENCE_NODE.equals(treeElement)) {
			return true;
		}

		if (treeElement instanceof DummyTopSelectionHistoryItem) {
			return true;
		}

		// A non-null answer from the subclass decides, but only after the two sentinel checks
		// above have already accepted their elements.
		final Boolean overrideValue = adaptsToOverride(treeElement);
		if (overrideValue != null) {
			return overrideValue.booleanValue();
		}

		Object elem = treeElement;
		// Only one level of tree path is unwrapped; the element it holds goes through the checks
		// below.
		if (elem instanceof TreePath) {
			elem = ((TreePath) elem).getElement();
		}

		if (elem instanceof RfXvmBase) {
			final RfXvmBase base = (RfXvmBase) elem;
			final IRfNamedElement namedElement = base.getNamedElement();
			// An XVM element without a named element cannot be assigned a language, so it is
			// rejected.
			if (namedElement == null) {
				return false;
			}
			final LanguageKind languageKind = namedElement.getLanguageKind();
			if (languageKind == getLanguageKind()) {
				return true;
			}
			return false;
		}

		if (!(elem instanceof RfTreeElementWrapper) && !(elem instanceof VHHistoryItem)) {
			if (elem instanceof DVTTreeElementWrapper) {
				final DVTTreeElementWrapper dvtTreeElement = (DVTTreeElementWrapper) elem;
				if (dvtTreeElement.getLanguageKind().equals(getLanguageKind())) {
					return true;
				}
			}
			return false;
		}

		/*
		 * Tree element wrappers and history items are accepted without
		 * further checks.
		 */
		return true;
	}

	/**
	 * Lets subclasses decide whether they adapt to the given tree element.
	 * 
	 * @param elem
	 *            the element to check
	 * 
	 * @return <code>Boolean.TRUE</code> if the element is adapted,
	 *         <code>Boolean.FALSE</code> if it is not, <code>null</code> to
	 *         let {@link #adaptsTo(Object)} do the default checks.
	 */
	protected abstract Boolean adaptsToOverride(final Object elem);

	@Override
	public void setFilteredDefault(final boolean val) {
		// Stored in guiFilterActive, which is separate from the guiFilterFlag field and from the
		// parameter of the same name in getChildrenForElement.
		guiFilterActive = val;
	}

	protected boolean guiFilterActive;

	@Override
	public boolean isFilteredDefault() {
		return guiFilterActive;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object context) {
		// Anything other than a LabelProviderInput has no provider. A non-string provider type
		// falls back to the tree provider, and an unknown string such as "members" yields null.
		if (!(context instanceof LabelProviderInput)) {
			return null;
		}

		LabelProviderInput input = (LabelProviderInput) context;
		Object providerType = input.getProviderType();
		if (!(providerType instanceof String)) {
			return labelProvider;
		}

		String providerName = (String) providerType;
		if (providerName.equals("default-tree")) {
			return labelProvider;
		}

		if (providerName.equals("default-top-dialog")) {
			return topDialogLabelProvider;
		}

		return null;
	}

	@Override
	public String getComment(Object element) {
		return null;
	}

	@Override
	public void gotoElement(IProject project, Object element) {
		// nothing
	}

	@Override
	public boolean isSelectable(final Object element, final Object input,
			StringMatcher matcher) {
		// No element of this view is ever selectable through this contributor.
		return false;
	}

	/**
	 * Creates the history items that are the tops of the tree, one for each
	 * test object of the project.<br>
	 * Shallow compiled classes and the "uvm_test"/"ovm_test" classes are
	 * skipped.
	 */
	@Override
	public List<HistoryItem> getTops(IProject iProject) {
		if (iProject == null) {
			return Collections.emptyList();
		}

		// The same feature check as hasChildrenFor; with it disabled the view has no tops.
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(iProject, "F7376")) {
			return Collections.emptyList();
		}

		final List<HistoryItem> ret = new ArrayList<HistoryItem>();

		// Copied into a fresh list because getTestObjects may return an immutable empty list.
		final List<RfXvmObject> testObjects = new ArrayList<RfXvmObject>();

		final List<RfXvmObject> xvmTestObjects = getTestObjects(iProject);
		if (xvmTestObjects != null) {
			testObjects.addAll(xvmTestObjects);
		}

		for (final RfXvmObject object : testObjects) {
			/*
			 * ignore shallow compiled top elements
			 */
			final RfClass rfClass = object.getRfClass();
			// Shallow-compiled classes are skipped. An object without a class passes this check
			// and the next one, and is then decided by the path check.
			if (rfClass != null
					&& (rfClass.isShallowCompiled() || rfClass.isIncrementalShallowCompiled())) {
				continue;
			}

			// The base test classes themselves are matched by exact class name and never become
			// tops.
			if (rfClass != null
					&& (uvmTestName.equals(rfClass.getName()) || ovmTestName.equals(rfClass.getName()))) {
				continue;
			}

			// A top is identified by the qualified path of its class; objects whose path is not
			// valid are dropped.
			final RfElementPath objectQName = RfElementPath.path(rfClass);
			if (!RfElementPath.isValid(objectQName)) {
				continue;
			}

			// The history item is built from the project name and class path; the order of the
			// tops follows the sort done in getTestObjects.
			final HistoryItem item = VHHistoryItem.fromProjectAndPath(iProject.getName(), objectQName);

			if (item != null) {
				ret.add(item);
			}
		}

		return ret;
	}

	/** UVM test class name skipped when listing the tops */
	private static final String uvmTestName = "uvm_test";

	/** OVM test class name skipped when listing the tops */
	private static final String ovmTestName = "ovm_test";

	/**
	 * Computes {@code RfElementPath} to get {@code HistoryItem} so that it can
	 * be expanded in VerificationHierarchy tree.<br>
	 * Only class types produce a path.
	 */
	@Override
	public HistoryItem computeHistoryItemFromNamedElement(IProject iProject, IRfNamedElementAndScope namedElementAndScope) {
		if (namedElementAndScope == null || iProject == null) {
			return null;
		}

		RfElementPath objectQName = null;

		IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
		if (namedElement == null) {
			return null;
		}

		// A field stands for its declared type, so selecting a field leads to its class.
		if (namedElement instanceof RfField) {
			final RfField fld = (RfField) namedElement;

			namedElement = fld.getAssociatedType();
		}

		// Records every type already visited so that a cycle of list types or aliases ends the
		// walk. For alias A pointing to B and B back to A, the set grows to {A, B}, the walk
		// returns to A and breaks, and since A is not a class the result is null.
		final Set<IRfNamedElement> typeElements = new HashSet<IRfNamedElement>();
		typeElements.add(namedElement);

		while (namedElement instanceof IRfListType || namedElement instanceof IRfTypeAliasElement) {
			namedElement = ((IRfAssociatedTypeElement) namedElement).getAssociatedType();
			if (typeElements.contains(namedElement)) {
				break;
			}
			typeElements.add(namedElement);
		}

		/*
		 * if it is a class
		 */
		if (namedElement instanceof RfClass) {
			objectQName = RfElementPath.path(namedElement);
		}

		if (objectQName == null) {
			return null;
		}

		return VHHistoryItem.fromProjectAndPath(iProject.getName(), objectQName);
	}

	@Override
	public HistoryItem getDefaultHistoryItem(IProject iProject) {

		// The build configuration name is compared with the simple class name of each test object.
		// The first valid match in the sorted test order wins, and null is returned if nothing
		// matches.
		String buName = BuildConfigManager.getStringBu(iProject);

		if (buName == null || buName.isEmpty()) {
			return null;
		}

		// getTestObjects never returns null, so the loop needs no null check.
		final List<RfXvmObject> testObjects = getTestObjects(iProject);

		for (final RfXvmObject object : testObjects) {
			final RfClass rfClass = object.getRfClass();

			if (!buName.equals(rfClass.getName())) {
				continue;
			}

			final RfElementPath path = RfElementPath.path(rfClass);
			if (RfElementPath.isValid(path)) {
				return VHHistoryItem.fromProjectAndPath(iProject.getName(), path);
			}
		}

		return null;
	}

	/**
	 * Get the sorted list of test objects of the project, skipping the ones
	 * whose class is inside an encrypted region.
	 */
	private List<RfXvmObject> getTestObjects(IProject iProject) {
		if (iProject == null) {
			return Collections.emptyList();
		}

		// No factory, or an empty one, means no test objects; an empty list is returned instead of
		// null.
		final RfXvmFactory factory = RfVHUtils.getXvmFactory(iProject);
		if (factory == null) {
			return Collections.emptyList();
		}

		if (factory.isEmpty()) {
			return Collections.emptyList();
		}

		final List<RfXvmObject> ret = new ArrayList<RfXvmObject>();
		// The identity-based set keeps each distinct object reference once, whatever its equals
		// says. Its iteration order is not defined, which is why the result is sorted afterwards.
		final Set<RfXvmObject> visited = Collections.newSetFromMap(new IdentityHashMap<>());

		visited.addAll(factory.getObjects());

		if (visited.isEmpty()) {
			return Collections.emptyList();
		}

		for (final RfXvmObject object : visited) {
			final RfClass rfClass = object.getRfClass();

			// Objects whose class is inside an encrypted region are hidden. An object without a
			// class is not excluded by this check.
			if (rfClass != null && rfClass.isInsideEncrypted()) {
				continue;
			}

			// Only objects whose type is TEST are kept.
			if (!RfXvmBase.Type.TEST.equals(RfXvmFactory.getObjectType(object))) {
				continue;
			}

			/*
			 * Otherwise, add it to the list
			 */
			ret.add(object);
		}

		// All kept objects have the TEST type, so the comparator reduces to ordering by name here.
		if (ret.size() > 1) {
			Collections.sort(ret, testObjectComparator);
		}

		return ret;
	}

	/** Orders objects by type (root, test, component, others), then by name */
	public static final Comparator<RfXvmObject> testObjectComparator = new Comparator<RfXvmObject>() {

		@Override
		public int compare(RfXvmObject o1, RfXvmObject o2) {
			/*
			 * check o1
			 */
			if (o1 == null || o1.getName() == null) {
				return 1;
			}

			/*
			 * check o2
			 */
			if (o2 == null || o2.getName() == null) {
				return -1;
			}

			final RfXvmBase.Type o1type = RfXvmFactory.getObjectType(o1);
			final String o1Name = o1.getName();
			final RfXvmBase.Type o2type = RfXvmFactory.getObjectType(o2);
			final String o2Name = o2.getName();
			// Plain name order, used both for objects of the same type and as the final fallback.
			final int equalsLength = o1Name.compareTo(o2Name);

			if (o1type.equals(o2type)) {
				return equalsLength;
			}

			if (RfXvmBase.Type.ROOT.equals(o1type)) {
				return -1;
			}

			if (RfXvmBase.Type.ROOT.equals(o2type)) {
				return 1;
			}

			if (RfXvmBase.Type.TEST.equals(o1type)) {
				return -1;
			}

			if (RfXvmBase.Type.TEST.equals(o2type)) {
				return 1;
			}

			if (RfXvmBase.Type.COMPONENT.equals(o1type)) {
				return -1;
			}

			if (RfXvmBase.Type.COMPONENT.equals(o2type)) {
				return 1;
			}

			// in any other case, order by name

			return equalsLength;
		}

	};

	@Override
	public String getTreeLabelText(HistoryItem item) {
		return null;
	}

	@Override
	public boolean acceptsHistoryItem(HistoryItem item) {
		// Only history items of the type this contributor creates are accepted.
		return item instanceof VHHistoryItem;
	}

	/**
	 * Uses the {@link VHHistoryItem} serialization to create the history item.
	 */
	@Override
	public HistoryItem parseHistoryItem(String project, String filePath) {
		return VHHistoryItem.fromProjectAndPathString(project, filePath);
	}

	@Override
	public void openViewForElementAtCursor() {
		// nothing here
	}

	/**
	 * @return null because there are no contextual menu actions
	 */
	@Override
	public List<String> getAdditionalContextMenuActionIds(Object selectedTreeObject) {
		return null;
	}

	@Override
	public void openTypeDeclarationAction(Object selectedTreeObject, IProject project) {
		// nothing
	}

	@Override
	public void openCreateCallAction(Object selectedTreeObject, IProject project) {
		// nothing
	}

	@Override
	public void setHasGUIFilteredTree(boolean result) {
	}

	@Override
	public boolean hasGUIFilteredTree() {
		return false;
	}

	@Override
	public void setSearchedElementFiltered(boolean result) {
		// Lets the view reset, or set, the flag that getChildrenForElement accumulates.
		searchedElementFiltered = result;
	}

	@Override
	public boolean isSearchedElementFiltered() {
		return searchedElementFiltered;
	}

	@Override
	public TreePath createRootTreePath(final HistoryItem item, final TreePath parent,
			boolean isCreateSynchronized, IProgressMonitor monitor) {

		// An item that cannot be resolved to an object gives no root path.
		final RfXvmObject rootObject = objectFromHistoryItem(item);
		if (rootObject == null) {
			return null;
		}

		final TreePath path;

		final VHLabelProvider labelProvider = new VHLabelProvider();
		final String objectLabel = labelProvider.getText(rootObject);
		// The root segment is the object's tree label, appended under the given parent with index
		// 0, and the object is attached to it so later child requests can reach it.
		path = TreePath.appendSegment(parent, objectLabel, 0, PATH_ORDER);
		path.setElement(rootObject);
		return path;
	}

	@Override
	public List<Object> getChildrenForElement(Object element, IRfFilterableTreeAccessor filterableAccessor,
			boolean firstItem, boolean guiFilterFlag, boolean treeFilterFlag, IProject iProject,
			IProgressMonitor monitor) {
		// With the feature disabled there are no children; null is returned rather than an empty
		// list.
		if (!hasChildrenFor(iProject)) {
			return null;
		}

		final ArrayList<Object> toReturn = new ArrayList<Object>();

		// The element may be a history item, an object or an instance, and each is reduced to an
		// object.
		final RfXvmObject object = objectFromElement(element);

		// Cancellation before any work yields null. Cancellation inside the loop returns the
		// children collected so far.
		if (monitor.isCanceled()) {
			return null;
		}

		if (object == null) {
			return null;
		}

		final VHLabelProvider labelProvider = new VHLabelProvider();

		for (RfXvmObjectInstance instance : RfXvmFactory.getChildInstances(object)) {

			if (monitor.isCanceled()) {
				return toReturn;
			}

			final IRfNamedElement namedElem = instance.getNamedElement();

			/*
			 * Elements filtered by an active GUI Filter are skipped. Remember
			 * whether the searched element or one of its descendants was
			 * filtered out.
			 */
			DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(
					ViewSet.ViewName.VERIFICATION_HIERARCHY, namedElem, () -> labelProvider.getText(instance));

			// Any result other than NOT_FILTERED hides the child. Before skipping it, the code
			// records whether the searched element lies at or under it.
			if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {

				// The search is done only until the first match. A child matching the accessor
				// sets the flag directly; otherwise its subtree is searched, and only when it has
				// children.
				if (!searchedElementFiltered) {

					final RfTreeElementWrapper w = new RfTreeElementWrapper(instance);

					if (ViewsUtilsCommon.matchesAccessor(w, filterableAccessor)) {
						searchedElementFiltered = true;
					} else {
						/*
						 * check if it has a descendant that is not filtered
						 */
						if (!RfXvmFactory.getChildInstances(objectFromElement(instance)).isEmpty()) {
							// Runs only while the flag is false, so this assignment either sets it
							// to true or leaves it false.
							searchedElementFiltered = hasVisibleDescendant(objectFromElement(instance),
									filterableAccessor);
						}
					}
				}
				// This call has an empty body in this class, so it has an effect only where a
				// subclass gives it one.
				setHasGUIFilteredTree(true);
				continue;
			}

			/*
			 * if the element is inside an encrypted file, don't display it
			 */
			if (namedElem.isInsideEncrypted()) {
				continue;
			}

			/*
			 * if the hierarchy tree filter is active, add only components and
			 * not fields
			 */
			final RfXvmBase.Type objectType = RfXvmFactory.getObjectType(instance);
			// With the tree filter on, only component instances are listed and other instances
			// such as fields are dropped.
			if (treeFilterFlag && !RfXvmBase.Type.COMPONENT_INSTANCE.equals(objectType)) {
				continue;
			}

			toReturn.add(instance);

		}

		// The sort happens only when the guiFilterFlag argument is true; otherwise children keep
		// the order in which the factory returns them.
		if (guiFilterFlag) {
			if (!toReturn.isEmpty()) {
				Collections.sort(toReturn, instancesFirstComparator);
			}
		}

		return toReturn;
	}

	/*
	 * Comparator used for ordering instances first
	 */
	private static final Comparator<Object> instancesFirstComparator = (Object one, Object two) -> {
		final boolean firstIsInstance = one instanceof RfXvmObjectInstance;
		final boolean secondIsInstance = two instanceof RfXvmObjectInstance;
		if (firstIsInstance && secondIsInstance) {
			return ((RfXvmObjectInstance) one).getName().compareTo(((RfXvmObjectInstance) two).getName());
		}
		if (firstIsInstance) {
			return -1;
		}
		if (secondIsInstance) {
			return 1;
		}
		return 0;
	};

	/**
	 * Returns the named element of the XVM element or component wrapped by the
	 * given tree element.
	 */
	@Override
	public IRfNamedElement getMemberNamedElement(Object treeElement) {
		// Only wrapped elements have a member named element; XVM elements and components each
		// supply their own.
		if (!(treeElement instanceof IDVTElementWrapper)) {
			return null;
		}

		final Object elem = ((IDVTElementWrapper) treeElement).getRfElement();

		if (elem instanceof RfXvmBase) {
			return ((RfXvmBase) elem).getNamedElement();
		}

		if (elem instanceof IXXVMComponent) {
			return ((IXXVMComponent) elem).getNamedElement();
		}
		return null;
	}

	/**
	 * Needs both the project name and the object path. The project must resolve, pass the feature
	 * check and have a Verilog reflection project before the object is looked up by path; any
	 * failure gives null.
	 */
	protected RfXvmObject objectFromHistoryItem(final HistoryItem item) {
		if (!(item instanceof VHHistoryItem)) {
			return null;
		}

		final VHHistoryItem historyItem = (VHHistoryItem) item;
		final String projectName = historyItem.getProjectName();
		final RfElementPath objectQName = historyItem.getObjectQName();

		if (projectName == null || objectQName == null) {
			return null;
		}

		final IProject iProject = Utils.getBatchProjectFor(projectName);
		if (iProject == null) {
			return null;
		}

		if (!hasChildrenFor(iProject)) {
			return null;
		}

		RfProject project = RfManager.getInstance().getVlogProject(iProject);
		if (project == null) {
			return null;
		}

		return RfVHUtils.findXvmObject(iProject, objectQName);
	}

	/**
	 * Any other element type gives null, which callers treat as having no children.
	 */
	private RfXvmObject objectFromElement(Object element) {
		RfXvmObject object = null;

		if (element instanceof VHHistoryItem) {
			object = objectFromHistoryItem((VHHistoryItem) element);
		} else if (element instanceof RfXvmObject) {
			object = (RfXvmObject) element;
		} else if (element instanceof RfXvmObjectInstance) {
			object = ((RfXvmObjectInstance) element).getObject();
		}
		return object;
	}

	/**
	 * Checks the descendants recursively until it finds one that matches the
	 * accessor.<br>
	 * Returns false if none matches.
	 */
	private boolean hasVisibleDescendant(final RfXvmObject obj, final IRfFilterableTreeAccessor accessor) {

		if (obj != null && !obj.hasChildInstances()) {
			return false;
		}

		for (final RfXvmObjectInstance instance : RfXvmFactory.getChildInstances(obj)) {

			final RfTreeElementWrapper w = new RfTreeElementWrapper(instance);

			if (ViewsUtilsCommon.matchesAccessor(w, accessor)) {
				return true;
			}

			/*
			 * if this one doesn't match, the result is given by the children
			 */
			if (hasVisibleDescendant(objectFromElement(instance), accessor)) {
				return true;
			}

		}

		return false;
	}

	@Override
	public String getText(Object elem, TreePath... parent) {
		return labelProvider.getText(elem);
	}

	/**
	 * Returns whether the "F7376" feature is enabled for the input
	 * {@code iProject}.
	 */
	@Override
	public boolean hasChildrenFor(IProject iProject) {
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(iProject, "F7376");
	}

	@Override
	public GoToInfo getInstanceMarker(List<String> lastInstanceNames, List<String> classNamesTillLast,
			IProject iProject) {
		// Resolves the name lists to an element; only an instance has create calls to point at.
		RfXvmBase obj = resolveElement(lastInstanceNames, classNamesTillLast, iProject);

		if (!(obj instanceof RfXvmObjectInstance)) {
			return null;
		}

		final RfXvmObjectInstance instance = (RfXvmObjectInstance) obj;
		final List<RfXvmFactory.XVMCreateCall> calls = instance.getCreateCalls();
		if (calls == null || calls.isEmpty()) {
			return null;
		}
		// The insertion-ordered set removes duplicate locations and keeps the order in which they
		// were first seen. If the calls give [a, b] and [b, c], the set is a, b, c and c is
		// returned.
		final Set<GoToInfo> gotoes = new LinkedHashSet<GoToInfo>();
		for (final RfXvmFactory.XVMCreateCall grandParentCall : calls) {
			final GoToInfo[] callGotoes = grandParentCall.getGoToInfos();
			if (callGotoes != null) {
				Collections.addAll(gotoes, callGotoes);
			}
		}
		if (gotoes.isEmpty()) {
			return null;
		}
		final Object[] marks = gotoes.toArray();
		// The last distinct location collected is the marker.
		return (GoToInfo) marks[marks.length - 1];
	}

	/**
	 * The portName argument is used as a file path in the project, and the breadcrumb built from
	 * the XVM path is attached to that file as a session property. Each missing piece ends the
	 * method quietly, and a CoreException from setting the property is logged rather than thrown.
	 */
	@Override
	public void setPortMarkerDefault(List<String> lastInstanceNames,
			List<String> classNamesTillLast,
			String portName, IProject project) {

		try {
			// The instance names and class names become an XVM path, which the Verilog breadcrumb
			// serializer turns into breadcrumb elements for the project.
			final RfXvmFactory.XVMPath path = RfVHUtils.buildXvmPath(lastInstanceNames, classNamesTillLast);
			if (path == null) {
				return;
			}

			final IBreadcrumbSerializer serializer = VHDiagramBreadcrumbUtils.forLanguage(
					LanguageKind.VLOG)
					.getSerializer();
			if (serializer == null) {
				return;
			}

			final List breadcrumbPathElements = serializer.deserialize(
					path, project);

			if (breadcrumbPathElements == null || breadcrumbPathElements.isEmpty()) {
				return;
			}

			final IFile file = DVTFileUtils.getInstance().getFile(project, portName);
			if (file == null) {
				return;
			}

			final BreadcrumbInput breadcrumbWrapper = new BreadcrumbInput(project,
					breadcrumbPathElements, serializer);
			file.setSessionProperty(IDVTConstants.VhBreadcrumbWrapperName,
					breadcrumbWrapper);

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean hasPortMarker(List<String> lastInstanceNames, List<String> classNamesTillLast, IProject iProject) {
		RfXvmBase obj = resolveElement(lastInstanceNames, classNamesTillLast, iProject);
		// A port marker exists exactly when the names resolve to an instance.
		return obj instanceof RfXvmObjectInstance;
	}

	private RfXvmBase resolveElement(List<String> lastInstanceNames, List<String> classNamesTillLast,
			IProject iProject) {
		// The same resolution is shared by every marker method, so they all agree on which element
		// a name list means.
		return RfVHUtils.resolveXvmBase(RfVHUtils.buildXvmPath(
				lastInstanceNames, classNamesTillLast), iProject);
	}

	/**
	 * Returns the declaration of the port with the given name and type name of
	 * the instance resolved from the given names, or null if there is none.
	 */
	@Override
	public GoToInfo getPortMarker(List<String> lastInstanceNames, List<String> classNamesTillLast, String searchedFieldName,
			String searchedFieldTypeName, IProject iProject) {

		// Both the port name and its type name are needed to identify a port.
		if (searchedFieldName == null || searchedFieldTypeName == null) {
			return null;
		}

		final RfXvmBase obj = resolveElement(lastInstanceNames, classNamesTillLast, iProject);

		if (!(obj instanceof RfXvmObjectInstance)) {
			return null;
		}

		final RfXvmObjectInstance instance = (RfXvmObjectInstance) obj;
		// Ports are looked up on the instance's object, not on the instance itself.
		final List<? extends RfXvmPort> portList = RfXvmFactory.getAllPorts(instance.getObject());
		if (portList == null || portList.isEmpty()) {
			return null;
		}

		for (final RfXvmPort port : portList) {
			final String fieldName = port.getName();
			final RfNamedElement field = port.getPortType();
			// Ports without a port type cannot match a type name and are skipped. The first port
			// matching both name and type name gives the declaration of its field.
			if (field == null) {
				continue;
			}
			final String typeName = field.getName();
			if (searchedFieldName.equals(fieldName)
					&& searchedFieldTypeName.equals(typeName)) {
				return GoToInfo.sourceOf(port.getRfField());
			}
		}
		return null;
	}

	@Override
	public GoToInfo getDefaultInstanceMarker(List<String> lastInstanceNames, List<String> classNamesTillLast, IProject iProject) {
		RfXvmBase obj = resolveElement(lastInstanceNames, classNamesTillLast, iProject);

		if (!(obj instanceof RfXvmObjectInstance)) {
			return null;
		}

		final RfXvmObjectInstance instance = (RfXvmObjectInstance) obj;
		final RfXvmObject object = instance.getObject();
		if (object == null) {
			return null;
		}

		final IRfNamedElement namedElement = object.getNamedElement();
		if (namedElement == null) {
			return null;
		}

		// The marker is the declaration of the instance's object.
		final GoToInfo ret = GoToInfo.sourceOf(namedElement);
		if (ret == null) {
			return null;
		}

		// Must follow sourceOf because the breadcrumb is stored on the declaration's file path;
		// returning the marker therefore also attaches breadcrumb data to that file.
		setPortMarkerDefault(lastInstanceNames, classNamesTillLast,
				ret.filePath, iProject);

		return ret;
	}

	@Override
	public GoToInfo getTypeMarker(String definitionName, IProject iProject) {
		if (definitionName == null) {
			return null;
		}
		final RfProject project = RfManager.getInstance().getVlogProject(iProject);
		if (project == null) {
			return null;
		}
		// Everything from the first '#' on is dropped before the lookup, so "foo#bar" is looked up
		// as "foo".
		if (definitionName.contains("#")) { //$NON-NLS-1$
			definitionName = definitionName.substring(0, definitionName.indexOf('#'));
		}
		final RfDefElement[] defs = project.getAllClassDefs(definitionName);
		if (defs == null || defs.length == 0) {
			return null;
		}
		// When several class definitions share the name, the last one returned is used.
		return GoToInfo.sourceOf(defs[defs.length - 1], definitionName);
	}

	@Override
	public void copyHierarchyPathAction(final Object element1, final Object element2) {
	}

	@Override
	public void setVHBreadcrumbData(Object treeObject, IProject project) {
	}

	/**
	 * Joins the element names of the given paths using the copy hierarchy path
	 * segment separator; the two paths are joined by {@code separator}. In case
	 * of an array instance adds also [0] at the end of its name.
	 */
	public String getTreePathText(Object path1, Object path2, String separator) {
		// Names one tree element: an instance by its name plus "[0]" when it is an array, a port
		// or any other XVM element by its name, and anything else or null as an empty string.
		final ViewsUtils.ITreePathAccessor accessor = new ViewsUtils.ITreePathAccessor() {
			@Override
			public String getNameForPath(Object treeElement) {
				if (treeElement == null) {
					return "";
				}
				final StringBuilder buffer = new StringBuilder();
				// resolveRfElement keeps instances as instances, which the array suffix below
				// depends on.
				Object localRfElement = resolveRfElement(treeElement);

				if (localRfElement instanceof RfXvmObjectInstance) {
					final RfXvmObjectInstance object = (RfXvmObjectInstance) localRfElement;
					buffer.append(object.getName());
					if (object.isArray()) {
						buffer.append("[0]");
					}
				} else if (localRfElement instanceof RfXvmPort) {
					final RfXvmPort port = (RfXvmPort) localRfElement;
					buffer.append(port.getName());
				} else if (localRfElement instanceof RfXvmBase) {
					RfXvmBase object = (RfXvmBase) localRfElement;
					buffer.append(object.getName());
				}

				return buffer.toString();
			}
		};
		// The second path is always joined; the first is optional, and the separator is added only
		// when the second path text is not empty. With "top.env" and "agent" and separator ":",
		// the result is "top.env:agent"; with an empty second text it is just "top.env".
		final String path2Text = ViewsUtils.joinPathNames(path2,
				PrefConst.getCopyHierarchyPathSegmentSeparator(), accessor);

		if (path1 != null) {
			final String path1Text = ViewsUtils.joinPathNames(
					path1, PrefConst.getCopyHierarchyPathSegmentSeparator(), accessor);
			return path1Text + (path2Text.equals("") ? "" : (separator + path2Text));
		}
		return path2Text;
	}

	/**
	 * Unwrap the rfElement from IDVTElementWrapper and TreePath
	 */
	protected Object resolveRfElement(Object element) {
		if (element instanceof IDVTElementWrapper) {
			element = ((IDVTElementWrapper) element).getRfElement();
		} else if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		return element;
	}

	/**
	 * Returns an input for the Inspect view depending on the selected element
	 * type. <br>
	 * For an instance the input holds the locations of its create calls; for an
	 * object or a port it is built from its class or field.
	 */
	public InspectViewInput createInspectInput(IDVTElementWrapper wrapper) {

		final IProject project = wrapper.getProject();
		// Without a project no Inspect input can be built.
		if (project == null) {
			return null;
		}

		final Object rfElement = wrapper.getRfElement();
		/*
		 * If it is an instance, collect the locations of its create calls
		 */
		if (rfElement instanceof RfXvmObjectInstance) {

			// Raw list of Inspect locations, filled in create-call order; calls without locations
			// add nothing.
			final List goToInfos = new LinkedList<>();

			final RfXvmObjectInstance inst = (RfXvmObjectInstance) rfElement;
			final List<RfXvmFactory.XVMCreateCall> createCalls = inst.getCreateCalls();

			for (final RfXvmFactory.XVMCreateCall call : createCalls) {
				final GoToInfo[] gotoes = call.getGoToInfos();
				if (gotoes == null) {
					continue;
				}
				for (final GoToInfo gotoInfo : gotoes) {
					InspectViewGoToInfo result = new InspectViewGoToInfo(gotoInfo);
					goToInfos.add(result);
				}
			}

			//create the input
			final InspectViewInput buildInput = DVTInspectViewUtils.getInstance().buildInput(goToInfos, project,
					LanguageKind.VLOG);

			return buildInput;
		}

		/*
		 * check if it is an object
		 */
		if (rfElement instanceof RfXvmObject) {

			// An object is inspected through its class; without a class there is no input.
			final RfClass defaultDefinition = ((RfXvmObject) rfElement).getRfClass();
			if (defaultDefinition == null) {
				return null;
			}

			return VlogInspectViewContributor.getInstance().buildElementInput(project, defaultDefinition, null,
					null, null);
		}

		/*
		 * check if it is a port
		 */
		if (rfElement instanceof RfXvmPort) {

			// A port is inspected through its field declaration; without a field there is no
			// input.
			final RfField defaultFieldDef = ((RfXvmPort) rfElement).getRfField();
			if (defaultFieldDef == null) {
				return null;
			}

			return VlogInspectViewContributor.getInstance().buildElementInput(project,
					defaultFieldDef, null, null, null);
		}

		// Any other element type has no Inspect input.
		return null;
	}

}
