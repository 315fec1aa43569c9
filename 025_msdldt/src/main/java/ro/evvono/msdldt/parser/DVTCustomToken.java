/*
 * Extends the ANTLR CommonToken with a link to the MSDLFileInstance the token came from, so parser
 * code can ask a token for its file name, parser path, index and language syntax. The link is set
 * after construction through setFileInstance. When no file instance is set, getIndex falls back to
 * 0 and getLanguageSyntax falls back to SYSTEMVERILOG_1800_2012.
 */
package ro.evvono.msdldt.parser;

import antlr.CommonToken;
import antlr.Token;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

public class DVTCustomToken extends CommonToken {

    /**
     * Stays null until setFileInstance runs. getFilename and getParserPath read it without a null
     * check, so it must be set before they are called.
     */
    private MSDLFileInstance fileInstance;

    public DVTCustomToken() {
    }

    public DVTCustomToken(int t, String txt) {
        super(t, txt);
    }

    public DVTCustomToken(String s) {
        super(s);
    }

    public DVTCustomToken(int t) {
        // Uses empty text instead of null.
        super(t, "");
    }

    @Override
    public String getFilename() {
        return fileInstance.getParserPath().path;
    }

    public void setFileInstance(MSDLFileInstance fileInstance) {
        this.fileInstance = fileInstance;
    }

    public MSDLFileInstance getFileInstance() {
        return fileInstance;
    }

    public ParserPath getParserPath() {
        return fileInstance.getParserPath();
    }

    public int getIndex() {
        if (fileInstance == null) {
            return 0;
        }
        return fileInstance.getIndex();
    }

    public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
        if (fileInstance == null) {
            return IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2012;
        }
        return fileInstance.getLanguageSyntax();
    }

    /**
     * Always -1, because this token keeps no virtual offset.
     */
    public int getVirtualOffset() {
        return -1;
    }

    @Override
    public String toString() {
        // 71 = EOL, 72 = INDENT, 73 = DEDENT
        if (getType() == 71) {
            return "[EOL, " + getType() + ", line = " + getLine() + ", column = " + getColumn() + ", offset = "
                    + getOffset() + "]";
        }
        if (getType() == 72) {
            return "[INDENT, " + getType() + ", line = " + getLine() + ", column = " + getColumn() + ", offset = "
                    + getOffset() + "]";
        }
        if (getType() == 73) {
            return "[DEDENT, " + getType() + ", line = " + getLine() + ", column = " + getColumn() + ", offset = "
                    + getOffset() + "]";
        }
        // Token.EOF_TYPE is 1, which matches EOF in HighlightWalkerTokenTypes. Type 147, named
        // END_OF_FILE there, does not take this branch and prints through the text branch instead.
        if (getType() == Token.EOF_TYPE) {
            return "[END_OF_FILE, " + getType() + ", line = " + getLine() + ", column = " + getColumn()
                    + ", offset = " + getOffset() + "]";
        }
        return "[" + getText() + ", " + getType() + ", line = " + getLine() + ", column = " + getColumn() + ", offset = "
                + getOffset() + "]";
    }

}
