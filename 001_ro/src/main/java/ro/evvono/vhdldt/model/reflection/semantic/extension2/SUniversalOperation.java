/*
 * Builds concrete versions of predefined VHDL operators and functions whose declared arguments use
 * universal or "any" types, based on the types the actual operands can take and, where given, the
 * type the surrounding context expects. The base class filters candidates through
 * isPotentialUniversalOperation, which uses hasUniversalArgument and isUniversalElement, and each
 * nested subclass implements getSpecializedFunctions for one family of operations. Arithmetic
 * specializes once per type that all operands share. Comparison and equality reuse that search
 * with a different return type or operand filter. Concatenation pairs the types of exactly two
 * operands into array/element combinations. All getSpecializedFunctions implementations return an
 * empty list, never null, when nothing applies.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.vhdldt.model.reflection.RfAnyListType;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;

/**
 * Abstract operation which creates specializations of pre-defined operators that involve one or more arguments of a
 * universal type (see {@link #isUniversalElement(IRfNamedElement, RfProject)}).
 */
public abstract class SUniversalOperation extends SFunctionOperation {

	
	
	/**
	 * Creates specialized versions of the {@code to_string()} function and the {@code deallocate()} procedure
	 * when they have an argument of a universal type.
	 */
	public static class SUniversalFunctionOperation extends SUniversalOperation {

		/** 	{@inheritDoc}
		 */
		@Override
		public boolean isPotentialUniversalOperation(RfFunction function) {
			// Matches on the name alone, case-insensitively, and does not require a predefined
			// operator as the base version does; a universal argument is still required.
			if( ("to_string".equalsIgnoreCase(function.getName()) || "deallocate".equalsIgnoreCase(function.getName())) && hasUniversalArgument(function)) {
				return true;
			}
			return false;
		}

		/**
		 * Returns at most one function: an existing one with matching argument types is reused,
		 * otherwise a new one is declared next to the first operand's type.
		 */
		@Override
		public List<RfFunction> getSpecializedFunctions( RfFunction function, List<ISDataAbstract> data, 
				SContext context, RfNamedElement declaration) {	
			String name = function.getName();

			List<IRfNamedElement> parameters = new ArrayList<IRfNamedElement>();
			RfNamedElement replacer = null;
			
			// Once the first operand with a named type sets replacer, every later operand reuses
			// that same base type, so the parameter list has one entry per operand.
			for( ISDataAbstract one : data) {
				IRfNamedElement type = SDataUtils.getDataType(one).getType();				
				if(replacer == null && type instanceof RfNamedElement) {					
					replacer = (RfNamedElement)STransformer.INSTANCE.getBaseType(type, false);				
				} 
				parameters.add(replacer);
			}
					
			// If no operand has a named type, there is nothing to specialize for.
			if( replacer == null) {
				return Collections.emptyList();
			}
			
			RfNamedElement enclosingScope = replacer.getEnclosingScope();

			// Looking in the holder first reuses a matching function already declared in that
			// scope rather than creating a second one.
			if( enclosingScope != null) {
				RfFunctionsHolder holder = enclosingScope.getLocalMember(RfFunctionsHolder.class, name);
				if( holder != null) {
					RfFunction specialized = holder.getFunctionByArgumentTypes(parameters, context.getRfElement());
					if( specialized != null) {
						return Collections.singletonList(specialized);
					}
				}
			}			
			
			// The return type is copied from the original function, so only the argument types
			// become concrete.
			RfFunction procedure = new RfFunction(name, function.isTask(), 4, parameters, function.getAssociatedType(), enclosingScope);			
			procedure.addInEnclosingScopeOf(replacer, null);
			
			return Collections.singletonList(procedure);
		}		
	}
	
	/**
	 * Specializes an operator whose arguments all take the same type, producing one function per
	 * type that every operand can take.
	 */
	public static class SArithmeticOperation extends SUniversalOperation {

