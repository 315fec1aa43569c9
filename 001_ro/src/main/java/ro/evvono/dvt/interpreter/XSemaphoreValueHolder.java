/*
 * Simulates a semaphore with a key counter and a queue of threads blocked in get. evaluateMethod
 * dispatches on the called method's name. new sets the count. try_get takes keys without blocking
 * and returns a 1 or 0 bit. get takes keys, or queues the active thread and yields. put adds keys,
 * then resumes queued waiting threads in order while enough keys remain. Assigning from another
 * semaphore takes its counter array and queue by reference, so both holders then share one state.
 * The debugger sees the count as a single variable named size.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Take care about semaphore value
 */
public class XSemaphoreValueHolder extends XValueHolder {
	/**
	 * Kept in a one-element array so that holders assigned from one another share the same count
	 * object.
	 */
	private int[] counter = new int[1];
	private List<SemaphoreRequest> waitingRequests = new ArrayList<>();

	public XSemaphoreValueHolder(XValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
			XInstValueHolder parent, boolean shallowSearch, boolean trackChanges) {
		super(factory, namedElement, value, parent, shallowSearch, trackChanges);
	}

	@Override
	protected boolean assignFrom(IELParamValue value, boolean checkOverride) {
		boolean hasChanged = false;
		if (value instanceof XSemaphoreValueHolder) {
			XSemaphoreValueHolder other = (XSemaphoreValueHolder) value;
			// This is an identity check against the NULL singleton; assigning it clears both the
			// count and the queue.
			if (IELParamValue.NULL == other) {
				hasChanged = counter[0] != 0 || !waitingRequests.isEmpty();
				counter = new int[1];
				waitingRequests.clear();
			} else {
				// Change is detected before the references are taken over.
				hasChanged = counter[0] != other.counter[0] || !Objects.equals(waitingRequests, other.waitingRequests);
				counter = other.counter;
				waitingRequests = other.waitingRequests;
			}
		}
		// The non-short-circuit | makes super.assignFrom run even when the semaphore state already
		// changed.
		return hasChanged | super.assignFrom(value, checkOverride);
	}

