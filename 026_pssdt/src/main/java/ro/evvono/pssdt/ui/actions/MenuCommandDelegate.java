/*
 * Answers the DVT context-menu queries for PSS elements, and several of these queries carry out
 * their command while answering: a reference search, a layers or type hierarchy view update, a
 * scenario or activity diagram, copying a label to the clipboard, or listing instances.
 * getNamedElement2 first unwraps an RfWNamedElementAndScope, and the element-level checks
 * canOpenSource, canHaveDetails and canRenameElement gate the wrapper-level commands built on
 * them. getAction, which resolves a wrapper or the field it wraps to an action struct, is shared
 * by canSave, canPlot, canHighlight and canRunWithArgs. Many of the remaining queries simply
 * return false.
 */
package ro.evvono.pssdt.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegate;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.ActionDiagramHelper;
import ro.evvono.pssdt.model.reflection.MethodKind;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.pssdt.model.reflection.views.PSSQuickViewersUtil;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.pssdt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.pssdt.ui.editor.actions.ShowInstancesAction;
import ro.evvono.pssdt.ui.search.ReferenceSearchPageInput;

public class MenuCommandDelegate extends AMenuCommandDelegate {
	
	/**
	 * Tells whether the menu commands of this delegate apply to the given wrapper.
	 *
	 * @param wrapper the {@link IDVTElementWrapper} on which actions should be enabled/disabled
	 * @return true if can handle wrapper
	 */
	@Override
	public boolean canExpand(IDVTElementWrapper wrapper) {
		// Accepts a wrapper that is an RfTreeElementWrapper, that wraps one, or that wraps an
		// RfField or DummyPort. Otherwise only a DVTTreeElementWrapper of PSS language kind
		// passes. E.g. a DVTTreeElementWrapper of another language kind that wraps a plain struct
		// returns false.
		if (wrapper == null)
			return false;
		
		//Handle the tree elements for PSS Explorer Views
		if (!(wrapper instanceof RfTreeElementWrapper) && !(wrapper.getRfElement() instanceof RfTreeElementWrapper)
				&& !(wrapper.getRfElement() instanceof RfField)
				&& !(wrapper.getRfElement() instanceof DummyPort)) {
		
			//Handle elements for Project Explorer at least
			if (!((wrapper instanceof DVTTreeElementWrapper) && LanguageKind.PSS.equals(wrapper.getLanguageKind()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Searches the references of the wrapped element in its project.
	 *
	 * @return false if usages cannot be shown for the element, true otherwise
	 */
	public boolean canRename(IDVTElementWrapper wrapper) {
		// Null elements and DummyPorts are rejected by canOpenSource before any search starts.
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		//not allowed
		if(!canOpenSource(namedElement))
			return false;
		
		try {
			RfProject rfProject =  RfManager.getInstance().getRfProject(wrapper.getProject());
			// The search scope covers only the wrapper's project, filtered to the source file
			// extensions its reflection project reports.
			String extensions[] = ReferencesInWorkspaceAction
					.getSourceFiles(rfProject);
			
			final ReferenceSearchPageInput input = new ReferenceSearchPageInput(
					namedElement, false, false, true, FileTextSearchScope.newSearchScope(
							new IResource[] { wrapper.getProject() }, extensions, false));
			ReferencesInWorkspaceAction.searchReferencesHelper(input, false);		
		} catch (CoreException e) {
			// A CoreException is only logged, and the method still returns true.
			DVTLogger.INSTANCE.logError(e);
		}
		 
		
		return true;
	}

	@Override
	public boolean canDelete(IDVTElementWrapper wrapper) {
		// canHaveDetails limits this to non-predefined packages, structs, enum types and plain
		// methods. Only those reach the layers view update, which receives the element's enclosing
		// scope as context.
		IRfNamedElement namedElement=getNamedElement2(wrapper);
		if(!canHaveDetails(namedElement))
			return false;
		
		PSSQuickViewersUtil.getInstance().updateLayersView(
				((RfNamedElement) namedElement).getEnclosingScope(),
				(RfNamedElement) namedElement, wrapper.getProject(),
				DVTViewEvent.EventKind.TRIGGER, "context_menu", true, true);
		
		return true;
	}

	@Override
	public boolean canShowInDesignView(IDVTElementWrapper wrapper,String partID) {
		return false;
	}

	@Override
	public boolean canNavigateToDefinition(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRemoveFromWatch(IDVTElementWrapper wrapper) {
		// canRenameElement passes only RfStruct elements, so the type hierarchy viewer is updated
		// for structs alone.
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		//not allowed
		if(!canRenameElement(namedElement))
			return false;

		PSSQuickViewersUtil.getInstance().updateTypeHierarchyViewer((RfNamedElement) namedElement, wrapper.getProject(), DVTViewEvent.EventKind.TRIGGER,
				"context_menu", true, true);
		
		return true;
	}

	@Override
	public boolean canCloseView(IDVTElementWrapper wrapper, String partID) {
		return false;
	}

	@Override
	public boolean canRunWithArgs(IDVTElementWrapper wrapper, String partID) {
		try {
			if (wrapper == null)
				return false;
			
			// The same elements as canPlot (canSave) and the activity diagram are accepted.
			final RfStruct rootRfAction = getAction(wrapper);
			// Anything getAction cannot map to an action struct yields false before any scenario
			// is generated.
			if (rootRfAction == null)
				return false;
			
			final RfProject rfProject = rootRfAction.getRfProject();
			
			// The MEMBER_PARENT_WRAPPER attribute supplies the instance context. When its element
			// is a field, that field becomes the component instance; otherwise the instance is
			// null and only the root component is derived from this wrapper.
			final IDVTElementWrapper instanceWrapper = (IDVTElementWrapper)wrapper.
					getAdditionalInfo(IDVTElementWrapper.Attribute.MEMBER_PARENT_WRAPPER);
			final IRfNamedElement rfInstanceCandidate = getNamedElement2(instanceWrapper);
			RfField rfComponentInstance = rfInstanceCandidate instanceof RfField ? 
					(RfField) rfInstanceCandidate : null;
					
			final RfStruct rootRfComponent = getRootComponent(instanceWrapper);
					
			// The descriptor bundles the project, the optional component instance, the root
			// component and the root action. generateScenario builds the solver from it.
			final ScenarioUtils.RootDescriptor rootDescriptor =
					new ScenarioUtils.RootDescriptor(rfProject, rfComponentInstance, rootRfComponent, rootRfAction);
					
			final Solver solver = ScenarioUtils.generateScenario(rootDescriptor, null, false);
					
			solver.notifyUIRunnable(() -> {
					// The diagram is given a seed history holding only the seed this solver used.
					final List<Long> seedHistory = new ArrayList<Long>();
					seedHistory.add(Long.valueOf(solver.getSeed()));
					ActionDiagramHelper.makeScenarioDiagramFor(rootDescriptor, solver.getTreeRoot(),
							seedHistory, new ADPreferenceBundle(), rfProject, false);		
			});
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	@Override
	public boolean canHighlight(IDVTElementWrapper wrapper, String partID) {
		try {
			if (wrapper == null) return false;
			// An action field opens the activity diagram of its action.
			final RfStruct action = getAction(wrapper);
			if (action == null) return false;

			final ADPreferenceBundle preferenceBundle = ADPreferenceBundle.createActivityDiagramDefaultBundle();
			ActionDiagramHelper.makeActivityDiagramFor(action, preferenceBundle, false);
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	/**
	 * @param instanceWrapper the wrapper to start from
	 * @return the element of the topmost parent wrapper that still has an element
	 */
	private RfStruct getRootComponent(IDVTElementWrapper instanceWrapper) {
		//find the topmost parent wrapper that still has an element
		IDVTElementWrapper topInstanceWrapper = null;
		// Climbs parent wrappers for as long as each one has an element. E.g. for field f inside
		// component C, whose parent wrapper has no element, the loop stops at C's wrapper and
		// returns C. A null start, or a start without an element, leaves top null, so the result
		// is null. A non-struct element throws ClassCastException.
		IDVTElementWrapper currentWrapper = instanceWrapper;
		while (currentWrapper != null && currentWrapper.getRfElement() != null) {
			topInstanceWrapper = currentWrapper;
			currentWrapper = currentWrapper.getParent();
		}
		return (RfStruct) getNamedElement2(topInstanceWrapper);
	}

	@Override
	public boolean canCopyPath(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canTrace(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canBreak(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canPasteValue(IDVTElementWrapper wrapper) {
		return false;
	}
	
	@Override
	public boolean canActivateView(IDVTElementWrapper wrapper, String partID) {
		// Chooses the text to copy in this order: the tree item's text when there is an item,
		// otherwise the lazy view's label provider, the outline's TO_STRING attribute, or the
		// element's toString.
		String itemName = "";
		TreeItem item = (TreeItem) wrapper.getItem();
		if (item == null) {
			if (DVTLazyViewUtils.ALL_LAZY_VIEWS.contains(partID)) {
				IViewPart viewById = ViewsUtils.getViewById(partID, false);
				// A lazy view id whose view is not an IDVTLazyView copies nothing and returns
				// false.
				if (!(viewById instanceof IDVTLazyView))
					return false;
				ILabelProvider labelProvider = ((IDVTLazyView) viewById).getLabelProvider();
				itemName = labelProvider.getText(wrapper);
			} else if ("org.eclipse.ui.views.ContentOutline".equals(partID)) {
				itemName = (String) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TO_STRING);
			} else
				itemName = wrapper.getRfElement().toString();
		} else {
			itemName = item.getText();
		}
		Utils.copyToClipboard(itemName, 3);
		return true;
	}
	
	@Override
	public boolean canShowSource(IDVTElementWrapper wrapper) {
		return false;
	}
	
	@Override
	public boolean canShowLog(IDVTElementWrapper wrapper) {
		return false;
	}
	
	

	@Override
	public boolean canOpenSource(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return false;
		}
		if (namedElement instanceof DummyPort) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canHaveDetails(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return false;
		}
		// Packages qualify only when not predefined, and methods only when their kind is
		// MethodKind.METHOD. Structs and enum types always qualify.
		if (((namedElement instanceof RfPackage) && !namedElement.isPredefined())
				|| (namedElement instanceof RfStruct)
				|| (namedElement instanceof RfEnumType)
				|| ((namedElement instanceof RfMethod) && ((RfMethod) namedElement).getMethodKind() == MethodKind.METHOD)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canOpenDesignView(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canRemoveElement(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canRenameElement(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return false;
		}
		if ((namedElement instanceof RfStruct)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canExecuteWrapper(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canPlot(IDVTElementWrapper wrapper) {
		// Plotting and saving follow one rule: the wrapper must resolve to an action struct.
		return canSave(wrapper);
	}
	
	@Override
	public boolean canSave(IDVTElementWrapper wrapper) {
		return getAction(wrapper) != null;
	}

	/**
	 * @param wrapper the wrapper whose element is checked
	 * @return the action struct (isAction(false)) the wrapper's element stands for, a field standing
	 *         for its declared type; null for any other element
	 */
	private RfStruct getAction(IDVTElementWrapper wrapper) {
		// A field is replaced by its associated type, so a field of an action type counts as that
		// action. isAction(false) then decides whether the struct qualifies.
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		if (namedElement instanceof RfField) {
			namedElement = ((RfField)namedElement).getAssociatedType();
		}
		if (!(namedElement instanceof RfStruct) || !((RfStruct) namedElement).isAction(false))
			return null;
		return (RfStruct) namedElement;
	}

	@Override
	public boolean canEvaluateElement(IRfNamedElement namedElement) {
		return true;
	}

	@Override
	public boolean canSetElementValue(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public IRfNamedElement getNamedElement2(IDVTElementWrapper wrapper) {
		if (wrapper == null) {
			return null;
		}
		// A wrapper that carries an RfWNamedElementAndScope yields the element inside it; any
		// other wrapper falls back to the inherited lookup.
		RfWNamedElementAndScope rfType = wrapper.getRfElement(RfWNamedElementAndScope.class);
		if (rfType != null) {
			return rfType.getIRfNamedElement();
		}
		return super.getNamedElement2(wrapper);
	}

	@Override
	public boolean canSelectInTree(IDVTElementWrapper wrapper) {
		return false;
	}

	
	@Override
	public boolean canFilter(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canSelectAll(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canWalkScope(IRfNamedElement namedElement, boolean onlyRand) {
		return false;
	}

	@Override
	public boolean canWatchElement(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canInspectWrapper(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canSetBreakpoint(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRefresh(IDVTElementWrapper wrapper) {
		IRfNamedElement rfElement = getNamedElement2(wrapper);
		// A definition element is unwrapped through getNamedElement_2 before the
		// isSupportedElement check, so the instances shown belong to the defined element.
		if (rfElement instanceof RfDefElement) {
			rfElement = ((RfDefElement) rfElement).getNamedElement_2();
		}

		if (!isSupportedElement(rfElement)) {
			return false;
		}
			ShowInstancesAction.showInstances(rfElement);

		return true;
	}

	@Override
	public boolean canExport(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canImport(IDVTElementWrapper wrapper) {
		// Import follows export, and canExport always returns false, so import is always disabled.
		return canExport(wrapper);
	}

	@Override
	public boolean canWatch(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canMoveElement(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canSort(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canToggleGrouping(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canCollapse(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canHaveChildren(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canLoad(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canReveal(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canMoveUp(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canMoveDown(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canValidate(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canDuplicate(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRevert(IDVTElementWrapper wrapper) {
		return false;
	}
}
