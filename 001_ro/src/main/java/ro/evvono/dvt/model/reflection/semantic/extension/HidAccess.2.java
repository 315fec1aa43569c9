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
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * A simple container class of Hid
 * 
 * <p>
 * An access holds the identifiers (ids) that follow a parent Hid, together
 * with the selects (array indexes) or the arguments (function calls) of the
 * access.
 * </p>
 */
public abstract class HidAccess implements Serializable, IHidHolder {

  private static final long serialVersionUID = 6L;

  /** Selects symbol used for Verilog */
  public static final String VLOG_SELECTS_SYMBOL = "[]";

  /** Selects symbol used for VHDL */
  public static final String VHDL_SELECTS_SYMBOL = "()";

  /** The kind of the HidAccess. */
  protected int accessKind;

  /** The parent ID of the HidAccess (me). */
  protected Hid parentHid;

  /** List of sub-ids nodes. */
  protected ListContainer<Hid> hidsContainer;

  /** Selects (for arrays) \ Arguments (for calls) */
  protected ListContainer<IHidObject> selectsContainer;

  /** Associated type of the access. */
  protected transient IRfNamedElement associatedType;

  /**
   * Creates an access from a list of selects.
   *
   * @param accessKind
   *          contain the kind of access for the current one
   */
  protected HidAccess(int accessKind, List<IHidObject> selects) {
    this.accessKind = accessKind;
    this.selectsContainer = OptimizedUtils.toListContainer(selects, true);
  }

  /** Creates an access over an existing selects container. */
  protected HidAccess(int accessKind, ListContainer<IHidObject> selects) {
    this.accessKind = accessKind;
    this.selectsContainer = selects;
  }

  public boolean isNoAccess() {
    // Integer.MIN_VALUE marks the last access in a chain; such an access still counts as an access
    // while it carries selects.
    return (accessKind == Integer.MIN_VALUE) && !isSelect();
  }

  public ELWidthCheckContext getElabContext() {
    return null;
  }

  /**
   * Returns the object accessed before the last select.
   * 
   * @return the parent hid when there is at most one select, otherwise a copy
   *         of this access without its last select
   */
  public IHidObject getAccessedHidObject() {
    int sz = selectsContainer.size();
    // With zero or one select there is nothing to strip, so the accessed object is the parent hid
    // itself.
    if (sz <= 1) {
      return parentHid;
    }
    return getAccessedHidObject(sz - 1);
  }

  /**
   * Produces a partial list of selections on this access and build another
   * HidAccess only containing a subset of the current selections for the
   * current access.
   *
   * @param selectsCount
   *          the number of leading selections to be kept. A count of 0, or an
   *          access with at most one select, returns the parent hid
   * @return a new access only with the selects up to the given count
   */
  public IHidObject getAccessedHidObject(int selectsCount) {
    // A count larger than the number of selects is not checked and fails in the copy loop below.
    if (selectsContainer.size() <= 1 || selectsCount == 0) {
      return parentHid;
    }
    // Relies on a subclass override; the base upwardsCopy returns null, which would fail on the
    // next assignment.
    HidAccess resultSelect = upwardsCopy(true);
    // only one select accessed
    if (selectsCount == 1) {
      // A single element is stored as the container itself, which assumes each select also acts as
      // a ListContainer.
      resultSelect.selectsContainer = selectsContainer.get(0);
    }
    // more than 1 access
    else {
      resultSelect.selectsContainer = new ArrayListContainer<IHidObject>(selectsCount);
      for (int i = 0; i < selectsCount; i++) {
        // no copies for old elements, just reference
        ((ArrayListContainer<IHidObject>) resultSelect.selectsContainer).add(selectsContainer.get(i));
      }
    }
    return resultSelect;
  }

  /** Returns the last selects from the selects container */
  public IHidObject getSelectInAccessedHidObject() {
    return XUtils.getLast(selectsContainer);
  }

  /** Returns YES is this access a collection ([]) access */
  public boolean isSelect() {
    return (selectsContainer != null && !selectsContainer.isEmpty());
  }

