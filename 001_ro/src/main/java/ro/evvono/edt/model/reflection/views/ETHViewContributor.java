/*
 * Plugs E support into the type hierarchy view. It reports the E language and plugin
 * configuration, keeps the history item the view sets, and reads supertype or subtype mode from
 * one shared TypeHierarchyManager flag. For navigation it tries the base class hyperlink first
 * and, failing that, builds one for the reflection element inside the selected wrapper.
 */
package ro.evvono.edt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.typeHierarchy.TypeHierarchyManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.views.AbstractETHViewContributor;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.THViewLabelProvider;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.core.EPluginConfig;

public class ETHViewContributor extends AbstractETHViewContributor {

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.E;
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return EPluginConfig.getInstance();
    }
    /**
     * Holds the last item passed to setHistoryElement; it is null until one is set, and each call
     * overwrites it.
     */
    HistoryItem item;

    @Override
    public void setHistoryElement(HistoryItem item) {
        this.item = item;
    }

    @Override
    public HistoryItem getHistoryElement() {
        return this.item;
    }

    @Override
    public THViewLabelProvider getLabelProvider() {
        // The base lookup gets null and its result is cast, so the base must return a
        // THViewLabelProvider here.
        return (THViewLabelProvider) super.getLabelProvider(null);
    }
    
	@Override
	protected IDocument getDocument(AbstractEEditor editor, IEditorInput editorInput) {
		return editor.getDocument();
	}
	
	@Override
	public RfNamedElementActionHyperlink getActionHiperlink(IProject project, Object item) {
		
		RfNamedElementActionHyperlink result = super.getActionHiperlink(project, item);
		if(result != null) {
			return result;
		}

		// Once the base finds no link, item must be a GotoDataContainer, or this cast throws
		// ClassCastException.
		IDVTElementWrapper element = ((GotoDataContainer) item).getElement();
		
		//get the selected element, if any
		if(!(element instanceof AbstractRfTreeElementWrapper)) {
			return null;
		}
		
		Object selected = element.getRfElement();
		if(selected == null) {
			return null;
		}
		
		// The selected object is cast to RfNamedElement, so a wrapper holding another kind of
		// element would throw here; its elementPathName is passed to the hyperlink.
		RfNamedElementActionHyperlink link = 
			new RfNamedElementActionHyperlink(project, (RfNamedElement) selected, false, false, null, new Action() {
				
				@Override
				public void run() {		
				}
				
				@Override
				public String getPath() {
					return null;
				}
			}, ((RfNamedElement) selected).elementPathName(), 0, "");

		return link;
	}
	
	@Override
	protected boolean isSupertypeMode() {
		return TypeHierarchyManager.INSTANCE.isShowSupertype();
	}
	
	@Override
	protected boolean isSubtypeMode() {
		// Subtype mode is the negation of supertype mode, so exactly one of the two checks is
		// true.
		return !TypeHierarchyManager.INSTANCE.isShowSupertype();
	}
}
