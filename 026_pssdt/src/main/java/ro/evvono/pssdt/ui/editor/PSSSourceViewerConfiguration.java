/*
 * Sets up the source viewer of a PSSEditor. It splits the document into six partition types,
 * colors each through a damager and repairer, and supplies reconciling, hovers, quick fixes,
 * content assist, formatting, auto-edit strategies and hyperlinks. Scanners, the presentation
 * reconciler, the hovers and the double-click strategy are built on first request and cached in
 * fields. The reconciling strategy, the content assistant and the formatter are rebuilt on each
 * request. Every partition name used here must match the names that setDocumentPartitioner
 * registers under "__pss_partitioning". disposeCharacterPairMatcher releases what was built and
 * clears the editor, after which the editor-dependent getters return null.
 */
package ro.evvono.pssdt.ui.editor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.IInformationProviderExtension2;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.MacroTraceHoverSingleClickListener;
import ro.evvono.dvt.ui.editor.DVTMultipleHyperlinkPresenter;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.ExternalToolsAnnotationClickListener;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.hover.AnnotationExpandHover;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixConstants;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.editor.spelling.WordQuickFixProcessor;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.ui.editor.VlogNonRuleBasedDamagerRepairer;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.debug.ui.editor.hover.PSSDebugTextHoverParticipant;
import ro.evvono.pssdt.ui.editor.contentassist.PSSContentAssistProcessorManager;
import ro.evvono.pssdt.ui.editor.contentassist.PSSKeywordContentAssistProcessor;
import ro.evvono.pssdt.ui.editor.contentassist.PSSTemplateContentAssistProcessor;
import ro.evvono.pssdt.ui.editor.contentassist.RfContentAssistProcessor;
import ro.evvono.pssdt.ui.editor.edit.strategy.PSSCodeAutoEditStrategy;
import ro.evvono.pssdt.ui.editor.edit.strategy.PSSCommentAutoEditStrategy;
import ro.evvono.pssdt.ui.editor.formatter.PSSCodeFormattingStrategy;
import ro.evvono.pssdt.ui.editor.formatter.PSSContentFormatter;
import ro.evvono.pssdt.ui.editor.formatter.PSSEscapedIDFormattingStrategy;
import ro.evvono.pssdt.ui.editor.formatter.PSSExpansionFormattingStrategy;
import ro.evvono.pssdt.ui.editor.formatter.PSSFormattingPreferences;
import ro.evvono.pssdt.ui.editor.formatter.PSSLiteralFormattingStrategy;
import ro.evvono.pssdt.ui.editor.formatter.PSSMLCommentFormattingStrategy;
import ro.evvono.pssdt.ui.editor.formatter.PSSSLCommentFormattingStrategy;
import ro.evvono.pssdt.ui.editor.hover.PSSDefaultAnnotationHover;
import ro.evvono.pssdt.ui.editor.hover.PSSTextHover;
import ro.evvono.pssdt.ui.editor.hover.PSSTextHoverParticipant;
import ro.evvono.pssdt.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.pssdt.ui.editor.hyperlink.RfHyperlinkDetector;
import ro.evvono.pssdt.ui.editor.quickfix.PSSEditorQuickFixProcessor;
import ro.evvono.pssdt.ui.preferences.PrefConst;

/**
 * Source viewer configuration of the {@link PSSEditor}: scanners, reconcilers,
 * hovers, content assist, formatting and partitioning.
 */
public class PSSSourceViewerConfiguration extends DVTSourceViewerConfiguration
{
    /**
     * Built once by getPSSCodeScanner and also handed to the folding preference listener;
     * disposeCharacterPairMatcher disposes it and clears the field.
     */
    private PSSCodeScanner fCodeScanner;

    /**
     * One instance serves both comment partitions, because the second getPSSCommentScanner call
     * returns the cached scanner.
     */
    private PSSCommentScanner fCommentScanner;

    /**
     * Cached like the other scanners and passed to the folding listener with them.
     */
    private PSSExpansionScanner fExpansionScanner;

    /**
     * May be null. getReconciler, getTextHover, getQuickAssistAssistant and getContentAssistant
     * then return null, and getHyperlinkDetectors returns only the inherited detectors; disposal
     * sets it to null.
     */
    private PSSEditor fEditor;

    /**
     * Created on first request and returned for every content type.
     */
    private ITextDoubleClickStrategy fDoubleClickStrategy;

    /**
     * Listener from Utils.createFoldingListener; it is kept so disposal can remove it from the
     * plugin preference store that was passed when it was made.
     */
    private IPropertyChangeListener fPrefListener;

    /**
     * Shared by getTextHover and getInformationPresenter, so both use the same participants.
     */
    private ITextHover fTextHover;

    /**
     * Passes the plugin's combined preference store to the superclass. Leaving the auto-edit
     * strategy null makes the first getAutoEditStrategies call build it.
     */
    public PSSSourceViewerConfiguration(PSSEditor fEditor)
    {
        super( PSSPlugin.getDefault().getCombinedPreferenceStore() );
        this.fEditor = fEditor;
        this.fCodeAutoEditStrategy = null;
    }

    /**
     * refreshes the line delimiter from the current editor
     */
    public void refreshLineDelimiter()
    {
        // Writes the inherited lineSeparator field with the delimiter that DVTDocumentCommon
        // reports for the editor.
        lineSeparator = DVTDocumentCommon.getLineSeparator( fEditor );
    }