		@Override
		public List<RfFunction> getSpecializedFunctions( RfFunction function, List<ISDataAbstract> data, 
				SContext context, RfNamedElement declaration) {
			
			// With no operands there is no type to agree on, so nothing is produced.
			if( function == null || data == null || data.isEmpty()) {
				return Collections.emptyList();
			}			
			
			// The function must have at least one argument, because get(0) would throw on an empty
			// list.
			IRfNamedElement type = function.getArguments().get(0).getAssociatedType();
			
			if( type == null) {
				return Collections.emptyList();
			}
			
			Collection<IRfNamedElement> universalTypes = collectUniversalTypes(data, type);
			if( universalTypes.isEmpty()) {
				return Collections.emptyList();
			}
			
			List<RfFunction> specializations = new ArrayList<RfFunction>(universalTypes.size());
				
			for( IRfNamedElement one : universalTypes) {
				// Each accepted type is reduced to its base type, and types for which
				// specializeForType returns null are dropped.
				one = STransformer.INSTANCE.getBaseType(one, false);
				RfFunction specialized = specializeForType( function, one, declaration, context);
				if( specialized != null) {
					specializations.add( specialized);
				}
			}
			
			return specializations;			
		}	
		
		/**
		 * Keeps a candidate type of an operand only if it passes acceptsOperand and every other
		 * operand lists it too. Example: operand A with {integer, real} and B with {real} gives
		 * integer rejected (B lacks it) and real accepted. ANY_AGGREGATE is never returned itself.
		 */
		protected Collection<IRfNamedElement> collectUniversalTypes( List<ISDataAbstract> data, IRfNamedElement originalType) {			
			Set<IRfNamedElement> result = new LinkedHashSet<IRfNamedElement>();
			
			for( ISDataAbstract one : data) {
				for( IRfNamedElement two : SDataUtils.getDataType(one).getTypes()) {
					// an aggregate takes the type of the other operands
					boolean isAccepted = two != SDataAbstracts.ANY_AGGREGATE && acceptsOperand(two);
				
					// Operands equal to the current one are skipped, so an operand is not checked
					// against itself.
					for( ISDataAbstract three : data) {					
						if( !three.equals(one) && !SOperation.containsType( SDataUtils.getDataType(three).getTypes(), two)) {
							isAccepted = false;
							break;
						}
					}					
					if(isAccepted) {
						// The LinkedHashSet drops the duplicate that arises when the same type is
						// accepted from several operands, and it keeps first-seen order.
						result.add(two);
					}
				}			
			}			
			return result;
		}				
		
		/**
		 * Hook for filtering operand types; the default accepts everything and SEqualityOperation
		 * narrows it.
		 */
		protected boolean acceptsOperand( IRfNamedElement type) {			
			return true;
		}
		
		/**
		 * Gives every argument the same concrete type. The return type is that type unless a TYPE
		 * context takes over. Returns null when the context rejects the result.
		 */
		protected RfFunction specializeForType( RfFunction function, IRfNamedElement type, RfNamedElement enclosingScope, SContext context) {			
			List<IRfNamedElement> argumentTypes = Collections.nCopies( function.getArguments().size(), type);			
			IRfNamedElement returnType = type;
			
			// enclosingScope must be non-null here, since its project is read before context is
			// checked. Example: universal integer operands in a TYPE context for T give a function
			// with integer arguments that returns T.
			if( isUniversalElement(type, enclosingScope.getRfProject()) && context != null && context.kind == SContext.VhdlContextKind.TYPE) {
				returnType = context.getRfElement();
			}
			
			// SContext.isTypeCompatible is true on a mismatch (it negates checkTypeCompatibility), so
			// a return type the TYPE context does not accept gives null and the caller skips this type.
			if( context != null && context.isTypeCompatible(returnType)) {
				return null;
			}
			
			return new RfFunction( function.getName(), false, 4, argumentTypes, returnType, enclosingScope);			
		}
	}
	
	
	/**
	 * Like arithmetic, but the result keeps the original operator's return type instead of the
	 * operand type.
	 */
	public static class SComparisonOperation extends SArithmeticOperation {
		
