/*
 * Reports elements of the configured kinds that lack a comment, or lack an inline or above comment
 * when those are mandatory. It also reports elements whose comment does not fully match a
 * configured pattern. runCheck builds the matcher, then runs one CITElementsVisitor per element
 * kind, and each visitor calls back into visitCITElement for the elements it finds. For extern
 * functions the implementation's comment also counts, so a comment on either side satisfies each
 * requirement. The checks run in a fixed order and return at the first hit, so each visited
 * element gets at most one hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * SVTB.25.4.0
 */

@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.25.4.0")
@CheckName(value = "SVTB.25.4.0")
@CheckLabel(labels = {RuleLabel.COMMENT})
@CheckTitle(value = "Element comment")
@CheckDescription(value = "All <elementKind>s  must have a comment, optionally <mandatoryInline>, <mandatoryAbove>.\n" +
        "\n" +
        "Examples with default values (elementKind='class'):\n" +
        "// Utility class\n" +
        "class utility_class; // allowed\n" +
        "\t...\n" +
        "endclass\n\n" +
        "class no_comment_class; // not allowed\n" +
        "\t...\n" +
        "endclass")

public class Check_SVTB_25_4_0 extends AbstractCommentCheck implements ICITElementsVisitorImpl {

    public Check_SVTB_25_4_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // validateParameters checks that every entry belongs to validElementKinds, and each entry
    // drives a separate visitor pass in runCheck.
    @CheckParameter(name = "elementKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "class", description = "Comma separated list of package, module, class, interface, struct, union, enum, typedef, clocking, modport, covergroup, function, task. " +
            "typedef enum is enum, similar for struct, union.")
    private HashSet<String> elementKinds;

    @CheckParameter(name = "checkTypedefs", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "If type aliases (typedefs) to elementKind should follow the elementKind comment pattern. Applicable only for targets " +
            "class, interface, modport.")
    private boolean checkTypedefs;

    @CheckParameter(name = "skipIfTypedefTo", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "", description = "Relevant when checking typedefs. Comma " +
            "separated list of enum, struct, union, class, interface, modport." )
    private HashSet<String> skipIfTypedefTo;

    @CheckParameter(name = "mandatoryInline", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "If a comment must be on the line above.")
    private boolean mandatoryInline;
    @CheckParameter(name = "mandatoryAbove", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "")
    private boolean mandatoryAbove;

    @CheckParameter(name = "skipElementsDeclaredInsideMacrosWithPrefixes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "", description = "Comma " +
            "separated list of macro prefixes, for example uvm_.")
    private HashSet<String> macroPrefixesToSkip;

    // An empty pattern turns off the pattern step: no matcher is created and visitCITElement
    // returns before matching.
    @CheckParameter(name = "commentPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.REGEX, defaultValue = "", description = "Define the pattern of the comment.")
    private Pattern commentPattern;

    // Created once per run and rebound with reset for each comment, so one instance is reused
    // across all visited elements.
    private Matcher commentMatcher;

    private Set<String> validElementKinds = new HashSet<>(Arrays.asList("package", "class", "module", "interface",
            "struct", "union", "enum", "typedef", "clocking", "modport", "covergroup", "function", "task"));

    @Override
    public void validateParameters() {
        super.validateParameters();

        // A single config error covers the whole set, and its message prints every configured
        // kind, valid or not.
        if (!validElementKinds.containsAll(elementKinds)) {
            addConfigError("Invalid value: " + elementKinds + " for 'elementKind'!", true);
        }
    }

    @Override
    public void runCheck() {
        // init matcher
        if (!commentPattern.pattern().isEmpty()) {
            // Bound to an empty input at first; visitCITElement resets it onto each real comment.
            commentMatcher = commentPattern.matcher("");
        }

        // if the list of element kinds to report on is defined
        if (elementKinds != null && !elementKinds.isEmpty()) {
            // for each element kind to check
            for (String elementKind : elementKinds) {
                // visit the current CIT elements
                new CITElementsVisitor(project, this, elementKind, checkTypedefs, false, skipIfTypedefTo, macroPrefixesToSkip, false, null).run();
            }
        }
    }

    @Override
    public void visitCITElement(RfNamedElement element, String elementKind, boolean isTypedef) {
        checkTimeout();

        if (element == null) {
            return;
        }

        String declComment = element.getRawComment();
        String implComment = null;
        CommentBlock implComBlock = null;

        // Only extern functions pull in the implementation's comment. For any other element
        // implComment and implComBlock stay null, so only the declaration is judged.
        if (element instanceof RfFunction && element.isExtern()) {
            RfDefElement implementation = element.getImplementation();

            if (implementation != null) {
                implComment = implementation.getRawDefComment();
                implComBlock = implementation.getCommentBlock();
            }
        }

        // if both declaration and implementation have no comments report hit
        if ((declComment == null || declComment.isEmpty()) && (implComment == null || implComment.isEmpty())) {
            addHit(element, elementKind.substring(0, 1).toUpperCase() + elementKind.substring(1) + "doesn't have a comment!");
            return;
        }

        CommentBlock declComBlock = element.getCommentBlock();

        // no comment blocks to inspect
        if (declComBlock == null && implComBlock == null) {
            return;
        }

        String decInlineComment = null;
        String impInlineComment = null;

        // get the inline comment of the declaration
        if (declComBlock != null) {
            decInlineComment = declComBlock.getRawInlineComment();
        }
        // same for implementation
        if (implComBlock != null) {
            impInlineComment = implComBlock.getRawInlineComment();
        }

        // The inline and above requirements are independent. With both enabled, a missing inline
        // comment is reported first and hides a missing above comment on the same element.
        if (mandatoryInline) {
            if ((decInlineComment == null || decInlineComment.isEmpty()) && (impInlineComment == null || impInlineComment.isEmpty())) {
                addHit(element, elementKind.substring(0, 1).toUpperCase() + elementKind.substring(1) + "doesn't have a comment inline!");
                return;
            }
        }

        String decAboveComment = null;
        String impAboveComment = null;

        // get the comment above to check if there are any above comments
        if (declComBlock != null) {
            decAboveComment = declComBlock.getRawAboveComment();
        }
        // same for implementation
        if (implComBlock != null) {
            impAboveComment = implComBlock.getRawAboveComment();
        }

        if (mandatoryAbove) {
            if ((decAboveComment == null || decAboveComment.isEmpty()) && (impAboveComment == null || impAboveComment.isEmpty())) {
                addHit(element, elementKind.substring(0, 1).toUpperCase() + elementKind.substring(1) + "doesn't have a comment above!");
                return;
            }
        }

        if (commentMatcher == null) return;

        boolean matched = false;

        if (declComment != null) {
            // matches requires the whole raw comment to fit the pattern, not just a substring of
            // it.
            commentMatcher.reset(declComment);
            if (commentMatcher.matches()) {
                matched = true;
            }
        }

        // The implementation comment is tried only when the declaration did not match, and a match
        // on either side is enough.
        if (!matched && implComment != null) {
            commentMatcher.reset(implComment);
            if (commentMatcher.matches()) {
                matched = true;
            }
        }

        if (!matched) {
            addHit(element, "The comment of "+ elementKind +"does not match the specified pattern!");
        }
    }
}
