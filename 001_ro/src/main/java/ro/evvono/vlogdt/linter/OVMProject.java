package ro.evvono.vlogdt.linter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixResult;
import ro.evvono.vlogdt.linter.flowgraph.ExecutionFlowGraph;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ruleset.Ruleset;
import ro.evvono.vlogdt.linter.ruleset.RulesetConfiguration;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class OVMProject{

	public static final String CANCELED_LINT_MESSAGE = "*** Error: Lint has been canceled";
	public static final String WARNING_MESSAGE_FORMAT = "*** Warning: {0}";
	public static final String ERROR_MESSAGE_FORMAT = "*** Error: {0}";
	public static final String CONSOLE_LINT_MESSAGE = "*** LINT CONSOLE OUTPUT";
	private static final String LINT_CUSTOM_RULESET = "Starting linting using custom ruleset ";
	private static final String LINT_PREDEFINED_RULESET = "Starting linting using predefined ruleset ";
	private static final String LINT_WAIVERS = "Starting linting using waivers ";
	public static final String LIBFILE_SUFFIX = ".libfile";
	public static final String TOPFILE_PREFIX = "__vlog__";

	/**
	 * These are MessageFormat patterns. The {n,number,#} style prints counts with no grouping
	 * separators, so 1234 prints as "1234" rather than "1,234".
	 */
	public static final String CHECK_SUMMARY_FORMAT         =           " Checks: {0,number,#} passed, {1,number,#} errors, {2,number,#} warnings, {3,number,#} infos, {4,number,#} disabled, {5,number,#} nonexistent, {6,number,#} duplicate";
	public static final String HITS_SUMMARY_FORMAT          =           " Hits:   {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos, {3,number,#} disabled";
	public static final String FIXED_HITS_SUMMARY_FORMAT    =           " Fixed:  {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos";
	public static final String HIDDEN_HITS_FOUND_BATCH_FORMAT =           " Additional hits found due to ignoring the maxHitsPerFile parameter while running auto-correct:\n         {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos";
	public static final String HIDDEN_HITS_SIMILAR_ISSUES_PRESENTED_GUI_FORMAT =   "Note: There are {0,number,#} similar issues not presented due to the maxHitsPerFile parameter that will be fixed.";

	private static final String DEPRECATED_PREWAIVER_MESSAGE = new StringBuilder("The ruleset pre-waivers for included or excluded paths are deprecated! ")
																			.append("Instead, use the apply-on attribute of paths from the waivers file ")
																			.append("for the following rules:").append(System.lineSeparator())
																			.toString();	
	// multi purpose patterns
	private Pattern fXVMFileNamePattern;
	private Pattern fXVMClassNamePattern;
	

	private APIFactory fAPIFactory;

	private Map<String, Set<LintingSemanticHit>> fRegisteredSemanticCheckPatterns;

	public RfClass fOvmTest;
	public RfClass fOvmEnv;
	public RfClass fOvmAgent;
	public RfClass fOvmMonitor;
	public RfClass fOvmDriver;
	public RfClass fOvmSequencer;
	public RfClass fOvmSequence;
	public RfClass fOvmSequenceItem;
	public RfClass fOvmSequenceLibrary;
	public RfClass fOvmAnalysisPort;
	public RfClass fOvmScoreboard;
	public RfClass fOvmComponent;

	protected LinkedHashMap<String, Map<String, RfClass>> fCategories;
	public Map<String, RfClass> fTests;
	public Map<String, RfClass> fTestbenches;
	public Map<String, RfClass> fEnvs;
	public Map<String, RfClass> fAgents;
	public Map<String, RfClass> fMonitors;
	public Map<String, RfClass> fDrivers;
	public Map<String, RfClass> fSequencers;
	public Map<String, RfClass> fSequences;
	public Map<String, RfClass> fSequenceItems;
	public Map<String, RfClass> fScoreboards;
	public Map<String, RfClass> fCoverageCollectors;
	public Map<String, RfClass> fActiveComponents;
	public Map<String, RfClass> fReactiveComponents;
	public Map<String, RfClass> fConfigurationObjects;
	private Map<String, RfClass> fDriverSequencers;
	private Map<String, RfClass> fVirtualSequencers;

	// LINT SESSION. Fields that only hold Lint Session data:
	private IProject fProject;

	private RfProject fRfProject;

	private WaiversModel fProjectWaivers;

	// project ruleset
	private Ruleset fRuleset;
	private String fRulesetName;
	private final RulesetConfiguration fRulesetConfiguration;

	// MANUAL CHECKS STATUS
	private ManualChecksStatusXMLParser fManualChecksStatusXMLParser;

	// maintain these for convenience
	private NullProtectedList<RfNamedElement> fAllNonXVMClasses;
	private NullProtectedList<RfNamedElement> fAllFields;
	private NullProtectedList<RfNamedElement> fAllFunctions;
	private NullProtectedList<RfNamedElement> fAllFunctionCallContainers;
	private NullProtectedList<RfNamedElement> fAllAssertsExpects;
	private NullProtectedList<RfNamedElement> fAllInterfaces;
	private NullProtectedList<RfNamedElement> fAllTasks;
	private NullProtectedList<RfNamedElement> fAllTypes;
	private NullProtectedList<RfNamedElement> fAllTypedefs;
	private NullProtectedList<RfNamedElement> fAllPorts;
	private NullProtectedList<RfNamedElement> fAllFifos;
	private NullProtectedList<RfNamedElement> fAllModules;
	private NullProtectedList<RfNamedElement> fAllConstraints;
	private NullProtectedList<RfNamedElement> fAllClockingBlocks;
	private NullProtectedList<RfNamedElement> fAllModports;
	private NullProtectedList<RfNamedElement> fAllCovergroups;
	private NullProtectedList<RfNamedElement> fAllInstances;
	private NullProtectedList<RfNamedElement> fAllCheckers;
	private NullProtectedList<RfNamedElement> fAllConfigurations;
	private NullProtectedList<RfNamedElement> fAllPrimitives;
	private NullProtectedList<RfNamedElement> fAllPrograms;
	private NullProtectedList<RfNamedElement> fAllProperties;
	private NullProtectedList<RfNamedElement> fAllSequences;
	private Set<RfNamedElement> fAllNonXVMFunctionCallContainers;
	private NullProtectedList<RfClass> fAllClasses;
	private NullProtectedList<VlogMacroInfo> fAllMacros;
	private HashMap<ParserPath, HashSet<ParserPath>> fAllSequenceListFilesAndImportedSequences;
	private HashSet<ParserPath> fAllSequenceListFilesByName;
	private HashSet<ParserPath> fAllImportedFiles;
	
	private HashMap<ParserPath, Set<Class<? extends RfNamedElement>>> fAllIncludedFiles; 
	private HashMap<ParserPath, HashMap<ParserPath, List<Integer>>> fAllFilesWithIncludes; 
	private ArrayList<ParserPath> fAllFilesInIncludeOrder;
	
	private Map<SVTBCharParser.Config, Map<ParserPath, List<SVTBIssues>>> fAllSVTBCharIssues;

	private Map<String, RfClass> fAllComponents;
	private Map<String, RfClass> fAllObjects;
	private NullProtectedList<RfStruct> fAllStructs;
	private NullProtectedList<RfStruct> fAllUnions;
	private Collection<RfPackage> fAllPackages;

	private final ArrayList<OVMComplianceCheck> fChecks;
	private final ArrayList<OVMComplianceCategory> fComplianceCategories;

	public Map<IOVMComplianceCheck, Exception> fCheckExceptions;
	public boolean fTimedOutProcess;
	public boolean fTimedOutSession;
	public boolean fTimedOutChecks;
	public boolean fMemoryMonitorError;

	private final LintConfigurationContainer fConfiguration;

	private final boolean fInBatchMode;
	
	/**
	 * The default of 2 selects the uvm_ skip patterns in the constructor. A configuration value
	 * other than -1 overrides it.
	 */
	private int fLibraryKind = 2;
	private boolean fLintLibraryContents;

	private String fAgentBaseClass;
	private String fDriverBaseClass;
	private String fMonitorBaseClass;
	private String fEnvBaseClass;
	private String fScoreboardBaseClass;
	private String fCoverageCollectorBaseClass;
	private String fSequenceItemBaseClass;
	private String fSequencerBaseClass;
	private String fSequenceBaseClass;
	private String fTestBaseClass;
	private String fTestbenchBaseClass;
	private String fConfigurationObjectBaseClass;
	private String fReactiveComponentBaseClass;
	private String fActiveComponentBaseClass;

	private RfClass fEnvClass;
	private RfClass fAgentClass;
	private RfClass fMonitorClass;
	private RfClass fDriverClass;
	private RfClass fSequencerClass;
	private RfClass fSequenceClass;
	private RfClass fSequenceItemClass;
	private RfClass fSequenceLibraryClass;
	private RfClass fScoreboardClass;
	private RfClass fTestClass;
	private RfClass fCoverageCollectorClass;
	private RfClass fTestbenchClass;
	private RfClass fConfigurationObjectClass;
	private RfClass fActiveComponentClass;
	private RfClass fReactiveComponentClass;
	
	private String fOVMClassPrefixes;
	private String fOVMFilePrefixes;

	private Map<RfClass, Set<RfClass>> fXVMSubclasses;

	private boolean fIncludeHTMLCode;
	private boolean fIncludeCodeDate;
	private boolean fIncludeCreationDate;
	

	private int fNofCompiledLines;			// number of compiled lines
	private Map<String, Integer> fNofCompiledLinesPerFile;

	private long fLintRunTime = 0;			// the time it took for the linting operation
	private long fFixingTime = 0;           // the time it took for the fixing operation
	private long fBuildRunTime;
	private long fLicenseWaitTime;
	private long fSessionEndTime;     // the time when the session ends
	private long fProcessEndTime;
	private boolean fProcessTimeoutReported;
	private boolean fReapplyOrRerun;
	private boolean fJustImported;

	private List<AnnotationResults.AnnotationInfo> fAnnotationInfos;
	private List<Set<String>> fAnnotationStrings;

	private Map<OVMComplianceCheck, VerissimoAutofixResult> fAutofixResults;
	private VerissimoAutofixResult fLastAutofixResult;

	private IProgressMonitor fProgressMonitor;
	private Timer fCheckAliveDebouncer;
	
	private static final String TOTAL_LINTING_TIME_MESSAGE = "Total linting time";
	private static final String TOTAL_FIXING_TIME_MESSAGE = "Total fixing time";

	private boolean isCanceledBeforeInitialization;

	private Map<RfNamedElement, ExecutionFlowGraph> fExecutionFlowGraphs;

	/**
	 * A LinkedHashMap keeps messages grouped per rule and in the order the rules were first seen.
	 */
	private Map<String, StringBuilder> printMessageByRule = new LinkedHashMap<String, StringBuilder>();
	
	private RulesetKind fTempRulesetkind;

	
	private Set<String> fDirtyChecks; 

	private boolean compilationErrors;

	/**
	 * There is one set of rule names for each cache type. The EnumMap keeps the entries in the
	 * order the enum declares them.
	 */
	private final Map<IOVMComplianceCheck.CacheType, Set<String>> fRuleCache = new EnumMap<>(IOVMComplianceCheck.CacheType.class);

	private RReport fImportedReport;
	private boolean fIsInChangesMode;
	private ReportManager fReportManager;
	private boolean fForceSimpleGUIReport;

	private SVTBWhitespaceParser fWhitespaceParser;
	private SVTBWhitespaceParser fWhitespaceParserIdentifiers;

	private int numberOfHits;
	private boolean lintProject = true;
	private boolean startedFromBuildConfig;

	/**
	 * Builds the state for one lint session. It loads the ruleset, applies the configured rule and
	 * autocorrect selections, loads the manual checks status, and sets the library prefixes used
	 * to skip library files and classes.
	 */
	public OVMProject(LintConfigurationContainer configuration, boolean inBatchMode)
	{
		fProject = configuration.getProject();

		fCheckExceptions = new HashMap<IOVMComplianceCheck, Exception>();
		fTimedOutProcess = false;

		fTimedOutChecks = false;

		fTimedOutSession = false;

		fMemoryMonitorError = false;

		
		fChecks = new ArrayList<OVMComplianceCheck>();
		fComplianceCategories = new ArrayList<OVMComplianceCategory>();

		fDirtyChecks = new HashSet<String>();
		
		
		fProjectWaivers = new WaiversModel();
		fRuleset = new Ruleset();
		fRulesetName = null;
		fRulesetConfiguration = new RulesetConfiguration();

		// initializes semantic hits
		fRegisteredSemanticCheckPatterns = new HashMap<String, Set<LintingSemanticHit>>();

		// a few categories should be offered for filtering
		fTests = new LinkedHashMap<String, RfClass>();
		fTestbenches = new LinkedHashMap<String, RfClass>();
		fEnvs = new LinkedHashMap<String, RfClass>();
		fAgents = new LinkedHashMap<String, RfClass>();
		fMonitors = new LinkedHashMap<String, RfClass>();
		fDrivers = new LinkedHashMap<String, RfClass>();
		fSequencers = new LinkedHashMap<String, RfClass>();
		fSequences = new LinkedHashMap<String, RfClass>();
		fSequenceItems = new LinkedHashMap<String, RfClass>();
		fScoreboards = new LinkedHashMap<String, RfClass>();
		fCoverageCollectors = new LinkedHashMap<String, RfClass>();
		fConfigurationObjects = new LinkedHashMap<String, RfClass>();
		fActiveComponents = new LinkedHashMap<String, RfClass>();
		fReactiveComponents = new LinkedHashMap<String, RfClass>();


		fAutofixResults = new HashMap<OVMComplianceCheck, VerissimoAutofixResult>();
		fLastAutofixResult = null;

		fAllSVTBCharIssues = new HashMap<SVTBCharParser.Config, Map<ParserPath,List<SVTBIssues>>>();
				
		fExecutionFlowGraphs = new HashMap<>();

		
		// The insertion order here fixes the order in which categories are offered for filtering.
		// Each entry shares the same map instance as its field, so filling a field's map also
		// fills its category.
		fCategories = new LinkedHashMap<String, Map<String, RfClass>>();
		fCategories.put("Agents", fAgents);
		fCategories.put("Drivers", fDrivers);
		fCategories.put("Environments", fEnvs);
		fCategories.put("Monitors", fMonitors);
		fCategories.put("Scoreboards", fScoreboards);
		fCategories.put("Coverage Collectors", fCoverageCollectors);
		fCategories.put("Sequence Items", fSequenceItems);
		fCategories.put("Sequencers", fSequencers);
		fCategories.put("Sequences", fSequences);
		fCategories.put("Testbenches", fTestbenches);
		fCategories.put("Test Classes", fTests);
		fCategories.put("Configuration Objects", fConfigurationObjects);
		fCategories.put("Active Components", fActiveComponents);
		fCategories.put("Reactive Components", fReactiveComponents);

		fConfiguration = configuration;

		fInBatchMode = inBatchMode;

		// The waivers model receives this project before the ruleset is loaded. Fields such as
		// fConfiguration and fInBatchMode are assigned above this call, so they are already set
		// when it runs.
		fProjectWaivers.initialize(this);
		
		// A library kind of -1 from the configuration means "not set", so the field default of 2
		// stays in effect.
		if (configuration.getLibraryKind() != -1) {
			fLibraryKind = configuration.getLibraryKind();
		}
		
		// The ruleset must be loaded before the rule filtering and autocorrect steps below,
		// because those steps work on fChecks and fComplianceCategories as the load leaves them.
		loadRuleset();
		
		// here we filter the specified rules and set any rules enabled for auto-correction
		if (fConfiguration.getSpecifiedRules() != null) {
			filterChecks();
			filterComplianceCategories();
		}
		
		if (fConfiguration.getSpecifiedAutocorrectRules() != null) { 
			enableAutocorrectChecks();
		}
		
		// initialize the Manual Checks Status Configuration Parser
		initManualChecksStatusParser(configuration.getManualChecksStatusFile());
		loadManualChecksStatus();

		// skip files/elements processing
		if (getLibraryKind() == 2) {
			setOVMClassPrefixes("uvm_.*");
			// Added exceptions for sqr_, tlm2_
			setOVMFilePrefixes("uvm_.*|sqr_.*|tlm2_.*|uvm.svh|uvm.sv|base.svh|methodology.svh|tlm2.svh");
		} else {
			setOVMClassPrefixes("ovm_.*|avm_.*|urm_.*|tlm_.*|sqr_.*");
			// Added exceptions for sqr_
			setOVMFilePrefixes("ovm_.*|avm_.*|urm_.*|tlm_.*|sqr_.*|ovm.svh|base.svh|base_compatibility.svh|compatibility.svh|methodology.svh|tlm.svh");
		}

		// any skip files or skip elements are used in place of the default settings
		if (fRulesetConfiguration.getSkipFiles() != null) {
			setOVMFilePrefixes(fRulesetConfiguration.getSkipFiles());
		}

		if (fRulesetConfiguration.getSkipElements() != null) {
			setOVMClassPrefixes(fRulesetConfiguration.getSkipElements());
		}


		setIncludeHTMLCode(configuration.getIncludeCodeHTMLReport());


		fReportManager = new ReportManager();
	}

	public void loadRuleset() {
		fRuleset.initialize(this);
		fRuleset.load();
	}

	public void filterChecks() {
		final List<String> specifiedRules = fConfiguration.getSpecifiedRules();
		if(specifiedRules == null) {
			return;
		}

		// The predicate is negated, so the checks passed on for filtering are those whose names
		// are not in the specified list.
		OVMComplianceCheckFilters.filterChecks(fChecks, OVMComplianceCheckFilters.isSpecifiedRuleByName(specifiedRules).negate());
	}

	public void filterComplianceCategories() {
		final List<String> specifiedRules = fConfiguration.getSpecifiedRules();
		if(specifiedRules == null) {
			return;
		}

		OVMComplianceCheckFilters.filterChecksOfCategories(fComplianceCategories, OVMComplianceCheckFilters.isSpecifiedRuleByName(specifiedRules).negate());
	}
	
	/**
	 * Turns on auto-correction only for loaded checks whose names appear in the list. Requested
	 * names with no matching check are ignored here. The caller must not pass a null list, because
	 * contains is called on it for every check.
	 */
	public void enableAutocorrectChecks() {
		final List<String> specifiedAutocorrectRules = fConfiguration.getSpecifiedAutocorrectRules();
		for(OVMComplianceCheck check : fChecks) {
			if(specifiedAutocorrectRules.contains(check.getName())) {
				check.setAutoCorrectEnabled(true);
			}
		}	
	}
	
	/**
	 * Removes every name that matches a loaded check from the caller's list, so the list passed in
	 * is changed in place and afterwards holds only the unknown names. Passing null is treated as
	 * "no rules specified" and counts as success.
	 */
	public boolean checkRulesExistence(List<String> specifiedRules) {
		if (specifiedRules == null) {
			return true;
		}
		
		specifiedRules.removeAll(fChecks.stream().map(OVMComplianceCheck::getName).collect(Collectors.toList()));
		String fileName;
		
		// The error message names the ruleset file when one is configured and has a non-empty
		// name. Otherwise it falls back to the name of the configured predefined ruleset kind.
		File file = fConfiguration.getRulesetFile();
		if (file != null && !file.getName().isEmpty()) {
			fileName = file.getName();
		} else {
			RulesetKind rulesetKind = fConfiguration.getRulesetKind();
			fileName = rulesetKind.getName();
		}
		
		
		StringBuilder nonexistentRules = new StringBuilder();		
		for (String rule : specifiedRules) {
			nonexistentRules.append(rule + ", ");
		}
		
		if (specifiedRules.isEmpty()) {
			return true;
		} else {
			// Drops the trailing ", " left by the loop above. This is only reached when at least
			// one unknown name was appended, so the buffer always holds two or more characters
			// here. For example, "a, b, " becomes "a, b".
			nonexistentRules.delete(nonexistentRules.length() - 2, nonexistentRules.length());
			DVTLogger.INSTANCE.logError("ERROR: Rules: {" + nonexistentRules.toString() + "} do not exist in " + fileName + "!");
		}
		return false;
	}
	
	public boolean checkRulesSupportAutocorrect(List<String> specifiedAutocorrectRules) {
		
		// A null or empty autocorrect list counts as success. Only rules that are both requested
		// and loaded are tested here; requested names with no matching loaded check are not
		// reported by this method.
		if (specifiedAutocorrectRules == null || specifiedAutocorrectRules.isEmpty()) {
			return true;
		}
		
		final StringBuilder rulesNotSupportingAutocorrect = new StringBuilder();
		for (OVMComplianceCheck check : fChecks) {
			if (specifiedAutocorrectRules.contains(check.getName()) && !check.isAutocorrectable()) {
				rulesNotSupportingAutocorrect.append(check.getName() + ", ");
			}
		}
		
		if (rulesNotSupportingAutocorrect.toString().isEmpty()) {
			return true;
		}
		
		// Drops the trailing ", " after the last rule name. The empty check above guarantees at
		// least one name was appended, so the delete cannot go below zero.
		rulesNotSupportingAutocorrect.delete(rulesNotSupportingAutocorrect.length() - 2, rulesNotSupportingAutocorrect.length());
		DVTLogger.INSTANCE.logError("ERROR: Rules: {" + rulesNotSupportingAutocorrect.toString() + "} do not support autocorrecting!");
		
		return false;
	}
	
	public ArrayList<OVMComplianceCheck> getChecks() {
		return fChecks;
	}

}
