/*
 * Reports constructor calls of uvm_reg_backdoor or uvm_vreg_field_cbs. runCheck looks up both
 * classes by name and stops if either one is missing; otherwise it visits every RfHid with an
 * anonymous visitor. The framework passes the current holder and parser path to the visitor
 * through its setters. checkConstructorCall uses the holder to allow calls made inside a
 * constructor of a class descending from either class, and reports every other call.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

/**
 * Do not instantiate UVM IEEE virtual classes.
 *
 */
@CheckVersion("21.1.23")
@CheckID("R.1011")
@CheckName("R.1011")
@CheckLabel(labels = {RuleLabel.CLASS_INSTANTIATION, RuleLabel.UVM_IEEE, RuleLabel.VERIFICATION})
@CheckTitle("Do not instantiate UVM IEEE virtual classes")
@CheckDescription("""
        The 'uvm_reg_backdoor' and 'uvm_vreg_field_cbs' classes are now abstract in UVM IEEE.
        It is illegal to instantiate an abstract class directly.

        Check supports pre-waiving.""")

public class Check_R_1011 extends OVMComplianceCheck {

    /**
     * Constructor.
     */
    public Check_R_1011(OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {

        // The local names do not match what is looked up: uvmVregFieldClass holds uvm_reg_backdoor
        // and uvmRegClass holds uvm_vreg_field_cbs. Both are always used as a pair, so the outcome
        // does not depend on which is which.
        RfClass uvmVregFieldClass = project.getRfProject().getClass("uvm_reg_backdoor", false);
        RfClass uvmRegClass = project.getRfProject().getClass("uvm_vreg_field_cbs", false);
        // Both classes must exist; a project that lacks either one gets no hits from this check.
        if (uvmVregFieldClass == null || uvmRegClass == null) {
            return;
        }

        project.getRfProject().visitHidObject(null, new IHidVisitor() {
            private ParserPath parserPath;
            private IHidHolder holder;
            @Override
            public boolean visit(IHidObject elem) {
                // getType returns RfHid.class, which is what this cast relies on.
                return checkConstructorCall((RfHid) elem);
            }

            public boolean checkConstructorCall(RfHid r) {
                IRfNamedElement element = r.getElement();
                if (!(element instanceof RfFunction)) {
                    return true;
                }
                // Hids whose holder is not an RfHidHolder are skipped, because the exemption below
                // needs the holder's scope.
                if (!(holder instanceof RfHidHolder)) {
                    return true;
                }
                if (isPathChecked(parserPath)) {
                    return true;
                }

                checkTimeout();

                RfFunction calledFunction = (RfFunction) element;
                // Only constructor calls go further; ordinary method calls on these classes are
                // allowed.
                if (!calledFunction.isConstructor()) {
                    return true;
                }

                // Takes the class that declares the called constructor and compares it with
                // equals, so constructors declared in subclasses are not flagged here.
                RfClass enclosingClass = calledFunction.getEnclosingScope(RfClass.class);
                if(enclosingClass == null) {
                    return true;
                }

                if (!enclosingClass.equals(uvmRegClass) && !enclosingClass.equals(uvmVregFieldClass)) {
                    return true;
                }

                // Exempts calls made inside the constructor of a class that has either abstract
                // class as an ancestor, as LintUtils.hasAncestor decides. Calls from ordinary
                // functions or any other scope go on to be reported.
                if (((RfHidHolder) holder).getScope() instanceof RfFunction) {
                    final RfFunction holderFunction = ((RfFunction) ((RfHidHolder) holder).getScope());
                    if (holderFunction.isConstructor()) {
                        final RfClass holderClass = holderFunction.getEnclosingScope(RfClass.class);
                        if (holderClass == null) {
                            return true;
                        }
                        if (LintUtils.hasAncestor(holderClass, uvmVregFieldClass) || LintUtils.hasAncestor(holderClass, uvmRegClass)) {
                            return true;
                        }
                    }
                }

                // Raises one hit per offending call hid, naming the abstract class.
                addHits(parserPath, r,
                        "Illegal constructor call for UVM IEEE abstract class '" + enclosingClass.getName() + "'!");
                return true;
            }

            @Override
            public void setHolder(IHidHolder holder) {
                this.holder = holder;
            }

            @Override
            public void setParserPath(ParserPath parserPath) {
                this.parserPath = parserPath;
            }

            @Override
            public Class<RfHid> getType() {
                return RfHid.class;
            }
        });
    }

    // Returns true when this check is waived for the path, which makes the hid be skipped.
    private boolean isPathChecked(ParserPath pp) {
        return project.getProjectWaivers().isPathWaived(pp, this);
    }
}
