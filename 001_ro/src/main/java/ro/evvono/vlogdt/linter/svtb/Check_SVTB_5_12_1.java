/*
 * Flags SystemVerilog parameters that have no explicit type. This covers parameters with no data
 * type at all, and parameters or type parameters whose data type is inherited (inferred). runCheck
 * hands a NamedElementVisitor to the reflection project, which calls visit for each named element.
 * visit keeps only fields, drops waived ones and ones with no declaration, checks the timeout, and
 * reports one hit per offending parameter.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("19.1.35")
@CheckID("SVTB.5.12.1")
@CheckName("SVTB.5.12.1")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.PARAMETER })
@CheckTitle("Do not use untyped parameters")
@CheckDescription("Do not use untyped or typed inferred parameters.\n" + "\n" + "Allowed:\n"
		+ "parameter int p1 = 123;\n" + "parameter enum_t p2 = ENUM_VALUE;\n" + "#(int a = 8, bit b = 0, type c = type_t)\n"
		+ "\n" + "Not Allowed:\n" + "parameter p1 = 123;\n" + "#(a = 8, b = 0, c = type_t)")
public class Check_SVTB_5_12_1 extends OVMComplianceCheck {

	// Holds the check it reports for, so that waiver lookups can be made against it. visit always
	// returns true, so the walk never stops early.
	private final class NamedElementVisitor implements IRfNamedElementVisitor {
		OVMComplianceCheck check;

		public NamedElementVisitor(OVMComplianceCheck check) {
			super();
			this.check = check;
		}

		@Override
		public boolean visit(RfNamedElement namedElement) {
			if (!(namedElement instanceof RfField)) {
				return true;
			}

			// Waivers are looked up on the declaration's parser path. A field with no declaration
			// has no path to test, so it is skipped without a hit.
			RfDefElement decl = namedElement.getDeclaration();
			if (decl != null) {
				ParserPath parserPath = decl.getParserPath();
				if (project.getProjectWaivers().isPathWaived(parserPath, check)) {
					return true;
				}
			} else {
				return true;
			}

			Check_SVTB_5_12_1.this.checkTimeout();
			

			RfField field = (RfField) namedElement;
			DataType dataType = field.getDataType();

			if(field.isSpecParam()) {
				//Let's not throw this
				return true;
			}
			
			// Two cases hit. The first is isParameterNoDataType, as in 'parameter p1 = 123;'. The
			// second is a parameter or type parameter whose non-null data type reports
			// isInherited, meaning the type was inferred rather than written.
			if (field.isParameterNoDataType() //not inferred
					|| ((field.isParameter() || field.isTypeParameter())
                    && dataType != null && dataType.isInherited()) //inferred
			) {
				addHit(namedElement,
						"Parameter '" + namedElement.getName() + "' does not have a type!");
			}


			return true;
		}
	}

	public Check_SVTB_5_12_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		NamedElementVisitor visitor = new NamedElementVisitor(this);
		project.getRfProject()
			.accept(visitor);
	}
}
