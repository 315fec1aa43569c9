package ro.evvono.vlogdt.utils;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.vlogdt.model.reflection.RfNonStandardProblem;

public class GenerateSVNonStandardChecksMediaWiki {

	public static void main(String[] args) {
		// Generate the Media Wiki page update that displays the SystemVerilog
		// non standard checks
		generateSVNonStandardWikiDocumentation();
	}

	/**
	 * Generates a Mediawiki document with the list of SV non standard checks
	 */
	private static void generateSVNonStandardWikiDocumentation() {

		// get all SV non standard problems
		Object[] enums = RfNonStandardProblem.class.getEnumConstants();
		// now dump the SV non standard problem list into a string
		StringBuilder svNonStandardChecks = new StringBuilder();

		String lineSeparator = "\n";
		// Table header: one row with the three column titles matching the cells emitted per
		// problem.
		svNonStandardChecks.append("{|colWeights=\"1,2,3\" colNum=\"3\" colSep=\"1\" rowSep=\"1\" width=\"100%\" border=\"1\" cellspacing=\"0\""
				+ lineSeparator + "|-" + lineSeparator + "|'''ID'''" + lineSeparator
				+ "|'''Message'''" + lineSeparator + "|'''Notes/Examples'''" + lineSeparator);
		for (Object e : enums) {
			// getEnumConstants is typed as Object[], hence the check and cast.
			if (e instanceof RfNonStandardProblem) {
				// we've got an issue
				RfNonStandardProblem nonStd = (RfNonStandardProblem) e;

				// add issue identifier into a new line
				svNonStandardChecks.append("|-" + lineSeparator);
				svNonStandardChecks.append("|" + e.toString() + lineSeparator);
				svNonStandardChecks.append("|"
						+ nonStd.getMessage().replaceAll("\\{[0-9]+\\}", "#") + lineSeparator);
				if (!nonStd.getExample().isEmpty()) {
					svNonStandardChecks.append("|"
							+ nonStd.getExample().replace(">", "&#62;").replace("<", "&#60;").replace(lineSeparator, "<br />").replace("\t", "&#160;&#160;&#160;&#160;").replaceAll("\\[", "&#91;").replaceAll("\\]",
									"&#93;") + lineSeparator);
				} else {
					// An empty cell is still written so each row keeps three columns.
					svNonStandardChecks.append("|" + lineSeparator);
				}
			}
		}
		// Closes the wiki table; must follow the last row.
		svNonStandardChecks.append("|}");

		// dump data to standard output
		TestHelper.out.println(svNonStandardChecks.toString());
	}
}
