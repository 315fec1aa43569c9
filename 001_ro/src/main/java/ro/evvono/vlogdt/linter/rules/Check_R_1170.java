/*
 * Checks the layout of named parameter lists in module instantiations. runCheck collects the
 * direct instances of every module, grouped by file with waived files dropped. For each instance
 * that has named parameter assignments, it walks whitespace-parser tokens: it finds the first code
 * token holding '(', flags parameters on that line, then feeds line after line to parenDepthAfter
 * until the opening and closing counts are equal. Along the way it checks tabs, indentation, where
 * the closing ')' sits and comment placement, and after the walk it can check the instance name's
 * line and spacing. parenDepthAfter also reports several parameters sharing a line.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * This check verifies that the parameter list has an indentation of <numberOfWhitespaces> relative to the module
 * instantiation.<br>
 * The indentation must be relative to the indentation of the line containing the opening parenthesis for the
 * parameters list. The indentation on the line with the closing parenthesis must be the same as the one on the line
 * with the opening parenthesis.
 */
@CheckVersion("22.1.30")
@CheckID("R.1170")
@CheckName("R.1170")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.INDENTATION, RuleLabel.PARAMETER})
@CheckTitle("Named parameter list indentation")
@CheckDescription(
        "This check verifies that the parameter list has an indentation of <numberOfWhitespaces> relative "
                + "to the module instantiation.\n"
                + "The indentation must be relative to the indentation of the line containing the opening parenthesis "
                + "for the parameters list.\n"
                + "The indentation on the line with the closing parenthesis must be the same as the one on the line "
                + "with the opening parenthesis.\n\n"
                + "Examples for numberOfWhitespaces = 2 :\n"
                + "module test_module_1;\n"
                + " test_module #(.a(a), .b(b), .c(c)) t(); // not allowed\n"
                + "endmodule\n\n"
                + "module test_module_2;\n"
                + "test_module #( // allowed\n"
                + "  .a(a),\n"
                + "  .b(b),\n"
                + "  .c(c)\n"
                + ") t();\n"
                + "endmodule\n"
                + "\nCheck supports pre-waiving.")
