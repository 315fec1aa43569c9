package ro.evvono.dvt.ls.build;

import static ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.FileMappingParams;
import ro.evvono.dvt.model.preproc.PreprocUtils;

/**
 * Manages file to language ID mapping that is sent towards LSP client
 */
public enum FileMappingManager {
  INSTANCE;

  /**
   * Replaced wholesale by updateBuildConfigExtensions; the set passed in is stored, not copied.
   */
  private Set<String> buildConfigExtensions = new HashSet<>();

  public static final String CLIENT_SYSTEMVERILOG_LANGUAGE_ID = "systemverilog";

  public static final String CLIENT_VHDL_LANGUAGE_ID = "vhdl";

  public static final String CLIENT_BUILD_CONFIG_LANGUAGE_ID = "buildconfig";

  /**
   * Maps each Verilog, SystemVerilog and VHDL syntax id to the language id the client understands.
   */
  private static final Map<String, String> languageIdBySyntax = new HashMap<String, String>() {
    private static final long serialVersionUID = 795084680709211889L;

    {
      put(VERILOG_1364_1995.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
      put(VERILOG_1364_2001_noconfig.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
      put(VERILOG_1364_2001.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
      put(VERILOG_1364_2005.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
      put(VERILOG_AMS_23.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
      put(SYSTEMVERILOG_1800_2005.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
      put(SYSTEMVERILOG_1800_2009.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
      put(SYSTEMVERILOG_1800_2012.id, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);

      put(VHDL_1076_1987.id, CLIENT_VHDL_LANGUAGE_ID);
      put(VHDL_1076_1993.id, CLIENT_VHDL_LANGUAGE_ID);
      put(VHDL_1076_1_1999.id, CLIENT_VHDL_LANGUAGE_ID);
      put(VHDL_1076_2000.id, CLIENT_VHDL_LANGUAGE_ID);
      put(VHDL_1076_2002.id, CLIENT_VHDL_LANGUAGE_ID);
      put(VHDL_1076_1_2007.id, CLIENT_VHDL_LANGUAGE_ID);
      put(VHDL_1076_2008.id, CLIENT_VHDL_LANGUAGE_ID);
    }

  };

  public void sendFileMappingsToClient() {

    ActiveBuildConfig buildConfig = BuildConfigManager.getActiveBuildConfig(LSManager.INSTANCE.getIProject());
    if (buildConfig == null) {
      return;
    }
    // The map from the build config is modified in place by the putIfAbsent calls below.
    Map<String, String> fileMappings = buildConfig.getFileMappings();
    if (fileMappings == null) {
      return;
    }

    Set<String> preprocessedFiles = PreprocUtils.getInstance()
            .getAllSvps(LSManager.INSTANCE.getIProject());
    if (preprocessedFiles != null) {
      for (String location : preprocessedFiles) {
        // exclude the buildconfig files and the files already mapped from build config
        if (!isBuildConfigFile(location)) {
          // putIfAbsent keeps any language the build config already assigned; unmapped
          // preprocessed files default to systemverilog.
          fileMappings.putIfAbsent(location, CLIENT_SYSTEMVERILOG_LANGUAGE_ID);
        }
      }
    }

    LClient.INSTANCE.run(client -> client.updateFilesMapping(new FileMappingParams(fileMappings)));
  }

  /**
   * This will create a new map holding the locations of both mappings. A location of mapping 1
   * takes its language from mapping 2 if present there, else the fallback is used; a location
   * found only in mapping 2 keeps its mapping 2 language. Known syntaxes are translated to client
   * language IDs.
   * 
   * @param mapping1
   * @param mapping2
   * @param fallback
   * @return the cross-referenced mapping
   */
  public Map<String, String> crossReferenceMappings(Map<String, String> mapping1,
          Map<String, String> mapping2, String fallback) {
    // Insertion order: mapping1 locations first, then those only in mapping2.
    Map<String, String> result = new LinkedHashMap<>();
    // first iterate mapping1
    for (Map.Entry<String, String> mapping1Entry : mapping1.entrySet()) {
      String location = mapping1Entry.getKey();
      if (mapping2.containsKey(location)) {
        // translate mapping2 string to ID
        String languageSyntax = mapping2.get(location);
        String clientLanguageID = getLanguageId(languageSyntax);
        // Unknown syntax strings are passed through unchanged rather than dropped.
        result.put(location, clientLanguageID == null ? languageSyntax : clientLanguageID);
      } else {
        // no mapping found in second map so use fallback
        String clientLanguageID = getLanguageId(fallback);
        // A null fallback with no mapping2 entry stores a null value for the location.
        result.put(location, clientLanguageID == null ? fallback : clientLanguageID);
      }
    }
    // second iterate mapping2
    for (Map.Entry<String, String> mapping2Entry : mapping2.entrySet()) {
      String location = mapping2Entry.getKey();
      if (!mapping1.containsKey(location)) {
        String languageSyntax = mapping2Entry.getValue();
        String clientLanguageID = getLanguageId(languageSyntax);
        result.put(location, clientLanguageID == null ? languageSyntax : clientLanguageID);
      }
    }
    return result;
  }

  /**
   * Extension includes the dot, e.g. "a/b.sv" gives ".sv"; a leading-dot name such as ".sv" gives
   * "" since i must be above zero.
   */
  private boolean isBuildConfigFile(String location) {
    String ext = "";
    int i = location.lastIndexOf('.');
    if (i > 0) {
      ext = location.substring(i);
    }
    return buildConfigExtensions.contains(ext);
  }

  /**
   * Return client's language id based on internal spec syntax
   */
  private String getLanguageId(String specSyntax) {
    if (specSyntax == null) {
      return null;
    }
    return languageIdBySyntax.get(specSyntax);
  }

  public void updateBuildConfigExtensions(Set<String> extensions) {
    buildConfigExtensions = extensions;

  }

  public Set<String> getBuildConfigExtensions() {
    return buildConfigExtensions;
  }
}
