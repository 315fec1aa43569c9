/*
 * Reports names that start with "m_" on anything other than a class member variable. runCheck
 * walks every element of the reflection project and lets class fields through. It reports any
 * other element whose name has the prefix, unless isExempt finds the element has no file or lies
 * in a waived file. Predefined and anonymous elements are dropped before the timeout check.
 */
package ro.evvono.vlogdt.linter.svtb;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * 27.5.5 DO NOT USE m_ PREFIX FOR NON-MEMBER VARIABLES
 *
 */

@CheckVersion("3.1")
@CheckID("SVTB.27.5.5")
@CheckName("SVTB.27.5.5")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("m_ prefix is reserved for member variables")
@CheckDescription("If non-member variables use m_ then it loses its unique meaning.\n"
                  + "Non-member variables cannot use m_ prefix. Interfaces, tasks and functions cannot use m_ prefix.\n\n"
                  + "Examples:\n"
                  + "interface m_int; // not allowed\n"
                  + "\tlogic [7:0] m_data; // not allowed\n"
                  + "endinterface\n"
                  + "class a;\n"
                  + "\tint m_a; // allowed\n"
                  + "\tint m_b; // allowed\n"
                  + "endclass\n\n"
                  + "Check supports pre-waiving.")
public class Check_SVTB_27_5_5 extends OVMComplianceCheck {

  public Check_SVTB_27_5_5(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    project.getRfProject().accept(element -> {
      if (element.isPredefined() || element.isAnonymous()) {
        return true;
      }

      checkTimeout();

      RfNamedElement elemetH = element;
      if (elemetH instanceof RfField) {
        RfField v = (RfField) (elemetH = ((RfField) elemetH));
        if (v != elemetH) {
          return true;
        }

        // Only fields for which isField holds and whose enclosing scope is a class may use the
        // prefix; a field from an embedded covergroup definition counts as non-member even inside
        // a class, and so does a field in any other scope.
        if (v.isField()) {
          // class member variables are allowed to use the prefix
          if (!v.isFromEmbeddedCovergroupDef() && v.getEnclosingScope() instanceof RfClass) {
            return true;
          }
        }
      }

      // skip elements without a file or from excluded files
      if (isExempt(element)) {
        return true;
      } else {
        // The test is case-sensitive and looks only at the start: m_data is reported, while M_data
        // and data_m_x are not.
        if (element.getName().startsWith("m_")) {
          addHit(element, "'" + element.getName() + "' is not a class member variable!");
        }
      }
      return true;
    });
  }

  // Returns true for a null element, for an element with no file, or for a file waived for this
  // check, so elements without a file are never reported.
  public boolean isExempt(RfNamedElement elementH) {
    if (elementH == null) {
      return true;
    }

    RfFileDef fileDef = elementH.getFile();
    if (fileDef == null) {
      return true;
    }

    if (project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this)) {
      return true;
    }

    return false;
  }
}
