/*
 * Picks and runs semantic checks for VHDL expressions and statements. getOperation looks at a
 * parsed hid object (an operator, an access or a plain hid) and maps it to one of the static
 * SOperation constants, or to null when nothing is to be validated. Subclasses then check
 * operands, usually starting with checkValidOperands, which calls checkOperandTypes to reject
 * unresolved types and type names used where a value is expected. Problems go through reportError
 * or reportWarning. These do nothing unless reportProblems is true; otherwise addSemanticProblem
 * records the problem on the VHDL project at the operator occurrence's position.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Base of the operation strategies. Each constant below is one static instance shared by every
 * caller, so any state kept in it is shared too. Several constants (ARRAY_SELECT, WAIT_OPERATION,
 * REPORT_OPERATION and others) are separate SDefaultOperation objects, and they differ only by
 * identity.
 */
public abstract class SOperation {

  /**
   * This operation represents all IF statements(if, elsif and else)
   */
  public static final SOperation IF_OPERATION = new SConditionOperation();

  /**
   * Qualified instance operation
   */
  public static final SOperation QUALIFIED_INSTANCE = new SQualifierOperation();
  
  /**
   * Attribute operation, operations on arrays signals and variables 
   */
  public static final SOperation ATTRIBUTE_OPERATION = new SAttributeOperation();

  /**
   * Array select operation
   */
  public static final SOperation ARRAY_SELECT = new SDefaultOperation();

  /**
   * Aggregate operation
   */
  public static final SOperation AGGREGATE = new SAggregateOperation();
  
  /**
   * Type conversion operation
   */
  public static final SOperation TYPE_CONVERSION = new STypeConversionOperation();

  /**
   * Assignment instance of operation object (:= or =>)
   */
  public static final SOperation ASSIGNMENT_INSTANCE = new SDefaultOperation.SAssignmentOperation();

  /**
   * Convenience constant for range, left and right operands should be integer type
   * and other operands not 
   */
  public static final SOperation RANGE_OPERATION = new SRangeOperation();

  /**
   * Convenience constant for generic function-like validation
   */
  public static final SOperation FUNCTION_OPERATION = new SFunctionOperation();
  
  /**
   * Convenience constant for VHDL aware function-like validation
   */
  public static final SOperation UNIVERSAL_FUNCTION_OPERATION = new SUniversalOperation.SUniversalFunctionOperation();
  
  /**
   * Convenience constant for basic logical operators validation
   */
  public static final SOperation LOGICAL_OPERATION = new SFunctionOperation.SLogicalOperation();
  
  /**
   * Same operation as before, adding special cases known by universal integer type.
   */
  public static final SOperation ARITHMETIC_UNIVERSAL = new SUniversalOperation.SArithmeticOperation();

  /**
   * Returned for operator hids that match isComparison, using the comparison variant of
   * SUniversalOperation.
   */
  public static final SOperation COMPARISON_UNIVERSAL = new SUniversalOperation.SComparisonOperation();

  /**
   * Returned for equality or inequality operators, except on scalar types with physical units (see
   * getOperation).
   */
  public static final SOperation EQUALITY_UNIVERSAL = new SUniversalOperation.SEqualityOperation();
  
  /**
   * Returned for operator hids that match isVHDLConcatenation.
   */
  public static final SOperation CONCATENATION_UNIVERSAL = new SUniversalOperation.SConcatenationOperation();
  
  /**
   * Comma list operation
   */
  public static final SOperation LIST_OPERATION = new SDefaultOperation.SListOperation();

  /**
   * Case item when operation
   */
  public static final SOperation CASE_ITEM_WHEN_OPERATION = new SCaseItemOperation();

  /**
   * Case operation
   */
  public static final SOperation CASE_OPERATION = new SCaseOperation();
  
  /**
   * Wait operation
   */
  public static final SOperation WAIT_OPERATION = new SDefaultOperation();
  
  /**
   * Assert operation
   */
  public static final SOperation ASSERT_OPERATION = new SDefaultOperation();
  
  /**
   * Report operation
   */
  public static final SOperation REPORT_OPERATION = new SDefaultOperation();
  
  /**
   * While operation
   */
  public static final SOperation WHILE_OPERATION = new SDefaultOperation();

