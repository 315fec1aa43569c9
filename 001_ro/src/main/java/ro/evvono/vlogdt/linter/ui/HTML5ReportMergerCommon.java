package ro.evvono.vlogdt.linter.ui;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.Patch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.json.JSONException;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.PathMapper;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.LicenseUnavailableException;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMComplianceHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RReport;

/**
 * Common code for merging, diffing and comparing reports
 *
 */
public abstract class HTML5ReportMergerCommon {
  
  /**
   * Shared static state for the link numbering. Each merge or diff sets it to the first report's
   * count, raises it as links from the second report are appended, stores it as the result's count
   * and then resets it to 0. Two such calls must therefore never overlap.
   */
  public static int linkCounter = 0;

  /**
   * This is the common code of merge reports command
   * 
   * @param locations The report locations
   * @param outputLocation The output report location
   * @param arguments The arguments
   * @return The merge report
   */
  public static RReport mergeReports(List<String> locations, String outputLocation, List<String> arguments) {
    String outputFolder;

    // Creates the report files and finds the canonical output path
    File[] reportFiles = VerissimoReportWriter.reportFiles(outputLocation, null, arguments);
    // reportFiles[0] is the output location. Its canonical form is compared with the inputs below
    // to refuse writing into one of them.
    outputFolder = resolveLocation(reportFiles[0].getAbsolutePath());

    // Resolve all paths to canonical form and verify readability
    Set<String> reportFolders = new LinkedHashSet<>();
    // Locations are resolved first and then collected in a LinkedHashSet, so two spellings of the
    // same folder count once and input order is kept.
    for (String location : locations) {
      location = resolveLocation(location);
      if (location == null) {
        return null;
      }
      reportFolders.add(location);
    }

    // Write the arguments file
    File argsFile = reportFiles[3];
    // The arguments file is written before validation, so it is present even when the merge fails
    // afterwards.
    if (argsFile != null) {
      StringBuilder argsString = new StringBuilder();
      for (String arg : arguments) {
        argsString.append(arg).append("\n");
      }
      VerissimoReportWriter.writeFile(argsFile, argsString.toString(), HTML5ReportGenerator::logError);
    }

    // Fail if the output location is one of the merged reports
    if (reportFolders.contains(outputFolder)) {
      DVTLogger.INSTANCE.logError("ERROR: Output report location '" + outputLocation
          + "' overlaps with the location of merged reports.");
      return null;
    }
    
    // Verify the number of folders
    if (reportFolders.size() < 2) {
      DVTLogger.INSTANCE.logError(
          "ERROR: At least two valid report locations must be used with -merge argument.");
      return null;
    }

    // Read the reports and verify them
    List<RReport> reports = new ArrayList<>();
    for (String location : reportFolders) {
      try {
        RReport report = VerissimoReportReader.readReport(location);
        reports.add(report);

        if(report.getInfo().isSkipped()) {
          DVTLogger.INSTANCE.logError("ERROR: Report '" + location
              + "' is the result of a compare operation and cannot be merged with another report.");
          return null;
        }
      } catch (IOException | JSONException e) {
        DVTLogger.INSTANCE.logError("ERROR: No valid report found in location '" + location + "'."
            + e.getMessage());
        return null;
      }
    }

    // Verify the number of reports
    if (reports.size() < 2) {
      DVTLogger.INSTANCE.logError(
          "ERROR: At least two valid report locations must be used with -merge argument.");
      return null;
    }

    // Merge the reports together
    RReport mergedReport = reports.get(0);
    // The merge folds left: each report is merged into the result of the earlier ones.
    for (int i = 1; i < reports.size(); i++) {
      try {
        mergedReport = mergeReportPair(mergedReport, reports.get(i), false);
      } catch (LicenseUnavailableException e) {
        DVTLogger.INSTANCE.logError("ERROR: No available license.");
        return null;
      }
    }

    return mergedReport;
  }

  /**
   * This is the common code of diff reports command
   * 
   * @param locations The report locations
   * @param outputLocation The output report location
   * @param arguments The arguments
   * @param pathFilters The path filters
   * @param pathPairs The specified path pairs
   * @param skipHitIdCheck The flag passed to the report differ
   * @return The diff report
   */
  public static RReport diffReports(List<String> locations, String outputLocation, List<String> arguments,
      List<String> pathFilters, PathMapper.Result pathPairs, boolean skipHitIdCheck) {
    String outputAbsolutePath;
    String outputDirectory;

    // Create the report files and find the canonical output path
    File[] reportFiles = VerissimoReportWriter.reportFiles(outputLocation, null, arguments);
    outputAbsolutePath = reportFiles[0].getAbsolutePath();
    outputDirectory = resolveLocation(outputAbsolutePath);

    // Resolve all paths to their canonical versions
    Set<String> reportFolders = new LinkedHashSet<>();
    for (String location : locations) {
      location = resolveLocation(location);
      if (location == null) {
        return null;
      }
      reportFolders.add(location);
    }

    // Write the arguments file
    File argsFile = reportFiles[3];
    if (argsFile != null) {
      StringBuilder argsString = new StringBuilder();
      for (String arg : arguments) {
        argsString.append(arg).append("\n");
      }
      VerissimoReportWriter.writeFile(argsFile, argsString.toString(), HTML5ReportGenerator::logError);
    }

    // Check if the output folder is also a folder that needs diffing
    if (reportFolders.contains(outputDirectory)) {
      DVTLogger.INSTANCE.logError("ERROR: Output report location '" + outputLocation
          + "' overlaps with the location of diff reports.");
      return null;
    }

    // Read the reports and verify them
    List<RReport> reports = new ArrayList<>();
    for (String location : reportFolders) {
      try {
        // Diffing needs each report's code folder, because patches are computed from the html
        // source pages.
        File root = new File(location, "code");
        if (!root.exists() || !root.isDirectory()) {
          DVTLogger.INSTANCE.logError(
              "ERROR: No valid code folder found in location '" + location + "'. " +
                  "Use -include_html_code when generating the reports that you want to diff.");
          return null;
        }

        RReport report = VerissimoReportReader.readReport(location);
        if(report.getInfo().isSkipped()) {
          DVTLogger.INSTANCE.logError("ERROR: Report '" + location
              + "' is the result of a compare operation and cannot be diffed with another report.");
          return null;
        }
        reports.add(report);
      } catch (IOException | JSONException e) {
        DVTLogger.INSTANCE.logError("ERROR: No valid report found in location '" + location + "'."
            + e.getMessage());
        return null;
      }
    }

    // Perform the diff of the reports
    RReport diffReport = reports.get(0);
    for (int i = 1; i < reports.size(); i++) {
      RReport nextReport = reports.get(i);

      // Map the paths between the reports unless path pairs were specified
      if (pathPairs == null) {
        // The mapping is computed once from the first pair and then reused for every later pair.
        // Given path pairs are never recomputed.
        pathPairs = PathMapper.mapPaths(diffReport.getTags(), nextReport.getTags(), pathFilters);
      }

      try {
        diffReport = differReports(diffReport, nextReport, pathPairs, skipHitIdCheck);
      } catch (LicenseUnavailableException e) {
        DVTLogger.INSTANCE.logError("ERROR: No available license.");
        return null;
      }
    }

    return diffReport;
  }


  /**
   * This is the common code of applyBaseline
   * 
   * @param project The project
   * @param baseline The baseline path
   */
  public static void applyBaseline(OVMProject project, String baseline) {
    if (baseline == null || baseline.isEmpty()) {
      return;
    }

    // Get all the hits from the project
    List<OVMComplianceCheckHit> hits = new ArrayList<>();
    for (OVMComplianceCheck check : project.getChecks()) {
      hits.addAll(check.getVisibleHits());
    }

    // Filter them using the baseline information
    hits = filterBaselineHits(hits, baseline);
    if (hits == null) {
      return;
    }

    // Initialize a map for grouping the hits that are part of the same check
    Map<OVMComplianceCheck, List<OVMComplianceCheckHit>> map = new HashMap<>();
    if (hits != null) {
      for (OVMComplianceCheckHit hit : hits) {
        map.putIfAbsent(hit.getCheck(), new ArrayList<>());
        map.get(hit.getCheck()).add(hit);
      }
    }

    // Clear the check hits and register the filtered hits
    project.getChecks().forEach(OVMComplianceCheck::clearHits);
    for (Entry<OVMComplianceCheck, List<OVMComplianceCheckHit>> entry : map.entrySet()) {
      for (OVMComplianceCheckHit hit : entry.getValue()) {
        entry.getKey().addHit(hit, CheckStatus.ERROR);
      }
    }
  }
  
  /**
   * Read a report and handle any errors
   * 
   * @param location The location of the report
   * @return The report, if successful
   */
  public static RReport readReport(String location) {
    location = resolveLocation(location);
    if (location == null) {
      return null;
    }

    try {
      return VerissimoReportReader.readReport(location);
    } catch (IOException | JSONException e) {
      DVTLogger.INSTANCE.logError(
          "ERROR: No valid report found in location '" + location + "'." + e.getMessage());
      return null;
    }
  }
  
  /**
   * Resolve a location path to its canonical value and check its readability
   * 
   * @param location The location path
   * @return The canonical path, or null if is not readable
   */
  public static String resolveLocation(String location) {
    File file;
    String path = null;
    try {
      file = new File(location);
      // Returns null, after logging, when the path is unreadable or cannot be made canonical.
      if (!file.canRead()) {
        DVTLogger.INSTANCE.logError("ERROR: '" + location + "' is not readable.");
        return null;
      }
      path = file.getCanonicalPath();
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError("ERROR: '" + location + "' is not readable.");
    }
    return path;
  }
  
  /**
   * This will merge the second report in the first report
   * 
   * @param report1 The first report
   * @param report2 The second report
   * @param isReport2SourceFolderProvided The keep status flag of the merge
   * @return The merged report of the 2 parameters
   */
  public static RReport mergeReportPair(RReport report1, RReport report2, boolean isReport2SourceFolderProvided) throws LicenseUnavailableException {
    // Map the paths between the first two reports
    PathMapper.Result result = PathMapper.mapPaths(report1.getHashKeys(), report2.getHashKeys(), null);
    return mergeReportPairWithMapper(report1, report2, isReport2SourceFolderProvided, result);
  }

