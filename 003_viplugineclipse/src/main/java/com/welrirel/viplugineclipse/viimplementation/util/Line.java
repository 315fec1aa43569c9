/*
 * A region covering one line of text including its line delimiter, with accessors that leave the
 * delimiter out.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

public class Line extends Region
{
    private final String delimiter;

    public Line(int offset, int length, String delimiter)
    {
        // For example, offset 10 with length 5 and delimiter "\r\n" gives a region of length 7 and
        // an end without the delimiter at 15.
        super(offset, length + delimiter.length());
        this.delimiter = delimiter;
    }

    public String getDelimiter()
    {
        return delimiter;
    }

    public int getLengthWithoutDelimiter()
    {
        return getLength() - delimiter.length();
    }

    public int getOffsetEndWithoutDelimiter()
    {
        return getOffset() + getLength() - delimiter.length();
    }
}