  /** Returns YES if this access represents a range/part select */
  public boolean isRangeSelect() {
    if (selectsContainer == null || selectsContainer.isEmpty()) {
      return false;
    }
    // Only the last select decides the kind, so a[1][3:0] is a range select.
    IHidObject lastSelect = (IHidObject) selectsContainer.get(selectsContainer.size() - 1);
    if (!HidUtils.isOperator(lastSelect)) {
      return false;
    }
    HidOperator operator = (HidOperator) lastSelect;
    return operator.isRangeOrPartSelect();
  }

  /** Returns YES if this access represents a bit select */
  public boolean isBitSelect() {
    if (selectsContainer == null || selectsContainer.isEmpty()) {
      return false;
    }
    IHidObject lastSelect = (IHidObject) selectsContainer.get(selectsContainer.size() - 1);
    // Any non-range last select counts as a bit select, including selects that are not operators.
    if (HidUtils.isOperator(lastSelect) && ((HidOperator) lastSelect).isRangeOrPartSelect()) {
      return false;
    }
    return true;
  }

  /**
   * Returns YES if this access is a MethodCall.
   *
   * @param includePredefined
   *          passed on to the parent hid check
   */
  public boolean isMethodCall(boolean includePredefined) {
    return (this instanceof IHidAccessArgs && parentHid != null && parentHid.isMethodCall(includePredefined));
  }

  /** Returns YES if this access is accessing a package scope */
  public boolean isPackageScopeAccess() {
    // Kind 2 combined with a package element as parent means the access reaches into a package
    // scope.
    if (getAccessKind() == 2 && parentHid != null && parentHid.getElement() instanceof IRfPackageElement) {
      return true;
    }
    return false;
  }

  /** Get the parent Id associated with this class instance. */
  public Hid getParentHid() {
    return parentHid;
  }

  /** Set the parent Hid associated with this class instance. */
  public void setParentHid(Hid parentHid) {
    this.parentHid = parentHid;
  }

  /** Returns the list of selects/arguments declared for this object */
  public List<IHidObject> getSelects() {
    return OptimizedUtils.toList(selectsContainer, false);
  }

  public ListContainer<IHidObject> getSelectsContainer() {
    return selectsContainer;
  }

  public void setSelectsContainer(ListContainer<IHidObject> selects) {
    this.selectsContainer = selects;
  }

  /** Get the access associated type. */
  public IRfNamedElement getAssociatedType() {
    return associatedType;
  }

  /** Set the access associated type. */
  public void setAssociatedType(IRfNamedElement associatedClass) {
    this.associatedType = associatedClass;
  }

  /** Get the list of HidAccess items. */
  public ListContainer<Hid> getHids() {
    return hidsContainer;
  }

  /** Get the first Hid of the HidAccess. Returns NULL if there are no Hids */
  public Hid getFirstHid() {
    if (isHidObjectsEmpty()) {
      return null;
    }
    // Takes the List path when the container is a List, otherwise falls back to the container's
    // own get.
    if (hidsContainer instanceof List) {
      return ((List<? extends Hid>) hidsContainer).get(0);
    }
    return hidsContainer.get(0);
  }

  /** Use the parent to get this info */
  public HidOccurrence getOccurrence() {
    return (parentHid == null) ? null : parentHid.getOccurrence();
  }

  /** Use the parent to get this info */
  @Override
  public int getUsageIndex() {
    return (parentHid == null) ? -1 : parentHid.getUsageIndex();
  }

  /** Use the parent to get this info */
  @Override
  public int xGetLine() {
    return (parentHid == null) ? -1 : parentHid.getLine();
  }

  /** Use the parent to get this info */
  public boolean isExternalName() {
    return (parentHid != null && parentHid.isExternalName());
  }

  @Override
  public boolean isHidObjectsEmpty() {
    return (hidsContainer == null || hidsContainer.isEmpty());
  }

  public int getAccessKind() {
    return accessKind;
  }

  public void setAccessKind(int accessKind) {
    this.accessKind = accessKind;
  }

  @Override
  public boolean isRegisterHid(boolean addParent, int controlBlocksKind, IDVTFileInstance file) {
    // all HidAccess objects are always registered
    return true;
  }

