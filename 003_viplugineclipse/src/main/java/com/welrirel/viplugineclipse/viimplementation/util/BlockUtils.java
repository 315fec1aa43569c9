/*
 * Finds block delimiters in a string, either searching backward for the nearest opening character
 * or searching forward for the closing character that balances an opening one.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

public class BlockUtils
{
    public static int getPreviousBlock(String text, int startIndex, char blockStart, char blockEnd)
    {
        // The scan starts at startIndex itself and stops at the first blockStart, without tracking
        // nesting, and gives -1 when none is found at or before startIndex.
        for (int i = startIndex; i >= 0; i--)
        {
            if (text.charAt(i) == blockStart)
            {
                return i;
            }
        }

        return -1;
    }

    public static int getNextBlock(String text, int startIndex, char blockStart, char blockEnd)
    {
        // The count starts at 1 for the block we are already in, so the first balancing blockEnd
        // brings it to 0; for "(a(b)c)" from index 0 the inner pair raises and lowers the count,
        // and 6 is returned.
        int countStarts = 1;

        for (int i = startIndex; i < text.length(); i++)
        {
            if (i != startIndex && blockStart != blockEnd && text.charAt(i) == blockStart)
            {
                countStarts++;
            }
            else if ((i != startIndex || blockStart != blockEnd) && text.charAt(i) == blockEnd)
            {
                countStarts--;
                if (countStarts == 0)
                {
                    return i;
                }
            }
        }

        return -1;
    }
}
