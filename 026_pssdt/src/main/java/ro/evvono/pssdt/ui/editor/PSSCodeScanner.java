/*
 * Builds the rule-based token scanner for ordinary PSS code, tried in the order whitespace,
 * keywords and types from preferences, folding-zone markers, numbers and preprocessing directives.
 * The keyword rule is registered with DVTHlUtils as a listener on construction and unregistered in
 * dispose, so every scanner must be disposed to drop that registration. setNofLinesFolding pushes
 * a new folding line count into each folding marker among the installed rules.
 */
package ro.evvono.pssdt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.pssdt.ui.editor.rules.PSSFoldingZoneMarker;
import ro.evvono.pssdt.ui.editor.rules.PSSKeyWordRule;
import ro.evvono.pssdt.ui.editor.rules.PSSNumericRule;
import ro.evvono.pssdt.ui.editor.rules.PSSWhitespaceDetector;
import ro.evvono.pssdt.ui.preferences.PrefConst;

public class PSSCodeScanner extends DVTBaseScanner {

	private PSSKeyWordRule fPSSKeyWordRule;

	public PSSCodeScanner(PSSStyle pssTokenProvider, int nofLinesFolding) {
		List<IRule> rules = new ArrayList<IRule>();

		rules.add(new WhitespaceRule(new PSSWhitespaceDetector()));

		fPSSKeyWordRule = new PSSKeyWordRule(PrefConst.getPSSKeywords(), PrefConst.getPSSTypes(), pssTokenProvider, nofLinesFolding);
		DVTHlUtils.addListener(fPSSKeyWordRule);
		rules.add(fPSSKeyWordRule);

		rules.add(new PSSFoldingZoneMarker(nofLinesFolding));

		rules.add(new PSSNumericRule(pssTokenProvider.getToken("highlight.number")));

		rules.add(new PSSPreprocessingRule(pssTokenProvider.getToken("highlight.preproc")));

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		// The array keeps the order in which rules were added to the list.
		setRules(result);
	}

	public void setNofLinesFolding(int nofLines) {
		// fRules stays null until setRules has run, so the guard only matters if this is reached
		// before construction finishes.
		if (fRules != null) {
			for (IRule irule : fRules) {
				if (irule instanceof PSSFoldingZoneMarker) {
					((PSSFoldingZoneMarker)irule).setNofLinesFolding(nofLines);
				}
			}
		}
	}

	public void dispose() {
		DVTHlUtils.removeListener(fPSSKeyWordRule);

		super.dispose();
	}

}
