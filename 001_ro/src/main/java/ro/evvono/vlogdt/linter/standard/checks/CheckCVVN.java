/*
 * Flags calls to warning, error and fatal report methods whose verbosity argument is not the
 * library's NONE value. runCheck first fills a set of fully qualified report method names chosen
 * by the project's library kind. It then visits every hid in the project through
 * LintUtils.forEachHid. checkVerbosity keeps only resolved function calls whose full name is in
 * that set. For each such call it compares the verbosity argument actually passed as text, or the
 * declared default when none was passed, against the prefix plus "_NONE".
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * This class implements "Always use XVM_NONE verbosity for xvm_report_fatal(), xvm_report_error() and
 * xvm_report_warning()" (CVVN) check
 */
@CheckVersion("3.1")
@CheckID("CVVN")
@CheckName("CVVN")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION})
@CheckTitle("Always use XVM_NONE verbosity for xvm_report_fatal(), xvm_report_error() and xvm_report_warning()")
@CheckDescription("Always use verbosity XVM_NONE for xvm_report_fatal(), xvm_report_error() and "
        + "xvm_report_warning(). This ensures that bugs are not being overlooked due to command-line "
        + "verbosity changes.\n\nCheck supports pre-waiving.")
public class CheckCVVN extends OVMComplianceCheck {
    // This set is rebuilt on every runCheck and read by checkVerbosity. checkVerbosity therefore
    // needs runCheck to have filled it first.
    private Set<String> reportMethodNames;

    public CheckCVVN(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        reportMethodNames = new HashSet<String>();
        // Library kind 1 gets the ovm-prefixed names and kind 2 the uvm-prefixed ones. Any other
        // kind leaves the set empty, so no call matches and nothing is reported.
        if (project.getLibraryKind() == 1) {
            reportMethodNames.add("ovm_report_object.ovm_report_warning");
            reportMethodNames.add("ovm_report_object.ovm_report_error");
            reportMethodNames.add("ovm_report_object.ovm_report_fatal");
            reportMethodNames.add("ovm_report_warning");
            reportMethodNames.add("ovm_report_error");
            reportMethodNames.add("ovm_report_fatal");
            reportMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_warning");
            reportMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_error");
            reportMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_fatal");
            reportMethodNames.add("ovm_pkg::ovm_report_warning");
            reportMethodNames.add("ovm_pkg::ovm_report_error");
            reportMethodNames.add("ovm_pkg::ovm_report_fatal");

        } else if (project.getLibraryKind() == 2) {
            reportMethodNames.add("uvm_pkg::uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_report_fatal");
            reportMethodNames.add("uvm_pkg::uvm_report_catcher.uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_report_catcher.uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_report_catcher.uvm_report_fatal");
            reportMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_fatal");
            reportMethodNames.add("uvm_pkg::uvm_sequence_item.uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_sequence_item.uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_sequence_item.uvm_report_fatal");
            reportMethodNames.add("uvm_pkg::uvm_report_message.set_report_message");
        }

        // Each visited hid is passed with its parser path, so waiving and hit locations use the
        // file the hid came from.
        LintUtils.forEachHid(project.getRfProject(), context -> {
            checkVerbosity(context.getParserPath(), context.getHid());
        }, this);

    }

    // Returns early for waived paths, non-call hids, calls not resolving to an RfFunction, and
    // names outside reportMethodNames. A single call can produce more than one hit when several
    // matching entries disagree.
    public void checkVerbosity(ParserPath path, RfHid astPart) {
        if (isWaived(path)) {
            return;
        }
        checkTimeout();
        if (astPart == null || !astPart.isMethodCall(false)) {
            return;
        }
        // get the method declaration from the AST
        IRfNamedElement element = astPart.getElement();
        if (!(element instanceof RfFunction)) {
            return;
        }
        // The match uses the full name text from LintUtils.getElementFullName. A call counts only
        // if its qualified form equals one of the strings in the set exactly.
        if (!reportMethodNames.contains(LintUtils.getElementFullName((IHid) astPart))) {
            return;
        }

        // Calls with a null or empty raw argument map are skipped entirely.
        for (MethodCall mel : MethodCallUtils.getMethodCalls(astPart)) {
            boolean verbosityFound = false;
            if (!(mel.method instanceof RfFunction)) {
                continue;
            }
            // get the arguments from the method call
            if (mel.argumentValuesMapRaw != null && !mel.argumentValuesMapRaw.isEmpty()) {
                // The expected text is the methodology prefix upper-cased plus "_NONE". A prefix
                // of "uvm", for example, gives "UVM_NONE".
                String verbosityString = OVMUtils.getMethodologyPrefix(project.getLibraryKind(), "").toUpperCase() + "_NONE";
                for (Map.Entry<IRfFieldElement, IHidObject> entry : mel.argumentValuesMapRaw.entrySet()) {
                    // Arguments are found by the formal name "verbosity", not by position, so
                    // named and positional passing are both covered by the raw map.
                    if (entry.getKey() != null && entry.getKey().getName().equals("verbosity")) {
                        verbosityFound = true;
                        if (entry.getValue() != null) {
                            String verbosityActualString = HidUtils.toNiceString(entry.getValue());
                            // The comparison is on the printed form of the expression, so any
                            // expression that does not print exactly as the expected text is
                            // reported, even if it evaluates to the same value.
                            if (!verbosityActualString.equals(verbosityString)) {
                                addHit(path, mel.getMethodHid().getOccurrence(), "'" + mel.getMethodName() + "()' call "
                                        + "doesn't use " + verbosityString + " verbosity");
                                // After a mismatch the scan continues over the remaining entries.
                                // A matching value, or a verbosity entry with a null value, ends
                                // it at the break below.
                                continue;
                            }
                        }
                        break;
                    }
                }
                // When verbosity was not among the passed arguments, the declared default of the
                // function's verbosity argument is compared instead.
                if (!verbosityFound) {
                    // check the functions from argument's default values only
                    IRfNamedElement method = mel.method;
                    if (method instanceof RfFunction) {
                        List<? extends IRfFieldElement> myArglist = ((RfFunction) method).getArguments();
                        if (myArglist != null && !myArglist.isEmpty()) {
                            for (IRfFieldElement ele : myArglist) {
                                if (ele.getName().equals("verbosity")) {
                                    if (ele instanceof RfField) {
                                        // getInitialValue(false) supplies the default text that is
                                        // compared against the expected NONE value.
                                        String defaultVal = ((RfField) ele).getInitialValue(false);
                                        if (!defaultVal.equals(verbosityString)) {
                                            addHit(path, mel.getMethodHid().getOccurrence(), "'" + mel.getMethodName()
                                                    + "()' call doesn't use " + verbosityString + " verbosity");
                                        }
                                        // After an RfField verbosity argument the scan continues
                                        // with later arguments. A verbosity argument that is not
                                        // an RfField ends it without a hit.
                                        continue;
                                    }
                                    // we found the verbosity
                                    break;
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    // Unlike the file-based checks, a null path counts as waived here, so hids without a parser
    // path are skipped.
    public boolean isWaived(ParserPath path) {
        if (path == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