  /**
   * Next operation
   */
  public static final SOperation NEXT_OPERATION = new SDefaultOperation();
  
  /**
   * Exit operation
   */
  public static final SOperation EXIT_OPERATION = new SDefaultOperation();
  
  /**
   * Conditional operation
   */
  public static final SOperation WHEN_OPERATION = new SDefaultOperation();

  /**
   * After operation
   */
  public static final SOperation AFTER_OPERATION = new SDefaultOperation();

  /**
   * Physical Unit secondary declaration
   */
  public static final SOperation PHYSICAL_UNIT_SECONDARY_DECLARATION = new SDefaultOperation();

  /**
   * Select assignment statement
   */
  public static final SOperation SELECT_ASSIGNMENT_OPERATION = new SDefaultOperation();
  
  /**
   * External name
   */
  public static final SOperation EXTERNAL_NAME = new SDefaultOperation();

  /**
   * Enumeration Literals Declarations Assign
   */
  public static final SOperation ENUM_DECLARATION_ASSIGN = new SDefaultOperation();
  
  /**
   * Portmap operation
   */
  public static final SOperation PORT_CONNECTION_OPERATION = new SPortConnectionOperation();

  /**
   * Return operator (return statement in function)
   */
  public static final SOperation RETURN_STATEMENT = new SDefaultOperation();

  /**
   * Only SDataVariable instances count as variables. checkOperandTypes treats any other
   * non-undefined operand as a reference to a type.
   */
  protected boolean isVariable (ISDataAbstract symbol) {
    return (symbol instanceof SDataVariable);
  }

  /**
   * This method performs a general check for all operands to be valid references of
   * variables types.
   * 
   * @return <ul>
   *           <li> {@link SDataAbstracts#UNDEFINED} if a variable have no resolved type </li>
   *           <li> {@link SDataAbstracts#TYPE_UNDEFINED} if a reference is represented by a type </li>
   *           <li> null if all operands are VARIABLES with defined types </li>
   *         </ul>
   */
  protected ISDataType checkOperandTypes(  List<ISDataAbstract> operands, 
                                           ConfigInfo config, 
                                           OperatorInfo operatorInfo, 
                                           boolean reportProblems) {
    // Operands are checked in list order and the loop stops at the first failure. For example,
    // with [variable, unresolved variable, type name] it returns UNDEFINED at index 1, and no
    // warning is given for the type name.
    for (int i = 0; i < operands.size(); i++) {
      ISDataAbstract isDataAbstract = operands.get(i);

      /*
       * Variable references with no defined type.
       */
      if (SDataUtils.getDataType(isDataAbstract) == SDataAbstracts.ILLEGAL
       || SDataUtils.getDataType(isDataAbstract) == SDataAbstracts.UNDEFINED) {
        // ILLEGAL and UNDEFINED both come back as UNDEFINED, so the caller cannot tell them apart.
        return SDataAbstracts.UNDEFINED;
      }

      /*
       * Type references should be caught by this operator.
       */
      if (isDataAbstract != SDataAbstracts.TYPE_UNDEFINED) {
        // The TYPE_UNDEFINED marker itself skips this check and passes. Any other operand that is
        // not an SDataVariable ends the loop here.
        if ( !isVariable(isDataAbstract)) {
          ISDataType dataType = SDataUtils.getDataType(isDataAbstract);
          // If there is no data type, no warning is issued, but TYPE_UNDEFINED is still returned.
          if (dataType != null) {
            reportWarning (config, 
                           reportProblems, 
                           operatorInfo,
                           "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable",
                           dataType.getName());
          }
          return SDataAbstracts.TYPE_UNDEFINED;
        }
      }
    }

    // null means every operand was a variable with a resolved type, and the caller should go on
    // validating.
    return null;
  }
  