	/**
	 * Evaluator must process new/put/get or try_get methods. If method not found, the return value must be null
	 */
	public IELParamValue evaluateMethod(IHidOperator dataMember,
			IHidEvaluator currentEvaluator, IHidEvaluator decl, Map<String,
			HidEvalCenter.MethodCallStatement.ArgumentInfo> staticArgumentValues) {
		String methodName = currentEvaluator.getNamedElement().getName();

		IHidEvaluationGuardian g = _factory.getGuardian(false);
		// On a null semaphore every method returns a 0 bit, even put and get, which otherwise
		// return void.
		if (this.isNull()) {
			g.logWarning("Try to evaluate method '" + methodName + "' on a null semaphore");
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		}
		if ("new".equals(methodName)) {
			// The counter is reset first, so a missing, undefined or negative keyCount leaves zero
			// keys.
			counter[0] = 0;
			IELParamValue keyCountParamValue = currentEvaluator.getValueDirectly("keyCount");
			if (ELUtils.isEmptyParamValue(keyCountParamValue)) {
				return this;
			}
			DVTNumber keyCountValue = keyCountParamValue.getNumber();
			if (DVTNumber.isNullOrUndefined(keyCountValue)) {
				return this;
			}
			if (keyCountValue.intValue2() < 0) {
				g.logWarning("Negative key count value " + keyCountValue.intValue2() + " is ignored");
				return this;
			}
			counter[0] = keyCountValue.intValue2();
			return this;
		}

		if ("try_get".equals(methodName)) {
			// keyCount defaults to 1 when the argument is missing or undefined.
			int keyCount = 1;
			IELParamValue keyCountParamValue = currentEvaluator.getValueDirectly("keyCount");
			if (!ELUtils.isEmptyParamValue(keyCountParamValue)) {
				DVTNumber keyCountValue = keyCountParamValue.getNumber();
				if (!DVTNumber.isNullOrUndefined(keyCountValue)) {
					keyCount = keyCountValue.intValue2();
				}
			}
			if (keyCount < 0) {
				g.logWarning("Negative key count value " + keyCount + " is ignored");
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
			}
			// Too few keys returns 0 and leaves the counter unchanged; for example, with counter 2
			// and keyCount 3 the result is 0 and the counter stays 2.
			if (counter[0] < keyCount) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
			}
			counter[0] -= keyCount;
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}
		if ("get".equals(methodName)) {
			int keyCount = 1;
			IELParamValue keyCountParamValue = currentEvaluator.getValueDirectly("keyCount");
			if (!ELUtils.isEmptyParamValue(keyCountParamValue)) {
				DVTNumber keyCountValue = keyCountParamValue.getNumber();
				if (!DVTNumber.isNullOrUndefined(keyCountValue)) {
					keyCount = keyCountValue.intValue2();
				}
			}
			if (keyCount < 0) {
				g.logWarning("Negative key count value " + keyCount + " is ignored");
				return ELParamValues.ParamValueNumber.VOID;
			}
			// The request is queued and the thread yields without touching the counter; put later
			// takes the keys on its behalf.
			if (counter[0] < keyCount) {
				XThread XThread = g.getActiveThread();
				waitingRequests.add(new SemaphoreRequest(XThread, keyCount));
				g.callbackYieldThread(false);
			} else {
				// A waiter resumed by put already had its keys taken in put, so only the
				// non-waiting path subtracts here.
				counter[0] -= keyCount;
			}
			return ELParamValues.ParamValueNumber.VOID;
		}
		if ("put".equals(methodName)) {
			int keyCount = 1;
			IELParamValue keyCountParamValue = currentEvaluator.getValueDirectly("keyCount");
			if (!ELUtils.isEmptyParamValue(keyCountParamValue)) {
				DVTNumber keyCountValue = keyCountParamValue.getNumber();
				if (!DVTNumber.isNullOrUndefined(keyCountValue)) {
					keyCount = keyCountValue.intValue2();
				}
			}
			if (keyCount < 0) {
				g.logWarning("Negative key count value " + keyCount + " is ignored");
				return ELParamValues.ParamValueNumber.VOID;
			}
			// Keys are added before waiters are served; for example, with counter 1, put(2) makes
			// 3, a first waiter needing 2 is resumed leaving 1, and a next waiter needing 2 stops
			// the loop.
			counter[0] += keyCount;
			while (!waitingRequests.isEmpty()) {
				SemaphoreRequest request = waitingRequests.get(0);
				// Entries whose thread is no longer WAITING are dropped without taking any keys.
				if (request.XThread.getState() != XThread.XThreadState.WAITING) {
					waitingRequests.remove(0);
					continue;
				}
				// Service is strictly in queue order: the first waiter that cannot be satisfied
				// blocks the ones behind it, even those needing fewer keys.
				if (counter[0] < request.keyCount) {
					break;
				}
				counter[0] -= request.keyCount;
				waitingRequests.remove(0);
				g.callbackResumeThread(request.XThread);
			}
			// After resuming waiters, put yields the calling thread with zero delay.
			g.callbackYieldThread(BigDecimal.ZERO);
			return ELParamValues.ParamValueNumber.VOID;
		}
		// null tells the caller that this holder does not handle the method.
		return null;
	}

	@Override
	public boolean debuggerHasVariables(boolean includeHidden) {
		return true;
	}

	public TreeMap<DVTXVariableInfo, IELParamValue> getVariablesMap(boolean includeHidden, boolean noCheckpoint) {
		TreeMap<DVTXVariableInfo, IELParamValue> map = new TreeMap<>();
		IELParamValue theValue = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(counter[0]));
		DVTXVariableInfo info = new DVTXVariableInfo("size", DVTXVariableType.NO_TYPE);
		map.put(info, theValue);
		return map;
	}

	@Override
	public Map debuggerGetVariables(boolean includeHidden, boolean noCheckpoint) {
		return getVariablesMap(includeHidden, noCheckpoint);
	}

	/**
	 * A get call blocked for keys: the waiting thread and the number of keys it needs.
	 */
	static class SemaphoreRequest {
		private int keyCount;
		private XThread XThread;

		private SemaphoreRequest(XThread XThread, int keyCount) {
			this.XThread = XThread;
			this.keyCount = keyCount;
		}

	}

}
