/*
 * Runs a lint launch from a project and a comma-separated key=value options string; launch()
 * starts it and getLaunchOptions turns the options into launch configuration attributes.
 * getRulesetKind reads environment flags and appends ruleset_kind and sometimes library_kind
 * entries to the options. The parent's getLaunchOptions calls getRulesetKind before this class
 * reads the options, so those appended entries steer the attribute choices. Settings from
 * DVTProjectImporter's lint test mode are applied last and override the earlier ones.
 */
package ro.evvono.vlogdt.linter.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.linter.launch.AbstractLintLaunchShortcut;
import ro.evvono.dvt.linter.ruleset.DVTRulesetKind;
import ro.evvono.dvt.startup.DVTProjectImporter;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;

public class BuildContributorDummyLaunchShortcut extends AbstractVlogLintLaunchShortcut {

	private final IProject project;
	/**
	 * Not final because getRulesetKind appends to it. It must be non-null when getLaunchOptions
	 * calls contains on it.
	 */
	private String options;
	
	public BuildContributorDummyLaunchShortcut(IProject project, String options) {
		this.project = project;
		this.options = options;
	}
	
	/**
	 * Create the launch configuration and launch it.
	 */
	public void launch() {
		// The project is passed as both the project and the selected resource.
		launch(project, project, "ro.evvono.dvt.linter.launch.mode");
	}

	/**
	 * @return the ruleset kind to use
	 */
	@Override
	protected DVTRulesetKind getRulesetKind() {
		// Any value other than exactly "ovm", including an unset variable, selects "uvm".
		String lib = System.getenv("DVT_LINTER_LIB");
		if (!"ovm".equals(lib)) {
			lib = "uvm";
		}
		
		// Flags are checked in a fixed order and the first one equal to "true" (in any case) wins.
		// For example, with both DVT_LINTER_BASIC and DVT_LINTER_RTL true, only ruleset_kind=basic
		// is appended and the basic ruleset is returned.
		if(System.getenv("DVT_LINTER_BASIC") != null && System.getenv("DVT_LINTER_BASIC").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=basic";
			// Appended only when no library_kind entry exists, so a value already in the options
			// keeps priority; getLaunchOptions reads it back to choose the library.
			if ("ovm".equals(lib) && !options.contains("library_kind=")) {
				options = options + ",library_kind=ovm";
			}
			return RulesetKind.getBasicRulesetFor(lib);
		}
		
		if(System.getenv("DVT_LINTER_COMPLIANCE") != null && System.getenv("DVT_LINTER_COMPLIANCE").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=compliance";
			if ("ovm".equals(lib) && !options.contains("library_kind=")) {
				options = options + ",library_kind=ovm";
			}
			return RulesetKind.getComplianceRulesetFor(lib);
		}
		
		if(System.getenv("DVT_LINTER_RTL") != null && System.getenv("DVT_LINTER_RTL").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=rtl";
			return RulesetKind.getRtlRulesetFor();
		}
		
		if(System.getenv("DVT_LINTER_DEAD_CODE") != null && System.getenv("DVT_LINTER_DEAD_CODE").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=dead_code";
			return RulesetKind.getDeadCodeRulesetFor();
		}
		
		if(System.getenv("DVT_LINTER_UVM_IEEE") != null && System.getenv("DVT_LINTER_UVM_IEEE").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=uvm_ieee";
			return RulesetKind.getUVMIEEERulesetFor();
		}
		
		if(System.getenv("DVT_LINTER_PERFORMANCE") != null && System.getenv("DVT_LINTER_PERFORMANCE").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=performance";
			return RulesetKind.getPerformanceRulesetFor();
		}
		
		if(System.getenv("DVT_LINTER_NON_STANDARD") != null && System.getenv("DVT_LINTER_NON_STANDARD").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=non_standard";
			return RulesetKind.getNonStandardRulesetFor();
		}
		
		if(System.getenv("DVT_LINTER_CUSTOM_RULESET") != null && System.getenv("DVT_LINTER_CUSTOM_RULESET").equalsIgnoreCase("true")) {
			options = options + ",ruleset_kind=custom";
			return RulesetKind.getCustom();
		}
		
		// Default ruleset kind
		return RulesetKind.getFullRulesetFor(lib);
	}
	
