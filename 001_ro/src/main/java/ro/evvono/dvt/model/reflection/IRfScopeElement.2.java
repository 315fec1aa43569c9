package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * The generic scope element.
 *
 */
public interface IRfScopeElement {

	/**
	 * Gets the name of the scope element.
	 */
	String getName();

	/**
	 * Gets the qualified name of the element.
	 */
	default String getQualifiedName() {
		// With no override, the qualified name is the plain name, so unscoped elements qualify as
		// themselves.
		return getName();
	}

	/**
	 * Gets the enclosing scope.
	 */
	IRfScopeElement getEnclosingScope();

	/**
	 * Does nothing unless overridden, so setting the scope on a plain scope element has no effect.
	 */
	default void setEnclosingScope(IRfNamedElement scopeElement, boolean onlyEnclosingParser) {
	};

	<T extends IRfScopeElement> T getEnclosingScope(Class<T> classType);

	/**
	 * Looks up the nearest enclosing scope whose type is among the given classes.
	 */
	IRfScopeElement getEnclosingScope(Set<?> classes);

	IRfLibraryElement getEnclosingLibrary();

	/**
	 * Gets the list of signals starting with the given prefix.
	 *
	 * @param prefix
	 * @param maxResults
	 */
	List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxResults);

	/**
	 * <p>
	 * Gets the first signal named as the given prefix.
	 * </p>
	 *
	 * @param maxResults
	 */
	IRfNamedElement getSignalWithPrefix(String prefix, int maxResults);

	/**
	 * Gets the first instance named as the given prefix.
	 *
	 * @param maxResults
	 */
	IRfInstanceElement getInstanceWithPrefix(String prefix, int maxResults);

	/**
	 * @param maxResults
	 *            - the number of returned packages.
	 * @return the packages starting with the given prefix.
	 */
	List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int maxResults);

	/**
	 * @param maxResults
	 *            - the number of returned packages.
	 * @return the first package starting with the given prefix.
	 * @see #getPackagesWithPrefix
	 */
	IRfPackageElement getPackageWithPrefix(String prefix, int maxResults);

	/**
	 * Gets the designs starting with the given prefix.
	 *
	 * @param maxResults
	 *            - the number of returned designs.
	 *
	 */
	List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxResults);

	/**
	 * @return the first design.
	 */
	IRfDesignElement getDesignWithPrefix(String prefix, int maxResults);

	/**
	 * @return the configuration declaration with the given prefix.
	 */
	IRfConfiguration getConfigurationWithPrefix(String prefix, int maxResults);

	/**
	 * Gets the types starting with the given prefix.
	 */
	List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxResults);

	/**
	 * Gets the first type starting with the given prefix.
	 */
	IRfNamedElement getTypeWithPrefix(String prefix, int maxResults);

	/**
	 * vhdl, verilog or mixed
	 */
	LanguageKind getLanguageKind();

	/**
	 * Gets the proposal elements for the given prefix for content assist.
	 *
	 * @param matchAnywhere
	 *            - sets the type of pattern matching.
	 */
	void getElementsWithPrefix(Collection<IRfNamedElement> elements, String prefix, int defaultProposalsSize, int start, boolean matchAnywhere,
			IRfNamedElement.AccessModifier access, IRfElementFilter filter);

	/**
	 * False unless overridden; only generate block scopes report true.
	 */
	default boolean isGenerateBlock() {
		return false;
	}

	/**
	 * Returns null, not an empty list, unless overridden; callers must check for null.
	 */
	default List<? extends IRfClockingBlockElement> xGetClockingBlocks() {
		return null;
	}

	/**
	 * Throws unless overridden, so only call this on scopes known to declare fields.
	 */
	default List<? extends IRfFieldElement> xGetDeclaredFields() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws unless overridden, so only call this on scopes known to declare constraints.
	 */
	default List<? extends IRfConstraintElement> xGetDeclaredConstraints() {
		throw new UnsupportedOperationException();
	}

}
