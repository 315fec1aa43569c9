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
 * Turns the report model into the FreeMarker data model under the key "linter", linking checks,
 * hits, files, edits and waivers.
 */
public class CustomReportGenerator extends AbstractReportGenerator{
	/**
	 * The report
	 */
	private RReport report;
	/**
	 * Specify if the verbose elements must be written or some of
	 * them can be combined
	 */
	private boolean fullReport;
	
	/**
	 * Specify if autocorrect hits should be hidden or not.
	 */
	private boolean hideAutocorrect;
	
	/**
	 * Should tags and tag values be included in all places or just in some places
	 */
	private boolean includeTags;
	
	/**
	 * The base path that is used to compute paths relative to it
	 */
	private String basePath;
	
	/**
	 * Map containing all hit's info and their corresponding file
	 */
	private Map<HitInfo, FileInfo> hitFileMap;
	
	/**
	 * Map holding data about each file found in the check - file Info
	 * has the error and the autocorrect edits
	 */
	private Map<String, FileInfo> fileInfoByName;
	
	private List<String> extraLabels;
	private List<String> extraNotes;
	
	/**
	 * Matched against a file's last path segment only, with the whole name required to match;
	 * matching files are left out of the filtered file list.
	 */
	private static final Pattern VENDOR_FILE_PATTERN = Pattern.compile("uvm_.*|sqr_.*|uvm.svh|base.svh|methodology.svh|ovm_.*|avm_.*|urm_.*|tlm_.*|sqr_.*|ovm.svh|base_compatibility.svh|compatibility.svh|tlm.svh");
	
	private int checkCount;
	/**
	 * <p>Creates a custom generator that will generate the
	 * report based on the given report data model.</p>
	 * 
	 * @param fullReport
	 * 		Specify if the verbose elements must be written or some of
	 * 	them can be combined
	 * @param hideAutocorrect
	 * 		Specify if file containing autocorrect and diff information
	 * 	will be generated or not
	 * @param includeTags
	 * 		Specify if annotations with type TAG should be written to 
	 * 	report or not
	 * @param basePath
	 * 		The base path that is used to compute paths relative to it
	 */
	public CustomReportGenerator(RReport report, boolean fullReport, boolean hideAutocorrect, 
			boolean includeTags, String basePath, String defaultOutputDir, String userOutputDir,
			List<String> extraLabels, List<String> extraNotes) {
		super();
		
		this.templateConfig = new Configuration();
		// A zero delay makes FreeMarker recheck templates on every use, so edited templates take
		// effect without a restart.
		templateConfig.setTemplateUpdateDelayMilliseconds(0);
		BeansWrapper wrapper = new BeansWrapper(new Version(2, 3, 26));
		wrapper.setSimpleMapWrapper(true);
		templateConfig.setObjectWrapper(wrapper);
		
		this.report = report;
		this.fullReport = fullReport;
		this.hideAutocorrect = hideAutocorrect;
		this.includeTags = includeTags;
		this.basePath = basePath;
		this.outputDirectory = defaultOutputDir;
		this.checkCount = 0;
		this.hitFileMap = new HashMap<>();
		this.fileInfoByName = new HashMap<>();
		this.customOutputDirectory = userOutputDir;
		this.extraLabels = extraLabels;
		this.extraNotes = extraNotes;
	}

