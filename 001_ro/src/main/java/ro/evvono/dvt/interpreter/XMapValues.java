/*
 * Keeps an associative array as a TreeMap from key values to item values, ordered by
 * XArrayValueHolder.VALUE_COMPARATOR, and works with an XArrayValueHolder that supplies bounds,
 * item creation and default items. Entries come in through copyFrom, setValueFor, setValueAt and
 * replaceValue. They go out through getValueFor, the key-order iterator used by loops,
 * forEachValue and the debugger slice view. The reversed flag, set through setSigned, flips the
 * visiting order of the iterator and forEachValue but not the map order used by the first, last
 * and neighbour-key lookups. When plainKeys is false, copyFrom renumbers keys from the holder
 * bounds instead of keeping the source keys.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Associative array values holder.
 */
public class XMapValues implements IXArrayValues {

    /**
     * Every key lookup, including get, containsKey and the higher and lower key searches, goes
     * through the comparator and not through key equals. Several methods cast this field to
     * TreeMap, so it has to stay a TreeMap.
     */
    protected Map<IELParamValue, IELParamValue> sortedValues = new TreeMap<IELParamValue, IELParamValue>(XArrayValueHolder.VALUE_COMPARATOR);

    /** Used for unknown index/ entry */
    private IELParamValue defaultValue;

    /** iteration runs in reverse key order */
    private boolean reversed;

    /** true if keys are normal values and not values computed from holder bounds */
    protected boolean plainKeys;

    /**
     * array holder providing bounds and item evaluation
     */
    private XArrayValueHolder holder;

    /** set while building debugger slice holders; slices then list plain key/value pairs */
    private boolean flatView;

    /**
     * Create new ready for use holder
     */
    public XMapValues(boolean plainKeys, XArrayValueHolder holder) {
        super();
        this.plainKeys = plainKeys;
        this.holder = holder;
    }

    /**
     * Copy constructor
     */
    public XMapValues(XMapValues other) {
        // The map itself is new, but its keys and item objects are the same objects as in other.
        sortedValues.putAll(other.sortedValues);
        this.plainKeys = other.plainKeys;
        this.reversed = other.reversed;
        this.defaultValue = other.defaultValue;
        this.holder = other.holder;
        this.flatView = other.flatView;
    }

    @Override
    public void setSigned(boolean isSigned) {
        // The flag given here is stored as reversed; isSliced reports it back and iteration uses
        // it to run in reverse key order.
        this.reversed = isSigned;
    }

    @Override
    public boolean isSliced() {
        return reversed;
    }

    @Override
    public void reset() {
        sortedValues.clear();
    }

    /**
     * Copies the entries of the given values into this map, returns true if the content changes
     */
    @Override
    public boolean copyFrom(IXArrayValues fromValues, boolean clear) {
        // modified is computed before anything is cleared or written. It is true when the source
        // has more entries, when clearing would drop entries, or when some entry value differs.
        boolean modified = fromValues.size() > size() || (clear && fromValues.size() < size()) || differsFrom(this, fromValues);

        if (clear) {
            sortedValues.clear();
        }

        // Negative bounds are clamped to 0, so keys computed from them never start below zero.
        int maxIdx = Math.max(0, holder.getRightBound());
        int minIdx = Math.max(0, holder.getLeftBound());

        // This is true when the source runs in the opposite direction; computed keys are then
        // assigned counting down instead of up.
        boolean otherSliced = fromValues.isSliced() != this.isSliced();

        // The source's default for unknown entries always replaces this map's default, even when
        // that default is null.
        onElementAdded(fromValues.getUnknownValue());

        if (fromValues instanceof XMapValues) {
            XMapValues mapValues = (XMapValues) fromValues;
            // With plain keys, each source key is reused unchanged and only the item is copied
            // through putEntry. Without clear, existing keys that are not in the source stay.
            if (plainKeys) {
                //assign plain keys
                for (Entry<IELParamValue, IELParamValue> entry : mapValues.sortedValues.entrySet()) {
                    putEntry(entry.getKey(), entry.getValue());
                }
                return modified;
            }

            //keys computed from the holder bounds
            int index = otherSliced ? Math.max(minIdx, maxIdx) : Math.min(minIdx, maxIdx);
            for (Entry<IELParamValue, IELParamValue> entry : mapValues.sortedValues.entrySet()) {
                putEntry(ParamValueNumber.ofNumber(VlogBitVector.ofInt(index)), entry.getValue());
                index = otherSliced ? index - 1 : index + 1;
            }
            return modified;
        } else if (fromValues instanceof XQueueValues) {
            XQueueValues queueValues = (XQueueValues) fromValues;
            int count = queueValues.values.size();

            // dest walks the queue forward, or backward when the directions differ. The loop ends
            // when dest leaves 0..count-1, so an empty queue adds nothing.
            int dest = otherSliced ? count - 1 : 0;
            while (dest >= 0 && dest < count) {
                //keys computed from the holder bounds
                int index = minIdx > maxIdx ? minIdx - (dest) : maxIdx > minIdx ? minIdx + (dest) : (dest + 0);

                IELParamValue index2 = ParamValueNumber.ofNumber(VlogBitVector.ofInt(index));
                putEntry(index2, queueValues.values.get(dest));

                dest = otherSliced ? dest - 1 : dest + 1;
            }
        }
        // A source of any other kind contributes only its unknown-entry default.
        return modified;
    }

