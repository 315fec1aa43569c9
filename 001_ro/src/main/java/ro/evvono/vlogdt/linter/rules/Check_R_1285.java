/*
 * Picks every class whose simple name fully matches the namePattern regex, by default .*_config,
 * and supplies it to AbstractBaseClassCheck as a class that must extend the configured baseClass,
 * which defaults here to xvm_pkg::xvm_object. The overrides below only provide inputs to that base
 * check: the element word, the resolved base class and the candidate classes.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractBaseClassCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * Configuration classes should extend the configured base class.
 *
 */
@CheckVersion("23.2.29")
@CheckID("R.1285")
@CheckName("R.1285")
@CheckLabel(labels = {RuleLabel.BASE_CLASS, RuleLabel.CLASS, RuleLabel.OBJECT, RuleLabel.NAME, RuleLabel.VERIFICATION, RuleLabel.EXTEND})
@CheckTitle("Create user defined configuration classes by extending the class xvm_object")
@CheckDescription("Configuration classes that have a name matching the .*_config pattern should extend xvm_object." +
                  "\nThis rule can check if class that matches <namePattern> extends the <baseClass>." +
                  "\n\n" +
                  "Example with namePattern = '.*_config' and baseClass = 'xvm_pkg::xvm_object':\n" +
                  "\n" +
                  "class test_config extends xvm_object; endclass     // allowed\n" +
                  "class test_config; endclass      // not allowed\n" +
                  "\n" +
                  "Check supports pre-waiving.")
@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_object")
public class Check_R_1285 extends AbstractBaseClassCheck {
  // Compiled from the namePattern parameter and used with matches(), so test_config qualifies and
  // config_test does not.
  @CheckParameter(name = "namePattern",
                  description = "Name pattern for user defined classes.",
                  type = CheckParameterType.REGEX,
                  required = CheckParameterRequired.OPTIONAL,
                  defaultValue = ".*_config")
  protected Pattern classNamePattern;

  public Check_R_1285(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  protected String onElement() {
    // Element word, with its trailing space, for use in messages.
    return "Class ";
  }

  // Resolves the baseClass parameter by name through the project; an empty name returns null.
  @Override
  protected RfClass reportTimeouts() {
    if (!baseClass.isEmpty()) {
      return project.getRfProject().getClass(baseClass, true);
    }

    return null;
  }

  @Override
  protected Collection<RfClass> getComponentClasses() {
    // Scans all project classes and compares simple names only, so a package prefix plays no part
    // in the match.
    return project.getAllClasses().stream().filter(klass -> classNamePattern.matcher(klass.getName()).matches()).collect(Collectors.toList());
  }
}
