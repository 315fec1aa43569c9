package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Configuration definition in the text
 *
 */
public class RfConfigurationDef  extends RfDefElement {
  private static final long serialVersionUID = 1L;
  
  
  /**
   * Constructor
   * @param file - the file def where the configuration is located
   * @param name - the name of the configuration
   * @param posInfo - the position information of the configuration definition
   * @param isFromLibDef
   */
  public RfConfigurationDef(RfFileDef file, String name, LineInfo posInfo , boolean isFromLibDef) {
    // The same position info is passed for both position arguments of the superclass.
    super(file,name,posInfo,posInfo,null,null,isFromLibDef);
  }


  /**
   * Get the info text shown in outline/template proposals
   */
  @Override
  public String getInfo() {
    // The configuration name alone is shown.
    return this.getName();
  }
  
  /**
   * Get the context type of this definition
   */
  @Override
  public String getContextType() {
	  return "ro.evvono.vlogdt.templates.contextType.member";
  } 


}
