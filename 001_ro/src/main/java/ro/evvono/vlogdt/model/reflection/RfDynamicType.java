/*
 * Models the dynamic_type type as a single shared instance, whose private constructor and
 * readResolve keep it unique across serialization.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfTypeElement;

/**
 * Special class to denote "dynamic_type".
 *
 */
public class RfDynamicType extends RfNamedElement implements IRfTypeElement
{
  private static final long serialVersionUID = 1L;

  public static final String NAME = "dynamic_type";

  public static final RfDynamicType INSTANCE = new RfDynamicType();

  private RfDynamicType()
  {
    super(NAME, false);
  }

  /**
   * Deserialization otherwise builds a second object; returning INSTANCE keeps identity checks
   * against it true.
   */
  private Object readResolve()
  {
    return INSTANCE;
  }

  /**
   * @see RfNamedElement#getSignature(RfTypesResolver)
   */
  @Override
  public String getSignature(RfTypesResolver resolver)
  {
    // Gives "type dynamic_type" without consulting the resolver.
    return new StringBuilder("type ").append(getName()).toString();
  }

}
