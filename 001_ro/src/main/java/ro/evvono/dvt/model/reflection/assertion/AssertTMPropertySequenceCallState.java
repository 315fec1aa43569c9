package ro.evvono.dvt.model.reflection.assertion;

import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XPropertySequenceCallValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * State which starts or ends a property/sequence call.
 */
public class AssertTMPropertySequenceCallState extends AssertTMStateExecute {

  /**
   * Target property/sequence
   */
  private final IRfPropertySequence sequence;

  /**
   * Current HidObject
   */
  private final IHidObject object;

  /**
   * Current operator used in start/end property/sequence transitions
   */
  private final HidOperator operator;

  /**
   * Current {@link IHidEvaluator}. Used to evaluate the enclosing static scope
   */
  private final IHidEvaluator evaluator;

  /**
   * Property/sequence actual arguments
   */
  private final List<HidOperator> operators;

  /**
   * Compute the evaluator of the enclosing scope of an EvaluationObject, which may be a static scope
   * like PackageElement or LibraryElement.
   * 
   * @param ho
   *          the EvaluationObject
   * @param sequence
   *          the called property/sequence
   * @param evaluator
   *          the current {@link IHidEvaluator}
   * @param acceptScopeValue
   *          if true, walk the evaluator chain up to the holder of the enclosing scope; otherwise
   *          the given evaluator is returned for a non static scope
   * @return the evaluator of the enclosing scope
   */
  public static IHidEvaluator computeEnclosingStaticEvaluator(IHidObject ho, IRfPropertySequence sequence,
      IHidEvaluator evaluator, boolean acceptScopeValue) {
    // For an access such as a.b.seq the Hid is the parent of the access; otherwise the object must
    // itself be a Hid or the cast fails.
    Hid hid = ho instanceof HidAccess ? ((HidAccess) ho).getParentHid() : (Hid) ho;
    IHidEvaluationGuardian guardian = evaluator.getCachedSimGuardian(false);
    HidAccess lval = hid.getParentAccess();
    // A qualified call wins over every other rule: the scope is the value of the prefix, evaluated
    // with the current evaluator.
    if (null != lval) { // there is a parent access
      IHidObject parent = lval;
      // such as a.b.someSequence where parent is a.b
      return XUtils.getScopeValue(ELUtils.evaluateHidObject(parent, evaluator, (BitVectorContext) null, guardian));
    }
    XValueHolderFactory factory = guardian.getFactory();
    IRfScopeElement immediateEnclosingScope = sequence.getEnclosingScope();
    // Package and library scopes have a single static holder, so no evaluator chain is walked for
    // them.
    if (immediateEnclosingScope instanceof IRfPackageElement
        || immediateEnclosingScope instanceof IRfLibraryElement) { // evaluate an static scope (like package, library,..) 
      // such as some_package::some_static_sequence
      return factory.getStaticHolder(XNamedElement.create((IRfNamedElement) immediateEnclosingScope, null), null);
    }
    if (!acceptScopeValue) {
      return evaluator;
    }
    // traverse the evaluator hierarchy up to the holder of the enclosing scope
    IHidEvaluator prefixEval = evaluator;
    // Stops at the first holder whose named element is the enclosing scope, or at the first
    // evaluator that is not a value holder; that last evaluator is returned even if it does not
    // match.
    while (prefixEval instanceof XValueHolder && immediateEnclosingScope != prefixEval.getNamedElement()) {
      prefixEval = ((XValueHolder) prefixEval).getOuterValue();
    }
    return prefixEval;
  }

  /**
   * @param ho
   *          HidObject
   * @param hidOp
   *          The operator which evaluates the property or sequence
   * @param evaluator
   *          The current evaluator
   * @param operators
   *          Sequence/property arguments
   * @param kind
   *          The state kind
   * @param assertTM
   *          The underlying {@link AssertTM}
   */
  public AssertTMPropertySequenceCallState(IHidObject ho, HidOperator hidOp, IHidEvaluator evaluator,
      List<HidOperator> operators, AssertStateKind kind, AssertTM assertTM) {
    super(kind, hidOp, assertTM);
    this.object = ho;
    this.sequence = HidUtils.getPropertySequenceElement(ho);
    this.operator = hidOp;
    this.operators = operators;
    this.evaluator=evaluator;
  }

  @Override
  public IHidObject execute(AssertTMCursor cursor) {
    if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.PROP_SEQ_START)) {
      return startCall(cursor);
    }
    if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.PROP_SEQ_END)) {
      return endCall(cursor);
    }
    throw new UnknownHidObjectEvaluationException(operator, " Unknown evaluation of SVA state '" + this + "'");
  }

  private IHidObject startCall(AssertTMCursor cursor) {
    IHidEvaluationGuardian guardian = cursor.xThread.getGuardian();
    XValueHolderFactory factory = guardian.getFactory();
    // evaluator of the scope enclosing the called property/sequence
    IHidEvaluator parentEvaluator=computeEnclosingStaticEvaluator(object,sequence, evaluator, false);
    XPropertySequenceCallValueHolder valueHolder = (XPropertySequenceCallValueHolder) factory.createValueFor(
        XNamedElement.fromEvaluator(sequence, parentEvaluator, false, false), (IELParamValue) parentEvaluator, null);
    // used to evaluate sequence arguments
    valueHolder.setReplacementEvaluator(cursor.getEvaluator());
    for (ELParamValueScope clockScope : cursor.getClockingValueScope_HidObjects()) {
      // Clocking scopes are set with assertion evaluation off; the old flag is always restored,
      // even on exception.
      boolean old = guardian.setEvalAssert(false);
      try {
        valueHolder.setScope((IHid) XUtils.getScopeObject(clockScope), clockScope);
      } finally {
        guardian.setEvalAssert(old);
      }
    }
    // update current evaluator
    cursor.pushEvaluator(valueHolder);
    for (HidOperator op : operators) { // init sequence arguments (which are attached to the NEW evaluator)
      boolean old = guardian.setEvalAssert(true);
      try {
        ELParamValueScope scope = ELUtils.evaluateHidObject((IHidObject) op, (IHidEvaluator) valueHolder,
            (BitVectorContext) null, guardian);
        // An empty scope stops the call with a logged error and null result; the evaluator pushed
        // above stays on the cursor.
        if (ELUtils.isEmptyScope(scope)) {
          guardian.logError("Fail to evaluate '" + op + "' in property/sequence call instance '" + sequence + "'");
          return null;
        }
      } finally {
        guardian.setEvalAssert(old);
      }
    }
    return IXSampledValueFactory.ONE_IMPLICIT;
  }

  private IHidObject endCall(AssertTMCursor cursor) {
    cursor.popEvaluator();
    return IXSampledValueFactory.ONE_IMPLICIT;
  }
}
