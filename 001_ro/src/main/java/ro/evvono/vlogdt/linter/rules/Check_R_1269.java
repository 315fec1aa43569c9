/*
 * Reports uvm_config_db set and get calls whose type parameter does not resolve to a class or an
 * RfOuterConstantsHolder. A visitor walks the project's hids; setHolder records the holder's
 * scope, and checkHid relies on that scope for every later hid. For each hid, checkHid keeps only
 * function calls in non-OVM files whose path is not waived and whose full name is one of the two
 * set/get names. It then resolves the call's enclosing class to its specialization and reads the
 * single elaboration constant "T" from it. Every path in checkHid returns true, whether or not it
 * adds a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfOuterConstantsHolder;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.26")
@CheckID("R.1269")
@CheckName("R.1269")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.CONFIG_DB, RuleLabel.VERIFICATION })
@CheckTitle("Group the configuration parameters into a configuration object")
@CheckDescription("Using a configuration object provides a single place where you expect to find the configuration parameters "
    + "and allows all the configuration parameters to be randomized with a single call.\n"
    + "This rule checks the type parameter of uvm_config_db::get/set calls. It fails if it is not a class or a virtual interface."
    + "\n\n"
    + "Examples:\n\n"
    + "class my_env extends uvm_env;\n\n"
    + "  my_env_config m_config;\n\n"
    + "  function void build_phase(uvm_phase phase);\n"
    + "    uvm_config_db #(int)::set(this, \"\", \"\", null); // not allowed\n"
    + "    uvm_config_db #(my_env_config)::set(this, \"\", \"\", null); // allowed\n"
    + "  endfunction\n\n"
    + "endclass"
    + "\n\n"
    + "Check supports pre-waiving.")
public class Check_R_1269 extends OVMComplianceCheck {
  
  // Full names in the package::class.method form returned by getFullName; the constructor fills
  // them, and checkHid only goes on for functions whose full name is in this set.
  Set<String> configDbCalls = new HashSet<>();
  
  public Check_R_1269(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
    configDbCalls.add("uvm_pkg::uvm_config_db.set");
    configDbCalls.add("uvm_pkg::uvm_config_db.get");
  }
  
  @Override
  public void runCheck() {
    RfProject rfProject = project.getRfProject();
    if(rfProject == null) return;
    // A fresh visitor starts with a null scope, so checkHid returns early until setHolder has
    // supplied one.
    rfProject.visitHidObject(rfProject, new LocalHidVisitor());
  }

  // Public so the inner visitor can reach it through Check_R_1269.this.
  public boolean isExcludedPath(ParserPath path) {
    return project.getProjectWaivers().isPathWaived(path, this);
  }
  
  private final class LocalHidVisitor extends RfHidVisitor {
    
    RfNamedElement scope;
    
    @Override
    public void setHolder(IHidHolder holder) {
      // The casts assume each holder is an RfHidHolder whose scope is an RfNamedElement; any other
      // holder throws ClassCastException.
      scope = (RfNamedElement) ((RfHidHolder)holder).getScope();
    }
    
    @Override
    public boolean visit(IHidObject object) {
      return checkHid((RfHid)object);
    }
   
    public boolean checkHid(RfHid hid) {
      if (hid == null || scope == null) {
        return true;
      }
      RfFileDef file = scope.getFile();
      if (file == null) {
        return true;
      }
      // Calls inside the library's own files are skipped, so only user code is reported.
      if (project.isOVMFile(file.getName())) {
        return true;
      }
      if (!(hid.getElement() instanceof RfFunction)) {
        return true;
      }
      RfFunction function = (RfFunction) hid.getElement();
      
      // The waiver test and the timeout check both run before any name lookup or type resolution.
      if (Check_R_1269.this.isExcludedPath(parserPath)) {
        return true;
      }
      checkTimeout();
      if (!configDbCalls.contains(function.getFullName())) {
        return true;
      }
      RfProject rfProject = scope.getRfProject();
      RfTypesResolver resolver = RfTypesResolver.forProject(scope, scope.getRfProject(), 0);
      // The hid is resolved in its calling context so that the parameterized class it goes through
      // is known, for example uvm_config_db#(int) rather than the generic uvm_config_db.
      resolver.resolveHidInContext(hid, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, function, null, true, rfProject.getELManager()), parserPath, false);
      // getEnclosingScope gives the generic class that declares set/get; the resolver maps it to
      // the specialization picked up above, or to something else, which is skipped.
      RfNamedElement element = resolver.resolveNamedElement(function.getEnclosingScope());
      if (!(element instanceof RfSpecializedClass)) {
        return true;
      }
      Map<String, IELParamValue> localElabConstantValues = ((RfSpecializedClass)element).getLocalElabConstantValues();
      // Exactly one local constant is required; an empty map, or one with two or more entries, is
      // skipped without a hit.
      if (localElabConstantValues == null || localElabConstantValues.size() != 1) {
        return true;
      }
      // the type parameter of uvm_config_db
      IELParamValue elTypeValue = localElabConstantValues.get("T");
      if (elTypeValue == null) {
        return true;
      }
      IRfNamedElement elType = elTypeValue.getNamedElement();
      if (elType == null) {
        return true;
      }
      // Example: uvm_config_db#(int)::set gives T = int, which is neither kind, so the hit reads
      // "Configuration database call for int type should be grouped into a configuration object!";
      // with my_env_config, a class, no hit is added.
      if (!(elType instanceof RfClass) && !(elType instanceof RfOuterConstantsHolder)) {
        addHits(parserPath, hid, "Configuration database call for " + elType.getName() + " type should be grouped into a configuration object!");
      }
      return true;
    }
  };
}
