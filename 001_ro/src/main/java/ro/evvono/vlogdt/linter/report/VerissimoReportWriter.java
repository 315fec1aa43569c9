/*
 * Turns an in-memory lint report model into a static HTML5 report folder. The folder holds a
 * template extracted from the jar, an index.html patched to load generated JavaScript data files,
 * a plain-text dump, an optional notes file, and HTML-escaped copies of source files. The usual
 * order is reportFiles or prepareReport to lay out and create the folder, then writeHtmlReport,
 * which runs writeReport and, when writing the folder, the code-file writer. writeReport puts
 * every section of a VerissimoData object literal into data0.js and adds further dataN.js chunks
 * that append hits, all built by string concatenation through quoteJs and removeTrailingComma. A
 * path-to-index map filled while building all_files is shared by the files and prewaivers
 * sections.
 */
package ro.evvono.vlogdt.linter.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RPreWaiver;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.report.model.RWaiver;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.WaiverType;

/**
 * Creates an HTML report.
 */
public class VerissimoReportWriter {
  /** Symbolic name for {@code 'none'} path. */
  public static final IPath NONE_PATH = Path.fromOSString("none");

  /**
   * Character-length threshold for one hits chunk (2 * 1024 * 1024 = 2,097,152 chars, not bytes).
   * splitHitChunks checks it after appending each hit, so a chunk closes once it passes this size
   * and may exceed it by up to one hit's text.
   */
  public static final int MAX_CHUNK_SIZE = 2 * 1024 * 1024; /* 2MB */

  /** Number of ticks passed to the progress monitor of the main method */
  public static final int PROGRESS_STEP = 5;

  // ------------------ HIT JSON INFORMATION ---------------------

  public static boolean writeReport(RReport report, Consumer<String> logger, File[] files, IProgressMonitor monitor, boolean isMerge, boolean isDiff) {
    // Returns false as soon as a step fails or the monitor is cancelled; the finally block marks
    // the monitor done on every path, including early returns and exceptions.
    try {
      // initialize data
      if (monitor.isCanceled())
        return false;
      // Maps each file name to the checks with hits in it; filesJson and allFilesJson read check
      // serials from it.
      final var dataContents = report.getChecksByKey();
      // Split the hits into chunks
      if (monitor.isCanceled())
        return false;
      // Slot 0 of the returned list is a null placeholder that is replaced below with the main
      // data script; later slots hold the hit chunks. A null result means the monitor was
      // cancelled during splitting.
      var dataHitsArray = splitHitChunks(report, monitor);
      if (dataHitsArray == null)
        return false;
      // The chunk count leaves out the placeholder: a list of size 4 (main plus three hit chunks)
      // stores "3". It must be set before infoJson, which writes it into the info section.
      report.getInfo().setHitChunkCount(Integer.toString(dataHitsArray.size() - 1));
      // Main contents
      final var info = infoJson(report);
      // Shared map from file path to a dense index. allFilesJson fills it, then filesJson and
      // preWaiversJson read it to refer to files by number.
      final var pathIndices = new HashMap<IPath, Integer>();
      // built first, it fills the path indices used by the other sections
      final var allFiles = allFilesJson(report, dataContents, pathIndices);
      // Sections are concatenated in a fixed order. Each section builder ends with ",\n", so the
      // object literal closes with an empty hits array that the chunk scripts extend later.
      final var data = new StringBuilder()
          .append("var VerissimoData = {\n")
          .append(info)
          .append(categoriesJson(report))
          .append(checksJson(report))
          .append(filesJson(report, dataContents, pathIndices))
          .append(allFiles)
          .append(waiversJson(report))
          .append(preWaiversJson(report, pathIndices))
          .append(annotationInfosJson(report))
          .append(annotationStringsJson(report))
          .append("hits : []\n")
          .append("};");
      appendLoadingCall(data);
      // Replaces the null placeholder so index 0 is written out as data0.js.
      dataHitsArray.set(0, data.toString());
      // Write the files
      final var currentTime = LocalDateTime.now().atZone(ZoneId.systemDefault());
      // Data scripts go into the js subfolder of the report folder files[0]. Files.write does not
      // create directories, so that folder must already exist.
      final var dirJS = new File(files[0], "js");
      final var data0Include = new StringBuilder();
      // Script tags are emitted in index order, so data0.js, which defines VerissimoData, loads
      // before the chunks that call VerissimoData.hits.concat. The epoch-seconds query suffix
      // makes the URLs differ between runs.
      for (var idx = 0; idx < dataHitsArray.size(); ++idx) {
        data0Include.append("<script src='").append("js/data")
            .append(idx).append(".js").append('?')
            .append(currentTime.toEpochSecond()).append("'></script>");
        if (!writeFile(new File(dirJS, "data" + idx + ".js"),
            dataHitsArray.get(idx), logger)) {
          return false;
        }
      }
      // copy include to index.html
      final var indexContents = readFile(files[1], logger);
      if (indexContents == null)
        return false;
      if (!writeFile(files[1], indexContents
          .replace("<meta http-equiv=\"date\" content=\"\">",
              "<meta http-equiv=\"date\" content=\""+report.getInfo().getDate()+"\">")
          .replace(
              "<script src=\"js/data.js\"></script>", data0Include.toString()),
          logger)) {
        return false;
      }
      // Plain report
      var notes = report.getNotes();
      if (notes != null) {
        var contents = new StringBuilder();
        for (String entry : notes) {
          contents.append(entry).append("\n");
        }
        // Write the file
        if (!writeFile(files[3], contents.toString(), logger))
          return false;
      }
      // Plain-text dump for files[2]. It holds title, subtitle, ruleset kind (empty if null) and
      // ruleset, one per line. A single report adds its description, while merge and diff reports
      // write only a one-line label. A multi-report takes precedence over the merge and diff
      // flags.
      StringBuilder sb = new StringBuilder();
      if (report.getInfo().isMultiReport()) {

        RulesetKind kind = report.getRulesetKind();
        String rkString = "";
        if (kind != null) {
          rkString = kind.toString();
        }

        sb.append(report.getTitle()).append("\n")
            .append(report.getSubtitle()).append("\n")
            .append(rkString).append("\n")
            .append(report.getRuleset()).append("\n");
      } else if (isMerge) {
        sb.append("Merge report").append("\n");
      } else if (isDiff) {
        sb.append("Diff report").append("\n");
      } else {
        RulesetKind kind = report.getRulesetKind();
        String rkString = "";
        if (kind != null) {
          rkString = kind.toString();
        }
        sb.append(report.getTitle()).append("\n")
            .append(report.getSubtitle()).append("\n")
            .append(rkString).append("\n")
            .append(report.getRuleset()).append("\n")
            .append(report.getDescription()).append("\n");
      }
      if (!writeFile(files[2], sb.toString(), logger)) {
        return false;
      }

      return true;
    } finally {
      monitor.done();
    }
  }

