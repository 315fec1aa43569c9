/*
 * Holds one lint session over a compiled SystemVerilog project: the loaded checks and categories,
 * the waivers, the ruleset settings, the class classifications, and lazily cached element lists
 * that leave out library (uvm/ovm) code. The constructor loads and filters the ruleset and chooses
 * the library file and class name patterns. initialize binds a parsed RfProject and reads the
 * configured base class names, and initializeComponents then sorts classes into component maps by
 * ancestry. build and performChecks run the checks one by one, handle cancellation and failures,
 * generate the report and print a summary. readRReport instead rebuilds checks, hits and waivers
 * from a saved report.
 */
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
import ro.evvono.vlogdt.linter.ruleset.RulesetComponent;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import java.util.Collections;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import java.util.LinkedHashSet;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.api.impl.CustomRuleWrapper;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMergerCommon;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import java.util.stream.Stream;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTHeapHistogramCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.utils.PathMapper;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.report.VerissimoReportReader;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMerger;
import ro.evvono.vlogdt.linter.ui.VerissimoDiffer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.json.JSONException;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RParameter;
import ro.evvono.vlogdt.linter.report.model.RPreWaiver;
import ro.evvono.vlogdt.linter.report.model.RWaiver;
import ro.evvono.vlogdt.linter.ruleset.RuleFactory;
import ro.evvono.vlogdt.linter.waivers.IWaiver;
import ro.evvono.vlogdt.linter.waivers.MessagePattern;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;
import org.xml.sax.SAXException;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.waivers.PathEntry;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

public class OVMProject{

	/**
	 * Console line printed when the progress monitor is canceled in the middle of a run; the run
	 * loops print the same literal text before returning without generating a report.
	 */
	public static final String CANCELED_LINT_MESSAGE = "*** Error: Lint has been canceled";
	/**
	 * MessageFormat templates: {0} is replaced by the message text, so formatting "x" yields "***
	 * Warning: x" or "*** Error: x".
	 */
	public static final String WARNING_MESSAGE_FORMAT = "*** Warning: {0}";
	public static final String ERROR_MESSAGE_FORMAT = "*** Error: {0}";
	/**
	 * Header of the per-rule console blocks; the printing code appends the rule key and " ***" and
	 * then prints the text gathered by registerMessage for that key.
	 */
	public static final String CONSOLE_LINT_MESSAGE = "*** LINT CONSOLE OUTPUT";
	/**
	 * Prefixes of the console section printed at the start of performChecks: the custom ruleset
	 * path, the predefined ruleset kind or the waivers file path is appended to them.
	 */
	private static final String LINT_CUSTOM_RULESET = "Starting linting using custom ruleset ";
	private static final String LINT_PREDEFINED_RULESET = "Starting linting using predefined ruleset ";
	private static final String LINT_WAIVERS = "Starting linting using waivers ";
	/**
	 * The imported-file walks descend into instances whose short name starts with TOPFILE_PREFIX
	 * and ends with this suffix; the macro and sequence-list scans skip files that carry the
	 * prefix.
	 */
	public static final String LIBFILE_SUFFIX = ".libfile";
	public static final String TOPFILE_PREFIX = "__vlog__";

	/**
	 * In {n,number,#} the # pattern prints plain integers with no grouping, so 1234 is shown as
	 * 1234 rather than 1,234; createLinterSummary fills the seven slots in the order shown here.
	 */
	public static final String CHECK_SUMMARY_FORMAT         =           " Checks: {0,number,#} passed, {1,number,#} errors, {2,number,#} warnings, {3,number,#} infos, {4,number,#} disabled, {5,number,#} nonexistent, {6,number,#} duplicate";
	/**
	 * Hit counts over the visible hits of every counted check; createLinterSummary fills the four
	 * slots with the error, warning, info and disabled totals.
	 */
	public static final String HITS_SUMMARY_FORMAT          =           " Hits:   {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos, {3,number,#} disabled";
	/**
	 * Printed only when an autofix summary is requested and an autofix result exists; it counts
	 * the hits found in that result's edits.
	 */
	public static final String FIXED_HITS_SUMMARY_FORMAT    =           " Fixed:  {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos";
	/**
	 * Printed only when at least one fixed hit is marked hidden; the embedded newline and spaces
	 * indent the counts under the text.
	 */
	public static final String HIDDEN_HITS_FOUND_BATCH_FORMAT =           " Additional hits found due to ignoring the maxHitsPerFile parameter while running auto-correct:\n         {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos";
	public static final String HIDDEN_HITS_SIMILAR_ISSUES_PRESENTED_GUI_FORMAT =   "Note: There are {0,number,#} similar issues not presented due to the maxHitsPerFile parameter that will be fixed.";

	/**
	 * Built once; the run methods append the comma-separated names of checks that still carry an
	 * include or exclude waiver and print the result as a warning.
	 */
	private static final String DEPRECATED_PREWAIVER_MESSAGE = new StringBuilder("The ruleset pre-waivers for included or excluded paths are deprecated! ")
																			.append("Instead, use the apply-on attribute of paths from the waivers file ")
																			.append("for the following rules:").append(System.lineSeparator())
																			.toString();	
	// multi purpose patterns
	private Pattern fXVMFileNamePattern;
	/**
	 * The file pattern and the class pattern are compiled by setOVMFilePrefixes and
	 * setOVMClassPrefixes, and they are tested with matches(), so the whole name must fit:
	 * "uvm_.*" accepts "uvm_pkg" but not "my_uvm_pkg".
	 */
	private Pattern fXVMClassNamePattern;
	

	/**
	 * Created lazily by getApiFactory and set to null by clean, so each session builds a new
	 * factory bound to this project.
	 */
	private APIFactory fAPIFactory;


	// ################## NEW SEMANTIC PART ########################

	// hits registered per semantic check message pattern
	private Map<String, Set<LintingSemanticHit>> fRegisteredSemanticCheckPatterns;
	
	/**************************************************************************
	 * LIBRARY CLASSES
	 **************************************************************************/
	
	/** OVM_TEST or { library_prefix }_TEST */
	public RfClass fOvmTest;
	/** OVM_ENV or { library_prefix }_ENV*/
	public RfClass fOvmEnv;
	/** OVM_AGENT or { library_prefix }_AGENT*/
	public RfClass fOvmAgent;
	/** OVM_MONITOR or { library_prefix }_MONITOR*/
	public RfClass fOvmMonitor;
	/** OVM_DRIVER or { library_prefix }_DRIVER*/
	public RfClass fOvmDriver;
	/** OVM_SEQUENCER or { library_prefix }_SEQUENCER*/
	public RfClass fOvmSequencer;	
	/** OVM_SEQUENCE or { library_prefix }_SEQUENCE*/
	public RfClass fOvmSequence;
	/** OVM_SEQUENCE_ITEM or { library_prefix }_SEQUENCE_ITEM*/
	public RfClass fOvmSequenceItem;
	/** OVM_SEQUENCE_LIBRARY or { library_prefix }_SEQUENCE_LIBRARY*/
	public RfClass fOvmSequenceLibrary;
	/** OVM_ANALYSIS_PORT or { library_prefix }_ANALYSIS_PORT*/
	public RfClass fOvmAnalysisPort;
	/** OVM_SCOREBOARD or { library_prefix }_SCOREBOARD*/
	public RfClass fOvmScoreboard;
	/** OVM_COMPONENT or { library_prefix }_COMPONENT*/
	public RfClass fOvmComponent;
	/** the same class under the name the checks use */
	public RfClass componentClass;
	
	////////// Components Categories ///////////////////////////
	
	protected LinkedHashMap<String, Map<String, RfClass>> fCategories;
	
	/**************************************************************************
	 * PUBLIC COMPONENTS
	 **************************************************************************/
	
	//The tests
	public Map<String, RfClass> fTests;
	
	//The testbenches
	public Map<String, RfClass> fTestbenches;
	
	//The environments
	public Map<String, RfClass> fEnvs;
	
	//The agents
	public Map<String, RfClass> fAgents;
	
	//The monitors
	public Map<String, RfClass> fMonitors;
	
	//The drivers
	public Map<String, RfClass> fDrivers;
	
	//The sequencers
	public Map<String, RfClass> fSequencers;
	
	//The sequences
	public Map<String, RfClass> fSequences;
	
	//The sequence items
	public Map<String, RfClass> fSequenceItems;
	
	//The scoreboards
	public Map<String, RfClass> fScoreboards;
	
	//The coverage collectors
	public Map<String, RfClass> fCoverageCollectors;
	
	//The active components
	public Map<String, RfClass> fActiveComponents;
	
	//The reactive components
	public Map<String, RfClass> fReactiveComponents;
	// the same maps under the names the checks use
	public final Map<String, RfClass> testClasses;
	public final Map<String, RfClass> environmentClasses;
	public final Map<String, RfClass> agentClasses;
	public final Map<String, RfClass> monitorClasses;
	public final Map<String, RfClass> driverClasses;
	public final Map<String, RfClass> sequencerClasses;
	public final Map<String, RfClass> sequenceClasses;
	public final Map<String, RfClass> sequenceItemClasses;
	public final Map<String, RfClass> scoreboardClasses;
	public final Map<String, RfClass> coverageCollectorClasses;
	
	//The configuration objects
	public Map<String, RfClass> fConfigurationObjects;

	/**
	 * Null means not yet computed; getDriverSequencers fills it on demand, and
	 * initializeComponents and clean reset it through cleanDriverAndVirtualSequencers.
	 */
	private Map<String, RfClass> fDriverSequencers;
	
	//The sequencers that are not bound to a driver.
	private Map<String, RfClass> fVirtualSequencers;

	// LINT SESSION. Fields that only hold Lint Session data:
	private IProject fProject;
	
	////////// Serialized model ///////////////////////////
	private RfProject fRfProject;
	
	////////// Waivers ///////////////////////////
	private WaiversModel fProjectWaivers;

	// project ruleset
	private Ruleset fRuleset;
	/**
	 * Only stored and returned here; nothing in this class reads it to choose checks.
	 */
	private String fRulesetName;
	
	////////// Current ruleset configuration ///////////////////////////
	private final RulesetConfiguration fRulesetConfiguration;

	// MANUAL CHECKS STATUS
	private ManualChecksStatusXMLParser fManualChecksStatusXMLParser;

	// maintain these for convenience
	private NullProtectedList<RfNamedElement> fAllNonXVMClasses;

	// -- access methods for various checks

	private NullProtectedList<RfNamedElement> fAllFields;
	/**
	 * Each of these element lists is null until its getter first builds it, and clean sets them
	 * back to null so the next session rebuilds them from the new RfProject.
	 */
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
	/**
	 * Cached set of function call containers that are not in the OVM library
	 */
	private Set<RfNamedElement> fAllNonXVMFunctionCallContainers;
	/**
	 * Unlike most cached lists, this one keeps library classes too, because initializeComponents
	 * must find the library base classes in it.
	 */
	private NullProtectedList<RfClass> fAllClasses;
	/**
	 * Built by getAllMacros, which leaves out predefined macros, macros from library files and
	 * macros from __vlog__ files.
	 */
	private NullProtectedList<VlogMacroInfo> fAllMacros;
	/**
	 * Key is a file that includes sequence files; the value is the set of sequence files it
	 * includes, built by getAllSequenceListFilesAndImportedSequences.
	 */
	private HashMap<ParserPath, HashSet<ParserPath>> fAllSequenceListFilesAndImportedSequences;
	/**
	 * Imported files whose name ends with _seq_list.sv
	 */
	private HashSet<ParserPath> fAllSequenceListFilesByName;
	/**
	 * The result of the getAllImportedFiles will be stored here.
	 */
	private HashSet<ParserPath> fAllImportedFiles;
	
	/**
	 * Per included file, the classes of the semantic scopes it is included into; a file included
	 * both in a package and in a module gets two entries.
	 */
	private HashMap<ParserPath, Set<Class<? extends RfNamedElement>>> fAllIncludedFiles;
	/**
	 * Key is the including file; the inner map goes from each included file to the line numbers of
	 * its include directives.
	 */
	private HashMap<ParserPath, HashMap<ParserPath, List<Integer>>> fAllFilesWithIncludes; 
	/**
	 * Files in post-order: each file comes after all the files it includes, and a file included
	 * twice appears twice.
	 */
	private ArrayList<ParserPath> fAllFilesInIncludeOrder;
	
	/**
	 * Used for storing the style issues, by parser configuration and by project file.
	 */
	private Map<SVTBCharParser.Config, Map<ParserPath, List<SVTBIssues>>> fAllSVTBCharIssues;
	/**
	 * A map of OVM components by type name.
	 */
	private Map<String, RfClass> fAllComponents;
	/**
	 * A map of OVM objects by type name.
	 */
	private Map<String, RfClass> fAllObjects;
	/**
	 * Filled by getAllStructs, which walks the whole project model and keeps real structs only.
	 */
	private NullProtectedList<RfStruct> fAllStructs;
	/**
	 * Cleared by clean together with the other cached lists.
	 */
	private NullProtectedList<RfStruct> fAllUnions;
	/**
	 * The list with all packages in the project.
	 */
	private Collection<RfPackage> fAllPackages;
	
	/**
	 * The list order is the run order of the checks; the filter methods remove entries from it in
	 * place, and readRReport and setChecks replace its contents.
	 */
	private final ArrayList<OVMComplianceCheck> fChecks;
	/**
	 * Categories hold their own check lists, so the filter methods must trim both this list and
	 * fChecks to keep them in step.
	 */
	private final ArrayList<OVMComplianceCategory> fComplianceCategories;
	
	/**
	 * At most one exception per check, since a later failure of the same check replaces the
	 * earlier one; after a run each stored exception is handed to its check's handleException.
	 */
	public Map<IOVMComplianceCheck, Exception> fCheckExceptions;
	
	/**
	 * Timeout and memory flags are set by the notify methods while checks run and are reset by
	 * clean.
	 */
	public boolean fTimedOutProcess;
	public boolean fTimedOutSession;
	public boolean fTimedOutChecks;
	public boolean fMemoryMonitorError;
	/**
	 * Actual rule configuration, linter settings and parameters.
	 */
	private final LintConfigurationContainer fConfiguration;

	/**
	 * Fixed at construction; it selects console sections or progress lines for the output and
	 * enables batch-only autofixing.
	 */
	private final boolean fInBatchMode;
	
	/**
	 * A configuration kind of -1 keeps this default; kind 2 selects the uvm_ name patterns and
	 * parameter type names, any other kind the ovm ones, and kind 1 makes isOVMLib true.
	 */
	private int fLibraryKind = 2;
	/**
	 * When true, isOVMElement and the reparse-stack helpers return false at once, so library code
	 * is linted like user code.
	 */
	private boolean fLintLibraryContents;
	
	/**
	 * The name of the base class for agents, when one other than the library class is configured.
	 */
	private String fAgentBaseClass;
	
	/**
	 * The name of the base class for drivers, when one other than the library class is configured.
	 */
	private String fDriverBaseClass;
	
	/**
	 * The name of the base class for monitors, when one other than the library class is configured.
	 */
	private String fMonitorBaseClass;
	
	/**
	 * The name of the base class for environments, when one other than the library class is configured.
	 */
	private String fEnvBaseClass;
	
	/**
	 * The name of the base class for scoreboards, when one other than the library class is configured.
	 */
	private String fScoreboardBaseClass;
	
	/**
	 * The name of the base class for coverage collectors.
	 */
	private String fCoverageCollectorBaseClass;
	
	/**
	 * The name of the base class for sequence items, when one other than the library class is configured.
	 */
	private String fSequenceItemBaseClass;
	
	/**
	 * The name of the base class for sequencers, when one other than the library class is configured.
	 */
	private String fSequencerBaseClass;
	
	/**
	 * The name of the base class for sequences, when one other than the library class is configured.
	 */
	private String fSequenceBaseClass;
	
	/**
	 * The name of the base class for tests, when one other than the library class is configured.
	 */
	private String fTestBaseClass;
	
	/**
	 * The name of the base class for testbenches.
	 */
	private String fTestbenchBaseClass;
	/**
	 * Base class names with no library default; each stays null unless a component of the matching
	 * type in the ruleset architecture names one.
	 */
	private String fConfigurationObjectBaseClass;
	/**
	 * Set from a REACTIVE_COMPONENT entry of the ruleset architecture in initialize.
	 */
	private String fReactiveComponentBaseClass;
	/**
	 * Set from an ACTIVE_COMPONENT entry of the ruleset architecture in initialize.
	 */
	private String fActiveComponentBaseClass;
	
	/**
	 * The base class for OVM Env. By default is the OVMEnv. This will be needed when deriving
	 * from an existing base class for the environment
	 */
	public RfClass envClass;
	
	/**
	 * The base class for OVM Agent. By default is the OVMAgent. This will be needed when deriving
	 * from an existing base class for the agent
	 */
	public RfClass agentClass;
	
	/**
	 * The base class for OVM Monitor. By default is the OVMMonitor. This will be needed when deriving
	 * from an existing base class for the monitor
	 */
	public RfClass monitorClass;
	
	/**
	 * The base class for OVM Driver. By default is the OVMDriver. This will be needed when deriving
	 * from an existing base class for the driver
	 */
	public RfClass driverClass;
	
	/**
	 * The base class for OVM Sequencer. By default is the OVMSequencer. This will be needed when deriving
	 * from an existing base class for the sequencer
	 */
	public RfClass sequencerClass;
	
	/**
	 * The base class for OVM Sequence.  By default is the OVMSequence. This will be needed when deriving
	 * from an existing base class for the sequence
	 */
	public RfClass sequenceClass;
	
	/**
	 * The base class for OVM Sequence item.  By default is the OVMSequenceItem. This will be needed when deriving
	 * from an existing base class for the sequence item
	 */
	public RfClass sequenceItemClass;
	
	/**
	 * The base class for OVM Sequence library.  By default is the OVMSequenceLibrary. This will be needed when deriving
	 * from an existing base class for the sequence library
	 */
	private RfClass fSequenceLibraryClass;
	
	/**
	 * The base class for OVM Scoreboard.  By default is the OVMScoreboard. This will be needed when deriving
	 * from an existing base class for the scoreboard
	 */
	public RfClass scoreboardClass;
	
	/**
	 * The base class for OVM Test.  By default is the OVMTest. This will be needed when deriving
	 * from an existing base class for the test
	 */
	public RfClass testClass;
	
	/**
	 * The base class for coverage collectors. It has no library default.
	 */
	private RfClass fCoverageCollectorClass;
	
	/**
	 * The base class for testbenches. It has no library default.
	 */
	private RfClass fTestbenchClass;
	/**
	 * Classes whose simple names equal the configured base class names above, resolved by
	 * initializeComponents; they stay null when no name is configured or no class matches.
	 */
	private RfClass fConfigurationObjectClass;
	private RfClass fActiveComponentClass;
	private RfClass fReactiveComponentClass;
	//file filters
	private String fOVMClassPrefixes;
	/**
	 * Raw regex text kept for getOVMFilePattern; the compiled form is fXVMFileNamePattern.
	 */
	private String fOVMFilePrefixes;

	/**
	 * Cache of getAllXVMSubClasses keyed by base class; clean empties each set and drops the map.
	 */
	private Map<RfClass, Set<RfClass>> fXVMSubclasses;
	//html
	private boolean fIncludeHTMLCode;
	/**
	 * Report options that are only stored here and read through their getters.
	 */
	private boolean fIncludeCodeDate;
	/**
	 * Set through setIncludeCreationDate and returned by getIncludeCreationDate.
	 */
	private boolean fIncludeCreationDate;
	//project info
	private int fNofCompiledLines;			// number of compiled lines
	/**
	 * Keys are file path strings; readRReport takes the map from the report counts and
	 * updateHitFilesAfterImport rewrites its keys to the current paths.
	 */
	private Map<String, Integer> fNofCompiledLinesPerFile;

	/**
	 * Sum of the elapsed times of the checks that ran, in milliseconds, not wall-clock time; the
	 * run methods reset it to 0 at their start.
	 */
	private long fLintRunTime = 0;			// the time it took for the linting operation
	/**
	 * Sum of the per-check fixing times during a batch autofix run, in milliseconds.
	 */
	private long fFixingTime = 0;           // the time it took for the fixing operation
	/**
	 * Stored and returned through setBuildRunTime and getBuildRunTime.
	 */
	private long fBuildRunTime;
	/**
	 * Stored and returned through setLicenseWaitTime and getLicenseWaitTime.
	 */
	private long fLicenseWaitTime;

	/** timeout of each check in seconds set by a batch run; 0 keeps each check's own timeout */
	private long fCheckTimeout;
	/**
	 * Absolute time in milliseconds, set when a run starts to now plus the session timeout in
	 * seconds times 1000; hasTimedout compares the clock with it.
	 */
	private long fSessionEndTime;     // the time when the session ends
	/**
	 * Absolute time in milliseconds set by initializeProcessEndTime; it stays 0 until that method
	 * runs with a non-zero timeout.
	 */
	private long fProcessEndTime;
	/**
	 * Boolean indicating if the timeout was already reported.
	 */
	private boolean fProcessTimeoutReported;
	/**
	 * While set, initialize does only clean(false, false), keeping hits and waivers, and
	 * performChecks prints no start banner; both run paths reset it when they finish.
	 */
	private boolean fReapplyOrRerun;
	/**
	 * <code>true</code> if this is just imported
	 */
	private boolean fJustImported;
	
	/**
	 * Details about annotations.
	 */
	private List<AnnotationResults.AnnotationInfo> fAnnotationInfos;
	
	/**
	 * Will bse used in comparison with the content of the annotations association
	 */
	private List<Set<String>> fAnnotationStrings;

	/**
	 * One autofix result per check; addAutofixResult replaces any earlier result for the same
	 * check.
	 */
	private Map<OVMComplianceCheck, VerissimoAutofixResult> fAutofixResults;
	/**
	 * Most recently added autofix result; the run summaries report its check's fixing time and its
	 * edits.
	 */
	private VerissimoAutofixResult fLastAutofixResult;
	
	/** The progress monitor associated with the compliance check */
	private IProgressMonitor fProgressMonitor;
	/**
	 * Created lazily as a daemon timer, so a pending task cannot keep the JVM alive.
	 */
	private Timer fCheckAliveDebouncer;
	
	/**
	 * Labels of the batch-mode total lines printed by performChecks.
	 */
	private static final String TOTAL_LINTING_TIME_MESSAGE = "Total linting time";
	/**
	 * Printed only when autofixing was requested for the run.
	 */
	private static final String TOTAL_FIXING_TIME_MESSAGE = "Total fixing time";

	/**
	 * Set by setStopBeforeInitialization and consumed once by performChecks, which then cancels
	 * the monitor before the first check runs.
	 */
	private boolean isCanceledBeforeInitialization;
	
	/** <RfNamedElement, ExecutionFlowGraph> A map from named element to its associated flow graph. */
	private Map<RfNamedElement, ExecutionFlowGraph> fExecutionFlowGraphs;

	/**
	 * LinkedHashMap keeps the order in which keys were first registered, which is the order of the
	 * per-rule console blocks; clean empties it.
	 */
	private Map<String, StringBuilder> printMessageByRule = new LinkedHashMap<String, StringBuilder>();
	
	// ################## NEW SEMANTIC PART ########################
	private RulesetKind fTempRulesetkind;

	
	/**
	 * Names of checks whose shown results do not come from a run in this session: readRReport adds
	 * each imported check, and every run removes the name of the check it just ran.
	 */
	private Set<String> fDirtyChecks;

	/**
	 * Specify if the project has compilation errors or not.
	 */
	private boolean compilationErrors;

	/**
	 * EnumMap keyed by cache type, created empty; this class only returns it through getRuleCache.
	 */
	private final Map<IOVMComplianceCheck.CacheType, Set<String>> fRuleCache = new EnumMap<>(IOVMComplianceCheck.CacheType.class);

	/**
	 * The report imported from HTML.
	 */
	private RReport fImportedReport;

	/**
	 * Are we now showing changes?
	 */
	private boolean fIsInChangesMode; 

	//Report generator
	private ReportManager fReportManager;
	/**
	 * Forcing the simple GUI report.
	 */
	private boolean fForceSimpleGUIReport;
	
	// used to check whitespace rules
	private SVTBWhitespaceParser fWhitespaceParser;

	/**
	 * Whitespace parser of identifiers for WS_PARSER_COPY_PASTE cache.
	 */
	private SVTBWhitespaceParser fWhitespaceParserIdentifiers;

	/**
	 * Number of hits in the last report imported by readRReport.
	 */
	private int numberOfHits;
	/**
	 * True by default; only stored and returned through lintProject and setLintProject.
	 */
	private boolean lintProject = true;
	/**
	 * When true, the run methods use the given monitor unwrapped, skip unsupported checks in
	 * incremental runs, and filter hits against the baseline report.
	 */
	private boolean startedFromBuildConfig;

