/*
 * Reports class members (functions, tasks, constraints, covergroups, typedefs, as chosen by
 * elementKinds) that are not set apart from neighbouring code by a blank line. For each non-XVM
 * class in an unwaived file, runCheck collects the selected members and finds each one's first and
 * last token through the whitespace parser. It then compares their lines with the lines of the
 * neighbouring tokens: a gap under two lines means no blank line. runCheck fills endKeywords
 * before any lookup, and findEndToken reads it, so findEndToken only works after runCheck has
 * started.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.r2lparser.R2LFilters;

@CheckVersion("23.1.22")
@CheckID("R.1236")
@CheckName("R.1236")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.CLASS })
@CheckTitle("Add blank lines between class elements")
@CheckDescription("Including a blank line before and after elements makes the code more readable.\n\n"
        + "Examples:\n"
        + " function foo;\n"
        + " endfunction\n"
        + " function boo; // NOT ALLOWED\n"
        + " endfunction\n"
        + "\n"
        + " function foo;\n"
        + " endfunction\n"
        + "\n"
        + " function boo; // ALLOWED\n"
        + " endfunction\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_R_1236 extends OVMComplianceCheck implements IWhitespaceParserCheck {

    // MessageFormat pattern: {0} is the side ("before", "after" or both), {1} the kind name, {2}
    // the element name; the doubled single quotes print as literal quotes around the name.
    private static final String blankLineMessage = "Insert blank line {0} {1} ''{2}''!";
    // Serves two purposes: the set of values accepted for elementKinds, and the keywords
    // findStartToken treats as the start of an element.
    private final Set<String> allowedKinds = new HashSet<>(Arrays.asList("typedef", "function", "task", "covergroup", "constraint"));
    // Tokens that may come before an element keyword and still count as part of that element when
    // its first line is found.
    private final Set<String> skippedModifiers = new HashSet<>(Arrays.asList("extern", "virtual", "static", "local",
            "protected", "pure"));
    // Maps a kind name to the text that must end its last token. It is rebuilt on each run.
    private Map<String, String> endKeywords;

    // Filled from the comma-separated parameter; validateParameters rejects any value outside
    // allowedKinds.
    @CheckParameter(name = "elementKinds", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "function, task, constraint", description = "Comma separated list of element kinds to be checked. "
            + "Possible values: function, task, constraint, covergroup, typedef.")
    private Set<String> checkedKinds;

    public Check_R_1236(OVMProject project, OVMComplianceCategory categories) {
        super(project, categories);
    }

    @Override
    public void validateParameters() {
        super.validateParameters();
        // Every unknown kind produces its own configuration error, so a list with two bad values
        // reports two errors.
        for (String kind : checkedKinds) {
            if (!allowedKinds.contains(kind)) {
                addConfigError("Invalid value '" + kind + "' for parameter elementKinds!", true);
            }
        }
    }

    @Override
    public void runCheck() {
        // Constraints end with a brace, typedef and extern or pure prototypes with a semicolon,
        // and bodied members with their end keyword. Constructors share the function ending.
        endKeywords = new HashMap<>();
        endKeywords.put("constraint", "}");
        endKeywords.put("typedef", ";");
        endKeywords.put("extern", ";");
        endKeywords.put("pure", ";");
        endKeywords.put("function", "endfunction");
        endKeywords.put("constructor", "endfunction");
        endKeywords.put("task", "endtask");
        endKeywords.put("covergroup", "endgroup");
        // loop through all classes
        for (RfNamedElement rfUvmClass : project.getAllNonXVMClasses()) {
            // The timeout is checked once per class, so one class with many members is never
            // interrupted midway.
            checkTimeout();
            RfFileDef fd = rfUvmClass.getFile();
            // Classes with no file, or whose file is waived, are skipped whole.
            if (fd == null || project.getProjectWaivers().isPathWaived(fd.getParserPath(), this)) {
                continue;
            }
            // A set drops duplicate elements returned by the collection, but it also makes the
            // order of reported hits unspecified.
            Collection<IRfNamedElement> elements = new HashSet<>();
            collectElements(elements, rfUvmClass);
            for (IRfNamedElement e : elements) {
                if (!(e instanceof RfNamedElement)) {
                    continue;
                }
                RfNamedElement element = (RfNamedElement) e;
                // Elements without a declaration, or whose declaration carries reparse info, are
                // skipped, so token lookups only run on plain declarations.
                if (element.getDeclaration() == null || element.getDeclaration().getReparseInfo() != null) {
                    continue;
                }
                ParserPath ifile = element.getDeclaration().getParserPath();
                // find element start token
                LiteralToken leadingToken = findStartToken(ifile, element);
                // A value of -1 means "no hit". injectOff holds the line to flag for a missing
                // blank line before the element, and injectBefore the line to flag for a missing
                // blank line after it.
                int injectOff = -1;
                int injectBefore = -1;
                if (leadingToken != null) {
                    LiteralToken prev_leadingToken = getWhitespaceParser().getPreviousToken(leadingToken, ifile);
                    // With no earlier token, the element is skipped completely, including the
                    // check after it.
                    if (prev_leadingToken == null) {
                        continue;
                    }
                    int elementStartLine = leadingToken.getLine();
                    if (elementStartLine - prev_leadingToken.getLine() < 2) {
                        injectOff = elementStartLine;
                    }
                }
                // find element end token;
                LiteralToken trailingToken = findEndToken(ifile, element);
                // A null end token means none was found or checkEndToken has already reported this
                // element, so only the "before" result is used.
                if (trailingToken != null) {
                    LiteralToken nextTrailing = getWhitespaceParser().getNextToken(trailingToken, ifile);
                    // Nothing follows the element, so there is no "after" check. Only a pending
                    // "before" hit is reported.
                    if (nextTrailing == null) {
                        // element has no content after
                        if (injectOff != -1) {
                            addHit(ifile, injectOff,
                                    MessageFormat.format(blankLineMessage, "before", element.getKindName(), element.getName()),
                                    null);
                        }
                        continue;
                    }
                    int elementEndLine = trailingToken.getLine();
                    if (nextTrailing.getLine() - elementEndLine < 2) {
                        injectBefore = elementEndLine;
                    }
                }

                if (injectOff == -1 && injectBefore == -1) {
                    continue;
                } else if (injectOff == injectBefore) {
                    addHit(ifile, injectOff,
                            MessageFormat.format(blankLineMessage, "before and after", element.getKindName(), element.getName()),
                            null);
                } else {
                    if (injectOff != -1) {
                        addHit(ifile, injectOff,
                                MessageFormat.format(blankLineMessage, "before", element.getKindName(), element.getName()),
                                null);
                    }
                    if (injectBefore != -1) {
                        addHit(ifile, injectBefore,
                                MessageFormat.format(blankLineMessage, "after", element.getKindName(), element.getName()),
                                null);
                    }
                }
            }
        }
    }

    // Combines one filter per selected kind with anyOfFilters; kinds that are not selected pass
    // null. Functions and tasks share one filter whose choice depends on which of the two is
    // selected. With an empty checkedKinds nothing is added, and the caller then sees an empty
    // collection.
    private void collectElements(Collection<IRfNamedElement> elements, RfNamedElement rfUvmClass) {
        if (checkedKinds.isEmpty()) {
            return;
        }
        IRfElementFilter elementFilter = R2LFilters.anyOfFilters(
                checkedKinds.contains("constraint") ? R2LFilters.constraintFilter(true) : null,
                checkedKinds.contains("covergroup") ? R2LFilters.covergroupFilter(true) : null,
                checkedKinds.contains("function") && checkedKinds.contains("task") ? R2LFilters.functionInstanceFilter(true) : null,
                checkedKinds.contains("task") && !checkedKinds.contains("function") ? R2LFilters.taskFunctionFilter(true) : null,
                checkedKinds.contains("function") && !checkedKinds.contains("task") ? R2LFilters.taskFunctionFilter(false) : null,
                checkedKinds.contains("typedef") ? R2LFilters.typeAliasElementFilter(true) : null);
        // get all types of elements
        rfUvmClass.getElementsWithPrefix(elements, "", 2, 1, false, IRfNamedElement.AccessModifier.SHOW_PRIVATE, elementFilter);
    }

    // If the element has a comment block above it, the first token on the comment's start line is
    // the start, so the comment counts as part of the element. Otherwise the search starts from
    // the token at the declaration offset, walks back to the nearest element keyword in code, and
    // then further back over any modifiers.
    private LiteralToken findStartToken(ParserPath ifile, RfNamedElement element) {
        CommentBlock prevCmt = element.getCommentBlock();
        LiteralToken leadingToken;
        if (prevCmt != null) {
            int lineOff = prevCmt.getAboveCommentStartLine();
            leadingToken = getWhitespaceParser().getFirstTokenOnLine(ifile, lineOff);
            if (leadingToken != null) {
                return leadingToken;
            }
        }
        int offset = element.getDeclaration().getStartOffset();
        leadingToken = getWhitespaceParser().getTokenAt(offset, ifile);
        if (leadingToken == null) {
            return null;
        }
        LiteralToken walkToken = leadingToken;
        do { // traverse back to the element keyword, then to its earliest modifier
            if (isElementKeyword(walkToken)) {
                LiteralToken prev_token = getWhitespaceParser().getPreviousToken(walkToken, ifile);
                if (prev_token == null) {
                    return walkToken;
                }
                // The walk back is bounded by the number of modifiers, six. A modifier moves
                // walkToken back, a code token that is not a modifier ends the walk, and tokens
                // outside the code zone are stepped over. Example: for "protected virtual
                // function", walkToken moves to virtual, then to protected, and the ';' before it
                // ends the walk.
                for (int i = 0; i < skippedModifiers.size(); i++) {
                    if (skippedModifiers.contains(prev_token.toString())) {
                        walkToken = prev_token;
                    }
                    if (!walkToken.equals(prev_token) && prev_token.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE) {
                        return walkToken;
                    }
                    prev_token = getWhitespaceParser().getPreviousToken(prev_token, ifile);
                    if (prev_token == null) {
                        return walkToken;
                    }
                }
                return walkToken;
            }
            // The declaration offset may point past the keyword, for example at the name, so the
            // walk continues backwards until a keyword is found.
            walkToken = getWhitespaceParser().getPreviousToken(walkToken, ifile);
        } while (walkToken != null);

        // No keyword is found before the file start, so the caller makes no "before" check.
        return null;
    }

    // Only code-zone tokens count, so a kind word inside a comment or string is never taken as the
    // element start.
    private boolean isElementKeyword(LiteralToken walkToken) {
        if (walkToken.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
            return false;
        }
        String value = walkToken.toString();
        if (allowedKinds.contains(value)) {
            return true;
        }
        return false;
    }

    // Starts at the declaration's end offset, or at its end label when one exists. It then checks
    // that this token ends as the kind requires. If checkEndToken has already added a hit, it
    // returns null.
    private LiteralToken findEndToken(ParserPath ifile, RfNamedElement rfUvmClass) {
        int offset = rfUvmClass.getDeclaration().getEndOffset();
        if (rfUvmClass.getDeclaration().hasEndLabel()) {
            offset = rfUvmClass.getDeclaration().getEndLabelOffset();
        }
        LiteralToken trailingToken = getWhitespaceParser().getTokenAt(offset, ifile);
        if (trailingToken == null) {
            return null;
        }
        // A kind name starting with "typedef" maps to "typedef". Extern or pure elements map to
        // "extern". Every other element keeps its own kind name.
        String kindname = rfUvmClass.getKindName().startsWith("typedef") ? "typedef" :
                !rfUvmClass.isExtern() && !rfUvmClass.isPure() ? rfUvmClass.getKindName() : "extern";
        String endRef = endKeywords.get(kindname);
        if (endRef == null) {
            // Kinds without an entry in endKeywords are not checked, and the token at the offset
            // is used as the end.
            return trailingToken;
        }
        if (rfUvmClass.getDeclaration().hasEndLabel()) {
            // With an end label such as "endfunction : foo", the last token must end with the
            // element name instead of the keyword.
            endRef = rfUvmClass.getName();
        }
        // Typedefs and prototypes have no end keyword, so the search moves forward to the first
        // token containing a semicolon, giving null if the file runs out first.
        if ("typedef".equals(kindname) || rfUvmClass.isExtern() || rfUvmClass.isPure()) {
            // for typedefs and extern declarations the end is the first token containing a semicolon
            while (!trailingToken.toString().contains(";")) {
                trailingToken = getWhitespaceParser().getNextToken(trailingToken, ifile);
                if (trailingToken == null) {
                    return null;
                }
            }
        }
        if (checkEndToken(ifile, trailingToken, endRef, rfUvmClass)) {
            return null;
        }
        return trailingToken;
    }

    // Adds an "after" hit and returns true when the token ends with a doubled semicolon or does
    // not end with endRef. Returning true tells findEndToken to give null, so the element gets no
    // second "after" hit.
    boolean checkEndToken(ParserPath ifile, LiteralToken trailingToken, String endRef, RfNamedElement rfUvmClass) {
        if (trailingToken.toString().endsWith(";;")) {
            addHit(ifile, trailingToken.getLine(),
                    MessageFormat.format(blankLineMessage, "after", rfUvmClass.getKindName(), rfUvmClass.getName()), null);
            return true;
        }
        if (!trailingToken.toString().endsWith(endRef)) {
            addHit(ifile, trailingToken.getLine(),
                    MessageFormat.format(blankLineMessage, "after", rfUvmClass.getKindName(), rfUvmClass.getName()), null);
            return true;
        }
        return false;
    }

    // A null path counts as waived; any other path is checked against the project waivers.
    public boolean isPathWaived(ParserPath itf) {
        if (itf == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(itf, this);
    }

}
