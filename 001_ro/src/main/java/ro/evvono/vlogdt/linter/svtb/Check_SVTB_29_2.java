/*
 * Reports function arguments declared const ref. It skips fields in waived files and arguments of
 * functions that the project identifies as OVM overrides. runCheck builds an anonymous visitor and
 * hands it to the project's reflection model. The visitor ignores nodes that are not RfField. For
 * each field it checks, in this order, the timeout, the file waiver, the argument and const-ref
 * flags, and finally the override test. isFileExcluded asks the project's waivers about the
 * field's file path.
 */
package ro.evvono.vlogdt.linter.svtb;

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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion ("3.1")
@CheckID ("SVTB.29.2")
@CheckName ("SVTB.29.2")
@CheckLabel (labels = {
        RuleLabel.BANNED_API,
        RuleLabel.METHOD,
        RuleLabel.ARGUMENT })
@CheckTitle ("Banned const ref method arguments")
@CheckDescription ("Passing by constant reference is not allowed.\n\n" +
        "Note: Arguments of UVM overidden methods are not checked.\n\n" +
        "Examples:\n" +
        "class A;\n" +
        "\tfunction foo(const ref int a); // not allowed\n" +
        "\tendfunction\n\n" +
        "\tfunction bar(int a); // allowed\n" +
        "\tendfunction\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_29_2 extends OVMComplianceCheck {

    public Check_SVTB_29_2(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // The visitor returns true on every path, so a skipped, ignored or reported node gives
        // accept the same answer as an ordinary one.
        IRfNamedElementVisitor argumentsVisitor = new IRfNamedElementVisitor() {
            @Override
            public boolean visit(RfNamedElement node) {
                if (!(node instanceof RfField)) {
                    return true;
                }
                // Runs once for each field visited, before any waiver lookup. Nodes that are not
                // fields return before reaching it.
                checkTimeout();

                // Waived files are filtered field by field rather than by pruning the walk, so
                // fields in a waived file are still visited but produce no hits.
                if (isFileExcluded(node.getFile())) {
                    return true;
                }

                RfField field = (RfField) node;
                if (field.isArgument() && field.isConstRef()) {
                    // The enclosing function is looked up only for const-ref arguments and is
                    // passed to isOVMFunctionOverride without a null check.
                    RfFunction function = field.getEnclosingScope(RfFunction.class);
                    if (project.isOVMFunctionOverride(function)) {
                        // ignore overriding functions
                        return true;
                    }

                    addHit(field, "Banned argument passed by constant reference!");
                }

                return true;
            }
        };

        // The walk starts at the project root, so every field in the model passes through the
        // visitor and all filtering happens per node.
        RfProject rfProject = project.getRfProject();
        rfProject.accept(argumentsVisitor);
    }

    private boolean isFileExcluded(RfFileDef file) {
        // A field that has no file cannot be matched against path waivers, so it is checked as
        // usual.
        if (file == null) {
            return false;
        }
        ParserPath path = file.getParserPath();
        // The waiver lookup receives both the file's parser path and this check instance.
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
