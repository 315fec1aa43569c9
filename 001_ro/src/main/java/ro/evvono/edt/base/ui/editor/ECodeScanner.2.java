package ro.evvono.edt.base.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.rules.ECloseRule;
import ro.evvono.edt.base.ui.editor.rules.ECombinedWordRule;
import ro.evvono.edt.base.ui.editor.rules.EEventDetector;
import ro.evvono.edt.base.ui.editor.rules.EFoldingZoneMarker;
import ro.evvono.edt.base.ui.editor.rules.EGroupRule;
import ro.evvono.edt.base.ui.editor.rules.EHDLPathRule;
import ro.evvono.edt.base.ui.editor.rules.ENumericRule;
import ro.evvono.edt.base.ui.editor.rules.EOpenRule;
import ro.evvono.edt.base.ui.editor.rules.EPreprocessRule;
import ro.evvono.edt.base.ui.editor.rules.EReplaceRule;
import ro.evvono.edt.base.ui.editor.rules.EWhitespaceDetector;
import ro.evvono.edt.base.ui.preferences.PrefConst;

/**
 * <p>
 * <b>Purpose :</b>
 * </p>
 * Handles the code partition.
 */
public class ECodeScanner extends DVTBaseScanner {

    private ECombinedWordRule combinedWordRule;

	/**
	 * Rule order matters: the base scanner tries the rules in list order and takes the first
	 * match, so numbers, replace constructs and groups are claimed before the keyword rule sees
	 * them.
	 */
	public ECodeScanner(final IEPluginConfig config, IEStyle style, int foldingLevel) {
		List<IRule> rules= new ArrayList<IRule>();

		// Add white space
		rules.add(new WhitespaceRule(new EWhitespaceDetector()));
		// Add numbers support
		rules.add(new ENumericRule(style.getToken("highlight.number")));
		// Add replace x'() constructs
		rules.add(new EReplaceRule(style.getToken("highlight.replace")));
		// Add group support
		rules.add(new EGroupRule(style.getToken("highlight.group")));
		// Add event keywords
		rules.add(new WordRule(new EEventDetector(), style.getToken("highlight.event")));
		// Add preprocessor directives support
		rules.add(new EPreprocessRule(PrefConst.getPreprocKey(config.getLanguage()), style.getToken("highlight.preproc")));
		// Add HDL path highlighting
		rules.add(new EHDLPathRule(style.getToken("highlight.hdl_path")));

		// Add tokens
        combinedWordRule = new ECombinedWordRule(config.getLanguage(), DVTUtilsCommon.INSTANCE.isInSlnLikeMode(config), style);
        // Registered here and unregistered in releaseDocument; a scanner that is never released
        // stays registered.
        DVTHlUtils.register(combinedWordRule);
		rules.add(combinedWordRule);
		// Add open/close parenthesis, square brackets and braces matching support
		rules.add(new EOpenRule(style.getToken("highlight.openclose")));
		// The folding marker goes last so it sees only text that no earlier rule claimed.
		rules.add(new ECloseRule(style.getToken("highlight.openclose")));
		// Add folding zone marker (keeps track of text lines for the folding system)
		rules.add(new EFoldingZoneMarker(foldingLevel));

		IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

	/**
	 * Only the folding marker tracks line starts; every other rule ignores the call.
	 */
	@Override
	public void markLineStart(int lineNo) {
		IRule[] subrules = fRules;
		if(subrules == null)
		   return;
		for(IRule subrule : subrules) {
			if(subrule instanceof EFoldingZoneMarker) {
				((EFoldingZoneMarker)subrule).markLineStart(lineNo);
			}
		}
	}

    @Override
    public void releaseDocument() {
        // Unregisters before the base class releases the document, so the rule is dropped while
        // the document is still attached.
        DVTHlUtils.unregister(combinedWordRule);
        super.releaseDocument();
    }

}
