/*
 * Builds the token scanner used for expansion text. It uses the same rules as the MSDL code
 * scanner, but adds an MSDLExpansionRule carrying the string highlight token ahead of them. The
 * keyword rule is registered with DVTHlUtils in the constructor and removed in dispose, so each
 * scanner must be disposed. The folding line count can be updated later without rebuilding the
 * rule list.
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
import ro.evvono.msdldt.ui.editor.rules.MSDLExpansionRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLFoldingZoneMarker;
import ro.evvono.msdldt.ui.editor.rules.MSDLKeyWordRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLNumericRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLWhitespaceDetector;

/**
* Implements a msdl expansion scanner.
 */
public class MSDLExpansionScanner extends DVTBaseScanner {

        /**
         * Kept so dispose removes exactly the instance registered with DVTHlUtils.
         */
        private MSDLKeyWordRule fMSDLKeyWordRule;

    /**
         * @param style
     */
        public MSDLExpansionScanner(MSDLStyle style, int nofLinesFolding) {

        List<IRule> rules = new ArrayList();

        // First in the list, so its matches take precedence over whitespace, event words,
        // keywords, folding markers and numbers.
        rules.add(new MSDLExpansionRule(style.getToken("highlight.string")));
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
     * Updates each MSDLFoldingZoneMarker among the installed rules; does nothing if no rules have
     * been set yet.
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
