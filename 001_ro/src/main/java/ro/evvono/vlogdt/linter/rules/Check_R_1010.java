/*
 * Reports assignments whose single right-hand value names the same variable as the left side, such
 * as var1 = var1. runCheck walks every RfHidOperator with OperatorVisior, and the path stored
 * through setParserPath is used for both waiver checks and hits. The two sides match when their
 * hid objects are equal. They also match when both resolve to the same element and their printed
 * forms agree once a leading "this." is removed from any side reached through the implicit this
 * variable.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Check that a variable is not assigned to itself.
 *
 */
@CheckVersion("21.1.24")
@CheckID("R.1010")
@CheckName("R.1010")
@CheckLabel(labels = {RuleLabel.ASSIGNMENT, RuleLabel.DEAD_CODE})
@CheckTitle("Do not assign a variable to itself")
@CheckDescription("""
        This rule flags assignment statements that assign a variable to itself.
        Example:
        var1 = var1; // not allowed

        Check supports pre-waiving.""")

public class Check_R_1010 extends OVMComplianceCheck {

    /**
     * Constructor.
     */
    public Check_R_1010(OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        project.getRfProject().visitHidObject(null, new OperatorVisior());
    }

    private class OperatorVisior implements IHidVisitor {


        /**
         * Always returns true, so every operator in the project gets visited.
         */
        public boolean visitOperator(RfHidOperator operator) {
            if (!operator.isAssignment()) {
                return true;
            }

            if(isPathChecked(parserPath)) {
                return true;
            }

            checkTimeout();

            IHidObject lhValue = operator.getLHValue();
            ListContainer rhValues = operator.getRHValues();

            // A left side that is not an RfHid, a right side that does not hold exactly one value,
            // or a value that is not an RfHid is ignored.
            if(lhValue instanceof RfHid == false) {
                return true;
            }
            if(rhValues == null || rhValues.size() != 1) {
                return true;
            }
            IHidObject rhValue = (IHidObject)rhValues.get(0);
            if(rhValue instanceof RfHid == false) {
                return true;
            }
            // Both sides must resolve to an element, because the element comparisons below call
            // equals on them.
            if(((RfHid)lhValue).getElement() == null || ((RfHid)rhValue).getElement() == null) {
                return true;
            }
            // Continues only when the hids are equal or refer to the same element; anything else
            // cannot be a self-assignment.
            if(!lhValue.equals(rhValue) && !((RfHid)lhValue).getElement().equals(((RfHid)rhValue).getElement())) {
                return true;
            }
            if(lhValue.equals(rhValue)) {
                addHit(parserPath, operator.getOccurrence(), "Variable '" + ((RfHid)lhValue).getName() + "' is assigned to itself!");
                return true;
            } else if(((RfHid)lhValue).getElement().equals(((RfHid)rhValue).getElement())) {
                boolean isParentFromThis;
                boolean isParentFromThis2;
                isParentFromThis = isNestedInThisVar((RfHid)lhValue);
                isParentFromThis2 = isNestedInThisVar((RfHid)rhValue);

                String lhValue2 = HidUtils.toNiceString(lhValue);
                String rhValue2 = HidUtils.toNiceString(rhValue);

                if(isParentFromThis) {
                    lhValue2 = lhValue2.substring("this.".length());
                }
                if(isParentFromThis2) {
                    rhValue2 = rhValue2.substring("this.".length());
                }
                if(!lhValue2.equals(rhValue2)) {
                    return true;
                }
                addHit(parserPath, operator.getOccurrence(), "Variable '" + ((RfHid)lhValue).getName() + "' is assigned to itself!");
            }
            return true;
        }

        /**
         * Climbs parent hids until it reaches one whose parent element is the implicit this
         * variable, and returns true only if such a parent is found. It returns false when the
         * chain ends, or when the current hid is not an RfHid. For example, in this.a.b, b climbs
         * to a, whose parent is this, so the result is true.
         */
        private boolean isNestedInThisVar(Hid rhValue) {
            while(rhValue.getParentHid() != null && (!(rhValue.getParentHid().getElement() instanceof RfThisImplicitVariable))) {
                if(rhValue instanceof RfHid == false) {
                    return false;
                }
                rhValue = rhValue.getParentHid();
            }
            if(rhValue.getParentHid() != null) {
                return true;
            }
            return false;

        }

        /**
         * Path of the file being visited; it is set through setParserPath and read for waiver
         * checks and hits.
         */
        ParserPath parserPath;

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        @Override
        public boolean visit(IHidObject elem) {
            return visitOperator((RfHidOperator)elem);
        }
    }

    // Returns true when the project waivers cover this check for the given path, which makes the
    // operator be skipped.
    public boolean isPathChecked(ParserPath pp) {
        return project.getProjectWaivers().isPathWaived(pp, this);
    }
}
