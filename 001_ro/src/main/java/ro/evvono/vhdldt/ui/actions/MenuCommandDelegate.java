/*
 * Supplies the VHDL answers and actions for a context-menu delegate. Each method taking a wrapper
 * first resolves the selected view element to a named model element through getNamedElement2. It
 * then checks that the element fits, runs an action (reference search, layers view, design
 * hierarchy viewer, diagrams, clipboard copy, power-domain navigation, instance views,
 * reader/writer usages or wave-viewer additions) and returns true; false means nothing was done.
 * Power-format actions obtain data through getPfModel and then getPDForInstance. Wave-viewer
 * actions share getActiveVhdlEditor and getRfElementAndScope, which resolve an element at a source
 * offset in the active VHDL editor. The class keeps no fields, so all state lives in the
 * singletons it calls.
 */
package ro.evvono.vhdldt.ui.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegate;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.RfVariableDef;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfGUIReferencesUtils;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vhdldt.model.reflection.views.VhdlQuickViewersUtil;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.vhdldt.ui.editor.actions.ShowInstancesAction;
import ro.evvono.vhdldt.ui.editor.actions.ShowInstancesInDesignHierarchyViewAction;
import ro.evvono.vhdldt.ui.search.ReferenceSearchPageInput;

/**
 * Several element checks here (canOpenSource, canHaveDetails, canMoveElement, canExecuteWrapper,
 * canSetBreakpoint, canWatch) are also used as guards inside the action methods, so changing one
 * also changes which actions run.
 */
public class MenuCommandDelegate extends AMenuCommandDelegate {

	@Override
	public boolean canExpand(IDVTElementWrapper wrapper) {
		if (wrapper == null)
			return false;
		// Accepted are wrappers that are themselves VHDL tree wrappers, generic tree wrappers
		// whose language is VHDL, and wrappers whose model element is a tree wrapper, a variable
		// or a dummy port; a generic tree wrapper of another language can still pass through its
		// element.
		if (wrapper instanceof RfTreeElementWrapper || (wrapper instanceof DVTTreeElementWrapper
				&& wrapper.getLanguageKind() == LanguageKind.VHDL)
				|| wrapper.getRfElement() instanceof RfTreeElementWrapper
				|| wrapper.getRfElement() instanceof RfVariable
				|| wrapper.getRfElement() instanceof DummyPort)
			return true;

		return false;
	}

