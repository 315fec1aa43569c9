/*
 * Configures the inherited indentation check for the insides of named elements such as classes,
 * modules, packages, functions and covergroups. collectElements adds every such element from the
 * project to the base set. The overrides decide which tokens are indentable, which directives are
 * skipped, and when a token counts as inside the next block. No token is an opening token and no
 * group end is recognised here, onElement answers true, and computed indents are used unchanged.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("22.1.23")
@CheckID("R.1159")
@CheckName("R.1159")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.INDENTATION})
@CheckTitle("Named elements indentation")
@CheckDescription("This rule checks the indentation inside named elements.\n" +
        "The indentation of a line must be increased by exactly <numberOfWhitespaces> compared to the indentation of the enclosing block.\n\n" +
        "Examples for numberOfWhitespaces = 2:\n" +
        "class test\n" +
        "  int x;// allowed\n" +
        "endclass\n\n" +
        "class test\n" +
        "   int x;// not allowed\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
public class Check_R_1159 extends AbstractIndentationCheck {

    /**
     * Keywords that start a named block
     */
    String[] blockKeywords2 = new String[]{"class", "interface",
            "module", "package", "program", "checker", "config", "primitive",
            "struct", "union", "enum",
            "function", "task",
            "clocking", "sequence", "covergroup", "constraint", "property",
    };

    public Check_R_1159(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    protected boolean isIndentable(LiteralToken item, ParserPath path) {
        // Tokens outside the CODE zone are never indentable.
        if (item.getZone() != SVTBWhitespaceParser.ZoneType.CODE)
            return false;

        // Inherited blockKeywords match alone or directly followed by "(", and alwaysKeywords
        // alone or followed by "@". A keyword glued to its parenthesis or event control therefore
        // still counts.
        String value = item.toString();
        for (String kw : blockKeywords) {
            if (value.equals(kw) || value.startsWith(kw + "(")) {
                return true;
            }
        }

        for (String kw : alwaysKeywords) {
            if (value.equals(kw) || value.startsWith(kw + "@")) {
                return true;
            }
        }

        for (String kw : blockKeywords2) {
            // The "end" forms are matched too, so "endclass" or "endfunction" are indentable
            // like their openers.
            if (value.equals(kw) || value.equals("end" + kw)) {
                return true;
            }
        }

        // The conditional-directive test runs only when indentInsideConditionalDirectives is set.
        if (indentInsideConditionalDirectives) {
            LiteralToken next = getWhitespaceParser().getNextToken(item, path);
            // nextText starts as the current token's text and gets the next token appended, so a
            // directive split across two tokens can be matched.
            String nextText = item.toString();
            if (next != null) {
                nextText += next.toString();
            }

            for (String directive : conditionalDirectives) {
                // The last alternative accepts a directive at the end of the joined text only if
                // it begins inside the current token: nextText.length() - directive.length() is
                // where it starts, and that must be below value.length(). Example: a current token
                // of length 1, a next token of length 5 and a directive of length 6 give start 0 <
                // 1, which is accepted. A directive of length 5 lying wholly in the next token
                // starts at 1 and is refused.
                if (value.equals(directive) || nextText.equals(directive) || value.endsWith(directive) || (nextText.endsWith(directive) && (nextText.length() - directive.length() < value.length()))) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean isOpeningToken(LiteralToken item, ParserPath path) {
        return false;
    }

    @Override
    protected boolean isEndOfGroup(LiteralToken endItem, LiteralToken matchingStartItem, int matchingStartOffset) {
        return false;
    }

    private boolean isBeginKeyword(LiteralToken item) {
        if (item.getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
            return false;
        }

        String value = item.toString();
        // True for code tokens that begin with "end" but are longer, such as "endclass" or
        // "endfunction"; a bare "end" gives false.
        return !value.equals("end") && value.startsWith("end");
    }

    @Override
    protected boolean isSkippedDirective(String directive, LiteralToken item) {
        // A directive starting with "join" is skipped when its token is in the code zone. Any
        // token that isBeginKeyword accepts is also skipped, whatever the directive.
        return (directive.startsWith("join") && item.getZone() == SVTBWhitespaceParser.ZoneType.CODE) || isBeginKeyword(item);
    }

    @Override
    protected boolean isInsideBlock(int offsetIndex, List<Offset> offsets, LiteralToken item) {
        // True only when a next offset exists and the item lies past it: strictly after it if that
        // offset is a start, at or after it if it is an end. Example: for a next start offset of
        // 40, an item at 40 gives false and one at 41 gives true; for an end offset, 40 already
        // gives true.
        if (offsetIndex + 1 < offsets.size() &&
                (item.getOffset() > offsets.get(offsetIndex + 1).offset && offsets.get(offsetIndex + 1).isStart ||
                        item.getOffset() >= offsets.get(offsetIndex + 1).offset && !offsets.get(offsetIndex + 1).isStart))
            return true;

        return false;
    }

    @Override
    protected void collectElements(List<RfNamedElement> elements) {
        // Base elements come first; the kinds added after follow the same order as blockKeywords2.
        super.collectElements(elements);

        elements.addAll(Arrays.asList(project.getRfProject().getAllClasses()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllInterfaces()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllModules()));
        // Packages and structs/unions/enums come back as collections and are added directly; the
        // other kinds are arrays wrapped with Arrays.asList.
        elements.addAll(project.getRfProject().getAllPackages(true));
        elements.addAll(Arrays.asList(project.getRfProject().getAllPrograms()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllCheckers()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllConfigurations()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllPrimitives()));
        elements.addAll(project.getRfProject().getAllStructsUnionsEnums());
        elements.addAll(Arrays.asList(project.getRfProject().getAllFunctionsAndTasks()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllClockingBlocks()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllSequences()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllCovergroups()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllConstraints()));
        elements.addAll(Arrays.asList(project.getRfProject().getAllProperties()));
    }

    @Override
    protected boolean onElement() {
        return true;
    }

    @Override
    protected int alignIndent(int calculatedIndent) {
        // Indents are taken exactly as calculated, with no rounding to a step.
        return calculatedIndent;
    }

    @Override
    protected int adjustEndOffset(int endIndex, RfActionBlock actionBlock) {
        // For an if block the end offset moves one position further; every other block keeps
        // endIndex.
        if (actionBlock.isIf()) {
            endIndex++;
        }
        return endIndex;
    }
}
