/*
 * Flags every field, in any class of the project, whose type is a configuration class but whose
 * name does not fully match the namePattern parameter. runCheck walks all classes and skips those
 * under ignored paths. For each field it resolves the type's class and leaves the
 * configuration-class decision to isValidConfigClass from the base check. It then tests the field
 * name against the pattern and adds one hit per mismatching field.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("23.2.29")
@CheckID("R.1294")
@CheckName("R.1294")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION})
@CheckTitle("All configuration object instance names should match a naming pattern")
@CheckDescription(
        "This rule checks that all configuration object instance names match <namePattern>.\n\n"
                + "Implementation notes:\n"
                + "A configuration class is a class that extends from xvm_object and has at least one field.\n"
                + "The configuration class cannot contain fields of type class with the exception of other "
                + "configuration class handles.\n\n"
                + "Examples when namePattern is 'm_config|m_.*_config':\n\n"
                + "class example_class;\n"
                + "   config_class m_test_config; // allowed\n"
                + "   config_class m_config;      // allowed\n"
                + "   config_class test_config;   // not allowed, name does not match\n"
                + "endclass\n\n"
                + "Check supports pre-waiving.")
public class Check_R_1294 extends AbstractConfigClassCheck {
    // Filled from the check parameter. With the default, "m_config" and "m_test_config" pass,
    // while "test_config" and "m_configs" fail, because the whole name must match.
    @CheckParameter(defaultValue = "m_config|m_.*_config",
            name = "namePattern",
            type = CheckParameterType.REGEX,
            required = CheckParameterRequired.OPTIONAL,
            description = "All configuration classes instance names must match this pattern.")
    private Pattern namePattern;

    public Check_R_1294(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        super.runCheck();

        // Unlike the sequence-only config_db rule, every class is scanned here. Each class must
        // have a declaration, since its parser path is read without a null check.
        for (RfClass rc : this.project.getAllClasses()) {
            if (isIgnoredPath(rc.getDeclaration().getParserPath())) {
                continue;
            }
            checkTimeout();
            List fields = rc.getFields();
            if (fields == null || fields.isEmpty()) {
                continue;
            }
            for (RfField field : (List<RfField>) fields) {
                if (field == null) {
                    continue;
                }
                RfClass fieldClass = LintUtils.getClassOfField(field);
                // A field whose type does not resolve to a class, such as an int, cannot hold a
                // configuration object.
                if (fieldClass == null) {
                    continue;
                }
                if (!isValidConfigClass(fieldClass)) {
                    continue;
                }
                // matches() anchors at both ends. A pattern such as "m_.*" therefore needs to
                // cover the entire name, not just a prefix.
                Matcher matcher = namePattern.matcher(field.getName());
                if (!matcher.matches()) {
                    // The hit is placed on the field and quotes the raw pattern text so the
                    // expected form is visible.
                    addHit(field, "Configuration class instance '" + ((RfNamedElement) field).getName() + "' should match '"
                            + namePattern.pattern() + "' pattern!");
                }
            }
        }
    }
}
