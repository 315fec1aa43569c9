/*
 * Flags procedural blocks inside functions that sit deeper than the configured nesting level.
 * runCheck gathers functions and tasks. It skips anything that is not an RfFunction, or whose
 * declaration is missing or waived, and hands each function's top-level action blocks to
 * checkNestingLevels at level 0. That method recurses down the block tree and raises the level by
 * one on each call. getNestedBlocks decides when a case or for/foreach block shares its level with
 * the blocks directly inside it. Children of a reported block are not visited, so only the
 * outermost too-deep block on each path gets a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("22.1.22")
@CheckID("R.1156")
@CheckName("R.1156")
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.METHOD, RuleLabel.CODE_COMPLEXITY})
@CheckTitle("Limit the nesting of procedural blocks in methods")
@CheckDescription("This rule checks that the nesting level of procedural blocks in functions and tasks is not higher than <nestingLevel>.\n" +
        "It's recommended to refactor the code in another method in order to reduce the complexity.\n\n" +
        "Example if nestingLevel = 2:\n" +
        "if (a == 0) begin\n" +
        "  if (b == 1) begin\n" +
        "    if (c == 2) begin  // not allowed\n" +
        "      $display(string);\n" +
        "    end\n" +
        "  end\n" +
        "end\n\n" + "Check supports pre-waiving.")
public class Check_R_1156 extends OVMComplianceCheck {

    // The check is strictly greater-than: with the default 3, blocks at levels 1 to 3 pass and a
    // block at level 4 is reported.
    @CheckParameter(defaultValue = "3",
            description = "The highest nesting level a method should have.",
            name = "nestingLevel",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.INTEGER)
    private int maxNestingLevel;

    @CheckParameter(defaultValue = "false",
            description = "When true, forks don't increase the nesting level.",
            name = "skipCountingForks",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    private boolean skipCountingForks;

    @CheckParameter(defaultValue = "false",
            description = "When true, begin end blocks from forks don't increase the nesting level.",
            name = "skipCountingBeginEndBlocksInsideForks",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    private boolean skipCountingBeginEndBlocksInsideForks;

    public Check_R_1156(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        NullProtectedList<RfNamedElement> elements = new NullProtectedList<>();
        elements.addAll(project.getAllFunctions());
        elements.addAll(project.getAllTasks());

        for (RfNamedElement el : elements) {
            // Only RfFunction instances are measured; any other element from either list is passed
            // over.
            if (!(el instanceof RfFunction))
                continue;
            // checkTimeout() runs before the waiver test, so waived functions still count as checked.
            checkTimeout();
            RfFunction fn = (RfFunction) el;
            RfDefElement nameDefElement = fn.getDeclaration();
            if (nameDefElement == null || project.getProjectWaivers().isPathWaived(nameDefElement.getParserPath(), this))
                continue;
            // Level 0 becomes 1 at the first recursive call, so blocks directly in the function
            // body are level 1; false means there is no enclosing fork yet.
            checkNestingLevels(fn.getLocalMembers(RfActionBlock.class), ((RfNamedElement) fn).getName(), 0, false);
        }
    }

    // currentLevel is the parent's level and isInsideFork tells whether the parent block has a
    // fork/join. Null or empty input returns at once, which ends the recursion at leaf blocks.
    private void checkNestingLevels(Collection<RfActionBlock> blocks, String fnName, int currentLevel, boolean isInsideFork) {
        if (blocks == null || blocks.isEmpty())
            return;

        currentLevel++;

        for (RfActionBlock block : blocks) {
            RfDefElement nameDefElement = block.getDeclaration();
            // Skipping with continue drops the block's whole subtree from the check, not just the
            // block itself.
            if ((nameDefElement != null) && (nameDefElement.getReparseInfo() != null))
                //blocks with reparse info are not reported
                continue;
            // Passing currentLevel - 1 makes the recursive call increment back to the same value.
            // The children of a case, or the single begin-end body of a for/foreach, therefore sit
            // at the block's own level. Example: a for at level 2 puts its begin-end body at 2 and
            // the blocks inside that body at 3. The fork flag is reset to false on this path. When
            // getNestedBlocks returns null, the block falls through and is counted like any other.
            if (block.isCase() || block.isForOrForeach()) {
                List<RfActionBlock> children = getNestedBlocks(block);
                if (children != null) {
                    checkNestingLevels(children, fnName, currentLevel - 1, false);
                    continue;
                }
            }
            boolean isFork = block.hasForkJoin();
            // When true, this block does not add a level: it is judged at currentLevel - 1 and its
            // children are walked from there. That holds for a fork when skipCountingForks is set.
            // It also holds for a plain begin-end directly inside a fork when
            // skipCountingBeginEndBlocksInsideForks is set. Example with max 3: a fork at level 4
            // passes as level 3 when forks are skipped.
            boolean allowForkIncrement = (skipCountingForks && isFork) || (skipCountingBeginEndBlocksInsideForks && isInsideFork && block.isSimpleBeginEnd());
            if (allowForkIncrement ? currentLevel - 1 > maxNestingLevel : currentLevel > maxNestingLevel) {
                addHit(block, "Maximum nesting level exceeded in '" + fnName + "'!");
            } else {
                // Children learn only whether this block itself is a fork, so the begin-end
                // exemption reaches direct children of a fork only.
                checkNestingLevels(block.getLocalMembers(RfActionBlock.class), fnName, allowForkIncrement ? currentLevel - 1 : currentLevel, isFork);
            }
        }
    }

    // Returns the blocks to check at the parent's own level, or null when the parent should be
    // counted normally. A case yields all its child blocks. A for/foreach qualifies only when its
    // single child is a simple begin-end. No children gives null.
    private List<RfActionBlock> getNestedBlocks(RfActionBlock parent) {
        List<RfActionBlock> children = parent.getLocalMembers(RfActionBlock.class);

        if (children == null || children.isEmpty())
            return null;

        if (parent.isForOrForeach()) {
            if (children.size() == 1 && children.get(0) != null && children.get(0).isSimpleBeginEnd())
                return children;
            else
                return null;
        } else
            return children;
    }
}
