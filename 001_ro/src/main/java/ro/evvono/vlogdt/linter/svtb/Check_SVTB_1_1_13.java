/*
 * Flags return statements whose value is not enclosed in one outer pair of parentheses, and passes
 * each flagged expression's file range to the autofix. runCheck first walks every function that is
 * not a constructor, void or pure, covering its own holder and each nested action block, and the
 * visitor records return operator occurrences in pendingReturns, grouped by file. A second pass
 * reads each file once from the start, in occurrence order, to pull out each returned expression's
 * text and test it with isWrappedInParentheses. pendingReturns is not emptied by runCheck itself;
 * only unregisterCache clears it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_13;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Checks if returned expressions are wrapped in parentheses.
 * <p>
 * Examples:
 * return 0;   // NOT ALLOWED
 * return (0);  // ALLOWED
 * <p>
 * Check supports auto-correcting.
 */
@CheckVersion("18.1.25")
@CheckID("SVTB.1.1.13")
@CheckName("SVTB.1.1.13")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.PARENTHESIS})
@CheckTitle("Returned expression must be wrapped in parentheses.")
@CheckDescription("Returned expression must be wrapped in parentheses.\n" +
        "\n" +
        "Examples:\n" +
        "return 0;   // NOT ALLOWED\n" +
        "return (0);  // ALLOWED\n" +
        "\n" +
        "Check supports auto-correcting.")
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_13.class)
public class Check_SVTB_1_1_13 extends AbstractFormattingDisabledCheck {
    // Each occurrence's open boundary is advanced by this keyword's length, six characters, before
    // the code looks for the returned expression.
    private static final String RETURN_KEYWORD = "return";
    private static final char CLOSE_PAREN = ')';
    private static final char OPEN_PAREN = '(';

