/*
 * Reports every typedef whose name lacks the _t suffix. All project types are scanned, and only
 * full type aliases are considered, so forward typedefs are skipped. Aliases whose data type reads
 * as "enum" are skipped as well, and checkTimeout runs once per type.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckDate( "2013-05-30" )
@CheckID( "SVTB.5.8.1" )
@CheckName( "SVTB.5.8.1" )
@CheckTitle( "Declared Types should have an _t suffix" )
@CheckDescription( "For types created with typedef use the _t suffix.\n"
		+ "Example:\n" + "typedef unsigned long int data_t" )
public class Check_SVTB_5_8_1 extends OVMComplianceCheck
{

	public Check_SVTB_5_8_1( OVMProject oVMProject, OVMComplianceCategory category )
	{
		super( oVMProject, category );
	}

	@Override
	public void runCheck()
	{
		for( RfNamedElement type : project.getAllTypes() )
		{
			checkTimeout();

			// skip any type declared not by typedef
			if( !( type instanceof RfTypeAlias ) || ( type instanceof RfForwardTypedef ) )
			{
				continue;
			}

			// skip enum types
			DataType dataType = ( (RfTypeAlias) type ).getDataType();
			// A missing data type gives a null name, so such an alias is not treated as an enum
			// and is still checked for the suffix.
			String typeName = ( dataType != null ) ? dataType.getTypeName( "logic", null ) : null;
			String name = type.getName();
			// An alias with a null name is skipped rather than reported.
			if( "enum".equals( typeName ) || ( name == null ) || name.endsWith( "_t" ) )
			{
				continue;
			}

			addHit( type, "Types declared with typedef shoud have _t suffix " );
		}
	}
}
