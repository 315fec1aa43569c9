/*
 * Flags edge-event controls and delay controls that appear inside while and do-while action
 * blocks. runCheck walks every action block in the reflection project and skips blocks whose
 * declaration path is waived. It hands each while or do-while block to a new ActionBlockVisitor.
 * The visitor reports each hit against the parser path it was last given through setParserPath;
 * that path stays null until the traversal supplies one.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.1")
@CheckID("R.1123")
@CheckName("R.1123")
@CheckLabel(labels = {
        RuleLabel.PROCEDURAL_STATEMENT,
        RuleLabel.DELAY,
        RuleLabel.LOOP,
        RuleLabel.WHILE,
        RuleLabel.EDGE})
@CheckTitle("Do not use edge delays or #delay in while loops")
@CheckDescription("Do not add delay inside while loops using delay or event control, use wait statements instead.\n\n" +
        "Examples:\n" +
        "while (...) begin\n" +
        "  @(posedge signal);  // not allowed\n" +
        "end\n" +
        "wait (signal);        // allowed\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1123 extends OVMComplianceCheck {

    public Check_R_1123(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        Collection<RfActionBlock> actionBlocks = project.getRfProject().getAllActionBlocks();
        for (RfActionBlock block : actionBlocks) {
            // The timeout is checked once per block, before the waiver lookup, so even waived
            // blocks count toward the check's running time.
            checkTimeout();
            if (project.getProjectWaivers().isPathWaived(block.getDeclaration().getParserPath(), this)) {
                continue;
            }

            if (block.isWhile() || block.isDoWhile()) {
                // A fresh visitor per block keeps the parser path stored while visiting one block
                // from being reused for the next.
                block.visitHidObject(null, new ActionBlockVisitor());
            }
        }
    }

    /**
     * Reports edge and delay controlled statements found inside a while block.
     */
    class ActionBlockVisitor implements IHidVisitor {
        /**
         * Location used for every hit this visitor reports, as last supplied through
         * setParserPath.
         */
        private ParserPath parserPath;

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        @Override
        public Class<RfHidOperator> getType() {
            // visit casts each object to RfHidOperator without testing it, relying on this type
            // filter.
            return RfHidOperator.class;
        }

        @Override
        public boolean visit(final IHidObject hidObject) {
            return checkOperator((RfHidOperator) hidObject);
        }

        /**
         * Returns true in every case shown, including a null operator and after a hit has been
         * reported.
         */
        public boolean checkOperator(final RfHidOperator operator) {
            if (operator == null) {
                return true;
            }

            // The event control is flattened into its component operators, and a single hit is
            // reported at the event control's own occurrence as soon as any component is an edge
            // event. For example, @(posedge a or posedge b) yields one hit, not two.
            if (operator.isVlogEventControl()) {
                final Set<IHidOperator> edgeDelays = HidUtils.flattenToOperators(operator);
                if (edgeDelays == null || edgeDelays.isEmpty()) {
                    return true;
                }

                for (IHidOperator currentEdge : edgeDelays) {
                    // A component that is not an RfHidOperator cannot be asked whether it is an
                    // edge event, so it is passed over.
                    if (!(currentEdge instanceof RfHidOperator)) {
                        // skip
                    } else if (((RfHidOperator) currentEdge).isAnyEdgeEvent()) {
                        addHit(this.parserPath, operator.getOccurrence(), "Do not use edge " + "delay inside while loop!");
                        return true;
                    }
                }
            } else if (operator.isVlogDelayControlStatement()) {
                addHit(this.parserPath, operator.getOccurrence(), "Do not use delay inside " +
                        "while loop!");
            }

            return true;
        }
    }
}
