/*
 * Builds the C/C++ Language Browser tree from a project's CDT index (PDOM) and serves the members
 * list shown for a selected tree node. getInput checks the preconditions, then computeChildren
 * holds a PDOM read lock while wrap walks each linkage recursively: type-like nodes become tree
 * children, and all other child nodes become member lists stored in the static fMembersMap. Nodes
 * hidden by GUI filters are dropped and flagged on the input. After the walk, anonymous types
 * referred to by typedefs are cloned under those typedefs and then removed from their own parents.
 * getInput clears fMembersMap first, so getMembersInput only finds members registered during the
 * latest build.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.dom.IPDOMVisitor;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPNamespace;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexLocationFactory;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.CCoreInternals;
import org.eclipse.cdt.internal.core.pdom.IPDOM;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMBinding;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMLinkage;
import org.eclipse.cdt.internal.ui.indexview.IndexLabelProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.cdt.ui.guifilters.CDTGUIFilterMatcher;
import ro.evvono.dvt.cdt.utils.CDTUtils;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.ComplexFilter;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInput;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Contributor class for Language Browser view.
 */
public class CDTTypesViewContributor extends BaseTypesViewContributor {

	/**
	 * A map that stores for each class, the list of its members that will be displayed in Members View.
	 * It is filled when the tree for the project is built in <code>getInput</code> method. 
	 */
	private static Map<RfTreeElementWrapper, ArrayList<IDVTElementWrapper>> fMembersMap = 
		new HashMap<RfTreeElementWrapper, ArrayList<IDVTElementWrapper>>();

	/**
	 * Kept false, so wrap records anonymous types and typedefs that alias them, and
	 * computeChildren moves those types under their aliases; setting it true skips both steps.
	 */
	private static final Boolean DISABLE_SHOW_ANON_UNDER_ALIASES = false;

	/** 
	 * Constructs a <code>CDTTypesViewContributor</code>
	 */
	public CDTTypesViewContributor() {
		// sets a label provider for the main tree and a label provider for the members
		super(new TypesViewLabelProvider(), new TypesViewLabelProvider());
	}

	@Override
	public TypesViewInput getInput(TypesViewInputConfigurator inputConfigurator) {
		// first clear the members list(we recompute it)
		fMembersMap.clear();

		// Each early return hands back this empty input, so the view shows nothing for non-C/C++
		// projects, uncollected projects or a busy indexer.
		TypesViewInput input = TypesViewInput.emptyInput();
		IProject project = inputConfigurator.getProject();
		if(project == null) {
			return input;
		}

		// only do this for C/C++ projects
		if (!DVTNature.hasNature(project, "ro.evvono.dvt.cdt.cppextnature"))
			return input;

		//do not parse something that was not collected 
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F6370705F657874")) {
			return input;
		}

		// work only if indexer is idle
		if (!CCorePlugin.getIndexManager().isIndexerIdle()){
			// The tree is read straight from the index, so it is built only while the indexer is
			// idle.
			return input;
		}


		// Temporary holder: its children and its fMembersMap entry are moved to the language root
		// below once the walk succeeds.
		RfTreeElementWrapper  rootWrapper = new RfTreeElementWrapper();
		rootWrapper.setProject(project);

		try {
			// Any failure during the walk is only logged, so whatever was gathered before it is
			// still shown.
			computeChildren(rootWrapper, inputConfigurator, input);
		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}