	@Override
	public Map<String, Object> getReportData() {
		Map<String, Object> dataModel = new LinkedHashMap<>();
		LinterSummary linterSummary = LinterSummary.create(report, fullReport, hideAutocorrect, includeTags, basePath);
		
		//compile run info
		RInfo rInfo = report.getInfo();
		// buildChecks must run before buildFileInfos, which reads checkCount; buildFileInfos in
		// turn fills hitFileMap and fileInfoByName, which the waiver and pre-waiver conversions
		// read.
		final Map<String, CheckInfo> checks = buildChecks();
		//compile file hits
		final List<HitInfo> hits = collectHits(checks);
		final List<EditInfo> edits = collectEdits(checks);
		final List<ErrorInfo> errors = collectErrors(checks);
		final List<FileInfo> files = buildFileInfos(hits, edits, rInfo.getCounts());
		final List<WaiverInfo> waivers = toWaiverInfos(report.getWaivers(), checks);
		final List<PreWaiverInfo> preWaivers = toPreWaiverInfos(report.getPreWaivers());
		final List<FileInfo> filteredFiles = filterVendorFiles(files);
		//collect annotation names
		final List<String> annotations = collectAnnotationNames();
		//collect ac checks
		final List<CheckInfo> autocorrectCheck = filterAutocorrectChecks(checks);
		final List<String> autofixFiles = getAutofixNames();
		final List<String> nextPatchVersion = listNextPatchVersion();
		final List<String> nextMinorAndMajorVersion = listNextMinorAndMajorVersions();
		final CustomReportModel report = new CustomReportModel(
				new ArrayList<>(checks.values()), hits, files, filteredFiles, edits, errors, waivers, preWaivers, 
				autocorrectCheck, annotations, 
				linterSummary.getChecksSummary(), linterSummary.getHitsSummary(), 
				linterSummary.getCompareSummary(), linterSummary.isPassed(),
				rInfo.getExitCode(), rInfo.getStartTime(), rInfo.getEndTime(), 
				rInfo.getDuration(), autofixFiles, nextPatchVersion, nextMinorAndMajorVersion, 
				extraLabels, extraNotes);
		dataModel.put("linter", report);
		return dataModel;
	}
	
	/**
	 * Collects from the given list of checks all the check info hits and
	 * return a list will all of them.
	 * 
	 * @param checks
	 * 		The list of checks to process
	 * 
	 * @return
	 * 		The list of all hits found in all checks
	 */
	private List<HitInfo> collectHits(final Map<String, CheckInfo> checks) {
		final List<HitInfo> hits = new ArrayList<>();
		//@formatter:off
		checks.values().forEach(check -> {
			hits.addAll(check.getHits());
		});
		//@formatter:on
		return hits;
	}
	
	/**
	 * Collects from all checks all autocorrect edits that were done.
	 * 
	 * @param checks
	 * 		The list of checks to process
	 * 
	 * @return
	 * 		The list of all auto correct edits
	 */
	private List<EditInfo> collectEdits(Map<String, CheckInfo> checks) {
		final List<EditInfo> edits = new ArrayList<>();
		//@formatter:off
		checks.values().forEach(check -> {
			edits.addAll(check.getAutocorrectEdits());
		});
		//@formatter:on
		return edits;
	}
	
	/**
	 * Collects from all checks all autocorrect errors.
	 * 
	 * @param checks
	 * 		The list of checks to process
	 * 
	 * @return
	 * 		The list of all auto correct errors
	 */
	private List<ErrorInfo> collectErrors(Map<String, CheckInfo> checks) {
		final List<ErrorInfo> errors = new ArrayList<>();
		//@formatter:off
		checks.values().forEach(check -> {
			errors.addAll(check.getAutocorrectErrors());
		});
		//@formatter:on
		return errors;
	}
	
	/**
	 * <p>This gets all annotations in the report and return
	 * a list with their names.</p>
	 * 
	 * @return	The list of annotation names
	 */
	public List<String> collectAnnotationNames(){
		final List<String> names = new ArrayList<>();
		//@formatter:off
		report.getAnnotations().forEach(annotation -> {
			final String annotationName = annotation.getText();
			names.add(annotationName);
		});
		//@formatter:on
		return names;
	}
        