    /**
     * Returns true when some entry of the smaller collection has no equal item at the same key in
     * the larger one. The arguments are swapped first, so the smaller one is always the one
     * walked. A key absent from the larger collection is compared against null or, when it has a
     * default, against a copy of that default, so it normally counts as a difference.
     */
    private boolean differsFrom(IXArrayValues myValues, IXArrayValues other) {
        if (myValues.size() < other.size()) {
            return differsFrom(other, myValues);
        }

        // A one-element array lets the lambda record the result. Returning false from the callback
        // stops the walk at the first mismatch.
        boolean[] diff = new boolean[1];

        other.forEachValue((idx, item) -> {
            IELParamValue myItem = myValues.getValueFor(idx, null);
            if (!item.equals(myItem)) {
                diff[0] = true;
                return false;
            }
            return true;
        }, false);

        return diff[0];
    }

    /**
     * Items are never stored as given: nested array holders are deep-copied and any other value
     * goes through holder.createItemFrom, so the map does not share items with the source.
     */
    private void putEntry(IELParamValue key, IELParamValue val) {

        IELParamValue toPut = null;

        if (!(val instanceof XArrayValueHolder)) {
            toPut = holder.createItemFrom(val);
        } else {
            toPut = ((XArrayValueHolder) val).deepCopy();
        }

        sortedValues.put(key, toPut);
    }

    @Override
    public boolean containsValue(IELParamValue key) {
        // This checks keys, not items.
        return sortedValues.containsKey(key);
    }

    @Override
    public IELParamValue getUnknownValue() {
        return defaultValue;
    }

    /**
     * Nothing is inserted; the result tells whether val already occurs among the stored items.
     * Empty values, and non-holder values whose number is null or undefined, give false without
     * searching.
     */
    @Override
    public boolean addValue(IELParamValue val) {
        if (ELUtils.isEmptyParamValue(val)) {
            return false;
        } else if (val instanceof XValueHolder) {
            return sortedValues.containsValue(val);
        } else if (DVTNumber.isNullOrUndefined(val.getNumber())) {
            return false;
        } else {
            return sortedValues.containsValue(val);
        }
    }

    /**
     * First key in sort order
     */
    @Override
    public IELParamValue popValue() {
        // The smallest key stays in the map. An empty map yields EMPTY rather than reaching
        // firstKey, which would throw.
        if (sortedValues.isEmpty()) {
            return IELParamValue.EMPTY;
        } else {
            return ((TreeMap<IELParamValue, IELParamValue>) sortedValues).firstKey();
        }
    }

    /**
     * Class to iterate over values - key order
     */
    class XIterator implements IXIterator {
        /**
         * The first element is the loop variable bound to the key at this level; the rest are
         * handed to a nested iterator over the entry's item.
         */
        private List<IHidObject> objects;
        private IHidEvaluator evaluator;
        /**
         * This walks a snapshot, so writes to the map while looping do not change the remaining
         * steps. It is set to null after a default item is produced, so the next step ends.
         */
        private Iterator<Entry<IELParamValue, IELParamValue>> entries;
        private IHidEvaluationGuardian guardian;
        /**
         * for nested elements like [i].n
         */
        private IXIterator nested;

