/*
 * Configures M-SDL editors on top of the shared DVT viewer configuration. It names the
 * partitioning and, on first request, builds one presentation reconciler that maps the code,
 * single-line comment, multi-line comment and string-literal partitions to their damagers and
 * repairers. Code and comment scanners are created lazily and then cached, so the folding limits
 * read from preferences are fixed into them at creation.
 */
package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.msdldt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.ui.editor.VlogNonRuleBasedDamagerRepairer;

/**
 * Source viewer configuration for M-SDL editors.
 * 
 *
 */
public class MSDLSourceViewerConfiguration extends DVTSourceViewerConfiguration {

	/**
	 * Leaves fEditor null, so getEditor returns null and the comment scanner is built with a null
	 * project.
	 */
	public MSDLSourceViewerConfiguration() {
		
	}

	private MSDLEditor fEditor;

	/** The MSDL code scanner */
	private MSDLCodeScanner fCodeScanner;

	/** The MSDL comment scanner */
	private MSDLCommentScanner fCommentScanner;

	/** The presentation reconciler */
	private DVTPresentationReconciler fPresentationReconciler;

	public MSDLSourceViewerConfiguration(MSDLEditor editor) {
		fEditor = editor;
	}

	public MSDLEditor getEditor() {
		return fEditor;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public void setDocumentPartitioner(IDocument document) {
		
	}

	@Override
	public void setDocumentCleaner(IDocument document) {
		
	}

	@Override
	public void configureDocument(IDocument document) {
		
	}

	@Override
	public DVTBaseFormattingStrategy getFormattingStrategy() {
		return null;
	}

	@Override
	public IContentFormatter getContentFormatter2() {
		return null;
	}

	@Override
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
		return null;
	}

	@Override
	public void configureReconciler(IDocument document) {
		
	}

	/**
	 * The folding line count matters only on the first call; later calls return the cached scanner
	 * whatever value they pass.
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
	 * Created once and reused, so the single-line and multi-line comment reconcilers share this
	 * one scanner instance.
	 */
	protected MSDLCommentScanner getMSDLCommentScanner(int nofLinesFolding) {
		if (fCommentScanner == null) {
			fCommentScanner = new MSDLCommentScanner(MSDLStyle.getInstance(), true, nofLinesFolding, isInspectView(), fEditor != null ? fEditor.getProject() : null);
			fCommentScanner.setDefaultReturnToken(MSDLStyle.getInstance().getToken("highlight.comment"));
		}
		return fCommentScanner;
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		// getPresentationReconciler passes this name to the reconciler, so highlighting follows
		// the document partitioning registered under it.
		return "__msdl_partitioning";
	}

	/**
	 * Updates the string literal token of the presentation reconciler.
	 * 
	 * @param pr the presentation reconciler
	 */
	public static void updatePresentationReconciler(
			IPresentationReconciler pr) {

		// The cast only works if a VlogNonRuleBasedDamagerRepairer was registered for the literal
		// type, as getPresentationReconciler does. Any other reconciler fails with a
		// ClassCastException.
		IToken literalToken = MSDLStyle.getInstance().getToken("highlight.string");

		((VlogNonRuleBasedDamagerRepairer) pr
				.getDamager("__msdl_literal"))
				.setToken(literalToken);
		((VlogNonRuleBasedDamagerRepairer) pr
				.getRepairer("__msdl_literal"))
				.setToken(literalToken);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {

		// Built once per configuration; later changes to the folding preferences rebuild neither
		// it nor its scanners.
		if (fPresentationReconciler == null) {

			fPresentationReconciler = new DVTPresentationReconciler();

			fPresentationReconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

			// Folding.
			int nofLines = PrefConst.getCodeFoldingNofLines();
			boolean enable = PrefConst.isCodeFoldingEnabled();
			boolean manualEnable =  PrefConst.isManualCodeFoldingEnabled();
			// Both limits are line counts, with 0 meaning off. With folding on, manual folding off
			// and 20 lines, code gets 20 and comments get 0; manual folding needs both preferences
			// on.
			int foldingEnabled = !enable ? 0 : nofLines;
			int manualFoldingEnabled = !manualEnable ? 0 : !enable ? 0 : nofLines; 
			fPresentationReconciler.setMaxLines(foldingEnabled);

			// Code
			MSDLReconciler dr = new MSDLReconciler(getMSDLCodeScanner(foldingEnabled), sourceViewer);
			fPresentationReconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
			fPresentationReconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

			// SL Comment
			dr = new MSDLReconciler(getMSDLCommentScanner(manualFoldingEnabled), sourceViewer);
			fPresentationReconciler.setDamager(dr, "__msdl_sl_comment");
			fPresentationReconciler.setRepairer(dr, "__msdl_sl_comment");

			// ML Comment
			dr = new MSDLReconciler(getMSDLCommentScanner(manualFoldingEnabled), sourceViewer);
			fPresentationReconciler.setDamager(dr, "__msdl_ml_comment");
			fPresentationReconciler.setRepairer(dr, "__msdl_ml_comment");

			// String literal
			IToken stringToken = MSDLStyle.getInstance().getToken("highlight.string");
			// updatePresentationReconciler later retrieves and casts this damager-repairer, so the
			// literal partition must keep this type.
			VlogNonRuleBasedDamagerRepairer ndr =
				new VlogNonRuleBasedDamagerRepairer(stringToken);
			fPresentationReconciler.setDamager(ndr, "__msdl_literal");
			fPresentationReconciler.setRepairer(ndr, "__msdl_literal");
		}

		return fPresentationReconciler;
	}

	/**
	 * Forwards to the shared MSDLStyle singleton, which also supplies every token used in this
	 * configuration.
	 */
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		MSDLStyle.getInstance().adaptToPreferenceChange(event);
	}

}
