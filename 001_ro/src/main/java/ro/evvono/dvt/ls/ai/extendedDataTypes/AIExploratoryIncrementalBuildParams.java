/*
 * Carries the list of changed documents for an incremental build message; Gson serializes it as
 * changedFiles, and the class has no accessors.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * Class representing the build params for exploratory analysis
 */
public class AIExploratoryIncrementalBuildParams {
  public AIExploratoryIncrementalBuildParams(List<TextDocumentIdentifier> changedFiles) {
    this.changedFiles = changedFiles;
  }

  @SerializedName("changedFiles")
  private List<TextDocumentIdentifier> changedFiles;
}
