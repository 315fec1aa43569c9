/*
 * Answers the DVT menu framework's capability queries for tree elements backed by CDT. Most
 * queries return false, and a few carry out an action while answering. resolveWrapper first
 * narrows a wrapper to an RfTreeElementWrapper that has a project, and the PDOM node inside is
 * then checked by type. canRename looks up the node's binding in the project index under a read
 * lock and runs a CSearchBindingQuery for its references. canRemoveFromWatch opens the type
 * hierarchy for the node, and canActivateView copies text to the clipboard. A
 * DVTTreeElementWrapper holding a CDTMacroWrapper is handled separately in canExpand,
 * canShowHierarchy and canActivateView.
 */
package ro.evvono.dvt.cdt.ui.actions;

import java.util.regex.PatternSyntaxException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.model.ext.ICElementHandle;
import org.eclipse.cdt.internal.ui.indexview.IndexLabelProvider;
import org.eclipse.cdt.internal.ui.typehierarchy.TypeHierarchyUI;
import org.eclipse.cdt.internal.ui.viewsupport.IndexUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.ui.NewSearchUI;

import ro.evvono.dvt.cdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.dvt.cdt.utils.CDTUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegate;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.macros.CDTMacroWrapper;
import ro.evvono.dvt.utils.Utils;

public class MenuCommandDelegate
    extends AMenuCommandDelegate {

  /** {@inheritDoc} */
  @Override
  public boolean canExpand(IDVTElementWrapper wrapper) {
    // Any RfTreeElementWrapper can expand, with or without a project, since resolveWrapper is not
    // used here. The only other accepted case is a DVTTreeElementWrapper whose element is a
    // CDTMacroWrapper.
    if (wrapper instanceof RfTreeElementWrapper
        || (wrapper instanceof DVTTreeElementWrapper && wrapper
            .getRfElement() instanceof CDTMacroWrapper)) {
      return true;
    }
    return false;
  }

  /**
   * Resolve the {@link RfTreeElementWrapper CDT wrapper} from an {@link IDVTElementWrapper}
   * 
   * @param wrapper
   *          the element wrapper to extract the CDT wrapper from
   * @return if the wrapper is a CDT wrapper with a project the element is returned, otherwise
   *         <code>null</code>
   */
  private RfTreeElementWrapper resolveWrapper(IDVTElementWrapper wrapper) {
    // only accept CDT wrappers
    if (!(wrapper instanceof RfTreeElementWrapper)) {
      return null;
    }

    // A wrapper without a project is rejected because canRename and canRemoveFromWatch need the
    // project to reach the CDT project and its index.
    if (wrapper.getProject() == null) {
      return null;
    }

    return (RfTreeElementWrapper) wrapper;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canEdit(IDVTElementWrapper wrapper) {
    // validate wrapper
    RfTreeElementWrapper rfWrapper = resolveWrapper(wrapper);
    if (rfWrapper == null) {
      return false;
    }

    // Only PDOM index nodes qualify, and any other element held by the wrapper gives false.
    if (!(rfWrapper.getRfElement() instanceof IPDOMNode)) {
      return false;
    }
    IPDOMNode ipdomNode = (IPDOMNode) rfWrapper.getRfElement();
    // Linkage nodes are excluded, which leaves every other PDOM node editable.
    if (ipdomNode instanceof ILinkage) {
      return false;
    }

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canRename(IDVTElementWrapper wrapper) {
    // validate wrapper
    RfTreeElementWrapper rfWrapper = resolveWrapper(wrapper);
    if (rfWrapper == null) {
      return false;
    }

    if (!(rfWrapper.getRfElement() instanceof IPDOMNode)) {
      return false;
    }
    IPDOMNode ipdomNode = (IPDOMNode) rfWrapper.getRfElement();

    // get the CDT project
    IProject iProject = rfWrapper.getProject();
    if (iProject == null) {
      return false;
    }
    // The CDT project is found in the C model by the Eclipse project's name.
    ICProject cProject = CoreModel.getDefault().getCModel().getCProject(iProject.getName());
    if (cProject == null) {
      return false;
    }

    // look up the binding in the project index
    IIndex index = null;
    try {
      IIndex projectIndex = CCorePlugin.getIndexManager().getIndex(cProject);
      projectIndex.acquireReadLock();
      // The index is only set once the lock is held, so finally releases exactly what was taken.
      index = projectIndex;
      // The binding is looked up through the index name derived from the PDOM node. If no binding
      // matches, the method returns false, and the finally block still releases the lock.
      IIndexBinding enclosing = index.findBinding(CDTUtils.indexNameFromPDOMNode(ipdomNode));
      if (enclosing == null) {
        return false;
      }
      // perform the search
      CSearchBindingQuery searchQuery =
          new CSearchBindingQuery(cProject, IndexLabelProvider.getText(ipdomNode),
              new IIndexBinding[] { enclosing });

      // The search result view is shown first, and the query is then only scheduled, so this
      // method returns without waiting for any results.
      NewSearchUI.activateSearchResultView();
      NewSearchUI.runQueryInBackground(searchQuery);
    } catch (PatternSyntaxException e) {
      DVTLogger.INSTANCE.logError(e);
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    } catch (InterruptedException e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      if (index != null) {
        index.releaseReadLock();
      }
    }

    // True is returned once a search has been scheduled, and also after any of the three caught
    // exceptions has been logged. False comes only from the earlier checks and from a missing
    // binding.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canShowHierarchy(IDVTElementWrapper wrapper) {
    // validate wrapper
    RfTreeElementWrapper rfWrapper = resolveWrapper(wrapper);
    // Null here means the wrapper is not an RfTreeElementWrapper with a project. Such a wrapper
    // still passes if it is a DVTTreeElementWrapper holding a CDTMacroWrapper.
    if (rfWrapper == null) {
      // accept CDT macro wrappers too
      if (!(wrapper instanceof DVTTreeElementWrapper && wrapper
          .getRfElement() instanceof CDTMacroWrapper)) {
        return false;
      }
    }
    // Nothing is opened here, and the result only reports whether a hierarchy can be shown.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canActivateView(IDVTElementWrapper wrapper, String partID) {
    // validate wrapper
    if (wrapper instanceof RfTreeElementWrapper) {
      // An RfTreeElementWrapper without a project resolves to null, so an empty string is copied.
      // Otherwise the wrapper's toString text is copied.
      RfTreeElementWrapper rfWrapper = resolveWrapper(wrapper);
      Utils
          .copyToClipboard(rfWrapper == null ? "" : rfWrapper.toString(), 3); //$NON-NLS-1$
    }
    // validate wrapper
    else if (wrapper instanceof DVTTreeElementWrapper) {
      String textToClip = ""; //$NON-NLS-1$
      // For a DVTTreeElementWrapper, the copied text is the macro string from CDTUtils when the
      // element is a CDTMacroWrapper, and empty otherwise.
      if (wrapper.getRfElement() instanceof CDTMacroWrapper) {
        textToClip = CDTUtils.getMacroWrapperString(wrapper.getRfElement());
      }
      Utils.copyToClipboard(textToClip, 3);
    }
    // True is returned for every wrapper, including those of other types for which nothing is
    // copied.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canLink(IDVTElementWrapper wrapper) {
    // validate wrapper
    RfTreeElementWrapper rfWrapper = resolveWrapper(wrapper);
    if (rfWrapper == null) {
      return false;
    }

    if (!(rfWrapper.getRfElement() instanceof IPDOMNode)) {
      return false;
    }
    IPDOMNode ipdomNode = (IPDOMNode) rfWrapper.getRfElement();
    // Only C++ class types pass, and other PDOM nodes such as functions or variables give false.
    if (!(ipdomNode instanceof ICPPClassType)) {
      return false;
    }
    ICPPClassType classType = (ICPPClassType) ipdomNode;
    // The key separates class from struct and union, so only types declared with the class keyword
    // return true.
    if (classType.getKey() == ICPPClassType.k_class) {
      return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canRemoveFromWatch(IDVTElementWrapper wrapper) {
    // The whole body sits in one try, so a CoreException from the index lookup or from opening the
    // hierarchy is logged and gives false.
    try {
      // validate wrapper
      RfTreeElementWrapper rfWrapper = resolveWrapper(wrapper);
      if (rfWrapper == null) {
        return false;
      }

      if (!(rfWrapper.getRfElement() instanceof IPDOMNode)) {
        return false;
      }

      // get the CDT project
      IProject iProject = rfWrapper.getProject();
      if (iProject == null) {
        return false;
      }
      ICProject cProject = CoreModel.getDefault().getCModel().getCProject(iProject.getName());
      if (cProject == null) {
        return false;
      }

      // get the index, if not indexed, don't show
      IIndex index = CCorePlugin.getIndexManager().getIndex(cProject);
      if (index == null) {
        return false;
      }

      // get the selection
      IPDOMNode ipdomNode = (IPDOMNode) rfWrapper.getRfElement();

      // The node's index name is mapped to a C model element handle. Null means it could not be
      // resolved, and the method returns false.
      ICElementHandle element =
          IndexUI.getCElementForName(cProject, index, CDTUtils.indexNameFromPDOMNode(ipdomNode));
      if (element == null) {
        return false;
      }

      // The type hierarchy for the element opens in the active workbench window before true is
      // returned.
      TypeHierarchyUI.open(element, DVTUiUtils.getActiveWorkbenchWindow());

    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
    return true;
  }

  /********** CDT views don't deal with those COMMANDS, so just not capture them here ************/

  /** {@inheritDoc} */
  @Override
  public boolean canCloseView(IDVTElementWrapper wrapper, String partID) {
    // Every method from here to the end returns false whatever its argument, so CDT-backed
    // elements offer none of these commands.
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canDelete(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canShowInDesignView(IDVTElementWrapper wrapper, String partID) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canNavigateToDefinition(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canShowSource(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canFilter(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canSelectAll(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canShowLog(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canSelectInTree(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canPasteValue(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canSetBreakpoint(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canTrace(IDVTElementWrapper wrapper) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canInspectWrapper(IDVTElementWrapper wrapper) {
    return false;
  }

  /**
   * The queries that take an IRfNamedElement rather than a wrapper answer false as well.
   */
  @Override
  public boolean canOpenSource(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canHaveDetails(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canOpenDesignView(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canRemoveElement(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canRenameElement(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canExecuteWrapper(IDVTElementWrapper wrapper) {
    return false;
  }

  @Override
  public boolean canEvaluateElement(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canSetElementValue(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canWalkScope(IRfNamedElement element, boolean onlyRand) {
    return false;
  }

  @Override
  public boolean canWatchElement(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canBreak(IDVTElementWrapper wrapper) {
    return false;
  }

  @Override
  public boolean canRefresh(IDVTElementWrapper wrapper) {
    return false;
  }

  @Override
  public boolean canExport(IDVTElementWrapper wrapper) {
    return false;
  }

  @Override
  public boolean canImport(IDVTElementWrapper wrapper) {
    // canImport follows canExport, so changing canExport changes both answers.
    return canExport(wrapper);
  }

  @Override
  public boolean canWatch(IDVTElementWrapper wrapper) {
    return false;
  }

  @Override
  public boolean canCopyPath(IDVTElementWrapper wrapper) {
    return false;
  }

  @Override
  public boolean canMoveElement(IRfNamedElement element) {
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
  public boolean canHaveChildren(IRfNamedElement element) {
    return false;
  }

  @Override
  public boolean canRunWithArgs(IDVTElementWrapper wrapper,
      String partID) {
    return false;
  }

  @Override
  public boolean canPlot(IDVTElementWrapper wrapper) {
    return false;
  }

  @Override
  public boolean canHighlight(IDVTElementWrapper wrapper,
      String partID) {
    return false;
  }

  @Override
  public boolean canSave(IDVTElementWrapper wrapper) {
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
