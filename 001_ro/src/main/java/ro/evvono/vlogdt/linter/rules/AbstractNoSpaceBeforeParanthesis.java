/*
 * Reports macro uses where whitespace separates the macro name from its opening parenthesis.
 * runCheck walks the project's hid objects, and a subclass's findMacroPair picks out each macro
 * use with an offset and a name. reportMacroSpacing then inspects the whitespace parser's tokens
 * at that offset. LocalDefVisitor applies the same report to def elements built from a macro
 * expansion. Paths waived for this check are skipped in both visitors.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Verifies if there is a space between macros and paranthesis
 * Example: `uvm_info () doesn't comply
 *
 */
public abstract class AbstractNoSpaceBeforeParanthesis extends OVMComplianceCheck implements IWhitespaceParserCheck {

    protected AbstractNoSpaceBeforeParanthesis(OVMProject project, OVMComplianceCategory complianceCategory) {
        super(project, complianceCategory);
    }

    @Override
    public void runCheck() {
        project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidVisitor());
    }

    private boolean isPathExcluded(ParserPath p) {
        return project.getProjectWaivers().isPathWaived(p, this);
    }

    /**
     * Returns the offset and name that reportMacroSpacing looks for, or null when hObj is not to
     * be checked.
     */
    protected abstract DVTPair<Integer, String> findMacroPair(IHidObject hObj);

    protected abstract String formatMacroName(String macroName);

    /**
     * Visitor class for Hids.
     *
     */
    protected final class LocalHidVisitor implements IHidVisitor<IHidObject> {

        /**
         * Holds the path last passed to setParserPath; visit uses it for both the waiver check and
         * the hit location.
         */
        private ParserPath parserPath;

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }

        @Override
        public boolean visit(IHidObject hObj) {
            final DVTPair<Integer, String> macroPair = findMacroPair(hObj);
            if (macroPair == null) {
                // keep visiting hids
                return true;
            }

            if (isPathExcluded(parserPath)) {
                return true;
            }

            checkTimeout();

            reportMacroSpacing(macroPair, parserPath);

            return true;
        }

        @Override
        public void setParserPath(ParserPath path) {
            this.parserPath = path;
        }
    }

    /**
     * Find and report spacing problems for the macros taken as input
     */
    private void reportMacroSpacing(DVTPair<Integer, String> macroPair, ParserPath parserPath) {
        // Takes the token containing the macro offset, cut to begin at the macro itself. Otherwise
        // the following tokens whose zone type is not CODE are skipped. A hit is added at the
        // macro token's position only if the first code token starts with "(", as in "`uvm_info
        // (". No hit is added when no code token follows.
        LiteralToken currentLiteral = getWhitespaceParser().getTokenAt(macroPair.getKey(), parserPath);
        if (currentLiteral == null) {
            return;
        }

        String substringLiteral = currentLiteral.getText().substring(macroPair.getKey() - currentLiteral.getStartOffset());
        if (substringLiteral.contains(macroPair.getValue() + "(") || substringLiteral.contains(macroPair.getValue() + ";")) {
            // do nothing since macro is not followed by space or it doesn't exist at all
            return;
        }

        LiteralToken result = getWhitespaceParser().getNextToken(currentLiteral, parserPath);
        if (result == null) {
            return;
        }
        while (result != null && result.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
            result = getWhitespaceParser().getNextToken(result, parserPath);
        }

        if (result == null) {
            return;
        }

        if (result.getText().startsWith("(")) {
            // report the spacing
            addHit(parserPath, currentLiteral.getPosition(), formatMacroName(macroPair.getValue()), null);
        }
    }

    /**
     * Handles def elements that carry reparse information, using the element's start offset and
     * the first reparse entry's macro name with a backquote prepended. preVisit always returns
     * false and postVisit does nothing.
     */
    protected class LocalDefVisitor implements IRfDefElementVisitor {

        @Override
        public void visit(RfDefElement defElement) throws Exception {

            checkTimeout();

            final ReparseInfo reparseInfo = defElement.getReparseInfo();
            if (reparseInfo == null) {
                // probably not a macro so just silently return
                return;
            }

            if (isPathExcluded(defElement.getParserPath())) {
                return;
            }

            checkTimeout();

            // find reported macro among the reparse elements of the current def element
            final ReparseInfo.ReparseElement[] reparseStack = reparseInfo.getReparseStack();
            if (reparseStack == null || reparseStack.length == 0) {
                return;
            }

            if ((reparseStack[0] != null) && (reparseStack[0].getReparseMacroName() != null)) {
                // the def element contains one of the macros
                reportMacroSpacing(new DVTPair<Integer, String>(defElement.getStartOffset(), "`" + reparseStack[0].getReparseMacroName()), defElement.getParserPath());
            }
        }

        @Override
        public void postVisit(RfDefElement defElement) throws Exception {
            // don't do anything
        }

        @Override
        public boolean preVisit(RfDefElement defElement) throws Exception {
            return false;
        }
    }
}
