/*
 * Reports raise_objection and drop_objection calls made from methods of classes that do not derive
 * from the project's test class. runCheck first scans each non-waived, non-test class and records
 * every objection call in objectionCalls, keyed by the method that contains it. When
 * allowIndirectCalls is set, it then walks the methods of test classes, following calls into other
 * methods and removing from objectionCalls any recorded method reached that way. Whatever remains
 * in objectionCalls becomes one hit per call site. The collections live in fields and are emptied
 * in beforeExecute.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("21.1.33")

@CheckID("R.1039")
@CheckName("R.1039")
@CheckLabel(labels = {RuleLabel.PERFORMANCE, RuleLabel.TEST, RuleLabel.OBJECTION, RuleLabel.VERIFICATION})
@CheckTitle("Do not raise or drop objections outside tests")
@CheckDescription("It is not recommended to raise or drop objections outside xvm_tests. Raising or dropping an objection in a non-test xvm_component may cause simulation slowdowns due to the additional overhead involved.\n" +
        "\n" +
        "Example:\n" +
        "class my_driver extends uvm_driver;\n" +
        "  task run_phase(uvm_phase phase);\n" +
        "    phase.raise_objection(phase);  // not allowed\n" +
        "    phase.drop_objection(phase);   // not allowed\n" +
        "  endtask: run_phase\n" +
        "endclass: my_driver\n" +
        "\n" +
        "class my_test extends uvm_test;\n" +
        "  task run_phase(uvm_phase phase);\n" +
        "    phase.raise_objection(phase);  // allowed\n" +
        "    phase.drop_objection(phase);   // allowed\n" +
        "  endtask: run_phase\n" +
        "endclass: my_test\n" +
        "\n" +
        "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1039 extends OVMComplianceCheck {
    /**
     * Compliance rule parameter
     */
    @CheckParameter(description = "When true, indirect calls of raise_objection or drop_objection are allowed in tests",
            name = "allowIndirectCalls",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN,
            defaultValue = "false")
    private boolean allowIndirectCalls;
    // Methods already entered by the test walk. The set is shared across all test classes, so each
    // method body is followed at most once and call cycles end.
    private Set<RfFunction> visitedFunctions = new HashSet<>();
    // Classes that have the test class as an ancestor; filled only when allowIndirectCalls is
    // true.
    private NullProtectedList<RfNamedElement> testClasses = new NullProtectedList<>();
    // Maps a caller method to its objection call sites. The non-test scan fills it, the test walk
    // prunes it, and the end of runCheck turns what is left into hits.
    private Map<RfFunction, List<RfHid>> objectionCalls = new HashMap<>();

    public Check_R_1039(OVMProject project, OVMComplianceCategory definition) {
        super(project, definition);
    }

    @Override
    public void runCheck() {
        // Without a test class there is no way to tell tests from other classes, so nothing is
        // checked.
        final RfClass testClassRef = project.testClass;
        if (testClassRef == null)
            return;

        NullProtectedList<RfNamedElement> projectClassList = project.getAllNonXVMClasses();

        // Test classes are collected here but walked only after the non-test loop, because the
        // test walk can only remove entries that already exist.
        if (allowIndirectCalls) {
            for (RfNamedElement clas : projectClassList) {
                if (LintUtils.hasAncestor((RfClass) clas, testClassRef))
                    testClasses.add(clas);
            }
        }

        // Test classes are never scanned by the recording visitor, so objection calls in their own
        // methods are never recorded.
        for (RfNamedElement clas : projectClassList) {
            if (LintUtils.hasAncestor((RfClass) clas, testClassRef))
                continue;

            RfFileDef file = clas.getFile();
            if (file == null)
                continue;

            ParserPath pp = file.getParserPath();
            if (pp == null)
                continue;

            // A class in a waived file is not scanned at all, so none of its calls can be
            // reported.
            if (project.getProjectWaivers().isPathWaived(pp, this)) {
                continue;
            }

            scanClass((RfClass) clas, false);
        }

        if (allowIndirectCalls && !testClasses.isEmpty()) {
            for (RfNamedElement clas : testClasses) {
                scanClass((RfClass) clas, true);
            }
        }

        if (objectionCalls.isEmpty())
            return;

        for (Map.Entry<RfFunction, List<RfHid>> bindings : objectionCalls.entrySet()) {
            // The call list is copied before iterating. Each call site becomes one hit, placed in
            // the file of the method that contains it and naming that method's enclosing class.
            for (RfHid hid : new ArrayList<>(bindings.getValue())) {
                ParserPath pp = bindings.getKey().getFile().getParserPath();
                RfClass parent = bindings.getKey().getEnclosingScope(RfClass.class);
                if (hid.getName().equals("raise_objection")) {
                    this.addHits(pp, hid, "The raise_objection() method is called inside class '" + parent.getFullName() + "'!");
                } else {
                    this.addHits(pp, hid, "The drop_objection() method is called inside class '" + parent.getFullName() + "'!");
                }
            }
        }
    }

    // Gathers the class's functions, tasks and constructors into one set, so a method returned by
    // more than one query is visited once. The flag passed in, not the field, chooses between the
    // recording visitor and the test-following visitor.
    private void scanClass(RfClass clas, boolean allowIndirectCalls) {
        this.checkTimeout();
        Set<RfFunction> toScan = new HashSet<>();
        toScan.addAll(clas.getFunctionsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
        toScan.addAll(clas.getTasksWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
        toScan.addAll(clas.getConstructorsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE));

        if (toScan.isEmpty()) {
            return;
        }

        if (!allowIndirectCalls) {
            for (RfFunction toVisit : toScan) {
                // Each method gets its own visitor that carries it as the caller, so calls found
                // in its body are filed under that method.
                toVisit.visitHidObject(null, new RaiseAndDropObjectionsVisitor(clas, toVisit));
            }
        } else {
            for (RfFunction toVisit : toScan) {
                // Top-level test methods are marked visited before the walk, so a call back into
                // one of them is not walked again.
                visitedFunctions.add(toVisit);
                toVisit.visitHidObject(null, new RaiseAndDropObjectionsTestsVisitor(clas));
            }
        }
    }

    @Override
    public void beforeExecute() {
        super.beforeExecute();
        // Runs the base setup first, then clears all three collections so results from an earlier
        // run cannot carry into this one.
        visitedFunctions.clear();
        testClasses.clear();
        objectionCalls.clear();
    }

    private class RaiseAndDropObjectionsVisitor extends RfHidVisitor {
        private RfClass enclosingClass;
        private RfFunction callerFunction;

        public RaiseAndDropObjectionsVisitor(RfNamedElement clas, RfFunction callerFunction) {
            enclosingClass = (RfClass) clas;
            this.callerFunction = callerFunction;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            RfHid hid = (RfHid) hidObject;
            return checkHid(hid);
        }

        /**
         * Keeps only method calls to non-predefined functions declared in a class. A virtual call
         * is resolved to the override seen from the enclosing class. The call is recorded if the
         * resolved target passes isFunction and is named raise_objection or drop_objection.
         */
        public boolean checkHid(RfHid hid) {
            if (!hid.isMethodCall(false)) {
                return true;
            }

            IRfNamedElement element = hid.getElement();

            if (!(element instanceof RfFunction)) {
                return true;
            }

            if (element.isPredefined()) {
                return true;
            }

            RfFunction function = (RfFunction) element;

            if (!(function.getEnclosingScope() instanceof RfClass)) {
                return true;
            }

            // Elements for which project.isOVMElement is true are not resolved. For other virtual
            // methods, LintUtils.findInheritedFunction picks the implementation for
            // enclosingClass, and the declared method is kept when that returns null.
            if (!project.isOVMElement(function) && function.isVirtual()) {
                RfFunction calledFunction = LintUtils.findInheritedFunction(function, hid, enclosingClass);
                if (calledFunction != null) {
                    function = calledFunction;
                }
            }


            if (!function.isFunction()) {
                return true;
            }

            if (function.getName().equals("raise_objection") || function.getName().equals("drop_objection")) {
                // Appends by copying the stored list and replacing it. For example, a run_phase
                // calling raise and then drop ends as run_phase mapped to both call sites, in that
                // order.
                if (objectionCalls.containsKey(callerFunction)) {
                    List<RfHid> currentHidList = new ArrayList<>(objectionCalls.get(callerFunction));
                    currentHidList.add(hid);
                    objectionCalls.replace(callerFunction, currentHidList);
                } else {
                    List<RfHid> newHidList = new ArrayList<>();
                    newHidList.add(hid);
                    objectionCalls.put(callerFunction, newHidList);
                }
            }
            return true;
        }
    }

    private class RaiseAndDropObjectionsTestsVisitor extends RfHidVisitor {
        private RfClass testClass;

        public RaiseAndDropObjectionsTestsVisitor(RfNamedElement clas) {
            testClass = (RfClass) clas;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            RfHid hid = (RfHid) hidObject;
            return checkHid(hid);
        }

        /**
         * Follows calls out of a test method, and marks each newly reached method as visited. If
         * that method has recorded objection calls, they are dropped from objectionCalls and the
         * walk stops there. Otherwise its body is walked by a new visitor for the same test class.
         */
        public boolean checkHid(RfHid hid) {
            if (!hid.isMethodCall(false)) {
                return true;
            }

            IRfNamedElement element = hid.getElement();

            if (!(element instanceof RfFunction)) {
                return true;
            }

            if (element.isPredefined()) {
                return true;
            }

            RfFunction function = (RfFunction) element;
            if (!(function.getEnclosingScope() instanceof RfClass)) {
                return true;
            }
            // Uses the same virtual resolution as the recording visitor, but against the test
            // class, so the override the test would actually reach is the one looked up.
            if (!project.isOVMElement(function) && function.isVirtual()) {
                RfFunction calledFunction = LintUtils.findInheritedFunction(function, hid, testClass);
                if (calledFunction != null) {
                    function = calledFunction;
                }
            }

            if (visitedFunctions.contains(function)) {
                return true;
            }
            visitedFunctions.add(function);

            // A method found here is reachable from a test, so its recorded calls are removed and
            // no hit is reported for them.
            if (objectionCalls.containsKey(function)) {
                objectionCalls.remove(function);
                visitedFunctions.add(function);
                return true;
            }
            // Each call descends one more level, so a helper called from a helper of a test is
            // also found and cleared.
            function.visitHidObject(null, new RaiseAndDropObjectionsTestsVisitor(testClass));

            return true;
        }
    }


}
