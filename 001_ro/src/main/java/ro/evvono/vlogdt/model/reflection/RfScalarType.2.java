package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.utils.DVTLinkedHashMap;

/**
 * A named scalar type; its members are kept in a map set and read through the internal accessors.
 */
public class RfScalarType extends RfNamedElement implements IRfTypeElement {

  private static final long serialVersionUID = 1L;

  /**
   * Stays null until internalSetMembers is called.
   */
  private DVTLinkedHashMap<String, RfNamedElement> fMembers;

  public RfScalarType(String name, boolean isEscaped) {
    super(name, isEscaped);
  }

  @Override
  public String getSignature(RfTypesResolver typesResolver) {
    StringBuilder signature = new StringBuilder();
    signature.append("type ");
    signature.append(getName());
    return signature.toString();
  }

  @Override
  public boolean isStaticLikeAccessible() {
    return false;
  }


  @Override
  protected final DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
    return fMembers;
  }

  @Override
  protected final void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
    fMembers = members;
  }

}
