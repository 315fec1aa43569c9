/*
 * Reports loops that wait on a clock edge each iteration but hold no other delay, wait, event
 * control or time-consuming task call; which loops count is set by loopTypes and checkAnyLoop.
 * runCheck first gathers clock signals from the event controls of always blocks inside modules
 * that are not always_comb or always_latch. It then widens that set by following port connections
 * through every design instance until no new field appears. Each monitored loop is then walked by
 * a visitor that records a clocked wait owned by that loop and whether anything else consumes
 * time. The field and task sets are shared caches for the whole run and are emptied in
 * unregisterCache.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_R_1419;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Code executed on every clock cycle should use time consuming statements
 */
@CheckVersion("26.1.7")
@CheckID("R.1419")
@CheckName("R.1419")
@CheckLabel(labels = {RuleLabel.CLOCK, RuleLabel.MODULE, RuleLabel.PERFORMANCE})
@CheckTitle("Code executed on every clock cycle should use time consuming statements")
@CheckDescription("Code that is active every clock cycle of the simulation may add runtime penalties, which should be avoided.\n"
+ "Waiting for events to happen at design level reduces runtime impact.\n\n"
+ "Example:\n\n"
+ "forever begin                   // not allowed\n"
+ "\t@(posedge clk);\n"
+ "\tif (x == 2'b01)\n"
+ "\t<no time consuming code>\n"
+ "end\n\n"
+ "forever begin                   // allowed\n"
+ "\t@(posedge clk);\n"
+ "\twait(x == 2'b01)\n"
+ "\t<no time consuming code>\n"
+ "end\n\n"
+ "Check supports pre-waiving.")
@CheckAutofix(Autofix_R_1419.class)
public class Check_R_1419 extends OVMComplianceCheck {

    // When false, only loops the code treats as endless are checked: forever loops, for loops
    // whose expression text contains ";;", and while or do-while loops whose condition parses as a
    // non-zero number. When true, every loop of an enabled type is checked.
    @CheckParameter(
            name = "checkAnyLoop",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, all loops will be checked, not only infinite ones."
    )
    private boolean checkAnyLoop;
    
    // isMonitoredBlock rejects a loop whose kind is missing here before it looks at checkAnyLoop.
    // initParameters reports an empty list, or any entry outside VALID_LOOP_TYPES, as a
    // configuration error.
    @CheckParameter(
            name = "loopTypes",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "for, while, do-while, forever",
            description = "Comma separated list of loop types to check."
    )
    private HashSet<String> loopTypes;
        
    // The doubled quotes are MessageFormat escapes, so the argument appears between single quotes.
    // runCheck fills it with a link to the clocked wait.
    private static final String cycleMessage = "Code executed every cycle of ''{0}'' clock does not have any time consuming statements!";
    private static final String emptyLoopTypesMessage = "'loopTypes' parameter cannot be empty!";
    private static final String invalidLoopTypeMessage = "''{0}'' is not a valid value for 'loopTypes' parameter!";
    // Entries are matched with HashSet.contains, so the match is exact and case-sensitive:
    // "Forever" is reported as invalid.
    private static final Set<String> VALID_LOOP_TYPES = new HashSet<>(Arrays.asList("for", "while", "do-while", "forever"));
    
    // Seeded from alwaysBlockFields and grown through port connections. PortConnectionVisitor and
    // isClockedOperator both read it, so it must be complete before any loop is scanned.
    private Set<RfField> clockedFields;
    // Fields taken from the first event control of each always block, minus those the same block
    // later tests in an if condition.
    private Set<RfField> alwaysBlockFields;
    // A task is added before its body is visited. A task that calls itself therefore finds itself
    // here and is not visited again.
    private Set<RfFunction> visitedTasks;
    // Subset of visitedTasks whose bodies hold a time-consuming statement. A task that is visited
    // but missing here counts as not time consuming.
    private Set<RfFunction> timeConsumingTasks;
    