        /**
         * New iterator for given objects
         */
        public XIterator(List<IHidObject> objects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
            this.objects = objects;
            this.evaluator = evaluator;
            this.guardian = guardian;
            // The snapshot is taken once, and its direction is fixed by the reversed flag as it is
            // at this moment.
            List<Entry<IELParamValue, IELParamValue>> snapshot = new ArrayList<>(sortedValues.entrySet());
            if (reversed) {
                Collections.reverse(snapshot);
            }
            entries = snapshot.iterator();
        }

        /**
         * Moves to the next key and item combination; inner dimensions are used up before the next
         * key is taken. Returns false when nothing is left or when a default item cannot be
         * evaluated.
         */
        @Override
        public boolean advance() {
            if (objects == null || objects.isEmpty()) {
                return false;
            }
            // An active nested iterator is drained first, so for [i][j] every j is visited before
            // i moves on.
            if (nested != null && nested.advance()) {
                return true;
            }

            // entries is null only after the single default-item step below.
            if (entries == null) {
                return false;
            }

            nested = null;
            IHidObject obj = objects.get(0);
            IELParamValue entryVal = null;
            boolean hasNext = entries.hasNext();
            // An implicit hid of the EMPTY kind stands for an entry that does not exist, so one
            // default item is produced instead of a key.
            boolean hasUnknownElement = HidUtils.isHidImplicit(obj)
                    && ((HidImplicit) obj).getType() == IHidImplicitConstants.ImplicitType.EMPTY.id;

            if (hasUnknownElement) {
                // Clearing entries makes this the only step at this level: later calls return
                // false once the nested iterator, if any, has no more steps.
                entries = null;
                guardian.logWarning("Create default value for non existing entry in associative array");
                entryVal = holder.getItemValue();

                if (ELUtils.isEmptyParamValue(entryVal)) {
                    guardian.logError("Fail to evaluate default array item");
                    return false;
                }
            } else if (!hasNext) {
                return false;
            } else {
                Entry<IELParamValue, IELParamValue> entry = entries.next();
                IELParamValue key = entry.getKey();

                entryVal = entry.getValue();

                // In static lint mode the loop variable is not assigned. The target is resolved
                // through a context built for the element, and the guardian is told that it is
                // updated with the key.
                if (guardian.isLinterStaticAnalysisMode()) {
                    BitVectorContext loopContext = BitVectorContext.forElement(null, false);

                    IELParamValue varsToModify = XUtils.getScopeValue(ELUtils.evaluateHidObject(obj, evaluator, loopContext, guardian));

                    varsToModify = XUtils.getSelectProxy(varsToModify);
                    guardian.guardValueUpdate(varsToModify.getElement(), null, varsToModify, key);
                } else {
                    //for normal runtime populate loop variable
                    evaluator.putValueDirectly(XUtils.getHidName((IHid) obj), key);
                }
            }
            // With more objects than this level, the entry's item is iterated with the remaining
            // ones; the key was already bound above.
            if (objects.size() > 1) {
                //multiple dimensions: go over the nested object [additional indexes]
                if (entryVal == null) {
                    // A null item, from the default case or a stored null, ends the walk.
                    return false;
                }

                // The nested iterator's first step decides the result, so an item whose inner
                // iteration is empty makes this call return false.
                nested = entryVal.iterateHids(objects.subList(1, objects.size()), evaluator, guardian);

                //nested loop can be continued
                return nested.advance();
            }
            return true;
        }
    }

    @Override
    public IXIterator iterate(List<IHidObject> objects, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
        return new XIterator(objects, evaluator, guardian);
    }

