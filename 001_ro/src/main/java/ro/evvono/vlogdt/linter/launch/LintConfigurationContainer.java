package ro.evvono.vlogdt.linter.launch;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Container for storing linting options.
 */
public class LintConfigurationContainer {

	
	private final String name;
	private final IProject project;
	private RulesetKind rulesetKind;
	private File rulesetFile;
	private File waiversFile;
	private final File manualChecksStatusFile;
	private final String htmlReportLocation;
	private final String htmlImportLocation;
	private String baselineReportLocation;
	private final int libraryKind;
	private final List<String> specifiedRules;
	private final List<String> specifiedAutocorrectRules;
	private final boolean includeCodeHTMLReport;
	private final boolean autoExportHTMLReport;
	private final boolean autoExportHTMLOpenReport;
	private final LintingMode mode;
	private final int processTimeout;
	private final int sessionTimeout;
	private final int checkTimeout;
	private boolean prewaivedUnchanged;
	private boolean launchedFromCLI;
	
	/**
	 * Full constructor. Lists and files are stored as given, so callers that keep a reference to
	 * specifiedRules or specifiedAutocorrectRules see later changes through this container.
	 */
	public LintConfigurationContainer(String aName, IProject aProject,
			RulesetKind aRulesetKind, File aRulesetFile, File aWaiversFile,
			File aManualChecksStatusFile, String aHTMLReportLocation, String aHTMLImportLocation, String aBaselineReportLocation, int aLibraryKind, List<String> aSpecifiedRules,
			List<String> aSpecifiedAutocorrectRules, boolean includeCodeHTMLReport, boolean autoExportHTMLReport, boolean autoExportHTMLOpenReport, LintingMode mode, int processTimeout, int sessionTimeout, int checkTimeout, boolean aPrewaivedUnchanged, boolean launchedFromCLI) {
		super();
		this.name = aName;
		this.project = aProject;
		this.rulesetKind = aRulesetKind;
		this.rulesetFile = aRulesetFile;
		this.waiversFile = aWaiversFile;
		this.manualChecksStatusFile = aManualChecksStatusFile;
		this.htmlReportLocation = aHTMLReportLocation;
		this.baselineReportLocation = aBaselineReportLocation;
		this.libraryKind = aLibraryKind;
		this.specifiedRules = aSpecifiedRules;
		this.specifiedAutocorrectRules = aSpecifiedAutocorrectRules;
		this.htmlImportLocation = aHTMLImportLocation;
		this.includeCodeHTMLReport = includeCodeHTMLReport;
		this.autoExportHTMLReport = autoExportHTMLReport;
		this.autoExportHTMLOpenReport = autoExportHTMLOpenReport;
		this.mode = mode;
		this.processTimeout = processTimeout;
		this.sessionTimeout = sessionTimeout;
		this.checkTimeout = checkTimeout;
		this.prewaivedUnchanged = aPrewaivedUnchanged;
		this.launchedFromCLI = launchedFromCLI;
	}

	public LintConfigurationContainer(String aName, IProject aProject,
			RulesetKind aRulesetKind, File aRulesetFile, File aWaiversFile,
			File aManualChecksStatusFile, String aHTMLReportLocation,
			int aLibraryKind, List<String> aSpecifiedRules,
			List<String> aSpecifiedAutocorrectRules) {
		// Convenience form for a plain project lint. htmlImportLocation and baselineReportLocation are
		// null, includeCodeHTMLReport, autoExportHTMLReport, autoExportHTMLOpenReport,
		// prewaivedUnchanged and launchedFromCLI are false, mode is LINT_PROJECT and all timeouts are 0.
		this(aName, aProject,
				aRulesetKind, aRulesetFile, aWaiversFile,
				aManualChecksStatusFile, aHTMLReportLocation,null,null,
				aLibraryKind, aSpecifiedRules,
				aSpecifiedAutocorrectRules, false, false, false, LintingMode.LINT_PROJECT, 0, 0, 0, false, false);
	}
	
	public LintConfigurationContainer(String aName, IProject aProject,
			RulesetKind aRulesetKind, File aRulesetFile, File aWaiversFile,
			File aManualChecksStatusFile, String aHTMLReportLocation,
			int aLibraryKind, List<String> aSpecifiedRules,
			List<String> aSpecifiedAutocorrectRules, int aProcessTimeout, int aSessionTimeout, int aCheckTimeout) {
		// Same defaults as the short form, but keeps the given process, session and check timeouts so
		// they take part in equals.
		this(aName, aProject,
				aRulesetKind, aRulesetFile, aWaiversFile,
				aManualChecksStatusFile, aHTMLReportLocation,null,null,
				aLibraryKind, aSpecifiedRules,
				aSpecifiedAutocorrectRules, false, false, false, LintingMode.LINT_PROJECT, aProcessTimeout, aSessionTimeout, aCheckTimeout, false, false);
	}
	
	public String getName() {
		return name;
	}

	public IProject getProject() {
		return project;
	}

	public RulesetKind getRulesetKind() {
		return rulesetKind;
	}

	public File getRulesetFile() {
		return rulesetFile;
	}

	public File getWaiversFile() {
		return waiversFile;
	}

	public File getManualChecksStatusFile() {
		return manualChecksStatusFile;
	}

	public String getHTMLReportLocation() {
		return htmlReportLocation;
	}

	/**
	 * @return the htmlImportLocation
	 */
	public String getHTMLImportLocation() {
		return htmlImportLocation;
	}

	public String getBaselineReportLocation() {
		return baselineReportLocation;
	}
	