    public Check_R_1419(OVMProject project, OVMComplianceCategory parent) {
        super(project, parent);
        clockedFields = new HashSet<>();
        alwaysBlockFields = new HashSet<>();
        visitedTasks = new HashSet<>();
        timeConsumingTasks = new HashSet<>();
    }
    
    @Override
    public void initParameters() {
        super.initParameters();
        
        if (loopTypes == null || loopTypes.isEmpty()) {
            addConfigError(emptyLoopTypesMessage, true);
        }
        
        // Each entry is checked on its own, so a list with two bad values yields two configuration
        // errors.
        for (String loopType : loopTypes) {
            if (!VALID_LOOP_TYPES.contains(loopType)) {
                addConfigError(MessageFormat.format(invalidLoopTypeMessage, loopType), true);
            }
        }
        
    }

    @Override
    public void runCheck() {
        
        RfProject rfProject = project.getRfProject();
        // Without a project model or any action blocks, nothing is reported.
        if (rfProject == null) {
            return;
        }
        List<RfActionBlock> actionBlocks = rfProject.getAllActionBlocks();
        if (actionBlocks == null || actionBlocks.isEmpty()) {
            return;
        }
        
        // Get all RTL always blocks
        Set<RfActionBlock> alwaysBlocks = actionBlocks
                .stream()
                .filter(actionBlock -> actionBlock.isAlways() && 
                        !actionBlock.isAlwaysComb() && !actionBlock.isAlwaysLatch())
                .collect(Collectors.toSet());
        
        // With no clocked always blocks there is no clock to look for, so the check ends without
        // hits.
        if (alwaysBlocks == null || alwaysBlocks.isEmpty()) {
            return;
        }
        // Collect the clock fields from the event controls of the always blocks
        for (RfActionBlock alwaysBlock : alwaysBlocks) {
            // Only always blocks enclosed by a module seed the clock set.
            if (alwaysBlock.getEnclosingScope(RfModule.class) == null) {
                continue;
            }
            // A fresh visitor is needed per block, because its clockEventFound flag lets only the
            // first event control of each block contribute.
            AlwaysBlockVisitor visitor = new AlwaysBlockVisitor(null);
            alwaysBlock.visitHidObject(rfProject, visitor);
            alwaysBlockFields.addAll(visitor.assignedFields);
        }
        
        // If no clock field was found, the check stops here without scanning loops at all, even
        // loops that wait on a clocking block.
        if (alwaysBlockFields.isEmpty()) {
            return;
        }
        clockedFields.addAll(alwaysBlockFields);
        
        // Collect fields that are connected to ports in always blocks        
        Set<RfField> visitedFields_N = new HashSet<>();
        // Fetched once and reused by every pass of the loop below.
        NullProtectedList<RfNamedElement> allDesignInstances = project.getAllInstances();
        // Repeat the following until no new fields are added to clockedFields
        boolean newFields = false;
        // This is a fixed-point loop: each pass revisits every instance and collects the other
        // side of any port connection touching a clocked field or port. For example, clk in top
        // drives port c of instance u1, so pass one adds c, and pass two adds the child ports that
        // c drives inside u1. The first pass that adds nothing ends the loop; the set only grows,
        // so it terminates.
        do {
            // Collect fields having a port that is found in clockedFields.
            for (RfNamedElement element : allDesignInstances) {
                if (!(element instanceof RfInstance)) {
                    continue;
                }
                RfInstance instance = (RfInstance) element;
                RfDefElement decl = instance.getDeclaration();
                // Instances without a declaration, or declared in a waived path, contribute no
                // connections.
                if (decl == null || isExcludedPath(decl.getParserPath())) {
                    continue;
                }
                checkTimeout();
                PortConnectionVisitor visitor = new PortConnectionVisitor(null);
                instance.visitHidObject(rfProject, visitor);
                visitedFields_N.addAll(visitor.connectedFields);
            }
            // Add the newly found fields to clockedFields
            newFields = clockedFields.addAll(visitedFields_N);
            // Cleared so each pass collects into an empty set.
            visitedFields_N.clear();
        } while (newFields);
        
        // Collect the loop blocks that should be checked
        checkTimeout();
        // Selection uses the same isMonitoredBlock rule that TimeConsumingVisitor uses to find the
        // loop that owns a clocked wait.
        Set<RfActionBlock> actionBlocks_Tb = actionBlocks
                .stream()
                .filter(actionBlock -> isMonitoredBlock(actionBlock))
                .collect(Collectors.toSet());
        
        for (RfActionBlock block : actionBlocks_Tb) {
            // A new visitor per loop, since it carries that loop and its own result flags.
            InfiniteBlockVisitor visitor = new InfiniteBlockVisitor(block);
            block.visitHidObject(rfProject, visitor);
            
            // A hit needs both results: a clocked wait owned by this loop and nothing else that
            // consumes time. A loop with no clocked wait is never reported.
            if (visitor.timeConsumingOperator != null && !visitor.timeConsumingFound) {
                VerissimoAutofixAdditionalInfo info = new VerissimoAutofixAdditionalInfo(block);
                // The link points at the recorded clocked wait, using the visitor's last parser
                // path and the operator's line.
                addHit(block, MessageFormat.format(cycleMessage, 
                        createLink(HidUtils.toNiceString(visitor.timeConsumingOperator), visitor.path.toString(), visitor.timeConsumingOperator.getLine())), info);
            }
        }
    }
    
