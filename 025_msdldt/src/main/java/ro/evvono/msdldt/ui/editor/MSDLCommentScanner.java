package ro.evvono.msdldt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.custompragma.CustomPragmaUtils;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.rules.CommentHtmlHyperlinkRule;
import ro.evvono.dvt.ui.editor.rules.CommentPragmaRule;
import ro.evvono.dvt.ui.editor.rules.CustomPragmaRule;
import ro.evvono.dvt.ui.editor.rules.InspectViewHyperlinkRule;
import ro.evvono.dvt.ui.editor.rules.JavadocTagsRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLCommentTaskRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLCommentUserFoldingRule;
import ro.evvono.msdldt.ui.editor.rules.MSDLWhitespaceDetector;
import ro.evvono.msdldt.ui.editor.rules.MSDLWordDetector;

/**
 * Implements a msdl comment scanner.
 */
public class MSDLCommentScanner extends DVTBaseScanner {

    /**
     * Held only so dispose can pass this exact instance to CustomPragmaUtils.removeListener.
     */
    private CustomPragmaRule    customPragmaRule;

    public MSDLCommentScanner(MSDLStyle style, boolean enable, int nofLinesFolding, boolean addInspectViewScanner,
            IProject project) {
        List<IRule> rules = new ArrayList();

        // When requested, the inspect-view hyperlink rule goes first, so it is tried before every
        // other comment rule.
        if (addInspectViewScanner) {
            rules.add(new InspectViewHyperlinkRule(
                    style.getToken("highlight.comment_hyperlink"), enable));
        }

        rules.add(new WhitespaceRule(new MSDLWhitespaceDetector()));
        rules.add(new CommentHtmlHyperlinkRule(
                style.getToken("highlight.comment_hyperlink"), enable));
        rules.add(new MSDLCommentTaskRule(
                style.getToken("highlight.comment_task"), enable));

        customPragmaRule = new CustomPragmaRule(
                style.getToken("highlight.comment_pragma"), project);
        rules.add(customPragmaRule);

        rules.add(new JavadocTagsRule(
                style.getToken("highlight.javadoc_tags"), enable));
        rules.add(new CommentPragmaRule(
                style.getToken("highlight.comment_pragma"), enable));
        // With enable false the count becomes 0 whatever was passed, e.g. nofLinesFolding 5 gives
        // 0; a later setNofLinesManualFolding call still replaces it.
        rules.add(
                new MSDLCommentUserFoldingRule(
                        style.getToken("highlight.comment_task"),
                        enable == false ? 0 : nofLinesFolding)
                );

        // Add rule for words.
        IToken keyword= style.getToken("highlight.comment");
        // Added last so that a word matched by none of the rules above still gets the plain
        // comment token.
        rules.add(new WordRule(new MSDLWordDetector(), keyword));

        IRule[] result= new IRule[rules.size()];
        rules.toArray(result);
        setRules(result);
    }

        /**
         * The argument is forwarded as a line count to each MSDLCommentUserFoldingRule among the
         * installed rules; nothing happens before rules are set.
         */
        public void setNofLinesManualFolding(int manualFoldingEnabled) {
                if(fRules != null)
                        for(IRule rule : fRules) {
                                if(rule instanceof MSDLCommentUserFoldingRule) {
                                        ((MSDLCommentUserFoldingRule)rule).setNofLinesFolding(manualFoldingEnabled);
                                }
                        }

        }

    @Override
    public void dispose() {
        CustomPragmaUtils.removeListener(customPragmaRule);
        super.dispose();
    }
}
