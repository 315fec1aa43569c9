package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.XGlobalCache;

public enum HidEvalCenter {

	INSTANCE;
	
	private static final BitVectorContext defaultContext;
	
	
	public static class CovergroupStatement extends HidOperator {
		
		private static final long serialVersionUID = 1L;
		
		private IRfCovergroup namedElement;
		
		private List<CoverpointStatement> coverpoints;
		private Map<String, IHidOperator> options;
		private List<IHidOperator> events;
		
		private int virtualOffset;
		
		
		// for interpreter
		private XCGroupValueHolder valueHolder;

		
		private CovergroupStatement(IRfCovergroup namedElement, 
				int offset, int virtualOffset, int line, 
				List<CoverpointStatement> coverpoints, 
				Map<String, IHidOperator> options, 
				List<IHidOperator> events) {
			
			super(IHidOperatorConstants.OperatorType.COVERGROUP_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, 
					"covergroup_statement", 
					offset, line, offset, -1, 0L);
			this.namedElement = namedElement;
			this.coverpoints = coverpoints;
			this.options = options;
			this.events = events;
			this.virtualOffset = virtualOffset;
		}
		
		@Override
		public HidOperatorOccurrence getOccurrence() {
			// With a named element, the occurrence carries that element's reparse information, and
			// its end bounds are left unset at -1.
			if (namedElement != null) {
				return new HidOperatorOccurrence(
						offset, 
						virtualOffset, 
						line, 
						new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 
						0L, 
						namedElement.xGetReparseInfo());
			} else {
				return super.getOccurrence();
			}
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}
		
		@Override
		public int getUsageIndex() {
			if (namedElement != null) {
				return namedElement.getDeclarationIndex();
			} else {
				return super.getUsageIndex();
			}
		}
		
		@Override
		public String getLabel() {
			return XUtils.getElementName(namedElement);
		}

		public void setNamedElement(IRfNamedElement namedElement) {
			// Any other element type is ignored, and the current element is kept.
			if (namedElement instanceof IRfCovergroup) {
				this.namedElement = (IRfCovergroup) namedElement;
			}
		}
		
		public IRfCovergroup getNamedElement() {
			return namedElement;
		}

		@Override
		public LanguageKind getLanguageKind() {
			// Without a named element, the language defaults to VLOG.
			return namedElement != null ? 
					namedElement.getLanguageKind() 
					: LanguageKind.VLOG;
		}
		
		public boolean hasLocalMembers() {
			
			if (namedElement == null) {
				return false;
			}
			
			// A named element always counts as having local members; only anonymous ones are
			// scanned, and that scan's result is cached for later calls.
			if (! namedElement.isAnonymous()) {
				return true;
			}
			
			// A negative result means nothing is cached for this element yet; 0 or more is a
			// cached answer, where only a value above 0 means it has members.
			int t = XGlobalCache.INSTANCE.hasMambers(namedElement);
			if (t >= 0) {
				return t > 0 ? true : false;
			}
			
			boolean hasAnonymousMember = XUtils.hasAnonymousMember(namedElement);
			XGlobalCache.INSTANCE.hasMambers(namedElement, hasAnonymousMember);
			return hasAnonymousMember;
		}
		
		public List<CoverpointStatement> getCoverpoints() {
			return coverpoints;
		}
		
		@Override
		public ELParamValueScope evaluate(IHidEvaluator context, BitVectorContext scopeContext, IHidEvaluationGuardian guardian) {
			
			// Evaluation only samples the covergroup when a value holder is attached, and it never
			// produces a value.
			if (valueHolder != null) {
				valueHolder.sample((Map) null, guardian);
			}

			return ELParamValueScope.EMPTY;
		}
		
		public XCGroupValueHolder getValueHolder() {
			return valueHolder;
		}
		
		public void setValueHolder(XCGroupValueHolder valueHolder) {
			this.valueHolder = valueHolder;
		}

		public List<IHidOperator> getEvents() {
			return events;
		}

