/*
 * Checks that sequence item classes overriding do_unpack use unpacking macros. It does this by
 * choosing the OVM or UVM unpack macro list and delegating to checkMacroUsage with the method name
 * "do_unpack" and a wildcard label. Projects without recorded sequence item classes are skipped
 * before any lookup.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractMacroUseCheck;
import ro.evvono.vlogdt.linter.utils.XVMMacros;

/**
 * <b>Name:</b> Use unpacking macros when overriding do_unpack<br>
 * <b>Description:</b><br>
 * When overriding do_unpack method in sequence items, use unpacking macros to simplify the code.<br>
 * Check supports pre-waiving.
 */
@CheckVersion("21.1.38")
@CheckID("R.1059")
@CheckName("R.1059")
@CheckLabel(labels = {RuleLabel.PACK_UNPACK, RuleLabel.METHOD, RuleLabel.OVERRIDE, RuleLabel.MACRO, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION})
@CheckTitle("Use unpacking macros when overriding do_unpack")
@CheckDescription("When overriding do_unpack method in sequence items, use unpacking macros to simplify the code.\n" +
    "\n" +
    "Check supports pre-waiving.")
public class Check_R_1059 extends AbstractMacroUseCheck {

  public Check_R_1059(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // no sequence items
    if (project.sequenceItemClasses.isEmpty()) {
      // An empty sequence item map ends the check early, before the macro arrays are read.
      return;
    }
    // check whether the project uses OVM
    boolean isOVMProject = project.getLibraryKind() == 1;
    // get corresponding unpack macros
    String[] packMacroNames = isOVMProject ? XVMMacros.OVM_UNPACK_MACRO_NAMES : XVMMacros.UVM_UNPACK_MACRO_NAMES;
    // Library kind 1 takes the OVM label and names; any other value takes the UVM ones.
    String packMacroName = isOVMProject ? "`ovm_unpack_*" : "`uvm_unpack_*";
    // The selected array is turned into a fresh HashSet each time the check runs.
    checkMacroUsage(project.sequenceItemClasses.values(), "do_unpack", new HashSet<String>(Arrays.asList(packMacroNames)), packMacroName);
  }
}