		@Override
		protected RfFunction specializeForType( RfFunction function, IRfNamedElement type, RfNamedElement enclosingScope, SContext context) {							
			List<IRfNamedElement> argumentTypes = Collections.nCopies( function.getArguments().size(), type);			
			// The original's resolved type is used, for example a boolean result for a relational
			// operator, whatever the operand type.
			IRfNamedElement returnType = function.getResolvedType(true);

			if( context != null && context.isTypeCompatible(returnType)) {
				return null;
			}
			
			return new RfFunction( function.getName(), false, 4, argumentTypes, returnType, enclosingScope);			
		}		
	}

	/**
	 * Equality variant that refuses operands whose values cannot be compared.
	 */
	public static class SEqualityOperation extends SComparisonOperation {
		
		@Override
		protected boolean acceptsOperand( IRfNamedElement type) {
			// A variable is judged by its resolved type; a file variable is rejected outright.
			if( type instanceof RfVariable) {
				if( ((RfVariable)type).isFile()) {
					return false;
				}
				type = ((RfVariable)type).getResolvedType(true);
			}
			
			// values of protected or file types are not compared
			if( type instanceof RfType && (((RfType)type).isProtected() || ((RfType)type).isFile())) {
				return false;
			}
			
			return super.acceptsOperand(type);
		}
		
	}
	
	/**
	 * Specializes "&" for two operands as array&array, array&element, element&array or
	 * element&element, using the context's expected array type when there is one.
	 */
	public static class SConcatenationOperation extends SUniversalOperation {

