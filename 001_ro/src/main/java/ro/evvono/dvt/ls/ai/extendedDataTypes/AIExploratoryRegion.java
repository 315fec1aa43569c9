/*
 * Pairs one document with the ranges found in it for Gson serialization. The list is kept by
 * reference as passed, so later changes to that list show through.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * Class representing an exploratory region
 */
public class AIExploratoryRegion {

  public AIExploratoryRegion(TextDocumentIdentifier textDocument, List<Range> regions) {
    this.textDocument = textDocument;
    this.regions = regions;
  }

  @SerializedName("textDocument")
  private TextDocumentIdentifier textDocument;
  @SerializedName("regions")
  private List<Range> regions;

  public List<Range> getRegions() {
    return regions;
  }
}
