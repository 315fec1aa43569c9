/*
 * Reports a factory registration macro whose argument is not exactly the full name of the class
 * that encloses it. The override receives the class, the macro reference and the argument text,
 * and only compares strings; it adds a hit on the macro's line when they differ.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

@CheckVersion("17.1.9")
@CheckID( "XVM.2.1.1.4" )
@CheckName( "XVM.2.1.1.4" )
@CheckLabel( labels = { RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.CLASS, RuleLabel.VERIFICATION } )
@CheckTitle( "Classes registered using factory registration macros must be package qualified" )
@CheckDescription("Classes registered using factory registration macros must be package qualified. This avoids conflicts when classes with the same name but from different packages are registered with the factory and used in factory overrides.\n" + 
		"\n" + 
		"Example:\n" + 
		"Not Allowed:\n" + 
		" `xvm_component_utils(my_component)\n" + 
		"Allowed:\n" + 
		" `xvm_component_utils(my_pkg::my_component)" )
public class Check_2_1_1_4 extends AbstractUtilsFactoryRegistrationMacrosCheck {

	public Check_2_1_1_4( OVMProject project, OVMComplianceCategory category ) {
		super( project, category );
	}
	
	@Override
	protected void checkRegistrationMacro( RfClass rfClass, RfMacroRefInfo macroRefInfo, String arg ) {
		// The match is exact and case-sensitive, so the short name alone, for example
		// "my_component" where the full name is "my_pkg::my_component", is reported.
		if ( !arg.equals( rfClass.getFullName() ) ) {
			addHit( macroRefInfo.getParserPath(), macroRefInfo.getLine(), "Factory registration macro argument '"
					+ arg + "' is not matching the enclosing class package qualified name!", null );
		}
	}

}
