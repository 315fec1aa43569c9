/*
 * Turns an RReport into the FreeMarker data model for the linter report, published under the
 * single key "linter". createDataModel builds CheckInfo objects (with their hits, autocorrect
 * edits and errors) from the recorded checks, flattens them, and groups hits and edits by file
 * into FileInfo objects. Waivers and pre-waivers are then linked to those FileInfo objects through
 * two maps filled while building files. The order inside createDataModel matters: buildChecks must
 * run first because it counts checkCount, and buildFileInfos must run before the waiver
 * conversions because it fills hitFileMap and fileInfoByPath.
 */
package ro.evvono.vlogdt.linter;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Version;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.main.AbstractReportGenerator;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RError;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RParameter;
import ro.evvono.vlogdt.linter.report.model.RPreWaiver;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.report.model.RWaiver;
import ro.evvono.vlogdt.linter.utils.HTMLUtils;

/**
 * <p>
 * Extends the default {@link AbstractReportGenerator} class for customized html
 * messages.
 * </p>
 *
 * <p>
 * Provides a view only of the {@link RReport} model class so that the last has
 * all the report data. Only the needed data for generating failed compliance
 * checks view in the html log is extracted from the {@link RReport} model
 * class.
 * </p>
 */
public class CustomReportGenerator extends AbstractReportGenerator {
  
  /**
   * Contains all the compliance checks data from the model in a
   * {@link RReport} type object for this report view class to hold on the
   * needed data for generating failed compliance checks view in the html log.
   */
  private RReport report;
  
  /**
   * The three output flags are only passed on to LinterSummary.create in createDataModel; nothing
   * else in this class reads them.
   */
  private boolean verboseOutput;
  private boolean compactOutput;
  private boolean debugOutput;
  private String reportTitle;
  /**
   * Filled by buildFileInfos with putIfAbsent, so the first FileInfo seen for a hit wins.
   * toWaiverInfos looks it up with a separately built HitInfo, so a lookup only succeeds when
   * HitInfo equality treats that new object as equal to the stored report hit.
   */
  private Map<HitInfo, FileInfo> hitFileMap;
  /**
   * Maps a file path exactly as recorded in the report to its FileInfo; written by buildFileInfos
   * and read by toPreWaiverInfos, so a pre-waiver path must match this string exactly to be
   * linked.
   */
  private Map<String, FileInfo> fileInfoByPath;
  private List<String> userLabels;
  private List<String> userNotes;

  /**
   * Tested with matches(), so the whole file name must fit one alternative: "uvm_pkg.sv" is
   * matched by "uvm_.*" and dropped, while "my_uvm_env.sv" is kept because it does not start with
   * a listed prefix.
   */
  private static final Pattern ignoredFilePattern = Pattern.compile(
                                                                    "uvm_.*|sqr_.*|uvm.svh|base.svh|methodology.svh|"
                                                                        + "ovm_.*|avm_.*|urm_.*|tlm_.*|sqr_.*|ovm.svh|base_compatibility.svh|compatibility.svh|tlm.svh");
  
  /**
   * Number of recorded checks whose id is not "NONEXISTENT_ID_ERROR", counted in buildChecks and
   * compared in buildFileInfos against the number of distinct check names recorded for each file.
   */
  private int checkCount;

