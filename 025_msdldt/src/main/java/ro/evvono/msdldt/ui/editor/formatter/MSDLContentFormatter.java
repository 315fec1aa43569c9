/*
 * Plugs MSDL-specific models and scanners into the shared DVT content-formatting pipeline. Each
 * create method builds an MSDL implementation object, pairs it with a generic DVT scanner, and
 * links the scanner back through setCFTokenScanner. Once linked, the implementation's callbacks
 * can reach the scanner that drives them. The tab-indentation and capitalization scanners apply
 * the strategy to each token but skip tokens inside preprocessor directives.
 * getTransformInitialState chooses the starting transform state from the partition type of the
 * first position.
 */
package ro.evvono.msdldt.ui.editor.formatter;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TypedPosition;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFBeginIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVParenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

/**
 * Responsible with formatting the source code 
 */
public class MSDLContentFormatter extends DVTContentFormatter {
	
	public MSDLContentFormatter(DVTSourceViewerConfiguration sourceViewerConfiguration) {
		super( sourceViewerConfiguration, true, false, true, true);
	}

	@Override
	protected CFModel createModel(boolean indentFirstLine, int firstLineIndent) {
		return new MSDLCFModel(indentFirstLine, firstLineIndent);
	}
	
	@Override
	protected ICFTokenScanner createIndentUsingTabsScanner( final CFModel model ) {
		// Anonymous subclass that adds one per-token action on top of the preprocessor-aware base
		// scanner.
		MSDLCFPreprocScanner result = new MSDLCFPreprocScanner(model) {
			@Override
			public void analyzeToken( CFToken token ) {
				//call the base functionality
				super.analyzeToken(token);
				
				// The base analysis runs before this check, so the check sees the state that
				// analysis leaves for the current token.
				if (isInPreproc()) return; //skip code inside preprocessor directives
				
				// fStrategy is the inherited formatting strategy; it changes indentation to tabs
				// for this token in the shared model.
				fStrategy.indentUsingTabs(model, token);
			}
		};
		//and by default link it with a plain token scanner
		CFTokenScanner cfTokenScanner = new CFTokenScanner(model);
		// Without this link the preprocessor scanner has no token scanner to drive it.
		result.setCFTokenScanner(cfTokenScanner);
		return result;
	}
	
	@Override
	protected ICFTokenScanner createCapitalizeScanner( final CFModel model ) {
		MSDLCFPreprocScanner result = new MSDLCFPreprocScanner(model) {
			@Override
			public void analyzeToken( CFToken token ) {
				//call the base functionality
				super.analyzeToken(token);
				
				if (isInPreproc()) return; //skip code inside preprocessor directives
				
				fStrategy.capitalize(model, token);
			}
		};
		//and by default link it with a plain token scanner
		CFTokenScanner cfTokenScanner = new CFTokenScanner(model);
		result.setCFTokenScanner(cfTokenScanner);
		return result;
	}
	
	@Override
	protected ICFVParenTokenScannerImpl createVParenScanner( CFModel model ) {
		MSDLCFVParenScanner result = new MSDLCFVParenScanner(model);
		// The links run both ways: the generic paren scanner gets the MSDL object as its callback,
		// and the MSDL object gets the generic scanner back.
		CFVParenScanner cfScopeScanner = new CFVParenScanner(model, result);
		result.setCFTokenScanner(cfScopeScanner);
		return result;
	}
	
	@Override
	protected ICFVTokenScannerImpl createVScanner( CFModel model ) {
		MSDLCFVScanner result = new MSDLCFVScanner(model);
		CFVScanner cfVScanner = new CFVScanner(model, result);
		// MSDLCFVScanner casts this argument to CFVScanner and forwards every chunk and token
		// event to it.
		result.setCFTokenScanner(cfVScanner);
		return result;
	}
	
	@Override
	protected ICFVTokenScannerImpl createVRegExScanner( CFModel model ) {
		MSDLCFVScanner result = new MSDLCFVScanner(model);
		// MSDLCFVScanner is reused here, paired with the regex-based vertical scanner instead of
		// the plain one.
		CFVRegExScanner cfScanner = new CFVRegExScanner(model, result);
		result.setCFTokenScanner(cfScanner);
		return result;
	}
	
	@Override
	protected ICFTokenScanner createBeginIndentationTokenScanner( CFModel model ) {
		MSDLCFBeginIndentationTokenScanner result = new MSDLCFBeginIndentationTokenScanner(model);
		// The generic begin-indent scanner calls back into the MSDL implementation it was built
		// with.
		CFBeginIndentScanner cfIndentScanner = new CFBeginIndentScanner(model, result);
		result.setCFTokenScanner(cfIndentScanner);
		return result;
	}
	
	@Override
	protected TRANSFORM_STATE getTransformInitialState(TypedPosition firstTypedPosition) {
		// With no first position, formatting starts in the code state.
		if (firstTypedPosition == null) return TRANSFORM_STATE.CODE;
		
		String ft = firstTypedPosition.getType();

		if( IDocument.DEFAULT_CONTENT_TYPE.equals( ft ) ) {
			return TRANSFORM_STATE.CODE;
		}
		// Partition type names are matched exactly. For example, "__msdl_sl_comment" starts the
		// transform inside a single-line comment.
		if( "__msdl_sl_comment".equals( ft ) ) {
			return TRANSFORM_STATE.SL_COMMENT;
		}
		if( "__msdl_ml_comment".equals( ft ) ) {
			return TRANSFORM_STATE.ML_COMMENT;
		}
		if( "__msdl_literal".equals( ft ) ) {
			return TRANSFORM_STATE.STRING;
		}
		// Plain and interpolated literals both start in the STRING state. Any type not matched
		// here falls through to CODE.
		if( "__msdl_literal_interpol".equals( ft ) ) {
			return TRANSFORM_STATE.STRING;
		}
		
		//default value
		return TRANSFORM_STATE.CODE;
	}
}
