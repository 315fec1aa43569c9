/*
 * Reports every user class returned by getChildren for the library's uvm_factory and
 * uvm_report_server classes. runCheck looks up both base classes by full name and stops if either
 * one is missing. checkChildren then skips library classes and waived declarations and adds one
 * hit on each remaining child class.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;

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

@CheckVersion("23.2.24")
@CheckID("R.1270")
@CheckName("R.1270")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.EXTEND, RuleLabel.CLASS, RuleLabel.VERIFICATION, RuleLabel.EXTEND })
@CheckTitle("Do not extend uvm_factory and uvm_report_server abstract classes")
@CheckDescription("The uvm_factory and uvm_report_server classes are abstract since version 1.2 of the UVM library, "
    + "extending them directly could break the code.\n"
    + "Instead, extending the uvm_default_factory and uvm_default_report_server is allowed.\n\n"
    + "Examples:\n"
    + "class my_factory extends uvm_factory; // not allowed\n"
    + "endclass\n\n"
    + "class my_factory extends uvm_default_factory; // allowed\n"
    + "endclass\n\n"
    + "Check supports pre-waiving.")
public class Check_R_1270 extends OVMComplianceCheck {
  
  private static final String factoryClassName = "uvm_pkg::uvm_factory";
  private static final String reportServerClassName = "uvm_pkg::uvm_report_server";
  
  public Check_R_1270(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    RfClass factoryCls = project.getRfProject().getClass(factoryClassName, true);
    RfClass reportServerCls = project.getRfProject().getClass(reportServerClassName, true);
    // Both classes must resolve; if only one is found, neither one's children are checked.
    if(factoryCls == null || reportServerCls == null) {
      return;
    }
    
    checkChildren(factoryCls);
    checkChildren(reportServerCls);
  }
  
  // Despite its name, the parameter holds whichever base class is passed in, and its name appears
  // in the message.
  private void checkChildren(RfClass factoryCls) {
    Collection<RfClass> children = factoryCls.getChildren();
    if(children == null || children.isEmpty()) return;
    
    for (RfClass rfClass : children) {
      // Subclasses defined inside the library itself are not reported.
      if (project.isOVMElement(rfClass)) {
        continue;
      }
      // The waiver is tested against the child's declaration path, so a waived declaration file
      // suppresses the hit.
      if (project.getProjectWaivers().isPathWaived(rfClass.getDeclaration().getParserPath(), this)) {
        continue;
      }
      checkTimeout();
      // Example: class my_factory extends uvm_factory gives "Extending abstract class
      // 'uvm_factory' by '<full name of my_factory>' is not allowed!".
      addHit(rfClass, "Extending abstract class '" + factoryCls.getName() + 
          "' by '" + rfClass.getFullName() + "' is not allowed!");
    }
  }
}