    /**
     * Must run after getPresentationReconciler has created the reconciler; while that field is
     * still null, this call throws NullPointerException.
     */
    protected void setProjectionAnnotationModel(
            ProjectionAnnotationModel model )
    {
        // The reconciler keeps no model: the folding of the editor's document is applied to it.
        fPresentationReconciler.updateFolding( fEditor.getDocument(), model );
    }

    /**
     * Hyperlink color comes from the preference store when there is one; without a store it is
     * fixed blue, RGB(0, 0, 255).
     */
    @Override
    public IHyperlinkPresenter getHyperlinkPresenter(
            ISourceViewer sourceViewer )
    {
        // In case we don't have a preference store return default hyperlink
        // presenter
        if ( fPreferenceStore == null )
        {
            return new DVTMultipleHyperlinkPresenter(
                    new RGB( 0, 0, 255 ) );
        }
        else
        {
            return new DVTMultipleHyperlinkPresenter(
                    fPreferenceStore );
        }
    }

    /**
     * string constants for content type partitions
     */
    protected String[] fConfiguredContentType = { IDocument.DEFAULT_CONTENT_TYPE,
        "__pss_literal",
        "__pss_expansion", "__pss_escaped_id",
        "__pss_sl_comment",
        "__pss_ml_comment" };

    /**
     * Created once by getPresentationReconciler. setProjectionAnnotationModel and the folding
     * listener also use it; disposal detaches its damagers and repairers and clears it.
     */
    private DVTPresentationReconciler fPresentationReconciler;

    /**
     * Built once, with a custom click listener for external-tools markers.
     */
    private AnnotationExpandHover fAnnotationHover;

    /**
     * Replaced on each getReconciler call. Disposal detaches it from its document before dropping
     * it.
     */
    private PSSReconcilingStrategy fReconcilingStrategy;

    /**
     * This and the next five strategies are rebuilt on each getContentFormatter call, one per
     * partition type. Disposal resets four of them.
     */
    private PSSCodeFormattingStrategy fCodeStrategy;

    private PSSSLCommentFormattingStrategy fSLCommentStrategy;

    private PSSMLCommentFormattingStrategy fMLCommentStrategy;

    private PSSEscapedIDFormattingStrategy fEscapedIDStrategy;

    private PSSLiteralFormattingStrategy fLiteralStrategy;

    private PSSExpansionFormattingStrategy fExpansionStrategy;

    /**
     * Acts as the content-assist processor for its partitions and also as the completion listener.
     * It stays null until getContentAssistant runs with an editor.
     */
    private PSSContentAssistProcessorManager fSourceProcessorManager;

    private ContentAssistant fContentAssistant;

    /**
     * One instance is shared by all code-like partitions; it is built on first request with the
     * viewer of that request.
     */
    private PSSCodeAutoEditStrategy fCodeAutoEditStrategy;

    /**
     * Used by the content assistant to restore the size of the proposal popup.
     */
    private IDialogSettings fDialogSettings;

    /**
     * Kept so that, when it is replaced or disposed, its preference listener can be unregistered
     * first.
     */
    private DVTContentFormatter fFormatter;

    /**
     * Returns the field itself, not a copy, so callers that change the array change this
     * configuration.
     */
    @Override
    public String[] getConfiguredContentTypes(
            ISourceViewer sourceViewer )
    {
        return fConfiguredContentType;
    }

    /**
     * Changes only the list this configuration reports. The partitioner, reconciler, formatter and
     * auto-edit code each use their own literal partition names.
     */
    public void setConfiguredContentTypes(
            String[] configuredContentType )
    {
        this.fConfiguredContentType = configuredContentType;
    }

    /**
     * The nofLinesFolding argument counts only on the first call. Later calls return the cached
     * scanner whatever value they pass. The scanner's default return token is the
     * "highlight.default" style token.
     */
    protected PSSCodeScanner getPSSCodeScanner(
            final int nofLinesFolding )
    {
        // create a new scanner only if it was not created before
        if ( fCodeScanner == null )
        {
            fCodeScanner = new PSSCodeScanner(
                    PSSStyle.getInstance(), nofLinesFolding );
            fCodeScanner.setDefaultReturnToken( PSSStyle.getInstance()
                    .getToken( "highlight.default" ) );
        }
        return fCodeScanner;
    }

    /**
     * Cached like the code scanner, so the folding value of the first call wins. The scanner also
     * gets the inspect-view flag and the editor's project, or null when there is no editor.
     */
    protected PSSCommentScanner getPSSCommentScanner(
            final int nofLinesFolding )
    {
        // create a new scanner only if it was not created before
        if ( fCommentScanner == null )
        {
            fCommentScanner = new PSSCommentScanner(
                    PSSStyle.getInstance(), true, nofLinesFolding, isInspectView(),
                    fEditor != null ? fEditor.getProject() : null );
            fCommentScanner.setDefaultReturnToken( PSSStyle.getInstance()
                    .getToken( "highlight.comment" ) );
        }
        return fCommentScanner;
    }

    /**
     * Cached on first call, with the default return token "highlight.default".
     */
    protected PSSExpansionScanner getPSSExpansionScanner(
            final int nofLinesFolding )
    {
        // create a new scanner only if it was not created before
        if ( fExpansionScanner == null )
        {
            fExpansionScanner = new PSSExpansionScanner(
                    PSSStyle.getInstance(), nofLinesFolding );
            fExpansionScanner.setDefaultReturnToken( PSSStyle.getInstance()
                    .getToken( "highlight.default" ) );
        }
        return fExpansionScanner;
    }

    @Override
    public String getConfiguredDocumentPartitioning(
            ISourceViewer sourceViewer )
    {

        // This name is shared by setDocumentPartitioner, the presentation reconciler, the content
        // assistant, the formatter and the quick-view presenter; changing it in only one place
        // would make partition lookups fail.
        return "__pss_partitioning";
    }

