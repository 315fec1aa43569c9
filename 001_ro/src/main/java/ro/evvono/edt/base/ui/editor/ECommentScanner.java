package ro.evvono.edt.base.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.rules.CommentHtmlHyperlinkRule;
import ro.evvono.dvt.ui.editor.rules.CommentPragmaRule;
import ro.evvono.dvt.ui.editor.rules.CustomPragmaRule;
import ro.evvono.dvt.ui.editor.rules.InspectViewHyperlinkRule;
import ro.evvono.dvt.ui.editor.rules.JavadocTagsRule;
import ro.evvono.edt.base.ui.editor.rules.ECommentTaskRule;
import ro.evvono.edt.base.ui.editor.rules.ECommentUserFoldingRule;
import ro.evvono.edt.base.ui.editor.rules.EWhitespaceDetector;
import ro.evvono.edt.base.ui.editor.rules.EWordDetector;

/**
 * Comment scanner; takes care and coloring comments in the source code.
 */
public class ECommentScanner extends DVTBaseScanner {
    /**
     * Held only so that dispose and releaseDocument can remove this exact object from
     * CustomPragmaUtils.
     */
    private CustomPragmaRule pragmaRule;

    public ECommentScanner(IEStyle style, boolean wikiEnabled, int foldingLevel, boolean toBeInspected, IProject project) {
        List<IRule> rules = new ArrayList<IRule>();

        // The inspect-view hyperlink rule exists only when toBeInspected is true, and then it
        // heads the list before the whitespace rule.
        if (toBeInspected) {
            rules.add(new InspectViewHyperlinkRule(style.getToken("highlight.comment_hyperlink"), wikiEnabled));
        }
        rules.add(new WhitespaceRule(new EWhitespaceDetector()));
        rules.add(new CommentHtmlHyperlinkRule(style.getToken("highlight.comment_hyperlink"), wikiEnabled));
        rules.add(new ECommentTaskRule(style.getToken("highlight.comment_task"), style.getToken("highlight.comment_pragma"), wikiEnabled));
        pragmaRule = new CustomPragmaRule(style.getToken("highlight.comment_pragma"), project);
        rules.add(pragmaRule);
        rules.add(new JavadocTagsRule(style.getToken("highlight.javadoc_tags"), wikiEnabled));
        rules.add(new CommentPragmaRule(style.getToken("highlight.comment_pragma"), wikiEnabled));
        // When wiki is disabled, the folding rule is built with a limit of 0 instead of
        // foldingLevel.
        rules.add(new ECommentUserFoldingRule(style.getToken("highlight.comment_task"), wikiEnabled ? foldingLevel : 0));
        // This rule comes last, so words that no earlier rule colors get the plain comment token.
        rules.add(new WordRule(new EWordDetector(), style.getToken("highlight.comment")));

        IRule[] resultArray = new IRule[rules.size()];
        rules.toArray(resultArray);
        setRules(resultArray);
    }

    /**
     * Does nothing while fRules is null. Otherwise it updates every ECommentUserFoldingRule; the
     * constructor adds exactly one.
     */
    public void setCommentFoldingMaxLines(int foldingLevel) {
        if (fRules != null) {
            for (IRule r : fRules) {
                if (r instanceof ECommentUserFoldingRule) {
                    ((ECommentUserFoldingRule) r).setMaxLines(foldingLevel);
                }
            }
        }
    }

    @Override
    public void dispose() {
        CustomPragmaUtils.removeListener(pragmaRule);
        super.dispose();
    }


	@Override
	public void setPosition(int position) {
		IRule[] subrules = fRules;
		if(subrules == null)
			return;
		for(IRule subrule : subrules) {
			if(subrule instanceof ECommentUserFoldingRule) {
				((ECommentUserFoldingRule)subrule).setMaxLines(position);
			}
		}
	}


    @Override
    public void releaseDocument() {
        CustomPragmaUtils.removeListener(pragmaRule);
        super.releaseDocument();
    }

}
