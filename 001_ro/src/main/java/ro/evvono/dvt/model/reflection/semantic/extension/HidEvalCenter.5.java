package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.XGlobalCache;

public enum HidEvalCenter
{
	INSTANCE;

	private static BitVectorContext bitVectorContext;

	/**
	 * Procedural assignment with a delay control.
	 */
	public static class DelayedProceduralAssignment extends DelayedAssign
	{
		private static final long serialVersionUID = 2L;

		private DelayedProceduralAssignment(final HidOperator assignOperator, final HidOperatorOccurrence occurrence)
		{
			super(IHidOperatorConstants.OperatorType.DELAYED_ASSIGNMENT_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "delayed_assign", occurrence); //$NON-NLS-1$
			addLHValue(assignOperator, false);
		}

		@Override
		public ELParamValueScope evaluate(final IHidEvaluator evaluator, final BitVectorContext context,
				final IHidEvaluationGuardian guardian)
		{
			guardian.checkBuildCanceled();

			final HidOperator assignOperator = (HidOperator) getLHValue();
			final ListContainer rh = assignOperator.getRHValues();
			// The wrapped assignment must hold exactly two operands, target then expression; any
			// other shape cannot be evaluated.
			if (rh == null || rh.size() != 2)
			{
				throw new UnknownHidObjectEvaluationException(assignOperator);
			}

			final IHidObject lh = (IHidObject) rh.get(0);
			final IHidObject expr = (IHidObject) rh.get(1);
			final IRfNamedElement actNamedElement = context != null ? context.getNamedElement() : null;
			final BitVectorContext ctx = context != null ? context : BitVectorContext.create(actNamedElement, false);
			// setLHS returns the previous flag, and the finally block restores it even when
			// evaluation throws. The right-hand side below is therefore evaluated with the
			// caller's flag.
			final boolean lhs = guardian.setLHS(true);

			ELParamValueScope scope;
			try
			{
				if (ELUtils.isEmptyScope(scope = evaluateAsLHValue(lh, evaluator, ctx, guardian)))
				{
					return ELParamValueScope.EMPTY;
				}
			}
			finally
			{
				guardian.setLHS(lhs);
			}

			// The holder for the expression is created from the target's scope value, so the
			// right-hand side is evaluated against the target. An empty result schedules nothing.
			IELParamValue exprHolder = XUtils.getSelectProxy(evaluateOperand(expr, evaluator, 
					XValueHolderFactory.createHolder(XUtils.getScopeValue(scope), expr, actNamedElement, guardian.getFactory()), guardian));
			if (ELUtils.isEmptyParamValue(exprHolder))
			{
				return ELParamValueScope.EMPTY;
			}

			/**
			 * evaluate the control delay...
			 */
			final XUtils.TransitionKind delationKind = XUtils.isDelayControlComma(assignOperator) ? XUtils.getTransitionKind(exprHolder) : XUtils.TransitionKind.NONE;
			final BigDecimal controlDelay;
			switch(delationKind)
			{
				case MINIMUM: controlDelay = getMinimumDelay((HidOperator) assignOperator.lhValue, evaluator, guardian); break;
				case FALLING: controlDelay = getFallingDelay((HidOperator) assignOperator.lhValue, evaluator, guardian); break;
				case RISING: controlDelay = getRisingDelay(assignOperator.lhValue, evaluator, guardian); break;
				case TURN_OFF: controlDelay = getTurnoffDelay((HidOperator) assignOperator.lhValue, evaluator, guardian); break;
				default: controlDelay = getRisingDelay(assignOperator, evaluator, guardian);
			}
			
			/**
			 * schedule the assign operation ...
			 */
			if(isNBAssignment())
			{
				final XValueHolderFactory factory = guardian.getFactory();
				final ParserPath p = factory.getCurrentPath();
				
				// Runs in the NBA region after the delay. The parser path is captured now and
				// pushed again when the callback fires, so the assignment runs under the
				// statement's own path and line. The guardian is copied because the callback
				// outlives this call.
				guardian.callbackDelayedAssign(controlDelay, XSimRegion.XRegionKind.NBA, ()->
				{
					/**
					 * push the path ...
					 */
					factory.pushPath(p);
					factory.setLine(line);
					
					scope.assign(this, exprHolder, 1, evaluator, lh, guardian.copy());
				});
				// Nothing is produced now; the value lands later through the callback.
				return ELParamValueScope.ILLEGAL;
			}
			
			// The order is fixed: the delay step yields the thread first, and only then does the
			// assign step write the value that was evaluated before the wait.
			final ArrayListContainer<IHidOperator> s_list = new ArrayListContainer<>(2);
			/**
			 * add the delay ...
			 */
			s_list.add(XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "[#delay]", occurrence, 0, new XUtils.IXEvaluateBody() //$NON-NLS-1$
			{
				@Override
				public int getVirtualOffset2()
				{
					// Both synthetic steps report the usage index of the wrapped assignment, so
					// they map back to the original statement.
					return assignOperator.getUsageIndex();
				}
				
				@Override
				public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
						IHidEvaluationGuardian guardian)
				{
					guardian.callbackYieldThread(controlDelay);
					return ELParamValueScope.ILLEGAL;
				}
			}));
			/**
			 * add the assign ...
			 */
			s_list.add(XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[assign]", occurrence, 0, new XUtils.IXEvaluateBody() //$NON-NLS-1$
			{
				@Override
				public int getVirtualOffset2()
				{
					return assignOperator.getUsageIndex();
				}
				
				@Override
				public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
						IHidEvaluationGuardian guardian)
				{
					/**
					 * evaluate the assignment itself ...
					 */
					scope.assign(operator,  exprHolder, 1, evaluator, lh, guardian);
					return ELParamValueScope.ILLEGAL;
				}
			}));
			

			// The two steps run as a sequential block that is registered with the guardian and
			// started on the active thread.
			final XEvalScope eval_scope = new XSeqBlockEvalScope(this, evaluator, null, guardian, s_list);
			guardian.startEvalScope(eval_scope);
			return eval_scope.evaluate(guardian.getActiveThread());
		}

		@Override
		public boolean isNBAssignment()
		{
			return ((HidOperator) getLHValue()).hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
		}

		@Override
		public IHidObject xGetAssignmentLHS()
		{
			final ListContainer list = ((HidOperator) getLHValue()).getRHValues();
			return list != null && list.size() == 2 ? (IHidObject) list.get(0) : null;
		}
		
		@Override
		public int getUsageIndex()
		{
			final HidOperator op = (HidOperator) getLHValue();
			return op != null ? op.getUsageIndex() : super.getUsageIndex();
		}
		
	}

	/**
	 * Continuous assignment with a delay control.
	 */
	public static class DelayedContinuousAssign extends DelayedAssign
	{
		private static final long serialVersionUID = 2L;

		private DelayedContinuousAssign(final HidOperator controlDelayOperator, final HidOperator assignOperator,
				final HidOperatorOccurrence occurrence)
		{
			super(IHidOperatorConstants.OperatorType.DELAYED_CONTINUOUS_ASSIGN.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "delayed_continuous_assign", //$NON-NLS-1$
					occurrence);
			addLHValue(controlDelayOperator, false);
			addRHValue(assignOperator, false);
		}

		@Override
		public ELParamValueScope evaluate(final IHidEvaluator evaluator, final BitVectorContext context,
				final IHidEvaluationGuardian guardian)
		{
			guardian.checkBuildCanceled();

			final HidOperator controlDelay = (HidOperator) getLHValue();
			final HidOperator assignOperator = (HidOperator) getFirstRHValue();

			final IHidObject lh = assignOperator.getLHValue();
			final IHidObject expr = assignOperator.getFirstRHValue();
			final IRfNamedElement actNamedElement = context != null ? context.getNamedElement() : null;
			final BitVectorContext ctx = context != null ? context : BitVectorContext.create(actNamedElement, false);
			final boolean lhs = guardian.setLHS(true);

			ELParamValueScope scope;
			try
			{
				// An empty target scope means nothing can be assigned, so no callback is
				// scheduled.
				if (ELUtils.isEmptyScope(scope = evaluateAsLHValue(lh, evaluator, ctx, guardian)))
				{
					return ELParamValueScope.EMPTY;
				}
			}
			finally
			{
				guardian.setLHS(lhs);
			}

			IELParamValue exprHolder = XUtils.getSelectProxy(evaluateOperand(expr, evaluator,
					XValueHolderFactory.createHolder(XUtils.getScopeValue(scope), expr, actNamedElement, guardian.getFactory()), guardian));
			if (ELUtils.isEmptyParamValue(exprHolder))
			{
				return ELParamValueScope.EMPTY;
			}

			/**
			 * evaluate the control delay...
			 */
			final XUtils.TransitionKind delationKind = XUtils.isDelayControlComma(controlDelay) ? XUtils.getTransitionKind(exprHolder) : XUtils.TransitionKind.NONE;
			final BigDecimal controlDelay2;
			switch(delationKind)
			{
				case MINIMUM: controlDelay2 = getMinimumDelay((HidOperator) controlDelay.lhValue, evaluator, guardian); break;
				case FALLING: controlDelay2 = getFallingDelay((HidOperator) controlDelay.lhValue, evaluator, guardian); break;
				case RISING: controlDelay2 = getRisingDelay(controlDelay.lhValue, evaluator, guardian); break;
				case TURN_OFF: controlDelay2 = getTurnoffDelay((HidOperator) controlDelay.lhValue, evaluator, guardian); break;
				default: controlDelay2 = getRisingDelay(controlDelay, evaluator, guardian);
			}
			
			// A zero delay is passed on as XUtils.minusOne when the factory's non-negative time is
			// zero or less, so a zero delay at start time can be told apart from one taken later.
			final BigDecimal delay = guardian.getFactory().getNonNegativeTime().signum() <= 0 && controlDelay2.signum() == 0 ? XUtils.minusOne : controlDelay2;
			
			/**
			 * schedule the assign operation ...
			 */
			final XValueHolderFactory factory = guardian.getFactory();
			final ParserPath p = factory.getCurrentPath();
			
			// Continuous assignments are always scheduled through the Active region, whether or
			// not there is a delay.
			guardian.callbackDelayedAssign(delay, XSimRegion.XRegionKind.Active, ()->
			{
				/**
				 * push the path ...
				 */
				factory.pushPath(p);
				factory.setLine(line);
				
				scope.assign(this, exprHolder, 1, evaluator, lh, guardian.copy());
			});
			return ELParamValueScope.ILLEGAL;
		}

		public HidOperator getAssignOperator()
		{
			return (HidOperator) getFirstRHValue();
		}

		@Override
		public int getUsageIndex()
		{
			final HidOperator op = getAssignOperator();
			return op != null ? op.getUsageIndex() : super.getUsageIndex();
		}
		
		@Override
		public IHidObject xGetAssignmentLHS()
		{
			final HidOperator op = getAssignOperator();
			return op != null ? op.getLHValue() : null;
		}
	}

	/**
	 * Common base for delayed assignments. It caches the rising, falling and turn-off delays per
	 * node, and the cache is reused only while the delay control is implicit; any other control is
	 * re-evaluated on every call.
	 */
	abstract static class DelayedAssign extends HidOperator
	{
		private static final long serialVersionUID = 1L;

		protected BigDecimal delayRising;
		protected BigDecimal delayFalling;
		protected BigDecimal delayTurnoff;

		protected HidOperatorOccurrence occurrence;
		
		/**
		 * The occurrence must not be null, because its offset, line, bounds and qualifiers seed
		 * the operator and it is kept for getOccurrence and getVirtualOffset.
		 */
		protected DelayedAssign(final int id, final IHidOperatorConstants.OperatorKind operatorKind, final String label,
				final HidOperatorOccurrence occurrence)
		{
			super(id, operatorKind, label, occurrence.getOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
					occurrence.getCloseBoundary(), occurrence.getQualifiers());
			this.occurrence = occurrence;
		}

		protected BigDecimal getRisingDelay(final IHidObject node, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			final IHidObject control = HidUtils.isOperator(node) ? ((HidOperator) node).lhValue : node;
			if (delayRising == null || !HidUtils.isHidImplicit(control))
			{
				delayRising = evaluateDelayExpression(control, evaluator, null, guardian);
			}
			return delayRising;
		}

		protected BigDecimal getFallingDelay(final HidOperator controlDelay, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			// With two operands the falling delay is the second one; with a single operand it is
			// the same expression as the first.
			final IHidObject control = controlDelay.rhValues.size() == 2 ? controlDelay.rhValues.get(1)
					: controlDelay.rhValues.get(0);
			if (delayFalling == null || !HidUtils.isHidImplicit(control))
			{
				delayFalling = evaluateDelayExpression(control, evaluator, null, guardian);
			}
			return delayFalling;
		}

		protected BigDecimal getTurnoffDelay(final HidOperator controlDelay, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			// An explicit turn-off delay exists only with two operands, taken from the first one.
			// Otherwise the minimum delay is used and stored as the turn-off delay.
			if (controlDelay.rhValues.size() == 2)
			{
				final IHidObject control = controlDelay.rhValues.get(0);
				if (delayTurnoff == null || !HidUtils.isHidImplicit(control))
				{
					delayTurnoff = evaluateDelayExpression(control, evaluator, null, guardian);
				}
				return delayTurnoff;
			}
			return delayTurnoff = getMinimumDelay(controlDelay, evaluator, guardian);
		}

		/**
		 * Returns the smallest of rising, falling and, with two operands only, turn-off. For
		 * example, rising 5, falling 3 and turn-off 4 give 3. With one operand, turn-off is
		 * skipped, which avoids recursion, since getTurnoffDelay then calls back into this method.
		 */
		protected BigDecimal getMinimumDelay(final HidOperator controlDelay, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			final BigDecimal risingDelay = getRisingDelay(controlDelay, evaluator, guardian);
			final BigDecimal fallingDelay = getFallingDelay(controlDelay, evaluator, guardian);
			final BigDecimal turnoff = controlDelay.rhValues.size() == 2 ? getTurnoffDelay(controlDelay, evaluator, guardian)
					: null;
			BigDecimal minDelay = fallingDelay;
			if (risingDelay.compareTo(fallingDelay) < 0)
			{
				minDelay = risingDelay;
			}
			if (turnoff != null && turnoff.compareTo(minDelay) < 0)
			{
				minDelay = turnoff;
			}
			return minDelay;
		}


		private BigDecimal evaluateDelayExpression(IHidObject controlExpression, final IHidEvaluator evaluator,
				final BitVectorContext ctx, final IHidEvaluationGuardian guardian)
		{
			// A min:typ:max expression is narrowed to the manager's selected part before
			// evaluation.
			if(HidUtils.isOperator(controlExpression) && ((HidOperator)controlExpression).isMinTypMax())
			{
				controlExpression = XUtils.selectMinTypMax(controlExpression, guardian.getManager().getMinTypMaxSelection());
			}
			
			final ELParamValueScope scope = ELUtils.evaluateHidObject(controlExpression, evaluator, ctx, guardian.copy());
			// A failed or undefined delay is logged and treated as zero, so the assignment still
			// proceeds.
			if (ELUtils.isEmptyScope(scope))
			{
				guardian.logError("Fail to evaluate timing delay expression '" + controlExpression + "'");
				return BigDecimal.ZERO;
			}
			final DVTNumber nr = scope.getNumber();
			if (DVTNumber.isNullOrUndefined(nr))
			{
				guardian.logError("Fail to evaluate timing delay expression '" + controlExpression + "'");
				return BigDecimal.ZERO;
			}
			// The evaluator must be an XValueHolder here; anything else fails the cast.
			return XUtils.scaleDelay(nr.doubleValue2(), (XValueHolder) evaluator, guardian);
		}

		@Override
		public HidOperatorOccurrence getOccurrence()
		{
			return occurrence;
		}
		
		@Override
		public int getVirtualOffset()
		{
			return occurrence.getVirtualOffset();
		}
		
		@Override
		public LanguageKind getLanguageKind()
		{
			return LanguageKind.VLOG;
		}
	}

	/**
	 * Proxy coverpoint statement.
	 */
	public static class CoverpointStatement extends HidOperator
	{
		private static final long serialVersionUID = 1L;

		private IRfCoverpoint namedElement;
		private IHidObject enableExpression;
		private IHidObject expression;
		private List<BinAssignmentStatement> bins;
		private Map<String, IHidOperator> options;
		private BinAssignmentStatement defaultBin;
		private int virtualOffset;

		private CoverpointStatement(IRfCoverpoint namedElement,
				final int offset, final int virtualOffset, 
				final int line, IHidObject expression, List<BinAssignmentStatement> bins,
				BinAssignmentStatement defaultBin, 
				final Map<String, IHidOperator> options)
		{
			super(IHidOperatorConstants.OperatorType.COVERPOINT_STATEMENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "coverpoint_statement", offset, line, offset,
					-1, 0);
			this.namedElement = namedElement;
			this.bins = bins;
			this.options = options;
			this.defaultBin = defaultBin;
			// An operator expression carries the coverpoint expression as its left value and the
			// enable expression as its first right value. A plain expression leaves the enable
			// expression null.
			if (expression instanceof HidOperator)
			{
				this.expression = ((HidOperator) expression).lhValue;
				this.enableExpression = ((HidOperator) expression).rhValues.get(0);
			} else
			{
				this.expression = expression;
			}
			this.virtualOffset = virtualOffset;
		}

		@Override
		public HidOperatorOccurrence getOccurrence()
		{
			// The occurrence is rebuilt on each call from the named element's reparse info, with
			// an open close bound.
			if (namedElement != null)
			{
				return new HidOperatorOccurrence(offset, virtualOffset, line,
						new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0L,
						namedElement.xGetReparseInfo());
			}
			return super.getOccurrence();
		}

		@Override
		public int getVirtualOffset()
		{
			return virtualOffset;
		}

		@Override
		public int getUsageIndex()
		{
			if (namedElement != null)
			{
				return namedElement.getDeclarationIndex();
			}
			return super.getUsageIndex();
		}


		@Override
		public String getLabel()
		{
			return XUtils.getElementName(namedElement);
		}

		public void setNamedElement(final IRfNamedElement ne)
		{
			if (ne instanceof IRfCoverpoint)
			{
				namedElement = (IRfCoverpoint) ne;
			}
		}

		public IRfCoverpoint getNamedElement()
		{
			return namedElement;
		}

		@Override
		public LanguageKind getLanguageKind()
		{
			return namedElement != null ? namedElement.getLanguageKind() : LanguageKind.VLOG;
		}

		/**
		 * Non-anonymous coverpoints always count as having members. For anonymous ones the cached
		 * answer is used when it is zero or more, and a negative value means not yet computed.
		 */
		public boolean hasLocalMembers()
		{
			if (namedElement == null)
			{
				return false;
			}
			if (!namedElement.isAnonymous())
			{
				return true;
			}

			int hasMembers = XGlobalCache.INSTANCE.hasMambers(namedElement);
			if (hasMembers >= 0)
			{
				if(hasMembers > 0)
					return true;
				else
					return false;
			}
			
			// The result is computed once and cached, so later calls skip the member scan.
			final boolean hasAnonymous = XUtils.hasAnonymousMember(namedElement);
			XGlobalCache.INSTANCE.hasMambers(namedElement, hasAnonymous);
			return hasAnonymous;
		}

		public boolean isCross()
		{
			return namedElement.isCross();
		}

		/**
		 * Options already set on the coverpoint win over covergroup options with the same key. The
		 * options map of this statement must be non-null.
		 */
		public void addCovergroupOptions(final Map<String, IHidOperator> options)
		{
			if (options == null || options.isEmpty())
			{
				return;
			}
			for (final Map.Entry<String, IHidOperator> entry : options.entrySet())
			{
				this.options.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}

		public List<BinAssignmentStatement> getBins()
		{
			return bins;
		}

		public IHidObject getExpression()
		{
			return expression;
		}

		public IHidObject getEnableExpression()
		{
			return enableExpression;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == null)
			{
				return false;
			}
			if(obj.hashCode() == hashCode())
			{
				return true;
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			return System.identityHashCode(this);
		}

		public BinAssignmentStatement getDefaultBin()
		{
			return defaultBin;
		}

		public Map<String, IHidOperator> getOptions()
		{
			return options;
		}
	}
}
