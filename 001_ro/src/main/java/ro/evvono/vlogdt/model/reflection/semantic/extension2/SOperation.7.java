package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.List;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * Class describing an operation semantically (arithmetic, logic).
 * This class adds information on various types of element, required for
 * the resolution of operators.
 */
public abstract class SOperation
{
	//
	//	+-----------------------------------------------------------------------+
	//	|				INTERFACE ACCESS TO OPERATOR INFORMATION				|
	//	+-----------------------------------------------------------------------+

	/** Operator for Arithmetic operations: '+', '-', '*', '/', '%', etc. */
	public final static Arithmetic arithmetic = new Arithmetic();
	/** Operator for relational operations: <, >, <=, >=, ==?, !=?, etc. */
	public final static Relational relational = new Relational();
	/** Operator for logical operations: &&, ||, -> */
	public final static Logical logical = new Logical();
	/** Operator for assignment */
	public final static Assignment assignment = new Assignment();
	/** Operator for passing arguments */
	public final static ArgumentValue argumentValue = new ArgumentValue();
	/** Operator for pattern assignment */
	public final static AssignmentPattern assignmentPattern = new AssignmentPattern();
	
	/** Operator for return values */
	public final static Return returnOperation = new Return();
	
	//
	//	+-----------------------------------------------------------------------+
	//	|				IMPLEMENTATION OF EACH OPERATOR TYPE					|
	//	+-----------------------------------------------------------------------+


