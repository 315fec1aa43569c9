package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.flowgraph.ExecutionFlowGraph;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

public class OVMProject {
	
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
	
	//The configuration objects
	public Map<String, RfClass> fConfigurationObjects;
	
	//The sequencers that are bound to a driver.
	private Map<String, RfClass> fDriverSequencers;
	
	//The sequencers that are not bound to a driver.
	private Map<String, RfClass> fVirtualSequencers;
	
	/** The reflection project */
	private RfProject fRfProject;
	
	/** The waivers for this project */
	private WaiversModel fProjectWaivers;
	
	/** The compliance checks */
	private final ArrayList<OVMComplianceCheck> fChecks;
	
	/**
	 * The library kind used in this OVM project: OVM or UVM
	 */
	private int fLibraryKind = 2;
	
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
	
	private String fConfigurationObjectBaseClass;
	
	private String fReactiveComponentBaseClass;
	
	private String fActiveComponentBaseClass;
	
	/**
	 * The base class for OVM Env. By default is the OVMEnv. This will be needed when deriving
	 * from an existing base class for the environment
	 */
	private RfClass fEnvClass;
	
	/**
	 * The base class for OVM Agent. By default is the OVMAgent. This will be needed when deriving
	 * from an existing base class for the agent
	 */
	private RfClass fAgentClass;
	
	/**
	 * The base class for OVM Monitor. By default is the OVMMonitor. This will be needed when deriving
	 * from an existing base class for the monitor
	 */
	private RfClass fMonitorClass;
	
	/**
	 * The base class for OVM Driver. By default is the OVMDriver. This will be needed when deriving
	 * from an existing base class for the driver
	 */
	private RfClass fDriverClass;
	
	/**
	 * The base class for OVM Sequencer. By default is the OVMSequencer. This will be needed when deriving
	 * from an existing base class for the sequencer
	 */
	private RfClass fSequencerClass;
	
	/**
	 * The base class for OVM Sequence.  By default is the OVMSequence. This will be needed when deriving
	 * from an existing base class for the sequence
	 */
	private RfClass fSequenceClass;
	
	/**
	 * The base class for OVM Sequence item.  By default is the OVMSequenceItem. This will be needed when deriving
	 * from an existing base class for the sequence item
	 */
	private RfClass fSequenceItemClass;
	
	/**
	 * The base class for OVM Sequence library.  By default is the OVMSequenceLibrary. This will be needed when deriving
	 * from an existing base class for the sequence library
	 */
	private RfClass fSequenceLibraryClass;
	
	/**
	 * The base class for OVM Scoreboard.  By default is the OVMScoreboard. This will be needed when deriving
	 * from an existing base class for the scoreboard
	 */
	private RfClass fScoreboardClass;
	
	/**
	 * The base class for OVM Test.  By default is the OVMTest. This will be needed when deriving
	 * from an existing base class for the test
	 */
	private RfClass fTestClass;
	
	/**
	 * The base class for coverage collectors. It has no library default.
	 */
	private RfClass fCoverageCollectorClass;
	
	/**
	 * The base class for testbenches. It has no library default.
	 */
	private RfClass fTestbenchClass;
	
	private RfClass fConfigurationObjectClass;
	
	private RfClass fActiveComponentClass;
	
	private RfClass fReactiveComponentClass;
	
	/** The progress monitor associated with the compliance check */
	private IProgressMonitor fProgressMonitor;
	
	/** <RfNamedElement, ExecutionFlowGraph> A map from named element to its associated flow graph. */
	private Map<RfNamedElement, ExecutionFlowGraph> fExecutionFlowGraphs;
	
	
	/**************************************************************************
	 * PUBLIC METHODS
	 **************************************************************************/
	
