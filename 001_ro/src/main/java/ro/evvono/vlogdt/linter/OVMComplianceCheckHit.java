/*
 * Extends the basic hit with the check that reported it, a status taken from that check, a set of
 * label names, macro expansion paths, index groups and autofix data. The three constructors chain:
 * the first sets location and details and parses the marked-up text into plain text and links, and
 * the later ones add autofix info, the fixable flag, labels and groups on top. Label names convert
 * to and from integer codes through RHit.statusIndexes.
 */
package ro.evvono.vlogdt.linter;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.utils.LintUtils;

/**
 * Hit reported by a compliance check, with its status, labels and autofix information.
 * 
 */
public class OVMComplianceCheckHit extends OVMComplianceHit {
  private OVMComplianceCheck check;

  private CheckStatus status;

  private Set<String> labels;

  private ParserPath[] paths;

  private List<List<Integer>> groups;

  //AutoFix information
  private VerissimoAutofixAdditionalInfo autofixInfo;

  private boolean hidden;

  private boolean fixable;

  public OVMComplianceCheckHit(ParserPath ppath, String text, String details, ParserPath[] paths, int line,
      OVMComplianceCheck check, List<DetailsLink> links) {
    path = ppath;
    if (details == null) {
      this.details = "";
    } else {
      this.details = details;
    }
    this.paths = paths;
    this.line = line;
    // The plain text and parsed links come from text, not from details, so details keep the
    // caller's string unchanged.
    parseDetails(this, text);
    // A non-empty caller list replaces the links parsed from text; a null or empty one keeps the
    // parsed links, if any.
    if (links != null && !links.isEmpty()) {
      this.links = links;
    }
    this.check = check;
    // check must be non-null here, because its status is read at once; the hit's status can later
    // diverge through setStatus.
    this.status = check.getStatus();
    // An insertion-ordered set, so labels come back in the order they were added.
    labels = new LinkedHashSet<String>();
  }

  public OVMComplianceCheckHit(ParserPath ppath, String text, String details, ParserPath[] paths, int line,
      OVMComplianceCheck check, VerissimoAutofixAdditionalInfo autofixInfo, boolean fixable, Set<String> labels,
      List<DetailsLink> links) {
    this(ppath, text, details, paths, line, check, links);
    this.autofixInfo = autofixInfo;
    this.fixable = fixable;
    // Replaces the default set with the caller's set, stored as given; it may be null.
    this.labels = labels;
  }

  public OVMComplianceCheckHit(ParserPath ppath, String text, String details, ParserPath[] paths, int line,
      OVMComplianceCheck check, VerissimoAutofixAdditionalInfo autofixInfo, boolean fixable, Set<String> labels,
      List<DetailsLink> links, List<List<Integer>> groups) {
    this(ppath, text, details, paths, line, check, autofixInfo, fixable, labels, links);
    this.groups = groups;
  }

  public void setCheck(OVMComplianceCheck check) {
    this.check = check;
  }

  public OVMComplianceCheck getCheck() {
    return check;
  }

  public void setStatus(CheckStatus status) {
    this.status = status;
  }

  public CheckStatus getStatus() {
    return status;
  }

  public ParserPath[] getPaths() {
    return paths;
  }

  /**
   * The file name of the hit without its folders, followed by the file names of the macros it
   * was expanded through, e.g. "a.sv (m.svh > n.svh)".
   */
  public String getShortFileNameAndMacroPath() {
    // A null path or a null macro path entry is passed on to LintUtils.getFileName as null.
    StringBuilder result = new StringBuilder(LintUtils.getFileName(getPath() == null ? null : getPath().path));
    // The bracketed macro part is added only when there is at least one expansion path.
    if (paths != null && paths.length > 0) {
      result.append(" (");
      for (int i = 0; i < paths.length; i++) {
        result.append(i > 0 ? " > " : "").append(LintUtils.getFileName(paths[i] == null ? null : paths[i].path));
      }
      result.append(")");
    }
    return result.toString();
  }

  public VerissimoAutofixAdditionalInfo getAutofixInfo() {
    return autofixInfo;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void addLabel(String label) {
    if (labels == null) {
      // Labels that start from a null set go into an unordered HashSet.
      labels = new HashSet<String>();
    }
    labels.add(label);
  }

  /**
   * Adds the name whose statusIndexes value equals code; code must be non-null, and nothing is
   * added if no entry matches.
   */
  public void addLabelByCode(Integer code) {
    // Find the label from RHit by code.
    Optional<Map.Entry<String, Integer>> optionalInsertedEntry =
        RHit.statusIndexes.entrySet().parallelStream().filter(entry -> code.equals(entry.getValue())).findFirst();

    // If a label was found, add it to set of labels.
    optionalInsertedEntry.ifPresent(insertedEntry -> {
      String insertedElement = insertedEntry.getKey();
      labels.add(insertedElement);
    });
  }

  public Set<String> getLabels() {
    return labels;
  }

  public List<Integer> getLabelCodes() {
    // One code per label, looked up by name, in the set's iteration order.
    return labels.stream()
        .map(name -> RHit.statusIndexes.get(name))
        .collect(Collectors.toList());
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public List<List<Integer>> getGroups() {
    return groups;
  }

  public void setGroups(List<List<Integer>> groups) {
    this.groups = groups;
  }

  public boolean isFixable() {
    return fixable;
  }

  public String getId() {
    // setCheck can clear the check, so the id falls back to null.
    return check == null ? null : check.getId();
  }
}
