/*
 * Wraps an MSDLLexer as an ANTLR token stream, checking the shared MSDLUtil for an interrupt
 * before handing out each token and recording each token's line as the current line. After
 * detachLexer drops the lexer, every call returns a fresh end-of-stream token instead of reading.
 */
package ro.evvono.msdldt.parser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import ro.evvono.dvt.utils.parser.DVTLexerStack;

public class MSDLLexerStack extends DVTLexerStack implements TokenStream {

  private MSDLLexer       lexer;

  private volatile MSDLUtil util;

  public MSDLLexerStack(final MSDLLexer lexer, final MSDLUtil u) {
    this.util = u;
    this.lexer = lexer;
  }

  /**
   * Provides the next token in the token stream.
   */
  @Override
  public Token nextToken() throws TokenStreamException {

    // Throwing here stops a running parse at the next token request when util reports an
    // interrupt.
    if (util.isInterrupted()) {
      throw new TokenStreamException("INTERRUPT");
    }

    // token type 1 marks the end of the stream
    if (lexer == null) {
      return new DVTCustomToken(1);
    }

    Token t = lexer.readToken();

    setCurrentLine(t.getLine());

    return t;
  }

  public void detachLexer() {
    lexer = null;
  }

  public void handleSkip(MSDLSkipInfo skippedInfo) {
    // no-op
  }

  /**
   * This method always answers false and does not consult util; nextToken asks util itself.
   */
  public boolean isInterrupted() {
    return false;
  }

  public MSDLLexer getLexer() {
    return lexer;
  }
}
