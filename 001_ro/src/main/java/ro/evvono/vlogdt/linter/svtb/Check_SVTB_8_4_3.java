/*
 * Flags a disable fork statement that may kill processes started by two or more fork-join_any or
 * fork-join_none blocks, following calls into other functions and tasks. runCheck first lets
 * DisableForkVisitor record, per enclosing scope, the lines of each disable fork. It then
 * repeatedly treats callers of those functions as if their call lines were disable forks, storing
 * in resolvedForks the function that holds the real statement. Next it precomputes each function's
 * fork-join_any/none blocks, lets ActionBlockVisitor add call lines for non-function scopes, and
 * sorts every line list. Finally, for each recorded line it counts fork blocks before it, locally
 * and through calls, and reports through reportDisableFork and addHit; forkLines is shared by
 * every step, so the steps must run in this order.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.SearchDependencyContainer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * All working state lives in locals of runCheck and is passed explicitly to the visitors and
 * helpers, so each run starts from empty maps.
 */
@CheckVersion("18.1.42")
@CheckID("SVTB.8.4.3")
@CheckName("SVTB.8.4.3")
@CheckTitle("Do not use disable fork when there are more than one fork-join_any or fork-join_none blocks before it")
@CheckDescription("Do not use disable fork when there are more than one fork-join_any or fork-join_none blocks before it.\n" +
		"Disable fork terminates all subprocesses of the calling process even if they are started by multiple fork-join blocks, this can be sometimes unexpected.\n" +
		"Also, disable fork simulators' behavior changed in time and this can lead to a new behaviour when switching the simulator.\n\n" +
		"To avoid this, you can wrap the fork-join_any or fork-join_none and the disable fork into a 'protective fork' or you can use the process API to kill the subprocesses.\n\n" +
		"Example:\n" +
		"	initial begin\n" +
		"		fork\n" +
		"			...\n" +
		"		join_none\n" +
		"		...\n" +
		"		fork\n" +
		"			...\n" +
		"		join_none\n" +
		"		...\n" +
		"		disable fork // not allowed, it kills all active processes, including those started in the first fork\n" +
		"	end\n\n" +
		"Use instead a protective fork:\n" +
		"	initial begin\n" +
		"		fork\n" +
		"			...\n" +
		"		join_none\n" +
		"		...\n" +
		"		fork\n" +
		"			fork\n" +
		"				...\n" +
		"			join_none\n" +
		"				...\n" +
		"			disable fork // kills only the processes started in the second fork\n" +
		"		join\n" +
		"	end\n\n" +
		"Check supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.PROCESS, RuleLabel.FORK, RuleLabel.FUNCTIONAL})
public class Check_SVTB_8_4_3 extends OVMComplianceCheck {

    /**
     * <p>
     * Constructor for Check_SVTB_8_4_3.
     * </p>
     *
     * @param ovmProject
     * 		a {@link OVMProject} object.
     * @param complianceCategory
     * 		a {@link OVMComplianceCategory} object.
     */
    public Check_SVTB_8_4_3(OVMProject ovmProject, OVMComplianceCategory complianceCategory) {
        super(ovmProject, complianceCategory);
    }

    // Records every disable fork statement: its line goes into forkLines under the current scope,
    // and a scope that is a function is also appended to forkFunctions once per statement, so a
    // function can appear there more than once.
    private final class DisableForkVisitor implements IHidVisitor {
        private final List<RfFunction> forkFunctions;
        private final Map<RfNamedElement, List<Integer>> forkLines;
        /**
         * Scope of the holder last passed to setHolder; checkDisableFork files each statement
         * under it.
         */
        RfNamedElement scope;
        private OVMComplianceCheck check;

        private DisableForkVisitor(Map<RfNamedElement, List<Integer>> forkLines, List<RfFunction> forkFunctions, OVMComplianceCheck check) {
            this.forkLines = forkLines;
            this.forkFunctions = forkFunctions;
            this.check = check;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            // getType below names RfHidOperator as the visited type, matching this cast.
            return checkDisableFork((RfHidOperator) hidObject);
        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        /**
         * Always returns true so the traversal goes on; it only records and never reports. A scope
         * without a file, or whose file is waived for this check, is skipped before the operator
         * is inspected.
         */
        public boolean checkDisableFork(RfHidOperator hidOperator) {
            RfFileDef file = scope.getFile();

            if (file == null)
                return true;

            if (project.getProjectWaivers().isPathWaived(file.getParserPath(), check))
                return true;

            if (!hidOperator.isDisableStatement()) {
                return true;
            } else {
                // Only the implicit target named fork counts; any other disable target returns
                // early.
                if (!(hidOperator.getLHValue() instanceof RfHidImplicit))
                    return true;

                if (!((RfHidImplicit) hidOperator.getLHValue()).getName().equals("fork"))
                    return true;

                if (scope instanceof RfFunction)
                    forkFunctions.add((RfFunction) scope);

                // The first line for a scope creates a growable list, since a bare Arrays.asList
                // is fixed-size and a later add would fail; further lines append in visit order
                // and are sorted only later in runCheck.
                if (!this.forkLines.containsKey(scope))
                    this.forkLines.put(scope, new ArrayList<>(Arrays.asList(hidOperator.getOccurrence().getLine())));
                else
                    this.forkLines.get(scope).add(hidOperator.getOccurrence().getLine());
            }


            return true;
        }

        @Override
        public void setHolder(IHidHolder iHidHolder) {
            scope = (RfNamedElement) ((RfHidHolder) iHidHolder).getScope();
        }
    }

    // Second pass over every HID object: for a scope that is not a function, such as an initial
    // block, each reference to a function already in forkLines adds that call's lines to the
    // scope's entry, so the scope is later checked as if each call were a disable fork.
    private final class ActionBlockVisitor implements IHidVisitor<IHidObject> {
        private final Map<RfNamedElement, List<Integer>> forkLines;
        RfNamedElement scope;
        private OVMComplianceCheck check;

        private ActionBlockVisitor(Map<RfNamedElement, List<Integer>> forkLines, OVMComplianceCheck check) {
            this.forkLines = forkLines;
            this.check = check;
        }

        @Override
        public boolean visit(IHidObject element) {
            RfFileDef file = scope.getFile();

            if (file == null)
                return true;

            if (project.getProjectWaivers().isPathWaived(file.getParserPath(), check))
                return true;

            // Functions were already handled by the propagation loop in runCheck, so only
            // non-function scopes are extended here.
            if (scope instanceof RfFunction)
                return true;

            if (!(element instanceof RfHid))
                return true;

            checkTimeout();

            RfHid statement = (RfHid) element;
            IRfNamedElement namedElement = statement.getElement();

            if (!(namedElement instanceof RfFunction))
                return true;

            // By now forkLines holds the functions with a disable fork and their transitive
            // callers; references to any other function are irrelevant.
            if (!forkLines.containsKey(namedElement))
                return true;

            List<MethodCall> calls = MethodCallUtils.getMethodCalls((RfHid) element);

            if (calls == null || calls.isEmpty())
                return true;

            // One HID can yield several calls; all of their lines are recorded.
            List<Integer> statementLines = calls.stream().map(c -> c.occurrence.getLine()).collect(Collectors.toList());

            if (!forkLines.containsKey(scope))
                forkLines.put(scope, new ArrayList<>(statementLines));
            else
                forkLines.get(scope).addAll(statementLines);

            return true;
        }

        @Override
        public void setHolder(IHidHolder iHidHolder) {
            scope = (RfNamedElement) ((RfHidHolder) iHidHolder).getScope();
        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
    }

    @Override
    public void runCheck() {
        // Scope to lines that act as a disable fork: real statements first, then the call lines of
        // functions that reach one.
        Map<RfNamedElement, List<Integer>> forkLines = new HashMap<>();
        List<RfFunction> forkFunctions = new ArrayList<>();
        project.getRfProject().visitHidObject(null, new DisableForkVisitor(forkLines, forkFunctions, this));

        // Caller to the function holding the actual disable fork its calls lead to, following
        // chains of calls.
        HashMap<RfFunction, RfFunction> resolvedForks = new HashMap<>();
        List<RfFunction> functions = new ArrayList<>(forkFunctions);
        // Per container, its method calls sorted by line; filled lazily in the loop and reused
        // later by collectCallBlocks and resolveCallTarget.
        Map<RfFunction, List<MethodCall>> calls = new HashMap<>();

        while (true) {
            if (functions.isEmpty())
                break;

            Set<RfFunction> toCheck = new HashSet<>();

            List<RfFunction> containers = new ArrayList<>();
            for (RfFunction func : functions) {
                // Candidate callers are the dependency search results plus the function's
                // enclosing scope; every function member of these becomes a container to scan.
                Set<IRfNamedElement> results = SearchDependencyContainer
                        .findDependencies(func, project.getRfProject(), false, false, false, true);
                results.add(func.getEnclosingScope());
                for (IRfNamedElement rfNamedElement : results) {
                    if (!(rfNamedElement instanceof RfNamedElement)) {
                        continue;
                    }
                    RfNamedElement namedElement = (RfNamedElement) rfNamedElement;

                    Collection<? extends RfNamedElement> members = namedElement.getMembers();

                    if (members == null || members.isEmpty()) {
                        continue;
                    }

                    // Collecting into the supplier appends to the one containers list shared by
                    // all results of all functions in this round.
                    members.stream().filter(e -> e instanceof RfFunction)
                            .map(RfFunction.class::cast)
                            .collect(Collectors.toCollection(() -> containers));
                }
            }

            for (RfFunction container : containers) {
                List<MethodCall> methodCalls = calls.get(container);

                // Calls are cached on first use and sorted by line, so later loops over them can
                // stop at the first call past a given line.
                if (methodCalls == null) {
                    methodCalls = collectMethodCalls(container);
                    calls.put(container, methodCalls);
                    methodCalls.sort((a, b) -> a.occurrence.getLine() - b.occurrence.getLine());
                }

                for (MethodCall call : methodCalls) {
                    if (!functions.contains(call.method))
                        continue;

                    // A function calling itself is skipped.
                    if (call.method.equals(container))
                        continue;

                    RfFunction resolvedFork = resolvedForks.get(call.method);

                    // If the callee already resolves to a disable-fork function the container
                    // inherits that final target; a target equal to the container means the chain
                    // loops back to it, so the call is ignored.
                    if (resolvedFork != null) {
                        if (resolvedFork.equals(container))
                            continue;

                        resolvedForks.put(container, resolvedFork);
                    } else {
                        resolvedForks.put(container, (RfFunction) call.method);
                    }

                    // hasDisable is read before the insert, so only containers new to forkLines
                    // are queued for the next round; existing entries just gain another line.
                    boolean hasDisable = forkLines.containsKey(container);

                    if (!hasDisable) {
                        forkLines.put(container, new ArrayList<>(Arrays.asList(call.occurrence.getLine())));
                    } else {
                        forkLines.get(container).add(call.occurrence.getLine());
                    }

                    if (!toCheck.contains(container) && !hasDisable)
                        toCheck.add(container);
                }
            }

            functions.clear();
            functions.addAll(toCheck);
        }

        // Full name to (function to its fork-join_any/none blocks); collectCallBlocks looks up a
        // call target here by name first, then by object.
        Map<String, Map<RfFunction, List<RfActionBlock>>> functionsActions = new HashMap<>();

        List<RfFunction> allFunctions = new ArrayList<>(Arrays.asList(project.getRfProject().getAllFunctionsAndTasks()));

        for (RfFunction allFunction : allFunctions) {
            String funcName = allFunction.getFullName();
            Map<RfFunction, List<RfActionBlock>> funcs = functionsActions.get(funcName);
            // An overload or duplicate already stored under this name is not recomputed.
            if (funcs != null && funcs.containsKey(allFunction)) {
                continue;
            }
            if (funcs == null) {
                funcs = new HashMap<>();
            }
            List<RfActionBlock> blocks = allFunction.getLocalMembers(RfActionBlock.class);
            if (blocks == null || blocks.isEmpty()) {
                funcs.put(allFunction, new ArrayList<>());
                functionsActions.put(funcName, funcs);
                continue;
            }
            List<RfActionBlock> allForkBlocks = blocks.stream()
                    .filter(blk -> blk.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY) || blk.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE))
                    .collect(Collectors.toList());

            // A function whose blocks are all fork-join or plain blocks gets an empty list below,
            // so collectCallBlocks still follows its calls.
            if (forkLines.containsKey(allFunction)) {
                // Takes the first line added for this function; the lists are sorted only after
                // ActionBlockVisitor has run.
                Integer disable_fork_line = forkLines.get(allFunction).iterator().next();

                funcs.put(allFunction, allForkBlocks.stream().filter(blk -> blk.getLine() < disable_fork_line).collect(
                        Collectors.toList()));
            } else
                funcs.put(allFunction, allForkBlocks);

            functionsActions.put(funcName, funcs);
        }

        // Runs after propagation so that every function reaching a disable fork is already a key
        // in forkLines.
        project.getRfProject().visitHidObject(null, new ActionBlockVisitor(forkLines, this));

        // Ascending order is needed below: each pass takes the fork blocks before its line and
        // then removes them, and fork_line skips calls already counted for an earlier line.
        for (Map.Entry<RfNamedElement, List<Integer>> entry : forkLines.entrySet()) {
            List<Integer> lines = entry.getValue();
            if (lines.size() > 1)
                Collections.sort(lines);
        }

        StringBuilder builder = new StringBuilder();
        Map<RfFunction, Integer> calledTimes = new HashMap<>();
        // File to lines already reported, so a disable fork reached from several scopes yields a
        // single hit.
        Map<ParserPath, HashSet<Integer>> disableForkLines = new HashMap<>();

        for (Map.Entry<RfNamedElement, List<Integer>> entry : forkLines.entrySet()) {
            RfNamedElement namedElement = entry.getKey();

            List<RfActionBlock> forkBlocks = namedElement.getLocalMembers(RfActionBlock.class);

            if (forkBlocks == null)
                forkBlocks = new ArrayList<>();

            // A scope that is itself a fork block is skipped, as in the protective fork pattern.
            if (namedElement instanceof RfActionBlock
                    && (((RfActionBlock) namedElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY) ||
                    ((RfActionBlock) namedElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE) ||
                    ((RfActionBlock) namedElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN))) {
                continue;
            }

            List<RfActionBlock> allForkBlocks = forkBlocks.stream()
                    .filter(blk -> blk.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY) || blk.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE))
                    .collect(Collectors.toList());

            List<Integer> disableForks = entry.getValue();
            // Previous line processed; calls at or before it were already counted for that line.
            int fork_line = 0;
            for (Integer disable_fork_line : disableForks) {
                List<RfActionBlock> actionBlocks = allForkBlocks.stream().filter(blk -> blk.getLine() < disable_fork_line).collect(Collectors.toList());

                List<MethodCall> calledFunctions = collectMethodCalls(namedElement);

                List<RfActionBlock> calledBlocks = new ArrayList<>();
                MethodCall delayedFunction = null;

                if (calledFunctions != null && !calledFunctions.isEmpty()) {
                    for (MethodCall call : calledFunctions) {
                        // all function calls after disable fork are not relevant
                        if (call.occurrence.getLine() > disable_fork_line) {
                            break;
                        }

                        if (call.occurrence.getLine() <= fork_line) {
                            continue;
                        }

                        // A call on the line itself to a function in forkLines means this line is
                        // a call rather than a disable fork statement; the hit is then placed at
                        // the real statement inside the resolved callee.
                        if (call.occurrence.getLine() == disable_fork_line && forkLines.containsKey(call.method)) {
                            delayedFunction = call;
                        }

                        // calledTimes bounds how often each function is expanded, counted afresh
                        // for each top-level call.
                        calledTimes.clear();
                        collectCallBlocks(calledBlocks, functionsActions, namedElement, call, calls, calledTimes);
                    }
                }

                fork_line = disable_fork_line;

                allForkBlocks.removeAll(actionBlocks);

                builder.setLength(0);

                RfFunction delayedTarget = null;
                List<Integer> delayedBlocksList = null;

                // Even a single block goes to reportDisableFork, which reports only if the scope
                // chain reaches a loop block before any fork-join block.
                if (actionBlocks.size() + calledBlocks.size() > 0) {
                    if (delayedFunction == null) {
                        reportDisableFork(namedElement, namedElement.getFile().getParserPath(), disable_fork_line, actionBlocks, calledBlocks);
                    } else {
                        delayedTarget = resolveCallTarget(forkLines, forkFunctions, resolvedForks, delayedFunction, calls);
                        delayedBlocksList = forkLines.get(delayedTarget);

                        // An unresolved target, or one without a file, skips the rest of this
                        // line, including the main check below.
                        if (delayedBlocksList != null && !delayedBlocksList.isEmpty()) {
                            if (delayedTarget.getFile() == null) {
                                continue;
                            }
                            reportDisableFork(namedElement, delayedTarget.getFile().getParserPath(), delayedBlocksList.get(0), actionBlocks, calledBlocks);
                        } else {
                            continue;
                        }
                    }
                }

                // The main hit needs at least two fork blocks, local and called together.
                if (actionBlocks.size() + calledBlocks.size() < 2)
                    continue;

                for (RfActionBlock actionBlock : actionBlocks) {
                    builder.append(createLink(String.valueOf(actionBlock.getFile().getName()) + ":" + actionBlock.getLine(), actionBlock.getFile().getParserPath().path, actionBlock.getLine()))
                            .append(", ");
                }

                // Called blocks are listed only when the local ones number fewer than two; the
                // builder is never empty here because the total is at least two.
                if (actionBlocks.size() < 2) {
                    for (RfActionBlock actionBlock : calledBlocks) {
                        builder.append(createLink(String.valueOf(actionBlock.getFile().getName()) + ":" + actionBlock.getLine(), actionBlock.getFile().getParserPath().path, actionBlock.getLine()))
                                .append(", ");
                    }
                }

                // Drops the trailing comma and space.
                builder.setLength(builder.length() - 2);
                builder.append('!');

                if (delayedFunction == null) {
                    if (namedElement.getFile() == null) {
                        continue;
                    }
                    HashSet<Integer> disableForkCreatedIn = disableForkLines.get(namedElement.getFile().getParserPath());

                    if (disableForkCreatedIn == null)
                        disableForkCreatedIn = new HashSet<>();

                    // Adds the hit only if this file and line were not reported before.
                    if (disableForkCreatedIn.isEmpty() || !disableForkCreatedIn.contains(disable_fork_line))
                        addHit(namedElement.getFile().getParserPath(),
                                disable_fork_line, "Disable fork might kill subprocesses started by more than one fork block: " + builder,
                                null);

                    disableForkCreatedIn.add(disable_fork_line);

                    disableForkLines.put(namedElement.getFile().getParserPath(), disableForkCreatedIn);
                } else {
                    // Both values are normally already set by the block above, since a total of
                    // two or more also passed the earlier test.
                    if (delayedTarget == null)
                        delayedTarget = resolveCallTarget(forkLines, forkFunctions, resolvedForks, delayedFunction, calls);

                    if (delayedBlocksList == null)
                        delayedBlocksList = forkLines.get(delayedTarget);

                    if (delayedBlocksList != null && !delayedBlocksList.isEmpty()) {
                        if (delayedTarget.getFile() == null) {
                            continue;
                        }
                        HashSet<Integer> disableForkCreatedIn = disableForkLines.get(delayedTarget.getFile().getParserPath());

                        if (disableForkCreatedIn == null)
                            disableForkCreatedIn = new HashSet<>();

                        // Deduplication uses the callee's first recorded line, which is where this
                        // hit is placed.
                        if (disableForkCreatedIn.isEmpty() || !disableForkCreatedIn.contains(delayedBlocksList.get(0)))
                            addHit(delayedTarget.getFile().getParserPath(),
                                    delayedBlocksList.get(0), "Disable fork might kill subprocesses started by more than one fork block: " + builder,
                                    null);

                        disableForkCreatedIn.add(delayedBlocksList.get(0));

                        disableForkLines.put(delayedTarget.getFile().getParserPath(), disableForkCreatedIn);
                    }
                }
            }
        }

    }

    // Walks outwards from namedElement through enclosing scopes: a fork-join block ends the walk
    // silently, a loop block adds a hit at parserPath and the given line listing the blocks, and a
    // null scope or a library ends it without a hit. So a disable fork in a loop body with one
    // fork block before it is reported, while the same body wrapped in a fork-join block first is
    // not.
    private void reportDisableFork(RfNamedElement namedElement,
                                   ParserPath parserPath,
                                   Integer disable_fork_line,
                                   List<RfActionBlock> actionBlocks,
                                   List<RfActionBlock> calledBlocks) {
        if (namedElement == null || namedElement instanceof RfLibrary)
            return;

        if (isForkJoinBlock(namedElement)) {
            return;
        } else if (namedElement instanceof RfActionBlock && ((RfActionBlock) namedElement).isLoop()) {
            StringBuilder builder = new StringBuilder();
            for (RfActionBlock actionBlock : actionBlocks) {
                builder.append(createLink(String.valueOf(actionBlock.getFile().getName()) + ":" + actionBlock.getLine(), actionBlock.getFile().getParserPath().path, actionBlock.getLine()))
                        .append(", ");
            }

            // runCheck calls this only with at least one block in total, so the trim below removes
            // just the trailing separator.
            if (actionBlocks.size() < 2) {
                for (RfActionBlock actionBlock : calledBlocks) {
                    builder.append(createLink(String.valueOf(actionBlock.getFile().getName()) + ":" + actionBlock.getLine(), actionBlock.getFile().getParserPath().path, actionBlock.getLine()))
                            .append(", ");
                }
            }

            builder.setLength(builder.length() - 2);
            builder.append('!');

            addHit(parserPath,
                    disable_fork_line, "Disable fork might kill subprocesses started by more than one fork block: " + builder,
                    null);
            return;
        }

        reportDisableFork(namedElement.getEnclosingScope(), parserPath, disable_fork_line, actionBlocks, calledBlocks);
    }

    // Delegates to isForkJoin for action blocks; any other element gives false.
    private boolean isForkJoinBlock(RfNamedElement namedElement) {
        if (!(namedElement instanceof RfActionBlock))
            return false;

        return ((RfActionBlock) namedElement).isForkJoin();
    }

    // Gathers the method calls of every HID under the element's holder that refers to a function;
    // a null element or one without a holder gives an empty list. The result is not sorted here.
    private List<MethodCall> collectMethodCalls(RfNamedElement element) {
        IHidHolder hidHolder = element != null ? element.getHidHolder() : null;
        if (hidHolder == null) {
            return Collections.emptyList();
        }

        List<MethodCall> calls = new ArrayList<>();

        hidHolder.visitHidObject(null, new RfHidVisitor() {
            @Override
            public boolean visit(IHidObject hidObject) {
                return collectHidCalls((RfHid) hidObject);
            }

            public boolean collectHidCalls(RfHid rfHid) {
                if (!(rfHid.getElement() instanceof RfFunction)) {
                    return true;
                }

                List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);
                if (methodCalls == null || methodCalls.isEmpty()) {
                    return true;
                }

                calls.addAll(methodCalls);

                return true;
            }
        });

        return calls;
    }

    // Finds the function that actually holds the disable fork a call leads to. For a callee with
    // its own disable fork and cached calls, if its first recorded line is itself a call to
    // another function, that call is followed recursively; otherwise the callee is the answer. For
    // any other callee the propagation result in resolvedForks is used, falling back to the callee
    // itself.
    private RfFunction resolveCallTarget(Map<RfNamedElement, List<Integer>> forkLines,
                                         List<RfFunction> forkFunctions,
                                         HashMap<RfFunction, RfFunction> resolvedForks,
                                         MethodCall delayedFunction,
                                         Map<RfFunction, List<MethodCall>> calls) {
        if (forkFunctions.contains(delayedFunction.method)) {
            List<MethodCall> call = calls.get(delayedFunction.method);

            if (call == null)
                return (RfFunction) delayedFunction.method;

            // runCheck sorts the line lists before calling this, so index 0 is the callee's
            // earliest recorded line.
            int fork_line_2 = forkLines.get(delayedFunction.method).get(0);
            for (MethodCall tmp : call) {
                if (tmp.occurrence.getLine() > fork_line_2)
                    break;

                if (tmp.occurrence.getLine() == fork_line_2) {
                    // Skipping a call equal to the one being resolved keeps it from following
                    // itself.
                    if (!tmp.equals(delayedFunction))
                        return resolveCallTarget(forkLines, forkFunctions, resolvedForks, tmp, calls);
                }
            }

            return (RfFunction) delayedFunction.method;
        }

        RfFunction resolvedFork = resolvedForks.get(delayedFunction.method);

        return resolvedFork == null ? (RfFunction) delayedFunction.method : resolvedFork;
    }

    // Adds the precomputed fork blocks of the called function to calledBlocks, then recurses
    // through that function's cached calls; recursion only continues through functions that the
    // propagation loop scanned as containers, because only they have entries in calls.
    private void collectCallBlocks(List<RfActionBlock> calledBlocks, Map<String, Map<RfFunction, List<RfActionBlock>>> functionsActions, RfNamedElement element, MethodCall call, Map<RfFunction, List<MethodCall>> calls, Map<RfFunction, Integer> calledTimes) {
        if (call.method == null) {
            return;
        }

        // More than two gathered blocks already exceed the report threshold, so the search stops.
        if (calledBlocks.size() > 2) {
            return;
        }

        // Expansion count: the first visit stores 1 without incrementing, later visits raise it to
        // 2 and then 3, and a visit that finds 3 returns, so a function is expanded at most three
        // times per top-level call, which also bounds recursive call cycles.
        Integer nrofCalls = calledTimes.get(call.method);

        if (nrofCalls == null) {
            calledTimes.put((RfFunction) call.method, 1);
        }

        if (nrofCalls != null && nrofCalls > 2) {
            return;
        }

        RfFunction function = (RfFunction) call.method;
        // Looked up by full name first, then by the function object.
        Map<RfFunction, List<RfActionBlock>> functionCalls = functionsActions.get(function.getFullName());

        if (functionCalls == null) {
            return;
        }

        List<RfActionBlock> actionBlocks = functionCalls.get(function);

        if (actionBlocks == null) {
            return;
        }

        calledBlocks.addAll(actionBlocks);

        if (nrofCalls != null) {
            calledTimes.put((RfFunction) call.method, nrofCalls + 1);
        }

        List<MethodCall> methodCalls = calls.get(call.method);

        if (methodCalls == null) {
            return;
        }

        for (MethodCall methodCall : methodCalls) {
            collectCallBlocks(calledBlocks, functionsActions, element, methodCall, calls, calledTimes);
        }
    }
}
