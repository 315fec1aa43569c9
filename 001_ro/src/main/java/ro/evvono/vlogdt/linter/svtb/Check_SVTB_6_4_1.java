/*
 * Specialises AbstractNDimensionalArraysCheck for dynamic arrays. It supplies the label "dynamic
 * array" and a checkArrayKind predicate that defers to LintUtils.isUnpackedArrayType with its flag
 * set to true.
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

@CheckDate( "2013-05-30" )
@CheckID( "SVTB.6.4.1" )
@CheckName( "SVTB.6.4.1" )
@CheckTitle( "Dynamic Arrays are Restricted to 1D" )
@CheckDescription( "An array of bitvectors is considered 1 dimensional in this context.\n"
		+ "Examples:\n" + "bit [3:0] nibble[];\n" + "int intarr[];" )
public class Check_SVTB_6_4_1 extends AbstractNDimensionalArraysCheck
{
	public Check_SVTB_6_4_1( OVMProject oVMProject, OVMComplianceCategory category )
	{
		super( oVMProject, category, "dynamic array" );
	}

	/**
	 * Decides whether a field belongs to the array kind this check covers. The decision rests
	 * entirely on LintUtils.isUnpackedArrayType.
	 */
	@Override
	protected boolean checkArrayKind( RfField field )
	{
		return LintUtils.isUnpackedArrayType( field, true );
	}
}