    /**
     * With no editor there is no background reconciling. Otherwise a new strategy with the
     * platform spelling service is wrapped in a non-incremental MonoReconciler. It runs 500 ms
     * after editing pauses.
     */
    @Override
    public IReconciler getReconciler(
            ISourceViewer sourceViewer )
    {
        if ( fEditor == null )
        {
            return null;
        }

        // This replaces the field's previous strategy. Only the newest one is detached from its
        // document at disposal.
        fReconcilingStrategy = new PSSReconcilingStrategy( sourceViewer,
                EditorsUI.getSpellingService() );
        IDocument document = sourceViewer.getDocument();
        // The strategy is bound to the document the viewer holds at the time of this call.
        fReconcilingStrategy.setDocument( document );
        MonoReconciler reconciler = new MonoReconciler(
                fReconcilingStrategy, false );
        reconciler.setDelay( 500 );

        return reconciler;
    }

    /**
     * Expects a reconciler built by getPresentationReconciler: the literal and escaped id damagers
     * and repairers must be VlogNonRuleBasedDamagerRepairer instances, or the casts throw
     * ClassCastException. Re-reading the tokens lets color changes show without rebuilding the
     * reconciler.
     */
    public static void updatePresentationReconciler(
            IPresentationReconciler reconciler )
    {
        // update literal damager and repairer
        IToken token = PSSStyle.getInstance().getToken( "highlight.string" );
        ( (VlogNonRuleBasedDamagerRepairer) reconciler.getDamager( "__pss_literal" ) )
                .setToken( token );
        ( (VlogNonRuleBasedDamagerRepairer) reconciler.getRepairer( "__pss_literal" ) )
                .setToken( token );
        // update escaped id damager and repairer
        token = PSSStyle.getInstance().getToken(
                "highlight.escaped_id" );
        ( (VlogNonRuleBasedDamagerRepairer) reconciler.getDamager( "__pss_escaped_id" ) )
                .setToken( token );
        ( (VlogNonRuleBasedDamagerRepairer) reconciler.getRepairer( "__pss_escaped_id" ) )
                .setToken( token );
    }

    /**
     * Built on first call only, so later folding changes arrive through the preference listener
     * and not through this method. Example: with folding on, manual folding off and 10 lines, the
     * reconciler and code scanner get 10, while the comment and expansion scanners get 0.
     */
    @Override
    public IPresentationReconciler getPresentationReconciler(
            ISourceViewer sourceViewer )
    {
        if ( fPresentationReconciler == null )
        {
            // create a new presentationReconciler
            fPresentationReconciler = new DVTPresentationReconciler();
            // Set before the damagers are added, so that partitions are looked up under the PSS
            // partitioning and not under the default one.
            fPresentationReconciler.setDocumentPartitioning( getConfiguredDocumentPartitioning( sourceViewer ) );
            final int nofLines = PrefConst.getCodeFoldingNofLines();
            final boolean enable = PrefConst.isCodeFoldingEnabled();
            final boolean manualEnable = PrefConst.isManualCodeFoldingEnabled();
            // When folding is disabled, the value handed on is 0 and not the configured line
            // count.
            final int foldingEnabled = !enable ?
                    0 :
                    nofLines;

            // manual folding requires code folding to be enabled as well
            final int manualFoldingEnabled = !manualEnable ?
                    0 :
                    !enable ?
                            0 :
                            nofLines;

            // The reconciler's line limit follows code folding, not manual folding.
            fPresentationReconciler.setMaxLines( foldingEnabled );

            // configure scanner for code highlighting
            PSSReconciler dr = new PSSReconciler(
                    getPSSCodeScanner( foldingEnabled ), sourceViewer );
            // The same PSSReconciler object serves as both damager and repairer for its partition.
            fPresentationReconciler.setDamager(
                    dr, IDocument.DEFAULT_CONTENT_TYPE );
            fPresentationReconciler.setRepairer(
                    dr, IDocument.DEFAULT_CONTENT_TYPE );
            // configure scanner for single line comment highlighting
            dr = new PSSReconciler( getPSSCommentScanner(
                    manualFoldingEnabled ), sourceViewer );
            // Comment partitions get the manual folding value, so with manual folding off their
            // scanner receives 0.
            fPresentationReconciler.setDamager( dr,
                    "__pss_sl_comment" );
            fPresentationReconciler.setRepairer( dr,
                    "__pss_sl_comment" );
            // configure scanner for multi line comment highlighting
            dr = new PSSReconciler(
                    getPSSCommentScanner( manualFoldingEnabled ), sourceViewer );
            // This is a separate PSSReconciler, but it wraps the same cached comment scanner as
            // the single-line partition.
            fPresentationReconciler.setDamager( dr,
                    "__pss_ml_comment" );
            fPresentationReconciler.setRepairer( dr,
                    "__pss_ml_comment" );

            // configure scanner for expansion highlighting
            dr = new PSSReconciler(
                    getPSSExpansionScanner( manualFoldingEnabled ), sourceViewer );
            // The expansion scanner also takes the manual folding value.
            fPresentationReconciler.setDamager( dr,
                    "__pss_expansion" );
            fPresentationReconciler.setRepairer( dr,
                    "__pss_expansion" );

            // configure highlighting for literal strings
            IToken token = PSSStyle.getInstance().getToken( "highlight.string" );
            // Literals are colored as one run with a single token and no scanner.
            // updatePresentationReconciler later resets this token when styles change.
            VlogNonRuleBasedDamagerRepairer ndr = new VlogNonRuleBasedDamagerRepairer(
                    token );
            fPresentationReconciler.setDamager(
                    ndr, "__pss_literal" );
            fPresentationReconciler.setRepairer(
                    ndr, "__pss_literal" );

            // configure highlighting for escaped identifiers
            token = PSSStyle.getInstance().getToken(
                    "highlight.escaped_id" );
            // A distinct instance for escaped identifiers, so its token can be set apart from the
            // literal one.
            ndr = new VlogNonRuleBasedDamagerRepairer( token );
            fPresentationReconciler.setDamager(
                    ndr, "__pss_escaped_id" );
            fPresentationReconciler.setRepairer(
                    ndr, "__pss_escaped_id" );

            // The scanners are all created by this point, since the calls above built them, so the
            // listener gets live instances. The three keys name the preferences it reacts to.
            fPrefListener = Utils.createFoldingListener( PSSPlugin.getDefault().getPreferenceStore(),
                    "editor.codeFolding", "editor.manualCodeFolding", "editor.numberOfLines",
                    fPresentationReconciler, fCodeScanner, fCommentScanner, fExpansionScanner );
        }
        return fPresentationReconciler;
    }

