/*
 * Turns the lint results held by an OVMProject into an RReport: categories, checks and hits become
 * flat lists linked by running indices, with annotation values, waivers, run info, file hashes,
 * sources and ruleset metadata added alongside. buildReport runs the steps in a fixed order, and
 * they share state only through the RReport being filled. Rule labels are added first because the
 * annotation steps copy their values into the label entry. Annotation values are in place before
 * hits build their message groups. populateChecks fills the path-index map that addFileHashes
 * later reads, and it resets the static RHit and RCheck counters so numbering restarts for each
 * report.
 */
package ro.evvono.vlogdt.linter.report;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang.mutable.MutableInt;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMComplianceHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.annotations.AnnotationCcField;
import ro.evvono.vlogdt.linter.annotations.AnnotationField;
import ro.evvono.vlogdt.linter.annotations.AnnotationFsField;
import ro.evvono.vlogdt.linter.annotations.AnnotationGitField;
import ro.evvono.vlogdt.linter.annotations.AnnotationGitProcessor;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationP4Field;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.annotations.AnnotationSvnField;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixResult;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.REdit;
import ro.evvono.vlogdt.linter.report.model.RError;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RParameter;
import ro.evvono.vlogdt.linter.report.model.RPreWaiver;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.report.model.RWaiver;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.waivers.MessagePattern;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;

/**
 * Converts OVMProject objects to RReport objects that can then be exported to
 * XML format. The conversion also moves the compliance categories/checks/hits 
 * from the OOP structure to an array-based matrix structure.
 */
public class VerissimoReportConverterCommon {

	/**
	 * Plain report: delegates to buildReport with both the fixes-only and automatic flags off.
	 */
	public static RReport createReport(OVMProject ovmProject, String[] projectInfo, List<String> artifacts, IProgressMonitor monitor,
			BiFunction<IProgressMonitor, Integer, IProgressMonitor> monitorFactory) {
		return buildReport(ovmProject, projectInfo, artifacts, monitor, monitorFactory, false, false);
	}
	
	/**
	 * Same as createReport, but the caller chooses whether hits are gathered in fixes-only mode.
	 */
	public static RReport createReportWithOptions(OVMProject ovmProject, String[] projectInfo, List<String> artifacts, IProgressMonitor monitor,
			BiFunction<IProgressMonitor, Integer, IProgressMonitor> monitorFactory, boolean fixesOnlyReport) {
		return buildReport(ovmProject, projectInfo, artifacts, monitor, monitorFactory, fixesOnlyReport, false);
	}
	
	/**
	 * Creates a report from an OVMProject structure built during linting.
	 * @param ovmProject - the OVMProject object
	 * @return RReport object
	 */
	public static RReport buildReport(OVMProject ovmProject, String[] projectInfo, List<String> artifacts, IProgressMonitor monitor, 
			BiFunction<IProgressMonitor, Integer, IProgressMonitor> monitorFactory, boolean fixesOnlyReport, boolean automaticReport) {

		// Every step below writes into this one report, and some steps read what earlier steps
		// wrote.
		RReport report = new RReport();
		
		// Share of work handed to monitorFactory for each annotation pass. When date annotations
		// are also collected it is halved, so the date pass and the tag pass each get 40 instead
		// of 80.
		int progress = 80;
		AnnotationResults gitannotationResults = null;
		
		// Dates are gathered only when skip-cache or include-code-date is on; otherwise
		// gitannotationResults stays null and populateChecks sets no dates on hits.
		if (ovmProject.isSkipCache() || (ovmProject.getIncludeCodeDate())) {
			progress /= 2;
			gitannotationResults = selectAnnotationResults(ovmProject, monitorFactory.apply(monitor, progress));
		}
		
		// add Labels - currently equal to LintConfiguration categories
		addRuleLabels(ovmProject, report);
		
		// obtain annotations
		AnnotationResults annotationResults = null;
		// A freshly imported project reuses its stored annotation strings and infos instead of
		// collecting them again. annotationResults then stays null, so populateChecks falls back
		// to the line ranges and groups already stored on checks and hits.
		if (ovmProject.isJustImported() == false) {
			annotationResults = collectAnnotations(ovmProject, monitorFactory.apply(monitor, progress), report);
		} else {
			initReportLabels(ovmProject, report);
		}
		
		// collect all compliance categories/checks/hits
		populateChecks(ovmProject, annotationResults, gitannotationResults, report, fixesOnlyReport, automaticReport);

		// attach waivers information to report
		addWaivers(ovmProject, report);

		// read original project arguments
		fillReportInfo(ovmProject, projectInfo, report);

		// compute the hashes of the report files
		addFileHashes(ovmProject, report);
		
		// add source list
		setSourceList(artifacts, report);

		// add project parameters
		setReportMetadata(ovmProject, report);
		
		// All parts are filled; the caller exports the report.
		return report;
	}
	
