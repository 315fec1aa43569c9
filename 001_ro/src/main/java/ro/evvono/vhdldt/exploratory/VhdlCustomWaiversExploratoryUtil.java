package ro.evvono.vhdldt.exploratory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.ui.editor.VHDLScopeBreadcrumbUtils;

/**
 * Utilities used for supporting custom waivers for VHDL scopes.
 * <p>
 * It is based on a {@link #SCOPE_TYPES} static map that specifies which type of
 * scopes are supported and the Java class to be used for matching an element
 * with the corresponding type.
 * <p>
 * WARNING: In order to provide a correct functioning you must update the
 * {@link #SCOPE_TYPES} with proper class according with the supported
 * functionality
 */
public class VhdlCustomWaiversExploratoryUtil {

    /**
     * {@code package} scope type: same as java package scope (even though it is not
     * exactly the same), a scope containing types, interfaces etc. grouped by
     * similarity
     * <p>
     * Maps to {@link RfPackage}
     */
    private static final String PACKAGE = "package";

    /**
     * {@code package-body} scope type: body of a {@link #PACKAGE}
     * <p>
     * Maps to {@link RfPackageBody}
     */
    private static final String PACKAGE_BODY = "package-body";

    /**
     * {@code entity} scope type: a HDL entity
     * <p>
     * Maps to {@link RfEntity}
     */
    private static final String ENTITY = "entity";

    /**
     * {@code type} scope type: a HDL type (record, enumerator, array etc.)
     * <p>
     * Maps to {@link RfType} and derived classes
     * <p>
     * If the type subclass is not specified, all subclasses are accepted
     */
    private static final String TYPE = "type";

    /**
     * {@code type-body} scope type: body of a type
     * <p>
     * Maps to {@link RfTypeBody}
     */
    private static final String TYPE_BODY = "type-body";

    /**
     * {@code function} scope type: a HDL function
     * <p>
     * Maps to {@link RfFunction}
     */
    private static final String FUNCTION = "function";

    /**
     * {@code block} scope type: a HDL block
     * <p>
     * Maps to {@link RfBlock}
     */
    private static final String BLOCK = "block";

    /**
     * {@code component} scope type: a component
     * <p>
     * Maps to {@link RfComponent}
     */
    private static final String COMPONENT = "component";

    /**
     * {@code configuration} scope type: a HDL configuration
     * <p>
     * Maps to {@link RfConfiguration}
     */
    private static final String CONFIGURATION = "configuration";

    /**
     * {@code instance} scope type: a HDL instance
     * <p>
     * Maps to {@link RfInstance}
     */
    private static final String INSTANCE = "instance";

    /**
     * {@code architecture} scope type: a HDL architectire
     * <p>
     * Maps to {@link RfArchitecture}
     */
    private static final String ARCHITECTURE = "architecture";

    /**
     * Map holding all defined scope types and their corresponding classes (javamodel classes)
     * <p>
     * Using a {@link DVTPair} in order to identify classes that must be used
     * also as {@link Class#isInstance(Object)}. The key holds the class and the value holds
     * a boolean specifying whether {@link Class#isInstance(Object)} must be used instaed of {@link Class#equals(Object)}.
     * When the first is used, the subclasses are also accepted.
     */
    public static final Map<String, DVTPair<Class<? extends IRfNamedElement>, Boolean>> SCOPE_TYPES = new HashMap<>();

