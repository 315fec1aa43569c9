/*
 * Defines the storage contract for an interpreted array value: adding, removing and looking up
 * elements by key or index, min, max and random picks, iteration, and slicing for the debugger.
 * Default methods give empty answers such as null, -1, false or an empty string for optional
 * features, so implementors override only what their array kind supports. selectNumber helps fold
 * elements into a running minimum or maximum.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.Map;
import java.util.Random;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;

public interface IXArrayValues {
    public void reset();

    public boolean copyFrom(IXArrayValues src, boolean recurse);
    public boolean containsValue(IELParamValue value);
    
    public boolean addValue(IELParamValue value);

    public IELParamValue popValue();

    public IELParamValue getValueFor(IELParamValue key, IHidEvaluationGuardian guardian);
    public void setValueFor(IELParamValue key,IELParamValue newValue,IHidEvaluationGuardian guardian);

    public IELParamValue getLastValue();

    public IELParamValue getMinValue();

    public IELParamValue getMaxValue();

    public IELParamValue indexOfValue(IELParamValue value);

    public IELParamValue getDefaultValue();

    public IELParamValue getRandomValue();

    public IELParamValue removeElement(IELParamValue key);
    public void insertValue(IELParamValue value);
    public void appendValue(IELParamValue value);
    public boolean replaceValue(IELParamValue value, IELParamValue newValue, IHidEvaluationGuardian guardian);
    public void setValueAt(int index, IELParamValue value, IHidEvaluationGuardian guardian);
    public void addElement(IELParamValue value, IHidEvaluationGuardian guardian);

    public int size();

    /**
     * Calls the callback for each element.
     */
    public void forEachValue(IXInternalForeachLoopAction callback, boolean keyDescending);

    /**
     * Hook for reacting to an added element; it does nothing unless overridden.
     */
    public default void onElementAdded(IELParamValue value) {
    }
    
    // compute iterator over the elements, filtered by the optional selectors
    public IXIterator iterate(List<IHidObject> selectors, IHidEvaluator evaluator, IHidEvaluationGuardian guardian);
    
    public void randomize(Random random);
    
    public boolean isEmpty();
    
    default public IELParamValue getUnknownValue() {
        return null;
    }
    

    abstract public Map<DVTXVariableInfo, IELParamValue> getSliceVariables(int begin, int end);
    
    default public Map<DVTXVariableInfo, IELParamValue> getDebugVariables() {
        // Wraps the whole array as one slice whose last bound is size() - 1, so an empty array
        // passes -1.
        return new ELParamValues.ParamValueNumber.ArraySliceHolder(this, 0, 0, size() - 1)
                .debuggerGetVariables(false);
    }

    default public String getDisplayValue() {
        return "";
    }
    
    /**
     * Folds newElem into the running extreme sel: ascending keeps the smallest, descending the
     * largest. A nested array contributes its end from getEnd, a number contributes itself, and
     * anything else or an undefined number leaves sel unchanged; a null sel takes the first
     * defined number.
     */
    default DVTNumber selectNumber(DVTNumber sel, IELParamValue newElem, boolean sort_ascending) {
        IELParamValue n = null;
        if (newElem instanceof XArrayValueHolder) {
            n = ((XArrayValueHolder) newElem).getEnd(sort_ascending);
        } else if (newElem instanceof ELParamValues.ParamValueNumber) {
            n = newElem;
        } else {
            return sel;
        }
        if (n instanceof ELParamValues.ParamValueNumber) {
            DVTNumber nv = ((ELParamValues.ParamValueNumber) n).getNumber();
            if (DVTNumber.isNullOrUndefined(nv)) {
                return sel;
            }
            if (sel == null) {
                return nv;
            }
            // XOR flips the test by direction: ascending with sel 5 and nv 3 gives false ^ true,
            // so 3 replaces 5, while descending with the same values gives false ^ false and keeps
            // 5. With ascending, an equal nv also replaces sel.
            if (DVTNumber.lessThan(sel, nv) ^ sort_ascending) {
                return nv;
            } 
        }
        return sel;
    }
    
    default void setSigned(boolean sign) {
    }
    
    default public boolean isSliced() {
        return false;
    }
    
    /**
     * Returns null rather than an empty list by default, so callers must check for null.
     */
    default List<IELParamValue> getElements() {
        return null;
    }
    
    default public IELParamValue getElementAt(int i) { return null; }
    
    default public int getLastIndex() {
        return -1;
    }
    
    public IELParamValue combineWith(IXArrayValues other, BitVectorContext bitCtx);
}
