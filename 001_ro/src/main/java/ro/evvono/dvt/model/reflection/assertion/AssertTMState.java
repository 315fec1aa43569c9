package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * This class represents a state in the directed graph model of the current SVA
 */
public class AssertTMState implements IAssertTMState {

  protected final AssertStateKind kind;

  protected final AssertTM tm;

  private final int uniqueId;// the state id

  protected final IHidObject hidObject;

  /**
   * Current AssertState qualifiers set {@link AssertTMStateQualifier}
   */
  private long qualifiers;

  /**
   * This method computes the string representation of the resulting cycle number of 2 adjacent delay
   * operators. E.g s1 ##[1:2] ##[100:400]
   * 
   * @param d1
   *          first delay
   * @param d2
   *          second delay
   * @return string representing the combined number of clock cycles
   */
  public static String combineEndCount(AssertTMStateDelay d1, AssertTMStateDelay d2) {
    // Needs at least one range delay; two fixed delays are rejected.
    if (!((d1.getKind() == AssertStateKind.DELAY_RANGE) || (d2.getKind() == AssertStateKind.DELAY_RANGE))) {
      throw new UnsupportedOperationException();
    }
    // A fixed delay adds its cycle count; a range adds its max bound, where -1 means unbounded
    // ($).
    int e1 = d1.getKind() == AssertStateKind.DELAY_RANGE ? ((AssertTMStateRangeDelay) d1).maxDelay : d1.getCycleCount();
    int e2 = d2.getKind() == AssertStateKind.DELAY_RANGE ? ((AssertTMStateRangeDelay) d2).maxDelay : d2.getCycleCount();
    // Any unbounded end makes the sum unbounded, e.g. ##[1:2] ##[100:$] gives "$", while ##[1:2]
    // ##[100:400] gives "402".
    if ((e1 == -1) || (e2 == -1)) {
      return "$";
    }
    return String.valueOf(e1 + e2);
  }

  /**
   * @param ho
   *          The hid object which represents the number of delays in the cycle delay operator
   * @param evaluator
   *          current evaluator
   * @return the number of delay in a cycle delay operator
   */
  public static int computeDelayConst(IHidObject ho, IHidEvaluator evaluator) {
    boolean isConst = HidUtils.isHidImplicit(ho);
    if (!isConst) {
      isConst = HidUtils.isHid(ho) || HidUtils.isHidAccess(ho);
    }
    if (!isConst) {
      throw new UnsupportedOperationException("Fail to compute const value of '" + HidUtils.toNiceString(ho)
          + "'. Expected constant expression");
    }
    if (isConst) {
      if (HidUtils.isHidImplicit(ho)) {
        String value = ((IHidImplicit) ho).getName();
        if ((value == null) || value.isEmpty()) {
          return 0;
        }
        // Symbolic bounds: "$" is -1 (unbounded), "*" is 0, "+" is 1.
        if ("$".equals(value)) { //$NON-NLS-1$
          return -1;
        } else if ("*".equals(value)) { //$NON-NLS-1$
          return 0;
        } else if ("+".equals(value)) { //$NON-NLS-1$
          return 1;
        }
        // Any other text must be a decimal integer, else NumberFormatException is thrown.
        return Integer.valueOf(value);
      } else if (isConst) { // it is a Hid or a HidAccess
        ELParamValueScope eev = ELUtils.evaluateHidObject(ho, evaluator, (BitVectorContext) null,
            evaluator.getCachedSimGuardian(false));
        if (ELUtils.isEmptyScope(eev)) {
          throw new UnsupportedOperationException("Fail to evaluate const value of '" + HidUtils.toNiceString(ho)
              + "'. Expected constant expression");
        }
        // A Hid or HidAccess must evaluate to a non empty scope; its number is truncated to int.
        return eev.getNumber().intValue2();
      }
    }
    throw new UnsupportedOperationException("Unsupported constant value '" + HidUtils.toNiceString(ho)
        + "'. Expected constant expression");
  }

