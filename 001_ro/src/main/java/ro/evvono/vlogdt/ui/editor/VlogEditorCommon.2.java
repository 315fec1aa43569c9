package ro.evvono.vlogdt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.pathmanager.VlogDesignPathProvider;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Vlog editor
 */
public abstract class VlogEditorCommon extends DVTEditor{
    
    /**
     * Also returned by getModuleName.
     */
    static public final String EDITOR_ID = "ro.evvono.vlogdt.ui.editor.VlogEditor";
    
    protected VlogEditorCommon() {
    }
    
    /**
     * 
     * @param document
     */
    protected VlogEditorCommon(IDocument document) {
        super(document);
    }
    
    protected void setupConfiguration(VlogEditor editor) {
        DVTSourceViewerConfiguration configuration = new VlogSourceViewerConfiguration(editor, false);
		// Bracket matching is bound to Verilog rules before the configuration is installed.
		configuration.setPairMatcher(DVTPairMatcher.forLanguage(LanguageKind.VLOG, bracketChars, new VlogPairMatcherAccessor()));
		
		setConfiguration(configuration);
    }
    
    /**
     * Saves the document, logging any failure.
     */
    @Override
    public void doSave(IProgressMonitor progressMonitor) {
    	// Save failures are logged, not rethrown, so the caller always sees doSave return
    	// normally.
    	try {
			super.doSave(progressMonitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
    } 
    
    /**
     * Null when the editor has no project or the project has no reflection model.
     */
    public RfProject getRfProject() {
        IProject project = getProject();
        if(project == null)
            return null;
        return RfManager.getInstance().getRfProject(project);
    }
    
    /**
     * Disconnects this editor's file from its project document
     */
    protected void disconnectProjectFile() {
        
        // Each missing link ends the call quietly; runtime errors are logged, not propagated.
        try {
        	IProject project = getProject();
        	if(project == null)
        		return;
        	
            // The cast assumes the adapted resource is a file.
            IFile file = (IFile) getAdapter(IResource.class);
            if (file == null) 
                return;
            
            ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
            if (parserPath == null)
                return;
            
            RfProject rfProject = RfManager.getInstance().getRfProject(project);
            if(rfProject == null)
                return;
        
            rfProject.disconnectFileFromDocument(parserPath);
            
        } catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
        }
    }
    
	/**
	 * Setup the Listener capable of handling document's changes
	 * 
     * @param document The IDocument that needs a listener.
     * @param file The file associated with the given document.
	 */
	@Override
	public void bindDocument(IDocument document, IFile file){
		// Files without a Verilog module are not tracked at all.
		IVlogModule module = VlogModelManager.getInstance().getModel().getOrCreateVlogModule(file);
		if(module == null)
			return;
		
		// Marked open before any early exit below, so the flag is set even when no rebuild is
		// scheduled.
		module.setOpenInEditor(true);
		
        //if the document came from a project with a vlog preprocessing tool
        // (defined in project preferences), then the document update will be
        // ignored
        // do NOT connect editor.document to dummy project document
        if(PreprocUtils.getInstance().hasPreprocessingTool(getProject(), getParserPath()))
            return;

        // For preprocessed files, an update caused by the save event is used up once; the flag is
        // cleared so the next change is handled normally.
        boolean vlogPreproc = PreprocUtils.getInstance().isPreprocessed(file);
        if(vlogPreproc) {
            // if preprocessing trigger is the save event
            if(PreprocUtils.getInstance().isSaveTriggered()) {
                // just reset preproc trigger and exit
                PreprocUtils.getInstance().setSaveTriggered(false);
                return;
            }

            if(PrefConst.isPreprocessedUpdateDisabled()) {
                return;
            }
        }

        // check for editor instances from the same project and for same file not
        // only from IFile object
        if(DVTFileUtils.getInstance().hasEditorInstance(document, null, getProject())) {
            // The autobuild preference is in seconds; for example a value of 2 gives a 2000 ms
            // delay.
            module.scheduleBuild(false, false, DVTPlugin.getInstance().getPreferenceStore().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE") * 1000L, document, false);
        }
	}
	
    @Override
    public DVTWordFinder getWordFinder() {
    	return VlogWordFinder.getInstance();
    }
    
    /**
     * Determines if the document can be modified or not
     * <p>
     * Checks whether feature "F7376" is enabled for the project.
     * 
     * @return true means that the document can be modified 
     */
    @Override
    protected boolean isEditable() {
    	// Editing is allowed only when feature "F7376" is enabled for this project.
    	return DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(this.getProject(), "F7376");
    }
    

	@Override
	public IRfNamedElementAndScope getSelectedElement() {
		// The offset of the current text selection is resolved.
		ISelection selection = getSite().getSelectionProvider().getSelection();
		if (!(selection instanceof ITextSelection))
			return null;
		return resolveElement(((ITextSelection) selection).getOffset());
	}

	@Override
	public IRfNamedElementAndScope resolveElement(int offset) {
		
		IProject project = getProject();
		if(project == null)
			return null;
		// Null when there is no project or no reflection model; otherwise resolved within this
		// file's document.
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if(rfProject == null)
			return null;
		
		// resolve semantic element in this file
		IRfNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, this, getDocument(), offset);
		return namedElementAndScope;
	}

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }
    
    @Override
	public void initializeInput(IEditorInput editorInput) {
		super.initializeInput(editorInput);
	}

	/**
	 * A new configuration with no editor is built on each call, kept apart from the one set in
	 * setupConfiguration.
	 */
	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
		// need an empty source viewer configuration - not to be used
		return new VlogSourceViewerConfiguration(null, false);
	}

	@Override
	public String getModuleName() {
		return VlogEditorCommon.EDITOR_ID;
	}

	@Override
	public String getEditorId() {
		// Must match the partitioning name registered by the document setup participant.
		return "__vlog_partitioning";
	}

	@Override
	public IDesignPathProvider getDesignPathProvider() {
		return VlogDesignPathProvider.getInstance();
	}

	/**
	 * This method the AbstractBreadCrumbUtils depending on the class viewerClazz
	 * 
	 * @param viewerClazz
	 * @return AbstractBreadCrumbUtils Returns the AbstractBreadcrumbUtils required for the Viewer to be shown
	 */
	public abstract AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> viewerClazz);

	@Override
	public AbstractBreadcrumbUtils findBreadcrumbUtils(Class<?> viewerClazz) {
		// Classes are compared by identity, so subclasses of these viewers fall through to
		// getBreadcrumbUtils.
		if(viewerClazz == DHBreadcrumbViewer.class) {
			return VlogDHBreadcrumbUtils.getInstance();
		}
		
		if(viewerClazz == VHBreadcrumbViewer.class) {
			return VlogVHBreadcrumbUtils.getInstance();
		}
		
		if (viewerClazz == ScopeBreadcrumbViewer.class) {
			return VlogScopeBreadcrumbUtils.getInstance();
		}
		
		return getBreadcrumbUtils(viewerClazz);
	}
}