  /**
   * Builds the waivers section, one array of fourteen fields per waiver. The file, check,
   * line-range, message and used-pattern lists are each built as a JS array literal and then
   * passed through quoteJs, so they reach the report as quoted strings rather than nested arrays.
   * A null waiver list yields the empty section "waivers : [\n],\n".
   */
  public static StringBuilder waiversJson(RReport report) {
    final var waivers = new StringBuilder();
    var list = report.getWaivers();
    if (list == null) {
      list = new ArrayList<>();
    }
    for (RWaiver waiver : list) {
      final var fileFilters = new StringBuilder("["); // encode file filters as [filter1, filter2, ...]
      for (String filter : waiver.getPaths()) {
        fileFilters.append(quoteJs(filter)).append(',');
      }
      // Drops the comma after the last element. On an empty list the builder ends with '[' and is
      // left unchanged, giving "[]".
      removeTrailingComma(fileFilters);
      fileFilters.append("]");

      final var checkFilters = new StringBuilder("["); // encode checks from waiver as array
      for (String cl : waiver.getCheckNames()) {
        checkFilters.append(quoteJs(cl)).append(',');
      }
      removeTrailingComma(checkFilters);
      checkFilters.append("]");

      final var lineRanges = new StringBuilder("["); // last field are line ranges "start:end,start:end"
      final Iterator<LineRange> iterRanges = waiver.getLineRanges().iterator();
      while (iterRanges.hasNext()) {
        final LineRange next = iterRanges.next();
        // Each range becomes a quoted "start:end" string; a range from 10 to 20 gives '10:20'.
        lineRanges.append(quoteJs(new StringBuilder().append(next.getStart()).append(':').append(next.getEnd())
            .toString())).append(',');
      }
      removeTrailingComma(lineRanges);
      lineRanges.append("]");
      // TAG filters
      final var tagFilters = new StringBuilder("["); // encode tags from waiver as array
      for (String tag : waiver.getMessagePatterns()) {
        tagFilters.append(quoteJs(tag)).append(',');
      }
      removeTrailingComma(tagFilters);
      tagFilters.append("]");
      //Used patterns
      final var usedPatterns = new StringBuilder("["); // encode usedPatterns

      final Iterator<Map.Entry<String,String>> usedPattEntries = waiver.getElements().entrySet().iterator();
      while (usedPattEntries.hasNext()) {

        final Map.Entry<String,String> entry = usedPattEntries.next();
        // Unlike the other lists, keys and values are appended raw, without quoteJs, as
        // two-element arrays such as [k,v].
        usedPatterns.append("[").append(entry.getKey()).append(',')
            .append(entry.getValue()).append("]").append(',');
      }
      removeTrailingComma(usedPatterns);
      usedPatterns.append("]");
      // Flags are encoded as '1'/'0' strings. An applyOn of "matched" and a regex type of "perl"
      // give '1'. The paths apply-on flag is '0' only for "not-matched", so a null value gives
      // '1'. getApplyOn, getPathsRegexType and getMessageRegexType must be non-null, since equals
      // is called on them.
      waivers.append("[")
          .append(quoteJs(waiver.getName())).append(',')
          .append(quoteJs(waiver.getDescription())).append(',')
          .append(quoteJs(waiver.getStatus())).append(',')
          .append(quoteJs(waiver.getApplyOn().equals("matched") ? "1" : "0")).append(',')
          .append(quoteJs(fileFilters.toString())).append(',')
          .append(quoteJs(waiver.getPathsRegexType().equals("perl") ? "1" : "0")).append(',')
          .append(quoteJs(checkFilters.toString())).append(',')
          .append(quoteJs(lineRanges.toString())).append(',')
          .append(quoteJs(waiver.getMessageRegexType().equals("perl") ? "1" : "0")).append(',')
          .append(quoteJs(tagFilters.toString())).append(',')
          .append(quoteJs(waiver.getWaiverFile())).append(',')
          .append(quoteJs(usedPatterns.toString())).append(',')
          .append(quoteJs(String.valueOf(waiver.getLineNoInXMLFile()))).append(',')
          .append(quoteJs(("not-matched".equals(waiver.getPathsApplyOn()) ? "0" : "1")))
          .append("],\n");
    }
    // Removes the comma before the final newline, so "...],\n" becomes "...]\n".
    removeTrailingComma(waivers);
    waivers.insert(0, "waivers : [\n").append("],\n");
    return waivers;
  }

