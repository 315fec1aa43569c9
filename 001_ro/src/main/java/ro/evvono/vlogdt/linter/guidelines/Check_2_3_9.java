/*
 * Reports fields whose class derives from the register block class when they are declared in a
 * direct or indirect subclass of the monitor or scoreboard base class. runCheck picks the UVM or
 * OVM names by library kind and gathers the direct children of whichever base classes it finds.
 * checkClassTree then descends the subclass tree recursively. Classes in waived paths are not
 * checked, but their subclasses still are. visitedClasses and baseClasses persist between runs and
 * are emptied in beforeExecute.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Check XVM.2.3.9- Do not use reg handles in scoreboards and monitors'
 *
 */
// @formatter:off
@CheckVersion("20.1.26")
@CheckID("XVM.2.3.9")
@CheckName("XVM.2.3.9")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.SCOREBOARD, RuleLabel.MONITOR,
    RuleLabel.REGISTER_BLOCK, RuleLabel.RAL, RuleLabel.VERIFICATION })
@CheckTitle("Do not use reg handles in scoreboards and monitors")
@CheckDescription("This rule checks existence of xvm_reg_block (or any child of this class) fields in classes that extend from xvm_monitor or xvm_scoreboard.\n"
    + "\n" + "Check supports pre-waiving.")
// @formatter:on
public class Check_2_3_9 extends OVMComplianceCheck {
  private final static String UVM_MONITOR = "uvm_pkg::uvm_monitor";
  private final static String OVM_MONITOR = "ovm_pkg::ovm_monitor";
  private final static String UVM_SCOREBOARD = "uvm_pkg::uvm_scoreboard";
  private final static String OVM_SCOREBOARD = "ovm_pkg::ovm_scoreboard";
  private final static String UVM_REG_BLOCK = "uvm_pkg::uvm_reg_block";
  private final static String OVM_REG_BLOCK = "ovm_pkg::ovm_reg_block";

  // Classes already seen, so a class reachable from both base classes is checked and reported only
  // once.
  HashSet<RfClass> visitedClasses = new HashSet<>();

  public Check_2_3_9(OVMProject project, OVMComplianceCategory parent) {
    super(project, parent);
  }

  // Base classes found in the current run; only their descendants, not the base classes
  // themselves, are checked.
  List<RfClass> baseClasses = new ArrayList<>();
  // The register block class that every field type is tested against; it is reassigned on each
  // run.
  RfClass regBlockClass;

  @Override
  public void runCheck() {
    // Library kind 2 selects the uvm_pkg names; every other value selects the ovm_pkg names.
    if (project.getLibraryKind() == 2) {
      RfClass cls = project.getRfProject().getClass(UVM_MONITOR, true);
      // A base class missing from the project is left out, so if neither is found the tree walk
      // does nothing.
      if (cls != null) {
        baseClasses.add(cls);
      }

      cls = project.getRfProject().getClass(UVM_SCOREBOARD, true);
      if (cls != null) {
        baseClasses.add(cls);
      }

      regBlockClass = project.getRfProject().getClass(UVM_REG_BLOCK, true);

    } else {
      RfClass cls = project.getRfProject().getClass(OVM_MONITOR, true);
      if (cls != null) {
        baseClasses.add(cls);
      }

      cls = project.getRfProject().getClass(OVM_SCOREBOARD, true);
      if (cls != null) {
        baseClasses.add(cls);
      }

      regBlockClass = project.getRfProject().getClass(OVM_REG_BLOCK, true);
    }

    Collection<RfClass> unvisited = new ArrayList<>();
    for (RfClass bc : baseClasses) {
      if (bc.getChildren() != null) {
        unvisited.addAll(bc.getChildren());
      }
    }

    checkClassTree(unvisited);

  }

  private void checkClassTree(Collection<RfClass> unvisited) {
    for (RfClass rc : unvisited) {
      if (rc == null) {
        continue;
      }

      // The class is marked before any other test, so a class skipped for a missing file or path
      // is not retried.
      if (visitedClasses.contains(rc)) {
        continue;
      }
      visitedClasses.add(rc);

      RfFileDef file = rc.getFile();
      if (file == null) {
        continue;
      }

      ParserPath path = file.getParserPath();
      if (path == null) {
        continue;
      }

      // A waived path only suppresses the field check; the subclasses below are still walked.
      if (!project.getProjectWaivers().isPathWaived(path, this)) {
        checkTimeout();

        List<RfField> fields = rc.getFields();
        if (fields == null) {
          fields = new ArrayList<>();
        }

        for (RfField field : fields) {
          if (field == null) {
            continue;
          }

          // A null result means the field has no class to test, so the field is ignored.
          RfClass fieldClass = LintUtils.getClassOfField(field);
          if (fieldClass == null) {
            continue;
          }

          // For example, with library kind 2, a field whose user class extends uvm_reg_block,
          // declared in a class derived from uvm_monitor, is reported with its scoped name and
          // that class name.
          if (LintUtils.hasAncestor(fieldClass, regBlockClass)) {
            addHit(field,
                "Field '" + LintUtils.getScopedName((RfNamedElement) field) + "' of type '"
                    + fieldClass.getName()
                    + "' is not allowed in scoreboards or monitors!");
          }
        }
      }

      Collection<RfClass> children = rc.getChildren();
      if (children != null && !children.isEmpty()) {
        checkClassTree(children);
      }
    }
  }

  @Override
  public void beforeExecute() {
    super.beforeExecute();

    // Without clearing, a second run would add the base classes again and skip every class marked
    // during the previous run.
    visitedClasses.clear();
    baseClasses.clear();
  }

}
