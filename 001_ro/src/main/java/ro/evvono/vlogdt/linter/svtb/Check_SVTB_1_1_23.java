/*
 * Flags formatting problems in parameterized interfaces by comparing the source lines of tokens
 * found through the whitespace parser. For each interface in a file that is not waived, runCheck
 * finds the token holding the last parameter of the parameter port list and the tokens holding the
 * first and last ports. It then makes three line comparisons: the first port against the last
 * parameter, the next closing parenthesis against the last port, and the next opening parenthesis
 * after the last parameter against the first port. Interfaces with no parameters in the port list
 * or no ports are passed over. Each hit carries the interface as autofix information.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_23;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

@CheckVersion("20.1.33")
@CheckID("SVTB.1.1.23")
@CheckName("SVTB.1.1.23")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.INTERFACE, RuleLabel.PARAMETER})
@CheckTitle("Signal list formatting for interfaces with parameters")
@CheckDescription("This rule checks the following for interfaces with parameters:\n" +
        "1) The signal list starts on an empty line.\n" +
        "2) There is only one unclosed opening parenthesis per line.\n" +
        "3) There is only one closing parenthesis per line (when the opening parenthesis isn't on the same line).\n" +
        "\n" +
        "Examples:\n" +
        "interface sample_if_fail #(\n" +
        "  int unsigned P1 = 1,\n" +
        "  int unsigned P2 = 2) (input bit clk, input bit rst); // not allowed\n" +
        "endinterface\n" +
        "\n" +
        "interface sample_if_correct #(\n" +
        "  int unsigned P1 = 1,\n" +
        "  int unsigned P2 = 2\n" +
        ")( // allowed\n" +
        "  input bit clk, input bit asd,\n" +
        "  input bit rst\n" +
        ");\n" +
        "endinterface\n" +
        "\n" +
        "Check supports pre-waiving.\n" +
        "Check supports auto-correcting."
)
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_23.class)
public class Check_SVTB_1_1_23 extends AbstractFormattingDisabledCheck {

    // Upper bound on how many tokens each parenthesis scan examines, counting the token it starts
    // from. If no matching parenthesis appears within that many tokens, the scan ends without a
    // hit.
    private static final int MAX_SCAN = 5;

    public Check_SVTB_1_1_23(OVMProject project, OVMComplianceCategory ovmComplianceCategory) {
        super(project, ovmComplianceCategory);
    }

    @Override
    public void runCheck() {
        for (RfNamedElement element : project.getAllInterfaces()) {
            ParserPath path = element.getFile().getParserPath();
            if (isSkipped(path)) {
                continue;
            }

            if (!(element instanceof RfInterface)) {
                continue;
            }

            RfInterface rfInterface = (RfInterface) element;
            run();

            List<? extends IRfNamedElement> parameterFields = getParameterFields(rfInterface);
            if ((parameterFields == null) || parameterFields.isEmpty()) {
                continue;
            }

            // Only the last parameter matters because the signal list has to begin after it. Which
            // element counts as last follows the order returned by getLocalParameters.
            IRfNamedElement el = parameterFields.get(parameterFields.size() - 1);
            LiteralToken lastParamToken = getWhitespaceParser().getTokenContaining(el.getOffset(), path);
            LiteralToken signalToken = getPortToken(rfInterface, path, true);

            if ((lastParamToken == null) || (signalToken == null)) {
                continue;
            }

            // Rule 1: when the first port shares a line with the last parameter, this is the only
            // hit reported for the interface, and both parenthesis checks are skipped.
            if (lastParamToken.getLine() == signalToken.getLine()) {
                addHit(path, signalToken.getLine(), "Interface: '" + rfInterface.getName() + "' has ports on the same line with parameters!",
                        null, new VerissimoAutofixAdditionalInfo(rfInterface));

                continue;
            }

            // Rule 3: walk forward from the token holding the last port to the first token
            // containing ')'. A hit follows when it is on that port's line, as in 'input bit
            // rst);', whereas ');' on the next line passes.
            LiteralToken closingParenPortToken = getPortToken(rfInterface, path, false);
            LiteralToken tok = closingParenPortToken;
            for (int i = 0; i < MAX_SCAN; i++) {
                if (tok == null) {
                    break;
                }

                if (!tok.getText().contains(")")) {
                    tok = getWhitespaceParser().getNextToken(tok, path);
                    continue;
                }

                if (closingParenPortToken.getLine() == tok.getLine()) {
                    addHit(path, tok.getLine(), "Interface: '" + rfInterface.getName() + "' has a closing parenthesis on the same line with the ports!",
                            null, new VerissimoAutofixAdditionalInfo(rfInterface));
                }

                break;
            }

            tok = lastParamToken;
            // Rule 2: walk forward from the last parameter token to the first token containing '('
            // and flag it when it lies on the first port's line. For example, ') (input bit clk,'
            // is flagged, but ')(' followed by the ports on a new line passes.
            for (int i = 0; i < MAX_SCAN; i++) {
                if (tok == null) {
                    break;
                }

                if (!tok.getText().contains("(")) {
                    tok = getWhitespaceParser().getNextToken(tok, path);
                } else if ((i != 0) || (tok.getText().indexOf("(") >= tok.getText().indexOf(el.getName()))) {
                    if (signalToken.getLine() == tok.getLine()) {
                        addHit(path, tok.getLine(), "Interface: '" + rfInterface.getName() + "' has an opening parenthesis on the same line with the ports!",
                                null, new VerissimoAutofixAdditionalInfo(rfInterface));
                    }

                    break;
                } else {
                    tok = getWhitespaceParser().getNextToken(tok, path);
                }
            }

        }
    }

    // Keeps only the local parameters declared inside the interface's #( ... ) parameter port
    // list, in the order getLocalParameters returns them.
    private List<? extends IRfNamedElement> getParameterFields(RfInterface rfInterface) {
        Collection<RfField> params = rfInterface.getLocalParameters();
        return (new ArrayList<>(params)).stream()
                .filter(el -> el instanceof RfField)
                .filter(el -> (el).isInParameterPortList())
                .collect(Collectors.toList());
    }

    // Returns the token containing the first port's offset when firstPort is true, and the last
    // port's otherwise. Returns null when the interface has no local ports.
    private LiteralToken getPortToken(RfInterface rfInterface, ParserPath path, boolean firstPort) {
        Collection<? extends IRfPortElement> ports = rfInterface.getLocalPorts();
        List<IRfPortElement> portList = new ArrayList<>(ports);
        if ((portList == null) || (portList.isEmpty())) {
            return null;
        }

        IRfPortElement port = firstPort ? portList.get(0) : portList.get(portList.size() - 1);
        return getWhitespaceParser().getTokenContaining(port.getOffset(), path);
    }

    /**
     * Actions needed to check if rule should be skipped for current {@link ParserPath}.
     *
     * @param path {@link ParserPath}
     * @return boolean
     */
    public boolean isSkipped(ParserPath path) {
        // A null path counts as skipped, so waivers are looked up only for real paths.
        if (path == null) return true;

        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
