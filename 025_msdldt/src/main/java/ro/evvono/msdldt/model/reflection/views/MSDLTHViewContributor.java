/*
 * Supplies the MSDL side of a type hierarchy view: it turns a class found from a view-update event
 * into a tree of wrappers for the hierarchy pane and a flat list of member wrappers for the
 * members pane. getInput is the entry point; it checks the event and project, then builds the
 * members list and either rebuilds it or builds the hierarchy, as the configurator asks. The
 * hierarchy comes either from a supertype walk, where parents and interfaces hang under the class,
 * or from a subtype walk of children re-rooted under the chain of parent classes. Wrappers are
 * grayed when a tracked function or constraint is missing from a class. The fHasGUIFilteredMembers
 * flag is reset by getInput, set while members are filtered, and passed into the returned
 * THViewInput.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.dvt.ui.views.typehierarchy.THViewInput;
import ro.evvono.dvt.ui.views.typehierarchy.THViewInputConfigurator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfExtendDuplicate;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfScopeUtil;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;
import ro.evvono.msdldt.model.reflection.util.NullProtectedList;
import ro.evvono.msdldt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.ui.editor.MSDLEditor;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Holds one shared label provider and one flag that is rewritten on each getInput call, so an
 * instance keeps state between calls.
 */
public class MSDLTHViewContributor implements ITHViewContributor
{
	/**
	 * Used both to render nodes and to produce the text that string matchers and GUI filters test,
	 * so filtering and display see the same labels.
	 */
	private THViewLabelProvider fLabelProvider = new THViewLabelProvider();
	
	@Override
    public LanguageKind getLanguageKind()
    {
	    return LanguageKind.MSDL;
    }
    

	@Override
    public boolean adaptsTo(Object adapted)
    {
	    // Only wrappers created by this contributor are claimed; other wrappers are left to other
	    // language contributors.
	    return adapted instanceof RfTreeElementWrapper;
    }

	@Override
    public DVTBaseLabelProvider getLabelProvider(Object wrapper)
    {
	    return fLabelProvider;
    }

