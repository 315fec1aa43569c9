/*
 * Holds an exploratory request as Gson fills it: the directory to search, the region types wanted
 * and a limit on how many files are reported. There are only getters, so the values come from
 * deserialization.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * Class representing the params for an exploratory analysis request
 */
public class AIExploratoryRegionsParams {
  @SerializedName("targetDirectory")
  private String targetDirectory;
  @SerializedName("exploratoryRegions")
  private List<AIExploratoryRegionType> exploratoryRegions;
  /**
   * If the JSON omits this field it stays 0, and collectRegions then reports no files.
   */
  @SerializedName("numberOfFiles")
  private int numberOfFiles;

  public String getTargetDirectory() {
    return targetDirectory;
  }

  public List<AIExploratoryRegionType> getExploratoryRegions() {
    return exploratoryRegions;
  }

  public int getNumberOfFiles() {
    return numberOfFiles;
  }

  /**
   * numberOfFiles is not used in hashCode or equals, so two requests that differ only in their
   * file limit compare equal.
   */
  @Override
  public int hashCode() {
    return Objects.hash(exploratoryRegions, targetDirectory);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AIExploratoryRegionsParams other = (AIExploratoryRegionsParams) obj;
    return Objects.equals(exploratoryRegions, other.exploratoryRegions) && 
           Objects.equals(targetDirectory, other.targetDirectory);
  }
}
