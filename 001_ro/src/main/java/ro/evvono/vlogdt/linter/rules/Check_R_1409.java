/*
 * Lints calls to the library's reporting methods that sit inside an if block, checking that the
 * report-enabled call in the if condition passes the same severity, verbosity and id. runCheck
 * fills two sets of fully qualified method names for the project's library kind, then walks every
 * hid in the project with VisitMethodCalls. When that visitor finds a call to a listed reporting
 * method inside an if block, it rescans the block with LocalHidOperatorVisitor, which looks for an
 * if-condition operator whose left side calls a listed report-enabled method. The three arguments
 * of both calls are gathered into Arguments objects, with declared defaults filling any that are
 * omitted. Each mismatch is reported through addHit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("26.1.3")
@CheckID("R.1409")
@CheckName("R.1409")
@CheckLabel(labels = {
        RuleLabel.REPORTING_MACRO,
        RuleLabel.VERIFICATION,
        RuleLabel.MESSAGING,
        RuleLabel.ARGUMENT,
        RuleLabel.METHOD})
@CheckTitle("Method xvm_report_enabled should be called with the same arguments as the guarded xvm_report_* method")
@CheckDescription("This rule checks that the three arguments supplied to xvm_report_enabled \u2013\u202fseverity, verbosity and id\u202f\u2013 " +
        "are identical to the arguments used by the guarded call to one of the reporting methods: xvm_report_info, xvm_report_warning, xvm_report_error, xvm_report_fatal.\n\n" +
        "if (xvm_report_enabled(XVM_NONE, XVM_FATAL, ID)) begin\n" +
        "   xvm_report_fatal(ID, MSG, XVM_NONE, `xvm_file, `xvm_line, \"\", 1);      // allowed\n" +
        "end\n\n " +
        "if (xvm_report_enabled(.severity(XVM_FATAL), .verbosity(XVM_LOW), .id(MY_ID))) begin\n" +
        "   xvm_report_fatal(MY_ID, MSG_FATAL, XVM_NONE, `xvm_file, `xvm_line, \"\", 1)      // not allowed (mismatched verbosity)\n" +
        "end\n\n " +
        "if (xvm_report_enabled(.severity(XVM_FATAL), .verbosity(XVM_NONE), .id(MY_ID))) begin\n" +
        "   xvm_report_info(MY_ID, MSG_FATAL, XVM_NONE, `xvm_file, `xvm_line, \"\", 1);      // not allowed (mismatched severity)\n" +
        "end\n\n" +
        "Check supports pre-waiving."
)
public class Check_R_1409 extends OVMComplianceCheck {

    // Placeholders are the argument name, the report-enabled value, the report-enabled method
    // name, the guarded value and the guarded method name; doubled single quotes are
    // MessageFormat's escape for a literal quote around each one.
    private static final String argumentMismatchMessage = "The ''{0}'' argument ''{1}'' from ''{2}'' should be the same as ''{3}'' from the guarded ''{4}'' method!";
    // Used when the guarded method has no severity argument: {0} is the report-enabled severity
    // text and {1} is the guarded method name.
    private static final String severityMismatchMessage = "The severity of ''{0}'' should match the severity of the guarded ''{1}'' method!";
    // Fully qualified names of reporting methods whose calls are candidates for a guard check;
    // rebuilt on each runCheck.
    private Set<String> reportMethodNames;
    // Fully qualified names of the report-enabled methods accepted as the guard in an if
    // condition.
    private Set<String> reportEnabledMethodNames;

    public Check_R_1409(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Fresh sets on every run, so names from an earlier run's library kind cannot carry over;
        // for a library kind other than 1 or 2 both sets stay empty and no call can match.
        reportMethodNames = new HashSet<String>();
        reportEnabledMethodNames = new HashSet<String>();

        // Kind 1 lists the ovm_ names both as ovm_report_object members and as package-level
        // functions.
        if (project.getLibraryKind() == 1) {
            reportMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_info");
            reportMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_warning");
            reportMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_error");
            reportMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_fatal");
            reportEnabledMethodNames.add("ovm_pkg::ovm_report_object.ovm_report_enabled");
            reportMethodNames.add("ovm_pkg::ovm_report_info");
            reportMethodNames.add("ovm_pkg::ovm_report_warning");
            reportMethodNames.add("ovm_pkg::ovm_report_error");
            reportMethodNames.add("ovm_pkg::ovm_report_fatal");
            reportEnabledMethodNames.add("ovm_pkg::ovm_report_enabled");
        } else if (project.getLibraryKind() == 2) {
            reportMethodNames.add("uvm_pkg::uvm_report_info");
            reportMethodNames.add("uvm_pkg::uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_report_fatal");
            reportEnabledMethodNames.add("uvm_pkg::uvm_report_enabled");


            reportMethodNames.add("uvm_pkg::uvm_report_catcher.uvm_report_info");
            reportMethodNames.add("uvm_pkg::uvm_report_catcher.uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_report_catcher.uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_report_catcher.uvm_report_fatal");

            reportMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_info");
            reportMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_fatal");


            reportMethodNames.add("uvm_pkg::uvm_sequence_item.uvm_report_info");
            reportMethodNames.add("uvm_pkg::uvm_sequence_item.uvm_report_warning");
            reportMethodNames.add("uvm_pkg::uvm_sequence_item.uvm_report_error");
            reportMethodNames.add("uvm_pkg::uvm_sequence_item.uvm_report_fatal");

            reportMethodNames.add("uvm_pkg::uvm_report_message.set_report_message");
            reportEnabledMethodNames.add("uvm_pkg::uvm_report_object.uvm_report_enabled");
        }


        // Walks every hid of the project; the visitor does the matching and reports through
        // addHit.
        project.getRfProject().visitHidObject(project.getRfProject(), new VisitMethodCalls());
    }

    // Returns true, meaning skip, both when there is no path and when the path is waived for this
    // check; callers go on checking only on false.
    public boolean checkPath(ParserPath path) {
        return path == null ? true : project.getProjectWaivers().isPathWaived(path, this);

    }

    // Project-wide visitor that finds calls to reporting methods and, for those inside an if
    // block, starts the guard comparison.
    private class VisitMethodCalls extends RfHidVisitor {
        /**
         * Scope of the current holder, kept by setHolder; checkMethodCall reads it to tell whether
         * the call lies inside an if block.
         */
        private RfNamedElement scope;

        /**
         * Always returns true so the walk goes on; every early return just skips this hid.
         */
        public boolean checkMethodCall(RfHid hid) {
            if (hid == null) return true;
            // parserPath is the visitor's current path; a waived or missing path skips the hid
            // before checkTimeout is reached.
            if (checkPath(parserPath)) return true;
            checkTimeout();

            if (!hid.isMethodCall(false)) return true;

            if (!(hid.getElement() instanceof RfFunction)) return true;

            String full_name = LintUtils.getElementFullName((IHid) hid);

            // Only calls whose fully qualified name is listed for the project's library kind go
            // further.
            if (!reportMethodNames.contains(full_name)) return true;

            List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);

            for (MethodCall mcall : calls) {
                if (!(mcall.method instanceof RfFunction)) continue;

                // Calls with no recorded argument values are skipped, which also keeps
                // collectArguments from reading a null map for the guarded call.
                if (mcall.argumentValuesMapRaw == null || mcall.argumentValuesMapRaw.isEmpty()) {
                    continue;
                }

                // The whole if block is rescanned for each matching call, so every if-condition
                // operator in it is compared with this call.
                if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isIf()) {
                    LocalHidOperatorVisitor visitor = new LocalHidOperatorVisitor(parserPath, mcall);

                    // The operator visitor carries its own path and call, so no holder is passed.
                    scope.visitHidObject(null, visitor);
                }
            }
            return true;
        }

        @Override
        public boolean visit(IHidObject hid) {
            return checkMethodCall((RfHid) hid);
        }

        @Override
        public void setHolder(IHidHolder hidHolder) {
            // Expects every holder to be an RfHidHolder whose scope is an RfNamedElement, as the
            // casts require.
            this.scope = (RfNamedElement) ((RfHidHolder) hidHolder).getScope();
        }
    }


    // Visitor bound to one guarded call; it compares that call with the report-enabled call found
    // in an if condition of the same scope.
    private final class LocalHidOperatorVisitor implements IHidVisitor {
        private ParserPath path;
        private MethodCall guardCall;

        public LocalHidOperatorVisitor(ParserPath path, MethodCall mcall) {
            this.path = path;
            this.guardCall = mcall;
        }

        /**
         * Reaches a hit only for an if-condition operator whose left value is an argument access
         * on a call to a listed report-enabled method; anything else returns true unchanged.
         */
        public boolean checkOperator(RfHidOperator operator) {
            if (!operator.isIfCondition()) return true;
            IHidObject lhv = operator.getLHValue();

            if (lhv == null || !(lhv instanceof RfHidAccessArgs)) return true;
            Hid parentHid = ((RfHidAccessArgs) lhv).getParentHid();

            if (parentHid == null || !parentHid.isMethodCall(false)) return true;

            String full_name = LintUtils.getElementFullName(parentHid);
            if (!reportEnabledMethodNames.contains(full_name)) return true;

            List<MethodCall> methodCalls;
            methodCalls = MethodCallUtils.getMethodCalls(parentHid);

            if (methodCalls.isEmpty()) return true;

            // Only the first resolved call of the condition is compared.
            MethodCall mcall = methodCalls.get(0);

            Map<String, Arguments> reportEnabledArgs = collectArguments(mcall);

            Map<String, Arguments> reportArgs = collectArguments(guardCall);

            // An empty map means an argument could not be resolved, so the pair is left unjudged
            // rather than reported.
            if (reportEnabledArgs.isEmpty() || reportArgs.isEmpty()) return true;

            // Skips the whole comparison when a report-enabled argument is not a plain value of
            // the expected kind, since its text could not be matched against the guarded call.
            if (hasUnresolvedValue(reportEnabledArgs)) return true;

            for (Map.Entry<String, Arguments> reportEnabledArgument : reportEnabledArgs.entrySet()) {
                Arguments reportArg = reportArgs.get(reportEnabledArgument.getKey());

                // Source text is preferred; when none was kept, the hid's nice string is used for
                // the messages and for the severity name test.
                String s1 = reportEnabledArgument.getValue().getText();
                if (s1 == null || s1.equals("")) {
                    s1 = HidUtils.toNiceString(reportEnabledArgument.getValue().getValue());
                }
                // Severity is checked against the guarded method's name when that method takes no
                // severity argument, because such reporting methods carry severity in their name.
                if (reportEnabledArgument.getKey().equals("severity") && reportArg == null) {
                    // A guarded uvm_report_error ends with _error, so no hit is added;
                    // uvm_report_info does not, so a hit is added.
                    final String reportSeverity = s1.substring(s1.indexOf("_")).toLowerCase();//XVM_ERROR -> _error

                    if (!guardCall.getMethodName().endsWith(reportSeverity)) {
                        addHit(
                                path,
                                operator.getOccurrence(),
                                MessageFormat.format(severityMismatchMessage, s1, guardCall.getMethodName()));
                    }
                } else {


                    // s2 only feeds the message; whether a hit is added depends on
                    // Arguments.equals.
                    String s2;

                    s2 = reportArg.getText();

                    if (s2 == null || s2.equals("")) {
                        s2 = HidUtils.toNiceString(reportArg.getValue());
                    }

                    // Equality compares text with text, hid with hid, or text with the other
                    // side's nice string.
                    if (!reportEnabledArgument.getValue().equals(reportArg)) {
                        // The report-enabled name in the message is built from the library prefix
                        // plus _report_enabled, not taken from the call.
                        addHit(path,
                                operator.getOccurrence(),
                                MessageFormat.format(argumentMismatchMessage, reportEnabledArgument.getKey(), s1, OVMUtils.getPrefixedName(project.getLibraryKind(), "_report_enabled"), s2, guardCall.getMethodName()));
                    }
                }
            }
            return true;
        }

        /**
         * Maps each of severity, verbosity and id to the value the call passes, or to the
         * prototype's default when the call omits it. Returns an empty map when the method is not
         * an RfFunction, or when an omitted one of these three is not an RfField to read a default
         * from.
         */
        private Map<String, Arguments> collectArguments(MethodCall call) {
            Map<?, ?> argumentsMap;

            argumentsMap = call.argumentValuesMapRaw;

            IRfNamedElement element = call.method;

            List<? extends IRfFieldElement> arguments;

            if (element instanceof RfFunction) {
                RfFunction function = (RfFunction) element;
                // Working copy of the prototype arguments; after the loop it holds only those the
                // call did not supply.
                List<IRfFieldElement> prototypeArgs = new ArrayList<IRfFieldElement>();
                arguments = function.getArguments();
                if (arguments != null) {
                    prototypeArgs.addAll(arguments);
                }
                Map<String, Arguments> resolvedArgs = new HashMap<>();
                final Set<String> reportEnabledArguments = Set.of("verbosity", "id", "severity");

                // Raw map keys are the prototype argument elements and the values are the passed
                // expressions; entries with a null value count as not supplied and keep their
                // prototype default.
                for (Map.Entry<?, ?> arg : argumentsMap.entrySet()) {

                    if (arg.getValue() == null) continue;
                    // remove relies on the key being equal to the element held in the prototype
                    // list.
                    prototypeArgs.remove((IRfFieldElement) arg.getKey());

                    if (reportEnabledArguments.contains(((IRfFieldElement) arg.getKey()).getName())) {
                        resolvedArgs.put(((IRfFieldElement) arg.getKey()).getName(), Arguments.fromValue((IHidObject) arg.getValue()));
                    }
                }


                // Example: a call that passes only id leaves severity and verbosity here, and both
                // get their declared initial value expressions.
                if (!prototypeArgs.isEmpty()) {
                    for (IRfFieldElement remPArg : prototypeArgs) {
                        if (reportEnabledArguments.contains(remPArg.getName())) {
                            IRfFieldElement fieldElement = remPArg;
                            if (!(fieldElement instanceof RfField)) {
                                // Clearing makes the result empty, which checkOperator treats as
                                // unresolved and skips.
                                resolvedArgs.clear();
                                return resolvedArgs;
                            }
                            resolvedArgs.put(remPArg.getName(), Arguments.fromValue(((RfField) fieldElement).getInitialValueExpression()));
                        }
                    }
                }

                return resolvedArgs;
            }
            // Non-function methods yield no arguments, which also makes checkOperator skip.
            return new HashMap<>();
        }


        /**
         * Check if any verbosity/severity/id type argument has not been resolved.
         * A not resolved argument can be of type String and have not enough data
         * to match any argument from the guarded method
         */
        private boolean hasUnresolvedValue(Map<String, Arguments> reportEnabledArgs) {

            // Returns true at the first verbosity or severity whose value is not of the library's
            // enum type, or the first id that is not a plain or implicit hid. A null value or nice
            // string ends the scan with false, leaving later entries unexamined.
            for (Map.Entry<String, Arguments> reportEnabledArgument : reportEnabledArgs.entrySet()) {
                IHidObject value = reportEnabledArgument.getValue().getValue();
                Arguments argument = reportEnabledArgument.getValue();
                String text = argument.getText();
                if (value == null) {
                    return false;
                }

                String name = HidUtils.toNiceString(value);

                if (name == null) {
                    return false;
                }
                if (reportEnabledArgument.getKey().equals("verbosity") && !isArgumentType(reportEnabledArgument, "verbosity")) {
                    return true;
                } else if (reportEnabledArgument.getKey().equals("severity") && !isArgumentType(reportEnabledArgument, "severity")) {
                    return true;
                } else if (reportEnabledArgument.getKey().equals("id") && !(value instanceof RfHid || value instanceof RfHidImplicit)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True only when the value is an RfHid naming an associated type that resolves to a struct
         * whose alias equals the library-prefixed name built from an underscore plus argType.
         */
        private boolean isArgumentType(Map.Entry<String, Arguments> entry, String argType) {
            IHidObject hid = entry.getValue().getValue();
            if (!(hid instanceof RfHid)) {
                return false;
            }

            IRfNamedElement element = ((RfHid) hid).getElement();
            if (!(element instanceof RfAssociatedType)) {
                return false;
            }

            IRfNamedElement decl = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) ((RfAssociatedType) element));

            if (!(decl instanceof RfStruct)) {
                return false;
            }

            // For argType severity the expected alias is the prefixed name for _severity, so a
            // value of any other enum type fails.
            if (!((RfStruct) decl).getAliasName().equals(OVMUtils.getPrefixedName(project.getLibraryKind(), "_" + argType))) {
                return false;
            }
            return true;
        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            return checkOperator((RfHidOperator) hidObject);
        }

    }


    // Immutable holder for an argument as either source text or a hid; each factory sets exactly
    // one side.
    private static final class Arguments {
        private final String text;
        private final IHidObject value;

        private Arguments(String text, IHidObject value) {
            this.text = text;
            this.value = value;
        }

        static Arguments fromText(String value) {
            return new Arguments(value, (IHidObject) null);
        }

        static Arguments fromValue(IHidObject value) {
            return new Arguments((String) null, value);
        }

        String getText() {
            return text;
        }


        IHidObject getValue() {
            return value;
        }

        /**
         * Two instances are equal when they share text, hold equal hids, or one's text equals the
         * other's hid nice string. Two instances with nothing set are never equal unless they are
         * the same object.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Arguments)) {
                return false;
            }

            Arguments other = (Arguments) obj;
            if (text != null && other.text != null) return text.equals(other.text);
            else if (value != null && other.value != null) return value.equals(other.value);
            else if (text != null && other.value != null)
                return text.equals(HidUtils.toNiceString(other.value));
            else if (value != null && other.text != null)
                return other.text.equals(HidUtils.toNiceString(value));
            else return false;

        }

        /**
         * Hashes the text, or else the hid's nice string, so a text-only instance and a hid-only
         * instance whose nice string is that text hash alike, as equals needs.
         */
        @Override
        public int hashCode() {
            if (text != null) return text.hashCode();
            if (value != null) {
                String s = HidUtils.toNiceString(value);
                return s != null ? s.hashCode() : 0;
            }
            return 0;
        }
    }


}
