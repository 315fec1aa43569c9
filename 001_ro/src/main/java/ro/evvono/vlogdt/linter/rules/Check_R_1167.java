/*
 * Flags every final block in the project's reflection model as an illegal usage. runCheck hands a
 * fresh visitor to the project's accept call. The visitor ignores elements that are not action
 * blocks and skips action blocks whose declaration path is waived for this check. It adds one hit
 * for each remaining block whose isFinal is true, and every branch of visit returns true.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * error message: Illegal usage of final block.
 * description: Final blocks are executed only when a simulation completes.
 */
@CheckVersion("22.1.28")
@CheckID("R.1167")
@CheckName("R.1167")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.FINAL, RuleLabel.DESIGN})
@CheckTitle("Do not use final blocks")
@CheckDescription("Final blocks are executed only when a simulation completes.\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1167 extends OVMComplianceCheck {
    public Check_R_1167(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        project.getRfProject().accept(project.getRfProject(), new LocalNamedElementVisitor());
    }

    private class LocalNamedElementVisitor implements IRfNamedElementVisitor {
        @Override
        public boolean visit(RfNamedElement element) {

            // Only RfActionBlock elements are examined further; any other element returns true at
            // once.
            if(!(element instanceof RfActionBlock)) {
                return true;
            }

            RfActionBlock ab = (RfActionBlock) element;
            RfDefElement elemDecl = ab.getDeclaration();

            // A null declaration leaves no path to test, so such a block is never treated as
            // waived and goes on to the final test.
            if ((elemDecl != null) && (isExcludedPath(elemDecl.getParserPath()))) {
                return true;
            }

            // checkTimeout runs for each unwaived action block, final or not, before the final
            // test.
            checkTimeout();

            if(!ab.isFinal()) {
                return true;
            }

            addHit(ab, "Illegal usage of final block!");

            return true;
        }
    }

	// True when the project waivers mark the path as waived for this check, which is passed as
	// this.
	private boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
