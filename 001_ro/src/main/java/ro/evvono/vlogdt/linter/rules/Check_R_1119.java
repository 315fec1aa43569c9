/*
 * Reports each interface in the project that no field uses as its type. runCheck starts from a
 * NullProtectedList built from all project interfaces and visits every element of the project. It
 * removes an interface once a standard field resolves to it, first mapping a specialized virtual
 * interface back to its generic interface. Interfaces left in the list afterwards get a hit unless
 * their declaration path is waived.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedVirtualInterface;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardField;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * R.1119 All interfaces should be instantiated
 * <p>
 * Creating an interface without instantiating it is not allowed.
 * <p>
 * Check supports pre-waiving.
 *
 */

@CheckVersion("21.1.53")
@CheckID("R.1119")
@CheckName("R.1119")
@CheckLabel(labels = {RuleLabel.DEAD_CODE, RuleLabel.INTERFACE, RuleLabel.DESIGN_INSTANTIATION })
@CheckTitle("All interfaces should be instantiated")
@CheckDescription("Creating an interface without instantiating it is not allowed.\n" +
     "\n" +
     "Check supports pre-waiving.")
public class Check_R_1119 extends OVMComplianceCheck {

  public Check_R_1119(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }
  
  @Override
  public void runCheck() {
    
    // Shrinks as instantiations are found. Whatever remains after the traversal is what gets
    // reported.
    NullProtectedList<RfNamedElement> notInstantiatedInterfaces = new NullProtectedList<RfNamedElement>(project.getAllInterfaces());

    /* Traverse all nodes and remove all interfaces that are instantiated (has fields of this type) */
    project.getRfProject().accept(element -> {
      
      // TEST if declaration is excluded by waiver
      RfDefElement declaration = element.getDeclaration();
      // A field whose declaration lies in a waived path is skipped, so it does not count as an
      // instantiation of its interface. This test runs for every visited element, before the type
      // filters.
      if (declaration != null) {
        if (isWaived(declaration.getParserPath())) {
          return true;
        }
      }
      
      checkTimeout();
      
      if (!(element instanceof RfField)) {
        return true;
      }
      
      // Non-standard fields are excluded, so their types never mark an interface as instantiated.
      if(element instanceof RfNonStandardField) {
        return true;
      }

      RfField field = (RfField) element;
      var scope = field.getEnclosingScope();

      // Resolves the field's type to its declaration. Any result that is not an RfInterface, such
      // as a class or null, leaves the list untouched.
      var instanceDecl = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);

      if (!(instanceDecl instanceof RfInterface)) {
        return true;
      }
      
      RfInterface interfaceDecl = (RfInterface) instanceDecl;
      // The list holds declared interfaces, so a specialized virtual interface is mapped to its
      // generic element. This way a field of that specialized type still marks the base interface
      // as instantiated.
      if(interfaceDecl instanceof RfSpecializedVirtualInterface) {
        interfaceDecl = ((RfSpecializedVirtualInterface) interfaceDecl).getGenericElement();
      }
      
      //the interface declaration is instantiated at least once
      notInstantiatedInterfaces.remove(interfaceDecl);
      
      return true;
    });
 
    // Waived interfaces are skipped here as well, so pre-waiving suppresses the report even for
    // interfaces that nothing instantiates.
    for (RfNamedElement rfInterface: notInstantiatedInterfaces) {
      //verify if interface is waived
      RfDefElement declaration = rfInterface.getDeclaration();
      if (declaration != null) {
        if (isWaived(declaration.getParserPath())) {
          //hit not added
          continue;
        }
      }
      // For an interface named bus_if the message reads "The 'bus_if' interface is not
      // instantiated!".
      String msg = new StringBuilder("The '").append(rfInterface.getName()).append("' interface is not instantiated!").toString();
      addHit(rfInterface, msg);
    }
    //no longer needed
    notInstantiatedInterfaces.clear();
    
  }
  
  /**
   * Checks if the parser path was waived
   */
  private boolean isWaived(ParserPath path) {
    // A null path is never treated as waived.
    if (path != null) {
      if (project.getProjectWaivers().isPathWaived(path, this)) {
        return true;
      }
    }
    return false;
  }

}
