package ro.evvono.dvt.symbolcollector;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;

/**
 * Query keys of the form "name:value"; each key maps to a symbol kind, the languages that support
 * it, a UVM flag and optional equivalent type names.
 */
public enum SymbolQueryKey {

	ACTION(DVTSymbolKind.TYPE, Constants.PSS_ONLY),

	ANY_PORT(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	ANY_SEQUENCE(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	ANY_SEQUENCE_DRIVER(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	ANY_SEQUENCE_ITEM(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	ARCHITECTURE(DVTSymbolKind.TYPE, Constants.VHDL_ONLY),

	BUFFER(DVTSymbolKind.TYPE, Constants.PSS_ONLY),

	CHECKER(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	CLASS(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	COMPONENT(DVTSymbolKind.TYPE, Constants.PSS_ONLY),

	CONFIGURATION(DVTSymbolKind.TYPE, Constants.VLOG_VHDL),

	COVERGROUP(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	ENTITY(DVTSymbolKind.TYPE, Constants.VHDL_ONLY),

	ENUM(DVTSymbolKind.TYPE, Constants.VLOG_PSS, false, "enum type"),

	EXTENDS(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	FILE(DVTSymbolKind.COMPILED_FILE, Constants.ALL_LANGUAGES),

	GENERATE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, false, "generate block"),

	INTERFACE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	LIBRARY(DVTSymbolKind.TYPE, Constants.VLOG_VHDL),

	MACRO(DVTSymbolKind.MACRO, Constants.VLOG_E),

	MODULE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	PACKAGE(DVTSymbolKind.TYPE, Constants.ALL_LANGUAGES),

	PACKAGE_BODY(DVTSymbolKind.TYPE, Constants.VHDL_ONLY),

	PRIMITIVE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	PROGRAM(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	RESOURCE(DVTSymbolKind.TYPE, Constants.PSS_ONLY),

	SCALAR_TYPE(DVTSymbolKind.TYPE, Constants.E_ONLY),

	SEQUENCE(DVTSymbolKind.TYPE, Constants.E_ONLY),

	STATE(DVTSymbolKind.TYPE, Constants.PSS_ONLY),

	STREAM(DVTSymbolKind.TYPE, Constants.PSS_ONLY),

	STRUCT(DVTSymbolKind.TYPE, Constants.VLOG_E_PSS),

	TYPE(DVTSymbolKind.TYPE, Constants.ALL_LANGUAGES),

	TYPE_BODY(DVTSymbolKind.TYPE, Constants.VHDL_ONLY),

	TYPEDEF(DVTSymbolKind.TYPE, Constants.VLOG_PSS, false, "type alias"),

	UNION(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),

	UNIT(DVTSymbolKind.TYPE, Constants.E_ONLY),

	/**
	 * Reuses the lowercased name "type" as its equivalent, so VHDL types match a "vhdl_type"
	 * query.
	 */
	VHDL_TYPE(DVTSymbolKind.TYPE, Constants.VHDL_ONLY, false, TYPE.name),

	VR_AD_MAP(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	VR_AD_MEM(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	VR_AD_REG(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	VR_AD_REG_FILE(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	UVM_AGENT(DVTSymbolKind.TYPE, Constants.VLOG_E, true),

	UVM_AGENT_CONFIG(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	UVM_BFM(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	UVM_COLLECTOR(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	UVM_COMPONENT(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_CONFIG_PARAMS(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	/**
	 * Explicit equivalents point at the matching e-language key name instead of the ones computed
	 * from contributors.
	 */
	UVM_DRIVER(DVTSymbolKind.TYPE, Constants.VLOG_E, true, ANY_SEQUENCE_DRIVER.name),

	UVM_ENV(DVTSymbolKind.TYPE, Constants.VLOG_E, true),

	UVM_ENV_CONFIG(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	UVM_MEM(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_MEM.name),

	UVM_MONITOR(DVTSymbolKind.TYPE, Constants.VLOG_E, true),

	UVM_OBJECT(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_REG.name),

	UVM_REG_ADAPTER(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG_BACKDOOR(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG_BLOCK(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG_FIELD(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG_FIFO(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG_FILE(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_REG_FILE.name),

	UVM_REG_FRONTDOOR(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG_MAP(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_MAP.name),

	UVM_REG_PREDICTOR(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_REG_SEQUENCE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_SCOREBOARD(DVTSymbolKind.TYPE, Constants.VLOG_E, true),

	UVM_SEQUENCE(DVTSymbolKind.TYPE, Constants.VLOG_E, true, ANY_SEQUENCE.name),

	UVM_SEQUENCE_ITEM(DVTSymbolKind.TYPE, Constants.VLOG_E, true, ANY_SEQUENCE_ITEM.name),

	UVM_SEQUENCER(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true),

	UVM_SIGNAL_MAP(DVTSymbolKind.TYPE, Constants.E_ONLY, true),

	UVM_TEST(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, true);

	private final String name;

	private final DVTSymbolKind symbolKind;

	/**
	 * Filled while the constants are constructed, since registerName runs in each constructor;
	 * this static is not assigned an initialiser, so constructor writes are kept.
	 */
	private static EnumMap<LanguageKind, Set<String>> kindsByLanguage;

	private final boolean isUvmSpecific;

	private final Set<String> equivalentTypes;

	private static class Constants {
		private static final EnumSet<LanguageKind> VLOG_ONLY = EnumSet.of(LanguageKind.VLOG);
		private static final EnumSet<LanguageKind> VHDL_ONLY = EnumSet.of(LanguageKind.VHDL);
		private static final EnumSet<LanguageKind> E_ONLY = EnumSet.of(LanguageKind.E);
		private static final EnumSet<LanguageKind> PSS_ONLY = EnumSet.of(LanguageKind.PSS);
		private static final EnumSet<LanguageKind> VLOG_VHDL = EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL);
		private static final EnumSet<LanguageKind> VLOG_E = EnumSet.of(LanguageKind.VLOG, LanguageKind.E);
		private static final EnumSet<LanguageKind> VLOG_PSS = EnumSet.of(LanguageKind.VLOG, LanguageKind.PSS);
		private static final EnumSet<LanguageKind> VLOG_E_PSS = EnumSet.of(LanguageKind.VLOG, LanguageKind.E, LanguageKind.PSS);
		private static final EnumSet<LanguageKind> ALL_LANGUAGES = EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E, LanguageKind.PSS);
	}

	private SymbolQueryKey(DVTSymbolKind symbolKind, EnumSet<LanguageKind> languageKinds) {
		this(symbolKind, languageKinds, false);
	}

	private SymbolQueryKey(DVTSymbolKind symbolKind, EnumSet<LanguageKind> languageKinds, boolean isUvmSpecific, String... equivalentTypes) {
		// The public name is the lowercased constant, e.g. UVM_REG_FILE becomes "uvm_reg_file".
		this.name = name().toLowerCase();
		this.symbolKind = symbolKind;
		this.isUvmSpecific = isUvmSpecific;

		registerName(name, languageKinds);

		// Without explicit equivalents, they are derived from the type contributors and may end up
		// null.
		if (equivalentTypes == null || equivalentTypes.length <= 0) {
			this.equivalentTypes = computeEquivalentTypes(languageKinds);
		}
		else {
			this.equivalentTypes = new HashSet<>(Arrays.asList(equivalentTypes));
		}
	}

	private static void registerName(String name, EnumSet<LanguageKind> languageKinds) {
		if (languageKinds == null) {
			return;
		}

		if (kindsByLanguage == null) {
			kindsByLanguage = new EnumMap<>(LanguageKind.class);
		}

		for (LanguageKind queryKey : languageKinds) {
			if (queryKey == null) {
				continue;
			}

			// getOrDefault supplies a fresh set the first time a language is seen; the put stores
			// it.
			Set<String> languageKeys = kindsByLanguage.getOrDefault(queryKey, new HashSet<>());
			languageKeys.add(name);

			kindsByLanguage.put(queryKey, languageKeys);
		}
	}

	/**
	 * Collects the kind names that language-matching type contributors report for this constant,
	 * skipping names identical to the key; returns null if none are found.
	 */
	private Set<String> computeEquivalentTypes(EnumSet<LanguageKind> languageKinds) {
		Set<String> equivalents = new HashSet<>();

		for (ISymbolCollectorContributor contributor : DVTSymbolKind.TYPE.getLanguageContributors()) {
			if (!(contributor instanceof BaseTypesViewContributor)) {
				continue;
			}

			BaseTypesViewContributor c = (BaseTypesViewContributor) contributor;
			if (!languageKinds.contains(c.getLanguageKind())) {
				continue;
			}

			IRfKind kind = c.getKind(name());
			if (kind == null) {
				continue;
			}

			String n = kind.getName();
			if (n == null || n.equals(this.name)) {
				continue;
			}

			equivalents.add(n);
		}

		if (equivalents.isEmpty()) {
			return null;
		}

		return equivalents;
	}

	/**
	 * @param key the name of the query key
	 * @return the query key by name (case sensitive), or <code>null</code> if unknown
	 */
	public static SymbolQueryKey getEnumValue(String key) {
		try {
			if (key == null || key.isEmpty()) {
				return null;
			}

			// Only an exact lowercase name is accepted: "Class" maps to CLASS but fails the name
			// check, and an unknown name makes valueOf throw, which is swallowed and yields null.
			SymbolQueryKey queryKey = valueOf(key.toUpperCase());
			if (queryKey != null && queryKey.name.equals(key)) {
				return queryKey;
			}
		}
		catch (Exception e) {
			// do nothing
		}

		return null;
	}

	@Override
	public String toString() {
		return name;
	}

	public boolean isEqualTo(String s) {
		return name.equals(s);
	}

	public boolean isUvmSpecific() {
		return isUvmSpecific;
	}

	protected static DVTSymbolKind getSymbolKind(String key) {
		SymbolQueryKey queryKey = getEnumValue(key);
		if (queryKey == null) {
			return null;
		}

		return queryKey.symbolKind;
	}

	/**
	 * @param key the name of the query key
	 * @return <code>true</code> if the query key is known, <code>false</code> otherwise
	 */
	protected static boolean isValid(String key) {
		if (key == null || key.isEmpty()) {
			return false;
		}

		SymbolQueryKey queryKey = getEnumValue(key);
		if (queryKey != null) {
			return true;
		}

		return false;
	}

	/**
	 * @param key the name of the query key
	 * @return <code>true</code> if the query key is UVM specific, <code>false</code> otherwise or if it's unknown
	 */
	public static boolean isUvmSpecific(String key) {
		if (key == null || key.isEmpty()) {
			return false;
		}

		SymbolQueryKey queryKey = getEnumValue(key);
		if (queryKey == null) {
			return false;
		}

		return queryKey.isUvmSpecific;
	}

	/**
	 * @param symbolType     a symbol type to check
	 * @param expectedSymbol the expected symbol type for the query key
	 * @return <code>true</code> if the symbol type matches the query key name or any of its equivalent names, <code>false</code>
	 * otherwise or if the query key is unknown
	 */
	public static boolean symbolMatchesQueryKey(String symbolType, String expectedSymbol) {
		if (symbolType == null || expectedSymbol == null) {
			return false;
		}

		// An exact match succeeds even when the expected symbol is not a known key.
		if (symbolType.equals(expectedSymbol)) {
			return true;
		}

		SymbolQueryKey queryKey = getEnumValue(expectedSymbol);
		if (queryKey == null) {
			return false;
		}

		Set<String> equivalentTypes = queryKey.equivalentTypes;
		if (equivalentTypes == null || equivalentTypes.isEmpty()) {
			return false;
		}

		if (equivalentTypes.contains(symbolType)) {
			return true;
		}

		return false;
	}

	/**
	 * @param languageKind a language kind
	 * @return all the query keys supported for the specified language kind
	 */
	public static Set<String> getSupportedQueryKeys(LanguageKind languageKind) {
		// May also return null for a language that no key registered.
		if (languageKind == null) {
			return null;
		}

		return kindsByLanguage.get(languageKind);
	}

	/**
	 * @param value some query value
	 * @return a query string formed by this query key and the query value
	 */
	public String toQuery(String value) {
		if (value == null) {
			value = "";
		}

		// E.g. MODULE.toQuery("top") gives "module:top"; a null value gives "module:".
		return name + ":" + value;
	}

	/**
	 * @return a query string formed only by this query key
	 */
	public String toQuery() {
		return toQuery("");
	}

	/**
	 * Returns the shared constant set itself, so a caller that modifies it changes it for every
	 * key.
	 */
	public static EnumSet<LanguageKind> getAllSupportedLanguageKinds() {
		return Constants.ALL_LANGUAGES;
	}
}
