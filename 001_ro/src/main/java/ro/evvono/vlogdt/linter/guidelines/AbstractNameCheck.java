package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Abstract check for class name suffixes.
 */
public abstract class AbstractNameCheck extends OVMComplianceCheck {

  public static final String SUFFIX_PARAMETER = "suffix";
  protected String suffixList;

  /**
   * Filled from a comma separated parameter; an empty value is reported as a configuration error
   * by reportTimeouts.
   */
  @CheckParameter(name = AbstractNameCheck.SUFFIX_PARAMETER, required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING, description = "Comma separated list of allowed suffixes.")
  private HashSet<String> suffixes;

  protected AbstractNameCheck(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * Returns the suggested name for an element whose name has none of the allowed suffixes.
   *
   * @param typeElement the element with the wrong name
   * @param availableSuffixes the allowed suffixes, comma separated
   * @return the suggested name
   */
  protected abstract String suggestName(RfNamedElement typeElement, String availableSuffixes);

  /**
   * Returns the classes to be checked.
   *
   * @return a map with the classes to be checked
   */
  protected abstract Map<String, RfClass> onElement();

  @Override
  public void validateParameters() {
    super.validateParameters();

    // An empty suffix set would give every class a hit, so it is reported as a configuration
    // error.
    reportTimeouts();
  }

  /**
   * Reports a configuration error when no suffix is configured.
   */
  protected void reportTimeouts() {
    if (suffixes == null || suffixes.isEmpty()) {
      addConfigError("Parameter \"" + SUFFIX_PARAMETER + "\" must have at least one value!", true);
    }
  }

  @Override
  public void runCheck() {
    // Built once for each run and passed to suggestName as the text of the allowed suffixes.
    suffixList = DVTStringUtil.joinIterable(suffixes, ", ");
    checkClasses();
  }

  /**
   * Iterates through the available classes and checks their name.
   */
  protected void checkClasses() {
    Map<String, RfClass> onElement = onElement();
    if (onElement == null || onElement.isEmpty()) {
      return;
    }
    for (RfClass typeElement : onElement.values()) {
      checkTimeout();
      RfDefElement refDeclaration = typeElement.getDeclaration();
      // A waiver on the class's declaration file skips the class; a class with no declaration is
      // always checked.
      if (refDeclaration != null && project.getProjectWaivers().isPathWaived(refDeclaration.getParserPath(), this)) {
        continue;
      }
      checkName(typeElement);
    }
  }

  /**
   * Checks the name of the given element against the configured suffixes.
   *
   * @param typeElement the element to perform the check for
   */
  protected void checkName(RfNamedElement typeElement) {
    checkNameSuffix(typeElement, suffixes);
  }

  /**
   * Check against a list of suffixes.
   */
  protected void checkNameSuffix(RfNamedElement typeElement, Set<String> allowedSuffixes) {
    // Any one matching suffix is enough, and the test is case-sensitive; with an empty set every
    // name gets a hit.
    for (String allowedSuffix : allowedSuffixes) {
      if (typeElement.getName().endsWith(allowedSuffix)) {
        return;
      }
    }
    addHit(typeElement, suggestName(typeElement, suffixList), new VerissimoAutofixAdditionalInfo(typeElement));
  }
}
