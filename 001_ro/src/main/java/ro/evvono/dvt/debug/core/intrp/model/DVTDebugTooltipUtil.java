/*
 * Resolves a dotted, possibly indexed, variable path such as a hover or watch expression to a live
 * interpreter value. resolveTooltipValue walks a scope stack from the reflection model in step
 * with the path components, feeding each result into evaluateTooltipPath as the next evaluation
 * context. evaluateTooltipPath descends through member values one component at a time and passes
 * bracketed indexes to resolveIndexChain. That method turns each index into a number or a map key,
 * resolving a non-literal index through the same two entry points recursively. getElementAt picks
 * an array element by position, including arrays whose children are grouped into slices.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.ArraySliceHolder;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.IXArrayValues;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XMapValues;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTDebugTooltipUtil {
	/**
	 * Pairs path components with scope entries: the first stack entry resolves the first component
	 * against hidCompilerManager, each later entry resolves the next component against the
	 * previous value, and the instance's own element resolves the component after those. For
	 * "a.b.c" with stack entries A and B and element C, "a" is resolved with A, "b" with B on that
	 * result and "c" with C; a null result stops the walk and is returned.
	 */
	static IELParamValue resolveTooltipValue(String varName, IRfNamedElementAndScope instance, IHidEvaluator hidCompilerManager, IIntrpEvaluator intpEvaluatorProxy, Map<String, IRfNamedElementAndScope> watchExprTokenListScopeCache) {
		if(instance == null || hidCompilerManager == null) {
			return null;
		}
		IRfNamedElement lastNamedElem = instance.getIRfNamedElement();
		// Copied so that polling here leaves the instance's own stack unchanged.
		Deque<IRfNamedElementAndScope> scopeElemStack = new ArrayDeque<>(instance.getElementAndScopeStack());
		if(lastNamedElem == null || scopeElemStack == null) {
			return null;
		}
		IRfNamedElement firstElement = scopeElemStack.poll().getIRfNamedElement();
		if (firstElement == null) {
			return null;
		}
		String[] splitPath = DVTStringUtil.splitPath(varName);
		int index = 0;
		IELParamValue resolveTooltipPath = evaluateTooltipPath(hidCompilerManager, splitPath[index], firstElement, intpEvaluatorProxy, watchExprTokenListScopeCache);
		IRfNamedElement el;
		while (!scopeElemStack.isEmpty() && resolveTooltipPath != null) {
			el = scopeElemStack.poll().getIRfNamedElement();
			if (el == null) {
				return null;
			}
			resolveTooltipPath = evaluateTooltipPath(resolveTooltipPath,splitPath[++index], el, intpEvaluatorProxy, watchExprTokenListScopeCache);
		}
		
		if(resolveTooltipPath != null) {
			resolveTooltipPath = evaluateTooltipPath(resolveTooltipPath,splitPath[++index], lastNamedElem, intpEvaluatorProxy, watchExprTokenListScopeCache);
		}
		
		return resolveTooltipPath;
	}
	
	/**
	 * Tells whether the element after the first stack entry is a member of the scope it is
	 * resolved in, which decides how resolveIndexChain resolves an index token. The second element
	 * is the next stack entry or, for a one-entry stack, the instance's own element. Null input,
	 * an empty stack or a package scope gives false.
	 */
	static boolean isMemberOfScope(IRfNamedElementAndScope instance) {
		if(instance == null) {
			return false;
		}
		Deque<? extends IRfNamedElementAndScope> scopeElemStack = instance.getElementAndScopeStack();
		if(scopeElemStack == null || scopeElemStack.isEmpty()) {
			return false;
		}
		scopeElemStack = new ArrayDeque<>(scopeElemStack);
		if(scopeElemStack == null || scopeElemStack.isEmpty()) {
			return false;
		}
		IRfNamedElement fistElem = scopeElemStack.pop().getIRfNamedElement();
		IRfNamedElement secondElem = scopeElemStack.isEmpty() ? instance.getIRfNamedElement() : scopeElemStack.pop().getIRfNamedElement();
		IRfNamedElement candidateScope = fistElem;
		// a field is looked up in its own enclosing scope
		if(secondElem instanceof IRfFieldElement) {
			IRfScopeElement enclosingScope = secondElem.getEnclosingScope();
			if(enclosingScope instanceof IRfDefElement) {
				candidateScope = ((IRfDefElement) enclosingScope).getNamedElement();
			} else if(enclosingScope instanceof IRfNamedElement) {
				candidateScope = (IRfNamedElement) enclosingScope;
			}
		}
		if(candidateScope instanceof IRfPackageElement) {
			return false;
		}
		Collection<? extends IRfNamedElement> scopeMembers = null;
		if(candidateScope instanceof IRfClockingBlockElement) {
			candidateScope.getMembers(true, false);
		}
		// For a field scope the members come from its type, with a list type replaced by its
		// element type; a specialized type counts as a member without any lookup.
		if(candidateScope instanceof IRfFieldElement) {
			IRfNamedElement associatedType = ((IRfFieldElement) candidateScope).getAssociatedType();
			if(associatedType == null) {
				return false;
			}
			if(associatedType instanceof IRfListType) {
				associatedType = ((IRfListType) associatedType).getAssociatedType();
			}
			if(associatedType instanceof IRfSpecializedTypeElement) {
				return true;
			}
			scopeMembers = associatedType.getMembers(true, false);
		} else {
			scopeMembers = candidateScope.getMembers(true, false);
		}
		if(scopeMembers == null || scopeMembers.isEmpty()) {
			return false;
		}
		return scopeMembers.contains(secondElem);
	}
	
	/**
	 * Resolves name against candidate, which must itself be a value, one path component at a time,
	 * passing the rfName hint only for the last component. A method element as the final result is
	 * rejected, and any exception is logged and turned into null.
	 */
	public static IELParamValue evaluateTooltipPath(IHidEvaluator candidate, String name, IRfNamedElement rfName, IIntrpEvaluator intpEvaluatorProxy,
			Map<String, IRfNamedElementAndScope> watchExprTokenListScopeCache) {
		// Without a current thread from the evaluator, a simulator-backed candidate falls back to
		// the scheduler's current thread, which must be an interpreter debug thread.
		IntrpDebugThread debugThread = intpEvaluatorProxy.getCurrentThread();
		if(debugThread == null && candidate instanceof XValueHolder) {
			IXThreadImpl t = ((XValueHolder) candidate).getFactory().simulator.getThreadScheduler().getThreadImpl();
			if (t instanceof IntrpDebugThread) {
				debugThread = (IntrpDebugThread)t;
			} else {
				return null;
			}
		}
    	if(debugThread == null) {
    		return null;
    	}
    	// The finally block restores the earlier flag rather than clearing it, so a nested call
    	// made through resolveIndexChain leaves the outer call's flag set.
    	boolean pausedBeforeEvaluation = debugThread.isEvaluatingExpression();
    	debugThread.setEvaluatingExpression(true);
    	try {
    		// Names starting with "$" are never resolved here.
    		if(name == null || name.startsWith("$")) {
    			return null;
    		}
    		String[] splitPath = DVTStringUtil.splitPath(name);
    		if(!(candidate instanceof IELParamValue)) {
    			return null;
    		}
    		IELParamValue value = (IELParamValue) candidate;
    		for (int i = 0; i < splitPath.length; i++) {
    			String component = splitPath[i];
    			// Number values are searched by child name; an unmatched name keeps the current
    			// value and moves on to the next component.
    			if(value instanceof ParamValueNumber) {
    				value = findChildValue(value, component);
    				continue;
    			}
    			if(!(value instanceof XValueHolder)) {
    				return null;
    			}
    			List<String> bracketContents = DVTStringUtil.bracketContents(component);
    			if(bracketContents==null) {
    				ELParamValueScope scope = ((XValueHolder)value).resolveMember(component, i == splitPath.length - 1 ? rfName : null, false, false, false, true, null);
    				if (ELUtils.isEmptyScope(scope)) {
						return null;
					}
    				XValueHolder baseHolder = ((XValueHolder)value).getOwner();
    				if(baseHolder != null) {
    					baseHolder = (XValueHolder) baseHolder;
					}
    				value = XUtils.getScopeValue(scope);
				} else {
					// The member is named by the text before the first "[" and then indexed by
					// each bracket content in turn.
					String varName = component.substring(0, component.indexOf("["));
					ELParamValueScope scope = ((XValueHolder)value).resolveMember(varName, i == splitPath.length - 1 ? rfName : null, false, false, false, true, null);
					if (ELUtils.isEmptyScope(scope)) {
						return null;
					}
    				IELParamValue scopeValue = XUtils.getScopeValue(scope);
    				value = resolveIndexChain(candidate, intpEvaluatorProxy, watchExprTokenListScopeCache, scopeValue, bracketContents);
    				if(value == null) {
    					return null;
    				}
				}
    		}
    		final IRfNamedElement element = value.getElement();
    		if(element instanceof IRfMethodElement) {
    			return null;
    		}
    		return value;
    		
    	} catch(Exception e) {
    		DVTLogger.INSTANCE.logError(e);
    	}finally {
    		debugThread.setEvaluatingExpression(pausedBeforeEvaluation);
    	}
		return null;
	}

	/**
	 * Looks up a child keyed by the component with no type; a missing child returns the parent
	 * value unchanged, not null.
	 */
	private static IELParamValue findChildValue(IELParamValue value, String component) {
		IELParamValue childValue = ((ParamValueNumber)value).debuggerGetVariables(false).get(new DVTXVariableInfo(component, DVTXVariableType.NO_TYPE));
		if( childValue == null) {
			return value;
		}
		return childValue;
	}

	/**
	 * The current value must be an array holder at every step. A literal index parsed as a bit
	 * vector selects an element directly. Any other token is resolved as a value, through
	 * resolveTooltipValue when its cached scope says it is a scope member, or else through
	 * evaluateTooltipPath; a token absent from the cache takes the second route. Either route
	 * starts from the original candidate, not the array.
	 */
	private static IELParamValue resolveIndexChain(IHidEvaluator candidate, IIntrpEvaluator intpEvaluatorProxy,
			Map<String, IRfNamedElementAndScope> watchExprTokenListScopeCache, IELParamValue value, List<String> bracketContents)
			throws DebugException {
		for (String cont : bracketContents) {
			if(!(value instanceof XArrayValueHolder)) {
				return null;
			}
			DVTNumber number = ELUtils.parseVlogBitVector(cont, null, null);
			if(number!=null) {
				value = getElementAt(value, number.intValue2());
				if(value==null) {
					return null;
				}
				continue;
			}
			IRfNamedElementAndScope newInstance = watchExprTokenListScopeCache.get(cont);
			IELParamValue resolveTooltipValue = null;
			if(isMemberOfScope(newInstance)) {
				resolveTooltipValue = resolveTooltipValue(cont,newInstance, candidate, intpEvaluatorProxy, watchExprTokenListScopeCache);
			} else {
				resolveTooltipValue = evaluateTooltipPath(candidate, cont, null, intpEvaluatorProxy, watchExprTokenListScopeCache);
			}
			if( resolveTooltipValue == null) {
				return null;
			}
			// The resolved index is wrapped as a variable to read its display string, which is
			// parsed as a number; a variable showing 3 selects element 3.
			IntrpVariable createVariable = (IntrpVariable) intpEvaluatorProxy.createVariable(candidate, cont, resolveTooltipValue, DVTXVariableType.NO_TYPE);
			IValue valIndex = createVariable.getValue();
			number = ELUtils.parseVlogBitVector(valIndex.getValueString(), null, null);
			if(number!=null) {
				value = getElementAt(value, number.intValue2());
				if(value==null) {
					return null;
				}
				continue;
			}
			// When the index text is not a number and the array is backed by map storage, the
			// resolved value itself is used as the key.
			if(value instanceof XArrayValueHolder) {
				IXArrayValues storage = ((XArrayValueHolder)value).getStorage();
				if(storage instanceof XMapValues) {
					value = ((XMapValues)storage).getValueFor(resolveTooltipValue, candidate.getCachedSimGuardian(true));
				}
			}
		}
		return value;
	}

	/**
	 * Selects a child by its iteration position in the debugger child map, not by its label;
	 * non-array values pass through unchanged.
	 */
	public static IELParamValue getElementAt(IELParamValue value, int index) {
		if(!(value instanceof XArrayValueHolder)) {
			return value;
		}
		Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables = value.debuggerGetVariables(false);
		List<Entry<DVTXVariableInfo, IELParamValue>> list = new ArrayList<>(debuggerGetVariables.entrySet());
		// Slice children each cover indexes from getLow up to but not including getHigh; with
		// slices 0 to 100 and 100 to 200, index 150 picks entry 150 minus 100, that is 50, of the
		// second slice, and an index in no slice gives null.
		if(!list.isEmpty() && list.get(0).getValue() instanceof ArraySliceHolder) {
			for (Entry<DVTXVariableInfo, IELParamValue> entry : list) {
				ArraySliceHolder sliceHolder = (ArraySliceHolder) entry.getValue();
				if(index>= sliceHolder.getLow() && index < sliceHolder.getHigh()) {
					Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables2 = sliceHolder.debuggerGetVariables(false);
					int intValue = index - sliceHolder.getLow();
					List<Entry<DVTXVariableInfo, IELParamValue>> list2 = new ArrayList<>(debuggerGetVariables2.entrySet());
					return list2.get(intValue).getValue();
				}
			}
			return null;
		}
		if(debuggerGetVariables==null || debuggerGetVariables.isEmpty() || index>debuggerGetVariables.size()) {
			return null;
		}
		if(index==debuggerGetVariables.size()) {
			return value;
		}
		IELParamValue entrySetValue = list.get(index).getValue();
		// An element value that has an owner holder is replaced by that owner.
		if(entrySetValue instanceof XValueHolder) {
			final XValueHolder baseHolder = ((XValueHolder)entrySetValue).getOwner();
			if(baseHolder!=null) {
				entrySetValue = (IELParamValue) baseHolder;
			}
		}
		return entrySetValue;
	} 
}
