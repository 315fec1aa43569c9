/*
 * Flags monitor classes that reach interface signals other than through input ports of a modport
 * named mon_mp. runCheck builds one visitor and runs it over the HID tree of each monitor class,
 * checking the timeout once per class. The visitor examines only the last name of each qualified
 * access that has a parent HID. It chooses its test by the scope the named field is declared in:
 * an interface, a modport or a clocking block. Each violation is reported through addHits with a
 * message that quotes the access.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * LINT RULE Monitor shall access interface signal only through the input ports of a 'mon_mp'
 * modport
 */
// @formatter:off
@CheckVersion("3.1")
@CheckID("XVM.2.3.8.1")
@CheckName("XVM.2.3.8.1")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MONITOR, RuleLabel.INTERFACE,
    RuleLabel.SIGNAL, RuleLabel.PORT, RuleLabel.MODPORT, RuleLabel.VERIFICATION })
@CheckTitle("A monitor shall access interface signals only through the input ports of a 'mon_mp' modport")
@CheckDescription("The 'mon_mp' port directions should all be configured to input.\n"
    + " This simulation runtime checks ensure that the monitor will never drive the bus.")
// @formatter:on
public class Check_2_3_8_1 extends OVMComplianceCheck {

  public Check_2_3_8_1(final OVMProject project, final OVMComplianceCategory parent) {
    super(project, parent);
  }

  @Override
  public void runCheck() {
    Map<String, RfClass> monitorClasses = project.monitorClasses;

    // An empty map means no monitors were found, so no visitor is built.
    if (monitorClasses.isEmpty()) {
      return;
    }

    RfProject rfProject = project.getRfProject();

    RfHidVisitor visitor = new RfHidVisitor() {

      public boolean checkHid(RfHid hid) {
        if (hid != null) {
          // check if the HId is the last one in the access
          if (!hid.hasQualifier(HidQualifierCache.LAST_QUALIFIER)) {
            // Only the final name of an access such as vif.mon_mp.data is judged here; the earlier
            // names vif and mon_mp are skipped.
            return true;
          }

          // the HId is the last one in the access, check if is from a modport
          final HidAccess parentAccess = hid.getParentAccess();
          if (parentAccess == null) {
            return true;
          }
          Hid parentHid = parentAccess.getParentHid();
          // A name with no parent HID has no modport or interface in front of it to judge, so it
          // is skipped.
          if (parentHid == null) {
            return true;
          }
          IRfNamedElement element = hid.getElement();
          if ((null != element) && (element instanceof RfField)) {
            RfNamedElement enclosingScope = ((RfNamedElement) element).getEnclosingScope();
            if (enclosingScope == null) {
              return true;
            }
            // The string form is built once and shared by whichever message is raised below.
            String hidString = HidUtils.toString(hid, true, true);
            // Here the field is declared in the interface itself. A field that is itself a modport
            // raises nothing at this step. Any other field reached without a modport in front of
            // it, as in vif.data, is reported as a direct interface access.
            if (enclosingScope instanceof RfInterface) {
              // check if this is directly an IFC port access
              if (!(element instanceof RfModport)) { // well it can be a modport, let's check the
                                                    // parentHid in that case
                IRfNamedElement parentElement = parentHid.getElement();
                // When the member is reached through a modport, that modport's name must be mon_mp
                // and the member must be an input. A wrong modport name is reported without
                // testing the direction.
                if (parentElement instanceof RfModport) {
                  if ("mon_mp".equals(parentElement.getName()) == false) {
                    addHits(parserPath, hid,
                        "Illegal modport name: '" + hidString + "'!");
                  } else if (((RfField) element).isInput() == false) {
                    addHits(parserPath, hid,
                        "Illegal port direction: '" + hidString + "'!");
                  }
                } else { // so is not a modport just a direct IFC access, raise the hit in this
                         // case
                  addHits(parserPath, hid,
                      "Illegal direct interface access: '" + hidString + "'!");
                }
              }
            } else if (enclosingScope instanceof RfModport) { // so this is a modport access
              // The field is a modport port: the same two rules apply, but the modport is the
              // field's own scope rather than its parent HID.
              if ("mon_mp".equals(enclosingScope.getName()) == false) { // raise an error
                addHits(parserPath, hid,
                    "Illegal modport name: '" + hidString + "'!");
              } else if (((RfField) element).isInput() == false) {
                addHits(parserPath, hid,
                    "Illegal port direction: '" + hidString + "'!");
              }
            } else if (enclosingScope instanceof RfClockingBlock) {
              // Inside a clocking block only modport ports are tested, and only those whose design
              // unit port is declared in an interface are reported, as a direct access. Neither
              // the direction nor the modport name is checked on this path.
              if (element instanceof RfModportPort) {
                RfField designUnitPort = ((RfModportPort) element).getDesignUnitPort();
                if (designUnitPort != null) {
                  if (designUnitPort.getEnclosingScope() instanceof RfInterface) {
                    addHits(parserPath, hid,
                        "Illegal direct interface access: '" + hidString + "'!");
                  }
                }
              }
            }
          }
        }

        return true;
      }

      @Override
      public boolean visit(IHidObject object) {
        return checkHid((RfHid) object);
      }
    };

    // check every monitor class HIdTree
    for (RfClass rc : monitorClasses.values()) {
      // Null map entries are skipped so the visitor is never handed a missing class.
      if (rc == null) {
        continue;
      }
      checkTimeout();
      // The single visitor built above is reused for every monitor class.
      rc.visitHidObject(rfProject, visitor);
    }

  }

}
