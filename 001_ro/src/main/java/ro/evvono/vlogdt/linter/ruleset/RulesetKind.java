package ro.evvono.vlogdt.linter.ruleset;

import ro.evvono.dvt.linter.ruleset.DVTRulesetKind;

/**
 * Each kind holds a display name, a violation category prefix, and the XML and HTML resource
 * names.
 */
public enum RulesetKind implements DVTRulesetKind {
  VERISSIMO_ALL_OVM("All OVM Rules", "verissimo", "verissimo_all_ovm_ruleset.xml",
                    "Verissimo_All_OVM_Ruleset_Doc.html"),
  VERISSIMO_ALL_UVM("All Rules", "verissimo", "verissimo_all_uvm_ruleset.xml",
                    "Verissimo_All_UVM_Ruleset_Doc.html"),
  VERISSIMO_BASIC_OVM("Basic OVM Rules", "verissimo", "verissimo_basic_ovm_ruleset.xml",
                      "Verissimo_Basic_OVM_Ruleset_Doc.html"),
  VERISSIMO_BASIC_UVM("Basic Rules", "verissimo", "verissimo_basic_uvm_ruleset.xml",
                      "Verissimo_Basic_UVM_Ruleset_Doc.html"),
  SV_OVM_COMPLIANCE("OVM Compliance Rules", "ovm_compliance", "verissimo_compliance_ovm_ruleset.xml",
                    "Verissimo_Compliance_OVM_Ruleset_Doc.html"),
  SV_UVM_COMPLIANCE("UVM Compliance Rules", "uvm_compliance", "verissimo_compliance_uvm_ruleset.xml",
                    "Verissimo_Compliance_UVM_Ruleset_Doc.html"),
  VERISSIMO_RTL("RTL Rules", "verissimo", "verissimo_rtl_ruleset.xml",
                "Verissimo_RTL_Ruleset_Doc.html"),
  VERISSIMO_DEAD_CODE("Dead Code Rules", "verissimo", "verissimo_dead_code_ruleset.xml",
                      "Verissimo_Dead_Code_Ruleset_Doc.html"),
  VERISSIMO_UVM_IEEE("UVM IEEE 1800.2-2020 Compliance Rules", "verissimo", "verissimo_uvm_ieee_ruleset.xml",
                      "Verissimo_UVM_IEEE_Ruleset_Doc.html"),
  VERISSIMO_PERFORMANCE("Performance Rules", "verissimo", "verissimo_performance_ruleset.xml",
                        "Verissimo_Performance_Ruleset_Doc.html"),
  VERISSIMO_NON_STANDARD("Non Standard Rules", "verissimo", "verissimo_non_standard_ruleset.xml",
                        "Verissimo_Non_Standard_Ruleset_Doc.html"),
  /**
   * The import kind appears in getAll but not in getForLintConfig, so it can be resolved by name
   * but is not offered for lint configuration.
   */
  IMPORT_FROM_HTML("Import from HTML report", "verissimo", "verissimo_dummy_ruleset.xml",
                   "Verissimo_Dummy_Ruleset_Doc.html"),
  CUSTOM("Custom Ruleset", "verissimo", "verissimo_ruleset.xml",
         "Verissimo_Custom_Ruleset_Doc.html");

  /**
   * Project type compared case-insensitively; "ovm" selects the OVM variant and any other value,
   * including null, selects UVM.
   */
  private final static String DEFAULT_LIBRARY = "ovm";

  private final String fName;
  private final String fPrefix;
  private final String fXML;
  private final String fHTML;

  RulesetKind(String kindName, String prefix, String xmlDocument, String htmlDocument) {
    fName = kindName;
    fPrefix = prefix;
    fXML = xmlDocument;
    fHTML = htmlDocument;
  }

  /**
   * Get the associated XML Document.
   * 
   * @return a String Java resources location of the XML document
   */
  public String getXML() {
    return fXML;
  }

  /**
   * Get the associated HTMl Document.
   * 
   * @return a String Java resources location of the HTML document
   */
  public String getHMTL() {
    return fHTML;
  }

  /**
   * Get the ruleset name associated with the ruleset kind.
   * 
   * @return a String representing the ruleset name
   */
  public String getName() {
    return fName;
  }