  /**
   * This method should perform a first basic check on operation when it acts by
   * merging types and values.
   * @return An undefined type or null to resume the validation process.
   */
  public ISDataType checkValidOperands ( ConfigInfo config, 
                                         boolean reportProblems, 
                                         OperatorInfo operatorInfo, 
                                         List<ISDataAbstract> operands) {
    
    /*
     * Check all operands to be variables
     */
    ISDataType checkVars = checkOperandTypes (operands, config, operatorInfo, reportProblems);
    // Both markers are passed straight back so the caller can stop; no further warning is added.
    if (checkVars == SDataAbstracts.UNDEFINED) {
      return SDataAbstracts.UNDEFINED;
    }
    if (checkVars == SDataAbstracts.TYPE_UNDEFINED) {
      return SDataAbstracts.TYPE_UNDEFINED;
    }
    
    /*
     * Check operands to be declared types.
     */
    if (checkVars != null) {
      reportWarning(config,
      reportProblems,
      operatorInfo,
      "UNDECLARED_TYPE: Type ''{0}'' is not declared",
      checkVars.getName());
    // Any other non-null result gives a warning followed by ILLEGAL.
    return SDataAbstracts.ILLEGAL;
    }
    
    /*
     * Pass and resume validation
     */
    return null;
  }

  /**
   * The base class answers false for every function; subclasses may override this.
   */
  public boolean isPotentialUniversalOperation(RfFunction func) {
    return false;
  }

