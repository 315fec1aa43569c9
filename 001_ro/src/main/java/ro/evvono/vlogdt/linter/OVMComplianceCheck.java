package ro.evvono.vlogdt.linter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixFactory;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.standard.checks.AbstractCompilationErrorCheck;
import ro.evvono.vlogdt.linter.utils.HTMLUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * <p>
 * OVM/UVM base checker
 *
 */
public abstract class OVMComplianceCheck implements IOVMComplianceCheck {

	static class OVMComplianceCheckComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compare((OVMComplianceCheckHit) o1, (OVMComplianceCheckHit) o2);
		}

		/**
		 * Hits are ordered by path, then line, then details text, then plain text. Lines are
		 * compared by subtraction, so a hit on line 3 sorts before line 10 (3 - 10 = -7).
		 */
		public int compare(OVMComplianceCheckHit ovmComplianceCheckHit1, OVMComplianceCheckHit ovmComplianceCheckHit2) {
			int pathResult = ovmComplianceCheckHit1.getPath().compareTo(ovmComplianceCheckHit2.getPath());
			if (pathResult != 0) {
				return pathResult;
			}
			if (ovmComplianceCheckHit1.getLine() != ovmComplianceCheckHit2.getLine()) {
				return ovmComplianceCheckHit1.getLine() - ovmComplianceCheckHit2.getLine();
			}
			if (!ovmComplianceCheckHit1.getDetails().equals(ovmComplianceCheckHit2.getDetails())) {
				return ovmComplianceCheckHit1.getDetails().compareTo(ovmComplianceCheckHit2.getDetails());
			}
			return ovmComplianceCheckHit1.getPlainText().compareTo(ovmComplianceCheckHit2.getPlainText());
		}

	}

	/**
	 * OVMProject
	 */
	protected final OVMProject project;

	/**
	 * Category
	 */
	final protected OVMComplianceCategory category;

	/**
	 * Check name
	 */
	private String name;

	private String title;

	/**
	 * Check version
	 */
	private String versionName;

	private String versionNumber;

	/**
	 * Check description
	 */
	private String description;

	private String descriptionSuffix;

	private Set<RuleLabel> labels;

	/**
	 * Check error level - rule status
	 */
	private CheckStatus status;

	/**
	 * Vendor prefix in function of the methodology
	 */
	protected String vendorPrefix;

	/**
	 * Check number within the category
	 */
	private int number;

	/**
	 * Check timeout
	 */
	private int timeoutSeconds;

	/**
	 * Message Override
	 */
	private String messageOverride;

	/**
	 * File groups
	 */
	private Map<String, List<String>> fileGroups;

	/**
	 * Line range
	 */
	private List<List<Integer>> lineRanges;

	/**
	 * Cached check status to avoid computing it multiple times
	 */
	private CheckStatus cachedStatus;

	/**
	 * Variable that determines if the check will be enabled
	 */
	protected boolean enabled;

	protected Boolean enabledOverride;

	/**
	 * Rules parameters declared inside the ruleset
	 */
	protected final Map<String, String> rulesetValues;

	/**
	 * Rules parameters declared inside the rulepool
	 */
	protected final Map<String, String> rulepoolValues;

	/**
	 * Check hits
	 */
	private LinkedHashMap<String, OVMComplianceCheckHit> hits;

	/**
	 * Flag which marks a mandatory parameter not specified or an invalid parameter found
	 */
	private boolean configError;

	private long fixingTime;

	/**
	 * Parameter errors
	 */
	private List<String> invalidParameterErrors;


	/**
	 * Not specified parameters errors
	 */
	private List<String> missingParameterErrors;

	/**
	 * Time when this check started running
	 */
	protected long startTime;

	/**
	 * The check elapsed time
	 */
	private long elapsedTime;

	/**
	 * Check timeout value
	 */
	private long timeout;

	/**
	 * The time by which the check must finish
	 */
	private long deadline;

	/**
	 * Flag set when this check must be interrupted and not executed
	 */
	private boolean checkTimedOut;

	/**
	 * Flag set when this check must not be executed, even if it was not originally scheduled to be executed
	 */
	private boolean sessionTimedOut;

	/**
	 * Flag set when this check must not be executed, even if it was not originally scheduled to be executed
	 */
	private boolean processTimedOut;

	/**
	 * Flag set when this check must not be executed, even if it was not originally scheduled to be executed
	 */
	boolean memoryExceeded;

	/**
	 * The pre waiver created by this check, if include rule is enabled
	 */
	private PreWaiver includeWaiver;

	/**
	 * The pre waiver created by this check, if exclude rule is enabled
	 */
	private PreWaiver excludeWaiver;

	private boolean lineRangeSet;

	private int rangeStart;

	private int rangeEnd;

	private boolean histogramDumpRequested;

	private String aiBlueprintName;

	private boolean autofixRequested;

	private boolean autoCorrectEnabled;

	private boolean suppressed;

	/**
	 * Autofix parameters declared inside the ruleset
	 */
	protected final Map<String, String> autofixValues;

	public enum ParametersDescriptionParser {
		RULEPOOL_DOC,
		RULESET_DOC,
		RULEPOOL_XML,
		RULESET_XML
	}

	/**
	 * This is volatile because it is reset from the project timer's thread while the check thread
	 * reads it.
	 */
	private volatile boolean guardActive = false;

	/**
	 * Constructor with parameters
	 *
	 * @param project
	 * @param category
	 * @param status
	 * @param name
	 * @param title
	 * @param versionName
	 * @param versionNumber
	 * @param labels
	 * @param description
	 */
	protected OVMComplianceCheck(final OVMProject project, final OVMComplianceCategory category,
			final CheckStatus status, final String name,
			final String title, final String versionName,
			final String versionNumber, final Set<RuleLabel> labels,
			final String description) {
		this.project = project;
		this.category = category;
		// Methodology version 1 gives "ovm"; any other version gives "uvm". This value must be set
		// before the annotation-based setters below, because they substitute it for "xvm"/"XVM".
		this.vendorPrefix = this.project.getLibraryKind() == 1 ? "ovm" : "uvm";
		this.name = name;
		this.title = title;
		this.labels = labels;
		this.versionName = versionName;
		this.versionNumber = versionNumber;
		this.description = description;
		this.enabled = true;
		this.enabledOverride = null;
		this.rulesetValues = new LinkedHashMap<>();
		this.rulepoolValues = new LinkedHashMap<>();
		this.status = status;
		this.hits = new LinkedHashMap<>();
		this.invalidParameterErrors = new ArrayList<>();
		this.missingParameterErrors = new ArrayList<>();
		this.configError = false;
		this.autofixValues = new LinkedHashMap<>();
		this.active = true;
		// Adding the check to the category
		this.category.addCheck(this);
		this.messageOverride = "";
	}

	/**
	 * Default constructor.
	 *
	 * @param project
	 * @param category
	 */
	public OVMComplianceCheck(final OVMProject project, final OVMComplianceCategory category) {
		this.project = project;
		this.category = category;
		this.vendorPrefix = this.project.getLibraryKind() == 1 ? "ovm" : "uvm";
		// Setting default name from the annotation
		setName((String) null);
		// Setting default title from the annotation
		setTitle((String) null);
		// Setting default version from the annotation
		setVersionName((String) null);
		// Setting default version number from the annotation
		setVersionNumber((String) null);
		// Setting default description from the annotation
		setDescription(null);
		// Setting default the labels
		setLabels((Set<RuleLabel>) null);

		this.enabled = true;
		this.enabledOverride = null;
		this.rulesetValues = new LinkedHashMap<>();
		this.rulepoolValues = new LinkedHashMap<>();
		this.setActive(true);
		this.status = getDefaultStatus();
		this.hits = new LinkedHashMap<>();
		this.invalidParameterErrors = new ArrayList<>();
		this.missingParameterErrors = new ArrayList<>();
		this.configError = false;
		// Adding the check to the category
		this.category.addCheck(this);
		this.autofixValues = new LinkedHashMap<>();
		this.messageOverride = "";
	}

	/**
	 * Getter for name
	 *
	 * @return name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Setter for name
	 *
	 * @param name
	 */
	public void setName(final String name) {
		// A null name takes the CheckName annotation, with "xvm" replaced by the prefix and "XVM"
		// by the upper-case prefix. For example, "xvm_foo" becomes "uvm_foo" for methodology 2.
		if (name == null) {
			this.name = getAnnotatedName()
							.replace("xvm", vendorPrefix)
							.replace("XVM", vendorPrefix.toUpperCase());
		} else {
			this.name = name;
		}
	}

	/**
	 * Getter for title
	 *
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Getter for versionName
	 *
	 * @return versionName
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * Getter for version number
	 *
	 * @return versionNumber
	 */
	public String getVersionNumber() {
		return versionNumber;
	}

	/**
	 * Setter for title
	 *
	 * @param title
	 */
	public void setTitle(final String title) {
		if (title == null) {
			this.title = getAnnotatedTitle()
							.replace("xvm", vendorPrefix)
							.replace("XVM", vendorPrefix.toUpperCase());
		} else {
			this.title = title;
		}
	}

	/**
	 * Setter for versionName
	 *
	 * @param versionName
	 */
	public void setVersionName(final String versionName) {
		if (versionName == null) {
			this.versionName = getAnnotatedVersionName(DVTUtilsCommon.INSTANCE.getVersionsMap());
		} else {
			this.versionName = versionName;
		}
	}

	/**
	 * Setter for version number
	 *
	 * @param versionNumber
	 */
	public void setVersionNumber(final String versionNumber) {
		if (versionNumber == null) {
			this.versionNumber = getAnnotatedVersion();
		} else {
			this.versionNumber = versionNumber;
		}
	}

	/**
	 * Getter for description, including the description suffix
	 *
	 * @return description
	 */
	public String getDescription() {
		String generatedRuleDescriptionMessage;
		if (descriptionSuffix != null && description != null) {
			generatedRuleDescriptionMessage = description.concat(descriptionSuffix);
		} else {
			generatedRuleDescriptionMessage = description;
		}
		return generatedRuleDescriptionMessage;
	}

	/**
	 * Getter for description
	 *
	 * @return description
	 */
	public String getBaseDescription() {
		return description;
	}

	/**
	 * Getter for description suffix
	 *
	 * @return descriptionSuffix
	 */
	public String getDescriptionSuffix() {
		return descriptionSuffix;
	}

	/**
	 * Setter for description
	 *
	 * @param description
	 */
	public void setDescription(final String description) {
		if (description == null) {
			this.description = getAnnotatedDescription()
							.replace("xvm", vendorPrefix)
							.replace("XVM", vendorPrefix.toUpperCase());
		} else {
			this.description = description;
		}
	}

	/**
	 * Getter for labels
	 *
	 * @return labels
	 */
	public Set<RuleLabel> getLabels() {
		return labels;
	}

	/**
	 * Setter for labels
	 *
	 * @param labels
	 */
	public void setLabels(Set<RuleLabel> labels) {
		if (labels == null) {
			this.labels = getAnnotatedLabels();
		} else {
			this.labels = labels;
		}
	}

	/**
	 * Setter for description suffix
	 *
	 * @param descriptionSuffix
	 */
	public void setDescriptionSuffix(final String descriptionSuffix) {
		this.descriptionSuffix = descriptionSuffix;
	}

	/**
	 * Setter for number
	 *
	 * @param number
	 */
	public void setNumber(final int number) {
		this.number = number;
	}

	/**
	 * Getter for number
	 *
	 * @return number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Getter for status
	 *
	 * @return status
	 */
	public CheckStatus getStatus() {
		return status;
	}

	/**
	 * Override the severity of ALL hits that belong to this check with the given <code>level</code>
	 *
	 * @param level
	 */
	public CheckStatus setStatus(final CheckStatus level) {
		this.status = level;
		return level;
	}


	/**
	 * Default status of the check
	 *
	 * @return status
	 */
	public CheckStatus getDefaultStatus() {
		return CheckStatus.ERROR;
	}

	/**
	 * Getter for category
	 *
	 * @return category
	 */
	public OVMComplianceCategory getCategory() {
		return category;
	}

	/**
	 * Set the enabled value for this check.
	 *
	 * @param enabled
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Getter for enabled
	 *
	 * @return enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Override the enable value for this check; a true value disables the check
	 *
	 * @param override
	 */
	public void setDisabledOverride(Boolean override) {
		// The argument has the opposite meaning to the stored value: true means disabled. Null
		// removes the override, so the enabled flag applies again.
		if (override == null) {
			this.enabledOverride = null;
		} else {
			this.enabledOverride = !override;
		}
	}

	public Boolean getEnabledOverride() {
		return enabledOverride;
	}

	/**
	 * Return the enabled value, taking the override into account
	 *
	 * @return true if the check is enabled
	 */
	public boolean isCheckEnabled() {
		// A non-null override always wins over the enabled flag.
		if (enabledOverride != null) {
			return enabledOverride;
		} else {
			return enabled;
		}
	}

	public void setTimeoutSeconds(final int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public void setMessageOverride(final String messageOverride) {
		this.messageOverride = messageOverride;
	}

	public String getMessage() {
		// An empty override means "not set" and falls back to the category message. A null
		// override is not handled here.
		return (messageOverride.isEmpty()) ? category.getDescription() : messageOverride;
	}

	public String getMessageOverride() {
		return messageOverride;
	}

	public void markCheckTimedOut() {
		checkTimedOut = true;
	}

	public void markSessionTimedOut() {
		sessionTimedOut = true;
	}

	public void markProcessTimedOut() {
		processTimedOut = true;
	}

	public void markMemoryExceeded() {
		memoryExceeded = true;
	}

	public long getDeadline() {
		return deadline;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setTimeout(final long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	/**
	 * Adds invalid parameter error to the error list
	 *
	 * @param error
	 */
	public void addInvalidParameterError(final String error) {
		invalidParameterErrors.add(error);
	}

	/**
	 * Marks a configuration error. A parameter error stops the check before it runs; any other
	 * error (a class or file the parameters name is missing) is reported as an error hit.
	 *
	 * @param error          the message
	 * @param parameterError true for an invalid parameter value
	 */
	protected void addConfigError(final String error, final boolean parameterError) {
		configError = true;
		if (parameterError) {
			invalidParameterErrors.add(error);
		} else {
			addHit(new ParserPath("none"), 0,
					"Rule Configuration Error [id:" + getCheckId() + ", name:" + getName() + "]: " + error, null, false,
					CheckStatus.ERROR);
		}
	}

	/**
	 * Getter for parameter errors
	 *
	 * @return parameterErrors
	 */
	public List<String> getInvalidParameterErrors() {
		return invalidParameterErrors;
	}


	/**
	 * Getter for not specified parameters
	 *
	 * @return parameterErrors
	 */
	public List<String> getMissingParameterErrors() {
		return missingParameterErrors;
	}

	/**
	 * Getter for rulesetValues
	 *
	 * @return rulesetValues
	 */
	public Map<String, String> getRulesetValues() {
		return Collections.unmodifiableMap(rulesetValues);
	}

	/**
	 * Add user value to rulesetValues
	 *
	 * @param key
	 * @param value
	 */
	public void setRulesetValue(final String key, final String value) {
		if (key != null) {
			rulesetValues.put(key, value);
		}
	}

	/**
	 * Get specific value by key from rulesetValues
	 *
	 * @return value
	 */
	public String getRulesetValue(final String key) {
		if (key != null) {
			return rulesetValues.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Check if key exists in rulesetValues
	 *
	 * @param key
	 * @return
	 */
	public boolean hasRulesetValue(final String key) {
		if (key != null) {
			return rulesetValues.containsKey(key);
		}
		return false;
	}

	/**
	 * Setter for user value
	 *
	 * @param key
	 * @param value
	 */
	public void setRulepoolValue(final String key, final String value) {
		if (key != null) {
			rulepoolValues.put(key, value);
		}
	}

	/**
	 * Getter for user value
	 *
	 * @param key
	 * @return rulepoolValue
	 */
	public String getRulepoolValue(String key) {
		if (key != null) {
			return rulepoolValues.get(key);
		}
		return null;
	}

	/**
	 * Check if value was set
	 *
	 * @param key
	 * @return true if exists / false if not
	 */
	public boolean hasRulepoolValue(String key) {
		if (key != null) {
			return rulepoolValues.containsKey(key);
		}
		return false;
	}

	/**
	 * Getter for hits
	 *
	 * @return hits
	 */
	public LinkedHashMap<String, OVMComplianceCheckHit> getHits() {
		return hits;
	}

	/**
	 * Creates PreWaiver for this check from include and exclude rules if they are enabled
	 *
	 * @param includeValue
	 * @param excludeValue
	 */
	public void createPreWaivers(final String includeValue, final String excludeValue) {
		// Each include/exclude value is parsed as a comma-separated list of regexes. A waiver is
		// created only when the parsed set is non-empty, and empty patterns are skipped. Variables
		// are resolved and the regex normalized before it is stored.
		Object valueSet = CheckParameterType.CSL_REGEX.parse(includeValue);
		if (valueSet instanceof Set) {
			Set<Object> patterns = (Set) valueSet;
			if (!patterns.isEmpty()) {
				includeWaiver = new PreWaiver();
				includeWaiver.setType(WaiverType.RULESET);
				includeWaiver.addRuleName(getName());
				includeWaiver.setDescription("Include from " + getName() + " check");
				// The include waiver uses "not-matched" mode, so it applies to paths that match
				// none of the include patterns. The exclude waiver below uses the default mode.
				includeWaiver.setPathState("not-matched");
				for (Object patternObject : patterns) {
					if ((patternObject instanceof Pattern) && !((Pattern) patternObject).pattern().isEmpty()) {
						includeWaiver.addPath(DVTStringUtil.normalizeRegex(DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(((Pattern) patternObject).pattern(),
								DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, null)));
					}
				}
			}
		}
		valueSet = CheckParameterType.CSL_REGEX.parse(excludeValue);
		if (valueSet instanceof Set) {
			Set<Object> patterns = (Set) valueSet;
			if (!patterns.isEmpty()) {
				excludeWaiver = new PreWaiver();
				excludeWaiver.setType(WaiverType.RULESET);
				excludeWaiver.addRuleName(getName());
				excludeWaiver.setDescription("Exclude from " + getName() + " check");
				for (Object patternObject : patterns) {
					if ((patternObject instanceof Pattern) && !((Pattern) patternObject).pattern().isEmpty()) {
						excludeWaiver.addPath(DVTStringUtil.normalizeRegex(DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(((Pattern) patternObject).pattern(),
								DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, null)));
					}
				}
			}
		}
	}

	/**
	 * Gets exclude pre-waivers
	 *
	 * @return exclude pre-waivers as PreWaiver
	 */
	public PreWaiver getExcludeWaiver() {
		return excludeWaiver;
	}

	/**
	 * Gets include pre-waivers
	 *
	 * @return include pre-waivers as PreWaiver
	 */
	public PreWaiver getIncludeWaiver() {
		return includeWaiver;
	}

	public boolean isAutoCorrectEnabled() {
		return autoCorrectEnabled;
	}

	public void setAutoCorrectEnabled(final boolean autoCorrectEnabled) {
		this.autoCorrectEnabled = autoCorrectEnabled;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(final boolean suppressed) {
		this.suppressed = suppressed;
	}

	/**
	 * Add user value to autofixValues
	 *
	 * @param key
	 * @param value
	 */
	public void setAutofixValue(final String key, final String value) {
		if (key != null) {
			autofixValues.put(key, value);
		}
	}

	/**
	 * Getter for autofixValues
	 *
	 * @return autofixValues
	 */
	public Map<String, String> getAutofixValues() {
		return autofixValues;
	}

	/**
	 * Get specific value by key from autofixValues
	 *
	 * @return value
	 */
	public String getAutofixValue(final String key) {
		if (key != null) {
			return autofixValues.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Check if key exists in autofixValues
	 *
	 * @param key
	 * @return
	 */
	public boolean hasAutofixValue(final String key) {
		if (key != null) {
			return autofixValues.containsKey(key);
		}
		return false;
	}

	/**
	 * Allows the check to do any action before the visitors are notified
	 *
	 * @param project
	 */
	public void onProjectLoaded(RfProject project) {
		// Do nothing
	}

	/**
	 * Utility method that determines if this checker is enabled or not. If there is any error (internal/parameters), the
	 * errors are put as a hit and the checker does not continue its execution.
	 */
	public void run() {
		run((Set<ParserPath>) null);
	}

	/**
	 * Determines if this checker is enabled or not. If there is any error (internal/parameters), the errors are put as
	 * a hit and the checker does not continue its execution.
	 *
	 * @param modifiedPaths the paths of edited and added files in CI
	 */
	public void run(Set<ParserPath> modifiedPaths) {
		// Hits are cleared before the enabled test, so a disabled check ends with no stale hits
		// and an elapsed time of 0.
		clearHits(modifiedPaths);
		elapsedTime = 0;
		if (!isCheckEnabled()) {
			return;
		}

		startTime = System.currentTimeMillis();

		// A non-zero project-wide timeout replaces the per-check timeoutSeconds for this and every
		// later run. Example: 30 seconds gives deadline = startTime + 30000 ms.
		long projectTimeout = project.getCheckTimeout();
		if (projectTimeout != 0) {
			timeoutSeconds = (int) projectTimeout;
		}
		deadline = startTime + (timeoutSeconds * 1000);

		StopWatch.reset(name);
		StopWatch.start(name);

		try {
			try {
				checkTimeout();

				// When every existing file is precompiled, nothing can be analysed. A single error
				// hit on the build config file is reported instead of running the check.
				if (PrecompiledDBUtils.isPrecompileEnabled(getEclipseProject())) {
					Set<String> filePaths = project.getAllImportedFiles().stream().map(path -> path.path).collect(Collectors.toSet());
					if (PrecompiledDBUtils.matchesPrecompiledKeys(getEclipseProject(), filePaths)) {
						addHit(new ParserPath(onElement()),
								0,
								"Error [id:" + getCheckId() + ", name:" + getName() + "]: " +
										"The entire project is precompiled, no file was analyzed!",
								null,
								false,
								CheckStatus.ERROR);
						return;
					}
				}

				// && binds tighter than ||. The check runs either when the project has a non-zero
				// number of compiled lines and a non-empty include order, or when this is an incremental
				// run (modifiedPaths given) with no full build pending. Otherwise a "Zero lines
				// compiled" hit is reported.
				if (project.getNofCompiledLines() != 0 && !project.getAllFilesInOrder().isEmpty() || modifiedPaths != null && !VerissimoAfterCompilationLauncher.getInstance().isFullBuildPending(getEclipseProject())) {
					// Parameter errors collected by validateParameters replace execution entirely.
					// Each error becomes its own hit on the "none" path.
					if (!invalidParameterErrors.isEmpty() || !missingParameterErrors.isEmpty()) {
						for (String error : invalidParameterErrors) {
							addHit(new ParserPath("none"),
									0,
									"Rule Configuration Error [id:" + getCheckId() + ", name:" + getName() + "]: "
											+ error,
									null,
									false,
									CheckStatus.ERROR);
						}
						for (String error : missingParameterErrors) {
							addHit(new ParserPath("none"),
									0,
									"Rule Configuration Error [id:" + getCheckId() + ", name:" + getName() + "]: "
											+ error,
									null,
									false,
									CheckStatus.ERROR);
						}
					} else {

						beforeExecute();
						runCheck();
					}
				} else {
					addHit(new ParserPath(onElement()),
							0,
							"Configuration Error [id:" + getCheckId() + ", name:" + getName() + "]: "
									+ "Zero lines compiled!",
							null,
							false,
							CheckStatus.ERROR);
				}
			} catch (LintingTimedOutException | LintingCancelledException | BuildCancelException | RfNamedElementVisitorException e) {
				// cancelled or timed out: stop without rethrowing
			}
		} finally {
			// This runs on every exit path, including the early returns above, so the project
			// cache entry for this check is always released.
			unregisterCache();
			
			StopWatch.stop(name);
			elapsedTime = TestHelper.isPluginPathSet()
					? StopWatch.getNonGcMillis(name)
					: StopWatch.getElapsedMillis(name);
		}
	}

	/**
	 * Hook called right before {@link #runCheck()}
	 */
	protected void beforeExecute() {
	}

	private String onElement() {
		String normalizedFilePath = "none";
		final IFile configFile = BuildConfigManager.getActiveBuildConfigFile(project.getConfiguration().getProject());
		if (configFile != null) {
			final IPath filePath = configFile.getLocation();
			if (filePath != null) {
				normalizedFilePath = filePath.toOSString();
			}
		}

		return normalizedFilePath;
	}

	public abstract void runCheck();

	/**
	 * Utility method for check timeout logic
	 */
	@Override
	public void checkTimeout() {
		// the verification runs at most once per second
		if (guardActive) {
			return;
		}
		project.notifyCheckAlive();
		project.hasTimedout(this);
		project.hasExceededMemory(this);
		// A failed license test cancels the whole progress monitor, not just this check.
		if (!DVTSplashMLT.INSTANCE.tryCheckOut(new String[]{"F73765F6C696E74"})) {
			project.getLintMonitor().setCanceled(true);
			throw new LintingCancelledException();
		}
		guardActive = true;
		project.getCheckAliveDebouncer().schedule(new TimerTask() {
			@Override
			public void run() {
				guardActive = false;
			}
		}, 1000);
	}

	/**
	 * @return the fileGroups
	 */
	public Map<String, List<String>> getFileGroups() {
		return fileGroups;
	}

	/**
	 * @param fileGroups the fileGroups to set
	 */
	public void setFileGroups(Map<String, List<String>> fileGroups) {
		this.fileGroups = fileGroups;
	}

	/**
	 * @return the line range for the file group
	 */
	public List<List<Integer>> getLineRanges() {
		return lineRanges;
	}

	/**
	 * @param lineRanges the lineRanges to set
	 */
	public void setLineRanges(List<List<Integer>> lineRanges) {
		this.lineRanges = lineRanges;
	}

	/**
	 * The AI blueprint the ruleset names for this check; null when it names none.
	 */
	public String getAIBlueprintName() {
		return aiBlueprintName;
	}

	public void setAIBlueprintName(String aiBlueprintName) {
		this.aiBlueprintName = aiBlueprintName;
	}

	/**
	 * @return check id
	 */
	public String getCheckId() {
		CheckID checkIdAnnotation = getClass().getAnnotation(CheckID.class);
		if (checkIdAnnotation != null) {
			return checkIdAnnotation.value();
		}
		return null;
	}

	/**
	 * @return pre-replacement rule name
	 */
	public String getAnnotatedName() {
		CheckName checkNameAnnotation = getClass().getAnnotation(CheckName.class);

		if (checkNameAnnotation != null) {
			return checkNameAnnotation.value();
		}

		return null;
	}

	/**
	 * @return pre-replacement rule description
	 */
	public String getAnnotatedDescription() {
		CheckDescription checkDescriptionAnnotation = getClass().getAnnotation(CheckDescription.class);

		if (checkDescriptionAnnotation != null) {
			return checkDescriptionAnnotation.value();
		}

		return null;
	}

	/**
	 * @return pre-replacement rule title
	 */
	public String getAnnotatedTitle() {
		CheckTitle checkTitleAnnotation = getClass().getAnnotation(CheckTitle.class);

		if (checkTitleAnnotation != null) {
			return checkTitleAnnotation.value();
		}

		return null;
	}

	/**
	 * @return pre-replacement rule version
	 */
	public String getAnnotatedVersionName(Map<String, String> versionsMap) {
		CheckVersion checkVerAnnotation = getClass().getAnnotation(CheckVersion.class);

		if (checkVerAnnotation != null) {
			return versionsMap.get(checkVerAnnotation.value());
		}

		return null;
	}

	/**
	 * @return pre-replacement rule version
	 */
	public String getAnnotatedVersion() {
		CheckVersion checkVerAnnotation = getClass().getAnnotation(CheckVersion.class);

		if (checkVerAnnotation != null) {
			return checkVerAnnotation.value();
		}

		return null;
	}

	/**
	 * @return pre-replacement rule labels
	 */
	public Set<RuleLabel> getAnnotatedLabels() {
		CheckLabel checkLabelAnnotation = getClass().getAnnotation(CheckLabel.class);

		if (checkLabelAnnotation != null) {
			RuleLabel[] labels = checkLabelAnnotation.labels();
			if (labels == null) {
				return null;
			} else {
				return new LinkedHashSet<>(Arrays.asList(labels));
			}
		}

		return null;
	}

	/**
	 * @return true if the rule supports autofixing, false otherwise
	 */
	public boolean supportsAutofix() {
		CheckAutofix checkAutofixAnnotation = getClass().getAnnotation(CheckAutofix.class);

		if (checkAutofixAnnotation != null) {
			return true;
		}

		return false;
	}

	/**
	 * @return false if the rule is annotated with {@link CheckReapplyDisable}, true otherwise
	 */
	public boolean supportsIncrementalRun() {
		CheckReapplyDisable checkReapplyDisableAnnotation = getClass().getAnnotation(CheckReapplyDisable.class);

		if (checkReapplyDisableAnnotation != null) {
			return false;
		}

		return true;
	}

	/**
	 * @return the parameter overrides declared on this check class
	 */
	protected List<CheckParameterOverride> getParameterOverrides() {
		return Arrays.asList(getClass().getAnnotationsByType(CheckParameterOverride.class));
	}

	public Map<String, Object> getAboutInfo() {
		Map<String, Object> aboutInfo = new HashMap<>();

		// The current name, title and description are mapped back to the "xvm" form so they can be
		// compared with the raw annotations. A difference means the user customized that field.
		String pattern = "[oO][vV][mM]|[uU][vV][mM]|XVM";
		String originalName = name.replaceAll(pattern, "xvm");
		String originalTitle = title.replaceAll(pattern, "xvm");
		String originalDescription = description.replaceAll(pattern, "xvm");
		String originalFieldName = getAnnotatedName().replaceAll(pattern, "xvm");
		String originalFieldTitle = getAnnotatedTitle().replaceAll(pattern, "xvm");
		String originalFieldDescription = getAnnotatedDescription().replaceAll(pattern, "xvm");

		// if they're the same it means that they were left unchanged
		boolean hasName = !originalName.equals(originalFieldName);
		aboutInfo.put("hasName", hasName ? "true" : "false");

		boolean hasTitle = !originalTitle.equals(originalFieldTitle);
		aboutInfo.put("hasTitle", hasTitle ? "true" : "false");

		boolean hasDescription = !originalDescription.equals(originalFieldDescription);
		aboutInfo.put("hasDescription", hasDescription ? "true" : "false");

		boolean hasSeverity = status != null && !status.equals(getDefaultStatus());
		aboutInfo.put("hasSeverity", hasSeverity ? "true" : "false");

		aboutInfo.put("isAutoCorrectEnabled", autoCorrectEnabled ? "true" : "false");

		// Compilation error checks report "null" instead of "false" when the severity was not
		// changed.
		if ((this instanceof AbstractCompilationErrorCheck) && aboutInfo.get("hasSeverity").equals("false")) {
			aboutInfo.put("hasSeverity", "null");
		}

		Map<String, String> checkRuleset = getRulesetValues();
		List<Map<String, String>> allValues = new ArrayList<>();
		Map<String, CheckParameter> parametersMap = getParameters();
		// Ruleset values with no matching CheckParameter are left out of "properties".
		for (Map.Entry<String, String> entry : checkRuleset.entrySet()) {
			Map<String, String> currentValueMap = new HashMap<>();
			currentValueMap.put("name", entry.getKey());
			currentValueMap.put("value", entry.getValue());
			CheckParameter checkParameter = parametersMap.get(entry.getKey());

			if (checkParameter == null) {
				continue;
			}

			String description = checkParameter.description() != null ? checkParameter.description() : "";
			String required = checkParameter.required() == CheckParameterRequired.OPTIONAL ? "optional" : "mandatory";

			currentValueMap.put("description", checkParameter.name() + " : [" + required + "] " + description);
			allValues.add(currentValueMap);
		}
		aboutInfo.put("properties", allValues);

		checkRuleset = getAutofixValues();
		allValues = new ArrayList<>();
		Map<String, AutofixParameter> autofixParametersMap = getAutofixParameters();
		for (Map.Entry<String, String> entry : checkRuleset.entrySet()) {
			Map<String, String> currentValueMap = new HashMap<>();
			currentValueMap.put("name", entry.getKey());
			currentValueMap.put("value", entry.getValue());
			AutofixParameter autofixParameter = autofixParametersMap.get(entry.getKey());

			if (autofixParameter == null) {
				continue;
			}

			String description = autofixParameter.description() != null ? autofixParameter.description() : "";

			currentValueMap.put("description", autofixParameter.name() + " : " + description);
			allValues.add(currentValueMap);
		}
		aboutInfo.put("autocorrectInputs", allValues);

		return aboutInfo;
	}

	/**
	 * Inspects this instance for all fields to which {@link CheckParameter} annotation is attached.
	 *
	 * @return a new map containing all check configurable parameters with their {@link CheckParameter} annotation
	 */
	public Map<String, CheckParameter> getParameters() {
		// retrieve the class on which this method was invoked
		Class<?> clazz = getClass();

		// The walk stops before OVMComplianceCheck, so its own fields are never included. Subclass
		// levels are visited first, so for a duplicate parameter name the superclass annotation
		// overwrites the subclass one.
		Map<String, CheckParameter> parametersMap = new HashMap<>();
		// we must inspect this class and it's inheritance tree till we reach OVMComplianceCheck class definition
		while (clazz != OVMComplianceCheck.class) {
			// fetch the fields for current inheritance level
			Field[] allFields = clazz.getDeclaredFields();
			for (Field field : allFields) {
				CheckParameter checkParameter = field.getAnnotation(CheckParameter.class);
				if (checkParameter != null) {
					parametersMap.put(checkParameter.name(), checkParameter);
				}
			}
			// inspect the next level in the inheritance tree
			clazz = clazz.getSuperclass();

		}
		return parametersMap;
	}

	/**
	 * Tells whether this check declares a configurable parameter with the given name.
	 */
	public boolean hasParameterField(String field) {
		return getParameters().containsKey(field) || isDynamicParameter(field);
	}

	/**
	 * Tells whether the name is one of the parameters a check accepts beyond its declared fields
	 * (such as numbered variants of a declared one); none by default.
	 */
	public boolean isDynamicParameter(String parameterName) {
		return false;
	}

	/**
	 * Called once the parameter fields hold their values; checks derive their settings from the
	 * parameters and report invalid values here.
	 */
	public void initParameters() {
	}

	/**
	 * Tells whether the project should print its driver/sequencer warning because of this check; only
	 * checks that depend on the driver and sequencer classes answer true.
	 */
	public boolean shouldPrintWarningMessage() {
		return false;
	}

	/**
	 * Tells whether this check is deprecated, so the project prints its deprecation warning; only
	 * deprecated checks answer true.
	 */
	public boolean isCheckDeprecated() {
		return false;
	}

	/**
	 * Tells whether the ruleset's histogram-dump element lists this check, so heap histograms are
	 * taken when it starts and finishes.
	 */
	public boolean isHistogramDumpActivated() {
		return histogramDumpRequested;
	}

	/**
	 * Called for the rules the ruleset's histogram-dump element lists.
	 */
	public void markIgnored() {
		histogramDumpRequested = true;
	}

	/**
	 * Collects the parameters declared by the user input autofix of this check
	 */
	public Map<String, AutofixParameter> getAutofixParameters() {
		Map<String, AutofixParameter> parametersMap = new HashMap<>();
		// Only a user-input autofix exposes parameters. Its public fields, including inherited
		// ones, are scanned for AutofixParameter.
		VerissimoAutofix autofix = VerissimoAutofixFactory.INSTANCE.createAutofix(this, new ArrayList<>(), true);
		if (!(autofix instanceof UserInputAutofix)) {
			return parametersMap;
		}

		// fetch the public fields of the autofix
		Field[] allFields = autofix.getClass().getFields();
		for (Field field : allFields) {
			AutofixParameter autofixParameter = field.getAnnotation(AutofixParameter.class);
			if (autofixParameter != null) {
				parametersMap.put(autofixParameter.name(), autofixParameter);
			}
		}

		return parametersMap;
	}

	/**
	 * Returns a list with all check parameter details as a map like below, required when cloning checker in the editor:
	 * <ul>
	 * <li>name</li>
	 * <li>default value</li>
	 * <li>description</li>
	 * <li>type</li>
	 * <li>required</li>
	 * <li>ruleset overriden</li>
	 * <li>user value</li>
	 * </ul>
	 * Note: details may be null in some cases where we have overrides. The rule is to retrieve details from
	 * checkParameterOverride if present and fall back to checkParameter when all the fields are not populated
	 */
	public List<Object> getParameterDetails() {
		List<CheckParameterOverride> allOverrides = Arrays.asList(
						getClass().getAnnotationsByType(CheckParameterOverride.class));

		Map<String, CheckParameter> parametersMap = getParameters();
		List<Object> parameters = new ArrayList<>();
		Set<String> sortedParametersSet = new TreeSet<>(parametersMap.keySet());
		for (String parameterName : sortedParametersSet) {
			Map<String, String> parameterMap = new HashMap<>();
			CheckParameter checkParameter = parametersMap.get(parameterName);
			boolean isVisible = checkParameter.isVisible();
			String defaultValue = checkParameter.defaultValue() != null ? checkParameter.defaultValue() : "";
			String description = checkParameter.description() != null ? checkParameter.description() : "";
			// if the checkParameter is overriden use the data specified via the CheckParameterOverride annotation
			for (CheckParameterOverride checkParameterOverride : allOverrides) {
				// if the current parameter has an annotation override we need to apply it
				if (checkParameter.name().equals(checkParameterOverride.name()) && checkParameterOverride.isVisible()) {
					// parameter overrides do not inherit all field
					defaultValue = checkParameterOverride.defaultValue().equals("<<<DVT_INHERITED_PARAMETER_DEFAULT_VALUE>>>")
									? checkParameter.defaultValue() : checkParameterOverride.defaultValue();
					if (checkParameterOverride.description() != null && !checkParameterOverride.description().isEmpty()) {
						description = checkParameterOverride.description().equals("<<<DVT_INHERITED_PARAMETER_DESCRIPTION>>>")
										? checkParameter.description() : checkParameterOverride.description();
					}
					isVisible = true;
					break;
				} else if ((checkParameter.name().equals(checkParameterOverride.name())) && (!checkParameterOverride.isVisible())) {
					isVisible = false;
					break;
				}
			}
			if (isVisible) {
				String required = checkParameter.required() == CheckParameterRequired.OPTIONAL ? "optional" : "mandatory";
				String finalDescription = checkParameter.name() + " : [" + required + "] " + description;
				parameterMap.put("name", checkParameter.name());
				parameterMap.put("defaultValue", defaultValue);
				parameterMap.put("description", finalDescription);
				parameterMap.put("type", checkParameter.type().toString());
				parameterMap.put("required", required);
				// A value from either the ruleset or the rulepool counts as overridden, and only
				// then is userValue filled in.
				parameterMap.put("rulesetOverriden", !rulesetValues.containsKey(checkParameter.name()) && !rulepoolValues.containsKey(checkParameter.name()) ? "false" : "true");
				if ("true".equals(parameterMap.get("rulesetOverriden"))) {
					parameterMap.put("userValue", getUserValue(checkParameter.type(), defaultValue, checkParameter.name()));
				}
				parameters.add(parameterMap);
			}
		}
		return parameters;
	}

	protected String getUserValue(CheckParameterType type, String defaultValue, String parameter) {
		// A rulepool value takes precedence over a ruleset value for the same parameter.
		if (hasRulepoolValue(parameter)) {
			return resolveRegexUserValue(type, defaultValue, parameter);
		} else {
			return getRulesetValue(parameter);
		}
	}

	private String resolveRegexUserValue(CheckParameterType type, String defaultValue, String parameter) {
		String resolvedValue;
		// For comma-separated list types, a rulepool value is appended to a non-empty default
		// instead of replacing it. For example, default "a" and rulepool "b" give "a, b". An empty
		// rulepool value leaves just the default. Other types take the rulepool value as is.
		if (type == CheckParameterType.CSL_REGEX || type == CheckParameterType.CSL_STRING) {
			if (defaultValue != null && !defaultValue.isEmpty()) {
				if (!getRulepoolValue(parameter).isEmpty()) {
					// Add it to the default value
					resolvedValue = defaultValue + ", " + getRulepoolValue(parameter);
				} else {
					// Just set the default one
					resolvedValue = defaultValue;
				}
			} else {
				// Just check if there is some from the rulepool and set that
				resolvedValue = getRulepoolValue(parameter);
			}
		} else {
			resolvedValue = getRulepoolValue(parameter);
		}
		return resolvedValue;
	}

	/**
	 * Returns a list with all support autofix parameter details as a map, required when cloning checker in the editor:
	 * <ul>
	 * <li>name</li>
	 * <li>default value</li>
	 * <li>description</li>
	 * <li>type</li>
	 * <li>ruleset overriden</li>
	 * <li>user value</li>
	 * </ul>
	 */
	public List<Object> getAutofixParameterDetails() {

		List<Object> parameters = new ArrayList<>();
		if (!supportsAutofix()) {
			return parameters;
		}
		VerissimoAutofix autofix = VerissimoAutofixFactory.INSTANCE.createAutofix(this, new ArrayList<>(), true);
		if (!(autofix instanceof UserInputAutofix)) {
			return parameters;
		}
		for (Field field : autofix.getClass().getFields()) {
			AutofixParameter checkParameter = field.getAnnotation(AutofixParameter.class);
			if (checkParameter != null) {
				Map<String, String> parameterMap = new HashMap<>();
				String defaultValue = checkParameter.defaultValue() != null ? checkParameter.defaultValue() : "";
				String description = checkParameter.description() != null ? checkParameter.description() : "";
				String finalDescription = checkParameter.name() + " : " + description;
				parameterMap.put("name", checkParameter.name());
				parameterMap.put("defaultValue", defaultValue);
				parameterMap.put("description", finalDescription);
				parameterMap.put("type", checkParameter.type().toString());
				parameterMap.put("rulesetOverriden", autofixValues.containsKey(checkParameter.name()) ? "true" : "false");
				if ("true".equals(parameterMap.get("rulesetOverriden"))) {
					parameterMap.put("userValue", getAutofixValue(checkParameter.name()));
				}
				parameters.add(parameterMap);
			}
		}
		return parameters;
	}

	public List<Map<String, String>> getParameterDescriptions() {
		List<Map<String, String>> parameters = new ArrayList<>();
		List<CheckParameterOverride> allOverrides = getParameterOverrides();
		Map<String, CheckParameter> parametersMap = getParameters();

		Set<String> sortedParametersSet = new TreeSet<>(parametersMap.keySet());
		for (String parameterName : sortedParametersSet) {
			CheckParameter checkParameter = parametersMap.get(parameterName);

			boolean isVisible = checkParameter.isVisible();
			String defaultValue = "";
			String description = "";

			// The first override with a matching name decides visibility. Empty override values
			// fall back to the annotation values further down.
			for (CheckParameterOverride checkParameterOverride : allOverrides) {
				if (!checkParameter.name().equals(checkParameterOverride.name())) {
					continue;
				}
				isVisible = checkParameterOverride.isVisible();
				if (isVisible) {
					// parameter overrides do not inherit all field
					defaultValue = checkParameterOverride.defaultValue().equals("<<<DVT_INHERITED_PARAMETER_DEFAULT_VALUE>>>")
									? checkParameter.defaultValue() : checkParameterOverride.defaultValue();
					if (checkParameterOverride.description() != null && !checkParameterOverride.description().isEmpty()) {
						description = checkParameterOverride.description().equals("<<<DVT_INHERITED_PARAMETER_DESCRIPTION>>>")
										? checkParameter.description() : checkParameterOverride.description();
					}
				}
				break;
			}

			if (!isVisible) {
				continue;
			}

			if (defaultValue.isEmpty()) {
				defaultValue = checkParameter.defaultValue();
			}
			if (description.isEmpty()) {
				description = checkParameter.description();
			}

			Map<String, String> parameterMap = new HashMap<>();

			parameterMap.put("name", checkParameter.name());
			parameterMap.put("defaultValue", defaultValue);
			parameterMap.put("description", description);
			parameterMap.put("required", checkParameter.required().name());
			parameterMap.put("type", checkParameter.type().name());
			parameterMap.put("userValue", getUserValue(checkParameter.type(), defaultValue, checkParameter.name()));

			parameters.add(parameterMap);
		}

		return parameters;
	}

	public List<Map<String, String>> getAutofixParameterDescriptions() {
		List<Map<String, String>> parameters = new ArrayList<>();
		if (!supportsAutofix()) {
			return parameters;
		}
		VerissimoAutofix autofix = VerissimoAutofixFactory.INSTANCE.createAutofix(this, new ArrayList<>(), true);
		if (!(autofix instanceof UserInputAutofix)) {
			return parameters;
		}
		for (Field field : autofix.getClass().getFields()) {
			AutofixParameter checkParameter = field.getAnnotation(AutofixParameter.class);
			if (checkParameter != null) {
				Map<String, String> parameterMap = new HashMap<>();
				parameterMap.put("name", checkParameter.name());
				parameterMap.put("defaultValue", checkParameter.defaultValue());
				parameterMap.put("description", checkParameter.description());
				parameterMap.put("type", checkParameter.type().name());

				parameters.add(parameterMap);
			}
		}
		return parameters;
	}

	/**
	 * Returns the rule description as written in the documentation
	 *
	 * @return
	 */
	public String getDocumentation() {
		StringBuilder sb = new StringBuilder();
		sb.append(HTMLUtils.stripHtml(getDescription()));
		String parameters = describeParameters(ParametersDescriptionParser.RULESET_DOC);
		String autofixParameters = describeAutofixParameters(ParametersDescriptionParser.RULESET_DOC);
		if (parameters != null && !parameters.isEmpty()) {
			sb.append("\n" + "\n" + "Parameters:\n");
			sb.append(parameters);
		}
		if (autofixParameters != null && !autofixParameters.isEmpty()) {
			if (!sb.toString().endsWith("\n")) {
				sb.append("\n");
			}
			sb.append("\n" + "Autocorrect parameters:\n");
			sb.append(autofixParameters);
		}
		if (getLabels() != null && !getLabels().isEmpty()) {
			String labelsAsString = getLabels().stream().map(RuleLabel::getValue).collect(Collectors.joining(", "));
			if (!sb.toString().endsWith("\n")) {
				sb.append("\n");
			}
			sb.append("\n" + "Labels:\n");
			sb.append(labelsAsString);
			sb.append("\n");
		}
		return sb.toString();
	}

	public String describeParameters(ParametersDescriptionParser document) {
		StringBuilder sb = new StringBuilder();
		List<Map<String, String>> ovmParameters = getParameterDescriptions();
		for (Map<String, String> ovmParameter : ovmParameters) {
			String parameterName = ovmParameter.get("name");
			String defaultValue = ovmParameter.get("defaultValue");
			String userValue = ovmParameter.get("userValue");
			String description = ovmParameter.get("description");
			String required = ovmParameter.get("required");
			if (document == ParametersDescriptionParser.RULEPOOL_DOC) {
				sb.append(formatRulepoolParameter(parameterName, defaultValue, description, required.equals("OPTIONAL")));
			} else if (document == ParametersDescriptionParser.RULESET_DOC) {
				sb.append(formatRulesetParameterWithUserValue(parameterName, defaultValue, userValue, description, required.equals("OPTIONAL")));
			} else if (document == ParametersDescriptionParser.RULEPOOL_XML) {
				sb.append(formatParameterXml(parameterName, defaultValue, description, required.equals("OPTIONAL")));
			} else if (document == ParametersDescriptionParser.RULESET_XML) {
				sb.append(formatParameterXml(parameterName, defaultValue, description, required.equals("OPTIONAL")));
			}
		}
		// The XML forms are trimmed so the block ends without trailing blank lines; the doc forms
		// keep their final newline.
		return ((document == ParametersDescriptionParser.RULEPOOL_XML) || (document == ParametersDescriptionParser.RULESET_XML)) ? sb.toString().trim() : sb.toString();
	}

	/**
	 * Return the string used by the documentation generator
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @param description
	 * @param isOptional
	 * @return
	 */
	protected String formatRulepoolParameter(String parameterName, String defaultValue, String description, boolean isOptional) {
		StringBuilder sb = new StringBuilder();
		if (isOptional) {
			sb.append(" : [optional] " + description);
		} else {
			sb.append(" : [mandatory] " + description + "\n");
		}
		// Mandatory parameters end right after the description and never show a default value.
		if (!isOptional) {
			return parameterName + sb.toString()
							.replace("xvm", vendorPrefix)
							.replace("XVM", vendorPrefix.toUpperCase());
		}
		if (!defaultValue.isEmpty()) {
			sb.append(" Default value: " + defaultValue + ".\n");
		} else {
			sb.append(" No default value.\n");
		}
		return parameterName + sb.toString()
						.replace("xvm", vendorPrefix)
						.replace("XVM", vendorPrefix.toUpperCase());
	}

	/**
	 * Return the string used by the documentation generator
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @param description
	 * @param isOptional
	 * @return
	 */
	protected String formatRulesetParameter(String parameterName, String defaultValue, String description, boolean isOptional) {
		return formatRulesetParameterWithUserValue(parameterName, defaultValue, null, description, isOptional);
	}

	/**
	 * Return the string used by the documentation generator
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @param userValue
	 * @param description
	 * @param isOptional
	 * @return
	 */
	protected String formatRulesetParameterWithUserValue(String parameterName, String defaultValue, String userValue, String description, boolean isOptional) {
		StringBuilder sb = new StringBuilder();
		if (isOptional) {
			sb.append(" : [optional] " + description);
		} else {
			sb.append(" : [mandatory] " + description);
		}
		if (!defaultValue.isEmpty()) {
			sb.append(" Default value: " + defaultValue + ".");
		} else {
			sb.append(" No default value.");
		}
		if (userValue != null) {
			sb.append(" User value: " + userValue + ".");
		} else {
			String customValue = getRulesetValue(parameterName);
			if (customValue != null) {
				sb.append(" User value: " + customValue + ".");
			}
		}
		sb.append('\n');
		return parameterName + sb.toString()
						.replace("xvm", vendorPrefix)
						.replace("XVM", vendorPrefix.toUpperCase());
	}

	/**
	 * Return the string used by the documentation generator
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @param description
	 * @param isOptional
	 * @return
	 */
	protected String formatParameterXml(String parameterName, String defaultValue, String description, boolean isOptional) {
		StringBuilder sb = new StringBuilder();
		if (isOptional) {
			sb.append("\t\t<!-- " + parameterName + " : " + "[optional] " + description + " -->\n");
		} else {
			sb.append("\t\t<!-- " + parameterName + " : " + "[mandatory] " + description + " -->\n");
		}
		// The default value is XML-escaped because it goes inside an attribute. The whole line is
		// left commented out in the generated file.
		sb.append("\t\t<!-- <property key=" + '"' + parameterName + '"' + " value=" + '"' + DVTStringUtil.escapeXml(defaultValue, false) + '"' + " /> -->\n"
						+ "\n");
		return sb.toString()
						.replace("xvm", vendorPrefix)
						.replace("XVM", vendorPrefix.toUpperCase());
	}

	public String describeAutofixParameters(ParametersDescriptionParser document) {
		StringBuilder sb = new StringBuilder();
		List<Map<String, String>> ovmAutofixParameters = getAutofixParameterDescriptions();
		for (Map<String, String> ovmParameter : ovmAutofixParameters) {
			String parameterName = ovmParameter.get("name");
			String defaultValue = ovmParameter.get("defaultValue");
			String description = ovmParameter.get("description");
			if (document == ParametersDescriptionParser.RULEPOOL_DOC) {
				sb.append(formatRulepoolAutofixParameter(parameterName, defaultValue, description));
			} else if (document == ParametersDescriptionParser.RULESET_DOC) {
				sb.append(formatRulesetAutofixParameter(parameterName, defaultValue, description));
			} else if (document == ParametersDescriptionParser.RULEPOOL_XML) {
				sb.append(formatAutofixParameterXml(parameterName, defaultValue, description));
			} else if (document == ParametersDescriptionParser.RULESET_XML) {
				sb.append(formatAutofixParameterXml(parameterName, defaultValue, description));
			}
		}
		return ((document == ParametersDescriptionParser.RULEPOOL_XML) || (document == ParametersDescriptionParser.RULESET_XML))
						? sb.toString().trim() : sb.toString();
	}

	/**
	 * Return the string used by the documentation generator
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @param description
	 * @return
	 */
	protected String formatRulepoolAutofixParameter(String parameterName, String defaultValue, String description) {
		StringBuilder sb = new StringBuilder();
		sb.append(" : " + description);
		if (!defaultValue.isEmpty()) {
			sb.append(" Default value: " + defaultValue + ".\n");
		} else {
			sb.append(" No default value.\n");
		}
		return parameterName + sb.toString()
						.replace("xvm", vendorPrefix)
						.replace("XVM", vendorPrefix.toUpperCase());
	}

	/**
	 * Return the string used by the documentation generator
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @param description
	 * @return
	 */
	protected String formatRulesetAutofixParameter(String parameterName, String defaultValue, String description) {
		StringBuilder sb = new StringBuilder();
		sb.append(" : " + description);
		if (!defaultValue.isEmpty()) {
			sb.append(" Default value: " + defaultValue + ".");
		} else {
			sb.append(" No default value.");
		}
		String userValue = getAutofixValue(parameterName);
		if (userValue != null) {
			sb.append(" User value: " + userValue + ".");
		}
		sb.append('\n');
		return parameterName + sb.toString()
						.replace("xvm", vendorPrefix)
						.replace("XVM", vendorPrefix.toUpperCase());
	}

	/**
	 * Return the string used by the documentation generator
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @param description
	 * @return
	 */
	protected String formatAutofixParameterXml(String parameterName, String defaultValue, String description) {
		StringBuilder sb = new StringBuilder();
		sb.append("\t\t<!-- " + parameterName + " : " + " " + description + " -->" + '\n');
		sb.append("\t\t<!-- <autocorrect-input key=" + '"' + parameterName + '"' + " value=" + '"' + DVTStringUtil.escapeXml(defaultValue, false) + '"' + " /> -->" + '\n'
						+ '\n');
		return sb.toString()
						.replace("xvm", vendorPrefix)
						.replace("XVM", vendorPrefix.toUpperCase());
	}

	/**
	 * This method is responsible for populating this instance annotated fields with values taken from ruleset, rulepool
	 * or by performing type translation starting from string values. This method is not invoked when the ovm check is
	 * cloned from the editor, for this cases {@link OVMComplianceCheck#setRulesetValue(String, String)} is used.
	 */
	public void validateParameters() {
		Class<?> clazz = getClass();
		// retrieve all overrides defined for current instance
		List<CheckParameterOverride> allOverrides = Arrays.asList(
						clazz.getAnnotationsByType(CheckParameterOverride.class));
		// we must inspect this class and it's inheritance tree till we reach OVMComplianceCheck class definition
		while (clazz != OVMComplianceCheck.class) {
			// fetch the fields for current inheritance level
			Field[] allFields = clazz.getDeclaredFields();
			for (Field field : allFields) {
				CheckParameter checkParameter = field.getAnnotation(CheckParameter.class);
				if (checkParameter != null) {
					String name = checkParameter.name();
					String defaultValue = checkParameter.defaultValue();

					CheckParameterType type = checkParameter.type();
					// The value is chosen in this order: ruleset value, then rulepool value
					// resolved against the default (which replaces it), then the first matching
					// override default unless that default is the inherited marker, then the
					// annotation default.
					String userValue = getRulesetValue(name);
					final String genericTypeName = field.getGenericType().getTypeName();
					// A type mismatch is only logged; loading continues with this field.
					if (!type.isCompatibleWith(genericTypeName)) {
						final String errorMessage = "Verissimo check '" + getCheckId() + "' contains an incompatible filed - parameter combination '" + field.getDeclaringClass().getCanonicalName() + "," + field.getName() + "' of type '" + field.getGenericType().toString() + "' - '" + type.name() + "'!";
						DVTLogger.INSTANCE.logError(errorMessage);
					}
					if (hasRulepoolValue(name)) {
						userValue = resolveRegexUserValue(type, defaultValue, name);
					}

					// if there is no user defined value for the current parameter we must get the value from overrides
					if (userValue == null && allOverrides != null && !allOverrides.isEmpty()) {
						for (CheckParameterOverride checkParameterOverride : allOverrides) {
							if (checkParameterOverride.name().equals(name)) {
								// an inherited default value keeps the user value unset
								if (!checkParameterOverride.defaultValue().equals("<<<DVT_INHERITED_PARAMETER_DEFAULT_VALUE>>>")) {
									userValue = checkParameterOverride.defaultValue();
								}
								break;
							}
						}
					}
					// if the current parameter is mandatory and this value is missing, we must log an error
					if ((checkParameter.required() == CheckParameterRequired.MANDATORY) && (userValue == null)) {
						missingParameterErrors.add("Mandatory parameter '" + name + "' not specified!");
						configError = true;
					} else {
						// if no user value is specified use the default value
						String value = (userValue != null) ? userValue : checkParameter.defaultValue();
						// Substitutions are applied to every value, user values included. The
						// "ovm_tlm_" prefix is shortened to "tlm_" after "xvm" has been replaced.
						value = value.replace("xvm", vendorPrefix)
										.replace("XVM", vendorPrefix.toUpperCase())
										.replace("ovm_tlm_", "tlm_");
						// based on parameter type parse the value assigned to the current parameter
						Object parsedValue = null;
						try {
							parsedValue = type.parse(value);
						} catch (NumberFormatException numberFormatException) {
							if (type == CheckParameterType.BOOLEAN) {
								invalidParameterErrors.add("Parameter '" + name + "' is an invalid boolean!");
								configError = true;
							} else {
								invalidParameterErrors.add("Parameter '" + name + "' is an invalid integer!");
								configError = true;
							}
							// On a parse error the field keeps its initial value, and the error is
							// reported as a hit by run().
							continue;
						} catch (PatternSyntaxException patternSyntaxException) {
							if (type == CheckParameterType.REGEX) {
								invalidParameterErrors.add("Parameter '" + name + "' is an invalid pattern!");
								configError = true;
							} else {
								invalidParameterErrors.add("Parameter '" + name + "' contains an invalid pattern!");
								configError = true;
							}
							continue;
						}

						// A null parse result leaves the field unchanged without recording an
						// error.
						if (parsedValue == null) {
							continue;
						}

						// set the field of current instance with the value and parameter name
						try {
							field.setAccessible(true);
							field.set(this, parsedValue);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							invalidParameterErrors.add("Internal error while reading the value of '" + name + "' parameter!");
							configError = true;
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}
			}
			// inspect the next level in the inheritance tree
			clazz = clazz.getSuperclass();
		}
		initParameters();
		// For checks annotated with CheckAutofix, the autofix is created here once the parameters
		// are loaded. The result is not kept.
		List<CheckAutofix> checkAutofixAnnotations = Arrays.asList(getClass().getAnnotationsByType(CheckAutofix.class));
		if (checkAutofixAnnotations.isEmpty()) {
			return;
		}
		if (VerissimoAutofixFactory.INSTANCE.createAutofix(this, new ArrayList<>(), true) == null) {
			return;
		}
	}

	/**
	 * Returns the cached list of visible hits, computing it if needed.
	 *
	 * @return the internal list of hits
	 */
	public ArrayList<OVMComplianceCheckHit> getVisibleHits() {
		return getVisibleHits((EnumMap<CheckStatus, Boolean>) null, (RuleLabel) null);
	}

	private ArrayList<OVMComplianceCheckHit> cachedHits;

	/**
	 * Returns the cached list of visible hits, computing it if needed.
	 *
	 * @param filter the filter that will be used to determine the hits that are visible
	 * @param label
	 * @return the internal list of hits
	 */
	public ArrayList<OVMComplianceCheckHit> getVisibleHits(EnumMap<CheckStatus, Boolean> filter, RuleLabel label) {
		// Once computed, the cached list is returned for any filter and label until clearCache()
		// or refreshCache() runs, so callers must refresh the cache after changing the filter.
		if (cachedHits != null) {
			return cachedHits;
		}
		cachedHits = new ArrayList<>();

		// filter by label
		if (!OVMComplianceChecksUtil.matchesLabel(label, this)) {
			return cachedHits;
		}

		for (OVMComplianceCheckHit hit : hits.values()) {
			// Fixable hits and hits the project excludes are never visible. The status filter is
			// applied to each hit's own status.
			if (!hit.isFixable() && !project.isChangesHidden(hit)
							&& OVMComplianceChecksUtil.isStatusAllowed(filter, OVMComplianceChecksUtil.computeStatus(hit))) {
				cachedHits.add(hit);
			}
		}
		Collections.sort(cachedHits, new OVMComplianceCheckComparator());
		return cachedHits;
	}

	public ArrayList<OVMComplianceCheckHit> getAllHits(boolean excludeCommon) {
		addTimeoutHits();
		addMemoryHits();
		ArrayList<OVMComplianceCheckHit> returnList = new ArrayList<>(hits.values());
		returnList = new ArrayList<>(returnList
						.stream()
						.filter(hit -> !excludeCommon
										|| (hit.getLabels() == null || !hit.getLabels().contains("Common"))).collect(Collectors.toList()));
		Collections.sort(returnList, new OVMComplianceCheckComparator());
		return returnList;
	}

	/**
	 * Used only for reporting purposes. The absolute path is required when doing report.
	 *
	 * @return
	 */
	public ArrayList<OVMComplianceCheckHit> getReportHits() {
		addTimeoutHits();
		addMemoryHits();

		ArrayList<OVMComplianceCheckHit> returnList = new ArrayList<>();
		Collection<OVMComplianceCheckHit> allHits = hits.values();
		if (allHits == null) {
			return returnList;
		}

		// Disabled hits and excluded hits are left out of reports.
		for (OVMComplianceCheckHit hit : allHits) {
			if ((hit.getStatus() != CheckStatus.DISABLED) && (!project.isChangesHidden(hit))) {
				returnList.add(hit);
			}
		}
		Collections.sort(returnList, new OVMComplianceCheckComparator());

		return returnList;
	}

	public String getFixDescription(OVMComplianceCheckHit hit) {
		String explanationText = getFixFailureDetail(hit);
		if (explanationText != null && !explanationText.isEmpty()) {
			return "Fix " + getName() + " failure - " + explanationText;
		} else {
			return "Fix " + getName() + " failure";
		}
	}

	public String getFixFailureDetail(OVMComplianceCheckHit hit) {
		return "";
	}

	/**
	 * Get the check status for the check itself
	 *
	 * @return status
	 */
	public CheckStatus getComputedStatus() {
		if (cachedStatus == null) {
			cachedStatus = OVMComplianceChecksUtil.computeStatus(this);
		}
		return cachedStatus;
	}

	public void clearHits() {
		clearHits((Set<ParserPath>) null);
	}


	/**
	 * Removes the hits of the modified paths, or all the hits when no paths are given or the rule does not support
	 * incremental runs
	 *
	 * @param modifiedPaths
	 */
	protected void clearHits(Set<ParserPath> modifiedPaths) {
		clearCache();
		if (hits != null) {
			// An incremental removal happens only when paths are given and the check has no
			// CheckReapplyDisable annotation; otherwise every hit is cleared. A hit is removed if
			// its own path changed, or if any of its detail links points to a changed file.
			if (modifiedPaths != null && supportsIncrementalRun()) {
				Iterator<Map.Entry<String, OVMComplianceCheckHit>> iter = hits.entrySet().iterator();
				while (iter.hasNext()) {
					boolean remove = false;
					OVMComplianceCheckHit hit = iter.next().getValue();
					if (modifiedPaths.contains(hit.getPath())) {
						remove = true;
					}
					List<OVMComplianceHit.DetailsLink> detailsLinks = hit.getLinks();
					if (detailsLinks != null && !detailsLinks.isEmpty()) {
						for (OVMComplianceHit.DetailsLink detailsLink : detailsLinks) {
							for (ParserPath modifiedPath : modifiedPaths) {
								if (modifiedPath.path.equals(detailsLink.file)) {
									modifiedPaths.add(modifiedPath);
									remove = true;
								}
							}
						}
					}
					if (remove) {
						iter.remove();
					}
				}
			} else {
				hits.clear();
			}
		}
	}

	/**
	 * This mutates the hits: each set flag clears all hits and adds a single error hit. It runs on
	 * every count and list call, so once a flag is set those results show only that message. When
	 * several flags are set, the last one applied survives (process, session, check, then memory).
	 */
	private void addTimeoutHits() {

		if (processTimedOut) {
			clearHits();
			addHit(new ParserPath("none"), 0,
							"Process timeout has been exceeded, check was not executed!", null, false, CheckStatus.ERROR);
		}

		if (sessionTimedOut) {
			clearHits();
			addHit(new ParserPath("none"), 0,
							"Session timeout has been exceeded, check was not executed!", null, false, CheckStatus.ERROR);
		}

		if (checkTimedOut) {
			clearHits();
			addHit(new ParserPath("none"), 0,
							"Check timeout has been exceeded!", null, false, CheckStatus.ERROR);
		}
	}

	private void addMemoryHits() {

		if (memoryExceeded) {
			clearHits();
			addHit(new ParserPath("none"), 0,
							"Memory limit has been exceeded, check was not executed!", null, false, CheckStatus.ERROR);
		}

	}

	/**
	 * Returns how many hits a check has
	 *
	 * @return
	 */
	public int getHitCount() {
		addTimeoutHits();
		addMemoryHits();
		return hits.size();
	}

	/**
	 * Return how many visible hits a check has
	 *
	 * @return
	 */
	public int getVisibleHitCount() {
		addTimeoutHits();
		addMemoryHits();
		return getVisibleHits().size();
	}

	/**
	 * Returns how many disabled hits are counted (excluding fixable and excluded ones)
	 *
	 * @return
	 */
	public int getDisabledHitCount() {
		addTimeoutHits();
		addMemoryHits();
		int count = 0;
		Set<Map.Entry<String, OVMComplianceCheckHit>> allEntries = hits.entrySet();

		for (Map.Entry<String, OVMComplianceCheckHit> entry : allEntries) {
			OVMComplianceCheckHit hit = entry.getValue();
			if (hit.getStatus() == CheckStatus.DISABLED && !hit.isFixable()
							&& !project.isChangesHidden(hit)) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Sets the status of this check as DISABLED if profile is set to ignore this rule, if this check has the waiver and
	 * sets the severity of the check as the one given in the waiver file to all the hits that have this waiver.
	 */
	public void applyWaivers() {
		// checks if the disable rule check is disabled
		Boolean disableRule = project.getProjectWaivers().isDisabled(this);
		if (disableRule != null && disableRule) {
			clearHits();
			setDisabledOverride(true);
		} else {
			// Check if the check has a global waiver
			if (hits != null) {
				for (OVMComplianceCheckHit hit : hits.values()) {
					WaiverStatus waiverStatus = project.getProjectWaivers().getWaiverStatus(hit);
					// A null check status sends every hit down the waiver branch. A hit with no
					// waiver status then keeps its current status.
					if (waiverStatus != null && !waiverStatus.equals(WaiverStatus.NONE) || getStatus() == null) {
						if (waiverStatus == WaiverStatus.DISABLE) {
							hit.setStatus(CheckStatus.DISABLED);
						} else if (waiverStatus == WaiverStatus.ERROR) {
							hit.setStatus(CheckStatus.ERROR);
						} else if (waiverStatus == WaiverStatus.WARNING) {
							hit.setStatus(CheckStatus.WARNING);
						} else if (waiverStatus == WaiverStatus.INFO) {
							hit.setStatus(CheckStatus.INFO);
						}
					} else {
						hit.setStatus(getStatus());
					}
				}
			}
			setDisabledOverride(false);
		}
	}

	/**
	 * Add hit with path and error message
	 *
	 * @param element
	 * @param details
	 */
	@Deprecated
	protected void reportHit(RfNamedElement element, String details) {
	}

	/**
	 * Add hit with path + line and error message
	 *
	 * @param path
	 * @param line
	 * @param details
	 */
	@Deprecated
	protected void reportHit(ParserPath path, int line, String details, ReparseInfo reparseInfo) {
	}

	/**
	 * Add hit with path + hid and error message
	 *
	 * @param path
	 * @param hid
	 * @param details
	 */

	@Deprecated
	protected void reportHit(final ParserPath path, final RfHid hid, final String details) {
	}

	/**
	 * Add hit with path and error message + reparse
	 *
	 * @param element
	 * @param details
	 * @return
	 */
	protected OVMComplianceHit addHit(RfNamedElement element, String details) {
		return addHit(element, details, false);
	}

	/**
	 * Add hit with path + reparse and error message
	 *
	 * @param element
	 * @param details
	 * @param information
	 * @return
	 */
	protected OVMComplianceHit addHit(RfNamedElement element, String details, VerissimoAutofixAdditionalInfo information) {
		return addHit(element, details, false, information);
	}

	/**
	 * Add hit at the location of a macro
	 *
	 * @param element
	 * @param details
	 * @return
	 */
	protected OVMComplianceHit addMacroHit(VlogMacroInfo element, String details) {
		// A null macro falls through to the element overload, which files the hit on the "none"
		// path at line 0. A macro with no file instance or parser path yields no hit.
		if (null == element) {
			return addHit(element, details, false);
		}

		VlogFileInstance elementFileInstance = element.getFileInstance();
		if (elementFileInstance == null) {
			return null;
		}

		ParserPath elementPath = elementFileInstance.getParserPath();
		if (elementPath == null) {
			return null;
		}

		return addHit(elementPath, element.getLine(), details, null);
	}

	private OVMComplianceHit addHit(RfNamedElement element, String details, boolean dontSkipFilteredReparse) {
		return addHit(element, details, dontSkipFilteredReparse, null);
	}

	private OVMComplianceHit addHit(RfNamedElement element, String details,
			boolean dontSkipFilteredReparse, VerissimoAutofixAdditionalInfo information) {
		if (element == null) {
			return addHit(new ParserPath("none"), 0, details, null, dontSkipFilteredReparse,
					information);
		} else {
			// An element with no file or declaration cannot be located, so no hit is added.
			if (element.getFile() == null || element.getDeclaration() == null) {
				return null;
			}
			return addHit(element.getFile().getParserPath(), element.getLine(), details,
					element.getDeclaration().getReparseInfo(), dontSkipFilteredReparse, information);
		}
	}

	/**
	 * Add extra hit information that points to the reference use OVMMethodCallsDiscoveryVisitor in the case you want to
	 * know all the places where a function is used
	 *
	 * @param path
	 * @param hid
	 * @param details
	 * @return
	 */
	protected List<OVMComplianceHit> addHits(final ParserPath path, final RfHid hid, String details) {
		List<OVMComplianceHit> ovmComplianceHits = new ArrayList<>();
		HidOccurrence occurrence = hid.getOccurrence();
		if (occurrence != null) {
			ovmComplianceHits.add(addHit(path, occurrence, details));
		}
		return ovmComplianceHits;
	}

	/**
	 * Add extra hit information that points to the reference use OVMMethodCallsDiscoveryVisitor in the case you want to
	 * know all the places where a function is used also can add information for specific qualifiers
	 *
	 * @param path
	 * @param hidOperator
	 * @param qualifiers
	 * @param details
	 * @return
	 */
	protected List<OVMComplianceHit> addHits(ParserPath path, HidOperator hidOperator, long qualifiers, String details) {
		List<OVMComplianceHit> ovmComplianceHits = new ArrayList<>();
		HidOccurrence occurrence = hidOperator.getOccurrence();
		// An occurrence lacking the requested qualifiers adds nothing, and the returned list is
		// empty.
		if (occurrence == null || !occurrence.hasQualifier(qualifiers)) {
			// qualifier does not match do not add hit
			return ovmComplianceHits;
		}
		ovmComplianceHits.add(addHit(path, occurrence, details));
		return ovmComplianceHits;
	}

	/**
	 * Add extra hit information that points to the reference use OVMMethodCallsDiscoveryVisitor in the case you want to
	 * know all the places where a function is used
	 *
	 * @param path
	 * @param occurrence
	 * @param details
	 * @return
	 */
	protected OVMComplianceHit addHit(ParserPath path, HidOccurrence occurrence, String details) {
		return addHit(path, occurrence, details, false);
	}

	/**
	 * Add extra hit information that points to the reference use OVMMethodCallsDiscoveryVisitor in the case you want to
	 * know all the places where a function is used also register a vaildation class
	 *
	 * @param path
	 * @param occurrence
	 * @param details
	 * @param validationClass
	 * @return
	 */
	protected OVMComplianceHit addHit(ParserPath path, HidOccurrence occurrence, String details,
			VerissimoAutofixAdditionalInfo validationClass) {
		return addHit(path, occurrence, details, false, validationClass);
	}

	/**
	 * Add extra hit information that points to the reference use OVMMethodCallsDiscoveryVisitor in the case you want to
	 * know all the places where a function is used
	 *
	 * @param path
	 * @param occurrence
	 * @param details
	 * @param dynamicallyCreated
	 * @return
	 */
	protected OVMComplianceHit addHit(ParserPath path, HidOccurrence occurrence, String details,
			boolean dynamicallyCreated) {
		return addHit(path, occurrence, details,dynamicallyCreated, null);
	}

	private OVMComplianceHit addHit(ParserPath path, HidOccurrence occurrence, String details,
			boolean dynamicallyCreated, VerissimoAutofixAdditionalInfo validationClass) {
		if (occurrence == null) {
			return null;
		}
		return addHit(path, occurrence.getLine(), details, occurrence.getReparseInfo(ReparseInfo.class),
						dynamicallyCreated, validationClass);
	}

	/**
	 * Add hit information for reference use OVMMethodCallsDiscoveryVisitor in the case you want to know all the places
	 * where a function is used
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @return
	 */
	protected OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo) {
		return addHit(path, line, details, reparseInfo, false);
	}


	/**
	 * Add hit information for reference use OVMMethodCallsDiscoveryVisitor in the case you want to know all the places
	 * where a function is used
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @param validationClass
	 * @return
	 */
	protected OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo,
			VerissimoAutofixAdditionalInfo validationClass) {
		return addHit(path, line, details, reparseInfo, false, validationClass);

	}

	/**
	 * Adds a hit to this ovm compliance check given the path, the line, details and reparse info of where the hit
	 * occurred. This method takes into consideration the the reparse stack and searches for external waivers.
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @param dynamicallyCreated true if this hit is added after all visitors have been notified
	 * @return
	 */
	public OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo,
			boolean dynamicallyCreated) {
		return addHit(path, line, details, reparseInfo, dynamicallyCreated, (CheckStatus) null);
	}


	/**
	 * Adds a hit to this ovm compliance check given the path, the line, details and reparse info of where the hit
	 * occurred. This method takes into consideration the the reparse stack and searches for external waivers.
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @param dynamicallyCreated true if this hit is added after all visitors have been notified
	 * @param status
	 * @return
	 */
	public OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo,
			boolean dynamicallyCreated, CheckStatus status) {
		return addHit(path, line, details, reparseInfo, dynamicallyCreated, status, null);
	}

	/**
	 * Adds a hit to this ovm compliance check given the path, the line, information and reparse info of where the hit
	 * occurred. This method takes into consideration the the reparse stack and searches for external waivers.
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @param dynamicallyCreated true if this hit is added after all visitors have been notified
	 * @param information
	 * @return
	 */
	public OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo,
			boolean dynamicallyCreated, VerissimoAutofixAdditionalInfo information) {
		return addHit(path, line, details, reparseInfo, dynamicallyCreated, information, false);
	}

	/**
	 * Adds a hit to this ovm compliance check given the path, the line, information ands reparse info of where the hit
	 * occurred. This method takes into consideration the the reparse stack and searches for external waivers.
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @param dynamicallyCreated true if this hit is added after all visitors have been notified
	 * @param information
	 * @param isOutOfOrder
	 * @return
	 */
	public OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo,
			boolean dynamicallyCreated, VerissimoAutofixAdditionalInfo information,
			boolean isOutOfOrder) {
		return addHit(path, line, details, reparseInfo, dynamicallyCreated, null, information, isOutOfOrder);
	}

	/**
	 * Adds a hit to this ovm compliance check given the path, the line, details and reparse info of where the hit
	 * occurred. This method takes into consideration the the reparse stack and searches for external waivers.
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @param dynamicallyCreated true if this hit is added after all visitors have been notified
	 * @param status
	 * @param information
	 * @return
	 */
	public OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo,
			boolean dynamicallyCreated, CheckStatus status, VerissimoAutofixAdditionalInfo information) {
		return addHit(path, line, details, reparseInfo, dynamicallyCreated, status, information, false);
	}

	/**
	 * Adds a hit to this ovm compliance check given the path, the line, details and reparse info of where the hit
	 * occurred. This method takes into consideration the the reparse stack and searches for external waivers.
	 *
	 * @param path
	 * @param line
	 * @param details
	 * @param reparseInfo
	 * @param dynamicallyCreated true if this hit is added after all visitors have been notified
	 * @param status
	 * @param information
	 * @param isOutOfOrder
	 * @return
	 */
	public OVMComplianceHit addHit(ParserPath path, int line, String details, ReparseInfo reparseInfo,
			boolean dynamicallyCreated, CheckStatus status, VerissimoAutofixAdditionalInfo information,
			boolean isOutOfOrder) {
		// Hits in excluded files or on waived paths are dropped here, before any hit object is
		// built, and the caller gets null. A null path skips both tests.
		if (path != null) {
			String fileName = LintUtils.getFileName(path.path);

			if (project.isOVMFile(fileName)) {
				return null;
			}

			if (project.getProjectWaivers().isPathWaived(path, this)) {
				return null;
			}
		}

		String detailsMacro = "";
		ParserPath[] macroFiles = null;
		// Each reparse (macro) stack element becomes one line of the macro details, prefixed with
		// a newline and four spaces. For example, a two-element stack gives "\n    <e0>\n
		// <e1>". Its macro file is stored at the same index in macroFiles.
		if (reparseInfo != null && reparseInfo.getReparseStackSize() > 0) {
			ReparseInfo.ReparseElement[] reparseStack = reparseInfo.getReparseStack();
			macroFiles = new ParserPath[reparseStack.length];
			StringBuilder reparseString = new StringBuilder();
			for (int macroFileIndex = 0; macroFileIndex < reparseStack.length; macroFileIndex++) {
				ReparseInfo.ReparseElement reparseElement = reparseStack[macroFileIndex];
				// Hits added after all visitors have been notified are exempt from this test. For
				// all other hits, one excluded reparse element drops the whole hit.
				if (!dynamicallyCreated) {
					if (project.isReparseStackFileInOVM(reparseElement)) {
						return null;
					}
				}
				reparseString.append("\n    ")
								.append(reparseElement.toString().trim());
				macroFiles[macroFileIndex] = reparseElement.getReparseMacroFile();
			}
			detailsMacro = reparseString.toString();
		}

		return addHit(new OVMComplianceCheckHit(path, details, detailsMacro, macroFiles, line, this,
						information, isOutOfOrder, null, null), status);
	}

	/**
	 * Adds a hit to this ovm compliance check given the path, the details, the macro representation and the reparse
	 * files of where the hit occurred.
	 *
	 * @param path
	 * @param details
	 * @param macroRepresentation
	 * @param reparseFiles
	 * @param line
	 * @param information
	 * @param isOutOfOrder
	 * @param status
	 * @param warnings
	 * @param detailsLinks
	 * @param aoData
	 * @return
	 */
	public OVMComplianceHit addHit(ParserPath path, String details, String macroRepresentation,
			ParserPath[] reparseFiles, int line,
			VerissimoAutofixAdditionalInfo information,
			boolean isOutOfOrder,
			CheckStatus status,
			Set<String> warnings,
			List<OVMComplianceHit.DetailsLink> detailsLinks,
			List<List<Integer>> aoData) {
		return addHit(new OVMComplianceCheckHit(path, details, macroRepresentation, reparseFiles, line, this, information, isOutOfOrder, warnings, detailsLinks, aoData), status);
	}

	/**
	 * Add a hit to a function definition
	 *
	 * @param function
	 * @param details
	 */
	protected OVMComplianceHit addHit(final RfFunction function, final String details) {
		return addHit(function, details, null);
	}

	/**
	 * Add a hit to a function definition + adds extra information about the case when the rule is taken excpetionaly
	 * into account as a hit
	 *
	 * @param function
	 * @param details
	 * @param information
	 */
	protected OVMComplianceHit addHit(final RfFunction function, final String details, final
	VerissimoAutofixAdditionalInfo information) {
		Collection<? extends IRfDefElement> definitions = function.getDeclarations();
		for (IRfDefElement def : definitions) {
			// prototypes are skipped unless they are the only declaration
			if (!((RfFunctionDef) def).isPrototype() || definitions.size() <= 1) {
				return addHit(def.getParserPath(), def.getStartLine(), details,
								((RfDefElement) def).getReparseInfo(), false, information);
			}
		}
		return null;
	}

	/**
	 * This is the only method responsible for adding a new hit to the hits collection of this ovm compliance check
	 * instance.
	 *
	 * @param hit
	 * @return that hit that was added or null to indicate failure adding hit
	 */
	public OVMComplianceHit addHit(OVMComplianceCheckHit hit, CheckStatus status) {
		// This is the only place a hit enters the hits map. Hits are keyed by getKey(). For a real
		// path, a second hit with the same key is not added and null is returned, but if the new
		// details text is shorter it replaces the stored hit. Hits on the "none" path skip this
		// check, so a later one with the same key overwrites the earlier one.
		String hitKey = hit.describe();
		boolean dropHit = false;
		if (hit.getPath() != null && !"none".equals(hit.getPath().path)) {
			OVMComplianceCheckHit sameHit = hits.get(hitKey);
			if (sameHit != null) {
				dropHit = true;
				if (sameHit.getDetails().length() > hit.getDetails().length()) {
					hits.put(hitKey, hit);
				}
			}
		}
		if (!dropHit) {
			// A waiver status other than NONE always wins over both the explicit status argument
			// and the check's own status. The explicit status is used only when no waiver applies.
			WaiverStatus waiverStatus = project.getProjectWaivers().getWaiverStatus(hit);
			if (waiverStatus != null && !waiverStatus.equals(WaiverStatus.NONE) ) {
				if (waiverStatus == WaiverStatus.DISABLE) {
					hit.setStatus(CheckStatus.DISABLED);
				} else if (waiverStatus == WaiverStatus.ERROR) {
					hit.setStatus(CheckStatus.ERROR);
				} else if (waiverStatus == WaiverStatus.WARNING) {
					hit.setStatus(CheckStatus.WARNING);
				} else if (waiverStatus == WaiverStatus.INFO) {
					hit.setStatus(CheckStatus.INFO);
				}
			} else {
				if (status == null) {
					hit.setStatus(getStatus());
				} else {
					hit.setStatus(status);
				}
			}
			hits.put(hitKey, hit);
			return hit;
		}
		return null;
	}

	/**
	 * Utility method to handle a checker that ends with an exception. Once an exception is found:
	 * <ol>
	 * <li>all the hits are removed</li>
	 * <li>the exception is added as a hit</li>
	 * </ol>
	 *
	 * @param exception
	 */
	@Override
	public void handleException(final Throwable exception) {
		// Every earlier hit is discarded, and the full stack trace becomes the text of a single
		// error hit on the "none" path.
		clearCache();
		hits.clear();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		exception.printStackTrace(new PrintStream(baos));
		addHit(new ParserPath("none"), 0,
						"Rule Internal Error [id:" + getCheckId() + ", name:" + getName() + "]: "
										+ "Internal error occured which prevented successful execution of " + name + "!\n\n"
										+ baos.toString(), null, false, CheckStatus.ERROR);
	}

	/**
	 * Adds an OVM Compliance Check error based on config error flag and message
	 *
	 * @param message
	 * @param shouldKeepList
	 */
	protected void addConfigurationError(final String message, boolean shouldKeepList) {
		// With shouldKeepList set, the message is also kept as a parameter error, which makes the
		// next run() report it instead of executing. In both cases a hit is added at once.
		if (shouldKeepList) {
			invalidParameterErrors.add(message);
		}
		configError = true;
		addMacroHit((VlogMacroInfo) null, "Rule Configuration Error [id:" + getCheckId() + ", name:" + getName() + "]: " + message);
	}

	public String createLink(String title, String file, int line) {
		// Produces, for example, "<link file='a.sv' line='12'>title</link>", using single quotes
		// around each attribute.
		return "<link " + "file=" + '\'' + file + '\'' + " line=" + '\'' + Integer.toString(line) + '\'' + '>' + title + "</link>";
	}

	public String getElementLink(RfNamedElement element) {
		if (element == null) {
			return "";
		}

		String elementFullName = element.getFullName();
		RfFileDef file = element.getFile();
		if (file != null) {
			ParserPath path = file.getParserPath();
			if (path != null) {
				elementFullName = createLink(element.getFullName(), path.toString(),
								element.getLine());
			}
		}
		return elementFullName;
	}

	public String getActionBlockLink(RfActionBlock actionBlock) {
		if (actionBlock == null) {
			return null;
		}
		String element = actionBlock.getExpression();
		RfFileDef file = actionBlock.getFile();
		if (file != null) {
			ParserPath path = file.getParserPath();
			if (path != null) {
				element = createLink(actionBlock.getExpression(), path.toString(),
								actionBlock.getLine());
			}
		}

		return element;
	}

	protected String appendLocation(RfNamedElement rfElement, String name) {
		ParserPath parserPath = null;
		RfFileDef file = rfElement.getFile();
		if (file != null) {
			parserPath = file.getParserPath();
		}
		// For a macro, the macro's own parser path replaces the file's path.
		if (rfElement instanceof VlogMacroInfo) {
			parserPath = ((VlogMacroInfo) rfElement).getMacroParserPath();
		}
		if (parserPath != null) {
			int line = rfElement.getLine();
			// "in " is appended directly after name, so callers are expected to end name with a
			// space. Example: "x " at line 5 gives "x in <link …>path:5</link>".
			return name + "in " + createLink(ro.evvono.vlogdt.utils.Utils.getInstance().toNormalizedString(parserPath.path) + ":" +
															line, parserPath.path, line);
		} else {
			return name;
		}
	}

	protected String appendLocation(int line, String path, String name) {
		if (path != null) {
			return name + "in " + createLink(ro.evvono.vlogdt.utils.Utils.getInstance().toNormalizedString(path) + ":" + line, path, line);
		}

		return name;
	}

	/**
	 * Return the project where the checker was ran as a Eclipse project
	 *
	 * @return
	 */
	public IProject getEclipseProject() {
		return project.getRfProject()
						.getProject();
	}

	@Override
	public OVMProject getProject() {
		return project;
	}

	private boolean active;

	public void setConfigError(boolean configError) {
		this.configError = configError;
	}

	public boolean hasConfigError() {
		return configError;
	}

	/**
	 * Stops at the first declared parameter with a matching name. Fields of OVMComplianceCheck
	 * itself are never searched.
	 */
	public boolean hasParameter(String targetName) {
		Class<?> clazz = getClass();

		boolean operationResult = false;
		// we must inspect this class and it's inheritance tree till we reach OVMComplianceCheck class definition
		while (clazz != OVMComplianceCheck.class) {
			// fetch the fields for current inheritance level
			Field[] allFields = clazz.getDeclaredFields();
			for (Field field : allFields) {
				CheckParameter checkParameter = field.getAnnotation(CheckParameter.class);
				if (checkParameter != null) {
					String currentFiledName = checkParameter.name();
					if (currentFiledName != null && currentFiledName.equals(targetName)) {
						operationResult = true;
						break;
					}
				}
			}
			if (operationResult) {
				break;
			}
			// inspect the next level in the inheritance tree
			clazz = clazz.getSuperclass();
		}
		return operationResult;
	}


	public boolean hasAutofixParameter(String targetName) {
		boolean operationResult = false;

		List<CheckAutofix> checkAutofixAnnotations = Arrays.asList(getClass().getAnnotationsByType(CheckAutofix.class));
		if (checkAutofixAnnotations.isEmpty()) {
			return operationResult;
		}

		// A check without a CheckAutofix annotation, or whose autofix cannot be created, reports
		// no autofix parameters.
		VerissimoAutofix autofix = VerissimoAutofixFactory.INSTANCE.createAutofix(this, new ArrayList<>(), true);
		if (autofix == null) {
			return operationResult;
		}

		for (Field field : autofix.getClass().getFields()) {
			AutofixParameter checkParameter = field.getAnnotation(AutofixParameter.class);
			if (checkParameter != null) {
				String currentFiledName = checkParameter.name();
				if (currentFiledName != null && currentFiledName.equals(targetName)) {
					operationResult = true;
					break;
				}
			}
		}

		return operationResult;
	}

	/**
	 * The thread-dump (interval, delay) in ms of a profiled check, as the ruleset's thread-dump
	 * element gives it; while set, thread dumps are taken as the check runs.
	 */
	public void setLineRange(int rangeStart, int rangeEnd) {
		lineRangeSet = true;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	public boolean hasLineRange() {
		return lineRangeSet;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public void requestAutofix() {
		autofixRequested = true;
	}

	public boolean isAutofixRequested() {
		return autofixRequested;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Unlike clearHits, this ignores incremental runs and replaces the map object, so any
	 * references to the old map stop tracking this check's hits.
	 */
	public void resetHits() {
		clearCache();
		if (hits != null) {
			hits.clear();
		}
		hits = new LinkedHashMap<>();
	}

	/**
	 * Computes the OVMComplianceCheckHit key that is a String concatenation of the RHit's file, line and detailed
	 * message
	 *
	 * @param hit the hit whose key is computed
	 * @return a String
	 */
	private String computeHitKey(RHit hit) {
		// This key must match the format produced by OVMComplianceCheckHit.getKey(); otherwise
		// findHit never finds a report hit. Each macro path adds one line of the form "    inside
		// macro M at line L in 'F'", with the doubled quotes in the pattern producing single
		// quotes.
		StringBuilder macroPathWrapperStringBuilder = new StringBuilder();
		if (hit.getMacroPaths() != null && !hit.getMacroPaths().isEmpty()) {
			for (RHit.MacroPathWrapper macroPathWrapper : hit.getMacroPaths()) {
				macroPathWrapperStringBuilder.append("\n")
								.append(MessageFormat.format(
												"    inside macro {0} at line {1} in ''{2}''",
												macroPathWrapper.getName(),
												macroPathWrapper.getOffset(),
												macroPathWrapper.getPath()));
			}
		}
		return MessageFormat.format("[file:{0},line:{1},macroPath:{2},details:{3}]", hit.getFileName(),
						hit.getLineNumber(),
						macroPathWrapperStringBuilder.toString(),
						hit.getMessage());
	}

	/**
	 * Searches this instance hits for a rHit with the same key (file name, line and detailed message)
	 *
	 * @param rHit the RHit whose key is searches for
	 * @return a OVMComplianceCheckHit or null if not found
	 * @see OVMComplianceCheckHit#getKey()
	 */
	public OVMComplianceCheckHit findHit(final RHit rHit) {
		String theKey = computeHitKey(rHit);
		return hits.get(theKey);
	}

	/**
	 * Remove all the hits that belong to one of the paths given as parameter
	 *
	 * @param paths the paths that we want to remove from the hit list
	 */
	public void removeHits(final Set<String> paths) {
		// Hit paths are assumed non-null here; they are compared by their raw path string.
		hits.values().removeIf(hit -> paths.contains(hit.getPath().path));
	}

	/**
	 * Remove the cached hits list so that the new hit list can be regenerated
	 */
	public void clearCache() {
		// The cached list is cleared in place, so any caller still holding the previous result
		// from getVisibleHits sees it become empty.
		if (cachedHits != null) {
			cachedHits.clear();
		}
		cachedHits = null;
		cachedStatus = null;
	}

	/**
	 * Recalculate the derivative values (cached hits list and status)
	 *
	 * @param filter the filter that will be used to compute the cached hits list
	 * @param label  the label that argument is part of
	 */
	public void refreshCache(EnumMap<CheckStatus, Boolean> filter, RuleLabel label) {
		clearCache();
		getVisibleHits(filter, label);
	}

	/**
	 * Add the check to the ovm check cached checks
	 */
	public void registerCache() {
		IOVMComplianceCheck.CacheType cacheType = LintUtils.getCacheType(this);
		if (cacheType == null) {
			return;
		}
		Set<String> cacheTypeChecks = getProject().getRuleCache().get(cacheType);
		if (cacheTypeChecks == null) {
			cacheTypeChecks = new HashSet<>();
			getProject().getRuleCache().put(cacheType, cacheTypeChecks);
		}
		cacheTypeChecks.add(getName());
	}

	/**
	 * Remove the check from the ovm check cached checks and clear that cache if it is empty
	 */
	public void unregisterCache() {
		IOVMComplianceCheck.CacheType cacheType = LintUtils.getCacheType(this);
		if (cacheType == null) {
			return;
		}
		Set<String> cacheTypeChecks = getProject().getRuleCache().get(cacheType);
		// The project cache for this type is cleared only when the last check of that type removes
		// itself.
		if (cacheTypeChecks == null || cacheTypeChecks.isEmpty()) {
			return;
		}
		cacheTypeChecks.remove(getName());
		if (cacheTypeChecks.isEmpty()) {
			getProject().clearRuleCache(cacheType);
		}
	}

	/**
	 * Indicates if the check needs the reporting of the hits to be heavyweight
	 *
	 * @return always false
	 * @deprecated
	 */
	@Deprecated
	public boolean isHeavyweightReporting() {
		return false;
	}

	/**
	 * Indicates if the check needs the collection of the hits to be heavyweight
	 *
	 * @return always false
	 * @deprecated
	 */
	@Deprecated
	public boolean isHeavyweightCollection() {
		return false;
	}

	/** the time the autofix of this check took, in ms */
	public long getFixingTime() {
		return fixingTime;
	}

	public void setFixingTime(long fixingTime) {
		this.fixingTime = fixingTime;
	}
}
