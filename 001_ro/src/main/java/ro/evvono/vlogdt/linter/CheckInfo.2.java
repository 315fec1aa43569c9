package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * Class for storing information about a check performed in the linter report.
 *
 * Two CheckInfo objects containing the same field values will not return true
 * when compared with equals() as the default implementation is used.
 */
public class CheckInfo {

  private String id;
  private String title;
  private List<String> labels;
  private String name;
  private String version;
  private String description;
  private String status;
  private String severity;
  private String category;
  private String categoryDescription;
  private long runTime;
  private boolean autocorrectable, manualCheck;
  private boolean autocorrectEnabled;

  private List<HitInfo> hits;
  private List<HitInfo> autocorrectedHits;
  private List<HitInfo> nonAutocorrectedHits;

  private List<EditInfo> autocorrectEdits;
  private List<ErrorInfo> autocorrectErrors;
  private Map<String, List<String>> annotations;
  private List<ParameterInfo> parameters;
  private List<ParameterInfo> autocorrectParameters;

  /**
   * Basic constructor.
   *
   * @param id check id
   * @param name check name
   * @param title check title
   * @param version version
   * @param labels rule labels
   * @param description description
   * @param status final status after the check run
   * @param severity severity
   * @param runTime time taken to run the check
   * @param category category name
   * @param categoryDescription category description
   * @param autocorrectable true if autocorrection is implemented for this check, false otherwise
   * @param manualCheck true if this is a manual check, false otherwise
   * @param autocorrectEnabled true if this check has autocorrection enabled, false otherwise
   * @param annotations map of annotation name to the values given to this check
   * @param parameters list of parameters given to this check
   * @param autocorrectParameters list of autocorrect parameters given to this check
   */
  public CheckInfo(String id, String name, String title, String version, Set<RuleLabel> labels, String description, CheckStatus status, CheckStatus severity,
                   long runTime, String category, String categoryDescription, boolean autocorrectable, boolean manualCheck, boolean autocorrectEnabled,
                   Map<String, List<String>> annotations, List<ParameterInfo> parameters, List<ParameterInfo> autocorrectParameters) {
    this.id = id;
    this.name = name;
    this.title = title;
    this.version = version;
    // Labels are stored as their string values; a null set becomes an empty immutable list, so
    // callers never see null here.
    this.labels = labels == null ? Collections.emptyList() : RuleLabel.getValues(labels);
    this.description = description;
    // Enum statuses are kept by name, and a null status or severity becomes an empty string rather
    // than null.
    this.status = status == null ? "" : status.name();
    this.severity = severity == null ? "" : severity.name();
    this.runTime = runTime;
    this.category = category;
    this.categoryDescription = categoryDescription;
    this.autocorrectable = autocorrectable;
    this.manualCheck = manualCheck;
    this.autocorrectEnabled = autocorrectEnabled;
    // The annotation map, parameter lists and hit lists are stored by reference, so later changes
    // by the caller show through these getters.
    this.annotations = annotations;

    this.parameters = parameters;
    this.autocorrectParameters = autocorrectParameters;
  }

  /**
   * Returns the check unique ID.
   *
   * @return the check ID
   */
  public String getId() {
    return id;
  }

  /**
   * Returns the check simple name.
   *
   * @return the check simple name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the check display name.
   *
   * @return the check display name
   */
  public String getTitle() {
    return title;
  }

  /**
   * Returns the check version.
   *
   * @return the check version
   */
  public String getVersion() {
    return version;
  }

  /**
   * Returns the check description.
   *
   * @return the check description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the check status.
   *
   * One of: ERROR, WARNING, INFO, DISABLED, PASSED
   * @return the check status
   */
  public String getStatus() {
    return status;
  }

  /**
   * Returns the check category.
   *
   * @return the check category
   */
  public String getCategory() {
    return category;
  }

  /**
   * Returns the category description.
   *
   * @return the check category description
   */
  public String getCategoryDescription() {
    return categoryDescription;
  }

