/*
 * Reports class member declarations that lack a comment, lack a required inline or above comment,
 * or whose comment text doesn't match commentPattern. runCheck first prepares reusable matchers
 * for the comment pattern and the name skip patterns. It then walks every non-XVM class with a
 * ClassMembersIterator filtered by member kind and by macro and class prefixes. Each member from a
 * waived or missing file is dropped, and the rest are expanded into declarations through
 * collectDeclarations. Each declaration is then checked in a fixed order and gets at most one hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Checks if all object/class fields/methods have comments.
 */
@CheckVersion("3.1.4")
@CheckID("SVTB.25.6.6.0")
@CheckName("SVTB.25.6.6.0")
@CheckDescription("All <memberKinds> class members must have a comment, optionally <mandatoryInline>, <mandatoryAbove>.\n" +
        "\n" +
        "Examples:\n" +
        "class a;\n" +
        "\tint field_a; // not allowed\n" +
        "\n" +
        "\tfunction void foo(); // not allowed\n" +
        "\tendfunction\n" +
        "endclass\n" +
        "\n" +
        "class b;\n" +
        "\t// Field field_b doc\n" +
        "\tint field_b; // allowed\n" +
        "\n" +
        "\t// Function bar doc\n" +
        "\tfunction void bar(); // allowed\n" +
        "\tendfunction\n" +
        "endclass\n" +
        "\n" +
        "Check supports pre-waiving.")
@CheckTitle("Class members comment")
@CheckLabel(labels = {RuleLabel.COMMENT, RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.FIELD})
public class Check_SVTB_25_6_6_0 extends AbstractCommentCheck {
    
