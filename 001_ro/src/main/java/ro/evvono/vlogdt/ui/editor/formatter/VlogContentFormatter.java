/*
 * Builds the Verilog formatter on top of the shared content formatter. newModel supplies a
 * VlogCFModel, and each create method builds a two-layer scanner: the Verilog scanner is returned
 * as the outer object and a generic base scanner is set as its delegate. In most pairs the base
 * scanner also receives the Verilog scanner through its constructor, so the two are linked both
 * ways before the pair is returned. getTransformState maps the partition type of the previous
 * region to the state in which formatting resumes.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import org.eclipse.jface.text.IDocument;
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

public class VlogContentFormatter extends DVTContentFormatter {

	public VlogContentFormatter(DVTSourceViewerConfiguration sourceViewerConfig) {
		super(sourceViewerConfig, false, true, false, true);
	}
	
	@Override
	protected CFModel newModel(boolean top_level, int inside_init) {
		return new VlogCFModel(top_level, inside_init);
	}
	
	@Override
	protected ICFTokenScanner createCapitalizeScanner(CFModel model) {
		// The anonymous subclass lets the preprocessor scanner handle each token first; if it then
		// reports itself active, capitalization is skipped for that token, otherwise the strategy
		// capitalizes it.
		VlogCFPreprocScanner preprocScanner = new VlogCFPreprocScanner(model) {
			@Override
			public void processToken(CFToken token) {
				super.processToken(token);
				if (isActive()) {
					return;
				}
				// otherwise apply the usual token handling
				strategy.applyCapitalization(model, token);
			}
		};
		CFTokenScanner scannerImpl = new CFTokenScanner(model);
		// The generic CFTokenScanner handles what the preprocessor scanner delegates; unlike most
		// pairs here, it is not given the outer scanner back.
		preprocScanner.setDelegate(scannerImpl);
		return preprocScanner;
	}

	@Override
	protected ICFIndentScannerImpl createIndentScanner(CFModel model) {
		VlogCFIndentScanner vlogScanner = new VlogCFIndentScanner(model);
		// The base indent scanner is built with the Verilog scanner so it can call back into it,
		// and setDelegate closes the loop; both links must exist before the pair is handed out.
		CFIndentScanner scannerImpl = new CFIndentScanner(model, vlogScanner);
		vlogScanner.setDelegate(scannerImpl);
		return vlogScanner;
	}
	
	@Override
	protected ICFTokenScanner createStandaloneCommentScanner(CFModel model) {
		// Same preprocessor-plus-generic pair as the capitalize scanner, but without the
		// capitalization override.
		VlogCFPreprocScanner preprocScannerImpl = new VlogCFPreprocScanner(model);
		CFTokenScanner scannerImpl = new CFTokenScanner(model);
		preprocScannerImpl.setDelegate(scannerImpl);
		return preprocScannerImpl; 
	}
	
	@Override
	protected ICFVParenTokenScannerImpl createVerticalParenScanner(CFModel model) {
		VlogCFVParenScanner scanner = new VlogCFVParenScanner(model);
		CFVParenScanner scannerImpl = new CFVParenScanner(model, scanner);
		scanner.setDelegate(scannerImpl);
		return scanner; // the topmost impl !!
	}
	
	@Override
	protected ICFVTokenScannerImpl createVerticalScanner(CFModel model) {
		VlogCFVScanner scanner = new VlogCFVScanner(model);
		CFVScanner pinnerImpl = new CFVScanner(model, scanner);
		scanner.setDelegate(pinnerImpl);
		return scanner; // the topmost impl !!
	}
	
	@Override
	protected ICFVTokenScannerImpl createVerticalRegExScanner(CFModel model) {
		// Same outer VlogCFVScanner type as createVerticalScanner, but backed by the regex-based
		// base scanner instead of CFVScanner.
		VlogCFVScanner scanner = new VlogCFVScanner(model);
		CFVRegExScanner pinnerImpl = new CFVRegExScanner(model, scanner);
		scanner.setDelegate(pinnerImpl);
		return scanner; // the topmost impl !!
	}
	
	@Override
	protected ICFIndentScannerImpl createNLAfterScanner(CFModel model) {
		// The newline-after pass reuses CFIndentScanner as its base, as do the indent and both
		// whitespace passes.
		VlogCFNLAfterTokenScanner nlAfterScanner = new VlogCFNLAfterTokenScanner(model);
		CFIndentScanner indentScannerImpl = new CFIndentScanner(model, nlAfterScanner);
		nlAfterScanner.setDelegate(indentScannerImpl);
		return nlAfterScanner; // the topmost impl !!
	}
	
	@Override
	protected ICFTokenScanner createBeginIndentationScanner(CFModel model) {
		VlogCFBeginIndentationTokenScanner beginIndentScanner = new VlogCFBeginIndentationTokenScanner(model);
		CFBeginIndentScanner beginIndentScannerImpl = new CFBeginIndentScanner(model, beginIndentScanner);
		beginIndentScanner.setDelegate(beginIndentScannerImpl);
		return beginIndentScanner;
	}
	
	@Override
	protected ICFTokenScanner createWhitespaceBeforeScanner(CFModel model) {
		VlogCFAddWhitespaceBeforeTokenScanner scanner = new VlogCFAddWhitespaceBeforeTokenScanner(model);
		CFIndentScanner scannerImpl = new CFIndentScanner(model, scanner);
		scanner.setDelegate(scannerImpl);
		return scanner;
	}
	
	@Override
	protected ICFTokenScanner createWhitespaceAfterScanner(CFModel model) {
		VlogCFAddWhitespaceAfterTokenScanner scanner = new VlogCFAddWhitespaceAfterTokenScanner(model);
		CFIndentScanner scannerImpl = new CFIndentScanner(model, scanner);
		scanner.setDelegate(scannerImpl);
		return scanner;
	}
	
	@Override
	protected DVTContentFormatter.TRANSFORM_STATE getTransformState(TypedPosition previous) {
		// A missing previous region, default content and any unrecognized type all resume in CODE;
		// for example, a region typed __vlog_ml_comment resumes in ML_COMMENT.
		if (previous == null) {
			return TRANSFORM_STATE.CODE;
		}
		
		String partType = previous.getType();
		if (IDocument.DEFAULT_CONTENT_TYPE.equals(partType)) {
			return TRANSFORM_STATE.CODE;
		}
		if ("__vlog_sl_comment".equals(partType)) {
			return TRANSFORM_STATE.SL_COMMENT;
		}
		if ("__vlog_ml_comment".equals(partType)) {
			return TRANSFORM_STATE.ML_COMMENT;
		}
		if ("__vlog_literal".equals(partType)) {
			return TRANSFORM_STATE.STRING;
		}
		if ("__vlog_escaped_id".equals(partType)) {
			return TRANSFORM_STATE.ESCAPED_ID;
		}
		return TRANSFORM_STATE.CODE;
	}
}