  /**
   * Constructs the {@link RReport} model data holder object and specifies the
   * desired freemarker final output with the parameters of this method.
   *
   * @param model
   *          the model class containing compliance checks report for an OVM
   *          project all in one place
   * 
   * @param verboseOutput
   *          true for a verbose output
   * 
   * @param compactOutput
   *          true for a compact output
   * 
   * @param debugOutput
   *          true for a debug output
   * 
   * @param reportTitle
   *          the project name to display in the resulted report
   * 
   * @param exportFolderPath
   *          the absolute path of the folder where the report root is exported
   * 
   * @param templatePath
   *          the absolute path to the template file in JAR
   * 
   * @param userLabels
   *          the labels given by the user
   * 
   * @param userNotes
   *          the notes given by the user
   */
  public CustomReportGenerator(RReport model, boolean verboseOutput, boolean compactOutput, boolean debugOutput,
                               String reportTitle, String exportFolderPath, String templatePath,
                               List<String> userLabels, List<String> userNotes) {
    // The configuration and the later exportFolderPath and templatePath are fields inherited from
    // AbstractReportGenerator, since this class does not declare them.
    this.configuration = new Configuration();
     // real time templates reloading on
    this.configuration.setTemplateUpdateDelayMilliseconds(0);
    /*
     * Necessary for being able to request elements of maps from the generated
     * freemarker template. Otherwise any calls to isEmpty() or similar cannot
     * be done from freemarker.
     */
    Version v = new Version(2, 3, 26);
    // The wrapper is created at FreeMarker compatibility level 2.3.26 and installed on the
    // configuration, so every object placed in the data model is exposed to templates through it.
    BeansWrapper beansWrapper = new BeansWrapper(v);
    beansWrapper.setSimpleMapWrapper(true);
    this.configuration.setObjectWrapper(beansWrapper);
    
    // The report is only read by the other methods; every derived structure is rebuilt from it
    // when createDataModel runs.
    this.report = model;
    this.verboseOutput = verboseOutput;
    this.compactOutput = compactOutput;
    this.debugOutput = debugOutput;
    this.reportTitle = reportTitle;
    this.exportFolderPath = exportFolderPath;
    // The counter and both maps start empty here and are populated only while createDataModel runs
    // buildChecks and buildFileInfos.
    this.checkCount = 0;
    this.hitFileMap = new HashMap<>();
    this.fileInfoByPath = new HashMap<>();
    this.templatePath = templatePath;
    this.userLabels = userLabels;
    this.userNotes = userNotes;
  }

  /**
   * Returns a map containing the all compliance checks report.
   * 
   * @return a model of the view html log which is a compliance checks report
   */
  @Override
  public Map<String, Object> createDataModel() {
    // A LinkedHashMap keeps insertion order, though only the single "linter" entry is ever added.
    Map<String, Object> models = new LinkedHashMap<>();

    // The summary is computed straight from the report, independently of the CheckInfo objects
    // built below.
    LinterSummary summary = LinterSummary.create(report, verboseOutput, compactOutput, debugOutput, reportTitle);
    RInfo reportInfo = report.getInfo();

    // Must come first: it increments checkCount, which buildFileInfos later compares against, and
    // it produces the hits, edits and errors collected next.
    Map<String, CheckInfo> checks = buildChecks();

    // Hits, edits and errors are concatenated check by check in the map's insertion order.
    List<HitInfo> hits = collectHits(checks);

    List<EditInfo> autocorrectEdits = collectAutocorrectEdits(checks);
    List<ErrorInfo> autocorrectErrors = collectAutocorrectErrors(checks);

    // Besides returning the files, this call fills hitFileMap and fileInfoByPath, which the two
    // waiver conversions on the next lines depend on.
    List<FileInfo> fileInfos = buildFileInfos(hits, autocorrectEdits, reportInfo.getFileLineCounts());
    // Either waiver list is null, not empty, when the report holds no list for it.
    List<WaiverInfo> waivers = toWaiverInfos(report.getWaivers(), checks);
    List<PreWaiverInfo> preWaivers = toPreWaiverInfos(report.getPreWaivers());


    // The filtered list holds the same FileInfo objects as fileInfos minus methodology library
    // files; both lists go into the model.
    List<FileInfo> filteredFileInfos = filterIgnoredFiles(fileInfos);
    List<String> annotations = getAnnotationNames();
    // Selected by isAutocorrectEnabled, not by isAutocorrectable, so a check with autocorrection
    // implemented but disabled is left out.
    List<CheckInfo> autocorrectableChecks = autocorrectableChecks(checks);

    List<String> autofixes = getAutofixNames();

    // Both version lists are empty outside test mode.
    List<String> nextBiuldVersions = getNextBuildVersions();
    List<String> nextReleaseVersions = getNextReleaseVersions();

    CustomReportModel customReportModel = new CustomReportModel(new ArrayList<>(checks.values()),
                                                                hits,
                                                                fileInfos,
                                                                filteredFileInfos,
                                                                autocorrectEdits,
                                                                autocorrectErrors,
                                                                waivers,
                                                                preWaivers,
                                                                autocorrectableChecks,
                                                                annotations,
                                                                summary.getChecksSummary(),
                                                                summary.getHitsSummary(),
                                                                summary.getCompareSummary(),
                                                                summary.isPassed(),
                                                                reportInfo.getProjectName(),
                                                                reportInfo.getDate(),
                                                                reportInfo.getToolVersion(),
                                                                reportInfo.getRunDuration(),
                                                                autofixes,
                                                                nextBiuldVersions,
                                                                nextReleaseVersions,
                                                                userLabels,
                                                                userNotes);

    // Templates reach every value of the model through this key.
    models.put("linter", customReportModel);
    return models;
  }

