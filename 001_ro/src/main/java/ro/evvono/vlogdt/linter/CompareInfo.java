package ro.evvono.vlogdt.linter;

import java.util.List;

/**
 * Used for extra information about a hit used in compare reports.
 */
public class CompareInfo {

  private List<String> annotations;
  /**
   * Either "Missing" or the name of a CheckStatus constant.
   */
  private String otherStatus;
  private String origin;

  /**
   * Basic constructor for building objects containing information about
   * a hit in a compare report.
   *
   * @param annotations list of annotations for this hit
   * @param otherStatus other status (can be "Missing" meaning that the hits is
   *                    missing in the other part of the report)
   * @param origin origin of the hit
   */
  public CompareInfo(List<String> annotations, String otherStatus, String origin) {
    this.annotations = annotations;
    this.otherStatus = otherStatus;
    this.origin = origin;
  }

  /**
   * Returns the list of annotations for this hit.
   *
   * @return the list of annotations for this hit
   */
  public List<String> getAnnotations() {
    return annotations;
  }

  /**
   * Returns the other status of the hit.
   * Can be "Missing" meaning that the hit is missing in the
   * other part of the report, or an enum type String describing
   * the status of the hit.
   *
   * @return the other status of the hit
   */
  public String getOtherStatus() {
    return otherStatus;
  }

  /**
   * Returns the origin of the hit.
   *
   * @return the origin of the hit
   */
  public String getOrigin() {
    return origin;
  }

}
