/*
 * Token stream that delegates to the most recently pushed lexer, so a pushed lexer supplies tokens
 * until it is popped.
 */
package ro.evvono.dvt.utils.expr;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ExprLexerStack implements TokenStream {
   private Deque<ExprLexer> lexers = new ArrayDeque<>();

   protected ExprLexerStack(ExprLexer lexer) {
      pushLexer(lexer);
   }

   @Override
   public final Token nextToken() throws TokenStreamException {
      // With no lexers left it keeps returning EOF tokens instead of failing.
      if (lexers == null || lexers.isEmpty()) {
         return new Token(Token.EOF_TYPE);
      }

      return lexers.peek().nextToken();
   }

   public void pushLexer(ExprLexer lexer) {
      lexers.push(lexer);
   }

   public void popLexer() {
      // Popping an empty deque throws NoSuchElementException.
      lexers.pop();
   }
}