	/**
	 * This method builds the checks based on the information from
	 * the model.
	 * 
	 * @return a map with the check infos keyed by rule name
	 */
	public Map<String, CheckInfo> buildChecks() {
		final List<RCheck> checksMCD = report.getChecks();
		final Map<String, CheckInfo> checks = new LinkedHashMap<>();
		if(checksMCD == null || checksMCD.isEmpty()) {
			return checks;
		}
		
		//go through all the checks to be processed
		for(RCheck rCheck : checksMCD) {
			if(rCheck == null) {
				continue;
			}
			// Checks titled NONEXISTENT_ID_ERROR are still converted but not counted, so a file is
			// marked as covering all checks only against real ones.
			if(!"NONEXISTENT_ID_ERROR".equals(rCheck.getTitle())) {
				this.checkCount++;
			}
			// The check's line value is used as an index into the category list.
			final Integer categoryIndex = rCheck.getLine();
			final RCategory rCategory = report.getCategories().get(categoryIndex);
			final CheckStatus cStatus = OVMComplianceChecksUtil.computeCheckStatus(rCheck);
			//get all the information about the annotations
			final List<Set<String>> allAnnotationValues = report.getAnnotationValues();
			final LinkedHashSet<String> allAnnotationLabels = new LinkedHashSet<>();
			if(report.getAnnotations() != null) {
				report.getAnnotations().stream().forEach(info -> allAnnotationLabels.add(info.getText()));
			}
			
			final List<ParameterInfo> inputParameters = toParameterInfos(rCheck.getInputParameters());
			final List<ParameterInfo> outputParameters = toParameterInfos(rCheck.getOutputParameters());
			
			final CheckInfo check = new CheckInfo(rCheck.getTitle(), 
					rCheck.getRuleName(),
					rCheck.getSummary(), 
					rCheck.getPath(), 
					rCheck.getLabels(), 
					HTMLUtils.escapeHTML(rCheck.getSource()), 
					cStatus, 
					rCheck.getStatus(), rCheck.getDuration(), rCategory.getName(), HTMLUtils.escapeHTML(rCategory.getDescription()), rCheck.isPassed(), 
					rCheck.isSkipped(), rCheck.isEnabled(), 
					buildAnnotationMap(allAnnotationLabels, allAnnotationValues, rCheck, true),
					inputParameters, outputParameters);
			final List<HitInfo> hits = toHitInfos(rCheck.getHits(), check);
			// Hits must be set before the loops below, which read back the converted hits.
			check.setHits(hits);
			
			//put data into the maps
			final List<EditInfo> edits = new ArrayList<>();
			final List<ErrorInfo> errors = new ArrayList<>();
			for(HitInfo hit : hits) {
				if(hit.isAutocorrected()) {
					edits.addAll(hit.getAutocorrectEdits());
				}
				if(hit.hasAutocorrectError()) {
					errors.add(hit.getAutocorrectError());
				}
			}
			check.setAutocorrectEdits(edits);
			check.setAutocorrectErrors(errors);
			
			// Keyed by rule name, so a later check with the same rule name replaces the earlier
			// one, keeping its first position in the LinkedHashMap.
			checks.put(rCheck.getRuleName(), check);
		}
		return checks;
	}
	
	private List<ParameterInfo> toParameterInfos(final List<RParameter> parameters) {
		final List<ParameterInfo> paramList = new ArrayList<>();
		if(parameters == null) {
			return paramList;
		}
		parameters.forEach(p -> {
			// Parameters with a null or empty name are dropped.
			if(p.getName() != null && !p.getName().isEmpty()) {
				paramList.add(new ParameterInfo(p.getName(), p.getDescription(), p.getDefaultValue(), p.getUserValue()));
			}
		});
		return paramList;
	}
	
