package ro.evvono.vlogdt.ui.editor.contentassist;

import java.io.File;
import java.util.ArrayList;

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
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.r2lparser.R2LResultContainer;

/**
 * Content assist processor for Verilog sources; it delegates proposal lookup to R2LProposalManager
 * and turns the result into file or element proposals.
 */
public class RfContentAssistProcessor implements IContentAssistProcessor, IRfContentAssistProcessor {

    /**
     * Set by each computeProposals run from the result's truncation flag; it keeps the previous
     * value when a run returns early.
     */
    public boolean truncated;
    private VlogContentAssistProcessorManager manager;

    public RfContentAssistProcessor( VlogContentAssistProcessorManager manager ) {
		super();
		this.manager = manager;
	}
	
	public VlogContentAssistProcessorManager getManager() {
		return manager;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals( ITextViewer viewer, int documentOffset ) {
	    try {
            RfProject project = manager.getRfProject();
            if ( project == null ) {
                return null;
            }

            // Proposals are produced only while the "F7376" feature is enabled for this project.
            if ( ! DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled( project.getProject(), "F7376" ) ) {
                return null;
            }

            ICompletionProposal[] completions = computeProposals( viewer, documentOffset );
            if ( completions == null ) {
                return null;
            }
            return completions;
        } catch ( Exception ex ) {
            DVTLogger.INSTANCE.logError( ex );
            return null;
        }
	}

	@Override
	public IContextInformation[] computeContextInformation( ITextViewer viewer, int documentOffset ) {
		return null;
	}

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
		return null;
	}
	
	
	
	/**
	 * Computes the content assist proposals
	 *
	 */
	protected ICompletionProposal[] computeProposals( ITextViewer viewer, int offset ) {
	    
	    if ( manager.getParseContext() == null ) {
	        
	        return null;
	    }

        IDocument doc = viewer.getDocument();
        try {
            
            if ( manager.isCanceled() ) {
                
                return null;
            }

            if ( doc == null ) {
                return null;
            }

            ParserPath p = DVTFileUtils.getInstance().toParserPath( manager.getFile() );
            if ( p == null ) {
                
                return null;
            }
            
           // The manager is rebuilt on every request from the current document and offset; it
           // keeps no state between calls.
           R2LProposalManager propsMgr = new R2LProposalManager(
                    manager.getParseContext(),
                    manager.getRfProject(),
                    manager.getProposalScope(),
                    manager.getProposalFilter(),
                    p, doc, offset );
            R2LResultContainer result = propsMgr.computeResult();
            if ( result == null) {
                return null;
            }
            
            if (manager.isCanceled()) {
                return null;
            }
            
            IRfNamedElement[] elements = result.elements;
            File[] files = result.files;
            truncated = result.isTruncated();

            if ( ( manager.isCanceled() ) ) {
                
                return null;
            }

            // A file result takes precedence: when files are present, the elements are ignored and
            // include-style file proposals are built unquoted-first, so names are wrapped in
            // quotes.
            if ( files != null ) {
                return buildFileProposals( viewer, files, offset, result.prefix, false, false );
            }

            if ( ( elements == null ) || ( elements.length == 0 ) ) {

                return null;
            }

            // drop consecutive elements that share both name and signature
            ArrayList<IRfNamedElement> filteredElements = new ArrayList();
            // Safe because the empty case has already returned null above.
            filteredElements.add( elements[ 0 ] );
            IRfNamedElement crtElement = elements[ 0 ];

            for ( int i = 1; i < elements.length; i++ ) {

                if ( ( manager.isCanceled() ) ) {

                    return null;
                }

                IRfNamedElement element = elements[ i ];
                if ( ( !element.getName().equals( crtElement.getName() ) )
                        || ( !element.getSignature().equals( crtElement.getSignature() ) ) ) {

                    filteredElements.add( element );
                    crtElement = element;
                }
            }
            
            if ( ( manager.isCanceled() ) ) {

                return null;
            }
            
            
           return instanceProposals( result.typesResolver, viewer, doc, filteredElements, result.prefix, offset, result.paramList, result.includeTail, result.recursionIndex ) ;
            
        } catch ( Exception ex ) {

            DVTLogger.INSTANCE.logError( ex );
        }
        
        return null;
        
	}

	/**
     * Builds the proposals for the given files.
     *
     * @param doc is a ITextViewer
     * @param files is a File[]
     * @param offset is a int
     * @param prefix is a String
     * @param enclosedQuotes is a boolean
     *
     * @return a ICompletionProposal[]
     */
    public ICompletionProposal[] fileProposals( ITextViewer doc, File[] files, int offset, String prefix, boolean enclosedQuotes ) {

        return buildFileProposals( doc, files, offset, prefix, true, enclosedQuotes );
    }

