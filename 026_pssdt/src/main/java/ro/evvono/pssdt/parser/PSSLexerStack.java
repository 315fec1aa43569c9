/*
 * Presents a stack of PSSLexer objects to the parser as one ANTLR TokenStream, always reading from
 * the lexer on top. nextToken first checks the shared PSSUtil interrupt flag, then skips unwanted
 * tokens and records the line of each token it hands out.
 */
package ro.evvono.pssdt.parser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.LinkedList;

import ro.evvono.dvt.utils.parser.DVTLexerStack;

public class PSSLexerStack extends DVTLexerStack implements TokenStream {
    private LinkedList<PSSLexer> lexers = new LinkedList<PSSLexer>();
    private PSSUtil util;


    public PSSLexerStack(PSSLexer specLexer, PSSUtil pssUtil) {
        push(specLexer);
        util = pssUtil;
    }

    public Token nextToken() throws TokenStreamException {
        // The INTERRUPT message lets PSSCompiler tell an interrupt apart from other stream errors
        // and skip logging it.
        if (util.getInterrupt()) throw new TokenStreamException("INTERRUPT");
        Token currToken = lexers.peek().nextTokenCustom();
        // tokens of type 218 are skipped
        while (currToken.getType() == 218) {
        	currToken = lexers.peek().nextTokenCustom();
        }
        setCurrentLine( currToken.getLine());
        return currToken;
    }

    /**
     * Tokens come from the most recently pushed lexer until pop removes it.
     */
    public void push(PSSLexer pssLexer) {
        lexers.push(pssLexer);
    }

    public void pop() {
        lexers.pop();
    }

}
