package ro.evvono.vlogdt.linter.ruleset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Convert from the model objects from the XML file to base model objects.
 *
 */
public final class RulesetConvertor {

  // Prevent instantiation
  private RulesetConvertor() {

  }

  /**
   * Converts the list of {@link RulesetCategoryModel} model objects into the
   * base model.
   * 
   * @param fProject
   *          the project to be linted
   * @param ruleCategories
   *          the categories to convert
   * @param lineRanges
   *          the line ranges from the configuration
   * @param ignoredRules
   *          the names of the rules to be ignored
   * @return a list of {@link OVMComplianceCategory} created from the list
   */
  public static List<OVMComplianceCategory> convertCategories(OVMProject fProject,
      List<RulesetCategoryModel> ruleCategories,
      Map<String, DVTPair<Integer, Integer>> lineRanges, Set<String> ignoredRules) {
    // Keyed by category name in insertion order, so a category that appears several times is
    // merged into one entry and the result keeps first-seen order.
    Map<String, OVMComplianceCategory> categories = new LinkedHashMap<>();

    if (ruleCategories == null) {
      return Collections.emptyList();
    }

    // Here will keep the associations between the Rule Id and the base Check.
    HashMap<String, OVMComplianceCheck> checks = new HashMap<>();

    // The checks map spans all categories, so a rule name is unique across the whole ruleset and
    // an override may target a rule declared in an earlier category.
    for (RulesetCategoryModel ruleCategoryModel : ruleCategories) {
      if (ruleCategoryModel == null || ruleCategoryModel.getId() == null) {
        continue;
      }
      // A repeated category name reuses the first instance; its title and description win and
      // later ones are dropped.
      OVMComplianceCategory existingCategory = categories.get(ruleCategoryModel.getId());
      OVMComplianceCategory ovmComplianceCategory = existingCategory != null
          ? existingCategory
          : new OVMComplianceCategory(ruleCategoryModel.getId(),
              ruleCategoryModel.getLabel(), ruleCategoryModel.getDescription());
      List<RulesetCheckModel> ruleCategoryChecks = ruleCategoryModel.getChecks();
      // A category with no checks is skipped before registration, so it is left out of the result
      // unless an earlier entry with the same name already registered it.
      if (ruleCategoryChecks == null || ruleCategoryChecks.isEmpty()) {
        continue;
      }

      // Add/Override checks to the check list.
      addChecks(fProject, checks, ovmComplianceCategory, ruleCategoryChecks);
      // Line ranges and ignored rules are applied to every check seen so far on each pass, so a
      // check created later still receives them; entries for already processed checks are simply
      // set again.
      applyLineRanges(lineRanges, checks);
      finishChecks(ignoredRules, checks);
      if (existingCategory == null) {
        categories.put(ovmComplianceCategory.getName(), ovmComplianceCategory);
      }
    }
    return new ArrayList<>(categories.values());
  }

  /**
   * Declarations return a new check to register, overrides return an existing one changed in
   * place, and excluded declarations return null after adding themselves to the category.
   */
  private static void addChecks(OVMProject fProject, Map<String, OVMComplianceCheck> checks,
      OVMComplianceCategory ovmComplianceCategory, List<RulesetCheckModel> ruleCategoryChecks) {
    for (RulesetCheckModel ruleCategoryCheck : ruleCategoryChecks) {

      // A nameless check model gets no base check, which sends it down the declaration path, or
      // makes an override throw.
      OVMComplianceCheck baseOVMCheck = ruleCategoryCheck.getId() != null
          ? checks.get(ruleCategoryCheck.getId())
          : null;
      OVMComplianceCheck createdCheck = ruleCategoryCheck.createCheck(fProject, ovmComplianceCategory,
          baseOVMCheck);
      // an override only changes the check that is already registered
      if (createdCheck == null || baseOVMCheck != null) {
        continue;
      }
      // The same name registered twice is reported against the second occurrence's file and line.
      if (checks.containsKey(createdCheck.getName())) {
        SAXParseException ex = new SAXParseException("Duplicate rule with the same name "
            + createdCheck.getName() + " in the " + ovmComplianceCategory.getName() + " category!",
            ruleCategoryCheck.getSourcePath(), ruleCategoryCheck.getSourcePath(), ruleCategoryCheck.getOrder(), 0);
        throw new XMLException(ex, ruleCategoryCheck.getSourcePath());
      }
      checks.put(createdCheck.getName(), createdCheck);
    }
  }
  
  /**
   * Names with no matching check are ignored, so one configuration can name rules from several
   * rulesets.
   */
  private static void applyLineRanges(Map<String, DVTPair<Integer, Integer>> lineRanges, Map<String, OVMComplianceCheck> checks) {
    if (lineRanges == null) {
      return;
    }
    
    for (Map.Entry<String, DVTPair<Integer, Integer>> entry : lineRanges.entrySet()) {
      OVMComplianceCheck check = checks.get(entry.getKey());
      if (check == null) {
        continue;
      }
      check.setLineRange(entry.getValue().getKey(), entry.getValue().getValue());
    }
  }
  
  /**
   * Marks the checks that the ruleset's histogram-dump element lists (kept as ignoredRules), so
   * heap histograms are taken for them; they stay in their category.
   */
  private static void finishChecks(Set<String> ignoredRules, Map<String, OVMComplianceCheck> checks) {
    if (ignoredRules == null) {
      return;
    }
    
    for (String rule : ignoredRules) {
      OVMComplianceCheck check = checks.get(rule);
      if (check == null) {
        continue;
      }
      
      check.markIgnored();
    }
  }

}
