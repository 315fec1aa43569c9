/*
 * Captures the line of a time-consuming statement's token and, when the token knows its file, that
 * file's parser path, in serializable form.
 */
package ro.evvono.vlogdt.parser;

import antlr.Token;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.ParserPath;

public class TimeConsumingStatement implements Serializable {

    private static final long serialVersionUID = 1L;

    private ParserPath fParserPath;

    private int fLine;


    public TimeConsumingStatement (Token timeConsumingToken) {
        this.fLine = timeConsumingToken.getLine ();
        if (timeConsumingToken instanceof DVTCustomToken) {
            // Other token types carry no file instance, so the parser path stays null for them.
            this.fParserPath = ((DVTCustomToken) timeConsumingToken).getFileInstance ().getParserPath ();
        }
    }


    public int getLine () {
        return this.fLine;
    }


    public ParserPath getParserPath () {
        return this.fParserPath;
    }

}
