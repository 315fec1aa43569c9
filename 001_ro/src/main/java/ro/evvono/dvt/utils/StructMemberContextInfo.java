/*
 * Wraps one struct member (its index, name and bit-vector context) for the bit-field diagram. The
 * type checks take the member's scope element (or its context type in the "2" variants), follow
 * associated-type resolution to a composite type, and ask it whether it is a union, struct or
 * enum. getColor turns those answers into a diagram color. Children come from the context's number
 * when that number is an unpacked struct or a struct-member bit vector, so a nested layout is
 * walked by asking each returned child for its own children.
 */
package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

public class StructMemberContextInfo
{
	public int index;
	public String name;
	/**
	 * May be null; getChildren, getMembers and isUnsupported handle that, but the type checks
	 * dereference it directly.
	 */
	public BitVectorContext context;

	public StructMemberContextInfo(int index, String name, BitVectorContext context)
	{
		this.index = index;
		this.name = name;
		this.context = context;
	}

	@Override
	public String toString()
	{
		// The name is left out of the text: index 3 renders as "3, " followed by the context's own
		// string form.
		StringBuilder sb = new StringBuilder(Integer.toString(index));
		sb.append(", ").append(context);
		return sb.toString();
	}
	
	public BitField.Color getColor()
	{
		// Order matters for a type that answers true to more than one check: union wins over
		// struct, struct over enum, and anything unresolved falls through to green.
		if (isUnion())
			return BitField.Color.PURPLE;
		if (isStruct())
			return BitField.Color.BLUE;
		if (isEnum())
			return BitField.Color.ORANGE;
		return BitField.Color.GREEN;
	}
	
	public List<StructMemberContextInfo> getChildren()
	{
		if (context == null)
			return Collections.emptyList();
		
		DVTNumber bitVector = context.getNumber();
		// Only these two number kinds carry members; any other value, including a plain bit
		// vector, yields an empty list, so leaf members stop a recursive walk.
		if (bitVector instanceof DVTUnpackedStruct)
		{
			return ((DVTUnpackedStruct) bitVector).getSortedMembers();
		}
		else
		if (bitVector instanceof VlogBitVector__structMemberInfo)
		{
			return ((VlogBitVector__structMemberInfo) bitVector).getSortedMembers();
		}
		return Collections.emptyList();
	}
	
	public boolean isUnion()
	{
		// Throws if context is null, so callers must check context first, for example with
		// isUnsupported.
		IRfNamedElement element = context.getScopeElement();
		if (!(element instanceof IRfAssociatedTypeElement))
			return false;
		
		IRfNamedElement associatedType = ((IRfAssociatedTypeElement) element).getAssociatedType();
		// Resolves a reference to another associated type one step further, passing true to
		// getResolvedType.
		if (associatedType instanceof IRfAssociatedTypeElement)
			associatedType = ((IRfAssociatedTypeElement) associatedType).getResolvedType(true);
		
		// Unwraps a type alias to the type it stands for, so a typedef of a union still reports
		// true. isStruct and isEnum do not take this step.
		if (associatedType instanceof IRfTypeAliasElement)
			associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
		
		if (associatedType instanceof IRfCompositeTypeElement)
			return ((IRfCompositeTypeElement) associatedType).isUnion();
		
		return false;
	}
	
	public boolean isStruct()
	{
		IRfNamedElement element = context.getScopeElement();
		if (!(element instanceof IRfAssociatedTypeElement))
			return false;
		
		IRfNamedElement associatedType = ((IRfAssociatedTypeElement) element).getAssociatedType();
		if (associatedType instanceof IRfAssociatedTypeElement)
			associatedType = ((IRfAssociatedTypeElement) associatedType).getResolvedType(true);
		
		// A member whose type resolves to something other than a composite type, such as a
		// built-in vector, is not a struct.
		if (associatedType instanceof IRfCompositeTypeElement)
			return ((IRfCompositeTypeElement) associatedType).isStruct();
		
		return false;
	}
	
	public boolean isEnum()
	{
		IRfNamedElement element = context.getScopeElement();
		if (!(element instanceof IRfAssociatedTypeElement))
			return false;
		
		IRfNamedElement associatedType = ((IRfAssociatedTypeElement) element).getAssociatedType();
		if (associatedType instanceof IRfAssociatedTypeElement)
			associatedType = ((IRfAssociatedTypeElement) associatedType).getResolvedType(true);
		
		if (associatedType instanceof IRfCompositeTypeElement)
			return ((IRfCompositeTypeElement) associatedType).isEnum();
		
		return false;
	}
	
	public boolean isInUnion()
	{
		// Looks at the scope enclosing this member rather than the member's own type, so this is
		// true for every field declared directly inside a union.
		IRfScopeElement scope = context.getScopeElement().getEnclosingScope();
		if (!(scope instanceof IRfCompositeTypeElement))
			return false;
		
		return ((IRfCompositeTypeElement) scope).isUnion();
	}

	/** the index the member starts at in the bit-vector */
	public int bitIndex;

	/**
	 * True for a member whose type could not be resolved to a value: it has no context, or its
	 * context holds no defined number, so no value can be evaluated or stored for it.
	 */
	public boolean isUnsupported() {
		return context == null || DVTNumber.isNullOrUndefined(context.getNumber());
	}

	/**
	 * Returns the members of struct-member info. Only struct and unpacked struct have children members.
	 */
	public List<StructMemberContextInfo> getMembers() {
        if (context == null)
            return Collections.emptyList();

        DVTNumber value = context.getNumber();

        if (value instanceof DVTUnpackedStruct) {
            return ((DVTUnpackedStruct) value).getSortedMembers();
        }

        if (value instanceof VlogBitVector__structMemberInfo) {
            // Unlike getChildren, this copies the values of the members map, so the order follows
            // that map's iteration rather than the sorted member list.
            return new ArrayList<StructMemberContextInfo>(((VlogBitVector__structMemberInfo) value).getMembers().values());
        }

        return Collections.emptyList();
    }

    public boolean isUnion2() {
        // Reads the type from getContextType instead of the scope element; the resolution steps
        // after it mirror isUnion.
        IRfNamedElement field = context.getContextType();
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

    /**
     * Same resolution as isStruct but starting from the context type; type aliases are not
     * unwrapped here.
     */
    public boolean isStruct2() {
        IRfNamedElement field = context.getContextType();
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

    /**
     * Same resolution as isEnum, starting from the context type; throws if context is null.
     */
    public boolean isEnum2() {
        IRfNamedElement field = context.getContextType();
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
}
