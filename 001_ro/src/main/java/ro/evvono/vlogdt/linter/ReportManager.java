/*
 * Keeps the four lint reports a project works with (baseline, changes, compare and current) and
 * builds the comparison between a freshly built report and a baseline. generateReport always
 * stores a new changes report, then either merges with the baseline already held in compare mode,
 * or reads the baseline from the configured location. A comparison can first mark hits in files
 * whose hash matches the baseline as reviewed, then merges the two reports and copies the merged
 * tags onto the project's own check hits as labels. When the baseline has no "code" folder, the
 * comparison instead adds a read-only pre-waiver for files whose MD5 matches the baseline hashes.
 * The static baseline flag is shared by every instance and is reset by generateReport.
 */
package ro.evvono.vlogdt.linter;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.PathMapper;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.report.VerissimoReportConverterCommon;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMerger;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverType;

public class ReportManager {

  /** Report type. */
  public enum ReportType {
    COMPARE("Compare"),
    CHANGES("Changes"),
    CURRENT("Current");

    private final String fReportName;

    ReportType(String reportName) {
      fReportName = reportName;
    }

    public String getReportName() {
      return fReportName;
    }

    /**
     * Matching is exact and case-sensitive, and any string other than "Compare" or "Changes" gives
     * CURRENT, so "compare" or "" also yields CURRENT.
     */
    public static ReportType from(String s) {
      switch (s) {
        case "Compare":
          return COMPARE;

        case "Changes":
          return CHANGES;

        case "Current":
          return CURRENT;
        default:
          return CURRENT;
      }
    }
  }

  /** Baseline report. */
  private RReport baseReport;
  /** Changes report. */
  private RReport changesReport;
  /** Compare report. */
  private RReport compareReport;
  /** Current report. */
  private RReport currentReport;
  /** Current baseline status. */
  private static boolean baselineFlag;

  public RReport getBaseReport() {
    return baseReport;
  }

  public void setBaseReport(RReport baseReport) {
    this.baseReport = baseReport;
  }

  public RReport getChangesReport() {
    return changesReport;
  }

  public void setChangesReport(RReport changesReport) {
    this.changesReport = changesReport;
  }

  public RReport getCompareReport() {
    return compareReport;
  }

  public void setCompareReport(RReport compareReport) {
    this.compareReport = compareReport;
  }

  public RReport getCurrentReport() {
    return currentReport;
  }

  public void setCurrentReport(RReport currentReport) {
    this.currentReport = currentReport;
  }

  /**
   * The baseline survives unless baseReportToo is true, so a later comparison can still use it;
   * the other three slots are always cleared.
   */
  public void clearReports(boolean baseReportToo) {
    if (baseReportToo) {
      baseReport = null;
    }
    currentReport = null;
    compareReport = null;
    changesReport = null;
  }

  /** Accessor for isBaselineFlag. */
  public static boolean isBaselineFlag() {
    return baselineFlag;
  }

  /** Set the baseline flag. */
  public static void setBaselineFlag(boolean baseline) {
    // The flag is static, so it is shared by every ReportManager and every project rather than
    // held per instance.
    baselineFlag = baseline;
  };

  /**
   * Find unchanged files.
   *
   * @param referenceReport referenceReport
   * @param tempReport report whose unchanged files are returned
   * @return the unchanged file paths of tempReport, or null if a report is missing
   */
  public static Set<String> findUnchangedFiles(RReport referenceReport, RReport tempReport) {

    // Callers receive null, not an empty set, when either report is missing.
    if ((referenceReport == null) || (tempReport == null)) {
      DVTLogger.INSTANCE.logError("ERROR: No project specified!");
      return null;
    }

    Set<String> hashAKeys = referenceReport.getHashKeys();
    Set<String> hashBKeys = tempReport.getHashKeys();
    LinkedHashMap<String, String> hashAEntries = referenceReport.getHashes();
    LinkedHashMap<String, String> hashBEntries = tempReport.getHashes();

    // Paths of tempReport form the A side of the mapping and reference paths form the B side. The
    // A and B sides are reversed relative to the argument names, so isUnmappedA and getMappedB
    // below are looked up with tempReport keys.
    PathMapper.Result map = PathMapper.mapPaths(hashBKeys, hashAKeys, null);
    Set<String> unchangedFiles = new LinkedHashSet<String>();
    for (Map.Entry<String, String> hashB : hashBEntries.entrySet()) {
      if (!map.isUnmappedA(hashB.getKey())) {
        String mappedKey = map.getMappedB(hashB.getKey());
        // For example, if tempReport key /work/a.v maps to reference key /old/a.v and both hashes
        // are "ABC", then /work/a.v is added. The result therefore holds tempReport's own paths,
        // not the reference paths.
        if (hashAEntries.containsKey(mappedKey) && hashAEntries.get(mappedKey).equals(hashB.getValue())) {
          unchangedFiles.add(hashB.getKey());
        }
      }
    }
    return unchangedFiles;
  }

