package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_4;

/**
 * Class variables and members not read
 * 
 * This rule flags class fields, function variables and arguments that are not read.
 *
 * Example:
 * class a;
 *   int var1; // not allowed
 *   int var2 = 0; // allowed
 *   
 *   function foo();
 *     var1 = var2;
 *   endfunction
 * endclass
 */
@CheckDate("2021-08-10")
@CheckID("R.1062")
@CheckName("R.1062")
@CheckTitle("Class variables and members not read")
@CheckDescription("This rule flags class fields, function variables and arguments that are not read.\n" +
		  "\n" +
		  "Examples:\n" +
		  "\n" +
		  "class a;\n" +
		  "\n" +
		  "  int var1; // not allowed\n" +
		  "  int var2 = 0; // allowed\n" +
		  "\n" +
		  "  function foo();\n" +
		  "    var1 = var2;\n" +
		  "  endfunction\n" +
		  "\n" +
		  "endclass\n" +
		  "\n" +
		  "Check supports pre-waiving.")
@CheckParameterOverride(name="checkAccessType", defaultValue="read", isVisible=false)
@CheckReapplyDisable
public class Check_R_1062 extends Check_SVTB_31_4 {

  /**
   * Carries no logic of its own; the work is done by Check_SVTB_31_4. The only difference from
   * Check_R_1063 is the hidden checkAccessType default, "read" here versus "write" there, so
   * editing that annotation value changes which kind of access is checked.
   */
  public Check_R_1062(OVMProject project, OVMComplianceCategory category) {
    // Project and category go straight to the superclass; this class adds no state.
    super(project, category);
  }

}
