package ro.evvono.dvt.model.reflection;

import java.util.List;
import java.util.Set;

/**
 * This interface defines the available information about and Configuration design-unit.
 */
public interface IRfConfiguration extends IRfConstantsHolderElement {
    /**
     * Name used for a configuration that has no explicit name of its own; it is shared by every
     * implementation of this interface.
     */
    String DEFAULT_CONFIG_NAME = "DEFAULT_CONFIG";

    /**
     * @return the design tops of this configurations; the array will always contain elements.
     */
    List<IRfDesignElement> getDesignTops();

    /**
     * @return the design top that is first in library search order
     */
    IRfDesignElement getFirstDesignTop();

    /**
     * @return may return liblist entries based on options, so entries are not uniquified
     */
    List<IRfLibraryElement> getDefaultLiblist();

    /**
     * @param configType must be either IRfConfigurationRule.USE or IRfConfigurationRule. LIBLIST
     * @return the relevant rule for IRfConfigurationRule.getRuleCoverage() == INSTANCE
     */
    default IRfConfigurationRule getInstanceRule(IRfConfigurationRule.ConfigKind configType, ElementPath path) {
        // Returns null by default, so implementations that do not track instance rules report no
        // match; callers must handle null.
        return null;
    }

    /**
     * @return the relevant rule for IRfConfigurationRule.getRuleCoverage() == CELL OR DEFAULT
     * and IRfConfigurationRule.getRuleKind() == LIBLIST
     */
    default IRfConfigurationRule getCellRule(IRfConfigurationRule.ConfigKind configType, String cellNameWithLibPrefixIfPresent) {
        // Returns null by default, meaning no cell rule applies; callers fall back to other rule
        // lookups.
        return null;
    }

    /**
     * Library-qualified variant of the cell rule lookup; also null by default.
     */
    default IRfConfigurationRule getCellRule(IRfLibraryElement library, String cellName) {
        return null;
    }

    /**
     * @return true in case this is the empty configuration object created to mark internal error while resolving. This is a different than this, when there is no such thing as a configuration
     */
    boolean isDummyConfig();

    /**
     * @return the rule that will handle ${selectedBlock} query
     */
    default IRfConfigurationRule getSelectedBlockConfigRule() {
        // Null by default, meaning no rule handles the selected-block query.
        return null;
    }

    /**
     * @return true if this configuration must be used when elaborating the path: it's either in the node's hierarchy or a parent of that node.  See StartupEntity.getId() for path format.
     */
    default boolean hasRelevantPathPrefix(ElementPath path) {
        // False by default, so a configuration that does not override this is never chosen for
        // elaboration of any path.
        return false;
    }

    /**
     * @return the liblist to use for unspecified resolution for the given path
     * @param path is used format StartupEntity.getId() see for path format discussion
     */
    default ElementPath getRelevantLiblistPath(ElementPath path, Set<ElementPath> forbiddenLiblistPaths) {
        // Null by default, meaning no liblist path applies; the forbidden set lets callers exclude
        // paths already tried.
        return null;
    }

    /**
     * Resolve the relevant default liblist and operations
     */
    default void resolveConfiguration(IRfSingleLangProject anchorProject) {
        // nothing by default
    }

    /**
     * No-op by default, so the liblist passed in is dropped unless an implementation stores it.
     */
    default void setDefaultLiblist(List<IRfLibraryElement> liblist) {
        // nothing by default
    }

    /**
     * Null by default, meaning no configuration is nested relative to the given path.
     */
    default IRfConfiguration getRelativeConfig(ElementPath path) {
        return null;
    }

}