  /**
   * Builds the prewaivers section, eleven fields per prewaiver, in the same style as waiversJson.
   * Line ranges and message patterns are left out, and the prewaived files are added as indices
   * from the shared path map.
   */
  public static StringBuilder preWaiversJson(RReport report, Map<IPath, Integer> indices) {
    final var preWaivers = new StringBuilder();
    var list = report.getPreWaivers();
    if (list == null) {
      list = new ArrayList<>();
    }
    for (RPreWaiver preWaiver : list) {
      final var fileFilters = new StringBuilder("["); // encode file filters as [filter1, filter2, ...]
      for (String filter : preWaiver.getPaths()) {
        fileFilters.append(quoteJs(filter)).append(',');
      }
      removeTrailingComma(fileFilters);
      fileFilters.append("]");

      final var checkFilters = new StringBuilder("["); // encode checks from waiver as array
      for (String cl : preWaiver.getCheckNames()) {
        checkFilters.append(quoteJs(cl)).append(',');
      }
      removeTrailingComma(checkFilters);
      checkFilters.append("]");

      //Used patterns
      final var usedPatterns = new StringBuilder("["); // encode usedPatterns

      final Iterator<Map.Entry<String,String>> usedPattEntries = preWaiver.getElements().entrySet().iterator();
      while (usedPattEntries.hasNext()) {
        final Map.Entry<String,String> entry = usedPattEntries.next();
        usedPatterns.append("[").append(entry.getKey()).append(',')
            .append(entry.getValue()).append("]").append(',');
      }
      removeTrailingComma(usedPatterns);
      usedPatterns.append("]");

      //File indexes
      final var fileIndexesArr = new StringBuilder("["); // encode file indexes
      // The TreeSet removes duplicate indices and sorts the rest; files absent from the map get no
      // entry. Prewaived files mapping to 5, 2 and 5 give "[2,5]".
      final var fileIndexes = new TreeSet<Integer>();
      for (var file : preWaiver.getPrewaivedFiles()) {
        var index = indices.get(Path.fromOSString(file));
        if (index != null) {
          fileIndexes.add(index);
        }
      }
      fileIndexesArr.append(fileIndexes.stream().map(Object::toString).collect(Collectors.joining(",")));
      removeTrailingComma(fileIndexesArr);
      fileIndexesArr.append("]");

      // The type field is '1' when the type equals the READ_ONLY constant's name, '0' otherwise.
      preWaivers.append("[")
          .append(quoteJs(preWaiver.getName())).append(',')
          .append(quoteJs(preWaiver.getDescription())).append(',')
          .append(quoteJs(preWaiver.getApplyOn().equals("matched") ? "1" : "0")).append(',')
          .append(quoteJs(fileFilters.toString())).append(',')
          .append(quoteJs(preWaiver.getPathRegexType().equals("perl") ? "1" : "0")).append(',')
          .append(quoteJs(checkFilters.toString())).append(',')
          .append(quoteJs(usedPatterns.toString())).append(",")
          .append(quoteJs(preWaiver.getWaiverFile())).append(",")
          .append(quoteJs(fileIndexesArr.toString())).append(",")
          .append(quoteJs(preWaiver.getType().equals(WaiverType.READ_ONLY.name()) ? "1" : "0"))
          .append(',')
          .append(quoteJs("not-matched".equals(preWaiver.getPathsApplyOn()) ? "0" : "1"))
          .append("],\n");
    }
    removeTrailingComma(preWaivers);
    preWaivers.insert(0, "prewaivers : [\n").append("],\n");
    return preWaivers;
  }

  /**
   * Builds the categories section: name, description, number of checks and label per category, in
   * the order getCategories returns them.
   */
  public static StringBuilder categoriesJson(RReport report) {
    final var categories = new StringBuilder();
    for (final RCategory category : report.getCategories()) {
      categories.append('[')
          .append(quoteJs(category.getName())).append(',')
          .append(quoteJs(category.getDescription())).append(',')
          .append(category.getChecks().size()).append(",")
          .append(quoteJs(category.getLabel())).append("],\n");
    }
    removeTrailingComma(categories);
    categories.insert(0, "categories : [\n").append("],\n");
    return categories;
  }

  // One array per check, with the fields in the order the report scripts read them
  public static StringBuilder checksJson(RReport report) {
    final var checks = new StringBuilder();
    final var rules = report.getChecks();
    // Label-to-position map, so each check can refer to its labels by index through
    // formatLabelIds.
    final var labels = ruleLabelIndexes(report);
    for (final ro.evvono.vlogdt.linter.report.model.RCheck check : rules) {
      // A missing status is written as -1, otherwise as the enum ordinal, so reordering that enum
      // changes the numbers the report receives.
      checks.append('[')
          .append(quoteJs(check.getRuleName())).append(',')
          .append(quoteJs(check.getSummary())).append(',')
          .append(quoteJs(check.getSource())).append(',')
          .append(check.getOffset()).append(',')
          .append(check.getLine()).append(',')
          .append(check.getColumn()).append(',')
          .append(check.getHits().size()).append(',')
          .append(quoteJs(check.getTitle())).append(',')
          .append(check.getStatus() == null ? "-1" : check.getStatus().ordinal()).append(',')
          .append(check.getDuration()).append(',')
          .append(check.isPassed() ? "1" : "0").append(',')
          .append(check.isSkipped() ? "1" : "0").append(',')
          .append(check.isEnabled() ? "1" : "0").append(',')
          .append(check.formatTags()).append(',')
          .append(check.formatInputParameters()).append(',')
          .append(check.formatOutputParameters()).append(',')
          .append(check.formatLabelIds(labels)).append(',')
          .append(quoteJs(check.getMessage())).append(',')
          .append(check.formatIndexLists())
          .append("],\n");
    }
    removeTrailingComma(checks);
    checks.insert(0, "checks : [\n").append("],\n");
    return checks;
  }

  /**
   * Maps each rule label to its position in getRuleLabels, so [A, B] gives A→0 and B→1.
   * Collectors.toMap throws IllegalStateException on a duplicate key, so the list must hold labels
   * that are distinct by equals.
   */
  private static Map<RuleLabel, Integer> ruleLabelIndexes(RReport r) {
    List<RuleLabel> labels = r.getRuleLabels();
    return IntStream.range(0, labels.size())
    .mapToObj(i -> Integer.valueOf(i))
    .collect(Collectors.toMap(labels::get, i -> i));
  }