  /**
   * Each CheckInfo from buildChecks has a non-null hit list, because setHits is always called with
   * the list from toHitInfos, which returns an empty list rather than null.
   */
  private List<HitInfo> collectHits(Map<String, CheckInfo> checks) {
    List<HitInfo> hits = new ArrayList<>();
    for (CheckInfo check : checks.values()) {
      hits.addAll(check.getHits());
    }
    return hits;
  }

  /**
   * Each check's edit list holds only edits from its autocorrected hits, as gathered in
   * buildChecks.
   */
  private List<EditInfo> collectAutocorrectEdits(Map<String, CheckInfo> checks) {
    List<EditInfo> autocorrectEdits = new ArrayList<>();
    for (CheckInfo check : checks.values()) {
      autocorrectEdits.addAll(check.getAutocorrectEdits());
    }
    return autocorrectEdits;
  }

  private List<ErrorInfo> collectAutocorrectErrors(Map<String, CheckInfo> checks) {
    List<ErrorInfo> autocorrectErrors = new ArrayList<>();
    for (CheckInfo check : checks.values()) {
      autocorrectErrors.addAll(check.getAutocorrectErrors());
    }
    return autocorrectErrors;
  }

  /**
   * Get a list with the used annotation names.
   *
   * @return the list with annotation names used
   */
  public List<String> getAnnotationNames() {
    // One name per annotation info in report order; duplicate names are kept here, unlike the name
    // sets built in buildChecks and toHitInfos.
    List<String> annotationNames = new ArrayList<>();
    for (AnnotationResults.AnnotationInfo fst : report.getAnnotationInfos()) {
      annotationNames.add(fst.getName());
    }
    return annotationNames;
  }

