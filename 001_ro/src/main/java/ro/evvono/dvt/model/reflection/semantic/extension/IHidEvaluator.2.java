package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Value lookup and debugger hooks for evaluating hids; most defaults return an empty or no-value
 * result rather than null.
 */
public interface IHidEvaluator {
    /**
     * Minimal evaluator with no manager; every default applies, so lookups give empty or no-value
     * results.
     */
    public static class NullHidEvaluator implements IHidEvaluator {
        @Override
        public ELManager getManager() {
            return null;
        }
    }
    
    ELManager getManager();
    
    default ElementPath getHierarchyPath() {
        return null;
    }
    
    default boolean isInterpreter() {
        return false;
    }
    
    default AtomicBoolean hasParamReferences() {
        // A new AtomicBoolean is created on every call, so setting it has no lasting effect in
        // this default.
        return new AtomicBoolean(false);
    }
    
    default boolean noDataTypeCache() {
        return false;
    }

    default IELParamValue getValueDirectly(String key) {
        return IELParamValue.NO_VALUE;
    }
    default void putValueDirectly(String key, IELParamValue value) {
    }

    default ELParamValueScope getValue(IHid ePathSrc, BitVectorContext bitVectorContext,
            IHidEvaluationGuardian mGuardian) {
        return ELParamValueScope.EMPTY;
    }

    /**
     * Default ignores the context evaluator and the native-table flag and delegates to the
     * three-argument getValue.
     */
    default ELParamValueScope getValue(
            IHid ePathSrc, 
            IHidEvaluator contextEvaluator, 
            BitVectorContext bitVectorContext,
            boolean nativeSymbolTableEvaluator,
            IHidEvaluationGuardian mGuardian) {
        
        return getValue(ePathSrc, bitVectorContext, mGuardian);
    }
    
    default IELParamValue getResultValue() {
        return IELParamValue.NO_VALUE;
    }

    default IELParamValue createEnclosedValueHolder(IRfNamedElement element) {
        return IELParamValue.NO_VALUE;
    }
    
    default ELEnumTypeWrapper createEnumTypeWrapper(IRfNamedElement typeOwner) {
        return null;
    }
    
    default void updateValue(String key, IRfNamedElement element, IELParamValue value,
            boolean isNewStylePatch) {
    }

    default void pushScope(IRfNamedElement localScope) {
    }
    default void popScope() {
    }
    
    default void prepareHotSwap() {
        // Without a manager, hot swap preparation does nothing.
        ELManager manager = getManager();
        
        if(manager != null) {
            manager.prepareHotSwap();
        }
    }
    
    default ELParamValues getLastValueContainer() {
        return null;
    }
    
    default ELParamValues getFirstValueContainer() {
        return null;
    }
    
    default void resolveHidInContext(
            IHidObject process, IHidEvaluationGuardian mGuardian, ParserPath parenthesisPath, boolean invoke) {
        // Null process or guardian makes this a no-op; resolution also stops if no hid is found
        // for the process.
        if(process == null || mGuardian == null) { return; }
        
        Hid hidElement = HidUtils.getHidToResolveInContext(process, mGuardian);
        if(hidElement != null) {
            hidElement.resolveInContext(this, mGuardian, parenthesisPath, null, invoke);
        }
    }

    /**
     * Debugger Integration HACK
     */
    default IRfNamedElement getNamedElement() { return null; }
    default IRfNamedElement getElement() { return null; }
    default IRfNamedElement setElement(IRfNamedElement element) { return null; }
    default ELEnumTypeWrapper getEnumTypeWrapper() {
        return null;
    }
    
    /**
     * Debugger Integration Library
     */
    default Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean sort, boolean useJVarTable) {
        return null;
    }
    default Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean sort) {
        return debuggerGetVariables(sort, false);
    }
    default boolean debuggerHasVariables(boolean sort) {
        // Always queries unsorted with the J variable table; the sort argument is ignored.
        final Map<DVTXVariableInfo, IELParamValue> vars = debuggerGetVariables(false, true);
        
        return (vars == null || vars.isEmpty()) ? false : true;
    }
    default IELParamValue debuggerGetVariable(final String name, IRfNamedElement anchor) {
        return null;
    }
    default String debuggerGetValueString(final String name, final IELParamValue value) {
        // Array slices and hidden array holders display as an empty string rather than a value.
        if(value == null) { return "[null]"; }
        
        if(value instanceof ELParamValues.ParamValueNumber.ArraySliceHolder) { return ""; }
        
        if(value instanceof XArrayValueHolder) {
            final XArrayValueHolder arrayHolder = (XArrayValueHolder)value;
            
            if(arrayHolder.isValueStringHidden()) { return ""; }
        }
        
        if(value instanceof XValueHolder) {
            final XValueHolder xVH = (XValueHolder)value;
            
            // Numeric XValueHolders show in base 10; other XValueHolders use their display string.
            if(xVH.isNumeric(false)) {
                return xVH.toValueString(null, 10, false, false);
            }
            
            return xVH.toDisplayString(false);
        }
        
        if(value instanceof ELParamValues.ParamValueNumber && value.getDataType().isEnum(false)) {
            return ((ELParamValues.ParamValueNumber)value).getEnumLiteral();
        }
        
        // Repeat index entries show only the number, without a radix prefix.
        if(name.startsWith("[repeat index @")) {
            return value.getNumberValue().toString();
        }
        
        // long values are truncated for display
        final String svString = value.toValueString(null, 16, false, false); 
        // Strings over 10000 characters keep the first 7500 and get " ..." appended, e.g. 12000
        // characters become 7504.
        if(svString.length() > 10000) {
            return svString.substring(0, 7500).concat(" ...");
        }
            
        return svString;
    }
    
    default int debuggerCollectionSize() { return -1; }

    default boolean isBBox() {
        return false;
    }

    default boolean isTypeResolver() {
        return false;
    }
    
    default IHidEvaluationGuardian getCachedSimGuardian(boolean isXVariableMethodCall) { return null; }
    
}
