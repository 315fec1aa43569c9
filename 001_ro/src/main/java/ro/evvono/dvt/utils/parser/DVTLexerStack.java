package ro.evvono.dvt.utils.parser;

/**
 * Abstract stack used by a lexer; keeps the current line of the lexer.
 */
public abstract class DVTLexerStack
{
    /**
     * the current line of the lexer, -1 if not set
     */
    private int currentLine;


    public DVTLexerStack()
    {
        // -1 never equals a real line, so Comment does not mark anything inline until a line is
        // set.
        currentLine = -1;
    }


    /**
     * @param newVal
     *            the current line where the lexer stopped the reading
     */
    public void setCurrentLine(int newVal)
    {
        currentLine = newVal;
    }


    /**
     * @return the current line in this stack
     */
    public int getCurrentLine()
    {
        return currentLine;
    }
}
