package ro.evvono.vlogdt.parser;

import antlr.Token;

/**
 * Wraps a token and its text.
 */
public class TokenTextWrapper {

    /**
     * Both fields are final, so the wrapper can be shared but never re-pointed.
     */
    public TokenTextWrapper (Token token, String text) {
        this.token = token;
        this.text = text;
    }

    public final Token token;

    public final String text;
}
