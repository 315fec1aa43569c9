/*
 * Concrete VHDL editor: the constructor hands the document to the base class and then installs a
 * VHDL viewer configuration. dispose releases that configuration's resources and detaches the file
 * from its reflection project before base disposal. Breadcrumb helpers are chosen by viewer class,
 * and supported extensions come from the preferences.
 */
package ro.evvono.vhdldt.ui.editor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * VHDL Editor Implementation
 * 
 * 
 */
public class VhdlEditor extends VhdlEditorCommon {
	
    /**
     * Constructor
     * 
     * @param document
     *            The initial document for this editor
     */
    public VhdlEditor(IDocument document) {
        // The document goes to the base constructor first, and the viewer configuration is
        // installed right after, so it is in place once construction returns.
        super(document);

        // configure the source viewer of this editor
        registerWithDesignPaths();
    }
    
    /**
     * Sets up the source viewer configuration of this editor
     */
    protected void registerWithDesignPaths() {
        // Passes this editor so the new configuration is tied to this instance.
        super.configureViewer(this);
    }

    @Override
    public IEditorInput getEditorInput() {
        // A new input is built from the inherited parserPath and project on every call, so two
        // calls return distinct objects.
        return new FileEditorInput(parserPath, project);
    }

    @Override
    public void dispose() {
        try {
            // The cast expects the configuration installed by configureViewer; any exception here
            // or in the disconnect is logged rather than thrown.
            VhdlSourceViewerConfiguration config = (VhdlSourceViewerConfiguration) getViewerConfiguration();
            if (config!=null)
                config.releaseResources();
            disconnectFileFromDocument();
            
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Runs the base disposal even when releasing resources or disconnecting fails.
            super.dispose();
        }
    }

    @Override
    public IRfBreadcrumbElement getBreadcrumb(boolean createForScope) {
        return null;
    }

    @Override
    public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> barClass) {
        // Classes are compared by identity, so a subclass of either viewer class gets null.
        if (barClass == DHBreadcrumbViewer.class)
            return VHDLDHBreadcrumbUtils.getInstance();
        else if (barClass == ScopeBreadcrumbViewer.class)
            return VHDLScopeBreadcrumbUtils.getInstance();
        
        return null;
    }
    
    @Override
    public List<String> getSupportedExtensions() {
        // The preference array is wrapped as a fixed-size list.
        return Arrays.asList(PrefConst.getExtensions());
    }
}
