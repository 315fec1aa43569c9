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

/**
 * Holds a named element plus sign, packing, dimension counts, alias and cached list types; only
 * sign, type, enum element type, alias and the fixed-size flag take part in equality.
 */
@SuppressWarnings("serial")
public class SDataType implements ISDataType {

    private static final long serialVersionUID = 1L;
    /**
     * Sign value meaning unsigned; a sign of 0 is always replaced by this, so a stored sign is 1
     * (signed) or 2.
     */
    public static final byte IRUN_RNM_PACKED = 2;

    private byte sign;
    private byte isPacked;
    private final IRfNamedElement type;
    private IDataType cachedListNonUnpackedDataType;

    private ISDataType cachedListBaseElementType = SDataAbstracts.UNDEFINED;
    private ISDataType enumElementType = SDataAbstracts.UNDEFINED;
    private int nofUnpackedDimensions;
    private int nofPackedDimensions;
    private String listSignature;
    private IRfTypeAliasElement aliasType;
    private boolean hasOnlyFixedSizeDimensions;

    private SDataType(final IRfNamedElement type, final byte sign, final byte isPacked) {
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

    /**
     * Uses sign 0 and packing 0, so the sign comes from a scalar type or falls back to unsigned.
     */
    public static ISDataType of(final IRfNamedElement element) {
        return of(element, 0, 0);
    }

    /**
     * A null element yields SDataAbstracts.UNDEFINED, not an SDataType, so callers casting the
     * result must pass a non-null element.
     */
    public static ISDataType of(IRfNamedElement element, int sign, final int isPacked) {

        // take the sign from a scalar type when none is given
        if (sign == 0 && element instanceof RfBitVectorScalarType) {
            sign = ((RfBitVectorScalarType) element).getSign();
        }

        // an undefined sign defaults to 2 (unsigned)
        if (sign == 0) {
            sign = IRUN_RNM_PACKED;
        }

        // Sign and packing are narrowed to byte; values above 127 would wrap.
        return (element != null ? new SDataType(element, (byte) sign, (byte) isPacked) : SDataAbstracts.UNDEFINED);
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
    public String getName(final boolean withAlias) {
        final StringBuilder builder = new StringBuilder();

        // Assumes a non-null type; only the factory creates instances and it never passes null.
        builder.append(type.getQualifiedName(7));

        // The sign is printed only when it differs from the scalar's own, e.g. a scalar of sign 1
        // stored with sign 2 prints "<name> unsigned".
        if (type instanceof RfBitVectorScalarType) {
            if (((RfBitVectorScalarType) type).getSign() != sign) {
                builder.append(" ").append(sign == IRUN_RNM_PACKED ? "unsigned" : "signed");
            }
        }

        if (aliasType != null && withAlias) {
            builder.append("(alias: ");
            builder.append(aliasType.getQualifiedName(7));
            builder.append(")");
        }

        return builder.toString();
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
    public void setEnumElementType(final ISDataType enumElementType) {
        this.enumElementType = enumElementType;
    }

    @Override
    public String toString() {
        return getName(false);
    }

    @Override
    public boolean isPacked() {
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

    /**
     * Same defaulting as the factory: 0 becomes 2, so a reset never leaves the sign undefined.
     */
    @Override
    public void setSign(int sign) {
        if(sign == 0){
            sign = SDataType.IRUN_RNM_PACKED;
        }
        this.sign = (byte) sign;
    }

    @Override
    public boolean isList() {
        if (nofUnpackedDimensions != 0) {
            return true;
        }
        return false;
    }
    
    @Override
    public void setNofUnpackedDimensions(final int nofUnpackedDimensions) {
        this.nofUnpackedDimensions = nofUnpackedDimensions;
    }

    @Override
    public void setNofPackedDimensions(final int nofPackedDimensions) {
        this.nofPackedDimensions = nofPackedDimensions;
    }

    @Override
    public void setHasOnlyFixedSizeDimensions(final boolean hasOnlyFixedSizeDimensions) {
        this.hasOnlyFixedSizeDimensions = hasOnlyFixedSizeDimensions;
    }

    @Override
    public void setCachedListBaseElementType(final ISDataType cachedListBaseElementType) {
        this.cachedListBaseElementType = cachedListBaseElementType;
    }

    @Override
    public void setCachedListNoUnpackedDimensionDataType(final IDataType cachedListNonUnpackedDataType) {
        this.cachedListNonUnpackedDataType = cachedListNonUnpackedDataType;
    }

    @Override
    public void setAliasType(final IRfTypeAliasElement aliasType) {
        this.aliasType = aliasType;
    }

    /**
     * Null or empty signatures are ignored, keeping any earlier value.
     */
    @Override
    public void setListSignature(final String listSignature) {
        if (listSignature == null || listSignature.isEmpty()) {
            return;
        }
        this.listSignature = listSignature;
    }

    @Override
    public Collection<IRfNamedElement> getTypes() {
        return Arrays.asList(type);
    }

    @Override
    public boolean hasDimensions() {
        if (nofUnpackedDimensions != 0 || nofPackedDimensions != 0) {
            return true;
        }
        return false;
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
        if (type instanceof RfBitVectorScalarType) {
            final String name = type.getName();
            if ("time".equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a subset of the fields compared in equals, which keeps equal objects on equal hashes;
     * dimension counts and caches are ignored by both.
     */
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
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SDataType other = (SDataType) obj;
        if (sign != other.sign) {
            return false;
        }

        // XOR is true when exactly one side has only fixed-size dimensions.
        if (hasOnlyFixedSizeDimensions ^ other.hasOnlyFixedSizeDimensions) {
            return false;
        }

        if (aliasType == null) {
            if (other.aliasType != null) {
                return false;
            }
        } else if (!aliasType.equals(other.aliasType)) {
            return false;
        }

        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }

        if (enumElementType == null) {
            if (other.enumElementType != null) {
                return false;
            }
        } else if (!enumElementType.equals(other.enumElementType)) {
            return false;
        }
        return true;
    }

    /**
     * The cast is valid because type is never null here. The alias is carried over only when
     * asked, so a copy without alias compares unequal to an aliased original.
     */
    @Override
    public SDataType copy(final boolean withAlias) {
        final SDataType result = (SDataType) of(type, sign, isPacked);
        result.enumElementType = enumElementType;
        result.nofUnpackedDimensions = nofUnpackedDimensions;
        result.hasOnlyFixedSizeDimensions = hasOnlyFixedSizeDimensions;
        result.cachedListBaseElementType = cachedListBaseElementType;
        result.cachedListNonUnpackedDataType = cachedListNonUnpackedDataType;
        result.nofPackedDimensions = nofPackedDimensions;
        result.listSignature = listSignature;
        if(withAlias) {
            result.aliasType = aliasType;
        }
        return result;
    }

}
