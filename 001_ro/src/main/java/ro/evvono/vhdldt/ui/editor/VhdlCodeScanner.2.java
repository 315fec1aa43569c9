/*
 * Builds the syntax-highlighting rules for VHDL code. Rules are passed to setRules in the order
 * they are added: whitespace, attributes, keywords, preprocessor lines, folding zone markers and
 * numbers. The keyword rule is registered with DVTHlUtils when the scanner is built and removed
 * again in releaseDocument, so each scanner should be released when its document closes.
 * markLineStart later changes the line limit on the folding and keyword rules.
 */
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

public class VhdlCodeScanner extends DVTBaseScanner {

	/**
	 * Kept in a field so releaseDocument can remove the same object that was registered.
	 */
	private VhdlKeyWordRule keyWordRule;

	public VhdlCodeScanner(final VhdlStyle vhdlStyle, int maxLines) {

		List<IRule> rules = new ArrayList<IRule>();
		
		rules.add(new WhitespaceRule(new VhdlWhitespaceDetector()));
		rules.add(new VhdlAttributesRule(PrefConst.getAttributes(), vhdlStyle
				.getToken("highlight.attributes")));
				

		keyWordRule = new VhdlKeyWordRule(PrefConst.getKeywords(),
				PrefConst.getKeywordOptions(), vhdlStyle, maxLines);
		// Registered as a highlight listener; this is matched by the removal in releaseDocument.
		DVTHlUtils.addListener(keyWordRule);
		
		rules.add(keyWordRule);
						
		rules.add(new VhdlPreprocessRule(vhdlStyle.getToken("highlight.preproc")));		

        rules.add(new VhdlFoldingZoneMarker(maxLines));

		rules.add(new VhdlNumericRule(vhdlStyle.getToken("highlight.number")));

		
		IRule[] listRules = new IRule[rules.size()];
		rules.toArray(listRules);

		// The list is copied into an array because setRules takes an array.
		setRules(listRules);
	}
	
	@Override
	public void releaseDocument(){
		DVTHlUtils.removeListener(keyWordRule);
		super.releaseDocument();
	}
	
	@Override
	public void markLineStart(int maxLines) {
		// currentRules may still be null, in which case the new limit is ignored.
		if (currentRules != null){
			for (IRule rule : currentRules) {
				if (rule instanceof VhdlFoldingZoneMarker) {
					((VhdlFoldingZoneMarker) rule).setMaxLines(maxLines);
				}
				// The same maxLines value becomes the keyword rule's folding line limit.
				if (rule instanceof VhdlKeyWordRule) {
					((VhdlKeyWordRule) rule).setFoldingLineLimit(maxLines);
				}
				
			}
		}
	}

}
