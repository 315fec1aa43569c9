/*
 * Mutable holder pairing one RfProject with two boolean switches; callers may change any field
 * directly.
 */
package ro.evvono.edt.base.model.reflection;

public class ConfigInfo {


  public boolean incremental;
  public RfProject rfProject;
  public boolean onlyFirstLeaf;


  /**
   * onlyFirstLeaf is left unset here, so it stays false until a caller assigns it.
   */
  public ConfigInfo(boolean incremental, RfProject rfProject) {
    this.incremental = incremental;
    this.rfProject = rfProject;
  }
}