    // Passed to both ClassMembersIterator and collectDeclarations. The default covers field,
    // function, task, constraint, event and covergroup, but no constructor or extern
    // implementation kinds.
    @CheckParameter(
            name = "memberKinds",
            type = CheckParameterType.CSL_STRING,
            defaultValue = "field, function, task, constraint, event, covergroup",
            description = "Comma separated list of field, constructor, constructor_extern_implementation, function, function_extern_implementation, " +
                    "task, task_extern_implementation, constraint, constraint_extern_implementation, event, covergroup. " +
                    "For external member kinds, to enforce this rule on the prototype, use constructor/function/task/constraint. To enforce this rule on the " +
                    "implementation, use constructor_extern_implementation/function_extern_implementation/task_extern_implementation/constraint_extern_implementation.",
            required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> memberKinds; /// Member kinds

    // Checked before mandatoryAbove and the pattern. A missing inline comment ends the checks for
    // that declaration.
    @CheckParameter(
            name="mandatoryInline",
            type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description = "Boolean, if a comment must be on the same line.",
            required = CheckParameterRequired.OPTIONAL)
    private boolean mandatoryInline;

    // Tested only in the else branch of the inline test. When both flags are set and a declaration
    // has neither comment, only the inline hit is reported.
    @CheckParameter(
            name="mandatoryAbove",
            type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description = "Boolean, if a comment must be on the line above.",
            required = CheckParameterRequired.OPTIONAL)
    private boolean mandatoryAbove;

    // Handed to ClassMembersIterator together with the class prefixes; this class does no prefix
    // matching itself.
    @CheckParameter(
            name="skipMembersDeclaredInsideMacrosWithPrefixes",
            type = CheckParameterType.CSL_STRING,
            defaultValue = "",
            description = "Comma separated list of macro prefixes, for example uvm_.",
            required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> skipMacroPrefixes;

    @CheckParameter(
            name="skipMembersDeclaredInsideClassesWithPrefixes",
            type = CheckParameterType.CSL_STRING,
            defaultValue = "",
            description = "Comma separated list of class prefixes, for example uvm_pkg::uvm_.",
            required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> skipClassPrefixes;

    // An empty pattern disables the text check. Otherwise the whole raw comment must match, since
    // runCheck uses matches() and not find().
    @CheckParameter(
            name = "commentPattern",
            type = CheckParameterType.REGEX,
            defaultValue = "",
            description = "Define the pattern of the comment.",
            required = CheckParameterRequired.OPTIONAL)
    private Pattern commentPattern;

    // Matched against each declaration's own name, not the qualified member name, and the whole
    // name must match. For example, 'm_.*' skips 'm_cnt', while 'cnt' skips only 'cnt'.
    @CheckParameter(
            name = "skipNamePatterns",
            type = CheckParameterType.CSL_REGEX,
            defaultValue = "",
            description = "Comma separated list of element name patterns to be skipped.",
            required = CheckParameterRequired.OPTIONAL)
    private HashSet<Pattern> skipNamePatterns;

    public Check_SVTB_25_6_6_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // A single matcher is created once and reset for each comment, so it is reused across all
        // classes.
        Matcher ioMatcher = null;
        // Checking the pattern if it is not trivial
        if (this.commentPattern.pattern().isEmpty() == false)
            ioMatcher = this.commentPattern.matcher("");

        // Collecting compiled patterns
        HashSet<Matcher> ioPatterns = new HashSet<>();
        // Empty entries are dropped. With the default empty list, ioPatterns stays empty and the
        // per-declaration name loop is skipped.
        for (Pattern ioPattern : this.skipNamePatterns) {
            if ((ioPattern.pattern() != null) && (ioPattern.pattern().isEmpty() == false))
                ioPatterns.add(ioPattern.matcher(""));
        }

            for (RfNamedElement rfClass : this.project.getAllNonXVMClasses()) {
                this.checkTimeout();
                if (rfClass == null)
                    continue;

                // Skip non-class elements
                if ((rfClass instanceof RfClass) == false)
                    continue;

                RfClass ioClass = (RfClass) rfClass;
                // Iterating over class members.
                ClassMembersIterator ioCmIter = new ClassMembersIterator(ioClass, this.memberKinds, true, this.skipMacroPrefixes, this.skipClassPrefixes);
                while (ioCmIter.hasNext()) {
                    RfNamedElement ioClassMember = ioCmIter.nextMember();
                    if (ioClassMember == null)
                        continue;

                    // Skip the members without a file or declared inside waived files.
                    if (ioClassMember.getFile() == null
                            || this.project.getProjectWaivers().isPathWaived(ioClassMember.getFile().getParserPath(), this)) {
                        continue;
                    }

                    // Qualified name used only in messages; for example, class 'pkt' and member
                    // 'len' give 'pkt.len'.
                    String ioMemberName = ioClass.getName() + "." + ioClassMember.getName();
                    // Each declaration of the member is checked separately and reported at its own
                    // file and start line.
                    List<RfDefElement> ioClassMemberDefs = this.collectDeclarations(ioClassMember, this.memberKinds);
                    if (ioClassMemberDefs.isEmpty())
                        continue;

                    for (RfDefElement ioElement : ioClassMemberDefs) {
                        boolean skip = false;
                        // The matchers are reset to the declaration's name each time, and the
                        // first full match stops the loop.
                        if (ioPatterns.isEmpty() == false) {
                            for (Matcher ioPattern : ioPatterns) {
                                if (ioPattern == null)
                                    continue;

                                ioPattern.reset(ioElement.getName());
                                if (ioPattern.matches() == true) {
                                    // The element name pattern matched one of the defined ones
                                    // Let's skip it.
                                    skip = true;
                                    break;
                                }
                            }
                        }
                        
                        if(skip)
                            continue;

                        // Do not apply to fields of inline covergroups
                        if (ioElement instanceof RfFieldDef) {
                            RfFieldDef ioFieldDef =(RfFieldDef)ioElement;
                            if (ioFieldDef.getParentDef() instanceof RfCovergroupDef)
                                continue;
                        }

                        // kind holds the declaration's raw comment text, which is also the text
                        // commentPattern is matched against later.
                        String kind = ioElement.getRawDefComment();
                        if ((kind == null) || (kind.isEmpty())) {
                            this.addHit(ioElement.getParserPath(), ioElement.getStartLine(), "Class member '" + ioMemberName + "' doesn't have a comment!", ioElement.getReparseInfo());
                            continue;
                        }

                        // A declaration with comment text but no comment block passes without the
                        // inline, above or pattern checks.
                        CommentBlock ioCommentBlock = ioElement.getCommentBlock();
                        if (ioCommentBlock == null)
                            continue;
                        // Checking for inline comment if the 'mandatoryInline' is true
                        String ioInlineComment = ioCommentBlock.getRawInlineComment();
                        if (this.mandatoryInline && (ioInlineComment == null || ioInlineComment.isEmpty())) {
                            this.addHit(ioElement.getParserPath(),ioElement.getStartLine(),
                                    "Class member '" + ioMemberName + "' doesn't have a comment inline!", ioElement.getReparseInfo());
                            // Checking for above comment if the 'mandatoryAbove' is true
                        } else {
                            // Reached when inline isn't required or is present. For example, with
                            // mandatoryAbove true, a member commented only inline is reported
                            // here.
                            String ioAboveComment = ioCommentBlock.getRawAboveComment();
                            if (this.mandatoryAbove && (ioAboveComment == null || ioAboveComment.isEmpty())) {
                                this.addHit(ioElement.getParserPath(), ioElement.getStartLine(),
                                        "Class member '" + ioMemberName + "' doesn't have a comment above!", ioElement.getReparseInfo());
                                // Null used when 'commentPattern' is trivial
                            } else {
                                if (ioMatcher == null)
                                    continue;
                                // Report comments that don't match 'commentPattern'.
                                ioMatcher.reset(kind);
                                // The pattern runs only after the inline and above rules pass, so
                                // a declaration that misses a required placement never gets a
                                // pattern hit as well.
                                if (ioMatcher.matches() == false)
                                    this.addHit(ioElement.getParserPath(), ioElement.getStartLine(),
                                            "The comment of class member '" + ioMemberName + "' does not match the specified pattern!", ioElement.getReparseInfo());
                            }
                        }
                    }
                }
            }
    }
}
