package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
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
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Do not use MOS switches that are not synthetizable. Except for custom or analog design, transistor level design is generally discouraged because behavior and timing are difficult to predict under all possible circumstances.
 * <p>
 *
 * Examples:
 *
 * <pre>
 * {@code
 * module top();
 *   wire gnd;
 *   logic f;
 *   wire x, y;
 *
 *   nmos nx (f, gnd, x); // not allowed
 *   pmos ny (f, gnd, y); // not allowed
 *   cmos nz (f, gnd, x, y); // not allowed
 *   rnmos rnx (f, gnd, y); // not allowed
 *   rpmos rny (f, gnd, y); // not allowed
 *   rcmos rnz (f, gnd, y); // not allowed
 * endmodule
 * }
 * </pre>
 */
@CheckVersion("21.1.19")
@CheckID("R.1001")
@CheckName("R.1001")
@CheckLabel(labels = {RuleLabel.DESIGN, RuleLabel.SYNTHESIS})
@CheckTitle("Do not use MOS switches")
@CheckDescription("Reports MOS switches, such as cmos, rcmos, pmos, rpmos, nmos and rnmos, that are not synthesizable. "
        + "Except for custom or analog design, transistor-level design is generally discouraged because behavior and timing are difficult to predict under all possible circumstances.\n\n"
        + "Examples:\n\n"
        + "module top();\n"
        + "\twire gnd;\n"
        + "\tlogic f;\n"
        + "\twire x, y;\n\n"
        + "\tnmos nx (f, gnd, x); // not allowed\n"
        + "\tpmos ny (f, gnd, y); // not allowed\n"
        + "\tcmos nz (f, gnd, x, y); // not allowed\n"
        + "\trnmos rnx (f, gnd, y); // not allowed\n"
        + "\trpmos rny (f, gnd, y); // not allowed\n"
        + "\trcmos rnz (f, gnd, y); // not allowed\n"
        + "endmodule")
public class Check_R_1001 extends OVMComplianceCheck {
    // Static and shared by every instance; each constructor call adds the same six names, so the
    // set's content is the same no matter how many checks are built.
    public static final Set<String> mosSwitchTypes = new HashSet<>();

    public Check_R_1001(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
        mosSwitchTypes.add("cmos");
        mosSwitchTypes.add("rcmos");
        mosSwitchTypes.add("nmos");
        mosSwitchTypes.add("pmos");
        mosSwitchTypes.add("rnmos");
        mosSwitchTypes.add("rpmos");
    }

    @Override
    public void runCheck() {
        // Returning true from the visitor keeps the traversal going into children, so instances
        // nested anywhere in the project are reached.
        project.getRfProject().accept(rfItem -> {
            if (!(rfItem instanceof RfInstance)) {
                return true;
            }

            RfInstance instance = ((RfInstance) rfItem);
            IRfPredefinedGate rfPredefinedGate = instance.getPredefinedGate();
            // Instances of modules, interfaces or classes have no predefined gate and are skipped
            // here.
            if (rfPredefinedGate == null) {
                return true;
            }
            checkTimeout();
            String gateType = rfPredefinedGate.getName();

            // Matching is exact and case sensitive on the gate name, so only these six lowercase
            // keywords are reported; other predefined gates such as and or tran pass silently.
            if (mosSwitchTypes.contains(gateType)) {
                // The message capitalizes the keyword, for example "Rnmos switch: 'rnx' used!".
                addHit(
                        rfItem,
                        StringUtils.capitalize(gateType) + " switch: '"
                                + rfItem.getName() + "' used!");
            }
            return true;
        });
    }
}
