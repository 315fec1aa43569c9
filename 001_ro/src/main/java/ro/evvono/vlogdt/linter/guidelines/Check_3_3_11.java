/*
 * Flags sequences that are built with new instead of through the factory, reusing the
 * instantiation walk of AbstractCreateVsNewCheck. runCheck starts one visit over the project's
 * hierarchy objects. For each instantiation found, the base class calls resolveCreatedElement to
 * decide whether the created element counts. A non-null result marks the element as a sequence to
 * report on, and null skips it. Whether a class is a sequence is decided only by the project's
 * sequenceClasses map, keyed by full class name.
 */
package ro.evvono.vlogdt.linter.guidelines;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("XVM.3.3.11")
@CheckName("XVM.3.3.11")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.FACTORY_CREATE, RuleLabel.VERIFICATION })
@CheckTitle("Sequences shall not be constructed directly")
@CheckDescription(""
		+ "Sequences must be created using the factory and not directly constructed with new. This allows a sequence to be replaced using the factory override methods.\n"
		+ "Example:\n"
		+ "Not allowed:\n"
		+ "my_ifc_seq m_my_ifc_seq_h = new();\n"
		+ "Allowed:\n"
		+ "my_ifc_seq m_my_ifc_seq_h;\n"
		+ "...\n"
		+ "m_my_ifc_seq_h = my_ifc_seq::type_id::create(\"m_my_ifc_seq_h\", this);\n"
		+ "\nCheck supports pre-waiving."
		)
public class Check_3_3_11 extends AbstractCreateVsNewCheck {

	public Check_3_3_11(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// With no sequence classes known, no instantiation could match, so the whole project walk
		// is skipped.
		if (project.sequenceClasses.isEmpty()) {
			return;
		}

		project.getRfProject().visitHidObject(null, new InstantiationVisitor(false));
	}

	@Override
	protected RfNamedElement resolveCreatedElement(ParserPath assignedVarPath, IHidObject assignedVariable, RfHid assignedHid,
			IRfNamedElement element) {
		// The element is first passed through resolveFieldType together with the assigned
		// variable, and only that result is tested from here on.
		element = resolveFieldType(assignedVariable, element);
		// Only an RfClass can match; any other element, including null, gives false without
		// touching the map.
		final boolean isSequence = element instanceof RfClass ? project.sequenceClasses.containsKey(((RfClass) element).getFullName()) : false;
		if (isSequence) {
			return (RfNamedElement) element;
		}
		return null;
	}

}