public class Check_R_1170 extends OVMComplianceCheck
        implements IWhitespaceParserCheck {

    // Spaces added to the opening line's indent for each parameter line; with the default 2 and an
    // opening line indented 4, parameter lines must be indented 6.
    @CheckParameter(
            name = "numberOfWhitespaces",
            description = "Number of whitespaces used for indentation",
            defaultValue = "2",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.INTEGER)
    protected int indentWidth;
    // When true and the list balances, the instance name's label line must equal the line on which
    // the list closed.
    @CheckParameter(
            name = "checkInstanceNameOnSameLine",
            description = "When true, flags the instance name if it is not on the same line with the closing paranthesis "
                    + "of the parameter list",
            defaultValue = "false",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    protected boolean sameLineInstanceName;
    // When true and the list balances, a hit is raised if getTokenAt finds no token starting at
    // the instance name's label offset.
    @CheckParameter(
            name = "checkSpaceBeforeInstanceName",
            description = "When true, flags the instance name if it is not spaced from the closing paranthesis of "
                    + "the parameter list.",
            defaultValue = "false",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    protected boolean spacedInstanceName;
    // Decides where comment-first lines are reported inside the line walk, and lets lines made
    // only of comments skip that report.
    @CheckParameter(
            name = "allowCommentsOnEmptyLines",
            description = "When true, we will not throw hits when a comment is placed on an empty line",
            defaultValue = "false",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    protected boolean allowCommentsOnEmptyLines;

    public Check_R_1170(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Instances are grouped by file so each file's parser path is fetched once per group; a
        // HashMap gives no order, so files are visited in an unspecified order.
        Map<RfFileDef, List<RfInstance>> fileToInstMap = new HashMap<>();
        for (Object currentModule : project.getAllModules()) {
            // Each element from getAllModules is cast to RfNamedElement, so the collection must
            // hold only such elements or a ClassCastException is thrown.
            List<RfInstance> directChildren = ((RfNamedElement) currentModule).getInstancesWithPrefix("", 2, 1);
            for (RfInstance currentChild : directChildren) {
                RfFileDef file = currentChild.getFile();
                // Instances in a waived file are dropped before grouping, so they never reach the
                // token walk.
                if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
                    continue;
                }
                List<RfInstance> instList = fileToInstMap.get(file);
                if (instList == null) {
                    instList = new ArrayList<>();
                    instList.add(currentChild);
                    fileToInstMap.put(file, instList);
                } else {
                    instList.add(currentChild);
                }
            }
        }

        for (Map.Entry<RfFileDef, List<RfInstance>> entry : fileToInstMap.entrySet()) {
            RfFileDef file = entry.getKey();
            List<RfInstance> instances = entry.getValue();

            ParserPath filePath = file.getParserPath();
            for (RfInstance inst : instances) {
                // checkTimeout runs once per instance, before any token work for it.
                checkTimeout();
                DataType moduleType = inst.getDataType();
                // An instance with no data type, or whose type has no named parameter assignments,
                // has no list to check and is skipped.
                Map<?, ?> params = moduleType != null
                        ? moduleType.getNamedParamAssignments() : null;

                LiteralToken currentToken;
                // paranthesisLevel counts ')' and bracketLevel counts '('. Both start at zero for
                // each instance and carry from line to line, so balance is judged over the whole
                // list.
                int paranthesisLevel = 0, bracketLevel = 0;
                int instantiationLine, instantiationEndLine;
                if ((params == null) || params.isEmpty()) {
                    // no parameter list
                    continue;
                } else {
                    // The instance's end line bounds the line walk below, so a list whose counts
                    // never meet stops there.
                    instantiationEndLine = inst.getEndLine();
                }
                // skip initial tokens until the opening '('
                currentToken = getWhitespaceParser().getTokenAt(inst.getStartOffset(), filePath);
                // Starting at the token at the instance's start offset, tokens are skipped until
                // one in the code zone contains '('. A '(' inside a comment is ignored, and a
                // token such as '#(' also matches.
                while (currentToken != null) {
                    if (!currentToken.getText().contains("(")
                            || currentToken.getZone() != SVTBWhitespaceParser.ZoneType.CODE) {

                        currentToken = getWhitespaceParser().getNextToken(currentToken, filePath);
                    } else {
                        break;
                    }
                }
                // If the parser runs out of tokens before a code '(' turns up, there is nothing to
                // check for this instance.
                if (currentToken == null) {
                    continue;
                } else {
                    // make sure that there are no parameters on this line
                    instantiationLine = currentToken.getLine();
                    for (; currentToken != null; currentToken = getWhitespaceParser()
                            .getNextToken(currentToken, filePath)) {
                        if (currentToken.getLine() != instantiationLine) {
                            break;
                        }
                        // Any code token containing '.' on that line counts as a parameter; '
                        // test_module #(.a(a), .b(b), .c(c)) t();' gets a single hit because the
                        // loop stops at the first match.
                        if (currentToken.getText().contains(".")
                                && currentToken.getZone() == SVTBWhitespaceParser.ZoneType.CODE) {
                            addHit(filePath, instantiationLine,
                                    "Parameters must not be on the same line with the opening parenthesis for the"
                                            + " parameters list!",
                                    null);
                            break;
                        }
                    }
                }
                // check indentation of parameter list
                List<LiteralToken> tokensOnLine = getWhitespaceParser().getTokensOnLine(filePath, instantiationLine);
                if (tokensOnLine.isEmpty()) {
                    continue;
                }
                
                // For 'test_module #(' the counts become 0 closing and 1 opening, so the walk
                // continues. For the one-line example above they meet at 4 and 4 after '.c(c))',
                // and the rest of the line is not counted.
                DVTPair<Integer, Integer> pair = parenDepthAfter(tokensOnLine, paranthesisLevel,
                        bracketLevel, filePath);
                paranthesisLevel = pair.getKey();
                bracketLevel = pair.getValue();
                // The first token's indent on the opening line is the base: the closing ')' line
                // must match it, and parameter lines must equal base plus indentWidth.
                int indentation = tokensOnLine.get(0).getIndent();
                int expectedIndentation = indentation + indentWidth;
                
                // A tab in the opening line's indentation ends all further checks for this
                // instance after one hit.
                if (tokensOnLine.get(0).getTabCount() != 0) {
                    addHit(filePath, instantiationLine,
                            "Tabs were used for indentation!",
                            null);
                    continue;
                }
                // Equal counts right after the opening line mean the list closed there; the hit is
                // skipped only when that line itself starts with ')'.
                if (bracketLevel == paranthesisLevel
                        && tokensOnLine.get(0).getText().charAt(0) != ')') {
                    // the parameter list is already closed on the instantiation line
                    addHit(filePath, instantiationLine,
                            "The closing parenthesis for the parameters list must be on a new line!",
                            null);
                }
                // go through lines until the parentheses are balanced
                int currentLine = instantiationLine;
                // Each pass moves to the next line, so lines are visited in order until the counts
                // meet or the walk passes the end line. Lines with no tokens are skipped and leave
                // the counts unchanged.
                while (bracketLevel != paranthesisLevel && currentLine <= instantiationEndLine) {
                    currentLine++;
                    // go through this line and update the parenthesis levels
                    tokensOnLine = getWhitespaceParser().getTokensOnLine(filePath, currentLine);
                    if (tokensOnLine.isEmpty()) {
                        continue;
                    }
                    pair = parenDepthAfter(tokensOnLine, paranthesisLevel, bracketLevel, filePath);
                    paranthesisLevel = pair.getKey();
                    bracketLevel = pair.getValue();
                    LiteralToken firstToken = tokensOnLine.get(0);
                    // Counts were already updated for this line, so skipping its remaining checks
                    // after a tab hit keeps the balance correct.
                    if (firstToken.getTabCount() != 0) {
                        addHit(filePath, currentLine,
                                "Tabs were used for indentation!",
                                null);
                        continue;
                    }
                    int currentLineWS = firstToken.getIndent();
                    // Lines starting with a comment are reported here only when
                    // allowCommentsOnEmptyLines is false; otherwise the later check reports them
                    // unless the line holds only comments.
                    if ((firstToken.getZone() == SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT
                        || firstToken.getZone() == SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT)
                              && !allowCommentsOnEmptyLines) {
                        addHit(filePath, currentLine,
                                "Comments should pe placed after the parameter!",
                                null);
                    }
                        
                    // With the opening line at indent 0, a closing line ') t();' at indent 2 gets
                    // "Wrong indentation! You should use 0 whitespaces!".
                    if (bracketLevel == paranthesisLevel
                            && firstToken.getText().charAt(0) == ')') {
                        // the closing parenthesis must have the indentation of the opening line
                        if (currentLineWS != indentation) {
                            addHit(filePath, currentLine,
                                    "Wrong indentation! You should use " + indentation + " whitespaces!",
                                    null);
                        }
                    } else if (bracketLevel == paranthesisLevel
                            && firstToken.getText().charAt(0) != ')') {
                        // the parameter list is closed on a line that does not start with ')'
                        addHit(filePath, currentLine,
                                "The closing parenthesis for the parameters list must be on a new line!",
                                null);
                    } else {
                        // the parameter list's indentation must be correct
                        if (currentLineWS != expectedIndentation) {
                            addHit(filePath, currentLine,
                                    "Wrong indentation! You should use " + expectedIndentation + " whitespaces!",
                                    null);
                        }
                    }
                    
                    // Indentation and closing hits above are already raised for a comment-only
                    // line; only the comment hit below is skipped for it.
                    if (allowCommentsOnEmptyLines) {
                        boolean no_parameters_on_this_line = true;
                        for (LiteralToken token : tokensOnLine) {
                            if (token.getZone() != SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT
                                && (token.getZone() != SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT)) {
                                no_parameters_on_this_line = false;
                                break;
                            }
                        }                        
                        if (no_parameters_on_this_line) {
                            // will not create hits for this line, as comments are allowed on empty lines
                            continue;
                        }
                    }
                    if (allowCommentsOnEmptyLines
                        && (firstToken.getZone() == SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT
                        || firstToken.getZone() == SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT)) {
                        addHit(filePath, currentLine,
                                "Comments should pe placed after the parameter!",
                                null);
                    }
                    
                }

                // tokensOnLine comes from the last line the walk read; if that line was empty, the
                // instance name checks are skipped.
                if (tokensOnLine.isEmpty()) {
                    continue;
                }
                // Both name checks run only when the counts met, so currentLine is then the line
                // where the list closed.
                if (sameLineInstanceName && bracketLevel == paranthesisLevel) {
                    // this is the last line, so make sure that the instance name is on the same line
                    RfDefElement decl = inst.getDeclaration();
                    if (decl == null) {
                        // not able to provide good positioning, bail out
                        continue;
                    }
                    int instNameLine = decl.getLabelStartLine();
                    if (instNameLine != currentLine) {
                        addHit(filePath, instNameLine,
                                "The closing parenthesis for the parameters list and the instance name should be on the"
                                        + " same line!",
                                null);
                    }
                }

                if (spacedInstanceName && bracketLevel == paranthesisLevel) {
                    // make sure that there is whitespace before the instance name
                    RfDefElement decl = inst.getDeclaration();
                    if (decl == null) {
                        // not able to provide good positioning, bail out
                        continue;
                    }
                    int instNameLine = decl.getLabelStartLine();
                    int instNameOffset = decl.getLabelStartOffset();
                    LiteralToken instNameToken = getWhitespaceParser()
                            .getTokenAt(instNameOffset, filePath);
                    // A null result from getTokenAt at the label offset is the only condition that
                    // raises this hit.
                    if (instNameToken == null) {
                        addHit(filePath, instNameLine,
                                "There must be space between the "
                                        + "closing paranthesis for the parameters list "
                                        + "and the instance name!",
                                null);
                    }
                }
            }
        }
    }

    // Counts ')' into paranthesisLevel and '(' into bracketLevel, character by character, over the
    // code-zone tokens of one line, starting from the caller's values. It returns them as
    // (closing, opening). It stops once the two are equal and nonzero, so text after the list's
    // final ')' is not counted. comma_seen is local, so the multiple-parameter hit applies per
    // line.
    DVTPair<Integer, Integer> parenDepthAfter(List<LiteralToken> tokensList,
            int paranthesisLevel, int bracketLevel,
            ParserPath path) {
        boolean comma_seen = false;
        for (LiteralToken tok : tokensList) {
            if (tok.getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
                continue;
            }
            // The hit is raised for every code token after the first comma on the line. A line
            // ending in a trailing comma with nothing after it gets none, while '.a(a), .b(b)'
            // gets at least one.
            if (comma_seen) {
                addHit(path, tok.getLine(),
                        "Do not place multiple parameters on a single line!",
                        null);
            }
            String text = tok.getText();
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == ')') {
                    paranthesisLevel++;
                } else if (ch == '(') {
                    bracketLevel++;
                } else if (ch == ',') {
                    comma_seen = true;
                }
                // Once the counts meet inside a token, the character loop stops, and the check
                // below also stops the token loop.
                if ((bracketLevel == paranthesisLevel) && (bracketLevel != 0)) {
                    // the parentheses of the param list are balanced
                    break;
                }
            }
            if ((bracketLevel == paranthesisLevel) && (bracketLevel != 0)) {
                // the parentheses of the param list are balanced
                break;
            }
        }
        // The key holds the ')' count and the value the '(' count; callers unpack them in that
        // order.
        return new DVTPair<>(paranthesisLevel, bracketLevel);
    }

}
