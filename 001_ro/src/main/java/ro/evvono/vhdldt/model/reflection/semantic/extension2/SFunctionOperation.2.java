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
 * Function operation.
 * This class provides some utility methods for computing overloaded operations/functions matches.
 */
public class SFunctionOperation extends SOperation {

	/**
	 * Unknown name literal
	 */
	private static final String UNKNOWN_NAME_LITERAL = "\"??\"";
	
	/**
	 * Filters which are applied to a function.
	 */
	public enum FunctionFilter {
		OK, 
		IGNORE, 
		/**
		 * The function could match only as a call without arguments, followed by a selection on
		 * its result.
		 */
		POSSIBLE_SELECT_NO_FUNC
	};
	
	public Map<FunctionFilter, List<RfFunction>> getFilteredFunctions(HidOperator operation, int nofArguments, 
			SContext context, RfNamedElement contextScope, OperatorScopeCache cache) {
		// Predefined operators are stored under their quoted name, e.g. + is looked up as "+".
		String name = DVTStringUtil.normalize(operation.getOperatorText());
		String quotedName = DVTStringUtil.concat("\"", name, "\"");
		if (isPredefinedOperator(quotedName)) {
			name = quotedName;
		}
		
		// The lookup is cached per scope and name, so repeated operators in one scope do not
		// search again; an empty result is cached too.
		List<RfFunction> matchingFunctions = cache.get(contextScope, name);
		if (matchingFunctions == null) {
			matchingFunctions = contextScope.getFunctionsWithPrefix(name, 1, false);
			cache.put(contextScope, name, matchingFunctions);
		}
		
		return getFilteredFunctions(matchingFunctions, nofArguments, context, 0);
	}
	
	/**
	 * Resolves the context scope into its functions and filters them. For each function, 
	 * 			it discards the mismatching overloaded functions 
	 * 			with respect to the next arguments of the operation.
	 * 			If the function expects less arguments than the operation provides, then it is discarded. <br>
	 * 			If the function is overloaded with respect to the return type, then
	 * 			it is checked against expected data type.
	 * 
	 * @param nextArguments the number of next arguments of the caller. This is only valid for left-associative operators.
	 * 			If < 0, the function checks only the data type.
	 * @param depth the depth of the returned variable
	 * @return a filtered map of functions, or an empty map if the context is null or holds no functions. 
	 */
	public Map<FunctionFilter, List<RfFunction>> getFilteredFunctions(IRfNamedElement context, int nextArguments, 
			SContext ctx, int depth) {
		if (context == null) {
			return Collections.emptyMap();
		}
		
		List<RfFunction> matchingFunctions = null;
		if (context instanceof RfFunctionsHolder) {
			matchingFunctions = ((RfFunctionsHolder) context).getLocalMembers(RfFunction.class);
		} else if (context instanceof RfAlias && ((RfAlias) context).getAssociatedType() instanceof RfFunction) {
			matchingFunctions = Collections.singletonList(
					(RfFunction) ((RfAlias) context).getAssociatedType());
		} else if (context instanceof RfFunction) {
			matchingFunctions = Collections.singletonList((RfFunction) context);
		}
		
		return getFilteredFunctions(matchingFunctions, nextArguments, ctx, depth);
	}
		
