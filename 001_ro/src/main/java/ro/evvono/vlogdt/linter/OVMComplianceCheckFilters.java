package ro.evvono.vlogdt.linter;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * static predicates over checks that can be used to filter the available checks
 *
 */
public final class OVMComplianceCheckFilters {

  private OVMComplianceCheckFilters() {
  };

  /**
   * matches checks whose version date is before the given date
   * @param version
   * @return
   */
  public static final Predicate<OVMComplianceCheck> beforeDate(final Date version) {
    // A check with no version name never matches, and an unparsable date is logged and counts as
    // no match.
    return check -> {
      String checkDate = check.getVersionName();
      if (checkDate == null || checkDate.isEmpty()) {
        return false;
      }
      boolean result = false;
      try {
        Date cd = OVMProject.getDateFormat().parse(checkDate);
        // Strictly before, so a check dated on the given date itself is not matched.
        result = cd.before(version);
      } catch (ParseException e) {
        DVTLogger.INSTANCE.logError(e);
      }
      return result;
    };
  }

  /**
   * matches checks whose version number is lower than the given version
   * @param version
   * @return
   */
  public static final Predicate<OVMComplianceCheck> versionBefore(final String version) {
    // Compares dot-separated numeric parts left to right, e.g. "1.2" is before "1.10" and "1.2" is
    // before "1.2.1", but "1.2.1" is not before "1.2" and equal versions never match.
    return check -> {
      String checkVersion = check.getVersionNumber();
      if (checkVersion == null || checkVersion.isEmpty()) {
        return false;
      }
      String[] checkVersionTokens = DVTStringUtil.splitLiteral(".", checkVersion);
      String[] currentVersionTokens = DVTStringUtil.splitLiteral(".", version);
      for (int i = 0, m = Math.max(checkVersionTokens.length, currentVersionTokens.length); i < m; i++) {
        // The check ran out of parts while every earlier part was equal, so it is the shorter and
        // therefore older version.
        if (checkVersionTokens.length <= i) {
          return true;
        }
        // A part that is not a plain integer throws NumberFormatException out of the predicate.
        Integer ccheckVersionToken = Integer.parseInt(checkVersionTokens[i]);
        if (currentVersionTokens.length <= i) {
          return false;
        }
        Integer ccurrentVersionToken = Integer.parseInt(currentVersionTokens[i]);
        if (ccheckVersionToken < ccurrentVersionToken) {
          return true;
        }
        if (ccheckVersionToken > ccurrentVersionToken) {
          return false;
        }
      }
      return false;
    };
  }

  /**
   * matches checks that have a specific label
   * @param label
   * @return
   */
  public static final Predicate<OVMComplianceCheck> hasLabel(final RuleLabel label) {
    // A null label matches nothing here, unlike matchesLabel where null matches everything.
    return check -> {
      Set<RuleLabel> checkLabels = check.getLabels();
      if (label == null || checkLabels == null || checkLabels.isEmpty()) {
        return false;
      }
      return checkLabels.contains(label);
    };
  }
  
  /**
   * matches checks whose labels contain any of the specified labels
   * @param labels
   * @return
   */
  public static final Predicate<OVMComplianceCheck> hasAnyLabel(final Set<RuleLabel> labels) {
    // The labels argument must not be null when the predicate is evaluated.
    return check -> check.getLabels() != null && !Collections.disjoint(check.getLabels(), labels);
  }
  

  /**
   * matches checks whose id is in the given collection
   * @param names collection of names to be used as filter
   * @return
   */
  public static final Predicate<OVMComplianceCheck> nameIn(Collection<String> names) {
    return check -> check.getId() != null && names.contains(check.getId());
  }
  
  /**
   * matches checks whose check id is in the given collection
   * @param identifiers collection of checkIds to be used as filter
   * @return
   */
  public static final Predicate<OVMComplianceCheck> identifierIn(Collection<String> identifiers) {
    return check -> check.getCheckId() != null && identifiers.contains(check.getCheckId());
  }
  
  /**
   * conveniently removes checks from the list according to a filter
   * @param checks
   * @param filter
   */
  public static void removeChecks(List<OVMComplianceCheck> checks,final Predicate<OVMComplianceCheck> filter){
    if(checks == null || filter == null){
      return;
    }
    checks.removeIf(filter);
  }

  /**
   * conveniently removes checks from all categories according to a filter
   * @param categories
   * @param filter
   */
  public static void removeChecksFromCategories(List<OVMComplianceCategory> categories,final Predicate<OVMComplianceCheck> filter){
    // Categories left with no checks after filtering are dropped through the iterator, so the list
    // is not modified while being looped over.
    for (Iterator<OVMComplianceCategory> iterator = categories.iterator(); iterator.hasNext();) {
      OVMComplianceCategory category = iterator.next();
      List<OVMComplianceCheck> checks = category.getChecks();
      removeChecks(checks, filter);
      // Assumes every category returns a non-null check list; removeChecks ignores null, but
      // isEmpty here would not.
      if(checks.isEmpty()){
        iterator.remove();
      }
    }
  }

  /**
   * conveniently removes checks from the category list and a single check list according to a filter
   * @param categories
   * @param checks
   * @param filter
   */
  public static void removeChecksEverywhere(List<OVMComplianceCategory> categories,List<OVMComplianceCheck> checks,final Predicate<OVMComplianceCheck> filter){
    removeChecksFromCategories(categories, filter);
    removeChecks(checks, filter);
  }

}
