/*
 * Reports fields of instance holders whose resolved data type is reg or whose net type is wire. A
 * named-element visitor walks the whole project and skips any element that is not an instance
 * holder or whose file is missing or waived. For each remaining field it resolves the data type,
 * following the chain of type aliases when the field's type is one. Every return in the visitor is
 * true, so the traversal continues into all elements.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("22.1.28")
@CheckID("R.1165")
@CheckName("R.1165")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.DESIGN })
@CheckTitle("Do not use reg and wire")
@CheckDescription("This check flags reg and wire variable declarations. Logic is preferred instead as its purpose is more clear.\n\nCheck supports pre-waiving.")
public class Check_R_1165 extends OVMComplianceCheck {

	public Check_R_1165(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void runCheck() {
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {

			@Override
			public boolean visit(RfNamedElement element) {
				if (!(element instanceof RfInstanceHolder))
					return true;

				checkTimeout();

				if (element.getFile() == null || isWaived(element.getFile().getParserPath())) {
					return true;
				}

				List<RfField> fields = ((RfInstanceHolder) element).getFields();

				// A holder with no field list contributes nothing but does not stop the traversal.
				if (fields == null)
					return true;

				for (RfField field : fields) {
					DataType dt = null;

					// For an alias, the loop stops at the last alias in the chain; its data type
					// is used only if it is an RfAssociatedType, otherwise dt stays null and the
					// field is skipped.
					if (field.getAssociatedType() instanceof RfTypeAlias) {
						// follow the chain of type aliases down to the last one
						IRfNamedElement type = field.getAssociatedType();
						while (((RfTypeAlias) type).getAssociatedType() instanceof RfTypeAlias) {
							type = ((RfTypeAlias) type).getAssociatedType();
						}

						if (type instanceof RfAssociatedType) {
							dt = ((RfAssociatedType) type).getDataType();
						}
					} else {
						dt = field.getDataType();
					}

					if (dt == null)
						continue;

					// The two tests are independent, so one field can receive both a reg hit and a
					// wire hit.
					String s = dt.getType();
					if (s != null && s.equals("reg")) {

						addHit(field, "Element '" + field.getName() + "' has forbidden data type 'reg'!");
					}
					String net = dt.getNetType();
					if (net != null && net.equals("wire")) {
						addHit(field, "Element '" + field.getName() + "' has forbidden net type 'wire'!");
					}
				}
				return true;
			}
		};

		project.getRfProject().accept(visitor);
	}

	// Tests the given path against this rule's project waivers; the visitor passes the holder's
	// file path, so waiving applies to a whole file.
	public boolean isWaived(ParserPath sourcePath) {
		return project.getProjectWaivers().isPathWaived(sourcePath, this);
	}

}
