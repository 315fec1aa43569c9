/*
 * Flags each non-blocking assignment that lies inside a function, at any depth of nesting.
 * runCheck hands nonBlockingVisitor to the project-wide operator traversal. The visitor first
 * drops operators for which isPathIncluded is true, meaning a null or waived path. For a
 * non-blocking assignment, it walks the chain of enclosing scopes and adds a hit at the operator's
 * line for each RfFunction whose isFunction() is true.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * <BR>
 * <B>Check SVTB.9.11: Non-blocking assignments are not allowed in functions.</B><BR>
 * <BR>
 * <B>Examples:</B><BR>
 * 
 * <pre>
 * class my_class;
 * 	integer a;
 * 	integer b;
 * 
 * 	function void foo()
 * 		a = a + 1; // allowed
 * 		a <= a - 1; // not allowed
 * 		b = b + a; // allowed
 * 	endfunction
 * endclass
 * </pre>
 * 
 * Check supports pre-waiving.
 * 
 *
 */
@CheckVersion("20.1.36")
@CheckID("SVTB.9.11")
@CheckName("SVTB.9.11")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT, RuleLabel.METHOD })
@CheckTitle("Non-blocking assignments are not allowed in functions")
@CheckDescription("Using non-blocking assignments inside functions may lead to unexpected behavior.\n" + "\n"
        + "Examples:\n" + "\n" //
        + "class my_class;\n" //
        + "\tinteger a;\n" //
        + "\tinteger b;\n" + "\n" //
        + "\tfunction void foo()\n" //
        + "\t\ta = a + 1; // allowed\n" //
        + "\t\ta <= a - 1; // not allowed\n" //
        + "\t\tb = b + a; // allowed\n" //
        + "\tendfunction\n" //
        + "endclass\n" //
        + "\n" //
        + "Check supports pre-waiving.")
public class Check_SVTB_9_11 extends OVMComplianceCheck {

    public Check_SVTB_9_11(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {

        project.getRfProject().visitHidObject(null, nonBlockingVisitor);

    }

    ////////////////////////////////// visitors//////////////////////////////////

    /**
     * Visitor used to search for {@link HidOperator} non-blocking assignments
     * placed inside functions.
     */
    private final HidOperatorVisitor nonBlockingVisitor = new HidOperatorVisitor(
            new HidOperatorQualifier[] { HidOperatorQualifier.IS_NONBLOCKING_ASSIGN }, false) {
        @Override
        public boolean visit(HidOperator ho) {
            // A true result covers a null path as well as a waived one, and such operators are
            // skipped before checkTimeout runs.
            if (isPathIncluded(this.parserPath))
                return true;

            checkTimeout();

            final HidOperator operator = ho;

            // Operators without a non-blocking occurrence fall through to the final return true
            // and are never reported.
            if (operator.hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN.value())) {

                IRfScopeElement scope = this.scope;

                // The walk does not stop at the first function it meets but climbs to the
                // outermost scope. Each enclosing RfFunction with isFunction() true therefore
                // yields its own hit, naming that function.
                while (scope != null) {
                    if (scope instanceof RfFunction) {
                        RfFunction function = (RfFunction) scope;
                        // RfFunction scopes whose isFunction() is false are passed over, and the
                        // walk simply continues outward.
                        if (function.isFunction()) {
                            // The hit uses the path set on the visitor and the line of the
                            // operator's occurrence.
                            addHit(this.parserPath, operator.getOccurrence().getLine(),
                                    "Non-blocking assignment used inside function '" + ((RfNamedElement) scope).getName() + "'!", null);
                        }
                    }
                    scope = scope.getEnclosingScope();
                }

                return true;
            }

            return true;
        }
    };

    // A true result makes the visitor skip the operator. A null path has no location to report,
    // and any other path counts only if the project waivers mark it waived for this check.
    public boolean isPathIncluded(final ParserPath p) {
        if (p == null)
            return true;
        return project.getProjectWaivers().isPathWaived(p, this);
    }
}
