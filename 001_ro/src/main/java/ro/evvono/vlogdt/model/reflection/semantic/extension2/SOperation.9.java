package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import java.util.List;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * Holds shared, stateless operation instances used to type-check SystemVerilog operators; each
 * static field is a singleton for one operation kind.
 */
public abstract class SOperation {

  public static final Arithmetic arithmetic = new Arithmetic();
  public static final Modulo modulo = new Modulo();
  public static final Relational relational = new Relational();
  public static final Assignment assignment = new Assignment();
  public static final ArgumentValue argumentValue = new ArgumentValue();
  public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
  public static final InsideSet insideSet = new InsideSet();

  private static class Assignment extends Equality {

  }

  /**
   * Assignment-like operations whose messages name a source expression and a target element and
   * describe direction-aware mismatches.
   */
  protected static abstract class Association extends Assignment {

    @Override
    protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {
      // Each template takes {0} source type, {1} port description, {2} source name, {3} target
      // type; {4} selects the choice text and must match the indices used by the caller.
      switch (messageInfoKind) {
        case PACKED_UNPACKED:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(cannot assign a{4,choice,0# packed|1#n unpacked} type to a{4,choice,0#n unpacked|1# packed} type)";
        case SIGN_STATE:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(cannot assign a" +
              "{4,choice,0# signed|1#n unsigned|2# 2-state|3# 4-state}" +
              " type to a" +
              "{4,choice,0#n unsigned|1# signed|2# 4-state|3# 2-state}" +
              " type" +
              ")";
        case ARRAYS:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(arrays have incompatible " +
              "{4,choice,0#dimensions" +
              "|1#packed dimensions" +
              "|2#unpacked dimensions" +
              "|3#element types" +
              "|4#element type signing" +
              "|5#2-state/4-state element types" +
              "}" +
              ")";
        case CLASSES:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(class types are not assignment compatible)";
        case GENERIC_INTERFACE:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}''";
        default:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}''";
      }
    }

    @Override
    protected String truncationMessage(HidOperator operator) {
      return "WIDTH_MISMATCH_TRUNCATION: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String paddingMessage(HidOperator operator) {
      return "WIDTH_MISMATCH_PADDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String roundingMessage(HidOperator operator) {
      return "WIDTH_MISMATCH_ROUNDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected void reportUndefinedOperatorKind(ConfigInfo configInfo,
        boolean checkCancelled,
        UndefinedOperatorMessageInfoKind messageInfoKind,
        OperatorInfo operatorInfo,
        ISDataAbstract leftDa,
        ISDataType leftType,
        ISDataAbstract rightDa,
        ISDataType rightType,
        boolean lhsEval,
        String checkerPath,
        int leftSize,
        int rightSize) {
      // The XOR flips the direction for operators with an output direction: when lhsEval is false
      // and the operator has an output direction, the left operand is the source and the right the
      // target.
      boolean leftToRightEval = lhsEval ^ operatorInfo.hasOutputDirection();
      ISDataType targetType = leftToRightEval ? rightType : leftType;
      ISDataType sourceType = leftToRightEval ? leftType : rightType;
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftToRightEval ? rightDa : leftDa);
      String sourceName = SDataUtils.getVariableName(leftToRightEval ? rightDa : leftDa, null);
      String messageTemplate = getMessageTemplate(messageInfoKind);
      int sourceSize = leftToRightEval ? leftSize : rightSize;
      // sourceSize is passed as argument {4} and picks the choice branch in the template.
      reportError(configInfo, checkCancelled, operatorInfo,
          messageTemplate,
          createElementPathMap(checkerPath),
          sourceType.getName(configInfo.isWidthCheckActive()),
          describePortType(targetElement),
          sourceName,
          targetType.getName(configInfo.isWidthCheckActive()),
          sourceSize
      );
    }

    @Override
    protected void reportUndefinedOperator(ConfigInfo configInfo,
        boolean checkCancelled,
        OperatorInfo operatorInfo,
        ISDataAbstract leftDa,
        ISDataType leftType,
        ISDataAbstract rightDa,
        ISDataType rightType,
        boolean lhsEval,
        String checkerPath) {
      boolean leftToRightEval = lhsEval ^ operatorInfo.hasOutputDirection();
      ISDataType targetType = leftToRightEval ? rightType : leftType;
      ISDataType sourceType = leftToRightEval ? leftType : rightType;
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftToRightEval ? rightDa : leftDa);
      String sourceName = SDataUtils.getVariableName(leftToRightEval ? rightDa : leftDa, null);
      SDataTypeCategory categoryTarget = SDataAbstracts.getOperandCategory(targetType);
      // Generic interface targets use the shorter template, which has no target type.
      String messageTemplate = getMessageTemplate(SDataTypeCategory.GENERIC_INTERFACE.equals(categoryTarget) ?
          UndefinedOperatorMessageInfoKind.GENERIC_INTERFACE
          : UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO
      );
      reportError(configInfo, checkCancelled, operatorInfo,
          messageTemplate,
          createElementPathMap(checkerPath),
          sourceType.getName(configInfo.isWidthCheckActive()),
          describePortType(targetElement),
          sourceName,
          targetType.getName(configInfo.isWidthCheckActive())
      );
    }

