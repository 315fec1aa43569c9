/*
 * Configures a source viewer for coloring MSDL in hovers. It declares the partition content types
 * and builds a presentation reconciler that sends code partitions to a code scanner, both comment
 * partitions to a comment scanner, and string literals to a one-style reconciler. Scanners are
 * created on first use and kept for the life of the configuration. Text that no rule matches gets
 * the "highlight.default" token.
 */
package ro.evvono.msdldt.ui.editor.hover;

import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;

import ro.evvono.edt.base.ui.editor.hover.EHoverSourceViewerReconciler;
import ro.evvono.msdldt.ui.editor.MSDLCodeScanner;
import ro.evvono.msdldt.ui.editor.MSDLCommentScanner;
import ro.evvono.msdldt.ui.editor.MSDLStyle;

/**
 * MSDL source viewer configuration object
 */
public class MSDLHoverSourceViewerConfiguration extends SourceViewerConfiguration {
	/**
	 * Code scanner
	 */
	private MSDLCodeScanner fCodeScanner;
	/**
	 * Comment scanner
	 */
	private MSDLCommentScanner fCommentScanner;
	/**
	 * Color provider manager
	 */
	private MSDLStyle fColorManager;
	
	/**
	 * MSDL Hover source viewer configuration constructor
	 *
	 * @param colorManager
	 */
	public MSDLHoverSourceViewerConfiguration(MSDLStyle colorManager) {
		super();
		fColorManager = colorManager;
	}
	
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] {
				"__dftl_partition_content_type",
				"__msdl_literal",
				"__msdl_literal_interpol",
				"__msdl_sl_comment",			
				"__msdl_ml_comment"
			};
			
	}
	protected MSDLCodeScanner getCodeScanner() {
		// The first call creates the scanner with a normal style; later calls return that same
		// object.
		if (fCodeScanner == null) {
			fCodeScanner = new MSDLCodeScanner(fColorManager, SWT.NORMAL);
			fCodeScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fCodeScanner;
	}
	protected MSDLCommentScanner getCommentScanner() {
		if (fCommentScanner == null) {
			fCommentScanner = new MSDLCommentScanner(fColorManager, false, SWT.NORMAL, false, null);
			fCommentScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
		}
		return fCommentScanner;
	}
	
	/**
	 * A new reconciler is built on each call, but the scanners inside it are the cached ones.
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// code
		EHoverSourceViewerReconciler dr = new EHoverSourceViewerReconciler(getCodeScanner());
		reconciler.setDamager(dr, "__dftl_partition_content_type" );
		reconciler.setRepairer(dr, "__dftl_partition_content_type" );

		// single line comments
		dr = new EHoverSourceViewerReconciler(getCommentScanner());
		reconciler.setDamager(dr, "__msdl_sl_comment");
		reconciler.setRepairer(dr, "__msdl_sl_comment");
		
		// multi line comments
		dr = new EHoverSourceViewerReconciler(getCommentScanner());
		reconciler.setDamager(dr, "__msdl_ml_comment");
		reconciler.setRepairer(dr, "__msdl_ml_comment");
		
		// String literals are painted entirely with the "highlight.string" style instead of being
		// scanned token by token.
		MSDLHoverNonRuleBasedReconciler ndr = new MSDLHoverNonRuleBasedReconciler(this.fColorManager,
				"highlight.string");
		reconciler.setDamager(ndr, "__msdl_literal" );
		reconciler.setRepairer(ndr, "__msdl_literal" );
		
		return reconciler;
	}

}