    static {
        // false means the element's class must equal the key exactly; subclasses do not match.
        SCOPE_TYPES.put(PACKAGE, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfPackage.class, false));
        SCOPE_TYPES.put(PACKAGE_BODY, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfPackageBody.class, false));
        SCOPE_TYPES.put(ENTITY, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfEntity.class, false));
        // true means any subclass of RfType also matches the "type" waiver.
        SCOPE_TYPES.put(TYPE, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfType.class, true));
        SCOPE_TYPES.put(TYPE_BODY, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfTypeBody.class, false));
        SCOPE_TYPES.put(FUNCTION, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfFunction.class, false));
        SCOPE_TYPES.put(BLOCK, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfBlock.class, false));
        // Components are matched by subclass as well.
        SCOPE_TYPES.put(COMPONENT, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfComponent.class, true));
        SCOPE_TYPES.put(CONFIGURATION, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfConfiguration.class, false));
        SCOPE_TYPES.put(INSTANCE, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfInstance.class, false));
        SCOPE_TYPES.put(ARCHITECTURE, new DVTPair<Class<? extends IRfNamedElement>, Boolean>(
                RfArchitecture.class, false));
    }

    /**
     * Compute the scope element for the current location on the opened file (from the text editor).
     * @param editor - what text editor is currently used
     * @param offset - the offset for which the scope for breadcrumb must be computed
     * @return the scope element for breadcrumb
     */
    public static IRfBreadcrumbElement getScopeForBreadcrumb(ITextEditor editor, int offset) {
        // The third argument is passed as true in every call from here.
        return VHDLScopeBreadcrumbUtils.getInstance().findElementAt(editor, offset, true);
    }

    /**
     * Get the scope ancestors for the specified scope.
     * <p>
     * It returns all enclosing scopes of the specified scope which
     * are of a recognized scope type
     *
     * @param selectedScope - the scope for which the ancestors must be returned
     * @return a list holding the specified scope and all of its ancestors that
     *         are of a recognized scope type; the list order is from
     *         closest-to-specified-scope to most-far-away-scope :
     *         <ol>
     *         <li>index 0 corresponds to the specified scope
     *         <li>index 1 corresponds to the parent scope
     *         <li>...
     *         </ol>
     */
    public static List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement selectedScope) {
        // Order goes from innermost to outermost; elements of unrecognized kinds are skipped but
        // their enclosing scopes are still walked.
        List<IRfNamedElement> scopeAncestors = new ArrayList<>();

        while (selectedScope != null) {
            // Treat the case of RfDefElement (eg. package def)
            if (selectedScope instanceof RfDefElement) {
                // A def element is replaced by the element it names, and the walk continues from
                // that element.
                selectedScope = ((RfDefElement) selectedScope).getNamedElement();
            }

            // Add only if it is a recognized scope; RfBlock also covers its subclass RfArchitecture
            if (selectedScope instanceof RfPackage || selectedScope instanceof RfPackageBody ||
                    selectedScope instanceof RfEntity || selectedScope instanceof RfType ||
                    selectedScope instanceof RfTypeBody || selectedScope instanceof RfFunction ||
                    selectedScope instanceof RfBlock || selectedScope instanceof RfComponent ||
                    selectedScope instanceof RfConfiguration || selectedScope instanceof RfInstance) {

                // Also adds the named element
                scopeAncestors.add((IRfNamedElement) selectedScope);
            }

            // Taking the enclosing scope
            IRfScopeElement enclosingScope = selectedScope.getEnclosingScope();

            // The walk stops at the first enclosing scope that is not a breadcrumb element, or at
            // null.
            if (enclosingScope instanceof IRfBreadcrumbElement) {
                selectedScope = (IRfBreadcrumbElement) enclosingScope;
            } else {
                // There is no enclosing scope anymore (new top-level reached)
                break;
            }
        }

        return scopeAncestors;
    }

    /**
     * Test whether an element matches with a scope waiver (defined by a scope type and a scope name, like regex).
     * @param scopeWaiverType - the scope type of the scope waiver
     * @param scopeWaiverName - the scope name of the scope waiver
     * @param elementToMatch - the element to match against the waiver
     * @return true if matches; otherwise false
     */
    public static boolean testScopeWaiverMatch(String scopeWaiverType, String scopeWaiverName,
            IRfNamedElement elementToMatch) {

        // Preconditions
        if (elementToMatch == null) {
            // A null element never matches, whatever the waiver.
            return false;
        }
        // Matching the scope name
        StringMatcher nameMatcher = new StringMatcher(scopeWaiverName, false, false);

        // The name is checked first, so an unknown type never matters when the name fails; the "*"
        // type also needs a name match.
        boolean isScopeNameMatch = nameMatcher.match(elementToMatch.getName());

        if (!isScopeNameMatch) {
            return false;
        }

        // Matching the input element with the correct type of scope
        if (SCOPE_TYPES.containsKey(scopeWaiverType)) {
            // Get right type
            DVTPair<Class<? extends IRfNamedElement>, Boolean> scopeType = SCOPE_TYPES.get(scopeWaiverType);

            // If instanceOf is to be used, it is used instead
            if (scopeType.getValue()) {
                // Subclass-aware match for entries flagged true in SCOPE_TYPES.
                return scopeType.getKey().isInstance(elementToMatch);
            }

            // Exact class comparison, so a subclass of a mapped class is rejected.
            return scopeType.getKey().equals(elementToMatch.getClass());

        } else if (scopeWaiverType.equals("*")) {
            // Wildcard ?

            return true;
        }

        // Any type string that is neither a key in SCOPE_TYPES nor "*" rejects the element,
        // including a different case.
        return false;
    }
}
