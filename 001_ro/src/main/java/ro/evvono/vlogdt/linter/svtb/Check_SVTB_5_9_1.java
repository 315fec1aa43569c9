/*
 * Reports enum typedefs whose names do not end in _e. Every project type is scanned, and only type
 * aliases are considered. An alias counts as an enum when its translated type's name starts with
 * "enum/". Each offending alias gets one hit that quotes its name.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckDate( "2013-05-30" )
@CheckID( "SVTB.5.9.1" )
@CheckName( "SVTB.5.9.1" )
@CheckTitle( "Enum types should have _e suffix" )
@CheckDescription( "Enum types should have _e suffix" )
public class Check_SVTB_5_9_1 extends OVMComplianceCheck
{

	public Check_SVTB_5_9_1( OVMProject oVMProject, OVMComplianceCategory category )
	{
		super( oVMProject, category );
	}

	@Override
	public void runCheck()
	{
		// verify each type
		for( RfNamedElement type : project.getAllTypes() )
		{
			checkTimeout();

			// potential problem
			if( !( type instanceof RfTypeAlias ) )
			{
				continue;
			}

			IRfNamedElement translatedType = ( (RfTypeAlias) type ).getTranslatedType();
			// An alias whose translated type is null is not treated as an enum, so it is never
			// reported.
			if( ( translatedType == null ) || !translatedType.getName().startsWith( "enum/" ) || type.getName().endsWith( "_e" ) )
			{
				continue;
			}

			addHit( type, "Enum '" + type.getName() + "' does not end with '_e'!" );
		}

	}
}