  /**
   * Builds the files section from report.getTags(), one row per name. A row holds the file's index
   * in the shared path map (or 'none' when it was not indexed), the serials of checks hitting it,
   * and its hit count from info counts, defaulting to 0. An example row is "[3, [12,15], 7],".
   * allFilesJson must run first to fill the map.
   */
  public static StringBuilder filesJson(final RReport report, final Map<String, Set<RCheck>> dataContents,
      Map<IPath, Integer> indices) {
    final var files = new StringBuilder();
    final var reportFiles = report.getTags();
    final var fileHits = report.getInfo().getCounts();
    final var badPath = "none";
    for (final String file : reportFiles) {
      final var hits = dataContents.get(file);
      // dataContents is keyed by the raw string, while indices is keyed by the normalized IPath.
      Integer index = indices.get(Path.fromOSString(file));
      if (index != null) {
        files.append("[").append(index).append(", [");
      } else {
        files.append("[").append(quoteJs(badPath)).append(", [");
      }
      if (hits != null && !hits.isEmpty()) {
        for (RCheck m : hits) {
          files.append(m.getSerial()).append(",");
        }
        // Serials are each followed by a comma; the last one is removed, so the list reads
        // [12,15].
        removeTrailingComma(files);
      }
      files.append("], ");
      // next message number
      Integer hitCount = fileHits.get(file);
      if (hitCount == null) {
        hitCount = 0;
      }
      files.append(hitCount);
      files.append("],\n");
    }
    removeTrailingComma(files);
    files.insert(0, "files : [\n").append("],\n");
    return files;
  }

  /**
   * Builds the all_files section from the name-to-hash map. As a side effect it assigns each
   * listed path its index in the shared map, in iteration order. Skipped entries get no index and
   * writeReport passes an empty map, so the n-th row describes the file with index n, as long as
   * no two names normalize to the same path.
   */
  public static StringBuilder allFilesJson(final RReport report, final Map<String, Set<RCheck>> dataContents,
      Map<IPath, Integer> indices) {
    final var allFiles = new StringBuilder();
    final var reportFiles = report.getHashes();
    // for all files
    for (final Map.Entry<String, String> fileNameHash : reportFiles.entrySet()) {

      final var jsonName = fileNameHash.getKey();
      if (jsonName == null) // skip entries without a file name
        continue;
      // Names whose last path segment starts with "__vlog__" are skipped before indexing, so such
      // files get neither an index nor a row.
      if (Path.fromOSString(jsonName).lastSegment().startsWith("__vlog__")) // skip generated __vlog__ files
        continue;
      indexOfFile(indices, jsonName);
      final var hits = dataContents.get(jsonName);

      // A null hash is written as the literal 'NULLHASH'.
      final String hash = fileNameHash.getValue() == null ? "NULLHASH" : fileNameHash.getValue();

      // When this entry has no hash but getExtraHashes holds a non-blank value under the same
      // name, the file name is written as an empty string ''.
      if ((fileNameHash.getValue() == null || fileNameHash.getValue().isBlank()) && report.getExtraHashes().containsKey(fileNameHash.getKey()) && !report.getExtraHashes().get(fileNameHash.getKey()).isBlank()) {
        allFiles.append("[").append("''").append(", [");
      } else {
        allFiles.append("[").append(quoteJs(jsonName)).append(", [");
      }
      if (hits != null && !hits.isEmpty()) {
        for (RCheck m : hits) {
          allFiles.append(m.getSerial()).append(",");
        }
        removeTrailingComma(allFiles);
      }
      allFiles.append("]");
      allFiles.append(", ").append(quoteJs(hash));
      final var dataDigestsToFileName = report.getExtraHashes();
      final var dataFileNameToDigest = report.getOtherHashes();
      // Multi-reports append two more fields when both lookup maps are non-empty. If the name has
      // a digest in getOtherHashes, that digest leads to a folder in getExtraHashes, and folder
      // then digest are written. If the name has no digest but is itself a key of getExtraHashes,
      // that value and the name are written. Other rows keep three fields.
      if (report.getInfo().isMultiReport() && dataDigestsToFileName != null && !dataDigestsToFileName.isEmpty() && dataFileNameToDigest != null && !dataFileNameToDigest.isEmpty()) {
        final var fileNameDigest = dataFileNameToDigest.get(jsonName);
        if (fileNameDigest != null && !fileNameDigest.isEmpty()) {
          final var folder = dataDigestsToFileName.get(fileNameDigest);
          if (folder != null && !folder.isEmpty()) {
            allFiles.append(", ").append(quoteJs(folder));
            allFiles.append(", ").append(quoteJs(fileNameDigest));
          }
        } else if (dataDigestsToFileName.containsKey(fileNameHash.getKey())) {
          allFiles.append(", ").append(quoteJs(dataDigestsToFileName.get(fileNameHash.getKey())));
          allFiles.append(", ").append(quoteJs(fileNameHash.getKey()));
        }
      }
      allFiles.append("],\n");
    }
    removeTrailingComma(allFiles);
    allFiles.insert(0, "all_files : [\n").append("],\n");
    return allFiles;
  }

  /**
   * Builds annotation_infos: per annotation its text, its locations sorted ascending, its type
   * number and its field as a string. The field is blanked for tag annotations (type equal to
   * AnnotationType.TAG's ordinal) and when absent or empty. A null list gives an empty section.
   */
  public static StringBuilder annotationInfosJson(final RReport report) {
    final var annotationInfos = new StringBuilder();
    final var annotationInfoList = report.getAnnotations();
    if (annotationInfoList != null) {
      for (final AnnotationResults.AnnotationInfo info : annotationInfoList) {

        String code = info.getText();

        // Sorting happens on a new int array, so the annotation's own location collection keeps
        // its order.
        var unsorted = info.getLocations().stream().mapToInt(i -> i).toArray();
        Arrays.sort(unsorted);

        annotationInfos.append('[').append(quoteJs(code)).append(',');

        annotationInfos.append('[');
        for (int i : unsorted)
          annotationInfos.append(i).append(",");
        removeTrailingComma(annotationInfos);
        annotationInfos.append("],");

        annotationInfos.append(info.getType());
        annotationInfos.append(",");

        if (info.getField() != null && !info.getField().toString().isEmpty() && info.getType() != AnnotationType.TAG.ordinal())
          annotationInfos.append(quoteJs(info.getField().toString()));
        else
          annotationInfos.append(quoteJs(""));

        annotationInfos.append("],\n");
      }
    }
    removeTrailingComma(annotationInfos);
    annotationInfos.insert(0, "annotation_infos: [\n").append("],\n");
    return annotationInfos;
  }

