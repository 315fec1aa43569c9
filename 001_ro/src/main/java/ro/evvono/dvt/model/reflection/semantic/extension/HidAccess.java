/*
 * Abstract base for one access step on a hid: it holds the access kind, the parent Hid it belongs
 * to, an ordered list of selects (for example the [0][1] in a[0][1]), and the child hids reached
 * through it. Most queries delegate to the parent hid or inspect the last select, and addHid links
 * each child both ways. Subclasses supply the language kind and the copying methods. The static
 * evaluateFunctionCall evaluates a method call through ELUtils. In run mode it first tries to
 * inline trivial method bodies, then falls back to building a full call object and evaluating it
 * with a bit-vector context.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.IfElseStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.SeqBlockStatement;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public abstract  class HidAccess implements Serializable,  IHidHolder  {

	/**
	 * Bumping this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6L;
	
	public static final String VLOG_SELECTS_SYMBOL = "[]";
	
	public static final String VHDL_SELECTS_SYMBOL = "()";

	protected int accessKind;

	protected Hid parentHid;

	/**
	 * Child hids reached through this access. It may be null, so isHidObjectsEmpty treats null and
	 * empty alike.
	 */
	protected ListContainer<Hid> hidsContainer;

	/**
	 * Ordered selects of this access. It may be null, and every select query checks for null
	 * before reading it.
	 */
	protected ListContainer<IHidObject> selectsContainer;
	
	/**
	 * Transient, so it is not serialized and is null after deserialization until it is set again.
	 */
	protected transient IRfNamedElement associatedType;

	protected HidAccess(int accessKind, List<IHidObject> selectsSeq) {
		super();
		this.accessKind = accessKind;
		// The list is wrapped in the project's compact container form, not stored as given.
		this.selectsContainer = OptimizedUtils.listContainerCreate(selectsSeq, true);
	}
	
	/**
	 * Constructor with a preset selects container.
	 * 
	 * @param accessKind
	 * @param selectsContainer
	 */
	protected HidAccess(int accessKind, ListContainer<IHidObject> selectsContainer) {
		super();
		this.accessKind = accessKind;
		this.selectsContainer = selectsContainer;
	}

	public boolean isNoAccess() {
		// Only the kind value -2147483648 with no selects counts as no access. The same kind with
		// at least one select is still a select access.
		return ( accessKind == -2147483648 && ! isSelect() );
	}
	
	public ELWidthCheckContext getElabContext() {
		return null;
	}
	
	/**
	 * 
	 * @return a copy of this access without the last select, or the parent hid if there is at most one select
	 */
	public IHidObject getAccessedHidObject() {
		// Example: with selects [0][1][2], selectsNo is 3, so this returns a copy holding [0][1].
		// With one select or none, it returns the parent hid.
		int selectsNo = selectsContainer.size();
		if(selectsNo <= 1) {
			return parentHid; 
		}
		
		return getAccessedHidObject(selectsNo - 1);
	}
	
	/**
	 * Retrieves access to a specific HID, path extended by the specified number of select elements.
	 * @param selectsNo
	 * @return	If this HidAccess has at least two selects and selectsNo is not 0, the method returns a copy of this HidAccess with the first selectsNo selects of this HidAccess object. Otherwise, the parentHid field is returned.
	 */
	public IHidObject getAccessedHidObject(int selectsNo) {	

		// Both a single select and a request for zero selects resolve to the bare parent hid, not
		// to a copy.
		if (selectsContainer.size() <= 1 || selectsNo == 0) {
			return parentHid;
		}
		
		// The copy depends on the subclass override of upwardsCopy. The base implementation
		// returns null.
		HidAccess acc = upwardsCopy(true); 
		
		if (selectsNo == 1) {
			// For exactly one select, the first select element itself is stored as the copy's
			// selects container instead of a new list.
			acc.selectsContainer = selectsContainer.get(0);
			return acc;
		}
		
		// The list is sized exactly to selectsNo. The loop copies the leading selects in order, so
		// selectsNo must not exceed the current select count.
		acc.selectsContainer = new ArrayListContainer<IHidObject>(selectsNo);
		for (int j = 0; j < selectsNo; j++) {
			// copy only n elements from select (in case when we have 
			// something like a[0] [1][2] then copy a[0] [1]
			((ArrayListContainer<IHidObject>)acc.selectsContainer).add(selectsContainer.get(j));
		}
		
		return acc;
	
	}

	public IHidObject getSelectInAccessedHidObject() {
		// The last select is the innermost one. For a[0][1] it is [1].
		return XUtils.lastContainerElement(selectsContainer);
	}

	public boolean isSelect() {
		return  selectsContainer != null && ! selectsContainer.isEmpty();
	}
	
	public boolean isRangeSelect() {
		// True only when the last select is an operator that reports a range or part select.
		// Earlier selects are not examined.
		return selectsContainer != null && ! selectsContainer.isEmpty() &&
				HidUtils.isOperator( selectsContainer.get(selectsContainer.size() - 1) ) &&
				( (HidOperator)selectsContainer.get(selectsContainer.size() - 1) ).isRangeOrPartSelect();
	}
	
	public boolean isBitSelect() {
		// Complement of isRangeSelect for a non-empty select list. Any last select that is not a
		// range or part operator counts as a bit select. Both methods return false when there are
		// no selects.
		return selectsContainer != null && ! selectsContainer.isEmpty() &&
			! ( HidUtils.isOperator( selectsContainer.get(selectsContainer.size() - 1) ) &&
				( (HidOperator)selectsContainer.get(selectsContainer.size() - 1) ).isRangeOrPartSelect() );
	}
	
	/**
	 * @return true if the access is a method call and method parameter values are required.
	 * @param elabTrueTerminals
	 */
	public boolean isMethodCall(boolean elabTrueTerminals) {
		// Requires both that the subclass carries arguments (IHidAccessArgs) and that the parent
		// hid itself is a method call.
		return ( this instanceof IHidAccessArgs ) && parentHid != null && parentHid.isMethodCall(elabTrueTerminals);
	}

	/**
	 * @return true if this access is targeting a package defined scope.
	 * Does not include parent package scope selections.
	 */
	public boolean isPackageScopeAccess() {
		// Kind 2 alone is not enough. The parent hid's element must also be a package element.
		return getAccessKind() == 2 && parentHid!= null && parentHid.getElement() instanceof IRfPackageElement;
	}
	
	public Hid getParentHid() {
		return parentHid;
	}

	public void setParentHid(Hid parentHid) {
		this.parentHid = parentHid;
	}

	/**
	 * Public getter for selects.
	 * @return the selects
	 */
	public List<IHidObject> getSelects() {
		// Returns a List view or conversion of the compact container, for callers that need
		// java.util.List operations.
		return OptimizedUtils.listContainerToList(selectsContainer, false);
	}

	
	
	public ListContainer<IHidObject> getSelectsContainer() {
		return selectsContainer;
	}

	public void setSelectsContainer(ListContainer<IHidObject> selectsContainer) {
		this.selectsContainer = selectsContainer;
	}

	public IRfNamedElement getAssociatedType() {
		return associatedType;
	}

	public void setAssociatedType(IRfNamedElement associatedType) {
		this.associatedType = associatedType;
	}

	public ListContainer<Hid> getHids() {
		return hidsContainer;
	}

	public Hid getFirstHid() {
		if ( isHidObjectsEmpty() )	{
			return null;
		}
		
		// Both branches read index 0. The List path only avoids the container's own get.
		if ( hidsContainer instanceof List )	{
			return ((List<Hid>)hidsContainer).get(0);
		}
		
		return hidsContainer.get(0);
	}

	public HidOccurrence getOccurrence() {
		return parentHid == null ? null : parentHid.getOccurrence();
	}
	
	@Override
	public int getUsageIndex() {
		return parentHid == null ? -1 : parentHid.getUsageIndex();
	}
	
	@Override
	public int xGetLine() {
		return parentHid == null ? -1 : parentHid.getLine();
	}
	
	public boolean isExternalName() {
		return parentHid != null && parentHid.isExternalName();
	}

	@Override
	public boolean isHidObjectsEmpty() {
		// Null and empty containers are treated the same.
		return hidsContainer == null || hidsContainer.isEmpty() == true;
	}

	public int getAccessKind() {
		return accessKind;
	}

	public void setAccessKind(int accessKind) {
		this.accessKind = accessKind;
	}
	
	@Override
	public boolean isRegisterHid(boolean isOSVDB, int preUnrollLevel, IDVTFileInstance fileName) {
		return true;
	}

	@Override
	public boolean removeIdentifier(String name) {
		return false;
	}

	public void addSelect(IHidObject select) {
		// listHolderAdd may return a different container object, so the result must be stored
		// back.
		selectsContainer = OptimizedUtils.listHolderAdd(selectsContainer, select);
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest hidOpRequest) {
		// Operators are not stored on an access. The requested operator is handed back unchanged.
		return hidOpRequest == null ? null : hidOpRequest.operator;
	}

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest hidRequest, HidAccess selects) {
		if(hidRequest == null) {
			return null;
		}

		HidOccurrence occurrence = hidRequest.occurrence;
		// A missing selects access, or one whose kind is -2147483648, marks the occurrence with
		// LAST_QUALIFIER before its qualifiers are copied onto the hid.
		if(selects == null || selects.getAccessKind() == -2147483648 ) {
			occurrence.addQualifier(HidQualifierCache.LAST_QUALIFIER);
		}
		hidRequest.hid.addQualifier(occurrence.getQualifiers());
		// Links the hid under this access before any access is attached to it.
		Hid hid = addHid(hidRequest.hid);

		if(selects == null) {
			// With no selects, the new hid is returned wrapped in HidScopeResetWrapper. Otherwise
			// the holder returned is the hid's own new access.
			return HidScopeResetWrapper.of(hid);
		}

		return hid.addAccess(selects);
	}

	/**
	 * Adds the {@code hid} to this access. And adds this access to the {@code hid}.
	 * @return the argument
	 */
	@NotNull
	public Hid addHid(Hid hid)	{

		// The back link is set first, then the hid is appended. This keeps the parent-child link
		// in both directions consistent.
		hid.addParentAccess(this);		
		hidsContainer = OptimizedUtils.listHolderAdd(hidsContainer, hid);
		
		return hid;
	}

	@Override
	public void updateHolder(IHidHolder holder) {
		// Identifiers must come first. addOperators is a no-op here, but subclasses may override
		// it.
		addIdentifiers(holder);
		addOperators(holder);	
	}

	@Override
	public void addIdentifiers(IHidHolder holder) {
		if(holder == null || holder.isHidObjectsEmpty() == true) {
			return;
		}
		
		
		if (holder instanceof HidHolder)	{
			// A HidHolder keeps hids grouped in a map of lists. Every list is merged, and non-Hid
			// entries are skipped by addHidsFrom.
			for (ListContainer lst : ((HidHolder) holder).getHidObjectsMap().values() ) {
				addHidsFrom(lst);
			}
			return;
		}
		
		// Holders that are neither HidHolder nor HidAccess contribute nothing.
		if (holder instanceof HidAccess) {
			addHidsFrom(((HidAccess)holder).getHids());
			return;
		}

	}

	@Override
	public void addOperators(IHidHolder holder) {
		//nothing to do here.
		
	}
	
	

	/**
	 * 
	 * @param container list from which to add elements to this HidAccess
	 */
	private void addHidsFrom(ListContainer<? extends IHidObject> container) {
		if (container == null || container.isEmpty()) {
			return; 
		}
		
		for (IHidObject hidObject : container) {
			// Only Hid entries are adopted. Operators and other objects in the container are
			// ignored.
			if (hidObject instanceof Hid) {
				addHid((Hid)hidObject);
			}
		}
	}
	
	public void updateSelects(List<IHidObject> newSelects) {
		// Null leaves the current selects untouched. An empty list replaces them.
		if(newSelects == null) {
			return;
		}
		
		selectsContainer = OptimizedUtils.listContainerCreate(newSelects, true); 
	}

	@Override
	public void markElaborated() {
		if (parentHid != null) {
			parentHid.markElaborated();
		}
	}
	
	@Override
	public void deepClean() {
		// Parent and selects are dropped first. Each child hid is then cleaned recursively before
		// the container itself is released.
		this.parentHid = null;
		this.selectsContainer = null;
		
		if (! isHidObjectsEmpty()) {
			for (Hid hid : hidsContainer) {
				hid.deepClean();
			}
		}
		
		this.hidsContainer = null;
	}

	/**
	 * Method getTypeConversionValue.
	 * Returns the first select when the parent hid is resolved to a member type.
	 * @return IHidObject - the conversion value
	 */
	public IHidObject getTypeConversionValue() {
		// The class check uses contains on getClass, so only exact element classes listed in
		// MEMBERS_TYPES qualify, not their subclasses.
		if ( HidUtils.isResolved(parentHid) && DVTRfUtils.MEMBERS_TYPES.contains(parentHid.getElement().getClass()) ) {
			return !isSelect() ? null :  this.selectsContainer.get(0);
		}
		return null;
	}
	
	/**
	 * 
	 * @return "this" element access path in the current scope
	 */
	public IRfNamedElement getHierarchicalElement(ArrayDeque<IRfNamedElement> partialResult, boolean forReference) {
		// At the top of the chain, the deque accumulated by earlier callers becomes the path, in
		// its iteration order. Otherwise the parent hid continues the walk.
		if (parentHid == null ) {
			return HierarchicalElement.of(partialResult.toArray(new IRfNamedElement[0]));
		}
		
		return parentHid.getHierarchicalElement(partialResult, forReference);
	}

	public HidAccess deepCopy() {
		return null;
	}
	
	/**
	 * Used by getAccessedHidObject to build truncated accesses. Subclasses provide the real copy.
	 */
	public HidAccess upwardsCopy(boolean upToSingleSelectAsWell) {
		return null;
	}
	
	public abstract LanguageKind getLanguageKind();
	
	@Override
	public boolean visitHidObject(IRfSingleLangProject sourceLangProject, IHidVisitor visitor) {

		// The visitor sees this access only if its declared type matches. A false result stops the
		// whole walk immediately.
		if ( visitor.getType().isInstance(this) ) {
			if ( ! visitor.visit(this) ) {
				return false;				
			}
		}

		if ( isHidObjectsEmpty() ) {
			// An empty child container is normalized to null as a side effect of visiting.
			this.hidsContainer = null;
			return true;
		} else {
			for (Hid hid : hidsContainer) {
				// Children are visited in order, and the first one that returns false aborts the
				// rest.
				if ( ! hid.visitHidObject(sourceLangProject, visitor) ) {
					return false;
				}
			}
		}
		return true;
	}

	public IDataType getDataType() {
		return null;
	}


	@Override
	public String toString() {
		return HidUtils.toString(this, true, true);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same three fields as equals, so equal accesses get equal hash codes. Child hids
		// and associatedType are ignored by both.
		result = prime * result + accessKind;
		result = prime * result + ((parentHid == null) ? 0 : parentHid.hashCode());
		result = prime * result	+ ((selectsContainer == null) ? 0 : selectsContainer.hashCode());
		return result;
	}

	/* 
	 * This wants a very strict equals semantics. 
	 * If checking for actual logic equivalence, then use #checkEquals
	 */

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HidAccess)) {
			return false;
		}
		HidAccess other = (HidAccess) obj;
		if (accessKind != other.accessKind) {
			return false;
		}
		if (parentHid == null) {
			if (other.parentHid != null) {
				return false;
			}
		} else if (!parentHid.equals(other.parentHid)) {
			return false;
		}
		if (selectsContainer == null) {
			if (other.selectsContainer != null) {
				return false;
			}
		} else if (!selectsContainer.equals(other.selectsContainer)) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean checkEquals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HidAccess)) {
			return false;
		}
		HidAccess other = (HidAccess) obj;
		if (accessKind != other.accessKind) {
			return false;
		}
		if (parentHid == null) {
			if (other.parentHid != null) {
				return false;
			}
		} else if (!parentHid.equals(other.parentHid)) {
			return false;
		}
		
		// A null selects container counts as size zero, so null and empty selects compare equal
		// here.
		int mySelectsSize = selectsContainer != null ? selectsContainer.size() : 0;
		int theirSelectsSize = other.selectsContainer != null ? other.selectsContainer.size() : 0;
		
		if (mySelectsSize != theirSelectsSize) {
			return false;
		}
		
		if (mySelectsSize != 0) {
			// Sizes are already equal, so the iterator over the other selects cannot run out
			// before this loop ends.
			Iterator<IHidObject> theirs = other.selectsContainer.iterator();
			for (IHidObject ho : selectsContainer) {
				if (! ho.checkEquals(theirs.next())) {
					return false;
				}
			}
		}
	
		return true;
	}

	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.ACCESS;
	}

	@Override
	public HidAccess internalThis() {
		return this; 
	}

	public boolean isAttributeAccess() {
		return false;
	}
	
	public IRfNamedElement xRecomputeAssociatedType(IHidEvaluator evaluator) { 
			return getAssociatedType();
	}

	public IHidObject xGetRangeObject() {
		return null;
		
	}

	public static ELParamValueScope evaluateFunctionCall(IHidObject self, MethodCall fcall, IHidEvaluator localValueHolder, IHidEvaluator actual, IHidEvaluationGuardian guardian)  {
		
		// Cancellation and step counting happen before anything else, so even calls that throw
		// later count as a step.
		guardian.checkBuildCanceled();
		guardian.incrementStepCount();

		IHidObject fcallHid;
		
		ELManager manager = localValueHolder.getManager();
		
		if (manager != null) {
			manager.state.countUserMethodCall();
			
			// Under relaxed type checks, user method calls are refused outright. The call has
			// already been counted by countUserMethodCall.
			if (manager.isRelaxedTypeChecks()) {
				throw new DisabledMethodEvaluationException(self);
			}
		}
		
		if (fcall != null && fcall.method != null ) {
			
			// Non-IRfMethodElement methods are treated as neither task nor constructor.
			boolean isThread = fcall.method instanceof IRfMethodElement? ( (IRfMethodElement)fcall.method ).isTask() : false;
			boolean isConstructor = fcall.method instanceof IRfMethodElement ? ( (IRfMethodElement)fcall.method ).isConstructor() : false;
			boolean isPredefined = fcall.method.isPredefined();
			boolean isInterpreter = localValueHolder.isInterpreter();
			
			// In interpreter mode, a null object on which the method is called triggers a null
			// check, and so does a null interface-typed local holder. Constructors are exempt
			// because they have no receiver yet.
			if ( isInterpreter && ! guardian.isDisableNullChecks() ) {
				if ( fcall.methodValueHolder instanceof XValueHolder && ! isConstructor ) {
					if(((XValueHolder) fcall.methodValueHolder).getOuterValue().isNull()) {
						HidUtils.performNullCheck(self, guardian);
					} else if (localValueHolder instanceof XValueHolder && ((XValueHolder) localValueHolder).getNamedElement() instanceof IRfInterface && ((XValueHolder) localValueHolder).isNull()) {
						HidUtils.performNullCheck(self, guardian);
					}
				}
			}
			
			
			IHidObject singleReturnStatement = null;
			
			IHidEvaluator parameterHolder = localValueHolder;

			// Outside the interpreter, parameters are evaluated in a fresh evaluator. It reuses
			// the method element from an existing method evaluator, or the holder's named element
			// otherwise.
			if ( ! isInterpreter ) {
				parameterHolder = new ELParamValuesHidMethodEvaluator(
						localValueHolder instanceof ELParamValuesHidMethodEvaluator ? 
								((ELParamValuesHidMethodEvaluator)localValueHolder).getMethodElement() :
								localValueHolder.getNamedElement(),
						localValueHolder.getFirstValueContainer(),
						localValueHolder.getHierarchyPath(),
						localValueHolder.getManager());
			}
			
			// in run mode, try to inline simple methods (a single return statement or a null-test singleton pattern)
			if ( guardian.isRunMode() && manager != null) {
				// Inlining applies only to plain user methods with no arguments, called on an
				// XMethodValueHolder in run mode. Tasks, constructors and predefined methods
				// always take the full call path.
				if ( fcall.methodValueHolder instanceof XMethodValueHolder
						&& ! isThread
						&& ! isConstructor
						&& ! isPredefined
						&& ( fcall.argumentValuesMapRaw == null || fcall.argumentValuesMapRaw.isEmpty() )
						) {
						
					IHidOperator methodOp = manager.getMethodOperator((IRfMethodElement) fcall.method, guardian, parameterHolder );
					
					// Case one is a body consisting of a single return statement. Its returned
					// expression is then evaluated directly against the receiver object, not
					// against the local holder.
					if ( methodOp instanceof SeqBlockStatement && methodOp.hasRHValues() && ((SeqBlockStatement)methodOp).rhValues.size() == 1 ) {
						if ( ((SeqBlockStatement)methodOp).rhValues.get(0) instanceof IHidOperator ) {
							
							IHidOperator singleOperator = (IHidOperator)((SeqBlockStatement)methodOp).rhValues.get(0);
							if ( singleOperator.isReturnStatement() ) {
								singleReturnStatement = singleOperator.getFirstRHValue();
								parameterHolder = ((XValueHolder)fcall.methodValueHolder).getOuterValue();
								
								XUtils.countInline("inline single return statement method");
								
								// If the returned expression is itself a method call, it is
								// evaluated and returned at once. Otherwise it falls through and
								// becomes fcallHid below.
								if ( singleReturnStatement instanceof HidAccess && ((HidAccess)singleReturnStatement).isMethodCall(true)) {
									XUtils.countInline("inline single return statement method recursive");
									ELParamValueScope resultScope = ELUtils.evaluateHidObject(singleReturnStatement, parameterHolder, (BitVectorContext) null, guardian);
									manager.state.countUserMethodEvaluation(XUtils.getScopeValue(resultScope));
									return resultScope;
								}
							}
						}
					}
					else if ( methodOp instanceof SeqBlockStatement && methodOp.hasRHValues() && ((SeqBlockStatement)methodOp).rhValues.size() > 1 ) {
						// Case two is a longer body. It looks for an if at the position found by
						// indexOfNonDeclaration, followed immediately by a return.
						int ifElseIndex = XUtils.indexOfNonDeclaration(((SeqBlockStatement)methodOp).rhValues, 2 );
						IHidObject ifElseOp = ifElseIndex < 0 ? null: ((SeqBlockStatement)methodOp).rhValues.get(ifElseIndex);
						IHidObject returnOp = ifElseIndex < 0 ? null: ((SeqBlockStatement)methodOp).rhValues.get(ifElseIndex + 1);
						
						if ( returnOp instanceof IHidOperator && ((IHidOperator)returnOp).isReturnStatement() ) {
							IHidOperator returnOperator = (IHidOperator)returnOp;
							IHidObject returnvalue = returnOperator.getFirstRHValue();
							
							// This matches the shape "if (x == null) { ... } return x". If x
							// already holds a non-null object, x is returned without running the
							// if body.
							if ( HidUtils.isHid(returnvalue) && ifElseOp instanceof IfElseStatement 
									&& ((IfElseStatement)ifElseOp).lhValue instanceof HidOperator 
									&& ((HidOperator)((IfElseStatement)ifElseOp).lhValue).isNullTest(returnvalue) 
									&& ((IfElseStatement)ifElseOp).rhValues instanceof SeqBlockStatement 
									&& ! ((SeqBlockStatement)((IfElseStatement)ifElseOp).rhValues).rhValues.isEmpty()
									) {	

								Hid firstHidToTest = (Hid) ((IHidOperator)returnOp).getFirstRHValue();
								parameterHolder = ((XValueHolder)fcall.methodValueHolder).getOuterValue();
								
								ELParamValueScope scope = ELUtils.evaluateHidObject(firstHidToTest, parameterHolder, (BitVectorContext) null, guardian);
								
								IELParamValue rhs = XUtils.getScopeValue(scope);
								boolean value = rhs instanceof XValueHolder && ! rhs.isNull();
								
								// A null or non-object value abandons the shortcut, and the method
								// is evaluated in full below.
								if (value) {
									XUtils.countInline("inline singleton method (null test)");
									manager.state.countUserMethodEvaluation(XUtils.getScopeValue(scope));
									return scope;
								} else {
									XUtils.countInline("unsuccessful inline singleton method (null test)");
								}
							}
						}
						else if ( ifElseOp instanceof IfElseStatement && ((IfElseStatement)ifElseOp).lhValue instanceof HidOperator && ((IfElseStatement)ifElseOp).rhValues instanceof SeqBlockStatement ) {
									IHidObject lhValue = ((IfElseStatement)ifElseOp).lhValue;
									ListContainer<IHidObject> rhValues = ((SeqBlockStatement)((IfElseStatement)ifElseOp).rhValues).rhValues;
							if ( rhValues.size() == 1 && rhValues.get(0) instanceof HidOperator 
									&& ((HidOperator)rhValues.get(0)).isReturnStatement() 
									&& ((HidOperator)lhValue).isNotNullTest( ((HidOperator)rhValues.get(0)).getFirstRHValue()) ) {
								
								Hid firstHidToTest = (Hid) ((HidOperator)rhValues.get(0)).getFirstRHValue();
								parameterHolder = ((XValueHolder)fcall.methodValueHolder).getOuterValue();
								
								ELParamValueScope scope = ELUtils.evaluateHidObject(firstHidToTest, parameterHolder, (BitVectorContext) null, guardian);
								IELParamValue rhs = XUtils.getScopeValue(scope);
								boolean value = rhs instanceof XValueHolder && ! rhs.isNull();
								
								if (value) {
									XUtils.countInline("inline singleton method (non-null test)");
									manager.state.countUserMethodEvaluation(XUtils.getScopeValue(scope));
									return scope;
								} else {
									XUtils.countInline("unsuccessful inline singleton method (non-null test)");
								}
							}
						}
					}
					else if ( methodOp != null && methodOp.isReturnStatement() ) {
						singleReturnStatement = methodOp.getFirstRHValue();
						parameterHolder = ((XValueHolder)fcall.methodValueHolder).getOuterValue();
						
						XUtils.countInline("inline single return statement method");
						
						if ( singleReturnStatement instanceof HidAccess && ((HidAccess)singleReturnStatement).isMethodCall(true)) {
							XUtils.countInline("inline single return statement method recursive");
							ELParamValueScope resultScope = ELUtils.evaluateHidObject(singleReturnStatement, parameterHolder, (BitVectorContext) null, guardian);
							manager.state.countUserMethodEvaluation(XUtils.getScopeValue(resultScope));
							return resultScope;
						}
					}
				}
			}
			
			// A non-recursive single return expression replaces the call. Otherwise a call object
			// is built, and the final flag is true when self lacks the METHOD_CALL_PLACEHOLDER
			// occurrence.
			fcallHid = singleReturnStatement != null ?
					singleReturnStatement :
					HidEvalCenter.INSTANCE.createMethodCall(fcall, self, actual, !XUtils.asHid(self).hasOccurrence(HidQualifierCache.METHOD_CALL_PLACEHOLDER));
			
			XValueHolderFactory factory = guardian.getFactory();
			
			BitVectorContext bitVectorContext = null;
					
			// A bit-vector context is chosen only for object-holder locals and non-constructors.
			// Otherwise evaluation gets a null context.
			if (localValueHolder instanceof XValueHolder && ! isConstructor) {
				IRfNamedElement elementInsideInterface = fcall.method.getLocalMember(null, fcall.method.getName(), null);
				
				// This prefers a member inside the method named like the method itself, wrapped in
				// the receiver's enclosed holder. Property sequences get an unsized-number context
				// instead.
				if ( elementInsideInterface != null && fcall.methodValueHolder instanceof XMethodValueHolder )  {
					XValueHolder interfaceElementHolder = (XValueHolder) ((XValueHolder)fcall.methodValueHolder).createEnclosedValueHolder(elementInsideInterface);
					bitVectorContext = XValueHolderFactory.createContext(interfaceElementHolder, fcallHid , fcall.method);	
				}
				else if (fcall.method instanceof IRfPropertySequence) {
					bitVectorContext = BitVectorContext.forNumber( BitVectorContext.unsizedNumber, fcall.method);
				}
				else {
					IRfNamedElement elementInsideInterface2 = factory.getAssociatedTypeIn( (IRfAssociatedTypeElement)fcall.method, (XValueHolder)localValueHolder);
					// A context is taken from the method's data type only when the associated type
					// resolved in the local holder is not a scope.
					if (elementInsideInterface2 != null && ! XValueHolderFactory.isScopeOf(elementInsideInterface2, true)) {
						IRfMethodElement me = (IRfMethodElement) fcall.method;
						bitVectorContext = me.getDataTypeBitVectorContext(localValueHolder, false, null,manager);
					}
				}
			}

			ELParamValueScope resultScope;
			try {
				resultScope = ELUtils.evaluateHidObject(fcallHid, parameterHolder, bitVectorContext, guardian);
			} catch (StackOverflowError e) {
				if(manager != null) {
					manager.state.markOverflowed();
				}
				throw e;
			}
			if(manager != null) {
				manager.state.countUserMethodEvaluation(XUtils.getScopeValue(resultScope));
			}
 			return resultScope;
		}
		// Reached when the call or its method is null. No evaluation is possible, so an exception
		// is thrown.
		throw new UnknownHidObjectEvaluationException(self);
	}


  /** Internal method that adds multiple hids to the current hid */
  private void addHids(ListContainer<? extends IHidObject> hids) {
    if (hids == null || hids.isEmpty()) {
      return;
    }
    for (IHidObject item : hids) {
      // Non-Hid items are skipped, and each Hid is linked both ways through addHid.
      if (!(item instanceof Hid)) {
        continue;
      }
      Hid newId = (Hid) item;
      addHid(newId);
    }
  }
}
