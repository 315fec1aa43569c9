/*
 * Visits every action block in the reflection project, polling the timeout before each one, skips
 * blocks whose declaring element's path is waived and passes the rest to the subclass's
 * checkBlock.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;

public abstract class AbstractCaseCheck extends OVMComplianceCheck
{
	protected AbstractCaseCheck(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{
		for (RfActionBlock block : project.getRfProject().getAllActionBlocks()) {
			checkTimeout();

			RfDefElement parent = block.getDeclaration();
			// A block with no declaration is never waived.
			if (parent != null && project.getProjectWaivers().isPathWaived(parent.getParserPath(), this)) {
				continue;
			}

			checkBlock(block);
		}
	}

	protected abstract void checkBlock(RfActionBlock block);

}
