/*
 * Wraps a named package member for templates. It adds a link to the associated type for types and
 * constants, and an output path that nests members of an architecture under their entity name.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class MemberWrapper extends Wrapper
{
  public MemberWrapper(SpecadorModel model, RfNamedElement element)
  {
    super(model, element);
  }

  public String getLinkToRef()
  {
    // Only types and constant variables get a link; every other element, including non-constant
    // variables, gets an empty string.
    if (element instanceof RfType) {
      return linkTo(((RfType) this.element).getAssociatedType());
    } else if (element instanceof RfVariable && ((RfVariable) element).isConstant()) {
      return linkTo(((RfVariable) element).getAssociatedType());
    } else {
      return "";
    }
  }

  @Override
  public String getFullPath()
  {
    if (this.element.getEnclosingScope() instanceof RfArchitecture) {
      RfArchitecture arch = (RfArchitecture) element.getEnclosingScope();
      // For example, a member of an architecture of entity counter gets base path + "counter" +
      // separator.
      return super.getFullPath() + arch.getEntityName() + File.separator;
    } else {
      return super.getFullPath();
    }
  }
}
