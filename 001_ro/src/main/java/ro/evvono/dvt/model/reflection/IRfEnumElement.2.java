package ro.evvono.dvt.model.reflection;

import java.util.Collection;

/**
 * This interface defines the available information about an enumerated type.
 */
public interface IRfEnumElement extends IRfTypeElement {

    /**
     * @return the list of enum values defined
     */
    default Collection<? extends IRfNamedElement> getEnumValues(boolean atomizeRefsForUseByParameters) {
        // Null by default rather than empty; callers must check for null.
        return null;
    }

    /**
     * @return collect base enum type from the field underlying enum or might return optimized base type for enumerators
     */
    default IRfNamedElement getEnumBaseType() {
        // Null by default, meaning no base type is known.
        return null;
    }

    default IRfNamedElement getEnumItem(String itemName) {
        // Null by default, meaning the enum has no item with that name.
        return null;
    }

    /**
     * @return enum element for a given ordinal
     */
    default IRfNamedElement getEnumValueForOrdinal(int ordinal) {
        // Null by default, also for ordinals with no matching value.
        return null;
    }
}