    @Override
    public IAnnotationHover getAnnotationHover(
            ISourceViewer sourceViewer )
    {
        // Built once. Clicks on external-tools marker annotations go to their own listener; other
        // annotations use the macro-trace click listener.
        if ( fAnnotationHover == null )
        {
            fAnnotationHover = new AnnotationExpandHover(
                    new CompositeRuler(), new DefaultMarkerAnnotationAccess(), null,
                    new MacroTraceHoverSingleClickListener() );
            ExternalToolsAnnotationClickListener externalToolsListener = new ExternalToolsAnnotationClickListener();
            fAnnotationHover.addCustomClickListener(
                    DVTProblemCategories.EXTERNALTOOLS.getMarkerId(),
                    externalToolsListener );
        }
        return fAnnotationHover;
    }

    @Override
    public IAnnotationHover getOverviewRulerAnnotationHover(
            ISourceViewer sourceViewer )
    {
        // Unlike the cached vertical-ruler hover, the overview ruler gets a new hover on every
        // call.
        return new PSSDefaultAnnotationHover();
    }

    @Override
    public ITextHover getTextHover(
            ISourceViewer sourceViewer, String contentType )
    {
        // getInformationPresenter depends on this null to skip registering a provider.
        if ( fEditor == null )
        {
            return null;
        }

        if ( fTextHover == null )
        {
            // Participants are added once, in order: the general one first, then the debug one.
            // The casts hold because the field was just assigned a PSSTextHover.
            fTextHover = new PSSTextHover( fEditor );

            ( (PSSTextHover) fTextHover )
                    .addTextHoverParticipant( new PSSTextHoverParticipant() );

            // add the debug participant
            ( (PSSTextHover) fTextHover )
                    .addTextHoverParticipant( new PSSDebugTextHoverParticipant() );

        }
        return fTextHover;
    }

    @Override
    public IInformationPresenter getInformationPresenter(
            ISourceViewer sourceViewer )
    {
        // The casts below assume the superclass returns an InformationPresenter or a subclass of
        // it.
        IInformationPresenter presenter = super.getInformationPresenter( sourceViewer );
        // The text hover is shared and lazily created; with no editor it is null and no provider
        // is registered.
        ITextHover textHover = getTextHover( sourceViewer, null );
        if ( textHover == null )
        {
            return presenter;
        }

        // One provider wraps the shared text hover and is registered for every type below.
        InformationProvider provider = new InformationProvider( textHover );

        // Comment partitions get the provider only in test mode. Otherwise only the default and
        // expansion partitions show information through this presenter.
        if ( TestHelper.isTestMode() )
        {
            ( (InformationPresenter) presenter ).setInformationProvider(
                    provider, "__pss_sl_comment" );
            ( (InformationPresenter) presenter ).setInformationProvider(
                    provider, "__pss_ml_comment" );
        }

        ( (InformationPresenter) presenter ).setInformationProvider(
                provider, IDocument.DEFAULT_CONTENT_TYPE );
        ( (InformationPresenter) presenter ).setInformationProvider(
                provider, "__pss_expansion" );
        return presenter;
    }

    @Override
    public ITextDoubleClickStrategy getDoubleClickStrategy(
            ISourceViewer sourceViewer, String contentType )
    {
        if ( fDoubleClickStrategy == null )
        {
            // Built with the inherited characterPairMatcher on first request and then reused for
            // all content types.
            fDoubleClickStrategy = new PSSDoubleClickStrategy( characterPairMatcher );
        }
        return fDoubleClickStrategy;
    }

