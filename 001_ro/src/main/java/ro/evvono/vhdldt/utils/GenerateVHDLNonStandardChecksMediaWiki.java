/*
 * Prints a MediaWiki table with one row per RfNonStandardProblem constant, showing its name, its
 * message and its example escaped for wiki markup. The whole table is built in one StringBuilder
 * and then written once to TestHelper.out.
 */
package ro.evvono.vhdldt.utils;

import ro.evvono.vhdldt.model.reflection.RfNonStandardProblem;
import ro.evvono.vhdldt.test.TestHelper;

/**
 * Based on the enumeration {@link RfNonStandardProblem} generates documentation
 * in MediaWiki format.
 */
public class GenerateVHDLNonStandardChecksMediaWiki {

  public static void main(String[] args) {
    generateSVNonStandardWikiDocumentation();
  }

  /**
   * Generate documentation in MediaWiki format for the non-standard checks
   */
  private static void generateSVNonStandardWikiDocumentation() {
    Object[] enums = RfNonStandardProblem.class.getEnumConstants();
    StringBuilder svNonStandardChecks = new StringBuilder();
    svNonStandardChecks.append("{|colWeights=\"1,2,3\" colNum=\"3\" colSep=\"1\" rowSep=\"1\" width=\"100%\" border=\"1\" cellspacing=\"0\"\n");
    svNonStandardChecks.append("|-\n|'''ID'''\n|'''Message'''\n|'''Notes/Examples'''\n");
    for (Object e : enums) {
      if (e instanceof RfNonStandardProblem) {
        RfNonStandardProblem nonStd = (RfNonStandardProblem) e;
        svNonStandardChecks.append("|-\n");
        svNonStandardChecks.append("|" + e.toString() + "\n");
        // Each numbered placeholder becomes "#", so "Unknown {0} in {1}" is shown as "Unknown # in
        // #".
        svNonStandardChecks.append("|" + nonStd.getMessage().replaceAll("\\{[0-9]+\\}", "#") + "\n");
        if (!nonStd.getExample().isEmpty()) {
          // Angle and square brackets become character references, newlines become line breaks and
          // tabs become four non-breaking spaces, so the example cannot break the table markup.
          svNonStandardChecks.append("|" + nonStd.getExample().replace(">", "&#62;").replace("<", "&#60;").replace("\n", "<br />").replace("\t", "&#160;&#160;&#160;&#160;")
              .replaceAll("\\[", "&#91;").replaceAll("\\]", "&#93;") + "\n");
        } else {
          // An empty cell keeps every row at three columns.
          svNonStandardChecks.append("|\n");
        }

      }
    }
    // Closes the table opened by the header line.
    svNonStandardChecks.append("|}");
    TestHelper.out.println(svNonStandardChecks.toString());
  }

}
