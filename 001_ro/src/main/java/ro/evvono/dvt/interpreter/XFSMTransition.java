/*
 * Matches a stream of values, one per call, against an ordered list of steps, and can unfold that
 * list into every concrete sequence it allows. The add methods append steps and keep count equal
 * to the number of steps. matchNext compares each incoming value with the step at position. On a
 * mismatch it steps back to the previous step or restarts from the first, and it returns true when
 * the last step completes. Repetition steps keep their own counters, which reset clears along with
 * position. expandSequences turns set and range steps into single-value steps and returns one
 * XFSMTransition per combination.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;

public class XFSMTransition {

    /**
     * One step of the sequence. matchNext calls matches on the current step first. It asks the
     * previous step to tryAdvance when the current one rejects a value, uses isComplete to decide
     * whether position moves on, and uses isRepeatable to decide whether a completed last step
     * stays current. The defaults fit a single-value step: it is done after one match, cannot take
     * extra values and has no state to clear.
     */
    static interface IXTransition {
        boolean matches(IELParamValue param);

        default boolean tryAdvance(IELParamValue param) {
            return false;
        }

        default boolean isComplete() {
            return true;
        }

        default boolean isRepeatable() {
            return false;
        }

        /**
         * expandSequences uses this to unfold a step into its alternatives; a step that returns
         * only itself is kept unchanged in every sequence.
         */
        default List<IXTransition> expand() {
            return List.of(this);
        }

        default void reset() {
            // nothing
        }

    }

    /**
     * Step that accepts exactly one value, compared with IELParamValue.equals.
     */
    static class XTransitionElement implements IXTransition {

        protected IELParamValue value;

        public XTransitionElement(IELParamValue value) {
            this.value = value;
        }

        @Override
        public boolean matches(IELParamValue param) {
            return value.equals(param);
        }

        @Override
        public String toString() {
            // Prints the value as a long taken from its big integer form.
            return Long.toString(value.getBigValue().longValue());
        }
    }

    /**
     * Matches any value whose number equals one of the set members, compared with
     * DVTNumber.valueEquals rather than by identity.
     */
    static class XTransitionArray implements IXTransition {

        private Set<DVTNumber> numbers;

        public XTransitionArray(Set<DVTNumber> numbers) {
            this.numbers = numbers;
        }

        @Override
        public boolean matches(IELParamValue param) {

            for (DVTNumber n : numbers) {
                if (DVTNumber.valueEquals(n, param.getNumber())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {

            return DVTStringUtil.joinIterable(numbers.stream()
                    .map(n -> n.bigIntegerValue().longValue())
                    .collect(Collectors.toList()), ",");
        }

        /**
         * Splits the set into one single-member array step per number, so a set {1, 2} yields two
         * steps that each match one value.
         */
        @Override
        public List<IXTransition> expand() {
            LinkedList<IXTransition> out = new LinkedList<>();
            for (DVTNumber n : numbers) {
                out.add(new XTransitionArray(Set.of(n)));
            }
            return out;
        }
    }

    /**
     * Step that matches when any of its parts matches. addRangesAndSet builds it when there is
     * more than one range, or a range plus a set. With no parts, anyMatch is false for every
     * value.
     */
    static class XComposedTransition implements IXTransition {

        private List<IXTransition> parts;

        public XComposedTransition(List<IXTransition> parts) {
            this.parts = parts;
        }

        @Override
        public boolean matches(IELParamValue param) {
            return parts.stream().anyMatch(t -> t.matches(param));
        }

        @Override
        public String toString() {
            return new StringBuilder("{").append(DVTStringUtil.joinStream(parts.stream(), ", ")).append("}").toString();
        }

        @Override
        public List<IXTransition> expand() {
            // Flattens the expansions of all parts into one list, keeping part order.
            return parts.stream().flatMap(p -> p.expand().stream()).collect(Collectors.toList());
        }
    }

    /**
     * Step matching any number between low and high, both ends included; the bounds are taken as
     * DVTNumber at construction.
     */
    static class XTransitionRange implements IXTransition {

        private DVTNumber low;
        private DVTNumber high;

        public XTransitionRange(IELParamValue low, IELParamValue high) {
            this.low = low.getNumber();
            this.high = high.getNumber();
        }

        @Override
        public boolean matches(IELParamValue param) {
            DVTNumber curr = param.getNumber();
            // greaterEqual is used in both directions, so with low 3 and high 5 the values 3, 4
            // and 5 match and 6 does not.
            return DVTNumber.greaterEqual(curr, low) && DVTNumber.greaterEqual(high, curr);
        }

        @Override
        public String toString() {
            return new StringBuilder("[").append(low).append(" : ").append(high).append("]").toString();
        }

        @Override
        public List<IXTransition> expand() {
            LinkedList<IXTransition> out = new LinkedList<>();
            // Produces one single-number array step for each number that
            // XCoverageUtils.INSTANCE.iterateRange yields between the bounds.
            for (DVTNumber n : XCoverageUtils.INSTANCE.iterateRange(low, high)) {
                out.add(new XTransitionArray(Set.of(n)));
            }
            return out;
        }
    }

    /**
     * Step that must see its value between minCount and maxCount times; count holds how many times
     * it has been seen since the last reset.
     */
    static class XTransitionRangeRepetition extends XTransitionElement {

        protected int minCount;
        protected int maxCount;

        protected int count;

        public XTransitionRangeRepetition(IELParamValue value, int minCount, int maxCount) {
            super(value);
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        @Override
        public boolean matches(IELParamValue param) {
            // Unlike the base step, a match also counts the value, so matchNext's call to matches
            // both tests and consumes it. Example with value 5 and bounds 2..3: the first 5 gives
            // count 1 and the step is not yet complete; the second gives count 2 and it completes.
            if (!value.equals(param)) {
                return false;
            }
            count++;
            return true;
        }

        @Override
        public boolean tryAdvance(IELParamValue param) {
            if (!value.equals(param)) {
                return false;
            }

            if (count >= maxCount) {
                return false;
            }

            count++;
            return true;
        }

        @Override
        public boolean isComplete() {
            // Complete while count lies within minCount..maxCount inclusive; a fourth 5 in the
            // example above gives count 4, and the step is no longer complete.
            if ((count >= minCount) && (count <= maxCount)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isRepeatable() {
            return isComplete();
        }

        @Override
        public void reset() {
            count = 0;
        }

        @Override
        public String toString() {
            return new StringBuilder(value.toString())
                    .append(" [* ").append(minCount).append(" : ").append(maxCount).append("]")
                    .toString();
        }
    }

    /**
     * Repetition that lets other values pass between occurrences of its value. matches accepts
     * every value but counts only equal ones, and lastValue records the most recent value seen.
     */
    static class XTransitionGoToRepetition extends XTransitionRangeRepetition {

        private IELParamValue lastValue;

        public XTransitionGoToRepetition(IELParamValue value, int minCount, int maxCount) {
            super(value, minCount, maxCount);
        }

        @Override
        public boolean matches(IELParamValue param) {
            this.lastValue = param;
            if (value.equals(param)) {
                count++;
            }
            return true;
        }

        @Override
        public boolean tryAdvance(IELParamValue param) {
            this.lastValue = param;
            // With equal bounds the repetition cannot take extra values, so stepping back into it
            // always fails. Otherwise it records the value, counts it when equal, and accepts
            // while count is at most maxCount.
            if (minCount == maxCount) {
                return false;
            }

            if (value.equals(param)) {
                count++;
            }
            if (count <= maxCount) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isComplete() {
            // Also requires the latest value to be the repeated one. With value 5, bounds 2..2 and
            // input 7 5 9 5, it is complete only after the second 5; with a 9 as the latest value
            // it would not be. lastValue is set by matches or tryAdvance, which must run before
            // this is called.
            if (super.isComplete() && lastValue.equals(value)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return new StringBuilder(value.toString())
                    .append(" [-> ").append(minCount).append(" : ").append(maxCount).append("]")
                    .toString();
        }

    }

    /**
     * Variant of the go-to repetition whose completion ignores which value came last. When
     * matchNext steps back into it, it always accepts the value without recording or counting it.
     */
    static class XTransitionNonConsecutiveRepetition extends XTransitionGoToRepetition {

        public XTransitionNonConsecutiveRepetition(IELParamValue value, int minCount, int maxCount) {
            super(value, minCount, maxCount);
        }

        @Override
        public boolean tryAdvance(IELParamValue param) {
            // always try to advance
            return true;
        }

        @Override
        public boolean isComplete() {
            // Only the count range matters here; lastValue is not checked, so other values after
            // the last occurrence leave the step complete.
            if ((count >= minCount) && (count <= maxCount)) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return new StringBuilder(value.toString())
                    .append(" [= ").append(minCount).append(" : ").append(maxCount).append("]")
                    .toString();
        }

    }

    /**
     * Steps in match order. position indexes the step matchNext is working on, and count is the
     * number of steps, kept equal to the list size by every add method and by appendToAll.
     */
    private List<IXTransition> transitions = new ArrayList<>();

    private int position;
    private int count;

    public XFSMTransition() {
    }

    /**
     * Copies the step list into a new list that refers to the same step objects, and starts at
     * position 0.
     */
    public XFSMTransition(XFSMTransition fsm) {
        this.transitions = new ArrayList<>(fsm.transitions);
        this.count = fsm.count;
    }

    public void addValue(IELParamValue value) {
        transitions.add(new XTransitionElement(value));
        count++;
    }

    /**
     * Adds one step that matches either any listed value or any value inside one of the ranges,
     * where each map entry is a low..high pair. A single range, or only a set, is added directly;
     * otherwise the pieces are wrapped in a composed step. If both inputs are empty, an empty
     * composed step is added.
     */
    public void addRangesAndSet(Set<IELParamValue> values, Map<IELParamValue, IELParamValue> ranges) {
        List<IXTransition> inter = new LinkedList<>();
        for (Map.Entry<IELParamValue, IELParamValue> r : ranges.entrySet()) {
            inter.add(new XTransitionRange(r.getKey(), r.getValue()));
        }

        if (!values.isEmpty()) {
            Set<DVTNumber> aux = values.stream().map(v -> v.getNumber()).collect(Collectors.toSet());
            inter.add(new XTransitionArray(aux));
        }

        count++;
        if (inter.size() == 1) {
            transitions.add(inter.get(0));
        } else {
            transitions.add(new XComposedTransition(inter));
        }
    }

    public void addRange(IELParamValue low, IELParamValue high) {
        transitions.add(new XTransitionRange(low, high));
        count++;
    }

    public void addRepetition(IELParamValue value, IELParamValue min, IELParamValue max) {
        // min and max are read as ints and become the repetition bounds; the go-to and
        // non-consecutive variants below read them the same way.
        transitions.add(new XTransitionRangeRepetition(value, min.getIntValue(), max.getIntValue()));
        count++;
    }

    public void addGoToRepetition(IELParamValue value, IELParamValue min, IELParamValue max) {
        transitions.add(new XTransitionGoToRepetition(value, min.getIntValue(), max.getIntValue()));
        count++;
    }

    public void addNonConsecutiveRepetition(IELParamValue value, IELParamValue min, IELParamValue max) {
        transitions.add(new XTransitionNonConsecutiveRepetition(value, min.getIntValue(), max.getIntValue()));
        count++;
    }

    /**
     * Returns to the first step and clears every step's counter. matchNext calls this on a
     * mismatch at the first step, on a failed step-back, and after a non-repeatable last step
     * completes.
     */
    public void reset() {
        position = 0;
        for (IXTransition e : transitions) {
            e.reset();
        }
    }

    /**
     * Feeds one value and returns true when it completes the last step; there must be at least one
     * step. On a mismatch the current step is reset. At the first step the whole machine resets
     * and false is returned. Otherwise the previous step is offered the value through tryAdvance,
     * and if it refuses, matching restarts at the first step with the same value. The restart
     * begins at position 0, so it recurses at most once.
     */
    public boolean matchNext(IELParamValue n) {

        IXTransition crt = transitions.get(position);
        if (!crt.matches(n)) {
            crt.reset();
            if (position == 0) {
                reset();
                return false;
            } else {
                position--;
                crt = transitions.get(position);
                if (!crt.tryAdvance(n)) {
                    reset();
                    return matchNext(n);
                }
            }
        }

        // A completed step moves position on. Example with steps 1 then 2: input 1 moves to step 2
        // and returns false; input 2 reaches count and returns true.
        if (crt.isComplete()) {

            position++;
            if (position == count) {
                // A repeatable last step, such as a satisfied range repetition, keeps position on
                // itself so the next value can extend it; any other last step restarts the
                // machine.
                if (crt.isRepeatable()) {
                    position--;
                } else {
                    reset();
                }
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Appends one step to every sequence in out, or starts a single one-step sequence when out is
     * empty, which is how the first step of expandSequences begins.
     */
    private void appendToAll(List<XFSMTransition> out, IXTransition t) {
        if (out.isEmpty()) {
            XFSMTransition aux = new XFSMTransition();
            aux.transitions.add(t);
            aux.count++;
            out.add(aux);
        } else {
            for (XFSMTransition aux : out) {
                aux.transitions.add(t);
                aux.count++;
            }
        }
    }

    /**
     * Builds every combination of step alternatives: for each step, each alternative of its
     * expansion is appended to fresh copies of all sequences built so far. Example: steps {1, 2}
     * then {3, 4} give, in order, 1=>3, 2=>3, 1=>4 and 2=>4. A machine with no steps yields an
     * empty list.
     */
    public List<XFSMTransition> expandSequences() {

        // expand subsequences
        List<XFSMTransition> res = new LinkedList<>();
        for (IXTransition t : transitions) {

            List<XFSMTransition> aux = new LinkedList<>();

            for (IXTransition x : t.expand()) {
                // Each alternative needs its own copies of the sequences so far. The copies share
                // step objects, and the appended step is the same object in each copy.
                List<XFSMTransition> out = res.stream().map(e -> {
                    XFSMTransition p = new XFSMTransition(e);
                    return p;
                }).collect(Collectors.toList());
                appendToAll(out, x);

                aux.addAll(out);
            }

            res = aux;
        }
        return res;
    }

    @Override
    public String toString() {
        // Renders the steps joined by =>, each using its own toString.
        return DVTStringUtil.joinIterable(this.transitions, "=>");
    }

}
