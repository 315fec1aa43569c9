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
	private File sourceFile;
	private File targetFile;
	private final File logFile;
	private final String reportName;
	private final String extraArgs;
	private String options;
	private final int threadCount;
	private final List<String> includes;
	private final List<String> excludes;
	private final boolean strict;
	private final boolean incremental;
	private final boolean showWarnings;
	private final LintingMode mode;
	private final int errorCount;
	private final int warningCount;
	private final int infoCount;
	private boolean active;
	private boolean quiet;
	
	/**
	 * Full constructor. Lists and files are stored as given, so callers that keep a reference to
	 * includes or excludes see later changes through this container.
	 */
	public LintConfigurationContainer(String aName, IProject aProject,
			RulesetKind aRulesetKind, File aSourceFile, File aTargetFile,
			File aLogFile, String aReportName, String aExtraArgs, String aOptions, int aThreadCount, List<String> aIncludes,
			List<String> aExcludes, boolean strict, boolean incremental, boolean showWarnings, LintingMode mode, int errorCount, int warningCount, int infoCount, boolean aActive, boolean quiet) {
		super();
		this.name = aName;
		this.project = aProject;
		this.rulesetKind = aRulesetKind;
		this.sourceFile = aSourceFile;
		this.targetFile = aTargetFile;
		this.logFile = aLogFile;
		this.reportName = aReportName;
		this.options = aOptions;
		this.threadCount = aThreadCount;
		this.includes = aIncludes;
		this.excludes = aExcludes;
		this.extraArgs = aExtraArgs;
		this.strict = strict;
		this.incremental = incremental;
		this.showWarnings = showWarnings;
		this.mode = mode;
		this.errorCount = errorCount;
		this.warningCount = warningCount;
		this.infoCount = infoCount;
		this.active = aActive;
		this.quiet = quiet;
	}

	public LintConfigurationContainer(String aName, IProject aProject,
			RulesetKind aRulesetKind, File aSourceFile, File aTargetFile,
			File aLogFile, String aReportName,
			int aThreadCount, List<String> aIncludes,
			List<String> aExcludes) {
		// Convenience form for a plain project lint. extraArgs and options are null, strict,
		// incremental, showWarnings, active and quiet are false, mode is LINT_PROJECT and all
		// counters are 0.
		this(aName, aProject,
				aRulesetKind, aSourceFile, aTargetFile,
				aLogFile, aReportName,null,null,
				aThreadCount, aIncludes,
				aExcludes, false, false, false, LintingMode.LINT_PROJECT, 0, 0, 0, false, false);
	}
	
	public LintConfigurationContainer(String aName, IProject aProject,
			RulesetKind aRulesetKind, File aSourceFile, File aTargetFile,
			File aLogFile, String aReportName,
			int aThreadCount, List<String> aIncludes,
			List<String> aExcludes, int aErrorCount, int aWarningCount, int aInfoCount) {
		// Same defaults as the short form, but keeps the given error, warning and info counts so
		// they take part in equals.
		this(aName, aProject,
				aRulesetKind, aSourceFile, aTargetFile,
				aLogFile, aReportName,null,null,
				aThreadCount, aIncludes,
				aExcludes, false, false, false, LintingMode.LINT_PROJECT, aErrorCount, aWarningCount, aInfoCount, false, false);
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

	public File getSourceFile() {
		return sourceFile;
	}

	public File getTargetFile() {
		return targetFile;
	}

	public File getLogFile() {
		return logFile;
	}

	public String getReportName() {
		return reportName;
	}

	/**
	 * @return the extraArgs
	 */
	public String getExtraArgs() {
		return extraArgs;
	}

	public String getOptions() {
		return options;
	}
	
	/**
	 * options and active are mutable and both feed hashCode. Changing them while the container
	 * sits in a hash-based set or map makes it unreachable under its new hash.
	 */
	public void setOptions(String options) {
		this.options = options;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public List<String> getIncludes() {
		return includes;
	}

	public List<String> getExcludes() {
		return excludes;
	}

	/**
	 * @return the strict
	 */
	public boolean isStrict() {
		return strict;
	}
	
	/**
	 * @return the incremental
	 */
	public boolean isIncremental() {
		return incremental;
	}
	
	/**
	 * @return the showWarnings
	 */
	public boolean isShowWarnings() {
		return showWarnings;
	}
	
	
	/**
	 * rulesetKind, sourceFile and targetFile also feed hashCode, so the same caution as setOptions
	 * applies.
	 */
	public void setRulesetKind(RulesetKind rulesetKind) {
		this.rulesetKind = rulesetKind;
	}

	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	public void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getWarningCount() {
		return warningCount;
	}

	public int getInfoCount() {
		return infoCount;
	}
	
	public LintingMode getMode() {
		return mode;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isQuiet() {
		return quiet;
	}
	
	/**
	 * Hashes a subset of what equals compares. strict, extraArgs, reportName, the include and
	 * exclude lists and the three counters are left out. That is allowed because equal objects
	 * still get equal hashes; they only collide more often. Any field added here must also be
	 * compared in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + threadCount;
		result = prime * result + ((logFile == null) ? 0 : logFile.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((project == null) ? 0 : project.hashCode());
		result = prime * result + ((sourceFile == null) ? 0 : sourceFile.hashCode());
		result = prime * result + ((rulesetKind == null) ? 0 : rulesetKind.hashCode());
		result = prime * result + ((targetFile == null) ? 0 : targetFile.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (incremental ? 1231 : 1237);
		result = prime * result + (showWarnings ? 1231 : 1237);
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		result = prime * result + ((options == null) ? 0 : options.hashCode());
		result = prime * result + (active ? 1231 : 1237);
		result = prime * result + (quiet ? 1231 : 1237);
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
		if (threadCount != other.threadCount) {
			return false;
		}
		
		if (logFile == null) {
			if (other.logFile != null) {
				return false;
			}
		} else if (!logFile.equals(other.logFile)) {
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
		
		if (sourceFile == null) {
			if (other.sourceFile != null) {
				return false;
			}
		} else if (!sourceFile.equals(other.sourceFile)) {
			return false;
		}
		
		// Enum constants are singletons, so identity comparison is enough and also covers null on
		// both sides.
		if (rulesetKind != other.rulesetKind) {
			return false;
		}
		
		if (targetFile == null) {
			if (other.targetFile != null) {
				return false;
			}
		} else if (!targetFile.equals(other.targetFile)) {
			return false;
		}
		
		if (strict != other.strict) {
			return false;
		}
		
		if (incremental != other.incremental) {
			return false;
		}
		
		if (showWarnings != other.showWarnings) {
			return false;
		}
		
		if (mode != other.mode) {
			return false;
		}
		
		// The counters take part in equality. Two configurations that differ only in recorded
		// error, warning or info counts are therefore not equal.
		if (errorCount != other.errorCount) {
			return false;
		}
		
		if (warningCount != other.warningCount) {
			return false;
		}
		
		if (infoCount != other.infoCount) {
			return false;
		}
		
		if (options == null) {
			if (other.options != null) {
				return false;
			}
		} else if (!options.equals(other.options)) {
			return false;
		}
		if (active != other.active) {
			return false;
		}
		if (quiet != other.quiet) {
			return false;
		}
		return true;
	}
}
