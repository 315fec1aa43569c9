/*
 * Carries one build waiver's match clauses, severity, name, description, source location and hit
 * count, all set once by the constructor and read back through getters, several of which render
 * numbers and the file as strings.
 */
package ro.evvono.dvt.model.customreport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.problems.Severity;

/**
 * This class holds the data for one particular build waiver, in order to be 
 * accessed from a Freemarker template.
 */
public class CRProblemWaiver {
  
  /**
   * The constructor always overwrites this initial empty list with its argument.
   */
  private List<CRMatchClause> matches = new ArrayList<CRMatchClause>();
  private Severity severity;
 
  private String name;
  private String description;
  private int line;
  private File file;
  private int hitCount;

  
  public CRProblemWaiver(List<CRMatchClause> matches, Severity severity, String name, String description, int line, File file, int hitCount) {
    this.matches = matches;
    this.severity = severity;
    this.name = name;
    this.description = description;
    this.line = line;
    this.file = file;
    this.hitCount = hitCount;
  }
  
  public String getDescription() {
    return description;
  }
    
  public String getName() {
    return name;
  }
  
  public Severity getSeverity() {
    return severity;
  }
  
  public String getLine() {
    return Long.toString(line);
  }
  
  /**
   * Needs a non-null file, or this throws NullPointerException.
   */
  public String getFile() {
    return file.getPath();
  }
  
  public String getHitCount() {
    return Long.toString(hitCount);
  }
  
  public List<CRMatchClause> getMatches() {
    return matches;
  }
}
