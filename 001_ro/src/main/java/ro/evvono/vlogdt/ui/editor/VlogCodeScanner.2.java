package ro.evvono.vlogdt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.vlogdt.ui.editor.rules.VlogCombinedWordRule;
import ro.evvono.vlogdt.ui.editor.rules.VlogFoldingZoneMarker;
import ro.evvono.vlogdt.ui.editor.rules.VlogNumericRule;
import ro.evvono.vlogdt.ui.editor.rules.VlogPreprocessRule;
import ro.evvono.vlogdt.ui.editor.rules.VlogSystemTaskDetector;
import ro.evvono.vlogdt.ui.editor.rules.VlogWhitespaceDetector;
import ro.evvono.vlogdt.ui.editor.rules.VlogWordDetector;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * The Vlog code partition scanner
 * 
 */
public class VlogCodeScanner extends DVTBaseScanner {

    /** the combined word rule of the code scanner. Kept to unregister it on release. */
    private VlogCombinedWordRule combinedWordRule;

    /**
     * Constructor. Create and add to the list of the rules the needed rules.
     * 
     * @param style
     * @param position
     * @param semantic
     * @param clickable
     */
    public VlogCodeScanner(VlogStyle style, int position, boolean semantic,
            boolean clickable) {
        // create the array with the rules
        List<IRule> rules = new ArrayList<IRule>();

        // 1 add white spaces rule
        rules.add(new WhitespaceRule(new VlogWhitespaceDetector()));

        // 2 add ifdef strings rule
        rules.add(new VlogPreprocessRule(PrefConst.getPreprocessRuleOption(), style
                .getToken("highlight.preproc"), style
                .getToken("highlight.ovm_macro"), style
                .getToken("highlight.macro"), position));

        // 3 add combined word rule.
        combinedWordRule = new VlogCombinedWordRule(semantic, style, position, clickable);
        // Registered as a highlight listener here and unregistered in releaseDocument, so the
        // scanner must be released to avoid a leak.
        DVTHlUtils.addListener(combinedWordRule);
        rules.add(combinedWordRule);

        // 4 add numbers rule
        rules.add(new VlogNumericRule(style.getToken("highlight.number")));

        // 5 add system tasks rule
        rules.add(new WordRule(new VlogSystemTaskDetector(), style
                .getToken("highlight.system_task")));
        
        // 6 add folding zone
        rules.add(new VlogFoldingZoneMarker(position));

        // 7 add default rule
        rules.add(new WordRule(new VlogWordDetector(), style
                .getToken("highlight.default")));

        // Rule order matters: the first rule that returns a non-undefined token wins, so
        // whitespace, preprocessor and keyword rules must precede the catch-all default word rule.
        IRule[] result = new IRule[rules.size()];
        rules.toArray(result);
        setRules(result);
    }

    /**
     * Passes the given value to the position aware rules.
     */
    @Override
    public void markLineStart(int line) {
        // Rules may be unset before setRules runs; nothing is done then.
        if(rules != null) {
            for(IRule nextRule : rules) {
                // Several rule types track position, so each is checked separately instead of
                // using else-if.
                if (nextRule instanceof VlogCombinedWordRule) {
                	((VlogCombinedWordRule)nextRule).setPosition(line);
                }
                if (nextRule instanceof VlogPreprocessRule) {
                    ((VlogPreprocessRule)nextRule).setPosition(line);
                }
                if (nextRule instanceof VlogFoldingZoneMarker) {
                    ((VlogFoldingZoneMarker)nextRule).setPosition(line);
                }
            }
        }
    }

    /**
     * @see ro.evvono.dvt.ui.editor.DVTBaseScanner#releaseDocument()
     */
    @Override
    public void releaseDocument() {
        // Must run before the superclass release so the listener added in the constructor is
        // detached while the rule reference is still valid.
        DVTHlUtils.removeListener(combinedWordRule);
        super.releaseDocument();
    }
}