		@Override
		public List<RfFunction> getSpecializedFunctions( RfFunction function, List<ISDataAbstract> data, 
				SContext context, RfNamedElement declaration) {
						
			if( function == null || data == null) {
				return Collections.emptyList();
			}
			
			// Concatenation is binary; any other operand count yields nothing.
			if( data.size() != 2) {
				return Collections.emptyList();
			}			
			
			// the type expected by the context, if any
			IRfNamedElement assigmentTarget = context == null ? null : STransformer.INSTANCE.getBaseType(context.getRfElement(), true);
			
			// A context type that is not a one-dimensional array cannot receive a concatenation
			// result.
			if( assigmentTarget != null && !isOneDimensionalList(assigmentTarget)) {
				return Collections.emptyList();
			}
			
			List<RfFunction> specializations = new ArrayList<RfFunction>();
			
			// Every pair of candidate types, one from each operand, is tried, so several
			// specializations may come back.
			Collection<IRfNamedElement> type1 = SDataUtils.getDataType(data.get(0)).getTypes();
			Collection<IRfNamedElement> type2 = SDataUtils.getDataType(data.get(1)).getTypes();

			for( IRfNamedElement one : type1) {
				
				// A function candidate stands for its result type.
				if( one instanceof RfFunction) {
					one = ((RfFunction)one).getResolvedType(true);
				}
				
				for( IRfNamedElement two : type2) {
					
					if( two instanceof RfFunction) {
						two = ((RfFunction)two).getResolvedType(true);
					}
					
					// Operands whose type is not resolved are skipped.
					if( one == null || two == null) {
						continue;
					}
					// Base types are compared so that subtypes of the same type match.
					one = STransformer.INSTANCE.getBaseType(one, false);
					two = STransformer.INSTANCE.getBaseType(two, false);

					boolean isUnspecifiedList1 = one instanceof RfAnyListType || one == SDataAbstracts.ANY_AGGREGATE;
					boolean isUnspecifiedList2 = two instanceof RfAnyListType || two == SDataAbstracts.ANY_AGGREGATE;
					
					// When the first operand is an unspecified array or aggregate, the second
					// operand's type determines the concrete type.
					IRfNamedElement elementType = isUnspecifiedList1 ? two : one; 
					
					// Both sides compatible: either two arrays of one type or two scalars of one
					// type.
					if( one.checkTypeCompatibility(two)) {
						
						if( assigmentTarget == null) {
							// concatenating two vectors of the same type results in that vector type
							if( isOneDimensionalList(elementType)) {
								addSpecialization(function, elementType, elementType, elementType, specializations, declaration);
							} else {
								// automatic definition of the desired vector type according to the scalar type
								RfAnyListType intervalBaseType = new RfAnyListType(elementType.getName()+"_vector", elementType, true, null, function.getEnclosingScope());
								addSpecialization(function, elementType, elementType, intervalBaseType, specializations, declaration);						
							}
						} else {
							// The result is the context array when the operand type matches that
							// array or its element type.
							if( isOneDimensionalList(assigmentTarget) && (elementType.checkTypeCompatibility(assigmentTarget) || elementType.checkTypeCompatibility(((RfListType)assigmentTarget).getAssociatedType()))) {
								addSpecialization(function, elementType, elementType, assigmentTarget, specializations, declaration);
							}
						}
					} else if( isOneDimensionalList(one) && two.checkTypeCompatibility(((RfListType)one).getAssociatedType()) || one == SDataAbstracts.ANY_AGGREGATE) {
						IRfNamedElement associatedType;
						IRfNamedElement intervalBaseType;
						
						if( assigmentTarget == null) {
							// An unspecified first operand gets a synthesized array of the second
							// operand's type, giving (vector, element) returning vector.
							if( isUnspecifiedList1) {
								// automatic definition of the desired vector type according to the scalar type
								intervalBaseType = new RfAnyListType(two.getName()+"_vector", two, true, null, function.getEnclosingScope());	
								associatedType = ((RfAnyListType)intervalBaseType).getAssociatedType();
							} else {
								intervalBaseType = one;
								associatedType = ((RfListType)one).getAssociatedType();
							}
							addSpecialization(function, intervalBaseType, associatedType, intervalBaseType, specializations, declaration);
						} else {
							// With a context, the target must accept the first operand and its
							// element type must accept the second.
							if( isOneDimensionalList(assigmentTarget) && assigmentTarget.checkTypeCompatibility(one) && two.checkTypeCompatibility(((RfListType)assigmentTarget).getAssociatedType())) {
								addSpecialization(function, assigmentTarget, ((RfListType)assigmentTarget).getAssociatedType(), assigmentTarget, specializations, declaration);
							}
						}
						
					} else if( isOneDimensionalList(two) && one.checkTypeCompatibility(((RfListType)two).getAssociatedType()) || two == SDataAbstracts.ANY_AGGREGATE) {
						IRfNamedElement associatedType;
						IRfNamedElement intervalBaseType;

						if( isUnspecifiedList2) {
							// automatic definition of the desired vector type according to the scalar type
							intervalBaseType = new RfAnyListType(one.getName()+"_vector", one, true, null, function.getEnclosingScope());
							associatedType = ((RfAnyListType)intervalBaseType).getAssociatedType();
						} else {
							intervalBaseType = two;
							associatedType = ((RfListType)two).getAssociatedType();
						}

						if( assigmentTarget == null) {
							// The element type comes first here, matching the operand order.
							addSpecialization(function, associatedType, intervalBaseType, intervalBaseType, specializations, declaration);
						} else {
							if( assigmentTarget instanceof RfListType && assigmentTarget.checkTypeCompatibility(two) && one.checkTypeCompatibility(((RfListType)assigmentTarget).getAssociatedType())) {
								addSpecialization(function, ((RfListType)assigmentTarget).getAssociatedType(), assigmentTarget, assigmentTarget, specializations, declaration);
							}							
						}
					}
				}
			}				
			return specializations;			
		}
		
		/**
		 * Creates a two-argument specialization declared in the declaration scope and appends it
		 * to the result list.
		 */
		private void addSpecialization(RfFunction function, IRfNamedElement arg1, IRfNamedElement arg2, IRfNamedElement returnType, List<RfFunction> specializations, RfNamedElement declaration) {
			RfFunction specialized = new RfFunction(function.getName(), false, 4, Arrays.asList(arg1, arg2), returnType, declaration);
			specializations.add(specialized);
		}
		