	@Override
	public boolean canRename(IDVTElementWrapper wrapper) {
		// A null element or a dummy port makes canOpenSource fail, and then no search is started.
		IRfNamedElement dmElm = getNamedElement2(wrapper);

		if (!canOpenSource(dmElm))
			return false;

		IProject projectOfSelectedElement = null;
		try {
			projectOfSelectedElement = wrapper.getProject();
			RfProject rfProject = RfManager.getInstance().getRfProject(projectOfSelectedElement);
			// The search covers the selected element's whole project, limited to the VHDL source
			// file patterns that the project reports.
			String[] filePatterns = ReferencesInWorkspaceAction.getSourceFiles(rfProject);

			ReferenceSearchPageInput input = new ReferenceSearchPageInput(dmElm, false, false, true, FileTextSearchScope
					.newSearchScope(new IResource[] { projectOfSelectedElement }, filePatterns, false), null, -1, null);

			// The reference search is launched here; a true result means the search was started,
			// not that any reference was found.
			ReferencesInWorkspaceAction.searchReferencesHelper(input, false);

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	@Override
	public boolean canDelete(IDVTElementWrapper wrapper) {

		IRfNamedElement namedElement = getNamedElement2(wrapper);

		// canHaveDetails admits only entities, architectures and functions, and the casts below
		// depend on that filter.
		if (!canHaveDetails(namedElement))
			return false;

		// The layers view is refreshed with the element and its enclosing scope, reported as a
		// trigger coming from the context menu.
		VhdlQuickViewersUtil.getInstance().updateLayersView(((RfNamedElement) namedElement).getEnclosingScope(),
				(RfNamedElement) namedElement, wrapper.getProject(), DVTViewEvent.EventKind.TRIGGER, "context_menu", true, true);

		return true;
	}

	/**
	 * Opens a new Design Hierarchy viewer for the selected element.
	 */
	@Override
	public boolean canShowInDesignView(IDVTElementWrapper wrapper, String partID) {
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		// The element is mapped to its generic design form before the check, so the viewer opens
		// on the design element rather than on the VHDL-specific one.
		namedElement = DesignUtils.toGenericDesignElement(namedElement);

		if (!canOpenDesignView(namedElement))
			return false;

		DVTQuickViewersUtil.updateNewDesignHierarchyViewer(namedElement);
		return true;
	}

	@Override
	public boolean canNavigateToDefinition(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRemoveFromWatch(IDVTElementWrapper wrapper) {
		return false;
	}

	/**
	 * Shows a design diagram for design elements; from the Lazy Design Hierarchy
	 * view a connections diagram is shown for ports, otherwise an FSM diagram for
	 * fields.
	 */
	@Override
	public boolean canCloseView(IDVTElementWrapper wrapper, String partID) {
		IRfNamedElement namedElement = getNamedElement2(wrapper);

		// canExecuteWrapper runs first: it lets through non-instance fields and any element for
		// which a design element can be found along the wrapper's tree path.
		if (!canExecuteWrapper(wrapper))
			return false;

		// The cases are tried in order: a known design kind gets the design diagram; otherwise,
		// inside the Lazy Design Hierarchy view, a port gets its connections diagram; otherwise a
		// non-instance field gets an FSM diagram scoped by function. For example, a port with
		// UNKNOWN design kind selected in that view goes to canCopyPath.
		if (DesignUtils.getDesignKind(namedElement) != IRfNamedElement.ElementKind.UNKNOWN) {
			return showDesignDiagramWithBreadcrumb(wrapper, partID, namedElement);
		} else if ("ro.evvono.dvt.ui.views.LazyDesignHierarchyView".equals(partID)) {
			if (canMoveElement(namedElement)) {
				return canCopyPath(wrapper);
			} else {
				return false;
			}

		} else if (namedElement instanceof IRfFieldElement && !(namedElement instanceof IRfInstanceElement)) {
			// RfFunction.class is passed as the scope kind for the FSM diagram.
			return showFSMDiagram(wrapper, namedElement, RfFunction.class);
		} else {
			return false;
		}
	}

	/**
	 * Shows a connections diagram for the port held by the wrapper.
	 * 
	 * @param wrapper
	 * @return true if the diagram was shown
	 */
	@Override
	public boolean canCopyPath(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElement = getNamedElement2(wrapper);

		if (!canMoveElement(namedElement))
			return false;

		// The wrapper must also carry the port's instance; a port selected without PORT_INSTANCE
		// information gets no diagram.
		if (namedElement instanceof IRfPortElement
				&& wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.PORT_INSTANCE) != null) {
			return showConnectionsOnPortDiagram(wrapper, (IRfPortElement) namedElement);
		}
		return false;
	}

	@Override
	public boolean canPasteValue(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canActivateView(IDVTElementWrapper wrapper, String partID) {
		// The text is picked in this order: the tree item's displayed text if the wrapper has one;
		// for lazy views, the view's label provider; for the Outline view, the wrapper's TO_STRING
		// attribute; otherwise the model element's toString.
		String text = "";
		// wrapper.getItem() must be null or a TreeItem for this cast to succeed.
		TreeItem item = (TreeItem) wrapper.getItem();
		if (item == null) {
			if (DVTLazyViewUtils.ALL_LAZY_VIEWS.contains(partID)) {
				IViewPart view = ViewsUtils.getViewById(partID, false);
				// A lazy view that is not open or not an IDVTLazyView gives no label provider, so
				// nothing is copied and false is returned.
				if (!(view instanceof IDVTLazyView))
					return false;
				ILabelProvider labelProvider = ((IDVTLazyView) view).getLabelProvider();
				text = labelProvider.getText(wrapper);
			} else if ("org.eclipse.ui.views.ContentOutline".equals(partID)) {
				text = (String) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TO_STRING);
			} else {
				text = wrapper.getRfElement().toString();
			}
		} else
			text = item.getText();
		// The chosen text is placed on the clipboard; the second argument is passed as it stands.
		Utils.copyToClipboard(text, 3);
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
	public boolean canTrace(IDVTElementWrapper wrapper) {

		// canSetBreakpoint is true only when the power-format model has domain info for the
		// wrapper's instance path.
		if (!canSetBreakpoint(wrapper))
			return false;

		IProject project = wrapper.getProject();
		if (project == null)
			return false;

		DVTPFInfo powerDomainInfo = getPDForInstance(wrapper);
		if (powerDomainInfo == null)
			return false;

		// The jump target is the power-format file at the domain's start line, with the domain
		// name as the label and PF as the language, opened in the wrapper's project.
		GoToInfo goToInfo = GoToInfo.of(powerDomainInfo.getFilePath(), -1, -1, powerDomainInfo.getStartLine(),
				powerDomainInfo.getPowerDomainName(), LanguageKind.PF);

		goToInfo.open(project, true);

		return true;
	}

	@Override
	public boolean canBreak(IDVTElementWrapper wrapper) {

		// canWatch needs a design element in a project whose power-format model declares power
		// domains; the diagram opened below covers the whole project, not the selected element.
		if (!canWatch(wrapper))
			return false;

		IProject project = wrapper.getProject();
		if (project == null)
			return false;

		DDesignEditorFactory.getInstance().newPowerDomainsDiagram(project, null).openEditor();

		return true;
	}

	@Override
	public boolean canOpenSource(IRfNamedElement namedElement) {
		if (namedElement == null)
			return false;

		// can't show usages on a dummy port
		if (namedElement instanceof DummyPort)
			return false;

		return true;
	}

	@Override
	public boolean canHaveDetails(IRfNamedElement namedElement) {
		if (namedElement == null)
			return false;
		// Ports are rejected before the type test, so a port is never treated as having details.
		if (namedElement instanceof IRfPortElement)
			return false;
		if (namedElement instanceof RfEntity || namedElement instanceof RfArchitecture
				|| namedElement instanceof RfFunction)
			return true;
		return false;
	}

	@Override
	public boolean canOpenDesignView(IRfNamedElement namedElement) {
		if (namedElement == null)
			return false;
		// Ports are rejected before the generic conversion, so they never reach the hierarchy
		// match test.
		if (namedElement instanceof IRfPortElement)
			return false;

		namedElement = DesignUtils.toGenericDesignElement(namedElement);
		// 0 means no design hierarchy match
		if (VhdlQuickViewersUtil.matchTypeForDesignHierarchyViewer(namedElement) == 0)
			return false;

		return true;
	}

	@Override
	public boolean canRemoveElement(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canRenameElement(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canExecuteWrapper(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElement = getNamedElement2(wrapper);

		// Non-instance fields are accepted at once, without a design element lookup.
		if (namedElement instanceof IRfFieldElement && !(namedElement instanceof IRfInstanceElement)) {
			return true;
		}

		// For other elements, the wrapper's TREE_PATH attribute is used to find the matching
		// design element, and the wrapper counts as executable only when one is found.
		namedElement = DesignUtils.getDesignElement(namedElement,
				wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH));
		if (namedElement != null)
			return true;
		else
			return false;
	}

	@Override
	public boolean canEvaluateElement(IRfNamedElement namedElement) {
		// Returns true for every argument, including null.
		return true;
	}

	@Override
	public boolean canSetElementValue(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public IRfNamedElement getNamedElement2(IDVTElementWrapper wrapper) {
		if (wrapper == null)
			return null;
		Object element = wrapper.getRfElement();
		if (element instanceof RfPackageBody) {
			return ((RfPackageBody) element).getPackage();
		}
		// getRfElement(Class) is expected to return an instance of that class or null, which is
		// what makes this cast hold.
		RfWNamedElementAndScope elementAndScope = (RfWNamedElementAndScope) wrapper
				.getRfElement(RfWNamedElementAndScope.class);
		if (elementAndScope != null)
			return elementAndScope.getIRfNamedElement();
		else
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

	public boolean canWalkScope(IRfNamedElement namedElement, boolean onlyRand) {
		return false;
	}

	@Override
	public boolean canWatchElement(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canInspectWrapper(IDVTElementWrapper namedElement) {
		return false;
	}

	@Override
	public boolean canSetBreakpoint(IDVTElementWrapper wrapper) {

		// The check runs the whole power-domain lookup, so it costs the same as getPDForInstance
		// itself.
		if (getPDForInstance(wrapper) != null) {
			return true;
		}

		return false;
	}

	@Override
	public boolean canWatch(IDVTElementWrapper wrapper) {

		IRfNamedElement namedElement = getNamedElement2(wrapper);

		// Only design elements qualify, and the project's power-format model must exist and have
		// at least one power domain.
		if (namedElement != null && namedElement instanceof IRfDesignElement) {
			DVTPFModel pfModel = getPfModel(wrapper);
			if (pfModel != null) {
				DVTPFModel pfModel1 = pfModel;
				if (pfModel1.hasPowerDomains()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Extracts power domain information for an instance present by wrapper.
	 *
	 * @param wrapper
	 * @return a {@link DVTPFInfo} object for the specified instance or null if no
	 *         power domain information could be found.
	 */
	private DVTPFInfo getPDForInstance(IDVTElementWrapper wrapper) {
		// Null is returned when there is no model, when the model has no power domains, or when
		// the wrapper resolves to no named element.
		DVTPFModel pfModel = getPfModel(wrapper);
		if (pfModel != null && pfModel.hasPowerDomains()) {

			IRfNamedElement namedElementFromWrapper = getNamedElement2(wrapper);
			if (namedElementFromWrapper == null)
				return null;

			// Search for the corresponding instance path
			return pfModel.getPDInfoForInstance(wrapper.getInstancePath());
		}

		return null;
	}

	/**
	 * gets the PF model from a wrapper.
	 *
	 * @param wrapper
	 * @return the {@link DVTPFModel}, or null if it is not available.
	 */
	private DVTPFModel getPfModel(IDVTElementWrapper wrapper) {
		// Each missing link returns null: no project, no mixed-language project, or no
		// power-format model.
		IProject project = wrapper.getProject();
		if (project == null) {
			return null;
		}

		// The false argument is passed as it stands to the mixed-language lookup.
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			return null;
		}

		DVTPFModel pfModel = rfMixedLangProject.getPFModel();
		return pfModel;
	}

	@Override
	public boolean canRefresh(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElementFromWrapper = getNamedElement2(wrapper);
		/* if associated RfDefElement, get the associated element */
		if (namedElementFromWrapper instanceof RfDefElement)
			namedElementFromWrapper = ((RfDefElement) namedElementFromWrapper).getNamedElement();
		// isSupportedElement comes from the superclass; it decides which elements can have their
		// instances listed.
		if (!isSupportedElement(namedElementFromWrapper))
			return false;

		// The element passed on is the declared element, not its definition wrapper, because
		// RfDefElement was unwrapped above.
		ShowInstancesAction.showInstances(namedElementFromWrapper);
		return true;
	}

	@Override
	public boolean canExport(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElementFromWrapper = getNamedElement2(wrapper);
		/* if associated RfDefElement, get the associated element */
		if (namedElementFromWrapper instanceof RfDefElement)
			namedElementFromWrapper = ((RfDefElement) namedElementFromWrapper).getNamedElement();
		if (!isSupportedElement(namedElementFromWrapper))
			return false;

		// The same filter as canRefresh applies, but the instances are shown in the Design
		// Hierarchy view instead.
		ShowInstancesInDesignHierarchyViewAction.showInstancesInDHFor(namedElementFromWrapper);
		return true;
	}

	@Override
	public boolean canImport(IDVTElementWrapper wrapper) {
		// Import and export run the same action, so a change to canExport changes both.
		return canExport(wrapper);
	}

	@Override
	public boolean canMoveElement(IRfNamedElement namedElement) {
		// True for ports only; canCloseView and canCopyPath use it as their port guard.
		return namedElement instanceof IRfPortElement;
	}

	@Override
	public boolean canSort(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElementFromWrapper = getNamedElement2(wrapper);
		/* if associated RfDefElement, get the associated element */
		if (namedElementFromWrapper instanceof RfDefElement)
			namedElementFromWrapper = ((RfDefElement) namedElementFromWrapper).getNamedElement();

		// Elements that cannot be read or written are rejected before their project is fetched.
		if (!RfSearchUtils.canBeReadOrWritten(namedElementFromWrapper))
			return false;

		IRfSingleLangProject rfProject = namedElementFromWrapper.getRfProject();
		if (rfProject == null)
			return false;

		// Shows the usages that read the element across its project; canToggleGrouping is the same
		// flow for writers.
		VHDLRfGUIReferencesUtils.showReadersUsages(namedElementFromWrapper, rfProject.getProject(), null, -1, null);
		return true;
	}

	@Override
	public boolean canToggleGrouping(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElementFromWrapper = getNamedElement2(wrapper);
		/* if associated RfDefElement, get the associated element */
		if (namedElementFromWrapper instanceof RfDefElement)
			namedElementFromWrapper = ((RfDefElement) namedElementFromWrapper).getNamedElement();

		if (!RfSearchUtils.canBeReadOrWritten(namedElementFromWrapper))
			return false;

		IRfSingleLangProject rfProject = namedElementFromWrapper.getRfProject();
		if (rfProject == null)
			return false;

		// Mirrors canSort but lists writer usages instead of reader usages.
		VHDLRfGUIReferencesUtils.showWritersUsages(namedElementFromWrapper, rfProject.getProject(), null, -1, null);
		return true;
	}

	@Override
	public boolean canCollapse(IDVTElementWrapper wrapper) {
		return false;
	}

	public boolean canHaveChildren(IRfNamedElement namedElement) {
		return false;
	}

	@Override
	public boolean canRunWithArgs(IDVTElementWrapper wrapper, String partID) {
		return false;
	}

	@Override
	public boolean canPlot(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canHighlight(IDVTElementWrapper wrapper, String partID) {
		return false;
	}

	@Override
	public boolean canSave(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canLoad(IDVTElementWrapper wrapper) {

		// can't be applied to anything else but fields
		Object rfElement = wrapper.getRfElement();
		// Only variable definitions pass; this check opens nothing and only reports whether a wave
		// editor is set up for the element's project.
		if (!(rfElement instanceof RfVariableDef)) {
			return false;
		}

		// check if there is a currently configured wave editor
		IProject project = ((RfVariableDef) rfElement).getRfProject().getProject();
		if (project == null) {
			return false;
		}

		return DVTWaveViewIDEFactory.getInstance().hasEditor(project);
	}

	@Override
	public boolean canReveal(IDVTElementWrapper wrapper) {

		if (wrapper == null) {
			return false;
		}

		// get editor - if the functionality is on then should be available
		VhdlEditor editor = getActiveVhdlEditor();
		if (editor == null) {
			return false;
		}

		// get context
		Object rfElement = wrapper.getRfElement();
		if (!(rfElement instanceof RfVariableDef)) {
			return false;
		}

		// get offset
		int offset = ((RfVariableDef) rfElement).getStartOffset();

		// The element is resolved again from the editor's document at the definition offset, which
		// gives the element with its scope that the wave viewer expects.
		RfWNamedElementAndScope element = getRfElementAndScope(editor, offset);
		if (element == null) {
			return false;
		}

		// add to wave
		DVTWaveViewIDEFactory.getInstance().addToWave(editor, element, offset,
				AddToWaveMode.SELECTED_SIGNALS);

		return true;
	}

	@Override
	public boolean canMoveUp(IDVTElementWrapper wrapper) {
		// Passes WRITE to the shared helper; canMoveDown passes READ. The kind is forwarded
		// unchanged to addHitsToWave.
		return addWithDriversLoadsToWaveViewer(wrapper, RWKind.WRITE);
	}

	@Override
	public boolean canMoveDown(IDVTElementWrapper wrapper) {
		return addWithDriversLoadsToWaveViewer(wrapper, RWKind.READ);
	}

	/**
	 * adds drivers and loads
	 *
	 * @param wrapper
	 * @param rActionKind
	 * @return true if the signal was added
	 */
	private boolean addWithDriversLoadsToWaveViewer(IDVTElementWrapper wrapper, RWKind rActionKind) {

		if (wrapper == null) {
			return false;
		}

		// get editor - if the functionality is on then should be available
		VhdlEditor editor = getActiveVhdlEditor();
		if (editor == null) {
			return false;
		}

		// get context
		Object rfElement = wrapper.getRfElement();
		if (!(rfElement instanceof RfVariableDef)) {
			return false;
		}

		// get offset
		int offset = ((RfVariableDef) rfElement).getStartOffset();

		RfWNamedElementAndScope element = getRfElementAndScope(editor, offset);
		if (element == null) {
			return false;
		}

		// get project
		IProject project = editor.getProject();
		if (project == null) {
			return false;
		}

		// register the drivers and loads of the signal to the wave editor
		DVTWaveViewIDEFactory.getInstance().addHitsToWave(editor, element, offset, rActionKind,
				project);

		return true;
	}

	@Override
	public boolean canValidate(IDVTElementWrapper wrapper) {

		if (wrapper == null) {
			return false;
		}

		// if the object is an instance
		Object rfElement = wrapper.getRfElement();
		// This check changes nothing: it accepts only definitions of instances whose type is a
		// component, entity or architecture, and only when the project already has a wave editor.
		if (!(rfElement instanceof RfDefElement)) {
			return false;
		}

		RfNamedElement rfEl = ((RfDefElement) rfElement).getNamedElement();

		if (!(rfEl instanceof RfInstance))
			return false;

		// The instance's associated type decides eligibility; for example, an instance of a
		// component passes, while one whose type resolves to null fails all three tests.
		IRfNamedElement associatedType = ((RfInstance) rfEl).getAssociatedType();

		boolean isComponent = associatedType instanceof RfComponent;
		boolean isEntity = associatedType instanceof RfEntity;
		boolean isArchitecture = associatedType instanceof RfArchitecture;

		// if it is possible to have a reference to it
		if (!isComponent && !isEntity && !isArchitecture) {
			return false;
		}

		IProject project = rfEl.getRfProject().getProject();
		if (project == null) {
			return false;
		}

		// if there is a currently configured wave editor
		return DVTWaveViewIDEFactory.getInstance().hasEditor(project);
	}

	@Override
	public boolean canDuplicate(IDVTElementWrapper wrapper) {

		if (wrapper == null) {
			return false;
		}

		// get editor - if the functionality is ON then should be available.
		VhdlEditor editor = getActiveVhdlEditor();
		if (editor == null) {
			return false;
		}

		// get context
		Object rfElement = wrapper.getRfElement();
		if (!(rfElement instanceof RfDefElement)) {
			return false;
		}

		// get offset
		int offset = ((RfDefElement) rfElement).getStartOffset();

		// what object is this in the file in question
		RfWNamedElementAndScope element = getRfElementAndScope(editor, offset);
		if (element == null) {
			return false;
		}

		// get the path to the selected signal
		ElementPath searchUpTop = DVTWaveViewIDEFactory.getInstance().resolvePath(element, editor,
				offset);
		if (searchUpTop == null) {
			return false;
		}

		// check if object is instance
		RfNamedElement rfElWc = ((RfDefElement) rfElement).getNamedElement();

		if (!(rfElWc instanceof RfInstance))
			return false;

		// get ports from instance
		List<IRfPortElement> ports = DesignUtils.getPorts(DesignUtils.DesignRequest.of(rfElWc), false, new HashMap<>());
		if (ports == null || ports.isEmpty()) {
			return false;
		}

		// construct port name list
		List<String> portsNames = new ArrayList<String>();
		// Ports with a null or empty name are skipped; for example, ports clk, rst and one unnamed
		// port give the list [clk, rst].
		for (IRfPortElement port : ports) {
			String portName = port.getName();
			if (portName != null && !portName.isEmpty()) {
				portsNames.add(portName);
			}
		}

		if (portsNames.isEmpty())
			return false;

		// get current editor
		WaveDiagramEditor waveEditor = DVTWaveViewIDEFactory.getInstance()
				.getEditor(editor.getProject());
		if (waveEditor == null) {
			return false;
		}

		List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(waveEditor);
		if (signalsWrappers == null || signalsWrappers.isEmpty()) {
			return false;
		}

		// add to wave
		DVTWaveViewIDEFactory.getInstance().addSignalsToEditor(waveEditor, searchUpTop, portsNames, signalsWrappers);

		return true;
	}

	@Override
	public boolean canRevert(IDVTElementWrapper wrapper) {

		if (wrapper == null) {
			return false;
		}

		// get editor - if the functionality is on then should be available
		VhdlEditor editor = getActiveVhdlEditor();
		if (editor == null) {
			return false;
		}

		// get context
		Object rfElement = wrapper.getRfElement();
		if (!(rfElement instanceof RfDefElement)) {
			return false;
		}

		// get offset
		int offset = ((RfDefElement) rfElement).getStartOffset();

		// Uses the same resolution as canDuplicate but adds the resolved path itself, with no
		// check on the instance or its ports.
		RfWNamedElementAndScope element = getRfElementAndScope(editor, offset);
		if (element == null) {
			return false;
		}

		// get the path to the selected signal
		ElementPath searchUpTop = DVTWaveViewIDEFactory.getInstance().resolvePath(element, editor,
				offset);
		if (searchUpTop == null) {
			return false;
		}

		// add to wave
		DVTWaveViewIDEFactory.getInstance().addPathToWave(searchUpTop);

		return true;
	}

	/**
	 * Returns null when there is no active page or when the active editor is not a VHDL editor;
	 * the instanceof test also covers a null active editor.
	 */
	private VhdlEditor getActiveVhdlEditor() {

		// get active page
		IWorkbenchPage activePage = DVTUiUtils.getActiveWorkbenchPage();
		if (activePage == null)
			return null;

		// get editor
		IEditorPart activeEditor = activePage.getActiveEditor();
		if (!(activeEditor instanceof VhdlEditor))
			return null;

		return (VhdlEditor) activeEditor;
	}

	/**
	 * Needs both the editor's file and its document; without either, null is returned and the
	 * calling action returns false.
	 */
	private RfWNamedElementAndScope getRfElementAndScope(VhdlEditor editor, int offset) {

		IFile file = editor.getFile();
		if (file == null) {
			return null;
		}

		IDocument doc = DVTFileUtils.getInstance().getDocument2(editor);
		if (doc == null) {
			return null;
		}

		return RfUtils.getRfElement(file, doc, offset);
	}

}
