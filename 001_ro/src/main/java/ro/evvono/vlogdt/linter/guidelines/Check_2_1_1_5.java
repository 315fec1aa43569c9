/*
 * Reports a factory registration macro whose argument names neither the enclosing class's full
 * name nor its simple name. Each hit carries the macro reference and the class, which gives the
 * linked autofix what it needs to rewrite the argument.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_2_1_1_5;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

@CheckVersion("17.1.21")
@CheckID( "XVM.2.1.1.5" )
@CheckName( "XVM.2.1.1.5" )
@CheckLabel( labels = { RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.CLASS, RuleLabel.NAME,
		RuleLabel.VERIFICATION  } )
@CheckTitle( "Factory registration macros must match the class name" )
@CheckDescription("Factory registration macros must match the class name.\n" + 
		"\n" + 
		"Example:\n" + 
		"Not Allowed:\n" + 
		" class my_component;\n" + 
		" `xvm_component_utils(my_other_component)\n" + 
		" endclass\n" + 
		"Allowed:\n" + 
		" class my_component;\n" + 
		" `xvm_component_utils(my_component)\n" + 
		" `xvm_component_utils(my_pkg::my_component)\n" + 
		" endclass\n" + 
		"Check supports auto-correcting." )
@CheckAutofix(Autofix_XVM_2_1_1_5.class)
public class Check_2_1_1_5 extends AbstractUtilsFactoryRegistrationMacrosCheck {

	public Check_2_1_1_5( OVMProject project, OVMComplianceCategory category ) {
		super( project, category );
	}
	
	@Override
	protected void checkRegistrationMacro( RfClass rfClass, RfMacroRefInfo macroRefInfo, String arg ) {
		// Both accepted forms are compared exactly: "my_pkg::my_component" and "my_component" pass
		// inside class my_component, and "my_other_component" is reported. A plain equals is used,
		// so case differences and extra spaces also count as mismatches.
		if ( ! arg.equals( rfClass.getFullName() ) && !arg.equals( rfClass.getName() ) ) {
			addHit( macroRefInfo.getParserPath(), macroRefInfo.getLine(), "Factory registration macro argument '"
					+ arg + "' is not matching the enclosing class name!", null, new VerissimoAutofixAdditionalInfo( macroRefInfo, rfClass ) );
		}
	}

}
