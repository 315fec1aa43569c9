/*
 * Checks that functions and tasks carry comments on their declaration, their implementation, or
 * both, in one of two modes. In project mode, runCheck walks the project and checkFunction judges
 * each function at once against the commentPosition set. In per-file mode, checkFunction hands
 * each function to recordComments, which sorts it into a FunctionComments bucket for its file.
 * After the whole walk, reportTimeouts asks each bucket for its dominant position and flags the
 * functions that break it. The per-file map is state shared across the walk and is emptied by
 * unregisterCache.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * SVTB.25.14
 */

@CheckVersion(value = "20.1.32")
@CheckID(value = "SVTB.25.14")
@CheckName(value = "SVTB.25.14")
@CheckLabel(labels = {RuleLabel.COMMENT, RuleLabel.METHOD})
@CheckTitle(value = "Comment consistency for functions and tasks")
@CheckDescription(value = "This rule checks the consistency and position of comments for functions and tasks.\n" +
        "Comments consistency can be enforced for the entire project or per file.\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_25_14 extends OVMComplianceCheck {

    public Check_SVTB_25_14(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Parsed from a comma-separated string. validateParameters rejects entries other than both,
    // declaration or implementation. checkFunction tests the set with contains on those lowercase
    // words and follows the first branch that matches, so listing both declaration and
    // implementation takes precedence over both.
    @CheckParameter(name = "commentPosition",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.CSL_STRING,
            defaultValue = "both",
            description = "Comma separated list of: declaration, implementation, both. Specify where comments should be for the entire project.\n" +
                    "Use declaration and implementation to check that the comment is on at least one of the two.")
    private Set<String> commentPositions;

    // When true, checkFunction only records functions and commentPositions is never consulted.
    // Every hit about missing comments then comes from reportTimeouts after the walk.
    @CheckParameter(name = "consistencyPerFile",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description = "When true the comment consistency will be enforced on each file independently.")
    private boolean consistencyPerFile;

    // Per-file tallies, filled only in per-file mode. Each key is the one file that holds both the
    // declaration and the implementation, so a function split across two files never enters the
    // map.
    private Map<ParserPath, FunctionComments> functionComments = new HashMap<>();

    @Override
    public void validateParameters() {
        super.validateParameters();
        // The comparison ignores case, and each invalid entry adds its own config error.
        for (String position : commentPositions) {
            if (!position.equalsIgnoreCase("both") && !position.equalsIgnoreCase("declaration") && !position.equalsIgnoreCase("implementation")) {
                addConfigError("'" + position + "' is not a valid position for the comment block!", true);
            }
        }
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        if (rfProject == null) return;

        // Only non-predefined functions whose file is not waived reach checkFunction. The callback
        // returns true for every element, including waived ones.
        rfProject.accept(element -> {
            checkTimeout();

            if (element instanceof RfFunction && !((RfFunction) element).isPredefined()) {
                if (isWaived(element)) return true;

                RfFunction function = (RfFunction) element;
                checkFunction(function);
            }

            return true;
        });
        // Per-file hits depend on every function of a file having been recorded, so they are
        // raised after the walk and not inside it.
        if (consistencyPerFile) {
            reportTimeouts();
        }
    }

    public boolean isWaived(RfNamedElement element) {
        // An element with no file, or a file with no parser path, is treated as waived and so is
        // skipped rather than checked. Otherwise the project waivers decide by the file path.
        if (element == null || element.getFile() == null || element.getFile().getParserPath() == null) return true;
        return project.getProjectWaivers().isPathWaived(element.getFile().getParserPath(), this);
    }

    // For each file, the dominant position decides which functions are flagged and where. A
    // missing declaration comment is reported at the declaration start line, and a missing
    // implementation comment at the implementation start line. Functions that already match the
    // dominant position get no hit.
    private void reportTimeouts() {
        Set<Map.Entry<ParserPath, FunctionComments>> entries = functionComments.entrySet();
        for (Map.Entry<ParserPath, FunctionComments> entry : entries) {
            ParserPath parserPath = entry.getKey();
            FunctionComments functionComments = entry.getValue();

            // Example: a file with 1 fully commented, 3 declaration-only, 2 implementation-only
            // and 4 uncommented functions yields DECLARATION. The 4 uncommented and 2
            // implementation-only functions are then flagged at their declarations.
            CommentPosType dominantType = functionComments.getDominantPosition();
            // getDominantPosition never returns NONE, so the switch has no case for it.
            switch (dominantType) {
                case DECLARATION:
                    for (RfFunction function : functionComments.getNoComments()) {
                        int line = function.getDeclaration().getStartLine();
                        addHit(parserPath, line, "Declaration of '" + function.getName() + "' should have a comment because most functions in this file have comments on the declaration!", null);
                    }
                    for (RfFunction function : functionComments.getImplementationOnly()) {
                        int line = function.getDeclaration().getStartLine();
                        addHit(parserPath, line, "Declaration of '" + function.getName() + "' should have a comment because most functions in this file have comments on the declaration!", null);
                    }
                    break;
                case IMPLEMENTATION:
                    for (RfFunction function : functionComments.getNoComments()) {
                        int line = function.getImplementation().getStartLine();
                        addHit(parserPath, line, "Implementation of '" + function.getName() + "' should have a comment because most functions in this file have comments on the implementation!", null);
                    }
                    for (RfFunction function : functionComments.getDeclarationOnly()) {
                        int line = function.getImplementation().getStartLine();
                        addHit(parserPath, line, "Implementation of '" + function.getName() + "' should have a comment because most functions in this file have comments on the implementation!", null);
                    }
                    break;
                case BOTH:
                    // A function with no comment at all gets two hits here, one per position.
                    for (RfFunction function : functionComments.getNoComments()) {
                        int line = function.getDeclaration().getStartLine();
                        addHit(parserPath, line, "Declaration of '" + function.getName() + "' should have a comment because most functions in this file have comments both on the declaration and the implementation!", null);
                        line = function.getImplementation().getStartLine();
                        addHit(parserPath, line, "Implementation of '" + function.getName() + "' should have a comment because most functions in this file have comments both on the declaration and the implementation!", null);
                    }
                    for (RfFunction function : functionComments.getDeclarationOnly()) {
                        int line = function.getImplementation().getStartLine();
                        addHit(parserPath, line, "Implementation of '" + function.getName() + "' should have a comment because most functions in this file have comments both on the declaration and the implementation!", null);
                    }
                    for (RfFunction function : functionComments.getImplementationOnly()) {
                        int line = function.getDeclaration().getStartLine();
                        addHit(parserPath, line, "Declaration of '" + function.getName() + "' should have a comment because most functions in this file have comments both on the declaration and the implementation!", null);
                    }
                    break;
            }
        }
    }

    // A comment counts if either the above part or the inline part of the block is non-empty. An
    // element with no comment block counts as uncommented.
    private boolean hasComment(RfDefElement element) {
        if (element.getCommentBlock() == null) return false;
        CommentBlock commentBlock = element.getCommentBlock();
        return !commentBlock.getAboveComment().isEmpty() || !commentBlock.getInlineComment().isEmpty();
    }

    // Any function that lacks a declaration or an implementation is skipped in both modes. So is
    // one where either element carries reparse info.
    private void checkFunction(RfFunction function) {
        checkTimeout();

        if (function == null) return;

        RfDefElement declaration = function.getDeclaration();
        RfDefElement implementation = function.getImplementation();

        if (declaration == null || declaration.getReparseInfo() != null) {
            return;
        }

        if (implementation == null || implementation.getReparseInfo() != null) {
            return;
        }

        boolean hasComment1 = hasComment(declaration);
        boolean hasComment2 = hasComment(implementation);

        // In this mode the function is only sorted into a bucket here, and its hits are decided
        // later by reportTimeouts.
        if (consistencyPerFile) {
            recordComments(function, declaration, implementation, hasComment1, hasComment2);
            return;
        }

        // declaration and implementation together: a comment is needed on at least one of the two
        if (commentPositions.contains("declaration") && commentPositions.contains("implementation")) {
            if (!hasComment1 && !hasComment2) {
                // if declaration and implementation are the same element report a single hit, otherwise one hit for each
                if (declaration.equals(implementation)) {
                    addHit(declaration.getParserPath(), declaration.getStartLine(), "Declaration and implementation of '" + function.getName() + "' should have a comment!", null);
                } else {
                    addHit(declaration.getParserPath(), declaration.getStartLine(), "Declaration of '" + function.getName() + "' should have a comment!", null);
                    addHit(implementation.getParserPath(), implementation.getStartLine(), "Implementation of '" + function.getName() + "' should have a comment!", null);
                }
            }
        }
        // if the project requires comment on only one position
        else if (commentPositions.contains("declaration")) {
            // Reached only when implementation is not also listed, so a comment on the
            // implementation alone does not satisfy this rule.
            if (!hasComment1) {
                addHit(declaration.getParserPath(), declaration.getStartLine(), "Declaration of '" + function.getName() + "' should have a comment!", null);
            }
        } else if (commentPositions.contains("implementation")) {
            if (!hasComment2) {
                addHit(implementation.getParserPath(), implementation.getStartLine(), "Implementation of '" + function.getName() + "' should have a comment!", null);
            }
        }
        // both the declaration and the implementation need a comment
        else if (commentPositions.contains("both")) {
            // One combined hit replaces two only when the shared element is uncommented. When the
            // shared element is commented, both flags are true and the else branch adds nothing.
            if (declaration.equals(implementation) && !hasComment1 && !hasComment2) {
                addHit(declaration.getParserPath(), declaration.getStartLine(), "Declaration and implementation of '" + function.getName() + "' should have a comment!", null);
            } else {
                if (!hasComment1) {
                    addHit(declaration.getParserPath(), declaration.getStartLine(), "Declaration of '" + function.getName() + "' should have a comment!", null);
                }
                if (!hasComment2) {
                    addHit(implementation.getParserPath(), implementation.getStartLine(), "Implementation of '" + function.getName() + "' should have a comment!", null);
                }
            }
        }
    }

    // A function whose declaration and implementation sit in different files cannot count toward
    // one file's consistency. It gets a hit at each location instead and stays out of the tallies.
    // Otherwise the two comment flags choose exactly one of the file's four buckets.
    private void recordComments(RfFunction function, RfDefElement declaration, RfDefElement implementation, boolean hasCommentDeclaration, boolean hasCommentImplementation) {
        if (!declaration.getParserPath().equals(implementation.getParserPath())) {
            addHit(declaration.getParserPath(), declaration.getStartLine(), "Declaration and implementation of '" + function.getName() + "' are not in the same file!", null);
            addHit(implementation.getParserPath(), implementation.getStartLine(), "Declaration and implementation of '" + function.getName() + "' are not in the same file!", null);
        } else {
            ParserPath parserPath = declaration.getParserPath();

            // The file's bucket is created the first time one of its functions is recorded.
            if (functionComments.get(parserPath) == null) {
                functionComments.put(parserPath, new FunctionComments());
            }
            FunctionComments funCom = functionComments.get(parserPath);
            if (hasCommentDeclaration && hasCommentImplementation) {
                funCom.addBothCommented(function);
            } else if (hasCommentDeclaration) {
                funCom.addDeclarationOnly(function);
            } else if (hasCommentImplementation) {
                funCom.addImplementationOnly(function);
            } else {
                funCom.addNoComment(function);
            }
        }
    }

    @Override
    public void unregisterCache() {
        super.unregisterCache();
        functionComments.clear();
    }

    enum CommentPosType {
        NONE,
        DECLARATION,
        IMPLEMENTATION,
        BOTH
    }

    // Sorts one file's functions into four disjoint lists by where they are commented. The getters
    // return the live lists, which reportTimeouts only reads.
    static class FunctionComments {
        private List<RfFunction> bothCommented = new LinkedList<>();
        private List<RfFunction> declarationOnly = new LinkedList<>();
        private List<RfFunction> implementationOnly = new LinkedList<>();
        private List<RfFunction> noComments = new LinkedList<>();

        public FunctionComments() {
        }

        public void addNoComment(RfFunction function) {
            noComments.add(function);
        }

        public List<RfFunction> getNoComments() {
            return noComments;
        }

        public void addImplementationOnly(RfFunction function) {
            implementationOnly.add(function);
        }

        public List<RfFunction> getImplementationOnly() {
            return implementationOnly;
        }

        public void addDeclarationOnly(RfFunction function) {
            declarationOnly.add(function);
        }

        public List<RfFunction> getDeclarationOnly() {
            return declarationOnly;
        }

        public void addBothCommented(RfFunction function) {
            bothCommented.add(function);
        }

        public List<RfFunction> getBothCommented() {
            return bothCommented;
        }

        /**
         * Picks the largest of the three commented buckets, and uncommented functions are never
         * counted. Only a strictly larger size replaces the leader, so ties go to the earlier
         * candidate in the order both, declaration, implementation. A file whose functions are all
         * uncommented compares 0, 0 and 0 and therefore yields BOTH.
         */
        public CommentPosType getDominantPosition() {
            int biggestIndex = 0;
            int max = bothCommented.size();

            int size = declarationOnly.size();
            if (size > max) {
                max = size;
                biggestIndex = 1;
            }
            size = implementationOnly.size();
            if (size > max) {
                max = size;
                biggestIndex = 2;
            }

            switch (biggestIndex) {
                case 0:
                    return CommentPosType.BOTH;
                case 1:
                    return CommentPosType.DECLARATION;
                case 2:
                    return CommentPosType.IMPLEMENTATION;
            }
            return CommentPosType.DECLARATION;
        }
    }
}
