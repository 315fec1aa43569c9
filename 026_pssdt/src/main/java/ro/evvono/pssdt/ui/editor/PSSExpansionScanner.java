/*
 * Builds the scanner for expansion partitions. It has the same whitespace, keyword, folding,
 * number and preprocessing rules as the code scanner, with an expansion rule in front that uses
 * the string token. The keyword rule is registered with DVTHlUtils here and unregistered in
 * dispose, so every instance must be disposed. setNofLinesFolding updates each folding marker
 * among the installed rules.
 */
package ro.evvono.pssdt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.pssdt.ui.editor.rules.PSSExpansionRule;
import ro.evvono.pssdt.ui.editor.rules.PSSFoldingZoneMarker;
import ro.evvono.pssdt.ui.editor.rules.PSSKeyWordRule;
import ro.evvono.pssdt.ui.editor.rules.PSSNumericRule;
import ro.evvono.pssdt.ui.editor.rules.PSSWhitespaceDetector;
import ro.evvono.pssdt.ui.preferences.PrefConst;

public class PSSExpansionScanner extends DVTBaseScanner {

	private PSSKeyWordRule fPSSKeyWordRule;

	public PSSExpansionScanner(PSSStyle sysVlogTokenProvider, int nofLinesFolding) {
		List<IRule> rules = new ArrayList<IRule>();

		// The expansion rule sits first in the list, ahead of whitespace and keywords.
		rules.add(new PSSExpansionRule(sysVlogTokenProvider.getToken("highlight.string")));
		rules.add(new WhitespaceRule(new PSSWhitespaceDetector()));

		fPSSKeyWordRule = new PSSKeyWordRule(PrefConst.getPSSKeywords(), PrefConst.getPSSTypes(), sysVlogTokenProvider, nofLinesFolding);
		DVTHlUtils.addListener(fPSSKeyWordRule);
		rules.add(fPSSKeyWordRule);

		rules.add(new PSSFoldingZoneMarker(nofLinesFolding));

		rules.add(new PSSNumericRule(sysVlogTokenProvider.getToken("highlight.number")));

		rules.add(new PSSPreprocessingRule(sysVlogTokenProvider.getToken("highlight.preproc")));

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

	/**
	 * Only rules that are PSSFoldingZoneMarker instances receive the new count; nothing happens if
	 * no rules have been set.
	 */
	public void setNofLinesFolding(int nofLines) {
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
