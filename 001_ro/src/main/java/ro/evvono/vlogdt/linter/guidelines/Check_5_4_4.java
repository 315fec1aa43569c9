/*
 * Collects the distinct class types behind the FIFO elements the project reports, then passes them
 * to the inherited checkCreations, which compares constructed names against field names. An
 * element is skipped if it is not an associated type, if it resolves to nothing, or if it resolves
 * to something other than a class. Each class is kept once, keyed by its full name, in the order
 * it was first seen.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * For all fields of a XVM fifo type, the constructed string name must match the field name
 * 
 */
@CheckVersion("3.1")
@CheckID("XVM.5.4.4")
@CheckName("XVM.5.4.4")
@CheckLabel(labels = { RuleLabel.FACTORY_CREATE, RuleLabel.FIELD, RuleLabel.NAME, RuleLabel.VERIFICATION })
@CheckTitle("For all fields of a XVM fifo type, the constructed string name must match the field name")
@CheckDescription("The constructed string name (with either factory create or new) must exactly match the name of "
		+ "the class member that is being created, because XVM builds the hierarchy tree for instance overrides based on the"
		+ " provided string names. See also 2.1.4.2.7\n" + "\nImplementation Notes:"
		+ "\nFor all new and create calls, if the created field is a XVM fifo, perform the check."
		+ "\nThe check is performed only if the field class type has a constructor with the first argument 'name'."
		+ "\n\nExamples:"
		+ "\nm_analysis_fifo_h = new(\"m_analysis_fifo_h\", this);\nNot Allowed:\nm_analysis_fifo_h = new(\"analysis_fifo\", this);"
		+ "\n\nCheck supports pre-waiving.")
public class Check_5_4_4 extends AbstractCreatedInstanceNameCheck {

	public Check_5_4_4(OVMProject linter, OVMComplianceCategory category) {
		super(linter, category);
	}

	@Override
	public void runCheck() {
		// The LinkedHashMap keeps first-seen order, so checkCreations receives the classes in the
		// order the FIFOs were listed, and keying by full name removes duplicates.
		Map<String, RfClass> vars = new LinkedHashMap<String, RfClass>();
		for (RfNamedElement namedElement : project.getAllFifos()) {
			if (!(namedElement instanceof RfAssociatedType))
				continue;
			RfAssociatedType assocType = (RfAssociatedType) (namedElement);
			RfNamedElement resolvedType = LintUtils.resolveAssociatedElement(assocType);
			if (resolvedType == null)
				continue;
			if (!(resolvedType instanceof RfClass))
				continue;
			// Two FIFO fields of the same type resolve to the same full name, so only the first
			// one is stored and later ones are ignored rather than overwriting it.
			if (vars.containsKey(resolvedType.getFullName()))
				continue;
			vars.put(resolvedType.getFullName(), (RfClass) resolvedType);
		}

		// All creation and name comparison work is done by checkCreations, which receives the
		// collected classes and the label "FIFO".
		checkCreations(vars, "FIFO");
	}
}