	@Override
    public String getComment(Object wrapper)
    {
		RfNamedElement namedElement = getNamedElement(wrapper);
		// Newlines in the comment are replaced by spaces so it shows on one line; a wrapper with
		// no named element yields an empty string rather than null.
		return namedElement == null ? "" : DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " ");
    }
	
	private RfNamedElement getNamedElement(Object wrapper)
	{
		// Both checks return null, so callers treat foreign wrappers and unnamed elements the same
		// way.
		if (!(wrapper instanceof RfTreeElementWrapper))
			return null;
		if (!(((RfTreeElementWrapper)wrapper).getRfElement() instanceof RfNamedElement))
			return null;
		return (RfNamedElement) ((RfTreeElementWrapper)wrapper).getRfElement();
	}
	
	@Override
	public RfNamedElementActionHyperlink getActionHiperlink(IProject project, Object dataContainer)
	{
		// Each guard returns null, and gotoElement then does nothing, so an unsupported selection
		// simply opens nothing.
		if (!(dataContainer instanceof GotoDataContainer))
			return null;
		GotoDataContainer gtContainer = (GotoDataContainer) dataContainer;
		IDVTElementWrapper wrapper = gtContainer.getWrapper();
		if (!(wrapper instanceof RfTreeElementWrapper))
			return null;
		Object element = ((RfTreeElementWrapper) wrapper).getRfElement();
		if (element == null)
			return null;
		RfNamedElementActionHyperlink actionHyperlink = null;

		// A def element is swapped for its scope owner, so the link opens the enclosing named
		// element rather than the def.
		if (element instanceof RfDefElement) 
		{
			element = ((RfDefElement)element).getScopeOwner();
		}
		if (element instanceof RfNamedElement) 
		{
			actionHyperlink = RfUtils.createOpenAction((RfNamedElement) element, project, null);
		}
		return actionHyperlink;
	}

	@Override
    public void gotoElement(IProject project, Object dataContainer)
    {
		// Navigation reuses getActionHiperlink, so both calls follow the same rules for which
		// element is opened.
		RfNamedElementActionHyperlink actionHyperlink = getActionHiperlink(project, dataContainer);
		if (actionHyperlink == null)
			return;
		actionHyperlink.open();
	}


	@Override
    public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher)
    {
		// Returns false for anything this contributor did not wrap and for wrapped elements that
		// are not named.
		if (!(element instanceof RfTreeElementWrapper))
			return false;
		Object rfElement = ((IDVTElementWrapper)element).getRfElement();
		if (!(rfElement instanceof RfNamedElement))
			return false;
		// A string matcher takes priority over any reference data: only the rendered label is
		// tested.
		if (matcher != null)
			return ViewsUtils.matches(matcher, fLabelProvider.getText(element));
		// When an update event is the reference, only structs can match, and they match by simple
		// name; two same-named structs in different scopes would both be selected.
		if (referenceData instanceof UpdateViewEvent) 
		{
			if (!(rfElement instanceof RfStruct)) 
			{
				return false;
			}
			IRfClassType classType = (IRfClassType)rfElement;
			IRfClassType eventClassType = getClazz((UpdateViewEvent) referenceData);
			if (eventClassType == null) 
			{
				return false;
			}
			return classType.getName().equals(eventClassType.getName()); 
		} else if (referenceData instanceof RfTreeElementWrapper) 
		{
			// A reference wrapper needs both sides to be structs; the comparison is again by name,
			// not by identity.
			Object refElement = ((RfTreeElementWrapper)referenceData).getRfElement();
			if (!(rfElement instanceof RfStruct)) 
			{
				return false;
			}
			if (!(refElement instanceof RfStruct)) 
			{
				return false;
			}
			IRfClassType clazz = (IRfClassType)rfElement;
			IRfClassType refClazz = (IRfClassType)refElement;
			return clazz.getName().equals(refClazz.getName());
		} 
		else 
		{
			// With no matcher and no known reference type, every named element is selectable.
			return true;
		}
    }

	
	private IRfClassType getClazz(UpdateViewEvent event)
	{
		// Resolves the class named by the event inside the event's project; an inaccessible
		// project or one with no reflection model yields null.
		IProject project = Utils.getBatchProjectFor(event.getProjectName());
		if (!project.isAccessible())
			return null;
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null)
			return null;
		
		return getClassType(rfProject, event.getElementName(), (List<RfNameTypeScopeHelper>)event.getElementScope());
	}
	
	
	/**
	 * Resolves the scope from its scope helpers, then looks for a struct named elementName inside
	 * it. If no such struct exists but the scope itself is a class type, the scope is used as the
	 * result. Any exception during lookup gives null, so callers only ever see a class or null.
	 */
	private IRfClassType getClassType(RfProject project, String elementName, List<RfNameTypeScopeHelper> elementScope)
	{
		
		try {
			
			IRfScopeElement scope = RfScopeUtil.getScopeElementOfDef(project, elementScope);
			if (scope == null || !(scope instanceof IRfScope))
				return null;
	
			// The member filter is a one-element set holding RfStruct, so only struct members by
			// that name are considered.
			IRfClassType candidate = (IRfClassType) ((RfNamedElement) scope).getLocalMember(null, 
					new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(RfStruct.class)), elementName, null);
			if (scope instanceof IRfClassType && candidate == null)
				candidate = (IRfClassType) scope;
			return candidate;
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Builds the hierarchy pane data: resolves the class, builds the tree, then prunes it with the
	 * matcher if one is given. An unresolved class or a null tree both give an empty list.
	 */
	private List<IDVTElementWrapper> getHierarchyData(RfProject project, StringMatcher matcher, boolean triggeredForQuickView,
			String elementName, int elementType, List<RfNameTypeScopeHelper> elementScope, UpdateJob updateJob)
	{
		String memberName = null;
		// Type 4 marks a function and 4096 a constraint; both flags are set whatever the view, but
		// the member name to track is only set for quick views.
		boolean isFunction = elementType == 4;
		boolean isConstraint = elementType == 4096;
		if (triggeredForQuickView && (elementType == 4
			|| elementType == 4096)) // class members (functions or constraints; for fields it is not needed
		{
			// Only the quick view tracks a member; in the full view memberName stays null, so no
			// member lookup takes place.
			memberName = elementName;
		}

		IRfClassType candidate = getClassType(project, elementName, elementScope);

		if (candidate == null)
			return new ArrayList<IDVTElementWrapper>();

		List<IDVTElementWrapper> hData = getHierarchy(candidate, memberName, isFunction, isConstraint, updateJob);

		if (hData == null)
			return new ArrayList<IDVTElementWrapper>();
		if (matcher != null)
		{
			filterInput(hData, matcher, updateJob);
		}
		return hData;
	}
	
	/**
	 * Returns a list whose nodes carry the whole tree. With the supertype preference, the class is
	 * the root and its parents and interfaces are its children. Otherwise subtypes are added under
	 * the class and the class is then wrapped under its parent chain. With the subtype preference,
	 * that chain is walked back down to the class again. Errors are logged and whatever was built
	 * so far is returned.
	 */
	public List<IDVTElementWrapper> getHierarchy(IRfClassType classType, String elementName, boolean isFunction, boolean isConstraint, UpdateJob updateJob) 
	{
		if (classType == null)
			return null;
		List<IDVTElementWrapper> result;
		result = new ArrayList<IDVTElementWrapper>();
		try {
			RfTreeElementWrapper root = new RfTreeElementWrapper(classType);
			// Marks the requested class so the view can highlight it among parents and children.
			root.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
			// supertype logic
			if (PrefConst.getTHViewShowSupertype())
			{
				// The supertype tree is returned at once, so the subtype preference below has no
				// effect in this mode.
				getRecursiveClassParentsSupertype(root, updateJob, isFunction, elementName);
				result.add(root);
				return result;
			}
			// subtype logic
			getRecursiveClassChildren(new HashSet<IRfClassType>(), root, classType, updateJob, isFunction, isConstraint, elementName);
			// The returned root is now the topmost parent class; with no parent it is still the
			// original wrapper.
			root = getRecursiveClassParents(root, classType, updateJob, isFunction, isConstraint, elementName);
			result.add(root);
			if (PrefConst.getTHViewShowSubtype()) {
				// Walks down first children from the top parent until it reaches the node named
				// like the class. Example: for C extends B extends A, the lists seen are [A], then
				// [B], then [C], and [C] is returned, so the parents are hidden. If a children
				// list is null before a match, the loop ends with tempResult null and null is
				// returned.
				List<IDVTElementWrapper> tempResult = result;
				if (tempResult.isEmpty()) {
					return result;
				}
				IDVTElementWrapper newRoot;
				do {
					if (ViewsUtils.isCanceled(updateJob)) {
						return result;
					}
					// Index 0 suffices because each wrapper built by getRecursiveClassParents has
					// exactly one child, the wrapper below it.
					newRoot = tempResult.get(0);
					if (newRoot == null ){
						return result;
					}
					if (newRoot.getRfElement() instanceof RfNamedElement) {
						Object rfElement = newRoot.getRfElement();
						if (rfElement == null) {
							return result;
						}
						String name = ((RfNamedElement)rfElement).getName(); 
						if (name == null) {
							return result;
						}
						if (name.equals(classType.getName())) {
							break;
						}
					}
				} while ( ( tempResult = newRoot.getChildren() ) != null);
				result = tempResult;
				return result;
			}
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return result;
		}
	}
	
	
	
	/**
	 * Builds the supertype tree under root: the parent class becomes a child node, recursively,
	 * and the class's interfaces are added after it. When a function is tracked, any parent class
	 * without a local method of that name is grayed but still kept.
	 */
	private void getRecursiveClassParentsSupertype(RfTreeElementWrapper root, UpdateJob updateJob, boolean isFunction, String functionName) {

		if(ViewsUtils.isCanceled(updateJob)) return;
		
		IRfClassType classType = (IRfClassType)root.getRfElement();
		// parents
		IRfClassType parentClass = classType.getParentClass();
		if (parentClass != null)
		{
			RfTreeElementWrapper parentClassWrapper = new RfTreeElementWrapper(parentClass);
			
			if (isFunction) {
				RfMethod method = (RfMethod) parentClass.getLocalMember(RfPackage.TOP_DETERMINANT, SemanticUtils.METHOD_KINDS,
						functionName, null);
				if (method == null)
					parentClassWrapper.setGrayIcon(true);
			}
			getRecursiveClassParentsSupertype(parentClassWrapper, updateJob, isFunction, functionName);
			// The parent's subtree is completed before it is attached, so root's children are
			// ordered parent class first, then interfaces.
			root.addChild(parentClassWrapper);
		}
		
		// parent interfaces
		if(classType.getParentInterfaces() != null) {
			getRecursiveInterfaceClassParentsSupertype(root, updateJob, isFunction, functionName);
		}
	}
	
	/**
	 * Adds the class's parent interfaces, sorted by name, as children of root, and recurses so
	 * each interface lists its own parent interfaces. Interfaces lacking the tracked method are
	 * grayed.
	 */
	private void getRecursiveInterfaceClassParentsSupertype(RfTreeElementWrapper root, UpdateJob updateJob, boolean isFunction, String functionName) {
		IRfClassType classType = (IRfClassType)root.getRfElement();
		if(classType.getParentInterfaces() == null)
			return;
		
		// The interfaces are copied into a new list before sorting, so the class's own collection
		// is not reordered.
		List<IRfClassType> parent_interfaces = new ArrayList<IRfClassType>(classType.getParentInterfaces());
		
		/*Sort interfaces before being added to the model*/
		Collections.sort(parent_interfaces, CLASS_INTERFACE_COMPARATOR);
	
		for (IRfClassType interfaze : parent_interfaces)
		{
			if(ViewsUtils.isCanceled(updateJob)) return;
			RfTreeElementWrapper interfaceWrapper = new RfTreeElementWrapper(interfaze);
			
			if (isFunction) {
				RfMethod method = (RfMethod) interfaze.getLocalMember(RfPackage.TOP_DETERMINANT, SemanticUtils.METHOD_KINDS,
						functionName, null);
				if (method == null)
					interfaceWrapper.setGrayIcon(true);
			}
			getRecursiveInterfaceClassParentsSupertype(interfaceWrapper, updateJob, isFunction, functionName);
			root.addChild(interfaceWrapper);
		}
		
	}
	
	/**
	 * Orders class types by String.compareTo on their names, which is case-sensitive, so "Zeta"
	 * sorts before "alpha".
	 */
	private static final Comparator<IRfClassType> CLASS_INTERFACE_COMPARATOR = new Comparator<IRfClassType>()
	{
		public int compare(IRfClassType c1, IRfClassType c2)
		{
			return c1.getName().compareTo(c2.getName());
		};
		
	};
	
	/**
	 * Adds the sorted subclasses of classType under root, recursively. visited holds the classes
	 * on the current path; reaching one of them again adds a marker node instead of looping. When
	 * a constraint is tracked, children whose constraint block is missing or has no defs are
	 * grayed.
	 */
	private void getRecursiveClassChildren(Set<IRfClassType> visited, RfTreeElementWrapper root, 
			IRfClassType classType, UpdateJob updateJob, boolean isFunction, boolean isConstraint, String name)
	{
		Collection<IRfClassType> children = classType.getChildren();
		
		// A leaf class returns here before the cycle check; since it has no children, no loop can
		// start from it.
		if (children == null || children.isEmpty())
			return;
		
		List<IRfClassType> childrenList = new ArrayList<IRfClassType>(children);
		Collections.sort(childrenList, CLASS_INTERFACE_COMPARATOR);
		
		// Cycle detection runs on every call, including when a function or constraint is tracked.
		boolean circularInheritance = visited.contains(classType);
		if (circularInheritance)
		{
			root.addChild(new RfTreeElementWrapper(new RfDummyElement("[...recurrence detected]"))); 
			return;
		}
		visited.add(classType);
		for (IRfClassType child : childrenList)
		{
			if(ViewsUtils.isCanceled(updateJob)) return;
			RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(child);
			
			if (isConstraint) {
				RfBlock constraint =
					(RfBlock) child.getLocalMember(null, Collections.singleton(RfBlock.class), name, null);
				if (constraint == null || constraint.hasNoDefs(false))
					childWrapper.setGrayIcon(true);
			}
			
			// Each child gets its own copy of visited, so only ancestors on the same path count as
			// a cycle. A class reached through two sibling branches is shown in both, not reported
			// as recurrence.
			getRecursiveClassChildren(new HashSet<IRfClassType>(visited), childWrapper, child, updateJob, isFunction, isConstraint, name);
			// While a function or constraint is tracked, a grayed child with no remaining children
			// adds nothing and is dropped; grayed classes that lead to matches are kept.
			if ((isFunction || isConstraint) && !childWrapper.hasChildren() && childWrapper.isGrayIcon()) continue;
			root.addChild(childWrapper);
		}
	}
	
	/**
	 * Wraps root under each parent class in turn, so the result is a chain from the topmost parent
	 * down to the original node with its subtree. The visited set stops the walk when a parent
	 * repeats, so a parent cycle ends the chain instead of looping.
	 */
	private RfTreeElementWrapper getRecursiveClassParents(RfTreeElementWrapper root, IRfClassType classType, 
			UpdateJob updateJob, boolean isFunction, boolean isConstraint, String name)
	{
		IRfClassType parent = classType;
		Set<IRfClassType> visited = new HashSet<IRfClassType>();
		visited.add(classType);
		while ( (parent = parent.getParentClass()) != null && visited.add(parent))
		{
			RfTreeElementWrapper parentClassWrapper = new RfTreeElementWrapper(parent);

			// Only constraints gray parent wrappers here; a tracked function leaves parents
			// ungrayed in this chain.
			if (isConstraint) {
				RfBlock constraint =
					(RfBlock) parent.getLocalMember(null, Collections.singleton(RfBlock.class), name, null);
				if (constraint == null || constraint.hasNoDefs(false))
					parentClassWrapper.setGrayIcon(true);
			}
			parentClassWrapper.addChild(root);
			root = parentClassWrapper;
		}
		return root;
		
		
	}

	
	/**
	 * Post-order pruning: children are filtered first, then a node stays if it still has children
	 * or its own label matches. Example: if class A has child B and only B matches, B stays and A
	 * stays as B's parent; if neither matches, both go.
	 */
	private void filterInput(List<IDVTElementWrapper> input, StringMatcher matcher, UpdateJob updateJob)
	{

		List<IDVTElementWrapper> toRemove = new ArrayList<IDVTElementWrapper>();
		for (IDVTElementWrapper wrapper : input)
		{
			// Returning on cancel leaves the list partly filtered, because removals happen only at
			// the end of this loop.
			if(ViewsUtils.isCanceled(updateJob)) return;
			//filter children if available
			if (wrapper.getChildren() != null && !wrapper.getChildren().isEmpty())
				filterInput((List<IDVTElementWrapper>) wrapper.getChildren(), matcher, updateJob);
			// members filter: called after recursive filterInput
			if ((wrapper.getChildren() != null && !wrapper.getChildren().isEmpty()) ||
					ViewsUtils.matches(matcher, fLabelProvider.getText(wrapper)))
				continue;
				toRemove.add(wrapper);
		}
		// Removal is done after iterating to avoid changing the list while the for-each loop walks
		// it.
		input.removeAll(toRemove);
	}


	
	/**
	 * Builds the members pane data for the resolved class. A null class gives an empty list from
	 * getMembersWrappers; with a matcher, only members whose plain names match are kept, unlike
	 * the hierarchy filter, which tests labels.
	 */
	private List<IDVTElementWrapper> getMembersData(RfProject project, StringMatcher matcher, String elementName, int elementType, List<RfNameTypeScopeHelper> elementScope,
			UpdateJob updateJob)
	{
		IRfClassType classType = getClassType(project, elementName, elementScope);
		
		List<IDVTElementWrapper> membersData = getMembersWrappers(classType, updateJob);
		
		List<IDVTElementWrapper> filteredMembers = new ArrayList<IDVTElementWrapper>();
		if (matcher != null)
		{
			for (IDVTElementWrapper element : membersData)
			{
				// A cancel returns an empty list rather than a partly filtered one.
				if(ViewsUtils.isCanceled(updateJob)) return new ArrayList<IDVTElementWrapper>();
				String name = "";
				if (element.getRfElement() instanceof RfNamedElement)
					name = ((RfNamedElement)element.getRfElement()).getName();
				if (name == null)
					continue;
				if (ViewsUtils.matches(matcher, name))
					filteredMembers.add(element);
			}
			membersData = filteredMembers;
		}
		return membersData;
	}
	
	
	/**
	 * Set during getMembersWrappers when a GUI filter other than a preference hides a member;
	 * getInput resets it first and passes it to THViewInput.
	 */
	private boolean fHasGUIFilteredMembers;

	/**
	 * Collects fields and then methods, optionally inherited ones, orders them, drops those hidden
	 * by GUI filters or the public-only preference, and wraps the rest. With sort by category,
	 * fields come first and then methods, each group sorted by name; otherwise all members are
	 * sorted together. Errors are logged and the list built so far is returned.
	 */
	public List<IDVTElementWrapper> getMembersWrappers(IRfClassType clazz, UpdateJob updateJob) 
	{
		
		List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
		
		try {
			if (clazz == null)
				return result;

			final NullProtectedList<RfNamedElement> elements = new NullProtectedList<RfNamedElement>();
			LexicalSorter lexicalSorter = new LexicalSorter();

			if (PrefConst.getTHViewSortByCategory()) {
				// fields
				NullProtectedList<RfNamedElement> fields = new NullProtectedList<RfNamedElement>();
				// Fields are gathered into their own list so they can be sorted apart from methods
				// before being appended.
				getFields(fields, (RfNamedElement) clazz);
				RfNamedElement[] sorted = fields.toArray(new RfNamedElement[fields.size()]);
				Arrays.sort(sorted, lexicalSorter);
				elements.addAll(Arrays.asList(sorted));
			} else
				getFields(elements, (RfNamedElement) clazz);

			if (PrefConst.getTHViewSortByCategory()) {
				// functions
				NullProtectedList<RfNamedElement> methods = new NullProtectedList<RfNamedElement>();
				getFunctions(methods, (RfNamedElement) clazz);
				RfNamedElement[] sorted = methods.toArray(new RfNamedElement[methods.size()]);
				Arrays.sort(sorted, lexicalSorter);
				elements.addAll(Arrays.asList(sorted));
			} else
				getFunctions(elements, (RfNamedElement) clazz);

			if(!PrefConst.getTHViewSortByCategory())
				Collections.sort(elements,lexicalSorter);
		
			for (RfNamedElement namedElement : elements) {
				if(ViewsUtils.isCanceled(updateJob)) return result;
	
				// The label is passed as a lambda, so a wrapper is only built and rendered if the
				// filter asks for the text.
				DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPE_HIERARCHY_MEMBERS, namedElement, () -> fLabelProvider.getText(new RfTreeElementWrapper(namedElement)));
				if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					// Members hidden by a preference filter do not raise the flag; only other
					// filter results do.
					if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.PREFERENCE)
						fHasGUIFilteredMembers = true;
					continue;
				}
	
				// With the public-only preference, members that are not declarable are skipped.
				if (PrefConst.getTHViewShowOnlyPublic() && !namedElement.isDeclarable())
					continue;
	
				RfTreeElementWrapper wrapper = new RfTreeElementWrapper(namedElement, true);
				result.add(wrapper);
			}
			
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return result;
		}

	}

	/**
	 * Appends RfField members of scope to result, descending into extend duplicates so fields
	 * added by extensions appear with the class's own. With the inherited preference, the walk
	 * continues up the parent class chain, appending each parent's fields after the child's.
	 */
	private void getFields(List<RfNamedElement> result, RfNamedElement scope)
	{
		Collection<RfNamedElement> members = scope.getChildMembers();
		if (members != null && !members.isEmpty()) {
			for (RfNamedElement member : members)
			{
				// extend
				if (member instanceof RfExtendDuplicate) {
					getFields(result, member);
					continue;
				}
				if (member instanceof RfField)
					result.add(member);
			}
		}
		boolean showInherited = PrefConst.getTHViewShowAllInherited();
		if (!showInherited)
			return;

		if (scope instanceof IRfClassType && ((IRfClassType) scope).getParentClass() != null) {
			getFields(result, (RfNamedElement) ((IRfClassType) scope).getParentClass());
		}
	}
	
	
	/**
	 * Same walk as getFields but collecting RfMethod members, again descending into extend
	 * duplicates and, with the inherited preference, up the parent chain.
	 */
	private void getFunctions(List<RfNamedElement> result, RfNamedElement scope)
	{
		Collection<RfNamedElement> members = scope.getChildMembers();
		
		if(members != null && !members.isEmpty())
			for (RfNamedElement member : members)
			{
				// extend
				if (member instanceof RfExtendDuplicate) {
					getFunctions(result, member);
					continue;
				}
			
				if (member instanceof RfMethod)
					result.add(member);
			}		
		boolean showInherited = PrefConst.getTHViewShowAllInherited();
		if (!showInherited)
			return;
		
		if(scope instanceof IRfClassType && ((IRfClassType)scope).getParentClass() != null)
		{
			getFunctions(result, (RfNamedElement) ((IRfClassType)scope).getParentClass());
		}
	}

	
	/**
	 * Each guard returns an empty input that still carries the reset flag, so the view always gets
	 * a non-null result.
	 */
	@Override
	public THViewInput getInput(THViewInputConfigurator inputConfig) 
	{
		RfNamedElement namedElement = null;
		List<IDVTElementWrapper> hierarchyElements = new ArrayList<IDVTElementWrapper>();
		List<IDVTElementWrapper> memberElements = new ArrayList<IDVTElementWrapper>();
		// Reset before any filtering so a value from an earlier call never leaks into this input.
		fHasGUIFilteredMembers = false;

		try
		{
			if (!(inputConfig.getHistoryItem() instanceof UpdateViewEvent))
				return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);
			if (!inputConfig.getHistoryItem().getLanguage().equals(LanguageKind.MSDL))
				return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);

			final UpdateViewEvent ev = (UpdateViewEvent) inputConfig.getHistoryItem();

			String projectName = ev.getProjectName();
			IProject project = Utils.getBatchProjectFor(projectName);
			
			if (!project.isAccessible() || !project.hasNature("ro.evvono.msdldt.msdlnature"))
				return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);
			// A project without this feature enabled gets the same empty input as a non-MSDL
			// project.
			if(!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C"))
				return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);
			
			// Outside the quick view, only events of type 64 are handled; this is the type
			// createHistoryItemForWrapper passes for class wrappers.
			if (!inputConfig.isTriggeredForQuickView() && ev.getElementType() != 64)
				return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);

		
			// Members are always computed first; the branch below either computes them again or
			// adds the hierarchy, so the hierarchy is never built when only members are updated.
			memberElements = getMembersData(rfProject, inputConfig.getMembersStringMatcher(),  
					ev.getElementName(), ev.getElementType(), (List<RfNameTypeScopeHelper>)ev.getElementScope(), inputConfig.getUpdateJob());
			
			
			if (inputConfig.getUpdateOnlyMembers())
				memberElements = getMembersData(rfProject, inputConfig.getMembersStringMatcher(),
						ev.getElementName(), ev.getElementType(), (List<RfNameTypeScopeHelper>) ev.getElementScope(), inputConfig.getUpdateJob());
			else
				hierarchyElements = getHierarchyData(rfProject, inputConfig.getHierarchyStringMatcher(),
						inputConfig.isTriggeredForQuickView(),
						ev.getElementName(), ev.getElementType(), (List<RfNameTypeScopeHelper>) ev.getElementScope(), inputConfig.getUpdateJob());
			// namedElement is never assigned here, so the input always carries a null element.
			return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only after an exception, returning whatever lists were filled before it.
		return new THViewInput(namedElement, hierarchyElements, memberElements, fHasGUIFilteredMembers);
	}

	
	/**
	 * Finds the element at the cursor and turns a class, method or constraint block into a
	 * view-update event. Fields are mapped to their type, and methods are dropped when
	 * ignoreMethods is set. Any failure is logged and gives null.
	 */
	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int cursorOffset, boolean ignoreMethods)
	{
		try {
			if (!(editor instanceof MSDLEditor))
				return null;
			MSDLEditor pssEditor = (MSDLEditor) editor;

			final IEditorInput editorInput = pssEditor.getEditorInput();
			if (editorInput == null)
				return null;
			IFile file = (IFile) editorInput.getAdapter(IFile.class);
			if (file == null)
				return null;
			IProject project = file.getProject();
			if (project == null)
				return null;

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return null;

			IDocumentProvider documentProvider = pssEditor.getDocumentProvider();
			if (documentProvider == null)
				return null;
			IDocument document = documentProvider.getDocument(editorInput);
			if (document == null)
				return null;

			IRfNamedElement element = null;
			RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(pssEditor, document, cursorOffset);
			if (elementAndScope != null && elementAndScope.getNamedElement() != null) 
			{
				element = elementAndScope.getNamedElement();
			} 
			else 
			{
				// if point to a def or in whitespace look for class
				RfFileDef fileDef = rfProject.getFile(file);
				// An offset outside the document makes getChar throw, which the catch below turns
				// into null. At offset 0 the preceding character is taken as a space.
				char achar = document.getChar(cursorOffset);
				char bchar = cursorOffset > 0 ? document.getChar(cursorOffset - 1) : ' ';
				// When the cursor touches whitespace on either side, the enclosing function or
				// class of the scope at that offset is used instead.
				if (fileDef != null && (Character.isWhitespace(bchar) || Character.isWhitespace(achar))) 
				{
					RfDefElement lineScope = fileDef.getScope(cursorOffset);
					element = MSDLQuickViewersUtil.getInstance().getEnclosingFunctionOrClass(lineScope, true);
				}
			}
			if (element == null)
				return null;
			if (element instanceof RfField) // field; show field class
			{
				// A field itself is not shown; its associated type is used, which may be null and
				// then falls through to return null.
				element = ((RfField) element).getAssociatedType();
			}

			if ( (element instanceof IRfClassType || element instanceof RfMethod || (element instanceof RfBlock 
				&& ((RfBlock)element).getKind() == BlockKind.CONSTRAINT))) 
			{
				// Non-methods always pass; methods pass only when ignoreMethods is false.
				if (!(element instanceof RfMethod) || !ignoreMethods)
					return MSDLQuickViewersUtil.createViewUpdateEvent((RfNamedElement) element, project,
							2);
					
			}
			return null;
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * Builds a history item only for wrappers around class types. The label joins project,
	 * enclosing scope and class name; for example project p, scope pkg and class C give "[p] pkg
	 * :: C", or "[p] C" with no enclosing scope.
	 */
	@Override
	public HistoryItem createHistoryItemForWrapper(IDVTElementWrapper wrapper, IProject project, int updateHistory)
	{
		
		try {
			if (!(wrapper instanceof RfTreeElementWrapper))
				return null;
			RfTreeElementWrapper treeElementWrapper = (RfTreeElementWrapper) wrapper;
	
			Object namedElement = treeElementWrapper.getRfElement();
			if (namedElement == null || !(namedElement instanceof IRfClassType))
				return null;
	
			IRfClassType rfClass = (IRfClassType)namedElement;
			List<RfNameTypeScopeHelper> scope = RfScopeUtil.getDefOfScopeElement(rfClass); 
			String text = "[" + project.getName() + "] " + (rfClass.getEnclosingScope() == null ? "" : rfClass.getEnclosingScope().getName() + " :: ")
					+ rfClass.getName();
			// Type 64 is passed here, the same type getInput requires outside the quick view.
			return MSDLQuickViewersUtil.createViewUpdateEvent(text, project.getName(),
					rfClass.getName(), scope, 64, updateHistory);
			
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	
	/**
	 * Orders members by String.compareTo on their names, used for both the per-category and the
	 * combined sort.
	 */
	private static class LexicalSorter implements Comparator<RfNamedElement>
	{
		@Override
		public int compare(RfNamedElement o1, RfNamedElement o2)
		{
			String name1 = o1.getName();
			String name2 = o2.getName();
			return name1.compareTo(name2);
		}
	}

	/**
	 * The override action is not supported for this language, so it does nothing and its menu
	 * entry is never offered.
	 */
	@Override
    public void overrideMethod(IDVTElementWrapper hierarchyWrapper, IDVTElementWrapper memberWrapper)
    {
		// N/A
    }
    
	@Override
	public boolean canShowOverrideMethodMenuEntry(IDVTElementWrapper hierarchyWrapper, IDVTElementWrapper memberWrapper)
	{
		// N/A
		return false;
	}


	/**
	 * Always false, so predefined elements are never forced into view by this contributor.
	 */
	@Override
	public boolean shouldOverrideShowPredefined(
			IDVTElementWrapper element) {
		// N/A
		return false;
	}
}
