/*
 * Indents each token through a CFIndentScanner delegate that setDelegate must install first.
 * processToken lets the scope scanner run, then, unless the layout is alternate or isActive() is
 * true, it clears wrapped flags for assign continuations, `define continuation lines and lines
 * under an open preprocessor token. It then restores the recorded indent for preprocessor tokens
 * and has the delegate indent the token. handlePreprocessor picks a forced indent by preprocessor
 * style and records directive indent through applyIndentAt.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;

/**
 * Scanner that detects indentation rules and sets up indentation accordingly.
 */
public class VlogCFIndentScanner extends VlogCFScopeScanner implements ICFIndentScannerImpl {

	/**
	 * Same object as the delegate, typed as an indent scanner; every indent query and space rule
	 * here goes through it.
	 */
	private CFIndentScanner indentScanner;
	// preceeding token
	private CFToken previousToken;

	public VlogCFIndentScanner(CFModel model) {
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner scanner) {
		super.setDelegate(scanner);
		indentScanner = (CFIndentScanner) scanner;
	}

	@Override
	public void processToken(CFToken token) {
		super.processToken(token);
		
		// For subclasses that return true, such as the begin-indentation scanner, this method does
		// no more than the scope scanner's work.
		if (usesAlternateLayout())
			return;
		
		if (isActive())
			return;

		if (preferences.isAssignsSkipped())
			handleAssign(token);

		if (preferences.isMlMacroDefinitionsSkipped() && !preferences.isPreprocStyleOne())
			handleDefineContinuation(token);

		// A non-empty pending stack means some recorded preprocessor token has not yet been
		// closed.
		if (!pendingTokens.isEmpty()) {
			unwrapInsidePreproc(token);
		}

		// This must come before indentToken so the delegate indents the token from the restored
		// indent and level.
		if (strategy.getPreprocType(token.getText()) != 0) {
			applyIndent(token, indentScanner);
		}
		
		indentScanner.indentToken(token);
	}

	private void unwrapInsidePreproc(CFToken token) {
		if (token == null)
			return;

		if (isTopLineComplete())
			return;

		CFChunk chunk = token.getChunk();
		if (chunk == null)
			return;

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null)
			return;

