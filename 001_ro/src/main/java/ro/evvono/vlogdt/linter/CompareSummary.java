package ro.evvono.vlogdt.linter;

import java.util.List;

/**
 * Contains summary information about hits from the linter report.
 *
 * Includes the following types of summaries:
 * <ul>
 *   <li>new failures</li>
 *   <li>new fixes</li>
 *   <li>added rules</li>
 *   <li>removed rules</li>
 *   <li>common hits</li>
 * </ul>
 */
public class CompareSummary {

  /**
   * Each count list is indexed by CheckStatus ordinal, so it needs at least DISABLED.ordinal() + 1
   * entries. PASSED is never read.
   */
  private static final int errorOrdinal = CheckStatus.ERROR.ordinal();
  private static final int warningOrdinal = CheckStatus.WARNING.ordinal();
  private static final int infoOrdinal = CheckStatus.INFO.ordinal();
  private static final int disabledOrdinal = CheckStatus.DISABLED.ordinal();

  private HitsSummary newFailuresSummary;
  private HitsSummary newFixesSummary;
  private HitsSummary addedRulesSummary;
  private HitsSummary removedRulesSummary;
  private HitsSummary commonSummary;

  /**
   * Basic constructor.
   *
   * @param newFailures new failures list
   * @param newFixes new fixes list
   * @param addedRules added rules list
   * @param removedRules removed rules list
   * @param common common hits list
   */
  public CompareSummary(List<Integer> newFailures, List<Integer> newFixes, List<Integer> addedRules, List<Integer> removedRules, List<Integer> common) {
    // Every list must be non-null and long enough. For example, a list of [3, 1, 0, 7, 2] gives 3
    // errors, 1 warning, 0 info and 2 disabled; the 7 at the PASSED index is skipped.
    newFailuresSummary = new HitsSummary(newFailures.get(errorOrdinal),
                                         newFailures.get(warningOrdinal),
                                         newFailures.get(infoOrdinal),
                                         newFailures.get(disabledOrdinal));

    newFixesSummary = new HitsSummary(newFixes.get(errorOrdinal),
                                      newFixes.get(warningOrdinal),
                                      newFixes.get(infoOrdinal),
                                      newFixes.get(disabledOrdinal));

    addedRulesSummary = new HitsSummary(addedRules.get(errorOrdinal),
                                        addedRules.get(warningOrdinal),
                                        addedRules.get(infoOrdinal),
                                        addedRules.get(disabledOrdinal));

    removedRulesSummary = new HitsSummary(removedRules.get(errorOrdinal),
                                          removedRules.get(warningOrdinal),
                                          removedRules.get(infoOrdinal),
                                          removedRules.get(disabledOrdinal));

    commonSummary = new HitsSummary(common.get(errorOrdinal),
                                    common.get(warningOrdinal),
                                    common.get(infoOrdinal),
                                    common.get(disabledOrdinal));
  }


  /**
   * Returns the new failures summary: number of errors, warnings, info and disabled.
   *
   * @return the summary of new failures
   */
  public HitsSummary getNewFailuresSummary() {
    return newFailuresSummary;
  }

  /**
   * Returns the added rules summary: number of errors, warnings, info and disabled.
   *
   * @return the summary of added rules
   */
  public HitsSummary getAddedRulesSummary() {
    return addedRulesSummary;
  }

  /**
   * Returns the new fixes summary: number of errors, warnings, info and disabled.
   *
   * @return the summary of new fixes
   */
  public HitsSummary getNewFixesSummary() {
    return newFixesSummary;
  }

  /**
   * Returns the removed rules summary: number of errors, warnings, info and disabled.
   *
   * @return the summary of removed rules
   */
  public HitsSummary getRemovedRulesSummary() {
    return removedRulesSummary;
  }

  /**
   * Returns common hits summary: number of errors, warnings, info and disabled.
   *
   * @return the summary of common hits
   */
  public HitsSummary getCommonSummary() {
    return commonSummary;
  }


}