  @Override
  public boolean removeIdentifier(String name) {
    // no inner IDs inside the HidAccess
    return false;
  }

  /** Adds a new select/argument to this access */
  public void addSelect(IHidObject select) {
    selectsContainer = OptimizedUtils.addElement(selectsContainer, select);
  }

  /** Register the operator in the current element */
  @Override
  public HidOperator addOperator(IHidHolderConstants.OperatorRequest operatorRequest) {
    if (operatorRequest == null) {
      return null;
    }
    return operatorRequest.operator;
  }

  /** Adds an identifier to this hid. This method is recursively. */
  @Override
  public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess hidAccess) {
    if (request == null) {
      return null;
    }
    HidOccurrence occ = request.occurrence;
    // A null child or one of kind Integer.MIN_VALUE marks this as the last link, so the occurrence
    // gets the LAST qualifier before its qualifiers are copied onto the hid.
    if (hidAccess == null || hidAccess.getAccessKind() == Integer.MIN_VALUE) {
      // last access
      occ.addQualifier(HidQualifierCache.LAST_QUALIFIER);
    }
    // add the pre-generated occurrence qualifiers
    request.hid.addQualifier(occ.getQualifiers());
    // register the new access
    Hid tmp = addHid(request.hid);
    if (hidAccess == null) {
      // normal exit
      return HidScopeResetWrapper.of(tmp);
    }

    // continue with the child access on the new hid
    return tmp.addAccess(hidAccess);
  }

  @NotNull
  public Hid addHid(Hid newId) {
    // The back link to this access is set before the hid joins the container, so every contained
    // hid points back here.
    newId.addParentAccess(this);
    hidsContainer = OptimizedUtils.addElement(hidsContainer, newId);

    return newId;
  }

  @Override
  public void updateHolder(IHidHolder holder) {
    addIdentifiers(holder);
    addOperators(holder);
  }

  @Override
  public void addIdentifiers(IHidHolder hidItems) {
    if (hidItems == null || hidItems.isHidObjectsEmpty()) {
      return;
    }
    if (hidItems instanceof HidHolder) {
      // Hids from every list of the holder's map are added; non-Hid entries are skipped in
      // addHids.
      for (ListContainer<? extends IHidObject> container : ((HidHolder) hidItems).getHidObjectsMap().values()) {
        addHids(container);
      }
    } else if (hidItems instanceof HidAccess) {
      addHids(((HidAccess) hidItems).getHids());
    }
  }

  @Override
  public void addOperators(IHidHolder hidItems) {
    // do nothing
  }

  /** Internal method that adds multiple hids to the current hid */
  private void addHids(ListContainer<? extends IHidObject> hids) {
    if (hids == null || hids.isEmpty()) {
      return;
    }
    for (IHidObject item : hids) {
      if (!(item instanceof Hid)) {
        continue;
      }
      Hid newId = (Hid) item;
      addHid(newId);
    }
  }

  public void updateSelects(List<IHidObject> newSelects) {
    // A null list leaves the current selects untouched, whereas an empty list replaces them.
    if (newSelects == null) {
      return;
    }
    selectsContainer = OptimizedUtils.toListContainer(newSelects, true);
  }

  @Override
  public void markElaborated() {
    if (parentHid != null) {
      parentHid.markElaborated();
    }
  }

  @Override
  public void deepClean() {
    // Child hids are cleaned first and the container dropped afterwards, so no cleaned hid stays
    // reachable from here.
    parentHid = null;
    selectsContainer = null;
    // clean the hids
    if (!isHidObjectsEmpty()) {
      for (Hid hid : hidsContainer) {
        hid.deepClean();
      }
    }
    hidsContainer = null;
  }

  /**
   * Returns the first select when the parent hid is resolved to an element of
   * one of the member types, otherwise null.
   */
  public IHidObject getTypeConversionValue() {
    // Only an access whose parent resolves to a member-type element is treated as a type
    // conversion; its first select is the converted value.
    if (!HidUtils.isResolved(parentHid) || !DVTRfUtils.MEMBERS_TYPES.contains(parentHid.getElement().getClass())) {
      return null;
    }
    if (!isSelect()) {
      return null;
    }

    return selectsContainer.get(0);
  }

  public IRfNamedElement getHierarchicalElement(ArrayDeque<IRfNamedElement> elements, boolean isRhValue) {
    if (parentHid == null) {
      // With no parent the collected elements form the hierarchical element directly.
      return HierarchicalElement.of(elements.toArray(new IRfNamedElement[0]));
    }
    return parentHid.getHierarchicalElement(elements, isRhValue);
  }

  /**
   * Produces a copy of the HidAccess object.
   * 
   * @return a new HidAccess object, null in this base class
   */  
  public HidAccess deepCopy() {
    return null;
  }

  /**
   * Generates a copy of this HidAccess object towards the hierarchy root.
   * 
   * @return a new HidAccess UPWARD object, null in this base class
   */
  public HidAccess upwardsCopy(boolean clearAccess) {
    return null;
  }

  public abstract LanguageKind getLanguageKind();

  @Override
  public boolean visitHidObject(IRfSingleLangProject currentFile, IHidVisitor visitor) {
    // A false result from the visitor stops the walk for this access and its hids.
    if (visitor.getType().isInstance(this)) {
      if (!visitor.visit(this)) {
        return false;
      }
    }
    boolean ok = true;
    if (!isHidObjectsEmpty()) {
      for (IHidObject hid : hidsContainer) {
        ok = hid.visitHidObject(currentFile, visitor);
        if (!ok) {
          return false;
        }
      }

    } else {
      // An empty container is replaced by null here, so a visit can change the state.
      hidsContainer = null;
    }

    return ok;
  }

  /** Returns true if this is an attribute access. */
  public boolean isAttributeAccess() {
    return false;
  }

  /**
   * Evaluates the function call.
   *
   * @param hidObject
   *          the evaluated object
   * @param call
   *          the call
   * @param evaluator
   *          the evaluator of the call
   * @param upEvaluator
   *          the evaluator used when creating the method call
   * @param evalCtrl
   *          the evaluation guardian
   * @return the evaluated value scope
   * @throws UnknownHidObjectEvaluationException
   *           when the call or its method is missing
   */
  public static ELParamValueScope evaluateFunctionCall(IHidObject hidObject, MethodCall call, IHidEvaluator evaluator, IHidEvaluator upEvaluator,
                                                       IHidEvaluationGuardian evalCtrl) {
    // check evaluation progress
    evalCtrl.checkBuildCanceled();
    // update the step count
    evalCtrl.incrementStepCount();
        
    // check if elaboration manager found an issue with current set of analyzed methods
    ELManager elabManager = evaluator.getManager();
    // An evaluation already running on a full stack stops here, before any work on the call.
    if (elabManager != null) {
      // also check if the current stack is already looping
      // while so this is a potential issue as methods might exceed the size of the stack
      elabManager.callStack.leaveOnFullStack();
      if (elabManager.isEvaluationDisabled()) {
        throw new DisabledMethodEvaluationException(hidObject);
      }
    }
    
    // The manager checks run first, so a disabled evaluation wins over a missing method.
    if (call == null || call.method == null) {
      throw new UnknownHidObjectEvaluationException(hidObject);
    }
    boolean isTask = (call.method instanceof IRfMethodElement) && ((IRfMethodElement) call.method).isTask();
    boolean isConstructor = (call.method instanceof IRfMethodElement) && ((IRfMethodElement) call.method).isConstructor();
    boolean isPredefinedMtd = call.method.isPredefined();

    boolean interpretationMode = evaluator.isInterpreter();

    // check interpretation method access over null value
    if (interpretationMode && !evalCtrl.isDisableNullChecks()) {
      // a special check for interpretation method calls
      if (call.methodValueHolder instanceof XValueHolder && !isConstructor) {
        if (((XValueHolder) call.methodValueHolder).getInstanceHolder().isNull()) {
          // if object represent null then we have null pointer hit
          HidUtils.performNullCheck(hidObject, evalCtrl);
        } else if (evaluator instanceof XValueHolder && ((XValueHolder) evaluator).getNamedElement() instanceof IRfInterface
            && ((XValueHolder) evaluator).isNull()) {
          HidUtils.performNullCheck(hidObject, evalCtrl);
        }
      }
    }

    // set the evaluator that will be used for inlining/evaluation.
    // in interpreter mode we can live with the same evaluator
    IHidObject tmpObj2Evaluate = null;
    IHidEvaluator innerEvaluator = evaluator;
    // Outside the interpreter a fresh method evaluator is built from the caller's scope, values,
    // path and manager.
    if (!interpretationMode) {
      innerEvaluator = new ELParamValuesHidMethodEvaluator(evaluator instanceof ELParamValuesHidMethodEvaluator
          ? ((ELParamValuesHidMethodEvaluator) evaluator).getScopeElement() : evaluator.getNamedElement(), evaluator.getFirstValueContainer(),
          evaluator.getHierarchyPath(), evaluator.getManager());
    }

    // in run mode search for single statement operator
    if (evalCtrl.isRunMode() && elabManager != null) {
      // we need a context, so only methods bounded to instances
      if (call.methodValueHolder instanceof XMethodValueHolder) {
        // do not continue the evaluation if the method is implemented in some
        // predefined class or the method declares some arguments otherwise
        // it requires an instance for binding the values
        if (!isTask && !isConstructor && !isPredefinedMtd && (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty())) {
          // get hid operator for the function declaration
          IHidOperator methodOp = elabManager.getMethodBody((IRfMethodElement) call.method, evalCtrl, innerEvaluator);

          // A body of exactly one statement is inlined when it is a return; a nested method call
          // is evaluated at once.
          if (methodOp instanceof HidEvalCenter.SeqBlockStatement && methodOp.hasRHValues()
              && ((HidEvalCenter.SeqBlockStatement) methodOp).rhValues.size() == 1) {
            IHidObject singleStmnt = ((HidEvalCenter.SeqBlockStatement) methodOp).rhValues.get(0);

            // if single return statement in the function then just recursively
            // evaluate it
            if (singleStmnt instanceof IHidOperator && ((IHidOperator) singleStmnt).isReturnStatement()) {
              tmpObj2Evaluate = ((IHidOperator) singleStmnt).getFirstRHValue();
              innerEvaluator = ((XValueHolder) call.methodValueHolder).getInstanceHolder();
              XUtils.trace("inline single return statement method");

              if (tmpObj2Evaluate instanceof HidAccess && ((HidAccess) tmpObj2Evaluate).isMethodCall(true)) {
                // set the scope and value
                XUtils.trace("inline single return statement method recursive");
                ELParamValueScope paramValue = ELUtils.evaluate(tmpObj2Evaluate, innerEvaluator, (BitVectorContext) null, evalCtrl);
                // no need to push to the output holder the value since the
                // current method was searched
                elabManager.callStack.push(XUtils.getScopeValue(paramValue));
                // no risk of caching since the value is read as it is from the
                // method
                return paramValue;
              }
            }
          } else if (methodOp instanceof HidEvalCenter.SeqBlockStatement && methodOp.hasRHValues()
              && ((HidEvalCenter.SeqBlockStatement) methodOp).rhValues.size() > 1) {
            // Looks for an if/else pair; the statement after the if is treated as the else part.
            int ifElseBlockPos = XUtils.findStatementIndex(((HidEvalCenter.SeqBlockStatement) methodOp).rhValues, 2);
            IHidObject ifStmnt = (ifElseBlockPos < 0) ? null : ((HidEvalCenter.SeqBlockStatement) methodOp).rhValues.get(ifElseBlockPos);
            IHidObject elseStmnt = (ifElseBlockPos < 0) ? null : ((HidEvalCenter.SeqBlockStatement) methodOp).rhValues.get(ifElseBlockPos + 1);

            // optimized method that return the singleton object
            if (elseStmnt instanceof IHidOperator && ((IHidOperator) elseStmnt).isReturnStatement()) {
              /*
               * Inline a method that tests the returned hid for null, assigns
               * it in the if block and then returns it.
               */
              IHidObject nlValue = ((IHidOperator) elseStmnt).getFirstRHValue();
              // Matches the shape "if (x == null) {...} return x" and evaluates x on the instance.
              if (HidUtils.isHid(nlValue) && ifStmnt instanceof HidEvalCenter.IfElseStatement
                  && ((HidEvalCenter.IfElseStatement) ifStmnt).lhValue instanceof HidOperator
                  && ((HidOperator) ((HidEvalCenter.IfElseStatement) ifStmnt).lhValue).isNullTest(nlValue)
                  && ((HidEvalCenter.IfElseStatement) ifStmnt).rhValues instanceof HidEvalCenter.SeqBlockStatement
                  && !((HidEvalCenter.SeqBlockStatement) ((HidEvalCenter.IfElseStatement) ifStmnt).rhValues).rhValues.isEmpty()) {

                Hid singletonHid = (Hid) ((IHidOperator) elseStmnt).getFirstRHValue();
                innerEvaluator = ((XValueHolder) call.methodValueHolder).getInstanceHolder();
                // set the scope and value
                ELParamValueScope paramValue = ELUtils.evaluate(singletonHid, innerEvaluator, (BitVectorContext) null, evalCtrl);

                // find out the return value and do the null test
                IELParamValue retVal = XUtils.getScopeValue(paramValue);
                // A null or non-instance result drops the inlining and falls through to the full
                // method call.
                if (retVal instanceof XValueHolder && !retVal.isNull()) {
                  XUtils.trace("inline singleton method (null test)");
                  // push the scope to the memory
                  elabManager.callStack.push(XUtils.getScopeValue(paramValue));
                  // no risk of caching since the value is read as it is from the method
                  return paramValue;
                }
                XUtils.trace("unsuccessful inline singleton method (null test)");
              }

            } else if (ifStmnt instanceof HidEvalCenter.IfElseStatement
                && ((HidEvalCenter.IfElseStatement) ifStmnt).lhValue instanceof HidOperator
                && ((HidEvalCenter.IfElseStatement) ifStmnt).rhValues instanceof HidEvalCenter.SeqBlockStatement) {
              /*
               * Inline a method whose if block tests a hid for not null and
               * only returns that hid.
               */
              IHidObject idLhVal = ((HidEvalCenter.IfElseStatement) ifStmnt).lhValue;
              HidEvalCenter.SeqBlockStatement rhStmnt = (HidEvalCenter.SeqBlockStatement) ((HidEvalCenter.IfElseStatement) ifStmnt).rhValues;
              ListContainer<IHidObject> rhStmtValues = rhStmnt.rhValues;
              // Matches "if (x != null) return x" with a single return in the if block.
              if (rhStmtValues.size() == 1 && rhStmtValues.get(0) instanceof HidOperator
                  && ((HidOperator) rhStmtValues.get(0)).isReturnStatement()
                  && ((HidOperator) idLhVal).isNotNullTest(((HidOperator) rhStmtValues.get(0)).getFirstRHValue())) {

                Hid returnedHid = (Hid) ((HidOperator) rhStmtValues.get(0)).getFirstRHValue();
                innerEvaluator = ((XValueHolder) call.methodValueHolder).getInstanceHolder();
                // set the scope and value
                ELParamValueScope paramValue = ELUtils.evaluate(returnedHid, innerEvaluator, (BitVectorContext) null, evalCtrl);

                // find out the return value and do the null test
                IELParamValue retVal = XUtils.getScopeValue(paramValue);
                if (retVal instanceof XValueHolder && !retVal.isNull()) {
                  XUtils.trace("inline singleton method (non-null test)");
                  // push the scope to the memory
                  elabManager.callStack.push(XUtils.getScopeValue(paramValue));
                  // no risk of caching since the value is read as it is from the method
                  return paramValue;
                }
                XUtils.trace("unsuccessful inline singleton method (non-null test)");
              }
            }
          } else if (methodOp != null && methodOp.isReturnStatement()) {
            // there is a single return statement inside the method:
            // inline the value of that return statement
            tmpObj2Evaluate = methodOp.getFirstRHValue();
            innerEvaluator = ((XValueHolder) call.methodValueHolder).getInstanceHolder();
            XUtils.trace("inline single return statement method");
            if (tmpObj2Evaluate instanceof HidAccess && ((HidAccess) tmpObj2Evaluate).isMethodCall(true)) {
              XUtils.trace("inline single return statement method recursive");
              ELParamValueScope paramValue = ELUtils.evaluate(tmpObj2Evaluate, innerEvaluator, (BitVectorContext) null, evalCtrl);
              // no need to push to the output holder the value since the
              // current method was searched
              elabManager.callStack.push(XUtils.getScopeValue(paramValue));
              // no risk of caching since the value is read as it is from the method
              return paramValue;
            }
          }
        }
      }
    }
    
    // the method is not a single statement method or the statement cannot be inlined
    // and to be evaluated
    if (tmpObj2Evaluate == null) {
      // the function body declarations flag depends on the method call placeholder qualifier
      boolean disableMtdDtls = !XUtils.toHid(hidObject).hasOccurrence(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
      tmpObj2Evaluate = HidEvalCenter.INSTANCE.createMethodCall(call, hidObject, upEvaluator, disableMtdDtls);
    }

    // find all arguments values for the given method
    ELParamValueScope scopeVal;

    BitVectorContext bitVectorCtx = null;
    XValueHolderFactory factory = evalCtrl.getFactory();
    // The result's bit vector context comes from the instance member of the same name, a property
    // sequence, or the resolved non-reference return type.
    if ((evaluator instanceof XValueHolder) && !isConstructor) {
      BitVectorContext bvCtx = null;
      // copy bit vector ctx from the curent obj type
      IRfNamedElement possibleBRange = call.method.getLocalMember(null, call.method.getName(), null);
      if ((possibleBRange != null) && (call.methodValueHolder instanceof XMethodValueHolder)) {
        // calculating size
        bitVectorCtx = XValueHolderFactory.computeBitVectorContext(((XValueHolder) call.methodValueHolder).getMemberValue(possibleBRange),
            tmpObj2Evaluate, call.method, factory);
      } else if (call.method instanceof IRfPropertySequence) {
        bitVectorCtx = BitVectorContext.derive(BitVectorContext.DEFAULT, call.method);
      } else {
        // get the data type as resolved to the evaluator - it may be a generic type
        IRfNamedElement resolvedDataType = factory.resolveDataType((IRfAssociatedTypeElement) call.method, (XValueHolder) evaluator);
        if (resolvedDataType != null && !XValueHolderFactory.isReferenceType(resolvedDataType, true)) {
          // resolve return data type without using factory
          bvCtx = ((IRfMethodElement) call.method).getDataTypeBitVectorContext((IHidEvaluator) evaluator, false, null, elabManager);
          bitVectorCtx = bvCtx;
        }
      }
    }

    try {
      scopeVal = ELUtils.evaluate(tmpObj2Evaluate, innerEvaluator, bitVectorCtx, evalCtrl);
    } catch (StackOverflowError soe) {
      if (elabManager != null) {
        // record elaboration stack overflow
        elabManager.callStack.recordStackOverflow(call.method);
      }
      throw soe;
    }

    if (elabManager != null) {
      // push the scope to the memory
      elabManager.callStack.push(XUtils.getScopeValue(scopeVal));
    }
    return scopeVal;
  }

  @Override
  public String toString() {
    return HidUtils.toString(this, true, true);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal accesses hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + accessKind;
    result = prime * result + ((parentHid == null) ? 0 : parentHid.hashCode());
    result = prime * result + ((selectsContainer == null) ? 0 : selectsContainer.hashCode());
    return result;
  }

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
    int sz = (selectsContainer == null) ? 0 : selectsContainer.size();
    int oSz = (other.selectsContainer == null) ? 0 : other.selectsContainer.size();
    if (sz != oSz) {
      return false;
    }
    if (sz != 0) {
      Iterator<IHidObject> oIt = other.selectsContainer.iterator();
      for (IHidObject hid : selectsContainer) {
        if (!hid.checkEquals(oIt.next())) {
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

  public IDataType getDataType() {
    return null; 
  }

  public IRfNamedElement xRecomputeAssociatedType(IHidEvaluator factory) {
    return getAssociatedType();
  }

  public IHidObject xGetRangeObject() {
    return null;
  }

}
