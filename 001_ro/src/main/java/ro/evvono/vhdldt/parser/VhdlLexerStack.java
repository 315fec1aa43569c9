/*
 * Feeds the parser the tokens from a VhdlLexer, throwing a TokenStreamException before any read
 * once the util's interrupt flag is set. It also tracks library and use clauses. The LIBRARY or
 * USE keyword that opens one, and the semicolon that closes it, each add a CODE_USELIB_INFO
 * comment on their line. Every other token reports its line through nextTokenLine.
 */
package ro.evvono.vhdldt.parser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.DVTLexerStack;

public class VhdlLexerStack extends DVTLexerStack implements TokenStream {
	// top level lexer
	private VhdlLexer lexer;
	private volatile VhdlUtil vhdlUtil;

	/**
	 * Stays LIBRARY_OR_USE_CLAUSE from a LIBRARY or USE token until the next semicolon.
	 */
	private VhdlLexerState lexerState;// used to detect library or use clause

	public enum VhdlLexerState {
		LIBRARY_OR_USE_CLAUSE, OTHERS
	}

	public VhdlLexerStack(VhdlLexer lexer, VhdlUtil vhdlUtil) {
		setLexer(lexer);
		this.vhdlUtil = vhdlUtil;
		lexerState = VhdlLexerState.OTHERS;
	}

	/**
	 * Read the next token.
	 * 
	 * @return the vhdl token.
	 */
	public Token nextToken() throws TokenStreamException {
		if (vhdlUtil.getInterrupt()) {
			throw new TokenStreamException("Parsing canceled!");
		}
		Token tok = null;
		tok = lexer.nextToken();

		// Null and EOF tokens are returned without updating the state or the line records.
		if (tok != null && tok.getType() != VhdlParserTokenTypes.EOF) {
			if(lexerState == VhdlLexerState.OTHERS 
					&& (tok.getType() == VhdlParserTokenTypes.LIBRARY 
							|| tok.getType() == VhdlParserTokenTypes.USE)){
				// enter in lexer state
				lexerState = VhdlLexerState.LIBRARY_OR_USE_CLAUSE;
				// A LIBRARY or USE token that appears while already inside a clause falls through
				// to the plain line report.
				vhdlUtil.addComment(lexer.fileInfo, tok.getLine(), Comment.CODE_USELIB_INFO);				
			}
			else if(lexerState == VhdlLexerState.LIBRARY_OR_USE_CLAUSE && tok.getType() == VhdlParserTokenTypes.SEMI){
				// exit from lexer state
				lexerState = VhdlLexerState.OTHERS;
				vhdlUtil.addComment(lexer.fileInfo, tok.getLine(), Comment.CODE_USELIB_INFO);
			}
			else{
				vhdlUtil.nextTokenLine(lexer.fileInfo, tok.getLine());
			}
		}
		return tok;
	}

	public void setLexer(VhdlLexer lexer) {
		this.lexer = lexer;
	}

	public void reset() {
	}

}