    /**
     * Builds the proposals for the given files.
     *
     * @param doc is a ITextViewer
     * @param files is a File[]
     * @param offset is a int
     * @param prefix is a String
     * @param quotedFirst is a boolean; when false, file names are wrapped in quotes
     * @param enclosedQuotes is a boolean
     *
     * @return a ICompletionProposal[]
     */
    protected ICompletionProposal[] buildFileProposals( ITextViewer doc, File[] files, int offset, String prefix, boolean quotedFirst, boolean enclosedQuotes ) {

        ArrayList<ICompletionProposal> proposalsList = new ArrayList();

        // A null prefix is treated as empty, so the replacement starts at the caret.
        if ( prefix == null ) {

            prefix = "";
        }

        String invisiblePrefix = "";
        // Keeps the directory part of the prefix up to and including its last separator. On a "/"
        // platform, "src/ma" gives "src/".
        if ( prefix.contains( File.separator ) ) {

            invisiblePrefix = prefix.substring( 0, prefix.lastIndexOf( File.separator ) + File.separator.length() );
        }

        for ( File file : files ) {

            String fileName = file.getName();
            if ( file == R2LProposalManager.TIMEOUT_MARKER ) {

                proposalsList.add( 0, new CompletionProposal( doc, prefix, offset - prefix.length(), prefix.length(), prefix.length(), DVTImages.imageCache.get( DVTImages.INFORMATION ), "The time needed for this task exceeds 2000 ms.", null, "For performance reasons, only showing a limited set of results...", false ) );
            } else if ( file == R2LProposalManager.ENTRY_LIMIT_MARKER ) {

                proposalsList.add( 0, new CompletionProposal( doc, prefix, offset - prefix.length(), prefix.length(), prefix.length(), DVTImages.imageCache.get( DVTImages.INFORMATION ), "Only showing 20 entries per folder.", null, "For performance reasons, only showing a limited set of results...", false ) );
            } else {

                String replacementString = null;
                Image fileImage = null;
                if ( file.isDirectory() ) {

                    // A directory keeps its trailing separator, and its proposal re-triggers
                    // assist so the user can step into the folder.
                    replacementString = invisiblePrefix + fileName + File.separator;
                    fileImage = DVTImages.imageCache.get( DVTImages.DESC_FOLDER );
                } else {

                    replacementString = invisiblePrefix + fileName + ( enclosedQuotes ? "\"" : "" );
                    if ( !quotedFirst ) {

                        // Without quotedFirst, "a.v" becomes "\"a.v\"". The cursor is set to the
                        // full replacement length, so it ends after the closing quote.
                        replacementString = "\"" + replacementString + "\"";
                    }
                    fileImage = DVTImages.imageCache.get( DVTImages.DESC_VLOG_MODULE );
                }

                // The proposal replaces the typed prefix, starting at offset minus the prefix
                // length.
                CompletionProposal p = new CompletionProposal( doc, replacementString, offset - prefix.length(), prefix.length(), replacementString.length(), fileImage,
                    fileName, null,
                    file.getAbsolutePath() + ( file.isDirectory() ? "/" : "" ), 
                    file.isDirectory());
                proposalsList.add( p );
            }
        }

        return proposalsList.toArray( new ICompletionProposal[ proposalsList.size() ] );
    }

