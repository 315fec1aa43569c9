/*
 * Holds the parameters of an override quick pick: a position in a document and the kind of element
 * to override, both changeable through setters. equals and hashCode cover both fields. Changing
 * either field after the object is placed in a hashed collection changes its hash, so it can then
 * no longer be found there.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

public class OverrideQuickPickParams {

  @SerializedName("textDocumentPosition")
  private TextDocumentPositionParams textDocumentPosition;

  @SerializedName("kind")
  private OverrideElementKind kind;


  public OverrideQuickPickParams(TextDocumentPositionParams textDocumentPosition, OverrideElementKind kind) {
    this.textDocumentPosition = textDocumentPosition;
    this.kind = kind;
  }

  public TextDocumentPositionParams getTextDocumentPosition() {
    return textDocumentPosition;
  }

  public void setTextDocumentPosition(TextDocumentPositionParams textDocumentPosition) {
    this.textDocumentPosition = textDocumentPosition;
  }

  public OverrideElementKind getKind() {
    return kind;
  }

  public void setKind(OverrideElementKind kind) {
    this.kind = kind;
  }

  @Override
  public int hashCode() {
    // Objects.hash hashes kind and then the position, and a null field hashes as 0.
    return Objects.hash(kind, textDocumentPosition);
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    if(obj == null)
      return false;
    // The exact-class check keeps subclass instances from ever being equal to this class.
    if(getClass() != obj.getClass())
      return false;
    OverrideQuickPickParams other = (OverrideQuickPickParams) obj;
    // Objects.equals treats two nulls as equal, so two objects with both fields null compare
    // equal.
    if(Objects.equals(kind, other.kind) && Objects.equals(textDocumentPosition, other.textDocumentPosition))
      return true;
    return false;
  }

}