	/**
	 * Class describing assignment operator.
	 */
	static private class Assignment extends Equality
	{
		@SuppressWarnings({"ParameterNameDiffersFromOverriddenParameter"})
		@Override
		public ISDataType resolveEqualityType(
				ConfigInfo cfg, boolean error, boolean reduce, OperatorInfo info, List<ISDataAbstract> actualOperands,
				SContext expressionContext)
		{
			HidOperator po = info.getOperator ();
			ISDataAbstract firstOperand = actualOperands.get ( 0 );
			
			/* perform various checks */
			
			IRfScopeElement scope = info.getScope();
			
			// Modport assignments are not allowed everywhere
			if ( this.getClass() == Assignment.class && po.hasOccurrence( HidOperatorQualifier.IS_DECLARATION_ASSIGN ) && firstOperand instanceof SDataVariable)
			{
				Object ref = ( (SDataVariable ) firstOperand ).getVariable();
				if (ref instanceof RfModportPort)
					// avoid further error management for this assignment!
					return null;
			}
			
			// go up enclosing scopes until we have a normal scope ( not an action block )
			while ( scope instanceof RfActionBlock)
				scope = scope.getEnclosingScope();
			// check in-place operations for some illegal contexts...
			if (scope instanceof RfConstraint && this.getClass() == Assignment.class)
			{
				reportError( cfg, error, info, "ILLEGAL_CONSTRAINT_EXPRESSION: " +
						"Operator ''{0}'' with side effects not allowed in constraint block item", null, info.getOperator().getOperatorText() );
				return SDataAbstracts.ILLEGAL;
			}
			
			// check for numeric literal widths and integer signs
			checkLiteralWidth( cfg, info );
			
			// check if the equality matched
			ISDataType type = super.resolveEqualityType ( cfg, error, reduce, info, actualOperands, expressionContext );
			// PARAMETER_UNTYPED from the equality check is not final. Execution continues so the
			// untyped-parameter rules below decide the result.
			if ( ( type != null ) && ( type!= SDataAbstracts.PARAMETER_UNTYPED) )
				return type;

			ISDataType lhDataType = SDataUtils.getDataType( firstOperand ); 
			IRfNamedElement lhType = lhDataType.getType();		
			// check for a constant assignment
			Hid lhv = SOperation.asHid ( po.getLHValue ());
			// Defparam assignments are allowed to target constants, so they are excluded before
			// the constant check.
			boolean isConstantAssign =
				!po.hasQualifier( HidQualifierCache.IS_DEFPARAM_ASSIGN_QUALIFIER ) &&
				SOperation.isConstantAssignment ( lhv, info.getScope ());
			if ( isConstantAssign && ( lhv != null) && ! ( this instanceof Association) &&	
					! ( this instanceof AssignmentPatternElement) )
			{
				boolean isPortArgument = false;
				if ( lhv.getElement() instanceof RfField )
				{
					RfField lhField = (RfField) lhv.getElement();
					isPortArgument = lhField.isRef();
				}
				// The choice argument is 1 only for a ref field, which adds " ref" to the message.
				reportError( cfg, error, info, "ILLEGAL_CONSTANT_ASSIGN: Constant{0,choice,0#|1# ref} ''{1}'' cannot be assigned",
						null, isPortArgument ? 1 : 0, SDataUtils.getVariableName( firstOperand, lhv ));
				return SDataAbstracts.ILLEGAL;
			}
						
			if (po.hasOccurrence( HidOperatorQualifier.IS_NONBLOCKING_ASSIGN))
			{
				IRfNamedElement autoVar = getAutomaticVariable(lhv);
				
				// An automatic variable on the left of a non-blocking assignment is reported, but
				// checking continues.
				if (autoVar != null)
					reportError( cfg, error, info, "ILLEGAL_NON_BLOCKING_ASSIGNMENT: " +
						"Cannot use automatic variable ''{0}'' as left hand side in non-blocking assignment",
						null,autoVar.getName());
				
			}
			ISDataAbstract secondOperand = actualOperands.get ( 1 );
		
			ISDataType rhDataType = SDataUtils.getDataType( secondOperand );
			IRfNamedElement rhType = rhDataType.getType();	

			SDataTypeCategory nativeTypeCategoryRHV = SDataAbstracts.getOperandCategory ( secondOperand );
			// determine if error should be reported on first or second
			// operand based on occurrence:
			//		> assignment: report error on RHV
			//		> function argument: report error on appropriate operand
			//		> port connection: report error on appropriate operand
			boolean usesLHV = info.hasOutputDirection ();
			// With an output direction, the formal argument is the second operand. Otherwise it is
			// the first operand.
			IRfNamedElement argRHV =
				usesLHV ? SDataUtils.getVariableElement ( secondOperand )
				:
				SDataUtils.getVariableElement ( firstOperand );
			boolean isArgument = this instanceof Association || isDeclarationArgument( info, argRHV);
			
			// check for ref argument
			boolean refArgument = isArgument && argRHV instanceof RfField && ((RfField) argRHV).isRef();
			
			// for output and inout arguments we also have to check for illegal assignments
			boolean outputArgument = isArgument && argRHV instanceof RfField && (((RfField) argRHV).isOutput() || ((RfField) argRHV).isInout()) ;

			// An untyped parameter accepts only the listed basic categories, or an undefined type.
			// Anything else is reported as illegal.
			if ( firstOperand == SDataAbstracts.PARAMETER_UNTYPED)
			{
				// reject everything but a basic type
				if ( SDataUtils.getUndefinedDataType ( rhDataType ) != null ||
						 nativeTypeCategoryRHV == SDataTypeCategory.NUMERIC ||
						 nativeTypeCategoryRHV == SDataTypeCategory.REAL  ||
						 nativeTypeCategoryRHV == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED ||
						 nativeTypeCategoryRHV == SDataTypeCategory.SHORTREAL ||
						 nativeTypeCategoryRHV == SDataTypeCategory.LITERAL_STRING ||
						 nativeTypeCategoryRHV == SDataTypeCategory.STRING ||
						 nativeTypeCategoryRHV == SDataTypeCategory.ENUM ||
						 nativeTypeCategoryRHV == SDataTypeCategory.STRUCT_PACKED ||
						 nativeTypeCategoryRHV == SDataTypeCategory.UNION_PACKED)					 				 				 
				{
					return SDataAbstracts.PARAMETER_UNTYPED;
				}
				IHidObject lh = po.getLHValue ();
				IRfNamedElement lhe = lh instanceof Hid ? ((Hid)lh).getElement() : null;
				reportError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: " +
				"Illegal assignment of expression type ''{1}'' to untyped parameter ''{0}'' " +
				"(only integral or real types allowed)" , null,
					lhe != null ? lhe.getName()
						: HidUtils.toNiceString(lh),
					rhDataType.getName( cfg.isWidthCheckActive() )
					);
				return SDataAbstracts.ILLEGAL;
			}

