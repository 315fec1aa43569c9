package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TypedPosition;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFNLSplitter;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * Represents a contiguous piece of text that has a common formatting strategy
 *
 */
public class CFPartition {

  /**
   * Tag text is matched anywhere in a line by plain substring search, so an occurrence inside a
   * string or identifier also switches modes.
   */
  private final static String FORMATTER_OFF_TAG = "@formatter:off";
  private final static String FORMATTER_ON_TAG = "@formatter:on";
  private final static String FORMATTER_SKIP_TAG = "@formatter:skip";

  private final static String PRAGMA_BEGIN = "pragma protect begin_protected";
  private final static String PRAGMA_END = "pragma protect end_protected";
  private final static String PROTECTED_BEGIN = "`protected";
  private final static String PROTECTED_END = "`endprotected";
  private final static String BACKTICK_PRAGMA_BEGIN = "`pragma protect begin_protected";
  private final static String BACKTICK_PRAGMA_END = "`pragma protect end_protected";

  private TypedPosition position;
  private DVTBaseFormattingStrategy strategy;
  private String text;
  private List<CFChunk> chunks;
  private List<CFPartition> partitions;

  public CFPartition(DVTBaseFormattingStrategy strategy, TypedPosition position, String text) {
    this.strategy = strategy;
    this.position = position;
    this.text = text;
    this.chunks = new ArrayList<CFChunk>();
  }

  public TypedPosition getPosition() {
    return position;
  }

  public DVTBaseFormattingStrategy getStrategy() {
    return strategy;
  }

  public void addChunk(CFChunk chunk) {
    if (chunks != null) {
      chunks.add(chunk);
    }
  }