	/**
	 * Converts the given report hits into hit infos belonging to the given check.
	 * 
	 * @param rHits 
	 * 		set with the report hits
	 * @param check
	 * 		the check the hits belong to
	 * 
	 * @return The list of hit infos
	 */
	private List<HitInfo> toHitInfos(Set<RHit> rHits, final CheckInfo check) {
		//creating the list
		final List<HitInfo> hitList = new ArrayList<>();
		//if null or empty return the list
		if((rHits == null) || (rHits.isEmpty())) {
			return hitList;
		}
		
		//get all the information about the annotations
		final List<Set<String>> allAnnotationValues = report.getAnnotationValues();
		final LinkedHashSet<String> allAnnotationLabels = new LinkedHashSet<>();
		if(report.getAnnotations() != null) {
			report.getAnnotations().stream().forEach(info -> allAnnotationLabels.add(info.getText()));
		}
		
		//convert each report hit
		for(final RHit rHit : rHits) {
			//create comparison info if needed
			CompareInfo compareInfo = null;
			// Comparison data is built only when the run info is marked skipped; a sort order of
			// -1 means no previous status and is shown as "Missing".
			if(report.getInfo().isSkipped()) {
				final String statusName = rHit.getStatusName();
				String previousName = "Missing";
				if(rHit.getSortOrder() != -1){
					final CheckStatus previousStatus = CheckStatus.getCheckStatus(rHit.getSortOrder());
					previousName = previousStatus.name();
				}
				compareInfo = new CompareInfo(new ArrayList<>(rHit.getTags()), previousName, statusName);
			}
			
			final HitInfo hit = new HitInfo(rHit.getRuleName(), rHit.getFileName(), 
					CheckStatus.getCheckStatus(rHit.getCheckStatusCode()).name(), rHit.getRuleId(), 
					check, buildAnnotationMap(allAnnotationLabels, allAnnotationValues, rHit, false), compareInfo);
			// The message is stored as the identifier, and buildFileInfos later groups hits by
			// that identifier.
			hit.setSourcePath(rHit.getMessage());
			
			//setting edits for autocorrect when available
			if(rHit.hasEdits()) {
				final List<EditInfo> edits = rHit.getEdits().stream()
						.map(e -> new EditInfo(check, hit, e))
						.collect(Collectors.toList());
				hit.setAutocorrectEdits(edits);
			}
			if(rHit.hasError()) {
				final RError error = rHit.getError();
				final ErrorInfo errInfo = new ErrorInfo(hit, error.getReason(), error.getAdditionalInformation());
				hit.setAutocorrectError(errInfo);
			}
			
			hitList.add(hit);
		}
		return hitList;
	}
	
	/**
	 * This iterates all annotation labels and then all annotation values for each
	 * label and then creates a map with keys the value names
	 * 
	 * @param allAnnotationLabels	Set with all annotation labels from the model
	 * @param allAnnotationValues	List of string lists
	 * @param annotable				If it is a check or a hit (the annotations needed)
	 * @param tagsOnly				Whether only TAGs or all kind or annotations should be saved
	 * 
	 * @return	The map with labels as keys and values as data
	 */
	private Map<String, List<String>> buildAnnotationMap(Set<String> allAnnotationLabels, List<Set<String>> allAnnotationValues, Object annotable, boolean tagsOnly){
		final Map<String, List<String>> annotationMap = new LinkedHashMap<>();
		final List<List<String>> elemAnnotationValues = findAnnotationValues(allAnnotationValues, annotable); 
		// Gives an empty map when the values cannot be resolved, or when the element has more
		// value groups than there are labels.
		if((allAnnotationLabels == null) || 
			(elemAnnotationValues == null) || 
			(allAnnotationLabels.size() < elemAnnotationValues.size())){
			return annotationMap;
		}
		int elemIndex = 0;
		for(String label : allAnnotationLabels) {
			//when only tags are wanted, skip the other annotation kinds
			if(((report.getAnnotations().get(elemIndex).getType() != AnnotationType.TAG.ordinal()) && (tagsOnly == true))) {
				elemIndex++;
				continue;
			}
			
			//use the element's values when the index is in range
			if((elemIndex >= 0) && (elemIndex < elemAnnotationValues.size())) {
				annotationMap.put(label, elemAnnotationValues.get(elemIndex));
			}else {
				annotationMap.put(label, new ArrayList<>());
			}
			elemIndex++;
		}
		// Labels with no values are dropped, so templates only see annotations that carry data.
		annotationMap.entrySet().removeIf(e -> e.getValue().isEmpty());
		return annotationMap;
	}
	
	/**
	 * Return the annotation values for the received data.
	 * 
	 * @param allAnnotationValues	List of string lists
	 * @param annotable				If it is a check or a hit (the annotations needed)
	 * 
	 * @return	The list of annotations based on the value provided.
	 * 			Return null if annotable is not a hit or check, or value not found.
	 */
	private List<List<String>> findAnnotationValues(List<Set<String>> allAnnotationValues, Object annotable){
		if(annotable instanceof RHit) {
			final RHit hit = (RHit) annotable;
			//could not find a message group
			return hit.buildMessageGroups(allAnnotationValues) ? hit.getMessageGroups() : null;
		}else if(annotable instanceof RCheck) {
			final RCheck check = (RCheck) annotable;
			//could not find all needed tags
			return check.resolveTagValues(allAnnotationValues, report.getAnnotations()) ? check.getTagValues() : null;
		}
		//unknown object 
		return null;
	}

