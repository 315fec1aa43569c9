package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Semantic operation that selects the functions matching a call or an operator.
 */
public class SFunctionOperation extends SOperation {
    /**
     * Name of the predefined "??" conditional operator.
     */
    private final static String CONDITIONAL_OPERATOR_NAME = "\"??\"";

    /**
     * FunctionFilters
     *
     */
    public static enum FunctionFilter {
        // the function can be called
        OK,
        // ignore the function: this function can't be called with the current conditions.
        IGNORE,
        // possible select, if the function doesn't have parameters.
        POSSIBLE_SELECT_NO_FUNC
    }

    public SFunctionOperation() {
        super();
    }

    public Map<FunctionFilter, List<RfFunction>> getFilteredFunctions(HidOperator hidOper, int nofOperands, SContext context, RfNamedElement parentScope, OperatorScopeCache functionsCache) {
        // The operator text is lower-cased so the cache key and the function lookup do not depend
        // on how the user cased it.
        String operatorName = DVTStringUtil.toLowerCached(hidOper.getOperatorText());

        // use ""<op_name>"" as operator name, if possible
        String functionOperation = DVTStringUtil.concat("\"", operatorName, "\"");
        // Only predefined operators are looked up under their quoted name; any other text is
        // searched as typed.
        if (selectFunctionOperation(functionOperation)) {
            operatorName = functionOperation;
        }

        // add current possible functions to list
        // use cache
        List<RfFunction> possibleFunctions = functionsCache.get(parentScope, operatorName);
        // A miss fills the cache for this scope and name, so later calls with the same operator
        // reuse the same list.
        if (possibleFunctions == null) {
            possibleFunctions = parentScope.getFunctionsWithPrefix(operatorName, 1, false);

            functionsCache.put(parentScope, operatorName, possibleFunctions);
        }

        // now filter functions
        return getFilteredFunctions(possibleFunctions, nofOperands, context, 0);
    }

    public Map<FunctionFilter, List<RfFunction>> getFilteredFunctions(IRfNamedElement parentTypeElement, int nofParams, SContext context, int argPosition) {
        // dereference parent, to get callable elements
        if (parentTypeElement == null) {
            return Collections.emptyMap();
        }
        Collection<RfFunction> possibleFunctions = null;
        if (parentTypeElement instanceof RfFunctionsHolder) {
            // dereference parent, to get callable elements
            possibleFunctions = ((RfFunctionsHolder) parentTypeElement).getLocalMembers(RfFunction.class);
        } else if (parentTypeElement instanceof RfAlias && ((RfAlias) parentTypeElement).getAssociatedType() instanceof RfFunction) {
            possibleFunctions = Collections.singletonList((RfFunction) ((RfAlias) parentTypeElement).getAssociatedType());
        } else if (parentTypeElement instanceof RfFunction) {
            possibleFunctions = Collections.singletonList((RfFunction) parentTypeElement);
        }

        // now filter functions
        return getFilteredFunctions(possibleFunctions, nofParams, context, argPosition);
    }

    public Map<FunctionFilter, List<RfFunction>> getFilteredFunctions(Collection<RfFunction> possibleFunctions, int nofParams, SContext context, int argPosition) {
        if (possibleFunctions == null || possibleFunctions.isEmpty()) {
            return Collections.emptyMap();
        }

        final ISDataType dataType = context.dataType;
        // UNDEFINED is an abstract, not a type, so it cannot be compared against return types.
        final boolean checkDataType = context.kind != SContext.VhdlContextKind.VOID && dataType != SDataAbstracts.UNDEFINED; // abstracts are never types

        // Both keys are always present, possibly with empty lists; the linked map keeps OK first
        // for callers that iterate.
        Map<FunctionFilter, List<RfFunction>> filteredMap = new LinkedHashMap<FunctionFilter, List<RfFunction>>();

        List<RfFunction> okFunctions = new LinkedList<RfFunction>(); // all ok functions found
        List<RfFunction> possibleSelectNoFunction = new LinkedList<RfFunction>();

        for (RfFunction rfFunction : possibleFunctions) {
            FunctionFilter filterType = filterFunction(rfFunction, nofParams, dataType, checkDataType, argPosition);
            // IGNORE has no case, so ignored functions are dropped from both lists.
            switch (filterType) {
                case POSSIBLE_SELECT_NO_FUNC: {
                    possibleSelectNoFunction.add(rfFunction);
                    break;
                }
                case OK: {
                    okFunctions.add(rfFunction);
                    break;
                }
            }
        }

        // add OK functions list
        filteredMap.put(FunctionFilter.OK, okFunctions);
        // add POSSIBLE_SELECT_NO_FUNC list
        filteredMap.put(FunctionFilter.POSSIBLE_SELECT_NO_FUNC, possibleSelectNoFunction);

        return filteredMap;
    }

