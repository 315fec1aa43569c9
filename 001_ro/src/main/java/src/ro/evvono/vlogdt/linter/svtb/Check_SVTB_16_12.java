/*
 * Reports covercross operands that do not refer to a declared coverpoint of the same covergroup.
 * For each covergroup in a file not waived for this check, it gathers the names of its explicit
 * coverpoints, leaving out predefined ones and crosses. Each cross expression is flattened to
 * hids, and every resolved operand is judged against that name set.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion(value = "18.1.21")
@CheckID(value = "SVTB.16.12")
@CheckName("SVTB.16.12")
@CheckLabel(labels = {RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERPOINT, RuleLabel.VERIFICATION})
@CheckTitle("Do not use implicit coverpoints")
@CheckDescription("Do not use implicit coverpoints.\n" +
        "Example:\n" +
        "bit a, b;\n" +
        "covergroup ccov @(posedge clk);\n" +
        "  a_b : cross a, b; // not allowed\n" +
        "endgroup\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_16_12 extends OVMComplianceCheck {

    public Check_SVTB_16_12(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        for (RfNamedElement elem : project.getCovergroups()) {
            // File-level waivers are applied before any analysis, which is the pre-waiving the
            // description mentions. Elements with no file are still checked.
            if (isWaivedFile(elem.getFile())) continue;
            List<RfCoverpoint> coverpoints = elem.getCoverpointsWithPrefix("", 2, 1);
            if (coverpoints == null || coverpoints.isEmpty()) continue;
            run3();
            // Holds names only, so an operand that resolves to a variable still counts as covered
            // when a coverpoint of the same name exists. Example: with `a: coverpoint a; x: cross
            // a, b;`, operand `a` matches the name set, but `b` does not and is reported.
            Set<String> cpNames = coverpoints.stream()
                    .filter(cp -> !cp.isPredefined() && !(cp instanceof RfCovercross))
                    .map(RfCoverpoint::getName)
                    .collect(Collectors.toSet());

            for (RfCoverpoint coverpoint : coverpoints) {
                if (!(coverpoint instanceof RfCovercross)) continue;
                RfCovercross crossPoint = (RfCovercross) coverpoint;
                IHidObject expression = crossPoint.getExpression();
                if (expression == null) continue;
                // Implicit hids and method calls are dropped during flattening, so only plain
                // identifier references reach the loop below.
                Set<IHid> flattenedHids = HidUtils.flattenToHids(
                        expression, EnumSet.of(
                                HidFlatteningOption.IGNORE_IMPLICITS,
                                HidFlatteningOption.IGNORE_METHOD_CALLS
                        ));
                for (IHid hid : flattenedHids) {
                    // Guards the cast to RfHid, since the flattened set can hold other IHid kinds.
                    if (!HidUtils.isHid(hid)) continue;
                    RfHid rfHid = (RfHid) hid;
                    IRfNamedElement named = rfHid.getElement();
                    // Operands that do not resolve to any element cannot be classified, so they
                    // produce no hit.
                    if (named == null) continue;
                    // A reference that resolves to a coverpoint is explicit and needs no name
                    // lookup.
                    if (named instanceof RfCoverpoint) continue;
                    if (cpNames.contains(named.getName())) continue;
                    // Reports once per offending operand, attached to the cross rather than to the
                    // operand. A cross with two bare variables therefore gets two hits.
                    createElementHit(crossPoint,
                            "Implicit coverpoint '" + LintUtils.getElementName((RfNamedElement) named) + "' used in covercross '"
                                    + LintUtils.getElementName(crossPoint) + "'!");
                }
            }
        }
    }

    // Returns false for a null file, so such covergroups are always checked. Otherwise the
    // project's waivers decide, keyed by the file's parser path and this check.
    private boolean isWaivedFile(RfFileDef file) {
        if (file == null) return false;
        return project.getProjectWaivers().isWaived(file.getParserPath(), this);
    }
}
