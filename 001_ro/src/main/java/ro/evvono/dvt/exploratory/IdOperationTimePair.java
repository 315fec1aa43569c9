/*
 * Records one word seen at a file location together with a timestamp, and renders it as a
 * separated line whose fields follow the column order of buildHeader. The masked form replaces
 * every character of the word with x and leaves the location fields readable. Pairs order by
 * descending timestamp through compareTime. equals and hashCode use all six fields.
 */
package ro.evvono.dvt.exploratory;

import java.util.regex.Pattern;

public class IdOperationTimePair implements Comparable {

  /**
   * (?s) lets the dot match line terminators too, so masking covers every character: "a\nb"
   * becomes "xxx".
   */
  private static final Pattern ANY_CHAR_PATTERN = Pattern.compile("(?s).");

  private long timestamp;

  private String word;

  private int line;

  private int column;

  private String fileName;

  private String fullPath;

  public IdOperationTimePair(long timestamp, String word, String fileName, int line, int column,
      String fullPath) {

    this.timestamp = timestamp;
    this.word = word;
    this.fileName = fileName;
    this.line = line;
    this.column = column;
    this.fullPath = fullPath;

  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getWord() {
    return word;
  }

  public String getFileName() {
    return fileName;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public String getFullPath() {
    return fullPath;
  }

  public static String getHeader() {
    return buildHeader(", ");
  }

  /**
   * Column names appear in the same order in which formatLine writes the fields, and the header
   * ends with the platform line separator.
   */
  public static String buildHeader(String separator) {
    return new StringBuilder().append("Time").append(separator).append("Word").append(separator)
        .append("File Name").append(separator).append("Line").append(separator).append("Column")
        .append(separator).append("Full Path").append(System.lineSeparator()).toString();
  }

  public String toCsvLine() {
    return formatLine(", ", false);
  }

  /** @see #formatLine(String, boolean) */
  public String toMaskedCsvLine(boolean masked) {
    return formatLine(", ", masked);
  }

  public String toLine(String separator) {
    return formatLine(separator, false);
  }

  /**
   * Returns this pair data formatted according to the specified separator
   * @param masked if <code>true</code>, any character for the {@link #word} field will be replaced
   *          with x
   */
  public String formatLine(String separator, boolean masked) {
    return new StringBuilder().append(timestamp).append(separator).append(
        masked ? ANY_CHAR_PATTERN.matcher(word).replaceAll("x") : word).append(separator).append(
            fileName).append(separator).append(line).append(separator).append(column).append(
                separator).append(fullPath).append(System.lineSeparator()).toString();
  }

  /** Orders pairs by descending timestamp */
  public int compareTime(IdOperationTimePair pair) {
    long timestamp2 = pair.getTimestamp();
    // If this pair's timestamp is 100 and the other's is 200, result is 100 and 1 is returned, so
    // this pair sorts after the later one. Equal timestamps give 0.
    long result = timestamp2 - this.getTimestamp();
    if (result < 0)
      return -1;
    if (result == 0)
      return 0;

    return 1;

  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + column;
    result = prime * result + ((fullPath == null) ? 0 : fullPath.hashCode());
    result = prime * result + line;
    result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
    // Folds the upper and lower 32 bits of the timestamp into one int.
    result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
    result = prime * result + ((word == null) ? 0 : word.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Because runtime classes are compared, a subclass instance never equals an instance of this
    // class.
    if (getClass() != obj.getClass())
      return false;
    IdOperationTimePair other = (IdOperationTimePair) obj;
    if (column != other.column)
      return false;
    if (fullPath == null) {
      if (other.fullPath != null)
        return false;
    } else if (!fullPath.equals(other.fullPath))
      return false;
    if (line != other.line)
      return false;
    if (fileName == null) {
      if (other.fileName != null)
        return false;
    } else if (!fileName.equals(other.fileName))
      return false;
    if (timestamp != other.timestamp)
      return false;
    if (word == null) {
      if (other.word != null)
        return false;
    } else if (!word.equals(other.word))
      return false;
    return true;
  }

  @Override
  public int compareTo(Object obj) {
    // Any argument that is not an IdOperationTimePair makes the cast throw ClassCastException.
    return compareTime((IdOperationTimePair) obj);
  }

}