	/**
	 * Filters a list of functions. For each function, 
	 * 			it discards the mismatching overloaded functions 
	 * 			with respect to the next arguments of the operation.
	 * 			If the function expects less arguments than the operation provides, then it is discarded. <br>
	 * 			If the function is overloaded with respect to the return type, then
	 * 			it is checked against expected data type.
	 * 
	 * @param nextArguments the number of next arguments of the caller. This is only valid for left-associative operators.
	 * 			If < 0, the function checks only the data type.
	 * @param depth the depth of the returned variable
	 * @return a map with the OK and POSSIBLE_SELECT_NO_FUNC functions, or an empty map if no functions are given.
	 * 			If no functions match, the corresponding entry is an empty list. 
	 */
	public Map<FunctionFilter, List<RfFunction>> getFilteredFunctions(Collection<RfFunction> matchingFunctions, int nextArguments, 
			SContext ctx, int depth) {
		if (matchingFunctions == null || matchingFunctions.isEmpty()) {
			return Collections.emptyMap();
		}
				
		// The expected type counts only outside VOID contexts and when it is not UNDEFINED.
		ISDataType expectedResultType = ctx.dataType;
		boolean hasExpectedType = ctx.kind != SContext.VhdlContextKind.VOID && expectedResultType != SDataAbstracts.UNDEFINED;
				
		Map<FunctionFilter, List<RfFunction>>  result = new LinkedHashMap<>();
		List<RfFunction> goodMatchingFunctions = new LinkedList<>();
		List<RfFunction> potentiallyMatchingFunctions = new LinkedList<>();
		
		// function argument number and return type filter
		for (RfFunction function : matchingFunctions) {
			FunctionFilter requiredAction = filterFunction(function, nextArguments, expectedResultType, 
					hasExpectedType, depth);
			
			// add the function to the correct list
			switch (requiredAction) {
			case OK:
				goodMatchingFunctions.add(function);
				break;
			case POSSIBLE_SELECT_NO_FUNC:
				potentiallyMatchingFunctions.add(function);
				break;
			case IGNORE:
				// Ignored functions go to no list, and the result map has no IGNORE key.
				continue;
			}
		}
		
		result.put(FunctionFilter.OK, goodMatchingFunctions);
		result.put(FunctionFilter.POSSIBLE_SELECT_NO_FUNC, potentiallyMatchingFunctions);
		return result;
	}
	
	/**
	 * Filters a function with respect to the number of microcontext's next arguments and return 
	 * type. Both must match to successfully filter the function.
	 * 
	 * @param function the function operation that will be filtered
	 * @param nextArguments the number of next arguments. If < 0, the function checks only the data type.
	 * @param dataContext the expected return type of the microcontext body
	 * @param hasExpectedType if the type is unambiguous 
	 * @param depth the depth of the returned variable
	 * @return the action to perform on the given function
	 */
	private FunctionFilter filterFunction(RfFunction function, int nextArguments, ISDataAbstract dataContext, 
			boolean hasExpectedType, int depth) {
		int functionArgs = function.getNofArgs();
		
		// A count of 0 never fails this check; functions without arguments are decided later, and
		// may still become POSSIBLE_SELECT_NO_FUNC.
		if (functionArgs > 0 && functionArgs < nextArguments) {
			// the function takes fewer arguments than provided: ignore it
			return FunctionFilter.IGNORE;
		}
				
		// return type filter
		if ((dataContext == STransformer.PROCEDURE_RETURN_TYPE && !function.isTask()) || 
			(hasExpectedType && function.isTask())) {
			// procedure/function kind mismatch
			return FunctionFilter.IGNORE;
		} else if (hasExpectedType) {
			// verify the return type
			IRfNamedElement returnType = function.getResolvedType(true);
			if (returnType == null || returnType instanceof RfAssociatedType.RfUnresolvedInfo) {
				return FunctionFilter.IGNORE;
			}
			
			ISDataType returnSType = SDataType.of(returnType);
			if (returnSType == null) {
				return FunctionFilter.IGNORE;
			}
			
			// the function is a FUNCTION. Eliminate it from the list if the return type is incompatible 
			IRfNamedElement actualContextDataType = SDataUtils.getDataType(dataContext).getType();
			IRfNamedElement baseExpectedType = returnSType.getType();
			boolean isCompatible = isCompatibleAtDepth(baseExpectedType, actualContextDataType, 
					functionArgs == 0 ? depth : depth - 1 /* if the function has arguments, the depth is reduced */ );
			if (!isCompatible) {
				// ignore function
				return FunctionFilter.IGNORE;
			}
		} else if (nextArguments <= functionArgs /* everything is OK */) {
			// the function will be selected
		} else {
			// ignore function
			return FunctionFilter.IGNORE;
		}
		
		// A function with no arguments given some arguments can match only if its result is then
		// indexed, so it is kept apart from the clear matches.
		if (nextArguments > 0 && functionArgs == 0) {
			// the function might match but it has no args
			return FunctionFilter.POSSIBLE_SELECT_NO_FUNC;
		} else {
			return FunctionFilter.OK;
		}
	}

