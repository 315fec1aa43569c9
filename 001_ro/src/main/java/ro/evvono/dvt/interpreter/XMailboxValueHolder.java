/*
 * Models a mailbox value for the interpreter. It holds a queue of messages, an optional capacity,
 * and lists of threads blocked waiting to get or to put. callMethod dispatches on the called
 * method name. The blocking variants register the active thread in a waiter list and yield through
 * the evaluation guardian, and the opposite operation later resumes the waiting threads it finds.
 * Results reach the caller by writing the operand holder's "message" value and by returning a
 * number value. For mailboxes declared with dynamic_type, isCompatibleMessage checks the message
 * argument against the head of the queue before any read.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;

public class XMailboxValueHolder extends XValueHolder {
    /**
     * list of values in mailbox
     */
    private XQueueValues queue;
    /**
     * maximum number of elements it can contain, its element is 0 if it is
     * unbounded
     */
    private int[] bound;

    /**
     * list of threads, one of them is appended in this list if it tried to get
     * value from mailbox and it is empty
     */
    private List<XThread> getWaiters = new ArrayList<XThread>();
    /**
     * list of threads, one of them is appended in this list if it tried to
     * write value to mailbox and it is full
     */
    private List<XThread> putWaiters = new ArrayList<XThread>();

    public XMailboxValueHolder(XValueHolderFactory mgr, XNamedElement refEl,
                               IELParamValue initValue, XInstValueHolder parent, boolean isParentAbborted,
                               boolean isThreadLocal) {
        super(mgr, refEl, initValue, parent, isParentAbborted, isThreadLocal);

        // The dynamic_type flag comes only from the textual form of the referenced element, not
        // from its type model.
        dynamicType = refEl.toString().endsWith("(dynamic_type)");

        // A fresh holder starts with an empty queue and bound[0] == 0, so it is unbounded until
        // "new" supplies a bound.
        queue = new XQueueValues(true, null);
        bound = new int[1];
    }

    /**
     * For a mailbox source, the result reports whether the bound or either waiter list differs.
     * Otherwise the queue, bound array and waiter lists are aliased rather than copied, so both
     * holders then act on one shared mailbox state.
     */
    @Override
    protected boolean assignFrom(IELParamValue v, boolean internal) {
        boolean res = false;
        if (v instanceof XMailboxValueHolder) {
            XMailboxValueHolder vh = (XMailboxValueHolder) v;

            if (IELParamValue.NULL == v) {
                res = (bound[0] != 0) || (!getWaiters.isEmpty())
                        || (!putWaiters.isEmpty());

                queue.reset();
                bound = new int[1];
                getWaiters.clear();
                putWaiters.clear();
            }
            else {
                res = (bound[0] != vh.bound[0])
                        || !Objects.equals(getWaiters, vh.getWaiters)
                        || !Objects.equals(putWaiters, vh.putWaiters);

                this.queue = vh.queue;
                this.bound = vh.bound;
                this.getWaiters = vh.getWaiters;
                this.putWaiters = vh.putWaiters;
            }
        }

        // The non-short-circuit | makes super.assignFrom run even when res is already true.
        res = res | super.assignFrom(v, internal);
        return res;
    }

    /**
     * Returns null for any method name not handled here. For "new" with a bound argument of 5,
     * bound[0] becomes 5, so "put" yields once the queue holds 5 messages.
     */
    public IELParamValue callMethod(IHidOperator op,
                                    IHidEvaluator operandHolder, IHidEvaluator result,
                                    Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
        String methodName = operandHolder.getNamedElement().getName();

        if ("new".equals(methodName)) {
            // Every "new" call resets the bound, so a call with no bound argument leaves the
            // mailbox unbounded.
            bound = new int[1];

            IELParamValue v = operandHolder.getValueDirectly("bound");
            if (v == null) {
                return this;
            }

            // A bound argument that is present but empty, or whose number is null or undefined,
            // makes the whole call UNDEFINED.
            if (ELUtils.isEmptyParamValue(v)) {
                // undefined ref
                return IELParamValue.UNDEFINED;
            }

            DVTNumber bn = v.getNumber();
            if (DVTNumber.isNullOrUndefined(bn)) {
                return IELParamValue.UNDEFINED;
            }

            bound[0] = bn.intValue2();

            return this; // return self
        }

        if ("num".equals(methodName)) {
            return ELParamValues.ParamValueNumber
                    .ofNumber(VlogBitVector.ofInt(queue.size()));
        }

        // The guardian is fetched only after "new" and "num" are handled, because neither of those
        // can block or wake threads.
        IHidEvaluationGuardian guardian = _factory.getGuardian(true);

        // try_get
        if ("try_get".equals(methodName)) {
            // try_get returns 0 when the queue is empty, -1 when the message types are
            // incompatible, and 1 after writing the value into "message".
            if (queue.size() == 0) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ZERO_BIT);
            }

            if (!isCompatibleMessage(operandHolder)) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ofInt(-1));
            }

            IELParamValue value = queue.getRandomValue();
            if (value == null) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ZERO_BIT);
            }

            // Each queued put waiter is removed, but only those still in WAITING state are
            // resumed; the rest are simply dropped from the list.
            while (!putWaiters.isEmpty()) {
                XThread puter = putWaiters.remove(0);
                if (puter.getState() == XThread.XThreadState.WAITING) {
                    guardian.callbackResumeThread(puter);
                }
            }

            operandHolder.updateValue("message", null, value, false);
            return ELParamValues.ParamValueNumber
                    .ofNumber(VlogBitVector.ONE_BIT);
        }

        // get
        if ("get".equals(methodName)) {
            // An empty queue makes the active thread register as a get waiter and yield. Execution
            // continues past the yield once a put resumes this thread.
            if (queue.size() == 0) {
                XThread thread = guardian.getActiveThread();
                getWaiters.add(thread);
                guardian.callbackYieldThread(true);
            }

            if (!isCompatibleMessage(operandHolder)) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ofInt(-1));
            }

            IELParamValue value = queue.getRandomValue();

            while (!putWaiters.isEmpty()) {
                XThread puter = putWaiters.remove(0);
                if (puter.getState() == XThread.XThreadState.WAITING) {
                    guardian.callbackResumeThread(puter);
                }
            }

            operandHolder.updateValue("message", null, value, false);
            // get returns UNDEFINED; the received value reaches the caller only through the
            // "message" write above.
            return ELParamValues.ParamValueNumber.UNDEFINED;
        }

        // peek
        if ("peek".equals(methodName)) {
            // peek waits the same way as get, but it later reads the head through getElements()
            // and never wakes put waiters.
            if (queue.size() == 0) {
                XThread thread = guardian.getActiveThread();
                getWaiters.add(thread);
                guardian.callbackYieldThread(true);
            }

            if (!isCompatibleMessage(operandHolder)) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ofInt(-1));
            }
            // The queue is checked again after a possible yield. If it is still empty, "message"
            // is left untouched.
            if (queue.size() == 0) {
                return ELParamValues.ParamValueNumber.UNDEFINED;
            }
            operandHolder.updateValue("message", null,
                    queue.getElements().get(0), false);
            return ELParamValues.ParamValueNumber.UNDEFINED;
        }

        // try_peek
        if ("try_peek".equals(methodName)) {
            // try_peek uses the same 0 / -1 / 1 result codes as try_get, but it does not wake put
            // waiters.
            if (queue.size() == 0) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ZERO_BIT);
            }

            if (!isCompatibleMessage(operandHolder)) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ofInt(-1));
            }

            operandHolder.updateValue("message", null,
                    queue.getElements().get(0), false);
            return ELParamValues.ParamValueNumber
                    .ofNumber(VlogBitVector.ONE_BIT);
        }

        // put
        if ("put".equals(methodName)) {
            // put blocks only when the mailbox is bounded and full. For example, with bound 2 and
            // two queued messages the thread yields, while with bound 0 it never blocks.
            if ((bound[0] != 0) && (queue.size() >= bound[0])) {
                XThread thread = guardian.getActiveThread();
                putWaiters.add(thread);
                guardian.callbackYieldThread(true);
            }

            IELParamValue value = operandHolder.getValueDirectly("message");
            // The message is inserted only after any yield, and then all get waiters are drained
            // so that blocked readers can retry.
            queue.insertValue(value);

            while (!getWaiters.isEmpty()) {
                XThread getter = getWaiters.remove(0);
                if (getter.getState() == XThread.XThreadState.WAITING) {
                    guardian.callbackResumeThread(getter);
                }
            }
            return ELParamValues.ParamValueNumber.UNDEFINED;
        }

        // try_put
        if ("try_put".equals(methodName)) {
            // try_put returns 0 without inserting when the mailbox is full, and returns 1 after a
            // successful insert and wake-up.
            if ((bound[0] != 0) && (queue.size() >= bound[0])) {
                return ELParamValues.ParamValueNumber
                        .ofNumber(VlogBitVector.ZERO_BIT);
            }

            IELParamValue value = operandHolder.getValueDirectly("message");
            queue.insertValue(value);

            while (!getWaiters.isEmpty()) {
                XThread getter = getWaiters.remove(0);
                if (getter.getState() == XThread.XThreadState.WAITING) {
                    guardian.callbackResumeThread(getter);
                }
            }

            return ELParamValues.ParamValueNumber
                    .ofNumber(VlogBitVector.ONE_BIT);
        }

        // Null signals to the caller that this holder did not handle the named method.
        return null;
    }

    /**
     * This mailbox was defined as mailbox #(dynamic_type)
     */
    private boolean dynamicType;

    /**
     * @param tryValue evaluator holding the "message" argument
     * @return false if this is a dynamic type mailbox and its first message is
     * not compatible with the holder of tryValue, true otherwise
     */
    private boolean isCompatibleMessage(IHidEvaluator tryValue) {
        // Only the first queued value is compared with the message argument. A non-dynamic mailbox
        // or an empty queue accepts anything.
        if (!dynamicType || queue.values.isEmpty()) {
            return true;
        }

        IELParamValue param = tryValue.getValueDirectly("message");

        // numeric and non-numeric data types are not compatible
        if ((param instanceof ELParamValues.ParamValueNumber)
                ^ (queue.values.get(0) instanceof ELParamValues.ParamValueNumber)) {
            return false;
        }

        // Numeric checks run in this order: both integral accepts; exactly one integral rejects;
        // both real accepts; exactly one real rejects; otherwise the dimensions decide.
        if (param instanceof ELParamValues.ParamValueNumber) {
            ELParamValues.ParamValueNumber pv = (ELParamValues.ParamValueNumber) param;
            ELParamValues.ParamValueNumber mv = (ELParamValues.ParamValueNumber) queue.values.get(0);

            if (isIntegral(pv) && isIntegral(mv)) {
                // integral types are compatible
                return true;
            }

            if (isIntegral(pv) ^ isIntegral(mv)) {
                // integral and non-integral types don't match
                return false;
            }

            boolean isRealTry = (pv.getNumber() instanceof VlogRealNumber);
            boolean isRealMail = (mv.getNumber() instanceof VlogRealNumber);

            if (isRealMail && isRealTry) {
                // real types are compatible
                return true;
            }

            if (isRealMail ^ isRealTry) {
                // single RealNumber and non-RealNumber types don't match
                return false;
            }

            // For example, dimensions [4] and [8] reject, while [4] and [4] accept.
            if (!Arrays.equals(pv.getNumber().getDimensions(),
                    mv.getNumber().getDimensions())) {
                // array types of different size don't match
                return false;
            }

            return true;
        }

        // Holder values match when they name the same element, when the queued class has a parent
        // with the message class's name, or when they are equal list types.
        if ((param instanceof XValueHolder)
                && (queue.values.get(0) instanceof XValueHolder)) {
            XValueHolder pvh = (XValueHolder) param;
            XValueHolder mvh = (XValueHolder) queue.values.get(0);

            IRfNamedElement pel = pvh.getNamedElement();
            IRfNamedElement mel = mvh.getNamedElement();

            if (pel == mel) {
                return true;
            }

            // The parent test goes by name through xHasParent, with the queued object's class as
            // the one that must extend the argument's class.
            if ((pel instanceof IRfClassElement)
                    && (mel instanceof IRfClassElement)) {
                // check if (pel is extended by mel)
                if (((IRfClassElement) mel).xHasParent(((IRfClassElement) pel).getName())) {
                    return true;
                }
            }

            if ((pel instanceof IRfListType) && pel.equals(mel)) {
                return true;
            }

            return false;
        }

        // Mixes not covered above, such as a non-number argument against a non-holder value, are
        // treated as compatible.
        return true;
    }

    @Override
    public boolean debuggerHasVariables(boolean declVarOnly) {
        // The debugger shows children only when the queue holds at least one message.
        return !queue.isEmpty();
    }

    @Override
    public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(
            boolean declVarOnly, boolean boundVarOnly) {
        // Variable entries come straight from the queue, so the waiter lists and bound are never
        // shown.
        return queue.getDebugVariables();
    }

    /**
     * Returns true only when the named element is a class element flagged by
     * xIsDynamicTypeMailbox. This is independent of the dynamicType field, which is set from the
     * element's string form.
     */
    public boolean findStructHolder() {
        IRfNamedElement refEl = this.getNamedElement();
        if ((refEl instanceof IRfClassElement)
                && ((IRfClassElement) refEl).xIsDynamicTypeMailbox()) {
            return true;
        }
        return false;
    }

    /** A value of an integral type (a packed bit vector of any width), as opposed to a real or an unpacked array */
    private static boolean isIntegral(ELParamValues.ParamValueNumber value) {
        return value.getNumber() instanceof VlogBitVector;
    }
}