	/**
	 * Initialize the project structure
	 */
	public void initializeComponents() {
		
		// Without a reflection project nothing can be classified, so every category map keeps
		// whatever it already held.
		if (fRfProject == null) {
			return;
		}
		
		NullProtectedList<RfClass> allClasses = getAllClasses();
		
		// The library class and custom base lookups must finish for every class before the second
		// loop starts, because every subclass test below depends on the resolved bases.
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
			else if (OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_component").equals(rfClass.getName()))
				fOvmComponent = rfClass;
			
			// Second, allow a different base class than the library class
			if (fEnvBaseClass != null && fEnvBaseClass.equals(rfClass.getName()))
				fEnvClass = rfClass;			
			// These are independent ifs rather than else-ifs, so one class may serve as the base
			// for several categories at once.
			if (fAgentBaseClass != null && fAgentBaseClass.equals(rfClass.getName()))
				fAgentClass = rfClass;		
			if (fMonitorBaseClass != null && fMonitorBaseClass.equals(rfClass.getName()))
				fMonitorClass = rfClass;		
			if (fDriverBaseClass != null && fDriverBaseClass.equals(rfClass.getName()))
				fDriverClass = rfClass;		
			if (fSequencerBaseClass != null && fSequencerBaseClass.equals(rfClass.getName()))
				fSequencerClass = rfClass;		
			if (fSequenceBaseClass != null && fSequenceBaseClass.equals(rfClass.getName()))
				fSequenceClass = rfClass;		
			if (fSequenceItemBaseClass != null && fSequenceItemBaseClass.equals(rfClass.getName()))
				fSequenceItemClass = rfClass;					
			if (fScoreboardBaseClass != null && fScoreboardBaseClass.equals(rfClass.getName()))
				fScoreboardClass = rfClass;	
			if (fTestBaseClass != null && fTestBaseClass.equals(rfClass.getName()))
				fTestClass = rfClass;		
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
		if (fTestClass == null && fTestBaseClass == null)
			fTestClass = fOvmTest;		
		if (fEnvClass == null && fEnvBaseClass == null)
			fEnvClass = fOvmEnv;			
		if (fAgentClass == null && fAgentBaseClass == null)
			fAgentClass = fOvmAgent;		
		if (fMonitorClass == null && fMonitorBaseClass == null)
			fMonitorClass = fOvmMonitor;		
		if (fDriverClass == null && fDriverBaseClass == null)
			fDriverClass = fOvmDriver;		
		if (fSequenceClass == null && fSequenceBaseClass == null)
			fSequenceClass = fOvmSequence;		
		if (fSequencerClass == null && fSequencerBaseClass == null)
			fSequencerClass = fOvmSequencer;	
		if (fSequenceItemClass == null && fSequenceItemBaseClass == null)
			fSequenceItemClass = fOvmSequenceItem;
		// Unlike the other bases, the sequence library has no configurable name and always falls
		// back to the library class.
		if (fSequenceLibraryClass == null)
			fSequenceLibraryClass = fOvmSequenceLibrary;
		if (fScoreboardClass == null && fScoreboardBaseClass == null)
			fScoreboardClass = fOvmScoreboard;			
		
		// Compute other components
		for (RfClass rfClass : allClasses) {
			
			// Tests
			if (fProgressMonitor != null && fProgressMonitor.isCanceled())
				return;
			
			// A class is never listed under its own base class; only strict subclasses of the
			// resolved base are recorded. When the base resolved to null, the result depends on
			// how LintUtils.isSubClassOf treats a null parent.
			if (!rfClass.equals(fTestClass) && LintUtils.isSubClassOf(rfClass, fTestClass))
				fTests.put(rfClass.getFullName(), rfClass);
			
			// Configuration objects
			if (!rfClass.equals(fConfigurationObjectClass) && LintUtils.isSubClassOf(rfClass, fConfigurationObjectClass))
				fConfigurationObjects.put(rfClass.getFullName(), rfClass);
			
			// Testbenches and environments Env
			if (!rfClass.equals(fTestbenchClass) && LintUtils.isSubClassOf(rfClass, fTestbenchClass))
				fTestbenches.put(rfClass.getFullName(), rfClass);
			else if (!rfClass.equals(fEnvClass) && LintUtils.isSubClassOf(rfClass, fEnvClass))
				fEnvs.put(rfClass.getFullName(), rfClass);
			
			// Agent
			if (!rfClass.equals(fAgentClass) && LintUtils.isSubClassOf(rfClass, fAgentClass))
				fAgents.put(rfClass.getFullName(), rfClass);
			
			// Monitor
			if (!rfClass.equals(fMonitorClass) && LintUtils.isSubClassOf(rfClass, fMonitorClass))
				fMonitors.put(rfClass.getFullName(), rfClass);
			
			// Scoreboard
			if (!rfClass.equals(fScoreboardClass) && LintUtils.isSubClassOf(rfClass, fScoreboardClass))
				fScoreboards.put(rfClass.getFullName(), rfClass);
			
			// Coverage collector
			if (!rfClass.equals(fCoverageCollectorClass) && LintUtils.isSubClassOf(rfClass, fCoverageCollectorClass))
				fCoverageCollectors.put(rfClass.getFullName(), rfClass);
			
			// Driver
			if (!rfClass.equals(fDriverClass) && LintUtils.isSubClassOf(rfClass, fDriverClass))
				fDrivers.put(rfClass.getFullName(), rfClass);
			
			// Sequencer
			if (!rfClass.equals(fSequencerClass) && LintUtils.isSubClassOf(rfClass, fSequencerClass))
				fSequencers.put(rfClass.getFullName(), rfClass);
			
			// Sequences
			if (!rfClass.equals(fSequenceClass) && LintUtils.isSubClassOf(rfClass, fSequenceClass) 
					&& !LintUtils.isSubClassOf(rfClass, fSequenceLibraryClass)) 
				fSequences.put(rfClass.getFullName(), rfClass); 
			else if (!rfClass.equals(fSequenceItemClass) && LintUtils.isSubClassOf(rfClass, fSequenceItemClass)
					&& !isOVMElement(rfClass))
				fSequenceItems.put(rfClass.getFullName(), rfClass);
			
			// Active and reactive components
			if (!rfClass.equals(fOvmComponent) && LintUtils.isSubClassOf(rfClass, fOvmComponent) &&
					!isOVMElement(rfClass) && 
					!rfClass.equals(fActiveComponentClass) && LintUtils.isSubClassOf(rfClass, fActiveComponentClass))
				fActiveComponents.put(rfClass.getFullName(), rfClass);
			// Active and reactive are tested separately, so a component can land in both maps when
			// it derives from both configured bases.
			if (!rfClass.equals(fOvmComponent) && LintUtils.isSubClassOf(rfClass, fOvmComponent) &&
					!isOVMElement(rfClass) && 
					!rfClass.equals(fReactiveComponentClass) && LintUtils.isSubClassOf(rfClass, fReactiveComponentClass))
				fReactiveComponents.put(rfClass.getFullName(), rfClass);
			
						
		}	//EOF for		
		
		// Runs only after the cancellation check has let the whole classification loop finish,
		// because the driver-bound sequencer search reads fSequencers, which that loop fills.
		cleanDriverAndVirtualSequencers();
	}
	
	/**
	 * Get the sequencers that are bound to a driver.
	 * @return
	 */
	public Map<String, RfClass> getDriverSequencers() {
		
		// The map is computed once and then cached, so sequencers added to fSequencers afterwards
		// are not reflected until the field is cleared.
		if (fDriverSequencers != null)
			return fDriverSequencers;
		
		computeDriverSequencers();
		return fDriverSequencers;		
		
	}
	
	/**
	 * Get list of all virtual sequencers
	 */
	public Map<String, RfClass> getVirtualSequencers() {
		
		if (fVirtualSequencers != null)
			return fVirtualSequencers;
		
		// Virtual sequencers are defined as the complement of the driver-bound ones, so the
		// driver-bound map must exist first.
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
		
		aRfProject.startLintTracking();
		
		for (OVMComplianceCheck check : fChecks) {
			
			// A waiver setting overrides the check's own enabled flag. A null result means there
			// is no waiver decision, and only then does check.isEnabled() decide.
			Boolean isDisabled = fProjectWaivers.isDisabled(check);
			
			if (isDisabled == null) {
				if (!check.isEnabled())
					continue;
			} 
			else if (isDisabled)
				continue;

			// Register the cache
			check.registerCache();
			
			// The cache is registered before the pre-build notification, so a check may use its
			// cache while handling that notification.
			check.preBuildNotification(aRfProject);
			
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
		fProjectWaivers = new WaiversModel();
	}

	
	/**
	 * Check for waivers.
	 */
	public void checkWaivers() {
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
		
		// A LinkedHashMap keeps sequencers in the order they were discovered, which is then the
		// order callers see.
		fDriverSequencers = new LinkedHashMap<String, RfClass>();
		
		NullProtectedList<RfNamedElement> allComponents = getAllTypes();
		for (RfNamedElement component : allComponents) {
			
			//Get the drivers and sequencers
			Set<RfField> localSequencers = new HashSet<RfField>();
			Set<RfField> localDrivers = new HashSet<RfField>();
			
			//Caution: we're looking also for private, otherwise it will not work in methods like build()
			List<RfField> candidates = component.getFieldsWithPrefix("", 
					2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			
			for (RfField candidate : candidates) {
				
				RfClass fieldType = LintUtils.getFieldFinalClassTypeOrNull(candidate);
				if (fieldType == null)
					continue;
				
				// A field typed as a sequencer is never also counted as a driver, because of the
				// continue.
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
				
				RfClass sequencer = null;
				RfField driverField = null;
				
				if ("connect".equals(call.getName())) {
					
					//	path.to.port.connect()
					Hid parentHid = call.getParentHid();
					if (parentHid == null)
						continue;

					if ("seq_item_export".equals(parentHid.getName())) {
						
						//	path.to.port.seq_item_export.connect()
						parentHid = parentHid.getParentHid();
						if (parentHid == null)
							continue;
						
						IRfNamedElement parentElement = parentHid.getElement();
						// Only a connection whose receiver is a sequencer field of this same
						// component is considered, e.g. m_seqr.seq_item_export.connect(...).
						if (!localSequencers.contains(parentElement))
							continue;
						
						sequencer = LintUtils.getFieldFinalClassTypeOrNull((RfField)parentElement);
						
					} 
					else if ("seq_item_port".equals(parentHid.getName())) {
						
						//	path.to.port.seq_item_port.connect()
						parentHid = parentHid.getParentHid();
						if (parentHid == null)
							continue;
						
						IRfNamedElement parentElement = parentHid.getElement();
						// Only a connection whose receiver is a driver field of this same
						// component is considered, e.g. m_drv.seq_item_port.connect(...).
						if (!localDrivers.contains(parentElement))
							continue;						
						
						driverField = (RfField)parentElement;
						
					}
					
				}
				else if ("connect_if".equals(call.getName())) {
					
					//	path.to.port.connect_if()
					Hid parentHid = call.getParentHid();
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
						
						sequencer = LintUtils.getFieldFinalClassTypeOrNull((RfField)parentElement);
						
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
					
					if (methodCall.argumentValuesMapRaw == null)
						continue;
					
					for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet()) {
						
						//The argument value as text
						String argumentValue = HidUtils.toNiceString(entry.getValue());
						
						// If we found the sequencer field inside the argumment of connect
						if (sequencer != null && !fDriverSequencers.containsKey(sequencer.getFullName())) {
							
							for (RfField loopDriverField : localDrivers) {
								
								// Arguments are matched as text. For a sequencer field, the
								// argument must read exactly "<driverField>.seq_item_port" or
								// "<driverField>.seq_item_prod_if", so the driver named in the
								// call confirms the pairing.
								if (argumentValue.equals(loopDriverField.getName() + ".seq_item_port") 
										|| argumentValue.equals(loopDriverField.getName() + ".seq_item_prod_if")) { 
									
									fDriverSequencers.put(sequencer.getFullName(), sequencer);
								}
								
							}	// end for each driver field
						
						}	//EOF if sequencer from connect() is not know
						
						//If we found the driver field inside connect()
						if (driverField != null && localDrivers.contains(driverField)) {
							
							for (RfField sequencerField : localSequencers) {
								
								// For a driver field, the argument must read
								// "<seqrField>.seq_item_export" or "<seqrField>.seq_item_cons_if".
								// For example, drv.seq_item_port.connect(seqr.seq_item_export)
								// marks the class of seqr as driver-bound.
								if (argumentValue.equals(sequencerField.getName() + ".seq_item_export") 
										|| argumentValue.equals(sequencerField.getName() + ".seq_item_cons_if")) { 
									
									sequencer = LintUtils.getFieldFinalClassTypeOrNull(sequencerField);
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
		for (RfClass sequencer : fSequencers.values()) {
			
			if (sequencer == null)
				continue;
			
			DataType parentDT = sequencer.getExtendedType();
			if (parentDT == null)
				continue;
				
			// E.g. the parent class is named like uvm_sequencer#(driver_seq_item)
			List<DataType> orderedParams = parentDT.getOrderedParamAssignments();
			Map<String, ArgInfo> namedParams = parentDT.getNamedParamAssignments();
			// With no ordered parameters, only named parameters are inspected, and at most the
			// first two of them. The order of the named values follows the iteration order of the
			// map returned.
			if (orderedParams == null || orderedParams.isEmpty()) {
				
				List<ArgInfo> namedParamsList;
				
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
				
				// The second parameter is examined only when exactly two are given; with three or
				// more, only the first one counts.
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
			
			
			if (!orderedParams.isEmpty()) {
				
				DataType dataType = orderedParams.get(0);
				if (dataType != null) {
					if (!(defaultParamValueName.equals(dataType.getType()))) {
						fDriverSequencers.put(sequencer.getFullName(), sequencer);
						continue;
					}
				}
				
			}
			
			if (orderedParams.size() == 2) {
				
				DataType dataType = orderedParams.get(1);
				if (dataType != null) {
					if (!(defaultParamValueName.equals(dataType.getType()))) {
						fDriverSequencers.put(sequencer.getFullName(), sequencer);
						continue;
					}
				}	
				
			}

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
		// This repeats until no change occurs, so driver-bound status propagates down chains of
		// any depth. For example, C extends B extends A, with A bound, is settled in at most two
		// extra passes when B is visited after C.
		while (change) {
			
			change = false;
			
			for (RfClass sequencer : fSequencers.values()) {
				
				if (sequencer == null)
					continue;
				
				if (fDriverSequencers.containsKey(sequencer.getFullName()))
					continue;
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
		
		fVirtualSequencers = new LinkedHashMap<String, RfClass>();
		
		for (RfClass sequencer : fSequencers.values()) {
			
			if (sequencer == null)
				continue;
			
			// Every sequencer not found to be driver-bound is treated as virtual, including one
			// that was simply never connected.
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
		
		// There is one graph per element, shared across checks; a cached graph is reset for the
		// requesting check instead of being rebuilt. The checkInsideMethodCall flag is applied
		// only when the graph is first created.
		ExecutionFlowGraph executionFlowGraph = fExecutionFlowGraphs.get(namedElement);
		
		if (executionFlowGraph == null) {
			executionFlowGraph = new ExecutionFlowGraph(namedElement, check, getProjectWaivers(), checkInsideMethodCall);
			fExecutionFlowGraphs.put(namedElement, executionFlowGraph);
		}
		else {
			executionFlowGraph.reset(check);
		}
		
		return executionFlowGraph;
	}

}
