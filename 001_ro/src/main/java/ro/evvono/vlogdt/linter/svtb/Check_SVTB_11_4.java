/*
 * Reports each default item of a case statement that holds nothing beyond its own item condition.
 * For every case block in a non-waived file, each member whose expression is "default" is
 * traversed, and any HID object other than a case-item condition operator marks it as not empty.
 * When allowComments is on, an item that is otherwise empty is still accepted if a tracked issue
 * from the character parser falls on a line within the item's span. The issue kind requested in
 * onProjectLoaded must match the one queried in runCheck.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("19.1.17")
@CheckID("SVTB.11.4")
@CheckName("SVTB.11.4")
@CheckLabel(
        labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.CASE}
)
@CheckTitle("Default case item must not be empty")
@CheckDescription("" +
        "Default case item must not be empty.\n" +
        "\n" +
        "Examples:\n" +
        "\n" +
        "int a;\n" +
        "reg [1:0] address;\n" +
        "\n" +
        "case (address) // allowed\n" +
        "\t2'b00 : a = 1;\n" +
        "\t2'b01, 2'b10 : a = 2;\n" +
        "\tdefault : a = 3;\n" +
        "endcase\n" +
        "\n" +
        "case (address) // not allowed\n" +
        "\t2'b00 : a = 4;\n" +
        "\t2'b01, 2'b10 : a = 5;\n" +
        "\tdefault;\n" +
        "endcase\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_11_4 extends OVMComplianceCheck {

    // Defaults to true, so a default item that holds only a comment is accepted unless this is
    // turned off.
    @CheckParameter(
            name="allowComments",
            description = "If true, default case items containing comments will be allowed.",
            defaultValue = "true",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL
    )
    private boolean allowComments;

    public Check_SVTB_11_4(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Asks the project to track issues of kind 136 before the run. runCheck reads the same kind,
    // so the two numbers must stay equal.
    @Override
    public void onProjectLoaded(RfProject project) {
        // run comments parser:
        project.lintTrackP2LInfo(136);
    }

    @Override
    public void runCheck() {
        // Issues of that kind, grouped by file parser path. If the map is null or empty, no item
        // is excused by comments.
        Map<?, List<SVTBIssues>> comments = project
                .getSVTBCharIssuesWithKind(
                        SVTBCharParser.Config.DEFAULT,
                        136, this);

        List<RfActionBlock> cases = project.getRfProject().getAllActionBlocks();
        if (cases == null) {
            return;
        }

        for (RfActionBlock actionBlock : cases) {
            checkTimeout();
            // Unlike SVTB.11.3, no priority, unique or randcase filter applies here.
            if (!actionBlock.isCase() || isFileWaived(actionBlock.getFile())) {
                continue;
            }

            Collection<RfNamedElement> members = actionBlock.getMembers();
            // A case without members has no default item to inspect.
            if (members == null || members.isEmpty()) {
                continue;
            }

            // try to find the default case item with empty members list:
            for (RfNamedElement member : members) {
                if (member instanceof RfActionBlock && ((RfActionBlock)member).isCaseItem() &&
                        "default".equals(((RfActionBlock)member).getExpression())) {
                    // The item starts out marked empty. The visitor clears the mark at the first
                    // object that is not the item's own case-item condition and returns false to
                    // stop.
                    boolean[] isEmptyItem = {true};
                    member.visitHidObject(null, new IHidVisitor<IHidObject>() {
                        @Override
                        public boolean visit(IHidObject hidObject) {
                            if (hidObject instanceof RfHidOperator && ((RfHidOperator)hidObject).isCaseItemCondition()) {
                                return true;
                            }
                            isEmptyItem[0] = false;
                            return false;
                        }

                        @Override
                        public Class<IHidObject> getType() {
                            return IHidObject.class;
                        }
                    });
                    // Only an item the visitor found empty is tested for comments.
                    if (isEmptyItem[0] && allowComments) {
                        // check if the default case item contains comments:
                        if (comments != null && !comments.isEmpty()) {
                            RfFileDef file = actionBlock.getFile();
                            if (file != null) {
                                List<SVTBIssues> commentList = comments.get(file.getParserPath());
                                if (commentList != null) {
                                    Optional<SVTBIssues> item = commentList.stream()
                                            .filter(i -> i.getLine() >= member.getLine() &&  i.getLine() <= member.getEndLine())
                                            .findAny();
                                    if (item.isPresent()) {
                                        isEmptyItem[0] = false;
                                    }
                                }
                            }
                        }
                    }
                    if (isEmptyItem[0]) {
                        // The hit is placed on the default item itself, not on the case block.
                        addHit(member, "Default case item is empty!");
                    }
                }
            }
        }
    }

    private boolean isFileWaived(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