    @Override
    public IQuickAssistAssistant getQuickAssistAssistant(
            ISourceViewer sourceViewer )
    {

        // Don't have an editor ?
        if ( fEditor == null )
        {
            return null;
        }

        // A new assistant is made on each call. Its processor reads fEditor at the time it runs,
        // not at the time it was built.
        QuickAssistAssistant assistant = new QuickAssistAssistant();

        // Spelling Quick Fixes
        final WordQuickFixProcessor spellingQuickFix = new WordQuickFixProcessor(
                fEditor );

        // Find context quick fixes

        IQuickAssistProcessor processor = new IQuickAssistProcessor()
        {

            // Spelling annotations are always fixable. A marker annotation is fixable only if its
            // marker is a semantic problem marker with an element name, a start offset, a
            // quick-fix kind and a kind listed as implemented. Example: a semantic marker without
            // QUICKFIX_KIND reads as -1 and gets false.
            @Override
            public boolean canFix(
                    Annotation annotation )
            {
                if ( annotation == null )
                {
                    return false;
                }
                String annotationType = annotation.getType();
                boolean spellingAssist = "org.eclipse.ui.workbench.texteditor.spelling".equals( annotationType );

                if ( spellingAssist )
                {
                    return true;
                }

                if ( annotation instanceof MarkerAnnotation )
                {
                    IMarker marker = ( (MarkerAnnotation) annotation ).getMarker();

                    try
                    {
                        if ( !"ro.evvono.pssdt.SemanticProblemMarker".equals(
                                marker.getType() ) )
                        {
                            return false;
                        }

                        // Absent attributes come back as the defaults given: "" for the name and
                        // -1 for the two numbers, and the check below tests for those values.
                        String elementName = marker.getAttribute(
                                "QUICKFIX_ELEMENT_NAME", "" );
                        int scopeOffset = marker.getAttribute(
                                IMarker.CHAR_START, -1 );
                        int quickFixKind = marker.getAttribute(
                                "QUICKFIX_KIND", -1 );

                        // fail safe for mandatory information

                        if ( elementName == null || scopeOffset == -1 || quickFixKind == -1 )
                        {
                            return false;
                        }

                        // check that the quick fix kind is implemented

                        if ( !QuickFixConstants.IMPLEMENTED_QUICK_FIXES.contains( quickFixKind ) )
                        {
                            return false;
                        }

                        return true;
                    }
                    catch ( Exception e )
                    {
                        // Marker reads can throw, for example when the marker no longer exists;
                        // any exception counts as not fixable.
                        return false;
                    }

                }
                return false;
            }

            @Override
            public boolean canAssist(
                    IQuickAssistInvocationContext invocationContext )
            {
                // No assists are offered at a plain position; proposals come only from annotations
                // that canFix accepts.
                return false;
            }

            @Override
            public ICompletionProposal[] computeQuickAssistProposals(
                    IQuickAssistInvocationContext invocationContext )
            {
                // Semantic quick fixes win. Spelling fixes are computed only when the semantic
                // processor gives null or nothing. If both give nothing, a single "no suggestion"
                // proposal is returned, so the result is never empty.
                ICompletionProposal[] result = new PSSEditorQuickFixProcessor(
                        fEditor ).computeCompletionProposals(
                        invocationContext.getSourceViewer(),
                        invocationContext.getOffset() );

                if ( result != null && result.length > 0 )
                {
                    return result;
                }

                result = spellingQuickFix.computeCompletionProposals(
                        invocationContext.getSourceViewer(),
                        invocationContext.getOffset() );
                if ( result != null && result.length > 0 )
                {
                    return result;
                }
                return new ICompletionProposal[] { DVTQuickFixUtil.NO_SUGGESTION_AVAILABLE };
            }

            @Override
            public String getErrorMessage()
            {
                // No error message is ever reported.
                return null;
            }

        };
        assistant.setQuickAssistProcessor( processor );
        // Uses the same information control creator as the content assistant.
        assistant.setInformationControlCreator( getInformationControlCreator( sourceViewer ) );

        return assistant;
    }

    @Override
    public IContentAssistant getContentAssistant(
            ISourceViewer sourceViewer )
    {
        if ( fEditor == null )
        {
            return null;
        }
        // A new assistant and a new processor manager are made on each call; the fields keep the
        // newest pair for disposal.
        fContentAssistant = new ContentAssistant();
        fContentAssistant.enableColoredLabels( true );
        // Enables repeated invocation, so proposal sets can be cycled by invoking again; the
        // status line tells the user how.
        fContentAssistant.setRepeatedInvocationMode( true );

        fContentAssistant.setStatusLineVisible( true );
        fContentAssistant.setStatusMessage( "Press 'Ctrl+Space' to show Template proposals" );

        fContentAssistant.setDocumentPartitioning( getConfiguredDocumentPartitioning( sourceViewer ) );

        fSourceProcessorManager = new PSSContentAssistProcessorManager(
                fEditor, fContentAssistant );

        // Registering the manager as a completion listener lets it follow the start and end of
        // assist sessions; disposal removes it.
        fContentAssistant.addCompletionListener( fSourceProcessorManager );

        // The three processors are added in this order: the Rf processor, keywords, then
        // templates.
        fSourceProcessorManager.addContentAssistProcessor( new RfContentAssistProcessor(
                fSourceProcessorManager ) );
        fSourceProcessorManager.addContentAssistProcessor( new PSSKeywordContentAssistProcessor(
                fSourceProcessorManager ) );
        fSourceProcessorManager.addContentAssistProcessor( new PSSTemplateContentAssistProcessor(
                fEditor, fSourceProcessorManager ) );

        // Completion is offered only in code and expansion partitions, not in comments, literals
        // or escaped identifiers.
        fContentAssistant.setContentAssistProcessor(
                fSourceProcessorManager, IDocument.DEFAULT_CONTENT_TYPE );
        fContentAssistant.setContentAssistProcessor(
                fSourceProcessorManager, "__pss_expansion" );

        fContentAssistant.setContextInformationPopupOrientation( 20 );
        fContentAssistant.enableAutoActivation( true );

        fContentAssistant.setInformationControlCreator( getInformationControlCreator( sourceViewer ) );

        // A fresh in-memory settings section is made on each call, and the assistant stores the
        // proposal popup size there.
        fDialogSettings = new DialogSettings( "dvt.contentAssist" ); //$NON-NLS-1$
        fContentAssistant.setRestoreCompletionProposalSize( fDialogSettings );

        return fContentAssistant;
    }

