/*
 * Requires constraint blocks to be declared extern inside a class and defined outside it, reusing
 * the generic extern-implementation logic of AbstractMemberExternImplementationCheck. This class
 * supplies only two hooks: the element classes to inspect, and the line limit for an out-of-class
 * definition. The methodMaxNofLines parameter is hidden from users of this check, and only
 * constraints are selected.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID("SVTB.15.3.1")
@CheckName("SVTB.15.3.1")
@CheckTitle("External Constraint Block")
@CheckDescription("All constraint blocks must be declared in the body of a class and defined outside the body of the class.\n" +
    "This ensures that the class remains readable - at a quick glance the user can see what the members, methods, constraints and coverage groups are.\n" +
    "\n" +
    "Examples:\n" +
    "class A;\n" +
    "\tinteger a;\n" +
    "\tconstraint c1 { a > 2; a < 4; };  // not allowed\n" +
    "\n" +
    "\textern constraint c2; // allowed\n" +
    "endclass\n" +
    "\n" +
    "constraint A::c2 { a == 1;}")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT, RuleLabel.VERIFICATION})
@CheckParameterOverride(name = "methodMaxNofLines", isVisible = false)
public class Check_SVTB_15_3_1 extends AbstractMemberExternImplementationCheck {

  public Check_SVTB_15_3_1(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }

  @Override
  protected Set<Class<? extends RfNamedElement>> onElement() {
    // A new set is built on every call and holds only RfConstraint, so that is the one element
    // class this check names.
    Set<Class<? extends RfNamedElement>> classes = new HashSet<Class<? extends RfNamedElement>>();
    classes.add(RfConstraint.class);
    return classes;
  }

  @Override
  protected int getMaxImplementationLines(RfDefElement e) {
    // Constraint definitions use the constraintMaxNofLines limit. Any other definition gets
    // Integer.MAX_VALUE, which no line count can exceed, so in effect it has no limit.
    if (e instanceof RfConstraintDef) {
      return constraintMaxNofLines.intValue();
    } else {
      return Integer.MAX_VALUE;
    }
  }

}