	/**
	 * Checks if rType is compatible with the base type of lType or, unwrapping up to depth 
	 * list levels, with one of its element types.
	 *  
	 * @return true if they are compatible, false otherwise
	 */
	private boolean isCompatibleAtDepth(IRfNamedElement lType, IRfNamedElement rType, int depth) {
		STransformer trans = STransformer.INSTANCE;
		
		// Both sides are reduced to their base types first, so subtypes of the same base compare
		// as equal.
		IRfNamedElement subType = trans.getBaseType(lType, false);
		IRfNamedElement superType = trans.getBaseType(rType, false);
		
		// At each level the whole list type is tried first and then its element type; a non-list
		// before the depth runs out means no match.
		for (int i = 0; i < depth; i++) {
			if (!(subType instanceof RfListType)) {
				return false;
			}
			
			if (superType.checkTypeCompatibility(subType)) {
				return true;
			}
			
			subType = ((RfListType) subType).getAssociatedType();
		}
		
		// Zero or negative depth compares the base types directly.
		return superType.checkTypeCompatibility(subType);
	}
	
	private boolean isPredefinedOperator(String name) {
		return RfFunction.PREDEFINED_OPERATORS.contains(name);
	}
	
	public static boolean isPredefinedConditionOperator(IHidObject hid) {
		if (hid == null) {
			return false;
		}
		
		switch (hid.getHidKind()) {
		case OPERATOR:
			return ((RfHidOperator) hid).isConditionalOperator();
		case ACCESS:
			Hid parentHid = ((HidAccess) hid).getParentHid();
			if (parentHid == null) {
				return false;
			}
			
			// An access whose parent has the unknown-name literal counts as a condition operator.
			return UNKNOWN_NAME_LITERAL.equals(parentHid.getName());
		default:
			return false;
		}
	}
	
	/**
	 * @param functions the list of the functions to be analysed
	 * @param keyClass the type of the resulting object, where the context is placed.
	 * 			If {@link Integer}, it places in the map at its argument index. 
	 * 			Once a function marked an argument as ANY, all next functions must mark
	 * 				the same argument as ANY (considering the argument as the unique union 
	 * 				of all ANY OR expected type, if present).
	 * 			If an argument of a function has an unresolved type,
	 * 				the remaining arguments of that function are skipped.
	 * @param object the object used for creating the ANY context.
	 * @return a map with arguments and their associated context
	 */
	@SuppressWarnings("unchecked")
	public static <T> Map<T, SContext> computeArgumentContexts(List<RfFunction> functions, 
			Class<T> keyClass, IHidObject object) {
		Map<T, SContext> result = new LinkedHashMap<>();
		
		for (RfFunction fun : functions) {
			List<RfVariable> arguments = fun.getArguments();
			if (arguments == null || arguments.isEmpty()) {
				continue;
			}
			
			for (Integer index = 0; index < arguments.size(); index++) {
				RfVariable var = arguments.get(index);
				
				// Keys are argument positions when keyClass is Integer, otherwise the argument's
				// own key, so named and positional lookups share this code.
				T key = (T) (keyClass == Integer.class ? index : var.getKey());
				SContext current = result.get(key);
				
				// ANY is final for a key: later functions cannot narrow it back.
				if (current != null && current.kind == SContext.VhdlContextKind.ANY) {
					// ignore it, as this argument is already marked as ANY
					continue;
				}
				
				IRfNamedElement argType = var.getResolvedType(true);
				// Arguments already placed for this function stay in the map.
				if (argType == null) {
					// unresolved argument type: skip the remaining arguments of this function
					break;
				}
				
				ISDataType datatype = SDataType.of(argType);
				
				// add the argument or mark it as ANY if the types differ
				if (current == null || !current.dataType.getType().equals(argType)) {
					 result.put(key, SContext.of(
							current == null ? datatype : fun.getRfProject().getStandardDataType(
									IRfVhdlTypeElement.VhdlStdType.ANY_TYPE), object));
				}
			}
		}
		
		return result;
	}

	/**
	 * Logical operation.
	 */
	public static class SLogicalOperation extends SFunctionOperation {
	}
}
