package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

public abstract class AbstractPackageImportCheck extends OVMComplianceCheck{
  
  // ---------------------------------------------------------------------------
  // Check parameters
  // ---------------------------------------------------------------------------
  @CheckParameter(name = "allowPackages", defaultValue = "uvm_pkg", description = "Comma separated list of exceptions.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
  private Set<String> allowPackages;
  
  protected AbstractPackageImportCheck(OVMProject pro, OVMComplianceCategory category) {
    super(pro, category);
  }

  @Override
  public void runCheck() {
    
    // prepare the default allowed package
    if (allowPackages.isEmpty())
      allowPackages.add(OVMUtils.getNameWithSuffix(project.getLibraryKind(), "_pkg"));
    
    RfProject project = this.project.getRfProject();
    if (project == null)
      return;

    project.accept(p -> {
      
      checkTimeout();
      
      // Null elements are skipped, and every callback returns true so the visit goes on to the
      // next element.
      if (p != null) {

        // skip the files that are exceptions
        if (isAllowedElement(p.getDeclaration()))
          return true;

        List<ImportInfo> imports = p.getAllImportDeclarations();
        if (imports != null) {
          // iterate each import declaration
          for (ImportInfo importInfo : imports) {

            if (importInfo != null && importInfo.getParserPath() != null) {
              // report the imports that are neither accepted nor of an allowed package
              if (!isAllowedImport(importInfo) && !allowPackages.contains(importInfo.getPackageName())) {
                addHit( importInfo.getParserPath(),
                    importInfo.getLine(),
                    describeImport(importInfo), null);
              }
            }
          }
        }
      }

      return true;
    });
  }

  /**
   * 
   * @param definition the declaration of the element
   * @return {@code true} when the file of the declaration is excluded from the check
   */
  private boolean isAllowedElement(RfDefElement definition) {
    
    // An element with no declaration is never treated as excluded.
    if( definition == null )
      return false;
    
    return project.getProjectWaivers().isPathWaived(
        definition.getParserPath(),
        this);
  }

  /**
   * 
   * @param importInfo the import statement that will be checked
   * @return {@code true} when the import statement should be accepted by the check parser and
   *         {@code false} when you want a hit to be added for the import statement
   */
  protected abstract boolean isAllowedImport(ImportInfo importInfo);

  /**
   * Return the description of the import type
   * 
   * @param importInfo the import statement to describe
   * @return a string that describes the import
   */
  protected abstract String describeImport(ImportInfo importInfo);
}
