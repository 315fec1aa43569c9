/*
 * Token stream feeding the parser from a single lexer and checking the shared interrupt flag
 * before each token. Once the lexer is popped, every later call returns an end-of-file token.
 */
package ro.evvono.msdldt.parser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import ro.evvono.dvt.utils.parser.DVTLexerStack;

public class MSDLLexerStack extends DVTLexerStack implements TokenStream {

	private MSDLLexer lexer;
	private volatile MSDLUtil util;

	public MSDLLexerStack(MSDLLexer lexer, MSDLUtil u) {
		super();
		this.util = u;
		this.lexer = lexer;
	}	

	@Override
	public Token nextToken() throws TokenStreamException {
		// The "INTERRUPT" message is the marker the compiler checks to tell a cancelled parse from
		// a real stream error.
		if (util.getInterrupt()) {
			throw new TokenStreamException("INTERRUPT");
		}
		
		Token token = null;
		if (lexer==null) {
			//no lexer left on the stack: end of input
			return new DVTCustomToken(Token.EOF_TYPE);
		}
		token = lexer.nextTokenCustom();
		// Records the line of each token handed out, so the last line reached is kept.
		setLastLine(token.getLine());
		return token;
	}

	/**
	 * After this call, nextToken returns EOF tokens instead of reading from the lexer.
	 */
	public void pop() {
		lexer = null;
	}

	public void notifyParsingListeners(MSDLSkipInfo msdlSkipInfo) {
	}
	
	public boolean getInterrupt() {
		return false;
	}

	public MSDLLexer peek() {
		return lexer;
	}
}
