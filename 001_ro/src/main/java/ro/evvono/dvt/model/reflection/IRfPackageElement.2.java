package ro.evvono.dvt.model.reflection;

import java.util.Map;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public interface IRfPackageElement extends IRfConstantsHolderElement, IRfNamedElement {

  IRfNamedElement getImportedSymbol(String name);

  <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> resultHash, String pattern,
      boolean caseSensitive, int maximumNofElements);

  /**
   * Raw semantic-enable byte; defaults to 0 and the setter does nothing unless overridden, so a
   * set value is not kept by default.
   */
  default byte getSemanticEnableRaw() {
    return 0;
  }

  default void setSemanticEnable(byte semanticEnable) {
  }

  default void cleanElaborationInfo() {
  }
  
  @Override
  default boolean xIsStaticValueHolder(XValueHolderFactory factory) {
    // Package members are always held as static values, whatever factory is passed.
    return true;
  }
  
  default boolean isPackageBody(){
    return false;
  }
    
  default IRfPackageElement getPackage(){
    return null;
  }
  
  default IRfPackageElement getPackageBody(){
    return null;
  }
}
