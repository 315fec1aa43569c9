package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * The check verifies that concurrent assertions and cover properties are declared in interfaces. <br>
 * It is easier to have assertions and properties in interfaces since such assertions are typically quite simple in themselves and relate directly to the behavior of the interface. Supports pre-waiving.
 * <br><br>
 * Examples:
 * <br>
 * module top; <br>
 *     <br>
 *     assertion_name: <b>assert property</b> (...) // not allowed<br>
 *     cover_name: <b>cover property</b> (...) // not allowed<br>
 * <br>
 *     endmodule<br>
 *     <br>
 * <br>
 * interface intf; <br>
 *     <br>
 *     assertion_name: <b>assert property</b> (...) // allowed<br>
 *     cover_name: <b>cover property</b> (...) // allowed<br>
 * <br>
 *     endinterface<br>
 */
@CheckVersion("24.1.12")
@CheckID("R.1262")
@CheckName("R.1262")
@CheckReapplyDisable
@CheckLabel(labels = {RuleLabel.ASSERTION, RuleLabel.INTERFACE, RuleLabel.COVERAGE, RuleLabel.VERIFICATION})
@CheckTitle("Assertions and coverage collection must be done in interfaces")
@CheckDescription("The check verifies that concurrent assertions and cover properties are declared in interfaces.\n"
		+ "It is easier to have assertions and properties in interfaces since such assertions are typically quite simple in themselves and relate directly to the behavior of the interface.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "module top;\n"
		+ "    assertion_name: assert property (...) // not allowed\n"
		+ "    cover_name: cover property (...) // not allowed\n"
		+ "endmodule\n"
		+ "\n"
		+ "interface intf;\n"
		+ "    assertion_name: assert property (...) // allowed\n"
		+ "    cover_name: cover property (...) // allowed\n"
		+ "endinterface\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1262 extends OVMComplianceCheck {

    public Check_R_1262(OVMProject project, OVMComplianceCategory type) {
        super(project, type);
    }

    @Override
    public void runCheck() {
        project.getRfProject().accept(node -> {
            // get def element; skip elements without one
            RfDefElement defElement = node.getDeclaration();
            if (defElement == null) return true;

            // Cancellation is polled per visited node, so a long model walk can stop early.
            checkTimeout();
            // The waiver test runs before the type test, so it is paid for every declared node,
            // not only assertions.
            if (isPreWaived(defElement.getParserPath())) {
                return true;
            }

            // skip if not an assertion
            if (!(node instanceof RfAssertExpect)) return true;

            // skip if not a concurrent assertion or cover property statement
            RfAssertExpect assertExpect = (RfAssertExpect) node;
            // Immediate asserts and other assertion kinds pass; only concurrent asserts and cover
            // properties must sit in an interface.
            if (!assertExpect.isConcurrentCoverProperty() && !assertExpect.isConcurrentAssert()) {
                return true;
            }

            // check if the assertion is enclosed in an interface
            RfInterface assertInterface = assertExpect.getEnclosingScope(RfInterface.class);
            // Any enclosing interface, at any depth, satisfies the rule.
            if (assertInterface == null) {
                String placedMsg = "outside of interfaces";
                // When no typed container is found the message falls back to the generic outside
                // of interfaces wording.
                RfNamedElement closestTypeContainer= assertExpect.getClosestTypeContainer();
                if (closestTypeContainer != null) {
                    placedMsg = "in " + LintUtils.describeElementKind(closestTypeContainer)
                            + " '" + closestTypeContainer.getName() + "'";
                }

                // create the violation message
                String message = (assertExpect.isConcurrentAssert() ? "Concurrent assert" : "Cover property")
                        + (assertExpect.isAnonymous() ? " " : " '" + assertExpect.getName() + "' ")
                        + "declared " + placedMsg + "!";
                addHit(assertExpect, message);
            }

            // Returning true keeps the visitor descending into every node.
            return true;
        });
    }

    /**
     * Checks if the ParserPath is pre-waived
     *
     * @param path the parser path to check, may be null
     * @return true if the path is pre-waived
     */
    private boolean isPreWaived(ParserPath path) {
        // A null path counts as not waived, so the element is still checked.
        if (path == null) return false;

        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
