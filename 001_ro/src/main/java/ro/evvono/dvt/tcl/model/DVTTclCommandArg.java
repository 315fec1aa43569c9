package ro.evvono.dvt.tcl.model;

/**
 * One argument of a command call in a script: its text, and the script file and line it stands
 * on (for error messages).
 */
public class DVTTclCommandArg {

  private final String value;
  private final int line;
  private final String filePath;

  public DVTTclCommandArg(String value, int line, String filePath) {
    this.value = value;
    this.line = line;
    this.filePath = filePath;
  }

  public String getValue() {
    return value;
  }

  public int getLine() {
    return line;
  }

  public String getFilePath() {
    return filePath;
  }
}
