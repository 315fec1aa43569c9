/*
 * An immutable pair of a start line and an end line, stored as given with no ordering or range
 * check.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

public class Range
{
    protected final int _startLine;
    protected final int _endLine;

    public Range(int startLine, int endLine)
    {
        _startLine = startLine;
        _endLine = endLine;
    }

    public int getStartLine()
    {
        return _startLine;
    }

    public int getEndLine()
    {
        return _endLine;
    }
}
