/*
 * Defines the fixed set of keys a symbol query may start with. Each key maps to a database symbol
 * kind, the languages that accept it and a flag for UVM-specific keys. As each constant is built,
 * its lowercase name is added to a static per-language registry. Its equivalent type names are
 * also fixed then, either from names given explicitly or by asking the type contributors of its
 * languages. The static lookups parse a key string back to its constant, and symbolMatchesQueryKey
 * accepts a database type when it equals the key or is one of those equivalents. SymbolQueryUtils
 * relies on isValid to split a "key:value" query, and toQuery builds that form from a constant.
 */
package ro.evvono.dvt.symbolcollector;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;

/**
 * Class that holds the query keys for all existing symbol queries, together with their query kind (database
 * collection) and the supported languages.
 */
public enum SymbolQueryKey {
  /**
   * Arguments are the database symbol kind, the languages the key is offered for, then optionally
   * the UVM flag and explicit equivalent type names; the two-argument form means not UVM-specific
   * and no explicit names.
   */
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
  /**
   * Explicit equivalent names skip the contributor search, so a database symbol typed "enum type"
   * also matches the key "enum".
   */
  ENUM(DVTSymbolKind.TYPE, Constants.VLOG_PSS, false, "enum type"),
  EXTENDS(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),
  FILE(DVTSymbolKind.COMPILED_FILE, Constants.ALL_KINDS),
  GENERATE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY, false, "generate block"),
  INTERFACE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),
  LIBRARY(DVTSymbolKind.TYPE, Constants.VLOG_VHDL),
  MACRO(DVTSymbolKind.MACRO, Constants.VLOG_E),
  MODULE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),
  PACKAGE(DVTSymbolKind.TYPE, Constants.ALL_KINDS),
  PACKAGE_BODY(DVTSymbolKind.TYPE, Constants.VHDL_ONLY),
  PRIMITIVE(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),
  PROGRAM(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),
  RESOURCE(DVTSymbolKind.TYPE, Constants.PSS_ONLY),
  SCALAR_TYPE(DVTSymbolKind.TYPE, Constants.E_ONLY),
  SEQUENCE(DVTSymbolKind.TYPE, Constants.E_ONLY),
  STATE(DVTSymbolKind.TYPE, Constants.PSS_ONLY),
  STREAM(DVTSymbolKind.TYPE, Constants.PSS_ONLY),
  STRUCT(DVTSymbolKind.TYPE, Constants.VLOG_E_PSS),
  TYPE(DVTSymbolKind.TYPE, Constants.ALL_KINDS),
  TYPE_BODY(DVTSymbolKind.TYPE, Constants.VHDL_ONLY),
  TYPEDEF(DVTSymbolKind.TYPE, Constants.VLOG_PSS, false, "type alias"),
  UNION(DVTSymbolKind.TYPE, Constants.VLOG_ONLY),
  UNIT(DVTSymbolKind.TYPE, Constants.E_ONLY),
  /**
   * TYPE.name is already "type" here because TYPE is constructed earlier, so any constant
   * referenced this way must be declared above the one using it; the key "vhdl_type" thus also
   * matches symbols typed "type".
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
   * Example: symbolMatchesQueryKey("any_sequence_driver", "uvm_driver") returns true through this
   * equivalent, although the two names differ.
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

  /**
   * Lowercase form of the constant name, e.g. "uvm_reg_file" for UVM_REG_FILE; it is the text used
   * in queries, in toString and in every key comparison.
   */
  private final String name;
  private final DVTSymbolKind symbolKind;
  private final boolean isUvmSpecific;
  /**
   * Filled by the constructors while the constants are created. It has no initializer because enum
   * constants are initialized before the other static fields, so an initializer would run
   * afterwards and replace the registered names with an empty map.
   */
  private static EnumMap<LanguageKind, Set<String>> namesByLanguage;
  /**
   * Holds the explicit names, the names found through the contributors, or null when that search
   * finds none.
   */
  private final Set<String> equivalentTypes;

  // shortcuts for supported language lists
  private static class Constants {
    /**
     * These sets live in a nested class because the enum's own static fields are declared after
     * the constants and are still unset while the constants are built; the nested class is
     * initialized on its first access instead.
     */
    private static final EnumSet<LanguageKind> VLOG_ONLY = EnumSet.of(LanguageKind.VLOG);
    private static final EnumSet<LanguageKind> VHDL_ONLY = EnumSet.of(LanguageKind.VHDL);
    private static final EnumSet<LanguageKind> E_ONLY = EnumSet.of(LanguageKind.E);
    private static final EnumSet<LanguageKind> PSS_ONLY = EnumSet.of(LanguageKind.PSS);

    private static final EnumSet<LanguageKind> VLOG_VHDL = EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL);
    private static final EnumSet<LanguageKind> VLOG_E = EnumSet.of(LanguageKind.VLOG, LanguageKind.E);
    private static final EnumSet<LanguageKind> VLOG_PSS = EnumSet.of(LanguageKind.VLOG, LanguageKind.PSS);
    private static final EnumSet<LanguageKind> VLOG_E_PSS = EnumSet.of(LanguageKind.VLOG, LanguageKind.E, LanguageKind.PSS);

    private static final EnumSet<LanguageKind> ALL_KINDS = EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E, LanguageKind.PSS);

		private static final EnumSet<LanguageKind> ALL_LANGUAGES = EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E, LanguageKind.PSS);
  }

  private SymbolQueryKey(DVTSymbolKind symbolKind, EnumSet<LanguageKind> supportedLanguages) {
    this(symbolKind, supportedLanguages, false);
  }

  /**
   * Registration happens before the equivalent search, so a key is listed for its languages even
   * when that search finds nothing.
   */
  private SymbolQueryKey(DVTSymbolKind symbolKind, EnumSet<LanguageKind> supportedLanguages, boolean isUvmSpecific, String... equivalentNames) {
    this.name = name().toLowerCase(Locale.ROOT);
    this.symbolKind = symbolKind;
    this.isUvmSpecific = isUvmSpecific;
    registerName(name, supportedLanguages);

    // A call with no trailing names passes an empty array, not null, so the length check is what
    // sends those constants to the contributor search.
    if (equivalentNames != null && equivalentNames.length > 0) {
      // use explicit equivalent names (values of type String)
      this.equivalentTypes = new HashSet<>(Arrays.asList(equivalentNames));
    } else {
      // search equivalent type names (values of type IRfKind)
      this.equivalentTypes = findEquivalentTypes(supportedLanguages);
    }
  }


  /**
   * Adds the key name to the set of every listed language, creating the map on the first call;
   * null language entries are skipped, and a name added twice is kept once because the value is a
   * set.
   */
  private static void registerName(String name, EnumSet<LanguageKind> languages) {
    if (languages == null) {
      return;
    }

    if (namesByLanguage == null) {
      namesByLanguage = new EnumMap<>(LanguageKind.class);
    }
    for (LanguageKind language : languages) {
      if (language == null) {
        continue;
      }
      // getOrDefault hands back a fresh set for a language not seen yet, and put stores it; for a
      // known language put simply stores the same set again.
      Set<String> values = namesByLanguage.getOrDefault(language, new HashSet<String>());
      values.add(name);
      namesByLanguage.put(language, values);
    }
  }

  /**
   * Searches the type contributors of the given languages for the reflection kind registered under this key. If the
   * kind's name differs from the key name, it is collected as an equivalent type, so queries using this key also match
   * symbols of that type.
   * 
   * @param languages The list of language kinds in which the reflection symbol types should be searched.
   * @return The equivalent type names, or null if none were found.
   */
  private Set<String> findEquivalentTypes(EnumSet<LanguageKind> languages) {
    // Collects across every matching contributor, so one key can gather several equivalents when
    // its languages name the kind differently.
    Set<String> equivalentTypeNames = new HashSet<>();

    for (ISymbolCollectorContributor provider : DVTSymbolKind.TYPE.getLanguageContributors()) {
      if (!(provider instanceof BaseTypesViewContributor)) {
        continue;
      }
      BaseTypesViewContributor typesProvider = (BaseTypesViewContributor) provider;
      if (!languages.contains(typesProvider.getLanguageKind())) {
        continue;
      }

      // The lookup uses the uppercase constant name, while the comparison below uses the lowercase
      // key name, so a kind named exactly like the key is not counted as an equivalent.
      IRfKind kind = typesProvider.getKind(name());
      if (kind == null) {
        continue;
      }

      String typeName = kind.getName();
      if (typeName != null && !typeName.equals(name)) {
        equivalentTypeNames.add(typeName);
      }
    }

    // symbolMatchesQueryKey treats this null the same as an empty set.
    if (equivalentTypeNames.isEmpty()) {
      return null;
    } else {
      return equivalentTypeNames;
    }
  }

  /**
   * Parses a lowercase key name; returns null for null, empty, unknown or differently cased input.
   */
  public static SymbolQueryKey getEnumValue(String keyName) {
    try {
      if (keyName == null || keyName.isEmpty()) {
        return null;
      }
      // valueOf throws IllegalArgumentException for a name with no constant, which the catch below
      // turns into null.
      SymbolQueryKey queryKey = SymbolQueryKey.valueOf(keyName.toUpperCase(Locale.ROOT));
      // The uppercase conversion only serves the valueOf lookup; this check requires the original
      // casing, so "uvm_env" yields UVM_ENV while "UVM_ENV" or "Uvm_Env" yields null.
      if (queryKey == null || !queryKey.name.equals(keyName)) {
        return null;
      }
      return queryKey;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return this.name;
  }

  /**
   * Exact, case-sensitive comparison with the lowercase name; null gives false.
   */
  public boolean isEqualTo(String otherKeyName) {
    return this.name.equals(otherKeyName);
  }

  public boolean isUvmSpecific() {
    return this.isUvmSpecific;
  }

  /**
   * Returns the symbol kind for the specified query key. Returns null if the key is not found in the enum.
   */
  protected static DVTSymbolKind getSymbolKind(String keyName) {
    // An unknown or wrongly cased key already comes back as null from getEnumValue, so it yields
    // null here too.
    SymbolQueryKey queryKey = getEnumValue(keyName);
    if (queryKey == null) {
      return null;
    }
    return queryKey.symbolKind;
  }

  /**
   * True only for a name getEnumValue accepts, that is, an existing key written in lowercase.
   */
  protected static boolean isValid(String keyName) {
    if (keyName == null || keyName.isEmpty()) {
      return false;
    }

    SymbolQueryKey queryKey = getEnumValue(keyName);
    if (queryKey == null) {
      return false;
    }

    return true;
  }

  /**
   * False for invalid keys as well as for keys whose constant is not flagged UVM-specific.
   */
  public static boolean isUvmSpecific(String keyName) {
    if (keyName == null || keyName.isEmpty()) {
      return false;
    }

    SymbolQueryKey queryKey = getEnumValue(keyName);
    if (queryKey == null) {
      return false;
    }

    return queryKey.isUvmSpecific;
  }

  /**
   * Matches a symbol found in the database, with a query key specified by user.
   * 
   * @param symbolName The database name (type).
   * @param matchedKey The matched symbol key as specified in the query string.
   * @return true if the symbol type in database matches the given symbol key.
   */
  public static boolean symbolMatchesQueryKey(String symbolName, String matchedKey) {
    // Example: symbolName "any_sequence" with matchedKey "uvm_sequence" is not equal, but
    // UVM_SEQUENCE holds "any_sequence" as an equivalent, so the result is true; a matchedKey that
    // is no valid key only matches an identical symbolName.
    if (symbolName == null || matchedKey == null) {
      return false;
    }
    if (symbolName.equals(matchedKey)) {
      return true;
    }

    SymbolQueryKey queryKey = getEnumValue(matchedKey);
    if (queryKey == null) {
      return false;
    }
    // The equality test above already covers the key's own name, so only the extra names are
    // checked here.
    Set<String> extraTypes = queryKey.equivalentTypes;
    if (extraTypes == null || extraTypes.isEmpty()) {
      return false;
    }
    return extraTypes.contains(symbolName);
  }

  /**
   * @return The set of supported query keys for the given language kind, or null if the language kind is null.
   */
  public static Set<String> getSupportedQueryKeys(LanguageKind language) {
    // Returns the registry's own set, not a copy, and null for a language that no key lists.
    if (language == null) {
      return null;
    }
    return namesByLanguage.get(language);
  }

  /**
   * Example: UVM_ENV.toQuery("my_env") gives "uvm_env:my_env"; a null or empty query gives
   * "uvm_env:", which SymbolQueryUtils splits back into the key "uvm_env" and an empty value.
   */
  public String toQuery(String query) {
    if (query == null) {
      query = "";
    }
    return this.name + SymbolQueryUtils.KEY_SEPARATOR + query;
  }

  public String toQuery() {
    return toQuery("");
  }

  /**
   * Returns the shared constant set itself, which holds all four language kinds.
   */
  public static EnumSet<LanguageKind> getAllSupportedLanguageKinds() {
    return Constants.ALL_KINDS;
  }


	private static EnumMap<LanguageKind, Set<String>> kindsByLanguage;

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

}
