/*
 * Holds the parameters for resolving a module: its name, a file path, an optional document
 * position and a flag that asks for macros not to be expanded. All values are set once in the
 * constructor and read through getters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.TextDocumentPositionParams;

public class ResolveModuleParams {

  @SerializedName("moduleName")
  private String moduleName;

  @SerializedName("filePath")
  private String filePath;

  @SerializedName("dontExpandMacros")
  private boolean dontExpandMacros;

  @SerializedName("documentPositionParams")
  private TextDocumentPositionParams documentPositionParams;

  /**
   * The position comes third and the flag last, an order that differs from the field declarations;
   * callers must follow this parameter order.
   */
  public ResolveModuleParams(String moduleName, String filePath, TextDocumentPositionParams documentPositionParams,
      boolean dontExpandMacros) {
    this.moduleName = moduleName;
    this.filePath = filePath;
    this.documentPositionParams = documentPositionParams;
    this.dontExpandMacros = dontExpandMacros;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getFilePath() {
    return filePath;
  }

  public TextDocumentPositionParams getDocumentPositionParams() {
    return documentPositionParams;
  }

  /**
   * Returns the stored flag; a Java boolean field left unset is false.
   */
  public boolean getDontExpandMacros() {
    return dontExpandMacros;
  }
}
