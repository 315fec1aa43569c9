/*
 * Sets up an Eclipse source viewer for the E language. It builds one cached presentation
 * reconciler that maps each partition of "__e_partitioning" to a damager/repairer, either backed
 * by a scanner or painting a single token. Each request for a content formatter gets a new
 * formatter with a strategy for each partition. Documents get a FastPartitioner that knows the
 * same partition names. The code, expansion and comment scanners are created once and shared, and
 * the folding preferences set the line limit passed to them. disposeCharacterPairMatcher removes
 * the preference listener and nulls most cached objects, so a later request rebuilds them.
 */
package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.contentassist.EContentAssistProcessorManager;
import ro.evvono.edt.base.ui.editor.formatter.ECodeFormattingStrategy;
import ro.evvono.edt.base.ui.editor.formatter.EContentFormatter;
import ro.evvono.edt.base.ui.editor.formatter.EExpansionFormattingStrategy;
import ro.evvono.edt.base.ui.editor.formatter.ELiteralFormattingStrategy;
import ro.evvono.edt.base.ui.editor.formatter.EMLCommentFormattingStrategy;
import ro.evvono.edt.base.ui.editor.formatter.ESLCommentFormattingStrategy;
import ro.evvono.edt.base.ui.preferences.PrefConst;

/**
 * Subclasses must provide the concrete ESourceViewerConfiguration; the code formatting strategy is
 * built from that object rather than from this one.
 */
