/*
 * Builds the PSS formatting pipeline for the shared content formatter. It supplies a PSS model,
 * and for each scanner pass it pairs a PSS listener with a generic scanner over the same model,
 * linking them through setCFTokenScanner. The tab-indent and capitalization passes subclass the
 * preprocessor scanner inline and call the inherited strategy for each token outside active
 * regions. getTransformState maps the partition type of the first position to the state that
 * decides whether text is formatted as code, comment or string.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import org.eclipse.jface.text.TypedPosition;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFBeginIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVParenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class PSSContentFormatter extends DVTContentFormatter {

    public PSSContentFormatter(DVTSourceViewerConfiguration sourceViewerConfiguration) {
        super(sourceViewerConfiguration, true, true, false, true);
    }

    @Override
    protected CFModel newModel(boolean indentFirstLine, int firstLineIndent) {
        return new PSSCFModel(indentFirstLine, firstLineIndent);
    }

    @Override
    protected ICFTokenScanner createTabIndentScanner(CFModel model) {
        // Tokens inside preprocessor regions are skipped for tab indentation; super.processToken
        // must run first so isActive reflects the current token.
        PSSCFPreprocScanner result = new PSSCFPreprocScanner(model) {
            @Override
            public void processToken(CFToken token) {
                super.processToken(token);
                if (this.isActive()) {
                    return;
                }
                // strategy is the inherited formatting strategy, and it indents the token in the
                // model.
                strategy.indentTokenInModel(model, token);
            }
        };

        // This plain CFTokenScanner is built without the listener, unlike the indent and vertical
        // passes below, so setCFTokenScanner is the only link between them.
        CFTokenScanner cfTokenScanner = new CFTokenScanner(model);

        result.setCFTokenScanner(cfTokenScanner);

        return result;
    }

    @Override
    protected ICFTokenScanner createCapitalizeScanner(CFModel model) {
        PSSCFPreprocScanner result = new PSSCFPreprocScanner(model) {
            @Override
            public void processToken(CFToken token) {
                super.processToken(token);
                if (this.isActive()) {
                    return;
                }
                // Same filtering as the tab-indent pass, but each token outside active regions
                // gets capitalization applied instead of indentation.
                strategy.applyCapitalization(model, token);
            }
        };

        CFTokenScanner cfTokenScanner = new CFTokenScanner(model);

        result.setCFTokenScanner(cfTokenScanner);

        return result;
    }

    @Override
    protected ICFIndentScannerImpl createIndentScanner(CFModel model) {
        PSSCFIndentScanner result = new PSSCFIndentScanner(model);
        // The scanner receives the listener in its constructor, and the listener receives the
        // scanner back, so each can call the other during the pass.
        CFIndentScanner cfIndentScanner = new CFIndentScanner(model, result);
        result.setCFTokenScanner(cfIndentScanner);
        return result;
    }

    @Override
    protected ICFVParenTokenScannerImpl createVerticalParenScanner(CFModel model) {
        PSSCFVParenScanner result = new PSSCFVParenScanner(model);
        // The paren pass follows the same two-way wiring with a CFVParenScanner.
        CFVParenScanner cfScopeScanner = new CFVParenScanner(model, result);
        result.setCFTokenScanner(cfScopeScanner);
        return result;
    }

    @Override
    protected ICFVTokenScannerImpl createVerticalScanner(CFModel model) {
        PSSCFVScanner result = new PSSCFVScanner(model);
        // PSSCFVScanner casts the scanner it is given to CFVScanner, so it needs exactly this kind
        // of scanner.
        CFVScanner cfVScanner = new CFVScanner(model, result);
        result.setCFTokenScanner(cfVScanner);
        return result;
    }

    @Override
    protected ICFVTokenScannerImpl createVerticalRegExScanner(CFModel model) {
        PSSCFVScanner result = new PSSCFVScanner(model);
        // Reuses PSSCFVScanner with a regex scanner. Because setCFTokenScanner casts to
        // CFVScanner, this relies on CFVRegExScanner being assignable to CFVScanner.
        CFVRegExScanner cfScanner = new CFVRegExScanner(model, result);
        result.setCFTokenScanner(cfScanner);
        return result;
    }

    @Override
    protected ICFTokenScanner createBeginIndentationScanner(CFModel model) {
        PSSCFBeginIndentationTokenScanner result = new PSSCFBeginIndentationTokenScanner(model);
        // Same two-way wiring, with a begin-indent scanner.
        CFBeginIndentScanner cfIndentScanner = new CFBeginIndentScanner(model, result);
        result.setCFTokenScanner(cfIndentScanner);
        return result;
    }

    @Override
    protected TRANSFORM_STATE getTransformState(TypedPosition firstTypedPosition) {
        // With no typed position the text is formatted as code.
        if (firstTypedPosition == null) {
            return TRANSFORM_STATE.CODE;
        }

        String type = firstTypedPosition.getType();

        // The default partition and escaped ids are formatted as code, and the two comment types
        // map to their own states. Literals and expansions both map to STRING, and any type not
        // listed falls back to CODE.
        if ("__dftl_partition_content_type".equals(type)) {
            return TRANSFORM_STATE.CODE;
        } else if ("__pss_escaped_id".equals(type)) {
            return TRANSFORM_STATE.CODE;
        } else if ("__pss_sl_comment".equals(type)) {
            return TRANSFORM_STATE.SL_COMMENT;
        } else if ("__pss_ml_comment".equals(type)) {
            return TRANSFORM_STATE.ML_COMMENT;
        } else if ("__pss_literal".equals(type)) {
            return TRANSFORM_STATE.STRING;
        } else if ("__pss_expansion".equals(type)) {
            return TRANSFORM_STATE.STRING;
        } else {
            return TRANSFORM_STATE.CODE;
        }

    }

}