    // Three filters apply in order. The block must be a loop at all, its kind must be enabled in
    // loopTypes, and, unless checkAnyLoop is set, it must look endless.
    private boolean isMonitoredBlock(RfActionBlock actionBlock) {
        if (!actionBlock.isForever() && !actionBlock.isFor() && !actionBlock.isWhile() && !actionBlock.isDoWhile()) {
            return false;
        }
        
        // if loop type should not be checked
        if (actionBlock.isForever() && !loopTypes.contains("forever")) {
            return false;
        }
        if (actionBlock.isWhile() && !loopTypes.contains("while")) {
            return false;
        }
        if (actionBlock.isDoWhile() && !loopTypes.contains("do-while")) {
            return false;
        }
        if (actionBlock.isFor() && !loopTypes.contains("for")) {
            return false;
        }
        
        // If user wants to check any type of loop there's no need to further check the condition
        if (checkAnyLoop) {
            return true;
        }
        
        String expression = actionBlock.getExpression();
        
        if (actionBlock.isForever()) {
            return true;
        } else if (actionBlock.isFor()) {
            // This is a plain substring search on the expression text, so a for loop is kept only
            // when two semicolons sit next to each other in it.
            if (expression.indexOf(";;") == -1) {
                return false;
            }
        } else if (actionBlock.isWhile() || actionBlock.isDoWhile()) {
            // If condition is not a non-zero literal, the block is not checked.
            // Conditions like !0 or ~1 are ignored
            if (!isNonZeroLiteral(expression)) {
                return false;
            }
        } else {
            return false;
        }
        
        return true;
    }
    
