package ro.evvono.edt.base.ui.editor.contentassist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.contentasisst.IRfContentAssistProcessor;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.r2lparser.R2LProposalManager;
import ro.evvono.edt.base.r2lparser.R2LResultContainer;

/**
 * main reflection-based content assist processor
 *
 */
public class RfContentAssistProcessor implements IContentAssistProcessor, IRfContentAssistProcessor {

    /**
     * true when list of results have been truncated
     */
    protected boolean resultsTruncated;

    /**
     * the content assist processor manager
     */
    private EContentAssistProcessorManager manager;

    /**
     * the plugin config
     */
    private IEPluginConfig config;

    /**
     * whether sln-like or e-like mode is used
     */
    private final boolean slnLikeMode;

    /**
     * @param config
     * @param manager
     */
    public RfContentAssistProcessor(IEPluginConfig config, EContentAssistProcessorManager manager) {
        this.manager = manager;
        this.config = config;
        this.slnLikeMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(config);
    }

    public EContentAssistProcessorManager getManager() {
        return manager;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offs) {
        try {
            RfProject project = this.manager.getProject();
            if (project == null) {
                return null;
            }

            // skip this if the project of the file being edited is not ready yet
            if (! DVTPlugin.getInstance().getSplash().isFeatureEnabled(project.getProject(), config.getNatureId()))
                return null;

            ICompletionProposal[] result = buildProposals(viewer, offs);
            return (result == null) ? null : result;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offs) {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    @Override
    public String getErrorMessage() {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }


    /**
     * builds the proposals
     * @param viewer
     * @param offs
     * @return the proposals, or null if none
     */
    private ICompletionProposal[] buildProposals(ITextViewer viewer, int offs) {
        try {

            // Cancellation is checked between each costly step so a stale request stops early and
            // shows nothing.
            if (this.manager.isCanceled()) {
                return null;
            }

            IDocument document = viewer.getDocument();
            if (document == null)
                return null;

            IFile file = this.manager.getFile();

            // calculates the ParserPath of the file
            ParserPath basePath = DVTFileUtils.getInstance().toParserPath(file);

            if (basePath == null)
                return null;

            if (this.manager.isCanceled()) {
                return null;
            }

            // get the Objects to be shown as proposals
            R2LProposalManager proposalParser = new R2LProposalManager(config, this.manager.getProject(), this.manager.getScope(), this.manager.getPackageName(), basePath, document, offs, this.manager.getLine());
            R2LResultContainer container = proposalParser.computeProposals();

            if (container == null)
                return null;

            if (this.manager.isCanceled()) {
                return null;
            }

            RfNamedElement[] proposalObjects = container.candidates;
            File[] proposalFiles = container.fileCandidates;
            this.resultsTruncated = container.isTruncated();

            if (this.manager.isCanceled()) {
                return null;
            }

            // if files were found, show list of files
            if (proposalFiles != null) {
                return buildFileProposals(viewer, proposalFiles, offs, container.prefix, container.snippetNeeded);
            }

            // otherwise, show list of elements
            return buildElementProposals(viewer, proposalObjects, container.prefix, offs, container.dollarPrefix, container.rule, this.manager.getScope());

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }


    /**
     * creates file proposals
     * @param viewer
     * @param proposals
     * @param offs
     * @param prefix
     * @param snippetNeeded
     * @return the file proposals
     */
    private ICompletionProposal[] buildFileProposals(ITextViewer viewer, File[] proposals, int offs, String prefix, boolean snippetNeeded) {
        List<ICompletionProposal> list = new ArrayList<ICompletionProposal>();

        if (prefix == null) {
            prefix = "";
        }

        String prefix2 = "";
        if (prefix.contains(File.separator)) {
            // leave only the folder part of the prefix
            prefix2 = prefix.substring(0, prefix.lastIndexOf(File.separator) + File.separator.length());
        }

        for (File f : proposals) {

            String name = f.getName();

            // / Check whether it is one of the special results which inform the user that only a limited set of
            // / results is shown
            if (f == R2LProposalManager.TIMEOUT_MARKER) {

                list.add(0, new CompletionProposal(viewer, prefix, offs - prefix.length(), prefix.length(), prefix.length(), DVTImages.imageCache.get(DVTImages.INFORMATION),
                        "The time needed for this task exceeds 2000 ms.", null, "For performance reasons, only showing a limited set of results...", false));

            } else if (f == R2LProposalManager.LIMIT_MARKER) {

                list.add(0, new CompletionProposal(viewer, prefix, offs - prefix.length(), prefix.length(), prefix.length(), DVTImages.imageCache.get(DVTImages.INFORMATION),
                        "Only showing 20 entries per folder.", null, "For performance reasons, only showing a limited set of results...",
                        false));

            } else { // / It is the normal case - a legal result

                String displayText;
                Image image;

                if (f.isDirectory()) {

                    displayText = prefix2 + name + File.separator;
                    image = DVTImages.imageCache.get(DVTImages.DESC_FOLDER);

                } else {

                    // Without a snippet a file entry ends in ';' to close the statement.
                    displayText = prefix2 + name + (snippetNeeded ? "" : ";");
                    image = DVTImages.imageCache.get(slnLikeMode ? DVTImages.DESC_SLN_MODULE : DVTImages.DESC_E_MODULE);
                }

                // Directories re-trigger content assist after insertion so the next folder level
                // is proposed.
                list.add(new CompletionProposal(viewer, displayText, offs - prefix.length(), prefix.length(), displayText.length(), image, name, null, f.getAbsolutePath()
                        + (f.isDirectory() ? "/" : ""), f.isDirectory()));
            }
        }

        return list.toArray(new ICompletionProposal[list.size()]);
    }


    /**
     * creates proposals for elements
     * @param viewer
     * @param proposals
     * @param prefix
     * @param offs
     * @param isDollarPrefix
     * @param nameToSearch
     * @param codeScope
     * @return the element proposals
     */
    @SuppressWarnings("boxing")
    private ICompletionProposal[] buildElementProposals(ITextViewer viewer, IRfNamedElement[] proposals, String prefix, int offs, boolean isDollarPrefix, int nameToSearch,
            IRfScope codeScope) {

        CompletionProposal defaultValue = null;

        List<ICompletionProposal> list = new ArrayList<ICompletionProposal>();
        // kind for which a default branch is proposed
        if (nameToSearch == 176) {

            defaultValue = new CompletionProposal(viewer, "default: {};", offs - prefix.length(), prefix.length(),
                    "default: {".length(), DVTImages.imageCache.get(DVTImages.KEYWORD_OBJ), "default", null, "Keyword", false);
        }

        // A null proposal array still yields the default entry when present, otherwise null.
        if (proposals == null) {
            if (defaultValue != null) {
                list.add(defaultValue);
            } else {
                return null;
            }
        } else {
            boolean projectAsSDL = (manager.getProject() != null) ? manager.getProject().isInSDLMode() : false;

            boolean insertOptionalArguments = config.getPlugin().getPreferenceStore().getBoolean("ca.insert_optional_arguments");

            for (int count = 0; count < proposals.length; count++) {

                // ignore e-predefined elements when the current project is set in SDL mode, and non-standard elements always
                if (projectAsSDL && (proposals[count] instanceof RfNamedElement && ((RfNamedElement)proposals[count]).isEPredefined())
                        || proposals[count].isNonStandard()) {
                    continue;
                }
                list.add(new RfLazyCompletionProposal(viewer, codeScope, proposals[count], prefix, offs, isDollarPrefix, null, nameToSearch, insertOptionalArguments, config));
            }

            if (defaultValue != null)
                list.add(defaultValue);
        }

        return list.toArray(new ICompletionProposal[list.size()]);
    }


    public static final class CompletionProposal implements ICompletionProposal, ICompletionProposalExtension4 {

        private String replacementString;

        private int replacementOffset;

        private int replacementLength;

        private int cursorPosition;

        private Image image;

        private String displayString;

        private IContextInformation contextInformation;

        private String additionalInfo;

        private boolean autoActivate;

        private ITextViewer viewer;


        /**
         * Creates a new completion proposal. All fields are initialized based on the provided information.
         *
         * @param viewer the viewer the proposal is applied in
         * @param replacementString the actual string to be inserted into the document
         * @param replacementOffset the offset of the text to be replaced
         * @param replacementLength the length of the text to be replaced
         * @param cursorPosition the position of the cursor following the insert relative to replacementOffset
         * @param image the image to display for this proposal
         * @param displayString the string to be displayed for the completion proposal
         * @param contextInformation the context information associated with this proposal
         * @param additionalInfo the additional information associated with this proposal
         * @param autoActivate whether content assist is triggered again after applying
         */
        private CompletionProposal(ITextViewer viewer, String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString,
                IContextInformation contextInformation, String additionalInfo, boolean autoActivate) {
            super();
            // Offsets and lengths must be non-negative; a negative offs minus prefix length fails
            // here.
            Assert.isNotNull(replacementString);
            Assert.isTrue(replacementOffset >= 0);
            Assert.isTrue(replacementLength >= 0);
            Assert.isTrue(cursorPosition >= 0);

            this.replacementString = replacementString;
            this.replacementOffset = replacementOffset;
            this.replacementLength = replacementLength;
            this.cursorPosition = cursorPosition;
            this.image = image;
            this.displayString = displayString;
            this.contextInformation = contextInformation;
            this.additionalInfo = additionalInfo;
            this.autoActivate = autoActivate;
            this.viewer = viewer;
        }


        @Override
        public void apply(IDocument document) {

            try {
                // Failures in the edit check or replace are swallowed, and re-triggering still
                // follows.
                DVTFileModificationValidator.validateEditable(viewer);
                document.replace(replacementOffset, replacementLength, replacementString);
            } catch (BadLocationException e) {
            } catch (CoreException e) {
            }

            // / trigger CA if wanted
            if (autoActivate) {

                // / trigger with short delay
                if (viewer instanceof DVTProjectionViewer == false)
                    return;

                Job job = new UIJob("CA Trigger"){ //$NON-NLS-1$
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {

                        ((DVTProjectionViewer)viewer).doOperation(ProjectionViewer.CONTENTASSIST_PROPOSALS);
                        return Status.OK_STATUS;
                    }


                };
                job.setSystem(true);

                // Content assist is reopened after 100 ms as a system job, only on a
                // DVTProjectionViewer.
                job.schedule(100);
            }
        }

        @Override
        public Point getSelection(IDocument document) {
            // The cursor ends replacementOffset plus cursorPosition from the start with no
            // selection.
            return new Point(replacementOffset + cursorPosition, 0);
        }


        @Override
        public IContextInformation getContextInformation() {
            return contextInformation;
        }


        @Override
        public Image getImage() {
            return image;
        }


        @Override
        public String getDisplayString() {
            if (displayString != null)
                return displayString;
            return replacementString;
        }


        @Override
        public String getAdditionalProposalInfo() {
            return additionalInfo;
        }

        /* (non-Javadoc)
        * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension4#isAutoInsertable()
        */
        @Override
        public boolean isAutoInsertable() {
            // Allows a single proposal to be inserted without showing the list.
            return true;
        }
    }
}
