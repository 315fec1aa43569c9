/*
 * Supplies the syntax-coloring setup for hover viewers by mapping each partition type from the
 * hover partitioner to a damager/repairer pair. Code, expansion and comment partitions are colored
 * token by token by lazily created scanners. String partitions get one flat style from the color
 * manager's "highlight.string" token. Each scanner is built on first request and cached, so
 * repeated getPresentationReconciler calls share the same scanner objects.
 */
package ro.evvono.edt.base.ui.editor.hover;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.ECodeScanner;
import ro.evvono.edt.base.ui.editor.ECommentScanner;
import ro.evvono.edt.base.ui.editor.EExpansionScanner;
import ro.evvono.edt.base.ui.editor.IEStyle;

public class EHoverSourceViewerConfiguration extends SourceViewerConfiguration {
	private ECodeScanner fCodeScanner;
	private EExpansionScanner fExpansionScanner;
	private ECommentScanner fCommentScanner; 
	private IEStyle fColorManager;
	private IEPluginConfig fPluginConfig;

	public EHoverSourceViewerConfiguration(IEPluginConfig pluginConfig, IEStyle colorManager) {
		super();
		fColorManager = colorManager;
		fPluginConfig = pluginConfig;
	}

	protected String fConfiguredContentType[] = { IDocument.DEFAULT_CONTENT_TYPE, "__e_expansion",
			"__e_string", IDocument.DEFAULT_CONTENT_TYPE };

	/**
	 * Returns the field array itself rather than a copy.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return fConfiguredContentType;
	}
	
	/**
	 * Built on the first call, with "highlight.default" as the token for text that no rule
	 * matches; later calls return the same instance.
	 */
	protected ECodeScanner getECodeScanner() {
		if (fCodeScanner == null) {
			fCodeScanner = new ECodeScanner(fPluginConfig, fColorManager, 0);
			fCodeScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fCodeScanner;
	}

	/**
	 * Unmatched text in an expansion partition falls back to the "highlight.exp_literal" token.
	 */
	protected EExpansionScanner getEExpansionScanner() {
		if (fExpansionScanner == null) {
			fExpansionScanner = new EExpansionScanner(fPluginConfig, fColorManager, false);
			fExpansionScanner
					.setDefaultReturnToken(fColorManager.getToken("highlight.exp_literal"));
		}
		return fExpansionScanner;
	}

	/**
	 * The comment-type partitions registered below all use this one cached scanner; isInspectView
	 * is consulted only when it is first built.
	 */
	private ECommentScanner getECommentScanner() {
		if (fCommentScanner == null) {
			fCommentScanner = new ECommentScanner(fColorManager, false, 0, isInspectView(), null);
			fCommentScanner.setDefaultReturnToken(fColorManager.getToken("highlight.comment"));
		}
		return fCommentScanner;
	}
	
	/**
	 * Returns false here; a subclass can override it, but the value only matters before the
	 * comment scanner is first created.
	 */
	protected boolean isInspectView(){
		return false;
	}
	
	/**
	 * The damagers registered here return the whole partition as the damaged region, so a
	 * partition is always recolored in full rather than from the edit point.
	 */
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {

		PresentationReconciler reconciler = new PresentationReconciler();

		EHoverSourceViewerReconciler damagerRepairer = new EHoverSourceViewerReconciler(
				getECodeScanner());
		reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);


		damagerRepairer = new EHoverSourceViewerReconciler(
				getEExpansionScanner());
		reconciler.setDamager(damagerRepairer, "__e_expansion");
		reconciler.setRepairer(damagerRepairer, "__e_expansion");
		
		damagerRepairer = new  EHoverSourceViewerReconciler(getECommentScanner());
		reconciler.setDamager(damagerRepairer, "__e_sl_comment");
		reconciler.setRepairer(damagerRepairer, "__e_sl_comment");
		
		// This instance serves both multi-line comment types registered below.
		damagerRepairer = new EHoverSourceViewerReconciler(getECommentScanner());
		reconciler.setDamager(damagerRepairer, "__e_ml_comment");
		reconciler.setRepairer(damagerRepairer, "__e_ml_comment");
		
		reconciler.setDamager(damagerRepairer, "__e_sv_ml_comment");
		reconciler.setRepairer(damagerRepairer, "__e_sv_ml_comment");
		
		// String partitions are not scanned: the whole partition takes the TextAttribute of the
		// "highlight.string" token, or stays unstyled if that token carries none.
		EHoverNonRuleBasedReconciler nonRuleDamagerRepairer = new EHoverNonRuleBasedReconciler(fColorManager,"highlight.string");
		reconciler.setDamager(nonRuleDamagerRepairer, "__e_string");
		reconciler.setRepairer(nonRuleDamagerRepairer, "__e_string");

		damagerRepairer = new  EHoverSourceViewerReconciler(getECommentScanner());
		reconciler.setDamager(damagerRepairer, "__e_sl_comment_in_expansion");
		reconciler.setRepairer(damagerRepairer, "__e_sl_comment_in_expansion");
		
		nonRuleDamagerRepairer = new EHoverNonRuleBasedReconciler(fColorManager,"highlight.string");
		reconciler.setDamager(nonRuleDamagerRepairer, "__e_string_in_code_replacement_in_expansion");
		reconciler.setRepairer(nonRuleDamagerRepairer, "__e_string_in_code_replacement_in_expansion");

		nonRuleDamagerRepairer = new EHoverNonRuleBasedReconciler(fColorManager,"highlight.string");
		reconciler.setDamager(nonRuleDamagerRepairer, "__e_string_in_code_section_in_expansion");
		reconciler.setRepairer(nonRuleDamagerRepairer, "__e_string_in_code_section_in_expansion");

		return reconciler;
	}
}
