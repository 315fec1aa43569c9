/*
 * Collects the per-file regions returned for an exploratory request, serialized as
 * exploratoryRegions. addRegion appends to the list, so a list passed to the second constructor
 * must be mutable.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing the response for an exploratory analysis request
 */
public class AIExploratoryRegionsResponse {
  @SerializedName("exploratoryRegions")
  private List<AIExploratoryRegion> exploratoryRegions;

  public AIExploratoryRegionsResponse() {
    exploratoryRegions = new ArrayList<>();
  }

  public AIExploratoryRegionsResponse(List<AIExploratoryRegion> exploratoryRegions) {
    this.exploratoryRegions = exploratoryRegions;
  }

  public void addRegion(AIExploratoryRegion region) {
    exploratoryRegions.add(region);
  }
}
