/*
 * Flags named port connections of instances whose layout breaks the configured indentation rules,
 * and attaches fix data to each hit. runCheck walks the project model once. It collects the named
 * port-connection operators of each instance declaration, and for each source file the
 * declarations that have any. checkInstances then finds, for each declaration, the line of the
 * port list's opening parenthesis, groups the operators by line and hands them to
 * reportIndentation. Indentation is measured on the raw file text. ContentReader loads that text
 * once per file and keeps it until unregisterCache clears it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_16;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * 
 * @checkID  SVTB.1.1.16
 * @checkName  SVTB.1.1.16
 * @checkLabel  NAME \ INDENTATION \ STYLING \ MODULE \ INTERFACE \ PORT
 * @checkTitle  Named port connections indentation
 * @checkDescription
 * This check verifies that the named port connections
 * have an indentation of 'nofSpaces' relative to the module instantiation.
 * The indentation must be relative to the indentation of the line
 * containing the opening parenthesis for the port connection list.
 * 
 * Examples for nofSpaces = 2 :
 * module test_module_1;
 *  test_module t(.a(a), .b(b), .c(c)); // not allowed
 * endmodule
 * 
 * module test_module_2;
 * test_module t( // allowed
 *   .a(a),
 *   .b(b),
 *   .c(c));
 * endmodule
 * 
 * Check supports auto-correcting.
 * @checkAutofix ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_16
 * @checkVersion 19.1.48
 */
@CheckVersion(value = "19.1.48")
@CheckID(value = "SVTB.1.1.16")
@CheckName(value = "SVTB.1.1.16")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.NAME, RuleLabel.INDENTATION,
	RuleLabel.MODULE, RuleLabel.INTERFACE, RuleLabel.PORT })
@CheckTitle(value = "Named port connections indentation")
@CheckDescription("This check verifies that the named port connections have an indentation of 'nofSpaces' relative to the module instantiation.\n" + 
	"The indentation must be relative to the indentation of the line containing the opening parenthesis for the port connection list.\n" + 
	"\n" + 
	"Examples for nofSpaces = 2 :\n" + 
	"module test_module_1;\n" + 
	" test_module t(.a(a), .b(b), .c(c)); // not allowed\n" + 
	"endmodule\n" + 
	"\n" + 
	"module test_module_2;\n" + 
	"test_module t( // allowed\n" + 
	"  .a(a),\n" + 
	"  .b(b),\n" + 
	"  .c(c));\n" + 
	"endmodule\n" + 
	"\n" + 
	"Check supports auto-correcting.")
@CheckAutofix(value = Autofix_SVTB_1_1_16.class)
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", 
       isVisible = true)
public class Check_SVTB_1_1_16  extends AbstractFormattingDisabledCheck {


    public static final String endingParenthesisNote =
            "pEndingParenthesisOnDifferentLine is True";

    public static final String spaceAfterInstanceNameNote =
            "pCheckSpaceAfterInstanceName is True";

