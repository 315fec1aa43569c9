/*
 * Reports class fields that share a name with a virtual function or task of the parent class.
 * runCheck takes every class returned by getAllNonXVMClasses and skips classes whose file is
 * missing, has no parser path or is waived. It hands each remaining class to checkClass.
 * checkClass queries the direct parent for functions and then tasks looked up by each field's
 * name, and reports a field at most once, against the first virtual method found.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Check R.1349
 * <p>
 * This rule flags class fields that have the same name as virtual methods from parent classes.
 * Naming such methods the same as fields will result in the methods being hidden.
 * 
 */
@CheckVersion("24.1.22")
@CheckID("R.1349")
@CheckName("R.1349")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.NAME, RuleLabel.SHADOWING })
@CheckTitle("Do not declare variables with the same name as virtual methods from parent classes")
@CheckDescription("This rule flags class fields that have the same name as virtual methods from parent classes.\n"
    + "Naming such methods the same as fields will result in the methods being hidden.\n\nExample:\n\n"
    + "class base;\n" + "\tvirtual function void start();\n" + "\tendfunction\n" + "endclass\n\n"
    + "class child extends base;\n" + "\tint start;\t\t// not allowed\n" + "endclass\n\n"
    + "Check supports pre-waiving.")
public class Check_R_1349 extends OVMComplianceCheck {

  // MessageFormat pattern: the doubled quotes print as single quotes, {0} is the field's scoped
  // name and {1} the method's.
  private static final String MESSAGE = "Field ''{0}'' has the same name as virtual method ''{1}'' from parent class!";

  public Check_R_1349(OVMProject project, OVMComplianceCategory cat) {
    super(project, cat);
  }

  @Override
  public void runCheck() {
    final List<RfNamedElement> classes = project.getAllNonXVMClasses();

    for (final RfNamedElement namedElement : classes) {
      // Entries that are not RfClass are skipped.
      if (!(namedElement instanceof RfClass)) continue;
      final RfFileDef fileDef = namedElement.getFile();
      if (fileDef == null || isExcluded(fileDef.getParserPath())) continue;
      checkTimeout();
      checkClass((RfClass)namedElement);
    }
  }

  public void checkClass(RfClass clazz) {
    final List<RfField> fields = clazz.getFields();
    // A class without fields, or without a parent class, has nothing to compare.
    if (null == fields || fields.isEmpty()) return;
    final RfClass parent = clazz.getParent();
    if (parent == null) return;
    for (RfField field : fields) {
      final List<RfFunction> methods = new ArrayList<>();
      // Functions are gathered before tasks, so when both match a virtual function is reported in
      // preference to a virtual task.
      final List<RfFunction> functions =
          parent.getFunctionsWithPrefix(field.getName(), 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      if (functions != null && !functions.isEmpty()) methods.addAll(functions);
      final List<RfFunction> tasks = parent.getTasksWithPrefix(field.getName(), 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      if (tasks != null && !tasks.isEmpty()) methods.addAll(tasks);
      if (null == methods || methods.isEmpty()) continue;
      // Only the first virtual method found is reported for each field
      for (RfFunction fun : methods) {
        if (fun.isVirtual()) {
          addHit(field, MessageFormat.format(MESSAGE, LintUtils.getScopedName(field), LintUtils.getScopedName(fun)));
          break;
        }
      }
    }
  }

  // A null path counts as excluded, so elements without a parser path are never checked.
  public boolean isExcluded(final ParserPath path) {
    if (path == null) return true;
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