  /**
   * Returns the check severity.
   *
   * One of: ERROR, WARNING, INFO, DISABLED, PASSED
   * @return the check severity
   */
  public String getSeverity() {
    return severity;
  }

  /**
   * Returns the list of all hits in this check.
   *
   * @return the list of hits in this check
   */
  public List<HitInfo> getHits() {
    return hits;
  }

  /**
   * Returns the list of autocorrected hits in this check.
   *
   * @return the list of autocorrected hits in this check (subset of hits)
   */
  public List<HitInfo> getAutocorrectedHits() {
    return autocorrectedHits;
  }

  /**
   * Return the list of hits not autocorrected in this check.
   *
   * @return list of non-autocorrected hits (subset of hits)
   */
  public List<HitInfo> getNonAutocorrectedHits() {
    return nonAutocorrectedHits;
  }

  /**
   * Returns the time taken to run this check in the report.
   *
   * @return the time taken to run this check
   */
  public long getRunTime() {
    return runTime;
  }

  /**
   * Returns true if this check has autocorrection implemented, false otherwise.
   *
   * @return if it has autocorrection implemented
   */
  public boolean isAutocorrectable() {
    return autocorrectable;
  }

  /**
   * Returns true if this is a manual check, false otherwise.
   *
   * @return if this check is a manual check
   */
  public boolean isManualCheck() {
    return manualCheck;
  }

  /**
   * Returns all autocorrect edits that come from this check.
   *
   * @return list of autocorrect edits that come from this check
   */
  public List<EditInfo> getAutocorrectEdits() {
    return autocorrectEdits;
  }

  /**
   * Returns all the autocorrect errors produced by this check.
   *
   * @return all autocorrect errors produced by this check
   */
  public List<ErrorInfo> getAutocorrectErrors() {
    return autocorrectErrors;
  }

  /**
   * Must be called before getHits or either hit subset is read; until then all three are null. A
   * null list throws here.
   */
  protected void setHits(List<HitInfo> hits) {
    this.hits = hits;

    // Each hit falls into exactly one of the two subsets, so their sizes always add up to the size
    // of hits.
    autocorrectedHits = hits.stream()
                            .filter(info -> info.isAutocorrected())
                            .collect(Collectors.toList());
    nonAutocorrectedHits = hits.stream()
                               .filter(info -> !info.isAutocorrected())
                               .collect(Collectors.toList());
  }

  protected void setAutocorrectEdits(List<EditInfo> edits) {
    autocorrectEdits = edits;
  }

  protected void setAutocorrectErrors(List<ErrorInfo> errors) {
    autocorrectErrors = errors;
  }

  public List<String> getLabels() {
    return labels;
  }

  protected void setLabels(List<String> labels) {
    this.labels = labels;
  }

  public boolean isAutocorrectEnabled() {
    return autocorrectEnabled;
  }

  /**
   * Returns a map where the key is annotation name and value is the lists of that annotation.
   *
   * @return the annotations of this check by name
   */
  public Map<String, List<String>> getAnnotations() {
    return annotations;
  }

  /**
   * Return the annotations with the specified name.
   *
   * @param annotationName the annotation name
   * @return the annotation with the specified name
   */
  public List<String> getAnnotations(String annotationName) {
    // A missing name yields a fresh empty list, so additions to it are not kept in the map. Throws
    // if the map passed in was null.
    return annotations.getOrDefault(annotationName, new ArrayList<>());
  }

  /**
   * Returns the list of parameters given to this check.
   *
   * @return the list of parameters given to this check
   */
  public List<ParameterInfo> getParameters() {
    return parameters;
  }

  /**
   * Returns the list of autocorrect parameters given to this check.
   *
   * @return the list of autocorrect parameters given to this check
   */
  public List<ParameterInfo> getAutocorrectParameters() {
    return autocorrectParameters;
  }

}