		public Map<String, IHidOperator> getOptions() {
			return options;
		}
	}
	
	
	public abstract static class BlockStatement extends HidOperator {
		
		private static final long serialVersionUID = 1L;

		protected IRfNamedElement blockNamedElement;
		protected boolean isCaseSensitive;
		
		private int virtualOffset;
		

		protected BlockStatement(IRfNamedElement blockNamedElement,
				int type, IHidOperatorConstants.OperatorKind kind, String label, 
				int offset, int virtualOffset, int line, boolean isCaseSensitive) {
			super(type, kind, label, offset, line, offset, -1, 0L);
			
			this.blockNamedElement = blockNamedElement;
			this.virtualOffset = virtualOffset;
			this.isCaseSensitive = isCaseSensitive;
		}

		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (blockNamedElement != null) {
				return new HidOperatorOccurrence(
						offset, 
						virtualOffset, 
						line, 
						new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 
						0L, 
						blockNamedElement.xGetReparseInfo());
			} else {
				return super.getOccurrence();
			}
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}

		@Override
		public int getUsageIndex() {
			if (blockNamedElement != null) {
				return blockNamedElement.getDeclarationIndex();
			} else {
				return super.getUsageIndex();
			}
		}
		
		@Override
		public String getLabel() {
			return XUtils.getElementName(blockNamedElement);
		}
		
		public void setNamedElement(IRfNamedElement blockNamedElement) {
			this.blockNamedElement = blockNamedElement;
		}
		
		public IRfNamedElement getNamedElement() {
			return blockNamedElement;
		}

		@Override
		public LanguageKind getLanguageKind() {
			// Without a named element, the language defaults to VLOG.
			return blockNamedElement != null ? 
					blockNamedElement.getLanguageKind() 
					: LanguageKind.VLOG;
		}
		
