/*
 * Reports each covergroup in which no assignment to 'option.per_instance' is found. For each
 * covergroup not waived by its declaration's path, runCheck resets the perInstanceMissing flag and
 * walks the covergroup's hierarchical identifiers with an anonymous visitor. The visitor clears
 * the flag on a matching assignment, and a flag still set afterwards yields one hit naming the
 * covergroup. Any assigned value counts, since the right-hand side is never read.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("24.1.21")
@CheckID("R.1347")
@CheckName("R.1347")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.OPTION })
@CheckTitle("Set the per_instance option of each covergroup")
@CheckDescription(
        "By default the per_instance option of a covergroup is set as 0 "
                + "and for such cases the coverage for the covergroup instance is not reported.\n"
                + "In order to have coverage information of instances printed in the coverage report, "
                + "the per_instance option must be set to 1.\n"
                + "This rule checks that for each covergroup the 'per_instance' option is set.\n"
                + "\n"
                + "Example:\n"
                + "covergroup cg1;\t\t\t// allowed\n"
                + "\toption.per_instance = 1;\n"
                + "\tcoverpoint x;\n"
                + "endgroup\n"
                + "\n"
                + "covergroup cg2;\t\t\t// not allowed\n"
                + "\tcoverpoint x;\n"
                + "endgroup\n"
                + "\n"
                + "Check supports pre-waiving.")
public class Check_R_1347 extends OVMComplianceCheck {
    
    public Check_R_1347(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
    
    // A field rather than a local because the anonymous visitor cannot assign a local of runCheck;
    // it is reset before each covergroup so results never carry over.
    boolean perInstanceMissing;
    
    /**
     * Reports each covergroup that does not assign its 'option.per_instance'.
     */
    @Override
    public void runCheck() {
        for (RfNamedElement covergroup : project.getAllCovergroups()) {
            // A waived covergroup is neither visited nor reported.
            if (project.getProjectWaivers().isPathWaived(covergroup.getDeclaration().getParserPath(), this)) {
                continue;
            }
            perInstanceMissing = true;
            
            covergroup.visitHidObject(project.getRfProject(), new HidOperatorVisitor(null, false) {
                
                @Override
                public boolean visit(HidOperator h) {
                    // Every non-matching case returns true; only a full match returns false.
                    if (!h.isAssignment()) {
                        return true;
                    }
                    checkTimeout();
                    IHidObject lh = h.getLHValue();
                    // The left side must be an RfHid named 'per_instance' whose parent identifier
                    // is named 'option', the written form option.per_instance.
                    if (lh == null || !(lh instanceof RfHid)) {
                        return true;
                    }
                    RfHid hid = (RfHid) h.getLHValue();
                    if (!hid.getName().equals("per_instance")) {
                        return true;
                    }
                    Hid parent = hid.getParentHid();
                    if (parent == null || !parent.getName().equals("option")) {
                        return true;
                    }
                    // The element 'option' resolves to must sit in a covergroup scope; an
                    // unresolved 'option' is not accepted.
                    IRfScopeElement el = parent.getElement();
                    if (el == null) {
                        return true;
                    }
                    if (!(el.getEnclosingScope() instanceof RfCovergroup)) {
                        return true;
                    }
                    // The only path that marks the covergroup as compliant.
                    perInstanceMissing = false;
                    return false;
                }
                
            });
            
            if (perInstanceMissing) {
                addHit(
                        covergroup,
                        "Covergroup '" + covergroup.getName() + "' does not set the 'per_instance' option!");
            }
        }
    }
}
