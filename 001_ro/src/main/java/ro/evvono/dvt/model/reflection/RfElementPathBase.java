/*
 * Base for an element path that also records where its definition lives: an offset in the defining
 * file plus that file's element class and name, read through getters. Subclasses supply
 * toNiceString.
 */
package ro.evvono.dvt.model.reflection;

public abstract class RfElementPathBase {
  
  //EDT-specific serialization
  //offsets of the position in the file containing the definition
  public int fOffset;
  public Class<? extends IRfNamedElement> fDefFileClass;
  public String fDefFileName;
  
  /**
   * True only for the two nature IDs below; a null ID gives false, because equals is called on the
   * literals.
   */
  public static boolean hasEDTNature(String fNatureID) {
    return ("ro.evvono.edt.enature".equals(fNatureID) || "ro.evvono.slndt.slnnature".equals(fNatureID)) ? true : false;
  }
  
  public int getOffset() {
    return fOffset;
  }
  
  public Class<? extends IRfNamedElement> getDefClass() {
    return fDefFileClass;
  }
  
  public String getDefClassName(){
    return fDefFileName;
  }
  
  public abstract String toNiceString();
}