  /**
   * Builds annotation_strings, one array of quoted strings per set in getAnnotationValues, with
   * elements separated by ",\n". An empty set gives "[]", and the sets keep their list order.
   */
  public static StringBuilder annotationStringsJson(final RReport report) {
    final var annotationStrings = new StringBuilder();
    final var annotationStringsList = report.getAnnotationValues();

    for (final Set<String> stringSet : annotationStringsList) {
      annotationStrings.append('[');
      for (String s : stringSet)
        annotationStrings.append(quoteJs(s)).append(",\n");
      // Strips the comma of the ",\n" after the last string and keeps its newline, so
      // "['a',\n'b',\n" becomes "['a',\n'b'\n".
      removeTrailingComma(annotationStrings);
      annotationStrings.append("],\n");
    }
    removeTrailingComma(annotationStrings);
    annotationStrings.insert(0, "annotation_strings: [\n").append("],\n");
    return annotationStrings;
  }

  /**
   * Serializes hits into JS chunks of roughly MAX_CHUNK_SIZE characters. Index 0 is left null for
   * the main data script. Each later entry is a complete script that concatenates its rows onto
   * VerissimoData.hits and calls the loading callback. Hits flagged current or suppressed are
   * omitted. The last chunk is always added, even with no rows, so a report without hits still
   * yields two entries. Returns null if the monitor is cancelled when a full chunk is closed.
   */
  public static ArrayList<String> splitHitChunks(RReport report, IProgressMonitor monitor) {
    final var chunks = new ArrayList<String>();
    chunks.add(null); // will contain all info for the report
    // Capacity of 2,306,867 chars (MAX_CHUNK_SIZE * 1.1, truncated), so the hit that crosses the
    // threshold normally fits without the buffer growing.
    var hit_string = new StringBuilder((int) (MAX_CHUNK_SIZE * 1.1)); // extra room so the last hit fits
    // without resizing
    final List<RHit> filteredHits = report.getHits().stream().filter(h -> !h.isCurrent()).collect(Collectors.toList());
    for(RHit hit : filteredHits){
      if(hit.isSuppressed())
        continue;
      // Rows are positional arrays with no field names: line number, column, rule id, column, then
      // macro paths and the rest. Inserting or reordering a field shifts every later one.
      hit_string.append('[').append(hit.getLineNumber()).append(',')
          .append(hit.getColumn()).append(',')
          .append(hit.getRuleId()).append(',')
          .append(hit.getColumn()).append(',');
      hit_string.append('[');
      final var macroPaths = hit.getMacroPaths();
      if (macroPaths != null && !macroPaths.isEmpty()) {
        for (final RHit.MacroPathWrapper wrapper : macroPaths) {
          hit_string.append('[').append(quoteJs(wrapper.getPath())).append(',')
              .append(wrapper.getOffset()).append(',')
              .append(quoteJs(wrapper.getName())).append("],");
        }
      }
      // Removes the comma after the last macro path entry. With no macro paths the builder ends in
      // '[' and nothing is removed.
      removeTrailingComma(hit_string);
      hit_string.append("],");
      // Code snippet lines
      hit_string.append(quoteJs(formatText(hit.getRuleName()))).append(',');
      // Details links
      hit_string.append('[');
      final List<RHit.DetailsLinkWrapper> links = hit.getDetailsLinks();
      if (links != null && !links.isEmpty()) {
        for (final RHit.DetailsLinkWrapper link : links) {
          hit_string.append('[')
              .append(link.getStartLine()).append(',')
              .append(link.getEndLine()).append(',')
              .append(link.getColumn()).append(',')
              .append(quoteJs(link.getUrl())).append("],");
        }
      }
      removeTrailingComma(hit_string);
      hit_string.append("],");

      hit_string.append('[');
      for (final Integer lineNo : hit.getIndexes()) {
        hit_string.append(lineNo).append(',');
      }
      removeTrailingComma(hit_string);
      hit_string.append("],");
      hit_string.append(hit.getDuration()).append(',');
      final var tags = hit.getTagIndexes();
      if (tags != null && !tags.isEmpty()) {
        hit_string.append('[');
        for (Integer tag : tags) {
          hit_string.append(tag).append(',');
        }
        removeTrailingComma(hit_string);
        hit_string.append("],");
      } else {
        hit_string.append("[],");
      }
      hit_string.append(hit.getCheckStatusCode()).append(',');
      // A hit without a status value is written with status 0.
      final Integer waiverStatus = hit.getStatusValue();
      if (waiverStatus == null) {
        hit_string.append("0,");
      } else {
        hit_string.append(waiverStatus).append(',');
      }
      // Each index group is appended as its own array directly into the row, with no enclosing
      // array, so a hit with two groups ends with two trailing arrays.
      final List<List<Integer>> waiversIndices = hit.getIndexGroups();
      if (waiversIndices != null && !waiversIndices.isEmpty()) {
        for (final List<Integer> wl : waiversIndices) {
          hit_string.append('[');
          for (Integer w : wl) {
            hit_string.append(w).append(',');
          }
          removeTrailingComma(hit_string);
          hit_string.append("],");
        }
      }
      // Removes the comma after the last field (the last group, or the status when there are no
      // groups) before the row is closed.
      removeTrailingComma(hit_string);
      hit_string.append("],\n");
      // Checked only after a whole hit is appended, so a hit is never split across chunks. If the
      // buffer holds 2,097,100 chars and a 200-char row is added, the length 2,097,300 exceeds the
      // limit and the chunk closes with that row in it.
      if (hit_string.length() > MAX_CHUNK_SIZE) {
        if (monitor.isCanceled())
          return null;
        // Strips the comma before the final newline, then wraps the rows in a concat call and
        // appends the loading callback, giving a self-contained script.
        removeTrailingComma(hit_string);
        wrapHitsConcat(hit_string);
        appendLoadingCall(hit_string);
        chunks.add(hit_string.toString());
        hit_string = new StringBuilder((int) (MAX_CHUNK_SIZE * 1.1));
      }
    }
    // Flushes the remaining rows. When the loop has just closed a chunk, this adds a script whose
    // concat list is empty.
    removeTrailingComma(hit_string);
    wrapHitsConcat(hit_string);
    appendLoadingCall(hit_string);
    chunks.add(hit_string.toString());
    return chunks;
  }