  /**
   * Merge two reports together, using a pre-mapped hash key alignment.
   *
   * @param report1 is assumed to be the base report to which the second is merged.
   * @param report2 the report merged into the first one.
   * @param keepStatus true to keep the hashes of the first report and replace the hits of common checks instead of pairing them
   * @param pathPairs the result structure of the path pairs which are going to be matched
   *
   * @return a new report showing the merged information from the given reports.
   */
  public static RReport mergeReportPairWithMapper(RReport report1, RReport report2, boolean keepStatus, PathMapper.Result pathPairs) throws LicenseUnavailableException {
    // Start the link counter from the count of the first report
    linkCounter = report1.getCount();

    // Initialize the data
    RReport mergedReport = new RReport();
    List<AnnotationResults.AnnotationInfo> annotationNames1 = report1.getAnnotations();
    List<AnnotationResults.AnnotationInfo> annotationNames2 = report2.getAnnotations();
    List<Set<String>> annotationValues1 = report1.getAnnotationValues();
    List<Set<String>> annotationValues2 = report2.getAnnotationValues();
    Map<Integer, Integer> processedValues2 = new HashMap<>();

    // Get a copy of the annotations
    List<AnnotationResults.AnnotationInfo> annotationNames3 = new LinkedList<>(annotationNames1);

    // Check if report 2 provides more values to the annotations of report1 and merge them
    for(int i = 0; i < annotationNames2.size(); i++) {
      Set<Integer> annotationValuesSet = annotationNames2.get(i).getLocations();
      int index = annotationNames3.indexOf(annotationNames2.get(i));
      if (index != -1) {
        // A match is found through indexOf, so it depends on AnnotationInfo equality and not on
        // identity.
        annotationNames3.get(index).getLocations().addAll(annotationValuesSet);
        // processedValues2 maps each annotation index of report2 to its index in the merged list.
        // For example, names1 [A, B] and names2 [B, C] give {0→1, 1→2} and a merged list [A, B,
        // C].
        processedValues2.put(i, index);
      }
      else {
        processedValues2.put(i, annotationNames3.size());
        annotationNames3.add((annotationNames2.get(i)));
      }
    }

    // Place the annotations info into the merged report
    mergedReport.setAnnotations(annotationNames3);

    // Get the paths of all the annotations from the two reports
    Map<String, Set<String>> paths1 = zipAnnotationPaths(
            annotationNames1, annotationValues1);
    Map<String, Set<String>> paths2 = zipAnnotationPaths(
            annotationNames2, annotationValues2);

    // Merge the paths of the two reports into a common map
    Map<String, Set<String>> pathsMerged = new LinkedHashMap<>(paths1);
    for (Entry<String, Set<String>> entry : paths2.entrySet()) {
      String path = entry.getKey();
      Set<String> values = entry.getValue();
      if (pathsMerged.containsKey(path)) {
        pathsMerged.get(path).addAll(values);
      }
      else {
        pathsMerged.put(path, values);
      }
    }

    // Initialize the paths where we will place all the transformed hits later
    Map<String, Set<String>> pathsMergedOut = new LinkedHashMap<>(pathsMerged);
    // Same keys and order as pathsMerged, but each with an empty set. replaceHitPaths reuses this
    // map as a scratch buffer, so every hit's message groups come out in merged-path order.
    pathsMergedOut.replaceAll((k, v) -> new LinkedHashSet<>());

    // Initialize a list where we will place the values of the merged paths
    List<Set<String>> resultAnnotationValuesNew = new ArrayList<>();

    // Prepare the paths that are being used in the merged report
    for (Entry<String, Set<String>> entry : pathsMerged.entrySet()) {
      resultAnnotationValuesNew.add(entry.getValue());
    }

    // Add the paths of values into the merged report
    mergedReport.setAnnotationValues(resultAnnotationValuesNew);

    // Merge reports info
    RInfo info1 = report1.getInfo();
    RInfo info2 = report2.getInfo();

    // info1 is changed in place and reused as the merged info. Numeric fields are summed, summary
    // takes report2's name, details keep report1's old name, and the name becomes a fresh UUID.
    info1.setComplete(info1.isComplete() || info2.isComplete());
    info1.getWarnings().addAll(info2.getWarnings());
    info1.setExitCode(info1.getExitCode() + info2.getExitCode());
    info1.setStartTime(info1.getStartTime() + info2.getStartTime());
    info1.setEndTime(info1.getEndTime() + info2.getEndTime());
    info1.setDuration(info1.getDuration() + info2.getDuration());
    info1.setSummary(info2.getName());
    info1.setDetails(info1.getName());
    info1.setName(UUID.randomUUID().toString());
    info1.setRuleSet("");

    mergedReport.setInfo(info1);

    Set<String> tagsRaw1 = report1.getTags();
    Set<String> tagsRaw2 = report2.getTags();
    Set<String> tags = new LinkedHashSet<>();

    tags.addAll(tagsRaw1);


    for(String tag: tagsRaw2) {
      // Report2 tags keep their own name when unmapped, or else take report1's mapped path.
      // Because tags is a set, a mapped tag that report1 already has is not added twice.
      if(pathPairs.isUnmappedB(tag)) { // Add all new tags from 2nd report
        tags.add(tag);
      }
      else if(pathPairs.getMappedA(tag) != null) {
        tags.add(pathPairs.getMappedA(tag));
      }
      else if(tag != null) {
        tags.add(tag);
      }
    }

    List<String> mergedTags = new ArrayList<>(tags);
    // Tags for report 2
    List<String> filteredTagsRaw2 = new ArrayList<>(tagsRaw2);

    mergedReport.setTags(tags);

    /*
     * tagsRaw1 - Tags of base report(first report)
     * tagsRaw2 - Tags of second report
     * tags     - All tags without any duplicate
     */

    // Merge Rule labels of both reports
    List<RuleLabel> ruleLabels1 = report1.getRuleLabels();
    List<RuleLabel> ruleLabels2 = report2.getRuleLabels();
    Set<RuleLabel> resultRuleLabels = new LinkedHashSet<>();

    resultRuleLabels.addAll(ruleLabels1);
    resultRuleLabels.addAll(ruleLabels2);
    mergedReport.setRuleLabels(new ArrayList<>(resultRuleLabels));

    // Set Report Name, Report Version & Ruleset of merged project
    mergedReport.setName(report1.getName());
    mergedReport.setVersion(report1.getVersion());
    mergedReport.setRulesetKind(report1.getRulesetKind());
    mergedReport.setSource(report1.getSource());

    // Create the list of categories and checks for both reports
    List<RCategory> categories1 = report1.getCategories();
    List<RCategory> categories2 = report2.getCategories();
    Map<RCategory, Set<RCheck>> mergedCategories = null;

    // Prepare the hits of the first report
    for (RCategory category1 : categories1) {
      diffCategory(category1, pathsMergedOut, report1, report1);
    }

    // Create a map from the first report of categories to linked sets of checks
    mergedCategories = categories1.stream()
        .collect(Collectors.toMap(RCategory::self, RCategory::getChecks, (x,y)->x, LinkedHashMap::new));

    // Aggregate the categories and checks of the second report into the map of the first report
    for (RCategory key2 : categories2) {
      // Case when the category appears in both reports
      if (mergedCategories.containsKey(key2)) {
        // Get the checks of this category
        Set<RCheck> values1 = mergedCategories.get(key2);
        Set<RCheck> values2 = key2.getChecks();

        // Add the durations of the 2nd report to the checks that appear in both reports
        for (RCheck value2 : values2) {
          if (!values1.contains(value2)) {
            continue;
          }
          for (RCheck value1 : values1) {
            if (value1.equals(value2)) {
              value1.setDuration(value1.getDuration() + value2.getDuration());
              break;
            }
          }
        }

        // Collect the checks and their corresponding hits to a map
        Map<RCheck, Set<RHit>> map = values1.stream()
                .collect(Collectors.toMap(RCheck::self, RCheck::getHits, (x,y)->x, LinkedHashMap::new));

        Map<String, Set<String>> paths;
        // Go through each check
        for(RCheck check2 : values2) {
          // License check
          if (!DVTSplashMLT.INSTANCE.tryCheckOut(new String[]{"F73765F6C696E74"})) {
            throw new LicenseUnavailableException();
          }
          // Add the checks from report 2 that do not exists in report 1
          if(!map.containsKey(check2)) {
            diffCheck(check2, pathsMergedOut, report1, report2);
            map.put(check2, check2.getHits());
            continue;
          }

          Set<RHit> hits1 = map.get(check2);
          Set<RHit> hits2 = check2.getHits();

          // Group the hits of report 2 by rule id
          Map<Integer, List<RHit>> hits1Map = (Map) hits2.stream()
              .collect(Collectors.groupingBy(
                  cl -> cl.getRuleId(),
                  Collectors.mapping(cl -> cl.self(),
                      Collectors.toList())));

          Set<RHit> hits1ModifiedUncommon = new LinkedHashSet<>();
          Set<RHit> hits1remove = new LinkedHashSet<>();
          // This is reset after every report1 hit, so each hit decides on its own whether it was
          // paired.
          boolean alreadyMergedPair = false;
          for(RHit mainHit: hits1) {
            List<RHit> paths2Local = hits1Map.get(mainHit.getRuleId());
            // With keepStatus, pairing is skipped: every report1 hit is only re-pathed, and the
            // check's hits are replaced further down instead of combined.
            if(!keepStatus && paths2Local != null) {
              // Search for the same item in list
              for (RHit item : paths2Local) {
                if (mainHit.equals(item)) {
                  //Merge them into one hit
                  Map<Integer, String> mergedMap = report1.getLineMessages();
                  // Link the hit code from this report
                  for (Integer code : mainHit.getIndexes()) {
                    if (!mergedMap.containsKey(code)) {
                      mergedMap.put(code, report1.getDescription() + "/code/" + code);
                    }
                  }
                  // Merge the hit paths
                  mergeHitPaths(pathsMergedOut, report1, report2, mainHit, item);

                  // Link the other hit code. The second hit's code links take the slots just after
                  // the last slot used.
                  linkHitCodeFromOther(item, report1, report2);

                  // Remember the merged hit of report 2
                  alreadyMergedPair = true;
                  hits1ModifiedUncommon.add(item);
                  break;
                }
              }
            }
            if(!alreadyMergedPair) {
              // Get the paths of the current check of report1
              paths = collectHitPaths(mainHit, report1);

              // Replace the paths of the main hit
              replaceHitPaths(pathsMergedOut, report1, mainHit, paths);

              Map<Integer, String> lineMessageMap = report1.getLineMessages();
              for (Integer code : mainHit.getIndexes()) {
                if(!lineMessageMap.containsKey(code)) {
                  lineMessageMap.put(code, report1.getDescription() == null ? "" : report1.getDescription() + "/code/" + code);
                }
              }
            }
            alreadyMergedPair = false;
            hits1remove.add(mainHit);
            // Removing the paired report2 hits here leaves hits2 holding only the hits that exist
            // in report2 alone. The loop below appends those hits.
            hits2.removeAll(hits1ModifiedUncommon);
          }

          for (RHit hit: hits2) {
            // Get the paths of the current check of report2
            paths = collectHitPaths(hit, report2);

            // Replace the paths of the current check
            replaceHitPaths(pathsMergedOut, report2, hit, paths);

            // Link the hit code from the other report. Same slot scheme as above: the slots start
            // right after the last slot used. offsetHitLinks below then rewrites the hit's own
            // indexes to these slots.
            int base = linkCounter;
            linkHitCodeFromOther(hit, report1, report2);
            offsetHitLinks(hit, base);

            for (RHit.MacroPathWrapper macroPaths : hit.getMacroPaths()) {
              String macroTag2 = filteredTagsRaw2.get(macroPaths.getOffset());
              int position = mergedTags.indexOf(macroTag2);
              // If the raw tag is missing from the merged tags, its mapped report1 path is tried.
              // If neither is found, the offset falls back to 0.
              if (position == -1 && !pathPairs.isUnmappedB(macroTag2)) {
                position = mergedTags.indexOf(pathPairs.getMappedA(macroTag2));
              }
              macroPaths.setOffset(position == -1 ? 0 : position);
            }
            for(RHit.DetailsLinkWrapper links: hit.getDetailsLinks()) {
              String linkTag = filteredTagsRaw2.get(links.getColumn());
              int position = mergedTags.indexOf(linkTag);
              if (position == -1 && !pathPairs.isUnmappedB(linkTag)) {
                position = mergedTags.indexOf(pathPairs.getMappedA(linkTag));
              }
              links.setColumn(position == -1 ? 0 : position);
            }
          }

          // Update the map of hits belonging to the check
          hits1remove.addAll(hits2);
          // With keepStatus, the check's old hit set is emptied first, so it ends up as exactly
          // the re-pathed report1 hits plus the unpaired report2 hits.
          if(keepStatus) {
            map.get(check2).clear();
          }
          map.get(check2).addAll(hits1remove);

          // Initialize the index groups for the hits of the check
          for (RHit hit : hits1remove) {
            // The index groups are sized to the rebuilt message groups, so that setIndexValue can
            // fill them in the numbering pass.
            hit.initIndexGroups(hit.getMessageGroups().size());
          }
        }

        Set<RCheck> finalCheck = new LinkedHashSet<>();
        // Convert map back to set of checks
        for(Entry<RCheck, Set<RHit>> entry: map.entrySet()) {
          RCheck traceCheck = entry.getKey();
          traceCheck.setHits(entry.getValue());
          finalCheck.add(traceCheck);
        }
        mergedCategories.put(key2, finalCheck);
      }
      // Case when the category appears only in the second report
      else {
        diffCategory(key2, pathsMergedOut, report1, report2);
        mergedCategories.put(key2, key2.getChecks());
      }
    }

    // Add the hash keys of the second report
    Set<String> hashKeys = report1.getHashKeys();
    for (String key : report2.getHashKeys()) {
      if (pathPairs.isUnmappedB(key)) {
        hashKeys.add(key);
        continue;
      }
      // A mapped report2 key is stored under its report1 path, so that the same file appears once.
      hashKeys.add(pathPairs.getMappedA(key));
    }

    // Set the hashes of the merged report, kept from the first report only when keeping statuses
    for (String str : hashKeys) {
      String hash = null;
      // Hashes are copied from report1 only when keepStatus is set. Otherwise every path,
      // including the mapped report2 paths, gets an empty hash.
      if (keepStatus) {
        hash = report1.getHashes().get(str);
      }
      if (hash == null) {
        hash = "";
      }
      mergedReport.putHashValue(str, hash);
    }

    // Set Hits by key
    LinkedHashMap<String, Set<RCheck>> mergedKeyMap = report1.getChecksByKey();

    //Merge two maps
    report2.getChecksByKey().forEach((key,value) -> {
      Set<RCheck> list = mergedKeyMap.get(key);
      if(list == null) {
        list = new LinkedHashSet<>(value);
      }
      else {
        list.addAll(value);
      }
      mergedKeyMap.put(key, list);
    });

    // Merge of two maps ends
    mergedReport.setChecksByKey(mergedKeyMap);
    mergedReport.setPreWaivers(report1.getPreWaivers());
    mergedReport.setWaivers(report1.getWaivers());
    // checkSerial and lineNumber run across all categories, while serial counts categories. A
    // hit's line number therefore equals its check's serial, and its index is its global position.
    int checkSerial = 0;
    int lineNumber = 0;
    int serial = 0;
    Set<String> tagSet = mergedReport.getTags();
    List<String> tagList = new ArrayList<>(tagSet);

    for (Entry<RCategory, Set<RCheck>> entry : mergedCategories.entrySet()) {
      RCategory traceCategory = entry.getKey();
      Set<RCheck> checks = entry.getValue();
      RCategory tmpCategory = new RCategory(traceCategory.getName(), traceCategory.getDescription(), traceCategory.getLabel(), serial);

      for (RCheck traceCheck : checks) {
        traceCheck.setSerial(checkSerial);
        tmpCategory.addCheck(traceCheck);
        for (RHit traceHit : traceCheck.getHits()) {
          traceHit.setLineNumber(checkSerial);
          traceHit.setIndex(lineNumber);

          int groupIndex = -1;
          for (List<String> group : traceHit.getMessageGroups()) {
            groupIndex++;
            int idx = -1; // Index zero
            for(String cl: group) {
              idx++;
              // Each group value is stored as its position in the merged annotation values of the
              // same group, or -1 when it is absent.
              traceHit.setIndexValue(groupIndex, idx,
                  new ArrayList<String>(resultAnnotationValuesNew.get(groupIndex)).indexOf(cl));
            }
          }
          // A report2 message that is neither unmapped nor already a merged tag is looked up
          // through its report1 path.
          if(!pathPairs.isUnmappedB(traceHit.getMessage()) && tagList.indexOf(traceHit.getMessage()) == -1) {
            traceHit.setColumn(tagList.indexOf(pathPairs.getMappedA(traceHit.getMessage())));
          }
          else {
            traceHit.setColumn(tagList.indexOf(traceHit.getMessage()));
          }
          mergedReport.addHit(traceHit);
          lineNumber++;

        }
        traceCheck.setLine(serial);
        mergedReport.addCheck(traceCheck);
        checkSerial++;
      }
      mergedReport.addCategory(tmpCategory);
      serial++;
    }
    // Set the sources
    mergedReport.setLineMessages(report1.getLineMessages());

    // Remapping annotation tags with merged annotation positions
    remapAnnotationTags(mergedReport, report1, report2, processedValues2);

    // The count becomes the highest slot written during this merge, or report1's count if no slot
    // was added.
    mergedReport.setCount(linkCounter);

    // Returning linkcounter to 0
    linkCounter = 0;

    return mergedReport;
  }