    @Override
    public void forEachValue(IXInternalForeachLoopAction loopCallback, boolean includeEmpty) {
        // Entries are copied first so the callback may change the map. The reversed order applies
        // here too, and the callback returns false to stop early.
        Collection<Entry<IELParamValue, IELParamValue>> copy = new ArrayList<>(sortedValues.entrySet());
        if (reversed) {
            Collections.reverse((List<?>) copy);
        }

        for (Entry<IELParamValue, IELParamValue> entry : copy) {
            boolean cont = loopCallback.execute(entry.getKey(), entry.getValue());
            if (!cont) {
                break;
            }
        }
    }

    @Override
    public void randomize(Random randomizer) {
        //nothing to randomize for associative array
    }

    @Override
    public boolean isEmpty() {
        return sortedValues.isEmpty();
    }

    @Override
    public IELParamValue getLastValue() {
        // This is the largest key by the comparator, not the last one inserted; an empty map gives
        // EMPTY.
        if (sortedValues.isEmpty()) {
            return IELParamValue.EMPTY;
        } else {
            return ((TreeMap<IELParamValue, IELParamValue>) sortedValues).lastKey();
        }
    }

    /**
     * Smallest key as number
     */
    public IELParamValue minKeyNumber() {
        // min starts at null, so an empty map returns EMPTY. selectNumber folds each key into the
        // running number, with true here and false in maxKeyNumber.
        DVTNumber min = null;
        for (IELParamValue val : sortedValues.keySet()) {
            min = selectNumber(min, val, true);
        }
        if (min == null) {
            return IELParamValue.EMPTY;
        } else {
            return ParamValueNumber.ofNumber(min);
        }
    }

    /**
     * Largest key as number
     */
    public IELParamValue maxKeyNumber() {
        DVTNumber max = null;
        for (IELParamValue val : sortedValues.keySet()) {
            max = selectNumber(max, val, false);
        }
        if (max == null) {
            return IELParamValue.EMPTY;
        } else {
            return ParamValueNumber.ofNumber(max);
        }
    }

    /**
     * Smallest value as number
     */
    @Override
    public IELParamValue getMinValue() {
        // Unlike minKeyNumber, this folds the items rather than the keys.
        DVTNumber min = null;
        for (Entry<IELParamValue, IELParamValue> entry : sortedValues.entrySet()) {
            IELParamValue val = entry.getValue();
            min = selectNumber(min, val, true);
        }
        if (min == null) {
            return IELParamValue.EMPTY;
        } else {
            return ParamValueNumber.ofNumber(min);
        }
    }

    /**
     * Largest value as number
     */
    @Override
    public IELParamValue getMaxValue() {
        DVTNumber max = null;
        for (Entry<IELParamValue, IELParamValue> entry : sortedValues.entrySet()) {
            IELParamValue val = entry.getValue();
            max = selectNumber(max, val, false);
        }
        if (max == null) {
            return IELParamValue.EMPTY;
        } else {
            return ParamValueNumber.ofNumber(max);
        }
    }

    /**
     * Key following the given one
     */
    @Override
    public IELParamValue indexOfValue(IELParamValue after) {
        // higherKey gives the smallest key strictly greater than after, found through the
        // comparator even when after is not itself a key. Example with keys 1, 4, 9: after 4 gives
        // 9, after 5 gives 9, and after 9 gives EMPTY.
        if (sortedValues.isEmpty() || after == null) {
            return IELParamValue.EMPTY;
        } else {
            IELParamValue next = ((TreeMap<IELParamValue, IELParamValue>) sortedValues).higherKey(after);

            if (next == null) {
                return IELParamValue.EMPTY;
            } else {
                return next;
            }
        }
    }

    @Override
    public IELParamValue getDefaultValue() {
        // This always returns EMPTY; the default for unknown entries is read through
        // getUnknownValue.
        return IELParamValue.EMPTY;
    }

    @Override
    public IELParamValue getRandomValue() {
        return IELParamValue.EMPTY;
    }

    /**
     * Key preceding the given one
     */
    @Override
    public IELParamValue removeElement(IELParamValue before) {
        // lowerKey is the mirror of indexOfValue: with keys 1, 4, 9, before 4 gives 1 and before 1
        // gives EMPTY.
        if (sortedValues.isEmpty() || before == null) {
            return IELParamValue.EMPTY;
        } else {
            IELParamValue prev = ((TreeMap<IELParamValue, IELParamValue>) sortedValues).lowerKey(before);

            if (prev == null) {
                return IELParamValue.EMPTY;
            } else {
                return prev;
            }
        }
    }

