/*
 * Adapts the shared indentation check to the insides of action blocks by answering its hooks about
 * tokens. These hooks decide which tokens begin an indentable construct, which open a branch,
 * where a group ends, which directives are skipped and whether a token lies inside a nested block.
 * They also set the indent adjustment and the block end offset. The keyword lists, indentWidth,
 * indentInsideConditionalDirectives and parenDepth are inherited from AbstractIndentationCheck.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_26;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.rules.AbstractIndentationCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

@CheckVersion("20.1.36")
@CheckID("SVTB.1.1.26")
@CheckName("SVTB.1.1.26")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.INDENTATION})
@CheckTitle("Begin-end blocks indentation ")
@CheckDescription("This rule checks the indentation inside action blocks.\n" +
        "The indentation of a line must be increased by exactly <numberOfWhitespaces> compared to the indentation of the enclosing block.\n\n" +
        "Examples for numberOfWhitespaces = 2:\n" +
        "while (cnt < 5)\n" +
        "  cnt++;// allowed\n\n" +
        "while (cnt < 5)\n" +
        "   cnt++;// not allowed\n\n" +
        "Check supports pre-waiving.\n" +
        "Check supports auto-correcting."
)
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_26.class)
public class Check_SVTB_1_1_26 extends AbstractIndentationCheck {

    public Check_SVTB_1_1_26(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    protected boolean isIndentable(LiteralToken token, ParserPath parserPath) {

    	// Non-code tokens, such as comments and strings, never start an indentable construct.
    	if (token.getZoneType() != ZoneType.CODE) return false;
    	String tokenValue = token.toString();
    	for (String blockKeyword : blockKeywords) {
			// A block keyword counts on its own or with "(" glued on, as in "if(a".
			if ((tokenValue.equals(blockKeyword)) || (tokenValue.startsWith(blockKeyword + "("))) return true;
		}
    	for (String alwaysKeyword : alwaysKeywords) {
			// An always keyword counts on its own or glued to "@", as in "always@(posedge".
			if ((tokenValue.equals(alwaysKeyword)) || (tokenValue.startsWith(alwaysKeyword + "@"))) return true;
		}
		if (indentInsideConditionalDirectives) {
			LiteralToken next = getWhitespaceParser().getNextToken(token, parserPath);
			String directive = token.toString();
			if (next != null) directive += next.toString();
			for (String x : conditionalDirectives) {
				// A directive may be split across this token and the next. The length test
				// requires the match to begin inside this token, so a directive found wholly in
				// the next token's text does not count.
				if ((tokenValue.equals(x)) || (directive.equals(x)) || tokenValue.endsWith(x) || (directive.endsWith(x) && (directive.length() - x.length() < tokenValue.length()))) return true;
			}
		}
		return false;
	}

    @Override
    protected boolean isOpeningToken(LiteralToken token, ParserPath parserPath) {

    	// A branch keyword opens a group on its own or with "(" glued on.
    	if (token.getZoneType() != ZoneType.CODE) return false;
    	String tokenValue = token.toString();
    	if (branchKeywords.contains(tokenValue)) return true;
    	for (String kw : branchKeywords) {
			if (tokenValue.startsWith(kw + "(")) return true;
		}
    	// property opens a group only after a code token ending in "assert", as in "assert
    	// property (...)".
    	if ((tokenValue.equals("property")) || (tokenValue.startsWith("property("))) {
    		LiteralToken prev = getWhitespaceParser().getPrevCodeToken(token, parserPath);
    		return ((prev != null) && (prev.getText().endsWith("assert")));
    	}
    	return false;
    }

    @Override
    protected boolean isEndOfGroup(LiteralToken token, LiteralToken nextToken, int openParentheses) {

    	// The last token of the stream never ends a group.
    	if (nextToken == null) return false;
        String tokenValue = token.getText();
        // The group ends where the open parentheses, counting this token's own, balance to zero,
        // unless the token is a branch keyword or property.
        return ((openParentheses + parenDepth(token)) == 0) && (!branchKeywords.contains(tokenValue)) && (! "property".equals(tokenValue));
    }

    @Override
    protected boolean isSkippedDirective(String directive, LiteralToken token) {

    	// endcase, any join form and closing braces are skipped, but only when they are in code
    	// zones.
    	return (directive.equals("endcase") || directive.startsWith("join") || directive.startsWith("}")) && (token.getZoneType() == ZoneType.CODE);
	}

    @Override
    protected boolean isInsideBlock(int i, List<Offset> blockStartOffsets, LiteralToken token) {

    	// True when the token lies past the start of the following block in the list; the last
    	// block index always gives false.
    	return (i + 1 < blockStartOffsets.size()) && (token.getOffset() > blockStartOffsets.get(i + 1).offset);
	}

	@Override
	protected boolean onElement() {
		return false;
	}

	@Override
	protected int alignIndent(int indent) {
		// Moves the indent back by one level, so 6 with width 2 becomes 4.
		return indent - indentWidth;
	}

	@Override
	protected int adjustEndOffset(int endOffset, RfActionBlock actionBlock) {
		// The end offset of the action block is used as given.
		return endOffset;
	}
}
