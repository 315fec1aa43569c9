/*
 * Reports unpacked arrays whose constant range is written little endian, for example [31:0]. It
 * mirrors the packed-array rule: collectIndexTypes returns the unpacked dimensions of a data type
 * to the base class, and reportRangeObject compares the two numeric bounds of each range operator
 * it receives. Waiver checks go through isExcludedPath.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.svtb.AbstractRangeArrayCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.35")
@CheckID("R.1183")
@CheckName("R.1183")
@CheckLabel(labels = { RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY, RuleLabel.RANGE })

@CheckTitle("Declare unpacked arrays as big endian")

@CheckDescription("""
        Declare unpacked arrays as big endian
        
        Example:
        logic u32_word[0:31];  // allowed
        logic  u32_word[31:0]; // not allowed
        
        Check supports pre-waiving.""")
public class Check_R_1183  extends AbstractRangeArrayCheck {

	public Check_R_1183(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	protected List<IndexType> collectIndexTypes(DataType dt) {
		return dt.getUnpackedDimension();
	}
	
	// Excluded means waived for this check in the project's waivers.
	public boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
	@Override
	protected void reportRangeObject(IHidObject rangeOp, RfNamedElement name) {
		// Operators that are not ranges or part-selects are ignored.
		if (!((RfHidOperator) rangeOp).isRangeOrPartSelect())
			return;
		//ignore IHidObject array index in e.g. [i:8*i]
		IHidObject lhValue = ((RfHidOperator) rangeOp).getLHValue();
		IHidObject firstRHValue = ((RfHidOperator) rangeOp).getFirstRHValue();
		// Only literal-like RfHidImplicit bounds are compared. A bound whose name is not an int,
		// like a parameter, ends the method through the catch without a hit.
		if (!(lhValue instanceof RfHidImplicit) || !(firstRHValue instanceof RfHidImplicit))
			return;
		
		int lhs;
		int rhs;
		try {
			lhs = Integer.parseInt(((RfHidImplicit) lhValue).getName());
			rhs = Integer.parseInt(((RfHidImplicit) firstRHValue).getName());
		} catch (Exception e) {
			return;
		}
			
		// Example: [31:0] gives lhs 31 greater than rhs 0, so a hit. [0:31] passes, and so does an
		// equal pair like [5:5].
		if (lhs > rhs) {
			addHit(name,
					"Unpacked array '" + name.getName() + "' must be declared as big endian!");
		}
		
	}
}
