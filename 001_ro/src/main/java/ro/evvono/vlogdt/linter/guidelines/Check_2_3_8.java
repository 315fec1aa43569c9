/*
 * Reports assignments made inside monitor classes whose target is reached through an
 * interface-typed field. runCheck walks every class in project.monitorClasses, and checkClass
 * hands each class's HID tree to an anonymous visitor that looks only at operators. For every
 * assignment, the visitor climbs the parent chain of the left-hand HID. It raises one hit, at the
 * operator's line, as soon as an ancestor field is a virtual interface or an instance whose
 * associated type is an interface.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Check for XVM.2.3.8- A monitor should not assign values to interface members
 *
 */
// @formatter:off
@CheckVersion("17.1.24")
@CheckID("XVM.2.3.8")
@CheckName("XVM.2.3.8")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MONITOR, RuleLabel.ASSIGNMENT,
    RuleLabel.INTERFACE, RuleLabel.VERIFICATION })
@CheckTitle("A monitor should not assign values to interface members")
@CheckDescription("A monitor should passively watch an interface and from it create transactions, "
    + "which it sends out through an analysis port for further processing by DUT-specific (or subsystem-specific) components. "
    + "A monitor should always be written as a passive component and its execution should never be blocked by another UVM component or sequence.")
// @formatter:on
public class Check_2_3_8 extends OVMComplianceCheck {

  public Check_2_3_8(OVMProject project, OVMComplianceCategory parent) {
    super(project, parent);
  }

  @Override
  public void runCheck() {
    // Without a monitor map there is nothing to walk, so the rule produces no hits.
    if (project.monitorClasses == null) {
      return;
    }

    for (RfClass rc : project.monitorClasses.values()) {
      checkClass(rc);
    }
  }

  private void checkClass(RfClass rc) {
    // The timeout is checked once per monitor class, before that class's HID tree is visited.
    checkTimeout();

    rc.visitHidObject(null, new IHidVisitor() {
      // Holds the path given to setParserPath; addHit uses it to place each hit.
      private ParserPath parserPath;

      @Override
      public void setParserPath(ParserPath parserPath) {
        this.parserPath = parserPath;
      }

      public boolean checkOperator(IHidOperator operator) {

        if (!(operator instanceof RfHidOperator)) {
          return true;
        }

        RfHidOperator hidOperator = (RfHidOperator) operator;

        if (!hidOperator.isAssignment()) {
          // skip non-assignments operators
          return true;
        }

        // handle the expression
        IHidObject lhValue = hidOperator.getLHValue();
        // Only HID left-hand sides can be traced back to their fields; any other left-hand value
        // is ignored.
        if (!(lhValue instanceof RfHid)) {
          return true;
        }

        RfHid hitHid = (RfHid) lhValue;
        // The walk starts at the parent, not at the assigned name itself: in vif.data = 0 the data
        // member is not tested, and vif is the first element examined.
        RfHid checkHid = (RfHid) hitHid.getParentHid();

        while (checkHid != null) {
          IRfNamedElement element = checkHid.getElement();
          // The climb ends at the first ancestor that is not a field, so only an unbroken chain of
          // field accesses is examined.
          if (!(element instanceof RfField)) {
            break;
          }
          RfField field = (RfField) element;

          if (field.isVirtualInterface()
              || (field instanceof RfInstance
                  && ((RfInstance) field).getAssociatedType() instanceof RfInterface)) {
            // report error
            HidOperatorOccurrence occurrence = operator.getOccurrence();
            // Without an occurrence there is no line to report, so the operator is dropped rather
            // than reported at a guessed position.
            if (occurrence == null) {
              break;
            }

            addHit(parserPath, occurrence.getLine(),
                "Value assigned to interface member '"
                    + HidUtils.toStringBuilder(lhValue, true, true, false, true, true, true)
                    + "' from within a monitor!",
                null);
            // One hit per assignment is enough; stopping here keeps outer interface fields in the
            // same chain from reporting it again.
            break;
          }

          checkHid = (RfHid) checkHid.getParentHid();

        }

        // Every path returns true, so skipped and reported operators look the same to the
        // traversal.
        return true;
      }

      @Override
      public Class<IHidOperator> getType() {
        return IHidOperator.class;
      }

      @Override
      public boolean visit(IHidObject object) {
        // The cast relies on the traversal handing over only objects of the type returned by
        // getType.
        return checkOperator((IHidOperator) object);
      }
    });

  }

}
