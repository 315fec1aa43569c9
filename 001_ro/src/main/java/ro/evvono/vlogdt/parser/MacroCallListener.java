package ro.evvono.vlogdt.parser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Represents a listener for macro calls that can filter specific macro calls. <br>
 * A macro call listener can keep the called macros in the order in which they are called. By default, no macro call is kept.
 * They will be kept only for macros specified in the lists from lintTrackMacrosByNames and
 * lintTrackMacrosByDeprecatedComments.
 *
 */
public class MacroCallListener {

    /** If this scope is included when getting trackMacrosByNames, then this contains the name of macros that will be grouped into all others */
    public static final String SCOPE_ALL = "all";

    /** If this scope is included when getting trackMacrosByNames, then this contains the name of macros that will be grouped into constructor scope */
    public static final String SCOPE_CONSTRUCTOR = "constructor";

    /** If this scope is included when getting trackMacrosByNames, then this contains the name of macros that will be grouped into class scope */
    public static final String SCOPE_CLASS = "class";

    /** If this scope is included when getting trackMacrosByNames, then this contains the name of macros that will be grouped into task scope */
    public static final String SCOPE_TASK = "task";

    /** If this scope is included when getting trackMacrosByNames, then this contains the name of macros that will be grouped into function scope */
    public static final String SCOPE_FUNCTION = "function";

    /** If this scope is included when getting trackMacrosByNames, then this contains the name of macros that will be grouped into assert_else scope */
    public static final String SCOPE_ASSERT_ELSE = "assert_else";

    /** The macro should not be tracked. */
    public static final int LINT_TAG_DO_NOT_TRACK = 0;
    /** The macro must be tracked based on its name. */
    public static final int LINT_TAG_TRACKED_BY_NAME = 1;
    /** The macro must be tracked based on comments that may have been attached to it. */
    public static final int LINT_TAG_TRACKED_BY_DEPRECATED_COMMENT = 2;

    /**
     * The names of the macros that will be tracked
     */
    private Set<String> fTrackByMacroNames;
    /**
     * The comments that marks macros to be tracked (deprecated comments)
     */
    private Set<String> fTrackByDeprecatedComments;

    /**
     * The tracked macro calls, in the order in which they were notified
     */
    private Set<MacroCallItem> fStoredMacroCalls;

    /**
     * Both sets are kept as given, not copied, so additions through addTrackByMacroNames change
     * the caller's set. A null set turns off that kind of tracking.
     */
    public MacroCallListener(Set<String> pTrackByMacroNames, Set<String> pTrackByDeprecatedComments) {
        fTrackByMacroNames = pTrackByMacroNames;
        fTrackByDeprecatedComments = pTrackByDeprecatedComments;
    }

    /**
     * Add all macros from additionalMacroNames to the macros names tracked by this listener.
     *
     * @param additionalMacroNames The list of macro names to be added.
     */
    public void addTrackByMacroNames(List<String> additionalMacroNames) {
        // Does nothing when this listener was built without a name set, so tracking by name cannot
        // be switched on later.
        if (fTrackByMacroNames != null && additionalMacroNames != null) {
            fTrackByMacroNames.addAll(additionalMacroNames);
        }
    }

    /**
     * Add all macros from additionalMacroNames to the macros names tracked by this listener.
     *
     * @param additionalMacroNames The list of macro names to be added.
     */
    public void addTrackByMacroNames(Set<String> additionalMacroNames) {
        if (fTrackByMacroNames != null && additionalMacroNames != null) {
            fTrackByMacroNames.addAll(additionalMacroNames);
        }
    }

    /**
     * Returns a snapshot copy in notification order, or null if no call has been stored yet.
     */
    public ArrayList<MacroCallItem> getStoredMacroCalls() {
        if (fStoredMacroCalls == null) {
            return null;
        }
        return new ArrayList<MacroCallItem>(fStoredMacroCalls);
    }

    /**
     * Notifies the listener of a macro call. Based on the configuration set on this listener it evaluates if the macro call has to be
     * stored or not.
     *
     * @param macroInfo MacroInfo instance corresponding to the macro that is called
     * @param macroParameters String list containing each of the actual configured macro parameters
     * @param reparseInfo ReparseInfo instance
     * @param parserPath The path of the VLOG file that contains the call macro
     * @param lineInfo Line where the macro is being called
     */
    public void notifyMacroCall(VlogMacroInfo macroInfo, String[] macroParameters, ReparseInfo reparseInfo, ParserPath parserPath, LineInfo lineInfo) {
        if (macroInfo == null)
            return;
        int lintTrackByTag = shouldStoreMacroCall(macroInfo);
        if (lintTrackByTag == LINT_TAG_DO_NOT_TRACK)
            return;

        // The stored name gets a leading backtick, which is the same form the tracked names are
        // matched against in shouldStoreMacroCall.
        MacroCallItem item = new MacroCallItem("`" + macroInfo.getName(), macroParameters, parserPath, lineInfo, reparseInfo);
        item.fLintTrackedByTag = lintTrackByTag;
        if (fStoredMacroCalls == null) {
            // The set is linked so calls keep their notification order; a call equal to one
            // already stored is dropped, and the first one stays.
            fStoredMacroCalls = new LinkedHashSet<MacroCallItem>();
        }
        fStoredMacroCalls.add(item);
    }

    /**
     * Evaluates if a macro call has to be stored, given the configuration set on this listener
     *
     * @param macroInfo MacroInfo instance corresponding to the macro that is called
     * @return the LINT_TAG_* value telling why the macro call is tracked, or {@link #LINT_TAG_DO_NOT_TRACK} if it must not be stored
     */
    protected int shouldStoreMacroCall(VlogMacroInfo macroInfo) {
        // check configuration based on macro name
        if (fTrackByMacroNames != null && fTrackByMacroNames.contains("`" + macroInfo.getName())) {
            // Tracking by name wins over deprecated comments, so a macro matching both gets tagged
            // by name.
            return LINT_TAG_TRACKED_BY_NAME;
        }

        // if not stored by name, check if the macro comment contains any of the deprecated comments

        if (fTrackByDeprecatedComments == null) {
            return LINT_TAG_DO_NOT_TRACK;
        }
        CommentBlock macroComment = macroInfo.getCommentBlock();
        if (macroComment == null) {
            return LINT_TAG_DO_NOT_TRACK;
        }

        // The first configured comment found in the macro's comment block is enough; the set's
        // iteration order does not affect the result.
        for (String relevantComment : fTrackByDeprecatedComments) {
            if (macroComment.contains(relevantComment)) {
                return LINT_TAG_TRACKED_BY_DEPRECATED_COMMENT;
            }
        }

        // not found either by name or by deprecated comments
        return LINT_TAG_DO_NOT_TRACK;
    }

}