  /**
   * Order here sets the display order, and from(String) searches it, so a kind left out of this
   * list cannot be found by name.
   */
  public static RulesetKind[] getAll() {
    return new RulesetKind[] { VERISSIMO_BASIC_UVM, VERISSIMO_RTL, VERISSIMO_DEAD_CODE,
        VERISSIMO_UVM_IEEE, VERISSIMO_PERFORMANCE, SV_UVM_COMPLIANCE, VERISSIMO_ALL_UVM,
        VERISSIMO_NON_STANDARD, IMPORT_FROM_HTML,
        VERISSIMO_BASIC_OVM, SV_OVM_COMPLIANCE, VERISSIMO_ALL_OVM,
        CUSTOM };
  }

  public static RulesetKind[] getForLintConfig() {
    return new RulesetKind[] { VERISSIMO_BASIC_UVM, VERISSIMO_RTL, VERISSIMO_DEAD_CODE,
        VERISSIMO_UVM_IEEE, VERISSIMO_PERFORMANCE, SV_UVM_COMPLIANCE, VERISSIMO_ALL_UVM,
        VERISSIMO_NON_STANDARD, CUSTOM };
  }

  public static RulesetKind getComplianceRulesetFor(String projectType) {
    return DEFAULT_LIBRARY.equalsIgnoreCase(projectType)
        ? SV_OVM_COMPLIANCE
        : SV_UVM_COMPLIANCE;
  }

  public static RulesetKind getBasicRulesetFor(String projectType) {
    return DEFAULT_LIBRARY.equalsIgnoreCase(projectType)
        ? VERISSIMO_BASIC_OVM
        : VERISSIMO_BASIC_UVM;
  }
  
  public static RulesetKind getRtlRulesetFor() {
    return VERISSIMO_RTL;
  }

  public static RulesetKind getDeadCodeRulesetFor() {
    return VERISSIMO_DEAD_CODE;
  }
  
  public static RulesetKind getUVMIEEERulesetFor() {
    return VERISSIMO_UVM_IEEE;
  }
  
  public static RulesetKind getPerformanceRulesetFor() {
    return VERISSIMO_PERFORMANCE;
  }

  public static RulesetKind getNonStandardRulesetFor() {
    return VERISSIMO_NON_STANDARD;
  }

  public static RulesetKind getFullRulesetFor(String projectType) {
    return DEFAULT_LIBRARY.equalsIgnoreCase(projectType)
        ? VERISSIMO_ALL_OVM
        : VERISSIMO_ALL_UVM;
  }

  // Return the 'preferred' ruleset.
  public static RulesetKind getPrefered() {
    // Resolves to VERISSIMO_BASIC_UVM.
    return getBasicRulesetFor("uvm");
  }

  // Return the custom ruleset.
  public static RulesetKind getCustom() {
    return CUSTOM;
  }

  /**
   * Check if a ruleset is one of the ruleset predefined in Verissimo
   * 
   * @return returns true if the ruleset is a Verissimo ruleset
   */
  public boolean isPredefined() {
    return this != CUSTOM;
  }

  /**
   * False for unknown names as well as for the custom ruleset.
   */
  public static boolean isPredefined(String rulesetKind) {
    RulesetKind kind = from(rulesetKind);
    return kind != null && kind != CUSTOM;
  }

  /**
   * Return the ruleset prefix: the unique string that will be pre-appended to
   * violation categories.
   * 
   * @return a String representing the ruleset prefix
   */
  public String getPrefix() {
    return fPrefix;
  }

  @Override
  public String toString() {
    return fName;
  }

  /**
   * Retrieve a ruleset having a specific name.
   * 
   * @param name
   *          the name of the ruleset
   * @return the ruleset having the specified name
   */
  public static RulesetKind from(String name) {
    // Matches the trimmed name exactly against the display name, which is case-sensitive, for
    // example "All Rules" matches VERISSIMO_ALL_UVM.
    if (name == null) {
      return null;
    }
    for (RulesetKind rk : getAll()) {
      if (rk.toString().equals(name.trim())) {
        return rk;
      }
    }
    return null;
  }

  /**
   * In OVM mode the UVM all, basic and compliance kinds map to their OVM versions; every other
   * kind is returned as is.
   */
  public static RulesetKind from(String name, boolean isOvmLibMode) {
    RulesetKind kind = from(name);
    
    if (!isOvmLibMode || kind == null) {
      return kind;
    }
    
    switch(kind) {
      case VERISSIMO_ALL_UVM:
        kind = VERISSIMO_ALL_OVM;
        break;
      case VERISSIMO_BASIC_UVM:
        kind = VERISSIMO_BASIC_OVM;
        break;
      case SV_UVM_COMPLIANCE:
        kind = SV_OVM_COMPLIANCE;
        break;
    }
    
    return kind;
  }
}
