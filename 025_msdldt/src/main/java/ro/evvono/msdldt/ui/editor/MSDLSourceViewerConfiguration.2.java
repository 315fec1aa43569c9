/*
 * Configures the Eclipse source viewer for MSDL documents, covering partitioning, syntax coloring
 * with folding, reconciling, hovers, quick fixes, content assist, hyperlinks, formatting and
 * auto-edit. A FastPartitioner registered under "__msdl_partitioning" splits the document into
 * default, literal, literal-interpolation, single-line comment and multi-line comment partitions,
 * and services are then registered per partition type. The scanners, presentation reconciler,
 * annotation hover, text hover and double-click strategy are created lazily and cached. The
 * reconciler, quick assistant, content assistant and formatter are rebuilt on every request, and
 * the latest instances are stored in fields that dispose releases. dispose also clears the editor
 * reference, so every getter guarded by an editor check returns null after it.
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.spelling.SpellingAnnotation;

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
 * Configuration of the source viewer associated with the MSDL editor.
 */
public class MSDLSourceViewerConfiguration extends DVTSourceViewerConfiguration {

	/**
	 * Each of the three scanners is created on the first call of its getter and then reused, so
	 * the folding line count passed on later calls is ignored.
	 */
	private MSDLCodeScanner fCodeScanner;
	private MSDLCommentScanner fCommentScanner;
	private MSDLExpansionScanner fExpansionScanner;
	/**
	 * Null for viewers built without an editor; reconciler, hover, quick assist, content assist
	 * and extra hyperlink detectors are then withheld.
	 */
	private MSDLEditor fEditor;
	private ITextDoubleClickStrategy fDoubleClickStrategy;
	/**
	 * Kept so dispose can remove the folding listener from the plugin preference store it was
	 * added to.
	 */
	private IPropertyChangeListener fPrefListener;

	public MSDLSourceViewerConfiguration(MSDLEditor editor) {
		// The combined store becomes the superclass's fPreferenceStore, which
		// getHyperlinkPresenter reads.
		super(MSDLPlugin.getDefault().getCombinedPreferenceStore());
		fEditor = editor;
		// The code auto-edit strategy is built on the first getAutoEditStrategies call, because it
		// needs the source viewer.
		fCodeAutoEditStrategy = null;
	}

	@Override
	public void refreshLineDelimiter() {
		fLineDelimiter = DVTDocumentCommon.getLineDelimiter(fEditor);
	}

