/*
 * Reports variables that are written by both blocking and non-blocking assignments anywhere in the
 * project. runCheck first counts both kinds with assignCounter and stops if either count is zero.
 * It then runs the recorder for the rarer kind over every variable, and the other recorder only
 * for variables already recorded. Both maps end up keyed by CustomHid, with one record per
 * assignment. Variables present in both maps are reported on their declaring element, after the
 * optional generate-block and initial-block filters. The maps persist between runs and are emptied
 * only by unregisterCache.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * The two optional boolean parameters below narrow what is reported. With both false, every
 * variable found in both maps whose element is an RfNamedElement gets a hit.
 */
@CheckVersion("16.1.37")
@CheckID("SVTB.9.10")
@CheckName("SVTB.9.10")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT, RuleLabel.FIELD, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not use blocking and non-blocking assignments on the same variable")
@CheckDescription("Using blocking and non-blocking assignments on the same variable can cause inconsistencies between simulations.\n" //
        + "\n"//
        + "Examples:\n"//
        + "\n"//
        + "class my_class;\n"//
        + "\tinteger a; // not allowed\n"//
        + "\tinteger b; // allowed\n"//
        + "\n"//
        + "\tfunction void foo()\n"//
        + "\t\ta = a + 1;\n"//
        + "\t\ta <= a - 1;\n"//
        + "\t\tb = b + a;\n"//
        + "\tendfunction\n"//
        + "endclass\n"//
        + "\n"//
        + "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_SVTB_9_10 extends OVMComplianceCheck {

    // When true, a variable is reported only if isMixedInitialness finds both kinds together in
    // initial blocks, or both together outside them. Each assignment listed in the message is also
    // tagged with its block kind.
    @CheckParameter(defaultValue = "false", description = "If true, this check allows different assignment types for the same variables if they're not in the same block type, initial or non-initial.", name = "checkInitialBlock", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    private boolean checkInitialBlock;

    // When true, a variable is skipped if its blocking and its non-blocking assignments sit in two
    // distinct if/case generate blocks that have the same name and enclosing scope, as decided by
    // isInSameGenerateBlock.
    @CheckParameter(defaultValue = "false", description = "If true, blocking and non-blocking assignments placed in mutual exclusive generate blocks will be ignored.", name = "skipExclusiveGenerateBlocks", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    private boolean skipExclusiveGenerateBlocks;

    /**
     * Wraps an {@link RfHid} together with its element; equality and hash code also
     * take the elements of the parent hids into account.
     * 
     */
    private static class CustomHid {

        //////////////////////////////// fields//////////////////////////////////
        public IRfNamedElement element;
        public RfHid hid;

        //////////////////////////////// methods//////////////////////////////////
        public CustomHid(RfHid hid) {
            // The element is read from the hid once, here, and both fields then take part in
            // equals and hashCode.
            element = hid.getElement();
            this.hid = hid;
        }

        @Override
        public int hashCode() {
            // Mixes in the element and the hid, then walks getParentHid and adds the element hash
            // of each ancestor RfHid, stopping at the first parent that is not an RfHid. The same
            // variable reached through parent chains with different elements therefore usually
            // hashes differently.
            final int prime = 31;

            int result = 1;

            result = prime * result + ((this.element == null) ? 0 : this.element.hashCode());
            result = prime * result + ((this.hid == null) ? 0 : this.hid.hashCode());

            if (hid != null) {
                Hid nextHid = hid.getParentHid();

                while (nextHid instanceof RfHid) {
                    RfHid ahid = (RfHid) nextHid;
                    result = prime * result + ((ahid.getElement() == null) ? 0 : ahid.getElement().hashCode());
                    nextHid = ahid.getParentHid();
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (obj == null)
                return false;

            if (getClass() != obj.getClass())
                return false;

            CustomHid other = (CustomHid) obj;

            // Keys are unequal unless their elements are equal (or both null) and their hids are
            // equal (or both null).
            if (this.element == null) {
                if (other.element != null)
                    return false;
            } else if (!this.element.equals(other.element))
                return false;

            if (this.hid == null) {
                if (other.hid != null)
                    return false;
            } else if (!this.hid.equals(other.hid))
                return false;
            else {
                // If this hid's parent is not an RfHid, the keys count as equal without looking at
                // the other's parent. If it is an RfHid, the other's parent must also be one.
                Hid nextHid = this.hid.getParentHid();
                if (nextHid instanceof RfHid) {
                    RfHid ahid = (RfHid) nextHid;
                    if (ahid == nextHid) {
                        nextHid = other.hid.getParentHid();
                        if (nextHid instanceof RfHid) {
                            RfHid bhid = (RfHid) nextHid;
                            if (bhid == nextHid) {
                                // When this parent has a non-null element, the other parent's
                                // element must be non-null too. The parents are then compared as
                                // new keys, which repeats the element, hid and parent checks one
                                // level up until the chain ends.
                                if (ahid.getElement() != null) {
                                    if (bhid.getElement() == null)
                                        return false;
                                    else
                                        return new CustomHid(ahid).equals(new CustomHid(bhid));
                                }
                            }
                        } else
                            return false;
                    }
                }
            }

            return true;
        }
    }

    // Keyed by the assigned variable's CustomHid. Each value holds one Object[] of length four per
    // assignment: the HidOperator, its ParserPath, whether it lies in an initial block, and the
    // nearest if/case generate block or null.
    private Map<CustomHid, List<Object[]>> blockingOperations = new HashMap<>();
    private Map<CustomHid, List<Object[]>> nonBlockingOperations = new HashMap<>();
    // Filled by the counting pass; the counts decide only whether recording happens at all and
    // which recorder runs first.
    private int blockingCount;
    private int nonBlockingCount;
    // True when blocking assignments are fewer than non-blocking ones.
    private boolean blockingFirst;

    //////////////////////////////////////////////////////////////////////////////////
    // constructors & public methods
    public Check_SVTB_9_10(OVMProject p, OVMComplianceCategory c) {
        super(p, c);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runCheck() {

        // The counters are reset on each run, while the two maps are cleared only in
        // unregisterCache.
        blockingCount = 0;
        nonBlockingCount = 0;
        blockingFirst = false;

        // total number of blocking and non-blocking assignments
        project.getRfProject().visitHidObject(null, assignCounter);

        // If either kind is absent, no variable can have both, so the recording passes are
        // skipped.
        if (blockingCount == 0 || nonBlockingCount == 0)
            return;

        // Example: 3 blocking and 40 non-blocking assignments give blockingFirst true. All 3
        // blocking assignments are recorded, and only non-blocking ones on those same variables
        // are kept. Equal counts leave the flag false, so non-blocking assignments are recorded
        // first.
        if (blockingCount < nonBlockingCount)
            blockingFirst = true;

        if (blockingFirst) {
            project.getRfProject().visitHidObject(null, blockingRecorder);
            project.getRfProject().visitHidObject(null, nonBlockingRecorder);
        } else {
            project.getRfProject().visitHidObject(null, nonBlockingRecorder);
            project.getRfProject().visitHidObject(null, blockingRecorder);
        }

        // Walking the blocking map is enough, because a variable needs entries in both maps to be
        // reported.
        Iterator<Entry<CustomHid, List<Object[]>>> iterator = blockingOperations.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<CustomHid, List<Object[]>> blockingEntry = iterator.next();
            CustomHid key = blockingEntry.getKey();
            List<Object[]> blockingOperationsList = blockingEntry.getValue();

            List<Object[]> nonBlockingOperationsList = nonBlockingOperations.get(key);
            if (nonBlockingOperationsList == null || nonBlockingOperationsList.isEmpty())
                continue;

            // Check if the blocking and non-blocking assignments are placed in mutual
            // exclusive generate blocks.
            if (skipExclusiveGenerateBlocks) {
                // The variable is skipped only when every assignment of each kind shares a single
                // if/case generate block and the two blocks pair up. Any assignment outside such a
                // block keeps the variable reportable.
                if (isInSameGenerateBlock(blockingOperationsList, nonBlockingOperationsList))
                    continue;
            }

            // Hits are attached to the variable's element, so a key whose element is not an
            // RfNamedElement, including null, is never reported.
            if (key.element instanceof RfNamedElement) {
                String message = buildMessage(key, nonBlockingOperationsList, blockingOperationsList);

                if (checkInitialBlock) {
                    // report only if both assignment types occur in the same type of block, initial or non-initial
                    if (isMixedInitialness(blockingOperationsList, nonBlockingOperationsList))
                        addHit((RfNamedElement) key.element, message);
                } else {
                    addHit((RfNamedElement) key.element, message);
                }
            }
        }
    }

    // Notes, for each kind, whether any record lies in an initial block and whether any lies
    // outside one. Returns true when both kinds share either location. Example: blocking only
    // inside initial blocks and non-blocking only outside them gives false, so no hit.
    private boolean isMixedInitialness(List<Object[]> blockingOperationsList, List<Object[]> nonBlockingOperationsList) {
        boolean blockingInInitial = false;
        boolean blockingInNonInitial = false;
        boolean nonBlockingInInitial = false;
        boolean nonBlockingInNonInitial = false;

        // Index 2 holds the Boolean from isInInitialBlock; records not of length four are ignored.
        for (Object[] element : blockingOperationsList) {
            if (element.length != 4)
                continue;

            if ((boolean) element[2])
                blockingInInitial = true;
            else
                blockingInNonInitial = true;
        }
        for (Object[] element : nonBlockingOperationsList) {
            if (element.length != 4)
                continue;

            if ((boolean) element[2])
                nonBlockingInInitial = true;
            else
                nonBlockingInNonInitial = true;
        }

        if (blockingInInitial && nonBlockingInInitial)
            return true;
        if (blockingInNonInitial && nonBlockingInNonInitial)
            return true;

        return false;
    }

    // Returns true only if all blocking records share one if/case generate block, all non-blocking
    // records share one, and hasSameGenerateScope pairs the two. Any record without such a block,
    // or two different blocks within one kind, gives false.
    private boolean isInSameGenerateBlock(List<Object[]> blockingOperationsList, List<Object[]> nonBlockingOperationsList) {
        RfGenerateBlock blockingGenerateBlock = null;
        RfGenerateBlock nonBlockingGenerateBlock = null;

        for (Object[] element : blockingOperationsList) {
            if (element.length != 4)
                continue;

            RfGenerateBlock generateBlock = (RfGenerateBlock) element[3];
            // If blocking assignments are not placed in generate blocks return false;
            if (generateBlock == null)
                return false;

            if (blockingGenerateBlock == null)
                blockingGenerateBlock = generateBlock;
            else if (!blockingGenerateBlock.equals(generateBlock))
                return false;
        }

        for (Object[] element : nonBlockingOperationsList) {
            if (element.length != 4)
                continue;

            RfGenerateBlock generateBlock = (RfGenerateBlock) element[3];
            // If non-blocking assignments are not placed in generate blocks return false;
            if (generateBlock == null)
                return false;

            if (nonBlockingGenerateBlock == null)
                nonBlockingGenerateBlock = generateBlock;
            else if (!nonBlockingGenerateBlock.equals(generateBlock))
                return false;
        }

        // If either blocking or non-blocking generate blocks were not found don't continue check;
        if (blockingGenerateBlock == null || nonBlockingGenerateBlock == null)
            return false;

        // Reached only when each kind lies in exactly one generate block; empty lists leave a
        // block null and have already returned false.
        return hasSameGenerateScope(blockingGenerateBlock, nonBlockingGenerateBlock);
    }

    // Both arguments are non-null here, because isInSameGenerateBlock returns early on null.
    private boolean hasSameGenerateScope(RfGenerateBlock blockingGenerateBlock, RfGenerateBlock nonBlockingGenerateBlock) {
        // Distinct generate blocks are matched by name and enclosing scope; one and the same block is not exclusive.
        if (blockingGenerateBlock != nonBlockingGenerateBlock
                && blockingGenerateBlock.getName().equals(nonBlockingGenerateBlock.getName())
                && blockingGenerateBlock.getEnclosingScope().equals(nonBlockingGenerateBlock.getEnclosingScope()))
            return true;
        return false;
    }

    // A doubled quote is MessageFormat's escape for a literal quote, so the variable name appears
    // in single quotes. {1} and {2} receive newline-terminated lists of blocking and of
    // non-blocking assignments.
    private static final String MESSAGE_TEMPLATE = "Variable ''{0}'' is used in both blocking and non-blocking operations.\n" + "\n"
            + "Blocking:\n" + "{1}" + "\n" + "Non-blocking:\n" + "{2}";

    // Builds one line per record: the quoted operator text, an optional initial or non-initial
    // tag, and a link reading "at line N of" the file name. Records without a parser path add
    // nothing. The list parameters come non-blocking first.
    private String buildMessage(CustomHid hid, List<Object[]> nonBlockingOperationsList, List<Object[]> blockingOperationsList) {
        StringBuilder blockingSequence = new StringBuilder();
        StringBuilder nonBlockingSequence = new StringBuilder();

        for (Object[] array : nonBlockingOperationsList) {
            HidOperator op = (HidOperator) array[0];
            ParserPath p = (ParserPath) array[1];
            boolean isInitial = (boolean) array[2];
            String initialMsg = "";
            if (checkInitialBlock) {
                if (isInitial)
                    initialMsg = " in initial block";
                else
                    initialMsg = " in non-initial block";
            }

            if (p != null) {
                String file = p.path;
                // The line number comes from the operator's occurrence. The link targets the full
                // path, while its text shows only the name returned by LintUtils.getFileName.
                int line = op.getOccurrence().getLine();
                nonBlockingSequence.append("'").append(op.toString()).append("'") //
                        .append(initialMsg) //
                        .append(createLink(" at line " + line + " of " + LintUtils.getFileName(file), file, line))
                        .append("\n");
            }
        }

        for (Object[] array : blockingOperationsList) {
            HidOperator op = (HidOperator) array[0];
            ParserPath p = (ParserPath) array[1];
            boolean isInitial = (boolean) array[2];
            String initialMsg = "";
            if (checkInitialBlock) {
                if (isInitial)
                    initialMsg = " in initial block";
                else
                    initialMsg = " in non-initial block";
            }

            if (p != null) {
                String file = p.path;
                int line = op.getOccurrence().getLine();
                blockingSequence.append("'").append(op.toString()).append("'") //
                        .append(initialMsg) //
                        .append(createLink(" at line " + line + " of " + LintUtils.getFileName(file), file, line))
                        .append("\n");
            }
        }

        // The argument order matches the template: the blocking sequence fills {1} and the
        // non-blocking sequence fills {2}.
        String message = MessageFormat.format(MESSAGE_TEMPLATE, ((RfNamedElement) hid.element).getName(),
                blockingSequence.toString(), nonBlockingSequence.toString());

        // Only one trailing newline is removed, the one ending the last non-blocking line.
        if (message.endsWith("\n"))
            message = message.substring(0, message.length() - 1);
        return message;
    }

    @Override
    public void unregisterCache() {
        super.unregisterCache();
        // Emptying both maps here means a later run starts without assignments recorded by an
        // earlier one.
        blockingOperations.clear();
        nonBlockingOperations.clear();
    }

    // First pass: counts assignments whose target is an RfHid, without recording anything.
    // Increment and decrement operators count as blocking.
    private final HidOperatorVisitor assignCounter = new HidOperatorVisitor(
            new HidOperatorQualifier[] { HidOperatorQualifier.IS_BLOCKING_ASSIGN, HidOperatorQualifier.IS_NONBLOCKING_ASSIGN }, false) {
        @Override
        public boolean visit(HidOperator ho) {
            // result is true for an operator with neither assignment occurrence, and result2 for
            // one that is not an increment or decrement. Only operators that fail at least one of
            // these tests go on.
            boolean result = !ho.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN.value() | HidOperatorQualifier.IS_NONBLOCKING_ASSIGN.value());

            boolean result2 = !((IRfHidOperatorLayer) ho).isIncrementOrDecrement();

            if (result && result2)
                return true;

            // Waived paths are skipped before checkTimeout, so their assignments are neither
            // counted nor recorded.
            if (shouldVisitPath(this.parserPath))
                return true;

            checkTimeout();

            // An increment or decrement with an RfHid target is counted as blocking, whatever its
            // assignment occurrences are.
            if (!result2) {
                HidOperator operator = ho;

                IHidObject lhValue = operator.getLHValue();

                if (lhValue instanceof RfHid) {
                    blockingCount++;
                }

                return true;
            }

            HidOperator operator = ho;

            IHidObject lhValue = operator.getLHValue();

            if (!(lhValue instanceof RfHid))
                return true;

            // An operator carrying both occurrences is counted once, as blocking.
            if (operator.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN)) {
                blockingCount++;
            } else if (operator.hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN))
                nonBlockingCount++;

            return true;
        }
    };

    // Walks outward through the enclosing scopes and returns true at the first RfActionBlock whose
    // isInitial() is true. Reaching a null scope gives false.
    boolean isInInitialBlock(IRfScopeElement scope) {

        while (scope != null) {
            if (scope instanceof RfActionBlock) {
                if (((RfActionBlock) scope).isInitial())
                    return true;
            }

            scope = scope.getEnclosingScope();
        }

        return false;
    }

    // Returns the nearest enclosing generate block whose expression text contains "if" or "case"
    // anywhere as a substring, or null if there is none. Blocks with a null expression are passed
    // over and the walk continues outward.
    RfGenerateBlock findIfCaseGenerateBlock(IRfScopeElement scope) {
        while (scope != null) {
            if (scope instanceof RfGenerateBlock) {
                if (((RfGenerateBlock) scope).getExpression() != null) {
                    if (((RfGenerateBlock) scope).getExpression().contains("if") || ((RfGenerateBlock) scope).getExpression().contains("case")) {
                        return (RfGenerateBlock) scope;
                    }
                }
            }

            scope = scope.getEnclosingScope();
        }
        return null;

    }

    // Second-pass recorder for blocking assignments. Increment and decrement operators are
    // recorded as blocking, matching how assignCounter counted them.
    private final HidOperatorVisitor blockingRecorder = new HidOperatorVisitor(new HidOperatorQualifier[] { HidOperatorQualifier.IS_BLOCKING_ASSIGN },
            false) {
        @Override
        public boolean visit(HidOperator ho) {
            boolean result = !ho.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN.value());

            boolean result2 = !((IRfHidOperatorLayer) ho).isIncrementOrDecrement();
            if (result && result2)
                return true;

            if (shouldVisitPath(this.parserPath))
                return true;

            checkTimeout();

            // The increment/decrement branch records exactly as the ordinary branch below does.
            if (!result2) {
                HidOperator operator = ho;

                IHidObject lhValue = operator.getLHValue();
                if (!(lhValue instanceof RfHid))
                    return true;

                CustomHid lhsKey = new CustomHid((RfHid) lhValue);
                // When blockingFirst is true, every blocking assignment is recorded. Otherwise the
                // non-blocking pass has already run, and only variables with a non-blocking entry
                // are kept.
                if (blockingFirst || nonBlockingOperations.containsKey(lhsKey)) {
                    List<Object[]> opList = blockingOperations.get(lhsKey);
                    if (opList == null)
                        opList = new ArrayList<>();

                    boolean isInInitial = isInInitialBlock(this.scope);
                    RfGenerateBlock generateBlock = findIfCaseGenerateBlock(this.scope);
                    // The record layout must stay [operator, path, initial flag, generate block].
                    // buildMessage casts indexes 0 to 2, and the filters skip arrays not of length
                    // four and read indexes 2 and 3.
                    opList.add(new Object[] { operator, this.parserPath, isInInitial, generateBlock });
                    blockingOperations.put(lhsKey, opList);
                }

                return true;
            }

            HidOperator operator = ho;

            IHidObject lhValue = operator.getLHValue();
            if (!(lhValue instanceof RfHid))
                return true;

            CustomHid lhsKey = new CustomHid((RfHid) lhValue);
            if (blockingFirst || nonBlockingOperations.containsKey(lhsKey)) {
                List<Object[]> opList = blockingOperations.get(lhsKey);
                if (opList == null)
                    opList = new ArrayList<>();

                boolean isInInitial = isInInitialBlock(this.scope);
                RfGenerateBlock generateBlock = findIfCaseGenerateBlock(this.scope);
                opList.add(new Object[] { operator, this.parserPath, isInInitial, generateBlock });
                blockingOperations.put(lhsKey, opList);
            }

            return true;
        }
    };
    // Recorder for non-blocking assignments. Unlike the other two visitors, it gives increment or
    // decrement operators no special branch.
    private final HidOperatorVisitor nonBlockingRecorder = new HidOperatorVisitor(new HidOperatorQualifier[] { HidOperatorQualifier.IS_NONBLOCKING_ASSIGN },
            false) {
        @Override
        public boolean visit(HidOperator ho) {
            if (!ho.hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN.value()))
                return true;

            if (shouldVisitPath(this.parserPath))
                return true;

            checkTimeout();

            HidOperator operator = ho;

            IHidObject lhValue = operator.getLHValue();
            if (!(lhValue instanceof RfHid))
                return true;

            RfHid rfHid = (RfHid) lhValue;

            CustomHid lhsKey = new CustomHid(rfHid);
            // Mirrors the blocking condition: it records everything when non-blocking goes first,
            // and otherwise only variables already present in blockingOperations.
            if (!blockingFirst || blockingOperations.containsKey(lhsKey)) {
                List<Object[]> opList = nonBlockingOperations.get(lhsKey);
                if (opList == null)
                    opList = new ArrayList<>();

                boolean isInInitial = isInInitialBlock(this.scope);
                RfGenerateBlock generateBlock = findIfCaseGenerateBlock(this.scope);
                opList.add(new Object[] { operator, this.parserPath, isInInitial, generateBlock });
                nonBlockingOperations.put(lhsKey, opList);
            }
            return true;
        }
    };

    // Returns true when the path is waived for this check; every visitor then skips the operator,
    // which is how pre-waiving takes effect.
    private boolean shouldVisitPath(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }

}
