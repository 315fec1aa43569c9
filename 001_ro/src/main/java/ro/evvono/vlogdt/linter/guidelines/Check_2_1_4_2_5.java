package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;

/**
 * A functor used to check rule XVM.2.1.4.2.5
 */
@CheckDate("2013-05-30")
@CheckID("XVM.2.1.4.2.5")
@CheckName("XVM.2.1.4.2.5")
@CheckTitle("Set configuration only in the build phase method")
@CheckDescription("set_config_object() can be called only in the build phase method.\n See also XVM.2.1.4.2.4")
public class Check_2_1_4_2_5 extends AbstractMethodCallRestrictedToBuildMethod
{
	/**
	 * Constructor.
	 * 
	 * @param ovmProject
	 *          - the {@link OVMProject} to which this check belongs to
	 * @param ovmCategory
	 *          - the {@link OVMComplianceCategory} to which the check belongs to
	 */
	public Check_2_1_4_2_5(OVMProject ovmProject, OVMComplianceCategory ovmCategory)
	{
		super(ovmProject, ovmCategory);
	}

	@Override
	public void runCheck()
	{
		checkMethod("set_config_object");
	}
}
