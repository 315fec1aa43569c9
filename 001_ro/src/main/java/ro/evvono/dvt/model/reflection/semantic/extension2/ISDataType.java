package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.io.Serializable;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;

/**
 * Type interface for data types resolved from the model.
 */
public interface ISDataType extends Serializable, ISDataAbstract {
    
    /**
     * @return The base type of this data type
     */
    IRfNamedElement getType();
    
    /**
     * @return All the types encapsulated by this type
     */
    Collection<IRfNamedElement> getTypes();
    
    /**
     * Name without choosing a form. DummyDataType delegates this to getName(false).
     */
    String getName();
    
    /**
     * @param signature Flag selecting the naming form
     * @return The name of this data type
     */
    String getName(boolean signature);
    
    /**
     * These defaults describe a plain scalar: not a list, no dimensions, unsigned, not aliased.
     * The matching setters are no-ops, so an implementation that stores any of these must override
     * both getter and setter.
     */
    default boolean isList() {
        return false;
    };
    
    default boolean isPacked() {
        return false;
    };
    
    /**
     * 
     * @return True for collection kinds with dimensions
     */
    default boolean hasDimensions() {
        return false;
    }
    
    /**
     * 
     * @return True if this type is a collection and is formed only of dimensions with fixed size
     */
    default boolean hasOnlyFixedSizeDimensions() {
        return false;
    }
    
    /**
     * @return True if this type is under an alias
     */
    default boolean isUnderAlias() {
        return false;
    }
    
    /**
     * 
     * @return The base element type of this list type or {@link SDataAbstracts#UNDEFINED} if not cached
     */
    default ISDataType getCachedListBaseElementType() {
        // UNDEFINED, not null, means "not cached". Test for it by identity against
        // SDataAbstracts.UNDEFINED.
        return SDataAbstracts.UNDEFINED;
    }
    
    /**
     * @return The list type with no unpacked dimensions cached or null if not cached or not available
     */
    default IDataType getCachedListNoUnpackedDimensionDataType() {
        return null;
    }
    
    /**
     * 
     * @param base The base type with no dimensions.
     */
    default void setCachedListBaseElementType(ISDataType base) {
    }
    
    /**
     * 
     * @param containerType The list type with no unpacked dimensions
     */
    default void setCachedListNoUnpackedDimensionDataType(IDataType containerType) {
    }
    
    /**
     * @param mainListSize The number of unpacked dimensions
     */
    default void setNofUnpackedDimensions(int mainListSize) {
    }
    
    /**
     * @return Returns the number of unpacked dimensions
     */
    default int getNofUnpackedDimensions() {
        return 0;
    }
    
    /**
     * @return The alias element or null if this type is not alias-dependent
     */
    default IRfTypeAliasElement getAliasType() {
        return null;
    }
    
    /**
     * @param mainListSize The number of packed dimensions
     */
    default void setNofPackedDimensions(int mainListSize) {
    }
    
    /**
     * @return Returns the number of packed dimensions
     */
    default int getNofPackedDimensions() {
        return 0;
    }
    
    /**
     * Zero unless an implementation stores a sign. setSign does nothing by default.
     */
    default int getSign() {
        return 0;
    }
    
    default void setSign(int sign) {
    }
    
    /**
     * @return True for signed types
     */
    default boolean isSigned() {
        return false;
    }
    
    default void setHasOnlyFixedSizeDimensions(boolean fixedSizeResult) {
    }
    
    /**
     * @param aliasType
     */
    default void setAliasType(IRfTypeAliasElement aliasType) {
    }

    /**
     * Overrides the automatically created type signature for a list.
     * @param signature
     */
    default void setListSignature(String signature) {
    }
    
    /**
     * Verifies if these types are compatible.
     * @param type The other type
     * @return True if the types are compatible
     */
    default boolean checkTypeCompatibility(ISDataType type) {
        // By default a type is incompatible with everything, itself included.
        return false;
    }

    /**
     * @param deep Copy flag
     * @return A new object with same fields
     */
    default ISDataType copy(boolean deep) {
        // Returns null by default. SDataAbstracts.getDataTypeCategory looks up the copy of any
        // type reporting isUnderAlias, so such types must override this.
        return null;
    }

    /**
     * @return The element type of an enum array type
     */
    default ISDataType getEnumElementType() {
        return null;
    }
    
    /**
     * @param eoType The enum element type
     */
    default void setEnumElementType(ISDataType eoType) {
    }

    /** @return True for realtime types */
    default boolean isRealtimeType() {
       return false;
    }
}
