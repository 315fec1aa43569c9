package ro.evvono.vlogdt.linter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.flowgraph.ExecutionFlowGraph;
import ro.evvono.vlogdt.linter.ruleset.RulesetComponent;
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

public class OVMProject {
 
	////////// IProject ///////////////////////////
	private IProject fProject;
	
	////////// Serialized model ///////////////////////////
	private RfProject fRfProject;
	
	////////// Waivers ///////////////////////////
	private WaiversModel fProjectWaivers;
	
	////////// Current ruleset configuration ///////////////////////////
	private final RulesetConfiguration fRulesetConfiguration;
	
	/**
	 * Per-kind element lists collected from the model. clean sets them to null, and they are
	 * filled again after each initialize.
	 */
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
	/**
	 * Maps each sequence list file to the sequence files it imports.
	 */
	private HashMap<ParserPath, HashSet<ParserPath>> fAllSequenceListFilesAndImportedSequences;
	private HashSet<ParserPath> fAllSequenceListFilesByName;
	private HashSet<ParserPath> fAllImportedFiles;
	private HashMap<ParserPath, Set<Class<? extends RfNamedElement>>> fAllIncludedFiles;
	/**
	 * For each file, maps the included files to a list of integers for each include.
	 */
	private HashMap<ParserPath, HashMap<ParserPath, List<Integer>>> fAllFilesWithIncludes;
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
	private NullProtectedList<RfStruct> fAllStructs;
	private NullProtectedList<RfStruct> fAllUnions;
	private Collection<RfPackage> fAllPackages;
	
	/**
	 * Final: clean only resets the hits on these checks and never replaces the list.
	 */
	private final ArrayList<OVMComplianceCheck> fChecks;
	private APIFactory fAPIFactory;
	
	/**
	 * Timeout and memory flags are public for outside code to set. clean resets all of them to
	 * false.
	 */
	public boolean fTimedOutProcess = false;
	
	private String fAgentBaseClass;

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
	
	private Map<RfClass,Set<RfClass>> fXVMSubclasses;

	private Map<RfNamedElement, ExecutionFlowGraph> fExecutionFlowGraphs;

	/**
	 * Keeps rule messages in first-inserted order. It is emptied by clean on every run.
	 */
	private Map<String, StringBuilder> printMessageByRule = new LinkedHashMap<>(); 

	//Report generator
	private ReportManager fReportManager;
	
	// used to check whitespace rules
	private SVTBWhitespaceParser fWhitespaceParser;
	private SVTBWhitespaceParser fWhitespaceParserIdentifiers;
	
	/**
	 * Performs a full cleanup of the instance.
	 * 
	 * @param clearChecks if true, clears checks
	 * @param clearWaivers if true, clears waivers
	 */
	public void clean(boolean clearChecks, boolean clearWaivers) {
		// Waivers are cleaned in place rather than replaced, so initialize can load them again
		// into the same model.
		if (clearWaivers && fProjectWaivers != null) {
			fProjectWaivers.clean();
		}
		if (clearChecks && fChecks != null) {
			fChecks.forEach(c -> c.cleanHits());
		}
		// The report manager gets the same flag, so reports keep their check data whenever the
		// hits are kept.
		fReportManager.clear(clearChecks);
		fAPIFactory = null;
		fCheckExceptions.clear();
		fTimedOutProcess = false;
		fTimedOutSession = false;
		fTimedOutChecks = false;
		fMemoryMonitorError = false;
		if (fWhitespaceParser != null) {
			fWhitespaceParser.clean();
		}
		fWhitespaceParser = null;
		if (fWhitespaceParserIdentifiers != null) {
			fWhitespaceParserIdentifiers.clean();
		}
		fWhitespaceParserIdentifiers = null;

		// These category maps are emptied, not nulled, so they must already exist before clean is
		// called.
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
		
		// Each graph releases its own data before the map is emptied, so no graph is left
		// uncleaned after its map entry is gone.
		if (fExecutionFlowGraphs != null) {
			fExecutionFlowGraphs.values().forEach(efg -> efg.clean());
			fExecutionFlowGraphs.clear();
		}
		printMessageByRule.clear();

		// The subclass sets are emptied before the map reference is dropped. Any set still held
		// elsewhere is then seen as empty rather than stale.
		if (fXVMSubclasses != null) {
			fXVMSubclasses.values().forEach(c -> c.clear());
		}
		fXVMSubclasses = null;

		// All of these model caches become null, so code using them must rebuild them after
		// initialize before reading.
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
		// Char issues are emptied, not nulled, unlike the caches around them.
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
		
		fEnvClass = null;
		fAgentClass = null;
		fMonitorClass = null;
		fDriverClass = null;
		fSequencerClass = null;
		fSequenceClass = null;
		fSequenceItemClass = null;
		fSequenceLibraryClass = null;
		fScoreboardClass = null;
		fTestClass = null;
		
		cleanDriverAndVirtualSequencers();
	}

