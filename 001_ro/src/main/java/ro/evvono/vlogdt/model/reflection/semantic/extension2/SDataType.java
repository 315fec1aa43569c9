/*
 * Describes a variable's type: a fixed type element plus mutable details set after construction,
 * such as sign, packed flag, dimension counts, alias, enum element type and cached list types.
 * Sign 1 means signed and 2 unsigned, and a zero sign is always normalised to 2 or to the scalar's
 * own sign. Instances come only from of(), which returns the shared UNDEFINED value for a null
 * type, so an SDataType always has a type. equals compares sign, the fixed-size flag, alias, type
 * and enum element type. Dimension counts, packing and caches are not compared.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/** Class holding info about an element type. */
public class SDataType implements ISDataType {

	private static final long serialVersionUID = 1L;
	public static final byte IRUN_RNM_PACKED = 2;

	private byte sign;
	private byte isPacked;
	private final IRfNamedElement type;
	private IDataType cachedListNonUnpackedDataType;
	/**
	 * These start as the shared UNDEFINED value rather than null.
	 */
	private ISDataType cachedListBaseElementType = SDataAbstracts.UNDEFINED;
	/** In case of an enum, stores the sData info about the element of the enum */
	private ISDataType enumElementType = SDataAbstracts.UNDEFINED;
	private int nofUnpackedDimensions;
	private int nofPackedDimensions;
	private String listSignature;
	/** An alias to the type element used to declare the variable */
	private IRfTypeAliasElement aliasType;
	/** True if it has dimensions and all of them are fixed size */
	private boolean hasOnlyFixedSizeDimensions;


	/** Creates and SDataType of @param type, with the @param sign and @param isPacked appropriately set */
	private SDataType(IRfNamedElement type, byte sign, byte isPacked) {
		this.sign = sign;
		this.isPacked = isPacked;
		this.type = type;
	}

	@Override
	public IRfNamedElement getType() {
		return type;
	}

	@Override
	public IRfTypeAliasElement getAliasType() {
		return aliasType;
	}

	/** Creates an SDataType and returns it */
	public static ISDataType of(IRfNamedElement type) {
		return of(type, 0, 0);
	}

	/** Creates an SDataType and returns it */
	public static ISDataType of(IRfNamedElement type, int sign, int isPacked) {
		// For example, of(scalar with sign 1, 0, 0) keeps sign 1, while of(struct, 0, 0) gets sign
		// 2.
		if (sign == 0 && type instanceof RfBitVectorScalarType) {
			// R: if it's a simple type, get its sign by default
			sign = ((RfBitVectorScalarType) type).getSign();
		}
		if (sign == 0) {
			sign = 2;
		}
		// Callers such as copy cast the result to SDataType, which holds only when type is
		// non-null.
		return type != null ? new SDataType(type, (byte) sign, (byte) isPacked) : SDataAbstracts.UNDEFINED;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return type == null ? null : type.getLanguageKind();
	}

	@Override
	public String getName() {
		return getName(false);
	}

	@Override
	public String getName(boolean appendAlias) {
		StringBuilder sb = new StringBuilder();
		// type is never null here, because of() constructs instances only for non-null types.
		sb.append(type.getQualifiedName(7));

		if (type instanceof RfBitVectorScalarType) {
			// The sign word is added only when it differs from the scalar's own sign. For example,
			// a scalar whose own sign is 2 but held here with sign 1 is named "<name> signed".
			if (((RfBitVectorScalarType) type).getSign() != sign) {
				sb.append(" ").append(sign == 2 ? "unsigned" : "signed");
			}
		}
		if (aliasType != null && appendAlias) {
			sb.append("(alias: ");
			sb.append(aliasType.getQualifiedName(7));
			sb.append(")");
		}
		return sb.toString();
	}

	@Override
	public boolean isUnderAlias() {
		if (aliasType != null) {
			return true;
		}
		return false;
	}

	@Override
	public ISDataType getEnumElementType() {
		return enumElementType;
	}

	@Override
	public void setEnumElementType(ISDataType enumElementType) {
		this.enumElementType = enumElementType;
	}

	@Override
	public String toString() {
		return getName(false);
	}

	@Override
	public boolean isPacked() {
		// Any non-zero byte counts as packed.
		if (isPacked != 0) {
			return true;
		}
		return false;
	}

	public byte getPacked() {
		return isPacked;
	}

	@Override
	public boolean isSigned() {
		if (sign == 1) {
			return true;
		}
		return false;
	}

