/*
 * Reports every randsequence statement. runCheck goes through all action blocks of the reflection
 * project, calls checkTimeout before each one, and adds one hit for each block whose
 * isRandsequenceStatement returns true.
 */
package ro.evvono.vlogdt.linter.svtb;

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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

@CheckVersion("19.1.23")
@CheckID("SVTB.29.9")
@CheckName("SVTB.29.9")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.RANDOMIZATION})
@CheckTitle("Banned randsequence")
@CheckDescription("Do not use randsequence.\n\n" +
        "Examples:\n" +
        "module a;\n" +
        "\tinitial\n" +
        "\t\trepeat(8)\n" +
        "\t\t\trandsequence( main ) // not allowed\n" +
        "\t\t\t\tmain : one | two | three ;\n" +
        "\t\t\t\tone : {$display(\"one\");};\n" +
        "\t\t\t\ttwo : {$display(\"two\");};\n" +
        "\t\t\t\tthree: {$display(\"three\");};\n" +
        "\t\t\tendsequence\n" +
        "endmodule")
public class Check_SVTB_29_9 extends OVMComplianceCheck {

    public Check_SVTB_29_9(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Every block in the project list is tested; no path filtering is done in this check.
        List<RfActionBlock> allActionBlocks = project.getRfProject().getAllActionBlocks();
        for (RfActionBlock block : allActionBlocks) {
            checkTimeout();

            if (block.isRandsequenceStatement()) {
                // The hit is placed on the block itself, so the reported location comes from the
                // block, and each matching block gives exactly one hit.
                addHit(block, "Banned randsequence statement used!");
            }
        }
    }
}