  /**
   * This will remap the annotations
   *
   * @param mergedReport The current merged report
   * @param originalReport The first report
   * @param modificationReport The second report
   * @param processedValues2 The map of annotations position
   */
  public static void remapAnnotationTags(RReport mergedReport, RReport originalReport, RReport modificationReport, Map<Integer, Integer> processedValues2) {
    // Count the tag annotations of the merged report
    int size = (int) mergedReport.getAnnotations().stream().filter(a -> a.getType() == AnnotationType.TAG.ordinal()).count();
    for(RCheck traceCheck : mergedReport.getChecks()) {
      // First sync with the merged report
      if (traceCheck.getTagValues().isEmpty() && !traceCheck.getIndexLists().isEmpty()) {
        // Iterate all tags
        for (int i = 0; i < traceCheck.getIndexLists().size(); i++) {
          if (originalReport.getAnnotationValues().size() <= i) {
            break;
          }
          int tagValue = 0;
          for (String tagObject : originalReport.getAnnotationValues().get(i)) {
            // Search if this tag is in the list
            if (traceCheck.getIndexLists().get(i).contains(tagValue++)) {
              while (traceCheck.getTagValues().size() <= i) {
                traceCheck.getTagValues().add(new ArrayList<>());
              }
              traceCheck.getTagValues().get(i).add(tagObject);
            }
          }
        }
      }

      int position = modificationReport.getChecks().indexOf(traceCheck);
      if (position != -1) {
        RCheck thatCheck = modificationReport.getChecks().get(position);
        // If this check is removed, then copy all tags from the modification report to the merged one
        if(traceCheck.getTags().contains("Removed Checks")) {
          // Create empty array of tags
          List<List<String>> tagValues = new ArrayList<>(mergedReport.getAnnotationValues().size());
          for (int a = 0; a < mergedReport.getAnnotationValues().size(); a++) {
            tagValues.add(new ArrayList<>());
          }
          if (thatCheck.getTagValues() != null && !thatCheck.getTagValues().isEmpty()) {
            // Check what is the mapping from original report position to merged report position
            for (Entry<Integer, Integer> entry : processedValues2.entrySet()) {
              // For removed checks, each tag list of report2 is moved to its merged annotation
              // position using processedValues2.
              tagValues.get(entry.getValue()).addAll(thatCheck.getTagValues().get(entry.getKey()));
            }
          }
          traceCheck.setTagValues(tagValues);
        }
        // Copy tagValues from modification report to merged report
        // If the check have tags
        if (thatCheck.getTagValues() != null && !thatCheck.getTagValues().isEmpty()) {
          int index = 0;
          for (int t = 0; t < modificationReport.getAnnotations().size(); t++) {
            if (modificationReport.getAnnotations().get(t).getType() != AnnotationType.TAG.ordinal()) {
              continue;
            }
            // Annotations that have no merged position are skipped.
            Integer mapping = processedValues2.get(t);
            if(mapping == null) {
              continue;
            }

            // The merged annotation index is converted to its position among TAG annotations only,
            // because tag values are stored per TAG annotation.
            int mappedPathPosition = findTagIndex(mapping, mergedReport);

            if (traceCheck.getTagValues().size() > mappedPathPosition) {
              for (String tagObject : thatCheck.getTagValues().get(index)) {
                if (!traceCheck.getTagValues().get(mappedPathPosition).contains(tagObject)) {
                  traceCheck.getTagValues().get(mappedPathPosition).add(tagObject);
                }
              }
            } else {
              traceCheck.getTagValues().add(thatCheck.getTagValues().get(index));
            }
            index++;
          }
        }
      }
      // Pad the tag values up to the number of tag annotations
      if (traceCheck.getTagValues().size() < size) {
        int minus = size - traceCheck.getTagValues().size();
        for (int i = 0; i < minus; i++) {
          List<String> list = new ArrayList<>();
          traceCheck.addTagValues(list);
        }
      }

      // Create tagList indexes
      traceCheck.initIndexLists(traceCheck.getTagValues().size());
      int index = 0;
      for (int tenant = 0; tenant < mergedReport.getAnnotations().size(); tenant++) {
        if (mergedReport.getAnnotations().get(tenant).getType() != AnnotationType.TAG.ordinal()) {
          continue;
        }

        // index is the position among TAG annotations, while tenant is the index in all
        // annotations. The value is searched in the tenant's annotation values.
        if (traceCheck.getTagValues().size() > index) {
          // Get tag values
          for (int v = 0; v < traceCheck.getTagValues().get(index).size(); v++) {
            int count = -1;
            int finalIndex = -1;
            for (String val : mergedReport.getAnnotationValues().get(tenant)) {
              count++;
              if (val.equals(traceCheck.getTagValues().get(index).get(v))) // Get current index
              {
                finalIndex = count;
                break;
              }
            }
            if (finalIndex != -1) // The value was found in the merged annotation values
            {
              traceCheck.getIndexLists().get(index).add(finalIndex);
            }
          }
          index++;
        }
      }
    }
  }

