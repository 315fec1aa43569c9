package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

/**
 * The design library base interface
 */
public interface IRfLibraryElement extends IRfConstantsHolderElement, IRfNamedElement {

    /**
     * Put all members having qualifiedPrefix as qualifier in mapResultingElements. Insensitive case!
     */
    <T extends IRfNamedElement> void getMembersWithPrefix(final Map<String, T> mapResultingElements, final String qualifiedPrefix, boolean includeNonDesignUnits, int maxSize);

    /**
     * SV Only : general support for binds; the cache wraps for each library all its bind instances. A bind instance holder is essentially bind entry in a module+pair of its startup instance names in the tree, so we note the library design element to clean on parameter change, the bind instance and its parent
     */
    default List<? extends IRfInstanceElement> getBindInstances(IRfNamedElement forScope, long expectedMask) {
        // Null by default rather than empty; callers must check for null.
        return null;
    }

    default Map<IRfNamedElement, List<IRfInstanceElement>> collectAllBindInstances(long expectedMask) {
        // Null by default, meaning no bind instances were collected.
        return null;
    }

    /**
     * put matched objects, using resPrefix mask and optionaly filtering
     *
     * @param res              result collection
     * @param value            the syntactic context matching the element of interest
     * @param navigationScopes scope for dotted reference (structures) of null for simple id
     * @param accessModifier   special access mask that may start being used in designs (only for SV for now)
     * @param filter           IRfElementFilter
     */
    <T extends IRfNamedElement> void getMembers(Collection<T> res, final Class<T> value, final String resPrefix, final List<String> navigationScopes, int minIdx, int maxIdx, boolean useResPrefixMask, final IRfNamedElement.AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException;

    /**
     * Associate the pair (currentStartupEntity, enclosingContextScopes(F), and matchedReference(B)) to a given element. Used as an element is resolved by some qualifier and resolves to something else
     */
    default void addReference(String qualifier, IRfNamedElement element) {
        // nothing default is not tracking this thing
    }

    /**
     * Associate the pair <currentStartupEntity, enclosingContextScopes(F)> to a given element. Used as an element is resolved by some qualifier and resolves to something else
     */
    default void addReferenceInClosestContainer(String qualifier, IRfNamedElement element) {
        // nothing default is not trecking this thing
    }

    /**
     * Reference tracking is off by default (the add methods are no-ops), so results depend on the
     * implementation.
     */
    Collection<IRfNamedElement> getReferences(String currentStartupEntityAsString);

    /**
     * No-op by default, so nothing is cleared unless an implementation overrides this.
     */
    default void cleanElaborationInfoFromDesigns() {
    }

    /**
     * The root and each package introspected in a project can be potentially marked with markStaticOnly to indicate that the the packaged can be created at elab as static only if it does not contain signals and ports
     *
     * @return true if static holder scope
     */
    @Override
    default boolean xIsStaticValueHolder(XValueHolderFactory initContainer) {
        // True by default, so libraries are treated as static value holders unless overridden.
        return true;
    }

    /**
     * @return the list of all static X packages along with all parameters appearing in the given library
     */
    default List<? extends IRfPackageElement> getLocalPackages() {
        // Null by default rather than empty; callers must check for null.
        return null;
    }

    /**
     * @return true for vendor libraries; false by default
     */
    default boolean isVendorLibrary() {
        // False by default, so libraries are not vendor libraries unless overridden.
        return false;
    }
}
