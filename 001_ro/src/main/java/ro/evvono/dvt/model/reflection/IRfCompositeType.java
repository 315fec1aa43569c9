package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * The same as IDataType, but includes only composite type qualifiers
 *
 */
public interface IRfCompositeType {
    /**
     * @return Whether this type is a struct(thus it is composite)
     */
    default boolean isStruct() {
        // Every composite qualifier defaults to false, so a type is reported composite only when
        // an implementation says so.
        return false;
    }

    default boolean isPacked() {
        return false;
    }

    default boolean isSigned() {
        return false;
    }

    default boolean isUnion() {
        return false;
    }

    /**
     * @return Whether the type is enum type
     */
    default boolean isEnum() {
        return false;
    }

    /**
     * @return Major overall type name for this type(prefered alias names).
     */
    default String getAliasName() {
        // Null means no preferred alias name exists.
        return null;
    }

    /**
     * @param declaration the declaration which defines this type
     * @return the bit vector context that defines this composite type, or null if not packed composite type
     */
    default BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian,
                                                 IRfNamedElement declaration) {
        // Null when the type is not a packed composite.
        return null;
    }
}
