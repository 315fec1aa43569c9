/*
 * Flags distribution constraints whose weights are negative number literals. runCheck walks every
 * constraint of the project and skips those without a declaration, those whose declaration path is
 * waived and those that are not RfConstraint. Each remaining constraint gets a fresh
 * LocalConstraintVisitor that holds its scoped name. The visitor receives a parser path through
 * setParserPath and each RfHidOperator through visit. checkOperator flattens a dist operator and
 * adds one hit per negative weight, placed at the dist operator's occurrence under the stored
 * path.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.2")
@CheckID("R.1131")
@CheckName("R.1131")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT, RuleLabel.FUNCTIONAL,
    RuleLabel.VERIFICATION, RuleLabel.DISTRIBUTION
})

@CheckTitle("Constraint distribution weights should not be negative")

@CheckDescription("""
	If the weight is specified as a negative number, then some simulators will treat that weight as 0 at runtime and will never take effect.
	
	Examples:
	class my_class;
	  rand int data;
	  constraint c1 {
	    data dist {111 := -1, 222 := -2.5};  // not allowed
	  }
	  constraint c2 {
	    data dist {111 := 1, 222 := 2.5};  // allowed
	  }
	endclass
	
	Check supports pre-waiving.""")

public class Check_R_1131 extends OVMComplianceCheck {

    /** HidVisitor to visit constraints to detect negative distribution weights */
    class LocalConstraintVisitor implements IHidVisitor {

        /**
         * One visitor is created per constraint, and the name is used only in the hit message.
         */
        LocalConstraintVisitor(String constraintName) {
            this.constraintName = constraintName;
        }

        /**
         * Every hit is filed under the path last passed to setParserPath, and the field stays null
         * until then.
         */
        ParserPath path;
        String constraintName;

        @Override
        public void setParserPath(ParserPath path) {
            this.path = path;
        }

        /**
         * Returns true in every case, including null and non-dist operators, so the result never
         * depends on whether a hit was added.
         */
        public boolean checkOperator(RfHidOperator operator) {

            if (operator == null) {
                return true;
            }

            if (!operator.isDistribution()) {
                return true;
            }

            //flatten the operator
            var vars = HidUtils.flattenToOperators(operator);
            // Each flattened operand is tested as a weight: it must be a := or :/ operator whose
            // weight side, held in lhv, is a unary minus applied directly to a number literal. For
            // data dist {111 := -1}, the := operand has the weight -1, a unary minus whose LH
            // value is the implicit number 1, so one hit is added. For 111 := 1 or 111 := -x, one
            // of the tests fails and the operand is skipped.
            for (IHidOperator operand : vars) {

                if (!(operand instanceof RfHidOperator)) {
                    continue;
                }

                //distribution weight op
                if (!((RfHidOperator) operand).isColonEqual() && !((RfHidOperator) operand).isColonSlash()) {
                    continue;
                }

                var lhv = operand.getRHValues();
                if (!(lhv instanceof RfHidOperator)) {
                    continue;
                }

                if (!((RfHidOperator) lhv).isMinus()) {
                    continue;
                }

                // A minus that is not unary, such as a subtraction, is skipped here.
                if (((RfHidOperator) lhv).getOperatorKind() != IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
                    continue;
                }

                // For a unary operator, the single operand is read through getLHValue.
                var rHv = ((RfHidOperator) lhv).getLHValue();

                if (!(rHv instanceof RfHidImplicit)) {
                    continue;
                }

                // Only literal numbers count, so a negated variable or expression is not flagged.
                if (!((RfHidImplicit) rHv).isNumber()) {
                    continue;
                }

                //ok, create a hit
                addHit(
                    path,
                    operator.getOccurrence(), "Distribution ratio of constraint '" + constraintName
                    + "' is using negative weight: " + HidUtils.toNiceString(((RfHidOperator) lhv)) + "!");
            }

            return true;
        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        /**
         * getType limits the visitor to RfHidOperator objects, and the cast here assumes that.
         */
        @Override
        public boolean visit(IHidObject hidObject) {
            return checkOperator((RfHidOperator) hidObject);
        }
    }

    public Check_R_1131(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {

        //go through all the constraints
        for (var constraint : project.getAllConstraints()) {

            // The timeout is checked once per constraint, before any filtering.
            checkTimeout();

            var decl = constraint.getDeclaration();

            //invalid
            if (decl == null) {
                continue;
            }

            //waived
            if (project.getProjectWaivers().isPathWaived(decl.getParserPath(), this)) {
                // Waivers are matched on the declaration's parser path, so a waived constraint is
                // never visited.
                continue;
            }

            if (!(constraint instanceof RfConstraint)) {
                continue;
            }

            //use our own visitor to do the job
            ((RfConstraint) constraint).visitHidObject(null,
                new LocalConstraintVisitor(LintUtils.getScopedName((RfConstraint) constraint)));
        }

    }

}
