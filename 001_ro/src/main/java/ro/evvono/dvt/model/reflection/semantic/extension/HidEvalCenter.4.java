package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Singleton enum that groups the evaluation operators for method calls, fork-join ends and delayed
 * event triggers.
 */
public enum HidEvalCenter {
    INSTANCE;

    private static final BitVectorContext defaultContext;

    /**
     * Method call statement operator.
     */
    public static class MethodCallStatement extends HidOperator implements IHotSwapElement {
        private MethodCall methodCall;
        private IHidObject hidObject;
        private IHidEvaluator argumentsEvaluator, currentEvaluator, methodValueHolder;
        //all the argument values for the current method call
        private ELParamValues onlyArgumentValues;
        private IRfMethodElement methodElement;
        private List<ArgumentInfo> outputArguments;


        public static class ArgumentInfo {
            //Hid object passed as argument value
            public IHidObject argHidObject;
            public ELParamValueScope argValueScope;
            public String formalArgName;
            public IRfFieldElement formalArg;
            public boolean isRef;
            public boolean isOutputAndStatic;
            public BitVectorContext argContext;


            public boolean isRefOrOutput;


            public ArgumentInfo(String formalArgName, IRfFieldElement formalArg, IHidObject argHidObject, ELParamValueScope argValueScope) {
                this.formalArgName = formalArgName;
                this.formalArg = formalArg;
                this.argHidObject = argHidObject;
                this.argValueScope = argValueScope;

            }
        }

        @Override
        public ELParamValueScope xPostMethodExecute(IELParamValue value, BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian) {
            boolean isInterpreter=currentEvaluator.isInterpreter();
            if (methodElement.isUserDefinedSystemFunction())
                return ELParamValueScope.ILLEGAL;
            // With no value passed in, the interpreter reads the holder's result, and only an
            // XValueHolder has one. Otherwise a task gives VOID and a function's result is looked
            // up under the method's own name.
            if (value == null) {
                if (methodCall.methodHidObject instanceof IHid && isInterpreter) {
                    if (methodValueHolder instanceof XValueHolder) {
                        value = methodValueHolder.getResultValue();
                    } else {
                        guardian.logError("Undefined result for '" + methodCall.toString() + "' function call.");
                        value = IELParamValue.UNDEFINED;
                    }
                } else {
                    String methodName = methodCall.getMethodName();//name of the signature
                    value = methodElement.isTask() ? ELParamValues.ParamValueNumber.VOID :
                        methodValueHolder.getValueDirectly(methodName);
                }
            }
            // An empty result always fails the evaluation. Outside the interpreter a task must
            // give VOID and a function must not, so a mismatch also fails.
            if (ELUtils.isEmptyParamValue(value)) {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }
            else if(!isInterpreter) {
                if (methodElement.isTask() && value != ELParamValues.ParamValueNumber.VOID) {
                    throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                }else if (!methodElement.isTask() && value == ELParamValues.ParamValueNumber.VOID) {
                    throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                }
            }

            boolean isVhdlElement = ELUtils.isVhdlElement((IRfScopeElement) methodCall.method);
            // Arguments are written back only when interpreting or for VHDL methods. A null or
            // empty list skips this.
            if ((isInterpreter || isVhdlElement) && outputArguments != null && !outputArguments.isEmpty() ) {
                //iterate through output and set inout arguments after evaluation
                for (ArgumentInfo entry : outputArguments) {
                    // DummyPort formals have no actual argument to write into, so they are
                    // skipped.
                    if (entry.formalArg instanceof DummyPort == false){
                        //evaluate the actual argument as LHS and restore the LHS flag afterwards
                        boolean originalLHS = guardian.setLHS(true);
                        try {
                            //create a new context for the scope element of the argument context
                            BitVectorContext newContext = BitVectorContext.forElement(entry.argContext == null ? null : entry.argContext.getScopeElement(), false);
                            entry.argValueScope = ELUtils.evaluateHidObject(entry.argHidObject, this.argumentsEvaluator, newContext, guardian.copy());
                        }finally {
                            guardian.setLHS(originalLHS);
                        }
                        //value of the formal argument after the call
                        IELParamValue argUnwrappedValue = methodValueHolder.getValueDirectly(entry.formalArgName);
                        // In the interpreter, the formal's value is wrapped in a holder built from
                        // the actual argument's current value, with the formal's value set as its
                        // watcher.
                        if(isInterpreter && methodValueHolder instanceof XMethodValueHolder) {
                            IELParamValue originalArgUnwrappedValue = XUtils.getScopeValue(entry.argValueScope);
                            argUnwrappedValue = XValueHolderFactory.createValueHolder(originalArgUnwrappedValue,
                                    entry.argHidObject.getHidBuilders().buildHid(entry.formalArgName, entry.formalArg, HidOccurrence.DUMMY_OCCURRENCE, 0L),
                                    originalArgUnwrappedValue.getElement(), guardian.getFactory()).setWatcher(argUnwrappedValue);
                        }

                        //write the formal argument value back into the actual argument
                        entry.argValueScope.apply(this, argUnwrappedValue, 1, argumentsEvaluator, entry.argHidObject, guardian);
                    }
                }
            }
	        // Runs after the write-back so the holder sees the updated arguments.
	        if (methodValueHolder instanceof XMethodValueHolder) {
                XMethodValueHolder xMethodValueHolder = (XMethodValueHolder) methodValueHolder;
                xMethodValueHolder.onEvaluate(argumentsEvaluator);
	        }
	        
	        // Results are cached only outside the interpreter, when the argument values are known
	        // and the method is in a package or its holder reports no parameter references.
	        if (!isInterpreter && onlyArgumentValues != null &&
	        		(methodElement.getEnclosingScope() instanceof IRfPackageElement 
	        		|| methodValueHolder.hasParamReferences() != null && !methodValueHolder.hasParamReferences().get())
	        		) {
	        	
	    		// Tasks and calls with any output list, even an empty one, are never cached. A
	    		// cached value would skip the writes to the outputs.
	    		if (methodElement.isTask() == false && outputArguments == null) {
	        		resolveManager().cacheResult(methodElement, onlyArgumentValues, value);
				}
			}
	        return ELParamValueScope.create(value, methodValueHolder);
        }