  /**
   * Build a representation of the checks from this report.
   *
   * Only checks the fields needed for the current report.
   *
   * @return a map of check name -> CheckInfo representation
   */
  public Map<String, CheckInfo> buildChecks() {
    List<RCheck> recordedChecks = report.getChecks();
    Map<String, CheckInfo> checkMap = new LinkedHashMap<>();
    // With no recorded checks the map is empty and checkCount is left unchanged, so no file can be
    // flagged as having every check unless checkCount is zero.
    if (recordedChecks == null || recordedChecks.isEmpty()) {
      return checkMap;
    }

    for (RCheck recordedCheck : recordedChecks) {
      if (recordedCheck == null) {
        continue;
      }
      // A check with this id is still converted and added to the map below; it only does not count
      // toward checkCount.
      if (!"NONEXISTENT_ID_ERROR".equals(recordedCheck.getId())) {
        this.checkCount++;
      }
      Integer categoryId = recordedCheck.getCategoryId();
      RCategory recordedCategory = report.getCategories().get(categoryId);
      // The status is recomputed from the recorded check, while severity is taken as recorded.
      CheckStatus wantedStatus = OVMComplianceChecksUtil
          .computeStatus(recordedCheck);
      
      List<Set<String>> annotationsTypeName = report.getAnnotationTypes();
      // A LinkedHashSet keeps the first-seen order of the names and drops duplicates;
      // buildAnnotations relies on this order matching the annotation info list.
      Set<String> annotationsNames = new LinkedHashSet<>();
      if (report.getAnnotationInfos() != null) {
        report.getAnnotationInfos().stream()
            .forEach(annotationInfo -> {
              annotationsNames.add(annotationInfo.getName());
            });
      }

      // Parameters with a null or empty name are dropped by toParameterInfos.
      List<ParameterInfo> parameters = toParameterInfos(recordedCheck.getParameters());
      List<ParameterInfo> autocorrectParameters = toParameterInfos(recordedCheck.getAutocorrectParameters());

      CheckInfo checkInfo = new CheckInfo(recordedCheck.getId(),
                                          recordedCheck.getName(),
                                          recordedCheck.getTitle(),
                                          recordedCheck.getVersion(),
                                          recordedCheck.getLabels(),
                                          HTMLUtils.toHtml(recordedCheck.getDescription()),
                                          wantedStatus,
                                          recordedCheck.getSeverity(),
                                          recordedCheck.getRunTime(),
                                          recordedCategory.getName(),
                                          HTMLUtils.toHtml(recordedCategory.getDescription()),
                                          recordedCheck.isAutocorrectable(),
                                          recordedCheck.isManualCheck(),
                                          recordedCheck.isAutocorrectEnabled(),
                                          buildAnnotations(annotationsNames,
                                                           annotationsTypeName,
                                                           recordedCheck,
                                                           true),
                                          parameters,
                                          autocorrectParameters);

      // Each hit keeps a back-reference to the CheckInfo just created, so the check must exist
      // before its hits are converted.
      List<HitInfo> hitInfos = toHitInfos(recordedCheck.getHits(), checkInfo);
      // setHits also splits the hits into autocorrected and non-autocorrected lists, so it has to
      // be called before those getters are used.
      checkInfo.setHits(hitInfos);

      // Edits are taken only from autocorrected hits, while errors are taken from any hit that has
      // one, whether autocorrected or not.
      List<EditInfo> checkAutoEdits = new ArrayList<>();
      List<ErrorInfo> checkAutoErrors = new ArrayList<>();
      for (HitInfo info : hitInfos) {
        if (info.isAutocorrected()) {
          checkAutoEdits.addAll(info.getAutocorrectEdits());
        }
        if (info.hasAutocorrectError()) {
          checkAutoErrors.add(info.getAutocorrectError());
        }
      }
      checkInfo.setAutocorrectEdits(checkAutoEdits);
      checkInfo.setAutocorrectErrors(checkAutoErrors);

      // Keyed by check name: a later check with the same name replaces the earlier entry but keeps
      // the earlier key's position, while checkCount still counts both.
      checkMap.put(recordedCheck.getName(), checkInfo);
    }

    return checkMap;
  }

  private List<ParameterInfo> toParameterInfos(List<RParameter> rParameterInfos) {
    List<ParameterInfo> parameters = new ArrayList<>();

    // A null parameter list yields an empty list, so CheckInfo never receives null parameters from
    // this method.
    if (rParameterInfos == null) {
      return parameters;
    }

    for (RParameter p : rParameterInfos) {
      if (p.getName() != null && !p.getName().isEmpty()) {
        ParameterInfo parameterInfo = new ParameterInfo(p.getName(), p.getValue(), p.getType(), p.getDescription());
        parameters.add(parameterInfo);
      }
    }

    return parameters;
  }

