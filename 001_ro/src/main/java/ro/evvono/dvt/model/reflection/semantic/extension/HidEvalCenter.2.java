package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XCPointValueHolder;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Evaluate method calls.
 * <BR>
 * 1) This class is used both by the elaboration engine and by the interpreter.
 */
public enum HidEvalCenter
{
    INSTANCE;

    private static final BitVectorContext defaultContext;

    /**
     * Method call representation.
     */
    public static class MethodCallStatement extends HidOperator implements IHotSwapElement
    {
        private MethodCall methodCall;
        private IHidObject hidObject;
        private IHidEvaluator argumentsEvaluator;
        private boolean fromExpression;

        /**
         * Argument values used as the method result cache key. Null after a cache hit.
         */
        private ELParamValues onlyArgumentValues;

        private IHidEvaluator currentEvaluator;
        private IHidEvaluator methodValueHolder;

        private IRfMethodElement methodElement;
        /**
         * Bound arguments by formal name, in binding order. An empty immutable map when the call
         * has no argument map.
         */
        private Map<String, ArgumentInfo> specifiedArgumentValues;
        /**
         * Output and reference arguments of the call. While set, the method result is not taken from the
         * method result cache.
         */
        private List<ArgumentInfo> outputArguments;

        /**
         * An actual argument of the call, bound to its formal argument.
         */
        public static class ArgumentInfo
        {
            public IHidObject argHidObject;
            public ELParamValueScope argValueScope;
            public boolean isRefOrOutput;
            public String formalArgName;
            public IRfFieldElement formalArg;
            public boolean isRef;
            public boolean isOutputAndStatic;
            public BitVectorContext argContext;

            /**
             * Only the names, formal argument and value are set here. The flags start false and
             * argContext starts null.
             */
            public ArgumentInfo(String formalArgName, IRfFieldElement formalArg, IHidObject argHidObject,
                ELParamValueScope argValueScope)
            {
                this.formalArgName = formalArgName;
                this.formalArg = formalArg;
                this.argHidObject = argHidObject;
                this.argValueScope = argValueScope;
            }
        }

