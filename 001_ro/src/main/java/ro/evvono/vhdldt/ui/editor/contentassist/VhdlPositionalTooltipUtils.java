package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.List;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.ui.editor.contentasisst.DVTPositionalTooltipsUtils;
import ro.evvono.vhdldt.ui.refactor.designelement.ParametersInfo;

/**
 * Contains utility methods to extend
 * {@link DVTPositionalTooltipsUtils}.
 */
public class VhdlPositionalTooltipUtils extends DVTPositionalTooltipsUtils
{
	/**
	 * Collects information about the generic assignments of an instance and
	 * whether any of them is an ordered (connected or unconnected) value.
	 *
	 * @param element      the instance element whose generic assignments are
	 *                     inspected
	 * @param checkOrdered value used as the first flag when the instance has no
	 *                     generic assignments
	 *
	 * @return A structure containing all the collected data.
	 */
	public static ParametersInfo getParametersInfo(IRfInstanceElement element, boolean checkOrdered)
	{
		// Gathers the instance's generic assignments and reports whether any of them is ordered.
		List<IHidOperator> genericAssignments = element.getHidOperators(ELConstants.genericValueQualifiers, true,
				false);
		if((genericAssignments == null) || (genericAssignments.isEmpty()))
		{
			// With no assignments, the first flag is the caller's checkOrdered and the second is
			// false. Otherwise the first flag is always true.
			return new ParametersInfo(checkOrdered, false, genericAssignments);
		}

		boolean foundAssigment = false;
		for(IHidOperator op : genericAssignments)
		{
			// The loop stops at the first ordered assignment, whether connected or unconnected.
			if(GenericValueUtils.isOrderedConnected(op) || GenericValueUtils.isOrderedUnconnected(op))
			{
				foundAssigment = true;
				break;
			}
		}
		return new ParametersInfo(true, foundAssigment, genericAssignments);
	}
}