  /**
   * Find and mark hits in the unchanged files.
   * All hits are reset (not reviewed, no tags), then hits located in unchanged files are marked as reviewed.
   * @param report report
   * @param unchangedFiles unchangedFiles
   */
  public static void markHitsInFiles(RReport report, Set<String> unchangedFiles) {
    if (report == null) {
      return;
    }
    // The report's hash keys are mapped onto unchangedFiles. Each hit's message is then used as a
    // path key on the A side, so only hits whose message equals one of the report's hash keys can
    // ever be marked.
    PathMapper.Result map = PathMapper.mapPaths(report.getHashKeys(), unchangedFiles, null);
    for (RCategory category : report.getCategories()) {
      for (RCheck rule : category.getChecks()) {
        // Every hit of the check is reset before marking, so reviewed flags and tags left over
        // from an earlier run do not carry into this one.
        rule.getHits().stream().forEach(hit -> {
          hit.setReviewed(false);
          hit.setTags(new LinkedHashSet<String>());
        });
        // A hit is marked when its message maps to a path contained in unchangedFiles; all other
        // hits stay unreviewed after the reset above.
        Stream<RHit> markedHits = rule.getHits().stream().filter(hit -> {
          boolean unchangedFile = !map.isUnmappedA(hit.getMessage()) && unchangedFiles
              .contains(map.getMappedB(hit.getMessage()));
          return unchangedFile;
        });
        markedHits.forEach(hit -> {
          hit.setReviewed(true);
        });
      }
    }
    // Hits attached directly to the report, outside any category, get the same reset-then-mark
    // treatment as check hits.
    report.getHits().stream().forEach(hit -> {
      hit.setReviewed(false);
      hit.setTags(new LinkedHashSet<String>());
    });
    Stream<RHit> rootHits = report.getHits().stream().filter(hit -> {
      boolean unchangedFile = !map.isUnmappedA(hit.getMessage()) && unchangedFiles
          .contains(map.getMappedB(hit.getMessage()));
      return unchangedFile;
    });
    rootHits.forEach(hit -> {
      hit.setReviewed(true);
    });
  }

  /**
   * Marks as prewaived unchanged files in a report using md5 from a project.
   *
   * @param report baseline report
   * @param project OVM Project
   * @return true if everything was successfull, false otherwise
   */
  public static boolean preWaiveUnchangedFiles(RReport report, OVMProject project) {

    if ((report == null) || (project == null)) {
      DVTLogger.INSTANCE.logError("ERROR: No project specified!");
      return false;
    }

    LinkedHashMap<String, String> hashes = report.getHashes();
    Set<ParserPath> pathsA = project.getAllImportedFiles();
    Set<String> pathsB = report.getHashKeys();
    // These are the same files as pathsA, reduced to path strings so they can be mapped onto the
    // report's hash keys.
    Set<String> pathsBatest = project.getAllImportedFiles().stream().map(ppath -> ppath.path)
        .collect(Collectors.toSet());

    PathMapper.Result map = PathMapper.mapPaths(pathsBatest, pathsB, null);

    PreWaiver pw = new PreWaiver();
    pw.setType(WaiverType.READ_ONLY);
    pw.setDescription("Prewaiver generated by prewaive_unchanged_files");
    pw.setPathSyntax("simple");
    for (ParserPath fi : pathsA) {
      // Files whose path contains "__vlog__" are never pre-waived.
      if (fi.path.indexOf("__vlog__") != -1) {
        continue;
      }
      byte[] calculatedHash = fi.getMd5();
      if (calculatedHash != null) {
        if (!map.isUnmappedA(fi.path)) {
          String reportHash = hashes.get(map.getMappedB(fi.path));
          // Files absent from the baseline hashes are skipped rather than treated as changed or
          // failed.
          if (reportHash == null) {
            continue;
          }
          // An empty hash aborts the whole method before the pre-waiver is added, so paths already
          // collected in this loop are discarded.
          if (reportHash.isEmpty()) {
            DVTLogger.INSTANCE.logError(
                "ERROR: Older reports and reports generated "
                    + "with compare, merge or diff cannot be used as baseline!");
            return false;
          }
          // The MD5 bytes are rendered as hex and upper-cased before comparing with the stored
          // hash string, so "0aff" would be compared as "0AFF".
          String convertedHash = DVTStringUtil.toHex(calculatedHash).toUpperCase();
          if (reportHash.equals(convertedHash)) {
            // The waiver stores the canonical, interned path rather than the parser path.
            String shortedPath = DVTStringUtil.intern(Utils.toCanonicalPathIfExists(fi.path, false));
            pw.addPath(shortedPath);
            pw.addFile(shortedPath);
          }
        }
      }
    }
    // The pre-waiver is added and applied even when no file matched, in which case it holds no
    // paths.
    project.getProjectWaivers().addPreWaiver(pw);
    project.getProjectWaivers().refreshChecks(pw);
    return true;
  }