    // A null result, or a value whose int part is zero, fails the test. For example, "1" passes
    // while "0" fails.
    private boolean isNonZeroLiteral(String expression) {
        Number val = DVTStringUtil.parseNumber(expression, (Number) null, false);
        if (val == null || val.intValue() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Collect clock signals used in always blocks.
     */
    private class AlwaysBlockVisitor extends HidOperatorVisitor {

        /**
         * Candidates read from the first event control; the set shrinks when a later if condition
         * tests one of them.
         */
        private Set<RfField> assignedFields;
        /**
         * Set by the first event control met, so later event controls in the same block add
         * nothing.
         */
        private boolean clockEventFound;

        public AlwaysBlockVisitor(HidOperatorQualifier[] qualifiers) {
            super(qualifiers, false);
            assignedFields = new HashSet<>();
        }

        @Override
        public boolean visit(HidOperator operator) {
            
            // Waived paths are skipped, but returning true keeps the walk going.
            if (isExcludedPath(parserPath)) {
                return true;
            }
            
            if (!clockEventFound) {

                if (!operator.isVlogEventControl()) {
                    return true;
                }
                clockEventFound = true;
                
                checkTimeout();

                // A field is collected only when an operator of one of the listed types has an
                // RfField as its left value.
                for (IHidOperator op : HidUtils.flattenToOperators(operator)) {

                    if (!(op instanceof RfHidOperator)) {
                        continue;
                    }

                    RfHidOperator hidOp = (RfHidOperator) op;
                    int opType = hidOp.getOperatorType();

                    // only operators of type 169 or 151 give the clock field
                    if (opType != 169 && opType != 151) {
                        continue;
                    }

                    IHidObject lhv = hidOp.getLHValue();

                    if (!(lhv instanceof RfHid)) {
                        continue;
                    }
                    RfHid hid = (RfHid) lhv;
                    IRfNamedElement elem = hid.getElement();

                    if (elem instanceof RfField) {
                        assignedFields.add((RfField) elem);
                    }
                }
                
            } else if (!assignedFields.isEmpty()) {

                // After the clock event, fields tested by an if condition are dropped. For
                // example, if clk and rst were both collected from @(posedge clk or negedge rst)
                // and the body tests if (!rst), rst is removed and clk stays.
                if (!operator.isIfCondition()) {
                    return true;
                }

                for (IHid hid : HidUtils.flattenToHids(operator.getLHValue(), HidFlatteningOption.IMPLICIT_SIGNAL_FLATTEN)) {

                    if (!(hid instanceof RfHid)) {
                        continue;
                    }

                    IRfNamedElement elem = ((RfHid) hid).getElement();

                    if (elem instanceof RfField) {
                        assignedFields.remove((RfField) elem);
                    }
                }
            }

            // Returns true on every path, so the whole block is walked.
            return true;
        }
    }
    
    /**
     * Collect port connections
     */
    private class PortConnectionVisitor extends HidOperatorVisitor {
        
        /**
         * The other side of each port connection whose first side is already clocked; runCheck
         * merges it into clockedFields.
         */
        private Set<RfField> connectedFields;
        
        public PortConnectionVisitor(HidOperatorQualifier[] qualifiers) {
            super(qualifiers, false);
            connectedFields = new HashSet<>();
        }

        @Override
        public boolean visit(HidOperator operator) {

            // Only port-connection operators count, and only those with a port on the left and
            // exactly one field on the right.
            if (!operator.hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER)) {
                return true;
            }

            RfPort port = getConnectedPort(operator);
            if (port == null) {
                return true;
            }

            RfField field = getConnectedField(operator);
            if (field == null) {
                return true;
            }

            // Check if the field or port was determined to be a clock signal
            if (clockedFields.contains(field)) {
                // Propagation works both ways: a clocked outer field marks the port, and a clocked
                // port marks the outer field. The port goes into the RfField set, so later passes
                // treat it as clocked.
                connectedFields.add(port);
            } else if (clockedFields.contains(port)) {
                connectedFields.add(field);
            }

            return true;
        }
        
        private RfPort getConnectedPort(HidOperator operator) {

            IHidObject lhv = operator.getLHValue();
            if (!(lhv instanceof RfHid)) {
                return null;
            }
            IRfNamedElement elem = ((RfHid) lhv).getElement();
            if (elem instanceof RfPort) {
                return (RfPort)elem;
            }
            return null;
        }

        private RfField getConnectedField(HidOperator operator) {

            ListContainer<IHidObject> rhValues = operator.getRHValues();
            // A right side with zero values or several values yields no field, so that connection
            // is not followed.
            if (rhValues.size() != 1) {
                return null;
            }

            IHidObject rh = rhValues.get(0);
            if (!(rh instanceof RfHid)) {
                return null;
            }
            IRfNamedElement elem = ((RfHid) rh).getElement();
            if (elem instanceof RfField) {
                return (RfField)elem;
            }
            return null;
        }
        
    }
    
    /**
     * Base class for visitors used for detecting time consuming operators
     */
    private class TimeConsumingVisitor implements IHidVisitor<IHidObject> {

        /**
         * Set through setParserPath and setScope; checkObject reads both for the object it is
         * checking.
         */
        protected ParserPath path;
        protected IRfNamedElement scope;
        /**
         * The loop whose clocked waits are recorded. It stays null in TaskVisitor, so a task body
         * never records one.
         */
        protected RfActionBlock actionBlock;
        /**
         * Last clocked wait seen whose nearest enclosing monitored loop is actionBlock. Its
         * presence is what makes a report possible.
         */
        protected RfHidOperator timeConsumingOperator;
        /**
         * Becomes true once any non-clocked delay, wait or event control, or any call to a
         * time-consuming task, is seen.
         */
        protected boolean timeConsumingFound;

        protected void checkObject(IHidObject hidObj) {

            if (isExcludedPath(path)) {
                return;
            }
            
            switch (hidObj.getHidKind()) {

                case OPERATOR:
                    if (!(hidObj instanceof RfHidOperator)) {
                        return;
                    }
                    RfHidOperator hidOp = (RfHidOperator) hidObj;
                    
                    // First check for the clocked wait expressions.
                    boolean clocked = isClockedOperator(hidOp);

                    if (clocked) {
                        // Uses the nearest monitored enclosing loop. In a forever loop holding
                        // while(1) with @(posedge clk), the wait belongs to the while loop, so the
                        // forever loop does not record it.
                        RfActionBlock parentBlock = findEnclosingMonitoredBlock(scope);
                        if (parentBlock != null && parentBlock.equals(actionBlock)) {
                            timeConsumingOperator = hidOp;
                        }
                    } else {
                        // Since clocked is false here, an event control with iff, such as
                        // @(posedge clk iff en), or a plain #5 delay counts as time consuming.
                        if (isTimeConsumingOperator(hidOp, clocked)) {
                            timeConsumingFound = true;
                        }
                    }
                    break;

                case HID:
                    if (!(hidObj instanceof RfHid)) {
                        return;
                    }

                    RfHid hid = (RfHid) hidObj;

                    // Only calls whose element is a task are analysed; plain functions are
                    // ignored.
                    if (!hid.isMethodCall(false)) {
                        return;
                    }
                    IRfNamedElement elem = hid.getElement();
                    if (!(elem instanceof RfFunction)) {
                        return;
                    }
                    
                    RfFunction func = (RfFunction)elem;    
                    if (!func.isTask()) {
                        return;
                    }
                    
                    checkTimeout();

                    // If function was not check for time consuming statements, 
                    // do it and cache result
                    if (!visitedTasks.contains(func)) {
                        // visitedTasks is filled before the body is visited, so a recursive call
                        // finds the task already visited and, not yet in timeConsumingTasks,
                        // counts as not time consuming.
                        TaskVisitor visitor = new TaskVisitor();
                        visitedTasks.add(func);
                        func.visitHidObject(null, visitor);
                        if (visitor.timeConsumingFound) {
                            timeConsumingTasks.add(func);
                            timeConsumingFound = true;
                        }
                    } else if (timeConsumingTasks.contains(func)) {
                        timeConsumingFound = true;
                    }
                    break;
            }
        }

        /**
         * Checks if the operator is a timing control without an iff expression
         * that waits on a clocking block or a clock field
         */
        private boolean isClockedOperator(RfHidOperator hidOp) {
            if (!hidOp.isVlogEventControl()) {
                return false;
            }

            // Check for wait condition based on an iff expression. 
            // Example: @(posedge clk iff prop == 5)
            for (IHidOperator op : HidUtils.flattenToOperators(hidOp)) {
                if (!(op instanceof RfHidOperator)) {
                    continue;
                }
                RfHidOperator hidOperator = (RfHidOperator) op;
                if (hidOperator.isIffExpression()) {
                    return false;
                }
            }

            // Any reference to a clocking block, or to a field in clockedFields, makes the wait
            // clocked; for example @(cb), or @(posedge clk) when clk was collected.
            for (IHid hid : HidUtils.flattenToHids(hidOp, HidFlatteningOption.IMPLICIT_SIGNAL_FLATTEN)) {

                if (!(hid instanceof RfHid)) {
                    continue;
                }

                IRfNamedElement elem = ((RfHid) hid).getElement();
                if (elem instanceof RfClockingBlock) {
                    return true;
                }
                if (elem instanceof RfField && clockedFields.contains((RfField) elem)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isTimeConsumingOperator(RfHidOperator hidOp, boolean clocked) {
            if (clocked) {
                return false;
            }
            // Operators flagged as pound, pound-pound, wait event control or Verilog event control
            // count as consuming time.
            if (hidOp.isPound() || hidOp.isPoundPound() || hidOp.isWaitEventControl() || hidOp.isVlogEventControl()) {
                return true;
            }
            return false;
        }

        /**
         * Find the first monitored block that contains the current scope, if any
         */
        private RfActionBlock findEnclosingMonitoredBlock(IRfNamedElement scope) {
            // Walks outward through enclosing scopes and returns the innermost monitored loop, or
            // null if none encloses the scope.
            while (scope != null) {
                if (scope instanceof RfActionBlock && isMonitoredBlock((RfActionBlock) scope)) {
                    return (RfActionBlock) scope;
                }
                scope = (IRfNamedElement) scope.getEnclosingScope();
            }
            return null;
        }

        @Override
        public boolean visit(IHidObject param) {
            // The base visit stops descent; both subclasses override it to keep walking.
            return false;
        }

        @Override
        public void setParserPath(ParserPath path) {
            this.path = path;
        }

        @Override
        public void setScope(IRfNamedElement scope) {
            this.scope = scope;
        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
    }
    
    /**
     * Checks for time consuming operators in action blocks
     */
    private class InfiniteBlockVisitor extends TimeConsumingVisitor {

        public InfiniteBlockVisitor(RfActionBlock actionBlock) {
            super();
            this.actionBlock = actionBlock;
        }

        @Override
        public boolean visit(IHidObject hidObj) {
            checkObject(hidObj);
            // Once both facts are known, more visiting cannot change whether the loop is reported.
            if (timeConsumingOperator != null && timeConsumingFound) {
                return false; // we're done
            }
            return true;
        }
    }
    
    /**
     * Check for time consuming operators in tasks
     */
    private class TaskVisitor extends TimeConsumingVisitor {

        @Override
        public boolean visit(IHidObject hidObj) {
            checkObject(hidObj);
            // Stops at the first time-consuming statement, which is all the task cache needs.
            if (timeConsumingFound) {
                return false;
            }
            return true;
        }       
    }

    /**
     * @return true if check should not process this path
     */
    private boolean isExcludedPath(ParserPath path) {
        // A path waived for this check in the project waivers is skipped by every visitor and by
        // the instance scan.
        return project.getProjectWaivers().isPathWaived(path, this);
    }
    
    @Override
    public void unregisterCache() {
        // runCheck never clears these sets itself, so clock fields and task results persist until
        // this method runs.
        super.unregisterCache();
        clockedFields.clear();
        visitedTasks.clear();
        timeConsumingTasks.clear();
        alwaysBlockFields.clear();
    }
}
