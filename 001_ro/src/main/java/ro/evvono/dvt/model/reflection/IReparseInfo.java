package ro.evvono.dvt.model.reflection;

import java.util.Collection;

public interface IReparseInfo {


  /**
   * @return the name of the last reparse macro
   */
  public String getLastReparseMacroName();

  /**
   * @return the location of the file where the last reparse macro was defined
   */
  public ParserPath getLastReparseMacroFile();

  /**
   * @return the line number for the last reparse macro
   */
  public int getLastReparseMacroLine();

  /**
   * Collects the reparse files in a list, from all reparse macros from the hierarchy. Collected are from the last
   * reparse macro (the closest in the hierarchy) to the first reparse macro (the furthest in the hierarchy).
   * 
   * @param paths
   */
  public void collectParserPaths(Collection<ParserPath> paths);
}
