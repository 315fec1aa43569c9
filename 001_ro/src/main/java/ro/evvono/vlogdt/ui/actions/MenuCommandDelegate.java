/*
 * Answers context-menu queries for elements shown in the tool's trees, views, breadcrumbs and
 * Verilog editor, and most of the boolean `can...` methods also perform an action once their
 * checks pass. Each wrapper-based method first resolves the wrapper to a model element through
 * getNamedElement2. It then applies one of the element-level predicates in the lower half of the
 * class and opens a view, diagram, search, clipboard copy or waveform update. Several actions
 * depend on extra data attached to the wrapper under TREE_PATH or PORT_INSTANCE, which is turned
 * into instance or context paths. The waveform actions instead re-resolve the element at its start
 * offset in the currently active Verilog editor.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegate;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.diagrams.chd.VlogCHDiagramHelper;
import ro.evvono.vlogdt.diagrams.uml.VlogUMLHelper;
import ro.evvono.vlogdt.diagrams.uml.model.VlogUMLModel;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;
import ro.evvono.vlogdt.model.reflection.views.VHLabelProvider;
import ro.evvono.vlogdt.model.reflection.views.VlogMacrosViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtil;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmField;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;
import ro.evvono.vlogdt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.vlogdt.ui.editor.actions.ShowConstraintsAction;
import ro.evvono.vlogdt.ui.editor.actions.ShowInstancesAction;
import ro.evvono.vlogdt.ui.editor.actions.ShowInstancesInDHAction;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfHyperlinkDetector;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfHyperlinkDetectorCommon;
import ro.evvono.vlogdt.ui.search.ReferenceSearchPageInput;
import ro.evvono.vlogdt.ui.search.importpakcage.ImportSearchQuery;

/**
 * Menu contributed handler.
 *
 */
public class MenuCommandDelegate extends AMenuCommandDelegate {