    public Check_SVTB_1_1_13(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Return occurrences from the first pass, grouped by file and mapped to the function they
    // return from; the visitor in visitHolder fills it and the second half of runCheck reads it.
    private Map<ParserPath, Map<HidOperatorOccurrence, RfFunction>> pendingReturns = new HashMap<>();

    // Sorts occurrences by open boundary so one forward read of a file meets them in offset order;
    // as a TreeMap comparator it also makes two occurrences with equal open boundaries one key, so
    // only one of them is kept.
    Comparator<HidOperatorOccurrence> occurrenceOrder = (o1, o2) -> Integer.compare(o1.getOpenBoundary(), o2.getOpenBoundary());

    @Override
    public void runCheck() {
        for (final RfNamedElement structure : project.getAllFunctionCallContainers()) {
            if (structure instanceof RfFunction) {
                RfFunction function = (RfFunction) structure;
                // Functions that can return a value are the only ones walked; constructors, void
                // functions and those marked pure are left out.
                if (!function.isConstructor() && !function.isVoid() && !function.isPure()) {
                    checkTimeout();
                    RfHidHolder hidHolder = structure.getHidHolder();
                    if (hidHolder != null) {
                        visitHolder(hidHolder, function);
                    }
                    // Returns inside action blocks are reached through visitBlock, which descends
                    // into nested blocks at any depth.
                    List localMembers = function.getLocalMembers(RfActionBlock.class);
                    if (localMembers != null && !localMembers.isEmpty()) {
                        for (Object localMember : localMembers) {
                            RfActionBlock actionBlock = (RfActionBlock) localMember;
                            visitBlock(actionBlock, function);
                        }
                    }
                }
            }
        }

        // Second pass: for each file, read the text behind every recorded return in one sweep.
        for (Map.Entry<ParserPath, Map<HidOperatorOccurrence, RfFunction>> entry : pendingReturns.entrySet())
        {
            ParserPath parserPath = entry.getKey();
            Map<HidOperatorOccurrence, RfFunction> map = entry.getValue();
            if (map != null && !map.isEmpty())
            {
                checkTimeout();
                Map<HidOperatorOccurrence, RfFunction> sortedOccurrences = new TreeMap<>(occurrenceOrder);   // order the operator occurrences according to the file offset
                sortedOccurrences.putAll(map);
                // One reader per file moves only forward; currPos counts the characters read so
                // far, so it matches the file offsets the occurrences use.
                try (BufferedReader reader = new BufferedReader(new FileReader(parserPath.path)))
                {
                    int currPos = 0;
                    for (Map.Entry<HidOperatorOccurrence, RfFunction> occurrenceEntry : sortedOccurrences.entrySet())
                    {
                        RfFunction returnedFrom = occurrenceEntry.getValue();
                        HidOperatorOccurrence occurrence = occurrenceEntry.getKey();
                        // Read up to the character just after the keyword; if an earlier
                        // occurrence already read past this point, nothing is skipped.
                        while (currPos < occurrence.getOpenBoundary() + RETURN_KEYWORD.length())
                        {
                            char ch = (char) reader.read();
                            currPos++;
                        }

                        char ch = (char) reader.read();
                        currPos++;

                        // Skip the whitespace between the keyword and the expression.
                        while (Character.isWhitespace(ch))
                        {
                            ch = (char) reader.read();
                            currPos++;
                        }
                        // currPos is one past the first non-whitespace character, so this is that
                        // character's offset: open boundary 10 skips to 16, reads a space at 16
                        // and '0' at 17, giving 17.
                        int wsBeginIndex = currPos - 1;

                        StringBuilder expressionSb = new StringBuilder();
                        expressionSb.append(ch);

                        // Collect characters until currPos reaches closeBoundary - 1, so the text
                        // stops just before that offset; trim then drops any trailing whitespace
                        // before the test.
                        while (currPos < occurrence.getCloseBoundary() - 1)
                        {
                            ch = (char) reader.read();
                            currPos++;
                            expressionSb.append(ch);
                        }

                        String expression = expressionSb.toString().trim();

                        if (!isWrappedInParentheses(expression))
                        {
                            // The autofix gets the range from the expression's first character to
                            // currPos, the offset just after the last character read.
                            addHit(parserPath, occurrence.getLine(),
                                    "Expression returned in function '" + ((RfNamedElement) returnedFrom).getName() + "' is not wrapped in parantheses!",
                                    null,
                                    new VerissimoAutofixAdditionalInfo(wsBeginIndex, currPos));

                        }
                    }

                }
                catch (IOException e) {
                    // A read failure abandons the remaining occurrences of this file, but the loop
                    // continues with the next file.
                    project.notifyCheckException(this, e);
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
    }

    // Tracks parenthesis depth and demands it stay above zero until the last character: "(a+b)"
    // returns true, while "(a)+(b)" returns false because depth hits zero at index 2.
    private boolean isWrappedInParentheses(String expression) {
        int count = 0;
        // A single character can never be wrapped, even if it is a parenthesis.
        if (expression.length() == 1)
        {
            return false;
        }

        for (int i = 0; i < expression.length(); i++)
        {
            char ch = expression.charAt(i);

            if (ch == OPEN_PAREN)
            {
                count++;
            }
            else if (ch == CLOSE_PAREN)
            {
                count--;
            }

            // Depth zero before the end means the opening parenthesis closed early, or the text
            // did not start with one: "ab" fails at index 0.
            if (count == 0 && i != expression.length() - 1)
            {
                return false;
            }
        }
        // Reached when depth never fell to zero before the last character; an empty string skips
        // the loop and also lands here.
        return true;
    }

    // Records returns held directly by this block, then recurses into each nested action block
    // with the same function, so every return is tied to its enclosing function.
    private void visitBlock(final RfActionBlock actionBlock, RfFunction function) {
        RfHidHolder hidHolder = actionBlock.getHidHolder();
        if (hidHolder != null) {
            visitHolder(hidHolder, function);
        }
        List localMembers = actionBlock.getLocalMembers(RfActionBlock.class);
        if (localMembers == null || localMembers.isEmpty()) {
            return;
        }
        for (Object localMember : localMembers) {
            RfActionBlock actionBlock1 = (RfActionBlock) localMember;
            visitBlock(actionBlock1, function);
        }
    }

    // Hands an anonymous visitor to the holder; it keeps the file path from setParserPath and
    // records each return occurrence under that path.
    private void visitHolder(final RfHidHolder hidHolder, final RfFunction function) {
        hidHolder.visitHidObject(null, new IHidVisitor() {
            ParserPath parserPath;

            @Override
            public void setParserPath(ParserPath parserPath) {
                this.parserPath = parserPath;
            }

            @Override
            public Class<RfHidOperator> getType() {
                return RfHidOperator.class;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                // The cast relies on getType reporting RfHidOperator; recordReturn returns true in
                // every case.
                return recordReturn((RfHidOperator) hidObject);
            }

            public boolean recordReturn(RfHidOperator op) {
                // Operators that are not return statements are passed over.
                if (!op.isReturnStatement()) {
                    return true;
                }
                HidOperatorOccurrence occurrence = op.getOccurrence();
                ReparseInfo parseInfo = occurrence.getReparseInfo(ReparseInfo.class);
                // Occurrences carrying ReparseInfo are not recorded and so are never checked.
                if (parseInfo != null) {
                    return true;
                }
                // Uses whatever path setParserPath last stored, creating the file's map on first
                // use.
                Map<HidOperatorOccurrence, RfFunction> map = pendingReturns.get(parserPath);
                if (map == null) {
                    map = new HashMap<>();
                    pendingReturns.put(parserPath, map);
                }
                // Recording the same occurrence again replaces the function mapped to it.
                map.put(occurrence, function);
                return true;
            }
        });
    }

    @Override
    public void unregisterCache() {
        super.unregisterCache();
        // Drops the recorded returns so a later run starts empty.
        pendingReturns.clear();
    }
}
