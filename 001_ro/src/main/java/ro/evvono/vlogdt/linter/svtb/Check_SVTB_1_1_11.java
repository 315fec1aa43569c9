package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_11;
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
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Space after comma<br>
 * Reports commas that are not followed by a space or a line break. Commas
 * inside comments, strings, escaped names and, optionally, macros are ignored.
 */
@CheckVersion("18.1.22")
@CheckID("SVTB.1.1.11")
@CheckName("SVTB.1.1.11")
@CheckLabel(labels = {RuleLabel.STYLING})
@CheckTitle("Space after comma")
@CheckDescription("Use space after comma.\n" +
        "Examples:\n" +
        "\n" +
        "boo(a, b, c); // allowed\n" +
        "moo = {a, b, c}; // allowed\n" +
        "\n" +
        "boo(a,b,c); // not allowed\n" +
        "moo = {a,b,c}; // not allowed\n" +
        "\n" +
        "string too = \"1,885\" // allowed\n" +
        "int \\my,escaped,string  = 2; // allowed\n" +
        "boo( foo,\n" +
        "  moo,\n" +
        "  doo); // allowed\n" +
        "\n" +
        "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_1_1_11.class)
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
public class Check_SVTB_1_1_11 extends AbstractFormattingDisabledCheck {

    @CheckParameter(name = "skipMacros", description = "When true, don't check inside macros.", required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN, defaultValue = "false")
    protected boolean skipMacros;

    @CheckParameter(name = "skipInactiveMacros", description = "When true, don't check inside inactive macros.", required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN, defaultValue = "false")
    protected boolean skipInactiveMacros;

    @CheckParameter(name = "skipFirstCharacterCommas", description = "When true, commas that are the first character on a line are ignored.", required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN, defaultValue = "false")
    protected boolean skipFirstCharacterCommas;

    private static final String ifdefDirective = "ifdef";
    private static final String ifndefDirective = "ifndef";
    private static final String elseDirective = "else";
    private static final String endifDirective = "endif";

    public Check_SVTB_1_1_11(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        List<ParserPath> paths = project.getAllFilesInOrder();
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (ParserPath path : paths) {
            try {
                if (path.path.indexOf("__vlog__") != -1) {
                    continue;
                }
                if (project.getRfProject().getFileDefUsingParserPath(path) == null) {
                    continue;
                }
                checkTimeout();

                TreeMap<Integer, Integer> macroZoneIntervals = new TreeMap<>();
                for (VlogMacroInfo macroInfo : project.getRfProject().getAllMacros(path)) {
                    List<VlogMacroInfo> macroZoneList = macroInfo.getMacroZoneLayers();
                    if (macroZoneList == null) {
                        continue;
                    }

                    for (VlogMacroInfo macroZoneInfo : macroZoneList) {
                        macroZoneIntervals.put(macroZoneInfo.getRealOffset(), macroZoneInfo.getEndRealOffset());
                    }
                }

                Map<Integer, Integer> conditionalBlocksBoundaries = null;
                if (skipInactiveMacros) {
                    conditionalBlocksBoundaries = getConditionalBlocks(path);
                }

                int parserLine = 1;

                boolean inMacroDefinition = false;
                boolean inBlockComment = false;
                boolean inLineComment = false;
                boolean inEscapedName = false;
                boolean inMacroZone = false;
                boolean inString = false;
                boolean ignoreChecksForLineContents = false;
                int parserCol = 0;
                int parserOffset = 0;
                try (BufferedReader br = new BufferedReader(new FileReader(path.path))) {
                    char current_curr;
                    int current_next;
                    current_curr = (char) br.read();

                    while ((current_next = br.read()) != -1) {
                        parserCol++;
                        parserOffset++;
                        char prev = current_curr;
                        current_curr = (char) current_next;
                        if (prev == '\n' || (prev == '\r' && current_curr != '\n')) { //windows eol
                            if (inMacroDefinition) {

                                for (LiteralToken whitespaceToken : getWhitespaceParser().getTokensOnLine(path, parserLine)) {
                                    if (whitespaceToken.isLastOnLine() && !whitespaceToken.getText().endsWith("\\")) {
                                        inMacroDefinition = false;
                                        break;
                                    }
                                }

                            }

                            parserLine++;
                            parserCol = 0;
                            if (skipFirstCharacterCommas) {
                                ignoreChecksForLineContents = false;
                            }
                        }

                        // We don't want to trigger a hit if a comma is
                        // detected in a comment block, string or escaped name
                        boolean isCode = !(inLineComment || inBlockComment || inEscapedName || inString || inMacroZone || inMacroDefinition);

                        if (!ignoreChecksForLineContents && isCode && prev == ',' && current_curr != ' ' && current_curr != '\n' && current_curr != '\r') {//treat also windows eol
                            addHit(path, parserLine, "No space after comma at line offset " + parserCol + "!", null, new VerissimoAutofixAdditionalInfo(parserCol));
                        }

                        if (isCode && prev == '/' && current_curr == '*') {
                            inBlockComment = true;
                            continue;
                        } else if (inBlockComment && prev == '*' && current_curr == '/') {
                            inBlockComment = false;
                            continue;
                        } else if (isCode && current_curr == '\\') {
                            inEscapedName = true;
                            continue;
                        } else if (inEscapedName && Character.isWhitespace(current_curr)) {
                            inEscapedName = false;
                            continue;
                        } else if (isCode && current_curr == '"') {
                            inString = true;
                            continue;
                        } else if (inString && prev != '\\' && current_curr == '"') {
                            inString = false;
                            continue;
                        } else if (isCode && prev == '/' && current_curr == '/') {
                            inLineComment = true;
                            continue;
                        } else if (inLineComment && current_curr == '\n') {
                            inLineComment = false;
                            continue;
                        }

                        if (skipInactiveMacros) {
                            if (!isOffsetInMacroZone(conditionalBlocksBoundaries, parserOffset)) {
                                inMacroDefinition = false;
                            } else if (!inMacroDefinition) {
                                LiteralToken currentToken = getWhitespaceParser().getTokenAt(parserOffset, path);
                                if (currentToken != null && currentToken.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE
                                        && currentToken.getText().endsWith("`define")) {
                                    inMacroDefinition = true;
                                }
                            }
                        }

                        if (skipMacros) {

                            Map.Entry<Integer, Integer> macroZoneEntry = macroZoneIntervals.floorEntry(parserOffset);
                            if (macroZoneEntry == null) {
                                inMacroZone = false;
                                continue;
                            } else if (parserOffset < macroZoneEntry.getValue()) {
                                inMacroZone = true;
                                continue;
                            } else if (parserOffset > macroZoneEntry.getValue()) {
                                inMacroZone = false;
                                continue;
                            }

                        }

                        if (skipFirstCharacterCommas && current_curr == ',') {
                            LiteralToken firstToken = getWhitespaceParser().getTokenAt(parserOffset, path);
                            if (firstToken != null && firstToken.isFirstOnLine() && firstToken.getText().startsWith(",")) {
                                ignoreChecksForLineContents = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                project.notifyCheckException(this, e);
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }

    private boolean isOffsetInMacroZone(Map<Integer, Integer> macroZoneIntervals, int offset){
        if(macroZoneIntervals == null) return false;
        for(Map.Entry<Integer, Integer> entry : macroZoneIntervals.entrySet()){
            if(offset > entry.getKey() && offset < entry.getValue()){
                return true;
            }
        }
        return false;
    }

    // Maps the offset of each `ifdef/`ifndef to the offset of its closing `endif
    private Map<Integer, Integer> getConditionalBlocks(ParserPath path){
        CodePreprocFileInfo codePreprocFileInfo = project.getRfProject().getPreprocessingTable().getCodePreprocFileInfos().get(path);
        if(codePreprocFileInfo == null) {
            return null;
        }

        Map<Integer, Integer> conditionalBlocksIntervals = new HashMap<>();
        TreeSet<Integer> orderedLogicalLines = codePreprocFileInfo.getLines();
        if(orderedLogicalLines == null) return null;

        CodePreprocLineInfo localLineCptInfo;
        int ifdefOffset = -1;
        for(Object onCodeLogicalLineObj : orderedLogicalLines){
            Integer parserLine = (Integer) onCodeLogicalLineObj;
            if ((localLineCptInfo = codePreprocFileInfo.getInfo(parserLine)) == null){
                continue;
            }
            int physicalLineNum = localLineCptInfo.getLine();
            for (LiteralToken t : getWhitespaceParser().getTokensOnLine(path, physicalLineNum)) {
                if (
                        t.getLine() != physicalLineNum || !t.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)
                        ) {
                    continue;
                }
                String token = t.getText();

                int lineNum = localLineCptInfo.getType();
                if(lineNum == 1 && (token.contains(ifdefDirective) || token.contains(ifndefDirective))){
                    ifdefOffset = t.getOffset();
                }

                if(token.contains(endifDirective) && ifdefOffset != -1){
                    conditionalBlocksIntervals.put(ifdefOffset, t.getOffset());
                    ifdefOffset = -1;
                }
            }
        }
        return conditionalBlocksIntervals;
    }

}