	/**
	 * baselineReportLocation and prewaivedUnchanged are mutable and both feed hashCode. Changing them while the container
	 * sits in a hash-based set or map makes it unreachable under its new hash.
	 */
	public void setBaselineReportLocation(String baselineReportLocation) {
		this.baselineReportLocation = baselineReportLocation;
	}

	public int getLibraryKind() {
		return libraryKind;
	}

	public List<String> getSpecifiedRules() {
		return specifiedRules;
	}

	public List<String> getSpecifiedAutocorrectRules() {
		return specifiedAutocorrectRules;
	}

	/**
	 * @return the includeCodeHTMLReport
	 */
	public boolean getIncludeCodeHTMLReport() {
		return includeCodeHTMLReport;
	}
	
	/**
	 * @return the autoExportHTMLReport
	 */
	public boolean getAutoExportHTMLReport() {
		return autoExportHTMLReport;
	}
	
	/**
	 * @return the autoExportHTMLOpenReport
	 */
	public boolean getAutoExportHTMLOpenReport() {
		return autoExportHTMLOpenReport;
	}
	
	
	/**
	 * rulesetKind, rulesetFile and waiversFile also feed hashCode, so the same caution as setBaselineReportLocation
	 * applies.
	 */
	public void setRulesetKind(RulesetKind rulesetKind) {
		this.rulesetKind = rulesetKind;
	}

	public void setRulesetFile(File rulesetFile) {
		this.rulesetFile = rulesetFile;
	}

	public void setWaiversFile(File waiversFile) {
		this.waiversFile = waiversFile;
	}

	public int getProcessTimeoutValue() {
		return processTimeout;
	}

	public int getSessionTimeoutValue() {
		return sessionTimeout;
	}

	public int getCheckTimeoutValue() {
		return checkTimeout;
	}
	
	public LintingMode getMode() {
		return mode;
	}

	/**
	 * @return the prewaivedUnchanged
	 */
	public boolean isPrewaivedUnchanged() {
		return prewaivedUnchanged;
	}
	
	/**
	 * @param prewaivedUnchanged the prewaivedUnchanged to set
	 */
	public void setPrewaivedUnchanged(boolean prewaivedUnchanged) {
		this.prewaivedUnchanged = prewaivedUnchanged;
	}

	public boolean isLaunchedFromCLI() {
		return launchedFromCLI;
	}
	
	/**
	 * Hashes a subset of what equals compares. includeCodeHTMLReport, htmlImportLocation, htmlReportLocation, the specified and
	 * autocorrect rule lists and the three timeouts are left out. That is allowed because equal objects
	 * still get equal hashes; they only collide more often. Any field added here must also be
	 * compared in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + libraryKind;
		result = prime * result + ((manualChecksStatusFile == null) ? 0 : manualChecksStatusFile.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((project == null) ? 0 : project.hashCode());
		result = prime * result + ((rulesetFile == null) ? 0 : rulesetFile.hashCode());
		result = prime * result + ((rulesetKind == null) ? 0 : rulesetKind.hashCode());
		result = prime * result + ((waiversFile == null) ? 0 : waiversFile.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (autoExportHTMLReport ? 1231 : 1237);
		result = prime * result + (autoExportHTMLOpenReport ? 1231 : 1237);
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		result = prime * result + ((baselineReportLocation == null) ? 0 : baselineReportLocation.hashCode());
		result = prime * result + (prewaivedUnchanged ? 1231 : 1237);
		result = prime * result + (launchedFromCLI ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		// Exact class match rather than instanceof, so a subclass instance never equals a base
		// instance. This keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		LintConfigurationContainer other = (LintConfigurationContainer) obj;
		if (libraryKind != other.libraryKind) {
			return false;
		}
		
		if (manualChecksStatusFile == null) {
			if (other.manualChecksStatusFile != null) {
				return false;
			}
		} else if (!manualChecksStatusFile.equals(other.manualChecksStatusFile)) {
			return false;
		}
		
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		
		if (project == null) {
			if (other.project != null) {
				return false;
			}
		} else if (!project.equals(other.project)) {
			return false;
		}
		
		if (rulesetFile == null) {
			if (other.rulesetFile != null) {
				return false;
			}
		} else if (!rulesetFile.equals(other.rulesetFile)) {
			return false;
		}
		
		// Enum constants are singletons, so identity comparison is enough and also covers null on
		// both sides.
		if (rulesetKind != other.rulesetKind) {
			return false;
		}
		
		if (waiversFile == null) {
			if (other.waiversFile != null) {
				return false;
			}
		} else if (!waiversFile.equals(other.waiversFile)) {
			return false;
		}
		
		if (includeCodeHTMLReport != other.includeCodeHTMLReport) {
			return false;
		}
		
		if (autoExportHTMLReport != other.autoExportHTMLReport) {
			return false;
		}
		
		if (autoExportHTMLOpenReport != other.autoExportHTMLOpenReport) {
			return false;
		}
		
		if (mode != other.mode) {
			return false;
		}
		
		// The timeouts take part in equality. Two configurations that differ only in their
		// process, session or check timeout are therefore not equal.
		if (processTimeout != other.processTimeout) {
			return false;
		}
		
		if (sessionTimeout != other.sessionTimeout) {
			return false;
		}
		
		if (checkTimeout != other.checkTimeout) {
			return false;
		}
		
		if (baselineReportLocation == null) {
			if (other.baselineReportLocation != null) {
				return false;
			}
		} else if (!baselineReportLocation.equals(other.baselineReportLocation)) {
			return false;
		}
		if (prewaivedUnchanged != other.prewaivedUnchanged) {
			return false;
		}
		if (launchedFromCLI != other.launchedFromCLI) {
			return false;
		}
		return true;
	}
}
