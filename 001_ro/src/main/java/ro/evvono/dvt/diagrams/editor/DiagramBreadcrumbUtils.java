package ro.evvono.dvt.diagrams.editor;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;

public class DiagramBreadcrumbUtils extends DiagramBreadcrumbUtilsCommon {

    private static DiagramBreadcrumbUtils instance;

    private static final Object lock = new Object();

    /**
     * The check runs outside the lock and is not repeated inside, so concurrent first calls can
     * each create an instance.
     */
    public static DiagramBreadcrumbUtils getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new DiagramBreadcrumbUtils();
            }
        }

        return instance;
    }

    @Override
    protected IProject getProject() {
        return LSManager.INSTANCE.getIProject();
    }

    @Override
    public BreadcrumbInput createBreadcrumb(IDVTBreadcrumbHost host,
                                            AbstractBreadcrumbConfiguration config,
                                            boolean showDownloadWarning) {
        if(!(host instanceof DDiagramEditor)) {
            return null;
        }

        DDiagramEditor editor = (DDiagramEditor) host;
        IRfDesignElement elementPath = findEditorElement(editor);

        if(elementPath == null) {
            // An editor with no resolvable element gets the shared removal input, which removes
            // the breadcrumb rather than leaving none.
            return BreadcrumbInput.removeInput;
        }
        final BreadcrumbInput oldBreadcrumbInput = getCachedBreadcrumb(host);
        // A usable cached breadcrumb is returned as is, without calling setInput again.
        if(isBreadcrumbEnabled(oldBreadcrumbInput)) {
            return oldBreadcrumbInput;
        }

        BreadcrumbInput bkInput = createBreadcrumbInput(elementPath, editor, showDownloadWarning);
        if(bkInput != null) {
            // The new input is set on the host only when it was created, so a null result leaves
            // the host's current input in place.
            host.setInput(bkInput, DHBreadcrumbViewer.class);
            return bkInput;
        }

        return null;
    }

	protected BreadcrumbInput getCachedBreadcrumb(IDVTBreadcrumbHost host) {
		return BreadcrumbManager.INSTANCE.getCachedBreadcrumb(host);
	}

	public static BreadcrumbInput getBreadcrumbInput(Class<?> viewerType, IDVTBreadcrumbHost host) {
    	if(!(host instanceof DDiagramEditor)) {
    		return null;
    	}
    
    	DDiagramEditor editor = (DDiagramEditor) host;
        BreadcrumbInput bki = editor.getInput(viewerType);
        return bki;
    }
	@Override
	protected boolean isCacheEnabled(IDVTBreadcrumbHost host) {
		// the breadcrumb cache is disabled for diagram editors
		return false;
	}
    
}
