/*
 * Builds the syntax-highlighting scanner for E code by putting token rules in a fixed order and
 * handing them to setRules. The same instance of the combined word rule is registered with
 * DVTHlUtils here and removed again in dispose and releaseDocument. After construction, callers
 * can change the folding limit through setFoldingMaxLines, which reaches the EFoldingZoneMarker
 * held among the rules.
 */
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
 * Code scanner for E sources. All E token rules are added here.
 */
public class ECodeScanner extends DVTBaseScanner {
    /**
     * Kept in a field so that dispose and releaseDocument remove the same object that the
     * constructor registered with DVTHlUtils.
     */
    private ECombinedWordRule combinedWordRule;

    /**
     * @param pluginConfig
     * @param style
     * @param foldingLevel value passed to the folding zone marker
     */
    public ECodeScanner(IEPluginConfig pluginConfig, IEStyle style, int foldingLevel) {
        // The order in which rules are added here is the order of the array passed to setRules.
        List<IRule> list = new ArrayList<IRule>();

        list.add(new WhitespaceRule(new EWhitespaceDetector()));
        // Each style.getToken call takes a highlight key, so every rule colors its matches with
        // the style entry for that key.
        list.add(new ENumericRule(style.getToken("highlight.number")));

        list.add(new EReplaceRule(style.getToken("highlight.replace")));

        list.add(new EGroupRule(style.getToken("highlight.group")));

        // Event words and preprocessor directives
        list.add(new WordRule(new EEventDetector(), style.getToken("highlight.event")));
        // The preprocessor directives come from the plugin's preferences and are read only once,
        // when the scanner is built.
        list.add(new EPreprocessRule(PrefConst.getPreprocDirectives(pluginConfig.getPlugin()), style.getToken("highlight.preproc")));
        
        list.add(new EHDLPathRule(style.getToken("highlight.hdl_path")));

        // Combined word rule
        combinedWordRule = new ECombinedWordRule(pluginConfig.getPlugin(),
                DVTUtilsCommon.INSTANCE.isInSlnLikeMode(pluginConfig), style);
        // Registration is paired with removeListener in dispose and releaseDocument, so a scanner
        // that is neither disposed nor released stays listed in DVTHlUtils.
        DVTHlUtils.addListener(combinedWordRule);
        list.add(combinedWordRule);

        // EOpenRule and ECloseRule share the "highlight.openclose" token, so opening and closing
        // constructs get the same color.
        list.add(new EOpenRule(style.getToken("highlight.openclose")));
        list.add(new ECloseRule(style.getToken("highlight.openclose")));

        // folding zone marker
        list.add(new EFoldingZoneMarker(foldingLevel));

        // Rules list
        IRule[] resultArray = new IRule[list.size()];
        // toArray fills the presized array, so it holds exactly the rules in list order.
        list.toArray(resultArray);
        setRules(resultArray);
    }

    /**
     * Does nothing until setRules has run, when fRules is still null. Otherwise it passes the new
     * limit to every EFoldingZoneMarker in the rules; the constructor adds exactly one.
     */
    public void setFoldingMaxLines(int foldingLevel) {
        if (fRules != null) {
            for (IRule r : fRules) {
                if (r instanceof EFoldingZoneMarker) {
                    ((EFoldingZoneMarker) r).setMaxLines(foldingLevel);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // The listener is removed before super.dispose, while the rule object is still referenced
        // by this scanner.
        DVTHlUtils.removeListener(combinedWordRule);
        super.dispose();
    }


	@Override
	public void markLineStart(int lineNo) {
		IRule[] subrules = fRules;
		if(subrules == null)
		   return;
		for(IRule subrule : subrules) {
			if(subrule instanceof EFoldingZoneMarker) {
				((EFoldingZoneMarker)subrule).setMaxLines(lineNo);
			}
		}
	}


    @Override
    public void releaseDocument() {
        // Removes the same listener as dispose, so either call unhooks the rule from DVTHlUtils.
        DVTHlUtils.removeListener(combinedWordRule);
        super.releaseDocument();
    }

}
