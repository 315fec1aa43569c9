package ro.evvono.vhdldt.ui.editor;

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
import ro.evvono.vhdldt.ui.editor.rules.VhdlCommentTaskRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlCommentUserFoldingRule;
import ro.evvono.vhdldt.ui.editor.rules.VhdlWhitespaceDetector;
import ro.evvono.vhdldt.ui.editor.rules.VhdlWordDetector;

public class VhdlCommentScanner extends DVTBaseScanner {

	private CustomPragmaRule pragmaRule;

	public VhdlCommentScanner(final VhdlStyle vhdlStyle, boolean isTippsAllowed, final int maxLines, boolean isInspectView, IProject project) {

		List<IRule> rules = new ArrayList<IRule>();

		if (isInspectView) {
			// Added ahead of every other rule, so inspect view links are checked first.
			rules.add(new InspectViewHyperlinkRule(
					vhdlStyle.getToken("highlight.comment_hyperlink"),
					isTippsAllowed));
		}
		rules.add(new WhitespaceRule(new VhdlWhitespaceDetector()));
		rules.add(new CommentHtmlHyperlinkRule(vhdlStyle
				.getToken("highlight.comment_hyperlink"), isTippsAllowed));
		rules.add(new VhdlCommentTaskRule(vhdlStyle.getToken("highlight.comment_task"), isTippsAllowed));

		pragmaRule = new CustomPragmaRule(vhdlStyle.getToken("highlight.comment_pragma"), project);
		rules.add(pragmaRule);

		rules.add(new JavadocTagsRule(vhdlStyle.getToken("highlight.javadoc_tags"), isTippsAllowed));
		rules.add(new CommentPragmaRule(vhdlStyle.getToken("highlight.comment_pragma"), isTippsAllowed));
		
		// The limit is 0 when tips are not allowed, so isTippsAllowed false with maxLines 500
		// gives the folding rule a limit of 0.
		rules.add(new VhdlCommentUserFoldingRule(vhdlStyle.getToken("highlight.comment_task"), isTippsAllowed ? maxLines : 0));
		rules.add(new WordRule(new VhdlWordDetector(), vhdlStyle.getToken("highlight.comment")));

		IRule[] listRules = new IRule[rules.size()];
		rules.toArray(listRules);

		setRules(listRules);
	}

    @Override
    public void setPosition(int position) {
        // fRules may be null, in which case the position is ignored.
        if (fRules != null) {
            for (IRule rule : fRules) {
                // The position argument becomes the user folding rule's maximum line count.
                if (rule instanceof VhdlCommentUserFoldingRule) {
                    ((VhdlCommentUserFoldingRule) rule).setMaxLines(position);
                }
            }
        }
    }

    @Override
    public void releaseDocument() {
    	// The listener is removed before the base class releases the document.
    	CustomPragmaUtils.removeListener(pragmaRule);
    	super.releaseDocument();
    }
}
