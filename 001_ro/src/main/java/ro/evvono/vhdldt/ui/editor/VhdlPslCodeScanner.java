/*
 * Builds a token scanner for PSL partitions by calling the VHDL code scanner's constructor and
 * then installing its own list of rules. The list mixes PSL comment and literal rules with the
 * VHDL attribute, keyword, preprocessor, folding and numeric rules. Each rule gets its token from
 * the style through a highlight key. The folding line limit goes to the parent constructor and
 * also to the keyword and folding rules.
 */
package ro.evvono.vhdldt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;

import ro.evvono.vhdldt.ui.editor.rules.PslLiteralRule;
import ro.evvono.vhdldt.ui.editor.rules.PslMlCommentRule;
import ro.evvono.vhdldt.ui.editor.rules.PslSlCommentRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlAttributesRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlFoldingZoneMarker;
import ro.evvono.vhdldt.ui.editor.rules.VhdlKeyWordRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlNumericRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlPreprocessRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlWhitespaceDetector;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * This scanner splits psl code partitions into different lexical tokens in order to highlight them properly.
 */
public class VhdlPslCodeScanner extends VhdlCodeScanner {

  public VhdlPslCodeScanner(VhdlStyle style, int foldingLineLimit) {
    super(style, foldingLineLimit);

    List<IRule> rules = new ArrayList<IRule>();

    rules.add(new WhitespaceRule(new VhdlWhitespaceDetector()));
    rules.add(new PslSlCommentRule(style.getToken("highlight.comment")));
    rules.add(new PslMlCommentRule(style.getToken("highlight.comment")));
    rules.add(new PslLiteralRule(style.getToken("highlight.string")));
    rules.add(new VhdlAttributesRule(PrefConst.getAttributes(), style.getToken("highlight.attributes")));
    // The keyword rule gets both the VHDL and the PSL keyword sets, so VHDL keywords are still
    // highlighted inside PSL code.
    rules.add(new VhdlKeyWordRule(PrefConst.getKeywords(), PrefConst.getPslKeywords(), style, foldingLineLimit));
    rules.add(new VhdlPreprocessRule(style.getToken("highlight.preproc")));
    rules.add(new VhdlFoldingZoneMarker(foldingLineLimit));
    rules.add(new VhdlNumericRule(style.getToken("highlight.number")));

    // The list is copied into an array sized to its count, because setRules takes an array and is
    // called only after every rule has been added.
    IRule[] result = new IRule[rules.size()];
    rules.toArray(result);
    setRules(result);
  }

}
