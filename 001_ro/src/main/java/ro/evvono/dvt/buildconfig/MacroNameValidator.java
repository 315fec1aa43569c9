/*
 * Rejects macro names that coincide with Verilog compiler directive names, but only in projects
 * with the Verilog nature. The String hash of each directive name is computed once into a
 * constant, and a candidate name is checked by comparing its own hash against all sixteen. Two
 * entry points apply the same test after different nature checks, checkNature and hasNature.
 */
package ro.evvono.dvt.buildconfig;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.core.DVTNature;

public class MacroNameValidator {

	private MacroNameValidator() {}
	
	/*
	 * hashes of the compiler directive names
	 */
	private static final int celldefineHash = "celldefine".hashCode();
	private static final int defaultNettypeHash =  "default_nettype".hashCode();
	private static final int defineHash = "define".hashCode();
	private static final int elseHash = "else".hashCode();
	private static final int elsifHash = "elsif".hashCode();
	private static final int endcelldefineHash = "endcelldefine".hashCode();
	private static final int endifHash = "endif".hashCode();
	private static final int ifdefHash = "ifdef".hashCode();
	private static final int ifndefHash = "ifndef".hashCode();
	private static final int includeHash = "include".hashCode();
	private static final int lineHash = "line".hashCode();
	private static final int nounconnectedDriveHash = "nounconnected_drive".hashCode();
	private static final int resetallHash = "resetall".hashCode();
	private static final int timescaleHash = "timescale".hashCode();
	private static final int unconnectedDriveHash = "unconnected_drive".hashCode();
	private static final int undefHash = "undef".hashCode();
	
	/**
	 * A null name is accepted, and so is any name when the project lacks the Verilog nature.
	 * Otherwise a directive name such as "define" gives false.
	 */
	public static boolean isValidName(IProject currentProject, String macroName) {
		if(macroName == null)
			return true;
		
		if (!DVTNature.checkNature(currentProject, "ro.evvono.vlogdt.VlogNature"))
			return true;
		return (!isDirectiveName(macroName));
	}

	protected static boolean isDirectiveName(String macroName) {
		// Only hashes are compared, so the test costs one hashCode call and up to sixteen int
		// comparisons.
		int hash = macroName.hashCode();
		return hash == celldefineHash
				|| hash == defaultNettypeHash
				|| hash == defineHash
				|| hash == elseHash
				|| hash == elsifHash
				|| hash == endcelldefineHash
				|| hash == endifHash
				|| hash == ifdefHash
				|| hash == ifndefHash
				|| hash == includeHash
				|| hash == lineHash
				|| hash == nounconnectedDriveHash
				|| hash == resetallHash
				|| hash == timescaleHash
				|| hash == unconnectedDriveHash
				|| hash == undefHash;
	}

  /**
   * Returns false only if the macro name is one of the Verilog compiler
   * directive names. Projects without the Verilog nature accept any name.
   * @param project
   * @param macroName
   */
  public static boolean isUnknownMacro(IProject project, String macroName) {
    if (macroName == null)
      return true;
    
    // Uses hasNature where isValidName uses checkNature; both are given the same nature id.
    if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature"))
      return true;
    
    return !isKnownMacroName(macroName);
  }
  
  /**
   * Uses the same sixteen hashes and the same test as isDirectiveName.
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
