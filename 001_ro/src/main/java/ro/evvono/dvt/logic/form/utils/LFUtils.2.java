package ro.evvono.dvt.logic.form.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.ILFFormula;
import ro.evvono.dvt.logic.form.model.ILFProgram;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAndFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAtomicFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFNotFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFAtomicProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFImplication;
import ro.evvono.dvt.logic.form.model.LFProgram.LFParallelProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFSequenceProgram;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * A helper utility class for working with Logic Form.
 */
@SuppressWarnings("nls")
public final class LFUtils {

    /**
     * Instantiates a new lF utils.
     */
    private LFUtils() {
    }

    /**
     * Checks if an object is a program.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is a program, false otherwise.
     */
    public static final boolean isProgram(Object o) {
        return (o instanceof ILFProgram);
    }

    /**
     * Checks if an object is a basic program.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is a basic program (atomic, break or continue), false otherwise.
     */
    public static final boolean isBasicProgram(Object o) {
        if (isAtomicProgram(o) || isBreakProgram(o) || isContinueProgram(o)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if an object is an Atomic Program.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is an Atomic Program, false otherwise.
     */
    public static final boolean isAtomicProgram(Object o) {
        return (o instanceof LFAtomicProgram);
    }

    /**
     * Checks if an object is a Break Program.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is a Break Program, false otherwise.
     */
    public static final boolean isBreakProgram(Object o) {
        if (LFProgram.BREAK == o) {
            return true;
        }
        return false;
    }

    /**
     * Checks if an object is a Continue Program.
     *
     * @param o - the {@link Object} to check.
     * @return true if the object is a Continue Program, false otherwise.
     */
    public static final boolean isContinueProgram(Object o) {
        if (LFProgram.CONTINUE == o) {
            return true;
        }
        return false;
    }

    /**
     * Checks if an object is a Implication.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is an implication, false otherwise.
     */
    public static final boolean isImplication(Object o) {
        return (o instanceof LFImplication);
    }

    /**
     * Checks if an {@link LFImplication} has a break in the body.
     *
     * @param implication the given {@link LFImplication} to check.
     * @return true if the {@link LFImplication}'s body is formed only of a break program.
     */
    public static final boolean hasBreakBody(LFImplication implication) {
        return LFUtils.isBreakProgram(implication.body);
    }

    /**
     * Checks if an object is a formula.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is a formula, false otherwise.
     */
    public static final boolean isFormula(Object o) {
        return (o instanceof ILFFormula);
    }

    /**
     * Checks if an object is a literal, i.e. represents an atomic formula, either positive or negative.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is positive or negative atomic formula, false otherwise.
     */
    public static final boolean isLiteral(Object o) {
        // A single negation is unwrapped, so both "a" and "not a" count as literals; a double
        // negation does not.
        Object f = o instanceof LFNotFormula ? ((LFNotFormula) o).getOperand() : o;
        return f instanceof LFAtomicFormula;
    }

    /**
     * Checks if an object is constant formula.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is a constant, false otherwise.
     */
    public static final boolean isConstantFormula(Object o) {
        // Constants are compared by identity, so only the shared TRUE and FALSE instances match.
        if ((LFFormula.TRUE == o) || (LFFormula.FALSE == o))
            return true;

        return false;
    }

    /**
     * Checks if the given program is a basic program or an implication with a basic program in its body.
     *
     * @param p the given program to check.
     * @return true if the given program is basic or implication with basic programs in its body (this is called a simple
     *         program).
     */
    public static final boolean isSimpleProgram(LFProgram p) {
        if (p == null) {
            return false;
        }
        // Sequences and parallels are never simple, even when they hold one basic program.
        switch (p.getKind()) {
            case IMPLICATION:
                LFImplication implication = (LFImplication) p;
                return isBasicProgram(implication.body);
            case BREAK:
            case CONTINUE:
            case ATOMIC:
                return true;
        }

        return false;
    }

    /**
     * Constructs the sequence for all the programs in the given list.
     *
     * @param programs the list of programs to use.
     * @return the resulting sequence program.
     */
    public static final LFProgram sequenceAll(List<LFProgram> programs) {
        if (programs == null || programs.isEmpty()) {
            return null;
        }
        if (programs.size() == 1) {
            return programs.get(0);
        }
        LFProgram p1 = programs.get(0);
        // The rest of the list is copied to an array for the varargs call; the input list is left
        // unchanged.
        LFProgram[] others = programs.subList(1, programs.size()).toArray(new LFProgram[0]);
        return sequence(p1, others);
    }

    /**
     * Constructs the sequence for a program and the others in parameter.
     *
     * @param p1 the program to compose.
     * @param others the list of programs to compose with.
     * @return the resulting sequence program.
     */
    public static final LFProgram sequence(LFProgram p1, LFProgram... others) {
        if (p1 == null) {
            return null;
        }
        // A single null partner is treated as no partner, so sequence(p, null) returns p
        // unchanged.
        if (others == null || others.length == 0 || (others.length == 1 && others[0] == null)) {
            return p1;
        }
        LFProgram result = p1.sequence(others);

        return result;
    }

    /**
     * Constructs the parallel for all the programs in the given list.
     *
     * @param programs the programs to use.
     * @return the resulting parallel program.
     */
    public static LFProgram parallelAll(List<LFProgram> programs) {
        if (programs == null || programs.isEmpty()) {
            return null;
        }
        if (programs.size() == 1) {
            return programs.get(0);
        }
        LFProgram p1 = programs.get(0);
        LFProgram[] others = programs.subList(1, programs.size()).toArray(new LFProgram[0]);
        return parallel(p1, others);
    }

    /**
     * Constructs the parallel for a program and the others in parameter.
     *
     * @param p1 the program to compose.
     * @param others the list of programs to compose with.
     * @return the resulting parallel program.
     */
    public static final LFProgram parallel(LFProgram p1, LFProgram... others) {
        if (p1 == null) {
            return null;
        }
        // A single null partner is treated as no partner, so parallel(p, null) returns p
        // unchanged.
        if (others == null || others.length == 0 || (others.length == 1 && others[0] == null)) {
            return p1;
        }
        LFProgram result = p1.parallel(others);

        return result;
    }

    /**
     * Constructs the implication between the given condition and program.
     *
     * @param condition the condition to use.
     * @param body the program to use.
     * @return the resulting implication program.
     */
    public static final LFImplication implies(LFFormula condition, LFProgram body) {
        if (condition == null || body == null) {
            return null;
        }
        LFImplication result = condition.implies(body);
        return result;
    }

    /**
     * Constructs a conjunction of all formulas in the given list.
     *
     * @param conditions the list of conditions to join.
     * @return the resulting formula.
     */
    @NotNull
    public static LFFormula andAll(List<LFFormula> conditions) {
        if (conditions == null || conditions.isEmpty()) {
            // An empty conjunction is TRUE, so callers never receive null.
            return LFFormula.TRUE;
        }
        LFFormula c1 = conditions.get(0);
        LFFormula[] others = conditions.subList(1, conditions.size()).toArray(new LFFormula[0]);
        return and(c1, others);
    }

    /**
     * Constructs a conjunction A1 and A2 and ... and An of the given formulas.
     *
     * @param c1 the formula to join.
     * @param others the list of formulas to join.
     * @return the resulting formula.
     */
    @NotNull
    public static final LFFormula and(LFFormula c1, LFFormula... others) {
        if (c1 == null) {
            // A null first operand counts as TRUE, keeping the result non-null.
            c1 = LFFormula.TRUE;
        }
        if (others == null || others.length == 0) {
            return c1;
        }
        LFFormula result = c1.and(others);
        return result;
    }

    /**
     * Gets the fan-in from the given program.
     *
     * @param p the program to process.
     * @param options the flattening options.
     * @return the resulting fan in of the program.
     */
    public static final LFFanIn getFanIn(LFProgram p, Set<HidFlatteningOption> options) {
        if (!isSimpleProgram(p)) {
            return null;
        }

        if (p instanceof LFAtomicProgram) {
            LFAtomicProgram atomic = (LFAtomicProgram) p;
            // The fan-in is copied so callers can change the result without touching the program.
            LFFanIn fanIn = atomic.fanIn.copy();
            return fanIn;
        } else if (p instanceof LFImplication) {
            LFImplication implication = (LFImplication) p;
            if ((implication.body instanceof LFAtomicProgram)) {
                LFAtomicProgram atomic = (LFAtomicProgram) implication.body;
                LFFanIn fanIn = atomic.fanIn.copy();

                // The condition's hids are appended after the body's own inputs, so a guarded
                // assignment depends on both its sources and its guard; duplicates are not removed
                // here.
                ArrayList<IHid> mergedFanIn = new ArrayList<IHid>(fanIn.getInputs());
                implication.condition.collectHids(mergedFanIn, options);
                fanIn.setInputs(mergedFanIn);

                return fanIn;
            }
        }
        // An implication whose body is break or continue is simple but has no fan-in, so null is
        // returned.
        return null;
    }

    /**
     * Tests the program's fan in.
     *
     * @param program the program to test.
     * @param fanInPredicate the predicate used to test the fan in.
     * @return false if the program is not simple, true if no predicate is given, otherwise the result of the predicate
     *         on the fan in of the given program.
     */
    public static final boolean testFanIn(LFProgram program, Predicate<LFFanIn> fanInPredicate) {
        if (!isSimpleProgram(program)) {
            return false;
        }
        if (fanInPredicate == null) {
            return true;
        }
        if (program instanceof LFAtomicProgram) {
            LFAtomicProgram atomic = (LFAtomicProgram) program;
            // Unlike getFanIn, this tests the program's own fan-in without the condition's hids
            // and without copying.
            return fanInPredicate.test(atomic.fanIn);
        } else if (program instanceof LFImplication) {
            LFImplication implication = (LFImplication) program;
            if ((implication.body instanceof LFAtomicProgram)) {
                return fanInPredicate.test(((LFAtomicProgram) implication.body).fanIn);
            }
        }
        return false;
    }

    /**
     * Gets the object from a given atomic formula.
     *
     * @param f the formula to process.
     * @return the resulting hid object.
     */
    public static final IHidObject getObject(LFAtomicFormula f) {
        if (f == null) {
            return null;
        }

        return f.getObject();
    }

    /**
     * Gets the operator from a given atomic formula.
     *
     * @param f the formula to process.
     * @return the resulting hid operator.
     */
    public static final IHidOperator getOperator(LFAtomicFormula f) {
        IHidObject object = getObject(f);
        return HidUtils.isOperator(object) ? (IHidOperator) object : null;
    }

    /**
     * Collect all programs that are within the passed program.
     *
     * @param program the program to process.
     * @param result the collected programs.
     * @param recursive recursive search or just first level.
     * @param filterAtomics true if we have to filter just atomic, conditional and non conditional, programs.
     */
    public static final void collectPrograms(LFProgram program, Collection<LFProgram> result, boolean recursive, boolean filterAtomics) {
        if (program == null || result == null) {
            return;
        }
        // With filterAtomics false, only children are added; once a basic child is met the flag
        // turns true and that child is added by its own call.
        if (filterAtomics) {
            result.add(program);
        }
        switch (program.getKind()) {
            case BREAK:
                break;
            case CONTINUE:
                break;
            case ATOMIC:
                break;
            case IMPLICATION:
                LFImplication implication = (LFImplication) program;
                LFProgram child = implication.body;
                if (recursive) {
                    // In recursive mode composite children are descended into but not added
                    // themselves; only basic programs and what lies under added nodes end up in
                    // the result.
                    collectPrograms(child, result, recursive, filterAtomics || isBasicProgram(child));
                } else {
                    result.add(child);
                }
                break;
            case SEQUENCE:
                LFSequenceProgram sequence = (LFSequenceProgram) program;
                for (LFProgram child2 : sequence.programs) {
                    if (recursive) {
                        collectPrograms(child2, result, recursive, filterAtomics || isBasicProgram(child2));
                    } else {
                        result.add(child2);
                    }
                }
                break;
            case PARALLEL:
                LFParallelProgram parallel = (LFParallelProgram) program;
                for (LFProgram child3 : parallel.programs) {
                    if (recursive) {
                        collectPrograms(child3, result, recursive, filterAtomics || isBasicProgram(child3));
                    } else {
                        result.add(child3);
                    }
                }
        }
    }

    /**
     * Builds the user dependency map for programs in the given Logic Form.
     *
     * @param lf the Logic Form to process.
     * @param options the flattening options.
     * @param resolver the user resolver.
     * @return the resulting dependency map that is an association between a user and the dependees in his programs.
     */
    @NotNull
    public static final Map<IRfNamedElement, Set<IRfNamedElement>> buildDependencyMap(LogicForm lf, Set<HidFlatteningOption> options, Function<IHid, IRfNamedElement> resolver) {
        if (lf == null || resolver == null) {
            return Collections.emptyMap();
        }
        Map<IRfNamedElement, Set<IRfNamedElement>> result = new LinkedHashMap<IRfNamedElement, Set<IRfNamedElement>>(10);
        // Programs without a fan-in, such as sequences or guarded breaks, contribute nothing; a
        // null program list would throw here.
        for (LFProgram program : lf.programs) {
            LFFanIn fanIn = getFanIn(program, options);
            if (fanIn == null) {
                continue;
            }
            IRfNamedElement left = resolver.apply(fanIn.getOutput());
            if (left == null) {
                continue;
            }

            Set<IRfNamedElement> right = result.get(left);
            // An output that resolves to an element gets an entry even when none of its inputs
            // resolve, so it can map to an empty set.
            if (right == null) {
                right = new LinkedHashSet<IRfNamedElement>(4);
                result.put(left, right);
            }

            // Repeated dependees collapse in the set while insertion order is kept.
            for (IHid h : fanIn.getInputs()) {
                IRfNamedElement elem = resolver.apply(h);
                if (elem == null) {
                    continue;
                }
                right.add(elem);
            }
        }

        return result;
    }

    /**
     * Gets the formula condition of the implication. Otherwise just returns NULL.
     *
     * @param program the program to process.
     * @return the formula condition of the implication or NULL.
     */
    public static final LFFormula getCondition(LFProgram program) {
        LFFormula condition = null;
        if (program instanceof LFImplication) {
            condition = ((LFImplication) program).condition;
        }
        return condition;
    }

    /**
     * Flattens the given program to constraint form (A and B/C => D) into the given list.
     *
     * @param program the program to flatten.
     * @param out the flattening buffer.
     */
    public static final void flatten(LFProgram program, List<LFProgram> out) {
        if (program == null || out == null) {
            return;
        }
        LFUtils.flattenInto(program, out);
    }

    /**
     * Flattens a given program to constraint form (A and B/C => D) into the passed LF.
     *
     * @param program the program to flatten.
     * @param out the flattening buffer.
     */
    private static final void flattenInto(LFProgram program, List<LFProgram> out) {
        // A simple program is emitted as is, with no break propagation or condition merging.
        if (LFUtils.isSimpleProgram(program)) {
            out.add(program);
        } else {

            // Work proceeds breadth first; each queued item already carries the guard accumulated
            // from its ancestors.
            Queue<LFProgram> pending = new ArrayDeque<LFProgram>();
            pending.add(program);
            while (!pending.isEmpty()) {
                program = pending.poll();

                LFFormula condition = LFFormula.TRUE;
                Collection<LFProgram> children = new ArrayList<LFProgram>();

                switch (program.getKind()) {
                    // Bare break and continue programs produce nothing in the flattened output.
                    case BREAK:
                        break;
                    case CONTINUE:
                        break;
                    case ATOMIC:
                        out.add(program);
                        break;
                    case IMPLICATION:
                        LFImplication implication = (LFImplication) program;
                        condition = implication.condition;
                        switch (implication.body.getKind()) {
                            case BREAK:
                                break;
                            case CONTINUE:
                                break;
                            case ATOMIC:
                                // The whole implication is emitted, keeping its accumulated guard.
                                out.add(program);
                                break;
                            case IMPLICATION:
                                // we extract the next implication and keep going
                                LFImplication nextImplication = (LFImplication) implication.body;
                                LFFormula nextCondition = nextImplication.condition;
                                if (!isConstantFormula(nextCondition)) {
                                    // Nested conditions are conjoined, so "A => (B => x)" becomes
                                    // "A and B => x"; constant inner conditions are dropped.
                                    condition = and(condition, nextCondition);
                                }

                                LFProgram next = guard(condition, nextImplication.body);
                                pending.add(next);
                                break;
                            case SEQUENCE:
                            case PARALLEL:
                                // program is reassigned to the body so the break check below sees
                                // whether the body is a sequence.
                                program = implication.body;
                                collectPrograms(program, children, false, false);
                                break;
                        }
                        break;
                    case SEQUENCE:
                    case PARALLEL:
                        // we extract the sub-program(s) and keep going
                        collectPrograms(program, children, false, false);
                        break;
                }

                for (LFProgram child : children) {
                    // A guarded break in a sequence adds its condition to the guard of all later
                    // siblings; in a parallel it is just dropped.
                    if ((child instanceof LFImplication) && hasBreakBody((LFImplication) child)) {
                        LFImplication b = (LFImplication) child;
                        LFFormula impliedCondition = b.condition;
                        if (!isConstantFormula(impliedCondition)) {
                            if (program instanceof LFSequenceProgram) {
                                // The condition grows as children are visited in order, so only
                                // siblings after the break receive it; for example with children
                                // x, (c => break), y, x keeps the outer guard and y gets "guard
                                // and c".
                                condition = and(condition, impliedCondition);
                            }
                        }
                    } else {
                        // Each child gets the current guard; constant conjuncts are stripped, so a
                        // TRUE guard leaves the child unwrapped.
                        LFProgram impl = guard(condition, child);
                        pending.add(impl);
                    }
                }
            }
        }
    }

    /**
     * Guards the given body with the non constant conjuncts of the given condition.
     *
     * @param guard the condition to use.
     * @param body the program to guard.
     * @return the guarded program, or the body itself if no condition remains.
     */
    private static final LFProgram guard(LFFormula guard, LFProgram body) {
        LFProgram impl = body;
        // Conjunctions are split and TRUE/FALSE operands removed; for "TRUE and A and B" only A
        // and B remain.
        List<LFFormula> conditions = collectConjuncts(guard, nonConstant);
        if (!conditions.isEmpty()) {
            // The remaining conjuncts are rebuilt in source order into a single condition.
            LFFormula andFormula = andAll(conditions);
            impl = andFormula.implies(body);
        }
        return impl;
    }

    /**
     * Keeps only formulas that are not the TRUE or FALSE constants.
     */
    private static final Predicate<LFFormula> nonConstant = f -> {
        return !LFUtils.isConstantFormula(f);
    };

    /**
     * Collects conjunct operands from a conjunction.
     *
     * @param f the formula to process.
     * @param predicate a predicate to filter out conditions.
     * @return the conditions.
     */
    @NotNull
    public static final List<LFFormula> collectConjuncts(LFFormula f, final Predicate<LFFormula> predicate) {
        if (f == null)
            return Collections.emptyList();

        Queue<LFFormula> pending = new ArrayDeque<>(4);
        pending.add(f);

        List<LFFormula> result = new ArrayList<LFFormula>(4);
        while (!pending.isEmpty()) {
            f = pending.poll();
            // Nested conjunctions are flattened, so "(A and B) and C" yields A, B and C.
            if (f instanceof LFAndFormula) {
                LFAndFormula and = (LFAndFormula) f;
                pending.addAll(and.getOperands());
            } else {
                // A null predicate keeps every non-conjunction operand.
                if (predicate == null || predicate.test(f)) {
                    result.add(f);
                }
            }
        }
        if (result.isEmpty()) {
            // A fresh immutable empty list is returned when nothing matches, so callers must not
            // add to the result.
            return Collections.emptyList();
        }

        // sort by position from LHS -> RHS
        Collections.sort(result, new Comparator<LFFormula>() {

            /**
             * Compare formulas by their offset in source code.
             *
             * @param o1 the left formula.
             * @param o2 the right formula.
             * @return a negative value, zero or a positive value if the first is before, at same or after the second.
             */
            public int compareByOffset(LFFormula o1, LFFormula o2) {
                GoToInfo position1 = o1.getGoToInfo();
                GoToInfo position2 = o2.getGoToInfo();
                // Formulas without position sort first; two without position both report -1, which
                // the comparator contract does not allow to be consistent.
                if (position1 == null) {
                    return -1;
                } else if (position2 == null) {
                    return 1;
                }
                // Subtracting offsets works for source offsets as long as they stay far from
                // integer overflow; e.g. 40 - 12 = 28 puts the second formula first.
                return position1.offset - position2.offset;
            }

            @Override
            public int compare(LFFormula a, LFFormula b) {
                return compareByOffset(a, b);
            }
        });

        return result;
    }

    /**
     * Returns a new list containing only programs that match the passed predicate.
     *
     * @param programs the target programs.
     * @param predicate to condition for including programs.
     * @return NULL or the filtered collection of programs.
     */
    public static final List<LFProgram> filterPrograms(List<LFProgram> programs, Predicate<? super LFProgram> predicate) {
        if (programs == null) {
            return null;
        }
        // A null predicate would throw; a new list is returned and the input list is left
        // unchanged.
        return programs.stream().filter(predicate).collect(Collectors.toList());
    }

    /**
     * Describe the given hid object string.
     *
     * @param hid the hid to describe.
     * @return the string that represents the hid.
     */
    @NotNull
    public static final String describe(IHidObject hid) {

        if (hid == null) {
            return ""; //$NON-NLS-1$
        }
        switch (hid.getHidKind()) {
            case HID:
            case IMPLICIT:
            case ACCESS:
                return HidUtils.toStringBuilder(hid, true, true, false, true, true, true).toString();
            case OPERATOR:
                IHidOperator operator = (IHidOperator) hid;

                // The two qualifiers are concatenated into one key; when present, only the
                // left-hand value of the operator is described.
                if (operator.hasOccurrence(HidQualifierCache.IS_CONDITIONAL_EXPRESSION_QUALIFIER + HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER)) {
                    return HidUtils.toStringBuilder(operator.getLHValue(), true, true, false, true, true, true).toString();
                } else {
                    String str = HidUtils.toStringBuilder(operator, true, true, false, true, true, true).toString();
                    return str;
                }
            default:
                // Unknown kinds and null give an empty string so the result is never null.
                return ""; //$NON-NLS-1$
        }
    }
}
