/*
 * Turns a declaration element into a new rule check. createCheck refuses an id that already has a
 * registered check, asks RuleFactory for a check of type ruleId, applies the element's common
 * settings to it through applyTo, then sets the enabled flag and the file groups. A check matched
 * by one of its category's filters is added straight to the category and returned as null, so the
 * caller does not register it under its name.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Model object that describes a check declaration. The declarations have unique
 * ids and contain fields to override parameters of the base check they refer.
 *
 */
public class RulesetDeclarationCheckModel extends RulesetCheckModel {

  /**
   * Rule type handed to RuleFactory; a value the factory cannot build makes createCheck fail with
   * an XMLException.
   */
  private String                        ruleId;
  private boolean                       enabled;
  private Map<String, List<String>>     parameters2;

  /**
   * @param element
   *          the XML element describing the declaration
   * @param parentCategory
   *          the category containing the declaration
   */
  public RulesetDeclarationCheckModel(Element element, RulesetCategoryModel parentCategory) {
    super(element, parentCategory);
    
    // Declarations start enabled; only a later setEnabled(false) turns them off.
    setEnabled(true);
  }

  @Override
  public OVMComplianceCheck createCheck(OVMProject fProject,
                                            OVMComplianceCategory parentCategory, OVMComplianceCheck baseOVMCheck) {
    

    // A non-null base means the caller already registered a check under this id, so a second
    // declaration with the same id is rejected rather than replacing the first.
    if (baseOVMCheck != null) {
      SAXParseException s_ex = new SAXParseException(
          "Duplicate rule with the same name " + getId() + " in the "
              + parentCategory.getName() + " category!",
              getSourcePath(), getSourcePath(), getOrder(), 0);
      throw new XMLException(s_ex, getSourcePath());
    }

    baseOVMCheck = RuleFactory.INSTANCE.createRule(ruleId, fProject, parentCategory);
    if (baseOVMCheck == null) {
      SAXParseException s_ex = new SAXParseException(
          "Unable to create rule with specified id: " + ruleId,
          getSourcePath(), getSourcePath(), getOrder(), 0);
      throw new XMLException(s_ex, getSourcePath());
    }
    OVMComplianceCheck result = super.applyTo(baseOVMCheck);
    result.setEnabled(enabled);
    if (parameters2 != null) {
      // The map is copied into a new LinkedHashMap, so the check keeps the entry order and a later
      // clear() of parameters2 does not empty the check's map.
      result.setFileGroups(new LinkedHashMap<String, List<String>>(parameters2));
    }

    if (isExcluded(result)) {
      parentCategory.addCheck(result);
      return null;
    }

    return result;
  }
  
  private boolean isExcluded(OVMComplianceCheck check) {
    // Without a parent category model the check is always treated as excluded.
    if (getCategory() == null) {
      return true;
    }
    
    Map<RulesetCategoryModel.FilterField, Predicate<OVMComplianceCheck>> ruleNumberFilter = getCategory().getFilters();
    if (ruleNumberFilter == null) {
      return false;
    }
    
    // One matching non-null filter is enough: if any predicate returns true the check is excluded,
    // and null predicates are skipped.
    for (Map.Entry<RulesetCategoryModel.FilterField, Predicate<OVMComplianceCheck>> entry : ruleNumberFilter.entrySet()) {
      Predicate<OVMComplianceCheck> predicate = entry.getValue();
      if (predicate != null && predicate.test(check)) {
        return true;
      }
    }
    
    return false;
  }

  public Map<String, List<String>> getParameters2() {
    return parameters2;
  }

  public void setParameters2(Map<String, List<String>> parameters2) {
    this.parameters2 = parameters2;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getRuleId() {
    return ruleId;
  }

  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }

  @Override
  public void clear() {
    if (parameters2 != null) {
      parameters2.clear();
    }
    super.clear();
  }
}