    private FunctionFilter filterFunction(RfFunction function, int nofParams, ISDataAbstract dataAbstract, boolean checkDataType, int argPosition) {
        final int nofArgsRequired = function.getNofArgs();

        // ***
        // check if the function can be called: nofArgs >= nofParams
        // ***
        if (nofArgsRequired > 0) {
            // A required count of zero skips this check, so functions without arguments survive
            // any parameter count here and are sorted out below.
            if (nofArgsRequired < nofParams) { // function has less arguments then the required arguments number
                return FunctionFilter.IGNORE;
            }
        }
        // ***
        // check the function return type; a procedure call has the VOID return type
        // ***
        if ((dataAbstract == STransformer.PROCEDURE_RETURN_TYPE && !function.isTask()) || (checkDataType && function.isTask())) {
            return FunctionFilter.IGNORE;
        }

        if (checkDataType) {
            // check the function return type, including packages
            IRfNamedElement rfFunctionType = function.getResolvedType(true);
            if ((rfFunctionType == null) || (rfFunctionType instanceof RfAssociatedType.RfUnresolvedInfo)) {
                return FunctionFilter.IGNORE;
            }
            ISDataType functionRetType = SDataType.of(rfFunctionType);

            // check the return types
            if (functionRetType == null) {
                return FunctionFilter.IGNORE;
            }

            // check return type
            if (!checkListCompatibility(functionRetType.getType(), SDataUtils.getDataType(dataAbstract).getType(), (nofArgsRequired == 0) ? argPosition : argPosition - 1)) {
                return FunctionFilter.IGNORE;
            }
        } else {
            // ***
            // if we have no data type informations, return all functions that have enough arguments
            // ***
            if (nofParams > nofArgsRequired) {
                return FunctionFilter.IGNORE;
            }
        }

        // ***
        // check if it is possible to select this function, even if nofParams == 0
        // ***
        if (nofParams > 0 && nofArgsRequired == 0) {
            // the user typed FUNC_NAME() for a function without arguments! possible select this
            // function
            return FunctionFilter.POSSIBLE_SELECT_NO_FUNC;
        }
        return FunctionFilter.OK;
    }

    private boolean checkListCompatibility(IRfNamedElement functionRetType, IRfNamedElement aDataType, int argPosition) {
        IRfNamedElement rfFunctionRType = STransformer.INSTANCE.getBaseType(functionRetType, false);

        IRfNamedElement referenceType = STransformer.INSTANCE.getBaseType(aDataType, false);
        int start = 0;
        // A step is taken only while the return type is still a list type; with argPosition 2 a
        // list of lists is unwrapped at most twice, and a match at any outer level ends the walk
        // early with true.
        while (start < argPosition) {
            if (!(rfFunctionRType instanceof RfListType)) {
                return false;
            }
            if (referenceType.checkTypeCompatibility(rfFunctionRType)) {
                return true;
            }
            rfFunctionRType = ((RfListType) rfFunctionRType).getAssociatedType();

            start++;
        }
        return referenceType.checkTypeCompatibility(rfFunctionRType);
    }

    /**
     * check the operation for special/selected functions
     *
     * @param operation The selected operation
     * @return true if this is a special function; false otherwise
     */
    private boolean selectFunctionOperation(String operation) {
        return RfFunction.PREDEFINED_OPERATORS.contains(operation);
    }

    /**
     * return true if the hid is the special "??" conditional operator name.
     */
    public static boolean isPredefinedConditionOperator(IHidObject hidObj) {
        if (hidObj == null) {
            return false;
        }
        switch (hidObj.getHidKind()) {
            case OPERATOR:
                // Operator hids are cast to the VHDL operator kind here; any other hid kind yields
                // false.
                return ((RfHidOperator) hidObj).isConditionalOperator();
            case ACCESS: {
                Hid parent = ((HidAccess) hidObj).getParentHid();
                if (parent == null) {
                    return false;
                }
                return CONDITIONAL_OPERATOR_NAME.equals(parent.getName());
            }
        }
        return false;
    }

    public static class SLogicalOperation extends SFunctionOperation {

    }

    public static <T> Map<T, SContext> computeArgumentContexts(List<RfFunction> functions, Class<T> keyClazz, IHidObject parentHidObject) {
        Map<T, SContext> argumentsContext = new LinkedHashMap<T, SContext>();

        // check if the sDatatype is the same for all cases
        for (RfFunction rfFunction : functions) {
            List<RfVariable> arguments = rfFunction.getArguments();

            if (arguments == null || arguments.isEmpty()) {
                continue;
            }
            // The boxed Integer index is what gets cast to T when the map is keyed by position.
            for (Integer i = 0; i < arguments.size(); i++) {
                RfVariable argument = arguments.get(i);
                @SuppressWarnings("unchecked")
                T key = (keyClazz == Integer.class) ? (T) i : (T) argument.getKey();

                // check the old context: if the data type is ANY -> no checks are necessary
                SContext previousContext = argumentsContext.get(key);
                // Once an argument slot is ANY it stays ANY; no later function can narrow it
                // again.
                if (previousContext != null && previousContext.kind == SContext.VhdlContextKind.ANY) {
                    continue;
                }

                IRfNamedElement argType = argument.getResolvedType(true);
                if (argType == null) {
                    // An unresolved argument type stops this function's remaining arguments, but
                    // the other functions are still processed.
                    break;
                }
                ISDataType argSDataType = SDataType.of(argType);

                if (previousContext == null) {
                    // previous context is null => create a new context
                    argumentsContext.put(key, SContext.of(argSDataType, parentHidObject));
                } else if (!previousContext.dataType.getType().equals(argType)) {
                    // update context as ANY -> it can be any type
                    argumentsContext.put(
                            key,
                            SContext.of(rfFunction.getRfProject().getStandardDataType(IRfVhdlTypeElement.VhdlStdType.ANY_TYPE), parentHidObject));
                }
            }
        }
        return argumentsContext;
    }
}