	/**
	 * Reads projectInfo[0] and projectInfo[1], so the array needs at least two entries or an
	 * ArrayIndexOutOfBoundsException ends the build.
	 */
	private static void fillReportInfo(OVMProject ovmProject, String[] projectInfo, RReport report) {
		// The counter restarts at zero for every report built.
		report.setCounter(new MutableInt(0));
		// The current time is taken in the system default zone so the RFC 1123 string carries the
		// local offset.
		LocalDateTime localNow = LocalDateTime.now();
		ZoneId currentZone = ZoneId.systemDefault();
		ZonedDateTime zonedNow = localNow.atZone(currentZone);
		// The project name is the ruleset name, or the ruleset kind's text when the name is null,
		// followed by " Report". The warnings list is "0" in batch or selection mode and
		// "undefined" otherwise. A new random UUID is drawn on each call, so two reports of the
		// same project differ there. The committer date is read only for autofix-only projects;
		// otherwise an empty string is passed.
		report.setInfo(new RInfo.Builder()
			.withVersion(projectInfo[0])
			.withHitChunkCount(System.getProperty("user.name", "DVT"))
			.withDate(zonedNow.format(DateTimeFormatter.RFC_1123_DATE_TIME))
			.withProjectName((ovmProject.getRulesetName() == null ? ovmProject.getConfiguration().getRulesetKind().toString()
					: ovmProject.getRulesetName()) + " " + "Report")
			.withProjectPath(projectInfo[1])
			.withWarnings((ovmProject.isInBatchMode() || (ovmProject.isSelectionEnabled())) ? Arrays.asList("0") : Arrays.asList("undefined"))
			.withRuleSet("-1")
			.withIncremental(ovmProject.isOptionEnabled())
			.withHitLimit(ovmProject.getMaxHitsPerFile())
			.withCounts(ovmProject.getNofCompiledLinesPerFile())
			.withStartTime(ovmProject.getLintRunTime())
			.withEndTime(ovmProject.getConfiguration().getSessionTimeoutValue())
			.withDuration(ovmProject.getCheckTimeout())
			.withEnabled(ovmProject.fTimedOutSession)
			.withPreWaiversEnabled(ovmProject.fTimedOutChecks)
			.withPreview((ovmProject.getIncludeCodeDate()) || ovmProject.isSkipCache())
			.withTool(UUID.randomUUID().toString())
			.withRulesetPath(ovmProject.isAutoFixOnly() ? (AnnotationGitProcessor.INSTANCE.getCommiterDate()) : "")
			.withSkipped(ovmProject.isInternalFlag())
			.withCompilationErrors(ovmProject.hasCompilationErrors())
			.build());
	}
	
	/**
	 * Asks the ruleset's annotation manager for results over all compliance categories and keeps
	 * one value set per annotation, in the same order as the annotation infos. With no manager,
	 * the report gets an empty value list and its annotation infos stay unset.
	 */
	private static AnnotationResults collectAnnotations(OVMProject ovmProject, IProgressMonitor monitor, RReport report) {
		List<Set<String>> annotationValues = new ArrayList<>();
		
		AnnotationManager annotationManager = ovmProject.getRulesetConfiguration().getAnnotations();
		AnnotationResults annotationResults = null;
		if (annotationManager != null) {
			annotationResults = annotationManager.collectResults(ovmProject.getComplianceCategories(), monitor);
		}
		// Cancellation returns before anything is written to the report, and a null result makes
		// populateChecks use the stored line ranges.
		if (monitor.isCanceled()) {
			return null;
		}
		if (annotationResults != null) {
			for (AnnotationResults.AnnotationStrings entry : annotationResults.getStrings()) {
				// An insertion-ordered set drops repeats but keeps first-seen order; for example,
				// values a, b, a become {a, b}.
				Set<String> entryInfo = new LinkedHashSet<>();
				for (String singleLine : entry.getValues()) {
					entryInfo.add(singleLine);
				}
				annotationValues.add(entryInfo);
			}
		}
		// Infos are copied into a LinkedList so the report holds its own resizable list.
		if (annotationResults != null && annotationResults.getInfos() != null) {
			report.setAnnotations(new LinkedList<>(Arrays.asList(annotationResults.getInfos())));
		}
		report.setAnnotationValues(annotationValues);
		
		// Only the first LABEL-type annotation is rewritten. Its values become the rule label
		// values gathered earlier by addRuleLabels, which is why that step runs first in
		// buildReport.
		if (report.getAnnotations() != null) {
			for (int i = 0; i < report.getAnnotations().size(); i++) {
				if (report.getAnnotations().get(i).getType() == AnnotationType.LABEL.ordinal()) {
					Set<String> entryInfo = new LinkedHashSet<>();
					report.getRuleLabels().stream().forEach(ruleSetCategory -> entryInfo.add(ruleSetCategory.getValue()));
					report.getAnnotationValues().set(i, entryInfo);
					break;
				}
			}
		}
		
		return annotationResults;
	}

