/*
 * Describes one option a command type accepts: its name, and whether it takes a value. parseArgs
 * turns each one into a commons-cli option.
 */
package ro.evvono.dvt.tcl.model;

public class DVTCommandTypeArg {

  private String name;
  private boolean argRequired;

  public DVTCommandTypeArg(String name, boolean argRequired) {
    this.name = name;
    this.argRequired = argRequired;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isArgRequired() {
    return argRequired;
  }

  public void setArgRequired(boolean argRequired) {
    this.argRequired = argRequired;
  }
}