        /**
         * Evaluates the method call, either in the interpreter or as a constant function during elaboration.
         */
        private ELParamValueScope invokeMethod(IHidEvaluator currentEvaluator, BitVectorContext bitVectorContext,
            IHidEvaluationGuardian guardian)
        {
            guardian.checkBuildCanceled();

            String methodCallName = methodCall.getMethodName();

            if(!(methodCall.method instanceof IRfMethodElement))
            {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            this.currentEvaluator = currentEvaluator;

            boolean isInterpreter = this.currentEvaluator.isInterpreter();

            if(!(isInterpreter ||
                (this.currentEvaluator instanceof ELParamValuesHidMethodEvaluator)))
            {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            // Array methods are served directly in the interpreter, except in linter static
            // analysis. A null result falls through to the general path.
            if(isInterpreter)
                if((currentEvaluator instanceof XArrayValueHolder) &&
                    !guardian.isLinterStaticAnalysisMode())
            {
                // for the interpreter, arrays are built-in

                ELParamValueScope scope = evaluateArrayMethod(guardian, methodCallName);

                if(scope != null)
                {
                    return scope;
                }
            }

            // Elaboration runs the method on the current evaluator itself. The interpreter
            // replaces it with the cached or resolved holder.
            methodValueHolder = this.currentEvaluator;

            IHidObject argForSetTarget = null;
            if (isInterpreter) {
                methodValueHolder = methodCall.methodValueHolder;

                if (this.hidObject instanceof HidAccess)
                    argForSetTarget = ((HidAccess) this.hidObject).xGetRangeObject();

                // In the interpreter the current evaluator is treated as an IELParamValue. The
                // resolved holder is stored on methodCall, so later evaluations of the same call
                // skip the lookup. For a null receiver it stays null, and unless an earlier source
                // yields a result the call ends with EMPTY.
                if (methodValueHolder == null && !((IELParamValue) currentEvaluator).isNullValue()) {
                    methodValueHolder = XUtils.evaluateValueHolder(
                            XUtils.getCallPrefix(this.hidObject), this.currentEvaluator,
                            guardian);

                    methodCall.methodValueHolder = methodValueHolder;
                }
            }

            methodElement = (IRfMethodElement) methodCall.method;

            boolean isVlog = ELUtils.isVlogElement((IRfScopeElement) methodElement);

            // May replace methodElement with the holder's own method and, for a constructor,
            // switch the currentEvaluator field to the holder's parent value. Later lines that
            // read the currentEvaluator parameter rather than the field still see the caller's
            // evaluator.
            if(isInterpreter && isVlog && methodValueHolder instanceof XValueHolder)
            {
                resolveConstructorTarget();
            }

            ELManager manager = resolveManager();

            markArgumentsEvaluated(guardian, manager);

            IRfScopeElement enclosingScope = methodElement.getEnclosingScope();

            // Constant functions evaluated during elaboration cannot construct class objects, so a
            // class constructor outside the interpreter is rejected.
            if(!guardian.isInterpreter() && methodElement.isConstructor() &&
                enclosingScope instanceof IRfClassElement)
            {
                throw new ConstructorCallInConstantFunctionException(
                    methodCall.methodHidObject, (IRfNamedElement) methodElement.getEnclosingScope());
            }

            boolean pushedScope = true;
            // Popped in the outer finally block. pushedScope is always true on this path.
            XUtils.pushScopeForResolution(methodElement);

            XValueHolderFactory valueHolderFactory = guardian.getFactory();

            // In UVM runtime elaboration the factory is told when the test starts. This applies to
            // run_test of uvm_pkg, uvm_root, ovm_pkg or ovm_root, and to uvm_ml_run_test of
            // uvm_ml. The method body is still evaluated afterwards.
            if(valueHolderFactory != null &&
                guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB &&
                methodElement != null && "run_test".equals(methodCallName))
            {
                if ((enclosingScope instanceof IRfPackageElement &&
                    "uvm_pkg".equals(enclosingScope.getName())) ||
                        (enclosingScope instanceof IRfClassElement &&
                        ("uvm_root".equals(enclosingScope.getName()))))
                {
                    valueHolderFactory.onRunTest();
                }
                else if ((enclosingScope instanceof IRfPackageElement &&
                    "ovm_pkg".equals(enclosingScope.getName())) ||
                        (enclosingScope instanceof IRfClassElement &&
                        ("ovm_root".equals(enclosingScope.getName()))))
                {
                    valueHolderFactory.onRunTest();
                }

            }
            else if(valueHolderFactory != null &&
                guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB &&
                methodElement != null && "uvm_ml_run_test".equals(methodCallName)
                && enclosingScope instanceof IRfPackageElement
                && "uvm_ml".equals(enclosingScope.getName()))
            {
                valueHolderFactory.onRunTest();
            }

            // Paired with popScope in the outer finally block, in the linter branch and in the
            // hot-swap handler.
            this.currentEvaluator.pushScope(getNamedElement());

            if(methodCall.argumentValuesMapRaw != null)
            {
                // Insertion order keeps the arguments in binding order.
                specifiedArgumentValues = new LinkedHashMap<String, ArgumentInfo>();
                onlyArgumentValues = ELParamValues.newValues(isVlog);

                bindArguments(guardian, isInterpreter, methodCallName, manager);

            }
            else
            {
                // Calls without an argument map share an empty immutable map, so nothing may be
                // put into specifiedArgumentValues on this path.
                onlyArgumentValues = ELParamValues.ofMap(specifiedArgumentValues = Collections.<String, ArgumentInfo> emptyMap(), true);
            }


            if(isInterpreter && guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB &&
                methodElement != null && "get_severity_count".equals(methodCallName) &&
                (enclosingScope instanceof IRfClassElement) && ((IRfClassElement)enclosingScope).xHasParent("uvm_report_server")) {

                // For uvm_report_server and its subclasses, get_severity_count(UVM_ERROR) is
                // answered with a 32-bit zero without running the body. Only a severity argument
                // given directly as a hid named UVM_ERROR matches.
                ArgumentInfo severityArg = specifiedArgumentValues.get("severity");
                if (severityArg != null && severityArg.argHidObject instanceof IHid &&
                        "UVM_ERROR".equals(XUtils.getHidName((IHid)severityArg.argHidObject))) {

                    return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32));
                }
            }

            // the range object of the access is handed to the value holder
            if (isInterpreter && argForSetTarget != null &&
                methodValueHolder instanceof XValueHolder)
            {
                // Evaluated with no bit-vector context and a copy of the guardian. The result is
                // stored as the __rov__ member of the holder before the body runs.
                IELParamValue setRoValue = XUtils.getParamValue(ELUtils.evaluate(argForSetTarget, argumentsEvaluator,
                    (BitVectorContext) null, guardian.copy()));
                ((XValueHolder) methodValueHolder).setMemberValue("__rov__", setRoValue);
            }

            if(guardian.isLinterStaticAnalysisMode())
            {
                // The scope pushed above is popped here because this return happens before the try
                // whose finally block pops it.
                this.currentEvaluator.popScope();
                return ELParamValueScope.of(guardian.executeMethodCall(hidObject,
                    methodElement, currentEvaluator, methodValueHolder,
                    argumentsEvaluator, specifiedArgumentValues));
            }

            // A write on a specialized uvm_resource type is reported as a config DB set.
            if(isInterpreter && "write".equals(methodCallName) && this.currentEvaluator.getNamedElement() instanceof IRfSpecializedTypeElement
                    && "uvm_resource".equals(enclosingScope.getName()))
            {
                guardian.xInternalProcessXVMConfigDBSet(this);
            }


            IRfNamedElement previousLevel = guardian.getElement();

            // Assertion evaluation is off while the method runs. The previous flag is restored in
            // the finally block.
            boolean beforeAssertSet = guardian.setEvalAssert(false);

            try
            {

                // The loop repeats only when a hot-swap rerun exception is caught below. Every
                // other path returns or throws out of it.
                while(true)
                {
                    XMethodBlockEvalScope innerScope = null;

                    try
                    {
                        if(guardian.xvhIsMethodCallTrackingEnabled())
                        {
                            guardian.xvhStartMethodCall(methodValueHolder,
                                methodElement, methodCall, fromExpression);
                        }

                        // Sources are tried in order: the holder's own invokeOn, then predefined
                        // or coverage sample methods, then the method result cache, and finally
                        // the method body.
                        IELParamValue methodResult = null;

                        if(methodResult == null && methodValueHolder instanceof XMethodValueHolder)
                        {
                            methodResult = ((XMethodValueHolder) methodValueHolder).invokeOn(this,
                                    argumentsEvaluator, specifiedArgumentValues);
                        }

                        boolean isPredefined = methodElement.isPredefined();

                        // && binds tighter than ||, so the "sample" name check applies only to
                        // covergroup and coverpoint evaluators. Every predefined method qualifies
                        // whatever its name.
                        if(methodResult == null &&
                            (isPredefined ||
                                ((currentEvaluator instanceof XCGroupValueHolder) || (currentEvaluator instanceof XCPointValueHolder)) &&
                                    "sample".equals(methodCallName)))
                        {
                            if(isInterpreter)
                            {
                                methodResult = guardian.executeMethodCall(hidObject, methodElement,
                                    currentEvaluator, methodValueHolder, argumentsEvaluator, specifiedArgumentValues);
                            }
                            else
                            {
                                // During elaboration, predefined methods are resolved only as enum
                                // attributes. Any other case leaves the result null.
                                if(currentEvaluator instanceof ELParamValuesHidMethodEvaluator)
                                {
                                    methodResult = evaluateEnumArgument(hidObject,
                                        (ELParamValuesHidMethodEvaluator) currentEvaluator, specifiedArgumentValues, guardian);
                                }

                            }
                        }

                        // try cache
                        if(methodResult == null && !isInterpreter && !methodElement.isTask() && outputArguments == null &&
                            (methodResult = (manager.getCachedMethodResult(methodElement, onlyArgumentValues))) != null)
                        {
                            onlyArgumentValues = null;
                        }

                        // check for method result
                        if(methodResult != null)
                        {
                            return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                        }

                        IHidOperator methodScope = manager.getMethodOperator(methodElement, guardian, methodValueHolder);

                        // When a Verilog method is elaborated, the method name itself is a
                        // variable holding the return value. It is seeded with the number from the
                        // return type's bit-vector context, and a method with no such context
                        // cannot be evaluated.
                        if(!isInterpreter && isVlog)
                        {
                            BitVectorContext callMethodContext = methodElement.getDataTypeBitVectorContext(this.currentEvaluator, false, null, manager);

                            if(callMethodContext == null)
                            {
                                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                            }

                            this.currentEvaluator.updateValue(methodCallName,
                                null, ELParamValues.ParamValueNumber.ofNumber(callMethodContext.getNumber()), true);

                        }

                        if(methodValueHolder == null)
                        {
                            return ELParamValueScope.EMPTY;
                        }

                        ListContainer<IHidObject> executeStatements = null;
                        // A sequential block is unwrapped to its statements, and a missing
                        // operator becomes an empty list.
                        if(methodScope instanceof SeqBlockStatement)
                        {
                            executeStatements = methodScope.getRHValues();
                        }
                        else
                        {
                            executeStatements = methodScope == null ? ListContainer.emptyContainer() : methodScope;
                        }

                        // In runtime elaboration, a class constructor with no statements gets a
                        // generated dummy body and a warning is logged. This happens when it is
                        // auto-defined, lacks an implementation, or is reported missing by the
                        // class.
                        if(valueHolderFactory != null &&
                            valueHolderFactory.isRuntimeElaboration() && methodElement.isConstructor() && executeStatements.isEmpty() &&
                            enclosingScope instanceof IRfClassElement &&
                            (methodElement.isAutoDefined() || methodElement.xMissingConstructorImpl() ||
                                ((IRfClassElement)enclosingScope).xRuntimeElabMissingConstructor(valueHolderFactory)))
                        {
                            executeStatements = ((IRfNamedElement) enclosingScope).xGetRuntimeElabDummyConstructor(
                                valueHolderFactory, methodCall.getOccurrence());

                            guardian.logWarning("Inferred dummy constructor for '" + enclosingScope.getName() + "' class.");
                        }

                        // The caller's context, when given, decides the scope element of the
                        // method's context. Otherwise it is the method itself.
                        BitVectorContext methodContext = BitVectorContext.forElement(bitVectorContext != null ?
                            bitVectorContext.getScopeElement() : methodElement, false);

                        innerScope = new XMethodBlockEvalScope(this, methodValueHolder, methodContext, bitVectorContext,
                            guardian.copy(methodElement), null);

                        guardian.startEvalScope(innerScope);

                        // once the statements are bound, the scope is no longer ended here
                        boolean bound = false;

                        ELParamValueScope methodScopeResult;

                        try
                        {
                            int leadingStmntIdx = 0;

                            // Constructor bodies run their leading statements first. The returned
                            // index is where the remaining statements start.
                            if(methodElement.isConstructor())
                            {
                                leadingStmntIdx = executeLeadingStatements(guardian, executeStatements, methodContext, leadingStmntIdx);
                            }

                            if(executeStatements == null)
                            {
                                return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                            }

                            try
                            {
                                ArrayListContainer<IHidObject> computedStatemets =
                                    computeExecuteStatements(isInterpreter, executeStatements, leadingStmntIdx);

                                // An empty statement list is treated like a method without a body.
                                if(computedStatemets.isEmpty())
                                {
                                    return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                                }

                                bound = true;
                                innerScope.bindContainer(computedStatemets);
                                methodScopeResult = innerScope.runScope(guardian.getActiveThread());

                                // When is_tracing is called during a uvm_config_db get, that get
                                // is reported. getCall is true when is_tracing returned a defined
                                // value.
                                if(isInterpreter && "is_tracing".equals(methodCallName) && isUvmConfigDbGet(guardian.getActiveThread()))
                                {
                                    IELParamValue methodResult2 = XUtils.getParamValue(methodScopeResult);

                                    boolean getCall = !ELUtils.isUndefinedValue(methodResult2);
                                    guardian.xInternalProcessXVMConfigDBGet(this, getCall);
                                }
                            }
                            catch(HidEvalJumpStatementException.HidEvalReturnException e)
                            {
                                // A return jump escaping the body yields ILLEGAL.
                                return ELParamValueScope.ILLEGAL;
                            }
                        }
                        finally
                        {
                            if(!bound)
                            {
                                guardian.endEvalScope(innerScope);
                            }
                        }

                        return methodScopeResult;
                    }
                    catch(HidEvalJumpStatementException.HidEvalHotSwapRerunException e)
                    {
                        // On a hot-swap rerun the inner scope is ended and the holder is reset.
                        // The evaluator scope pushed at the start is replaced, and each bound
                        // argument value is written straight into the holder, in binding order,
                        // before the body runs again. The holder is cast to XMethodValueHolder
                        // here.
                        guardian.endEvalScope(innerScope);
                        guardian.callbackStartHotSwap();

                        methodValueHolder.prepareHotSwap();
                        this.currentEvaluator.popScope();
                        this.currentEvaluator.pushScope(getNamedElement());

                        for(Map.Entry<String, ArgumentInfo> defaultValue : specifiedArgumentValues.entrySet())
                        {
                            ((XMethodValueHolder) methodValueHolder).putValueDirectly(defaultValue.getKey(),
                                XUtils.getParamValue(defaultValue.getValue().argValueScope));
                        }
                    }

                }

            }
            finally
            {
                // Restores state in reverse of setup: assertion flag, evaluator scope, call
                // tracking, current element, then resolution scope.
                guardian.setEvalAssert(beforeAssertSet);
                this.currentEvaluator.popScope();

                if(guardian.xvhIsMethodCallTrackingEnabled())
                {
                    guardian.xvhEndMethodCall();
                }

                guardian.updateElement(previousLevel);

                XUtils.popScopeForResolution(pushedScope, methodElement);
            }
        }