			// untyped right hand side
			if (secondOperand == SDataAbstracts.PARAMETER_UNTYPED)
			{
				return SDataAbstracts.PARAMETER_UNTYPED;
			}
		
			// only ref and output arguments are checked
			if (  ! refArgument && ! outputArgument)
			{
				// skip the error reporting
			}
			else
			{
				// prohibit assigning expressions to ref ports
				IHidObject firstVal = po.getFirstRHValue ();
				// An implicit value, such as a literal, is not a variable and cannot bind to a ref
				// or output formal.
				if ( HidUtils.isHidImplicit( firstVal ) )
				{
					reportError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: " +
						"Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
						"expression", SDataUtils.getVariableName(usesLHV ? firstOperand : secondOperand, firstVal),
						describeKind( argRHV ), argRHV.getName()
						);
					return SDataAbstracts.ILLEGAL;
				}
				
				// allow assigning expressions to output port arguments if the operator is of the following kind:
				// - <concat>
				// - <assign_pattern>
				if (HidUtils.isOperator( firstVal ) && ( refArgument || 
						! ( ( HidOperator ) firstVal).isConcatOrAssignPatternOperator()))
				{
					// not if it is a <trigger> argument for a checker
					IRfNamedElement arg = (this instanceof PortConnection) ?  SDataUtils.getVariableElement ( firstOperand ) : null;
				
					// The event-specific message is used only for port connections whose port is
					// not directly inside a checker.
					if ( arg != null && ! (arg.getEnclosingScope() instanceof RfChecker) && 
							SDataAbstracts.getOperandCategory(lhDataType) == SDataTypeCategory.EVENT &&
							SDataAbstracts.getOperandCategory( rhDataType ) == SDataTypeCategory.EVENT 
					)
					{
						// in case of a trigger < event lhs = event rhs > the user friendly message says
						// that you have an illegal assignment to an event
						reportError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
								"event expression", SDataUtils.getVariableName( secondOperand, firstVal),
								"event " +  describeElement( argRHV), argRHV.getName());
						return SDataAbstracts.ILLEGAL;
					}
					reportError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
							"expression", SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
							describeKind( argRHV ), argRHV.getName()
							);
						return SDataAbstracts.ILLEGAL;
				}

				// A ref needs a whole addressable variable. Range selects, selects past the
				// unpacked dimensions and method calls are rejected.
				if(refArgument)
				{
					// prohibit range selects, selects beyond dimensions and method calls
					IHidObject firstOperandHid = firstVal;
					RfHidAccess rhp;
					if (firstOperandHid instanceof RfHidAccess && (rhp = (RfHidAccess) firstOperandHid) == firstOperandHid) {
						if ( rhp.isRangeSelect()
								||
							isSelectBeyondDimensions( rhp, (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature") )
								||
							rhp.isMethodCall( false)
							)
						{
							// passing a range select to a ref: illegal
							reportError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
								"expression", SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
								describeKind( argRHV ), argRHV.getName()
								);
							return SDataAbstracts.ILLEGAL;
						}
					}
				}

				IRfNamedElement lhvElem = usesLHV ? SDataUtils.getVariableElement( firstOperand ) : SDataUtils.getVariableElement( secondOperand );
				RfField f;
				if (lhvElem instanceof RfField && (f = (RfField) lhvElem) == lhvElem )					
				{
					// even references to parameters or enum elements can't be passed
					String lhvType = "constant";
					// Parameters and enum literals are constants even when referenced by name, so
					// they cannot bind to ref or output formals.
					if ( f.isParameter() || f.isEnumElement() )
					{
						reportError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
							lhvType, SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
							describeKind( argRHV ), argRHV.getName()
							);
						return SDataAbstracts.ILLEGAL;
					}
					
					Hid hid = SOperation.asHid( firstVal);
					// A constant source is rejected only when the target itself is not a constant
					// assignment.
					if ( !isConstantAssign && SOperation.isConstantAssignment( hid, null ) )
					{
						// a constant can't be passed to a non-constant target
						
						reportError ( cfg, error, info,
							"ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
							lhvType, SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
					  "non-constant " + describeKind( argRHV ), argRHV.getName()
								);
							return SDataAbstracts.ILLEGAL;
					}
				}
			}
	
			// class types must match
			if (lhType instanceof RfClass && rhType instanceof RfClass)
			{
				RfClass lhClass = (RfClass) lhType;
				RfClass rhClass = (RfClass) rhType;
				// Under strict class matching, only the identical class is accepted. Otherwise a
				// subclass may be assigned to its base class.
				if ( !lhClass.equals( rhClass) && (info.isStrictClassMatching() || !rhClass.isSubClass( lhClass, true, false)) )
				{
						String widthCheckText = expressionContext != null ? expressionContext.getWidthCheckText() : "";
						reportUndefinedOperatorKind(
								cfg, error, UndefinedOperatorMessageInfoKind.CLASSES, info, 
								firstOperand, lhDataType, secondOperand, rhDataType,
								false, widthCheckText, 2, 0);
						return SDataAbstracts.ILLEGAL;
				}
				// Class operands never reach the generic width and type resolution.
				return null;
			}

			if (lhDataType instanceof SDataType && ( (SDataType) lhDataType).isEnum())
			{
				SDataVariable varNfo = SDataUtils.getVariable( firstOperand );
				// Declaration assignments of enum variables are exempt from the enum checks.
				if (!varNfo.isEnumDeclarationAssign ( info.getOperator()))
				{
					IRfNamedElement rhLocalEnum = null;
					/* 
					 * for implicit variables the enum type is taken from the variable type
					 */
					if( rhDataType instanceof SDataType)
					{
						rhLocalEnum = ((SDataType)rhDataType).isEnum() ? rhDataType.getType() : null;
					}
					else
					if( secondOperand instanceof SDataVariable)
					{
						ISDataType implicitVarType = ((SDataVariable)secondOperand).type;
						if( implicitVarType instanceof SDataType)
						{
							rhLocalEnum = ((SDataType)implicitVarType).isEnum() ? implicitVarType.getType() : null;
						}
					}
					// Two different enum types are reported as non-standard rather than illegal,
					// and the assignment is still given a result.
					if(  rhLocalEnum != null && ! rhLocalEnum.equals( lhDataType.getType() ))
					{
						// The enum type is read as an RfStruct to get its alias. Without an alias,
						// the message names the variable instead.
						String lhPrintedAlias = ((RfStruct)lhDataType.getType()).getAliasName();
						
						lhPrintedAlias = lhPrintedAlias == null ? 
									"of '" + SDataUtils.getVariableName(varNfo, null)+"'" :
									"'"+lhPrintedAlias+"'";
						String rhPrintedAlias = ((RfStruct)rhLocalEnum).getAliasName();
						rhPrintedAlias = rhPrintedAlias == null ? 
									"of '" + SDataUtils.getVariableName(SDataUtils.getVariable(secondOperand), null)+"'" :
									"'"+rhPrintedAlias+"'";
						/* see error only if typedef of any of two enum types is different */
						addSeverityMessage(cfg, error, RfSemanticError.getNonStandardSeverity(), info,									
									RfSemanticError.NON_STANDARD_DIFFERENT_ENUMS_ASSIGNMENT, null, 									
									lhPrintedAlias, 
									rhPrintedAlias
									);
							return SDataAbstracts.NON_STANDARD;
					}
					/*
					 * Enum operands assignments to any non-enum value will be reported 
					 * as non-standard
					 */
					if( rhLocalEnum == null && varNfo != null)								
					{	
						if(expressionContext != null && expressionContext.operation != null && expressionContext.operation == returnOperation )  
						{
							addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
								RfSemanticError.NON_STANDARD_ENUM_RETURN, null,
								rhDataType, lhDataType);
						}
						else if ( this instanceof AssignmentPatternElement )
						{
							switch( info.getAssignmentPatternElementCheckKind() )
							{
								case VALUE : 
									addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
											RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT_IN_ASSOCIATION, null,
											rhDataType, "value", lhDataType);
								break;
								case DEFAULT_KEY : 
									addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
											RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT_IN_ASSOCIATION, null,
											rhDataType, "key", lhDataType);
								break ;
								default :
									addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
											RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
											rhDataType, varNfo.getVariableName(), lhDataType);
								break;
							}
						}
						else
						{
							addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
									RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
									rhDataType, varNfo.getVariableName(), lhDataType);
						}
					return SDataAbstracts.NON_STANDARD;
					}
				}
			}
		
			// avoid having the comparator for arrays...
			if ( ! cfg.isUnusedTracking () &&
						   lhDataType.getNofUnpackedDimensions () == 0 &&
						   rhDataType.getNofUnpackedDimensions () == 0

				)
			{
				ISDataType extendedType = resolveOperandTypes( cfg, error, info, refArgument, firstOperand, secondOperand, lhDataType, rhDataType, expressionContext );
				// The extended type is returned only when the operands matched. Otherwise null is
				// returned.
				if (info.isMatchingTypes ())
				{
				return extendedType;
				}
			}
			return null;
		}

		/**
		 * Check if the HID operator is a assignment in an argument.
		 * @param po info regarding the operator being used.
		 * @param argRHV argument of the operation.
		 * @return <b>true</b> if it is a valid(legal) initialization, <b>false</b> otherwise.
		 */
		static public boolean isDeclarationArgument(OperatorInfo po, IRfNamedElement argRHV)
		{
			// declaration with assignment in arguments
			if (argRHV == null) return false;
			
			// Only declaration assignments count. A plain assignment to a function argument is not
			// a declaration argument.
			if (!po.getOperator().hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER))
				return false;
			
			if ( argRHV instanceof IRfFieldElement )
			{
				IRfScopeElement arg = argRHV.getEnclosingScope();
				
				// only allow declaration assignments for valid function arguments
				if ( arg instanceof RfFunction && MethodCallUtils.isValidMethodArgument(argRHV) )
					return true;
			}
		
			return false;
		}
		
		
		
		/**
		 * Check if the select goes beyond the unpacked dimensions of the selected element.
		 * @param hpRHV assigned to
		 * @param proj project used to resolve types
		 */
		private boolean isSelectBeyondDimensions( HidAccess hpRHV, RfProject proj)
		{
			// Only selects can exceed dimensions. Plain references always return false.
			if(! hpRHV.isSelect() )
			{
				return false;
			}
			Hid p = hpRHV.getParentHid();
			IRfNamedElement elem = p.getElement();
			RfAssociatedType elemType;
			if( elem instanceof RfAssociatedType
				&& (elemType = (RfAssociatedType) elem) == elem
			)
			{				
				// The final number is the depth limit for the type resolver.
				RfTypesResolver sr = RfTypesResolver.forScope( elemType.getEnclosingScope(), proj , 12 );
				IRfNamedElement resolvedType = elemType.getAssociatedType( sr );

				int currentDimension = 0;				

				// walk through the element type dimensions
				while (true)
				{
					RfField field;
					// A type parameter's dimensions are unknown, so a select on it is never
					// flagged.
					if (resolvedType instanceof RfField && (field = (RfField) resolvedType) == resolvedType
							&& field.isTypeParameter())
					{
						// this can never be wrong
						return false;
					}
					if( resolvedType instanceof RfTypeAlias)
						resolvedType = ((RfTypeAlias)resolvedType).getTranslatedType( sr );
					
					RfComputedListType ctype;
					if (resolvedType instanceof RfComputedListType
								&& (ctype = (RfComputedListType) resolvedType) == resolvedType
						)
					{
						// A computed list type already reports its full unpacked depth, so the
						// walk stops there.
						currentDimension += ctype.getNofUnpackedDimensions();
						break;
					}
					if (!(resolvedType instanceof RfListType))
						break;
					RfListType type = (RfListType) resolvedType;
					int nofDimensionsOnLevel = type.getNofUnpackedDimensions();
					currentDimension += nofDimensionsOnLevel;
					// A level with no unpacked dimensions ends the walk. Packed dimensions are not
					// counted.
					if (nofDimensionsOnLevel <= 0)
						break;
					// recurse internal types
					resolvedType = ((RfListType)resolvedType).getAssociatedBaseType( sr );
				}
				return currentDimension < hpRHV.getSelects().size();
			}
			return false;
		}
		
				
		/**
		 * Returns the element of the given hid if it is an automatic variable.
		 * @param hid the hid to check
		 * @return the automatic variable, or <b>null</b>
		 */
		private IRfNamedElement getAutomaticVariable(Hid hid)
		{
			if (hid == null)
				return null;
			IRfNamedElement element = hid.getElement();
			IRfScopeElement scope = element.getEnclosingScope();
			// Only non-static elements declared directly in a function or action block count as
			// automatic. The element is expected to be non-null.
			if ((scope instanceof RfFunction || scope instanceof RfActionBlock) 
					&& !element.isStorageStatic())
				return element;
			return null;
		}
		
		/**
		 * Check for literal width.
		 * @param cfg
		 * @param info
		 */
		private void checkLiteralWidth(ConfigInfo cfg, OperatorInfo info)
		{
			// check if we have a number
			ListContainer rhs = info.getOperator().getRHValues();
			// Only a single right-hand value can be a lone literal. Compound right-hand sides are
			// not width-checked.
			IHidObject rhsValue = rhs.size() == 1 ? (IHidObject) rhs.get(0) : null;
			if (rhsValue == null)
				return;
			if (!(rhsValue instanceof RfHidImplicit && ((RfHidImplicit)rhsValue).isNumber()))
				return;
			RfHidImplicit numberHid = (RfHidImplicit)rhsValue;
			// there is a literal, so it must be an integral type
			String literal = numberHid.getName();
			// check that we need more bits to represent than we have
			// get scope
			IRfNamedElement scope = info.getScope();
			if (scope == null) return;
			HidOperatorOccurrence oo = info.getOperator().getOccurrence();
			if (oo == null) return;
			// Literals with this prefix are skipped before parsing.
			if (literal.startsWith("0'"))
					return;
			BitSet bs[] = new BitSet[2];
			int widthParts[] = { -1, -1, -1 };
			// widthParts is filled by the parser: index 0 holds the declared bit width, and
			// indexes 1 and 2 are positive only when a size or a base was written. The -1 defaults
			// mean "not present".
			Number number = ELUtils.parseNumberLiteral(literal, null, bs, null, widthParts, numberHid.isRealtimeNumber() );

			// suppress everything for real numbers
			if (! (number instanceof BigInteger) )
				return;
						
			// get the bit based for the literal, if any
			boolean hasSize = widthParts[1] > 0;
			boolean hasBase = widthParts[2] > 0;
			int nofBits = 0;
			int literalLength = 0;
			// An unsized, unbased literal is taken as a signed 32-bit integer, so one sign bit is
			// added to its magnitude. For example, 2147483648 has bitLength 32, which gives length
			// 33 and a sign-overflow report. 4294967296 gives length 34 and falls through to the
			// truncation check below.
			if (!hasSize && !hasBase)
			{
				// no width specified: make the damage...
				nofBits = 32;
				literalLength = 1+((BigInteger)number).bitLength();
				// add a bit
				if (literalLength == 33)
				{
					// an overflow
					int thisLine = oo.getLine();
					int colEnd = oo.getCloseBoundaryOutsideMacro();
					// The error span is computed backwards from the closing boundary of the
					// occurrence, using the literal's text length.
					int colStart = colEnd - literal.length();
					((RfProject)cfg.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError( 2,
							"INTEGER_SIGN_OVERFLOW: Integer literal ''{0}'' on ''32'' bits has sign oveflow",
							scope.getLibPkgScope(),
							colStart, colEnd, null, thisLine, info.getParserPath()
								, literal);
					return;
				}
			}
			else
			{
				// a specified width
				if (hasSize)
				{
					// A sized literal carries no sign bit here. For example, a 4-bit literal of
					// value 20 has bitLength 5, which is greater than 4, so it is reported as
					// truncated.
					nofBits = widthParts[0];
					literalLength = ((BigInteger)number).bitLength();
				}
				else if (hasBase)
					// we can do nothing here
					return;
			}
			
			if (literalLength > nofBits)
			{
				// an overflow
				int thisLine = oo.getLine();
				int colEnd = oo.getCloseBoundaryOutsideMacro();
				int colStart = colEnd - literal.length();
				((RfProject)cfg.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError( 2,
						"WIDTH_MISMATCH_TRUNCATION: Integer literal ''{0}'' will be truncated to fit on ''{1}'' bits",
						scope.getLibPkgScope(),
						colStart, colEnd, null, thisLine, info.getParserPath()
							, literal, String.valueOf(nofBits));
			}
		}
	}
	
}
