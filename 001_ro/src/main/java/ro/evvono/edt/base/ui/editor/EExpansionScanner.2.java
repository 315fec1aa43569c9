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
 * <p>
 * <b>Purpose :</b>
 * </p>
 * Rule based sub-scanner which handles the expansion partition.
 */
public class EExpansionScanner extends DVTBaseScanner {

    public EExpansionScanner(final IEPluginConfig config, IEStyle style, boolean isCodeInspectable) {
		List<IRule> rules= new ArrayList<IRule>();

		// Add white space
		rules.add(new WhitespaceRule(new EWhitespaceDetector()));
		// Add tokens
		char[] open= new char[] { '<', '[', ']', '>'};
		// The longer "<[]>" sequence is tried before "<(", so an empty code section is not split.
		rules.add(new EConsecutiveCharsRule(open, style.getToken("highlight.openclose")));
		open= new char[] { '<', '(' };
		rules.add(new EConsecutiveCharsRule(open, style.getToken("highlight.openclose")));
		open= new char[] { ')', '>'};
		rules.add(new EConsecutiveCharsRule(open, style.getToken("highlight.openclose")));

		rules.add(new WordRule(new EWordDetector(), style.getToken("highlight.exp_literal")));

		IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
}
