package ro.evvono.dvt.ui.views.inspect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Point;

/**
 * This class holds the information necessary to be displayed in the Inspect View.
 * It also provides methods to merge two inputs.
 * <p>
 * The resulting information is contained in:
 * <ul>
 * <li> lines - the text that will be displayed on the left hand side of the
 * view, such as line numbers
 * <li> text - the actual text that will be displayed
 * </ul>
 * There is also information stored about positions in the {@link #text}:
 * <ul>
 * <li> {@link #textPositions}: positions for the text in the view
 * <li> {@link #selectionPositions}: positions that will be highlighted; if there are more than one
 * position the view will provide a way to navigate between all of them
 * <li> {@link #inspectPositions}: inspect specific positions
 * </ul>
 * 
 * 
 */
public class InspectViewInput {

  private static final String NEWLINE = "\n";

  private StringBuilder text;

  private StringBuilder lines;

  private List<Position> textPositions;

  private List<Position> selectionPositions;

  private List<InspectViewPosition> inspectPositions;

  private String separator;

  private boolean trailingPadding;

  private int lineCount;

  private int selectionIndex;

  private String label;
  /**
   * Constructs an input using the given text
   * 
   * @param text
   */
  public InspectViewInput(String text) {
    this.text = new StringBuilder(text != null ? text : "");
    this.lines = new StringBuilder();
    this.textPositions = new ArrayList<>();
    this.selectionPositions = new ArrayList<>();
    this.inspectPositions = new ArrayList<>();
    this.selectionIndex = 0;
    this.trailingPadding = false;
  }

  /**
   * Constructs an input using the given text, and also sets the text separator
   * 
   * @param text
   * @param separator
   */
  public InspectViewInput(String text, String separator) {
    this(text);
    setSeparator(separator);
  }

  /**
   * Append the input with the contents of another InspectViewInput.
   * Essentially - concats the lines.
   * 
   * @param input
   */
  public void appendInput(InspectViewInput input) {
    if (input == null) {
      return;
    }
    StringBuilder otherText = new StringBuilder(input.getText());
    int i = countNewlines(input.getText());
    // The info-bar lines and the text get the same padding newlines, so both columns stay aligned.
    lines.append(input.getLines(0));
    // pad the appended text with empty lines up to twice the context line count plus two
    while (input.isTrailingPadding() && i++ < 2 * DVTInspectViewUtils.getInstance().getContextLineCount() + 2) {
      lines.append(NEWLINE);
      otherText.append(NEWLINE);
    }
    text.append(otherText);
    // Unlike mergeInput, appended positions are not shifted, so they stay relative to the start of
    // the appended input.
    addTextPositions(input.getTextPositions());
    addInspectPositions(input.getInspectPositions());
    setLineCount(Math.max(this.lineCount, input.getLineCount()));
    if (input.getSelectionPositions() != null) {
      addSelectionPositions(input.getSelectionPositions());
    }
    // The separator is appended after every appended input, including the last one; a null
    // separator adds the text "null".
    text.append(this.separator);
    // Two newlines in the info bar match the gap the separator leaves in the text.
    lines.append(NEWLINE);
    lines.append(NEWLINE);
  }

  /**
   * Merges the given input to the current text. More precisely, it
   * concatenates the current text and the given input's text, separated by
   * {@link #separator}. The previous text positions will be shifted with the
   * previous text length. The other information will be combined.
   * 
   * @param input
   *            the input that will be added to the current one
   */
  public void mergeInput(InspectViewInput input) {
    if (input == null) {
      return;
    }
    // The current length is read before the separator is appended, and shiftPositions reads the
    // length again after appending, so the shift covers the separator too.
    int figureOuterFilesLength = getTextLength();
    if ( figureOuterFilesLength > 0) {
      text.append(this.separator);
      // The separator goes into the info bar twice to line up with the text.
      lines.append(this.separator).append(this.separator);
    }

    // Positions must be shifted before the input's text is appended, because the shift uses this
    // input's current length as the offset.
    shiftPositions(input);
    text.append(input.text);
    lines.append(input.lines);
    addSelectionPositions(input.selectionPositions);
    addTextPositions(input.textPositions);
    addInspectPositions(input.inspectPositions);
    setLineCount(Math.max(this.lineCount, input.lineCount));
  }

  /**
   * Shifts the text positions of the given input with the length of the
   * current input.
   * 
   * @param input the input whose text positions need to be shifted
   */
  private void shiftPositions(InspectViewInput input) {
    if (input == null) {
      return;
    }

    // When this input is empty nothing precedes the merged text, so its positions stay as they
    // are.
    int length = getTextLength();
    if (length == 0) {
      return;
    }

    List<Position> textPositions = input.getTextPositions();
    if (textPositions != null) {
      // Positions are changed in place, so the merged input's own offsets no longer match its own
      // text afterwards.
      textPositions.forEach((Consumer<Position>) p -> p.offset += length);
    }

    List<Position> selPositions = input.getSelectionPositions();
    if (selPositions != null) {
      selPositions.forEach((Consumer<Position>) p -> p.offset += length);
    }

    List<InspectViewPosition> insPositions = input.getInspectPositions();
    if (insPositions != null) {
      insPositions.forEach((Consumer<InspectViewPosition>) p -> {
        p.offset += length;
      });
    }
  }

  /**
   * Getter for the text information; this is the text that will be
   * displayed in the view when this input is loaded
   * 
   * @return text
   */
  public String getText() {
    return this.text.toString();
  }

