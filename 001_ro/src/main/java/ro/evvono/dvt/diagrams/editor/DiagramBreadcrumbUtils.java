/*
 * Builds and looks up breadcrumb input for diagram editors. Both computeInput and createInput
 * accept only a DDiagramEditor host and answer removeInput when the editor has no design element.
 * They reuse the input cached by BreadcrumbManager when its check passes; otherwise they build a
 * new one and store it on the host under DHBreadcrumbViewer.class. The static getters read that
 * stored input back from the editor, as the menu actions do when they need the current breadcrumb.
 * One shared instance is created lazily.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;

/**
 * Generator for the DV diagrams breadcrumb.
 */
public class DiagramBreadcrumbUtils extends DiagramBreadcrumbUtilsCommon {


    private static DiagramBreadcrumbUtils instance;

    private static final Object lock = new Object();

    /**
     * Creates the instance on a call that finds it null; later calls return the stored instance.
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
    public BreadcrumbInput computeInput(IDVTBreadcrumbHost host,
                                            AbstractBreadcrumbConfiguration config,
                                            boolean showDownloadWarning) {
        if(!(host instanceof DDiagramEditor)) {
            return null;
        }

        DDiagramEditor editor = (DDiagramEditor) host;
        IRfDesignElement elementPath = findEditorElement(editor);

        if(elementPath == null) {
            return BreadcrumbInput.removeInput;
        }
        // A cached input is returned as is when isBreadcrumbEnabled accepts it, skipping a
        // rebuild.
        final BreadcrumbInput oldBreadcrumbInput = getCachedBreadcrumb(host);
        if(isBreadcrumbEnabled(oldBreadcrumbInput)) {
            return oldBreadcrumbInput;
        }

        BreadcrumbInput bkInput = createBreadcrumbInput(elementPath, editor, showDownloadWarning);
        if(bkInput != null) {
            // Storing the input on the host under this viewer type is what getBreadcrumbInput
            // later returns for DHBreadcrumbViewer.class.
            host.setInput(bkInput, DHBreadcrumbViewer.class);
            return bkInput;
        }

        // Null, unlike removeInput, means an element existed but no input could be built from it.
        return null;
    }

	protected BreadcrumbInput getCachedBreadcrumb(IDVTBreadcrumbHost host) {
		return BreadcrumbManager.INSTANCE.getCachedBreadcrumb(host);
	}

	/**
	 * Any host other than a DDiagramEditor, including null, yields null.
	 */
	public static BreadcrumbInput getBreadcrumbInput(Class<?> viewerType, IDVTBreadcrumbHost host) {
    	if(!(host instanceof DDiagramEditor)) {
    		return null;
    	}
    
    	DDiagramEditor editor = (DDiagramEditor) host;
        return editor.getInput(viewerType);
    }
	protected boolean isCacheEnabled(IDVTBreadcrumbHost host) {
		// the breadcrumb cache is disabled for diagram editors
		return false;
	}

    @Override
    protected IProject getCurrentProject() {
        return LSManager.INSTANCE.getIProject();
    }

    @Override
    public BreadcrumbInput createInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration configuration, boolean refreshSegments) {
        // Check if host is correct
        if(!(host instanceof DDiagramEditor)) {
            return null;
        }

        DDiagramEditor editor = (DDiagramEditor) host;
        // Find element to build the breadcrumb with
        IRfDesignElement element = findDesignElement(editor);
        if(element == null) {
            return BreadcrumbInput.removeInput;
        }

        // Handle cache
        BreadcrumbInput input = getCachedInput(host);
        // hasMatches decides whether the cached input is reused; otherwise buildBreadcrumb runs
        // with the refreshSegments flag.
        if(hasMatches(input)) {
            return input;
        }

        // Update the cached path
        input = buildBreadcrumb(element, editor, refreshSegments);
        if(input != null)  {
            host.setInput(input, DHBreadcrumbViewer.class);
            return input;
        }

        return null;
    }

    @Override
    protected boolean isHostSupported(IDVTBreadcrumbHost host) {
        // Reports no host as supported, whatever its type.
        return false;
    }

    /**
     * Cached elaboration input and path for this host.
     */
    protected BreadcrumbInput getCachedInput(IDVTBreadcrumbHost host) {
        return BreadcrumbManager.INSTANCE.getCachedBreadcrumb(host);
    }

    /**
     * Get the breadcrumb input of the given viewer type from a diagram editor host.
     */
    public static BreadcrumbInput getBreadcrumbFor(Class<?> viewerType, IDVTBreadcrumbHost host) {

        // Check if host is correct
        if(!(host instanceof DDiagramEditor)) {
            return null;
        }

        DDiagramEditor editor = (DDiagramEditor) host;
        return editor.getBreadcrumbInput(viewerType);
    }
}