  /**
   * Hits come from a Set, so their order here is that set's iteration order; buildFileInfos later
   * sorts each file's hits by line.
   */
  private List<HitInfo> toHitInfos(Set<RHit> hits, CheckInfo checkInfo) {
    List<HitInfo> hitInfos = new ArrayList<>();
    if (hits == null || hits.isEmpty()) {
      return hitInfos;
    }

    List<Set<String>> annotation_type = report.getAnnotationTypes();
    Set<String> annotationsName = new LinkedHashSet<>();
    if (report.getAnnotationInfos() != null) {
      report.getAnnotationInfos().stream()
          .forEach(annotationInfo -> {
            annotationsName.add(annotationInfo.getName());
          });
    }
    
    for (RHit h : hits) {
      CompareInfo compareInfo = null;
      
      // Compare information is attached only for compare reports; otherwise compareInfo stays null
      // for every hit.
      if (report.getInfo().isCompareReport()) {
        String origin = h.getOrigin();
        String otherStatus = "Missing";
        if (h.getOtherStatus() != -1) {// if other status is -1 it means that hit is not present in the other part of the report
          // The stored ordinal is mapped back through the enum order ERROR, WARNING, INFO, PASSED,
          // DISABLED, so an other status of 1 becomes "WARNING".
          otherStatus = CheckStatus.getCheckStatus(h.getOtherStatus()).name();
        }
        // The compare annotations are copied into a new list rather than shared with the recorded
        // hit.
        compareInfo = new CompareInfo(new ArrayList<String>(h.getCompareAnnotations()), otherStatus, origin);
      }

      // The status ordinal is turned into its name the same way, for example 0 gives "ERROR";
      // annotations are built with onlyCheckAnnotation false, so annotations of every type are
      // kept.
      HitInfo newHit = new HitInfo(h.getPath(),
                                   h.getLine(),
                                   CheckStatus.getCheckStatus(h.getStatus()).name(),
                                   h.getMessage(),
                                   checkInfo,
                                   buildAnnotations(annotationsName, annotation_type, h, false),
                                   compareInfo);

      newHit.setSourcePath(h.getSourcePath());

      // Each edit gets references to both the check and the hit, which later lets buildFileInfos
      // group edits by file path.
      if (h.hasAutocorrectEdits()) {
        newHit.setAutocorrectEdits(h.getAutocorrectEdits().stream()
                                      .map(e -> new EditInfo(checkInfo, newHit, e))
                                      .collect(Collectors.toList()));
      }

      if (h.hasAutocorrectError()) {
        RError err = h.getAutocorrectError();
        newHit.setAutocorrectError(new ErrorInfo(newHit, err.getMessage(), err.getDetails()));
      }

      hitInfos.add(newHit);
    }

    return hitInfos;
  }

  /**
   * Builds a map of annotation name to values for one check or hit, returning only names whose
   * value list is non-empty; with onlyCheckAnnotation true, only TAG-type annotations are kept.
   */
  private Map<String, List<String>> buildAnnotations(Set<String> annotationsNames,
                                                     List<Set<String>> annotationsType,
                                                     Object annotatedObject,
                                                     boolean onlyCheckAnnotation) {
    Map<String, List<String>> annotations = new LinkedHashMap<>();

    // Check annotations
    List<List<String>> elementHitValues = resolveAnnotationLists(annotationsType, annotatedObject);

    // An empty map is returned when the object reports no matching annotations, or when it has
    // more value lists than there are names to pair them with.
    if (annotationsNames == null || elementHitValues == null ||
        annotationsNames.size() < elementHitValues.size()) {
      return annotations;
    }

    int ind = 0;
    for (String annotation : annotationsNames) {
      // Annotation infos are indexed by ind, which must follow the order of the names set built
      // from the same list. For checks, a non-TAG annotation is skipped after ind is incremented,
      // so the index keeps moving with the name.
      if (report.getAnnotationInfos().get(ind).getType() != AnnotationType.TAG.ordinal() && onlyCheckAnnotation) {
        ind++;
        continue;
      }
      // Value lists are paired with names by position. For a hit with names [a, b, c] and values
      // [[x], []], the loop puts a=[x], b=[] and c=[], and the removal below leaves only a=[x].
      if (ind >= 0 && ind < elementHitValues.size()) {
        annotations.put(annotation, elementHitValues.get(ind));
      }
      else {
        annotations.put(annotation, new ArrayList<String>());
      }
      ind++;
    }

    // Empty value lists are removed here, so templates see only annotations that actually carry
    // values.
    annotations.entrySet().removeIf(e -> e.getValue().isEmpty());

    return annotations;
  }

  private List<List<String>> resolveAnnotationLists(List<Set<String>> annotationsType,
                                                    Object annotatedObject) {
    // A hit is checked only against the annotation types, while a check is checked against both
    // the types and the annotation infos; any other object type gives null, which makes
    // buildAnnotations return an empty map.
    if (annotatedObject instanceof RHit) {
      return ((RHit)annotatedObject).hasAnnotations(annotationsType) ?
                                                        ((RHit)annotatedObject).getAnnotationValues() :
                                                        null;
    }
    else if (annotatedObject instanceof RCheck) {
      return ((RCheck)annotatedObject).hasAnnotations(annotationsType, report.getAnnotationInfos()) ?
                                                                      ((RCheck)annotatedObject).getAnnotationValues() :
                                                                      null;
    }
    return null;
  }

