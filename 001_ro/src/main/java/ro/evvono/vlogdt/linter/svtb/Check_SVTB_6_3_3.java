/*
 * Reports variables whose unpacked dimensions are written as ranges instead of sizes, by filling
 * two hooks of AbstractRangeArrayCheck. collectIndexTypes selects a data type's unpacked
 * dimensions, and reportRangeObject adds a hit on the variable when the given expression object is
 * a range or part-select operator.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Declare unpacked array size with sizes rather than ranges
 */
@CheckVersion("20.1.3")
@CheckID("SVTB.6.3.3")
@CheckName("SVTB.6.3.3")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.RANGE, RuleLabel.ARRAY})
@CheckTitle("Declare unpacked array size with sizes rather than ranges")
@CheckDescription("Specifying the range has unexpected effects when iterating the array.\n\n" +
        
        "Example:\n" +
        "int myarray [8];\n" +
        "instead of:\n" +
        "int myarray[0:7]\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_6_3_3 extends AbstractRangeArrayCheck {
	
	public Check_SVTB_6_3_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected List<IndexType> collectIndexTypes(DataType dt) {
		// Only unpacked dimensions are returned, so packed ranges such as logic [7:0] are never
		// examined here.
		return dt.getUnpackedDimension();
	}
	
	@Override
	protected void reportRangeObject(IHidObject obj, RfNamedElement el) {
		// The cast requires obj to be an RfHidOperator. For example, int myarray[0:7] gives a hit,
		// while int myarray[8] gives none because its dimension is a size and not a range.
		if (((RfHidOperator) obj).isRangeOrPartSelect()) {
			addHit(el, "Variable '" + el.getName() + "' was declared with ranges instead of size!");
		}
	}
}
