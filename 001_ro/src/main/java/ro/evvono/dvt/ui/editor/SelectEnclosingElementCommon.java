/*
 * Computes the next larger text range to select around the caret or selection in a text editor by
 * trying a fixed series of strategies and returning the first one that yields a range.
 * getEnclosingRange runs them in this order: whole document, the line for an empty selection, the
 * literal partition around the caret, the content of the enclosing bracket pair, the current line,
 * and finally the innermost enclosing position from getPositions. Subclasses supply the document,
 * caret, selection, line count, positions and the search for an opening bracket, and every
 * strategy reads these through the abstract methods. A strategy that finds nothing returns null so
 * the next one is tried, and partitioning or location errors are logged and also give null.
 */
package ro.evvono.dvt.ui.editor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class SelectEnclosingElementCommon extends TextEditorAction {

    /**
     * @param bundle The resource bundle from where the translations are taken.
     * @param prefix The string prefix for all the elements in the resource bundle.
     * @param editor The text editor this action belongs to.
     */
    protected SelectEnclosingElementCommon(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
        super(bundle, prefix, editor);
    }

    /**
     * Scans forward from runningOffset and counts only characters in the jface default content
     * type, so brackets inside other partitions such as strings or comments are skipped. Each
     * opening bracket is pushed and any closing bracket pops the latest one, whatever its kind.
     * The first closing bracket met while the stack is empty is the one enclosing runningOffset,
     * and findMatchingBracket then finds its opening partner. Returns null when there is no
     * document, no partitioning, no unmatched closer or no partner.
     */
    public BracketDetails findBracketDetails(final int runningOffset) {
        try {
            final IDocument doc = this.getDocument();
            if (doc == null) {
                return null;
            }
            // Starts one before so that the increment at the top of the loop examines
            // runningOffset itself first; the last offset examined is the document length minus
            // one.
            int offset = runningOffset - 1;
            int closingBracketStart = -1;
            final Deque<Character> brackets = new ArrayDeque<Character>();

            final String contentType = DVTFileUtils.getInstance().getPartitioningId((IDocumentExtension3) doc);

            if (contentType == null) {
                return null;
            }

            while (offset < doc.getLength() - 1) {
                offset++;
                final String lContentType = ((IDocumentExtension3) doc).getContentType(contentType, offset, false);

                if ("__dftl_partition_content_type".equals(lContentType)) {
                    final char c = doc.getChar(offset);

                    if (DVTDocumentUtils.isOpeningBracket(c)) {
                        brackets.push(c);
                    } else if (DVTDocumentUtils.isClosingBracket(c)) {
                        if (brackets.isEmpty()) {
                            closingBracketStart = offset;
                            break;
                        } else {
                            brackets.pop();
                        }
                    }
                }
            }

            if (closingBracketStart < 0) {
                return null;
            }

            final int openingBracketStart = findMatchingBracket(closingBracketStart, doc);

            if (openingBracketStart < 0) {
                return null;
            }

            return new BracketDetails(openingBracketStart, closingBracketStart);

        } catch (final BadLocationException | BadPartitioningException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Applies only when the selection is exactly as long as the caret line and the line count
     * equals the document's or is one. In that case a position covering offset 0 through the
     * document length yields the whole document.
     */
    private EnclosingElementRange enclosingWholeDocument(final IRegion lineRegion, final IDocument doc,
            final Point selection) {
        if (selection.y != lineRegion.getLength()) {
            return null;
        }

        if (getLineCount() != doc.getNumberOfLines() && getLineCount() != 1) {
            return null;
        }

        final Position[] positions = getPositions();
        for (final Position position : positions) {

            if (position.getOffset() == 0 && position.getLength() == doc.getLength()) {
                return new EnclosingElementRange(0, position.getLength());
            }
        }

        return null;
    }

    /**
     * If the selection borders a literal partition of the document's language, the range is expanded to the bounds
     * of that literal partition around the caret.
     */
    private EnclosingElementRange findLiteralPartitionRange(final IDocument doc, final Point selection) {

        try {
            final String partitioning = DVTFileUtils.getInstance().getPartitioningId((IDocumentExtension3) doc);

            String desiredLiteral = null;
            if ("__vlog_partitioning".equals(partitioning)) {
                desiredLiteral = "__vlog_literal";
            } else if ("__vhdl_partitioning".equals(partitioning)) {
                desiredLiteral = "__vhdl_literal";
            } else if ("__e_partitioning".equals(partitioning)) {
                desiredLiteral = "__e_string";
            } else if ("__pss_partitioning".equals(partitioning)) {
                desiredLiteral = "__pss_literal";
            } else if ("__msdl_partitioning".equals(partitioning)) {
                desiredLiteral = "__msdl_literal";
            }

            if (desiredLiteral == null) {
                return null;
            }

            // Both side checks are clamped. At offset 0 there is no previous character, so 0
            // itself is tested, and the after offset is bumped only while the sum stays inside the
            // document. Example: x 10 and y 5 test 9 and 9 + 6 = 15, which is the character just
            // after the selection.
            int beforeOffset = selection.x;
            if (beforeOffset != 0) {
                beforeOffset -= 1;
            }

            int lastOffset = selection.y;
            if (beforeOffset + lastOffset < doc.getLength()) {
                lastOffset += 1;
            }
            final String typeAtBeforeOffset = ((IDocumentExtension3) doc)
                    .getContentType(partitioning, beforeOffset, false);

            final String typeAtLastOffset = ((IDocumentExtension3) doc)
                    .getContentType(partitioning, beforeOffset + lastOffset, false);

            if (typeAtBeforeOffset == null || typeAtLastOffset == null) {
                return null;
            }

            if (typeAtBeforeOffset.equals(desiredLiteral) || typeAtLastOffset.equals(desiredLiteral)) {
                return expandPartitionRange(doc, partitioning, desiredLiteral);
            }

        } catch (BadLocationException | BadPartitioningException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Grows outward from the caret, not from the selection. maxOffset moves right while the
     * content type is still the literal one, and minOffset moves left starting from the caret
     * minus one, so each stops on the first non-literal offset. The range is the set of offsets
     * strictly between them. Example: a caret at 20 in a literal covering 15 to 24 stops at 25 and
     * 14, which gives offset 15 and length 10.
     */
    private EnclosingElementRange expandPartitionRange(final IDocument doc, final String contentType,
            final String desiredLiteral) {
        try {
            int maxOffset = getCaretOffset();
            int minOffset = getCaretOffset() - 1;

            while (maxOffset <= doc.getLength()) {

                final String lastOffsetContentType = ((IDocumentExtension3) doc)
                        .getContentType(contentType, maxOffset, false);

                if (lastOffsetContentType == null) {
                    return null;
                }

                if (!lastOffsetContentType.equals(desiredLiteral)) {
                    break;
                }

                maxOffset++;
            }

            while (minOffset >= 0) {

                final String lastOffsetContentType = ((IDocumentExtension3) doc)
                        .getContentType(contentType, minOffset, false);

                if (lastOffsetContentType == null) {
                    return null;
                }

                if (!lastOffsetContentType.equals(desiredLiteral)) {
                    break;
                }

                minOffset--;
            }

            // Neither bound moved, so the caret is not inside a literal and there is nothing to
            // expand.
            if (maxOffset - minOffset == 1) {
                return null;
            }

            return new EnclosingElementRange(minOffset + 1,
                    maxOffset - minOffset - 1);
        } catch (BadLocationException | BadPartitioningException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * Picks the position that starts strictly before the selection start and ends at or after the
     * selection end, and keeps the one with the latest start, which is the innermost when
     * positions nest. A selection exactly as long as the line instead takes the first position
     * that starts at the selection start and is longer than it, so a selected whole line widens to
     * a position beginning there.
     */
    private EnclosingElementRange findEnclosingPosition(final Point selection, final IRegion currentLineRegion) {
        Position minPosition = null;
        Position[] positions = getPositions();
        if (positions == null) {
            return null;
        }

        for (final Position position : positions) {

            if (selection.y == currentLineRegion.getLength() && position.getOffset() == selection.x
                    && position.getLength() > selection.y) {
                minPosition = position;
                break;
            }
            if (position.getOffset() < selection.x && selection.x + selection.y <= position.getOffset()
                    + position.getLength() && (minPosition == null || position.getOffset() > minPosition.getOffset())) {
                minPosition = position;
            }
        }

        if (minPosition != null) {
            return new EnclosingElementRange(minPosition.getOffset(),
                    minPosition.getLength());
        }

        return null;
    }

    /**
     * Reads the selection from getSelection instead of a parameter. A selection whose first and
     * last characters lie on one line, and which is not already as long as the line, grows to the
     * whole caret line.
     */
    private EnclosingElementRange singleLineRange(final IRegion currentLineRegion, final IDocument doc) {
        try {
            final Point selection = getSelection();
            final int selectionFirstLine = doc.getLineOfOffset(selection.x);
            final int selectionLastLine = doc.getLineOfOffset((selection.x + selection.y) - 1);

            if (selectionFirstLine == selectionLastLine && selection.y != currentLineRegion.getLength()) {

                return new EnclosingElementRange(currentLineRegion.getOffset(),
                        currentLineRegion.getLength());

            }

        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Looks for the bracket pair enclosing the selection start. The four tests accept a pair whose
     * start or end lies inside the caret line, after its first offset and before its last
     * character. They also accept a pair that starts before the line and ends at or after the
     * selection's last character. Any one of these suffices.
     */
    private EnclosingElementRange enclosingBracketRange(final IRegion currentLineRegion, final Point selection) {
        // Look for the brackets enclosing the selection start
        final BracketDetails bracketDetails = findBracketDetails(selection.x);

        if (bracketDetails != null && bracketDetails.isValid()) {
            final boolean lPartiallySelectedAfter = bracketDetails.getStart() > currentLineRegion.getOffset()
                    && bracketDetails.getEnd() < (currentLineRegion.getOffset() + currentLineRegion.getLength()) - 1;
            final boolean lPartiallySelectedBefore = bracketDetails.getEnd() > currentLineRegion.getOffset()
                    && bracketDetails.getEnd() < (currentLineRegion.getOffset() + currentLineRegion.getLength()) - 1;
            final boolean lPartiallySelectedAfter2 = bracketDetails.getStart() > currentLineRegion.getOffset()
                    && bracketDetails.getStart() < (currentLineRegion.getOffset() + currentLineRegion.getLength()) - 1;
            final boolean lPartiallySelectedBefore2 = bracketDetails.getStart() < currentLineRegion.getOffset()
                    && bracketDetails.getEnd() > (selection.x + selection.y) - 1;
            if (lPartiallySelectedAfter || lPartiallySelectedBefore || lPartiallySelectedAfter2
                    || lPartiallySelectedBefore2) {

                // range of the content between the brackets
                final int offset = bracketDetails.getStart() + 1;
                final int length = bracketDetails.getLength() - 2;

                // A pair with nothing between its brackets gives no range, so the search ends here
                // instead of returning an empty selection.
                if (length <= 0) {
                    return null;
                }

                // When the content is already selected, the selection is widened by one on each
                // side and the search repeats from the opening bracket. Scanning from there pushes
                // that bracket and its own closer pops it, so the next enclosing pair is found and
                // its content is returned.
                if (selection.x == offset && selection.y == length) {
                    // content already selected, so include the brackets as well
                    return enclosingBracketRange(currentLineRegion, new Point(selection.x - 1, selection.y + 2));
                } else {
                    return new EnclosingElementRange(offset, length);
                }
            }
        }
        return null;
    }

    /**
     * Only an empty selection, a bare caret, on a non-empty line selects that whole line. This
     * step uses the caller's line region, not the caret line.
     */
    private EnclosingElementRange regionRange(final IRegion currentLineRegion, final Point selection) {
        if (selection.y != 0) {
            return null;
        }

        if (currentLineRegion.getLength() <= 0) {
            return null;
        }

        return new EnclosingElementRange(currentLineRegion.getOffset(),
                currentLineRegion.getLength());
    }

    /**
     * Runs the strategies in a fixed order, and the first non-null result wins, so an earlier
     * match hides later ones. Reordering them changes which range a repeated invocation grows to.
     * Most steps use the caret's line, computed here, while regionRange uses the currentLineRegion
     * passed in. Throws BadLocationException when the caret offset lies outside the document.
     */
    public EnclosingElementRange getEnclosingRange(final IRegion currentLineRegion, final Point selection)
            throws BadLocationException {

        final IDocument doc = getDocument();

        if (doc == null) {
            return null;
        }

        // Line containing the caret
        final IRegion lineInfo = doc.getLineInformationOfOffset(getCaretOffset());

        if (lineInfo == null) {
            return null;
        }

        EnclosingElementRange enclosingWholeDocument = enclosingWholeDocument(lineInfo, doc, selection);
        if (enclosingWholeDocument != null) {
            return enclosingWholeDocument;
        }

        EnclosingElementRange regionRange = regionRange(currentLineRegion, selection);
        if (regionRange != null) {
            return regionRange;
        }

        EnclosingElementRange findLiteralPartitionRange = findLiteralPartitionRange(doc, selection);
        if (findLiteralPartitionRange != null) {
            return findLiteralPartitionRange;
        }

        EnclosingElementRange enclosingBracketRange = enclosingBracketRange(lineInfo, selection);
        if (enclosingBracketRange != null) {
            return enclosingBracketRange;
        }

        EnclosingElementRange singleLineRange = singleLineRange(lineInfo, doc);
        if (singleLineRange != null) {
            return singleLineRange;
        }

        EnclosingElementRange findEnclosingPosition = findEnclosingPosition(selection, lineInfo);
        if (findEnclosingPosition != null) {
            return findEnclosingPosition;
        }

        return null;
    }

    /**
     * Hooks that the subclass fills in. findBracketDetails reads a negative result from
     * findMatchingBracket as no match.
     */
    protected abstract int getCaretOffset();

    protected abstract int getLineCount();

    protected abstract int findMatchingBracket(int closingBracketStart, IDocument doc)
            throws BadLocationException, BadPartitioningException;

    protected abstract IDocument getDocument();

    protected abstract Position[] getPositions();

    protected abstract Point getSelection();

    /**
     * Holds the offset and length of the range to select; both are set only in the constructor.
     */
    public static class EnclosingElementRange {
        private int offset;
        private int length;

        public EnclosingElementRange(final int offset, final int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }
    }
}