  /**
   * Null hits sort first and the rest by ascending line; List.sort is stable, so hits on the same
   * line keep their prior order.
   */
  private Comparator<HitInfo> hitLineOrder = (fst, snd) -> {
    if (fst == null && snd == null) {
      return 0;
    }
    else if (fst == null) {
      return -1;
    }
    else if (snd == null) {
      return 1;
    }
    return Integer.compare(fst.getLine(), snd.getLine());
  };

  /**
   * Orders edits by ascending file offset with nulls first, so a file's edits are listed in the
   * order they appear in the file.
   */
  private Comparator<EditInfo> editOffsetOrder = (fst, snd) -> {
    if (fst == null && snd == null) {
      return 0;
    }
    else if (fst == null) {
      return -1;
    }
    else if (snd == null) {
      return 1;
    }
    return Integer.compare(fst.getFileOffset(), snd.getFileOffset());
  };

  private List<FileInfo> buildFileInfos(List<HitInfo> hits, List<EditInfo> autocorrectEdits, Map<String, Integer> linesNumberData) {
    List<FileInfo> fileInfos = new ArrayList<>();
    // Every file the report lists gets an entry, even with no hits, so files without hits still
    // appear in the result.
    Set<String> fileList = report.getFiles();
    Map<String, List<HitInfo>> hitsByPath = new LinkedHashMap<>();
    for (String filePath : fileList) {
      if (filePath == null) {
        continue;
      }

      // Files whose last path segment starts with "__vlog__" get no seeded entry, but a hit in
      // such a file still adds one in the loop below.
      if (Path.fromOSString(filePath).lastSegment().startsWith("__vlog__")) {
        continue;
      }
      hitsByPath.put(filePath, new ArrayList<>());
    }
    for (HitInfo hit : hits) {
      String filePath = hit.getFilePath();
      List<HitInfo> fileHits = hitsByPath.get(filePath);
      // A hit whose path was not seeded gets a new list, and its entry is added after all seeded
      // paths in the LinkedHashMap order.
      if (fileHits == null) {
        fileHits = new ArrayList<>();
      }
      fileHits.add(hit);
      hitsByPath.put(filePath, fileHits);
    }

    Map<String, List<EditInfo>> editsByPath = new HashMap<>();
    for (EditInfo edit : autocorrectEdits) {
      String editFilePath = edit.getPath();
      editsByPath.putIfAbsent(editFilePath, new ArrayList<>());
      editsByPath.get(editFilePath).add(edit);
    }

    Map<String, Set<RCheck>> checksByPath = report.getChecksByFile();
    for (Map.Entry<String, List<HitInfo>> entry : hitsByPath.entrySet()) {
      List<HitInfo> fileHits = entry.getValue();
      if (fileHits == null) {
        continue;
      }
      // Files with no recorded checks use an empty set, which gives zero check names.
      Set<RCheck> checks = checksByPath.get(entry.getKey());
      if (checks == null) {
        checks = new HashSet<>();
      }
      Set<String> checkIds = checks.stream()
                                   .map(check -> check.getName())
                                   .collect(Collectors.toSet());
      if (checkIds == null) {
        checkIds = new LinkedHashSet<>();
      }
      // Hits are sorted in place, so the same sorted list object is shared by the FileInfo and the
      // map.
      fileHits.sort(hitLineOrder);
      String filePath = entry.getKey();
      Integer linesNumber = linesNumberData.get(filePath);
      // A file with no recorded line count is given 0 lines.
      if (linesNumber == null) {
        linesNumber = 0;
      }
      // The last argument is true only when the file's distinct check names number exactly
      // checkCount; with checkCount 12, a file with 12 distinct names gets true and one with 11
      // gets false.
      FileInfo fileInfo = new FileInfo(filePath,
                                       linesNumber,
                                       fileHits,
                                       checkIds,
                                       checkIds.size() == this.checkCount);

      // This map includes files that filterIgnoredFiles later removes, since filtering only
      // produces a separate list.
      fileInfoByPath.put(filePath, fileInfo);

      List<ErrorInfo> fileAutocorrectErrors = new ArrayList<>();
      for (HitInfo info : fileHits) {
        // Each hit gets a back-reference to its file, and the first FileInfo seen for it is
        // recorded for waiver lookup.
        info.setFile(fileInfo);
        hitFileMap.putIfAbsent(info, fileInfo);
        if (info.hasAutocorrectError()) {
          fileAutocorrectErrors.add(info.getAutocorrectError());
        }
      }
      fileInfo.setAutocorrectErrors(fileAutocorrectErrors);
      fileInfos.add(fileInfo);
    }

    // Runs after all files exist; each file gets its edits by matching its name to the edit path,
    // or a new empty list, so no file is left with null edits.
    for (FileInfo fileInfo : fileInfos) {
      List<EditInfo> fileEdits = editsByPath.get(fileInfo.getName());
      if (fileEdits == null) {
        fileInfo.setAutocorrectEdits(new ArrayList<>());
        continue;
      }
      fileEdits.sort(editOffsetOrder);
      fileInfo.setAutocorrectEdits(fileEdits);
    }

    return fileInfos;
  }

