/*
 * Builds the ordered list of scanning rules that highlights Vlog code and keeps the line limit of
 * the line-limited rules in step. The constructor registers the combined word rule as a highlight
 * listener, and dispose removes it again. setPosition later pushes a new limit into the combined
 * word, preprocessor and folding rules.
 */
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

public class VlogCodeScanner extends DVTBaseScanner {
	private VlogCombinedWordRule combinedWordRule;

	public VlogCodeScanner(VlogStyle vlogStyle, int linelimit,
			boolean semantic, boolean highlighttm) {
		List<IRule> rules = new ArrayList<IRule>();

		// Order matters because a rule-based scanner returns the token of the first rule that
		// matches, so whitespace, preprocessor, word, number and system-task rules are tried
		// before the generic word rule added last.
		rules.add(new WhitespaceRule(new VlogWhitespaceDetector()));

		rules.add(new VlogPreprocessRule(PrefConst.getPreprocKeywords(),
				vlogStyle.getToken("highlight.preproc"), vlogStyle
						.getToken("highlight.ovm_macro"), vlogStyle
						.getToken("highlight.macro"), linelimit));

		combinedWordRule = new VlogCombinedWordRule(semantic, vlogStyle,
				linelimit, highlighttm);
		// The combined word rule is registered as a highlight listener; dispose removes it, so
		// every scanner must be disposed.
		DVTHlUtils.addListener(combinedWordRule);
		rules.add(combinedWordRule);

		rules.add(new VlogNumericRule(vlogStyle
				.getToken("highlight.number")));

		rules.add(new WordRule(new VlogSystemTaskDetector(), vlogStyle
				.getToken("highlight.system_task")));

		rules.add(new VlogFoldingZoneMarker(linelimit));
		rules.add(new WordRule(new VlogWordDetector(),
				vlogStyle.getToken("highlight.default")));

		IRule[] ruleArr = new IRule[rules.size()];
		rules.toArray(ruleArr);
		setRules(ruleArr);
	}

	/**
	 * Returns when the rules are not yet set; otherwise every rule of the three limited kinds
	 * receives the same lineLimit, and all other rules are left as they are.
	 */
	@Override
	public void setPosition(int lineLimit) {
		if (this.fRules == null)
			return;

		for (IRule rule : this.fRules) {
			if (rule instanceof VlogCombinedWordRule)
				((VlogCombinedWordRule) rule).setLineLimit(lineLimit);
			if (rule instanceof VlogPreprocessRule)
				((VlogPreprocessRule) rule).setMaxLines(lineLimit);
			if (rule instanceof VlogFoldingZoneMarker)
				((VlogFoldingZoneMarker) rule).setMaxLines(lineLimit);
		}
	}

	@Override
	public void dispose() {
		// Undoes the addListener call made in the constructor before the base scanner is disposed.
		DVTHlUtils.removeListener(combinedWordRule);
		super.dispose();
	}
}
