/*
 * Checks that method arguments wrapped onto lines after the declaration line are indented
 * nofSpaces beyond the declaration line's own indentation. reportMultilineDef receives a
 * declaration together with its arguments grouped by line. It measures the indentation of each
 * line through the literal token the whitespace parser finds there. Every hit carries the expected
 * indentation as autofix information.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_R_1197;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractMultilineMethodDeclarationCheck;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;

@CheckVersion("23.1.4")
@CheckID("R.1197")
@CheckName("R.1197")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.INDENTATION, RuleLabel.STYLING})
@CheckTitle("Method argument indentation")
@CheckDescription("For long method declarations, the arguments wrapped on new lines should be indented <nofSpaces> spaces from the method declaration." +
        "\n\nExample when \'nofSpaces\' is 2:\n\n" +
        "function void foo(int arg1,\n" +
        "  int arg2,           // ALLOWED\n" +
        "    int arg3);        // NOT ALLOWED\n" +
        "    // METHOD BODY\n" +
        "endfunction\n\n" +
        "Check supports pre-waiving." +
        "\nCheck supports auto-correcting.")
@CheckAutofix(Autofix_R_1197.class)
public class Check_R_1197 extends AbstractMultilineMethodDeclarationCheck implements IWhitespaceParserCheck {

        // Added to the declaration line's indentation to give the expected indentation of every
        // wrapped argument line; defaults to 2.
        @CheckParameter(description = "The number of spaces used for indentation.",
                        name = "nofSpaces",
                        required = CheckParameterRequired.OPTIONAL,
                        type = CheckParameterType.INTEGER,
                        defaultValue = "2")
        private Integer indentSpaces;

        public Check_R_1197(OVMProject project, OVMComplianceCategory category) {
                super(project, category);
        }

        @Override
        protected void reportMultilineDef(ParserPath filePath, Map<Integer, ArrayList<RfFieldDef>> linesToFields, RfDefElement declarationDef) {
                int declarationNameStartLine = declarationDef.getStartLine();
                // Without a token on the declaration line there is no base indentation, so nothing
                // in this declaration is checked.
                LiteralToken ldPositions = getWhitespaceParser().findLiteralToken(filePath, declarationNameStartLine);
                if (ldPositions == null) {
                        return;
                }

                for (Map.Entry<Integer, ArrayList<RfFieldDef>> lineWithFields : linesToFields.entrySet()) {

                        // Arguments on the declaration's own line fall outside this rule.
                        if (lineWithFields.getKey() == declarationNameStartLine) {
                                continue;
                        }

                        ArrayList<RfFieldDef> fields = lineWithFields.getValue();
                        // Picks the leftmost argument on the line: the lowest start offset, with
                        // ties broken by the lower virtual offset. Its name is the one shown in
                        // the messages.
                        RfFieldDef firstArg = fields.get(0);
                        for (RfFieldDef field : fields) {
                                if (firstArg.getStartOffset() > field.getStartOffset()) {
                                        firstArg = field;
                                } else if (firstArg.getStartOffset() == field.getStartOffset()
                                        && firstArg.getStartVirtualOffset() > field.getStartVirtualOffset()) {
                                        firstArg = field;
                                }
                        }

                        LiteralToken fdPosition = getWhitespaceParser().findLiteralToken(filePath, lineWithFields.getKey());
                        // A line where the whitespace parser finds no token is skipped without a
                        // hit.
                        if (fdPosition != null) {
                                // Example: with the declaration line indented 4 and nofSpaces 2,
                                // the expected value is 6. A wrapped line at 6 spaces passes, one
                                // at 8 is reported as needing 6, and a non-zero tab count is
                                // reported first, whatever the width.
                                int expectedIndent = ldPositions.getIndentation() + indentSpaces;
                                if (fdPosition.getTabCount() != 0) {
                                        addHit(filePath, lineWithFields.getKey(), "Tabs used for indentation of argument '" + firstArg.getNamedElement().getName() + "'!", null,
                                                new VerissimoAutofixAdditionalInfo(expectedIndent));
                                } else if (fdPosition.getIndentation() == expectedIndent) {
                                        continue;
                                } else {
                                        addHit(filePath, lineWithFields.getKey(),
                                                "Number of spaces used for indentation of argument '" + firstArg.getNamedElement().getName() + "' must be " + expectedIndent + "!", null,
                                                new VerissimoAutofixAdditionalInfo(expectedIndent));
                                }
                        }
                }
        }

        @Override
        protected boolean isSingleLineDecl(ParserPath filePath, int declStartLine, ArrayList<RfFieldDef> declarationFields) {


                // Returns true only when the last entry of declarationFields starts on a later
                // line than declStartLine, so the outcome rests on whichever field the caller put
                // last. The list must be non-empty, since get(size - 1) throws on an empty one.
                if (declStartLine < declarationFields.get(declarationFields.size() - 1).getStartLine()) {
                        return true;
                }

                return false;
        }
}
