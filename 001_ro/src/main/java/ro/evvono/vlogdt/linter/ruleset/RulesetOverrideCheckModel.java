/*
 * Applies an override-rule element to a check that was already declared. createCheck receives the
 * check the caller found registered under the element's name and rejects a missing name, a name
 * with no registered check, or a disabled check. It then changes that same check through applyTo.
 * Because the base is non-null, the converter does not register the result a second time.
 */
package ro.evvono.vlogdt.linter.ruleset;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Model object that describes a configured check override. The override differs
 * from a declaration in that the rule is retrieved by the 'name' attribute.
 *
 */
public class RulesetOverrideCheckModel extends RulesetCheckModel {


  protected RulesetOverrideCheckModel(Element configNode, RulesetCategoryModel parentCategory) {
    super(configNode, parentCategory);
  }

  @Override
  public OVMComplianceCheck createCheck(OVMProject fProject, OVMComplianceCategory parentCategory, OVMComplianceCheck baseOVMCheck) {

    // Check that the 'name' attribute is present
    if (getId() == null) {
        SAXParseException s_ex = new SAXParseException("Tag " + "override-rule"
            + " does not have a valid value for the 'name' attribute!",
            getSourcePath(), getSourcePath(), getOrder(), 0);
        throw new XMLException(s_ex, getSourcePath());
    }

    // The base is looked up by this element's name, so a declaration with that name must have been
    // registered before this element is processed.
    if (baseOVMCheck == null) {
      SAXParseException e_ex = new SAXParseException("There is no rule declared with the name '"
          + getId() + "'",
          getSourcePath(), getSourcePath(), getOrder(), 0);
      throw new XMLException(e_ex, getSourcePath());
    }

    // A base check that is disabled cannot be overridden.
    if (!baseOVMCheck.isEnabled()) {
      SAXParseException e_ex = new SAXParseException("Trying to override a rule with the attribute 'allow-override' set to none!",
                                                     getSourcePath(), getSourcePath(), getOrder(), 0);
      throw new XMLException(e_ex, getSourcePath());
    }

    return super.applyTo(baseOVMCheck);
  }


}
