/*
 * Adapts the shared content formatter to this language: it supplies its own model, wraps each
 * scanning pass in a language-specific scanner that forwards to a stock delegate, and maps
 * document partition types to formatter transform states. Each create method builds the wrapper
 * first and then gives it a delegate. Most delegates also receive the wrapper back, so the two
 * hold references to each other.
 */
package ro.evvono.edt.base.ui.editor.formatter;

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

public class EContentFormatter extends DVTContentFormatter {
	public EContentFormatter(DVTSourceViewerConfiguration configuration) {
		super(configuration, false, true, true, false);
	}

	/**
	 * Supplies an ECFModel built with the same reformat flag and end-of-line value that the
	 * superclass passes in.
	 */
	@Override
	protected CFModel newModel(boolean reformat, int eol) {
		return new ECFModel(reformat, eol);
	}

	@Override
	protected ICFTokenScanner createTabIndentScanner(final CFModel model) {
		// Preprocessor-aware scanner: tokens inside skipped regions reach the superclass for state
		// tracking but are never indented by the strategy.
		ECFPreprocScanner sc = new ECFPreprocScanner(model) {
			@Override
			public void processToken(CFToken token) {
				// The superclass handles the token first, so its processing is done before
				// isActive is checked and before any indentation is applied.
				super.processToken(token);
				if (isActive()) {
					return;
				}
				strategy.indentTokenInModel(model, token);
			}
		};
		// This delegate is built from the model alone, unlike the delegates below, which also
		// receive the wrapper.
		sc.setDelegate(new CFTokenScanner(model));
		return sc;
	}

	@Override
	protected ICFIndentScannerImpl createIndentScanner(final CFModel model) {
		ECFIndentScanner sc = new ECFIndentScanner(model);
		// The delegate gets the wrapper itself, and setDelegate completes the two-way link before
		// the scanner is returned.
		sc.setDelegate(new CFIndentScanner(model, sc));
		return sc;
	}

	@Override
	protected ICFVParenTokenScannerImpl createVerticalParenScanner(final CFModel model) {
		ECFVParenScanner sc = new ECFVParenScanner(model);
		sc.setDelegate(new CFVParenScanner(model, sc));
		return sc;
	}

	@Override
	protected ICFVTokenScannerImpl createVerticalScanner(final CFModel model) {
		ECFVScanner sc = new ECFVScanner(model);
		sc.setDelegate(new CFVScanner(model, sc));
		return sc;
	}

	@Override
	protected ICFTokenScanner createBeginIndentationScanner(final CFModel model) {
		ECFBeginIndentationTokenScanner sc = new ECFBeginIndentationTokenScanner(model);
		sc.setDelegate(new CFBeginIndentScanner(model, sc));
		return sc;
	}

	@Override
	protected TRANSFORM_STATE getTransformState(TypedPosition pos) {
		// A null position, the default content type and any unrecognized type all resolve to CODE.
		if (pos == null) {
			return TRANSFORM_STATE.CODE;
		}
		String type = pos.getType();
		if (IDocument.DEFAULT_CONTENT_TYPE.equals(type)) {
			return TRANSFORM_STATE.CODE;
		}

		if ("__e_sl_comment".equals(type)) {
			return TRANSFORM_STATE.SL_COMMENT;
		}
		// Both multi-line comment partition types share ML_COMMENT.
		if ("__e_sv_ml_comment".equals(type)) {
			return TRANSFORM_STATE.ML_COMMENT;
		}
		if ("__e_ml_comment".equals(type)) {
			return TRANSFORM_STATE.ML_COMMENT;
		}
		if ("__e_string".equals(type)) {
			return TRANSFORM_STATE.STRING;
		}
		// An expansion body counts as code, but comments and strings nested in an expansion keep
		// their own states, so "__e_sl_comment_in_expansion" gives SL_COMMENT.
		if ("__e_expansion".equals(type)) {
			return TRANSFORM_STATE.CODE;
		}
		if ("__e_sl_comment_in_expansion".equals(type)) {
			return TRANSFORM_STATE.SL_COMMENT;
		}
		if ("__e_string_in_code_replacement_in_expansion".equals(type)) {
			return TRANSFORM_STATE.STRING;
		}
		if ("__e_string_in_code_section_in_expansion".equals(type)) {
			return TRANSFORM_STATE.STRING;
		}
		return TRANSFORM_STATE.CODE;
	}
}
