/*
 * Offers keyword completions in the editor. computeCompletionProposals delegates to
 * buildProposals, which picks a keyword list from the plugin preferences according to the
 * manager's context type. It reads the identifier prefix left of the caret with getWordPrefix and
 * turns each matching keyword into a CompletionProposal that replaces that prefix. The result is
 * sorted with the manager's displayOrder comparator. The manager's scope, context type and config
 * are read on every call, and the other interface methods return null, so this processor gives no
 * context information and has no auto-activation characters.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.ui.preferences.PrefConst;

/**
 * content assist processor which produces proposals for all keywords that are available
 */
public class EKeywordContentAssistProcessor implements IContentAssistProcessor {

    /**
     * the content assist processor manager
     */
    private EContentAssistProcessorManager manager;

    /**
     * these Strings should not have a space character after them in the content assist proposal
     */
    private static final Set<String> noSpaceKeywords = new HashSet<String>(Arrays.asList("continue", "break", "empty"));


    /**
     * @param manager EContentAssistProcessorManager
     */
    public EKeywordContentAssistProcessor(EContentAssistProcessorManager manager) {
        this.manager = manager;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offs) {
        try {
            List<ICompletionProposal> completions = buildProposals(viewer, offs);
            // A null list means the prefix before the caret was empty; it is passed on as null
            // rather than as an empty array.
            if (completions == null)
                return null;
            ICompletionProposal[] result = new ICompletionProposal[completions.size()];
            completions.toArray(result);

            // The HashSet used in buildProposals has no defined iteration order, so this sort is
            // what fixes the order in which proposals are shown.
            Arrays.sort(result, EContentAssistProcessorManager.displayOrder);
            return result;
        } catch (Exception e) {
            // Any failure, whether in the preference lookup or in document access, is logged and
            // reported as no proposals.
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offs) {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    @Override
    public String getErrorMessage() {
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }


    /**
     * @param viewer
     * @param offs
     * @return a {@link List} of {@link CompletionProposal}
     */
    private List<ICompletionProposal> buildProposals(ITextViewer viewer, int offs) {
        List<ICompletionProposal> list = new ArrayList<ICompletionProposal>(); // the result

        // Without a scope no keywords are offered; an empty list, not null, is returned, so the
        // caller ends with an empty array.
        if (manager.getScope() == null)
            return list;

        String[] keywords = null;
        boolean slnLikeMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(manager.getConfig());
        AbstractUIPlugin plugin = manager.getConfig().getPlugin();

        // The context type chooses the keyword category; any other context type leaves keywords
        // null and yields an empty list below.
        if (manager.getContextType().equals("ro.evvono.edt.templates.contextType.statement")) {

            keywords = PrefConst.getKeywordsForCategory(plugin, "Statements");
        } else if (manager.getContextType().equals("ro.evvono.edt.templates.contextType.struct_member")) {

            keywords = PrefConst.getKeywordsForCategory(plugin, "Struct Members");
        } else if (manager.getContextType().equals("ro.evvono.edt.templates.contextType.action")) {

            if (slnLikeMode == false) {

                keywords = PrefConst.getKeywordsForCategory(plugin, "Actions");
            } else {

                // In sln-like mode the action keywords are the actions preference string followed
                // directly by the scenario construction directives preference string, and the
                // joined text is split on ';'.
                String keywordString = plugin.getPreferenceStore().getString("e.language.keywords.actions");
                keywordString += plugin.getPreferenceStore().getString("sln.language.keywords.scenario_construction_directives");
                keywords = keywordString.split(";");
            }
        }

        if (keywords == null)
            return list;

        String prefix = getWordPrefix(viewer.getDocument(), offs);

        // An empty prefix returns null rather than an empty list, so nothing is proposed when the
        // caret is not right after an identifier character, for example after a space.
        if (prefix == null || prefix.length() == 0)
            return null;

        // Copying into a set drops duplicate keywords, so a keyword listed twice in the
        // preferences yields one proposal.
        Set<String> sortedKeywords = new HashSet<String>();
        for (String s : keywords)
            sortedKeywords.add(s);

        for (String key : sortedKeywords) {

            // A keyword is kept only if it starts with the prefix and is longer than it: with
            // prefix "br", "break" is proposed, but with prefix "break" that keyword is skipped
            // because it already matches exactly.
            String keywordToUse = key;

            // only add proposal if it starts with the current prefix

            if (prefix.length() != 0 && !(key.startsWith(prefix) && !key.equals(prefix))) {

                // just skip this keyword
                continue;
            }

            // Keywords outside noSpaceKeywords get a trailing space so typing can go on after
            // them; "continue", "break" and "empty" are inserted bare.
            if (!noSpaceKeywords.contains(key)) {
                keywordToUse = key + ' ';
            }

            // The proposal replaces the typed prefix and puts the caret after the inserted text:
            // at offset 10 with prefix "wh", a keyword "while" becomes "while " replacing offsets
            // 8 to 10, and the caret ends at 8 + 6 = 14.
            list.add(new CompletionProposal(keywordToUse, offs - prefix.length(), prefix.length(), keywordToUse.length(), DVTImages.imageCache.get(DVTImages.KEYWORD_OBJ),
                    keywordToUse, null, "Keyword"));
        }

        return list;
    }


    /**
     * computes prefix
     * @param document
     * @param offs
     * @return the identifier characters before offs
     */
    private String getWordPrefix(IDocument document, int offs) {
        try {
            // Scans left from the character before offs until it meets a character that cannot be
            // part of a Java identifier; the run between that character and offs is the prefix.
            // For the text "x = fo" with offs at its end, the scan stops at the space and returns
            // "fo".
            for (int start = offs - 1; start >= 0; start--) {
                if (Character.isJavaIdentifierPart(document.getChar(start)) == false) {
                    return document.get(start + 1, offs - start - 1);
                }
            }
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        // Reached when the scan hits offset 0 without meeting a non-identifier character, which
        // includes offs 0, or after a BadLocationException; the empty string makes buildProposals
        // return null.
        return "";
    }

}
