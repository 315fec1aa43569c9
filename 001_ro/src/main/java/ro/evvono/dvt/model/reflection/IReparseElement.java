package ro.evvono.dvt.model.reflection;

// interface for elements that might need to be reparsed
public interface IReparseElement {

  /**
   * @return the reparse macro for this element or null
   */
  public String getReparseMacroName();

  /**
   * @return the location of the file where the reparse macro for this element is defined or null
   */
  public ParserPath getReparseMacroFile();

  /**
   * @return the location of the line where the reparse macro for this element is defined or -1
   */
  public int getReparseMacroLine();
}