    @Override
    public IHyperlinkDetector[] getHyperlinkDetectors(
            ISourceViewer sourceViewer )
    {
        // The two PSS detectors come first, followed by the inherited ones. Example: three
        // inherited detectors give an array of five, with the inherited ones at indices 2 to 4. A
        // null inherited array gives just the two.
        IHyperlinkDetector[] inheritedDetectors = super.getHyperlinkDetectors( sourceViewer );
        if ( fEditor == null )
        {
            // Without an editor the inherited result is passed through unchanged, null included.
            return inheritedDetectors;
        }

        int inheritedDetectorsLength = inheritedDetectors != null ?
                inheritedDetectors.length :
                0;
        IHyperlinkDetector[] detectors = new IHyperlinkDetector[ 2 + inheritedDetectorsLength ];
        detectors[ 0 ] = new RfHyperlinkDetector( fEditor );
        detectors[ 1 ] = new CommentHyperlinkDetector( fEditor );
        if ( inheritedDetectors != null )
        {
            for ( int i = 0; i < inheritedDetectorsLength; i++ )
            {
                detectors[ i + 2 ] = inheritedDetectors[ i ];
            }
            return detectors;
        }
        else
        {
            return detectors;
        }
    }

    public void adaptToPreferenceChange(
            PropertyChangeEvent event )
    {
        // Style tokens change in the shared PSSStyle instance; damagers holding old tokens are
        // refreshed separately by updatePresentationReconciler.
        PSSStyle.getInstance().adaptToPreferenceChange( event );
    }

    @Override
    public IContentFormatter getContentFormatter(
            ISourceViewer sourceViewer )
    {
        // Each call replaces the formatter. The old formatter's preference listener is removed
        // first, so replaced formatters do not keep reacting to preference changes.
        if ( fFormatter != null )
        {
            fFormatter.unregisterPreferenceListener();
        }
        fFormatter = new
                PSSContentFormatter( this );
        // The viewer argument may be null when called through getContentFormatter2; the
        // partitioning name does not depend on it.
        fFormatter.setPartitioningName( getConfiguredDocumentPartitioning( sourceViewer ) );

        // All six strategies share this preferences instance and get this configuration, which
        // gives them access to the editor and to the other strategies.
        PSSFormattingPreferences formatPreferences = PSSFormattingPreferences.getInstance();

        // create strategies
        fCodeStrategy = new PSSCodeFormattingStrategy( this, formatPreferences );
        fSLCommentStrategy = new PSSSLCommentFormattingStrategy( this, formatPreferences );
        fMLCommentStrategy = new PSSMLCommentFormattingStrategy( this, formatPreferences );
        fLiteralStrategy = new PSSLiteralFormattingStrategy( this, formatPreferences );
        fExpansionStrategy = new PSSExpansionFormattingStrategy( this, formatPreferences );
        fEscapedIDStrategy = new PSSEscapedIDFormattingStrategy( this, formatPreferences );

        // attach them
        fFormatter.setStrategy( fCodeStrategy, IDocument.DEFAULT_CONTENT_TYPE );
        fFormatter.setStrategy( fSLCommentStrategy, "__pss_sl_comment" );
        fFormatter.setStrategy( fMLCommentStrategy, "__pss_ml_comment" );
        fFormatter.setStrategy( fLiteralStrategy, "__pss_literal" );
        fFormatter.setStrategy( fExpansionStrategy, "__pss_expansion" );
        fFormatter.setStrategy( fEscapedIDStrategy, "__pss_escaped_id" );

        return fFormatter;
    }

    @Override
    public IContentFormatter getContentFormatter2()
    {
        // The formatter's partitioning name does not depend on the viewer, so none is needed.
        return getContentFormatter( null );
    }

    /**
     * Intentionally does nothing: PSS documents get no cleaner.
     */
    @Override
    public void setDocumentCleaner(
            IDocument document )
    {
    }

    /**
     * Null until getContentFormatter has run, and again after disposal.
     */
    public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy()
    {
        return fCodeStrategy;
    }

    /**
     * Returns only the single-line comment strategy, with the same null periods as the code
     * strategy.
     */
    public DVTBaseFormattingStrategy getFormattingStrategy()
    {
        return fSLCommentStrategy;
    }

    /**
     * Default, literal, expansion and escaped-identifier partitions share one code strategy.
     * Multi-line comments get a new comment strategy on each call. Any other type, such as
     * single-line comments, gets the platform's line-indent strategy.
     */
    @Override
    public IAutoEditStrategy[] getAutoEditStrategies(
            ISourceViewer sourceViewer, String contentType )
    {

        // Every branch below fills the one slot, so the array never holds null.
        IAutoEditStrategy[] result = new IAutoEditStrategy[1];

        // the code auto edit strategy is shared by the code-like partitions
        if ( fCodeAutoEditStrategy == null )
        {
            fCodeAutoEditStrategy = new PSSCodeAutoEditStrategy( sourceViewer, this );
        }

        if ( IDocument.DEFAULT_CONTENT_TYPE.equals( contentType ) )
        {
            result[ 0 ] = fCodeAutoEditStrategy;
        }
        else if ( "__pss_literal".equals( contentType ) )
        {
            result[ 0 ] = fCodeAutoEditStrategy;
        }
        else if ( "__pss_expansion".equals( contentType ) )
        {
            result[ 0 ] = fCodeAutoEditStrategy;
        }
        else if ( "__pss_escaped_id".equals( contentType ) )
        {
            result[ 0 ] = fCodeAutoEditStrategy;
        }
        // for multi line comments we use the comment auto edit strategy
        else if ( "__pss_ml_comment".equals( contentType ) )
        {
            result[ 0 ] = new PSSCommentAutoEditStrategy( fEditor );
        }
        // for single line comments we use the default DefaultIndentLineAutoEditStrategy
        else
        {
            result[ 0 ] = new DefaultIndentLineAutoEditStrategy();
        }
        return result;
    }