		/**
		 * True only for an RfListType reporting one dimension; any other element gives false.
		 */
		boolean isOneDimensionalList( IRfNamedElement type) {
			if( type instanceof RfListType && ((RfListType)type).isOneDimensional()) {
				return true;
			}
			return false;
		}
	}
	

	/**
	 * Creates specializations for the function according to the types 
	 * of the operands from the {@code data} list.
	 * 
	 * @param function	the pre-defined function to specialize
	 * @param data		the operands
	 * @param context	the context of the operation, may be <code>null</code>
	 * @param declaration	the enclosing scope of the created specializations
	 *					
	 * @return	the list of the specialized versions, empty if none apply
	 */
	public abstract List<RfFunction> getSpecializedFunctions( RfFunction function, List<ISDataAbstract> data, 
			SContext context, RfNamedElement declaration);
	
		
	/** 	{@inheritDoc}
	 */
	@Override
	public boolean isPotentialUniversalOperation(RfFunction function) {		
		// Both conditions are required: a predefined operator and at least one universal argument.
		if( !function.isPredefinedOperator() || !hasUniversalArgument(function)) {
			return false;
		}		

		return true;
	}
	
	/**
	 * Tests whether the number of provided operands matches the number of arguments of the function.
	 * 
	 * @param f	the function that is handled
	 * @param provided	the provided operands
	 * @return	<code>true</code> if the number of the operands is the same as the number of arguments 
	 *			of the function 
	 */
	protected boolean hasMatchingArgumentCount(RfFunction f, Map<Integer, ISDataAbstract> provided) {
		// A null function or operand map counts as a mismatch rather than an error.
		if( f == null || provided == null) {
			return false;
		}
		
		// the number of operands has to be the same as the number of arguments of the function declared
		int argumentsCount = f.getArguments() != null ? f.getArguments().size() : 0;
		return argumentsCount == provided.size();
	}

	/**
	 * Returns true on the first argument whose type, or whose array element type, is universal in
	 * that type's own project.
	 */
	protected boolean hasUniversalArgument( RfFunction function) {
		List<RfVariable> arguments = function.getArguments();
		
		if ( arguments == null) {
			return false;
		}
		                                                    
		for( RfVariable argument : arguments) {
			IRfNamedElement type = argument.getResolvedType(true);
			// Only one level of array is unwrapped, so the element type of an array of arrays is
			// not examined.
			if( type instanceof RfListType) {
				type = ((RfListType)type).getAssociatedType();
			}
			// Unresolved type placeholders are never treated as universal.
			if( type instanceof RfNamedElement && !(type instanceof RfAssociatedType.RfUnresolvedInfo)) {				
				RfProject vp = ((RfNamedElement) type).getRfProject();
				// A type with no project cannot be compared with the standard types, so it is
				// skipped.
				if( vp == null) {
					continue;
				}
				if( isUniversalElement(type, vp)) {
					return true;
				}			
			}
		}
		
		return false;
	}	
	
	/**
	 * Universal here means any RfAnyListType, or one of six standard types of the project:
	 * INTEGER, REAL, ANY_ARRAY, ANY_TYPE, ANY_SCALAR_OR_ARRAY or ANY_ACCESS.
	 */
	public boolean isUniversalElement( IRfNamedElement element, RfProject vp) {
		
		if( vp == null) {
			return false;
		}
		
		// Any RfAnyListType counts as universal without a lookup.
		if( element instanceof RfAnyListType) {
			return true;
		}
		
		// element must be non-null once vp is set, because equals is called on it.
		if( element.equals(vp.getStandardType(IRfVhdlTypeElement.VhdlStdType.INTEGER)) ||
				element.equals(vp.getStandardType(IRfVhdlTypeElement.VhdlStdType.REAL)) ||
				element.equals(vp.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_ARRAY)) ||
				element.equals(vp.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_TYPE)) ||
				element.equals(vp.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_SCALAR_OR_ARRAY)) ||
				element.equals(vp.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_ACCESS))) {
			return true;
		}
		return false;
	}
}
