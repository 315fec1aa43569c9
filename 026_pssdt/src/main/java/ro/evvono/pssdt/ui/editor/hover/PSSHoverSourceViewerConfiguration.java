/*
 * Configures the viewer used to colour PSS text inside hovers. Default code and both comment kinds
 * go to scanner-driven reconcilers, while string literals get one fixed style. All colours come
 * from the PSSStyle passed in. Scanners are created on first use and then kept for the life of the
 * configuration.
 */
package ro.evvono.pssdt.ui.editor.hover;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;

import ro.evvono.edt.base.ui.editor.hover.EHoverSourceViewerReconciler;
import ro.evvono.pssdt.ui.editor.PSSCodeScanner;
import ro.evvono.pssdt.ui.editor.PSSCommentScanner;
import ro.evvono.pssdt.ui.editor.PSSStyle;

public class PSSHoverSourceViewerConfiguration extends SourceViewerConfiguration  {

	private PSSCodeScanner fCodeScanner;
	private PSSCommentScanner fCommentScanner;
	private PSSStyle fColorManager;

	public PSSHoverSourceViewerConfiguration(PSSStyle colorManager) {
		fColorManager = colorManager;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, //
				"__pss_literal", //
				"__pss_expansion", //
				"__pss_escaped_id", //
				"__pss_sl_comment", //
				"__pss_ml_comment" //
		};
	}

	/**
	 * The scanner is created on first call and cached. Text that matches none of its rules falls
	 * back to the "highlight.default" token.
	 */
	protected PSSCodeScanner getCodeScanner() {
		if (fCodeScanner == null) {
			fCodeScanner = new PSSCodeScanner(fColorManager, SWT.NORMAL);
			fCodeScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fCodeScanner;
	}

	/**
	 * The scanner is cached too, so the single-line and multi-line comment reconcilers both end up
	 * using this same scanner instance.
	 */
	protected PSSCommentScanner getCommentScanner() {
		if (fCommentScanner == null) {
			fCommentScanner = new PSSCommentScanner(fColorManager, false, SWT.NORMAL, false, null);
			fCommentScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fCommentScanner;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		// A new reconciler is built on every call, but it wraps the cached scanners.
		PresentationReconciler pr = new PresentationReconciler();

		// For sourcecode
		EHoverSourceViewerReconciler dr = new EHoverSourceViewerReconciler(getCodeScanner());
		pr.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		pr.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// For single-line comments
		dr = new EHoverSourceViewerReconciler(getCommentScanner());
		pr.setDamager(dr, "__pss_sl_comment");
		pr.setRepairer(dr, "__pss_sl_comment");

		// For multi-line comments
		dr = new EHoverSourceViewerReconciler(getCommentScanner());
		pr.setDamager(dr, "__pss_ml_comment");
		pr.setRepairer(dr, "__pss_ml_comment");

		// For String literals
		PSSHoverNonRuleBasedReconciler ndr = new PSSHoverNonRuleBasedReconciler(fColorManager, "highlight.string");
		pr.setDamager(ndr, "__pss_literal");
		pr.setRepairer(ndr, "__pss_literal");

		return pr;
	}

}
