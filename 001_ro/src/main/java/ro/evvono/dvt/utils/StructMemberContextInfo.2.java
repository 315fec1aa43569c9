package ro.evvono.dvt.utils;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

/**
 * 
 * When visualizing a struct for bit-vector we create a structure which holds the start bit index, the name
 * and the context (to be able to "go deeper" )
 * 
 * 
 */
public class StructMemberContextInfo {
	/** the index the member starts at in the bit-vector */
	public int bitIndex;

    /** the member name */
    public String name;

	/** the member's bit-vector context */
	public BitVectorContext context;

    public StructMemberContextInfo(int bitIndex, String name, BitVectorContext context) {
        this.bitIndex = bitIndex;
        this.name = name;
        this.context = context;
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(Integer.toString(bitIndex));
		builder.append(", ")
		.append(context);
		return builder.toString();
	}

    /**
     * Returns the color for a member. For union/struct/enum types the color is based on the type.
     * Otherwise a green color is returned.
     */
    public BitField.Color getColor() {

        if (isUnion2())
            return BitField.Color.PURPLE;

        if (isStruct2())
            return BitField.Color.BLUE;

        if (isEnum2()) {
            return BitField.Color.ORANGE;
        }

        return BitField.Color.GREEN;
    }

	/**
	 * Returns the members of struct-member info. Only struct and unpacked struct have children members.
	 */
	public List<StructMemberContextInfo> getMembers() {
        if (context == null)
            return Collections.emptyList();

        DVTNumber value = context.getValue();

        if (value instanceof DVTUnpackedStruct) {
            return ((DVTUnpackedStruct) value).getSortedMembers();
        }

        if (value instanceof VlogBitVector__structMemberInfo) {
            return ((VlogBitVector__structMemberInfo) value).getStructMembers();
        }

        return Collections.emptyList();
    }

    /**
     * Unlike isStruct2 and isEnum2, this also unwraps a type alias, so an aliased union is still
     * colored as a union.
     */
    public boolean isUnion2() {
        // Assumes context is non-null; getMembers checks for a null context, but the is* methods
        // do not.
        IRfNamedElement field = context.getElement();
        if (!(field instanceof IRfAssociatedTypeElement)) {
            return false;
        }
        IRfNamedElement type = ((IRfAssociatedTypeElement) field).getAssociatedType();

        if (type instanceof IRfAssociatedTypeElement) {
            type = ((IRfAssociatedTypeElement) type).getResolvedType(true);
        }
        if (type instanceof IRfTypeAliasElement) {
            type = ((IRfTypeAliasElement) type).getTranslatedType();
        }

        if (type instanceof IRfCompositeTypeElement) {
            return ((IRfCompositeTypeElement) type).isUnion();
        }
        return false;
    }

    public boolean isStruct2() {
        IRfNamedElement field = context.getElement();
        if (!(field instanceof IRfAssociatedTypeElement)) {
            return false;
        }
        IRfNamedElement type = ((IRfAssociatedTypeElement) field).getAssociatedType();

        if (type instanceof IRfAssociatedTypeElement) {
            type = ((IRfAssociatedTypeElement) type).getResolvedType(true);
        }
        if (type instanceof IRfCompositeTypeElement) {
            return ((IRfCompositeTypeElement) type).isStruct();
        }
        return false;
    }

    public boolean isEnum2() {
        IRfNamedElement field = context.getElement();
        if (!(field instanceof IRfAssociatedTypeElement)) {
            return false;
        }
        IRfNamedElement type = ((IRfAssociatedTypeElement) field).getAssociatedType();

        if (type instanceof IRfAssociatedTypeElement) {
            type = ((IRfAssociatedTypeElement) type).getResolvedType(true);
        }
        if (type instanceof IRfCompositeTypeElement) {
            return ((IRfCompositeTypeElement) type).isEnum();
        }
        return false;
    }

    /**
     * Only the direct enclosing scope is checked, so a member nested inside a struct within a
     * union returns false.
     */
    public boolean isInUnion() {
        IRfNamedElement field = context.getElement();
        // Assumes the context has an element; a null element would throw here.
        IRfScopeElement parentScope = field.getEnclosingScope();
        if (parentScope instanceof IRfCompositeTypeElement) {
			return ((IRfCompositeTypeElement) parentScope).isUnion();
        }

        return false;
    }

}
