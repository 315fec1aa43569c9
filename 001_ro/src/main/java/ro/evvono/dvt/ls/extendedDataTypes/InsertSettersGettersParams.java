/*
 * Carries, as a Gson-serialized parameter object, a cursor position in a text document, a filter
 * text and a list of function names. equals and hashCode both cover exactly these three fields, so
 * two instances built from equal parts compare equal and hash alike. toString hands the object to
 * lsp4j's MessageJsonHandler, which renders it as JSON.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public class InsertSettersGettersParams {

  @SerializedName("textDocumentPosition")
  private TextDocumentPositionParams textDocumentPosition;

  @SerializedName("filterText")
  private String filterText;

  @SerializedName("functions")
  private List<String> functions;

  /**
   * The list is stored by reference, not copied, so later changes the caller makes to it also
   * change what getFunctions returns and what equals and hashCode see.
   */
  public InsertSettersGettersParams(TextDocumentPositionParams textDocumentPosition, String filterText,
      List<String> functions) {
    this.textDocumentPosition = textDocumentPosition;
    this.filterText = filterText;
    this.functions = functions;
  }

  public TextDocumentPositionParams getTextDocumentPosition() {
    return textDocumentPosition;
  }

  public String getFilterText() {
    return filterText;
  }

  public List<String> getFunctions() {
    return functions;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null field adds 0. With all three fields null the result is 1 → 31 → 961 → 29791.
    result = prime * result + ((functions == null) ? 0 : functions.hashCode());
    result = prime * result + ((filterText == null) ? 0 : filterText.hashCode());
    result = prime * result + ((textDocumentPosition == null) ? 0 : textDocumentPosition.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    if(obj == null)
      return false;
    // Comparing exact classes rather than using instanceof means an instance of a subclass never
    // equals an instance of this class.
    if(getClass() != obj.getClass())
      return false;
    InsertSettersGettersParams other = (InsertSettersGettersParams) obj;
    // Two null fields count as equal. A null field never equals a non-null one.
    if(functions == null) {
      if(other.functions != null)
        return false;
    } else if(!functions.equals(other.functions))
      return false;
    if(filterText == null) {
      if(other.filterText != null)
        return false;
    } else if(!filterText.equals(other.filterText))
      return false;
    if(textDocumentPosition == null) {
      if(other.textDocumentPosition != null)
        return false;
    } else if(!textDocumentPosition.equals(other.textDocumentPosition))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // The JSON comes from lsp4j's own Gson setup, so field names follow the @SerializedName values
    // above.
    return MessageJsonHandler.toString(this);
  }

}
