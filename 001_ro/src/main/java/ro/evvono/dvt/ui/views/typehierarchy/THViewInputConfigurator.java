package ro.evvono.dvt.ui.views.typehierarchy;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Read-only set of options passed to ITHViewContributor.getInput. It describes how the hierarchy
 * must be filtered, expanded and matched.
 */
public class THViewInputConfigurator {
  private final HistoryItem history;

  private final StringMatcher primaryMatcher;
  private final StringMatcher secondaryMatcher;

  private final UpdateJob updateJob;

  private final boolean expandAll;
  private final boolean caseSensitive;
  private final boolean filterDeclarations;

  /**
   * Constructor for hierarchy building information.
   *
   * @param history element to be used for the hierarchy building
   * @param primaryMatcher for filtering purposes
   * @param secondaryMatcher for filtering purposes
   * @param expandAll expand all
   * @param caseSensitive case sensitive filtering
   * @param filterDeclarations filter declaration element
   * @param updateJob update job
   */
  public THViewInputConfigurator(HistoryItem history, StringMatcher primaryMatcher,
      StringMatcher secondaryMatcher, boolean expandAll, boolean caseSensitive,
      boolean filterDeclarations, UpdateJob updateJob) {
    // All fields are final and set only here, so each option change needs a new configurator.
    super();

    this.history = history;
    this.primaryMatcher = primaryMatcher;
    this.secondaryMatcher = secondaryMatcher;
    this.expandAll = expandAll;

    // The job is handed to the contributor so it can report on or take part in the running update.
    this.updateJob = updateJob;

    this.caseSensitive = caseSensitive;
    this.filterDeclarations = filterDeclarations;
  }

  public HistoryItem getHistory() {
    return history;
  }

  public StringMatcher getPrimaryMatcher() {
    return primaryMatcher;
  }

  public StringMatcher getSecondaryMatcher() {
    return secondaryMatcher;
  }

  public UpdateJob getUpdateJob() {
    return updateJob;
  }

  public boolean isExpandAll() {
    return expandAll;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public boolean isFilterDeclarations() {
    return filterDeclarations;
  }
}