  /**
   * Adds a {@link Position position} for a text.
   * 
   * @param position
   *            the position that will be added
   */
  public void addTextPosition(Position position) {
    if (textPositions == null) {
      textPositions = new ArrayList<Position>();
    }
    textPositions.add(position);
  }

  /**
   * Adds a list of {@link Position positions} for texts.
   * 
   * @param positions
   *            the positions that will be added
   */
  public void addTextPositions(List<Position> positions) {
    // A null list throws here; the lists are only null when set that way, since the constructor
    // always creates them.
    for (Position pos : positions) {
      addTextPosition(pos);
    }
  }

  /**
   * Adds a {@link Position position} for a selection.
   * 
   * @param position
   *            the position that will be added
   */
  public void addSelectionPosition(Position position) {
    if (selectionPositions == null) {
      selectionPositions = new ArrayList<Position>();
    }
    selectionPositions.add(position);
  }

  /**
   * Adds a list of {@link Position positions} for selections.
   * 
   * @param positions
   *            the positions that will be added
   */
  public void addSelectionPositions(List<Position> positions) {
    for (Position pos : positions) {
      addSelectionPosition(pos);
    }
  }

  /**
   * Adds an {@link InspectViewPosition inspect position}.
   * 
   * @param position
   *            the position that will be added
   */
  public void addInspectPosition(InspectViewPosition position) {
    if (inspectPositions == null) {
      inspectPositions = new ArrayList<InspectViewPosition>();
    }
    inspectPositions.add(position);
  }

  /**
   * Adds a list of {@link InspectViewPosition inspect positions}.
   * 
   * @param positions
   *            the positions that will be added
   */
  public void addInspectPositions(List<? extends InspectViewPosition> positions) {
    for (InspectViewPosition pos : positions) {
      addInspectPosition(pos);
    }
  }

  /**
   * Getter for the text positions
   * 
   * @return text positions
   * @see #textPositions
   */
  public List<Position> getTextPositions() {
    return textPositions;
  }

  /**
   * Getter for the selection positions
   * 
   * @return selection positions
   * @see #selectionPositions
   */
  public List<Position> getSelectionPositions() {
    return selectionPositions;
  }

  /**
   * Getter for the inspect positions
   * 
   * @return inspect positions
   * @see #inspectPositions
   */
  public List<InspectViewPosition> getInspectPositions() {
    return inspectPositions;
  }

  /**
   * Getter for the number of lines that the text contains
   * 
   * @return line count
   * @see #lineCount
   */
  public int getLineCount() {
    return lineCount;
  }

  /**
   * Setter for the number of lines that the text contains
   * 
   * @param lineCount
   * @see #lineCount
   */
  public void setLineCount(int lineCount) {
    this.lineCount = lineCount;
  }

  /**
   * Getter for the lines of text that will appear in the left hand side
   * info bar.
   * 
   * @param numberOfLinesToAppend add new lines when used in order to align the text
   * @return lines of text that will be shown in the info bar
   */
  public String getLines(int numberOfLinesToAppend) {
    if (this.lines == null) {
      return "";
    }
    StringBuilder textLines = new StringBuilder(this.lines);
    if (numberOfLinesToAppend > 0) {
      // For example, with 2 lines to append and lines equal to "1\n2", the result is "1\n2\n\n".
      for (int index = 0; index < numberOfLinesToAppend; index++) {
        textLines.append(NEWLINE);
      }
    }
    return textLines.toString();
  }

  /**
   * Setter for the lines of text that will appear in the left hand side
   * of the Inspect view.
   * 
   * @param lines
   */
  public void setLines(String lines) {
    this.lines = new StringBuilder(lines == null ? "" : lines);
  }

  /**
   * Setter for the text that will be displayed in the text widget
   * 
   * @param text
   */
  public void setText(String text) {
    // A null text throws here, unlike the constructor, which turns null into an empty text.
    this.text = new StringBuilder(text);
  }

  /**
   * Setter for the text separator, it is used as a way of distinguishing
   * when multiple text blocks are merged into one input
   * 
   * @param separator
   */
  public void setSeparator(String separator) {
    this.separator = separator;
  }

  /**
   * Retrieves the next {@link #selectionPositions position} that will be
   * highlighted in the view
   * 
   * @return an object containing the next selected position
   */
  public Point nextSelection() {
    // Throws when there are no selection positions; the index wraps to 0 after the last one, so
    // calls cycle through them in order.
    Position selection = selectionPositions.get(this.selectionIndex);
    this.selectionIndex = this.selectionIndex == selectionPositions.size() - 1 ? 0
        : selectionIndex + 1;
    return new Point(selection.getOffset(), selection.getOffset()
        + selection.getLength());
  }

  /**
   * Whether empty lines are added after this input when it is appended
   */
  public boolean isTrailingPadding() {
    return trailingPadding;
  }

  public void setTrailingPadding(boolean enabled) {
    this.trailingPadding = enabled;
  }

  /**
   * Counts the newline characters of the text
   *
   * @param text the text whose newline characters are counted
   * @return the number of newline characters of the given text
   */
  private static int countNewlines(String text) {
    if (text == null || text.isEmpty()) {
      return 0;
    }

    int count = 0;
    for (int position = 0; position < text.length(); position++) {
      if (text.charAt(position) == '\n') {
        count++;
      }
    }

    return count;
  }

  /**
   * Returns the length of the text.
   *
   * @return the length of the text
   */
  public int getTextLength() {
      return this.text.length();
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
