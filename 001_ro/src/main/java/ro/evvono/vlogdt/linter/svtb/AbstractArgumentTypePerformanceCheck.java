/*
 * Visits each function in the project's reflection model and passes its arguments one at a time to
 * checkArgument, which subclasses implement. DPI and let functions are always excluded. Static
 * functions, tasks, arguments with a default value and arguments also declared by a same-named
 * method in an enclosing OVM class are excluded only when the matching parameter is set. No filter
 * here looks at an argument's type.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class AbstractArgumentTypePerformanceCheck extends OVMComplianceCheck {

  @CheckParameter(name = "skipStatic", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
      defaultValue = "false",
      description = "Although it is illegal to use argument passing by reference for subroutines with a lifetime of " +
          "static, this rule by default fails for static functions in order to indicate a potential performance issue.")
  protected boolean skipStatic;

  @CheckParameter(name = "skipArgumentsWithDefaultValue", required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.BOOLEAN,
      defaultValue = "false",
      description = "Do not flag arguments with default value.")
  protected boolean skipArgumentsWithDefaultValue;

  @CheckParameter(name = "skipTasks",
      description = "When true, task arguments are not checked.",
      defaultValue = "false",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.BOOLEAN)
  private boolean skipTasks;

  @CheckParameter(name = "skipXVMInheritedMethodArguments",
      description = "When true, arguments that are inherited from a XVM method are skipped.",
      defaultValue = "false",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.BOOLEAN)
  private boolean skipXVMInheritedMethodArguments;

  protected AbstractArgumentTypePerformanceCheck(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  abstract void checkArgument(RfFunction function, RfField argument);

  @Override
  public void runCheck() {
    project.getRfProject().accept((e) -> {
      if (e instanceof RfFunction) {
        RfFunction function = (RfFunction) e;
        // With skipStatic false, its default, static functions are still passed on to
        // checkArgument.
        if (skipStatic) {
          if (function.isObjectStatic()) {
            return true;
          }
        }

        if (skipTasks && function.isTask()) {
          return true;
        }

        if (function.isDPI() || function.isLet()) {
          return true;
        }

        // checkTimeout runs once for each function that passes the function-level filters above.
        checkTimeout();

        // A null or empty argument list ends work on this function.
        List<RfField> fields = function.getArgumentsWithPrefix("", 2);
        if (fields == null || fields.isEmpty()) {
          return true;
        }

        if (skipXVMInheritedMethodArguments) {
          RfFunction parent = findSuperFunction(function);
          // Arguments whose name the found method also declares are removed from the list in
          // place; e.g. if this method has a, b and c and the found one declares a and b, only c
          // is checked. With no found method, or an empty one, every argument is kept.
          if (parent != null && !parent.isEmpty()) {
            fields.removeIf((arg) -> {
              return parent.getArgumentWithPrefix(arg.getName(), 2) != null;
            });
          }
        }

        for (RfField field : fields) {
          // An argument is skipped only when the option is on and its initial value is non-null
          // and non-empty.
          if (skipArgumentsWithDefaultValue && field.getInitialValue(false) != null &&
              !field.getInitialValue(false).isEmpty()) {
            continue;
          }

          checkArgument(function, field);
        }
        return true;
      }

      return true;
    });
  }

  /**
   * Walks outward from the function's enclosing class through getParent while the scope is a
   * class, returning the first local function of the same name in a class the project marks as an
   * OVM element; returns null if none matches or if the function is not inside a class.
   */
  private RfFunction findSuperFunction(RfFunction elem) {
    String name = elem.getName();

    RfClass cls;
    RfNamedElement parent = elem.getEnclosingScope();
    while (parent != null && parent instanceof RfClass) {
      cls = (RfClass) parent;

      if (project.isOVMElement(cls)) {
        RfFunction fun = cls.getLocalMember(RfFunction.class, name, true);
        if (fun != null) {
          return fun;
        }
      }
      parent = cls.getParent();
    }

    return null;
  }
}
