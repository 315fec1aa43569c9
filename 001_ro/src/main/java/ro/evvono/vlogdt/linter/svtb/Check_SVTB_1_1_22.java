package ro.evvono.vlogdt.linter.svtb;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

/**
 * Reports include guards whose `ifndef has no blank line before it or whose `define has no blank
 * line after it. Only the first code token of each file is considered as a guard start.
 */
@CheckVersion("20.1.11")
@CheckID("SVTB.1.1.22")
@CheckName("SVTB.1.1.22")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.INCLUDE_GUARD})
@CheckTitle("Include guard formatting")
@CheckDescription("This rule checks there is an empty line before `ifndef and an empty line after `define. This rule is applied only on `ifndef and `define of include guards.\n" +
        "\n" +
        "Check supports pre-waiving."
)
public class Check_SVTB_1_1_22 extends OVMComplianceCheck implements IWhitespaceParserCheck {

    public Check_SVTB_1_1_22(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    private static final String ifndefKeyword = "`ifndef";
    private static final String defineKeyword = "`define";

    @Override
    public void runCheck() {
        for (ParserPath path : getProject().getAllImportedFiles()) {
            if (isSkipped(path)) continue;
            run();

            // Tokens are taken in the map's iteration order, and the index arithmetic below
            // assumes that order is file order.
            Map<Integer, LiteralToken> tokensByOffset = getWhitespaceParser().getTokensByOffset(path);
            if (tokensByOffset == null) continue;
            List<LiteralToken> tokens = new LinkedList<LiteralToken>(tokensByOffset.values());

            int indexifndef = 0;
            // Skips leading non-code tokens such as comments, so a header comment can precede the
            // guard.
            while ((indexifndef < tokens.size()) && (tokens.get(indexifndef).getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)) {
                indexifndef++;
            }

            if (indexifndef == tokens.size()) continue;
            LiteralToken tifndef = tokens.get(indexifndef);
            if (!tifndef.getText().equals(ifndefKeyword)) continue;//not an ifndef
            // A guard is expected as four consecutive tokens: `ifndef, name, `define, name.
            // Files with fewer than four tokens from the `ifndef onward are skipped.
            if (indexifndef + 3 >= tokens.size()) continue;
            LiteralToken tdefine = tokens.get(indexifndef + 2);
            if (!tdefine.getText().equals(defineKeyword)) continue;//not a define
            // The guard only counts as an include guard when the `ifndef and `define names are
            // identical, e.g. FOO_SV and FOO_SV.
            if (!tokens.get(indexifndef + 1).getText().equals(tokens.get(indexifndef + 3).getText()))
                continue;//its not an include guard

            // When no token precedes the `ifndef, a hit is raised only if it sits on line 1;
            // anything later means blank or skipped lines exist above it.
            if (indexifndef == 0) {
                if (tifndef.getLine() == 1) {
                    //Report hit: no empty line before ifndef
                    addHit(path, tifndef.getLine(), "No empty line before `ifndef " + tokens.get(indexifndef + 1) + "!", null);
                }
            } else {//check previous token
                // A preceding token on the line just before, or on the same line, leaves no empty
                // line. For example, a comment on line 3 and `ifndef on line 4 is a hit.
                if (tokens.get(indexifndef - 1).getLine() >= tifndef.getLine() - 1) {//token is one line before - hit
                    //Report hit: no empty line before ifndef
                    addHit(path, tifndef.getLine(), "No empty line before `ifndef " + tokens.get(indexifndef + 1) + "!", null);
                }
            }

            //check next token
            if ((indexifndef + 4 != tokens.size())                    //not on last token on the file
                    && (tokens.get(indexifndef + 4).getLine() <= tdefine.getLine() + 1)//token is on the same line or one line after - hit
            ) {
                //Report hit: no empty line after define
                addHit(path, tdefine.getLine(), "No empty line after `define " + tokens.get(indexifndef + 3) + "!", null);
            }

        }
    }

    /**
     * Actions needed to check if rule should be skipped for current {@link ParserPath}.
     *
     * @param path {@link ParserPath}
     * @return boolean
     */
    public boolean isSkipped(ParserPath path) {
        if (path == null) return true;

        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