  /**
   * Builds the {@code info} section of the report data.
   */
  public static StringBuilder infoJson(final RReport data) {
    final var info = data.getInfo();
    final var infoString = new StringBuilder();
    // The first five values are version, hit chunk count, date, project name and project path; any
    // value equal to "undefined" is written bare.
    appendValues(new String[] {
        info.getVersion(),
        info.getHitChunkCount(),
        info.getDate(),
        info.getProjectName(),
        info.getProjectPath()
    }, infoString);
    // Print warning messages
    final var warnings = info.getWarnings();
    // Warnings form one array; a warning equal to "undefined" is written as the bare JS value
    // instead of a string.
    infoString.append('[');
    for (final String w : warnings) {
      infoString.append("undefined".equals(w) ? w : quoteJs(w)).append(',');
    }
    removeTrailingComma(infoString);
    infoString.append("],\n");
    // Print code source
    Boolean hasCode = false;
    String codePath = "";
    // The description is treated as a directory path. codePath is set to it whenever it is
    // non-empty, and hasCode is true only if that directory contains a "code" subdirectory.
    if (data.getDescription() != null && !data.getDescription().isEmpty()) {
      final var codeFolder = new File(data.getDescription(), "code");
      codePath = data.getDescription();
      if (codeFolder.exists() && codeFolder.isDirectory())
        hasCode = true;
    }
    // The multi-report entry starts with '[', so appendValues writes it raw as an array literal of
    // the quoted multi-report flag and the two report names.
    appendValues(new String[] {
        info.getRuleSet(),
        Boolean.toString(info.isIncremental()),
        Integer.toString(info.getHitLimit()),
        Long.toString(info.getStartTime()),
        Long.toString(info.getEndTime()),
        Long.toString(info.getDuration()),
        Boolean.toString(info.isEnabled()),
        Boolean.toString(info.isPreWaiversEnabled()),
        new StringBuilder()
        .append("[")
        .append(quoteJs(Boolean.toString(info.isMultiReport()))).append(",")
        .append(quoteJs(info.getFirstReportName())).append(",")
        .append(quoteJs(info.getSecondReportName())).append("]")
        .toString(),
        Boolean.toString(info.isPreview()),
        info.getTool(),
        info.getRulesetPath(),
        Boolean.toString(info.isSkipped()),
        /* Code path */ codePath,
        /* Code has folder */ Boolean.toString(hasCode)
    }, infoString);
    // appendValues ends each value with ",\n"; this strips the last comma so the section closes
    // cleanly.
    removeTrailingComma(infoString);
    infoString.insert(0, "info : [\n").append("],\n");
    return infoString;
  }

  /**
   * Writes each value followed by ",\n": "undefined" bare, values starting with '[' raw as array
   * literals, everything else through quoteJs. Values must be non-null, because startsWith is
   * called on each one that is not "undefined". {"1.0", "[1]", "undefined"} gives
   * '1.0',\n[1],\nundefined,\n.
   */
  public static void appendValues(final String[] items, final StringBuilder dest) {
    for (var idx = 0; idx < items.length; ++idx) {
      // Undefined values are written unquoted
      if ("undefined".equals(items[idx])) {
        dest.append("undefined").append(",\n");
      } // Handle the case when the item is a JSON array
      else if (items[idx].startsWith("[")) {
        dest.append(items[idx]).append(",\n");
      } // Otherwise the item is just a plain string
      else {
        dest.append(quoteJs(items[idx])).append(",\n");
      }
    }
  }

  /**
   * Overload without a report type, so folder and dump names use only the ruleset prefix.
   */
  public static File[] prepareReport(final String parent, final OVMProject proj,
      final List<String> filteredFileList, final boolean writeFolder,
      final Consumer<String> logger, final IProgressMonitor monitor) {
    return prepareReport(parent, proj, filteredFileList, writeFolder, logger, monitor, null);
  }

  /**
   * Lays out the four report paths, optionally deletes and recreates the folder, then creates the
   * dump file and extracts the template. Returns null on failure or cancellation; otherwise it
   * returns the array that writeHtmlReport and writeReport expect.
   */
  public static File[] prepareReport(final String parent, final OVMProject proj,
      final List<String> filteredFileList, final boolean writeFolder,
      final Consumer<String> logger, final IProgressMonitor monitor, ReportManager.ReportType reportType) {
    // Populate the array with file locations
    final var files = reportFiles(parent, proj, filteredFileList, reportType);
    if (writeFolder && !prepareOutputDirectory(files, logger)) {
      return null;
    }
    // Copy static resources from the report template, even if mustn't write
    // folder
    if (!writeReportContents(files, logger)) {
      return null;
    }
    monitor.worked(PROGRESS_STEP);
    if (monitor.isCanceled())
      return null;
    return files;
  }

  /**
   * Overload for a regular report, with the merge and diff flags both false.
   */
  public static boolean writeHtmlReport(final HtmlCodeFilesWriter codeFilesWriter,
      final RReport data, final File[] files, final boolean writeFolder,
      final IProgressMonitor monitor,
      final BiFunction<IProgressMonitor, Integer, IProgressMonitor> sub) {
    return writeHtmlReport(codeFilesWriter, data, files, writeFolder, monitor, sub, false, false);
  }
  /**
   * Writes the data scripts and, when writeFolder is true, the HTML code files through the given
   * writer. sub turns the monitor into a sub-monitor of the given size: 80 ticks for data plus 10
   * for code files, or 90 for data alone, so both branches consume the same amount. Errors are
   * logged through HTML5ReportGenerator.logError.
   */
  public static boolean writeHtmlReport(final HtmlCodeFilesWriter codeFilesWriter,
      final RReport data, final File[] files, final boolean writeFolder,
      final IProgressMonitor monitor,
      final BiFunction<IProgressMonitor, Integer, IProgressMonitor> sub, boolean isMerge, boolean isDiff) {
    // Write the report data, and also the code files when writing the folder
    if (writeFolder) {
      if (!writeReport(/* All information that appears in the report */data,
                       /* Log to the output view */HTML5ReportGenerator::logError,
                       /* All the destination files/folders */files,
                       /* Progress monitor */sub.apply(monitor, 80), isMerge, isDiff))
        return false;
      // Write code file html contents if code files are to be
      // written
      if (!codeFilesWriter.writeCodeFiles(files, data, HTML5ReportGenerator::logError,
          sub.apply(monitor, 10)))
        return false;
    } else {
      if (!writeReport(/* All information that appears in the report */data,
          /* Log to the output view */HTML5ReportGenerator::logError,
          /* All the destination files/folders */files,
          /* Progress monitor */sub.apply(monitor, 90), isMerge, isDiff))
        return false;
    }
    monitor.worked(PROGRESS_STEP);
    if (monitor.isCanceled())
      return false;
    return true;
  }