  /**
   * The first matching predicate wins, so the order of the branches decides the result. For
   * example, an operator hid that has both the declaration-expression and the hidden qualifier
   * gets ENUM_DECLARATION_ASSIGN before any other test runs. namedElement is used only in the
   * equality branch and when recursing.
   */
  public static SOperation getOperation(IHidObject hidObject, RfNamedElement namedElement) {
    if (hidObject instanceof HidOperator) {
    	RfHidOperator opHid = (RfHidOperator) hidObject;
      // The enum declaration case needs both qualifiers; one alone falls through to the later
      // tests.
      if (opHid.hasQualifier(HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER) 
      		&& opHid.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER)) {
        return ENUM_DECLARATION_ASSIGN;
      }
      if (opHid.isExternalName()) {
        return EXTERNAL_NAME;
      }
      else if (opHid.isReport()) {
        return REPORT_OPERATION;
      }
      else if (opHid.isAssociation()) {
        // Associations return null, so no operation validates them directly.
        return null;
      }
	  else if (opHid.isSelectAssignment()) {
	    return SELECT_ASSIGNMENT_OPERATION;
	  }
      else if (opHid.isNext()) {
	    return NEXT_OPERATION;
      }
	  else if (opHid.isWhen()) {
		return WHEN_OPERATION;
	  }
	  else if (opHid.isAfter()) {
		return AFTER_OPERATION;
	  }
	  else if (opHid.isExit()) {
	    return EXIT_OPERATION;
      }
	  else if (opHid.isWhile()) {
	    return WHILE_OPERATION;
	  }
	  else if (opHid.isAssert()) {
        return ASSERT_OPERATION;
      }
	  else if (opHid.isWaitStatement()) {
        return WAIT_OPERATION;
      }
      else if (opHid.isCaseCondition()) {
        return CASE_OPERATION;
      }
      else if (opHid.isCaseItemCondition()) {
        return CASE_ITEM_WHEN_OPERATION;
      }
      else if (opHid.isAggregate()) {
        return AGGREGATE;
      }
      else if (opHid.isAssignment()) {
        return ASSIGNMENT_INSTANCE;
      }
      else if (opHid.isRangeOrPartSelect() 
            || opHid.isLiteralRange()
            || opHid.isConstraint()) {
        // Ranges, part selects, literal ranges and constraints all share RANGE_OPERATION.
        return RANGE_OPERATION;
      }
      else if (opHid.isSelectList()) {
        /*
         * Select lists are validated like ranges
         */
        return RANGE_OPERATION;
      }
      else if (opHid.isConditionalOperator()) {
    	// Conditional operators are validated like a generic function call.
    	return FUNCTION_OPERATION;
      }
      else if (opHid.isIfCondition()) {
        return IF_OPERATION;
      }
      else if (opHid.isComma()) {
        return LIST_OPERATION;
      }
      else if (opHid.isVHDLConcatenation()) {
    	return CONCATENATION_UNIVERSAL;
      }
      else if (opHid.isArithmetic()) {
      	return ARITHMETIC_UNIVERSAL;
      }
      else if (opHid.isEqualityOrInequality()) {
      	// Here namedElement is the surrounding element. When it is a scalar type with physical
      	// units, the equality belongs to a secondary unit declaration, not a comparison.
      	if (namedElement instanceof RfScalarType 
      			&& ((RfScalarType)namedElement).hasPhysicalUnits()) {
      		return PHYSICAL_UNIT_SECONDARY_DECLARATION;
      	}
        return EQUALITY_UNIVERSAL;
      }
      else if (opHid.isLogical()) {
      	return LOGICAL_OPERATION;
      }
      else if (opHid.isLogicalShift()) {
        // Shifts share the logical operator validation.
        return LOGICAL_OPERATION;
      }
      else if (opHid.isComparison()) {
      	return COMPARISON_UNIVERSAL;
      }
      else if (opHid.isQualifiedExpression()) {
    	return QUALIFIED_INSTANCE;
      }
      else if (opHid.isAbs() || opHid.isExponentiation()) {
      	// abs and exponentiation are validated as generic function calls, not through the
      	// universal arithmetic variant.
      	return FUNCTION_OPERATION;
      }
      else if(opHid.isReturnStatement()){
        return RETURN_STATEMENT;
      }
    }
    else if (hidObject instanceof RfHidAccess) {
      // For access objects, the decision depends on the parent hid, not on the access itself.
      RfHidAccess hidAccess = (RfHidAccess) hidObject;
      Hid mainHid = hidAccess.getParentHid();
      // With no parent, or an ambiguous one, there is nothing to validate and null is returned.
      if (mainHid == null) {
        return null;
      }
      if (((RfHid)mainHid).isAmbiguousElement()) {
        return null;
      }
      // Method calls are routed by the parent's name, so to_string and deallocate get the
      // universal variant.
      if(hidAccess.isMethodCall(true)) {
        return selectFunctionOperation(mainHid.getName());
      }
      else if (hidAccess.getAccessKind() == Integer.MIN_VALUE) {
        List selects = hidAccess.getSelects();
        // The first select is checked for being an external-name operator; an empty or null select
        // list skips this test.
        if (selects != null && !selects.isEmpty() && HidUtils.isOperatorOfType((IHidObject) selects.get(0), IHidOperatorConstants.OperatorType.EXTERNAL_NAME)) {
          return EXTERNAL_NAME;
        }
        else if (mainHid.hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER)) {
          return ATTRIBUTE_OPERATION;
        }
        else if (mainHid.getElement() == null) {
          // If the parent resolves to no element, it is dispatched again as a hid in its own
          // right, with the same context element.
          return getOperation(mainHid, namedElement);
        }
        else if (mainHid.getElement() instanceof RfVariable) {
          RfVariable signal = (RfVariable) mainHid.getElement();
          // When a variable's associated type is a function, no select operation is applied.
          if (signal.getAssociatedType() instanceof RfFunction) {
            return null;
          }
          // The base type is resolved before the test (second argument true), so a variable whose
          // declared type leads to a list type counts as an array select. Any other variable
          // returns null.
          if (STransformer.INSTANCE.getBaseType(signal.getAssociatedType(), true) instanceof RfListType) {
            return ARRAY_SELECT;
          }
          else {
            return null;
          }
        }
        else {
          // If the parent resolved to something other than a variable, the access is treated as a
          // type conversion.
          return TYPE_CONVERSION;
        }
      }
    }
    else if (hidObject instanceof RfHid) {
      RfHid hid = (RfHid) hidObject;
      
      // The attribute qualifier is tested before ambiguity, so an ambiguous attribute hid still
      // gets ATTRIBUTE_OPERATION.
      if(hid.hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER)) {
        return ATTRIBUTE_OPERATION;
      }
      if (hid.isAmbiguousElement()) {
        return null;
      }
      if(hid.isMethodCall(true)) {
        return selectFunctionOperation(hid.getName());
      }
      /*
       * If there is no method inner in the hid, we assume that the HID calls a method (no parameters)
       */
      else if(hid.isPotentialMethodCall()) {
        // A potential method call with no parameters goes through the same name-based choice as an
        // explicit call.
        return selectFunctionOperation(hid.getName());
      }
    }
    
    // Reached by operator hids that match no predicate, by accesses of other kinds and by plain
    // hids that are not calls.
    return null;
  }

  /**
   * Selects the operation that will be applied on the hid's access: universal 
   * function or non-universal.
   */
  private static SOperation selectFunctionOperation(String name) {
    // The comparison ignores case, so "TO_String" also selects the universal variant. Every other
    // name gets the generic function operation.
    if("to_string".equalsIgnoreCase(name) || "deallocate".equalsIgnoreCase(name)) {
      return UNIVERSAL_FUNCTION_OPERATION;
    }
    return SOperation.FUNCTION_OPERATION;
  }

  /**
   * Convenience method for reporting errors. 
   * It adds the line number parsed from occurrence.
   */
  protected static void reportError( ConfigInfo config, 
                                      boolean reportProblems, 
                                      OperatorInfo operatorInfo, 
                                      String errorCode, 
                                      Object... params) {
    // When reportProblems is false nothing is recorded, so the same checks can run silently just
    // to compute types.
    if (reportProblems) {
      addSemanticProblem(config, 
                          IMarker.SEVERITY_ERROR, 
                          operatorInfo, 
                          errorCode, 
                          params);
    }
  }

  /**
   * Convenience method for reporting warnings.
   */
  protected static void reportWarning( ConfigInfo config, 
                                        boolean reportProblems, 
                                        OperatorInfo operatorInfo, 
                                        String errorCode, 
                                        Object... params) {
    // Same gate as reportError; only the severity passed on differs.
    if (reportProblems) {
      addSemanticProblem(config, 
                          IMarker.SEVERITY_WARNING, 
                          operatorInfo, 
                          errorCode, 
                          params);
    }
  }
  
  private static void addSemanticProblem(ConfigInfo config, 
                                          int severity, 
                                          OperatorInfo operatorInfo, 
                                          String errorCode, 
                                          Object... params) {
    // The params array is changed in place. With varargs, a caller that passes its own array will
    // see the replaced strings. Each listed internal universal-type name is replaced by the
    // readable name given here before it goes into the message.
    for (int i=0; i<params.length; i++) {
      if (params[i] instanceof String) {
        String str = (String) params[i];
        if (str.contains("DVT81b441bd_UNIVERSAL_INTEGER")) {
          params[i] = str.replaceAll("DVT81b441bd_UNIVERSAL_INTEGER", "integer");
        }
        if (str.contains("DVT81b441bd_UNIVERSAL_REAL")) {
          params[i] = str.replaceAll("DVT81b441bd_UNIVERSAL_REAL", "real");
        }
      }
    }
    // The parser path and occurrence boundaries place the marker in the source.
    final ParserPath path = operatorInfo.getParserPath();
    final int line;
    final int openBoudary;
    final int closeBoundary;
    final IRfNamedElement elem;
    final Map<String, Object> markerAttributes;
    LibraryPackageScope libPkgScope;
    
    // No extra marker attributes are ever supplied.
    markerAttributes = null;
    
    // Line and boundary offsets come from the operator's recorded occurrence, not from the
    // operands.
    HidOperatorOccurrence lastOccurrence = operatorInfo.getOperator().getOccurrence();
    
    line = lastOccurrence.getLine();
    openBoudary = lastOccurrence.getOpenBoundary();
    closeBoundary = lastOccurrence.getCloseBoundary();
    
    elem = operatorInfo.getScope();
    
    // A problem whose operator has no scope is dropped silently.
    if(elem == null){
      return;
    }
    // The problem goes to the project looked up by the VHDL nature id, scoped by the library and
    // package of the element.
    libPkgScope = elem.getLibPkgScope();
    ((RfProject) config.getRfProject("ro.evvono.vhdldt.VhdlNature")).addSemanticError(severity, errorCode, 
                                                                            libPkgScope, 
                                                                            openBoudary, 
                                                                            closeBoundary, 
                                                                            markerAttributes, 
                                                                            line, 
                                                                            path, 
                                                                            params);
  }

  /**
   * Returns true as soon as any member reports compatibility, in iterator order; an empty
   * collection gives false. Compatibility is asked from the member's side
   * (member.checkTypeCompatibility(type)), so the order of arguments matters if that check is not
   * symmetric.
   */
  public static boolean containsType(Collection<IRfNamedElement> types, IRfNamedElement type){
    Iterator<IRfNamedElement> iterator = types.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().checkTypeCompatibility(type))
        return true;
    }
    return false;
  }

}
