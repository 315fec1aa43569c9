/*
 * Builds the tree for a coverage view of one project. The tree runs from packages to the structs
 * that hold cover groups, then to the cover groups (events with a non-internal cover layer) and
 * their cover items. getInput checks the project, then toWrappers collects the GUI-filtered
 * packages and structs. toWrappersRecursive then walks the model, wraps what survives and drops
 * branches with nothing left; after that come search matching, counting, sorting and an optional
 * language root. The four counters and fHasGUIFilteredElements are instance state that each
 * getInput call rewrites, so calls on one instance must not overlap. The other methods serve the
 * view: comment text, navigation, selectability and the shared label provider.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTEPackageGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.pssdt.model.reflection.elaboration.coverage.CoverageViewInput;
import ro.evvono.pssdt.model.reflection.elaboration.coverage.CoverageViewInputConfigurator;
import ro.evvono.pssdt.model.reflection.elaboration.coverage.ICoverageViewContributor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Base mplementation for Coverage view contributors<br>
 * Implementing this class for creating e version of the Coverage view.
 *
 * @see ICoverageViewContributor
 */
public abstract class AbstractECoverageViewContributor implements ICoverageViewContributor {
	
	/** to be used when creating labels for tree items (so item label can be ID aware) */
	private CoverageViewLabelProvider fLabelProvider;

	// count ecargroup and ecoveritems
	private int fNrTotalCoverGroups = 0;// used in statistic to count how many coverGroups are without filter
	/**
	 * Counts the cover group wrappers still in the tree after search matching, through
	 * countCoverGorupsAndItems; the language root label shows it against the total as
	 * "shown/total" when the two differ.
	 */
	private int fNrNotFilteredCoverGroups = 0;
	private int fNrTotalCoverItems = 0;//  used in statistic to count how many coverItems are without filter
	private int fNrNotFilteredCoverItems = 0;
	/**
	 * Set to true whenever a GUI filter drops a cover group or cover item, or drops a cover group
	 * because of a filtered parent; getInput resets it and passes it on in the result.
	 */
	private boolean fHasGUIFilteredElements;

	/**
	 * This is called from this class's constructor, so an implementation runs before the
	 * subclass's own fields are initialised and must not read them.
	 */
	public abstract IEPluginConfig getPluginConfig();
	
	public AbstractECoverageViewContributor() {
		// One label provider per contributor; the GUI filters, search matching, sorting and
		// isSelectable all use it, so each sees the same labels.
		fLabelProvider = new CoverageViewLabelProvider(getPluginConfig());
	}
	
