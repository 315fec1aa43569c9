/*
 * Connects the shared content formatter to VHDL: it builds the VHDL formatting model and, for each
 * formatting pass, a VHDL scanner whose delegate is a generic scanner from the shared framework.
 * Most delegates are built with the VHDL scanner as a constructor argument, so the two refer to
 * each other and are wired before the pair is returned. getTransformState maps document partition
 * types to the kind of text being formatted, so comments and literals are kept apart from code.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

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

/**
 * Content formatter for VHDL sources. Creates the VHDL formatting model and
 * the VHDL specific token scanners, and maps document partitions to
 * transform states.
 */
public class VhdlContentFormatter extends DVTContentFormatter {

	/**
	 * The constructor of the class.
	 */
	public VhdlContentFormatter(DVTSourceViewerConfiguration configuration) {
		super(configuration, true, false, true, true);
	}

	@Override
	protected CFModel newModel(boolean docProcessing, int initialLines) {
		return new VhdlCFModel(docProcessing, initialLines);
	}

	@Override
	protected ICFTokenScanner createTabIndentScanner(final CFModel model) {
		// Anonymous subclass: the preprocessing scanner handles each token first, and the
		// indentation strategy runs only for tokens seen while isActive() is false.
		VhdlCFPreprocScanner scanner = new VhdlCFPreprocScanner(model) {
			@Override
			public void processToken(CFToken token) {
				super.processToken(token);
				if (isActive())
					return;
				// Reached only after super.processToken has run, so the preprocessor state already
				// reflects this token before the handler sees it.
				strategy.indentTokenInModel(model, token);
			};
		};

		// delegate normal scanning to the default class
		scanner.setDelegate( new CFTokenScanner(model) );
		return scanner;
	}

	@Override
	protected ICFTokenScanner createCapitalizeScanner(final CFModel model) {
		VhdlCFPreprocScanner scanner = new VhdlCFPreprocScanner(model) {
			@Override
			public void processToken(CFToken token) {
				// Same order as the tab indent scanner: the inherited handling runs first, then
				// isActive() decides whether capitalization is skipped for this token.
				super.processToken(token);
				if (isActive())
					return;
				strategy.applyCapitalization(model, token);
			};
		};

		// delegate normal scanning to the default class
		scanner.setDelegate( new CFTokenScanner(model) );
		return scanner;
	}

	@Override
	protected ICFIndentScannerImpl createIndentScanner(CFModel model) {
		VhdlCFIndentScanner scanner = new VhdlCFIndentScanner(model);
		// The delegate gets the VHDL scanner back as its second argument, so the delegate can call
		// into the VHDL scanner it serves.
		scanner.setDelegate( new CFIndentScanner(model, scanner) );
		return scanner;
	}

	@Override
	protected ICFVParenTokenScannerImpl createVerticalParenScanner(CFModel model) {
		VhdlCFVParenScanner scanner = new VhdlCFVParenScanner(model);
		scanner.setDelegate( new CFVParenScanner(model, scanner) );

		return scanner;
	}

	@Override
	protected ICFVTokenScannerImpl createVerticalScanner(CFModel model) {
		VhdlCFVScanner vScanner = new VhdlCFVScanner(model);
		vScanner.setDelegate( new CFVScanner(model, vScanner) );
		return vScanner;
	}

	@Override
	protected ICFVTokenScannerImpl createVerticalRegExScanner(CFModel model) {
		// Uses the same VHDL vertical scanner class as createVerticalScanner; only the delegate
		// differs, here the regular-expression based vertical scanner.
		VhdlCFVScanner vScanner = new VhdlCFVScanner(model);
		vScanner.setDelegate( new CFVRegExScanner(model, vScanner) );
		return vScanner;
	}

	@Override
	protected ICFTokenScanner createBeginIndentationScanner(CFModel model) {
		VhdlCFBeginIndentationTokenScanner beginIndentScanner =
			new VhdlCFBeginIndentationTokenScanner(model);
		beginIndentScanner.setDelegate( new CFBeginIndentScanner(model, beginIndentScanner) );
		return beginIndentScanner;
	}

	@Override
	protected ICFTokenScanner createWhitespaceBeforeScanner(CFModel model) {
		VhdlCFAddWhitespaceBeforeTokenScanner addBefore = new VhdlCFAddWhitespaceBeforeTokenScanner(model);
		// The whitespace-before pass reuses the generic indent scanner as its delegate, wired back
		// to this VHDL scanner.
		addBefore.setDelegate( new CFIndentScanner(model, addBefore) );
		return addBefore;
	}

	@Override
	protected ICFTokenScanner createWhitespaceAfterScanner(CFModel model) {
		VhdlCFAddWhitespaceAfterTokenScanner addAfter = new VhdlCFAddWhitespaceAfterTokenScanner(model);
		// Mirrors createWhitespaceBeforeScanner, with the whitespace-after scanner in the VHDL
		// role.
		addAfter.setDelegate( new CFIndentScanner(model, addAfter) );
		return addAfter;
	}

	@Override
	protected TRANSFORM_STATE getTransformState(TypedPosition pos) {
		// A missing position is treated like the default partition and formatted as code.
		if(pos == null) {
			return TRANSFORM_STATE.CODE;
		}

		String type = pos.getType();

		if (IDocument.DEFAULT_CONTENT_TYPE.equals(type)) {
			return TRANSFORM_STATE.CODE;
		}

		// PSL code partitions get the same state as single-line comments: both "__vhdl_psl_code"
		// and "__vhdl_sl_comment" yield SL_COMMENT.
		if ("__vhdl_psl_code".equals(type)) {
			return TRANSFORM_STATE.SL_COMMENT;
		}
		if ("__vhdl_sl_comment".equals(type)) {
			return TRANSFORM_STATE.SL_COMMENT;
		}

		if ("__vhdl_ml_comment".equals(type)) {
			return TRANSFORM_STATE.ML_COMMENT;
		}

		// Literal partitions map to STRING, so their text is handled apart from code.
		if ("__vhdl_literal".equals(type)) {
			return TRANSFORM_STATE.STRING;
		}

		// Any partition type not matched above, including an unrecognized one, falls back to CODE.
		return TRANSFORM_STATE.CODE;
	}
}
