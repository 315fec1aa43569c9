/*
 * Formatting rule that gives every line of a module header port list one shared scope. onToken
 * counts block nesting and acts only at depth zero: module starts header tracking, an opening
 * parenthesis that brings the depth to 1 captures the scanner's current scope, and a semicolon
 * outside parentheses ends the header. The first token of each line copies the captured scope into
 * the active scope, which acceptScanner and processScope read. prepare resets the counters and
 * scopes before a new pass.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;

public class VlogCFVRegExDefinitionModulePortDeclaration extends VlogCFVRegExBaseDefinitionPortDeclaration {
	
	/**
	 * Scope applied to the lines of the module header port list, if any.
	 */
	private CFVScope mActiveScope;

	private boolean mInModuleHeader;
	private int mParenDepth;
	private CFVScope mHeaderScope;
	private int nestingDepth;
	private boolean importPending;

	public VlogCFVRegExDefinitionModulePortDeclaration(boolean splitDimensions) {
		super(splitDimensions ? "VlogModulePortDeclarations" : "VlogModulePortDeclarationsGroupDimensions",
				splitDimensions ? "Module Port Declarations (split dimensions)"
						: "Module Port Declarations",
				splitDimensions);
	}
	
	@Override
	public boolean acceptScanner(CFVRegExScanner pScanner) {
		return mActiveScope != null;
	}

	@Override
	public void onToken(CFToken pToken, CFVRegExScanner pScanner) {
		if(pToken == null) {
			return;
		}
		// Refreshing at each line start means that once the header has ended, the next line's
		// first token sets mActiveScope to null and the rule stops applying.
		if(pToken.isFirstOnLine()) {
			mActiveScope = mHeaderScope;
		}
		
		String tokenText = pToken.getText();
		DVTBaseCodeFormattingStrategy strategy = pScanner.getCodeStrategy();
		if(strategy == null) {
			// we cannot do any accurate nesting counting without a proper parser
			return;
		}
		
		// 1: block starting, 2: block ending
		int nestingStatus = strategy.getCodeBlockType(tokenText);
		// Depth follows every token, so a block opened between header tokens suspends header
		// tracking until it closes back to zero.
		if(nestingStatus == 1) {
			nestingDepth ++;
		} else if(nestingStatus == 2) {
			nestingDepth --;
		}
		
		if(nestingDepth != 0) {
			return;
		}
		
		if(mInModuleHeader) {
			if("(".equals(tokenText)) {
				mParenDepth ++;
				if(mParenDepth == 1) {
					// Each parenthesis that brings the depth to 1 recaptures the scope, so in
					// module m #(P) (a); the port list's scope replaces the parameter list's.
					mHeaderScope = pScanner.currentScope();
					mActiveScope = mHeaderScope;
				}
			} else 
			if(mInModuleHeader && ")".equals(tokenText)) {
				mParenDepth --;
			} else
			if (mParenDepth == 0 && ";".equals(tokenText)) {
				// check if import pending because also import 'pkg1::*;' can occur in modules
				if(importPending) {
					// A semicolon that ends an import in the header, such as import pkg::*; before
					// the port list, only clears the flag and leaves the header open.
					importPending = false;
				} else {					
					// Clearing the header scope is what makes the next line start drop the active
					// scope.
					mInModuleHeader = false;
					mHeaderScope = null;
				}
			} else if("import".equals(tokenText)) {
				importPending = true;
			}
		} else {
			if("module".equals(tokenText)) {
				mInModuleHeader = true;
				mParenDepth = 0;
				mHeaderScope = null;
				importPending = false;
			}
		}
	}
	
	
	@Override
	public CFVScope processScope(CFVScope pScope, CFVRegExScanner pScanner) {
		// Inside a nested block the incoming scope passes through unchanged, even while a header
		// scope is active.
		if(nestingDepth != 0) {
			return pScope;
		}
		
		if(mActiveScope != null) {
			return mActiveScope;
		}
		
		return pScope;
	}
	
	@Override
	public void prepare() {
		mInModuleHeader = false;
		mParenDepth = 0;
		nestingDepth = 0;
		mHeaderScope = null;
		mActiveScope = null;
	}

}
