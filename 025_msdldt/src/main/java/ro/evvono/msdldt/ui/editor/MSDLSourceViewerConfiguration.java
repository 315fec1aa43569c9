/*
 * Configures an Eclipse source viewer for MSDL text, which is split into code, single-line
 * comment, multi-line comment, literal and interpolated-literal partitions under the
 * "__msdl_partitioning" partitioning. For each of those content types it wires highlighting,
 * formatting, auto-edit, hovers, hyperlinks, content assist and quick fixes. Some getters build
 * their helper once and cache it in a field (presentation reconciler, scanners, hovers,
 * double-click strategy); others build a new one on every call (reconciler, content assistant,
 * formatter, quick assist). setupDocumentPartitioner must attach the partitioner under the same id
 * that getConfiguredDocumentPartitioning returns, or the per-type helpers never see their
 * partitions. dispose releases listeners, scanners and strategies and clears the editor, after
 * which the editor-dependent getters return null.
 */
package ro.evvono.msdldt.ui.editor;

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
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.debug.ui.editor.hover.MSDLDebugTextHoverParticipant;
import ro.evvono.msdldt.ui.editor.contentassist.MSDLContentAssistProcessorManager;
import ro.evvono.msdldt.ui.editor.contentassist.MSDLKeywordContentAssistProcessor;
import ro.evvono.msdldt.ui.editor.contentassist.MSDLTemplateContentAssistProcessor;
import ro.evvono.msdldt.ui.editor.contentassist.RfContentAssistProcessor;
import ro.evvono.msdldt.ui.editor.edit.strategy.MSDLCodeAutoEditStrategy;
import ro.evvono.msdldt.ui.editor.edit.strategy.MSDLCommentAutoEditStrategy;
import ro.evvono.msdldt.ui.editor.formatter.MSDLCodeFormattingStrategy;
import ro.evvono.msdldt.ui.editor.formatter.MSDLContentFormatter;
import ro.evvono.msdldt.ui.editor.formatter.MSDLEscapedIDFormattingStrategy;
import ro.evvono.msdldt.ui.editor.formatter.MSDLExpansionFormattingStrategy;
import ro.evvono.msdldt.ui.editor.formatter.MSDLFormattingPreferences;
import ro.evvono.msdldt.ui.editor.formatter.MSDLLiteralFormattingStrategy;
import ro.evvono.msdldt.ui.editor.formatter.MSDLMLCommentFormattingStrategy;
import ro.evvono.msdldt.ui.editor.formatter.MSDLSLCommentFormattingStrategy;
import ro.evvono.msdldt.ui.editor.hover.MSDLDefaultAnnotationHover;
import ro.evvono.msdldt.ui.editor.hover.MSDLTextHover;
import ro.evvono.msdldt.ui.editor.hover.MSDLTextHoverParticipant;
import ro.evvono.msdldt.ui.editor.hyperlink.ImportHyperlinkDetector;
import ro.evvono.msdldt.ui.editor.hyperlink.RfHyperlinkDetector;
import ro.evvono.msdldt.ui.editor.quickfix.MSDLEditorQuickFixProcessor;
import ro.evvono.msdldt.ui.preferences.PrefConst;

/**
 * Uses fPreferenceStore, fBracketMatcher and fLineDelimiter, which are not declared here and so
 * come from DVTSourceViewerConfiguration.
 */
public class MSDLSourceViewerConfiguration extends DVTSourceViewerConfiguration {

	/** The editor this viewer configuration belongs to */
	private MSDLEditor fEditor;

	/** The MSDL code scanner */
	private MSDLCodeScanner fCodeScanner;

	/** The MSDL comment scanner */
	private MSDLCommentScanner fCommentScanner;

	/** The MSDL expansion scanner */
	private MSDLExpansionScanner fExpansionScanner;

	/** The presentation reconciler */
	private DVTPresentationReconciler fPresentationReconciler;

	/** The double click strategy */
	private ITextDoubleClickStrategy fDoubleClickStrategy;

	/** The registered preference change listener */
	private IPropertyChangeListener fPrefListener;

	/** The text hover */
	private ITextHover fTextHover;

	/** The content assist manager */
	private MSDLContentAssistProcessorManager fSourceProcessorManager;

