/*
 * Reports variables that are not vertically aligned inside a block of consecutive declarations.
 * runCheck visits every element of the project model, keeps the declarations of fields that pass
 * the kind and parameter filters, and groups them by file in elementsByPath. onElement then walks
 * each file's declarations in line and offset order. checkElement and startsNewBlock drive a small
 * state machine over shared fields (current line, path, previous element, align column and the
 * block lists), and reportTimeouts flushes each finished block, flagging every member whose column
 * differs from the block's largest column. The DocumentManager opened first serves the column
 * lookups and is deactivated after the last block is reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_24;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfPortDef;

@CheckVersion("20.1.30")
@CheckID("SVTB.1.1.24")
@CheckName("SVTB.1.1.24")
@CheckLabel(labels = {RuleLabel.STYLING})
@CheckTitle("Vertical alignment for variables")
@CheckDescription("This rule checks that variables(fields, parameters, arguments, ports, etc.) are vertically aligned inside a declaration block.\n" +
        "\n" +
        "Examples:\n" +
        "class base1;\n" +
        "  int    a;\n" +
        "  int    b; // allowed\n" +
        "endclass\n" +
        "\n" +
        "class base2;\n" +
        "  int    a;\n" +
        "  int  b; // not allowed\n" +
        "endclass\n" +
        "\n" +
        "Check supports pre-waiving.\n" +
        "Check supports auto-correcting."
)
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_24.class)
public class Check_SVTB_1_1_24 extends AbstractFormattingDisabledCheck {

    // When set, declarations of method arguments are dropped before grouping, so argument lists
    // are never checked.
    @CheckParameter(required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false",
            name = "skipMethodArguments",
            description = "When true, method arguments will be ignored.")
    protected boolean skipMethodArguments;

    // Only parameters in a class's #( ... ) parameter port list are dropped. Parameters of other
    // scopes are still checked.
    @CheckParameter(required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false",
            name = "skipClassParameters",
            description = "When true, class parameters will be ignored.")
    protected boolean skipClassParameters;

    // Declarations gathered in the first phase, keyed by file. runCheck fills this map and only
    // unregisterCache empties it.
    private HashMap<ParserPath, List<RfDefElement>> elementsByPath = new HashMap<>();
    private DocumentManager documentManager;

    // Orders by start line, then by start offset, so declarations on the same line are seen left
    // to right.
    private static final Comparator<RfDefElement> positionComparator = (defElement1, defElement2) -> {
        if (defElement1.getStartLine() == defElement2.getStartLine()) {
            return defElement1.getStartOffset() - defElement2.getStartOffset();
        } else {
            return defElement1.getStartLine() - defElement2.getStartLine();
        }
    };

    // Block state shared by checkElement, startsNewBlock, startBlock and reportTimeouts.
    // currentLine is the line of the last element seen, with -1 meaning no block has started yet,
    // and alignColumn is the largest column found so far in the block.
    private int currentLine = -1;
    private int alignColumn = -1;
    private ParserPath blockPath;
    private RfDefElement previousElement;
    // blockElements holds the elements checked at the next flush, at most one per line.
    // sameLineElements collects the earlier elements of the current line so they can be taken out
    // again if the line turns out to hold several declarations.
    private List<RfDefElement> blockElements = new LinkedList<>();
    private List<RfDefElement> sameLineElements = new ArrayList<>();

    // MessageFormat pattern in which {0} becomes the number of a block line that contains tabs.
    private final static String TAB_WARNING_FORMAT = "This line is part of a declaration block that has lines containing tabs: see line {0}.\nReplace those tabs with spaces";

    public Check_SVTB_1_1_24(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        documentManager = reportMemoryLimit();

        // First phase: this pass only gathers declarations by file and reports nothing.
        project.getRfProject().accept(element -> {
            if (!(element instanceof RfField)) {
                return true;
            }

            RfField field = (RfField) element;
            if (field.isImplicitSignal()) {
                return true;
            }

            if (skipMethodArguments && field.isArgument()) {
                return true;
            }

            if (skipClassParameters && field.isInParameterPortList() && (field.getEnclosingScope() instanceof RfClass)) {
                return true;
            }

            // Predefined, anonymous and genvar fields, implicit signals and instances are never
            // part of a block.
            if (field.isPredefined() || field.isAnonymous() || field.isGenvar()) {
                return true;
            }

            if (field instanceof RfInstance) {
                return true;
            }

            run();

            if (field.getFile() == null) {
                return true;
            }

            Collection<RfDefElement> declarations = field.getDeclarations();
            for (RfDefElement decl : declarations) {
                if ((decl == null) || (decl.getEnclosingScope() == null)) {
                    continue;
                }

                if (decl.getReparseInfo() != null) {
                    continue;
                }

                ParserPath path = decl.getParserPath();
                if (isSkipped(path)) {
                    continue;
                }

                List<RfDefElement> definitions = elementsByPath.get(path);
                if (definitions == null) {
                    definitions = new ArrayList<>();
                    elementsByPath.put(path, definitions);
                }

                definitions.add(decl);
            }

            return true;
        });

        // The second phase runs only after every declaration has been gathered, because blocks are
        // found from each file's complete, sorted list.
        onElement();
        documentManager.deactivate();
    }

    public void onElement() {
        for (Map.Entry<ParserPath, List<RfDefElement>> entry : elementsByPath.entrySet()) {
            ParserPath path = entry.getKey();

            // Sorting by position is what lets adjacency define a block: consecutive members
            // differ by zero or one line.
            for (RfDefElement element : entry.getValue().stream().sorted(positionComparator).collect(Collectors.toList())) {
                if (element == null) {
                    continue;
                }
                checkElement(path, element);
            }
        }

        // Flushes the last block of the last file, which no later element would close.
        reportTimeouts();
    }

    private boolean startsNewBlock(int line, ParserPath path, RfDefElement element) {
        if ((currentLine == -1) || (previousElement == null) || (blockPath == null)) {
            return true;
        }

        if ((line > currentLine + 1) || (line < currentLine)) {
            return true;
        }

        if (!path.equals(blockPath)) {
            return true;
        }

        RfField previousField = (RfField) previousElement.getNamedElement();
        RfField currentField = (RfField) element.getNamedElement();

        if (previousField.isInParameterPortList() != currentField.isInParameterPortList()) {
            return true;
        }

        if (!previousField.getEnclosingScope().equals(currentField.getEnclosingScope())) {
            return true;
        }

        if (previousElement instanceof RfPortDef) {
            if (element instanceof RfPortDef) {
                if (((RfPortDef) previousElement).isInListOfPorts() != ((RfPortDef) element).isInListOfPorts()) {
                    return true;
                }
            } else if (((RfPortDef) previousElement).isInListOfPorts()) {
                return true;
            }
        }

        // In a function whose declaration is not ANSI style, the element stays in the block
        // without any direction comparison. This point is reached only after both scopes were
        // found equal.
        if (previousField.getEnclosingScope() instanceof RfFunction) {
            if (!((RfFunctionDef) ((RfFunction) previousField.getEnclosingScope()).getDeclaration()).isANSIStyle()) {
                return false;
            }

            if ((previousElement instanceof RfFieldDef) && (element instanceof RfFieldDef)) {
                if (((RfFieldDef) previousElement).hasDirection() != ((RfFieldDef) element).hasDirection()) {
                    return true;
                }
            }
        }

        return false;
    }

    // Makes the element the first member of a new block, so its line and column become the
    // reference for adjacency and alignment.
    private void startBlock(ParserPath path, RfDefElement element, int currentColumn) {
        this.currentLine = element.getStartLine();
        this.blockPath = path;
        this.previousElement = element;
        this.alignColumn = currentColumn;
        sameLineElements.clear();
    }

    // This local currentLine shadows the field of the same name, which keeps the previous
    // element's line until the end of the method.
    private void checkElement(ParserPath path, RfDefElement element) {
        int currentLine = element.getStartLine();

        // The old block must be flushed before startBlock, because reportTimeouts reads
        // alignColumn and startBlock overwrites it with the new element's column.
        if (startsNewBlock(currentLine, path, element)) {
            reportTimeouts();
            startBlock(path, element, columnOf(element, path));
            blockElements.add(element);
            return;
        }

        // A second element on the same line: decide whether it belongs to the same declaration, as
        // in 'int a, b;', or to a separate one, as in 'int a; int b;', by looking for a ';'
        // between the two elements' tokens.
        if (currentLine == this.currentLine) {
            sameLineElements.add(previousElement);

            LiteralToken previousToken = getWhitespaceParser().getTokenContaining(previousElement.getStartOffset(), path);
            LiteralToken currentToken = getWhitespaceParser().getTokenContaining(element.getStartOffset(), path);

            boolean differentDeclarationsOnSameLine = false;
            if ((previousToken != null) && (currentToken != null) && (!previousToken.equals(currentToken))) {
                // When both tokens contain ';', the declarations count as separate. Otherwise the
                // loop walks back token by token from the current one until it finds a ';',
                // reaches the previous element's token or runs out of tokens.
                if (previousToken.getText().contains(";") && currentToken.getText().contains(";")) {
                    differentDeclarationsOnSameLine = true;
                } else {
                    LiteralToken token = currentToken;
                    do {
                        token = getWhitespaceParser().getPreviousToken(token, path);
                        if ((token != null) && token.getText().contains(";")) {
                            differentDeclarationsOnSameLine = true;
                        }
                    } while (!differentDeclarationsOnSameLine && (token != null) && (!previousToken.equals(token)));
                }
            }

            // Several declarations on one line: this line's elements are removed from the block,
            // and the rest of the block is reported and cleared. The current element is not added,
            // and the stored line and previous element stay unchanged.
            if (differentDeclarationsOnSameLine) {
                blockElements.removeAll(sameLineElements);
                reportTimeouts();
                return;
            }
        }

        // Only the first element of each following line joins the block, because later elements on
        // the same line take the branch above. The align column grows to the largest column seen;
        // with columns 9 and 7 it becomes 9, and the element at column 7 is reported.
        if (currentLine == this.currentLine + 1) {
            blockElements.add(element);
            sameLineElements.clear();

            int elementColumn = columnOf(element, path);

            if (elementColumn > alignColumn) {
                alignColumn = elementColumn;
            }
        }

        this.currentLine = currentLine;
        this.previousElement = element;
    }

    // Flushes the current block. A one-element block is cleared without hits; otherwise each
    // member whose column is not alignColumn gets a hit, and both lists are emptied.
    private void reportTimeouts() {
        if ((blockElements == null) || blockElements.isEmpty()) {
            return;
        }

        if (blockElements.size() == 1) {
            blockElements.clear();
            sameLineElements.clear();
            return;
        }

        // Line of a block member whose line holds a tab. After the loop it is the last such line
        // in block order, and -1 means no tabs were found.
        int tabLineNo = -1;

        mainLoop:
        for (RfDefElement element : blockElements) {
            int currentLine = element.getStartLine();
            ParserPath path = element.getParserPath();
            if (path == null) {
                continue;
            }

            List<LiteralToken> tokens = getWhitespaceParser().getTokensOnLine(path, element.getStartLine());
            for (LiteralToken token : tokens) {
                if (token.getTabCount() > 0) {
                    tabLineNo = currentLine;
                    // One tabbed token is enough to mark a line, so the scan moves on to the next
                    // element.
                    continue mainLoop;
                }
            }
        }

        for (RfDefElement element : blockElements) {
            ParserPath path = element.getParserPath();
            if (path == null) {
                continue;
            }

            // Columns count characters from the line start, so a tab counts as one. When tabs are
            // present, the autofix information carries the tab warning instead of the target
            // column.
            int value = columnOf(element, path);
            if (value == alignColumn) {
                continue;
            }

            addHit(path, element.getStartLine(), "Variable '" + element.getName() + "' is not aligned inside the declaration block!",
                    null, (tabLineNo != -1) ?
                            new VerissimoAutofixAdditionalInfo(MessageFormat.format(TAB_WARNING_FORMAT, tabLineNo)):
                            new VerissimoAutofixAdditionalInfo(element, alignColumn)
            );
        }

        blockElements.clear();
        sameLineElements.clear();
    }

    // Gives the element's column as its start offset minus the document offset of its line start.
    // If the lookup throws, the error is logged and 0 is returned.
    private int columnOf(RfDefElement element, ParserPath path) {
        int lineStartOffset = 0;
        int charPos = 0;

        try {
            lineStartOffset = DVTDocumentUtils.getLineOffsetOf(documentManager.getDocument(path, getEclipseProject()), element.getStartLine());
            charPos = element.getStartOffset() - lineStartOffset;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return charPos;
    }

    // Creates and activates the DocumentManager used by columnOf. If activation throws
    // IllegalStateException, the error is logged and the manager is still returned; runCheck
    // deactivates it after the final flush.
    private DocumentManager reportMemoryLimit() {
        DocumentManager documentManager = new DocumentManager();

        try {
            documentManager.activate();
        } catch (IllegalStateException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return documentManager;
    }

    /**
     * Actions needed to check if rule should be skipped for current {@link ParserPath}.
     *
     * @param path {@link ParserPath}
     * @return boolean
     */
    public boolean isSkipped(ParserPath path) {
        // A null path counts as skipped; otherwise the project waivers decide.
        if (path == null) return true;

        return project.getProjectWaivers().isPathWaived(path, this);
    }

    @Override
    public void unregisterCache() {
        // Besides the base cache, this drops the declarations gathered by runCheck. The block
        // state fields are not reset here.
        super.unregisterCache();

        elementsByPath.clear();
    }
}
