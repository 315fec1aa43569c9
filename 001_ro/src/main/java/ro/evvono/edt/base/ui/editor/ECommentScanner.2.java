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
 * <p>
 * <b>Purpose :</b>
 * </p>
 * Rule based sub-scanner which handles the regions from an Specman code that are commented. Also
 * highlights specially formatted comments (ex. //#<color>[b[fi]]...) as well as task related
 * structures.
 */
public class ECommentScanner extends DVTBaseScanner {

    private CustomPragmaRule pragmaRule; //the rule instance, needed then for removing the listener

	/**
	 * Constructor which sets the scanner's rules set.
	 *
	 * @param style :associated style set.
	 * @param isCurrentPageLinked :if you want the comments to have links, use <code>true</code>
	 * @param foldingLevel :folding level for the block commented comments
	 * @param isCodeInspectable :if you want the hyperlinks working
	 * @param currentProject :project used by the custom pragma rule
	 */
	public ECommentScanner(IEStyle style, boolean isCurrentPageLinked, int foldingLevel, boolean isCodeInspectable, IProject currentProject) {

		List<IRule> rules= new ArrayList<IRule>();

		// The inspect-link rule is added first so it claims its text before the generic HTML
		// hyperlink rule can.
		if (isCodeInspectable) {
			// Inspect comment links
			rules.add(new InspectViewHyperlinkRule(style.getToken("highlight.comment_hyperlink"), isCurrentPageLinked));
		}
		// Add white space
		rules.add(new WhitespaceRule(new EWhitespaceDetector()));
		// Add hyperlinks
		rules.add(new CommentHtmlHyperlinkRule(style.getToken("highlight.comment_hyperlink"), isCurrentPageLinked));
		// Add task comments support
		rules.add(new ECommentTaskRule(style.getToken("highlight.comment_task"), style.getToken("highlight.comment_pragma"), isCurrentPageLinked));
		// add custom pragma
        pragmaRule = new CustomPragmaRule(style.getToken("highlight.comment_pragma"), currentProject);
        // The instance is kept so releaseDocument can remove the same listener it registered.
        rules.add(pragmaRule);
		// Add the javadoc
		rules.add(new JavadocTagsRule(style.getToken("highlight.javadoc_tags"), isCurrentPageLinked));
		// Add the internal style tags;
		rules.add(new CommentPragmaRule(style.getToken("highlight.comment_pragma"), isCurrentPageLinked));
		// Add comment foldings
		rules.add(new ECommentUserFoldingRule(style.getToken("highlight.comment_task"), isCurrentPageLinked ? foldingLevel : 0));
		// Add token highlighting
		rules.add(new WordRule(new EWordDetector(), style.getToken("highlight.comment")));

		IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

	/**
	 * The position goes only to the user folding rule; the scanner's own position is not changed
	 * here.
	 */
	@Override
	public void setPosition(int position) {
		IRule[] subrules = fRules;
		if(subrules == null)
			return;
		for(IRule subrule : subrules) {
			if(subrule instanceof ECommentUserFoldingRule) {
				((ECommentUserFoldingRule)subrule).setPosition(position);
			}
		}
	}

    @Override
    public void releaseDocument() {
        CustomPragmaUtils.removeListener(pragmaRule);
        super.releaseDocument();
    }

}