  /**
   * Removes from the file list all the files whose names match the
   * methodology library file patterns (UVM, OVM, AVM, URM, TLM and the like).
   * 
   * @param filesDepartures
   *          the start files list from which the excluding filter method takes
   *          place
   * @return the files list without the methodology library files
   */
  private List<FileInfo> filterIgnoredFiles(List<FileInfo> filesDepartures) {
    List<FileInfo> result = new ArrayList<>();

    for (FileInfo fileInfo : filesDepartures) {
      // Only the last path segment is tested, so "/src/uvm_lib/my_env.sv" is kept while
      // "/src/uvm_pkg.sv" is dropped.
      String fileName = Path.fromOSString(fileInfo.getName()).lastSegment();
      if (!ignoredFilePattern.matcher(fileName).matches()) {
        result.add(fileInfo);
      }
    }

    return result;
  }

  private List<WaiverInfo> toWaiverInfos(List<RWaiver> rWaivers, Map<String, CheckInfo> checkMap) {

    // A null input gives null rather than an empty list, unlike most of the other converters in
    // this class.
    if (rWaivers == null) {
      return null;
    }

    List<WaiverInfo> waivers = new ArrayList<>();

    for (RWaiver rw : rWaivers) {
      List<HitInfo> hits = new ArrayList<>();

      for (RHit rHit : rw.getHits()) {
        CheckInfo checkInfo = checkMap.get(rHit.getCheckName());
        // Waived hits whose check name is not among the built checks are dropped.
        if (checkInfo == null) {
          continue;
        }

        // Waived hits are built without annotations or compare information, and only their path,
        // line, status, message and source path are set.
        HitInfo h = new HitInfo(rHit.getPath(), rHit.getLine(), CheckStatus.getCheckStatus(rHit.getStatus()).name(), rHit.getMessage(), checkInfo, null, null);
        h.setSourcePath(rHit.getSourcePath());

        // select the file info recorded for the equivalent report hit
        FileInfo fileInfo = hitFileMap.get(h);
        // Waived hits with no recorded file are dropped, yet the waiver is still built below even
        // if its hit list ends up empty.
        if (fileInfo == null) {
          continue;
        }
        h.setFile(fileInfo);
        hits.add(h);
      }

      WaiverInfo waiver =
                        new WaiverInfo(rw.getName(), rw.getDescription(), rw.getType(), rw.getCheckPattern(), rw.getPathPattern(),
                                       rw.getMessagePattern(), rw.getSourceFile(), rw.getLine(), rw.getPriority(), rw.getHitCount(), rw.getOrigin(), hits);

      waivers.add(waiver);
    }

    return waivers;
  }

  private List<PreWaiverInfo> toPreWaiverInfos(List<RPreWaiver> rPreWaivers) {
    if (rPreWaivers == null) {
      return null;
    }

    List<PreWaiverInfo> preWaivers = new ArrayList<>();

    for (RPreWaiver rw : rPreWaivers) {
      List<FileInfo> fileInfos = new ArrayList<>();
      Set<String> filesPathsForPreWaiver = rw.getFilePaths();

      if (filesPathsForPreWaiver != null) {
        for (String filePath : filesPathsForPreWaiver) {
          // Paths not present in fileInfoByPath, such as unlisted "__vlog__" files without hits,
          // are skipped without any report.
          FileInfo fileInfo = fileInfoByPath.get(filePath);
          if (fileInfo != null) {
            fileInfos.add(fileInfo);
          }
        }
      }

      PreWaiverInfo preWaiver =
                              new PreWaiverInfo(rw.getName(), rw.getDescription(), rw.getType(), rw.getCheckPattern(),
                                                rw.getPathPattern(), rw.getMessagePattern(), rw.getSourceFile(), rw.getLine(), fileInfos);

      preWaivers.add(preWaiver);
    }

    return preWaivers;
  }

