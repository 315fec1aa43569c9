package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.utils.parser.Comment;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Checks that the comments of the configured element kinds use one of the configured comment styles.
 * <p>
 * Type elements are visited through {@link CITElementsVisitor}, class members through {@link ClassMembersIterator}.
 */
@CheckVersion("18.1.30")
@CheckID("SVTB.25.4.1")
@CheckName("SVTB.25.4.1")
@CheckDescription("Always use <commentStyle> style for <elementKind>s.\n" +
        "\n" +
        "Examples with default values (commentStyle='//' and elementKind='class'):\n" +
        "// Utility class\n" +
        "class utility_class; // allowed\n" +
        "\t...\n" +
        "endclass\n" +
        "\n" +
        "class no_comment_class; // not allowed\n" +
        "\t...\n" +
        "endclass")
@CheckTitle("Element comment style")
@CheckLabel(labels = RuleLabel.COMMENT)
public class Check_SVTB_25_4_1 extends AbstractCommentCheck implements ICITElementsVisitorImpl {

    /**
     * Filled from the comma-separated 'elementKind' parameter, which defaults to 'class'.
     * validateParameters rejects entries outside supportedKinds, and runCheck routes each entry to
     * either the member path or the type path.
     */
    @CheckParameter(
            name = "elementKind",
            type = CheckParameterType.CSL_STRING,
            defaultValue = "class",
            description = "Comma separated list of package, module, class, interface, struct, union, enum, typedef, clocking, modport, " +
                    "covergroup, enum item," +
                    "field, constructor, constructor_extern_implementation, function, function_extern_implementation, " +
                    "task, task_extern_implementation, constraint, constraint_extern_implementation, event, covergroup." +
                    "Typedef enum is enum, similar for struct, union.",
            required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> elementKinds; /// Element kinds

    @CheckParameter(
            name="commentStyle",
            type = CheckParameterType.CSL_STRING,
            defaultValue = "//",
            description = "Comma separated list of comment styles. One or many of '//', '/*', '/**'.",
            required = CheckParameterRequired.OPTIONAL)
    private Set<String> commentStyles;

    /**
     * Kinds that runCheck sends to checkMemberComments. The set is shared by all instances and
     * filled once by the static block.
     */
    private static Set<String> memberKinds = new HashSet<>();
    /**
     * Kinds that runCheck sends to checkTypeElements. It includes 'covergroup' and 'enum item', so
     * those are checked as type elements and never as class members.
     */
    private static Set<String> typeKinds = new HashSet<>();
    /**
     * Every value validateParameters accepts. It holds exactly the ten member kinds plus the
     * twelve type kinds, so each accepted kind lands in one of runCheck's two groups.
     */
    private Set<String> supportedKinds = new HashSet<>(Arrays.asList("package",
            "class",
            "module",
            "interface",
            "struct",
            "union",
            "enum",
            "typedef",
            "clocking",
            "modport",
            "covergroup",
            "field",
            "enum item",
            "constructor",
            "constructor_extern_implementation",
            "function",
            "function_extern_implementation",
            "task",
            "task_extern_implementation",
            "constraint",
            "constraint_extern_implementation",
            "event"));
    
    static {
        memberKinds.add("field");
        memberKinds.add("constructor");
        memberKinds.add("constructor_extern_implementation");
        memberKinds.add("function");
        memberKinds.add("function_extern_implementation");
        memberKinds.add("task");
        memberKinds.add("task_extern_implementation");
        memberKinds.add("constraint");
        memberKinds.add("constraint_extern_implementation");
        memberKinds.add("event");
        
        typeKinds.add("package");
        typeKinds.add("module");
        typeKinds.add("class");
        typeKinds.add("interface");
        typeKinds.add("struct");
        typeKinds.add("union");
        typeKinds.add("enum");
        typeKinds.add("typedef");
        typeKinds.add("clocking");
        typeKinds.add("modport");
        typeKinds.add("covergroup");
        typeKinds.add("enum item");
    }

    public Check_SVTB_25_4_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }


