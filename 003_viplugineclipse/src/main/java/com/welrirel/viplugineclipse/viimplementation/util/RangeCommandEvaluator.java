/*
 * Turns an ex-style range such as "%", "1,5" or ".,$" into an editor selection. evalRegion selects
 * everything for "%". Otherwise it splits the range at the first comma and resolves each side with
 * convertToLineNumber to a zero-based line index. Each side is read as an optional base (number,
 * ".", "$", a bookmark, or the caret line when empty) followed by an optional signed offset, and
 * the result is clamped to the document. A range without a comma selects nothing.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import com.welrirel.viplugineclipse.BookMarkHandler;
import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.layer.SelectionManager;

public class RangeCommandEvaluator
{
    public static void evalRegion(String range, DocumentAdapter analyzer, SelectionManager selectionManager, EditorImplementation editor, BookMarkHandler bookmarks)
    {
        if (range.equals("%"))
        {
            selectionManager.selectAll();
            return;
        }

        // Only the first comma splits, so "1,5,7" gives the end "5,7", which resolves to line
        // index 4 because the trailing ",7" is not an offset.
        int idx = range.indexOf(",");
        if (idx != -1)
        {
            String start = range.substring(0, idx);
            String end = range.substring(idx + 1);

            int startLinePos = convertToLineNumber(start, analyzer, editor, bookmarks);
            int endLinePos = convertToLineNumber(end, analyzer, editor, bookmarks);
            // Reversed ranges are swapped, so "5,1" selects the same lines as "1,5".
            if (endLinePos < startLinePos)
            {
                int temp = startLinePos;
                startLinePos = endLinePos;
                endLinePos = temp;
            }

            Line startLine = analyzer.getLine(startLinePos);
            Line endLine = analyzer.getLine(endLinePos);

            if (startLine != null && endLine != null)
            {
                // The selection runs from the start of the first line to the end offset reported
                // by the last line.
                selectionManager.setInternalSelection(startLine.getOffset(), endLine.getOffsetEnd() - startLine.getOffset());
            }
        }

        return;
    }

    public static int convertToLineNumber(String rangePointStr, DocumentAdapter analyzer, EditorImplementation editor, BookMarkHandler bookmarks)
    {
        // A side with no recognised base, such as "x", stays at line index 0.
        int linePos = 0;
        String rangePoint = rangePointStr;

        if (rangePoint.length() == 0)
        {
            linePos = analyzer.getLinePosOfOffset(editor.getCaretPosition());
        }
        else if (Character.isDigit(rangePoint.charAt(0)))
        {
            int digitEnd = 0;
            while (digitEnd < rangePoint.length() && Character.isDigit(rangePoint.charAt(digitEnd)))
            {
                digitEnd++;
            }
            // User line numbers are one-based and internal ones zero-based, so "12" becomes 11 and
            // "0" becomes -1, which the clamp below raises to 0.
            linePos = parseSignedInteger(rangePoint.substring(0, digitEnd)) - 1;
            rangePoint = rangePoint.substring(digitEnd);
        }
        else
        {
            if (rangePoint.startsWith("."))
            {
                rangePoint = rangePoint.substring(1);
                linePos = analyzer.getLinePosOfOffset(editor.getCaretPosition());
            }
            else if (rangePoint.startsWith("$"))
            {
                rangePoint = rangePoint.substring(1);
                linePos = analyzer.getNumberOfLines() - 1;
            }
            else if (rangePoint.startsWith("+") || rangePoint.startsWith("-"))
            {
                // The sign is left in place so the offset step below applies it to the caret line,
                // for example "+3" gives the caret line plus three.
                linePos = analyzer.getLinePosOfOffset(editor.getCaretPosition());
            }
            else if (rangePoint.startsWith("'") || rangePoint.startsWith("`"))
            {
                // Everything after the quote character is passed to the bookmark lookup as the
                // mark name.
                int pos = bookmarks.getPosition(rangePoint.substring(1));
                linePos = analyzer.getLinePosOfOffset(pos);
            }
        }

        // Only digits, "." and "$" strip their prefix, so "5+1", ".+2" and "$-1" reach this offset
        // step.
        if (rangePoint.length() > 0)
        {
            if (rangePoint.startsWith("+") || rangePoint.startsWith("-"))
            {
                // A malformed offset such as "+2x" parses as 0 and leaves the line unchanged.
                int counter = parseSignedInteger(rangePoint);
                linePos += counter;
            }
        }

        // Results are kept inside the document; for example "999" in a 10-line document gives 9.
        linePos = Math.max(0, linePos);
        linePos = Math.min(analyzer.getNumberOfLines() - 1, linePos);

        return linePos;
    }

    /**
     * Both callers pass a non-empty string, which charAt(0) requires.
     */
    private static int parseSignedInteger(String number)
    {
        String digits = number;

        // strip a leading plus sign
        if (digits.charAt(0) == '+')
        {
            digits = digits.substring(1);
        }

        int integer = 0;
        try
        {
            // Non-numeric text and values outside the int range both yield 0.
            integer = Integer.parseInt(digits);
        }
        catch (NumberFormatException e)
        {
        }

        return integer;
    }
}
