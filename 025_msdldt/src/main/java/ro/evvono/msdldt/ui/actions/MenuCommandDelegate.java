/*
 * Answers the framework's context-menu queries for MSDL tree wrappers and reflection elements, and
 * many queries return a constant false. Several queries do work besides answering. canRename
 * starts a project-wide reference search, and canDelete and canRemoveFromWatch push the element
 * into quick viewers. canActivateView copies a label to the clipboard, and canRefresh shows
 * instances. The wrapper queries resolve their element through getNamedElement2, which prefers an
 * RfWNamedElementAndScope payload. canRename, canDelete and canRemoveFromWatch then gate on the
 * element checks canOpenSource, canHaveDetails and canRenameElement.
 */
package ro.evvono.msdldt.ui.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegate;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.model.reflection.views.MSDLQuickViewersUtil;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.msdldt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.msdldt.ui.editor.actions.ShowInstancesAction;
import ro.evvono.msdldt.ui.search.ReferenceSearchPageInput;

/**
 * The delegate to run menu commands.
 */
public class MenuCommandDelegate extends AMenuCommandDelegate {

	/**
	 * True for RfTreeElementWrapper wrappers or payloads, field or DummyPort payloads, and generic
	 * DVT tree wrappers whose language kind is MSDL; a null wrapper gives false.
	 */
	@Override
	public boolean canExpand(IDVTElementWrapper wrapper) {
		if (wrapper == null) {
			return false;
		}
		if (wrapper instanceof RfTreeElementWrapper || 
			wrapper.getRfElement() instanceof RfTreeElementWrapper ||			 
			wrapper.getRfElement() instanceof RfField ||
			wrapper.getRfElement() instanceof DummyPort ||
			(wrapper instanceof DVTTreeElementWrapper && LanguageKind.MSDL.equals(wrapper.getLanguageKind())) ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canRename(IDVTElementWrapper wrapper) {
		// A null element or a DummyPort is rejected here by canOpenSource before any search
		// starts.
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		if (!canOpenSource(namedElement)) {
			return false;
		}

		try {
			// The search scope is the wrapper's project only, restricted to the file extensions
			// getSourceFiles reports for its RfProject.
			RfProject rfProject = RfManager.getInstance().getRfProject(wrapper.getProject());
			String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
			ReferenceSearchPageInput input = new ReferenceSearchPageInput(namedElement, false, false, true, FileTextSearchScope
				.newSearchScope(new IResource[] { wrapper.getProject() }, fileExtensions, false));

			ReferencesInWorkspaceAction.searchReferencesHelper(input, false);
		} catch (CoreException e) {
			// A CoreException is only logged, and the method still returns true.
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	@Override
	public boolean canDelete(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElement = getNamedElement2(wrapper);

		// Only structs, enum types, methods and packages that are not predefined get past this
		// check.
		if (!canHaveDetails(namedElement)) {
			return false;
		}

		// The viewer update is given both the element's enclosing scope and the element itself.
		MSDLQuickViewersUtil.getInstance2().updateLayersView(((RfNamedElement) namedElement).getEnclosingScope(),
			(RfNamedElement) namedElement, wrapper.getProject(), DVTViewEvent.EventKind.TRIGGER, "context_menu", true,
			true);
		return true;
	}

	@Override
	public boolean canShowInDesignView(IDVTElementWrapper wrapper, String partID) {
		return false;
	}

	@Override
	public boolean canNavigateToDefinition(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRemoveFromWatch(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		// canRenameElement passes only RfStruct elements, so only structs reach the type hierarchy
		// update.
		if (!canRenameElement(namedElement)) {
			return false;
		}

		MSDLQuickViewersUtil.getInstance2().updateTypeHierarchyViewer((RfNamedElement) namedElement, wrapper.getProject(),
			DVTViewEvent.EventKind.TRIGGER, "context_menu", true, true);
		return true;
	}

	@Override
	public boolean canCloseView(IDVTElementWrapper wrapper, String partID) {
		// Every path returns false; the struct check changes nothing, and any exception from
		// resolving the element is logged instead of propagating.
		try {
			if (wrapper == null) {
				return false;
			}
			
			IRfNamedElement namedElement = getNamedElement2(wrapper);			
			
			if (namedElement instanceof RfStruct) {
				return false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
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

	/**
	 * Given a wrapper, return the {@link RfStruct} that is the root of its tree.
	 * 
	 * @param instanceWrapper
	 *            The wrapper to start from
	 * @return The {@link RfStruct} of the topmost wrapper that still has an element
	 */
	private RfStruct getRootComponent(IDVTElementWrapper instanceWrapper) {
	    // Walks up parents while each wrapper still has an element. For example, with A whose
	    // parent B has parent C with no element, the loop stops at C and uses B. A null start, or
	    // a start with no element, leaves this null, so the result is null.
	    IDVTElementWrapper topInstanceWrapper = null;
		while (instanceWrapper != null && instanceWrapper.getRfElement() != null) {
			topInstanceWrapper = instanceWrapper;
			instanceWrapper = instanceWrapper.getParent();
		}
		// Throws ClassCastException if the topmost element is not an RfStruct.
		return (RfStruct) getNamedElement2(topInstanceWrapper);
	}

	@Override
	public boolean canPasteValue(IDVTElementWrapper wrapper) {
		return false; //not implemented in MSDL DT
	}

	@Override
	public boolean canActivateView(IDVTElementWrapper wrapper, String partID) {
		String itemName = "";//$NON-NLS-1$

		// The wrapper must be non-null here; the tree item is null when the wrapper has not been
		// rendered in an SWT tree.
		TreeItem item = (TreeItem) wrapper.getItem();
		if (item == null) {

			// Lazy views render labels through their own label provider, so the text is taken from
			// it to match what the user sees.
			if(DVTLazyViewUtils.ALL_LAZY_VIEWS.contains(partID)) {
				IViewPart viewById = ViewsUtils.getViewById(partID, false);
				// A lazy-view id whose view is not open as an IDVTLazyView ends the call with
				// false and nothing is copied.
				if (!(viewById instanceof IDVTLazyView)) {
					return false;
				}
				ILabelProvider labelProvider = ((IDVTLazyView) viewById).getLabelProvider();
				itemName = labelProvider.getText(wrapper);
			} else if ("org.eclipse.ui.views.ContentOutline".equals(partID)) {//$NON-NLS-1$
				// For the outline view the label is the wrapper's TO_STRING attribute.
				itemName = (String) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TO_STRING); 
			} else {
				// Any other view falls back to the element's toString, which needs a non-null
				// element.
				itemName = wrapper.getRfElement().toString();
			}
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
		if(namedElement == null) {
			return false;
		}
		
		if (namedElement instanceof DummyPort) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean canHaveDetails(IRfNamedElement namedElement) {
		if(namedElement == null) {
			return false;
		}
		
		// A predefined package fails, while every struct, enum type and method passes regardless
		// of being predefined.
		if ((namedElement instanceof RfPackage && !namedElement.isPredefined()) ||
				namedElement instanceof RfStruct ||
				namedElement instanceof RfEnumType ||
				namedElement instanceof RfMethod) {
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
		if(namedElement == null) {
			return false;
		}
		
		// Structs are the only element kind accepted.
		if (namedElement instanceof RfStruct) {
			return true;
		}

		return false;
	}

	/**
	 * @param wrapper
	 * @return true if the element from the "wrapper" is a struct, a non-instance field or has a design element
	 */
	@Override
	public boolean canExecuteWrapper(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		if (namedElement instanceof RfStruct ) {
			return true;
		} 

		// A field that is also an instance element is not accepted here and falls through to the
		// design-element lookup.
		if (namedElement instanceof IRfFieldElement) {
			if (!(namedElement instanceof IRfInstanceElement)) {
				return true;
			}
		}
		// The lookup uses the wrapper's TREE_PATH attribute, so the same element can match or not
		// depending on where it sits in the tree.
		if (DesignUtils.getDesignElement(namedElement, wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH)) != null) {
			return true;
		} 
		return false;
	}

	@Override
	public boolean canEvaluateElement(IRfNamedElement namedElement) {
		// True for every element, including null.
		return true;
	}

	@Override
	public boolean canSetElementValue(IRfNamedElement namedElement) {
		return false;
	}

	/**
	 * Get the namedElement if that is the case. Else, return the standard RfElement as it is done on the superclass implementation
	 */
	@Override
	public IRfNamedElement getNamedElement2(IDVTElementWrapper wrapper) {
		// Checked first so the typed payload lookup is never made on a null wrapper.
		if (wrapper == null) {
			return null;
		}
		RfWNamedElementAndScope rfElement = wrapper.getRfElement(RfWNamedElementAndScope.class);
		if (rfElement != null) {
			// The scoped payload's element wins over whatever the superclass would return.
			return  rfElement.getIRfNamedElement();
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
		IRfNamedElement namedElement = getNamedElement2(wrapper);
		// Only structs of kind ACTOR can be inspected; other struct kinds and all other elements
		// give false.
		if (namedElement instanceof RfStruct &&
				((RfStruct) namedElement).getStructKind() == StructKind.ACTOR) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean canSetBreakpoint(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRefresh(IDVTElementWrapper wrapper) {
		IRfNamedElement rfElement = getNamedElement2(wrapper);
		// A definition is replaced by its scope owner, so instances are shown for the owner rather
		// than the definition itself.
		if (rfElement instanceof RfDefElement) {
			rfElement = ((RfDefElement) rfElement).getScopeOwner();
		}
		
		// The inherited isSupportedElement check runs on the owner, after the replacement.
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
		// Follows canExport, so it is false as long as canExport is.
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
		// No element is reported as having children, independently of canExpand, which works from
		// the wrapper.
		return false;
	}

	@Override
	public boolean canRunWithArgs(IDVTElementWrapper wrapper, String partID) {
		return false;
	}

	@Override
	public boolean canPlot(
			IDVTElementWrapper wrapper) {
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
		// Reverting is never offered.
		return false;
	}
}
