package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.flowgraph.EmptyFlowNode;
import ro.evvono.vlogdt.linter.flowgraph.ExecutionFlowGraph;
import ro.evvono.vlogdt.linter.flowgraph.FlowNode;
import ro.evvono.vlogdt.linter.flowgraph.OperatorFlowNode;
import ro.evvono.vlogdt.linter.flowgraph.PredicateState;
import ro.evvono.vlogdt.linter.utils.IExecutionFlowGraphCheck;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * 2.1.4.4.1 - Mandatory forever loop in the run phase for drivers and monitors
 * <p>
 * <b>Description: </b>The run phase method must run forever for drivers and monitors. There should be no way to fall
 * out of the run phase thread because the run phase thread is stopped by the XVM mechanisms.<br>
 * <br>
 * <b>Implementation Notes: </b> This rule applies only to classes that override the run phase method.
 * <pre>
 * Example:
 * {code}
 * task my_comp::run_phase();
 *   // setup code
 *   fork
 *     // additional threads
 *   join_none
 *   // initialization code
 *   forever begin
 *   // do component activities and call helper tasks
 *   end
 * endfunction: run_phase
 * {code}
 * </pre>
 * <b>fork ... forever ... join is also a legal way to run forever.<br>
 * A call to my_function() that runs forever is also legal.</b><br>
 * <br>
 * <b>Check supports pre-waiving.</b><br>
 *
 */

/**
 * The run phase task in drivers and monitors should run until the testcase ends. Ideally, they should be executing a
 * <i>forever</i> loop. Other types of loop statements are allowed (see 
 * {@link Check_2_1_4_4_1#allowedInfiniteLoops}).
 */
@CheckVersion("3.1")
@CheckID("XVM.2.1.4.4.1")
@CheckName("XVM.2.1.4.4.1")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.LOOP, RuleLabel.DRIVER, RuleLabel.MONITOR, RuleLabel.VERIFICATION})
@CheckTitle("Mandatory forever loop in the run phase for drivers and monitors")
@CheckDescription("The run phase method must run forever for drivers and monitors.\n"
        + "There should be no way to fall out of the run phase thread because the run phase thread is stopped by the XVM mechanisms.\n\n"
        + "Implementation Notes:\n"
        + "This rule applies only to classes that override the run phase method.\n\n"
        + "Example:\n"
        + "task my_comp::run_phase();\n"
        + "  // setup code\n"
        + "  fork\n"
        + "    // additional threads\n"
        + "  join_none\n"
        + "  // initialization code\n"
        + "  forever begin\n"
        + "  // do component activities and call helper tasks\n"
        + "  end\n"
        + "endfunction: run_phase\n\n"
        + "fork ... forever ... join is also a legal way to run forever.\n"
        + "A call to my_function() that runs forever is also legal.\n\n"
        + "Check supports pre-waiving.")
public class Check_2_1_4_4_1 extends OVMComplianceCheck implements IExecutionFlowGraphCheck {