	/**
	 * Sets up a session from a launch configuration. The order matters: check lists exist before
	 * loadRuleset fills them, the filters run on the loaded checks, and the waivers model is
	 * initialized only after fConfiguration is assigned.
	 */
	public OVMProject(LintConfigurationContainer configuration, boolean inBatchMode)
	{
		// Taken from the configuration so the session knows the Eclipse project it prints to and
		// reports on.
		fProject = configuration.getProject();

		fCheckExceptions = new HashMap<IOVMComplianceCheck, Exception>();
		fTimedOutProcess = false;

		fTimedOutChecks = false;

		fTimedOutSession = false;

		fMemoryMonitorError = false;

		
		// Must exist before loadRuleset, which fills them through the ruleset.
		fChecks = new ArrayList<OVMComplianceCheck>();
		fComplianceCategories = new ArrayList<OVMComplianceCategory>();

		fDirtyChecks = new HashSet<String>();
		
		
		// The waivers model is created here but initialized further down, once the configuration
		// field is set.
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
		// The checks' names alias the same map objects, so the clear and put calls made on the
		// f-prefixed maps are seen through these names too.
		testClasses = fTests;
		environmentClasses = fEnvs;
		agentClasses = fAgents;
		monitorClasses = fMonitors;
		driverClasses = fDrivers;
		sequencerClasses = fSequencers;
		sequenceClasses = fSequences;
		sequenceItemClasses = fSequenceItems;
		scoreboardClasses = fScoreboards;
		coverageCollectorClasses = fCoverageCollectors;


		// Autofix results of the session, keyed by the check they belong to.
		fAutofixResults = new HashMap<OVMComplianceCheck, VerissimoAutofixResult>();
		fLastAutofixResult = null;

		// Character-level style issues cached per parser configuration; clean empties it.
		fAllSVTBCharIssues = new HashMap<SVTBCharParser.Config, Map<ParserPath,List<SVTBIssues>>>();
				
		// Execution flow graphs are cached per element and reused across checks by
		// getExecutionFlowGraph.
		fExecutionFlowGraphs = new HashMap<>();

		
		// Insertion order decides the order in which the categories are listed; each value is the
		// same map object as the field, so filling fAgents fills the "Agents" entry.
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

		// Called once fConfiguration is set, so the model is initialized with this complete
		// project.
		fProjectWaivers.initialize(this);
		
		// A kind of -1 leaves the default of 2 in place; any other value replaces it.
		if (configuration.getLibraryKind() != -1) {
			fLibraryKind = configuration.getLibraryKind();
		}
		
		// Must run before the rule filters, which work on the checks it loads.
		loadRuleset();
		
		// here we filter the specified rules and set any rules enabled for auto-correction
		if (fConfiguration.getSpecifiedRules() != null) {
			// Keeps only the named checks, first in the flat list and then inside each category.
			filterChecks();
			filterComplianceCategories();
		}
		
		if (fConfiguration.getSpecifiedAutocorrectRules() != null) { 
			// Turns auto-correction on for the listed checks only; names that match no loaded
			// check are ignored.
			enableAutocorrectChecks();
		}
		
		// initialize the Manual Checks Status Configuration Parser
		initManualChecksStatusParser(configuration.getManualChecksStatusFile());
		// Does nothing when no status file was given, because the parser then stays null.
		loadManualChecksStatus();

		// skip files/elements processing
		if (getLibraryKind() == 2) {
			// Default library patterns: with kind 2 a class counts as library code when its whole
			// name starts with uvm_, and the file pattern also accepts the listed uvm file names.
			setOVMClassPrefixes("uvm_.*");
			// Added exceptions for sqr_, tlm2_
			setOVMFilePrefixes("uvm_.*|sqr_.*|tlm2_.*|uvm.svh|uvm.sv|base.svh|methodology.svh|tlm2.svh");
		} else {
			// With any other kind the ovm, avm, urm, tlm and sqr prefixes mark library classes and
			// files.
			setOVMClassPrefixes("ovm_.*|avm_.*|urm_.*|tlm_.*|sqr_.*");
			// Added exceptions for sqr_
			setOVMFilePrefixes("ovm_.*|avm_.*|urm_.*|tlm_.*|sqr_.*|ovm.svh|base.svh|base_compatibility.svh|compatibility.svh|methodology.svh|tlm.svh");
		}

		// any skip files or skip elements are used in place of the default settings
		if (fRulesetConfiguration.getModuleName() != null) {
			// A module name from the ruleset replaces the file pattern, and a module path replaces
			// the class pattern, in place of the defaults chosen above.
			setOVMFilePrefixes(fRulesetConfiguration.getModuleName());
		}

		if (fRulesetConfiguration.getModulePath() != null) {
			setOVMClassPrefixes(fRulesetConfiguration.getModulePath());
		}


		// The configuration decides whether the report includes source code.
		setIncludeHTMLCode(configuration.getIncludeCodeHTMLReport());


		// A new report manager per session; setReportManager can replace it later.
		fReportManager = new ReportManager();
	}

	/**
	 * Sets the back reference before loading, so the checks are created for this project.
	 */
	public void loadRuleset() {
		fRuleset.setProject(this);
		fRuleset.loadChecks();
	}

	/**
	 * Removes every check whose name is not in the specified list; with specified [A, B] and
	 * checks A, B, C only C is removed, and a null list changes nothing.
	 */
	public void filterChecks() {
		final List<String> specifiedRules = fConfiguration.getSpecifiedRules();
		if(specifiedRules == null) {
			return;
		}

		OVMComplianceCheckFilters.removeChecks(fChecks, OVMComplianceCheckFilters.nameIn(specifiedRules).negate());
	}

	/**
	 * Does the same as filterChecks on the check list of each category, so the category view
	 * matches fChecks.
	 */
	public void filterComplianceCategories() {
		final List<String> specifiedRules = fConfiguration.getSpecifiedRules();
		if(specifiedRules == null) {
			return;
		}

		OVMComplianceCheckFilters.removeChecksFromCategories(fComplianceCategories, OVMComplianceCheckFilters.nameIn(specifiedRules).negate());
	}
	
