/*
 * Turns syntax errors that the problem manager already holds for the Eclipse project into hits for
 * preprocessor conditionals left unbalanced inside a file. runCheck fetches problems of the syntax
 * error kind, has getMessageBody strip the leading prefix from each message, and compares what
 * remains against three fixed texts. A match becomes a hit at the problem's own path and line, and
 * problems with any other text are ignored. Nothing is kept between runs, so the check relies on
 * the parser having recorded these problems before it runs.
 */
package ro.evvono.vlogdt.linter.svtb;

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
import ro.evvono.vlogdt.linter.utils.LintUtils;

/**
 * <pre>
 * // Class: Check_SVTB_2_21
 * // Labels: FILE, CONDITIONAL_DIRECTIVE
 * // Title:  Conditional preprocessing blocks must not cross file boundaries
 * // Description: `ifdef/`ifndef compiler directives should have their corresponding `endif directive in the same file.
 * </pre>
 */
@CheckVersion("20.1.39")
@CheckID("SVTB.2.21")
@CheckName("SVTB.2.21")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.CONDITIONAL_DIRECTIVE})
@CheckTitle("Conditional preprocessing blocks must not cross file boundaries")
@CheckDescription("`ifdef/`ifndef compiler directives should have their corresponding `endif directive in the same file.")
public class Check_SVTB_2_21 extends OVMComplianceCheck {

    public Check_SVTB_2_21(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /*********************************************************************************************************
     *	EVALUATE
     *********************************************************************************************************/

    /**
     * Problems whose message is "No matching `endif", "Unexpected `endif"
     * or "Unexpected `else" are reported as `ifdef/`ifndef directives crossing file boundaries.
     *
     */

    @Override
    public void runCheck() {

        // The three texts must equal the stripped message exactly, so any change in the parser's
        // wording silently stops the matching hits.
        final String noMatchingEndif = "No matching `endif (unexpected EOF)";
        final String unexpectedEndif = "Unexpected `endif (no starting `ifdef/`ifndef found)";
        final String unexpectedElse = "Unexpected `else (no starting `ifdef/`ifndef found)";

        // get all problems matching the desired problem kinds
        for (DVTProblem p : DVTProblemManager.getInstance().getProblems(this.getEclipseProject(), DVTProblemMatcher.create().withKind(VlogProblemKinds.syntaxErrorKind.getId()), null)) {

            String messageBody = getMessageBody(p);
            // The hit is placed at the path and line recorded on the problem, not at a location
            // this check works out itself.
            ParserPath pp = new ParserPath(p.getPath());
            int line = p.getLine();

            if (messageBody.equals(noMatchingEndif)) {

                addHit(pp, line, "No matching `endif found in file: " + LintUtils.getFileName(pp.path) + "!", null);

            } else if (messageBody.equals(unexpectedEndif)) {

                // An unexpected `endif and an unexpected `else produce the same hit text, since in
                // both cases the file lacks the opening `ifdef/`ifndef.
                addHit(pp, line, "No matching `ifdef/`ifndef found in file: " + LintUtils.getFileName(pp.path) + "!", null);

            }
            else if (messageBody.equals(unexpectedElse)) {

                addHit(pp, line, "No matching `ifdef/`ifndef found in file: " + LintUtils.getFileName(pp.path) + "!", null);

            }

        }

    }

    // Drops everything up to and including the first ": ", so "Error: No matching `endif
    // (unexpected EOF)" becomes "No matching `endif (unexpected EOF)". A message without ": " is
    // returned unchanged, and any later ": " in the body is kept.
    private String getMessageBody(DVTProblem p) {
        String message = p.getMessage();
        
        if (message.contains(": "))
            message = message.substring(message.indexOf(": ") + 2);
        
        return message;

    }

}