    @Override
    public void onElementAdded(IELParamValue defaultUnknownValue) {
        // Replaces any earlier default for missing keys, including with null.
        this.defaultValue = defaultUnknownValue;
    }

    @Override
    public void insertValue(IELParamValue value) {
        //do nothing

    }

    @Override
    public void appendValue(IELParamValue value) {
        //do nothing

    }

    /**
     * Looks up the key through the comparator, and a missing key yields null when there is no
     * default. A found holder is returned as the stored object, so changes made through it reach
     * the map. Any other item is returned as a copy filled with setValueFrom, so changing the
     * result leaves the map untouched.
     */
    @Override
    public IELParamValue getValueFor(IELParamValue indexValue, IHidEvaluationGuardian guardian) {

        IELParamValue found = sortedValues.get(indexValue);

        if (found == null && defaultValue != null) {
            //return a clone of default value, in order to avoid to put it into array
            return defaultValue.copyValue();
        } else if (found == null) {
            return null;
        }

        if (found instanceof XValueHolder) {
            return found;
        } else {
            IELParamValue clone = found.copyValue();
            clone.setValueFrom(found);
            return clone;
        }
    }

    @Override
    public void setValueFor(IELParamValue key, IELParamValue value, IHidEvaluationGuardian guardian) {

        // Number keys and holder keys are copied before use, so a caller that later changes its
        // key object cannot change a key inside the sorted map. Number items are copied too, and
        // any other item is stored as given, without createItemFrom.
        if (key instanceof ParamValueNumber) {
            key = ParamValueNumber.copyOf(key);
        } else if (key instanceof XValueHolder) {
            key = ((XValueHolder) key).cloneHolder();
        }

        if (value instanceof ParamValueNumber) {
            value = ParamValueNumber.copyOf(value);
        }

        sortedValues.put(key, value);
    }

    @Override
    public void setValueAt(int index, IELParamValue value, IHidEvaluationGuardian guardian) {

        // The int index becomes a number key, and any existing entry at that key is replaced.
        IELParamValue key = ParamValueNumber.ofNumber(VlogBitVector.ofInt(index));

        if (value instanceof ParamValueNumber) {
            value = ParamValueNumber.copyOf(value);
        }

        sortedValues.put(key, value);
    }

    @Override
    public boolean replaceValue(IELParamValue key, IELParamValue value, IHidEvaluationGuardian guardian) {

        boolean changed = false;

        if (key instanceof ParamValueNumber) {
            key = ParamValueNumber.copyOf(key);
        } else if (key instanceof XValueHolder) {
            key = ((XValueHolder) key).cloneHolder();
        }

        if (value instanceof ParamValueNumber) {
            value = ParamValueNumber.copyOf(value);
        }

        IELParamValue oldVal = sortedValues.get(key);

        // oldVal is null when the key was absent, so a new key counts as a change. The entry is
        // written whether or not it changed.
        changed = !value.equals(oldVal);

        sortedValues.put(key, value);
        return changed;
    }

    @Override
    public void addElement(IELParamValue atKey, IHidEvaluationGuardian guardian) {
        // Removes the entry at atKey; when the key is absent nothing happens.
        sortedValues.remove(atKey);
    }

    @Override
    public int size() {
        return sortedValues.size();
    }

