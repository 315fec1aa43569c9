/*
 * Wraps the symbol query string sent by the client, serialized as symbolQuery. The field is public
 * and also has a getter.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing an LSP symbol request params
 */
public class SolveSymbolParams {
  @SerializedName("symbolQuery")
  public String symbolQuery;

  public SolveSymbolParams(String symbolQuery) {
    this.symbolQuery = symbolQuery;
  }

  public String getSymbolQuery() {
    return symbolQuery;
  }
}