    /**
     * Gets the instance proposals.
     *
     * @param tester is a RfTypesResolver
     * @param viewer is a ITextViewer
     * @param doc is a IDocument
     * @param elements is a ArrayList<IRfNamedElement>
     * @param prefix is a String
     * @param offset is a int
     * @param isParamList is a boolean
     * @param includeTail is a boolean
     * @param recursionIndex is a int
     *
     * @return a ICompletionProposal[]
     */
    protected ICompletionProposal[] instanceProposals( RfTypesResolver tester, ITextViewer viewer, IDocument doc, ArrayList<IRfNamedElement> elements, String prefix, int offset, boolean isParamList, boolean includeTail, int recursionIndex ) {

        if ( elements == null ) {

            return null;
        }

        // Preferences and the line number are read once and shared by all proposals.
        boolean typeCompatibleArgument = VlogPlugin.getDefault().getPreferenceStore().getBoolean( "ca.type_compatible_argument" );
        boolean insertOptionalArguments = VlogPlugin.getDefault().getPreferenceStore().getBoolean( "ca.insert_optional_arguments" );

        ICompletionProposal[] proposals = new RfLazyCompletionProposal[ elements.size() ];
        IFile f = manager.getFile();
        ParserPath p = DVTFileUtils.getInstance().toParserPath( f );
        int lineNo = VlogContentAssistUtilCommon.getLineNumber( doc, offset );

        for ( int i = 0; i < elements.size(); i++ ) {

            proposals[ i ] = new RfLazyCompletionProposal(
                    RfTypesResolver.copyOf(tester),
                    viewer,
                    doc,
                    manager.getProposalScope(),
                    elements.get( i ),
                    prefix,
                    offset,
                    isParamList,
                    includeTail,
                    recursionIndex,
                    typeCompatibleArgument, 
                    insertOptionalArguments, null, lineNo, p);
           
        }

        return proposals;
    }
	
	
    /**
     * Plain proposal that replaces a fixed range and can re-open content assist after insertion.
     */
    public static final class CompletionProposal implements ICompletionProposal,
                                                            ICompletionProposalExtension4 {

        /**
         * The string to be displayed in the completion proposal popup.
         */
        private String displayString;
        /**
         * The replacement string.
         */
        private String replacementString;
        /**
         * The replacement offset.
         */
        private int replacementOffset;
        /**
         * The replacement length.
         */
        private int replacementLength;
        /**
         * The cursor position after this proposal has been applied.
         */
        private int cursorOffset;
        /**
         * The image to be displayed in the completion proposal popup.
         */
        private Image image;
        /**
         * The context information of this proposal.
         */
        private IContextInformation contextInformation;
        /**
         * The additional info of this proposal.
         */
        private String additionalInfo;
        /**
         * Whether to trigger the assist again after insertion.
         */
        private boolean triggerAssist;
        /**
         * The viewer the proposal is applied in.
         */
        private ITextViewer viewer;

        /**
         * Creates a new completion proposal. All fields are initialized based on the provided
         * information.
         *
         * @param v the viewer the proposal is applied in
         * @param replacementString the actual string to be inserted into the document
         * @param replacementOffset the offset of the text to be replaced
         * @param replacementLength the length of the text to be replaced
         * @param cursorPosition the position of the cursor following the insert relative to
         *        replacementOffset
         * @param image the image to display for this proposal
         * @param displayString the string to be displayed for the proposal
         * @param contextInformation the context information associated with this proposal
         * @param additionalProposalInfo the additional info of this proposal
         * @param triggerAssist whether to trigger the assist again after insertion
         */
        private CompletionProposal( ITextViewer v, String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString, IContextInformation contextInformation,
                String additionalProposalInfo, boolean triggerAssist ) {
            // The offset, length and cursor position must be non-negative, or construction fails
            // the assertion.
            Assert.isNotNull( replacementString );
            Assert.isTrue( replacementOffset >= 0 );
            Assert.isTrue( replacementLength >= 0 );
            Assert.isTrue( cursorPosition >= 0 );

            this.replacementString = replacementString;
            this.replacementOffset = replacementOffset;
            this.replacementLength = replacementLength;
            this.cursorOffset = cursorPosition;
            this.image = image;
            this.displayString = displayString;
            this.contextInformation = contextInformation;
            this.additionalInfo = additionalProposalInfo;
            this.triggerAssist = triggerAssist;
            this.viewer = v;
        }

        /*
         * @see ICompletionProposal#apply(IDocument)
         */
        public void apply( IDocument document ) {

            // If the file cannot be made editable or the range is stale, the failure is swallowed
            // and the document is left as it was, but the assist trigger below still runs.
            try {
                
                DVTFileModificationValidator.validateEditable( viewer );
                document.replace( replacementOffset, replacementLength, replacementString );
            } catch ( CoreException ex ) {
                // ignore
            } catch ( BadLocationException ex ) {
                // ignore
            }

            if ( triggerAssist ) {
                // Re-triggering is supported only for DVTProjectionViewer; with other viewers it
                // is skipped.
                if ( !( viewer instanceof DVTProjectionViewer ) ) {
                    return;
                }

                Job j = new UIJob( "CA Trigger" ) {

                    @Override
                    public IStatus runInUIThread( IProgressMonitor monitor ) {

                        ( ( DVTProjectionViewer ) viewer ).doOperation(
                                ProjectionViewer.CONTENTASSIST_PROPOSALS );
                        return Status.OK_STATUS;
                    }
                };
                j.setSystem( true );
                // The 100 ms delay lets the current assist session close first, so that the
                // operation opens a fresh popup.
                j.schedule( 100 );
            }
        }

        /*
         * @see ICompletionProposal#getSelection(IDocument)
         */
        public Point getSelection( IDocument document ) {
            // The cursor position is relative to the replacement offset, and nothing is selected.
            return new Point( replacementOffset + cursorOffset, 0 );
        }

        /*
         * @see ICompletionProposal#getContextInformation()
         */
        public IContextInformation getContextInformation() {
            return contextInformation;
        }

        /*
         * @see ICompletionProposal#getImage()
         */
        public Image getImage() {
            return image;
        }

        /*
         * @see ICompletionProposal#getDisplayString()
         */
        public String getDisplayString() {
            if ( displayString != null ) {
                return displayString;
            }
            return replacementString;
        }

        /*
         * @see ICompletionProposal#getAdditionalProposalInfo()
         */
        public String getAdditionalProposalInfo() {
            return additionalInfo;
        }

        public int getReplacementOffset() {

            return this.replacementOffset;
        }

        public int getReplacementLength() {

            return this.replacementLength;
        }
        

        @Override
        public boolean isAutoInsertable() {
            // Allows a single matching proposal to be inserted without showing the popup.
            return true;
        }

        public String getReplacementString() {
            
            return replacementString;
        }
    }
}
