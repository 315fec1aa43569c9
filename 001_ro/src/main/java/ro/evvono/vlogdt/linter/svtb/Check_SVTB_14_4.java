/*
 * Reports each assert or expect element for which isConcurrentCoverSequence holds, that is, a
 * cover written on a sequence rather than on a property. runCheck scans the project-wide
 * collection, checking the timeout for each element, and has no waiver or kind parameter.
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
@CheckID("SVTB.14.4")
@CheckName("SVTB.14.4")
@CheckTitle("Do not use cover sequence")
@CheckDescription("Do not use cover sequence, use cover property instead.\n" +
    "Example:\n" +
    "cover sequence ($fell(rst) ##[*] b); // not allowed\n" +
    "cover property ($fell(rst) ##[*] b); // allowed")
@CheckLabel(labels = {RuleLabel.ASSERTION, RuleLabel.SEQUENCE})
public class Check_SVTB_14_4 extends OVMComplianceCheck {

  public Check_SVTB_14_4(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }

  @Override
  public void runCheck() {
    Collection<RfNamedElement> elements = project.getAllAssertsExpects();

    for (RfNamedElement e : elements) {
      checkTimeout();
      // The type test guards the cast below, and elements that fail it are passed over silently.
      if (!(e instanceof RfAssertExpect)) {
        continue;
      }
      if (((RfAssertExpect) e).isConcurrentCoverSequence()) {
        // One hit is added per offending element, with a fixed message. 'cover property'
        // statements fail the predicate and are left alone.
        addHit(e, "Forbidden use of 'cover sequence'!");
      }
    } // for
  }


}
