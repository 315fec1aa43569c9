/*
 * Reports each class constraint whose name matches a constraint declared in an ancestor class.
 * runCheck filters the project's constraints, skips those in files whose path is waived for this
 * check, then asks findOverriddenClass for the nearest ancestor declaring the same name. When
 * skipEmptyConstraints is set, that ancestor's constraint is scanned with ConstraintVisitor, and
 * the override is reported only if the scan finds any HID or operator.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Check class: SVTB.7.33
 * <p>
 * Flags constraints that override a constraint with the same name inherited from a parent class.
 *
 */
@CheckVersion(value = "17.1.24")
@CheckID("SVTB.7.33")
@CheckName("SVTB.7.33")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.CONSTRAINT, RuleLabel.VERIFICATION})
@CheckTitle("Do not override constraints")
@CheckDescription("Do not override constraints, use constraint_mode(0) instead.\n"
    + "\n"
    + "Examples:\n"
    + "\n"
    + "class parent;\n"
    + "	constraint c_abc {}\n"
    + "endclass\n"
    + "\n"
    + "class child extends parent\n"
    + "	constraint c_abc {} // not allowed\n"
    + "endclass\n"
    + "\n"
    + "Check supports pre-waiving.")
public class Check_SVTB_7_33 extends OVMComplianceCheck {

  // Read only in findOverriddenClass; when false, every name match with an ancestor constraint is
  // reported, including empty ones.
  @CheckParameter(
          defaultValue = "false",
          description = "When true, the rule skips the overrides of empty constraints.",
          name = "skipEmptyConstraints",
          required = CheckParameterRequired.OPTIONAL,
          type = CheckParameterType.BOOLEAN)
  private boolean skipEmptyConstraints;

  /**
   * @param project  the project
   * @param category the check category
   */
  public Check_SVTB_7_33(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // iterate over all constraints from the project
    for (RfNamedElement element : project.getAllConstraints()) {
      // getAllConstraints yields RfNamedElement values, so anything that is not an RfConstraint is
      // skipped before the cast below.
      if (!(element instanceof RfConstraint)) {
        continue;
      }

      checkTimeout();

      // shouldCheckFile returns true when the file's parser path is waived, so waived files are
      // skipped here; a constraint with no file is still checked.
      if (shouldCheckFile(element.getFile())) {
        continue;
      }

      // find the class that this constraint overrides
      RfClass foundClass = findOverriddenClass((RfConstraint) element);
      // A non-null class means an ancestor declares a constraint with this name; the message names
      // that ancestor, not the overriding class.
      if (foundClass != null) {
        addHit(
                element,
                "Overriding constraint '" + element.getName() + "' inherited from class '"
                        + ((RfNamedElement) foundClass).getName() + "'!");
      }
    }
  }

  // Walks up the parent chain from the enclosing class and stops at the first ancestor whose local
  // members include a constraint of the same name. For child extends mid extends parent with c_abc
  // declared only in parent, the lookup in mid returns null, the loop continues, and parent is
  // returned.
  private RfClass findOverriddenClass(RfConstraint rfConstraint) {
    IRfScopeElement enclosingScope = rfConstraint.getEnclosingScope();
    RfClass currentClass;

    // Constraints not enclosed directly by a class have no parent chain to search.
    if (!(enclosingScope instanceof RfClass)) {
      return null;
    }

    currentClass = (RfClass) enclosingScope;
    RfConstraint foundParentConstraint;
    do {
      // The first step moves to the parent, so the constraint's own class is never matched against
      // itself.
      currentClass = currentClass.getParent();

      if (currentClass == null) {
        return null;
      }
      foundParentConstraint = currentClass.getLocalMember(RfConstraint.class, rfConstraint.getName(), false);
    } while (foundParentConstraint == null);

    // Only the nearest matching ancestor is examined: if its constraint is empty, null is returned
    // without looking for a non-empty constraint further up.
    if (skipEmptyConstraints) {
      ConstraintVisitor visitor = new ConstraintVisitor();
      //visit the constraint block to check if the parent constraint is empty
      foundParentConstraint.visitHidObject(null, visitor);
      if (visitor.found) {
        return currentClass;
      }
    } else {
      //do not skip empty constraints, return the class declaring the parent constraint
      return currentClass;
    }

    return null;
  }

  // Sets found on the first RfHidOperator or RfHid it is given, so found stays false only for a
  // constraint block containing neither.
  private final class ConstraintVisitor implements IHidVisitor<IHidObject> {

    boolean found;

    @Override
    public boolean visit(IHidObject object) {
      if (object instanceof RfHidOperator || object instanceof RfHid) {
        found = true;
        // Returns false once something is found, since one match is enough to treat the parent
        // constraint as non-empty.
        return false;
      }
      return true;
    }

    @Override
    public Class<IHidObject> getType() {
      return IHidObject.class;
    }
  }

  /**
   * Indicates whether the given file is pre-waived for this check.
   *
   * @param fileDef the file
   * @return true if the file is pre-waived, so the check is skipped for it
   */
  private boolean shouldCheckFile(RfFileDef fileDef) {

    // A missing file counts as not waived, so the constraint stays in the check.
    if (fileDef == null) {
      return false;
    }

    ParserPath parserPath = fileDef.getParserPath();
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }
}
