package ro.evvono.edt.base.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.r2lparser.R2LNoProposalElement;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;

/**
 * Class that is responsible for providing and updating the processors
 */
public abstract class EContentAssistProcessorManagerCommon
    extends
      DVTContentAssistProcessorManager {


    /** Array of all processors. */
    protected List<IContentAssistProcessor> processors = new ArrayList<IContentAssistProcessor>();
    /** The <code>ContentAssistant</code>.  */
    protected ContentAssistant contentAssistant;
    /** The <code>RfScope</code>.  */
    protected IRfScope scope;
    /** The <code>IDocument</code>.  */
    protected IDocument document;
    /** The <code>AbstractEEditor</code>.  */
    protected AbstractEEditor editor;
    /** The <code>RfProject</code>.  */
    protected RfProject project;

    /** The current <code>line</code>.  */
    private int line;
    /** The <code>contextType</code>. */
    protected String contextType;
    /** The package name of the current module */
    private String packageName;
    /** Is the content assist disabled?  */
    protected boolean disabled;
    /** The <code>EPluginConfig</code> object. */
    protected IEPluginConfig config;


    /**
     * Constructor
     * @param config The <code>EPluginConfig</code> object.
     * @param editor The <code>AbstractEEditor</code>.
     * @param contentAssistant The <code>ContentAssistant</code>.
     */
    protected EContentAssistProcessorManagerCommon(IEPluginConfig config, AbstractEEditor editor, ContentAssistant contentAssistant) {
        // The processor list starts empty and is filled through addProcessor(). The scope,
        // document and project stay null until update() sets them.
        this.contentAssistant = contentAssistant;
        this.editor = editor;
        this.config = config;

    }


    public IEPluginConfig getConfig() {
        return config;
    }

    /**
     * Add the processor to the list
     * @param processor - the processor to be added
     */
    public void addProcessor(IContentAssistProcessor processor) {
        // Processors are kept in insertion order and duplicates are not filtered.
        processors.add(processor);
    }



    /**
     * Returns the current line.
     * @return The current line.
     */
    public int getLine() {
        // 1-based line from the last update() call; 0 before any call.
        return line;
    }


    /**
     * Returns the current <code>RfScope</code>.
     * @return The current <code>RfScope</code>.
     */
    public IRfScope getScope() {
        return scope;
    }


    /**
     * Returns the current project.
     * @return The current <code>RfProject</code>.
     */
    public RfProject getProject() {
        return project;
    }


    /**
     * Returns the current document.
     * @return The current <code>IDocument</code>.
     */
    public IDocument getDocument() {
        return document;
    }

    /**
     * Returns the current editor.
     * @return The current <code>AbstractEEditor</code>.
     */
    public AbstractEEditor getEditor() {
        return editor;
    }

    @Override
    public List<IContentAssistProcessor> getProcessors() {
        return processors;
    }

    /**
     * Update.
     * 
     * @param document The current document.
     * @param offset The current offset.
     */
    public boolean update(IDocument document, int offset) {

        // When disabled, this reports success without touching the document, line, scope or
        // project.
        if (disabled) {
            return true;
        }


        try {
            // Stored before the null check, so a null document replaces the previous one.
            this.document = document;

            if (this.document == null) {
                return false;
            }

            // getLineOfOffset is 0-based, so an offset on the first line gives 1. An offset out of
            // range throws BadLocationException, which makes this method return false.
            line = this.document.getLineOfOffset(offset) + 1;

            // Non-file inputs count as success but keep the scope and package name from an earlier
            // call.
            if (!(this.editor.getEditorInput() instanceof FileEditorInput)) {
                return true;
            }

            IFile file = getFile();
            if (file == null) {
                return false;
            }
            IProject project = file.getProject();
            if (project == null) {
                return true;
            }

            // Only projects with the configured nature are looked up in the model. Any other
            // project returns false.
            if (DVTNature.hasNature(
                    project,
                    this.config.getNatureId())) {

                this.project = config.getRfManager().getRfProject(project);
                // A missing model project or module still returns true and keeps the previous
                // scope and package name.
                if (this.project == null) {
                    return true;
                }
                RfModule module = this.project.getModule(file);
                if (module == null) {
                    return true;
                }

                // The scope is looked up with both the 1-based line and the raw offset.
                scope = module.getScope(line, offset);
                packageName = module.getPackageName();
                return true;
            }
            return false;

        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        // Reached only after a BadLocationException has been logged.
        return false;
    }


    public abstract IFile getFile();


    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return new EParameterListValidator();
    }

    /**
     * Build an ICompletionProposal array from a given list of completion proposals
     * @param vector - list of completion proposals
     * @return an ICompletionProposal array
     */
    protected ICompletionProposal[] toProposalArray(List<ICompletionProposal> vector) {
        // The array is sized to the list, so toArray fills it and returns it.
        return vector.toArray(new ICompletionProposal[vector.size()]);
    }


    /**
     * Orders by display string with String.compareTo, which is case-sensitive. A null display
     * string throws.
     */
    public static final Comparator<ICompletionProposal> displayOrder = new Comparator<ICompletionProposal>() {
        public int compare(ICompletionProposal obj, ICompletionProposal obj1) {
            return obj.getDisplayString().compareTo(obj1.getDisplayString());

        }


    };

    public String getPackageName() {
        return packageName;
    }


    public int getOffset() {
        // Read live from the editor, so it can differ from the offset last passed to update().
        return editor.getCursor();
    }

    @Override
    public ICompletionProposal computeCompletionProposals2(ITextViewer viewer, int offset) {
        // A placeholder proposal built on an R2LNoProposalElement with an empty string, tied to
        // the current scope and config.
        return new RfLazyCompletionProposal(viewer, 
                scope, 
                new R2LNoProposalElement(), 
                "", 
                offset, 
                false, 
                null, 
                -1, 
                true, 
                config);
    }

    @Override
    public IPreferenceStore getPreferenceStore() {
        return this.config.getPlugin().getPreferenceStore();
    }

}