  /**
   * This will have the position of an annotation
   *
   * @param i The index of the annotation
   * @param mergedReport The merged report
   * @return The position of the annotation
   */
  public static int findTagIndex(int i, RReport mergedReport) {
    // This counts only the TAG annotations before index i. For example, types [TAG, other, TAG]
    // with i = 2 give 1. It returns -1 when index i is not a TAG annotation, or is out of range.
    int index = 0;
    for (int t = 0; t < mergedReport.getAnnotations().size(); t++) {
      if (mergedReport.getAnnotations().get(t).getType() != AnnotationType.TAG.ordinal()) {
        continue;
      }
      if (i == t) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * Link the hit code from this report
   *
   * @param hit The hit to analyze
   * @param report1 The current report
   */
  public static void linkHitCode(RHit hit, RReport report1) {
    Map<Integer, String> lineMessageMap = report1.getLineMessages();
    for (Integer code : hit.getIndexes()) {
      // Only key 0 is written, and only if it is absent, so the first hit seen sets the single
      // entry. Later hits and later codes leave it unchanged.
      if (!lineMessageMap.containsKey(0)) {
        lineMessageMap.put(0,
            report1.getDescription() == null ? "" : report1.getDescription() + "/code/" + code);
      }
    }
  }

  /**
   * Link the hit code from the second report
   *
   * @param hit The hit to analyze
   * @param report1 The first report
   * @param report2 The second report
   */
  public static void linkHitCodeFromOther(RHit hit, RReport report1, RReport report2) {
    Map<Integer, String> lineMessageMap = report1.getLineMessages();
    // Slots are numbered from linkCounter plus 1, one per link. For example, linkCounter 10 and
    // three links fill 11, 12 and 13, and linkCounter becomes 13.
    for (Integer code : hit.getIndexes()) {
      lineMessageMap.put(linkCounter + 1, report2.getDescription() + "/code/" + code);
      linkCounter++;
    }
  }


  /**
   * This will diff the checks of a report
   *
   * @param traceCategory The category to analyze
   * @param paths1 The merged paths
   * @param report1 The first report
   * @param report2 The second report
   */
  public static void diffCategory(RCategory traceCategory, Map<String, Set<String>> paths1, RReport report1, RReport report2) {
    for (RCheck traceCheck : traceCategory.getChecks()) {
      diffCheck(traceCheck, paths1, report1, report2);
    }
  }

  /**
   * This will diff the hits of a check
   *
   * @param traceCheck The checks to analyze
   * @param paths1 The merged paths
   * @param report1 The first report
   * @param report2 The second report
   */
  public static void diffCheck(RCheck traceCheck, Map<String, Set<String>> paths1, RReport report1, RReport report2) {
    for (RHit traceHit : traceCheck.getHits()) {
      // Remap hits
      Map<String, Set<String>> paths = collectHitPaths(traceHit, report2);

      // Replace the paths of the current hit
      replaceHitPaths(paths1, report2, traceHit, paths);

      traceHit.initIndexGroups(traceHit.getMessageGroups().size());

      // When a report is compared with itself, hits keep their own code numbers. Otherwise their
      // links are renumbered after the last slot used.
      if(report1.equals(report2)) {
        linkHitCode(traceHit, report2);
      }
      else {
        int base = linkCounter;
        linkHitCodeFromOther(traceHit, report1, report2);
        // Shift the code links of the hit after the ones of the first report
        offsetHitLinks(traceHit, base);
      }

    }
  }

  /**
   * Get the path of the annotations of a hit
   *
   * @param traceHit The hit to analyze
   * @param report The current report
   *
   * @return This will have a map of all the annotations paths group on key value
   */
  public static Map<String, Set<String>> collectHitPaths(RHit traceHit, RReport report) {
    List<Set<String>> parameterSets = new ArrayList<>();
    for (List<String> parameterList : traceHit.getMessageGroups()) {
      parameterSets.add(new LinkedHashSet<>(parameterList));
    }

    return zipAnnotationPaths(report.getAnnotations(), parameterSets);
  }

  /**
   * Merge the link messages from two hits into one
   *
   * @param pathsMergedOut The merged paths
   * @param report1 The first report
   * @param report2 The second report
   * @param hit1 The first hit
   * @param hit2 The second hit
   */
  public static void mergeHitPaths(Map<String, Set<String>> pathsMergedOut, RReport report1,
      RReport report2, RHit hit1, RHit hit2) {
    if(hit1 == null || hit2 == null) {
      return;
    }
    // Update the paths and the message for the hit
    Map<String, Set<String>> paths1 = collectHitPaths(hit1, report1);
    Map<String, Set<String>> paths2 = collectHitPaths(hit2, report2);

    // Merge the paths of the second hit into the paths of the first hit
    Map<String, Set<String>> mergedPaths = paths1;
    for (Entry<String, Set<String>> entry : paths2.entrySet()) {
      String path = entry.getKey();
      Set<String> values = entry.getValue();
      if (mergedPaths.containsKey(path)) {
        mergedPaths.get(path).addAll(values);
      }
      else {
        mergedPaths.put(path, values);
      }
    }

    // Replace the paths of the merged check into the common merged paths object
    replaceHitPaths(pathsMergedOut, report1, hit1, mergedPaths);

    // Link hit
    shiftHitLinks(hit1, hit2, linkCounter);
  }

  /**
   * This will add new links to another hit
   *
   * @param tracehit1 The first hit
   * @param tracehit2 The second hit
   * @param count The base count of the report
   */
  private static void shiftHitLinks(RHit tracehit1, RHit tracehit2, int count) {
    // Add the links of the second hit, shifted after the base count
    int offset = 1;
    // Each link of the second hit is appended as the base count plus a running offset. For
    // example, codes [4, 7] with count 10 add 11 and 12 to the first hit.
    for(Integer code: tracehit2.getIndexes()) {
      tracehit1.addIndex(count + offset);
      offset++;
    }
  }

  /**
   * This will add a delta to the links of a hit
   *
   * @param traceHit The hit to shift
   * @param count The base count of the report
   */
  private static void offsetHitLinks(RHit traceHit, int count) {
    // Replace each link with the next index after the base count
    int index = 1;
    // Every link is renumbered to the slots after the base count, and the old values are dropped.
    // For example, links [4, 7] with count 10 become [11, 12], which are the same slots
    // linkHitCodeFromOther fills.
    ListIterator<Integer> listIterator = traceHit.getIndexes().listIterator();
    while(listIterator.hasNext()){
      listIterator.next();
      listIterator.set(count + index);
      index++;
    }
  }

  /**
   * This will replace an annotations paths of an hit
   *
   * @param pathsMergedOut The merged paths
   * @param report1 The current report
   * @param traceHit The current hit
   * @param paths The paths of the hit to analyze
   */
  public static void replaceHitPaths(Map<String, Set<String>> pathsMergedOut, RReport report1,
      RHit traceHit, Map<String, Set<String>> paths) {
    // Clear the hit's previous paths
    for (Entry<String, Set<String>> entry : pathsMergedOut.entrySet()) {
      entry.getValue().clear();
    }

    // Update the hit paths
    for (Entry<String, Set<String>> entry : paths.entrySet()) {
      String path = entry.getKey();
      Set<String> values = entry.getValue();
      if (pathsMergedOut.containsKey(path)) {
        pathsMergedOut.get(path).addAll(values);
      }
      else {
        pathsMergedOut.put(path, values);
      }
    }

    // Create parameter array list for this hit
    traceHit.clearMessageGroups();
    // The groups are rebuilt in the buffer's key order, which is the group index later used with
    // resultAnnotationValuesNew.
    for (Entry<String, Set<String>> entry : pathsMergedOut.entrySet()) {
      traceHit.addMessageGroup(new ArrayList<>(entry.getValue()));
    }
  }

  /**
   * This will group the annotation value to their corresponding annotation name
   *
   * @param annotationNames The list annotation names
   * @param annotationValues The list annotation values
   * @return A map between the annotation names and their corresponding values
   */
  public static Map<String, Set<String>> zipAnnotationPaths(List<AnnotationResults.AnnotationInfo> annotationNames,
      List<Set<String>> annotationValues) {
    int i = 0;
    Map<String, Set<String>> ret = new LinkedHashMap<>();

    if (annotationNames == null) {
      return ret;
    }

    for (AnnotationResults.AnnotationInfo annotationName : annotationNames) {
      String path = annotationName.getText();
      // Names and value sets are paired by position. A name whose value list is empty gets no
      // entry, and the value list must be at least as long as the name list.
      if(!annotationValues.isEmpty()) {
        ret.put(path, annotationValues.get(i));
      }
      ++i;
    }

    return ret;
  }

  // Helper functions

  /**
   * Returns the given progress monitor unchanged
   */
  public static IProgressMonitor withProgress(IProgressMonitor monitor, int workAmount) {
    return monitor;
  }
  
  /**
   * This will diff reports together
   *
   * @param report1 The first report
   * @param report2 The second report
   * @param pathsPairs The paths mapping of the 2 reports
   * @param skipHitIdCheck The flag passed to the report differ
   *
   * @return A new report which contains the diffs of the 2 reports
   */
  private static RReport differReports(RReport report1, RReport report2, PathMapper.Result pathsPairs, boolean skipHitIdCheck)
      throws LicenseUnavailableException {
    // Start the link counter from the count of the first report
    linkCounter = report1.getCount();

    // Initialize the data
    RReport diffReport = new RReport();
    List<AnnotationResults.AnnotationInfo> annotationNames1 = report1.getAnnotations();
    diffReport.setAnnotations(annotationNames1);

    // Get the paths of all the annotations from the first report
    Map<String, Set<String>> paths1 = zipAnnotationPaths(
            annotationNames1, report1.getAnnotationValues());

    Map<String, Set<String>> pathsMerged = new LinkedHashMap<>(paths1);

    // Initialize the paths where we will place all the transformed hits later
    Map<String, Set<String>> pathsMergedOut = new LinkedHashMap<>(pathsMerged);
    pathsMergedOut.replaceAll((k, v) -> new LinkedHashSet<>());

    // Initialize a list where we will place the values of the merged paths
    List<Set<String>> resultAnnotationValuesNew = new ArrayList<>();

    // Prepare the paths that are being used in the diff report
    for (Entry<String, Set<String>> entry : pathsMerged.entrySet()) {
      resultAnnotationValuesNew.add(entry.getValue());
    }

    // Add the paths of values into the diff report
    diffReport.setAnnotationValues(resultAnnotationValuesNew);

    // Diff reports info
    RInfo info1 = report1.getInfo();
    RInfo info2 = report2.getInfo();

    // Like the merge, this changes report1's info in place, but it stores report1 minus report2
    // for each numeric field.
    info1.setExitCode(info1.getExitCode() - info2.getExitCode());
    info1.setStartTime(info1.getStartTime() - info2.getStartTime());
    info1.setEndTime(info1.getEndTime() - info2.getEndTime());
    info1.setDuration(info1.getDuration() - info2.getDuration());
    diffReport.setInfo(info1);

    // Create the list of categories and checks for both reports
    List<RCategory> categories1 = report1.getCategories();
    List<RCategory> categories2 = report2.getCategories();
    Map<RCategory, Set<RCheck>> diffCategories = null;

    // Prepare the hits of the first report
    for (RCategory cat: categories1) {
      diffCategory(cat, pathsMergedOut, report1, report1);
    }

    // Link the code of the hits of the second report
    for (RCategory cat: categories2) {
      for(RCheck check: cat.getChecks()) {
        for(RHit hit: check.getHits()) {
          linkHitCode(hit, report2);
        }
      }
    }

    // Create a map from the first report of categories to linked sets of checks
    diffCategories = categories1.stream()
        .collect(Collectors.toMap(RCategory::self, RCategory::getChecks, (x,y)->x, LinkedHashMap::new));

    // Differ the categories and checks of the second report with the map of the first report
    ReportDiffer differ = new ReportDiffer(report1, report2, pathsPairs, skipHitIdCheck);
    for (RCategory key2 : categories2) {
      // Case when the category appears in both reports
      if (diffCategories.containsKey(key2)) {
        // Get the checks of this category
        Set<RCheck> values1 = diffCategories.get(key2);
        Set<RCheck> values2 = key2.getChecks();

        // Subtract the durations of the 2nd report from the checks that appear in both reports
        for (RCheck value2 : values2) {
          if (!values1.contains(value2)) {
            continue;
          }
          for (RCheck value1 : values1) {
            if (value1.equals(value2)) {
              value1.setDuration(value1.getDuration() - value2.getDuration());
              break;
            }
          }
        }

        // Collect the checks and their corresponding hits to a map
        Map<RCheck, Set<RHit>> map = values1.stream()
                .collect(Collectors.toMap(RCheck::self, RCheck::getHits, (x,y)->x, LinkedHashMap::new));

        // Go through each check
        for(RCheck check2 : values2) {
          // License check
          if (!DVTSplashMLT.INSTANCE.tryCheckOut(new String[]{"F73765F6C696E74"})) {
            throw new LicenseUnavailableException();
          }
          // Checks that only exist in report 2 are skipped
          if(!map.containsKey(check2)) {
            // Checks found only in report2 are not added, so the diff shows report1 content only.
            continue;
          }

          Set<RHit> hits1ModifiedUncommon = map.get(check2);
          Set<RHit> hits2Modified = check2.getHits();

          Set<RHit> tmp1Local = new LinkedHashSet<>(hits1ModifiedUncommon);
          Set<RHit> removeHitN = new HashSet<>();
          for(RHit h1: tmp1Local) {
            String h1Path = h1.getMessage();

            // A report1 hit stays only if no matching report2 hit lies in the diff range of its
            // line. Hits in files that have no patch are always dropped.
            if(differ.getPatch(h1Path) != null) {
              // Get the range of lines of the patch
              VerissimoDiffer.Range h1Range = differ.getRange(h1Path, h1.getRuleId());

              for(RHit h2Local: hits2Modified) {
                String h2Path = h2Local.getMessage();

                if(differ.matchesPath(h1Path, h2Path)) {
                  // Only report2 hits whose line falls in the range mapped from h1's line can
                  // match.
                  if(!h1Range.contains(h2Local.getRuleId())) {
                    continue;
                  }

                  // Found a hit to remove
                  if(isSameHit(h1, h2Local, -1, report1.getHashKeys(), report1.getTags(), differ)) {
                    removeHitN.add(h1);
                  }
                }
              }
            }
            else {
              // Hits of files without a patch are dropped
              removeHitN.add(h1);
            }
          }
          tmp1Local.removeAll(removeHitN);

          // Update the map of hits belonging to the check
          map.put(check2, tmp1Local);
        }

        Set<RCheck> finalCheck = new LinkedHashSet<>();
        // Convert map back to set of checks
        for(Entry<RCheck, Set<RHit>> entry: map.entrySet()) {
          RCheck traceCheck = entry.getKey();
          traceCheck.setHits(entry.getValue());
          finalCheck.add(traceCheck);
        }

        diffCategories.put(key2, finalCheck);
      }
    }

    diffReport.setTags(report1.getTags());

    // Initialize the hashes to empty strings for the paths of the first report
    for (String str : report1.getHashKeys()) {
      diffReport.putHashValue(str, "");
    }
    // Set Hits by key
    diffReport.setChecksByKey(report1.getChecksByKey());
    int checkSerial = 0;
    int lineNumber = 0;
    int serial = 0;
    Set<String> tagSet = diffReport.getTags();
    List<String> tagList = new ArrayList<>(tagSet);

    for (Entry<RCategory, Set<RCheck>> entry : diffCategories.entrySet()) {
      RCategory traceCategory = entry.getKey();
      Set<RCheck> checks = entry.getValue();
      RCategory tmpCategory = new RCategory(traceCategory.getName(), traceCategory.getDescription(), traceCategory.getLabel(), serial);

      for (RCheck traceCheck : checks) {
        traceCheck.setSerial(checkSerial);
        tmpCategory.addCheck(traceCheck);
        for (RHit traceHit : traceCheck.getHits()) {
          traceHit.setLineNumber(checkSerial);
          traceHit.setIndex(lineNumber);

          int groupIndex = -1;
          for (List<String> group : traceHit.getMessageGroups()) {
            groupIndex++;
            int idx = -1; // Index zero
            for(String cl: group) {
              idx++;
              traceHit.setIndexValue(groupIndex, idx,
                  new ArrayList<String>(resultAnnotationValuesNew.get(groupIndex)).indexOf(cl));
            }
          }
          for (RHit.MacroPathWrapper macroPaths : traceHit.getMacroPaths()) {
            macroPaths.setOffset(tagList.indexOf(traceHit.getMessage()) == -1 ? 0 : tagList.indexOf(traceHit.getMessage()));
          }
          traceHit.setColumn(tagList.indexOf(traceHit.getMessage()));
          diffReport.addHit(traceHit);
          lineNumber++;

        }
        traceCheck.setLine(serial);
        diffReport.addCheck(traceCheck);
        checkSerial++;
      }
      diffReport.addCategory(tmpCategory);
      serial++;
    }
    // Set the sources
    diffReport.setLineMessages(report1.getLineMessages());

    diffReport.setCount(linkCounter);

    // Returning linkCounter to 0
    linkCounter = 0;

    return diffReport;
  }

  private static boolean isSameHit(RHit h1, RHit h2Local, int i, Set<String> hashKeys,
      Set<String> r2Tags, ReportDiffer differ) {
    if(h1.getClass() != h2Local.getClass()) {
      return false;
    }

    if (h1.getMessage() == null) {
      if (h2Local.getMessage() != null) {
        return false;
      }
    }
    else if (!differ.matchesPath(h1.getMessage(), h2Local.getMessage())) {
      return false;
    }

    if (h1.getRuleName() == null) {
      if (h2Local.getRuleName() != null) {
        return false;
      }
    }
    else if (!sameDetailsLinks(h1, h2Local, hashKeys, r2Tags, differ)) {
      return false;
    }

    if(i != -1 && i != h2Local.getRuleId()) {
      return false;
    }

    if (h1.getMacroPaths() == null) {
      if (h2Local.getMacroPaths() != null) {
        return false;
      }
    }
    else if (!sameMacroPaths(h1, h2Local, differ)) {
      return false;
    }

    return true;
  }

  private static boolean sameDetailsLinks(RHit traceHit1, RHit traceHit2,
      Set<String> paths, Set<String> r2Tags, ReportDiffer differ) {
    List<RHit.DetailsLinkWrapper> links1 = traceHit1.getDetailsLinks();
    List<RHit.DetailsLinkWrapper> links2 = traceHit2.getDetailsLinks();

    // Check if both hits have equal links
    if(links1.size() != links2.size()) {
      return false;
    }

    // Strip details to get the plain text
    StringBuilder plainTextRuleName1 = new StringBuilder(traceHit1.getRuleName());
    StringBuilder plainTextRuleName2 = new StringBuilder(traceHit2.getRuleName());

    // Discard from the end to the start
    for(int i = links1.size() - 1; i>= 0; i--) {
      RHit.DetailsLinkWrapper l1 = links1.get(i);
      RHit.DetailsLinkWrapper l2 = links2.get(i);

      // Remove the link text
      plainTextRuleName1.replace(l1.getStartLine(), l1.getStartLine() + l1.getEndLine(), "");
      plainTextRuleName2.replace(l2.getStartLine(), l2.getStartLine() + l2.getEndLine(), "");
    }

    // Compare using the stripped text
    if (!plainTextRuleName1.toString().equals(plainTextRuleName2.toString())) {
      return false;
    }

    for(int i = 0; i<links1.size(); i++) {
      RHit.DetailsLinkWrapper link1 = links1.get(i); // Old status
      RHit.DetailsLinkWrapper link2 = links2.get(i); // New status
      // Get path
      int tagPath1 = link1.getColumn();
      String s1 = new ArrayList<>(r2Tags).get(tagPath1);
      String matchedPath = null;
      for(String hashValue: paths) {
        if(hashValue.contains(s1)) {
          matchedPath = hashValue;
          break;
        }
      }

      Patch<String> patch = differ.getPatch(matchedPath); // Current mapped

      // Get range
      if(matchedPath != null && patch != null) {
        // Link urls hold line numbers here. The range of report1's line must contain report2's
        // line.
        int key = Integer.parseInt(link1.getUrl());
        // If this link does not match
        if(!differ.getRange(matchedPath, key).contains(Integer.valueOf(link2.getUrl()))) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean sameMacroPaths(RHit traceHit1, RHit traceHit2, ReportDiffer differ) {
    List<RHit.MacroPathWrapper> macroPaths1 = traceHit1.getMacroPaths();
    List<RHit.MacroPathWrapper> macroPaths2 = traceHit2.getMacroPaths();

    // Check if both hits have equal macroPaths
    if(macroPaths1.size() != macroPaths2.size()) {
      return false;
    }

    for(int i = 0; i<macroPaths1.size(); i++) {
      RHit.MacroPathWrapper tmpMacroPathWrapper1 = macroPaths1.get(i); // Old status
      RHit.MacroPathWrapper tmpMacroPathWrapper2 = macroPaths2.get(i); // New status

      // Both must have same name
      if (!tmpMacroPathWrapper1.getName().equals(tmpMacroPathWrapper2.getName())) {
        return false;
      }

      String oldMacro = tmpMacroPathWrapper1.getMacro(); // Old Status
      String newMacro = tmpMacroPathWrapper2.getMacro(); // New Status

      // From old to mapped new
      if(!differ.matchesPath(oldMacro, newMacro)) {
        return false;
      }

      Patch<String> patch = differ.getPatch(oldMacro); // Current mapped

      // Get range
      if(patch != null) {
        // Macro paths hold line numbers as text. A line outside the mapped range means the hits
        // differ.
        int key = Integer.parseInt(tmpMacroPathWrapper1.getPath());
        // If this link does not match
        boolean inRange = differ.getRange(oldMacro, key).contains(Integer.parseInt(tmpMacroPathWrapper2.getPath()));

        if(!inRange) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * This will mark the different status type for difference between 2 reports
   * 
   * @param report1 The first report
   * @param report2 The second report
   * @param pathsPairs The path mapping between the reports
   */
  public static void markDiffStatus(RReport report1, RReport report2, PathMapper.Result pathsPairs) throws LicenseUnavailableException {
    // Diff the checks of the first report against the second report
    ReportDiffer differ = new ReportDiffer(report1, report2, pathsPairs, false);

    List<RCategory> categories1 = report1.getCategories();
    List<RCategory> categories2 = report2.getCategories();

    // Prepare Report1 for linking code
    for (RCategory category1 : categories1) {
      for (RCheck traceCheck : category1.getChecks()) {
        for (RHit traceHit : traceCheck.getHits()) {
          linkHitCode(traceHit, report1);
        }
      }
    }

    // Prepare Report2 for linking code
    for (RCategory category2 : categories2) {
      for (RCheck traceCheck : category2.getChecks()) {
        for (RHit traceHit : traceCheck.getHits()) {
          linkHitCode(traceHit, report2);
        }
      }
    }

    List<RCheck> checks1 = report1.getChecks();
    List<RCheck> checks2 = report2.getChecks();

    // Mark added checks
    List<RCheck> commonChecks1 = new ArrayList<>();
    commonChecks1.addAll(checks1);
    // These are the checks present only in report1, and they are tagged as added.
    commonChecks1.removeAll(checks2);
    for (RCheck traceCheck : commonChecks1) {
      traceCheck.addTag("Added Checks");
    }

    // Mark removed checks
    List<RCheck> commonChecks2 = new ArrayList<>();
    commonChecks2.addAll(checks2);
    commonChecks2.removeAll(checks1);
    for (RCheck traceCheck : commonChecks2) {
      traceCheck.addTag("Removed Checks");
    }

    // Hits already matched for the current check
    Set<RHit> hitPerList1 = new HashSet<>();
    Set<RHit> hitPerList2 = new HashSet<>();
    Map<RCheck, Set<RHit>> map2 = checks2.stream()
            .collect(Collectors.toMap(RCheck::self, RCheck::getHits, (x,y)->x, LinkedHashMap::new));
    for(RCheck check1 : checks1) {
      hitPerList1.clear();
      // License check
      if (!DVTSplashMLT.INSTANCE.tryCheckOut(new String[]{"F73765F6C696E74"})) {
        throw new LicenseUnavailableException();
      }

      // First check if the check exists in the other report
      if (!map2.containsKey(check1)) {
        // Mark all its hits as Added Rules
        for (RHit hit1 : check1.getHits()) {
          if(hit1.getCheckStatus() != CheckStatus.DISABLED) {
            hit1.addTag("Added Rules");
          }
          else {
            hit1.addTag("Common");
          }
        }
      }
      // Check that report 2 also contains the check
      else {
        check1.addTag("Common");
        Set<RHit> paths1 = check1.getHits();
        Set<RHit> paths2 = map2.get(check1);
        Map<String, Map<Integer, List<RHit>>> paths2Map = paths2.stream()
            .collect(Collectors.groupingBy(
                RHit::getMessage,
                Collectors.groupingBy(
                    RHit::getRuleId,
                    Collectors.mapping(
                        RHit::self,
                        Collectors.toList()
                    )
                )
            ));

        // Go through each hit in the first report
        for (RHit hit1 : paths1) {
          boolean matched = false;
          // Get path and mapped path
          String path = hit1.getMessage();
          String path2 = differ.mapPath(path);
          Patch<String> patch = differ.getPatch(path);
          // Case when current mapped file has a difference
          if (path2 != null && patch != null) {
            if (paths2Map.containsKey(path2)) {
              Map<Integer, List<RHit>> map2Tmp = paths2Map.get(path2);
              int h1Key = hit1.getRuleId();
              // Get diff range
              VerissimoDiffer.Range range = differ.getRange(path, h1Key);
              // Every line in the diff range of hit1's line is searched, in order. The first
              // unpaired matching hit wins.
              for (int i2 = range.getStart(); i2 <= range.getEnd(); i2++) {
                if(map2Tmp.containsKey(i2)) {
                  for (RHit hit2 : map2Tmp.get(i2)) {
                    // Check if one hit matches
                    if (isSameHit(hit1, hit2, -1, report1.getHashKeys(), report1.getTags(), differ)
                        && !hitPerList1.contains(hit2)) {
                      matched = true;

                      // If hit1 is enabled and hit2 is disabled, hit1 is tagged as a new failure.
                      // If hit1 is disabled and hit2 is enabled, it is tagged as hidden when hit2
                      // was reviewed, or else as a new fix. Any other pairing is tagged common.
                      if(hit1.getCheckStatus() != CheckStatus.DISABLED && hit2.getCheckStatus() == CheckStatus.DISABLED) {
                        hit1.addTag("New Failures");
                      }
                      else if(hit1.getCheckStatus() == CheckStatus.DISABLED && hit2.getCheckStatus() != CheckStatus.DISABLED) {
                        if (hit2.isReviewed()) {
                          hit1.addTag("Hidden");
                        } else {
                          hit1.addTag("New Fixes");
                        }
                      }
                      else {
                        hit1.addTag("Common");
                      }

                      hit1.setSortOrder(hit2.getCheckStatusCode());
                      hitPerList1.add(hit2);
                      break;
                    }
                  }
                }
              }
            }
          }
          if(!matched && hit1.getCheckStatus() != CheckStatus.DISABLED) {
            hit1.addTag("New Failures");
          }
          if(!matched && hit1.getCheckStatus() == CheckStatus.DISABLED) {
            hit1.addTag("Common");
          }
        }
      }
    }

    // This is the reverse pass. The reports are swapped, so report2 hits get tags relative to
    // report1, and the flag makes the differ map paths in the other direction.
    differ = new ReportDiffer(report2, report1, pathsPairs, true);
    Map<RCheck, Set<RHit>> map1 = checks1.stream()
        .collect(Collectors.toMap(RCheck::self, RCheck::getHits, (x,y)->x, LinkedHashMap::new));

    for (RCheck check2 : checks2) {
      hitPerList2.clear();
      // License check
      if (!DVTSplashMLT.INSTANCE.tryCheckOut(new String[]{"F73765F6C696E74"})) {
        throw new LicenseUnavailableException();
      }

      // First check if the check exists in the other report
      if (!map1.containsKey(check2)) {
        // Mark all its hits as Removed Rules
        for (RHit hit2 : check2.getHits()) {
          if(hit2.getCheckStatus() != CheckStatus.DISABLED) {
            hit2.addTag("Removed Rules");
          }
          else {
            hit2.addTag("Common");
          }

        }
      }
      // Check that report 1 also contains the check
      else {
        check2.addTag("Common");
        Set<RHit> paths2 = check2.getHits();
        Set<RHit> paths1 = map1.get(check2);
        Map<String, Map<Integer, List<RHit>>> paths1Map = paths1.stream()
            .collect(Collectors.groupingBy(
                RHit::getMessage,
                Collectors.groupingBy(
                    RHit::getRuleId,
                    Collectors.mapping(
                        RHit::self,
                        Collectors.toList()
                    )
                )
            ));

        // Go through each hit in the second report
        for (RHit hit2 : paths2) {
          boolean matched = false;
          // Get path and mapped path
          String path = hit2.getMessage();
          String path1 = differ.mapPath(path);
          Patch<String> patch = differ.getPatch(path);
          // Case when current mapped file has a difference
          if (path1 != null && patch != null) {
            if (paths1Map.containsKey(path1)) {
              Map<Integer, List<RHit>> map1Tmp = paths1Map.get(path1);
              int h1Key = hit2.getRuleId();
              // Get diff range
              VerissimoDiffer.Range range = differ.getRange(path, h1Key);
              for (int i2 = range.getStart(); i2 <= range.getEnd(); i2++) {
                if(map1Tmp.containsKey(i2)) {
                  for (RHit hit1 : map1Tmp.get(i2)) {
                    // Check if one hit matches
                    if (isSameHit(hit2, hit1, -1, report2.getHashKeys(), report2.getTags(), differ)
                        && !hitPerList2.contains(hit1)) {
                      matched = true;

                      if(hit1.getCheckStatus() != CheckStatus.DISABLED && hit2.getCheckStatus() == CheckStatus.DISABLED) {
                        hit2.addTag("New Failures");
                      }
                      else if(hit1.getCheckStatus() == CheckStatus.DISABLED && hit2.getCheckStatus() != CheckStatus.DISABLED) {
                        if (hit2.isReviewed()) {
                          hit2.addTag("Hidden");
                        } else {
                          hit2.addTag("New Fixes");
                        }
                      }
                      else {
                        hit2.addTag("Common");
                      }

                      hit2.setSortOrder(hit1.getCheckStatusCode());
                      hitPerList2.add(hit1);
                      break;
                    }
                  }
                }
              }
            }
          }
          // An enabled report2 hit with no partner in report1 counts as fixed, or as hidden when
          // it was reviewed.
          if(!matched && hit2.getCheckStatus() != CheckStatus.DISABLED) {
            if(hit2.isReviewed()) {
              hit2.addTag("Hidden");
            }
            else {
              hit2.addTag("New Fixes");
            }
          }
          if(!matched && hit2.getCheckStatus() == CheckStatus.DISABLED) {
            hit2.addTag("Common");
          }
        }
      }
    }
  }

  /**
   * Prepare and compare reports. Return a merged report with the statuses of the comparison
   * 
   * @param report1 The current report
   * @param report2 The baseline report
   * @param pathFilters The path filters used during compare
   * 
   * @return the merged report, or null if no license is available
   */
  public static RReport compareReports(RReport report1, RReport report2, List<String> pathFilters) {
    try {
      // Create the path pairs of the two reports
      List<String> TM = Arrays.asList("none");
      // When a report has the tag "none", that name is added to its key list so it can be paired
      // with the other side.
      boolean isReport1Github = report1.getTags().contains("none");
      Set<String> hashKeysReport1 = report1.getHashKeys();
      PathMapper.Result pathsPairs = PathMapper.mapPaths(isReport1Github ? Stream.concat(hashKeysReport1.stream(), TM.stream()).collect(Collectors.toList()) : hashKeysReport1,
          report2.getTags().contains("none") ? Stream.concat(report2.getHashKeys().stream(), TM.stream()).collect(Collectors.toList()) : report2.getHashKeys(),
          pathFilters
          );

      // Mark the hits of each report with their origin
      for(RCategory category1: report1.getCategories()) {
        for (RCheck traceCheck: category1.getChecks()) {
          for(RHit traceHit: traceCheck.getHits()) {
            traceHit.setStatusName("Current");
          }
        }
      }

      for(RCategory category1: report2.getCategories()) {
        for (RCheck traceCheck: category1.getChecks()) {
          for(RHit traceHit: traceCheck.getHits()) {
            traceHit.setStatusName("Baseline");
          }
        }
      }

      // Then call differ
      markDiffStatus(report1, report2, pathsPairs);

      // Then call merge reports
      RReport mergedReport = mergeReportPairWithMapper(report1, report2, true, pathsPairs);
      mergedReport.setRuleset(
          (report2.getRuleset() != null && !report2.getRuleset().isEmpty()) ? report2.getRuleset() : report2.getDescription());
      // The skipped flag marks a compare result. mergeReports and diffReports reject reports that
      // carry it.
      mergedReport.getInfo().setSkipped(true);

      // Hashes of the second report for the unmapped and mapped paths
      LinkedHashMap<String, String> extraHashes = new LinkedHashMap<>();

      // Map from the mapped path of the first report to the path of the second report
      LinkedHashMap<String, String> otherHashes = new LinkedHashMap<>();

      for(Entry<String, String> item: report2.getHashes().entrySet()) {
        if(pathsPairs.isUnmappedB(item.getKey())) {
          extraHashes.put(item.getKey(), item.getValue());
        }
        else {
          String hash = item.getKey();
          // With path filters, a mapped path may have no report1 counterpart. Such a path is left
          // out of both maps.
          if(pathsPairs.getMappedA(hash) != null) { // It can be null with filters
            extraHashes.put(item.getKey(), item.getValue());
            otherHashes.put(pathsPairs.getMappedA(hash), item.getKey());
          }
        }
      }

      mergedReport.setExtraHashes(extraHashes);

      mergedReport.setOtherHashes(otherHashes);

      mergedReport.setPathCounts(report1.getPathCounts());
      return mergedReport;
    } catch (LicenseUnavailableException e) {
      DVTLogger.INSTANCE.logError("ERROR: No available license.");
      return null;
    }
  }

  /**
   * Filter a list of hits by one by one comparing it against the hits from a baseline report.
   *
   * @param currentHits hits to be filtered.
   * @param baselineReportPath the baseline report path
   * @return a new list of hits which don't exist in the baseline report.
   */
  public static List<OVMComplianceCheckHit> filterBaselineHits(List<OVMComplianceCheckHit> currentHits, String baselineReportPath) {
    if (currentHits == null || currentHits.isEmpty()) {
      return null;
    }

    OVMProject project = currentHits.get(0).getCheck().getProject();
    RReport baseline = null;
    try {
      baseline = VerissimoReportReader.readReport(baselineReportPath);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError("ERROR: Could not read baseline report. There is no report at: " + baselineReportPath + "\n");
      return null;
    }

    if (baseline == null) {
      return null;
    }

    // Map checks to hits
    Map<OVMComplianceCheck, List<OVMComplianceCheckHit>> hitsMap = new HashMap<>();
    for (OVMComplianceCheckHit hit : currentHits) {
      hitsMap.putIfAbsent(hit.getCheck(), new ArrayList<>());
      hitsMap.get(hit.getCheck()).add(hit);
    }


    // Initialize the data
    Map<String, Set<RHit>> checksIdMap = new HashMap<>();
    PathMapper.Result mapping = null;
    if (baseline != null) {
      // Prepare the baseline report for comparison and linking the code
      for (RCheck check : baseline.getChecks()) {
        checksIdMap.putIfAbsent(check.getRuleName(), check.getHits().stream().filter(hit1 -> hit1.getCheckStatus() != CheckStatus.DISABLED).collect(Collectors.toSet()));
        for (RHit hit : check.getHits()) {
          HTML5ReportMerger.linkHitCode(hit, baseline);
        }
      }

      List<String> TM = Arrays.asList("none"); // baseline
      boolean isReport1Github = baseline.getTags().contains("none");
      Set<String> hashKeysReport1 = baseline.getHashKeys();
      // Baseline keys are paired with the current project's file paths. The flag given to the
      // differ below makes it map in that direction.
      Set<String> existingFilePaths = project.getAllImportedFiles().stream().map(a -> a.path).collect(Collectors.toSet());
      mapping = PathMapper.mapPaths(isReport1Github ? Stream.concat(hashKeysReport1.stream(), TM.stream()).collect(Collectors.toList()) : hashKeysReport1,
          isReport1Github ? Stream.concat(existingFilePaths.stream(), TM.stream()).collect(Collectors.toList()) : existingFilePaths, null);
    }

    VerissimoDiffer differ = null;
    if(mapping != null) {
      differ = new VerissimoDiffer(mapping, true);
    }

    Set<String> unchangedPaths = null;
    // Without baseline sources, lines cannot be diffed, so only file hashes decide.
    if(!HTML5ReportMerger.hasSourceFolder(baseline)) {
      DVTLogger.INSTANCE.logInfo("Baseline report does not have sources included. Comparison will not be accurate.");
      unchangedPaths = HTML5ReportMerger.matchingPaths(project, baseline, differ);
    }

    // Filter the current hits by calling filterHits
    List<OVMComplianceCheckHit> toReturn = new ArrayList<>();
    HashMap<String, List<String>> currentCache = new HashMap<>();
    HashMap<String, List<String>> baselineCache = new HashMap<>();
    for(Entry<OVMComplianceCheck, List<OVMComplianceCheckHit>> entry: hitsMap.entrySet()) {
      List<OVMComplianceCheckHit> filteredHits = HTML5ReportMerger.filterHits(entry.getValue(), checksIdMap.get(entry.getKey().getId()), baseline,
              currentCache, baselineCache, differ, unchangedPaths);

      if(filteredHits != null) {
        toReturn.addAll(filteredHits);
      }
    }

    return toReturn;
  }

  /**
   * Filter a list of hits by one by one comparing it against the hits from a baseline report.
   *
   * @param currentHits hits to be filtered.
   * @param baselineFilteredCheckHits hits which will be used to filter in baseline report.
   * @param baseline the baseline report
   * @param currentCache cache for reading current version files
   * @param baselineCache cache for reading baseline version files
   * @param differ the differ used to compare files in both versions
   * @param unchangedPaths files that are unchanged between versions
   * @return a new list of hits which don't exist in the baseline report.
   */
  public static List<OVMComplianceCheckHit> filterHits(List<OVMComplianceCheckHit> currentHits, Set<RHit> baselineFilteredCheckHits,
      RReport baseline, Map<String, List<String>> currentCache, Map<String, List<String>> baselineCache,
      VerissimoDiffer differ, Set<String> unchangedPaths) {
    if (currentHits == null || currentHits.isEmpty()) {
      return null;
    }

    OVMProject project = currentHits.get(0).getCheck().getProject();

    // No existing hits => current hits are new and we keep them all
    if (baselineFilteredCheckHits == null || baselineFilteredCheckHits.isEmpty()) {
      return currentHits;
    }

    Map<Integer, String> idMessage = baseline.getLineMessages();

    // Line messages must hold exactly one entry, the source root stored under key 0. Any other
    // size returns null, and the caller then keeps none of the hits.
    if(idMessage.size() != 1) {
      // Partial baseline is not supported
      return null;
    }

    // Without baseline sources, a hit is kept only when its file's hash differs from the
    // baseline's.
    if(unchangedPaths != null) {
      // Keep only the hits of files that changed between versions
      List<OVMComplianceCheckHit> toReturn = new ArrayList<>();
      for(OVMComplianceCheckHit hit : currentHits) {
        String currentHitPath = hit.getPath().path;

        if(!unchangedPaths.contains(currentHitPath)) {
          toReturn.add(hit);
        }
      }
      return toReturn;
    }

    // Group the hits for that check by file / line number
    Map<String, Map<Integer, List<RHit>>> hitsPerFileLine = baselineFilteredCheckHits.stream()
        .collect(Collectors.groupingBy(RHit::getMessage,
                Collectors.groupingBy(RHit::getRuleId, Collectors.mapping(RHit::self, Collectors.toList()))));

    // Read mapped paths between both repos
    Set<String> existingFilePaths = project.getAllImportedFiles().stream().map(a -> a.path).collect(Collectors.toSet());
    Set<String> tags = baseline.getTags();

    // Root location of the baseline sources
    String principalPath = idMessage.get(0);

    List<OVMComplianceCheckHit> toReturn = new ArrayList<>();

    currentCache.clear();
    // For every hit in the list
    for (OVMComplianceCheckHit currentHit : currentHits) {
      String currentHitPath = currentHit.getPath().path;
      List<String> linesInCurrent = loadLines(currentHitPath, currentCache);

      // Read lines in baseline version
      String baselinePath = differ.mapPath(currentHitPath);
      List<String> linesInBaseline = loadLinesFromBase(baselinePath, baselineCache, principalPath);

      Patch<String> patch = differ.computePatch(currentHitPath, linesInBaseline, linesInCurrent);

      boolean alreadyExists = false;

      VerissimoDiffer.Range h1Range = differ.findRange(currentHitPath, currentHit.getLine(), false);

      // With no mapped baseline file or no patch, the hit is treated as new and kept.
      if(baselinePath == null || patch == null) {
        alreadyExists = false;
      }
      else if(hitsPerFileLine.containsKey(baselinePath)) {
        Map<Integer, List<RHit>> map = hitsPerFileLine.get(baselinePath);

        // For every line number in the range
        lineLoop : for(int i = h1Range.getStart(); i <= h1Range.getEnd(); i++) {
          // If there is no hit skip this line
          if(map.get(i) == null) {
            continue;
          }

          // For every hit at this line
          for(RHit existingHit : map.get(i)) {
            // If the other hit matches the one we process
            if (matchesHit(existingHit, baselineCache, currentHit, currentCache, existingFilePaths, tags, principalPath, differ)) {
              // Then this hit already exists in the other report so we ignore it
              alreadyExists = true;
              break lineLoop;
            }
          }
        }
      }

      // If we never find an existing hit that matches the current hit
      if (!alreadyExists) {
        // Then we keep that hit
        toReturn.add(currentHit);
      }
    }

    return toReturn;
  }
  
  /**
   * This will verify if two hits are the same
   * 
   * @param exitingHit The baseline hit to compare
   * @param currentBaselineCache Cache of the baseline file lines
   * @param currentHit The current hit to compare
   * @param currentCache Cache of the current file lines
   * @param existingFilePaths The paths of the files of the current project
   * @param tags The tags of the baseline report
   * @param principalPath The root location of the baseline sources
   * @param differ The differ used to compare the files
   * 
   * @return If the hits are the same or not
   */
  private static boolean matchesHit(RHit exitingHit, Map<String, List<String>> currentBaselineCache, OVMComplianceCheckHit currentHit,
      Map<String, List<String>> currentCache, Set<String> existingFilePaths, Set<String> tags, String principalPath,
      VerissimoDiffer differ) {
    String message1 = exitingHit.getMessage();
    String message2 = currentHit.getPath().path;

    // Verify if the messages are equal
    if (message1 == null) {
      if (message2 != null) {
        return false;
      }
    }
    else if (!differ.matchesPath(message2, message1)) {
      return false;
    }

    // Verify if the details of the hit rule are equal
    if (exitingHit.getRuleName() == null) {
      if (currentHit.getPlainText() != null) {
        return false;
      }
    }
    else if (!matchesDetailsLinks(exitingHit, loadLinesFromBase(message1, currentBaselineCache, principalPath),
        currentHit, loadLines(message2, currentCache), existingFilePaths, tags, differ)) {
      return false;
    }

    // Verify if the macro paths of the 2 hits are equal
    if (exitingHit.getMacroPaths() == null) {
      if (currentHit.getMacroTrace() != null) {
        return false;
      }
    } else
      if (!matchesMacroPaths(exitingHit, currentBaselineCache, currentHit, currentCache, principalPath, differ)) {
      return false;
    }

    return true;    
  }

  /**
   * Verify if the hit rule detail links of two hits are equal
   *
   * @param exitingHit The first hit which we will compare
   * @param hitLines The lines of the baseline file
   * @param currentHit The second hit which we will compare
   * @param baseLines The lines of the current file
   * @param existingFilePaths The paths of the files of the current project
   * @param tags The tags of the baseline report
   * @param differ The differ used to compare the files
   * @return True if the two hit rule detail links are equal
   */
  private static boolean matchesDetailsLinks(RHit exitingHit, List<String> hitLines, OVMComplianceCheckHit currentHit,
      List<String> baseLines, Set<String> existingFilePaths, Set<String> tags, VerissimoDiffer differ) {
    // First verify if the size of the details links are equal
    List<RHit.DetailsLinkWrapper> links1 = exitingHit.getDetailsLinks();
    List<OVMComplianceHit.DetailsLink> links2 = currentHit.getLinks();

    if(links1.size() != links2.size()) {
      return false;
    }

    // Strip details to get the plain text
    StringBuilder plainTextRuleName1 = new StringBuilder(exitingHit.getRuleName());
    StringBuilder plainTextRuleName2 = new StringBuilder(currentHit.getPlainText());

    // Discard from the end to the start
    for(int i = links1.size() - 1; i >= 0; i--) {
      RHit.DetailsLinkWrapper link1 = links1.get(i);
      OVMComplianceHit.DetailsLink link2 = links2.get(i);

      // Remove the link text
      plainTextRuleName1.replace(link1.getStartLine(), link1.getStartLine() + link1.getEndLine(), "");
      plainTextRuleName2.replace(link2.offset, link2.offset + link2.length, "");
    }

    // Compare using the stripped text
    if (!plainTextRuleName1.toString().equals(plainTextRuleName2.toString())) {
      return false;
    }

    List<String> tagsCopy = new ArrayList<>(tags);
    for(int i = 0; i < links1.size(); i++) {
      RHit.DetailsLinkWrapper link1 = links1.get(i); // Old status
      OVMComplianceHit.DetailsLink link2 = links2.get(i); // New status
      // Get path
      int tagPath1 = link1.getColumn();
      // The link column indexes the baseline tags. The first project file whose path contains that
      // tag is the one diffed.
      String s1 = tagsCopy.get(tagPath1);
      String matchedPath = null;
      for(String hashValue: existingFilePaths) {
        if(hashValue.contains(s1)) {
          matchedPath = hashValue;
          break;
        }
      }

      Patch<String> patch = differ.computePatch(matchedPath, hitLines,
          baseLines); // Current mapped

      // Get range
      if(matchedPath != null && patch != null) {
        int key = Integer.parseInt(link1.getUrl());
        // If this link does not match
        if(!differ.getRange(matchedPath, key).contains(Integer.valueOf(link2.line).intValue())) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Verify if the macroPaths are the same
   *
   * @param exitingHit The first hit to compare
   * @param currentBaselineCache Cache of the baseline file lines
   * @param currentHit The second hit to compare
   * @param currentCache Cache of the current file lines
   * @param principalPath The root location of the baseline sources
   * @param differ The differ used to compare the files
   * @return True if the hitsMacroPaths are equal
   */
  private static boolean matchesMacroPaths(RHit exitingHit, Map<String, List<String>> currentBaselineCache,
      OVMComplianceCheckHit currentHit, Map<String, List<String>> currentCache, String principalPath, VerissimoDiffer differ) {
    List<RHit.MacroPathWrapper> macroPaths1 = exitingHit.getMacroPaths();
    List<String[]> macroPaths2 = currentHit.getMacroTrace();

    // First check if the macroPaths are the same size
    if(macroPaths1.size() != macroPaths2.size()) {
      return false;
    }

    for(int i = 0; i < macroPaths1.size(); i++) {
      RHit.MacroPathWrapper tmpMacroPathWrapper1 = macroPaths1.get(i); // Old status
      String[] tmpMacroPathWrapper2 = macroPaths2.get(i); // New status

      // Both must have same name
      if (!tmpMacroPathWrapper1.getName().equals(tmpMacroPathWrapper2[0]))  {
        return false;
      }

      String oldMacro = tmpMacroPathWrapper1.getMacro(); // Old Status
      String newMacro = tmpMacroPathWrapper2[1]; // New Status

      // From old to mapped new
      if(!differ.matchesPath(newMacro, oldMacro)) {
        return false;
      }

      Patch<String> patch = differ.computePatch(newMacro, loadLinesFromBase(oldMacro, currentBaselineCache, principalPath), loadLines(newMacro, currentCache)); // Current mapped

      // Get range
      if(patch != null) {
        int key = Integer.parseInt(tmpMacroPathWrapper1.getPath());
        // If this link does not match

        boolean inRange = differ.getRange(newMacro, Integer.parseInt(tmpMacroPathWrapper2[2])).contains(key);
        if(!inRange) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Read the lines of a file, using a cache
   * 
   * @param key the path of file that needs to be loaded
   * @param cache the map in which want to cache result for later usage
   * @return file of content split on lines
   */
  private static List<String> loadLines(String key, Map<String, List<String>> cache) {
    return loadLinesFromBase(key, cache, null);
  }

  private static List<String> loadLinesFromBase(String key, Map<String, List<String>> cache, String principalPath) {
    if(!cache.containsKey(key)) {
      List<String> returnList = null;

      // File names in hits do not contain root part
      String fullPath = "";
      // With a root, the key is read as root/key.html through the html-aware reader. Without a
      // root, the plain file is read and every line is trimmed.
      if (!(principalPath == null || principalPath.isEmpty())) {
        fullPath = principalPath.isEmpty() ? key : (principalPath + File.separator + key + ".html");
      }
      else {
        fullPath = key;
      }

      File file = new File(fullPath);

      // Get key lines
      if (!(principalPath == null || principalPath.isEmpty())) {
        returnList = ReportDiffer.readLines(file);
      }
      else {
        String collect = DVTFileUtils.getInstance().readFile(file);
        returnList = Arrays.asList(collect.split(System.lineSeparator(), -1)).stream().map(a -> a.trim()).collect(Collectors.toList());
      }
      // The result is cached by key only, so a key used once with a root and once without shares
      // one entry.
      cache.put(key, returnList);
      return returnList;
    }
    else {
      return cache.get(key);
    }
  }

  /**
   * Verify if report has sourceFolder in it
   *
   * @param report The report
   * @return True if the report has sources(html pages)
   */
  public static boolean hasSourceFolder(RReport report) {
    if(report == null) {
      return false;
    }

    Map<Integer, String> idMessage = report.getLineMessages();
    if(idMessage == null || idMessage.isEmpty()) {
      return false;
    }

    // Key 0 holds the folder of the report's sources, and the report counts as having sources only
    // if that folder exists.
    String string = idMessage.get(0);
    File file = new File(string);

    return file.exists() && file.isDirectory();
  }

  /**
   * Get the project files whose hash matches the one in the baseline report

   * @param project The current OVM project with the paths from the current version
   * @param baseline The baseline report read from file
   * @param differ The object that maps the paths between baseline and current version
   * @return the paths of the files that are unchanged
   */
  public static Set<String> matchingPaths(OVMProject project, RReport baseline, VerissimoDiffer differ) {
    if(baseline == null || differ == null) {
      return null;
    }
    LinkedHashMap<String, String> baseHashes = baseline.getHashes();
    Set<String> result = new HashSet<>();
    for(ParserPath parserPath: project.getAllImportedFiles()) {
      // The current hash is upper-cased before comparison, so the baseline hashes are expected in
      // upper case.
      String currentMd5 = DVTStringUtil.toHex(parserPath.getMd5()).toUpperCase();
      String finalPath = differ.mapPath(parserPath.path);
      String baseMd5 = baseHashes.get(finalPath);

      if(currentMd5.equals(baseMd5)) {
        result.add(parserPath.path);
      }
    }
    return result;
  }

  /**
   * This will diff reports together
   */
  public static class ReportDiffer extends VerissimoDiffer {
    private RReport baseReport;
    private RReport otherReport;

    /**
     * Create a report differ
     *
     * @param baseReport The first report
     * @param otherReport The second report
     * @param compareDocsStructure The path mapping between the reports
     * @param skipHitIdCheck The flag passed to the base differ
     */
    public ReportDiffer(RReport baseReport, RReport otherReport, PathMapper.Result compareDocsStructure, boolean skipHitIdCheck) {
      super(compareDocsStructure, skipHitIdCheck);
      this.baseReport = baseReport;
      this.otherReport = otherReport;
    }

    /**
     * Get the patch for file
     * 
     * @param key The path of the file
     * 
     * @return The generated patch
     */
    private Patch<String> getPatch(String key) {
      // Patches are cached per key. A failed read or diff leaves the patch null and uncached, so
      // it is attempted again on the next call.
      Patch patch = patches.get(key);
      if(patch != null) {
        return patch;
      }
      try {
        String base = baseReport.getLineMessages().get(0);
        File file1 = new File(base.isEmpty() ? key : base + File.separator + key + ".html");

        File file2 = null;
        String base2 = otherReport.getLineMessages().get(0);

        // In a reversed differ the key belongs to side B, so it is mapped through getMappedA, and
        // the other way round when not reversed. Unmapped keys keep their own name.
        if(reversed) {
          file2 = pathResult.isUnmappedB(key) ? new File(base2 == null || base2.isEmpty() ? key
              : base2 + File.separator + key + ".html") : new File(base2 == null || base2.isEmpty() ? pathResult.getMappedA(key)
              : base2 + File.separator + pathResult.getMappedA(key) + ".html");
        }
        else {
          file2 = pathResult.isUnmappedA(key) ? new File(base2 == null || base2.isEmpty() ? key
              : base2 + File.separator + key + ".html") : new File(base2 == null || base2.isEmpty() ? pathResult.getMappedB(key)
              : base2 + File.separator + pathResult.getMappedB(key) + ".html");
        }

        List<String> linesFile1 = readLines(file1);
        List<String> linesFile2 = readLines(file2);

        patch = DiffUtils.diff(linesFile1, linesFile2);
        patches.put(key, patch);
      } catch (Exception e) {
        // No patch when the files cannot be compared
      }

      return patch;
    }

    /**
     * Read lines from an html page
     * 
     * @param file The file to parse
     * @return The content of the html page without tags
     */
    private static List<String> readLines(File file) {
      List<String> splitLines = Collections.emptyList();
      boolean isHtmlFile = "html".equals(FilenameUtils.getExtension(file.getName()));

      if(file.canRead()) {
        try {
          String content = FileUtils.readFileToString(file);

          if(isHtmlFile) {
            String start = "<code class=\"source verilog\">";
            String end = "</code>";

            // Only the text between the first source code tag and the last closing code tag is
            // compared, after unescaping. If either marker is missing, the whole file is used.
            int startIndex = content.indexOf(start);
            int endIndex = content.lastIndexOf(end);
            if (startIndex != -1 && endIndex != -1) {
              content = VerissimoReportReader.unescapeHtml(content.substring(startIndex + start.length(), endIndex));
            }
          }

          // Lines are trimmed, so indentation changes alone do not show up in the patch. An
          // unreadable file gives an empty list.
          splitLines = Arrays.asList(content.split(System.lineSeparator(), -1)).stream().map(a -> a.trim()).collect(Collectors.toList());
        } catch (IOException e) {
        }
      }
      return splitLines;
    }

    /**
     * This will compare two paths of hit
     * 
     * @param file1 The first path to compare
     * @param file2 The second path to compare
     * 
     * @return True if the file paths are equal
     */
    @Override
    public boolean matchesPath(String file1, String file2) {
      if(file1 == null || file2 == null) {
        return false;
      }
      else if(!reversed) {
        // file1 must equal the path that file2 maps to, so the argument order matters.
        return file1.equals(pathResult.getMappedA(file2));
      }
      else {
        return file1.equals(pathResult.getMappedB(file2));
      }
    }

    /**
     * This will return the corresponding path of the second report
     * 
     * @param path The path of the first report which we are looking
     * 
     * @return The path of the second report
     */
    @Override
    public String mapPath(String path) {
      return reversed ? pathResult.getMappedA(path) : pathResult.getMappedB(path);
    }
  }
}
