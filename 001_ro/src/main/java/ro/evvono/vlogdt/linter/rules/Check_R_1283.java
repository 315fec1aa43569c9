/*
 * Reports uvm_config_db get calls inside component classes whose cntxt argument is anything other
 * than a plain this. runCheck walks the HID objects of every subclass of the project's component
 * class with the inherited SetConfigurationFunctionVisitor. The onConfigCall override receives the
 * resolved occurrences of a call and raises the hits; reportGetCalls is switched on in the
 * constructor. If the component class itself is missing, a single hit with no macro is raised
 * instead.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractSetConfigurationFunctionCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Checks that <code>uvm_config_db::get</code> function is called with 'this' as the <code>cntxt</code> argument
 *
 */
@CheckVersion("23.2.26")
@CheckID("R.1283")
@CheckName("R.1283")
@CheckLabel(labels = {RuleLabel.COMPONENT, RuleLabel.CONFIG_DB, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION})
@CheckTitle("Each component should get the configuration object associated with that specific component instance")
@CheckDescription("Calling uvm_config_db::get() without 'this' as context is not allowed, each component should only access the configuration object associated with that component instance." +
                  "\n\n" +
                  "Examples:\n" +
                  "uvm_config_db #()::get(uvm_root::get(), \"instance\", \"field\", object); // Not allowed\n" +
                  "uvm_config_db #()::get(this, \"instance\", \"field\", object); // Allowed\n" +
                  "\n" +
                  "Check supports pre-waiving.")
public class Check_R_1283 extends AbstractSetConfigurationFunctionCheck {
  // Formal argument name matched against each call's argument map to find the context argument.
  private static final String CONTEXT_PARAM_NAME = "cntxt";
  // Used only to name the class in the not-found message.
  private static final String COMPONENT_CLASS_NAME = "uvm_pkg::uvm_component";

  public Check_R_1283(OVMProject project, OVMComplianceCategory category) {
    super(project, category);

    //Override the default value
    reportGetCalls = true;
  }

  @Override
  public void runCheck() {
    if (project.componentClass == null) {
      // A missing component class ends the check after one hit that carries no macro location.
      addMacroHit((VlogMacroInfo) null, "Class '"+COMPONENT_CLASS_NAME+"' not found!");
      return;
    }

    Set<RfClass> allComponentClasses = project.getAllXVMSubClasses(project.componentClass);

    if (allComponentClasses.isEmpty()) {
      return;
    }

    for (RfClass componentClass : allComponentClasses) {
      //Visit all HID objects of the component class
      componentClass.visitHidObject(project.getRfProject(), new SetConfigurationFunctionVisitor());
    }
  }


  @Override
  protected void onConfigCall(List<MethodCall> ocurrences, RfHid hid, ParserPath parserpath) {
    // Only method calls named get are examined; any other call reaching this hook returns here.
    if (!hid.isMethodCall(false) || !"get".equals(hid.getName())) {
      return;
    }

    // One HID can resolve to several targets, so each resolved occurrence is checked on its own
    // and can add its own hit.
    for (MethodCall methodCall : ocurrences) { // for each possible resolved element of the hid call occurrence
      // Occurrences without argument values have no cntxt to inspect.
      if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
        continue;
      }

      for (Map.Entry<IRfFieldElement, IHidObject> call : methodCall.argumentValuesMapRaw.entrySet()) {
        IRfNamedElement argField = call.getKey();
        // Keeps only the entry whose formal argument is an RfField named cntxt; every other
        // argument is ignored.
        if (!((argField instanceof RfField) && ((RfField) argField).getName().equals(CONTEXT_PARAM_NAME))) {
          continue;
        }

        IHidObject value = call.getValue();
        // If 'get' is called with any other argument than 'this' as the cntxt argument, report the check hit
        if (HidUtils.isHid(value) && "this".equals(((RfHid) value).getName())) {
          continue;
        }

        // The message quotes the offending argument as rendered by HidUtils.toNiceString.
        addHits(parserpath, hid, new StringBuilder("Function 'uvm_config_db::get()' should be called with 'this' as its first argument").append(
          " instead of '").append(HidUtils.toNiceString(value)).append("'!").toString());
      }
    }
  }
}
