/*
 * Reports variables whose packed dimensions are written as a range rather than a size. It plugs
 * into AbstractRangeArrayCheck by supplying only the packed dimensions of a data type and by
 * deciding, for each range object it is given, whether that object warrants a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.svtb.AbstractRangeArrayCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckDate("2022-02-04")
@CheckID("R.1134")
@CheckName("R.1134")
@CheckTitle("Declare packed dimension as size rather than range")
@CheckDescription(
    "Specifying the range has unexpected effects when accessing selects of the dimension.\n"+
    "\n"+
    "Example:\n"+
    "int [8] myarray;\n"+
    "instead of:\n"+
    "int [0:7] myarray\n"+
    "\n"+
    "Check supports pre-waiving.")
public class Check_R_1134  extends AbstractRangeArrayCheck{

    public Check_R_1134(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
    }

    @Override
    protected List<IndexType> collectIndexTypes(DataType datatype) {
        // Only packed dimensions are returned, so unpacked dimensions are left out of this check's
        // input.
        return datatype.getPackedDimension();
    }

    @Override
    protected void reportRangeObject(IHidObject rangeObj, RfNamedElement obj) {
        // The cast requires every range object passed in to be an RfHidOperator, otherwise a
        // ClassCastException is thrown; only range or part-select operators produce a hit, so a
        // size such as [8] passes while [0:7] is reported under the variable's full name.
        if(((RfHidOperator)rangeObj).isRangeOrPartSelect()){
            addHit(obj,"Variable '"+obj.getFullName()+"' was declared with ranges instead of size!");
        }
    }

}
