/*
 * Flags configuration classes whose names do not fully match namePattern. runCheck first runs the
 * parent check's own runCheck, then goes through every project class. It skips ignored paths and
 * classes that isValidConfigClass rejects, and reports each remaining class whose name does not
 * match.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("23.2.23")
@CheckID("R.1240")
@CheckName("R.1240")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.CONFIG_OBJECT, RuleLabel.STYLING,RuleLabel.VERIFICATION})
@CheckTitle("All user defined configuration class names should match a naming pattern")
@CheckDescription("This rule checks that all user defined configuration class names match <namePattern>.\n" +
        "\n" +
        "Implementation notes:\n" +
        "A configuration class is a class that extends from xvm_object and has at least one field.\n" +
        "The configuration class cannot contain fields of type class with the exception of other configuration class handles.\n" +
        "\n" +
        "Examples when namePattern is '.*_config':\n" +
        "\n" +
        "class example_cfg extends xvm_pkg::xvm_object;    // not allowed, name does not match\n" +
        "   int a;\n" +
        "   example_config b; // configuration class\n" +
        "endclass\n" +
        "\n" +
        "class example_config extends xvm_pkg::xvm_object; // allowed\n" +
        "   int a;\n" +
        "   byte b;\n" +
        "endclass\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_R_1240 extends AbstractConfigClassCheck{

    // Parsed as a regular expression; the default ".*_config" accepts any name ending in
    // "_config".
    @CheckParameter(name = "namePattern", type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = ".*_config",
            description = "All configuration classes must match this pattern.")
    private Pattern namePattern;

    public Check_R_1240(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        super.runCheck();
        for ( RfClass rfClass : project.getAllClasses()){
            // The ignored-path test comes before checkTimeout, so skipped classes never trigger
            // the timeout check.
            if(isIgnoredPath(rfClass.getDeclaration().getParserPath())){
                continue;
            }
            checkTimeout();
            if (!isValidConfigClass(rfClass)){
                continue;
            }
            // matches() requires the whole name to fit. With ".*_config", "example_cfg" fails, and
            // so does "my_config_ext" because text follows the suffix.
            if (!namePattern.matcher(rfClass.getName()).matches()){
                // The message quotes the pattern's source text so the user sees the exact
                // expression that was expected.
                addHit(rfClass, "User defined configuration class '" +
                        ((RfNamedElement) rfClass).getName() + "' should match '" + namePattern.pattern() + "' pattern!");
            }
        }
    }

}
