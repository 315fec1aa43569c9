/*
 * Options that switch off parts of a logic-form conversion, together with preset option sets for
 * particular uses. Each preset is an unmodifiable view over an EnumSet, so it can be shared
 * freely, but adding or removing options on it throws.
 */
package ro.evvono.dvt.logic.form;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum LFConverterOptions {
    IGNORE_SEQUENTIAL_EVENT_CONTROLS,
    IGNORE_COMBINATIONAL_EVENT_CONTROLS,
    IGNORE_DECLARATIONS,
    IGNORE_BLOCKING_ASSIGNMENTS,
    IGNORE_NON_BLOCKING_ASSIGNMENTS,
    IGNORE_ALIASES,
    IGNORE_ASSOCIATIONS,
    ELSE_MARKER_ON_IF_CONDITION,
    IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS;

    /**
     * EMPTY_SET and NL_INSTANCE_SET hold no options and are separate instances, but they are equal
     * by Set.equals.
     */
    public static final Set<LFConverterOptions> EMPTY_SET = Collections
            .unmodifiableSet(EnumSet.noneOf(LFConverterOptions.class));
    /**
     * FSM_SET and TRACE_SET have the same content, ignoring only combinational event controls.
     */
    public static final Set<LFConverterOptions> FSM_SET = Collections
            .unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS));
    public static final Set<LFConverterOptions> NL_INSTANCE_SET = Collections
            .unmodifiableSet(EnumSet.noneOf(LFConverterOptions.class));
    public static final Set<LFConverterOptions> TRACE_SET = Collections
            .unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS));
    public static final Set<LFConverterOptions> TRACE_NON_BLOCKING_SET = Collections.unmodifiableSet(
            EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS, IGNORE_NON_BLOCKING_ASSIGNMENTS));
    /**
     * Ignores both kinds of event control and adds the else marker on if conditions; the
     * NO_ASSOCIATIONS variant below is this set plus IGNORE_ASSOCIATIONS.
     */
    public static final Set<LFConverterOptions> TRACE_WRITERS_AND_READERS = Collections
            .unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS, IGNORE_SEQUENTIAL_EVENT_CONTROLS,
                    ELSE_MARKER_ON_IF_CONDITION));
    public static final Set<LFConverterOptions> TRACE_WRITERS_AND_READERS_NO_ASSOCIATIONS = Collections
            .unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS, IGNORE_SEQUENTIAL_EVENT_CONTROLS,
                    ELSE_MARKER_ON_IF_CONDITION, IGNORE_ASSOCIATIONS));
    public static final Set<LFConverterOptions> NO_NULL_DRIVERS_ASSOCIATIONS = Collections
            .unmodifiableSet(EnumSet.of(IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS));
}