    @Override
    public String[] getDefaultPrefixes(
            ISourceViewer sourceViewer, String contentType )
    {
        // The same prefixes are returned for every content type: "//" first, then the empty
        // string.
        return new String[] { "//", "" }; //add sl comment prefix as default
    }

    public PSSEditor getEditor()
    {
        return fEditor;
    }

    /**
     * a simple information provider used in quick viewer.
     * 
     */
    static class QuickViewInfoProvider implements IInformationProvider,
            IInformationProviderExtension
    {

        /**
         * Whatever setDataToShow last stored is returned unchanged by getInformation2;
         * getInformation always gives null, so only rich information is shown.
         */
        private Object fData;

        @Override
        public String getInformation(
                ITextViewer textViewer, IRegion subject )
        {
            return null;
        }

        @Override
        public IRegion getSubject(
                ITextViewer textViewer, int offset )
        {
            // The subject is always the first character, whatever the offset, so the provider
            // shows the same data wherever it is invoked.
            return new Region( 0, 1 );
        }

        @Override
        public Object getInformation2(
                ITextViewer textViewer, IRegion subject )
        {
            return this.fData;
        }

        public void setDataToShow(
                Object data )
        {
            this.fData = data;
        }
    }

    /**
     * A new provider and presenter are made on each call. The provider is registered for all six
     * partition types, so the quick view works in any partition.
     */
    public IInformationPresenter getQuickViewerPresenter(
            ISourceViewer sourceViewer,
            IInformationControlCreator controlCreator )
    {

        QuickViewInfoProvider provider = new QuickViewInfoProvider();

        InformationPresenter presenter = new InformationPresenter(
                controlCreator );

        presenter.setDocumentPartitioning( getConfiguredDocumentPartitioning(
                sourceViewer ) );
        // With a global anchor, the popup is placed relative to the whole viewer and not to the
        // subject region.
        presenter.setAnchor( AbstractInformationControlManager.ANCHOR_GLOBAL );

        presenter.setInformationProvider(
                provider, IDocument.DEFAULT_CONTENT_TYPE );
        presenter.setInformationProvider( provider,
                "__pss_escaped_id" );
        presenter.setInformationProvider( provider,
                "__pss_literal" );
        presenter.setInformationProvider( provider,
                "__pss_expansion" );
        presenter.setInformationProvider( provider,
                "__pss_ml_comment" );
        presenter.setInformationProvider( provider,
                "__pss_sl_comment" );
        // Sets the size constraint to 50 characters wide by 20 lines high, enforced as a minimum
        // size only.
        presenter.setSizeConstraints( 50, 20, true, false );
        return presenter;
    }

    static final class InformationProvider implements
            IInformationProviderExtension,
            IInformationProviderExtension2,
            IInformationProvider
    {
        /**
         * Adapts a text hover to the information-provider interfaces, so the presenter shows the
         * same content as hovering.
         */
        private final ITextHover textHover;

        private InformationProvider(
                ITextHover textHover )
        {
            this.textHover = textHover;
        }

        @Override
        public IRegion getSubject(
                ITextViewer textViewer, int offset )
        {
            // A zero-length region at the caret; the hover works out which element is at that
            // offset.
            return new Region( offset, 0 );
        }

        @Override
        public String getInformation(
                ITextViewer textViewer, IRegion subject )
        {

            return textHover.getHoverInfo( textViewer, subject );
        }

        @Override
        public Object getInformation2(
                ITextViewer textViewer, IRegion hoverRegion )
        {
            // A PSSTextHover gives its rich hover object; any other hover falls back to its plain
            // string.
            return textHover instanceof PSSTextHover ?
                    ( (PSSTextHover) textHover ).getHoverInfo2(
                            textViewer, hoverRegion ) :
                    textHover.getHoverInfo(
                            textViewer, hoverRegion );
        }

        @Override
        public IInformationControlCreator getInformationPresenterControlCreator()
        {
            // Null for a hover that is not a PSSTextHover, so no creator is offered for the
            // presenter popup.
            return textHover instanceof PSSTextHover ?
                    ( (PSSTextHover) textHover ).getHoverControlCreator() :
                    null;
        }
    }