	@Override
	public void setSign(int sign) {
		// This is the same zero-to-unsigned default that of() applies.
		if (sign == 0) {
			sign = 2;
		}
		this.sign = (byte) sign;
	}

	@Override
	public boolean isList() {
		// Only unpacked dimensions make a list; a type with packed dimensions only is not a list.
		if (nofUnpackedDimensions != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setNofUnpackedDimensions(int nofUnpackedDimensions) {
		this.nofUnpackedDimensions = nofUnpackedDimensions;
	}

	@Override
	public void setNofPackedDimensions(int nofPackedDimensions) {
		this.nofPackedDimensions = nofPackedDimensions;
	}

	@Override
	public void setHasOnlyFixedSizeDimensions(boolean hasOnlyFixedSizeDimensions) {
		this.hasOnlyFixedSizeDimensions = hasOnlyFixedSizeDimensions;
	}

	@Override
	public void setCachedListBaseElementType(ISDataType cachedListBaseElementType) {
		this.cachedListBaseElementType = cachedListBaseElementType;
	}

	@Override
	public void setCachedListNoUnpackedDimensionDataType(IDataType cachedListNonUnpackedDataType) {
		this.cachedListNonUnpackedDataType = cachedListNonUnpackedDataType;
	}

	@Override
	public void setAliasType(IRfTypeAliasElement aliasType) {
		this.aliasType = aliasType;
	}

	@Override
	public void setListSignature(String listSignature) {
		// A null or empty signature is ignored and the previous value is kept.
		if (listSignature != null && !listSignature.isEmpty()) {
			this.listSignature = listSignature;
		}
	}

	@Override
	public Collection<IRfNamedElement> getTypes() {
		// This is a one-element fixed-size view; adding or removing elements throws.
		return Arrays.asList(type);
	}

	@Override
	public boolean hasDimensions() {
		if (nofUnpackedDimensions == 0 && nofPackedDimensions == 0) {
			return false;
		}
		return true;
	}

	@Override
	public int getNofUnpackedDimensions() {
		return nofUnpackedDimensions;
	}

	@Override
	public int getNofPackedDimensions() {
		return nofPackedDimensions;
	}

	@Override
	public boolean hasOnlyFixedSizeDimensions() {
		return hasOnlyFixedSizeDimensions;
	}

	@Override
	public ISDataType getCachedListBaseElementType() {
		return cachedListBaseElementType;
	}

	@Override
	public IDataType getCachedListNoUnpackedDimensionDataType() {
		return cachedListNonUnpackedDataType;
	}

	@Override
	public int getSign() {
		return sign;
	}

	public boolean isEnum() {
		if (type instanceof RfStruct) {
			if (((RfStruct) type).isEnum()) {
				return true;
			}
		}
		return false;
	}

	public boolean isTime() {
		return type instanceof RfBitVectorScalarType ?
				"time".equals(type.getName()) :
				false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + sign;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((enumElementType == null) ? 0 : enumElementType.hashCode());
		result = prime * result + ((aliasType == null) ? 0 : aliasType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SDataType other = (SDataType) obj;
		if (sign != other.sign)
			return false;
		// The XOR is true exactly when one side has the fixed-size flag and the other does not.
		if (hasOnlyFixedSizeDimensions ^ other.hasOnlyFixedSizeDimensions) {
			return false;
		}
		if (aliasType == null) {
			if (other.aliasType != null)
				return false;
		} else if (!aliasType.equals(other.aliasType))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (enumElementType == null) {
			if (other.enumElementType != null)
				return false;
		} else if (!enumElementType.equals(other.enumElementType))
			return false;
		return true;
	}
	@Override
	public SDataType copy(boolean withAlias) {
		// The stored sign is already non-zero, so of() keeps it unchanged. listSignature is copied
		// directly, bypassing its setter's empty check.
		SDataType copy = (SDataType) SDataType.of(this.type, this.sign, this.isPacked);
		copy.enumElementType = this.enumElementType;
		copy.nofUnpackedDimensions = this.nofUnpackedDimensions;
		copy.hasOnlyFixedSizeDimensions = this.hasOnlyFixedSizeDimensions;
		copy.cachedListBaseElementType = this.cachedListBaseElementType;
		copy.cachedListNonUnpackedDataType = this.cachedListNonUnpackedDataType;
		copy.nofPackedDimensions = this.nofPackedDimensions;
		copy.listSignature = this.listSignature;
		if (withAlias) {
			copy.aliasType = this.aliasType;
		}
		return copy;
	}

}
