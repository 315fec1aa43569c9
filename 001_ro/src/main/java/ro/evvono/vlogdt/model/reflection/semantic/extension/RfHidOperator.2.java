package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {
  private VlogMacroZone macroZone;
  
  /**
   * A RfHidOperator layer with virtual offset support.
   */
  private static class RfHidOperator_VO_RI_OV_CV extends RfHidOperator____RI_OV_CV {
    private static final long serialVersionUID = 1L;
    private int virtualOffset;

    public RfHidOperator_VO_RI_OV_CV(int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
	String operatorText, int offset,
	int virtualOffset,
	int line, int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary,
	long qualifiers, IReparseInfo reparserInfo, VlogMacroZone macroZone) {
      super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
	  closeBoundary, closeVirtualBoundary, qualifiers, reparserInfo,
	  macroZone);
      this.virtualOffset = virtualOffset;
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }
  }

  /**
   * Operator layer that carries a drive strength pair.
   */
  private static class RfHidOperator_VO_RI_OV_CV_DS extends RfHidOperator_VO_RI_OV_CV {
    private static final long serialVersionUID = 1L;

    private static final int DRIVE_STRENGTH_0_POSITION = 0;
    private static final int DRIVE_STRENGTH_1_POSITION = 1;

    private MaskType[] driveStrength = null;

    public RfHidOperator_VO_RI_OV_CV_DS(int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
	String operatorText, int offset,
	int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
	int closeVirtualBoundary, long qualifiers, IReparseInfo reparserInfo, VlogMacroZone macroZone) {
      super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
	  closeBoundary, closeVirtualBoundary, qualifiers, reparserInfo,
	  macroZone);
    }

    @Override
    public MaskType[] getDriveStrength() {
      return driveStrength;
    }

    /**
     * Applies this operator's drive strength to the evaluated operand.
     */
    @Override
    protected ELParamValueScope transformDriveStrength(ELParamValueScope operand, boolean strongToX, boolean weakToX) {
      // An unknown operand has no vector to restrength, so it is passed through unchanged.
      if (ELUtils.isUnknown(operand)) {
	return operand;
      }

      IELParamValue paramValue = XUtils.getParamValue(operand);
      VlogBitVector bv = (VlogBitVector) paramValue.getNumber();
      // Index 0 holds the strength used for driving 0 and index 1 the one for driving 1; both must
      // be set before this runs.
      paramValue = ELParamValues.ParamValueNumber.create(bv.withDriveStrength(driveStrength[DRIVE_STRENGTH_0_POSITION],
	  driveStrength[DRIVE_STRENGTH_1_POSITION]), paramValue.getElement(), paramValue.getEnumValueHolder());

      return ELParamValueScope.withAttributes(paramValue, operand.attributes);
    }
  }

  /**
   * Assignment of a field's initial value at its declaration.
   */
  public static class XInitialDeclarationOperator extends RfHidOperator
      implements HidEvalCenter.IInitialValueDeclarationStatement {

    private static final long serialVersionUID = 1L;

    /**
     * The declared field
     */
    private RfField field;

    /**
     * The value of the field
     */
    private IHidObject initialValue;

    private int virtualOffset;

    public XInitialDeclarationOperator(RfField field, IHidObject initialValue, HidOperatorOccurrence occurrence) {
      super(497, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occurrence.getOffset(),
	  occurrence.getVirtualOffset(), occurrence.getLine(),
	  occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(),
	  occurrence.getCloseBoundary(), occurrence.getCloseVirtualBoundary(),
	  occurrence.getQualifiers(), occurrence.getReparseInfo(), null);
      this.field = field;
      this.initialValue = initialValue;
      addLHValue(STransformer.makeStandInHid(field.getName(), field, occurrence, 0L), false);
      addRHValue(initialValue, false);
      // An output field's declared value counts as a port connection.
      if (field.isOutput()) {
	addQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
      }
      RfDefElement declaration = field.getDeclaration();
      // The virtual offset comes from the declaration start, or -1 when the field has no
      // declaration.
      this.virtualOffset = declaration != null ? declaration.getStartVirtualOffset() : -1;
    }

    @Override
    public String getFieldName() {
      return field.getName();
    }

    @Override
    public IRfFieldElement getField() {
      return field;
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      return field.getDeclarationIndex();
    }

    @Override
    public ro.evvono.dvt.elaboration.model.ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext ctx,
	IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();
      // The interpreter evaluates this as an ordinary assignment; other evaluators only record the
      // initial value in a container.
      if (evaluator.isInterpreter()) {
	return super.evaluate(evaluator, ctx, guardian);
      }
      if (evaluator instanceof ELParamValuesHidEvaluator == false) {
	return ELParamValueScope.EMPTY;
      }
      ELParamValues container = ((ELParamValuesHidEvaluator) evaluator).getLastValueContainer();

      // The first value recorded for a field wins; later declarations of the same name leave it as
      // it is.
      if (container.contains(field.getName())) {
	return ELParamValueScope.EMPTY;
      }
      BitVectorContext fieldDataType = field.getDataTypeBitVectorContext(evaluator, false, null,
	  evaluator.getManager());
      IELParamValue initialValue = null;
      /*
       * static non-parameter fields get the default value of their data type
       */
      if (field.isStorageStatic() && !field.isParameter()) {
	if (fieldDataType == null) {
	  return ELParamValueScope.EMPTY;
	}
	DVTNumber dataDefaultNumber = fieldDataType.getTemplate().getDefaultValue(false);
	if (DVTNumber.isUndefined(dataDefaultNumber)) {
	  return ELParamValueScope.EMPTY;
	}
	initialValue = ELParamValues.ParamValueNumber.of(dataDefaultNumber);
      } else {
	initialValue = XUtils.getParamValue(ELUtils.evaluate(this.initialValue, evaluator, fieldDataType, guardian));
      }
      if (container != null) {
	container.put(field.getName(), initialValue);
      }

      return ELParamValueScope.EMPTY;
    }

    /**
     * Creates a copy of this declaration marked with {@link HidQualifierCache#IS_LHS_INOUT_DRIVER_QUALIFIER}.
     */
    @Override
    public HidEvalCenter.IInitialValueDeclarationStatement createOutputCopy() {
      HidOperatorOccurrence occurrence = getOccurrence();
      XInitialDeclarationOperator xInitialDeclarationOperator = new XInitialDeclarationOperator(field, initialValue,
	  occurrence);
      // The copy shares the operand lists with this declaration instead of using the ones its
      // constructor built.
      xInitialDeclarationOperator.lhValue = this.lhValue;
      xInitialDeclarationOperator.rhValues = this.rhValues;
      xInitialDeclarationOperator.addQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
      return xInitialDeclarationOperator;
    }
  }

  private RfHidOperator(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
      int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
      int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo, VlogMacroZone macroZone) {
    // Virtual offsets and boundaries are not stored here; only the virtual-offset layers keep and
    // report them.
    super(operatorType, operatorKind, operatorText, offset, line, openBoundary, closeBoundary, qualifiers);
    this.macroZone = macroZone;
  }

  @Override
  public HidOperator shallowCopy() {
    RfHidOperator shallowCopy = create(operatorType, operatorKind, operatorText, getOccurrence(),
	macroZone);
    shallowCopy.lhValue = lhValue;
    shallowCopy.rhValues = rhValues;
    return shallowCopy;
  }

  /**
   * Shallow copies this operator with the given drive strength
   * 
   * @param driveStrength
   *          the new strength of the operator
   * @return the HidOperator
   */
  @Override
  public HidOperator shallowCopy(MaskType[] driveStrength) {
    HidOperatorOccurrence occurrence = getOccurrence();

    // The drive-strength layer is used so the copy can carry the given strength pair; operand
    // lists are shared with this operator.
    RfHidOperator result = new RfHidOperator_VO_RI_OV_CV_DS(operatorType, operatorKind, operatorText,
	occurrence.getOffset(), occurrence.getVirtualOffset(),
	occurrence.getLine(), occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(),
	occurrence.getCloseBoundary(), occurrence.getCloseVirtualBoundary(),
	occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);

    result.lhValue = lhValue;
    result.rhValues = rhValues;
    ((RfHidOperator_VO_RI_OV_CV_DS) result).driveStrength = driveStrength;
    return result;
  }

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  @Override
  public int getUsageIndex() {
    // Without a macro zone both the usage index and the invocation number are -1.
    return macroZone == null ? -1 : macroZone.getIndex();
  }

  @Override
  public int getInvocNumber() {
    return macroZone == null ? -1 : macroZone.getInvocNumber();
  }

  /**
   * The dependency flags of both sides are ORed, so the result has a flag set if any operand has
   * it.
   */
  @Override
  public int getParametricDependencyValue() {
    int val = lhValue.getParametricDependencyValue();

    if (rhValues != null) {
      for (IHidObject rhValue : rhValues) {
	val = val | rhValue.getParametricDependencyValue();
      }
    }
    return val;
  }

  @Override
  public int getInducedParametricDependencyValue() {
    int val = lhValue.getInducedParametricDependencyValue();

    if (rhValues != null) {
      for (IHidObject rhValue : rhValues) {
	val = val | rhValue.getInducedParametricDependencyValue();
      }
    }
    return val;
  }

  @Override
  public boolean hasHierarchyPathReferences() {
    if (lhValue.hasHierarchyPathReferences()) {
      return true;
    }
    if (rhValues != null && !rhValues.isEmpty()) {
      for (IHidObject object : rhValues) {
	if (object.hasHierarchyPathReferences()) {
	  return true;
	}
      }
    }
    return false;
  }

  @Override
  public ro.evvono.dvt.elaboration.model.ELParamValueScope evaluateForSize(IHidEvaluator hidEvaluator,
      IRfNamedElement field, IHidEvaluationGuardian guardian) {
    if (guardian.shouldSkip(this)) {
      throw new SkippedHidObjectEvaluationException(this);
    }

    guardian.checkBuildCanceled();

    if (operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
      if (isStreamConcatenation()) {
	return ELParamValueScope.UNKNOWN;
      } else if (isVLOGConcatenation(true)) {
	int multiplier = 0, width = 0;
	boolean sign = false;

	// Exactly three operands with an implicit replication marker in the middle form
	// {count{value}}: index 0 holds the replicated value and index 2 the count. Any other shape
	// falls through to the plain concatenation sum below.
	if (rhValues.size() == 3) {
	  IHidObject hidObject = rhValues.get(1);
	  if (HidUtils.isHidImplicit(hidObject) && ((IHidImplicit) hidObject).isConcatenationReplication()) {
	    ELParamValueScope s_obj = evaluateOperandForSize(rhValues.get(0), hidEvaluator, guardian, field);
	    if (ELUtils.isUnknown(s_obj)) {
	      return ELParamValueScope.UNKNOWN;
	    }

	    DVTNumber dvObj = s_obj.getNumber();
	    if (dvObj instanceof VlogBitVector == false) {
	      return ELParamValueScope.UNKNOWN;
	    }

	    if (dvObj == VlogBitVector.EMPTY) {
	      return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.EMPTY));
	    }

	    hidObject = rhValues.get(2);
	    // When sizing, the repeat count must be a real value, so it is evaluated under a fresh
	    // RANGE guardian rather than the size-only one; the result is cached on the outer guardian
	    // so later passes reuse it.
	    IHidEvaluationGuardian opGuardian = guardian.isEvaluateForSize()
		? ELUtils.createGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, false,
		    hidEvaluator.getManager())
		: guardian;
	    ELParamValueScope evaluateResult = evaluateOperand(hidObject, hidEvaluator,
		BitVectorContext.forElement(field, false), opGuardian);
	    guardian.cache(hidObject, evaluateResult);

	    if (ELUtils.isUnknown(evaluateResult) || DVTNumber.isUndefined(evaluateResult.getNumber())) {
	      return ELParamValueScope.UNKNOWN;
	    }
	    DVTNumber dvRep = evaluateResult.getNumber();
	    // A zero repeat count yields an empty vector, not a zero-width one, so callers see the
	    // same result as an empty operand.
	    if (BigInteger.ZERO.equals(dvRep.toBigInteger())) {
	      return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.EMPTY));
	    }
	    // The replicated width is operand width times the repeat count, e.g. an 8-bit operand
	    // under {4{...}} gives 32 bits, so the vector spans 31 down to 0. Four-state comes from
	    // the operand; the result is always unsigned.
	    return ELParamValueScope.of(
		ELParamValues.ParamValueNumber.of(VlogBitVector.create(false, (dvObj.getWidth() * dvRep.toInt()) - 1, 0,
		    null, dvObj.isFourState(), false, false, false, null, null)));
	  }
	}

	// Plain concatenation: the width is the sum of operand widths, and the result is four-state if
	// any operand is. An empty operand contributes nothing. Any unknown or undefined operand makes
	// the whole size unknown; a non-vector operand is an error.
	for (int i = rhValues.size() - 1; i >= 0; i--) {
	  ELParamValueScope s_obj = evaluateOperandForSize(rhValues.get(i), hidEvaluator, guardian, field);
	  if (ELUtils.isUnknown(s_obj)) {
	    return ELParamValueScope.UNKNOWN;
	  }

	  DVTNumber dvObj = s_obj.getNumber();
	  if (DVTNumber.isUndefined(dvObj)) {
	    return ELParamValueScope.UNKNOWN; // cannot evaluate size
	  }

	  if (dvObj instanceof VlogBitVector == false) {
	    throw new UnknownHidObjectEvaluationException(this);
	  }

	  if (dvObj == VlogBitVector.EMPTY) {
	    multiplier += 0;
	    sign |= false;
	  } else {
	    multiplier += dvObj.getWidth();
	    sign |= dvObj.isFourState();
	  }
	}
	width = multiplier;
	// Only an overflowed sum of widths can be negative here, which is reported as an empty vector.
	if (width < 0) {
	  return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.EMPTY));
	}
	return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(
	    VlogBitVector.create(false, width - 1, 0, null, sign, false, false, false, null, null)));
      } else if (isAssignmentPattern()) {
	return ELParamValueScope.of(getAssignmentPatternSize(rhValues, hidEvaluator, guardian, field));
      } else {
	throw new UnknownHidObjectEvaluationException(this);
      }
    } else if (isRangeConcatenation()) {
      return ELParamValueScope.of(evaluateRangeConcatenation(hidEvaluator, true, null, guardian));
    } else if (isTickCast()) {
      if (rhValues.size() != 1) {
	throw new UnknownHidObjectEvaluationException(this);
      }
      IHidEvaluationGuardian opGuardian = guardian.isEvaluateForSize()
	  ? ELUtils.createGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, false, hidEvaluator.getManager())
	  : guardian;
      ELParamValueScope s_func;
      if (lhValue instanceof Hid) {
	Hid hid = (Hid) lhValue;
	// In the interpreter a class-typed cast target has no bit width, so a 1-bit placeholder is
	// returned instead of evaluating the type.
	if (hidEvaluator.isInterpreter() && (hid.getElement() instanceof RfClass)) {
	  return ELParamValueScope.of(
	      ELParamValues.ParamValueNumber.of(VlogBitVector.create(false, 0, 0, null, false, false, false, false, null,
		  null)));
	}
	s_func = ELUtils.evaluate(hid, hidEvaluator, BitVectorContext.forElement(field, true), opGuardian);
	guardian.cache(hid, s_func);
	if (ELUtils.isUnknown(s_func)) {
	  return ELParamValueScope.UNKNOWN;
	}
	IELParamValue val = XUtils.getParamValue(s_func);
	// A type value already carries the cast result's shape, so its number is used directly.
	if (val instanceof ELParamValues.ParamValueType) {
	  return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(val.getNumber()));
	}
	// A hid marked as a type gives its own evaluation as the cast result without looking at the
	// operand.
	if (hid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
	  return s_func;
	}
	BitVectorContext rhCtx = BitVectorContext.forElement(null, false);
	rhCtx.setForCast(true);
	rhCtx.setSelfDetermined(true);
	ELParamValueScope s_rh;
	if (guardian.isEvaluateForSize()) {
	  s_rh = evaluateRHValueForSize(hidEvaluator, field, guardian);
	} else {
	  s_rh = evaluateRHValue(hidEvaluator, rhCtx, guardian);
	}
	if (ELUtils.isUnknown(s_rh) || DVTNumber.isUndefined(s_rh.getNumber())) {
	  return ELParamValueScope.UNKNOWN;
	}
	// Casting a real or shortreal keeps the operand's real result rather than building a bit
	// vector.
	if (s_rh.getNumber() instanceof VlogAbstractRealNumber) {
	  return s_rh;
	}
	// the width comes from the cast, signedness and four-state from the operand
	return ELParamValueScope.of(
	    ELParamValues.ParamValueNumber.of(VlogBitVector.create(s_rh.getNumber().isSigned(),
		s_func.getNumber().toInt() - 1, 0, null, s_rh.getNumber().isFourState(), false, false, false, null,
		null)));
      } else if (lhValue instanceof IHidImplicit) {
	IHidImplicit realTransl = (IHidImplicit) lhValue;
	boolean isLeftMostCastForsign = realTransl.getName().equalsIgnoreCase("unsigned");
	boolean isLeftMostCastForSign = realTransl.getName().equalsIgnoreCase("signed");
	// signed'(x) and unsigned'(x) change only signedness, so the size is that of the operand.
	if (isLeftMostCastForsign || isLeftMostCastForSign) {
	  // evaluate the cast operand for its size
	  return evaluateRHValueForSize(hidEvaluator, field, guardian);
	}

	// it means we have to try to resolve it as scalar type
	RfScalarType scalarType = RfProject.getScalarType(realTransl.getName());
	if (scalarType != null) {
	  return ELParamValueScope.of(ELParamValues.ParamValueNumber
	      .of(scalarType.getBitVectorContext(hidEvaluator, opGuardian, null).getTemplate()));
	}
      }
      s_func = ELUtils.evaluate(lhValue, hidEvaluator, BitVectorContext.forElement(field, true), opGuardian);
      guardian.cache(lhValue, s_func);
      if (ELUtils.isUnknown(s_func)) {
	throw new UnknownHidObjectEvaluationException(this);
      }
      // Otherwise the cast target evaluates to a width, e.g. 16'(x) gives size 16; the operand is
      // evaluated inside a four-state context of that width with the cast flag set.
      int size = s_func.getNumber().toInt();
      BitVectorContext ctx = BitVectorContext
	  .forNumber(VlogBitVector.create(false, size - 1, 0, null, true, false, false, false, null, null), null);
      ctx.setForCast(true);
      ELParamValueScope s_obj;
      if (guardian.isEvaluateForSize()) {
	s_obj = evaluateRHValueForSize(hidEvaluator, field, guardian);
      } else {
	s_obj = evaluateRHValue(hidEvaluator, ctx, guardian);
      }
      if (ELUtils.isUnknown(s_obj) || DVTNumber.isUndefined(s_obj.getNumber())) {
	return ELParamValueScope.UNKNOWN;
      }
      return ELParamValueScope.withAttributes(
	  ELParamValues.ParamValueNumber.of(VlogBitVector.create(s_obj.getNumber().isSigned(), size - 1, 0, null,
	      s_func.getNumber().isFourState(), false, false, false, null, null)),
	  XUtils.getAttributes(s_obj));
    } else if (isWithClause()) {
      return ELUtils.evaluateForSize(lhValue, hidEvaluator, field, guardian);
    } else if (isConditionalTernary()) {
      // A ternary needs at least two operands. Its size is computed from operands 0 and 1 only: a
      // real one wins over shortreal, otherwise the wider width, signed only if both are,
      // four-state if either is.
      if (rhValues.size() < 2) {
	throw new UnsupportedOperationException();
      }
      ELParamValueScope s_obj_condition = evaluateOperandForSize(rhValues.get(0), hidEvaluator, guardian, field);
      ELParamValueScope s_obj_value1 = evaluateOperandForSize(rhValues.get(1), hidEvaluator, guardian, field);

      if (ELUtils.isUnknown(s_obj_condition) || ELUtils.isUnknown(s_obj_value1)) {
	return ELParamValueScope.UNKNOWN;
      }

      DVTNumber v1 = s_obj_condition.getNumber();
      DVTNumber v2 = s_obj_value1.getNumber();

      if (DVTNumber.isUndefined(v1) || DVTNumber.isUndefined(v2)) {
	return ELParamValueScope.UNKNOWN;
      }

      if (v1 instanceof VlogRealNumber) {
	return s_obj_condition;
      }
      if (v2 instanceof VlogRealNumber) {
	return s_obj_value1;
      }
      if (v1 instanceof VlogShortrealNumber) {
	return s_obj_condition;
      }
      if (v2 instanceof VlogShortrealNumber) {
	return s_obj_value1;
      }

      return ELParamValueScope
	  .of(ELParamValues.ParamValueNumber
	      .of(VlogBitVector.create(v1.isSigned() && v2.isSigned(), Math.max(v1.getWidth(), v2.getWidth()) - 1, 0,
		  null, v1.isFourState() || v2.isFourState(), false, false, false, null, null)));
    } else if ((operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && isLogical()) || isInside()
	|| isRelational() || isEqualityOrInequality() || hasSingleBitResult() || isReduction()) {
      return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(VlogBitVector.ONE_BIT));
    }

    ELParamValueScope s_obj1 = evaluateOperandForSize(lhValue, hidEvaluator, guardian, field), s_obj2;
    if (ELUtils.isUnknown(s_obj1)) {
      return ELParamValueScope.UNKNOWN;
    }

    DVTNumber v1 = s_obj1.getNumber();
    if (DVTNumber.isUndefined(v1)) {
      return ELParamValueScope.UNKNOWN;
    }

    s_obj2 = evaluateRHValueForSize(hidEvaluator, field, guardian);

    // Unary operators have no right-hand values, so the right-hand result is checked only when one
    // exists, and signedness then comes from the left operand alone.
    if (hasRHValues() && ELUtils.isUnknown(s_obj2)) {
      return ELParamValueScope.UNKNOWN;
    }

    DVTNumber v2 = s_obj2.getNumber();
    if (hasRHValues() && DVTNumber.isUndefined(v2)) {
      return ELParamValueScope.UNKNOWN;
    }

    boolean s = false;

    if (hasRHValues()) {
      s = v1.isSigned() && v2.isSigned();
    } else {
      s = v1.isSigned();
    }

    int size = 0;
    boolean sign = false;
    boolean unknownPresent = false;

    switch (operatorType) {
    // These operators take size and four-state from the left operand only; a real left operand
    // gives a real result of that width.
    case 465:
    case 467:
    case 468:
    case 469:
    case 477:
    case 506:
    case 507:
    case 512:
    case 513:
    case 514:
    case 515:
      unknownPresent = v1 instanceof VlogAbstractRealNumber;
      size = v1.getWidth();
      sign = v1.isFourState();
      break;

    // These operators take the wider operand width with no real handling.
    case 470:
    case 471:
    case 472:
    case 473:
    case 474:
    case 475:
      size = Math.max(v1.getWidth(), v2.getWidth());
      sign = v1.isFourState() || v2.isFourState();
      break;

    // This operator takes the left operand's width unless a real operand is present, in which case
    // the real width rule applies.
    case 505:
      unknownPresent = v1 instanceof VlogAbstractRealNumber || v2 instanceof VlogAbstractRealNumber;
      size = unknownPresent ? resultWidth(v1, v2, true) : v1.getWidth();
      sign = v1.isFourState();
      break;

    default:
      unknownPresent = v1 instanceof VlogAbstractRealNumber || v2 instanceof VlogAbstractRealNumber;
      size = resultWidth(v1, v2, unknownPresent);
      sign = v1.isFourState() || v2.isFourState();
      break;
    }

    // A real operand turns the result into a real number of the computed width instead of a bit
    // vector.
    return ELParamValueScope.of(ELParamValues.ParamValueNumber
	.of(unknownPresent ? VlogAbstractRealNumber.ofWidth(size)
	    : VlogBitVector.create(s, size - 1, 0, null, sign, false, false, false, null, null)));

  }

  /**
   * Computes the result width: the larger operand width, or 64 bits when a real operand is present and 32 bits when
   * only shortreal operands are present.
   * 
   * @param v1
   * @param v2
   * @param unknownPresent
   * @return
   */
  private int resultWidth(DVTNumber v1, DVTNumber v2, boolean unknownPresent) {
    // Without a real operand the wider width wins, e.g. 8 and 16 bits give 16.
    if (unknownPresent == false) {
      return Math.max(v1.getWidth(), v2.getWidth());
    }
    if (!(v1 instanceof VlogRealNumber) && !(v2 instanceof VlogRealNumber)) {
      return 32;
    }
    return 64;
  }

  static class RangeResult {
    public IntVariable variable;
    public BigInteger lowerBound;
    public BigInteger upper;
    public BigInteger lower;
    public boolean bounded;
  }
}
