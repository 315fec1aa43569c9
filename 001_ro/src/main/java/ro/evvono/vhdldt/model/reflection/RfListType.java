package ro.evvono.vhdldt.model.reflection;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * A special RfType that represents an array-like construct.
 */
public class RfListType extends RfType implements IRfListType
{
	private static final long serialVersionUID = 1L;

	/**
	 * Whether this list type was reduced from another one.
	 */
	private boolean isReducedListType;

	/**
	 * Instantiates a new rf list type.
	 * 
	 * @param aName the a name
	 * @param aTypeKind the a type kind
	 * @param aAssociatedDataType the a associated data type
	 */
	public RfListType(String aName, TypeKind aTypeKind, DataType aAssociatedDataType) {
		super(aName, aTypeKind, aAssociatedDataType);
	}

	/**
	 * Instantiates a new rf list type.
	 * 
	 * @param name the name
	 * @param aTypeKind the a type kind
	 * @param aData the a data
	 * @param transientType the transient type
	 */
	public RfListType(String name, TypeKind aTypeKind, DataType aData,
			IRfNamedElement transientType) {
		this(name, aTypeKind, aData);
		this.transientType = transientType;
	}

	/** {@inheritDoc} */
	@Override
	protected IRfNamedElement internalComputeAssociatedType(DataType dataType,
			AssocTypeKind assocTypeKind, boolean hasIndexedAccess)
	{
		// A null data type yields no associated type; callers must handle null.
		if (dataType == null) return null;
		RfNamedElement enclScope = getEnclosingScope();
		if (!isMultiDimensional())
		{
			// Well, this is not a multi-dimensional array so the default approach
			// fits just right - compute the associated type directly, considering
			// the data type kind.
			return super.internalComputeAssociatedType(dataType, assocTypeKind, hasIndexedAccess);
		} else
		{
			// This is the case of a multi-dimensional array. In this case we must
			// construct the element type, which is a list type. But we cannot use
			// this list type as it always goes for the associated type, recursively,
			// so we build each intermediary level in turn.
			DataType dt2 = new DataType(dataType);
			// The copy loses one array constraint, so an array with three constraints yields an
			// element type with two; the original data type is left unchanged.
			dt2.decreaseArrayConstraints();
			RfListType elementType = new RfListType(getName(), getTypeKind(), dt2);
			elementType.setEnclosingScope(enclScope, false);
			// Marks the element type as derived from this one, so code that checks
			// isReducedListType can tell it apart from a declared array type.
			elementType.setReducedListType(true);
			return elementType;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void declarePredefinedArrayFunctions()
	{
		// Multi-dimensional arrays get no maximum or minimum functions; only arrays with exactly
		// one or zero constraints reach the code below.
		if (isMultiDimensional()) return;
		// First obtain the logical type of the elements in this array.
		// It can be a Scalar type (integer, real, logic, etc.) or a
		// user-defined type          
		IRfNamedElement maybeScalarType = transientType;
		RfScalarType assocScalType = null;
		// The assignment inside the condition only binds the cast scalar type; it is always equal
		// to maybeScalarType once instanceof holds. Names containing the marked prefix are
		// skipped.
		if (maybeScalarType instanceof RfScalarType &&
				(assocScalType = (RfScalarType) maybeScalarType) == maybeScalarType &&
				!getLowerCaseName().contains("dvt81b441bd_"))
		{
			// Associated type is a scalar (integer, real, etc.)
			// 
			RfNamedElement enclScope = getEnclosingScope();
			RfFileDef declFile = getFile();
			// Only scalar types without physical units and without a floating range count as
			// discrete, and only those get the two-argument overloads below.
			boolean isDiscrete = !assocScalType.hasPhysicalUnits() && !assocScalType.hasFloatingRange();
			DataType returnDT = getDataType();
			DataType argDT = new DataType(getName());
			{
				String functionName = "maximum";
				// The one-argument form takes the array and returns the element scalar type, so
				// its signature uses this type's own data type as the return type.
				String fullSignature = RfProject.getFunctionFullName(functionName, Collections.singletonList(new ArgInfo(
						"anonymous", 8, null, argDT, null, null, null)), returnDT, false);
				RfFunction maximum1 = new RfFunction(fullSignature, false, 4, Collections.singletonList(this),
						transientType, enclScope)
				{
					private static final long serialVersionUID = 1L;

					/** 
					 * {@inheritDoc}
					 */
					@Override
					public boolean isPredefined() { return true; }
				};
				maximum1.addDeclaration(new RfDefElement(declFile, fullSignature, null, null,
						IDVTConstants.MaximumOperationLongCommentBlock));

				RfFunction maximum2 = null;
				String maximum2Sig = "";
				if (isDiscrete)
				{
					// The two-argument form takes two arrays and returns an array, so argument and
					// return types are both the array type.
					maximum2Sig = RfProject.getFunctionFullName(functionName,
							List.of(new ArgInfo[]
									{
								new ArgInfo("anonymous", 8, null, argDT, null, null, null),
								new ArgInfo("anonymous", 8, null, argDT, null, null, null)
									}), argDT, false);
					maximum2 = new RfFunction(maximum2Sig, false, 4, List.of(new RfType[]
							{
						this, this
							}), this, enclScope)
					{
						private static final long serialVersionUID = 1L;

						/** 
						 * {@inheritDoc}
						 */
						@Override
						public boolean isPredefined() { return true; }
					};
					maximum2.addDeclaration(new RfDefElement(declFile, maximum2Sig, null, null, IDVTConstants.MaximumOperationShortCommentBlock));
				}

				// Several array types in the same scope share one holder per function name, so the
				// holder is looked up before creating a new one.
				RfFunctionsHolder holder = enclScope.getLocalMember(RfFunctionsHolder.class, "maximum");
				if (holder == null)
				{
					// The holder does not exist yet. Just add both of them
					holder = new RfFunctionsHolder("maximum");
					enclScope.addMember(holder);
					holder.addMember(maximum1);
					if (maximum2 != null)
					{
						holder.addMember(maximum2);
					}
				} else
				{
					// Holder exists already; check for the specific functions and add them if necessary
					RfFunction member = holder.getLocalMember(RfFunction.class, fullSignature);
					if (member == null) holder.addMember(maximum1);
					if (maximum2 != null)
					{
						member = holder.getLocalMember(RfFunction.class, maximum2Sig);
						if (member == null) holder.addMember(maximum2);
					}
				}
			}
			{
				String functionName = "minimum";
				String fullSignature = RfProject.getFunctionFullName(functionName, Collections.singletonList(new ArgInfo(
						"anonymous", 8, null, argDT, null, null, null)), returnDT, false);
				RfFunction minimum1 = new RfFunction(fullSignature, false, 4, Collections.singletonList(this),
						transientType, enclScope)
				{
					private static final long serialVersionUID = 1L;

					/** 
					 * {@inheritDoc}
					 */
					@Override
					public boolean isPredefined() { return true; }
				};
				minimum1.addDeclaration(new RfDefElement(declFile, fullSignature, null, null, IDVTConstants.MinimumOperationLongCommentBlock));

				RfFunction	minimum2 = null;
				String minimum2Sig = "";
				if (isDiscrete)
				{
					minimum2Sig	= RfProject.getFunctionFullName(functionName, List.of(new ArgInfo[]
							{
								new ArgInfo("anonymous", 8, null, argDT, null, null, null),
								new ArgInfo("anonymous", 8, null, argDT, null, null, null)
							}), argDT, false);
					minimum2 = new RfFunction(minimum2Sig, false, 4,
							List.of(new RfType[] { this, this}), this, enclScope)
					{
						private static final long serialVersionUID = 1L;

						/** 
						 * {@inheritDoc}
						 */
						@Override
						public boolean isPredefined() { return true; }
					};
					minimum2.addDeclaration(new RfDefElement(declFile, minimum2Sig, null, null,
							IDVTConstants.MinimumOperationShortCommentBlock));
				}
				// Same lookup and de-duplication as for maximum, keyed on the minimum holder.
				RfFunctionsHolder holder = enclScope.getLocalMember(RfFunctionsHolder.class,
						"minimum");
				if (holder == null)
				{
					// The holder does not exist yet. Just add both of them
					holder = new RfFunctionsHolder("minimum");
					enclScope.addMember(holder);
					holder.addMember(minimum1);
					if (minimum2 != null)
					{
						holder.addMember(minimum2);
					}
				} else
				{
					// Holder exists already; check for the specific functions and add them if necessary
					RfFunction member = holder.getLocalMember(RfFunction.class, fullSignature);
					if (member == null) holder.addMember(minimum1);
					if (minimum2 != null)
					{
						member = holder.getLocalMember(RfFunction.class, minimum2Sig);
						if (member == null) holder.addMember(minimum2);
					}
				}
			}            
		}
	}

	/**
	 * Returns the element type associated with this array, computed by the
	 * default approach of the super class.
	 * 
	 * @return the associated element type
	 */
	public IRfNamedElement getAssociatedElementType() {
		// Unlike internalComputeAssociatedType in this class, this always takes the default path,
		// even for multi-dimensional arrays.
		return super.internalComputeAssociatedType(associatedDataType, AssocTypeKind.ASSOC_TYPE, true);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isUnboundedArray() {
		if (typeKind	== TypeKind.IS_UNBOUND_ARRAY)	return true;
		return false;
	}

	/**
	 * Checks if the associated data type has exactly one array constraint.
	 */
	public boolean isOneDimensional() {
		if (associatedDataType != null && associatedDataType.getNofArrayConstraints() == 1)	return true;
		return false;
	}

	/**
	 * Checks if the associated data type has more than one array constraint.
	 */
	public boolean isMultiDimensional() {
		if (associatedDataType != null && associatedDataType.getNofArrayConstraints() > 1)	return true;
		return false;
	}

	/**
	 * Returns the number of array constraints, or 0 if there is no associated data type.
	 */
	public int getNofConstraints() {
		return associatedDataType != null ? associatedDataType.getNofArrayConstraints() : 0;
	}

	/**
	 * The number of overall dimensions, counted by following the associated
	 * types through nested list types. Type-aliases are crossed.
	 * @return number of dimensions thru alias binds
	 */
	public int getAbsoluteNofDimensions()
	{
		// Counts at least one, since this type itself is a dimension; each nested list type adds
		// one, and aliases are resolved before the next check.
		int nof = 0;
		IRfNamedElement next = this;
		do
		{
			nof++;
			next = ((RfListType) next).getAssociatedType();
			if (next instanceof IRfTypeAliasElement) next = ((IRfTypeAliasElement) next).getTranslatedType();
		} while (next instanceof RfListType);
		return nof;
	}

	/**
	 * Gets the signature.
	 * 
	 * @return the signature
	 */
	@Override
	public String getSignature() {
		return "type " + printScope() + getName() + " is array of " + DataType.getFullTypeName(associatedDataType, false);
	}

	/**
	 * Checks if is reduced list type.
	 * 
	 * @return true, if is reduced list type
	 */
	public boolean isReducedListType() {
		return isReducedListType;
	}

	/**
	 * Sets the reduced list type.
	 * 
	 * @param isReducedListType the new reduced list type
	 */
	public void setReducedListType(boolean isReducedListType) {
		this.isReducedListType = isReducedListType;
	}           

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public IHidObject xGetRangeObject() {
		if (associatedDataType == null) return null;
		// Only the first array constraint gives the range; further dimensions are not covered
		// here.
		return associatedDataType.getArrayConstraintHidObject(0);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public BitVectorContext xGetIndexBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian aGuardian,
			IRfNamedElement aConsumerElement)
	{
		if (associatedDataType == null) return null;
		// The index type of the first dimension decides the bit vector context; an index type that
		// is not an associated type element yields null.
		IRfNamedElement result = associatedDataType.getArrayIndexType(0, null);
		if (result instanceof IRfAssociatedTypeElement)
		{
			return ((IRfAssociatedTypeElement) result).getDataTypeBitVectorContext(evaluator, false, null, evaluator.getManager());
		}
		return null;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public RfVariable xGetItemField(String name, IRfNamedElement associatedType) {
		DataType dt = getDataType();
		DataType dt2 = new DataType(dt);
		// The item variable has one array constraint fewer than this type, the type of a single
		// indexed element.
		dt2.decreaseArrayConstraints();
		// A null name falls back to the literal item placeholder name.
		return new	RfVariable(name == null ? "<item>" : name, 1, 8192, null, dt2, null)	
		{
			private static final long serialVersionUID = 1L;

			/** 
			 * {@inheritDoc}
			 */
			@Override
			public IRfNamedElement getAssociatedType()
			{
				// Both overrides return the caller-supplied associated type instead of computing
				// one from the reduced data type.
				return associatedType;
			}

			/** 
			 * {@inheritDoc}
			 */
			@Override
			public IRfNamedElement xGetAssociatedType(IHidEvaluator evaluator)
			{
				return associatedType;
			}
		};        
	}
}
