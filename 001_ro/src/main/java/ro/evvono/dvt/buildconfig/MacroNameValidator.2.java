package ro.evvono.dvt.buildconfig;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.core.DVTNature;

/**
 * Static utility only; the private constructor blocks instances.
 */
public class MacroNameValidator {

  private MacroNameValidator() {
    
  }
  /**
   * Returns false only if the macro name is one of the Verilog compiler
   * directive names. Projects without the Verilog nature accept any name.
   * @param project
   * @param macroName
   */
  public static boolean isUnknownMacro(IProject project, String macroName) {
    // A null name is reported as unknown instead of throwing.
    if (macroName == null)
      return true;
    
    // Projects without this nature accept every name as unknown.
    if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature"))
      return true;
    
    return !isKnownMacroName(macroName);
  }
  
  
  // fixed strings hash codes pre-computed
  private final static int celldefineHash = "celldefine".hashCode();
  private final static int defaultNettypeHash = "default_nettype".hashCode();
  private final static int defineHash = "define".hashCode();
  private final static int elseHash = "else".hashCode();
  private final static int elsifHash = "elsif".hashCode();
  private final static int endcelldefineHash = "endcelldefine".hashCode();
  private final static int endifHash = "endif".hashCode();
  private final static int ifdefHash = "ifdef".hashCode();
  private final static int ifndefHash = "ifndef".hashCode();
  private final static int includeHash = "include".hashCode();
  private final static int lineHash = "line".hashCode();
  private final static int nounconnectedDriveHash = "nounconnected_drive".hashCode();
  private final static int resetallHash = "resetall".hashCode();
  private final static int timescaleHash = "timescale".hashCode();
  private final static int unconnectedDriveHash = "unconnected_drive".hashCode();
  private final static int undefHash = "undef".hashCode();
  
  /**
   * Compares hash codes only, so any other name whose String hash matches one of these is also
   * treated as known. The caller must pass a non-null name.
   */
  protected static boolean isKnownMacroName(String macroName) {
    int hash = macroName.hashCode();
    return hash == celldefineHash ||
        hash == defaultNettypeHash ||
        hash == defineHash ||
        hash == elseHash ||
        hash == elsifHash ||
        hash == endcelldefineHash ||
        hash == endifHash ||
        hash == ifdefHash ||
        hash == ifndefHash ||
        hash == includeHash ||
        hash == lineHash ||
        hash == nounconnectedDriveHash ||
        hash == resetallHash ||
        hash == timescaleHash ||
        hash == unconnectedDriveHash ||
        hash == undefHash;
  }
}
