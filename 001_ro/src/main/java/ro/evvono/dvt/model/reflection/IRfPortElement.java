package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.utils.parser.CommentBlock;

public interface IRfPortElement extends IRfFieldElement {

  /**
   * Implicit non-ANSI ports are recognised only by this name prefix, so any other port name must
   * never start with it.
   */
  String NON_ANSI_IMPLICIT_PORT_PREFIX = "<port_";
	
	CommentBlock getCommentBlock();

  /**
   * Return true if the port is of interface type
   */
  default boolean isInterfacePort() {
    return false;
  }

  default boolean isModportPort() {
    return false;
  }

  /**
   * Return the port name of the corresponding module/interface, in case
   * the module port is of interface type
   */
  default IRfNamedElement getDesignUnitPort() {
    return null;
  }

  default boolean isGenericInterfacePort() {
    return false;
  }

  default boolean isGenericModportPort() {
    return false;
  }

  default String getGenericModportName() {
    return null;
  }

  /**
   * Return true if the port is declared with the alias keyword.
   */
  default boolean isUnderAlias() {
      return false;
  }
  
  /**
   * This method will return true if the port is implicit and it corresponds to the non Ansi style (like verilog1995)
   * and it is used as filter to exclude it from various contexts 
   */
  default boolean isNonANSIImplicitPort() {
    // A null name is treated as an explicit port rather than failing.
    String name = getName();
    if (name == null) {
      return false;
    }
    return name.startsWith(NON_ANSI_IMPLICIT_PORT_PREFIX);
  }
  
  String getContextInformationSignature();

  /**
   * Return the port direction.
   */
  String getDirectionString();

  /** This method can be used to specify that the port was assigned to 
   * some expression and force it to be evaluated as a receiving inout net
   */
  default void setCoerceInout() {
    
  }

  default boolean isCoerceInout() {
    return false;
  }
}