    public Check_SVTB_1_1_16(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Comment state of the text scan in findParenLines. UNKNOWN holds from the start of the scan
    // until the first comment marker settles it, because the scan begins on the instance label
    // line and may already be inside a block comment.
    private static enum COMMENT_STATUS {
        UNKNOWN, SINGLE_LINE_COMMENT, MULTILINE_COMMENT, NOT_IN_COMMENT
    }

    // allows reading some text line, simulating a cache
    private ContentReader contentReader = new ContentReader();

    // Extra spaces a connection line must have over the opening-parenthesis line.
    // hasMismatchedIndent also requires both lines to have equal tab counts, so only non-tab
    // characters can make up this difference.
    @CheckParameter(name = "nofSpaces", description = "Number of spaces used as indentation relative to the module instantiation.", 
    	    defaultValue = "2", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL)
    private int indentSpaces;

    // When false, each line holding two or more named connections of one instance gets a message
    // that lists them all.
    @CheckParameter(name = "allowConnectionsOnTheSameLine", description = "When true, allows connections on the same line.",
    	    defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
    private boolean allowConnectionsOnSameLine;

    // When true, a connection on the instance's end line is flagged. An end line without
    // connections must then match the indentation of the opening-parenthesis line exactly.
    @CheckParameter(name = "endingParanthesisOnDifferentLine", description = "When true, ending parenthesis must be alone on a separate line.",
	    defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
    private boolean endingParenthesisOnDifferentLine;

    // When true, the token at the instance label offset is tested for an opening parenthesis.
    // reportIndentation decides whether the message stands alone or joins the parenthesis line's
    // hit.
    @CheckParameter(name = "checkSpaceAfterInstanceName", description = "When true, flags the instance name if it is not spaced from the opening parenthesis of the port connections list.",
    	    defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
    protected boolean checkSpaceAfterInstanceName;


    // Collects candidates in one pass over the model and checks them only afterwards, so that
    // checkInstances can work through them grouped by file.
    @Override
    public void runCheck() {
        // Each instance declaration mapped to its named port-connection operators, in visit order.
        Map<RfInstanceDef, List<RfHidOperator>> connectionMap =
                new HashMap<RfInstanceDef, List<RfHidOperator>>();

        // Declarations grouped by file. The LinkedHashSet drops the repeats that arise because a
        // declaration is added once per connection, and it keeps first-seen order.
        Map<ParserPath, Set<RfInstanceDef>> pathMap =
                new HashMap<ParserPath, Set<RfInstanceDef>>();

        project.getRfProject().accept(element -> {

                if (!(element instanceof RfInstance))
                    return true;

                if (element.getFile() == null)
                    return true;

                // getType limits this visit to RfHidOperator objects, which is what makes the cast
                // in visit valid.
                element.visitHidObject(null, new IHidVisitor() {

                    @Override
                    public Class<RfHidOperator> getType() {
                        return RfHidOperator.class;
                    }


                    @Override
                    public boolean visit(IHidObject object) {
                        return visitOperator((RfHidOperator) object);
                    }


                    public boolean visitOperator(RfHidOperator operator) {
                        // Only named connections pass: fully named with or without a signal, or
                        // the implicit named form. Positional connections return here.
                        if (!(PortConnectionUtils
                              .isFullNamedConnected(operator)
                            || PortConnectionUtils
                                    .isFullNamedUnconnected(operator)
                            || PortConnectionUtils
                                    .isImplicitNamedConnected(operator)))
                            return true;

                        IHidObject lholdValue = operator.getLHValue();

                        if (!(lholdValue instanceof RfHid))
                            return true;

                        // The left side must resolve to a port, so other named expressions are
                        // left out.
                        if (!(((RfHid) lholdValue)
                                .getElement() instanceof RfPort))
                            return true;

                        if (operator.getOccurrence().getVirtualOffset() != -1)
                            return true;

                        // The instance's declaration is the grouping key, so all connections of
                        // one instance land in one list.
                        if (!(element.getDeclaration() instanceof RfInstanceDef instanceDef))
                            return true;

                        // The operator is stored before the path check below. As a result, every
                        // declaration that reaches pathMap has a non-empty list in connectionMap,
                        // which checkInstances relies on.
                        connectionMap.putIfAbsent(
                                instanceDef, new ArrayList<RfHidOperator>());

                        connectionMap.get(instanceDef).add(operator);

                        ParserPath parserPath = instanceDef.getParserPath();
                        // Declarations with no parser path stay in connectionMap but never reach
                        // pathMap, so they are never reported.
                        if (parserPath == null)
                            return true;

                        pathMap.putIfAbsent(
                                parserPath, new LinkedHashSet<RfInstanceDef>());
                        pathMap.get(parserPath).add(instanceDef);

                        return true;
                    }
                });
                return true;
        });
        checkInstances(connectionMap, pathMap);
    }

    // Works file by file. For each file it finds the opening-parenthesis line of every
    // declaration, then reports each declaration for which one was found. Only keys of the
    // findParenLines result are visited, so declarations without a found parenthesis are skipped
    // without a hit.
    private void checkInstances(
            Map<RfInstanceDef, List<RfHidOperator>> operatorMap,
            Map<ParserPath, Set<RfInstanceDef>> pathMap) {

        Set<Map.Entry<ParserPath, Set<RfInstanceDef>>> entries =
                pathMap.entrySet();
        for (Map.Entry<ParserPath, Set<RfInstanceDef>> entry : entries) {
            ParserPath path = entry.getKey();
            Set<RfInstanceDef> defSet = entry.getValue();
            checkTimeout();

            Map<RfInstanceDef, Integer> parenLineForInstance =
                    findParenLines(defSet);

            Set<Map.Entry<RfInstanceDef, Integer>> keyset =
                    parenLineForInstance.entrySet();

            for (Map.Entry<RfInstanceDef, Integer> entryOfDef : keyset) {
                RfInstanceDef def = entryOfDef.getKey();
                Integer parenLine = entryOfDef.getValue();
                Integer endLine = def.getEndLine();

                // Never null here, because runCheck fills connectionMap before pathMap.
                List<RfHidOperator> operators = operatorMap.get(def);

                // The TreeMap orders lines ascending, so the hits of one instance are added top to
                // bottom.
                TreeMap<Integer, List<RfHidOperator>> operatorMapLine =
                        groupByLine(operators);

                reportIndentation(
                        path, parenLine, endLine, def.getStartOffset(),
                        def.getEndOffset(), def.getLabelStartOffset(),
                        operatorMapLine);
            }
        }
    }

    // Builds at most one hit per line that holds connections, joining its messages with newlines
    // and attaching one NamedPortConnectionIndentationInfo. It can add up to two more stand-alone
    // hits, on the parenthesis line and on the end line. parenLine and endLine are 1-based,
    // matching ContentReader.
    private void reportIndentation(ParserPath path,
            Integer parenLine,
            Integer endLine, Integer startOffset, Integer endOffset, 
            int labelStartOffset,
            Map<Integer, List<RfHidOperator>> operatorMapLine) {
        // Space-after-name test for the case where no connection shares the opening-parenthesis
        // line. Otherwise the same test is folded into that line's hit below, so it is reported
        // once either way. get uses Integer equality by value, so the parenLine lookup matches the
        // groupByLine key.
        if (this.checkSpaceAfterInstanceName && operatorMapLine.get(parenLine) == null) {
            LiteralToken whitespaces =
                    this.getWhitespaceParser().getTokenAt(labelStartOffset, path);
            if (whitespaces != null) {
                if (whitespaces.getText().contains("(")) {
                    // The hit's info carries only the parenthesis line and the declaration start
                    // offset.
                    addHit(
                            path, parenLine,
                            ("There should be space between the instance name"
                                + " and the opening parenthesis of the port list!"),
                            null,
                            new VerissimoAutofixAdditionalInfo(
                                    new NamedPortConnectionIndentationInfo(
                                            null, parenLine, startOffset, null)));
                }
            }
        }
        
        Set<Map.Entry<Integer, List<RfHidOperator>>> entrySet = operatorMapLine.entrySet();
        for (Map.Entry<Integer, List<RfHidOperator>> rfHidOperator : entrySet) {
            int line = rfHidOperator.getKey();
            List<RfHidOperator> operators = rfHidOperator.getValue();
            // The first operator of the line names the connection in messages and gives the
            // position of the combined hit.
            RfHidOperator hidOperator = operators.get(0);
            HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
            if (occurrence == null) {
                continue;
            }

            StringBuilder hit = new StringBuilder("");
            // Collects fix data for this line. Each rule that fires adds its part, and the whole
            // is attached only if some message was added.
            NamedPortConnectionIndentationInfo info = new NamedPortConnectionIndentationInfo(parenLine);

            // parenLine is unboxed here, so values are compared rather than references. A
            // connection on the opening-parenthesis line is always a finding, with no indentation
            // measured. Every other line goes through isMisindented.
            if (line == parenLine) {
            	if (this.checkSpaceAfterInstanceName) {
                    LiteralToken whitespaces =
                            this.getWhitespaceParser().getTokenAt(labelStartOffset, path);
                    if (whitespaces != null) {
                        if (whitespaces.getText().contains("(")) {
                            if (!hit.isEmpty()) {
                            	hit.append("\n");
                            }
                            hit.append("There should be space between the instance name"
                        		+ " and the opening parenthesis of the port list!");
                            info.setStartOffset(startOffset);
                        }
                    }
                }
                if (!hit.isEmpty()) {
                	hit.append("\n");
                }
            	hit.append("Named port connection ");
                hit.append(HidUtils.toNiceString(hidOperator));
                hit.append(" should not be on the same line as module instantiation!");
                info.setOperators(operators);

            } else if (isMisindented(path, line, parenLine)) {
                if (!hit.isEmpty()) {
                	hit.append("\n");
                }
                hit.append("Line containing named port connection ");
                hit.append(HidUtils.toNiceString(hidOperator));
                hit.append(" should use ");
                hit.append(indentSpaces);
                hit.append(" more spaces for indentation compared to line ");
                hit.append(parenLine);
                hit.append("!");
                info.setOperators(operators);
            }

            // The same-line rule is independent of the indentation rules, so one line can carry
            // both messages in a single hit.
            if (!allowConnectionsOnSameLine) {
                if (operators.size() > 1) {
                    if (!hit.isEmpty()) {
                    	hit.append("\n");
                    }
                    hit.append("Multiple named port connections on the same line: '");
                    // All operators except the last are followed by the separator, so n operators
                    // give n - 1 separators and the closing quote comes after the last one.
                    for (int i = 0; i < operators.size() - 1; i++) {
                        hit.append(HidUtils.toNiceString(operators.get(i)));
                        hit.append("', '");
                    }
                    hit.append(HidUtils.toNiceString(operators.get(operators.size() - 1)));
                    hit.append("'!");
                    info.setOperators(operators);
                }
            }

            if (endingParenthesisOnDifferentLine) {
                // endLine is unboxed for the comparison. Example: ".c(c));" on the declaration's
                // end line triggers this, and the info then records the end offset for the fix.
                if (line == endLine) {
                    if (!hit.isEmpty()) {
                    	hit.append("\n");
                    }
                    hit.append("Ending parenthesis on line ");
                    hit.append(endLine);
                    hit.append(" should be on the following line!");
                    info.setEndOffset(endOffset);
                    info.setEndingOnNewLine(true);
                }
            }
            
            // Lines where no rule fired produce no hit.
            if (!hit.isEmpty()) {
	            addHit(
	                    path, occurrence,
	                    hit.toString(),
	                    new VerissimoAutofixAdditionalInfo(info));
            }
        }

        // Applies when the closing parenthesis sits on a line without connections. Its indentation
        // must equal the opening-parenthesis line's: equal tabs and a space difference of 0.
        if (endingParenthesisOnDifferentLine) {
            if (operatorMapLine.get(endLine) == null) {
                if (isEndParenMisaligned(path, parenLine, endLine)) {
                    addHit(
                            path, endLine,
                            "Ending parenthesis on line " + endLine
                                    + " should have the same indentation as"
                                    + " the line with starting parenthesis "
                                    + parenLine + "!",
                            null,
                            new VerissimoAutofixAdditionalInfo(
                                    new NamedPortConnectionIndentationInfo(
                                            null, parenLine, null, endOffset)));
                }
            }
        }
    }

    // Groups operators by occurrence line in ascending order and keeps visit order within each
    // line. Operators without an occurrence are dropped.
    private TreeMap<Integer, List<RfHidOperator>> groupByLine(
            List<RfHidOperator> operators) {

        TreeMap<Integer, List<RfHidOperator>> operatorMapLine =
                new TreeMap<Integer, List<RfHidOperator>>();

        for (RfHidOperator rfHidOperator : operators) {
            HidOperatorOccurrence occurrence =
                    rfHidOperator.getOccurrence();
            if (occurrence == null) {
                continue;
            }
            int line = occurrence.getLine();

            operatorMapLine.putIfAbsent(line, new ArrayList<RfHidOperator>());
            operatorMapLine.get(line).add(rfHidOperator);
        }

        return operatorMapLine;
    }

    // Compares a connection line with the opening-parenthesis line. It requires indentSpaces more
    // non-tab indentation characters and the same number of tabs.
    private boolean isMisindented(ParserPath parserPath,
            Integer line, Integer instanceLine) {

        String instanceLineContent =
                contentReader.readLine(parserPath, instanceLine);
        String lineContent =
                contentReader.readLine(parserPath, line);

        return hasMismatchedIndent(
                instanceLineContent, lineContent, indentSpaces);
    }

    // Same comparison with a required difference of zero, used for the closing-parenthesis line.
    private boolean isEndParenMisaligned(ParserPath parserPath,
            Integer instanceLine, Integer endLine) {

        String instanceLineContent =
                contentReader.readLine(parserPath, instanceLine);
        String endLineContent =
                contentReader.readLine(parserPath, endLine);

        return hasMismatchedIndent(
                instanceLineContent, endLineContent, 0);
    }

    private boolean hasMismatchedIndent(String refLine,
            String checkedLine, int i_indentDiff) {

        int i = 0;
        int nofTabsCheckedLine = 0;
        int nofSpacesCheckedLine = 0;
        int nofTabsRefLine = 0;
        int nofSpacesRefLine = 0;
        boolean in_comment_checkedLine = false;
        boolean in_comment_refLine = false;

        // The bound of the shorter length minus one keeps the i + 1 read in isBlockCommentStart
        // inside both strings.
        while (i < Math.min(refLine.length(), checkedLine.length()) - 1) {
            // Each line keeps its own comment state, since the comments of the two lines need not
            // line up.
            if (isBlockCommentStart(checkedLine, i)) {
                in_comment_checkedLine = true;
            }
            if (in_comment_checkedLine) {
                if (isBlockCommentEnd(checkedLine, i)) {
                    in_comment_checkedLine = false;
                }
            }

            if (isBlockCommentStart(refLine, i)) {
                in_comment_refLine = true;
            }
            if (in_comment_refLine) {
                if (isBlockCommentEnd(refLine, i)) {
                    in_comment_refLine = false;
                }
            }

            // Stops at the first index where either line has content outside a block comment. i is
            // then the length of the indentation shared so far.
            if (!((in_comment_refLine
                    || Character.isWhitespace(refLine.charAt(i)))
                    && (in_comment_checkedLine
                            || Character.isWhitespace(checkedLine.charAt(i)))))
                break;

            char c1 = refLine.charAt(i);
            char c2 = checkedLine.charAt(i);

            // Any counted character that is not a tab counts as a space, comment text and other
            // whitespace included.
            if (c1 == '\t') {
                nofTabsRefLine++;
            } else {
                nofSpacesRefLine++;
            }
            if (c2 == '\t') {
                nofTabsCheckedLine++;
            } else {
                nofSpacesCheckedLine++;
            }

            i++;
        }

        // Continues counting the indentation of the reference line alone when the checked line
        // reached content or ran out first.
        int[] refRest = countIndentFrom(refLine, i, in_comment_refLine);
        nofTabsRefLine += refRest[0];
        nofSpacesRefLine += refRest[1];

        if (i > checkedLine.length()) {
            return true;
        }

        // Continues counting the indentation of the checked line alone once the reference line has
        // run out.
        int[] checkedRest = countIndentFrom(checkedLine, i, in_comment_checkedLine);
        nofTabsCheckedLine += checkedRest[0];
        nofSpacesCheckedLine += checkedRest[1];

        // Tabs must match exactly. A tab is never traded for spaces.
        if (nofTabsRefLine != nofTabsCheckedLine) {
            return true;
        }

        int spaceDiff = 0;
        // Signed, checked minus reference, so a checked line indented less than the reference
        // gives a negative value and fails any non-negative target.
        spaceDiff = nofSpacesCheckedLine - nofSpacesRefLine;

        if (spaceDiff != i_indentDiff) {
            return true;
        }

        return false;
    }

    // Counts the tabs and spaces of line's indentation from index 'from' on, where inComment tells
    // whether a block comment is open there; text inside block comments counts as indentation.
    // The scan stops one character before the end, for the i + 1 read of isBlockCommentStart.
    private int[] countIndentFrom(String line, int from, boolean inComment) {
        int tabs = 0;
        int spaces = 0;
        // The comment state is carried in from the lockstep scan, so a comment opened before
        // 'from' still counts as indentation.
        for (int k = from; k < line.length() - 1; k++) {
            if (isBlockCommentStart(line, k)) {
                inComment = true;
            }
            if (inComment && isBlockCommentEnd(line, k)) {
                inComment = false;
            }

            if (!(inComment || Character.isWhitespace(line.charAt(k)))) {
                break;
            }

            if (line.charAt(k) == '\t') {
                tabs++;
            } else {
                spaces++;
            }
        }
        return new int[] { tabs, spaces };
    }

    private boolean isBlockCommentStart(String line, int i) {

        if (line.charAt(i) == '/' && line.charAt(i + 1) == '*') {
            return true;
        }

        return false;
    }

    private boolean isBlockCommentEnd(String line, int i) {

        if (i < 3) {
            if (line.charAt(i) == '*' && line.charAt(i + 1) == '/')
                return true;
            else
                return false;
        }

        // A '/' three back skips the test below and falls through to false.
        if (line.charAt(i - 3) == '/') {
        } else if (line.charAt(i - 2) == '*'
                && line.charAt(i - 1) == '/') {
            return true;
        }

        return false;
    }

    // Finds, for each declaration, the 1-based line of the first '(' that lies outside known
    // comments and outside a '#' parameter clause, scanning from the label line to the end line.
    // Declarations where none is found are left out of the map.
    private Map<RfInstanceDef, Integer> findParenLines(
            Set<RfInstanceDef> defSet) {

        Map<RfInstanceDef, Integer> parenLineForInstance =
                new HashMap<RfInstanceDef, Integer>();

        Iterator<RfInstanceDef> iterator = defSet.iterator();
        RfInstanceDef rfInstanceDef = null;

        while (iterator.hasNext()) {
            rfInstanceDef = iterator.next();

            int labelStartLine =
                    rfInstanceDef.getLabelStartLine();

            int endLine = rfInstanceDef.getEndLine();
            boolean paren_found = false;
            boolean inParamClause = false;
            int level = 0;

            // Reset for each declaration, since the scan starts mid-file and cannot tell whether
            // it opens inside a block comment.
            COMMENT_STATUS cs = COMMENT_STATUS.UNKNOWN;
            ParserPath parserPath = rfInstanceDef.getParserPath();
            for (int l = labelStartLine; l <= endLine; l++) {
                String line =
                        contentReader.readLine(parserPath, l);

                for (int i = 0; i < line.length(); i++) {
                    char prevChar, currChar;

                    // Using '\n' at the start of each line keeps a '/' that ends one line from
                    // pairing with the first character of the next.
                    if (i != 0)
                        prevChar = line.charAt(i - 1);
                    else
                        prevChar = '\n';

                    currChar = line.charAt(i);

                    switch (cs) {
                    case NOT_IN_COMMENT:
                        if (prevChar == '/' && currChar == '/') {
                            cs = COMMENT_STATUS.SINGLE_LINE_COMMENT;
                        }
                        if (prevChar == '/' && currChar == '*') {
                            cs = COMMENT_STATUS.MULTILINE_COMMENT;
                        }
                        break;

                    case MULTILINE_COMMENT:
                        if (prevChar == '*' && currChar == '/') {
                            cs = COMMENT_STATUS.NOT_IN_COMMENT;
                        }
                        break;

                    case UNKNOWN:
                        if (prevChar == '/' && currChar == '/') {
                            cs = COMMENT_STATUS.SINGLE_LINE_COMMENT;
                        }
                        if (prevChar == '/' && currChar == '*') {
                            cs = COMMENT_STATUS.MULTILINE_COMMENT;
                        }
                        if (prevChar == '*' && currChar == '/') {
                            cs = COMMENT_STATUS.NOT_IN_COMMENT;
                            parenLineForInstance.remove(rfInstanceDef);
                            inParamClause = false;
                        }
                        break;

                    default:
                        break;
                    }

                    // A '#' outside a known comment opens a parameter clause whose parentheses are
                    // counted by level. In "sub #(.W(8)) u (" level goes 1, 2, 1, 0, the clause
                    // closes, and the last '(' is recorded.
                    if(currChar == '#')
                        if (cs == COMMENT_STATUS.NOT_IN_COMMENT
                            || cs == COMMENT_STATUS.UNKNOWN) {
                            inParamClause = true;
                        }
                    if (currChar == '(') {
                        if (cs == COMMENT_STATUS.NOT_IN_COMMENT
                            || cs == COMMENT_STATUS.UNKNOWN) {

                            if (inParamClause) {
                                level++;

                            } else {
                                parenLineForInstance
                                        .putIfAbsent(rfInstanceDef, l);

                                if (cs == COMMENT_STATUS.NOT_IN_COMMENT) {
                                    paren_found = true;
                                    // This break leaves only the character loop; paren_found then
                                    // ends the line loop.
                                    break;
                                }
                            }
                        }
                    }

                    if (currChar == ')') {
                        if (inParamClause) {
                            if (cs == COMMENT_STATUS.NOT_IN_COMMENT
                                    || cs == COMMENT_STATUS.UNKNOWN) {
                                level--;
                                if (level == 0) {
                                    inParamClause = false;
                                }
                            }
                        }
                    }

                    // A line comment ends with its line. The reset comes after this character's
                    // checks, so a '(' as the last character of a commented line is still ignored.
                    if (i == line.length() - 1) {
                        if (cs == COMMENT_STATUS.SINGLE_LINE_COMMENT) {
                            cs = COMMENT_STATUS.NOT_IN_COMMENT;
                        }
                    }
                }

                if (paren_found) {
                    break;
                }
            }
        }
        return parenLineForInstance;
    }

    // Caches each file's lines by ParserPath, loading the whole file on its first request.
    // findParenLines and both indentation comparisons share it, so each file is read from disk
    // once until clearCache.
    class ContentReader {

        private Map<ParserPath, List<String>> linesByPath =
                new HashMap<ParserPath, List<String>>();


        public ContentReader() {
        }


        /**
         * lineNo is 1-based. A line past the end of the file gives null.
         */
        String readLine(ParserPath parserPath, Integer lineNo) {

            if (!linesByPath.containsKey(parserPath)) {
                loadFile(parserPath);
            }

            List<String> list = linesByPath.get(parserPath);

            if (list.size() <= lineNo - 1)
                return null;
            else
                return list.get(lineNo - 1);
        }


        /**
         * On an IOException the failure is reported to the project and logged, and lines read
         * before it stay cached. The list for a path is created only once a first line has been
         * read.
         */
        private void loadFile(ParserPath parserPath) {
            BufferedReader reader = null;
            try {

                reader =
                        new BufferedReader(new FileReader(parserPath.path));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    linesByPath.putIfAbsent(parserPath, new ArrayList<String>());
                    linesByPath.get(parserPath).add(line);
                }
            } catch (IOException e) {
                project.notifyCheckException(Check_SVTB_1_1_16.this, e);
                DVTLogger.INSTANCE.logError(e);
            } finally {
                if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            project.notifyCheckException(Check_SVTB_1_1_16.this, e);
                            DVTLogger.INSTANCE.logError(e);
                        }
                }
            }
        }


        private void clearCache() {
            linesByPath.clear();
        }

    }


    // Also drops the cached file text, so a later run reads the files afresh.
    @Override
    public void unregisterCache() {
        super.unregisterCache();
        contentReader.clearCache();
    }


    // Fix data attached to hits through VerissimoAutofixAdditionalInfo. line is the
    // opening-parenthesis line and operators the flagged line's connections. startOffset is the
    // declaration start when the space-after-name rule fires, and endOffset with endingOnNewLine
    // covers the closing-parenthesis case. Fields left unset stay null or false.
    public static class NamedPortConnectionIndentationInfo {

        private List<RfHidOperator> operators;

        private Integer line;

        private Integer startOffset;

        private Integer endOffset;

        private boolean endingOnNewLine;

        /**
         * Starts with only the line; reportIndentation fills the rest through the setters as rules
         * fire.
         */
        public NamedPortConnectionIndentationInfo(Integer line) {
            this.line = line;
        }


        public NamedPortConnectionIndentationInfo(
                List<RfHidOperator> operator,
                Integer line,
                Integer startOffset,
                Integer endOffset) {
            super();
            this.operators = operator;
            this.line = line;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }


        public List<RfHidOperator> getOperators() {
            return operators;
        }


        public void setOperators(List<RfHidOperator> operators) {
            this.operators = operators;
        }


        public Integer getLine() {
            return line;
        }


        public Integer getStartOffset() {
            return startOffset;
        }


        public void setStartOffset(Integer startOffset) {
            this.startOffset = startOffset;
        }


        public Integer getEndOffset() {
            return endOffset;
        }


        public void setEndOffset(Integer endOffset) {
            this.endOffset = endOffset;
        }


        public void setEndingOnNewLine(boolean endingOnNewLine) {
            this.endingOnNewLine = endingOnNewLine;
        }


        public boolean isEndingOnNewLine() {
            return this.endingOnNewLine;
        }
    }

}