		lineInfo.setWrapped(false);

	}
	
	private void handleAssign(CFToken token) {
		if (token == null)
			return;
		
		if (token.getType() == 3)
			return;
		
		CFScope s = indentScanner.findScope("assign");
		if(s == null)
			return;
		
		// Only tokens on a later line than the open assign scope's token are unwrapped; the
		// assign's own line keeps its flag.
		if(s.getToken().getLine() < token.getLine()) {
			
			CFChunk chunk = token.getChunk();
			if (chunk == null)
				return;
	
			CFLineInfo lineInfo = chunk.getLineInfo();
			if (lineInfo == null)
				return;
			
			lineInfo.setWrapped(false);
		}
	}
	
	private void handleDefineContinuation(CFToken token) {
		if (token == null)
			return;
		
		if (token.getType() == 3)
			return;
		
		if(!"`define".equals(token.getText()))
			return;
		
		CFChunk chunk = token.getChunk();
		if (chunk == null)
			return;

		CFLineInfo lineInfo = chunk.getLineInfo();
		if ( lineInfo == null)
			return;
		
		String text = lineInfo.getText();
		if (text == null)
			return;
		
		// Only a line whose text ends in a backslash followed by a newline counts as continued;
		// other `define lines keep their wrapped flag.
		if(text.endsWith("\\\n")) 
			lineInfo.setWrapped(false);
		
	}

	@Override
	public void tokenAdded(CFToken token) {
		super.tokenAdded(token);

		previousToken = token;
	}

	@Override
	protected void handlePreprocessor(CFToken token) {
		if (token == null)
			return;

		CFLineInfo lineInfo = model.getLineInfo(token.getLine());
		if (lineInfo == null)
			return;
		
		// A forced indent is set only for directives that start a line: zero under style four when
		// multi-line macros are not skipped, the line's start offset under style one, otherwise
		// none.
		if (token.isFirstOnLine()) {
			if (preferences.isPreprocStyleFour() && ! preferences.isMlMacroDefinitionsSkipped())
				indentScanner.setForcedIndent(0);
			else if (preferences.isPreprocStyleOne()) //keep the current indent
				indentScanner.setForcedIndent(lineInfo.getStartOffset());
		}

		super.handlePreprocessor(token);
		
		// Records the directive's indent and updates the pending stack from the delegate's current
		// top scope and expected indent.
		super.applyIndentAt(token, indentScanner.peekScope(), indentScanner.getExpectedIndent());
	}

	@Override
	public CFToken getParamStart(CFToken token) {
		if (token == null)
			return null;

		if (!"(".equals(token.getText()))
			return token;

		// For a '(' right after the token last passed to tokenAdded, when that token is '#', the
		// '#' is returned so a '#(' list starts there.
		if (previousToken != null && "#".equals(previousToken.getText()))
			return previousToken;

		return token;
	}

	@Override
	public boolean isIndentable(CFToken startToken) {
		if (startToken == null)
			return true;

		CFChunk chunk = startToken.getChunk();
		if (chunk == null)
			return true;

		if (chunk.getPosition() != 1)
			return true;

		String text = startToken.getText();
		if (text == null || text.length() == 0)
			return true;

		char c = text.charAt(0);
		if (c != '*' && c != ')')
			return true;

		// keep '(*', '.*' and '*)' together
		int offset = startToken.getOffset();
		String chunkText = chunk.getText();
		if (chunkText == null)
			return true;

		// The token offset is used as an index into the chunk text, so at offset 0 pc stays 0 and
		// no pair matches. Example: chunk text "(*" with token "*" at offset 1 gives pc '(' and
		// returns false.
		char pc = 0;
		if (offset - 1 >= 0)
			pc = chunkText.charAt(offset - 1);

		if ('(' == pc && '*' == c)
			return false;

		if ('.' == pc && '*' == c)
			return false;

		if ('*' == pc && ')' == c)
			return false;

		return true;
	}

	@Override
	public boolean hasLineBreakRule(CFToken token) {
		return false;
	}

	@Override
	public boolean handlesToken(CFToken token) {
		return indentScanner.tryElse(token);
	}

	@Override
	public boolean isSameLineElseRule(CFToken token) {
		String word = findOpeningToken();
		if ("end".equals(word))
			return true;

		return false;
	}

	@Override
	public boolean isParamScanEnabled() {
		String word = findOpeningToken();
		if ("module".equals(word) || "macromodule".equals(word) || "connectmodule".equals(word)) {
			return true;
		} else if ("interface".equals(word))
			return true;
		else if ("function".equals(word) || "task".equals(word))
			return true;
		else if ("class".equals(word))
			return true;
		return false;
	}

	/**
	 * Adds a space before the token when needed.
	 */
	public boolean handleOpenBrace(CFToken token) {
		// Called by the before-token whitespace scanner, which returns the delegate's result
		// unchanged; handleCloseBrace does the same for the after-token scanner.
		return indentScanner.tryAddSpaceBefore(token);
	}

	/**
	 * Adds a space after the token when needed.
	 */
	public boolean handleCloseBrace(CFToken token) {
		return indentScanner.tryAddSpaceAfter(token);
	}

	@Override
	public void adjustForToken(CFToken token) {
		if (token == null)
			return;

		if (!isInsideToken(token))
			return;

		// peek the top scope to see if its token is equal to the current token.
		// In that case set forced first and scan the token again.
		CFScope peekScope = indentScanner.peekScope();
		if (peekScope == null)
			return;

		CFToken scopeToken = peekScope.getToken();
		if (scopeToken == null)
			return;

		if (scopeToken != token)
			return;

		// The scope is popped only when it was opened by this very token, so the token can be
		// rescanned as if it began its line.
		indentScanner.popScope(token.isFirstOnLine());

		// make sure token is handled as it was forced to be first on line
		token.setForcedFirst(true);

		// The rescan calls only the superclass methods, so this class's processToken and
		// tokenAdded logic, including previousToken, is not rerun.
		super.onKeyword(token);
		super.processToken(token);
		super.tokenAdded(token);
	}

}
