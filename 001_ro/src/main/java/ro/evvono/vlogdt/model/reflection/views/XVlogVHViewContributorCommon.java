/*
 * Supplies the Verilog verification hierarchy view with data from UVM elaboration models. It lists
 * elaborated test classes as history items, rebuilds a component tree from a serialized XML
 * element, and answers tree, members, path, breadcrumb and marker queries by walking that tree.
 * The tree is held by the XXVMBuilder.INSTANCE singleton and not by this object, so a loader such
 * as restoreState must run before those queries find anything, and activate empties it again. The
 * reverse direction, from the tree back to XML, is done by fillSettings and buildHierarchyXml.
 * Subclasses must supply resolveAdaptation, which adaptsTo consults before its own checks.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.diagrams.editor.VHDiagramBreadcrumbUtils;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMObject;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMPortComponent;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;

public abstract class XVlogVHViewContributorCommon implements IXVHContributor {

	/**
	 * guiFilteredTree is written and read only through setFilteredDefault and isFilteredDefault,
	 * and both flags are cleared by resetView; inside this class computed is only ever cleared.
	 */
	protected boolean guiFilteredTree, computed;

	/**
	 * Returns a definite adaptsTo answer for the element, or null to let adaptsTo fall through to
	 * its generic type checks.
	 */
	protected abstract Boolean resolveAdaptation(Object obj);

	/**
	 * Serves every element in the tree view, whatever the selection passed to getLabelProvider.
	 */
	protected final VHXVLOGLabelProvider labelProvider = new VHXVLOGLabelProvider();
	/**
	 * Used for the members view, and its text for each child is also what the filter matcher is
	 * tested against in buildMembersInput.
	 */
	protected final VHXVLOGPortsLabelProvider portsLabelProvider = new VHXVLOGPortsLabelProvider();
	
	@Override
	public IMembersLabelProvider getMembersViewLabelProvider() {
		return portsLabelProvider;
	}

	@Override
	public MembersViewInput getMembersInput(Object selectedElement, StringMatcher stringMatcher) {
		// Any selection that is null or not a component gets this empty member list.
		final MembersViewInput membersViewInput = new MembersViewInput(Collections.emptyList(), false);
		if (selectedElement == null)
			return membersViewInput;
		final Object selectedObj = selectedElement;
		if (selectedObj instanceof IXXVMComponent) {
			final IXXVMComponent component = ((IXXVMComponent) selectedObj);
			return buildMembersInput(component, stringMatcher);
		}
		return membersViewInput;
	}

	/**
	 * Builds the member list of one component. It skips children whose named element lies inside
	 * an encrypted region, wraps the rest with the parent's project, and keeps a child only if its
	 * ports label text matches the matcher. Virtual interface entries are then appended under the
	 * same matcher, so filtering applies to both kinds of entry.
	 */
	private MembersViewInput buildMembersInput(final IXXVMComponent component, final StringMatcher stringMatcher) {
		final List<IDVTElementWrapper> members = new ArrayList<>(4);
		final List<IXXVMComponent> allChildren = component.getChildren();
		if (allChildren != null) {
			for (final IXXVMComponent child : allChildren) {
				// A child with no named element is never treated as encrypted and is kept if its
				// label matches.
				IRfNamedElement ne = child.getNamedElement() != null ? child.getNamedElement() : null;
				if (ne != null && ne.isInsideEncrypted())
					continue;

				final RfTreeElementWrapper wrapper = new RfTreeElementWrapper(child);
				// The project is set before the label is computed, because the label text is what
				// gets matched.
				wrapper.setProject(component.getProject());
				if (ViewsUtilsCommon.matches(stringMatcher, portsLabelProvider.getText(wrapper)))
					members.add(wrapper);
			}
		}

		// add virtual interface entries
		VHViewVirtualInterfaceProcessor.addComponentPorts(component, portsLabelProvider, stringMatcher, members,
				component.getProject());

		return new MembersViewInput(members, false);
	}

	@Override
	public String getTooltipDefault(HistoryItem historyItem) {

		// Only VHHistoryItem is supported: its qualified name is resolved back to a named element
		// in the item's project, and that element's simple name becomes the tooltip. Any other
		// item type, or a name that no longer resolves, throws IllegalStateException.
		if (historyItem instanceof VHHistoryItem) {
			final VHHistoryItem vHHistoryItem = (VHHistoryItem) historyItem;
			IRfNamedElement element = vHHistoryItem.getObjectQName().toNamedElement(historyItem.getProject());
			if (element == null)
				throw new IllegalStateException("Unsupported element " + element);
			return element.getName();
		}

		throw new IllegalStateException("Unsupported element " + historyItem.getClass());
	}

	@Override
	public void gotoSelectedMember(IProject project, IDVTElementWrapper wrapper) {
	}

	@Override
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
		return null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public boolean adaptsTo(Object element) {
		// A non-null subclass answer always wins. Otherwise, RfTreeElementWrapper is accepted at
		// once. Another tree wrapper is unwrapped first and then a TreePath, at most one level
		// each, and the element left over is accepted only if it is the recurrence dummy node or a
		// CHUVMComponent.
		final Boolean adaptation = resolveAdaptation(element);
		if (adaptation != null)
			return adaptation;

		if (element instanceof RfTreeElementWrapper)
			return true;
		if (element instanceof DVTTreeElementWrapper) {
			element = ((DVTTreeElementWrapper) element).getRfElement();
		}
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		// Calling equals on the constant means a null element simply yields false.
		if (DummyElement.RECURRENCE_NODE.equals(element))
			return true;

		return element instanceof CHUVMComponent;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object selectedElement) {
		return labelProvider;
	}

	@Override
	public String getComment(Object selectedRFElement) {
		return null;
	}

	@Override
	public void gotoElement(IProject project, Object rfElement) {
	}

	/**
	 * Unwraps at most one level, trying a wrapper before a tree path, and returns any other
	 * object, null included, unchanged.
	 */
	protected Object unwrapElement(Object element) {
		if (element instanceof IDVTElementWrapper) {
			return ((IDVTElementWrapper) element).getRfElement();
		} else if (element instanceof TreePath) {
			return ((TreePath) element).getElement();
		}
		return element;
	}

	@Override
	public boolean isSelectable(Object treeRoot, Object selectedObj, StringMatcher patternMatcher) {
		return false;
	}

	/**
	 * Produces one history item per pair of test class and elaboration model whose root element
	 * path equals the test's path. It returns an empty list when the feature check fails, when
	 * there is no Verilog project, or when the starter finds no model files.
	 */
	@Override
	public List<HistoryItem> getTops(IProject project) {

		if (!isApplicableTo(project)) {
			return Collections.emptyList();
		}

		RfProject vlogProject = XVlogContributorUtils.getVlogProject(project);
		if (vlogProject == null)
			return Collections.emptyList();

		if (project.getFolder("dvt_uvm_elaboration_models") == null) {
			return Collections.emptyList();
		}

		final List<File> serializedModels = XUVMElaborationStarters.findStarter(getLanguageKind())
				.findElaborationModels(project, false);
		if (serializedModels == null || serializedModels.isEmpty()) {
			return Collections.emptyList();
		}

		// Both UVM and OVM base test classes are looked up; a missing one comes back as null, and
		// the instanceof checks below then skip it.
		final RfClass rootUvmTestClass = vlogProject.getClass("uvm_test", false);
		final RfClass rootOvmTestClass = vlogProject.getClass("ovm_test", false);

		final List<IRfNamedElement> testClasses = new ArrayList<>();

		if (rootUvmTestClass instanceof RfClass) {
			collectTestClasses(testClasses, rootUvmTestClass);
		}

		if (rootOvmTestClass instanceof RfClass) {
			collectTestClasses(testClasses, rootOvmTestClass);
		}

		// Items are grouped per test class, so the final list follows test class order rather than
		// model file order.
		final Map<IRfNamedElement, List<HistoryItem>> history = new HashMap<>();
		for (File f : serializedModels) {
			Document doc = null;
			try {
				// A model file that cannot be read is logged and skipped; the other files are
				// still processed.
				doc = XVMBuildPhaseXMLParser.getRuntimeElabDocumentMetadata(f);
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
				continue;
			}

			String path = XVMBuildPhaseXMLParser.INSTANCE.getRootElementPath(doc);
			final RfElementPath rootPath = RfElementPath.fromString(path, XVlogVHViewContributorCommon.class);

			String timestamp = XVMBuildPhaseXMLParser.INSTANCE.getTimestamp(doc);
			final String elabModelStatus = XVMBuildPhaseXMLParser.INSTANCE.getElabModelStatus(doc);

			// For example, a model whose root path is that of class my_test adds an item only
			// under my_test. A test class that matches no model gets no entry, and several models
			// with the same root add several items.
			for (final IRfNamedElement test : testClasses) {
				RfElementPath testPath = RfElementPath.path(test);
				if (testPath == null)
					continue;
				if (!testPath.equals(rootPath))
					continue;

				final HistoryItem item = VHHistoryItem.fromProjectAndPath(project.getName(), testPath);
				if (item == null)
					continue;

				if (timestamp != null) {
					item.addTimestamp(timestamp);
				}
				try {
					// The status text is upper-cased and mapped to the enum constant of that name.
					// An unknown value raises IllegalArgumentException, which is logged, and the
					// item is kept without a status.
					if (elabModelStatus != null)
						((VHHistoryItem) item)
								.setUvmElabStatus(VHHistoryItemUVMElabStatus.valueOf(elabModelStatus.toUpperCase()));
				} catch (IllegalArgumentException e1) {
					DVTLogger.INSTANCE.logError(e1);
				}

				if (history.get(test) == null) {
					history.put(test, new ArrayList<HistoryItem>());
				}
				history.get(test).add(item);
			}
		}

		final List<HistoryItem> result = new ArrayList<>();
		for (final IRfNamedElement test : testClasses) {
			final List<HistoryItem> i = history.get(test);
			if (i == null)
				continue;
			result.addAll(i);
		}
		// The order is reversed, so later test classes and later models come first. For example,
		// test classes [A, B] with items a1, a2 for A and b1 for B give [a1, a2, b1], which is
		// returned as [b1, a2, a1].
		Collections.reverse(result);
		return result;
	}

	/**
	 * Walks the subclass tree depth-first from the given base class, which is itself never added.
	 * A virtual class is not collected, but its subclasses are still searched. A class whose
	 * generic class is already collected is skipped together with its whole subtree, so
	 * specializations do not duplicate their generic class.
	 */
	private void collectTestClasses(List<IRfNamedElement> accumulator, RfClass parent) {
		Collection<RfClass> subClasses = parent.getChildren();
		if (subClasses == null)
			return;
		for (RfClass clazz : subClasses) {
			if (accumulator.contains(clazz.getGenericClass())) {
				// skip classes whose generic class was already collected
				continue;
			}
			if (!clazz.hasVirtualQualifier())
				accumulator.add(clazz);
			collectTestClasses(accumulator, clazz);
		}

	}

	@Override
	public String getTreeLabelText(HistoryItem historyItem) {
		if (historyItem == null)
			return "";
		// For example, project p with item text pkg.my_test gives "[p] my_test [UVM Elaboration
		// Model]", and a null item gives the empty string.
		String[] split = DVTStringUtil.splitLiteral(".", historyItem.getText());
		return "[" + historyItem.getProject().getName() + "] " + split[split.length - 1] + " [UVM Elaboration Model]";
	}

	@Override
	public boolean acceptsHistoryItem(HistoryItem item) {
		return item instanceof VHHistoryItem;
	}

	@Override
	public HistoryItem parseHistoryItem(String projName, String path) {
		// No history item is ever rebuilt from a project name and a path here.
		return null;
	}

	/**
	 * The method is synchronized on this contributor, so concurrent tree expansions run one at a
	 * time. It returns null when the feature check fails, when the selection is not a component,
	 * or when the monitor is cancelled before any work starts. A cancellation during the loop
	 * returns the children collected so far, and encrypted children are always left out.
	 */
	@Override
	public synchronized List<Object> getChildrenForElement(Object selectedElement, IRfFilterableTreeAccessor treeAccessor,
			boolean showPublicMembersInViews, boolean showStaticMHelpers, boolean showStaticMembers,
			IProject inProject, IProgressMonitor monitor) {

		if (!isApplicableTo(inProject)) {
			return null;
		}

		if (!(selectedElement instanceof IXXVMComponent)) {
			return null;
		}

		final ArrayList<Object> ret = new ArrayList<>();

		// The check above admits any IXXVMComponent, but this cast requires the concrete
		// XXVMComponent.
		final XXVMComponent obj = ((XXVMComponent) selectedElement);

		if (monitor.isCanceled())
			return null;

		final List<IXXVMComponent> children = obj.getAllChildren();

		for (final IXXVMComponent c : children) {
			if (monitor.isCanceled())
				return ret;

			if (c.isEncrypted())
				continue;

			ret.add(c);
		}

		return ret;
	}

	@Override
	public void openViewForElementAtCursor() {
	}

	@Override
	public List<String> getAdditionalContextMenuActionIds(Object selectedRFElement) {
		return null;
	}

	@Override
	public void openTypeDeclarationAction(Object selectedTreeElement, IProject project) {
		// Opens nothing unless the element is an XXVMComponent that has declaration info.
		if (!(selectedTreeElement instanceof XXVMComponent))
			return;

		final XXVMComponent s = (XXVMComponent) selectedTreeElement;

		final GoToInfo goToInfo = s.getDeclarationInfo();
		if (goToInfo == null)
			return;

		goToInfo.open(project, true);
	}

	/**
	 * Builds a textual hierarchy path. Segments of the selection and of the tree root are each
	 * joined with the copy-hierarchy separator preference, and the root part is then appended
	 * after hierarchyPathSeparator. For example, segment separator ".", selection segments env and
	 * agent, root segment top, and hierarchyPathSeparator "::" give "env.agent::top". A null
	 * selection gives the root text alone, and an empty root gives the selection text alone.
	 */
	public String buildPathText(Object selectedTreePathElement, Object treeRoot, String hierarchyPathSeparator) {

		// Maps one node to its segment text. A component whose parent's type is one of the root
		// names contributes its type, any other component contributes its instance name, and every
		// other node contributes the empty string.
		final ViewsUtils.ITreePathAccessor keyComputer = selectedTN -> {

			if (selectedTN == null)
				return "";

			final StringBuilder builder = new StringBuilder();

			final Object node = unwrapElement(selectedTN);

			if (node instanceof XXVMComponent) {
				IXXVMComponent pp = ((IXXVMComponent) node).getParent();
				if (pp instanceof XXVMComponent
						&& DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(((XXVMComponent) pp).getType())) {
					builder.append(((XXVMComponent) node).getType());
				} else {
					builder.append(((XXVMComponent) node).getName());
				}
				return builder.toString();
			}

			return builder.toString();
		};

		String root = ViewsUtils.joinPathNames(treeRoot, PrefConst.getCopyHierarchyPathSegmentSeparator(),
				keyComputer);

		String path = "";

		if (selectedTreePathElement == null) {
			path = root;
		} else {

			String l = ViewsUtils.joinPathNames(selectedTreePathElement,
					PrefConst.getCopyHierarchyPathSegmentSeparator(), keyComputer);

			if (!root.equals("")) {
				path = hierarchyPathSeparator + root;
			}

			path = l + path;
		}

		return path;
	}
	
	@Override
	public void openCreateCallAction(Object selected, IProject project) {
	}

	@Override
	public void setHasGUIFilteredTree(boolean value) {
	}

	@Override
	public boolean hasGUIFilteredTree() {
		return false;
	}

	@Override
	public boolean isSearchedElementFiltered() {
		return false;
	}

	@Override
	public void setSearchedElementFiltered(boolean b) {
	}

	/**
	 * Finds the first test under the builder's root, restricted to componentTypeName when one is
	 * given. For a VHHistoryItem it returns that test when the item's element is the test's own
	 * declaration, and otherwise the first descendant with that declaration, or null. Any other
	 * item kind gets the test's path. The root is cast to XXVMComponent.
	 */
	@Override
	public TreePath createPathForItem(HistoryItem item, TreePath searchedExpressionKey, boolean searchExpressionContainsJockers,
			String componentTypeName, IProgressMonitor monitor) {

		if (monitor.isCanceled())
			return null;

		final XXVMComponent root = ((XXVMComponent) XXVMBuilder.INSTANCE.getXVMRootComponent());

		if (root == null)
			return null;

		final IXXVMComponent testComponent = findTestComponent(root,componentTypeName);

		if (testComponent == null)
			return null;

		if (item instanceof VHHistoryItem) {
			IRfNamedElement element = ((VHHistoryItem) item).getObjectQName()
					.toNamedElement(((VHHistoryItem) item).getProject());
			if (element == null)
				return null;
			IRfNamedElement testDeclaration = testComponent.getDeclaration();
			// A specialized class is compared through its generic class, so a test declared as
			// my_test#(T) matches a history item that names my_test.
			if (testDeclaration instanceof RfSpecializedClass)
				testDeclaration = ((RfSpecializedClass) testDeclaration).getGenericClass();
			if (element.equals(testDeclaration)) {
				return toTreePath(testComponent);
			}
			
			final IXXVMComponent componentByDeclaration = findComponentByElement(testComponent.getAllChildren(), element);
			if (componentByDeclaration == null)
				return null;
			return toTreePath(componentByDeclaration);
			
		}

		return toTreePath(testComponent);
	}

	@Override
	public TreePath createRootTreePath(HistoryItem item, TreePath searchedKey, boolean searchExpressionContainsJockers,
			IProgressMonitor monitor) {
		// A null type name makes the first test found under the root the target.
		return createPathForItem(item, searchedKey, searchExpressionContainsJockers, null, monitor);
	}

	/**
	 * Only direct children of the root are examined, and the first child whose declaring class
	 * derives from uvm_test or ovm_test, and whose type name matches when a name is given, wins.
	 */
	private IXXVMComponent findTestComponent(XXVMComponent root,String componentTypeName) {

		final List<IXXVMComponent> children = root.getAllChildren();
		if (children == null || children.isEmpty())
			return null;

		for (final IXXVMComponent child : children) {

			final IRfNamedElement declaration = child.getDeclaration();
			if (!(declaration instanceof RfClass))
				continue;
			RfClass clazz = (RfClass) declaration;
			if (!clazz.isSubClass("uvm_test", true) && !clazz.isSubClass("ovm_test", true))
				continue;
			
			if (componentTypeName != null && !componentTypeName.equals(child.getTypeName()))
					continue;
			
			return child;
		}

		return null;
	}

	/**
	 * The path has a single segment under ROOT, named by the component's type with index 0, and
	 * the component is attached as its element.
	 */
	private TreePath toTreePath(IXXVMComponent xxvmComponent) {
		final TreePath treePath = TreePath.appendSegment(TreePath.ROOT, xxvmComponent.getType(), 0);
		treePath.setElement(xxvmComponent);
		return treePath;
	}
	
	/**
	 * Searches pre-order and depth-first: each component is checked before its subtree, and an
	 * earlier sibling's whole subtree is searched before a later sibling. Declarations are reduced
	 * to their generic class before comparing, as in createPathForItem.
	 */
	private IXXVMComponent findComponentByElement(List<IXXVMComponent> children, IRfNamedElement declarationToSearch) {
		for(IXXVMComponent child : children) {
			IRfNamedElement testDeclaration = child.getDeclaration();
			if (testDeclaration instanceof RfSpecializedClass)
				testDeclaration = ((RfSpecializedClass) testDeclaration).getGenericClass();
			if (declarationToSearch.equals(testDeclaration)) {
				return child;
			}
			IXXVMComponent childChild = findComponentByElement(child.getAllChildren(), declarationToSearch);
			if(childChild != null) {
				return childChild;
			}
		}
		return null;
	}

	@Override
	public String getText(Object element, TreePath... treePath) {		
		if(!(element instanceof XXVMComponent))
			return "";
		
		// For example, a component named env of type my_env gives "env : my_env" when no path is
		// passed or the first path is not TreePath.ROOT, and "my_env" when TreePath.ROOT is passed
		// first.
		if(treePath == null || treePath.length == 0 || treePath[0] != TreePath.ROOT) {
			return ((XXVMComponent) element).getName()+" : "+((XXVMComponent) element).getType();
		} else
			return ((XXVMComponent)element).getType();
	}
	
	@Override
	public boolean isApplicableTo(IProject project) {
		// isApplicableTo and hasChildrenFor ask the same feature query for the project.
		return DVTPlugin.getInstance().getSplash()
				.isFeatureEnabled(project, "F7376");
	}

	@Override
	public boolean hasChildrenFor(IProject project) {
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376");
	}

	/**
	 * Resolves the instance name path in the loaded tree, collecting one breadcrumb segment per
	 * matched level, and returns the component's definition info. The last segment is removed
	 * before the breadcrumb is stored on the definition's file. For example, the path [test, env,
	 * agent] records segments for test, env and agent, and the stored breadcrumb keeps only test
	 * and env.
	 */
	@Override
	public GoToInfo getInstanceMarker(List<String> instanceNamePath, List<String> portsNamePath,
			IProject protectedRegionsProject) {
		
		final List<BreadcrumbSegment> path = new LinkedList<>();
		
		final IXXVMComponent component = findComponentByPath(instanceNamePath, path);
		if(component == null)
			return null;
		
		GoToInfo definitionInfo = component.getDefinitionInfo();
		if(definitionInfo == null)
			return null;
		
		if(!path.isEmpty()) {
			path.remove(path.size()-1);  // drop the segment of the found component itself
		}
		
		updateBreadcrumb(definitionInfo.filePath, protectedRegionsProject, path);

		return definitionInfo;
	}

	/**
	 * Matching starts at the root's children, so the first name must be a direct child of the
	 * root. The method returns null when the builder's root is missing or is not an XXVMComponent.
	 */
	private IXXVMComponent findComponentByPath(List<String> instanceNamePath, List<BreadcrumbSegment> newBreadcrumbData) {
		
		if(!(XXVMBuilder.INSTANCE.getXVMRootComponent() instanceof XXVMComponent rootComponent))
			return null;
		
		return findComponentRecursive(instanceNamePath.iterator(), rootComponent.getAllChildren(), newBreadcrumbData);
		
	}

	/**
	 * Consumes one name per level and takes the first component with that name. It never tries a
	 * later sibling with the same name, so if the rest of the path fails under the first one, the
	 * result is null. An empty path or an empty level also gives null. Segments are added as
	 * levels match, so a failed search can leave a partial list behind; the callers here use the
	 * list only after a successful match.
	 */
	private IXXVMComponent findComponentRecursive(Iterator<String> namePathIterator, List<IXXVMComponent> currentLevelComponents,
			List<BreadcrumbSegment> newBreadcrumdData) {
		
		if(namePathIterator == null || !namePathIterator.hasNext() 
				|| currentLevelComponents == null || currentLevelComponents.isEmpty())
			return null;
		
		final String currentPathName = namePathIterator.next();
		
		for(final IXXVMComponent comp : currentLevelComponents) {
			if(comp.getName() == null || !comp.getName().equals(currentPathName))
				continue;
				
			newBreadcrumdData.add(new BreadcrumbSegment(comp));
			
			if(!namePathIterator.hasNext())
				return comp;
			
			return findComponentRecursive(namePathIterator, comp.getAllChildren(), newBreadcrumdData);
		}
		
		return null;
	}

	@Override
	public boolean hasPortMarker(List<String> instanceNamePath, List<String> portsNamePath, IProject protectedRegionsProject) {
		// Holds exactly when the instance path resolves; the breadcrumb segments collected on the
		// way go into a throwaway list.
		if(findComponentByPath(instanceNamePath, new LinkedList<>()) != null)
			return true;
		
		return false;
	}

	/**
	 * Unlike getInstanceMarker, this keeps the full breadcrumb, including the found component, and
	 * attaches it to the currently edited file rather than to a definition file.
	 */
	@Override
	public void setPortMarkerDefault(List<String> instanceNamePath, List<String> portsNamePath, String currentEditedFile,
			IProject protectedRegionsProject) {
		
		final List<BreadcrumbSegment> path = new LinkedList<>();
		
		final IXXVMComponent component = findComponentByPath(instanceNamePath, path);
		if(component == null)
			return;
		
		updateBreadcrumb(currentEditedFile, protectedRegionsProject, path);
	}

	/**
	 * Looks up the workspace file for the path in the project and stores the breadcrumb as a
	 * session property under the breadcrumb key; Eclipse session properties are held in memory and
	 * are not saved with the workspace. A missing file does nothing, and a CoreException is logged
	 * rather than propagated.
	 */
	protected void updateBreadcrumb(String filePath, IProject project, List<BreadcrumbSegment> newBreadcrumbData) {
		try {
			final IFile file = DVTFileUtils.getInstance().getFile(project, filePath);
			if (file == null)
				return;

			final BreadcrumbInput input = new BreadcrumbInput(project, newBreadcrumbData,
					VHDiagramBreadcrumbUtils.forLanguage(LanguageKind.VLOG).getSerializer());
			file.setSessionProperty(IDVTConstants.VhBreadcrumbWrapperName, input);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Works like getInstanceMarker but returns declaration info instead of definition info, and it
	 * keeps the breadcrumb whole, found component included.
	 */
	@Override
	public GoToInfo getDefaultInstanceMarker(List<String> namePath, List<String> iPortsNamePath, IProject project) {
		final List<BreadcrumbSegment> path = new LinkedList<>();
		
		final IXXVMComponent component = findComponentByPath(namePath, path);
		if(component == null)
			return null;
		
		GoToInfo declarationInfo = component.getDeclarationInfo();
		if(declarationInfo == null)
			return null;
		
		updateBreadcrumb(declarationInfo.filePath, project, path);

		return declarationInfo;
	}

	@Override
	public GoToInfo getTypeMarker(String typeName, IProject project) {
		return null;
	}

	@Override
	public void copyHierarchyPathAction(Object treeElement, Object rootElement) {
	}

	@Override
	public void setVHBreadcrumbData(Object locationElement, IProject project) {
	}

	@Override
	public void setFilteredDefault(boolean flag) {
		// Only stores the flag; hasGUIFilteredTree stays false and setHasGUIFilteredTree does
		// nothing, independent of this value.
		guiFilteredTree = flag;
		
	}

	@Override
	public boolean isFilteredDefault() {
		return guiFilteredTree;
	}

	@Override
	public void clearXVH() {
		XXVMBuilder.INSTANCE.deepCleanVerificationHierarchyElements();
	}

	@Override
	public String getContributorId() {
		// The same id is the key under which fillSettings writes the serialized hierarchy into the
		// run parameters.
		return "ro.evvono.dvt.ui.views.VerificationHierarchyView";
	}

	@Override
	public void initXVH(IProject project,
	        String hierarchyPath) {
	}
	
	/**
	 * Emits an XML header and a version 2 component-hierarchy element, with each root child
	 * appending its own components and connections at one tab of indent. The connections element
	 * is written only when some connection text was produced. When there is no XXVMComponent root,
	 * the result is an empty builder with not even the header.
	 */
	public StringBuilder buildHierarchyXml() {   
	    final StringBuilder sb = new StringBuilder();
	    sb.append("<?xml version='1.0' encoding='UTF-8'?>");
	    sb.append("\n<component-hierarchy version='2'>");

	    StringBuilder components = new StringBuilder();
	    StringBuilder connections = new StringBuilder();

	    final IXXVMComponent root = (XXVMBuilder.INSTANCE.getXVMRootComponent());
	    if(!(root instanceof XXVMComponent))
	        return new StringBuilder();

	    if (((XXVMComponent) root).getAllChildren() != null)
	        for (final IXXVMComponent child : ((XXVMComponent) root).getAllChildren()) {
	            child.appendPath(components, connections, "\t");
	        }

	    if(components.length() != 0) {
	        sb.append(components);
	    }

	    if(connections.length() != 0) {
	        sb.append("\n\t<connections>");
	        sb.append(connections);
	        sb.append("\n\t</connections>");
	    }

	    sb.append("\n</component-hierarchy>\n");

	    return sb;
	}

	@Override
	public void fillSettings(Map<String, String> runParams, String uvmTestSerializedName) {
	    // Without a root component only the empty-model marker is written.
	    if(XXVMBuilder.INSTANCE.getXVMRootComponent() == null) {
		runParams.put(getContributorId(), XVMBuildPhaseXMLParser.EMPTY_MODEL);
		return;
	    }

	    final String tag = getContributorId();
	    final String value = serializeTestHierarchy(uvmTestSerializedName);
	    runParams.put(tag, value);
	}

	/**
	 * Writes a component-hierarchy element holding the root's test children, then a connections
	 * block if any text was produced, then one self-closing xvm-object-affected element per
	 * factory-overridden object, and finally the closing tag. When uvmTestSerializedName is given,
	 * only tests whose type name equals it are written. restoreState reads back the same element
	 * and attribute names.
	 */
	private String serializeTestHierarchy(String uvmTestSerializedName) {
	    StringBuilder stringBuilder = new StringBuilder();
	    StringBuilder connections = new StringBuilder();

	    XXVMBuilder.appendToSBUtils(stringBuilder, "\n", "\t", "<","component-hierarchy",">");

	    IXXVMComponent root = XXVMBuilder.INSTANCE.getXVMRootComponent();
	    if(!(root instanceof XXVMComponent))
	        throw new IllegalStateException("Unknown serialization element!");

	    if(((XXVMComponent) root).getAllChildren() != null) {
	        for(IXXVMComponent child : ((XXVMComponent) root).getAllChildren()) {
	            
	            IRfNamedElement testDeclaration = child.getDeclaration();
	            // A root child whose declaration is not an RfClass aborts the whole serialization,
	            // whereas findTestComponent simply skips such a child.
	            if (!(testDeclaration instanceof RfClass))
	                throw new IllegalStateException("Unable to compute RfClass from element " + child);
	            RfClass clazz = (RfClass) testDeclaration;
	            if (!clazz.isSubClass("uvm_test", true) && !clazz.isSubClass("ovm_test", true))
	                continue;
	                
	            if(uvmTestSerializedName != null && !uvmTestSerializedName.equals(child.getTypeName()))
	                continue;
	            
	            child.appendDetails(stringBuilder,connections,"\t\t");
	        }
	    }

	    if(connections.length() != 0) {
	        XXVMBuilder.appendToSBUtils(stringBuilder,  "\n", "\t", "\t", "<","connections",">");
	        stringBuilder.append(connections);
	        XXVMBuilder.appendToSBUtils(stringBuilder,  "\n", "\t", "\t", "<","/","connections",">");
	    }

	    final Map<String, IXXVMObject> xvmObjectsOverrided = XXVMBuilder.INSTANCE.getXVMObjectsOverrided();
	    if(xvmObjectsOverrided != null && !xvmObjectsOverrided.isEmpty()) {
	        for(Map.Entry<String, IXXVMObject> entry : xvmObjectsOverrided.entrySet()) {
	            final IXXVMObject obj = entry.getValue();

	            final StringBuilder stringBuilder1 = new StringBuilder();
	            // Each object writes its attributes into a separate buffer, and that text is
	            // placed between the element name and the closing slash.
	            obj.appendTo(stringBuilder1);
	            XXVMBuilder.appendToSBUtils(stringBuilder, "\n", "\t", "\t", "<", "xvm-object-affected", stringBuilder1.toString(), "/", ">");
	        }
	        
	        // Both branches close the hierarchy element the same way; the object branch only
	        // returns early.
	        XXVMBuilder.appendToSBUtils(stringBuilder, "\n", "\t", "<","/","component-hierarchy",">");
    
	        return stringBuilder.toString();
	    }

	    XXVMBuilder.appendToSBUtils(stringBuilder, "\n", "\t", "<","/","component-hierarchy",">");
	    
	    return stringBuilder.toString();
	}

	/**
	 * Rebuilds the tree from the direct children of node. Each xvm-component becomes a top
	 * component under a synthetic uvm_root, and its nested ports and components are parsed
	 * recursively. A connections element links ports that were already parsed, and each
	 * xvm-object-affected element adds one overridden object. Every component is registered by its
	 * full name in map, and the results are handed to the builder only after all children have
	 * been read.
	 */
	@Override
	public void restoreState(final Element node, final IProject project, String attr) {
		final NodeList componentsNodes = node.getChildNodes();

		if (componentsNodes == null)
			return;
		
		XXVMComponent parentComponent = null;
		final Map<String, IXXVMComponent> map = new HashMap<>();
		final Map<String, IXXVMObject> objectsOverrided = new LinkedHashMap<>(); // use LinkedHashMap to preserve keys order
		
		final String uvmRootPath = "uvm_root";
		IRfNamedElement uvmRootDeclaration = XVlogContributorUtils
				.getClassByName(XVlogContributorUtils.getVlogProject(project), uvmRootPath);
		// The synthetic root is named by the empty string, has uvm_root as both its type and its
		// sv-type, and takes its go-to info and class from uvm_root resolved in the project, which
		// may be absent.
		final XXVMComponent root = new XXVMComponent("", null, uvmRootPath, uvmRootPath, null, GoToInfo.sourceOf(uvmRootDeclaration),
				null, uvmRootDeclaration, null, false);
		
		for (int i = 0; i < componentsNodes.getLength(); i++) {
			final Node child = componentsNodes.item(i);

			if (child == null || Node.ELEMENT_NODE != child.getNodeType()) {
				continue;
			}

			if ("xvm-component".equals(child.getNodeName())) {
				// parse component attributes


				final NamedNodeMap namedAttr = child.getAttributes();
				// A component without attributes or without full-name is skipped along with its
				// whole subtree, because its children are parsed only after it is built.
				if (namedAttr == null || namedAttr.getLength() == 0) {

					DVTLogger.INSTANCE.logError(DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
							"Unable to compute attributes for root component", "\n\u2007\n"));
					continue;
				}

				final Node createCallAtr = namedAttr.getNamedItem("create-call");
				IXSerializedModelUtils.parseGoToInfo(createCallAtr == null ? "N/A" : createCallAtr.getNodeValue());

				final Node declarationAtr = namedAttr.getNamedItem("declaration-class");
				final Node fullNameAtr = namedAttr.getNamedItem("full-name");
				if (fullNameAtr == null) {

					DVTLogger.INSTANCE.logError(DVTStringUtil.concat(System.lineSeparator(), "*** Error: ", "Unable to find attribute ", "full-name", " for root component", "\n\u2007\n"));
					continue;
				}

				final Node nameAtr = namedAttr.getNamedItem("name");
				final Node svTypeAtr = namedAttr.getNamedItem("sv-type");
				final Node componentTypeAtr = namedAttr.getNamedItem("type");
				final Node namedElementPathAtr = namedAttr.getNamedItem("named-element");
				final Node namedElementClassAtr = namedAttr.getNamedItem("named-element-class");
				
				final Node isFactoryOverridenAtr = namedAttr.getNamedItem("is-factory-overriden");
				// A missing attribute counts as false, and Boolean.parseBoolean accepts only
				// "true", ignoring case.
				boolean isFactoryOverriden = isFactoryOverridenAtr != null ? Boolean.parseBoolean(isFactoryOverridenAtr.getNodeValue()) : false;
				
				// Missing attributes default to the empty string, and missing go-to attributes are
				// parsed from the "N/A" placeholder instead of being left null.
				parentComponent = new XXVMComponent(
						nameAtr == null ? "" : nameAtr.getNodeValue(), 
						IXSerializedModelUtils.splitDottedPath(fullNameAtr.getNodeValue()),
						componentTypeAtr == null ? "" : componentTypeAtr.getNodeValue(), 
						svTypeAtr == null ? "" : svTypeAtr.getNodeValue(),
						IXSerializedModelUtils.parseGoToInfo(createCallAtr == null ? "N/A" : createCallAtr.getNodeValue()), 
						IXSerializedModelUtils.parseGoToInfo(declarationAtr == null ? "N/A" : declarationAtr.getNodeValue()),
						RfElementPath.pathInProject(RfElementPath.fromString(namedElementPathAtr == null ? "" : namedElementPathAtr.getNodeValue()), project),
						RfElementPath.fromString(namedElementClassAtr == null ? "" : namedElementClassAtr.getNodeValue(), XVlogVHViewContributorCommon.class).toNamedElement(project), 
						root,
						isFactoryOverriden
						);
				
        		// The label reflects the time of loading, not the model's own timestamp, and has
        		// the form uvm_diagram_<year>-<month>-<day> <hh:mm:ss>.chd in the system time
        		// zone.
        		final String timestamp = Instant.now().atZone(ZoneId.systemDefault())
        				.format(DateTimeFormatter.ofPattern("u-MM-dd HH:mm:ss"));
        		final String hierarchyFileName = new StringBuilder("uvm_diagram_").append(timestamp).append(".chd").toString();
        		parentComponent.setLabel(hierarchyFileName);

				// parentComponent is overwritten for each xvm-component, so the final addComponent
				// call attaches only the last one parsed to the root, although map keeps them all.
				map.put(fullNameAtr.getNodeValue(), parentComponent);

				// parse child components
				parseChildComponents(child.getChildNodes(), parentComponent, map, project);

			} else if ("connections".equals(child.getNodeName())) {
				// parse connections
				final NodeList connectionsNodes = child.getChildNodes();
				// Connections are looked up in map as parsing goes, so a connections element must
				// come after the components it refers to; a connection that appears earlier logs
				// an error and is dropped.
				for (int m = 0; m < connectionsNodes.getLength(); m++) {
					final Node connectionNode = connectionsNodes.item(m);
					if (connectionNode == null || Node.ELEMENT_NODE != connectionNode.getNodeType()
							|| !"connection".equals(connectionNode.getNodeName())) {
						continue;
					}

					final NamedNodeMap namedAttr = connectionNode.getAttributes();
					if (namedAttr == null || namedAttr.getLength() == 0) {

						DVTLogger.INSTANCE.logError(
								DVTStringUtil.concat(System.lineSeparator(), "*** Error: ", "Unable to load connection source and destination ports", "\n\u2007\n"));
						continue;
					}

					final Node source = namedAttr.getNamedItem("source");
					final Node destination = namedAttr.getNamedItem("destination");

					if (source == null || destination == null) {

						DVTLogger.INSTANCE.logError(DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
								"Unable to load connection attribute source or destination port", "\n\u2007\n"));
						continue;
					}

					String sourceVal = source.getNodeValue();
					String destinationVal = destination.getNodeValue();

					if (sourceVal == null || sourceVal.isEmpty() || destinationVal == null
							|| destinationVal.isEmpty()) {

						DVTLogger.INSTANCE.logError(DVTStringUtil.concat(new Object[] { System.lineSeparator(),
								"*** Error: ", "Unable to load value source or destination port, empty value", "\n\u2007\n" }));
						continue;
					}

					IXXVMComponent sourceComp = map.get(sourceVal);
					IXXVMComponent destinationComp = map.get(destinationVal);
					// Both ends must resolve to port components. A missing name or a non-port
					// component is logged with what was found and then skipped.
					if (!(sourceComp instanceof XXVMPortComponent)) {

						DVTLogger.INSTANCE.logError(DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
								"Could not find source port ", sourceVal, " for connection source=\"", sourceVal, "\" connected to destionation=\"", destinationVal, "\". Expected port type, found ", sourceComp == null ? "null" : sourceComp.getDisplayText() + " of sv-type " + sourceComp.getType(), "\n\u2007\n"));
						continue;
					}
					if (!(destinationComp instanceof XXVMPortComponent)) {

						DVTLogger.INSTANCE.logError(DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
								"Could not find destination port ", destinationVal, " for connection source=\"", sourceVal, "\" connected to destionation=\"", destinationVal, "\". Expected port type, found ", destinationComp == null ? "null" : destinationComp.getDisplayText() + " of sv-type " + destinationComp.getType(), "\n\u2007\n"));
						continue;
					}

					((XXVMPortComponent) sourceComp).addChild((XXVMPortComponent) destinationComp);
				}
				
			} else if ("xvm-object-affected".equals(child.getNodeName())) {
				// parse xvm objects for vh-view

				final NamedNodeMap namedAttr = child.getAttributes();
				if (namedAttr == null || namedAttr.getLength() == 0) {

					DVTLogger.INSTANCE.logError(DVTStringUtil.concat(new Object[] { System.lineSeparator(), "*** Error: ", "Unable to load objects affected by fatory overrides attributes", "\n\u2007\n" }));
					continue;
				}

				final Node nameAtr = namedAttr.getNamedItem("name");
				final Node fullNameAtr = namedAttr.getNamedItem("full-name");
				final Node componentTypeAtr = namedAttr.getNamedItem("type");
				final Node svTypeAtr = namedAttr.getNamedItem("sv-type");
				final Node createCallAtr = namedAttr.getNamedItem("create-call");
				final Node declarationAtr = namedAttr.getNamedItem("declaration-class");
				
				final Node namedElementPathAtr = namedAttr.getNamedItem("named-element");
				final Node namedElementClassAtr = namedAttr.getNamedItem("named-element-class");
				
				
				String name="";
				String fullName="";
				String componentType = "";
				String svType = "";
				GoToInfo createCall = null;
				GoToInfo declaration = null;
				
				// Unlike components, objects leave a missing create-call or declaration as null
				// rather than parsing the "N/A" placeholder.
				IRfNamedElement namedElement = RfElementPath.pathInProject(RfElementPath.fromString(namedElementPathAtr == null ? "" : namedElementPathAtr.getNodeValue()), project).toNamedElement();
				IRfNamedElement namedElementClass = RfElementPath.fromString(namedElementClassAtr == null ? "" : namedElementClassAtr.getNodeValue(), XVlogVHViewContributorCommon.class)
						.toNamedElement(project);
				

				if (nameAtr != null)
					name = nameAtr.getNodeValue();
				if (fullNameAtr != null)
					fullName = fullNameAtr.getNodeValue();
				if (componentTypeAtr != null)
					componentType = componentTypeAtr.getNodeValue();
				if (svTypeAtr != null)
					svType = svTypeAtr.getNodeValue();
				if (createCallAtr != null) {
					createCall = IXSerializedModelUtils.parseGoToInfo(createCallAtr.getNodeValue());
				}
				if (declarationAtr != null) {
					declaration = IXSerializedModelUtils.parseGoToInfo(declarationAtr.getNodeValue());
				}
				
				final XXVMObject obj = new XXVMObject(name, DVTStringUtil.splitLiteral(".", fullName), componentType, svType, namedElement, namedElementClass, createCall, declaration);
				// Objects are keyed by full name. A later object with the same full name replaces
				// the earlier one but keeps the original insertion position in this LinkedHashMap.
				objectsOverrided.put(fullName, obj);
			}
		}
		
		// With no component parsed, nothing is handed to the builder; any connections or objects
		// read are discarded, and the builder keeps its previous state.
		if (parentComponent == null)
			return;
		
		// The four builder calls hand over, in order: the top component under the root, the
		// full-name index, the overridden objects, and finally the root itself.
		XXVMBuilder.INSTANCE.addComponent(root, parentComponent);
		XXVMBuilder.INSTANCE.loadComponents(map);
		XXVMBuilder.INSTANCE.loadXObjects(objectsOverrided);
		XXVMBuilder.INSTANCE.loadRootComponent(root);
	}

	/**
	 * Parses the xvm-port and xvm-component elements among the given nodes and ignores any other
	 * element. Each one is registered in map by full name, where a duplicate overwrites the
	 * earlier entry, and is attached to its parent through the builder. Only components recurse,
	 * so anything nested inside a port is never read.
	 */
	private void parseChildComponents(final NodeList componentNodes, IXXVMComponent parentComponent,
			Map<String, IXXVMComponent> map, IProject project) {
		if (componentNodes == null || componentNodes.getLength() == 0)
			return;

		XConsoleRegistry.getConsole(project, false, false);

		for (int i = 0; i < componentNodes.getLength(); i++) {
			final Node component = componentNodes.item(i);

			if (component == null || Node.ELEMENT_NODE != component.getNodeType())
				continue;

			if (!"xvm-port".equals(component.getNodeName()) && !"xvm-component".equals(component.getNodeName()))
				continue;

			final boolean isPort = "xvm-port".equals(component.getNodeName());

			// parse component attributes
			final NamedNodeMap namedAttr = component.getAttributes();
			if (namedAttr == null || namedAttr.getLength() == 0) {

				DVTLogger.INSTANCE.logError(DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
						"Unable to load ", isPort ? "port" : "component", " attributes", "\"\n\u2007\n"));
				continue;
			}
			
			final Node createCallAtr = namedAttr.getNamedItem("create-call");
			final Node declarationAtr = namedAttr.getNamedItem("declaration-class");
			final Node fullNameAtr = namedAttr.getNamedItem("full-name");
			if (fullNameAtr == null) {

				DVTLogger.INSTANCE.logError(DVTStringUtil.concat(System.lineSeparator(), "*** Error: ",
						"Unable to find ", isPort ? "port" : "component ", "full-name",
						" attribute", "\"\n\u2007\n"));
				continue;
			}

			final Node nameAtr = namedAttr.getNamedItem("name");
			final Node svTypeAtr = namedAttr.getNamedItem("sv-type");
			final Node componentTypeAtr = namedAttr.getNamedItem("type");
			final Node namedElementPathAtr = namedAttr.getNamedItem("named-element");
			final Node namedElementClassAtr = namedAttr.getNamedItem("named-element-class");

			final Node isFactoryOverridenAtr = namedAttr.getNamedItem("is-factory-overriden");
			boolean isFactoryOverriden = isFactoryOverridenAtr != null ? Boolean.parseBoolean(isFactoryOverridenAtr.getNodeValue()) : false;
			
			XXVMComponent comp = null;
			if (isPort) {
				comp = new XXVMPortComponent(
						nameAtr == null ? "" : nameAtr.getNodeValue(), 
						IXSerializedModelUtils.splitDottedPath(fullNameAtr.getNodeValue()),
						componentTypeAtr == null ? "" : componentTypeAtr.getNodeValue(), 
						svTypeAtr == null ? "" : svTypeAtr.getNodeValue(),
						IXSerializedModelUtils.parseGoToInfo(createCallAtr == null ? "N/A" : createCallAtr.getNodeValue()),
						IXSerializedModelUtils.parseGoToInfo(declarationAtr == null ? "N/A" : declarationAtr.getNodeValue()), 
						RfElementPath.pathInProject(RfElementPath.fromString(namedElementPathAtr == null ? "" : namedElementPathAtr.getNodeValue(), XVlogVHViewContributorCommon.class),
								project),
						RfElementPath.fromString(namedElementClassAtr == null ? "" : namedElementClassAtr.getNodeValue(), XVlogVHViewContributorCommon.class).toNamedElement(project), 
						parentComponent,
						isFactoryOverriden);
			} else {
				comp = new XXVMComponent(
						nameAtr == null ? "" : nameAtr.getNodeValue(), 
						IXSerializedModelUtils.splitDottedPath(fullNameAtr.getNodeValue()),
						componentTypeAtr == null ? "" : componentTypeAtr.getNodeValue(), 
						svTypeAtr == null ? "" : svTypeAtr.getNodeValue(),
						IXSerializedModelUtils.parseGoToInfo(createCallAtr == null ? "N/A" : createCallAtr.getNodeValue()),
						IXSerializedModelUtils.parseGoToInfo(declarationAtr == null ? "N/A" : declarationAtr.getNodeValue()),
						RfElementPath.pathInProject(RfElementPath.fromString(namedElementPathAtr == null ? "" : namedElementPathAtr.getNodeValue(), XVlogVHViewContributorCommon.class),
								project),
						RfElementPath.fromString(namedElementClassAtr == null ? "" : namedElementClassAtr.getNodeValue(), XVlogVHViewContributorCommon.class).toNamedElement(project), 
						parentComponent,
						isFactoryOverriden);
			}

			map.put(fullNameAtr.getNodeValue(), comp);
			XXVMBuilder.INSTANCE.addComponent(parentComponent, comp);

			if (!isPort) {
				parseChildComponents(component.getChildNodes(), comp, map, project);
			}
		}
	}

	/**
	 * Returns true when the component is null or carries no name, declaration, named element or definition.
	 */
	protected boolean isMissingComponent(IXXVMComponent candidate) {
		if (candidate == null)
			return true;

		// A component counts as present as soon as any one of the four values is non-null.
		if (candidate.getName() == null && candidate.getDeclaration() == null
				&& candidate.getNamedElement() == null && candidate.getDefinitionInfo() == null)
			return true;

		return false;
	}

	/**
	 * Returns null when the root is not an XXVMComponent or has a null or empty child list, and
	 * otherwise its first child.
	 */
	protected IXXVMComponent getFirstChild(IXXVMComponent root) {
		if (!(root instanceof XXVMComponent)) return null;


		if (((XXVMComponent)root).getAllChildren() == null || ((XXVMComponent)root).getAllChildren().isEmpty())
			return null;

		return ((XXVMComponent)root).getAllChildren().get(0);
	}

	@Override
	public boolean isXVHEnabled() {
		// Reports true exactly when the builder currently holds a root component.
		if (((XXVMComponent) XXVMBuilder.INSTANCE.getXVMRootComponent()) != null) {
			return true;
		}
		return false;
	}

	@Override
	public void resetView() {
		computed = false;
		guiFilteredTree = false;
	}

	@Override
	public void activate() {
		// The builder's hierarchy is cleared before the view flags and the builder's computed flag
		// are reset.
		clearXVH();
		resetView();
		XXVMBuilder.INSTANCE.resetIsComputed();
	}

	@Override
	public boolean handleSelectionChanged(SelectionChangedEvent event) {
		// Only selection events raised by the hierarchy view or its ports view are claimed.
		if (event.getSource() instanceof VerificationHierarchyView
		        || event.getSource() instanceof VerificationHierarchyPortsView) {
			return true;
		}
		return false;
	}

	@Override
	public Object adaptElement(Object data) {
		// The data must be an InspectViewUpdateEvent, because it is cast without a check, and only
		// WRAPPER events are handled. The result is null unless the wrapped element has a project
		// that passes the feature check and is a component. In that case a snippet input is built
		// from the component's definition info.
		if(((InspectViewUpdateEvent)data).getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER)
			return null;
		
		final IDVTElementWrapper wrapper = (IDVTElementWrapper) ((InspectViewUpdateEvent)data).getPayload();
		final IProject rfProject = wrapper.getProject();
		if(rfProject == null)
			return null;
		
		if(!isApplicableTo(rfProject))
			return null;
		
		if(!(wrapper.getRfElement() instanceof IXXVMComponent))
			return null;
		
		return DVTInspectViewUtils.getInstance().simpleSnippetInput(rfProject,
				new InspectViewGoToInfo(((IXXVMComponent)wrapper.getRfElement()).getDefinitionInfo()), 0);
	}
}
