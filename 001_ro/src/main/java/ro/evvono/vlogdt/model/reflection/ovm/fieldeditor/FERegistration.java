/*
 * Models one field-registration macro call: its name, its arguments and the project whose line
 * separator is used when the call is rendered. toMacroString builds the call text, and
 * getLineCount counts the lines of that text.
 */
package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class FERegistration {
  public String macroName;
  public List<String> arguments;
  public RfProject project;
  
  public FEConstants constants;

  public FERegistration(String macroName, RfProject project, FEConstants constants) {
    this.macroName = macroName;
    this.arguments = new ArrayList<String>();
    this.project = project;
    this.constants = constants;
  }

  /**
   * A null macroName gives missingEndCode (3); any other name gives missingFirstCode (1).
   */
  public int getStatus() {
    if (macroName == null) {
      return FEConstants.missingEndCode;
    }
    
    return FEConstants.missingFirstCode;
  }
  
  public void addArgument(String arg) {
    // Null and empty arguments are dropped, so the joined list has no blank slots.
    if (arg == null || arg.isEmpty()) {
      return;
    }
    
    arguments.add(arg);
  }
  
  public String toMacroString(boolean addDollar) {
    StringBuilder finalRep = new StringBuilder();
    String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject(project != null ? project.getProject() : null);
    
    String dollar = addDollar ? "`" : "";
    
    if (macroName == null) {
      finalRep.append("// FIXME: DVT could not determine the registration macro for this")
      .append(lineSeparator).append("// field, so ").append(constants.fieldObject).append(" was used.").append(lineSeparator).append(dollar).append(constants.fieldObject);
    } else {
      finalRep.append(dollar).append(macroName);
    }
    
    // Arguments data and UVM_ALL_ON give `uvm_field_int(data, UVM_ALL_ON); with no arguments the
    // call ends in ().
    finalRep.append("("+DVTStringUtil.join(arguments, ", ")+")");
    return finalRep.toString();
  }
  
  @Override
  public String toString() {
    return toMacroString(true);
  }

  public String getMacroName() {
    return macroName;
  }

  /**
   * Number of document lines the macro text of toMacroString takes.
   */
  public int getLineCount() {
    String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject(project != null ? project.getProject() : null);
    // Limit -1 keeps trailing empty pieces, and quote makes the separator match literally, so the
    // null-macro case counts 3.
    return toMacroString(true).split(java.util.regex.Pattern.quote(lineSeparator), -1).length;
  }
}
