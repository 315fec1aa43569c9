package ro.evvono.dvt.model.reflection;

import java.util.Map;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

/**
 * A package declaration or body.
 */
public interface IRfPackageElement extends IRfConstantsHolderElement, IRfNamedElement {

  /**
   * Get an imported symbol from the package scope
   * 
   * @param request
   *          The name of the symbol to retrieve
   * @return The element representing the symbol or null if not found
   */
  IRfNamedElement getImportedSymbol(String request);

  /**
   * Get all members that start with a specified prefix (used for code completion, in nested packages)
   * 
   * @param members
   *          Filled with the matching IRfNamedElement-s
   */
  <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> members, String prefix, boolean expectPackages, int maxCount);

  /**
   * Get the semanticEnable flag
   * 
   * @return The semanticEnable value
   */
  default byte getSemanticEnableRaw() {
    return 0;
  }

  /**
   * Set the semanticEnable flag
   */
  default void setSemanticEnable(byte value) {}

  /**
   * Removes all the elaboration data that is added from elaboration time (references etc). Usable at incremental compile, to clear any imported
   * package cache. Every new elaboration will populate the package after this is called.
   */
  default void cleanElaborationInfo() {}
  
  /**
   * Packages are static value holders
   */
  @Override
  default boolean xIsStaticValueHolder(XValueHolderFactory valueHolderFactory) {
    // A package always holds static values, regardless of the factory passed in.
    return true;
  }

  /**
   * This package is ".body"
   * 
   * @return True if this is a package-element referring a package in the .body
   */
  default boolean isPackageBody() {
    // The default describes a non-body package, but getPackage() and getPackageBody() still return
    // null unless overridden.
    return false;
  }

  /**
   * If this is a package body, return the ".body" package, otherwise, return the normal package (regardless of whether it exists)
   * 
   * @return The (virtual) package body for this element
   */
  default IRfPackageElement getPackage() {
    return null;
  }

  /**
   * If this is the package, return the body, otherwise, return the ".body" package (regardless of whether it exists)
   * 
   * @return The (virtual) package body for this element
   */
  default IRfPackageElement getPackageBody() {
    return null;
  }

}  // interface IRfPackageElement
