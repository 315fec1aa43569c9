/*
 * Holds the editor setup shared by Vlog configurations and leaves scanner and formatting-strategy
 * creation to subclass hooks. Two document partitionings are installed: one that highlighting and
 * formatting key on, and a separate one that configureDocument sets and configureReconciler
 * detaches. The presentation reconciler is built once and cached, with a damager/repairer for each
 * of five content types. The content formatter is rebuilt on every request and maps the same five
 * types to strategies. Strategies and assist managers are kept in fields for the getters, and each
 * stays null until the formatter or the assistant has been built.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistProcessorManager;
import ro.evvono.vlogdt.ui.editor.formatter.VlogCodeFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogContentFormatter;
import ro.evvono.vlogdt.ui.editor.formatter.VlogEscapedIDFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogFormattingPreferences;
import ro.evvono.vlogdt.ui.editor.formatter.VlogLiteralFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogMLCommentFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogSLCommentFormattingStrategy;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.utils.Utils;

public abstract class  VlogSourceViewerConfigurationCommon extends DVTSourceViewerConfiguration {

	/**
	 * the editor associated with this configuration
	 **/
	protected ITextEditor editor;

	protected boolean semanticEnabled;	
	
	/**
	 * Filled lazily by the subclass create methods; this class never assigns it.
	 */
	protected VlogCodeScanner codeScanner;
	protected VlogCommentScanner commentScanner;
	
	/**
	 * Replaced on each createContentFormatter call, after the previous instance has had its
	 * preference listener removed.
	 */
	protected DVTContentFormatter contentFormatter;
	
	protected ContentAssistant contentAssistant;
	protected ITextHover textHover;
	
	protected VlogCodeFormattingStrategy codeFormattingStrategy;
	protected VlogSLCommentFormattingStrategy slCommentFormattingStrategy;
	protected VlogMLCommentFormattingStrategy mlCommentFormattingStrategy;
	protected VlogLiteralFormattingStrategy literalFormattingStrategy;
	protected VlogEscapedIDFormattingStrategy escapedIDFormattingStrategy;
	
	protected VlogContentAssistProcessorManager codeAssistManager;
	protected VlogContentAssistProcessorManager literalAssistManager;
	
	
	
	/**
	 * Built on the first getPresentationReconciler call and never rebuilt, so the viewer, the line
	 * count and the folding preferences are read only at that time.
	 */
	protected DVTPresentationReconciler presentationReconciler;

	protected VlogSourceViewerConfigurationCommon() {
		// Leaves editor null and semanticEnabled false.
		super(VlogPlugin.getInstance().getLspPreferences());
	}

	protected VlogSourceViewerConfigurationCommon(DVTEditor vlogEditor,
			boolean semanticEnabled) {
		super(VlogPlugin.getInstance().getLspPreferences());
		editor = vlogEditor;
		this.semanticEnabled = semanticEnabled;
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		// The viewer argument is ignored, so every viewer, and a null viewer, gets the same
		// partitioning name.
		return "__vlog_partitioning";
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// Uses the shared preferences object; callers with other preferences can call
		// createContentFormatter directly.
		VlogFormattingPreferences formattingOptions = VlogFormattingPreferences.getInstance();

		return createContentFormatter(sourceViewer, formattingOptions);
	}
	
	public IContentFormatter createContentFormatter(ISourceViewer sourceViewer,
											 			VlogFormattingPreferences formattingOptions) {
		// Null on the first call. Afterwards the old formatter's listener is removed before the
		// field is overwritten, because this class keeps no other reference to it.
		if (contentFormatter != null) {
			contentFormatter.unregisterPreferenceListener();
		}
		
		contentFormatter = new VlogContentFormatter(this);
		
		contentFormatter.setPartitioningName(getConfiguredDocumentPartitioning(sourceViewer));
		
		// Strategies are stored before they are registered, so getCodeFormattingStrategy and
		// getFormattingStrategy return the ones this formatter uses.
		codeFormattingStrategy = createCodeFormattingStrategy(formattingOptions);
		slCommentFormattingStrategy = createSLCommentFormattingStrategy(formattingOptions);
		mlCommentFormattingStrategy = createMLCommentFormattingStrategy(formattingOptions);
		literalFormattingStrategy = createLiteralFormattingStrategy(formattingOptions);
		escapedIDFormattingStrategy = createEscapedIDFormattingStrategy(formattingOptions);

		// These content type names must match the ones produced by the partitioner installed in
		// setDocumentPartitioner.
		contentFormatter.setStrategy(codeFormattingStrategy, "__dftl_partition_content_type");
		contentFormatter.setStrategy(slCommentFormattingStrategy, "__vlog_sl_comment");
		contentFormatter.setStrategy(mlCommentFormattingStrategy, "__vlog_ml_comment");
		contentFormatter.setStrategy(literalFormattingStrategy, "__vlog_literal");
		contentFormatter.setStrategy(escapedIDFormattingStrategy, "__vlog_escaped_id");
		
		return contentFormatter;
	}

	/**
	 * Re-reads the literal and escaped id tokens into a reconciler built by
	 * getPresentationReconciler, so colour changes show without rebuilding it.
	 */
	public static void updatePresentationReconciler(IPresentationReconciler reconciler) {
		// The style registry keeps one Token per key, so this pushes that shared token into both
		// the damager and the repairer. The casts require the reconciler built below.
		IToken literal = VlogStyle.getInstance().getToken("highlight.string");
		((VlogNonRuleBasedDamagerRepairer) reconciler.getDamager("__vlog_literal")).setToken(literal);
		((VlogNonRuleBasedDamagerRepairer) reconciler.getRepairer("__vlog_literal")).setToken(literal);
		IToken escapedID = VlogStyle.getInstance().getToken("highlight.escaped_id");
		((VlogNonRuleBasedDamagerRepairer) reconciler.getDamager("__vlog_escaped_id")).setToken(escapedID);
		((VlogNonRuleBasedDamagerRepairer) reconciler.getRepairer("__vlog_escaped_id")).setToken(escapedID);
	}

	/**
	 * @see #getPresentationReconciler(ISourceViewer)
	 */
	public IPresentationReconciler getReconciler() {
		// Passes a null viewer. If this runs before the viewer's own call, the cached reconcilers
		// are built without a viewer and keep it that way.
		return getPresentationReconciler(null);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceviewer) {
		if (presentationReconciler == null) {
			/***** reconciliation *****/
			presentationReconciler = new DVTPresentationReconciler();
			presentationReconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceviewer));

			VlogReconciler vlogReconciler;

			//Get lines that will be examined for folding
			int lineCount = Utils.getInstance().getEditorLineCount();
			boolean highlightMethod = PrefConst.getCodeFolding();
			boolean highlightParameterized = PrefConst.getManualCodeFolding();
			// Both counts start at the editor line count read once at build time, then the folding
			// switches below cut them down.
			int linesToExamineCode = lineCount;
			int linesToExamineComment = lineCount;
			// Turning code folding off sets both line counts to 0; turning manual folding off
			// clears only the comment count. For example, with 500 lines, code folding on and
			// manual folding off gives code 500, comment 0.
			if (highlightMethod == false) {
				linesToExamineCode = 0;
				linesToExamineComment = 0;
			}
			if (highlightParameterized == false) {
				linesToExamineComment = 0;
			}
			// Only the code count becomes the reconciler limit; the comment count reaches only the
			// comment scanner.
			presentationReconciler.setMaxLines(linesToExamineCode);	

			// default content partition
			vlogReconciler = new VlogReconciler(createCodeScanner(linesToExamineCode), sourceviewer);
			presentationReconciler.setDamager(vlogReconciler,
				"__dftl_partition_content_type");
			presentationReconciler.setRepairer(vlogReconciler,
				"__dftl_partition_content_type");

			// single line comment partition
			vlogReconciler = new VlogReconciler(createCommentScanner(linesToExamineComment), sourceviewer);
			presentationReconciler.setDamager(vlogReconciler,
					"__vlog_sl_comment");
			presentationReconciler.setRepairer(vlogReconciler,
					"__vlog_sl_comment");

			// multi line comment partition
			vlogReconciler = new VlogReconciler(createCommentScanner(linesToExamineComment), sourceviewer);
			presentationReconciler.setDamager(vlogReconciler,
				"__vlog_ml_comment");
			presentationReconciler.setRepairer(vlogReconciler,
				"__vlog_ml_comment");
			
			// literal content partition
			VlogNonRuleBasedDamagerRepairer dr;
			IToken literal = VlogStyle.getInstance().getToken("highlight.string");
			// One object serves as both damager and repairer here, so the two setToken calls in
			// updatePresentationReconciler reach the same instance.
			dr = new VlogNonRuleBasedDamagerRepairer(literal);
			presentationReconciler.setDamager(dr, "__vlog_literal");
			presentationReconciler.setRepairer(dr, "__vlog_literal");

			// escaped id partition
			IToken escapedID = VlogStyle.getInstance().getToken("highlight.escaped_id");
			dr = new VlogNonRuleBasedDamagerRepairer(escapedID);
			presentationReconciler.setDamager(dr, "__vlog_escaped_id");
			presentationReconciler.setRepairer(dr, "__vlog_escaped_id");
		}
		
		return presentationReconciler;
	}

	
	@Override
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy(){ 
		// Null until createContentFormatter has run at least once.
		return codeFormattingStrategy;
	}
	
	@Override
	public DVTBaseFormattingStrategy getFormattingStrategy(){ 
		// Returns the single-line comment strategy, not the multi-line one.
		return slCommentFormattingStrategy;
	}
	
	@Override
	public DVTContentAssistProcessorManager getContentAssistProcessorManager() {
		// Null until a subclass builds a content assistant; each later assistant replaces it.
		return codeAssistManager;
	}

	
	/**
	 * create the scanner used to reconcile Vlog code
	 */
	protected abstract VlogCodeScanner createCodeScanner(int lineCount);

	/**
	 * create the scanner used to scan single/multi line comments
	 */
	protected abstract VlogCommentScanner createCommentScanner(int lineCount);

	protected abstract VlogCodeFormattingStrategy createCodeFormattingStrategy(
			VlogFormattingPreferences formattingOptions);

	protected abstract VlogSLCommentFormattingStrategy createSLCommentFormattingStrategy(
			VlogFormattingPreferences formattingOptions);

	protected abstract VlogMLCommentFormattingStrategy createMLCommentFormattingStrategy(
			VlogFormattingPreferences formattingOptions);

	protected abstract VlogLiteralFormattingStrategy createLiteralFormattingStrategy(
			VlogFormattingPreferences formattingOptions);

	protected abstract VlogEscapedIDFormattingStrategy createEscapedIDFormattingStrategy(
			VlogFormattingPreferences formattingOptions);

	@Override
	public void configureDocument(IDocument document) {
		// A null document, or one without IDocumentExtension3, gets no extra partitioning.
		if (document == null) {
			return;
		}
		if (document instanceof IDocumentExtension3) {
			IDocumentPartitioner partitioner;
			IDocumentExtension3 docExt = (IDocumentExtension3) document;
			// The scanner is built with false here, unlike in setDocumentPartitioner. The
			// partitioner is stored under its own name, so it does not replace the one used for
			// highlighting.
			partitioner = new FastPartitioner(new VlogPartitionScanner(false),
					new String[] { 
									"__vlog_sl_comment",
									"__vlog_ml_comment",
									"__vlog_literal",
									"__vlog_escaped_id",
									"__dftl_partition_content_type" });
			docExt.setDocumentPartitioner("__cf_partitioning", partitioner);
			// Connecting after registration lets the FastPartitioner compute partitions for the
			// current text.
			partitioner.connect(document);
		}		
	}	
	
	@Override
	public void configureReconciler(IDocument document) {
		if (document == null) {
			return;
		}
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 docExt = (IDocumentExtension3) document;
			// Looks up the partitioner installed by configureDocument; if there is none, nothing
			// happens.
			IDocumentPartitioner partitioner = docExt.getDocumentPartitioner("__cf_partitioning");
			if (null != partitioner) {
				// Only disconnects; the partitioner stays registered on the document under its
				// name.
				partitioner.disconnect();
			}
		}		
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public void setDocumentPartitioner(IDocument document) {
		if (document == null) {
			return;
		}
		if (document instanceof IDocumentExtension3) {
			IDocumentPartitioner partitioner;
			IDocumentExtension3 docExt = (IDocumentExtension3) document;
			// The no-argument scanner here differs from the one used in configureDocument; the
			// five types listed are the ones the formatter and reconciler register handlers for.
			partitioner = new FastPartitioner(new VlogPartitionScanner(),
					new String[] {
								"__vlog_sl_comment",
								"__vlog_ml_comment",
								"__vlog_literal",
								"__vlog_escaped_id",
								"__dftl_partition_content_type" });
			// Registered under the name that getConfiguredDocumentPartitioning returns, which ties
			// the viewer's partition lookups to this partitioner.
			docExt.setDocumentPartitioner(
							"__vlog_partitioning", partitioner);
			partitioner.connect(document);						
		}
	}
}
