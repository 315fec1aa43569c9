/*
 * Scanner for expansion partitions: after the whitespace rule, three EConsecutiveCharsRule
 * instances color bracket character sequences with the open/close token, and a final word rule
 * gives remaining words the expansion-literal token.
 */
package ro.evvono.edt.base.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.rules.EConsecutiveCharsRule;
import ro.evvono.edt.base.ui.editor.rules.EWhitespaceDetector;
import ro.evvono.edt.base.ui.editor.rules.EWordDetector;

/**
 * Scanner for expansion partitions.
 */
public class EExpansionScanner extends DVTBaseScanner {
    public EExpansionScanner(IEPluginConfig pluginConfig, IEStyle style, boolean wikiEnabled) {
        List<IRule> list = new ArrayList<IRule>();

        list.add(new WhitespaceRule(new EWhitespaceDetector()));
        // c1 lists '<', '[', ']' and '>'; c2 lists '<' and '('; c3 lists ')' and '>'. All three
        // rules share the "highlight.openclose" token.
        char[] c1 = {'<', '[', ']', '>'};
        list.add(new EConsecutiveCharsRule(c1, style.getToken("highlight.openclose")));
        char[] c2 = {'<', '('};
        list.add(new EConsecutiveCharsRule(c2, style.getToken("highlight.openclose")));
        char[] c3 = {')', '>'};
        list.add(new EConsecutiveCharsRule(c3, style.getToken("highlight.openclose")));
        // Added last, so words get the "highlight.exp_literal" token only when no bracket rule
        // matched first.
        list.add(new WordRule(new EWordDetector(), style.getToken("highlight.exp_literal")));

        // Rules list
        IRule[] resultArray = new IRule[list.size()];
        list.toArray(resultArray);
        setRules(resultArray);
    }
}
