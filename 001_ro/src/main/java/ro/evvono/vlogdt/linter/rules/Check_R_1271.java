/*
 * Flags calls to the UVM resource database's get_by_name, get_by_type and set functions. runCheck
 * builds an anonymous hid visitor and runs it over the project's hids starting from null. For each
 * hid, checkHid tests, in order, that it is a method call, that its path is not waived, that it
 * resolves to a function and that its full name matches one of the three constants. A call that
 * passes all four tests gets a hit. Every path returns true, so the outcome of the tests never
 * changes the return value.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.24")
@CheckID("R.1271")
@CheckName("R.1271")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.CONFIG_DB, RuleLabel.VERIFICATION })
@CheckTitle("Do not use the UVM resource database")
@CheckDescription("Using the resource database is not recommended since the scope, an arbitrary chosen string, must match for the set() and get() calls.\n"
    + "Instead, using the configuration database is recommended for better code quality and modularity because it requires a verification context argument, not just an string value."
    + "\n\n"
    + "Examples:\n"
    + "uvm_resource_db#(my_config)::set(\"my_component\", \"cfg\", cfg);     // not allowed\n"
    + "uvm_config_db#(my_config)::set(this, \"my_component\", \"cfg\", cfg); // allowed\n\n"
    + "Check supports pre-waiving.")
public class Check_R_1271 extends OVMComplianceCheck {
  
  // Matched exactly against getFullName, so any other resource_db function is not flagged.
  private static final String getByNameMethod = "uvm_pkg::uvm_resource_db.get_by_name";
  private static final String getByTypeMethod = "uvm_pkg::uvm_resource_db.get_by_type";
  private static final String setMethod = "uvm_pkg::uvm_resource_db.set";

  public Check_R_1271(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    
    RfHidVisitor visitor = new RfHidVisitor() {
        @Override
        public boolean visit(IHidObject object) {
          return checkHid((RfHid)object);
        }

        public boolean checkHid(RfHid hid) {
          // Only method calls go further; the cheap tests come before the timeout check.
          if (!hid.isMethodCall(false)) {
            return true;
          }
          if (isExcludedPath(parserPath)) {
            return true;
          }
          checkTimeout();
          if(!(hid.getElement() instanceof RfFunction)) {
            return true;
          }
          
          RfFunction function = (RfFunction) hid.getElement();
          String name = function.getFullName();
          // Example: uvm_resource_db#(my_config)::set(...) resolving to
          // uvm_pkg::uvm_resource_db.set gives "Forbidden 'uvm_pkg::uvm_resource_db.set' method
          // call!".
          if(getByNameMethod.equals(name) || getByTypeMethod.equals(name) || setMethod.equals(name)) {
            addHits(parserPath, hid, "Forbidden '" + name +"' method call!");
          }
          return true;
        }
      };
    // The visitor is created on each run, so no state carries over between runs.
    project.getRfProject().visitHidObject(null, visitor);
  }

  // Waivers are looked up per hid path against this check.
  private boolean isExcludedPath(ParserPath path) {
    return project.getProjectWaivers().isPathWaived(path, this);
  }

}