        /**
         * Evaluates an enum method during elaboration. The receiver is the parent access of the
         * call's hid, taken from the parent hid for a HidAccess. Returns null when the receiver is
         * undefined or has no value, when the evaluator's element is not an enum, when the
         * receiver is not a number, or when no enum wrapper exists. The attribute is chosen by
         * this call's method name.
         */
        private IELParamValue evaluateEnumArgument(IHidObject scope, ELParamValuesHidMethodEvaluator enumType,
            final Map<String, ArgumentInfo> specifiedArguments, final IHidEvaluationGuardian guardian)
        {
            Hid parent = null;

            if(scope instanceof HidAccess)
            {
                parent = ((HidAccess) scope).getParentHid();
            }
            else if(scope instanceof Hid)
            {
                parent = (Hid) scope;
            }

            ELParamValueScope argumentScope0 = ELUtils.evaluate(parent == null ? null : parent.getParentAccess(),
                argumentsEvaluator, defaultContext, guardian);

            if(ELUtils.isUndefinedScope(argumentScope0))
            {
                return null;
            }

            IELParamValue firstArgument = XUtils.getParamValue(argumentScope0);

            if(firstArgument == null)
            {
                return null;
            }

            IRfNamedElement method = enumType.getMethodElement();

            if(method instanceof IRfEnumElement && firstArgument instanceof ELParamValues.ParamValueNumber)
            {
                IRfEnumElement enumElem = (IRfEnumElement) method;
                ELEnumTypeWrapper enumWrapper = ELEnumTypeWrapper.getOrCreate(enumElem, enumType);

                if(enumWrapper == null)
                {
                    return null;
                }

                return enumWrapper.evaluateAttribute(firstArgument, methodElement.getName(), specifiedArguments);
            }

            return null;
        }

