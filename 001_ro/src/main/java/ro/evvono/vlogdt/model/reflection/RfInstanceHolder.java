/*
 * Abstract reflection element for a design unit that owns instances, ports, parameters and
 * generate blocks, covering its lazy member caches, implicit-net creation, upward member lookup
 * through the instances that use it, elaboration hooks, the unused/multiple-driver lint pass and
 * the clocking-block operators used by simulation. checkUnused runs the lint pass in a fixed
 * order: SignalReadWriteVisitor walks the hid objects, instance port connections are folded in,
 * SignalReadVisitor walks them again, and reportUnusedField reads the result. All these stages
 * share one identity map of UnusedCheck records. xCollectClockingEqAssigns registers the per-port
 * values that createClockingBlock, reached through xGetExecBlocks, later looks up.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RTLChecksUtil;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.linter.rules.ILintingInstanceHolderCallback;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

/**
 * Design element whose member lists (instances, generate blocks, ports, parameters, elaboration
 * constants) are cached in transient ListContainers built together by cacheElements, and whose
 * name lookups can climb to the scopes of the instances that instantiate it (parentInstances) and
 * to bind instances. Resolution and lint work is gated by semanticEnableLevel, which only rises
 * until cleanElaborationInfo sets it back to zero.
 */
public abstract class RfInstanceHolder extends RfOuterConstantsHolder implements IELDesign,
IRfDesignElement {
    private static final long serialVersionUID = 2L;
    
    /**
     * First lint pass over the holder's hid objects. It brackets each scope with
     * setScope/endScope, and while inside an always block it gathers clock candidates, picks a
     * clock and reset from if-conditions, and records which targets are written inside or outside
     * the reset branch. When an always block ends it reports reset, clock and sensitivity
     * problems. Every operator also feeds recordUsage, which fills the shared checks map with
     * READ/WRITE bits and driver data. Calls to user tasks are followed into the task body once a
     * reset branch has been seen.
     */
    static class SignalReadWriteVisitor implements IHidVisitor<IHidObject> {

        public SignalReadWriteVisitor(RfProject rfProject,
                Map<IRfNamedElement, UnusedCheck> checks,
                LibraryPackageScope libPkgScope,
                RTLChecksUtil sequentialChecks, 
                ILintingInstanceHolderCallback lintingInstanceHolderCallback) {
            this.project = rfProject;
            this.checks = checks;
            this.sequentialChecks = sequentialChecks;
            this.libPkgScope = libPkgScope;
            this.callback = lintingInstanceHolderCallback;
        }
        
        /**
         * Walks the enclosing-scope chain of el upward and compares each scope to parent by
         * identity. el itself is never compared, so isEnclosedIn(x, x) is false unless x encloses
         * itself. A null parent always gives false.
         */
        private static final boolean isEnclosedIn(IRfNamedElement el, IRfNamedElement parent) {
            if (parent == null) return false;
            IRfScopeElement s = el.getEnclosingScope();
            while (s != null) {
                if (s == parent)
                    return true;
                s = s.getEnclosingScope();
            }
            return false;
        }
        
        // Whether a scope between the hid's element and the always block is a conditional block.
        private static final boolean isConditionallyDriven(IHid hid, RfActionBlock alwaysBlock) {
            // Starts from the ancestor hid given by HidUtils.getAncestorHidFrom when there is one,
            // so a member access is judged by the declaration of its root element.
            IHid child = HidUtils.getAncestorHidFrom(hid);
            if (child != null) {
                hid = child;
            }
            if (hid.getElement() == null) {
                return false;
            }
            // An element declared directly in the always block counts as not conditionally driven.
            IRfScopeElement scope = hid.getElement().getEnclosingScope();
            if (scope == alwaysBlock) {
                return false;
            }
            
            // Walks from the element's declaring scope up to the always block. Reaching null, or
            // any scope that is not an RfActionBlock, ends with false. Otherwise the result is
            // true when at least one action block on the way reports isConditional. For example,
            // with scopes element -> conditional block -> always, the result is true.
            boolean isConditional = false;
            do {
                if (scope == null) {
                    return false;
                }
                if (!(scope instanceof RfActionBlock)) {
                    return false;
                }
                isConditional |= ((RfActionBlock) scope).isConditional();
                scope = scope.getEnclosingScope();
            } while (scope != alwaysBlock);
            
            return isConditional;
        }
        
        private static final Map<String, Object> buildProblemDetails(Deque<HidWrapper> stack) {
            if (stack == null || stack.isEmpty()) {
                return null;
            }
            
            Map<String, Object> problemDetails = new HashMap<>();
            StringBuilder pathBuilder = new StringBuilder();
            StringBuilder lineBuilder = new StringBuilder();
            
            while (!stack.isEmpty()) {
                HidWrapper wrapper = stack.pop();
                if (wrapper.path == null) {
                    continue;
                }
                pathBuilder.append(wrapper.path.toString()).append(";");
                // ArrayDeque.pop takes from the head, where push also adds, so the most recent
                // task call comes first in both strings.
                lineBuilder.append(wrapper.hidObject.getOccurrence() != null ? wrapper.hidObject.getOccurrence().getLine() : -1).append(";");
            }
            
            problemDetails.put("PROBLEM_SOURCE_FILE_PATH", pathBuilder.toString());
            problemDetails.put("PROBLEM_SOURCE_LINE", lineBuilder.toString());
            
            return problemDetails;
        }
        
        /**
         * Wrappers of the task calls currently being followed, with the innermost call on top. A
         * non-empty stack means the operators being visited belong to a called task, not to the
         * always block itself.
         */
        private Deque<HidWrapper> taskCallStack = new ArrayDeque<>();
        /**
         * Identity set of the tasks on the current call chain. A task already in the set is not
         * entered again, which stops recursive task calls from looping forever.
         */
        private Set<IRfNamedElement> activeFunctions = Collections.newSetFromMap(new IdentityHashMap<>());

        /**
         * Candidate clock hids taken from the always block's event control. trackSequentialHid
         * removes the candidate it picks as a reset and clears the set once one clock is chosen.
         */
        private Set<IHid> clockHids = new HashSet<>();
        /**
         * Edge operators from the same event control, each checked for multi-bit operands right
         * after collection.
         */
        private List<IHidOperator> edgeOperators = new ArrayList<>();
        /**
         * Every hid accepted as a reset in the current always block. More than one entry triggers
         * MULTIPLE_RESETS_BLOCK.
         */
        private Set<IHid> resetHids = new HashSet<>();
        /**
         * Targets written while a reset branch (conditionalBlock) is active, plus targets written
         * directly at the always block's own level. Each maps to a copy of the task-call stack
         * taken at the first write, later turned into problem details.
         */
        private Map<HidWrapper, Deque<HidWrapper>> drivenSignals = new HashMap<>();
        /**
         * Targets written outside the reset branch, with the same task-stack values.
         * reportAlwaysBlockIssues compares this map against drivenSignals.
         */
        private Map<HidWrapper, Deque<HidWrapper>> assignedSignals = new HashMap<>();
        
        /**
         * Clock chosen for the current always block, or null while none is chosen.
         */
        private IHid clockHid;
        /**
         * Reset currently being tracked. It is cleared when the reset branch assigns from a
         * non-parameter signal.
         */
        private IHid resetHid;        
        /**
         * Always block being visited. Most of visitOperator's sequential logic runs only while
         * this is set.
         */
        private RfActionBlock alwaysBlock;
        /**
         * currentScope is the last scope passed to setScope. proceduralScope is the last
         * procedural block or function, and it becomes the target scope for procedural writes.
         */
        private RfNamedElement currentScope, proceduralScope;        
        /**
         * Action block whose if-condition tested the reset. Its presence routes writes into
         * drivenSignals.
         */
        private RfActionBlock conditionalBlock;
        /**
         * Nesting depth of generate blocks. Writes found at depth 0 get a target scope for driver
         * tracking; deeper ones do not.
         */
        private int generateDepth;
        /**
         * Set when an if-condition's tested value is not a clock candidate. Together with
         * conditionalBlock and resetHid it enables the reset-source check.
         */
        private boolean lhsNotDriven;
        /**
         * Latches to true once any reset branch was seen in the always block. Task calls are
         * followed only after that.
         */
        private boolean driven;

        private RfProject project;
        private Map<IRfNamedElement, UnusedCheck> checks;
        private RTLChecksUtil sequentialChecks;
        private LibraryPackageScope libPkgScope;
        /**
         * Parser path of the hid objects being visited, set through setParserPath. It is the file
         * reported in errors and part of every HidWrapper key, so equal hids from different files
         * stay distinct.
         */
        private ParserPath path;
        private ILintingInstanceHolderCallback callback;
      
        /**
         * Unlike endScope, this runs even while following a task call, so currentScope can become
         * the task's scope. An always block becomes alwaysBlock, procedural blocks and functions
         * become proceduralScope, and each generate block adds one to generateDepth.
         */
        @Override
        public void setScope(IRfNamedElement scope) {
            currentScope = (RfNamedElement) scope;
            if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isAlways()) {
                alwaysBlock = (RfActionBlock) scope;
            }
            if ((scope instanceof RfActionBlock && ((RfActionBlock) scope).isProceduralBlock()) || scope instanceof RfFunction) {
                proceduralScope = currentScope;
            }
            if (scope instanceof RfGenerateBlock) {
                generateDepth++;
            }
        }
        
        @Override
        public void endScope(IRfNamedElement scope) {
            // Visiting happens deeply in task calls
            if (!taskCallStack.isEmpty()) {
                // Scopes closed inside a followed task must not clear or report the enclosing
                // always block's state.
                return;
            }
            
            // The reset branch ends with its own block.
            if (scope instanceof RfActionBlock) {
                if (conditionalBlock == scope) {
                    conditionalBlock = null;
                }
            }
            
            // Order matters here: the clock and reset go to sequentialChecks and the issues are
            // reported before reset() clears the collections they read.
            if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isAlways()) {
                sequentialChecks.addClockSignal(clockHid);
                sequentialChecks.addResetSignal(resetHid);
                
                // Uses currentScope's declaration for the report location. Reporting is skipped
                // when that scope has no declaration.
                RfDefElement alwaysBlockDec = currentScope.getDeclaration();
                if (alwaysBlockDec != null) {
                    reportAlwaysBlockIssues(alwaysBlockDec);
                }
                reset();
            }
            
            // proceduralScope goes back to null on exit, so later writes outside procedural code
            // get no procedural target scope.
            if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isProceduralBlock()) {
                proceduralScope = null;
            }
            if (generateDepth > 0 && scope instanceof RfGenerateBlock) {
                generateDepth--;
            }
        }
        
        /**
         * Reports, for one always block: a reset or clock that is not a port, signals written
         * outside the reset branch but never given a reset value, signals with a reset value but
         * never written elsewhere, and more than one clock or reset. Every report uses severity 2.
         */
        private void reportAlwaysBlockIssues(RfDefElement alwaysBlockDec) {
            // The loop stops at the first hid in the chain whose element is any IRfPortElement;
            // the port's direction is not tested.
            boolean isInputResetSignal = false;
            IHid resetParent = resetHid;
            while (resetParent != null && !isInputResetSignal) {
                isInputResetSignal |= resetParent.getElement() instanceof IRfPortElement;
                resetParent = resetParent.getParentHid();
            }
            
            if (resetHid != null && !isInputResetSignal) {
                HidOccurrence resetOccurrence = resetHid.getOccurrence();
                int resetLine = resetOccurrence.getLine();
                int resetOffset = resetOccurrence.getOffset();
                // The error range covers the reset name starting at its occurrence offset; for a
                // name of 3 characters at offset 40, the range is 40..43.
                int resetEndOffset = resetOffset + resetHid.getName().length();
                project.addSemanticError(2, "INTERNAL_GENERATED_RESET: Reset signal ''{0}'' is not an input port",
                        libPkgScope, resetOffset, resetEndOffset, null, resetLine, alwaysBlockDec.getParserPath(), resetHid.getName());                
            }
            
            // Same parent-chain port test as for the reset, applied to the chosen clock.
            boolean isInputClockSignal = false;
            IHid clockParent = clockHid;
            while (clockParent != null && !isInputClockSignal) {
                isInputClockSignal |= clockParent.getElement() instanceof IRfPortElement;
                clockParent = clockParent.getParentHid();
            }
            
            if (clockHid != null && !isInputClockSignal) {
                HidOccurrence clockOccurence = clockHid.getOccurrence();
                int clockLine = clockOccurence.getLine();
                int clockOffset = clockOccurence.getOffset();
                int clockEndOffset = clockOffset + clockHid.getName().length();
                project.addSemanticError(2, "INTERNAL_GENERATED_CLOCK: Clock signal ''{0}'' is not an input port",
                        libPkgScope, clockOffset, clockEndOffset, null, clockLine, alwaysBlockDec.getParserPath(), clockHid.getName());                
            }
            
            
            // The reset-coverage checks run only when a reset was identified.
            if (resetHid != null) {
                // Copies are taken before the removals, so each map loses exactly the keys of the
                // other map's original contents. With assigned {a,b} and driven {b,c},
                // assignedSignals keeps {a} and drivenSignals keeps {c}.
                Map<HidWrapper, Deque<HidWrapper>> resets = new HashMap<>(assignedSignals);
                Map<HidWrapper, Deque<HidWrapper>> drivers = new HashMap<>(drivenSignals);
                assignedSignals.keySet().removeAll(drivers.keySet());
                drivenSignals.keySet().removeAll(resets.keySet());
                
                // Targets written outside the reset branch that got no reset value. A target still
                // counts as reset when one of its parent hids, wrapped with the current path,
                // appears in the original driven map.
                if (!assignedSignals.isEmpty()) {
                    for (Map.Entry<HidWrapper, Deque<HidWrapper>> assigned : assignedSignals.entrySet()) {
                        IHid hid = assigned.getKey().hidObject;
                        // Loop index variables are written on every iteration and never need a
                        // reset.
                        if(hid.hasOccurrence(HidQualifier.HID_IS_LOOP_INDEX_VAR)){
                            continue;
                        }
                        
                        IHid parentHid = hid.getParentHid();
                        boolean isReset = false;
                        while (parentHid != null) {
                            HidWrapper w = HidWrapper.of((Hid)parentHid, path);
                            // A matching parent is also removed from drivenSignals, so the parent
                            // is not reported later as reset but not driven.
                            if (drivers.containsKey(w)) {
                                drivenSignals.remove(w);
                                isReset = true;
                                break;
                            }                            
                            parentHid = parentHid.getParentHid();
                        }                        
                        
                        // For a target with no covering parent, problem details carry the
                        // file/line chain of the task calls that led to the write.
                        if (! isReset) {
                            HidOccurrence hidOccurrence = hid.getOccurrence();
                            int hidLine = hidOccurrence.getLine();
                            int hidOffset = hidOccurrence.getOffset();
                            int hidEndOffset = hidOffset + hid.getName().length();
                            Map<String, Object> problemDetails = buildProblemDetails(assigned.getValue());
    
                            project.addSemanticError(2, "SIGNAL_NOT_RESET: Signal ''{0}'' is not reset",
                                    libPkgScope, hidOffset, hidEndOffset, problemDetails, hidLine, assigned.getKey().path, hid.getName());
                        }
                    }
                }
                
                // Targets given a value only inside the reset branch. A parent hid found in the
                // original assigned map counts as written.
                if (!drivenSignals.isEmpty()) {
                    for (Map.Entry<HidWrapper, Deque<HidWrapper>> driver : drivenSignals.entrySet()) {
                        IHid hid = driver.getKey().hidObject;
                        if(hid.hasOccurrence(HidQualifier.HID_IS_LOOP_INDEX_VAR)){
                            continue;
                        }
                        
                        IHid parentHid = hid.getParentHid();
                        boolean isReset = false;
                        while (parentHid != null) {
                            HidWrapper w = HidWrapper.of((Hid)parentHid, path);
                            if (resets.containsKey(w)) {
                                isReset = true;
                                break;
                            }                            
                            parentHid = parentHid.getParentHid();
                        }                        
                        
                        if (! isReset) {
                            HidOccurrence hidOccurrence = hid.getOccurrence();
                            int hidLine = hidOccurrence.getLine();
                            int hidOffset = hidOccurrence.getOffset();
                            int hidEndOffset = hidOffset + hid.getName().length();
                            Map<String, Object> problemDetails = buildProblemDetails(driver.getValue());
    
                            project.addSemanticError(2, "SIGNAL_RESET_BUT_NOT_DRIVEN: Signal ''{0}'' is reset but not driven",
                                    libPkgScope, hidOffset, hidEndOffset, problemDetails, hidLine, driver.getKey().path, hid.getName());
                        }
                    }
                }
            }
            
            // Reported when more than one clock candidate remains, which happens when
            // trackSequentialHid never narrowed the set to one clock.
            if (clockHids.size() > 1) {
                // The error spans from the smallest occurrence offset to the largest offset plus
                // name length. Clocks at offset 100 (name length 3) and 120 (length 4) give the
                // range 100..124.
                int minLine = Integer.MAX_VALUE;
                int minOffset = Integer.MAX_VALUE;
                int maxEndOffset = 0;
                String clockNames = "";
                for (IHid hid : clockHids) {
                    minLine = Math.min(minLine, hid.getOccurrence().getLine());
                    minOffset = Math.min(minOffset, hid.getOccurrence().getOffset());
                    // Names are joined with ", " in HashSet iteration order, which is not source
                    // order.
                    maxEndOffset = Math.max(maxEndOffset, hid.getOccurrence().getOffset() + hid.getName().length());
                    if (clockNames.isEmpty()) {
                        clockNames = hid.getName();
                    } else {
                        clockNames = DVTStringUtil.concat(clockNames, ", ", hid.getName());
                    }
                }
                
                project.addSemanticError(
                    2,
                    "MULTIPLE_CLOCKS_BLOCK: Procedural block driven by multiple clocks ({0})",
                    libPkgScope,
                    minOffset,
                    maxEndOffset,
                    null,
                    minLine,
                    alwaysBlockDec.getParserPath(),
                    clockNames);
            }
            
            // Same span and name building as for clocks, over resetHids.
            if (resetHids.size() > 1) {
                int minLine = Integer.MAX_VALUE;
                int minOffset = Integer.MAX_VALUE;
                int maxEndOffset = 0;
                String resetNames = "";
                for (IHid hid : resetHids) {
                    HidOccurrence occurrence = hid.getOccurrence();
                    minLine = Math.min(minLine, occurrence.getLine());
                    minOffset = Math.min(minOffset, occurrence.getOffset());
                    maxEndOffset = Math.max(maxEndOffset, occurrence.getOffset() + hid.getName().length());
                    if (resetNames.isEmpty()) {
                        resetNames = hid.getName();
                    } else {
                        resetNames = DVTStringUtil.concat(resetNames, ", ", hid.getName());
                    }
                }
                
                project.addSemanticError(
                    2,
                    "MULTIPLE_RESETS_BLOCK: Procedural block driven by multiple resets ({0})",
                    libPkgScope,
                    minOffset,
                    maxEndOffset,
                    null,
                    minLine,
                    alwaysBlockDec.getParserPath(),
                    resetNames);
            }
        }
        
        /**
         * Clears only the per-always-block state. conditionalBlock, proceduralScope, generateDepth
         * and lhsNotDriven are handled by endScope or kept.
         */
        private void reset() {
            alwaysBlock = null;
            driven = false;
            clockHid = resetHid = null;
            clockHids.clear();
            edgeOperators.clear();
            resetHids.clear();
            drivenSignals.clear();
            assignedSignals.clear();
        }
        
        @Override
        public void setParserPath(ParserPath parserPath) {
            this.path = parserPath;
        }
        
        /**
         * Entry point for every hid object. Inside an always block an RfHid that names a task is
         * followed into the task body. Any other RfHid there needs no operator work and returns
         * true. Everything else goes to visitOperator.
         */
        @Override
        public boolean visit(IHidObject hidObject) {
            // Cancellation is checked per object, so a long walk stops promptly once the build is
            // cancelled.
            project.checkBuildCanceled();
            if (callback != null) {
                callback.notifyCheckAlive();
            }
            
            if (alwaysBlock != null && hidObject instanceof RfHid) {
                IRfNamedElement element = ((RfHid) hidObject).getElement();
                // A call to the function that is the current scope itself is not followed again.
                if (element instanceof RfFunction && element != currentScope) {
                    RfFunction function = (RfFunction) element;
                    // Predefined tasks are not followed, and nothing is followed until a reset
                    // branch has set driven. activeFunctions.add is last, so a task is marked
                    // active only when it is really entered.
                    if (function.isTask() && !function.isPredefined() && driven && activeFunctions.add(function)) {
                        // The first call on the stack records the always block's declaration path.
                        // Nested calls record the declaration path of the called task.
                        IRfDefElement decl = taskCallStack.isEmpty() ? 
                            alwaysBlock.getDeclaration() : function.getDeclaration();
                        taskCallStack.push(HidWrapper.of((Hid)hidObject, decl == null ? null : decl.getParserPath()));
                        // The task body is visited with this same visitor, so writes inside it
                        // land in the always block's maps with the call chain kept on
                        // taskCallStack.
                        boolean result = function.visitHidObject(project, this);
                        taskCallStack.pop();
                        activeFunctions.remove(function);
                        return result;
                    }
                    return true;
                }
                // Any other RfHid inside an always block needs no further work.
                return true;
            }
            
            return visitOperator(hidObject);
        }
        
        /**
         * Collects the assignment operators carried by one operator and runs the sequential checks
         * and usage recording on each of them. It returns true so the walk continues, except where
         * noted below.
         */
        private boolean visitOperator(IHidObject hidObject) {
            if (!(hidObject instanceof RfHidOperator)) {
                return true;
            }
            RfHidOperator op = (RfHidOperator) hidObject;
            
            // The list stays null until an assignment is found. A null list ends the visit of this
            // object.
            ListContainer<RfHidOperator> ops = null;
            // A declaration list contributes each of its right-hand operator values, one per
            // declared item. A for-loop init or step contributes its left-hand operator. Any other
            // complete operator contributes itself.
            if (op.isDeclarationList() && op.hasRHValues()) {
                for (IHidObject assignment : op.getRHValues()) {
                    if (assignment instanceof RfHidOperator) {
                        ops = OptimizedUtils.listHolderAdd(ops, (RfHidOperator)assignment);
                    }
                }
            }
            else if (op.isForInit() || op.isForStep()) {
                IHidObject assignment = op.getLHValue();
                if (assignment instanceof RfHidOperator) {
                    ops = OptimizedUtils.listHolderAdd(ops, (RfHidOperator)assignment); 
                }
            }
            else if(op.isComplete()){
                ops = OptimizedUtils.listHolderAdd(ops, op);
            }
            if (null == ops) {
                return true;
            }
            
            for (RfHidOperator operator : ops) {
                // assignQualifiers also covers declaration, alias, blocking and nonblocking
                // assignments, so this flag is true for every kind of assignment, not just
                // continuous ones.
                boolean isContinuousAssignment = operator.hasOccurrence(assignQualifiers);
                boolean forceContinuousAssignment = operator.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN);
                boolean weakForceContinuousAssignment = operator.hasOccurrence(HidOperatorQualifier.IS_WEAK_CONTINUOUS_ASSIGN);
                boolean declarationAssignment = operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN);
                boolean portConnection = operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION);
                boolean argumentValue = operator.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE);
                boolean incrementOrDecrement = operator.isIncrementOrDecrement();
                boolean eventControl = operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL);
                boolean eventTrigger = operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_TRIGGER);
                boolean portExpression = operator.hasOccurrence(HidOperatorQualifier.IS_PORT_EXPRESSION);
                
                // Computed per operator, because following a task call can change the stack
                // between operators.
                boolean inTaskCall = !taskCallStack.isEmpty();
                
                // Clock/reset inference runs only for operators of the always block itself, never
                // for those reached through a task call.
                if (alwaysBlock != null) {
                    if (!inTaskCall) {
                        // An event control adds its edge signals to clockHids and its edge
                        // operators to edgeOperators. conf reports a mix of edge and non-edge
                        // items in the same list.
                        if (eventControl) {
                            AtomicBoolean conf = new AtomicBoolean();
                            if (RTLChecksUtil.collectVLOGClockEventHids(operator,
                                    clockHids, edgeOperators, conf)) {
                                if (conf.get()) {
                                    HidOccurrence hidOccurrence = operator.getOccurrence();
                                    int line = hidOccurrence.getLine();
                                    int startOffset = hidOccurrence instanceof HidOperatorOccurrence ? 
                                            ((HidOperatorOccurrence)hidOccurrence).getOpenBoundary() : hidOccurrence.getOffset();
                                    int endOffset = startOffset + operator.getOperatorText().length();
                                    project.addSemanticError(2,
                                        "SENSITIVITY_MIXED_CONTROL: Mixed edge/non-edge controls in sensitivity list may not be synthesizable", 
                                        libPkgScope, startOffset, endOffset, null, line, path);
                                }
                                
                                // Each edge operand that is a hid or member access is sized with
                                // empty parameter values. A width above 1 reports
                                // MULTI_BIT_EDGE_CONTROL at the operator's bounds outside macros.
                                if (!edgeOperators.isEmpty()) {
                                    ELParamValuesHidEvaluator hidEvaluator = ELParamValues.EMPTY_CASE_SENSITIVE
                                            .createHidEvaluator(alwaysBlock, null, project.getELManager());
                                    IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(
                                            ELConstants.EvalExceptionZone.TYPE_MATCHING, alwaysBlock, null, true, project.getELManager());
                                    
                                    for (IHidOperator hidOp : edgeOperators) {
                                        IHidObject eventExpr = hidOp.getLHValue();
                                        if (HidUtils.isHid(eventExpr) || HidUtils.isHidAccess(eventExpr)) {
                                            ELParamValueScope evalResult = ELUtils
                                                    .evaluateHidObjectForSize(eventExpr, hidEvaluator, alwaysBlock, guardian);
                                            if (!ELUtils.isEmptyScope(evalResult)) {
                                                if (evalResult.getNumber().getWidth() > 1) {
                                                    HidOperatorOccurrence occurrence = hidOp.getOccurrence();
                                                    int line = occurrence.getLine();
                                                    int startOffset = occurrence.getOpenBoundaryOutsideMacro();
                                                    int endOffset = occurrence.getCloseBoundaryOutsideMacro();
                                                    Object[] args = new Object[] { HidUtils.toNiceString(eventExpr) };
                                                    IRfNamedElement errorElement = HidUtils.isHid(eventExpr) ? 
                                                            ((Hid)eventExpr).getElement() : ((HidAccess)eventExpr).getParentHid().getElement();
                                                    
                                                    // The error is filed under the library/package scope
                                                    // of the operand's element, or of its parent hid's
                                                    // element for an access.
                                                    project.addSemanticError(2,
                                                            "MULTI_BIT_EDGE_CONTROL: Multi-bit signal ''{0}'' used as edge control", errorElement.getLibPkgScope(), startOffset, endOffset, 
                                                                null, line, path, args); 
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if(!(!clockHids.isEmpty() || clockHid != null) || conditionalBlock != null || !operator.isIfCondition()) {
                            // This branch is taken when no clock is known yet, a reset branch is
                            // already active, or the operator is not an if-condition. Its only
                            // effect is to fix the clock once exactly one candidate exists.
                            if (clockHid == null) {
                                if (clockHids.size() == 1) {
                                    clockHid = clockHids.iterator().next();
                                }
                            }
                        } else {
                            // Here clocks are known, no reset branch is active and the operator is
                            // an if-condition, so the tested value may be the reset. rhs holds the
                            // right-hand values when the tested value is itself an operator.
                            IHidObject target = operator.getLHValue();                    
                            ListContainer<IHidObject> rhs = target instanceof IHidOperator ? ((IHidOperator)target).getRHValues() : null; 
                            // The test counts as a clock or reset test when the value is a clock
                            // candidate or the current reset, is an operator with no right-hand
                            // values, or has exactly one RfHidImplicit right-hand value.
                            lhsNotDriven = !clockHids.contains(target);
                           
                            // The if condition tests the clock, the reset or a constant pattern
                            boolean clockOrResetTest = clockHids.contains(target) || target == resetHid
                                    || rhs == null || (rhs.size() == 1 && rhs.get(0) instanceof RfHidImplicit);
                            // A plain hid tested this way goes to trackSequentialHid. Success
                            // opens the reset branch on the current scope; failure clears
                            // lhsNotDriven.
                            if (clockOrResetTest && target instanceof RfHid) {
                                if (trackSequentialHid(clockHids, (IHid) target)) {
                                    conditionalBlock = (RfActionBlock) currentScope;
                                } else {
                                    lhsNotDriven = false;
                                }
                            } else if (clockOrResetTest && target instanceof RfHidOperator) {
                                // For the listed operator types the left-hand hids are collected.
                                // A single hid goes to trackSequentialHid; several are only
                                // recorded as sampled by the clock.
                                RfHidOperator lhs = (RfHidOperator) target;
                                int targetType = lhs.getOperatorType();
                                if (targetType == 478 || 
                                        targetType == 479 ||
                                        targetType == 482 ||
                                        targetType == 483 || 
                                        targetType == 484 || 
                                        targetType == 485) {
                                    
                                    Set<IHid> hids = ((IHidOperator) target).getLHHids(ignoreImplicitsFlattening);
                                    if (hids.size() == 1) {
                                        for (IHid hid : hids) {
                                            if (trackSequentialHid(clockHids, hid)) {
                                                conditionalBlock = (RfActionBlock) currentScope;
                                            } else {
                                                lhsNotDriven = false;
                                            }
                                        }
                                    } else {
                                        sequentialChecks.addSequentialSampled(clockHid, hids);
                                    }
                                }
                            } else if (clockHid != null) {
                                // Any other condition just counts its left-hand hids as sampled by
                                // the chosen clock.
                                Set<IHid> lhHids = operator.getLHHids(ignoreImplicitsFlattening);
                                sequentialChecks.addSequentialSampled(clockHid, lhHids);
                            }
                        }
                        
                        // With a clock chosen, an assignment's targets are driven by that clock
                        // and its sources are sampled by it.
                        if (clockHid != null && (isContinuousAssignment || forceContinuousAssignment || weakForceContinuousAssignment)) {
                            Set<IHid> ids = operator.getLHHids(ignoreImplicitsFlattening);
                            sequentialChecks.addSequentialDriven(clockHid, ids);
                            
                            Set<IHid> rhids = operator.getRHHids(ignoreImplicitsFlattening);
                            sequentialChecks.addSequentialSampled(clockHid, rhids);
                        } else if (!clockHids.isEmpty() && (isContinuousAssignment || forceContinuousAssignment || weakForceContinuousAssignment)) {
                            // Without a chosen clock, each candidate is tried on its own copy of
                            // the set, because trackSequentialHid can empty clockHids during the
                            // loop. A source that reads the candidate makes it a reset. Otherwise
                            // the targets are driven by that candidate and noted in
                            // assignedSignals.
                            Set<IHid> ids = operator.getRHHids(ignoreImplicitsFlattening);
                            for (IHid clock : new ArrayList<>(clockHids)) {
                                if (ids.contains(clock)) {
                                    lhsNotDriven = false;
                                    if (trackSequentialHid(clockHids, clock)) {
                                        conditionalBlock = (RfActionBlock) currentScope;
                                    }
                                } else {
                                    Set<IHid> lhIds = operator.getLHHids(ignoreImplicitsFlattening);
                                    sequentialChecks.addSequentialDriven(clock, lhIds);
                                    // Used in order to verify that the not-conditionally driven signals are reset
                                    for (IHid id : lhIds) {
                                        if (id.getElement() != null) {
                                            // putIfAbsent stores taskCallStack itself here, unlike
                                            // the copies made by computeIfAbsent further down.
                                            assignedSignals.putIfAbsent(HidWrapper.of((Hid)id, path), taskCallStack);
                                        }
                                    }
                                    sequentialChecks.addSequentialSampled(clock, ids);
                                }
                            }
                        } 
                        
                        // Signal read in the second condition of an if-statement condition without 
                        // being conditionally driven are reset signals.
                        if (lhsNotDriven && conditionalBlock != null && resetHid != null) {
                            // Only assignments are inspected. A source that is a non-parameter
                            // field ends the reset branch: conditionalBlock and resetHid are
                            // cleared, and the hid stays in resetHids.
                            if (isContinuousAssignment || forceContinuousAssignment || weakForceContinuousAssignment) {
                                Set<IHid> ids = operator.getRHHids(ignoreImplicitsFlattening);
                                if (!ids.isEmpty()) {
                                    // Exclude literals from the reset list
                                    for (IHid hid : ids) {
                                        if (hid.getElement() instanceof RfField && !((RfField)hid.getElement()).isParameter()) {
                                            conditionalBlock = null;
                                            resetHids.add(resetHid);
                                            resetHid = null;
                                            break;
                                        }
                                    }                                        
                                }
                            }
                        } 
                        
                        // driven never goes back to false within an always block; only reset()
                        // clears it.
                        driven |= conditionalBlock != null;
                    } 
                    
                    // Targets written inside the reset branch go to drivenSignals. Hids declared
                    // inside the task being followed (task locals) and targets that are themselves
                    // declared under conditional blocks are skipped.
                    if (conditionalBlock != null && (isContinuousAssignment || forceContinuousAssignment || weakForceContinuousAssignment)) {
                        Set<IHid> ids = operator.getLHHids(ignoreImplicitsFlattening);
                        for (IHid hid : ids) {
                            if (hid.getElement() != null && (!inTaskCall || !isEnclosedIn(hid.getElement(), taskCallStack.peek().hidObject.getElement()))) {
                                if (!isConditionallyDriven(hid, alwaysBlock)) {
                                    // The stack is copied, so later push/pop calls do not change
                                    // the recorded call chain. The first write of a target keeps
                                    // its chain.
                                    drivenSignals.computeIfAbsent(HidWrapper.of((Hid)hid, path), 
                                        up -> new ArrayDeque<>(taskCallStack));
                                }
                            }
                        }
                    } else if (isContinuousAssignment || forceContinuousAssignment || weakForceContinuousAssignment) {
                        Set<IHid> ids = operator.getLHHids(ignoreImplicitsFlattening);
                        for (IHid hid : ids) {
                            if (hid.getElement() != null && (!inTaskCall || !isEnclosedIn(hid.getElement(), taskCallStack.peek().hidObject.getElement()))) {
                                if (!isConditionallyDriven(hid, alwaysBlock)) {
                                    // Writes outside the reset branch go to assignedSignals. A
                                    // write made directly in the always block's own scope also
                                    // counts as driven, so it is not reported as lacking a reset.
                                    assignedSignals.computeIfAbsent(HidWrapper.of((Hid)hid, path),
                                            up -> new ArrayDeque<>(taskCallStack));
                                    if (alwaysBlock == currentScope) {
                                        drivenSignals.computeIfAbsent(HidWrapper.of((Hid)hid, path), 
                                            up -> new ArrayDeque<>(taskCallStack));
                                    }
                                }
                            }
                        }
                    }
                    
                    // Operators reached through a task call return here, before any usage
                    // recording, and this return also ends the loop over the remaining collected
                    // operators.
                    if (inTaskCall) {
                        return true;
                    }                   
                } else if (isContinuousAssignment || forceContinuousAssignment || weakForceContinuousAssignment) {
                    // Outside always blocks, each assignment is checked for a direct
                    // input-to-output port feedthrough.
                    checkFeedthrough(project, path, libPkgScope, operator);
                }
                
                // Event controls read their expression, while event triggers write it. For a
                // repeat operator the repeat count hids are read first, and its first right-hand
                // value is used as the event.
                if (eventControl || eventTrigger) {
                    IHidObject eventExpr = operator.getLHValue();
                    if (HidUtils.isOperator(eventExpr) && ((IHidOperator)eventExpr).isRepeat()) {
                        Set<IHid> repeatHids = HidUtils.flattenToHids(((IHidOperator)eventExpr).getLHValue(), ignoreConstantsFlattening);
                        recordUsage(project, null, null, currentScope, checks, repeatHids, READ, false, path, false);
                        
                        eventExpr = ((IHidOperator)eventExpr).getFirstRHValue();
                    }
                    
                    Set<IHid> lhIds = HidUtils.flattenToHids(eventExpr, ignoreConstantsFlattening);
                    recordUsage(project, null, null, currentScope, checks, lhIds, 
                            eventControl ? READ : WRITE, false, path, callback != null);
                    continue;
                }
                
                // For an increment or decrement, the driver keys collected by DesignUtils are
                // recorded as both read and written. Outside generate blocks, proceduralScope is
                // the target scope, and a select target is passed on for driver tracking.
                if (incrementOrDecrement) {
                    Object targetScope = null;
                    HidAccess select = null;
                    if (generateDepth == 0) {
                        IHidObject eventExpr = operator.getLHValue();
                        if (HidUtils.isHidAccess(eventExpr) && 
                                ((HidAccess)eventExpr).isSelect()) {
                            select = (HidAccess)eventExpr;
                        }
                        targetScope = proceduralScope;
                    }    
                    
                    TCLogic report = new TCLogic();
                    DesignUtils.collectConcurrentDriversAndLoads(operator, 
                            report, ignoreConstantsFlattening);
                    Map loads = report.getDriversToLoads();
                    
                    if (loads!=null) {
                        recordUsage(project, targetScope, select, currentScope, checks, loads.keySet(), READ | WRITE, false, path, callback != null);
                    }
                    continue;
                }
                
                // An operator that is not an assignment, port connection, declaration assignment,
                // argument value or port expression only reads: its left-hand hids and then its
                // right-hand hids are recorded as READ.
                if (!isContinuousAssignment && !portConnection && !declarationAssignment && !argumentValue && !portExpression) {
                    Set<IHid> st = operator.getLHHids(ignoreConstantsFlattening);
                    recordUsage(project, null, null, currentScope, checks, st, 
                                READ, false, path, false);
                    
                    // For a ternary pound operator the method returns here, so its right-hand hids
                    // and any later collected operators are not recorded.
                    if (operator.isPound() &&
                            operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) {
                        return true;
                    }
                    
                    st = operator.getRHHids(ignoreConstantsFlattening);
                    recordUsage(project, null, null, currentScope, checks, st, READ, false, path, false);
                    continue;
                }
                
                // For an assignment or declaration assignment the loads are recorded as read, then
                // the written targets are recorded together with the driver information needed for
                // multiple-driver and conflict checks.
                if (isContinuousAssignment || declarationAssignment) { 
                    TCLogic report = new TCLogic();
                    DesignUtils.collectConcurrentDriversAndLoads(operator,
                            report, ignoreConstantsFlattening);
                    Collection lhs = report.getLoads();
                    Map cdrivers = report.getDriversToLoads();
                    
                    recordUsage(project, null, null, currentScope, checks, lhs, READ, false, path, false);
                    
                    if (cdrivers != null && !cdrivers.isEmpty()) {
                        // Concatenation and assignment-pattern targets, and anything inside a
                        // generate block, get no target scope, so no driver is recorded for them.
                        // Declaration assignments and forced continuous assignments use the
                        // operator occurrence as target scope; other writes use the procedural
                        // block.
                        Object targetScope = null;
                        HidAccess select = null;
                        if (generateDepth == 0) {
                            IHidObject target = operator.getLHValue();
                            if (!(target instanceof IHidOperator && ((IHidOperator)target).isConcatOrAssignPatternOperator())) {
                                targetScope = declarationAssignment || forceContinuousAssignment ? operator.getOccurrence() : proceduralScope;
                            }
                            if (targetScope != null && HidUtils.isHidAccess(target) && 
                                    ((HidAccess)target).isSelect()) {
                                select = (HidAccess)target;
                            }
                        }    
                        
                        // Keys of the drivers-to-loads map are the written hids, and each key maps
                        // to the hids read to produce it.
                        Set<IHid> driverHids = cdrivers.keySet();
                        // a compound assignment (+=, ...) also reads its target
                        recordUsage(project, targetScope, select, currentScope, checks, driverHids, 
                                        (weakForceContinuousAssignment ? WEAK_WRITE : WRITE) | (operator.isSelfDetermined() ? READ : 0), 
                                                declarationAssignment, path, callback != null);
                        if (callback != null) {
                            callback.addOperator(path, operator);
                        }
                        // Each written hid's sources are recorded as read.
                        for (IHid driver : driverHids) {
                            Collection<IHid> drivenHids = (Collection<IHid>) cdrivers.get(driver);
                            recordUsage(project, null, null, currentScope, checks, drivenHids, READ, false, path, false);
                        }
                    }
                }
            }
            
            return true;
        }
        
        // Treats the signal tested by an if condition as a reset and picks the clock among the edge signals.
        private boolean trackSequentialHid(Set<IHid> clocks, IHid candidate) {
            // An unresolved hid cannot be a reset.
            if (candidate.getElement() == null) {
                return false;
            }
            if (candidate != resetHid && !resetHids.contains(candidate)) {
                if (clocks.size() == 1) {
                    resetHid = candidate;
                    resetHids.add(candidate);
                    clockHid = clocks.iterator().next();
                    clocks.clear();
                    sequentialChecks.addSequentialSampled(clockHid, new HashSet<>(Collections.singleton(candidate)));
                    return true;
                }
                if (clocks.size() == 2 && clocks.contains(candidate)) {
                    clocks.remove(candidate);
                    resetHids.add(candidate);
                    resetHid = candidate;
                    clockHid = clocks.iterator().next();
                    clocks.clear();
                    sequentialChecks.addSequentialSampled(clockHid, new HashSet<>(Collections.singleton(candidate)));
                    return true;
                }
                // clockHid is left unchanged in this case and may still be null when passed to
                // addSequentialSampled.
                if (clocks.size() > 2 && clocks.contains(candidate)) {
                    clocks.remove(candidate);
                    resetHids.add(candidate);
                    sequentialChecks.addSequentialSampled(clockHid, new HashSet<>(Collections.singleton(candidate)));
                    return true;
                }
                if (clocks.size() > 1) {
                    resetHid = candidate;
                    resetHids.add(candidate);
                    sequentialChecks.addSequentialSampled(clockHid, new HashSet<>(Collections.singleton(candidate)));
                    return true;
                }
                // No clock candidate is left: the hid is only recorded as sampled, and the caller
                // clears lhsNotDriven.
                if (clockHid != null) {
                    sequentialChecks.addSequentialSampled(clockHid, new HashSet<>(Collections.singleton(candidate)));
                }
                return false;
            }
            // A hid already known as a reset is accepted again without changing the clock or reset
            // state.
            sequentialChecks.addSequentialSampled(clockHid, new HashSet<>(Collections.singleton(candidate)));
            return true;
        }
        
        @Override 
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
        
        /**
         * Reports FEEDTHROUGH_DETECTED when an assignment outside any always block has exactly one
         * target hid that is an output port and exactly one source, a hid or access resolving to
         * one input-port hid. The range covers the target name at its occurrence.
         */
        private void checkFeedthrough(RfProject project, ParserPath path, LibraryPackageScope libPkgScope, IHidOperator hidOp) {
            if (alwaysBlock != null) {
                return;
            }
            
            Set<IHid> lhIds = hidOp.getLHHids(RTLChecksUtil.PROCESS_HID_FLATTENING);
            if (lhIds.size() != 1) {
                return;
            }
            
            ListContainer<IHidObject> rhValues = hidOp.getRHValues();
            // A source that is any other expression, even one reading a single input port, is not
            // treated as a feedthrough.
            if (rhValues.size() != 1 || !(rhValues.get(0) instanceof IHid || rhValues.get(0) instanceof HidAccess)) {
                return;
            }
            
            Set<IHid> rhIds = hidOp.getRHHids(RTLChecksUtil.PROCESS_HID_FLATTENING);
            if (rhIds.size() != 1) {
                return;
            }
            
            IHid lhHid = lhIds.iterator().next();
            IHid rhHid = rhIds.iterator().next();
            if (!(rhHid.getElement() instanceof IRfPortElement) || 
                    !((IRfPortElement)rhHid.getElement()).isInput()) {
                return;
            }
            
            if (!(lhHid.getElement() instanceof IRfPortElement) || 
                    !((IRfPortElement)lhHid.getElement()).isOutput()) {
                return;
            }
            
            HidOccurrence hidOccurrence = lhHid.getOccurrence();
            int line = hidOccurrence.getLine();
            int startOffset = hidOccurrence.getOffset();
            int endOffset = startOffset + lhHid.getName().length();
            project.addSemanticError(2, "FEEDTHROUGH_DETECTED: Feedthrough from ''{0}'' to ''{1}''",
                    libPkgScope, startOffset, endOffset, null, line, path, rhHid.getName(), lhHid.getName());
        }
    }

    /**
     * Second lint pass, run after the port-connection pass, over RfHid objects only. It marks
     * fields reached through member or method access as read and written, strengthens write-only
     * records used in if/case/loop expressions, and records method-call arguments by the direction
     * of each formal.
     */
    static class SignalReadVisitor implements IHidVisitor {

        public SignalReadVisitor(RfProject rfProject, 
                Map<IRfNamedElement, UnusedCheck> checks, 
                RfNamedElement rootScope, 
                ILintingInstanceHolderCallback callback) {
            
            this.checks = checks;
            this.rootScope = rootScope;
            this.project = rfProject;
            this.callback = callback;
        }

        private Map<IRfNamedElement, UnusedCheck> checks;
        private RfNamedElement rootScope;
        private RfProject project;
        private ParserPath path;
        private ILintingInstanceHolderCallback callback;
        private RfNamedElement holderScope;
        
        /**
         * Usage is recorded against the hid holder's own scope when that is an RfNamedElement,
         * otherwise against the holder passed as rootScope.
         */
        @Override
        public void setHolder(IHidHolder hidHolder) {
            IRfNamedElement hs = ((RfHidHolder)hidHolder).getScope();
            holderScope = hs instanceof RfNamedElement ? (RfNamedElement) hs : rootScope;
        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.path = parserPath;
        }
        
        /**
         * Applied to each formal/actual pair of a call. Only RfField and DummyPort formals count:
         * inout and ref formals give READ | WRITE, output formals give WRITE, and all others give
         * READ. declarationAssign is true for all of them.
         */
        private BiConsumer<IRfNamedElement, Collection<IHid>> readArgumentConsumer = (el, clients) -> {
            if (el instanceof RfField || el instanceof DummyPort) {
                // a ref formal is read and written through its actual
                if (((IRfFieldElement)el).isInout() || ((IRfFieldElement)el).isRef()) {
                    recordUsage(project, null, null, holderScope, checks, clients, READ | WRITE, true, path, callback != null);
                } else if (((IRfFieldElement)el).isOutput()) {
                    recordUsage(project, null, null, holderScope, checks, clients, WRITE, true, path, callback != null);
                } else {
                    recordUsage(project, null, null, holderScope, checks, clients, READ, true, path, false);
                }
            }
        };
        
        /**
         * Non-ANSI port references are skipped, and constructor calls only record their arguments.
         * Other hids climb parent hids to the root element, then their record is created or
         * widened.
         */
        public boolean visitHid(RfHid hid) {
            project.checkBuildCanceled();
            if (callback != null) {
                callback.notifyCheckAlive();
            }
            
            IHid wholeHid = hid;
            IRfNamedElement element = wholeHid.getElement();
            if (hid.hasQualifier(HidQualifierCache.NON_ANSI_PORT_REFERENCE)) {
                return true;
            }
            
            if (element instanceof RfFunction && ((RfFunction)element).isConstructor()) {
                MethodCallUtils.consumeMethodCallArguments(hid, readArgumentConsumer, false);
                return true;
            }
            
            // The loop climbs to the parent hid and stops at a hid whose parent access has kind 3,
            // that resolves to an element and carries SECONDARY_SCOPE_QUALIFIER.
            // readAtLeastOneChild records that at least one step was climbed.
            boolean readAtLeastOneChild = false;
            IHid child = null;
            while ((child = wholeHid.getParentHid()) != null 
                    && (((Hid)wholeHid).getParentAccess().getAccessKind() != 3 
                    || wholeHid.getElement() == null 
                    || !((Hid)wholeHid).hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER))) {
                wholeHid = child;
                readAtLeastOneChild = true;
            }
            IRfNamedElement assocElement = wholeHid.getElement();
            
            UnusedCheck usageChecks = null;
            if (assocElement != null) {
                usageChecks = checks.get(assocElement);                
            }
            
            // A field with no record yet gets READ | WRITE when reached through a member access
            // and READ otherwise. Hids marked HID_IS_ACTUAL_PART are left for the port-connection
            // and argument handling.
            if (assocElement!=null) {
                if (usageChecks==null) {
                    if (!((RfHid)wholeHid).hasOccurrence(HidQualifier.HID_IS_ACTUAL_PART)) {
                        if (assocElement instanceof RfField) {
                            if (readAtLeastOneChild) {
                                checks.put(assocElement, new UnusedCheck(READ | WRITE));
                            } else {
                                checks.put(assocElement, new UnusedCheck(READ));
                            }
                        }
                    }
                } else if (hasUsage(usageChecks, WRITE)) {
                    // setUsage replaces the whole mask with READ | WRITE (5), so any other bits in
                    // the record are not kept.
                    if (readAtLeastOneChild && assocElement instanceof RfField) {
                        usageChecks.setUsage(READ | WRITE);
                    } else if (((RfHid)wholeHid).hasOccurrence(HidQualifier.HID_IS_IF_CASE_LOOP_EXPR)) {
                        usageChecks.setUsage(READ | WRITE);
                    }
                }
            }
            
            // Method calls, and unresolved hids with access arguments, mark the root element as
            // read and written when reached through an access, then have their arguments recorded.
            if (hid.isMethodCall(false) | (hid.getElement() == null && hid.hasAccessArg())) {
                if (readAtLeastOneChild && assocElement != null) {
                    if (usageChecks ==null) {
                        checks.put(assocElement, new UnusedCheck(READ | WRITE));
                    } else {
                        usageChecks.setUsage(READ | WRITE);
                    }
                }
                MethodCallUtils.consumeMethodCallArguments(hid, readArgumentConsumer, false);
            }
            
            return true;
        }

        @Override
        public Class<RfHid> getType() {
            return RfHid.class;
        }

        /**
         * The cast relies on visit receiving RfHid objects, the type returned by getType.
         */
        @Override
        public boolean visit(IHidObject arg0) {
            return visitHid((RfHid) arg0);
        }

    }

    /**
     * Flattening used for usage recording: constants are left out of the flattened hid sets.
     */
    private static final Set<HidFlatteningOption> ignoreConstantsFlattening = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS));
    /**
     * Flattening used for the sequential checks and port-connection mapping: implicits and objects
     * inside selects are left out.
     */
    private static final Set<HidFlatteningOption> ignoreImplicitsFlattening = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
            HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
    
    // Usage flags
    private static final int WRITE = 1;
    /**
     * Set by weak continuous assignments in place of WRITE. recordUsage's write test looks at
     * WRITE only, so a weak write records no drivers.
     */
    private static final int WEAK_WRITE = 2;
    /**
     * READ | WRITE is 5, the value compared in several checks to mean fully used.
     */
    private static final int READ = 4;
    /**
     * Marks a local input port driven from a sub-instance output. reportUnusedField then skips the
     * never-read and never-written reports for it.
     */
    private static final int DRIVEN_INPUT_PORT = 8;

    /**
     * Usage record for one element in the checks map. It holds the bit mask plus the driver data
     * used for multiple-driver and illegal-variable-assignment reports.
     */
    public static class UnusedCheck {
        private int usage;
        /**
         * Set when the record comes from a sub-instance output connection. The never-read message
         * then names that connection.
         */
        private boolean connectedOutput; 
        /**
         * Set when the record comes from a sub-instance input connection. The never-written
         * message then names that connection.
         */
        private boolean connectedInput;
        /**
         * Count read by reportUnusedField, where a value above 1 means multiple drivers.
         * recordDriver sets it to 1 on the first call and adds 1 each time a driver already in the
         * set is recorded again.
         */
        private byte driverCount;
        /**
         * Drivers recorded through recordDriver, created on the first call.
         */
        private Set<IHidObject> drivers;
        /**
         * Once true, the recording methods ignore further calls and the element is reported as
         * written by both continuous and procedural assignments.
         */
        private boolean hasConflict;
        /**
         * Drivers recorded by recordActionBlock with an occurrence target. A driver in both this
         * set and drivers sets hasConflict.
         */
        private Set<IHidObject> occurrenceSinks;
        
        /**
         * Enhanced always block that shares a driver with another block. Only the first such block
         * is kept.
         */
        private RfActionBlock conflictingBlock;
        /**
         * First action block seen for each driver object.
         */
        private Map<IHidObject, RfActionBlock> blockByObject;
        
        public UnusedCheck(int usage) {
            this.usage = usage;            
        }
        
        public UnusedCheck(int usage, boolean connectedOutput, boolean connectedInput) {
            this.usage = usage;
            this.connectedOutput = connectedOutput;
            this.connectedInput = connectedInput;
        }
        
        /**
         * Replaces the mask. Callers that add bits OR the old mask in first.
         */
        public void setUsage(int usage) {
            this.usage = usage;
        }
        
        public int getUsage() {
            return usage;
        }
        
        public int getDriverCount() {
            return driverCount;
        }
        
        /**
         * Records a continuous driver. A driver already seen in occurrenceSinks sets hasConflict.
         * Without lint, recording stops once driverCount is above 1. Example: recordDriver(a) then
         * recordDriver(b) leaves the count at 1, and recordDriver(a) again raises it to 2.
         */
        public void recordDriver(IHidObject driver, boolean lint) {
            if (hasConflict) {
                return;
            }
            
            if (occurrenceSinks != null && occurrenceSinks.contains(driver)) {
                hasConflict = true;
                return;
            }            
            
            // The count is read only as "more than one", so without lint recording stops after
            // that.
            if (!lint && driverCount > 1) {
                return;
            }
            
            // The first call, even with a null driver, sets the count to 1.
            if (drivers == null) { 
                drivers = new HashSet<>();
                driverCount++;
            }
            
            if ((driver!=null) && !drivers.add(driver)) {
                driverCount++;
            }
        }
        
        /**
         * Records a write whose target scope is an action block or an occurrence. A driver already
         * in drivers sets hasConflict. An action-block target is checked against the first block
         * stored for the same driver object. An occurrence target adds the driver to
         * occurrenceSinks.
         */
        public void recordActionBlock(Object block, IHidObject driver) {
            if (hasConflict) {
                return;
            }
            
            if (drivers != null && drivers.contains(driver)) {
                hasConflict = true;
                return;
            }  
            
            if (!(block instanceof HidOccurrence)) {
                if (conflictingBlock == null && (block instanceof RfActionBlock)) {
                    // The first block per driver is stored and nothing else happens. A later
                    // different block sets conflictingBlock when either of the two blocks is an
                    // enhanced always block.
                    RfActionBlock originalAlways = blockByObject !=null ? blockByObject.get(driver) : null;
                    
                    if (originalAlways == null) {
                        if (blockByObject == null) {
                            blockByObject = new HashMap<>();
                        }
                        blockByObject.put(driver, (RfActionBlock) block);
                        return;
                    }
    
                    // The stored block being enhanced takes priority, so conflictingBlock names
                    // the block seen first.
                    if (originalAlways.isEnhancedAlways()) {
                        if (!block.equals(originalAlways)) {
                            conflictingBlock = originalAlways;
                        }
                    } else if (((RfActionBlock) block).isEnhancedAlways() 
                            && !block.equals(originalAlways)) {
                        conflictingBlock = (RfActionBlock)block;
                        return;
                    }
                }
                
                return;
            }
            
            // Only occurrence targets reach this point; other target kinds returned above.
            if (occurrenceSinks == null) {
                occurrenceSinks = new HashSet<>();
            }
            
            if (null!=driver) {
                occurrenceSinks.add(driver);
            }
        }
    }

    /**
     * Highest level passed to setSemanticEnable. Zero turns off hid resolution, elaboration
     * resolution and checkUnused for this holder.
     */
    private byte semanticEnableLevel;
    /**
     * Bit set combined by setElaborationFlag. Bit 2 marks imported packages as elaborated, and
     * cleanElaborationInfo clears all bits.
     */
    private byte elaborationFlags;
    /**
     * Inherited lazily from the enclosing scope by getDefaultNetType; null means not computed yet.
     */
    private String defaultNetType;
    /**
     * Inherited lazily by getTimescale, like defaultNetType.
     */
    private HidImplicit[] timescale;
    /**
     * Set by addMember when a nested RfInstanceHolder is added. It is never cleared by the code
     * shown.
     */
    private boolean hasInnerInstanceHolders;
    private boolean hasDefparams;
    private boolean hasMissingParameterPortList;
    private boolean nonAnsi;
    /**
     * Insertion-ordered names added through addNonAnsiPortName. Cleared by removeDef and
     * deepClean.
     */
    private Set<String> nonAnsiPortNames;
    /**
     * The transient caches below are all built together by cacheElements. Null means not built
     * yet, and removeDef and deepClean set them back to null.
     */
    private transient ListContainer<RfInstance> localInstances;
    private transient ListContainer<RfGenerateBlock> localGenerateBlocks;
    private transient ListContainer<RfField> portListParameters;
    private transient ListContainer<RfField> localElabConstants;
    private transient ListContainer<IRfPortElement> localPorts;
    private transient ListContainer<IRfPortElement> localPortsNoAliases;
    private transient ListContainer<IRfNamedElement> localElabConstantsAndInterfacePorts;
    /**
     * Identity set of the instances that instantiate this holder, filled by addParent.
     * getParentScopes turns it into the scopes searched by upward lookups.
     */
    private transient Set<IRfInstanceElement> parentInstances;
    /**
     * Bind instances keyed by instance name. A later bind with the same name replaces the earlier
     * one.
     */
    private transient Map<String, RfInstance> bindInstances;
       
    protected RfInstanceHolder(String name, boolean mappedToRealFile, String defaultNettype, HidImplicit[] timescale) {
        super(name, mappedToRealFile);
        this.defaultNetType = defaultNettype;
        this.timescale = timescale;
    }
    
    /**
     * Once no definition is left, net type and timescale are cleared so they are inherited again.
     * The member caches are always dropped, so the next getter rebuilds them from the remaining
     * members.
     */
    @Override
    public void removeDef(IncrementalDeltaContainer incData, RfDefElement def) {
        super.removeDef(incData, def);
        if (hasNoDefs(false)) {
            defaultNetType = null;
            timescale = null;
        }
        hasDefparams = false;
        nonAnsiPortNames = null;
        localInstances = null;
        localGenerateBlocks = null;
        portListParameters = null;
        localElabConstants = null;
        localPorts = null;
        localPortsNoAliases = null;
        localElabConstantsAndInterfacePorts = null;
    }
    
    @Override
    protected void addMember(RfNamedElement member) {
        // Records that a nested holder exists before the member is stored.
        if (member instanceof RfInstanceHolder) {
            hasInnerInstanceHolders = true;
        }
        super.addMember(member);
    }
    
    public boolean hasInnerInstanceHolders() {
        return hasInnerInstanceHolders;
    }
    
    /**
     * Queues implicit-signal requests for the hids on the left side of a continuous assignment. A
     * tick-cast target is unwrapped to its first right-hand value first. All requests share the
     * scope's default net type, the cached data type and comment, and the offset and line of the
     * operator occurrence.
     */
    static void declareImplicitsForContinuousAssign(IHidHolderConstants.OperatorRequest hidOpMessage, RfNamedElement scope) {
        IHidObject target = hidOpMessage.operator.getLHValue();
        if(target instanceof RfHidOperator && ((RfHidOperator) target).isTickCast()) {
            target = ((RfHidOperator) target).getFirstRHValue();
        }
        
        Set<IHid> childHids = HidUtils.flattenToHids(target, HidFlatteningOption.IMPLICIT_SIGNAL_FLATTEN);
        
        if (childHids.isEmpty()) {
            return;
        }
        
        RfProject rfProject = scope.getRfProject();
        String netType = scope.getDefaultNetType(scope);
        
        RfDefElement enclosingDeclaration = scope.getDeclaration();
        CommentBlock comment = getImplicitComment(netType);
        DataType dataType = getImplicitDataType(netType);
        int hidoffset = hidOpMessage.occurrence.getOffset();
        int line = hidOpMessage.occurrence.getLine();
        
        for (IHid childHid : childHids) {
            internalAddImplicitSignalRequest(childHid, hidOpMessage.operator, scope, enclosingDeclaration, rfProject,
                    hidOpMessage.parserPath, hidoffset, line, netType, dataType, comment);
        }
    }
    
    /**
     * Same as for continuous assignments, except that every right-hand value of the alias is
     * flattened. A missing or empty list queues nothing.
     */
    static void declareImplicitsForAlias(IHidHolderConstants.OperatorRequest hidOpMessage, RfNamedElement scope) {
        ListContainer<IHidObject> values = hidOpMessage.operator.getRHValues();
        if (values == null || values.isEmpty()) {
            return;
        }
        
        RfProject rfProject = scope.getRfProject();
        String netType = scope.getDefaultNetType(scope);
        
        RfDefElement enclosingDeclaration = scope.getDeclaration();
        CommentBlock comment = getImplicitComment(netType);
        DataType dataType = getImplicitDataType(netType);
        int hidoffset = hidOpMessage.occurrence.getOffset();
        int line = hidOpMessage.occurrence.getLine();
        
        for (IHidObject value : values) {
            Set<IHid> childHids = HidUtils.flattenToHids(value, HidFlatteningOption.IMPLICIT_SIGNAL_FLATTEN);
            for (IHid childHid : childHids) {
                internalAddImplicitSignalRequest(childHid, hidOpMessage.operator, scope,
                    enclosingDeclaration, rfProject, hidOpMessage.parserPath, hidoffset, line, netType, dataType, comment);
            }
        }
    }
    
    /**
     * Bit set of every assignment qualifier, tested at once by hasOccurrence in visitOperator.
     */
    private final static long assignQualifiers = HidUtils.toQualifiersSet(
            HidOperatorQualifier.IS_DECLARATION_ASSIGN, 
            HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
            HidOperatorQualifier.IS_ALIAS,
            HidOperatorQualifier.IS_NONBLOCKING_ASSIGN, 
            HidOperatorQualifier.IS_BLOCKING_ASSIGN); 
    
    /**
     * Creates the hid holder on first use. Implicit signals for continuous assignments and aliases
     * are queued before the operator is handed to the holder.
     */
    @Override
    public HidOperator addOperator(IHidHolderConstants.OperatorRequest hidOpMessage) {
        RfHidHolder holder = internalGetHidHolder();
        if (holder == null) {
            holder = new RfHidHolder(this);
        }
        internalSetHidHolder(holder);
        
        if (hidOpMessage.operator.hasQualifier(HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER)) {
            declareImplicitsForContinuousAssign(hidOpMessage, this);
        } else if (hidOpMessage.operator.hasQualifier(HidQualifierCache.IS_ALIAS_QUALIFIER)) {
            declareImplicitsForAlias(hidOpMessage, this);
        }
        
        return holder.addOperator(hidOpMessage);
    }
    
    /**
     * Static caches shared by all holders: one DataType per effective net type and one
     * CommentBlock per raw net type, reused by every implicit field.
     */
    private static final Map<String, DataType> dataTypesByNetType = new HashMap<>();
    private static final Map<String, CommentBlock> implicitComments = new HashMap<>();
    
    /**
     * "none" is typed as a wire, while getImplicitComment keeps "none". Example: "tri" gives a
     * "logic" data type with net type "tri", created once and then served from the cache.
     */
    static DataType getImplicitDataType(String netType) {
        String impNet = "none".equals(netType) ? "wire" : netType;
        DataType dataType = dataTypesByNetType.get(impNet);
        if (dataType != null) {
            return dataType;
        }

        dataType = new DataType("logic");
        dataType.setNetType(impNet);
        dataTypesByNetType.put(impNet, dataType);

        return dataType;
    }
    
    /**
     * The comment text is "Implicit " + netType + " declaration", for example "Implicit wire
     * declaration".
     */
    static CommentBlock getImplicitComment(String netType) { 
        CommentBlock comment = implicitComments.get(netType);
        if (comment != null) {
            return comment;
        }
        
        comment = new CommentBlock(DVTStringUtil.concat("Implicit ",
                netType, " declaration"), null, -1, false);
        implicitComments.put(netType, comment);
        
        return comment;
    }
       
    /**
     * The first call copies the enclosing scope's value, asked with this holder as the requester,
     * and stores it. A holder with no enclosing scope uses "wire".
     */
    @Override
    public String getDefaultNetType(IRfNamedElement from) {
        if (defaultNetType == null) {
            RfNamedElement enclosingScope = getEnclosingScope();
            if (enclosingScope != null) {
                defaultNetType = enclosingScope.getDefaultNetType(this);
            } else {
                defaultNetType = "wire";
            }
        }
        return defaultNetType;
    }
    
    /**
     * Inherited the same way as the net type. A holder with no enclosing scope gets
     * DEFAULT_TIMESCALE.
     */
    @Override
    public HidImplicit[] getTimescale(IRfNamedElement from) {
        if (timescale == null) {
            RfNamedElement enclosingScope = getEnclosingScope();
            if (enclosingScope != null) {
                timescale = enclosingScope.getTimescale(this);
            } else {
                timescale = DEFAULT_TIMESCALE;
            }
        }
        return timescale;
    }
    
    /**
     * Two RfHidImplicit.DEFAULT_1NS entries, used when no timescale is inherited.
     */
    public static final HidImplicit[] DEFAULT_TIMESCALE = new HidImplicit[] {RfHidImplicit.DEFAULT_1NS, RfHidImplicit.DEFAULT_1NS};
    
    /**
     * With net type "wire" the result is " (using `default_nettype wire)".
     */
    protected String printUsingDefaultNettype() {
        String overrideNetType = getDefaultNetType(this);
        return DVTStringUtil.concat(" (using `default_nettype ", overrideNetType, ")");
    }
    
    /**
     * When the option bits in 96 are set and from lies inside this holder, the name can be left
     * out (bit 32 with a start scope) or replaced by the resolver's hierarchy path (bit 64).
     * Otherwise, with option 1, the enclosing names come first, except for the project. A trailing
     * "." is added when a nested scope continues the name. Example: holder "top" inside "lib",
     * option 1, called for a child, appends "lib.top.".
     */
    @Override
    protected void getQualifiedName(StringBuilder name, RfTypesResolver resolver,
                                    IRfScopeElement from, int options, RfNamedElement startScope) {
        if (IRfNamedElement.QualifiedNameOptions.contains(96, options) && DVTRfUtils.findScope(from, this, false) != null) {
            if (startScope != null && IRfNamedElement.QualifiedNameOptions.contains(32, options)) {
                return;
            }
            ElementPath path = resolver.getHierarchyPath();
            if (path != null && IRfNamedElement.QualifiedNameOptions.contains(64, options)) {
                name.append(path).append(startScope != null ? "." : "");
                return;
            }
        }
        
        if (IRfNamedElement.QualifiedNameOptions.contains(1, options)) {
            RfNamedElement parent = getEnclosingScope();
            if (parent != null && !(parent instanceof RfProject)) {
                parent.getQualifiedName(name, resolver, from, options, this);
            }
        }
        
        name.append(getName()).append(startScope == null ? "" : ".");
    }

    /**
     * Lowering is ignored; only cleanElaborationInfo resets the level to zero.
     */
    @Override
    public void setSemanticEnable(byte b) {
        if (b > semanticEnableLevel) {
            semanticEnableLevel = b;
        }
    }
    
    /**
     * Also drops parent and bind instances, so upward lookups see none until addParent and
     * addBindInstance run again.
     */
    @Override
    public void cleanElaborationInfo() {
        cleanBindInstancesAndParents();
        semanticEnableLevel = 0;
        elaborationFlags = 0;
    }
    
    public boolean getSemanticEnable() {
        if (semanticEnableLevel > 0)
            return true;
        return false;
    }
    
    @Override
    public byte getSemanticEnableRaw() {
        return semanticEnableLevel;
    }
    
    /**
     * Bits accumulate until cleanElaborationInfo clears them.
     */
    @Override
    public void setElaborationFlag(byte flag) {
        elaborationFlags |= flag;    
    }
    
    /**
     * True only when every bit of flag is set.
     */
    @Override
    public boolean hasElaborationFlag(byte flag) {
        if ((elaborationFlags & flag) == flag)
            return true;
        return false;
    }
    
    @Override
    public boolean hasMissingParameterPortList() {
        return hasMissingParameterPortList;
    }
    
    public void setMisingParameterPortList(boolean b) {
        hasMissingParameterPortList = b;
    }
    
    @Override
    public void setHasDefparams() {
        hasDefparams = true;
    }
    
    /**
     * The holder's own flag, or any local generate block that reports defparams. The
     * generate-block list may be built here by cacheElements.
     */
    @Override
    public boolean hasDefparams() {
        if (hasDefparams) {
            return true;
        }
        
        for (IRfBlockElement blockElement : getLocalGenerateBlocks()) {
            if (blockElement.hasDefparams()) {
                return true;
            }
        }
        
        return false;
    }

    public void addNonAnsiPortName(String portName) { 
        if(nonAnsiPortNames == null){
            nonAnsiPortNames = new LinkedHashSet<String>();
        }
        nonAnsiPortNames.add(portName);        
    }
    
    public boolean hasNonAnsiPortName(String portName){
        if(nonAnsiPortNames!=null && nonAnsiPortNames.contains(portName)){
            return true;
        }
        return false;
    }
    
    /**
     * Skipped while semantic checks are off. The holder's raw enable level is passed on in place
     * of scopeCompUnitType.
     */
    @Override
    protected void resolveHids(ConfigInfo cfgInfo, Set<Class<? extends IRfScopeElement>> skipScopeClasses,
                               byte scopeCompUnitType, boolean onlyStdAlias, boolean resolveLocal, boolean unknowns) throws BuildCancelException {
        if (!getSemanticEnable()) {
            return;
        }
        
        super.resolveHids(cfgInfo, skipScopeClasses, getSemanticEnableRaw(), onlyStdAlias, resolveLocal, unknowns);
    }

    /**
     * Same gate and level substitution as resolveHids.
     */
    @Override
    protected void resolveHidOperators(ConfigInfo cfgInfo, boolean processVirtualInterfacePorts, byte scopeCompUnitType,
                                       Set<Class<? extends IRfScopeElement>> skipScopeClasses) throws BuildCancelException {
        if (!getSemanticEnable()) {
            return;
        }
        super.resolveHidOperators(cfgInfo, processVirtualInterfacePorts, getSemanticEnableRaw(), skipScopeClasses);
    }
    
    /**
     * Bypasses the enable gate and forwards the caller's scopeCompUnitType. unknowns is always
     * false here.
     */
    protected void resolveHidsUnsafe(ConfigInfo cfgInfo, boolean onlyStdAlias, boolean resolveLocal,
                                     byte scopeCompUnitType, Set<Class<? extends IRfScopeElement>> skipScopeClasses) throws BuildCancelException {
        super.resolveHids(cfgInfo, skipScopeClasses, scopeCompUnitType, onlyStdAlias, resolveLocal, false);
    }

    /**
     * Bypasses the enable gate and forwards the caller's scopeCompUnitType.
     */
    protected void resolveHidOperatorsUnsafe(ConfigInfo cfgInfo, boolean processVirtualInterfacePorts, byte scopeCompUnitType,
                                             Set<Class<? extends IRfScopeElement>> skipScopeClasses) throws BuildCancelException {
        super.resolveHidOperators(cfgInfo, processVirtualInterfacePorts, scopeCompUnitType, skipScopeClasses);
    }
    
    //
    // ELAB
    //

    @Override
    public IRfInstanceElement getInstanceWithPrefix(String prefix, int options) {
        return getInstanceWithPrefix(prefix, options, 1);
    }

    @Override
    public IRfBlockElement getBlockWithPrefix(String prefix, int options) {
        return getGenerateBlockWithPrefix(prefix, options, 1);
    }

    @Override
    public IRfNamedElement getParameterWithPrefix(String prefix, int options) {
        return getParameterWithPrefix(prefix, 
                384, 
                options, 
                1);
    }

    @Override
    public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
        return getLocalMembers(RfActionBlock.class);
    }

    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String f, int option) {
        return getInstancesWithPrefix(f, option, 1);
    }

    @Override
    public Collection<? extends IRfFieldElement> getLocalSignals() {
        return getLocalMembers(RfField.class);
    }
    
    /**
     * Null is ignored. The set is compared by identity and created on first use under the holder's
     * lock.
     */
    public synchronized void addParent(IRfInstanceElement parentInstance) {
        if (parentInstance == null) {
            return;
        }
        if (parentInstances == null) {
            parentInstances = Collections.newSetFromMap(new IdentityHashMap<>());
        }
        parentInstances.add(parentInstance);
    }
    
    /**
     * Parent and bind instances that no longer have definitions are dropped before the dirty
     * members are removed.
     */
    @Override
    protected void removeDirtyElements(ParserPath path, RfProject dependentProject, 
            Map<ParserPath, Collection<RfNamedElement>> deletedElementsMap) {
        if (parentInstances != null && !parentInstances.isEmpty()) {
            removeDefunctInstances(parentInstances.iterator());
        }
        if (bindInstances != null && !bindInstances.isEmpty()) {
            removeDefunctInstances(bindInstances.values().iterator());
        }
        super.removeDirtyElements(path, dependentProject, 
                deletedElementsMap);
    }
    
    /**
     * Removes through the iterator, so for bindInstances.values() the entry leaves the map as
     * well.
     */
    private void removeDefunctInstances(Iterator<? extends IRfInstanceElement> elIt) {
        while (elIt.hasNext()) {
            IRfInstanceElement el = elIt.next();
            if (el.hasNoDefs(true)) {
                elIt.remove();
            }
        }
    }
    
    /**
     * The collections are cleared and then dropped, so users holding the set from
     * getParentScopeInstances see it empty.
     */
    public void cleanBindInstancesAndParents() {
        if (parentInstances != null) {
            parentInstances.clear();
        }
        parentInstances = null;
        
        if (bindInstances != null) {
            bindInstances.clear();
        }
        bindInstances = null;
    }

    /**
     * Only RfInstance objects are kept, keyed by name.
     */
    @Override
    public void addBindInstance(IRfInstanceElement instance) {
        if (!(instance instanceof RfInstance)) {
            return;
        }
        if (bindInstances == null) {
            bindInstances = new HashMap<>();
        }
        bindInstances.put(instance.getName(), (RfInstance) instance);
    }
    
    /**
     * Bind instances count as local members even when the holder has no others.
     */
    @Override
    public boolean hasLocalMembers() {
        boolean res = super.hasLocalMembers();
        if (res) {
            return true;
        }
        if (bindInstances != null && !bindInstances.isEmpty()) {
            return true;
        }
        return false;
    }    
    
    /**
     * tl holds the scopes already visited. Returning when this holder is in it prevents endless
     * cycles between holders and the scopes of their parent instances. When searching from a
     * compilation unit, each parent scope not yet visited is searched too, always with mode 3.
     */
    @Override
    protected <T extends RfNamedElement>
    void internalGetMembersWithPrefix(Set<IRfNamedElement> tl, Map<String, T> tMembers,
                                      Class<T> c, int applicabilityFlag, boolean fromCu, int flag, String prefix, int mode) {

        if(tl != null && tl.contains(this)){
            return;
        }
        
        super.internalGetMembersWithPrefix(tl, tMembers, c, applicabilityFlag, fromCu, flag, prefix, mode);
        if (tl != null && fromCu) {
            Set<IRfScopeElement> parents = getParentScopes();
            for (IRfScopeElement p : parents) {
                if (!tl.contains(p) && p instanceof RfNamedElement) {
                    ((RfNamedElement)p).internalGetMembersWithPrefix(tl, tMembers, c, applicabilityFlag, fromCu, flag, prefix, 3);
                }
            }
        }
    }
    
    /**
     * Looks locally first. With a visited set and fromCu, each parent scope is searched, and for a
     * generate-block parent its enclosing scopes are searched as well. Scopes already visited or
     * enclosing this holder are skipped. With topMost, only functions, generate blocks and
     * instances count. No match gives null, one gives the match, and several are combined into an
     * RfAmbiguous under the name.
     */
    @Override
    public IRfNamedElement semanticGetLocalMember(String s, IHid h,
            ParserPath p, IRfNamedElement from, Set<IRfNamedElement> tl,
            List<String> recursiveStack, boolean fromCu, boolean topMost, boolean scopeSearch) {

        IRfNamedElement result = super.semanticGetLocalMember(s, h, p, from, tl, recursiveStack, fromCu, topMost,
                scopeSearch);
        if (result != null) {
            return result;
        }
        if (tl != null && fromCu) {
            // come up all scopes to find member
            Set<IRfScopeElement> parents = getParentScopes();
            List<IRfNamedElement> foundMembers = new ArrayList<>(parents.size());

            // A parent that is not a generate block is searched once. A generate block also leads
            // to its enclosing scopes until a non-generate scope or null ends the chain.
            for (IRfScopeElement p2 : parents) {
                while (true) {
                    // Skipping scopes that enclose this holder keeps an inner holder from finding
                    // members of its own outer scope through its parent instances.
                    if (!tl.contains(p2) && !hasAsEnclosingScope(p2) && p2 instanceof IRfNamedElement) {
                        IRfNamedElement sMember = ((IRfNamedElement) p2).semanticGetLocalMember(s, h, p, null, tl,
                                recursiveStack, fromCu, topMost, scopeSearch);
                        if (topMost) {
                            if ( sMember instanceof RfFunction ||
                                    sMember instanceof RfGenerateBlock || 
                                    sMember instanceof RfInstance) {
                                // ok to leave here
                            } else {
                                sMember = null;
                            }
                        }
                        if (sMember != null) {
                            foundMembers.add(sMember);
                        }
                    }
                    if (p2 instanceof RfGenerateBlock) {
                        p2 = ((RfGenerateBlock) p2).getEnclosingScope();
                    } else {
                        break;
                    }
                    if (p2 == null) {
                        break;
                    }
                }
            }
            if (foundMembers.isEmpty()) {
                return null;
            }
            if (foundMembers.size() == 1) {
                return foundMembers.get(0);
            }
            // Only RfNamedElement matches are added; other IRfNamedElement matches are left out of
            // the result.
            RfAmbiguous ambiguous = new RfAmbiguous(s, false);
            for (IRfNamedElement sMember : foundMembers) {
                if (sMember instanceof RfNamedElement) {
                    ambiguous.addMember((RfNamedElement) sMember);
                }
            }
            return ambiguous;
        }

        return null;
    }

    /**
     * Like semanticGetLocalMember, with two differences: a result equal to from counts as not
     * found, and bind instances are checked first. The holder's own bind instances come first,
     * then those of each parent holder, and a bind instance whose class is in classSet is returned
     * at once. With fromHolder, only functions, generate blocks and instances are kept. Several
     * matches give an RfAmbiguous.
     */
    @Override
    public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classSet,
            IRfNamedElement from, Set<IRfNamedElement> mark, List<String> recursiveStack,
            boolean fromDesignUnit, boolean fromHolder, boolean skipImplicitNets, boolean forBindInstance) {
        IRfNamedElement result = super.getVisibleMemberInScope(name, classSet, from, mark, recursiveStack,
                fromDesignUnit, fromHolder, skipImplicitNets, forBindInstance);
        
        if (result != null && result != from) {
            return result;
        }
        if (mark != null && fromDesignUnit && !skipImplicitNets) {
            if (bindInstances != null) {
                IRfNamedElement bindInstance = bindInstances.get(name);
                if (bindInstance != null && bindInstance != from) {
                    // classSet.contains uses the exact runtime class, so a bind instance of a
                    // subclass not listed is not returned.
                    if (classSet == null || classSet.contains(bindInstance.getClass())) {
                        return bindInstance;
                    }
                }
            }
            // come up all scopes to find member
            
            Set<IRfScopeElement> parents = getParentScopes();
            List<IRfNamedElement> foundMembers = new ArrayList<>(parents.size());

            for (IRfScopeElement p2 : parents) {
                while (true) {
                    if (!mark.contains(p2) && !hasAsEnclosingScope(p2) && p2 instanceof IRfNamedElement) {

                        if (p2 instanceof RfInstanceHolder && ((RfInstanceHolder) p2).bindInstances != null) {
                            // also check for bind instances
                            IRfNamedElement bindInstance = ((RfInstanceHolder) p2).bindInstances.get(name);
                            if (bindInstance != null && bindInstance != from) {
                                if (classSet == null || classSet.contains(bindInstance.getClass())) {
                                    return bindInstance;
                                }
                            }
                        }
                        
                        IRfNamedElement sMember = ((IRfNamedElement) p2).getVisibleMemberInScope(name, classSet, from,
                                mark, recursiveStack, fromDesignUnit, fromHolder, skipImplicitNets, forBindInstance);
                        if (fromHolder) {
                            if ( !(sMember instanceof RfFunction ||
                                    sMember instanceof RfGenerateBlock || 
                                    sMember instanceof RfInstance) 
                                     ) {
                                sMember = null;
                            }
                        }
                        if (sMember != null && sMember != from) {
                            foundMembers.add(sMember);
                        }
                    }
                    if (p2 instanceof RfGenerateBlock) {
                        p2 = ((RfGenerateBlock) p2).getEnclosingScope();
                    } else {
                        break;
                    }
                    if (p2 == null) {
                        break;
                    }
                }
            }

            if (foundMembers.isEmpty()) {
                return null;
            }

            if (foundMembers.size() == 1) {
                return foundMembers.get(0);
            }

            RfAmbiguous ambiguous = new RfAmbiguous(name, false);
            for (IRfNamedElement sMember : foundMembers) {
                if (sMember instanceof RfNamedElement) {
                    ambiguous.addMember((RfNamedElement) sMember);
                }
            }

            return ambiguous;
        }
        return null;
    }

    
    /**
     * Builds a new identity set on each call, holding one scope per live parent instance: the bind
     * scope for bind instances, and the enclosing scope for the others. Instances with no
     * definitions and a scope equal to this holder are left out. With no parents the result is
     * Collections.emptySet(), which cannot be modified.
     */
    @NotNull
    public Set<IRfScopeElement> getParentScopes() {
        if (parentInstances != null && !parentInstances.isEmpty()) {
            synchronized (this) {
                Set<IRfScopeElement> parents = Collections.newSetFromMap(new IdentityHashMap<>(
                    OptimizedUtils.initialCapacity(parentInstances.size())));
                for (IRfInstanceElement instance : parentInstances) {
                    if (instance.hasNoDefs(true)) {
                        continue;
                    }
                    IRfScopeElement parent = null;
                    if (instance.isInstanceToBind()) {
                        parent = instance.getBindInstanceScope();
                    } else {
                        parent = instance.getEnclosingScope();
                    }
                    if (parent == this) {
                        continue;
                    }
                    parents.add(parent);
                }
                return parents;
            }
        }
        return Collections.emptySet();
    }
    
    /**
     * Returns the live set, not a copy, or null when none was ever added.
     */
    public synchronized Set<IRfInstanceElement> getParentScopeInstances() {
        return parentInstances;
    }

    public boolean isNonAnsi() {
        return nonAnsi;
    }
    
    public void setNonAnsi(boolean nonAnsi) {
        this.nonAnsi = nonAnsi;
    }
    
    public void setTimescale(HidImplicit[] timescale) { 
        this.timescale = timescale;
    }
    
    /**
     * Full builds stop after the local resolution. Incremental builds also resolve each local
     * generate block. Cancellation is rethrown, while other exceptions are logged and end the
     * loop.
     */
    @Override
    protected void resolveLocalHids(ConfigInfo cfgInfo, boolean resolveLocal) throws BuildCancelException {
        super.resolveLocalHids(cfgInfo, resolveLocal);
        if (!cfgInfo.incremental) {
            return;
        }
        ((RfProject) cfgInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).checkBuildCanceled();
        try {
            Collection<? extends IRfBlockElement> generateBlocks = getLocalGenerateBlocks();
            if (generateBlocks == null) {
                return;
            }
            for (IRfBlockElement block : generateBlocks) {
                if (block instanceof RfGenerateBlock) {
                    ((RfGenerateBlock) block).resolveLocalHids(cfgInfo, resolveLocal);
                }
            }
        } catch (BuildCancelException e) {
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Drops the caches and flags like removeDef does, and also clears the elaboration state.
     */
    @Override
    public void deepClean() {
        super.deepClean();
        hasDefparams = false;
        nonAnsiPortNames = null;
        localInstances = null;
        localGenerateBlocks = null;
        portListParameters = null;
        localElabConstants = null;
        localPorts = null;
        localPortsNoAliases = null;
        localElabConstantsAndInterfacePorts = null;
        cleanElaborationInfo();
    }
    
    /**
     * One pass over the local members, including each RfDuplicate's members and the non-predefined
     * members of type aliases and enum structs, fills all seven lists. The finally block always
     * publishes them, so an early return or exception leaves empty containers rather than nulls
     * and the getters do not rebuild again. Parameter selection reads hasMissingParameterPortList
     * at build time.
     */
    protected void cacheElements() {
        List<RfInstance> instances = new ArrayList<>();
        List<RfGenerateBlock> generateBlocks = new ArrayList<>();
        List<RfField> parameters = new ArrayList<>();
        List<RfField> elabConstants = new ArrayList<>();
        List<IRfPortElement> ports = new ArrayList<>();
        List<IRfPortElement> portsNoAliases = new ArrayList<>();
        List<IRfNamedElement> constantsAndInterfacePorts = new ArrayList<>();
        // Stays true while the elaboration constants are collected in declaration order
        boolean[] inDeclarationOrder = {true};
        try {
            DVTLinkedHashMap localMembers = getLocalMembers(true);
            if (localMembers == null) {
                return;
            }
            for (RfNamedElement member : (Iterable<RfNamedElement>) localMembers) {
                cacheElement(member, instances, generateBlocks, parameters, elabConstants, ports, portsNoAliases,
                        constantsAndInterfacePorts, hasMissingParameterPortList, inDeclarationOrder);
                if (member instanceof RfDuplicate) {
                    Collection<RfNamedElement> duplicates = member.getMembers();
                    if (duplicates != null) {
                        for (RfNamedElement duplicate : duplicates) {
                            cacheElement(duplicate, instances, generateBlocks, parameters, elabConstants, ports,
                                    portsNoAliases, constantsAndInterfacePorts, hasMissingParameterPortList,
                                    inDeclarationOrder);
                        }
                    }
                }
                if (!(member instanceof RfTypeAlias)
                        && (!(member instanceof RfStruct) || !((RfStruct) member).isEnum())) {
                    continue;
                }
                Collection<RfNamedElement> enumMembers = member.getMembers();
                if (enumMembers != null) {
                    for (RfNamedElement enumMember : enumMembers) {
                        if (!enumMember.isPredefined()) {
                            cacheElement(enumMember, instances, generateBlocks, parameters, elabConstants, ports,
                                    portsNoAliases, constantsAndInterfacePorts, hasMissingParameterPortList,
                                    inDeclarationOrder);
                        }
                    }
                }
            }
        } finally {
            // Empty lists share ListContainer.emptyContainer() instead of allocating.
            localInstances = instances.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(instances, true);
            localGenerateBlocks = generateBlocks.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(generateBlocks, true);
            portListParameters = parameters.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(parameters, true);
            localPorts = ports.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(ports, true);
            localPortsNoAliases = portsNoAliases.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(portsNoAliases, true);
            if (!elabConstants.isEmpty()) {
                // When constants arrived out of declaration order they are sorted with
                // isDeclaredBefore. Their slots in the combined list are then refilled in sorted
                // order while interface ports keep their positions. Example: combined [c2, ifPort,
                // c1] with c1 declared first becomes [c1, ifPort, c2].
                if (!inDeclarationOrder[0]) {
                    Collections.sort(elabConstants,
                            (field, otherField) -> field == otherField ? 0
                            : field.isDeclaredBefore(getRfProject(), otherField) ? -1 : 1);
                    Iterator<RfField> sorted = elabConstants.iterator();
                    // Every non-port entry of the combined list was added together with an entry
                    // of elabConstants, so the sorted iterator has exactly one constant for each
                    // slot.
                    for (int index = 0; index < constantsAndInterfacePorts.size(); index++) {
                        if (!(constantsAndInterfacePorts.get(index) instanceof IRfPortElement)) {
                            constantsAndInterfacePorts.set(index, sorted.next());
                        }
                    }
                }
                localElabConstants = OptimizedUtils.listContainerCreate(elabConstants, true);
            } else {
                localElabConstants = ListContainer.emptyContainer();
            }
            localElabConstantsAndInterfacePorts = constantsAndInterfacePorts.isEmpty() ? ListContainer.emptyContainer()
                    : OptimizedUtils.listContainerCreate(constantsAndInterfacePorts, true);
        }
    }
    
    /**
     * Sorts one member into the caller's lists. inDeclarationOrder[0] is a one-element array so
     * the caller sees it turn false as soon as a constant is not declared after the previously
     * added one.
     */
    static final void cacheElement(RfNamedElement element, List<RfInstance> instances,
            List<RfGenerateBlock> generateBlocks, List<RfField> parameters, List<RfField> elabConstants,
            List<IRfPortElement> ports, List<IRfPortElement> portsNoAliases,
            List<IRfNamedElement> constantsAndInterfacePorts, boolean missingParameterPortList,
            boolean[] inDeclarationOrder) {
        // Checks are ordered, so each member lands in the first matching branch only.
        if (element instanceof RfInstance) {
            instances.add((RfInstance) element);
        } else if (element instanceof RfGenerateBlock) {
            generateBlocks.add((RfGenerateBlock) element);
        } else if (element instanceof RfPort) {
            RfPort port = (RfPort) element;
            // Interface ports also go into the combined constants list; ports in the list of ports
            // that are not under an alias go into portsNoAliases; every port goes into ports.
            if (port.isInterfacePort()) {
                constantsAndInterfacePorts.add(port);
            }
            if (!port.isUnderAlias() && port.isInListOfPorts()) {
                portsNoAliases.add(port);
            }
            ports.add(port);
        } else if (element instanceof RfField) {
            RfField field = (RfField) element;
            // Constants that are not parameters go into both constant lists.
            if (ELUtils.isNonParameterConstant(field)) {
                if (inDeclarationOrder[0] && !elabConstants.isEmpty()) {
                    inDeclarationOrder[0] &= RfUtils.isDeclaredBefore(elabConstants.get(elabConstants.size() - 1), element);
                }
                elabConstants.add(field);
                constantsAndInterfacePorts.add(field);
            } else if (ELUtils.hasParameterFieldKind(field) && !field.isSpecParam()) {
                // Parameter kinds other than specparams are always elaboration constants, but only
                // those ELUtils accepts as elaborable go into portListParameters.
                if (ELUtils.isElaborableParameter(field, missingParameterPortList)) {
                    parameters.add(field);
                }
                if (inDeclarationOrder[0] && !elabConstants.isEmpty()) {
                    inDeclarationOrder[0] &= RfUtils.isDeclaredBefore(elabConstants.get(elabConstants.size() - 1), element);
                }
                elabConstants.add(field);
                constantsAndInterfacePorts.add(field);
            }
        } else if (element instanceof RfDuplicate) {
            // A duplicate under an enum contributes its first RfField, and only when that field is
            // a non-parameter constant.
            RfDuplicate duplicate = (RfDuplicate) element;
            RfNamedElement enclosingScope = element.getEnclosingScope();
            if (enclosingScope instanceof RfStruct && ((RfStruct) enclosingScope).isEnum()) {
                RfField firstMember = duplicate.getFirstMember(RfField.class);
                if (firstMember != null && ELUtils.isNonParameterConstant(firstMember)) {
                    if (inDeclarationOrder[0] && !elabConstants.isEmpty()) {
                        inDeclarationOrder[0] &= RfUtils.isDeclaredBefore(elabConstants.get(elabConstants.size() - 1), firstMember);
                    }
                    elabConstants.add(firstMember);
                    constantsAndInterfacePorts.add(firstMember);
                }
            }
        }
    }
    
    /**
     * Double-checked lazy build: the first getter on any cache builds all of them under the
     * holder's lock.
     */
    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstances() {
        if (localInstances != null) {
            return OptimizedUtils.listContainerToList(localInstances, false);
        }
        synchronized (this) {
            if (localInstances == null) {
                cacheElements();
            }
        }
        return OptimizedUtils.listContainerToList(localInstances, false);
    }
    
    @Override
    public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
        if (localGenerateBlocks != null) {
            return OptimizedUtils.listContainerToList(localGenerateBlocks, false);
        }
        synchronized (this) {
            if (localGenerateBlocks == null) {
                cacheElements();
            }
        }
        return OptimizedUtils.listContainerToList(localGenerateBlocks, false);
    }
    
    @Override
    public List<IRfPortElement> getLocalPorts() {
        if (localPorts != null) {
            return OptimizedUtils.listContainerToList(localPorts, false);
        }
        synchronized (this) {
            if (localPorts == null) {
                cacheElements();
            }
        }
        return OptimizedUtils.listContainerToList(localPorts, false);
    }
    
    @Override
    public List<IRfNamedElement> getLocalElabConstantsAndInterfacePorts() {
        if (localElabConstantsAndInterfacePorts != null) {
            return OptimizedUtils.listContainerToList(localElabConstantsAndInterfacePorts, false);
        }
        synchronized (this) {
            if (localElabConstantsAndInterfacePorts == null) {
                cacheElements();
            }
        }
        return OptimizedUtils.listContainerToList(localElabConstantsAndInterfacePorts, false);
    }
    
    @Override
    public List<IRfPortElement> getLocalPortsNoAliases() {
        if (localPortsNoAliases != null) {
            return OptimizedUtils.listContainerToList(localPortsNoAliases, false);
        }
        synchronized (this) {
            if (localPortsNoAliases == null) {
                cacheElements();
            }
        }
        return OptimizedUtils.listContainerToList(localPortsNoAliases, false);
    }
    
    @Override
    public List<RfField> getPortListParameters() {
        if (portListParameters != null) {
            return OptimizedUtils.listContainerToList(portListParameters, false);
        }
        synchronized (this) {
            if (portListParameters == null) {
                cacheElements();
            }
        }
        return OptimizedUtils.listContainerToList(portListParameters, false);
    }
    
    @Override
    public List<RfField> getLocalElabConstants() {
        // The only getter here whose result is wrapped as unmodifiable.
        if (localElabConstants == null) {
            synchronized (this) {
                if (localElabConstants == null) {
                    cacheElements();
                }
            }
        }
        return OptimizedUtils.listContainerToUnmodifiableList(localElabConstants);
    }
    
    /**
     * Evaluates the constants of inner scopes in list order. The map holds the specialization's
     * values, this holder's values and an empty case-sensitive value set per inner holder, added
     * just before that holder evaluates. A holder can therefore use the values of holders
     * evaluated earlier.
     */
    @Override
    public void elaborateInnerScopesConstans(ELParamValues values, ELInstance instance, ELManager manager) {
        List innerScopes = getInnerScopesWithConstants();
        if (innerScopes.isEmpty()) {
            return;
        }
        IdentityHashMap valuesByScope = new IdentityHashMap<>(innerScopes.size() + 1);
        if (instance.getSpecialization().getParamValuesByElement() != null) {
            valuesByScope.putAll(instance.getSpecialization().getParamValuesByElement());
        }
        valuesByScope.put(this, values);
        for (IRfInnerConstantsHolder holder : (List<IRfInnerConstantsHolder>) innerScopes) {
            valuesByScope.put(holder, ELParamValues.createEmpty(true));
            holder.evaluateLocalConstants(instance.getPath(), manager, valuesByScope);
        }
        // The map is local to this call, so removing this holder's entry has no effect visible to
        // callers.
        valuesByScope.remove(this);
    }
    
    /**
     * Returns null without touching the cache when there are no defparams.
     */
    @Override
    public final List<HidOperatorWrapper> collectDefparams(boolean markElaborated,
            ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> cache) {
        if (!hasDefparams()) {
            return null;
        }
        return collectDefparams(this, markElaborated, cache);
    }
    
    @Override
    public Map<String, HidOperatorWrapper> collectDefaultValueAssigns(boolean caseSensitive, boolean markElaborated,
            ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> cache) {
        return collectDefaultValueAssigns(this, caseSensitive, markElaborated, cache);
    }
    
    /**
     * Runs only at hid evaluation level 3, and once per holder until the flags are cleared. The
     * flag is checked again under the lock, so two threads do not both elaborate. The enclosing
     * library's constants are elaborated first, then each imported package's constants, and flag 2
     * is set last.
     */
    @Override
    public void elaborateImportedPackages(ELManager manager) {
        if (manager.getHidEvalLevel() != 3) {
            return;
        }
        if (hasElaborationFlag((byte) 2)) {
            return;
        }
        synchronized (this) {
            if (hasElaborationFlag((byte) 2)) {
                return;
            }
            RfLibrary enclosingLibrary = getEnclosingLibrary();
            if (enclosingLibrary != null) {
                enclosingLibrary.elaborateConstants(manager);
            }
            Set importedPackages = elabGetAllImportedPackages();
            if (importedPackages != null && !importedPackages.isEmpty()) {
                for (IRfNamedElement importedPackage : (Set<IRfNamedElement>) importedPackages) {
                    if (importedPackage instanceof IRfConstantsHolderElement) {
                        ((IRfConstantsHolderElement) importedPackage).elaborateConstants(manager);
                    }
                }
            }
            setElaborationFlag((byte) 2);
        }
    }
    
    /**
     * Skipped while semantic checks are off or without a project. A fresh ConfigInfo carries the
     * width-check context and the hid-resolution setting, and resolution runs with resolveLocal
     * and unknowns both true.
     */
    @Override
    public void resolveHidsFromElaboration(ELWidthCheckContext context, boolean onlyStdAlias, boolean hidResolution,
            byte scopeCompUnitType) throws BuildCancelException {
        if (!getSemanticEnable()) {
            return;
        }
        RfProject rfProject = getRfProject();
        if (rfProject == null) {
            return;
        }
        ConfigInfo cfgInfo = new ConfigInfo(false, rfProject, getEnclosingLibrary(), false, rfProject.getToolCompat());
        cfgInfo.setWidthCheckContext(context);
        cfgInfo.setElabHidResolution(hidResolution);
        internalResolveHidsFromElaboration(this, onlyStdAlias, scopeCompUnitType, cfgInfo);
    }
    
    /**
     * Cancellation is rethrown; any other failure is logged so one holder does not stop the
     * elaboration of others.
     */
    protected static void internalResolveHidsFromElaboration(RfNamedElement element, boolean onlyStdAlias,
            byte scopeCompUnitType, ConfigInfo cfgInfo) throws BuildCancelException {
        try {
            element.resolveHids(cfgInfo, RfLibrary.ELAB_SKIPPED_MEMBERS, scopeCompUnitType, onlyStdAlias, true, true);
        } catch (BuildCancelException e) {
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Same gating and ConfigInfo setup as resolveHidsFromElaboration, with forceRebuild and unused
     * tracking taken from the two flags.
     */
    @Override
    public void resolveOperatorsFromElaboration(boolean operatorResolution, boolean operatorChecks,
            ELWidthCheckContext context, boolean processVirtualInterfacePorts, byte scopeCompUnitType)
            throws BuildCancelException {
        if (!getSemanticEnable()) {
            return;
        }
        RfProject rfProject = getRfProject();
        if (rfProject == null) {
            return;
        }
        ConfigInfo cfgInfo = new ConfigInfo(false, rfProject, getEnclosingLibrary(), false, rfProject.getToolCompat());
        cfgInfo.setWidthCheckContext(context);
        // as RfPackage and RfLibrary set them: the width checks are skipped (unused tracking) when
        // disabled, and the filtered (exact) width strategy follows the elaboration's setting
        cfgInfo.setForceRebuild(operatorResolution);
        cfgInfo.setUnusedTracking(operatorChecks);
        internalResolveOperatorsFromElaboration(this, processVirtualInterfacePorts, scopeCompUnitType, cfgInfo);
    }
    
    protected static void internalResolveOperatorsFromElaboration(RfNamedElement element,
            boolean processVirtualInterfacePorts, byte scopeCompUnitType, ConfigInfo cfgInfo)
            throws BuildCancelException {
        try {
            element.resolveHidOperators(cfgInfo, processVirtualInterfacePorts, scopeCompUnitType,
                    RfLibrary.ELAB_SKIPPED_MEMBERS);
        } catch (BuildCancelException e) {
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * The ConfigInfo is marked for local elaboration resolution and resolveLocal is false.
     */
    protected static void resolveLocalHidsForElaboration(ELWidthCheckContext context, RfNamedElement element)
            throws BuildCancelException {
        try {
            RfProject rfProject = element.getRfProject();
            if (rfProject == null) {
                return;
            }
            ConfigInfo cfgInfo = new ConfigInfo(false, rfProject, element.getEnclosingLibrary(), false,
                    rfProject.getToolCompat());
            cfgInfo.setElabLocalResolution(true);
            cfgInfo.setWidthCheckContext(context);
            element.resolveLocalHids(cfgInfo, false);
        } catch (BuildCancelException e) {
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Only queues a request; internalAddImplicitSignal later creates the field. Null hids and null
     * net types are ignored, as are pattern keys, hids with a parent hid, and potential method
     * calls.
     */
    protected static final void internalAddImplicitSignalRequest(IHid hid, HidOperator operator, RfNamedElement scope,
            RfDefElement enclosingDeclaration, RfProject rfProject, ParserPath path, int offset, int line,
            String netType, DataType dataType, CommentBlock comment) {
        if (hid == null || netType == null) {
            return;
        }
        if (hid.hasOccurrence(HidQualifierCache.PATTERN_KEY_QUALIFIER)) {
            return;
        }
        if (hid.getParentHid() == null && !hid.isPotentialMethodCall()) {
            // system names are never implicit signals
            if (hid.getName().startsWith("$")) {
                return;
            }
            rfProject.addImplicitSignalRequest(new RfImplicitSignalRequest(hid, operator, scope, enclosingDeclaration,
                    path, offset, line, netType, dataType, comment));
        }
    }
    
    /**
     * Binds the hid to an existing member that still has definitions, setting
     * IS_WITH_IMPLICIT_SIGNAL_QUALIFIER only when that member is itself an implicit signal field.
     * Otherwise it creates the field, adds it to the scope and attaches a field declaration under
     * the scope's declaration or file. request.scopeDeclaration must not be null, since its file
     * is read below.
     */
    protected static final void internalAddImplicitSignal(RfImplicitSignalRequest request, RfProject rfProject) {
        if (request == null || rfProject == null) {
            return;
        }
        RfNamedElement scope = request.scope;
        IHid hid = request.signalHid;
        String name = hid.getName();
        String netType = request.defaultNettype;
        HidOperator operator = request.assignOrPortConnection;
        DataType dataType = request.implicitType;
        IRfNamedElement existing = scope.semanticGetMember(name, hid, null, scope, null,
                Collections.newSetFromMap(new IdentityHashMap<>()), Arrays.asList(name), true, true, false);
        if (existing != null && !existing.hasNoDefs(true)) {
            if (HidUtils.isHid(hid)) {
                ((Hid) hid).setElement(existing);
            }
            // The qualifier is removed first and set again only for an implicit field, so an
            // operator rebound to an ordinary member loses it.
            operator.removeQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER);
            if (!(existing instanceof RfErrorImplicitField) && existing instanceof RfField
                    && ((RfField) existing).isImplicitSignal()) {
                operator.addQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER);
            }
            return;
        }
        
        boolean escaped = hid.isEscaped();
        RfField field;
        // With `default_nettype none` the field is an RfErrorImplicitField and the operator gets
        // no implicit-signal qualifier.
        if ("none".equals(netType)) {
            field = new RfErrorImplicitField(name, escaped, dataType, 1, 8388608);
        } else {
            field = new RfField(name, escaped, dataType, 1, 8388608, null);
            operator.addQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER);
        }
        scope.addMember(field);
        
        int line = request.line;
        int offset = request.offset;
        ParserPath path = request.actualFilePath;
        RfDefElement enclosingDeclaration = request.scopeDeclaration;
        CommentBlock comment = request.comment;
        // The hid's own occurrence, when present, replaces the request's offset and line, and the
        // field takes the hid's macro zone.
        if (hid instanceof RfHid) {
            RfHid rfHid = (RfHid) hid;
            field.setMacroZone(rfHid.getMacroZone());
            rfHid.setElement(field);
            HidOccurrence occurrence = rfHid.getOccurrence();
            if (occurrence != null) {
                offset = occurrence.getOffset();
                line = occurrence.getLine();
            }
        }
        
        LineInfo location = new LineInfo(line, offset, -1);
        RfFileDef defFile = enclosingDeclaration.getDefFile();
        // The enclosing declaration's file is reused when it has the same path. Otherwise the file
        // definition is looked up by path, and when none exists no declaration is added.
        RfFileDef fileDef = defFile != null && path.equals(defFile.getParserPath()) ? defFile
                : rfProject.getFileDefUsingParserPath(path);
        if (fileDef != null) {
            RfDefElement fieldDef = new RfFieldDef(fileDef, name, location, location, comment, null,
                    request.scopeDeclaration != null && request.scopeDeclaration.isInsideEncrypted());
            // An equal existing declaration under the parent is reused so repeated builds do not
            // duplicate declarations.
            RfDefElement parentDef = defFile == fileDef ? enclosingDeclaration : fileDef;
            RfDefElement existingDef = parentDef.findDefElement(fieldDef);
            if (existingDef != null) {
                fieldDef = existingDef;
            }
            parentDef.addChild(field.addDeclaration(fieldDef));
        }
    }
    
    /**
     * Computed once per element per cache: walks the element's hid holder and keeps each operator
     * qualified as a defparam assignment, wrapped with the visitor's current parser path. With
     * markElaborated each is also marked elaborated. An empty result is stored as
     * Collections.emptyList().
     */
    protected static List<HidOperatorWrapper> collectDefparams(RfNamedElement element, boolean markElaborated,
            ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> cache) {
        return cache.computeIfAbsent(element, key -> {
            List<HidOperatorWrapper> defparams = OptimizedUtils.createOptimizedList(2);
            RfHidHolder hidHolder = element.getHidHolder();
            if (hidHolder != null) {
                hidHolder.visitHidObject(null, new HidOperatorVisitor(null, null, true) {
                    @Override
                    public boolean visit(HidOperator operator) {
                        if (!operator.hasQualifier(HidQualifierCache.IS_DEFPARAM_ASSIGN_QUALIFIER)) {
                            return true;
                        }
                        if (markElaborated) {
                            operator.addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
                        }
                        defparams.add(HidOperatorWrapper.of(operator, parserPath));
                        return true;
                    }
                });
            }
            return defparams != null && !defparams.isEmpty() ? defparams : Collections.emptyList();
        });
    }
    
    /**
     * Computed once per design per cache from the element's sorted assigns, keyed by target name,
     * lowercased when not case-sensitive. A later assign to the same key replaces the wrapper but
     * keeps the key's first position in the LinkedHashMap. Targets that are not hids are skipped.
     * Non-RfNamedElement designs and empty lists give Collections.emptyMap().
     */
    protected static Map<String, HidOperatorWrapper> collectDefaultValueAssigns(IRfDesignElement design,
            boolean caseSensitive, boolean markElaborated,
            ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> cache) {
        return cache.computeIfAbsent(design, key -> {
            if (!(design instanceof RfNamedElement)) {
                return Collections.emptyMap();
            }
            List sortedAssigns = ((RfNamedElement) design).getSortedAssignsToComputeConstants(false);
            if (sortedAssigns == null || sortedAssigns.isEmpty()) {
                return Collections.emptyMap();
            }
            Map<String, HidOperatorWrapper> assigns = new LinkedHashMap<>(sortedAssigns.size());
            for (HidOperatorWrapper wrapper : (List<HidOperatorWrapper>) sortedAssigns) {
                HidOperator operator = wrapper.hidObject;
                IHidObject target = operator.getLHValue();
                String name = target instanceof IHid ? ((IHid) target).getName() : null;
                if (name == null) {
                    continue;
                }
                if (markElaborated) {
                    operator.addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
                }
                assigns.put(caseSensitive ? name : name.toLowerCase(), wrapper);
            }
            return assigns.isEmpty() ? Collections.emptyMap() : assigns;
        });
    }
    
    /**
     * Records flag for each hid's root element in checks. When the flag includes WRITE and a
     * target scope is known, it also records a driver or action block. It then reports ports
     * driven or read against their direction. Example: an increment passes READ | WRITE, so a
     * written input port is reported and the output-read branch is not reached.
     */
    private static final void recordUsage(
            final RfProject project, 
            Object targetScope, 
            HidAccess targetSelect,
            RfNamedElement scope,
            Map<IRfNamedElement, UnusedCheck> checks,
            Collection<IHid> hids,
            int flag, 
            boolean declarationAssign,
            ParserPath path,
            boolean lint) {
        if (hids == null || hids.isEmpty()) {
            return;
        }
        
        // write looks at WRITE only; WEAK_WRITE alone is stored but records no drivers or port
        // errors.
        boolean write = hasBits(flag, WRITE);
        boolean ansiRead = hasBits(flag, READ);
        
        for (IHid next : hids) {
            IHid hid = next;
            
            // Implicit hids count only when they are identifiers.
            if (next instanceof RfHidImplicit) {
                RfHidImplicit rhi = (RfHidImplicit) next;
                if (!rhi.isID()) {
                    continue;
                }
            }
            IRfNamedElement element = hid.getElement();
            if (element instanceof RfFunction && 
                    ((RfFunction)element).isConstructor()) {
                continue;
            }
            
            // actualHid is the object recorded as driver: the select for select targets, otherwise
            // the hid itself.
            boolean isWholeChildUsed = false;
            IHidObject actualHid = targetSelect != null ? targetSelect : hid;
            
            IHid child = null;
            // Climbs to the parent hid, stopping at "local" access (kind 2) when the hid resolves,
            // or at kind-3 access with an element and SECONDARY_SCOPE_QUALIFIER. A step taken
            // marks that the root is read through a member.
            while ((child = hid.getParentHid()) != null ) {
                HidAccess parentAccess = ((Hid)hid).getParentAccess();
                if ((parentAccess.getAccessKind() == 2 && 
                            "local".equals(child.getName())) ?
                        (hid.getElement() != null) : 
                        (parentAccess.getAccessKind() == 3 && 
                            hid.getElement() != null && ((Hid)hid).hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER))) {
                    break;
                }
                hid = child;
                isWholeChildUsed = true;
            }
            // Implicit hids are looked up by name in scope. A port found this way drops the target
            // scope, so no driver is recorded for it.
            if (hid instanceof RfHid) {
                element = hid.getElement();
            } else if (hid instanceof RfHidImplicit && scope != null) {
                element = scope.semanticGetMember(hid.getName(),  
                    hid, null, scope, null, true, true, false);
                if (element instanceof RfPort) {
                    targetScope = null;
                }
                // With an occurrence target scope, an implicit hid is replaced by a hid built by
                // STransformer for the looked-up element, so drivers can be compared as hid
                // objects.
                if (targetScope instanceof HidOccurrence) {
                    // stand-in hid carrying the assignment occurrence
                    actualHid = STransformer.makeStandInHid(hid.getName(), element, (HidOccurrence)targetScope, 0L);
                }
            }
            // Declaration assignments that write parameters or type parameters are not usage.
            if (null == element || 
                    (declarationAssign && write && (element instanceof RfField) 
                        && (((RfField)element).isParameter() || ((RfField)element).isTypeParameter()))) {
                continue;
            }
            
            UnusedCheck usageChecks = checks.get(element);    
            if (usageChecks==null) {
                usageChecks = new UnusedCheck(flag);
                checks.put(element, usageChecks);
            }
            
            // Bits accumulate: the old mask OR flag, plus READ when the root was reached through a
            // member.
            int prev = usageChecks.getUsage();
            prev |= flag;
            if (isWholeChildUsed) {
                prev |= READ;
            }
            if (write && targetScope != null) {
                boolean isImplicitHid = hid instanceof RfHidImplicit;
                boolean isClockingElement = scope instanceof IRfClockingBlockElement;
                // Continuous drivers (occurrence target, outside clocking blocks, for non-implicit
                // hids or implicit nets) go to recordDriver. Everything else goes to
                // recordActionBlock.
                if (targetScope instanceof HidOccurrence && !isClockingElement && (!isImplicitHid || 
                        (element instanceof RfField && ((RfField) element).isNet()))) {
                    usageChecks.recordDriver(actualHid, lint);
                } else {
                    usageChecks.recordActionBlock(targetScope, actualHid);
                }
            }
            usageChecks.setUsage(prev);            
            
            // Port direction checks follow only for ports, and not for nature attribute hids.
            if (!(element instanceof RfPort)) continue;
            if (next.hasOccurrence(HidQualifierCache.NATURE_ATTR_QUALIFIER
                    | HidQualifierCache.POTENTIAL_NATURE_ATTR_QUALIFIER)) {
                continue;
            }
            RfPort port = (RfPort) element; 
            // a member written through a modport is driven as the modport's port
            if (write && next.getElement() instanceof RfModportPort) {
                // The direction check then uses the modport port's direction.
                port = (RfModportPort) next.getElement();
            }
            
            // Writing an input port without a user-defined nettype reports PORT_CONNECTION with
            // severity 1. A net input is first marked setCoerceInout. The clocking-block form also
            // names the port's enclosing scope.
            if (write && port.isInput() && !port.hasUserDefinedNetType(false)) {
                if (port.isNet()) {
                    port.setCoerceInout();
                }
                
                HidOccurrence targetOccurrence = targetScope instanceof HidOperatorOccurrence ? 
                        ((HidOperatorOccurrence) targetScope) : hid.getOccurrence();
                
                // Without an occurrence or a file path nothing is reported, though the coercion
                // above has already happened.
                if (targetOccurrence == null || path == null) {
                    continue;
                }
                
                int line = targetOccurrence.getLine();
                int startOffset = next.getOffset();
                String portName = port.getName();
                int endOffset = startOffset + portName.length();
                Map<String, Object> details = null;
                
                if (scope instanceof IRfClockingBlockElement && next.hasOccurrence(HidQualifierCache.HIDDEN)) {
                    project.addSemanticError(1, 
                            "PORT_CONNECTION: Cannot drive input port ''{1}.{0}'' using output clocking item", port.getLibPkgScope(), 
                                startOffset, endOffset, details, line, path, element.getName(), element.getEnclosingScope());                    
                } else {
                    project.addSemanticError(1, 
                            "PORT_CONNECTION: Cannot drive input port ''{0}''", port.getLibPkgScope(), 
                                startOffset, endOffset, details, line, path, portName);                    
                }
            } else if (ansiRead && port.isOutput() && port.isNet() && 
                    (!(scope instanceof RfPropertySequence) && !(scope instanceof RfAssertExpect))) {
                
                // Reading an output net outside property/sequence and assert/expect scopes marks
                // it setCoerceInout and reports OUTPUT_PORT_READ with severity 2.
                port.setCoerceInout();
                HidOccurrence targetOccurrence = targetScope instanceof HidOperatorOccurrence ? 
                        ((HidOperatorOccurrence) targetScope) : hid.getOccurrence();
                
                if (targetOccurrence == null || path == null) {
                    continue;
                }
                
                int line = targetOccurrence.getLine();
                int startOffset = next.getOffset();
                String portName = port.getName();
                int endOffset = startOffset + portName.length();
                Map<String, Object> details = null;
                
                if (scope instanceof IRfClockingBlockElement && next.hasOccurrence(HidQualifierCache.HIDDEN)) {
                    project.addSemanticError(2, "OUTPUT_PORT_READ: Reading from output port ''{1}.{0}'' using input clocking item is not recommended",
                        port.getLibPkgScope(), startOffset, endOffset, details, line, path, element.getName(), element.getEnclosingScope());                    
                } else {
                    project.addSemanticError(2, "OUTPUT_PORT_READ: Reading from output port ''{0}'' is not recommended",
                            port.getLibPkgScope(), startOffset, endOffset, details, line, path, portName);                    
                }
            }
        }
    }

    /**
     * Runs the checks without a linting callback.
     */
    protected void checkUnused(RfProject rfProject, boolean avoidShallowCompiled) throws BuildCancelException {
        checkUnused(rfProject, avoidShallowCompiled, null);
    }
    
    /**
     * Runs the unused/driver lint for this holder unless semantic checks are off, it is
     * shallow-compiled, or it is precompiled and avoidShallowCompiled is set. Every stage writes
     * into one identity map, and the stages run in order: read/write visitor, instance port
     * connections, read visitor, then one report per local field. Any exception is logged and ends
     * the checks for this holder.
     */
    public void checkUnused(RfProject rfProject, boolean avoidShallowCompiled, ILintingInstanceHolderCallback callback) throws BuildCancelException {
        if (!getSemanticEnable()) return;
        if (isShallowCompiled()) {
            return;
        }
        if (isPrecompiledDB() && avoidShallowCompiled) {
            return;
        }
        
        rfProject.checkBuildCanceled();
        
        LibraryPackageScope pkgScope = this.getLibPkgScope();

        try {
            // Keyed by identity so distinct elements with equal names or equals() keep separate
            // records.
            Map<IRfNamedElement, UnusedCheck> temp = new IdentityHashMap<>();
            
            List<RfField> fields = getLocalMembers(RfField.class);
            List<RfPort> ports = getLocalMembers(RfPort.class);            
            
            RTLChecksUtil sequentialChecks = new RTLChecksUtil();            
            
            // With dependencies, the visitor sees the holder's own objects plus only the
            // dependency elements inside other scope members; without them, every member is
            // visited.
            Set<IRfNamedElement> dependencies = getAllDepencies(rfProject, ports, fields);
            if ((fields != null && !fields.isEmpty()) || (ports != null && !ports.isEmpty())) {
                if(dependencies == null || dependencies.isEmpty()) {
                    visitHidObject(rfProject, new SignalReadWriteVisitor(rfProject, temp, pkgScope, sequentialChecks, callback));
                }else {
                    visitHidObjectWithDependencies(rfProject, new SignalReadWriteVisitor(rfProject, temp, pkgScope, sequentialChecks, callback), dependencies);
                }
            }
            
            // Includes instances inside nested generate blocks.
            List<RfInstance> instances = new ArrayList<>();
            collectInstances(this, instances);

            // A dot-star connection on an instance whose design is missing or an error hides which
            // signals it uses. The never-used, never-read and never-written reports are then
            // skipped for all fields.
            boolean hasDotStar = false;
            
            for (RfInstance instance: instances) {                
                rfProject.checkBuildCanceled();
                if (callback != null) {
                    callback.notifyCheckAlive();
                }
                
                IRfDesignElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(instance));
                if (design == null || design instanceof ErrorDesignElement) {
                    List<IHidOperator> connections = PortConnectionOperatorVisitor.getPortConnections(instance, true);
                    if (connections != null && !connections.isEmpty()) {
                        for (IHidOperator o : connections) {
                            if (PortConnectionUtils.isDotStarConnected(o)) {
                                hasDotStar = true;
                                break;
                            }
                        }
                    }
                }
                
                // Each port of the instance maps to the local signals connected to it. Instances
                // without a resolved declaration or file path are skipped.
                Map<IRfPortElement, Set<TCConnSignal>> ports2Nets = DesignUtils.mapInstancePortConnections(DesignUtils.DesignRequest.of(instance), new HashMap<>(), 
                        ignoreImplicitsFlattening);
                if (ports2Nets == null || ports2Nets.isEmpty()) {
                    continue;
                }
                
                // Instances inside a generate block never record drivers.
                boolean localInstance = instance.getEnclosingScope(RfGenerateBlock.class) != null;
                
                RfDefElement declaration = instance.getDeclaration();
                if (declaration == null) {
                    continue;
                }

                ParserPath path = declaration.getParserPath();
                if (path == null) {
                    continue;
                }
                
                for (Map.Entry<IRfPortElement, Set<TCConnSignal>> entry : ports2Nets.entrySet()) {
                    Set<TCConnSignal> hids = entry.getValue();
                    if (hids == null || hids.isEmpty()) {
                        continue;
                    }

                    IRfPortElement port = entry.getKey();
                    for (TCConnSignal s : hids) {
                        IRfNamedElement curFieldElement = null;
                        boolean isWholeChildUsed = false;
                        boolean isTargetSelect = false;
                        // Hid connections climb every parent hid to the root element. Other
                        // connection objects are looked up as a local field by name and treated as
                        // selects.
                        if (s.object instanceof RfHid) {
                            IHid assocHid = s.getHid();
                            IHid child = null;
                            while ((child = assocHid.getParentHid()) != null ) {
                                assocHid = child;
                                isWholeChildUsed = true;
                            }
                            curFieldElement = assocHid.getElement();
                        } else {
                            curFieldElement = getLocalMember(RfField.class, s.getName(), true);
                            isTargetSelect = true;
                        }
                        if (curFieldElement == null) {
                            continue;
                        }

                        // A record that is already exactly READ | WRITE changes only for output
                        // ports, which can still add drivers.
                        UnusedCheck oldCheck = temp.get(curFieldElement);
                        if (oldCheck != null && 
                            oldCheck.getUsage() == (READ | WRITE) && 
                            !port.isOutput()) {
                            continue;
                        }
                    
                        // A signal reached through a member counts as fully used.
                        if (isWholeChildUsed) {
                            if (oldCheck == null) {
                                temp.put(curFieldElement, new UnusedCheck(READ | WRITE));
                            } else {
                                oldCheck.setUsage(READ | WRITE);
                            }
                            continue;
                        }
                        
                        // A signal feeding a sub-instance input counts as read, marked
                        // connectedInput. Fields typed by an interface or modport count as fully
                        // used. An existing record with WRITE is widened to READ | WRITE.
                        if (port.isInput()) {
                            if (oldCheck == null) {
                                if (curFieldElement instanceof RfField) {
                                    IRfNamedElement type = ((RfField)curFieldElement).internalGetTransientAssociatedType();
                                    if (type instanceof RfInterface || type instanceof RfModport) {
                                        temp.put(curFieldElement, new UnusedCheck(READ | WRITE));    
                                    }else{
                                        temp.put(curFieldElement, new UnusedCheck(READ, false, true));
                                    }
                                }
                            } else {
                                if (hasUsage(oldCheck, WRITE)) {
                                    oldCheck.setUsage(READ | WRITE);
                                }
                            }
                            continue;
                        }

                        // Inout and interface ports make the signal fully used.
                        if (port.isInout() || port.isInterfacePort()) {
                            if (oldCheck == null) {
                                temp.put(curFieldElement, new UnusedCheck(READ | WRITE));    
                            } else {
                                oldCheck.setUsage(READ | WRITE);
                            }
                            continue;
                        }
                        
                        // concurrentLhs is the connected object unless it is an operator. It is
                        // the driver recorded for output connections.
                        IHidObject concurrentLhs = !HidUtils.isOperator(s.object) ? s.object : null;
                        // A local input port driven by a sub-instance output gets
                        // DRIVEN_INPUT_PORT as its whole mask.
                        if (curFieldElement instanceof RfPort && ((RfPort)curFieldElement).isInput() 
                                && !((RfPort)curFieldElement).hasUserDefinedNetType(false)) {
                            if (oldCheck == null) {
                                temp.put(curFieldElement, new UnusedCheck(DRIVEN_INPUT_PORT));
                            } else {
                                oldCheck.setUsage(DRIVEN_INPUT_PORT);
                            }
                            continue;
                        }
                        
                        // A new record from an output connection is WRITE with connectedOutput,
                        // and its driver is recorded unless the instance is inside a generate
                        // block or the port is a ref port. Select connections record a hid built
                        // by STransformer with a dummy occurrence.
                        if (oldCheck == null) {
                            if (curFieldElement instanceof RfField) {
                                IRfNamedElement type = ((RfField)curFieldElement)
                                        .internalGetTransientAssociatedType();
                                if (type instanceof RfInterface || type instanceof RfModport) {
                                    temp.put(curFieldElement, new UnusedCheck(READ | WRITE));
                                } else {
                                    UnusedCheck newCheck = new UnusedCheck(WRITE, true, false);
                                    if (!localInstance && !port.isRef()) {
                                        if (concurrentLhs == null && isTargetSelect) {
                                            concurrentLhs = STransformer.makeStandInHid(
                                                s.getName(), curFieldElement, 
                                                    HidOccurrence.DUMMY_OCCURRENCE, 0L);
                                        }
                                        newCheck.recordDriver(concurrentLhs, callback != null);
                                    }
                                    
                                    temp.put(curFieldElement, newCheck);
                                }
                            }
                        } else if (hasUsage(oldCheck, READ) && !hasUsage(oldCheck, WRITE)) {
                            // A read-only record is replaced by a READ | WRITE record that keeps
                            // connectedInput and records this driver. Any driver data of the old
                            // record is not carried over.
                            UnusedCheck newCheck = new UnusedCheck(READ | WRITE, 
                                    true, oldCheck.connectedInput);
                            
                            if (!localInstance && !port.isRef()) {
                                if (concurrentLhs == null && isTargetSelect) { 
                                    concurrentLhs = STransformer.makeStandInHid(
                                        s.getName(), curFieldElement, 
                                            HidOccurrence.DUMMY_OCCURRENCE, 0L);
                                }
                                newCheck.recordDriver(concurrentLhs, callback != null);
                            }
                                
                            temp.put(curFieldElement, newCheck);
                        } else if (hasUsage(oldCheck, WRITE) && 
                                !localInstance && !port.isRef()) {
                            
                            if (concurrentLhs == null && isTargetSelect) {
                                concurrentLhs = STransformer.makeStandInHid(
                                    s.getName(), curFieldElement, 
                                        HidOccurrence.DUMMY_OCCURRENCE, 0L);
                            }
                            // An existing write gets one more driver, which feeds the
                            // multiple-driver check.
                            oldCheck.recordDriver(concurrentLhs, callback != null);
                        }
                    }
                }
            }
            
            // The read visitor runs after the connection pass, so its widening of write-only
            // records sees writes from connections as well.
            if((fields != null && !fields.isEmpty()) || (ports != null && !ports.isEmpty())) {
                if(dependencies == null || dependencies.isEmpty()) {
                    visitHidObject(rfProject, new SignalReadVisitor(rfProject, temp, this, callback));
                }else {
                    visitHidObjectWithDependencies(rfProject, new SignalReadVisitor(rfProject, temp, this, callback), dependencies);

                }
            }
            
            if (fields != null && !fields.isEmpty()) {
                
                // temsp collects the type names used by fields other than type parameters. A type
                // parameter named there counts as used and is not reported.
                Set<String> temsp = new HashSet<>();
                
                for(RfField field:fields){
                    if (field.isTypeParameter()) {
                        continue;
                    }
                    
                    DataType dt = field.getDataType();
                    if (dt != null && dt.getType() != null && !dt.getType().isEmpty()) {
                        temsp.add(dt.getType());
                    }
                }
                
                for(RfField field:fields){
                    if (field.isTypeParameter() && temsp.contains(field.getName())) {
                        continue;
                    }
                    // The callback sees every field that reportUnusedField sees, before the
                    // built-in report.
                    if(callback != null) {
                        callback.lintingCheckUnused(rfProject, field, temp, hasDotStar, pkgScope);
                    }
                    reportUnusedField(rfProject, field, temp, hasDotStar, pkgScope); 
                }                
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Union, in first-seen order, of the dependencies found for each port and each field.
     */
    protected Set<IRfNamedElement> getAllDepencies(RfProject rfProject, List<RfPort> ports, List<RfField> fields){
        Set<IRfNamedElement> dependecies = new LinkedHashSet<>();
        if(ports != null && !ports.isEmpty()) {
            for (RfPort port : ports) {
                dependecies.addAll(SearchDependencyContainer.findDependencies(port, rfProject, false, false, false, true));
            }
        }
        
        if(fields != null && !fields.isEmpty()) {
            for (RfField field : fields) {
                dependecies.addAll(SearchDependencyContainer.findDependencies(field, rfProject, false, false, false, true));
            }
        }     
        return dependecies;
    }
    
    /**
     * Visits the hid objects of this scope and of its members; members that hold scopes outside 
     * the dependencies are only visited for the dependency elements they contain.
     */
    protected boolean visitHidObjectWithDependencies(IRfSingleLangProject project, IHidVisitor<?> visitor, Set<IRfNamedElement> dependencies) {
        // Errors are logged rather than thrown so one failing member does not stop the walk; the
        // method then still returns true. Cancellation exceptions are rethrown. endScope runs in
        // finally, so the visitor's scope state is closed even on failure.
        try {
            visitor.setScope(this);
            if (hasHidObjects() && !getHidHolder().visitHidObject(project, visitor)) {
                return false;
            }
            Collection<? extends RfNamedElement> members = getMembers();
            
            if (members != null) {
                for (RfNamedElement m : members) {
                    // Duplicates are expanded into their members, and predefined functions without
                    // definitions are skipped.
                    Collection<RfNamedElement> toVisit = m instanceof RfDuplicate ? ((RfDuplicate) m).getMembers(false,
                            false) : Collections.singleton(m);
                    for (RfNamedElement dm : toVisit) {
                        if (dm instanceof RfPredefinedFunction && dm.hasNoDefs(false)) {
                            continue;
                        }
                        
                        // The test looks at the outer member m. A scope-like member holder that is
                        // not itself a dependency is walked only to find dependency elements,
                        // whose hid objects are visited. Descent stops at each such element.
                        if(dependencies != null 
                           && !dependencies.contains(m) 
                           && IncrementalDeltaContainer.scopeElementClasses.contains(m.getClass())
                           && m instanceof RfMembersHolder) {
                            
                            dm.accept(project instanceof RfProject? (RfProject) project: getRfProject(), new IRfNamedElementVisitor() {

                                @Override
                                public boolean visit(RfNamedElement el) {
                                    if(el instanceof RfDuplicate) {
                                        ((RfDuplicate) el).getMembers(false, false).forEach(this::visit);
                                        return false;
                                    }
                                    if(dependencies.contains(el)) {
                                        el.visitHidObject(project, visitor);
                                        return false;
                                    }
                                    return true;
                                }
                            });
                        } else {
                            dm.visitHidObject(project, visitor);
                        }
                    }
                }   
            }
        } catch (BuildCancelException | OperationCanceledException | 
                ElementFromCursorDetectionException bce) {
            throw bce;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            visitor.endScope(this);
        }
        return true;
    }

    /**
     * Reports at most one usage problem (never used, never read or never written) and then at most
     * one driver problem for a field. The range is the declaration start plus the name length. It
     * returns true when something was reported.
     */
    private boolean reportUnusedField(RfProject rfProject, RfField field, Map<IRfNamedElement, UnusedCheck> temp, 
            boolean hasDotStar, LibraryPackageScope pkgScope) {
        RfDefElement declaration = field.getDeclaration();
        if (declaration == null || declaration.isInsideEncrypted()) {
            return false;
        }
        
        String fieldName = field.getName();
        int start = declaration.getStartOffset();
        int length = fieldName.length();
        int end = start + length;
        Map<String, Object> data = new HashMap<>(4);
        data.put("QUICKFIX_ELEMENT_NAME", fieldName);

        // Events, covergroup-typed fields, non-ANSI implicit ports and ports of raw kind 3 are
        // never reported.
        if (field.isEvent() || field.getAssociatedType(6 | RfTypesResolver.ResolveOptions.RETURN_FIELD_IF_UNRESOLVED) instanceof RfCovergroup) {
            return false;
        }
        
        if ((field instanceof IRfPortElement) && ((IRfPortElement)field).isNonANSIImplicitPort()) {
            return false;
        }
        
        if (field instanceof RfPort && ((RfPort)field).getRawPortKind() == 3) {
            return false;
        }
        
        // A port with no record of its own uses the first record found among its alias children,
        // then among its alias parents.
        UnusedCheck usage = temp.get(field);
        
        if (usage == null && (field instanceof RfPort)) {
            Set<RfPort> aliases = ((RfPort) field).getAliasChildren();
            if (aliases!=null && !aliases.isEmpty()) {
                for (RfPort alias: aliases) {
                    if ((usage = temp.get(alias)) != null) {
                        break;
                    }
                }                    
            }
        }
        
        if (usage == null && (field instanceof RfPort)) {
            Set<RfPort> aliases = ((RfPort) field).getAliasParents();
            if (aliases!=null && !aliases.isEmpty()) {
                for (RfPort alias: aliases) {
                    if ((usage = temp.get(alias)) != null) {
                        break;
                    }
                }                    
            }
        }
        
        boolean hasIssues = false;
        
        if (!hasDotStar) {
            // A missing record means the field was never touched. Plain signals, not parameters or
            // ports, also get quick-fix kind 48.
            if (usage==null) {
                if (!field.isParameter() && !(field instanceof RfPort) && !field.isTypeParameter()) {
                    data.put("QUICKFIX_KIND", 48);
                }
                // Parameters and type parameters use the parameter wording.
                String message = !field.isParameter() && !field.isTypeParameter() ?
                        "SIGNAL_NEVER_USED: Signal ''{0}'' is never used" :
                        "PARAMETER_NEVER_USED: Parameter ''{0}'' is never used";
                rfProject.addSemanticError(2, message, 
                        pkgScope, start, end, data, declaration.getStartLine(), declaration.getParserPath(), 
                            fieldName);
                hasIssues = true;
            } else if (!hasUsage(usage, DRIVEN_INPUT_PORT) && 
                    !hasUsage(usage, READ) &&
                    (!(field instanceof RfPort) || !field.isOutput())) {
                // Never read: no READ and no DRIVEN_INPUT_PORT bit, and the field is not an output
                // port. The message names a sub-instance output connection when the record came
                // from one.
                String message = "SIGNAL_NEVER_READ: Signal ''{0}'' is never read";
                if (usage.connectedOutput) {
                    message = "SIGNAL_NEVER_READ: Signal ''{0}'' is never read (connected to sub-instance output port)";
                }                    
                if (field.isImplicitSignal()) {
                    data.put("QUICKFIX_KIND", 47);
                }
                rfProject.addSemanticError(2, message, 
                        pkgScope, start, end, data, declaration.getStartLine(), declaration.getParserPath(), 
                            fieldName);
                hasIssues = true;
            } else if (!hasUsage(usage, DRIVEN_INPUT_PORT) && 
                    !hasUsage(usage, WRITE) &&  
                    !hasUsage(usage, WEAK_WRITE) && 
                    (!(field instanceof RfPort) || (!field.isInput() && !((RfPort) field).isInterfacePort())) &&
                    !field.isParameter() && !field.isTypeParameter()) {
                // Never written: no WRITE, WEAK_WRITE or DRIVEN_INPUT_PORT bit, the field is
                // neither an input port nor an interface port, and it is not a parameter.
                String message = "SIGNAL_NEVER_WRITTEN: Signal ''{0}'' is never written";
                if (usage.connectedInput) {
                    message = "SIGNAL_NEVER_WRITTEN: Signal ''{0}'' is never written (connected to sub-instance input port)";
                }                    
                if (field.isImplicitSignal()) {
                    data.put("QUICKFIX_KIND", 47);
                }
                rfProject.addSemanticError(2, message, 
                        pkgScope, start, end, data, declaration.getStartLine(), declaration.getParserPath(), 
                            fieldName);
                hasIssues = true;
            }            
        }
        
        // Without a record there is nothing to check for drivers.
        if (usage == null) {
            return hasIssues;
        }

        if (field.isNet()) {
            // Nets with more than one driver are reported, except for ports that are not outputs.
            if (usage.driverCount > 1 && (!(field instanceof RfPort) || field.isOutput())) {
                // The type is resolved through list types and then through chains of nettype
                // aliases that have no resolution function. It ends at the last such alias, or at
                // the first alias with a function.
                IRfNamedElement type = field.getResolvedType(true);
                while (type instanceof IRfListType) {
                    type = ((IRfListType) type).getResolvedType(true);
                }
                while (type instanceof RfNetTypeAlias && !((RfNetTypeAlias) type).hasResolutionFunction()) {
                    IRfNamedElement newType = ((RfNetTypeAlias) type).getResolvedType(true);
                    if (newType instanceof RfNetTypeAlias) {
                        type = newType;
                    } else {
                        break;
                    }
                }
                boolean noResolutionFunction = type instanceof RfNetTypeAlias && !((RfNetTypeAlias)type).hasResolutionFunction();
                
                // Severity 1 when the final alias lacks a resolution function, otherwise 2. The
                // nettype name is the second message argument, and it is empty for other types.
                int severity = noResolutionFunction ? 1 : 2;
                String message = noResolutionFunction ? 
                        "SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers (user-defined nettype ''{1}'' does not have a resolution function)" :
                            "SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers";
                
                if (severity == 2 && (type instanceof RfNetTypeAlias)) {
                     message = "SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers (user-defined nettype ''{1}'' has a resolution function)";    
                }
                
                rfProject.addSemanticError(severity, message, pkgScope, start, end, 
                        data, declaration.getStartLine(), declaration.getParserPath(), fieldName, 
                            type instanceof RfNetTypeAlias ? type.getName() : ""); 
                return true;
            }
        } else if (!field.isGenvar() && !field.hasUserDefinedNetType(false)) {
            // For variables (not genvars, no user nettype) only the first matching conflict is
            // reported, checked in this order: mixed continuous/procedural writes, more than one
            // continuous driver, then writes in two always blocks.
            if (usage.hasConflict) {
                rfProject.addSemanticError(1,
                        "ILLEGAL_VARIABLE_ASSIGNMENTS: Variable ''{0}'' written by both continuous and procedural assignments",
                        pkgScope, start, end, data, declaration.getStartLine(), declaration.getParserPath(), fieldName);
                return true;
            }
            if (usage.driverCount > 1) {
                rfProject.addSemanticError(1,
                        "ILLEGAL_VARIABLE_ASSIGNMENTS: Variable ''{0}'' written by more than one continuous assignment",
                        pkgScope, start, end, data, declaration.getStartLine(), declaration.getParserPath(), fieldName);
                return true;
            }
            if (usage.conflictingBlock != null) {
                String alwaysName = null;
                // Any enhanced block that is neither always_comb nor always_ff is named
                // always_latch.
                if (usage.conflictingBlock.isAlwaysComb()) {
                    alwaysName = "always_comb";
                } else if (usage.conflictingBlock.isAlwaysFf()) {
                    alwaysName = "always_ff";
                } else {
                    alwaysName = "always_latch";
                }
                rfProject.addSemanticError(1,
                        "ILLEGAL_VARIABLE_ASSIGNMENTS: Variable ''{0}'' written in more than one {1} block",
                        pkgScope, start, end, data, declaration.getStartLine(), declaration.getParserPath(), fieldName,
                        alwaysName);
                return true;
            }
        }
        
        return hasIssues;
    }
    
    /**
     * Collects RfInstance members of rootScope and, recursively, of every generate block below it.
     */
    private static void collectInstances(RfNamedElement rootScope, List<RfInstance> collected) {
        List<RfInstance> instances = rootScope.getLocalMembers(RfInstance.class);
        if (instances != null && !instances.isEmpty()) {
            collected.addAll(instances);
        }
        
        List<RfGenerateBlock> generateBlocks = rootScope.getLocalMembers(RfGenerateBlock.class);
        if (generateBlocks != null && !generateBlocks.isEmpty()) {
            for (RfGenerateBlock rfgb: generateBlocks) {
                collectInstances(rfgb, collected);
            }
        }
    }
    
    /**
     * True only when every bit of flag is set: hasBits(5, READ) is true, hasBits(4, READ | WRITE)
     * is false.
     */
    private static boolean hasBits(int value, int flag) {
        if ((value & flag) == flag)
            return true;
        return false;
        
    }
    
    private static boolean hasUsage(UnusedCheck usage, int flag){
        return hasBits(usage.getUsage(), flag);
    }

    /**
     * With initial set, only initial blocks are returned. Otherwise every action block is
     * returned, plus one always block built for each clocking block. The result is null when
     * nothing qualifies.
     */
    @Override
    public List<IRfActionBlockElement> xGetExecBlocks(HidOperator operator, HidOperator eventControl,
            boolean initial, XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        DVTLinkedHashMap<String, RfNamedElement> allMembers = getLocalMembers(true); 
        if (allMembers == null || allMembers.isEmpty()) {
            return null;
        }
        
        List<IRfActionBlockElement> execBlocks = new ArrayList<>();
        for (RfNamedElement member : allMembers.values()) {
            if (member instanceof IRfActionBlockElement) {
                IRfActionBlockElement ab = (IRfActionBlockElement) member;
                if (initial) {
                    if (ab.isInitial()) {
                        execBlocks.add(ab);
                    }
                } else {
                    execBlocks.add(ab);
                }
            }
            // A clocking block whose block cannot be built is left out.
            if (!initial && member instanceof RfClockingBlock) {
                RfActionBlock ab = createClockingBlock ((RfClockingBlock) member, instHolder, guardian);
                if (ab != null) {
                    execBlocks.add(ab);
                }
            }
        }
        if (execBlocks.isEmpty()) {
            return null;
        }
        return execBlocks;
    }
    
    /**
     * Returns a two-element array, index 0 the default input skew and index 1 the default output
     * skew, found in the block's default-skew operators. A later default skew overwrites an
     * earlier one, and a missing skew stays null.
     */
    private HidOperator[] getClockingOperators(RfClockingBlock clockingBlock) {
        RfHidHolder hidHolder = clockingBlock.getHidHolder();
        if (hidHolder == null) {
            return new HidOperator[2];
        }
        
        HidOperator[] result = new HidOperator[2];
        hidHolder.visitHidObject(null, new HidOperatorVisitor(null, false) {
            
            @Override
            public boolean visit(HidOperator operator) {
                if (!((IRfHidOperatorLayer) operator).isClockingDefaultSkew()) {
                    return true;
                }
                
                IHidObject lh = operator.getLHValue();
                if (!(lh instanceof IRfHidOperatorLayer)) {
                    return true;
                }
                
                IRfHidOperatorLayer skew = (IRfHidOperatorLayer) lh;
                // An input-output skew fills both slots, each only when its part has the expected
                // kind.
                if (skew.isClockingInputSkew()) {
                    result[0] = (HidOperator) skew;
                } else if (skew.isClockingOutputSkew()) {
                    result[1] = (HidOperator) skew;
                } else if (skew.isClockingInputOutputSkew()) {
                    IHidObject inputSkew = skew.getLHValue();
                    if (inputSkew instanceof IRfHidOperatorLayer && ((IRfHidOperatorLayer) inputSkew).isClockingInputSkew()) {
                        result[0] = (HidOperator) inputSkew;
                    }
                    IHidObject outputSkew = skew.getFirstRHValue();
                    if (outputSkew instanceof IRfHidOperatorLayer && ((IRfHidOperatorLayer) outputSkew).isClockingOutputSkew()) {
                        result[1] = (HidOperator) outputSkew;
                    }
                }
                
                return true;
            }
        });
        
        return result;
    }
    
    /**
     * Classifies the clocking event. An OR of several events gives "or", and a single OR item is
     * unwrapped. A bare hid gives "edge", and posedge, negedge and edge operators give their own
     * kind. Anything else is logged through the guardian and gives null.
     */
    private HidImplicit getClockingEventImplicit(HidOperator eventControl, 
            RfClockingBlock clockingBlock, IHidEvaluationGuardian guardian) {
        
        IHidObject eventExpression = eventControl.getLHValue();
        if (eventExpression instanceof HidOperator && ((HidOperator)eventExpression).isEventControlOR()) {
            ListContainer<IHidObject> previous = ((HidOperator) eventExpression).getRHValues();
            if (previous == null || previous.isEmpty()) {
                guardian.logError("Incorrect clocking event control", clockingBlock.getDeclaration());
                return null;
            } 
            if (previous.size() > 1) {
                // multiple events + or -> use 'or'
                return STransformer.makeStandInImplicit("or", 161);
            }
            eventExpression = previous.get(0);
        }
        
        if (eventExpression instanceof Hid) {
            return STransformer.makeStandInImplicit("edge", 73);
        }
        
        if (!(eventExpression instanceof HidOperator)) {
            guardian.logError("Invalid clocking event");
            return null;
        }
        
        if (((IRfHidOperatorLayer) eventExpression).isPosedgeEvent()) {
            return STransformer.makeStandInImplicit("posedge", 169);
        }
        
        if (((IRfHidOperatorLayer) eventExpression).isNegedgeEvent()) {
            return STransformer.makeStandInImplicit("negedge", 151);
        }
        
        if (((IRfHidOperatorLayer) eventExpression).isEdgeEvent()) {
            return STransformer.makeStandInImplicit("edge", 73);
        }
        
        guardian.logError("Invalid clocking event", clockingBlock.getDeclaration());
        return null;
    }
    
    /**
     * Builds an always block named "<clocking name>" with the clocking block's event control. It
     * registers an event value holder under the clocking event name and adds the operator that
     * triggers it. It then adds one sampling assign per input port and one driving assign per
     * output port, each with inout ports taking both.
     */
    private RfActionBlock createClockingBlock(RfClockingBlock clockingBlock, XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        if (instHolder == null) {
            return null;
        }

        // No block is built without an instance holder or an event control.
        HidOperator eventControl = clockingBlock.xGetEventControlEq();
        if (eventControl == null) {
            return null;
        }
        
        RfDefElement declaration = clockingBlock.getDeclaration();
        ParserPath path = declaration.getParserPath();
        LineInfo location = declaration.getStartInfo();
        
        boolean encrypted = clockingBlock.getHidHolder() != null 
                && clockingBlock.getHidHolder().isInsideEncrypted();

        String actionBlockName = DVTStringUtil.concat("<", clockingBlock.getName(), ">");
        RfActionBlock actionBlock = new RfNamedActionBlock(actionBlockName, false, 
            IRfActionBlockElement.BlockQualifier.ALWAYS.value(), this, null, 0, false);
        
        RfActionBlockDef actionBlockDef = new RfActionBlockDef(declaration.getDefFile(), 
                actionBlockName, location, location, null, null, declaration.isInsideEncrypted());            

        actionBlock.addDeclaration(
            actionBlockDef);
        // The hid holder must exist before operators are added.
        actionBlock.getOrCreateHidHolder();

        HidOperatorOccurrence occurrence = eventControl.getOccurrence();
        actionBlock.addOperator(IHidHolderConstants.OperatorRequest.of(eventControl, path, occurrence, encrypted));

        // Each added operator gets offset +1, +2, ... after the event control's offset, so the
        // operators keep distinct positions. With ports in and out, the trigger is at +1, in at +2
        // and out at +3.
        int offsetInEventControl = 1;
        String eventIdName = XUtils.makeCbEventName((IRfNamedElement) clockingBlock);
        XValueHolderFactory factory = instHolder.getFactory(); 
        XValueHolder.XEventValueHolder eventHolder = new XValueHolder.XEventValueHolder(factory, 
                XNamedElement.create(new RfPredefinedEventType(), null), instHolder, instHolder);
        // The event holder is stored under the generated event name so later lookups by that name
        // find it.
        instHolder.putValueDirectly(eventIdName, eventHolder);

        HidOperatorOccurrence occurrence2 = new HidOperatorOccurrence(
                   occurrence.getOffset() + offsetInEventControl++, occurrence.getVirtualOffset(),
                   occurrence.getLine(), occurrence.getQualifiers(), null);
        HidOperator eventProcedure = XUtils.createOperator(498,
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, DVTStringUtil.concat("->>", 
                        eventIdName), occurrence2, HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER, 
                        new XUtils.IXEvaluateBody() {
                            @Override
                            public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator hidEvaluator,
                                    BitVectorContext bvCtx, IHidEvaluationGuardian evaluationGuardian) {
                                // The trigger schedules the event holder's resolution in the
                                // Observed region instead of acting right away, and the body
                                // itself returns ILLEGAL.
                                factory.schedule(XSimRegion.XRegionKind.Observed, () -> eventHolder.resolveNamedElement());
                                
                                return ELParamValueScope.ILLEGAL;
                            }

                            @Override
                            public int getVirtualOffset2() {
                                return eventControl.getUsageIndex();
                            }
                        });

        try {
            List<RfModportPort> ports = clockingBlock.getLocalMembers(RfModportPort.class);
            if (ports == null || ports.isEmpty()) {
                return actionBlock;
            }

            for (RfModportPort port : ports) {
                if (port.hasNoDefs(true)) {
                    continue;
                }

                // Any port whose assign cannot be built makes the whole block null.
                if (port.isInput()) {
                    if (!addClockingInputAssign(actionBlock, port, clockingBlock, occurrence, offsetInEventControl++, 
                            instHolder, guardian)) {
                        return null;
                    }
                } else if (port.isOutput()) {
                    if (!addClockingOutputAssign(actionBlock, port, clockingBlock, occurrence, offsetInEventControl++, 
                            instHolder, guardian)) {
                        return null;
                    }
                } else if (port.isInout()) {
                    if (!addClockingInputAssign(actionBlock, port, clockingBlock, occurrence, offsetInEventControl++, 
                            instHolder, guardian)) {
                        return null;
                    }
                    if (!addClockingOutputAssign(actionBlock, port, clockingBlock, occurrence, offsetInEventControl++, 
                            instHolder, guardian)) {
                        return null;
                    }
                }
            }
            return actionBlock;
        } finally {
            // The trigger operator is added last, after the port assigns, so it follows them in
            // the block, and it is added even when the method returns null.
            actionBlock.addOperator(
                IHidHolderConstants.OperatorRequest.of(eventProcedure, path, eventProcedure.getOccurrence(), encrypted));
        }
    }
    
    /**
     * Adds to the block an assign that copies the value sampled for an input port into the port
     * name, qualified by the clocking block. The copy runs in the Observed region. The sampled
     * value must already be registered by makeClockingInputOperator; otherwise the error is logged
     * and false is returned.
     */
    private boolean addClockingInputAssign(RfActionBlock actionBlock, RfModportPort port, 
            RfClockingBlock clockingBlock, HidOperatorOccurrence eventOccurrence, int offsetInEventControl,
            XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        
        String ugName = port.getName();
        // Ports that also drive are named through XUtils.makeInPortName, so their input side has a
        // name distinct from the output side.
        String eventFieldName = port.isInout() || port.isOutput() ? 
                XUtils.makeInPortName(ugName) : ugName;
        
        RfDefElement portDeclaration = port.getDeclaration();
        ParserPath path = portDeclaration.getParserPath();
        int startOffset = portDeclaration.getStartOffset();
        int startLine = portDeclaration.getStartLine();
        
        String valueId = XUtils.makeDirectionName(true, clockingBlock, ugName);
        IELParamValue value = instHolder.getValueDirectly(valueId);
        if (value == null) {
            guardian.logError(DVTStringUtil.concat("Could not find value for port ", ugName, " of clocking block ", 
                    clockingBlock.getNameAndEnclosing()), portDeclaration);
            return false;
        }
        
        IRfNamedElement element = value.getElement();
        if (element == null) {
            guardian.logError(DVTStringUtil.concat("Could not find delayed input element of port ", ugName, 
                    " of clocking block ", clockingBlock.getNameAndEnclosing()), portDeclaration);
            return false;
        }
        
        RfDefElement clockingDeclaration = clockingBlock.getDeclaration();
        HidOccurrence eventHidOccurrence = new HidOccurrence(startOffset, -1, startLine, 0L, null);
        RfHid eventHid = STransformer.makeStandInHid(eventFieldName, port, eventHidOccurrence, 0L);
        
        HidOccurrence clockingOccurrence = new HidOccurrence(clockingDeclaration.getStartOffset(), -1, 
                clockingDeclaration.getStartLine(), 0L, null);
        // Builds the access from the clocking block name to the port hid, linking the port hid to
        // its clocking scope.
        STransformer.makeStandInAccess(STransformer.makeStandInHid(clockingBlock.getName(),
                clockingBlock, clockingOccurrence, 0L), eventHid, 0);
        
        RfHid dataHid = STransformer.makeStandInHid(valueId, element, eventHidOccurrence, 0L);
        
        HidOperatorOccurrence occurrence = new HidOperatorOccurrence(
                eventOccurrence.getOffset() + offsetInEventControl, 
                eventOccurrence.getVirtualOffset(),
                eventOccurrence.getLine(), 0L, null);
        
        // Blocking "=" from the sampled value into the port hid, wrapped by HidEvalCenter as a
        // region assign in the Observed region.
        RfHidOperator assignOperator = STransformer.makeStandInOperator(
                eventHid, 
                Collections.singletonList((IHidObject) dataHid), 
                498, 
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                "=",
                occurrence, 
                HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER);
        
        actionBlock.addOperator(
            IHidHolderConstants.OperatorRequest.of(HidEvalCenter.INSTANCE.createRegionNonBlockingAssign(
                    XSimRegion.XRegionKind.Observed, assignOperator), path, occurrence, false));
        
        return true;
    }
    
    /**
     * Copies the event control and turns the copy into a ternary with the given circuit object and
     * delay expression as right-hand values. It is marked as a controlled nonblocking assign. The
     * left-hand event is replaced by a unary operator of the declared eventKind over the signal. A
     * non-RfHidOperator event control gives null.
     */
    private HidOperator makeDelayedEventOperator(HidImplicit eventKind, HidOperator eventControl, 
            IHidObject circuitObject, IHidObject delayExpression) {
        if (!(eventControl instanceof RfHidOperator)) {
            return null;
        }
        
        RfHidOperator newEv = (RfHidOperator) eventControl.hidObjectCopy();
        newEv.setOperatorKind(IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR);
        newEv.addRHValue(circuitObject, false);
        newEv.addRHValue(delayExpression, false);
        newEv.addQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
        
        IHidObject lhs = newEv.getLHValue();
        boolean hasMultipleEvents = false;
        // With an OR list only its first event is used, and it is wrapped again in an OR of just
        // that one event.
        if (lhs instanceof HidOperator && ((HidOperator)lhs).isEventControlOR()) {
            lhs = ((HidOperator)lhs).getFirstRHValue();
            hasMultipleEvents = true;
        }
        
        if (lhs instanceof HidOperator && ((HidOperator)lhs).isAnyEdgeEvent()) {
            lhs = ((HidOperator)lhs).getLHValue();
        }
        
        // Instead of the real edge, use the declared edge.
        RfHidOperator eventOp = STransformer.makeStandInOperator(lhs, 
            Collections.<IHidObject>emptyList(), eventKind.getType(), IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
            eventKind.getName(),
            newEv.getOccurrence(), 0L);
        
        if (hasMultipleEvents) {
            eventOp = STransformer.makeStandInOperator(
                    STransformer.makeStandInImplicit(",", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id), 
                    Collections.singleton((IHidObject) eventOp), IHidOperatorConstants.OperatorType.EVENT_CONTROL_OR.id,
                    IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, ",",
                    newEv.getOccurrence(), 0L);
        }
        
        newEv.setLHValue(eventOp);
        return newEv;
    }

    /**
     * Splits a skew into [edge, delay]. A unary skew with an implicit operand gives [edge, null],
     * and any other unary skew gives [null, operand]. A binary skew with an implicit left side and
     * an operator right side gives both. Any other form, or null, gives null.
     */
    private IHidObject[] splitDelayOperands(HidOperator controlDelay) {
        if (controlDelay == null) {
            return null;
        }
        
        if (controlDelay.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
            return controlDelay.getLHValue() instanceof HidImplicit ? 
                    new IHidObject[] { controlDelay.getLHValue(), null } :
                        new IHidObject[] { null, controlDelay.getLHValue() };
        }
        
        if (controlDelay.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
            IHidObject lhs = controlDelay.getLHValue();
            IHidObject rhs = controlDelay.getFirstRHValue(); 
            
            if (lhs instanceof HidImplicit && rhs instanceof RfHidOperator) {
                return new IHidObject[] {controlDelay.getLHValue(), controlDelay.getFirstRHValue()};
            }
        }
        
        return null;
    }
    
    /**
     * Adds a nonblocking "<=" from the port hid, qualified by the clocking block, into the
     * registered output value, run in the ReNBA region. The value must already be registered by
     * makeClockingOutputOperator; otherwise false is returned.
     */
    private boolean addClockingOutputAssign(RfActionBlock actionBlock, RfModportPort port, RfClockingBlock clockingBlock, HidOperatorOccurrence eventControlOccurrence,
            int offsetInEventControl, XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        String ugName = port.getName();
        // Ports that also read are named through XUtils.makeOutPortName.
        String eventFieldName = port.isInout() || port.isOutput() ? 
                XUtils.makeOutPortName(ugName) : ugName;
        
        RfDefElement portDeclaration = port.getDeclaration();
        ParserPath path = portDeclaration.getParserPath();
        int startOffset = portDeclaration.getStartOffset();
        int startLine = portDeclaration.getStartLine();
        
        HidOccurrence eventOccurrence = new HidOccurrence(startOffset, -1, startLine, 0L, null);
        RfHid outPortHid = STransformer.makeStandInHid(eventFieldName, port, eventOccurrence, 0L);
        STransformer.makeStandInAccess(STransformer.makeStandInHid(clockingBlock.getName(),
                clockingBlock, eventOccurrence, 0L), outPortHid, 0);
        
        String valueId = XUtils.makeDirectionName(false, clockingBlock, ugName);
        IELParamValue value = instHolder.getValueDirectly(valueId);
        if (value == null) {
            guardian.logError(DVTStringUtil.concat("Could not find value for port ", ugName, " of clocking block ", 
                    clockingBlock.getNameAndEnclosing()), portDeclaration);
            return false;
        }
        
        IRfNamedElement element = value.getElement();
        if (element == null) {
            guardian.logError(DVTStringUtil.concat("Could not find delayed input element of port ", ugName, 
                    " of clocking block ", clockingBlock.getNameAndEnclosing()), portDeclaration);
            return false;
        }
        
        RfHid dataHid = STransformer.makeStandInHid(valueId, element, eventOccurrence, 0L);
        
        HidOperatorOccurrence occurrence = new HidOperatorOccurrence(
                eventControlOccurrence.getOffset() + offsetInEventControl, 
                eventControlOccurrence.getVirtualOffset(),
                eventControlOccurrence.getLine(), 0L, null);
        
        RfHidOperator assignOperator = STransformer.makeStandInOperator(
                dataHid, 
                Collections.singletonList((IHidObject) outPortHid), 
                498, 
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                "<=",
                occurrence, 
                HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER);
        
        actionBlock.addOperator(
            IHidHolderConstants.OperatorRequest.of(HidEvalCenter.INSTANCE.createRegionNonBlockingAssign(
                    XSimRegion.XRegionKind.ReNBA, assignOperator), path, occurrence, false));
        
        return true;        
    }
    
    /**
     * Adds the equivalent assigns for every clocking block in this holder. Along the way it
     * registers, in instHolder, the per-port values that createClockingBlock later looks up.
     */
    @Override
    public void xCollectClockingEqAssigns(List<IHidOperator> eqAssigns,
            XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        DVTLinkedHashMap<String, RfNamedElement> allMembers = getLocalMembers(true); 
        if (allMembers == null || allMembers.isEmpty()) {
            return;
        }
        
        for (RfNamedElement member : allMembers.values()) {
            if (!(member instanceof RfClockingBlock)) {
                continue;
            }
            
            collectClockingAssigns(eqAssigns, (RfClockingBlock) member, instHolder, guardian);
        }
    }
    
    /**
     * Blocks without ports or without an event control are skipped. Input ports get a sampling
     * assign, while output and inout ports get both a sampling and a driving assign. Default skews
     * apply unless a port has none and uses its own.
     */
    private void collectClockingAssigns(List<IHidOperator> eqAssigns, RfClockingBlock clockingBlock, 
            XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        List<RfModportPort> ports = clockingBlock.getLocalMembers(RfModportPort.class);
        if (ports == null || ports.isEmpty()) {
            return;
        }
        
        HidOperator eventControl = clockingBlock.xGetEventControlEq();
        if (eventControl == null) {
            return;
        }
        
        HidOperator[] defaultClockingOps = getClockingOperators(clockingBlock);
        // May be null after an error is logged. An edge skew is then compared against null.
        HidImplicit eventKind = getClockingEventImplicit(eventControl, clockingBlock, guardian);
        
        for (RfModportPort port: ports) {
            if (port.hasNoDefs(true)) {
                continue;
            }
            
            if (port.isInput()) {
                IHidOperator hidOp = makeClockingInputOperator(port, clockingBlock, eventKind,
                    defaultClockingOps[0], instHolder, guardian);
                if (hidOp != null) {
                    eqAssigns.add(hidOp);
                }
            } else if (port.isOutput()) {
                IHidOperator inputAssign = makeClockingInputOperator(port, clockingBlock, eventKind, 
                    defaultClockingOps[0], instHolder, guardian);
                if (inputAssign != null) {
                    eqAssigns.add(inputAssign);
                }
                IHidOperator outputAssign = makeClockingOutputOperator(port, clockingBlock, eventKind, 
                    defaultClockingOps[1], instHolder, guardian);
                if (outputAssign != null) {
                    eqAssigns.add(outputAssign);
                }
            } else if (port.isInout()) {
                IHidOperator inputAssign = makeClockingInputOperator(port, clockingBlock, eventKind, 
                    defaultClockingOps[0], instHolder, guardian);
                if (inputAssign != null) {
                    eqAssigns.add(inputAssign);
                }
                IHidOperator outputAssign = makeClockingOutputOperator(port, clockingBlock, 
                        eventKind, defaultClockingOps[1], instHolder, guardian);
                if (outputAssign != null) {
                    eqAssigns.add(outputAssign);
                }
            }
        }
    }
    
    /**
     * Creates a field for the port's sampled value, registers its value holder in instHolder and
     * returns an assign from the port expression into that field. How the assign is scheduled
     * depends on the skew: Preponed region by default, a plain assign for a zero delay, and a
     * delayed assign otherwise. A skew edge that differs from the clocking event gives an
     * event-controlled assign, allowed only without a delay or with 1step.
     */
    private IHidOperator makeClockingInputOperator(RfModportPort port, RfClockingBlock clockingBlock, 
            HidImplicit eventKind, HidOperator defaultSkewExpr, XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        String ugName = port.getName();
        String eventFieldName = ugName;
        
        RfDefElement portDeclaration = port.getDeclaration();
        int startOffset = portDeclaration.getStartOffset();
        int startLine = portDeclaration.getStartLine();
        
        HidOccurrence eventOccurrence = new HidOccurrence(startOffset, -1, startLine, 0L, null);
        IHidObject dataTypePortExpr = port.getDataTypePortExpression();
        DataType dataType = null;
        
        // Ports bound to an expression are typed by that expression. Other ports use a copy of
        // their data type, so the type change below does not alter the port.
        if (dataTypePortExpr instanceof HidOperator) {
            dataType = new DataSelectType(dataTypePortExpr);
        } else {
            DataType portDataType = port.getDataType();
            dataType = portDataType != null ? portDataType.copy() : new DataType();
        }
        
        // Direction 0 is set on the copy, never on the port's own type.
        dataType.setDirection(0);
        String valueId = XUtils.makeDirectionName(true, clockingBlock, eventFieldName);     
        RfPredefinedField rpf = new RfPredefinedField(valueId, dataType, 1, 1, null, null);
        rpf.setEnclosingScope(this);
        
        IELParamValue value = instHolder.createEnclosedValueHolder(rpf);
        if (value == null) {
            guardian.logError(DVTStringUtil.concat("Could not create value for port '", ugName, "' of clocking block '", 
                    clockingBlock.getNameAndEnclosing(), "'"), portDeclaration);
            return null;
        }
        
        instHolder.putValueDirectly(valueId, value);
        
        RfHid lhs = STransformer.makeStandInHid(valueId, rpf, eventOccurrence, 0L);
        HidOperatorOccurrence occurrence = new HidOperatorOccurrence(startOffset, -1, startLine, 0L, null);
        
        // Without a default input skew the port's own skew is used, keeping the input part of an
        // input-output skew.
        if (defaultSkewExpr == null) {
            defaultSkewExpr = port.getClockingSkew();
            if (defaultSkewExpr instanceof IRfHidOperatorLayer && 
                    ((IRfHidOperatorLayer) defaultSkewExpr).isClockingInputOutputSkew()) {
                defaultSkewExpr = (HidOperator) ((IRfHidOperatorLayer) defaultSkewExpr).getLHValue();
            }
        }
        
        RfHidOperator assignOp = STransformer.makeStandInOperator(lhs, 
                Collections.singletonList(dataTypePortExpr), 498, 
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=",
            occurrence, HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER);
        
        // No recognisable skew samples in the Preponed region.
        IHidObject[] skew = splitDelayOperands(defaultSkewExpr);
        if (skew == null) {
            return HidEvalCenter.INSTANCE.createRegionNonBlockingAssign(
                XSimRegion.XRegionKind.Preponed, assignOp);
        }
        
        IHidObject controlExpr = skew[1] instanceof HidOperator ? ((HidOperator)skew[1]).getLHValue() : null;
        boolean oneStep = controlExpr instanceof HidImplicit && "1step".equals(((HidImplicit) controlExpr).getName());  
        
        // An edge override is accepted only with no delay or 1step. The result is a hidden
        // event-controlled assign on the declared edge.
        if (skew[0] instanceof HidImplicit && !((HidImplicit)skew[0]).equals(eventKind)) {
            
            if (controlExpr != null && !oneStep) {
                guardian.logError(DVTStringUtil.concat("Delayed clock edge override for port '", ugName, 
                        "' of clocking block '", clockingBlock.getNameAndEnclosing(), "' not supported"), portDeclaration);
                return null;
            }
            
            HidOperator eventDelayedOperator = makeDelayedEventOperator((HidImplicit) skew[0], 
                    clockingBlock.xGetEventControlEq(), lhs, dataTypePortExpr);
            HidOperator eventIntraSkewOperator = HidEvalCenter.INSTANCE.createEventControlledAssignment(eventDelayedOperator, 
                    occurrence, true);
            eventIntraSkewOperator.addQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER);
            return eventIntraSkewOperator;
        }
        
        //
        // PREPONED
        //
        if (controlExpr == null) {
            // An edge-only skew samples in the Preponed region.
            return HidEvalCenter.INSTANCE.createRegionNonBlockingAssign(
                XSimRegion.XRegionKind.Preponed, assignOp);
        }
        
        //
        // 1step
        //
        if (oneStep) {
            // A 1step skew also samples in the Preponed region.
            return HidEvalCenter.INSTANCE.createRegionNonBlockingAssign(
                    XSimRegion.XRegionKind.Preponed, assignOp);
        }
        
        //
        // DELAY
        //
        if (controlExpr instanceof HidImplicit && "0".equals(((HidImplicit) controlExpr).getName())) {
            // An explicit 0 delay assigns directly.
            return assignOp;
        }
        // Any other delay wraps the assign in a delayed continuous assign driven by the skew
        // operator.
        return HidEvalCenter.INSTANCE.createDelayedContinuousAssign((HidOperator)skew[1], 
            assignOp, occurrence);
    }

    /**
     * Creates the wire field that holds the driven value for the port and registers its value
     * holder. It returns an assign from that field into the port expression. No skew, an edge-only
     * skew or a zero delay gives a plain assign, and any other delay gives a delayed assign. An
     * edge override is accepted only without a delay or with zero.
     */
    private IHidOperator makeClockingOutputOperator(RfModportPort port, RfClockingBlock clockingBlock, HidImplicit eventKind,
            HidOperator defaultSkewExpr, XInstValueHolder instHolder, IHidEvaluationGuardian guardian) {
        String ugName = port.getName();
        String eventFieldName = ugName;
        
        RfDefElement portDeclaration = port.getDeclaration();
        int startOffset = portDeclaration.getStartOffset();
        int startLine = portDeclaration.getStartLine();
        
        IHidObject dataTypePortExpr = port.getDataTypePortExpression();
        HidOccurrence occurrence = new HidOccurrence(startOffset, -1, startLine, 0L, null);
        DataType dataType = null;
        if (dataTypePortExpr instanceof HidOperator) {
            dataType = new DataSelectType(dataTypePortExpr);
        } else {
            DataType portDataType = port.getDataType();
            dataType = portDataType != null ? portDataType.copy() : new DataType();
        }
        
        // As for inputs, direction and net type change only on the copy.
        dataType.setDirection(0);
        dataType.setNetType("wire");
        String valueId = XUtils.makeDirectionName(false, clockingBlock, eventFieldName);
        RfPredefinedField rpf = new RfPredefinedField(valueId, dataType, 1, 1, null, null);
        rpf.setEnclosingScope(this);
        IELParamValue value = instHolder.createEnclosedValueHolder(rpf);
        if (value == null) {
            guardian.logError(DVTStringUtil.concat("Could not create value for port '", ugName, "' of clocking block '", 
                    clockingBlock.getNameAndEnclosing(), "'"), portDeclaration);
            return null;
        }
        instHolder.putValueDirectly(valueId, value);
        
        RfHid lhs = STransformer.makeStandInHid(valueId, rpf, occurrence, 0L);
        HidOperatorOccurrence newOccurrence = new HidOperatorOccurrence(startOffset, -1, startLine, 0L, null);
        
        // Without a default output skew the port's own skew is used, keeping the output part of an
        // input-output skew.
        if (defaultSkewExpr == null) {
            defaultSkewExpr = port.getClockingSkew();
            if (defaultSkewExpr instanceof IRfHidOperatorLayer && 
                    ((IRfHidOperatorLayer) defaultSkewExpr).isClockingInputOutputSkew()) {
                defaultSkewExpr = (HidOperator) ((IRfHidOperatorLayer) defaultSkewExpr).getFirstRHValue();
            }
        }
        
        RfHidOperator assignOp = STransformer.makeStandInOperator(dataTypePortExpr, 
                Collections.singletonList(lhs), 498, 
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=",
            newOccurrence, HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER);
        
        // Without a recognisable skew the value is driven straight through.
        IHidObject[] skew = splitDelayOperands(defaultSkewExpr);
        if (skew == null) {
            return assignOp;
        }
        
        IHidObject controlExpr = skew[1] instanceof HidOperator ? ((HidOperator)skew[1]).getLHValue() : null;
        boolean zeroDelay = controlExpr instanceof HidImplicit && "0".equals(((HidImplicit) controlExpr).getName());  
        
        // An edge override with a nonzero delay is logged and gives null.
        if (skew[0] instanceof HidImplicit && !((HidImplicit)skew[0]).equals(eventKind)) {
            if (controlExpr != null && !zeroDelay) {
                guardian.logError(DVTStringUtil.concat("Delayed clock edge override for port '", ugName, "' of clocking block '", 
                        clockingBlock.getNameAndEnclosing(), "' not supported"), portDeclaration);
                return null;
            }
            HidOperator eventDelayedOperator = makeDelayedEventOperator((HidImplicit) skew[0], 
                    clockingBlock.xGetEventControlEq(), dataTypePortExpr, lhs);
            HidOperator eventIntraSkewOperator = HidEvalCenter.INSTANCE.createEventControlledAssignment(eventDelayedOperator, 
                newOccurrence, true);
            eventIntraSkewOperator.addQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER);
            return eventIntraSkewOperator;
        }
        
        //
        // PREPONED
        //
        if (controlExpr == null) {
            return assignOp;
        }
        
        //
        // no delay
        //
        if (zeroDelay) {
             return assignOp;
        }
        
        //
        // DELAY
        //
        return HidEvalCenter.INSTANCE.createDelayedContinuousAssign(
            (HidOperator)skew[1], assignOp, newOccurrence);
    }
    
    /**
     * Every holder reports itself as a static value holder to the simulation factory.
     */
    @Override
    public boolean xIsStaticValueHolder(XValueHolderFactory factory) {
        return true;
    }
    
    @Override
    public int getInducedParametricDependencyValue(){
        return 3;
    }
}