	/**
	 * Compares two HitInfo objects by the line number of the hits.
	 */
	private Comparator<HitInfo> lineComparator = (p1, p2) -> {
		if(p1 == null && p2 == null) {
			return 0;
		} else if(p1 == null) {
			return -1;
		} else if(p2 == null) {
			return 1;
		}
		return Integer.compare(p1.getLine(), p2.getLine());
	};

	/**
	 * Compares 2 autocorrect edits based on their file offset in order
	 * to sort them in the FileInfo
	 */
	private Comparator<EditInfo> offsetComparator = (p1, p2) -> {
		if(p1 == null && p2 == null) {
			return 0;
		} else if(p1 == null) {
			return -1;
		} else if(p2 == null) {
			return 1;
		}
		return Integer.compare(p1.getFileOffset(), p2.getFileOffset());
	};
	

	
	/**
	 * This method builds the file info objects based on the information from
	 * the report model.
	 * 
	 * @return a list with all the needed information
	 */
	private List<FileInfo> buildFileInfos(List<HitInfo> hits, List<EditInfo> edits, Map<String, Integer> counts) {
		//create the list with all the files from the report - even if a file
		//was skipped all the rules
		final List<FileInfo> files = new ArrayList<>();
		
		/*
		 * Fill the file map with all the file keys, even if they don't have any
		 * hits
		 */
		//get all hash keys
		final Set<String> fileKeys = report.getHashKeys();
		//put the files in the map with a list as value in order to populate it later on
		final Map<String, List<HitInfo>> fileHashHitsMap = new LinkedHashMap<>();
		for(String fileName : fileKeys) {
			if(//skip the checks with no file information
					(fileName != null) && 
					//skip the __vlog__ files
					(!Path.fromOSString(fileName).lastSegment().startsWith("__vlog__"))) 
			{
				fileHashHitsMap.put(fileName, new ArrayList<>());
			}
		}
		
		//put hits in the file map
		for(HitInfo hit : hits) {
			final String fileName = hit.getSourcePath();
			List<HitInfo> fileHits = fileHashHitsMap.get(fileName);
			if(fileHits == null) {
				fileHits = new ArrayList<>();
			}
			fileHits.add(hit);
			fileHashHitsMap.put(fileName, fileHits);
		}		
		
		//put the edits in a map - that will be accessed later
		final Map<String, List<EditInfo>> fileEditsMap = new HashMap<>();
		for(EditInfo edit : edits) {
			String editPath = edit.getPath();
			//if this path has no edits add an empty list so we can add it later on
			fileEditsMap.putIfAbsent(editPath, new ArrayList<>());
			//get the list for this path
			fileEditsMap.get(editPath).add(edit);
		}
				
		//get check key - check data as map
		final Map<String, Set<RCheck>> checkDataMap = report.getChecksByKey();

		//iterate hitsList and check list
		for(Map.Entry<String, List<HitInfo>> entry : fileHashHitsMap.entrySet()) {
			final List<HitInfo> fileHits = entry.getValue();
			if(fileHits == null) {
				continue;
			}
			Set<RCheck> checks = checkDataMap.get(entry.getKey());
			if(checks == null) {
				checks = new HashSet<>();
			}
			Set<String> checkNames = checks.stream()
					.map(chk -> chk.getRuleName())
					.collect(Collectors.toSet());
			if(checkNames == null) {
				checkNames = new LinkedHashSet<>();
			}
			fileHits.sort(lineComparator);
			
			Integer count = counts.get(entry.getKey());
			if(count == null) {
				count = 0;
			}
			//create the file info
			final FileInfo file = new FileInfo(entry.getKey(), 
					count, fileHits, 
					checkNames, checkNames.size() == this.checkCount);
			this.fileInfoByName.put(entry.getKey(), file);
			//get all the autocorrect errors for the file
			final List<ErrorInfo> errors = new ArrayList<>();
			//make the connection between hit and file
			for(HitInfo hit : fileHits) {
				hit.setFile(file);
				// putIfAbsent keeps the first file for equal hits; waiver lookups depend on
				// HitInfo equality matching these hits.
				this.hitFileMap.putIfAbsent(hit, file);
				if(hit.hasAutocorrectError()) {
					errors.add(hit.getAutocorrectError());
				}
			}
			file.setAutocorrectErrors(errors);
			files.add(file);
		}
		
		//set autocorrect edits for the files created above
		for(FileInfo file : files) {
			List<EditInfo> fileEdits = fileEditsMap.get(file.getName());
			if(fileEdits == null) {
				file.setAutocorrectEdits(new ArrayList<>());
			}else {
				fileEdits.sort(offsetComparator);
				file.setAutocorrectEdits(fileEdits);
			}
		}
		return files;
	}
	