    @Override
    protected void reportUndefinedOperatorArgs(ConfigInfo configInfo,
        boolean checkCancelled,
        OperatorInfo operatorInfo,
        ISDataAbstract leftDa,
        ISDataType leftType,
        ISDataAbstract rightDa,
        ISDataType rightType,
        boolean lhsEval,
        String checkerPath) {
      boolean leftToRightEval = lhsEval ^ operatorInfo.hasOutputDirection();
      ISDataType targetType = leftToRightEval ? rightType : leftType;
      ISDataType sourceType = leftToRightEval ? leftType : rightType;
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftToRightEval ? rightDa : leftDa);
      String sourceName = SDataUtils.getVariableName(leftToRightEval ? rightDa : leftDa, null);
      addMessage(configInfo, checkCancelled, operatorInfo,
          getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO),
          createElementPathMap(checkerPath),
          new Object[]{
              sourceType.getName(configInfo.isWidthCheckActive()),
              describePortType(targetElement),
              sourceName,
              targetType.getName(configInfo.isWidthCheckActive())
          }
      );
    }
  }

  /**
   * Checks connections between ports and expressions, adding port-direction rules for inout and
   * output ports.
   */
  protected static class PortConnection extends Association {

    @Override
    protected String describePort(IRfNamedElement element) {
      if (element instanceof RfPort) {
        RfPort port = (RfPort) element;
        if (port.isOutput())
          return "output port";
        if (port.isInout())
          return "inout port";
        if (port.isRef())
          return "ref port";
      }
      return "port";
    }

    @Override
    protected String describePortType(IRfNamedElement element) {
      if (element instanceof RfPort) {
        RfPort port = (RfPort) element;
        // Interface and generic interface ports are always described as "interface port", whatever
        // their ref state.
        if (port.isGenericInterfacePort() || port.isInterfacePort())
          return "interface port";
      }
      return (element instanceof RfField && ((RfField) element).isRef() ? "ref " : "") + "port";
    }

    @Override
    protected String truncationMessage(HidOperator operator) {
      // Width mismatches on implicitly declared signals use their own message id in place of the
      // usual truncation, padding or rounding id.
      return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ?
          "WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" :
          "WIDTH_MISMATCH_TRUNCATION: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String paddingMessage(HidOperator operator) {
      return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ?
          "WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" :
          "WIDTH_MISMATCH_PADDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String roundingMessage(HidOperator operator) {
      return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ?
          "WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" :
          "WIDTH_MISMATCH_ROUNDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    public ISDataType resolveEqualityType(ConfigInfo configInfo, boolean checkCancelled, boolean lhsEval, OperatorInfo operatorInfo, List<ISDataAbstract> aList, SContext context) {
      // a non-null result of the inherited check is returned as is
      ISDataType type = super.resolveEqualityType(configInfo, checkCancelled, lhsEval, operatorInfo, aList, context);
      // A non-null result from the inherited check is returned unchanged, so the event rule below
      // only runs when the inherited check has no result.
      if (type != null) {
        return type;
      }

      ISDataAbstract leftDa = aList.get(0);
      ISDataType leftType = SDataUtils.getDataType(leftDa);
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftDa);
      ISDataAbstract rightDa = aList.get(1);
      ISDataType rightType = SDataUtils.getDataType(rightDa);
      HidOperator hidOp = operatorInfo.getOperator();
      if (targetElement != null) {
        // Elements declared inside a checker are exempt from the event-expression rule.
        if (!(targetElement.getEnclosingScope() instanceof RfChecker)) {
          SDataTypeCategory categoryTarget = SDataAbstracts.getOperandCategory(leftType);
          SDataTypeCategory categorySource = SDataAbstracts.getOperandCategory(rightType);
          if (categoryTarget == SDataTypeCategory.EVENT &&
              categorySource == SDataTypeCategory.EVENT) {

            IHidObject rightHid = hidOp.getFirstRHValue();
            // Connecting an event to an event variable is allowed, but an operator expression
            // producing the event is rejected.
            if (HidUtils.isOperator(rightHid)) {
              reportError(configInfo, checkCancelled, operatorInfo, "ILLEGAL_ASSIGNMENT: " +
                      "Illegal assignment of {0} ''{1}'' to {2} ''{3}''",
                  null, "event expression",
                  SDataUtils.getVariableName(rightDa, rightHid),
                  "event " + describePortType(targetElement),
                  targetElement.getName());
              return SDataAbstracts.ILLEGAL;
            }
          }
        }
      }
      return null;
    }

    @Override
    protected ISDataType evaluateType(ConfigInfo configInfo, boolean checkCancelled, OperatorInfo operatorInfo, List<ISDataAbstract> aList, SContext context) {
      // Port connections are always binary; any other operand count is illegal without a message.
      if (aList.size() != 2) {
        return SDataAbstracts.ILLEGAL;
      }
      // With an output direction the right operand is the source and the left the target.
      boolean lhsEval = operatorInfo.hasOutputDirection();
      // operands evaluated inside a nested context
      if (context != null && context.getDepth() > 0) {
        ISDataAbstract srcDa = lhsEval ? aList.get(1) : aList.get(0);
        ISDataAbstract trgDa = lhsEval ? aList.get(0) : aList.get(1);
        ISDataType srcType = SDataUtils.getDataType(srcDa);
        ISDataType trgType = SDataUtils.getDataType(trgDa);
        SDataTypeCategory srcCategory = SDataAbstracts.getOperandCategory(srcType);
        SDataTypeCategory trgCategory = SDataAbstracts.getOperandCategory(trgType);
        // A packed array target accepts any numeric or packed source at depth, and width is left
        // to the port checks.
        if (trgCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED) {
          if (srcCategory == SDataTypeCategory.NUMERIC ||
              srcCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED ||
              srcCategory == SDataTypeCategory.UNION_PACKED ||
              srcCategory == SDataTypeCategory.STRUCT_PACKED) {
            typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
            // Returning null means the connection is accepted without a resulting type.
            return null;
          }
        } else if (trgCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
          // Unpacked dimensions not yet consumed by the nested context; e.g. a target with 3
          // unpacked dimensions at depth 1 leaves 2, and any array source is accepted. A negative
          // difference means the context went deeper than the target has dimensions.
          int depthDiff = trgType.getNofUnpackedDimensions() - context.getDepth();
          if (depthDiff > 0) {
            if (srcCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED ||
                srcCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED) {
              typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
              return null;
            }
            reportUndefinedOperator(configInfo, checkCancelled, operatorInfo, srcDa, srcType, trgDa, trgType, lhsEval, context.getWidthCheckText());
            return SDataAbstracts.ILLEGAL;
          } else if (depthDiff < 0) {
            reportUndefinedOperator(configInfo, checkCancelled, operatorInfo, srcDa, srcType, trgDa, trgType, lhsEval, context.getWidthCheckText());
            return SDataAbstracts.ILLEGAL;
          }
          // At exactly matching depth the source is compared against the target's base element
          // type, checked in both directions, with cancellation off so the trial checks report
          // nothing.
          ISDataType innerTrgType = trgType.getCachedListBaseElementType();
          SDataTypeCategory innerCategory = SDataAbstracts.getOperandCategory(innerTrgType);
          if (innerCategory != SDataTypeCategory.UNKNOWN) {
            IRfNamedElement element = SDataUtils.getVariableElement(trgDa);
            // Passing false for checkCancelled keeps this probe silent; only the final
            // typeOfOperands or the inherited evaluation may report.
            boolean illSrc = SDataUtils.isIllegalDataType(
                checkOperandTypes(configInfo, false, operatorInfo, srcDa, srcCategory,
                    null, innerTrgType, innerCategory, element, false, null));
            if (!illSrc) {
              boolean illTrg = SDataUtils.isIllegalDataType(
                  checkOperandTypes(configInfo, false, operatorInfo, innerTrgType, innerCategory,
                      element, srcDa, srcCategory, null, true, null));
              if (!illTrg) {
                typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
                return null;
              }
            }
          }
        }
      }
      // Port-direction checks always run before the inherited evaluation.
      typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
      return super.evaluateType(configInfo, checkCancelled, operatorInfo, aList, context);
    }

    /**
     * Reports port-direction violations for the connected expression; it returns early when the
     * connected value is not a plain hid.
     */
    private void typeOfOperands(ConfigInfo configInfo, boolean checkCancelled, OperatorInfo operatorInfo, List<ISDataAbstract> aList) {
      IHidObject rhObject = operatorInfo.getOperator().getFirstRHValue();
      IHidObject hidLhs = rhObject;
      if (HidUtils.isHidAccess(rhObject)) {
        rhObject = ((HidAccess) rhObject).getParentHid();
      }
      if (!HidUtils.isHid(rhObject)) {
        return;
      }
      Hid hidRhs = (Hid) rhObject;
      ISDataAbstract portDa = operatorInfo.hasOutputDirection() ? aList.get(1) : aList.get(0);
      IRfNamedElement targetElement = SDataUtils.getVariableElement(portDa);
      // An inout port must connect to a net: the connected expression is followed to its final
      // element, and only a non-net RfField is reported.
      if (targetElement instanceof RfPort && ((RfPort) targetElement).isInout()) {
        // A hierarchical reference starts at its ancestor hid and is walked down through instance,
        // instance-holder and interface-port accesses to the element actually connected.
        if (hidRhs.getParentHid() != null) {
          Hid tmpHid = hidRhs.getAncestorHid();
          {
            IRfNamedElement element = tmpHid.getElement();
            // walk down through instances and blocks to the connected element
            if (element instanceof IRfInstanceElement ||
                element instanceof RfInstanceHolder ||
                element instanceof RfPort && ((RfPort) element).isInterfacePort()) {
              do {
                HidAccess srcAccess = tmpHid.getFirstAccess();
                // A missing access clears tmpHid, so the source becomes null and no inout error is
                // raised.
                if (srcAccess == null) {
                  tmpHid = null;
                  break;
                }
                tmpHid = srcAccess.getFirstHid();
                // A null hid ends the walk and leaves tmpHid null, so again nothing is reported.
                if (tmpHid == null) {
                  break;
                }
                element = tmpHid.getElement();
              } while (element instanceof IRfInstanceElement ||
                  element instanceof IRfBlockElement
              );
            }
          }
          hidRhs = tmpHid;
        }
        IRfNamedElement source = hidRhs != null ? hidRhs.getElement() : null;
        // Empty branch on purpose: non-fields and nets are allowed on an inout port.
        if (!(source instanceof RfField) || ((RfField) source).isNet()) {
          // OK
        } else {
          IRfScopeElement enclosingScope = targetElement.getEnclosingScope();
          String scopeName = DesignUtils.getDesignKindInstanceText(enclosingScope);
          reportError(configInfo, checkCancelled, operatorInfo,
              "PORT_CONNECTION: Inout port ''{0}'' of {1} ''{2}'' connected to variable ''{3}''",
              null,
              targetElement.getName(),
              scopeName,
              enclosingScope.getName(),
              SDataUtils.getVariableName(null, hidLhs));
        }
      } else if (targetElement instanceof RfPort &&
          ((RfPort) targetElement).isOutput()) {
        // hidRhs is not null on this branch; the null case returned at the isHid check above.
        final IRfNamedElement source = hidRhs.getElement();
        DataType dataType = source instanceof IRfAssociatedType ? ((IRfAssociatedType) source).getDataType() : null;
        // A reg connected to an output port is a message added without being reported as an error,
        // unlike the input-port case below.
        if (dataType != null && "reg".equals(dataType.getType())) {
          IRfScopeElement enclosingScope = targetElement.getEnclosingScope();
          String scopeName = DesignUtils.getDesignKindInstanceText(enclosingScope);
          addMessage(configInfo, checkCancelled, operatorInfo,
              "PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to ''{3}'' of ''reg'' data type",
              null,
              targetElement.getName(),
              scopeName,
              enclosingScope.getName(),
              SDataUtils.getVariableName(null, hidLhs));
        } else {
          if (!(source instanceof RfPort && ((RfPort) source).isInput()))
            return;
          // Only a bare input-port reference is reported; any access on it, such as a select,
          // skips the check.
          if (hidRhs.getParentAccess() != null)
            return;
          // source is input port
          if (targetElement instanceof RfPort) {
            RfPort rfPort = (RfPort) targetElement;
            // A user-defined net type on either port suppresses the output-to-input report.
            if (rfPort.hasUserDefinedNetType(false)) {
              return;
            }
          }
          if (source instanceof RfPort) {
            RfPort rfPort = (RfPort) source;
            if (rfPort.hasUserDefinedNetType(false)) {
              return;
            }
          }
          IRfScopeElement targetElementScope = targetElement.getEnclosingScope();
          IRfScopeElement sourceElementScope = source.getEnclosingScope();
          String targetScopeName = DesignUtils.getDesignKindInstanceText(targetElementScope);
          String sourceScopeName = DesignUtils.getDesignKindInstanceText(sourceElementScope);
          reportError(configInfo, checkCancelled, operatorInfo,
              "PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to input port ''{3}'' of {4} ''{5}''",
              null,
              targetElement.getName(),
              targetScopeName,
              targetElementScope.getName(),
              SDataUtils.getVariableName(null, rhObject),
              sourceScopeName,
              sourceElementScope.getName());
        }
      }
    }
  }

  /**
   * Checks function or task argument values against formal arguments.
   */
  protected static class ArgumentValue extends Association {

    @Override
    public ISDataType resolveEqualityType(ConfigInfo configInfo, boolean checkCancelled, boolean lhsEval, OperatorInfo operatorInfo, List<ISDataAbstract> aList, SContext context) {
      // a non-null result of the inherited check is returned as is
      ISDataType type = super.resolveEqualityType(configInfo, checkCancelled, lhsEval, operatorInfo, aList, context);
      if (type != null) {
        return type;
      }
      ISDataAbstract leftDa = aList.get(0);
      ISDataType leftType = SDataUtils.getDataType(leftDa);
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftDa);
      ISDataAbstract rightDa = aList.get(1);
      ISDataType rightType = SDataUtils.getDataType(rightDa);
      HidOperator hidOp = operatorInfo.getOperator();
      if (targetElement != null) {
        // The event-expression rule applies only to arguments whose formal belongs to an
        // RfFunction.
        if (targetElement.getEnclosingScope() instanceof RfFunction) {
          SDataTypeCategory categoryTarget = SDataAbstracts.getOperandCategory(leftType);
          SDataTypeCategory categorySource = SDataAbstracts.getOperandCategory(rightType);
          if (categoryTarget == SDataTypeCategory.EVENT &&
              categorySource == SDataTypeCategory.EVENT) {

            IHidObject rightHid = hidOp.getFirstRHValue();
            if (HidUtils.isOperator(rightHid)) {
              reportError(configInfo, checkCancelled, operatorInfo, "ILLEGAL_ASSIGNMENT: " +
                      "Illegal assignment of {0} ''{1}'' to {2} ''{3}''",
                  null, "event expression",
                  SDataUtils.getVariableName(rightDa, rightHid),
                  "event " + describePortType(targetElement),
                  targetElement.getName());
              return SDataAbstracts.ILLEGAL;
            }
          }
        }
      }
      return null;
    }
  }
}