	/**
	 * Only switches the flag on; a check left out of the list keeps whatever flag it already had.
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
	 * Removes the names of loaded checks from the given list, so the caller's list is left holding
	 * only unknown names. With checks A, B and specified [A, X], the list becomes [X], "Rules: {X}
	 * do not exist in <ruleset>!" is logged and false is returned.
	 */
	public boolean checkRulesExistence(List<String> specifiedRules) {
		if (specifiedRules == null) {
			return true;
		}
		
		specifiedRules.removeAll(fChecks.stream().map(OVMComplianceCheck::getName).collect(Collectors.toList()));
		String fileName;
		
		// The ruleset is named by its file name when a named file is set, otherwise by the name of
		// the ruleset kind.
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
			// Drops the trailing ", " left by the loop, so "X, Y, " becomes "X, Y".
			nonexistentRules.delete(nonexistentRules.length() - 2, nonexistentRules.length());
			DVTLogger.INSTANCE.logError("ERROR: Rules: {" + nonexistentRules.toString() + "} do not exist in " + fileName + "!");
		}
		return false;
	}
	
	/**
	 * Returns false when any listed rule that is loaded lacks autofix support; listed names that
	 * match no loaded check are not reported here.
	 */
	public boolean checkRulesSupportAutocorrect(List<String> specifiedAutocorrectRules) {
		
		if (specifiedAutocorrectRules == null || specifiedAutocorrectRules.isEmpty()) {
			return true;
		}
		
		final StringBuilder rulesNotSupportingAutocorrect = new StringBuilder();
		for (OVMComplianceCheck check : fChecks) {
			if (specifiedAutocorrectRules.contains(check.getName()) && !check.supportsAutofix()) {
				rulesNotSupportingAutocorrect.append(check.getName() + ", ");
			}
		}
		
		if (rulesNotSupportingAutocorrect.toString().isEmpty()) {
			return true;
		}
		
		// Drops the trailing ", " before the names go into the error message.
		rulesNotSupportingAutocorrect.delete(rulesNotSupportingAutocorrect.length() - 2, rulesNotSupportingAutocorrect.length());
		DVTLogger.INSTANCE.logError("ERROR: Rules: {" + rulesNotSupportingAutocorrect.toString() + "} do not support autocorrecting!");
		
		return false;
	}
	
	public ArrayList<OVMComplianceCheck> getChecks() {
		return fChecks;
	}
	
	/**
	 * Performs a full cleanup of the instance.
	 * 
	 * @param clearChecks if true, clears checks
	 * @param clearWaivers if true, clears waivers
	 */
	public void clean(boolean clearChecks, boolean clearWaivers) {
		if (clearWaivers && fProjectWaivers != null) {
			fProjectWaivers.clean();
		}
		if (clearChecks && fChecks != null) {
			fChecks.forEach(c -> c.clearHits());
		}
		// The flag decides how much the report manager clears, matching whether check hits were
		// cleared.
		fReportManager.clearReports(clearChecks);
		fAPIFactory = null;
		fCheckExceptions.clear();
		fTimedOutProcess = false;
		fTimedOutSession = false;
		fTimedOutChecks = false;
		fMemoryMonitorError = false;
		if (fWhitespaceParser != null) {
			// Each parser is cleared before its reference is dropped.
			fWhitespaceParser.clearAll();
		}
		fWhitespaceParser = null;
		if (fWhitespaceParserIdentifiers != null) {
			fWhitespaceParserIdentifiers.clearAll();
		}
		fWhitespaceParserIdentifiers = null;

		// Cleared, not replaced, because fCategories and the alias fields refer to these same map
		// objects.
		fTests.clear();
		fTestbenches.clear();
		fEnvs.clear();
		fAgents.clear();
		fMonitors.clear();
		fDrivers.clear();
		fSequencers.clear();
		fSequences.clear();
		fSequenceItems.clear();
		fScoreboards.clear();
		fCoverageCollectors.clear();
		fConfigurationObjects.clear();
		fActiveComponents.clear();
		fReactiveComponents.clear();
		
		if (fExecutionFlowGraphs != null) {
			// Each graph is cleared before the map is emptied.
			fExecutionFlowGraphs.values().forEach(efg -> efg.clear());
			fExecutionFlowGraphs.clear();
		}
		printMessageByRule.clear();

		if (fXVMSubclasses != null) {
			// Each cached subclass set is emptied before the map is dropped.
			fXVMSubclasses.values().forEach(c -> c.clear());
		}
		fXVMSubclasses = null;

		fAllClasses=null;
		fAllNonXVMClasses = null;
		fAllComponents = null;
		fAllObjects = null;
		fAllFields = null;
		fAllFunctions = null;
		fAllFunctionCallContainers = null;
		fAllNonXVMFunctionCallContainers = null;
		fAllAssertsExpects = null;
		fAllInterfaces = null;
		fAllTasks = null;
		fAllTypes = null;
		fAllTypedefs = null;
		fAllPorts = null;
		fAllFifos = null;
		fAllMacros = null;
		fAllStructs = null;
		fAllSequenceListFilesAndImportedSequences = null;
		fAllSequenceListFilesByName = null;
		fAllImportedFiles = null;
		fAllIncludedFiles = null;
		fAllFilesInIncludeOrder = null;
		fAllFilesWithIncludes = null;
		fAllSVTBCharIssues.clear();
		fAllPackages = null;
		fAllModules = null;
		fAllConstraints = null;
		fAllClockingBlocks = null;
		fAllModports = null;
		fAllCovergroups = null;
		fAllUnions = null;
		fAllInstances = null;
		fAllCheckers = null;
		fAllConfigurations = null;
		fAllPrimitives = null;
		fAllPrograms = null;
		fAllProperties = null;
		fAllSequences = null;
		
		// These resolved base classes are reset so initializeComponents resolves them again from
		// the new project.
		envClass = null;
		agentClass = null;
		monitorClass = null;
		driverClass = null;
		sequencerClass = null;
		sequenceClass = null;
		sequenceItemClass = null;
		fSequenceLibraryClass = null;
		scoreboardClass = null;
		testClass = null;
		
		// The sequencer maps depend on the classifications just cleared, so they are computed
		// again on demand.
		cleanDriverAndVirtualSequencers();
	}

	/**
	 * Sets both maps to null so the getters recompute them; getVirtualSequencers needs the driver
	 * map, so it is recomputed first.
	 */
	private void cleanDriverAndVirtualSequencers() {
		if (fDriverSequencers != null) {
			fDriverSequencers.clear();
			fDriverSequencers = null;
		}
		
		if (fVirtualSequencers != null) {
			fVirtualSequencers.clear();
			fVirtualSequencers = null;
		}
	}
	
	/**
	 * 
	 * The linted project.
	 * @return the fProject
	 */
	public IProject getProject() {
		return fProject;
	}

	public LinkedHashMap<String, Map<String, RfClass>> getCategories() {
		return fCategories;
	}

	/**
	 * Created on first use and reused until clean drops it.
	 */
	public APIFactory getApiFactory() {
		if (fAPIFactory == null) {
			fAPIFactory = new APIFactory(this);
		}
		return fAPIFactory;
	}

	/**
	 * Binds a parsed project and prepares the session. A normal run does a full clean with the
	 * given flags; a rerun keeps hits and waivers through clean(false, false); an HTML import
	 * without a rerun skips cleaning so the imported checks and hits remain.
	 */
	public void initialize(RfProject rfProject, boolean clearChecks, boolean clearWaivers) {
		
		if (getConfiguration().getRulesetKind() != RulesetKind.IMPORT_FROM_HTML && !fReapplyOrRerun) {
			clean(clearChecks, clearWaivers);
		}
		if (fReapplyOrRerun) {
			clean(false, false);
		}
		// The project is stored even when null; a null project returns before waivers and base
		// class names are loaded.
		this.fRfProject = rfProject;
		if (rfProject == null) {
			return;
		}
		fRfProject.initLintExprFactory();
		// Waivers are reloaded only when asked, and either the ruleset is not an HTML import or
		// this is a rerun.
		if (clearWaivers && ( (getConfiguration().getRulesetKind() != RulesetKind.IMPORT_FROM_HTML) || fReapplyOrRerun) ) {
			this.fProjectWaivers.load();
		}
		
		//load manual checks status
		this.loadManualChecksStatus();
		
		// Each architecture component with a base class sets the name for its type, and a later
		// component of the same type overrides an earlier one. These names are not cleared here,
		// so a name set by an earlier call stays until a new one replaces it.
		if (fRulesetConfiguration.getArchitecture() != null) {
			
			for(RulesetComponent component: fRulesetConfiguration.getArchitecture().getComponents()) {
				if (component.getType() == RulesetComponent.ComponentType.AGENT) {
					if (component.getBaseClass() != null) {
						fAgentBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.DRIVER) {
					if (component.getBaseClass() != null) {
						fDriverBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.MONITOR) {
					if (component.getBaseClass() != null) {
						fMonitorBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.ENVIRONMENT) {
					if (component.getBaseClass() != null) {
						fEnvBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.SCOREBOARD) {
					if (component.getBaseClass() != null) {
						fScoreboardBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.TEST) {
					if (component.getBaseClass() != null) {
						fTestBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.COVERAGE_COLLECTOR) {
					if (component.getBaseClass() != null) {
						fCoverageCollectorBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.SEQUENCE_ITEM) {
					if (component.getBaseClass() != null) {
						fSequenceItemBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.SEQUENCER) {
					if (component.getBaseClass() != null) {
						fSequencerBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.SEQUENCE) {
					if (component.getBaseClass() != null) {
						fSequenceBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.TESTBENCH) {
					if (component.getBaseClass() != null) {
						fTestbenchBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.CONFIGURATION_OBJECT) {
					if (component.getBaseClass() != null) {
						fConfigurationObjectBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.ACTIVE_COMPONENT) {
					if (component.getBaseClass() != null) {
						fActiveComponentBaseClass = component.getBaseClass();
					}
				}
				else if (component.getType() == RulesetComponent.ComponentType.REACTIVE_COMPONENT) {
					if (component.getBaseClass() != null) {
						fReactiveComponentBaseClass = component.getBaseClass();
					}
				}
			}
		}

	}
	
	
	/**************************************************************************
	 * PUBLIC METHODS
	 **************************************************************************/
	
	/**
	 * Initialize the project structure
	 */
	public void initializeComponents() {
		
		// Without a bound project there is nothing to classify, and every component map stays as
		// it is.
		if (fRfProject == null) {
			return;
		}
		
		// Includes library classes, because the library base classes must be found in this list.
		NullProtectedList<RfClass> allClasses = getAllClasses();
		
		// First pass: library classes are found by exact simple name, the library prefix joined to
		// a suffix such as _test; the exact comparison keeps _sequence and _sequence_item apart.
		for (RfClass rfClass : allClasses) {
			
			// First, get OVM Components from the library
			if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_test").equals(rfClass.getName()))
				fOvmTest = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_env").equals(rfClass.getName()))
				fOvmEnv = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_agent").equals(rfClass.getName()))
				fOvmAgent = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_monitor").equals(rfClass.getName()))
				fOvmMonitor = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_driver").equals(rfClass.getName()))
				fOvmDriver = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_sequencer").equals(rfClass.getName()))
				fOvmSequencer = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_sequence").equals(rfClass.getName()))
				fOvmSequence = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_sequence_item").equals(rfClass.getName()))
				fOvmSequenceItem = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_sequence_library").equals(rfClass.getName()))
				fOvmSequenceLibrary = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_analysis_port").equals(rfClass.getName()))
				fOvmAnalysisPort = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_scoreboard").equals(rfClass.getName()))
				fOvmScoreboard = rfClass;
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_component").equals(rfClass.getName())) {
				// The library component class is stored under both fields; the active and reactive
				// component tests below depend on it.
				fOvmComponent = rfClass;
				componentClass = rfClass;
			}
			
			// Second, allow a different base class than the library class
			if (fEnvBaseClass != null && fEnvBaseClass.equals(rfClass.getName()))
				envClass = rfClass;			
			// Configured base classes are matched by simple name, not full name; if several
			// classes share the name, the last one in the list wins.
			if (fAgentBaseClass != null && fAgentBaseClass.equals(rfClass.getName()))
				agentClass = rfClass;		
			if (fMonitorBaseClass != null && fMonitorBaseClass.equals(rfClass.getName()))
				monitorClass = rfClass;		
			if (fDriverBaseClass != null && fDriverBaseClass.equals(rfClass.getName()))
				driverClass = rfClass;		
			if (fSequencerBaseClass != null && fSequencerBaseClass.equals(rfClass.getName()))
				sequencerClass = rfClass;		
			if (fSequenceBaseClass != null && fSequenceBaseClass.equals(rfClass.getName()))
				sequenceClass = rfClass;		
			if (fSequenceItemBaseClass != null && fSequenceItemBaseClass.equals(rfClass.getName()))
				sequenceItemClass = rfClass;					
			if (fScoreboardBaseClass != null && fScoreboardBaseClass.equals(rfClass.getName()))
				scoreboardClass = rfClass;	
			if (fTestBaseClass != null && fTestBaseClass.equals(rfClass.getName()))
				testClass = rfClass;		
			if (fCoverageCollectorBaseClass != null && fCoverageCollectorBaseClass.equals(rfClass.getName()))
				fCoverageCollectorClass = rfClass;					
			if (fTestbenchBaseClass != null && fTestbenchBaseClass.equals(rfClass.getName()))
				fTestbenchClass = rfClass;		
			if (fConfigurationObjectBaseClass != null && fConfigurationObjectBaseClass.equals(rfClass.getName()))
				fConfigurationObjectClass = rfClass;						
			if (fActiveComponentBaseClass != null && fActiveComponentBaseClass.equals(rfClass.getName()))
				fActiveComponentClass = rfClass;					
			if (fReactiveComponentBaseClass != null && fReactiveComponentBaseClass.equals(rfClass.getName()))
				fReactiveComponentClass = rfClass;	
			
		}	//EOF for
		
		// The default are the ones from the library
		if (testClass == null && fTestBaseClass == null)
			testClass = fOvmTest;		
		// A library default applies only when no base class name was configured, so a configured
		// name that matched no class leaves the field null. Coverage collectors, testbenches,
		// configuration objects and active or reactive components have no library default.
		if (envClass == null && fEnvBaseClass == null)
			envClass = fOvmEnv;			
		if (agentClass == null && fAgentBaseClass == null)
			agentClass = fOvmAgent;		
		if (monitorClass == null && fMonitorBaseClass == null)
			monitorClass = fOvmMonitor;		
		if (driverClass == null && fDriverBaseClass == null)
			driverClass = fOvmDriver;		
		if (sequenceClass == null && fSequenceBaseClass == null)
			sequenceClass = fOvmSequence;		
		if (sequencerClass == null && fSequencerBaseClass == null)
			sequencerClass = fOvmSequencer;	
		if (sequenceItemClass == null && fSequenceItemBaseClass == null)
			sequenceItemClass = fOvmSequenceItem;
		// The sequence library class has no configurable name, so the library class fills it
		// whenever it is null.
		if (fSequenceLibraryClass == null)
			fSequenceLibraryClass = fOvmSequenceLibrary;
		if (scoreboardClass == null && fScoreboardBaseClass == null)
			scoreboardClass = fOvmScoreboard;			
		
		// Compute other components
		for (RfClass rfClass : allClasses) {
			
			// Tests
			if (fProgressMonitor != null && fProgressMonitor.isCanceled())
				return;
			
			// Second pass: a class joins a category when the category's base class is a proper
			// ancestor, and the base class itself is excluded. Testbenches take precedence over
			// environments, sequences exclude sequence-library descendants, and sequence items are
			// only tried when the class is not a sequence. A cancel returns with the maps partly
			// filled.
			if (!rfClass.equals(testClass) && LintUtils.hasAncestor(rfClass, testClass))
				fTests.put(rfClass.getFullName(), rfClass);
			
			// Configuration objects
			if (!rfClass.equals(fConfigurationObjectClass) && LintUtils.hasAncestor(rfClass, fConfigurationObjectClass))
				fConfigurationObjects.put(rfClass.getFullName(), rfClass);
			
			// Testbenches and environments Env
			if (!rfClass.equals(fTestbenchClass) && LintUtils.hasAncestor(rfClass, fTestbenchClass))
				fTestbenches.put(rfClass.getFullName(), rfClass);
			else if (!rfClass.equals(envClass) && LintUtils.hasAncestor(rfClass, envClass))
				fEnvs.put(rfClass.getFullName(), rfClass);
			
			// Agent
			if (!rfClass.equals(agentClass) && LintUtils.hasAncestor(rfClass, agentClass))
				fAgents.put(rfClass.getFullName(), rfClass);
			
			// Monitor
			if (!rfClass.equals(monitorClass) && LintUtils.hasAncestor(rfClass, monitorClass))
				fMonitors.put(rfClass.getFullName(), rfClass);
			
			// Scoreboard
			if (!rfClass.equals(scoreboardClass) && LintUtils.hasAncestor(rfClass, scoreboardClass))
				fScoreboards.put(rfClass.getFullName(), rfClass);
			
			// Coverage collector
			if (!rfClass.equals(fCoverageCollectorClass) && LintUtils.hasAncestor(rfClass, fCoverageCollectorClass))
				fCoverageCollectors.put(rfClass.getFullName(), rfClass);
			
			// Driver
			if (!rfClass.equals(driverClass) && LintUtils.hasAncestor(rfClass, driverClass))
				fDrivers.put(rfClass.getFullName(), rfClass);
			
			// Sequencer
			if (!rfClass.equals(sequencerClass) && LintUtils.hasAncestor(rfClass, sequencerClass))
				fSequencers.put(rfClass.getFullName(), rfClass);
			
			// Sequences
			if (!rfClass.equals(sequenceClass) && LintUtils.hasAncestor(rfClass, sequenceClass) 
					&& !LintUtils.hasAncestor(rfClass, fSequenceLibraryClass)) 
				fSequences.put(rfClass.getFullName(), rfClass); 
			else if (!rfClass.equals(sequenceItemClass) && LintUtils.hasAncestor(rfClass, sequenceItemClass)
					&& !isOVMElement(rfClass))
				fSequenceItems.put(rfClass.getFullName(), rfClass);
			
			// Active and reactive components
			if (!rfClass.equals(fOvmComponent) && LintUtils.hasAncestor(rfClass, fOvmComponent) &&
					!isOVMElement(rfClass) && 
					!rfClass.equals(fActiveComponentClass) && LintUtils.hasAncestor(rfClass, fActiveComponentClass))
				fActiveComponents.put(rfClass.getFullName(), rfClass);
			// Active and reactive components use the same test against different base classes, so
			// one class can land in both maps; each also requires descending from the library
			// component class and not being library code.
			if (!rfClass.equals(fOvmComponent) && LintUtils.hasAncestor(rfClass, fOvmComponent) &&
					!isOVMElement(rfClass) && 
					!rfClass.equals(fReactiveComponentClass) && LintUtils.hasAncestor(rfClass, fReactiveComponentClass))
				fReactiveComponents.put(rfClass.getFullName(), rfClass);
			
						
		}	//EOF for		
		
		// fSequencers has just been rebuilt, so the derived driver and virtual sequencer maps are
		// dropped and recomputed on demand.
		cleanDriverAndVirtualSequencers();
	}
	
	/**
	 * Get the sequencers that are bound to a driver.
	 * @return
	 */
	public Map<String, RfClass> getDriverSequencers() {
		
		// Computed once per classification and cached until initializeComponents or clean resets
		// it.
		if (fDriverSequencers != null)
			return fDriverSequencers;
		
		computeDriverSequencers();
		return fDriverSequencers;		
		
	}
	
	/**
	 * Get list of all virtual sequencers
	 */
	public Map<String, RfClass> getVirtualSequencers() {
		
		// Cached after the first computation.
		if (fVirtualSequencers != null)
			return fVirtualSequencers;
		
		// Virtual sequencers are the sequencers missing from the driver map, so that map must
		// exist first.
		if (fDriverSequencers == null)
			computeDriverSequencers();
		
		computeVirtualSequencers();
		return fVirtualSequencers;
		
	}

	
	/**
	 * Notifies the enabled checks that a full build starts.
	 * @param aRfProject
	 */
	public void preFullBuildNotification(RfProject aRfProject) {
		
		// Lint tracking starts before any check is notified.
		aRfProject.startLintTracking();
		
		for (OVMComplianceCheck check : fChecks) {
			
			// The waiver decision has three states: null falls back to the check's own enabled
			// flag, TRUE skips the check, and FALSE keeps it even if the check itself is disabled.
			Boolean isDisabled = fProjectWaivers.isDisabled(check);
			
			if (isDisabled == null) {
				if (!check.isEnabled())
					continue;
			} 
			else if (isDisabled)
				continue;

			// Register the cache
			check.registerCache();
			
			// The cache is registered before the project-loaded notification, so a check may use its
			// cache while handling that notification.
			check.onProjectLoaded(aRfProject);
			
		}
	}	
	
	/**
	 * Get the associated waivers with this OVM project
	 * @return
	 */
	public WaiversModel getProjectWaivers() {
		return fProjectWaivers;
	}

	/**
	 * Reset the project waivers.
	 */
	public void resetProjectWaivers() {
		// The new model is not initialized with this project, unlike the one built by the
		// constructor.
		fProjectWaivers = new WaiversModel();
	}

	
	/**
	 * Check for waivers.
	 */
	public void checkWaivers() {
		// Parses the waivers file again with the true option.
		fProjectWaivers.parseWaiversXML(true);
	}

	
	////////////////////////////////////////////////////////////////////////////
	//
	// PRIVATE METHODS
	//
	////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Find out which is the proper instance of the sequencer
	 */
	private void computeDriverSequencers() {
		
		// Finds sequencer classes that are connected to a driver. For each non-library type,
		// fields are split into sequencer and driver fields, and the type's connect and connect_if
		// calls are read: when a call runs on one side's export or port, its argument text is
		// matched against fields of the other side. For example
		// drv.seq_item_port.connect(sqr.seq_item_export) adds the class of field sqr.
		fDriverSequencers = new LinkedHashMap<String, RfClass>();
		
		// getAllTypes excludes library types, so connections made inside library code are not
		// considered.
		NullProtectedList<RfNamedElement> allComponents = getAllTypes();
		for (RfNamedElement component : allComponents) {
			
			//Get the drivers and sequencers
			Set<RfField> localSequencers = new HashSet<RfField>();
			// Fields are gathered per component; only components that hold both kinds can connect
			// them.
			Set<RfField> localDrivers = new HashSet<RfField>();
			
			//Caution: we're looking also for private, otherwise it will not work in methods like build()
			List<RfField> candidates = component.getFieldsWithPrefix("", 
					2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			
			// A field typed as a sequencer is not tested as a driver, because of the continue
			// after it is added.
			for (RfField candidate : candidates) {
				
				RfClass fieldType = LintUtils.getClassOfField(candidate);
				if (fieldType == null)
					continue;
				
				// This test and isDriver read the classification maps, so initializeComponents
				// must have run before this method.
				if (isSequencerOrTheOVMSequencer(fieldType)) {
					localSequencers.add(candidate);
					continue;
				}
				
				if (isDriver(fieldType))
					localDrivers.add(candidate);
				
			}
			
			//Only components holding both a sequencer and a driver can connect them
			if (localSequencers.isEmpty() || localDrivers.isEmpty())
				continue;
			
			//Get all the functions 
			//Caution: we're looking also for private, otherwise it will not work in methods like build()
			component.getFunctionsWithPrefix("", 
					2, 
					1, 
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			
			//Go through all the function calls named "connect" and "connect_if"
			for (RfHid call : LintUtils.getAllFunctionCallHidsFromContainer(component, null)) {
				
				// For each call, sequencer is set when the call runs on the export of a local
				// sequencer field, and driverField when it runs on the port of a local driver
				// field.
				RfClass sequencer = null;
				RfField driverField = null;
				
				// connect is matched on the seq_item_export or seq_item_port element directly
				// before it.
				if ("connect".equals(call.getName())) {
					
					//	path.to.port.connect()
					Hid parentHid = call.getParentHid();
					// A connect with no receiver cannot be traced to a field, so it is skipped.
					if (parentHid == null)
						continue;

					// Sequencer side: the element before seq_item_export must be one of this
					// component's sequencer fields.
					if ("seq_item_export".equals(parentHid.getName())) {
						
						//	path.to.port.seq_item_export.connect()
						parentHid = parentHid.getParentHid();
						if (parentHid == null)
							continue;
						
						IRfNamedElement parentElement = parentHid.getElement();
						// Only this component's own sequencer fields are accepted as the receiver.
						if (!localSequencers.contains(parentElement))
							continue;
						
						// The contains test above guarantees the element is one of the RfField
						// entries of the set.
						sequencer = LintUtils.getClassOfField((RfField)parentElement);
						
					} 
					else if ("seq_item_port".equals(parentHid.getName())) {
						
						//	path.to.port.seq_item_port.connect()
						parentHid = parentHid.getParentHid();
						if (parentHid == null)
							continue;
						
						IRfNamedElement parentElement = parentHid.getElement();
						if (!localDrivers.contains(parentElement))
							continue;						
						
						// The contains test above guarantees the element is one of this
						// component's driver fields.
						driverField = (RfField)parentElement;
						
					}
					
				}
				else if ("connect_if".equals(call.getName())) {
					
					//	path.to.port.connect_if()
					Hid parentHid = call.getParentHid();
					// connect_if is handled the same way, with seq_item_cons_if on the sequencer
					// side and seq_item_prod_if on the driver side.
					if (parentHid == null)
						continue;

					if ("seq_item_cons_if".equals(parentHid.getName())) {
						
						//	path.to.port.seq_item_cons_if.connect_if()
						parentHid = parentHid.getParentHid();
						if (parentHid == null)
							continue;
						
						IRfNamedElement parentElement = parentHid.getElement();
						if (!localSequencers.contains(parentElement))
							continue;
						
						sequencer = LintUtils.getClassOfField((RfField)parentElement);
						
					} 
					else if ("seq_item_prod_if".equals(parentHid.getName())) {
						
						//	path.to.port.seq_item_prod_if.connect_if()
						parentHid = parentHid.getParentHid();
						if (parentHid == null)
							continue;
						
						IRfNamedElement parentElement = parentHid.getElement();
						if (!localDrivers.contains(parentElement))
							continue;						
						
						driverField = (RfField)parentElement;
						
					}					
				}
				else {
					//not a connection to sequencer/driver
					continue;
				}
				
				//Try to find from connect() the corresponding driver or the sequencer
				//E.g. driver.seq_item_port.connect (sequencer.seq_export)
				for (MethodCall methodCall : MethodCallUtils.getMethodCalls(call)) {
					
					// Calls without a raw argument map give no argument text to match.
					if (methodCall.argumentValuesMapRaw == null)
						continue;
					
					// Arguments are compared as plain text, so the driver field drv is found only
					// when the argument text is exactly "drv.seq_item_port" or
					// "drv.seq_item_prod_if".
					for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet()) {
						
						//The argument value as text
						String argumentValue = HidUtils.toNiceString(entry.getValue());
						
						// If we found the sequencer field inside the argumment of connect
						if (sequencer != null && !fDriverSequencers.containsKey(sequencer.getFullName())) {
							
							// Sequencer side: a sequencer is recorded when an argument names a
							// local driver field's port or producer interface.
							for (RfField loopDriverField : localDrivers) {
								
								if (argumentValue.equals(loopDriverField.getName() + ".seq_item_port") 
										|| argumentValue.equals(loopDriverField.getName() + ".seq_item_prod_if")) { 
									
									fDriverSequencers.put(sequencer.getFullName(), sequencer);
								}
								
							}	// end for each driver field
						
						}	//EOF if sequencer from connect() is not know
						
						//If we found the driver field inside connect()
						if (driverField != null && localDrivers.contains(driverField)) {
							
							// Driver side: an argument naming a local sequencer field's export or
							// consumer interface records that field's class.
							for (RfField sequencerField : localSequencers) {
								
								if (argumentValue.equals(sequencerField.getName() + ".seq_item_export") 
										|| argumentValue.equals(sequencerField.getName() + ".seq_item_cons_if")) { 
									
									sequencer = LintUtils.getClassOfField(sequencerField);
									if (sequencer != null && !fDriverSequencers.containsKey(sequencer.getFullName()))
										fDriverSequencers.put(sequencer.getFullName(), sequencer);
								}
								
							}	// end for each sequencer field
						
						}	//EOF for driver field
						
					}	
					
				}
				
			}	//EOF for each call to connect
			
		}	//EOF components
		
		// Now try to find sequencers which are extended from sequencers
		String defaultParamValueName = fLibraryKind == 2 ? "uvm_sequence_item" : "ovm_sequence_item";
		// Second phase: a sequencer whose extended type is parameterized with something other than
		// the library's default sequence item counts as driver-bound. For example, a class
		// extending uvm_sequencer#(my_item) has the first ordered parameter "my_item", which
		// differs from "uvm_sequence_item", so it is added.
		for (RfClass sequencer : fSequencers.values()) {
			
			if (sequencer == null)
				continue;
			
			// A sequencer with no extended type has no parameters to inspect.
			DataType parentDT = sequencer.getExtendedType();
			if (parentDT == null)
				continue;
				
			// E.g. the parent class is named like uvm_sequencer#(driver_seq_item)
			List<DataType> orderedParams = parentDT.getOrderedParamAssignments();
			Map<String, ArgInfo> namedParams = parentDT.getNamedParamAssignments();
			// With no ordered parameters, only named parameters are tested: the first entry, then
			// the second only when there are exactly two.
			if (orderedParams == null || orderedParams.isEmpty()) {
				
				List<ArgInfo> namedParamsList;
				
				// No parameters of either kind means nothing to inspect for this sequencer.
				if (namedParams == null || namedParams.isEmpty())
					continue;
				
				namedParamsList = new ArrayList<ArgInfo>(namedParams.values());
				
				if (!namedParamsList.isEmpty()) {
					
					ArgInfo argInfo = namedParamsList.get(0);
					if (argInfo != null && argInfo.getDataType() != null) {
						if (!(defaultParamValueName.equals(argInfo.getDataType().getType()))) {
							fDriverSequencers.put(sequencer.getFullName(), sequencer);
							continue;
						}
					}
				}
				
				// Only a list of exactly two entries has its second entry tested; a sequencer with
				// three or more named parameters is judged by the first alone.
				if (namedParamsList.size() == 2) {
				
					ArgInfo argInfo = namedParamsList.get(1);
					if (argInfo != null && argInfo.getDataType() != null) {
						if (!(defaultParamValueName.equals(argInfo.getDataType().getType()))) {
							fDriverSequencers.put(sequencer.getFullName(), sequencer);
							continue;
						}
					}
				}
				
				// Continue, not necessary to try for sequencer items
				continue;
			}
			
			
			// Ordered parameters are tested first, then, if neither of them decided, the code
			// falls through to the named parameters.
			if (!orderedParams.isEmpty()) {
				
				DataType dataType = orderedParams.get(0);
				if (dataType != null) {
					if (!(defaultParamValueName.equals(dataType.getType()))) {
						fDriverSequencers.put(sequencer.getFullName(), sequencer);
						continue;
					}
				}
				
			}
			
			// As with named parameters, the second ordered entry is tested only when there are
			// exactly two.
			if (orderedParams.size() == 2) {
				
				DataType dataType = orderedParams.get(1);
				if (dataType != null) {
					if (!(defaultParamValueName.equals(dataType.getType()))) {
						fDriverSequencers.put(sequencer.getFullName(), sequencer);
						continue;
					}
				}	
				
			}

			// Both kinds of parameters can appear on one extended type, so named ones are still
			// tested after the ordered ones.
			if (namedParams == null || namedParams.isEmpty())
				continue;
			
			List<ArgInfo> namedParamsList = new ArrayList<ArgInfo>(namedParams.values());
			
			if (!namedParamsList.isEmpty()) {
				
				ArgInfo argInfo = namedParamsList.get(0);
				if (argInfo != null && argInfo.getDataType() != null) {
					if (!(defaultParamValueName.equals(argInfo.getDataType().getType()))) {
						fDriverSequencers.put(sequencer.getFullName(), sequencer);
						continue;
					}
				}
			}
			
			if (namedParamsList.size() == 2) {
			
				ArgInfo argInfo = namedParamsList.get(1);
				if (argInfo != null && argInfo.getDataType() != null) {
					if (!(defaultParamValueName.equals(argInfo.getDataType().getType()))) {
						fDriverSequencers.put(sequencer.getFullName(), sequencer);
						continue;
					}
				}
			}			
		}
		
		// Consider the sequencer extended types too
		boolean change = true;
		// Third phase: a sequencer whose parent is driver-bound becomes driver-bound too, repeated
		// until a pass adds nothing. With A bound, B extends A and C extends B, one pass adds B,
		// and C is added in that pass or the next, then a final pass finds no change.
		while (change) {
			
			change = false;
			
			for (RfClass sequencer : fSequencers.values()) {
				
				if (sequencer == null)
					continue;
				
				if (fDriverSequencers.containsKey(sequencer.getFullName()))
					continue;
				// Only the direct parent is tested here; deeper ancestors are reached by repeating
				// the loop.
				RfClass parent = sequencer.getParent(); 
				if (parent!=null)
					if (fDriverSequencers.containsKey(parent.getFullName()))
						{
						change=true;
						fDriverSequencers.put(sequencer.getFullName(), sequencer);
						}				
				
			}
		}
		
	}
	
	/**
	 * Compute all sequencers which are not driver bound.
	 */
	private void computeVirtualSequencers() {
		
		// The complement of the driver map within fSequencers; the caller makes sure
		// fDriverSequencers is not null first.
		fVirtualSequencers = new LinkedHashMap<String, RfClass>();
		
		for (RfClass sequencer : fSequencers.values()) {
			
			if (sequencer == null)
				continue;
			
			if (fDriverSequencers.containsKey(sequencer.getFullName()))
				continue;
			
			fVirtualSequencers.put(sequencer.getFullName(), sequencer);
		}
		
	}

	
	/**
	 * Get the execution flow graph for a given named element.
	 * @param namedElement
	 * @return
	 */
	public ExecutionFlowGraph getExecutionFlowGraph(
			RfNamedElement namedElement, 
			OVMComplianceCheck check,
			boolean checkInsideMethodCall) {
		
		// One graph is cached per element. A reused graph is reset for the new check, but the
		// checkInsideMethodCall flag only takes effect when the graph is first created.
		ExecutionFlowGraph executionFlowGraph = fExecutionFlowGraphs.get(namedElement);
		
		if (executionFlowGraph == null) {
			executionFlowGraph = new ExecutionFlowGraph(namedElement, check, getProjectWaivers(), checkInsideMethodCall);
			fExecutionFlowGraphs.put(namedElement, executionFlowGraph);
		}
		else {
			executionFlowGraph.resetWithCheck(check);
		}
		
		return executionFlowGraph;
	}

	public NullProtectedList<RfNamedElement> getAllFields() {
		// Cached after the first build; clean sets it back to null.
		if (fAllFields != null) {
			return fAllFields;
		}
		// Without a project an empty list is returned but not cached, so a call after initialize
		// still builds the real list.
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		RfNamedElement[] allFields = fRfProject.getAllFields();
		fAllFields = new NullProtectedList<RfNamedElement>();

		// A null array from the model is cached as an empty list.
		if (allFields == null) {
			return fAllFields;
		}

		for (RfNamedElement elm : allFields) {
			// Predefined fields are not user code, so they are skipped.
			if (elm.isPredefined()) {
				continue;
			}

			// exclude fields coming from macros in ovm
			if (elm.getFile() == null || isOVMFile(elm.getFile().getName())) {
				// Fields with no file are skipped as well as fields in library files.
				continue;
			}

			RfNamedElement container = elm.getClosestTypeContainer();

			// Fields declared at project level, whose closest type container is the project
			// itself, are kept; other fields are kept only when their container is not library
			// code.
			if (container instanceof RfProject || !isOVMElement(container)) {
				fAllFields.add(elm);
			}

		}

		return fAllFields;
	}

	/**
	 * Functions and constructors of every non-library type; tasks are left out because
	 * includeTasks is false.
	 */
	public NullProtectedList<RfNamedElement> getAllFunctions() {
		if (fAllFunctions != null) {
			return fAllFunctions;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		// Built from getAllTypes, so library types are already excluded.
		fAllFunctions = new NullProtectedList<RfNamedElement>();
		NullProtectedList<RfNamedElement> allTypes = getAllTypes();
		for (RfNamedElement type : allTypes) {
			fAllFunctions.addAll(getAllMethodsFromType(type, false));
		}
		return fAllFunctions;
	}

	/**
	 * Returns nothing for library types. Otherwise it collects the type's functions, its
	 * constructors named new and, on request, its tasks, then drops predefined ones, ones from
	 * library files and ones whose closest type container is library code.
	 */
	public List<RfFunction> getAllMethodsFromType(RfNamedElement type, boolean includeTasks) {
		if (isOVMElement(type)) {
			return Collections.emptyList();
		}

		List<RfFunction> functions = type.getFunctionsWithPrefix("", 2,
				1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		// Constructors are added to the list the model returned, so they appear after the ordinary
		// functions.
		functions.addAll(
				type.getConstructorsWithPrefix("new", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));

		if (includeTasks) {
			functions.addAll(type.getTasksWithPrefix("", 2,
					1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		}

		List<RfFunction> result = new ArrayList<RfFunction>();
		for (RfFunction elm : functions) {
			// Predefined functions are not user code.
			if (elm instanceof RfPredefinedFunction) {
				continue;
			}

			// exclude functions coming from OVM files
			if (elm.getFile() != null && isOVMFile(elm.getFile().getName())) {
				continue;
			}

			// A method from a user file can still sit in a library container, for example through
			// macro expansion, so the container is tested too.
			RfNamedElement container = elm.getClosestTypeContainer();
			if (!isOVMElement(container)) {
				result.add(elm);
			}
		}

		return result;
	}

	/**
	 * Tasks of the whole project taken from the combined function and task list; predefined tasks
	 * and tasks that are library code are dropped.
	 */
	public NullProtectedList<RfNamedElement> getAllTasks() {
		if (fAllTasks != null) {
			return fAllTasks;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		fAllTasks = new NullProtectedList<RfNamedElement>();
		for (RfFunction elm : fRfProject.getAllFunctionsAndTasks()) {
			if (elm == null) {
				continue;
			}
			if (!elm.isTask() || elm.isPredefined()) {
				continue;
			}
			// exclude tasks coming from ovm
			if (isOVMElement(elm)) {
				continue;
			}
			fAllTasks.add(elm);
		}
		return fAllTasks;
	}

	/**
	 * Ports are user fields whose class is a library class with a name ending in _port or _export.
	 * When library contents are linted, no class counts as library code, so this list stays empty.
	 */
	public NullProtectedList<RfNamedElement> getAllPorts() {
		if (fAllPorts != null) {
			return fAllPorts;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		fAllPorts = new NullProtectedList<RfNamedElement>();
		NullProtectedList<RfNamedElement> allFields = getAllFields();
		for (RfNamedElement field : allFields) {
			RfClass clazz = LintUtils.getClassOfField((RfField) field);
			if (clazz == null) {
				continue;
			}
			if (isOVMElement(clazz)) {
				String clazzName = clazz.getName();
				// Only library port classes count, so a user class named my_port is not treated as
				// a port.
				if (clazzName.endsWith("_port") || clazzName.endsWith("_export")) {
					fAllPorts.add(field);
				}
			}
		}
		return fAllPorts;
	}

	/**
	 * Fifos are user fields whose class isLibraryFifo accepts.
	 */
	public NullProtectedList<RfNamedElement> getAllFifos() {
		if (fAllFifos != null) {
			return fAllFifos;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		fAllFifos = new NullProtectedList<RfNamedElement>();
		NullProtectedList<RfNamedElement> allFields = getAllFields();
		for (RfNamedElement field : allFields) {
			RfClass clazz = LintUtils.getClassOfField((RfField) field);
			if (clazz == null) {
				continue;
			}
			if (isLibraryFifo(clazz)) {
				fAllFifos.add(field);
			}
		}
		return fAllFifos;
	}

	/**
	 * A library class whose name ends in _fifo; it returns false for every class while library
	 * contents are linted.
	 */
	public boolean isLibraryFifo(RfClass clazz) {
		if (isOVMElement(clazz) && clazz.getName().endsWith("_fifo")) {
			return true;
		}
		return false;
	}

	/**
	 * User macros only: predefined macros, macros with no file instance, macros from library files
	 * and macros from __vlog__ top files are skipped.
	 */
	public NullProtectedList<VlogMacroInfo> getAllMacros() {
		if (fAllMacros != null) {
			return fAllMacros;
		}
		if (fRfProject == null) {
			return new NullProtectedList<VlogMacroInfo>();
		}

		fAllMacros = new NullProtectedList<VlogMacroInfo>();
		List<VlogMacroInfo> allMacros = fRfProject.getAllMacros();
		for (VlogMacroInfo macro : allMacros) {
			if (macro == null || macro.isPredefined()) {
				continue;
			}
			VlogFileInstance fileInstance = macro.getFileInstance();
			if (fileInstance == null) {
				continue;
			}

			// exclude macros coming from ovm files

			if (isOVMFile(fileInstance.getShortFileName())) {
				continue;
			}

			// Files starting with __vlog__ hold no user macros to lint.
			if (fileInstance.getShortFileName().startsWith("__vlog__")) {
				continue;
			}

			fAllMacros.add(macro);
		}
		return fAllMacros;
	}

	/**
	 * Covergroups of the project minus those that isOVMElement marks as library code.
	 */
	public NullProtectedList<RfNamedElement> getAllCovergroups() {
		if (fAllCovergroups != null) {
			return fAllCovergroups;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		RfNamedElement[] allCovergroups = fRfProject.getAllCovergroups();
		fAllCovergroups = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : allCovergroups) {
			// exclude covergroups coming from ovm
			if (isOVMElement(elm)) {
				continue;
			}

			fAllCovergroups.add(elm);
		}
		return fAllCovergroups;
	}

	/**
	 * The fault in the first argument of a factory macro call made for aRfClass, or null when
	 * there is none. With mustEqualClassName off any first argument is accepted; a parameterized
	 * class must then be named with its #(...) parameter assignment.
	 */
	public String checkFirstMacroArgument(RfMacroRefInfo macroCall, RfClass aRfClass, boolean mustEqualClassName,
			boolean parameterizedClass) {
		// Without the class-name requirement any first argument is accepted.
		if (!mustEqualClassName) {
			return null;
		}
		String info = isFirstMacroArgumentTheClass(macroCall, aRfClass, parameterizedClass, null);
		// An empty string means there was nothing to examine, so it is reported as no fault, the
		// same as null.
		return info == null || info.isEmpty() ? null : info;
	}

	/**
	 * Returns null when the first macro argument names aRfClass, "" when there is nothing to
	 * examine (no call, class or parameters), and a message otherwise. A typedef from
	 * validTypeDefs is accepted only for macros whose full name contains "param".
	 */
	public String isFirstMacroArgumentTheClass(RfMacroRefInfo macroCall, RfClass aRfClass,
			boolean aSharpIsMandatoryForParameterizedClass, Set<String> validTypeDefs) {

		if (macroCall == null || aRfClass == null) {
			return "";
		}

		String className = aRfClass.getName();
		String classNameWithPackage = null;
		// A class in a package may also be named with the package prefix, for example
		// "pkg::my_comp".
		if (aRfClass.getEnclosingScope() instanceof RfPackage) {
			classNameWithPackage = aRfClass.getEnclosingScope().getName() + "::" + aRfClass.getName();
		}

		if (macroCall.getParams() == null || macroCall.getParams().length == 0) {
			return "";
		}

		String firstMacroArgument = macroCall.getParams()[0];
		if (firstMacroArgument == null) {
			return "No macro argument found!";
		}

		if (validTypeDefs != null && validTypeDefs.contains(firstMacroArgument)
				&& macroCall.getFullMacroName().contains("param")) {
			return null;
		}

		// Classes with parameter port lists take the branch below; other classes need the argument
		// to equal the name exactly.
		if (aRfClass.hasPortListParameters()) {
			// The #(...) is mandatory here: "my_comp #(8)" leaves the tail "#(8)" after trimming
			// and goes on to checkParameters, while a bare "my_comp" leaves "" and gets the
			// message.
			if (aSharpIsMandatoryForParameterizedClass) {
				String firstArgumentTail = null;
				if (firstMacroArgument.startsWith(className)) {
					firstArgumentTail = firstMacroArgument.substring(className.length());
				} else if (classNameWithPackage != null && firstMacroArgument.startsWith(classNameWithPackage)) {
					firstArgumentTail = firstMacroArgument.substring(classNameWithPackage.length());
				} else {
					return "First macro argument should be the class name!";
				}

				if (firstArgumentTail == null) {
					return "Class name should be followed by #(parameters assignment) in the first macro argument!";
				} else {
					firstArgumentTail = firstArgumentTail.trim();
				}

				if (firstArgumentTail.startsWith("#")) {
					return checkParameters(aRfClass, macroCall);
				} else {
					return "Class name should be followed by #(parameters assignment) in the first macro argument!";
				}
			} else {
				// The #(...) is optional here: "my_comp" and "my_comp#(8)" pass, while "my_comp_x"
				// leaves the tail "_x" and gets the message.
				String firstArgumentTail = null;
				if (firstMacroArgument.startsWith(className)) {
					firstArgumentTail = firstMacroArgument.substring(className.length());
				} else if (classNameWithPackage != null && firstMacroArgument.startsWith(classNameWithPackage)) {
					firstArgumentTail = firstMacroArgument.substring(classNameWithPackage.length());
				} else {
					return "First macro argument should be the class name!";
				}

				if (firstArgumentTail == null) {
					// !IMPOSIBIL
					return null;
				} else {
					// #(**)
					// remove spaces
					firstArgumentTail = firstArgumentTail.trim();
				}

				if (firstArgumentTail.isEmpty() || firstArgumentTail.startsWith("#")) {
					return null;
				} else {
					return "Class name should be followed by #(parameters assignment) in the first macro argument!";
				}
			}
		}

		// Non-parameterized classes need the argument to equal the simple or package-qualified
		// name exactly.
		if (firstMacroArgument.equals(className)) {
			// `uvm_component_param_utils(**)
			// `uvm_component_utils(**)

			return null;
		} else if (classNameWithPackage != null && firstMacroArgument.equals(classNameWithPackage)) {
			// `uvm_component_param_utils(**)
			// `uvm_component_utils(**)

			return null;
		} else {
			return "First macro argument should be the class name!";
		}
	}


	/**
	 * Looks for the class's type_id aliases created by the same macro as macroCall, and compares
	 * the parameter assignment in that alias with the class's port-list parameter names. It
	 * returns null when no alias gives anything to compare, and an error text when the assignment
	 * differs.
	 */
	private String checkParameters(RfClass aRfClass, RfMacroRefInfo macroCall) {
		List<RfTypeAlias> typeIds = aRfClass.getTypeAliasesWithPrefix("type_id", 1,
				1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		// Only parameters in the port list are compared, so body parameters are left out of
		// paramNames.
		List<RfField> parameters = aRfClass.getParametersWithPrefix("", 384, 2, 1);
		List<String> paramNames = new ArrayList<String>();

		if (parameters != null) {
			for (RfField param : parameters) {
				if (!param.isInParameterPortList()) {
					continue;
				}
				paramNames.add(param.getName());
			}
		}

		// With no type_id alias there is nothing to compare, which is reported as an error.
		if (typeIds == null || typeIds.isEmpty()) {
			return "Incorrect parameter assignments";
		}

		for (RfTypeAlias typeID : typeIds) {
			if (typeID == null) {
				continue;
			}

			IRfNamedElement translatedType = typeID.getTranslatedType();
			if (!(translatedType instanceof RfSpecializedClass)) {
				continue;
			}

			// get the type name
			if (typeID.getDeclaration() == null) {
				continue;
			}

			if (typeID.getDeclaration().getReparseInfo() == null) {
				continue;
			}

			// check that firs in stack is the macro that we have in first
			// argument
			ReparseInfo reparseInfo = typeID.getDeclaration().getReparseInfo();
			// The first reparse stack element is the outermost macro; it must be the macro being
			// checked, for example a call `uvm_component_param_utils matches an element named
			// uvm_component_param_utils.
			ReparseInfo.ReparseElement firstElement = reparseInfo.getReparseStack()[0];
			if (firstElement == null) {
				continue;
			}
			if (!macroCall.getFullMacroName().equals("`" + firstElement.getReparseMacroName())) {
				continue;
			}

			// get the user defined specialized class
			DataType translatedDataType = typeID.getTranslatedDataType();
			// The alias's specialized type lists its parameter assignments; the one whose type
			// name equals the class name is the class's own specialization.
			List<DataType> orderedParamAssignments = translatedDataType.getOrderedParamAssignments();

			if (orderedParamAssignments != null) {
				for (DataType paramDataType : orderedParamAssignments) {
					String paramName = paramDataType.getTypeName(null, null);

					// check that the name is equal to aRfClass's name
					if (paramName.equals(aRfClass.getName())) {
						if (checkParametersOrder(paramDataType.getOrderedParamAssignments(),
								paramDataType.getNamedParamAssignments(), paramNames)) {
							return null;
						} else {
							return "Incorrect parameter assignments!";
						}
					}
				}
			}
			// Named assignments are searched the same way when no ordered assignment named the
			// class.
			Map<String, ArgInfo> namedParamAssignments = translatedDataType.getNamedParamAssignments();
			if (namedParamAssignments != null) {
				for (Map.Entry<String, ArgInfo> namedParamAssignment : namedParamAssignments.entrySet()) {
					DataType paramDataType = namedParamAssignment.getValue().getDataType();
					if (paramDataType == null) {
						continue;
					}

					String paramName = paramDataType.getTypeName("", "");

					if (paramName.equals(aRfClass.getName())) {
						if (checkParametersOrder(paramDataType.getOrderedParamAssignments(),
								paramDataType.getNamedParamAssignments(), paramNames)) {
							return null;
						} else {
							return "Incorrect parameter assignments!";
						}
					}
				}
			}

		}

		return null;
	}

	private boolean checkParametersOrder(List<DataType> orderedParamAssignments,
			Map<String, ArgInfo> namedParamAssignments, List<String> paramNames) {

		// Accepts a specialization that passes the class's own parameter names in order. With
		// parameters [WIDTH, DEPTH], my_comp#(WIDTH, DEPTH) passes and my_comp#(DEPTH, WIDTH)
		// fails; named assignments pass only when each name is assigned itself, as in
		// .WIDTH(WIDTH).
		if ((paramNames == null || paramNames.isEmpty()) && (namedParamAssignments == null || namedParamAssignments.isEmpty())
				&& (orderedParamAssignments == null || orderedParamAssignments.isEmpty())) {
			// no parameters assignments (even if the class has parameters other
			// than port list)
			return true;
		}

		// Assignments with no port-list parameters fail.
		if (paramNames == null || paramNames.isEmpty()) {
			// has some assignments but has no parameters
			if (orderedParamAssignments != null && !orderedParamAssignments.isEmpty()) {
				return false;
			}

			if (namedParamAssignments != null && !namedParamAssignments.isEmpty()) {
				return false;
			}

			// this should not happen
			return false;
		}

		// has parameters and has assignments
		if (orderedParamAssignments != null && !orderedParamAssignments.isEmpty()
				&& orderedParamAssignments.size() == paramNames.size()) {
			// ordered assignments: make sure the order is the same
			int i = 0;
			for (String paramName : paramNames) {
				if (paramName == null) {
					return false;
				}

				if (i >= orderedParamAssignments.size() || orderedParamAssignments.get(i) == null) {
					return false;
				}

				if (orderedParamAssignments.get(i).getType() == null) {
					return false;
				}

				if (!orderedParamAssignments.get(i).getType().equals(paramName)) {
					return false;
				}
				i++;
			}

			return true;
		}

		// Named assignments also need one entry per parameter; the entry order is not compared,
		// only that each key equals its assigned type.
		if (namedParamAssignments != null && !namedParamAssignments.isEmpty()
				&& namedParamAssignments.size() == paramNames.size()) {
			// named assignments
			for (Map.Entry<String, ArgInfo> namedParamAssignment : namedParamAssignments.entrySet()) {
				if (namedParamAssignment.getKey() == null) {
					return false;
				}

				if (namedParamAssignment.getValue() == null) {
					return false;
				}

				if (namedParamAssignment.getValue().getDataType() == null) {
					return false;
				}

				if (!namedParamAssignment.getKey().equals(namedParamAssignment.getValue().getDataType().getType())) {
					return false;
				}
			}

			return true;
		}

		// Neither form matched the parameter count, so the order cannot be confirmed.
		return false;
	}
	
	/**
	 * Checks if given element is OVM or not. RfNamedElement is OVM if it is
	 * declared in OVM file.
	 * 
	 * @param elm
	 *            that must be checked
	 * @return true if declaration is in OVM file
	 */
	public boolean isOVMElement(final RfNamedElement elm) {
		// Returns true when the element counts as library code. Tests run in order: lint-library
		// mode returns false at once; then the element's file, the files of macros on its reparse
		// stack, and the enclosing package or class name against the class pattern; finally its
		// own name when a module path is configured.
		if(fLintLibraryContents) {
			return false;
		}
		
		if (elm.getFile() != null) {
			String file = elm.getFile().getName();
			if (isOVMFile(file)) {
				return true;
			}
		}

		// check if the declaration is inside a macro
		// go though reparseInfo stack and if any of the macros is in OVM file
		// the declaration is "from OVM"
		if (elm.getDeclaration() != null) {
			// A declaration expanded from a macro whose file instance is a library file counts as
			// library code even when it sits in a user file.
			ReparseInfo reparseInfo = elm.getDeclaration().getReparseInfo();
			if (reparseInfo != null && reparseInfo.getReparseStackSize() > 0) {
				for (ReparseInfo.ReparseElement macroElm : reparseInfo.getReparseStack()) {
					VlogMacroInfo macroInfo = macroElm.getTransientReparseMacroInfo();
					if (macroInfo == null) {
						continue;
					}
					if (macroInfo.getFileInstance() == null) {
						continue;
					}
					if (macroInfo.getFileInstance().getParserPath() == null) {
						continue;
					}
					String macroFile = LintUtils.getFileName(macroInfo.getFileInstance().getParserPath().path);
					if (isOVMFile(macroFile)) {
						return true;
					}
				}
			}
		}

		// Past this point the tests need the element's file, so an element with no file is not
		// library code.
		if (elm.getFile() == null) {
			return false;
		}

		// if class enclosing scope is uvm_xvm package we consider all content
		// of the class is from uvm library
		RfPackage enclosingPackage = elm.getEnclosingScope(RfPackage.class);
		// Everything inside a package whose whole name fits the class pattern is library code;
		// with the uvm default, package uvm_pkg matches "uvm_.*".
		if (enclosingPackage != null && fXVMClassNamePattern.matcher(enclosingPackage.getName()).matches()) {
			return true;
		}

		// if class enclosing scope is uvm_xvm class we consider all content of
		// the class is from uvm library
		RfClass enclosingClass = elm.getEnclosingScope(RfClass.class);
		if (enclosingClass != null && fXVMClassNamePattern.matcher(enclosingClass.getName()).matches()) {
			return true;
		}

		// check again but with element name
		if (fRulesetConfiguration.getModulePath() != null
				&& fXVMClassNamePattern.matcher(elm.getName()).matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Delegates to OVMUtils with the current lint-library flag and the compiled file pattern.
	 */
	public boolean isOVMFile(String fileName) {
		return OVMUtils.isOVMFile(fileName, fLintLibraryContents, fXVMFileNamePattern);
	}

	/**
	 * Browses the reparse stack of each item and returns true if any of them is
	 * within an OVM file
	 * 
	 * Caller should also check if {@link RfElement#getFile()} is an OVM file
	 * 
	 * @param aReparseInfo
	 *            reparse info whose stack is checked
	 * @return true if any reparse stack item is from an OVM file
	 */
	public boolean isReparseStackInOVMFile(ReparseInfo aReparseInfo) {
		// Returns false at once in lint-library mode, like isOVMElement, so nothing is treated as
		// library code.
		if(fLintLibraryContents) {
			return false;
		}
		
		// A missing or empty stack has no macro files to test.
		if (aReparseInfo == null || aReparseInfo.getReparseStackSize() == 0) {
			return false;
		}
		for (ReparseInfo.ReparseElement reparseStackItem : aReparseInfo.getReparseStack()) {
			if (isReparseStackFileInOVM(reparseStackItem)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the macro file of the given reparse element is an OVM file.
	 * 
	 * @param reparseElm
	 *            - reparse element that must be checked
	 * @return true if the reparse element's macro is from OVM file
	 */
	public boolean isReparseStackFileInOVM(ReparseInfo.ReparseElement reparseElm) {
		// Tests the file of the macro behind one reparse stack element by its short file name.
		if(fLintLibraryContents) {
			return false;
		}
		
		ParserPath macroFile = reparseElm.getReparseMacroFile();
		// Without a macro file path there is nothing to match, so the element is not library code.
		if (macroFile == null || macroFile.path == null) {
			return false;
		}
		String shortFileName = LintUtils.getFileName(macroFile.path);
		return isOVMFile(shortFileName);
	}

	/**
	 * All classes of the project, including library ones, cached after the first build; elements
	 * that are not RfClass are skipped.
	 */
	public NullProtectedList<RfClass> getAllClasses() {
		if (fAllClasses != null) {
			return fAllClasses;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfClass>();
		}
		RfNamedElement[] allClasses = fRfProject.getAllClasses();
		fAllClasses = new NullProtectedList<RfClass>();
		for (RfNamedElement elm : allClasses) {
			if (elm == null) {
				continue;
			}
			if (!(elm instanceof RfClass)) {
				continue;
			}
			fAllClasses.add((RfClass) elm);
		}
		return fAllClasses;
	}

	/**
	 * Classes not marked by isOVMElement; calculateChildrenOfClass searches this list.
	 */
	public NullProtectedList<RfNamedElement> getAllNonXVMClasses() {
		if (fAllNonXVMClasses != null) {
			return fAllNonXVMClasses;
		}
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}
		RfNamedElement[] allClasses = fRfProject.getAllClasses();
		fAllNonXVMClasses = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : allClasses) {
			// exclude classes coming from the OVM library
			if (isOVMElement(elm)) {
				continue;
			}

			fAllNonXVMClasses.add(elm);
		}
		return fAllNonXVMClasses;
	}

	/**
	 * User classes derived from the library component class, keyed by full name in model order.
	 */
	public Map<String, RfClass> getAllComponents() {
		if (fAllComponents != null) {
			return fAllComponents;
		}

		if (fRfProject == null) {
			return new LinkedHashMap<String, RfClass>();
		}

		fAllComponents = new LinkedHashMap<String, RfClass>();
		RfNamedElement[] allProjectClasses = fRfProject.getAllClasses();

		for (RfNamedElement elm : allProjectClasses) {
			// Null entries and library classes are skipped before the cast to RfClass.
			if (elm == null || isOVMElement(elm)) {
				continue;
			}

			if (!((RfClass) elm).isSubClass(OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_component"), true)) {
				continue;
			}

			// add class to the list
			fAllComponents.put(elm.getFullName(), (RfClass) elm);
		}

		return fAllComponents;
	}

	/**
	 * User classes derived from the library object class but not from the library component class,
	 * keyed by full name.
	 */
	public Map<String, RfClass> getAllObjects() {
		if (fAllObjects != null) {
			return fAllObjects;
		}

		if (fRfProject == null) {
			return new LinkedHashMap<String, RfClass>();
		}

		fAllObjects = new LinkedHashMap<String, RfClass>();
		RfNamedElement[] allProjectClasses = fRfProject.getAllClasses();

		for (RfNamedElement elm : allProjectClasses) {
			// exclude classes coming from the OVM library
			if (elm == null || isOVMElement(elm)) {
				continue;
			}

			// check if it is object
			if (!((RfClass) elm).isSubClass(OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_object"), true)) {
				continue;
			}

			// check if is in the component list
			if (((RfClass) elm).isSubClass(OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_component"), true)) {
				continue;
			}

			// add class to the list
			fAllObjects.put(elm.getFullName(), (RfClass) elm);
		}

		return fAllObjects;
	}

	/**
	 * Keeps library containers too; only predefined ones are dropped.
	 */
	public NullProtectedList<RfNamedElement> getAllFunctionCallContainers() {
		if (fAllFunctionCallContainers != null)
			return fAllFunctionCallContainers;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		RfNamedElement[] allFunctionCallContainers = fRfProject
				.getAllFunctionCallContainers();
		fAllFunctionCallContainers = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : allFunctionCallContainers) {
			if (!elm.isPredefined())
				fAllFunctionCallContainers.add(elm);
		}
		return fAllFunctionCallContainers;
	}

	/**
	 * Returns the non-predefined function call containers that are neither in
	 * an OVM file nor inside an OVM element. The result is cached.
	 * 
	 * @return Set of RfNamedElement
	 */
	public Set<RfNamedElement> getAllNonXVMFunctionCallContainers() {
		// Like getAllFunctionCallContainers, but also drops containers in library files and
		// containers whose closest type container is library code.
		if (fAllNonXVMFunctionCallContainers != null)
			return fAllNonXVMFunctionCallContainers;
		if (fRfProject == null) {
			return new LinkedHashSet<RfNamedElement>();
		}

		RfNamedElement[] allFunctionCallContainers = fRfProject
				.getAllFunctionCallContainers();
		fAllNonXVMFunctionCallContainers = new LinkedHashSet<RfNamedElement>();
		for (RfNamedElement elm : allFunctionCallContainers) {
			if (elm.isPredefined())
				continue;
			if (elm.getFile() != null
					&& isOVMFile(elm.getFile().getName()))
				continue;
			RfNamedElement container = elm.getClosestTypeContainer();
			if (isOVMElement(container))
				continue;
			fAllNonXVMFunctionCallContainers.add(elm);
		}
		return fAllNonXVMFunctionCallContainers;
	}

	/**
	 * There is no project test here; with no project, getAllNonXVMFunctionCallContainers yields an
	 * empty set, and the resulting empty list stays cached until clean.
	 */
	public NullProtectedList<RfNamedElement> getAllAssertsExpects() {
		if (fAllAssertsExpects != null)
			return fAllAssertsExpects;

		fAllAssertsExpects = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : getAllNonXVMFunctionCallContainers()) {
			fAllAssertsExpects.addAll(elm.getAssertsExpectsWithPrefix("",
					2, 1));
		}
		return fAllAssertsExpects;
	}

	public NullProtectedList<RfStruct> getAllStructs() {
		if (fAllStructs != null)
			return fAllStructs;
		if (fRfProject == null) {
			return new NullProtectedList<RfStruct>();
		}

		fAllStructs = new NullProtectedList<RfStruct>();
		// The visitor returns true to keep walking the whole model; union declarations, for which
		// isStruct is false, predefined structs and structs in library files are skipped.
		fRfProject.accept(namedElement -> {
			if (namedElement instanceof RfStruct) {
				RfStruct struct = (RfStruct) namedElement;
				if (!struct.isStruct()
						|| struct.isPredefined())
					return true;
				if (isOVMFile(struct.getFile().getName()))
					return true;
				fAllStructs.add(struct);
			}
			return true;
		});
		return fAllStructs;
	}

	/**
	 * Interfaces of the project minus library ones.
	 */
	public NullProtectedList<RfNamedElement> getAllInterfaces() {
		if (fAllInterfaces != null)
			return fAllInterfaces;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllInterfaces = new NullProtectedList<RfNamedElement>();
		for (RfInterface elm : fRfProject.getAllInterfaces()) {
			if (!isOVMElement(elm))
				fAllInterfaces.add(elm);
		}
		return fAllInterfaces;
	}

	/**
	 * Packages are requested with false and kept unless isOVMElement marks them as library code.
	 */
	public Collection<RfPackage> getAllPackages() {
		if (fAllPackages != null)
			return fAllPackages;

		if (fRfProject == null) {
			return new ArrayList<RfPackage>();
		}

		fAllPackages = new ArrayList<RfPackage>();
		for (RfPackage elm : fRfProject.getAllPackages(false)) {
			if (!isOVMElement(elm))
				fAllPackages.add(elm);
		}

		return fAllPackages;
	}

	/**
	 * The non-library types found here are the components that computeDriverSequencers scans and
	 * the types getAllFunctions reads methods from.
	 */
	public NullProtectedList<RfNamedElement> getAllTypes() {
		if (fAllTypes != null)
			return fAllTypes;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllTypes = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : fRfProject.getAllTypes(false, true)) {
			if (!isOVMElement(elm))
				fAllTypes.add(elm);
		}
		return fAllTypes;
	}

	/**
	 * Null entries from the model are skipped before the library test.
	 */
	public NullProtectedList<RfNamedElement> getAllTypedefs() {
		if (fAllTypedefs != null)
			return fAllTypedefs;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllTypedefs = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : fRfProject.getAllTypedefs(true)) {
			if (elm == null)
				continue;
			if (!isOVMElement(elm))
				fAllTypedefs.add(elm);
		}
		return fAllTypedefs;
	}

	/**
	 * Modules minus library ones; getAllInstances starts from this list.
	 */
	public NullProtectedList<RfNamedElement> getAllModules() {
		if (fAllModules != null)
			return fAllModules;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllModules = new NullProtectedList<RfNamedElement>();
		for (RfModule elm : fRfProject.getAllModules()) {
			if (!isOVMElement(elm))
				fAllModules.add(elm);
		}
		return fAllModules;
	}

	public NullProtectedList<RfNamedElement> getAllConstraints() {
		if (fAllConstraints != null)
			return fAllConstraints;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllConstraints = new NullProtectedList<RfNamedElement>();
		for (RfConstraint elm : fRfProject.getAllConstraints()) {
			if (!isOVMElement(elm))
				fAllConstraints.add(elm);
		}
		return fAllConstraints;
	}

	public NullProtectedList<RfNamedElement> getAllClockingBlocks() {
		if (fAllClockingBlocks != null)
			return fAllClockingBlocks;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllClockingBlocks = new NullProtectedList<RfNamedElement>();
		for (RfClockingBlock elm : fRfProject.getAllClockingBlocks()) {
			if (!isOVMElement(elm))
				fAllClockingBlocks.add(elm);
		}
		return fAllClockingBlocks;
	}

	public NullProtectedList<RfNamedElement> getAllModports() {
		if (fAllModports != null)
			return fAllModports;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllModports = new NullProtectedList<RfNamedElement>();
		for (RfModport elm : fRfProject.getAllModports()) {
			if (!isOVMElement(elm))
				fAllModports.add(elm);
		}
		return fAllModports;
	}

	/**
	 * Instances inside non-library modules and interfaces, collected through
	 * DesignUtils.getInstancesIncludingGenerate, keeping those that are not library code.
	 */
	public NullProtectedList<RfNamedElement> getAllInstances() {
		if (fAllInstances != null)
			return fAllInstances;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllInstances = new NullProtectedList<RfNamedElement>();
		NullProtectedList<RfNamedElement> allModulesAndInterfaces = new NullProtectedList<RfNamedElement>();
		allModulesAndInterfaces.addAll(getAllModules());
		allModulesAndInterfaces.addAll(getAllInterfaces());
		for (RfNamedElement modIntf : allModulesAndInterfaces) {
			// Only design elements can hold instances, so anything else is skipped.
			if (!(modIntf instanceof IRfDesignElement))
				continue;
			Collection<IRfInstanceElement> instances = new ArrayList<>();
			DesignUtils.getInstancesIncludingGenerate(instances, (IRfDesignElement) modIntf, false);
			for (IRfInstanceElement instance : instances) {
				if (!isOVMElement((RfNamedElement) instance))
					fAllInstances.add((RfNamedElement) instance);
			}

		}
		return fAllInstances;
	}

	public NullProtectedList<RfNamedElement> getAllCheckers() {
		if (fAllCheckers != null)
			return fAllCheckers;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllCheckers = new NullProtectedList<RfNamedElement>();
		for (RfChecker elm : fRfProject.getAllCheckers()) {
			if (!isOVMElement(elm))
				fAllCheckers.add(elm);
		}
		return fAllCheckers;
	}

	public NullProtectedList<RfNamedElement> getAllConfigurations() {
		if (fAllConfigurations != null)
			return fAllConfigurations;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllConfigurations = new NullProtectedList<RfNamedElement>();
		for (RfConfiguration elm : fRfProject.getAllConfigurations()) {
			if (!isOVMElement(elm))
				fAllConfigurations.add(elm);
		}
		return fAllConfigurations;
	}

	public NullProtectedList<RfNamedElement> getAllPrimitives() {
		if (fAllPrimitives != null)
			return fAllPrimitives;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllPrimitives = new NullProtectedList<RfNamedElement>();
		for (RfPrimitive elm : fRfProject.getAllPrimitives()) {
			if (!isOVMElement(elm))
				fAllPrimitives.add(elm);
		}
		return fAllPrimitives;
	}

	public NullProtectedList<RfNamedElement> getAllPrograms() {
		if (fAllPrograms != null)
			return fAllPrograms;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllPrograms = new NullProtectedList<RfNamedElement>();
		for (RfProgram elm : fRfProject.getAllPrograms()) {
			if (!isOVMElement(elm))
				fAllPrograms.add(elm);
		}
		return fAllPrograms;
	}

	public NullProtectedList<RfNamedElement> getAllProperties() {
		if (fAllProperties != null)
			return fAllProperties;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllProperties = new NullProtectedList<RfNamedElement>();
		for (RfPropertySequence elm : fRfProject.getAllProperties()) {
			if (!isOVMElement(elm))
				fAllProperties.add(elm);
		}
		return fAllProperties;
	}

	/**
	 * These are assertion sequences from the model, not the class sequences held in fSequences.
	 */
	public NullProtectedList<RfNamedElement> getAllSequences() {
		if (fAllSequences != null)
			return fAllSequences;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllSequences = new NullProtectedList<RfNamedElement>();
		for (RfPropertySequence elm : fRfProject.getAllSequences()) {
			if (!isOVMElement(elm))
				fAllSequences.add(elm);
		}
		return fAllSequences;
	}

	/**
	 * Membership tests on the maps filled by initializeComponents, keyed by full name; the base
	 * class itself is never put in its map, so isEnv(envClass) returns false.
	 */
	public boolean isEnv(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fEnvs.containsKey(rfClass.getFullName());
	}

	public boolean isAgent(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fAgents.containsKey(rfClass.getFullName());
	}

	public boolean isMonitor(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fMonitors.containsKey(rfClass.getFullName());
	}

	public boolean isDriver(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fDrivers.containsKey(rfClass.getFullName());
	}

	/**
	 * The first call after classification computes the driver sequencer map.
	 */
	public boolean isDriverSequencer(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return getDriverSequencers().containsKey(rfClass.getFullName());
	}

	/**
	 * Unlike isSequencer, this also accepts the resolved sequence base class itself.
	 */
	public boolean isSequenceOrTheSequenceBaseClass(RfClass rfClass) {
		if (rfClass == null)
			return false;
		if (!fSequences.containsKey(rfClass.getFullName()) && !rfClass.checkEquals(sequenceClass))
			return false;
		return true;
	}

	public boolean isSequencer(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fSequencers.containsKey(rfClass.getFullName());
	}

	public boolean isSequencerOrTheSequencerBaseClass(RfClass rfClass) {
		if (rfClass == null)
			return false;
		if (!fSequencers.containsKey(rfClass.getFullName()) && !rfClass.checkEquals(sequencerClass))
			return false;
		return true;
	}

	public boolean isSequencerOrTheOVMSequencer(RfClass rfClass) {
		if (rfClass == null)
			return false;
		// Differs from isSequencerOrTheSequencerBaseClass only in the fallback class:
		// fOvmSequencer here, sequencerClass there.
		if ((!fSequencers.containsKey(rfClass.getFullName()) && !rfClass.checkEquals(fOvmSequencer)))
			return false;
		return true;
	}

	/**
	 * Accepts classes in fSequenceItems and any subclass of the library sequence item by name, so
	 * library subclasses also pass, although the map leaves them out.
	 */
	public boolean isSequenceItem(RfClass rfClass) {
		if (rfClass == null)
			return false;
		if (!fSequenceItems.containsKey(rfClass.getFullName()) && !rfClass.isSubClass(
				OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_sequence_item"), true))
			return false;
		return true;
	}

	/**
	 * Returns a HashMap whose keys are the files that include sequence files
	 * and whose values are the paths of the sequence files they include.
	 * 
	 * @return the cached map
	 */
	public HashMap<ParserPath, HashSet<ParserPath>> getAllSequenceListFilesAndImportedSequences() {
		// Needs a bound project and a filled fSequences. For each user sequence, every instance of
		// its file records the including file, skipping __vlog__ top files; if seq_list.sv
		// includes a_seq.sv and b_seq.sv, the map is {seq_list.sv: {a_seq.sv, b_seq.sv}}.
		if (fAllSequenceListFilesAndImportedSequences != null)
			return fAllSequenceListFilesAndImportedSequences;
		fAllSequenceListFilesAndImportedSequences = new HashMap<>();

		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		// cycle through all real (non-predefined) sequences and get the files's
		// parsed path
		for (RfClass sequence : fSequences.values()) {
			if (sequence.isPredefined() || isOVMElement(sequence))
				continue;
			ParserPath parserPath = sequence.getFile().getParserPath();
			// A sequence file may be included from several places, so each instance adds its own
			// including file.
			List<VlogFileInstance> sequenceFile = topFile.getFileInstances(parserPath);
			for (VlogFileInstance vlogFileInstance : sequenceFile) {
				ParserPath includingFile = vlogFileInstance.getIncludingFileInfo().getParserPath();
				File includingFileFile = new File(includingFile.path);
				if (includingFileFile.getName().startsWith("__vlog__")) // skip
																		// __vlog__
																		// files
					continue;
				HashSet<ParserPath> sequences = fAllSequenceListFilesAndImportedSequences.get(includingFile);
				if (sequences == null) {
					sequences = new HashSet<>();
					fAllSequenceListFilesAndImportedSequences.put(includingFile, sequences);
				}
				sequences.add(parserPath);
			}
		}
		return fAllSequenceListFilesAndImportedSequences;

	}

	/**
	 * Cached set of the imported files whose name ends with _seq_list.sv.
	 */
	public HashSet<ParserPath> getAllSequenceListFilesByName() {
		// Selects by file name only, from the existing files that getAllImportedFiles finds.
		if (fAllSequenceListFilesByName != null)
			return fAllSequenceListFilesByName;
		fAllSequenceListFilesByName = new HashSet<>();

		HashSet<ParserPath> allImportedFiles = getAllImportedFiles();
		for (ParserPath importedFile : allImportedFiles) {
			// Null or empty paths are skipped before testing the name.
			if (importedFile == null || importedFile.isEmpty())
				continue;
			if (importedFile.path.endsWith("_seq_list.sv"))
				fAllSequenceListFilesByName.add(importedFile);
		}
		return fAllSequenceListFilesByName;
	}

	/**
	 * Returns the non-XVM classes that are subclasses of the given base class.
	 * The result is cached per base class.
	 */
	public Set<RfClass> getAllXVMSubClasses(RfClass baseClass) {
		// Despite the method name, the children come from the non-library classes; each base class
		// result is cached until clean.
		if (fXVMSubclasses == null)
			fXVMSubclasses = new HashMap<RfClass, Set<RfClass>>();
		Set<RfClass> childClasses = fXVMSubclasses.get(baseClass);
		if (childClasses != null)
			return childClasses;
		childClasses = calculateChildrenOfClass(baseClass);
		fXVMSubclasses.put(baseClass, childClasses);
		return childClasses;
	}

	private Set<RfClass> calculateChildrenOfClass(RfClass baseClass) {
		Set<RfClass> result = new LinkedHashSet<RfClass>();
		for (RfNamedElement element : getAllNonXVMClasses()) {
			if (!(element instanceof RfClass))
				continue;
			RfClass clazz = (RfClass) element;
			// Ancestry is tested on each class's default specialization, so parameterized classes
			// are compared as specializations.
			if (!LintUtils.hasAncestor(clazz.getDefaultSpecialization(null),
					baseClass))
				continue;
			result.add(clazz);
		}
		return result;
	}

	/**
	 * Collects the existing files reachable from the top file instance through
	 * includes. The included instances of __vlog__*.libfile files are also
	 * walked. The result is cached.
	 */
	public HashSet<ParserPath> getAllImportedFiles() {
		// Breadth-first walk over a list that grows while it is read, which is why an index loop
		// is used. A __vlog__*.libfile instance queues its children; any instance whose path
		// exists on disk is recorded and its children are queued too, and the set removes
		// duplicates while keeping discovery order.
		if (fAllImportedFiles != null)
			return fAllImportedFiles;
		fAllImportedFiles = new LinkedHashSet<>();

		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		// Without a top file instance the cached set stays empty.
		if (topFile == null)
			return fAllImportedFiles;
		List<VlogFileInstance> files = new ArrayList<>();
		files.addAll(topFile.getIncludedInstances());
		for (int i = 0; i < files.size(); i++) {
			File file = new File(files.get(i).getParserPath().path);
			String name = files.get(i).getShortFileName();
			if (name.startsWith("__vlog__") && name.endsWith(".libfile"))
				files.addAll(files.get(i).getIncludedInstances());
			if (file.exists()) {
				fAllImportedFiles.add(files.get(i).getParserPath());
				files.addAll(files.get(i).getIncludedInstances());
			}
		}
		return fAllImportedFiles;
	}

	/**
	 * Not cached: the direct children of the root file instance that exist on disk.
	 */
	public HashSet<ParserPath> getAllTopFiles() {
		HashSet<ParserPath> allTopFiles = new LinkedHashSet<>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance rootTopFile = preprocessingTable.getTopFileInstance();
		for (VlogFileInstance vf : rootTopFile.getIncludedInstances()) {
			File file = new File(vf.getParserPath().path);
			if (!file.exists())
				continue;
			allTopFiles.add(vf.getParserPath());
		}
		return allTopFiles;
	}

	/**
	 * Starts from the files included by the top files, so the top files themselves are not listed
	 * unless included again. Each existing file records the class of every semantic scope it
	 * appears in, and libfile instances are descended like in getAllImportedFiles.
	 */
	public HashMap<ParserPath, Set<Class<? extends RfNamedElement>>> getAllIncludedFiles() {
		if (fAllIncludedFiles != null) {
			return fAllIncludedFiles;
		}
		fAllIncludedFiles = new LinkedHashMap<ParserPath, Set<Class<? extends RfNamedElement>>>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		if (topFile == null) {
			return fAllIncludedFiles;
		}
		List<VlogFileInstance> includedfiles = new ArrayList<VlogFileInstance>();
		for (VlogFileInstance tFile : topFile.getIncludedInstances()) {
			includedfiles.addAll(tFile.getIncludedInstances());
		}
		// An index loop, because the list grows while it is walked.
		for (int i = 0; i < includedfiles.size(); i++) {
			VlogFileInstance includedFile = includedfiles.get(i);
			File file = new File(includedFile.getParserPath().path);
			// in case we are processing lib files we should further process the included files inside it
			String name = includedFile.getShortFileName();
			if (name.startsWith("__vlog__") && name.endsWith(".libfile")) {
				includedfiles.addAll(includedFile.getIncludedInstances());
			}
			if (file.exists()) {
				Set<Class<? extends RfNamedElement>> fileScopes = fAllIncludedFiles.get(includedFile.getParserPath());
				if (fileScopes == null) {
					fileScopes = new HashSet<>();
					fAllIncludedFiles.put(includedFile.getParserPath(), fileScopes);
				}
				fileScopes.add(includedFile.getSemanticScope().getClass());
				includedfiles.addAll(includedFile.getIncludedInstances());
			}
		}
		return fAllIncludedFiles;
	}

	// returns all files having includes
	// key - including file
	// value - map associating included file with including line
	public HashMap<ParserPath, HashMap<ParserPath, List<Integer>>> getAllFilesWithIncludes() {
		if (fAllFilesWithIncludes != null) {
			return fAllFilesWithIncludes;
		}
		fAllFilesWithIncludes = new HashMap<ParserPath, HashMap<ParserPath, List<Integer>>>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		if (topFile == null) {
			return fAllFilesWithIncludes;
		}
		addFilesWithIncludes(topFile);
		return fAllFilesWithIncludes;
	}

	/**
	 * Recursion depth equals the include nesting depth; children are handled before the file's own
	 * include edge is recorded.
	 */
	private void addFilesWithIncludes(VlogFileInstance root) {
		if (fAllFilesWithIncludes == null) {
			return;
		}
		List<VlogFileInstance> files = root.getIncludedInstances();
		if (files != null && !files.isEmpty()) {
			for (VlogFileInstance file : files) {
				addFilesWithIncludes(file);
			}
		}
		// Files with no including scope or instance are roots and add no edge.
		VlogIncludingScope includingScope = root.getIncludingScope();
		if (includingScope == null) {
			return;
		}
		VlogFileInstance includingInstance = includingScope.getIncludingInstance();
		if (includingInstance == null) {
			return;
		}

		HashMap<ParserPath, List<Integer>> entry = fAllFilesWithIncludes.get(includingInstance.getParserPath());
		if (entry == null) {
			entry = new HashMap<ParserPath, List<Integer>>();
			entry.put(root.getParserPath(), new ArrayList<Integer>(
					Arrays.asList(new Integer[] { includingScope.getIncludingLine() })));
			fAllFilesWithIncludes.put(includingInstance.getParserPath(), entry);
		} else {
			// A repeated include of the same file from the same including file appends one more
			// line number.
			List<Integer> lines = entry.get(root.getParserPath());
			if (lines == null) {
				entry.put(root.getParserPath(), new ArrayList<Integer>(
						Arrays.asList(new Integer[] { includingScope.getIncludingLine() })));
			} else {
				lines.add(includingScope.getIncludingLine());
			}
		}
	}

	/**
	 * Post-order list of file paths: if top includes a and a includes b, the result is [b, a,
	 * top].
	 */
	public List<ParserPath> getAllFilesInOrder() {
		if (fAllFilesInIncludeOrder != null) {
			return fAllFilesInIncludeOrder;
		}
		fAllFilesInIncludeOrder = new ArrayList<>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		if (topFile == null) {
			return fAllFilesInIncludeOrder;
		}
		addFilesInBottomUpOrder(topFile);
		return fAllFilesInIncludeOrder;
	}

	private void addFilesInBottomUpOrder(VlogFileInstance root) {
		if (fAllFilesInIncludeOrder == null) {
			return;
		}
		List<VlogFileInstance> files = root.getIncludedInstances();
		if (files != null && !files.isEmpty()) {
			for (VlogFileInstance file : files) {
				addFilesInBottomUpOrder(file);
			}
		}
		// Instances with no parser path are left out of the list.
		if (root.getParserPath() != null) {
			fAllFilesInIncludeOrder.add(root.getParserPath());
		}
	}

	/**
	 * Character-level issues cached per parser configuration and collected over the imported
	 * files. On an IOException the failure is recorded for the check, the whole cache is replaced
	 * by an empty map and null is returned.
	 */
	private Map<ParserPath, List<SVTBIssues>> getAllSVTBCharIssues(SVTBCharParser.Config config,
			OVMComplianceCheck check) {
		Map<ParserPath, List<SVTBIssues>> allSVTBCharIssuers = fAllSVTBCharIssues.get(config);
		if (allSVTBCharIssuers != null) {
			return allSVTBCharIssuers;
		}
		HashSet<ParserPath> fileNames = getAllImportedFiles();
		try {
			allSVTBCharIssuers = SVTBCharParser.collectIssues(this, fileNames, config, check);
			fAllSVTBCharIssues.put(config, allSVTBCharIssuers);
		} catch (IOException e) {
			notifyCheckException(check, e);
			DVTLogger.INSTANCE.logError(e);
			fAllSVTBCharIssues = new HashMap<>();
		}
		return allSVTBCharIssuers;
	}

	/**
	 * Filters the cached character issues of one configuration, optionally keeping library files.
	 */
	public Map<ParserPath, List<SVTBIssues>> getSVTBCharIssuesWithKind(SVTBCharParser.Config config, int kind,
			boolean withXVM, OVMComplianceCheck check) {
		return filterSVTBIssuesByKind(getAllSVTBCharIssues(config, check), kind, withXVM, (int[]) null);
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBCharIssuesWithKind(SVTBCharParser.Config config, int kind,
			OVMComplianceCheck check) {
		return filterSVTBIssuesByKind(getAllSVTBCharIssues(config, check), kind, (int[]) null);
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBIssuesWithKind(int kind, boolean withXVM) {
		return getSVTBIssuesWithKind(kind, withXVM, (int[]) null);
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBIssuesWithKind(int kind) {
		return getSVTBIssuesWithKind(kind, false, (int[]) null);
	}

	/**
	 * Reads the preprocessing table's issue map and filters a shallow copy of it.
	 */
	public Map<ParserPath, List<SVTBIssues>> getSVTBIssuesWithKind(int kind, boolean withXVM, int... carrys) {
		Map<ParserPath, List<SVTBIssues>> svtbIssues = getRfProject().getPreprocessingTable().getSVTBIssuesMap();
		Map<ParserPath, List<SVTBIssues>> workingCopy = new HashMap<>(svtbIssues);
		return filterSVTBIssuesByKind(workingCopy, kind, withXVM, carrys);
	}

	/**
	 * Filters with library files left out.
	 */
	public Map<ParserPath, List<SVTBIssues>> filterSVTBIssuesByKind(Map<ParserPath, List<SVTBIssues>> allSVTBIssues,
			int kind, int... carrys) {
		return filterSVTBIssuesByKind(allSVTBIssues, kind, false, carrys);
	}

	/**
	 * Keeps the issues of one kind, dropping files that match the library file pattern unless
	 * withXVM is set. When carry values are given, an issue must also have one of them: with kind
	 * 3 and carrys {1, 2}, issue (3, 2) stays and (3, 5) and (4, 1) go. Files with no kept issue
	 * are absent from the result.
	 */
	private Map<ParserPath, List<SVTBIssues>> filterSVTBIssuesByKind(Map<ParserPath, List<SVTBIssues>> allSVTBIssues,
			int kind, boolean withXVM, int... carrys) {
		Map<ParserPath, List<SVTBIssues>> candidates = new HashMap<>();
		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : allSVTBIssues.entrySet()) {
			ParserPath file = entry.getKey();
			String shortFileName = LintUtils.getFileName(file.path);
			if (!withXVM && isOVMFile(shortFileName)) {
				continue;
			}
			List<SVTBIssues> issues = entry.getValue();
			List<SVTBIssues> list;
			for (SVTBIssues issue : issues) {
				if (issue.getKind() != kind) {
					continue;
				}
				// A null or empty carry list accepts every issue of the kind.
				boolean isValid = (carrys == null || carrys.length == 0);
				if (!isValid) {
					if (carrys != null) {
						for (int carry : carrys) {
							isValid |= (issue.getCarry() == carry);
						}
					}
				}
				if (isValid) {
					list = candidates.get(file);
					if (list == null) {
						list = new ArrayList<SVTBIssues>();
						candidates.put(file, list);
					}
					list.add(issue);
				}
			}
		}
		return candidates;
	}

	public RfProject getRfProject() {
		return fRfProject;
	}

	/**
	 * Linear search that returns the first category with the name, or null.
	 */
	public OVMComplianceCategory getCategory(String name) {
		if (name == null) {
			return null;
		}
		for (OVMComplianceCategory categ : fComplianceCategories) {
			if (name.equals(categ.getName())) {
				return categ;
			}
		}
		return null;
	}

	public ArrayList<OVMComplianceCategory> getComplianceCategories() {
		return fComplianceCategories;
	}

	// parameter target can be an OVMComplianceCheck, an OVMComplianceCategory, a list of checks
	// or a set of modified files
	public void build(IProgressMonitor monitor, boolean onlyFailed, Object target) {
		build(monitor, onlyFailed, target, true, false);
	}

	/**
	 * Runs checks for a chosen target. With no target and no only-failed flag the call goes to the
	 * full performChecks path; otherwise this method handles one check, one category, a check list
	 * or a set of modified files.
	 */
	public void build(IProgressMonitor monitor, boolean onlyFailed, Object target, boolean printLintSummary,
			boolean printAutofixSummary) {
		// Both callers of the full path pass doAutofixing as false here.
		if (onlyFailed == false && target == null) {
			build(monitor, false, printLintSummary, printAutofixSummary, null);
			return;
		}
		// Outside build configurations the monitor is wrapped so that notifyCheckAlive can tick
		// it.
		fProgressMonitor = isStartedFromBuildConfig() ? monitor : new LintingProgressAndAliveMonitor(monitor);

		initializeComponents();

		ArrayList<OVMComplianceCheck> checks = null;
		ArrayList<OVMComplianceCheck> failedChecks = new ArrayList<>();
		Set<ParserPath> modifiedFiles = null;

		// Target dispatch: a check runs alone, a category runs its checks, an ArrayList is used as
		// the check list, and a HashSet is taken as the modified files with all checks; any other
		// type leaves the list empty.
		if (target == null) {
			checks = fChecks;
		} else {
			checks = new ArrayList<OVMComplianceCheck>();
			if (target instanceof OVMComplianceCheck) {
				checks.add((OVMComplianceCheck) target);
			} else if (target instanceof OVMComplianceCategory) {
				checks.addAll(((OVMComplianceCategory) target).getChecks());
			} else if (target instanceof ArrayList) {
				checks = (ArrayList<OVMComplianceCheck>) target;
			} else if (target instanceof HashSet) {
				checks = fChecks;
				modifiedFiles = (Set<ParserPath>) target;
			}
		}

		// start the memory monitor
		MemoryMonitor.getInstance().startMonitoring(MemoryMonitoringType.LINT,
				fProject == null ? null : fProject.getName());
		fLintRunTime = 0L;

		// calculate the max allowed session time
		int timeout = fConfiguration.getSessionTimeoutValue();
		if (timeout == 0) {
			timeout = getRulesetConfiguration().getMaxLineLength();
		}
		fSessionEndTime = System.currentTimeMillis() + timeout * 1000;

		// Incremental linting
		// create a pre-waiver based on the modifiedFiles
		// add the prewaiver to the list of waivers
		PreWaiver modifiedFilesPrewaiver = null;
		// The pre-waiver limits hits to the modified files; it is removed again after the loop.
		if (modifiedFiles != null) {
			modifiedFilesPrewaiver = fProjectWaivers.createPrewaiverForFiles(modifiedFiles, checks);
		}

		// The project counts as restored when no full build is pending for it.
		boolean projectWasRestored = !VerissimoAfterCompilationLauncher.getInstance().isFullBuildPending(fProject);
		// Only build-configuration runs with modified files are incremental.
		boolean isIncrementalLinting = isStartedFromBuildConfig() && modifiedFiles != null;

		for (OVMComplianceCheck check : checks) {
			boolean ignoreCheck = false;
			// skip custom and manual checks for incremental linting
			if (isIncrementalLinting) {
				// Custom and manual checks are bypassed in incremental runs.
				if ((check instanceof CustomRuleWrapper) || (check instanceof OVMComplianceManualCheck)) {
					ignoreCheck = true;
				}

				// A check that cannot run incrementally is also bypassed when the project was
				// restored instead of fully built.
				if (projectWasRestored && !check.supportsIncrementalRun()) {
					ignoreCheck = true;
				}
			}

			if (ignoreCheck) {
				String message = "Bypassing " + check.getName();
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						message + LintUtils.formatElapsed(0L, message.length(), isInBatchMode()), false);
				continue;
			}

			String message = "Running " + check.getName();

			// The waiver decision is handed to the check before it runs.
			Boolean isDisabled = fProjectWaivers.isDisabled(check);
			check.setDisabledOverride(isDisabled);

			// In only-failed mode, checks whose status is not ERROR only get their waivers
			// reapplied and keep their previous hits.
			if (onlyFailed) {
				CheckStatus status = OVMComplianceChecksUtil.computeStatus(check);
				if (status != CheckStatus.ERROR) {
					check.applyWaivers();

					continue;
				}
			}
			// On cancel, partial totals and the per-rule output are printed, the memory monitor is
			// stopped and the method returns before any report is generated.
			if (fProgressMonitor.isCanceled()) {
				DVTBuildConsoleRegistry.getConsole(getProject())
						.printSection("Total linting time [" + fLintRunTime + "ms]");
				if (printAutofixSummary && fLastAutofixResult != null) {
					DVTBuildConsoleRegistry.getConsole(getProject())
							.printSection("Total fixing time for " + fLastAutofixResult.getCheck().getName() + " ["
									+ fLastAutofixResult.getCheck().getFixingTime() + "ms]");
				}
				if (!isInBatchMode()) {
					for (Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
						DVTBuildConsoleRegistry.getConsole(getProject())
								.print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
						DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
					}
				}
				DVTBuildConsoleRegistry.getConsole(getProject()).print("*** Error: Lint has been canceled");
				setReapplyOrRerun(false);

				// stop the memory monitor
				MemoryMonitor.getInstance().stopMonitoring();

				return;
			}
			fProgressMonitor.subTask(check.getName());
			fProgressMonitor.setTaskName(check.getName());
			// Any Throwable is caught so one failing check does not stop the rest; non-Exception
			// throwables are wrapped, and only checks that finished without throwing reach the
			// summary list.
			try {
				check.run(modifiedFiles);
				failedChecks.add(check);
			} catch (Throwable e) {
				notifyCheckException(check, e instanceof Exception ? (Exception) e : new Exception(e));
				DVTLogger.INSTANCE.logError(e);
			}
			
			// The check is no longer dirty once it has run, even when it failed.
			removeDirty(check.getName());		
			ProgressPrinter.INSTANCE.printProgress(getProject(),
					message + LintUtils.formatElapsed(check.getElapsedTime(), message.length(), isInBatchMode()),
					false);
			// Summed per check, so the total excludes time spent between checks.
			fLintRunTime += check.getElapsedTime();
			fProgressMonitor.worked(1);
		}

		// remove the modified files pre-waiver used for incremental linting
		fProjectWaivers.removeWaiver(modifiedFilesPrewaiver);

		// add runtime errors to checks
		for (Map.Entry<IOVMComplianceCheck, Exception> entry : fCheckExceptions.entrySet()) {
			// Recorded failures go to the checks only after the loop; the map is emptied only by
			// clean, so exceptions from earlier runs of the session are handed over again.
			entry.getKey().handleException(entry.getValue());
		}

		DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total linting time [" + fLintRunTime + "ms]");
		if (printAutofixSummary && fLastAutofixResult != null) {
			DVTBuildConsoleRegistry.getConsole(getProject())
					.printSection("Total fixing time for " + fLastAutofixResult.getCheck().getName() + " ["
							+ fLastAutofixResult.getCheck().getFixingTime() + "ms]");
		}
		if (!isInBatchMode()) {
			for (Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
				DVTBuildConsoleRegistry.getConsole(getProject())
						.print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
				DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
			}
		}
		// Compare mode switches to the changes view after a first run, unless the GUI report was
		// forced to the simple form.
		if (fReapplyOrRerun == false) {
			// CV mode support
			if (isCompare() && !isInChangesMode()) {
				switchModes();
			}
		}
		// The report expects a Labels annotation, so an empty one is added when none exists.
		if (getRulesetConfiguration().getAnnotations() == null) {
			getRulesetConfiguration().setAnnotations(new AnnotationManager());
		}
		if (!getRulesetConfiguration().getAnnotations().getAnnotations().stream()
				.anyMatch(x -> x.getType().equals(AnnotationType.LABEL))) {
			getRulesetConfiguration().getAnnotations().addAnnotation("Labels", AnnotationType.LABEL,
					AnnotationLocation.from(""), null);
		}
		// Results now come from a run, not from an import.
		fJustImported = false;
		ReportManager.generateReport(fProgressMonitor, OVMProject.this);
		fProgressMonitor.done();

		boolean shouldPrintDriverSequencerWarningMessage = false;
		StringBuilder sb = new StringBuilder();
		// Checks are scanned for the deprecation notices printed after the report.
		for (OVMComplianceCheck check : fChecks) {
			shouldPrintDriverSequencerWarningMessage |= check.shouldPrintWarningMessage();
			if (check.getIncludeWaiver() != null || check.getExcludeWaiver() != null) {
				sb.append(check.getName()).append(", ");
			}
		}
		
		// Trims the trailing ", " before listing the checks that still use pre-waivers.
		if (!sb.isEmpty()) {
			sb.setLength(sb.length() - 2);
			DVTBuildConsoleRegistry.getConsole(getProject()).print(
					MessageFormat.format("*** Warning: {0}", DEPRECATED_PREWAIVER_MESSAGE + sb.toString()));
		}
		
		if (shouldPrintDriverSequencerWarningMessage) {
			ProgressPrinter.INSTANCE.printProgressRaw(getProject(), MessageFormat.format("*** Warning: {0}",
					"The support for driver sequencers for the following rules is deprecated "
							+ "and it will be removed at the next major release: XVM.2.5.2, ARSAa, ARSAb, XVM11 and SQSD.\n"));
		}

		// Waivers naming rules that are not in the ruleset produce console warnings.
		List<PostWaiver> postWaivers = fProjectWaivers.getPostWaivers();
		logInexistentRuleWarnings(postWaivers);

		List<PreWaiver> preWaivers = fProjectWaivers.getPreWaivers();
		logInexistentRuleWarnings(preWaivers);

		// filter the hits against the configured baseline report
		if (isStartedFromBuildConfig()) {
			HTML5ReportMergerCommon.applyBaseline(this, fConfiguration.getBaselineReportLocation());
		}
		
		// The summary covers only the checks that ran without throwing.
		if (printLintSummary) {
			ProgressPrinter.INSTANCE.printProgress(getProject(),
					createLinterSummary(failedChecks, printAutofixSummary), true);
		}

		// reset the flag after linting
		setReapplyOrRerun(false);

		// stop the memory monitor
		MemoryMonitor.getInstance().stopMonitoring();
	}

	/**
	 * Full run without autofixing or modified files.
	 */
	public void build(IProgressMonitor monitor, boolean printLintSummary) {
		build(monitor, false, printLintSummary, false,null);
	}
	
	/**
	 * Full run limited to the given modified files, without autofixing.
	 */
	public void build(IProgressMonitor monitor, boolean printLintSummary, Set<ParserPath> modifiedFiles) {
			build(monitor,false, printLintSummary, false, modifiedFiles);
	}
	
	/**
	 * Full run through performChecks, then, for build-configuration runs only, filtering of hits
	 * against the baseline report.
	 */
	public void build(IProgressMonitor monitor, boolean doAutofixing, boolean printLintSummary, boolean printAutofixSummary,
			Set<ParserPath> modifiedFiles) {
		
		fProgressMonitor = isStartedFromBuildConfig() ? monitor : new LintingProgressAndAliveMonitor(monitor);
		
		// A cancel during classification is swallowed, and the checks still run on whatever maps
		// were filled.
		try {
			initializeComponents();
		} catch(BuildCancelException e) {
			// the checks are still performed after a canceled initialization
		}
		performChecks(doAutofixing, printLintSummary, printAutofixSummary, modifiedFiles);
		// When the lint was not started from a build configuration, no filtering against the
		// baseline happens.
		if(!isStartedFromBuildConfig()) {
			
			return;
			
		}
		/*after reports are created, filter the hits by comparing them with the baseline report*/
		HTML5ReportMergerCommon.applyBaseline(this, fConfiguration.getBaselineReportLocation());
		
	}
	
	/**
	 * Returns the first loaded check with the name, or null for a null or unknown name.
	 */
	public OVMComplianceCheck getCheck(String name) {
		
		if(name == null) {
			
			return null;
			
		}
		
		for(OVMComplianceCheck check : fChecks) {
			
			if(name.equals(check.getName())) {
				
				return check;
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * The flag is read once by the next performChecks.
	 */
	public void setStopBeforeInitialization(Boolean stop){
		isCanceledBeforeInitialization = stop;
		
	}
	
	/**
	 * Runs every loaded check in order. It prepares waivers, timeouts, profilers and an optional
	 * baseline, runs and optionally autofixes each check, then prints totals and warnings,
	 * generates the report and prints the summary. A cancel returns early without a report.
	 */
	public void performChecks(boolean doAutofixing, boolean printLintSummary, boolean printAutofixSummary,
			Set<ParserPath> modifiedFiles) {
		
		boolean generateReport = false;
		// Waiver overrides are set for all checks before any runs.
		for(OVMComplianceCheck check : fChecks) {
			
			Boolean isDisabled = fProjectWaivers.isDisabled(check);
			check.setDisabledOverride(isDisabled);
			
		}
		// A cancel requested before initialization cancels the monitor now, so the loop returns at
		// the first check; the flag is consumed.
		if(isCanceledBeforeInitialization) {
			fProgressMonitor.setCanceled(true);
			isCanceledBeforeInitialization = false;
			
		}
		MemoryMonitor.getInstance().startMonitoring(MemoryMonitoringType.LINT, (fProject == null ? null : fProject.getName()));
		fLintRunTime = 0;
		fFixingTime = 0;
		// Same session deadline rule as in build: seconds times 1000 added to now, with 0 falling
		// back to the ruleset value.
		int timeout = fConfiguration.getSessionTimeoutValue();
		if(timeout == 0) {
			timeout = getRulesetConfiguration().getMaxLineLength();
			
		}
		fSessionEndTime = System.currentTimeMillis() + timeout * 1000;
		boolean inBatchMode = isInBatchMode();
		boolean isInLSMode = DVTStartupConstants.isLSRunning.get();
		// The start banner is printed only on a first run, and only outside batch mode or when the
		// language server is running.
		if(!fReapplyOrRerun && (!inBatchMode || isInLSMode)) {
			if(getConfiguration().getRulesetKind().isPredefined()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).printStartSection("Starting linting using predefined ruleset "
						+ getConfiguration().getRulesetKind().toString());
				
			} else {
				// A custom ruleset with no file prints an empty path.
				String path = getConfiguration().getRulesetFile() == null ? "" : getConfiguration().getRulesetFile().getPath();
				DVTBuildConsoleRegistry.getConsole(getProject()).printStartSection("Starting linting using custom ruleset " + path);
				
			}
			File waiversFile = getConfiguration().getWaiversFile();
			// The waivers line is printed only when the file exists.
			if(waiversFile != null && waiversFile.exists()) {
				
				DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Starting linting using waivers " + waiversFile.getPath());
				
			}
			
		}
		PreWaiver modifiedFilesPrewaiver = null;
		if(modifiedFiles != null) {
			modifiedFilesPrewaiver = fProjectWaivers.createPrewaiverForFiles(modifiedFiles, fChecks);
			
		}
		
		boolean projectWasRestored = !VerissimoAfterCompilationLauncher.getInstance().isFullBuildPending(fProject);
		boolean isIncrementalLinting = isStartedFromBuildConfig() && modifiedFiles != null;
		
		// The thread dump collector starts when any check has a line range; each such check later
		// resumes and pauses it around its own run.
		if(fChecks.stream().filter(check -> check.hasLineRange()).findAny().isPresent()) {
			DVTThreadDumpCollector.with().setPrefix("verissimo").setSubDirectory("verissimo").start2();
			
		}
		
		// Heap histograms are collected only when some check asks for them.
		boolean shouldCollectHistograms = fChecks.stream().filter(check -> check.isHistogramDumpActivated()).findAny().isPresent();
		if(shouldCollectHistograms) {
			DVTHeapHistogramCollector.getInstance().start("verissimo", true);
			
		}
		
		// read the baseline report, if one is configured
		RReport baselineReport = null;
		// A baseline that cannot be read is reported, and the run goes on without one.
		if(fConfiguration.getBaselineReportLocation() != null && !fConfiguration.getBaselineReportLocation().isEmpty()) {
			try {
				baselineReport = VerissimoReportReader.readReport(fConfiguration.getBaselineReportLocation());
			} catch(Exception e) {
				DVTBuildConsoleRegistry.getConsole(getProject()).print(MessageFormat.format("*** Error: {0}",
						"Could not read baseline report."));
				DVTLogger.INSTANCE.logError("ERROR: Could not read baseline report. " + e.getMessage() + "\n");
				
			}
			
		}
		
		// Per rule name, the baseline's non-disabled hits; putIfAbsent keeps the first check of a
		// name. Every hit, disabled ones included, is linked to its code.
		Map<String, Set<RHit>> baselineChecksToHits = new HashMap<>();
		PathMapper.Result mappingResult = null;
		if(baselineReport != null) {
			List<RCheck> baselineChecks = baselineReport.getChecks();
			for(RCheck baselineCheck : baselineChecks) {
				String baselineCheckName = baselineCheck.getRuleName();
				baselineChecksToHits.putIfAbsent(baselineCheckName, baselineCheck.getHits().stream().filter(hit ->
				hit.getCheckStatus() != CheckStatus.DISABLED).collect(Collectors.toSet()));
				for(RHit baselineHit : baselineCheck.getHits()) {
					HTML5ReportMerger.linkHitCode(baselineHit, baselineReport);
					
				}
				
			}
			
			// When the baseline has the "none" tag, a pseudo path "none" is added on both sides so
			// hits without a file map to each other.
			List<String> noneFile = Arrays.asList(new String[] {
			"none" });
			boolean includeNone = baselineReport.getTags().contains("none");
			Set<String> baselineFiles = baselineReport.getHashKeys();
			Set<String> currentFiles = getAllImportedFiles().stream().map(p -> p.path).collect(Collectors.toSet());
			mappingResult = PathMapper.mapPaths(includeNone ? Stream.concat(baselineFiles.stream(), noneFile.stream()).collect(Collectors.toList())
					: baselineFiles, (includeNone ? Stream.concat(currentFiles.stream(),
							noneFile.stream()).collect(Collectors.toList()) : currentFiles), null);
			
		}
		// The differ exists only when paths were mapped; unchangedFiles is null when the baseline
		// report has a source folder.
		VerissimoDiffer differ = (mappingResult != null ? new VerissimoDiffer(mappingResult, true) : null);
		Set<String> unchangedFiles = HTML5ReportMerger.hasSourceFolder(baselineReport) ? null
				: HTML5ReportMerger.matchingPaths(this, baselineReport, differ);
		
		// File contents are cached across checks while baseline hits are filtered.
		Map<String, List<String>> currentFileContentsMap = new HashMap<>();
		Map<String, List<String>> baselineFileContentsMap = new HashMap<>();
		
		for(OVMComplianceCheck check : fChecks) {
			
			// On cancel the totals and per-rule output are printed, the thread dump collector and
			// memory monitor are stopped, and the method returns before report generation.
			if(fProgressMonitor.isCanceled()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total linting time [" + fLintRunTime + "ms]");
				if(doAutofixing) {
					DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total fixing time [" + fFixingTime + "ms]");
					
				}
				if(printAutofixSummary && fLastAutofixResult != null) {
					DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total fixing time for "
							+ fLastAutofixResult.getCheck().getName() + " [" + fLastAutofixResult.getCheck().getFixingTime() + "ms]");
					
				}
				
				if(!inBatchMode) {
					for(Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
						
						DVTBuildConsoleRegistry.getConsole(getProject()).print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
						DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
						
					}
					
				}
				
				DVTBuildConsoleRegistry.getConsole(getProject()).print("*** Error: Lint has been canceled");
				
				setReapplyOrRerun(false);
				
				String path = DVTThreadDumpCollector.stop();
				if(!path.isEmpty()) {
					DVTBuildConsoleRegistry.getConsole(getProject()).printSection(
							"Thread dump generated at: " + path);
					
				}
				
				MemoryMonitor.getInstance().stopMonitoring();
				return;
				
			}
			fProgressMonitor.subTask(check.getName());
			
			String message = "Running " + check.getName();
			fProgressMonitor.setTaskName(message);
			// Incremental runs bypass the same checks as in build: custom and manual checks, and
			// checks that cannot run incrementally on a restored project.
			boolean ignoreCheck = false;
			if(isIncrementalLinting) {
				if(check instanceof CustomRuleWrapper || check instanceof OVMComplianceManualCheck) {
					ignoreCheck = true;
					
				}
				if(projectWasRestored && !check.supportsIncrementalRun()) {
					// the project was not fully built and the check cannot run after an incremental build
					ignoreCheck = true;
					
				}
				
			}
			// generateReport stays false here, so the progress lines are printed with false as the
			// last argument.
			if(ignoreCheck) {
				message = "Bypassing " + check.getName();
				if(inBatchMode) {
					ProgressPrinter.INSTANCE.printProgress(getProject(), message, generateReport);
					
				}
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						LintUtils.formatElapsed(check.getElapsedTime(), message.length(), inBatchMode), generateReport);
				continue;
				
			}
			if(inBatchMode) {
				ProgressPrinter.INSTANCE.printProgress(getProject(), message, generateReport);
				
			}
			try {
				// The range start is used as the dump period and the range end as the delay, both
				// in milliseconds.
				if(check.hasLineRange()) {
					String event = "Start profiling: " + check.getName() + " Interval: " + check.getRangeStart() + "MS" + " Delay: "
							+ check.getRangeEnd() + "MS";
					DVTThreadDumpCollector.with().setPeriodMs(check.getRangeStart())
					.setDelayMs(check.getRangeEnd()).setResumeMessage(event).resume2();
					
				}
				
				Thread monitorThread = null;
				// A sample is taken at start, and a helper thread waits on the memory monitor's
				// state lock until the state changes, then takes a warning sample; after the run
				// it is interrupted if still waiting and a finish sample is taken.
				if(check.isHistogramDumpActivated()) {
					DVTHeapHistogramCollector.getInstance().collectLabeledSample(check.getName() + "_ at _START");
					
					monitorThread = new Thread(() -> {
						
						try {
							MemoryMonitorState initialState = MemoryMonitor.getInstance().getState();
							synchronized(MemoryMonitor.getInstance().getStateLock()) {
								
								while(MemoryMonitor.getInstance().getState() == initialState) {
									
									MemoryMonitor.getInstance().getStateLock().wait();
									
								}
								
								DVTHeapHistogramCollector.getInstance().collectLabeledSample(check.getName() + "_ at _WARNING");
								
							}
							
						} catch(InterruptedException e1) {
							
						}
						
					});
					
					monitorThread.start();
					
				}
				// The flag is written back, so a run without autofixing leaves auto-correction off
				// for this check afterwards.
				check.setAutoCorrectEnabled(check.isAutoCorrectEnabled() && doAutofixing);
				
				check.run(modifiedFiles);
				
				if((check.isHistogramDumpActivated()) && (monitorThread != null && monitorThread.isAlive())) {
					monitorThread.interrupt();
					DVTHeapHistogramCollector.getInstance().collectLabeledSample(check.getName() + "_ at _FINISH");
					
				}
				
				// Reports the check's hit count to the memory monitor.
				MemoryMonitor.getInstance().addAllocation(check.getHitCount(), 100);
				
				// Profiling pauses after each profiled check so the next check gets its own
				// interval.
				if(check.hasLineRange()) {
					DVTThreadDumpCollector.pause(check.getName());
					
				}
				
			} catch(Throwable e) {
				notifyCheckException(check, e instanceof Exception ? (Exception) e : new Exception(e));
				// In test mode a blank line separates the batch output from the logged error.
				if(TestHelper.isTestMode() && inBatchMode) {
					DVTLogger.INSTANCE.logError(System.lineSeparator());
					
				}
				DVTLogger.INSTANCE.logError(e);
			}
			removeDirty(check.getName());
			
			// In batch mode the name was printed before the run, so only the elapsed time follows.
			if(inBatchMode) {
				
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						LintUtils.formatElapsed(check.getElapsedTime(), message.length(), inBatchMode), generateReport);
				
			} else {
				
				ProgressPrinter.INSTANCE.printProgress(getProject(),
						message + LintUtils.formatElapsed(check.getElapsedTime(), message.length(), inBatchMode), generateReport);
				
			}
			
			fLintRunTime += check.getElapsedTime();
			fProgressMonitor.worked(1);
			// Autofixing happens only in batch mode, when it was requested and the check both
			// supports and enables it.
			if(inBatchMode && doAutofixing && check.supportsAutofix() && check.isAutoCorrectEnabled()) {
				
				// With a baseline, only hits that filterHits keeps are fixed; a null result from
				// it means the whole check is fixed.
				if(baselineReport != null && !baselineChecksToHits.isEmpty()) {
					Set<RHit> baselineHits = baselineChecksToHits.get(check.getName());
					List<OVMComplianceCheckHit> hitsToFix = HTML5ReportMerger.filterHits(check.getVisibleHits(),
							baselineHits, baselineReport, currentFileContentsMap, baselineFileContentsMap, differ, unchangedFiles);
					if(hitsToFix != null) {
						VerissimoAutofixManager.getInstance()
						.fixHits(check, hitsToFix, inBatchMode, this);
						
					} else {
						VerissimoAutofixManager.getInstance()
						.fixCheck(check, inBatchMode, this);
						
					}
					
				} else {
					VerissimoAutofixManager.getInstance()
					.fixCheck(check, inBatchMode, this);
					
				}
				
				fFixingTime += check.getFixingTime();
				
			}
			
		}
		
		// Removing a null pre-waiver is expected when the run had no modified files.
		fProjectWaivers.removeWaiver(modifiedFilesPrewaiver);
		
		for(Map.Entry<IOVMComplianceCheck, Exception> entry : fCheckExceptions.entrySet()) {
			entry.getKey().handleException(entry.getValue());
			
		}
		
		// Outside batch mode, or in language-server mode, totals go to console sections; in batch
		// mode they are printed as progress lines.
		if(!inBatchMode || isInLSMode) {
			
			DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total linting time [" + fLintRunTime + "ms]");
			if(printAutofixSummary && fLastAutofixResult != null) {
				DVTBuildConsoleRegistry.getConsole(getProject()).printSection("Total fixing time for "
						+ fLastAutofixResult.getCheck().getName() + " [" + fLastAutofixResult.getCheck().getFixingTime() + "ms]");
				
			}
			
			for(Map.Entry<String, StringBuilder> entry : getPrintMessageByRule().entrySet()) {
				
				DVTBuildConsoleRegistry.getConsole(getProject()).print("*** LINT CONSOLE OUTPUT " + entry.getKey() + " ***");
				DVTBuildConsoleRegistry.getConsole(getProject()).print(entry.getValue().toString());
				
			}
			
		} else {
			
			ProgressPrinter.INSTANCE
			.printProgress(getProject(), "Total linting time" + LintUtils.formatElapsed(fLintRunTime,
					"Total linting time".length(), inBatchMode), generateReport);
			if(doAutofixing) {
				ProgressPrinter.INSTANCE.printProgress(getProject(), "Total fixing time" +
						LintUtils.formatElapsed(fFixingTime, "Total fixing time".length(), inBatchMode), generateReport);
				
			}
			
		}
		
		boolean shouldPrintDriverSequencerWarningMessage = false;
		boolean shouldPrintDeprecatedRuleMessage = false;
		StringBuilder sb = new StringBuilder();
		for(OVMComplianceCheck check : fChecks) {
			
			shouldPrintDriverSequencerWarningMessage |= check.shouldPrintWarningMessage();
			// Any deprecated check triggers the single deprecation notice below.
			shouldPrintDeprecatedRuleMessage |= check.isCheckDeprecated();
			
			if(check.getIncludeWaiver() != null || check.getExcludeWaiver() != null) {
				
				sb.append(check.getName()).append(", ");
				
			}
			
		}
		if(!sb.isEmpty()) {
			
			sb.setLength(sb.length() - 2);
			DVTBuildConsoleRegistry.getConsole(getProject()).print(
					MessageFormat.format("*** Warning: {0}", DEPRECATED_PREWAIVER_MESSAGE + sb.toString()));
			
		}
		if(shouldPrintDriverSequencerWarningMessage) {
			
			ProgressPrinter.INSTANCE.printProgressRaw(getProject(), MessageFormat.format("*** Warning: {0}",
					"The support for driver sequencers for the following rules is deprecated and it will be removed"
							+ " at the next major release: XVM.2.5.2, ARSAa, ARSAb, XVM11 and SQSD.\n"));
			
		}
		
		if(shouldPrintDeprecatedRuleMessage) {
			
			ProgressPrinter.INSTANCE.printProgressRaw(getProject(), MessageFormat.format("*** Warning: {0}",
					"The support for rule SVTB.29.1.9 is deprecated and it will be removed at the next major release."
							+ " If you are still using this rule, please contact 'support@linter-vendor.example'.\n"));
			
		}
		
		// Ensures an annotation manager with a Labels annotation exists before the report is
		// generated.
		if(getRulesetConfiguration().getAnnotations() == null) {
			getRulesetConfiguration().setAnnotations(new AnnotationManager());
			
		}
		
		if(!getRulesetConfiguration().getAnnotations().getAnnotations().stream().anyMatch(x -> x.getType().equals(AnnotationType.LABEL)))
			getRulesetConfiguration().getAnnotations().addAnnotation("Labels", AnnotationType.LABEL, AnnotationLocation.from(""),
					null);
		
		fJustImported = false;
		
		// Here the compare-mode switch happens after the report is generated, whereas build
		// switches before generating it.
		ReportManager.generateReport(fProgressMonitor, this);
		fProgressMonitor.done();
		if(!fReapplyOrRerun && isCompare() && !isInChangesMode()) {
			switchModes();
			
		}
		
		List<PostWaiver> postWaivers = fProjectWaivers.getPostWaivers();
		logInexistentRuleWarnings(postWaivers);
		
		List<PreWaiver> preWaivers = fProjectWaivers.getPreWaivers();
		logInexistentRuleWarnings(preWaivers);
		
		// Unlike build, this summary counts every loaded check.
		if(printLintSummary) {
			
			ProgressPrinter.INSTANCE.printProgress(getProject(), createLinterSummary(getChecks(), printAutofixSummary), true);
			
		}
		
		setReapplyOrRerun(false);
		
		String path = DVTThreadDumpCollector.stop();
		if(!path.isEmpty()) {
			DVTBuildConsoleRegistry.getConsole(getProject()).printSection(
					"Thread dump generated at: " + path);
			
		}
		
		// Histogram collection started above is stopped at the end of a normal run.
		if(shouldCollectHistograms) {
			DVTHeapHistogramCollector.getInstance().stopCollecting();
			
		}
		
		MemoryMonitor.getInstance().stopMonitoring();
		
	}

	/**
	 * Checks waiver if they have inexistent rules
	 *
	 * @param waivers
	 */
	private void logInexistentRuleWarnings(List<? extends IWaiver> waivers) {
		// Prints one warning per waiver that names rules absent from the ruleset. One name gives
		// "The rule 'A' ... is not part of the current ruleset."; two give "The rules 'A, B' ...
		// are not ...".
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
				final String ruleWord = rules.size() == 1
						? "rule" : "rules";
				final String verbWord = rules.size() == 1
						? "is" : "are";
				final String msg = MessageFormat.format("*** Warning: {0}",
								"The " + ruleWord + " '" +
								inexistentRuleNamesBuilder.toString() + "' from the waiver '" +
								waiver.getName() + "' " + verbWord + " not part of the current ruleset.\n");
				// The warning goes to the project's console only when a project is set.
				if(getProject() != null && getProject().getProject() != null)
					DVTBuildConsoleRegistry.getConsole(getProject().getProject()).print(msg);
			}
		}
	}

	/**
	 * Rebuilds the session from a saved report. It reads the file, sets compare mode for skipped
	 * reports, recreates the categories, checks and their hits, then waivers, pre-waivers and
	 * annotations. A report that fails to read leaves the session unchanged apart from the
	 * imported report, which is set to null.
	 */
	public void readRReport()
	{
		String importLocation = fConfiguration.getHTMLImportLocation();
		if (importLocation == null || importLocation.isEmpty()) {
			return;
		}
		RReport report = null;
		try {
			report = VerissimoReportReader.readReport(importLocation);
		} catch (IOException | JSONException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		fImportedReport = report;
		
		if(report == null)
			return;
		
		RInfo infoWrapper = report.getInfo();
		// A skipped report becomes the base report for comparison, and the changes view is turned
		// on.
		if (infoWrapper.isSkipped()) {
			fReportManager.setBaseReport(new RReport(report));
			fIsInChangesMode = true;
		}
		// Compiled lines are the sum of the per-file counts; {a: 10, b: 5} gives 15, and missing
		// counts give 0.
		fNofCompiledLinesPerFile = infoWrapper.getCounts();
		fNofCompiledLines = infoWrapper.getCounts() == null ? 0 : infoWrapper.getCounts().values().stream().mapToInt(Integer::intValue).sum();
		Map<Integer, OVMComplianceCategory> tempCategories = new LinkedHashMap<>();
		// The loaded checks and categories are replaced by the report's.
		fChecks.clear();
		fComplianceCategories.clear();
		numberOfHits = report.getHits().size();

		String waiversFileString = report.getWaiversFile();
		RulesetKind rulesetKind = report.getRulesetKind();
		String rulesetFileString = report.getRuleset();

		
		// A report with no ruleset kind opens an error dialog through the workbench and stops,
		// with checks and categories already cleared.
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
		fAnnotationInfos = report.getAnnotations();
		fAnnotationStrings = report.getAnnotationValues();
		
		LintConfigurationContainer config = getConfiguration();
		
		
		// The report's waivers file becomes the configured one so the waivers load from it.
		if (waiversFileString != null && !waiversFileString.isEmpty()) {
			config.setWaiversFile(new File(waiversFileString));
		}

		setTempRulesetkind(rulesetKind);
		
		
		// Predefined kinds use their default ruleset file; other kinds use the path stored in the
		// report.
		if (rulesetKind.isPredefined()) {
			config.setRulesetFile(new File(OVMUtils.getDefaultRulesetURL(rulesetKind).getFile()));
		}
		
		
		if (rulesetFileString != null && !rulesetFileString.isEmpty() && !rulesetKind.isPredefined()) {
			config.setRulesetFile(new File(rulesetFileString));
		}
		
		// init waivers before parsing the hits
		getProjectWaivers().initialize(this);
		getProjectWaivers().parseWaiversXML(false);
		fRuleset.setFile(config.getRulesetFile());

		List<RCheck> checks = report.getChecks();
		ArrayList<OVMComplianceCheck> ovmChecks = new ArrayList<>();
		// Only untagged checks and checks tagged Common or Added Checks are imported; the others
		// are only in the baseline.
		for (RCheck check : checks) {			
			Set<String> compareAnnotations = check.getTags();
			if ((compareAnnotations == null || compareAnnotations.isEmpty() || compareAnnotations.contains("Common") || compareAnnotations.contains("Added Checks"))) {
				// see if the category for this check is already created
				Integer index = check.getLine();
				// The check's line value indexes the report's categories; each category is created
				// once per index and shared by its checks.
				RCategory c = report.getCategories().get(index);
				OVMComplianceCategory category = tempCategories.get(index);
				// if not already created, create the category
				if (category == null) {
					category = new OVMComplianceCategory(c.getName(), c.getDescription(), c.getAIBlueprintName());
					tempCategories.put(index, category);
				}

				String id = check.getRuleName();
				// The rule factory creates a check of the right type for the report's rule name.
				OVMComplianceCheck ovmCheck = RuleFactory.INSTANCE.createRule(id, this, category);
				ovmCheck.setStatus(check.getStatus());
				ovmCheck.setName(check.getRuleName());
				ovmCheck.setTitle(check.getTitle());
				
				// set parameters if exist
				String parameterString = "\n\nParameters:\n";
				// A summary can embed parameters after "\n\nParameters:\n", separated by ".\n";
				// "Desc\n\nParameters:\nmax : limit. User value: 80" gives the description "Desc"
				// and parameter max set to 80.
				String description = check.getSummary();
				index = description.indexOf(parameterString);
				if (index != -1) {
					// split the description from the parameters text
					String actualDescription = description.substring(0, index);
					index = index + parameterString.length();
					String parametersFromDescription = description.substring(index);
					// get each parameter string
					String[] parameterStrings = DVTStringUtil.splitLiteral(".\n", parametersFromDescription);
					for (String tempParameterString : parameterStrings) {
						setParameterFromDescription(tempParameterString, ovmCheck);
					}
					ovmCheck.setDescription(actualDescription);
				} else {
					// Without embedded parameters, the structured input and output parameters are
					// applied.
					List<RParameter> parameters = check.getInputParameters();
					for (RParameter parameter : parameters) {
						ovmCheck.setRulesetValue(parameter.getName(), parameter.getUserValue());
					}
					
					List<RParameter> autocorrectParameters = check.getOutputParameters();
					for (RParameter autocorrectParameter : autocorrectParameters) {
						ovmCheck.setAutofixValue(autocorrectParameter.getName(), autocorrectParameter.getUserValue());
					}
					
					ovmCheck.setDescription(description);
				}

				
				ovmCheck.setLineRanges(check.getIndexLists());
				// File groups come from TAG annotations: for annotation i with a non-empty index
				// list, its text maps to the values at the listed indices, so "Team" with values
				// [a, b, c] and indices [0, 2] gives {"Team": [a, c]}.
				if(ovmCheck.getFileGroups() == null) {
					Map<String, List<String>> map = new LinkedHashMap<>();
					for(int i = 0; i< check.getIndexLists().size(); i++) {
						if(!check.getIndexLists().get(i).isEmpty() && report.getAnnotations().get(i).getType() == AnnotationType.TAG.ordinal()) {
							List<String> strings = report.getAnnotationValues().get(i).stream().toList();
							
							List<String> annotationStrings = new ArrayList<>();
							for(int tag : check.getIndexLists().get(i)) {
								annotationStrings.add(strings.get(tag));
							}
							map.put(report.getAnnotations().get(i).getText(), annotationStrings);
						}
					}
					ovmCheck.setFileGroups(map);
				}

				
				// Tagged hits are imported only when their status name is "Current"; untagged hits
				// are always imported.
				for (RHit hit : check.getHits()) {
					// get the compareAnnotations
					Set<String> compareAnnotationsForHit = hit.getTags();
					if ((compareAnnotationsForHit != null && !compareAnnotationsForHit.isEmpty()) && !hit.getStatusName().equals("Current")) {
						continue;
					}
					ParserPath path = new ParserPath(hit.getFileName());
					List<RHit.MacroPathWrapper> macroParts = hit.getMacroPaths();
					if (macroParts == null) {
						macroParts = new ArrayList<>();
					}
					// One line per macro of the hit: the wrapper's name, path and macro values
					// fill the text, and the doubled quotes in the pattern print single quotes
					// around the file.
					StringBuilder macroInfoText = new StringBuilder();
					ParserPath[] insideMacroPaths = new ParserPath[macroParts.size()];
					int i = -1;
					for (RHit.MacroPathWrapper wrapper : macroParts) {
						i++;
						String macroName = wrapper.getName();
						String line = wrapper.getPath();
						String file = wrapper.getMacro();
						ParserPath macroPath = new ParserPath(file);
						macroInfoText.append("\n").append(MessageFormat
								.format("    inside macro {0} at line {1} in \'\'{2}\'\'", macroName, line, macroPath.path));
						insideMacroPaths[i] = macroPath;
					}
					
					//set hit details links
					List<String> files = new ArrayList<>(report.getHashKeys());
					
					// Details links are resolved against the report's list of file hash keys.
					ovmCheck.addHit(path, hit.getMessage(), macroInfoText.toString(), insideMacroPaths,
							hit.getLineNumber(), null, false, hit.getCheckStatus(), compareAnnotationsForHit, OVMComplianceHit.DetailsLink.fromWrappers(hit.getDetailsLinks(), files), hit.getIndexGroups());

				}

				// initParameters runs only after all hits and parameters are set, so it sees the
				// check's final state.
				ovmCheck.initParameters();
				ovmChecks.add(ovmCheck);
				// Imported checks stay dirty until they are run again.
				addDirty(ovmCheck.getName());
			}
		}
		
		// Categories keep the order in which their indices were first seen.
		fComplianceCategories.addAll(tempCategories.values());
		setChecks(ovmChecks);
		// The report's target reference becomes the baseline location, or an empty string when it
		// has none.
		getConfiguration().setBaselineReportLocation(infoWrapper.getTargetRef() != null? infoWrapper.getTargetRef(): "");
		// import waivers
		WaiversModel projectWaivers = getProjectWaivers();
		List<RWaiver> postWaivers = report.getWaivers();
		List<RPreWaiver> preWaivers = report.getPreWaivers();

		if (postWaivers == null)
			postWaivers = new ArrayList<>();
		if (preWaivers == null)
			preWaivers = new ArrayList<>();

		// Post-waivers are rebuilt field by field; each path is added both as a path and as a
		// file, and message patterns count as simple when the source language is "simple".
		for (RWaiver waiver : postWaivers) {
			PostWaiver postWaiver = new PostWaiver();
			postWaiver.setName(waiver.getName());
			postWaiver.setDescription(waiver.getDescription());
			postWaiver.setStatus(WaiverStatus.from(waiver.getStatus()));
			postWaiver.setMessageState(waiver.getApplyOn());
			postWaiver.setPathState(waiver.getPathsApplyOn());
			postWaiver.setSourceLanguage(waiver.getMessageRegexType());
			postWaiver.setFilePath(waiver.getWaiverFile());
			postWaiver.setPathSyntax(waiver.getPathsRegexType());
			waiver.getCheckNames().forEach(postWaiver::addRuleName);
			waiver.setPathsRegexType(postWaiver.getPathSyntax());
			waiver.getPaths().forEach(postWaiver::addPath);
			waiver.getPaths().forEach(postWaiver::addFile);
			for (var entry : waiver.getElements().entrySet()) {
				postWaiver.addAttribute(entry.getKey(), entry.getValue());
			}
			waiver.getLineRanges().forEach(postWaiver::addLineRange);
			postWaiver.setLineNoInXMLFile(waiver.getLineNoInXMLFile());
			for (String message : waiver.getMessagePatterns()) {
				postWaiver.addMessagePattern(new MessagePattern(message, postWaiver.getSourceLanguage().equals("simple")));
			}
			projectWaivers.addPostWaiver(postWaiver);
		}

		for (RPreWaiver waiver : preWaivers) {
			// The prewaive-unchanged flag turns on when any pre-waiver has the generated name, and
			// once on it is not checked again.
			if(!getConfiguration().isPrewaivedUnchanged())
				getConfiguration().setPrewaivedUnchanged("Prewaiver generated by prewaive_unchanged_files".equals(waiver.getName()));
			PreWaiver prewaiver = new PreWaiver();
			prewaiver.setName(waiver.getName());
			prewaiver.setDescription(waiver.getDescription());
			prewaiver.setApplyOn(waiver.getApplyOn());
			prewaiver.setPathState(waiver.getPathsApplyOn());
			// Only the READ_ONLY name yields a read-only pre-waiver; every other type becomes
			// FILE.
			prewaiver.setType(waiver.getType().equals(WaiverType.READ_ONLY.name()) ? WaiverType.READ_ONLY : WaiverType.FILE);
			prewaiver.setPathSyntax(waiver.getPathRegexType());
			prewaiver.setFilePath(waiver.getWaiverFile());
			waiver.getCheckNames().forEach(prewaiver::addRuleName);
			waiver.getPaths().forEach(prewaiver::addPath);
			waiver.getPaths().forEach(prewaiver::addRawPath);
			for (var entry : waiver.getElements().entrySet()) {
				prewaiver.addElement(entry.getKey(), entry.getValue());
			}
			projectWaivers.addPreWaiver(prewaiver);
		}
		// Pre-waived paths are computed after all pre-waivers are added.
		projectWaivers.computePrewaivedPaths();

		//handle compare report
		if(infoWrapper.isSkipped()) {
			// For a compare report the base report is trimmed to baseline content; its extra
			// hashes replace the base hashes, and without them prewaive-unchanged is turned off.
			removeNonBaselineCategories(fReportManager.getBaseReport());
			if (report.getExtraHashes() != null && !report.getExtraHashes().isEmpty()) 
				fReportManager.getBaseReport().setHashes(report.getExtraHashes());	
			else
				//no file hashes in the baseline report, so prewaived_unchanged is turned off
				getConfiguration().setPrewaivedUnchanged(false);
		} else if(infoWrapper.getTargetRef() != null && !infoWrapper.getTargetRef().isEmpty()) {
			//report with a baseline: show the simple report
			setForceSimpleGUIReport(true);
		}
		
		// import annotations
		AnnotationManager manager = new AnnotationManager();
		// Annotations are rebuilt from the report, and Labels is added when missing.
		getRulesetConfiguration().setAnnotations(manager);
		for (AnnotationResults.AnnotationInfo annotationInfo : report.getAnnotations()) {
			manager.addAnnotation(annotationInfo.getText(), AnnotationType.from(annotationInfo.getType()), AnnotationLocation.from(annotationInfo.getLocations()), annotationInfo.getField());
		}
		if (!getRulesetConfiguration().getAnnotations().getAnnotations().stream().anyMatch(x -> x.getType().equals(AnnotationType.LABEL))) {
			getRulesetConfiguration().getAnnotations().addAnnotation("Labels", AnnotationType.LABEL, AnnotationLocation.from(""), null);
		}
	}

	/**
	 * Trims a comparison report to its baseline side. Checks tagged neither Common nor Removed
	 * Checks are removed from the report and from their category. In kept checks, tagged hits not
	 * named "Baseline" are removed, and baseline hits lose their tags, those tagged Hidden being
	 * suppressed.
	 */
	private void removeNonBaselineCategories(RReport report) {
		List<RCheck> checks = report.getChecks();
		List<RCheck> nonBaselineChecks = new ArrayList<>();
		List<RCategory> categories = report.getCategories();
		for(RCheck check: checks) {
			Set<String> compareAnnotations = check.getTags();
			RCategory category = categories.get(check.getLine());
			Set<RCheck> categoryChecks = category.getChecks();
			if (!compareAnnotations.contains("Common") && !compareAnnotations.contains("Removed Checks")){
				nonBaselineChecks.add(check);
				categoryChecks.remove(check);
			} else {
				compareAnnotations = new HashSet<>();
				Set<RHit> nonBaselineHits = new HashSet<>();
				for(RHit hit: check.getHits()) {
					Set<String> compareAnnotationsForHit = hit.getTags();
					// Untagged hits are left as they are.
					if (compareAnnotationsForHit == null || compareAnnotationsForHit.isEmpty())
						continue;
					else if (!hit.getStatusName().equals("Baseline")) {
						nonBaselineHits.add(hit);
					} else {
						if(hit.getTags().contains("Hidden"))
							hit.setSuppressed(true);
						hit.setTags(new HashSet<>());
					}
				}
				Set<RHit> checkHits = check.getHits();
				checkHits.removeAll(nonBaselineHits);
			}
		}
		checks.removeAll(nonBaselineChecks);
		// keep only the sources location with key 0
		Map<Integer, String> sourcesLocation = report.getLineMessages();
		// Only the source location under key 0 is kept.
		sourcesLocation.entrySet().removeIf(entry -> entry.getKey() != 0);
	}

	public int getNumberOfHits() {
		return this.numberOfHits;
	}

	/**
	 * The argument must not be fChecks itself, because the list is cleared before copying.
	 */
	public void setChecks(ArrayList<OVMComplianceCheck> checks) {
		this.fChecks.clear();
		this.fChecks.addAll(checks);
	}

	/**
	 * Reads one "name : text User value: v" piece. The name ends one character before the colon,
	 * so "maxLen : Max length. User value: 80" sets maxLen to 80; pieces with no colon, no "User
	 * value: " or an empty name or value are ignored.
	 */
	private void setParameterFromDescription(String parameterString, OVMComplianceCheck ovmCheck) {
		String userValue = "User value: ";
		int index = parameterString.indexOf(":");
		if (index == -1)
			return;

		String parameterName = parameterString.substring(0, index - 1);
		index = parameterString.indexOf(userValue);
		if (index != -1) {
			String parameterValue = parameterString.substring(index + userValue.length(), parameterString.length());
			if (parameterName != null && parameterValue != null && !parameterName.isEmpty() && !parameterValue.isEmpty()) {
				ovmCheck.setRulesetValue(parameterName, parameterValue);
			}
		}
	}

	
	/**
	 * Counts checks by status and their visible hits by status. Checks with the
	 * NONEXISTENT_ID_ERROR or DUPLICATE_NAME_ERROR ids are counted apart and their hits are
	 * skipped; statuses not listed are not counted.
	 */
	private String createLinterSummary(final ArrayList<OVMComplianceCheck> checks, final boolean printAutofixSummary) {
		int nofPassedChecks = 0;
		int nofErrorChecks = 0;
		int nofWarningChecks = 0;
		int nofInfoChecks = 0;
		int nofDisabledChecks = 0;
		int nofNonExistentChecks = 0;
		int nofDuplicatedChecks = 0;
		int nofErrorHits = 0;
		int nofWarningHits = 0;
		int nofInfoHits = 0;
		int nofDisabledHits = 0;
		// counting all the checks and hits
		for (OVMComplianceCheck check : checks) {
			if ("NONEXISTENT_ID_ERROR".equals(check.getId())) {
				nofNonExistentChecks++;
				continue;
			} else if ("DUPLICATE_NAME_ERROR".equals(check.getId())) {
				nofDuplicatedChecks++;
				continue;
			}
			CheckStatus checkStatus = check.getStatus();
			if (checkStatus == CheckStatus.DISABLED) {
				nofDisabledChecks++;
			} else if (checkStatus == CheckStatus.PASSED) {
				nofPassedChecks++;
			} else if (checkStatus == CheckStatus.ERROR) {
				nofErrorChecks++;
			} else if (checkStatus == CheckStatus.WARNING) {
				nofWarningChecks++;
			} else if (checkStatus == CheckStatus.INFO) {
				nofInfoChecks++;
			}
			ArrayList<OVMComplianceCheckHit> hits = check.getVisibleHits();
			for (OVMComplianceCheckHit hit : hits) {
				CheckStatus hitStatus = hit.getStatus();
				if (hitStatus == CheckStatus.ERROR) {
					nofErrorHits++;
				} else if (hitStatus == CheckStatus.WARNING) {
					nofWarningHits++;
				} else if (hitStatus == CheckStatus.INFO) {
					nofInfoHits++;
				} else if (hitStatus == CheckStatus.DISABLED) {
					nofDisabledHits++;
				}
			}
		}
		final String lineSeparator = System.lineSeparator(); // lineSeparator is re-used
		final StringBuilder summarySB = new StringBuilder();
		summarySB.append("SUMMARY:").append(lineSeparator)
				.append(MessageFormat.format(" Checks: {0,number,#} passed, {1,number,#} errors, {2,number,#} warnings, {3,number,#} infos, {4,number,#} disabled, {5,number,#} nonexistent, {6,number,#} duplicate",
						nofPassedChecks, nofErrorChecks, nofWarningChecks, nofInfoChecks, nofDisabledChecks, nofNonExistentChecks, nofDuplicatedChecks)).append(lineSeparator)
				.append(MessageFormat.format(" Hits:   {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos, {3,number,#} disabled", nofErrorHits, nofWarningHits, nofInfoHits, nofDisabledHits));
		// Fixed counts come from the last autofix result only; hidden hits are counted both as
		// fixed and as hidden.
		if (printAutofixSummary && (fLastAutofixResult != null)) {
			Set<OVMComplianceCheckHit> hits = fLastAutofixResult.getEdits().keySet();
			int nofFixedErrors = 0;
			int nofFixedWarnings = 0;
			int nofFixedInfos = 0;
			int nofFixedHiddenErrors = 0;
			int nofFixedHiddenWarnings = 0;
			int nofFixedHiddenInfos = 0;
			if (hits != null) {
				for (OVMComplianceCheckHit hit : hits) {
					switch (hit.getStatus()) {
					case ERROR:
						nofFixedErrors++;
						if (hit.isHidden()) {
							nofFixedHiddenErrors++;
						}
						break;
					case WARNING:
						nofFixedWarnings++;
						if (hit.isHidden()) {
							nofFixedHiddenWarnings++;
						}
						break;
					case INFO:
						nofFixedInfos++;
						if (hit.isHidden()) {
							nofFixedHiddenInfos++;
						}
						break;

					default:
						break;
					}
				}
			}
			
			// The hidden line is printed only when autofix reached hits that maxHitsPerFile had
			// hidden.
			if (nofFixedHiddenErrors > 0 || nofFixedHiddenWarnings > 0 || nofFixedHiddenInfos > 0) {
				summarySB.append(lineSeparator)
						.append(MessageFormat.format(" Additional hits found due to ignoring the maxHitsPerFile parameter while running auto-correct:\n         {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
								nofFixedHiddenErrors, nofFixedHiddenWarnings, nofFixedHiddenInfos));
			}
			summarySB.append(lineSeparator)
					.append(MessageFormat.format(" Fixed:  {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
							nofFixedErrors, nofFixedWarnings, nofFixedInfos));
		}
		
		return summarySB.toString();
	}
	
	public long getLintRunTime() {
		return fLintRunTime;
	}
	
	/**
	 * Keeps one exception per check; the run loops pass them on to handleException afterwards.
	 */
	public void notifyCheckException(final IOVMComplianceCheck check, final Exception e) {
		fCheckExceptions.put(check, e);
	}
	
	public void notifyTimedOutProcess() {
		fTimedOutProcess = true;
	}

	public void notifyTimedOutSession() {
		fTimedOutSession = true;
	}

	public void notifyTimedOutChecks() {
		fTimedOutChecks = true;
	}


	public void notifyExceededMemory() {
		fMemoryMonitorError = true;
	}

	public int getLibraryKind() {
		return fLibraryKind;
	}

	public void setLibraryKind(final int libraryKind) {
		fLibraryKind = libraryKind;
	}
	/**
	 * Kind 2 gives the uvm prefixes and every other kind the ovm ones.
	 */
	public String[] getLibraryKindPrefixes() {
		if (fLibraryKind == 2) {
			return new String[] {
					"uvm",
					"UVM",
			};
		} else {
			return new String[] {
					"ovm",
					"OVM",
			};
		}
	}
	public void setLintLibraryContents(final boolean lintLibraryContents) {
		fLintLibraryContents = lintLibraryContents;
	}

	//ruleset
	public LintConfigurationContainer getConfiguration() {
		return fConfiguration;
	}
	public void setRulesetName(final String rulesetName) {
		fRulesetName = rulesetName;
	}
	public String getRulesetName() {
		return fRulesetName;
	}
	/**
	 * Canonical path of the ruleset file, or an empty string when there is none or it cannot be
	 * resolved.
	 */
	public String getRulesetFile() {
		if (fRuleset == null) {
			return "";
		}
		try {
			final File rulesetFile = fRuleset.getFile();
			if (rulesetFile == null) {
				return "";
			}
			return rulesetFile.getCanonicalPath();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}
	
	/**
	 * Called by running checks: a canceled monitor throws LintingCancelledException so the check
	 * unwinds, and a wrapped monitor is ticked.
	 */
	void notifyCheckAlive() {
		if (fProgressMonitor == null) {
			return;
		}
		if (fProgressMonitor.isCanceled()) {
			throw new LintingCancelledException();
		}
		if (fProgressMonitor instanceof LintingProgressAndAliveMonitor) {
			((LintingProgressAndAliveMonitor) fProgressMonitor).tick();
		}
	}

	/**
	 * Read errors become an XMLException naming the file; I/O errors are reported and rethrown as
	 * RuntimeException; other errors are logged and leave the parser null.
	 */
	private void initManualChecksStatusParser(final File file) {
		if (file == null) {
			return;
		}
		try {
			fManualChecksStatusXMLParser = ManualChecksStatusXMLParser.newParser(file, true);
		} catch (SAXException | IllegalArgumentException e) {
			throw new XMLException(e, file.getAbsolutePath());
		} catch (IOException e) {
			OVMUtils.ioWriteError(e, file.getName());
			throw new RuntimeException(e);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Does nothing without a status file; errors are handled as when the parser is created.
	 */
	public void saveManualChecksStatus() {
		if (fManualChecksStatusXMLParser == null) {
			return;
		}
		try {
			fManualChecksStatusXMLParser.save(this);
		} catch (SAXException | IllegalArgumentException e) {
			throw new XMLException(e, fManualChecksStatusXMLParser.getFile().getAbsolutePath());
		} catch (IOException e) {
			OVMUtils.ioWriteError(e, fManualChecksStatusXMLParser.getFile().getName());
			throw new RuntimeException(e);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Applies the saved manual statuses to the checks; called at construction and again by
	 * initialize.
	 */
	public void loadManualChecksStatus() {
		if (fManualChecksStatusXMLParser == null) {
			return;
		}
		try {
			fManualChecksStatusXMLParser.load(this);
		} catch (SAXException | IllegalArgumentException e) {
			throw new XMLException(e, fManualChecksStatusXMLParser.getFile().getAbsolutePath());
		} catch (IOException e) {
			OVMUtils.ioWriteError(e, fManualChecksStatusXMLParser.getFile().getName());
			throw new RuntimeException(e);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Only kind 1 uses the ovm phase method names below.
	 */
	public boolean isOVMLib() {
		if (getLibraryKind() == 1) {
			return true;
		}
		return false;
	}
	/**
	 * Kind 1 uses build, connect and run; other kinds use the _phase names.
	 */
	public String getBuildPhaseMethodName() {
		if (isOVMLib()) {
			return "build";
		} else {
			return "build_phase";
		}
	}
	public String getConnectPhaseMethodName() {
		if (isOVMLib()) {
			return "connect";
		} else {
			return "connect_phase";
		}
	}	  
	public String getRunPhaseMethodName() {
		if (isOVMLib()) {
			return "run";
		} else {
			return "run_phase";
		}
	}	

	
	public RulesetConfiguration getRulesetConfiguration() {
		return fRulesetConfiguration;
	}

	public boolean isInBatchMode() {
		return fInBatchMode;
	}
	
	public String getOVMFilePattern() {
		return fOVMFilePrefixes;
	}
	public boolean getLintLibraryContents() {
		return fLintLibraryContents;
	}

	public Pattern getXVMFileNamePattern() {
		return fXVMFileNamePattern;
	}

	/**
	 * If the text does not compile, the exception is ignored and the previous compiled pattern
	 * stays, although the stored text changes.
	 */
	public void setOVMFilePrefixes(final String OVMFilePrefixes) {
		fOVMFilePrefixes = OVMFilePrefixes;
		try {
			fXVMFileNamePattern = Pattern.compile(fOVMFilePrefixes);
		} catch (Exception e) {}
	}
	
	public String getOVMClassPattern() {
		return fOVMClassPrefixes;
	}
	
	/**
	 * Same rule as setOVMFilePrefixes, for the class name pattern.
	 */
	public void setOVMClassPrefixes(final String OVMClassPrefixes) {
		fOVMClassPrefixes = OVMClassPrefixes;
		try {
			fXVMClassNamePattern = Pattern.compile(fOVMClassPrefixes);
		} catch (Exception e) {}
	}

	
	
	public int getNofCompiledLines() {
		return fNofCompiledLines;
	}
	
	public void setNofCompiledLines(final int fNofCompiledLines) {
		this.fNofCompiledLines = fNofCompiledLines;
	}
	
	public Map<String, Integer> getNofCompiledLinesPerFile() {
		return fNofCompiledLinesPerFile;
	}
	
	public void setNofCompiledLinesPerFile(final Map<String, Integer> nofCompiledLinesPerFile) {
		fNofCompiledLinesPerFile = nofCompiledLinesPerFile;
	}
	
	/**
	 * A virtual function counts as an override when any library ancestor of its class declares a
	 * function of the same name, protected ones included; non-virtual functions return false.
	 */
	public boolean isOVMFunctionOverride(final RfFunction function) {
		if (function == null) {
			return false;
		}
		if (function.isVirtual()) {
			final RfClass enclosingClass = function.getEnclosingScope(RfClass.class);
			RfClass parent = enclosingClass.getParent();
			// Walks the whole parent chain, so an override of a grandparent library method is
			// found too.
			while (parent != null) {
				if (isOVMElement(parent)) {
					if (parent.getFunctionWithPrefix(function.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED) != null) {
						return true;
					}
				}
				parent = parent.getParent();
			}
		}
		return false;
	}
	
	/**
	 * Sets the build phase runtime of the project
	 * @param buildRunTime
	 */
	public void setBuildRunTime(final long buildRunTime) {
		fBuildRunTime = buildRunTime;
	}

	/**
	 * Returns the build phase runtime of the project
	 */
	public long getBuildRunTime() {
		return fBuildRunTime;
	}

	/**
	 * Sets the licence wait time of the project
	 * @param licenseWaitTime
	 */
	public void setLicenseWaitTime(long licenseWaitTime) {
		fLicenseWaitTime = licenseWaitTime;
	}

	/**
	 * Returns the licence wait time of the project
	 */
	public long getLicenseWaitTime() {
		return fLicenseWaitTime;
	}

	public void setCheckTimeout(long checkTimeout) {
		fCheckTimeout = checkTimeout;
	}

	public long getCheckTimeout() {
		return fCheckTimeout;
	}

	/** Report options: the report builder reads them; they stay false/0 unless a run sets them. */
	private boolean fSkipCache;
	private boolean fSelectionEnabled;
	private boolean fOptionEnabled;
	private int fMaxHitsPerFile;
	private boolean fAutoFixOnly;
	private boolean fInternalFlag;

	public boolean isSkipCache() {
		return fSkipCache;
	}

	public void setSkipCache(boolean skipCache) {
		fSkipCache = skipCache;
	}

	public boolean isSelectionEnabled() {
		return fSelectionEnabled;
	}

	public void setSelectionEnabled(boolean selectionEnabled) {
		fSelectionEnabled = selectionEnabled;
	}

	public boolean isOptionEnabled() {
		return fOptionEnabled;
	}

	public void setOptionEnabled(boolean optionEnabled) {
		fOptionEnabled = optionEnabled;
	}

	public int getMaxHitsPerFile() {
		return fMaxHitsPerFile;
	}

	public void setMaxHitsPerFile(int maxHitsPerFile) {
		fMaxHitsPerFile = maxHitsPerFile;
	}

	public boolean isAutoFixOnly() {
		return fAutoFixOnly;
	}

	public void setAutoFixOnly(boolean autoFixOnly) {
		fAutoFixOnly = autoFixOnly;
	}

	public boolean isInternalFlag() {
		return fInternalFlag;
	}

	public void setInternalFlag(boolean internalFlag) {
		fInternalFlag = internalFlag;
	}

	
	/**
	 * Setting for including the HTML code
	 * @param include
	 */
	public void setIncludeHTMLCode(final boolean include) {
		fIncludeHTMLCode = include;
	}
	
	public boolean getIncludeHTMLCode() {
		return fIncludeHTMLCode;
	}

	/**
	 * Setting for including the code date
	 * @param include
	 */
	public void setIncludeCodeDate(final boolean include) {
		fIncludeCodeDate = include;
	}
	
	public boolean getIncludeCodeDate() {
		return fIncludeCodeDate;
	}

	/**
	 * Setting for including the creation date
	 * @param include
	 */
	public void setIncludeCreationDate(final boolean include) {
		fIncludeCreationDate = include;
	}
	
	public boolean getIncludeCreationDate() {
		return fIncludeCreationDate;
	}

	public VerissimoAutofixResult getAutofixResult(OVMComplianceCheck check) {
		return fAutofixResults.get(check);
	}

	public void addAutofixResult(VerissimoAutofixResult autofixResult) {
		fAutofixResults.put(autofixResult.getCheck(), autofixResult);
		fLastAutofixResult = autofixResult;
	}

	public void removeAutofixResult(VerissimoAutofixResult autofixResult) {
		fAutofixResults.remove(autofixResult.getCheck(), autofixResult);
	}

	/**
	 * Tests three deadlines in order: the check's own, when its timeout is non-zero, then the
	 * session's, then the process's; the first one passed marks the check and throws
	 * LintingTimedOutException. initializeProcessEndTime must run before checks when a process
	 * timeout is set, since the end time otherwise stays 0.
	 */
	public void hasTimedout(final OVMComplianceCheck check) {
		long currentTime = System.currentTimeMillis();
		
		if (check.getTimeout() != 0) {
			if (currentTime > check.getDeadline()) {
				notifyTimedOutChecks();
				check.markCheckTimedOut();
				throw new LintingTimedOutException();
			}
		}
		// The same fallback as at run start applies, so a session timeout of 0 here means none was
		// set anywhere.
		int sessionTimeout = fConfiguration.getSessionTimeoutValue();
		if (sessionTimeout == 0) {
			sessionTimeout = getRulesetConfiguration().getMaxLineLength();
		}

		int processTimeoutValue = fConfiguration.getProcessTimeoutValue();
		if (processTimeoutValue == 0) {
			processTimeoutValue = getRulesetConfiguration().getMaxNameLength();
		}

			if (sessionTimeout != 0) {
				if (currentTime > fSessionEndTime) {
					notifyTimedOutSession();
					check.markSessionTimedOut();
					throw new LintingTimedOutException();
				}
			}
			if (processTimeoutValue != 0) {
				if (currentTime > fProcessEndTime) {
					notifyTimedOutProcess();
					check.markProcessTimedOut();
					throw new LintingTimedOutException();
				}
			}
		
	}

	/**
	 * When the memory monitor reports ERROR, the check is marked and the run is canceled through
	 * LintingCancelledException.
	 */
	public void hasExceededMemory(final OVMComplianceCheck check) {
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			notifyExceededMemory();
			check.markMemoryExceeded();
			throw new LintingCancelledException();
		}
	}

	/**
	 * Created on first use as a named daemon timer and shared by the checks.
	 */
	public Timer getCheckAliveDebouncer() {
		if (fCheckAliveDebouncer == null) {
			fCheckAliveDebouncer = new Timer("Verissimo Check Alive Debouncer", true);
		}
		return fCheckAliveDebouncer;
	}

	/**
	 * Removes checks and category entries that the beforeDate filter selects; a null date changes
	 * nothing.
	 */
	public void filterSince(final Date sinceDate) {
		if (sinceDate == null) {
			return;
		}
		OVMComplianceCheckFilters.removeChecksEverywhere(fComplianceCategories, fChecks, OVMComplianceCheckFilters.beforeDate(sinceDate));
	}

	/**
	 * Removes checks and category entries that the versionBefore filter selects; a null version
	 * changes nothing.
	 */
	public void filterSince(final String sinceVersion) {
		if (sinceVersion == null) {
			return;
		}
		OVMComplianceCheckFilters.removeChecksEverywhere(fComplianceCategories, fChecks, OVMComplianceCheckFilters.versionBefore(sinceVersion));
	}
	/**
	 * Removes checks whose identifier is in the given set.
	 */
	public void filterUsedRules(Set<String> rulesetChecks) {
		if (rulesetChecks == null) {
			return;
		}
		OVMComplianceCheckFilters.removeChecksEverywhere(fComplianceCategories, fChecks, OVMComplianceCheckFilters.identifierIn(rulesetChecks));
	}
	/**
	 * Removes checks with none of the labels; an empty set changes nothing.
	 */
	public void filterLabels(final Set<RuleLabel> labels) {
		if (labels == null || labels.isEmpty()) {
			return;
		}
		OVMComplianceCheckFilters.removeChecksEverywhere(fComplianceCategories, fChecks, OVMComplianceCheckFilters.hasAnyLabel(labels).negate());
	}

	public void setReapplyOrRerun(final boolean reapplyOrRerun) {
		fReapplyOrRerun = reapplyOrRerun;
	}
	public boolean hasManualChecks() {
		for (final OVMComplianceCheck check : getChecks()) {
			if (check instanceof OVMComplianceManualCheck) {
				return true;
			}
		}
		return false;
	}
	public IProgressMonitor getLintMonitor() {
		return fProgressMonitor;
	}

	/**
	 * A new instance per call, since SimpleDateFormat is not thread-safe; non-lenient parsing
	 * rejects impossible values such as month 2 day 30 instead of rolling them over.
	 */
	public static SimpleDateFormat getDateFormat() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		return format;
	}

	public RReport getImportedReport() {
		return fImportedReport;
	}

	/**
	 * @return the ruleset file named by the imported HTML report, or null when the report saved none
	 */
	public File getImportedRulesetFile() {
		String ruleset = fImportedReport == null ? null : fImportedReport.getRuleset();
		return ruleset == null || ruleset.isEmpty() ? null : new File(ruleset);
	}

	/**
	 * @return true when one of the files lies inside the folder of this project
	 */
	public boolean containsFiles(Collection<ParserPath> files) {
		// Paths are normalized and tested with Path.startsWith, which compares whole name
		// elements, so /proj2/x does not count as inside /proj.
		if (files == null || fProject == null || fProject.getLocation() == null) {
			return false;
		}
		java.nio.file.Path root = fProject.getLocation().toFile().toPath().toAbsolutePath().normalize();
		for (ParserPath file : files) {
			if (file != null && !file.isEmpty() && new File(file.path).toPath().toAbsolutePath().normalize().startsWith(root)) {
				return true;
			}
		}
		return false;
	}

	//lint errors
	public void addLintingSemanticError(int severity, final String pattern, final int line, final ParserPath parserPath, final Object[] arguments) {
		// Ignored unless the pattern was registered. Severity 2 maps to WARNING and every other
		// value to ERROR; the message is the formatted pattern, so "Signal {0} unused" with
		// ["clk"] gives "Signal clk unused".
		if (!fRegisteredSemanticCheckPatterns.containsKey(pattern)) {
			return;
		}
		Set<LintingSemanticHit> hits = fRegisteredSemanticCheckPatterns.get(pattern);
		if (hits == null) {
			return;
		}
		CheckStatus hitSeverity = CheckStatus.ERROR;
		if (severity == 1) {
			hitSeverity = CheckStatus.ERROR;
		}
		if (severity == 2) {
			hitSeverity = CheckStatus.WARNING;
		}
		final String message = MessageFormat.format(pattern, arguments);
		final LintingSemanticHit hit = new LintingSemanticHit(parserPath, message, line, hitSeverity); 
		hits.add(hit);
		fRegisteredSemanticCheckPatterns.put(pattern, hits);
	}
	/**
	 * Replaces each hit set with a new empty one, keeping every registration.
	 */
	public void cleanLintingSemanticErrors() {
		for (Map.Entry<String, Set<LintingSemanticHit>> entry : fRegisteredSemanticCheckPatterns.entrySet()) {
			fRegisteredSemanticCheckPatterns.put(entry.getKey(), new HashSet<LintingSemanticHit>());
		}
	}
	/**
	 * Removes the hits located in the given files from every registered pattern.
	 */
	public void cleanLintingSemanticErrors(final Set<ParserPath> parserPaths) {
		for (Set<LintingSemanticHit> hits : fRegisteredSemanticCheckPatterns.values()) {
			hits.removeIf(new Predicate<LintingSemanticHit>() {
				@Override
				public boolean test(final LintingSemanticHit hit) {
					return parserPaths.contains(hit.getPath());
				}
			});
		}
	}
	public Map<String, Set<LintingSemanticHit>> getSemanticCheckPatterns() {
		return fRegisteredSemanticCheckPatterns;
	}
	public Set<LintingSemanticHit> getSemanticCheckPatternHits(final String pattern) {
		return fRegisteredSemanticCheckPatterns.get(pattern);
	}
	/**
	 * Registering again keeps the existing hits.
	 */
	public void registerSemanticCheck(final String pattern) {
		Set<LintingSemanticHit> hits = fRegisteredSemanticCheckPatterns.get(pattern);
		if (hits == null) {
			hits = new HashSet<>();
		}
		fRegisteredSemanticCheckPatterns.put(pattern, hits);
	}

	public RulesetKind getTempRulesetkind() {
		return fTempRulesetkind;
	}
	public void setTempRulesetkind(final RulesetKind tempRulesetkind) {
		fTempRulesetkind = tempRulesetkind;
	}	
	/**
	 * Returns whether any check is marked as dirty
	 */
	public boolean isDirty() {
		return (!fDirtyChecks.isEmpty());
	}
	public boolean isDirty(final String checkName) {
		return fDirtyChecks.contains(checkName);
	}
	public void addDirty(final String checkName) {
		fDirtyChecks.add(checkName);
	}
	public void removeDirty(final String checkName) {
		fDirtyChecks.remove(checkName);
	}
	public void setDirty(final Set<String> checkName) {
		fDirtyChecks.addAll(checkName);
	}

	public ReportManager getReportManager() {
		return fReportManager;
	}

	public void setReportManager(final ReportManager reportManager) {
		fReportManager = reportManager;
	}

	/** Set when a baseline comparison could only pre-waive unchanged files; the next comparison then switches modes. */
	private boolean fReportDirty;

	public boolean isReportDirty() {
		return fReportDirty;
	}

	public void setReportDirty(boolean reportDirty) {
		fReportDirty = reportDirty;
	}

	public boolean isForceSimpleGUIReport() {
		return fForceSimpleGUIReport;
	}

	public void setForceSimpleGUIReport(boolean forceSimpleGUIReport) {
		this.fForceSimpleGUIReport = forceSimpleGUIReport;
	}

	public void clearDirty() {
		fDirtyChecks.clear();
	}

	/**
	 * Messages of a key are joined with no separator, and keys keep the order in which they were
	 * first registered.
	 */
	public void registerMessage(String key, String message) {
		StringBuilder finalMessage = printMessageByRule.get(key);
		if (finalMessage == null) {
			finalMessage = new StringBuilder();
		}
		finalMessage.append(message);
		printMessageByRule.put(key, finalMessage);
	}

	public Map<String, StringBuilder> getPrintMessageByRule() {
		return printMessageByRule;
	}

	/**
	 * Initializes the whitespace parser (or re-uses it if already initialized).
	 * The retrieved parser must be cleaned when it is not used anymore.
	 */
	public SVTBWhitespaceParser initAndGetWhitespaceParser(IWhitespaceParserCheck check) {
		// Created on first use and kept until clean or clearRuleCache drops it.
		if (fWhitespaceParser == null) {
			fWhitespaceParser = new SVTBWhitespaceParser();
		}

		// collect2 runs on every call, even when the parser is reused, so each caller's check is
		// registered with it.
		fWhitespaceParser.collect2(this, check);

		return fWhitespaceParser;
	}

	/**
	 * Initializes the whitespace parser of identifiers (or re-uses it if already initialized).
	 * The retrieved parser must be cleaned when it is not used anymore.
	 */
	public SVTBWhitespaceParser initAndGetWhitespaceParserForIdentifiers(IOVMComplianceCheck check) {
		// Like the whitespace parser above, but collects with the mode flag set to true for the
		// copy-paste cache.
		if (fWhitespaceParserIdentifiers == null) {
			fWhitespaceParserIdentifiers = new SVTBWhitespaceParser();
		}

		fWhitespaceParserIdentifiers.collectWithMode(this, check, true);

		return fWhitespaceParserIdentifiers;
	}

	/**
	 * Marks whether the project has compilation errors.
	 */
	public void setCompilationErrors(boolean compilationErrors) {
		this.compilationErrors = compilationErrors;
	}

	public boolean hasCompilationErrors() {
		return compilationErrors;
	}

	/**
	 * Computes the time at which linting times out, from the configured process timeout (in seconds).
	 */
	public void initializeProcessEndTime() {
		// Seconds are converted to milliseconds, so 3600 gives an end time 3600000 ms from now; a
		// value of 0 after the fallback leaves the end time unchanged.
		int processTimeoutValue = fConfiguration.getProcessTimeoutValue();
		if (processTimeoutValue == 0) {
			processTimeoutValue = getRulesetConfiguration().getMaxNameLength();
		}
		if (processTimeoutValue != 0) {
			fProcessEndTime = System.currentTimeMillis() + (processTimeoutValue * 1000);
		}
	}

	/**
	 * Reports the timeout once, on the console of the mixed-language manager's project, marking
	 * the session as timed out; later calls only return true.
	 */
	public boolean hasTimedOutDuringBuild() {
		int processTimeout = fConfiguration.getProcessTimeoutValue();
		if (processTimeout == 0) {
			processTimeout = getRulesetConfiguration().getMaxNameLength();
		}
		if (processTimeout != 0 && System.currentTimeMillis() - fProcessEndTime > 0) {
			if (!fProcessTimeoutReported) {
				DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.getInstance().getProject());
				console.print(System.lineSeparator() + "*** Error: Linting timedout!" + System.lineSeparator());
				notifyTimedOutSession();
				fProcessTimeoutReported = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * <strong>Import HTML</strong>
	 * <br>
	 * Verify if MD5 hashes of the files included in report has changed.
	 * 
	 * @param report
	 *            the report imported
	 * @return {@code true} if any different, {@code false} otherwise.
	 */
	public boolean compiledFilesChangedOnImport(RReport report) {
		// Returns true when any compiled file differs from the report. Current paths are mapped to
		// report paths; __vlog__ files and files without an MD5 are skipped, an unmapped current
		// file counts as changed, and a mapped file differs when its hash is listed under a
		// different upper-case hex value.
		if (report == null) {
			return false;
		}
		LinkedHashMap<String, String> allFilesHashesMap = report.getHashes();

		Set<ParserPath> allFiles = getAllImportedFiles();

		// Map files in the report to the current state
		Set<String> allBaselineReportFiles = report.getHashKeys();
		Set<String> allCurrentReportFiles = getAllImportedFiles().stream().map(e -> e.path)
				.collect(Collectors.toSet());
		// Current files are the A side here, so getMappedB returns the report path.
		PathMapper.Result mappingResult = PathMapper.mapPaths(allCurrentReportFiles, allBaselineReportFiles, null);
		for (ParserPath parserPath : allFiles) {
			if (parserPath.path.indexOf("__vlog__") != -1) {
				continue;
			}
			byte[] md5 = parserPath.getMd5();
			if (md5 == null) {
				continue;
			}
			// Consider unmapped paths from current state as MD5 mismatch
			if (mappingResult.isUnmappedA(parserPath.path)) {
				return true;
			}
			
			String baseReportLinePath = mappingResult.getMappedB(parserPath.path);

			String reportFileHash = allFilesHashesMap.get(baseReportLinePath);
			if (reportFileHash != null && !reportFileHash.equals(DVTStringUtil.toHex(md5).toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return <code>true</code> if the project is to be linted
	 */
	public boolean lintProject() {
		return lintProject;
	}

	public void setLintProject(boolean lintProject) {
		this.lintProject = lintProject;
	}

	/**
	 * Compare mode needs a base report and a GUI report not forced to the simple form.
	 */
	public boolean isCompare() {
		if (fReportManager.getBaseReport() != null && !fForceSimpleGUIReport) {
			return true;
		}
		return false;
	}

	public boolean isInChangesMode() {
		return fIsInChangesMode;
	}

	/**
	 * @return <code>true</code> if this is just imported
	 */
	public boolean isJustImported() {
		return fJustImported;
	}

	public List<AnnotationResults.AnnotationInfo> getAnnotationInfos() {
		return fAnnotationInfos;
	}

	public void setAnnotationInfos(List<AnnotationResults.AnnotationInfo> fAnnotationInfos) {
		this.fAnnotationInfos = fAnnotationInfos;
	}

	public List<Set<String>> getAnnotationStrings() {
		return fAnnotationStrings;
	}

	public void setAnnotationStrings(List<Set<String>> fAnnotationStrings) {
		this.fAnnotationStrings = fAnnotationStrings;
	}

	/**
	 * Toggles the view and clears each check's cache so results are recomputed for the new view.
	 */
	public void switchModes() {
		fIsInChangesMode = !fIsInChangesMode;
		getChecks().forEach(c -> c.clearCache());
	}

	/**
	 * In the changes view, hits labelled Common are hidden.
	 */
	public boolean isChangesHidden(OVMComplianceCheckHit hit) {
		Set<String> compareAnnotations = hit.getLabels();
		if (isInChangesMode() && compareAnnotations != null && compareAnnotations.contains("Common")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStartedFromBuildConfig() {
		return startedFromBuildConfig;
	}

	public void setStartedFromBuildConfig(boolean startedFromBuildConfig) {
		this.startedFromBuildConfig = startedFromBuildConfig;
	}

	public boolean isImportHTML() {
		if (getConfiguration().getRulesetKind() == RulesetKind.IMPORT_FROM_HTML) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replace file path for rules hits, macros links and compile details files
	 * after import is done.
	 */
	public void updateHitFilesAfterImport() {
		// Rewrites report paths to the current paths. Report files are the A side of the mapping
		// and current files the B side; hits, macro details, details links, compiled-line keys and
		// prewaive-unchanged paths are remapped, while unmapped paths keep their report value.
		if (fImportedReport == null) {
			return;
		}

		// Map files in the report to the current state
		Set<String> allBaselineReportFiles = fImportedReport.getHashKeys();
		Set<String> allCurrentReportFiles = getAllImportedFiles().stream().map(e -> e.path).collect(Collectors.toSet());
		// Report paths are the A side, so getMappedB gives the matching current path. Any path that is
		// unmapped or has no B value keeps its report path.
		PathMapper.Result mappingResult = PathMapper.mapPaths(allBaselineReportFiles, allCurrentReportFiles, null);

		for (OVMComplianceCheck check : fChecks) {
			for (OVMComplianceHit hit : check.getAllHits(false)) {
				ParserPath hitPath = hit.getPath();
				// Replace file path
				if (!hitPath.path.equals("none") && !mappingResult.isUnmappedA(hitPath.path)
						&& mappingResult.getMappedB(hitPath.path) != null) {
					hit.setPath(new ParserPath(mappingResult.getMappedB(hitPath.path)));

				}

				List<String[]> macroPathParts = hit.getMacroTrace();

				if (macroPathParts != null && !macroPathParts.isEmpty()) {
					// Replace macros link
					for (String[] macroPart : macroPathParts) {
						// Only trace parts with more than two elements are remapped, and the
						// second element is replaced inside the details text.
						if (macroPart.length > 2 && !mappingResult.isUnmappedA(macroPart[1])
								&& mappingResult.getMappedB(macroPart[1]) != null) {
							hit.setDetails(hit.getDetails().replace(macroPart[1], mappingResult.getMappedB(macroPart[1])));
						}
					}
				}

				List<OVMComplianceHit.DetailsLink> detailsLinks = hit.getLinks();
				if (detailsLinks != null && !detailsLinks.isEmpty()) {
					// Replace compile details link
					for (OVMComplianceHit.DetailsLink detailsLink : detailsLinks) {
						if (!mappingResult.isUnmappedA(detailsLink.file) && mappingResult.getMappedB(detailsLink.file) != null) {
							detailsLink.file = mappingResult.getMappedB(detailsLink.file);
						}
					}
				}

			}
		}
		// Replace compiled files paths
		Map<String, Integer> nofCompiledLinesPerFile = getNofCompiledLinesPerFile();
		if (nofCompiledLinesPerFile != null) {
			Map<String, Integer> newCompiledLines = new HashMap<>();
			for (Map.Entry<String, Integer> files : nofCompiledLinesPerFile.entrySet()) {
				if (!mappingResult.isUnmappedA(files.getKey()) && mappingResult.getMappedB(files.getKey()) != null) {
					newCompiledLines.put(mappingResult.getMappedB(files.getKey()), files.getValue());
				} else {
					newCompiledLines.put(files.getKey(), files.getValue());
				}
			}
			setNofCompiledLinesPerFile(newCompiledLines);
		}

		// Replace prewaive files in prewaive unchanged files
		for (PreWaiver prewaiver : getProjectWaivers().getPreWaivers()) {
			// Only the generated prewaive-unchanged pre-waiver has its paths remapped; the entries
			// are rebuilt with the pre-waiver's own path syntax.
			if (!"Prewaiver generated by prewaive_unchanged_files".equals(prewaiver.getName())) {
				continue;
			}
			LinkedHashMap<String, PathEntry> mappedPrewaivedFiles = new LinkedHashMap<>();
			LinkedHashMap<String, PathEntry> prewaivedPaths = prewaiver.getPrewaivedPaths();
			for (Map.Entry<String, PathEntry> path : prewaivedPaths.entrySet()) {
				String file = path.getKey();

				if (!mappingResult.isUnmappedA(file) && mappingResult.getMappedB(file) != null) {
					file = mappingResult.getMappedB(file);
				}
				mappedPrewaivedFiles.put(file, new PathEntry(file, prewaiver.getPathSyntax().equals("simple") ? true : false));
			}
			prewaiver.setPrewaivedPaths(mappedPrewaivedFiles);
		}
	}
  /**
	 * Remove all hits located in the given files.
	 * 
	 * @param unchangedFiles Set of files whose hits are removed.
	 */
	public void removeOVMHitsByPaths(Set<String> unchangedFiles) {
		// Each check removes its hits located in the given files.
		for (OVMComplianceCheck check : fChecks) {
			check.removeHits(unchangedFiles);
		}
	}

	/**
	 * Mark the given rules to skip the sanity checks on autocorrect.
	 * 
	 * @param specifiedAutocorrectSkipSanityChecks
	 *            List of rules to be excluded from sanity check
	 */
	public void setAutocorrectSkipSanityChecks(List<String> specifiedAutocorrectSkipSanityChecks) {
		// Listed rules that match no loaded check are ignored; matching checks are marked
		// suppressed.
		if (specifiedAutocorrectSkipSanityChecks == null || specifiedAutocorrectSkipSanityChecks.isEmpty()) {
			return;
		}
		for (String bypassRule : specifiedAutocorrectSkipSanityChecks) {
			OVMComplianceCheck check = getCheck(bypassRule);
			if (check == null) {
				continue;
			}
			check.setSuppressed(true);
		}
	}

	/**
	 * Compute number of compiled lines for project from the end lines
	 * of the imported files.
	 */
	public void computeZeroCompiledLines() {
		// Uses each file's end line as its line count, so a.sv ending at 120 and b.sv at 30 give
		// 150; files missing from the model are skipped.
		int lines = 0;
		Map<String, Integer> linesPerFile = new HashMap<>();
		for (ParserPath parserPath : getAllImportedFiles()) {
			RfFileDef file = getRfProject().getFile(parserPath);
			if (file == null) {
				continue;
			}
			int nofLines = file.getEndLine();
			lines += nofLines;
			linesPerFile.put(parserPath.path, nofLines);
		}
		setNofCompiledLines(lines);
		setNofCompiledLinesPerFile(linesPerFile);
	}

	public Map<IOVMComplianceCheck.CacheType, Set<String>> getRuleCache() {
		return fRuleCache;
	}

	/**
	 * Clear cache held on checks and dispose resources.
	 * 
	 * @param cacheType
	 *            - cache type
	 */
	public void clearRuleCache(IOVMComplianceCheck.CacheType cacheType) {
		// Releases one kind of shared cache; other cache types are ignored here.
		switch (cacheType) {
		case WS_PARSER:
			if (fWhitespaceParser == null) {
				return;
			}
			fWhitespaceParser.clearAll();
			fWhitespaceParser = null;
			break;
		case WS_PARSER_COPY_PASTE:
			if (fWhitespaceParserIdentifiers == null) {
				return;
			}
			fWhitespaceParserIdentifiers.clearAll();
			fWhitespaceParserIdentifiers = null;
			break;
		case EXECUTION_FLOW_GRAPH:
			if (fExecutionFlowGraphs != null) {
				fExecutionFlowGraphs.values().forEach(efg -> efg.clear());
				fExecutionFlowGraphs.clear();
			}
			break;
		default:
			break;
		}
	}

}