	private List<FileInfo> filterVendorFiles(List<FileInfo> files){
		final List<FileInfo> filteredList = new ArrayList<>();
		for(FileInfo file : files) {
			if(VENDOR_FILE_PATTERN.matcher(Path.fromOSString(file.getName())
					.lastSegment())
					.matches()) {
				continue;
			}else {
				filteredList.add(file);
			}
		}
		return filteredList;
	}
	
	/**
	 * Creates a list with all the waivers from the report model. 
	 * Return null if waivers do not exist in the report.
	 * 
	 * @param waivers		List containing all waivers
	 * @param checkDataMap	All the checks
	 * 
	 * @return	A list with the waiver information
	 */
	private List<WaiverInfo> toWaiverInfos(List<RWaiver> waivers, Map<String, CheckInfo> checkDataMap){
		if(waivers == null){
			return null;
		}
		//create the list and fill it
		final List<WaiverInfo> waiverInfos = new ArrayList<>();
		
		for(RWaiver waiver : waivers) {
			final List<HitInfo> hits = new ArrayList<>();
			for(final RHit rHit : waiver.getWaivedFailures()) {
				// Waiver hits are matched to checks by the suggestion field, and are dropped when
				// no check or file matches.
				final CheckInfo checkDataI = checkDataMap.get(rHit.getSuggestion());
				if(checkDataI == null) {
					continue;
				}
				final HitInfo hit = new HitInfo(rHit.getRuleName(), rHit.getFileName(), 
						CheckStatus.getCheckStatus(rHit.getCheckStatusCode()).name(), rHit.getRuleId(), 
						checkDataI, null, null);
				hit.setSourcePath(rHit.getMessage());
				
				//create the connection between hit and file
				FileInfo file = this.hitFileMap.get(hit);
				if(file == null) {
					continue;
				}
				hit.setFile(file);
				hits.add(hit);
			}
			final WaiverInfo waiverInfo = new WaiverInfo(waiver.getName(), waiver.getDescription(), waiver.getStatus(), 
					waiver.getApplyOn(), waiver.getPathsApplyOn(), waiver.getCheckNames(), waiver.getPaths(), 
					waiver.getElements(), waiver.getLineRanges(), waiver.getMessagePatterns(), waiver.getWaiverFile(), hits);
			waiverInfos.add(waiverInfo);
		}
		return waiverInfos;
	}
	
	/**
	 * Creates a list with all the pre-waivers from the report model. 
	 * Return null if pre-waivers do not exist in the report.
	 * 
	 * @param rPreWaivers	List containing all pre-waivers
	 * 
	 * @return	A list with the pre-waiver information
	 */
	private List<PreWaiverInfo> toPreWaiverInfos(List<RPreWaiver> rPreWaivers){
		if(rPreWaivers == null){
			return null;
		}
		//create the list and fill it
		final List<PreWaiverInfo> preWaiverInfos = new ArrayList<>();
		for(RPreWaiver rPreWaiver : rPreWaivers) {
			final List<FileInfo> fileInfos = new ArrayList<>();
			final Set<String> fileNames = rPreWaiver.getPrewaivedFiles();
			if(fileNames != null) {
				for(String fileName : fileNames) {
					FileInfo fileI = this.fileInfoByName.get(fileName);
					if(fileI != null)
						fileInfos.add(fileI);
				}
			}
			final PreWaiverInfo preWaiverInfo = new PreWaiverInfo(
					rPreWaiver.getName(), rPreWaiver.getDescription(), rPreWaiver.getApplyOn(), 
					rPreWaiver.getPathsApplyOn(), rPreWaiver.getCheckNames(), rPreWaiver.getPaths(), 
					rPreWaiver.getElements(), rPreWaiver.getWaiverFile(), fileInfos);
			preWaiverInfos.add(preWaiverInfo);
		}
		return preWaiverInfos;
	}
	