		public boolean hasLocalMembers() {
			
			if (blockNamedElement == null) {
				return false;
			}
			
			// A named block always counts as having local members; only anonymous blocks are
			// scanned, and that scan's result is cached.
			if (! blockNamedElement.isAnonymous()) {
				return true;
			}
			
			// A negative result means nothing is cached yet; 0 or more is a cached answer, where
			// only a value above 0 means it has members.
			int t = XGlobalCache.INSTANCE.hasMambers(blockNamedElement);
			if (t >= 0) {
				return t > 0 ? true : false;
			}
			
			boolean hasAnonymousMember = XUtils.hasAnonymousMember(blockNamedElement);
			XGlobalCache.INSTANCE.hasMambers(blockNamedElement, hasAnonymousMember);
			return hasAnonymousMember;
		}
		
	}

	
	public static class BinAssignmentStatement extends HidOperator {
		
		private static final long serialVersionUID = 1L;

		public enum BinQualifier {
			
			BINS,
			BINS_ILLEGAL,
			BINS_IGNORE,
			UNKNOWN;
			
			/**
			 * The checks run in this order and the first match wins; null or an operator with no
			 * qualifier gives UNKNOWN.
			 */
			public static BinQualifier fromString(IHidOperator val) {
				
				if (val == null) {
					return UNKNOWN;
				}
				
				if (val.isBins()) {
					return BINS;
				}
				
				if (val.isIllegalBins()) {
					return BINS_ILLEGAL;
				}
				
				if (val.isIgnoreBins()) {
					return BINS_IGNORE;
				}
				
				return UNKNOWN;
			}
		}
		
		private IHidOperator binAssignment;
		
		private IRfCoverbin namedElement;
		
		private boolean hasWildcard;
		
		private CoverpointStatement cpStatement;
		
		private BinQualifier binQualifier;
		
		
		private IHidObject withExpression;
		private IHidObject enableExpression;
		
		private IHidObject covergroupExpression;
		private IHidOperator covergroupRangeList;

		
		private boolean isArray;
		
		
		/**
		 * Both arguments must be non-null, because the assignment's occurrence and the bin's array
		 * flag are read immediately.
		 */
		private BinAssignmentStatement(
				IHidOperator binAssignment, 
				IRfCoverbin namedElement) {
			
			super(IHidOperatorConstants.OperatorType.BIN_ASSIGNMENT_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, 
					"bin_assignment_statement", 
					binAssignment.getOccurrence().getOffset(), 
					binAssignment.getOccurrence().getLine(),
					-1,
					-1,
					0L);
			
			this.namedElement = namedElement;
			this.isArray = namedElement.isArray();
			
			
			// The left side is the qualifier operator, such as bins, illegal_bins or ignore_bins,
			// and its own left operand is either the bin name or an operator holding the
			// covergroup expression.
			if (binAssignment.getLHValue() instanceof IHidOperator) {
				
				IHidOperator lhBinAssignment = (IHidOperator) binAssignment.getLHValue();
				IHidObject lhObj = lhBinAssignment.getLHValue();
				
				binQualifier = BinQualifier.fromString(lhBinAssignment);
				
				if (lhObj instanceof IHidImplicit) {
					hasWildcard = ((IHidImplicit) lhObj).isLiteralWildcard();
					IHidObject firstRHObj = lhBinAssignment.getFirstRHValue();
					if (firstRHObj instanceof IHidOperator) {
						// covergroup expression
						covergroupExpression = ((IHidOperator) firstRHObj).getFirstRHValue();
					}
				} else if (lhObj instanceof IHidOperator) {
					// covergroup expression
					covergroupExpression = ((IHidOperator) lhObj).getFirstRHValue();
				}
			}
			
			// The right side is unwrapped from the outside in: an iff wrapper supplies the enable
			// expression, then a with wrapper supplies the with expression, and what remains is
			// kept only if it is a range list or a transition list.
			if (binAssignment.getFirstRHValue() instanceof IHidOperator) {
				
				IHidOperator rhBinAssignment = (IHidOperator) binAssignment.getFirstRHValue();
				IHidObject expr = rhBinAssignment;
				
				if (expr instanceof IHidOperator) {
					
					if (((IHidOperator) expr).isIffExpression()) {
						enableExpression = ((IHidOperator) expr).getFirstRHValue();
						expr = ((IHidOperator) expr).getLHValue();
					}
					
					if (expr instanceof IHidOperator) {
						
						if (((IHidOperator) expr).isWithCoverpointBinsExpression()) {
							withExpression = ((IHidOperator) expr).getFirstRHValue();
							expr = ((IHidOperator) expr).getLHValue();
						}
						
						if (expr instanceof IHidOperator) {
							if (((IHidOperator) expr).isCovergroupRangeList() || 
									((IHidOperator) expr).isTransList()) {
								// trans list or range list
								covergroupRangeList = (IHidOperator) expr;
							}
						}
					}
				}
			}
			
			this.binAssignment = binAssignment;
		}
		
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}
		
		@Override
		public int getVirtualOffset() {
			// The value is -1 when there is no assignment or when it has no occurrence.
			return binAssignment != null && binAssignment.getOccurrence() != null ? binAssignment.getOccurrence().virtualOffset : -1;
		}
		
		@Override
		public int getUsageIndex() {
			return binAssignment == null ? -1 : binAssignment.getUsageIndex();
		}
		
		@Override
		public boolean isBins() {
			return binQualifier == BinQualifier.BINS ? true : false;
		}
		
		@Override
		public boolean isIllegalBins() {
			return binQualifier == BinQualifier.BINS_ILLEGAL ? true : false;
		}
		
		@Override
		public boolean isIgnoreBins() {
			return binQualifier == BinQualifier.BINS_IGNORE ? true : false;
		}
		
		public IHidOperator getCovergroupRangeList() {
			return covergroupRangeList;
		}
		
		public List<IHidObject> getBinsExpressions() {
			return namedElement.getBinExpressions();
		}
		
		public IRfCoverbin getNamedElement() {
			return namedElement;
		}
		
		/**
		 * The name written at the bin assignment takes precedence, and the bin element's name is
		 * used only when there is none.
		 */
		public String getName() {
			String name = getLabel();
			if (name != null) {
				return name;
			}
			return namedElement.getName();
		}
		
		@Override
		public String getLabel() {
			// the label is the Implicit on the left side of the bin assignment's left operator, if any
			if (!(binAssignment.getLHValue() instanceof IHidOperator)) {
				return null;
			}
			
			IHidObject lhEl = ((IHidOperator) binAssignment.getLHValue()).getLHValue();
			if (!(lhEl instanceof IHidImplicit)) {
				return null;
			}
			
			return ((IHidImplicit) lhEl).getName();
		}
		
		@Override
		public boolean equals(Object obj) {
			
			if (obj == null) {
				return false;
			}
			
			// Equality follows hashCode, which is the identity hash, so equality never depends on
			// the bin's contents.
			if (obj.hashCode() == hashCode()) {
				return true;
			}
			
			return false;
		}
		
		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}
		
		public boolean isArray() {
			return isArray;
		}

		public IHidOperator getBinAssignment() {
			return binAssignment;
		}
	}
	
	
	public static class AssertStatement extends HidOperator {

		private static final long serialVersionUID = 1L;
		
		protected IRfNamedElement namedElement;
		protected int virtualOffset;
		protected IHidObject ifProg;
		protected IHidObject elseProg;
		

		private AssertStatement(IRfNamedElement namedElement, IHidObject condition, IHidObject ifProg, IHidObject elseProg, int offset, int virtualOffset, int line) {
			super(IHidOperatorConstants.OperatorType.ASSERT_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, "assert_statement", offset, line, -1, -1, 0L);
			
			this.namedElement = namedElement;
			this.virtualOffset = virtualOffset;
			addLHValue(condition, false);
			this.ifProg = ifProg;
			this.elseProg = elseProg;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator context, BitVectorContext scopeContext, IHidEvaluationGuardian guardian) {
			
			// Cancellation is checked before anything is evaluated.
			guardian.checkBuildCanceled();
			
			IHidObject condition = getLHValue();
			if (condition == null) {
				return ELParamValueScope.EMPTY;
			}
			
			BitVectorContext conditionScopeContext = BitVectorContext.forElement(
					scopeContext != null ? scopeContext.getScopeElement() : null,  
					false);
			
			
			IHidObject progToRun;
			
			// The condition is tested in a fresh context for the same scope element, and a null
			// scope context gives a null element.
			if (HidEvalCenter.testCondition(condition, context, conditionScopeContext, guardian.copy())) {
				
				if (ifProg == null) {
					// A passing condition with no action block runs nothing.
					return ELParamValueScope.ILLEGAL;
				} else {
					progToRun = ifProg;
				}
			} else {
				
				if (elseProg == null) {
					
					// Inside the interpreter, with a value holder as context, the message includes
					// the instance path; otherwise a shorter message without the path is logged.
					if (guardian.isInterpreter()) {
						
						if (context instanceof XValueHolder vh) {
								
							BigDecimal simTime = guardian.getFactory().getNonNegativeTime();
							XGlobalCache.TimeScale timeUnit = XUtils.getTimeScale(vh);
							// The simulation time is divided by the scope's time unit and rounded
							// half up to a whole number, so a time of 2500 with a unit of 1000 is
							// reported as 3; with no current time, 0 is reported.
							BigInteger roundedSimTime = simTime != null ? simTime.divide(timeUnit.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger() : BigInteger.ZERO;
							String timeUnitChar = XUtils.getTimeUnitName(timeUnit.getExponentDifference(), false);
							
							String instPath = vh.getElementPath().toString();
							String errorMsg = namedElement.isAnonymous() ? 
									"Assertion error in scope " + instPath + "." :
										"Assertion '" + instPath + "." + namedElement.getName() + "' error."
										+ " Time " + roundedSimTime + " " + timeUnitChar;
							
							guardian.logError(errorMsg);
							
							return ELParamValueScope.ILLEGAL;
						}
					}
					
					String errorMsg = namedElement.isAnonymous() ? 
					        "Assertion error." :
					        	"Assertion '" + namedElement.getName() + "' error.";
					
				    guardian.logError(errorMsg);
				    
					return ELParamValueScope.ILLEGAL;
				} else {
					progToRun = elseProg;
				}
			}
			
			
			XValueHolderFactory factory = guardian.getFactory();
			// The named element must be an IRfAssertExpectElement here; any other type fails this
			// cast.
			IRfAssertExpectElement.AssertKind assertKind = ((IRfAssertExpectElement) namedElement).getAssertKind();
			
			// deferred assertions are reported from a scheduled deferred thread
			if (assertKind == IRfAssertExpectElement.AssertKind.DEFFERED_FINAL || 
					assertKind == IRfAssertExpectElement.AssertKind.DEFFERED_POUND_0) {
				
				// A deferred branch is scheduled only when the factory, scheduler and current
				// thread all exist and the context is a value holder; otherwise an error is logged
				// and the branch does not run.
				IXThreadScheduler scheduler = factory != null ? factory.xSim.getScheduler() : null;
				XThread currentThread = factory != null ? factory.getCurrentThread() : null;
				if (scheduler != null && currentThread != null) {
					if (factory != null) {
						
						if (context instanceof XValueHolder vh) {
								
							XInstValueHolder ivh = vh.getInstanceHolder();
							IRfDefElement declaration = namedElement.getDeclaration();
							ParserPath declParserPath = declaration != null ? declaration.getParserPath() : null;
							
							XThreadDefinition thDef = factory.xSim.createThreadDefinition(progToRun, context, declParserPath, 
									"deferred_assertion", XThreadDefinition.ThreadKind.DEFERRED);
							// The thread is registered under the assertion's name, together with
							// the owning instance and the deferred kind.
							scheduler.createAssertThread(namedElement.getName(), thDef, ivh, assertKind);
							return ELParamValueScope.ILLEGAL;
						}
					}
				}
				
				guardian.logError("Fail to schedule deferred assertion reporting '" + namedElement + "' in context '" + context + "'");
				
			} else {
				// Immediate assertions run the chosen branch now, and its result is discarded.
				ELUtils.evaluateHidObject(progToRun, context, conditionScopeContext, guardian.copy());
			}
			
			// Once the condition has been tested, every path returns ILLEGAL; only a missing
			// condition yields EMPTY.
			return ELParamValueScope.ILLEGAL;
		}
		
		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (namedElement != null) {
				return new HidOperatorOccurrence(offset, virtualOffset, line, 0L, namedElement.xGetReparseInfo());
			} else {
				return super.getOccurrence();
			}
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}
		
		@Override
		public int getUsageIndex() {
			if (namedElement != null) {
				return namedElement.getDeclarationIndex();
			} else {
				return super.getUsageIndex();
			}
		}
		
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}
		
		public IRfNamedElement getNamedElement() {
			return namedElement;
		}
		
		public boolean hasElseBranch() {
			return elseProg != null ? true: false;
		}
	}

	
	/**
	 * Only sequential block statements can be created here; every other type throws
	 * IllegalArgumentException.
	 */
	public HidOperator createStatement(IRfNamedElement namedElement, int type, int offset, int line, int virtualOffset, boolean isCaseSensitive, ListContainer<IHidObject> objects) {
		
		if (type == IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id) {
			return new SeqBlockStatement(namedElement, offset, line, virtualOffset, objects, isCaseSensitive);
		}
		
		throw new IllegalArgumentException("Cannot create statement operator of type " + type);
	}

	/**
	 * A single statement is used directly, and any other count, including zero, is wrapped in an
	 * unnamed sequential block. The result has no else branch and no source position.
	 */
	public HidOperator createIfStatement(IHidObject condition, ListContainer<IHidObject> progList) {
		
		IHidObject ifProg;
		
		if (progList.size() == 1) {
			ifProg = progList.get(0);
		} else {
			ifProg = new SeqBlockStatement(null, -1, -1, -1, progList, true);
		}
		
		return new IfElseStatement(null, -1, -1, -1, condition, ifProg, null, true);
	}
	
}