    @Override
    public void validateParameters() {
        super.validateParameters();
        // A single unknown entry fails the whole parameter, and the message prints the full set
        // rather than only the bad entry. For example, 'class, foo' is reported as one invalid
        // value.
        if ((!this.supportedKinds.containsAll(this.elementKinds))) {
            this.addConfigError("Invalid value: " + this.elementKinds + " for 'elementKind'!", true);
            return;
        }
    }

    @Override
    public void runCheck() {

            // A missing or empty kind list means there is nothing to check, so the run reports no
            // hits.
            if ((this.elementKinds == null) || (this.elementKinds.isEmpty()))
                return;

            HashSet<String> kinds2Check = new HashSet<>();
            HashSet<String> kinds2Class = new HashSet<>();
            
            // Each kind goes into at most one group, with member kinds tested first. A kind in
            // neither static set is dropped without a message.
            for (String elementKind : this.elementKinds) {
                if (memberKinds.contains(elementKind))
                    kinds2Check.add(elementKind);
                else if (typeKinds.contains(elementKind))
                    kinds2Class.add(elementKind);
            }

            // Type elements are visited before class members, and either path is skipped when no
            // requested kind belongs to it.
            if (!kinds2Class.isEmpty()){
                checkTypeElements(kinds2Class);
            }
            if (!kinds2Check.isEmpty()){
                checkMemberComments(kinds2Check);
            }
        
    }
    
    /**
     * Runs one CITElementsVisitor per requested type kind. The visitor picks the elements of that
     * kind and reports each of them through visitCITElement.
     */
    private void checkTypeElements(HashSet<String> kinds) {
        // The same empty set is passed for both the included and the skipped names
        HashSet<String> emptyNames = new HashSet<>();

            for (String elementKind : kinds) {
                // Each kind gets its own visitor run. The visitor calls visitCITElement back with
                // that kind, which is used in the hit messages. The same empty set serves as both
                // name filters, so no element is filtered out by name.
                new CITElementsVisitor(this.project, this, elementKind, false, false, emptyNames, emptyNames, false, null).run();
            }
    }

    /// Checks class members (local fields, methods, event's etc).
    private void checkMemberComments(HashSet<String> kinds) {
            // checkTimeout is called once per class, before any of that class's members are
            // examined.
            for (RfNamedElement rfClass : this.project.getAllNonXVMClasses()) {
                this.checkTimeout();
                if (rfClass == null)
                    continue;

                // Skip non-class elements
                if ((rfClass instanceof RfClass) == false)
                    continue;

                RfClass ioClass = (RfClass) rfClass;
                // Iterating over class members.
                ClassMembersIterator ioCmIter = new ClassMembersIterator(ioClass, kinds, true);
                while (ioCmIter.hasNext()) {
                    RfNamedElement ioClassMember = ioCmIter.nextMember();
                    if (ioClassMember == null)
                        continue;

                    // Qualified name used only in hit messages; for example, class 'pkt' and
                    // member 'len' give 'pkt.len'.
                    String ioMemberName = ioClass.getName() + "." + ioClassMember.getName();
                    
                    // One member can yield several declarations. Each declaration is checked and
                    // reported at its own start line, so one member may collect several hits.
                    List<RfDefElement> ioClassMemberDefs = this.collectDeclarations(ioClassMember, kinds);
                    if (ioClassMemberDefs.isEmpty())
                        continue;

                    for (RfDefElement ioElement : ioClassMemberDefs) {
                        // Despite its name, kind holds the declaration's raw comment text. A null
                        // or empty comment is a missing-comment hit, and no style check follows.
                        String kind = ioElement.getRawDefComment();
                        if ((kind == null) || (kind.isEmpty())) {
                            this.addHit(ioElement.getParserPath(), ioElement.getStartLine(), "Class member '" + ioMemberName + "' doesn't have a comment!", ioElement.getReparseInfo());
                            continue;
                        }

                        // Without a comment block the styles can't be read, so a declaration that
                        // has some comment passes.
                        CommentBlock ioCommentBlock = ioElement.getCommentBlock();
                        if (ioCommentBlock == null)
                            continue;

                        String ioAC = ioCommentBlock.getRawAboveComment();
                        // The above comment is checked first. A disallowed above style reports
                        // once and skips the inline check, so each declaration gets at most one
                        // style hit.
                        if ((ioAC != null) && (ioAC.isEmpty() == false)) {
                            String kind1 = this.commentStyleName(ioCommentBlock.getAboveCommentStyle());
                            if (!this.commentStyles.contains(kind1)) {
                                this.addHit(ioElement.getParserPath(), ioElement.getStartLine(), "Above comment style '" + kind1 + "' used for comment of class member '" + ioMemberName + "'!", ioElement.getReparseInfo());
                                continue;

                            }
                        }

                        ioAC = ioCommentBlock.getRawInlineComment();
                        if ((ioAC != null) && (ioAC.isEmpty() == false)) {
                            String kind1 = this.commentStyleName(ioCommentBlock.getInlineCommentStyle());
                            if (!this.commentStyles.contains(kind1)) {
                                this.addHit(ioElement.getParserPath(), ioElement.getStartLine(), "Inline comment style '" + kind1 + "' used for comment of class member '" + ioMemberName + "'!", ioElement.getReparseInfo());
                            }
                        }
                    }
                }
            }
    }

