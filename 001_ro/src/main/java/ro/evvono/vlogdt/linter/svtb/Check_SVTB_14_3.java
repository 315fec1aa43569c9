/*
 * Reports every assert or expect element of the project whose isAssume test holds, with a fixed
 * message. runCheck walks the whole collection, checking the timeout before each element, and
 * applies no kind, waiver or file filtering of its own.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("17.1.36")
@CheckID("SVTB.14.3")
@CheckName("SVTB.14.3")
@CheckTitle("Do not use assume")
@CheckDescription("Do not use assume, use assert instead.\n" +
    "Examples\n" +
    "assertion_name: assert property (1 == 0) // allowed\n" +
    "\t$display(\"true\");\n" +
    "else\n" +
    "\t$display(\"false\");\n" +
    "\n" +
    "assume_name: assume property (1 == 0) // not allowed\n" +
    "\t$display(\"true\");\n" +
    "else\n" +
    "\t$display(\"false\");\n" +
    "\n" +
    "endmodule")
@CheckLabel(labels = {RuleLabel.ASSERTION})
public class Check_SVTB_14_3 extends OVMComplianceCheck {

  public Check_SVTB_14_3(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }

  @Override
  public void runCheck() {
    // The other assertion checks in this package scan the same project-wide collection.
    Collection<RfNamedElement> elements = project.getAllAssertsExpects();

    for (RfNamedElement e : elements) {
      checkTimeout();
      // Elements of any other type are skipped, which keeps the cast on the next line from
      // failing.
      if (!(e instanceof RfAssertExpect)) {
        continue;
      }
      if (((RfAssertExpect) e).isAssume()) {
        // The hit is attached to the element itself, so one hit is added for each assume statement
        // found.
        addHit(e, "Forbidden use of 'assume'!");
      }
    } // for
  }


}
