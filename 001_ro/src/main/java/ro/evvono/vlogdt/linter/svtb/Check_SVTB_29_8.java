/*
 * Reports every randcase statement. runCheck goes through all action blocks of the reflection
 * project, calls checkTimeout before each one, and adds one hit for each block whose isRandCase
 * returns true.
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
@CheckID("SVTB.29.8")
@CheckName("SVTB.29.8")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.RANDOMIZATION})
@CheckTitle("Banned randcase")
@CheckDescription("Do not use randcase.\n\n" +
        "Examples:\n" +
        "module a;\n" +
        "\ttask foo;\n" +
        "\t\tint data;\n" +
        "\t\trandcase // not allowed\n" +
        "\t\t\t1 : data = 1;\n" +
        "\t\t\t2 : data = 2;\n" +
        "\t\t\t3 : data = 3;\n" +
        "\t\tendcase\n" +
        "\tendtask\n" +
        "endmodule")
public class Check_SVTB_29_8 extends OVMComplianceCheck {

    public Check_SVTB_29_8(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Every block in the project list is tested; no path filtering is done in this check.
        List<RfActionBlock> allActionBlocks = project.getRfProject().getAllActionBlocks();
        for (RfActionBlock block : allActionBlocks) {
            checkTimeout();

            if (block.isRandCase()) {
                // The hit is placed on the block itself, so the reported location comes from the
                // block.
                addHit(block, "Banned randcase statement used!");
            }
        }
    }
}