  /**
   * Overload with no report type.
   */
  public static File[] reportFiles(final String parent, final OVMProject proj, //
      final List<String> filteredFileList) {
    return reportFiles(parent, proj, filteredFileList, null);
  }

  /**
   * Returns {report folder, index.html, dump file, info file}. The info file slot is null unless
   * filteredFileList is non-null, and that file is always named verissimo.info. The prefix comes
   * from the project's ruleset kind, defaulting to "verissimo". A report type named "Diff" gives
   * the folder verissimo_diff_html_report. The dump uses the bare prefix with '_' turned into '.',
   * so a prefix "a_b" gives a.b.html.report.
   */
  public static File[] reportFiles(final String parent, final OVMProject proj, //
      final List<String> filteredFileList, ReportManager.ReportType reportType) {
    String prefix = "verissimo";
    if (proj != null) {
      prefix = proj.getConfiguration().getRulesetKind().getPrefix();
    }
    String folderPrefix = prefix;
    if (reportType != null) {
      folderPrefix = folderPrefix + "_" + reportType.getReportName().toLowerCase();
    }
    final var files = new File[4];
    files[0] = new File(parent, folderPrefix + "_html_report");
    files[1] = new File(files[0], "index.html"); // main file
    files[2] = new File(files[0], prefix.replace('_', '.') + ".html.report"); // dump file
    if (filteredFileList != null) {
      files[3] = new File(files[0], "verissimo.info"); // info file
    } else {
      files[3] = null;
    }
    return files;
  }

  /** Tries to create output directory for generated files. */
  public static boolean prepareOutputDirectory(File[] files, Consumer<String> logger) {
    // Create the report folder, warning if already exists
    if (files[0].exists()) {
      // An existing path is reused only if it is a writable directory. Its whole tree is then
      // deleted and recreated, so anything left from a previous report is lost.
      if (!files[0].isDirectory()) {
        logger.accept("ERROR: Can't create report directory '" + files[0].getAbsolutePath() + "', it is an existing file!");
        return false;
      }
      if (!files[0].canWrite()) {
        logger.accept(
            "ERROR: Can't create report directory '" + files[0].getAbsolutePath() + "', it exists and has no write access!");
        return false;
      }
      // delete the folder
      logger.accept("WARNING: Report directory '" + files[0].getAbsolutePath() + "' exists, contents will be overwritten!");
      try {
        DVTFileUtils.getInstance().deleteTree(files[0].toPath());
      } catch (IOException eio) {
        logger.accept("ERROR: Can't remove existing report directory '" + files[0].getAbsolutePath() + "'!");
        return false;
      }
    }
    // create folder
    if (!files[0].mkdirs()) {
      logger.accept("ERROR: Can't create report directory '" + files[0].getAbsolutePath() + "'!");
      return false;
    }
    return true;
  }

  /**
   * Creates the empty dump file, then extracts the bundled report template into the report folder.
   * The extracted code.html is deleted afterwards, since writeCodeFiles reads that template
   * straight from the jar.
   */
  public static boolean writeReportContents(File[] files, Consumer<String> logger) {
    // Create the report file
    try {
      // createNewFile returns false rather than failing when the file already exists, and that
      // result is ignored. Only an IOException, such as a missing parent folder, aborts.
      files[2].createNewFile();
    } catch (IOException eio) {
      logger.accept("ERROR: Can't write report file '" + files[2].getAbsolutePath() + "'!");
      return false;
    }
    // Copy resources from the report template into the report folder
    try {
      JarUtils.extractResources("/resources/verissimo_html_report", HTML5ReportGenerator.class, true, files[0].toString(), false);
    } catch (IOException eio) {
      logger.accept("ERROR: Can't write report contents!");
      return false;
    }
    // delete temporary files
    final var tmpFile = new File(files[0], "code.html");
    if (tmpFile.exists()) {
      // The delete result is ignored, so a leftover code.html does not fail the report.
      tmpFile.delete();
    }
    return true;
  }

  /**
   * Copy the code folders into the report folder. Each code folder is associated
   * with a key index.
   */
  public static boolean copyCodeFolders(final File[] files, RReport data, Consumer<String> logger, IProgressMonitor monitor) {
    // Copy code folder, if any
    for (final var entry : data.getLineMessages().entrySet()) {
      // Each value names a source folder and each key the target subfolder under code/, so key 2
      // copies into <report>/code/2. Values that are not existing directories are skipped, and the
      // first copy error stops the loop.
      final var src = new File(entry.getValue()); // source folder
      if (!src.isDirectory()) {
        continue;
      }
      final var dst = new File(files[0], "code" + File.separatorChar + entry.getKey().toString()); // target folder
      try {
        FileUtils.copyDirectory(src, dst);
      } catch (IOException e) {
        logger.accept("ERROR: Can't copy report folder '" + src.getAbsolutePath() + "' to '" + dst.getAbsolutePath() + "'.");
        return false;
      }
    }
    return true;
  }

