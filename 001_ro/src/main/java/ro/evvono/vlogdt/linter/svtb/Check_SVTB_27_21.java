/*
 * Reports every begin/end block that has no label by walking all definition elements of the
 * project model with a visitor. runCheck passes a LocalBeginLabelDefVisitor to the RfProject.
 * visit drops file definitions, implicit fields, function prototypes, elements with reparse info
 * and waived paths, then asks isLabelMissing. That test applies the statementTypes filter first,
 * then the generate-block or action-block rule, each switched on by blockTypes. A traversal
 * exception is logged and reported to the project, not rethrown.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * <pre>
 * 27.21. All begin labels must have a name.
 * Examples:
 *
 * 	if (a != b) begin : my_block // allowed
 * 	end
 *
 * 	if (a == b) begin // not allowed
 * 	end
 * </pre>
 */

@CheckVersion("20.1.30")
@CheckID("SVTB.27.21")
@CheckName("SVTB.27.21")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.BEGIN_END})
@CheckTitle("Begin label")
@CheckDescription("All begin labels must have a name.\n" + "\n" + "Examples:\n" + "\n" + "if (a != b) begin : my_block // allowed\n" + "end\n" + "if (a == b) begin // not allowed\n" + "end\n" + "\n" + "Check supports pre-waiving.")
public class Check_SVTB_27_21 extends OVMComplianceCheck {

    // Only the exact strings generate_block and action_block are ever looked up here, through
    // isGenerateBlockChecked and isActionBlockChecked, so any other entry has no effect.
    @CheckParameter(defaultValue = "generate_block, action_block", description = "Comma separated list of block types on which the check will be applied: action_block, generate_block.", name = "blockTypes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    public HashSet<String> blockTypes;

    // An empty set disables the statement filter. Otherwise only the entries if, for and case are
    // consulted, and a block passes when it matches at least one of them.
    @CheckParameter(defaultValue = "", description = "Comma separated list of: if, for, case. If empty, all begin end block types are checked.", name = "statementTypes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    public Set<String> statementTypes;

    public Check_SVTB_27_21(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // preVisit returns true for every element and postVisit does nothing, so every decision is
    // made in visit.
    private class LocalBeginLabelDefVisitor implements IRfDefElementVisitor {

        @Override
        public boolean preVisit(RfDefElement elem) throws Exception {
            return true;
        }

        @Override
        public void visit(RfDefElement elem) throws Exception {
            if (elem instanceof RfFileDef) {
                // skip file definitions
                return;
            }

            if ((elem instanceof RfFieldDef) && (((RfFieldDef) elem).isImplicit())) {
                // skip implicit fields
                return;
            }

            if ((elem instanceof RfFunctionDef) && (((RfFunctionDef) elem).isPrototype())) {
                // skip function prototypes
                return;
            }

            if (elem.getReparseInfo() != null) {
                // skip elements with reparse info
                return;
            }
            // Reached only by elements that passed the cheap kind filters above, so skipped
            // elements do not cost a timeout check.
            checkTimeout();

            ParserPath path = elem.getParserPath();

            // The outer check instance is passed as the waiver key, so a waived path suppresses
            // the hit before the label test runs.
            if (project.getProjectWaivers().isPathWaived(path, Check_SVTB_27_21.this)) {
                return;
            }

            // The hit is anchored at the element's parser path and its start line.
            if (isLabelMissing(elem)) {
                addHit(path, elem.getStartLine(), "Begin label name is missing for this block!", null);
            }
        }

        @Override
        public void postVisit(RfDefElement elem) throws Exception {
        }

        /**
         * Returns true only when the statement filter passes and one of two cases holds. The first
         * is a generate block def with an implicit name and begin/end while generate_block is
         * enabled. The second is an action block def that is anonymous and has begin/end while
         * action_block is enabled. For example, with default parameters an anonymous action block
         * with begin/end passes the empty filter and is reported.
         */
        private boolean isLabelMissing(RfDefElement elem) {
            if (!matchesStatementTypes(elem)) {
                return false;
            }
            // Generate blocks are tested with hasImplicitName, whereas action blocks are tested
            // with isAnonymous.
            if ((elem instanceof RfGenerateBlockDef) && (elem.getNamedElement() instanceof RfGenerateBlock)) {
                RfGenerateBlock generateBlock = (RfGenerateBlock) elem.getNamedElement();
                if (generateBlock.hasImplicitName()) {
                    if (generateBlock.hasBeginEnd()) {
                        if (isGenerateBlockChecked()) { // parametrized
                            return true;
                        }
                    }
                }
                // A generate block def that fails any test stops here and is never tried against
                // the action-block rule.
                return false;
            }
            if ((elem instanceof RfActionBlockDef) && (elem.getNamedElement() instanceof RfActionBlock)) {
                RfActionBlock actionBlock = (RfActionBlock) elem.getNamedElement();
                if (actionBlock.hasBeginEnd()) {
                    if (actionBlock.isAnonymous()) {
                        if (isActionBlockChecked()) { // parametrized
                            return true;
                        }
                    }
                }
                return false;
            }
            // Every other element kind never produces a hit.
            return false;
        }

        private boolean matchesStatementTypes(RfDefElement elem) {
            if (statementTypes.isEmpty()) {
                return true;
            }
            RfNamedElement namedElement = elem.getNamedElement();
            // With a non-empty filter, an element whose named element is not an RfAbstractBlock
            // can never match.
            if (!(namedElement instanceof RfAbstractBlock)) {
                return false;
            }
            RfAbstractBlock block = (RfAbstractBlock) namedElement;

            if (statementTypes.contains("if")) {
                if (block.isIf()) {
                    return true;
                }
            }
            // A generate block answers isFor itself. For any other block, what counts is whether
            // its enclosing scope is an action block that is a for or foreach loop, so the
            // begin/end body of a foreach also matches "for".
            if (statementTypes.contains("for")) {
                if (block instanceof RfGenerateBlock) {
                    if (block.isFor()) {
                        return true;
                    }
                } else {
                    RfNamedElement parent = block.getEnclosingScope();
                    if (parent instanceof RfActionBlock) {
                        if (((RfActionBlock) parent).isForOrForeach()) {
                            return true;
                        }
                    }
                }
            }
            if (statementTypes.contains("case")) {
                if (block.isCaseItem()) {
                    return true;
                }
            }
            // For example, statementTypes = {case} and an if block that is not a case item reach
            // this line and are not checked.
            return false;
        }
    }

    // A null RfProject means nothing is visited and nothing is reported.
    @Override
    public void runCheck() {
        RfProject preProcessedProject = project.getRfProject();
        if (preProcessedProject == null) {
            return;
        }
        LocalBeginLabelDefVisitor visitor = new LocalBeginLabelDefVisitor();
        // Any exception ends the traversal. It is logged and handed to the project instead of
        // propagating out of runCheck.
        try {
            preProcessedProject.accept(visitor);
        } catch (Exception exc) {
            DVTLogger.INSTANCE.logError(exc);
            project.notifyCheckException(this, exc);
        }
    }

    private boolean isGenerateBlockChecked() {
        return this.blockTypes.contains("generate_block");
    }

    private boolean isActionBlockChecked() {
        return this.blockTypes.contains("action_block");
    }
}