	/**
	 * Returns a list with autocorrectable checks.
	 * 
	 * @param checks
	 * 		The check list
	 * 
	 * @return
	 * 		The list of autocorrectable checks
	 */
	private List<CheckInfo> filterAutocorrectChecks(Map<String, CheckInfo> checks) {
		final List<CheckInfo> checkList = new ArrayList<>();
		for(CheckInfo check : checks.values()) {
			if(check.isAutocorrectEnabled()) {
				checkList.add(check);
			}
		}
		return checkList;
	}
	
	private List<String> getAutofixNames() {
		return new ArrayList<>(VerissimoAutofixManager.getInstance().getCopiedFiles());
	}
	
	/**
	 * Lists the known versions followed by the next patch version.
	 * Returns an empty list outside of test mode.
	 */
	private List<String> listNextPatchVersion(){
		if(!TestHelper.isTestMode()) {
			return new ArrayList<>();
		}
		
		final Map<String,String> versionsMap = DVTUtilsCommon.INSTANCE.getVersionsMap();
		List<String> versions = new ArrayList<>(versionsMap.keySet());
		// Takes the last key of the versions map as current. For example, 1.2.3 becomes 1.2.4,
		// appended after all known versions.
		final String sCurrentVersion = versions.get(versions.size() - 1);
		//we have version like 1.2.3
		String[] vparts = DVTStringUtil.splitLiteral(".", sCurrentVersion);
		String sNumber = vparts[vparts.length - 1];
		int currentVersionNumber = Integer.parseInt(sNumber);
		int nextVersionNumber = currentVersionNumber + 1;
		
		vparts[vparts.length - 1] = Integer.toString(nextVersionNumber);
		final StringBuilder sb = new StringBuilder(vparts[0]);
		for(int i = 1;i <vparts.length; i++) {
			sb.append(".").append(vparts[i]);
		}
		
		versions.add(sb.toString());
		return versions;
		
	}
	
	/**
	 * Lists the next minor and the next major version.
	 * Returns an empty list outside of test mode.
	 */
	private List<String> listNextMinorAndMajorVersions(){
		if(!TestHelper.isTestMode()) {
			return new ArrayList<>();
		}
		
		final Map<String,String> versionsMap = DVTUtilsCommon.INSTANCE.getVersionsMap();
		final List<String> versions = new ArrayList<>(versionsMap.keySet());
		final String sCurrentVersion = versions.get(versions.size() - 1);
		//we have version like 1.2.3
		String[] vparts = DVTStringUtil.splitLiteral(".", sCurrentVersion);
		// Needs at least three numeric parts. For example, 1.2.3 gives 1.3.4 as the next minor
		// (the patch is also bumped) and 2.1.1 as the next major.
		final int nextP0 = Integer.parseInt(vparts[0]) + 1;
		final int nextP1 = Integer.parseInt(vparts[1]) + 1;
		final int nextP2 = Integer.parseInt(vparts[2]) + 1;
		
		final StringBuilder sb1 = new StringBuilder();
		sb1.append(vparts[0]).append(".").append(Integer.toString(nextP1)).append(".").append(Integer.toString(nextP2));
		
		final StringBuilder sb2 = new StringBuilder();
		sb2.append(Integer.toString(nextP0)).append(".1.1");
		
		final List<String> minorAndMajor = new ArrayList<>();
		minorAndMajor.add(sb1.toString());
		minorAndMajor.add(sb2.toString());
		
		return minorAndMajor;
		
	}
}