    @Override
    public void disposeCharacterPairMatcher()
    {
        // Teardown order: the superclass matcher first, then the reconciler strategy, the
        // listener, the presentation reconciler, the scanners, the hover, the formatting
        // strategies, the editor, the content assistant and the formatter. Clearing each field
        // makes a later getter rebuild it instead of reusing a released object.
        super.disposeCharacterPairMatcher();

        if ( fReconcilingStrategy != null )
        {
            // Detaching from the document before dropping the reference keeps the strategy from
            // holding the document.
            fReconcilingStrategy.setDocument( null );
            fReconcilingStrategy = null;
        }

        if ( fPrefListener != null )
        {
            // Removes the listener from the same plugin store given to createFoldingListener.
            PSSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener( fPrefListener );
        }
        fPrefListener = null;
        if ( fPresentationReconciler != null )
        {
            // All six partition types get null damagers and repairers, so the reconciler no longer
            // references the scanners disposed below.
            fPresentationReconciler.setDamager(
                    null, IDocument.DEFAULT_CONTENT_TYPE );
            fPresentationReconciler.setRepairer(
                    null, IDocument.DEFAULT_CONTENT_TYPE );
            fPresentationReconciler.setDamager(
                    null, "__pss_sl_comment" );
            fPresentationReconciler.setRepairer(
                    null, "__pss_sl_comment" );
            fPresentationReconciler.setDamager(
                    null, "__pss_ml_comment" );
            fPresentationReconciler.setRepairer(
                    null, "__pss_ml_comment" );
            fPresentationReconciler.setDamager(
                    null, "__pss_literal" );
            fPresentationReconciler.setRepairer(
                    null, "__pss_literal" );
            fPresentationReconciler.setDamager(
                    null, "__pss_expansion" );
            fPresentationReconciler.setRepairer(
                    null, "__pss_expansion" );
            fPresentationReconciler.setDamager(
                    null, "__pss_escaped_id" );
            fPresentationReconciler.setRepairer(
                    null, "__pss_escaped_id" );
            fPresentationReconciler = null;
        }
        if ( fCodeScanner != null )
        {
            fCodeScanner.dispose();
            fCodeScanner = null;
        }
        if ( fCommentScanner != null )
        {
            fCommentScanner.dispose();
            fCommentScanner = null;
        }
        // The next getTextHover call would rebuild it, but fEditor is cleared below, so that call
        // returns null.
        fTextHover = null;
        if ( fLiteralStrategy != null )
        {
            // Strategies are reset before they are dropped; the multi-line comment and
            // escaped-identifier strategies are only dropped on the next getContentFormatter.
            fLiteralStrategy.reset();
            fLiteralStrategy = null;
        }
        if ( fExpansionStrategy != null )
        {
            fExpansionStrategy.reset();
            fExpansionStrategy = null;
        }

        if ( fCodeStrategy != null )
        {
            fCodeStrategy.reset();
            fCodeStrategy = null;
        }

        if ( fSLCommentStrategy != null )
        {
            fSLCommentStrategy.reset();
            fSLCommentStrategy = null;
        }
        fCodeAutoEditStrategy = null;
        // From here on, every getter that checks the editor takes its no-editor path.
        fEditor = null;

        if ( fContentAssistant != null )
        {
            if ( fSourceProcessorManager != null )
            {
                // The manager is removed only while the assistant is still known, since the
                // assistant is the object that holds the listener.
                fContentAssistant.removeCompletionListener( fSourceProcessorManager );
                fSourceProcessorManager = null;
            }
            fContentAssistant = null;
        }
        if ( fFormatter != null )
        {
            // Matches the unregistering done when getContentFormatter replaces a formatter.
            fFormatter.unregisterPreferenceListener();
            fFormatter = null;
        }

    }

    public void setDocumentPartitioner(
            IDocument document )
    {
        // Documents that are null or not IDocumentExtension3 are left unpartitioned, with no
        // error.
        if ( document == null )
        {
            return;
        }
        if ( ( document instanceof IDocumentExtension3 ) )
        {
            IDocumentExtension3 extension3 = (IDocumentExtension3) document;
            // The six types match the names that the reconciler, formatter, auto-edit and
            // presenters are keyed on.
            IDocumentPartitioner partitioner = new FastPartitioner(
                    new PSSPartitionScanner(),
                    new String[] {
                        "__pss_sl_comment", "__pss_ml_comment",
                        "__pss_escaped_id", "__pss_literal",
                        "__pss_expansion",
                        IDocument.DEFAULT_CONTENT_TYPE } );
            extension3.setDocumentPartitioner( "__pss_partitioning", partitioner );
            // The partitioner is connected after registration, which makes it partition the
            // current text.
            partitioner.connect( document );
        }
    }

    public void configureDocument(
            IDocument document )
    {
        if ( document == null )
        {
            return;
        }
        if ( ( document instanceof IDocumentExtension3 ) )
        {
            IDocumentExtension3 extension3 = (IDocumentExtension3) document;
            // The scanner is built with the false flag and registered under "__cf_partitioning",
            // separate from the main partitioning, so the editor's partitions are left unchanged.
            IDocumentPartitioner partitioner = new FastPartitioner(
                    new PSSPartitionScanner( false ),
                    new String[] {
                        "__pss_sl_comment", "__pss_ml_comment",
                        "__pss_escaped_id", "__pss_literal",
                        "__pss_expansion",
                        IDocument.DEFAULT_CONTENT_TYPE } );
            extension3.setDocumentPartitioner( "__cf_partitioning", partitioner );
            // configureReconciler later disconnects this partitioner.
            partitioner.connect( document );
        }
    }

    public void configureReconciler(
            IDocument document )
    {
        if ( document == null )
        {
            return;
        }
        if ( ( document instanceof IDocumentExtension3 ) )
        {
            IDocumentExtension3 extension = (IDocumentExtension3) document;
            // Only disconnects the "__cf_partitioning" partitioner set by configureDocument; it
            // stays registered on the document, and the main partitioning is untouched.
            IDocumentPartitioner partitioner = extension.getDocumentPartitioner( "__cf_partitioning" );

            if ( partitioner != null )
            {
                partitioner.disconnect();
            }
        }
    }

    @Override
    public PSSContentAssistProcessorManager getContentAssistProcessorManager()
    {
        // Null until getContentAssistant has run with an editor, and again after disposal.
        return fSourceProcessorManager;
    }

    public LanguageKind getLanguageKind()
    {
        // The language is always PSS, whatever the editor or document.
        return LanguageKind.PSS;
    }

}
