package ro.evvono.vlogdt.ui.editor;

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
import ro.evvono.vlogdt.ui.editor.rules.VlogCommentTaskRule;
import ro.evvono.vlogdt.ui.editor.rules.VlogCommentUserFoldingRule;
import ro.evvono.vlogdt.ui.editor.rules.VlogWhitespaceDetector;
import ro.evvono.vlogdt.ui.editor.rules.VlogWordDetector;

/**
 * The Vlog comment partition scanner
 * 
 */
public class VlogCommentScanner extends DVTBaseScanner {
	
	/** The custom pragma rule of the comment scanner. */
	private CustomPragmaRule pragmaRule;
	
	/**
	 * Constructor. 
	 * 
	 * Create and add to the list of the rules the needed rules
	 * 
	 * @param style
	 * @param clickable
	 * @param position
	 * @param enableOsd
	 * @param project
	 */
	public VlogCommentScanner(VlogStyle style, boolean clickable, int position, boolean enableOsd, IProject project) {

		// create the array with the rules
		List<IRule> rules = new ArrayList<IRule>();

		// 1 add a hyperlink rule to watch for inspect expressions
		if (enableOsd)
			rules.add(new InspectViewHyperlinkRule(style
					.getToken("highlight.comment_hyperlink"), clickable));

		// 2 add a rule to detect white spaces
		rules.add(new WhitespaceRule(new VlogWhitespaceDetector()));

		// 3 add a rule to detect html hyperlinks
		rules.add(new CommentHtmlHyperlinkRule(style
				.getToken("highlight.comment_hyperlink"), clickable));

		// 4 add the "task" rule
		rules.add(new VlogCommentTaskRule(style.getToken("highlight.comment_task"), style.getToken("highlight.comment_pragma"), clickable));

		// 5 add the custom pragma rule
		pragmaRule = new CustomPragmaRule(style.getToken("highlight.comment_pragma"), project);
		rules.add(pragmaRule);
		
		// 6 add the javadoc tags rule
		rules.add(new JavadocTagsRule(style.getToken("highlight.javadoc_tags"), clickable));

		// 7 add the pragma detection rule
		rules.add(new CommentPragmaRule(style.getToken("highlight.comment_pragma"),
				clickable));
		
		// 8 add custom user folding rule
		rules.add(new VlogCommentUserFoldingRule(
				style.getToken("highlight.comment_task"), clickable ? position : 0));

		// 9 add the default rule
		rules.add(new WordRule(new VlogWordDetector(), style
				.getToken("highlight.comment")));

		// create the array
		IRule[] result = new IRule[rules.size()];
		// As in the code scanner, order decides precedence; the plain comment word rule is last as
		// the fallback.
		rules.toArray(result);
		setRules(result);
	}
	
	/* (non-Javadoc)
     * @see ro.evvono.dvt.ui.editor.DVTBaseScanner#setPosition(int)
     */
    @Override
    public void setPosition(int position) {
        // Only the user folding rule is position aware in this scanner.
        if(fRules != null) {
            for(IRule nextRule : fRules) {
                if (nextRule instanceof VlogCommentUserFoldingRule) {
                	((VlogCommentUserFoldingRule)nextRule).setMaxLines(position);
                }
            }
        }
    }

	/**
	 * @see ro.evvono.dvt.ui.editor.DVTBaseScanner#releaseDocument()
	 */
    @Override
    public void releaseDocument() {
    	// detach from listening to Custom pragmas
    	CustomPragmaUtils.removeListener(pragmaRule);
    	
		super.releaseDocument();
	}
}
