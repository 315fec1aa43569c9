package ro.evvono.vlogdt.linter;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.json.JSONException;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RParameter;
import ro.evvono.vlogdt.linter.report.model.RPreWaiver;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.report.model.RWaiver;
import ro.evvono.vlogdt.linter.ruleset.RuleFactory;
import ro.evvono.vlogdt.linter.ruleset.Ruleset;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.waivers.IWaiver;
import ro.evvono.vlogdt.linter.waivers.MessagePattern;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;

public class OVMProject {

	/**
	 * Checks waiver if they have inexistent rules
	 *
	 * @param waivers
	 */
	private void logInexistentRuleWarnings(List<? extends IWaiver> waivers) {
		if (waivers == null)
			return;

		for (IWaiver waiver : waivers) {
			final List<String> rules = waiver.getInexistentRuleNames();
			if (rules != null && !rules.isEmpty()) {
				final StringBuilder inexistentRuleNamesBuilder = new StringBuilder();
				for (final String ruleName : rules) {
					if (inexistentRuleNamesBuilder.length() > 0)
						inexistentRuleNamesBuilder.append(", ");
					inexistentRuleNamesBuilder.append(ruleName);
				}
				// The word forms change with the count, so one name reads "rule ... is" and
				// several read "rules ... are".
				final String ruleWord = rules.size() == 1
						? "rule" : "rules";
				final String verbWord = rules.size() == 1
						? "is" : "are";
				final String msg = MessageFormat.format("*** Warning: {0}",
								"The " + ruleWord + " '" +
								inexistentRuleNamesBuilder.toString() + "' from the waiver '" +
								waiver.getName() + "' " + verbWord + " not part of the current ruleset.\n");
				// Warnings are printed only when a project is attached; otherwise they are dropped
				// silently.
				if(getProject() != null && getProject().getProject() != null)
					DVTBuildConsoleRegistry.getConsole(getProject().getProject()).print(msg);
			}
		}
	}

	private Ruleset fRuleset;

	private final ArrayList<OVMComplianceCheck> fChecks;
	private final ArrayList<OVMComplianceCategory> fComplianceCategories;
	private final LintConfigurationContainer fConfiguration;

	private int fNofCompiledLines;
	private Map<String, Integer> fNofCompiledLinesPerFile;
	private boolean fJustImported;

	private List<AnnotationResults.AnnotationInfo> fAnnotationInfos;
	private List<Set<String>> fAnnotationStrings;

	private RReport fImportedReport;
	private boolean fIsInChangesMode;
	
	private ReportManager fReportManager;
	private int numberOfHits;

