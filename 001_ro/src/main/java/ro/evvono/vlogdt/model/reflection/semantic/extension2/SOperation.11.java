package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.List;
import java.util.Map;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Contains information required for processing expressions
 *
 */
public abstract class SOperation {
  /**
   * These are shared singleton instances.
   */
  public static final Arithmetic arithmetic = new Arithmetic();
  public static final SOperation.Modulo modulo = new SOperation.Modulo();
  public static final Relational relational = new Relational();
  public static final Assignment assignment = new Assignment();
  public static final BinAssignment binAssignment = new BinAssignment();
  public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
  public static final InsideSet insideSet = new InsideSet();
  /**
   * checks for element assignment pattern
   */
  private static class AssignmentPatternElement extends SOperation.Assignment {
	  @Override
	  protected void reportUndefinedOperator(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, ISDataAbstract lhValue, ISDataType lhDataType, ISDataAbstract rhValue, ISDataType rhDataType, boolean directionOrDerefencing, String message)  {
		  // When directionOrDerefencing is set, the two sides are swapped so that the message
		  // always lists the target type first. For a KEY check the variable name comes from the
		  // left-hand value; for a VALUE check it comes from the right-hand value. Any other kind
		  // uses only the two type names.
		  ISDataType firstType = directionOrDerefencing ? rhDataType : lhDataType;
		  ISDataType secondType = directionOrDerefencing ? lhDataType : rhDataType;
		  ISDataAbstract firstValue = directionOrDerefencing ? rhValue : lhValue;
		  ISDataAbstract secondValue = directionOrDerefencing ? lhValue : rhValue;
		  String messageTemplate = getIllegalAssignmentMessage(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO, operatorInfo.getAssignmentPatternElementCheckKind());
		  Map<String, Object> errorPathMap = createElementPathMap(message);
		  
		  switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
		  case KEY:
			addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.getNameStyle()),
						SDataUtils.getVariableName(firstValue, operatorInfo.getOperator().getLHValue()),
						secondType.getName(config.getNameStyle())
					);
			break;
				
