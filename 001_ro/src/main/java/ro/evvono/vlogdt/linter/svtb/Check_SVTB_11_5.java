/*
 * Reports case statements that hold more than one default item, listing each one with a link to
 * its line. Randcase blocks, blocks without a file and blocks in waived files are skipped. Each
 * member case item whose expression is "default" is counted and appended to a numbered context
 * string, and a single hit on the case block carries that list.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.36")
@CheckID("SVTB.11.5")
@CheckName("SVTB.11.5")
@CheckLabel(
        labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.CASE}
)
@CheckTitle("Case statements must not have more than one default case item")
@CheckDescription("" +
        "Use of multiple default statements in one case statement is illegal according to the LRM\n" +
        "\n" +
        "Examples:\n" +
        "\n" +
        "int a;\n" +
        "reg [1:0] address;\n" +
        "\n" +
        "case (address) // allowed\n" +
        "\t2'b00 : a = 1;\n" +
        "\t2'b01, 2'b10 : a = 2;\n" +
        "\tdefault : a = 3;\n" +
        "endcase\n" +
        "\n" +
        "case (address) // not allowed\n" +
        "\t2'b00 : a = 4;\n" +
        "\t2'b01, 2'b10 : a = 5;\n" +
        "\tdefault : a = 6;\n" +
        "\tdefault : a = 7;\n" +
        "endcase\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_11_5 extends OVMComplianceCheck{

    public Check_SVTB_11_5(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        List<RfActionBlock> cases = project.getRfProject().getAllActionBlocks();
        if (cases == null) {
            return;
        }

        for (RfActionBlock actionBlock : cases) {
            checkTimeout();

            if (!actionBlock.isCase() || actionBlock.isRandCase()) {
                continue;
            }

            // Unlike the other two checks, a block with no file is skipped rather than checked.
            RfFileDef file = actionBlock.getFile();
            if (file == null || project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
                continue;
            }

            Collection<RfNamedElement> members = actionBlock.getMembers();
            if (members == null || members.isEmpty()) {
                continue;
            }
            int defaultCount = 0;
            StringBuilder context = new StringBuilder();

            for (RfNamedElement member: members) {
                if (member instanceof RfActionBlock &&
                        ((RfActionBlock)member).isCaseItem() &&
                        "default".equals(((RfActionBlock)member).getExpression())) {
                    int line = member.getLine();
                    String caseFile = member.getFile().getParserPath().path;
                    context.append("\n").append(defaultCount).append(": default ")
                            .append(createLink("at line " + line + " in file " +
                                            LintUtils.getFileName(caseFile), caseFile, line));
                    defaultCount++;
                }
            }
            // The context string is non-empty whenever at least one default was found, so in
            // effect the hit fires on a count of two or more.
            if (!context.isEmpty() && (defaultCount > 1)) {
                addHit(actionBlock, "Multiple default case items: " + context);
            }
        }
    }
}