public abstract class ESourceViewerConfigurationCommon extends
		DVTSourceViewerConfiguration {
	/**
	 * The scanners are created lazily by their getters, shared by several reconcilers, and
	 * disposed and nulled by disposeCharacterPairMatcher.
	 */
	protected ECodeScanner codeScanner;
	protected EExpansionScanner expansionScanner;
	/**
	 * One comment scanner instance serves the multi-line, single-line and in-expansion comment
	 * partitions.
	 */
	protected ECommentScanner commentScanner;
	protected AbstractEEditor editor;
	protected IEPluginConfig pluginConfig;
	protected ITextHover textHover;
	/**
	 * Created in getPresentationReconciler and removed from the plugin preference store on
	 * disposal; null means there is nothing to remove.
	 */
	protected IPropertyChangeListener propertyListener;
	/**
	 * Built once per configuration; nulling it on disposal makes the next
	 * getPresentationReconciler call build a fresh one.
	 */
	protected DVTPresentationReconciler presentationReconciler;

	/**
	 * The strategy fields are replaced on every getContentFormatter call, so they stay null until
	 * the first call.
	 */
	protected ECodeFormattingStrategy codeFormattingStrategy;
	protected ESLCommentFormattingStrategy slCommentFormattingStrategy;
	protected EMLCommentFormattingStrategy mlCommentFormattingStrategy;
	protected ELiteralFormattingStrategy literalFormattingStrategy;
	protected EExpansionFormattingStrategy expansionFormattingStrategy;

	/** Content assist */
	protected ContentAssistant contentAssistant;

	/** Content formatter */
	protected DVTContentFormatter contentFormatter;

	protected EContentAssistProcessorManager primaryAssistManager;

	protected EContentAssistProcessorManager secondaryAssistManager;

	protected EContentAssistProcessorManager tertiaryAssistManager;

	/**
	 * 
	 * @param pluginConfig
	 *            E plugin configuration.
	 * @param editor
	 *            The editor this source viewer configuration is used in, or
	 *            <code>null</code> if not being part of an editor.
	 */
	protected ESourceViewerConfigurationCommon( final IEPluginConfig pluginConfig, final AbstractEEditor editor ) {
		// The super constructor runs before editor and pluginConfig are assigned, so both fields
		// are still null while it executes.
		super(ESourceViewerConfiguration.getPreferenceStore2(pluginConfig));
		this.editor = editor;
		this.pluginConfig = pluginConfig;
	}

	@Override
	public String getConfiguredDocumentPartitioning(
			final ISourceViewer sourceViewer) {
		// The reconciler, the formatter and setDocumentPartitioner all use this name, so
		// partitions are looked up in the same partitioning they were installed under.
		return "__e_partitioning";
	}

	/**
	 * Returns the existing code scanner or creates one and returns it.
	 */
	protected ECodeScanner getCodeScanner(int numberOfLines) {
		// Once the scanner exists, later numberOfLines arguments are ignored until disposal nulls
		// the field.
		if (codeScanner == null) {
			codeScanner = createCodeScanner(numberOfLines);
			// Text that no scanner rule matches is styled with the "highlight.default" token.
			codeScanner.setDefaultReturnToken(pluginConfig.getStyle().getToken(
					"highlight.default"));
		}
		return codeScanner;
	}

	/**
	 * Subclasses can override this hook to return a scanner subclass; getCodeScanner still sets
	 * the default token on whatever is returned.
	 */
	protected ECodeScanner createCodeScanner(int numberOfLines) {
		return new ECodeScanner(pluginConfig, pluginConfig.getStyle(),
				numberOfLines);
	}

	protected EExpansionScanner getExpansionScanner() {
		if (expansionScanner == null) {
			expansionScanner = new EExpansionScanner(pluginConfig,
					pluginConfig.getStyle(), true);
			expansionScanner.setDefaultReturnToken(pluginConfig.getStyle()
					.getToken("highlight.exp_literal"));
		}
		return expansionScanner;
	}

	private ITokenScanner getCommentScanner(int numberOfLines) {
		if (commentScanner == null) {
			// The editor is null when this configuration is used outside an editor, so the scanner
			// then gets a null project.
			commentScanner = new ECommentScanner(pluginConfig.getStyle(),
					true, numberOfLines, false,
					editor != null ? editor.getProject() : null);
			commentScanner.setDefaultReturnToken(pluginConfig.getStyle()
					.getToken("highlight.comment"));
		}
		return commentScanner;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(
			final ISourceViewer sourceViewer) {
		// The viewer from the first call is bound into the EReconcilers; later calls return the
		// same reconciler whatever viewer they pass.
		if (presentationReconciler == null) {

			presentationReconciler = new DVTPresentationReconciler();
			presentationReconciler
					.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

			// With code folding off, both limits become 0; comment folding counts only when code
			// folding is on. Example: numberOfLines 5 with code and manual folding both on gives
			// nolStart 5 and nol2 5; with manual folding off it gives nolStart 5 and nol2 0.
			int numberOfLines = PrefConst
					.getNumberOfLines(pluginConfig.getPlugin()), nol2 = 0;
			boolean codefolding = PrefConst.isCodeFolding(pluginConfig
					.getPlugin());
			boolean commentFolding = PrefConst.isManualCodeFolding(pluginConfig
					.getPlugin());
			int nolStart = numberOfLines;
			if (!codefolding) {
				nolStart = 0;
			}
			if (!commentFolding) {
				nol2 = 0;
			} else if (!codefolding) {
				nol2 = 0;
			} else {
				nol2 = numberOfLines;
			}

			// The reconciler's maximum line count follows the code scanner limit, not the comment
			// limit.
			presentationReconciler.setMaxLines(nolStart);
			// default code damager/repairer
			EReconciler reconciler = new EReconciler(getCodeScanner(nolStart),
					false, sourceViewer);
			presentationReconciler.setDamager(reconciler,
					IDocument.DEFAULT_CONTENT_TYPE);
			presentationReconciler.setRepairer(reconciler,
					IDocument.DEFAULT_CONTENT_TYPE);

			// expansion damager/repairer
			reconciler = new EReconciler(getExpansionScanner(), false,
					sourceViewer);
			presentationReconciler.setDamager(reconciler,
					"__e_expansion");
			presentationReconciler.setRepairer(reconciler,
					"__e_expansion");

			// multiline comment damager/repairer
			reconciler = new EReconciler(getCommentScanner(nol2), true,
					sourceViewer);
			// Both multi-line comment partition kinds share one reconciler and therefore one
			// scanner.
			presentationReconciler.setDamager( reconciler, "__e_ml_comment" );
			presentationReconciler.setRepairer( reconciler, "__e_ml_comment" );
			presentationReconciler.setDamager( reconciler, "__e_sv_ml_comment" );
			presentationReconciler.setRepairer( reconciler, "__e_sv_ml_comment" );

			// single line comment damager/repairer
			reconciler = new EReconciler(getCommentScanner(nol2), true,
					sourceViewer);
			// This is a new reconciler, but getCommentScanner returns the cached scanner, so the
			// comment scanner's line limit stays the one from the first call.
			presentationReconciler.setDamager(reconciler,
					"__e_sl_comment");
			presentationReconciler.setRepairer(reconciler,
					"__e_sl_comment");

			// string partition damager/repairer
			IToken stringToken = pluginConfig.getStyle().getToken(
					"highlight.string");
			// String partitions are painted with one token and are not scanned for rules.
			ENonRuleBasedDamagerRepairer stringdr = new ENonRuleBasedDamagerRepairer(
					stringToken);
			presentationReconciler.setDamager(stringdr,
					"__e_string");
			presentationReconciler.setRepairer(stringdr,
					"__e_string");

			// single line in expansion comment damager/repairer
			reconciler = new EReconciler(getCommentScanner(nol2), true,
					sourceViewer);
			presentationReconciler.setDamager(reconciler,
					"__e_sl_comment_in_expansion");
			presentationReconciler.setRepairer(reconciler,
					"__e_sl_comment_in_expansion");

			// string damager/repairer in replacement string
			stringdr = new ENonRuleBasedDamagerRepairer(stringToken);
			presentationReconciler
					.setDamager(stringdr,
							"__e_string_in_code_replacement_in_expansion");
			presentationReconciler
					.setRepairer(stringdr,
							"__e_string_in_code_replacement_in_expansion");

			// string damager/repairer in code section
			stringdr = new ENonRuleBasedDamagerRepairer(stringToken);
			presentationReconciler
					.setDamager(stringdr,
							"__e_string_in_code_section_in_expansion");
			presentationReconciler
					.setRepairer(stringdr,
							"__e_string_in_code_section_in_expansion");

			// By this point codeScanner and commentScanner have been created above, so the
			// listener is handed non-null scanners together with the three folding preference
			// keys.
			propertyListener = Utils.createFoldingListener(
					pluginConfig.getPlugin().getPreferenceStore(),
					"editor.codeFolding",
					"editor.manualCodeFolding",
					"editor.numberOfLines",
					presentationReconciler, codeScanner, commentScanner, null);
		}
		return presentationReconciler;
	}

	/**
	 * Each call creates a new formatter; the previous formatter's preference listener is
	 * unregistered first, so only the newest formatter stays subscribed.
	 */
	public IContentFormatter getContentFormatter(ISourceViewer viewer) {
		if (contentFormatter != null) {
			contentFormatter.unregisterPreferenceListener();
		}
		contentFormatter = new EContentFormatter(this);
		contentFormatter.setPartitioningName(getConfiguredDocumentPartitioning(viewer));

		CFPreferences pref = pluginConfig.getFormatterPreferences();
		// The code strategy takes the subclass configuration, while the other four strategies take
		// this object.
		codeFormattingStrategy = new ECodeFormattingStrategy( getSourceViewerConfiguration(), pref );
		slCommentFormattingStrategy = new ESLCommentFormattingStrategy(this, pref);
		mlCommentFormattingStrategy = new EMLCommentFormattingStrategy(this, pref);
		literalFormattingStrategy = new ELiteralFormattingStrategy(this, pref);
		expansionFormattingStrategy = new EExpansionFormattingStrategy(this, pref);

		// Code partition
		contentFormatter.setStrategy(codeFormattingStrategy, IDocument.DEFAULT_CONTENT_TYPE);

		// Common partitions
		contentFormatter.setStrategy(slCommentFormattingStrategy, "__e_sl_comment");
		// The two multi-line comment partition kinds share one strategy instance.
		contentFormatter.setStrategy(mlCommentFormattingStrategy, "__e_ml_comment");
		contentFormatter.setStrategy(mlCommentFormattingStrategy, "__e_sv_ml_comment");
		contentFormatter.setStrategy(literalFormattingStrategy, "__e_string");

		// Expansion partitions
		contentFormatter.setStrategy(expansionFormattingStrategy, "__e_expansion");
		contentFormatter.setStrategy(expansionFormattingStrategy, "__e_sl_comment_in_expansion");
		contentFormatter.setStrategy(expansionFormattingStrategy, "__e_string_in_code_replacement_in_expansion");
		contentFormatter.setStrategy(expansionFormattingStrategy, "__e_string_in_code_section_in_expansion");

		return contentFormatter;
	}

	@Override
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
		// Returns null until getContentFormatter has run, and again after disposal.
		return codeFormattingStrategy;
	}

	@Override
	public DVTBaseFormattingStrategy getFormattingStrategy() {
		// The single-line comment strategy is the one returned as the general formatting strategy.
		return slCommentFormattingStrategy;
	}


	/**
	 * Configure a partitioner on a document
	 * @param document	the document to be partitioned
	 * @param partitioning	the partitioning type to set
	 */
	protected void configurePartitioner(IDocument document, String partitioning) {
		// Null documents are ignored, and documents that do not implement IDocumentExtension3 are
		// left without a partitioner.
		if (document == null) return;
		
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 ext3 = (IDocumentExtension3) document;
			// These content types are the partition names the reconciler and the formatter map to
			// handlers; the scanner's tokens select among them.
			IDocumentPartitioner partitioner =
				new FastPartitioner(
					new EFastPartitionScanner(pluginConfig),
					new String[] { IDocument.DEFAULT_CONTENT_TYPE,
							"__e_expansion",
							"__e_sl_comment",
							"__e_sv_ml_comment",
							"__e_ml_comment",
							"__e_string",
							"__e_sl_comment_in_expansion",
							"__e_string_in_code_replacement_in_expansion",
							"__e_string_in_code_section_in_expansion",});
			ext3.setDocumentPartitioner(partitioning, partitioner);
			// The partitioner is registered first and then connected, which makes it partition the
			// document's current content.
			partitioner.connect(document);
		}
	}
	
	@Override
	public void setDocumentPartitioner(IDocument document) {
		configurePartitioner(document, "__e_partitioning");
	}
	
	@Override
	public void configureDocument(IDocument document) {
		// Installs a second, separate partitioner instance with the same partition types under
		// "__cf_partitioning".
		configurePartitioner(document, "__cf_partitioning");
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	public void disposeCharacterPairMatcher() {
		// The superclass cleanup runs first, before this class releases its own listeners and
		// scanners.
		super.disposeCharacterPairMatcher();

		// The field is nulled after removal, so a repeated dispose call skips this step.
		if (propertyListener != null) {
			pluginConfig.getPlugin().getPreferenceStore()
					.removePropertyChangeListener(propertyListener);
			propertyListener = null;
		}

		if (presentationReconciler != null) {
			// Clears the damager and repairer for all nine content types that
			// getPresentationReconciler registered.
			presentationReconciler.setDamager(null,
					IDocument.DEFAULT_CONTENT_TYPE);
			presentationReconciler.setRepairer(null,
					IDocument.DEFAULT_CONTENT_TYPE);
			presentationReconciler.setDamager(null,
					"__e_expansion");
			presentationReconciler.setRepairer(null,
					"__e_expansion");
			presentationReconciler.setDamager(null,
					"__e_ml_comment");
			presentationReconciler.setRepairer(null,
					"__e_ml_comment");
			presentationReconciler.setDamager(null,
					"__e_sv_ml_comment");
			presentationReconciler.setRepairer(null,
					"__e_sv_ml_comment");
			presentationReconciler.setDamager(null,
					"__e_sl_comment");
			presentationReconciler.setRepairer(null,
					"__e_sl_comment");
			presentationReconciler.setDamager(null,
					"__e_string");
			presentationReconciler.setRepairer(null,
					"__e_string");

			presentationReconciler.setDamager(null,
					"__e_sl_comment_in_expansion");
			presentationReconciler.setRepairer(null,
					"__e_sl_comment_in_expansion");

			presentationReconciler.setDamager(null,
					"__e_string_in_code_replacement_in_expansion");
			presentationReconciler.setRepairer(null,
					"__e_string_in_code_replacement_in_expansion");

			presentationReconciler.setDamager(null,
					"__e_string_in_code_section_in_expansion");
			presentationReconciler.setRepairer(null,
					"__e_string_in_code_section_in_expansion");

			presentationReconciler = null;
		}

		// Each disposed scanner is nulled, so its getter creates a new one on next use.
		if (codeScanner != null) {
			codeScanner.dispose();
			codeScanner = null;
		}
		if (commentScanner != null) {
			commentScanner.dispose();
			commentScanner = null;
		}

		if (literalFormattingStrategy != null) {
			literalFormattingStrategy.reset();
			literalFormattingStrategy = null;
		}
		if (codeFormattingStrategy != null) {
			codeFormattingStrategy.reset();
			codeFormattingStrategy = null;
		}
		if (slCommentFormattingStrategy != null) {
			slCommentFormattingStrategy.reset();
			slCommentFormattingStrategy = null;
		}

		// After this, any newly created comment scanner receives a null project.
		editor = null;

		if (contentFormatter != null) {
			contentFormatter.unregisterPreferenceListener();
			contentFormatter = null;
		}
	}
	
	/**
	 * Supplies the configuration object used to build the code formatting strategy in
	 * getContentFormatter.
	 */
	public abstract ESourceViewerConfiguration getSourceViewerConfiguration();
}
