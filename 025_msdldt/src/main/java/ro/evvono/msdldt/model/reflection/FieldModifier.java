/*
 * Thirteen field modifier constants, including NONE; as a Java enum it is serialized by constant
 * name.
 */
package ro.evvono.msdldt.model.reflection;

import java.io.Serializable;

public enum FieldModifier implements Serializable {
    NONE,
    RAND,
    PARAMETER,
    COVERGROUP_PORT,
    COVERGROUP_INLINE,
    COVERPOINT,
    COVERCROSS,
    CONST,
    STATIC_CONST,
    SCENARIO_INVOCATION,
    MODIFIER_INVOCATION,
    INDEX,
    ITERATOR;
}
