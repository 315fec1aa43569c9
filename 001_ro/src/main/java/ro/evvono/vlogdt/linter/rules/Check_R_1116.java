/*
 * Reports class fields whose type resolves to an enum and that are declared rand or randc.
 * runCheck goes through every project class and skips null classes, classes whose declaration path
 * is waived, and classes without fields. Each field's type is resolved through
 * LintUtils.resolveAssociatedElement, and an RfStruct that reports isEnum counts as an enum. Each
 * field gets at most one hit, and rand is tested before randc.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;

@CheckVersion("21.1.52")
@CheckID(value = "R.1116")
@CheckName(value = "R.1116")
@CheckLabel(labels = { RuleLabel.ENUM, RuleLabel.RANDOMIZATION, RuleLabel.FIELD, RuleLabel.VERIFICATION })
@CheckDescription( 
  "The check flags class fields of enum type that are declared rand or randc.\n" + 
  "\n" + 
  "Check supports pre-waiving." )
@CheckTitle( "Do not declare fields of enum type as rand or randc" )
public class Check_R_1116 extends OVMComplianceCheck {

	public Check_R_1116( OVMProject parent, OVMComplianceCategory element ) {
		super( parent, element );
	}

	@Override
	public void runCheck() {
		for ( RfClass cls : project.getAllClasses() ) {
			checkTimeout();
			if ( cls == null ) {
				continue;
			}
			// The waiver is checked on the class declaration path, so a waived file drops every
			// field in that class.
			if ( project.getProjectWaivers().isPathWaived( cls.getDeclaration().getParserPath(), this ) ) {
				continue;
			}
			List<RfField> fields = cls.getFields();
			if ( fields == null || fields.isEmpty() ) {
				continue;
			}
			for ( RfField field : fields ) {
				// A field whose type cannot be resolved, or resolves to an element without a name,
				// is skipped without a hit.
				RfNamedElement type = LintUtils.resolveAssociatedElement( field );
				if ( type == null || type.getName() == null ) {
					continue;
				}

				if ( type instanceof RfStruct && ( (RfStruct) type ).isEnum() ) {
					// the field is of enum type

					if ( field.isRand() ) {
						addHit( field, "Field '" + field.getName() + "' of enum type is declared as rand!" );
					} else if ( field.isRandc() ) {
						addHit( field, "Field '" + field.getName() + "' of enum type is declared as randc!" );
					}
				}
			}
		}
	}

}