	@Override
	protected void setProjectionAnnotationModel(ProjectionAnnotationModel model) {
		fPresentationReconciler.setProjectionAnnotationModel(model);
	}

	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		// Without a preference store the link color cannot be read, so plain blue is used as a
		// fixed fallback.
		if (fPreferenceStore == null)
			return new DVTMultipleHyperlinkPresenter(new RGB(0, 0, 255));
		return new DVTMultipleHyperlinkPresenter(fPreferenceStore);
	}

	/**
	 * These are the five partition types the partitioner in setupDocumentPartitioner produces; the
	 * setter below replaces the whole array.
	 */
	protected String[] fConfiguredContentType = new String[]{ IDocument.DEFAULT_CONTENT_TYPE,
	        "__msdl_literal", "__msdl_literal_interpol", "__msdl_sl_comment",
	        "__msdl_ml_comment" };
	private DVTPresentationReconciler fPresentationReconciler;
	private AnnotationExpandHover fAnnotationHover;
	private MSDLReconcilingStrategy fReconcilingStrategy;
	private MSDLCodeFormattingStrategy fCodeStrategy;
	private MSDLSLCommentFormattingStrategy fSLCommentStrategy;
	private MSDLMLCommentFormattingStrategy fMLCommentStrategy;
	private MSDLEscapedIDFormattingStrategy fEscapedIDStrategy;
	private MSDLLiteralFormattingStrategy fLiteralStrategy;
	private MSDLExpansionFormattingStrategy fExpansionStrategy;
	private MSDLContentAssistProcessorManager fSourceProcessorManager;
	private ContentAssistant fContentAssistant;
	private MSDLCodeAutoEditStrategy fCodeAutoEditStrategy;
	private IDialogSettings fDialogSettings;
	private DVTContentFormatter fFormatter;
	private ITextHover fTextHover;

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return fConfiguredContentType;
	}

	public void setConfiguredContentTypes(String[] configuredContentType) {
		fConfiguredContentType = configuredContentType;
	}

	/**
	 * Returns the MSDL code scanner, creating it on first use.
	 * 
	 * @param nofLinesFolding
	 *            the number of lines used for folding
	 * @return code scanner
	 */
	protected MSDLCodeScanner getMSDLCodeScanner(int nofLinesFolding) {
		if (fCodeScanner == null) {
			// The nofLinesFolding value is only used here, so the count given on the first call
			// stays in effect for this scanner.
			fCodeScanner = new MSDLCodeScanner(MSDLStyle.getInstance(), nofLinesFolding);
			fCodeScanner.setDefaultReturnToken(MSDLStyle.getInstance().getToken("highlight.default"));
		}
		return fCodeScanner;
	}

	/**
	 * Returns the MSDL comment scanner, creating it on first use.
	 * 
	 * @param nofLinesFolding
	 *            the number of lines used for folding
	 * @return comment scanner
	 */
	protected MSDLCommentScanner getMSDLCommentScanner(int nofLinesFolding) {
		if (fCommentScanner == null) {
			// The inspect-view flag and the editor's project are also captured once; without an
			// editor the project is null.
			fCommentScanner = new MSDLCommentScanner(MSDLStyle.getInstance(), true, nofLinesFolding, this.isInspectView(),
			        fEditor != null ? fEditor.getProject() : null);
			fCommentScanner.setDefaultReturnToken(MSDLStyle.getInstance().getToken("highlight.comment"));
		}
		return fCommentScanner;
	}

	/**
	 * Returns the MSDL expansion scanner, creating it on first use.
	 * 
	 * @param nofLinesFolding
	 *            the number of lines used for folding
	 * @return expansion scanner
	 */
	protected MSDLExpansionScanner getMSDLExpansionScanner(int nofLinesFolding) {
		if (fExpansionScanner == null) {
			fExpansionScanner = new MSDLExpansionScanner(MSDLStyle.getInstance(), nofLinesFolding);
			fExpansionScanner.setDefaultReturnToken(MSDLStyle.getInstance().getToken("highlight.default"));
		}
		return fExpansionScanner;
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		// Must match the name used in setupDocumentPartitioner, otherwise the presentation
		// reconciler, content assistant, formatter and presenters would find no MSDL partitions.
		return "__msdl_partitioning";
	}

	@Override
	public IReconciler getReconciler(ISourceViewer sourceViewer) {

		// Reconciling needs an editor, so a viewer without one gets no reconciler at all.
		if (fEditor == null)
			return null;

		// A new strategy replaces the stored one on each call, and dispose detaches only the
		// latest from its document.
		fReconcilingStrategy = new MSDLReconcilingStrategy(sourceViewer, EditorsUI.getSpellingService());
		IDocument document = sourceViewer.getDocument();
		fReconcilingStrategy.setDocument(document);
		// The false argument makes the reconciler non-incremental, so each pass reconciles the
		// whole document, starting 500 ms after the last change.
		MonoReconciler reconciler = new MonoReconciler(fReconcilingStrategy, false);
		reconciler.setDelay(500);
		setReconciler(reconciler);
		return reconciler;
	}

	/**
	 * Refreshes the string token used for literals by the given presentation
	 * reconciler.
	 * 
	 * @param reconciler
	 *            the reconciler to update
	 */
	public static void updatePresentationReconciler(IPresentationReconciler reconciler) {
		// The literal damager and repairer must be the MSDLNonRuleBasedDamagerRepairer that
		// getPresentationReconciler registers; any other type makes these casts throw
		// ClassCastException.
		IToken token = MSDLStyle.getInstance().getToken("highlight.string");
		((MSDLNonRuleBasedDamagerRepairer) reconciler.getDamager("__msdl_literal")).setToken(token);
		((MSDLNonRuleBasedDamagerRepairer) reconciler.getRepairer("__msdl_literal")).setToken(token);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

		// Built once and reused, so the folding preferences are read only on the first call; later
		// preference changes reach it through the listener added below.
		if (fPresentationReconciler != null)
			return fPresentationReconciler;
		fPresentationReconciler = new DVTPresentationReconciler();
		fPresentationReconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		int nofLines = PrefConst.getCodeFoldingNofLines();
		boolean foldingPref = PrefConst.isCodeFoldingEnabled();
		boolean manFoldingPref = PrefConst.isManualCodeFoldingEnabled();
		// Disabling folding forces the count to zero; for example, with folding on at 5 lines but
		// manual folding off, code gets 5 and comments get 0.
		nofLines = foldingPref ? nofLines : 0;
		// Comments fold only when both manual and general folding are enabled, and then they use
		// the same line count as code.
		int nofLinesManual = manFoldingPref ? (foldingPref ? nofLines : 0) : 0;

		fPresentationReconciler.setNofLinesFolding(nofLines);
		/*
		 * Code scanner
		 */
		MSDLReconciler dr = new MSDLReconciler(getMSDLCodeScanner(nofLines), sourceViewer);
		fPresentationReconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		fPresentationReconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		/*
		 * Single Line / Doc comment scanner
		 */
		dr = new MSDLReconciler(getMSDLCommentScanner(nofLinesManual), sourceViewer);
		fPresentationReconciler.setDamager(dr, "__msdl_sl_comment");
		fPresentationReconciler.setRepairer(dr, "__msdl_sl_comment");

		/*
		 * Multi-Line Comment Scanner
		 */
		dr = new MSDLReconciler(getMSDLCommentScanner(nofLinesManual), sourceViewer);
		fPresentationReconciler.setDamager(dr, "__msdl_ml_comment");
		fPresentationReconciler.setRepairer(dr, "__msdl_ml_comment");

		/*****************************************
		 * STRINGS and LITERALS
		 *****************************************/
		IToken token = MSDLStyle.getInstance().getToken("highlight.string");

		// One non-rule-based instance serves both roles for literals and colors them with a single
		// string token, which updatePresentationReconciler can later swap.
		MSDLNonRuleBasedDamagerRepairer ndr = new MSDLNonRuleBasedDamagerRepairer(token);
		fPresentationReconciler.setDamager(ndr, "__msdl_literal");
		fPresentationReconciler.setRepairer(ndr, "__msdl_literal");

		/*
		 * add code folding listener
		 */
		fPrefListener = Utils.setUpFoldingPreferencesListener( 
				MSDLPlugin.getDefault().getPreferenceStore(), 
				"editor.codeFolding",
				"editor.manualCodeFolding",
				"editor.numberOfLines", 
				fPresentationReconciler, 
				fCodeScanner, 
				fCommentScanner,
				fExpansionScanner);
		return fPresentationReconciler;
	}

	

	/**
	 * Returns the annotation hover which will provide the information to be
	 * shown in a hover popup window when requested for the given source viewer.
	 * 
	 * @param sourceViewer
	 *            the source viewer to be configured by this configuration
	 * @return an annotation hover
	 */
	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// Created once; the hover combines fold expansion with a single-click listener and
		// dispatches clicks on external-tools markers to their own listener, keyed by marker id.
		if (fAnnotationHover == null) {
			// fold expand + open trace listener
			fAnnotationHover = new AnnotationExpandHover(new CompositeRuler(), new DefaultMarkerAnnotationAccess(),
					null, new MacroTraceHoverSingleClickListener());

			// open external tools action listener
			ExternalToolsAnnotationClickListener externalToolsListener = new ExternalToolsAnnotationClickListener();
			fAnnotationHover.addCustomClickListener(DVTProblemCategories.EXTERNALTOOLS.getMarkerId(),
					externalToolsListener);
		}
		return fAnnotationHover;

	}

	/**
	 * Gets the overview ruler annotation hover.
	 * 
	 * @param sourceViewer
	 *            the source viewer to be configured by this configuration
	 * @return an overview ruler annotation hover
	 */
	@Override
	public IAnnotationHover getOverviewRulerAnnotationHover(ISourceViewer sourceViewer) {
		// A fresh hover is returned on every call rather than cached.
		return new MSDLDefaultAnnotationHover();
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// The contentType argument is ignored: one cached hover serves every partition, and the
		// two participants are attached only when it is first built.
		if (fEditor == null)
			return null;
		if(fTextHover == null) {
			fTextHover = new MSDLTextHover(fEditor);
			((MSDLTextHover) fTextHover).addTextHoverParticipant(new MSDLTextHoverParticipant());
			((MSDLTextHover) fTextHover).addTextHoverParticipant(new MSDLDebugTextHoverParticipant());
		}
		return fTextHover;
	}

	@Override
	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
		// The presenter from the superclass is assumed to be an InformationPresenter, as the casts
		// below require.
		IInformationPresenter presenter = super.getInformationPresenter(sourceViewer);
		ITextHover textHover = getTextHover(sourceViewer, null);
		InformationProvider provider = new InformationProvider(textHover);
		// Comment partitions get the provider only in test mode, so in normal use the information
		// popup covers only default code and interpolated literals.
		if (TestHelper.isTestMode()) {
			((InformationPresenter) presenter).setInformationProvider(provider,
					"__msdl_sl_comment");
			((InformationPresenter) presenter).setInformationProvider(provider,
					"__msdl_ml_comment");
		}
		((InformationPresenter) presenter).setInformationProvider(provider,
				IDocument.DEFAULT_CONTENT_TYPE);
		((InformationPresenter) presenter).setInformationProvider(provider,
				"__msdl_literal_interpol");

		// Calculate information control margins
		Point location = sourceViewer.getTextWidget().getSelectionRange();
		((InformationPresenter) presenter).setMargins(location.x, location.y);

		return presenter;
	}

	/**
	 * Information provider that delegates to a text hover.
	 */
	private static final class InformationProvider implements IInformationProviderExtension,
	        IInformationProviderExtension2, IInformationProvider {
		/**
		 * Every query of this provider is answered by this hover.
		 */
		private final ITextHover textHover;

		/**
		 * Constructor that takes a {@link ITextHover} hover.
		 * 
		 * @param textHover
		 */
		private InformationProvider(ITextHover textHover) {
			this.textHover = textHover;
		}

		/*
		 * @see IInformationProvider#getSubject(ITextViewer, int)
		 */
		public IRegion getSubject(ITextViewer textViewer, final int offset) {
			// The subject is always the single character at the offset; for offset 42 the region
			// covers 42 to 43.
			return new IRegion() {
				public int getOffset() {
					return offset;
				}

				public int getLength() {
					return 1;
				}
			};
		}

		/*
		 * @see IInformationProvider#getInformation(ITextViewer, IRegion)
		 */
		public String getInformation(ITextViewer textViewer, IRegion subject) {
			return textHover.getHoverInfo(textViewer, subject);
		}

		/*
		 * @see
		 * org.eclipse.jface.text.information.IInformationProviderExtension
		 * #getInformation2(org.eclipse.jface.text.ITextViewer,
		 * org.eclipse.jface.text.IRegion)
		 */
		public Object getInformation2(ITextViewer textViewer, IRegion hoverRegion) {
			// An MSDLTextHover supplies its rich hover object; any other hover falls back to its
			// plain string.
			return textHover instanceof MSDLTextHover ? ((MSDLTextHover) textHover)
					.getHoverInfo2(textViewer, hoverRegion) : textHover.getHoverInfo(textViewer,
					hoverRegion);
		}

		/*
		 * @see
		 * org.eclipse.jface.text.information.IInformationProviderExtension2
		 * #getInformationPresenterControlCreator()
		 */
		public IInformationControlCreator getInformationPresenterControlCreator() {
			// Returning null for other hover types leaves the presenter to use its default control
			// creator.
			return textHover instanceof MSDLTextHover ? ((MSDLTextHover) textHover)
					.getHoverControlCreator() : null;
		}
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// Created once and shared across content types, using the bracket matcher inherited from
		// the superclass.
		if (fDoubleClickStrategy == null)
			fDoubleClickStrategy = new MSDLDoubleClickStrategy(fBracketMatcher);
		return fDoubleClickStrategy;
	}

	@Override
	public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer sourceViewer) {

		// Quick fixes need the editor, so without one no assistant is offered.
		if (fEditor == null)
			return null;

		QuickAssistAssistant assistant = new QuickAssistAssistant();
		WordQuickFixProcessor spellingQuickFix = new WordQuickFixProcessor(fEditor);
		IQuickAssistProcessor processor = new IQuickAssistProcessor() {

			// Only annotation-based fixes are supported, so invocation without an annotation never
			// offers assistance.
			public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
				/* No other kind of quickfix for now. */
				return false;
			}

			public boolean canFix(Annotation annotation) {
				if (annotation == null)
					return false;

				final String annotationType = annotation.getType();
				// Spelling annotations are always fixable; the word processor handles them.
				boolean spellingAssist = SpellingAnnotation.TYPE.equals(annotationType);
				if (spellingAssist) {
					return true;
				}
				if (annotation instanceof MarkerAnnotation) {
					IMarker marker = ((MarkerAnnotation) annotation).getMarker();
					try {
						// Only semantic problem markers can carry a quick fix; any other marker
						// type is rejected.
						if (!"ro.evvono.msdldt.SemanticProblemMarker".equals(marker.getType())) {
							return false;
						}

						String elementName = marker.getAttribute("QUICKFIX_ELEMENT_NAME", "");
						// The -1 defaults flag missing attributes: a marker with no start offset
						// or no quick-fix kind is not fixable.
						int scopeOffset = marker.getAttribute(IMarker.CHAR_START, -1);
						int quickFixKind = marker.getAttribute("QUICKFIX_KIND", -1);

						if (elementName == null || scopeOffset == -1 || quickFixKind == -1) {
							return false;
						}
						// Even a complete marker is fixable only when its kind is among the
						// implemented quick fixes.
						if (!QuickFixConstants.IMPLEMENTED_QUICK_FIXES.contains(quickFixKind)) {
							return false;
						}
						return true;
					}
					catch (Exception e) {
						// Any failure while reading the marker, such as a marker that no longer
						// exists, counts as not fixable.
						return false;
					}
				}
				return false;
			}

			public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext) {
				ICompletionProposal[] result;
				// Semantic quick fixes win: spelling proposals are consulted only when these give
				// none.
				result = new MSDLEditorQuickFixProcessor(fEditor).computeCompletionProposals(invocationContext
						.getSourceViewer(), invocationContext.getOffset());
				if (result != null && result.length > 0)
					return result;

				result = spellingQuickFix.computeCompletionProposals(invocationContext.getSourceViewer(), invocationContext
						.getOffset());
				if (result != null && result.length > 0)
					return result;

				// Never returns an empty array; when neither source has proposals, a single "no
				// suggestion" placeholder is shown.
				return new ICompletionProposal[]{DVTQuickFixUtil.NO_SUGGESTION_AVAILABLE};
			}

			public String getErrorMessage() {
				/* No other kind of quickfix for now. */
				return null;
			}
		};
		assistant.setQuickAssistProcessor(processor);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));

		return assistant;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// Content assist depends on the editor, so viewers without one get none.
		if (fEditor == null)
			return null;

		// A new assistant is built on every call and replaces the stored one, and dispose unhooks
		// only the latest.
		fContentAssistant = new ContentAssistant();
		fContentAssistant.enableColoredLabels(true);
		fContentAssistant.setRepeatedInvocationMode(true);
		fContentAssistant.setStatusLineVisible(true);
		fContentAssistant.setStatusMessage("Press 'Ctrl+Space' to show Template proposals");

		fContentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// The manager acts both as the assistant's completion listener and as the single processor
		// that delegates to the three added below, tried in that order.
		fSourceProcessorManager = new MSDLContentAssistProcessorManager(fEditor, fContentAssistant);
		fContentAssistant.addCompletionListener(fSourceProcessorManager);
		fSourceProcessorManager.addContentAssistProcessor(new RfContentAssistProcessor(
				fSourceProcessorManager));
		fSourceProcessorManager.addContentAssistProcessor(new MSDLKeywordContentAssistProcessor(
				fSourceProcessorManager));
		fSourceProcessorManager.addContentAssistProcessor(new MSDLTemplateContentAssistProcessor(fEditor,
				fSourceProcessorManager));

		// Only default code and interpolated literals get proposals; comments and plain literals
		// do not.
		fContentAssistant.setContentAssistProcessor(fSourceProcessorManager, IDocument.DEFAULT_CONTENT_TYPE);
		fContentAssistant.setContentAssistProcessor(fSourceProcessorManager, "__msdl_literal_interpol");
		fContentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		fContentAssistant.enableAutoActivation(true);
		fContentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		// The dialog settings let the assistant remember and restore the proposal popup size.
		fDialogSettings = new DialogSettings("dvt.contentAssist");
		fContentAssistant.setRestoreCompletionProposalSize(fDialogSettings);
		return fContentAssistant;
	}

	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {

		IHyperlinkDetector[] inheritedDetectors = super.getHyperlinkDetectors(sourceViewer);

		// Without an editor the inherited detectors are returned unchanged, which may be null.
		if (fEditor == null)
			return inheritedDetectors;

		// A null inherited array counts as empty; with 3 inherited detectors the array holds 5,
		// and the inherited ones fill indices 2 to 4.
		int inheritedDetectorsLength = inheritedDetectors != null ? inheritedDetectors.length : 0;
		// Two detectors are always added, followed by the inherited ones.
		IHyperlinkDetector[] detectors = new IHyperlinkDetector[inheritedDetectorsLength + 2];

		detectors[0] = new ImportHyperlinkDetector(fEditor);
		detectors[1] = new RfHyperlinkDetector(fEditor);

		if (inheritedDetectors != null) {
			for (int i = 0; i < inheritedDetectorsLength; i++) {
				detectors[i + 2] = inheritedDetectors[i];
			}
		}
		return detectors;
	}

	@Override
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		// Style updates go to the shared MSDLStyle instance, so they affect every viewer that uses
		// it.
		MSDLStyle.getInstance().adaptToPreferenceChange(event);
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// The previous formatter is disposed before a new one replaces it, so repeated requests do
		// not leave the old one undisposed.
		if (fFormatter != null) {
			fFormatter.dispose();
		}

		fFormatter = new MSDLContentFormatter(this);

		fFormatter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		MSDLFormattingPreferences formatPreferences = MSDLFormattingPreferences.getInstance();

		// All strategies are rebuilt on each call, so the getters below return the latest set and
		// give null before the first call.
		fCodeStrategy = new MSDLCodeFormattingStrategy(this, formatPreferences);
		fSLCommentStrategy = new MSDLSLCommentFormattingStrategy(this, formatPreferences);
		fMLCommentStrategy = new MSDLMLCommentFormattingStrategy(this, formatPreferences);
		fLiteralStrategy = new MSDLLiteralFormattingStrategy(this, formatPreferences);
		fExpansionStrategy = new MSDLExpansionFormattingStrategy(this, formatPreferences);
		fEscapedIDStrategy = new MSDLEscapedIDFormattingStrategy(this, formatPreferences);

		// Each partition type gets its own strategy; interpolated literals use the expansion
		// strategy.
		fFormatter.setFormattingStrategy(fCodeStrategy, IDocument.DEFAULT_CONTENT_TYPE);
		fFormatter.setFormattingStrategy(fSLCommentStrategy, "__msdl_sl_comment");
		fFormatter.setFormattingStrategy(fMLCommentStrategy, "__msdl_ml_comment");
		fFormatter.setFormattingStrategy(fLiteralStrategy,  "__msdl_literal");
		fFormatter.setFormattingStrategy(fExpansionStrategy, "__msdl_literal_interpol");

		return fFormatter;
	}

	@Override
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
		return fCodeStrategy;
	}

	@Override
	public DVTBaseFormattingStrategy getSLCommentFormattingStrategy() {
		return fSLCommentStrategy;
	}

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// The array always holds exactly one strategy, chosen by partition type.
		IAutoEditStrategy[] result = new IAutoEditStrategy[1];

		// The cached code strategy is shared by the default, literal and interpolated-literal
		// partitions.
		if (fCodeAutoEditStrategy == null) {
			fCodeAutoEditStrategy = new MSDLCodeAutoEditStrategy(sourceViewer, this);
		}

		if (IDocument.DEFAULT_CONTENT_TYPE.equals(contentType)) {
			result[0] = fCodeAutoEditStrategy;
		}
		else if ("__msdl_literal".equals(contentType)) {
			result[0] = fCodeAutoEditStrategy;
		}
		else if ("__msdl_literal_interpol".equals(contentType)) {
			result[0] = fCodeAutoEditStrategy;
		}
		else if ("__msdl_ml_comment".equals(contentType)) {
			// Multi-line comments get a fresh comment strategy on every call.
			result[0] = new MSDLCommentAutoEditStrategy(fEditor);
		}

		else if ("__msdl_sl_comment".equals(contentType)) {
			// Single-line comments get their own new code strategy each call, not the cached one.
			result[0] = new MSDLCodeAutoEditStrategy(sourceViewer, this);
		}

		else {
			// Partition types not listed above fall back to plain line indentation.
			result[0] = new DefaultIndentLineAutoEditStrategy();
		}
		return result;
	}

	/**
	 * Returns the default prefixes to be used by the auto indent strategy when
	 * inserting a new line below the given source viewer in the given content
	 * type. The returned array may be empty but not <code>null</code>. Only
	 * prefixes of length 1, i.e. single characters, are supported.
	 * <p>
	 * The returned prefixes have lower priority than those configured in
	 * {@link #getIndentPrefixes(ISourceViewer, String)}.
	 * </p>
	 * 
	 * @param sourceViewer
	 *            the source viewer to be configured by this configuration
	 * @param contentType
	 *            the content type for which to answer the configuration
	 * @return the prefixes to be used for auto indentation
	 */
	@Override
	public String[] getDefaultPrefixes(ISourceViewer sourceViewer, String contentType) {
		// The same two prefixes are returned for every content type; the contentType argument is
		// ignored.
		return new String[]{ "#", "" };
	}

	@Override
	public MSDLEditor getEditor() {
		return fEditor;
	}

	public IInformationPresenter getQuickViewerPresenter(ISourceViewer sourceViewer,
			IInformationControlCreator controlCreator) {
		// The provider reports whatever object was handed to its setDataToShow; on a new instance
		// that is null.
		IInformationProvider provider = new QuickViewInfoProvider();
		InformationPresenter presenter = new InformationPresenter(controlCreator);
		presenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// The global anchor places the popup independently of the caret, matching the provider's
		// fixed subject.
		presenter.setAnchor(AbstractInformationControlManager.ANCHOR_GLOBAL);
		// The provider is registered for all five partition types, so the quick view opens
		// wherever the caret is.
		presenter.setInformationProvider(provider, IDocument.DEFAULT_CONTENT_TYPE);
		presenter.setInformationProvider(provider, "__msdl_literal");
		presenter.setInformationProvider(provider, "__msdl_literal_interpol");
		presenter.setInformationProvider(provider, "__msdl_ml_comment");
		presenter.setInformationProvider(provider, "__msdl_sl_comment");

		// The popup is at least 50 characters wide and 20 lines high, with no upper bound
		// enforced.
		presenter.setSizeConstraints(50, 20, true, false);
		return presenter;
	}

	/**
	 * Content comes only through getInformation2, so the plain getInformation always returns null.
	 */
	static class QuickViewInfoProvider implements IInformationProvider, IInformationProviderExtension {

		private Object fData;

		/*
		 * @see
		 * org.eclipse.jface.text.information.IInformationProvider#getInformation
		 * (org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
		 */
		public String getInformation(ITextViewer textViewer, IRegion subject) {
			return null;
		}

		/*
		 * @see
		 * org.eclipse.jface.text.information.IInformationProvider#getSubject
		 * (org.eclipse.jface.text.ITextViewer, int)
		 */
		public IRegion getSubject(ITextViewer textViewer, int offset) {
			// The subject is a fixed one-character region at the document start, whatever the
			// offset.
			return new Region(0, 1);
		}

		/*
		 * @see
		 * org.eclipse.jface.text.information.IInformationProviderExtension #
		 * getInformation2(org.eclipse.jface.text.ITextViewer,
		 * org.eclipse.jface.text.IRegion)
		 */
		public Object getInformation2(ITextViewer textViewer, IRegion subject) {
			return fData;
		}

		public void setDataToShow(Object data) {
			fData = data;
		}

	}

	/**
	 * Releases everything the getters created; after this the editor reference is null, so the
	 * guarded getters return null.
	 */
	public void dispose() {
		super.dispose();
		if(fReconcilingStrategy != null){
			// Detaches the reconciling strategy from its document before dropping the reference.
			fReconcilingStrategy.setDocument(null);
			fReconcilingStrategy = null;
		}
		if (fPrefListener != null)
			MSDLPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fPrefListener);
		fPrefListener = null;
		if (fPresentationReconciler != null) {
			// Clears damager and repairer for all five content types before the reconciler is
			// dropped.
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

		if (fCodeScanner != null) {
			// The comment scanner is disposed once because both comment reconcilers share it.
			fCodeScanner.dispose();
			fCodeScanner = null;
		}
		if (fCommentScanner != null) {
			fCommentScanner.dispose();
			fCommentScanner = null;
		}
		
		fTextHover = null;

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
		fCodeAutoEditStrategy = null;
		fEditor = null;

		if (fContentAssistant != null) {
			// The manager is removed as a completion listener from the last assistant built.
			if (fSourceProcessorManager != null) {
				fContentAssistant.removeCompletionListener(fSourceProcessorManager);
				fSourceProcessorManager = null;
			}
			fContentAssistant = null;
		}

		if (fFormatter != null) {
			fFormatter.dispose();
			fFormatter = null;
		}
	}

	/**
	 * Null documents and documents without IDocumentExtension3 are left without an MSDL
	 * partitioner.
	 */
	public void setupDocumentPartitioner(IDocument document) {
		if (document == null)
			return;

		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			// The legal content types listed here must cover every type the rest of this
			// configuration registers services for.
			IDocumentPartitioner partitioner = new FastPartitioner(new MSDLPartitionScanner(), new String[]{
					"__msdl_sl_comment", "__msdl_ml_comment", "__msdl_literal",
					"__msdl_literal_interpol", IDocument.DEFAULT_CONTENT_TYPE });
			extension3.setDocumentPartitioner("__msdl_partitioning", partitioner);
			// The partitioner is connected after registration so it partitions the current
			// document content at once.
			partitioner.connect(document);
		}

	}
	
	public void connectCFDocumentPartitioner(IDocument document) {
		if (document == null)
			return;

		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			// Installs a second partitioner under "__cf_partitioning" with the same content types,
			// built from a scanner given false; it coexists with the MSDL one.
			IDocumentPartitioner partitioner = new FastPartitioner(new MSDLPartitionScanner(false), new String[]{
					"__msdl_sl_comment", "__msdl_ml_comment", "__msdl_literal",
					"__msdl_literal_interpol", IDocument.DEFAULT_CONTENT_TYPE });
			extension3.setDocumentPartitioner("__cf_partitioning", partitioner);
			partitioner.connect(document);
		}

	}
	
	public void disconnectCFDocumentPartitioner(IDocument document) {
		if (document == null)
			return;

		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension = (IDocumentExtension3) document;
			// The partitioner is only disconnected and stays registered under its name; a missing
			// one is ignored.
			IDocumentPartitioner partitioner = extension
					.getDocumentPartitioner("__cf_partitioning");
			if (partitioner != null)
				partitioner.disconnect();
		}

	}

	@Override
	public MSDLContentAssistProcessorManager getSourceProcessorManager() {
		return fSourceProcessorManager;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}
}