	/**
	 * Built once, on the first call to getAnnotationHover.
	 */
	private AnnotationExpandHover fAnnotationHover;
	/**
	 * Replaced on every getReconciler call; dispose detaches its document.
	 */
	private MSDLReconcilingStrategy fReconcilingStrategy;
	/**
	 * The formatting strategies below are rebuilt on each getContentFormatter call, so they are
	 * null before the first call and again after dispose; getCodeFormattingStrategy and
	 * getSLCommentFormattingStrategy can therefore return null.
	 */
	private MSDLCodeFormattingStrategy fCodeStrategy;
	private MSDLSLCommentFormattingStrategy fSLCommentStrategy;
	private MSDLMLCommentFormattingStrategy fMLCommentStrategy;
	private MSDLEscapedIDFormattingStrategy fEscapedIDStrategy;
	private MSDLLiteralFormattingStrategy fLiteralStrategy;
	private MSDLExpansionFormattingStrategy fExpansionStrategy;
	/**
	 * Replaced on every getContentAssistant call.
	 */
	private ContentAssistant fContentAssistant;
	/**
	 * A single instance shared by the code, literal and interpolated-literal content types; it is
	 * created on demand in getAutoEditStrategies.
	 */
	private MSDLCodeAutoEditStrategy fCodeAutoEditStrategy;
	/**
	 * Created fresh on each getContentAssistant call and used only to restore the proposal popup
	 * size.
	 */
	private IDialogSettings fDialogSettings;
	/**
	 * When a new formatter is requested, the previous one is disposed before it is replaced.
	 */
	private DVTContentFormatter fFormatter;

	/** The configured content types */
	protected String[] fConfiguredContentType = new String[] {
			IDocument.DEFAULT_CONTENT_TYPE, "__msdl_literal",
			"__msdl_literal_interpol", "__msdl_sl_comment", "__msdl_ml_comment" };