    @CheckParameter(name = "allowedInfiniteLoops", description = "Comma separated list of statements that can be "
            + "used as infinite loop in the run phase method: forever, for, while, dowhile.", defaultValue = "forever", 
            type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> allowedInfiniteLoops;

    public Check_2_1_4_4_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /*
     * (non-Javadoc)
     *
     * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#runCheck()
     */
    @Override
    public void runCheck() {
        // With no monitors and no drivers there is nothing to check, so the method exits early.
        if (project.monitorClasses.isEmpty() && project.driverClasses.isEmpty()) {
            return;
        }
        for (RfClass c : project.monitorClasses.values()) {
            checkRunPhase(c);
        }
        for (RfClass c : project.driverClasses.values()) {
            checkRunPhase(c);
        }
    }

    /**
     * Checks the run phase of this component and creates hit if not end in <i>forever</i> loop.
     *
     * @param runPhaseClass the class to search the run phase function
     */
    private void checkRunPhase(RfClass runPhaseClass) {
        checkTimeout();
        // A pre-waived file causes the class to be skipped entirely, with no hit.
        if (isWaivedFile(runPhaseClass.getFile())) {
            return;
        }

        String runPhaseName = project.getRunPhaseMethodName();

        // Only a run phase declared in this class is checked. Classes that inherit the method and
        // do not override it are never reported.
        RfFunction rpFun =
                runPhaseClass.getLocalMember(RfFunction.class, runPhaseName, false);

        if (rpFun == null) {
            return;
        }

        // The stop predicate marks the nodes that count as "running forever". The hit is raised
        // when the graph cannot reach any such node.
        Predicate<FlowNode> stop = (node) -> isInfiniteLoopNode(node);
        // The graph is built for this function and check, and the third argument is true. The stop
        // condition is set afterwards, before isReachable is queried.
        ExecutionFlowGraph graph = project.getExecutionFlowGraph(rpFun, this, true);
        graph.setStopCondition(stop);
        if (!graph.isReachable()) {
            addHit(rpFun, new StringBuilder("'").append(rpFun.getFullName())
                    .append("()' doesn't end in a forever loop or any equivalents!").toString());
        }
    }

    /**
     * Called from the obtain flow graph of a function, to decide if a node can be used as a stop in walking, when
     * looking for the forever loop.
     *
     * @param node
     *
     * @return
     */
    private boolean isInfiniteLoopNode(FlowNode node) {
        // Empty nodes carry block qualifiers. Only forever blocks, or do-while blocks with a
        // non-zero literal condition, are accepted, and each only when enabled in
        // allowedInfiniteLoops.
        if (node instanceof EmptyFlowNode) {
            Object le = ((EmptyFlowNode) node).getElement();
            if (le instanceof RfActionBlock) {
                RfActionBlock block = (RfActionBlock) le;
                if ((allowedInfiniteLoops.contains("forever") && isForeverBlock(block))
                        || (allowedInfiniteLoops.contains("dowhile") && isDoWhileTrue(block))) {
                    // we passed one of the tests => try continue walking higher
                } else {
                    // we did not pass all tests active => block regular node will not be accepted
                    return false;
                }
            } else {
                // if this empty node holds no action block => not accepted for walking
                return false;
            }
        } else if (node instanceof OperatorFlowNode) {
            // Operator nodes are accepted only as while conditions with a non-zero literal, or as
            // for loops whose header contains ";;", each only when enabled.
            if ((allowedInfiniteLoops.contains("while") && isWhileTrue((OperatorFlowNode) node))
                    || (allowedInfiniteLoops.contains("for") && isForLoopForever((OperatorFlowNode) node))) {
                // we passed one of the tests => try continue walking higher
            } else {
                return false;
            }
        } else if (node.getState() != PredicateState.TRUE) {
            return false;
        }
        // okay, we have a valid one; now walk the hierarchy, up to the function to check if it is not inside a
        // fork-join_any or fork-join_none
        IRfScopeElement scope = node.getScope();
        // The walk goes up through enclosing scopes until it reaches the function. Every stop node
        // must pass this walk, whichever branch accepted it.
        while (!(scope instanceof RfFunction)) {
            if (scope == null) {
                // this node is not inside the enclosing function. we can't continue walking
                return false;
            } else if (scope instanceof RfActionBlock) {
                RfActionBlock block = (RfActionBlock) scope;
                // A loop inside fork-join_any or fork-join_none lets the parent thread continue
                // past it, so the loop does not keep the run phase alive; a plain fork-join is
                // allowed.
                if (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY)
                        || block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE)) {
                    return false;
                }
            }
            scope = scope.getEnclosingScope();
        }
        return true;
    }

    /**
     * An empty node occurs in graph from:
     * <ul>
     * <li>begin .. end
     * <li>block qualifiers like:
     * <ol>
     * <li>fork - join
     * <li>forever
     * <li>do-while
     * </p>
     *
     * @param block the {@RfActionBlock} from which the empty node was created
     *
     * @return true if the do-while condition is met
     */
    private boolean isDoWhileTrue(RfActionBlock block) {
        boolean doWhile = false;
        if (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.DO)) {
            // The do-while condition must be a numeric literal; "do ... while (1)" qualifies, but
            // a variable or "1'b1" that parseNumber cannot read does not.
            String exp = block.getExpression();
            if (isNonZeroLiteral(exp)) {
                doWhile = true;
            }
        }
        return doWhile;
    }

    /**
     * @param block the {@RfActionBlock} to test
     *
     * @return true if the <i>forever</i> qualifier is set
     */
    private boolean isForeverBlock(RfActionBlock block) {
        return block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FOREVER);
    }

    /**
     * Example: for(;;) ...
     *
     * @param flowNode - the {@link OperatorFlowNode} for which the expression will be evaluated
     *
     * @return true if for loop is an infinite loop
     */
    private boolean isForLoopForever(OperatorFlowNode flowNode) {
        boolean loop = false;
        IRfScopeElement scope = flowNode.getScope();
        if (scope == null) {
            return false;
        }
        if (flowNode.getScope() instanceof RfActionBlock) {
            RfActionBlock block = (RfActionBlock) flowNode.getScope();
            if (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FOR)) {
                // check the expression
                String exp = block.getExpression();
                // This is a plain substring test on the loop header. "for (;;)" matches, while
                // "for (i=0;;i++)" does not because its semicolons are not adjacent.
                if (exp.indexOf(";;") != -1) {
                    loop = true;
                }
            }
        }
        return loop;
    }

    /**
     * Example: while(1) ...
     *
     * @param flowNode the {@link OperatorFlowNode} for which the expression will be evaluated
     *
     * @return true if while loop is an infinite loop
     */
    private boolean isWhileTrue(OperatorFlowNode flowNode) {
        boolean loop = false;
        RfHidOperator operator = flowNode.getOperator();
        if (operator != null) {
            // check that it is a while-condition
            if (!operator.isWhileCondition()) {
                return false;
            }

            IHidObject lHObject = operator.getLHValue();
            // The condition text comes from toString of the left-hand value. A null value gives
            // null, which is treated as not infinite.
            String exp = lHObject == null ? null : lHObject.toString();
            if (exp != null && isNonZeroLiteral(exp)) {
                loop = true;
            }
        }
        return loop;
    }

    /**
     * Tests if the string is a non zero numeric literal.
     *
     * @param literal the string to test
     *
     * @return true, if literal is a number != 0
     */
    private boolean isNonZeroLiteral(String literal) {
        boolean infiniteLoop = false;
        Number num = DVTStringUtil.parseNumber(literal, (Number) null, false);
        // Values that parse but truncate to 0 under intValue() are rejected. For example 0.5 gives
        // 0, so it does not count as an infinite condition.
        if (num != null && num.intValue() != 0) {
            infiniteLoop = true;
        }
        return infiniteLoop;
    }

    /**
     * Test if FileDef is pre-waived for this check
     *
     * @param file
     * @return true if waived
     */
    private boolean isWaivedFile(RfFileDef file) {
        // A class with no file cannot be waived, so it is still checked.
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
