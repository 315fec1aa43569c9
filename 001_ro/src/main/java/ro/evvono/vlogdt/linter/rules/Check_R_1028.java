/*
 * Flags $fopen calls whose raw argument map does not hold exactly two entries, which the
 * description treats as a missing type argument. runCheck hands an inner visitor to the reflection
 * model. For each hid, the visitor checks the waiver for the current parserPath and calls
 * checkTimeout. It keeps only method calls named $fopen, then inspects each MethodCall that
 * MethodCallUtils returns for that hid, so one hid can add several hits.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * R.1028 - Call $fopen with type argument specified
 */

@CheckVersion("21.1.26")
@CheckID("R.1028")
@CheckName("R.1028")
@CheckLabel(labels = {RuleLabel.PREDEFINED_METHOD, RuleLabel.ARGUMENT, RuleLabel.FUNCTIONAL})
@CheckTitle("Call $fopen with type argument specified")
@CheckDescription("The function $fopen returns either a 32-bit multichannel descriptor or a 32-bit file descriptor, determined by the absence or presence of the type argument.\n"
                 + "When calling $fopen without a type argument, it returns the 32-bit multichannel descriptor in which a single bit is set. This means that calling $fopen this way can only be done for 31 files.\n\n"
                 + "Examples:\n\n"
                 + "fd1 = $fopen(\"test.txt\", \"r\");       // allowed\n"
                 + "fd2 = $fopen(\"test.txt\");            // not allowed\n"
                 + "fd3 = $fopen(.filename(\"test.txt\")); // not allowed\n\n"
                 + "Check supports pre-waiving.")
public class Check_R_1028 extends OVMComplianceCheck {

    public Check_R_1028(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Package-private inner visitor that relies on parserPath inherited from RfHidVisitor.
    class LocalHidVisitor extends RfHidVisitor {

        @Override
        public boolean visit(IHidObject object) { return checkHid((RfHid) object); }

        public boolean checkHid(RfHid hid) {
            // Runs first, and also skips hids with no path, since isWaived returns true for a null
            // path.
            if (isWaived(parserPath) == true) {
                return true;
            }

            // The timeout check runs for every non-waived hid, before it is known whether the hid
            // is a call.
            checkTimeout();

            // isMethodCall is asked with false; the name test that follows keeps only an exact,
            // case-sensitive $fopen.
            if (hid.isMethodCall(false) == false) {
                return true;
            }

            if (hid.getName().equals("$fopen") == false) {
                return true;
            }

            // A null or empty list means no call details were found, so nothing is reported.
            List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
            if ((methodCalls == null) || methodCalls.isEmpty()) {
                return true;
            }

            for (MethodCall methodCall : methodCalls) {
                // Calls without a raw argument map are skipped rather than counted as missing the
                // type.
                if (methodCall.argumentValuesMapRaw == null) {
                    continue;
                }
                // Counts entries, not what they are. Example: $fopen("test.txt", "r") gives two
                // entries and passes, while $fopen("test.txt") and $fopen(.filename("test.txt"))
                // give one and are reported. Any other count, zero or three included, is reported
                // too.
                if (methodCall.argumentValuesMapRaw.entrySet().size() != 2) {
                    addHits(parserPath, hid, "$fopen call does not have type argument specified!");
                }
            }
            return true;
        }
    }

    @Override
    public void runCheck() {
        // Null starting object, with a new visitor for each run.
        project.getRfProject().visitHidObject(null, new LocalHidVisitor());
    }

    public boolean isWaived(ParserPath path) {
        // A null path counts as waived, so the visitor never queries waivers or reports without a
        // location.
        if (path == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
