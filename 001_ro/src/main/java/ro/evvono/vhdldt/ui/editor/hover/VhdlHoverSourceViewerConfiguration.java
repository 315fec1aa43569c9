/*
 * Tells a hover source viewer how to colour VHDL text. Each partition type is mapped to a damager
 * and repairer. Plain code, PSL code and both comment kinds use rule-based scanners wrapped in
 * EHoverSourceViewerReconciler. Literals are styled as one whole-partition "highlight.string"
 * range by VhdlHoverNonRuleBasedReconciler. Scanners are built on first use and kept in fields, so
 * later reconcilers reuse the same instances.
 */
package ro.evvono.vhdldt.ui.editor.hover;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import ro.evvono.edt.base.ui.editor.hover.EHoverSourceViewerReconciler;
import ro.evvono.vhdldt.ui.editor.VhdlCodeScanner;
import ro.evvono.vhdldt.ui.editor.VhdlCommentScanner;
import ro.evvono.vhdldt.ui.editor.VhdlPslCodeScanner;
import ro.evvono.vhdldt.ui.editor.VhdlStyle;

public class VhdlHoverSourceViewerConfiguration extends SourceViewerConfiguration {

	private VhdlCodeScanner fCodeScanner;
	private VhdlCodeScanner fPslCodeScanner;
	private VhdlCommentScanner fCommentScanner;

	private VhdlStyle fColorManager;

	public VhdlHoverSourceViewerConfiguration(VhdlStyle colorManager) {
		super();
		fColorManager = colorManager;
	}

	/*
	 * @see SourceViewerConfiguration#getConfiguredContentTypes
	 */
	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Must list the same content types as the partitioner in
		// VhdlHoverSourceInformationPresenter.
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, "__vhdl_psl_code", "__vhdl_literal",
				"__vhdl_sl_comment", "__vhdl_ml_comment", };
	}

	/**
	 * Built lazily on first call and cached, so every later call returns the same scanner.
	 */
	protected VhdlCodeScanner getCodeScanner() {
		if (fCodeScanner == null) {
			fCodeScanner = new VhdlCodeScanner(fColorManager, 0);
			// Text that no scanner rule matches gets the "highlight.default" token.
			fCodeScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fCodeScanner;
	}

	protected VhdlCodeScanner getPslCodeScanner() {
		if (fPslCodeScanner == null) {
			// A VhdlPslCodeScanner fits the VhdlCodeScanner field because it is a subtype, so it
			// shares the base code scanner's default-token setup.
			fPslCodeScanner = new VhdlPslCodeScanner(fColorManager, 0);
			fPslCodeScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fPslCodeScanner;
	}

	protected VhdlCommentScanner getCommentScanner() {
		if (fCommentScanner == null) {
			fCommentScanner = new VhdlCommentScanner(fColorManager, false, 0, false, null);
			fCommentScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fCommentScanner;
	}

	/*
	 * @see SourceViewerConfiguration#getPresentationReconciler(ISourceViewer)
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

		PresentationReconciler reconciler = new PresentationReconciler();

		EHoverSourceViewerReconciler dr = new EHoverSourceViewerReconciler(getCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Single-line and multi-line comments get separate reconciler wrappers, but both wrap the
		// same cached comment scanner.
		dr = new EHoverSourceViewerReconciler(getCommentScanner());
		reconciler.setDamager(dr, "__vhdl_sl_comment");
		reconciler.setRepairer(dr, "__vhdl_sl_comment");

		dr = new EHoverSourceViewerReconciler(getCommentScanner());
		reconciler.setDamager(dr, "__vhdl_ml_comment");
		reconciler.setRepairer(dr, "__vhdl_ml_comment");
		
		dr = new EHoverSourceViewerReconciler(getPslCodeScanner());
		reconciler.setDamager(dr, "__vhdl_psl_code");
		reconciler.setRepairer(dr, "__vhdl_psl_code");

		// Literal partitions use no scanner; the whole partition gets the "highlight.string"
		// token's attribute.
		VhdlHoverNonRuleBasedReconciler ndr = new VhdlHoverNonRuleBasedReconciler(fColorManager, "highlight.string");
		reconciler.setDamager(ndr, "__vhdl_literal");
		reconciler.setRepairer(ndr, "__vhdl_literal");

		return reconciler;
	}

}
