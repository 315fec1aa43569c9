/*
 * Process-wide holder for precompiled database state. It keeps per-directory save configs read
 * from save_config.yml, invocation numbers mapped to names, sets of excluded libraries, names and
 * paths, aliases, marked invocations, and loaded and dirty flags. save writes a
 * PrecompiledDBSaveConfig as YAML to the project's persistence path and records its checksum,
 * while getSaveConfig reads that file once per directory and caches the result. isPrecompiled
 * checks an invocation against the name map and the exclusion sets, and clearAll empties
 * everything and resets the flags.
 */
package ro.evvono.dvt.precompiled;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

public class PrecompiledDBManager {

	private static PrecompiledDBManager instance;

	private PrecompiledDBManager() {
		
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static PrecompiledDBManager getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new PrecompiledDBManager();
		return instance;

	}

	public void save(IProject project, PrecompiledDBSaveConfig saveConfig, BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode) {
		String dbPath = null;
		
		dbPath = BuildConfigManager.resolvePersistencePath(project, SAVE_CONFIG_FILENAME, false, persistenceMode);
		
		LinkedHashMap<String, Object> map = saveConfig.toMap();
		// BLOCK style writes each key and list item on its own line instead of inline braces.
		DumpSettings settings = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();
		Dump dump = new Dump(settings);
		// FileWriter without the append flag replaces any existing file content.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(dbPath)))) {
			writer.write(dump.dumpToString(map));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Runs after try-with-resources has closed the writer, so the file is complete when its
		// checksum is taken.
		PrecompiledDBUtils.recordFileChecksum(project, SAVE_CONFIG_FILENAME, persistenceMode);
	}

	public static final String SAVE_CONFIG_FILENAME = "save_config.yml";
	
	/**
	 * Keyed by the directory string; only a successful loadConfig adds an entry.
	 */
	private Map<String, PrecompiledDBSaveConfig> configs = new HashMap<>();
	
