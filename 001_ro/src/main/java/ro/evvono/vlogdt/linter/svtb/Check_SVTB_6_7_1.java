/*
 * Defines lint check SVTB.6.7.1, which restricts queues to one dimension by reusing
 * AbstractNDimensionalArraysCheck. The subclass only supplies the kind label "queue" and a
 * predicate that chooses which fields the base check examines.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;

@CheckDate(value = "2013-05-30")
@CheckID(value = "SVTB.6.7.1")
@CheckName(value = "SVTB.6.7.1")
@CheckTitle(value = "Queues are Restricted to 1D")
@CheckDescription(value = "A queue of bitvectors is considered 1 dimensional in this context."
        + "\n"
        + "Examples:"
        + "\n" + "byte q1[$];" + "\n" + "string names[$];"
        + "\n" + "int Q[$];")
public class Check_SVTB_6_7_1 extends AbstractNDimensionalArraysCheck {
	public Check_SVTB_6_7_1(final OVMProject ovmProject,
			final OVMComplianceCategory category) {
		// The kind label "queue" goes to the base constructor, and the project and category pass
		// through unchanged.
		super(ovmProject, category, "queue");
	}

	@Override
	protected boolean checkArrayKind(RfField field) {
		// A field is examined only when LintUtils reports an unpacked array type for it.
		return LintUtils.hasUnpackedArrayType(field);
	}
}
