package ro.evvono.dvt.utils.expr;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.NoViableAltForCharException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.CharArrayReader;
import java.io.Reader;

/**
 * Lexer of the expressions evaluated by {@link ExprEval}. The parser sees only numbers, operators and
 * parentheses: an identifier is replaced by its value from the {@link ExprUtil} (for
 * {@code defined(NAME)} or {@code defined NAME}: 1 or 0, whether the value provider knows NAME), read
 * by a nested lexer pushed on the {@link ExprLexerStack}; a nested lexer pops itself at its end.
 */
public class ExprLexer extends CharScanner implements TokenStream, ExprParserTokenTypes {

   private static final String DEFINED = "defined";

   /** the stack the parser reads from */
   public ExprLexerStack lexerStack;

   public ExprUtil exprUtil;

   /** true for the lexer of an identifier's value */
   private final boolean nested;

   public ExprLexer(Reader in, boolean nested) {
      super(new CharBuffer(in));
      this.nested = nested;
      // "defined" is matched with its exact case.
      setCaseSensitive(true);
   }

   @Override
   public Token nextToken() throws TokenStreamException {
      try {
         skipWhitespace();
         char c = LA(1);
         // A nested lexer at its end pops itself, and the token comes from the lexer below. Only
         // the outermost lexer gives EOF.
         if (c == EOF_CHAR) {
            if (nested) {
               lexerStack.popLexer();
               return lexerStack.nextToken();
            }
            return makeToken(Token.EOF_TYPE);
         }
         // Token text starts here, so it holds only this token.
         resetText();
         if (Character.isDigit(c)) {
            // '_' may separate digits: "1_000" is one NUMBER. A letter ends the number and starts
            // an identifier.
            while (Character.isDigit(LA(1)) || LA(1) == '_') {
               consume();
            }
            return textToken(NUMBER);
         }
         // '`' starts an identifier and is dropped in readIdentifier.
         if (Character.isLetter(c) || c == '_' || c == '`') {
            pushValue(readIdentifier());
            // The identifier gives no token of its own; the first token of its value comes from
            // the lexer just pushed.
            return lexerStack.nextToken();
         }
         return operator(c);
      } catch (CharStreamException e) {
         if (e instanceof antlr.CharStreamIOException) {
            throw new TokenStreamIOException(((antlr.CharStreamIOException) e).io);
         }
         throw new TokenStreamException(e.getMessage());
      } catch (NoViableAltForCharException e) {
         throw new TokenStreamRecognitionException(e);
      }
   }

   private Token operator(char c) throws CharStreamException, NoViableAltForCharException {
      // c is consumed first, so LA(1) is the character after it.
      consume();
      char next = LA(1);
      switch (c) {
      case '(':
         return textToken(LPAREN);
      case ')':
         return textToken(RPAREN);
      case '?':
         return textToken(QUESTION);
      case ':':
         return textToken(COLON);
      case '%':
         return textToken(PERCENT);
      case '/':
         return textToken(SLASH);
      case '*':
         return next == '*' ? twoChars(DOUBLE_STAR) : textToken(STAR);
      case '+':
         return next == '+' ? twoChars(INC) : textToken(PLUS);
      case '-':
         return next == '-' ? twoChars(DEC) : textToken(MINUS);
      case '~':
         // Both "~^" and "^~" are XNOR.
         return next == '^' ? twoChars(BXNOR) : textToken(BNOT);
      case '^':
         return next == '~' ? twoChars(BXNOR) : textToken(BXOR);
      case '&':
         return next == '&' ? twoChars(LAND) : textToken(BAND);
      case '|':
         return next == '|' ? twoChars(LOR) : textToken(BOR);
      case '!':
         return next == '=' ? twoChars(NE) : textToken(LNOT);
      case '=':
         if (next == '=') {
            return twoChars(EQ);
         }
         // A single '=' is no operator and ends in the exception below.
         break;
      case '<':
         if (next == '<') {
            return twoChars(SHL);
         }
         return next == '=' ? twoChars(LE) : textToken(LT);
      case '>':
         if (next == '>') {
            return twoChars(SHR);
         }
         return next == '=' ? twoChars(GE) : textToken(GT);
      default:
         break;
      }
      // c has been consumed, so the reported column is the one after it.
      throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
   }

   private Token twoChars(int type) throws CharStreamException {
      consume();
      return textToken(type);
   }

   private Token textToken(int type) {
      Token token = makeToken(type);
      token.setText(new String(text.getBuffer(), 0, text.length()));
      return token;
   }

   private void skipWhitespace() throws CharStreamException {
      while (Character.isWhitespace(LA(1))) {
         // Counting newlines keeps the lines of error reports right.
         if (LA(1) == '\n') {
            newline();
         }
         consume();
      }
   }

   private String readIdentifier() throws CharStreamException {
      // Resetting after the backtick keeps it out of the name: "`WIDTH" gives "WIDTH".
      if (LA(1) == '`') {
         consume();
         resetText();
      }
      // '$' may follow the first character but cannot start an identifier.
      while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_' || LA(1) == '$') {
         consume();
      }
      return new String(text.getBuffer(), 0, text.length());
   }

   /**
    * Pushes the lexer of the value that stands for the identifier (and, after "defined", for the
    * name that follows it, in parentheses or not).
    */
   private void pushValue(String identifier) throws CharStreamException, NoViableAltForCharException {
      String value;
      if (DEFINED.equals(identifier)) {
         skipWhitespace();
         // Both "defined(NAME)" and "defined NAME" are accepted.
         boolean parenthesized = LA(1) == '(';
         if (parenthesized) {
            consume();
            skipWhitespace();
         }
         // Resetting keeps "defined" and the parenthesis out of the name.
         resetText();
         String name = readIdentifier();
         if (parenthesized) {
            skipWhitespace();
            if (LA(1) != ')') {
               // An opening parenthesis without its closing one is an error at the character
               // found.
               throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
            }
            consume();
         }
         value = exprUtil.evaluate(name);
      } else {
         value = exprUtil.lookup(identifier);
      }

      // A null value gives an empty lexer, which at once pops itself, so the identifier adds
      // nothing to the token stream.
      ExprLexer valueLexer = new ExprLexer(new CharArrayReader((value == null ? "" : value).toCharArray()), true);
      // The nested lexer shares the stack and the value provider, and its errors name the same
      // file.
      valueLexer.lexerStack = lexerStack;
      valueLexer.exprUtil = exprUtil;
      valueLexer.setFilename(getFilename());
      // lexerStack.nextToken reads from this lexer next.
      lexerStack.pushLexer(valueLexer);
   }
}
