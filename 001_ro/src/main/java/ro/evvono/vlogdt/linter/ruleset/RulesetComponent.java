/*
 * Describes one component of a ruleset's architecture: its kind and a base class name.
 * Ruleset.loadChecks rejects a ruleset that lists two components of the same kind.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.Arrays;

import ro.evvono.dvt.utils.DVTStringUtil;

public class RulesetComponent {
    public static enum ComponentType {
        AGENT,
        DRIVER,
        MONITOR,
        ENVIRONMENT,
        SCOREBOARD,
        COVERAGE_COLLECTOR,
        SEQUENCE_ITEM,
        SEQUENCER,
        SEQUENCE,
        TESTBENCH,
        TEST,
        CONFIGURATION_OBJECT,
        ACTIVE_COMPONENT,
        REACTIVE_COMPONENT;

        /**
         * Matches enum names ignoring case and surrounding spaces, so " agent " gives AGENT.
         * "sequence item" gives null because the names use underscores, and a null value also
         * gives null.
         */
        public static ComponentType from(String value) {
            if (value == null) {
                return null;
            }
            for (ComponentType e : ComponentType.values()) {
                if (e.toString().equalsIgnoreCase(value.trim())) {
                    return e;
                }
            }
            return null;
        }

        /**
         * Lists every type name in declaration order, joined with commas.
         */
        public static String valuesList() {
            return DVTStringUtil.joinIterable(Arrays.asList(ComponentType.values()), ",");
        }
    }

    private ComponentType type;
    private String baseClass;

    public ComponentType getType() {
        return type;
    }

    public void setType(ComponentType type) {
        this.type = type;
    }

    public String getBaseClass() {
        return baseClass;
    }

    public void setBaseClass(String baseClass) {
        this.baseClass = baseClass;
    }
}