	@Override
	public String getComment(Object wrapper) {

		RfNamedElement elem = getNamedElement(wrapper);
		if(elem == null)
			return "";
		
		
		// Newlines in the element comment become spaces, so the comment shows on one line.
		return DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, elem.getComment(), " ");
	}
	
	private RfNamedElement getNamedElement(Object wrapper) {
		
		// Returns null for anything that is not a wrapper, or that wraps an unnamed element;
		// getComment then gives an empty string.
		if(!(wrapper instanceof AbstractRfTreeElementWrapper)   )
			return null;
		
		if(!(((AbstractRfTreeElementWrapper)wrapper).getRfElement() instanceof RfNamedElement))
			return null;
		
		return (RfNamedElement) ((AbstractRfTreeElementWrapper)wrapper).getRfElement();
	}
	
	@Override
	public void gotoElement(IProject project, Object wrapper) {
		
		if( ! (wrapper instanceof AbstractRfTreeElementWrapper) )
			return;
		
		Object element = ((AbstractRfTreeElementWrapper)wrapper).getRfElement();
		
		if(element == null || !(element instanceof RfNamedElement) )
			return;
		
		RfNamedElement namedElement = (RfNamedElement)element;
		
		RfNamedElementActionHyperlink action = null;
		// For an event, the first RfCoverLayer among its layers is opened when it has one;
		// otherwise the event itself is opened, as for any other named element.
		if(namedElement instanceof RfEvent) {
			
			RfDefElement coverLayerElement = null;
			for(RfDefElement currentDefElem: ((RfEvent) namedElement).getLayers()) {
				if(currentDefElem instanceof RfCoverLayer) {
					coverLayerElement = currentDefElem;
					break;
				}
			}
			
			if(coverLayerElement != null) {
				action = RfUtils.createOpenAction(getPluginConfig(), coverLayerElement, project, null, false);
			}
			else
				action = RfUtils.createOpenAction(getPluginConfig(), namedElement, project, null);			
		}
		else
			action = RfUtils.createOpenAction(getPluginConfig(), namedElement, project, null);
		
		// createOpenAction may give null, and then nothing opens.
		if(action == null)
			return;
		
		action.open();
	}

	@Override
	public CoverageViewInput getInput(CoverageViewInputConfigurator inputSourceConfigurator) {
		
		//reset
		fNrTotalCoverGroups = 0;
		// The counters add up across the recursion, so they must start from zero on each call;
		// otherwise counts from earlier refreshes would pile up.
		fNrNotFilteredCoverGroups = 0;
		fNrTotalCoverItems  = 0;
		fNrNotFilteredCoverItems = 0;
		
		this.fHasGUIFilteredElements = false;
		
		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
		try{
			
			//analize the source
			if(!(inputSourceConfigurator.getSource() instanceof IProject) ) {
				// Each early return gives an empty list with the counters at zero and the flag
				// cleared.
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems, fNrNotFilteredCoverItems, 0, 0, elements, fHasGUIFilteredElements);
			}
			
			IProject iProject = (IProject) inputSourceConfigurator.getSource();
			// isAccessible is tested first, so hasNature is asked only of an accessible project,
			// since Eclipse throws a CoreException for a closed or missing one.
			if(!iProject.isAccessible() || !iProject.hasNature(getPluginConfig().getNatureId()))
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems, fNrNotFilteredCoverItems, 0, 0, elements, fHasGUIFilteredElements);
			
			if(!DVTPlugin.getInstance().collect().isFeatureEnabled(iProject, getPluginConfig().getNatureId()))
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems, fNrNotFilteredCoverItems, 0, 0, elements, fHasGUIFilteredElements);
			
			//retrieve RfProject
			RfProject rfProject = getPluginConfig().getRfManager().getRfProject( iProject);
			if(rfProject == null) {
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems, fNrNotFilteredCoverItems, 0, 0, elements, fHasGUIFilteredElements);
			}
			// toWrappers fills the counters as a side effect, so the label built below depends on
			// this call running first.
			List<IDVTElementWrapper> children = toWrappers(rfProject, inputSourceConfigurator.getSearchSegments(),
															inputSourceConfigurator.getSearchStrictness(), inputSourceConfigurator.getUpdateJob());
			if (children == null || children.isEmpty()) {
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems, fNrNotFilteredCoverItems, 0, 0, elements, fHasGUIFilteredElements);
			}
			
			// Sorting runs on the package wrappers before the language root is made, so the root
			// itself is never sorted among them.
			internalSort(children, inputSourceConfigurator.isSortByType());
			
			if (inputSourceConfigurator.isShowLanguageNameAsRootElement()) {
				// add a root element based on the name of the language
				StringBuilder infoText = new StringBuilder("[");
				// With 10 cover groups in all and 7 left after search, the text begins "[7/10"; if
				// both are 10 it is just "[10". The word from formatCountLabel, based on the
				// total, follows.
				if (fNrTotalCoverGroups == fNrNotFilteredCoverGroups) {
					infoText.append(fNrTotalCoverGroups);
				} else {
					infoText.append(fNrNotFilteredCoverGroups).append("/").append(fNrTotalCoverGroups);
				}
				infoText.append(ViewsUtils.formatCountLabel("cover group", fNrTotalCoverGroups, " ", "")).append("][");
				if (fNrTotalCoverItems == fNrNotFilteredCoverItems) {
					infoText.append(fNrTotalCoverItems);
				} else {
					infoText.append(fNrNotFilteredCoverItems).append("/").append(fNrTotalCoverItems);
				}
				infoText.append(ViewsUtils.formatCountLabel("cover item", fNrTotalCoverItems, " ", ""))
						.append("]");
				// The single root wraps an ELanguageElement named from the language kind's view
				// name plus the count text.
				AbstractRfTreeElementWrapper languageWrapper = getPluginConfig().createRfTreeElementWrapper(
						new ELanguageElement(getLanguageKind().VIEW_NAME + " " + infoText.toString()));
				elements.add(languageWrapper);
				
				//hang all top level children on the language element
				languageWrapper.addChildren(children);
			} else {
				// add all packages as top level elements
				elements.addAll(children);
			}
		} catch (Exception e) {
			// On any exception the error is logged, and the elements gathered so far are returned
			// with the counters as they stand.
			DVTLogger.INSTANCE.logError(e);
		}
		
		return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems, fNrNotFilteredCoverItems, 0, 0, elements, fHasGUIFilteredElements);
	}

	private List<IDVTElementWrapper> toWrappers(RfProject rfProject, StringMatcher[] searchSegments,
			boolean[] searchStrictness, UpdateJob updateJob) {

		// Holds every package whose GUI filter result is anything but NOT_FILTERED; the recursion
		// hides all cover groups under such a package.
		HashSet<RfStruct > filteredPackages = new HashSet<>();
		Collection<RfStruct> packages = rfProject.getAllPackages();
		for (RfStruct rfStruct : packages) {
			if(DVTEPackageGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE,
   					rfProject.getProject(),
   					rfStruct.getPackageName()) !=  DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				filteredPackages.add(rfStruct); 
   			}
		}
		HashSet<RfStruct> filteredStructs = new HashSet<>();
		Collection<RfStruct> structs = rfProject.getAllStructs();
		for (RfStruct rfStruct : structs) {
			// The label is passed as a supplier, so a wrapper and its text are built only if the
			// matcher asks for them.
			if(DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, rfStruct,
					() -> fLabelProvider
							.getText(getPluginConfig().createRfTreeElementWrapper(rfStruct))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				filteredStructs.add(rfStruct);
			}
		}
		// The recursion starts at the project itself. filteredParents gathers the filtered structs
		// and packages met on the way; elementParents holds the ancestors of the element being
		// visited.
		IDVTElementWrapper tmp = toWrappersRecursive(rfProject, rfProject, searchSegments, searchStrictness, updateJob,
				filteredPackages, filteredStructs, new HashSet<Object>(), new HashSet<Object>());
		if (tmp != null) {
			// Search matching runs on the finished tree, so countCoverGorupsAndItems counts the
			// tree as this call leaves it.
			ViewsUtils.matchesSegments(tmp, fLabelProvider, updateJob, 
					searchSegments, searchStrictness);
			countCoverGorupsAndItems(tmp);
			// The project wrapper is dropped; only its children, the package wrappers, become
			// top-level elements.
			return tmp.getChildren();
		}
		
		return null;
	}

	/***
	 * 
	 * Uses recursion to get all the project cover groups  for a given RfProject
	 * @param rfProject the project that owns the elements
	 * @param rootElement the element whose cover groups are collected
	 * @return the wrapper of the element, or null if it has no visible cover groups
	 */
	private IDVTElementWrapper toWrappersRecursive(RfProject rfProject, Object rootElement, StringMatcher[] searchSegments,
			boolean[] searchStrictness, UpdateJob updateJob, HashSet<RfStruct> filteredPackages, 
			HashSet<RfStruct> filteredStructs, HashSet<Object> filteredParents, HashSet<Object> elementParents) {
		// An element with no children is a leaf and can only be a cover group; any other leaf
		// returns null.
		List<Object> children = getChildCoverGroupsContainersAndCoverGroups(rootElement);
		
		if(children.isEmpty() ) {
			//reached to a point where it can be a covergroup
			if(!(rootElement instanceof RfEvent))
				return null;
			
			RfEvent event = (RfEvent) rootElement;
			// An event counts as a cover group only if one of its layers is an RfCoverLayer with a
			// non-null module that is not internal; the first such layer is kept for the filter
			// check.
			boolean isCoverGroup = false;
			
			//check if the covergroup is part of a coverelement
			RfDefElement coverLayerElement = null;
			List<RfDefElement> allLayers = event.getLayers();
			for(RfDefElement currentDefElem: allLayers) {
				if(currentDefElem instanceof RfCoverLayer && currentDefElem.getLayerModule() != null && !currentDefElem.getLayerModule().isInternalModule()) {
					isCoverGroup = true;
					coverLayerElement = currentDefElem;
					break;
				}
			}
		
			if(!isCoverGroup) {
				return null;
			}

			// if any parent struct or package is filtered
        	// then the element is filtered too
			for (Object object : elementParents) {
            	// filteredParents is never cleared during the walk, but only the current ancestors
            	// are checked against it. So a filtered struct hides only the events beneath it,
            	// not those of later siblings.
            	if(filteredParents.contains(object)){
            		this.fHasGUIFilteredElements = true;
    				return null;
            	}
			}
			//make a wrapper for this element
        	AbstractRfTreeElementWrapper myWrapper = getPluginConfig().createRfTreeElementWrapper(rootElement);
        	
            // The filter is given the cover layer's named element, with the label of the event
            // wrapper. Only groups that pass raise fNrTotalCoverGroups, so the total counts groups
            // after GUI filters but before search matching.
            if(DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE,
            		coverLayerElement.getNamedElement(), () -> fLabelProvider.getText(myWrapper)) !=  DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				this.fHasGUIFilteredElements = true;
				return null;
            } else {
            	fNrTotalCoverGroups ++;
            }
			//if a cover group add all the cover points
			List<RfVar> allCoverItems = event.getCoverItems();
			for(RfVar covItem: allCoverItems) {
				//skip implicitly declared cover items
				RfDefElement declRef = covItem.getDeclaration();
				// Implicitly declared cover items are skipped without being counted and without
				// setting the filter flag.
				if(declRef != null && declRef.isImplicit())
					continue;
				
				// A filtered item sets the flag; any other item becomes a child of the group and
				// adds one to the item total.
				if(DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.COVERAGE, covItem,
						() -> fLabelProvider.getText(getPluginConfig().createRfTreeElementWrapper(covItem))) !=  DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						this.fHasGUIFilteredElements = true;
				} else {
					myWrapper.addChild(getPluginConfig().createRfTreeElementWrapper(covItem));
					fNrTotalCoverItems ++;
				}	
			}
			// A cover group is kept even when it ends up with no cover items.
			return myWrapper;
		} else { // children exists - call it again
			RfStruct rfStruct = null;
			if(rootElement instanceof RfStruct ) {
				rfStruct = (RfStruct)rootElement;
			}
			
			if(rfStruct != null) {
				// Filtered structs and their filtered packages are put into filteredParents before
				// the descent, so the leaf check finds them on the ancestor path.
				if(filteredStructs.contains(rfStruct)){
					filteredParents.add(rfStruct);
				}
				
				// The package is found by name through the project. It matches the package on the
				// ancestor path only if getPackage returns the same object that getAllPackages
				// gave.
				RfStruct packageStruct = rfProject.getPackage(rfStruct.getPackageName());
				if(packageStruct != null) {
					if(filteredPackages.contains(packageStruct)){
						filteredParents.add(packageStruct);
					}
				}
			}
			
			List<IDVTElementWrapper> myChildren = new ArrayList<IDVTElementWrapper>();
			if(!children.isEmpty()) {
				// The element is added to the ancestor path for the descent and removed
				// afterwards, so siblings never see it. Both tests always hold in this branch.
				elementParents.add(rootElement);
			}
			
			for(Object currWrapper: children) {
				IDVTElementWrapper campCuWrapperCurent = toWrappersRecursive(rfProject, currWrapper, searchSegments,
						searchStrictness, updateJob, filteredPackages, filteredStructs, filteredParents, elementParents);
				if(campCuWrapperCurent != null) {
					myChildren.add(campCuWrapperCurent);
				}	
			}
			
			if(!children.isEmpty()) {
				elementParents.remove(rootElement);
			}

			// A container with no surviving descendants is pruned, which in turn prunes empty
			// parents up to the project.
			if(myChildren.isEmpty())
					return null;
			AbstractRfTreeElementWrapper myWrapper = getPluginConfig().createRfTreeElementWrapper(rootElement);
        	myWrapper.addChildren(myChildren);
            return myWrapper;
		}
	}
	
	/***
	 * 
	 * Gets the children for a given element in the model
	 * 
	 * 1. RfProject contains RfStruct(package)
	 * 2. RfStruct(package) contains CoverGroupsContainers
	 * 3. CoverGroupsContainers contains CoverGroups (RfEvent)
	 * 4. RfStruct(Component) contains CoverGroups (RfEvent)
	 * 
	 * 
	 * 
	 * @param parentObject could be RfProject, RfStruct (package) or RfStruct (covergroupcontainer)
	 */
	private List<Object> getChildCoverGroupsContainersAndCoverGroups(Object parentObject) {
		// The three checks are independent. A project gives its packages, a package struct gives
		// its struct types, and any other struct gives its events.
		List<Object> result = new ArrayList<Object>();
		
		//the RfProject must returns all the packages
		if(parentObject instanceof RfProject){
			RfProject proj = (RfProject)parentObject;
			Collection<RfStruct> allPack = proj.getAllPackages();
			if(allPack != null)
				result.addAll(new ArrayList(allPack));
		} 
		
		//must return all the CoverGroupContainers
		if(parentObject instanceof RfStruct && RfStruct.isPackageElement(parentObject, true)){
			RfStruct pack = (RfStruct)parentObject;
			Collection<RfType> allTypes = pack.getTypes();
			if(allTypes != null) {
				for(RfType rfType : allTypes) {
					//if rfType is a struct
					if(rfType instanceof RfStruct) {
						result.add((RfStruct)rfType);
					}
				}
			}
		}
		
		//must return all the CoverGroups (from CoverGroupContainer)
		if(parentObject instanceof RfStruct && !RfStruct.isPackageElement(parentObject, true)){
			RfStruct coverGroupContainerSturct = (RfStruct)parentObject;
			
			// Only the struct's events are returned, so nested structs of a non-package struct are
			// not walked.
			List<RfStructMember> allEvents = coverGroupContainerSturct.getEvents();
			
			if(allEvents != null && !allEvents.isEmpty()) {
				result.addAll(allEvents);
			}
		}
		
		
		return result;
	}
	
	private void countCoverGorupsAndItems(IDVTElementWrapper  root) {
		if(root == null)
			return;
		
		// An event wrapper counts as one group and each direct child as one item; the count stops
		// there, because items are leaves.
		if(root.getRfElement() instanceof RfEvent) {
			
	    	fNrNotFilteredCoverGroups++;
	    	if(root.hasChildren()) {
	    		fNrNotFilteredCoverItems += root.getChildren().size();
	    	}
			return;
		}
		
		
		if(!root.hasChildren())
			return;
		
		List<IDVTElementWrapper> children = root.getChildren();
		for(IDVTElementWrapper currentChild: children) {
			
			countCoverGorupsAndItems(currentChild);
		}
		
	}

	
	/**
	 * Recursively sorts the wrappers and their children, by type or by name.
	 *
	 * @param wrappers the wrappers to sort
	 * @param sortByType true to sort by type, false to sort by name
	 */
	private void internalSort(List<IDVTElementWrapper> wrappers, boolean sortByType) {
		// Null or empty lists end the recursion; leaf wrappers reach here through getChildren.
		if(wrappers == null || wrappers.isEmpty())
			return;
		
		if(sortByType) {
			Collections.sort(wrappers, EQuickViewersUtil.getInstance().getSortByTypeComparator(fLabelProvider));
		}
		else {
			Collections.sort(wrappers, EQuickViewersUtil.getInstance().getSortByNameComparator(fLabelProvider));
		}
		
		for(IDVTElementWrapper currWrapper: wrappers) {
			// Each level is sorted with the same comparator, so children follow the same ordering
			// as the top level.
			internalSort(currWrapper.getChildren(), sortByType);
		}
		
	}

	/**
	 * Only wrapped cover groups (RfEvent) and cover items (RfVar) can be selected.
	 */
	public boolean isSelectable(Object element, Object referenceData, StringMatcher searchedString) {
		
		//element must be a wrapper
		if(!(element instanceof AbstractRfTreeElementWrapper))
			return false;
		
		//element must wrap an element
		Object rfElement = ((IDVTElementWrapper) element).getRfElement();
		if(rfElement == null)
			return false;
		
		//only cover groups and cover items are selectable
		if( !(rfElement instanceof RfEvent) && !(rfElement instanceof RfVar))
			return false;
		
		//passing also the filter (searchedString != null)?
		if (searchedString != null) {
			// With a search string, either the label or the text of column 1 must match; for
			// example, a label that fails but a column 1 text that matches still makes the element
			// selectable.
			if (!ViewsUtils.matches(searchedString, fLabelProvider.getText(element)) && 
					!ViewsUtils.matches(searchedString, fLabelProvider.getColumnText(element, 1))) {
				return false;
			}
		}
		
		//all is ok!
		return true;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		// The same provider is returned whatever the element.
		return fLabelProvider;
	}

}