        @Override
        public String toString() {
            return methodCall.toString();
        }


        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }


        @Override
        public HidOperatorOccurrence getOccurrence() {
            // Uses the access's own occurrence when it has one, so positions point at the call
            // site.
            if (hidObject instanceof HidAccess){
                HidAccess hidAccess=((HidAccess) hidObject);
                HidOccurrence occurrence=hidAccess.getOccurrence();
                if (occurrence==null){
                    return super.getOccurrence();
                }
                else{
                   return new HidOperatorOccurrence(occurrence.offset , occurrence.getVirtualOffset(), occurrence.line , occurrence.qualifierSet , occurrence.getReparseInfo());
                }
            }
            else
                return super.getOccurrence();
        }

        @Override
        public HidOperatorWrapper xGetWithClause() {
            if (hidObject != null) {
                HidOperatorWrapper _with = hidObject.xGetWithClause();
                if (_with != null)
                    return _with;
            }
            return null;
        }

        @Override
        public String getOperatorText() {
            return HidUtils.toNiceString(HidUtils.getHidFrom(hidObject));
        }
    }

    /**
     * Unary method_call operator that wraps the called hid or access as a statement.
     */
    public static class MethodCallPlaceholder extends HidOperator {

        private final IHidObject hidOrAccess;
        private static final long serialVersionUID = 1L;
        /**
         * The virtual offset as calculated by the tree
         */
        private int virtualOffset;


        private MethodCallPlaceholder(IHidObject hidOrAccess, int offset, int virtualOffset, int line) {
            super(IHidOperatorConstants.OperatorType.METHOD_CALL_STATEMENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "method_call", offset, line, -1, -1, 0L);
            addLHValue(METHOD_CALL_IMPLICIT, false);
            this.hidOrAccess = hidOrAccess;
            this.virtualOffset = virtualOffset;
        }

        public IHidObject getHidOrAccess() {
            return hidOrAccess;
        }

        public Hid getParentHid() {
            return XUtils.asHid(hidOrAccess);
        }


		/**
		 * Return true if this placeholder is for a super.new() method call
		 */
		public boolean isSuperCall() {
			// check if the parent is new()
			Hid parentHid = getParentHid();
			return isSuperNewCall(parentHid);
		}

		/**
		 * Matches only the shape super.new: a hid named "new" whose parent access has kind 0 and
		 * whose parent hid is named "super".
		 */
		private boolean isSuperNewCall(Hid parentHid) {
			if (parentHid == null)
				return false;

			if ("new".equals(XUtils.getHidName((IHid) parentHid))) {
				// check if parent has a parent of type super
				HidAccess ha = parentHid.getParentAccess();
				if (ha != null && ha.getAccessKind() == 0) {
					// check if the second parent is super
					Hid ha2 = ha.getParentHid();
					if (ha2 != null && "super".equals(XUtils.getHidName((IHid) ha2))) {
						return true;
					}
				}
			}
			return false;
		}

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
            Hid parentHid = getParentHid();
            String functionName = XUtils.getHidName((IHid) parentHid);
	        IRfNamedElement element = parentHid.getElement();
	        if (element instanceof IRfMethodElement && ((IRfMethodElement)element).isUserDefinedSystemFunction())
                return ELParamValueScope.ILLEGAL;
	        // The prefix test rejects most names cheaply. The exact list then excludes names that
	        // only share the prefix, e.g. "$strobe2" passes the first test and fails the second.
	        boolean isStrobe = (functionName.startsWith("$strobe") || functionName.startsWith("$fstrobe")) && ("$strobe".equals(functionName) ||
                    "$strobeb".equals(functionName) || "$strobeo".equals(functionName) ||
                    "$strobeh".equals(functionName) ||
                    "$fstrobe".equals(functionName) || "$fstrobeb".equals(functionName) ||
                     "$fstrobeo".equals(functionName) || "$fstrobeh".equals(functionName));
	        if (isStrobe) {
                // strobe calls are evaluated in the postponed region
                guardian.getFactory().scheduleInRegion(XSimRegion.XRegionKind.Postponed, () -> ELUtils.evaluateHidObject(hidOrAccess, evaluator, context, guardian));
                return ELParamValueScope.ILLEGAL;
            }

            try {
                // The qualifier is set only for this evaluation, and the finally removes it even
                // if evaluation throws.
                parentHid.addQualifier(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
                return ELUtils.evaluateHidObject(hidOrAccess, evaluator, context, guardian);
            } finally {
                parentHid.removeQualifier(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
            }

        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }

        @Override
        public String toString() {
            return "method_call "+(hidOrAccess!=null?hidOrAccess.toString():"");
        }

        @Override
        public HidOperatorOccurrence getOccurrence() {
            HidOccurrence occurrence = getParentHid().getOccurrence ();
            return new HidOperatorOccurrence(occurrence.offset, occurrence.getVirtualOffset(), occurrence.line, occurrence.qualifierSet, occurrence.getReparseInfo());
        }


        @Override
        public int getVirtualOffset() {
            return virtualOffset;
        }

        @Override
        public int getUsageIndex(){
            // Prefers the access's usage index, then the hid's, and only then the operator's own.
            if (hidOrAccess instanceof HidAccess){
                return ((HidAccess)hidOrAccess).getUsageIndex();
            }
            else{
                if (hidOrAccess instanceof Hid){
                    return ((Hid)hidOrAccess).getUsageIndex();
                }
            }
            return super.getUsageIndex();
        }

        /**
         * True only when the parent resolves to a method element that is not a task.
         */
        public boolean isFunctionCall() {
            IRfNamedElement element = getParentHid().getElement();

            if (element instanceof IRfMethodElement) {
                IRfMethodElement mE=(IRfMethodElement) element;
                if (mE!=null && mE.isTask()==false) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Ends a fork block by waiting on the forked threads as the operator type requires.
     */
    private static class ForkJoinEndStatement extends HidOperator {
        private static final long serialVersionUID = 1L;
        private IRfNamedElement blockNamedElement;
        private int virtualOffset;
        protected Set<XThread> forkedThreads;

        /**
         * New instance of a fork-join end operator
         *
         * @param blockNamedElement   - the named element, if exists, associated with the fork-join statement.
         * @param forkedThreads       - the threads that were forked.
         * @param operatorType        - the integer that represents the operator id(any, all, none)
         * @param operatorText        - the text of the operator.
         * @param offset              - offset of the statement
         * @param virtualOffset       -  The virtualOffset as calculated by the HID tree.
         * @param line                - line.
         */
        protected ForkJoinEndStatement(IRfNamedElement blockNamedElement, Set<XThread> forkedThreads, int operatorType, String operatorText, int offset, int virtualOffset, int line) {
            super(operatorType, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, operatorText, offset, line, -1, -1, 0L);
            this.blockNamedElement = blockNamedElement;
            this.forkedThreads = forkedThreads;
            this.virtualOffset=virtualOffset;

        }



        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
            // Cancellation is checked before any waiting is registered.
            guardian.checkBuildCanceled();
	        // With no forked threads there is nothing to join, whatever the operator type.
	        if (forkedThreads.isEmpty()) {
		        return ELParamValueScope.ILLEGAL;
            }
            if (IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id == operatorType) {
                //no wait
                return ELParamValueScope.ILLEGAL;
            }

            // false waits for any one thread and true waits for all. Any other operator type
            // returns without waiting.
            if (IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id == operatorType) {
                //wait for any thread
                guardian.callbackWaitJoin(forkedThreads, false);
                return ELParamValueScope.ILLEGAL;
            } else if (IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id == operatorType) {
                //wait for all threads
                guardian.callbackWaitJoin(forkedThreads, true);
                return ELParamValueScope.ILLEGAL;
            }
            return ELParamValueScope.ILLEGAL;
        }

        @Override
        public int getVirtualOffset(){
            return virtualOffset;
        }

        @Override
        public HidOperatorOccurrence getOccurrence() {
            if (blockNamedElement != null) {
                // A named block reports its own reparse info, with the operator's offset and
                // virtual offset as bounds.
                return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0L, blockNamedElement.xGetReparseInfo());
            }
            return super.getOccurrence();
        }

        @Override
        public int getUsageIndex() {
            if (blockNamedElement != null) {
                blockNamedElement.getDeclarationIndex();
            }
            return super.getUsageIndex();
        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }

    }



    /**
     * Triggers an event after a delay instead of at once.
     */
    public static class DelayedTriggerEvent extends DelayedAssign {
        private static final long serialVersionUID = 2L;

        private DelayedTriggerEvent(HidOperator lhValue, HidOperatorOccurrence occurrence) {
            super(IHidOperatorConstants.OperatorType.DELAYED_TRIGGER_EVENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
                    "delayed_trigger_event", occurrence);
            addLHValue(lhValue, false);
        }

        @SuppressWarnings("unchecked")
        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                                          IHidEvaluationGuardian guardian) {
            guardian.checkBuildCanceled();
            final HidOperator lhValue = (HidOperator) getLHValue();
            ListContainer<IHidObject> rhValues = (ListContainer<IHidObject>) lhValue.getRHValues();
            // The left operator must have exactly one operand, the event. Anything else fails the
            // evaluation.
            if ((rhValues != null) && (rhValues.size() == 1)) {
                IHidObject object = rhValues.get(0);
                ELParamValueScope rhScope = evaluateOperand(object, evaluator, null, guardian);
                // An empty event scope gives EMPTY and schedules nothing.
                if (ELUtils.isEmptyScope(rhScope)) {
                    return ELParamValueScope.EMPTY;
                }
                BigDecimal risingDelay = getRisingDelay(lhValue, evaluator, guardian);
                final XValueHolderFactory factory = guardian.getFactory();
                // The callback runs later, when the factory may point elsewhere. It restores the
                // path and line captured here so the change is reported at this statement.
                final ParserPath path = factory.getCurrentPath();
                // trigger the event after the delay, in the active region
                guardian.callbackDelayedAssign(risingDelay, XSimRegion.XRegionKind.Active, () -> {
                    factory.setCurrentPath(path);
                    factory.setCurrentLine(line);
                    ((XValueHolder.XEventValueHolder)rhScope.value).findStructHolder();

                    Hid hid = XUtils.asHid(object);

                    int change = -1;
                    // A plain hid reuses the event holder evaluated now. Any other operand is
                    // evaluated again when the delay expires.
                    if (HidUtils.isHid(object)) {
                        change = factory.registerValueChange(XUtils.unwrapValue(rhScope.value, true), false);
                    } else {
                        ELParamValueScope scope = ELUtils.evaluateHidObject((IHidObject) hid, evaluator, (BitVectorContext)null, guardian);
                        change = factory.registerValueChange(XUtils.unwrapValue(scope.value, true), false);
                    }
                    // The change is reported as a 32-bit 0 to 1 transition.
                    guardian.callbackValueChanged(change, this,
                                                        XUtils.pickEvaluator(hid, evaluator),
                                                        ELParamValues.ParamValueNumber.bitVectorVariables(VlogBitVector.ZERO_32),
                                                        ELParamValues.ParamValueNumber.bitVectorVariables(VlogBitVector.ONE_32));
                    // The trigger change itself is scheduled in the active region too.
                    factory.scheduleChange(change, XSimRegion.XRegionKind.Active);
                });

                return ELParamValueScope.ILLEGAL;
            }
            throw new UnknownHidObjectEvaluationException(lhValue);
        }

        /**
         * Offset and usage index come from the wrapped left operator, so the statement is placed
         * where the event expression is.
         */
        @Override
        public int getVirtualOffset() {
            return ((HidOperator) getLHValue()).getVirtualOffset();
        }

        @Override
        public int getUsageIndex() {
            return ((HidOperator) getLHValue()).getUsageIndex();
        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }
    }


}