	/**
	 * The editor may be null; the reconciler, hover, quick assist, content assist and extra
	 * hyperlink getters then return null or fall back to inherited behaviour.
	 */
	public MSDLSourceViewerConfiguration(MSDLEditor editor) {
		super(MSDLPlugin.getDefault().getCombinedPreferenceStore());
		fEditor = editor;
		// Stays null until getAutoEditStrategies first needs it.
		fCodeAutoEditStrategy = null;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration#refreshLineDelimiter()
	 */
	@Override
	public void refreshLineDelimiter() {
		// Recomputes the inherited line delimiter from the current editor through
		// DVTDocumentCommon.
		fLineDelimiter = DVTDocumentCommon.getLineSeparator(fEditor);
	}

	/**
	 * Requires getPresentationReconciler to have run first and dispose not to have run yet,
	 * otherwise the field is null and this throws a NullPointerException.
	 */
	protected void setProjectionAnnotationModel(ProjectionAnnotationModel model) {
		fPresentationReconciler.setProjectionAnnotationModel(model);
	}

	/**
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkPresenter(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		// Without a preference store, hyperlinks use a fixed blue, RGB(0, 0, 255); otherwise the
		// presenter reads its colour from the store.
		if (fPreferenceStore == null)
			return new DVTMultipleHyperlinkPresenter(
					new RGB(0, 0, 255));

		return new DVTMultipleHyperlinkPresenter(fPreferenceStore);
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Returns the field array itself rather than a copy, so callers share it with
		// setConfiguredContentTypes.
		return fConfiguredContentType;
	}

	public void setConfiguredContentTypes(String[] configuredContentType) {
		this.fConfiguredContentType = configuredContentType;
	}

	/**
	 * The scanner is created only once, so nofLinesFolding takes effect only on the first call;
	 * later calls ignore the argument and return the cached scanner.
	 */
	protected MSDLCodeScanner getMSDLCodeScanner(int nofLinesFolding) {
		if (fCodeScanner == null) {
			fCodeScanner = new MSDLCodeScanner(MSDLStyle.getInstance(), nofLinesFolding);
			fCodeScanner.setDefaultReturnToken(MSDLStyle.getInstance()
					.getToken("highlight.default"));
		}
		return fCodeScanner;
	}

	/**
	 * Cached like the code scanner, so the single-line and multi-line comment reconcilers built in
	 * getPresentationReconciler share this one instance.
	 */
	protected MSDLCommentScanner getMSDLCommentScanner(int nofLinesFolding) {
		if (fCommentScanner == null) {
			// The project is passed only when an editor exists, and the inspect-view flag comes
			// from the superclass.
			fCommentScanner = new MSDLCommentScanner(MSDLStyle.getInstance(), true, nofLinesFolding, isInspectView(), fEditor != null ? fEditor.getProject() : null);
			fCommentScanner.setDefaultReturnToken(MSDLStyle.getInstance().getToken("highlight.comment"));
		}
		return fCommentScanner;
	}

	/**
	 * Cached on first call; the folding count from later calls is ignored.
	 */
	protected MSDLExpansionScanner getMSDLExpansionScanner(int nofLinesFolding) {
		if (fExpansionScanner == null) {
			fExpansionScanner = new MSDLExpansionScanner(MSDLStyle.getInstance(), nofLinesFolding);
			fExpansionScanner.setDefaultReturnToken(MSDLStyle.getInstance().getToken("highlight.default"));
		}
		return fExpansionScanner;
	}

	/** 
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getConfiguredDocumentPartitioning(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		// This id must match the one under which setupDocumentPartitioner registers the
		// partitioner; the content assistant, presenters and formatter all look partitions up by
		// it.
		return "__msdl_partitioning";
	}

	@Override
	public IReconciler getReconciler(ISourceViewer sourceViewer) {

		// Without an editor there is no background reconciling, and therefore no spelling checks.
		if (fEditor == null)
			return null;

		// A new strategy is created on each call and replaces the previous one in the field, so
		// dispose only reaches the latest.
		fReconcilingStrategy = new MSDLReconcilingStrategy(sourceViewer, EditorsUI.getSpellingService());

		IDocument document = sourceViewer.getDocument();

		fReconcilingStrategy.setDocument(document);

		// The false argument makes the reconciler non-incremental, so the strategy is handed the
		// whole document rather than only the changed region.
		MonoReconciler reconciler = new MonoReconciler(fReconcilingStrategy,
				false);
		// Reconciling starts after 500 ms without further edits.
		reconciler.setDelay(500);

		// Also stored through the superclass so that it can be reached later.
		setReconciler(reconciler);

		return reconciler;
	}

	/**
	 * Updates the string literal token of the presentation reconciler.
	 * 
	 * @param pr the presentation reconciler
	 */
	public static void updatePresentationReconciler(
			IPresentationReconciler pr) {

		// Re-reads the string token from the shared style after a colour change; the casts below
		// assume pr came from getPresentationReconciler, where "__msdl_literal" uses
		// MSDLNonRuleBasedDamagerRepairer, and any other damager type there would throw
		// ClassCastException.
		IToken literalToken = MSDLStyle.getInstance().getToken("highlight.string");

		((MSDLNonRuleBasedDamagerRepairer) pr
				.getDamager("__msdl_literal"))
				.setToken(literalToken);
		((MSDLNonRuleBasedDamagerRepairer) pr
				.getRepairer("__msdl_literal"))
				.setToken(literalToken);
	}


	@Override
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {

		// Built once per configuration; later calls return the cached reconciler unchanged.
		if (fPresentationReconciler == null) {

			fPresentationReconciler = new DVTPresentationReconciler();

			// Without this, the damagers would be looked up by the default partitioning rather
			// than the MSDL partition types.
			fPresentationReconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

			// Folding.
			int nofLines = PrefConst.getCodeFoldingNofLines();
			boolean enable = PrefConst.isCodeFoldingEnabled();
			boolean manualEnable =  PrefConst.isManualCodeFoldingEnabled();
			// Zero switches folding off; for example, with folding enabled and nofLines 5 this
			// gives 5, and with folding disabled it gives 0.
			int foldingEnabled = !enable ? 0 : nofLines;
			// Manual folding needs both flags: manual on with folding on and nofLines 5 gives 5,
			// but manual on with folding off gives 0.
			int manualFoldingEnabled = !manualEnable ? 0 : !enable ? 0 : nofLines; 
			fPresentationReconciler.setNofLinesFolding(foldingEnabled);

			// Code
			MSDLReconciler dr = new MSDLReconciler(getMSDLCodeScanner(foldingEnabled), sourceViewer);
			// Code partitions use the automatic folding line count.
			fPresentationReconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
			fPresentationReconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

			// SL Comment
			dr = new MSDLReconciler(getMSDLCommentScanner(manualFoldingEnabled), sourceViewer);
			// Comment partitions use the manual folding count; because the comment scanner is
			// cached, this reconciler and the multi-line one wrap the same scanner.
			fPresentationReconciler.setDamager(dr, "__msdl_sl_comment");
			fPresentationReconciler.setRepairer(dr, "__msdl_sl_comment");

			// ML Comment
			dr = new MSDLReconciler(getMSDLCommentScanner(manualFoldingEnabled), sourceViewer);
			fPresentationReconciler.setDamager(dr, "__msdl_ml_comment");
			fPresentationReconciler.setRepairer(dr, "__msdl_ml_comment");

			// String literal
			IToken stringToken = MSDLStyle.getInstance().getToken("highlight.string");
			// Literals are painted with a single string token by a non-rule-based
			// damager/repairer; updatePresentationReconciler depends on this exact type being
			// registered here.
			MSDLNonRuleBasedDamagerRepairer ndr =
				new MSDLNonRuleBasedDamagerRepairer(stringToken);
			fPresentationReconciler.setDamager(ndr, "__msdl_literal");
			fPresentationReconciler.setRepairer(ndr, "__msdl_literal");

			// Watches the three folding keys on the plugin preference store and updates the
			// reconciler and the scanners that exist at this point; the listener is kept so that
			// dispose can remove it from the same store.
			fPrefListener = Utils.setUpFoldingPreferencesListener(MSDLPlugin.getDefault().getPreferenceStore(), "editor.codeFolding",
					"editor.manualCodeFolding", "editor.numberOfLines", fPresentationReconciler, fCodeScanner, fCommentScanner, fExpansionScanner);
		}

		return fPresentationReconciler;
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {

		// Built once, with a fresh CompositeRuler and a click listener that handles macro-trace
		// hovers.
		if (fAnnotationHover == null) {
			fAnnotationHover = new AnnotationExpandHover(
					new CompositeRuler(),
					new DefaultMarkerAnnotationAccess(),
					null,
					new MacroTraceHoverSingleClickListener());

			ExternalToolsAnnotationClickListener externalToolsListener = new ExternalToolsAnnotationClickListener();
			// Annotations carrying the external-tools problem marker id get their own click
			// handling.
			fAnnotationHover.addCustomClickListener(DVTProblemCategories.EXTERNALTOOLS.getMarkerId(), externalToolsListener);
		}
		return fAnnotationHover;
	}

	public IAnnotationHover getOverviewRulerAnnotationHover(ISourceViewer sourceViewer){
		// Unlike the vertical ruler hover, a new overview-ruler hover is created on every call.
		return new MSDLDefaultAnnotationHover();
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {

		// With no editor there is no hover; getInformationPresenter relies on this to skip
		// registering its provider.
		if (fEditor == null)
			return null;

		// Participants are added only when the hover is first created, so repeated calls do not
		// register duplicates.
		if (fTextHover == null) {
			fTextHover = new MSDLTextHover(fEditor);
			((MSDLTextHover) fTextHover)
					.addTextHoverParticipant(new MSDLTextHoverParticipant());
			((MSDLTextHover) fTextHover)
					.addTextHoverParticipant(new MSDLDebugTextHoverParticipant());
		}

		return fTextHover;
	}

	@Override
	public IInformationPresenter getInformationPresenter(
			ISourceViewer sourceViewer) {

		// The casts below assume the superclass returns an InformationPresenter.
		final IInformationPresenter presenter = super.getInformationPresenter(sourceViewer);
		final ITextHover textHover= getTextHover(sourceViewer, null);
		// With no editor there is no text hover, so no provider is registered.
		if (textHover == null) {
			return presenter;
		}

		final InformationProvider provider= new InformationProvider(textHover);
		// The comment partitions get the provider only in test mode; outside test mode only code
		// and interpolated literals show information, while plain literals never do.
		if (TestHelper.isTestMode()) {
			((InformationPresenter) presenter).setInformationProvider(provider, "__msdl_sl_comment");
			((InformationPresenter) presenter).setInformationProvider(provider, "__msdl_ml_comment");
		}
		((InformationPresenter) presenter).setInformationProvider(provider, IDocument.DEFAULT_CONTENT_TYPE);
		((InformationPresenter) presenter).setInformationProvider(provider, "__msdl_literal_interpol");

		return presenter;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(
			ISourceViewer sourceViewer, String contentType) {
		// One strategy, built on first use with the inherited bracket matcher, serves every
		// content type.
		if (fDoubleClickStrategy == null)
			fDoubleClickStrategy = new MSDLDoubleClickStrategy(fBracketMatcher);
		return fDoubleClickStrategy;
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getQuickAssistAssistant(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IQuickAssistAssistant getQuickAssistAssistant(
			ISourceViewer sourceViewer) {
		// Quick fixes need an editor for both the semantic and the spelling processors.
		if (fEditor == null)
			return null;
		// A new assistant is built on each call; the spelling processor is created once here and
		// captured by the anonymous processor below.
		QuickAssistAssistant qa = new QuickAssistAssistant();
		final WordQuickFixProcessor spellingQuickFix = new WordQuickFixProcessor(fEditor);
		IQuickAssistProcessor processor = new IQuickAssistProcessor() {

			// Accepts spelling annotations directly; a marker annotation qualifies only as a
			// semantic problem marker carrying a name, a start offset and a kind listed in
			// IMPLEMENTED_QUICK_FIXES, and all other annotations are rejected.
			public boolean canFix(Annotation annotation) {

				if (annotation == null)
					return false;

				String annotationType = annotation.getType();
				boolean spellingAssist = "org.eclipse.ui.workbench.texteditor.spelling".equals(annotationType); //$NON-NLS-1$
				if (spellingAssist)
					return true;

				if (annotation instanceof MarkerAnnotation) {
					IMarker marker =  ((MarkerAnnotation) annotation).getMarker();
					try {
						if (! "ro.evvono.msdldt.SemanticProblemMarker".equals(marker.getType()))
							return false;
						String quickFixName = marker.getAttribute("QUICKFIX_ELEMENT_NAME", "");
						int quickFixStart = marker.getAttribute(IMarker.CHAR_START, -1);
						int problemId = marker.getAttribute("QUICKFIX_KIND", -1);
						// The -1 defaults flag missing attributes: a marker without CHAR_START
						// reads as -1 and is rejected.
						if (quickFixName == null || quickFixStart == -1 || problemId == -1)
							return false;
						if (!QuickFixConstants.IMPLEMENTED_QUICK_FIXES.contains(problemId)) {
							return false;
						}
					} catch (Exception e) {
						return false;
					}

					return true;
				}
				return false;
			}

			// Tries semantic quick fixes first, then spelling corrections, and takes the first
			// non-empty result; it never returns an empty array, falling back to a single "no
			// suggestion" proposal.
			public ICompletionProposal[] computeQuickAssistProposals(
					IQuickAssistInvocationContext invocationContext) {
				ICompletionProposal[] result;
				result = new MSDLEditorQuickFixProcessor(fEditor).computeCompletionProposals(invocationContext.getSourceViewer(),
						invocationContext.getOffset());
				if (result != null && result.length > 0)
					return result;

				result = spellingQuickFix.computeCompletionProposals(invocationContext.getSourceViewer(),
						invocationContext.getOffset());
				if (result != null && result.length > 0)
					return result;

				return new ICompletionProposal[] {DVTQuickFixUtil.NO_SUGGESTION_AVAILABLE};
			}

			// A null result signals that no error occurred.
			public String getErrorMessage() {
				return null;
			}

			// Always false: proposals come only from annotations accepted by canFix, never from
			// the plain cursor position.
			public boolean canAssist(
					IQuickAssistInvocationContext invocationContext) {
				return false;
			}
		};
		qa.setQuickAssistProcessor(processor);
		// Proposal details use the information control creator from the superclass.
		qa.setInformationControlCreator(getInformationControlCreator(sourceViewer));

		return qa;
	}

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		// Every processor registered below needs the editor, so without one there is no content
		// assist.
		if (fEditor == null)
			return null;

		// A new assistant is built on each call, replacing the one held in the field.
		fContentAssistant = new ContentAssistant();

		fContentAssistant.enableColoredLabels(true);
		// Repeated invocation lets a second Ctrl+Space reach further proposals, as the status
		// message tells the user.
		fContentAssistant.setRepeatedInvocationMode(true);
		fContentAssistant.setStatusLineVisible(true);
		fContentAssistant.setStatusMessage("Press 'Ctrl+Space' to show Template proposals");
		// Content types are resolved through the MSDL partitioning, so partition names match the
		// ones registered below.
		fContentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// The manager is both the only processor registered with the assistant and a completion
		// listener; it dispatches to the processors added after it.
		fSourceProcessorManager = new MSDLContentAssistProcessorManager(fEditor, fContentAssistant);
		fContentAssistant.addCompletionListener(fSourceProcessorManager);

		// Rf source processor
		fSourceProcessorManager.addContentAssistProcessor(new RfContentAssistProcessor(fSourceProcessorManager));

		// MSDL Keyword processor
		fSourceProcessorManager.addContentAssistProcessor(new MSDLKeywordContentAssistProcessor(fSourceProcessorManager));

		// MSDL Template processor
		fSourceProcessorManager.addContentAssistProcessor(new MSDLTemplateContentAssistProcessor(fEditor, fSourceProcessorManager));


		// Only code and interpolated literals get completions; comments and plain literals get
		// none.
		fContentAssistant.setContentAssistProcessor(fSourceProcessorManager, IDocument.DEFAULT_CONTENT_TYPE);
		fContentAssistant.setContentAssistProcessor(fSourceProcessorManager, "__msdl_literal_interpol");

		fContentAssistant.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
		// Auto activation lets proposals appear without an explicit Ctrl+Space.
		fContentAssistant.enableAutoActivation(true);
		fContentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));

		// Dialog persist
		fDialogSettings = new DialogSettings("dvt.contentAssist");

		// The proposal popup size is kept in the dialog settings created above; this method
		// neither loads nor saves them.
		fContentAssistant.setRestoreCompletionProposalSize(fDialogSettings);

		return fContentAssistant;
	}

	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(
			ISourceViewer sourceViewer) {

		// The inherited detectors are fetched first, so a configuration without an editor still
		// returns them.
		IHyperlinkDetector[] inheritedDetectors = super.getHyperlinkDetectors(sourceViewer);
		if (fEditor == null)
			return inheritedDetectors;

		int inheritedDetectorsLength = inheritedDetectors != null ? inheritedDetectors.length : 0;

		// The two MSDL detectors take slots 0 and 1 and the inherited ones follow; for example, 3
		// inherited detectors give an array of 5 with them at indexes 2 to 4, while null inherited
		// detectors give an array of 2.
		IHyperlinkDetector[] detectors = new IHyperlinkDetector[inheritedDetectorsLength + 2];
		detectors[0] = new ImportHyperlinkDetector(fEditor);
		detectors[1] = new RfHyperlinkDetector(fEditor);

		if (inheritedDetectors != null) {
			for ( int i = 0; i < inheritedDetectorsLength; i++) {
				detectors[i+2] = inheritedDetectors[i];
			}
			return detectors;
		}

		return detectors;
	}

	@Override
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		// Forwards the event to the MSDLStyle singleton, which holds the colours and tokens the
		// scanners read.
		MSDLStyle.getInstance().adaptToPreferenceChange(event);
	}

	/** (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration#getContentFormatter(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// The formatter from an earlier call is disposed before a new one replaces it.
		if (fFormatter != null)
			fFormatter.dispose();

		// The formatter and every strategy receive this configuration, and all strategies share
		// the singleton formatting preferences.
		fFormatter = new MSDLContentFormatter(this);
		fFormatter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		MSDLFormattingPreferences formatPreferences = MSDLFormattingPreferences.getInstance();

		fCodeStrategy = new MSDLCodeFormattingStrategy(this, formatPreferences);
		fSLCommentStrategy = new MSDLSLCommentFormattingStrategy(this, formatPreferences);
		fMLCommentStrategy = new MSDLMLCommentFormattingStrategy(this, formatPreferences);
		fLiteralStrategy = new MSDLLiteralFormattingStrategy(this, formatPreferences);
		fExpansionStrategy = new MSDLExpansionFormattingStrategy(this, formatPreferences);
		fEscapedIDStrategy = new MSDLEscapedIDFormattingStrategy(this, formatPreferences);

		// Each strategy is bound to one content type of the MSDL partitioning, which was set on
		// the formatter just above.
		fFormatter.setFormattingStrategy(fCodeStrategy, IDocument.DEFAULT_CONTENT_TYPE);
		fFormatter.setFormattingStrategy(fSLCommentStrategy, "__msdl_sl_comment");
		fFormatter.setFormattingStrategy(fMLCommentStrategy, "__msdl_ml_comment");
		fFormatter.setFormattingStrategy(fLiteralStrategy, "__msdl_literal");
		fFormatter.setFormattingStrategy(fExpansionStrategy, "__msdl_literal_interpol");

		return fFormatter;
	}

	/**
	 * Get the code formatting strategy
	 * @return strategy
	 */
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() { return fCodeStrategy; }

	/**
	 * Get the single line comment formatting strategy
	 * @return strategy
	 */
	public DVTBaseFormattingStrategy getSLCommentFormattingStrategy() { return fSLCommentStrategy; }

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {

		// Always returns exactly one strategy, chosen by content type.
		IAutoEditStrategy[] result = new IAutoEditStrategy[1];
		// The shared code strategy is created on first use with the first viewer passed in.
		if (fCodeAutoEditStrategy == null)
			fCodeAutoEditStrategy = new MSDLCodeAutoEditStrategy(sourceViewer, this);

		// Code, literal and interpolated partitions share the cached strategy; multi-line comments
		// get a new comment strategy on each call, single-line comments a new code strategy not
		// shared with the others, and unknown types the default line-indent strategy.
		if (IDocument.DEFAULT_CONTENT_TYPE.equals(contentType)) {
			result[0] = fCodeAutoEditStrategy;
		} else if ("__msdl_literal".equals(contentType)) {
			result[0] = fCodeAutoEditStrategy;
		} else if ("__msdl_literal_interpol".equals(contentType)) {
			result[0] = fCodeAutoEditStrategy;
		} else if ("__msdl_ml_comment".equals(contentType)) {
			result[0] = new MSDLCommentAutoEditStrategy(fEditor);
		} else if ("__msdl_sl_comment".equals(contentType)) {
			result[0] = new MSDLCodeAutoEditStrategy(sourceViewer, this);
		} else {
			result[0] = new DefaultIndentLineAutoEditStrategy();
		}

		return result;
	}

	@Override
	public String[] getDefaultPrefixes(ISourceViewer sourceViewer,
			String contentType) {
		// The same prefixes, "#" and the empty string, apply to every content type.
		return new String[] { "#", "" };
	}

	@Override
	public MSDLEditor getEditor() {
		// Null when the configuration was built without an editor, and again after dispose.
		return fEditor;
	}

	/*
	 * @see SourceViewerConfiguration#getQuickViewerPresenter(
	 * 			ISourceViewer, IInformationControlCreator)
	 */
	public IInformationPresenter getQuickViewerPresenter(
			ISourceViewer sourceViewer,
			IInformationControlCreator controlCreator) {
		// The provider, created fresh here, holds no data unless setDataToShow is called on it,
		// and it is registered for all five MSDL content types.
		IInformationProvider informationProvider = new QuickViewInfoProvider();
		InformationPresenter presenter = new InformationPresenter(
				controlCreator);

		presenter
		.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// A global anchor places the popup independently of the cursor.
		presenter.setAnchor(AbstractInformationControlManager.ANCHOR_GLOBAL);

		presenter.setInformationProvider(informationProvider,
				IDocument.DEFAULT_CONTENT_TYPE);
		presenter.setInformationProvider(informationProvider,
				"__msdl_literal");
		presenter.setInformationProvider(informationProvider,
				"__msdl_literal_interpol");
		presenter.setInformationProvider(informationProvider,
				"__msdl_ml_comment");
		presenter.setInformationProvider(informationProvider,
				"__msdl_sl_comment");

		// The popup is at least 50 characters wide and 20 lines high, and its size is not
		// persisted.
		presenter.setSizeConstraints(50, 20, true, false);

		return presenter;
	}

	/**
	 * Adapts a text hover to the information presenter so that the same hover content appears in
	 * the information popup.
	 */
	private final static class InformationProvider implements
	IInformationProviderExtension, IInformationProviderExtension2,
	IInformationProvider {

		private final ITextHover textHover;

		private InformationProvider(ITextHover textHover) {
			this.textHover= textHover;
		}

		/**
		 * The subject is an empty region at the caret, for example offset 120 gives offset 120 and
		 * length 0, and the hover works out the content from that offset.
		 */
		public IRegion getSubject(ITextViewer textViewer, final int offset) {
			return new IRegion() {
				public int getOffset() {
					return offset;
				}

				public int getLength() {
					return 0;
				}
			};
		}

		public String getInformation(ITextViewer textViewer, IRegion subject) {
			return textHover.getHoverInfo(textViewer, subject);
		}

		/**
		 * An MSDLTextHover supplies rich hover content; any other hover falls back to its plain
		 * string.
		 */
		public Object getInformation2(ITextViewer textViewer, IRegion hoverRegion) {
			return textHover instanceof MSDLTextHover ?
					((MSDLTextHover) textHover).getHoverInfo2(textViewer, hoverRegion) :
						textHover.getHoverInfo(textViewer, hoverRegion);
		}

		/**
		 * For hovers other than MSDLTextHover this returns null.
		 */
		public IInformationControlCreator getInformationPresenterControlCreator() {
			return textHover instanceof MSDLTextHover ?
					((MSDLTextHover) textHover).getHoverControlCreator() :
						null;
		}
	}

	/**
	 * An information provider used for the quick viewer presenter.
	 * 
	 */
	static class QuickViewInfoProvider implements IInformationProvider,
	IInformationProviderExtension {
		/**
		 * Whatever was last passed to setDataToShow, or null if nothing was.
		 */
		private Object fData;

		/*
		 * @see IInformationProvider#getInformation(ITextViewer, IRegion)
		 */
		public String getInformation(ITextViewer textViewer, IRegion subject) {
			// Always null; the content comes only from getInformation2.
			return null;
		}

		/*
		 * @see IInformationProvider#getSubject(ITextViewer, int)
		 */
		public IRegion getSubject(ITextViewer textViewer, int offset) {
			// A fixed region covering the first character, whatever the offset.
			return new Region(0, 1);
		}

		/*
		 * @see IInformationProviderExtension#getInformation2(ITextViewer, IRegion)
		 */
		public Object getInformation2(ITextViewer textViewer, IRegion subject) {
			return fData;
		}

		/**
		 * Informs the info provider about the data to be shown in the control.
		 * 
		 * @param data the data to be shown in the control.
		 */
		public void setDataToShow(Object data) {
			this.fData = data;
		}
	}


	@Override
	public void dispose() {
		// The superclass is disposed first, then the resources owned here are released.
		super.dispose();

		// The document is detached so the strategy no longer holds it.
		if (fReconcilingStrategy != null) {
			fReconcilingStrategy.setDocument(null);
			fReconcilingStrategy = null;
		}

		// The listener is removed from the same plugin preference store it was added to in
		// getPresentationReconciler.
		if (fPrefListener != null)
			MSDLPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(
					fPrefListener);
		fPrefListener = null;

		// Every damager and repairer slot is cleared before the reconciler is dropped.
		if (fPresentationReconciler != null) {
			fPresentationReconciler.setDamager(null, IDocument.DEFAULT_CONTENT_TYPE);
			fPresentationReconciler.setRepairer(null, IDocument.DEFAULT_CONTENT_TYPE);

			fPresentationReconciler.setDamager(null, "__msdl_sl_comment");
			fPresentationReconciler.setRepairer(null, "__msdl_sl_comment");

			fPresentationReconciler.setDamager(null, "__msdl_ml_comment");
			fPresentationReconciler.setRepairer(null, "__msdl_ml_comment");

			fPresentationReconciler.setDamager(null, "__msdl_literal");
			fPresentationReconciler.setRepairer(null, "__msdl_literal");

			fPresentationReconciler.setDamager(null, "__msdl_literal_interpol");
			fPresentationReconciler.setRepairer(null, "__msdl_literal_interpol");
			fPresentationReconciler = null;
		}

		// The scanners are disposed and cleared, so a later getPresentationReconciler would build
		// new ones.
		if (fCodeScanner != null) {
			fCodeScanner.dispose();
			fCodeScanner = null;
		}
		if (fCommentScanner != null) {
			fCommentScanner.dispose();
			fCommentScanner = null;
		}
		fTextHover = null;

		// Each formatting strategy created in getContentFormatter and still held in a field is
		// disposed and cleared.
		if (fLiteralStrategy != null) {
			fLiteralStrategy.dispose();
			fLiteralStrategy = null;
		}
		if (fExpansionStrategy != null) {
			fExpansionStrategy.dispose();
			fExpansionStrategy = null;
		}
		if (fCodeStrategy != null) {
			fCodeStrategy.dispose();
			fCodeStrategy = null;
		}
		if (fSLCommentStrategy != null) {
			fSLCommentStrategy.dispose();
			fSLCommentStrategy = null;
		}

		// Dropped so the next getAutoEditStrategies builds a fresh one.
		fCodeAutoEditStrategy = null;

		// From here on, the getters that check for an editor return null.
		fEditor = null;

		// The manager is removed as a completion listener before both references are dropped.
		if (fContentAssistant != null) {
			if (fSourceProcessorManager != null) {
				fContentAssistant.removeCompletionListener(fSourceProcessorManager);
				fSourceProcessorManager = null;
			}
			
			fContentAssistant = null;
		}

		// Disposed last; getContentFormatter would create a new one.
		if (fFormatter != null) {
			fFormatter.dispose();
			fFormatter = null;
		}
	}

	/**
	 * Set up the document partitioner
	 */
	public void setupDocumentPartitioner(IDocument document) {

		// Documents that are null or do not implement IDocumentExtension3 are left without MSDL
		// partitions.
		if (document == null)
			return;

		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			// The five legal content types must match the names used by the per-type helpers in
			// this configuration.
			IDocumentPartitioner partitioner = new FastPartitioner(
					new MSDLPartitionScanner(),
					new String[] {
							"__msdl_sl_comment",
							"__msdl_ml_comment",
							"__msdl_literal",
							"__msdl_literal_interpol",
							IDocument.DEFAULT_CONTENT_TYPE}
					);
			// Registered under the id returned by getConfiguredDocumentPartitioning, and connected
			// only afterwards so that the first scan already uses it.
			extension3.setDocumentPartitioner("__msdl_partitioning", partitioner);
			partitioner.connect(document);
		}
	}

	/**
	 * Connect the CF document partitioner
	 */
	public void connectCFDocumentPartitioner(IDocument document) {

		if (document == null)
			return;

		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			// Built from the scanner variant created with false and registered under its own
			// "__cf_partitioning" id, so it sits alongside the MSDL partitioning.
			IDocumentPartitioner partitioner = new FastPartitioner(
					new MSDLPartitionScanner(false),
					new String[] {
							"__msdl_sl_comment",
							"__msdl_ml_comment",
							"__msdl_literal",
							"__msdl_literal_interpol",
							IDocument.DEFAULT_CONTENT_TYPE}
					);
			extension3.setDocumentPartitioner("__cf_partitioning", partitioner);
			partitioner.connect(document);
		}
	}

	/**
	 * Disconnect the CF document partitioner
	 */
	public void disconnectCFDocumentPartitioner(IDocument document) {

		if (document == null)
			return;

		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			// Looks up the partitioner registered by connectCFDocumentPartitioner; nothing happens
			// when none is found.
			IDocumentPartitioner partitioner =
				extension3.getDocumentPartitioner("__cf_partitioning");
			if (partitioner != null)
				partitioner.disconnect();
		}
	}

	@Override
	public MSDLContentAssistProcessorManager getSourceProcessorManager() {
		// Null until getContentAssistant has run with an editor, and again after dispose.
		return fSourceProcessorManager;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}
}
