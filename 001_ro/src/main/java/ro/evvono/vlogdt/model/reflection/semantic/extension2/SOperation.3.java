package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;

public abstract class SOperation {

  /**
   * Instance used to model arithmetic operations
   */
  public static final Arithmetic arithmetic = new Arithmetic();

  /**
   * Instance used to model relational operations
   */
  public static final Relational relational = new Relational();

  /**
   * Instance used to model logical operations
   */
  public static final Logical logical = new Logical();

  /**
   * Instance used to model assignment operations
   */
  public static final Assignment assignment = new Assignment();

  /**
   * Instance used to model all port connection operations
   */
  public static final PortConnection portConnection = new PortConnection();

  /**
   * Instance used to model argument values
   */
  public static final ArgumentValue argumentValue = new ArgumentValue();

  /**
   * Instance used to model assignment pattern elements
   */
  public static final AssignmentPatternElement ASSIGNMENT_PATTERN_ELEMENT = new AssignmentPatternElement();

  /**
   * Instance used to model inside set expressions
   */
  public static final InsideSet insideSet = new InsideSet();

  /**
   * Instance used to model distribution expressions
   */
  public static final Distribution DISTRIBUTION = new Distribution();

  private static class Equality extends SOperation {

    protected enum UndefinedOperatorMessageInfoKind {
      NO_EXTRA_INFO, PACKED_UNPACKED, SIGN_STATE, ARRAYS, CLASSES, INTERFACE, GENERIC_INTERFACE
    }

    protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {
      String vhdlMsg = "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''";
      String verilogSvMsg = "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}'' "
          + "(arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|"
          + "3#element types|4#element type signing|5#2-state/4-state element types})";

      // Only the ARRAYS kind has a template with a {3} choice argument; every other kind uses the
      // plain template, and the extra dimensions argument is then ignored.
      switch (messageInfoKind) {
        case ARRAYS:
          return verilogSvMsg;
        case CLASSES:
        case NO_EXTRA_INFO:
        case GENERIC_INTERFACE:
        case INTERFACE:
        case PACKED_UNPACKED:
        case SIGN_STATE:
        default:
          return vhdlMsg;
      }
    }

    protected void reportUndefinedOperatorKind(
        ConfigInfo configInfo, boolean actL2RAssociativity, UndefinedOperatorMessageInfoKind messageInfoKind,
        OperatorInfo operatorInfo, ISDataAbstract leftArgValue, ISDataType leftArgType,
        ISDataAbstract rightArgValue, ISDataType rightArgType,
        boolean swapArgs, String widthCheckText, int dimensions1, int dimensions2) {
      ISDataType arg1Type = swapArgs ? rightArgType : leftArgType;
      ISDataType arg2Type = swapArgs ? leftArgType : rightArgType;

      String msgTemplate = getMessageTemplate(messageInfoKind);

      // The dimension indicator follows the swap so that it describes the argument shown first in
      // the message.
      int dimensions = swapArgs ? dimensions2 : dimensions1;

      reportError(configInfo, actL2RAssociativity, operatorInfo, msgTemplate,
          createElementPathMap(widthCheckText),
          operatorInfo.getOperator().getOperatorText(),
          arg1Type.getName(configInfo.isWidthCheckActive()),
          arg2Type.getName(configInfo.isWidthCheckActive()),
          dimensions
      );
    }

    protected void reportUndefinedOperator(
        ConfigInfo configInfo, boolean actL2RAssociativity, OperatorInfo operatorInfo,
        ISDataAbstract leftArgValue, ISDataType leftArgType, ISDataAbstract rightArgValue, ISDataType rightArgType,
        boolean swapArgs, String widthCheckText)
    {
      ISDataType arg1Type = swapArgs ? rightArgType : leftArgType;
      ISDataType arg2Type = swapArgs ? leftArgType : rightArgType;

      reportError(configInfo, actL2RAssociativity, operatorInfo,
          getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO),
          createElementPathMap(widthCheckText),
          operatorInfo.getOperator().getOperatorText(),
          arg1Type.getName(configInfo.isWidthCheckActive()),
          arg2Type.getName(configInfo.isWidthCheckActive())
      );
    }

