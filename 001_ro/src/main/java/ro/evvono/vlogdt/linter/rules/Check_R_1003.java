/*
 * Reports every initial and every final block in the project. Each action block that has a
 * declaration and whose path is neither null nor waived is tested for both kinds separately. A hit
 * is added at the block's line with no reparse information.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("21.1.20")
@CheckID("R.1003")
@CheckName("R.1003")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.MODULE, RuleLabel.INITIAL, RuleLabel.FINAL })
@CheckTitle("Do not use initial and final blocks")
@CheckDescription(
    "This rule checks that initial and final blocks are not declared as they don't have a physical equivalent.\n\n"
        + "Examples:\n\n"
        + "module top();\n\t"
        + "initial begin // not allowed\n\t\t"
        + "// code\n\t"
        + "end\n\n\t"
        + "final begin   // not allowed\n\t\t"
        + "// code\n\t"
        + "end\n"
        + "endmodule\n\n"
        + "Check supports pre-waiving.")
public class Check_R_1003 extends OVMComplianceCheck {

    public Check_R_1003(OVMProject newProject, OVMComplianceCategory newCategory) {
        super(newProject, newCategory);
    }

    @Override
    public void runCheck() {
        // loop over all action blocks of the project
        RfProject rfProject = project.getRfProject();
        // Null blocks and blocks without a declaration are skipped before their path is read.
        for (RfActionBlock actionBlk : rfProject.getAllActionBlocks()) {
            if (actionBlk == null) {
                continue;
            }
            if (actionBlk.getDeclaration() == null) {
                continue;
            }
            ParserPath parserPath = actionBlk.getDeclaration().getParserPath();
            if (isExcludedPath(parserPath)) {
                continue;
            }
            // The timeout is checked once for each block that passed the filters.
            checkTimeout();
            // Anonymous blocks leave out the name, giving "Initial block should not be declared!"
            // instead of "Initial block 'x' should not be declared!".
            if (actionBlk.isInitial()) {
                addHit(parserPath, actionBlk.getLine(),
                    "Initial block " + (actionBlk.isAnonymous() ? "" : "'" + actionBlk.getFullNameLabel() + "' ")
                        + "should not be declared!",
                    null);
            }
            if (actionBlk.isFinal()) {
                addHit(parserPath, actionBlk.getLine(),
                    "Final block " + (actionBlk.isAnonymous() ? "" : "'" + actionBlk.getFullNameLabel() + "' ")
                        + "should not be declared!",
                    null);
            }
        }
    }

    // A null path counts as excluded, so blocks whose declaration has no parser path are never
    // reported.
    public boolean isExcludedPath(ParserPath parserPath) {
        if (parserPath == null) {
            return true;
        }

        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
