/*
 * Reports each call to a function named randomize that carries a with clause. runCheck walks the
 * project's hierarchical identifiers with an anonymous visitor. checkMethodCall narrows them step
 * by step: to method calls, then to paths that are not waived, then to calls resolved to a
 * function named randomize. Calls whose first access has arguments with a with clause then get a
 * hit.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Calling randomize with constraints may impact simulation performance.
 * </br>
 * As an alternative, you can set the constraints variable values before the randomize() call
 * or disable the randomization of a variable with rand_mode(0).
 * </br>
 * </br>
 * Example:
 * </br>
 * {@code this.randomize() with {x <= 2;};      // not allowed}
 * </br>
 * {@code x <= 2;}
 * </br>
 * {@code x.rand_mode(0);}
 * </br>
 * {@code this.randomize();         // allowed}
 * </br>
 * </br>
 * Check supports pre-waiving.
 */
@CheckVersion("23.2.26")
@CheckID("R.1288")
@CheckName("R.1288")
@CheckLabel(labels = { RuleLabel.PERFORMANCE, RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT })
@CheckTitle("Do not call randomize with constraints")
@CheckDescription(""
        + "Calling randomize with constraints may impact simulation performance."
        + "\nAs an alternative, you can set the constraints variable values before the randomize() call "
        + "or disable the randomization of a variable with rand_mode(0)."
        + "\n"
        + "\nExample:"
        + "\nthis.randomize() with {x <= 2;};                // not allowed"
        + "\n"
        + "\nx <= 2;"
        + "\nx.rand_mode(0);"
        + "\nthis.randomize();                               // allowed"
        + "\n"
        + "\nCheck supports pre-waiving.")
public class Check_R_1288 extends OVMComplianceCheck {

    public Check_R_1288(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        project.getRfProject().visitHidObject(null, new RfHidVisitor() {
            @Override
            public boolean visit(IHidObject hidObject) {
                // Each visited object is handled as an RfHid, and the visitor returns whatever
                // checkMethodCall returns, which is true on every path.
                return checkMethodCall((RfHid) hidObject);
            }

            public boolean checkMethodCall(RfHid hidValue) {
                if (!(hidValue.isMethodCall(false))) {
                    return true;
                }
                // The waiver lookup on parserPath runs only for identifiers that are method calls.
                if (isIgnoredPath(parserPath)) {
                    return true;
                }
                checkTimeout();

                // A call whose element is null or is not a function is skipped.
                if (!(hidValue.getElement() instanceof RfFunction)) {
                    return true;
                }
                RfFunction method = (RfFunction) hidValue.getElement();
                // Matching is by name alone, so randomize called on any object qualifies.
                if (!("randomize".equals(method.getName()))) {
                    return true;
                }

                // The first access must carry an argument list; the pattern binds it as args for
                // the with-clause test.
                if (!(hidValue.getFirstAccess() instanceof RfHidAccessArgs args)) {
                    return true;
                }
                // Example: this.randomize() with {x <= 2;} passes this test and is reported, while
                // a plain this.randomize() stops here.
                if (!args.hasWithClause()) {
                    return true;
                }

                addHits(parserPath, hidValue, "Banned randomize with {} call!");
                return true;
            }
        });
    }

    // Waivers are matched on the given parser path for this check.
    private boolean isIgnoredPath(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
