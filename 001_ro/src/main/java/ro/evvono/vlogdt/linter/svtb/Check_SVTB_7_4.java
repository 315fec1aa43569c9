/*
 * Reports every non-static member that is given a value where it is declared, for each non-XVM
 * class of the project. runCheck passes each class to reportInitializedFields as both the
 * container to scan and the class to name in messages. That method walks the container's fields.
 * For an uninitialized field whose type resolves to a struct, it calls itself on the struct but
 * keeps the outer class. A struct member initialized on declaration is therefore reported under
 * the name of the class that holds the struct field.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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

@CheckVersion("3.1")
@CheckID("SVTB.7.4")
@CheckName("SVTB.7.4")
@CheckLabel(labels={RuleLabel.CLASS, RuleLabel.INITIALIZATION, RuleLabel.FIELD, RuleLabel.VERIFICATION, RuleLabel.DECLARATION_ASSIGN})
@CheckTitle(value = "Do not initialize class member variables upon declaration")
@CheckDescription(value = "Initialize class member variables in the constructor or some subsequent "
		+ "phase method.\n"
		+ "Exception: static members can be initialized on declaration (in-line).\n\n"
		+ "Examples:\n\n"
		+ "class myclass1;\n"
		+ "  bit checks_enable = 1; // not allowed\n"
		+ "  bit write_enable;\n\n"
		+ "\tfunction new(string name);\n"
		+ "\t\twrite_enable = 1; // allowed\n"
		+ "\tendfunction\n"
		+ "endclass")
public class Check_SVTB_7_4 extends OVMComplianceCheck {
	
	public Check_SVTB_7_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The cast to RfClass assumes every element of this collection is a class; any other
		// element type would throw ClassCastException.
		for(RfNamedElement rfe : project.getAllNonXVMClasses()) {
			reportInitializedFields(rfe, (RfClass)rfe);
		}
	}
	
	/**
	 * Reports initialized fields from a class or a struct
	 * @param container container to be verified
	 * @param rfClass the class where the container is defined
	 */
	private void reportInitializedFields(RfNamedElement container, RfClass rfClass) {
		List<RfField> receivedFields = container.getFieldsWithPrefix(
				"", 2,
				1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		
		// A null or empty field list ends the call, which also ends a nested struct walk at that
		// level.
		if( receivedFields == null || receivedFields.isEmpty() ) {
			return;
		}
		
		// Reached once for each container that has fields, so every level of struct recursion
		// passes through it too.
		checkTimeout();
		
		//ensure each field is correctly declared
		for (RfField currentField : receivedFields) {
			if (currentField.isObjectStatic()) { //allow static initializations
				continue;
			}
			
			// An initialized field gets exactly one hit and its struct type, if any, is not
			// entered, so members of that struct are not reported through this field.
			if(currentField.getInitialValue(false) != null) {
				addHit(currentField, "Member '" + currentField.getName()
						+ "' of class '" + rfClass.getFullName()
						+ "' is initialized upon declaration!");
			}else {
				RfNamedElement associatedElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) currentField);
				if(associatedElement != null && associatedElement instanceof RfStruct) {
					reportInitializedFields(associatedElement, rfClass);
				}
			}
		}
	}
}
