package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * A scope element is an element that represents a context named or unnamed: e.g. scope packages, classes, designs, generate blocks,
 * clocking-blocks, etc.
 */
public interface IRfScopeElement {

  /**
   * Returns the name of the scope element
   * 
   * @return The scope name
   */
  String getName();

  /**
   * Returns the qualified name of the scope
   * 
   * @return Name with package
   */
  default String getQualifiedName() {
    // With no package information, the qualified name is just the name. IRfNamedElement overrides
    // this with option-driven qualification.
    return getName();
  }

  /**
   * Returns the enclosing scope of a scope, or null if none
   */
  IRfScopeElement getEnclosingScope();

  /**
   * Set the enclosing scope
   * 
   * @param element
   */
  default void setEnclosingScope(IRfNamedElement element, boolean replace) {}

  /**
   * Returns the enclosing scope of a certain class type of a scope, or null if none
   */
  <T extends IRfScopeElement> T getEnclosingScope(Class<T> clz);

  /**
   * Returns the enclosing scope of a certain class type of a scope, or null if none
   */
  IRfScopeElement getEnclosingScope(Set<?> clz);

  /**
   * Get the enclosing library
   */
  IRfLibraryElement getEnclosingLibrary();

  /**
   * Get all signals matching a prefix depending on a scope
   * 
   * @param prefix
   *          Names should match it
   * @return RfEntry list
   */
  List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int leniency);

  /**
   * @param prefix
   * @param leniency
   */
  IRfNamedElement getSignalWithPrefix(String prefix, int leniency);

  /**
   * Search instances recursively
   * 
   * @param prefix
   * @param leniency
   */
  IRfInstanceElement getInstanceWithPrefix(String prefix, int leniency);

  /**
   * Get all packages matching a prefix depending on a scope
   * 
   * @param prefix
   *          Names should match it
   * @return RfEntry list
   */
  List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int leniency);

  /**
   * Find package with matching name
   * 
   * @param prefix
   * @param leniency
   */
  IRfPackageElement getPackageWithPrefix(String prefix, int leniency);

  /**
   * Get all design elements matching a prefix depending on a scope
   * 
   * @param prefix
   *          Names should match it
   * @return RfEntry list
   */
  List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int leniency);

  /**
   * Find design with matching name
   * 
   * @param prefix
   * @param leniency
   */
  IRfDesignElement getDesignWithPrefix(String prefix, int leniency);

  /**
   * Find configuration with matching name
   * 
   * @param prefix
   * @param leniency
   */
  IRfConfiguration getConfigurationWithPrefix(String prefix, int leniency);

  /**
   * Get types list with this prefix
   * 
   * @param prefix
   * @param leniency
   */
  List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int leniency);

  /**
   * Get first type with prefix
   * 
   * @param prefix
   * @param leniency
   */
  IRfNamedElement getTypeWithPrefix(String prefix, int leniency);

  /**
   * Returns the language kind of this scope
   * 
   * @return The language kind
   */
  LanguageKind getLanguageKind();

  /**
   * Gets all the elements in this scope that begin with the prefix at a specified exposure level
   */
  void getElementsWithPrefix(Collection<IRfNamedElement> list, String prefix, int minLength, int maxCount, boolean reportAll, IRfNamedElement.AccessModifier access, IRfElementFilter filter);

  /**
   * Returns true if this is a generate block scope
   */
  default boolean isGenerateBlock() {
    return false;
  }

  /**
   * Get the clocking blocks (if any)
   * 
   * @return The declared clocking blocks
   */
  default List<? extends IRfClockingBlockElement> xGetClockingBlocks() {
    return null;
  }

  /**
   * If not overriden, this should return all declared fields
   * 
   * @return All class/package fields
   */
  default List<? extends IRfFieldElement> xGetDeclaredFields() {
    // Scopes that hold fields must override this; calling the default always throws, unlike the
    // null-returning defaults.
    throw new UnsupportedOperationException();
  }

  /**
   * If not overriden, return all declared constraints in the class only
   * 
   * @return All constraint elements for the class
   */
  default List<? extends IRfConstraintElement> xGetDeclaredConstraints() {
    // Like xGetDeclaredFields(), the default always throws UnsupportedOperationException rather
    // than returning an empty list.
    throw new UnsupportedOperationException();
  }

} //interface IRfScopeElement
