/*
 * Opens the lazy design hierarchy view on the design element under the cursor and asks it to list
 * that element's instances. showInstancesInDH reads the element at the exact cursor and rejects it
 * when it has no generic design form or is itself an instance; otherwise it hands off to the
 * static showInstancesInDHFor, which can also be called directly with any named element. That
 * method picks the target: an architecture or configuration is replaced by its entity, and a
 * component is replaced by the generic form of the element it resolves to. Only then is the view
 * fetched and filled.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.ui.search.ui.BaseShowInstancesInDesignHierarchyViewAction;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewMessages;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.vhdldt.model.reflection.views.VhdlQuickViewersUtil;

/**
 * Action implementation for the "Show Instances in Design Hierarchy View" action
 * 
 * 
 */
public class ShowInstancesInDesignHierarchyViewAction extends BaseShowInstancesInDesignHierarchyViewAction {
	
	public ShowInstancesInDesignHierarchyViewAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	protected void showInstancesInDH() {
		IRfNamedElement namedElement = VhdlQuickViewersUtil.getInstance().getElementAtExactCursor();
		
		IRfNamedElement designElement = DesignUtils.toGenericDesignElement(namedElement);
		
		// An instance element goes to popUnsupportedElement even when it converts to a design
		// element, so only non-instance elements reach showInstancesInDHFor; the design element
		// passed to the popup may be null.
		if (designElement == null || namedElement instanceof IRfInstanceElement) {
			popUnsupportedElement(designElement);
		} else {
			showInstancesInDHFor(namedElement);
		}
	}
	
	/**
	 * Unlike showInstancesInDH, this returns silently, with no popup, when the element has no
	 * generic design form.
	 */
	public static void showInstancesInDHFor(IRfNamedElement namedElement) {
		
		// get the Generic Design Element if possible
		IRfNamedElement designElement = DesignUtils.toGenericDesignElement(namedElement);
		if (designElement == null) {
			return;
		}
		
		// obtain the design element
		IRfDesignElement resolvedElement = DesignUtils.getDesign(DesignRequest.of(designElement));
		
		// get design kind
		ElementKind designKind = DesignUtils.getDesignKind(resolvedElement);
		// The cast assumes that every element of these two kinds implements IRfEntityComplement;
		// the view is then driven by the entity rather than by one of its bodies.
		if (designKind == ElementKind.VHDL_ARCHITECTURE || designKind == ElementKind.VHDL_CONFIGURATION) {
			resolvedElement = ((IRfEntityComplement) resolvedElement).getEntity();
		}
		// if the namedElement is a VHDL component, use the design element it resolves to
		if (namedElement instanceof IRfDesignElement) {
			// For a component, this replaces the target computed above with the generic form of
			// the component's resolved element; that conversion can yield null, which the type
			// check below catches.
			if (((IRfDesignElement) namedElement).getKind() == ElementKind.VHDL_COMPONENT) {
				// go to resolved element
				resolvedElement = (IRfDesignElement) DesignUtils.toGenericDesignElement(((IRfDesignElement) namedElement).getResolvedElement());
			}
		}
		// now obtain the view
		LazyDesignHierarchyView view = (LazyDesignHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LazyDesignHierarchyView", true);
		// If the view cannot be obtained, nothing is shown or cleaned.
		if (view == null) {
			return;
		}
		
		// A null target also ends up here, because instanceof is false for null; the user is
		// informed and the view is cleaned.
		if (!(resolvedElement instanceof IRfDesignElement) && !(resolvedElement instanceof IRfEntityComplement)) {
			DHViewUtils.popDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogText);
			view.clean();
			return;
		}
		
		// show for the given module
		view.showInstancesForModule(resolvedElement);
	}
}