		  case VALUE:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.getNameStyle()),
						SDataUtils.getVariableName(secondValue, operatorInfo.getOperator().getFirstRHValue()),
						secondType.getName(config.getNameStyle())
					);
				break;
	
		  default:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.getNameStyle()),
						secondType.getName(config.getNameStyle())
					);
		  }
	  }
	  
	  @Override
	  protected void reportUndefinedOperatorKind(ConfigInfo config, boolean strictStandard, UndefinedOperatorMessageInfoKind messageInfoKind, OperatorInfo operatorInfo, ISDataAbstract lhValue, ISDataType lhDataType, ISDataAbstract rhValue, ISDataType rhDataType,
		  boolean directionOrDerefencing, String message, int lhPackedDimensions, int rhPackedDimensions)
	  {
		  ISDataType firstType = directionOrDerefencing ? rhDataType : lhDataType;
		  ISDataType secondType = directionOrDerefencing ? lhDataType : rhDataType;
		  ISDataAbstract firstValue = directionOrDerefencing ? rhValue : lhValue;
		  ISDataAbstract secondValue = directionOrDerefencing ? lhValue : rhValue;
		  String messageTemplate = getIllegalAssignmentMessage(messageInfoKind, operatorInfo.getAssignmentPatternElementCheckKind());
		  // The packed-dimension count is taken from the side opposite the swapped first type, so
		  // it still matches the value being assigned.
		  int packedDimensions = directionOrDerefencing ? lhPackedDimensions : rhPackedDimensions;
		  Map<String, Object> errorPathMap = createElementPathMap(message);
		  
		  switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
		  case KEY:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.getNameStyle()),
						SDataUtils.getVariableName(firstValue, operatorInfo.getOperator().getLHValue()),
						secondType.getName(config.getNameStyle()),
						packedDimensions
					);
			break;
				
		  case VALUE:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.getNameStyle()),
						SDataUtils.getVariableName(secondValue, operatorInfo.getOperator().getFirstRHValue()),
						secondType.getName(config.getNameStyle()),
						packedDimensions
					);
				break;
	
		  default:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.getNameStyle()),
						secondType.getName(config.getNameStyle()),
						packedDimensions
					);
		  }
	  
	  }
	  
	  @Override
	  protected void reportUndefinedOperatorArgs(ConfigInfo config, boolean strictStandard,
		      OperatorInfo operatorInfo, ISDataAbstract lhValue, ISDataType lhDataType,
		      ISDataAbstract rhValue, ISDataType rhDataType, boolean directionOrDerefencing, String message) 
	  {
		  ISDataType firstType = directionOrDerefencing ? rhDataType : lhDataType;
		  ISDataType secondType = directionOrDerefencing ? lhDataType : rhDataType;
		  // Unlike the other two reports, this one uses the generic template and not the
		  // element-specific illegal-assignment message.
		  String messageTemplate = getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO);
		  Map<String, Object> errorPathMap = createElementPathMap(message);
		  reportMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
				  new Object[] {
					firstType.getName(config.getNameStyle()),
					secondType.getName(config.getNameStyle())
				  });
	  }
	  
  }
	
	/**
	 * checks assignment in return statement
	 */
	private static class Return extends SOperation.Assignment {
		
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			// Exactly two arguments are expected: the function's return type at index 0 and the
			// returned value at index 1. Any other count is ILLEGAL and produces no message.
			if (args.size() != 2)
				return SDataAbstracts.ILLEGAL;
			RfFunction function = operatorInfo.getScope(RfFunction.class);
			// A return that has no enclosing RfFunction is not checked here.
			if (function == null)
				return null;
			ISDataType funcType = SDataUtils.getDataType(args.get(0));
			
			ISDataAbstract rhValue = args.get(1);
			// The VOID_IMPLICIT variable marks a bare return with no value. It is accepted only in
			// a constructor, a randsequence production or a void function; anywhere else it is
			// reported with the expected return type.
			if (rhValue instanceof SDataVariable && STransformer.VOID_IMPLICIT.equals(((SDataVariable) rhValue).getVariable())) {
				if (function.isConstructor() || function.isProduction() || funcType == STransformer.VOID_DATA_TYPE)
					return null;
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_EMPTY_RETURN: Empty return not allowed in non-void function, expecting ''{0}''",
						null,
						funcType.getName(config.getNameStyle()));
				return SDataAbstracts.ILLEGAL;
			}

            // The value-return checks run in a fixed order: task, then constructor, then
            // production, then void function. Only the first rule that matches is reported, and
            // ILLEGAL is returned.
            if (function.isTask()) {
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_VALUE_RETURN: Value return not allowed in task", null);
				return SDataAbstracts.ILLEGAL;
			}

            if (function.isConstructor()) {
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_VALUE_RETURN: Value return not allowed in constructor", null);
				return SDataAbstracts.ILLEGAL;
			}
            if(function.isProduction()) {
				addMessage(config, strictStandard, operatorInfo,
				        "ILLEGAL_VALUE_RETURN: Value return not allowed in randsequence production", null);
				return SDataAbstracts.ILLEGAL;
            }

			if (funcType == STransformer.VOID_DATA_TYPE) {
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_VALUE_RETURN: Value return not allowed in void function", null);
				return SDataAbstracts.ILLEGAL;
			}

			if (context != null && context.hasWidthCheckContext()) {
				// replace the operator with a stand-in operator whose left-hand value is the function
				
				HidOperator rfOperator = operatorInfo.getOperator();
				HidOperatorOccurrence rfOperatorOccurrence = rfOperator.getOccurrence();
				HidOccurrence standInHidOcurrence = new HidOccurrence(
						rfOperatorOccurrence.getOffset(),
						rfOperatorOccurrence.getVirtualOffset(),
						rfOperatorOccurrence.getLine(),
						0L,
						null
						);
				var standInHid = STransformer.makeStandInHid(function.getName(), function, standInHidOcurrence, 0L);
				
				RfHidOperator standInOperator = STransformer.makeStandInOperator(
						standInHid,
						OptimizedUtils.listContainerCreate(rfOperator.getRHValues(), false),
						IHidOperatorConstants.OperatorType.NO_TYPE.id,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
						rfOperator.getOperatorText(),
						rfOperator.getOccurrence(),
						rfOperator.getQualifiers());
				
				operatorInfo = new OperatorInfo(
						standInOperator,
						context.operatorInfo.getParserPath(),
						context.operatorInfo.getScope(),
						context.operatorInfo.hasOutputDirection());
			}			

			return resolveEqualityType(config, strictStandard, false, operatorInfo, args, context);
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard, operatorInfo, args, context);
			if (result != null)
				return result;
			// A null type means the return was accepted, so the function's own return value is the
			// result.
			return args.get(0);
		}

		@Override
		protected String getPaddingMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_PADDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
		}

		@Override
		protected String getTruncationMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_TRUNCATION: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
		}

		@Override
		protected String getRoundingMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_ROUNDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
		}

		@Override	
		protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {
			switch (messageInfoKind) {
			case PACKED_UNPACKED:
				// The choice index {2} selects the wording. For PACKED_UNPACKED, 0 reads "a packed
				// type to an unpacked type" and 1 reads the reverse. For ARRAYS, the values 0 to 5
				// pick which array property differs.
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (cannot assign a{2,choice,0# packed|1#n unpacked} type to a{2,choice,0#n unpacked|1# packed} type)";
			case ARRAYS:
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (arrays have incompatible {2,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
			case CLASSES:
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (class types are not assignment compatible)";
			default:
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}''";
			}
		}
	}

	/**
	 * checks continue statement in loop production and randsequence
	 */
	private static class Continue extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			IRfScopeElement scope = operatorInfo.getScope();
			if (scope == null)
				return null;
			boolean foundLoop = false;
			boolean foundProduction = false;
			boolean foundForkJoin = false;
			IRfScopeElement currentScope = scope;
			// The walk goes outward from the innermost scope and stops at the first production
			// function or loop block. It also ends once a scope is no longer an IRfNamedElement,
			// so the outermost unnamed scope is still checked but nothing beyond it.
			do {
                if(currentScope instanceof RfFunction) {
                    RfFunction foundScopeFunction = (RfFunction) currentScope;
                    if(foundScopeFunction.isProduction()) {
                        foundProduction = true;
                        break;
                    } 
                }
                if(currentScope instanceof RfActionBlock) {
				    RfActionBlock block = (RfActionBlock) currentScope;
				    foundForkJoin |= (block.isForkJoin() || block.isForkJoinAny() || block.isForkJoinNone());
					if (block.isLoop()) {
						// A loop reached only after passing a fork-join, fork-join_any or
						// fork-join_none block does not count, because the flag is raised before
						// the loop test. A loop found first, inside the fork, still counts.
						foundLoop = !foundForkJoin;  // ignore loops inside a fork-join block
						break;
					}
				}
				currentScope = currentScope.getEnclosingScope();
			} while (currentScope instanceof IRfNamedElement);
			if (!foundLoop && !foundProduction) {
				addMessage(config, strictStandard, operatorInfo, getOutsideLoopMessage(), null);
				return SDataAbstracts.ILLEGAL;
			}
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard, operatorInfo, args, context);
			if (result != null)
				return result;
			// A null type means the statement is valid, and the statement yields the shared
			// continue/break marker type.
			return STransformer.CONTINUE_OR_BREAK_DATA_TYPE;
		}

		protected String getOutsideLoopMessage() {
			return "ILLEGAL_CONTINUE_OUTSIDE_LOOP: Continue statement not allowed outside loop";
		}
	}

	/**
	 * checks break statement in loop production and randsequence
	 */
	private static class Break extends SOperation.Continue {
		@Override
		public String getOutsideLoopMessage() {
			return "ILLEGAL_BREAK_OUTSIDE_LOOP: Break statement not allowed outside loop";
		}
	}

	/**
	 * checks for disable statement
	 */
	private static class Disable extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			IRfScopeElement scope = operatorInfo.getScope();
			if (scope == null)
				return null;
			
			HidOperator operator = operatorInfo.getOperator();
			if (operator == null)
				return null;
			// Exactly one argument is expected, and any other count is ILLEGAL with no message.
			// The disable target must resolve to a named block, a task or an assertion/expect
			// element. If the hid or its element cannot be resolved, nothing is reported.
			if (operator != null && args.size() == 1) {
				IHidObject lhHid = operator.getLHValue();
				Hid hid = lhHid instanceof Hid ? (Hid) lhHid : null;
				if (hid == null)
					return null;
				IRfNamedElement refElement = hid.getElement();
				if (refElement == null)
					return null;
				if (refElement instanceof RfNamedActionBlock)
					return null;
				if ((refElement instanceof RfFunction) && ((RfFunction) refElement).isTask())
					return null;
				if (refElement instanceof RfAssertExpect)
					return null;
					
				// The reported range runs from the ancestor hid's offset to one before the
				// operator's close boundary, so the whole dotted path is underlined.
				addRangeMessage(config, strictStandard, operatorInfo, "ILLEGAL_DISABLE_ARGUMENT: Disable argument ''{0}'' is not a task or a block", null, hid.getAncestorHid().getOccurrence().getOffset(), operator.getCloseBoundary() - 1, HidUtils.toNiceString(lhHid));
				return SDataAbstracts.ILLEGAL;
			} else {				
				return SDataAbstracts.ILLEGAL;
			}
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard,  operatorInfo, args, context);
			if (result != null)
				return result;
			return STransformer.CONTINUE_OR_BREAK_DATA_TYPE;
		}
	}

	/**
	 * checks for void cast statement
	 */
	private static class VoidCast extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataAbstract arg = args.get(0);
			// A non-void argument needs no check: the cast simply yields void. When the argument
			// is already void, only a function element is examined further.
			if (SDataUtils.getDataType(arg) != STransformer.VOID_DATA_TYPE)
				return STransformer.VOID_DATA_TYPE;
			IRfNamedElement element = SDataUtils.getVariableElement(arg);
			if (!(element instanceof RfFunction))
				return SDataAbstracts.UNDEFINED;

            // predefined functions that are also tasks are not reported
            if(element instanceof RfPredefinedFunction &&
                    RfPredefinedFunction.PREDEFINED_BOTH_TASK_AND_FUNCTION.contains(element.
                            getName())) {
                return SDataAbstracts.UNDEFINED;
            }
            boolean isTask = ((RfFunction)element).isTask();
			// A task gets a fixed severity of 1 and returns ILLEGAL. A void function gets the
			// non-standard severity and returns NON_STANDARD.
			String message = isTask ? "ILLEGAL_VOID_CAST: Void cast of task ''{0}'' not allowed" : RfSemanticError.NON_STANDARD_VOID_CAST_OF_VOID_FUNCTION;
			addSeverityMessage(config, strictStandard,
					isTask ? 1 : RfSemanticError.getNonStandardSeverity(),
					operatorInfo, message, null, element.getName());
			return isTask ? SDataAbstracts.ILLEGAL : SDataAbstracts.NON_STANDARD;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard, operatorInfo, args, context);
			if (result != null)
				return result;
			return SDataAbstracts.UNDEFINED;
		}
	}
}
