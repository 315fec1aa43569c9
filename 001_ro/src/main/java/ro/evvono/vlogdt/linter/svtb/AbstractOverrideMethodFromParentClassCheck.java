package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * This abstract class contains the base functionality for checks on the methods that the classes
 * inheriting from a base class override.
 */
public abstract class AbstractOverrideMethodFromParentClassCheck extends OVMComplianceCheck {

  // ---------------------------------------------------------------------------
  // Check parameters
  // ---------------------------------------------------------------------------

  @CheckParameter(name = "baseClass", defaultValue = "",
      description = "For all classes that inherit from <baseClass> full name.", required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.STRING)
  public String baseClass;

  @CheckParameter(name = "methodName", defaultValue = "",
      description = "Comma separated list of methods that should be overridden.", required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.CSL_STRING)
  public Set<String> methodName;

  @CheckParameter(name = "skipBaseClasses", defaultValue = "",
      description = "Comma separated list to filter inheritance subtrees out of the <baseClass> inheritance tree.",
      required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
  public HashSet<String> skipBaseClasses;

  // ---------------------------------------------------------------------------
  //
  // ---------------------------------------------------------------------------

  /**
   * Constructor.
   * 
   * @param pro the project this check runs on
   * @param category the category where this check belongs
   */
  protected AbstractOverrideMethodFromParentClassCheck(OVMProject pro,
      OVMComplianceCategory category) {
    super(pro, category);
  }

  @Override
  public void runCheck() {

    // Both parameters are reported before returning, so a single run shows every missing value.
    if (baseClass.isBlank()) {
      addMacroHit((VlogMacroInfo) null, "Non-empty value must be specified for parameter 'baseClass'!");
    }

    if (methodName.isEmpty()) {
      addMacroHit((VlogMacroInfo) null, "Non-empty value must be specified for parameter 'methodName'!");
    }

    if (baseClass.isBlank() || methodName.isEmpty()) {
      return;
    }

    // get class given by name
    RfClass rfClass = project.getRfProject()
      .getClass(baseClass, true);

    if (rfClass == null) {
      addMacroHit((VlogMacroInfo)null, "Class '" + baseClass + "' not found!");
      return;
    }

    // check the subclasses for the method
    checkSubclasses( new HashSet<RfClass>(), rfClass.getChildren(), skipBaseClasses);
  }

  /**
   * Run the analysis on the tree of the root class
   * 
   * @param object the root of the tree of classes to be checked
   */
  void checkClassTree( Set<RfClass> processed, RfClass object,  HashSet<String> skipBaseClasses) {

    checkTimeout();
    
    if( object == null )
      return;
    
    // The processed set stops a class that is reached more than once from being analysed again.
    if( processed.contains(object))
      return;
    
    processed.add(object);
      
    // do not process the parameterized instances
    if (object.getExtendedParameter() == null) {
      
      // A skipped base class returns before its children are visited, which drops its whole
      // subtree.
      if( skipBaseClasses != null && skipBaseClasses.contains(object.getFullName()))
        return;
      
      RfFileDef file = object.getFile();
      
      // only analyze classes from files that are not excluded
      if (file != null
          && !project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {

        // run the analysis on the given object
        if( checkMissingMethods() )
          reportMissingMethods(object);
        else
          reportOverriddenMethods(object);
      }
    }

    // run the analysis on the children of the given class
    checkSubclasses( processed, object.getChildren(), skipBaseClasses);
  }

  /**
   * Report the checked methods that the given class overrides
   * 
   * @param object the class for which the methods are checked
   */
  private void reportOverriddenMethods(RfClass object) {

    // process all methods
    for (String methodToCheck : methodName) {

      // get the function that should be created
      RfFunction function = object.getFunctionWithPrefix(methodToCheck, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      if (function == null)
        function = object.getTaskWithPrefix(methodToCheck, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      
      if (function != null) {
        addHit(function, "Method '" + methodToCheck
            + "' overriden in class '" + ((RfNamedElement) object).getName() + "'!");
      }
    }
  }

  private void reportMissingMethods(RfClass object) {

    StringBuilder missingMethodNames = new StringBuilder();

    // process all methods
    for (String methodToCheck : methodName) {

      // get the function that should be created
      RfFunction function = object.getFunctionWithPrefix(methodToCheck, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      if (function == null)
        function = object.getTaskWithPrefix(methodToCheck, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

      if (function == null) {
        // Builds a list such as "build(), connect()" so that one hit per class names every missing
        // method.
        if (!missingMethodNames.isEmpty())
          missingMethodNames.append(", ");
        missingMethodNames.append(methodToCheck);
        missingMethodNames.append("()");
      }
    }

    if (!missingMethodNames.isEmpty()) {
      // report hit
      addHit(object, "Class '" + object.getName() + "' does not override "
          + missingMethodNames.toString() + "!");
    }
  }

  protected void checkSubclasses(Set<RfClass> processed, Collection<RfClass> classes, HashSet<String> skipBaseClasses) {

    if (classes == null)
      return;

    // make a check for each subclass
    for (RfClass object : classes)
      checkClassTree( processed, object, skipBaseClasses);
  }

  /**
   * @return {@code true} to report the methods a class does not override, {@code false} to report
   *         the methods it overrides
   */
  public boolean checkMissingMethods() {
    // Subclasses return false to report overridden methods instead of missing ones.
    return true;
  }

}
