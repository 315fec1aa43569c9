package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.io.Serializable;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;

/**
 * Interface that unifies the entire data type hierarchy. <BR>
 *
 */
public interface ISDataType extends Serializable, ISDataAbstract {

	/**
	 * The main element. DummyDataType returns the wrapped placeholder here.
	 */
	IRfNamedElement getType();

	Collection<IRfNamedElement> getTypes();

	String getName();

	String getName(boolean compactString);

	// ---------------------------------------------
	// List model
	// ---------------------------------------------
	
	default boolean isList() {
		return false; // by default data type is not a list
	}

	// ---------------------------------------------
	// Packed model
	// ---------------------------------------------
	
	/**
	 * @return true if the descriptor is a packed type. A descriptor can be either a packed
	 *         array or any data type with a packed dimension attached.
	 */
	default boolean isPacked() {
		return false;
	}

	/**
	 * @return true if the descriptor has unpacked or packed dimensions.
	 */
	default boolean hasDimensions() {
		return false;
	}

	/**
	 * @return true if the descriptor has only fixed size unpacked and/or packed dimensions.
	 *         Example: bit[4][5] data[6][7][8].
	 */
	default boolean hasOnlyFixedSizeDimensions() {
		return false;
	}

	// ---------------------------------------------
	// Hid evaluation - Dimension model
	// ---------------------------------------------

	/**
	 * @return true if early in hidMember alias was available.
	 *         For example:
	 *         <ul>
	 *         <li>typedef int MY_TYPE;<br>
	 *         MY_TYPE x;<br>
	 *         x[0] - with x its type is marked as under alias (MY_TYPE)<br>
	 *         true;
	 *         <li>int x[10];<br>
	 *         false;
	 *         <li>typedef MY_TYPE NEW_TYPE<br>
	 *         typedef int MY_TYPE<br>
	 *         NEW_TYPE x<br>
	 *         x[0]; - with x its type is marked as under alias (NEW_TYPE->MY_TYPE)<br>
	 *         Only the first found alias is illustrated.
	 *         </ul>
	 */
	default boolean isUnderAlias() {
		return false;
	}

	/**
	 * The default is the UNDEFINED placeholder, not null, so callers can compare against
	 * SDataAbstracts.UNDEFINED.
	 */
	default ISDataType getCachedListBaseElementType() {
		return SDataAbstracts.UNDEFINED;
	}

	default IDataType getCachedListNoUnpackedDimensionDataType() {
		return null;
	}

	/**
	 * The setters here do nothing by default. A type that does not override them keeps returning
	 * the defaults from the matching getters.
	 */
	default void setCachedListBaseElementType(ISDataType type) {

	};

	default void setCachedListNoUnpackedDimensionDataType(IDataType type) {

	};

	// ---------------------------------------------
	// Accessors for specific transformers
	// ---------------------------------------------
	default void setNofUnpackedDimensions(int noUnpackedDimensions) {
	};

	default int getNofUnpackedDimensions() {
		return 0;
	};

	default IRfTypeAliasElement getAliasType() {
		return null;
	}

	default void setNofPackedDimensions(int noPackedDimension) {
	};

	default int getNofPackedDimensions() {
		return 0;
	};
	
	/**
	 * Defaults to 0, with isSigned false; setSign has no effect unless overridden.
	 */
	default int getSign() {
		return 0;
	}
	default void setSign(int sign) {
		// Do nothing
	}
	
	default boolean isSigned() {
		return false;
	}

	default void setHasOnlyFixedSizeDimensions(boolean hasOnlyFixedSize) {
	}

	default void setAliasType(IRfTypeAliasElement alias) {
	};

	// ---------------------------------------------
	// List evaluation
	// ---------------------------------------------
	
	default void setListSignature(String listSignature) {

	}

	/**
	 * @param toCheck
	 *            data type the receiver needs to be compatible with
	 * @return true if the toCheck data type is compatible with operand type
	 */
	default boolean checkTypeCompatibility(ISDataType toCheck) {
		// The default is false, so a type without its own check is incompatible with everything.
		// This includes DummyDataType.
		return false;
	}

	/**
	 * The default is null. SDataAbstracts.getDataTypeCategory calls this on alias types, so a type
	 * reporting isUnderAlias true must override it.
	 */
	default ISDataType copy(boolean addDimension) {
		return null;
	}

	default ISDataType getEnumElementType() {
		return null;
	}

	default void setEnumElementType(ISDataType dataType) {

	}
	
	/**
	 * @return true if the data type is a realtime data type
	 */
	default boolean isRealtimeType() {
		return false;
	}
	
}