	/**
	 * Returns false when the file is absent, when its top-level YAML value is not a mapping, or
	 * when reading fails with a logged IOException; only the true case caches a config.
	 */
	private boolean loadConfig(String directory) {
		Path filePath = Paths.get(directory, SAVE_CONFIG_FILENAME);
		if (filePath == null || !filePath.toFile().isFile()) {
			return false;
		}

		Map<String, Object> map = null;
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(filePath.toFile()))) {
			LoadSettings settings = LoadSettings.builder().build();
			Load load = new Load(settings);
			Object obj = load.loadFromInputStream(inputStream);
			if (!(obj instanceof Map)) {
				return false;
			}
			// Unchecked cast: the top-level keys are expected to be strings, matching what toMap
			// writes.
			map = (Map<String, Object>) obj;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (map == null) {
			return false;
		}

		PrecompiledDBSaveConfig saveConfig = PrecompiledDBSaveConfig.fromMap(map);
		configs.put(directory, saveConfig);
		return true;
	}
	
	/**
	 * A failed load leaves no entry, so every later call for that directory reads the disk again
	 * and returns null.
	 */
	public PrecompiledDBSaveConfig getSaveConfig(String directory) {
		if (!configs.containsKey(directory)) {
			loadConfig(directory);			
		}

		return configs.get(directory);
	}

	/**
	 * Insertion order is kept; the three accessors below create the map on first use.
	 */
	private LinkedHashMap<Integer, String> invocationNames;

	public void clearInvocationNames() {
		if (invocationNames == null) {
			invocationNames = new LinkedHashMap<>();
		}
		invocationNames.clear();
	}

	public LinkedHashMap<Integer, String> getInvocationNames() {
		if (invocationNames == null) {
			invocationNames = new LinkedHashMap<>();
		}
		return invocationNames;
	}

	public void putInvocationName(int invocationNumber, String name) {
		if (invocationNames == null) {
			invocationNames = new LinkedHashMap<>();
		}
		invocationNames.put(invocationNumber, name);
	}

	private boolean loaded;

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loadingFinished) {
		this.loaded = loadingFinished;
	}

	private Set<String> excludedLibs;

	public void setExcludedLibs(Set<String> excludedLibs) {
		this.excludedLibs = excludedLibs;
	}

	public Set<String> getExcludedLibs() {
		if (excludedLibs == null) {
			excludedLibs = new HashSet<String>();
		}
		return excludedLibs;
	}

	/**
	 * Collections are emptied in place, so sets or maps handed out earlier by getters or setters
	 * become empty too.
	 */
	public void clearAll() {
		if (configs != null) {
			configs.clear();
		}
		
		if (invocationNames != null) {
			invocationNames.clear();
		}
		
		if (excludedLibs != null) {
			excludedLibs.clear();
		}
		
		loaded = false;
		dirty = false;

		if (paths != null) {
			paths.clear();
		}
		
		if (names != null) {
			names.clear();
		}
		
		if (aliases != null) {
			aliases.clear();
		}
		
		if (markedInvocations != null) {
			markedInvocations.clear();
		}

		if (excludedNames != null) {
			excludedNames.clear();
		}
		
		if (excludedPaths != null) {
			excludedPaths.clear();
		}
		
		if (invocations != null) {
			invocations.clear();
		}

	}

	private boolean dirty;

	public void markDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The getters return these live sets, not copies.
	 */
	private Set<ParserPath> paths = new HashSet<>();
	private Set<String> names = new HashSet<>();
	
	public void addPath(ParserPath parserPath) {
		if(paths == null) {
			paths = new HashSet<>();
		}
		paths.add(parserPath);
	}

	public void addName(String name) {
		if(names == null) {
			names = new HashSet<>();
		}
		names.add(name);
	}

	public Set<ParserPath> getPaths() {
		return paths;
	}

	public Set<String> getNames() {
		return names;
	}

	
	private Map<String, String> aliases = new HashMap<>();
	
	public Map<String, String> getAliases() {
		return aliases;
	}

	public void putAlias(String key, String value) {
		aliases.put(key, value);
	}
	
	/**
	 * Built on a ConcurrentHashMap key set, so add and contains may run from several threads at
	 * once.
	 */
	private Set<Integer> markedInvocations = ConcurrentHashMap.newKeySet();
	
	public boolean isInvocationMarked(int invocationNumber) {
		return markedInvocations.contains(invocationNumber);
	}
	
	public void markInvocation(int invocationNumber) {
		markedInvocations.add(invocationNumber);
	}
	
	private Set<String> excludedNames = new HashSet<>();

	private Set<ParserPath> excludedPaths = new HashSet<>();
	
	public Set<ParserPath> getExcludedPaths() {
		return excludedPaths;
	}

	public void addExcludedPath(ParserPath path) {
		excludedPaths.add(path);
	}

	public Set<String> getExcludedNames() {
		return excludedNames;
	}

	public void addExcludedName(String name) {
		excludedNames.add(name);
	}

	/**
	 * True when the invocation number has a recorded name, or when its precompiled library name is
	 * in the excluded libraries or excluded names; for example, invocation 3 after
	 * putInvocationName(3, "x") returns true.
	 */
	public boolean isPrecompiled(Invocation invocationInfo) {
		if (getInstance().getInvocationNames()
				.containsKey(invocationInfo.getState().invocationNumber)
				|| getInstance().getExcludedLibs().contains(invocationInfo.getPrecompiledLibName())
				|| getInstance().getExcludedNames().contains(invocationInfo.getPrecompiledLibName())) {
			return true;
		}
		return false;
	}
	
	private Set<Invocation> invocations = new HashSet<>();

	/**
	 * Keeps the given set itself, so clearAll later empties the caller's set.
	 */
	public void setInvocations(Set<Invocation> readAllInvocations) {
		invocations = readAllInvocations;
	}

	public Set<Invocation> getInvocations() {
		return invocations;
	}
	
}
