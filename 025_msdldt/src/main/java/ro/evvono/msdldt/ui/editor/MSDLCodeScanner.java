/*
 * Builds the rule-based token scanner for MSDL code. The constructor installs a fixed, ordered
 * list of rules through setRules: whitespace, event words, keywords, folding markers and numbers.
 * The keyword rule is registered with DVTHlUtils when the scanner is built and removed in dispose,
 * so each scanner must be disposed. The folding line count can be changed later without rebuilding
 * the rules.
 */
package ro.evvono.msdldt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.msdldt.ui.editor.rules.MSDLEventDetector;
import ro.evvono.msdldt.ui.editor.rules.MSDLFoldingZoneMarker;
import ro.evvono.msdldt.ui.editor.rules.MSDLKeyWordRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLNumericRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLWhitespaceDetector;

/**
* Implements a msdl code scanner.
 */
public class MSDLCodeScanner extends DVTBaseScanner {

        /**
         * Kept so dispose can remove the same instance that the constructor registered with
         * DVTHlUtils.
         */
        private MSDLKeyWordRule fMSDLKeyWordRule;

    /**
         * @param style
     */
        public MSDLCodeScanner(MSDLStyle style, int nofLinesFolding) {

        // List order is the order rules are tried, so whitespace and event words are matched
        // before keywords, folding markers and numbers.
        List<IRule> rules = new ArrayList();
        rules.add(new WhitespaceRule(new MSDLWhitespaceDetector()));
        rules.add(new WordRule(new MSDLEventDetector(), style.getToken("highlight.event")));

        fMSDLKeyWordRule = new MSDLKeyWordRule(style);

        DVTHlUtils.addListener(fMSDLKeyWordRule);
        rules.add(fMSDLKeyWordRule);

        rules.add(new MSDLFoldingZoneMarker(nofLinesFolding));
        rules.add(new MSDLNumericRule(style.getToken("highlight.number")));

                IRule[] result= new IRule[rules.size()];
                rules.toArray(result);
                setRules(result);
        }

    /**
     * Pushes the new line count into each MSDLFoldingZoneMarker among the installed rules; does
     * nothing if no rules have been set.
     */
    public void setNofLinesFolding(int nofLines) {
        if (fRules != null) {
            for (IRule rule : fRules) {
                if (rule instanceof MSDLFoldingZoneMarker) {
                	((MSDLFoldingZoneMarker)rule).setNofLinesFolding(nofLines);
                }
            }
        }
    }

    @Override
    public void dispose() {
        DVTHlUtils.removeListener(fMSDLKeyWordRule);
        super.dispose();
    }
}
