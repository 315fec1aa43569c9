/*
 * Defines the SystemVerilog problem marker ids and problem categories: a SystemVerilog parent
 * category under the root, and semantic and syntax child categories, each tied to its own marker
 * id.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public class VlogProblemCategories
{
  public static final String syntaxMarkerId = "ro.evvono.vlogdt.SyntaxProblemMarker";
  public static final String semanticMarkerId = "ro.evvono.vlogdt.SemanticProblemMarker";
  public static final String lintingMarkerId = "ro.evvono.vlogdt.LintingErrorMarker";
  public static final String obsoleteSemanticMarkerId = "ro.evvono.vlogdt.ObsoleteSemanticProblemMarker";

  public static final Set<String> knownMarkerIds = new HashSet<String>();
  public static final Set<String> allMarkerIds = new HashSet<String>();
  /**
   * knownMarkerIds gets the three current ids; allMarkerIds copies them and adds the obsolete
   * semantic id, so it ends with four entries.
   */
  static
  {
    knownMarkerIds.add(semanticMarkerId);
    knownMarkerIds.add(syntaxMarkerId);
    knownMarkerIds.add(lintingMarkerId);
    allMarkerIds.addAll(knownMarkerIds);
    allMarkerIds.add(obsoleteSemanticMarkerId);
  }

  /**
   * The parent category is built with a null marker id, so only its two children carry marker ids.
   */
  public static final DVTProblemCategory systemVerilogCategory = new DVTProblemCategory("SV", "SystemVerilog", DVTProblemManager.rootCategory,
      null, LanguageKind.VLOG);
  /**
   * The semantic category also receives the obsolete semantic id as an extra constructor argument.
   */
  public static final DVTProblemCategory semanticCategory = new DVTProblemCategory("SVSM", "SystemVerilog semantic",
      systemVerilogCategory, semanticMarkerId, obsoleteSemanticMarkerId, LanguageKind.VLOG);
  public static final DVTProblemCategory syntaxCategory = new DVTProblemCategory("SVST", "SystemVerilog syntax", systemVerilogCategory,
      syntaxMarkerId, LanguageKind.VLOG);
}
