/*
 * Reports class methods (constructors, functions and tasks) whose only statement calls the
 * same-named method through super and passes each parameter straight through, each as a hit with
 * autofix info. runCheck walks every class of the project and hands it to checkClass, which drops
 * methods that are predefined, have other than one statement or own local action blocks. It then
 * runs CheckSuperVisitor over the method's hid objects, and that visitor runs
 * LocalHidOperatorVisitor over the same method to look for other operators. A method whose body
 * lines hold macro calls or conditional compilation zones is skipped even when it looks redundant.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_26;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("16.1.17")
@CheckID("SVTB.7.26")
@CheckName("SVTB.7.26")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.SUPER, RuleLabel.VERIFICATION})
@CheckTitle("Do not override method and call only super.method()")
@CheckDescription("Do not override a method if the implementation is calling only super.method() with the same arguments.\n\n"
    + "Examples:\n"
    + "class parent;\n"
    + "  function int f1(); endfunction\n"
    + "  function int f2(); endfunction\n"
    + "endclass\n"
    + "\n"
    + "class child extends parent;\n"
    + "  function int f1();\n"
    + "    super.f1(); // not allowed\n"
    + "  endfunction\n"
    + "  function int f2();\n"
    + "    super.f2(); // allowed\n"
    + "    $display(`LOG_MESSAGE);\n"
    + "  endfunction\n"
    + "endclass\n\n"
    + "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_7_26.class)
public class Check_SVTB_7_26 extends OVMComplianceCheck {

    public Check_SVTB_7_26(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        for (RfClass rc : project.getRfProject().getAllClasses()) {
            checkClass(rc);
        }
    }

    private void checkClass(RfClass rc) {
        // Constructors, functions and tasks go into one list so that each kind passes through the
        // same filters below.
        List<RfFunction> methods = new ArrayList<>();
        methods.addAll(rc.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
        methods.addAll(rc.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
        methods.addAll(rc.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));

        for (RfFunction method : methods) {
            if (method.isPredefined()) {
                continue;
            }
            // Called once per non-predefined method, before the visitor work, so a long run over
            // many classes can be interrupted here.
            checkTimeout();
            // check only if it has exactly one statement
            if (method.getStatementNo() != 1) {
                continue;
            }
            // if has other local members like action blocks, will not report
            List<RfActionBlock> actionBlocks = method.getLocalMembers(RfActionBlock.class);
            if (actionBlocks != null && !actionBlocks.isEmpty()) {
                continue;
            }
            // A new visitor is made per method because it keeps per-method state: the first-visit
            // flag and the result.
            CheckSuperVisitor checkSuperVisitor = new CheckSuperVisitor(method);
            method.visitHidObject(null, checkSuperVisitor);

            if (!checkSuperVisitor.isRedundant()) {
                continue;
            }
            // Runs only for candidates already judged redundant, since it scans every macro known
            // for the file.
            if (hasMacroInBody(method)) {
                continue;
            }
            // The cast to RfNamedElement is used to get the qualified name for the message, while
            // the super part uses the plain name.
            String message = "Overriding method '" + ((RfNamedElement) method).getFullName() + "()' is calling only 'super." + method.getName() + "()'!";
            addHit(method, message, new VerissimoAutofixAdditionalInfo(method));
        }
    }

    private boolean hasMacroInBody(RfFunction method) {
        if (method.getImplementation() == null) {
            return true;
        }
        int startLine = method.getImplementation().getStartLine();
        int endLine = method.getImplementation().getEndLine();
        ParserPath path = method.getImplementation().getParserPath();

        Iterator<VlogMacroInfo> iterator = project.getRfProject().getAllMacros(path).iterator();
        while (iterator.hasNext()) {
            List<VlogMacroInfo> zones = iterator.next().getMacroZoneLayers();

            // Macros without zone layers cannot fall in the body and are skipped.
            if (zones == null) {
                continue;
            }
            Iterator<VlogMacroInfo> zoneIterator = zones.iterator();
            while (zoneIterator.hasNext()) {
                VlogMacroInfo zone = zoneIterator.next();
                if (zone.getLine() >= startLine && zone.getLine() <= endLine) {
                    // macro call zones from body
                    return true;
                }
            }
        }

        CodePreprocFileInfo fileZones = project.getRfProject().getPreprocessingTable().getCodePreprocFileInfos().get(path);

        if (fileZones != null) {
            TreeSet<Integer> zones = fileZones.getLines();

            if (zones != null) {
                // ceiling gives the smallest preprocessing line at or after the body start, so one
                // lookup answers whether any such line lies in the body. Example: lines {5, 20}
                // with body 10 to 14 gives 20, past the end, so no hit. Lines {5, 12} give 12,
                // which is inside the body.
                Integer zonesIterator = zones.ceiling(startLine);
                if (zonesIterator != null && zonesIterator <= endLine) {
                    // conditional compilation zones from body
                    return true;
                }
            }
        }

        return false;
    }

    // Decides whether the first RfHid visited in a method is a super call to the same-named method
    // with matching arguments. The result is read through isRedundant after the visit, and visit
    // returns false on every path.
    private static class CheckSuperVisitor implements IHidVisitor {

        private final IRfScope checkedScope;

        private boolean redundantSuper;

        /**
         * Only the first RfHid reaching the visitor is examined; every later call returns false
         * without touching the result.
         */
        private boolean firstVisit = true;

        public CheckSuperVisitor(IRfScope checkedScope) {
            this.checkedScope = checkedScope;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            return checkSuperCall((RfHid) hidObject);
        }

        /**
         * redundantSuper stays false unless one of the two assignments near the end is reached.
         */
        public boolean checkSuperCall(RfHid hid) {
            if (!firstVisit) {
                return false;
            }

            firstVisit = false;
            if (!"super".equals(hid.getName())) {
                return false;
            }

            if (!hid.hasAccesses()) {
                return false;
            }

            // The first access after super must hold exactly one hid, the called method name;
            // anything longer, such as a chain, is rejected.
            ListContainer<Hid> hids = hid.getFirstAccess().getHids();
            if (hids == null || hids.size() != 1) {
                return false;
            }

            Hid superHid = hids.iterator().next();
            if (!HidUtils.isResolved(superHid)) {
                return false;
            }

            // Only a call to a method with the checked method's own name counts as redundant.
            if (!superHid.getName().equals(checkedScope.getName())) {
                return false;
            }

            List<?> args = checkedScope.getArgumentsWithPrefix("", 2);
            List<HidAccess> superHidAccesses = new ArrayList<>();
            if (superHid.hasAccesses()) {
                for (HidAccess ha : superHid.getAccesses()) {
                    superHidAccesses.add(ha);
                }
            }

            // Only argument-list accesses with at least one value remain, so calls like super.f()
            // and super.f with no list both give superHasArgs false.
            List<RfHidAccessArgs> superAccesses = superHidAccesses.stream().filter(RfHidAccessArgs.class::isInstance)
                    .map(c -> (RfHidAccessArgs) c).filter(aa -> aa.getArgumentValues() != null && !aa.getArgumentValues().isEmpty())
                    .collect(Collectors.toList());
            boolean superHasArgs = !superAccesses.isEmpty();

            // check if operators other than the super call are used in the checked method
            LocalHidOperatorVisitor hidOperatorVisitor = new LocalHidOperatorVisitor();
            ((IRfNamedElement) checkedScope).visitHidObject(null, hidOperatorVisitor);

            // A method with parameters needs a super call with the same count. Each value must be
            // an operator with one right-hand hid that resolves to the very parameter at the same
            // position. Example: f(a, b) calling super.f(a, b) passes, while super.f(b, a) fails
            // at position 0.
            if (args != null && !args.isEmpty()) {
                if (superHasArgs && superAccesses.get(0) instanceof RfHidAccessArgs) {
                    RfHidAccessArgs superAccess = superAccesses.get(0);
                    List<IHidObject> superArgs = superAccess.getArgumentValues();
                    if (superArgs == null || args.size() != superArgs.size()) {
                        return false;
                    }

                    for (int i = 0; i < superArgs.size(); i++) {
                        IHidObject argValue = superArgs.get(i);
                        if (!HidUtils.isOperator(argValue)) {
                            return false;
                        }
                        RfHidOperator operator = (RfHidOperator) argValue;
                        ListContainer<IHidObject> rhValues = operator.getRHValues();
                        if (rhValues == null || rhValues.size() != 1) {
                            return false;
                        }
                        if (!HidUtils.isHid(rhValues.get(0))) {
                            return false;
                        }
                        RfHid rhHid = (RfHid) rhValues.get(0);
                        // Compares by reference: the resolved element must be the parameter object
                        // itself, not one with an equal name.
                        if (args.get(i) != HidUtils.getResolvedElement(rhHid)) {
                            return false;
                        }

                    }
                    this.redundantSuper = !hidOperatorVisitor.differs;
                    return false;
                } else {
                    return false;
                }
            } else {
                // A method without parameters is redundant only when super is called with no
                // argument values and no other operator was found.
                this.redundantSuper = !superHasArgs && !hidOperatorVisitor.differs;
                return false;
            }
        }

        boolean isRedundant() {
            return this.redundantSuper;
        }

        @Override
        public Class<RfHid> getType() {
            return RfHid.class;
        }

    }

    // Sets differs when the method holds an operator that is not a return statement and is not an
    // assignment whose left side belongs to a same-named function in a class related to the
    // checked one by inheritance. Unresolved pieces leave differs unchanged.
    private static class LocalHidOperatorVisitor implements IHidVisitor {

        private RfNamedElement checkedElement;

        private boolean differs;

        /**
         * checkedElement comes only from here, so setHolder has to run before any operator reaches
         * the name comparison below.
         */
        @Override
        public void setHolder(IHidHolder holder) {
            checkedElement = (RfNamedElement) ((RfHidHolder) holder).getScope();
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            return checkOperator((HidOperator) hidObject);
        }

        public boolean checkOperator(HidOperator operator) {
            if (!(operator instanceof IRfHidOperatorLayer)) {
                return true;
            }

            IRfHidOperatorLayer opLayer = (IRfHidOperatorLayer) operator;
            // Return statements are allowed, so a body like return super.f(x) can still be
            // reported.
            if (opLayer.isReturnStatement()) {
                return true;
            }

            // Any operator that is not an association marks the method as doing more than the
            // super call.
            if (!operator.isAssociation()) {
                this.differs = true;
                return true;
            }

            IHidObject lhObject = operator.getLHValue();

            if (!(lhObject instanceof RfHid)) {
                this.differs = true;
                return true;
            }

            RfHid lhHid = (RfHid) lhObject;
            IRfNamedElement lhElement = lhHid.getElement();

            // Operators whose left side cannot be resolved, or has no enclosing function or name,
            // are ignored rather than counted as differences.
            if (lhElement == null) {
                return true;
            }

            RfFunction scope = lhElement.getEnclosingScope(RfFunction.class);

            if (scope == null) {
                return true;
            }

            String name = scope.getName();

            if (name == null) {
                return true;
            }

            String checkedElementName = checkedElement.getName();
            if (checkedElementName == null) {
                return true;
            }

            // An assignment to something inside a differently named function is treated as extra
            // work.
            if (!name.equals(checkedElementName)) {
                this.differs = true;
                return true;
            }

            // same method name, so the enclosing classes are checked
            RfClass checkedClass = checkedElement.getEnclosingScope(RfClass.class);

            RfClass refClass = scope.getEnclosingScope(RfClass.class);
            if (checkedClass == null || refClass == null) {
                return true;
            }

            // Inheritance is tested both ways, so the left side may sit in the checked class, one
            // of its ancestors or one of its descendants.
            if (!(LintUtils.inheritsFromOrSame(checkedClass, refClass) || LintUtils.inheritsFromOrSame(refClass, checkedClass))) {
                this.differs = true;
            }
            return true;
        }

        @Override
        public Class<HidOperator> getType() {
            return HidOperator.class;
        }

    }
}
