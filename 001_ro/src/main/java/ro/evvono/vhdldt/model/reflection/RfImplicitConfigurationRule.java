/*
 * Binds a component declaration to an entity as an implicit configuration rule. The constructor
 * records the configuration declaration, sets the component as the specification target and sets
 * the entity as the associated type.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Represents an implicit configuration rule that binds a component declaration to an entity, as described in VHDL
 * standard.
 */
public class RfImplicitConfigurationRule extends RfConfigurationRule {

  /**
   * Serial version
   */
  private static final long serialVersionUID = 1;

  public RfImplicitConfigurationRule(String name, RfDefElement configuration, RfComponent componentDeclaration, IRfNamedElement implicitEntity) {
    super(name);
    addDeclaration(configuration);
    setSpecificationTargetElement(componentDeclaration);
    setAssociatedType(implicitEntity);
  }

  @Override
  public void validate(boolean lightMode, boolean diagramMode) {
    RfProject project = getRfProject();
    ConfigInfo configInfo = new ConfigInfo(false, project, getEnclosingLibrary(), true, IBuildConfigParserConstants.ToolCompat.DVT);

    resolvePortAndGenericMaps(configInfo, !diagramMode, lightMode);
  }

  @Override
  public boolean isImplicit() {
    return true;
  }
}