  /**
   * Generate the report with the linting properties of the provided project.
   *
   * @param monitor the progress monitor for the status bar of Eclipse
   * @param project the OVM Project model
   */
  public static void generateReport(IProgressMonitor monitor, OVMProject project) {
    ReportManager.setBaselineFlag(false);
    // This report becomes the changes report; any comparison below builds its own separate report.
    RReport tempReport =
        VerissimoReportConverterCommon.buildReport(project, HTML5ReportGenerator.getVersionInfo(project),
            null, monitor, HTML5ReportGenerator::limitMonitor, false, true);
    tempReport.setRuleset("");
    project.getReportManager().setChangesReport(tempReport);
    // In compare mode the baseline already held by the report manager is used. Otherwise a
    // comparison runs only when a non-empty baseline location is configured, and with neither only
    // the changes report is updated.
    if (project.isCompare()) {
      generateMergedReport(monitor, project);
    } else {
      if (project.getConfiguration().getBaselineReportLocation() != null
          && !project.getConfiguration().getBaselineReportLocation().isEmpty()) {
        compareWithBaseline(monitor, project);
      }
    }
  }

  private static void generateMergedReport(IProgressMonitor monitor, OVMProject project) {
    RReport tempReport =
        VerissimoReportConverterCommon.buildReport(project, HTML5ReportGenerator.getVersionInfo(project),
            null, monitor, HTML5ReportGenerator::limitMonitor, false, true);
    List<String> status = new ArrayList<String>(Arrays.asList("0"));
    tempReport.getInfo().setWarnings(status);

    if (project.getConfiguration().isPrewaivedUnchanged()) {
      // findUnchangedFiles returns paths of tempReport, and markHitsInFiles maps the base report's
      // keys onto those paths, so base-report hits in files whose hash did not change are marked
      // reviewed.
      markHitsInFiles(project.getReportManager().getBaseReport(), findUnchangedFiles(
          project.getReportManager().getBaseReport(), tempReport));
    }
    RReport mergedCompareReport;
    try {
      mergedCompareReport =
        HTML5ReportMerger.mergeReportPair(tempReport, new RReport(project.getReportManager().getBaseReport()), false);
    } catch (LicenseUnavailableException e) {
      DVTLogger.INSTANCE.logError("ERROR: No available license.");
      return;
    }
    // Project hits are labelled from the merged report before it is published as the compare
    // report.
    markCommonHits(mergedCompareReport, project);
    project.getReportManager().setCompareReport(mergedCompareReport);
    // The current report is produced by a separate createReportWithOptions call, not taken from
    // tempReport.
    project.getReportManager().setCurrentReport(VerissimoReportConverterCommon
        .createReportWithOptions(project, HTML5ReportGenerator.getVersionInfo(project), null, monitor,
            HTML5ReportGenerator::limitMonitor, true));
  }

