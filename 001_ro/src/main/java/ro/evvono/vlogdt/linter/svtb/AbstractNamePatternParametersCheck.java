/*
 * Fourteen regex parameters name the class roles of a testbench. Before each run, beforeExecute
 * collects the project classes whose simple names match them. Classes are collected only for
 * parameters that have an override; every other role keeps an empty map. Subclasses read the
 * results through getClassesByParam once beforeExecute has run, because both lookup maps are
 * assigned there.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * An abstract check which provides name patterns parameters and helper methods for 
 * filtering classes that conform with the pattern in order to perform the actual check.
 */
public abstract class AbstractNamePatternParametersCheck extends OVMComplianceCheck {

	/**
	 * Each pattern field is an optional, hidden REGEX parameter whose default is the DEFAULT_
	 * constant with the same role. initParameterMaps copies these fields as they stand, so they
	 * must hold their values before beforeExecute runs.
	 */
	@CheckParameter(name = AGENT_PARAM, description = "Agent class name pattern.", defaultValue = DEFAULT_AGENT_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern agentPattern;

	@CheckParameter(name = DRIVER_PARAM, description = "Driver class name pattern.", defaultValue = DEFAULT_DRIVER_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern driverPattern;

	@CheckParameter(name = MONITOR_PARAM, description = "Monitor class name pattern.", defaultValue = DEFAULT_MONITOR_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern monitorPattern;

	@CheckParameter(name = ENV_PARAM, description = "Environment class name pattern.", defaultValue = DEFAULT_ENV_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern envPattern;

	@CheckParameter(name = SCOREBOARD_PARAM, description = "Scoreboard class name pattern.", defaultValue = DEFAULT_SCOREBOARD_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern scoreboardPattern;

	@CheckParameter(name = COVERAGE_COLLECTOR_PARAM, description = "Coverage collector class name pattern.", defaultValue = DEFAULT_COVERAGE_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern coverageCollectorPattern;

	@CheckParameter(name = SEQUENCE_ITEM_PARAM, description = "Sequence item class name pattern.", defaultValue = DEFAULT_SEQUENCE_ITEM_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern sequenceItemPattern;

	@CheckParameter(name = SEQUENCER_PARAM, description = "Sequencer class name pattern.", defaultValue = DEFAULT_SEQUENCER_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern sequencerPattern;


	@CheckParameter(name = SEQUENCE_PARAM, description = "Sequence class name pattern.", defaultValue = DEFAULT_SEQUENCE_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern sequencePattern;

	@CheckParameter(name = TESTBENCH_PARAM, description = "Testbench class name pattern.", defaultValue = DEFAULT_TESTBENCH_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern testbenchPattern;

	@CheckParameter(name = TEST_PARAM, description = "Test class name pattern.", defaultValue = DEFAULT_TEST_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern testPattern;

	@CheckParameter(name = CONFIGURATION_PARAM, description = "Configuration object class name pattern.", 	
			defaultValue = DEFAULT_CONFIG_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern configurationObjectPattern;
	
	@CheckParameter(name = ACTIVE_COMPONENT_PARAM, description = "Active component class name pattern.", defaultValue = DEFAULT_ACTIVE_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern activeComponentPattern;

	@CheckParameter(name = REACTIVE_COMPONENT_PARAM, description = "Reactive component class name pattern.", defaultValue = DEFAULT_REACTIVE_PATTERN,
			type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, isVisible = false)
	protected Pattern reactiveComponentPattern;
	
	/**
	 * Maps a parameter name to a map from full class name to class. Only parameters with an
	 * override end up with entries.
	 */
	private Map<String, Map<String, RfClass>> classesByParam;
	
	/**
	 * Maps a parameter name to its Pattern, so beforeExecute can test a class name against an
	 * overridden parameter by name.
	 */
	private Map<String, Pattern> patternsByParam;
	
	// default values
	private static final String DEFAULT_AGENT_PATTERN = ".*_agent";
	/**
	 * Patterns are applied with matches(), so the whole simple name must fit. For example,
	 * "eth_drv" matches this pattern, but "eth_drv_base" does not.
	 */
	private static final String DEFAULT_DRIVER_PATTERN = ".*_driver|.*_drv";
	private static final String DEFAULT_MONITOR_PATTERN = ".*_monitor|.*_mon";
	private static final String DEFAULT_ENV_PATTERN = ".*_env";
	private static final String DEFAULT_SCOREBOARD_PATTERN = ".*_scb";
	private static final String DEFAULT_COVERAGE_PATTERN = ".*_cov";
	private static final String DEFAULT_SEQUENCE_ITEM_PATTERN = ".*_item|.*_trans";
	private static final String DEFAULT_SEQUENCER_PATTERN = ".*_sequencer";
	private static final String DEFAULT_SEQUENCE_PATTERN = ".*_seq|.*_vseq";
	private static final String DEFAULT_TESTBENCH_PATTERN = ".*_tb|tb_.*|.*_sve";
	private static final String DEFAULT_TEST_PATTERN = ".*_test";
	private static final String DEFAULT_CONFIG_PATTERN = ".*_cfg|.*_config";
	/**
	 * This pattern and the reactive one match anywhere in the name, so "axi_master_agent" fits
	 * both this and the agent pattern. A class can be listed under several roles.
	 */
	private static final String DEFAULT_ACTIVE_PATTERN = ".*master.*";
	private static final String DEFAULT_REACTIVE_PATTERN = ".*slave.*";

	// param names
	public final static String AGENT_PARAM = "agentClassNamePattern";
	public final static String DRIVER_PARAM = "driverClassNamePattern";
	public final static String MONITOR_PARAM = "monitorClassNamePattern";
	public final static String ENV_PARAM = "envClassNamePattern";
	public final static String SCOREBOARD_PARAM = "scoreboardClassNamePattern";
	public final static String COVERAGE_COLLECTOR_PARAM = "coverageCollectorClassNamePattern";
	public final static String SEQUENCE_ITEM_PARAM = "sequenceItemClassNamePattern";
	public final static String SEQUENCER_PARAM = "sequencerClassNamePattern";
	public final static String SEQUENCE_PARAM = "sequenceNamePattern";
	public final static String TESTBENCH_PARAM = "testbenchClassNamePattern";
	public final static String TEST_PARAM = "testClassNamePattern";
	public final static String CONFIGURATION_PARAM = "configurationObjectClassNamePattern";
	public final static String ACTIVE_COMPONENT_PARAM = "activeComponentClassNamePattern";
	public final static String REACTIVE_COMPONENT_PARAM = "reactiveComponentNamePattern";
	
	protected AbstractNamePatternParametersCheck(OVMProject project,
			OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	/**
	 * Both maps are rebuilt on every run. After that, only the maps of overridden parameters are
	 * filled, by one scan over the project classes.
	 */
	@Override
	protected void beforeExecute() {
		// constructs data structures holding patterns and classnames which match them

		initParameterMaps();
		
		// set pairs of pattern parameter / classes which conform to pattern for overriden parameters
		List<String> overridenPatterns = new ArrayList<>();
		
		// Overrides whose name is not one of the fourteen keys are ignored. A known name gets a
		// fresh map here, which replaces the ordered map from initParameterMaps.
		for(CheckParameterOverride overrideParam : getParameterOverrides()) {
			if(classesByParam.containsKey(overrideParam.name())) {
				overridenPatterns.add(overrideParam.name());				
				classesByParam.put(overrideParam.name(), new HashMap<>());
			}
		}

		// With no overrides, every role map stays empty and the class scan is skipped.
		if(overridenPatterns.isEmpty()) {
			return;
		}
		
		// The loop runs over the project's non-XVM elements and keeps only RfClass instances.
		// Every class is tested against every overridden pattern.
		for(RfNamedElement element : project.getAllNonXVMClasses()) {
			
			if(!(element instanceof RfClass)) {
				continue;
			}
			
			for(String patternToCheck : overridenPatterns) {
				// The simple name is matched against the pattern, and matching classes are also
				// dropped when the project reports them as OVM elements.
				if(patternsByParam.get(patternToCheck).matcher(element.getName()).matches() &&
						!project.isOVMElement(element)) {
					
					// Entries are keyed by full name, so two classes with the same simple name in
					// different scopes are both kept. A repeated full name overwrites the earlier
					// entry.
					classesByParam.get(patternToCheck).put(element.getFullName(), (RfClass)element);
				}
			}
		}
	}
	
	/**
	 * Rebuilt on every analysis so classes from an earlier run do not carry over; the pattern
	 * fields must already be set when beforeExecute runs.
	 */
	private void initParameterMaps() {
		// initialize parameter patterns map
		classesByParam = new HashMap<>();
		// Each role starts with an empty ordered map, so a parameter without an override yields an
		// empty map rather than null.
		classesByParam.put(AGENT_PARAM, new LinkedHashMap<>());
		classesByParam.put(DRIVER_PARAM, new LinkedHashMap<>());
		classesByParam.put(MONITOR_PARAM, new LinkedHashMap<>());
		classesByParam.put(ENV_PARAM, new LinkedHashMap<>());
		classesByParam.put(SCOREBOARD_PARAM, new LinkedHashMap<>());
		classesByParam.put(COVERAGE_COLLECTOR_PARAM, new LinkedHashMap<>());
		classesByParam.put(SEQUENCE_ITEM_PARAM, new LinkedHashMap<>());
		classesByParam.put(SEQUENCER_PARAM, new LinkedHashMap<>());
		classesByParam.put(SEQUENCE_PARAM, new LinkedHashMap<>());
		classesByParam.put(TESTBENCH_PARAM, new LinkedHashMap<>());
		classesByParam.put(TEST_PARAM, new LinkedHashMap<>());
		classesByParam.put(CONFIGURATION_PARAM, new LinkedHashMap<>());
		classesByParam.put(ACTIVE_COMPONENT_PARAM, new LinkedHashMap<>());
		classesByParam.put(REACTIVE_COMPONENT_PARAM, new LinkedHashMap<>());
		
		// The patterns are read from the fields at this point, so a later change to a field has no
		// effect until the next run.
		patternsByParam = new HashMap<>();
		patternsByParam.put(AGENT_PARAM, agentPattern);
		patternsByParam.put(DRIVER_PARAM, driverPattern);
		patternsByParam.put(MONITOR_PARAM, monitorPattern);
		patternsByParam.put(ENV_PARAM, envPattern);
		patternsByParam.put(SCOREBOARD_PARAM, scoreboardPattern);
		patternsByParam.put(COVERAGE_COLLECTOR_PARAM, coverageCollectorPattern);
		patternsByParam.put(SEQUENCE_ITEM_PARAM, sequenceItemPattern);
		patternsByParam.put(SEQUENCER_PARAM, sequencerPattern);
		patternsByParam.put(SEQUENCE_PARAM, sequencePattern);
		patternsByParam.put(TESTBENCH_PARAM, testbenchPattern);
		patternsByParam.put(TEST_PARAM, testPattern);
		patternsByParam.put(CONFIGURATION_PARAM, configurationObjectPattern);
		patternsByParam.put(ACTIVE_COMPONENT_PARAM, activeComponentPattern);
		patternsByParam.put(REACTIVE_COMPONENT_PARAM, reactiveComponentPattern);
	}
	
	/**
	 * Gets map containing relationship between class names and their <code>RfClass</code> instance
	 * for the provided parameter name.
	 */
	protected Map<String, RfClass> getClassesByParam(String paramName){
		// Returns null for a name that is not one of the fourteen parameter constants, and an
		// empty map for a role whose parameter had no override.
		return classesByParam.get(paramName);
	}
}
