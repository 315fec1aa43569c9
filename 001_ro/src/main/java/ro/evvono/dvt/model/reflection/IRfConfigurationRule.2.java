package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;

/**
 * This interface defines the available information about a Configuration rule.
 */
public interface IRfConfigurationRule extends IRfNamedElement {

    /**
     * Defines the part of the configuration for which this rule applies
     */
    public enum ConfigKind {
        /**
         * This is the use declaration of the rule. Applies to components declared with a use declaration
         */
        USE,

        /**
         * This is the liblist declaration of the rule
         */
        LIBLIST
    }

    /**
     * Scope a rule applies to; getRuleCoverage returns one of these values.
     */
    public enum ConfigCoverage {
        INSTANCE,

        CELL,

        DEFAULT,

        /**
         * Predefined
         */
        LIST,

        /**
         * This represent others keyword rule
         */
        OTHERS,

        /**
         * Widest coverage, used by "use ALL" rules (see isImplicit).
         */
        ALL
    }


    /**
     * Shared prefix of the synthetic rule names built by getUniqueName.
     */
    String COMMON_NAME = "RULE";

    /**
     * @return the coverage of this specification (INSTANCE, CELL, DEFAULT)
     */
    ConfigCoverage getRuleCoverage();

    /**
     * @return the kind of this specification (USE, LIBLIST)
     */
    ConfigKind getRuleKind();

    /**
     * A preliminary getter for the HID main info required for the "dumb" representation
     */
    List<Identifier> list();

    /**
     * Resolve the arha names encountered on the liblist
     */
    void setResolvedLiblist(List<IRfLibraryElement> resolvedValues);

    /**
     * @return the list of fully resolved liblist entries
     *         null if the rule is not on LIBLIST type
     */
    List<IRfLibraryElement> getResolvedLiblist();

    /**
     * Given an object from the HID model might return the design element this must be mapped to if valid or null otherwise.
     * This method should not happen very often, results must be stored after execution
     */
    void setResolvedDesignMapping(IRfNamedElement element);

    /**
     * @param startupEntityName the path to the startup entity, using format StartupEntity.getId().
     *                          If null this is treated as a LIBLIST option that applies to everything
     * @return the mapped design element for this rule
     */
    IRfNamedElement getResolvedDesignMapping(ElementPath startupEntityName);

    /**
     * returns an ElementPath object representing a description of the current rule
     * The rule must be of type INSTANCE
     * If the rule does not have a valid description formed an empty IElementPath object is returned
     * The information is parsed at request and is not stored
     */
    ElementPath getElementDescription();

    /**
     * @return for use rules returns null; for full spec arh rules returns the specified overrides (without defaults)
     */
    Map<String, HidOperatorWrapper> getParameterOverrides(boolean localOnly, boolean includeInheritedTypeDefs);

    /**
     * For use rules returns null; For full spec returns the ordered list of actual parameters and in the last entry the base array [] rule for unconnected ports. All ports from instance target are represented.
     */
    List<HidOperatorWrapper> getPortConnections(boolean hierarchicalNets, boolean implicitNets, boolean cleanImplementationDetails);

    /**
     * Constructs unique name for the given config using the given parameters
     *
     * @param line
     * @param column        in file in case of more than on rule per line
     * @param configCoverage
     */
    static String getUniqueName(int line, int column, int configCoverage) {
        // Example: coverage 2 at line 10, column 5 gives "__RULE@2:10:5__"; the column keeps two
        // rules on one line distinct.
        return new StringBuilder().append("__").append(COMMON_NAME).append("@").append(configCoverage).
                append(":").append(line).append(":").append(column).append("__").toString();
    }

    /**
     * @return the full list of local rules under this rule, exposed for debug; can be null
     */
    default Collection<? extends IRfConfigurationRule> getLocalRules() {
        // Null by default; callers must check for null before iterating.
        return null;
    }

    /**
     * @return the resolved design element of this rule if this rule validates against the given design unit, else null.
     */
    default IRfDesignElement isValidForDesign(IRfDesignElement componentDesign) {
        // Null by default, so a rule that does not override this never matches any design.
        return null;
    }

    /**
     * This is always called on a PREPARED rule of INSTANCE or LIST types
     *
     * @return true if this rule is valid for the given component instance when embedded in a configuration tree
     */
    default boolean isValidForIndex(int index, ELParamValues holder, ELManager manager) {
        // False by default, so no index is accepted unless an implementation overrides this.
        return false;
    }

    /**
     * @return true if this rule targets an instance that also has subblocks underneath
     */
    default boolean isBlockRule() {
        // False by default, so rules are treated as targeting leaf instances.
        return false;
    }

    /**
     * @return the complete target design unit for this rule if any
     */
    default IRfDesignElement getComponentElement() {
        // Null by default, meaning the rule has no target design unit.
        return null;
    }

    /**
     * @return the list of target of this rule: zero, one inst or more for LIST
     */
    default List<? extends IRfInstanceElement> getSpecificationInstances() {
        // Null by default rather than an empty list; callers must check for null.
        return null;
    }

    /**
     * No-op by default; implementations validate differently for root and elaboration use.
     */
    default void validate(boolean isRoot, boolean isElaboration) {
        // nothing
    }

    /**
     * @return true if the config rule is auto-created without being in the source, either enterntiy in case of a hierarchy config or or if a configuration in case of a use ALL rule
     */
    default boolean isImplicit() {
        // False by default, so rules are treated as written in the source.
        return false;
    }
}