	public void readRReport()
	{
		String importLocation = fConfiguration.getHTMLImportLocation();
		if (importLocation == null || importLocation.isEmpty()) {
			return;
		}
		RReport report = null;
		try {
			report = VerissimoReportReader.readReportFiles(importLocation);
		} catch (IOException | JSONException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		fImportedReport = report;
		
		if(report == null)
			return;
		
		RInfo infoWrapper = report.getInfoWrapper();
		if (infoWrapper.isCompareReport()) {
			// The baseline is a separate RReport built from the imported one, because
			// removeNonBaselineCategories later prunes it in place and the current checks are
			// still read from the original.
			fReportManager.setBaselineReport(new RReport(report));
			fIsInChangesMode = true;
		}
		fNofCompiledLinesPerFile = infoWrapper.getNofCompiledLinesPerFile();
		fNofCompiledLines = infoWrapper.getNofCompiledLines();
		Map<Integer, OVMComplianceCategory> tempCategories = new LinkedHashMap<>();
		fChecks.clear();
		fComplianceCategories.clear();
		numberOfHits = report.getHits().size();

		String waiversFileString = report.getWaiversFile();
		RulesetKind rulesetKind = report.getRulesetKind();
		String rulesetFileString = report.getRulesetFile();

		
		// A missing ruleset kind aborts the import after the hit count and compiled-line data have
		// been taken and the check and category lists cleared, so the project is left with no
		// checks.
		if (rulesetKind == null) {
			MessageDialog md = new MessageDialog(
				      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Report error",
				      null, "The report contains an invalid ruleset kind",
				      MessageDialog.ERROR, new String[] { "Ok"}, 0) {
			};
			md.open();
			return;
		}
		
		
		fJustImported = true;
		fAnnotationInfos = report.getAnnotationInfos();
		fAnnotationStrings = report.getAnnotationStrings();
		
		LintConfigurationContainer config = getConfiguration();
		
		
		if (waiversFileString != null && !waiversFileString.isEmpty()) {
			config.setWaiversFile(new File(waiversFileString));
		}

		setTempRulesetkind(rulesetKind);
		
		
		if (rulesetKind.isPredefined()) {
			config.setRulesetFile(new File(OVMUtils.getDefaultRulesetURL(rulesetKind).getFile()));
		}
		
		
		// An explicit ruleset file is honoured only for non-predefined kinds; predefined kinds
		// always use the bundled default ruleset.
		if (rulesetFileString != null && !rulesetFileString.isEmpty() && !rulesetKind.isPredefined()) {
			config.setRulesetFile(new File(rulesetFileString));
		}
		
		// init waivers before parsing the hits
		getProjectWaivers().initialize(this);
		getProjectWaivers().parseWaiversXML(false);
		fRuleset.setRulesetFile(config.getRulesetFile());

		List<RCheck> checks = report.getChecks();
		ArrayList<OVMComplianceCheck> ovmChecks = new ArrayList<>();
		for (RCheck check : checks) {			
			Set<String> compareAnnotations = check.getCompareAnnotations();
			// Only checks that are common to both reports, newly added, or not from a compare
			// report at all are turned into live checks; checks present only in the baseline stay
			// in the baseline copy.
			if ((compareAnnotations == null || compareAnnotations.isEmpty() || compareAnnotations.contains("Common") || compareAnnotations.contains("Added Checks"))) {
				// see if the category for this check is already created
				Integer index = check.getCategoryIndex();
				RCategory c = report.getCategories().get(index);
				OVMComplianceCategory category = tempCategories.get(index);
				// if not already created, create the category
				if (category == null) {
					category = new OVMComplianceCategory(c.getName(), c.getDescription(), c.getAIBlueprintName());
					tempCategories.put(index, category);
				}

				String id = check.getCheckID();
				OVMComplianceCheck ovmCheck = RuleFactory.INSTANCE.createRule(id, this, category);
				ovmCheck.setSeverity(check.getSeverity());
				ovmCheck.setName(check.getCheckName());
				ovmCheck.setTitle(check.getCheckTitle());
				
				// set parameters if exist
				String parameterString = "\n\nParameters:\n";
				String description = check.getCheckDescription();
				// Descriptions that embed a "Parameters:" block take precedence: their parameters
				// are parsed from the text, and the structured parameter and autocorrect lists of
				// the check are then ignored entirely.
				index = description.indexOf(parameterString);
				if (index != -1) {
					// split the description from the parameters text
					String actualDescription = description.substring(0, index);
					index = index + parameterString.length();
					String parametersFromDescription = description.substring(index);
					// get each parameter string
					String[] parameterStrings = DVTStringUtil.split(".\n", parametersFromDescription);
					for (String tempParameterString : parameterStrings) {
						setParameterFromDescription(tempParameterString, ovmCheck);
					}
					ovmCheck.setDescription(actualDescription);
				} else {
					List<RParameter> parameters = check.getParameters();
					for (RParameter parameter : parameters) {
						ovmCheck.setProperty(parameter.getName(), parameter.getUserValue());
					}
					
					List<RParameter> autocorrectParameters = check.getAutocorrectParameters();
					for (RParameter autocorrectParameter : autocorrectParameters) {
						ovmCheck.setAutoCorrectInput(autocorrectParameter.getName(), autocorrectParameter.getUserValue());
					}
					
					ovmCheck.setDescription(description);
				}

				
				ovmCheck.setAnnotationStringIndexes(check.getAnnotationStringIndexes());
				if(ovmCheck.getAnnotationsByTagIdMap() == null) {
					Map<String, List<String>> map = new LinkedHashMap<>();
					// Position i of the check's index lists matches position i of the report's
					// annotation infos and annotation strings, so all three lists must stay
					// aligned; only TAG annotations with at least one index are mapped, from the
					// annotation title to the picked strings.
					for(int i = 0; i< check.getAnnotationStringIndexes().size(); i++) {
						if(!check.getAnnotationStringIndexes().get(i).isEmpty() && report.getAnnotationInfos().get(i).getType() == AnnotationType.TAG.ordinal()) {
							// The set is turned into a list so the stored integer indexes can
							// address its elements by position, which relies on the set's
							// iteration order matching the order used when the indexes were
							// written.
							List<String> strings = report.getAnnotationStrings().get(i).stream().toList();
							
							List<String> annotationStrings = new ArrayList<>();
							for(int tag : check.getAnnotationStringIndexes().get(i)) {
								annotationStrings.add(strings.get(tag));
							}
							map.put(report.getAnnotationInfos().get(i).getTitle(), annotationStrings);
						}
					}
					ovmCheck.setAnnotationsByTagIdMap(map);
				}

				
				for (RHit hit : check.getHits()) {
					// get the compareAnnotations
					Set<String> compareAnnotationsForHit = hit.getCompareAnnotations();
					// In a compare report, a hit that carries compare annotations is kept only
					// when it originates from the current run; hits without annotations are always
					// kept.
					if ((compareAnnotationsForHit != null && !compareAnnotationsForHit.isEmpty()) && !hit.getCompareHitOrigin().equals("Current")) {
						continue;
					}
					ParserPath path = new ParserPath(hit.getFile());
					List<RHit.MacroPathWrapper> macroParts = hit.getMacroParts();
					if (macroParts == null) {
						macroParts = new ArrayList<>();
					}
					StringBuilder macroInfoText = new StringBuilder();
					ParserPath[] insideMacroPaths = new ParserPath[macroParts.size()];
					// Starts at -1 because it is incremented at the top of the loop, so the first
					// macro fills slot 0.
					int i = -1;
					for (RHit.MacroPathWrapper wrapper : macroParts) {
						i++;
						String macroName = wrapper.getMacroName();
						String line = wrapper.getLine();
						String file = wrapper.getFile();
						ParserPath macroPath = new ParserPath(file);
						macroInfoText.append("\n").append(MessageFormat
								.format("    inside macro {0} at line {1} in \'\'{2}\'\'", macroName, line, macroPath.path));
						insideMacroPaths[i] = macroPath;
					}
					
					//set hit details links
					List<String> files = new ArrayList<>(report.getFiles());
					
					ovmCheck.addHit(path, hit.getHitDetails(), macroInfoText.toString(), insideMacroPaths,
							hit.getHitLine(), null, false, hit.getSeverity(), compareAnnotationsForHit, OVMComplianceHit.DetailsLink.convertDetailsLinks(hit.getDetailsLinks(), files), hit.getAnnotationStringIndexes());

				}

				// configure runs only after all hits and parameters are set, so it sees the
				// check's final state.
				ovmCheck.configure();
				ovmChecks.add(ovmCheck);
				addDirty(ovmCheck.getName());
			}
		}
		
		fComplianceCategories.addAll(tempCategories.values());
		setChecks(ovmChecks);
		getConfiguration().setBaselineReportLocation(report.getBaselineReportLocation() != null? report.getBaselineReportLocation(): "");
		// import waivers
		WaiversModel projectWaivers = getProjectWaivers();
		List<RWaiver> postWaivers = report.getPostWaivers();
		List<RPreWaiver> preWaivers = report.getPreWaivers();

		if (postWaivers == null)
			postWaivers = new ArrayList<>();
		if (preWaivers == null)
			preWaivers = new ArrayList<>();

		for (RWaiver waiver : postWaivers) {
			PostWaiver postWaiver = new PostWaiver();
			postWaiver.setName(waiver.getName());
			postWaiver.setDescription(waiver.getDescription());
			postWaiver.setStatus(WaiverStatus.from(waiver.getStatus()));
			postWaiver.setApplyOn(waiver.getApplyOn());
			postWaiver.setPathsApplyOn(waiver.getPathsApplyOn());
			postWaiver.setMessageRegexType(waiver.getMessageRegexType());
			postWaiver.setFilePath(waiver.getWaiverFile());
			postWaiver.setPathRegexType(waiver.getPathsRegexType());
			waiver.getCheckNames().forEach(postWaiver::addCheckName);
			waiver.setPathsRegexType(postWaiver.getPathRegexType());
			waiver.getPaths().forEach(postWaiver::addPath);
			waiver.getPaths().forEach(postWaiver::addRawPath);
			for (var entry : waiver.getElements().entrySet()) {
				postWaiver.addElement(entry.getKey(), entry.getValue());
			}
			waiver.getLineRanges().forEach(postWaiver::addLineRange);
			postWaiver.setLineNoInXMLFile(waiver.getLineNoInXMLFile());
			for (String message : waiver.getMessagePatterns()) {
				// Patterns are matched as simple text when the regex type is "simple" and as
				// regular expressions otherwise.
				postWaiver.addMessagePattern(new MessagePattern(message, postWaiver.getMessageRegexType().equals("simple")));
			}
			projectWaivers.addPostWaiver(postWaiver);
		}

		for (RPreWaiver waiver : preWaivers) {
			// Once a prewaiver generated by prewaive_unchanged_files has switched this flag on,
			// later prewaivers cannot turn it back off.
			if(!getConfiguration().isPrewaivedUnchanged())
				getConfiguration().setPrewaivedUnchanged("Prewaiver generated by prewaive_unchanged_files".equals(waiver.getName()));
			PreWaiver prewaiver = new PreWaiver();
			prewaiver.setName(waiver.getName());
			prewaiver.setDescription(waiver.getDescription());
			prewaiver.setApplyOn(waiver.getApplyOn());
			prewaiver.setPathsApplyOn(waiver.getPathsApplyOn());
			// Any type string other than READ_ONLY, including an unknown one, becomes FILE.
			prewaiver.setType(waiver.getType().equals(WaiverType.READ_ONLY.name()) ? WaiverType.READ_ONLY : WaiverType.FILE);
			prewaiver.setPathRegexType(waiver.getPathRegexType());
			prewaiver.setFilePath(waiver.getWaiverFile());
			waiver.getCheckNames().forEach(prewaiver::addCheckName);
			waiver.getPaths().forEach(prewaiver::addPath);
			waiver.getPaths().forEach(prewaiver::addRawPath);
			for (var entry : waiver.getElements().entrySet()) {
				prewaiver.addElement(entry.getKey(), entry.getValue());
			}
			projectWaivers.addPreWaiver(prewaiver);
		}
		// Runs once, after every prewaiver has been added, so the computed paths reflect all of
		// them.
		projectWaivers.computePrewaivedPaths();

		//handle compare report
		if(infoWrapper.isCompareReport()) {
			removeNonBaselineCategories(fReportManager.getBaselineReport());
			// Without baseline file hashes, unchanged files cannot be recognised, which is why
			// prewaiving unchanged files is disabled in that case.
			if (report.getAllBaselineFilesHashesMap() != null && !report.getAllBaselineFilesHashesMap().isEmpty()) 
				fReportManager.getBaselineReport().setAllFilesHashesMap(report.getAllBaselineFilesHashesMap());	
			else
				//no file hashes in the baseline report, so prewaived_unchanged is turned off
				getConfiguration().setPrewaivedUnchanged(false);
		} else if(report.getBaselineReportLocation() != null && !report.getBaselineReportLocation().isEmpty()) {
			//report with a baseline: show the simple report
			setForceSimpleGUIReport(true);
		}
		
		// import annotations
		AnnotationManager manager = new AnnotationManager();
		getRulesetConfiguration().setAnnotationManager(manager);
		for (AnnotationResults.AnnotationInfo annotationInfo : report.getAnnotationInfos()) {
			manager.addAnnotation(annotationInfo.getTitle(), AnnotationType.from(annotationInfo.getType()), AnnotationLocation.from(annotationInfo.getLocations()), annotationInfo.getArgument());
		}
		// Guarantees at least one LABEL annotation, named "Labels", exists even when the report
		// defines none.
		if (!getRulesetConfiguration().getAnnotationManager().getAnnotations().stream().anyMatch(x -> x.getType().equals(AnnotationType.LABEL))) {
			getRulesetConfiguration().getAnnotationManager().addAnnotation("Labels", AnnotationType.LABEL, AnnotationLocation.from(""), null);
		}
	}

	/**
	 * Prunes the given report in place so that only baseline content remains: checks that are
	 * neither common nor removed are dropped, along with their category entry.
	 */
	private void removeNonBaselineCategories(RReport report) {
		List<RCheck> checks = report.getChecks();
		List<RCheck> nonBaselineChecks = new ArrayList<>();
		List<RCategory> categories = report.getCategories();
		for(RCheck check: checks) {
			Set<String> compareAnnotations = check.getCompareAnnotations();
			RCategory category = categories.get(check.getCategoryIndex());
			Set<RCheck> categoryChecks = category.getChecks();
			// A check with a null compare annotation set throws here, so every check in a compare
			// baseline must carry one.
			if (!compareAnnotations.contains("Common") && !compareAnnotations.contains("Removed Checks")){
				nonBaselineChecks.add(check);
				categoryChecks.remove(check);
			} else {
				compareAnnotations = new HashSet<>();
				Set<RHit> nonBaselineHits = new HashSet<>();
				for(RHit hit: check.getHits()) {
					Set<String> compareAnnotationsForHit = hit.getCompareAnnotations();
					// Hits without compare annotations are treated as baseline hits and kept
					// unchanged.
					if (compareAnnotationsForHit == null || compareAnnotationsForHit.isEmpty())
						continue;
					else if (!hit.getCompareHitOrigin().equals("Baseline")) {
						nonBaselineHits.add(hit);
					} else {
						// Baseline hits keep only the hidden flag; their compare annotations are
						// cleared so they look like plain hits.
						if(hit.getCompareAnnotations().contains("Hidden"))
							hit.setHiddenCompare(true);
						hit.setCompareAnnotations(new HashSet<>());
					}
				}
				Set<RHit> checkHits = check.getHits();
				checkHits.removeAll(nonBaselineHits);
			}
		}
		checks.removeAll(nonBaselineChecks);
		// keep only the sources location with key 0
		Map<Integer, String> sourcesLocation = report.getSourcesLocations();
		// Only the sources location under key 0 is kept, so any other keyed locations are
		// discarded from the baseline.
		sourcesLocation.entrySet().removeIf(entry -> entry.getKey() != 0);
	}

	public int getNumberOfHits() {
		return this.numberOfHits;
	}

	/**
	 * The contents are replaced rather than the list itself, because fChecks is final and shared
	 * with any holder of the same list.
	 */
	public void setChecks(ArrayList<OVMComplianceCheck> checks) {
		this.fChecks.clear();
		this.fChecks.addAll(checks);
	}

	private void setParameterFromDescription(String parameterString, OVMComplianceCheck ovmCheck) {
		String userValue = "User value: ";
		int index = parameterString.indexOf(":");
		if (index == -1)
			return;

		// Drops the character just before the first ':' as well as the colon itself, so "width :
		// User value: 8" yields the name "width"; a name written flush against the colon loses its
		// last letter.
		String parameterName = parameterString.substring(0, index - 1);
		index = parameterString.indexOf(userValue);
		if (index != -1) {
			// The value is everything after the first "User value: " up to the end of this piece;
			// pieces without that marker, or with an empty name or value, set nothing.
			String parameterValue = parameterString.substring(index + userValue.length(), parameterString.length());
			if (parameterName != null && parameterValue != null && !parameterName.isEmpty() && !parameterValue.isEmpty()) {
				ovmCheck.setProperty(parameterName, parameterValue);
			}
		}
	}
}
