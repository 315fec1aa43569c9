package ro.evvono.dvt.ls.ai.exploratory;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.utils.DVTDocumentCommon;

/**
 * Represents the common interface for all other AI Exploratory
 * range computer classes.
 */
public abstract class IAIExploratoryRangeComputer {
  /**
   * Returns the ranges for one element of the class this computer is registered for; a null return
   * is treated as no ranges.
   */
  public abstract List<Range> computeRanges(IRfDefElement element, IRfFileDef fileDef);

  /**
   * Returns the element's body with its first and last lines removed, or null when nothing is
   * left. For an element on lines 10 to 14, this gives line 11 at its indentation up to the end of
   * line 13.
   */
  protected Range computeElementRange(IRfFileDef def, IRfDefElement element) {
    int startOffset = element.getStartOffset();
    int endOffset = element.getEndOffset();

    IDocument doc = AIUtils.getInstance().getDocument(def);
    Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, startOffset);

    // The region starts on the line after the element's first line
    startPos.setLine(startPos.getLine() + 1);
    startPos.setCharacter(DVTDocumentCommon.getLineIndentation(doc, startPos.getLine(), -1).length());

    Position endPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, endOffset);

    // The region ends at the end of the line before the element's last line
    endPos.setLine(endPos.getLine() - 1);
    try {
      // Line length here includes the line delimiter, so the end column can point past the visible
      // text.
      endPos.setCharacter(doc.getLineLength(endPos.getLine()));
    } catch (BadLocationException e) {
      return null;
    }

    // Single-line and two-line elements leave no interior and return null, so they are not
    // reported.
    if (endPos.getLine() < startPos.getLine() || (endPos.getLine() == startPos.getLine() && endPos.getCharacter() <= startPos.getCharacter())) {
      return null;
    }

    return new Range(startPos, endPos);
  }
}