  public boolean isFirstChunk(CFChunk chunk) {
    if (chunks == null || chunks.isEmpty()) {
      return false;
    }

    CFChunk firstChunk = chunks.get(0);

    if (chunk == firstChunk) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isLastChunk(CFChunk chunk) {
    if (chunks == null || chunks.isEmpty()) {
      return false;
    }

    CFChunk lastChunk = chunks.get(chunks.size() - 1);

    if (chunk == lastChunk) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * It should be called only if the partition was created directly from text and not
   * by splitting text in multiples partitions. Otherwise it is called for each
   * of the sub-partitions.
   *
   * @param model
   */
  public void format(CFModel model) {
    if (partitions != null) {
      // this partition has sub-partitions
      for (CFPartition partition : partitions) {
        if (partition == null) {
          continue;
        }

        partition.format(model);
      }
    } else if (text != null) {
      // text is set, we must obtain its unaligned version
      chunks.clear();
      // The raw text is first reduced to its unaligned form so existing alignment spaces are not
      // counted again as indentation.
      formatText(strategy.getUnalignedText(text), model);
    } else {
      // use the already built set of chunks
      String chunkText = getText();

      chunks.clear();
      formatText(chunkText, model);
    }

    // Dropping the raw text makes later calls rebuild text from chunks or sub-partitions, so a
    // second format works on the already-built chunk text rather than re-deriving the unaligned
    // version.
    text = null;
  }

  /**
   * Splits the text into lines and builds a chunk for each of them.
   *
   * @param text
   * @param model
   */
  private void formatText(String text, CFModel model) {
    if (model == null) {
      return;
    }

    if (text == null || text.isEmpty()) {
      return;
    }

    if (strategy == null) {
      return;
    }

    // Lines are numbered by level; the level is read from the model and written back at the end so
    // consecutive partitions continue the same line numbering.
    int currentLevel = model.getCurrentLevel();
    int startOffset = 0;
    int endOffset = 0;
    int nextOffset = 0;
    CFNLSplitter nlSplitter = new CFNLSplitter(text);
    int textLength = text.length();

    endOffset = 0;
    startOffset = 0;

    String lineDelimiter = "";

    boolean textLineStart = true;

    while (true) {
      boolean lineFound = nlSplitter.findNextLine();

      if (lineFound) {
        endOffset = nlSplitter.getLineEndOffset();
        nextOffset = nlSplitter.getNextOffset();
        lineDelimiter = nlSplitter.getLineDelimiter();
      } else {
        endOffset = text.length();
        nextOffset = text.length();
        lineDelimiter = "";
      }

      // The delimiter is kept on the line so chunk lengths add up to the original text length,
      // which keeps the model's running leading-space offset exact.
      String textLine = text.substring(startOffset, endOffset) + lineDelimiter;

      // An empty line only occurs when the text ends with a delimiter and the final segment is
      // empty; it produces no chunk.
      if (!textLine.isEmpty()) {
        int lineIndent = 0;
        boolean isNewLine = false;
        boolean isMain = false;
        CFLineInfo lineInfo = model.getLineInfo(currentLevel);

        // A null line info means this partition opens a new line; otherwise the text continues a
        // line already started by an earlier partition at the same level.
        if (lineInfo == null) {
          isNewLine = true;
          isMain = strategy.containsCodeMarker(textLine);

          // For unit type 2 that is not at the text start and has no code marker, indentation is
          // forced to zero, so only its first line or marked lines keep their leading spaces.
          if (isMain || strategy.getKind() != 2 || textLineStart) {
            // count the leading spaces of the line
            int i = startOffset;

            // Only spaces count toward the indent; a leading tab stops the count. For "   x",
            // lineIndent is 3.
            while (i < text.length() && text.charAt(i) == ' ') {
              lineIndent++;
              i++;
            }
          } else {
            lineIndent = 0;
          }

          lineInfo = new CFLineInfo(currentLevel, lineIndent);
          model.addLineInfo(lineInfo);
        }

        CFChunk chunk =
            new CFChunk(this, lineInfo, model.getLeadingSpaces(), strategy.getKind(), textLine,
                isNewLine, lineDelimiter);

        if (isMain) {
          chunk.addTag("codeMarkerInExpansion");
        }

        lineInfo.addChunk(chunk);
        addChunk(chunk);

        // Leading spaces is a running offset: each chunk starts where the previous one ended, e.g.
        // chunks of length 5 and 7 start at 0, 5 and the next at 12.
        model.setLeadingSpaces(model.getLeadingSpaces() + textLine.length());

        // Continuation lines of unit type 2 are marked changed because their indentation was
        // discarded above.
        if (strategy.getKind() == 2 && !textLineStart) {
          chunk.markChanged();
        }

        if (chunk.getPosition() == 1) {
          scanRegionTags(model, textLine, currentLevel, PROTECTED_BEGIN, PROTECTED_END);
          scanRegionTags(model, textLine, currentLevel, BACKTICK_PRAGMA_BEGIN, BACKTICK_PRAGMA_END);
        }

        if (chunk.getPosition() == 3) {
          scanRegionTags(model, textLine, currentLevel, PRAGMA_BEGIN, PRAGMA_END);
        }

        if (chunk.getPosition() == 3 || chunk.getPosition() == 4) {
          scanFormatterTags(model, textLine, currentLevel);
        }

        if (isNewLine) {
          // Closed state is decided only when the line is created, so a later partition continuing
          // the line cannot reopen it.
          lineInfo.setClosed(strategy.isClosingLine(textLine) || model.shouldWrap(currentLevel));
        }

        lineInfo.setWrapped(model.isAboveThreshold(currentLevel));

        // The level advances only when the line ends with a marker (or no line exists), so text
        // without a line break keeps adding chunks to the same line.
        if (model.getLineInfo(currentLevel) == null
            || model.getLineInfo(currentLevel).getLastChunk().hasMarker()) {
          currentLevel++;
        }

        textLineStart = false;
        startOffset = nextOffset;
      }

      // The final segment after the last delimiter is still processed before leaving the loop.
      if (!lineFound) {
        break;
      }
    }

    model.setCurrentLevel(currentLevel);
  }

  /**
   * Scans the text for magic comments that enable formatting
   *
   * @param model
   * @param line
   * @param currentLevel
   */
  private void scanFormatterTags(CFModel model, String line, int currentLevel) {
    int jOn = -1;
    int jOff = -1;
    int i = 0;

    // Tags are consumed left to right so several on/off pairs on one line apply in order; the loop
    // ends once neither tag is found after position i.
    do {
      jOn = line.indexOf(FORMATTER_ON_TAG, i);
      jOff = line.indexOf(FORMATTER_OFF_TAG, i);

      if (jOn != -1 && (jOff == -1 || jOn < jOff)) {
        // formatter enabled
        model.setIndentMode(true, currentLevel + 1);
        i = jOn + FORMATTER_ON_TAG.length();
      } else if (jOff != -1 && (jOn == -1 || jOff < jOn)) {
        // formatter disabled
        model.setIndentMode(false, currentLevel);
        i = jOff + FORMATTER_OFF_TAG.length();
      }
    } while (jOn != -1 || jOff != -1);

    if (line.contains(FORMATTER_SKIP_TAG)) {
      // exclude line from formatting
      model.setExcludedLine(currentLevel);
    }
  }

  /**
   * Scans the text for magic tags for encrypted text
   *
   * @param model
   * @param line
   * @param currentLevel
   * @param startTag
   * @param endTag
   */
  private void scanRegionTags(CFModel model, String line, int currentLevel, String startTag,
      String endTag) {
    int jBegin = -1;
    int jEnd = -1;
    int i = 0;

    // Same ordering scheme as the formatter tags: an end tag releases wrapping from the next
    // level, a begin tag applies from the current one.
    do {
      jEnd = line.indexOf(endTag, i);
      jBegin = line.indexOf(startTag, i);

      if (jEnd != -1 && (jBegin == -1 || jEnd < jBegin)) {
        // end of protected region
        model.setWrapping(false, currentLevel + 1);
        i = jEnd + endTag.length();
      } else if (jBegin != -1 && (jEnd == -1 || jBegin < jEnd)) {
        // start of protected region
        model.setWrapping(true, currentLevel);
        i = jBegin + startTag.length();
      }
    } while (jEnd != -1 || jBegin != -1);
  }

  /**
   * Scan the partition for available keywords and operators and add them to
   * the token scanner.
   *
   * @param tokenScanner
   */
  public void scanTokens(ICFTokenScanner tokenScanner) {
    if (partitions != null) {
      for (CFPartition partition : partitions) {
        if (partition == null) {
          continue;
        }

        partition.scanTokens(tokenScanner);
      }

      return;
    }

    if (chunks == null || strategy == null || tokenScanner == null) {
      return;
    }

    tokenScanner.setStrategy(strategy);

    for (CFChunk chunk : chunks) {
      if (chunk == null) {
        continue;
      }

      strategy.scanTokens(tokenScanner, chunk);
    }
  }

  /**
   * Adjust the offset of the chunks inside the partition as a result of aligning
   * the text.
   *
   * @param delta
   * @return
   */
  public int adjustOffset(int delta) {
    // Each non-null child is adjusted in order, the delta produced by one child being passed on to
    // the next.
    if (partitions != null) {
      // recur in the child partitions
      int childDelta = delta;
      for (CFPartition partition : partitions) {
        if (partition == null) {
          continue;
        }

        childDelta = partition.adjustOffset(childDelta);
      }
      return childDelta;
    }

    if (chunks == null || strategy == null) {
      return 0;
    }

    int newDelta = delta;

    // The delta is threaded through the chunks in order, each chunk receiving the shift produced
    // by all chunks before it.
    for (CFChunk chunk : chunks) {
      if (chunk == null) {
        continue;
      }

      newDelta = strategy.adjustOffset(chunk, newDelta);
    }

    return newDelta;
  }

  /**
   * Prepare each chunk of the partition (or sub-partitions if partition has
   * children) for aligning.
   */
  public void prepareChunks() {
    if (partitions != null) {
      // recur in the child partitions
      for (CFPartition partition : partitions) {
        if (partition == null) {
          continue;
        }

        partition.prepareChunks();
      }

      return;
    }

    if (chunks == null || strategy == null) {
      return;
    }

    for (CFChunk chunk : chunks) {
      if (chunk == null) {
        continue;
      }

      strategy.prepareChunk(chunk);
    }
  }

  /**
   * @param model
   * @param trailingOnly
   */
  public void markLines(CFModel model, boolean trailingOnly) {
    CFLineInfo lastLine = model.findLastNonBlankLine();

    if (lastLine == null) {
      return;
    }

    if (partitions == null) {
      if (chunks == null || strategy == null) {
        return;
      }

      // mark each line of the partition
      for (CFChunk chunk : chunks) {
        if (chunk == null) {
          continue;
        }

        CFLineInfo lineInfo = chunk.getLineInfo();

        if (lineInfo == null) {
          continue;
        }

        // Once a chunk reaches the last non-blank line, it is marked as trailing and the rest of
        // the partition is skipped.
        if (trailingOnly && lineInfo.getLineNumber() >= lastLine.getLineNumber()) {
          // trailing lines must be marked and exit
          strategy.markLine(chunk, model, true);

          break;
        }

        // normal procedure
        strategy.markLine(chunk, model, false);
      }
    } else {
      // partition has sub-partitions, mark each of them
      for (CFPartition partition : partitions) {
        if (partition == null) {
          continue;
        }

        partition.markLines(model, trailingOnly);
      }
    }

    // Runs even for a parent partition, after all children have marked their lines.
    strategy.endMarkLines();
  }

  /**
   * Undo the result of the markLines procedure. If the partition was wrapped, all
   * expanded chunks are reverted to their initial un-wrapped state.
   */
  public void revertChunks(CFModel model) {
    if (partitions != null) {
      // recur in the child partitions
      for (int i = partitions.size() - 1; i >= 0; i--) {
        CFPartition partition = partitions.get(i);

        if (partition == null) {
          continue;
        }

        partition.revertChunks(model);
      }

      return;
    }

    if (chunks == null || strategy == null) {
      return;
    }

    // revert each chunk
    for (int i = chunks.size() - 1; i >= 0; i--) {
      CFChunk chunk = chunks.get(i);

      if (chunk == null) {
        continue;
      }

      strategy.revertChunk(model, chunk);
    }
  }

  /**
   * Updates all associated positions
   *
   * @param positions the list of positions
   */
  public void updatePositions(List<CFPositionReference> positions) {
    if (partitions != null) {
      // recur in the child partitions
      for (int i = partitions.size() - 1; i >= 0; i--) {
        CFPartition partition = partitions.get(i);

        if (partition == null) {
          continue;
        }

        partition.updatePositions(positions);
      }

      return;
    }

    if (chunks == null || chunks.isEmpty()) {
      return;
    }

    // compute the total action count
    int actionCount = 0;

    for (CFChunk chunk : chunks) {
      if (chunk == null) {
        continue;
      }

      actionCount += chunk.getActionCount();
    }

    // update all positions if the partition has any actions
    if (actionCount > 0) {
      long timeBegin = System.currentTimeMillis();
      List<CFPositionReference> affectedPositionsStart =
          new ArrayList<CFPositionReference>();
      List<CFPositionReference> affectedPositionsFinal =
          new ArrayList<CFPositionReference>();
      CFChunk chunkStart = chunks.get(0);
      CFChunk chunkEnd = chunks.get(chunks.size() - 1);

      // compute interval of affected text
      int partitionStart = chunkStart.getIndent();
      int partitionEnd = chunkEnd.getIndent() + chunkEnd.getTextLength();

      // populate list of affected positions
      CFSyso.logMessage("POSITIONS_AFFECTED", "PARTITION START: " + partitionStart);
      CFSyso.logMessage("POSITIONS_AFFECTED", "PARTITION END: " + partitionEnd);
      CFSyso.logMessage("POSITIONS_AFFECTED", "ACTIONS: " + actionCount);

      for (CFPositionReference position : positions) {
        // Every position at or after the partition start may shift, so all go into the start list,
        // including those past the end.
        if (position.offset >= partitionStart) {
          // affected positions at the start of the scope
          affectedPositionsStart.add(position);
        }

        // The final list holds only positions overlapping or touching [partitionStart,
        // partitionEnd].
        if (position.offset + position.length >= partitionStart
            && position.offset <= partitionEnd) {
          // affected positions at the end of the scope
          if (position.length == 1 && "REFLECTION".equals(position.getCategory())) {
            // skip reflection position at the end of the partition
            continue;
          }

          affectedPositionsFinal.add(position);
        }
      }

      CFSyso.logMessage("POSITIONS_AFFECTED",
          "AFFECTED POSITIONS START: " + affectedPositionsStart.size() + "/" + positions.size());
      CFSyso.logMessage("POSITIONS_AFFECTED",
          "AFFECTED POSITIONS END: " + affectedPositionsFinal.size() + "/" + positions.size());

      // apply actions of each chunk to both position lists
      for (int i = chunks.size() - 1; i >= 0; i--) {
        CFChunk chunk = chunks.get(i);

        if (chunk == null) {
          continue;
        }

        chunk.applyActions(affectedPositionsStart, affectedPositionsFinal);
      }

      CFSyso.logMessage("POSITIONS_AFFECTED",
          "DURATION: " + (System.currentTimeMillis() - timeBegin) + " ms");
    }
  }

  /**
   * Replaces each tab by the spaces that reach the next tab stop. Columns are counted from the
   * given column, where the previous partition's last line ended.
   *
   * @return the column at the end of the partition's last line
   */
  public int replaceTabsWithSpaces(int startColumn) {
    int column = startColumn;
    if (partitions != null) {
      for (CFPartition partition : partitions) {
        if (partition != null) {
          column = partition.replaceTabsWithSpaces(column);
        }
      }
      return column;
    }
    if (chunks == null || strategy == null) {
      return column;
    }
    int tabSize = strategy.getSourceViewerConfiguration() == null ? 4
        : strategy.getSourceViewerConfiguration().getTabSize();
    if (tabSize <= 0) {
      tabSize = 4;
    }
    for (CFChunk chunk : chunks) {
      if (chunk == null) {
        continue;
      }
      String chunkText = chunk.getText();
      int contentLength = chunk.getContentLength();
      for (int i = 0; i < contentLength; i++) {
        if (chunkText.charAt(i) == '\t') {
          int spaces = tabSize - (column % tabSize);
          chunk.addAction(new CFAction(i, 1, CFUtils.getInstance().getSpaces(spaces),
              CFAction.REPLACE_TABS_WITH_SPACES));
          column += spaces;
        } else {
          column++;
        }
      }
      if (chunk.hasMarker()) {
        column = 0;
      }
    }
    return column;
  }

  /**
   * Empties the lines that hold only whitespace, keeping their line breaks.
   */
  public void trimEmptyLines() {
    if (partitions != null) {
      for (CFPartition partition : partitions) {
        if (partition != null) {
          partition.trimEmptyLines();
        }
      }
      return;
    }
    if (chunks == null) {
      return;
    }
    for (CFChunk chunk : chunks) {
      if (chunk == null || !chunk.hasMarker() || chunk.getContentLength() == 0) {
        continue;
      }
      CFLineInfo lineInfo = chunk.getLineInfo();
      if (lineInfo == null || !lineInfo.getText().trim().isEmpty()) {
        continue;
      }
      chunk.addAction(new CFAction(0, chunk.getContentLength(), "", CFAction.TRIM_EMPTY_LINE));
    }
  }

  /**
   * Removes the empty lines that follow more than the preferred number of consecutive empty
   * lines. In the last partition of the region, a final line without a line break is kept, as the
   * region ends there.
   */
  public void compactConsecutiveEmptyLines(CFModel model, boolean lastPartition) {
    if (partitions != null) {
      for (int i = 0; i < partitions.size(); i++) {
        CFPartition partition = partitions.get(i);
        if (partition != null) {
          partition.compactConsecutiveEmptyLines(model, lastPartition && i == partitions.size() - 1);
        }
      }
      return;
    }
    if (chunks == null || strategy == null || strategy.getPreferences() == null || model == null) {
      return;
    }
    int max = strategy.getPreferences().getMaxConsecutiveEmptyLines();
    for (CFChunk chunk : chunks) {
      if (chunk == null) {
        continue;
      }
      CFLineInfo lineInfo = chunk.getLineInfo();
      if (lineInfo == null || !lineInfo.getText().trim().isEmpty()) {
        continue;
      }
      if (lastPartition && !chunk.hasMarker() && isLastChunk(chunk)) {
        continue;
      }
      // count this empty line and the empty lines right above it
      int count = 0;
      for (int line = lineInfo.getLineNumber(); line >= 0; line--) {
        CFLineInfo previous = model.getLineInfo(line);
        if (previous == null || !previous.getText().trim().isEmpty()) {
          break;
        }
        count++;
      }
      if (count > max) {
        chunk.addAction(new CFAction(0, chunk.getTextLength(), "",
            CFAction.COMPACT_CONSECUTIVE_EMPTY_LINES));
      }
    }
  }

  /**
   * Lets the partition's strategy indent the comments that stand on lines of their own.
   */
  public void indentStandaloneComments(CFModel model) {
    if (partitions != null) {
      for (CFPartition partition : partitions) {
        if (partition != null) {
          partition.indentStandaloneComments(model);
        }
      }
      return;
    }
    if (chunks == null || strategy == null) {
      return;
    }
    for (CFChunk chunk : chunks) {
      if (chunk != null) {
        strategy.formatChunkInModel(model, chunk);
      }
    }
  }

  public String getText() {
    if (text != null) {
      return text;
    }

    StringBuilder sb = new StringBuilder();

    if (partitions != null) {
      for (CFPartition partition : partitions) {
        if (partition == null) {
          continue;
        }

        sb.append(partition.getText());
      }
    } else if (chunks != null) {
      for (CFChunk chunk : chunks) {
        if (chunk == null) {
          continue;
        }

        sb.append(chunk.getText());
      }
    } else {
      return sb.toString();
    }

    return sb.toString();
  }

  /**
   * Update the partition to wrap the input text in line comments above target chunk.
   *
   * @param lines input text
   * @param lineCommentToken token that indicates start of line comment
   * @param indent size of the indent used
   * @param targetChunk target chunk (partition below is split)
   */
  public void wrapComment(List<String> lines, String lineCommentToken, int indent,
      CFChunk targetChunk) {
    if (lines == null) {
      return;
    }

    DVTSourceViewerConfiguration scvc = strategy.getSourceViewerConfiguration();

    if (scvc == null) {
      return;
    }

    DVTBaseFormattingStrategy commentStrategy = scvc.getFormattingStrategy();

    if (commentStrategy == null) {
      return;
    }

    // build partitions structure and add subcomponents
    partitions = new ArrayList<CFPartition>();

    CFPartition topPartition = new CFPartition(strategy, null, null);
    CFPartition partition;
    CFChunk chunk;

    partitions.add(topPartition);

    for (int i = 0; i < lines.size(); i++) {
      // add misc chunk with comment wrap action
      partition = new CFPartition(strategy, null, null);
      partitions.add(partition);

      // Inserted chunks have empty text; their content comes only from the insert action at
      // relative offset 0.
      chunk = new CFChunk(this, targetChunk.getLineInfo(), targetChunk.getIndent(),
          1, "", true, "");
      partition.addChunk(chunk);
      chunk.addAction(new CFAction(0, 0, CFUtils.getInstance().getIndentString(indent),
          "sl comment wrap above"));

      // add comment line
      StringBuilder sb = new StringBuilder();
      String line = lines.get(i);

      partition = new CFPartition(commentStrategy, null, null);
      partitions.add(partition);

      // The first line reuses the comment token already present in the text, so only later lines
      // get a new token.
      if (i != 0) {
        // for the first serve the existing pre-formatted comment token
        sb.append(lineCommentToken);
      }

      sb.append(line);
      sb.append(scvc.getLineSeparator());

      chunk = new CFChunk(this, targetChunk.getLineInfo(), targetChunk.getIndent(),
          3, "", false, "");
      partition.addChunk(chunk);
      chunk.addAction(new CFAction(0, 0, sb.toString(), "sl comment wrap above"));
    }

    // add bottom partition with all chunks starting at the target chunk
    partition = new CFPartition(strategy, null, null);
    partitions.add(partition);

    // distribute the existing chunks in the right partitions
    boolean beyondTarget = false;

    // If the target chunk is not in this partition, every chunk goes to the top partition and the
    // bottom one stays empty.
    for (CFChunk c : chunks) {
      if (c == targetChunk) {
        beyondTarget = true;
      }

      if (!beyondTarget) {
        topPartition.addChunk(c);
      } else {
        partition.addChunk(c);
      }
    }
  }

  /**
   * Split the chunks of this partition into a main partition and misc partitions
   * to be used as target for wrapping code lines during the align step.
   *
   * @return the target misc chunk
   */
  public CFChunk splitForWrap() {
    DVTSourceViewerConfiguration scvc = strategy.getSourceViewerConfiguration();

    if (scvc == null) {
      return null;
    }

    DVTBaseCodeFormattingStrategy codeStrategy = scvc.getCodeFormattingStrategy();

    if (codeStrategy == null) {
      return null;
    }

    // build partitions structure and add subcomponents
    this.partitions = new ArrayList<CFPartition>();

    // get the first chunk
    if (chunks == null || chunks.isEmpty()) {
      return null;
    }

    CFChunk firstChunk = chunks.get(0);

    if (firstChunk == null) {
      return null;
    }

    CFLineInfo lineInfo = firstChunk.getLineInfo();

    if (lineInfo == null) {
      return null;
    }

    // The empty unit-type-1 chunk at the first chunk's indent serves as the insertion point for
    // wrapped code lines.
    CFChunk targetChunk =
        new CFChunk(this, lineInfo, firstChunk.getIndent(), 1, "",
            firstChunk.isExpandable(), "");

    CFPartition topPartition = new CFPartition(codeStrategy, null, null);

    topPartition.addChunk(targetChunk);
    partitions.add(topPartition);

    // add old partition as subpartition
    CFPartition bottomPartition = new CFPartition(strategy, null, null);

    // The bottom partition shares this chunk list rather than copying it, so later changes to
    // either are seen by both.
    bottomPartition.chunks = this.chunks;
    partitions.add(bottomPartition);

    return targetChunk;
  }
}
