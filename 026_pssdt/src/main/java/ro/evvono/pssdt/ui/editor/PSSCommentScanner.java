package ro.evvono.pssdt.ui.editor;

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
import ro.evvono.pssdt.ui.editor.rules.PSSCommentTaskRule;
import ro.evvono.pssdt.ui.editor.rules.PSSCommentUserFoldingRule;
import ro.evvono.pssdt.ui.editor.rules.PSSWhitespaceDetector;
import ro.evvono.pssdt.ui.editor.rules.PSSWordDetector;

public class PSSCommentScanner extends DVTBaseScanner {

	private CustomPragmaRule customPragmaRule;

	public PSSCommentScanner(PSSStyle pssTokenProvider,
			boolean hyperlinkTagEnable, int nofLinesManualFolding,
			boolean addInspectViewScanner, IProject project) {
		List<IRule> rules = new ArrayList<IRule>();

		// The inspect-view hyperlink rule is added only when requested, and then sits first in the
		// list, ahead of whitespace.
		if (addInspectViewScanner) {
			rules.add(new InspectViewHyperlinkRule(pssTokenProvider.getToken("highlight.comment_hyperlink"), hyperlinkTagEnable));
		}

		rules.add(new WhitespaceRule(new PSSWhitespaceDetector()));

		rules.add(new CommentHtmlHyperlinkRule(pssTokenProvider.getToken("highlight.comment_hyperlink"), hyperlinkTagEnable));

		rules.add(new PSSCommentTaskRule(pssTokenProvider.getToken("highlight.comment_task"), hyperlinkTagEnable));

		// Stored so dispose can pass the same instance to CustomPragmaUtils.removeListener.
		customPragmaRule = new CustomPragmaRule(pssTokenProvider.getToken("highlight.comment_pragma"), project);
		rules.add(customPragmaRule);

		rules.add(new JavadocTagsRule(pssTokenProvider.getToken("highlight.javadoc_tags"), hyperlinkTagEnable));

		rules.add(new CommentPragmaRule(pssTokenProvider.getToken("highlight.comment_pragma"), hyperlinkTagEnable));

		// With hyperlinkTagEnable false the folding rule gets 0 lines instead of
		// nofLinesManualFolding, so (false, 5) passes 0.
		rules.add(new PSSCommentUserFoldingRule(pssTokenProvider.getToken("highlight.comment_task"),
				hyperlinkTagEnable ? nofLinesManualFolding : 0));

		// The catch-all word rule sits last in the list, after every more specific comment rule.
		rules.add(new WordRule(new PSSWordDetector(), pssTokenProvider.getToken("highlight.comment")));

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

	/**
	 * The argument is a line count passed unchanged to every PSSCommentUserFoldingRule. Unlike the
	 * constructor, it is not gated by hyperlinkTagEnable.
	 */
	public void setNofLinesManualFolding(int manualFoldingEnabled) {
		if (fRules != null) {
			for (IRule irule : fRules) {
				if (irule instanceof PSSCommentUserFoldingRule) {
					((PSSCommentUserFoldingRule)irule).setNofLinesFolding(manualFoldingEnabled);
				}
			}
		}
	}

	public void dispose() {
		CustomPragmaUtils.removeListener(customPragmaRule);

		super.dispose();
	}

}