    /**
     * Same text as reportUndefinedOperator, but it goes through addMessage instead of reportError.
     */
    protected void reportUndefinedOperatorArgs(
        ConfigInfo configInfo, boolean actL2RAssociativity, OperatorInfo operatorInfo,
        ISDataAbstract leftArgValue, ISDataType leftArgType, ISDataAbstract rightArgValue, ISDataType rightArgType,
        boolean swapArgs, String widthCheckText)
    {

      ISDataType arg1Type = swapArgs ? rightArgType : leftArgType;
      ISDataType arg2Type = swapArgs ? leftArgType : rightArgType;

      addMessage(configInfo, actL2RAssociativity, operatorInfo,
          getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO),
          createElementPathMap(widthCheckText),
          operatorInfo.getOperator().getOperatorText(),
          arg1Type.getName(configInfo.isWidthCheckActive()),
          arg2Type.getName(configInfo.isWidthCheckActive())
      );
    }

    @Override
    public ISDataAbstract evaluate(ConfigInfo info, boolean actL2RAssociativity,
        OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context)
    {
      ISDataType resType = evaluateType(info, actL2RAssociativity, operatorInfo, arguments, context);
      // A non-null type from evaluateType() is an undefined or illegal marker and is passed on; on
      // success the result is a logic variable.
      if (resType != null) {
        return resType;
      } else {
        return STransformer.LOGIC_VARIABLE;
      }
    }

  }

  private static class Cast extends SOperation {

    protected enum UndefinedOperatorMessageInfoKind {
      NO_EXTRA_INFO, ARRAYS, CLASSES, NON_BIT_STREAM_CAST
    }

    protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {

      String msgTemplate = "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' of type ''{1}'' to ''{2}''";
      String vhdlMsg = msgTemplate + " (class types are not assignment compatible)";
      String verilogSvMsg = msgTemplate + " (arrays have incompatible "
          + "{3,choice,0#dimensions|1#element types})";
      // Choice 0 means the target type is not a bitstream and choice 1 means the operand
      // expression is not one.
      String msgNonBitStreamCast = msgTemplate + " (non-bitstream cast {3,choice,0#type|1#expression})";

      switch (messageInfoKind) {
        case ARRAYS:
          return verilogSvMsg;
        case CLASSES:
          return vhdlMsg;
        case NON_BIT_STREAM_CAST:
          return msgNonBitStreamCast;
        case NO_EXTRA_INFO:
        default:
          return msgTemplate;
      }
    }

    /**
     * Returns null when the cast is accepted. It returns ILLEGAL after an error has been reported,
     * or the undefined type when an argument is undefined.
     */
    @Override
    protected ISDataType evaluateType(ConfigInfo configInfo, boolean actL2RAssociativity,
        OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {

      ISDataAbstract arg1Value = arguments.get(0);
      ISDataAbstract arg2Value = arguments.get(1);

      ISDataType undefinedDataType = getUndefinedArgumentType(arguments);
      if (undefinedDataType != null) {
        return undefinedDataType;
      }

      ISDataType arg1Type = SDataUtils.getDataType(arg1Value);

      IRfNamedElement arg1DType = arg1Type.getType();

      // When the cast target is itself a variable, it is only accepted if its type is a predefined
      // scalar, or a list whose associated type is a predefined scalar; any other variable is
      // reported as not resolving to a type.
      if (arg1Value instanceof SDataVariable
          && (!(arg1DType instanceof RfPredefinedScalarType))
          && (!(arg1DType instanceof RfListType
          && ((RfListType) arg1DType).getAssociatedType() instanceof RfPredefinedScalarType))
          ) {
        reportError(configInfo, actL2RAssociativity, operatorInfo,
            "ILLEGAL_VARIABLE_REFERENCE: ''{0}'' cannot be resolved to a type", null,
            ((SDataVariable) arg1Value).getVariableName());
        return SDataAbstracts.ILLEGAL;
      }

      if (arg2Value instanceof SDataVariable) {

        ListContainer<IHidObject> hiOperands = operatorInfo.getOperator().getRHValues();

        // A signed, unsigned or const cast only changes a qualifier of the operand, so no type
        // compatibility check applies; evaluate() then copies the operand type with the new sign,
        // or marks it const.
        if (STransformer.SIGNED == arg1Type || STransformer.UNSIGNED == arg1Type
            || STransformer.CONST == arg1Type)
        {

          return null;
        }

        ISDataType arg2Type = SDataUtils.getDataType(arg2Value);
        IRfNamedElement arg2DType = arg2Type.getType();

        if (arg1DType == arg2DType) {
          return null;
        }

        if (arg1DType instanceof RfClass && arg2DType instanceof RfClass) {

          RfClass arg1Class = (RfClass) arg1DType;
          RfClass arg2Class = (RfClass) arg2DType;

          // Class casts are allowed in both directions along the inheritance chain; only unrelated
          // classes are rejected.
          if (!arg1Class.equals(arg2Class)
              && !arg1Class.isSubClass(arg2Class, true, false)
              && !arg2Class.isSubClass(arg1Class, true, false))
          {

            String operandPath = SDataUtils.getVariableName(
                arg2Value, hiOperands != null && !hiOperands.isEmpty() ? hiOperands.get(0) : null
            );

            reportError(configInfo, actL2RAssociativity, operatorInfo,
                getMessageTemplate(UndefinedOperatorMessageInfoKind.CLASSES), null,
                operandPath,
                arg2Type.getName(configInfo.isWidthCheckActive()),
                arg1Type.getName(configInfo.isWidthCheckActive())
            );
            return SDataAbstracts.ILLEGAL;
          } else {
            return null;
          }
        }

        boolean isArg1bitStreamType =
            arg1DType instanceof RfPredefinedScalarType || arg1DType.isPackedBitStream();

        boolean isArg2bitStreamType =
            arg2DType instanceof RfPredefinedScalarType
                || "literal_string".equals(arg2DType.getName()) || arg2DType.isPackedBitStream();

        // Scalar or packed targets accept scalar, packed or string-literal operands, except that a
        // string target rejects real and chandle operands, which fall through to the later checks.
        if (isArg1bitStreamType
            && isArg2bitStreamType
            && !(arg1DType instanceof RfStringType
            && (arg2DType instanceof RfRealScalarType
            || arg2DType == RfPredefinedScalarType.CHANDLE))
            )
        {

          return null;
        }

        if (arg1DType instanceof RfCovercross.QueueType
            || arg2DType instanceof RfCovercross.QueueType)
        {
          return null;
        }

        boolean lastDimensionsSameConstraints = false;
        boolean verilogLikeCheckActive = false;

        if (arg1DType instanceof RfListType && arg2DType instanceof RfListType) {

          ISDataType arg1ListElemType = arg1Type.getCachedListBaseElementType();
          ISDataType arg2ListElemType = arg2Type.getCachedListBaseElementType();

          // Only the base element types of the two lists are compared, and both must be defined;
          // dimension counts are left to the later width comparison.
          boolean isCompatibleFirstDimension =
              arg1ListElemType != null && SDataUtils.getUndefinedDataType(arg1ListElemType) == null &&
                  arg2ListElemType != null && SDataUtils.getUndefinedDataType(arg2ListElemType) == null &&
                  arg1ListElemType.getType().equals(arg2ListElemType.getType());

          lastDimensionsSameConstraints = isCompatibleFirstDimension;
          verilogLikeCheckActive = true;
        }

        ELWidthCheckContext elContext = (context != null) ? context.getWidthCheckContext() : null;

        // A bitstream cast needs both sides to be bitstream types, and the target must be neither
        // an associative array nor a class.
        boolean isBitstreamCast = !RfListType.isAssociativeArray(arg1DType)
            && !(arg1DType instanceof RfClass)
            && arg1DType.isBitStream()
            && arg2DType.isBitStream();

        // A cast is illegal here unless both are lists with the same base element type, or it is a
        // bitstream cast. Since lastDimensionsSameConstraints is false in this branch, the list
        // case always takes the first report, with choice 1 ("element types").
        if (!lastDimensionsSameConstraints && !isBitstreamCast) {
          String operandPath = SDataUtils.getVariableName(
              arg2Value, hiOperands != null && !hiOperands.isEmpty() ? hiOperands.get(0) : null
          );

          String arg1TypeName = arg1Type.getName(configInfo.isWidthCheckActive());
          String arg2TypeName = arg2Type.getName(configInfo.isWidthCheckActive());

          String sizeText = (context != null ? context.getWidthCheckText() : "");
          Map<String, Object> tokenMap = createElementPathMap(sizeText);

          if (!lastDimensionsSameConstraints && verilogLikeCheckActive) {
            reportError(configInfo, actL2RAssociativity, operatorInfo,
                getMessageTemplate(UndefinedOperatorMessageInfoKind.ARRAYS), tokenMap,
                operandPath, arg2TypeName, arg1TypeName, 1
            );
          } else if (!isBitstreamCast) {
            if (!arg1DType.isBitStream()) {
              reportError(configInfo, actL2RAssociativity, operatorInfo,
                  getMessageTemplate(UndefinedOperatorMessageInfoKind.NON_BIT_STREAM_CAST), tokenMap,
                  operandPath, arg2TypeName, arg1TypeName, 0
              );
            } else {
              reportError(configInfo, actL2RAssociativity, operatorInfo,
                  getMessageTemplate(UndefinedOperatorMessageInfoKind.NON_BIT_STREAM_CAST), tokenMap,
                  operandPath, arg2TypeName, arg1TypeName, 1
              );
            }
          } else {
            reportError(configInfo, actL2RAssociativity, operatorInfo,
                getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO), tokenMap,
                operandPath, arg2TypeName, arg1TypeName
            );
          }

          return SDataAbstracts.ILLEGAL;
        } else {
          boolean checkText = true;

          // A string target, or a missing width-check context, accepts the cast without comparing
          // sizes.
          if (arg1DType instanceof RfStringType) {
            return null;
          } else if (elContext == null) {

            return null;
          } else {

            // Evaluate the widths of both operands and compare them
            IRfNamedElement scopeObj = operatorInfo.getScope();

            IHidEvaluator evaluator = elContext.getEvaluator(scopeObj, checkText);
            IHidEvaluationGuardian evaluationGuardian = ELUtils.createHidEvaluationGuardian(
                ELConstants.EvalExceptionZone.TYPE_MATCHING, scopeObj, null, true, elContext.getManager()
            );

            // The left-hand value of the operator is the cast target and the first right-hand
            // value is the operand; their sizes are compared in bits.
            IHidObject hLSize = operatorInfo.getOperator().getLHValue();
            IHidObject hRsize = operatorInfo.getOperator().getFirstRHValue();

            IELParamValue lSize = XUtils.getSelectProxy(
                ELUtils.evaluateHidObjectForSize(hLSize, evaluator, scopeObj, evaluationGuardian)
            );

            // Any size that cannot be evaluated (empty value, null or undefined number, negative
            // width) ends the check with no error, so only two fully known widths can produce a
            // mismatch.
            if (ELUtils.isEmptyParamValue(lSize)) {
              return null;
            }

            DVTNumber lSizeN = lSize.getNumberValue();

            if (DVTNumber.isNullOrUndefined(lSizeN)) {
              return null;
            }

            // A struct or array whose own size evaluates negative cannot be compared, so the check
            // is dropped rather than reporting a false mismatch.
            if (lSizeN instanceof DVTUnpackedStruct) {
              if (DVTNumber.isNegative(((DVTUnpackedStruct) lSizeN).getContext().getSize())) {
                return null;
              }
            } else if (lSizeN instanceof DVTUnpackedArray) {
              if (DVTNumber.isNegative(((DVTUnpackedArray) lSizeN).getContext().getSize())) {
                return null;
              }
            }

            int lSizeInt = lSizeN.width();

            if (DVTNumber.isNegative(lSizeInt)) {
              return null;
            }

            IELParamValue rSize = XUtils.getSelectProxy(
                ELUtils.evaluateHidObjectForSize(hRsize, evaluator, scopeObj, evaluationGuardian)
            );
            if (ELUtils.isEmptyParamValue(rSize)) {
              return null;
            }

            DVTNumber rSizeN = rSize.getNumberValue();

            if (DVTNumber.isNullOrUndefined(rSizeN)) {
              return null;
            }

            if (rSizeN instanceof DVTUnpackedStruct) {
              if (DVTNumber.isNegative(((DVTUnpackedStruct) rSizeN).getContext().getSize())) {
                return null;
              }
            } else if (rSizeN instanceof DVTUnpackedArray) {
              if (DVTNumber.isNegative(((DVTUnpackedArray) rSizeN).getContext().getSize())) {
                return null;
              }
            }

            int rSizeInt = rSizeN.width();
            if (DVTNumber.isNegative(rSizeInt)) {
              return null;
            }

            // A width mismatch is reported with the ARRAYS template and choice 0, so the message
            // reads "incompatible dimensions", for example a 16-bit target cast from an 8-bit
            // operand.
            if (lSizeInt != rSizeInt) {
              String operandPath = SDataUtils.getVariableName(arg2Value,
                  hiOperands != null && !hiOperands.isEmpty() ? hiOperands.get(0) : null
              );

              String arg1TypeName = arg1Type.getName(configInfo.isWidthCheckActive());
              String arg2TypeName = arg2Type.getName(configInfo.isWidthCheckActive());

              Map<String, Object> tokenMap = createElementPathMap(
                  context != null ? context.getWidthCheckText() : ""
              );

              reportError(configInfo, actL2RAssociativity, operatorInfo,
                  getMessageTemplate(UndefinedOperatorMessageInfoKind.ARRAYS), tokenMap,
                  operandPath, arg2TypeName, arg1TypeName, 0
              );
              return SDataAbstracts.ILLEGAL;
            } else {
              return null;
            }
          }
        }
      }

      // Reached only when the operand is not a variable, for instance a type name used where an
      // expression is expected.
      reportError(configInfo, actL2RAssociativity, operatorInfo,
          "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable", null,
          SDataUtils.getDataType(arg2Value).getName(configInfo.isWidthCheckActive()));
      return SDataAbstracts.ILLEGAL;
    }

    @Override
    public ISDataAbstract evaluate(ConfigInfo info, boolean actL2RAssociativity,
        OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
      ISDataType resType = evaluateType(info, actL2RAssociativity, operatorInfo, operands, context);
      if (resType != null) {
        return resType;
      } else {

        ISDataAbstract arg1Value = operands.get(0);
        ISDataAbstract arg2Value = operands.get(1);

        ISDataType arg1Type = SDataUtils.getDataType(arg1Value);
        ISDataType arg2Type = SDataUtils.getDataType(arg2Value);
        SDataVariable arg2Variable = SDataUtils.getVariable(arg2Value);
        boolean isConst =
            arg2Variable != null && arg2Variable.isFinal;

        // The operand type is copied before its sign is changed, so the operand's own type is left
        // unchanged; the result stays const when the operand variable is final.
        if (arg1Type == STransformer.SIGNED && arg2Type instanceof SDataType) {

          ISDataType clone = arg2Type.copy(false);
          clone.setSign(1);
          return SDataVariable.of(clone, isConst);
        } else if (arg1Type == STransformer.UNSIGNED && arg2Type instanceof SDataType) {

          ISDataType clone = arg2Type.copy(false);
          clone.setSign(0);
          return SDataVariable.of(clone, isConst);
        } else if (arg1Type == STransformer.CONST && arg2Type instanceof SDataType) {
          return SDataVariable.of(arg2Type, true);
        } else {
          // Any other successful cast yields a non-const variable of the target type.
          return SDataVariable.of(
              SDataUtils.getDataType(arg1Value),
              false
          );
        }

      }
    }
  }

}