  private List<CheckInfo> autocorrectableChecks(Map<String, CheckInfo> checks) {
    List<CheckInfo> autocorrectableChecks = new ArrayList<>();
    for (CheckInfo info : checks.values()) {
      // Uses the enabled flag, matching the selection in createDataModel's model arguments.
      if (info.isAutocorrectEnabled()) {
        autocorrectableChecks.add(info);
      }
    }
    return autocorrectableChecks;
  }

  private List<String> getAutofixNames() {
    // The autofix names come from the shared manager instance and are copied into a new list.
    VerissimoAutofixManager autofixManager = VerissimoAutofixManager.getInstance();
    return new ArrayList<>(autofixManager.getAutofixNames());
  }

  private List<String> getNextBuildVersions() {
    if (!TestHelper.isTestMode()) {
      return new ArrayList<>();
    }
    // The last key of the versions map is treated as the newest version, which depends on the
    // map's iteration order.
    Map<String, String> versionsByDate = DVTUtilsCommon.INSTANCE.getVersionsMap();
    List<String> lastNVersions = new ArrayList<>(versionsByDate.keySet());
    String lastVersion = lastNVersions.get(lastNVersions.size() - 1);
    String[] versionSegments = DVTStringUtil.split(".", lastVersion);

    int lastSegmentIndex = versionSegments.length - 1;
    // Only the final dot-separated segment is incremented; it must be numeric or parseInt throws.
    // For a last version of "3.2.7" the list gets "3.2.8" appended after all existing keys.
    int nextLastSegment = Integer.parseInt(versionSegments[lastSegmentIndex]) + 1;
    versionSegments[lastSegmentIndex] = Integer.toString(nextLastSegment);

    StringBuilder nextVersion = new StringBuilder(versionSegments[0]);
    for (int i = 1; i < versionSegments.length; i++) {
      nextVersion.append(".").append(versionSegments[i]);
    }
    lastNVersions.add(nextVersion.toString());
    return lastNVersions;
  }

  private List<String> getNextReleaseVersions() {
    if (!TestHelper.isTestMode()) {
      return new ArrayList<>();
    }
    Map<String, String> versionsByDate = DVTUtilsCommon.INSTANCE.getVersionsMap();
    List<String> lastNVersions = new ArrayList<>(versionsByDate.keySet());
    // The last version needs at least three dot-separated numeric segments, since the first three
    // are read by fixed index and any further segments are ignored.
    String lastVersion = lastNVersions.get(lastNVersions.size() - 1);
    String[] lastVersionSegments = DVTStringUtil.split(".", lastVersion);

    int firstSegmentIndex = 0;
    int secondSegmentIndex = 1;
    int lastSegmentIndex = 2;

    int firstSegment = Integer.parseInt(lastVersionSegments[firstSegmentIndex]) + 1;
    int secondSegment = Integer.parseInt(lastVersionSegments[secondSegmentIndex]) + 1;
    int lastSegment = Integer.parseInt(lastVersionSegments[lastSegmentIndex]) + 1;

    // The first candidate keeps the first segment and increments the other two, so "3.2.7" gives
    // "3.3.8".
    StringBuilder v1 = new StringBuilder();
    v1.append(lastVersionSegments[firstSegmentIndex]).append(".")
        .append(Integer.toString(secondSegment)).append(".").append(Integer.toString(lastSegment));

    StringBuilder v2 = new StringBuilder();
    // The second candidate increments only the first segment and resets the rest, so "3.2.7" gives
    // "4.1.1".
    v2.append(Integer.toString(firstSegment)).append(".1.1");

    List<String> nextReleaseVersions = new ArrayList<>();
    nextReleaseVersions.add(v1.toString());
    nextReleaseVersions.add(v2.toString());

    return nextReleaseVersions;
  }
}