		// Both the type children and the root's own members must be empty for the view to be shown
		// as empty.
		if((rootWrapper.getChildren() == null || rootWrapper.getChildren().isEmpty()) &&
				(fMembersMap.get(rootWrapper) == null || fMembersMap.get(rootWrapper).isEmpty())) { //nothing found
			return TypesViewInput.emptyInput();
		}
		else {
			// Add language element
			String labelInfo = "";

			// filterTree yields -1 when no filter is active; with 12 of 40 types matching, the
			// label becomes "[12/40 types]", and otherwise it reads "[40 types]".
			int nofFilteredTypes = filterTree(rootWrapper, inputConfigurator);
			if(nofFilteredTypes != -1){
				labelInfo = new StringBuilder("[").append(nofFilteredTypes).append("/").
						append(input.getNrTypes()).append(" types").
						append("]").toString();	
				input.setNrNotFilteredTypes(nofFilteredTypes);
			}
			else{
				labelInfo = new StringBuilder("[").append(input.getNrTypes()).append(" types").
						append("]").toString();
			}
			// The visible root's label is the C/C++ view name followed by the type count, e.g. the
			// view name then " [12/40 types]".
			RfTreeElementWrapper langRoot = new RfTreeElementWrapper(new CDTLanguageElement(
					new StringBuilder(String.valueOf(LanguageKind.CPP.VIEW_NAME)).append(" ").append(labelInfo).toString()));

			langRoot.addChildren(rootWrapper.getChildren());

			// Members are re-keyed from the temporary root to the visible root so getMembersInput
			// can find them from the wrapper the view actually holds.
			fMembersMap.put(langRoot, fMembersMap.get(rootWrapper));
			fMembersMap.remove(rootWrapper);

			rootWrapper = langRoot;
		}
		input.setElements(Arrays.asList(new IDVTElementWrapper[]{rootWrapper}));
		return input;

	}

	/**
	 * Filters the already built tree. It uses the GUI filter from the Language Browser's configuration.
	 * @return	the number of not-filtered types. If configurator or root is null
	 * 			or the view is not filtered, it returns -1.
	 */
	private int filterTree(RfTreeElementWrapper root, TypesViewInputConfigurator viewConfigurator) {
		// Also treated as "not filtered", so the caller falls back to the plain type count.
		if(root == null || viewConfigurator ==null) {
			return -1;
		}
		
		// if user does not want to filter
		if(!viewConfigurator.getTreeAccessor().isFiltered()) {
			return -1;
		}

		// do the actual filtering
		ComplexFilter filter = new ComplexFilter(viewConfigurator.getTreeAccessor(), true) {
			@Override
			public boolean shouldSkipCount(IDVTElementWrapper node) {
				if(!(node.getRfElement() instanceof IPDOMNode)) {
					return true;
				}
				return CDTTypesViewContributor.this.shouldSkipCount( (IPDOMNode)node.getRfElement() );
			}
		};
		ViewsUtils.matchesFilter(root, filter, viewConfigurator.getProgressMonitor());

		// matchCount holds the number of counted nodes that passed the filter during the walk
		// above.
		return filter.matchCount;
	}

	@Override
	public MembersViewInput getMembersInput(Object element, StringMatcher matcher) {
		// try to retrieve the cached list of members
		ArrayList<IDVTElementWrapper> members = fMembersMap.get(element);
		// Only wrappers built by wrap or clone have entries; elements with no member list get an
		// empty, unflagged result.
		if(members == null || !(element instanceof RfTreeElementWrapper)) {
			return new MembersViewInput(Collections.emptyList(), false);
		}

		boolean hasGUIFilteredMembers = false;
		IProject project = ((RfTreeElementWrapper)element).getProject();
		// Filters are read once per call and applied to every member.
		List<GUIFilter> filters = DVTViewManager.getFilters(project);
		// if there are members, see if there are some that need to be hidden
		ArrayList<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
		for(IDVTElementWrapper wrapper :  members) {
			RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper)wrapper;
			if (!(rfWrapper.getRfElement() instanceof IPDOMNode)) continue;
			IPDOMNode ipdomNode = (IPDOMNode)rfWrapper.getRfElement();
			String pathToElem = null;
			try {
				IIndexName indexName = CDTUtils.indexNameFromPDOMNode(ipdomNode);
				pathToElem = getFullPathFromIndexName(indexName);
			} catch (CoreException e) {
				// A member whose file cannot be resolved is dropped from the result.
				DVTLogger.INSTANCE.logError(e);
				continue;
			}
			// Without a path, the GUI filter is skipped and the member is checked only against the
			// name matcher.
			if(pathToElem != null) {
				DVTGUIFilterMatcher.GUIFilterResult result2 = CDTGUIFilterMatcher.filterElement(ipdomNode, pathToElem, filters, IndexLabelProvider.getText(ipdomNode), ViewSet.ViewName.TYPES, project);
				// Any result other than NOT_FILTERED hides the member and sets the flag, so the
				// view can indicate that members were hidden.
				if (result2 != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					hasGUIFilteredMembers = true;
					continue;
				}
			}

			// here is the filtering with camel case regex
			if(!ViewsUtils.matches(matcher, wrapper.toString())) {
				continue;
			}
			result.add(wrapper);
		}

		return new MembersViewInput(result,hasGUIFilteredMembers);

	}

	/**
	 * Follows name, file and location in turn, and yields null as soon as any step is missing; the
	 * result is the location's workspace-relative path, which CDT gives as null for files outside
	 * the workspace.
	 */
	private String getFullPathFromIndexName(IIndexName indexName) throws CoreException {
		if (indexName == null) {
			return null;
		}
		IIndexFile indexFile = indexName.getFile();
		if(indexFile == null) {
			return null;
		}
		IIndexFileLocation indexFilelocation = indexFile.getLocation();
		if (indexFilelocation == null) {
			return null;
		}
		return indexFilelocation.getFullPath();
	}

	@Override
	public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
		gotoElement(project, element);
	}

	@Override
	protected IRfKind getNamedKind(IRfNamedElement e) {
		return null;
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
		try {
			// Every failure, including a non-wrapper argument, ends quietly with nothing opened;
			// exceptions are logged.
			if(!(wrapper instanceof RfTreeElementWrapper)) return;
			RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) wrapper;
			if (!(rfWrapper.getRfElement() instanceof IPDOMNode)) {
				return;
			}
			IPDOMNode pdomNode = (IPDOMNode) rfWrapper.getRfElement();
			IIndexName name = CDTUtils.indexNameFromPDOMNode(pdomNode);
			showInEditor(name);

		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void showInEditor(IIndexName name) throws CModelException, PartInitException, CoreException {
		if(name == null) return;
		// The index location is turned into a workspace path; files that are not accessible in the
		// workspace are not opened.
		IPath path = IndexLocationFactory.getPath(name.getFile().getLocation());
		if(path == null) return;
		IWorkbenchPage m_page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IFile m_file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		if (!m_file.isAccessible()) return;
		// Opens the file in the CDT C/C++ editor by its editor id, then selects the name's range.
		ITextEditor m_editor = (ITextEditor) IDE.openEditor(m_page, m_file, "org.eclipse.cdt.ui.editor.CEditor" );
		if(m_editor == null) return;

		int offset = name.getNodeOffset();
		int length = name.getNodeLength();
		try {
			if(length == -1) {
				// the offset holds a line number; select the whole line
				IDocument document = m_editor.getDocumentProvider().getDocument(m_editor.getEditorInput());
				int line = offset;
				offset = document.getLineOffset(line);
				length = document.getLineLength(line);
			}
			m_editor.selectAndReveal(offset, length);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
		return null;
	}

	@Override
	public boolean isSelectable(Object element, Object parent, final StringMatcher matcher) {
		// The language root is never selectable, and when a matcher is given, the label text must
		// match it.
		if(!(element instanceof RfTreeElementWrapper))  return false;
		IDVTElementWrapper wrapper = (IDVTElementWrapper)element;
		Object rf_element = wrapper.getRfElement();

		if(rf_element == null) return false;
		if(rf_element instanceof CDTLanguageElement) return false; //language root element

		if(matcher != null) {
			if(!ViewsUtils.matches(matcher, getLabelProvider(element).getText(element))) return false;
		}

		return true;
	}



	/**
	 * Utility visitor for gathering the children of an element on which we visit.
	 */
	private static class ChildrenCollector implements IPDOMVisitor {
		/** The list of nodes. */
		private ArrayList<IPDOMNode> fNodes = new ArrayList<IPDOMNode>();

		/**
		 * Constructs a <code>ChildrenCollector</code>
		 */
		public ChildrenCollector() {
		}

		@Override
		public void leave(IPDOMNode node) throws CoreException {
		}

		@Override
		public boolean visit(IPDOMNode node) throws CoreException {
			// Returning false stops the descent, so the collector gathers only the direct
			// children; wrap and hasFilteredSearchedLocalMember do the recursion themselves.
			fNodes.add(node);
			return false;
		}

		/**
		 * Returns the list of member nodes.
		 */
		public List<IPDOMNode> getNodes() {
			return fNodes;
		}
	}

	@SuppressWarnings("unchecked")
	private void computeChildren(RfTreeElementWrapper rootWrapper, TypesViewInputConfigurator configurator, final TypesViewInput input) throws CoreException, InterruptedException {
		// get the ICProject representing the project being processed
		ICProject cproject = CoreModel.getDefault().getCModel().getCProject(configurator.getProject().getName());
		if (cproject == null) { 
			return;
		}

		// Get the PDOM of the project
		final IPDOM pdom = CCoreInternals.getPDOMManager().getPDOM(cproject);
		// The lock is taken before the try block, so the finally block releases it only after it
		// was actually acquired; every PDOM read in wrap and the migration happens while it is
		// held.
		pdom.acquireReadLock();

		final Map<String, RfTreeElementWrapper> anonymousTypes = new HashMap<String, RfTreeElementWrapper>();
		final Map<RfTreeElementWrapper, String>  typedefsToAnonymousTypes = new LinkedHashMap<RfTreeElementWrapper, String> (); // need to use linked map, so that items are iterated in order of insertion

		try {
			// Each linkage becomes a top-level child of the root and is walked depth-first.
			for(IPDOMNode ipdomNode : pdom.getLinkageImpls()) {
				wrap(rootWrapper, ipdomNode, anonymousTypes, typedefsToAnonymousTypes, configurator, input);
			} 

			if (!DISABLE_SHOW_ANON_UNDER_ALIASES) {
				// here we migrate the possible anon types / aliases under the aliases
				migrateAnonTypesUnderAliases(anonymousTypes, typedefsToAnonymousTypes);
			}
		} finally {
			pdom.releaseReadLock();
		}

	}

	private  void migrateAnonTypesUnderAliases(final Map<String, RfTreeElementWrapper> anonymousTypes,
			final Map<RfTreeElementWrapper, String> typedefsToAnonymousTypes) {

		Set<RfTreeElementWrapper>  swappedAnonymousWrappers = new HashSet<RfTreeElementWrapper>();

		// transform caller to array, so as to iterate in the inverse order
		ArrayList<RfTreeElementWrapper> reversedKeySet = new ArrayList<RfTreeElementWrapper>(typedefsToAnonymousTypes.keySet());
		// A typedef registered later is handled first; when such a typedef lies inside an
		// anonymous type, it receives its copied children before that enclosing type is cloned
		// under an outer alias, so the outer copy carries them too.
		Collections.reverse(reversedKeySet);

		reversedKeySet.forEach(typedefWrapper -> {
			// Typedefs that already have tree children keep them and receive no copy.
			if (typedefWrapper.hasChildren()) {
				return;
			}
			
			ArrayList<IDVTElementWrapper> members = fMembersMap.get(typedefWrapper);

			if (members != null && !members.isEmpty()) {
				// anonymous typedef members will only be rendered if no native members are present
				return;
			}

			// The key is the aliased type's label, so anonymous types whose labels are identical
			// share a key, and the one registered last wins.
			String hash = typedefsToAnonymousTypes.get(typedefWrapper);
			RfTreeElementWrapper swap = anonymousTypes.get(hash);
			if (swap == null) {
				return;
			}

			// Recorded so that the original anonymous wrapper is detached once all typedefs are
			// processed; detaching it earlier would hide it from other typedefs that alias the
			// same type.
			swappedAnonymousWrappers.add(swap);

			// Deep copies are attached because a wrapper can have only one parent, while several
			// typedefs may alias the same anonymous type.
			typedefWrapper.addChildren(clone(swap.getChildren(), swappedAnonymousWrappers));

			fMembersMap.put(typedefWrapper, (ArrayList) clone( fMembersMap.get(swap), swappedAnonymousWrappers) );

		});

		// now independently, remove the swapped anonymous wrappers from their parents
		swappedAnonymousWrappers.forEach(anonWrapper -> {
			// Clones of swapped wrappers were added to the set in clone, so copies nested inside
			// other copies are detached from their new parents as well.
			RfTreeElementWrapper parent = anonWrapper.getParent();
			if (parent == null)  return;

			parent.removeChild(anonWrapper);
		});

	}


	/**
	 * Recursive copy of a wrapper list; a null list stays null, and each copy wraps the same PDOM
	 * element.
	 */
	private <T extends IDVTElementWrapper> List<T> clone(List<T> children, Set<RfTreeElementWrapper> swappedAnonymousWrappers) {
		if (children == null) {
			return null;
		}

		ArrayList<T> result = new ArrayList<T> (children.size());
		children.forEach(child -> {
			RfTreeElementWrapper childClone = new RfTreeElementWrapper(child.getRfElement());
			childClone.addChildren(clone(child.getChildren(), swappedAnonymousWrappers));

			// The copy shares the original's member list rather than copying it, so
			// getMembersInput shows the same members for both.
			fMembersMap.put(childClone, fMembersMap.get(child));

			if (swappedAnonymousWrappers.contains(child)) {
				// mark the clone as swapped as well
				swappedAnonymousWrappers.add(childClone);
			}

			((ArrayList) result).add(childClone);
		});

		return result;
	}




	/**
	 * Shared by the type counter in wrap and by the filter count in filterTree, so both totals
	 * skip the same kinds of nodes.
	 */
	private boolean shouldSkipCount(IPDOMNode el) {

		// namespaces and linkages are not counted as types
		if (el instanceof ICPPNamespace
				||
				el instanceof PDOMLinkage
				) {
			return true;
		}
		return false;
	}

	private void wrap(RfTreeElementWrapper rootWrapper, IPDOMNode ipdomNode, Map<String, RfTreeElementWrapper> anonymousTypes, Map<RfTreeElementWrapper, String> typedefsToAnonymousTypes,
			TypesViewInputConfigurator configurator, TypesViewInput input) {
		if(rootWrapper == null) {
			return;
		}
		IIndexName indexName = CDTUtils.indexNameFromPDOMNode(ipdomNode);
		// Bindings that have no index name are left out, together with their whole subtree.
		if (ipdomNode instanceof PDOMBinding && indexName == null) {
			return;
		}
		IProject project = rootWrapper.getProject();
		if(project == null) {
			return;
		}
		RfTreeElementWrapper rfElementWrapper = new RfTreeElementWrapper(ipdomNode);
		rfElementWrapper.setProject(project);

		if (!DISABLE_SHOW_ANON_UNDER_ALIASES) {
			// Anonymous types are keyed by label; a typedef aliasing one is mapped to that same
			// key so the migration can pair them after the walk.
			if (isAnonymousType(ipdomNode)) {
				anonymousTypes.put(hash(ipdomNode), rfElementWrapper);
			}
			else if (ipdomNode instanceof ITypedef) {
				//handle the typedef case (IPDOMTypedef)
				IType aliasedTo = ((ITypedef) ipdomNode).getType();

				if (aliasedTo instanceof IPDOMNode) {
					if (isAnonymousType((IPDOMNode) aliasedTo)) {
						typedefsToAnonymousTypes.put(rfElementWrapper, hash((IPDOMNode) aliasedTo));
					}
				}  
			}
		}


		// The accessor describes the element being searched for in the view, used below when a
		// node is hidden.
		IRfFilterableTreeAccessor view = configurator.getTreeAccessor();
		// get the absolute file system path of the resource
		if(indexName != null) {
			try {
				String fullPath = getFullPathFromIndexName(indexName);

				if(fullPath != null) {
					String pathToElem = null;
					// The workspace path is converted to a file-system location, which is the form
					// the GUI filter matches against.
					IFile resourceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromOSString(fullPath));
					IPath fileLocation = resourceFile.getLocation();
					if(fileLocation != null) {
						pathToElem = fileLocation.toOSString();
					}
					List<GUIFilter> filters = DVTViewManager.getFilters(project);
					// If the file has no local location, the node is neither filtered nor flagged
					// and is added normally.
					if(pathToElem != null) { // else we will not filter anything
						DVTGUIFilterMatcher.GUIFilterResult result = CDTGUIFilterMatcher.filterElement(ipdomNode, pathToElem, filters,getLabelProvider(rfElementWrapper).getText(ipdomNode), ViewSet.ViewName.TYPES, project);
						if(result !=  DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED){
							// Before hiding the node, the code records whether the searched
							// element is the node itself or one of its descendants, so the view
							// can report that the search hit something filtered.
							if(!input.isSearchedElementFiltered()) {
								if(ViewsUtilsCommon.matchesAccessor(rfElementWrapper, view)) {
									input.setSearchedElementFiltered(true);
								}
								else {
									ChildrenCollector collector = new ChildrenCollector();
									ipdomNode.accept(collector);
									if(!collector.getNodes().isEmpty()) {
										input.setSearchedElementFiltered(hasFilteredSearchedLocalMember(ipdomNode, view));
									}
								}
							}

							// now it is time to set the GUI filtered flag
							input.setHasGUIFilteredElements(true);

							// A filtered node is not added, not counted and not walked.
							return;
						}
					}
				}
			} catch (Exception e1) {
				// On any failure here, the node falls through and is added unfiltered.
				DVTLogger.INSTANCE.logError(e1);
			}
		}
		else{
			// Nodes without an index name, such as linkages, are filtered by label only, with no
			// path.
			List<GUIFilter> filters = DVTViewManager.getFilters(project);
			DVTGUIFilterMatcher.GUIFilterResult result = CDTGUIFilterMatcher.filterElement(ipdomNode, null, filters,getLabelProvider(rfElementWrapper).getText(ipdomNode), ViewSet.ViewName.TYPES, project);
			if(result !=  DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED){
				if(!input.isSearchedElementFiltered()) {
					if(ViewsUtilsCommon.matchesAccessor(rfElementWrapper, view)) {
						input.setSearchedElementFiltered(true);
					}
					else {
						try {
							ChildrenCollector collector = new ChildrenCollector();
							ipdomNode.accept(collector);
							if(!collector.getNodes().isEmpty()) {
								input.setSearchedElementFiltered(hasFilteredSearchedLocalMember(ipdomNode, view));
							}
						} catch (CoreException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}

				// now it is time to set the GUI filtered flag
				input.setHasGUIFilteredElements(true);

				return;
			}
		}

		if (!shouldSkipCount(ipdomNode)) {
			input.incrementNrTypes();
		}

		// The node is attached before its children are walked, so nested types hang beneath it.
		rootWrapper.addChild(rfElementWrapper);
		try {
			ChildrenCollector collector = new ChildrenCollector();
			ipdomNode.accept(collector);
			ArrayList<IDVTElementWrapper> memberWrappers = new ArrayList<IDVTElementWrapper>();
			for(IPDOMNode childNode : collector.getNodes()) {
				// Stopping early leaves the member list gathered so far unstored for this node.
				if(configurator.shouldStop()) {
					return ;
				}
				// Class types, other types, namespaces and linkages recurse as tree nodes;
				// everything else is collected as a member of this node.
				if(isMember(childNode)) {
					RfTreeElementWrapper memberWrapper = new RfTreeElementWrapper(childNode);
					memberWrapper.setProject(project);
					memberWrappers.add(memberWrapper);
				}
				else {
					wrap(rfElementWrapper,childNode, anonymousTypes, typedefsToAnonymousTypes, configurator, input);
				}
			}
			// Empty lists are not stored, so getMembersInput treats such nodes as having no
			// members.
			if(!memberWrappers.isEmpty()) {
				fMembersMap.put(rfElementWrapper, memberWrappers);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Depth-first search through all descendants for a node that the accessor matches; a failure
	 * to read the children counts as not found.
	 */
	private boolean hasFilteredSearchedLocalMember(IPDOMNode parentElement, IRfFilterableTreeAccessor view) {
		ChildrenCollector collector = new ChildrenCollector();
		try {
			parentElement.accept(collector);
		} catch (CoreException e1) {
			DVTLogger.INSTANCE.logError(e1);
			return false;
		}
		List<IPDOMNode> childElements = collector.getNodes();
		if(childElements.isEmpty()) {
			return false;
		}
		for(IPDOMNode element : childElements) {
			RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element);
			if(ViewsUtilsCommon.matchesAccessor(wrapper, view)) {
				return true;
			}
			if(hasFilteredSearchedLocalMember(element, view)) {
				return true;	
			}
		}
		return false;
	}

	/**
	 * Returns the key under which an anonymous type is stored: its index label.
	 */
	private String hash(IPDOMNode ipdomNode) {
		// Two distinct anonymous types with the same label text produce the same key.
		return IndexLabelProvider.getText(ipdomNode);
	}

	/**
	 * Returns whether the node is a typedef that aliases an anonymous type.
	 */
	private boolean getAssociatedType(IPDOMNode node) {
		// True only for a typedef whose aliased type is a PDOM node with an anonymous-style label,
		// the same test wrap performs inline.
		if (!(node instanceof ITypedef)) {
			return false;
		}

		IType aliasedTo = ((ITypedef) node).getType();
		if (!(aliasedTo instanceof IPDOMNode)) {
			return false;
		}

		return isAnonymousType((IPDOMNode) aliasedTo);
	}

	private boolean isAnonymousType(IPDOMNode node) {
		// A label that both starts with "{" and ends with "}" marks the node as an anonymous type.
		String text = IndexLabelProvider.getText(node);
		if (text.startsWith("{") && text.endsWith("}")) {
			return true;
		}

		return false;
	}

	
	@Override
	public IRfKind getKind(String rfKindValue) {
		return null;
	}

	/**
	 * Checks whether the given element is a member of another element (e.g. variable, function call etc)
	 * @param element
	 * @return true if element is a member
	 */

	private boolean isMember(Object element) {
		if(element instanceof ICPPClassType) { // these are member
			// The switch returns false for struct, union and class keys, and any other key then
			// falls into the IType check below, which also returns false, so no class type is ever
			// a member.
			switch(((ICPPClassType)element).getKey()) {
			case ICPPClassType.k_struct: return false;
			case ICPPClassType.k_union: return false;
			case ICPPClassType.k_class: return false;
			}
		}

		if(element instanceof IType) return false;
		if(element instanceof ICPPNamespace) return false;
		if(element instanceof ILinkage) return false;

		return true;
	}


}
