/*
 * Reports each concurrent assertion whose enabling cannot be switched off through a disable iff
 * construct. runCheck walks every assert and expect in the project, skips those in waived files
 * and those that are not concurrent asserts, and accepts an assertion that carries its own disable
 * iff. Otherwise containsDisableIff searches the assertion expression. It follows references to
 * property or sequence declarations and visits their bodies. Through operators it requires every
 * operand that is not a clocking event to contain one.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * This class implements "Declarative Protocol Assertions Enabling" (CHCAb) check
 */
@CheckVersion("3.1")
@CheckID("CHCAb")
@CheckName("CHCAb")
@CheckLabel(labels = {RuleLabel.CHECKING, RuleLabel.ASSERTION, RuleLabel.VERIFICATION})
@CheckTitle("Declarative Protocol Assertions Enabling")
@CheckDescription("Should be able to control the enabling/disabling for declarative protocol assertions using the "
        + "standard checking configuration attributes.\n\n" + "Implementation Notes:\n"
        + "This rule verifies the existence of a 'disable iff' construct.\n\n" + "Check supports pre-waiving.")
public class CheckCHCAb extends OVMComplianceCheck {
    public CheckCHCAb(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        for (RfNamedElement elem : project.getAllAssertsExpects()) {
            if (isWaived(elem.getFile())) {
                continue;
            }
            RfAssertExpect ae = (RfAssertExpect) elem;
            if (!ae.isConcurrentAssert()) {
                continue;
            }
            checkTimeout();
            // An unnamed assertion leaves the prefix empty, so its message starts at "assertion".
            // An assertion named p produces "'p' assertion cannot be enabled/disabled!".
            String name = "";
            if (ae.getName().length() > 0) {
                name = "'" + ae.getName() + "' ";
            }
            // A disable iff written directly on the assertion settles it. Only assertions without
            // one have their expression searched.
            if (ae.hasDisabledIff()) {
                continue;
            }
            if (!containsDisableIff(ae.getExpression())) {
                addHit(ae, name + "assertion cannot be enabled/disabled!");
            }
        }
    }

    // Returns true only when the expression reaches at least one referenced property or sequence
    // body holding a disable iff, and no non-clocking operand on the way lacks one. Any other kind
    // of hid yields false.
    private boolean containsDisableIff(IHidObject hid) {
        if (hid instanceof RfHidAccessArgs) {
            // An access carrying arguments is unwrapped to its parent hid so that the element
            // lookup below sees the referenced declaration rather than the argument list.
            hid = ((RfHidAccessArgs) hid).getParentHid();
        }
        if (hid instanceof RfHid) {
            // A one-element array is used because the anonymous visitor can only capture
            // effectively final locals. This gives the visitor a slot it can write a match into.
            final boolean[] found = new boolean[1];

            RfHid recordHid = (RfHid) hid;
            final IRfNamedElement seqElement = recordHid.getElement();
            // Only a reference resolving to an RfPropertySequence is searched. Any other element
            // leaves found false, and a declaration with no hid holder returns false at once.
            if (seqElement instanceof RfPropertySequence) {
                final IHidHolder seqBodyHolder = seqElement.getHidHolder();
                if (seqBodyHolder == null) {
                    return false;
                }
                seqBodyHolder.visitHidObject(null, new IHidVisitor() {

                    @Override
                    public boolean visit(IHidObject hid) {
                        return findDisableIffOperator((RfHidOperator) hid);
                    }

                    // An operator matches only when it is a disable iff operator whose left
                    // operand is itself an iff expression operator. The method returns false right
                    // after recording the match and true for every operator that does not match.
                    public boolean findDisableIffOperator(RfHidOperator hidOperator) {
                        if (!hidOperator.isAssertDisableIff()) {
                            return true;
                        }

                        IHidObject disableHid = hidOperator.getLHValue();

                        if (!(disableHid instanceof RfHidOperator)) {
                            return true;
                        }

                        if (!((RfHidOperator) disableHid).isIffExpression()) {
                            return true;
                        }

                        found[0] = true;

                        return false;
                    }

                    @Override
                    public Class<RfHidOperator> getType() {
                        return RfHidOperator.class;
                    }

                });
            }
            return found[0];
        } else if (hid instanceof RfHidOperator) {
            // recursively check operands
            Set<IHidObject> operands = new HashSet<IHidObject>();
            boolean checkedOperand = false;
            IHidObject lhs = ((RfHidOperator) hid).getLHValue();
            ListContainer rhs = ((RfHidOperator) hid).getRHValues();

            if (lhs != null) {
                operands.add(lhs);
            }
            if (rhs != null && !rhs.isEmpty()) {
                for (IHidObject rh : (ListContainer<IHidObject>) rhs) {
                    operands.add(rh);
                }
            }

            for (IHidObject operand : operands) {
                // skippable operator operands take no part in the check
                if (operand instanceof RfHidOperator && ((RfHidOperator) operand).isClockingEvent()) {
                    continue;
                }
                checkedOperand = true;
                // recursively does the check
                if (!containsDisableIff(operand)) {
                    // The first checked operand without a disable iff fails the whole operator.
                    return false;
                }
            }

            // An operator whose operands were all clocking events, or that had none, yields false.
            // For example, operands {clocking event, reference to p} give true when p holds a
            // disable iff. Adding a reference to q without one gives false.
            if (checkedOperand) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    // A null file counts as not waived, so its assertion is still checked.
    private boolean isWaived(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
