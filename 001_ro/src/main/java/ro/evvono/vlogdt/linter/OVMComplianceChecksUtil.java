package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;

public class OVMComplianceChecksUtil {

  /**
   * given a parsed report check finds out the check status from the statuses of its hits
   * 
   * @param check the check object from the report
   * @return the status of the check
   */
  public static CheckStatus computeCheckStatus(RCheck check) {
    if (check.isSkipped()) {
      // A skipped check is an error only when its column is 0; any other column means passed.
      if (check.getColumn() == 0) {
        return CheckStatus.ERROR;
      } else {
        return CheckStatus.PASSED;
      }
    }
    if (check.getColumn() == CheckStatus.DISABLED.ordinal()) {
      return CheckStatus.DISABLED;
    } else {
      // Only flagged and disabled hits are discounted, so the check passes when nothing else
      // remains.
      int validHitsCount = check.getHits().size() - check.countFlaggedHits() - check.countDisabledHits();
      if (validHitsCount == 0) {
        return CheckStatus.PASSED;
      } else {
        // at least one hit that is neither flagged nor disabled was reported
        CheckStatus checkStatus = CheckStatus.DISABLED;
        for (RHit hit : check.getHits()) {
          // The hit status code is an ordinal into CheckStatus.values(); an out-of-range code
          // throws.
          checkStatus = CheckStatus.getSevereStatus(checkStatus, CheckStatus.values()[hit.getCheckStatusCode()]);
        }
        return checkStatus;
      }
    }
  }

  /**
   * finds out the severity status of the given object on the status severity hierarchy
   * 
   * @param obj the object for which the status is computed; it is usually called with an 
   * {@link OVMComplianceCheckHit}, an {@link OVMComplianceCheck} or with an {@link OVMComplianceCategory}
   * @return the status of this object
   */
  public static CheckStatus computeStatus(Object obj) {
    if (obj instanceof OVMComplianceCategory) {
      OVMComplianceCategory cat = (OVMComplianceCategory) obj;
      if (cat.getNofEnabledChecks() == 0) {
        return CheckStatus.DISABLED;
      }
      CheckStatus catStatus = CheckStatus.DISABLED;
      for (OVMComplianceCheck chk : cat.getChecks()) {
        catStatus = CheckStatus.getSevereStatus(catStatus, computeStatus(chk));
      }
      return catStatus;
    } else if (obj instanceof OVMComplianceManualCheck) {
      OVMComplianceManualCheck chk = (OVMComplianceManualCheck) obj;
      if (!chk.isCheckEnabled()) {
        return CheckStatus.DISABLED;
      }
      return chk.getStatus();
    } else if (obj instanceof OVMComplianceCheck) {
      OVMComplianceCheck chk = (OVMComplianceCheck) obj;
      if (!chk.isCheckEnabled()) { // the disabled checks
        return CheckStatus.DISABLED;
      }
      if (chk.getVisibleHitCount() == 0) {
        return CheckStatus.PASSED;
      } else { // at least a hit was found
        CheckStatus checkStatus = CheckStatus.PASSED;
        for (OVMComplianceCheckHit hit : chk.getAllHits(false)) {
          checkStatus = CheckStatus.getSevereStatus(checkStatus, hit.getStatus());
          // ERROR is taken as the most severe status, so the scan stops once it is reached.
          if (checkStatus == CheckStatus.ERROR) {
            break;
          }
        }
        return checkStatus;
      }
    } else if (obj instanceof OVMComplianceCheckHit) {
      OVMComplianceCheckHit hit = (OVMComplianceCheckHit) obj;
      return hit.getStatus();
    }
    // Any object of an unrecognised type is reported as an error.
    return CheckStatus.ERROR;
  }

  public static boolean hasUnexpectedHit(EnumMap<CheckStatus, Boolean> choices,
      ArrayList<OVMComplianceCheckHit> allHits) {
    if (choices == null) {
      return false;
    }
    // The project is taken from the first hit, so the list must be non-empty and all hits are
    // assumed to share that project.
    OVMProject project = allHits.get(0).getCheck().getProject();
    for (OVMComplianceCheckHit hit : allHits) {
      if (project.isChangesHidden(hit)) {
        continue;
      }
      CheckStatus status = computeStatus(hit);
      for (Map.Entry<CheckStatus, Boolean> entry : choices.entrySet()) {
        // A status mapped to FALSE in choices marks a hit as unexpected.
        if (status == entry.getKey() && Boolean.FALSE.equals(entry.getValue())) {
          return true;
        }
      }
    }
    return false;
  }

  
  public static boolean matchesLabel(RuleLabel label,OVMComplianceCheck check){
    // no label selected : we consider ALL labels selected
    if (label ==null) {
      return true;
    }
    Set<RuleLabel> checkLabels = check.getLabels();
    if (checkLabels == null || checkLabels.isEmpty()) {
      return false;
    }
    return checkLabels.contains(label);
  }
  

  public static boolean isStatusAllowed(EnumMap<CheckStatus, Boolean> choices, CheckStatus comparedStatus) {
    // no choices : every status is allowed
    if (choices == null) {
      return true;
    }
    for (Map.Entry<CheckStatus, Boolean> entry : choices.entrySet()) {
      // Opposite sense to hasUnexpectedHit: a status mapped to TRUE here is the one excluded.
      if (comparedStatus == entry.getKey()) {
        if (Boolean.TRUE.equals(entry.getValue())) {
          return false;
        }
      }
    }
    return true;
  }

}
