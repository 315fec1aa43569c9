/*
 * Shared VHDL editor behaviour. The subclass constructor calls configureViewer, which installs a
 * source viewer configuration with a VHDL bracket matcher. Element lookup and file disconnection
 * both resolve the editor's project to an RfProject through RfManager. Binding a document
 * schedules a delayed reparse of its module. Editing is allowed only when a project feature check
 * passes.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.pathmanager.VhdlDesignPathProvider;

/**
 * VHDL Editor Implementation
 * 
 * 
 */
public abstract class VhdlEditorCommon extends DVTEditor 
{	
    /**
     * Links to implementation of VhdlEditor
     */
    public final static String EDITOR_CLASS_NAME2 = "ro.evvono.vhdldt.ui.editor.VhdlEditor";

    /**
     * Leaves the document unset, unlike the other constructor.
     */
    protected VhdlEditorCommon() {}
    
    /**
     * Constructor
     * 
     * @param document
     *            The initial document for this editor
     */
    protected VhdlEditorCommon(IDocument document) {
        super(document);
    }
    
    protected void configureViewer(VhdlEditor editor) 
    {
        // default configuration of the viewer
        DVTSourceViewerConfiguration config = new VhdlSourceViewerConfiguration(editor);
        // The accessor limits bracket matching to the VHDL partitioning and lets PSL regions match
        // any partition type.
        config.setPairMatcher(DVTPairMatcher.forLanguage(LanguageKind.VHDL, BRACKET_CHARS, new VhdlPairMatcherAccessor()));
        
        // set as viewer configuration for this editor
        setViewerConfiguration(config);

    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            // Save failures are logged and swallowed, so the caller never sees an exception.
            super.doSave(monitor);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
          }
    }
    

    /**
     * Returns null when the editor has no project.
     */
    public RfProject getRfProject2() {
        IProject prj = getProject();
        if (prj==null)
            return null;
        else
            return RfManager.getInstance().getRfProject(prj);
    }
    
    /**
     * Disconnect the parser path from the document
     */
    protected void disconnectFileFromDocument() {
        // find the project
        try {
            // Each lookup step, from project to file to parser path to RfProject, returns silently
            // at the first null, leaving nothing disconnected.
            IProject prj = getProject();
            if (prj==null)
                return;
            
            // find the file
            IFile file = (IFile) getAdapter(IResource.class);
            if (file == null)
                return;

            // find the parser path
            ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
            if (parserPath == null)
                return;
            
            // find the rf project
            RfProject rfProject = RfManager.getInstance().getRfProject(prj);
            if (rfProject == null)
                return;
    
            // disconnect the parser path from the rf resources
            rfProject.disconnectFileFromDocument(parserPath);
        } catch (Exception e) {
            // Failures, including a failed cast to IFile, are logged and not rethrown.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void bindDocument(IDocument document, IFile file) {
        // Files with no VHDL module are skipped without reparsing.
        IVhdlModule module = VhdlModelManager.getInstance().getModel().toModule(file);
        if (module==null)
            return;

        // The preference is read in seconds and multiplied by 1000L in long arithmetic; for
        // example, a value of 3 gives a 3000 ms delay.
        if (DVTFileUtils.getInstance().shouldReparse(getDocument(), null, getProject()))
        {
            // reparse after the configured autobuild delay (seconds to milliseconds)
            module.reparseDocument(false, false, 
                    DVTPlugin.getInstance().getPreferences().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE") * 1000L, 
                    document, false);
        }
    }

    @Override
    public DVTWordFinder getWordFinder() {
        return VhdlWordFinder.getInstance();
    }

    @Override
    protected boolean isEditingAllowed() {
        // The project and feature key are passed straight to the plugin's feature settings, and
        // the answer is returned unchanged.
        return DVTPlugin.getInstance().getFeatureSettings().isFeatureEnabled(getProject(), 
                        "F7668646C");
    }

    @Override
    public IRfNamedElementAndScope getSelectedElement() {
        // Uses the offset of the current text selection to resolve.
        ISelection selection = getSite().getSelectionProvider().getSelection();
        // A null selection also fails the instanceof test and yields null.
        if (!(selection instanceof ITextSelection))
            return null;
        return resolveElement(((ITextSelection) selection).getOffset());
    }
    
    @Override
    public IRfNamedElementAndScope resolveElement(int offset) {
        // The project and RfProject serve only as guards here; the lookup itself uses this editor,
        // its document and the offset.
        IProject prj = getProject();
        if (prj==null)
            return null;
        
        // get the RfProject
        RfProject rfProject = RfManager.getInstance().getRfProject(prj);
        if (rfProject==null)
            return null;
        
        return RfUtils.getRfElement(this, getDocument(), offset);
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VHDL;
    }
    
    @Override
    public DVTSourceViewerConfiguration createDefaultViewerConfiguration() {
        // The configuration is built without an editor, unlike the one from configureViewer.
        return new VhdlSourceViewerConfiguration(null);
    }

    @Override
    public IDesignPathProvider getDesignPathProvider() {
        return VhdlDesignPathProvider.getInstance();
    }

    @Override
    public String getModuleName() {
        // Reports the concrete editor's class name constant.
        return EDITOR_CLASS_NAME2;
    }

    @Override
    public String getEditorId() {
        // This is the same identifier under which the document setup participant registers the
        // VHDL partitioner.
        return "__vhdl_partitioning";
    }
}