    /**
     * Callback from CITElementsVisitor for each element of one type kind. elementKind is the kind
     * that visitor run was created with, and it is used only to build messages.
     */
    @Override
    public void visitCITElement(RfNamedElement rfNamedElement, String elementKind, boolean flag) {
        this.checkTimeout();
        if (rfNamedElement == null)
            return;

        String ioComment = rfNamedElement.getRawComment();
        if ((ioComment == null) || (ioComment.isEmpty())) {
            // The first letter of the kind is upper-cased for the message, so 'class' becomes
            // 'Class'.
            this.addHit(rfNamedElement, elementKind.substring(0,1).toUpperCase() + elementKind.substring(1) + "doesn't have a comment!");
            return;
        }

        CommentBlock ioCommentBlock = rfNamedElement.getCommentBlock();
        if (ioCommentBlock == null)
            return;

        String ioAC = ioCommentBlock.getRawAboveComment();
        // Same order as checkMemberComments: the above style is checked first, and any hit ends
        // the method, so each element gets at most one hit.
        if ((ioAC != null) && (ioAC.isEmpty() == false)) {
            String commentStyle = this.commentStyleName(ioCommentBlock.getAboveCommentStyle());
            if (!this.commentStyles.contains(commentStyle)) {
                this.addHit(rfNamedElement, "Above comment style '" + commentStyle + "' used for comment of " + elementKind.trim() + "!");
                return;
            }
        }

        ioAC = ioCommentBlock.getRawInlineComment();
        if ((ioAC != null) && (ioAC.isEmpty() == false)) {
            String commentStyle = this.commentStyleName(ioCommentBlock.getInlineCommentStyle());
            if (!this.commentStyles.contains(commentStyle)) {
                this.addHit(rfNamedElement, "Inline comment style '" + commentStyle + "' used for comment of " + elementKind.trim() + "!");
                return;
            }
        }
    }

    /**
     * Maps the parser's three comment styles to the strings used in commentStyles. Any other style
     * value gives the empty string.
     */
    public String commentStyleName(Comment.CommentStyle style) {
        switch (style) {
            case SL_KIND:
                return "//";

            case ML_KIND:
                return "/*";

            case ML2_KIND:
                return "/**";
        }

        return "";
    }
}