        /**
         * Evaluates the method call in the interpreter.
         *
         * @return the result of invocation, or {@link ELParamValueScope#EMPTY} if no value holder is found for the method.
         */
        private final ELParamValueScope invokeInterpreted(IHidEvaluator currentEvaluator, BitVectorContext bitVectorContext,
            IHidEvaluationGuardian guardian)
        {
            guardian.checkBuildCanceled();
            ELManager manager = resolveManager();

            String methodCallName = methodCall.getMethodName();

            if(!(methodCall.method instanceof IRfMethodElement))
            {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            methodElement = (IRfMethodElement) methodCall.method;

            this.currentEvaluator = currentEvaluator;

            if((currentEvaluator instanceof XArrayValueHolder) && !guardian.isLinterStaticAnalysisMode())
            {
                // for the interpreter, arrays are built-in

                ELParamValueScope scope = evaluateArrayMethod(guardian, methodCallName);

                if(scope != null)
                {
                    return scope;
                }
            }

            methodValueHolder = methodCall.methodValueHolder;

            if(methodValueHolder == null && !((IELParamValue) currentEvaluator).isNullValue())
            {
                methodValueHolder = XUtils.evaluateValueHolder(
                    XUtils.getCallPrefix(hidObject), this.currentEvaluator, guardian);

                methodCall.methodValueHolder = methodValueHolder;
            }

            if(methodValueHolder instanceof XValueHolder)
            {
                resolveConstructorTarget();
            }

            if(methodCall.argumentValuesMapRaw != null)
            {
                boolean isVlog = ELUtils.isVlogElement((IRfScopeElement) methodElement);

                specifiedArgumentValues = new LinkedHashMap<>();
                onlyArgumentValues = ELParamValues.newValues(isVlog);

                bindArguments(guardian, true, methodCallName, manager);

            }
            else
            {
                onlyArgumentValues = ELParamValues.ofMap(specifiedArgumentValues = Collections.<String,
                    ArgumentInfo> emptyMap(), true);

            }

            // the range object of the access is handed to the value holder
            if(methodValueHolder instanceof XValueHolder &&
                this.currentEvaluator instanceof XArrayValueHolder)
            {
                // Unlike invokeMethod, the range object is handed over only when the current
                // evaluator is an array holder.
                IHidObject argForSetTarget = null;

                if (hidObject instanceof HidAccess)
                    argForSetTarget = ((HidAccess)hidObject).xGetRangeObject();

                if(argForSetTarget != null)
                {
                    IELParamValue setRoValue = XUtils.getParamValue(ELUtils.evaluate(
                        argForSetTarget, argumentsEvaluator, (BitVectorContext) null, guardian.copy()));
                    ((XValueHolder) methodValueHolder).setMemberValue("__rov__", setRoValue);
                }
            }


            if(methodValueHolder instanceof XMethodValueHolder)
            {
                IELParamValue methodResult = ((XMethodValueHolder) methodValueHolder).invokeOn(this,
                    argumentsEvaluator, specifiedArgumentValues);

                if(methodResult != null)
                {
                    return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                }
            }


            // Here any method called on a covergroup or coverpoint evaluator goes to the guardian,
            // not only sample.
            if(methodElement.isPredefined() || ((currentEvaluator instanceof XCGroupValueHolder) ||
                (currentEvaluator instanceof XCPointValueHolder)))
            {
                IELParamValue methodResult = guardian.executeMethodCall(hidObject, methodElement,
                        currentEvaluator, methodValueHolder, argumentsEvaluator, specifiedArgumentValues);

                if(methodResult != null)
                {
                    return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                }
            }

            if(methodValueHolder == null)
            {
                // Unlike invokeMethod, a missing holder is logged as an error before returning
                // EMPTY.
                guardian.logError("Fail to evaluate '" + this + "' function call");
                return ELParamValueScope.EMPTY;
            }

            IHidOperator methodScope = manager.getMethodOperator(methodElement, guardian, methodValueHolder);

            BitVectorContext methodContext = BitVectorContext.forElement(bitVectorContext !=
                null ? bitVectorContext.getScopeElement() : methodElement, false);

            ELParamValueScope methodScopeResult = null;

            XMethodBlockEvalScope innerScope = new XMethodBlockEvalScope(this, methodValueHolder, methodContext,
                bitVectorContext, guardian.copy(methodElement), null);

            guardian.startEvalScope(innerScope);

            // once the statements are bound, the scope is no longer ended here
            boolean bound = false;

            boolean beforeAssertSet = guardian.setEvalAssert(false);

            try
            {
                int leadingStmntIdx = 0;

                ListContainer<IHidObject> executeStatements = null;
                if(methodScope instanceof SeqBlockStatement)
                {
                    executeStatements = methodScope.getRHValues();
                }
                else
                {
                    executeStatements = methodScope == null ? ListContainer.emptyContainer() : methodScope;
                }

                if(methodElement.isConstructor())
                {
                    leadingStmntIdx = executeLeadingStatements(guardian, executeStatements, methodContext, leadingStmntIdx);
                }

                ArrayListContainer<IHidObject> computedStatements;

                // The assignment in the condition runs only when executeStatements is non-null.
                if(executeStatements == null ||
                    (computedStatements = computeExecuteStatements(true, executeStatements, leadingStmntIdx)).isEmpty())
                {
                    return xPostMethodExecute(null, bitVectorContext, guardian);
                }

                bound = true;
                innerScope.bindContainer(computedStatements);

                methodScopeResult = innerScope.runScope(guardian.getActiveThread());
            }
            finally
            {
                guardian.setEvalAssert(beforeAssertSet);

                if(!bound)
                {
                    guardian.endEvalScope(innerScope);
                }
            }

            return methodScopeResult;
        }

        /**
         * Retargets a call through its value holder. The holder must be non-null, and it must be
         * an XMethodValueHolder whenever the resulting method is a constructor.
         */
        private void resolveConstructorTarget() {
            IRfNamedElement methodHolder = methodValueHolder.getNamedElement();

            if (methodHolder instanceof IRfMethodElement)
                methodElement = (IRfMethodElement) methodHolder;

            if (methodElement.isConstructor()) {
                IELParamValue methodValue = ((XMethodValueHolder) methodValueHolder).getParentValue();

                // A missing parent value keeps the previous evaluator.
                if (methodValue != null)
                    currentEvaluator = methodValue;
            }
        }

    }

}
