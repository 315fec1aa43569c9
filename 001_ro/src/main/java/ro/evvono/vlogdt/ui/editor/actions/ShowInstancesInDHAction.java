/*
 * Opens the lazy design hierarchy view on the design that DesignUtils.getDesign finds for the
 * element at the cursor. showInstancesInDH takes the element at the exact cursor from
 * VlogQuickViewersUtil. It rejects the element through popUnsupportedElement when there is no
 * generic design element or when the element is itself an instance. Otherwise it calls the static
 * showInstancesInDHFor, which maps the element to its design, swaps a VHDL architecture or
 * configuration for its entity and passes the result to the view.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.search.ui.BaseShowInstancesInDesignHierarchyViewAction;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewMessages;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtil;

public class ShowInstancesInDHAction extends BaseShowInstancesInDesignHierarchyViewAction {

	public ShowInstancesInDHAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	protected void showInstancesInDH() {
		VlogQuickViewersUtil quickViewer = VlogQuickViewersUtil.getInstance3();
		IRfNamedElement element = quickViewer.getElementAtExactCursor();

		IRfNamedElement genericElement = DesignUtils.toGenericDesignElement(element);
		if (genericElement == null || element instanceof IRfInstanceElement) {
			// genericElement may be null here, and it is passed on as it is.
			popUnsupportedElement(genericElement);
		} else {
			// The original element is passed here, because showInstancesInDHFor repeats the
			// generic conversion itself.
			ShowInstancesInDHAction.showInstancesInDHFor(element);
		}

	}

	public static void showInstancesInDHFor(IRfNamedElement element) {
		//change element if contained
		element = DesignUtils.toGenericDesignElement(element);
		if (element == null) {
			return;
		}
		IRfDesignElement designElement =
				DesignUtils.getDesign(DesignUtils.DesignRequest.of(element));

		IRfNamedElement.ElementKind refElementKind = DesignUtils.getDesignKind(designElement);
		if (refElementKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE || refElementKind == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
			// Architectures and configurations are shown through their entity, which is reached
			// through the IRfEntityComplement cast.
			designElement = ((IRfEntityComplement) designElement).getEntity();
		}

		LazyDesignHierarchyView view = (LazyDesignHierarchyView) ViewsUtils.getViewById(
				"ro.evvono.dvt.ui.views.LazyDesignHierarchyView", true);
		if (view == null) {
			return;
		}

		// check if arguments are ok
		if (! (designElement instanceof IRfDesignElement || designElement instanceof IRfEntityComplement)) {
			DHViewUtils.popDialog(SWT.ICON_INFORMATION, DHViewMessages.fDHPopUpDialogText);
			view.clean();
			return;
		}

		// ok refresh view and activate it
		view.showInstancesForModule(designElement);
	}

}
