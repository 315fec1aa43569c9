/*
 * Carries a snippet request made of a selection-type string, a cursor-indication flag and an LSP
 * text document position, each serialized by Gson under its annotated key. The selection type
 * stays raw text and is mapped to SnippetSelectionType only when it is read. equals and hashCode
 * compare all three fields, so equal requests hash alike.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ai.model.SnippetSelectionType;

public class SolveSnippetSelectedParams {

  @SerializedName("selectionType")
  private String selectionType;
  @SerializedName("indicateCursorPosition")
  private boolean indicateCursorPosition;
  @SerializedName("textDocumentPosition")
  private TextDocumentPositionParams textDocumentPosition;

  public SolveSnippetSelectedParams(String selectionType, boolean indicateCursorPosition, TextDocumentPositionParams textDocumentPosition) {
    super();
    this.selectionType = selectionType;
    this.indicateCursorPosition = indicateCursorPosition;
    this.textDocumentPosition = textDocumentPosition;
  }

  public TextDocumentPositionParams getTextDocumentPosition() {
    return textDocumentPosition;
  }

  /**
   * Scans the SnippetSelectionType values in declaration order and returns the first whose
   * getValue() equals the stored string. A string that matches no value yields null, so callers
   * must check the result.
   */
  public SnippetSelectionType getSelectionType() {
    for (SnippetSelectionType type : SnippetSelectionType.values()) {
      if (type.getValue().equals(selectionType)) {
        return type;
      }
    }
    return null;
  }

  public boolean getIndicateCursorPosition() {
    return indicateCursorPosition;
  }

  @Override
  public int hashCode() {
    return Objects.hash(indicateCursorPosition,
                        selectionType,
                        textDocumentPosition);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Uses an exact class comparison instead of instanceof, so a subclass instance never equals
    // this one and equals stays symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }

    SolveSnippetSelectedParams other = (SolveSnippetSelectedParams) obj;
    return indicateCursorPosition == other.indicateCursorPosition && Objects.equals(selectionType,
                                                                                    other.selectionType)
           && Objects.equals(textDocumentPosition,
                             other.textDocumentPosition);
  }
}
