package ro.evvono.msdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

/**
 * Base strategy for formatting MSDL code
 */
public class MSDLCodeFormattingStrategy extends DVTBaseCodeFormattingStrategy {
	
	public MSDLCodeFormattingStrategy(
			MSDLSourceViewerConfiguration svc,
			CFPreferences formatPreferences) {
		super(svc, formatPreferences);
	}
	
	/**
	 * Apostrophe and '.' count as word characters, so a name like a.b or one with quotes stays as
	 * a single word.
	 */
	@Override
	public boolean isWordChar( char c, char prevChar, char nextChar, StringBuilder currWord ) {
		if( Character.isJavaIdentifierPart(c) || c == '\'' || c == '.') {
			//apostrophe and '.' are part of the word
			return true;
		}
		return false;
	}
	
	@Override
	public boolean allowWhitespaceBeforeToken( CFToken token ) {
		return true;
	}
	
	@Override
	public boolean allowWhitespaceAfterToken( CFToken token ) {
		return true;
	}
	
	/**
	 * Adds one space before the first non-blank token of a chunk when the previous chunk on the
	 * line is marked codeMarkerInExpansion.
	 */
	@Override
	public void fixWhitespaceAfterCodeMarkerInExpansion( CFToken token ) {
		if (token == null) return;
		CFChunk chunk = token.getChunk();
		if (chunk == null) return;
		
		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) return;
		
		String tokenValue = token.getText();
		// Whitespace-only tokens get no space added before them.
		if (tokenValue.trim().isEmpty()) return; //avoid whitespace
		
		CFChunk prevChunk = lineInfo.getPreviousChunk(chunk);
		if (prevChunk != null && prevChunk.hasTag("codeMarkerInExpansion") &&
				chunk.getText().substring(0, token.getOffset()).trim().isEmpty() && //only if it's beginning
				token.getOffset() != 1 //not after the 1st character
		) {
			//add a space before the token
			chunk.addAction(new CFAction(0, token.getOffset(), " ", "add whitespace after"));
		}
	}
	
	@Override
	protected boolean isPrefixMatch( String tokenValue ) {
		// No text is treated as a prefix match in MSDL.
		return false;
	}
}