  /**
   * Performs comparison with the baseline report.
   *
   * @param monitor progress monitor
   * @param project OVM Project
   */
  private static void compareWithBaseline(IProgressMonitor monitor, OVMProject project) {
    try {
      // Any baseline report already held is replaced by the one read from disk. On failure the
      // error goes to both the build console and the log, and the existing compare report is left
      // as it was.
      project.getReportManager().setBaseReport(VerissimoReportReader.readReport(project.getConfiguration().getBaselineReportLocation()));
    } catch (Exception e) {
      String message = "Could not read baseline report for comparison.";
      DVTBuildConsoleRegistry.getConsole(project.getProject()).println(
          MessageFormat.format("*** Error: {0}", message));
      DVTLogger.INSTANCE.logError("ERROR: Could not read baseline report for comparison. "
          + e.getMessage() + "\n");
      return;
    }
    // A dirty report is switched into changes mode before the new report is built.
    if (project.isReportDirty() && !project.isInChangesMode()) {
      project.switchModes();
    }
    RReport tempReport =
        VerissimoReportConverterCommon.buildReport(project, HTML5ReportGenerator.getVersionInfo(project),
            null, monitor, HTML5ReportGenerator::limitMonitor, false, true);
    List<String> status = new ArrayList<String>(Arrays.asList("0"));
    tempReport.getInfo().setWarnings(status);
    // A "code" subfolder in the baseline location decides between a full merge comparison and the
    // pre-waive-only fallback below.
    File codeFolder = new File(project.getConfiguration().getBaselineReportLocation(), "code");
    if (codeFolder.exists() && codeFolder.isDirectory()) {
      if (project.getConfiguration().isPrewaivedUnchanged()) {
        markHitsInFiles(project.getReportManager().getBaseReport(), findUnchangedFiles(
            project.getReportManager().getBaseReport(), tempReport));
      }
      RReport mergedCompareReport;
      try {
        mergedCompareReport =
          HTML5ReportMerger.mergeReportPair(tempReport, new RReport(project.getReportManager().getBaseReport()), false);
      } catch (LicenseUnavailableException e) {
        DVTLogger.INSTANCE.logError("ERROR: No available license.");
        return;
      }
      markCommonHits(mergedCompareReport, project);
      project.getReportManager().setCompareReport(mergedCompareReport);
    } else {
      // The fallback marks the report dirty and pre-waives unchanged files; the warning is printed
      // after the pre-waive attempt whatever its outcome.
      project.setReportDirty(true);
      preWaiveUnchangedFiles(project.getReportManager().getBaseReport(), project);
      DVTBuildConsoleRegistry.getConsole(project.getProject()).println(
          MessageFormat.format(
              "*** Warning: {0}",
              "No valid code folder found in location '"
                  + project.getConfiguration().getBaselineReportLocation()
                  + "'. \nInclude the source files in the HTML report when generating the baseline report, otherwise Verissimo will only pre-waive unchanged files without comparing.\n"));
    }
  }

  /**
   * Tags the project's compliance check hits using the merged comparison report. Only hits with
   * the "Current" status are considered: hits without "New Failures" or "Added Rules" tags are
   * labelled "Common", the others receive their tags as labels.
   *
   * @param mergedCompareReport merged report from comparison between current and baseline
   * @param project OVM Project model
   */
  private static void markCommonHits(RReport mergedCompareReport, OVMProject project) {
    // Checks are indexed by rule name; when two checks share a name, the first one is kept.
    Map<String, RCheck> RCheckMap = mergedCompareReport.getChecks().stream()
        .collect(Collectors.toMap(RCheck::getRuleName, RCheck::self, (l1, l2) -> l1,
            HashMap::new));
    for (OVMComplianceCheck check: project.getChecks()) {
      // Only merged hits whose status name is exactly "Current" are considered, and each project
      // check is looked up by its id as the rule name.
      for (RHit hit: RCheckMap.get(check.getId()).getHits().stream()
          .filter(hit -> hit.getStatusName().equals("Current")).collect(Collectors.toSet())) {
        OVMComplianceCheckHit currentHit = check.findHit(hit);
        if (currentHit != null) {
          // A hit tagged {"New Failures"} gives the label "New Failures", while a hit with no tags
          // or only other tags, such as {"X"}, gets "Common".
          if (!hit.getTags().contains("New Failures") && !hit.getTags().contains("Added Rules")) {
            currentHit.addLabel("Common");
          } else {
            hit.getTags().stream().forEach(tag -> currentHit.addLabel(tag));
          }
        }
      }
    }
  }

  /**
   * Write compare report to html.
   *
   * @param basePath path
   * @param mergedReport report
   * @param monitor monitor
   * @param overwriteReport overwriteReport
   * @return File html file
   */
  public static File writeCompareReport(String basePath, RReport mergedReport,
      IProgressMonitor monitor, boolean overwriteReport) {
    // When no HTML file is produced, null is returned and no code files are written. Otherwise the
    // code files go into the folder that holds the HTML file.
    File html = HTML5ReportMerger.generateMergedReport(basePath, mergedReport, false, false, overwriteReport, ReportType.COMPARE);
    if (html != null) {
      File resourceFolder = html.getParentFile();
      VerissimoReportWriter.writeCodeFiles(new File[] {resourceFolder}, mergedReport,
          HTML5ReportGenerator::logError, monitor);
    }
    return html;
  }

}
