package ro.evvono.dvt.model.reflection;

public interface IRfVhdlTypeElement extends IRfAssociatedTypeElement
{

  public boolean isAccess();

  public boolean isSubtype();

  /**
   * @return true if a user defined enumerated type
   */
  default public boolean isEnumType()
  {
    return false;
  }
  
  /**
   * @return true if a user defined numeric type
   */
  default public boolean isNumericType()
  {
    return false;
  }
  
  /**
   * Standard VHDL types, also used as keys by IRfSingleLangProject.getStandardType.
   */
  public static enum VhdlStdType
  {
    INTEGER, REAL, CHARACTER, ANY_CHARACTER, TIME, BIT, STD_ULOGIC, BIT_VECTOR, BOOLEAN, STRING, SEVERITY_LEVEL, ANY_TYPE, ANY_ARRAY, ANY_BOOLEAN_ARRAY, ANY_BIT_ARRAY, ANY_SCALAR_OR_ARRAY, ANY_PHYSICAL, ANY_FILE, ANY_ACCESS;
  }
  
}
