package ro.evvono.vhdldt.parser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.DVTLexerStack;

/**
 * Token source for the parser that also classifies each token's line as library/use clause code or
 * other code.
 */
public class VhdlLexerStack extends DVTLexerStack implements TokenStream {

	private VhdlLexer lexer;
	
	private volatile VhdlUtil util;

	private VhdlLexerState state;
	
	public enum VhdlLexerState {
		LIBRARY_OR_USE_CLAUSE, OTHERS;
	}

	public VhdlLexerStack(VhdlLexer theLexer, VhdlUtil util) {
		super();
		setLexer(theLexer);
		this.util = util;
		this.state = VhdlLexerState.OTHERS;
	}

	/**
	 * Get the next token from the lexer and record, for its line, whether it
	 * belongs to a library or use clause or to other code.
	 */
	@Override
	public Token nextToken() throws TokenStreamException {
		Token token;
		// Checked before every token, so cancellation stops parsing at the next fetch.
		if (util.isCanceled()) {
			throw new TokenStreamException("Parsing canceled!");
		}
		token = lexer.fetchToken();
		// Type 1 is excluded from line recording. Codes 70 and 152 open a clause, and 197 closes
		// it while one is open.
		if (token != null && token.getType() != 1) {
			 if (state == VhdlLexerState.OTHERS && (token.getType() == 70 || 
						token.getType() == 152)) { // start of library or use clause
				 state = VhdlLexerState.LIBRARY_OR_USE_CLAUSE;
				 util.addLineInfo(lexer.fileInstance, token.getLine(), Comment.CODE_USELIB_INFO);
			 } else if (state == VhdlLexerState.LIBRARY_OR_USE_CLAUSE &&
					 	token.getType() == 197) { // end of library or use clause
				 state = VhdlLexerState.OTHERS; 
				 // The closing token's line is also marked as clause code, so the whole clause
				 // span is tagged.
				 util.addLineInfo(lexer.fileInstance, token.getLine(), Comment.CODE_USELIB_INFO);
			 } else {
				 util.addCodeLine(lexer.fileInstance, token.getLine());				 
			 }
		}
		return token;
	}

	public void setLexer(VhdlLexer theLexer) {
		lexer = theLexer;
	}

	@Override
	public void cleanUp() {
		// do nothing..
	}
}
