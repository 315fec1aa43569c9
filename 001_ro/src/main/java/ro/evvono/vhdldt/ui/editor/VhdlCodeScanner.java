package ro.evvono.vhdldt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.vhdldt.ui.editor.rules.VhdlAttributesRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlFoldingZoneMarker;
import ro.evvono.vhdldt.ui.editor.rules.VhdlKeyWordRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlNumericRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlPreprocessRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlWhitespaceDetector;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Scanner for VHDL code. Defines and manages the rules used to color various
 * elements of the document.
 */
public class VhdlCodeScanner extends DVTBaseScanner {

	/** Keyword rule */
	private VhdlKeyWordRule keyWordRule;

	/**
	 * Creates a VHDLCodeScanner using the provided VHDLStyle and working mode.
	 * 
	 * @param style
	 *            VHDLStyle to be created with.
	 * @param mode
	 *            Working mode.
	 */
	public VhdlCodeScanner(VhdlStyle style, int mode) {
		// Rule order matters: the rule-based scanner tries rules in list order and the first match
		// wins, so whitespace and attributes are tried before keywords, and numbers last.
		List<IRule> rules = new ArrayList<IRule>();

		rules.add(new WhitespaceRule(new VhdlWhitespaceDetector()));
		rules.add(new VhdlAttributesRule(PrefConst.getAttributes(), style.getToken("highlight.attributes"))); //$NON-NLS-1$

		// Kept in a field so dispose() can remove the same instance from the DVTHlUtils listeners.
		keyWordRule = new VhdlKeyWordRule(PrefConst.getKeywords(), PrefConst.getTypes(), style, mode);
		DVTHlUtils.addListener(keyWordRule);

		rules.add(keyWordRule);
		rules.add(new VhdlPreprocessRule(style.getToken("highlight.preproc"))); //$NON-NLS-1$
		rules.add(new VhdlFoldingZoneMarker(mode));
		rules.add(new VhdlNumericRule(style.getToken("highlight.number"))); //$NON-NLS-1$

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

	/**
	 * Changes the rules mode.
	 * 
	 * @param mode
	 *            The mode.
	 */
	@Override
	public void setPosition(int mode) {
		// setPosition can run before setRules has filled fRules; in that case there is nothing to
		// update.
		if (fRules == null) {
			return;
		}
		// Only the folding marker and keyword rule depend on mode; other rules are left as they
		// are.
		for (IRule r : fRules) {
			if (r instanceof VhdlFoldingZoneMarker) {
				((VhdlFoldingZoneMarker) r).setMode(mode);
			}
			if (r instanceof VhdlKeyWordRule) {
				((VhdlKeyWordRule) r).setFoldingLineLimit(mode);
			}
		}
	}

	/**
	 * The listener is removed before super.dispose() so the keyword rule is not left registered
	 * with DVTHlUtils.
	 */
	@Override
	public void dispose() {
		// deregister the keyword rule
		DVTHlUtils.removeListener(keyWordRule);
		super.dispose();
	}

}
