/*
 * Reports FIFO fields that are created outside the class that declares them. runCheck walks the
 * project's hid objects twice with InstantiationVisitor, once with its flag true and once false.
 * The parent class calls resolveCreatedElement for each instantiation it finds, and this class
 * does its own reporting there. It keeps only library FIFO class types and compares the closest
 * type container of the declared field with that of the field at the root of the access chain. The
 * method always returns null, so it hands no created element back.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

@CheckVersion("3.1")
@CheckID("XVM.2.1.10")
@CheckName("XVM.2.1.10")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.ANALYSIS_PORT, RuleLabel.COMPONENT, RuleLabel.VERIFICATION, RuleLabel.CLASS_INSTANTIATION })
@CheckTitle("Instantiate FIFOs only in the component that uses the FIFO")
@CheckDescription("The tlm_fifo and analysis_fifo must be instantiated in the component that uses the FIFO.\n"
		+ "Components are connected at the parent layer through ports / exports. The parent layer shall not have FIFOs instantiated between components.\n\n"

		+ "Implementation Notes:\n"
		+ "This check verifies that the FIFOs are instantiated in the components where they are declared.\n\n"

		+ "Check supports pre-waiving.")
public class Check_2_1_10 extends AbstractCreateVsNewCheck {
	public Check_2_1_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Both passes use the same resolveCreatedElement, so an instantiation reached in both can
		// be reported more than once.
		this.project.getRfProject().visitHidObject(null, new InstantiationVisitor(true));
		this.project.getRfProject().visitHidObject(null, new InstantiationVisitor(false));
	}

	@Override
	protected RfNamedElement resolveCreatedElement(ParserPath parserPath, IHidObject hidObject, RfHid fieldUsage, IRfNamedElement declaredField) {
		RfNamedElement fieldType = resolveFieldType(hidObject, declaredField);

		// Unresolved or missing types are dropped quietly, since a FIFO type cannot be recognized
		// without them.
		if (fieldType == null || fieldType instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
			return null;
		}

		// Only class types can be library FIFOs; any other resolved type ends the check for this
		// instantiation.
		if (fieldType instanceof RfClass) {
			RfClass tmpFieldType = (RfClass)fieldType;
			fieldType = tmpFieldType;
		} else {
			return null;
		}

		// declaredField must be a reflection named element, because getClosestTypeContainer is
		// called on it below.
		if (declaredField instanceof RfNamedElement) {
			RfNamedElement tmpDeclaredField = (RfNamedElement) declaredField;
			declaredField = tmpDeclaredField;
		} else {
			return null;
		}

		// Walk up access chains to the hid that refers to the field itself
		while (hidObject instanceof RfHidAccess) {
			// After the loop hidObject is the root of any dotted access, and the cast below takes
			// its element to be an RfField.
			hidObject = ((RfHidAccess) hidObject).getParentHid();
		}

		RfField field = (RfField)((Hid)hidObject).getElement();

		if (project.isLibraryFifo((RfClass) fieldType)) {
			// Finds the class that declares the FIFO field and the class that holds the field at
			// the root of the access.
			RfNamedElement declType = ((RfNamedElement)declaredField).getClosestTypeContainer();
			RfNamedElement useType = field.getClosestTypeContainer();

			// A null declaring container also counts as a mismatch. For example, if the root field
			// belongs to class A and the FIFO is declared in class B, the two containers differ
			// and a hit is added at fieldUsage.
			if (declType == null || !declType.equals(useType)) {
				addHits(parserPath, fieldUsage, "FIFO '" + field.getName() + "' is not instantiated where it is declared");
			}
		}

		// Returns null on every path; the hit above, if any, is this check's only output.
		return null;
	}
}