  /**
   * Base constructor.
   * 
   * @param kind
   *          {@link AssertStateKind}
   * @param hidObject
   *          The an operator (or expression) which evaluates new state in the {@link AssertTM}
   *          graph model.
   * @param assertTM
   *          Owner {@link AssertTM}.
   */
  public AssertTMState(AssertStateKind kind, IHidObject hidObject, AssertTM assertTM) {
    this.kind = kind;
    this.hidObject = hidObject;
    this.tm = assertTM;
    // Each state takes a fresh id from its owner; equality and hashing rest only on this id.
    this.uniqueId = assertTM.getStateUniqueId();
  }

  /**
   * 
   * @param hidObject
   *          object which is used to evaluate the control flow in the AssertTM
   */
  public static AssertTMState createAtom(IHidObject hidObject, AssertTM assertTM) {
    return new AssertTMState(AssertStateKind.ATOM, hidObject, assertTM);
  }

  /**
   * Delay state factory method
   * 
   * @param currentHidOp
   *          current HidOperator
   * @param parentHidOp
   *          current HidOperator's parent/container for detecting the target of an delay expression
   * @param evaluator
   *          current {@link IHidEvaluator} used to compute cycle delay counter
   * @param assertTM
   *          owner {@link AssertTM}
   * @return either null if the parent operator is null or a new delay state of fixed cycle count
   */
  public static AssertTMState createConstDelay(IHidOperator currentHidOp, IHidOperator parentHidOp,
      IHidEvaluator evaluator, AssertTM assertTM) {
    // A delay with no enclosing operator has no target, so no state is built.
    if (parentHidOp == null) {
      return null;
    }
    return new AssertTMStateDelay(AssertStateKind.DELAY, currentHidOp,
        computeDelayConst(currentHidOp.getLHValue(), evaluator), parentHidOp, assertTM);
  }

  /**
   * Range delay factory method
   * 
   * 
   * @param currentHidOp
   *          current {@link IHidOperator}
   * @param parentHidOp
   *          current {@link IHidOperator}'s parent
   * @param evaluator
   *          current {@link IHidEvaluator}
   * @param assertTM
   *          owner {@link AssertTM}
   * @return either null if the parent operator is null or an {@link AssertTMStateRangeDelay}
   */
  public static AssertTMState createRangeDelay(IHidOperator currentHidOp, IHidOperator parentHidOp,
      IHidEvaluator evaluator, AssertTM assertTM) {
    if (parentHidOp == null) {
      return null;
    }
    return new AssertTMStateRangeDelay(currentHidOp, parentHidOp, evaluator, assertTM);
  }

  @Override
  public IHidObject getHidObject() {
    return hidObject;
  }

  @Override
  public AssertStateKind getKind() {
    return kind;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    String operatorName = HidUtils.isOperator(hidObject)
        && (((IHidOperator) hidObject).isAssertBinary() || ((IHidOperator) hidObject).isAssertSequential())
        ? ((IHidOperator) hidObject).getOperatorText()
        : HidUtils.toNiceString(hidObject);
    String tmp = AssertTMStateQualifier.serializeQualifier(qualifiers);
    sb.append(kind).append("(").append(tmp).append(operatorName).append(")").append("@").append(uniqueId);
    return sb.toString();
  }

  @Override
  public void addQualifer(long qualifier) {
    // Qualifiers are bit flags OR-ed in; they are never cleared.
    qualifiers |= qualifier;
  }

  @Override
  public boolean hasQualifier(long qualifier) {
    // True if any bit of the given mask is set, not all of them.
    return ((qualifiers & qualifier) != 0);
  }

  @Override
  public int hashCode() {
    return uniqueId;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof AssertTMState)) {
      return false;
    }
    return uniqueId == ((AssertTMState) other).uniqueId;
  }

  public int getUniqueId() {
    return uniqueId;
  }

  @Override
  public AssertTM getAssertTM() {
    return tm;
  }

  public static boolean hasKind(IAssertTMState state, AssertStateKind... kinds) {
    if (state == null) {
      return false;
    }
    for (int i = 0; i < kinds.length; i++) {
      if (state.getKind() == kinds[i]) {
        return true;
      }
    }
    return false;
  }

}