	/**
	 * By the time the parent returns, it has called getRulesetKind, so options holds any appended
	 * entries. Every branch of the ruleset chain below rewrites the ruleset-kind attribute and
	 * replaces the value the parent stored.
	 */
	@Override
	protected LaunchOptions getLaunchOptions(IProject project, IResource selection) throws CoreException {
		// Get the basic launch options
		LaunchOptions result = super.getLaunchOptions(project, selection);
		
		String libraryKind;
		// A substring test: library_kind=ovm anywhere selects ovm, and anything else, including no
		// entry, selects uvm.
		if (options.contains("library_kind=ovm")) {
			libraryKind = "ovm";
		} else {
			libraryKind = "uvm";
		}
		
		// When options holds several ruleset_kind entries, the first test that matches decides.
		// For example, a given rtl plus an appended basic yields rtl; basic or unknown kinds fall
		// through to the else.
		if (options.contains("ruleset_kind=custom")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getCustom().toString());
			// Without a ruleset= entry, the file defaults to verissimo/ruleset.xml, resolved for
			// the project by OVMUtils.
			String rulesetValue = getOptionValue("ruleset=");
			if (rulesetValue != null) {
				result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-file", rulesetValue);
			} else {
				result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-file", 
						OVMUtils.getPathToPropertyFile(project, "verissimo", "ruleset.xml").getAbsolutePath());
			}
		} else if (options.contains("ruleset_kind=all")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getFullRulesetFor(libraryKind).toString());
		} else if (options.contains("ruleset_kind=compliance")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getComplianceRulesetFor(libraryKind).toString());
		} else if (options.contains("ruleset_kind=rtl")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getRtlRulesetFor().toString());
		} else if (options.contains("ruleset_kind=dead_code")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getDeadCodeRulesetFor().toString());
		} else if (options.contains("ruleset_kind=uvm_ieee")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getUVMIEEERulesetFor().toString());
		} else if (options.contains("ruleset_kind=performance")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getPerformanceRulesetFor().toString());
		} else if (options.contains("ruleset_kind=non_standard")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getNonStandardRulesetFor().toString());
		} else {
			// Default ruleset kind = BASIC
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getBasicRulesetFor(libraryKind).toString());
		}
		
		// Check if we have a different waiver file defined and set it if so
		String waiversValue = getOptionValue("waivers=");
		if (waiversValue != null) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.waivers-file", waiversValue);
		}
		
		// Check if HTML report is specified
		String openReportValue = getOptionValue("open_report=");
		// Any open_report entry, even an empty one, switches the ruleset kind to an HTML report
		// import and overwrites the kind chosen above.
		if (openReportValue != null) {
			// Set project
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.project", project.getName());
			// Set ruleset kind
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", "Import from HTML report");
			// Set the 'first edit' flag
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.first-edit", true);
			// Set the HTML report import location
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.html-import-location", openReportValue);
		}
		
		// Include code in the HTML report
		String includeHTMLCode = getOptionValue("include_html_code=");
		if (includeHTMLCode != null && includeHTMLCode.equalsIgnoreCase("true")) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.include-code-html-report", true);
		}
		
		// Check if baseline report is specified
		String baselineReportLocation = getOptionValue("baseline_report=");
		// Unlike open_report, an empty baseline_report value is ignored. The prewaive flag is set
		// only together with a baseline, and it is false unless given as true.
		if (baselineReportLocation != null && !baselineReportLocation.isEmpty()) {
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.baseline-report-location", baselineReportLocation);
			
			String prewaive_unchanged_files = getOptionValue("prewaive_unchanged_files=");
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.prewaive-unchanged-files", 
					prewaive_unchanged_files != null && prewaive_unchanged_files.equalsIgnoreCase("true"));
		}
		
		// Add an attribute to mark the fact that we have a launch from CLI
		result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.launched-from-cli", true);
		
		// If we have lint test mode, override settings from the general parameters (given from the cmd-line) 
		// Ruleset kind and external files
		if (DVTProjectImporter.isLintTestMode()) {
			// Test mode runs last, so its ruleset kind and its test_lint ruleset, waivers and
			// manual-checks files replace whatever the options produced.
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind",	DVTProjectImporter.getLintTestRulesetKindName());						
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-file", 
					OVMUtils.getPathToPropertyFile(project, "test_lint", "ruleset.xml").getAbsolutePath());
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.waivers-file", 
					OVMUtils.getPathToPropertyFile(project, "test_lint", "waivers.xml").getAbsolutePath());
			result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.manual-checks-status-file", 
					OVMUtils.getPathToPropertyFile(project, "test_lint", "manual_checks_status.xml").getAbsolutePath());
			
			// Set the HTML report import location
			if (DVTProjectImporter.getLintTestImportHTMLReportLocation() != null) {
				result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.html-import-location", 
						DVTProjectImporter.getLintTestImportHTMLReportLocation());
			}
			// Auto export to HTML report
			if (DVTProjectImporter.getLintTestAutoExportHTMLReportLocation() != null) {
				// Auto-export is turned on only when a location is given.
				result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.auto-export-html-report", true);
				// Set the HTML report auto export location
				result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.html-report-location", 
						DVTProjectImporter.getLintTestAutoExportHTMLReportLocation());
			}
			// Set baseline report
			if (DVTProjectImporter.getLintTestBaselineReportLocation() != null) {
				result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.baseline-report-location", 
								DVTProjectImporter.getLintTestBaselineReportLocation());
				result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.prewaive-unchanged-files", 
								DVTProjectImporter.getLintTestPrewaiveUnchangedFiles());
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the text after the first occurrence of option up to the next comma or the end, or
	 * null if the key is absent. For example, "x=1,waivers=/w.xml,y=2" with "waivers=" gives
	 * "/w.xml", and a trailing "waivers=" gives the empty string. Because only the first
	 * occurrence counts, an earlier entry wins over a later one with the same key.
	 */
	private String getOptionValue(String option) {
		int index = options.indexOf(option);
		if (index == -1) {
			return null;
		}
		index += option.length();
		String value = options.substring(index);
		index = value.indexOf(',');
		if (index != -1) {
			value = value.substring(0, index);
		}
		
		return value;
	}
}
