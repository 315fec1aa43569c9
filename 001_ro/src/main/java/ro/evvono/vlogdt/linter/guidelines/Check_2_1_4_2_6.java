/*
 * Checks constructions found by the inherited InstantiationVisitor, limited to objects whose class
 * derives from the library's base object class and carries the utils macro. runCheck uses the
 * project's component map only as a gate, then walks the whole project's hierarchical references.
 * resolveCreatedElement, overridden here, decides which constructed element types count.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("XVM.2.1.4.2.6")
@CheckName("XVM.2.1.4.2.6")
@CheckLabel(labels = {RuleLabel.FACTORY_CREATE, RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.OBJECT, RuleLabel.VERIFICATION})
@CheckTitle("Class fields (variables) should be constructed using \"XVM create calls\"")
@CheckDescription("Any variables of a type registered with the factory must be constructed using \"XVM create calls\".\n" + //
		"\n" + //
		" Implementation Notes:\n" + //
		" This rule loops over all \"XVM create\" and \"new\" calls. It fails on \"new\" calls for xvm_objects registered to the factory.\n" + //
		" Unlike XVM52, it doesn't fail if the object is not registered with the factory.\n" + //
		"\n" + //
		"Check supports pre-waiving.")
public class Check_2_1_4_2_6 extends AbstractCreateVsNewCheck {
	
	// Instance field initializers run after the superclass constructor, so project is already set
	// here. The name is built from the library kind and the _object suffix, and
	// resolveCreatedElement requires it as an ancestor.
	final String baseObjectClassName = OVMUtils.buildSuffixedName(project.getLibraryKind(), "_object");

	public Check_2_1_4_2_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A null or empty component map stops the check. Otherwise the whole project is visited,
		// not only these classes.
		Map<String, RfClass> filteredClasses = project.getAllComponents();
		if (filteredClasses == null || filteredClasses.isEmpty()) {
			return;
		}

		project.getRfProject().visitHidObject(null, new InstantiationVisitor(false));
	}

	@Override
	protected RfNamedElement resolveCreatedElement(ParserPath path, IHidObject hidObject, RfHid parentHid, IRfNamedElement createdElement) {
		// A null or non-class field type fails the instanceof test below and yields null.
		RfNamedElement fieldType = resolveFieldType(hidObject, createdElement);
		if (!(fieldType instanceof RfClass)) {
			return null;
		}
		RfClass fieldClass = (RfClass) fieldType;
		// Both conditions must hold: the class is a subclass of baseObjectClassName, and
		// hasUtilsMacro accepts it. Failing either one yields null.
		if (!fieldClass.isSubClass(baseObjectClassName, true) || !hasUtilsMacro(fieldClass)) {
			return null;
		}

		return fieldType;
	}

}
