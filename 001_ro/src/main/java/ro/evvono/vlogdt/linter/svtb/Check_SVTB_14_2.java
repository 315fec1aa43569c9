/*
 * Reports every assertion-like statement that has no label, limited to the statement kinds named
 * in the elementKinds parameter. runCheck walks all asserts and expects the project holds and
 * drops those in waived files through isExcludedFile. It then keeps only the kinds accepted by
 * matchesSelectedKind and adds a hit naming the kind of each anonymous one. While elementKinds is
 * empty, matchesSelectedKind rejects everything and no hit is reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("17.1.14")
@CheckID("SVTB.14.2")
@CheckName("SVTB.14.2")
@CheckTitle("Do not use anonymous assertions")
@CheckDescription("Do not use anonymous assertions.\n" +
    "Examples\n" +
    "assertion_name: assert property (1 == 0) // allowed\n" +
    "\t$display(\"true\");\n" +
    "else\n" +
    "\t$display(\"false\");\n" +
    "\n" +
    "assert property (1 == 0) // not allowed\n" +
    "\t$display(\"true\");\n" +
    "else\n" +
    "\t$display(\"false\");\n" +
    "\n" +
    "endmodule\n\nCheck supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.ASSERTION})
public class Check_SVTB_14_2 extends OVMComplianceCheck {

  @CheckParameter(name = "elementKind",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.CSL_STRING,
      defaultValue = "concurrent_assert, concurrent_assume, concurrent_cover, restrict",
      description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover, expect, immediate_assert, immediate_assume, immediate_cover, restrict.")
  private HashSet<String> elementKinds = new HashSet<String>();

  public Check_SVTB_14_2(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }

  @Override
  public void runCheck() {
    Collection<RfNamedElement> elements = project.getAllAssertsExpects();

    for (RfNamedElement e : elements) {
      // The waiver test runs before the cast and the timeout check, so elements in waived files
      // are skipped with no further work.
      if (isExcludedFile(e.getFile())) {
        continue;
      }
      RfAssertExpect assertExpect = (RfAssertExpect) e;
      checkTimeout();
      
      // Only for elements that belong to the requested list.
      if (!matchesSelectedKind(assertExpect)) {
        continue;
      }

      if (assertExpect.isAnonymous()) {
        addHit(assertExpect, "Anonymous " + assertExpect.getKindName() + " used!");
      }

    } // for
  }

  // Returns true as soon as one configured name equals a known kind string and that kind's
  // predicate holds for the element. Example: with {"expect", "restrict"}, an immediate assert
  // fails both predicates, the loop ends and false is returned, so the element is not checked.
  private boolean matchesSelectedKind(RfAssertExpect assertExpect) {
    for (String elemKind : elementKinds) {
      if (elemKind.equals("immediate_assert")) {
        if (assertExpect.isImmediateAssert()) {
          return true;
        }
      } else if (elemKind.equals("concurrent_assert")) {
        if (assertExpect.isConcurrentAssert()) {
          return true;
        }
      } else if (elemKind.equals("expect")) {
        if (assertExpect.isExpect()) {
          return true;
        }
      } else if (elemKind.equals("immediate_assume")) {
        if (assertExpect.isImmediateAssume()) {
          return true;
        }
      } else if (elemKind.equals("concurrent_assume")) {
        if (assertExpect.isConcurrentAssume()) {
          return true;
        }
      } else if (elemKind.equals("immediate_cover")) {
        if (assertExpect.isImmediateCover()) {
          return true;
        }
      } else if (elemKind.equals("concurrent_cover")) {
        if (assertExpect.isConcurrentCover()) {
          return true;
        }
      } else if (elemKind.equals("restrict")) {
        if (assertExpect.isRestrict()) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isExcludedFile(RfFileDef fd) {
    // A statement with no file definition has no path to match against waivers, so it is treated
    // as not excluded and is still checked.
    if (fd == null) {
      return false;
    }

    // The answer depends on both the file's parser path and this check instance, which are both
    // passed to the project's waiver set.
    return project.getProjectWaivers().isPathWaived(fd.getParserPath(), this);    
  }

}
