/*
 * Crosses the semantic and syntax categories with error and warning severity, giving four bridge
 * problem kinds, each with its own short id.
 */
package ro.evvono.dvt.model.problems;

public class VlogProblemKinds
{
  public static final DVTProblemKind semanticErrorKind = new DVTBridgeProblemKind("SVSME",VlogProblemCategories.semanticCategory, Severity.ERROR);
  public static final DVTProblemKind semanticWarningKind = new DVTBridgeProblemKind("SVSMW",VlogProblemCategories.semanticCategory, Severity.WARNING);
  public static final DVTProblemKind syntaxErrorKind = new DVTBridgeProblemKind("SVSTE",VlogProblemCategories.syntaxCategory, Severity.ERROR);
  public static final DVTProblemKind syntaxWarningKind = new DVTBridgeProblemKind("SVSTW",VlogProblemCategories.syntaxCategory, Severity.WARNING);
}
