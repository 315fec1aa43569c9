/*
 * Re-reports enum type-mismatch diagnostics that the semantic analyzer has already produced, as
 * hits of this check, instead of analysing the code itself. runCheck asks DVTProblemManager for
 * the semantic-error problems of the Eclipse project. It keeps those whose message prefix matches
 * a key in knownErrorMessages. Keys and detail text both come from splitting a message at its
 * first colon.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.VlogProblemKinds;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;

@CheckVersion("20.1.14")
@CheckID("SVTB.5.14")
@CheckName("SVTB.5.14")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.ENUM, RuleLabel.OPERATOR })
@CheckTitle("Matching types for enum variables used in equality operators")
@CheckDescription(
  "Enum variables used in equality operators should have matching types.\n"
  + "\n"
  + "Examples:\n"
  + "typedef enum { SMALL, LARGE } size_e;\n"
  + "typedef enum { READ, WRITE } direction_e;\n"
  + "\n"
  + "class packet;\n"
  + "\tdirection_e direction;\n"
  + "\trand size_e size;\n"
  + "endclass\n"
  + "\n"
  + "function f();\n"
  + "\tpacket p1;\n"
  + "\tp1.size = READ; // not allowed\n"
  + "\tp1.size = SMALL; // allowed\n"
  + "\n"
  + "\tp1.direction = WRITE; // allowed\n"
  + "\tp1.direction = SMALL; // not allowed\n"
  + "\n"
  + "endfunction"
  )
public class Check_SVTB_5_14 extends OVMComplianceCheck
{
  // Holds message prefixes, not full messages, so the placeholders and names after the colon do
  // not affect matching. The set is filled once, when the class loads.
  private static Set<String> knownErrorMessages = new HashSet<>();
  
  static {
    // getErrorKey cuts this text to 'IMPLICIT_ENUM_CAST', so any message whose text before its
    // first colon is exactly that will match. The RfSemanticError constants are reduced the same
    // way.
    knownErrorMessages.add(getErrorKey("IMPLICIT_ENUM_CAST: Auto-cast from enum type {0} to enum type {1}"));
    knownErrorMessages.add(getErrorKey(RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT));
    knownErrorMessages.add(getErrorKey(RfSemanticError.NON_STANDARD_ENUM_COMPARISON));
    knownErrorMessages.add(getErrorKey(RfSemanticError.NON_STANDARD_ENUM_RETURN));
    knownErrorMessages.add(getErrorKey(RfSemanticError.NON_STANDARD_DIFFERENT_ENUMS_ASSIGNMENT));
    knownErrorMessages.add(getErrorKey(RfSemanticError.NON_STANDARD_DIFFERENT_ENUMS_COMPARISON));
  }

  public Check_SVTB_5_14(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }
  
  @Override
  public void runCheck() {
    for (DVTProblem problem : DVTProblemManager.getInstance().getProblems(
      getEclipseProject(), 
      DVTProblemMatcher.create().matchKind(VlogProblemKinds.semanticErrorKind.getId()),
      null)) {
      String message = problem.getMessage();
      // Messages with no text are dropped before getErrorKey, which calls indexOf on the message.
      if (problem.getMessage() == null) {
        continue;
      }
      String key = getErrorKey(message);
      if (!knownErrorMessages.contains(key)) {
        continue;
      }
      
      // The hit goes to the problem's file path and line, with the text after the colon as its
      // message.
      addHit(new ParserPath(problem.getPath()), 
        problem.getLine(), 
        getErrorDetail(message), null);
    }
  }
  
  // Returns the text before the first colon, or the whole message when there is no colon. For
  // example, 'A: b: c' gives 'A'.
  private static String getErrorKey(String problemMessage) {
    int colonIndex = problemMessage.indexOf(':');
    if (colonIndex == -1) {
      return problemMessage;
    }
    return problemMessage.substring(0, colonIndex);
  }
  
  // Returns everything after the first colon, leading space included, so 'A: b: c' gives ' b: c'.
  // Without a colon, the whole message comes back.
  private static String getErrorDetail(String problemMessage) {
    int colonIndex = problemMessage.indexOf(':');
    if (colonIndex == -1 || colonIndex >= problemMessage.length()) {
      return problemMessage;
    }
    return problemMessage.substring(colonIndex + 1);
  }
}
