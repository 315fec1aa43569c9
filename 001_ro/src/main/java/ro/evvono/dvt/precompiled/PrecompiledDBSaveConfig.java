/*
 * Value object for the contents of save_config.yml: UVM reuse options, top names, an invocation
 * count, syntactic and semantic error flags, macro and vendor-home maps, a save time and an
 * excluded-by-path flag. toMap turns it into an ordered map for the YAML dump, and fromMap
 * rebuilds it from a loaded map, taking each key only when it is present.
 */
package ro.evvono.dvt.precompiled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.UvmReuseEnum;

public class PrecompiledDBSaveConfig {

	private static final String KEY_UVM = "uvm";
	private static final String KEY_TOPS = "tops";
	private static final String KEY_INVOCATIONS = "invocations";
	private static final String KEY_SEMANTIC_ERRORS = "semantic_errors";
	private static final String KEY_SYNTACTIC_ERRORS = "syntactic_errors";
	private static final String KEY_MACRO_MAP = "macro_map";
	private static final String KEY_XILINX_ALTERA_HOMES = "xilinx_altera_homes";
	private static final String KEY_SAVE_TIME = "save_time";
	private static final String KEY_EXCLUDED_BY_PATH = "excluded_by_path";

	/**
	 * Leaves every field at its default (null collections, zero ints, false flags); fromMap starts
	 * from here, so any absent key keeps its default.
	 */
	public PrecompiledDBSaveConfig() {
		
	}
	
	/**
	 * Starts with an empty UVM set and tops list, one invocation, no errors, no maps and a save
	 * time of 0.
	 */
	public PrecompiledDBSaveConfig(boolean excludedByPath) {
		this.excludedByPath = excludedByPath;
		this.uvmReuses = new HashSet<>();
		this.tops = new ArrayList<>();
		this.invocations = 1;
		this.syntacticErrors = false;
		this.semanticErrors = false;
		this.macroMap = null;
		this.xilinxAlteraHomes = null;
		this.saveTime = 0;
	}
	
	/**
	 * Stores the given collections themselves; excludedByPath is always false here.
	 */
	public PrecompiledDBSaveConfig(Set<UvmReuseEnum> uvmReuses, List<String> tops, int invocations,
			boolean syntacticErrors, boolean semanticErrors, Map<String, String> macroMap,
			Map<String, String> xilinxAlteraHomes, int saveTime) {
		super();
		this.uvmReuses = uvmReuses;
		this.tops = tops;
		this.invocations = invocations;
		this.syntacticErrors = syntacticErrors;
		this.semanticErrors = semanticErrors;
		this.macroMap = macroMap;
		this.xilinxAlteraHomes = xilinxAlteraHomes;
		this.saveTime = saveTime;
		excludedByPath = false;
	}

	private Set<UvmReuseEnum> uvmReuses;
	private List<String> tops;
	private int invocations;
	private boolean semanticErrors;
	private boolean syntacticErrors;
	private Map<String, String> macroMap;
	private Map<String, String> xilinxAlteraHomes;
	private int saveTime;
	private boolean excludedByPath;
	
	/**
	 * Keys go in insertion order; the UVM set is written as enum constant names, and both maps are
	 * left out while null. uvmReuses must be non-null, since it is streamed.
	 */
	public LinkedHashMap<String, Object> toMap() {

		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put(KEY_UVM, uvmReuses.stream().map(ure -> ure.name()).collect(Collectors.toList()));
		map.put(KEY_TOPS, tops);
		map.put(KEY_INVOCATIONS, invocations);
		map.put(KEY_SYNTACTIC_ERRORS, syntacticErrors);
		map.put(KEY_SEMANTIC_ERRORS, semanticErrors);
		map.put(KEY_SAVE_TIME, saveTime);
		map.put(KEY_EXCLUDED_BY_PATH, excludedByPath);
		
		if (macroMap != null) {
			map.put(KEY_MACRO_MAP, macroMap);
		}

		if (xilinxAlteraHomes != null) {
			map.put(KEY_XILINX_ALTERA_HOMES, xilinxAlteraHomes);
		}

		return map;
	}

	/**
	 * Each cast requires the YAML types to match: invocations and save_time must load as Integer,
	 * the flags as Boolean, and each UVM string must name an existing UvmReuseEnum constant or
	 * valueOf throws.
	 */
	public static PrecompiledDBSaveConfig fromMap(Map<String, Object> map) {
		PrecompiledDBSaveConfig saveConfig = new PrecompiledDBSaveConfig();

		if (map.containsKey(KEY_UVM)) {
			// Collecting into a Set drops both the order and any duplicates from the YAML list.
			saveConfig.uvmReuses = ((List<String>) map.get(KEY_UVM)).stream().map(s -> UvmReuseEnum.valueOf(s))
					.collect(Collectors.toSet());
		}

		if (map.containsKey(KEY_TOPS)) {
			saveConfig.tops = (List<String>) map.get(KEY_TOPS);
		}

		if (map.containsKey(KEY_INVOCATIONS)) {
			saveConfig.invocations = (int) map.get(KEY_INVOCATIONS);
		}

		if (map.containsKey(KEY_SYNTACTIC_ERRORS)) {
			saveConfig.syntacticErrors = (boolean) map.get(KEY_SYNTACTIC_ERRORS);
		}

		if (map.containsKey(KEY_SEMANTIC_ERRORS)) {
			saveConfig.semanticErrors = (boolean) map.get(KEY_SEMANTIC_ERRORS);
		}

		if (map.containsKey(KEY_MACRO_MAP)) {
			saveConfig.macroMap = (Map<String, String>) map.get(KEY_MACRO_MAP);
		}
		
		if (map.containsKey(KEY_XILINX_ALTERA_HOMES)) {
			saveConfig.xilinxAlteraHomes = (Map<String, String>) map.get(KEY_XILINX_ALTERA_HOMES);
		}

		if (map.containsKey(KEY_SAVE_TIME)) {
			saveConfig.saveTime = (int)map.get(KEY_SAVE_TIME);
		}

		if (map.containsKey(KEY_EXCLUDED_BY_PATH)) {
			saveConfig.excludedByPath = (boolean)map.get(KEY_EXCLUDED_BY_PATH);
		}
		return saveConfig;
	}

	public List<String> getTops() {
		return tops;
	}

	public int getInvocations() {
		return invocations;
	}

	public Set<UvmReuseEnum> getUvmReuses() {
		return uvmReuses;
	}

	public Map<String, String> getMacroMap() {
		return macroMap;
	}

	public Map<String, String> getXilinxAlteraHomes() {
		return xilinxAlteraHomes;
	}

	public int getSaveTime() {
		return saveTime;
	}

	public boolean isExcludedByPath() {
		return excludedByPath;
	}
	
}