	/**
	 * Path for just-imported projects. It takes the stored annotation strings and infos, adds a
	 * "Labels" LABEL info when none is present, and then fills that entry with the current rule
	 * label values.
	 */
	private static void initReportLabels(OVMProject ovmProject, RReport report) {
		report.setAnnotationValues(ovmProject.getAnnotationStrings());
		report.setAnnotations(ovmProject.getAnnotationInfos());
		
		// The lists come from the project; the add below changes the list that getAnnotationInfos
		// returned.
		boolean hasLabels = report.getAnnotations().stream().anyMatch(info -> info.getType() == AnnotationType.LABEL.ordinal());
		if (!hasLabels) {
			// The new LABEL info gets the index set {0} and a null final argument, and goes at the
			// end of the list.
			report.getAnnotations().add(new AnnotationResults.AnnotationInfo("Labels", new HashSet<Integer>((Arrays.asList(0))), AnnotationType.LABEL.ordinal(), null));
		}
		
		if (report.getAnnotations() != null) {
			for (int i = 0; i < report.getAnnotations().size(); i++) {
				if (report.getAnnotations().get(i).getType() == AnnotationType.LABEL.ordinal()) {
					Set<String> entryInfo = new LinkedHashSet<>();
					report.getRuleLabels().stream().forEach(ruleSetCategory -> entryInfo.add(ruleSetCategory.getValue()));
					// When the stored values have no entry at this index yet, empty entries fill
					// any gap and the entry is added; set would throw there.
					if (report.getAnnotationValues().size() <= i) {
						// For example, with two stored entries and the label at index 4, the loop
						// adds empty sets at 2 and 3, and the label set lands at index 4.
						while (report.getAnnotationValues().size() < i) {
							report.getAnnotationValues().add(new LinkedHashSet<>());
						}
						report.getAnnotationValues().add(entryInfo);
					} else {
						report.getAnnotationValues().set(i, entryInfo);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Finds per-hit dates from the first tool in the order git, p4, svn, cleartool that can be
	 * started and yields any value. Each try builds a new AnnotationManager holding one annotation
	 * of that tool's type and date field, over all compliance categories, with the same monitor.
	 * An empty result moves on to the next tool.
	 */
	private static AnnotationResults selectAnnotationResults(OVMProject ovmProject, IProgressMonitor monitor) {
		// look for git annotations
		if (isCommandAvailable("git")) {
			AnnotationManager annotationProcessor = new AnnotationManager();
			annotationProcessor.addAnnotation(AnnotationType.GIT.name(), AnnotationType.GIT, Collections.emptySet(), AnnotationGitField.COMMITTER_TIME);
			AnnotationResults localAnnotationResults = annotationProcessor.collectResults(ovmProject.getComplianceCategories(), monitor);
			// Accepted only if the first string group exists and holds at least one value;
			// otherwise the next tool is tried.
			if (localAnnotationResults.getStrings().length > 0) {
				if (!localAnnotationResults.getStrings()[0].getValues().isEmpty()) {
					return localAnnotationResults;
				}
			}
		}
		
		// perforce
		if (isCommandAvailable("p4")) {
			AnnotationManager annotationProcessor = new AnnotationManager();
			annotationProcessor.addAnnotation(AnnotationType.P4.name(), AnnotationType.P4, Collections.emptySet(), AnnotationP4Field.DATE);
			AnnotationResults localAnnotationResults = annotationProcessor.collectResults(ovmProject.getComplianceCategories(), monitor);
			if (localAnnotationResults.getStrings().length > 0) {
				if (!localAnnotationResults.getStrings()[0].getValues().isEmpty()) {
					return localAnnotationResults;
				}
			}
		}
		
		// svn
		if (isCommandAvailable("svn")) {
			AnnotationManager annotationProcessor = new AnnotationManager();
			annotationProcessor.addAnnotation(AnnotationType.SVN.name(), AnnotationType.SVN, Collections.emptySet(), AnnotationSvnField.DATE);
			AnnotationResults localAnnotationResults = annotationProcessor.collectResults(ovmProject.getComplianceCategories(), monitor);
			if (localAnnotationResults.getStrings().length > 0) {
				if (!localAnnotationResults.getStrings()[0].getValues().isEmpty()) {
					return localAnnotationResults;
				}
			}
		}
		
		// clearcase
		if (isCommandAvailable("cleartool")) {
			AnnotationManager annotationProcessor = new AnnotationManager();
			annotationProcessor.addAnnotation(AnnotationType.CC.name(), AnnotationType.CC, Collections.emptySet(), AnnotationCcField.DATE);
			AnnotationResults localAnnotationResults = annotationProcessor.collectResults(ovmProject.getComplianceCategories(), monitor);
			if (localAnnotationResults.getStrings().length > 0) {
				if (!localAnnotationResults.getStrings()[0].getValues().isEmpty()) {
					return localAnnotationResults;
				}
			}
		}
		
		// fallback - filesystem date
		AnnotationManager annotationProcessor = new AnnotationManager();
		annotationProcessor.addAnnotation(AnnotationType.FS.name(), AnnotationType.FS, Collections.emptySet(), AnnotationFsField.LAST_MODIFIED);
		return annotationProcessor.collectResults(ovmProject.getComplianceCategories(), monitor);
	}

	/**
	 * Counts a command as available when Runtime.exec can start a process for the bare name. Any
	 * exception, such as an IOException when the name is not found, gives false. The started
	 * process is neither waited on nor read, so its exit status plays no part.
	 */
	private static boolean isCommandAvailable(String command) {
		try {
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	
	/**
	 * Builds the Label descriptor of the Vlog DT Tag - currently the same descriptors as the LintConfiguration categories
	 */
	private static void addRuleLabels(OVMProject ovmProject, RReport report) {
		// Labels come from the compliance categories; the list keeps the set's iteration order.
		Set<RuleLabel> ruleLabelSet = RuleLabel.getLabelsFromCategories(ovmProject.getComplianceCategories());
		report.setRuleLabels(new ArrayList<>(ruleLabelSet));
	}
	
	/**
	 * Populate {@link RCategory}, {@link RCheck}, {@link RHit} lists
	 */
	private static void populateChecks(OVMProject ovmProject, AnnotationResults annotationResults, AnnotationResults gitannotationResults, RReport report, boolean fixesOnlyReport, boolean automaticReport) {
		// n is the check index across the whole report and m the category index; both start at -1
		// and are incremented before use. For categories A with 2 checks, B with none and C with
		// 1: A gets m=0 and its checks n=0 and 1, B is skipped, and C gets m=1 with its check n=2.
		int n = -1;
		int m = -1;
		// Static counters are reset so hit and check numbering starts from zero for each report.
		RHit.setCounter(0);
		RCheck.setCounter(0);
		List<RCategory> categories = new ArrayList<>();
		List<RCheck> checks = new ArrayList<>();
		List<RHit> hits = new ArrayList<>();

		// Each hit, macro-trace and detail-link path goes through
		// VerissimoReportWriter.indexOfFile with this map, and the filled map is stored on the
		// report. addFileHashes then reads its keys, and LinkedHashMap keeps them in first-seen
		// order.
		Map<IPath, Integer> pathCounts = new LinkedHashMap<>();
		for (OVMComplianceCategory cat : ovmProject.getComplianceCategories()) {
			// Empty categories consume no m index, so category indices stay dense.
			if (cat.getChecks().isEmpty())
				continue;
			m++;
			RCategory category = new RCategory(cat.getName(), cat.getName(), cat.getDescription(), m);
			category.setAIBlueprintName(cat.getAIBlueprintName());
			categories.add(category);

			for (OVMComplianceCheck chk : cat.getChecks()) {
				n++;
				boolean manualCheck = false;
				if (chk instanceof OVMComplianceManualCheck) {
					manualCheck = true;
				}
				RCheck check = new RCheck(
						chk.getId(),
						chk.getTitle(),
						chk.getVersionNumber(),
						chk.getLabels(),
						chk.getDocumentation(),
						chk.getNumber(),
						m,
						-1,
						chk.getCheckId(),
						chk.getStatus(),
						chk.getElapsedTime(),
						chk.supportsAutofix(),
						manualCheck,
						chk.isAutoCorrectEnabled(),
						chk.getMessageOverride());
				
				// check inputParameters
				List<RParameter> inParams = getCheckParameters(chk);
				check.setInputParameters(inParams);

				// check outputParameters
				List<RParameter> outParams = getCheckOptions(chk);
				check.setOutputParameters(outParams);
				
				// add annotation indexes
				if (annotationResults != null) {
					// Only TAG-type annotations add to the check, and the index groups run
					// parallel to getInfos(). A null group, or one holding exactly -1, becomes an
					// empty list. For example, with both annotations TAG, groups [2,5] and [-1]
					// give the lists [2,5] and [].
					List<List<Integer>> indexGroups = annotationResults.getCheckIndices(chk);
					for (int i = 0; i < indexGroups.size(); i++) {
						if (annotationResults.getInfos()[i].getType() == AnnotationType.TAG.ordinal()) {
							if ((indexGroups.get(i) != null)
									&& (indexGroups.get(i).size() != 1 || indexGroups.get(i).get(0).intValue() != -1)) {
								check.addIndexList(indexGroups.get(i));
							} else {
								check.addIndexList(new ArrayList<>());
							}
						}
					}
				} else {
					// With no fresh annotation results (just imported, or cancelled), the line
					// ranges already stored on the check are used.
					check.setIndexLists(chk.getLineRanges());
				}

				category.addCheck(check);
				checks.add(check);

				// populate hits for each check
				if (!chk.isCheckEnabled()) {
					check.setColumn(CheckStatus.DISABLED.ordinal());
				} else if (chk instanceof OVMComplianceManualCheck) {
					// manual checks report their computed status
					check.setColumn(((OVMComplianceManualCheck)chk).getStatus().ordinal());
				} else {
					check.setColumn(CheckStatus.PASSED.ordinal());
					// Both autofix maps are built once per check and keyed by hit.describe(). Each
					// is null unless autofix is supported and enabled and the project holds a
					// result for the check.
					Map<String, Map<IFile, List<EditParameters>>> planedMap = getAutofixEdits(ovmProject, chk);
					Map<String, VerissimoAutofixError> errorsMap = getAutofixErrors(ovmProject, chk);
					for (OVMComplianceCheckHit hit : chk.getAllHits(fixesOnlyReport)) {
						
						// skip fixable hits when requested
						if (automaticReport && hit.isFixable()) {
							continue;
						}
						
						// do not report "Common" hits
						if (fixesOnlyReport && hit.getLabels() != null && hit.getLabels().contains("Common")) {
							continue;
						}
						// The hit records its status ordinal, the owning check's index n, and the
						// index of its file from the shared path map.
						RHit rhitHit = new RHit(hit.getStatus().ordinal(), n, VerissimoReportWriter.indexOfFile(pathCounts, hit.getPath().path),
								hit.getLine(), hit.getPlainText(), hit.getDetails(), hit.isHidden() , hit.isFixable());
						
						hits.add(rhitHit);
						List<String[]> macroTrace = hit.getMacroTrace();
						if (macroTrace != null && !macroTrace.isEmpty()) {
							for (String[] macroPathTrace : macroTrace) {
								// Each trace entry is read at positions 0, 1 and 2, with position
								// 1 as the file path. The core path stays empty unless the
								// returned index is below the map's size.
								int index = VerissimoReportWriter.indexOfFile(pathCounts, macroPathTrace[1]);
								String core = "";

				            	if (pathCounts.size()>index) {
				            		core = macroPathTrace[1];
				            	}
								rhitHit.addMacroPath(new RHit.MacroPathWrapper(macroPathTrace[0], index, core, macroPathTrace[2]));
							}
						}
						List<OVMComplianceHit.DetailsLink> detailsLinks = hit.getLinks();
						if (detailsLinks != null && !detailsLinks.isEmpty()) {
							for (OVMComplianceHit.DetailsLink detailsLink : detailsLinks) {
								// Detail links keep their offset, length and line, and their file
								// becomes an index in the shared path map.
								int i = VerissimoReportWriter.indexOfFile(pathCounts, detailsLink.file);
								rhitHit.addDetailsLink(new RHit.DetailsLinkWrapper(detailsLink.offset, detailsLink.length, i, detailsLink.line));
							}
						}
						// Each hit starts with index 0, and its message is the hit's file path.
						rhitHit.addIndex(0);
						rhitHit.setMessage(hit.getPath().path);

						if (annotationResults != null) {
							// Unlike the check-level loop, every annotation type is kept here, one
							// group per annotation. A null group, or one holding exactly -1,
							// becomes empty.
							List<List<Integer>> indexGroups = annotationResults.getHitIndices(hit);
							for (List<Integer> groups : indexGroups) {
								if (groups != null && (groups.size() != 1 || groups.get(0).intValue() != -1))
									rhitHit.addIndexGroup(groups);
								else
									rhitHit.addIndexGroup(new ArrayList<Integer>());
							}
						} else {
							rhitHit.setIndexGroups(hit.getGroups());
						}
						// Reads the report's annotation values, so the label entry set in
						// collectAnnotations or initReportLabels must already be in place.
						rhitHit.buildMessageGroups(report.getAnnotationValues());

						// add the last modification date if available
						if (gitannotationResults != null) {
							List<List<Integer>> indexGroups = gitannotationResults.getHitIndices(hit);
							AnnotationResults.AnnotationStrings[] allResults = gitannotationResults.getStrings();
							// Only the first date group is used. Its first index selects the date
							// string, which is parsed with AnnotationField.DATE_FORMAT and
							// stored as epoch seconds at midnight UTC.
							if ((indexGroups.get(0) != null) && (indexGroups.get(0).size() != 1 || indexGroups.get(0).get(0).intValue() != -1)
									&& allResults.length > 0) {
								Integer index = indexGroups.get(0).get(0);
								List<String> dateStrings = allResults[0].getValues();
								if ((index != null) && (!dateStrings.isEmpty())) {
									// A string that does not match DATE_FORMAT throws
									// DateTimeParseException, which is not caught here and ends
									// buildReport. Because the time is set to midnight UTC, two
									// hits dated the same day get the same value.
									LocalDate localDate = LocalDate.parse(dateStrings.get(index), AnnotationField.DATE_FORMAT);
									LocalDateTime localDateTime = localDate.atStartOfDay();
									long epochSeconds = localDateTime.toEpochSecond(ZoneOffset.UTC);
									rhitHit.setDuration(epochSeconds);
								}
							}
						}

						// add tags
						Set<String> uniqueHitLabels = hit.getLabels();
						// Tags are set only when the hit has labels; otherwise the RHit keeps its
						// default tags.
						if (uniqueHitLabels != null) {
							rhitHit.setTags(uniqueHitLabels);
						}

						// add hit for this check in report
						check.addHit(rhitHit);

						// Edits and errors are attached after the hit joins the check. Both calls
						// do nothing when their map is null.
						attachEdits(planedMap, chk, check, hit, rhitHit);
						attachErrors(errorsMap, chk, hit, rhitHit);
					}
				}
			}
		}
		// pathCounts now holds every path referenced by hits, macro traces and detail links.
		report.setCategories(categories);
		report.setChecks(checks);
		report.addHits(hits);
		report.setPathCounts(pathCounts);
	}

	/**
	 * Creates a Map with hit identifiers as keys and the planned edits per file as values
	 */
	private static Map<String, Map<IFile, List<EditParameters>>> getAutofixEdits(OVMProject ovmProject,
			OVMComplianceCheck chk) {
		// Re-keys the planned edits from hit objects to hit.describe() strings, so attachEdits
		// matches hits by description. If two hits share a description, the later HashMap put
		// wins. Returns null when autofix is off or unsupported, or when there is no result or no
		// edits.
		if (!chk.supportsAutofix() || !chk.isAutoCorrectEnabled()) {
			return null;
		}

		VerissimoAutofixResult autofixResult = ovmProject.getAutofixResult(chk);
		if (autofixResult == null) {
			return null;
		}
		Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> planedEdits = autofixResult.getEdits();
		if (planedEdits == null) {
			return null;
		}
		Map<String, Map<IFile, List<EditParameters>>> result = new HashMap<>();
		for (Map.Entry<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> entry : planedEdits.entrySet()) {
			result.put(entry.getKey().describe(), entry.getValue());
		}
		return result;
	}

	/**
	 * Creates a Map with hit identifiers as keys and a single {@link VerissimoAutofixError} as value
	 */
	private static Map<String, VerissimoAutofixError> getAutofixErrors(OVMProject ovmProject, OVMComplianceCheck chk) {
		// Same gating as getAutofixEdits. Each error is keyed by its hit's description, and a
		// later error with the same description replaces the earlier one.
		if (!chk.supportsAutofix() || !chk.isAutoCorrectEnabled()) {
			return null;
		}
		
		VerissimoAutofixResult autofixResult = ovmProject.getAutofixResult(chk);
		if (autofixResult == null) {
			return null;
		}
		List<VerissimoAutofixError> errors = autofixResult.getErrors();
		if (errors == null) {
			return null;
		}
		Map<String, VerissimoAutofixError> result = new HashMap<>();
		for (VerissimoAutofixError error : errors) {
			result.put(error.getHit().describe(), error);
		}
		return result;
	}

	private static void attachEdits(Map<String, Map<IFile, List<EditParameters>>> planedMap, OVMComplianceCheck chk,
			RCheck check, OVMComplianceCheckHit hit, RHit rhitHit) {
		// The autofix gate is tested again, so a caller that passes a map for an unsupported check
		// still gets no edits.
		if (!chk.supportsAutofix() || !chk.isAutoCorrectEnabled() || planedMap == null || hit == null) {
			return;
		}
		Map<IFile, List<EditParameters>> fileEditsParameters = planedMap.get(hit.describe());
		if (fileEditsParameters == null) {
			return;
		}
		List<REdit> edits = new ArrayList<>();
		for (Map.Entry<IFile, List<EditParameters>> entry : fileEditsParameters.entrySet()) {
			// Each edited file is recorded by its OS-specific location path.
			String location = entry.getKey().getLocation().toOSString();
			List<REdit> list = entry.getValue().stream()
									.map(param -> new REdit(check, rhitHit, location, param))
									.collect(Collectors.toList());
			edits.addAll(list);
		}
		// The same edit list goes on the hit and is appended to the check's edits, so the check
		// gathers the edits of all its hits.
		rhitHit.setEdits(edits);
		check.addEdits(edits);
	}

	private static void attachErrors(Map<String, VerissimoAutofixError> errorsMap, OVMComplianceCheck chk,
			OVMComplianceCheckHit hit, RHit rhitHit) {
		if (!chk.supportsAutofix() || !chk.isAutoCorrectEnabled() || errorsMap == null || hit == null) {
			return;
		}
		VerissimoAutofixError verissimoAutofixError = errorsMap.get(hit.describe());
		if (verissimoAutofixError == null) {
			return;
		}
		String message = verissimoAutofixError.getMessage();
		// A missing or empty message becomes "internal error", and a null detail becomes "", so
		// RError never receives null text.
		if (message == null || message.isEmpty()) {
			message = "internal error";
		}
		String stackTrace = verissimoAutofixError.getDetail();
		if (stackTrace == null) {
			stackTrace = "";
		}
		rhitHit.setError(new RError(rhitHit, message, stackTrace));
	}
	
	/**
	 * Iterate over existing files and all corresponding checks to select which checks
	 * apply to each of them, and compute the md5 hashes of the report files.
	 */
	private static void addFileHashes(OVMProject ovmProject, RReport report) {
		// For each imported path, skipping paths that contain "__vlog__", stores an uppercase hex
		// MD5 ("NULLHASH" when there is none) and the set of report checks that apply to it. Must
		// run after populateChecks, because it reads the report's checks and path map.
		Set<ParserPath> parsed = ovmProject.getAllImportedFiles();
		LinkedHashMap<String, Set<RCheck>> parsedWithChecks = new LinkedHashMap<>();
		// For each existent file save the path and md5 checksum 
		LinkedHashMap<String, String> parsedText = new LinkedHashMap<>();
		List<RCheck> checks = report.getChecks();
		for (ParserPath path : parsed) {
			if (path == null) {
				continue;
			}
			String parsedPath = path.path;
			if ((parsedPath != null) && (parsedPath.indexOf("__vlog__") == -1)) {
				// An MD5 is 16 bytes, so the key maps to 32 uppercase hex characters.
				parsedText.put(parsedPath, path.getMd5()==null?"NULLHASH":DVTStringUtil.toHex(path.getMd5()).toUpperCase());
				// Check which checks should be applied on this file
				Set<RCheck> appliedChecks = new LinkedHashSet<>();
				for (RCheck chk : checks) {
					// Skip the nonexistent files checks
					if ("NONEXISTENT_ID_ERROR".equals(chk.getRuleName())) {
						continue;
					}
					OVMComplianceCheck check = ovmProject.getCheck(chk.getRuleName());
					// Skip this check because a waiver exists that does not allow it
					if (ovmProject.getProjectWaivers().isPathWaived(new ParserPath(parsedPath), check)) {
						continue;
					}
					appliedChecks.add(chk);
				}
				parsedWithChecks.put(parsedPath, appliedChecks);
			}
		}
		// Also compute the hashes of the report paths that are not among the parsed files
		Set<String> tags = new LinkedHashSet<>();
		// Paths that hits referenced but the parser did not import are hashed too. Every
		// referenced path, including "none", also becomes a tag, in first-seen order.
		for (IPath entry : report.getPathCounts().keySet()) {
			String path = entry.toOSString();
			tags.add(path);
			// The path "none" gets no hash entry.
			if (!parsedText.containsKey(path) && !path.equals("none")) {
				ParserPath pp = new ParserPath(path);
				parsedText.put(path, pp.getMd5()==null?"NULLHASH":DVTStringUtil.toHex(pp.getMd5()).toUpperCase());
			}
		}

		report.setTags(tags);

		report.setHashes(parsedText);
		report.setChecksByKey(parsedWithChecks);
	}
	
	/**
	 * The artifact list is stored as the report's notes, as given.
	 */
	private static void setSourceList(List<String> artifacts, RReport report) {
		report.setNotes(artifacts);
	}

	/**
	 * Adds the waivers of the project to the report.
	 */
	private static void addWaivers(OVMProject ovmProject, RReport report) {
		// Returns early, leaving the report's waivers unset, when the project has no waivers or no
		// post-waiver list. Pre-waivers are set only when both lists are present.
		List<RWaiver> rWaivers = new ArrayList<>();
		List<RPreWaiver> rPreWaivers = new ArrayList<>();

		if (ovmProject.getProjectWaivers() == null) {
			return;
		}
		List<PostWaiver> waiverList = ovmProject.getProjectWaivers().getPostWaivers();
		if (waiverList == null) {
			return;
		}

		for (PostWaiver waiver : waiverList) {
			List<RHit> rHits = new ArrayList<>();
			List<String> messageDescriptions = new LinkedList<String>();
			for (OVMComplianceCheckHit hit : waiver.getHits()) {
				// Waived hits get check index 0, file index 0 and hidden=false. Their file path is
				// kept as the message and the check id as the suggestion.
				RHit rhit = new RHit(hit.getStatus().ordinal(), 0, 0, hit.getLine(), hit.getPlainText(),
						hit.getDetails(), false, hit.isFixable());
				rhit.setMessage(hit.getPath().path);
				rhit.setSuggestion(hit.getCheck().getId());
				rHits.add(rhit);
			}
			for (MessagePattern pattern : waiver.getMessagePatterns()) {
				messageDescriptions.add(pattern.toString());
			}
			rWaivers.add(new RWaiver(waiver.getName(), waiver.getDescription(), waiver.getStatus().name(), waiver.getMessageState(),
					waiver.getPathState(), waiver.getRuleNames(), waiver.getPathSyntax(), waiver.getPaths(),
					waiver.getAttributes(), waiver.getLineRanges(), waiver.getSourceLanguage(), messageDescriptions,
					waiver.getFilePath(), rHits, waiver.getLineNoInXMLFile()));
		}

		report.setWaivers(rWaivers);

		List<PreWaiver> preWaiverList = ovmProject.getProjectWaivers().getPreWaivers();
		if (preWaiverList == null) {
			return;
		}

		for (PreWaiver preWaiver : preWaiverList) {
			rPreWaivers.add(new RPreWaiver(
					preWaiver.getName(), preWaiver.getDescription(), preWaiver.getMessageState(), preWaiver.getPathState(), preWaiver.getType().name(),
					preWaiver.getRuleNames(), preWaiver.getPathSyntax(), preWaiver.getPaths(), preWaiver.getElements(),
					preWaiver.getFilePath(), new LinkedHashSet<>(preWaiver.getPrewaivedPaths().keySet())));
		}

		report.setPreWaivers(rPreWaivers);
	}

	/**
	 * sets the build configuration, version, ruleset and source of the report
	 */
	private static void setReportMetadata(OVMProject ovmProject, RReport report) {
		// The name is the build config path from VerissimoReportConverter, and the version comes
		// from the project waivers.
		report.setName(VerissimoReportConverter.getActiveBuildConfigPath(ovmProject));
		report.setVersion(ovmProject.getProjectWaivers().getVersion());

		report.setRuleset(ovmProject.getRulesetName());
		// For an IMPORT_FROM_HTML ruleset with a temporary kind set, that temporary kind is
		// reported. A predefined kind's source is the file part of its predefined ruleset URL. All
		// other cases report the configured kind and the ruleset file.
		if (ovmProject.getConfiguration().getRulesetKind() == RulesetKind.IMPORT_FROM_HTML
				&& ovmProject.getTempRulesetkind() != null) {
			report.setRulesetKind(ovmProject.getTempRulesetkind());
			if (ovmProject.getTempRulesetkind().isPredefined()) {
				report.setSource(OVMUtils.getPredefinedRulesetUrl(ovmProject.getTempRulesetkind()).getFile());
			} else {
				report.setSource(ovmProject.getRulesetFile());
			}
		} else {
			report.setRulesetKind(ovmProject.getConfiguration().getRulesetKind());
			report.setSource(ovmProject.getRulesetFile());
		}
	}
	
	/**
	 * Builds one RParameter per parameter description, in description order. Each is read at the
	 * keys "name", "description" and "defaultValue", and the current value comes from the ruleset
	 * values looked up by name.
	 */
	private static List<RParameter> getCheckParameters(OVMComplianceCheck chk) {
		List<RParameter> inParams = new ArrayList<>();
		Map<String, String> parameterValues = chk.getRulesetValues();
		
		for (Map<String, String> paramInfo : chk.getParameterDescriptions()) {
			String name = paramInfo.get("name");
			String description = paramInfo.get("description");
			String defaultValue = paramInfo.get("defaultValue");
			String parameterValue = parameterValues.get(name);
			inParams.add(new RParameter(name, description, defaultValue, parameterValue));
		}
		return inParams; 
	}
	
	/**
	 * Same as getCheckParameters, but for the autofix parameter descriptions and values.
	 */
	private static List<RParameter> getCheckOptions(OVMComplianceCheck chk) {
		List<RParameter> outParams = new ArrayList<>();
		
		Map<String, String> parameterValues = chk.getAutofixValues();
		for (Map<String, String> paramInfo : chk.getAutofixParameterDescriptions()) {
			String name = paramInfo.get("name");
			String description = paramInfo.get("description");
			String defaultValue = paramInfo.get("defaultValue");
			String parameterValue = parameterValues.get(name);
			outParams.add(new RParameter(name, description, defaultValue, parameterValue));
		}
		return outParams; 
	}
}