    /**
     * Get variables for debugger slicing window
     * 
     * @param start
     *            included, 0 based
     * @param end
     *            included, 0 based
     */
    @Override
    public Map<DVTXVariableInfo, IELParamValue> getSliceVariables(int start, int end) {
        Map<DVTXVariableInfo, IELParamValue> eidMap = new LinkedHashMap<>();

        int cntr = -1;
        // In flat view, every entry is listed as a "key" variable and a "value" variable, whatever
        // start and end are.
        if (flatView) {
            for (Entry<IELParamValue, IELParamValue> entry : sortedValues.entrySet()) {
                eidMap.put(new DVTXVariableInfo("key", DVTXVariableType.NO_TYPE), entry.getKey());
                eidMap.put(new DVTXVariableInfo("value", DVTXVariableType.NO_TYPE), entry.getValue());

            }
            return eidMap;
        }

        // cntr is the entry's position in key order, so labels are positions and not keys. With
        // start 1 and end 2 over four entries, the second and third entries appear as "[1]" and
        // "[2]".
        for (Entry<IELParamValue, IELParamValue> entry : sortedValues.entrySet()) {
            cntr++;
            if (cntr < start) {
                continue;
            } else if (cntr > end) {
                break;
            }

            // flatView is raised only while the per-entry holder is built from holder. Any
            // XMapValues copied through the copy constructor in that window inherits the flag and
            // lists its entries flatly. This instance is switched back afterwards, so later calls
            // slice by range again.
            flatView = true;
            XArrayValueHolder xi = new XArrayValueHolder(holder);
            flatView = false;
            // The new holder is emptied, so it carries only this one key and item.
            xi.clearItems();

            IELParamValue indexNR = entry.getKey();
            IELParamValue value = entry.getValue();

            xi.setItem(indexNR, value);

            eidMap.put(new DVTXVariableInfo("[" + cntr + "]", DVTXVariableType.NO_TYPE), xi);
        }

        return eidMap;
    }

    @Override
    public List<IELParamValue> getElements() {
        // An empty map returns null, not an empty list.
        if (sortedValues == null || sortedValues.isEmpty()) {
            return null;
        }

        return new XArrayValueHolder.LazyInitArrayList(holder, sortedValues.values());
    }

    @Override
    public IELParamValue getElementAt(int i) {
        // This throws for every index; entries are reached by key.
        throw new UnsupportedOperationException();
    }

    /**
     * Hash and equality depend only on the entries. The default value, reversed, plainKeys,
     * flatView and holder are ignored, so two maps with equal entries but different flags are
     * equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sortedValues == null) ? 0 : sortedValues.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        XMapValues other = (XMapValues) obj;
        if (sortedValues == null) {
            if (other.sortedValues != null) {
                return false;
            }
        } else if (!sortedValues.equals(other.sortedValues)) {
            return false;
        }

        return true;
    }

    /**
     * Yields one only when the other holder is of the same class and size and every key here maps
     * to an equal item there; any difference yields zero. Example: {1:5, 2:7} against {1:5, 2:8}
     * stops at key 2 and returns zero.
     */
    @Override
    public IELParamValue combineWith(IXArrayValues otherHolder, BitVectorContext context) {

        if (otherHolder == null) {
            return IELParamValue.createZeroValue(context);
        }

        if (this.size() != otherHolder.size()) {
            return IELParamValue.createZeroValue(context);
        }

        if (getClass() != otherHolder.getClass()) {
            return IELParamValue.createZeroValue(context);
        }

        XMapValues other = (XMapValues) otherHolder;
        for (Entry<IELParamValue, IELParamValue> entry : sortedValues.entrySet()) {
            IELParamValue thisItem = entry.getValue();
            // The key is looked up in the other map through the comparator. With equal sizes, a
            // key of this map that is absent there gives a null otherItem, and so zero.
            IELParamValue otherItem = other.sortedValues.get(entry.getKey());

            // Entries whose item is null in both maps count as equal.
            if (thisItem == null && otherItem == null) {
                continue;
            }

            if (thisItem == null || otherItem == null) {
                return IELParamValue.createZeroValue(context);
            }

            if (thisItem instanceof ParamValueNumber && otherItem instanceof ParamValueNumber) {
                // Numbers are compared directly; other items go through compareEquals, and an
                // unknown or false result counts as unequal.
                if (!thisItem.getNumber().equals(otherItem.getNumber())) {
                    return IELParamValue.createZeroValue(context);
                }
            } else {
                IELParamValue eq = thisItem.compareEq(otherItem, context);
                if (ELUtils.isUnknownParamValue(eq)
                        || eq.getNumber().equals(IELParamValue.createZeroValue(context).getNumber())) {
                    return IELParamValue.createZeroValue(context);
                }
            }
        }

        return IELParamValue.createOneValue(context);
    }

    public boolean isFlatView() {
        return flatView;
    }
}
