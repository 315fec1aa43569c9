/*
 * Describes array-like types: dimension counts, sizes, bounds, array kind, and types derived from
 * range selects or dimension changes. Every method is a default, so an implementation overrides
 * only what its type supports.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

@SuppressWarnings("javadoc")
public interface IRfListType extends IRfAssociatedTypeElement,IRfCompositeTypeElement
{
    public default IRfNamedElement getOccurrence()
    {
        return null;
    }
    
    /**
     * Sizes default to -2, a different sentinel from the -1 used for the dimension count below.
     */
    public default int getUnpackedSize()
    {
        return -2;
    }
    public default int getBaseElementSize()
    {
        return -2;
    }

    /**
     * A total of -1 marks an unknown count, while the packed and unpacked counts default to 0.
     */
    public default int getNofDimensions()
    {
        return -1;
    }

    public default int getNofPackedDimensions()
    {
        return 0;
    }

    public default int getNofUnpackedDimensions()
    {
        return 0;
    }
    
    public default boolean isUnboundedArray()
    {
        return false;
    }
    
    /**
     * By default a type reports as a fixed array, with the unbounded and associative checks false.
     */
    public default boolean isFixedArray()
    {
        return true;
    }

    public default boolean isAssociativeArray()
    {
        return false;
    }

    public default boolean isWildcardAssociativeArray()
    {
        return false;
    }
    

	/**
	 * Null by default, so callers must check for null before indexing the bounds.
	 */
	public default int[] xGetComputedBounds() 
    {
	    return null;
    }
	
    /**
     * Returns this type unchanged, so without an override a dimension change has no effect.
     */
    public default IRfListType changeWithNewDimension(int startIndex,int count)
    {
        return this;
    }

	public default IHidObject xGetRangeObject()
	{
	    return null;
	}

	/**
	 * @return For a a[bb] declaration it will return "bb"
	 */
	public default IDataType xGetAssociativeArrayIndexType()
	{
		return null;
	}

	/**
	 * @return The type resulting from applying the given range select
	 */
	public default IRfListType xGetTypeWithRangeSelect(XComputedSelect select) 
	{
		// Returns this type unchanged, so without an override a range select keeps the original
		// type.
		return this;
	}

	/**
	 * @param evaluator
	 * @param guardian
	 * @return The bit vector context in case this is an array
	 */
	public default BitVectorContext xGetIndexBitVectorContext(IHidEvaluator evaluator,IHidEvaluationGuardian guardian,IRfNamedElement contextElement)
	{
        return null;
	}

	public default IRfFieldElement xGetItemField(String qualifier,IRfNamedElement thisElement)
	{
	    return null;
	}

	public default boolean isAscending()
	{
		return false;
	}
}