	/**
	 * Both maps are nulled after clearing, so they must be recreated before reuse. A null map is
	 * skipped.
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
	 * Built lazily on first use. clean drops the instance, so the next call builds a fresh factory
	 * for this project.
	 */
	public APIFactory getAPIFactory() {
		if (fAPIFactory == null) {
			fAPIFactory = new APIFactory(this);
		}
		return fAPIFactory;
	}

	public void initialize(RfProject rfProject, boolean clearChecks, boolean clearWaivers) {
		
		// A full clean runs only when results are not imported from HTML and this is not a reapply
		// or rerun. With an HTML import and no reapply, previous hits and waivers are left in
		// place.
		if (getConfiguration().getRulesetKind() != RulesetKind.IMPORT_FROM_HTML && !fReapplyOrRerun) {
			clean(clearChecks, clearWaivers);
		}
		// A reapply or rerun keeps check hits and waivers: the caller's flags are overridden with
		// false, and only the derived model caches are dropped.
		if (fReapplyOrRerun) {
			clean(false, false);
		}
		// The project is stored even when null, so a later getter sees the null model rather than
		// the previous one.
		this.fRfProject = rfProject;
		if (rfProject == null) {
			// With no model, waivers, manual check status and base classes are not loaded for this
			// run.
			return;
		}
		fRfProject.initLintExprFactory();
		// Waivers are reloaded only when they were cleared. For HTML imports, this happens only on
		// reapply or rerun, because a plain import kept them.
		if (clearWaivers && ( (getConfiguration().getRulesetKind() != RulesetKind.IMPORT_FROM_HTML) || fReapplyOrRerun) ) {
			this.fProjectWaivers.load();
		}
		
		//load manual checks status
		this.loadManualChecksStatus();
		
		if (fRulesetConfiguration.getArchitecture() != null) {
			
			// If several components share a type, the last one with a base class wins. A null base
			// class leaves the earlier value. clean never resets these base class fields, so a
			// value from a previous run survives when the new ruleset has none for that type.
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
	
	////////// Components Categories ///////////////////////////
	
	protected LinkedHashMap<String,Map<String,RfClass>> fCategories;
	
	public Map<String,RfClass> fTests;
	public Map<String,RfClass> fTestbenches;
	public Map<String,RfClass> fEnvs;
	public Map<String,RfClass> fAgents;
	public Map<String,RfClass> fMonitors;
	public Map<String,RfClass> fDrivers;
	public Map<String,RfClass> fSequencers;
	public Map<String,RfClass> fSequences;
	public Map<String,RfClass> fSequenceItems;
	public Map<String,RfClass> fScoreboards;
	public Map<String,RfClass> fCoverageCollectors;
	
	public Map<String,RfClass> fActiveComponents;
	public Map<String,RfClass> fReactiveComponents;
	public Map<String,RfClass> fConfigurationObjects;

	/**
	 * Sequencer subsets are kept apart from the public category maps and are nulled rather than
	 * emptied by clean.
	 */
	private Map<String,RfClass> fDriverSequencers;
	private Map<String,RfClass> fVirtualSequencers;
	
	/**
	 * Exceptions raised by each check during a run. clean empties this map, so it must not be
	 * null.
	 */
	public Map<IOVMComplianceCheck,Exception> fCheckExceptions;
	public boolean fTimedOutSession = false;
	public boolean fTimedOutChecks = false;
	public boolean fMemoryMonitorError = false;

}