  /* Generates the versions of the printed source files */
  public static boolean writeCodeFiles(final File[] files, final RReport data, Consumer<String> logger, IProgressMonitor monitor) {
    // Keys of the path-count map are the source files to render; getCounter gives how many leading
    // segments to strip from each path.
    final var paths = data.getPathCounts().keySet();
    final var commonSegments = data.getCounter();
    try {
      if (paths.isEmpty()) {
        return true;
      }
      // Load code.html
      String codeHtml = null;
      try {
        codeHtml = DVTStringUtil.readStream(JarUtils.getResourceStream("/resources/verissimo_html_report/code.html",
            VerissimoReportWriter.class));
      } catch (IOException e) {
        logger.accept("ERROR: Can't extract 'code.html' contents!");
        return false;
      }
      // Path where code will be copied
      final IPath targetFolder = Path.fromOSString(files[0].getAbsolutePath()).append("code");
      // One tick per path, including skipped 'none' paths and non-files, so the work done matches
      // the task total of paths.size().
      monitor.beginTask("Generating HTML code files...", paths.size());
      for (final IPath p : paths) {
        if (monitor.isCanceled())
          return false;
        if (NONE_PATH.equals(p))
          continue;
        final File f = p.toFile();
        if (f.isFile()) {
          final var targetFilePath = targetFolder.append("0") // placed under code folder 0
              .append(p.removeFirstSegments(commonSegments.intValue()))
              .addFileExtension("html");
          // relative path used for the css and js links
          final IPath relativePath = targetFolder.makeRelativeTo(targetFilePath);
          // Collect the contents of the file
          final var sb = new StringBuilder();
          BufferedReader reader = null;
          try {
            // FileReader uses the platform default charset. Each line is HTML-escaped and rejoined
            // with '\n', so original line endings are normalized.
            reader = new BufferedReader(new FileReader(f));
            String line = null;
            while ((line = reader.readLine()) != null) {
              sb.append(StringEscapeUtils.escapeHtml(line)).append('\n');
            }
          } catch (IOException eio) {
            logger.accept("ERROR: Can't write code file '" + p.toOSString() + "'!");
            return false;
          } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(reader);
          }
          // make the writing
          final String final_html = codeHtml.replace("#title#", p.lastSegment())
              .replace("#css#", relativePath.append("css/code.css").toOSString())
              .replace("#js#", relativePath.append("js/code.js").toOSString())
              .replace("#content#", sb.toString());
          final File targetFile = targetFilePath.toFile();
          // Creates the mirrored directories before writing, since Files.write does not create
          // parents; the mkdirs result is ignored, and a failure shows up as a write error.
          targetFile.getParentFile().mkdirs();
          if (!writeFile(targetFile, final_html, logger)) {
            return false;
          }
        }
        monitor.worked(1);
      }
    } finally {
      monitor.done();
    }
    return true;
  }

  /**
   * Appends the {@code VerissimoReport.loading()} call to the given buffer.
   */
  public static void appendLoadingCall(final StringBuilder b) {
    // data0.js and each hit chunk end with this call, once their data has been added.
    b.append('\n').append("VerissimoReport.loading();");
  }

  public static void wrapHitsConcat(final StringBuilder b) {
    // Produces "VerissimoData.hits = VerissimoData.hits.concat([\n" + rows + "]);\n", which needs
    // VerissimoData from data0.js to be defined first.
    b.insert(0, "VerissimoData.hits = VerissimoData.hits.concat([\n").append("]);\n");
  }

  /**
   * Removes one trailing separator: either a final ',' or the ',' of a final ",\n", keeping the
   * newline. "1,2," becomes "1,2"; "[a],\n" becomes "[a]\n"; "[" and an empty builder are left
   * unchanged. Only one comma is removed per call.
   */
  public static void removeTrailingComma(final StringBuilder report) {
    final var commaPos = report.length() - 1;
    if (commaPos >= 0 && report.charAt(commaPos) == ',') {
      report.deleteCharAt(commaPos);
    } else if (commaPos >= 1 && report.charAt(commaPos) == '\n' && report.charAt(commaPos - 1) == ',') {
      // delete(commaPos - 1, commaPos) removes just the comma, which sits before the newline.
      report.delete(commaPos - 1, commaPos);
    }
  }

  /**
   * Wraps JavaScript-escaped text in single quotes, so it's becomes 'it\'s'. Embedded quotes,
   * backslashes and line breaks are escaped, so the value cannot end the JS string early.
   */
  public static String quoteJs(String str) {
    return new StringBuilder()
        .append('\'')
        .append(StringEscapeUtils.escapeJavaScript(str))
        .append('\'')
        .toString();
  }

  /**
   * Escapes the rule name with the project's XML escaping before it is quoted for JS.
   */
  private static String formatText(String val) {
    return DVTStringUtil.escapeXml(val, false);
  }
  public static boolean writeFile(File file, String contents, Consumer<String> logger) {
    try {
      // Encodes with the platform default charset and creates or truncates the file; parent
      // directories must exist. An IOException is logged and turned into false.
      Files.write(file.toPath(), contents.getBytes());
      return true;
    } catch (IOException eio) {
      logger.accept("ERROR: Can't write report file '" + file.getAbsolutePath() + "'!");
      return false;
    }
  }

  public static String readFile(File file, Consumer<String> logger) {
    try {
      // Decodes with the platform default charset, matching writeFile. On failure it logs and
      // returns null, which callers treat as an abort.
      return new String(Files.readAllBytes(file.toPath()));
    } catch (IOException eio) {
      logger.accept("ERROR: Can't read report file '" + file.getAbsolutePath() + "'!");
      return null;
    }
  }

  /**
   * Returns a path's dense index, assigning the current map size on first sight. On an empty map
   * "a.sv" gets 0, "b.sv" gets 1, and "a.sv" again returns 0. Names are compared as IPath values,
   * so strings that normalize to the same path share an index.
   */
  public static int indexOfFile(Map<IPath, Integer> fileIndicesMap, String file) {
    var path = Path.fromOSString(file);
    var pos = fileIndicesMap.get(path);
    if (pos == null) {
      pos = fileIndicesMap.size();
      fileIndicesMap.put(path, pos);
    }
    return pos;
  }
}