	/**
	 * Returns true for Rf tree wrappers, for DVT tree wrappers whose language kind is VLOG or PF,
	 * and for wrappers whose model element is one of the listed field, port, hierarchy, history,
	 * XVM, register-block, factory-override or config-db types; anything else, including null, is
	 * not expandable.
	 */
	public boolean canExpand(IDVTElementWrapper element) {
		if (element == null) {
			return false;
		}

		// Checked before the broad match below so that macro category nodes are rejected even when
		// the wrapper would otherwise qualify as an RfTreeElementWrapper.
		if (element.getRfElement() instanceof VlogMacrosViewContributor.CategoryWrapper) {
			return false;
		}

		if ((element instanceof RfTreeElementWrapper)
				|| (element.getRfElement() instanceof RfTreeElementWrapper)
				|| (element instanceof DVTTreeElementWrapper
						&& LanguageKind.VLOG == element.getLanguageKind())
				|| (element instanceof DVTTreeElementWrapper
						&& LanguageKind.PF == element.getLanguageKind())
				|| (element.getRfElement() instanceof RfField) || (element.getRfElement() instanceof DummyPort)
				|| (element.getRfElement() instanceof HierarchicalElement)
				|| (element.getRfElement() instanceof VHHistoryItem) || (element.getRfElement() instanceof RfXvmField)
				|| (element.getRfElement() instanceof RfXvmObject)
				|| (element.getRfElement() instanceof RfXvmObjectInstance)
				|| (element.getRfElement() instanceof IXXVMRegBlock) 
				|| (element.getRfElement() instanceof IXXVMFactoryOverrideElement)
				|| (element.getRfElement() instanceof IXXVMConfigDBSetGetCallInfo)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Tries the sources in a fixed order: an IAdaptable adapted to IRfNamedElement, then a
	 * named-element-and-scope pair, then a trace-connection node/signal pair, and finally the
	 * inherited lookup.
	 */
	@Override
	protected IRfNamedElement getNamedElement2(IDVTElementWrapper element) {
		if (element == null) {
			return null;
		}
		
		IAdaptable obj = (IAdaptable) element.getRfElement(IAdaptable.class);
		// Once an adaptable model element is found its adapter result is returned as is, even when
		// that result is null, so the later sources are not consulted.
		if (obj != null) {
			return (IRfNamedElement) obj.getAdapter(IRfNamedElement.class);
		}
		
		IRfNamedElementAndScope namedElementAndScope = (IRfNamedElementAndScope) element.getRfElement(RfWNamedElementAndScope.class);
		if (namedElementAndScope != null) {
			return namedElementAndScope.getIRfNamedElement();
		}

		TCNodeSignalPair pair = (TCNodeSignalPair) element.getRfElement(TCNodeSignalPair.class);
		// A hierarchical signal element is reduced to its first segment; any other element carried
		// by the pair is returned unchanged.
		if (pair != null) {
			return pair.element instanceof HierarchicalElement
					? ((HierarchicalElement) pair.element).getFirstSegment()
					: pair.element;
		}

		return super.getNamedElement2(element);
	}

	/**
	 * Shows usages of a UVM port field filtered to the connections that match the port instance's
	 * path. It needs a port field (canHaveChildren) and a PORT_INSTANCE tree path made only of XVM
	 * objects at its leaf end, and it returns true once the usages action has been started.
	 */
	public boolean canCollapse(IDVTElementWrapper wrapper_) {
		IRfNamedElement selectedElement = getNamedElement2(wrapper_);
		if (!canHaveChildren(selectedElement)) {
			return false;
		}

		// Null here means the wrapper has no PORT_INSTANCE or that instance holds no TreePath; an
		// empty list is still accepted and passed on to the matcher.
		ArrayList<RfXvmBase> portTreePathElements = getPortTreePathXvmBaseObjects(wrapper_);
		if (portTreePathElements == null) {
			return false;
		}

		// The predicate is evaluated per candidate hierarchical id and its enclosing class,
		// letting matchesConnectHid keep only the connect statements that involve the selected
		// port along the collected XVM path.
		BiPredicate<IHidObject, IRfClassElement> filterPredicate =
				(__iHidObj, __enlcosingScope) -> {
					return RfHyperlinkDetectorCommon.matchesConnectHid(__iHidObj, __enlcosingScope,
							selectedElement, portTreePathElements, null);
				};

		VlogRfGUIReferencesUtils.showFilteredUsagesAction(selectedElement, null, wrapper_.getProject(),
				selectedElement.getName(), filterPredicate);
		return true;
	}

	/**
	 * Walks from the port instance's TreePath node toward the root and collects the XVM objects in
	 * leaf-to-root order. For example, with the path module > env > agent, where env and agent are
	 * XVM objects, it returns [agent, env] and stops at module.
	 */
	private ArrayList<RfXvmBase> getPortTreePathXvmBaseObjects(IDVTElementWrapper wrapper_) {
		DVTTreeElementWrapper portTreeObject = (DVTTreeElementWrapper) wrapper_
				.getAdditionalInfo(IDVTElementWrapper.Attribute.PORT_INSTANCE);
		if (portTreeObject == null) {
			return null;
		}

		Object treeObj = portTreeObject.getRfElement();
		if (!(treeObj instanceof TreePath)) {
			return null;
		}
		TreePath portTreePath = (TreePath)treeObj;

		ArrayList<RfXvmBase> portTreePathObjectInstances = new ArrayList<>();
		while (portTreePath != null) {
			Object portTreePathElement = portTreePath.getElement();
			if (portTreePathElement instanceof RfXvmBase) {
				portTreePathObjectInstances.add((RfXvmBase)portTreePathElement);
			} else {
				// Path has elements that are not xvm objects: break.
				return (portTreePathObjectInstances);
			}
			portTreePath = portTreePath.getParent();
		}

		return portTreePathObjectInstances;
	}

	/**
	 * Runs a workspace search for usages of the element rather than performing a rename; the
	 * search is limited to the wrapper's project and to that project's source file extensions.
	 */
	public boolean canRename(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (!canOpenSource(element)) {
			return false;
		}

		try {
			IProject project = wrapper_.getProject();
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
			// The context path comes from the port instance's tree path and stays null when the
			// wrapper has none.
			ElementPath designContextPath = getContextPathForReadersWriters(wrapper_);
			ReferenceSearchPageInput searchInput = new ReferenceSearchPageInput(element,
					element.getEnclosingScope(), designContextPath, true, false, true,
					FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false));

			ReferencesInWorkspaceAction.searchReferencesHelper(searchInput, false, //
					project, RWSearchTypeEnum.USAGES //
			);
		} catch (CoreException e) {
			// A CoreException raised while building the search scope or running the search is only
			// logged, and the method still reports true.
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	/**
	 * Opens the layers view for the selected class member, passing the enclosing class as the
	 * root.
	 */
	public boolean canDelete(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (!canHaveDetails(element)) {
			return false;
		}

		// canHaveDetails has already required the enclosing scope to be an RfClass, which is what
		// this cast relies on.
		RfClass rootClass = (RfClass) ((RfNamedElement) element).getEnclosingScope();
		VlogQuickViewersUtil.getInstance().updateLayersView((RfClass) rootClass, (RfNamedElement) element,
				wrapper_.getProject(), DVTViewEvent.EventKind.TRIGGER, "context_menu", true, true);

		return true;
	}

	/**
	 * Converts the element to its generic design form before the check, so the same element that
	 * was tested is the one sent to the new design hierarchy viewer.
	 */
	public boolean canShowInDesignView(IDVTElementWrapper wrapper_, String partId_) {
		IRfNamedElement element = DesignUtils.toGenericDesignElement(getNamedElement2(wrapper_));
		if (!canOpenDesignView(element)) {
			return false;
		}

		DVTQuickViewersUtil.updateNewDesignHierarchyViewer(element);

		return true;
	}

	/**
	 * Opens the verification hierarchy viewer for an element that resolves, through
	 * canRemoveElement, to a class whose XVM object is a component.
	 */
	public boolean canNavigateToDefinition(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (!canRemoveElement(element)) {
			return false;
		}

		VlogQuickViewersUtil.getInstance().updateVerificationHierarchyViewer(element, wrapper_.getProject(), true);

		return true;
	}

	/**
	 * For a top-level XXVM component that has both definition info and a class element, it opens
	 * the factory overrides view and reveals that component in it.
	 */
	public boolean canAddToWatch(IDVTElementWrapper wrapper_) {
		if(!canGoToParent(wrapper_)) {
			return false;
		}
		Object rfObj = wrapper_.getRfElement();
		if (!(rfObj instanceof IXXVMComponent)) {
			return false;
		}
		GoToInfo goToInfo = ((IXXVMComponent) rfObj).getDefinitionInfo();
		if (goToInfo == null) {
			return false;
		}
		IRfNamedElement componentClass = ((IXXVMComponent) rfObj).getNamedElement();
		if (componentClass == null) {
			return false;
		}
		
		IViewPart __view = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.FactoryOverridesView", true);
		
		if (! (__view instanceof FactoryOverridesView)) {
			return false;
		}
		
		FactoryOverridesView factoryOveridesView = ((FactoryOverridesView) __view);
		Display display = Display.getDefault();
		// The reveal is queued on the UI thread and then delayed a further 300 ms, so this method
		// returns true before the view has been updated.
		display.asyncExec(
				() -> display.timerExec(300,
						() -> factoryOveridesView.revealInView(goToInfo, componentClass)));
		return true;
	}

	/**
	 * Opens the type hierarchy viewer for a class, or for a field whose associated type is a
	 * class.
	 */
	public boolean canRemoveFromWatch(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (!canRenameElement(element)) {
			return false;
		}

		VlogQuickViewersUtil.getInstance().updateTypeHierarchyViewer(element, wrapper_.getProject(),
				DVTViewEvent.EventKind.TRIGGER, "context_menu", //
				true, true);

		return true;
	}

	/**
	 * Opens a diagram chosen by the originating part and the element kind. Verification hierarchy
	 * parts get a component diagram with breadcrumbs. Elements with a class diagram get a UML
	 * structure diagram, and design elements get a design diagram. Ports in the lazy design
	 * hierarchy get a port connection diagram, and non-instance fields get an FSM diagram.
	 */
	public boolean canCloseView(IDVTElementWrapper wrapper_, String partId_) {
		final IRfNamedElement rfDesignElement = getNamedElement2(wrapper_);
		
		if ("ro.evvono.dvt.ui.views.VerificationHierarchyView".equals(partId_)
				|| "ro.evvono.dvt.ui.editor.breadcrumb.VHBreadcrumbViewer".equals(partId_)) {
			// The result of makeComponentDiagramWithBreacrumb is not checked, so once the element
			// is an XVM object, an XVM object instance or an XXVM component, this branch reports
			// true.
			if (!canInspectWrapper(wrapper_)) {
				return false;
			}
			makeComponentDiagramWithBreacrumb(wrapper_, partId_);
			return true;
		}
		
		if (!canExecuteWrapper(wrapper_)) {
			return false;
		}
		
		if (VlogUMLModel.hasClassDiagram(rfDesignElement)) {
			IProject project = wrapper_.getProject();
			// When the wrapper has no project, the project of the element's file is used instead,
			// and after that the last project selected in the workspace.
			if (project == null) {
				IResource fileROnly = rfDesignElement.getFileAdapter();
				project = fileROnly != null ? fileROnly.getProject() : DVTPlugin.getSelectionManager().getLastSelectedProject();
			}
			
			UMLDiagram diagram = VlogUMLHelper.INSTANCE.makeStructDiagramFor(//
					Collections.singleton(rfDesignElement), project);
			
			if (diagram == null) {
				return false;
			}
			VlogUMLHelper.INSTANCE.openUMLDiagramEditor(diagram);
		} else if (DesignUtils.getDesignKind(rfDesignElement) != IRfNamedElement.ElementKind.UNKNOWN) {
			return showDesignDiagramWithBreadcrumb(wrapper_, partId_, rfDesignElement);
		} else if ("ro.evvono.dvt.ui.views.LazyDesignHierarchyView".equals(partId_)) {
			// Only ports get here, and canCopyPath then also requires a PORT_INSTANCE on the
			// wrapper.
			if (canMoveElement(rfDesignElement)) {
				return canCopyPath(wrapper_);
			}
			return false;
		} else {
			// Only fields that are not instances reach the FSM diagram, which is built with
			// RfFunction as the element class.
			if (!(rfDesignElement instanceof IRfFieldElement)) {
				return false;
			} else if ((rfDesignElement instanceof IRfInstanceElement)) {
				return false;
			} 
			return showFSMDiagram(wrapper_, rfDesignElement, RfFunction.class);
		} 
		return true;
	}

	/**
	 * Builds the breadcrumb segments for the selected node and opens a component diagram
	 * configured with those breadcrumbs. In the verification hierarchy view the segments come from
	 * the attached TreePath, or otherwise from the wrapper's chain to the root. In the breadcrumb
	 * viewer they come from the active editor's breadcrumb input, cut at the selected element.
	 */
	private boolean makeComponentDiagramWithBreacrumb(IDVTElementWrapper wrapper_, String partId_) {
		try {
			List<BreadcrumbSegment> breadcrumbSegments = null;
			Object treePath = wrapper_.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
			if ("ro.evvono.dvt.ui.views.VerificationHierarchyView".equals(partId_)) {
				if (treePath instanceof TreePath) {
					breadcrumbSegments = TreePathUtils.createBreadcrumbSegments((TreePath) treePath, true, true);
				} else {
					breadcrumbSegments = wrapper_.getAllElementsToRoot(true, true);
				}
			} else if ("ro.evvono.dvt.ui.editor.breadcrumb.VHBreadcrumbViewer".equals(partId_)){
				DVTFileUtils daoFileutils = DVTFileUtils.getInstance();
				IEditorPart editor = daoFileutils.getActiveEditor();
				if (!(editor instanceof IDVTBreadcrumbHost)) {
					return false;
				}
				BreadcrumbInput bci = AbstractBreadcrumbUtils.forViewer(VHBreadcrumbViewer.class,
						(IDVTBreadcrumbHost)editor);
				if (bci == null) {
					return false;
				}
				Object rfElement = wrapper_.getRfElement();
				if (!(rfElement instanceof IRfBreadcrumbElement)) {
					return false;
				}
				breadcrumbSegments = bci.getSegmentsUpTo(((IRfBreadcrumbElement) rfElement));
			}
			
			// When no tree path was attached, one is rebuilt from the segments and stored on the
			// wrapper under TREE_PATH, so the diagram helper reads a path in either case.
			if (treePath == null) {
				treePath = TreePathUtils.createPathFromBreadcrumbs(breadcrumbSegments, new VHLabelProvider());
			}
			
			wrapper_.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, treePath);
			
			CHConfig config = new CHConfig(null, LanguageKind.VLOG);
			config.setBreadcrumbInput(new BreadcrumbInput(
					wrapper_.getProject(), breadcrumbSegments,
					VlogVHBreadcrumbUtils.getInstance().getSerializer()
			));
			
			VlogCHDiagramHelper.makeComponentDiagramFor(wrapper_, wrapper_.getProject(), config);
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Shows the port connection diagram, but only for a port element whose wrapper carries a
	 * PORT_INSTANCE; a port without one yields false.
	 */
	public boolean canCopyPath(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (!canMoveElement(element)) {
			return false;
		}
		
		if (element instanceof IRfPortElement) {
			if (wrapper_.getAdditionalInfo(IDVTElementWrapper.Attribute.PORT_INSTANCE) != null) {
				return showConnectionsOnPortDiagram(wrapper_, (IRfPortElement) element);
			}
		}
		
		return false;
	}

	/**
	 * Copies a textual form of the element to the clipboard. The tree item's text is used first;
	 * without an item the text depends on the part: the lazy view's label provider, the outline's
	 * TO_STRING attribute, the factory override's full path, a config-db call summary, or the
	 * model element's toString.
	 */
	public boolean canActivateView(IDVTElementWrapper wrapper_, String partId_) {
		String text = "";
		
		final TreeItem item = (TreeItem) wrapper_.getItem();
		if (item != null) {
			text = item.getText();
		}
		else if (DVTLazyViewUtils.ALL_LAZY_VIEWS.contains(partId_)) {
			IViewPart view = ViewsUtils.getViewById(partId_, false);
			if (! (view instanceof IDVTLazyView)) {
				return false;
			}
			ILabelProvider labelProvider = ((IDVTLazyView) view).getLabelProvider();
			text = labelProvider.getText(wrapper_); 
		}
		else if ("org.eclipse.ui.views.ContentOutline".equals(partId_)) {
			text = (String) wrapper_.getAdditionalInfo(IDVTElementWrapper.Attribute.TO_STRING);
		} 
		else if ("ro.evvono.dvt.ui.views.FactoryOverridesView".equals(partId_)) {
			final Object rfElement = wrapper_.getRfElement();
			if (!(rfElement instanceof IXXVMFactoryOverrideElement)) {
				return false;
			}
			text = ((IXXVMFactoryOverrideElement) rfElement).getFullPath(true);
		}
		else if ("ro.evvono.dvt.ui.views.ConfigDBView".equals(partId_)) {
			final Object rfElement = wrapper_.getRfElement();
			if (!(rfElement instanceof IXXVMConfigDBSetGetCallInfo)) {
				return false;
			}
			// A call that is neither a set nor a get keeps the placeholder action, and the summary
			// takes the form "set [" + id evaluation + "]"; for example, a set call whose id
			// evaluation is env.agent gives "set [env.agent]".
			String action = "<unknown>";
			if (rfElement instanceof IXXVMConfigDBSetCallInfo) {
				action = "set";
			} else if (rfElement instanceof IXXVMConfigDBGetCallInfo) {
				action = "get";
			}
			text = new StringBuilder(action) //
					.append(" ").append("[").append(((IXXVMConfigDBSetGetCallInfo)rfElement).getIdEvaluation()) //
					.append("]") //
					.toString();
		}
		else {
			text = wrapper_.getRfElement().toString();
		}
	
		// 3 = clipboard and selection clipboard
		ro.evvono.dvt.utils.Utils.copyToClipboard(text, 3);
		
		return true;
	}

	/**
	 * Opens the UVM sequence tree view for classes derived from a uvm_sequence or ovm_sequence
	 * class.
	 */
	public boolean canShowSource(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (!canSetElementValue(element)) {
			return false;
		}

		VlogQuickViewersUtil.getInstance().updateUVMSequenceTreeView(element, wrapper_.getProject(),
				DVTViewEvent.EventKind.TRIGGER, "context_menu", //
				true, true);
		return true;
	}

	/**
	 * Opens the call hierarchy viewer, which is only done for function elements.
	 */
	public boolean canShowLog(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (!canWatchElement(element))
			return false;

		VlogQuickViewersUtil.getInstance().updateCallHierarchyViewer(element, wrapper_.getProject(),
				DVTViewEvent.EventKind.TRIGGER, "context_menu", true, true);
		return true;
	}

	/**
	 * Opens the power-format source of the power domain that contains the selected instance, at
	 * that domain's start line.
	 */
	public boolean canTrace(IDVTElementWrapper wrapper_) {
		if(!canSetBreakpoint(wrapper_)) {
			return false;
		}
		final IProject project = wrapper_.getProject();
		if (project == null) {
			return false;
		}
		// canSetBreakpoint already computed the same power-domain info; it is looked up again here
		// so its fields can be used.
		final DVTPFInfo pdInfo = getPDForInstance(wrapper_);
		if (pdInfo == null) {
			return false;
		}
		
		GoToInfo.of(pdInfo.getFilePath(), -1, -1, pdInfo.getStartLine(), pdInfo.getPowerDomainName(), LanguageKind.PF)
				.open(project, true);
		
		return true;
	}

	/**
	 * Opens a new power domains diagram for the project when the element is a local top-level
	 * design of a project whose power-format model defines power domains.
	 */
	public boolean canBreak(IDVTElementWrapper wrapper_) {
		if (!canWatch(wrapper_)) {
			return false;
		}
		
		final IProject project = wrapper_.getProject();
		if (project == null) {
			return false;
		}
		
		DDesignEditorFactory.getInstance().newPowerDomainsDiagram(project, null).openEditor();
		
		return true;
	}

	public boolean canHaveChildren(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		// proceed only if the element is a TLM port or export
		if (!RfHyperlinkDetector.isUvmPortField(element_)) {
			return false;
		}
		return true;
	}

	/**
	 * Rejects null, constraints, assert/expect items, action blocks and dummy ports, and accepts
	 * every other named element.
	 */
	public boolean canOpenSource(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		if (element_ instanceof RfConstraint) {
			return false;
		}
		if (element_ instanceof RfAssertExpect) {
			return false;
		}
		if (element_ instanceof RfActionBlock) {
			return false;
		}
		if (element_ instanceof DummyPort) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts only class members, meaning elements whose enclosing scope is an RfClass, and
	 * excludes ports, constraints, typedefs and covergroups even when they are inside a class.
	 */
	public boolean canHaveDetails(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		if (element_ instanceof IRfPortElement) {
			return false;
		} else if (element_ instanceof RfConstraint) {
			return false;
		} else if (element_ instanceof RfTypeAlias || element_ instanceof RfCovergroup) {
			return false;
		} else if (!(element_.getEnclosingScope() instanceof RfClass)) {
			return false;
		}
		return true;
	}

	/**
	 * Non-port elements are accepted only when the design hierarchy viewer reports a non-zero
	 * match type for their generic design form.
	 */
	public boolean canOpenDesignView(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		if (element_ instanceof IRfPortElement) {
			return false;
		}
		if (VlogQuickViewersUtil.matchTypeForDesignHierarchyViewer(DesignUtils.toGenericDesignElement(element_)) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Resolves the element to a class and accepts it only when that class's XVM object is a
	 * component; modules and elements without an Rf project are rejected.
	 */
	public boolean canRemoveElement(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		
		if (element_ instanceof RfModule) {
			return false;
		}
		
		IRfSingleLangProject langProject = element_.getRfProject();
		if (langProject == null) {
			return false;
		}

		IRfNamedElement targetTypeElement = element_;
		// A field is judged by its declared type, not by the field itself.
		if (targetTypeElement instanceof RfField) {
			targetTypeElement = ((RfField) targetTypeElement).getAssociatedType();
		}

		// List types and type aliases are unwrapped until another kind of element is reached. The
		// visited set stops a cycle: with alias A -> B -> A the loop ends at the repeated A, which
		// is not a class, so the result is false.
		Set<IRfNamedElement> visited = new HashSet<>();
		visited.add(targetTypeElement);
		while (targetTypeElement instanceof IRfListType || (targetTypeElement instanceof IRfTypeAliasElement)) {
			targetTypeElement = (IRfNamedElement) ((IRfAssociatedTypeElement) targetTypeElement).getAssociatedType();
			if (visited.contains(targetTypeElement)) {
				break;
			} else {
				visited.add(targetTypeElement);
			}
		}
		if (targetTypeElement instanceof RfClass) {
			return (RfVHUtils.findXvmObjectForClass(langProject.getProject(), (RfClass) targetTypeElement) instanceof RfXvmComponent);
		}

		return false;
	}
	
	/**
	 * True only for an XXVM component that reports itself as top level; null wrappers and other
	 * model elements yield false.
	 */
	public boolean canGoToParent(IDVTElementWrapper wrapper_) {
		if (wrapper_ == null) {
			return false;
		}
		Object rfObj = wrapper_.getRfElement();
		if (!(rfObj instanceof IXXVMComponent)) {
			return false;
		}
		return ((IXXVMComponent) rfObj).isTopLevel();
	}

	/**
	 * Accepts a class directly, or a field whose associated type is a class; every other element,
	 * including a field of a non-class type, is rejected.
	 */
	public boolean canRenameElement(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		IRfScopeElement targetClassElement = null;
		if (element_ instanceof RfClass) {
			targetClassElement = (RfClass) element_;
		} else if (element_ instanceof RfField) {
			targetClassElement = (((RfField) element_).getAssociatedType());
		}
		if (!(targetClassElement instanceof RfClass)) {
			return false;
		}

		return true;
	}

	/**
	 * Decides whether canCloseView may build a diagram. Register blocks are excluded, fields that
	 * are not instances are always accepted, and other elements need either a class diagram or a
	 * design element resolvable with the wrapper's TREE_PATH.
	 */
	public boolean canExecuteWrapper(IDVTElementWrapper wrapper_) {		
		IRfNamedElement element = getNamedElement2(wrapper_);
			
		if (wrapper_.getRfElement() instanceof IXXVMRegBlock) {
			return false;
		}
		if (element instanceof IRfFieldElement && !(element instanceof IRfInstanceElement)) {
			return true;
		}
		if (!VlogUMLModel.hasClassDiagram(element) && DesignUtils.getDesignElement(element,
				wrapper_.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH)) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts only wrappers holding an XVM object, an XVM object instance or an XXVM component;
	 * this is the gate for the component-diagram branch of canCloseView.
	 */
	public boolean canInspectWrapper( IDVTElementWrapper wrapper_ ) {
		Object element_ =  wrapper_.getRfElement();
		if (!(element_ instanceof RfXvmObject
				|| element_ instanceof RfXvmObjectInstance
				|| element_ instanceof XXVMComponent)) {

			return false;
		}
		return true;
	}

	/**
	 * For a package, starts a background search for the places where that package is imported.
	 */
	public boolean canPasteValue( IDVTElementWrapper wrapper_ ) {
		IRfNamedElement element_ = getNamedElement2(wrapper_);
		if (!( element_ instanceof RfPackage)) {
			return false;
		}

		ImportSearchQuery searchQuery = new ImportSearchQuery(
				(RfPackage) element_);
		NewSearchUI.runQueryInBackground(searchQuery);
		return true;
	}

	/**
	 * Only tests for a package and performs no action.
	 */
	public boolean canSelectInTree( IDVTElementWrapper wrapper_ ) {
		IRfNamedElement element_ = getNamedElement2(wrapper_);

		return element_ instanceof RfPackage;

	}

	/**
	 * Everything except action blocks is accepted, null included.
	 */
	public boolean canEvaluateElement(IRfNamedElement element_) {
		if (element_ instanceof RfActionBlock) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts a class only when it is a subclass of the class that getClassWithPrefix finds for
	 * the uvm_sequence or ovm_sequence prefix; non-class elements and null yield false.
	 */
	public boolean canSetElementValue(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		if (element_ instanceof RfClass) {
			RfClass aClass = (RfClass) element_;
			if ((aClass.isSubClass(aClass.getClassWithPrefix("uvm_sequence", 1, 3)))
					|| (aClass.isSubClass(aClass.getClassWithPrefix("ovm_sequence", 1, 3)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A definition element is unwrapped to the element it defines before the field test, so
	 * selecting either a field or its definition shows that field's constraints.
	 */
	public boolean canFilter(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (element instanceof RfDefElement) {
			element = ((RfDefElement) element).getNamedElement();
		}
		if (!(element instanceof RfField)) {
			return false;
		}

		ShowConstraintsAction.showConstraints((RfField) element);
		return true;

	}

	public boolean canSelectAll(IDVTElementWrapper wrapper_) {
		return false;
		
	}

	/**
	 * Accepts only true fields of a non-design scope, which excludes fields inside modules and
	 * other design kinds; with onlyForRand the field must also be declared rand or randc.
	 */
	public boolean canWalkScope(IRfNamedElement element_, boolean onlyForRand) {
		if (!(element_ instanceof RfField)) {
			return false;
		}
		
		final RfField field = (RfField) element_;
		
		if (!field.isField()) {
			return false;
		}
	
		if (DesignUtils.getDesignKind(element_.getEnclosingScope()) != IRfNamedElement.ElementKind.UNKNOWN) {
			return false;
		}
		if (onlyForRand) {
			if (!field.isRand() && !field.isRandc()) {
				return false;
			}
			return true;
		}
		return true;
	}

	public boolean canWatchElement(IRfNamedElement element_) {
		if (element_ == null) {
			return false;
		}
		if (element_ instanceof RfFunction) {
			return true;
		}

		return false;
	}
	
	public boolean canSetBreakpoint(IDVTElementWrapper wrapper_) {
		return (getPDForInstance(wrapper_) != null);
	}
	
	/**
	 * Requires the element to be one of the project's local top-level designs and the project's
	 * power-format model to define power domains.
	 */
	public boolean canWatch(IDVTElementWrapper wrapper_) {
		final IRfNamedElement element = getNamedElement2(wrapper_);
		if (element == null) {
			return false;
		}
		final IRfSingleLangProject langProject = element.getRfProject();
		if (! (langProject instanceof RfProject)) {
			return false;
		}
		
		final ELManager elManager = langProject.getELManager();
		// When the project has no elaboration manager the top-design check is skipped, and only
		// the power-domain check decides.
		if (elManager != null) {
			final List<IRfDesignElement> topDesignElems = elManager.getLocalDesigns( false );
			if (topDesignElems == null || topDesignElems.isEmpty() ||! topDesignElems.contains(element)) {
				return false;
			}
		}
		
		final DVTPFModel pfModel = getPfModel(wrapper_);
		if (pfModel != null && pfModel.hasPowerDomains()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null unless the project's power-format model has power domains and the wrapper
	 * resolves to an element. The instance path is taken from the wrapper's TREE_PATH when present
	 * and otherwise from the wrapper's own instance path.
	 */
	private DVTPFInfo getPDForInstance(IDVTElementWrapper wrapper_) {
		final DVTPFModel pfModel = getPfModel(wrapper_);
		if (pfModel != null && pfModel.hasPowerDomains()) {
			final IRfNamedElement element = getNamedElement2(wrapper_);
			if (element == null) {
				return null;
			}
			
			TreePath tp = (TreePath) wrapper_.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
			final ElementPath instancePath = (tp == null) ?  wrapper_.getInstancePath() : TreePathUtils.toElementPath(tp);
			
			return pfModel.getPDInfoForInstance(instancePath);
		}
		return null;
	}
	
	/**
	 * Goes from the wrapper's project to its mixed-language project and then to that project's
	 * power-format model, returning null if either the project or the mixed-language project is
	 * missing.
	 */
	private DVTPFModel getPfModel(IDVTElementWrapper wrapper_) {
		IProject project = wrapper_.getProject();
		if (project == null) {
			return null;
		}
		
		RfMixedLangProject mprj = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mprj == null) {
			return null;
		}
		
		return mprj.getPFModel(); 
	}

	/**
	 * Shows the instances of a supported element; a definition element is first unwrapped to the
	 * element it defines.
	 */
	public boolean canRefresh(IDVTElementWrapper wrapper_) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (element instanceof RfDefElement) {
			element = ((RfDefElement) element).getNamedElement();
		}

		if(!isSupportedElement(element)) {
			return false;
		}

		ShowInstancesAction.showInstances(element);
		return true;
	}

	public boolean canExport( IDVTElementWrapper wrapper_ ) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (element instanceof RfDefElement) {
			element = ((RfDefElement) element).getNamedElement();
		}
		if(!isSupportedElement(element)) {
			return false;
		}

		ShowInstancesInDHAction.showInstancesInDHFor(element);
		return true;
	}

	/**
	 * Works like canExport, except that an instance element is first replaced by its design, so
	 * selecting a module instance lists the instances of the module.
	 */
	public boolean canImport( IDVTElementWrapper wrapper_ ) {
		IRfNamedElement element = getNamedElement2(wrapper_);
		if (element instanceof RfDefElement) {
			element = ((RfDefElement) element).getNamedElement();
		}
		if (element instanceof IRfInstanceElement) {
			element = DesignUtils.getDesign( DesignUtils.DesignRequest.of( DesignUtils.toGenericDesignElement(element) ));
		}
		if(!isSupportedElement(element)) {
			return false;
		}

		ShowInstancesInDHAction.showInstancesInDHFor(element);
		return true;
	}

	public boolean canMoveElement(IRfNamedElement element_) {
		return (element_ instanceof IRfPortElement);
	}

	/**
	 * Shows the readers of a field that can be read or written, narrowed to the port instance's
	 * context path when the wrapper has one.
	 */
	public boolean canSort(IDVTElementWrapper wrapper_) {
		IRfNamedElement selectedElement  = getNamedElement2(wrapper_);
		if (selectedElement instanceof RfDefElement) {
			selectedElement = ((RfDefElement) selectedElement).getNamedElement();
		}

		if (!RfSearchUtils.canBeReadOrWritten(selectedElement)) {
			return false;
		}
		
		IRfSingleLangProject project = selectedElement.getRfProject();
		if (project == null) {
			return false;
		}
		
		ElementPath designContextPath = getContextPathForReadersWriters(wrapper_);
		
		VlogRfGUIReferencesUtils.showReadersAction((IRfFieldElement) selectedElement, selectedElement.getEnclosingScope(),
				designContextPath, null, project.getProject(), selectedElement.getName());
		return true;
	}

	/**
	 * Same as canSort but shows the writers of the field.
	 */
	public boolean canToggleGrouping(IDVTElementWrapper wrapper_) {
		IRfNamedElement selectedElement  = getNamedElement2(wrapper_);
		if (selectedElement instanceof RfDefElement) {
			selectedElement = ((RfDefElement) selectedElement).getNamedElement();
		}

		if (!RfSearchUtils.canBeReadOrWritten(selectedElement)) {
			return false;
		}
		
		IRfSingleLangProject project = selectedElement.getRfProject();
		if (project == null) {
			return false;
		}
		
		ElementPath designContextPath = getContextPathForReadersWriters(wrapper_);
		
		VlogRfGUIReferencesUtils.showWritersAction((IRfFieldElement) selectedElement, selectedElement.getEnclosingScope(),
				designContextPath, null, project.getProject(), selectedElement.getName());
		return true;
	}

	/**
	 * Converts the TREE_PATH of the wrapper's PORT_INSTANCE into an element path; null is returned
	 * when either piece is missing, and callers pass that null on to their searches.
	 */
	private ElementPath getContextPathForReadersWriters(IDVTElementWrapper wrapper_) {
		final IDVTElementWrapper treeElementParent 
			= (IDVTElementWrapper) wrapper_.getAdditionalInfo(IDVTElementWrapper.Attribute.PORT_INSTANCE);

		if (treeElementParent == null) {
			return null;
		}

		TreePath tp = (TreePath) treeElementParent.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
		if (tp == null) {
			return null;
		}

		ElementPath eltPath = TreePathUtils.toElementPath(tp);
		return eltPath;
	}

	public boolean canRunWithArgs(IDVTElementWrapper wrapper_, String partId_) {
		return false;
	}

	public boolean canPlot(IDVTElementWrapper wrapper_) {
		return false;
	}

	public boolean canHighlight(IDVTElementWrapper wrapper_, String partId_) {
		return false;
	}

	public boolean canSave(IDVTElementWrapper wrapper_) {
		return false;
	}

	/**
	 * Accepts a field definition whose element is a true field, provided a waveform viewer is
	 * available for the field's project; no action is performed.
	 */
	public boolean canLoad(IDVTElementWrapper wrapper_) {
		Object element_ = wrapper_.getRfElement();
		if (! (element_ instanceof RfFieldDef)) {
			return false;
		}

		// Check if a field is selected
		RfNamedElement selectedElement = ((RfFieldDef) element_).getNamedElement();
		if (! (selectedElement instanceof RfField)) {
			return false;
		}

		if (! ((RfField) selectedElement).isField()) {
			return false;
		}
		
		IProject project = selectedElement.getRfProject().getProject();
		if (project == null) {
			return false;
		}
		
		return DVTVCDUtils.isViewerAvailableForProject(project);
	}

	/**
	 * Adds the field defined at the definition's start offset in the active Verilog editor to the
	 * waveform, as the selected signal.
	 */
	public boolean canReveal(IDVTElementWrapper wrapper_) {
		if (wrapper_ == null) {
			return false;
		}

		final VlogEditor vlogEditor = getActiveVlogEditor();
		if (vlogEditor == null) {
			return false;
		}
		
		Object element_ = wrapper_.getRfElement();
		if (! (element_ instanceof RfFieldDef)) {
			return false;
		}
		
		int targetOffset = ((RfFieldDef) element_).getStartOffset();

		// The element is resolved again from the editor document at the definition's offset, so
		// the wave factory receives the same element-and-scope form that an editor selection would
		// give.
		RfWNamedElementAndScope elementAndScope = getRfElementAndScope(vlogEditor, targetOffset);
		if (elementAndScope == null) {
			return false;
		}
		DVTWaveViewIDEFactory.getInstance().addToWave(vlogEditor, 
				elementAndScope, //rf element
				targetOffset, 
				AddToWaveMode.SELECTED_SIGNALS);
		
		return true;
	}

	/**
	 * Adds the field's write hits to the waveform.
	 */
	public boolean canMoveUp(IDVTElementWrapper wrapper_) {
		return addWithDriversLoadsToWaveViewer(wrapper_, RWKind.WRITE);

	}

	/**
	 * Adds the field's read hits to the waveform.
	 */
	public boolean canMoveDown(IDVTElementWrapper wrapper_) {
		return addWithDriversLoadsToWaveViewer(wrapper_, RWKind.READ);
	}
	
	/**
	 * Shared body for the driver and load actions: it requires an active Verilog editor with a
	 * project and a field definition that resolves in that editor, then passes the access kind on
	 * to addHitsToWave.
	 */
	private boolean addWithDriversLoadsToWaveViewer(IDVTElementWrapper wrapper_, final RWKind rwKind_) {

		if (wrapper_ == null) {
			return false;
		}

		final VlogEditor vlogEditor = getActiveVlogEditor();

		if (vlogEditor == null) {
			return false;
		}

		Object element_ = wrapper_.getRfElement();
		if (!(element_ instanceof RfFieldDef)) {
			return false;
		}

		int targetOffset = ((RfFieldDef) element_).getStartOffset();

		RfWNamedElementAndScope elementAndScope = getRfElementAndScope(vlogEditor, targetOffset);
		if (elementAndScope == null) {
			return false;
		}

		IProject project = vlogEditor.getProject();
		if (project == null) {
			return false;
		}

		DVTWaveViewIDEFactory.getInstance().addHitsToWave(vlogEditor, elementAndScope, targetOffset,
				rwKind_, project);

		return true;

	}

	/**
	 * Mirrors canLoad for instances: it needs an instance definition whose element is a true
	 * instance and a waveform viewer for its project.
	 */
	public boolean canValidate(IDVTElementWrapper wrapper_) {
		Object element_ = wrapper_.getRfElement();
		if (! (element_ instanceof RfFieldDef)) {
			return false;
		}

		// Check if an instance is selected
		RfNamedElement selectedElement = ((RfFieldDef) element_).getNamedElement();
		if (! (selectedElement instanceof RfInstance)) {
			return false;
		}

		if (! ((RfInstance) selectedElement).isInstance()) {
			return false;
		}
		
		IProject project = selectedElement.getRfProject().getProject();
		if (project == null) {
			return false;
		}
		
		return DVTVCDUtils.isViewerAvailableForProject(project);
	}

	/**
	 * Adds the ports of the selected instance to the project's open wave editor, placed under the
	 * instance's resolved hierarchical path. It needs an active Verilog editor, a resolvable path,
	 * a non-empty list of named ports, and a wave editor that already holds signal wrappers.
	 */
	public boolean canDuplicate(IDVTElementWrapper wrapper_) {
		if (wrapper_ == null) {
			return false;
		}

		final VlogEditor vlogEditor = getActiveVlogEditor();
		if (vlogEditor == null) {
			return false;
		}
		
		Object element_ = wrapper_.getRfElement();
		if (! (element_ instanceof RfInstanceDef)) {
			return false;
		}
		
		int targetOffset = ((RfInstanceDef) element_).getStartOffset();

		RfWNamedElementAndScope elementAndScope = getRfElementAndScope(vlogEditor, targetOffset);
		if (elementAndScope == null) {
			return false;
		}
		
		ElementPath path = DVTWaveViewIDEFactory.getInstance().resolvePath(elementAndScope, vlogEditor, targetOffset);
		if (path == null) {
			return false;
		}
		
		RfNamedElement selectedElement = ((RfInstanceDef) element_).getNamedElement();
		if(!(selectedElement instanceof RfInstance)) {
			return false;
		}
		
		List<IRfPortElement> ports = DesignUtils.getPorts(DesignUtils.DesignRequest.of(selectedElement), false, new HashMap<>());
		if (ports == null || ports.isEmpty()) {
			return false;
		}

		// Ports with null or empty names are skipped. For example, ports clk, rst and an unnamed
		// port give [clk, rst]; if no names remain, nothing is added.
		List<String> portsNames = new ArrayList<>();
		for (IRfPortElement port : ports) {
			String portName = port.getName();
			if (portName == null || portName.isEmpty()) {
				continue;
			}
			portsNames.add(portName);
		}
		
		if (portsNames.isEmpty()) {
			return false;
		}
		
		WaveDiagramEditor waveEditor = DVTWaveViewIDEFactory.getInstance().getEditor(vlogEditor.getProject());
		if (waveEditor == null) {
			return false;
		}
		
		// The existing signal wrappers are passed on to addSignalsToEditor, so an editor without
		// signals makes the action fail instead of adding ports.
		final List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(waveEditor);
		if (signalsWrappers == null || signalsWrappers.isEmpty()) {
			return false;
		}
		
		DVTWaveViewIDEFactory.getInstance().addSignalsToEditor(waveEditor, path, portsNames, signalsWrappers);
		
		return true;
	}

	/**
	 * Adds the whole resolved hierarchical path of the selected instance to the waveform, without
	 * listing its ports.
	 */
	public boolean canRevert(IDVTElementWrapper wrapper_) {
		if (wrapper_ == null) {
			return false;
		}

		final VlogEditor vlogEditor = getActiveVlogEditor();
		if (vlogEditor == null) {
			return false;
		}

		Object element_ = wrapper_.getRfElement();
		if (!(element_ instanceof RfInstanceDef)) {
			return false;
		}

		int targetOffset = ((RfInstanceDef) element_).getStartOffset();

		RfWNamedElementAndScope elementAndScope = getRfElementAndScope(vlogEditor, targetOffset);
		if (elementAndScope == null) {
			return false;
		}

		ElementPath path = DVTWaveViewIDEFactory.getInstance().resolvePath(elementAndScope, vlogEditor,
				targetOffset);
		if (path == null) {
			return false;
		}

		DVTWaveViewIDEFactory.getInstance().addPathToWave(path);

		return true;
	}
	
	/**
	 * Returns the active editor of the active workbench page only when it is a VlogEditor, and
	 * otherwise null.
	 */
	private VlogEditor getActiveVlogEditor() {
		final IWorkbenchPage page = DVTUiUtils.getActiveWorkbenchPage();
		if (page == null) {
			return null;
		}

		final IEditorPart editor = page.getActiveEditor();
		if (!(editor instanceof VlogEditor)) {
			return null;
		}
		
		return (VlogEditor) editor;
	}
	
	/**
	 * Needs the editor's Rf project, file and document; if any of them is missing it returns null,
	 * and otherwise it looks up the named element and its scope at the given offset.
	 */
	private RfWNamedElementAndScope getRfElementAndScope(VlogEditor vlogEditor, final int targetOffset) {
		final RfProject rfProject = vlogEditor.getRfProject();
		if (rfProject == null) {
			return null;
		}
		
		final IFile file = vlogEditor.getFile();
		if (file == null) {
			return null;
		}
		final IDocument doc = DVTFileUtils.getInstance().getDocument2(vlogEditor);
		if (doc == null) {
			return null;
		}
		
		final RfWNamedElementAndScope elementAndScope = RfUtils.getNamedElementAndScope(rfProject, file, doc, targetOffset, vlogEditor);
		
		return elementAndScope;
	}

}
