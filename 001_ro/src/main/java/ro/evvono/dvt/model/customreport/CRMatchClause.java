package ro.evvono.dvt.model.customreport;

/**
 * This class holds the data for one particular clause of a build waiver (one pair path-message)
 */
public class CRMatchClause {
  private String path;
  private String message;
  
  /**
   * Either value may be null when the matcher did not constrain that part; it is stored as given.
   */
  public CRMatchClause(String path, String message) {
    this.path = path;
    this.message =message;
  }
  
  public String getPath() {
    return path;
  }
  
  public String getMessage() {
    return message;
  }
  
}
