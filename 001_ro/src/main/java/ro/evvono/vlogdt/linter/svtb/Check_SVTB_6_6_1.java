/*
 * Specialises AbstractNDimensionalArraysCheck for associative arrays. It supplies the label
 * "associative array" and a checkArrayKind predicate based on LintUtils.hasIndexedArrayType, so
 * the [*], [string] and [class] indexed forms in the description are treated as this kind.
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
@CheckID( "SVTB.6.6.1" )
@CheckName( "SVTB.6.6.1" )
@CheckTitle( "Associative Arrays are Restricted to 1D" )
@CheckDescription( "An associative array of bitvectors is considered 1 dimensional in this context.\n"
		+ "Examples:\n"
		+ "int int_array[*];//associative array of integer (unspecified index)\n"
		+ "bit[20:0] array_b[string];//associative array of 21-bit vector, indexed by string;\n"
		+ "event ev_array[my_class]; //associative array of event indexed by class my_class" )
public class Check_SVTB_6_6_1 extends AbstractNDimensionalArraysCheck
{
	public Check_SVTB_6_6_1( OVMProject oVMProject, OVMComplianceCategory category )
	{
		super( oVMProject, category, "associative array" );
	}

	/**
	 * Decides whether a field is an indexed (associative) array, deferring entirely to
	 * LintUtils.hasIndexedArrayType.
	 */
	@Override
	protected boolean checkArrayKind( RfField field )
	{
		return LintUtils.hasIndexedArrayType( field );
	}
}
