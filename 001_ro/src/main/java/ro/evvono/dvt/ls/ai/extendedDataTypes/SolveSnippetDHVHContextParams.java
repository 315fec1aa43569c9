/*
 * Holds the parameters of a snippet context request: a document position, the dhContext flag, and
 * how many levels to expand upward and downward. Gson maps each field to the JSON name shown, and
 * the getters and setters read and replace the fields directly. Two instances are equal only when
 * all four fields match, and the position is compared through its own equals.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * Class representing an LSP solve snippet DHVH context request's params
 */
public class SolveSnippetDHVHContextParams {
  @SerializedName("textDocumentPosition")
  private TextDocumentPositionParams textDocumentPosition;
  @SerializedName("dhContext")
  private boolean dhContext;
  /**
   * The level counts are stored as given; nothing here checks their range, so negative values pass
   * through unchanged.
   */
  @SerializedName("topExpandLevels")
  private int topExpandLevels;
  @SerializedName("bottomExpandLevels")
  private int bottomExpandLevels;
  
  public SolveSnippetDHVHContextParams(TextDocumentPositionParams textDocumentPosition, boolean dhContext,
      int topExpandLevels, int bottomExpandLevels) {
    this.textDocumentPosition = textDocumentPosition;
    this.dhContext = dhContext;
    this.topExpandLevels = topExpandLevels;
    this.bottomExpandLevels = bottomExpandLevels;
  }
  
  /**
   * hashCode uses the same four fields as equals, so equal objects have equal hashes, as HashMap
   * and HashSet need.
   */
  @Override
  public int hashCode() {
    return Objects.hash(bottomExpandLevels, dhContext, textDocumentPosition, topExpandLevels);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SolveSnippetDHVHContextParams other = (SolveSnippetDHVHContextParams) obj;
    return bottomExpandLevels == other.bottomExpandLevels && dhContext == other.dhContext
        && Objects.equals(textDocumentPosition, other.textDocumentPosition)
        && topExpandLevels == other.topExpandLevels;
  }
  
  public TextDocumentPositionParams getTextDocumentPosition() {
    return textDocumentPosition;
  }

  public void setTextDocumentPosition(TextDocumentPositionParams textDocumentPosition) {
    this.textDocumentPosition = textDocumentPosition;
  }

  public boolean getDhContext() {
    return dhContext;
  }

  public void setDhContext(boolean dhContext) {
    this.dhContext = dhContext;
  }

  public int getTopExpandLevels() {
    return topExpandLevels;
  }

  public void setTopExpandLevels(int topExpandLevels) {
    this.topExpandLevels = topExpandLevels;
  }

  public int getBottomExpandLevels() {
    return bottomExpandLevels;
  }

  public void setBottomExpandLevels(int bottomExpandLevels) {
    this.bottomExpandLevels = bottomExpandLevels;
  }
}
