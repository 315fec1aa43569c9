package ro.evvono.dvt.utils.expr;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.BufferedReader;
import java.io.CharArrayReader;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Evaluates expressions to integer values, using an {@link IExprValueProvider}
 * to resolve the values referenced by the expression.
 */
public class ExprEval {
   /** Evaluate expression and ignore errors */
   public static Integer evaluate(String expr, IExprValueProvider vp) {
      try {
         return evaluate(expr, null, vp);
      } catch (RecognitionException | TokenStreamException rex) {
         return null;
      }
   }

   /** Evaluate expression and throw exception on errors */
   public static int evaluate(String expr, String fileName, IExprValueProvider vp) throws RecognitionException, TokenStreamException {
      // Surrounding whitespace is trimmed before lexing.
      char[] arr = expr.trim().toCharArray();
      CharArrayReader car = new CharArrayReader(arr);
      BufferedReader br = new BufferedReader(car);
      ExprLexer el = new ExprLexer(br, false);
      ExprLexerStack els = new ExprLexerStack(el);
      ExprUtil eu = new ExprUtil(vp);
      el.lexerStack = els;
      el.exprUtil = eu;
      el.setFilename(fileName);
      ExprParser ep = new ExprParser(els);
      ep.util = eu;
      // The parser reports problems through the shared ExprUtil instead of throwing, so the error
      // is checked after parsing.
      int res = ep.parse();
      // The reader is closed only when parse returns normally.
      DVTUtilsCommon.INSTANCE.closeClosable(br);

      RecognitionException rex = eu.getError();
      if (rex != null) {
         throw rex;
      }

      return res;
   }
}
