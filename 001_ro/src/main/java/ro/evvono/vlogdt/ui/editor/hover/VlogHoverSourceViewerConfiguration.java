/*
 * Describes how the hover viewer colors text. Default content goes through the code scanner, both
 * comment kinds go through the comment scanner, and literals and escaped identifiers each get one
 * flat color from the non-rule-based reconciler. Scanners are built on first use and then kept for
 * this configuration, with the "highlight.default" token for text no scanner rule matches. A new
 * presentation reconciler is built on each call to getPresentationReconciler.
 */
package ro.evvono.vlogdt.ui.editor.hover;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import ro.evvono.vlogdt.ui.editor.VlogCodeScanner;
import ro.evvono.vlogdt.ui.editor.VlogCommentScanner;
import ro.evvono.vlogdt.ui.editor.VlogStyle;

public class VlogHoverSourceViewerConfiguration extends SourceViewerConfiguration {
    private VlogCodeScanner fCodeScanner;
    private VlogCommentScanner fCommentScanner;
    private VlogStyle fColorManager;

    public VlogHoverSourceViewerConfiguration(VlogStyle p_colorManager) {
        fColorManager = p_colorManager;
    }

    @Override
    public String[] getConfiguredContentTypes(ISourceViewer p_sourceViewer) {
        // These must be the same partition names the presenter's partitioner emits, each paired
        // with a damager and repairer below.
        return new String[] {IDocument.DEFAULT_CONTENT_TYPE, "__vlog_escaped_id",
                "__vlog_literal",
                "__vlog_ml_comment", "__vlog_sl_comment"};
    }

    protected VlogCodeScanner getCodeScanner() {
        if (fCodeScanner == null) {
            fCodeScanner = new VlogCodeScanner(fColorManager, 0, false, true);
            // Text the scanner's rules do not match is returned with this token rather than left
            // without a style.
            fCodeScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
        }
        return fCodeScanner;
    }

    protected VlogCommentScanner getCommentScanner() {
        if (fCommentScanner == null) {
            fCommentScanner = new VlogCommentScanner(fColorManager, false, 0, false, null);
            fCommentScanner.setDefaultReturnToken(fColorManager.getToken("highlight.default"));
        }
        return fCommentScanner;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer p_sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();

        // One object serves as both damager and repairer, so damage and repair for a partition use
        // the same scanner.
        VlogHoverSourceViewerReconciler dr = new VlogHoverSourceViewerReconciler(getCodeScanner());
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

        VlogHoverSourceViewerReconciler slCommentDr = new VlogHoverSourceViewerReconciler(getCommentScanner());
        reconciler.setDamager(slCommentDr, "__vlog_sl_comment");
        reconciler.setRepairer(slCommentDr, "__vlog_sl_comment");

        // This shares the comment scanner instance with the single-line comment reconciler,
        // because getCommentScanner returns the cached one.
        VlogHoverSourceViewerReconciler mlCommentDr = new VlogHoverSourceViewerReconciler(getCommentScanner());
        reconciler.setDamager(mlCommentDr, "__vlog_ml_comment");
        reconciler.setRepairer(mlCommentDr, "__vlog_ml_comment");

        // Literals are not scanned; the whole partition takes the color stored under
        // "highlight.string".
        VlogHoverNonRuleBasedReconciler literalDr = new VlogHoverNonRuleBasedReconciler(fColorManager, "highlight.string");
        reconciler.setDamager(literalDr, "__vlog_literal");
        reconciler.setRepairer(literalDr, "__vlog_literal");

        // Escaped identifiers likewise get the single color stored under "highlight.escaped_id".
        VlogHoverNonRuleBasedReconciler escapedIdDr = new VlogHoverNonRuleBasedReconciler(fColorManager, "highlight.escaped_id");
        reconciler.setDamager(escapedIdDr, "__vlog_escaped_id");
        reconciler.setRepairer(escapedIdDr, "__vlog_escaped_id");

        return reconciler;
    }
}
